/*
 * Drives a postpaid electricity bill screen. The user types or picks a customer number, and an
 * AsyncTask posts an XML inquiry and parses the reply. The result is shown, then handed to the
 * print, share or payment confirmation screens. onCreate wires the views and buttons, then
 * loadTagihanView, loadProfile and loadProviderName fill the header, the user's name and balance,
 * and the provider name from local SQLite tables. InquiryTask writes the parsed reply into
 * activity fields such as accNumber1, nominal, isPinalty and totalBayar, and the share button,
 * openConfirmation and openPrintPage only read those fields, so they depend on a finished inquiry.
 * Editing the number clears the shown result, and the print and buy buttons stay gated on a
 * non-empty total text.
 */
package lpi.myboss.Tagihan.Listrik;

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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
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

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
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

import app.solrilin.api.CircleTransform;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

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

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Activity that also listens for its own drawer items. All screen state lives in its fields, which
 * the UI callbacks and InquiryTask share on the same instance.
 */
public class TagihanListrik extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    DatabaseHelper dbHelper;
    /**
     * Opened in onCreate and closed in onDestroy, so it must not be used after the activity is
     * destroyed.
     */
    private DataSyncHelper cacheHelper;
    /**
     * Readable handle from dbHelper, used by every rawQuery in this class. It is released through
     * dbHelper.close() in onDestroy.
     */
    SQLiteDatabase database;
    MerchantHelper sessionHelper;

    /**
     * Values from the launching intent. They serve as fallbacks when the local tables have no row
     * for the header or provider.
     */
    String extraNama,extraInfo,extraEnable,extraIconText,extraKode;
    String extraProvider ,extraProductCode,extraProductStatus;
    /**
     * tagihanTitle and tagihanInfo fill the header. The user and store fields come from
     * loadProfile, and storeName and storeAddress also go into the receipt, print and confirmation
     * extras.
     */
    String tagihanTitle,tagihanInfo,userName,userPhone,saldo,userPin,storeName,storeAddress;
    /**
     * Penalty amount parsed from pinaltyText. It is set only when the inquiry reply flags a
     * penalty with the exact text TRUE.
     */
    int pinaltyValue;
    DrawerLayout drawerLayout;
    Cursor profileCursor,saldoCursor,menuCursor,tagihanCursor,detailCursor, providerCursor;
    /**
     * Parallel arrays: the label at index i pairs with the icon at index i, so both must keep the
     * same length and order.
     */
    String[] layerx = { "Saya", "Favorit", "Riwayat", "Pengaturan", "Hubungi Kami" };
    int[] lconx = { R.mipmap.ic_saya,R.mipmap.ic_favorite,R.mipmap.ic_riwayat,R.mipmap.ic_pengaturan,R.mipmap.ic_hubungi };
    String infoLpi, contactNumber;

    TextView idPelangganView,namaPelangganView,periodeView,tagihanPelangganView,adminView,hargaView,pinaltyValueView;
    TextView totalView, tagihanView , infoView ,pinaltyLabel;
    RelativeLayout pelangganLayout ;
    EditText phoneInput;
    Button printButton,shareButton,inquiryButton,buyButton;
    ImageView menuImage,profileImage,contactButton;
    /**
     * Static so setSaldoText can reach the balance label without an instance. Each onCreate
     * rebinds it, and onDestroy clears it only if it still points at this activity's view.
     */
    static TextView saldoView;
    TextView namaLabel,hpLabel;

    /**
     * Integer parts of the last inquiry's bill amount and admin fee, added together into
     * totalNominal.
     */
    int nominalValue,adminValue;
    String saldoLabel;
    /**
     * Created in InquiryTask.onPreExecute. Every outcome branch of onPostExecute dismisses it.
     */
    Dialog loadingDialog;

    /**
     * Raw values from the inquiry reply. Each parse overwrites them, and the share, print and
     * confirmation steps read them later without re-fetching.
     */
    String traceCode,transactionStatus,transactionTime,inquiryCode,inquiryExpired,isPinalty;
    /**
     * nominal and adminFee hold the server's unformatted numbers. The ...Text fields, totalBayar
     * and pinaltyString hold US-grouped display strings built in onPostExecute, for example 152500
     * shown as 152,500.
     */
    String nominal,adminFee, adminFeeJatis,accName,billingPeriod,adminFeeText,tagihanNominalText,totalBayar,receiptText,pinaltyText,pinaltyString;
    /**
     * periodeTagihan is the display form of billingPeriod built in onPostExecute. powerCategory
     * and subscriberSegment fall back to a dash when the reply has no matching tags.
     */
    String ref1,ref2,ref3,productCode, accNumber1,accNumber2,accNumber3,subscriberSegment,powerCategory,periodeTagihan;
    /**
     * Total charged for the bill: amount plus admin fee, plus pinaltyValue when the penalty flag
     * is TRUE.
     */
    double totalNominal;
    /**
     * Inquiry endpoint, resolved once when the activity object is constructed, before onCreate
     * runs.
     */
    final String serverUrl = MerchantHelper.replaceBaseUrl(this,MerchantHelper.electricityBillCheckUrl);
    /**
     * Raw body of the last inquiry reply. It is reset to empty at the start of each run and stays
     * empty when the connection fails.
     */
    String responseXml;
    String providerName ;
    int timeoutMillis = 60 * 1000;
    /**
     * customerNumber is the cleaned number sent in the inquiry. cleanedPhone holds an intermediate
     * form of a picked contact's number during normalisation.
     */
    String customerNumber ,cleanedPhone;
    String contactPhone;

    /**
     * Sets up the toolbar, drawer and custom action bar, opens the databases, reads the intent
     * extras, and binds the views and listeners. It then fills the header, profile and provider
     * name. The loaders run last because they write into views bound above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtains the analytics instance for this context; the returned object is not kept.
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.tagihan_listrik_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer. syncState below sets the
        // icon to match the drawer's current open or closed state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        // Custom action bar layout; the default title is hidden just above so only this view
        // shows.
        View v = getLayoutInflater().inflate(R.layout.my_action_bar, null);
        actionBar.setCustomView(v);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        Drawable bottomDrawable = getResources().getDrawable(R.drawable.actionbar_background);
        actionBar.setBackgroundDrawable(bottomDrawable);

        sessionHelper = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        cacheHelper = new DataSyncHelper(this);
        // Must be opened before any use; onDestroy closes it.
        cacheHelper.open();
        database = dbHelper.getReadableDatabase();

        // getStringExtra returns null for a missing key rather than throwing. The dash defaults
        // therefore apply only if reading the intent itself throws.
        try{
            extraKode = getIntent().getStringExtra("S_KODE");
            extraNama = getIntent().getStringExtra("S_NAMA");
            extraInfo = getIntent().getStringExtra("S_INFO");
            extraEnable = getIntent().getStringExtra("S_ENABLE");
            extraIconText = getIntent().getStringExtra("S_ICON_TEXT");
            extraProvider = getIntent().getStringExtra("S_NAMA_PROVIDER");
            extraProductCode = getIntent().getStringExtra("S_KODE_PRODUCT");
            extraProductStatus = getIntent().getStringExtra("S_STATUS_PRODUCT");
        }catch(Exception ez){
            extraKode = "-";
            extraNama = "-";
            extraInfo = "-";
            extraEnable = "-";
            extraIconText = "-";
            extraProvider = "-";
            extraProductCode = "-";
            extraProductStatus = "-";
        }

        namaLabel = (TextView) findViewById(R.id.textView2);
        hpLabel = (TextView) findViewById(R.id.textView3);
        saldoView = (TextView) findViewById(R.id.textView4);
        phoneInput= (EditText) findViewById(R.id.editText3);


        profileImage = (ImageView) findViewById(R.id.imageView_round);
        menuImage = (ImageView) findViewById(R.id.imV);
        tagihanView = (TextView) findViewById(R.id.tv_tagihan);
        infoView = (TextView) findViewById(R.id.tv_info);
        totalView = (TextView) findViewById(R.id.textView9);
        hargaView = (TextView) findViewById(R.id.hrg_d);

        printButton = (Button) findViewById(R.id.btnPrintTagihan);
        shareButton = (Button) findViewById(R.id.btnShareTagihan);
        inquiryButton = (Button) findViewById(R.id.imageView5);
        buyButton = (Button) findViewById(R.id.btnBeli);
        contactButton = (ImageView) findViewById(R.id.imageView6);

        idPelangganView = (TextView) findViewById(R.id.tv_id_pelanggan);
        namaPelangganView = (TextView) findViewById(R.id.tv_nama_pelanggan);
        periodeView = (TextView) findViewById(R.id.tv_periode_pelanggan);
        tagihanPelangganView = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
        adminView = (TextView) findViewById(R.id.tv_admin_pelanggan);
        pinaltyLabel = (TextView) findViewById(R.id.textViewPinalty);
        pinaltyValueView = (TextView) findViewById(R.id.tv_pinalty_pelanggan);

        // The penalty row starts hidden and is shown only when an inquiry reply sets the penalty
        // flag to TRUE.
        pinaltyLabel.setVisibility(View.GONE);
        pinaltyValueView.setVisibility(View.GONE);

        pelangganLayout = (RelativeLayout) findViewById(R.id.pelanggan);
        // The result panel stays hidden until a successful inquiry fills it.
        pelangganLayout.setVisibility(View.GONE);

        // Clears the field first, then opens the contacts picker with request code 1.
        // onActivityResult appends the chosen number. Clearing also fires the text watcher, which
        // hides any old result.
        contactButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                phoneInput.setText(null);

                final Uri uri = ContactsContract.Contacts.CONTENT_URI;
                final Intent intent = new Intent(Intent.ACTION_PICK, uri);
                startActivityForResult(intent, 1);
            }
        });

        // Any edit to the number invalidates the result on screen. The panel is hidden and every
        // result text, including hargaView, is blanked, which re-arms the empty-total guard in the
        // print and buy handlers.
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {

                pelangganLayout.setVisibility(View.GONE);

                idPelangganView.setText("");
                namaPelangganView.setText("");
                periodeView.setText("");
                tagihanPelangganView.setText("");
                adminView.setText("");
                hargaView.setText("");
                totalView.setText("");
            }
        });

        // Strips dashes and spaces before the inquiry and keeps every other character. Whichever
        // branch runs, neither character is left, for example 5123-456 789 becomes 5123456789.
        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                customerNumber = phoneInput.getText().toString();

                if(customerNumber.contains("-"))
                {
                    customerNumber = customerNumber.replaceAll("-","");

                    if(customerNumber.contains(" "))
                    {
                        customerNumber = customerNumber.replaceAll(" ","");
                    }
                }
                else if(customerNumber.contains(" "))
                {
                    customerNumber = customerNumber.replaceAll(" ","");

                    if(customerNumber.contains("-"))
                    {
                        customerNumber = customerNumber.replaceAll("-","");
                    }
                }

                Log.d("BLNNO",customerNumber);

                // A number that is empty after cleaning never reaches the network; a toast asks
                // for a correct number instead.
                if (customerNumber.length() > 0) {
                    // Each tap creates a new task, because an AsyncTask instance can execute only
                    // once.
                    new InquiryTask().execute();

                } else {
                    Toast.makeText(TagihanListrik.this, "Silahkan Masukan Nomor Pelanggan Dengan Benar", Toast.LENGTH_SHORT).show();
                }

            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty total means no successful inquiry since the last edit, so printing is
                // refused with a prompt.
                int lengthHarga = hargaView.getText().length();
                if (lengthHarga == 0) {
                    Toast.makeText(TagihanListrik.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                } else {
                    openPrintPage();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The pattern reads two-digit year, month, day, hour and minute, and the SS slot
                // as milliseconds. The target pattern drops seconds, so the display shows day,
                // month, year, hour and minute.
                SimpleDateFormat sourceFormat = new SimpleDateFormat("yyMMddHHmmSS");
                // parsing string ke object dari SimpleDateFormat
                Date parsed = null;
                try {
                    parsed = sourceFormat.parse(transactionTime);
                } catch (Exception e){ e.printStackTrace(); }

                // Before any inquiry, transactionTime is unset and parsing fails. This guard then
                // asks for an inquiry instead of sharing an incomplete receipt.
                if (parsed == null) {
                    Toast.makeText(TagihanListrik.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                    return;
                }
                SimpleDateFormat targetFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
                String formattedTime = targetFormat.format(parsed);

                // isPinalty is the literal NULL when the reply had no flag tag. Only TRUE adds the
                // penalty line, and NULL and other values give the same text. An empty flag builds
                // nothing, leaving receiptText from any earlier share.
                int isPinaltyLength = isPinalty.length();
                if(isPinaltyLength>0)
                {
                    if(isPinalty.equals("NULL"))
                    {
                        receiptText = "Elektronik Struk "
                                +storeName
                                +"\nINQUIRY PLN PASCA\n"
                                +formattedTime
                                +"\nID PEL : "+accNumber1
                                +"\nNama : "+accName
                                +"\nPeriode : "+periodeTagihan
                                +"\nTagihan : Rp. "+tagihanNominalText
                                +"\nAdmin Bank : Rp. "+adminFeeText
                                +"\nTotal Bayar : Rp. "+totalBayar;
                    }
                    else if(isPinalty.equals("TRUE"))
                    {
                        receiptText = "Elektronik Struk "
                                +storeName
                                +"\nINQUIRY PLN PASCA\n"
                                +formattedTime
                                +"\nID PEL : "+accNumber1
                                +"\nNama : "+accName
                                +"\nPeriode : "+periodeTagihan
                                +"\nTagihan : Rp. "+tagihanNominalText
                                +"\nAdmin Bank : Rp. "+adminFeeText
                                +"\nPinalty : Rp. "+pinaltyString
                                +"\nTotal Bayar : Rp. "+totalBayar;
                    }
                    else
                    {
                        receiptText = "Elektronik Struk "
                                +storeName
                                +"\nINQUIRY PLN PASCA\n"
                                +formattedTime
                                +"\nID PEL : "+accNumber1
                                +"\nNama : "+accName
                                +"\nPeriode : "+periodeTagihan
                                +"\nTagihan : Rp. "+tagihanNominalText
                                +"\nAdmin Bank : Rp. "+adminFeeText
                                +"\nTotal Bayar : Rp. "+totalBayar;
                    }
                }

                // Hands the finished receipt text to the helper's share action.
                sessionHelper.shareText(receiptText );
            }
        });


        // Hidden until an inquiry reply arrives; onPostExecute shows it before it checks the
        // status.
        buyButton.setVisibility(View.INVISIBLE);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same empty-total guard as printing: buying needs a result shown since the last
                // edit.
                int lengthHarga = hargaView.getText().length();
                if (lengthHarga == 0) {
                    Toast.makeText(TagihanListrik.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                } else {
                    // Clearing the field fires the text watcher and blanks the result, so a new
                    // inquiry is needed after confirming. The fields read by openConfirmation are
                    // not touched by the watcher.
                    phoneInput.setText("");
                    openConfirmation();
                }
                Log.d("SALDOTAGIHAN", saldoLabel + "--" + totalNominal);
            }
        });

        // Header first, then user data and balance, then provider name. loadProviderName may show
        // a service-closed notice once the screen is built.
        loadTagihanView();
        loadProfile();
        loadProviderName();
    }

    /**
     * Fills the round profile photo, the balance label and the user and store fields. The photo
     * comes from a blob in tabel_setting and may be replaced by a remote image through Picasso.
     * The balance comes from the saldo row. Runs from onCreate and again from onResume, so
     * returning to this screen refreshes the balance.
     */
    private void loadProfile() {
        Log.d("SID", "RUN");
        try {
            // Column 7 of the foto_profil row holds the stored image bytes; a null column means no
            // photo was saved.
            profileCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            profileCursor.moveToFirst();
            if (profileCursor.getCount() > 0) {
                if (!profileCursor.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] phptbtyeArray = profileCursor.getBlob(7);
                    Bitmap immagex = BitmapFactory.decodeByteArray(phptbtyeArray, 0, phptbtyeArray.length);

                    profileImage.setImageBitmap(toCircleBitmap(immagex));

                    try{
                        // The remote image is used only when its URL contains one of the two
                        // substrings checked below. In that case Picasso shows image_ppc while
                        // loading and then the cropped remote image, replacing the local bitmap.
                        String img_url = MerchantHelper.getMerchantData(this,"fp");
                        Log.d("USERACCOUNT","FOTO "+img_url);

                        if(img_url.contains("tokopintar")|| img_url.contains("bersama"))
                        {
                            Picasso.get().load(MerchantHelper.replaceBaseUrl(this,img_url))
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(profileImage);
                        }
                        else
                        {
                            Log.d("USERACCOUNT","FOTO NOT LOAD "+img_url);
                        }
                    }catch(Exception eeee)
                    {
                        Log.d("USERACCOUNT","FOTO MainActivity ERR");
                    }

                } else {
                    Log.d("SID", "c_foto isNull");
                    // No stored bytes, so the bundled default picture is cropped and shown
                    // instead.
                    Bitmap immagex = BitmapFactory
                            .decodeResource(getResources(), R.drawable.image_pp);
                    profileImage.setImageBitmap(toCircleBitmap(immagex));
                }
            } else {
                Log.d("SID", "c_foto<0");
                Bitmap immagex = BitmapFactory
                        .decodeResource(getResources(), R.drawable.image_pp);
                profileImage.setImageBitmap(toCircleBitmap(immagex));
            }
        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();

        }
        // Closed outside the try, so an exception in the photo code still releases the cursor.
        if (profileCursor != null) profileCursor.close();
        try {
            saldoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            saldoCursor.moveToFirst();
            if (saldoCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                // Column 1 holds the balance as a numeric string. If no row exists, saldo keeps
                // its previous value.
                saldo = saldoCursor.getString(1);


            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        if (saldoCursor != null) saldoCursor.close();


        // Reread on every call, so values changed elsewhere appear after onResume. The PIN and
        // store fields are passed on by openConfirmation and openPrintPage.
        userName = MerchantHelper.getDatabaseString(this, "nama");
        userPhone = MerchantHelper.getDatabaseString(this, "hp");
        userPin = MerchantHelper.getDatabaseString(this, "pin");
        storeName= MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");

        namaLabel.setText(userName);
        hpLabel.setText(userPhone);

        // Without a balance the label is left as it was, but the name and phone above are already
        // set.
        if (saldo == null) return;
        // Formatted with US grouping, for example 1250000 becomes Rp. 1,250,000.
        double doubleSaldo = Double.parseDouble(saldo);
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
        DecimalFormat formats = (DecimalFormat) formatter;
        String saldoText = "Rp. " + formats.format(doubleSaldo);

        saldoView.setText(saldoText);
    }

    /**
     * Lets other code update the balance label of the activity that last bound it. It does nothing
     * once onDestroy has cleared the reference.
     */
    public static void setSaldoText(String saldoOnDialog)
    {
        if (saldoView == null) return;
        saldoView.setText(saldoOnDialog);
        Log.d("TAGSALDO","test"+saldoOnDialog);
    }

    /**
     * Builds a text summary of the last inquiry and starts the confirmation screen with request
     * code 190, passing both the raw server values and their formatted display forms. It reads
     * only fields filled by InquiryTask, so it is reached only through the buy button's
     * non-empty-total guard.
     */
    private void openConfirmation() {

        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyMMddHHmmSS");
        // parsing string ke object dari SimpleDateFormat
        Date parsed = null;
        try {
            parsed = sourceFormat.parse(transactionTime);
        } catch (Exception e){ e.printStackTrace(); }

        // mengubah objek yang telah diparsing ke tipe format yang baru
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
        // An unparseable time gives an empty string instead of stopping the flow. The share
        // handler refuses in the same case.
        String formattedTime = parsed != null ? targetFormat.format(parsed) : "";


        // Same three-way choice as the share text: the penalty line appears only for TRUE, and an
        // empty flag leaves the summary empty.
        int isPinaltyLength = isPinalty.length();
        String detailRinci ="";
        if(isPinaltyLength>0)
        {
            if(isPinalty.equals("NULL"))
            {
                detailRinci = "TAGIHAN PLN PASCA\n"
                        +formattedTime
                        +"\nID PEL : "+accNumber1
                        +"\nNama : "+accName
                        +"\nPeriode : "+periodeTagihan
                        +"\nTagihan : Rp. "+tagihanNominalText
                        +"\nAdmin Bank : Rp. "+adminFeeText
                        +"\nTotal Bayar : Rp. "+totalBayar;
            }
            else if(isPinalty.equals("TRUE"))
            {
                detailRinci = "TAGIHAN PLN PASCA\n"
                        +formattedTime
                        +"\nID PEL : "+accNumber1
                        +"\nNama : "+accName
                        +"\nPeriode : "+periodeTagihan
                        +"\nTagihan : Rp. "+tagihanNominalText
                        +"\nAdmin Bank : Rp. "+adminFeeText
                        +"\nPinalty : Rp. "+pinaltyString
                        +"\nTotal Bayar : Rp. "+totalBayar;
            }
            else
            {
                detailRinci = "TAGIHAN PLN PASCA\n"
                        +formattedTime
                        +"\nID PEL : "+accNumber1
                        +"\nNama : "+accName
                        +"\nPeriode : "+periodeTagihan
                        +"\nTagihan : Rp. "+tagihanNominalText
                        +"\nAdmin Bank : Rp. "+adminFeeText
                        +"\nTotal Bayar : Rp. "+totalBayar;
            }
        }

        Intent serviceConfirm = new Intent(TagihanListrik.this, TPConfirm.class);
        // The receiving screen looks up extras by key, so key names, including the spelling
        // data_headaer, must match what it reads.
        serviceConfirm.putExtra("info_transaksi", "Tagihan");
        serviceConfirm.putExtra("detail_transaksi", "tagihan_listrik");
        serviceConfirm.putExtra("print_choice", "yes");
        serviceConfirm.putExtra("saldo_choice", "yes");
        serviceConfirm.putExtra("tipe_menu", "tagihan");
        serviceConfirm.putExtra("data_headaer", "TAGIHAN LISTRIK");
        serviceConfirm.putExtra("tipeProduct", "tagihan");
        serviceConfirm.putExtra("data_detil", detailRinci);

        // Raw reply values, passed through unformatted for the payment step.
        serviceConfirm.putExtra("tracecode", traceCode);
        serviceConfirm.putExtra("transactiontime", transactionTime);
        serviceConfirm.putExtra("inquirycode", inquiryCode);
        serviceConfirm.putExtra("inquiryexpired", inquiryExpired);
        serviceConfirm.putExtra("nominal", nominal);
        serviceConfirm.putExtra("adminfee", adminFee);
        // adminfeeori carries the adminfeejatis value from the reply, separate from adminfee.
        serviceConfirm.putExtra("adminfeeori", adminFeeJatis);
        serviceConfirm.putExtra("accname", accName);
        serviceConfirm.putExtra("billingperiod", billingPeriod);
        serviceConfirm.putExtra("ref1", ref1);
        serviceConfirm.putExtra("ref2", ref2);
        serviceConfirm.putExtra("ref3", ref3);
        serviceConfirm.putExtra("productcode", productCode);
        serviceConfirm.putExtra("accnumber1", accNumber1);
        serviceConfirm.putExtra("accnumber2", accNumber2);
        serviceConfirm.putExtra("accnumber3", accNumber3);
        serviceConfirm.putExtra("contactnumber", contactNumber);
        serviceConfirm.putExtra("inquiry_tanggal_tagihan", periodeTagihan);
        serviceConfirm.putExtra("inquiry_nama_toko", storeName);
        serviceConfirm.putExtra("inquiry_alamat_toko", storeAddress);
        // The stored PIN read in loadProfile, not the pn value used in the inquiry request.
        serviceConfirm.putExtra("pin", userPin);
        // Display strings with US grouping, as shown on this screen.
        serviceConfirm.putExtra("inquiry_nominal", tagihanNominalText);
        serviceConfirm.putExtra("inquiry_adminfee",adminFeeText );
        serviceConfirm.putExtra("inquiry_total_bayar", totalBayar);
        serviceConfirm.putExtra("provider_name", providerName);
        serviceConfirm.putExtra("POWERCONSUMINGCATEGORY",powerCategory);
        serviceConfirm.putExtra("SUBSCRIBERSEGMENTATION",subscriberSegment);
        // Both raw penalty fields are passed; pinalty is the literal NULL when the reply had no
        // such tag.
        serviceConfirm.putExtra("pinalty",pinaltyText);
        serviceConfirm.putExtra("ispinalty",isPinalty);

        // Request code 190 has no handling in onActivityResult.
        startActivityForResult(serviceConfirm, 190);
    }

    /**
     * Returns the first child's text when it is a text or CDATA node. It returns an empty string
     * when the element is empty or starts with another node type. A null element throws, which the
     * parse loop's outer catch handles.
     */
    public static String getElementText(Element element) {
        Node child = element.getFirstChild();

        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }

        return "";
    }

    /**
     * Crops a bitmap to the ellipse inscribed in its bounds. An opaque oval is drawn on a
     * transparent canvas, then the source is drawn in SRC_IN mode, which keeps source pixels only
     * where the oval is. A square input gives a circle, while 200 by 100 gives an ellipse. The
     * input is recycled, so callers must not use it afterwards.
     */
    private Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only the oval's alpha matters under SRC_IN, so the red colour never appears in the
        // output.
        int color = Color.RED;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Start fully transparent, so everything outside the oval stays clear in the result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();
        return output;
    }

    /**
     * Fills the header title, description and icon from the kode 1 row in tabel_tagihan, using
     * columns 1, 2 and 3. With no row it falls back to the intent's name, info and icon name. The
     * same query runs three times, once per value, and each cursor is closed before the next.
     */
    private void loadTagihanView() {
        tagihanCursor = database
                .rawQuery(
                        "SELECT * FROM tabel_tagihan WHERE kode ='1'",
                        null);
        if (tagihanCursor.getCount() > 0) {
            tagihanCursor.moveToPosition(0);
            tagihanTitle = tagihanCursor.getString(1);
        } else {
            tagihanTitle = extraNama;
        }
        tagihanCursor.close();

        detailCursor = database
                .rawQuery(
                        "SELECT * FROM tabel_tagihan WHERE kode ='1'",
                        null);
        if (detailCursor.getCount() > 0) {
            detailCursor.moveToPosition(0);
            tagihanInfo = detailCursor.getString(2);
        } else {
            tagihanInfo = extraInfo;
        }
        detailCursor.close();

        menuCursor = database
                .rawQuery(
                        "SELECT * FROM tabel_tagihan WHERE kode ='1'",
                        null);
        if (menuCursor.getCount() > 0) {
            menuCursor.moveToPosition(0);
            // Column 3 holds image bytes, decoded directly with no rounding applied.
            byte[] phptbtyeArray = menuCursor.getBlob(3);
            Bitmap immagex = BitmapFactory.decodeByteArray(phptbtyeArray, 0,
                    phptbtyeArray.length);
            menuImage.setImageBitmap(immagex);
        } else {
            try {
                // Looks up a drawable by the name passed in S_ICON_TEXT; an unknown name gives
                // resource id 0.
                int resID = getResources().getIdentifier(
                        extraIconText, "drawable", getPackageName());
                menuImage.setImageResource(resID);
            } catch (Exception e) {
                Log.d("GRM", "Menu tidak di temukan");
            }
        }
        menuCursor.close();

        tagihanView.setText(tagihanTitle);
        infoView.setText(tagihanInfo);
    }

    /**
     * Reads the provider name and enabled flag for this screen's product code from
     * tabel_tagihan_product. A flag equal to FALSE makes the helper show a service-closed notice.
     * With no row, the provider name from the intent is used. providerName is later sent to the
     * confirmation screen.
     */
    private void loadProviderName() {
        Log.d("PLNPASCA", "getProviderName");
        // Releases any cursor left from an earlier call before the field is reassigned.
        if (providerCursor != null) {
            providerCursor.close();
            Log.d("PLNPASCA", "not null");
        }


        providerCursor = database
                .rawQuery(
                        "SELECT * FROM tabel_tagihan_product WHERE kode_product ='HPLNPASCA'",
                        null);
        if (providerCursor.getCount() > 0) {
            providerCursor.moveToPosition(0);
            providerName = providerCursor.getString(1);

            String enable = providerCursor.getString(5);
            Log.d("PRODUCT", "c_provider_name " + providerName);
            Log.d("PRODUCT", "is_enabled " + enable);
            // Only the exact string FALSE disables the service; any other value, including
            // lowercase false, counts as enabled.
            if (enable.equals("FALSE")) {
                sessionHelper.showServiceClosed(providerName);
            }
        } else {
            providerName = extraProvider;
        }
        providerCursor.close();
    }

    /**
     * Starts the print screen with request code 100, passing the store details and the formatted
     * amounts of the last inquiry. Like openConfirmation, it depends on fields set by InquiryTask
     * and is reached only through the non-empty-total guard.
     */
    private void openPrintPage() {
        Intent listrik = new Intent(TagihanListrik.this,printTagihanListrik.class);
        listrik.putExtra("nama_toko", storeName);
        listrik.putExtra("alamat_toko", storeAddress);
        listrik.putExtra("inquiry_transactiontime", transactionTime);
        listrik.putExtra("inquiry_expired", inquiryExpired);
        listrik.putExtra("listrik_pasca_nominal", tagihanNominalText);
        listrik.putExtra("listrik_pasca_adminfee",adminFeeText );
        listrik.putExtra("new_total_bayar", totalBayar);
        listrik.putExtra("listrik_pasca_accname",accName);
        listrik.putExtra("listrik_pasca_billingperiod", periodeTagihan);
        listrik.putExtra("listrik_pasca_accnumber1", accNumber1);

        // Raw penalty flag and amount, so the print screen can decide whether to show a penalty
        // line.
        listrik.putExtra("ispinalty",isPinalty);
        listrik.putExtra("pinalty",pinaltyText);

        startActivityForResult(listrik, 100);
        Log.d("Tagihanairsatu",tagihanNominalText);
    }

    /**
     * Clears the stored msst session value and shows a notice only for the session reason. It then
     * opens login and finishes this screen; logout passes through with no message.
     */
    private void resetSession(String status) {

        String resetStatus = MerchantHelper.resetSessionData(TagihanListrik.this, "msst","null");

        Log.d("TPLOGS","MainActivity.resetSession sLogs "+resetStatus);

        if(status.equals("logout")) {

        }else if(status.equals("session")) {
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }

        Intent logIntent = new Intent(this, LoginActivity.class);
        startActivity(logIntent);
        this.finish();
    }

    /**
     * Click handler taking the tapped view. It acts only for btn_home, opening the main screen and
     * finishing this one.
     */
    public void Home(View vw) {
        if (vw.getId() == R.id.btn_home) {
            Intent homeIntent = new Intent(this, MainActivity.class);
            startActivity(homeIntent);
            finish();
        }
    }

    /**
     * Routes drawer items to other screens; some items finish this activity and others keep it on
     * the back stack. Top-up and transfer first check the upgrade status in the CUSTOMER data of
     * the home_internal file. Approved or any unrecognised status opens the screen, proses shows
     * an information dialog, and reject offers the upgrade form.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        boolean dialogShown = false;

        Intent intent; JSONArray di;
        JSONObject Jobject;

        // If the file cannot be read, an alert is shown and an empty object is used. Any exception
        // in the status lookups below then opens the target screen directly.
        try {
            Jobject = JsonFileUtil.readJsonFile(this, "home_internal");
        }catch(Exception ex)
        {

            AlertDialog alertDialog = new AlertDialog.Builder(
                    TagihanListrik.this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });

            alertDialog.show();
            Jobject = new JSONObject();
        }

        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();

        if (id == R.id.nav_home) {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_profile) {
            intent = new Intent(this, UserAccount.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_notif) {

            intent = new Intent(this, Notifications.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            intent = new Intent(this, DokumenUpdate.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) {
            intent = new Intent(this, DokumenKesepahaman.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_favorite) {

        } else if (id == R.id.nav_pengaturan) {
            intent = new Intent(this, Setting.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }else if (id == R.id.nav_topup) {

            try {
                // Only the first CUSTOMER entry's status_upgrade is read, and it is compared
                // without regard to case.
                di = JsonFileUtil.findDetailArray(this,Jobject,"CUSTOMER");

                if( di.getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved") )
                {
                    intent = new Intent(this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data","manual_topup");
                    startActivity(intent);

                }else if( di.getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses") ){

                    AlertDialog alertDialog = new AlertDialog.Builder(TagihanListrik.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try{

                        // Uses the server's pesan_upgrade message when present, otherwise a fixed
                        // text.
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this,Jobject,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString() );
                    }catch(Exception ex)
                    {
                        alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja" );
                    }
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    dialogShown = true;
                }else if( di.getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject") )
                {
                    AlertDialog alertDialog = new AlertDialog.Builder(TagihanListrik.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");

                    try{

                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this,Jobject,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString() );

                    }catch(Exception ex)
                    {
                        alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade" );
                    }
                    // Ya dismisses the dialog and opens the upgrade request form with fixed
                    // extras.
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                            Intent setProfile = new Intent(TagihanListrik.this, UserAccountUpdate.class);
                            setProfile.putExtra("tipe", "0");
                            setProfile.putExtra("title", "Pengajuan Upgrade");
                            setProfile.putExtra("description", "-");
                            setProfile.putExtra("req_data", "0");
                            startActivity(setProfile);
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialog.show();
                    dialogShown = true;

                }else {
                    intent = new Intent(this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data","manual_topup");
                    startActivity(intent);
                }

            }catch(Exception e)
            {
                // Any failure while reading the status opens top-up as if the account were
                // approved.
                intent = new Intent(this, TopupVirtualAccount.class);
                intent.putExtra("jenis_data","manual_topup");
                startActivity(intent);
            }

            drawerLayout.closeDrawer(GravityCompat.START);
            // Finish only when a screen was opened; after a dialog, the user stays on this screen
            // with it.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transfer) {
            try {
                di = JsonFileUtil.findDetailArray(this,Jobject,"CUSTOMER");

                if( di.getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved") )
                {
                    intent = new Intent(this, TransferMenu.class);
                    startActivity(intent);

                }else if( di.getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses") ){

                    AlertDialog alertDialog = new AlertDialog.Builder(TagihanListrik.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try{

                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this,Jobject,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString() );
                    }catch(Exception ex)
                    {
                        alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja" );
                    }
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    dialogShown = true;
                }else if( di.getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject") ){

                    AlertDialog alertDialog = new AlertDialog.Builder(TagihanListrik.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try{

                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this,Jobject,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString() );
                    }catch(Exception ex)
                    {
                        alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade" );
                    }
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                            Intent setProfile = new Intent(TagihanListrik.this, UserAccountUpdate.class);
                            setProfile.putExtra("tipe", "0");
                            setProfile.putExtra("title", "Pengajuan Upgrade");
                            setProfile.putExtra("description", "-");
                            setProfile.putExtra("req_data", "0");
                            startActivity(setProfile);
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialog.show();
                    dialogShown = true;

                }else {

                    intent = new Intent(this, TransferMenu.class);
                    startActivity(intent);
                }

            }catch(Exception e)
            {
                intent = new Intent(this, TransferMenu.class);
                startActivity(intent);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // Same rule as top-up: the activity stays when one of the status dialogs was shown.
            if (!dialogShown) finish();

        } else if (id == R.id.nav_transaksi) {
            intent = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(intent);

            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi) {
            intent = new Intent(this, RiwayatTPMutasi.class);
            startActivity(intent);

            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi_point) {
            intent = new Intent(this, RewardPointMutasi.class);
            intent.putExtra("tipe", "POINT DISPLAY");
            intent.putExtra("data_point", "point_dsp");
            startActivity(intent);

            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_mutasi_rekap) {
            intent = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_pricelist) {

            intent = new Intent(this, PriceList.class);
            startActivity(intent);

            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_deptrans) {

        } else if (id == R.id.nav_solrilin_transaksi) {

            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view","purchase_transaction");
            startActivity(intent);

            // closeDrawers closes every drawer in the layout, not only the start one.
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_delivery) {

            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view","purchase_delivery");
            startActivity(intent);

            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_confirm_chat) {

            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view","purchase_confirm");
            startActivity(intent);

            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_pesanan) {

            intent = new Intent(this, DaftarOrder.class);
            startActivity(intent);

            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_solrilin_admin) {

            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view","purchase_admin");
            startActivity(intent);

            drawerLayout.closeDrawers();
        }else if (id == R.id.nav_check) {

            intent = new Intent(this, RiwayatCheckStatus.class);
            startActivity(intent);

            drawerLayout.closeDrawer(GravityCompat.START);
        }else if (id == R.id.nav_agent) {
            intent = new Intent(this, AgentMaps.class);
            startActivity(intent);

            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_faq) {
            intent = new Intent(this, Support.class);
            startActivity(intent);

            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.logout) {

            // Logout asks for confirmation first; only Ya clears the session, and the dialog can
            // be cancelled.
            AlertDialog.Builder alert_box = new AlertDialog.Builder(this);

            alert_box.setCancelable(true);
            alert_box.setMessage("Apakah anda yakin logout dari aplikasi?");

            alert_box.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    resetSession("logout");
                }
            });

            alert_box.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert_box.show();
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        // Closes the start drawer after every item, including items that already closed it or did
        // nothing.
        DrawerLayout dlo = (DrawerLayout) findViewById(R.id.drawer_layout);
        dlo.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected in the navigation view.
        return true;
    }

    /**
     * Handles only the contact picker, request code 1. It reads the chosen contact, takes its
     * first phone number, normalises it and appends it to the number field. Results from print
     * (100) and confirmation (190) also arrive here and are ignored.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (reqCode == 1) {

                Uri contactData = data.getData();
                Cursor cursor = getApplicationContext().getContentResolver().query(contactData, null, null, null, null);
                // Only the first row of the picked contact is read; an empty result shows a toast.
                if (cursor.moveToNext()) {

                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String hasPhone =cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER ));
                    // HAS_PHONE_NUMBER is 1 when the contact has at least one number; otherwise a
                    // toast is shown and the field stays empty.
                    if ( hasPhone.equalsIgnoreCase("1")) {
                        // Phone rows are filtered by the contact id, and only the first number is
                        // used.
                        Cursor phones = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
                        if (phones.moveToNext()) {
                            contactPhone =phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            Log.d("PhoneNo","get "+contactPhone);
                            // The +62 country prefix becomes a leading 0, then dashes and spaces
                            // are removed. For example, +62 812-3456-789 becomes 08123456789.
                            if(contactPhone.contains("+62"))
                            {
                                String nephone= contactPhone;
                                nephone = nephone.replace("+62","0");

                                Log.d("PhoneNo","replace(+62=0) "+nephone);

                                if(nephone.contains("-")) {

                                    cleanedPhone = nephone.replace("-", "");
                                    Log.d("PhoneNo","replace(-=) "+cleanedPhone);
                                    if(cleanedPhone.contains(" "))
                                    {
                                        nephone = cleanedPhone.replace(" ","");
                                        Log.d("PhoneNo","replace( =) "+nephone);
                                        // append adds to the current field text; the picker
                                        // handler cleared the field before launching, so only the
                                        // new number remains.
                                        phoneInput.append(nephone);
                                    }else{
                                        Log.d("PhoneNo","not contain space "+cleanedPhone);
                                        phoneInput.append(cleanedPhone);
                                    }

                                }else {
                                    Log.d("PhoneNo","not contain - "+nephone);
                                    phoneInput.append(nephone);
                                }

                            }else
                            {
                                // Without the prefix only dashes are removed here; remaining
                                // spaces are stripped later by the inquiry handler. For example,
                                // 0812 3456-789 is appended as 0812 3456789 and sent as
                                // 08123456789.
                                if(contactPhone.contains("-"))
                                {
                                    String nephone= contactPhone;
                                    nephone = nephone.replace("-","");
                                    Log.d("PhoneNo","replace(-=) "+nephone);
                                    phoneInput.append(nephone);

                                }else {
                                    Log.d("PhoneNo","not contain - "+contactPhone);
                                    phoneInput.append(contactPhone);
                                }
                            }
                        }
                        phones.close();

                    }
                    else
                    {
                        Toast.makeText(this, "NO Phone Number", Toast.LENGTH_SHORT).show();
                    }

                }else
                {
                    Toast.makeText(this, "NO data!", Toast.LENGTH_SHORT).show();
                }
                cursor.close();
            }
        }

    }

    /**
     * Back closes an open drawer first and leaves the screen only when the drawer is already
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
     * Returns true without inflating a menu, so the options menu stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // action_settings opens the drawer rather than a settings screen.
        if (id == R.id.action_settings) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Reloads the profile each time the screen returns, so a balance changed while the user was
     * away is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();

        loadProfile();
    }

    /**
     * Runs one bill inquiry. onPreExecute shows a blocking loading dialog, doInBackground posts
     * the XML request and parses the reply into the activity's fields, and onPostExecute formats
     * and shows the result on the UI thread. The background step always returns null, so
     * onPostExecute decides the outcome from responseXml and transactionStatus.
     */
    private class InquiryTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Reset first, so a failed connection leaves an empty reply that onPostExecute reports
            // as a timeout, and a status from an earlier run is never reused.
            responseXml = "";
            transactionStatus = "";
            String userID = MerchantHelper.getMerchantData(TagihanListrik.this, "idm");
            // This local userPin hides the activity field of the same name and holds the pn value,
            // not the database PIN.
            String userPin = MerchantHelper.getMerchantData(TagihanListrik.this, "pn");
            MerchantHelper.getMerchantData(TagihanListrik.this, "tn");

            try {
                // Request body built by string concatenation, with merchant values from the
                // helper. The customer number is HTML-escaped, so characters such as & and < are
                // written as entities inside the XML.
                String params1 = "<transaction>"
                        + "<transactioncode>pasti-inquiry</transactioncode>"
                        + "<custno>" + MerchantHelper.getMerchantData(TagihanListrik.this, "idm") + "</custno>"
                        + "<custnohp>" + MerchantHelper.getMerchantData(TagihanListrik.this, "nh") + "</custnohp>"
                        + "<custimei>" + MerchantHelper.getMerchantData(TagihanListrik.this, "imei") + "</custimei>"
                        + "<guid>" + MerchantHelper.getUniqueId(TagihanListrik.this, "-") + "</guid>"
                        + "<custpin>" + MerchantHelper.getMerchantData(TagihanListrik.this, "pn") + "</custpin>"
                        + "<userid>" + userID + "</userid>"
                        + "<userpin>" + userPin + "</userpin>"
                        + "<signature>823745276345267345273645</signature>"
                        + "<referencecode>921837236491823718237918237</referencecode>"
                        + "<productcode>HPLNPASCA</productcode>"
                        + "<accnumber1>" + TextUtils.htmlEncode(customerNumber) + "</accnumber1>"
                        + "<accnumber2></accnumber2>"
                        + "<accnumber3></accnumber3>"
                        + "<contactnumber></contactnumber>"
                        + "<ref1>123456789</ref1>"
                        + "</transaction>";


                StringBuilder sb = new StringBuilder();

                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL(serverUrl);

                    // Read timeout of 180 seconds; the connection timeout is a separate 10
                    // seconds.
                    int timeout = Integer.parseInt("180");

                    // A URL containing https gets the TLS connection type; apart from the cast,
                    // the two branches are identical.
                    if (serverUrl.contains("https")) {

                        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout((timeout * 1000));
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/xml");
                        urlConnection.setRequestProperty("charset", "utf-8");
                        urlConnection.setRequestProperty("Content-Length",
                                Integer.toString(params1.length()));
                        // The merchant's tn value is sent in a custom header alongside the body.
                        urlConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanListrik.this, "tn"));
                        urlConnection.setUseCaches(false);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        //Send request
                        BufferedOutputStream wr = new BufferedOutputStream(
                                urlConnection.getOutputStream());
                        // Closing the writer completes the request body before the response is
                        // read.
                        PrintWriter writer = new PrintWriter(wr);

                        writer.write(params1);
                        writer.flush();
                        writer.close();

                        //Get Response
                        BufferedReader in = new BufferedReader(new InputStreamReader(
                                urlConnection.getInputStream()));
                        String line;

                        // Lines are joined without their line breaks, which the XML parser below
                        // does not need.
                        while ((line = in.readLine()) != null) {
                            sb.append(line);
                        }
                        in.close();

                    } else {
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout((timeout * 1000));
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/xml");
                        urlConnection.setRequestProperty("charset", "utf-8");
                        urlConnection.setRequestProperty("Content-Length",
                                Integer.toString(params1.length()));
                        urlConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanListrik.this, "tn"));
                        urlConnection.setUseCaches(false);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        //Send request
                        BufferedOutputStream wr = new BufferedOutputStream(
                                urlConnection.getOutputStream());
                        PrintWriter writer = new PrintWriter(wr);

                        writer.write(params1);
                        writer.flush();
                        writer.close();

                        //Get Response
                        BufferedReader in = new BufferedReader(new InputStreamReader(
                                urlConnection.getInputStream()));
                        String line;

                        while ((line = in.readLine()) != null) {
                            sb.append(line);
                        }
                        in.close();
                    }


                    // Reached only when both the write and the read succeed; an IOException leaves
                    // responseXml empty.
                    responseXml = sb.toString(); // response

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Disconnect in finally, so the connection is released on both success and
                    // failure.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                // A JSON error body is not XML, so parsing is skipped and onPostExecute shows the
                // error from responseXml.
                if (responseXml.contains("{\"status\":\"ERR\"")) {
                    Log.d("PLS_TRACE", "RES Prabayar JSON nih " + responseXml);
                    return null;
                }
            } catch (Exception e) {
                // Any other failure here ends the task with responseXml as it stood.
                return null;
            }

            // Parses the reply as XML. An empty reply fails here and clears transactionStatus in
            // the catch below.
            try {
                DocumentBuilder _db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource _is = new InputSource();

                _is.setCharacterStream(new StringReader(responseXml));
                Document doc = _db.parse(_is);


                // Each transaction-status element overwrites the same fields, so with several
                // elements the last one wins.
                NodeList nodes = doc.getElementsByTagName("transaction-status");
                for (int i = 0; i < nodes.getLength(); i++) {

                    Element element = (Element) nodes.item(i);
                    // A missing tag makes item(0) null, and getElementText then throws. Control
                    // jumps to the outer catch, which clears transactionStatus, while fields
                    // already read keep their new values.
                    NodeList item1 = element.getElementsByTagName("tracecode");
                    Element element1 = (Element) item1.item(0);
                    traceCode = getElementText(element1);

                    NodeList item2 = element.getElementsByTagName("transactionstatus");
                    Element element2 = (Element) item2.item(0);
                    transactionStatus = getElementText(element2);

                    NodeList item3 = element.getElementsByTagName("transactiontime");
                    Element element3 = (Element) item3.item(0);
                    transactionTime = getElementText(element3);

                    NodeList item4 = element.getElementsByTagName("inquirycode");
                    Element element4 = (Element) item4.item(0);
                    inquiryCode = getElementText(element4);

                    NodeList item5 = element.getElementsByTagName("inquiryexpired");
                    Element element5 = (Element) item5.item(0);
                    inquiryExpired = getElementText(element5);

                    NodeList item6 = element.getElementsByTagName("nominal");
                    Element element6 = (Element) item6.item(0);
                    nominal = getElementText(element6);

                    NodeList item7 = element.getElementsByTagName("adminfee");
                    Element element7 = (Element) item7.item(0);
                    adminFee = getElementText(element7);

                    NodeList item8= element.getElementsByTagName("adminfeejatis");
                    Element element8 = (Element) item8.item(0);
                    adminFeeJatis = getElementText(element8);

                    NodeList item9 = element.getElementsByTagName("accname");
                    Element element9 = (Element) item9.item(0);
                    accName = getElementText(element9);

                    NodeList item10 = element.getElementsByTagName("billingperiod");
                    Element element10 = (Element) item10.item(0);
                    billingPeriod = getElementText(element10);

                    NodeList item11 = element.getElementsByTagName("ref1");
                    Element element11 = (Element) item11.item(0);
                    ref1 = getElementText(element11);

                    NodeList item12 = element.getElementsByTagName("ref2");
                    Element element12 = (Element) item12.item(0);
                    ref2 = getElementText(element12);

                    NodeList item13 = element.getElementsByTagName("ref3");
                    Element element13 = (Element) item13.item(0);
                    ref3 = getElementText(element13);

                    NodeList item14 = element.getElementsByTagName("productcode");
                    Element element14 = (Element) item14.item(0);
                    productCode = getElementText(element14);

                    NodeList item15 = element.getElementsByTagName("accnumber1");
                    Element element15 = (Element) item15.item(0);
                    accNumber1 = getElementText(element15);

                    NodeList item16 = element.getElementsByTagName("accnumber2");
                    Element element16 = (Element) item16.item(0);
                    accNumber2 = getElementText(element16);

                    NodeList item17 = element.getElementsByTagName("accnumber3");
                    Element element17 = (Element) item17.item(0);
                    accNumber3 = getElementText(element17);

                    NodeList item18 = element.getElementsByTagName("contactnumber");
                    Element element18 = (Element) item18.item(0);
                    contactNumber = getElementText(element18);

                    // Optional flag: absent or unreadable becomes the literal NULL, which the
                    // formatting treats as no penalty.
                    try{
                        NodeList nodesPintal = element.getElementsByTagName("ispinalty");
                        if(nodesPintal.getLength()>0)
                        {
                            Element element1x = (Element) nodesPintal.item(0);
                            isPinalty = getElementText(element1x);
                        }
                        else {
                            isPinalty = "NULL";
                        }
                    }
                    catch(Exception ev)
                    {
                        isPinalty = "NULL";
                    }

                    // Optional penalty amount, defaulting to the literal NULL. It is parsed as an
                    // integer only when the flag is TRUE.
                    try{
                        NodeList nodesPintalty = element.getElementsByTagName("pinalty");
                        if(nodesPintalty.getLength()>0)
                        {
                            Element element1x = (Element) nodesPintalty.item(0);
                            pinaltyText = getElementText(element1x);
                        }
                        else {
                            pinaltyText = "NULL";
                        }
                    }
                    catch(Exception ev)
                    {
                        pinaltyText="NULL";
                    }

                    // Optional tag; when it is absent, infoLpi keeps any earlier value.
                    NodeList infoText = element.getElementsByTagName("infolpi");
                    if(infoText.getLength()>0)
                    {
                        Element element10ax = (Element) infoText.item(0);
                        infoLpi = getElementText(element10ax);
                    }


                    try {

                        // Both tags are searched on the whole transaction-status element, not
                        // within each additionaldata node, so every pass of the loop gives the
                        // same values. The first match of each tag is used, and a missing one
                        // becomes a dash.
                        NodeList nodesAdditional = element.getElementsByTagName("additionaldata");
                        if(nodesAdditional.getLength()>0) {

                            for (int j = 0; j < nodesAdditional.getLength(); j++) {

                                NodeList nodesPower = element.getElementsByTagName("POWERCONSUMINGCATEGORY");
                                if(nodesPower.getLength()>0)
                                {
                                    Element element1ax = (Element) nodesPower.item(0);
                                    powerCategory = getElementText(element1ax);
                                }
                                else {
                                    powerCategory = "-";
                                }

                                NodeList nodesSubId = element.getElementsByTagName("SUBSCRIBERSEGMENTATION");
                                if(nodesSubId.getLength()>0)
                                {
                                    Element element1a = (Element) nodesSubId.item(0);
                                    subscriberSegment = getElementText(element1a);
                                }
                                else {
                                    subscriberSegment = "-";
                                }
                            }

                        }else
                        {
                            powerCategory = "-";
                            subscriberSegment = "-";
                        }
                    }catch(Exception ez)
                    {
                        powerCategory = "-";
                        subscriberSegment = "-";
                    }
                }

            } catch (Exception e) {
                // Parse failures clear the status, so onPostExecute reports the inquiry as failed
                // unless the reply was empty.
                e.printStackTrace();
                transactionStatus = "";
            }

            return null;
        }

        /**
         * Chooses among four outcomes: a JSON error shown by the helper, an empty reply reported
         * as a timeout, status 000 formatted and shown, or any other status reported with its
         * code. Every path dismisses the loading dialog, and a new branch must do the same.
         */
        @Override
        protected void onPostExecute(String file_url) {
            if (responseXml.contains("{\"status\":\"ERR\"")) {
                loadingDialog.dismiss();

                // A bracket anywhere in the body selects the helper's array form of the error
                // display.
                if(responseXml.contains("["))
                {
                    sessionHelper.showJsonErrorArray("finishx",responseXml);
                }else {
                    sessionHelper.showJsonMessage("finishx",responseXml);
                }
            } else {
                // An empty reply means the connection failed or the server returned nothing.
                if (responseXml.equals("") || responseXml == null) {
                    Toast.makeText(TagihanListrik.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                    loadingDialog.dismiss();
                } else {
                    // Buy becomes visible for any non-empty reply, before the status is checked.
                    // Its own guard still needs a shown total.
                    buyButton.setVisibility(View.VISIBLE);
                    try {
                        // 000 is the only status treated as success; anything else, including an
                        // empty status, is a failure.
                        if (transactionStatus.equals("000")) {
                            // Six characters are one year-month value in yyyyMM form, shown as a
                            // short month name, a hyphen and a two-digit year, with the month name
                            // taken from the default locale.
                            if(billingPeriod.length()==6)
                            {
                                SimpleDateFormat sDate = new SimpleDateFormat("yyyyMM");
                                SimpleDateFormat sDateb = new SimpleDateFormat("MMM-yy");

                                Date date1= null;
                                try {
                                    date1 = sDate.parse(billingPeriod);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                periodeTagihan = sDateb.format(date1);

                                String periodeLog = billingPeriod+"-"+periodeTagihan;
                                Log.d("TanggalBln",periodeLog);
                            }
                            else if(billingPeriod.length()==13) {

                                String bpa = billingPeriod;
                                String bp1 = bpa.substring(0, 6);
                                String bp2 = bpa.substring(7, 13);

                                Log.d("TanggalBlnBln",bpa+" - "+bp1+"-"+bp2);

                                SimpleDateFormat sDate = new SimpleDateFormat("yyyyMM");
                                SimpleDateFormat sDateb = new SimpleDateFormat("MMM-yy");

                                Date date1= null;
                                Date date2= null;
                                try {
                                    date1 = sDate.parse(bp1);
                                    date2 = sDate.parse(bp2);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                bp1 = sDateb.format(date1);
                                bp2 = sDateb.format(date2);

                                periodeTagihan = bp1+";"+bp2;
                                String periodeLog = billingPeriod+"-"+periodeTagihan;
                                Log.d("TanggalBln",periodeLog);

                            }else if(billingPeriod.length()==20) {

                                String bpa = billingPeriod;
                                String bp1 = bpa.substring(0, 6);
                                String bp2 = bpa.substring(7, 13);
                                String bp3 = bpa.substring(14, 20);

                                SimpleDateFormat sDate = new SimpleDateFormat("yyyyMM");
                                SimpleDateFormat sDateb = new SimpleDateFormat("MMM-yy");

                                Date date1= null;
                                Date date2= null;
                                Date date3= null;
                                try {
                                    date1 = sDate.parse(bp1);
                                    date2 = sDate.parse(bp2);
                                    date3 = sDate.parse(bp3);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                bp1 = sDateb.format(date1);
                                bp2 = sDateb.format(date2);
                                bp3 = sDateb.format(date3);

                                periodeTagihan = bp1+";"+bp2+";"+bp3;
                                String periodeLog = billingPeriod+"-"+periodeTagihan;
                                Log.d("TanggalBln",periodeLog);

                            }else
                            {
                                // Any other length is shown exactly as received.
                                periodeTagihan = billingPeriod;
                                Log.d("IDINQUIRY",periodeTagihan);
                            }

                            // An empty flag skips all three branches, so the amount texts keep
                            // whatever an earlier inquiry left.
                            if (isPinalty.length()>0)
                            {
                                if(isPinalty.equals("NULL"))
                                {
                                    // Integer.parseInt rejects a decimal or grouped amount, which
                                    // lands in the catch below as a failed inquiry.
                                    nominalValue = Integer.parseInt(nominal);
                                    adminValue = Integer.parseInt(adminFee);
                                    // For example, nominal 150000 and admin fee 2500 give 152500,
                                    // shown as 152,500.
                                    totalNominal = nominalValue + adminValue;

                                    NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
                                    DecimalFormat formats = (DecimalFormat) formatter;

                                    double doubleNominal = Double.parseDouble(nominal);
                                    double doubleAdminFee = Double.parseDouble(adminFee);

                                    tagihanNominalText = formats.format(doubleNominal);
                                    adminFeeText = formats.format(doubleAdminFee);
                                    totalBayar = formats.format(totalNominal);
                                }
                                else if(isPinalty.equals("TRUE"))
                                {
                                    // With a penalty the total also adds pinaltyValue. For
                                    // example, 150000 plus 2500 plus 5000 gives 157500, shown as
                                    // 157,500.
                                    nominalValue = Integer.parseInt(nominal);
                                    adminValue = Integer.parseInt(adminFee);
                                    pinaltyValue = Integer.parseInt(pinaltyText);
                                    totalNominal = nominalValue + adminValue + pinaltyValue;

                                    NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
                                    DecimalFormat formats = (DecimalFormat) formatter;

                                    double doubleNominal = Double.parseDouble(nominal);
                                    double doubleAdminFee = Double.parseDouble(adminFee);
                                    double doublePinalty = Double.parseDouble(pinaltyText);

                                    tagihanNominalText = formats.format(doubleNominal);
                                    adminFeeText = formats.format(doubleAdminFee);
                                    pinaltyString = formats.format(doublePinalty);
                                    totalBayar = formats.format(totalNominal);

                                    pinaltyLabel.setVisibility(View.VISIBLE);
                                    pinaltyValueView.setVisibility(View.VISIBLE);

                                    pinaltyValueView.setText("Rp. "+pinaltyString);
                                }
                                else
                                {
                                    // Any flag other than NULL or TRUE is handled the same way as
                                    // NULL.
                                    nominalValue = Integer.parseInt(nominal);
                                    adminValue = Integer.parseInt(adminFee);
                                    totalNominal = nominalValue + adminValue;

                                    NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
                                    DecimalFormat formats = (DecimalFormat) formatter;

                                    double doubleNominal = Double.parseDouble(nominal);
                                    double doubleAdminFee = Double.parseDouble(adminFee);

                                    tagihanNominalText = formats.format(doubleNominal);
                                    adminFeeText = formats.format(doubleAdminFee);
                                    totalBayar = formats.format(totalNominal);
                                }
                            }

                            // Shows the result panel with the formatted values; filling hargaView
                            // is what unlocks the print and buy buttons.
                            pelangganLayout.setVisibility(View.VISIBLE);
                            idPelangganView.setText(accNumber1);
                            namaPelangganView.setText(accName);
                            periodeView.setText(periodeTagihan);
                            tagihanPelangganView.setText("Rp. " + tagihanNominalText);
                            adminView.setText("Rp. " + adminFeeText);
                            hargaView.setText("Rp. " + totalBayar);
                            totalView.setText("Total Tagihan");

                            loadingDialog.dismiss();
                        } else {
                            Log.d("TIMERSAVE2", "TRY AGAIN");
                            // Shows the returned status code, which is empty when parsing failed.
                            Toast.makeText(TagihanListrik.this, "Proses Inquiry Gagal ("+transactionStatus+")", Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                        }
                    } catch (Exception ex) {
                        // Catches number-parsing and date-formatting failures from the success
                        // block above.
                        Log.e("TagIn", ex.getMessage(), ex);
                        Toast.makeText(TagihanListrik.this, "Proses Inquiry Gagal", Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    }
                }
            }
        }

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LayoutInflater inflater = LayoutInflater.from(TagihanListrik.this);
            View dialogView = inflater.inflate(R.layout.start_loading, null);

            // Not cancelable by back or by touching outside, so it stays until onPostExecute
            // dismisses it.
            loadingDialog = new Dialog(TagihanListrik.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(dialogView);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static label only when it is this activity's own view, so a newer instance
        // that already rebound it keeps its reference.
        if (saldoView == findViewById(R.id.textView4)) saldoView = null;
        // Closes the helpers opened in onCreate. Closing dbHelper also closes the database handle
        // used by the queries.
        cacheHelper.close();
        dbHelper.close();
        super.onDestroy();
    }
}
