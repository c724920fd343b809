/*
 * Sends a payment request for the bill data it receives through its Intent, tracks the result, and
 * records it in two local history tables. onCreate collects the inquiry data, insertTransaction
 * writes a PENDING row to tabel_riwayat and to tabel_riwayat_tagihan and keeps their row ids, and
 * PaymentTask posts the XML request and copies the reply's transaction-status fields into activity
 * fields. A parsed reply leads to StatusCheckTask 15 seconds later, keyed by the server's trace
 * code. A lost reply can lead to TransactionCheckTask, keyed by the local trace code. The tasks
 * share results only through mutable fields, and saveTransaction writes a received status back
 * into both rows before the receipt screen opens or the balance is stored.
 */
package lpi.myboss.Tagihan.TelcoPasca.Xplor;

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

import lpi.myboss.Login.LoginActivity;
import lpi.myboss.R;

import app.util2.MerchantHelper;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Every result is kept in instance fields: each doInBackground writes them on a worker thread and
 * the matching onPostExecute reads them on the main thread, relying on AsyncTask running
 * onPostExecute only after doInBackground has returned.
 */
public class prosesBayarXplor extends Activity {

    String accNumber;
    String nominal;
    String status,statusText;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    MerchantHelper helper;
    String namaToko;
    String alamatToko;
    Dialog loadingDialog;
    /**
     * Endpoints for the payment request and the status queries, computed through
     * MerchantHelper.replaceBaseUrl when the activity object is constructed, before onCreate runs.
     */
    final String paymentUrl =  MerchantHelper.replaceBaseUrl(this,MerchantHelper.pamPayUrl);
    final String cekUrl =  MerchantHelper.replaceBaseUrl(this,MerchantHelper.trxMutationUrl);
    int timeoutSeconds = 60000;
    /**
     * Product code, account numbers and location values taken from the Intent and copied unchanged
     * into the payment XML.
     */
    String productCode,accNumber1,accNumber2,accNumber3,gpsLatitude,gpsLongitude,mockLocationFlag;
    String responseTime;
    String responseStatus;
    String responseCode;
    String referenceCode;
    String inquiryCode;
    String transactionTimeText;
    String nominalInquiry;
    /**
     * Inquiry amounts and billing period from the Intent; these, not the reply's nominal and
     * adminfee, are what the history rows and the receipt show.
     */
    String adminFeeInquiry, billingPeriodInquiry;

    /**
     * Sent as the applicable element of the payment request; onCreate overwrites this default with
     * the Intent value.
     */
    String metodeTransaksi = "saldo";
    String cekResponseBody, infoResp;
    String hargaPulsa,infoTransaksi,tracecodeTransaksi;
    String responseBody, billingPeriodResp, adminFeeResp;
    /**
     * transactionStatusCode holds the raw status from a reply, while statusCode is the value
     * saveTransaction maps and that the 890, 900, timeout and normalization steps may set on their
     * own.
     */
    String tracecodeResp,transactionStatusCode,transactionTime,nominalResp,statusCode;
    String accName,accNumber1Resp,accNumber2Resp,accNumber3Resp,contactNumberResp,ref1Resp,ref2Resp,ref3Resp,datetimeNow;
    String errorCode, namaOperatorResp, namaBillerResp;
    String versionKey="3.0.250219.0";
    /**
     * 01 until the 890, 900 or timeout branch of PaymentTask sets 02; saveTransaction then treats
     * a 002 status as not yet settled and refreshes the balance instead of opening the receipt or
     * finishing.
     */
    String retryFlag = "01";
    String cekFlag = "01";
    /**
     * Set to 02 whenever saveTransaction raises its INFO dialog for a failure code.
     */
    String dialogFlag = "01";
    /**
     * Row ids returned by the two inserts; saveTransaction updates the rows through these ids, not
     * through the trace code.
     */
    long riwayatRowId,tagihanRowId;
    /**
     * Text forms of the row ids; a value of -1 in either means that insert failed.
     */
    String riwayatRowIdText,tagihanRowIdText,printFlag;
    String tracecodeIntent,transactionTimeIntent,inquiryCodeIntent;
    String inquiryExpiredIntent,nominalIntent,adminFeeIntent,adminFeeOriIntent;
    String billingPeriodIntent,ref1Intent,ref2Intent,ref3Intent,noResiResp;
    String contactNumberIntent,balance;
    String statusPending,providerName,tarifDaya,totalBayar,pin, infoLpiResp;
    /**
     * referenceBpjs is sent to the receipt as reference_telco; additionalDataResp is always stored
     * as - after parsing.
     */
    String referenceBpjs, additionalDataResp;


    /**
     * Initial response code for both history rows, the code saveTransaction maps to PENDING.
     */
    String defaultStatusCode;
    String transactionTimeNow;

    /**
     * Locally generated identifier written into both history rows and sent as tracekey in the
     * payment and as tracecode in TransactionCheckTask's query.
     */
    String traceCode;
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    private DataSyncHelper sessionHelper;

