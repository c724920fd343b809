/*
 * Runs the home screen in a fixed order. It builds the drawer and grid and starts the maintenance
 * check. It stores the login extras when "cekData" is "1" and syncs master data when
 * "product_update" is "OK". Only if the stored session end time still lies ahead does it show the
 * header and fetch home data. Grid positions map one-to-one onto openMenu's switch cases, and
 * drawer ids map onto onNavigationItemSelected. An expired session or a logout goes through
 * resetSession, which clears the session time and replaces this screen with LoginActivity.
 * onResume repeats the session check and refreshes the balance in both the header and
 * tabel_setting.
 */
package lpi.myboss;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;
import jd.DatabaseHelper;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Belanja.BelanjaMenu;
import lpi.myboss.Belanja.MiniPOS.MiniPosMenu;
import lpi.myboss.DaimajiaSlider.AdsSlider;
import lpi.myboss.Dompet.DompetActivity;
import lpi.myboss.Dompet.DompetMenu;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.FAQ.FAQ;
import lpi.myboss.Fungsi.GeneralMenu;
import lpi.myboss.Fungsi.PdfViewer;
import lpi.myboss.Fungsi.Survey;
import lpi.myboss.IsiPls.ProductPulsa.ShowActivity;
import lpi.myboss.IsiPls.PulsaMenu;
import lpi.myboss.Login.ChangeNoHp;
import lpi.myboss.Login.GLoginVerify;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.Login.LoginVerify;
import lpi.myboss.Notif.Notifications;
import lpi.myboss.PriceList.PriceList;
import lpi.myboss.Register.RegisterActivity;
import lpi.myboss.Reward.MisiFoto.RewardMisiFoto;
import lpi.myboss.Reward.Reward;
import lpi.myboss.Reward.RewardMisi;
import lpi.myboss.Reward.RewardPointMutasi;
import lpi.myboss.Riwayat.RiwayatCheckStatus;
import lpi.myboss.Riwayat.RiwayatTPMutasi;
import lpi.myboss.Riwayat.RiwayatTPMutasiRekap;
import lpi.myboss.Riwayat.RiwayatTPTransaksi;
import lpi.myboss.Riwayat.RiwayatTransaksi;
import lpi.myboss.Riwayat.Solrilin.DaftarOrder;
import lpi.myboss.Riwayat.Transaksi.RiwayatTransaksiList;
import lpi.myboss.Setting.DokumenKesepahaman.DokumenKesepahaman;
import lpi.myboss.Setting.DokumenUpdate;
import lpi.myboss.Setting.MerchantProfileGov;
import lpi.myboss.Setting.Setting;
import lpi.myboss.Setting.UplinerSetting;
import lpi.myboss.Setting.UserAccount.UserAccount;
import lpi.myboss.Setting.cekBalance;
import lpi.myboss.Support.SupportKategori;
import lpi.myboss.Tagihan.Tagihan;
import lpi.myboss.Tagihan.TagihanMenu;
import lpi.myboss.Tiket.TiketList;
import lpi.myboss.Transfer.TransferList;
import lpi.myboss.Transfer.TransferMenu;
import lpi.solrilin_pintar.PurchaseActivity;
import maintenance.MaintenanceChecker;

