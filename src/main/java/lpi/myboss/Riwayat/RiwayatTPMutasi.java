/*
 * Shows a merchant's account movements for one chosen day, fetched from a remote endpoint, and
 * turns a tapped row into a receipt screen. onCreate wires the drawer, fills the header from the
 * local SQLite settings table, requests today's movements through loadMutasi and purges old local
 * history rows. The date field, the two radio buttons and the submit button set dateRange,
 * requestUrl and mutasiType, which loadMutasi reads; mutasiType is also forwarded to several
 * detail screens as "dateage". A row tap reads the row's hidden TextViews and picks a receipt
 * layout by product, type code or display product, then starts a detail activity with the receipt
 * text in extras.
 */
package lpi.myboss.Riwayat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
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

import jd.DataSyncHelper;
import jd.DatabaseHelper;
import app.history.HistoryAdapter;
import app.history.HistoryItem;
import app.solrilin.api.CircleTransform;
import maintenance.MaintenanceChecker;
import app.network.TpRequest;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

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
import lpi.myboss.Riwayat.Mutasi.Pulsa.MutasiPlsDetail;
import lpi.myboss.Riwayat.Mutasi.Pulsa.MutasiTagihanDetail;
import lpi.myboss.Riwayat.Mutasi.Pulsa.MutasiTagihanDetailBpjs;
import lpi.myboss.Setting.DokumenKesepahaman.DokumenKesepahaman;
import lpi.myboss.Setting.DokumenUpdate;
import lpi.myboss.Setting.Setting;
import lpi.myboss.Setting.UserAccount.UserAccount;
import lpi.myboss.Setting.UserAccount.UserAccountUpdate;
import lpi.myboss.Support.Support;
import lpi.myboss.Transfer.TransferMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the navigation drawer's item listener. Its fields are shared by onCreate,
 * loadMutasi, the click listeners and the receipt builder, so the order in which they are set
 * matters.
 */
