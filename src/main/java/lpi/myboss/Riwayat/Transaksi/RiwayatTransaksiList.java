/*
 * Shows the locally stored transaction history from the SQLite table tabel_riwayat in a list with
 * the newest entries first. A search field filters the list by account number as the user types,
 * and tapping a row opens a detail screen chosen by the row's product type. loadRiwayat and
 * filterList both replace the shared cursor and adapter fields and close the cursor they replace,
 * while onDestroy closes the last one along with the helpers. onRestart reloads the list and
 * onResume re-applies the filter, so the list is current each time the screen returns. A
 * navigation drawer routes to the app's other screens, and logout clears the session after the
 * user confirms.
 */
package lpi.myboss.Riwayat.Transaksi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import jd.DatabaseHelper;
import jd.DataSyncHelper;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.MainActivity;
import lpi.myboss.Notif.Notifications;
import lpi.myboss.PriceList.PriceList;
import lpi.myboss.R;
import lpi.myboss.Reward.RewardPointMutasi;
import lpi.myboss.Riwayat.Solrilin.DaftarOrder;
import lpi.myboss.Riwayat.RiwayatCheckStatus;
import lpi.myboss.Riwayat.RiwayatTPMutasi;
import lpi.myboss.Riwayat.RiwayatTPMutasiRekap;
import lpi.myboss.Riwayat.RiwayatTPTransaksi;
import lpi.myboss.Riwayat.Transaksi.M2M.RiwayatM2MDetail;
import lpi.myboss.Riwayat.Transaksi.Pulsa.RiwayatPlsDetail;
import lpi.myboss.Riwayat.Transaksi.Tagihan.RiwayatTagihanDetail;
import lpi.myboss.Setting.DokumenKesepahaman.DokumenKesepahaman;
import lpi.myboss.Setting.DokumenUpdate;
import lpi.myboss.Setting.Setting;
import lpi.myboss.Setting.UserAccount.UserAccount;
import lpi.myboss.Support.Support;
import lpi.myboss.Transfer.TransferMenu;

import app.util2.MerchantHelper;

/**
 * Acts as its own drawer listener, which is registered in onCreate, so onNavigationItemSelected
 * receives every drawer tap.
 */
