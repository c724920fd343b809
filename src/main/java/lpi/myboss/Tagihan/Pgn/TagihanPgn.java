/*
 * Runs a bill-inquiry screen for product code GASALAMPGN. The user types or picks a customer
 * number, and InquiryTask posts an XML inquiry to a server URL and parses the XML reply into many
 * string fields of the activity. A reply with status "000" fills a customer panel and reveals the
 * confirm button. Those shared fields then feed three follow-ups: a shareable text receipt, a
 * print screen and a TPConfirm screen, each launched with the fields as intent extras. The
 * activity also shows the user's photo, name and balance from a local SQLite table, and hosts a
 * navigation drawer that checks an upgrade status before opening top-up or transfer.
 */
package lpi.myboss.Tagihan.Pgn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import app.solrilin.api.CircleTransform;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.Fungsi.Confirmation.TPConfirm;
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

import org.json.JSONObject;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Implements the drawer listener itself, so every drawer tap arrives in onNavigationItemSelected
 * below. Inquiry results are kept in plain instance fields rather than passed between methods.
 * Those fields are therefore meaningful only after InquiryTask has finished with a successful
 * reply.
 */
public class TagihanPgn extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Filled by InquiryTask from same-named reply tags, such as ajReference from ajreff and
     * volumePakai from volumepakaipgn, or by onPostExecute for the formatted texts. They stay null
     * until the first reply arrives, which is why the share handler first checks the parsed time
     * and the other handlers check the total view.
     */
    String customerNumber,productCode,ref1,ref2,ref3,ajReference,transactionTime,responseBody;
    String isDetailHarga,shareText,infoLpi,accName,accNumber1,tagihanText,adminFeeText,totalBayarText;
    String materaiFee,payTagNonAir,beban,totalHarga,golongan,adminPdam,pemeliharaan,shopName,shopAddress;
    String volumePakai,periodePgn,biayaAdminPgn,jmlTagihan,totalBayarPgn;
    /**
     * Optional reply fields start as the literal text "NULL", and the parser writes "NULL" back
     * whenever such a tag is absent. A missing tag is therefore marked by that text rather than by
     * null. The share handler compares ajReference against the same sentinel.
     */
    String jatuhTempo = "NULL", retribusi = "NULL", kodeTarif = "NULL", standMeter = "NULL";
    String periodeYm1 = "NULL", hargaTagihan1 = "NULL", periodeYm2 = "NULL", hargaTagihan2 = "NULL";
    String periodeYm3 = "NULL", hargaTagihan3 = "NULL", periodeYm4 = "NULL", hargaTagihan4 = "NULL";
    String periodeYm5 = "NULL", hargaTagihan5 = "NULL", periodeYm6 = "NULL", hargaTagihan6 = "NULL";
    String noResi = "NULL", pinalty = "NULL", nomorSambungan = "NULL", biller = "NULL";
    String isPinalty = "NULL", isSurabaya = "NULL", accAlamat = "NULL", namaPam = "NULL", pemakaian = "NULL";
    /**
     * userPin, userName, userPhone, shopName and shopAddress are re-read from
     * MerchantHelper.getDatabaseString on every refreshProfile call. periodeText is the display
     * form of billingPeriod built in onPostExecute.
     */
    String adminFeeOri,userPin,userName,userPhone,periodeText;
    /**
     * Raw reply values from the inquiry. nominal and adminFee must be plain integer strings
     * because onPostExecute runs Integer.parseInt on them. transactionStatus is reset to empty at
     * the start of each request and again on any parse failure.
     */
    String inquiryCode,inquiryExpired,nominal,adminFee,traceCode,billingPeriod,transactionStatus;
    String phoneNoDash,balance,contactNumber,accNumber2,accNumber3,phoneRaw;
    /**
     * nominalInt plus adminInt gives totalBayarValue, which is only logged in the confirm handler;
     * the displayed total comes from totalBayarPgn instead.
     */
    int nominalInt,adminInt;
    /**
     * Balance text read from tabel_setting. It is not cleared between refreshProfile calls, so a
     * later call that finds no saldo row keeps the previous value.
     */
    String saldoString;
    double totalBayarValue;
    /**
     * Created in InquiryTask.onPreExecute and dismissed on every branch of onPostExecute. Because
     * it cannot be cancelled, the screen stays blocked until the task's result has been handled.
     */
    android.app.Dialog loadingDialog;
    MerchantHelper appPrefs;
    /**
     * Each method that queries closes its cursor before returning. loadProviderName also closes
     * any cursorProduct left from an earlier call before reusing the field.
     */
    Cursor cursorProduct,cursorSaldo,cursorPath,cursorSetting;
    DatabaseHelper dbHelper;
    DataSyncHelper sessionHelper;
    SQLiteDatabase database;
    /**
     * Inquiry endpoint, computed once when the activity object is constructed. Its text decides in
     * doInBackground whether the connection is cast to HttpsURLConnection or used as a plain
     * HttpURLConnection.
     */
    final String baseUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.pgnSpecialBillCheckUrl);
    EditText phoneInput;
    TextView totalView,hrgView;
    Button printButton,shareButton,confirmButton,inquiryButton;
    TextView idPelView,namaPelView,periodeView,tagihanPelView,adminPelView,tagihanView,infoView,nameView,phoneView;
    ImageView contactPickButton,profileImage;
    /**
     * Request code for the contact picker. onActivityResult acts only on RESULT_OK results
     * carrying this code, so results for the print request (100) and the confirm request (190) are
     * ignored.
     */
    final int pickRequestCode2 = 1;
    DrawerLayout drawerLayout;
    String menuKode,menuNama,menuInfoText,menuEnable,menuIconText,menuName,menuInfo;
    String providerName,providerNameText,menuProductCode,statusProduct;
    RelativeLayout pelangganLayout;
    /**
     * Static, so setSaldoText can update the balance without an instance. It points at the label
     * of the most recently created TagihanPgn. onDestroy clears it only when it still refers to
     * that activity's own view, so a newer instance's reference survives an older instance's
     * destruction.
     */
    static TextView saldoText;
    ImageView providerIcon;

    /**
     * Builds the screen in a fixed order: layout and drawer, then the custom action bar, then the
     * helpers and the readable database, then intent extras, views and listeners. The three
     * loaders at the end query the database, so they must stay after it is opened.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.tagihan_listrik_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer. syncState draws the
        // indicator so it matches the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // Replaces the default title with the my_action_bar view. getSupportActionBar returns a
        // bar here only because setSupportActionBar was called just above.
        final ActionBar actionBar = getSupportActionBar();
        View view = getLayoutInflater().inflate(R.layout.my_action_bar, null);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(view);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        // appPrefs supplies sharing, service-closed and error dialogs. sessionHelper is opened
        // here and closed in onDestroy, as is dbHelper, whose readable database serves every
        // rawQuery in this class.
        appPrefs = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        sessionHelper = new DataSyncHelper(this);
        sessionHelper.open();
        database = dbHelper.getReadableDatabase();

        // getStringExtra returns null for a missing key rather than throwing. The "-" defaults
        // therefore apply only if reading the intent itself fails. A launch without these extras
        // leaves the fields null, which matters to the fallbacks in loadMenuIcon and
        // loadProviderName.
        try {
            menuKode = getIntent().getStringExtra("S_KODE");
            menuNama = getIntent().getStringExtra("S_NAMA");
            menuInfoText = getIntent().getStringExtra("S_INFO");
            menuEnable = getIntent().getStringExtra("S_ENABLE");
            menuIconText = getIntent().getStringExtra("S_ICON_TEXT");
            providerName = getIntent().getStringExtra("S_NAMA_PROVIDER");
            menuProductCode = getIntent().getStringExtra("S_KODE_PRODUCT");
            statusProduct = getIntent().getStringExtra("S_STATUS_PRODUCT");
        }
        catch (Exception e){
            menuKode = "-";
            menuNama = "-";
            menuInfoText = "-";
            menuEnable = "-";
            menuIconText = "-";
            providerName = "-";
            menuProductCode = "-";
            statusProduct = "-";
        }

        nameView = (TextView) findViewById(R.id.textView2);
        phoneView = (TextView) findViewById(R.id.textView3);
        saldoText = (TextView) findViewById(R.id.textView4);
        phoneInput = (EditText) findViewById(R.id.editText3);
        profileImage = (ImageView) findViewById(R.id.imageView_round);
        providerIcon = (ImageView) findViewById(R.id.imV);
        tagihanView = (TextView) findViewById(R.id.tv_tagihan);
        infoView = (TextView) findViewById(R.id.tv_info);
        totalView = (TextView) findViewById(R.id.textView9);
        hrgView = (TextView) findViewById(R.id.hrg_d);
        printButton = (Button) findViewById(R.id.btnPrintTagihan);
        shareButton = (Button) findViewById(R.id.btnShareTagihan);
        inquiryButton = (Button) findViewById(R.id.imageView5);
        confirmButton = (Button) findViewById(R.id.btnBeli);
        contactPickButton = (ImageView) findViewById(R.id.imageView6);
        idPelView = (TextView) findViewById(R.id.tv_id_pelanggan);
        namaPelView = (TextView) findViewById(R.id.tv_nama_pelanggan);
        periodeView = (TextView) findViewById(R.id.tv_periode_pelanggan);
        tagihanPelView = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
        adminPelView = (TextView) findViewById(R.id.tv_admin_pelanggan);
        pelangganLayout = (RelativeLayout) findViewById(R.id.pelanggan);

        // The customer panel stays hidden until onPostExecute receives status "000".
        pelangganLayout.setVisibility(View.GONE);

        // Clears the number box before launching the picker, because onActivityResult appends the
        // picked number instead of replacing the text.
        contactPickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText(null);
                Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, contactUri);
                startActivityForResult(contactPickerIntent, pickRequestCode2);

            }
        });

        // Any edit invalidates the displayed inquiry. Emptying hrgView matters most, since the
        // print and confirm handlers treat its empty text as "no valid inquiry on screen". The
        // inquiry fields themselves are left as they were.
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pelangganLayout.setVisibility(View.GONE);
                idPelView.setText("");
                namaPelView.setText("");
                periodeView.setText("");
                tagihanPelView.setText("");
                adminPelView.setText("");
                hrgView.setText("");
                totalView.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Strips every dash and space, whichever appears first, so "1234-5678 90" becomes
        // "1234567890". Other characters are kept and later escaped with TextUtils.htmlEncode when
        // placed in the XML request. An empty result shows a toast instead of starting
        // InquiryTask.
        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customerNumber = phoneInput.getText().toString();
                if (customerNumber.contains("-")){
                    customerNumber = customerNumber.replaceAll("-","");
                    if (customerNumber.contains(" ")){customerNumber = customerNumber.replaceAll(" ","");}
                }else if(customerNumber.contains(" ")){
                    customerNumber = customerNumber.replaceAll(" ","");
                    if (customerNumber.contains("-")){customerNumber = customerNumber.replaceAll("-","");}
                }
                Log.d("BLNNO",customerNumber);
                if (customerNumber.length() > 0) {
                    new InquiryTask().execute();
                }else {
                    Toast.makeText(TagihanPgn.this,"Silahkan Masukan Nomor Pelanggan Dengan Benar",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // An empty total view means no successful inquiry is displayed, so printing is refused
        // with a toast.
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hrgView.getText().length() == 0) {
                    Toast.makeText(TagihanPgn.this,
                            "Masukkan nomor pelanggan dan tekan tombol proses",
                            Toast.LENGTH_LONG).show();
                }
                else{
                    openPrint();
                }
            }
        });

        // Builds a plain-text receipt from the last inquiry's fields and passes it to
        // appPrefs.shareText.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateFormat formatter =             new SimpleDateFormat("yyMMddHHmmSS");
                Date date = null;
                // Before any inquiry transactionTime is null, so parse throws and date stays null;
                // the handler then stops with a toast. A time string the pattern cannot read ends
                // the same way.
                try{date = formatter.parse(transactionTime);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (date == null) {
                    Toast.makeText(TagihanPgn.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                    return;
                }
                SimpleDateFormat newFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
                String finalString = newFormat.format(date);

                // The AJ Ref line is left out only when ajReference holds exactly the "NULL"
                // sentinel. Any other value, including an empty string, is written into the
                // receipt.
                if(ajReference.equals("NULL")){
                    shareText = "Elektronik Struk "+shopName+"\nINQUIRY TAGIHAN PGN\n"+finalString
                            +"\nID PEL : "+accNumber1+"\nNama : "+accName+"\nPeriode : "+periodeText+""
                            +"\nVolume Pakai : "+volumePakai+""
                            +"\nTagihan : Rp. "+tagihanText+"\nAdmin Bank : Rp. "+adminFeeText+""
                            +"\nTotal Bayar : Rp. "+totalBayarText+"";
                }else{
                    shareText = "Elektronik Struk "+shopName+"\nINQUIRY TAGIHAN PGN\n"+finalString
                            +"\nID PEL : "+accNumber1+"\nNama : "+accName+"\nPeriode : "+periodeText+""
                            +"\nVolume Pakai : "+volumePakai+""
                            +"\nAJ Ref : "+ajReference+"\nTagihan : Rp. "+tagihanText+"\nAdmin Bank : Rp. "+adminFeeText+""
                            +"\nTotal Bayar : Rp. "+totalBayarText+"";
                }
                appPrefs.shareText(shareText);
            }
        });

        // Hidden until onPostExecute shows it after a status "000" reply. INVISIBLE keeps the
        // button's layout space, so the screen does not shift when it appears.
        confirmButton.setVisibility(View.INVISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty total view is the only guard. Without a successful inquiry on screen,
                // the user gets a toast and TPConfirm is not opened.
                if(hrgView.getText().length() == 0){Toast.makeText(TagihanPgn.this,
                        "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();}
                else {
                    // Clearing phoneInput fires the TextWatcher, which empties the panel and
                    // hrgView. openConfirm reads the inquiry fields, not the views, so the extras
                    // still carry the inquiry data. The clearing must come after the hrgView check
                    // above.
                    phoneInput.setText("");
                    openConfirm();
                }
                Log.d("SALDOTAGIHAN",balance+"--"+totalBayarValue);
            }

        });

        // All three read the database opened above. refreshProfile also runs from onResume, so on
        // a first start it executes twice.
        loadMenuIcon();
        refreshProfile();
        loadProviderName();

    }

    /**
     * Returns true without inflating any menu resource, so the options menu is enabled but has no
     * items of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The action_settings item opens the navigation drawer rather than a settings screen. Every
     * other id goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_settings) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;}
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Re-reads the photo, balance and user details each time the screen returns to the foreground,
     * so changes made on other screens are picked up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshProfile();
    }private void refreshProfile(){
        Log.d("SID", "RUN");

        try {
            // Column 7 of the foto_profil row holds the image bytes. A missing row and a null
            // column both fall back to the bundled image_pp drawable.
            cursorSetting = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            cursorSetting.moveToFirst();
            if (cursorSetting.getCount() > 0) {
                if (!cursorSetting.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] b = cursorSetting.getBlob(7);

                    // A stored photo is decoded, cut to a circle and shown at once. If
                    // decodeByteArray yields no bitmap, toCircle throws, and the outer catch only
                    // logs, leaving the earlier image in place.
                    Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
                    Bitmap circleBitmap = toCircle(bmp);
                    profileImage.setImageBitmap(circleBitmap);

                    // After the local photo is shown, a remote photo URL stored under merchant key
                    // fp replaces it through Picasso. This happens only when that URL contains one
                    // of the two checked markers. Picasso shows image_ppc while loading and rounds
                    // the result with CircleTransform.
                    try {
                        String iText = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT","FOTO "+iText);
                        if (iText.contains("examplestore") || iText.contains("bersama")) {
                            Picasso.get()
                                    .load(MerchantHelper.replaceBaseUrl(this, iText))
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(profileImage);
                        }else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD "+iText);
                        }
                    }
                    catch (Exception e) {
                        Log.d("USERACCOUNT","FOTO MainActivity ERR");
                    }

                } else {
                    Log.d("SID", "c_foto isNull");
                    Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    Bitmap circleBitmap = toCircle(b);
                    profileImage.setImageBitmap(circleBitmap);
                }

            } else {
                Log.d("SID", "c_foto<0");
                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                Bitmap circleBitmap = toCircle(b);
                profileImage.setImageBitmap(circleBitmap);
            }
        }
        catch(Exception e){
            Log.d("SID", e.getMessage());
            Log.e("Error",e.getMessage());
            e.printStackTrace();
        }
        // Closed outside the try, so a cursor opened before an exception is still released.
        if (cursorSetting != null) cursorSetting.close();


        try {
            // Column 1 of the saldo row holds the balance as text.
            cursorSaldo = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            cursorSaldo.moveToFirst();
            if (cursorSaldo.getCount() > 0) {
                Log.d("SID", "saldo>0");
                saldoString = cursorSaldo.getString(1);
            }
        }
        catch(Exception e){
            Log.e("Error",e.getMessage());
            e.printStackTrace();
        }
        if (cursorSaldo != null) cursorSaldo.close();


        userName = MerchantHelper.getDatabaseString(this, "nama");
        userPhone = MerchantHelper.getDatabaseString(this, "hp");
        userPin = MerchantHelper.getDatabaseString(this, "pin");
        shopName = MerchantHelper.getDatabaseString(this, "nama_toko");
        shopAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");


        nameView.setText(userName);
        phoneView.setText(userPhone);

        // Without a stored balance the label keeps its current text. Otherwise the value is
        // grouped in US style: "1500000" parses to 1500000.0 and is shown as "Rp. 1,500,000". A
        // non-numeric value makes parseDouble throw out of this method.
        if (saldoString == null) return;
        double a = Double.parseDouble(saldoString);
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
        DecimalFormat decim = (DecimalFormat) formatter;
        String formattedSaldo = "Rp. " + decim.format(a);

        saldoText.setText(formattedSaldo);
    }

    /**
     * Lets code outside this activity push a new balance string into the live label. It does
     * nothing when no instance currently holds the view.
     */
    public static void setSaldoText(String s){
        if (saldoText == null) return;
        saldoText.setText(s);
        Log.d("TAGSALDO","test"+s);
    }

    /**
     * Hands the complete inquiry to TPConfirm: a readable summary in data_detil, plus every parsed
     * reply field under its own extra key. Any key renamed here must match what the receiving
     * screen looks up. The result for request code 190 is not handled in onActivityResult.
     */
    private void openConfirm() {

        // Same time conversion as the share handler. Here a missing or unreadable transactionTime
        // yields an empty time line instead of stopping, since the confirm handler already
        // required a displayed inquiry.
        DateFormat formatter =             new SimpleDateFormat("yyMMddHHmmSS");
        Date date = null;
        try{date = formatter.parse(transactionTime);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        SimpleDateFormat newFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
        String finalString = date != null ? newFormat.format(date) : "";

        // Unlike the share text, this summary always includes the AJ Ref line, even when
        // ajReference holds the "NULL" sentinel.
        String datadetil = "TAGIHAN PGN"+"\n"+finalString+"\nID PEL : "+accNumber1
                +"\nNama : "+accName+"\nPeriode : "+periodeText+""
                +"\nVolume Pakai : "+volumePakai+"\nAJ Ref : "+ajReference
                +"\nTagihan : Rp. "+tagihanText+"\nAdmin Bank : Rp. "+adminFeeText+""
                +"\nTotal Bayar : Rp. "+totalBayarText+"";

        Intent intent = new Intent(TagihanPgn.this, TPConfirm.class);
        intent.putExtra("info_transaksi","Tagihan");
        intent.putExtra("detail_transaksi","tagihan_pgn");
        intent.putExtra("print_choice","yes");
        intent.putExtra("saldo_choice","yes");
        intent.putExtra("tipe_menu","tagihan");
        intent.putExtra("data_headaer","TAGIHAN PGN");
        intent.putExtra("tipeProduct","tagihan");
        intent.putExtra("data_detil",datadetil);
        intent.putExtra("noresi",noResi);
        intent.putExtra("tracecode",traceCode);
        intent.putExtra("transactiontime",transactionTime);
        intent.putExtra("inquirycode",inquiryCode);
        intent.putExtra("inquiryexpired",inquiryExpired);
        intent.putExtra("nominal",nominal);
        intent.putExtra("adminfee",adminFee);
        intent.putExtra("adminfeeori",adminFeeOri);
        intent.putExtra("accname",accName);
        intent.putExtra("billingperiod",billingPeriod);
        intent.putExtra("ref1",ref1);
        intent.putExtra("ref2",ref2);
        intent.putExtra("ref3",ref3);
        intent.putExtra("productcode",productCode);
        intent.putExtra("accnumber1",accNumber1);
        intent.putExtra("accnumber2",accNumber2);
        intent.putExtra("accnumber3",accNumber3);
        intent.putExtra("contactnumber",contactNumber);
        intent.putExtra("inquiry_tanggal_tagihan",periodeText);
        intent.putExtra("inquiry_nama_toko",shopName);
        intent.putExtra("inquiry_alamat_toko",shopAddress);
        intent.putExtra("pin",userPin);
        intent.putExtra("inquiry_nominal",tagihanText);
        intent.putExtra("inquiry_adminfee",adminFeeText);
        intent.putExtra("inquiry_total_bayar",totalBayarText);
        intent.putExtra("provider_name",providerNameText);
        intent.putExtra("periodepgn",periodePgn);
        intent.putExtra("volumepakaipgn",volumePakai);
        intent.putExtra("ajreff",ajReference);
        intent.putExtra("jmltagihan",jmlTagihan);
        intent.putExtra("biayaadminpgn",biayaAdminPgn);
        intent.putExtra("totalbayarpgn",totalBayarPgn);
        intent.putExtra("isdetailharga",isDetailHarga);
        startActivityForResult(intent, 190);

    }

    /**
     * Returns the text of an element's first child when that child is a text or CDATA node. It
     * returns "" when the element is empty or starts with a nested element. A null element throws
     * NullPointerException; that is how a missing required tag aborts the parse loop in
     * doInBackground.
     */
    public static String getElementText(Element ele) {
        Node child = ele.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    /**
     * Masks a bitmap to the ellipse inscribed in its bounds. An opaque oval is drawn on a
     * transparent ARGB_8888 canvas, then SRC_IN draws the source only where the oval has alpha. A
     * square image gives a circle; a 200 by 100 image gives a 200 by 100 ellipse. The input bitmap
     * is recycled, so callers must not touch it afterwards.
     */
    private Bitmap toCircle(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only the alpha of this colour matters. SRC_IN replaces the oval's pixels with the source
        // pixels, so the red never shows.
        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so everything outside the oval stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();

        return output;
    }

    /**
     * Fills the header from the tabel_tagihan_path row with kode "11", using column 1 for the
     * title, 2 for the info text and 3 for a drawable name. Without that row it falls back to the
     * S_NAMA, S_INFO and S_ICON_TEXT extras. getIdentifier returns 0 for an unknown name, and
     * setImageResource(0) leaves the icon empty.
     */
    private void loadMenuIcon(){
        cursorPath = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='11'", null);
        if(cursorPath.getCount() > 0) {
            cursorPath.moveToPosition(0);
            String cNama = cursorPath.getString(1);
            String cInfo = cursorPath.getString(2);
            String iconName = cursorPath.getString(3);

            tagihanView.setText(cNama);
            infoView.setText(cInfo);
            int resId = getResources().getIdentifier(iconName, "drawable", getPackageName());
            providerIcon.setImageResource(resId);
        }
        else{
            menuName = menuNama;
            menuInfo = menuInfoText;
            tagihanView.setText(menuName);
            infoView.setText(menuInfo);
            try {
                int resId = getResources().getIdentifier(menuIconText, "drawable", getPackageName());
                providerIcon.setImageResource(resId);
            }catch (Exception e){
                Log.d("GRM","Menu tidak di temukan");
            }
        }
        cursorPath.close();
    }

    /**
     * Reads the GASALAMPGN product row. Column 1 is the provider name later passed to TPConfirm,
     * and column 5 is an enable flag. Without a row, the S_NAMA_PROVIDER extra is used instead.
     */
    private  void loadProviderName(){
        Log.d("PLNPASCA","getProviderName");
        // Releases a cursor left from an earlier call before the field is reassigned.
        if (cursorProduct != null) {
            cursorProduct.close();
            Log.d("PLNPASCA","not null");
        }
        cursorProduct = database.rawQuery("SELECT * FROM tabel_tagihan_product WHERE " +
                "kode_product ='GASALAMPGN'", null);


        if (cursorProduct.getCount() > 0) {
            cursorProduct.moveToPosition(0);
            providerNameText = cursorProduct.getString(1);
            String s_isEnabled = cursorProduct.getString(5);
            Log.d("PRODUCT","c_provider_name "+providerNameText);
            Log.d("PRODUCT","is_enabled "+s_isEnabled);
            // equals is case-sensitive. Only the exact text "FALSE" triggers showServiceClosed;
            // "false" or any other value leaves the screen usable.
            if(s_isEnabled.equals("FALSE")){
                appPrefs.showServiceClosed(providerNameText);
            }
        }
        else {
            providerNameText = providerName;
        }
        cursorProduct.close();
    }

    /**
     * Starts printTagihanPgn with the formatted amounts and customer fields. Several keys keep a
     * listrik_pasca_ prefix, and the receiving screen must look up exactly these names. The result
     * for request code 100 is ignored.
     */
    private void openPrint() {

        Intent intent = new Intent(TagihanPgn.this, printTagihanPgn.class);
        intent.putExtra("nama_toko",shopName);
        intent.putExtra("alamat_toko",shopAddress);
        intent.putExtra("inquiry_transactiontime",transactionTime);
        intent.putExtra("inquiry_expired",inquiryExpired);
        intent.putExtra("listrik_pasca_nominal",tagihanText);
        intent.putExtra("listrik_pasca_adminfee",adminFeeText);
        intent.putExtra("new_total_bayar",totalBayarText);
        intent.putExtra("listrik_pasca_accname",accName);
        intent.putExtra("listrik_pasca_billingperiod",periodeText);
        intent.putExtra("listrik_pasca_accnumber1",accNumber1);
        intent.putExtra("listrik_pasca_volumepakaipgn",volumePakai);
        intent.putExtra("listrik_pasca_ajreff",ajReference);
        startActivityForResult(intent, 100);

        Log.d("Tagihanairsatu", tagihanText);
    }

    /**
     * Handles only a successful contact pick. It reads the chosen contact's id and
     * HAS_PHONE_NUMBER, looks up that contact's phone rows, and appends the first number to the
     * input after normalising it. Cancelled picks and other request codes fall through untouched.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (reqCode == pickRequestCode2) {

                Uri contactData = data.getData();

                Cursor c = getApplicationContext().getContentResolver()
                        .query(contactData, null, null, null, null);
                if (c.moveToNext()) {

                    String id = c.getString(c.getColumnIndex(
                            ContactsContract.Contacts._ID));
                    String hasPhone = c
                            .getString(c
                                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                    // getString yields "1" when the contact has at least one number; any other
                    // value skips the phone query and shows a toast.
                    if (hasPhone.equalsIgnoreCase("1")) {
                        // Selects phone rows by CONTACT_ID. Only the first row is used, so a
                        // contact with several numbers gives whichever row the provider returns
                        // first.
                        Cursor phones = getApplicationContext()
                                .getContentResolver().query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id,
                                        null, null);
                        if (phones.moveToNext()) {
                            phoneRaw = phones.getString(phones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            Log.d("PhoneNo", "get "+phoneRaw);

                            // Normalize the picked number: +62 prefix to 0, then strip dashes and spaces
                            if (phoneRaw.contains("+62")) {
                                // Worked example: "+62 812-3456-7890" becomes "0 812-3456-7890",
                                // then "0 81234567890", then "081234567890". A "+62" number with
                                // spaces but no dash keeps its spaces.
                                String phoneMont = phoneRaw.replace("+62","0");
                                Log.d("PhoneNo", "replace(+62=0) "+phoneMont);
                                if (phoneMont.contains("-")) {
                                    phoneNoDash = phoneMont.replace("-","");
                                    Log.d("PhoneNo", "replace(-=) "+phoneNoDash);
                                    if (phoneNoDash.contains(" ")) {
                                        String phoneSpace = phoneNoDash.replace(" ","");
                                        Log.d("PhoneNo", "replace( =) "+phoneSpace);
                                        phoneInput.append(phoneSpace);
                                    }else{
                                        Log.d("PhoneNo", "not contain space "+phoneNoDash);
                                        phoneInput.append(phoneNoDash);
                                    }
                                }else{
                                    Log.d("PhoneNo", "not contain - "+phoneMont);
                                    phoneInput.append(phoneMont);
                                }
                            }
                            else{
                                // Without the +62 prefix only dashes are removed, so spaces stay
                                // in the box; the inquiry button strips them before sending.
                                if (phoneRaw.contains("-")) {
                                    String phoneStrip = phoneRaw.replace("-","");
                                    Log.d("PhoneNo", "replace(-=) "+phoneStrip);
                                    phoneInput.append(phoneStrip);
                                }else{
                                    Log.d("PhoneNo", "not contain - "+phoneRaw);
                                    phoneInput.append(phoneRaw);
                                }
                            }
                        }
                        phones.close();
                    }
                    else {
                        Toast.makeText(this, "NO Phone Number",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(this, "NO data!", Toast.LENGTH_SHORT).show();
                }
                // The contact cursor is closed here, and the phones cursor is closed inside its
                // branch, so both are released after a pick.
                c.close();
            }
        }
    }

    /**
     * Handler for the home button: starts MainActivity and finishes this screen so Back does not
     * return here. Any other view id is ignored.
     */
    public void Home(View view) {
        if (view.getId() == R.id.btn_home) {
            Intent intent = new Intent(TagihanPgn.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Back first closes an open drawer; only a further press leaves the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Routes each drawer item to its screen. home_internal JSON is read first because the top-up
     * and transfer items decide by the first CUSTOMER entry's status_upgrade. If reading fails, an
     * alert is shown but routing continues with an empty JSON object. Some items finish this
     * activity after starting the next one, while others keep it on the back stack. Every item
     * ends with the drawer closed and returns true.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Set when top-up or transfer shows a dialog. Those branches then skip finish(), because
        // the dialog belongs to this activity and its buttons still need it.
        boolean dialogShown = false;
        int id = item.getItemId();

        JSONObject jsonData = new JSONObject();

        try {
            jsonData = JsonFileUtil.readJsonFile(this,"home_internal");
        } catch (final Exception e) {

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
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
            Intent intent = new Intent(TagihanPgn.this,
                    MainActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        }  else if (id == R.id.nav_profile) {
            Intent intent = new Intent(TagihanPgn.this,
                    UserAccount.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_notif) {
            Intent intent = new Intent(TagihanPgn.this,
                    Notifications.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        }  else if (id == R.id.nav_doc) {
            Intent intent = new Intent(TagihanPgn.this,
                    DokumenUpdate.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);

        }  else if (id == R.id.nav_ksp) {
            Intent intent = new Intent(TagihanPgn.this,
                    DokumenKesepahaman.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);

        }  else if (id == R.id.nav_favorite) {

        }  else if (id == R.id.nav_pengaturan) {
            Intent intent = new Intent(TagihanPgn.this,
                    Setting.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        }  else if (id == R.id.nav_topup) {

            // status_upgrade decides the top-up path. approved opens TopupVirtualAccount, proses
            // shows a waiting dialog, reject shows a dialog offering UserAccountUpdate, and any
            // other value opens top-up. Any exception, such as a missing CUSTOMER array after a
            // failed JSON read, also opens top-up.
            try {

                if(JsonFileUtil.findDetailArray(TagihanPgn.this, jsonData, "CUSTOMER").getJSONObject(0)
                        .getString("status_upgrade").equalsIgnoreCase("approved")){
                    Intent intentOne = new Intent(TagihanPgn.this, TopupVirtualAccount.class);
                    intentOne.putExtra("jenis_data", "manual_topup");
                    startActivity(intentOne);
                }else{


                    if (JsonFileUtil.findDetailArray(TagihanPgn.this, jsonData, "CUSTOMER").getJSONObject(0)
                            .getString("status_upgrade").equalsIgnoreCase("proses")) {

                        AlertDialog alertDialog = new AlertDialog.Builder(TagihanPgn.this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");

                        // The pesan_upgrade text from the JSON is preferred. The fixed message is
                        // used only when that lookup throws.
                        try {
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(TagihanPgn.this, jsonData, "CUSTOMER")
                                    .getJSONObject(0)
                                    .getString("pesan_upgrade").toString());
                        }
                        catch (Exception e){alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");}
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        dialogShown = true;

                    } else if (!JsonFileUtil.findDetailArray(TagihanPgn.this, jsonData, "CUSTOMER").getJSONObject(0)
                            .getString("status_upgrade").equalsIgnoreCase("reject") ) {

                        // Reached for any status other than approved, proses or reject.
                        Intent intentTwo = new Intent(TagihanPgn.this, TopupVirtualAccount.class);
                        intentTwo.putExtra("jenis_data", "manual_topup");
                        startActivity(intentTwo);

                    } else {

                        AlertDialog alertDialog = new AlertDialog.Builder(TagihanPgn.this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try {
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(TagihanPgn.this, jsonData, "CUSTOMER")
                                    .getJSONObject(0)
                                    .getString("pesan_upgrade").toString());
                        }
                        catch (Exception e){alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");}
                        // Ya leads to UserAccountUpdate with fixed extras that start a new upgrade
                        // request; Tidak only closes the dialog.
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(
                                        TagihanPgn.this,
                                        UserAccountUpdate.class);
                                intent.putExtra("tipe", "0");
                                intent.putExtra("title", "Pengajuan Upgrade");
                                intent.putExtra("description", "-");
                                intent.putExtra("req_data", "0");
                                startActivity(intent);
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        dialogShown = true;
                    }
                }
            }

            catch (final Exception e) {
                Intent intentTwo = new Intent(TagihanPgn.this, TopupVirtualAccount.class);
                intentTwo.putExtra("jenis_data", "manual_topup");
                startActivity(intentTwo);

            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // finish() is skipped while a dialog is showing, so the dialog keeps a live activity
            // behind it.
            if (!dialogShown) finish();

        } else if (id == R.id.nav_transfer) {

            // Transfer follows the same four outcomes as top-up but tests reject directly.
            // TransferMenu opens for approved, for any unknown status and for any exception.
            try {
                if (JsonFileUtil.findDetailArray(TagihanPgn.this, jsonData, "CUSTOMER").getJSONObject(0)
                        .getString("status_upgrade").equalsIgnoreCase("approved")){
                    startActivity(new Intent(TagihanPgn.this, TransferMenu.class));
                }else{

                    if (JsonFileUtil.findDetailArray(TagihanPgn.this, jsonData, "CUSTOMER").getJSONObject(0)
                            .getString("status_upgrade").equalsIgnoreCase("proses")){

                        AlertDialog alertDialog = new AlertDialog.Builder(TagihanPgn.this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try {
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(TagihanPgn.this, jsonData, "CUSTOMER")
                                    .getJSONObject(0)
                                    .getString("pesan_upgrade").toString());
                        }
                        catch (Exception e){alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");}
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        dialogShown = true;

                    }else if (JsonFileUtil.findDetailArray(TagihanPgn.this, jsonData, "CUSTOMER").getJSONObject(0)
                            .getString("status_upgrade").equalsIgnoreCase("reject")){

                        AlertDialog alertDialog = new AlertDialog.Builder(TagihanPgn.this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try {
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(TagihanPgn.this, jsonData, "CUSTOMER")
                                    .getJSONObject(0)
                                    .getString("pesan_upgrade").toString());
                        }catch (Exception e){alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");}
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(
                                        TagihanPgn.this,
                                        UserAccountUpdate.class);
                                intent.putExtra("tipe", "0");
                                intent.putExtra("title", "Pengajuan Upgrade");
                                intent.putExtra("description", "-");
                                intent.putExtra("req_data", "0");
                                startActivity(intent);
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        dialogShown = true;

                    }else{
                        startActivity(new Intent(TagihanPgn.this, TransferMenu.class));
                    }
                }
            }
            catch (Exception e){ startActivity(new Intent(TagihanPgn.this, TransferMenu.class)); }
            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();


        } else if (id == R.id.nav_transaksi) {
            Intent intent = new Intent(TagihanPgn.this,
                    RiwayatTPTransaksi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_mutasi) {
            Intent intent = new Intent(TagihanPgn.this,
                    RiwayatTPMutasi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_mutasi_point) {
            Intent intent = new Intent(TagihanPgn.this, RewardPointMutasi.class);
            intent.putExtra("tipe", "POINT DISPLAY");
            intent.putExtra("data_point", "point_dsp");
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_mutasi_rekap) {
            Intent intent = new Intent(TagihanPgn.this,
                    RiwayatTPMutasiRekap.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);


        } else if (id == R.id.nav_pricelist) {
            Intent intent = new Intent(TagihanPgn.this,
                    PriceList.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);


        } else if (id == R.id.nav_deptrans) {

        } else if (id == R.id.nav_solrilin_transaksi) {
            // The purchase items all open PurchaseActivity and choose the view through the
            // purchase_view extra. They close every drawer with closeDrawers rather than only the
            // start one.
            Intent intent = null;
            intent = new Intent(TagihanPgn.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_transaction");
            startActivity(intent);
            drawerLayout.closeDrawers();

        } else if (id == R.id.nav_solrilin_delivery) {
            Intent intent = null;
            intent = new Intent(TagihanPgn.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_delivery");
            startActivity(intent);
            drawerLayout.closeDrawers();

        } else if (id == R.id.nav_solrilin_confirm_chat) {
            Intent intent = null;
            intent = new Intent(TagihanPgn.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_confirm");
            startActivity(intent);
            drawerLayout.closeDrawers();

        } else if (id == R.id.nav_pesanan) {
            Intent intent = null;
            intent = new Intent(TagihanPgn.this, DaftarOrder.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_solrilin_admin) {
            Intent intent = null;
            intent = new Intent(TagihanPgn.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_admin");
            startActivity(intent);
            drawerLayout.closeDrawers();

        } else if (id == R.id.nav_check) {
            Intent intent = null;
            intent = new Intent(TagihanPgn.this, RiwayatCheckStatus.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_agent) {
            Intent intent = null;
            intent = new Intent(TagihanPgn.this, AgentMaps.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_faq) {
            Intent intent = null;
            intent = new Intent(TagihanPgn.this, Support.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.logout) {
            // Logout waits for confirmation, and only Ya calls handleSession. The drawer closes
            // whether or not the user confirms.
            final AlertDialog.Builder logKeluar = new AlertDialog.Builder(this);
            logKeluar.setCancelable(true);
            logKeluar.setMessage("Apakah anda yakin logout dari aplikasi?");
            logKeluar.setPositiveButton("Ya",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            handleSession("logout");
                        }
                    });

            logKeluar.setNegativeButton("Tidak",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            logKeluar.show();
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // Closes the drawer once more for every item, including those whose branch did not close
        // it.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Resets the msst session value through MerchantHelper.resetSessionData, then opens
     * LoginActivity and finishes this screen. The mode string only changes the message: "session"
     * adds a toast, while "logout" and any other value show nothing.
     */
    private void handleSession(final String s) {
        String sLogs = MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs "+sLogs);

        if(s.equals("logout")) { }
        else{
            if(s.equals("session")){ Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show(); }
        }

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Runs one inquiry. onPreExecute blocks the screen with a dialog on the main thread.
     * doInBackground posts the XML request and copies the parsed reply into the activity's fields.
     * onPostExecute, back on the main thread, reads those fields to update the views. Results
     * travel through the shared fields, not through the task's return value, which is always null.
     */
    private class InquiryTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LayoutInflater inflater = LayoutInflater.from(TagihanPgn.this);
            View fv = inflater.inflate(R.layout.start_loading, null);

            // Not cancelable by Back or by an outside touch, so the inquiry button cannot be
            // pressed again while this dialog is up.
            loadingDialog = new android.app.Dialog(TagihanPgn.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(fv);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();

        }

        @Override
        protected String doInBackground(String... arg0) {

            // Reset first, so a failed request leaves an empty body and status. onPostExecute then
            // treats the empty body as a timeout instead of reusing the previous reply.
            responseBody = "";
            transactionStatus = "";
            HttpURLConnection activeConn = null;
            try {
                String finalBaseUrl = baseUrl;

                String userId = MerchantHelper.getMerchantData(TagihanPgn.this, "idm");
                String userPinNew = MerchantHelper.getMerchantData(TagihanPgn.this, "pn");

                String finalTokoPintarKey = MerchantHelper.getMerchantData(TagihanPgn.this, "tn");
                // Request body in the server's XML format. Identity values come from
                // MerchantHelper.getMerchantData under keys idm, nh, imei and pn, plus a generated
                // guid. Only the customer number passes through htmlEncode, which escapes markup
                // characters so it stays inside its accnumber1 element.
                String inputData = "<transaction>" +
                        "<transactioncode>pasti-inquiry</transactioncode>" +
                        "<custno>" + MerchantHelper.getMerchantData(TagihanPgn.this, "idm") + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(TagihanPgn.this, "nh") + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(TagihanPgn.this, "imei") + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(TagihanPgn.this, "-") + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(TagihanPgn.this, "pn") + "</custpin>" +
                        "<userid>" + userId + "</userid><userpin>" + userPinNew + "</userpin>" +
                        "<signature>SIGNATURE_PLACEHOLDER</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "<productcode>GASALAMPGN</productcode>" +
                        "<accnumber1>" + TextUtils.htmlEncode(customerNumber) + "</accnumber1>" +
                        "<accnumber2></accnumber2><accnumber3></accnumber3>" +
                        "<contactnumber></contactnumber>" +
                        "<ref1>123456789</ref1>" +
                        "</transaction>";

                // Send data
                String data;
                StringBuilder sb = new StringBuilder();
                URL send_url = new URL(finalBaseUrl);
                // The read timeout is 180 seconds, giving 180000 ms, to allow slow replies;
                // connecting must succeed within 10 seconds.
                int timeoutSeconds = Integer.parseInt("180");

                // Uses the HTTPS cast whenever the URL text contains "https". Both branches then
                // configure and use the connection the same way.
                if (finalBaseUrl.contains("https")) {

                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) send_url.openConnection();
                    // Stored so the finally block can disconnect whichever connection was opened.
                    activeConn = httpsURLConnection;
                    httpsURLConnection.setReadTimeout(timeoutSeconds * 1000);
                    httpsURLConnection.setConnectTimeout(10000);
                    httpsURLConnection.setRequestMethod("POST");
                    httpsURLConnection.setRequestProperty("Content-Type", "application/xml");
                    httpsURLConnection.setRequestProperty("charset", "utf-8");
                    httpsURLConnection.setRequestProperty("Content-Length", String.valueOf(inputData.length()));
                    httpsURLConnection.setRequestProperty("x-toko-pintar-key", finalTokoPintarKey);
                    httpsURLConnection.setUseCaches(false);
                    httpsURLConnection.setDoInput(true);
                    httpsURLConnection.setDoOutput(true);

                    // The writer is closed before getInputStream is called. getInputStream sends
                    // the request and then waits for the reply.
                    BufferedOutputStream httpsOutputStream = new BufferedOutputStream(httpsURLConnection.getOutputStream());
                    PrintWriter writer = new PrintWriter(httpsOutputStream);
                    writer.write(inputData);
                    writer.flush();
                    writer.close();

                    BufferedReader httpsReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                    // readLine drops line terminators, so reply lines are joined with nothing
                    // between them. responseBody is assigned only after the whole stream has been
                    // read.
                    for (; (data = httpsReader.readLine()) != null; sb.append(data)) ;
                    httpsReader.close();

                    responseBody = sb.toString();

                } else {
                    HttpURLConnection httpURLConnection = (HttpURLConnection) send_url.openConnection();
                    activeConn = httpURLConnection;
                    httpURLConnection.setReadTimeout(timeoutSeconds * 1000);
                    httpURLConnection.setConnectTimeout(10000);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("Content-Type", "application/xml");
                    httpURLConnection.setRequestProperty("charset", "utf-8");
                    httpURLConnection.setRequestProperty("Content-Length", String.valueOf(inputData.length()));
                    httpURLConnection.setRequestProperty("x-toko-pintar-key", finalTokoPintarKey);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);

                    BufferedOutputStream httpOutputStream = new BufferedOutputStream(httpURLConnection.getOutputStream());
                    PrintWriter writer = new PrintWriter(httpOutputStream);
                    writer.write(inputData);
                    writer.flush();
                    writer.close();

                    BufferedReader httpReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    for (; (data = httpReader.readLine()) != null; sb.append(data)) ;
                    httpReader.close();

                    responseBody = sb.toString();
                }

            } catch (IOException e) {
                // On a network or HTTP failure the body stays "". The XML parse below then fails
                // on the empty input, and onPostExecute reports a timeout.
                e.printStackTrace();
            } catch (Exception e) {
                // Any other exception returns at once with responseBody still "", which
                // onPostExecute reports as a timeout.
                return null;
            } finally {
                // Runs on every path, including the early return, so an opened connection is
                // released.
                if (activeConn != null) {
                    activeConn.disconnect();
                }
            }

            // An error reply arrives as JSON containing a status ERR object. It is left unparsed
            // here and shown by onPostExecute.
            if (responseBody.contains("{\"status\":\"ERR\"")) {
                Log.d("PLS_TRACE", "RES Inquiry JSON nih " + responseBody);

            } else {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();

                    InputSource myInputSource = new InputSource();
                    myInputSource.setCharacterStream(new StringReader(responseBody));

                    // Each transaction-status element is copied field by field. If there are
                    // several such elements, later ones overwrite the values taken from earlier
                    // ones.
                    Document doc = db.parse(myInputSource);
                    NodeList nodes = doc.getElementsByTagName("transaction-status");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element element = (Element) nodes.item(i);

                        // Required tags are read through item(0) without a length check. If one is
                        // missing, getElementText receives null and throws, and the catch below
                        // resets transactionStatus. The reply then counts as failed, even though
                        // fields read before the missing tag were already written.
                        NodeList transactioncode = element.getElementsByTagName("tracecode");
                        Element line = (Element) transactioncode.item(0);
                        traceCode = getElementText(line);

                        NodeList transactionstatus = element.getElementsByTagName("transactionstatus");
                        line = (Element) transactionstatus.item(0);
                        transactionStatus = getElementText(line);

                        NodeList requesttime = element.getElementsByTagName("transactiontime");
                        line = (Element) requesttime.item(0);
                        transactionTime = getElementText(line);

                        NodeList inquirycode = element.getElementsByTagName("inquirycode");
                        line = (Element) inquirycode.item(0);
                        inquiryCode = getElementText(line);

                        NodeList inquiryexpired = element.getElementsByTagName("inquiryexpired");
                        line = (Element) inquiryexpired.item(0);
                        inquiryExpired = getElementText(line);

                        NodeList nominalvalue = element.getElementsByTagName("nominal");
                        line = (Element) nominalvalue.item(0);
                        nominal = getElementText(line);
                        Log.d("PGNNML","inquiry"+nominal);

                        NodeList adminfeevalue = element.getElementsByTagName("adminfee");
                        line = (Element) adminfeevalue.item(0);
                        adminFee = getElementText(line);

                        NodeList adminfeeOri = element.getElementsByTagName("adminfeejatis");
                        line = (Element) adminfeeOri.item(0);
                        adminFeeOri = getElementText(line);
                        Log.d("ADMINJATIS",adminFeeOri);

                        NodeList accname = element.getElementsByTagName("accname");
                        line = (Element) accname.item(0);
                        accName = getElementText(line);


                        NodeList billingperiod = element.getElementsByTagName("billingperiod");
                        line = (Element) billingperiod.item(0);
                        billingPeriod = getElementText(line);

                        NodeList refrence1 = element.getElementsByTagName("ref1");
                        line = (Element) refrence1.item(0);
                        ref1 = getElementText(line);

                        NodeList refrence2 = element.getElementsByTagName("ref2");
                        line = (Element) refrence2.item(0);
                        ref2 = getElementText(line);

                        NodeList refrence3 = element.getElementsByTagName("ref3");
                        line = (Element) refrence3.item(0);
                        ref3 = getElementText(line);

                        NodeList productcode = element.getElementsByTagName("productcode");
                        line = (Element) productcode.item(0);
                        productCode = getElementText(line);

                        NodeList accnumber1 = element.getElementsByTagName("accnumber1");
                        line = (Element) accnumber1.item(0);
                        accNumber1 = getElementText(line);

                        NodeList accnumber2 = element.getElementsByTagName("accnumber2");
                        line = (Element) accnumber2.item(0);
                        accNumber2 = getElementText(line);

                        NodeList accnumber3 = element.getElementsByTagName("accnumber3");
                        line = (Element) accnumber3.item(0);
                        accNumber3 = getElementText(line);

                        NodeList contactnumber = element.getElementsByTagName("contactnumber");
                        line = (Element) contactnumber.item(0);
                        contactNumber = getElementText(line);

                        // infolpi has no else branch, so when the tag is absent infoLpi keeps
                        // whatever value an earlier reply left.
                        NodeList infolpi = element.getElementsByTagName("infolpi");
                        if(infolpi.getLength() > 0) {
                            line = (Element) infolpi.item(0);
                            infoLpi = getElementText(line);
                        }

                        // Optional tags from here on fall back to the "NULL" sentinel when absent,
                        // so no value from a previous reply survives in them.
                        NodeList noresi = element.getElementsByTagName("noresi");
                        if(noresi.getLength() > 0) {
                            line = (Element) noresi.item(0);
                            noResi = getElementText(line);
                        }else{
                            noResi = "NULL";
                        }
                        Log.d("PAMBM","listrik_pasca_noresi "+noResi);

                        NodeList tpinalty = element.getElementsByTagName("pinalty");
                        if(tpinalty.getLength() > 0) {
                            line = (Element) tpinalty.item(0);
                            pinalty = getElementText(line);
                        }else{
                            pinalty = "NULL";
                        }
                        Log.d("PAMBM","listrik_pasca_pinalty "+pinalty);

                        NodeList nomorsambungan = element.getElementsByTagName("nomorsambungan");
                        if(nomorsambungan.getLength() > 0) {
                            line = (Element) nomorsambungan.item(0);
                            nomorSambungan = getElementText(line);
                        }else{
                            nomorSambungan = "NULL";
                        }
                        Log.d("PAMBM","listrik_pasca_nomorsambungan "+nomorSambungan);

                        NodeList tbiller = element.getElementsByTagName("biller");
                        if(tbiller.getLength() > 0) {
                            line = (Element) tbiller.item(0);
                            biller = getElementText(line);
                        }else{
                            biller = "NULL";
                        }
                        Log.d("PAMBM","001 "+biller);
                        Log.d("PAMBM","listrik_pasca_biller "+biller);

                        NodeList ispinalty = element.getElementsByTagName("ispinalty");
                        if(ispinalty.getLength() > 0) {
                            line = (Element) ispinalty.item(0);
                            isPinalty = getElementText(line);
                        }else {
                            isPinalty = "NULL";
                        }

                        Log.d("PAMBM","listrik_pasca_ispinalty "+isPinalty);

                        NodeList accalamat = element.getElementsByTagName("accalamat");
                        if(accalamat.getLength() > 0) {
                            line = (Element) accalamat.item(0);
                            accAlamat = getElementText(line);
                        }else{
                            accAlamat = "NULL";
                        }

                        NodeList namapam = element.getElementsByTagName("namapam");
                        if(namapam.getLength() > 0) {
                            line = (Element) namapam.item(0);
                            namaPam = getElementText(line);
                        }else{
                            namaPam = "NULL";
                        }

                        NodeList tpemakaian = element.getElementsByTagName("pemakaian");
                        if(tpemakaian.getLength() > 0) {
                            line = (Element) tpemakaian.item(0);
                            pemakaian = getElementText(line);
                        }else{
                            pemakaian = "NULL";
                        }

                        NodeList materai = element.getElementsByTagName("materai");
                        if(materai.getLength() > 0) {
                            line = (Element) materai.item(0);
                            materaiFee = getElementText(line);
                        }else{
                            materaiFee = "NULL";
                        }

                        NodeList paytagnonair = element.getElementsByTagName("paytagnonair");
                        if(paytagnonair.getLength() > 0) {
                            line = (Element) paytagnonair.item(0);
                            payTagNonAir = getElementText(line);
                        }else{
                            payTagNonAir = "NULL";
                        }

                        NodeList standmeter = element.getElementsByTagName("standmeter");
                        if(standmeter.getLength() > 0) {
                            line = (Element) standmeter.item(0);
                            standMeter = getElementText(line);
                        }else{
                            standMeter = "NULL";
                        }

                        NodeList tbeban = element.getElementsByTagName("beban");
                        if(tbeban.getLength() > 0) {
                            line = (Element) tbeban.item(0);
                            beban = getElementText(line);
                        }else{
                            beban = "NULL";
                        }

                        NodeList ttotalharga = element.getElementsByTagName("totalharga");
                        if(ttotalharga.getLength() > 0) {
                            line = (Element) ttotalharga.item(0);
                            totalHarga = getElementText(line);
                        }else{
                            totalHarga = "NULL";
                        }

                        NodeList tgolongan = element.getElementsByTagName("golongan");
                        if(tgolongan.getLength() > 0) {
                            line = (Element) tgolongan.item(0);
                            golongan = getElementText(line);
                        }else{
                            golongan = "NULL";
                        }

                        NodeList tadminpdam = element.getElementsByTagName("adminpdam");
                        if(tadminpdam.getLength() > 0) {
                            line = (Element) tadminpdam.item(0);
                            adminPdam = getElementText(line);
                        }else{
                            adminPdam = "NULL";
                        }

                        NodeList tpemeliharaan = element.getElementsByTagName("pemeliharaan");
                        if(tpemeliharaan.getLength() > 0) {
                            line = (Element) tpemeliharaan.item(0);
                            pemeliharaan = getElementText(line);
                        }else{
                            pemeliharaan = "NULL";
                        }

                        // periode through isdetailharga are required again: a missing one aborts
                        // the parse through the null element.
                        NodeList tPeriodePgn = element.getElementsByTagName("periode");
                        line = (Element) tPeriodePgn.item(0);
                        periodePgn = getElementText(line);

                        NodeList tvolumepakai = element.getElementsByTagName("volumepakaipgn");
                        line = (Element) tvolumepakai.item(0);
                        volumePakai = getElementText(line);

                        NodeList tajreff = element.getElementsByTagName("ajreff");
                        line = (Element) tajreff.item(0);
                        ajReference = getElementText(line);

                        NodeList tjmltagihan = element.getElementsByTagName("jmltagihan");
                        line = (Element) tjmltagihan.item(0);
                        jmlTagihan = getElementText(line);

                        NodeList tbiayaadmin = element.getElementsByTagName("biayaadminpgn");
                        line = (Element) tbiayaadmin.item(0);
                        biayaAdminPgn = getElementText(line);

                        NodeList totalbayar = element.getElementsByTagName("totalbayarpgn");
                        line = (Element) totalbayar.item(0);
                        totalBayarPgn = getElementText(line);
                        Log.d("TAGPGN","listrik_pasca_totalbayarpgn "+totalBayarPgn);

                        NodeList isDetHarga = element.getElementsByTagName("isdetailharga");
                        line = (Element) isDetHarga.item(0);
                        isDetailHarga = getElementText(line);

                        NodeList issurabaya = element.getElementsByTagName("issurabaya");
                        if(issurabaya.getLength() > 0) {
                            line = (Element) issurabaya.item(0);
                            isSurabaya = getElementText(line);
                        }else{
                            isSurabaya = "NULL";
                        }

                        // Each pass of this loop searches the whole transaction-status element and
                        // takes the first match, so every pass assigns the same four values. The
                        // result is the first kodetarif, jatuhtempo, standmeter and retribusi in
                        // the element, wherever they sit. Without a detailsurabaya tag all four
                        // become "NULL", overriding the standmeter value read above.
                        NodeList detailsurabaya = element.getElementsByTagName("detailsurabaya");
                        if(detailsurabaya.getLength() > 0) {
                            for (int j = 0; j < detailsurabaya.getLength(); j++) {

                                NodeList tkdetarif = element.getElementsByTagName("kodetarif");
                                if(tkdetarif.getLength() > 0) {
                                    line = (Element) tkdetarif.item(0);
                                    kodeTarif = getElementText(line);
                                }else{
                                    kodeTarif = "NULL";
                                }

                                NodeList tjatuhtempo = element.getElementsByTagName("jatuhtempo");
                                if(tjatuhtempo.getLength() > 0) {
                                    line = (Element) tjatuhtempo.item(0);
                                    jatuhTempo = getElementText(line);
                                }else{
                                    jatuhTempo = "NULL";
                                }

                                NodeList tstandmeter = element.getElementsByTagName("standmeter");
                                if(tstandmeter.getLength() > 0) {
                                    line = (Element) tstandmeter.item(0);
                                    standMeter = getElementText(line);
                                }else{
                                    standMeter = "NULL";
                                }

                                NodeList tretribusi = element.getElementsByTagName("retribusi");
                                if(tretribusi.getLength() > 0) {
                                    line = (Element) tretribusi.item(0);
                                    retribusi = getElementText(line);
                                }else{
                                    retribusi = "NULL";
                                }

                            }
                        }else{
                            kodeTarif = "NULL";
                            jatuhTempo = "NULL";
                            standMeter = "NULL";
                            retribusi = "NULL";
                        }

                        // Uses the same pattern for up to six period and amount pairs. Tags
                        // periodeym1 to periodeym6 and hargatagihan1 to hargatagihan6 are looked
                        // up across the whole element, and any missing one becomes "NULL". Without
                        // a detailharga tag, all twelve values are reset to "NULL".
                        NodeList detailharga = element.getElementsByTagName("detailharga");
                        if(detailharga.getLength() > 0) {
                            for (int k = 0; k < detailharga.getLength(); k++) {

                                NodeList tperiodeym1 = element.getElementsByTagName("periodeym1");
                                if(tperiodeym1.getLength() > 0) {
                                    line = (Element) tperiodeym1.item(0);
                                    periodeYm1 = getElementText(line);
                                }else{
                                    periodeYm1 = "NULL";
                                }

                                NodeList thargatagihan1 = element.getElementsByTagName("hargatagihan1");
                                if(thargatagihan1.getLength() > 0) {
                                    line = (Element) thargatagihan1.item(0);
                                    hargaTagihan1 = getElementText(line);
                                }else{
                                    hargaTagihan1 = "NULL";
                                }

                                NodeList tperiodeym2 = element.getElementsByTagName("periodeym2");
                                if(tperiodeym2.getLength() > 0) {
                                    line = (Element) tperiodeym2.item(0);
                                    periodeYm2 = getElementText(line);
                                }else{
                                    periodeYm2 = "NULL";
                                }

                                NodeList thargatagihan2 = element.getElementsByTagName("hargatagihan2");
                                if(thargatagihan2.getLength() > 0) {
                                    line = (Element) thargatagihan2.item(0);
                                    hargaTagihan2 = getElementText(line);
                                }else{
                                    hargaTagihan2 = "NULL";
                                }

                                NodeList tperiodeym3 = element.getElementsByTagName("periodeym3");
                                if(tperiodeym3.getLength() > 0) {
                                    line = (Element) tperiodeym3.item(0);
                                    periodeYm3 = getElementText(line);
                                }else{
                                    periodeYm3 = "NULL";
                                }

                                NodeList thargatagihan3 = element.getElementsByTagName("hargatagihan3");
                                if(thargatagihan3.getLength() > 0) {
                                    line = (Element) thargatagihan3.item(0);
                                    hargaTagihan3 = getElementText(line);
                                }else{
                                    hargaTagihan3 = "NULL";
                                }

                                NodeList tperiodeym4 = element.getElementsByTagName("periodeym4");
                                if(tperiodeym4.getLength() > 0) {
                                    line = (Element) tperiodeym4.item(0);
                                    periodeYm4 = getElementText(line);
                                }else{
                                    periodeYm4 = "NULL";
                                }

                                NodeList thargatagihan4 = element.getElementsByTagName("hargatagihan4");
                                if(thargatagihan4.getLength() > 0) {
                                    line = (Element) thargatagihan4.item(0);
                                    hargaTagihan4 = getElementText(line);
                                }else{
                                    hargaTagihan4 = "NULL";
                                }

                                NodeList tperiodeym5 = element.getElementsByTagName("periodeym5");
                                if(tperiodeym5.getLength() > 0) {
                                    line = (Element) tperiodeym5.item(0);
                                    periodeYm5 = getElementText(line);
                                }else{
                                    periodeYm5 = "NULL";
                                }

                                NodeList thargatagihan5 = element.getElementsByTagName("hargatagihan5");
                                if(thargatagihan5.getLength() > 0) {
                                    line = (Element) thargatagihan5.item(0);
                                    hargaTagihan5 = getElementText(line);
                                }else{
                                    hargaTagihan5 = "NULL";
                                }

                                NodeList tperiodeym6 = element.getElementsByTagName("periodeym6");
                                if(tperiodeym6.getLength() > 0) {
                                    line = (Element) tperiodeym6.item(0);
                                    periodeYm6 = getElementText(line);
                                }else{
                                    periodeYm6 = "NULL";
                                }

                                NodeList thargatagihan6 = element.getElementsByTagName("hargatagihan6");
                                if(thargatagihan6.getLength() > 0) {
                                    line = (Element) thargatagihan6.item(0);
                                    hargaTagihan6 = getElementText(line);
                                }else{
                                    hargaTagihan6 = "NULL";
                                }

                            }
                        }
                        else{
                            periodeYm1 = "NULL";
                            hargaTagihan1 = "NULL";
                            periodeYm2 = "NULL";
                            hargaTagihan2 = "NULL";
                            periodeYm3 = "NULL";
                            hargaTagihan3 = "NULL";
                            periodeYm4 = "NULL";
                            hargaTagihan4 = "NULL";
                            periodeYm5 = "NULL";
                            hargaTagihan5 = "NULL";
                            periodeYm6 = "NULL";
                            hargaTagihan6 = "NULL";
                        }
                    }

                } catch (Exception e) {
                    // Covers both malformed XML and missing required tags. Clearing the status
                    // makes a non-empty reply end in the failure toast rather than the bill panel.
                    e.printStackTrace();
                    transactionStatus = "";
                }
            }

            return null;

        }

        /**
         * Chooses one of four outcomes, each of which dismisses the loading dialog. A JSON ERR
         * reply is shown through appPrefs, and an empty body is reported as a timeout. Status
         * "000" formats and displays the bill. Any other status gives a failure toast carrying the
         * code. An exception while formatting also ends in a failure toast.
         */
        @Override
        protected void onPostExecute(String requestCode) {

            if (responseBody.contains("{\"status\":\"ERR\"")) {
                loadingDialog.dismiss();
                // A "[" anywhere in the body selects the array form of the error dialog; the
                // "finishx" string is passed to appPrefs unchanged.
                if (responseBody.contains("[")) {
                    appPrefs.showJsonErrorArray("finishx", responseBody);
                } else {
                    appPrefs.showJsonMessage("finishx", responseBody);


                }
                return;
            }

            // An empty body means the request failed or returned nothing, because doInBackground
            // cleared it before sending.
            if(responseBody.equals("") || responseBody == null){
                Toast.makeText(TagihanPgn.this, "TIME OUT!, cek koneksi dan riwayat mutasi",
                        Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();

            }
            else {
                try {

                // Only the exact status "000" counts as success.
                if (transactionStatus.equals("000")) {
                    String tanggalupdate = "";
                    String tanggalUpdateArray[] = new String[5];

                    DateFormat format = null;
                    DateFormat format2 = null;
                    DateFormat format3 = null;

                    // billingPeriod holds one, two or three yyyyMM periods separated by a single character
                    if (billingPeriod.length() == 6) {

                        // Single period example: "202401" parses as January 2024, and MMM-yy
                        // formats it as "Jan-24" under an English default locale. tanggalupdate is
                        // built only for logging.
                        format = new SimpleDateFormat("yyyyMM");
                        format2 = new SimpleDateFormat("MMM-yy");

                        Date date = null;
                        try {
                            date = format.parse(billingPeriod);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // If the parse failed, date is still null and format throws here; the
                        // outer catch turns that into the failure toast.
                        periodeText = format2.format(date);
                        tanggalupdate = billingPeriod + "-" + periodeText;
                        Log.d("TanggalBln", tanggalupdate);

                    } else if (billingPeriod.length() == 13) {

                        // Two six-character periods around one separator at index 6. For example,
                        // "202401,202402" splits into substring(0,6) "202401" and substring(7,13)
                        // "202402", giving "Jan-24;Feb-24". The separator character itself is
                        // never checked.
                        tanggalUpdateArray[0] = billingPeriod;
                        tanggalUpdateArray[1] = tanggalUpdateArray[0].substring(0, 6);
                        tanggalUpdateArray[2] = tanggalUpdateArray[0].substring(7, 13);
                        Log.d("TanggalBlnBln", tanggalUpdateArray[0] + " - " + tanggalUpdateArray[1] + "-" + tanggalUpdateArray[2]);

                        format = new SimpleDateFormat("yyyyMM");
                        format2 = new SimpleDateFormat("MMM-yy");

                        Date date = null;
                        Date date2 = null;
                        try {
                            date = format.parse(tanggalUpdateArray[1]);
                            date2 = format.parse(tanggalUpdateArray[2]);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String AwalTanggal = format2.format(date);
                        String AkhirTanggal = format2.format(date2);
                        periodeText = AwalTanggal + ";" + AkhirTanggal;
                        tanggalupdate = billingPeriod + "-" + periodeText;
                        Log.d("TanggalBln", tanggalupdate);

                    } else if (billingPeriod.length() == 20) {

                        // Three periods at offsets 0, 7 and 14, so "202401,202402,202403" becomes
                        // "Jan-24;Feb-24;Mar-24".
                        tanggalUpdateArray[0] = billingPeriod;
                        tanggalUpdateArray[1] = tanggalUpdateArray[0].substring(0, 6);
                        tanggalUpdateArray[2] = tanggalUpdateArray[0].substring(7, 13);
                        tanggalUpdateArray[3] = tanggalUpdateArray[0].substring(14, 20);

                        format = new SimpleDateFormat("yyyyMM");
                        format2 = new SimpleDateFormat("MMM-yy");

                        Date date = null;
                        Date date2 = null;
                        Date date3 = null;
                        try {
                            date = format.parse(tanggalUpdateArray[1]);
                            date2 = format.parse(tanggalUpdateArray[2]);
                            date3 = format.parse(tanggalUpdateArray[3]);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String AwalTanggal = format2.format(date);
                        String AkhirTanggal = format2.format(date2);
                        String AkhirTanggal2 = format2.format(date3);
                        periodeText = AwalTanggal + ";" + AkhirTanggal + ";" + AkhirTanggal2;
                        tanggalupdate = billingPeriod + "-" + periodeText;
                        Log.d("TanggalBln", tanggalupdate);

                    } else {
                        Log.d("IDINQUIRY", billingPeriod);
                        // Any other length is shown unformatted.
                        periodeText = billingPeriod;
                    }

                    // Revealed before the amounts are parsed, so it stays visible even when the
                    // parsing below throws.
                    confirmButton.setVisibility(View.VISIBLE);

                    // Nominal & Total Bayar
                    nominalInt = Integer.parseInt(nominal);
                    // nominal and adminFee must be whole-number strings. "150000" and "2500" give
                    // totalBayarValue 152500.0. A value such as "150000.00" makes parseInt throw,
                    // and the catch shows the failure toast.
                    adminInt = Integer.parseInt(adminFee);
                    totalBayarValue = nominalInt + adminInt;
                    NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
                    DecimalFormat decimal = (DecimalFormat) formatter;

                    // Display texts use US grouping, so "150000" becomes "150,000" and "2500"
                    // becomes "2,500". The shown total comes from the reply's totalbayarpgn, for
                    // example "152500" becomes "152,500", not from the sum computed above.
                    double a_parsenominal = Double.parseDouble(nominal);
                    double a_parseadminfee = Double.parseDouble(adminFee);
                    double a_parsetotalbayar = Double.parseDouble(totalBayarPgn);
                    tagihanText = decimal.format(a_parsenominal);
                    adminFeeText = decimal.format(a_parseadminfee);
                    totalBayarText = decimal.format(a_parsetotalbayar);

                    // Filling hrgView here is what unlocks the print and confirm handlers; the
                    // next edit of the number clears it again.
                    pelangganLayout.setVisibility(View.VISIBLE);
                    idPelView.setText(accNumber1);
                    namaPelView.setText(accName);
                    periodeView.setText(periodeText);
                    tagihanPelView.setText("Rp. " + tagihanText);
                    adminPelView.setText("Rp. " + adminFeeText);
                    hrgView.setText("Rp. " + totalBayarText);
                    totalView.setText("Total Tagihan");

                    loadingDialog.dismiss();

                } else {
                    Log.d("TIMERSAVE2", "TRY AGAIN");
                    // After a failed parse transactionStatus is empty, so the toast then shows
                    // nothing between the parentheses.
                    Toast.makeText(TagihanPgn.this, "Proses Inquiry Gagal (" +
                            transactionStatus + ")", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
                } catch (Exception e) {
                    Log.e("TagIn",e.getMessage(),e);
                    Toast.makeText(TagihanPgn.this, "Proses Inquiry Gagal",
                            Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            }

        }

    }

    /**
     * Clears the static label only if it still points at this activity's view, then closes the
     * session helper and the database helper opened in onCreate.
     */
    @Override
    protected void onDestroy() {
        if (saldoText == findViewById(R.id.textView4)) saldoText = null;
        sessionHelper.close();
        dbHelper.close();
        super.onDestroy();
    }
}