public class RiwayatTPMutasi extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Handle from dbOpenHelper.getReadableDatabase in onCreate; loadProfile and deleteOldRecords
     * both need it, so they must run after it is assigned.
     */
    SQLiteDatabase database;
    DatabaseHelper dbOpenHelper;
    DataSyncHelper localStore;
    ListView listView;
    /**
     * Stays null until the first non-empty successful response, so every clearing path checks it
     * for null before calling notifyDataSetChanged.
     */
    HistoryAdapter adapter;
    Cursor profileCursor;
    Cursor saldoCursor;
    /**
     * Holds only the dialog from the latest showLoading call; hideLoading dismisses that one.
     */
    Dialog loadingDialog;
    ImageView profileImage;
    TextView nameText;
    TextView phoneText;
    TextView balanceText;
    EditText dateInput;
    private DatePickerDialog datePickerDialog;
    private SimpleDateFormat dateFormat;
    Button submitButton;
    String userPhone;
    /**
     * Filled with the profile name by loadProfile, but the meter receipt branch of the row click
     * overwrites it with a parsed customer name or "-". The header text set from it is not
     * refreshed when that happens.
     */
    String userName;
    String userPin;
    String shopName;
    String shopAddress;
    /**
     * Raw text of the 'saldo' settings row; stays null when that row is missing, which loadProfile
     * treats as "leave the balance text alone".
     */
    String balance;
    /**
     * Always "start - end" in dd/MM/yyyy, with both halves the same day in every setter here. It
     * is sent as rangeTanggal.
     */
    String dateRange;
    String customerId;
    DrawerLayout drawerLayout;
    MerchantHelper appUtil;
    String logTag = "TPMutasi";
    RadioButton radioOld;
    RadioButton radioNew;
    /**
     * Rows of the current result. loadMutasi appends to it and builds the adapter from it;
     * clearing it plus notifyDataSetChanged is how the list is emptied.
     */
    List<HistoryItem> items = new ArrayList<HistoryItem>();
    TextView emptyText;
    String selectedDate;
    /**
     * Evaluated while the activity object is constructed, with the activity as the context
     * argument. It starts as the endpoint for new movements and is switched by onCheckboxClicked
     * and the submit button.
     */
    String requestUrl = MerchantHelper.replaceBaseUrl(RiwayatTPMutasi.this, MerchantHelper.mutationRangeUrl);
    /**
     * "new" or "old", kept in step with the endpoint in requestUrl; the default "new" matches
     * radioNew being checked in onCreate.
     */
    String mutasiType = "new";
    /**
     * Setup order matters: layout and views first, then the database, then loadProfile (needs
     * both), then the first request, then listeners, purge and date reset. The purge and
     * setDefaultDate run after the first request has already been sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtains the analytics instance; the returned object is not kept.
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.riwayat_main_mutasi);
        // Maintenance check is started before any view is looked up.
        new MaintenanceChecker(this).checkMaintenance();
        appUtil = new MerchantHelper(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer; syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer item taps go to onNavigationItemSelected of this activity.
        navigationView.setNavigationItemSelectedListener(this);
        ActionBar actionBar = getSupportActionBar();

        // The default title is hidden and replaced by the custom my_action_bar layout, shown
        // through DISPLAY_SHOW_CUSTOM.
        actionBar.setDisplayShowTitleEnabled(false);
        View viewActionBar = getLayoutInflater().inflate(R.layout.my_action_bar,null);
        actionBar.setCustomView(viewActionBar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        profileImage= (ImageView) findViewById(R.id.imageView_round);
        nameText = (TextView) findViewById(R.id.textView2);
        phoneText = (TextView) findViewById(R.id.textView3);
        balanceText = (TextView) findViewById(R.id.textView4);
        dateInput = (EditText) findViewById(R.id.editText2);
        // The list uses the platform id android.R.id.list, so the layout must declare it with that
        // id.
        listView = (ListView) findViewById(android.R.id.list);
        emptyText = (TextView) findViewById(R.id.data_kosong);
        radioOld = (RadioButton) findViewById(R.id.cbLama);
        radioNew = (RadioButton) findViewById(R.id.cbBaru);
        submitButton = (Button) findViewById(R.id.btn_submit);
        // New movements are selected by default, in line with the initial mutasiType and
        // requestUrl.
        radioNew.setChecked(true);
        radioOld.setChecked(false);

        dbOpenHelper = new DatabaseHelper(RiwayatTPMutasi.this);
        localStore = new DataSyncHelper(RiwayatTPMutasi.this);
        // localStore is opened here, before any query runs.
        localStore.open();
        database = dbOpenHelper.getReadableDatabase();

        loadProfile();

        // Same merchant key "idm" that loadMutasi sends as custNo.
        customerId=MerchantHelper.getMerchantData(RiwayatTPMutasi.this,"idm");

        // Sets today's single-day range and sends the first request, so the screen opens with
        // today's movements.
        setDefaultDateAndLoad();


        // Every value below comes from a hidden TextView inside the tapped row, so the row layout
        // must carry each id read here; a missing id makes findViewById return null and the tap
        // throws. Branches are tested in order: product "ePayment", "M2M", "022_DISPLAY_POINT",
        // "M2M-CASBON", then tipe_product groups, then product "VOUCHER", then display_product
        // "MICROLENDING" and "TOPUP". A row matching none opens nothing. Every launch uses request
        // code 100.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String trace_code	= ((TextView) view.findViewById(R.id.trace_code)).getText().toString();
                String harga 		= ((TextView) view.findViewById(R.id.harga)).getText().toString();
                Log.d("MUTASIHARGA","0 "+harga);
                // replace removes every '-', not only a leading sign, so "-5,000" becomes "5,000";
                // all receipts built from harga show the amount without a sign.
                if(harga.contains("-")) {
                   harga = harga.replace("-","");
                }
                Log.d("MUTASIHARGA","1 "+harga);
                String saldo 		= ((TextView) view.findViewById(R.id.saldo)).getText().toString();
                String product 		= ((TextView) view.findViewById(R.id.product)).getText().toString();
                String id_pelanggan = ((TextView) view.findViewById(R.id.id_pelanggan)).getText().toString();
                String hp_pengirim  = ((TextView) view.findViewById(R.id.hp_pengirim)).getText().toString();
                String no_trans 	= ((TextView) view.findViewById(R.id.no_trans)).getText().toString();
                String tanggal 		= ((TextView) view.findViewById(R.id.tanggal)).getText().toString();
                String cust_no 		= ((TextView) view.findViewById(R.id.cust_no)).getText().toString();
                String tipe 		= ((TextView) view.findViewById(R.id.tipe)).getText().toString();
                String data_01 		= ((TextView) view.findViewById(R.id.data_01)).getText().toString();
                String tanggal_trans  = ((TextView) view.findViewById(R.id.tanggal_trans)).getText().toString();
                String product_id = ((TextView) view.findViewById(R.id.product_id)).getText().toString();
                String status_code = ((TextView) view.findViewById(R.id.status_code)).getText().toString();
                String serial_number = ((TextView) view.findViewById(R.id.serial_number)).getText().toString();
                String jumlah_bulan = ((TextView) view.findViewById(R.id.jumlah_bulan)).getText().toString();
                String periode_tagihan = ((TextView) view.findViewById(R.id.periode_tagihan)).getText().toString();
                String admin = ((TextView) view.findViewById(R.id.admin)).getText().toString();
                String total_bayar = ((TextView) view.findViewById(R.id.total_bayar)).getText().toString();
                String cust_no_pengirim = ((TextView) view.findViewById(R.id.cust_no_pengirim)).getText().toString();
                String status_description = ((TextView) view.findViewById(R.id.status_description)).getText().toString();
                // Reads the same view as trace_code. MutasiTransaksiDetail launches pass this copy
                // as trx_tracecode, while the other detail screens get trace_code as tracecode.
                String trace_code_2 = ((TextView) view.findViewById(R.id.trace_code)).getText().toString();
                String nama_pelanggan = ((TextView) view.findViewById(R.id.nama_pelanggan)).getText().toString();
                String nama_provider = ((TextView) view.findViewById(R.id.nama_provider)).getText().toString();
                String tipe_product = ((TextView) view.findViewById(R.id.tipe_product)).getText().toString();
                String denom = ((TextView) view.findViewById(R.id.denom)).getText().toString();

                String tarif_daya = ((TextView) view.findViewById(R.id.tarif_daya)).getText().toString();
                String nm_pengirim = ((TextView) view.findViewById(R.id.nm_pengirim)).getText().toString();
                String hp_penerima = ((TextView) view.findViewById(R.id.hp_penerima)).getText().toString();
                String nm_penerima = ((TextView) view.findViewById(R.id.nm_penerima)).getText().toString();
                String display_product = ((TextView) view.findViewById(R.id.product_display)).getText().toString();
                String toko_pengirim = ((TextView) view.findViewById(R.id.toko_pengirim)).getText().toString();
                String toko_penerima = ((TextView) view.findViewById(R.id.toko_penerima)).getText().toString();

                // Log only; it has no effect on which branch runs.
                Log.d("M2M_Mutasi",tanggal+" - "+tipe_product);

                // ePayment: serial_number and data_01 are joined with '|' so the receipt fields
                // and the QR payload are read from one string.
                if (product.equals("ePayment")) {
                    // Profile values are read from the local store on each tap rather than from
                    // the fields loadProfile filled, so they reflect the store at tap time.
                    String v_nama = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "nama");
                    String v_hp = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "hp");
                    String v_namapg = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "nama_toko");
                    String v_alamatpg = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "alamat_toko");
                    Log.d("TPM","data_01 "+data_01);
                    Log.d("TPM","serial_number ori "+serial_number);

                    String sfa_data = serial_number +"|"+ data_01;
                    Log.d("TPM","data_sfa "+sfa_data);

                    // Cut first 4 characters of sfa_data
                    String sfa_data2 = sfa_data.substring(4,sfa_data.length());
                    // After the cut, the rest is split on '|'; StringTokenizer merges adjacent
                    // separators and yields no empty tokens, so an empty field shifts every later
                    // position. Example: "ABCDp1|p2|INV|p4|p5|p6|TGL" becomes
                    // "p1|p2|INV|p4|p5|p6|TGL", giving invoice "INV" from the third token and
                    // payment date "TGL" from the seventh. Too few tokens make nextToken throw;
                    // the catch only logs, so the tap shows nothing.
                    try {
                        StringTokenizer st1 = new StringTokenizer(sfa_data2, "|");

                        Log.d("SFA_DATA"," data nih "+sfa_data2);
                        st1.nextToken();
                        st1.nextToken();
                        String noinvoice = st1.nextToken();
                        st1.nextToken();
                        st1.nextToken();
                        st1.nextToken();
                        String tglpembayaran = st1.nextToken();

                        // The QR payload is the whole uncut sfa_data, passed with this fixed key
                        // string to MerchantHelper.encryptWithKey; its result becomes qrcode_data
                        // on the detail screen, which also receives qrcode "yes".
                        String secretKey = "YOUR_QR_SECRET_KEY";
                        String dataTrx = sfa_data;

                        String encrypt;
                        encrypt = MerchantHelper.encryptWithKey(dataTrx, secretKey);

                        // Labels are padded with spaces so the colons line up; harga here is
                        // already sign-stripped.
                        String isi_struk = "No Invoice      : "+noinvoice+"\n" +
                                "Kode Pembayaran : "+data_01+"\n" +
                                "Tanggal Bayar   : "+tglpembayaran+"\n" +
                                "Nilai Bayar     : "+harga+"\n\n";
                        // Only this branch sends sfa_data as trx_serial_number; the other
                        // MutasiTransaksiDetail launches send no_trans.
                        Intent Act = new Intent(RiwayatTPMutasi.this, MutasiTransaksiDetail.class);
                        Act.putExtra("nomor_transaksi", data_01);
                        Act.putExtra("tanggal", tanggal);
                        Act.putExtra("user_name", v_nama);
                        Act.putExtra("user_phone", v_hp);
                        Act.putExtra("shop_name", v_namapg);
                        Act.putExtra("shop_address", v_alamatpg);
                        // Title and footer are fixed multi-line strings with leading spaces for
                        // centring on the receipt.
                        Act.putExtra("nama_struk", "                  (COPY)\n                 TRANSFER\n                 E-PAYMENT\n");
                        Act.putExtra("isi_struk", isi_struk);
                        Act.putExtra("footer", "               TERIMAKASIH\n           ATAS TRANSAKSI ANDA\n\n");
                        Act.putExtra("trx_type_product", tipe_product);
                        Act.putExtra("trx_tracecode", trace_code_2);
                        Act.putExtra("trx_display_product", product);
                        Act.putExtra("trx_serial_number", sfa_data);
                        Act.putExtra("qrcode", "yes");
                        Act.putExtra("qrcode_data", encrypt);
                        startActivityForResult(Act, 100);
                    } catch (Exception e) {
                        Log.d("SFA_DATA"," error nih " + e );
                    }
                }
                else if (product.equals("M2M"))
                {
                    // M2M: sender and receiver phone, name and store come straight from the row,
                    // and serial_number is printed as the note line.
                    String v_nama    = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this,"nama");
                    String v_hp      = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this,"hp");
                    String v_namapg  = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this,"nama_toko");
                    String v_alamatpg= MerchantHelper.getDatabaseString(RiwayatTPMutasi.this,"alamat_toko");
                    Log.d("MUTASIHARGA","2 "+harga);

                    String isi_struk = "Id Transaksi    : "+data_01+"\n" +
                            "No.HP Pengirim  : "+hp_pengirim+"\n" +
                            "Nama Pengirim   : "+nm_pengirim+"\n" +
                            "Toko Pengirim   : "+toko_pengirim+"\n\n" +
                            "No.HP Penerima  : "+hp_penerima+"\n" +
                            "Nama Penerima   : "+nm_penerima+"\n" +
                            "Toko Penerima   : "+toko_penerima+"\n\n" +
                            "Nilai Transfer  : "+harga+"\n" +
                            "Keterangan      : "+serial_number+"\n\n";

                    // Default title; the special receiver case below replaces it together with the
                    // body and product.
                    String nama_struk = "                  (COPY)\n                 TRANSFER\n           MERCHANT TO MERCHANT\n";

                    // One fixed receiver name switches to a short receipt. serial_number is split
                    // on '-' into three parts: "A-B-C" gives "A / B (C)". product and the title
                    // are replaced with fixed text. Fewer than three parts make nextToken throw,
                    // and no try surrounds this block.
                    if(nm_penerima.equals("Penampung Saldo Ongkir"))
                    {
                        StringTokenizer st = new StringTokenizer(serial_number, "-");
                        String nama1 = st.nextToken();
                        String nama2 = st.nextToken();
                        String nama3 = st.nextToken();
                        isi_struk = "Id Transaksi    : "+data_01+"\n" +
                                "Nominal         : "+harga+"\n" +
                                "Informasi Toko  : "+nama1+" / "+nama2+" ("+nama3+")\n\n";
                        // The replaced product is what the detail screen gets as
                        // trx_display_product.
                        product = "ONGKOS KIRIM SOLRILIN ONLINE";
                        nama_struk = "                  (COPY)\n               ONGKOS KIRIM\n               SOLRILIN ONLINE\n";

                    }
                    Intent Act = new Intent(RiwayatTPMutasi.this, MutasiTransaksiDetail.class);
                    Act.putExtra("nomor_transaksi",data_01);
                    Act.putExtra("tanggal",tanggal);
                    Act.putExtra("user_name",v_nama);
                    Act.putExtra("user_phone",v_hp);
                    Act.putExtra("shop_name",v_namapg);
                    Act.putExtra("shop_address",v_alamatpg);
                    Act.putExtra("nama_struk",nama_struk);
                    Act.putExtra("isi_struk", isi_struk);
                    Act.putExtra("footer","               TERIMAKASIH\n           ATAS TRANSAKSI ANDA\n\n");
                    Act.putExtra("trx_type_product",tipe_product);
                    Act.putExtra("trx_tracecode",trace_code_2);
                    Act.putExtra("trx_display_product",product);
                    Act.putExtra("trx_serial_number",no_trans);
                    // No QR for transfers: qrcode "no" together with the fixed "NO DATA" payload.
                    Act.putExtra("qrcode","no");
                    Act.putExtra("qrcode_data","NO DATA");
                    startActivityForResult(Act,100);
                }
                else
                {
                    // Display-point rows: " / " separators become '|', the first token is skipped
                    // and the next three form the shop info. Example: "x / ID9 / P1 / 5000"
                    // becomes "x|ID9|P1|5000", giving "ID9 / P1 (5000)". Fewer than four tokens
                    // make the tap throw, since no try surrounds this.
                    if(product.equals("022_DISPLAY_POINT"))
                    {
                        String	trx_no_sn = serial_number.replaceAll(" / ","|");
                        StringTokenizer st1 = new StringTokenizer(trx_no_sn, "|");
                        st1.nextToken();
                        String 	sn_data_01		= st1.nextToken();
                        String 	sn_product		= st1.nextToken();
                        String 	sn_nominal 		= st1.nextToken();
                        String 	sn_serial_number= sn_data_01+" / "+sn_product+" ("+sn_nominal+")";
                        String v_nama    = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this,"nama");
                        String v_hp      = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this,"hp");
                        String v_namapg  = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this,"nama_toko");
                        String v_alamatpg= MerchantHelper.getDatabaseString(RiwayatTPMutasi.this,"alamat_toko");
                        String isi_struk = "Id Transaksi    : "+data_01+"\n" +
                                "No.HP Penerima  : "+hp_penerima+"\n" +
                                "Nama Penerima   : "+nm_penerima+"\n" +
                                "Nominal         : "+harga+"\n" +
                                "Informasi Toko  : "+sn_serial_number+"\n\n";
                        Intent Act = new Intent(RiwayatTPMutasi.this, MutasiTransaksiDetail.class);
                        Act.putExtra("nomor_transaksi",data_01);
                        Act.putExtra("tanggal",tanggal);
                        Act.putExtra("user_name",v_nama);
                        Act.putExtra("user_phone",v_hp);
                        Act.putExtra("shop_name",v_namapg);
                        Act.putExtra("shop_address",v_alamatpg);
                        Act.putExtra("nama_struk", "                  (COPY)\n                 BELANJA\n               SOLRILIN ONLINE\n");
                        Act.putExtra("isi_struk", isi_struk);
                        Act.putExtra("footer","               TERIMAKASIH\n           ATAS TRANSAKSI ANDA\n\n");
                        Act.putExtra("trx_type_product",tipe_product);
                        Act.putExtra("trx_tracecode",trace_code_2);
                        // trx_display_product is a fixed label here, not the row's product.
                        Act.putExtra("trx_display_product","BELANJA SOLRILIN ONLINE");
                        Act.putExtra("trx_serial_number",no_trans);
                        Act.putExtra("qrcode","no");
                        Act.putExtra("qrcode_data","NO DATA");
                        startActivityForResult(Act,100);

                    }
                    else if(product.equals("M2M-CASBON"))
                    {
                        // Same fields as the M2M receipt but without the note line and without the
                        // special receiver case.
                        String v_nama    = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this,"nama");
                        String v_hp      = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this,"hp");
                        String v_namapg  = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this,"nama_toko");
                        String v_alamatpg= MerchantHelper.getDatabaseString(RiwayatTPMutasi.this,"alamat_toko");
                        Log.d("MUTASIHARGA","2 "+harga);

                        String isi_struk = "Id Transaksi    : "+data_01+"\n" +
                                "No.HP Pengirim  : "+hp_pengirim+"\n" +
                                "Nama Pengirim   : "+nm_pengirim+"\n" +
                                "Toko Pengirim   : "+toko_pengirim+"\n\n" +
                                "No.HP Penerima  : "+hp_penerima+"\n" +
                                "Nama Penerima   : "+nm_penerima+"\n" +
                                "Toko Penerima   : "+toko_penerima+"\n\n" +
                                "Nilai Transfer  : "+harga+"\n\n";


                        Intent Act = new Intent(RiwayatTPMutasi.this, MutasiTransaksiDetail.class);
                        Act.putExtra("nomor_transaksi",data_01);
                        Act.putExtra("tanggal",tanggal);
                        Act.putExtra("user_name",v_nama);
                        Act.putExtra("user_phone",v_hp);
                        Act.putExtra("shop_name",v_namapg);
                        Act.putExtra("shop_address",v_alamatpg);
                        Act.putExtra("nama_struk", "                  (COPY)\n                 TRANSFER\n                 M2M CASBON\n");
                        Act.putExtra("isi_struk", isi_struk);
                        Act.putExtra("footer","               TERIMAKASIH\n           ATAS TRANSAKSI ANDA\n\n");
                        Act.putExtra("trx_type_product",tipe_product);
                        Act.putExtra("trx_tracecode",trace_code_2);
                        Act.putExtra("trx_display_product",product);
                        Act.putExtra("trx_serial_number",no_trans);
                        Act.putExtra("qrcode","no");
                        Act.putExtra("qrcode_data","NO DATA");
                        startActivityForResult(Act,100);
                    }
                    else
                    {
                        // Thirteen type codes share MutasiPlsDetail. These screens get denom, not
                        // the sign-stripped harga, as "harga", and mutasiType as "dateage".
                        boolean list_type_product = tipe_product.equals("pulsa_dana")||tipe_product.equals("pulsa_ovo")||
                                tipe_product.equals("pulsa_gopay")||tipe_product.equals("pulsa_gopay_driver")||tipe_product.equals("e_money")
                                ||tipe_product.equals("pulsa")||tipe_product.equals("voucher_drv_grab")||tipe_product.equals("pulsa_youtube")
                                ||tipe_product.equals("pulsa_ff")||tipe_product.equals("pulsa_shopee")||tipe_product.equals("pulsa_ml")
                                ||tipe_product.equals("pulsa_bicara")||tipe_product.equals("pulsa_unipin");
                        if(list_type_product)
                        {
                            Intent Act = new Intent(RiwayatTPMutasi.this, MutasiPlsDetail.class);
                            Act.putExtra("nomor_transaksi",data_01);
                            Act.putExtra("tipe_product",tipe_product);
                            Act.putExtra("tracecode",trace_code);
                            Act.putExtra("harga",denom);
                            Act.putExtra("id_pelanggan",id_pelanggan);
                            Act.putExtra("tanggal",tanggal);
                            Act.putExtra("status_description",status_description);
                            Act.putExtra("status_code",status_code);
                            Act.putExtra("serial_number",serial_number);
                            Act.putExtra("display_product",product);
                            Act.putExtra("dateage",mutasiType);
                            startActivityForResult(Act,100);
                            Log.d("BPJS", "DATA MUTASI ID PEL "+id_pelanggan);

                        }
                        else if(tipe_product.equals("data"))
                        {
                            // "data" sends exactly the same extras as the thirteen codes above.
                            Intent Act = new Intent(RiwayatTPMutasi.this, MutasiPlsDetail.class);
                            Act.putExtra("nomor_transaksi",data_01);
                            Act.putExtra("tipe_product",tipe_product);
                            Act.putExtra("tracecode",trace_code);
                            Act.putExtra("harga",denom);
                            Act.putExtra("id_pelanggan",id_pelanggan);
                            Act.putExtra("tanggal",tanggal);
                            Act.putExtra("status_description",status_description);
                            Act.putExtra("status_code",status_code);
                            Act.putExtra("serial_number",serial_number);
                            Act.putExtra("display_product",product);
                            Act.putExtra("dateage",mutasiType);
                            startActivityForResult(Act,100);
                        }
                        else if(tipe_product.equals("tagihan") || tipe_product.equals("TAGIHAN"))
                        {
                            // Bills match "tagihan" or "TAGIHAN" only; a mixed-case value falls
                            // through to the later branches.
                            Log.d("PAYPGN",tipe_product);
                            // One fixed product code picks a separate bill screen; that launch
                            // sends the same extras except nama_provider.
                            if (!product.equals("ASRBPJSKES"))
                            {
                                Log.d("PNameMutasi","nama "+product);
                                Intent Act = new Intent(RiwayatTPMutasi.this, MutasiTagihanDetail.class);
                                Act.putExtra("nomor_transaksi",data_01);
                                Act.putExtra("tracecode",trace_code);
                                Act.putExtra("display_product",product);
                                Act.putExtra("s_tanggal",tanggal);
                                Act.putExtra("s_accnumber1",id_pelanggan);
                                Act.putExtra("s_nama_pelanggan",nama_pelanggan);
                                Act.putExtra("s_periode_tagihan",periode_tagihan);
                                // The row's total_bayar goes in as the bill amount and the
                                // sign-stripped harga as the total paid.
                                Act.putExtra("s_tagihan_pelanggan",total_bayar);
                                Act.putExtra("s_admin_pelanggan",admin);
                                Act.putExtra("s_total_bayar",harga);
                                Act.putExtra("s_status",status_description);
                                Act.putExtra("s_statuscode",status_code);
                                Act.putExtra("tarif_daya",tarif_daya);
                                Act.putExtra("nama_provider",nama_provider);
                                Act.putExtra("dateage",mutasiType);
                                startActivityForResult(Act,100);
                            } else { //BPJS
                                Log.d("PNameMutasi","nama "+product);
                                Intent Act = new Intent(RiwayatTPMutasi.this, MutasiTagihanDetailBpjs.class);
                                Act.putExtra("nomor_transaksi",data_01);
                                Act.putExtra("tracecode",trace_code);
                                Act.putExtra("display_product",product);
                                Act.putExtra("s_tanggal",tanggal);
                                Act.putExtra("s_accnumber1",id_pelanggan);
                                Act.putExtra("s_nama_pelanggan",nama_pelanggan);
                                Act.putExtra("s_periode_tagihan",periode_tagihan);
                                Act.putExtra("s_tagihan_pelanggan",total_bayar);
                                Act.putExtra("s_admin_pelanggan",admin);
                                Act.putExtra("s_total_bayar",harga);
                                Act.putExtra("s_status",status_description);
                                Act.putExtra("s_statuscode",status_code);
                                Act.putExtra("tarif_daya",tarif_daya);
                                Act.putExtra("dateage",mutasiType);
                                startActivityForResult(Act,100);
                                Log.d("BPJS", "TAG HARGA "+harga);
                            }
                        }
                        else if(tipe_product.equals("pulsa_listrik"))
                        {
                            // Meter receipt: serial_number is a '/'-separated record. The number
                            // of '/'-split parts picks the layout: exactly eleven parts
                            // (check_len_sn 10) are read as an 11-field record with flagPost_paid
                            // false, anything else as a 17-field record with flagPost_paid true.
                            // Every field starts as "-" so a failed parse still renders a complete
                            // receipt.
                            String v_nama = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "nama");
                            String v_hp = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "hp");
                            String v_namapg = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "nama_toko");
                            String v_alamatpg = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "alamat_toko");
                            String isi_struk = "";
                            String footer_struk = "";
                            // Writes the shared userName field, not a local; see its field
                            // comment.
                            userName = "-";
                            Boolean flagPost_paid=false;

                            String trx_no_sn				= serial_number;
                            String[] sn_split_text = trx_no_sn.split("/");
                            // split drops trailing empty strings, so "a/b/" gives two parts, not
                            // three; check_len_sn is the part count minus one.
                            int check_len_sn= sn_split_text.length-1;
                            String sn_no_meter    = "-";
                            String sn_id_pelanggan   = "-";
                            String sn_valuadmin = "-";
                            String sn_tarifdaya = "-";
                            String sn_tarif_daya = "-";
                            String sn_jmlkwh = "-";
                            String sn_ref       = "-";
                            String sn_ppn       = "-";
                            String sn_ppj       = "-";
                            String sn_rp_stroomtk    = "-";
                            String sn_stroomtk = "-";
                            String sn_meterai = "-";
                            String sn_angsuran = "-";
                            String sn_admin_bank = "-";
                            String sn_rp_bayar = "-";
                            String sn_biaya_jasa = "-";
                            String sn_footer = "-";
                            // Parse the token receipt from the serial number; on failure retry with a shorter layout
                            try{
                                // 11-field order: token, name, tariff, VA, kWh, PPN, PPJ, RPTK,
                                // REF, meter number, customer id. A serial of five characters or
                                // fewer skips parsing and keeps "-".
                                if(check_len_sn==10)
                                {
                                    if(serial_number.length() > 5)
                                    {
                                        StringTokenizer st = new StringTokenizer(serial_number, "/");
                                        sn_stroomtk 	= st.nextToken();
                                        userName 		    = st.nextToken();
                                        sn_tarifdaya 	= st.nextToken();
                                        sn_valuadmin 	= st.nextToken();
                                        sn_jmlkwh		= st.nextToken();
                                        sn_ppn	    	= st.nextToken();
                                        sn_ppj	    	= st.nextToken();
                                        sn_rp_stroomtk  = st.nextToken();
                                        sn_ref			= st.nextToken();
                                        sn_no_meter 	= st.nextToken();
                                        sn_id_pelanggan	= st.nextToken();

                                        // Label prefixes are stripped where present: "PPN:1500"
                                        // gives "1500" and "NOMETER:123" gives "123".
                                        if(sn_ppn.contains("PPN:")) 	     sn_ppn = sn_ppn.replace("PPN:","");
                                        if(sn_ppj.contains("PPJ:")) 	     sn_ppj = sn_ppj.replace("PPJ:","");
                                        if(sn_rp_stroomtk.contains("RPTK:")) sn_rp_stroomtk = sn_rp_stroomtk.replace("RPTK:","");
                                        if(sn_ref.contains("REF:"))   	     sn_ref = sn_ref.replace("REF:","");
                                        if(sn_no_meter.contains("NOMETER:")) sn_no_meter 	= sn_no_meter.replace("NOMETER:","");
                                        if(sn_id_pelanggan.contains("IDPEL:"))sn_id_pelanggan 	= sn_id_pelanggan.replace("IDPEL:","");

                                        // A unit is added only when missing: "12.5" becomes "12.5
                                        // KWH", while "12.5 KWH" stays as is.
                                        if(!sn_jmlkwh.contains("KWH")) sn_jmlkwh = sn_jmlkwh + " KWH";

                                        // Tariff and VA are joined: "R1" and "900" give "R1/900
                                        // VA"; "900VA" already has the unit and gives "R1/900VA".
                                        if(sn_valuadmin.contains("VA")) sn_tarif_daya = sn_tarifdaya +"/"+ sn_valuadmin ;
                                        else sn_tarif_daya = sn_tarifdaya +"/"+ sn_valuadmin + " VA" ;
                                    }
                                    else
                                    {
                                        userName 		= "-";
                                        sn_id_pelanggan= "-";
                                        sn_tarif_daya   = "-";
                                        sn_jmlkwh     = "-";
                                        sn_ref          = "-";
                                        sn_ppn          = "-";
                                        sn_ppj          = "-";
                                        sn_rp_stroomtk  = "-";
                                        sn_stroomtk     = "-";
                                        sn_no_meter     = "-";
                                        sn_meterai  		= "-";
                                        sn_angsuran 		= "-";
                                        sn_admin_bank 	= "-";
                                        sn_rp_bayar		= "-";
                                        sn_biaya_jasa  	= "-";
                                        sn_footer        = "-";
                                    }
                                }
                                else
                                {
                                    // 17-field order: the same eleven fields, then sn_meterai,
                                    // sn_angsuran, sn_admin_bank, sn_rp_bayar, sn_biaya_jasa and
                                    // sn_footer.
                                    if(serial_number.length() > 5)
                                    {
                                        // The flag is set before tokenizing, so a record that
                                        // fails midway still counts as post-paid in the fallback.
                                        flagPost_paid=true;
                                        StringTokenizer st = new StringTokenizer(serial_number, "/");
                                        sn_stroomtk 	= st.nextToken();
                                        userName 		= st.nextToken();
                                        sn_tarifdaya 	= st.nextToken();
                                        sn_valuadmin 	= st.nextToken();
                                        sn_jmlkwh		= st.nextToken();
                                        sn_ppn	    	= st.nextToken();
                                        sn_ppj	    	= st.nextToken();
                                        sn_rp_stroomtk  = st.nextToken();
                                        sn_ref			= st.nextToken();
                                        sn_no_meter 	= st.nextToken();
                                        sn_id_pelanggan	= st.nextToken();
                                        sn_meterai		= st.nextToken();
                                        sn_angsuran		= st.nextToken();
                                        sn_admin_bank	= st.nextToken();
                                        sn_rp_bayar		= st.nextToken();
                                        sn_biaya_jasa	= st.nextToken();
                                        sn_footer       = st.nextToken();

                                        if(sn_ppn.contains("PPN:")) 	     sn_ppn = sn_ppn.replace("PPN:","");
                                        if(sn_ppj.contains("PPJ:")) 	     sn_ppj = sn_ppj.replace("PPJ:","");
                                        if(sn_rp_stroomtk.contains("RPTK:")) sn_rp_stroomtk = sn_rp_stroomtk.replace("RPTK:","");
                                        if(sn_ref.contains("REF:"))   	     sn_ref = sn_ref.replace("REF:","");
                                        if(sn_no_meter.contains("NOMETER:")) sn_no_meter 	= sn_no_meter.replace("NOMETER:","");
                                        if(sn_id_pelanggan.contains("IDPEL:"))sn_id_pelanggan 	= sn_id_pelanggan.replace("IDPEL:","");

                                        if(!sn_jmlkwh.contains("KWH")) sn_jmlkwh = sn_jmlkwh + " KWH";

                                        if(sn_valuadmin.contains("VA")) sn_tarif_daya = sn_tarifdaya +"/"+ sn_valuadmin ;
                                        else sn_tarif_daya = sn_tarifdaya +"/"+ sn_valuadmin + " VA" ;

                                    }
                                    else
                                    {
                                        userName 		= "-";
                                        sn_id_pelanggan= "-";
                                        sn_tarif_daya   = "-";
                                        sn_jmlkwh     = "-";
                                        sn_ref          = "-";
                                        sn_ppn          = "-";
                                        sn_ppj          = "-";
                                        sn_rp_stroomtk  = "-";
                                        sn_stroomtk     = "-";
                                        sn_no_meter     = "-";
                                        sn_meterai      = "-";
                                        sn_angsuran     = "-";
                                        sn_admin_bank   = "-";
                                        sn_rp_bayar     = "-";
                                        sn_biaya_jasa   = "-";
                                        sn_footer       = "-";
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                // First pass threw, for example a NoSuchElementException when
                                // StringTokenizer merged an empty field and ran out of tokens. The
                                // fallback keeps the same layout choice by check_len_sn.
                                e.printStackTrace();
                                try{
                                    if(check_len_sn==10)
                                    {
                                        if(serial_number.length() > 5)
                                        {
                                            // Eleven-part fallback reads a shorter 8-field order:
                                            // token, name, PPN, PPJ, RPTK, REF, meter, customer
                                            // id; tariff, VA and kWh are not read.
                                            flagPost_paid=false;
                                            StringTokenizer st = new StringTokenizer(serial_number, "/");
                                            sn_stroomtk 	= st.nextToken();
                                            userName 		= st.nextToken();
                                            sn_ppn	    	= st.nextToken();
                                            sn_ppj	    	= st.nextToken();
                                            sn_rp_stroomtk  = st.nextToken();
                                            sn_ref			= st.nextToken();
                                            sn_no_meter 	= st.nextToken();
                                            sn_id_pelanggan	= st.nextToken();

                                            if(sn_ppn.contains("PPN:")) 	     sn_ppn = sn_ppn.replace("PPN:","");
                                            if(sn_ppj.contains("PPJ:")) 	     sn_ppj = sn_ppj.replace("PPJ:","");
                                            if(sn_rp_stroomtk.contains("RPTK:")) sn_rp_stroomtk = sn_rp_stroomtk.replace("RPTK:","");
                                            if(sn_ref.contains("REF:"))   	     sn_ref = sn_ref.replace("REF:","");
                                            if(sn_no_meter.contains("NOMETER:")) sn_no_meter 	= sn_no_meter.replace("NOMETER:","");
                                            if(sn_id_pelanggan.contains("IDPEL:"))sn_id_pelanggan 	= sn_id_pelanggan.replace("IDPEL:","");

                                            // With no kWh or tariff fields, fixed placeholders "-
                                            // KWH" and "-/- VA" are shown.
                                            sn_jmlkwh = "-"+" KWH";
                                            sn_tarif_daya = "-"+"/"+"-"+" VA";
                                        }
                                        else
                                        {
                                            userName 		= "-";
                                            sn_id_pelanggan = "-";
                                            sn_ppj          = "-";
                                            sn_tarif_daya   = "-";
                                            sn_ref          = "-";
                                            sn_rp_stroomtk  = "-";
                                            sn_jmlkwh       = "-";
                                            sn_stroomtk     = "-";
                                            sn_no_meter     = "-";
                                            sn_ppn          = "-";
                                        }
                                    }
                                    else
                                    {
                                        // The post-paid fallback retries the same 17-field order
                                        // as the first pass.
                                        flagPost_paid=true;
                                        if(serial_number.length() > 5)
                                        {
                                            StringTokenizer st = new StringTokenizer(serial_number, "/");
                                            sn_stroomtk 	= st.nextToken();
                                            userName 		= st.nextToken();
                                            sn_tarifdaya 	= st.nextToken();
                                            sn_valuadmin 	= st.nextToken();
                                            sn_jmlkwh		= st.nextToken();
                                            sn_ppn	    	= st.nextToken();
                                            sn_ppj	    	= st.nextToken();
                                            sn_rp_stroomtk  = st.nextToken();
                                            sn_ref			= st.nextToken();
                                            sn_no_meter     = st.nextToken();
                                            sn_id_pelanggan	= st.nextToken();
                                            sn_meterai      = st.nextToken();
                                            sn_angsuran     = st.nextToken();
                                            sn_admin_bank   = st.nextToken();
                                            sn_rp_bayar		= st.nextToken();
                                            sn_biaya_jasa	= st.nextToken();
                                            sn_footer       = st.nextToken();

                                            if(sn_ppn.contains("PPN:")) 	     sn_ppn = sn_ppn.replace("PPN:","");
                                            if(sn_ppj.contains("PPJ:")) 	     sn_ppj = sn_ppj.replace("PPJ:","");
                                            if(sn_rp_stroomtk.contains("RPTK:")) sn_rp_stroomtk = sn_rp_stroomtk.replace("RPTK:","");
                                            if(sn_ref.contains("REF:"))   	     sn_ref = sn_ref.replace("REF:","");
                                            if(sn_no_meter.contains("NOMETER:")) sn_no_meter 	= sn_no_meter.replace("NOMETER:","");
                                            if(sn_id_pelanggan.contains("IDPEL:"))sn_id_pelanggan 	= sn_id_pelanggan.replace("IDPEL:","");

                                            if(!sn_jmlkwh.contains("KWH")) sn_jmlkwh = sn_jmlkwh + " KWH";

                                            if(sn_valuadmin.contains("VA")) sn_tarif_daya = sn_tarifdaya +"/"+ sn_valuadmin ;
                                            else sn_tarif_daya = sn_tarifdaya +"/"+ sn_valuadmin + " VA" ;
                                        }
                                        else
                                        {
                                            userName 		    = "-";
                                            sn_id_pelanggan     = "-";
                                            sn_admin_bank       = "-";
                                            sn_tarif_daya       = "-";
                                            sn_ref              = "-";
                                            sn_ppn              = "-";
                                            sn_ppj              = "-";
                                            sn_rp_stroomtk      = "-";
                                            sn_jmlkwh           = "-";
                                            sn_stroomtk         = "-";
                                            sn_no_meter         = "-";
                                            sn_meterai          = "-";
                                            sn_angsuran         = "-";
                                            sn_rp_bayar		    = "-";
                                            sn_biaya_jasa  	    = "-";
                                            sn_footer           = "-";
                                        }

                                    }
                                }
                                catch (Exception e1)
                                {
                                    // Last resort: every field becomes "-" and the whole
                                    // serial_number is printed as the token. flagPost_paid keeps
                                    // whatever the fallback set before it threw.
                                    e1.printStackTrace();
                                    userName                = "-";
                                    sn_id_pelanggan         = "-";
                                    sn_meterai              = "-";
                                    sn_jmlkwh               = "-";
                                    sn_angsuran             = "-";
                                    sn_admin_bank           = "-";
                                    sn_rp_bayar		        = "-";
                                    sn_biaya_jasa           = "-";
                                    sn_ppn              = "-";
                                    sn_ppj              = "-";
                                    sn_rp_stroomtk      = "-";
                                    sn_ref              = "-";
                                    sn_no_meter         = "-";
                                    sn_footer           = "-";
                                    sn_stroomtk         = serial_number;
                                    sn_tarif_daya       = "-";
                                }
                            }

                            // Fields still holding a '-' are left as they are; others get "Rp. "
                            // plus appUtil.formatBalance. Any value containing '-' anywhere is
                            // left unformatted.
                            if(!sn_ppn.contains("-")) sn_ppn = "Rp. "+appUtil.formatBalance(sn_ppn);
                            if(!sn_ppj.contains("-")) sn_ppj = "Rp. "+appUtil.formatBalance(sn_ppj);
                            if(!sn_rp_stroomtk.contains("-")) sn_rp_stroomtk = "Rp. "+appUtil.formatBalance(sn_rp_stroomtk);

                            // Amount paid on the short receipt, built below.
                            String sn_val_rp_bayar = "";
                            try{
                                // Post-paid rows show total_bayar; other rows add a fixed 3000 to
                                // denom. Example: denom "Rp. 20,000" becomes "20000", then 23000,
                                // then "Rp. " plus formatBalance("23000"). The 3000 matches the
                                // fixed "Admin Bank : Rp. 3,000" line of the short receipt.
                                int rp_bayar = Integer.parseInt(denom.replace("Rp. ","").replace(",","")) + 3000;

                                if(flagPost_paid) sn_val_rp_bayar = total_bayar;
                                else sn_val_rp_bayar =  String.valueOf(rp_bayar);

                                if(!sn_val_rp_bayar.contains("Rp.")) sn_val_rp_bayar = "Rp. "+appUtil.formatBalance(sn_val_rp_bayar);
                            }catch (Exception e)
                            {
                                // denom did not parse as an integer, so the same sum is taken from
                                // total_bayar; this parse has no catch of its own.
                                int rp_bayar = Integer.parseInt(total_bayar.replace("Rp. ","").replace(",","")) + 3000;
                                if(flagPost_paid) sn_val_rp_bayar = total_bayar;
                                else sn_val_rp_bayar =  String.valueOf(rp_bayar);

                                if(!sn_val_rp_bayar.contains("Rp.")) sn_val_rp_bayar = "Rp. "+appUtil.formatBalance(sn_val_rp_bayar);
                            }

                            // These three test for "Rp." where the fields above and below test for
                            // '-'.
                            if( !sn_admin_bank.contains("Rp.") ) sn_admin_bank = "Rp. "+appUtil.formatBalance(sn_admin_bank);
                            if( !sn_meterai.contains("Rp.") ) sn_meterai = "Rp. "+appUtil.formatBalance(sn_meterai);
                            if( !sn_angsuran.contains("Rp.") ) sn_angsuran = "Rp. "+appUtil.formatBalance(sn_angsuran);
                            if( !sn_biaya_jasa.contains("-") ) sn_biaya_jasa = "Rp. "+appUtil.formatBalance(sn_biaya_jasa);
                            if( !sn_rp_bayar.contains("-") ) sn_rp_bayar = "Rp. "+appUtil.formatBalance(sn_rp_bayar);

                            String sn_display_status = "     STATUS TRANSAKSI : ";
                            // Status mapping: "000" gives "SUKSES (000)", "002" gives "DALAM
                            // PROSES (002)", and any other code, e.g. "068", gives "GAGAL (068)".
                            // The bank-transfer receipt uses the same mapping.
                            if( status_code.equals("000") ) sn_display_status = sn_display_status+"SUKSES"+" ("+status_code+")";
                            else if( status_code.equals("002") ) sn_display_status = sn_display_status+"DALAM PROSES"+" ("+status_code+")";
                            else sn_display_status = sn_display_status+"GAGAL"+" ("+status_code+")";

                            // When parsing yielded no customer id, the row's id_pelanggan is shown
                            // instead.
                            if(sn_id_pelanggan.equals("-")) sn_id_pelanggan = id_pelanggan;

                            // flagPost_paid picks the long receipt, which prints sn_rp_bayar from
                            // the record; the short receipt prints sn_val_rp_bayar and the fixed
                            // admin line.
                            if(flagPost_paid)
                            {
                                // The BIAYA JASA line is added only when the fee is not "-" and
                                // not zero in either "Rp. 0" or "Rp. 0,00" form.
                                if( !sn_biaya_jasa.equals("Rp. 0") && !sn_biaya_jasa.equals("-") && !sn_biaya_jasa.equals("Rp. 0,00") )  {
                                    isi_struk = "NO METER     : "+ sn_no_meter +"\n" +
                                            "ID PEL       : "+ sn_id_pelanggan +"\n" +
                                            "NAMA         : "+userName+"\n" +
                                            "TARIF/DAYA   : "+ sn_tarif_daya +"\n" +
                                            "REF          : "+ sn_ref +"\n" +
                                            "JML KWH      : "+ sn_jmlkwh +"\n" +
                                            "MATERAI      : "+ sn_meterai +"\n" +
                                            "PPN          : "+ sn_ppn +"\n"+
                                            "PPJ          : "+ sn_ppj +"\n" +
                                            "ANGSURAN     : "+ sn_angsuran +"\n" +
                                            "RP STROOM/TOKEN   : "+ sn_rp_stroomtk +"\n" +
                                            "ADMIN BANK   : "+ sn_admin_bank +"\n" +
                                            "RP BAYAR     : "+ sn_rp_bayar +"\n" +
                                            "STROOM/TOKEN : \n         "+ sn_stroomtk +"\n" +
                                            "BIAYA JASA   : "+ sn_biaya_jasa +"\n" ;
                                }
                                else
                                {
                                    isi_struk = "NO METER     : "+ sn_no_meter +"\n" +
                                            "ID PEL       : "+ sn_id_pelanggan +"\n" +
                                            "NAMA         : "+userName+"\n" +
                                            "TARIF/DAYA   : "+ sn_tarif_daya +"\n" +
                                            "REF          : "+ sn_ref +"\n" +
                                            "JML KWH      : "+ sn_jmlkwh +"\n" +
                                            "MATERAI      : "+ sn_meterai +"\n" +
                                            "PPN          : "+ sn_ppn +"\n"+
                                            "PPJ          : "+ sn_ppj +"\n" +
                                            "ANGSURAN     : "+ sn_angsuran +"\n" +
                                            "RP STROOM/TOKEN   : "+ sn_rp_stroomtk +"\n" +
                                            "ADMIN BANK   : "+ sn_admin_bank +"\n" +
                                            "RP BAYAR     : "+ sn_rp_bayar +"\n" +
                                            "STROOM/TOKEN : \n         "+ sn_stroomtk +"\n";
                                }

                                // sn_footer stays "-" unless a 17-field record was read.
                                footer_struk = "Informasi Hubungi Call Center 123 Atau Hub PLN Terdekat "+ sn_footer+"\n" +
                                        "             SIMPAN RESI INI\n     SEBAGAI BUKTI TRANSAKSI YANG SAH\n"+
                                        sn_display_status +"\n\n";

                            }
                            else
                            {
                                isi_struk = "No. Meter     : "+ sn_no_meter +"\n" +

                                        "ID Pelanggan  : "+ sn_id_pelanggan +"\n" +
                                        "Nama          : "+userName+"\n" +
                                        "Tarif/Daya    : "+sn_tarif_daya+"\n" +

                                        "Rp. Bayar     : "+ sn_val_rp_bayar +"\n" +
                                        "PPN           : "+ sn_ppn +"\n"+
                                        "PPJ           : "+ sn_ppj +"\n" +

                                        "Stroom/Token  : "+ sn_rp_stroomtk +"\n" +
                                        "Jumlah KWH    : "+ sn_jmlkwh +"\n" +
                                        "TOKEN         : \n         "+ sn_stroomtk +"\n" +
                                        "Admin Bank    : Rp. 3,000\n\n";
                                footer_struk= "          HARAP SIMPAN RESI INI\n     SEBAGAI BUKTI TRANSAKSI YANG SAH\n"+
                                        sn_display_status +"\n\n";
                            }

                            // trx_serial_number is no_trans, not the token; the token appears only
                            // inside isi_struk.
                            Intent Act = new Intent(RiwayatTPMutasi.this, MutasiTransaksiDetail.class);
                            Act.putExtra("nomor_transaksi", data_01);
                            Act.putExtra("tanggal", tanggal);
                            Act.putExtra("user_name", v_nama);
                            Act.putExtra("user_phone", v_hp);
                            Act.putExtra("shop_name", v_namapg);
                            Act.putExtra("shop_address", v_alamatpg);
                            Act.putExtra("nama_struk", "                  (COPY)\n           STRUK TOKEN LISTRIK\n");
                            Act.putExtra("isi_struk", isi_struk);
                            Act.putExtra("footer", footer_struk);
                            Act.putExtra("trx_type_product", tipe_product);
                            Act.putExtra("trx_tracecode", trace_code_2);
                            Act.putExtra("trx_display_product", product);
                            Act.putExtra("trx_serial_number", no_trans);
                            Act.putExtra("qrcode", "no");
                            Act.putExtra("qrcode_data", "NO DATA");
                            startActivityForResult(Act, 100);
                        }
                        else if(tipe_product.equals("atmbersama"))
                        {
                            // Bank-transfer receipt. serial_number carries labelled fields
                            // KodeBank, NamaBank, Transfer, Admin, Fee, AddValue and Message;
                            // labels are stripped before splitting, and unparsed fields print "-".
                            String v_nama = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "nama");
                            String v_hp = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "hp");
                            String v_namapg = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "nama_toko");
                            String v_alamatpg = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "alamat_toko");
                            String sn_namabank = "-";
                            String sn_transfer = "-";
                            String sn_admin = "-";
                            String sn_biaya_lain = "-";
                            String sn_total = "-";
                            String sn_msreffno = "-";


                            // A '/' anywhere selects this branch even when '|' is also present;
                            // the tokenizer then prefers '|' over '/'.
                            if(serial_number.contains("/"))
                            {
                                String dir_bank = serial_number.replace("KodeBank:","")
                                        .replace("NamaBank:","").replace("Transfer:","").replace("Admin:","")
                                        .replace("Fee:","").replace("AddValue:","").replace("Message:","");
                                Log.d("DATA_SN" , "ATM Bersama Bank : "+ dir_bank);
                                StringTokenizer st1;
                                if(dir_bank.contains("|")) st1 = new StringTokenizer(dir_bank, "|");
                                else st1 = new StringTokenizer(dir_bank, "/");
                                // Field order after stripping: skipped bank code, bank name,
                                // transfer, admin, fee, add value, reference. Too few fields make
                                // nextToken throw here, outside the inner try.
                                st1.nextToken();
                                sn_namabank = st1.nextToken();
                                String sn_transfer1 = st1.nextToken();
                                String sn_admin1 = st1.nextToken();
                                String sn_fee1 = st1.nextToken();
                                String sn_addvalue1 = st1.nextToken();
                                sn_msreffno = st1.nextToken();

                                try {
                                    // Total is transfer plus admin plus add value; the fee is not
                                    // added. Example: "100000", "6500" and "0" give 106500. A
                                    // non-integer amount throws before any assignment, so every
                                    // amount stays "-" while bank name and reference keep their
                                    // parsed values.
                                    sn_total = String.valueOf( Integer.parseInt(sn_transfer1) + Integer.parseInt(sn_admin1) + Integer.parseInt(sn_addvalue1));
                                    sn_transfer = appUtil.formatNumber(sn_transfer1);
                                    sn_admin = appUtil.formatNumber(sn_admin1);
                                    appUtil.formatNumber(sn_fee1);
                                    sn_biaya_lain = appUtil.formatNumber(sn_addvalue1);
                                    sn_total = appUtil.formatNumber(sn_total);
                                } catch (Exception e) {
                                    Log.d("ATMB", String.valueOf(e));
                                }
                            }
                            else if(serial_number.contains("|") )
                            {
                                // Reached only when serial_number has no '/', so '|' is the
                                // separator here.
                                String dir_bank = serial_number.replace("KodeBank:","")
                                        .replace("NamaBank:","").replace("Transfer:","").replace("Admin:","")
                                        .replace("Fee:","").replace("AddValue:","").replace("Message:","");
                                Log.d("DATA_SN" , "ATM Bersama Bank : "+ dir_bank);
                                StringTokenizer st1 = new StringTokenizer(dir_bank, "|");
                                st1.nextToken();
                                sn_namabank = st1.nextToken();
                                String sn_transfer1 = st1.nextToken();
                                String sn_admin1 = st1.nextToken();
                                String sn_fee1 = st1.nextToken();
                                String sn_addvalue1 = st1.nextToken();
                                sn_msreffno = st1.nextToken();

                                try {
                                    sn_total = String.valueOf( Integer.parseInt(sn_transfer1) + Integer.parseInt(sn_admin1) + Integer.parseInt(sn_addvalue1));
                                    sn_transfer = appUtil.formatNumber(sn_transfer1);
                                    sn_admin = appUtil.formatNumber(sn_admin1);
                                    appUtil.formatNumber(sn_fee1);
                                    sn_biaya_lain = appUtil.formatNumber(sn_addvalue1);
                                    sn_total = appUtil.formatNumber(sn_total);
                                } catch (Exception e) {
                                    Log.d("ATMB", String.valueOf(e));
                                }
                            }
                            else
                            {
                                // Neither separator present: every field prints "- - -".
                                sn_namabank = "- "+"- "+"-";
                                sn_transfer = "- "+"- "+"-";
                                sn_admin = "- "+"- "+"-";
                                sn_biaya_lain = "- "+"- "+"-";
                                sn_total = "- "+"- "+"-";
                                sn_msreffno = "- "+"- "+"-";
                            }

                            // Sender phone and name come from the local profile, the destination
                            // account from id_pelanggan and the receiver from nama_pelanggan.
                            String isi_struk = "Id Transaksi  : "+data_01+"\n" +
                                    "Tgl Transaksi : "+tanggal+"\n" +
                                    "No HP         : "+v_hp+"\n" +
                                    "Nama          : "+v_nama+"\n"+
                                    " \n"+
                                    "Bank Tujuan   : "+sn_namabank+"\n" +
                                    "Rek. Tujuan   : "+id_pelanggan+"\n" +
                                    "Nama Penerima : "+nama_pelanggan+"\n"+
                                    " \n"+
                                    "Nilai Transfer: "+sn_transfer+"\n" +
                                    "Admin Bank    : "+sn_admin+"\n" +
                                    "Biaya Lainnya : "+sn_biaya_lain+"\n" +
                                    "Total Bayar   : "+sn_total+"\n" +
                                    "Cust. Ref.    : "+sn_msreffno+"\n" +
                                    "Status        : "+(status_code.equals("000")
                                    ? "SUKSES" : (status_code.equals("002") ? "DALAM PROSES" : "GAGAL"))+"\n" +
                                    " \n";

                            Intent Act = new Intent(RiwayatTPMutasi.this, MutasiTransaksiDetail.class);
                            Act.putExtra("nomor_transaksi",data_01);
                            Act.putExtra("tanggal",tanggal);
                            Act.putExtra("user_name",v_nama);
                            Act.putExtra("user_phone",v_hp);
                            Act.putExtra("shop_name",v_namapg);
                            Act.putExtra("shop_address",v_alamatpg);
                            Act.putExtra("nama_struk", "               ATM BERSAMA\n                TRANSFER\n                 (COPY)\n");
                            Act.putExtra("isi_struk", isi_struk);
                            Act.putExtra("footer","          HARAP SIMPAN RESI INI\n     SEBAGAI BUKTI TRANSAKSI YANG SAH\n\n");
                            Act.putExtra("trx_type_product",tipe_product);
                            Act.putExtra("trx_tracecode",trace_code_2);
                            Act.putExtra("trx_display_product",product);
                            Act.putExtra("trx_serial_number",no_trans);
                            Act.putExtra("qrcode","no");
                            Act.putExtra("qrcode_data","NO DATA");
                            startActivityForResult(Act,100);
                        }
                        else if(product.equals("VOUCHER"))
                        {

                            // VOUCHER is tested on product only after all tipe_product checks, so
                            // a VOUCHER row whose type code matched an earlier branch never
                            // reaches it.
                            String v_nama = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "nama");
                            String v_hp = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "hp");
                            String v_namapg = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "nama_toko");
                            String v_alamatpg = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "alamat_toko");

                            // The third '/' token is the voucher number: "a/b/V123" gives "V123".
                            // Fewer tokens make the tap throw, as no try surrounds this.
                            StringTokenizer st1 = new StringTokenizer(serial_number, "/");
                            st1.nextToken();
                            st1.nextToken();
                            String no_voucher = st1.nextToken();



                            String isi_struk = "Id Transaksi  : "+data_01+"\n" +
                                    "Tgl Transaksi : "+tanggal+"\n" +
                                    "No Pengirim   : "+hp_pengirim+"\n" +
                                    "Nama Pengirim : "+nm_pengirim+"\n"+
                                    "No Voucher    : "+no_voucher+"\n" +
                                    "Nominal       : "+harga+"\n";

                            Log.d("ATMB",tipe_product+"/"+trace_code_2+"/"+product+"/"+no_trans);
                            Intent Act = new Intent(RiwayatTPMutasi.this, MutasiTransaksiDetail.class);
                            Act.putExtra("nomor_transaksi",data_01);
                            Act.putExtra("tanggal",tanggal);
                            Act.putExtra("user_name",v_nama);
                            Act.putExtra("user_phone",v_hp);
                            Act.putExtra("shop_name",v_namapg);
                            Act.putExtra("shop_address",v_alamatpg);
                            Act.putExtra("nama_struk", "                VOUCHER\n                 (COPY)\n");
                            Act.putExtra("isi_struk", isi_struk);
                            Act.putExtra("footer","          HARAP SIMPAN RESI INI\n     SEBAGAI BUKTI TRANSAKSI YANG SAH\n\n");
                            Act.putExtra("trx_type_product",tipe_product);
                            Act.putExtra("trx_tracecode",trace_code_2);
                            Act.putExtra("trx_display_product",product);
                            Act.putExtra("trx_serial_number",no_trans);
                            Act.putExtra("qrcode","no");
                            Act.putExtra("qrcode_data","NO DATA");
                            startActivityForResult(Act,100);
                        }
                        else if(display_product.equals("MICROLENDING"))
                        {

                            // MICROLENDING: tipe "KELUAR" and "MASUK" give two receipts that
                            // differ only in the Tipe line and the title; any other tipe opens
                            // nothing.
                            Intent Act = null;
                            String v_nama = null;
                            String v_hp = null;
                            String v_namapg = null;
                            String v_alamatpg = null;
                            if(tipe.equals("KELUAR"))
                            {
                                v_nama = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "nama");
                                v_hp = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "hp");
                                v_namapg = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "nama_toko");
                                v_alamatpg = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "alamat_toko");
                                // These receipts use no_trans as the transaction number instead of
                                // data_01. replaceAll reads "Rp. " as a regex whose '.' matches
                                // any character, so "Rp. 50,000" gives "50,000".
                                String isi_struk = "Tgl Transaksi : "+tanggal+"\n" +
                                        "Tipe          : Pembayaran\n" +
                                        "Id Transaksi  : "+no_trans+"\n" +
                                        "Nominal       : "+harga.replaceAll("Rp. ","")+"\n";

                                Act = new Intent(RiwayatTPMutasi.this, MutasiTransaksiDetail.class);
                                Act.putExtra("nomor_transaksi",no_trans);
                                Act.putExtra("tanggal",tanggal);
                                Act.putExtra("user_name",v_nama);
                                Act.putExtra("user_phone",v_hp);
                                Act.putExtra("shop_name",v_namapg);
                                Act.putExtra("shop_address",v_alamatpg);
                                Act.putExtra("nama_struk", "              LENDING\n                 (PEMBAYARAN)\n");
                                Act.putExtra("isi_struk", isi_struk);
                                Act.putExtra("footer","");
                                Act.putExtra("trx_type_product",tipe_product);
                                Act.putExtra("trx_tracecode",trace_code_2);
                                Act.putExtra("trx_display_product",product);
                                Act.putExtra("trx_serial_number",no_trans);
                                Act.putExtra("qrcode","yes");
                                // QR content is the merchant's idm, a '|' and no_trans, e.g.
                                // "M01|T55"; qrcode_dialog "1" is sent only by the two lending
                                // receipts.
                                Act.putExtra("qrcode_data",MerchantHelper.getMerchantData(RiwayatTPMutasi.this,"idm")+"|"+no_trans);
                                Act.putExtra("qrcode_dialog","1");
                                startActivityForResult(Act,100);

                            }
                            else if(tipe.equals("MASUK"))
                            {
                                v_nama = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "nama");
                                v_hp = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "hp");
                                v_namapg = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "nama_toko");
                                v_alamatpg = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "alamat_toko");
                                String isi_struk = "Tgl Transaksi : "+tanggal+"\n" +
                                        "Tipe          : Pencairan\n" +
                                        "Id Transaksi  : "+no_trans+"\n" +
                                        "Nominal       : "+harga.replaceAll("Rp. ","")+"\n";

                                Act = new Intent(RiwayatTPMutasi.this, MutasiTransaksiDetail.class);
                                Act.putExtra("nomor_transaksi",no_trans);
                                Act.putExtra("tanggal",tanggal);
                                Act.putExtra("user_name",v_nama);
                                Act.putExtra("user_phone",v_hp);
                                Act.putExtra("shop_name",v_namapg);
                                Act.putExtra("shop_address",v_alamatpg);
                                Act.putExtra("nama_struk", "              LENDING\n                 (PENCAIRAN)\n");
                                Act.putExtra("isi_struk", isi_struk);
                                Act.putExtra("footer","");
                                Act.putExtra("trx_type_product",tipe_product);
                                Act.putExtra("trx_tracecode",trace_code_2);
                                Act.putExtra("trx_display_product",product);
                                Act.putExtra("trx_serial_number",no_trans);
                                Act.putExtra("qrcode","yes");
                                Act.putExtra("qrcode_data",MerchantHelper.getMerchantData(RiwayatTPMutasi.this,"idm")+"|"+no_trans);
                                Act.putExtra("qrcode_dialog","1");
                                startActivityForResult(Act,100);
                            }
                        }
                        else if(display_product.equals("TOPUP"))
                        {
                            // TOPUP: tipe "KELUAR" prints the row as an admin fee and prefixes
                            // product with "ADMIN "; "MASUK" prints receiver phone and name. Other
                            // tipe values open nothing.
                            Intent Act = null;
                            String v_nama = null;
                            String v_hp = null;
                            String v_namapg = null;
                            String v_alamatpg = null;
                            if(tipe.equals("KELUAR"))
                            {
                                v_nama = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "nama");
                                v_hp = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "hp");
                                v_namapg = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "nama_toko");
                                v_alamatpg = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "alamat_toko");

                                // The KELUAR receipt uses id_pelanggan and nama_pelanggan; the
                                // MASUK one uses hp_penerima and nm_penerima.
                                String isi_struk = "Id Transaksi  : "+data_01+"\n" +
                                        "Tgl Transaksi : "+tanggal+"\n" +
                                        "No Topup      : "+data_01+"\n" +
                                        "Admin         : "+harga.replaceAll("Rp. ","")+"\n" +
                                        "Nomor         : "+id_pelanggan+"\n" +
                                        "Nama          : "+nama_pelanggan+"\n" ;
                                Act = new Intent(RiwayatTPMutasi.this, MutasiTransaksiDetail.class);
                                Act.putExtra("nomor_transaksi",data_01);
                                Act.putExtra("tanggal",tanggal);
                                Act.putExtra("user_name",v_nama);
                                Act.putExtra("user_phone",v_hp);
                                Act.putExtra("shop_name",v_namapg);
                                Act.putExtra("shop_address",v_alamatpg);
                                Act.putExtra("nama_struk", "              ADMIN TOPUP\n                 (COPY)\n");
                                Act.putExtra("isi_struk", isi_struk);
                                Act.putExtra("footer","          HARAP SIMPAN RESI INI\n     SEBAGAI BUKTI TRANSAKSI YANG SAH\n\n");
                                Act.putExtra("trx_type_product",tipe_product);
                                Act.putExtra("trx_tracecode",trace_code_2);
                                Act.putExtra("trx_display_product","ADMIN "+ product);
                                Act.putExtra("trx_serial_number",no_trans);
                                Act.putExtra("qrcode","no");
                                Act.putExtra("qrcode_data","NO DATA");
                                startActivityForResult(Act,100);
                            }
                            else if(tipe.equals("MASUK"))
                            {

                                v_nama = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "nama");
                                v_hp = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "hp");
                                v_namapg = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "nama_toko");
                                v_alamatpg = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this, "alamat_toko");
                                String isi_struk = "Id Transaksi  : "+data_01+"\n" +
                                        "Tgl Transaksi : "+tanggal+"\n" +
                                        "Nominal       : "+harga.replaceAll("Rp. ","")+"\n" +
                                        "Nomor         : "+hp_penerima+"\n" +
                                        "Nama          : "+nm_penerima+"\n";

                                Act = new Intent(RiwayatTPMutasi.this, MutasiTransaksiDetail.class);
                                Act.putExtra("nomor_transaksi",data_01);
                                Act.putExtra("tanggal",tanggal);
                                Act.putExtra("user_name",v_nama);
                                Act.putExtra("user_phone",v_hp);
                                Act.putExtra("shop_name",v_namapg);
                                Act.putExtra("shop_address",v_alamatpg);
                                Act.putExtra("nama_struk", "                 TOPUP\n                 (COPY)\n");
                                Act.putExtra("isi_struk", isi_struk);
                                Act.putExtra("footer","          HARAP SIMPAN RESI INI\n     SEBAGAI BUKTI TRANSAKSI YANG SAH\n\n");
                                Act.putExtra("trx_type_product",tipe_product);
                                Act.putExtra("trx_tracecode",trace_code_2);
                                Act.putExtra("trx_display_product",product);
                                Act.putExtra("trx_serial_number",no_trans);
                                Act.putExtra("qrcode","no");
                                Act.putExtra("qrcode_data","NO DATA");
                                startActivityForResult(Act,100);
                            }
                        }
                    }
                }
            }
        });

        // Tapping the date clears the shown rows before the picker opens; picking a day only
        // updates the range, and a new load waits for the submit button.
        dateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                }
                showDatePicker();
            }
        });
        // Tints the button background by multiplying it with a fixed opaque ARGB colour.
        submitButton.getBackground().setColorFilter(0xffdb09aa, PorterDuff.Mode.MULTIPLY);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked radio decides endpoint and mutasiType again at submit time, so the
                // request matches the visible choice. With neither checked, a toast asks for a
                // choice and nothing loads.
                if(radioOld.isChecked()){
                    requestUrl = MerchantHelper.replaceBaseUrl(RiwayatTPMutasi.this,MerchantHelper.mutationRangeOldUrl);
                    mutasiType = "old";
                    Log.d("RButton", "onClick "+mutasiType);
                }else if (radioNew.isChecked())
                {
                    requestUrl = MerchantHelper.replaceBaseUrl(RiwayatTPMutasi.this,MerchantHelper.mutationRangeUrl);
                    mutasiType = "new";
                    Log.d("RButton", "onClick "+mutasiType);
                } else {
                    Toast.makeText(RiwayatTPMutasi.this, "Silakan pilih mutasi lama atau baru", Toast.LENGTH_SHORT).show();
                    return;
                }
                loadMutasi();
            }
        });

        // Purges the local history tables on every creation of this screen.
        deleteOldRecords();
        setDefaultDate();

    }

    /**
     * Each open starts the dialog on today, not on the last picked day.
     */
    @SuppressLint("SimpleDateFormat")
    private void showDatePicker() {
        // Dapatkan tanggal saat ini
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar c = Calendar.getInstance();

        // Buat instance DatePickerDialog
        datePickerDialog = new DatePickerDialog(
                RiwayatTPMutasi.this,new DatePickerDialog.OnDateSetListener() {
            // The picker's month is zero-based like Calendar's, so it is passed to set unchanged.
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Set tanggal yang dipilih
                Calendar selectedDate = Calendar.getInstance();

                selectedDate.set(year, monthOfYear, dayOfMonth);

                // Format tanggal yang dipilih
                String startDateString = dateFormat.format(selectedDate.getTime());
                // Start and end come from the same date, so the range is always one day: "d - d".
                String endDateString = dateFormat.format(selectedDate.getTime());

                // Only fields and the text change here; no request is sent.
                RiwayatTPMutasi.this.selectedDate = dateFormat.format(selectedDate.getTime());
                dateRange = startDateString + " - " + endDateString;
                dateInput.setText(dateFormat.format(selectedDate.getTime()));

            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        // Tampilkan DatePickerDialog
        datePickerDialog.show();
    }


    /**
     * Inflates the search menu into the action bar; the looked-up search item is not kept.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_search, menu);
        menu.findItem(R.id.search);


        return super.onCreateOptionsMenu(menu);
    }

    //function checkbox
    public void onCheckboxClicked(View view) {
        // Keeps the two buttons exclusive by unchecking the other one, and updates requestUrl and
        // mutasiType. Ids other than these two are ignored, and no load starts here.
        int viewId = view.getId();
        if (viewId == R.id.cbBaru) {
            radioOld.setChecked(false);
            requestUrl = MerchantHelper.replaceBaseUrl(RiwayatTPMutasi.this,MerchantHelper.mutationRangeUrl);
            mutasiType = "new";
            Log.d("RButton", "onCheck "+mutasiType);
        } else if (viewId == R.id.cbLama) {
            radioNew.setChecked(false);
            requestUrl = MerchantHelper.replaceBaseUrl(RiwayatTPMutasi.this,MerchantHelper.mutationRangeOldUrl);
            mutasiType = "old";
            Log.d("RButton", "onCheck "+mutasiType);
        }
    }

    /**
     * Clears the list, shows the blocking loader, then posts merchant identifiers, PIN and
     * dateRange to requestUrl. TpRequest.send also receives the merchant "tn" value and the text
     * "NULL"; its result arrives in onSuccess or onError, and both call hideLoading first so the
     * loader closes on either outcome.
     */
    private void loadMutasi() {
        if (adapter != null) {
            Log.d(logTag, "adapter != null");
            items.clear();
            adapter.notifyDataSetChanged();
        } else {
            Log.d(logTag, "adapter == null");
        }
        showLoading();

        HashMap<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        params.put("custImei", MerchantHelper.getMerchantData(this,"imei"));
        params.put("guid", MerchantHelper.getUniqueId(this,"-"));
        params.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        // rangeTanggal is the single-day "dd/MM/yyyy - dd/MM/yyyy" text kept in dateRange.
        params.put("rangeTanggal", dateRange);
        // Fixed app version string sent with every request.
        params.put("appVersion", "3.0.250219.0");

        TpRequest.send(this, requestUrl, params, MerchantHelper.getMerchantData(this, "tn"),"NULL",
                new TpRequest.TpResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        hideLoading();
                        try {
                            // Only status "OK" is read as data; any other status in onSuccess
                            // shows a generic failure toast and leaves the list empty.
                            if (response.getString("status").equals("OK"))
                            {
                                Log.d("MUTASI","Mutasi Data"+response.toString());
                                hideLoading();
                                JSONArray message = response.getJSONArray("message");
                                if (message.length() != 0) {
                                    // Each array element maps one-to-one to a HistoryItem.
                                    // getString throws for a missing key, and the per-row catch
                                    // drops only that row, so the list can be shorter than the
                                    // array.
                                    for (int i = 0; i < message.length(); i++) {
                                        try {
                                            JSONObject object = message.getJSONObject(i);
                                            String product_name =object.getString("nama_product");
                                            // Logging only.
                                            if(product_name.equals("HPLNPASCA"))
                                            {
                                                Log.d("MUTASI","Mutasi "+object.toString());
                                            }
                                            HistoryItem item = new HistoryItem();
                                            item.setReference(object.getString("no_trans"));
                                            item.setType(object.getString("tipe"));
                                            item.setPrice(object.getString("harga"));
                                            item.setStorePrice(object.getString("harga_toko"));
                                            item.setBalance(object.getString("saldo_akhir"));
                                            item.setTransactionNo(object.getString("data_01"));
                                            item.setStatusCode(object.getString("status_code"));
                                            item.setSerialNumber(object.getString("serial_number"));
                                            item.setSenderPhone(object.getString("no_pelanggan"));
                                            item.setMonthCount(object.getString("jumlah_bulan"));
                                            item.setBillingPeriod(object.getString("periode_tagihan"));
                                            item.setAdminFee(object.getString("admin"));
                                            item.setTotalPayment(object.getString("total_bayar"));
                                            item.setCustomerNo(object.getString("cust_no_pengirim"));
                                            item.setProduct(object.getString("nama_product"));
                                            item.setDate(object.getString("custom_tanggal"));
                                            item.setStatusDescription(object.getString("status_description"));
                                            item.setTraceCode(object.getString("trace_code"));
                                            item.setCustomerName(object.getString("nama_pelanggan"));
                                            item.setProviderName(object.getString("nama_provider"));
                                            item.setProductType(object.getString("tipe_product"));
                                            item.setDenomination(object.getString("denom"));
                                            item.setPowerTariff(object.getString("tarif_daya"));
                                            item.setSenderName(object.getString("cust_nama_pengirim"));
                                            item.setDestinationNo(object.getString("no_penerima"));
                                            item.setReceiverName(object.getString("cust_nama_penerima"));
                                            item.setSenderStore(object.getString("cust_toko_pengirim"));
                                            item.setReceiverStore(object.getString("cust_toko_penerima"));
                                            items.add(item);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // A new adapter is made on every non-empty result and replaces
                                    // the old one on the list view. emptyText becomes INVISIBLE,
                                    // so it still takes up its space.
                                    adapter = new HistoryAdapter(RiwayatTPMutasi.this, items);
                                    listView.setAdapter(adapter);
                                    emptyText.setVisibility(View.INVISIBLE);

                                } else {
                                    // Empty result: emptyText is shown and an alert points to the
                                    // other mode; old suggests new and new suggests old.
                                    emptyText.setVisibility(View.VISIBLE);
                                    if (radioOld.isChecked()){
                                        appUtil.showTitledAlert("Tidak Ada Data", "Transaksi tidak ditemukan silahkan coba cek mutasi baru");
                                    } else if (radioNew.isChecked()){
                                        appUtil.showTitledAlert("Tidak Ada Data", "Transaksi tidak ditemukan silahkan coba cek mutasi lama");
                                    }
                                    if (adapter != null) {
                                        Log.d(logTag, "adapter != null");
                                        items.clear();
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        Log.d(logTag, "adapter == null");
                                    }
                                }
                            }
                            else
                            {
                                Toast.makeText(RiwayatTPMutasi.this, "Gagal request Data.", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) { e.printStackTrace(); }
                    }
                    @Override
                    public void onError(JSONObject response) {
                        // JSON text in an ERR response's message is parsed as an array when it
                        // contains '['.
                        hideLoading();
                        try
                        {
                            if(response.getString("status").equals("ERR"))
                            {
                                String message = response.getString("message");
                                // A '[' anywhere selects the array path, shown by
                                // MerchantHelper.showErrorArray. Text that has a '[' but is not a
                                // valid array throws JSONException and ends in the toast of
                                // response.optString("message").
                                if( message.contains("[") )
                                {
                                    JSONArray messageArray = new JSONArray(message);
                                    MerchantHelper dbHelper = new MerchantHelper(RiwayatTPMutasi.this);
                                    dbHelper.showErrorArray(messageArray);
                                }
                                else
                                {
                                    Toast.makeText(RiwayatTPMutasi.this, message, Toast.LENGTH_LONG).show();
                                }
                            }
                            else
                            {
                                // Non-ERR error responses get a fixed toast text.
                                Toast.makeText(RiwayatTPMutasi.this, "Error with code ###", Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Fills the header with photo, name, phone and balance. The photo comes from column 7 of the
     * 'foto_profil' settings row, decoded and cropped round. When the "fp" merchant URL contains
     * one of two fixed substrings, Picasso then loads that image over it, showing image_ppc on
     * error. No row or a null column gives the bundled image_pp.
     */
    private void loadProfile() {
        Log.d("SID","RUN");
        try {
            profileCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            profileCursor.moveToFirst();
            if (profileCursor.getCount() > 0) {
                // The photo is read by column index, so the table's column order must keep the
                // blob at position 7.
                if(!profileCursor.isNull(7))
                {
                    Log.d("SID","c_foto is not Null");
                    byte[] photo = profileCursor.getBlob(7);
                    // decodeByteArray returns null for bytes it cannot decode; toCircleBitmap then
                    // throws and the outer catch logs it.
                    Bitmap bit =BitmapFactory.decodeByteArray(photo, 0, photo.length);
                    profileImage.setImageBitmap(toCircleBitmap(bit));
                    try {
                        String url = MerchantHelper.getMerchantData(RiwayatTPMutasi.this, "fp");
                        Log.d("USERACCOUNT","FOTO "+url);
                        if (url.contains("examplestore") || url.contains("bersama"))
                        {
                            // The URL is rewritten by replaceBaseUrl before loading; Picasso loads
                            // asynchronously, so the local photo shows until the download
                            // finishes.
                            Picasso.get().load(MerchantHelper.replaceBaseUrl(RiwayatTPMutasi.this,url)).transform(new CircleTransform()).error(R.drawable.image_ppc).into(profileImage);
                        }
                        else
                        {
                            Log.d("USERACCOUNT","FOTO NOT LOAD "+url);
                        }
                    } catch (Exception e) {
                        Log.d("USERACCOUNT","FOTO MainActivity ERR");
                    }
                }
                else{
                    Log.d("SID","c_foto isNull");
                    Bitmap bit2 = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    profileImage.setImageBitmap(toCircleBitmap(bit2));
                }
            } else {
                Log.d("SID","c_foto<0");
                Bitmap bit2 = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                profileImage.setImageBitmap(toCircleBitmap(bit2));
            }
        } catch (Exception exc) {
            Log.d("SID",exc.getMessage());

            Log.e("Error", exc.getMessage());
            exc.printStackTrace();
        }
        // The cursor is closed whether the block above completed or threw; the saldo cursor is
        // handled the same way.
        if (profileCursor != null) profileCursor.close();


        try {
            saldoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            saldoCursor.moveToFirst();
            if (saldoCursor.getCount() > 0) {
                Log.d("SID","saldo>0");
                // Column 1 of the 'saldo' row holds the balance text.
                balance = saldoCursor.getString(1);
            }
        } catch (Exception exc) {
            Log.e("Error", exc.getMessage());
            exc.printStackTrace();
        }
        if (saldoCursor != null) saldoCursor.close();
        // These five values come from the local store through MerchantHelper.getDatabaseString;
        // only name and phone are shown.
        userName = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this,"nama");
        userPhone = MerchantHelper.getDatabaseString(RiwayatTPMutasi.this,"hp");
        userPin=MerchantHelper.getDatabaseString(RiwayatTPMutasi.this,"pin");
        shopName=MerchantHelper.getDatabaseString(RiwayatTPMutasi.this,"nama_toko");
        shopAddress=MerchantHelper.getDatabaseString(RiwayatTPMutasi.this,"alamat_toko");
        nameText.setText(userName);
        phoneText.setText(userPhone);
        // balance comes from the 'saldo' row; without it the balance text is left as it is. This
        // parse is outside the try blocks, so non-numeric text throws from onCreate. US
        // grouping gives '1,500,000' for 1500000 and '1,500.5' for 1500.5, with at most three
        // decimals.
        if (balance == null) return;
        double value = Double.parseDouble(balance);
        DecimalFormat formatter = (DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
        String balanceString = "Rp. "+formatter.format(value);
        balanceText.setText(balanceString);

    }

    /**
     * Resets the field and range to today without loading; onCreate calls it last, after the first
     * load already used the same values. It formats with Locale.US, as the picker does, so both
     * yield the same 'dd/MM/yyyy - dd/MM/yyyy' form sent as rangeTanggal.
     */
    @SuppressLint("SimpleDateFormat")
    private void setDefaultDate() {
        String defaultStartDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        String defaultEndDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        dateInput.setText(defaultStartDate);
        dateRange = defaultStartDate + " - " + defaultEndDate;
        selectedDate = defaultStartDate;
    }

    /**
     * setDefaultDate followed by loadMutasi; onCreate uses it once so the first request covers
     * today. The two new Date() calls can fall on either side of midnight and give different days.
     */
    @SuppressLint("SimpleDateFormat")
    private void setDefaultDateAndLoad() {
        String defaultStartDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        String defaultEndDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        dateInput.setText(defaultStartDate);
        dateRange = defaultStartDate + " - " + defaultEndDate;
        selectedDate = defaultStartDate;
        loadMutasi();
    }

    /**
     * Makes a new non-cancelable dialog on each call and stores it in loadingDialog, so
     * hideLoading dismisses only the most recent one. Inflation or show failures are swallowed and
     * the request still goes out.
     */
    private void showLoading() {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.start_loading, null);
            loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(view);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } catch (Exception e) {
        }

    }

    /**
     * Dismisses the stored dialog. A null loadingDialog raises NullPointerException, which is
     * swallowed; onSuccess calls this twice.
     */
    private void hideLoading() {
        try {


            loadingDialog.dismiss();


        } catch (Exception e) {


        }


    }


    /**
     * Handler for the home button: opens MainActivity and finishes this screen; any other view id
     * is ignored.
     */
    public void Home(View view) {
        if (view.getId() == R.id.btn_home) {
            Intent Act = new Intent(RiwayatTPMutasi.this, MainActivity.class);
            startActivity(Act);
            finish();
        }
    }

    /**
     * SQLite's date() with the '-3 day' modifier turns the current local timestamp into the date
     * three days earlier, as YYYY-MM-DD; rows of four local history tables whose datetime compares
     * at or below it are deleted. The timestamp is formatted with the default locale and put
     * directly into the SQL text.
     */
    private void deleteOldRecords() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String date_now = sdf.format(new Date());
        Log.d("TIMEDATE", "date now - " + date_now);
        String delete_riwayat = "DELETE FROM tabel_riwayat WHERE " +
                "datetime <= date('" + date_now + "','-3 day')";
        String delete_pulsa = "DELETE FROM tabel_riwayat_pulsa WHERE " +
                "datetime <= date('" + date_now + "','-3 day')";
        String delete_tagihan = "DELETE FROM tabel_riwayat_tagihan WHERE " +
                "datetime <= date('" + date_now + "','-3 day')";
        String delete_m2m = "DELETE FROM tabel_riwayat_m2m WHERE " +
                "datetime <= date('" + date_now + "','-3 day')";
        // Four separate statements run in sequence with no transaction, and execSQL throws on
        // failure.
        database.execSQL(delete_riwayat);
        database.execSQL(delete_pulsa);
        database.execSQL(delete_tagihan);
        database.execSQL(delete_m2m);
    }


    /**
     * Starts the chosen screen and closes the drawer. Home, profile, notifications, settings,
     * transaction history and agent map always finish this screen; topup and transfer finish it
     * only when no dialog opened; the rest stack on top. nav_favorite and nav_deptrans do nothing,
     * and nav_mutasi only closes the drawer. Returning true marks the item selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        boolean dialogShown = false;
        int id = item.getItemId();
        JSONObject h_data = new JSONObject();
        // h_data starts empty. A read failure shows an alert but the chosen item still runs; if a
        // lookup on the empty object throws, topup and transfer open their screen from their
        // catch.
        try {
            h_data = JsonFileUtil.readJsonFile(RiwayatTPMutasi.this,"home_internal");
        }
        catch(Exception e){
            AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
            AlertDialog alertDialog = alertbuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }

        if (id == R.id.nav_home) {
            Intent act = new Intent(RiwayatTPMutasi.this, MainActivity.class);
            startActivity(act);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }  else if (id == R.id.nav_profile) {
            Intent act = new Intent(RiwayatTPMutasi.this, UserAccount.class);
            startActivity(act);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_notif) {
            Intent act = new Intent(RiwayatTPMutasi.this, Notifications.class);
            startActivity(act);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            Intent act = new Intent(RiwayatTPMutasi.this, DokumenUpdate.class);
            startActivity(act);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) {
            Intent act = new Intent(RiwayatTPMutasi.this, DokumenKesepahaman.class);
            startActivity(act);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_favorite) {
        } else if (id == R.id.nav_pengaturan) {
            Intent act = new Intent(RiwayatTPMutasi.this, Setting.class);
            startActivity(act);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_topup) {
            try
            {
                // Gate on status_upgrade of the first CUSTOMER entry, compared ignoring case:
                // "approved" opens topup, "proses" shows an info dialog, "reject" offers the
                // upgrade form, any other value opens topup, and any exception also opens topup.
                if ( JsonFileUtil.findDetailArray(RiwayatTPMutasi.this,h_data,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved") ){
                    Intent act = new Intent(RiwayatTPMutasi.this, TopupVirtualAccount.class);
                    act.putExtra("jenis_data", "manual_topup");
                    startActivity(act);
            }else {
                    if (JsonFileUtil.findDetailArray(RiwayatTPMutasi.this, h_data, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
                        AlertDialog alertDialog = alertbuilder.create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try {
                            // pesan_upgrade from the same entry replaces the fixed message when
                            // present.
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(RiwayatTPMutasi.this, h_data, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e) {
                            alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        dialogShown = true;

                    } else if (JsonFileUtil.findDetailArray(RiwayatTPMutasi.this, h_data, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
                        AlertDialog alertDialog = alertbuilder.create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try {
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(RiwayatTPMutasi.this, h_data, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e) {
                            alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                        }
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // "Ya" opens the upgrade form with fixed extras; the alert itself
                                // is not cancelable.
                                Intent act = new Intent(RiwayatTPMutasi.this, UserAccountUpdate.class);
                                act.putExtra("tipe","0");
                                act.putExtra("title","Pengajuan Upgrade");
                                act.putExtra("description","-");
                                act.putExtra("req_data","0");
                                startActivity(act);
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        dialogShown = true;

                    } else {
                        Intent act = new Intent(RiwayatTPMutasi.this, TopupVirtualAccount.class);
                        act.putExtra("jenis_data", "manual_topup");
                        startActivity(act);
                    }
                }
            }
            catch(Exception e){
                Intent act = new Intent(RiwayatTPMutasi.this, TopupVirtualAccount.class);
                act.putExtra("jenis_data", "manual_topup");
                startActivity(act);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // dialogShown keeps this screen alive while a dialog it opened is showing instead of
            // finishing under it.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transfer) {
            try
            {
                // Same gate and dialogs as topup, opening TransferMenu instead.
                if ( JsonFileUtil.findDetailArray(RiwayatTPMutasi.this,h_data,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved") ){

                    Intent act = new Intent(RiwayatTPMutasi.this, TransferMenu.class);
                    startActivity(act);

                }else {
                    if (JsonFileUtil.findDetailArray(RiwayatTPMutasi.this, h_data, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
                        AlertDialog alertDialog = alertbuilder.create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try {
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(RiwayatTPMutasi.this, h_data, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e) {
                            alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        dialogShown = true;

                    } else if (JsonFileUtil.findDetailArray(RiwayatTPMutasi.this, h_data, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
                        AlertDialog alertDialog = alertbuilder.create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try {
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(RiwayatTPMutasi.this, h_data, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e) {
                            alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                        }
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent act = new Intent(RiwayatTPMutasi.this, UserAccountUpdate.class);
                                act.putExtra("tipe","0");
                                act.putExtra("title","Pengajuan Upgrade");
                                act.putExtra("description","-");
                                act.putExtra("req_data","0");
                                startActivity(act);
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        dialogShown = true;

                    } else {
                        Intent act = new Intent(RiwayatTPMutasi.this, TransferMenu.class);
                        startActivity(act);
                    }
                }
            }catch(Exception e){
                Intent act = new Intent(RiwayatTPMutasi.this, TransferMenu.class);
                startActivity(act);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // Finishes only when no dialog opened, as with topup.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transaksi) {
            Intent act = new Intent(RiwayatTPMutasi.this, RiwayatTPTransaksi.class);
            startActivity(act);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_mutasi_point) {
            // Reward mutations open with fixed tipe and data_point extras; this screen stays in
            // the back stack.
            Intent act = new Intent(RiwayatTPMutasi.this, RewardPointMutasi.class);
            act.putExtra("tipe","POINT DISPLAY");
            act.putExtra("data_point","point_dsp");
            startActivity(act);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_mutasi_rekap) {
            Intent act = new Intent(RiwayatTPMutasi.this, RiwayatTPMutasiRekap.class);
            startActivity(act);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_pricelist) {
            Intent act = new Intent(RiwayatTPMutasi.this, PriceList.class);
            startActivity(act);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_deptrans) {
        }
        else if (id == R.id.nav_solrilin_transaksi) {
            // The four PurchaseActivity items differ only in the purchase_view extra, and they
            // close all drawers with closeDrawers.
            Intent act = new Intent(this, PurchaseActivity.class);
            act.putExtra("purchase_view", "purchase_transaction");
            startActivity(act);
            drawerLayout.closeDrawers();
        }
        else if (id == R.id.nav_solrilin_delivery) {
            Intent act = new Intent(this, PurchaseActivity.class);
            act.putExtra("purchase_view", "purchase_delivery");
            startActivity(act);
            drawerLayout.closeDrawers();
        }
        else if (id == R.id.nav_solrilin_confirm_chat) {
            Intent act = new Intent(this, PurchaseActivity.class);
            act.putExtra("purchase_view","purchase_confirm");
            startActivity(act);
            drawerLayout.closeDrawers();
        }
        else if (id == R.id.nav_pesanan) {
            Intent act = new Intent(this, DaftarOrder.class);
            startActivity(act);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_solrilin_admin) {
            Intent act = new Intent(this, PurchaseActivity.class);
            act.putExtra("purchase_view","purchase_admin");
            startActivity(act);
            drawerLayout.closeDrawers();
        }
        else if (id == R.id.nav_check) {
            Intent act = new Intent(RiwayatTPMutasi.this, RiwayatCheckStatus.class);
            startActivity(act);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_agent) {
            Intent act = new Intent(RiwayatTPMutasi.this, AgentMaps.class);
            startActivity(act);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (id == R.id.nav_faq) {
            Intent act = new Intent(RiwayatTPMutasi.this, Support.class);
            startActivity(act);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.logout) {
            // Logout asks first; the dialog can be cancelled, and only "Ya" reaches
            // navigateToLogin.
            final android.app.AlertDialog.Builder alertbuilder = new android.app.AlertDialog.Builder(RiwayatTPMutasi.this);
            alertbuilder.setCancelable(true);
            alertbuilder.setMessage("Apakah anda yakin logout dari aplikasi?");
            alertbuilder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    navigateToLogin("logout");
                }
            });

            alertbuilder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            android.app.AlertDialog alertDialog = alertbuilder.create();
            alertDialog.show();

            drawerLayout.closeDrawer(GravityCompat.START);
        }

        // Closes the start drawer again for every item, including those that did nothing.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Crops to the oval inscribed in the bitmap's bounds, round for square input and elliptical
     * otherwise. The oval is painted opaque, then SRC_IN keeps source pixels only where the mask
     * is; the red colour only supplies alpha. The input is recycled, so callers must not use it
     * afterwards, and a null input throws.
     */
    private Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(
                bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);

        // Clears the output to fully transparent so pixels outside the oval stay empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Same source and destination rect, so the picture is drawn at its own size with no
        // scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();

        return output;
    }

    /**
     * Clears the "msst" session value, toasts an expiry notice only for mode "session", then opens
     * LoginActivity and finishes this screen. Logout passes "logout", so it shows no toast.
     */
    private void navigateToLogin(String mode) {
        String msst = MerchantHelper.resetSessionData(RiwayatTPMutasi.this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + msst);

        if( !mode.equals("logout") && mode.equals("session") )
        {
            Toast.makeText(RiwayatTPMutasi.this,"Session Anda habis, silahkan login kembali",Toast.LENGTH_SHORT).show();
        }
        Intent punyanya = new Intent(RiwayatTPMutasi.this, LoginActivity.class);
        startActivity(punyanya);
        finish();
    }
}
