/*
 * Runs the shopping menu screen: a grid of entries read from the local table tabel_belanja, a
 * header showing the profile photo, name, phone and formatted balance, and a navigation drawer
 * that opens the app's other screens. onCreate sets up the toolbar and drawer, opens the local
 * database, checks whether the stored session has expired, then fills the grid and the header;
 * onResume refreshes the header and repeats the session check. Tapping a grid cell whose kode is 0
 * opens HpList. Top-up and transfer first read status_upgrade from the "home_internal" JSON and
 * may show a dialog instead of navigating. An expired session or a confirmed logout clears the
 * session value and restarts at LoginActivity in a fresh task.
 */
package lpi.myboss.Belanja;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import binder.CursorImageBinder2;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import jd.DatabaseHelper;
import jd.DataSyncHelper;

import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.CHP.HpList;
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
import lpi.myboss.Setting.DokumenKesepahaman.DokumenKesepahaman;
import lpi.myboss.Setting.DokumenUpdate;
import lpi.myboss.Setting.Setting;
import lpi.myboss.Setting.UserAccount.UserAccount;
import lpi.myboss.Setting.UserAccount.UserAccountUpdate;
import lpi.myboss.Support.Support;
import lpi.myboss.Transfer.TransferMenu;

import maintenance.MaintenanceChecker;

import org.json.JSONObject;

import app.solrilin.api.CircleTransform;

/**
 * The activity is its own drawer listener, so onCreate registers this with the NavigationView and
 * every drawer tap arrives at onNavigationItemSelected.
 */