    /**
     * Reads all inputs from the launching Intent, opens the local database and the session helper,
     * and starts the payment only on a fresh launch. All Intent fields must be assigned before
     * checkInternetAndSave runs, because the insert and the request read them directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        dbHelper = new DatabaseHelper(this);
        sessionHelper = new DataSyncHelper(this);
        sessionHelper.open();
        database = dbHelper.getReadableDatabase();
        helper = new MerchantHelper(this);
        // Timestamp written into the datetime column of both history rows at insert and written
        // again at every update.
        datetimeNow = helper.currentDateTime();

        // get all data from intent
        printFlag = getIntent().getStringExtra("print");
        // The extras fall into groups: the *Intent fields feed the payment XML (ref1 to ref3 also
        // seed the tagihan row), the inquiry_* fields feed the rows and the receipt, and accName,
        // providerName and totalBayar are used for both rows and receipt.
        tracecodeIntent = getIntent().getStringExtra("tracecode");
        transactionTimeIntent = getIntent().getStringExtra("transactiontime");
        inquiryCodeIntent = getIntent().getStringExtra("inquirycode");
        inquiryExpiredIntent = getIntent().getStringExtra("inquiryexpired");
        nominalIntent = getIntent().getStringExtra("nominal");
        adminFeeIntent = getIntent().getStringExtra("adminfee");
        adminFeeOriIntent = getIntent().getStringExtra("adminfeeori");
        accName = getIntent().getStringExtra("accname");
        billingPeriodIntent = getIntent().getStringExtra("billingperiod");
        ref1Intent = getIntent().getStringExtra("ref1");
        ref2Intent = getIntent().getStringExtra("ref2");
        ref3Intent = getIntent().getStringExtra("ref3");
        productCode = getIntent().getStringExtra("productcode");
        accNumber1 = getIntent().getStringExtra("accnumber1");
        accNumber2 = getIntent().getStringExtra("accnumber2");
        accNumber3 = getIntent().getStringExtra("accnumber3");
        contactNumberIntent = getIntent().getStringExtra("contactnumber");
        billingPeriodInquiry = getIntent().getStringExtra("inquiry_tanggal_tagihan");
        namaToko = getIntent().getStringExtra("inquiry_nama_toko");
        alamatToko = getIntent().getStringExtra("inquiry_alamat_toko");
        pin = getIntent().getStringExtra("pin");
        nominalInquiry = getIntent().getStringExtra("inquiry_nominal");
        adminFeeInquiry = getIntent().getStringExtra("inquiry_adminfee");
        totalBayar = getIntent().getStringExtra("inquiry_total_bayar");
        printFlag = getIntent().getStringExtra("print");
        providerName = getIntent().getStringExtra("provider_name");
        // getStringExtra returns null for an absent key rather than throwing, so the saldo value
        // in the catch applies only when reading the extras throws.
        try {
            metodeTransaksi = getIntent().getStringExtra("metode_transaksi");

        } catch (Exception e) {
            metodeTransaksi = "saldo";
        }
        // The three location values are assigned together in the catch, 0, 0 and 2, so they stay
        // consistent if reading fails.
        try {
            gpsLatitude = getIntent().getStringExtra("lat");
            gpsLongitude = getIntent().getStringExtra("long");
            mockLocationFlag = getIntent().getStringExtra("mocklocation");
        } catch (Exception e) {
            gpsLatitude = "0";
            gpsLongitude = "0";
            mockLocationFlag = "2";
        }


        // A non-null bundle means the system recreated the activity, for example after a
        // configuration change; finishing here keeps a second pair of pending rows and a second
        // payment request from being created.
        if (savedInstanceState == null) {
            checkInternetAndSave();
        } else {
            finish();
        }
    }

    /**
     * Gate before any database write: without an active network the activity shows a toast and
     * finishes, so no pending entry is left behind.
     */
    private void checkInternetAndSave() {
        NetworkChecker networkChecker = new NetworkChecker(this);
        if (networkChecker.isConnected()==true) {
            insertTransaction();
        } else {
            Toast.makeText(this, "No Internet!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Holds a Context only to reach ConnectivityManager; isConnected returns false when
     * getActiveNetworkInfo yields null, as it does with no active network, and otherwise reports
     * that network's connected state.
     */
    public class NetworkChecker {
        private Context context;

        public NetworkChecker(Context context) {
            this.context = context;
        }

        public boolean isConnected() {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
    }

    /**
     * Creates the pending record before anything is sent, so an entry exists even if the request
     * never returns. It writes one row to each history table under the same new traceCode, keeps
     * both row ids for saveTransaction, and starts PaymentTask only when both inserts succeed.
     */
    private void insertTransaction() {
        Log.d("PLS_TRACE","Simpan Transaksi");
        // Starting with 002 gives the new rows the same PENDING state a later 002 reply would
        // produce.
        defaultStatusCode = "002";
        // UUID.randomUUID text has 36 characters including four dashes; removing them leaves 32
        // hex characters, and the merchant idm value is appended, so each attempt gets a new code
        // that ends with the merchant id.
        traceCode = UUID.randomUUID().toString().replaceAll("-","") +MerchantHelper.getMerchantData(this,"idm");
        statusPending="PENDING";

        Log.d("PLS_TRACE","PLS_TRACE "+  traceCode);
        // Same dd.MM.yy HH:mm pattern that saveTransaction produces from a server time, so the
        // column format matches either way; saveTransaction also falls back to this value.
        transactionTimeNow = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault()).format(new Date());
        ContentValues values6 = new ContentValues();
        values6.put("tracecode", traceCode);
        values6.put("accnumber", accNumber1);
        // The list row shows the inquiry total with an Rp. prefix; saveTransaction writes the same
        // text again on update.
        values6.put("nominal", "Rp. "+totalBayar);
        values6.put("transactiontime", transactionTimeNow);
        values6.put("transactionstatus", defaultStatusCode);
        values6.put("status", statusPending);
        values6.put("display_product", providerName);
        values6.put("info",billingPeriodInquiry);
        values6.put("detail_transaksi", "tagihan");
        values6.put("datetime",datetimeNow);

        // insert returns the new row id, or -1 when the row could not be written.
        riwayatRowId = database.insert("tabel_riwayat", null, values6);

        // Reply-dependent columns start as - placeholders and are filled by saveTransaction once a
        // status is known; amounts and billing period come from the inquiry extras.
        ContentValues values9 = new ContentValues();

        values9.put("tracecode", traceCode);
        values9.put("inquirycode", "-");
        values9.put("responsecode", defaultStatusCode);
        values9.put("referencecode", "-");
        values9.put("responsestatus", "-");
        values9.put("responsetime", "-");
        values9.put("accnumber1", accNumber1);
        values9.put("accnumber2", accNumber2);
        values9.put("accnumber3", accNumber3);
        values9.put("contactnumber", "-");
        values9.put("nominal", nominalInquiry);
        values9.put("adminfee", adminFeeInquiry);
        values9.put("billingperiod", billingPeriodInquiry);
        values9.put("ref1", ref1Intent);
        values9.put("ref2", ref2Intent);
        values9.put("ref3", ref3Intent);
        values9.put("info", "-");
        values9.put("additionaldata", "-");
        values9.put("tanggal_transaksi", transactionTimeNow);
        values9.put("total_bayar", totalBayar);
        values9.put("accname", accName);
        values9.put("status", statusPending);
        values9.put("display_product", providerName);
        values9.put("datetime",datetimeNow);

        tagihanRowId = database.insert("tabel_riwayat_tagihan", null, values9);

        riwayatRowIdText = String.valueOf(riwayatRowId);
        tagihanRowIdText = String.valueOf(tagihanRowId);
        // A -1 from either insert means the pair is incomplete, so rows with this trace code are
        // deleted, the user is told the transaction failed, and the activity finishes before any
        // request is sent.
        if (riwayatRowIdText.equals("-1") || tagihanRowIdText.equals("-1")) {
            if (riwayatRowIdText.equals("") && (riwayatRowIdText == null || tagihanRowIdText.equals("")) && tagihanRowIdText == null) {
                if (!riwayatRowIdText.equals("") || riwayatRowIdText != null) {
                    database.delete("tabel_riwayat", "tracecode='" + traceCode + "'", null);
                } else if (!tagihanRowIdText.equals("") || tagihanRowIdText != null) {
                    database.delete("tabel_riwayat_tagihan", "tracecode='" + traceCode + "'", null);
                }
            } else {
                database.delete("tabel_riwayat", "tracecode='" + traceCode + "'", null);
                database.delete("tabel_riwayat_tagihan", "tracecode='" + traceCode + "'", null);
            }

            Toast.makeText(prosesBayarXplor.this, "Transaksi GAGAL dilakukan, silahkan coba kembali", Toast.LENGTH_LONG).show();
            finish();

        } else {
            // Both rows exist at this point, so every later save can update them by row id.
            new PaymentTask().execute();
        }
    }

    /**
     * Sends the payment XML and parses the reply into activity fields. doInBackground always
     * returns null; onPostExecute decides from responseBody and transactionStatusCode, which the
     * background step left behind.
     */
    private class PaymentTask extends AsyncTask<String, String, String> {
        /**
         * Shows a non-cancelable loading dialog from pls_loading that ignores outside touches. It
         * is dismissed in the branch onPostExecute takes, or, on the status-check path, only when
         * StatusCheckTask finishes, so it covers the 15-second wait too.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LayoutInflater inflater2 = (LayoutInflater) LayoutInflater.from(prosesBayarXplor.this);

            View layout2 = inflater2.inflate(R.layout.pls_loading, null);

            loadingDialog = new Dialog(prosesBayarXplor.this, R.style.ThemeCustomDialog2);

            loadingDialog.setContentView(layout2);

            ImageView loading2 = layout2.findViewById(R.id.siapboss);
            loading2.setImageResource(R.drawable.siapboss_lp);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();

        }

        /**
         * Builds, posts and parses the payment request. responseBody is reset to an empty string
         * first, so a failure anywhere in the exchange leaves it empty and onPostExecute treats
         * the attempt as a timeout.
         */
        @Override
        protected String doInBackground(String... args) {
            //<transactioncode>pasti-pembayaran</transactioncode>
            responseBody = "";
            // idm and pn fill userid and userpin; custno and custpin read the same MerchantHelper
            // keys again while the payload is built.
            String idm = MerchantHelper.getMerchantData(prosesBayarXplor.this,"idm");
            String pn = MerchantHelper.getMerchantData(prosesBayarXplor.this,"pn");
            String tn = MerchantHelper.getMerchantData(prosesBayarXplor.this,"tn");

            try {
                // Payload for the payment endpoint: merchant identity and credentials from
                // MerchantHelper, the local traceCode as tracekey, the bill data from the Intent
                // (product, account numbers, amounts, refs, inquiry code) and the three location
                // values.
                String urlParameters =
                        "<transaction>" +
                                "<transactioncode>pasti-pembayaran</transactioncode>" +
                                "<custno>" + MerchantHelper.getMerchantData(prosesBayarXplor.this,"idm") + "</custno>" +
                                "<custnohp>" + MerchantHelper.getMerchantData(prosesBayarXplor.this,"nh") + "</custnohp>" +
                                "<custimei>" + MerchantHelper.getMerchantData(prosesBayarXplor.this,"imei") + "</custimei>" +
                                "<guid>" + MerchantHelper.getUniqueId(prosesBayarXplor.this, "-") + "</guid>" +
                                "<custpin>" + MerchantHelper.getMerchantData(prosesBayarXplor.this,"pn") + "</custpin>" +
                                "<versionkey>"+versionKey+"</versionkey>" +
                                "<imei>" + helper.getImei() + "</imei>" +
                                "<tracekey>"+traceCode+"</tracekey>" +
                                "<userid>" + idm +"</userid>" +
                                "<userpin>"+pn+"</userpin>" +
                                "<signature>823745276345267345273645</signature>" +
                                "<referencecode>921837236491823718237918237</referencecode>" +
                                "<productcode>"+productCode+"</productcode>" +
                                "<applicable>"+metodeTransaksi+"</applicable>" +
                                "<accnumber1>"+accNumber1+"</accnumber1>" +
                                "<accnumber2>"+accNumber2+"</accnumber2>" +
                                "<accnumber3>"+accNumber3+"</accnumber3>" +
                                "<contactnumber>"+contactNumberIntent+"</contactnumber>" +
                                "<nominal>"+nominalIntent+"</nominal>" +
                                "<adminfee>"+adminFeeIntent+"</adminfee>" +
                                "<adminfeejatis>"+adminFeeOriIntent+"</adminfeejatis>" +
                                "<ref1>"+ref1Intent+"</ref1>" +
                                "<ref2>"+ref2Intent+"</ref2>" +
                                "<ref3>"+ref3Intent+"</ref3>" +
                                "<inquirycode>"+inquiryCodeIntent+"</inquirycode>" +
                                "<gpslat>"+gpsLatitude+"</gpslat>" +
                                "<gpslong>"+gpsLongitude+"</gpslong>" +
                                "<mocklocation>"+mockLocationFlag+"</mocklocation>" +
                                "</transaction>";


                StringBuilder response_data = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    // Defined URL where to send data
                    URL url = new URL(paymentUrl);
                    // This local shadows the timeoutSeconds field: 180 seconds times 1000 gives a
                    // 180000 ms read timeout, while connecting may take at most 10000 ms.
                    int timeoutSeconds = Integer.parseInt("180");

                    // Send POST data request

                    if(paymentUrl.contains("https")){
                        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                        activeConn = conn;
                        conn.setReadTimeout(timeoutSeconds * 1000);
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/xml");
                        conn.setRequestProperty("charset","utf-8");
                        conn.setRequestProperty("Content-Length", "" + String.valueOf(urlParameters.length()));
                        // The merchant tn value travels in the x-toko-pintar-key header, outside
                        // the XML body.
                        conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarXplor.this,"tn"));
                        conn.setUseCaches (false);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        //Send request
                        BufferedOutputStream wr = new BufferedOutputStream (conn.getOutputStream());
                        PrintWriter printout = new PrintWriter(wr);
                        printout.write(urlParameters);
                        printout.flush();
                        // Closing the writer closes the request stream and completes the body
                        // before getInputStream waits for the reply.
                        printout.close();

                        // Get the server response

                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        // readLine drops line breaks, so the stored body is the reply joined into
                        // one line; both the ERR substring check and the XML parser work on that
                        // joined text.
                        String line = null;

                        // Read Server Response
                        while((line = reader.readLine()) != null)
                        {
                            // Append server response in string
                            response_data.append(line);
                        }
                        reader.close();
                    }else{
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        activeConn = conn;
                        conn.setReadTimeout(timeoutSeconds * 1000);
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/xml");
                        conn.setRequestProperty("charset","utf-8");
                        conn.setRequestProperty("Content-Length", "" + String.valueOf(urlParameters.length()));
                        conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarXplor.this,"tn"));
                        conn.setUseCaches (false);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        //Send request
                        BufferedOutputStream wr = new BufferedOutputStream (conn.getOutputStream());
                        PrintWriter printout = new PrintWriter(wr);
                        printout.write(urlParameters);
                        printout.flush();
                        printout.close();

                        // Get the server response

                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line = null;

                        // Read Server Response
                        while((line = reader.readLine()) != null)
                        {
                            // Append server response in string
                            response_data.append(line);
                        }
                        reader.close();
                    }


                    // Assigned only after the whole reply was read; an IOException above leaves
                    // responseBody empty.
                    responseBody = response_data.toString();
                } catch (IOException e) {
                    // The exception is only printed; the empty body is what the timeout branch of
                    // onPostExecute looks for.
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure; activeConn stays null only if openConnection
                    // itself did not return.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }


                try {
                    // A JSON error body is recognized by this exact text anywhere in the reply and
                    // is not parsed; onPostExecute repeats the same test to show the server's
                    // message.
                    if(responseBody.contains("{\"status\":\"ERR\"")){
                        Log.d("PLS_TRACE","RES Prabayar JSON nih "+ responseBody);

                    }else{

                        // Parses the reply as XML. A reply that is neither the JSON error nor
                        // well-formed XML makes parse throw, the catch below returns null, and
                        // every field keeps the value it had.
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = null;
                        db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(responseBody));
                        org.w3c.dom.Document doc = db.parse(is);
                        NodeList nodes = doc.getElementsByTagName("transaction-status");
                        // For each transaction-status element, each known tag is copied from its
                        // first occurrence; an absent tag leaves its field unchanged, and with
                        // several transaction-status elements the last one holding a tag decides
                        // its value.
                        for (int i = 0 ; i < nodes.getLength(); i++) {
                            Element element = (Element) nodes.item(i);

                            NodeList tracecode = element.getElementsByTagName("tracecode");
                            if(tracecode.getLength() > 0) {
                                // getElementsByTagName searches all descendants, so a tracecode
                                // nested deeper inside transaction-status is also found; item(0)
                                // is the first in document order.
                                Element line = (Element) element.getElementsByTagName("tracecode").item(0);
                                tracecodeResp = getCharacterDataFromElement(line);
                            }

                            NodeList transactionstatus = element.getElementsByTagName("transactionstatus");
                            if(transactionstatus.getLength() > 0){
                                Element line2 = (Element) element.getElementsByTagName("transactionstatus").item(0);
                                transactionStatusCode = getCharacterDataFromElement(line2);
                                // Both fields take the same value here; later steps may change
                                // statusCode while transactionStatusCode keeps the reply value.
                                statusCode=transactionStatusCode;
                            }

                            NodeList transactiontime = element.getElementsByTagName("transactiontime");
                            if(transactiontime.getLength() > 0) {
                                Element line3 = (Element) element.getElementsByTagName("transactiontime").item(0);
                                transactionTime = getCharacterDataFromElement(line3);
                            }

                            NodeList inquirycode = element.getElementsByTagName("inquirycode");
                            if(inquirycode.getLength() > 0) {
                                Element line4 = (Element) element.getElementsByTagName("inquirycode").item(0);
                                inquiryCode = getCharacterDataFromElement(line4);
                            }

                            NodeList responsecode = element.getElementsByTagName("responsecode");
                            if(responsecode.getLength() > 0) {
                                Element line5 = (Element) element.getElementsByTagName("responsecode").item(0);
                                responseCode = getCharacterDataFromElement(line5);
                            }

                            NodeList referencecode = element.getElementsByTagName("referencecode");
                            if(referencecode.getLength() > 0) {
                                Element line6 = (Element) element.getElementsByTagName("referencecode").item(0);
                                referenceCode = getCharacterDataFromElement(line6);
                            }

                            NodeList responsestatus = element.getElementsByTagName("responsestatus");
                            if(responsestatus.getLength() > 0) {
                                Element line7 = (Element) element.getElementsByTagName("responsestatus").item(0);
                                responseStatus = getCharacterDataFromElement(line7);
                            }

                            NodeList responsetime = element.getElementsByTagName("responsetime");
                            if(responsetime.getLength() > 0) {
                                Element line8 = (Element) element.getElementsByTagName("responsetime").item(0);
                                responseTime = getCharacterDataFromElement(line8);
                            }

                            NodeList accnumber1 = element.getElementsByTagName("accnumber1");
                            if(accnumber1.getLength() > 0) {
                                Element line9 = (Element) element.getElementsByTagName("accnumber1").item(0);
                                accNumber1Resp = getCharacterDataFromElement(line9);
                            }

                            NodeList accnumber2 = element.getElementsByTagName("accnumber2");
                            if(accnumber2.getLength() > 0) {
                                // Set data
                                Element line10 = (Element) element.getElementsByTagName("accnumber2").item(0);
                                accNumber2Resp = getCharacterDataFromElement(line10);
                            }

                            NodeList accnumber3 = element.getElementsByTagName("accnumber3");
                            if(accnumber3.getLength() > 0) {
                                // Set data
                                Element line11 = (Element) element.getElementsByTagName("accnumber3").item(0);
                                accNumber3Resp = getCharacterDataFromElement(line11);
                            }

                            NodeList contactnumber = element.getElementsByTagName("contactnumber");
                            if(contactnumber.getLength() > 0) {
                                // Set data
                                Element line12 = (Element) element.getElementsByTagName("contactnumber").item(0);
                                contactNumberResp = getCharacterDataFromElement(line12);
                            }

                            NodeList balanceList = element.getElementsByTagName("balance");
                            if(balanceList.getLength() > 0) {
                                // Set data
                                Element line13 = (Element) element.getElementsByTagName("balance").item(0);
                                // The balance reported by the server; saveBalanceAndFinish stores
                                // it locally when it is not empty.
                                balance = getCharacterDataFromElement(line13);
                            }

                            NodeList nominal = element.getElementsByTagName("nominal");
                            if(nominal.getLength() > 0) {
                                // Set data
                                Element line14 = (Element) element.getElementsByTagName("nominal").item(0);
                                nominalResp = getCharacterDataFromElement(line14);
                            }

                            NodeList adminfee = element.getElementsByTagName("adminfee");
                            if(adminfee.getLength() > 0) {
                                // Set data
                                Element line15 = (Element) element.getElementsByTagName("adminfee").item(0);
                                adminFeeResp = getCharacterDataFromElement(line15);
                            }

                            NodeList billingperiod = element.getElementsByTagName("billingperiod");
                            if(billingperiod.getLength() > 0) {
                                // Set data
                                Element line16 = (Element) element.getElementsByTagName("billingperiod").item(0);
                                billingPeriodResp = getCharacterDataFromElement(line16);
                            }

                            NodeList ref1 = element.getElementsByTagName("ref1");
                            if(ref1.getLength() > 0) {
                                // Set data
                                Element line17 = (Element) element.getElementsByTagName("ref1").item(0);
                                ref1Resp = getCharacterDataFromElement(line17);
                            }

                            NodeList ref2 = element.getElementsByTagName("ref2");
                            if(ref2.getLength() > 0) {
                                // Set data
                                Element line18 = (Element) element.getElementsByTagName("ref2").item(0);
                                ref2Resp = getCharacterDataFromElement(line18);
                            }

                            NodeList ref3 = element.getElementsByTagName("ref3");
                            if(ref3.getLength() > 0) {
                                // Set data
                                Element line19 = (Element) element.getElementsByTagName("ref3").item(0);
                                ref3Resp = getCharacterDataFromElement(line19);
                            }

                            // Tag names are matched case-sensitively, so only a capital-I Info
                            // element fills infoResp.
                            NodeList info = element.getElementsByTagName("Info");
                            if(info.getLength() > 0) {
                                // Set data
                                Element line20 = (Element) element.getElementsByTagName("Info").item(0);
                                infoResp = getCharacterDataFromElement(line20);
                            }

                            // additionalDataResp is always reset to -. For each additionaldata
                            // element the first referenceBPJS tag is read; if none exists, item(0)
                            // is null, the helper throws, and the catch sets referenceBpjs to -.
                            // Without any additionaldata element, referenceBpjs keeps its earlier
                            // value.
                            NodeList additionaldata = element.getElementsByTagName("additionaldata");
                            try{
                                additionalDataResp="-";
                                for (int j = 0 ; j < additionaldata.getLength(); j++) {
                                    // Set data
                                    Element line21 = (Element) element.getElementsByTagName("referenceBPJS").item(0);
                                    referenceBpjs = getCharacterDataFromElement(line21);
                                }

                            }catch (Exception e){
                                try{
                                    referenceBpjs="-";


                                }catch(Exception f){
                                    f.printStackTrace();
                                }
                            }

                            // No length check here: a missing noresi makes item(0) null, the
                            // helper throws NullPointerException, and the catch stores - instead.
                            try{
                                Element line22 = (Element) element.getElementsByTagName("noresi").item(0);
                                noResiResp = getCharacterDataFromElement(line22);
                                Log.d("TELCO","listrik_pasca_noresi "+ noResiResp);


                            }catch (Exception e){
                                try{
                                    noResiResp = "-";

                                }catch(Exception f){
                                    f.printStackTrace();
                                }
                            }

                            // Same pattern as noresi: a missing namaoperator reaches the catch,
                            // which stores a fixed fallback name; namabiller below works the same
                            // way.
                            try{
                                Element line23 = (Element) element.getElementsByTagName("namaoperator").item(0);
                                namaOperatorResp = getCharacterDataFromElement(line23);
                                Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_namaoperator "+namaOperatorResp);

                            }catch (Exception e){
                                try{
                                    namaOperatorResp = "jatis";
                                }catch(Exception h){
                                    h.printStackTrace();
                                }
                            }

                            try{
                                Element line24 = (Element) element.getElementsByTagName("namabiller").item(0);
                                namaBillerResp = getCharacterDataFromElement(line24);
                                Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_namabiller "+namaBillerResp);

                            }catch (Exception e){
                                try{
                                    namaBillerResp = "jatis";
                                }catch(Exception j){
                                    j.printStackTrace();
                                }
                            }

                            // A failure here is printed and does not stop parsing of the next
                            // transaction-status element.
                            try{
                                // get infolpi
                                NodeList infolpi = element.getElementsByTagName("infolpi");
                                if(infolpi.getLength() > 0) {
                                    // Set data
                                    Element lineinfolpi = (Element) element.getElementsByTagName("infolpi").item(0);
                                    infoLpiResp = getCharacterDataFromElement(lineinfolpi);
                                }
                            }catch (Exception f){
                                f.printStackTrace();
                            }

                        }

                    }
                } catch (Exception ex) {
                    // A parse failure returns null but leaves responseBody non-empty, so
                    // onPostExecute takes the status-check branch with transactionStatusCode
                    // unset, and scheduleStatusCheck then uses 002.
                    ex.printStackTrace();
                    return null;
                }
            } catch (Exception ex) {
                // Catches anything thrown outside the inner blocks, such as while the payload is
                // built; responseBody is still empty then, so the timeout branch follows.
                return null;
            }
            return null;
        }

        /**
         * Runs on the main thread and takes one of five outcomes: the server's JSON error, an
         * update prompt for 890, a re-login prompt for 900, a delayed status check for any other
         * received reply, or a timeout prompt when the body is empty.
         */
        @Override
        protected void onPostExecute(String result){
            Log.d("PLS_TRACE","Done onPostExecute Prabayar");

            // A JSON error ends the flow here: the loading dialog is dismissed and MerchantHelper
            // shows the message with the finish argument, while both history rows keep their
            // PENDING state.
            if(responseBody.contains("{\"status\":\"ERR\"")){
                loadingDialog.dismiss();
                // A [ anywhere in the body selects the array form of the error display.
                if(responseBody.contains("[")){
                    helper.showJsonErrorArray("finish", responseBody);
                }else{
                    helper.showJsonMessage("finish", responseBody);
                }

            }else{
                AlertDialog alertDialog;
                // doInBackground sets responseBody to an empty string first, so emptiness is what
                // separates a received reply from a failed exchange.
                if (responseBody != null && !responseBody.equals("")) {
                    Log.d("PLS_TRACE","response_pulsa != null");
                    // For 890, statusCode and retryFlag are set before saveTransaction, which maps
                    // 890 to GAGAL and raises its own INFO dialog; the update dialog built here is
                    // shown at the end of onPostExecute.
                    if ("890".equals(transactionStatusCode)) {
                        Toast.makeText(prosesBayarXplor.this,"Update Aplikasi!",Toast.LENGTH_LONG).show();
                        loadingDialog.dismiss();
                        statusCode="890";
                        retryFlag="02";
                        saveTransaction("GAGAL");
                        alertDialog = new AlertDialog.Builder(prosesBayarXplor.this).create();
                        alertDialog.setTitle("Update Aplikasi!");
                        alertDialog.setMessage("Transaksi anda gagal. Silahkan update aplikasi sebelum melakukan transaksi");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String pckg;
                                pckg = getPackageName();
                                Log.d("PCN",pckg);
                                try {
                                    // The market scheme opens the store app; if no activity
                                    // handles it, the https store page is opened instead.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pckg)));
                                }catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ pckg)));
                                }
                                finish();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Toast.makeText(prosesBayarXplor.this,"Transaksi anda gagal silahkan update aplikasi secara manual pada menu Saya",Toast.LENGTH_LONG).show();
                                finish();

                            }
                        });

                    } else if ("900".equals(transactionStatusCode)) {

                        // 900 is saved as GAGAL the same way as 890.
                        loadingDialog.dismiss();
                        statusCode="900";
                        retryFlag="02";
                        saveTransaction("GAGAL");
                        alertDialog = new AlertDialog.Builder(prosesBayarXplor.this).create();
                        alertDialog.setTitle("Device Berbeda!");
                        alertDialog.setMessage("Anda telah mengganti device untuk akun ini, silahkan login di device yg terdaftar.");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Log out", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(prosesBayarXplor.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        // Non-cancelable, so the Log out button, which opens LoginActivity and
                        // finishes this activity, is the only way out of this dialog.
                        alertDialog.setCancelable(false);

                    } else {
                        //SCHEDULE STATUS CHECK
                        scheduleStatusCheck();
                        Log.d("TLP_BILL_HSL", balance
                                + " -" + tracecodeResp
                                + " -" + transactionStatusCode
                                + " -" + transactionTime
                                + " -" + inquiryCode
                                + " -" + responseCode
                                + "-" + referenceCode
                                + "-" + responseStatus
                                + "-" + responseTime
                                + "-" + accNumber1Resp
                                + "-" + accNumber2Resp
                                + "-" + accNumber3Resp
                                + "-" + contactNumberResp
                                + "-" + nominalResp
                                + "-" + adminFeeResp
                                + "-" + billingPeriodResp
                                + "-" + ref1Resp
                                + "-" + ref2Resp
                                + "-" + ref3Resp
                                + "-" + infoResp
                                + "-" + additionalDataResp
                                + "-");
                        // Returns before the shared alertDialog.show below, because this branch
                        // builds no dialog; the loading dialog stays up until StatusCheckTask
                        // completes.
                        return;
                    }
                } else {
                    // Handle the case when response_pulsa is null or empty
                    Log.d("PLS_TRACE","response_pulsa == null");
                    Toast.makeText(prosesBayarXplor.this, "TIME OUT!", Toast.LENGTH_LONG).show();
                    // Without a reply, transactionTime takes the local send time; saveTransaction
                    // fails to parse that dotted text with its yyMMddHHmmSS pattern and falls back
                    // to the same value. Status 002 with retryFlag 02 makes it store PENDING and
                    // refresh the balance without opening the receipt or finishing, leaving the
                    // activity open for the dialog below.
                    transactionTime =transactionTimeNow;
                    statusCode="002";
                    retryFlag="02";
                    saveTransaction("SUKSES");
                    loadingDialog.dismiss();
                    alertDialog = new AlertDialog.Builder(prosesBayarXplor.this).create();
                    alertDialog.setTitle("Request Timeout");
                    alertDialog.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                    // TransactionCheckTask queries by the local traceCode, since no server trace
                    // code arrived.
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new TransactionCheckTask().execute();
                            dialog.dismiss();
                        }
                    });
                    // Declining leaves the entry saved as PENDING and finishes the activity.
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Toast.makeText(prosesBayarXplor.this,"Silahkan cek transaksi anda di riwayat transaksi dan mutasi",Toast.LENGTH_LONG).show();
                            finish();

                        }
                    });

                }
                // Shows the dialog built by the 890, 900 or timeout branch; the JSON branch and
                // the status-check branch never reach this line.
                alertDialog.show();
            }
        }
    }

    /**
     * Normalizes statusCode, then either settles an insufficient-balance reply at once or waits
     * and asks the server again.
     */
    private void scheduleStatusCheck() {
        // statusCode is filled from the raw reply only when it is null or empty, and becomes 002
        // when no transactionstatus was parsed at all; a reply without that tag thus reaches the
        // status check as 002, shown as PENDING unless the check returns another code.
        if (transactionStatusCode!=null){
            if (statusCode!=null){
                if (statusCode.equals("")){
                    statusCode = transactionStatusCode;
                }
            }else{
                statusCode = transactionStatusCode;
            }
        }else{
            statusCode="002";
        }

        Log.d("PRINT_PLS","MULAI");
        // 203 is settled locally with four UPDATE statements keyed by traceCode: both rows become
        // GAGAL with code 203, the toast tells the user the balance is insufficient, and the
        // activity finishes without a status check or saveTransaction.
        if ("203".equals(transactionStatusCode)){
            Toast.makeText(this, "Saldo Anda tidak mencukupi untuk melakukan transaksi", Toast.LENGTH_LONG).show();
            try {
                database.execSQL("UPDATE tabel_riwayat SET status = 'GAGAL' WHERE  tracecode = '" + traceCode + "'");
                database.execSQL("UPDATE tabel_riwayat SET transactionstatus = '203' WHERE  tracecode = '" + traceCode + "'");
                database.execSQL("UPDATE tabel_riwayat_tagihan SET status = 'GAGAL' WHERE  tracecode = '" + traceCode + "'");
                database.execSQL("UPDATE tabel_riwayat_tagihan SET responsecode = '203' WHERE  tracecode = '" + traceCode + "'");

                Log.d("UPDATE203", "UPDATE tabel_riwayat & tabel_riwayat_tagihan SUKSES");
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("UPDATE203", "UPDATE tabel_riwayat & tabel_riwayat_tagihan GAGAL" );
            }
            loadingDialog.dismiss();
            finish();
        }else{
        // Otherwise the check waits 15000 ms, that is 15 seconds, through a Handler on the current
        // thread's looper, then starts StatusCheckTask from a new thread while PaymentTask's
        // loading dialog stays visible.
        new android.os.Handler().postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Execute StatusCheckTask
                            new StatusCheckTask().execute();
                        }
                    });
                    thread.start();
                }
            }, 15000
        );
        }
    }

    /**
     * Queries the status endpoint with the trace code from the payment reply and saves whatever
     * status comes back. It parses into the same fields as PaymentTask, so values from the payment
     * reply survive wherever the check reply lacks a tag.
     */
    private class StatusCheckTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * cekResponseBody is cleared first so that a failed exchange reaches onPostExecute as an
         * empty body.
         */
        @Override
        protected String doInBackground(String... args) {
            //<transactioncode>pasti-cek-status</transactioncode>
            cekResponseBody = "";
            String idm = MerchantHelper.getMerchantData(prosesBayarXplor.this,"idm");
            String pn = MerchantHelper.getMerchantData(prosesBayarXplor.this,"pn");
            String tn = MerchantHelper.getMerchantData(prosesBayarXplor.this,"tn");

            try {
                // Status query keyed by tracecodeResp, the code the server sent back in the
                // payment reply, rather than the local traceCode.
                String urlParameters =
                        "<transaction>" +
                                "<transactioncode>pasti-cek-status</transactioncode>" +
                                "<custno>" + MerchantHelper.getMerchantData(prosesBayarXplor.this,"idm") + "</custno>" +
                                "<custnohp>" + MerchantHelper.getMerchantData(prosesBayarXplor.this,"nh") + "</custnohp>" +
                                "<custimei>" + MerchantHelper.getMerchantData(prosesBayarXplor.this,"imei") + "</custimei>" +
                                "<guid>" + MerchantHelper.getUniqueId(prosesBayarXplor.this, "-") + "</guid>" +
                                "<custpin>" + MerchantHelper.getMerchantData(prosesBayarXplor.this,"pn") + "</custpin>" +
                                "<tracecode>"+tracecodeResp+"</tracecode>" +
                                "<userid>" + idm +"</userid>" +
                                "<userpin>"+pn+"</userpin>" +
                                "<signature>823745276345267345273645</signature>" +
                                "<referencecode>921837236491823718237918237</referencecode>" +
                                "<producttype>Tagihan</producttype>" +
                                "</transaction>";


                StringBuilder response_data = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    // Defined URL where to send data
                    URL url = new URL(cekUrl);
                    // Same limits as the payment request: 180 times 1000 gives a 180000 ms read
                    // timeout, with a 10000 ms connect timeout.
                    int timeoutSeconds = Integer.parseInt("180");

                    // Send POST data request

                    if(cekUrl.contains("https")){
                        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                        activeConn = conn;
                        conn.setReadTimeout(timeoutSeconds * 1000);
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/xml");
                        conn.setRequestProperty("charset","utf-8");
                        conn.setRequestProperty("Content-Length", "" + String.valueOf(urlParameters.length()));
                        conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarXplor.this,"tn"));
                        conn.setUseCaches (false);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        //Send request
                        BufferedOutputStream wr = new BufferedOutputStream (conn.getOutputStream());
                        PrintWriter printout = new PrintWriter(wr);
                        printout.write(urlParameters);
                        printout.flush();
                        printout.close();

                        // Get the server response

                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line = null;

                        // Read Server Response
                        while((line = reader.readLine()) != null)
                        {
                            // Append server response in string
                            response_data.append(line);
                        }
                        reader.close();
                    }else{
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        activeConn = conn;
                        conn.setReadTimeout(timeoutSeconds * 1000);
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/xml");
                        conn.setRequestProperty("charset","utf-8");
                        conn.setRequestProperty("Content-Length", "" + String.valueOf(urlParameters.length()));
                        conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarXplor.this,"tn"));
                        conn.setUseCaches (false);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        //Send request
                        BufferedOutputStream wr = new BufferedOutputStream (conn.getOutputStream());
                        PrintWriter printout = new PrintWriter(wr);
                        printout.write(urlParameters);
                        printout.flush();
                        printout.close();

                        // Get the server response

                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line = null;

                        // Read Server Response
                        while((line = reader.readLine()) != null)
                        {
                            // Append server response in string
                            response_data.append(line);
                        }
                        reader.close();
                    }


                    // Assigned only after the whole reply was read, so an IOException leaves it
                    // empty.
                    cekResponseBody = response_data.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }


                // The body goes straight to the XML parser; a non-XML reply throws, the catch
                // returns null, and onPostExecute still sees a non-empty body and saves with the
                // codes already held.
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = null;
                    db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(cekResponseBody));
                    org.w3c.dom.Document doc = db.parse(is);
                    NodeList nodes = doc.getElementsByTagName("transaction-status");
                    for (int i = 0 ; i < nodes.getLength(); i++) {
                        Element element = (Element) nodes.item(i);

                        NodeList tracecode = element.getElementsByTagName("tracecode");
                        if(tracecode.getLength() > 0) {

                            Element line = (Element) element.getElementsByTagName("tracecode").item(0);
                            // tracecodeResp is replaced by the check reply's tracecode when one is
                            // present.
                            tracecodeResp = getCharacterDataFromElement(line);
                        }

                        NodeList transactionstatus = element.getElementsByTagName("transactionstatus");
                        if(transactionstatus.getLength() > 0){
                            Element line2 = (Element) element.getElementsByTagName("transactionstatus").item(0);
                            // Here statusCode is assigned first and copied into
                            // transactionStatusCode, so both hold the check's answer; an empty
                            // transactionstatus element makes both empty strings, which
                            // saveTransaction maps to GAGAL.
                            statusCode = getCharacterDataFromElement(line2);
                            transactionStatusCode=statusCode;
                        }

                        NodeList transactiontime = element.getElementsByTagName("transactiontime");
                        if(transactiontime.getLength() > 0) {
                            Element line3 = (Element) element.getElementsByTagName("transactiontime").item(0);
                            transactionTime = getCharacterDataFromElement(line3);
                        }

                        NodeList inquirycode = element.getElementsByTagName("inquirycode");
                        if(inquirycode.getLength() > 0) {
                            Element line4 = (Element) element.getElementsByTagName("inquirycode").item(0);
                            inquiryCode = getCharacterDataFromElement(line4);
                        }

                        NodeList responsecode = element.getElementsByTagName("responsecode");
                        if(responsecode.getLength() > 0) {
                            Element line5 = (Element) element.getElementsByTagName("responsecode").item(0);
                            responseCode = getCharacterDataFromElement(line5);
                        }

                        NodeList referencecode = element.getElementsByTagName("referencecode");
                        if(referencecode.getLength() > 0) {
                            Element line6 = (Element) element.getElementsByTagName("referencecode").item(0);
                            referenceCode = getCharacterDataFromElement(line6);
                        }

                        NodeList responsestatus = element.getElementsByTagName("responsestatus");
                        if(responsestatus.getLength() > 0) {
                            Element line7 = (Element) element.getElementsByTagName("responsestatus").item(0);
                            responseStatus = getCharacterDataFromElement(line7);
                        }

                        NodeList responsetime = element.getElementsByTagName("responsetime");
                        if(responsetime.getLength() > 0) {
                            Element line8 = (Element) element.getElementsByTagName("responsetime").item(0);
                            responseTime = getCharacterDataFromElement(line8);
                        }

                        NodeList accnumber1 = element.getElementsByTagName("accnumber1");
                        if(accnumber1.getLength() > 0) {
                            Element line9 = (Element) element.getElementsByTagName("accnumber1").item(0);
                            accNumber1Resp = getCharacterDataFromElement(line9);
                        }

                        NodeList accnumber2 = element.getElementsByTagName("accnumber2");
                        if(accnumber2.getLength() > 0) {
                            // Set data
                            Element line10 = (Element) element.getElementsByTagName("accnumber2").item(0);
                            accNumber2Resp = getCharacterDataFromElement(line10);
                        }

                        NodeList accnumber3 = element.getElementsByTagName("accnumber3");
                        if(accnumber3.getLength() > 0) {
                            // Set data
                            Element line11 = (Element) element.getElementsByTagName("accnumber3").item(0);
                            accNumber3Resp = getCharacterDataFromElement(line11);
                        }

                        NodeList contactnumber = element.getElementsByTagName("contactnumber");
                        if(contactnumber.getLength() > 0) {
                            // Set data
                            Element line12 = (Element) element.getElementsByTagName("contactnumber").item(0);
                            contactNumberResp = getCharacterDataFromElement(line12);
                        }

                        NodeList balanceList = element.getElementsByTagName("balance");
                        if(balanceList.getLength() > 0) {
                            // Set data
                            Element line13 = (Element) element.getElementsByTagName("balance").item(0);
                            balance = getCharacterDataFromElement(line13);
                        }

                        NodeList nominal = element.getElementsByTagName("nominal");
                        if(nominal.getLength() > 0) {
                            // Set data
                            Element line14 = (Element) element.getElementsByTagName("nominal").item(0);
                            nominalResp = getCharacterDataFromElement(line14);
                        }

                        NodeList adminfee = element.getElementsByTagName("adminfee");
                        if(adminfee.getLength() > 0) {
                            // Set data
                            Element line15 = (Element) element.getElementsByTagName("adminfee").item(0);
                            adminFeeResp = getCharacterDataFromElement(line15);
                        }

                        NodeList billingperiod = element.getElementsByTagName("billingperiod");
                        if(billingperiod.getLength() > 0) {
                            // Set data
                            Element line16 = (Element) element.getElementsByTagName("billingperiod").item(0);
                            billingPeriodResp = getCharacterDataFromElement(line16);
                        }

                        NodeList ref1 = element.getElementsByTagName("ref1");
                        if(ref1.getLength() > 0) {
                            // Set data
                            Element line17 = (Element) element.getElementsByTagName("ref1").item(0);
                            ref1Resp = getCharacterDataFromElement(line17);
                        }

                        NodeList ref2 = element.getElementsByTagName("ref2");
                        if(ref2.getLength() > 0) {
                            // Set data
                            Element line18 = (Element) element.getElementsByTagName("ref2").item(0);
                            ref2Resp = getCharacterDataFromElement(line18);
                        }

                        NodeList ref3 = element.getElementsByTagName("ref3");
                        if(ref3.getLength() > 0) {
                            // Set data
                            Element line19 = (Element) element.getElementsByTagName("ref3").item(0);
                            ref3Resp = getCharacterDataFromElement(line19);
                        }

                        NodeList info = element.getElementsByTagName("Info");
                        if(info.getLength() > 0) {
                            // Set data
                            Element line20 = (Element) element.getElementsByTagName("Info").item(0);
                            infoResp = getCharacterDataFromElement(line20);
                        }

                        // Same handling as for the payment reply: referenceBpjs becomes - when an
                        // additionaldata element has no referenceBPJS child.
                        NodeList additionaldata = element.getElementsByTagName("additionaldata");
                        try{
                            additionalDataResp="-";
                            for (int j = 0 ; j < additionaldata.getLength(); j++) {
                                // Set data
                                Element line21 = (Element) element.getElementsByTagName("referenceBPJS").item(0);
                                referenceBpjs = getCharacterDataFromElement(line21);
                            }

                        }catch (Exception e){
                            try{
                                referenceBpjs="-";


                            }catch(Exception f){
                                f.printStackTrace();
                            }
                        }

                        try{
                            // A missing noresi element throws inside the helper, and the catch
                            // stores -.
                            Element line22 = (Element) element.getElementsByTagName("noresi").item(0);
                            noResiResp = getCharacterDataFromElement(line22);
                            Log.d("TELCO","listrik_pasca_noresi "+ noResiResp);


                        }catch (Exception e){
                            try{
                                noResiResp = "-";

                            }catch(Exception f){
                                f.printStackTrace();
                            }
                        }

                        try{
                            // Missing operator or biller names fall back to a fixed name in the
                            // catch.
                            Element line23 = (Element) element.getElementsByTagName("namaoperator").item(0);
                            namaOperatorResp = getCharacterDataFromElement(line23);
                            Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_namaoperator "+namaOperatorResp);

                        }catch (Exception e){
                            try{
                                namaOperatorResp = "jatis";
                            }catch(Exception h){
                                h.printStackTrace();
                            }
                        }

                        try{
                            Element line24 = (Element) element.getElementsByTagName("namabiller").item(0);
                            namaBillerResp = getCharacterDataFromElement(line24);
                            Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_namabiller "+namaBillerResp);

                        }catch (Exception e){
                            try{
                                namaBillerResp = "jatis";
                            }catch(Exception j){
                                j.printStackTrace();
                            }
                        }

                        try{
                            // get infolpi
                            NodeList infolpi = element.getElementsByTagName("infolpi");
                            if(infolpi.getLength() > 0) {
                                // Set data
                                Element lineinfolpi = (Element) element.getElementsByTagName("infolpi").item(0);
                                infoLpiResp = getCharacterDataFromElement(lineinfolpi);
                            }
                        }catch (Exception f){
                            f.printStackTrace();
                        }

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            } catch (Exception ex) {
                return null;
            }
            return null;
        }

        /**
         * A non-empty reply is saved at once with whatever statusCode now holds. retryFlag is
         * still 01 on this path, so a 002 answer opens the receipt in print mode or finishes
         * otherwise, like 000.
         */
        @Override
        protected void onPostExecute(String result){
            Log.d("PLS_TRACE","S2 TANPA Print");
            if (cekResponseBody != null && !cekResponseBody.equals("")) {
                Log.d("PLS_TRACE","Status 2 response_status_pulsa ada");
                Log.d("PLS_TRACE","Status 2 response prabayar cek " + cekResponseBody);
                Log.d("PLS_TRACE","Status 2 cek status pasti"+ statusCode);
                Log.d("PLS_TRACE","Status 2 CEK END " +statusCode);
                saveTransaction("TIMEOUT");
                // Dismissed after saveTransaction, which may already have started the receipt
                // activity or finished this one.
                loadingDialog.dismiss();
                Log.d("PRINT_PLS","CEK END " +statusCode);
            }else{
                // Handle the case when response_pulsa is null or empty
                Log.d("PLS_TRACE","Status 2 response_status_pulsa tdk ada");
                // With no answer to the check, nothing is saved and the rows keep their PENDING
                // state; the user may retry through TransactionCheckTask, which queries by the
                // local traceCode.
                Toast.makeText(prosesBayarXplor.this,"TIME OUT!, cek koneksi dan riwayat mutasi",Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();

                final AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarXplor.this).create();
                alertDialog.setTitle("Request Timeout");
                alertDialog.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new TransactionCheckTask().execute();
                        dialog.dismiss();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Toast.makeText(prosesBayarXplor.this,"Silahkan cek transaksi anda di riwayat transaksi dan mutasi",Toast.LENGTH_LONG).show();
                        finish();

                    }
                });
                alertDialog.show();
            }

        }
    }

    /**
     * Writes a received status into both history rows and decides how the activity ends, based on
     * statusCode, retryFlag, printFlag and the reply fields. Each caller shown here sets
     * statusCode before calling.
     */
    private void saveTransaction(String status) {
        Log.d("PLS_TRACE","saveTransaksi - UPDATE");

        // With no server time, the local send time is used as it is.
        if(transactionTime == null || transactionTime.equals("")){
            transactionTimeText = transactionTimeNow;
            Log.d("PLS_TRACE","saveTransaksi - "+transactionTimeText);

        }else{
        // A server time is read as twelve digits in yyMMddHHmmSS order and written as dd.MM.yy
        // HH:mm, so year, month, day, hour and minute are rearranged and the last two digits are
        // dropped.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmSS");
        Date date = null;
        try {
            date = dateFormat.parse(transactionTime != null && !transactionTime.isEmpty() ? transactionTime : responseTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat dateFormat3 = new SimpleDateFormat("dd.MM.yy HH:mm");
        // A null date, from a failed parse, keeps the local send time.
        transactionTimeText = date != null ? dateFormat3.format(date) : transactionTimeNow;
        Log.d("PLS_TRACE","saveTransaksi - "+transactionTimeText);
        }

        // Mapping into statusText for the rows and the separate status field: 000 gives SUKSES and
        // SUKSES, 001 to 003 give PENDING and terkirim, and any other value, such as 890, 900 or
        // an empty string, gives GAGAL and GAGAL.
        if(statusCode.equals("000")) {
            statusText = "SUKSES";
            this.status = "SUKSES";
        }else if(statusCode.equals("001")
                || statusCode.equals("002") || statusCode.equals("003")
        ){
            statusText = "PENDING";
            this.status = "terkirim";
        }else{
            statusText = "GAGAL";
            this.status = "GAGAL";
        }

        if(!riwayatRowIdText.equals("") || riwayatRowIdText != null && !tagihanRowIdText.equals("") || tagihanRowIdText != null){

            Log.d("PLS_TRACE", "saveTransaksi - id1 : "+riwayatRowIdText+"&&accnumber : "+accNumber
                    +"&&nominal : "+nominal+"&&transactiontime : "+transactionTimeText+""
                    +"&&transactionstatus : "+statusCode+"&&status : "+statusText+""
                    +"&&info : "+infoTransaksi
                    +"&&detail_transaksi : pulsa&&datetime : "+datetimeNow+"&&tracecode : "+traceCode);

            Log.d("PLS_TRACE", "saveTransaksi - id2 : "+tagihanRowIdText+"&&nohp : "+accNumber
                    +"&&nominal : "+nominal+"&&harga : "+hargaPulsa+""
                    +"&&wkt_transaksi : "+transactionTimeText+"&&wkt_sukses :  "
                    +"&&tracecode_transaksi : "+tracecodeTransaksi+" atau "+traceCode
                    +"&&statuscode : "+statusCode+"&&snid : "+infoTransaksi+"&&datetime : "+datetimeNow+"&&tracecode : "+traceCode);



            // The list row is updated in place through the row id saved at insert; its tracecode
            // column is not rewritten, so it still links the row to both status queries.
            ContentValues values6 = new ContentValues();
            values6.put("accnumber", accNumber1);
            values6.put("nominal", "Rp. "+totalBayar);
            values6.put("transactiontime", transactionTimeText);
            values6.put("transactionstatus", statusCode);
            values6.put("status", statusText);
            values6.put("display_product", providerName);
            values6.put("info",billingPeriodInquiry);
            values6.put("detail_transaksi", "tagihan");
            values6.put("datetime",datetimeNow);
            // The where clause is built from the numeric row id alone.
            database.update("tabel_riwayat", values6, "rowid=" + riwayatRowId, null);

            ContentValues values9 = new ContentValues();


            // The tagihan row gets the server's codes, refs, info and contact number, while
            // amounts and billing period stay the inquiry values; responsetime stores the
            // formatted time, and any field never parsed is null and written as NULL.
            values9.put("inquirycode", inquiryCode);
            values9.put("responsecode", statusCode);
            values9.put("referencecode", referenceCode);
            values9.put("responsestatus", responseStatus);
            values9.put("responsetime", transactionTimeText);
            values9.put("accnumber1", accNumber1);
            values9.put("accnumber2", accNumber2);
            values9.put("accnumber3", accNumber3);
            values9.put("contactnumber", contactNumberResp);
            values9.put("nominal", nominalInquiry);
            values9.put("adminfee", adminFeeInquiry);
            values9.put("billingperiod", billingPeriodInquiry);
            values9.put("ref1", ref1Resp);
            values9.put("ref2", ref2Resp);
            values9.put("ref3", ref3Resp);
            values9.put("info", infoResp);
            values9.put("additionaldata", additionalDataResp);
            values9.put("tanggal_transaksi", transactionTimeText);
            values9.put("total_bayar", totalBayar);
            values9.put("accname", accName);
            values9.put("status", statusText);
            values9.put("display_product", providerName);
            values9.put("datetime",datetimeNow);

            // Updated through the row id from insertTransaction, so the same row moves from
            // PENDING to its final state.
            database.update("tabel_riwayat_tagihan", values9, "rowid=" + tagihanRowId, null);
        }
        Log.d("PLS_TRACE","saveTransaksi - statuscode : "+statusCode);
        // printFlag 1 leads to the receipt screen; any other value ends without one. In both modes
        // a 002 with retryFlag 02, set by PaymentTask's timeout branch and kept through a later
        // TransactionCheckTask, only refreshes the balance and leaves the activity open.
        if (printFlag.equals("1")) {
            // 000, 001 and 003 always open the receipt in print mode.
            if (statusCode.equals("000")){
                openResultActivity();
                Log.d("PLS_TRACE","saveTransaksi - SIMPAN 000");
            }else if(statusCode.equals("001")) {
                openResultActivity();
                Log.d("PLS_TRACE","saveTransaksi - SIMPAN 001");
            }else if (statusCode.equals("002")){
                // The condition holds for any retryFlag other than 02.
                if(retryFlag.equals("01") || !retryFlag.equals("02")){
                    openResultActivity();
                    Log.d("PLS_TRACE","saveTransaksi - SIMPAN 002");
                }else{
                    refreshBalance();
                }
            }else if (statusCode.equals("003")){
                openResultActivity();
                Log.d("PLS_TRACE","saveTransaksi - SIMPAN 003");
            }else{
                Log.d("PLS_TRACE","saveTransaksi - SIMPAN GAGAL Transaksi");
                // Any code outside 000 to 003 refreshes the balance and shows an INFO dialog whose
                // OK button finishes the activity.
                dialogFlag = "02";

                refreshBalance();
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("INFO");
                alertDialog.setMessage("Silahkan Cek Mutasi Anda");
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alertDialog.show();
            }
        }else{
            // Without printing, settled and pending codes store the reply's balance and finish in
            // saveBalanceAndFinish; the return skips the refreshBalance call below.
            if (statusCode.equals("000") || statusCode.equals("001")) {
                saveBalanceAndFinish();
                return;
            }else if(statusCode.equals("002")) {
                if(retryFlag.equals("01") || !retryFlag.equals("02")){
                    saveBalanceAndFinish();
                    Log.d("PLS_TRACE","saveTransaksi - SIMPAN 002");
                    return;
                }
                // The sent toast is skipped only when errorCode equals 890.
                if(!"890".equals(errorCode)){
                    Toast.makeText(prosesBayarXplor.this, "Transaksi terkirim", Toast.LENGTH_LONG).show();
                }
            }else if (statusCode.equals("003")){
                saveBalanceAndFinish();
                return;
            }else{
                dialogFlag = "02";
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("INFO");
                alertDialog.setMessage("Silahkan Cek Mutasi Anda");
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alertDialog.show();
            }
            // Reached for a 002 with retryFlag 02 and for failure codes; the balance is fetched
            // from the server instead of taken from the reply.
            refreshBalance();
        }

    }

    /**
     * Passes shop, inquiry and reply data to printPembayaranXplor, then ends this activity through
     * saveBalanceAndFinish for 000 to 003, the codes saveTransaction sends here.
     */
    private void openResultActivity() {
        Intent i = new Intent(this, printPembayaranXplor.class);
        i.putExtra("nama_toko",namaToko);
        i.putExtra("alamat_toko",alamatToko);
        i.putExtra("status_transaksi",statusText);
        i.putExtra("inquiry_transactionstatus",statusCode);
        // The raw server time goes to the receipt, not transactionTimeText; on the timeout path it
        // is the local send time.
        i.putExtra("inquiry_transactiontime",transactionTime);
        i.putExtra("inquiry_expired",inquiryExpiredIntent);
        i.putExtra("listrik_pasca_nominal",nominalInquiry);
        i.putExtra("listrik_pasca_adminfee",adminFeeInquiry);
        i.putExtra("new_total_bayar", totalBayar);
        i.putExtra("listrik_pasca_accname",accName);
        i.putExtra("listrik_pasca_billingperiod",billingPeriodInquiry);
        i.putExtra("listrik_pasca_accnumber1",accNumber1);
        i.putExtra("provider_name",providerName);
        i.putExtra("tarif_daya",tarifDaya);

        i.putExtra("listrik_pasca_noresi",noResiResp);
        i.putExtra("listrik_pasca_namaoperator",namaOperatorResp);
        i.putExtra("listrik_pasca_namabiller",namaBillerResp);
        i.putExtra("reference_telco", referenceBpjs);

        // Started with request code 100; saveBalanceAndFinish finishes this activity right after,
        // leaving the receipt screen in front.
        startActivityForResult(i,100);

        if (statusCode.equals("000")||statusCode.equals("001")||statusCode.equals("002")||statusCode.equals("003")){
            saveBalanceAndFinish();
        }else{
            refreshBalance();
        }
    }

    /**
     * Asks MerchantHelper for the current balance asynchronously; the callback updates
     * tabel_setting and the TagihanXplor display only when status is OK, and this method never
     * finishes the activity.
     */
    private void refreshBalance() {
        MerchantHelper merchantHelper= new MerchantHelper(this);
        merchantHelper.refreshBalance(new MerchantHelper.ResultCallback() {
            @Override
            public void onResult(String status, String value) {
                try {
                    Log.d("REFSALDO", "Status " + status);
                    if (status.equals("OK")) {

                        Log.d("REFSALDO", "FRS " + value);
                        // Example: a value of 1500000 parses to 1500000.0 and formats with US
                        // grouping as Rp. 1,500,000 for display, while the raw text 1500000 is
                        // what goes into tabel_setting.
                        double saldo = Double.parseDouble(value);
                        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                        String formattedSaldo = "Rp. " + formatter.format(saldo);

                        // The unformatted value is bound as the parameter, so the saldo row keeps
                        // a plain number string.
                        database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='saldo'",
                                new Object[]{value});

                        TagihanXplor.updateSaldo(formattedSaldo);
                    }else{
                        Log.d("REFSALDO", "NULL FRS "+value);
                    }
                } catch (Exception e) {
                    // A non-numeric value makes parseDouble throw; it is logged here and nothing
                    // is stored.
                    Log.e("REFSALDO"   ,e.getMessage(),e);
                }
            }
        });
    }

    /**
     * Stores the reply's balance in three places, the TagihanXplor display, the saldo row of
     * tabel_setting and the MerchantInfo preferences, and then finishes; a null or empty balance
     * skips storage, so the earlier values stay.
     */
    public void saveBalanceAndFinish(){
        if (balance != null && !balance.equals("")){
            double saldo = Double.parseDouble(balance);
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            // Same US grouping as refreshBalance, for example 250000 is shown as Rp. 250,000; the
            // unformatted text is what gets stored.
            String formattedSaldo = formatter.format(saldo);
            Log.d("New deposito", balance);
            TagihanXplor.updateSaldo("Rp. "+formattedSaldo);

            String query = "UPDATE tabel_setting SET text1=? WHERE kode ='saldo'";

            database.execSQL(query, new Object[]{balance});

            SharedPreferences sharedPrefs = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("balance",balance);
            // commit writes the preference synchronously, before finish runs.
            editor.commit();


        }
        finish();
    }

    /**
     * Status query the user starts from a timeout dialog. It uses the local traceCode, so it works
     * even when no payment reply, and thus no server trace code, was received.
     */
    private class TransactionCheckTask extends AsyncTask<String, String, String> {
        /**
         * Opens a new non-cancelable dialog from start_loading and stores it in loadingDialog,
         * replacing the reference to the earlier dialog, which both launching paths have already
         * dismissed.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LayoutInflater inflater2 = (LayoutInflater) LayoutInflater.from(prosesBayarXplor.this);

            View layout2 = inflater2.inflate(R.layout.start_loading, null);

            loadingDialog = new Dialog(prosesBayarXplor.this, R.style.ThemeCustomDialog2);

            loadingDialog.setContentView(layout2);

            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {
            //<transactioncode>pasti-cek-status</transactioncode>
            cekResponseBody = "";
            String idm = MerchantHelper.getMerchantData(prosesBayarXplor.this,"idm");
            String pn = MerchantHelper.getMerchantData(prosesBayarXplor.this,"pn");
            String tn = MerchantHelper.getMerchantData(prosesBayarXplor.this,"tn");

            try {
                Log.d("PLS_TRACE","cekTransaksi TRY");
                // Same pasti-cek-status request as StatusCheckTask, except that tracecode carries
                // traceCode, the value generated in insertTransaction.
                String urlParameters =
                        "<transaction>" +
                                "<transactioncode>pasti-cek-status</transactioncode>" +
                                "<custno>" + MerchantHelper.getMerchantData(prosesBayarXplor.this,"idm") + "</custno>" +
                                "<custnohp>" + MerchantHelper.getMerchantData(prosesBayarXplor.this,"nh") + "</custnohp>" +
                                "<custimei>" + MerchantHelper.getMerchantData(prosesBayarXplor.this,"imei") + "</custimei>" +
                                "<guid>" + MerchantHelper.getUniqueId(prosesBayarXplor.this, "-") + "</guid>" +
                                "<custpin>" + MerchantHelper.getMerchantData(prosesBayarXplor.this,"pn") + "</custpin>" +
                                "<tracecode>"+traceCode+"</tracecode>" +
                                "<userid>" + idm +"</userid>" +
                                "<userpin>"+pn+"</userpin>" +
                                "<signature>823745276345267345273645</signature>" +
                                "<referencecode>921837236491823718237918237</referencecode>" +
                                "<producttype>Tagihan</producttype>" +
                                "</transaction>";

                StringBuilder response_data = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    // Defined URL where to send data
                    URL url = new URL(cekUrl);
                    // timeoutSeconds2 is 180, giving the same 180000 ms read timeout.
                    int timeoutSeconds2 = Integer.parseInt("180");

                    // Send POST data request

                    if(cekUrl.contains("https")){
                        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                        activeConn = conn;
                        conn.setReadTimeout(timeoutSeconds2 * 1000);
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/xml");
                        conn.setRequestProperty("charset","utf-8");
                        conn.setRequestProperty("Content-Length", "" + String.valueOf(urlParameters.length()));
                        conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarXplor.this,"tn"));
                        conn.setUseCaches (false);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        //Send request
                        BufferedOutputStream wr = new BufferedOutputStream (conn.getOutputStream());
                        PrintWriter printout = new PrintWriter(wr);
                        printout.write(urlParameters);
                        printout.flush();
                        printout.close();

                        // Get the server response

                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line = null;

                        // Read Server Response
                        while((line = reader.readLine()) != null)
                        {
                            // Append server response in string
                            response_data.append(line);
                        }
                        reader.close();
                    }else{
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        activeConn = conn;
                        conn.setReadTimeout(timeoutSeconds2 * 1000);
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/xml");
                        conn.setRequestProperty("charset","utf-8");
                        conn.setRequestProperty("Content-Length", "" + String.valueOf(urlParameters.length()));
                        conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarXplor.this,"tn"));
                        conn.setUseCaches (false);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        //Send request
                        BufferedOutputStream wr = new BufferedOutputStream (conn.getOutputStream());
                        PrintWriter printout = new PrintWriter(wr);
                        printout.write(urlParameters);
                        printout.flush();
                        printout.close();

                        // Get the server response

                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line = null;

                        // Read Server Response
                        while((line = reader.readLine()) != null)
                        {
                            // Append server response in string
                            response_data.append(line);
                        }
                        reader.close();
                    }


                    // Assigned only after the whole reply was read, so an IOException leaves it
                    // empty and onPostExecute finishes with a toast.
                    cekResponseBody = response_data.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }


                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = null;
                    db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(cekResponseBody));
                    org.w3c.dom.Document doc = db.parse(is);
                    // Only transaction-status elements are read; a reply without them leaves every
                    // field as it was, and the save then uses the earlier codes.
                    NodeList nodes = doc.getElementsByTagName("transaction-status");
                    for (int i = 0 ; i < nodes.getLength(); i++) {
                        Element element = (Element) nodes.item(i);

                        NodeList tracecode = element.getElementsByTagName("tracecode");
                        if(tracecode.getLength() > 0) {

                            Element line = (Element) element.getElementsByTagName("tracecode").item(0);
                            tracecodeResp = getCharacterDataFromElement(line);
                        }

                        NodeList transactionstatus = element.getElementsByTagName("transactionstatus");
                        if(transactionstatus.getLength() > 0){
                            Element line2 = (Element) element.getElementsByTagName("transactionstatus").item(0);
                            // statusCode and transactionStatusCode both take the check's answer,
                            // as in StatusCheckTask.
                            statusCode = getCharacterDataFromElement(line2);
                            transactionStatusCode=statusCode;
                        }

                        NodeList transactiontime = element.getElementsByTagName("transactiontime");
                        if(transactiontime.getLength() > 0) {
                            Element line3 = (Element) element.getElementsByTagName("transactiontime").item(0);
                            transactionTime = getCharacterDataFromElement(line3);
                        }

                        NodeList inquirycode = element.getElementsByTagName("inquirycode");
                        if(inquirycode.getLength() > 0) {
                            Element line4 = (Element) element.getElementsByTagName("inquirycode").item(0);
                            inquiryCode = getCharacterDataFromElement(line4);
                        }

                        NodeList responsecode = element.getElementsByTagName("responsecode");
                        if(responsecode.getLength() > 0) {
                            Element line5 = (Element) element.getElementsByTagName("responsecode").item(0);
                            responseCode = getCharacterDataFromElement(line5);
                        }

                        NodeList referencecode = element.getElementsByTagName("referencecode");
                        if(referencecode.getLength() > 0) {
                            Element line6 = (Element) element.getElementsByTagName("referencecode").item(0);
                            referenceCode = getCharacterDataFromElement(line6);
                        }

                        NodeList responsestatus = element.getElementsByTagName("responsestatus");
                        if(responsestatus.getLength() > 0) {
                            Element line7 = (Element) element.getElementsByTagName("responsestatus").item(0);
                            responseStatus = getCharacterDataFromElement(line7);
                        }

                        NodeList responsetime = element.getElementsByTagName("responsetime");
                        if(responsetime.getLength() > 0) {
                            Element line8 = (Element) element.getElementsByTagName("responsetime").item(0);
                            responseTime = getCharacterDataFromElement(line8);
                        }

                        NodeList accnumber1 = element.getElementsByTagName("accnumber1");
                        if(accnumber1.getLength() > 0) {
                            Element line9 = (Element) element.getElementsByTagName("accnumber1").item(0);
                            accNumber1Resp = getCharacterDataFromElement(line9);
                        }

                        NodeList accnumber2 = element.getElementsByTagName("accnumber2");
                        if(accnumber2.getLength() > 0) {
                            // Set data
                            Element line10 = (Element) element.getElementsByTagName("accnumber2").item(0);
                            accNumber2Resp = getCharacterDataFromElement(line10);
                        }

                        NodeList accnumber3 = element.getElementsByTagName("accnumber3");
                        if(accnumber3.getLength() > 0) {
                            // Set data
                            Element line11 = (Element) element.getElementsByTagName("accnumber3").item(0);
                            accNumber3Resp = getCharacterDataFromElement(line11);
                        }

                        NodeList contactnumber = element.getElementsByTagName("contactnumber");
                        if(contactnumber.getLength() > 0) {
                            // Set data
                            Element line12 = (Element) element.getElementsByTagName("contactnumber").item(0);
                            contactNumberResp = getCharacterDataFromElement(line12);
                        }

                        NodeList balanceList = element.getElementsByTagName("balance");
                        if(balanceList.getLength() > 0) {
                            // Set data
                            Element line13 = (Element) element.getElementsByTagName("balance").item(0);
                            balance = getCharacterDataFromElement(line13);
                        }

                        NodeList nominal = element.getElementsByTagName("nominal");
                        if(nominal.getLength() > 0) {
                            // Set data
                            Element line14 = (Element) element.getElementsByTagName("nominal").item(0);
                            nominalResp = getCharacterDataFromElement(line14);
                        }

                        NodeList adminfee = element.getElementsByTagName("adminfee");
                        if(adminfee.getLength() > 0) {
                            // Set data
                            Element line15 = (Element) element.getElementsByTagName("adminfee").item(0);
                            adminFeeResp = getCharacterDataFromElement(line15);
                        }

                        NodeList billingperiod = element.getElementsByTagName("billingperiod");
                        if(billingperiod.getLength() > 0) {
                            // Set data
                            Element line16 = (Element) element.getElementsByTagName("billingperiod").item(0);
                            billingPeriodResp = getCharacterDataFromElement(line16);
                        }

                        NodeList ref1 = element.getElementsByTagName("ref1");
                        if(ref1.getLength() > 0) {
                            // Set data
                            Element line17 = (Element) element.getElementsByTagName("ref1").item(0);
                            ref1Resp = getCharacterDataFromElement(line17);
                        }

                        NodeList ref2 = element.getElementsByTagName("ref2");
                        if(ref2.getLength() > 0) {
                            // Set data
                            Element line18 = (Element) element.getElementsByTagName("ref2").item(0);
                            ref2Resp = getCharacterDataFromElement(line18);
                        }

                        NodeList ref3 = element.getElementsByTagName("ref3");
                        if(ref3.getLength() > 0) {
                            // Set data
                            Element line19 = (Element) element.getElementsByTagName("ref3").item(0);
                            ref3Resp = getCharacterDataFromElement(line19);
                        }

                        NodeList info = element.getElementsByTagName("Info");
                        if(info.getLength() > 0) {
                            // Set data
                            Element line20 = (Element) element.getElementsByTagName("Info").item(0);
                            infoResp = getCharacterDataFromElement(line20);
                        }

                        // referenceBpjs becomes - when an additionaldata element has no
                        // referenceBPJS child.
                        NodeList additionaldata = element.getElementsByTagName("additionaldata");
                        try{
                            additionalDataResp="-";
                            for (int j = 0 ; j < additionaldata.getLength(); j++) {
                                // Set data
                                Element line21 = (Element) element.getElementsByTagName("referenceBPJS").item(0);
                                referenceBpjs = getCharacterDataFromElement(line21);
                            }

                        }catch (Exception e){
                            try{
                                referenceBpjs="-";


                            }catch(Exception f){
                                f.printStackTrace();
                            }
                        }

                        try{
                            // A missing noresi element throws inside the helper, and the catch
                            // stores -.
                            Element line22 = (Element) element.getElementsByTagName("noresi").item(0);
                            noResiResp = getCharacterDataFromElement(line22);
                            Log.d("TELCO","listrik_pasca_noresi "+ noResiResp);


                        }catch (Exception e){
                            try{
                                noResiResp = "-";

                            }catch(Exception f){
                                f.printStackTrace();
                            }
                        }

                        try{
                            // Missing operator or biller names fall back to a fixed name in the
                            // catch.
                            Element line23 = (Element) element.getElementsByTagName("namaoperator").item(0);
                            namaOperatorResp = getCharacterDataFromElement(line23);
                            Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_namaoperator "+namaOperatorResp);

                        }catch (Exception e){
                            try{
                                namaOperatorResp = "jatis";
                            }catch(Exception h){
                                h.printStackTrace();
                            }
                        }

                        try{
                            Element line24 = (Element) element.getElementsByTagName("namabiller").item(0);
                            namaBillerResp = getCharacterDataFromElement(line24);
                            Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_namabiller "+namaBillerResp);

                        }catch (Exception e){
                            try{
                                namaBillerResp = "jatis";
                            }catch(Exception j){
                                j.printStackTrace();
                            }
                        }

                        try{
                            // get infolpi
                            NodeList infolpi = element.getElementsByTagName("infolpi");
                            if(infolpi.getLength() > 0) {
                                // Set data
                                Element lineinfolpi = (Element) element.getElementsByTagName("infolpi").item(0);
                                infoLpiResp = getCharacterDataFromElement(lineinfolpi);
                            }
                        }catch (Exception f){
                            f.printStackTrace();
                        }

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            } catch (Exception ex) {
                return null;
            }
            return null;
        }

        /**
         * 889 ends the flow with a toast and finish without saving, so the rows stay PENDING; any
         * other answer is saved. When started from the timeout branch, retryFlag is still 02, so a
         * 002 answer only refreshes the balance and leaves the activity open.
         */
        @Override
        protected void onPostExecute(String result){
            Log.d("PLS_TRACE","cekTransaksi done");

            if (cekResponseBody != null && !cekResponseBody.equals("")) {


                if(statusCode.equals("889")){
                    Toast.makeText(prosesBayarXplor.this,"Transaksi anda gagal, cek koneksi anda",Toast.LENGTH_LONG).show();
                    loadingDialog.dismiss();
                    finish();
                }else{
                    // cekFlag 02 records that this save came from a manual check.
                    cekFlag="02";
                    saveTransaction("STATUS");
                    loadingDialog.dismiss();
                }


                Log.d("PLS_TRACE","cekTransaksi-response prabayar cek " + cekResponseBody);
                Log.d("PLS_TRACE","cekTransaksi-cek status pasti"+ statusCode);
            }else{
                Log.d("PLS_TRACE","cekTransaksi-response_status_pulsa transaksi tdk ada");
                Toast.makeText(prosesBayarXplor.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                // Without an answer, nothing is saved and the activity finishes.
                loadingDialog.dismiss();
                finish();
            }

        }
    }

    /**
     * Returns the text of the element's first child when that child is character data, such as a
     * text or CDATA node, and an empty string otherwise: for <nominal>50000</nominal> it returns
     * 50000, for <nominal/> an empty string. Only the first child is read, and a null element
     * throws NullPointerException, which the noresi, namaoperator and namabiller readers rely on
     * to reach their fallbacks.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    /**
     * Closes the DataSyncHelper session opened in onCreate before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        sessionHelper.close();
        super.onDestroy();
    }


}