public class RiwayatTransaksiList extends AppCompatActivity
implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * dbHelper supplies the readable database opened in onCreate, and loadRiwayat and filterList
     * both query that database.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    private DataSyncHelper serverSync;
    /**
     * This is the cursor currently behind the list. The activity owns it and closes it when it is
     * replaced or in onDestroy.
     */
    Cursor cursor;
    ListView listView;
    EditText searchField;
    /**
     * A new adapter is built on every load or filter, and the ListView is given that adapter.
     */
    protected ListAdapter adapter;
    DrawerLayout drawerLayout;
    TextView emptyText;
    /**
     * prefUtil gates the top-up and transfer drawer entries through checkReviewKtp.
     */
    MerchantHelper prefUtil;

    /**
     * Loads every history row, newest first, by sorting on rowid DESC; rows with rowid 1, 2 and 3
     * show as 3, 2, 1. rowid is aliased to _id because SimpleCursorAdapter needs a column with
     * that name.
     */
    private void loadRiwayat() {
        try {
            // The previous cursor is kept so it can be put back or closed once the result of the
            // new query is known.
            Cursor oldCursor = cursor;
            cursor = database.rawQuery("SELECT rowid as _id, tracecode, accnumber, nominal, transactiontime," +
                    " transactionstatus, status, display_product, info, detail_transaksi" +
                    " FROM tabel_riwayat ORDER BY rowid DESC", null);

            // The column names and view ids pair by position, so display_product fills
            // tv_display_product and detail_transaksi fills dtrans. The item click handler reads
            // tracecode, tv_display_product and dtrans back from the row views, so those mappings
            // have to stay in place.
            adapter = new SimpleCursorAdapter(this, R.layout.riwayat_item,
                    cursor,
                    new String[] {
                            "display_product", "accnumber", "nominal", "transactiontime",
                            "status", "info", "transactionstatus", "tracecode", "detail_transaksi"},
                    new int[] { R.id.tv_display_product, R.id.tv_acc, R.id.tv_nominal, R.id.tv_wkt,
                            R.id.tv_status, R.id.tv_info, R.id.statuscode, R.id.tracecode, R.id.dtrans});
            // On an empty table the message is shown and the new cursor is closed. The cursor
            // field then goes back to the previous one, and the ListView keeps whatever adapter it
            // already had.
            if (adapter.getCount() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tidak ada data transaksi");
                cursor.close();
                cursor = oldCursor;
            } else {
                listView.setAdapter(adapter);
                emptyText.setVisibility(View.INVISIBLE);
                // The old cursor is closed only after the list has moved to the new adapter, so
                // the list never reads a closed cursor.
                if (oldCursor != null) oldCursor.close();
            }
        } catch (Exception e) {
            // Any failure is only logged, and the list stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * Clears the stored session through MerchantHelper.resetSessionData with key "msst", logs the
     * result, then opens LoginActivity and finishes this screen. "logout" shows no message and
     * "session" shows a toast, while any other value just navigates. p must not be null because
     * equals is called on it.
     */
    private void resetSession(String p) {
        String logData = MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + logData);
        if (p.equals("logout")) {

        } else if (p.equals("session")) {
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    public void Home (View v) {
        // Only a view whose id is btn_home triggers the jump to MainActivity, and this screen then
        // finishes.
        if (v.getId() == R.id.btn_home) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Each branch starts a screen. Branches that call finish remove this activity, while the
     * others leave it on the back stack so back returns here. Items without a body, such as
     * nav_favorite and nav_deptrans, only close the drawer. The method always returns true, which
     * marks the tapped item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (id == R.id.nav_profile) {
            Intent intent = new Intent(this, UserAccount.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (id == R.id.nav_notif) {
            Intent intent = new Intent(this, Notifications.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (id == R.id.nav_doc) {
            Intent i = new Intent(this, DokumenUpdate.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_ksp) {
            Intent i = new Intent(this, DokumenKesepahaman.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_favorite) {
        }
        else if (id == R.id.nav_pengaturan) {
            Intent intent = new Intent(this, Setting.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (id == R.id.nav_topup) {
            // Top-up and transfer open only when checkReviewKtp passes; otherwise the upgrade
            // dialog is shown and the activity stays open.
            if (!prefUtil.checkReviewKtp(this)) {
                prefUtil.showUpgradeDialog();
            } else {
                Intent intent = new Intent(this, TopupVirtualAccount.class);
                // The jenis_data extra "manual_topup" tells TopupVirtualAccount which kind of
                // top-up was requested.
                intent.putExtra("jenis_data", "manual_topup");
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
            }
        }
        else if (id == R.id.nav_transfer) {
            if (!prefUtil.checkReviewKtp(this)) {
                prefUtil.showUpgradeDialog();
            } else {
                Intent intent = new Intent(this, TransferMenu.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
            }
        }
        else if (id == R.id.nav_transaksi) {
            Intent intent = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (id == R.id.nav_mutasi) {
            Intent intent = new Intent(this, RiwayatTPMutasi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (id == R.id.nav_mutasi_point) {
            Intent intent = new Intent(this, RewardPointMutasi.class);
            // The point history screen gets its type label and data key as extras, and this
            // activity is not finished.
            intent.putExtra("tipe","POINT DISPLAY");
            intent.putExtra("data_point","point_dsp");
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_mutasi_rekap) {
            Intent intent = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_pricelist) {
            Intent intent = new Intent(this, PriceList.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_deptrans) {

        }
        else if (id == R.id.nav_solrilin_transaksi) {
            Intent i = new Intent(this, PurchaseActivity.class);
            // All four solrilin entries open PurchaseActivity. Only the "purchase_view" extra
            // differs between them.
            i.putExtra("purchase_view", "purchase_transaction");
            startActivity(i);
            // closeDrawers closes every drawer in the layout, while the other branches close only
            // the start drawer.
            drawerLayout.closeDrawers();
        }

        else if (id == R.id.nav_solrilin_delivery) {
            Intent i = new Intent(this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_delivery");
            startActivity(i);
            drawerLayout.closeDrawers();
        }

        else if (id == R.id.nav_solrilin_confirm_chat) {
            Intent i = new Intent(this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_confirm");
            startActivity(i);
            drawerLayout.closeDrawers();
        }

        else if (id == R.id.nav_pesanan) {
            Intent intent = new Intent(this, DaftarOrder.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        else if (id == R.id.nav_solrilin_admin) {
            Intent i = new Intent(this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_admin");
            startActivity(i);
            drawerLayout.closeDrawers();
        }


        else if (id == R.id.nav_check) {
            Intent intent = new Intent(this, RiwayatCheckStatus.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_agent) {
            Intent intent = new Intent(this, AgentMaps.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (id == R.id.nav_faq) {
            Intent intent = new Intent(this, Support.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.logout) {
            // Logout needs confirmation, and only "Ya" calls resetSession("logout"). The dialog is
            // cancelable, so back or an outside tap dismisses it just as "Tidak" does.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setMessage("Apakah anda yakin logout dari aplikasi?");
            builder.setPositiveButton("Ya",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetSession("logout");
                        }
                    });
            builder.setNegativeButton("Tidak",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        // This closing step runs for every item, including those whose branch does nothing.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Back first closes an open drawer and leaves the activity only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The order of steps matters here. The content view must be set before any findViewById, and
     * the toolbar must become the support action bar before the toggle uses it. The database must
     * be opened before the first loadRiwayat, and the listeners are attached after that first
     * load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.riwayat_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        // The title is replaced by the my_action_bar layout. DISPLAY_SHOW_CUSTOM sets the display
        // flags to the custom view alone.
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        listView = (ListView) findViewById(android.R.id.list);
        searchField = (EditText) findViewById(R.id.et);
        emptyText = (TextView) findViewById(R.id.data_kosong);
        prefUtil = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        // The sync helper is opened here and closed in onDestroy.
        serverSync = new DataSyncHelper(this);
        serverSync.open();

        database = dbHelper.getReadableDatabase();
        loadRiwayat();

        // The click handler reads the values from the tapped row's views rather than from the
        // cursor, so it depends on the view ids bound in the adapters.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener (){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The value sent as the tracecode extra is the text of the row's tracecode view.
                String tanggal = ((TextView) view.findViewById(R.id.tracecode)).getText().toString();
                String product = ((TextView) view.findViewById(R.id.tv_display_product)).getText().toString();
                String displayproduct = ((TextView) view.findViewById(R.id.dtrans)).getText().toString();

                Intent intent;
                // detail_transaksi chooses the detail screen. "m2m" opens the M2M one, which reads
                // the row of tabel_riwayat_m2m by its tracecode, and any other value makes the click do nothing.
                if (displayproduct.equals("pulsa")) {
                    intent = new Intent(getApplicationContext(), RiwayatPlsDetail.class);
                    // Only the pulsa screen receives tipe_product, and only the M2M screen
                    // receives copy set to "transaksi". All three screens get tracecode and
                    // display_product below.
                    intent.putExtra("tipe_product", displayproduct);
                } else if (displayproduct.equals("tagihan")) {
                    intent = new Intent(getApplicationContext(), RiwayatTagihanDetail.class);
                } else if (displayproduct.equals("m2m")) {
                    intent = new Intent(getApplicationContext(), RiwayatM2MDetail.class);
                    intent.putExtra("copy", "transaksi");
                } else {
                    return;
                }

                intent.putExtra("tracecode", tanggal);
                intent.putExtra("display_product", product);
                // The detail screen is started with request code 100. When it closes, onResume
                // runs filterList, so the list is refreshed.
                startActivityForResult(intent, 100);
            }
        });

        // Each change to the search text runs filterList, which means one new database query per
        // keystroke.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                filterList();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action_settings item opens the drawer instead of a settings screen.
        if (id == R.id.action_settings) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * After onRestart, Android runs onStart and then onResume, so filterList runs right after this
     * reload. With search text "0812", the full list loaded here is replaced at once by the
     * filtered one.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadRiwayat();
    }

    @Override
    protected void onResume() {
        super.onResume();
        filterList();
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed before the helpers that own the database, and super is called last.
        if (cursor != null) cursor.close();
        serverSync.close();
        dbHelper.close();
        super.onDestroy();
    }

    /**
     * With empty search text the full list comes back through loadRiwayat. Otherwise a LIKE query
     * with wildcards on both sides is run, and the user text is passed as a bound argument. For
     * example, "812" matches the account number "08123456789". This query has no ORDER BY, so
     * matches are not sorted by rowid the way the full list is.
     */
    public void filterList() {
        String nohp = searchField.getText().toString();
        if (nohp.equals("")) {
            loadRiwayat();
        } else {
            Boolean nohpIsEmpty = nohp.equals("");
            try {
                Cursor oldCursor = cursor;
                if (!nohpIsEmpty) {
                    //jika ada masukan user
                    cursor = database.rawQuery("SELECT rowid as _id, tracecode, accnumber, nominal, transactiontime," +
                            " transactionstatus, status, display_product, info, detail_transaksi" +
                            " FROM tabel_riwayat WHERE accnumber LIKE ?", new String [] {"%" + nohp + "%"});

                    adapter = new SimpleCursorAdapter(this, R.layout.riwayat_item,
                            cursor,
                            new String[] {"display_product", "accnumber", "nominal", "transactiontime",
                                    "status", "info", "transactionstatus", "tracecode", "detail_transaksi"},
                            new int[] { R.id.tv_display_product, R.id.tv_acc,R.id.tv_nominal, R.id.tv_wkt,
                                    R.id.tv_status, R.id.tv_info, R.id.statuscode, R.id.tracecode, R.id.dtrans});
                    // When nothing matches, the empty-result adapter is still set, so the list is
                    // cleared. Unlike loadRiwayat, this branch does not set the text, so emptyText
                    // shows whatever it last held.
                    if (adapter.getCount() == 0) {
                        //Tidak ada data transaksi
                        emptyText.setVisibility(View.VISIBLE);
                        listView.setAdapter(adapter);
                    } else {
                        listView.setAdapter(adapter);
                        emptyText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    //jika semua masukan user kosong
                    cursor = database.rawQuery("SELECT rowid as _id, nohp, nominal, harga, wkt_transaksi, wkt_sukses," +
                            " tracecode_transaksi, status, statuscode FROM tabel_riwayat_pulsa", null);
                    adapter = new SimpleCursorAdapter(this, R.layout.riwayat_item,
                            cursor,
                            new String[] {"nohp", "nominal", "wkt_transaksi", "status", "harga",
                                    "wkt_sukses", "tracecode_transaksi", "statuscode", "snid"},
                            new int[] { R.id.nohp, R.id.nominal, R.id.tanggal,
                                    R.id.status, R.id.harga, R.id.wkt_sukses, R.id.tracecode_transaksi,
                                    R.id.statuscode, R.id.snid});

                    listView.setAdapter(adapter);
                    emptyText.setVisibility(View.INVISIBLE);
                }
                // The previous cursor is closed only if it is a different object from the new one,
                // and only after the list has been switched over.
                if (oldCursor != null && oldCursor != cursor) oldCursor.close();
            } catch (Exception e) {
                // Query or binding failures are logged, and the list keeps its previous contents.
                e.printStackTrace();
            }
        }
    }
}