/**
 * The logged-in home screen: the profile header (name, phone, balance), the navigation drawer
 * and a grid of the app's menus. Opened by every login path (with the res* extras, which it
 * stores in tabel_setting) and by every screen's home button (without extras).
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Index i is the grid position passed to openMenu, whose case i opens that menu; the 31st
     * label (index 30) is served by the switch's default. Adding or reordering a label needs the
     * same change in the switch.
     */
    static final String[] MENU_LABELS = {"Pulsa", "Tagihan", "Bayar Tagihan", "Dompet", "Transfer", "Daftar Transfer",
            "Belanja", "Mini POS", "Riwayat", "Riwayat Transaksi", "Misi", "Menu Lain", "Survey", "Tiket", "FAQ",
            "Bantuan", "Profil Usaha", "Upliner", "Cek Saldo", "Cetak Saldo", "Promo", "Panduan", "Grosir", "Kirim/Terima Dompet",
            "Kartu E-Money", "Reward", "Misi Foto", "Daftar Akun", "Verifikasi OTP", "Verifikasi Google", "Ganti No HP"};

    DrawerLayout drawerLayout;
    TextView nameText, phoneText, balanceText;
    String balance;
    /**
     * One queue per activity, created in onCreate and stopped in onDestroy; both the home data and
     * the OTP requests go through it.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_home);
        requestQueue = Volley.newRequestQueue(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        new MaintenanceChecker(this).checkMaintenance();

        // Storing runs before showProfile further down, whose keys "nama" and "hp" are among the
        // kode values written here.
        if ("1".equals(getIntent().getStringExtra("cekData"))) {
            storeProfile();
        }
        if ("OK".equals(getIntent().getStringExtra("product_update"))) {
            new MerchantHelper(this).syncMasterData(false);
        }
        nameText = findViewById(R.id.main_name);
        phoneText = findViewById(R.id.main_phone);
        balanceText = findViewById(R.id.main_balance);

        GridView menuGrid = findViewById(R.id.main_menu);
        menuGrid.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, MENU_LABELS));
        menuGrid.setOnItemClickListener((parent, view, position, id) -> openMenu(position));

        // An expired or missing session has already sent the user to LoginActivity and finished
        // this screen, so nothing is shown or fetched.
        if (checkSessionTime()) {
            showProfile();
            loadHomeData();
        }
    }

    /** The res* extras of a login (encrypted, except the balance) become the tabel_setting rows the screens read. */
    private void storeProfile() {
        // Each pair is {tabel_setting kode, intent extra name}; for example, the extra "resNoHp"
        // is stored under kode "hp".
        String[][] rows = {{"nama", "resName"}, {"hp", "resNoHp"}, {"pin", "resPin"}, {"password", "resPassword"}, {"email", "resEmail"},
                {"nama_toko", "resShopName"}, {"alamat_toko", "resShopAddress"}, {"foto_profil", "resFotoPp"},
                {"saldo", "resBalance"}, {"alamat", "resAddres"}, {"cust_birth_place", "resCustBirthPlace"},
                {"cust_birth_date", "resCustBirthDate"}, {"cust_no_ktp", "resCustNoKtp"}, {"cust_gender", "resCustJenisKelamin"},
                {"cust_postal_code", "resCustPostalCode"}, {"cust_no_npwp", "resCustNoNpwp"}};
        SQLiteDatabase db = new DatabaseHelper(this).getWritableDatabase();
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("kode", row[0]);
            // An absent extra stores a null text1 for that kode.
            values.put("text1", getIntent().getStringExtra(row[1]));
            // CONFLICT_REPLACE deletes any row that clashes on a unique constraint and inserts
            // this one, so a later login overwrites the row instead of failing.
            db.insertWithOnConflict("tabel_setting", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        getSharedPreferences("MerchantInfo", MODE_PRIVATE).edit().putString("balance", getIntent().getStringExtra("resBalance")).apply();
    }

    private void showProfile() {
        // Name and phone come from the stored settings, and the balance from merchant data key
        // "blc", formatted by showBalance.
        nameText.setText(MerchantHelper.getDatabaseString(this, "nama"));
        phoneText.setText(MerchantHelper.getDatabaseString(this, "hp"));
        showBalance(MerchantHelper.getMerchantData(this, "blc"));
    }

    /** The session is checked (a logout elsewhere ends it) and the balance asked afresh each time home comes to the front (after payments and transfers). */
    @Override
    protected void onResume() {
        super.onResume();
        // isFinishing() skips the check once resetSession has finished this activity, so
        // LoginActivity is not started a second time.
        if (!isFinishing() && checkSessionTime()) {
            // The callback shows the new balance and writes it into the 'saldo' row that TrxPulsa
            // reads when it opens, so both screens show the same figure.
            new MerchantHelper(this).refreshBalance((result, saldo) -> {
                showBalance(saldo);
                DatabaseHelper dbHelper = new DatabaseHelper(this);
                try {
                    dbHelper.getWritableDatabase().execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='saldo'", new Object[]{saldo});
                } finally {
                    // The helper is closed after each write, since each refresh creates a new one.
                    dbHelper.close();
                }
            });
        }
    }

    /**
     * Keeps the raw value and formats it with US grouping, so "25000" shows as "Rp. 25,000". A
     * null or non-numeric value makes parseDouble throw, and the raw text is shown instead, e.g.
     * "Rp. -".
     */
    private void showBalance(String saldo) {
        balance = saldo;
        try {
            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            balanceText.setText("Rp. " + decimalFormat.format(Double.parseDouble(saldo)));
        } catch (Exception e) {
            balanceText.setText("Rp. " + saldo);
        }
    }

    /** Keeps the customer's home data in the "home_internal" file that the menus read. */
    private void loadHomeData() {
        // The customer number from merchant data key "idm" is the only body field.
        Map<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this, MerchantHelper.customerGeneralUrl), new JSONObject(params),
                response -> {
                    // Only a response with status "OK" replaces "home_internal"; on any other
                    // status or a network error, the previous file is kept and the error is only
                    // logged.
                    if ("OK".equals(response.optString("status"))) {
                        JsonFileUtil.writeJsonFile(this, "home_internal", response.toString());
                    }
                }, error -> Log.d("HOME", "home data " + error)) {
            // Volley adds request headers through an overridden getHeaders, so this anonymous
            // subclass sends the stored "tn" value as x-toko-pintar-key.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(MainActivity.this, "tn"));
                return headers;
            }
        };
        // Caching is turned off so Volley never answers this request from its cache.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /** Verifikasi OTP: the login OTP is sent to the logged-in phone (the request GLoginVerify sends), then LoginVerify checks it. */
    private void requestLoginOtp(String username) {
        MerchantHelper helper = new MerchantHelper(this);
        Map<String, String> params = new HashMap<>();
        String requestcode = username;
        try {
            // If hashing throws, requestcode stays as the plain username and the request is still
            // sent.
            requestcode = helper.getCertificateHash(getPackageManager(), getPackageName(), username);
        } catch (Exception e) {
            Log.d("HOME", "requestcode " + e);
        }
        params.put("requestcode", requestcode);
        params.put("username", username);
        // The same value from getImei fills both imei and imei2.
        params.put("imei", helper.getImei());
        params.put("imei2", helper.getImei());
        params.put("dtcsi", helper.getSimSerial());
        params.put("device_info", helper.getDeviceInfo());
        params.put("logtoken", "login_verify");
        params.put("regId", MerchantHelper.getFcmRegId(getApplication()));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this, MerchantHelper.requestOtpUrl), new JSONObject(params),
                response -> {
                    // The server's message is shown whatever the status. Only "OK" moves on to
                    // LoginVerify, which also receives the stored password.
                    Toast.makeText(this, response.optString("message"), Toast.LENGTH_LONG).show();
                    if ("OK".equals(response.optString("status"))) {
                        startActivity(new Intent(this, LoginVerify.class).putExtra("username", username)
                                .putExtra("password", MerchantHelper.getDatabaseString(this, "password")));
                    }
                }, error -> Toast.makeText(this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show());
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /** The stored "msst" time is when the session ends; from then on the user logs in again. */
    private boolean checkSessionTime() {
        // Expected as "yyyy-MM-dd HH:mm:ss". After a reset it holds "null", which cannot be
        // parsed, so end stays null and the check fails.
        String sessionTime = MerchantHelper.getMerchantData(this, "msst");
        Date end = null;
        try {
            end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(sessionTime);
        } catch (ParseException e) {
            Log.d("TPLOGS", "no session time " + sessionTime);
        }
        // before() is strict, so an end time equal to now already counts as expired.
        if (end == null || !new Date().before(end)) {
            resetSession("session");
            return false;
        }
        return true;
    }

    private void resetSession(String flag) {
        // Writes "null" over "msst", which checkSessionTime then treats as no session, and logs
        // the helper's result.
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + MerchantHelper.resetSessionData(this, "msst", "null"));
        // Only "session" shows the expiry toast; a "logout" from the drawer dialog goes to the
        // login screen without it.
        if (flag.equals("session")) {
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }
        startActivity(new Intent(this, LoginActivity.class));
        // finish() removes home, so pressing back on LoginActivity cannot return to it.
        finish();
    }

    /**
     * Maps a grid position to its screen. Cases 19, 28 and 29 read the header texts, and cases 16,
     * 19 and 29 add stored settings as extras.
     */
    void openMenu(int position) {
        Intent intent;
        switch (position) {
            case 0: intent = new Intent(this, PulsaMenu.class); break;
            case 1: intent = new Intent(this, TagihanMenu.class); break;
            case 2: intent = new Intent(this, Tagihan.class); break;
            case 3: intent = new Intent(this, DompetMenu.class); break;
            case 4: intent = new Intent(this, TransferMenu.class); break;
            case 5: intent = new Intent(this, TransferList.class); break;
            case 6: intent = new Intent(this, BelanjaMenu.class); break;
            case 7: intent = new Intent(this, MiniPosMenu.class); break;
            case 8: intent = new Intent(this, RiwayatTransaksi.class); break;
            case 9: intent = new Intent(this, RiwayatTransaksiList.class); break;
            case 10: intent = new Intent(this, RewardMisi.class); break;
            case 11: intent = new Intent(this, GeneralMenu.class).putExtra("data_menu", "menu"); break;
            case 12: intent = new Intent(this, Survey.class); break;
            case 13: intent = new Intent(this, TiketList.class); break;
            case 14: intent = new Intent(this, FAQ.class); break;
            case 15: intent = new Intent(this, SupportKategori.class); break;
            case 16: intent = new Intent(this, MerchantProfileGov.class)
                    .putExtra("kodepos", MerchantHelper.getDatabaseString(this, "cust_postal_code")); break;
            case 17: intent = new Intent(this, UplinerSetting.class); break;
            case 18: intent = new Intent(this, cekBalance.class); break;
            // Cetak Saldo receives exactly what the header shows, so "saldo" is formatted text
            // such as "Rp. 25,000"; the current time is added as "dd-MM-yyyy HH:mm:ss".
            case 19: intent = new Intent(this, printSaldo.class)
                    .putExtra("nama_toko", MerchantHelper.getDatabaseString(this, "nama_toko"))
                    .putExtra("alamat_toko", MerchantHelper.getDatabaseString(this, "alamat_toko"))
                    .putExtra("sp_time", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date()))
                    .putExtra("nama", nameText.getText().toString())
                    .putExtra("nohp", phoneText.getText().toString())
                    .putExtra("saldo", balanceText.getText().toString());
                break;
            case 20: intent = new Intent(this, AdsSlider.class);
                try {
                    // stringForQuery returns judul from the first row of tabel_iklan. An empty
                    // table throws SQLiteDoneException, and the slider then opens without
                    // "slide_judul".
                    intent.putExtra("slide_judul", android.database.DatabaseUtils.stringForQuery(
                            new DatabaseHelper(this).getReadableDatabase(), "SELECT judul FROM tabel_iklan", null));
                } catch (android.database.sqlite.SQLiteDoneException e) {
                    Log.d("PROMO", "tabel_iklan kosong");
                }
                break;
            case 21: intent = new Intent(this, PdfViewer.class); break;
            case 22: intent = new Intent(this, PurchaseActivity.class); break;
            case 23: intent = new Intent(this, DompetActivity.class); break;
            case 24: intent = new Intent(this, ShowActivity.class); break;
            case 25: intent = new Intent(this, Reward.class); break;
            case 26: intent = new Intent(this, RewardMisiFoto.class); break;
            case 27: intent = new Intent(this, RegisterActivity.class); break;
            // The shown phone's first character is replaced by "62", so "0812345" becomes
            // "62812345". No screen is opened here, because requestLoginOtp starts LoginVerify
            // only when the server answers OK.
            case 28: requestLoginOtp("62" + phoneText.getText().toString().substring(1)); return;
            // Uses the same phone conversion as case 28; GLoginVerify also gets the stored
            // password and req_for "default".
            case 29: intent = new Intent(this, GLoginVerify.class).putExtra("username", "62" + phoneText.getText().toString().substring(1))
                    .putExtra("password", MerchantHelper.getDatabaseString(this, "password")).putExtra("req_for", "default");
                break;
            // Position 30 ("Ganti No HP") and any index past the labels open ChangeNoHp.
            default: intent = new Intent(this, ChangeNoHp.class); break;
        }
        startActivity(intent);
    }

    /** Routed as FAQ.onNavigationItemSelected routes the same drawer. */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each drawer id maps to one screen, and an id with no match opens nothing.
        int id = item.getItemId();
        Intent intent = null;
        if (id == R.id.nav_profile) {
            intent = new Intent(this, UserAccount.class);
        } else if (id == R.id.nav_notif) {
            intent = new Intent(this, Notifications.class);
        } else if (id == R.id.nav_doc) {
            intent = new Intent(this, DokumenUpdate.class);
        } else if (id == R.id.nav_ksp) {
            intent = new Intent(this, DokumenKesepahaman.class);
        } else if (id == R.id.nav_pengaturan) {
            intent = new Intent(this, Setting.class);
        } else if (id == R.id.nav_topup) {
            intent = new Intent(this, TopupVirtualAccount.class).putExtra("jenis_data", "manual_topup");
        } else if (id == R.id.nav_transfer) {
            intent = new Intent(this, TransferMenu.class);
        } else if (id == R.id.nav_transaksi) {
            intent = new Intent(this, RiwayatTPTransaksi.class);
        } else if (id == R.id.nav_mutasi) {
            intent = new Intent(this, RiwayatTPMutasi.class);
        } else if (id == R.id.nav_mutasi_point) {
            intent = new Intent(this, RewardPointMutasi.class).putExtra("tipe", "POINT DISPLAY").putExtra("data_point", "point_dsp");
        } else if (id == R.id.nav_mutasi_rekap) {
            intent = new Intent(this, RiwayatTPMutasiRekap.class);
        } else if (id == R.id.nav_pricelist) {
            intent = new Intent(this, PriceList.class);
        } else if (id == R.id.nav_check) {
            intent = new Intent(this, RiwayatCheckStatus.class);
        } else if (id == R.id.nav_pesanan) {
            intent = new Intent(this, DaftarOrder.class);
        } else if (id == R.id.nav_solrilin_transaksi) {
            intent = new Intent(this, PurchaseActivity.class).putExtra("purchase_view", "purchase_transaction");
        } else if (id == R.id.nav_solrilin_delivery) {
            intent = new Intent(this, PurchaseActivity.class).putExtra("purchase_view", "purchase_delivery");
        } else if (id == R.id.nav_solrilin_confirm_chat) {
            intent = new Intent(this, PurchaseActivity.class).putExtra("purchase_view", "purchase_confirm");
        } else if (id == R.id.nav_solrilin_admin) {
            intent = new Intent(this, PurchaseActivity.class).putExtra("purchase_view", "purchase_admin");
        } else if (id == R.id.nav_agent) {
            intent = new Intent(this, AgentMaps.class);
        } else if (id == R.id.nav_faq) {
            intent = new Intent(this, FAQ.class);
        } else if (id == R.id.logout) {
            // Logout opens a confirmation dialog instead of a screen: only "Ya" resets the
            // session, and "Tidak" just closes the dialog.
            new AlertDialog.Builder(this)
                    .setMessage("Apakah anda yakin logout dari aplikasi?")
                    .setPositiveButton("Ya", (dialog, which) -> resetSession("logout"))
                    .setNegativeButton("Tidak", (dialog, which) -> dialog.dismiss())
                    .show();
        }
        if (intent != null) {
            startActivity(intent);
        }
        // The drawer closes for every selection, including logout and unmatched ids, and returning
        // true marks the item as selected.
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so queued home-data or OTP requests are no
        // longer dispatched once this screen is gone.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is shut does it leave home.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }
}
