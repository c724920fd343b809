/*
 * Runs an internet-bill inquiry screen. The user types or picks a customer number, InquiryTask
 * posts an XML inquiry to the merchant server, and the reply is parsed into this activity's string
 * fields so the bill, fee and total can be shown. Those fields are shared state: the print, share
 * and buy handlers and openPrint and openConfirmation all read them, so they carry meaningful
 * values only after an inquiry whose status was "000". Editing the number blanks the result views
 * but leaves the fields as they were. onCreate must find the views before loadPathInfo,
 * loadProfile and loadProviderName fill them from the local SQLite tables, and onResume repeats
 * loadProfile. A navigation drawer opens other screens and gates top-up and transfer on an upgrade
 * status read from a local JSON file.
 */
package lpi.myboss.Tagihan.Internet.TagihanInternet;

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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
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

import org.json.JSONObject;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Acts as its own drawer listener, so onNavigationItemSelected receives every drawer menu click.
 * The instance fields below carry data between the inquiry task, the button handlers and the
 * screens started from here.
 */
public class TagihanInternet extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    int timeout = 60000;
    final String serverUrlHolder = MerchantHelper.replaceBaseUrl(this,MerchantHelper.electricityBillCheckUrl);
    String[] menuTitles = {"Saya", "Favorit", "Riwayat", "Pengaturan", "Hubungi Kami"};
    int[] menuIcons = {R.mipmap.ic_saya,
            R.mipmap.ic_favorite,
            R.mipmap.ic_riwayat,
            R.mipmap.ic_pengaturan,
            R.mipmap.ic_hubungi};
    /**
     * Request code for the contact picker. onActivityResult acts only on this code, so results
     * from the print screen (100) and the confirmation screen (190) pass through with no effect.
     */
    final int PICK_PHONE_REQUEST = 1;
    /**
     * Raw inquiry values, each copied from the same-named tag of the server reply in
     * InquiryTask.doInBackground. They are not cleared between inquiries, so a tag missing from a
     * later reply leaves the earlier value in place. period is derived from billingPeriod in
     * onPostExecute. isPenalty and penalty hold the literal "NULL" when their tags are absent.
     */
    String pathCode, title, subtitle, productCodeMf, productName, inquiryCode, inquiryExpired, nominal, adminFee, adminFeeOri,
            accountName, billingPeriod, reference1, reference2, reference3, productCode, accountNumber1, accountNumber2, accountNumber3,
            contactNumber, isPenalty, penalty, period, providerName, infoLpi, adminFeeText, totalPayText;

    /**
     * Display copies of the amounts, grouped with US separators in onPostExecute; for example a
     * nominal of "150000" becomes "150,000". nominalText pairs with adminFeeText and totalPayText,
     * and all three go into the share text, the print extras and the confirmation extras.
     */
    String nominalText;
    /**
     * Created fresh in each InquiryTask.onPreExecute and dismissed on each branch of
     * onPostExecute; a later inquiry overwrites the reference.
     */
    Dialog loadingDialog;
    /**
     * Holds the sum of nominalValue and adminFeeValue as a double, so the US formatter can print
     * it with grouping; the buy handler also logs it next to the balance.
     */
    double totalValue;
    int nominalValue, adminFeeValue;
    RelativeLayout customerLayout;

    TextView titleView, infoView;
    ImageView providerLogo;
    Button inquiryButton;
    EditText customerNumberInput;
    TextView totalView, priceView, customerIdView, customerNameView, periodView, billView, adminView;
    ImageView contactPickerView;
    Button printButton, shareButton;
    Button buyButton;
    String contactPhone, phoneDigits, customerNumber, responseBody, traceCode, transactionStatus, transactionTime, shareText;

    //db
    static TextView saldoView;
    TextView nameView, phoneView;
    String balance, saldo,  userName, userPhone, userPin, storeName, storeAddress;
    /**
     * Each cursor is opened and closed inside a single method call. productCursor is also closed
     * at the start of loadProviderName when an earlier one is still referenced.
     */
    Cursor  saldoCursor, titleCursor, subtitleCursor, pathCursor, settingCursor, productCursor;
    DatabaseHelper dbHelper;
    private DataSyncHelper setupHelper;
    SQLiteDatabase database;
    ImageView profileImage;

    DrawerLayout drawerLayout;

    MerchantHelper sessionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtains the analytics instance only for the side effect of the call; the returned object
        // is not kept.
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.tagihan_listrik_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation button, and syncState sets the
        // icon to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //custom app bar
        ActionBar actionBar = getSupportActionBar();
        // The default title is hidden and the inflated my_action_bar layout is shown alone,
        // because setting DISPLAY_SHOW_CUSTOM as the only option turns off the other display
        // flags.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        //action bar - define new background
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        // sessionHelper supplies the share sheet, the JSON error dialogs and the service-closed
        // notice used later on this screen.
        sessionHelper = new MerchantHelper(this);

        //db
        dbHelper = new DatabaseHelper(this);
        // setupHelper is opened here and closed in onDestroy. database is the readable handle that
        // loadProfile, loadPathInfo and loadProviderName query, and dbHelper is closed in
        // onDestroy too.
        setupHelper = new DataSyncHelper(this);
        setupHelper.open();
        database = dbHelper.getReadableDatabase();

        // These three extras key the lookups. pathCode selects the row in tabel_tagihan_path.
        // productCodeMf selects the row in tabel_tagihan_product and is sent as productcode in the
        // inquiry. productName is compared against fixed names in loadProviderName and printed in
        // the share and confirmation text.
        pathCode = getIntent().getStringExtra("kode_view");
        productCodeMf = getIntent().getStringExtra("productcode_mf");
        productName = getIntent().getStringExtra("nama_product");

        nameView = (TextView) findViewById(R.id.textView2);
        phoneView = (TextView) findViewById(R.id.textView3);
        // saldoView is the static field, so assigning it here registers this instance's balance
        // view as the one updateSaldo writes to; onDestroy clears it only while it still points at
        // this view.
        saldoView = (TextView) findViewById(R.id.textView4);

        customerNumberInput = (EditText) findViewById(R.id.editText3);

        profileImage = (ImageView) findViewById(R.id.imageView_round);
        providerLogo = (ImageView) findViewById(R.id.imV);
        titleView = (TextView) findViewById(R.id.tv_tagihan);
        infoView = (TextView) findViewById(R.id.tv_info);
        totalView = (TextView) findViewById(R.id.textView9);
        priceView = (TextView) findViewById(R.id.hrg_d);

        printButton = (Button) findViewById(R.id.btnPrintTagihan);
        shareButton = (Button) findViewById(R.id.btnShareTagihan);
        inquiryButton = (Button) findViewById(R.id.imageView5);
        buyButton = (Button) findViewById(R.id.btnBeli);
        contactPickerView = (ImageView) findViewById(R.id.imageView6);
        //pelanggan info
        customerIdView = (TextView) findViewById(R.id.tv_id_pelanggan);
        customerNameView = (TextView) findViewById(R.id.tv_nama_pelanggan);
        periodView = (TextView) findViewById(R.id.tv_periode_pelanggan);
        billView = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
        adminView = (TextView) findViewById(R.id.tv_admin_pelanggan);
        customerLayout = (RelativeLayout) findViewById(R.id.pelanggan);
        // The customer panel stays hidden until an inquiry returns status "000" and onPostExecute
        // makes it visible.
        customerLayout.setVisibility(View.GONE);

        // The input is emptied before the picker opens because onActivityResult appends the chosen
        // number rather than replacing the text.
        contactPickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                customerNumberInput.setText(null);
                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                Intent intent = new Intent(Intent.ACTION_PICK, uri);
                startActivityForResult(intent, PICK_PHONE_REQUEST);
            }
        });
        // Any edit hides the customer panel and blanks every result view, so a shown bill is not
        // left beside a changed number. Blanking priceView also makes the print and buy guards
        // refuse until a new inquiry succeeds. The parsed fields themselves are not touched.
        customerNumberInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                customerLayout.setVisibility(View.GONE);
                customerIdView.setText("");
                customerNameView.setText("");
                periodView.setText("");
                billView.setText("");
                adminView.setText("");
                priceView.setText("");
                totalView.setText("");

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dashes and spaces are stripped in either branch, in whichever order they are
                // found; for example "123-456 789" becomes "123456789". Other characters are kept,
                // and the cleaned value stays in customerNumber, which the task writes into the
                // request body.
                customerNumber = customerNumberInput.getText().toString();
               if(customerNumber.contains("-")){
                    customerNumber=customerNumber.replaceAll("-","");
                    if(customerNumber.contains(" "))
                        customerNumber=customerNumber.replaceAll(" ","");
               } else if(customerNumber.contains(" ")){
                   customerNumber=customerNumber.replaceAll(" ","");
                   if(customerNumber.contains("-"))
                       customerNumber=customerNumber.replaceAll("-","");
               }
                Log.d("BLNNO",""+customerNumber);
                // An input made only of dashes and spaces cleans to an empty string and gets the
                // toast instead of a request.
                if (customerNumber.length()>0){
                    new InquiryTask().execute();
                }else{
                    Toast.makeText(TagihanInternet.this, "Silahkan Masukan Nomor Pelanggan Dengan Benar", Toast.LENGTH_SHORT).show();
                }
            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // priceView is filled only after a "000" inquiry and is blanked on any edit, so
                // its text length serves as the check that a current bill exists.
                if(priceView.getText().length() == 0){
                    Toast.makeText(TagihanInternet.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                }else{
                    openPrint();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // transactionTime comes from the last parsed reply. Before any inquiry, or when
                // the value does not fit the pattern, parsing fails, d stays null and the handler
                // stops with the same prompt the print button uses.
                String dateString = transactionTime;
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmSS");
                Date d = null;
                try {
                    d = sdf.parse(dateString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (d == null) {
                    Toast.makeText(TagihanInternet.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                    return;
                }
                // The parsed time is rewritten as two-digit day, month and year separated by dots,
                // followed by hour and minute, for the receipt text.
                sdf = new SimpleDateFormat("dd.MM.yy HH:mm");
                String date = sdf.format(d);

                // The receipt mixes the raw accountNumber1 and accountName with the formatted
                // amount strings and the derived period, all left over from the last inquiry.
                shareText = "Elektronik Struk " + storeName + "\nINQUIRY " + productName + "\n" + date + "\nID PEL : " + accountNumber1 + "\nNama : " + accountName + "\nPeriode : " + period
                        + "\nTagihan : Rp. " + nominalText +
                        "\nAdmin Bank : Rp. " + adminFeeText +
                        "\nTotal Bayar : Rp. " + totalPayText;
                    sessionHelper.shareText(shareText);
            }
        });
        // Hidden until the first non-empty reply. onPostExecute makes it visible even when that
        // reply is an error, so the priceView check in the handler still guards the purchase.
        buyButton.setVisibility(View.INVISIBLE);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(priceView.getText().length() == 0){
                    Toast.makeText(TagihanInternet.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                }else{
                    // Clearing the input fires the text watcher, which blanks the result views.
                    // openConfirmation still works because it reads the parsed fields and
                    // formatted strings, not the views.
                    customerNumberInput.setText("");
                    openConfirmation();
                }
                Log.d("SALDOTAGIHAN",balance+"--"+totalValue);
            }
        });

        loadPathInfo();
        loadProfile();
        loadProviderName();
    }

    /**
     * Runs one inquiry. onPreExecute shows a blocking dialog on the UI thread. doInBackground
     * posts the request and parses the reply into the activity's fields. onPostExecute decides
     * what to show from responseBody and transactionStatus. The result passed between the methods
     * is null on every path, so data travels only through the outer fields.
     */
    private class InquiryTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With cancel and outside-touch cancel both off, the dialog covers the screen,
            // including the inquiry button, until onPostExecute dismisses it.
            View dialoglayout = LayoutInflater.from(TagihanInternet.this).inflate(R.layout.start_loading, null);
            loadingDialog = new Dialog(TagihanInternet.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(dialoglayout);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Resetting these two at the start of each run lets onPostExecute tell a failed
            // request (empty body) or an unparsed reply (empty status) apart from the results of a
            // previous inquiry.
            responseBody = "";
            transactionStatus = "";

            String userId = MerchantHelper.getMerchantData(TagihanInternet.this, "idm");
            String merchantPin = MerchantHelper.getMerchantData(TagihanInternet.this, "pn");
            MerchantHelper.getMerchantData(TagihanInternet.this, "tn");

            // Logs the request shape with the user pin masked. The body actually sent, built
            // below, also carries the cust* tags and the unmasked pin.
            Log.d("TAG_MULTI","<transaction>" +
                    "<transactioncode>pasti-inquiry</transactioncode>" +
                    "<userid>"+userId+"</userid>" +
                    "<userpin>****</userpin>" +
                    "<signature>823745276345267345273645</signature>" +
                    "<referencecode>921837236491823718237918237</referencecode>" +
                    "<productcode>" + productCodeMf + "</productcode>" +
                    "<accnumber1>" + customerNumber + "</accnumber1>" +
                    "<accnumber2></accnumber2>" +
                    "<accnumber3></accnumber3>" +
                    "<contactnumber></contactnumber>" +
                    "<ref1>123456789</ref1>" +
                    "</transaction>");

            try {
                String serverUrlRekam = MerchantHelper.replaceBaseUrl(TagihanInternet.this, MerchantHelper.electricityBillCheckUrl);
                // The body is built by plain concatenation. custno, custnohp, custimei and custpin
                // come from stored merchant data under the keys shown, guid comes from
                // getUniqueId, userid and userpin come from the values read above, and accnumber1
                // is the cleaned customerNumber. The signature, referencecode and ref1 values are
                // fixed literals.
                String data_input_str = "<transaction>" +
                        "<transactioncode>pasti-inquiry</transactioncode>" +
                        "<custno>"+MerchantHelper.getMerchantData(TagihanInternet.this,"idm")+"</custno>" +
                        "<custnohp>"+MerchantHelper.getMerchantData(TagihanInternet.this,"nh")+"</custnohp>" +
                        "<custimei>"+MerchantHelper.getMerchantData(TagihanInternet.this,"imei")+"</custimei>" +
                        "<guid>"+MerchantHelper.getUniqueId(TagihanInternet.this,"-")+"</guid>" +
                        "<custpin>"+MerchantHelper.getMerchantData(TagihanInternet.this,"pn")+"</custpin>" +
                        "<userid>"+userId+"</userid>" +
                        "<userpin>"+merchantPin+"</userpin>" +
                        "<signature>823745276345267345273645</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "<productcode>" + productCodeMf + "</productcode>" +
                        "<accnumber1>" + customerNumber + "</accnumber1>" +
                        "<accnumber2></accnumber2>" +
                        "<accnumber3></accnumber3>" +
                        "<contactnumber></contactnumber>" +
                        "<ref1>123456789</ref1>" +
                        "</transaction>";

                StringBuilder sb = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL((serverUrlRekam));
                    // The read timeout is 180 × 1000 ms, or 180 seconds, and the connect timeout
                    // is 10 seconds; both branches below apply the same values.
                    int timeout_parse_int =  Integer.parseInt("180");
                    // The connection type is chosen by a substring test on the URL. Both branches
                    // set the same method, headers and timeouts and differ only in the class they
                    // cast the connection to.
                    if(serverUrlRekam.contains("https")) {
                        HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeout_parse_int * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type","application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(data_input_str.length()));
                        // The key header carries the merchant value stored under "tn".
                        connection.setRequestProperty("x-toko-pintar-key",MerchantHelper.getMerchantData(TagihanInternet.this,"tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        //send data to the server

                        BufferedOutputStream bos = new BufferedOutputStream(connection.getOutputStream());
                        // The body is written and the stream closed before getInputStream is
                        // called, which completes the request and waits for the reply.
                        PrintWriter printout = new PrintWriter(bos);
                        printout.write(data_input_str);
                        printout.flush();
                        printout.close();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line;
                        // readLine strips line endings, and the lines are appended with no
                        // separator, so a multi-line reply reaches the parser joined into one
                        // line.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        reader.close();
                    }else{
                        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeout_parse_int * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type","application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(data_input_str.length()));
                        connection.setRequestProperty("x-toko-pintar-key",MerchantHelper.getMerchantData(TagihanInternet.this,"tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        //send data to the server

                        BufferedOutputStream bos = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter printout = new PrintWriter(bos);
                        printout.write(data_input_str);
                        printout.flush();
                        printout.close();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        reader.close();
                    }
                    responseBody = sb.toString();
                } catch (IOException e) {
                    // An IOException, which includes an error HTTP status raised by
                    // getInputStream, leaves responseBody as "", so onPostExecute shows the
                    // timeout message.
                    e.printStackTrace();
                } finally {
                    // activeConn is set as soon as the connection is opened, so this block
                    // disconnects it whether the exchange succeeded or threw.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }
            } catch (Exception e) {
                // Any other exception while building or sending the request ends the task here and
                // skips the parse. responseBody is still "" in that case, which onPostExecute
                // reports as a timeout.
                return null;
            }

            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    // refuse DOCTYPE declarations so the response cannot pull in external entities
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (Exception e) {
                    // feature not supported by this parser
                }
                // The reply string is parsed in memory through a StringReader, so the parser
                // receives characters, and an encoding declaration in the reply does not change
                // how it is decoded.
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(responseBody));
                Document doc = db.parse(is);
                // Each transaction-status element is read in turn, so when a reply holds more than
                // one, the last one's values remain. With none, no field is touched and
                // transactionStatus keeps the "" set above.
                NodeList transactionStatusNodes = doc.getElementsByTagName("transaction-status");
                for (int transactionStatusRunner = 0; transactionStatusRunner < transactionStatusNodes.getLength(); transactionStatusRunner++) {

                    // This local Element shadows the transactionStatus String field, which is why
                    // the status assignment below writes through TagihanInternet.this.
                    Element transactionStatus = (Element) transactionStatusNodes.item(transactionStatusRunner);
                    // getElementsByTagName searches all descendants, and item(0) is null when the
                    // tag is absent; getElementText cannot take null. Every tag from tracecode to
                    // contactnumber must therefore be present. A missing one stops parsing: the
                    // fields read so far are updated, the rest keep their earlier values and the
                    // catch below clears the status.
                    Element traceCodeChild = (Element) transactionStatus.getElementsByTagName("tracecode").item(0);
                    traceCode = getElementText(traceCodeChild);

                    Element transactionStatusChild = (Element) transactionStatus.getElementsByTagName("transactionstatus").item(0);
                    TagihanInternet.this.transactionStatus = getElementText(transactionStatusChild);

                    Element transactionTimeChild = (Element) transactionStatus.getElementsByTagName("transactiontime").item(0);
                    transactionTime = getElementText(transactionTimeChild);

                    Element inquiryCodeChild = (Element) transactionStatus.getElementsByTagName("inquirycode").item(0);
                    inquiryCode = getElementText(inquiryCodeChild);

                    Element inquiryExpiredChild = (Element) transactionStatus.getElementsByTagName("inquiryexpired").item(0);
                    inquiryExpired = getElementText(inquiryExpiredChild);

                    Element nominalChild = (Element) transactionStatus.getElementsByTagName("nominal").item(0);
                    nominal = getElementText(nominalChild);

                    Element adminFeeChild = (Element) transactionStatus.getElementsByTagName("adminfee").item(0);
                    adminFee = getElementText(adminFeeChild);

                    Element adminFeeOriChild = (Element) transactionStatus.getElementsByTagName("adminfeejatis").item(0);
                    adminFeeOri = getElementText(adminFeeOriChild);

                    Element accountNameChild = (Element) transactionStatus.getElementsByTagName("accname").item(0);
                    accountName = getElementText(accountNameChild);

                    Element billingPeriodChild = (Element) transactionStatus.getElementsByTagName("billingperiod").item(0);
                    billingPeriod = getElementText(billingPeriodChild);

                    Element reference1Child = (Element) transactionStatus.getElementsByTagName("ref1").item(0);
                    reference1 = getElementText(reference1Child);

                    Element reference2Child = (Element) transactionStatus.getElementsByTagName("ref2").item(0);
                    reference2 = getElementText(reference2Child);

                    Element reference3Child = (Element) transactionStatus.getElementsByTagName("ref3").item(0);
                    reference3 = getElementText(reference3Child);

                    Element productCodeChild = (Element) transactionStatus.getElementsByTagName("productcode").item(0);
                    productCode = getElementText(productCodeChild);

                    Element accountNumber1Child = (Element) transactionStatus.getElementsByTagName("accnumber1").item(0);
                    accountNumber1 = getElementText(accountNumber1Child);

                    Element accountNumber2Child = (Element) transactionStatus.getElementsByTagName("accnumber2").item(0);
                    accountNumber2 = getElementText(accountNumber2Child);

                    Element accountNumber3Child = (Element) transactionStatus.getElementsByTagName("accnumber3").item(0);
                    accountNumber3 = getElementText(accountNumber3Child);

                    Element contactNumberChild = (Element) transactionStatus.getElementsByTagName("contactnumber").item(0);
                    contactNumber = getElementText(contactNumberChild);

                    // The penalty tags are optional. A missing ispinalty or pinalty stores the
                    // literal "NULL", which openPrint passes on as the ispinalty and pinalty
                    // extras.
                    try {
                        NodeList ispenaltyList = transactionStatus.getElementsByTagName("ispinalty");
                        if (ispenaltyList.getLength() > 0) {
                            Element isPenaltyChild = (Element) ispenaltyList.item(0);
                            TagihanInternet.this.isPenalty = getElementText(isPenaltyChild);
                        } else {
                            try{
                                TagihanInternet.this.isPenalty = "NULL";
                            }catch(Exception e){

                            }

                        }
                    }catch(Exception e){

                    }
                    try {
                        NodeList pinaltyList = transactionStatus.getElementsByTagName("pinalty");
                        if (pinaltyList.getLength() > 0) {
                            Element pinaltyChild = (Element) pinaltyList.item(0);
                            TagihanInternet.this.penalty = getElementText(pinaltyChild);
                        } else {
                            TagihanInternet.this.penalty = "NULL";
                        }
                    }catch (Exception e){
                        try {
                            TagihanInternet.this.penalty = "NULL";
                        }catch (Exception e1){

                        }
                    }

                    // infolpi is assigned only when present, so a reply without it keeps infoLpi
                    // from an earlier inquiry.
                    try {
                        NodeList infolpiList = transactionStatus.getElementsByTagName("infolpi");
                        if (infolpiList.getLength() > 0) {
                            Element infolpiChild = (Element) infolpiList.item(0);
                            TagihanInternet.this.infoLpi = getElementText(infolpiChild);
                        }
                    }catch(Exception e){

                    }
                }
            } catch (Exception e) {
                // A reply that is not XML, such as the JSON error body onPostExecute checks for,
                // fails to parse and ends up here. The status is cleared but responseBody keeps
                // the text, so onPostExecute can still recognise the JSON error.
                transactionStatus = "";
                try {
                    e.printStackTrace();
                } catch (Exception en) {
                }
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // An empty body means no response text was read: a network failure, an error status or
            // an exception before the read.
            if(responseBody.equals("") || responseBody == null){
                Toast.makeText(TagihanInternet.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
            }else {
                buyButton.setVisibility(View.VISIBLE);
                try {
                    // Error replies are recognised by substring. A body containing the JSON ERR
                    // status goes to the JSON dialogs, and the array variant is used when the text
                    // contains "[" anywhere.
                    if (responseBody.contains("{\"status\":\"ERR\"")) {
                        loadingDialog.dismiss();
                        Log.d("PLS_TRACE", "RES Prabayar JSON nih " + responseBody);
                        if (responseBody.contains("[")) {
                            sessionHelper.showJsonErrorArray("finishx", responseBody);
                        } else {
                            sessionHelper.showJsonMessage("finishx", responseBody);
                        }
                    } else {
                        // A status of "000" is the only outcome that fills the bill views; any
                        // other code is shown in the toast. If the response had no
                        // transaction-status element, this field is the "" set before the
                        // request, and the toast reports the failure.
                        if (transactionStatus.equals("000")) {
                            // billingPeriod is read by its length. Six characters is one yyyyMM
                            // month. Thirteen is two months at indices 0-5 and 7-12 with one
                            // separator character between. Twenty is three months at 0-5, 7-12 and
                            // 14-19. Each month becomes a short month name and a two-digit year in
                            // the device's default locale, and the months are joined with ";". Any
                            // other length is shown as given with " Bulan" appended, so "3"
                            // becomes "3 Bulan".
                            int billingLength = billingPeriod.length();
                            if (billingLength == 6) {
                                String dateString = billingPeriod;
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
                                SimpleDateFormat outputFormat = new SimpleDateFormat("MMM-yy");
                                Date d = null;
                                // If a month does not parse, d stays null and the format call
                                // below throws, which the outer catch turns into the generic
                                // failure toast; the two- and three-month branches behave the same
                                // way.
                                try {
                                    d = sdf.parse(dateString);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                period = outputFormat.format(d);
                                Log.d("TanggalBln", billingPeriod + "-" + period);
                            } else if (billingLength == 13) {
                                String dateString = billingPeriod;
                                String date1 = dateString.substring(0, 6);
                                String date2 = dateString.substring(7, 13);
                                Log.d("TanggalBlnBln", dateString + " - " + date1 + "-" + date2);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
                                SimpleDateFormat outputFormat = new SimpleDateFormat("MMM-yy");
                                Date d1 = null;
                                Date d2 = null;
                                try {
                                    d1 = sdf.parse(date1);
                                    d2 = sdf.parse(date2);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                date1 = outputFormat.format(d1);
                                date2 = outputFormat.format(d2);
                                period = date1 + ";" + date2;
                                Log.d("TanggalBln", billingPeriod + "-" + period);
                            } else if (billingLength == 20) {
                                String dateString = billingPeriod;
                                String pertama = dateString.substring(0, 6);
                                String kedua = dateString.substring(7, 13);
                                String ketiga = dateString.substring(14, 20);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
                                SimpleDateFormat outputFormat = new SimpleDateFormat("MMM-yy");
                                Date d1 = null;
                                Date d2 = null;
                                Date d3 = null;
                                try {
                                    d1 = sdf.parse(pertama);
                                    d2 = sdf.parse(kedua);
                                    d3 = sdf.parse(ketiga);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                pertama = outputFormat.format(d1);
                                kedua = outputFormat.format(d2);
                                ketiga = outputFormat.format(d3);
                                period = pertama + ";" + kedua + ";" + ketiga;
                                Log.d("TanggalBln", billingPeriod + "-" + period);
                            } else {
                                period = billingPeriod + " Bulan";
                                Log.d("IDINQUIRY", billingPeriod);
                            }

                            // Integer.parseInt accepts only whole numbers, so an amount with a
                            // decimal part throws here and ends in the failure toast. For nominal
                            // "150000" and adminFee "2500", totalValue is 152500.0, shown as
                            // "152,500".
                            nominalValue = Integer.parseInt(nominal);
                            adminFeeValue = Integer.parseInt(adminFee);
                            totalValue = nominalValue + adminFeeValue;

                            // Locale.US fixes the grouping separator to a comma whatever the
                            // device locale is.
                            NumberFormat nf = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                            double nominalFC = Double.parseDouble(nominal);
                            double adminFeeFC = Double.parseDouble(adminFee);
                            nominalText = nf.format(nominalFC);
                            adminFeeText = nf.format(adminFeeFC);
                            totalPayText = nf.format(totalValue);
                            customerLayout.setVisibility(View.VISIBLE);
                            customerIdView.setText(accountNumber1);
                            customerNameView.setText(accountName);
                            periodView.setText(period);
                            billView.setText("Rp. " + nominalText);
                            adminView.setText("Rp. " + adminFeeText);
                            priceView.setText("Rp. " + totalPayText);
                            totalView.setText("Total Tagihan");
                            loadingDialog.dismiss();
                        } else {
                            Log.d("TIMERSAVE2", "TRY AGAIN");
                            Toast.makeText(TagihanInternet.this, "Proses Inquiry Gagal (" + transactionStatus + ")", Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    // Catches parse and format failures in the success branch and any failure
                    // inside the JSON error helpers, and dismisses the dialog here as well so it
                    // does not stay on screen.
                    Log.e("TagIn", e.getMessage(), e);
                    Toast.makeText(TagihanInternet.this, "Proses Inquiry Gagal", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            }
        }

    }

    /**
     * Reads the profile photo and balance from tabel_setting and the user and store strings from
     * MerchantHelper, then fills the header views. It runs from both onCreate and onResume, so on
     * first display it runs twice.
     */
    private void loadProfile() {
        Log.d("SID", "RUN");
        try {
            // The photo is taken from column index 7 of the foto_profil row. A missing row or a
            // null value falls back to the bundled default image, which is cropped to a circle the
            // same way.
            settingCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            settingCursor.moveToFirst();
            if (settingCursor.getCount() > 0) {
                if (settingCursor.isNull(7)) {
                    Log.d("SID", "c_foto isNull");
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    profileImage.setImageBitmap(cropCircle(bmp));
                } else {
                    Log.d("SID", "c_foto is not Null");
                    byte[] blob = settingCursor.getBlob(7);
                    Bitmap bmp = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                    profileImage.setImageBitmap(cropCircle(bmp));

                    // When the stored value under "fp" contains either of two fixed substrings,
                    // Picasso loads it, after base-URL replacement, into the same view with a
                    // circle transform and a placeholder. Any other value leaves the image decoded
                    // from the blob.
                    try {
                        //PICASSO
                        String value = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + value);
                        if (value.contains("tokopintar") || value.contains("bersama")) {
                            String foto_profile = MerchantHelper.replaceBaseUrl(this, value);
                            Picasso.get().load(foto_profile)
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(profileImage);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + value);
                        }
                    } catch (Exception e) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                }
            } else {
                Log.d("SID", "c_foto<0");
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                profileImage.setImageBitmap(cropCircle(bmp));
            }
        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        // The cursor is closed outside the try so it is released even when decoding or loading
        // threw.
        if (settingCursor != null) settingCursor.close();
        //saldo
        try {
            // The balance is column index 1 of the saldo row. With no row, saldo keeps its value
            // from a previous call, which is null on the first call.
            String sselect_saldo = "SELECT * FROM tabel_setting WHERE kode ='saldo'";
            saldoCursor = database.rawQuery(sselect_saldo, null);
            saldoCursor.moveToFirst();
            if (saldoCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                saldo = saldoCursor.getString(1);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        if (saldoCursor != null) saldoCursor.close();

        // These strings feed the header views here. storeName, storeAddress and userPin are also
        // used later in the share text, the print extras and the confirmation extras.
        userName = MerchantHelper.getDatabaseString(this, "nama");
        userPhone = MerchantHelper.getDatabaseString(this, "hp");
        userPin = MerchantHelper.getDatabaseString(this, "pin");
        storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");
        nameView.setText(userName);
        phoneView.setText(userPhone);
        if (saldo == null) return;
        // The balance is shown with a "Rp. " prefix and US grouping; "25000" becomes "Rp. 25,000".
        // A null saldo returns before this point and leaves the view as it was.
        double s = Double.parseDouble(saldo);
        NumberFormat nf = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String saldo_format = "Rp. " + nf.format(s);
        saldoView.setText(saldo_format);

    }
    /**
     * Writes the given text as is, with no formatting, into whichever balance view was last
     * registered. It does nothing when no view is registered.
     */
    public static void updateSaldo(String saldo){
        if (saldoView == null) return;
        saldoView.setText(saldo);
        Log.d("TAGSALDO","test"+saldo);
    }
    /**
     * Runs the same query on tabel_tagihan_path three times. Column 1 is taken as the title,
     * column 2 as the subtitle and column 3 as a drawable name for the logo. A missing row shows a
     * toast for each query, so up to three, and leaves title and subtitle null.
     */
    private void loadPathInfo() {
        String pathClause = "SELECT * FROM tabel_tagihan_path WHERE kode = ?";
        // String.valueOf turns a missing kode_view extra into the text "null", which then becomes
        // the value searched for.
        titleCursor = database.rawQuery(pathClause, new String[]{String.valueOf(pathCode)});
        if (titleCursor.getCount() > 0) {
            titleCursor.moveToPosition(0);
            title = titleCursor.getString(1);
        } else {
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        titleCursor.close();
        pathClause = "SELECT * FROM tabel_tagihan_path WHERE kode = ?";
        subtitleCursor = database.rawQuery(pathClause, new String[]{String.valueOf(pathCode)});
        if (subtitleCursor.getCount() > 0) {
            subtitleCursor.moveToPosition(0);
            subtitle = subtitleCursor.getString(2);
        } else {
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        subtitleCursor.close();
        pathClause = "SELECT * FROM tabel_tagihan_path WHERE kode = ?";
        pathCursor = database.rawQuery(pathClause, new String[]{String.valueOf(pathCode)});
        if (pathCursor.getCount() > 0) {
            pathCursor.moveToPosition(0);
            String provider_logo = pathCursor.getString(3);
            // getIdentifier returns 0 when no drawable in this package has that name.
            int providerIcon_id = getResources().getIdentifier(provider_logo, "drawable", getPackageName());
            providerLogo.setImageResource(providerIcon_id);
        } else {
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        pathCursor.close();

        titleView.setText(title);
        infoView.setText(subtitle);
    }

    /**
     * Sets providerName and checks whether the product is enabled. With a matching
     * tabel_tagihan_product row, three fixed product names keep their own spelling, and any other
     * name comes from column 1; column 5 equal to "FALSE" shows the service-closed notice. Without
     * a row, two of those names are still set, and otherwise providerName stays as it was, which
     * is null unless set earlier.
     */
    private void loadProviderName() {
        Log.d("PLNPASCA", "getProviderName");
        // provider identification
        if(productCursor != null ){
            // Any cursor left from an earlier call is closed before the field is reused.
            productCursor.close();
            Log.d("PLNPASCA", "not null");
        }
        String sql = "SELECT * FROM tabel_tagihan_product WHERE kode_product = ?";
        productCursor = database.rawQuery(sql, new String[]{String.valueOf(productCodeMf)});
        if(productCursor.getCount() > 0){
            productCursor.moveToPosition(0);
            if(productName.equals("IndiHome") ) {
                TagihanInternet.this.providerName = "IndiHome";
            }else if(productName.equals("MyRepublic") ) {
                TagihanInternet.this.providerName = "MyRepublic";
            }else if(productName.equals("Transvision") ) {
                TagihanInternet.this.providerName = "Transvision";
            }else {
                TagihanInternet.this.providerName = productCursor.getString(1);
            }
            String is_enabled = productCursor.getString(5);
            Log.d("PName", providerName);

            Log.d("TPASCA", "internet "+""+TagihanInternet.this.providerName+" is_enabled : " + is_enabled);
            if(is_enabled.equals("FALSE")){
                sessionHelper.showServiceClosed(TagihanInternet.this.providerName);
            }
        } else if(productName.equals("MyRepublic") ) {
            TagihanInternet.this.providerName = "MyRepublic";
        } else if(productName.equals("Transvision") ){
            TagihanInternet.this.providerName = "Transvision";
        }else{
            // not registered in tabel_tagihan_product
            Log.d("GETDATA","TIDAK TERDAFTAR");
        }
        productCursor.close();
    }

    /**
     * Hands the formatted amounts, the derived period, the penalty values and the raw account
     * fields to the print screen. The print button calls this only after its priceView check, and
     * request code 100 is not handled by onActivityResult.
     */
    private void openPrint() {
        Intent openPrint = new Intent(TagihanInternet.this, printTagihanInternet.class);
        openPrint.putExtra("nama_toko", storeName);
        openPrint.putExtra("alamat_toko", storeAddress);
        openPrint.putExtra("inquiry_transactiontime", transactionTime);
        openPrint.putExtra("inquiry_expired", inquiryExpired);
        openPrint.putExtra("listrik_pasca_nominal", nominalText);
        openPrint.putExtra("listrik_pasca_adminfee", adminFeeText);
        openPrint.putExtra("new_total_bayar", totalPayText);
        openPrint.putExtra("listrik_pasca_accname", accountName);
        openPrint.putExtra("listrik_pasca_billingperiod", period);
        openPrint.putExtra("listrik_pasca_accnumber1", accountNumber1);
        openPrint.putExtra("ispinalty",isPenalty);
        openPrint.putExtra("pinalty",penalty);
        openPrint.putExtra("provider_name",providerName);

        startActivityForResult(openPrint, 100);
        Log.d("Tagihanairsatu", nominalText);
    }

    /**
     * Builds the confirmation text and passes it to the confirmation screen under request code
     * 190, which onActivityResult does not handle. The extras hold both the raw reply fields
     * (amounts, billing period, codes and references) and the formatted strings, plus userPin and
     * the store details.
     */
    private void openConfirmation() {

        String dateString = transactionTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmSS");
        Date d = null;
        try {
            d = sdf.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sdf = new SimpleDateFormat("dd.MM.yy HH:mm");
        // An unparseable time does not stop this flow as it does in the share handler; the date
        // line is simply left empty.
        String date = d != null ? sdf.format(d) : "";

        String detail_transaksi = "TAGIHAN " + productName + "\n" + date + "\n"
                + "ID PEL : " + accountNumber1 + "\n" + "Nama : " + accountName + "\n" + "Periode : " + period + "\n"
                + "Tagihan : Rp. " + nominalText + "\n" + "Admin Bank : Rp. " + adminFeeText + "\n" + "Total Bayar : Rp. " + totalPayText;

        Intent confirmation = new Intent(TagihanInternet.this, TPConfirm.class);
        confirmation.putExtra("info_transaksi", "Tagihan");
        confirmation.putExtra("detail_transaksi", "tagihan_internet");
        confirmation.putExtra("print_choice", "yes");
        confirmation.putExtra("saldo_choice", "yes");
        confirmation.putExtra("tipe_menu", "tagihan");
        confirmation.putExtra("data_headaer", "TAGIHAN " + productName);
        confirmation.putExtra("tipeProduct", "tagihan");
        confirmation.putExtra("data_detil", detail_transaksi);
        confirmation.putExtra("tracecode", traceCode);
        confirmation.putExtra("transactiontime", transactionTime);
        confirmation.putExtra("inquirycode", inquiryCode);
        confirmation.putExtra("inquiryexpired", inquiryExpired);
        confirmation.putExtra("nominal", nominal);
        confirmation.putExtra("adminfee", adminFee);
        confirmation.putExtra("adminfeeori", adminFeeOri);
        confirmation.putExtra("accname", accountName);
        confirmation.putExtra("billingperiod", billingPeriod);
        confirmation.putExtra("ref1", reference1);
        confirmation.putExtra("ref2", reference2);
        confirmation.putExtra("ref3", reference3);
        confirmation.putExtra("productcode", productCode);
        confirmation.putExtra("accnumber1", accountNumber1);
        confirmation.putExtra("accnumber2", accountNumber2);
        confirmation.putExtra("accnumber3", accountNumber3);
        confirmation.putExtra("contactnumber", contactNumber);
        confirmation.putExtra("inquiry_tanggal_tagihan", period);
        confirmation.putExtra("inquiry_nama_toko",storeName);
        confirmation.putExtra("inquiry_alamat_toko",storeAddress);
        confirmation.putExtra("pin",userPin);
        confirmation.putExtra("inquiry_nominal", nominalText);
        confirmation.putExtra("inquiry_adminfee", adminFeeText);
        confirmation.putExtra("inquiry_total_bayar", totalPayText);
        confirmation.putExtra("provider_name",providerName);

        startActivityForResult(confirmation, 190);
    }

    /**
     * Returns the text of the element's first child only when that child is text or CDATA. An
     * empty element, or one whose first child is a comment or another element, gives "". Only the
     * first node is read, so text split by a comment, as in a<!--x-->b, returns "a".
     */
    public static String getElementText(Element element) {
        Node child = element.getFirstChild();
        if(child instanceof CharacterData){
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    /**
     * Draws a filled oval covering the whole bitmap, then draws the bitmap with SRC_IN, which
     * keeps source pixels only where the oval is opaque; the oval's colour plays no part, only its
     * coverage. A non-square input, for example 200 by 100, gives an ellipse, not a circle. The
     * input bitmap is recycled, so callers must not use it afterwards; loadProfile passes bitmaps
     * it has just decoded.
     */
    private Bitmap cropCircle(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();

        return output;
    }

    /**
     * Returns true without inflating any menu, so the options menu is empty; the drawer opens
     * through the toolbar toggle.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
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
     * Reloads the photo, balance and user strings each time the screen returns to the foreground,
     * so changes made on other screens show up here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadProfile();
    }
    /**
     * Acts only for the btn_home view. It starts the main screen and finishes this one so it is
     * not left on the back stack.
     */
    public void Home(View view) {
        if (view.getId() == R.id.btn_home) {
            Intent main = new Intent(this, MainActivity.class);
            startActivity(main);
            finish();
        }
    }


    /**
     * Reads the home_internal JSON before dispatching. If that read fails, an alert is shown, but
     * dispatch still continues with an empty object, and the top-up and transfer branches then
     * depend on their own catch blocks.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        boolean dialogShown = false;
        // Handle navigation view item clicks here.
        JSONObject data = new JSONObject();

        try {
            data =  JsonFileUtil.readJsonFile(TagihanInternet.this,"home_internal");
        } catch (Exception e) {
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setCancelable(false);
            alert.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alert.show();
        }
        // Home, profile, notifications, settings, transaction history, mutation history and the
        // agent map finish this activity after starting the next screen. The other targets leave
        // it on the back stack, and favourite and deptrans do nothing.
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            Intent main = new Intent(this, MainActivity.class);
            startActivity(main);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_profile) {
            Intent userAccount = new Intent(this, UserAccount.class);
            startActivity(userAccount);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_notif) {
            Intent notif = new Intent(this, Notifications.class);
            startActivity(notif);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            Intent mdoc = new Intent(TagihanInternet.this, DokumenUpdate.class);
            startActivity(mdoc);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) {
            Intent ksp = new Intent(TagihanInternet.this, DokumenKesepahaman.class);
            startActivity(ksp);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_favorite) {

        } else if (id == R.id.nav_pengaturan) {
            Intent setting = new Intent(this, Setting.class);
            startActivity(setting);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_topup) {
            // Top-up is gated on status_upgrade of the first CUSTOMER entry. "approved", or any
            // status other than "proses" and "reject", opens the top-up screen. "proses" shows a
            // waiting notice, and "reject" offers the upgrade request screen. pesan_upgrade
            // supplies the notice text when it can be read; otherwise a fixed message is used.
            try {
                // BELUM UPGRADE STATUS upgrade not found
                if (!(JsonFileUtil.findDetailArray(TagihanInternet.this,data,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved"))) {
                    //DALAM PROSES UPGRADE STATUS proses
                    if(JsonFileUtil.findDetailArray(TagihanInternet.this,data,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        AlertDialog alert = new AlertDialog.Builder(TagihanInternet.this).create();
                        alert.setCancelable(false);
                        alert.setTitle("Layanan Tidak Aktif");
                        try {
                            alert.setMessage(JsonFileUtil.findDetailArray(TagihanInternet.this,data,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        }catch(Exception e){
                            alert.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alert.show();
                        dialogShown = true;
                    } else {
                        //REJECT UPGRADE
                        if(!JsonFileUtil.findDetailArray(TagihanInternet.this,data,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
                            Intent topup = new Intent(TagihanInternet.this, TopupVirtualAccount.class);
                            topup.putExtra("jenis_data", "manual_topup");
                            startActivity(topup);
                        }else {
                            AlertDialog alert = new AlertDialog.Builder(TagihanInternet.this).create();
                            alert.setCancelable(false);
                            alert.setTitle("Layanan Tidak Aktif");
                            try {
                                alert.setMessage(JsonFileUtil.findDetailArray(TagihanInternet.this,data,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            }catch(Exception e){
                                alert.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Ya opens the upgrade request screen with fixed
                                            // extras: tipe "0", req_data "0", a title and a "-"
                                            // description.
                                            Intent intent = new Intent(TagihanInternet.this, UserAccountUpdate.class);
                                            intent.putExtra("tipe", "0");
                                            intent.putExtra("title", "Pengajuan Upgrade");
                                            intent.putExtra("description", "-");
                                            intent.putExtra("req_data", "0");
                                            startActivity(intent);
                                        }
                                    });
                            alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alert.show();
                            dialogShown = true;
                        }
                    }
                } else {
                    // SUDAH UPGRADE STATUS approved
                    Intent topup = new Intent(TagihanInternet.this, TopupVirtualAccount.class);
                    topup.putExtra("jenis_data", "manual_topup");
                    startActivity(topup);
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                // The activity finishes only when it opened a screen. When a notice is shown, the
                // activity stays so the dialog remains attached to it.
                if (!dialogShown) finish();
            } catch (Exception e) {
                // If reading the status throws, the top-up screen is opened anyway and this
                // activity finishes.
                Intent topup = new Intent(TagihanInternet.this, TopupVirtualAccount.class);
                topup.putExtra("jenis_data", "manual_topup");
                startActivity(topup);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();

            }
        } else if (id == R.id.nav_transfer) {
            // Transfer follows the same status rules as top-up, tested in a different order with
            // the same outcomes. Approved or unrecognised statuses open the transfer menu, and
            // "proses" and "reject" show the same notices.
            try {
                if (JsonFileUtil.findDetailArray(TagihanInternet.this,data,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent transfer = new Intent(TagihanInternet.this, TransferMenu.class);
                    startActivity(transfer);
                }else{
                    if(JsonFileUtil.findDetailArray(TagihanInternet.this,data,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        //DALAM PROSES UPGRADE STATUS proses
                        AlertDialog alert = new AlertDialog.Builder(TagihanInternet.this).create();
                        alert.setCancelable(false);
                        alert.setTitle("Layanan Tidak Aktif");
                        try {
                            alert.setMessage(JsonFileUtil.findDetailArray(TagihanInternet.this,data,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        }catch(Exception e){
                            alert.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alert.show();
                        dialogShown = true;
                    }else {
                        //REJECT UPGRADE
                        if(JsonFileUtil.findDetailArray(TagihanInternet.this,data,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
                            AlertDialog alert = new AlertDialog.Builder(TagihanInternet.this).create();
                            alert.setCancelable(false);
                            alert.setTitle("Layanan Tidak Aktif");
                            try {
                                alert.setMessage(JsonFileUtil.findDetailArray(TagihanInternet.this,data,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            }catch(Exception e){
                                alert.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(TagihanInternet.this, UserAccountUpdate.class);
                                            intent.putExtra("tipe", "0");
                                            intent.putExtra("title", "Pengajuan Upgrade");
                                            intent.putExtra("description", "-");
                                            intent.putExtra("req_data", "0");
                                            startActivity(intent);
                                        }
                                    });
                            alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alert.show();
                            dialogShown = true;
                        }else {
                            Intent transfer = new Intent(TagihanInternet.this, TransferMenu.class);
                            startActivity(transfer);
                        }
                    }
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                if (!dialogShown) finish();
            } catch (Exception e) {
                // If reading the status throws, the transfer menu is opened anyway and this
                // activity finishes.
                Intent transfer = new Intent(TagihanInternet.this, TransferMenu.class);
                startActivity(transfer);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
            }
        } else if (id == R.id.nav_transaksi) {
            Intent riwayatTPTransaksi = new Intent(TagihanInternet.this, RiwayatTPTransaksi.class);
            startActivity(riwayatTPTransaksi);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi) {
            Intent riwayatTPMutasi = new Intent(TagihanInternet.this, RiwayatTPMutasi.class);
            startActivity(riwayatTPMutasi);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi_point) {
            Intent rewardPoint = new Intent(TagihanInternet.this, RewardPointMutasi.class);
            rewardPoint.putExtra("tipe", "POINT DISPLAY");
            rewardPoint.putExtra("data_point", "point_dsp");
            startActivity(rewardPoint);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_mutasi_rekap) {
            Intent rekapMutasi = new Intent(TagihanInternet.this, RiwayatTPMutasiRekap.class);
            startActivity(rekapMutasi);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if(id == R.id.nav_pricelist){
            Intent price = new Intent(TagihanInternet.this,PriceList.class);
            startActivity(price);
            drawerLayout.closeDrawer(GravityCompat.START);
        }  else if(id == R.id.nav_deptrans){
            // no action for this item
        } else if (id == R.id.nav_pesanan) {
            Intent pesanan = new Intent(TagihanInternet.this,DaftarOrder.class);
            startActivity(pesanan);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_solrilin_transaksi) {
            // These four items start the same purchase activity, told apart only by the
            // purchase_view extra, and they close every drawer rather than only the start one.
            Intent solrilinT = new Intent(TagihanInternet.this, PurchaseActivity.class);
            solrilinT.putExtra("purchase_view","purchase_transaction");
            startActivity(solrilinT);
            drawerLayout.closeDrawers();
        }else if (id == R.id.nav_solrilin_delivery) {
            Intent solrilinTD = new Intent(TagihanInternet.this, PurchaseActivity.class);
            solrilinTD.putExtra("purchase_view","purchase_delivery");
            startActivity(solrilinTD);
            drawerLayout.closeDrawers();
        }else if (id == R.id.nav_solrilin_confirm_chat) {
            Intent solrilinTC = new Intent(TagihanInternet.this, PurchaseActivity.class);
            solrilinTC.putExtra("purchase_view","purchase_confirm");
            startActivity(solrilinTC);
            drawerLayout.closeDrawers();
        }else if (id == R.id.nav_solrilin_admin) {
            Intent solrilinTA = new Intent(TagihanInternet.this, PurchaseActivity.class);
            solrilinTA.putExtra("purchase_view","purchase_admin");
            startActivity(solrilinTA);
            drawerLayout.closeDrawers();
        }else if(id == R.id.nav_check){
            Intent checkpoint = new Intent(TagihanInternet.this,RiwayatCheckStatus.class);
            startActivity(checkpoint);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if(id == R.id.nav_agent){
            Intent map = new Intent(this,AgentMaps.class);
            startActivity(map);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if(id == R.id.nav_faq){
            Intent faq = new Intent(this,Support.class);
            startActivity(faq);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.logout) {
            // Logout asks first, and only Ya calls mulaiLogin. The drawer is closed at once,
            // before the user answers.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setCancelable(true);
            builder1.setMessage("Apakah anda yakin logout dari aplikasi?");
            builder1.setPositiveButton(
                    "Ya",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mulaiLogin("logout");
                        }
                    });
            builder1.setNegativeButton(
                    "Tidak",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert1 = builder1.create();
            alert1.show();
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        // Closes the drawer again after every item, including those that already closed it or did
        // nothing, and reports each click as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Resets the session entry "msst" to the text "null" and logs the result, then opens the login
     * screen and finishes this one. The "session" argument adds an expiry toast, while "logout",
     * the value passed in this activity, adds nothing.
     */
    private void mulaiLogin(String logout){
        //hapus session
        Log.d("TPLOGS","MainActivity.resetSession sLogs "+MerchantHelper.resetSessionData(this,"msst","null"));

        if(logout.equals("logout")){
            // do nothing
        }else if(logout.equals("session")){
            Toast.makeText(TagihanInternet.this,"Session Anda habis, silahkan login kembali",Toast.LENGTH_SHORT).show();
        }

        Intent login = new Intent(TagihanInternet.this, LoginActivity.class);
        startActivity(login);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; it leaves the screen only when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a successful contact pick. The chosen contact is looked up, and when
        // HAS_PHONE_NUMBER is "1" its first phone entry is read and appended to the input cleared
        // earlier. Otherwise a toast reports that the contact has no number or that no contact row
        // was found.
        if (resultCode == RESULT_OK && requestCode == PICK_PHONE_REQUEST){

            Uri contactUri = data.getData();
            Cursor cur = getApplicationContext().getContentResolver().query(contactUri, null, null, null, null);
            String phoneNo;
            if (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex( ContactsContract.Contacts._ID));
                String hasPhone = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                if (hasPhone.equalsIgnoreCase("1")) {
                    Cursor phones = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
                    if (phones.moveToNext()) {
                        contactPhone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        Log.d("PhoneNo","get "+contactPhone);
                        //get +62
                        if(contactPhone.contains("+62")){
                            // A "+62" prefix is replaced with "0". Dashes are then removed, and
                            // spaces too only when dashes were present: "+62 812-345" becomes "0
                            // 812-345", then "0 812345", then "0812345". A number without that
                            // prefix loses only its dashes, so "0812 345" keeps its space until
                            // the inquiry button strips it.
                            String localNumber=contactPhone.replace("+62","0");
                            Log.d("PhoneNo","replace(+62=0) "+localNumber);

                            if(localNumber.contains("-")){
                                phoneDigits=localNumber.replace("-","");
                                Log.d("PhoneNo","replace(-=) "+phoneDigits);
                                if(phoneDigits.contains(" ")){
                                    String noSpaces=phoneDigits.replace(" ","");
                                    Log.d("PhoneNo","replace( =) "+noSpaces);
                                    customerNumberInput.append(noSpaces);
                                }else{
                                    Log.d("PhoneNo","not contain space "+phoneDigits);
                                    customerNumberInput.append(phoneDigits);
                                }
                            }else{
                                Log.d("PhoneNo","not contain - "+localNumber);
                                customerNumberInput.append(localNumber);
                            }
                        }else{
                            //get (-)
                            if(contactPhone.contains("-")){
                                String noDashes=contactPhone.replace("-","");
                                Log.d("PhoneNo","replace(-=) "+noDashes);
                                customerNumberInput.append(noDashes);
                            }else{
                                Log.d("PhoneNo","not contain - "+contactPhone);
                                customerNumberInput.append(contactPhone);
                            }
                        }
                    }
                    // Both cursors are closed before returning on the has-number path, whether or
                    // not a phone row was found.
                    phones.close();
                    cur.close();
                    return;
                }
                phoneNo = "NO Phone Number";
            } else {
                phoneNo = "NO data!";
            }
            cur.close();


            Toast.makeText(this,phoneNo,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // The static view is cleared only if it still belongs to this instance, so a newer
        // instance of the screen that registered its own view keeps it. The helpers opened in
        // onCreate are closed after that.
        if (saldoView == findViewById(R.id.textView4)) saldoView = null;
        setupHelper.close();
        dbHelper.close();
        super.onDestroy();
    }
}
