/*
 * Runs the wallet screen. onCreate opens the local database, checks the login session, fills a
 * grid of wallet entries from tabel_dompet_menu, and shows the user's photo, name, phone and
 * balance. Tapping a grid item routes on that row's kode. The navigation drawer routes to other
 * screens, and the top-up and transfer entries are gated by the upgrade status in the
 * "home_internal" JSON. The session check and the profile refresh run again on every resume. The
 * db field must be set before loadMenuGrid or loadUserData run, because both read through it.
 */
package lpi.myboss.Dompet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import binder.CursorImageBinder2;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import app.solrilin.api.CircleTransform;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.Landing.LandingMenu;
import lpi.myboss.Dompet.TopUpRek.TopUpRek;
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

import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

public class DompetMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawerLayout;
    /**
     * Readable handle from dbHelper, assigned in onCreate before the UPDATE, loadMenuGrid and
     * loadUserData use it; it is null until then.
     */
    SQLiteDatabase db=null;
    MerchantHelper prefHelper;
    private DataSyncHelper jdbHelper;
    DatabaseHelper dbHelper=null;
    /**
     * menuCursor is handed to the grid adapter and is not closed here, because the adapter reads
     * rows from it while the grid is shown. settingCursor and balanceCursor are closed right after
     * their single row is read.
     */
    Cursor menuCursor,settingCursor,balanceCursor;
    /**
     * balance keeps its last loaded value across calls to loadUserData, so a later load that finds
     * no saldo row still formats the earlier value.
     */
    String name,phone,balance,pin,storeName,storeAddress;
    TextView nameText,phoneText,balanceText,emptyText;
    ImageView profileImage,logoImage;
    EditText inputField;
    Button actionButton;
    GridView denomGrid;
    TextView infoText,priceText,labelText;
    Button buyButton;

    /**
     * Ends the session once the stored login time in "msst" has passed. A stored value of "NULL",
     * in any letter case, skips the check. Any other value must be in "yyyy-MM-dd HH:mm:ss" form. The session
     * stays valid only while the current time is strictly before that value. For example, a stored
     * "…10:00:00" is still valid at 09:59:59, but is reset at 10:00:00 itself, because before() is
     * false for equal times.
     */
    private void checkSessionTime() {
        String userVal = MerchantHelper.getMerchantData(this, "msst");
        // resetSession writes "null" into "msst", and equalsIgnoreCase matches that as well, so
        // once a session is reset every later check is skipped until a new time is stored.
        if (!userVal.equalsIgnoreCase("NULL")) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date dt = new Date();
            // currentSession is used only in the log lines below, while the comparison uses dt
            // directly.
            String currentSession = simpleDateFormat.format(dt);
//            Parse Text To Date
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date loginSession = null;
            try {
                loginSession = formatter.parse(userVal);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (dt.before(loginSession)) {
                Log.d("TPLOGS", "this.cekSessionTime Current Date " + currentSession + " is before Date1 Login " + userVal);
            } else {
                Log.d("TPLOGS", "this.cekSessionTime Current Date " + currentSession + " is after Date1 Login " + userVal);
                // resetSession starts LoginActivity and finishes this activity. When this runs
                // from onCreate, the rest of onCreate still executes, because finish() does not
                // return early.
                this.resetSession("session");
            }
        }
    }

    /**
     * Builds a circular copy of the input. It creates a transparent ARGB_8888 bitmap of the same
     * size, draws an opaque oval filling it, then draws the source with SRC_IN so that only pixels
     * inside the oval keep their colour. A non-square input gives an ellipse: for example, 200x100
     * yields an oval 200 wide and 100 tall. The input is recycled, so callers must not draw it
     * again.
     */
    private Bitmap toCircleBitmap(Bitmap squre) {
        Bitmap bitmap = Bitmap.createBitmap(squre.getWidth(), squre.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, squre.getWidth(), squre.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears to fully transparent so that everything outside the oval ends with alpha 0.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the oval's alpha matters for SRC_IN. The red colour never shows, because source
        // pixels replace it inside the mask.
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(squre, rect, rect, paint);
        // The caller's bitmap becomes unusable after this point, and only the returned copy may be
        // displayed.
        squre.recycle();
        return bitmap;
    }// toCircleBitmap

    private void loadMenuGrid() {
        try {
            // rowid is aliased to _id because SimpleCursorAdapter needs an _id column. One icon
            // value is excluded from the grid, and rows come in ascending kode order.
            menuCursor = db.rawQuery("SELECT rowid as _id, kode, nama, info, icon FROM tabel_dompet_menu WHERE icon NOT IN ('dompet_menu_topup_saldo_direct_transfer') ORDER BY kode ASC", null);
            String[] from={"kode","nama","info","icon"};
            // The ids pair by position with the columns in from. kode lands in tv_kode, which the
            // grid click handler reads back to pick a screen.
            int[] to={R.id.tv_kode,R.id.tv_tagihan,R.id.tv_info,R.id.imV};
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,R.layout.dompet_menu_item,menuCursor,from,to);
            adapter.setViewBinder(new CursorImageBinder2(this));
           // With no rows the adapter is never attached and the empty message is shown instead.
           // Any exception is only printed, which leaves the grid as it was.
           if( adapter.getCount()==0){
               emptyText.setVisibility(View.VISIBLE);
               emptyText.setText("Tidak ada data transaksi");
           }else {
               denomGrid.setAdapter(adapter);
               emptyText.setVisibility(View.INVISIBLE);
           }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void resetSession(String type) {
        // Overwrites "msst" with "null", which is the value that checkSessionTime treats as no
        // session to check.
        String sessionLog = MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sessionLog);
        // The condition holds only for type "session", so an expiry shows the toast, while
        // "logout" leaves silently.
        if (!type.equals("logout") && type.equals("session")) {
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Returns true when the first CUSTOMER entry's status_upgrade is "proses" or "reject", in any
     * letter case. These are exactly the statuses for which the top-up and transfer branches show
     * a dialog instead of starting a screen. Any lookup failure returns false, which matches those
     * branches' catch paths, where they navigate.
     */
    private boolean isUpgradeNoticeShown(JSONObject storeArray) {
        try {
            String status = JsonFileUtil.findDetailArray(this, storeArray, "CUSTOMER").getJSONObject(0).getString("status_upgrade");
            return status.equalsIgnoreCase("proses") || status.equalsIgnoreCase("reject");
        } catch (Exception ex) {
            return false;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        // The layout must be set before any findViewById below, or each lookup returns null.
        setContentView(R.layout.dompet_menu_main);
        new MaintenanceChecker(this)
                .checkMaintenance();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation button to the drawer, and syncState makes its
        // icon match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        ActionBar actionBar = getSupportActionBar();
        // The inflated my_action_bar view replaces the default title, which is why the title
        // display is turned off first.
        actionBar.setDisplayShowTitleEnabled(false);
        View actionBarView = getLayoutInflater().inflate(R.layout.my_action_bar, null);
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
        prefHelper = new MerchantHelper(this);

        dbHelper = new DatabaseHelper(this);
        jdbHelper = new DataSyncHelper(this);
        jdbHelper.open();
        // db must be assigned before the UPDATE and loadMenuGrid below, since both run their SQL
        // through it.
        db = dbHelper.getReadableDatabase();
        checkSessionTime();
        nameText = (TextView) findViewById(R.id.textView2);
        phoneText = (TextView) findViewById(R.id.textView3);
        balanceText = (TextView) findViewById(R.id.textView4);
        profileImage = (ImageView) findViewById(R.id.imageView_round);
        inputField=(EditText)findViewById(R.id.editText3);
        logoImage=(ImageView)findViewById(R.id.imageView6);
        actionButton=(Button)findViewById(R.id.imageView5);
        denomGrid=(GridView)findViewById(R.id.gridDenom);
        infoText=(TextView)findViewById(R.id.textView9);
        priceText=(TextView)findViewById(R.id.hrg_d);
        buyButton=(Button)findViewById(R.id.btnBeli);
        labelText=(TextView)findViewById(R.id.textView11);
        // Rewrites the info text of the landing row on every creation. It runs before
        // loadMenuGrid, so the grid already shows the new text.
        db.execSQL("UPDATE tabel_dompet_menu SET info='Limit Kredit' WHERE icon ='dompet_menu_dana_landing'");
        loadMenuGrid();
        denomGrid=(GridView)findViewById(R.id.gridDenom);
        denomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView parent, View v, int position, long id){
                Intent intent;
                TextView kodeText=(TextView)v.findViewById(R.id.tv_kode);

                String kode_text=kodeText.getText().toString();
                // The kode text comes from the tapped item's tv_kode view. A kode that is not an
                // integer makes parseInt throw inside the click handler.
                int icon_kode=Integer.parseInt(kode_text);

                // kode 0 opens manual top-up, 1 opens LandingMenu, 2 asks for an access code, and
                // 3 opens virtual-account top-up for a result. Any other kode does nothing.
                switch (icon_kode) {
                    case 0:
                        intent = new Intent(DompetMenu.this, TopupVirtualAccount.class);
                        intent.putExtra("jenis_data", "manual_topup");
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(DompetMenu.this, LandingMenu.class);
                        startActivity(intent);
                        break;
                    case 2:
                        // Shows the pin_confirm layout in a cancelable dialog. OK compares the
                        // typed text with a fixed access code: a match opens TopUpRek, and any
                        // other text shows a toast and stays here.
                        AlertDialog.Builder builder= new AlertDialog.Builder(DompetMenu.this);
                        View views=getLayoutInflater().inflate(R.layout.pin_confirm,null);
                        builder.setView(views);
                        builder.setCancelable(true);
                        builder.setTitle("Under Development");
                        final EditText pinInputs=(EditText)views.findViewById(R.id.pin);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(pinInputs.getText().toString().equals("tp19rek")){
                                    Intent intent= new Intent(DompetMenu.this,TopUpRek.class);
                                    startActivity(intent);
                                }else{
                                    Toast.makeText(getApplicationContext(), "Code Akses Salah", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        break;
                    case 3:
                        intent = new Intent(DompetMenu.this, TopupVirtualAccount.class);
                        intent.putExtra("jenis_data", "virtual_account");
                        // Request code 100 tags any result that TopupVirtualAccount returns to
                        // this activity.
                        startActivityForResult(intent, 100);
                        break;
                    default:
                        break;
                }

            }
        });
        // Android calls onResume right after onCreate, and onResume calls loadUserData again, so
        // the first start loads the profile twice.
        loadUserData();
    }
    /**
     * Acts only when the clicked view is btn_home. It opens MainActivity and finishes this screen,
     * so Back does not return here.
     */
    public void Home(View v){
        int ids = v.getId();
        if (ids == R.id.btn_home) {
            Intent in = new Intent(this, MainActivity.class);
            startActivity(in);
            finish();
        }
    }
    /**
     * Reads the "home_internal" JSON first. If that read fails, a dialog is shown but handling
     * continues with an empty object, so every upgrade lookup below throws and falls into its
     * catch branch. Each entry starts its screen and closes the drawer, and some also finish this
     * activity. The method always returns true.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        Intent intent;

        // The empty default means a failed read leaves storeArray without a CUSTOMER entry, rather
        // than null.
        JSONObject storeArray = new JSONObject();
        try {
            storeArray = JsonFileUtil.readJsonFile(this, "home_internal");
        } catch (Exception ex) {
            final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
        switch (menuItem.getItemId()){
            case R.id.nav_home:
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
                break;
            case R.id.nav_pricelist:

                intent = new Intent(this, PriceList.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_faq:

                intent = new Intent(this, Support.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_doc:
                intent = new Intent(this, DokumenUpdate.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_ksp:
                intent = new Intent(this, DokumenKesepahaman.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.nav_notif:

                intent = new Intent(this, Notifications.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
                break;

            case R.id.nav_solrilin_transaksi:
                intent = new Intent(this, PurchaseActivity.class);
                intent.putExtra("purchase_view", "purchase_transaction");
                startActivity(intent);
                drawerLayout.closeDrawers();
                break;

            case R.id.nav_solrilin_delivery:
                intent = new Intent(this, PurchaseActivity.class);
                intent.putExtra("purchase_view", "purchase_delivery");
                startActivity(intent);
                drawerLayout.closeDrawers();
                break;

            case R.id.nav_solrilin_confirm_chat:
                intent = new Intent(this, PurchaseActivity.class);
                intent.putExtra("purchase_view", "purchase_confirm");
                startActivity(intent);
                drawerLayout.closeDrawers();
                break;

            case R.id.nav_pesanan:
                startActivity(new Intent(this,DaftarOrder.class));
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_solrilin_admin:
                intent = new Intent(this, PurchaseActivity.class);
                intent.putExtra("purchase_view", "purchase_admin");
                startActivity(intent);
                drawerLayout.closeDrawers();
                break;

            case R.id.nav_profile:
                intent = new Intent(this, UserAccount.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
                break;
            // nav_favorite and nav_deptrans start nothing, and only the shared drawer close at the
            // end runs for them.
            case R.id.nav_favorite:

                break;
            // Gates top-up on the first CUSTOMER entry's status_upgrade. "approved" opens manual
            // top-up, "proses" shows a notice, and "reject" offers to redo the upgrade. Any other
            // status, or any lookup error, also opens manual top-up. For example, "Approved"
            // matches, because every comparison ignores letter case.
            case R.id.nav_topup:
                try {
                    if (JsonFileUtil.findDetailArray(this, storeArray, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                        intent = new Intent(this, TopupVirtualAccount.class);
                        intent.putExtra("jenis_data", "manual_topup");
                        startActivity(intent);
                    } else {
                        if (JsonFileUtil.findDetailArray(this, storeArray, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                            final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle("Layanan Tidak Aktif");
                            try {
                                // Uses pesan_upgrade from the same entry as the message. If that
                                // key is missing, the fixed waiting text below is shown instead.
                                alertDialog.setMessage(JsonFileUtil.findDetailArray(this, storeArray, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception ex) {
                                alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                            }
                            alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } else {
                            if (JsonFileUtil.findDetailArray(this, storeArray, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                                final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
                                alertDialog.setCancelable(false);
                                alertDialog.setTitle("Layanan Tidak Aktif");
                                try {
                                    alertDialog.setMessage(JsonFileUtil.findDetailArray(this, storeArray, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                                } catch (Exception ex) {
                                    alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                                }
                                // "Ya" opens UserAccountUpdate with fixed extras that start a new
                                // upgrade request. "Tidak" only closes the dialog.
                                alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent in = new Intent(DompetMenu.this, UserAccountUpdate.class);
                                        in.putExtra("tipe", "0");
                                        in.putExtra("title", "Pengajuan Upgrade");
                                        in.putExtra("description", "-");
                                        in.putExtra("req_data", "0");
                                        startActivity(in);
                                    }
                                });
                                alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            } else {
                                intent = new Intent(this, TopupVirtualAccount.class);
                                intent.putExtra("jenis_data", "manual_topup");
                                startActivity(intent);
                            }
                        }
                    }
                } catch (Exception ex) {
                    intent = new Intent(this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);
                }

                drawerLayout.closeDrawer(GravityCompat.START);
                // The activity is kept alive only while a notice dialog is showing, so the dialog
                // stays attached to a live window. For example, with status "reject"
                // isUpgradeNoticeShown returns true and finish() is skipped.
                if (!isUpgradeNoticeShown(storeArray)) {
                    finish();
                }
                break;
            case R.id.nav_transfer:
                // Follows the same status gate as top-up, with TransferMenu as the destination for
                // "approved", unknown statuses and lookup errors.
                try {
                    if (JsonFileUtil.findDetailArray(this, storeArray, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                        intent = new Intent(this, TransferMenu.class);
                        startActivity(intent);
                    } else {
                        if (JsonFileUtil.findDetailArray(this, storeArray, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                            final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle("Layanan Tidak Aktif");
                            try {
                                alertDialog.setMessage(JsonFileUtil.findDetailArray(this, storeArray, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception ex) {
                                alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                            }
                            alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } else {
                            if (JsonFileUtil.findDetailArray(this, storeArray, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                                final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
                                alertDialog.setCancelable(false);
                                alertDialog.setTitle("Layanan Tidak Aktif");
                                try {
                                    alertDialog.setMessage(JsonFileUtil.findDetailArray(this, storeArray, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                                } catch (Exception ex) {
                                    alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                                }
                                alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent in = new Intent(DompetMenu.this, UserAccountUpdate.class);
                                        in.putExtra("tipe", "0");
                                        in.putExtra("title", "Pengajuan Upgrade");
                                        in.putExtra("description", "-");
                                        in.putExtra("req_data", "0");
                                        startActivity(in);
                                    }
                                });
                                alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            } else {
                                intent = new Intent(this, TransferMenu.class);
                                startActivity(intent);
                            }
                        }
                    }
                } catch (Exception ex) {
                    intent = new Intent(this, TransferMenu.class);
                    startActivity(intent);
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                // As with top-up, finish() is skipped only when a "proses" or "reject" dialog was
                // shown.
                if (!isUpgradeNoticeShown(storeArray)) {
                    finish();
                }
                break;
            case R.id.nav_deptrans:
                break;
            case R.id.nav_transaksi:
                intent = new Intent(this, RiwayatTPTransaksi.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
                break;
            case R.id.nav_mutasi:
                intent = new Intent(this, RiwayatTPMutasi.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
                break;
            case R.id.nav_mutasi_rekap:
                intent = new Intent(this, RiwayatTPMutasiRekap.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_mutasi_point:
                intent = new Intent(this, RewardPointMutasi.class);
                intent.putExtra("tipe", "POINT DISPLAY");
                intent.putExtra("data_point", "point_dsp");
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.nav_check:
                intent = new Intent(this, RiwayatCheckStatus.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.nav_agent:
                intent = new Intent(this, AgentMaps.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
                break;


            case R.id.nav_pengaturan:
                intent = new Intent(this, Setting.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
                break;
            case R.id.logout:
                // Asks for confirmation first. "Ya" calls resetSession("logout"), which clears the
                // session and opens login without the expiry toast.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setCancelable(true);

                alert.setMessage("Apakah anda yakin logout dari aplikasi?");
                alert.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        resetSession("logout");
                    }
                });
                alert.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
                drawerLayout.closeDrawer(GravityCompat.START);
                break;

        }
        // Closes the drawer once more for every item, including the entries that start nothing.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the Back press, so the activity is left only when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated here, and returning true still lets the options menu be
        // shown.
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

    protected void onRestart() {
        super.onRestart();

    }

    protected void onResume() {
        super.onResume();
        // The profile and balance are reloaded first, and the session is checked after. An expired
        // session therefore still redraws the views just before resetSession leaves the screen.
        loadUserData();
        checkSessionTime();
    }
    /**
     * Fills the header views from local data. The photo comes from column 7 of the tabel_setting
     * row with kode foto_profil, turned into a circle, or from the default image when there is no
     * row or no stored bytes. The balance comes from column 1 of the saldo row, and the name and
     * phone come from MerchantHelper. pin and the two store fields are stored in fields but not
     * displayed here.
     */
    private void loadUserData(){
        Bitmap bm;
        Log.d("SID","RUN");

        try {
            settingCursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            // moveToFirst on an empty cursor only returns false, so the getCount check below
            // decides which branch runs.
            settingCursor.moveToFirst();
            if (settingCursor.getCount() > 0) {
                // column 7 holds the stored profile photo
                if (!settingCursor.isNull(7)) {
                    Log.d("SID","c_foto is not Null");
                    byte[] blob = settingCursor.getBlob(7);
                    Bitmap dbImage = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                    bm = dbImage;
                    // The circled local photo is shown first. The remote load below replaces it
                    // only when the stored link matches.
                    profileImage.setImageBitmap(toCircleBitmap(bm));
                    try {
                        String linkImage = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO "+linkImage);

                        // A remote load is attempted only when the "fp" link contains one of two
                        // fixed markers. Otherwise the decoded local photo stays, and the miss is
                        // only logged.
                        if (linkImage.contains("tokopintar") || linkImage.contains("bersama")) {
                            // Picasso shows the placeholder at once and loads the image
                            // asynchronously. The URL first passes through replaceBaseUrl, and
                            // CircleTransform rounds the result to match the local photo.
                            Picasso.get().load(MerchantHelper.replaceBaseUrl(this, linkImage)).transform(new CircleTransform()).placeholder(R.drawable.image_ppc).into(profileImage);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD "+linkImage);
                        }

                    }catch (Exception ex){
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                } else {
                    Log.d("SID","c_foto isNull");

                    // Use the default image when no photo is stored
                    bm = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    profileImage.setImageBitmap(toCircleBitmap(bm));

                }
            }else{
                Log.d("SID","c_foto<0");

                bm = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                profileImage.setImageBitmap(toCircleBitmap(bm));
            }
            settingCursor.close();

        }catch(Exception ex){
            Log.d("SID",ex.getMessage());

            Log.e("Error",ex.getMessage());
            ex.printStackTrace();
        }
        try{
            // Only the first matching row is read, and its column 1 is taken as the balance text.
            balanceCursor= db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            balanceCursor.moveToFirst();
            if (balanceCursor.getCount()>0) {

                balance=balanceCursor.getString(1);
            }
            balanceCursor.close();
        }catch(Exception ex){
            Log.e("Error",ex.getMessage());
            ex.printStackTrace();


        }

        name=MerchantHelper.getDatabaseString(this, "nama");
        phone=MerchantHelper.getDatabaseString(this, "hp");
        pin = MerchantHelper.getDatabaseString(this, "pin");
        storeName=MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress=MerchantHelper.getDatabaseString(this, "alamat_toko");

        nameText.setText(name);
        phoneText.setText(phone);
        // With no saldo row ever found, balanceText keeps whatever it showed before.
        if (balance == null) return;
        double saldo=Double.parseDouble(balance);
        // The US number format groups thousands with commas and keeps up to three fraction digits.
        // For example, "1500000" shows as "Rp. 1,500,000", and "1234.5" shows as "Rp. 1,234.5".
        String formatted ="Rp. "+ ((DecimalFormat)NumberFormat.getNumberInstance(Locale.US)).format(saldo);
        balanceText.setText(formatted);

    }

}
