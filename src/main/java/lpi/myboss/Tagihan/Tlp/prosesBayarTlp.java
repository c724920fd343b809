/*
 * Runs one phone-bill payment from start to finish inside an Activity. onCreate copies the
 * inquiry, payment and location values from the launching Intent. checkConnection then lets
 * insertTransaction write a pending row into tabel_riwayat and tabel_riwayat_tagihan under a fresh
 * trace code, and only after that does SubmitPaymentTask post the payment XML. The parsed reply
 * lands in shared instance fields, and the status code decides what follows: a 15-second wait and
 * a second query through DelayedStatusTask, a manual StatusCheckTask, or an update or device
 * dialog. Outcomes are written back through saveTransaction, which rewrites both rows by rowid and
 * picks the receipt screen, a balance refresh or closing the Activity.
 */
package lpi.myboss.Tagihan.Tlp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.Fungsi.DialogMessageImage;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.R;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.util2.MerchantHelper;

/**
 * State is shared through instance fields. onCreate fills them from the Intent, insertTransaction
 * sets the trace code and rowids, the three AsyncTasks overwrite the response fields in
 * doInBackground, and saveTransaction reads those fields on the main thread afterwards.
 */
public class prosesBayarTlp extends Activity {
    /**
     * intentNominal, intentAdminFee, intentAdminFeeOriginal, intentRef1 to intentRef3,
     * intentInquiryCode, productCode, accNumber1 to accNumber3, contactNumber and the GPS fields
     * are copied into the payment request. inquiryNominal, inquiryAdminFee, totalPayment,
     * billingPeriod, accName, storeName, storeAddress and providerName feed the local rows and the
     * receipt screen instead.
     */
    String intentTraceCode, printFlag, intentTransactionTime, intentInquiryCode, intentInquiryExpired, intentNominal, intentAdminFee,
            intentAdminFeeOriginal, accName, intentBillingPeriod, intentRef1, intentRef2, intentRef3, billingPeriod, storeName, storeAddress, pin, inquiryNominal,
            totalPayment, inquiryAdminFee, providerName, gpsLatitude, gpsLongitude, mockLocation, productCode, contactNumber, accNumber1, accNumber2, accNumber3;

    /**
     * Supplies the timestamp kept in dateTime and the IMEI sent in the imei tag. The static
     * MerchantHelper calls elsewhere read stored merchant values by key.
     */
    MerchantHelper sessionHelper;
    String dateTime;
    /**
     * The database handle taken from this helper in onCreate receives every insert, update, delete
     * and raw SQL statement in this Activity. That includes the statements issued from AsyncTask
     * callbacks and from the balance callback.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    /**
     * Opened in onCreate and closed in onDestroy, so the two calls must stay paired.
     */
    private DataSyncHelper connectionHelper;

    /**
     * Wraps the connectivity lookup for a given Context, so checkConnection can ask one question
     * before any row is written.
     */
    public class NetworkChecker {

        private Context context;

        public NetworkChecker(Context context) {
            this.context = context;
        }

        /**
         * Returns true only when the system reports an active network that is also connected. With
         * no active network, getActiveNetworkInfo gives null and the result is false. It looks at
         * the device link only, not at whether the payment server answers.
         */
        public boolean isOnline() {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        }

    }

    /**
     * Gates the whole flow. When online it calls insertTransaction, which stores the pending rows
     * and launches SubmitPaymentTask. When offline it shows a toast and finishes before any row or
     * request exists, so no half-started payment is left behind.
     */
    private void checkConnection() {

        NetworkChecker checker = new NetworkChecker(prosesBayarTlp.this);

        if (checker.isOnline()) {
            insertTransaction();

        } else {
            Toast.makeText(prosesBayarTlp.this, "No Internet!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Reads every value the payment needs from the Intent into fields before starting the flow,
     * because the background tasks and saveTransaction read those fields rather than the Intent.
     * The database and helpers are set up first, since insertTransaction uses them as soon as
     * checkConnection runs.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        FirebaseAnalytics.getInstance(this);

        dbHelper = new DatabaseHelper(this);

        connectionHelper = new DataSyncHelper(this);
        connectionHelper.open();

        database = dbHelper.getReadableDatabase();

        sessionHelper = new MerchantHelper(prosesBayarTlp.this);

        // Taken once at start, so the insert and every later update write the same datetime value
        // to both tables.
        dateTime = sessionHelper.currentDateTime();

        printFlag = getIntent().getStringExtra("print");
        intentTraceCode = getIntent().getStringExtra("tracecode");
        intentTransactionTime = getIntent().getStringExtra("transactiontime");
        intentInquiryCode = getIntent().getStringExtra("inquirycode");
        intentInquiryExpired = getIntent().getStringExtra("inquiryexpired");
        intentNominal = getIntent().getStringExtra("nominal");
        intentAdminFee = getIntent().getStringExtra("adminfee");
        intentAdminFeeOriginal = getIntent().getStringExtra("adminfeeori");
        accName = getIntent().getStringExtra("accname");
        intentBillingPeriod = getIntent().getStringExtra("billingperiod");
        intentRef1 = getIntent().getStringExtra("ref1");
        intentRef2 = getIntent().getStringExtra("ref2");
        intentRef3 = getIntent().getStringExtra("ref3");


        productCode = getIntent().getStringExtra("productcode");
        accNumber1 = getIntent().getStringExtra("accnumber1");
        accNumber2 = getIntent().getStringExtra("accnumber2");
        accNumber3 = getIntent().getStringExtra("accnumber3");
        contactNumber = getIntent().getStringExtra("contactnumber");

        Log.d("TELKOM-proses", productCode);


        // These inquiry_* extras are stored in the local rows and shown on the receipt. The
        // request itself uses the nominal, adminfee and ref extras read above.
        billingPeriod = getIntent().getStringExtra ("inquiry_tanggal_tagihan");
        storeName = getIntent().getStringExtra ("inquiry_nama_toko");
        storeAddress = getIntent().getStringExtra ("inquiry_alamat_toko");
        pin = getIntent().getStringExtra ("pin");
        inquiryNominal = getIntent().getStringExtra ("inquiry_nominal");
        inquiryAdminFee = getIntent().getStringExtra ("inquiry_adminfee");
        totalPayment = getIntent().getStringExtra ("inquiry_total_bayar");
        printFlag = getIntent().getStringExtra("print");
        providerName = getIntent().getStringExtra("provider_name");

        // paymentMethod is sent in the applicable tag. The catch and the field initializer both
        // hold the value "saldo".
        try{
            paymentMethod = getIntent().getStringExtra("metode_transaksi");
        }catch (Exception e){
            paymentMethod = "saldo";
        }

        // The coordinates and the mock-location flag go into the gpslat, gpslong and mocklocation
        // tags. The catch fills 0, 0 and 2 when reading them throws.
        try {
            gpsLatitude = getIntent().getStringExtra("lat");
            gpsLongitude = getIntent().getStringExtra("long");
            mockLocation = getIntent().getStringExtra("mocklocation");
        }catch (Exception e){
            gpsLatitude = "0";
            gpsLongitude = "0";
            mockLocation = "2";
        }

        // Only a fresh start submits the payment. A recreated instance with saved state finishes
        // instead, so a rotation or a restore does not post the same bill again under a new trace
        // code.
        if (savedInstanceState == null) {
            checkConnection();
        } else {
            finish();
        }

    }



    /**
     * Sent as versionkey in the payment request; the two status requests do not carry it.
     */
    String versionKey = "3.0.250219.0";
    int timeoutMs = 60000;
    /**
     * Both URLs are resolved once, when the instance is constructed, by passing the MerchantHelper
     * constant through replaceBaseUrl.
     */
    final String paymentUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.phonePayUrl);
    /**
     * paymentResponse holds the raw body of the payment reply, or "" when the request failed, and
     * onPostExecute uses that emptiness to tell a reply from a timeout. traceCode is generated in
     * insertTransaction and links the local rows to the request.
     */
    String paymentResponse, traceCode;
    /**
     * Starts at "01" and is set to "02" by the 890, 900 and no-reply branches of
     * SubmitPaymentTask. saveTransaction reads it only for status 002, to choose between the
     * receipt or status screen and a plain balance refresh.
     */
    String paymentPhase = "01";

    /**
     * statusResponse is shared by StatusCheckTask and DelayedStatusTask. Each task resets it to ""
     * before its request, so an empty value afterwards means that run failed or got an empty body.
     */
    final String statusUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.trxMutationUrl);
    String statusResponse;
    String statusPhase = "01";

    String failurePhase = "01";

    /**
     * Posts the payment request on a background thread and turns the XML reply into the response
     * fields. It must run after insertTransaction, because the request carries traceCode and the
     * branches in onPostExecute rewrite the rows whose rowids insertTransaction stored.
     */
    private class SubmitPaymentTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LayoutInflater inflater = LayoutInflater.from(prosesBayarTlp.this);
            View loadView = inflater.inflate(R.layout.pls_loading, null);

            loadingDialog = new Dialog(prosesBayarTlp.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(loadView);

            ImageView iv = loadView.findViewById(R.id.siapboss);
            iv.setImageResource(R.drawable.siapboss_lp);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);

            loadingDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {

            paymentResponse = "";

            // The merchant values under "idm" and "pn" are sent twice, as custno/custpin and as
            // userid/userpin. The "tn" value goes out as a request header.
            String userid = MerchantHelper.getMerchantData(prosesBayarTlp.this, "idm");
            String userpin = MerchantHelper.getMerchantData(prosesBayarTlp.this, "pn");
            String prefKeyMerchant = MerchantHelper.getMerchantData(prosesBayarTlp.this, "tn");

            try {

                String file_url_paketservice = paymentUrl;

                // The XML is built by plain concatenation, so each value appears exactly as held
                // in its field, and a null field is written as the text null. tracekey carries the
                // traceCode that insertTransaction stored in both local rows.
                String postDataPhone = "<transaction>" +
                        "<transactioncode>pasti-pembayaran</transactioncode>" +
                        "<custno>"+MerchantHelper.getMerchantData(prosesBayarTlp.this, "idm")+"</custno>" +
                        "<custnohp>"+MerchantHelper.getMerchantData(prosesBayarTlp.this, "nh")+"</custnohp>" +
                        "<custimei>"+MerchantHelper.getMerchantData(prosesBayarTlp.this, "imei")+"</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(prosesBayarTlp.this, "-") + "</guid>" +
                        "<custpin>"+MerchantHelper.getMerchantData(prosesBayarTlp.this, "pn")+"</custpin>" +
                        "<versionkey>" + versionKey + "</versionkey>" +
                        "<imei>" + sessionHelper.getImei() + "</imei>" +
                        "<tracekey>" + traceCode + "</tracekey>" +
                        "<userid>"+userid+"</userid>" +
                        "<userpin>"+userpin+"</userpin>" +
                        "<signature>SIGNATURE_PLACEHOLDER</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "<productcode>"+productCode+"</productcode>" +
                        "<applicable>"+paymentMethod+"</applicable>" +
                        "<accnumber1>"+accNumber1+"</accnumber1>" +
                        "<accnumber2>"+accNumber2+"</accnumber2>" +
                        "<accnumber3>"+accNumber3+"</accnumber3>" +
                        "<contactnumber>"+contactNumber +"</contactnumber>" +
                        "<nominal>"+intentNominal+"</nominal>" +
                        "<adminfee>"+intentAdminFee+"</adminfee>" +
                        "<adminfeejatis>"+intentAdminFeeOriginal+"</adminfeejatis>" +
                        "<ref1>"+intentRef1+"</ref1>" +
                        "<ref2>"+intentRef2+"</ref2>" +
                        "<ref3>"+intentRef3+"</ref3>" +
                        "<inquirycode>"+intentInquiryCode+"</inquirycode>" +
                        "<gpslat>"+gpsLatitude+"</gpslat>" +
                        "<gpslong>"+gpsLongitude+"</gpslong>" +
                        "<mocklocation>"+mockLocation+"</mocklocation>" +
                        "</transaction>";

                StringBuilder sb = new StringBuilder();

                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL(file_url_paketservice);

                    // The read timeout is 180 × 1000 = 180000 ms, while connecting may take at
                    // most 10000 ms.
                    int timeoutSs = 180;
                    int timeoutMsec = timeoutSs * 1000;

                    // Picks the connection type by checking whether the URL text contains "https".
                    // Both branches then send the same headers and body.
                    if (file_url_paketservice.contains("https")) {

                        // https
                        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout(timeoutMsec);
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setRequestMethod( "POST" );
                        urlConnection.setRequestProperty( "Content-Type", "application/xml");
                        urlConnection.setRequestProperty( "charset", "utf-8");
                        urlConnection.setRequestProperty( "Content-Length", String.valueOf( postDataPhone.length() ));
                        // The merchant value read under "tn" is sent as this header on every
                        // request in this class.
                        urlConnection.setRequestProperty( "x-toko-pintar-key", prefKeyMerchant);

                        urlConnection.setUseCaches( false );
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        // The body is written and the stream closed before getInputStream is
                        // called; the reply is read only after the whole request has been sent.
                        BufferedOutputStream bos = new BufferedOutputStream(urlConnection.getOutputStream());

                        PrintWriter out = new PrintWriter(bos);
                        out.write(postDataPhone);
                        out.flush();
                        out.close();

                        String line;

                        // For an HTTP error status, getInputStream throws an IOException, so error
                        // replies end in the catch below with paymentResponse still "".
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        // readLine drops line breaks, so the stored body is the reply's lines
                        // joined with nothing between them.
                        while ((line = reader.readLine()) != null) {

                            sb.append(line);

                        }
                        reader.close();
                    } else {

                        // http
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout(timeoutMsec);
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setRequestMethod( "POST" );
                        urlConnection.setRequestProperty( "Content-Type", "application/xml");
                        urlConnection.setRequestProperty( "charset", "utf-8");
                        urlConnection.setRequestProperty( "Content-Length", String.valueOf( postDataPhone.length() ));
                        urlConnection.setRequestProperty( "x-toko-pintar-key", prefKeyMerchant);

                        urlConnection.setUseCaches( false );
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        BufferedOutputStream bos = new BufferedOutputStream(urlConnection.getOutputStream());

                        PrintWriter out = new PrintWriter(bos);
                        out.write(postDataPhone);
                        out.flush();
                        out.close();

                        String line;

                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        while ((line = reader.readLine()) != null) {

                            sb.append(line);

                        }
                        reader.close();
                    }
                    // Assigned only after the full body is read, so an exception part way through
                    // leaves paymentResponse at "".
                    paymentResponse = sb.toString();

                } catch (IOException ex) {

                    ex.printStackTrace();
                } finally {
                    // Disconnects in finally, so the connection is released whether the exchange
                    // succeeded or threw.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }


                // Parsing runs even when paymentResponse is "". An empty string throws inside
                // parse, the catch logs it, and every response field keeps its earlier value.
                DocumentBuilderFactory dbFactory = null;

                try {
                    dbFactory = DocumentBuilderFactory.newInstance();

                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(paymentResponse));

                    Document doc = dBuilder.parse(is);

                    // Each transaction-status element is read in turn; if the reply holds more
                    // than one, the later element's values overwrite the earlier ones. Inside an
                    // element, getElementsByTagName searches all descendants, and only the first
                    // match of each name is used.
                    NodeList nodeListTransaction = doc.getElementsByTagName("transaction-status");

                    for (int z = 0; z < nodeListTransaction.getLength(); z++) {
                        Element element = (Element) nodeListTransaction.item(z);

                        // Every tag below follows the same rule. If the tag is present, its text
                        // replaces the field. If it is absent, the field keeps its value, which
                        // may be null or a value from an earlier reply.
                        NodeList tracecode = element.getElementsByTagName("tracecode");
                        if (tracecode.getLength() > 0) {
                            Element elementTraceCode = (Element) tracecode.item(0);
                            responseTraceCode = getElementText(elementTraceCode);

                        }

                        NodeList transactionstatus = element.getElementsByTagName("transactionstatus");
                        if (transactionstatus.getLength() > 0) {
                            Element elementTransactionStatus = (Element) transactionstatus.item(0);
                            // Both transactionStatusCode and transactionStatus receive the code
                            // here. onPostExecute tests transactionStatusCode, while
                            // saveTransaction maps transactionStatus to a label.
                            transactionStatusCode = getElementText(elementTransactionStatus);

                            transactionStatus = transactionStatusCode;
                        }


                        NodeList transactiontime = element.getElementsByTagName("transactiontime");
                        if (transactiontime.getLength() > 0) {
                            Element elementTransactiontime = (Element) transactiontime.item(0);
                            transactionTime = getElementText(elementTransactiontime);

                        }


                        NodeList inquirycode = element.getElementsByTagName("inquirycode");
                        if (inquirycode.getLength() > 0) {
                            Element elementInquirycode = (Element) inquirycode.item(0);
                            responseInquiryCode = getElementText(elementInquirycode);
                        }


                        NodeList responsecode = element.getElementsByTagName("responsecode");
                        if (responsecode.getLength() > 0) {
                            Element elementResponseCode = (Element) responsecode.item(0);
                            responseCode = getElementText(elementResponseCode);
                        }

                        NodeList referencecode = element.getElementsByTagName("referencecode");
                        if (referencecode.getLength() > 0) {
                            Element elementReferencecode = (Element) referencecode.item(0);
                            responseReference = getElementText(elementReferencecode);
                        }

                        NodeList responsestatus = element.getElementsByTagName("responsestatus");
                        if (responsestatus.getLength() > 0) {
                            Element elementResponsestatus = (Element) responsestatus.item(0);
                            responseStatus = getElementText(elementResponsestatus);
                        }

                        NodeList responsetime = element.getElementsByTagName("responsetime");
                        if (responsetime.getLength() > 0) {
                            Element elementResponsetime = (Element) responsetime.item(0);
                            responseTime = getElementText(elementResponsetime);
                        }

                        NodeList accnumber1 = element.getElementsByTagName("accnumber1");
                        if (accnumber1.getLength() > 0) {
                            Element elementAccnumber1 = (Element) accnumber1.item(0);
                            responseAccNumber1 = getElementText(elementAccnumber1);

                        }

                        NodeList accnumber2 = element.getElementsByTagName("accnumber2");
                        if (accnumber2.getLength() > 0) {
                            Element elementAccnumber2 = (Element) accnumber2.item(0);
                            responseAccNumber2 = getElementText(elementAccnumber2);
                        }

                        NodeList accnumber3 = element.getElementsByTagName("accnumber3");
                        if (accnumber3.getLength() > 0) {
                            Element elementAccnumber3 = (Element) accnumber3.item(0);
                            responseAccNumber3 = getElementText(elementAccnumber3);
                        }

                        NodeList contactnumber = element.getElementsByTagName("contactnumber");
                        if (contactnumber.getLength() > 0) {
                            Element elementContactnumber = (Element) contactnumber.item(0);
                            responseContactNumber = getElementText(elementContactnumber);

                        }


                        NodeList balance = element.getElementsByTagName("balance");
                        if (balance.getLength() > 0) {
                            Element elementBalance = (Element) balance.item(0);
                            // Qualified with prosesBayarTlp.this because the local NodeList named
                            // balance hides the field. The value is later formatted by
                            // finishWithBalance.
                            prosesBayarTlp.this.balance = getElementText(elementBalance);
                        }

                        NodeList nominal = element.getElementsByTagName("nominal");
                        if (nominal.getLength() > 0) {
                            Element elementNominal = (Element) nominal.item(0);
                            responseNominal = getElementText(elementNominal);
                        }

                        NodeList adminfee = element.getElementsByTagName("adminfee");
                        if (adminfee.getLength() > 0) {
                            Element elementAdminFee = (Element) adminfee.item(0);
                            responseAdminFee = getElementText(elementAdminFee);
                        }

                        NodeList billingperiod = element.getElementsByTagName("billingperiod");
                        if (billingperiod.getLength() > 0) {
                            Element elementBillingPeriod = (Element) billingperiod.item(0);
                            responseBillingPeriod = getElementText(elementBillingPeriod);
                        }

                        NodeList ref1 = element.getElementsByTagName("ref1");
                        if (ref1.getLength() > 0) {
                            Element elementRef1 = (Element) ref1.item(0);
                            responseRef1 = getElementText(elementRef1);
                        }

                        NodeList ref2 = element.getElementsByTagName("ref2");
                        if (ref2.getLength() > 0) {
                            Element elementRef2 = (Element) ref2.item(0);
                            responseRef2 = getElementText(elementRef2);


                        }

                        NodeList ref3 = element.getElementsByTagName("ref3");
                        if (ref3.getLength() > 0) {
                            Element elementRef3 = (Element) ref3.item(0);
                            responseRef3 = getElementText(elementRef3);

                        }

                        NodeList Info = element.getElementsByTagName("Info");
                        if (Info.getLength() > 0) {
                            Element elementInfo = (Element) Info.item(0);
                            responseInfo = getElementText(elementInfo);
                        }

                        NodeList additionaldata = element.getElementsByTagName("additionaldata");
                        if (additionaldata.getLength() > 0) {
                            Element elementAdditionalData = (Element) additionaldata.item(0);
                            responseAdditionalData = getElementText(elementAdditionalData);
                        }



                        //INFO LPI

                        NodeList infolpi = element.getElementsByTagName("infolpi");
                        // Only this task and DelayedStatusTask read infolpi; StatusCheckTask
                        // leaves responseInfoLpi as it was.
                        if (infolpi.getLength() > 0) {
                            Element elementInfoLpi = (Element) infolpi.item(0);
                            responseInfoLpi = getElementText(elementInfoLpi);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception ee) {

            }

            return null;
        }

        /**
         * Decides from the parsed fields what happens next. A non-empty reply with a status other
         * than 890 or 900 hands over to scheduleStatusCheck and leaves the loading dialog up. 900
         * and 890 record a failed row and show a device or update dialog. An empty reply records
         * the payment as in progress and offers a manual status check.
         */
        @Override
        protected void onPostExecute(String file_url_paketservice) {

            Log.d( "PLS_TRACE", "Done onPostExecute Prabayar" );

            AlertDialog alertDialog;

            if(paymentResponse != null && !paymentResponse.equals("")){

                Log.d( "PLS_TRACE", "response_pulsa != null" );

                // transactionStatusCode is null when the reply held no transactionstatus tag. A
                // null passes both tests and reaches scheduleStatusCheck, which turns it into 002.
                if(!"890".equals(transactionStatusCode)) {

                    if(!"900".equals(transactionStatusCode)) {

                        scheduleStatusCheck();

                        Log.d("TLP_BILL_HSL", balance + " -" + responseTraceCode + " -" + transactionStatusCode + " -" + transactionTime + " -" + responseInquiryCode + " -" + responseCode + "-" + responseReference +
                                "-" + responseStatus + "-" + responseTime + "-" + responseAccNumber1 + "-" + responseAccNumber2 + "-" + responseAccNumber3 + "-" + responseContactNumber + "-" + responseNominal +
                                "-" + responseAdminFee + "-" + responseBillingPeriod + "-" + responseRef1 + "-" + responseRef2 + "-" + responseRef3 + "-" + responseInfo + "-" + responseAdditionalData +
                                "-");
                        // Returning here skips alertDialog.show() at the end, because this branch
                        // builds no dialog.
                        return;

                    }else{
                        // The row is saved before the device dialog is built. With status 900,
                        // saveTransaction takes its failure branch and shows its own INFO dialog,
                        // and the device dialog then appears as well.
                        loadingDialog.dismiss();
                        transactionStatus = "900";
                        paymentPhase = "02";
                        saveTransaction("GAGAL");

                        alertDialog = new AlertDialog.Builder(prosesBayarTlp.this).create();
                        alertDialog.setTitle("Device Berbeda!");
                        alertDialog.setMessage("Anda telah mengganti device untuk akun ini, silahkan login di device yg terdaftar.");

                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Log out", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                                Intent logout = new Intent(prosesBayarTlp.this, LoginActivity.class);
                                startActivity(logout);

                                finish();
                            }
                        });

                        // With cancelling disabled, the only way out is the Log out button, which
                        // opens LoginActivity and finishes this Activity.
                        alertDialog.setCancelable(false);
                    }

                }else{

                    // For 890 the same order applies: the failed row is saved with status 890
                    // before the update dialog is shown.
                    Toast.makeText(prosesBayarTlp.this, "Update Aplikasi!", Toast.LENGTH_LONG).show();
                    loadingDialog.dismiss();
                    transactionStatus = "890";
                    paymentPhase = "02";
                    saveTransaction("GAGAL");

                    alertDialog = new AlertDialog.Builder(prosesBayarTlp.this).create();
                    alertDialog.setTitle("Update Aplikasi!");
                    alertDialog.setMessage("Transaksi anda gagal. Silahkan update aplikasi sebelum melakukan transaksi");

                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                            String appPackageName = getPackageName();
                            Log.d("PCN", appPackageName);
                            try {
                                // Tries the store app through a market URI first and falls back to
                                // the web page when no activity handles it. Either way this
                                // Activity then finishes.
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }

                            finish();

                        }
                    });

                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                            Toast.makeText(prosesBayarTlp.this, "Transaksi anda gagal silahkan update aplikasi secara manual pada menu Saya", Toast.LENGTH_LONG).show();


                            finish();

                        }
                    });

                }


            }else{

                Log.d( "PLS_TRACE", "response_pulsa == null" );

                // No body arrived, so the payment may still have gone through. The row is kept as
                // 002, which saveTransaction labels DALAM PROSES rather than failed, and the user
                // is offered a status check.
                Toast.makeText(prosesBayarTlp.this,"TIME OUT!", Toast.LENGTH_LONG).show();
                // formattedTime is the local time set in insertTransaction. saveTransaction cannot
                // parse it with its server pattern and keeps it as the display time.
                transactionTime = formattedTime;
                transactionStatus = "002";
                paymentPhase = "02";

                // With phase 02 and status 002, saveTransaction refreshes the balance and starts
                // the status screen; when not printing it also shows a "Transaksi terkirim" toast.
                // It does not finish the Activity, so this dialog stays reachable.
                saveTransaction("SUKSES");
                loadingDialog.dismiss();

                alertDialog = new AlertDialog.Builder(prosesBayarTlp.this).create();
                alertDialog.setTitle("Koneksi Terputus");
                alertDialog.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The manual check sends the locally generated traceCode, since no server
                        // trace code was parsed.
                        new StatusCheckTask().execute();

                        dialog.dismiss();

                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        Toast.makeText(prosesBayarTlp.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();

                        finish();

                    }
                });

            }

            // Shows whichever dialog the 890, 900 or no-reply branch built.
            alertDialog.show();

        }
    }

    /**
     * Manual status query offered after a lost connection. It sends traceCode with producttype
     * Tagihan to statusUrl, and parses the same fields as the payment task except infolpi. On a
     * usable reply it saves the outcome through saveTransaction.
     */
    private class StatusCheckTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LayoutInflater inflater = LayoutInflater.from(prosesBayarTlp.this);
            View loadView = inflater.inflate(R.layout.start_loading, null);

            loadingDialog = new Dialog(prosesBayarTlp.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(loadView);

            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);

            loadingDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {

            // Cleared first, so a body left over from an earlier status request cannot pass for
            // this request's reply.
            statusResponse = "";

            String userid = MerchantHelper.getMerchantData(prosesBayarTlp.this, "idm");
            String userpin = MerchantHelper.getMerchantData(prosesBayarTlp.this, "pn");
            String prefKeyMerchant = MerchantHelper.getMerchantData(prosesBayarTlp.this, "tn");

            try{

                Log.d( "PLS_TRACE", "cekTransaksi TRY");

                String file_url = statusUrl;

                // Unlike DelayedStatusTask, this request sends traceCode, the value generated on
                // the device and written into the local rows.
                String postDataCheck = "<transaction><transactioncode>pasti-cek-status</transactioncode><custno>"+MerchantHelper.getMerchantData(prosesBayarTlp.this, "idm")+"</custno><custnohp>"+MerchantHelper.getMerchantData(prosesBayarTlp.this, "nh")+"</custnohp><custimei>"+MerchantHelper.getMerchantData(prosesBayarTlp.this, "imei")+"</custimei><guid>" + MerchantHelper.getUniqueId(prosesBayarTlp.this, "-") + "</guid><custpin>"+MerchantHelper.getMerchantData(prosesBayarTlp.this, "pn")+"</custpin><tracecode>" + traceCode + "</tracecode><userid>"+userid+"</userid><userpin>"+userpin+"</userpin><signature>SIGNATURE_PLACEHOLDER</signature><referencecode>921837236491823718237918237</referencecode><producttype>Tagihan</producttype></transaction>";

                StringBuilder sb = new StringBuilder();

                HttpURLConnection activeConn = null;
                try{

                    URL url = new URL(file_url);

                    // Same limits as the payment request: 180000 ms to read and 10000 ms to
                    // connect.
                    int timeoutSs = Integer.parseInt("180");
                    int timeoutMsec = timeoutSs * 1000;

                    if (file_url.contains("https")) {

                        // https
                        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout(timeoutMsec);
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setRequestMethod( "POST" );
                        urlConnection.setRequestProperty( "Content-Type", "application/xml");
                        urlConnection.setRequestProperty( "charset", "utf-8");
                        urlConnection.setRequestProperty( "Content-Length", String.valueOf( postDataCheck.length() ));
                        urlConnection.setRequestProperty( "x-toko-pintar-key", prefKeyMerchant);

                        urlConnection.setUseCaches( false );
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        BufferedOutputStream bos = new BufferedOutputStream(urlConnection.getOutputStream());

                        PrintWriter out = new PrintWriter(bos);
                        out.write(postDataCheck);
                        out.flush();
                        out.close();

                        String line;

                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        while ((line = reader.readLine()) != null) {
                            sb.append(line);

                        }
                        reader.close();
                    } else {

                        // http
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout(timeoutMsec);
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setRequestMethod( "POST" );
                        urlConnection.setRequestProperty( "Content-Type", "application/xml");
                        urlConnection.setRequestProperty( "charset", "utf-8");
                        urlConnection.setRequestProperty( "Content-Length", String.valueOf( postDataCheck.length() ));
                        urlConnection.setRequestProperty( "x-toko-pintar-key", prefKeyMerchant);

                        urlConnection.setUseCaches( false );
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        BufferedOutputStream bos = new BufferedOutputStream(urlConnection.getOutputStream());

                        PrintWriter out = new PrintWriter(bos);
                        out.write(postDataCheck);
                        out.flush();
                        out.close();

                        String line;

                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        while ((line = reader.readLine()) != null) {
                            sb.append(line);

                        }
                        reader.close();
                    }
                    statusResponse = sb.toString();

                }catch(IOException ex){

                    ex.printStackTrace();

                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                DocumentBuilderFactory dbFactory = null;

                try {
                    dbFactory = DocumentBuilderFactory.newInstance();

                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(statusResponse));

                    Document doc = dBuilder.parse(is);

                    NodeList nodeListTransaction = doc.getElementsByTagName("transaction-status");

                    for (int z = 0; z < nodeListTransaction.getLength(); z++){
                        Element element = (Element) nodeListTransaction.item(z);

                        NodeList tracecode = element.getElementsByTagName("tracecode");
                        if (tracecode.getLength() > 0) {
                            Element elementTraceCode = (Element) tracecode.item(0);
                            responseTraceCode = getElementText(elementTraceCode);
                        }

                        NodeList transactionstatus = element.getElementsByTagName("transactionstatus");
                        if (transactionstatus.getLength() > 0) {
                            Element elementTransactionStatus = (Element) transactionstatus.item(0);
                            // Here transactionStatus is set first and copied into
                            // transactionStatusCode, so both agree after a status reply;
                            // saveTransaction's 890 check reads the copy.
                            transactionStatus = getElementText(elementTransactionStatus);

                            transactionStatusCode=transactionStatus;
                        }


                        NodeList accnumber1 = element.getElementsByTagName("accnumber1");
                        if (accnumber1.getLength() > 0) {
                            Element accnumber = (Element) accnumber1.item(0);
                            responseAccNumber1 = getElementText(accnumber);
                        }


                        NodeList accnumber2 = element.getElementsByTagName("accnumber2");
                        if (accnumber2.getLength() > 0) {
                            Element accnumber = (Element) accnumber2.item(0);
                            responseAccNumber2 = getElementText(accnumber);
                        }


                        NodeList accnumber3 = element.getElementsByTagName("accnumber3");
                        if (accnumber3.getLength() > 0) {
                            Element accnumber = (Element) accnumber3.item(0);
                            responseAccNumber3 = getElementText(accnumber);
                        }

                        NodeList transactiontime = element.getElementsByTagName("transactiontime");
                        if (transactiontime.getLength() > 0) {
                            Element elementTransactiontime = (Element) transactiontime.item(0);
                            transactionTime = getElementText(elementTransactiontime);
                        }

                        NodeList inquirycode = element.getElementsByTagName("inquirycode");
                        if (inquirycode.getLength() > 0) {
                            Element elementInquirycode = (Element) inquirycode.item(0);
                            responseInquiryCode = getElementText(elementInquirycode);
                        }

                        NodeList responsecode = element.getElementsByTagName("responsecode");
                        if (responsecode.getLength() > 0) {
                            Element elementResponseCode = (Element) responsecode.item(0);
                            responseCode = getElementText(elementResponseCode);
                        }

                        NodeList referencecode = element.getElementsByTagName("referencecode");
                        if (referencecode.getLength() > 0) {
                            Element elementReferencecode = (Element) referencecode.item(0);
                            responseReference = getElementText(elementReferencecode);
                        }

                        NodeList responsestatus = element.getElementsByTagName("responsestatus");
                        if (responsestatus.getLength() > 0) {
                            Element elementResponsestatus = (Element) responsestatus.item(0);
                            responseStatus = getElementText(elementResponsestatus);
                        }

                        NodeList responsetime = element.getElementsByTagName("responsetime");
                        if (responsetime.getLength() > 0) {
                            Element elementResponsetime = (Element) responsetime.item(0);
                            responseTime = getElementText(elementResponsetime);
                        }

                        NodeList contactnumber = element.getElementsByTagName("contactnumber");
                        if (contactnumber.getLength() > 0) {
                            Element elementContactnumber = (Element) contactnumber.item(0);
                            responseContactNumber = getElementText(elementContactnumber);
                        }

                        NodeList nominal = element.getElementsByTagName("nominal");
                        if (nominal.getLength() > 0) {
                            Element elementNominal = (Element) nominal.item(0);
                            responseNominal = getElementText(elementNominal);
                        }

                        NodeList adminfee = element.getElementsByTagName("adminfee");
                        if (adminfee.getLength() > 0) {
                            Element elementAdminFee = (Element) adminfee.item(0);
                            responseAdminFee = getElementText(elementAdminFee);
                        }

                        NodeList balance = element.getElementsByTagName("balance");
                        if (balance.getLength() > 0) {
                            Element elementBalance = (Element) balance.item(0);
                            prosesBayarTlp.this.balance = getElementText(elementBalance);
                        }

                        NodeList billingperiod = element.getElementsByTagName("billingperiod");
                        if (billingperiod.getLength() > 0) {
                            Element elementBillingPeriod = (Element) billingperiod.item(0);

                            responseBillingPeriod = getElementText(elementBillingPeriod);
                        }

                        NodeList ref1 = element.getElementsByTagName("ref1");
                        if (ref1.getLength() > 0) {
                            Element elementRef1 = (Element) ref1.item(0);
                            responseRef1 = getElementText(elementRef1);
                        }

                        NodeList ref2 = element.getElementsByTagName("ref2");
                        if (ref2.getLength() > 0) {
                            Element elementRef2 = (Element) ref2.item(0);
                            responseRef2 = getElementText(elementRef2);

                        }

                        NodeList ref3 = element.getElementsByTagName("ref3");
                        if (ref3.getLength() > 0) {
                            Element elementRef3 = (Element) ref3.item(0);
                            responseRef3 = getElementText(elementRef3);

                        }

                        NodeList Info = element.getElementsByTagName("Info");
                        if (Info.getLength() > 0) {
                            Element elementInfo = (Element) Info.item(0);
                            responseInfo = getElementText(elementInfo);
                        }

                        NodeList additionaldata = element.getElementsByTagName("additionaldata");
                        if (additionaldata.getLength() > 0) {
                            Element elementAdditionalData = (Element) additionaldata.item(0);
                            responseAdditionalData = getElementText(elementAdditionalData);
                        }

                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

            }catch (Exception ee){

            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            Log.d( "PLS_TRACE", "cekTransaksi done");

            if(statusResponse != null && !statusResponse.equals("")){

                if(transactionStatus.equals("889")){

                    Toast.makeText(prosesBayarTlp.this, "Transaksi anda gagal, cek koneksi anda", Toast.LENGTH_LONG).show();
                    loadingDialog.dismiss();
                    finish();

                }else{

                    // saveTransaction runs before the dialog is dismissed. It may finish the
                    // Activity or start the receipt screen, and the dismiss still runs afterwards.
                    statusPhase = "02";
                    saveTransaction("STATUS");

                    loadingDialog.dismiss();

                }

                Log.d( "PLS_TRACE", "cekTransaksi-response prabayar cek " + statusResponse  );
                Log.d( "PLS_TRACE", "cekTransaksi-cek status pasti" + transactionStatus  );

            }else{

                Log.d( "PLS_TRACE", "cekTransaksi-response_status_pulsa transaksi tdk ada");

                // An empty body means this query also failed or timed out. The toast points to the
                // transaction history and the Activity closes without touching the rows.
                Toast.makeText(prosesBayarTlp.this,"TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
                finish();
            }

        }
    }

    /**
     * Shared by all three tasks. SubmitPaymentTask and StatusCheckTask each assign a new dialog in
     * onPreExecute. DelayedStatusTask builds none, so it dismisses the one SubmitPaymentTask
     * showed.
     */
    Dialog loadingDialog;
    /**
     * transactionStatus drives saveTransaction's labels and branches. transactionTime holds the
     * server's transactiontime text or, after a lost connection, the local formattedTime.
     */
    String transactionStatus, transactionTime;
    /**
     * Filled from the XML replies by the three tasks; a tag missing from a later reply leaves the
     * earlier value in place. paymentMethod starts as "saldo" until onCreate reads the Intent.
     */
    String responseTraceCode, transactionStatusCode, responseInquiryCode, responseCode, responseReference, responseStatus, responseTime, responseAccNumber1, responseAccNumber2, 
            responseAccNumber3, responseContactNumber, responseNominal, responseAdminFee, responseBillingPeriod, responseRef1, responseRef2, responseRef3, responseInfo,
            responseInfoLpi, responseAdditionalData, balance, paymentMethod = "saldo";
    /**
     * Local time of the attempt in dd.MM.yy HH:mm form. insertTransaction sets it, and it is used
     * wherever no server time can be shown.
     */
    String formattedTime;
    /**
     * Rowids returned by the two inserts in insertTransaction. saveTransaction updates exactly
     * these rows, and -1 marks a failed insert.
     */
    long historyRowId, billRowId;
    String historyRowIdText, billRowIdText;
    String transactionTimeText;
    /**
     * statusText and statusNotice are derived in saveTransaction from transactionStatus.
     * initialStatusCode and initialStatusText hold the 002 and DALAM PROSES pair written by the
     * first insert.
     */
    String statusText, initialStatusCode, initialStatusText;
    String statusNotice;

    /**
     * Returns the data of the element's first child when that child is character data (text, CDATA
     * or a comment), otherwise "". For <nominal>50000</nominal> the result is "50000". For
     * <nominal/> there is no child, so the result is "". For <a>x<b/>y</a> the result is "x".
     */
    public static String getElementText(Element elem) {
        Node child = elem.getFirstChild();
        if (child instanceof CharacterData)
            return ((CharacterData) child).getData();
        return "";
    }


    /**
     * Runs on the main thread after a non-empty payment reply whose status is neither 890 nor 900.
     * It makes sure transactionStatus holds a code, stops at once for 203, and otherwise schedules
     * DelayedStatusTask to query the server again after 15000 ms.
     */
    private void scheduleStatusCheck() {

        // Fills transactionStatus from transactionStatusCode when it is null or empty, and falls
        // back to 002 when no code was parsed. Example: a reply without a transactionstatus tag
        // leaves both fields null, so transactionStatus becomes 002, shown later as DALAM PROSES.
        if (transactionStatusCode != null) {
            if (transactionStatus != null) {
                if (transactionStatus.equals("")){
                    transactionStatus = transactionStatusCode;
                }
            }else{
                transactionStatus = transactionStatusCode;
            }
        }else{
            transactionStatus = "002";
        }

        Log.d("PRINT_PLS", "MULAI");
        // 203 comes with the message that the balance is too low. The rows are marked GAGAL
        // directly by trace code and saveTransaction is not called, so no receipt, status screen
        // or balance refresh follows.
        if ("203".equals(transactionStatusCode)) {
            Toast.makeText(prosesBayarTlp.this, "Saldo Anda tidak mencukupi untuk melakukan transaksi", Toast.LENGTH_LONG).show();
            try {
                // These statements find the rows by traceCode, while saveTransaction finds the
                // same rows by rowid; both keys come from insertTransaction.
                database.execSQL("UPDATE tabel_riwayat SET status = 'GAGAL' WHERE  tracecode = '" + traceCode + "'");
                database.execSQL("UPDATE tabel_riwayat SET transactionstatus = '203' WHERE  tracecode = '" + traceCode + "'");

                database.execSQL("UPDATE tabel_riwayat_tagihan SET status = 'GAGAL' WHERE  tracecode = '" + traceCode + "'");
                database.execSQL("UPDATE tabel_riwayat_tagihan SET responsecode = '203' WHERE  tracecode = '" + traceCode + "'");
                Log.d("UPDATE203", "UPDATE tabel_riwayat & tabel_riwayat_tagihan SUKSES");

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("UPDATE203", "UPDATE tabel_riwayat & tabel_riwayat_tagihan GAGAL");
            }

            // The one path on which scheduleStatusCheck closes the payment task's loading dialog
            // itself.
            loadingDialog.dismiss();
            finish();
        } else {
            // The Handler is created here on the main thread, so the 15000 ms delay runs there,
            // and after it a new thread starts DelayedStatusTask. The loading dialog stays visible
            // for the whole wait.
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    Thread cThread = new Thread( new Runnable() {
                        @Override
                        public void run() {

                            new DelayedStatusTask().execute();

                        }
                    } );
                    cThread.start();
                }
            }, 15000 );
        }
    }

    /**
     * Second request after the payment reply, sent to statusUrl with responseTraceCode, the trace
     * code the server returned. Its reply is parsed into the same fields, including infolpi.
     * onPostExecute then either saves the resulting state or offers the manual StatusCheckTask.
     */
    private class DelayedStatusTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // No dialog is created here; the one from SubmitPaymentTask is still showing.
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {

            // Cleared so that onPostExecute judges only this request's reply.
            statusResponse = "";

            String userid = MerchantHelper.getMerchantData(prosesBayarTlp.this, "idm");
            String userpin = MerchantHelper.getMerchantData(prosesBayarTlp.this, "pn");
            String prefKeyMerchant = MerchantHelper.getMerchantData(prosesBayarTlp.this, "tn");

            try{

                String file_url = statusUrl;

                // The tracecode tag here carries responseTraceCode from the payment reply, rather
                // than the local traceCode used by StatusCheckTask.
                String postDataPaketsem = "<transaction><transactioncode>pasti-cek-status</transactioncode><custno>"+MerchantHelper.getMerchantData(prosesBayarTlp.this, "idm")+"</custno><custnohp>"+MerchantHelper.getMerchantData(prosesBayarTlp.this, "nh")+"</custnohp><custimei>"+MerchantHelper.getMerchantData(prosesBayarTlp.this, "imei")+"</custimei><guid>" + MerchantHelper.getUniqueId(prosesBayarTlp.this, "-") + "</guid><custpin>"+MerchantHelper.getMerchantData(prosesBayarTlp.this, "pn")+"</custpin><tracecode>" + responseTraceCode + "</tracecode><userid>"+userid+"</userid><userpin>"+userpin+"</userpin><signature>SIGNATURE_PLACEHOLDER</signature><referencecode>921837236491823718237918237</referencecode><producttype>Tagihan</producttype></transaction>";

                StringBuilder sb = new StringBuilder();

                HttpURLConnection activeConn = null;
                try{

                    URL url = new URL(file_url);

                    int timeoutSs = Integer.parseInt("180");
                    int timeoutMsec = timeoutSs * 1000;

                    if (file_url.contains("https")) {

                        // https
                        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout(timeoutMsec);
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setRequestMethod( "POST" );
                        urlConnection.setRequestProperty( "Content-Type", "application/xml");
                        urlConnection.setRequestProperty( "charset", "utf-8");
                        urlConnection.setRequestProperty( "Content-Length", String.valueOf( postDataPaketsem.length() ));
                        urlConnection.setRequestProperty( "x-toko-pintar-key", prefKeyMerchant);

                        urlConnection.setUseCaches( false );
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        BufferedOutputStream bos = new BufferedOutputStream(urlConnection.getOutputStream());

                        PrintWriter out = new PrintWriter(bos);
                        out.write(postDataPaketsem);
                        out.flush();
                        out.close();

                        String line;

                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        while ((line = reader.readLine()) != null) {
                            sb.append(line);

                        }
                        reader.close();
                    } else {

                        // http
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout(timeoutMsec);
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setRequestMethod( "POST" );
                        urlConnection.setRequestProperty( "Content-Type", "application/xml");
                        urlConnection.setRequestProperty( "charset", "utf-8");
                        urlConnection.setRequestProperty( "Content-Length", String.valueOf( postDataPaketsem.length() ));
                        urlConnection.setRequestProperty( "x-toko-pintar-key", prefKeyMerchant);

                        urlConnection.setUseCaches( false );
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        BufferedOutputStream bos = new BufferedOutputStream(urlConnection.getOutputStream());

                        PrintWriter out = new PrintWriter(bos);
                        out.write(postDataPaketsem);
                        out.flush();
                        out.close();

                        String line;

                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        while ((line = reader.readLine()) != null) {
                            sb.append(line);

                        }
                        reader.close();
                    }
                    statusResponse = sb.toString();


                }catch(IOException ex){

                    ex.printStackTrace();

                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }


                // As in the other tasks, an empty statusResponse makes parse throw into the catch,
                // and every field keeps its earlier value.
                DocumentBuilderFactory dbFactory = null;

                try {
                    dbFactory = DocumentBuilderFactory.newInstance();

                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(statusResponse));

                    Document doc = dBuilder.parse(is);

                    NodeList nodeListTransaction = doc.getElementsByTagName("transaction-status");

                    for (int z = 0; z < nodeListTransaction.getLength(); z++){
                        Element element = (Element) nodeListTransaction.item(z);

                        NodeList tracecode = element.getElementsByTagName("tracecode");
                        if (tracecode.getLength() > 0) {
                            Element elementTraceCode = (Element) tracecode.item(0);
                            responseTraceCode = getElementText(elementTraceCode);
                        }

                        NodeList transactionstatus = element.getElementsByTagName("transactionstatus");
                        if (transactionstatus.getLength() > 0) {
                            Element elementTransactionStatus = (Element) transactionstatus.item(0);

                            transactionStatus = getElementText(elementTransactionStatus);

                            transactionStatusCode=transactionStatus;
                        }

                        NodeList accnumber1 = element.getElementsByTagName("accnumber1");
                        if (accnumber1.getLength() > 0) {
                            Element accnumber = (Element) accnumber1.item(0);
                            responseAccNumber1 = getElementText(accnumber);
                        }


                        NodeList accnumber2 = element.getElementsByTagName("accnumber2");
                        if (accnumber2.getLength() > 0) {
                            Element accnumber = (Element) accnumber2.item(0);
                            responseAccNumber2 = getElementText(accnumber);
                        }


                        NodeList accnumber3 = element.getElementsByTagName("accnumber3");
                        if (accnumber3.getLength() > 0) {
                            Element accnumber = (Element) accnumber3.item(0);
                            responseAccNumber3 = getElementText(accnumber);
                        }

                        NodeList transactiontime = element.getElementsByTagName("transactiontime");
                        if (transactiontime.getLength() > 0) {
                            Element elementTransactiontime = (Element) transactiontime.item(0);
                            transactionTime = getElementText(elementTransactiontime);
                        }

                        NodeList inquirycode = element.getElementsByTagName("inquirycode");
                        if (inquirycode.getLength() > 0) {
                            Element elementInquirycode = (Element) inquirycode.item(0);
                            responseInquiryCode = getElementText(elementInquirycode);
                        }

                        NodeList responsecode = element.getElementsByTagName("responsecode");
                        if (responsecode.getLength() > 0) {
                            Element elementResponseCode = (Element) responsecode.item(0);
                            responseCode = getElementText(elementResponseCode);
                        }

                        NodeList referencecode = element.getElementsByTagName("referencecode");
                        if (referencecode.getLength() > 0) {
                            Element elementReferencecode = (Element) referencecode.item(0);
                            responseReference = getElementText(elementReferencecode);
                        }

                        NodeList responsestatus = element.getElementsByTagName("responsestatus");
                        if (responsestatus.getLength() > 0) {
                            Element elementResponsestatus = (Element) responsestatus.item(0);
                            responseStatus = getElementText(elementResponsestatus);
                        }

                        NodeList responsetime = element.getElementsByTagName("responsetime");
                        if (responsetime.getLength() > 0) {
                            Element elementResponsetime = (Element) responsetime.item(0);
                            responseTime = getElementText(elementResponsetime);
                        }

                        NodeList contactnumber = element.getElementsByTagName("contactnumber");
                        if (contactnumber.getLength() > 0) {
                            Element elementContactnumber = (Element) contactnumber.item(0);
                            responseContactNumber = getElementText(elementContactnumber);

                        }

                        NodeList nominal = element.getElementsByTagName("nominal");
                        if (nominal.getLength() > 0) {
                            Element elementNominal = (Element) nominal.item(0);
                            responseNominal = getElementText(elementNominal);
                        }

                        NodeList adminfee = element.getElementsByTagName("adminfee");
                        if (adminfee.getLength() > 0) {
                            Element elementAdminFee = (Element) adminfee.item(0);
                            responseAdminFee = getElementText(elementAdminFee);

                        }

                        NodeList balance = element.getElementsByTagName("balance");
                        if (balance.getLength() > 0) {
                            Element elementBalance = (Element) balance.item(0);


                            prosesBayarTlp.this.balance = getElementText(elementBalance);
                        }

                        NodeList billingperiod = element.getElementsByTagName("billingperiod");
                        if (billingperiod.getLength() > 0) {
                            Element elementBillingPeriod = (Element) billingperiod.item(0);

                            responseBillingPeriod = getElementText(elementBillingPeriod);
                        }

                        NodeList ref1 = element.getElementsByTagName("ref1");
                        if (ref1.getLength() > 0) {
                            Element elementRef1 = (Element) ref1.item(0);
                            responseRef1 = getElementText(elementRef1);

                        }

                        NodeList ref2 = element.getElementsByTagName("ref2");
                        if (ref2.getLength() > 0) {
                            Element elementRef2 = (Element) ref2.item(0);
                            responseRef2 = getElementText(elementRef2);

                        }

                        NodeList ref3 = element.getElementsByTagName("ref3");
                        if (ref3.getLength() > 0) {
                            Element elementRef3 = (Element) ref3.item(0);
                            responseRef3 = getElementText(elementRef3);

                        }

                        NodeList Info = element.getElementsByTagName("Info");
                        if (Info.getLength() > 0) {
                            Element elementInfo = (Element) Info.item(0);
                            responseInfo = getElementText(elementInfo);
                        }

                        NodeList additionaldata = element.getElementsByTagName("additionaldata");
                        if (additionaldata.getLength() > 0) {
                            Element elementAdditionalData = (Element) additionaldata.item(0);
                            responseAdditionalData = getElementText(elementAdditionalData);
                        }



                        //INFO LPI

                        NodeList infolpi = element.getElementsByTagName("infolpi");
                        if (infolpi.getLength() > 0) {
                            Element elementInfoLpi = (Element) infolpi.item(0);
                            responseInfoLpi = getElementText(elementInfoLpi);
                        }

                    }
                }

                catch(Exception e){
                    e.printStackTrace();
                }

            }catch (Exception ee){



            }
            return null;
        }

        /**
         * A non-empty reply is saved whatever code it holds, and then the payment task's loading
         * dialog is dismissed. An empty one gets the same lost-connection dialog as the payment
         * task, without saving, so the rows stay at 002 from insertTransaction.
         */
        @Override
        protected void onPostExecute(String file_url) {

            Log.d("PLS_TRACE", "S2 TANPA Print");
            if(statusResponse != null && !statusResponse.equals("")){


                Log.d( "PLS_TRACE", "Status 2 response_status_pulsa ada"  );
                Log.d( "PLS_TRACE", "Status 2 response prabayar cek " + statusResponse  );
                Log.d( "PLS_TRACE", "Status 2 cek status pasti" + transactionStatus  );


                Log.d( "PLS_TRACE", "Status 2 CEK END " + transactionStatus);

                // Example: a reply with 000 makes saveTransaction write SUKSES to both rows. It
                // then opens the receipt when printing, or closes with the new balance and shows
                // SUKSES when not. A reply still at 002 with paymentPhase 01 opens the receipt
                // when printing, or closes and shows terkirim when not.
                saveTransaction("TIMEOUT");

                loadingDialog.dismiss();

                Log.d("PRINT_PLS", "CEK END " + transactionStatus);
            }else{

                Log.d( "PLS_TRACE", "Status 2 response_status_pulsa tdk ada");

                Toast.makeText(prosesBayarTlp.this,"TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();

                AlertDialog alertDialog;

                alertDialog = new AlertDialog.Builder(prosesBayarTlp.this).create();
                alertDialog.setTitle("Koneksi Terputus");
                alertDialog.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The retry sends the local traceCode, as the payment task's retry does.
                        new StatusCheckTask().execute();

                        dialog.dismiss();

                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        Toast.makeText(prosesBayarTlp.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();

                        finish();

                    }
                });

                alertDialog.show();

            }

        }
    }

    /**
     * Writes the current outcome into the two rows from insertTransaction and then picks the next
     * screen. The label comes from transactionStatus: 000 is SUKSES, 001 to 003 are DALAM PROSES,
     * and any other code is GAGAL. The rest of the flow splits on printFlag and, for 002, on
     * paymentPhase.
     */
    private void saveTransaction(String status) {

        Log.d("PLS_TRACE", "saveTransaksi - UPDATE");

        // Without a server time, the local formattedTime is stored. Otherwise the server value is
        // read with the pattern below and rewritten as dd.MM.yy HH:mm.
        if (transactionTime == null || transactionTime.equals("")) {
            transactionTimeText = formattedTime;
            Log.d("PLS_TRACE", "saveTransaksi - " + transactionTimeText);
        }else{
            // The pattern reads two digits each for year, month, day, hour and minute, then SS.
            // The output puts the day first, so a value that starts with year and month becomes
            // day.month.year hour:minute.
            SimpleDateFormat postFormater = new SimpleDateFormat("yyMMddHHmmSS");
            Date newDate = null;
            try {
                if(transactionTime != null && transactionTime.isEmpty()){
                    newDate = postFormater.parse(responseTime);
                }else{
                    newDate = postFormater.parse(transactionTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (newDate != null) {
                postFormater = new SimpleDateFormat("dd.MM.yy HH:mm");
                transactionTimeText = postFormater.format(newDate);
            } else {
                // the time could not be parsed, keep the local time of the transaction
                transactionTimeText = formattedTime;
            }
            Log.d("PLS_TRACE", "saveTransaksi - " + transactionTimeText);
        }

        // statusNotice is the short word passed to showMessageImage: SUKSES, terkirim or GAGAL.
        // Example: 003 gives DALAM PROSES in the rows and terkirim in the message, while 203 or
        // 900 give GAGAL.
        if (transactionStatus.equals("000")) {
            statusText = "SUKSES";
            statusNotice = "SUKSES";
        } else if (transactionStatus.equals("001") || transactionStatus.equals("002") || transactionStatus.equals("003")) {
            statusText = "DALAM PROSES";
            statusNotice = "terkirim";
        } else {
            statusText = "GAGAL";
            statusNotice = "GAGAL";
        }

        // The updates target historyRowId and billRowId directly, so they rewrite only the rows
        // inserted for this attempt.
        if (!historyRowIdText.equals("") || historyRowIdText != null && !billRowIdText.equals("") || billRowIdText != null) {
            ContentValues dataHistory = new ContentValues();
            // The account numbers are joined without a separator; for example, 021 and 5551234
            // become 0215551234.
            dataHistory.put("accnumber", accNumber1 + accNumber2);
            // Stored as "Rp. " followed by the raw total, e.g. 152500 becomes Rp. 152500, without
            // the grouping applied to the balance.
            dataHistory.put("nominal", "Rp. " + totalPayment);
            dataHistory.put("transactiontime", transactionTimeText);
            dataHistory.put("transactionstatus", transactionStatus);
            dataHistory.put("status", statusText);
            dataHistory.put("display_product", providerName);
            dataHistory.put("info", billingPeriod);
            dataHistory.put("detail_transaksi", "tagihan");
            dataHistory.put("datetime", dateTime);

            database.update("tabel_riwayat", dataHistory, "rowid=" + historyRowId, null);

            ContentValues dataTagihan = new ContentValues();
            // Server fields replace the "-" placeholders written at insert. nominal, adminfee,
            // billingperiod and total_bayar keep the inquiry values rather than those in the
            // reply. responsecode stores transactionStatus, and both time columns store
            // transactionTimeText.
            dataTagihan.put("inquirycode", responseInquiryCode);
            dataTagihan.put("responsecode", transactionStatus);
            dataTagihan.put("referencecode", responseReference);
            dataTagihan.put("responsestatus", responseStatus);
            dataTagihan.put("responsetime", transactionTimeText);
            dataTagihan.put("accnumber1", accNumber1);
            dataTagihan.put("accnumber2", accNumber2);
            dataTagihan.put("accnumber3", accNumber3);
            dataTagihan.put("contactnumber", responseContactNumber);
            dataTagihan.put("nominal", inquiryNominal);
            dataTagihan.put("adminfee", inquiryAdminFee);
            dataTagihan.put("billingperiod", billingPeriod);
            dataTagihan.put("ref1", responseRef1);
            dataTagihan.put("ref2", responseRef2);
            dataTagihan.put("ref3", responseRef3);
            dataTagihan.put("info", responseInfo);
            dataTagihan.put("additionaldata", responseAdditionalData);
            dataTagihan.put("tanggal_transaksi", transactionTimeText);
            dataTagihan.put("total_bayar", totalPayment);
            dataTagihan.put("accname", accName);
            dataTagihan.put("status", statusText);
            dataTagihan.put("display_product", providerName);
            dataTagihan.put("datetime", dateTime);

            database.update("tabel_riwayat_tagihan", dataTagihan, "rowid=" + billRowId, null);

        }

        Log.d("PLS_TRACE", "saveTransaksi - statuscode : " + transactionStatus);

        // printFlag is the print extra from onCreate; a value of 1 sends success and in-progress
        // results to the receipt screen.
        if (printFlag.equals("1")) {
            if (transactionStatus.equals("000")) {

                // openPrintActivity starts the receipt and then finishes with the balance for
                // these codes. The return skips the status message at the end.
                openPrintActivity();
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 000");
                return;

            } else if (transactionStatus.equals("001")) {

                openPrintActivity();
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 001");
                return;

            } else if (transactionStatus.equals("002")) {

                // True for every phase except 02. For status 002 here, phase 02 comes from the
                // no-reply branch, so after a lost connection the receipt is not opened; only the
                // balance is refreshed before the status message at the end.
                if (paymentPhase.equals("01") || !paymentPhase.equals("02")) {

                    openPrintActivity();
                    Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                    return;

                } else {

                    refreshBalance();

                }

            } else if (transactionStatus.equals("003")) {

                openPrintActivity();
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 003");
                return;

            } else {

                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN GAGAL Transaksi");


                // Failed results refresh the balance and show a dialog whose OK closes the
                // Activity. The return keeps the status message from appearing as well.
                failurePhase = "02";

                refreshBalance();

                AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarTlp.this).create();
                alertDialog.setTitle("INFO");
                alertDialog.setMessage("Silahkan Cek Mutasi Anda");

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        prosesBayarTlp.this.finish();
                    }
                });

                alertDialog.show();
                return;
            }
        } else {

            // Without printing, 000, 001 and 003 close with the balance from the reply and then
            // fall through to the status message at the end, since finish does not stop this
            // method.
            if (transactionStatus.equals("000")) {
                finishWithBalance();

            } else if (transactionStatus.equals("001")) {
                finishWithBalance();

            } else if (transactionStatus.equals("002")) {
                // Phase 01 means a normal reply: close with the new balance, show the terkirim
                // message and return.
                if (paymentPhase.equals("01")) {
                    finishWithBalance();
                    showMessageImage("Transaksi Anda", statusNotice , "");
                    Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                    return;

                } else if(paymentPhase.equals("02")) {

                    if(!"890".equals(transactionStatusCode)) {

                        Toast.makeText(this, "Transaksi terkirim", Toast.LENGTH_LONG).show();

                    }

                    // After a lost connection the Activity stays open: the balance is refreshed in
                    // the background and the status message at the end is still shown.
                    refreshBalance();
                } else {
                    finishWithBalance();
                    Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                }

            } else if (transactionStatus.equals("003")) {

                finishWithBalance();

            } else {

                // Failure without printing: the INFO dialog's OK closes the Activity, the balance
                // refresh runs while the dialog is showing, and the return skips the status
                // message.
                failurePhase = "02";

                AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarTlp.this).create();
                alertDialog.setTitle("INFO");
                alertDialog.setMessage("Silahkan Cek Mutasi Anda");

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        prosesBayarTlp.this.finish();
                    }
                });

                alertDialog.show();

                refreshBalance();
                return;
            }
        }
        // Reached by the branches that did not return. These are 000, 001 and 003 without
        // printing, 002 without printing in any phase other than 01, and 002 with phase 02 when
        // printing.
        showMessageImage("Transaksi Anda", statusNotice , "");

    }

    /**
     * Creates the trace code and the local time, writes one pending row to each history table, and
     * only then starts SubmitPaymentTask. If either insert fails, the rows for this trace code are
     * deleted and the Activity closes, so no request is sent for an attempt that was not recorded.
     */
    private void insertTransaction() {
        Log.d( "PLS_TRACE", "Simpan Transaksi");

        // A random UUID with its dashes removed, followed by the merchant value stored under idm.
        // For example, 123e4567-e89b-12d3-a456-426614174000 becomes
        // 123e4567e89b12d3a456426614174000 with that value appended.
        traceCode = UUID.randomUUID().toString().replaceAll("-", "") + MerchantHelper.getMerchantData(this, "idm");
        initialStatusCode = "002";
        initialStatusText = "DALAM PROSES";

        Log.d("PLS_TRACE", "PLS_TRACE " +traceCode);
        // Uses the device clock and locale, and serves as the fallback time for every later save.
        formattedTime = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault()).format(new Date());

        ContentValues dataHistory = new ContentValues();
        dataHistory.put("tracecode", traceCode);
        dataHistory.put("accnumber", accNumber1 + accNumber2);
        dataHistory.put("nominal", "Rp. " + totalPayment);
        dataHistory.put("transactiontime", formattedTime);
        // Every attempt starts as 002 and DALAM PROSES, so a lost reply leaves the row shown as in
        // progress rather than as failed or successful.
        dataHistory.put("transactionstatus", initialStatusCode);
        dataHistory.put("status", initialStatusText);
        dataHistory.put("display_product", providerName);
        dataHistory.put("info", billingPeriod);
        dataHistory.put("detail_transaksi", "tagihan");
        dataHistory.put("datetime", dateTime);

        // SQLiteDatabase.insert returns the new rowid, or -1 if the row could not be inserted; the
        // check below relies on that.
        historyRowId = database.insert("tabel_riwayat", null, dataHistory);

        ContentValues dataTagihan = new ContentValues();
        dataTagihan.put("tracecode", traceCode);
        // The "-" placeholders mark server fields not yet known; saveTransaction overwrites them
        // from the reply.
        dataTagihan.put("inquirycode", "-");
        dataTagihan.put("responsecode", initialStatusCode);
        dataTagihan.put("referencecode", "-");
        dataTagihan.put("responsestatus", "-");
        dataTagihan.put("responsetime", "-");
        dataTagihan.put("accnumber1", accNumber1);
        dataTagihan.put("accnumber2", accNumber2);
        dataTagihan.put("accnumber3", accNumber3);
        dataTagihan.put("contactnumber", "-");
        dataTagihan.put("nominal", inquiryNominal);
        dataTagihan.put("adminfee", inquiryAdminFee);
        dataTagihan.put("billingperiod", billingPeriod);
        dataTagihan.put("ref1", intentRef1);
        dataTagihan.put("ref2", intentRef2);
        dataTagihan.put("ref3", intentRef3);
        dataTagihan.put("info", "-");
        dataTagihan.put("additionaldata", "-");
        dataTagihan.put("tanggal_transaksi", formattedTime);
        dataTagihan.put("total_bayar", totalPayment);
        dataTagihan.put("accname", accName);
        dataTagihan.put("status", initialStatusText);
        dataTagihan.put("display_product", providerName);
        dataTagihan.put("datetime", dateTime);

        billRowId = database.insert("tabel_riwayat_tagihan", null, dataTagihan);

        // Converted to text for the -1 comparison below and for the check in saveTransaction.
        historyRowIdText = String.valueOf(historyRowId);
        billRowIdText = String.valueOf(billRowId);

        // remove the stored rows again when they were not saved
        if (historyRowIdText.equals("-1") || billRowIdText.equals("-1")) {

            if (historyRowIdText.equals("") && (historyRowIdText == null || billRowIdText.equals("")) && billRowIdText == null) {

                if (!historyRowIdText.equals("") || historyRowIdText != null) {
                    database.delete("tabel_riwayat", "tracecode='" + traceCode + "'", null);
                } else if (!billRowIdText.equals("") || billRowIdText != null) {
                    database.delete("tabel_riwayat_tagihan", "tracecode='" + traceCode + "'", null);
                }
            } else {
                // Deletes by traceCode from both tables, so when only one insert succeeded, no
                // single orphaned row remains.
                database.delete("tabel_riwayat", "tracecode='" + traceCode + "'", null);
                database.delete("tabel_riwayat_tagihan", "tracecode='" + traceCode + "'", null);
            }

            // No request has been sent at this point, so the toast can report a failure and ask
            // for a retry.
            Toast.makeText(this, "Transaksi GAGAL dilakukan, silahkan coba kembali", Toast.LENGTH_LONG).show();
            finish();

        } else {
            // The payment request starts only after both rows exist, so every reply handler has
            // rows to update.
            new SubmitPaymentTask().execute();
        }

    }



    /**
     * Starts the receipt activity with the store, amount, account and status values, then moves on
     * at once. For 000 to 003 it finishes with the reply's balance; for other codes it refreshes
     * the balance and stays open.
     */
    private void openPrintActivity() {
        Intent intent = new Intent(this, printPembayaranTlp.class);
        intent.putExtra("nama_toko", storeName);
        intent.putExtra("alamat_toko", storeAddress);
        intent.putExtra("status_transaksi", statusText);
        intent.putExtra("inquiry_transactionstatus", transactionStatus);
        // Passes transactionTime as received, not the transactionTimeText formatted by
        // saveTransaction.
        intent.putExtra("inquiry_transactiontime", transactionTime);
        intent.putExtra("inquiry_expired", intentInquiryExpired);
        intent.putExtra("listrik_pasca_nominal", inquiryNominal);
        intent.putExtra("listrik_pasca_adminfee", inquiryAdminFee);
        intent.putExtra("new_total_bayar", totalPayment);
        intent.putExtra("listrik_pasca_accname", accName);
        intent.putExtra("listrik_pasca_billingperiod", billingPeriod);
        intent.putExtra("listrik_pasca_accnumber1", accNumber1);
        intent.putExtra("listrik_pasca_accnumber2", accNumber2);
        intent.putExtra("provider_name", providerName);

        // Started with request code 100; this method continues below without waiting for a result.
        startActivityForResult(intent,100);

        if (transactionStatus.equals("000") || transactionStatus.equals("001") || transactionStatus.equals("002") || transactionStatus.equals("003")) {

            finishWithBalance();

        } else {

            refreshBalance();

        }


    }

    /**
     * Asks MerchantHelper for the current balance asynchronously. On OK, the callback stores the
     * raw value in tabel_setting under kode saldo and shows the formatted one through
     * TagihanTlp.setBalance. Any other status is only logged, and any exception in the callback,
     * such as one from a non-numeric balance, is caught and logged.
     */
    private void refreshBalance() {

        MerchantHelper getDepositFromAPI = new MerchantHelper(this);
        getDepositFromAPI.refreshBalance(new MerchantHelper.ResultCallback() {
            @Override
            public void onResult(String status, String balance) {
                try {

                    Log.d("REFSALDO", "Status " + status);

                    if (status.equals("OK")) {
                        Log.d("REFSALDO", "FRS "+ balance);

                        // format saldo
                        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                        // Example: 150000 parses to 150000.0 and is shown as Rp. 150,000 with US
                        // grouping, while 1234.5 becomes Rp. 1,234.5.
                        double depositAngka = Double.parseDouble(balance);
                        String deposito = "Rp. " + decimalFormat.format(depositAngka);

                        // The unformatted string is stored, so the setting row holds the value
                        // exactly as the server returned it.
                        database.execSQL("UPDATE tabel_setting SET text1='" + balance + "' WHERE kode ='saldo'");
                        TagihanTlp.setBalance(deposito);

                    } else {
                        Log.d("REFSALDO", "NULL FRS "+ balance);
                    }
                } catch (Exception e) {
                    Log.e("REFSALDO", e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Opens DialogMessageImage with the given title, message and detail. The other extras are
     * fixed for bill payments with no image and no QR code.
     */
    private void showMessageImage(String title, String message , String detail){
        Intent intent = new Intent(this, DialogMessageImage.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("detail", detail);
        intent.putExtra("image", "null");
        intent.putExtra("qrcode", "no");
        intent.putExtra("qrcode_data", "-");
        intent.putExtra("kode_provider", "tagihan");
        intent.putExtra("jenisproduct", "tagihan");
        startActivity(intent);
    }

    /**
     * Uses the balance from the last parsed reply. When present, it is formatted as in
     * refreshBalance (75000 becomes Rp. 75,000), shown through TagihanTlp.setBalance, and saved
     * raw to tabel_setting and to the MerchantInfo preferences. The Activity finishes whether or
     * not a balance arrived.
     */
    public void finishWithBalance() {
        Log.d("TLP_BILL_B", "saldo "+ balance);
        if (balance != null && !balance.equals("")) {
            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            double depositAngka = Double.parseDouble(balance);
            String deposito = decimalFormat.format(depositAngka);

            Log.d("New deposito", balance);

            TagihanTlp.setBalance("Rp. " + deposito);

            database.execSQL("UPDATE tabel_setting SET text1='" + balance + "' WHERE kode ='saldo'");

            SharedPreferences.Editor merchantInfo = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit();
            merchantInfo.putString("balance", balance);
            // commit writes synchronously on this thread, so the stored balance is in place before
            // finish runs.
            merchantInfo.commit();
        }
        finish();
    }

    /**
     * Closes the helper opened in onCreate. It runs however the Activity ends, including after the
     * early finish in checkConnection or onCreate.
     */
    @Override
    protected void onDestroy() {
        connectionHelper.close();
        super.onDestroy();
    }

}