public class BelanjaMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    String shopName;
    DrawerLayout drawerLayout;
    DatabaseHelper dbHelper;
    /**
     * profileCursor and saldoCursor are kept as fields so refreshProfile can close the previous
     * query before running a new one on each resume; menuCursor backs the grid adapter and has to
     * stay open while the adapter uses it.
     */
    Cursor profileCursor, saldoCursor, menuCursor;
    /**
     * Readable handle obtained once in onCreate and shared by checkSessionTime's callers,
     * loadMenuItems and refreshProfile.
     */
    SQLiteDatabase database;
    TextView titleText, balanceText, nameText, phoneText, priceText, emptyText, infoText, denomLabel;
    ImageView profileImage, icon;
    EditText amountInput;
    Button buyButton, actionButton;
    GridView denomGrid;
    /**
     * balance holds the raw text of the saldo setting and keeps its previous value when a later
     * refresh finds no saldo row.
     */
    String name, phone, pin, balance, shopAddress;
    MerchantHelper preferences;
    private DataSyncHelper syncHelper;
    /**
     * Order matters here: the database and preferences exist before the session check; denomGrid
     * and emptyText are bound before loadMenuItems uses them; the header views are bound before
     * refreshProfile writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.trsmenu_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        MaintenanceChecker checkerMaintenance = new MaintenanceChecker(this);
        checkerMaintenance.checkMaintenance();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the DrawerLayout; syncState sets the icon
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the inflated
        // my_action_bar layout stands in for the default title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        preferences = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        syncHelper = new DataSyncHelper(this);
        syncHelper.open();

        database = dbHelper.getReadableDatabase();
        // If the session has expired, resetSession starts LoginActivity and calls finish, but the
        // rest of onCreate still runs, because finish only schedules the activity's teardown.
        checkSessionTime();

        nameText = (TextView) findViewById(R.id.textView2);
        phoneText = (TextView) findViewById(R.id.textView3);
        balanceText = (TextView) findViewById(R.id.textView4);
        profileImage = (ImageView) findViewById(R.id.imageView_round);

        amountInput = (EditText) findViewById(R.id.editText3);
        icon = (ImageView) findViewById(R.id.imageView6);
        actionButton = (Button) findViewById(R.id.imageView5);
        denomGrid = (GridView) findViewById(R.id.gridDenom);
        denomLabel = (TextView) findViewById(R.id.textView9);
        priceText = (TextView) findViewById(R.id.hrg_d);
        buyButton = (Button) findViewById(R.id.btnBeli);
        infoText = (TextView) findViewById(R.id.textView11);
        titleText = (TextView) findViewById(R.id.textView88);
        emptyText = (TextView) findViewById(R.id.data_kosong);
        titleText.setText("Belanja");
        // Fills the grid from the local table. On first launch refreshProfile and checkSessionTime
        // also run a second time from onResume, right after onCreate.
        loadMenuItems();

        denomGrid = (GridView) findViewById(R.id.gridDenom);
        denomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The kode column is bound into the hidden tv_kode view of each cell, so the
                // cell's text is the row's kode; it must parse as an integer or parseInt throws
                // inside the click handler.
                TextView tv_kode = (TextView) view.findViewById(R.id.tv_kode);
                int code = Integer.parseInt(tv_kode.getText().toString());

                // Only kode 0 has an action; taps on cells with any other kode do nothing.
                if (code == 0) {

                    Intent i = new Intent(BelanjaMenu.this, HpList.class);
                    startActivity(i);
                }
            }
        });

        refreshProfile();
    }

    /**
     * Reads the stop time saved under "msst" and compares it with the current time. Unless the
     * stored value is exactly the string "NULL", a stop time still in the future leaves the
     * session alone, while a stop time already passed, or one that cannot be parsed, ends it
     * through resetSession("session").
     */
    private void checkSessionTime() {
        String dateStop = MerchantHelper.getMerchantData(this, "msst");
        if (!dateStop.equals("NULL")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date dateTime = new Date();
            String str1 = dateFormat.format(dateTime);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = null;
            try {
                date1 = formatter.parse(dateStop);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Example: with a stored stop time one hour ahead, dateTime.before(date1) is true and
            // only a log line is written; one minute past it, the else branch resets the session.
            // A parse failure leaves date1 null, which also takes the else branch.
            if (date1 != null && dateTime.before(date1)) {
                Log.d("TPLOGS", "this.cekSessionTime Current Date " + str1 + " is before Date1 Login " + dateStop);
            } else {
                Log.d("TPLOGS", "this.cekSessionTime Current Date " + str1 + " is after Date1 Login " + dateStop);
                resetSession("session");
            }
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size with everything outside the inscribed oval
     * transparent. The oval fills the whole rectangle, so a 200×200 input gives a circle and a
     * 200×100 input gives an ellipse. The input bitmap is recycled, so callers must not use it
     * afterwards.
     */
    private Bitmap makeCircular(Bitmap bm) {
        Bitmap output = Bitmap.createBitmap(bm.getWidth(),
                bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so only pixels covered by the oval can end
        // up opaque.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The oval's colour is irrelevant; under SRC_IN only its alpha decides where the source
        // image survives, so any opaque colour gives the same mask.
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps each source pixel only where the destination, which is the oval just drawn,
        // is opaque; the image's corners outside the oval stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, rect, rect, paint);
        // Recycling frees the input's pixel memory straight away; the drawing above has already
        // copied what is needed into output.
        bm.recycle();

        return output;
    }

    /**
     * Queries the menu rows and binds them to the grid. A query or binding failure is only
     * printed, which leaves the grid without an adapter.
     */
    private void loadMenuItems() {
        try {
            // SimpleCursorAdapter requires a column named _id, so rowid is aliased. Rows whose
            // icon is minipos_ic are left out, and the rest are sorted by kode.
            menuCursor = database
                    .rawQuery("SELECT rowid as _id, kode, nama, info, icon FROM tabel_belanja WHERE icon NOT IN ('minipos_ic') ORDER BY kode ASC", null);
            SimpleCursorAdapter mCAdapter = new SimpleCursorAdapter(BelanjaMenu.this,
                    R.layout.trsmenu_item,
                    menuCursor,
                    new String[]{"kode", "nama", "info", "icon"},
                    new int[]{R.id.tv_kode, R.id.tv_tagihan, R.id.tv_info, R.id.imV});
            // The custom ViewBinder is asked first for each column-to-view binding; where it
            // reports the binding as not handled, SimpleCursorAdapter falls back to its default
            // text or image binding.
            mCAdapter.setViewBinder(new CursorImageBinder2(this));
            // With no rows the adapter is never attached and the empty-state text is shown
            // instead; otherwise the grid gets the adapter and the empty text is hidden.
            if (mCAdapter.getCount() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tidak ada data transaksi");
            } else {
                denomGrid.setAdapter(mCAdapter);
                emptyText.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the "msst" session value, then sends the user to LoginActivity. Called from
     * checkSessionTime with "session" and from the logout dialog with "logout".
     */
    private void resetSession(String type) {
        String sLogs = MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);
        // Only the "session" caller gets the expiry toast; a deliberate logout goes to the login
        // screen without a message.
        if (!type.equals("logout") && type.equals("session")) {
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so Back
        // from the login screen cannot return here; finish also ends this instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Reloads the header from local data: the profile photo from the foto_profil setting row (with
     * a possible remote replacement), the balance from the saldo row, and name, phone, pin and
     * shop details through MerchantHelper. Runs from onCreate and from every onResume.
     */
    private void refreshProfile() {
        Log.d("SID", "RUN");
        try {
            Bitmap b;
            // Closing the previous cursor before requerying keeps repeated resumes from
            // accumulating open cursors.
            if (profileCursor != null) profileCursor.close();
            profileCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            profileCursor.moveToFirst();
            if (profileCursor.getCount() > 0) {
                // Column index 7 of the setting row holds the stored image bytes. If they are
                // present they are decoded and shown right away as a circle.
                if (!profileCursor.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] byteArray = profileCursor.getBlob(7);
                    b = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    // If the stored bytes cannot be decoded, decodeByteArray returns null,
                    // makeCircular then fails, and the outer catch only logs the error, leaving
                    // the previous image in place.
                    profileImage.setImageBitmap(makeCircular(b));

                    /** image update **/
                    String img_src = "";
                    try {
                        String customerData = MerchantHelper.getMerchantData(this, "fp");
                        img_src = customerData;
                        Log.d("USERACCOUNT", "FOTO MainActivity " + img_src);
                        // The remote photo is loaded only when the "fp" value contains
                        // "samplestore" or "bersama". MerchantHelper.replaceBaseUrl adjusts the
                        // address first, and Picasso loads it asynchronously into the same
                        // ImageView, replacing the local image once it arrives; for any other
                        // value the local image stays.
                        if (img_src.contains("samplestore") || img_src.contains("bersama")) {
                            String srcvalue = MerchantHelper.replaceBaseUrl(this, img_src);
                            Picasso.get()
                                    .load(srcvalue)
                                    .transform(new CircleTransform())
                                    .into(profileImage);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + img_src);
                        }
                    } catch (Exception e) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                } else {
                    Log.d("SID", "c_foto isNull");
                    // Both fallback paths, a null image column and no foto_profil row at all, show
                    // the bundled image_pp drawable in the same circular form.
                    b = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    profileImage.setImageBitmap(makeCircular(b));
                }
            } else {
                Log.d("SID", "c_foto<0");
                b = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                profileImage.setImageBitmap(makeCircular(b));
            }
        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        try {
            // Second independent block, so a failure reading the photo does not stop the balance
            // from being read.
            if (saldoCursor != null) saldoCursor.close();
            saldoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            saldoCursor.moveToFirst();
            if (saldoCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                // Column index 1 of the saldo row is the balance text. When no row exists, balance
                // keeps whatever an earlier refresh stored.
                balance = saldoCursor.getString(1);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        name = MerchantHelper.getDatabaseString(this, "nama");
        phone = MerchantHelper.getDatabaseString(this, "hp");
        pin = MerchantHelper.getDatabaseString(this, "pin");
        shopName = MerchantHelper.getDatabaseString(this, "nama_toko");
        shopAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");

        nameText.setText(name);
        phoneText.setText(phone);
        // The balance is shown only once one has been read. It must parse as a number; Locale.US
        // formatting uses comma grouping and at most three fraction digits, so "1500000" becomes
        // "Rp. 1,500,000" and "2500.5" becomes "Rp. 2,500.5".
        if (balance != null) {
            double basic2 = Double.parseDouble(balance);
            DecimalFormat formatPrice2 = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            String realPay2 = formatPrice2.format(basic2);
            realPay2 = "Rp. " + realPay2;
            balanceText.setText(realPay2);
        }
    }

    /**
     * Acts only when the clicked view is btn_home; it opens MainActivity and finishes this screen
     * so it is removed from the back stack.
     */
    public void Home(View v) {
        if (v.getId() == R.id.btn_home) {

            Intent i = new Intent(BelanjaMenu.this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Returning true lets the options menu be shown, but nothing is inflated into it here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action_settings item opens the drawer from the start edge instead of opening a
        // settings screen.
        if (id == R.id.action_settings) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each drawer item starts its target screen and closes the drawer. Some branches also call
     * finish (home, the first nav_doc branch, notifications, settings, transaction and mutation
     * history, agent map and top-up or transfer without a dialog), so this screen leaves the back
     * stack; the others keep it beneath the new screen.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent i;
        boolean dialogShown = false;
        // The JSON is read once per tap, before the item is known, and is used only by the top-up
        // and transfer branches.
        JSONObject jsonObject = JsonFileUtil.readJsonFile(this, "home_internal");
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            i = new Intent(BelanjaMenu.this, MainActivity.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_profile) {
            Intent in = new Intent(BelanjaMenu.this, UserAccount.class);
            startActivity(in);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_doc) {
            i = new Intent(BelanjaMenu.this, DokumenUpdate.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_ksp) {
            i = new Intent(BelanjaMenu.this, DokumenKesepahaman.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_notif) {
            i = new Intent(BelanjaMenu.this, Notifications.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            i = new Intent(BelanjaMenu.this, DokumenUpdate.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) {
            i = new Intent(BelanjaMenu.this, DokumenKesepahaman.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_favorite) {
        } else if (id == R.id.nav_pengaturan) {
            i = new Intent(BelanjaMenu.this, Setting.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_topup) {

            try {

                // The account status is the status_upgrade field of the first CUSTOMER entry,
                // compared case-insensitively. approved opens the top-up screen; proses and reject
                // show a dialog; any other value still opens top-up. Each test repeats the lookup,
                // so an exception in any of them jumps to the catch below.
                if (JsonFileUtil.findDetailArray(this, jsonObject, "CUSTOMER").getJSONObject(0)
                        .getString("status_upgrade").equalsIgnoreCase("approved")) {

                    i = new Intent(BelanjaMenu.this, TopupVirtualAccount.class);
                    i.putExtra("jenis_data", "manual_topup");
                    startActivity(i);

                } else if (JsonFileUtil.findDetailArray(this, jsonObject, "CUSTOMER").getJSONObject(0)
                        .getString("status_upgrade").equalsIgnoreCase("proses")) { // status proses

                    // dialogShown keeps the finish call at the end of this branch from running, so
                    // the activity, and the dialog attached to it, stay on screen.
                    dialogShown = true;
                    AlertDialog builder = new AlertDialog.Builder(this).create();
                    // The dialog cannot be dismissed with Back or an outside touch; the user must
                    // press its button.
                    builder.setCancelable(false);
                    builder.setTitle("Layanan Tidak Aktif");
                    // pesan_upgrade supplies the dialog text when present; a missing field or any
                    // other lookup error falls back to the fixed message.
                    try {
                        builder.setMessage(JsonFileUtil.findDetailArray(this, jsonObject, "CUSTOMER").getJSONObject(0)
                                .getString("pesan_upgrade").toString());
                    } catch(Exception e) {
                        builder.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    builder.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                } else if (JsonFileUtil.findDetailArray(this, jsonObject, "CUSTOMER").getJSONObject(0)
                        .getString("status_upgrade").equalsIgnoreCase("reject")) { // status reject

                    AlertDialog builder = new AlertDialog.Builder(this).create();
                    builder.setCancelable(false);
                    builder.setTitle("Layanan Tidak Aktif");
                    try {
                        builder.setMessage(JsonFileUtil.findDetailArray(this, jsonObject, "CUSTOMER").getJSONObject(0)
                                .getString("pesan_upgrade").toString());
                    } catch(Exception e) {
                        builder.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    // In the reject dialog the positive button opens UserAccountUpdate with fixed
                    // extras so the upgrade request can be filled in again; the negative button
                    // only closes the dialog.
                    builder.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(BelanjaMenu.this, UserAccountUpdate.class);
                            intent.putExtra("tipe", "0");
                            intent.putExtra("title", "Pengajuan Upgrade");
                            intent.putExtra("description", "-");
                            intent.putExtra("req_data", "0");
                            startActivity(intent);
                        }
                    });
                    builder.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    // This flag is set after show, but still before the finish check below, so the
                    // activity is kept in the reject case as well.
                    dialogShown = true;

                } else {
                    // An empty or unrecognised status does not block top-up; it opens the same
                    // screen with the same manual_topup extra as the approved case.
                    i = new Intent(BelanjaMenu.this, TopupVirtualAccount.class);
                    i.putExtra("jenis_data", "manual_topup");
                    startActivity(i);
                }
            } catch (Exception e) {

                // Any failure reading the JSON (missing file, missing CUSTOMER array, empty array
                // or missing field) opens top-up as though the account were approved.
                i = new Intent(BelanjaMenu.this, TopupVirtualAccount.class);
                i.putExtra("jenis_data", "manual_topup");
                startActivity(i);
            }

            drawerLayout.closeDrawer(GravityCompat.START);
            // The activity is finished only when a top-up screen was started; a dialog keeps it
            // alive.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transfer) {

            try {
                // Same decision as top-up, but it opens TransferMenu without extras: approved, an
                // unrecognised status or any lookup failure navigates, while proses and reject
                // show the same dialogs.
                if (JsonFileUtil.findDetailArray(this, jsonObject, "CUSTOMER").getJSONObject(0)
                        .getString("status_upgrade").equalsIgnoreCase("approved")) {

                    i = new Intent(BelanjaMenu.this, TransferMenu.class);
                    startActivity(i);

                } else if (JsonFileUtil.findDetailArray(this, jsonObject, "CUSTOMER").getJSONObject(0)
                        .getString("status_upgrade").equalsIgnoreCase("proses")) { // status proses

                    dialogShown = true;
                    AlertDialog builder = new AlertDialog.Builder(this).create();
                    builder.setCancelable(false);
                    builder.setTitle("Layanan Tidak Aktif");
                    try {
                        builder.setMessage(JsonFileUtil.findDetailArray(this, jsonObject, "CUSTOMER").getJSONObject(0)
                                .getString("pesan_upgrade").toString());
                    } catch(Exception e) {
                        builder.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    builder.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                } else if (JsonFileUtil.findDetailArray(this, jsonObject, "CUSTOMER").getJSONObject(0)
                        .getString("status_upgrade").equalsIgnoreCase("reject")) { // status reject

                    AlertDialog builder = new AlertDialog.Builder(this).create();
                    builder.setCancelable(false);
                    builder.setTitle("Layanan Tidak Aktif");
                    try {
                        builder.setMessage(JsonFileUtil.findDetailArray(this, jsonObject, "CUSTOMER").getJSONObject(0)
                                .getString("pesan_upgrade").toString());
                    } catch(Exception e) {
                        builder.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    builder.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(BelanjaMenu.this, UserAccountUpdate.class);
                            intent.putExtra("tipe", "0");
                            intent.putExtra("title", "Pengajuan Upgrade");
                            intent.putExtra("description", "-");
                            intent.putExtra("req_data", "0");
                            startActivity(intent);
                        }
                    });
                    builder.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    dialogShown = true;

                } else {
                    i = new Intent(BelanjaMenu.this, TransferMenu.class);
                    startActivity(i);
                }
            } catch (Exception e) {

                // A lookup failure opens the transfer screen rather than blocking it.
                i = new Intent(BelanjaMenu.this, TransferMenu.class);
                startActivity(i);
            }

            drawerLayout.closeDrawer(GravityCompat.START);
            // As with top-up, the screen is kept when a dialog was shown and finished otherwise.
            if (!dialogShown) finish();

        } else if (id == R.id.nav_transaksi) {
            i = new Intent(BelanjaMenu.this, RiwayatTPTransaksi.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi) {
            i = new Intent(BelanjaMenu.this, RiwayatTPMutasi.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi_point) {

            // The tipe and data_point extras tell RewardPointMutasi which point listing to open.
            i = new Intent(this, RewardPointMutasi.class);
            i.putExtra("tipe", "POINT DISPLAY");
            i.putExtra("data_point", "point_dsp");
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_mutasi_rekap) {

            i = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_pricelist) {

            i = new Intent(this, PriceList.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_deptrans) {


        } else if (id == R.id.nav_solrilin_transaksi) {

            // The solrilin items all open PurchaseActivity. The "purchase_view" extra selects which
            // view it shows.
            Intent intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_transaction");
            startActivity(intent);
            // closeDrawers closes every drawer in the layout rather than only the start drawer;
            // the shared close at the end of this method closes the start drawer again in any
            // case.
            drawerLayout.closeDrawers();

        } else if (id == R.id.nav_solrilin_delivery) {

            Intent intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_delivery");
            startActivity(intent);
            drawerLayout.closeDrawers();

        } else if (id == R.id.nav_solrilin_confirm_chat) {

            Intent intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_confirm");
            startActivity(intent);
            drawerLayout.closeDrawers();

        } else if (id == R.id.nav_pesanan) {

            i = new Intent(this, DaftarOrder.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_solrilin_admin) {

            Intent intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_admin");
            startActivity(intent);
            drawerLayout.closeDrawers();

        } else if (id == R.id.nav_check) {

            i = new Intent(this, RiwayatCheckStatus.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_agent) {

            Intent intent = new Intent(this, AgentMaps.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_faq) {
            i = new Intent(this, Support.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.logout) {
            // The confirmation dialog is cancelable, so Back or an outside touch dismisses it just
            // like pressing the negative button.
            AlertDialog.Builder pilihlogout = new AlertDialog.Builder(this);
            pilihlogout.setCancelable(true);
            pilihlogout.setMessage("Apakah anda yakin logout dari aplikasi?");
            pilihlogout.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Passing "logout" makes resetSession skip the expiry toast while still
                    // clearing the session and returning to login.
                    resetSession("logout");
                }
            });
            pilihlogout.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            pilihlogout.show();
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        // Runs after every branch, so items with no branch of their own, such as nav_favorite and
        // nav_deptrans, still close the drawer; returning true marks the tapped item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only falls through to the default behaviour, which
        // leaves the screen, when the drawer is already closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the header so changes made on other screens, such as a new balance or photo,
        // are shown on return; the session check then runs and may send the user to login.
        refreshProfile();
        checkSessionTime();
    }

}
