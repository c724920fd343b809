/*
 * Runs one BPJS bill payment from data passed in the launching Intent, records it locally and
 * reports the outcome. onCreate copies the extras into fields, then checkNetwork and
 * insertPendingTransaction write a pending row to tabel_riwayat and tabel_riwayat_tagihan under a
 * fresh trace code before PaymentTask posts the XML request. The payment reply, or a later status
 * check from StatusCheckTask or the delayed SilentStatusTask, fills shared response fields that
 * saveTransaction writes back to those same rows by rowid. saveTransaction then opens the print
 * screen or a message screen, updates the stored balance and in most branches finishes the
 * activity.
 */
package lpi.myboss.Tagihan.Bpjs;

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
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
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

import app.util2.MerchantHelper;

import lpi.myboss.R;
import lpi.myboss.Fungsi.DialogMessageImage;
import lpi.myboss.Login.LoginActivity;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The network tasks do not return their parsed replies; each one writes into the fields of this
 * activity. Whichever task ran last therefore decides what saveTransaction, openPrintScreen and
 * the log lines see. A field whose tag is absent from a reply keeps its earlier value, and that
 * value may have been copied from the Intent in onCreate.
 */
public class prosesBayarBpjs extends Activity {
    /**
     * Holds the raw reply of PaymentTask. It is reset to an empty string at the start of each
     * request, so a failed connection leaves "" and onPostExecute takes the time-out branch.
     */
    String paymentResponseBody;
    /**
     * Holds the raw reply of the latest status check. StatusCheckTask and SilentStatusTask both
     * write it, and each resets it to "" before connecting, so only the most recent check is
     * visible.
     */
    String checkResponseBody;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    /**
     * codeTrxTransaction is generated once in insertPendingTransaction and keys both local rows
     * and the tracekey of the payment request. transactionTimeIso holds the creation moment in
     * yyyy-MM-dd HH:mm form and is used in the additionaldata column whenever no server time can
     * be parsed.
     */
    String printFlag, logTag = "BPJS_PAY", codeTrxTransaction, transactionTimeIso;
    /**
     * versionName is sent as the versionkey element of the payment request. saveRetryFlag starts
     * as "01" and becomes "02" on the time-out, 890 and 900 paths. For status 002, saveTransaction
     * reads it to choose between opening the print or message screen and finishing, or only
     * refreshing the balance and leaving the activity open.
     */
    String adminFeeOri, inquiryExpired, periodCount, vaFamily, vaHead, memberCount, versionName = "3.0.250219.0",
            saveRetryFlag = "01", checkRetryFlag = "01", failureFlag = "01",
            intentTraceCode, billingNominal, billingPeriodInquiry, intentTransactionTime, intentInquiryCode, intentNominal, intentAdminFee,
            accName, intentBillingPeriod, intentRef1, intentRef2, intentRef3, productCode, accNumber1, accNumber2, accNumber3, contactNumber,
            namaBiller, noResi, noReferensiBpjs, biayaAdmin, storeName, storeAddress, totalBayar, dateTime;

    String gpsLat, gpsLong, mockLocation, infoLpi;
    /**
     * onCreate overwrites this "saldo" default with the metode_transaksi extra. The value is sent
     * to the server as the applicable element.
     */
    String pinLocal, paymentMethod = "saldo" /*metode transaksi*/;
    /**
     * transactionStatus is the code that every branch of saveTransaction tests. resultStatus holds
     * the status read from the latest reply and drives the 203, 890 and 900 checks, as well as the
     * toast test in the 002 branch.
     */
    String transactionStatus, nominalInquiry, adminFeeInquiry, billingPeriodResponse, resultStatus;
    String statusCode, statusText, transactionTimeLocal;
    int timeoutMsValue = 60000;
    /**
     * These are the row ids that SQLiteDatabase.insert returned in insertPendingTransaction.
     * saveTransaction updates exactly these rows through a rowid= selection. A value of -1 means
     * the insert did not write a row.
     */
    long historyRowId, tagihanRowId;
    String historyRowIdText, tagihanRowIdText, transactionStatusText, accNumber, transactionTimeText, transactionTimeResponse, pendingState, nominal,
            inquiryCodeResponse, responseCodeResponse, referenceCodeResponse, responseStatus, responseTime, accNumber1Response, accNumber2Response, accNumber3Response, contactNumberResponse,
            balanceResponse, nominalResponse, adminFeeResponse, accNameLocal,
            ref1Response, ref2Response, ref3Response, infoResponse, infoLabel, receiptResponse, referenceBpjs, referenceBpjsLocal,
            responseTraceCode, responseTimeIso, extraInfo;
    /**
     * The provider_name extra. It is stored as display_product in both tables and passed to the
     * print screen.
     */
    String jenisTagihan;
    /**
     * Both URLs are resolved while the activity instance is being constructed, before onCreate
     * runs, by passing the activity and a base-URL template to MerchantHelper.replaceBaseUrl.
     * paymentUrl is used only by PaymentTask, and checkUrl only by the two status-check tasks.
     */
    final String paymentUrl = MerchantHelper.replaceBaseUrl(this,MerchantHelper.bpjsPayUrl);
    final String checkUrl = MerchantHelper.replaceBaseUrl(this,MerchantHelper.trxMutationUrl);
    /**
     * A single shared loading dialog. PaymentTask and StatusCheckTask each replace it with a new
     * dialog that cannot be cancelled, and later callbacks dismiss whichever dialog the field
     * holds at that moment.
     */
    Dialog progressDialog;
    MerchantHelper appUtils;
    /**
     * Opened in onCreate and closed in onDestroy, so its lifetime matches the activity.
     */
    private DataSyncHelper bpjsHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        dbHelper = new DatabaseHelper(this);
        bpjsHelper = new DataSyncHelper(this);
        bpjsHelper.open();
        // Every insert, update, delete and execSQL in this class goes through this handle.
        database = dbHelper.getReadableDatabase();
        appUtils = new MerchantHelper(this);
        // Captured once, at start. Every later write to the datetime column of both tables reuses
        // this value, including the updates made by saveTransaction.
        dateTime = appUtils.currentDateTime();
        // A value of "1" sends saveTransaction down the print-screen path. Any other value uses
        // the message-screen and balance path.
        printFlag = getIntent().getStringExtra("print");
        intentTraceCode = getIntent().getStringExtra("tracecode");
        intentTransactionTime = getIntent().getStringExtra("transactiontime");
        intentInquiryCode = getIntent().getStringExtra("inquirycode");
        inquiryExpired = getIntent().getStringExtra("inquiryexpired");
        intentNominal = getIntent().getStringExtra("nominal");
        intentAdminFee = getIntent().getStringExtra("adminfee");
        adminFeeOri = getIntent().getStringExtra("adminfeeori");
        accName = getIntent().getStringExtra("accname");
        intentBillingPeriod = getIntent().getStringExtra("billingperiod");
        intentRef1 = getIntent().getStringExtra("ref1");
        intentRef2 = getIntent().getStringExtra("ref2");
        intentRef3 = getIntent().getStringExtra("ref3");
        productCode = getIntent().getStringExtra("productcode");
        accNumber1= getIntent().getStringExtra("accnumber1");
        accNumber2= getIntent().getStringExtra("accnumber2");
        accNumber3= getIntent().getStringExtra("accnumber3");
        contactNumber= getIntent().getStringExtra("contactnumber");
        try{
            namaBiller = getIntent().getStringExtra("namabiller");
        }catch (Exception e){
            namaBiller = "jatis";
        }try{
            noResi = getIntent().getStringExtra("noresi");
        }catch (Exception e){
            noResi = "-";
        }
        try{
            noReferensiBpjs = getIntent().getStringExtra("noreferensibpjs");
        }catch (Exception e){
            noReferensiBpjs = "-";
        }

        try{
            biayaAdmin = getIntent().getStringExtra("biayaadmin");
        }catch (Exception e){
            biayaAdmin = "-";
        }try{
            billingNominal = getIntent().getStringExtra("billingnominal");
        }catch (Exception e){
            billingNominal = "-";
        }
        // The inquiry_ extras are what the local rows and the print screen show: the nominal,
        // admin fee, total and billing period come from here. The server request uses the nominal
        // and adminfee extras read earlier instead.
        billingPeriodInquiry = getIntent().getStringExtra("inquiry_tanggal_tagihan");

        storeName = getIntent().getStringExtra("inquiry_nama_toko");
        storeAddress = getIntent().getStringExtra("inquiry_alamat_toko");

        pinLocal = getIntent().getStringExtra("pin");
        nominalInquiry = getIntent().getStringExtra("inquiry_nominal");
        adminFeeInquiry = getIntent().getStringExtra("inquiry_adminfee");
        totalBayar = getIntent().getStringExtra("inquiry_total_bayar");
        printFlag = getIntent().getStringExtra("print");
        jenisTagihan = getIntent().getStringExtra("provider_name");
        // These four values are joined into the additionaldata column on both insert and update,
        // and are passed to the print screen.
        periodCount = getIntent().getStringExtra("jml_periode");
        vaFamily = getIntent().getStringExtra("va_keluarga");
        vaHead = getIntent().getStringExtra("va_kepala");
        memberCount = getIntent().getStringExtra("jml_angg");
        // referenceBpjsLocal "-" goes into the additionaldata of the pending row. referenceBpjs
        // "NA" marks that no referenceBPJS has come back yet, and saveTransaction turns that
        // marker into "---".
        referenceBpjsLocal = "-";
        referenceBpjs = "NA";

        try{
            paymentMethod = getIntent().getStringExtra("metode_transaksi");
        }catch (Exception e){
            paymentMethod = "saldo";
        }try{
            // These coordinates and the mocklocation flag are sent unchanged as gpslat, gpslong
            // and mocklocation in the payment request.
            gpsLat = getIntent().getStringExtra("lat");
            gpsLong = getIntent().getStringExtra("long");
            mockLocation = getIntent().getStringExtra("mocklocation");
        }catch (Exception e){
            gpsLat = "0";
            gpsLong = "0";
            mockLocation = "2";
        }
        //cek jaringan
        if (savedInstanceState == null) {
            // Only a fresh start runs the payment. A recreated activity, which receives a non-null
            // bundle, finishes instead, so a second pending row and a second payment request are
            // never sent for the same screen.
            checkNetwork();
        } else {
            finish();
        }
    }
    /**
     * Checks connectivity before anything is written. Without an active, connected network the
     * user sees a toast and the activity closes without touching the database or the server.
     */
    private void checkNetwork() {
        // cek jaringan
        NetworkChecker networkChecker = new NetworkChecker(this);
        // Only this branch leads to insertPendingTransaction, which in turn starts PaymentTask.
        // That keeps the order network check, local insert, request.
        if (networkChecker.isConnected()) {
            // insert transaksi
            insertPendingTransaction();
        } else {
            Toast.makeText(prosesBayarBpjs.this, "No Internet!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Called after a reply that is neither 890 nor 900. It settles transactionStatus, then either
     * closes a 203 reply at once or waits 15 seconds and runs SilentStatusTask to confirm the
     * result. On the delayed path the loading dialog from PaymentTask is not dismissed here, so it
     * stays up until SilentStatusTask finishes.
     */
    private void scheduleStatusCheck() {
        // Copies resultStatus into transactionStatus only when the latter is null or empty, and
        // uses "002" when the reply carried no status at all. Example: a reply with no
        // transactionstatus element leaves resultStatus null, so transactionStatus becomes "002"
        // and the later check treats the payment as in progress.
        if (resultStatus != null) {
            if(transactionStatus!=null) {
                if (transactionStatus.equals("")) {
                    transactionStatus = resultStatus;
                }
            }else{
                transactionStatus = resultStatus;
            }
        } else {
            transactionStatus = "002";
        }
        Log.d("PRINT_PLS", "MULAI");
        // Status 203 comes with the insufficient-balance toast. Both tables are marked GAGAL and
        // given code 203, selected by tracecode rather than rowid. If these updates fail, the
        // failure is only logged.
        if ("203".equals(resultStatus)) {
            Toast.makeText(prosesBayarBpjs.this, "Saldo Anda tidak mencukupi untuk melakukan transaksi", Toast.LENGTH_LONG).show();
            try {
                database.execSQL("UPDATE tabel_riwayat SET status = 'GAGAL' WHERE  tracecode = '" + codeTrxTransaction + "'");
                database.execSQL("UPDATE tabel_riwayat SET transactionstatus = '203' WHERE  tracecode = '" + codeTrxTransaction + "'");
                database.execSQL("UPDATE tabel_riwayat_tagihan SET status = 'GAGAL' WHERE  tracecode = '" + codeTrxTransaction + "'");
                database.execSQL("UPDATE tabel_riwayat_tagihan SET responsecode = '203' WHERE  tracecode = '" + codeTrxTransaction + "'");
                Log.d("UPDATE203", "UPDATE tabel_riwayat & tabel_riwayat_tagihan SUKSES");
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("UPDATE203", "UPDATE tabel_riwayat & tabel_riwayat_tagihan GAGAL");
            }
            // This path never calls saveTransaction, so no print or message screen opens and the
            // balance is not refreshed before the activity finishes.
            progressDialog.dismiss();
            prosesBayarBpjs.this.finish();
        } else {
            // cek status transaksi setelah 15 detik
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The Handler is created on the main thread inside onPostExecute, so this
                    // runnable runs there after 15000 ms. It then starts SilentStatusTask from a
                    // new thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new SilentStatusTask().execute();
                        }
                    }).start();
                }
            }, 15000);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the helper opened in onCreate before the framework tears the activity down.
        bpjsHelper.close();
        super.onDestroy();
    }

    /**
     * Sends the single payment request for this trace code and parses the XML reply into the
     * shared response fields, then onPostExecute routes the outcome. Only insertPendingTransaction
     * starts it, and only after both local rows exist.
     */
    private class PaymentTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(logTag,"BILL onPreExecute");
            LayoutInflater inflatek = LayoutInflater.from(prosesBayarBpjs.this);
            View convertView = (View) inflatek.inflate(R.layout.pls_loading, null);
            // The dialog is stored in the shared field so that onPostExecute, scheduleStatusCheck
            // or SilentStatusTask can close it later. Back presses and outside touches cannot
            // dismiss it, so it blocks the screen for the whole payment.
            progressDialog = new Dialog(prosesBayarBpjs.this, R.style.ThemeCustomDialog2);
            progressDialog.setContentView(convertView);
            ImageView siapLP = (ImageView) convertView.findViewById(R.id.siapboss);
            siapLP.setImageResource(R.drawable.siapboss_lp);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        /**
         * Builds the request, posts it, and parses the reply on a background thread. The return
         * value is always null; all results travel through fields.
         */
        @Override
        protected String doInBackground(String[] arg0) {
            // Resetting first means that any failure below leaves an empty body, which
            // onPostExecute reads as a time-out rather than reusing an older reply.
            paymentResponseBody = "";
            // The idm and pn values go out twice: as custno and custpin, and again as userid and
            // userpin.
            String idUsername = MerchantHelper.getMerchantData(prosesBayarBpjs.this,"idm");
            String pin = MerchantHelper.getMerchantData(prosesBayarBpjs.this,"pn");
            MerchantHelper.getMerchantData(prosesBayarBpjs.this,"tn");
            try {
                //Connect
                String urlStatement = paymentUrl;
                // Request body with transactioncode pasti-pembayaran. It carries the merchant
                // identity fields, tracekey set to codeTrxTransaction (the same code stored in the
                // local rows), the product and account numbers, the amounts from the Intent, the
                // inquiry code and the GPS data. The guid comes from MerchantHelper.getUniqueId.
                String prostok = "<transaction><transactioncode>pasti-pembayaran</transactioncode>"+
                        "<custno>"+MerchantHelper.getMerchantData(prosesBayarBpjs.this, "idm")+"</custno>"+
                        "<custnohp>"+MerchantHelper.getMerchantData(prosesBayarBpjs.this, "nh")+"</custnohp>"+
                        "<custimei>"+MerchantHelper.getMerchantData(prosesBayarBpjs.this, "imei")+"</custimei>"+
                        "<guid>"+MerchantHelper.getUniqueId(prosesBayarBpjs.this,"-")+"</guid>"+
                        "<custpin>"+MerchantHelper.getMerchantData(prosesBayarBpjs.this, "pn")+"</custpin>"+
                        "<versionkey>"+versionName+"</versionkey>"+
                        "<imei>"+appUtils.getImei()+"</imei>"+
                        "<tracekey>"+codeTrxTransaction+"</tracekey>"+
                        "<userid>"+idUsername+"</userid>"+
                        "<userpin>"+pin+"</userpin>"+
                        "<signature>SIGNATURE_PLACEHOLDER</signature>"+
                        "<referencecode>921837236491823718237918237</referencecode>"+
                        "<productcode>"+productCode+"</productcode>"+
                        "<applicable>"+paymentMethod+"</applicable>"+
                        "<accnumber1>"+accNumber1+"</accnumber1>"+
                        "<accnumber2>"+accNumber2+"</accnumber2>"+
                        "<accnumber3>"+accNumber3+"</accnumber3>"+
                        "<contactnumber>"+contactNumber+"</contactnumber>"+
                        "<nominal>"+intentNominal+"</nominal>"+
                        "<adminfee>"+intentAdminFee+"</adminfee>"+
                        "<adminfeejatis>"+adminFeeOri+"</adminfeejatis>"+
                        "<ref1>"+intentRef1+"</ref1>"+
                        "<ref2>"+intentRef2+"</ref2>"+
                        "<ref3>"+intentRef3+"</ref3>"+
                        "<inquirycode>"+intentInquiryCode+"</inquirycode>"+
                        "<gpslat>"+gpsLat+"</gpslat>"+
                        "<gpslong>"+gpsLong+"</gpslong>"+
                        "<mocklocation>"+mockLocation+"</mocklocation>"+
                        "</transaction>";
                URL url = new URL(paymentUrl);
                StringBuilder sb = new StringBuilder();
                // The read timeout is 180 × 1000 = 180000 ms, and connecting may take at most
                // 10000 ms. A slow reply can therefore hold the loading dialog for three minutes
                // before the IOException path leaves the body empty.
                int TimeOut = Integer.parseInt("180");
                // Any URL containing "https" is cast to HttpsURLConnection; any other URL uses the
                // plain class. Both branches send the same headers and body and read the reply the
                // same way.
                if (urlStatement.contains("https")){
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(TimeOut*1000);
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/xml");
                    urlConnection.setRequestProperty("charset", "utf-8");
                    urlConnection.setRequestProperty("Content-Length", Integer.toString(prostok.length()));
                    // The header value is whatever MerchantHelper.getMerchantData returns for the
                    // key tn. It is attached to every request this class sends.
                    urlConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBpjs.this,"tn"));
                    //setting agar data tidak di cache
                    urlConnection.setUseCaches(false);
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    //mengirimkan parameter ke web service
                    try {
                    // The body is written and the writer closed before getInputStream is called.
                    // Closing the writer also closes the wrapped output stream, which completes
                    // the request body before the reply is read.
                    OutputStream outStream = new BufferedOutputStream(urlConnection.getOutputStream());
                    PrintWriter writer = new PrintWriter(outStream);
                    writer.write(prostok);
                    writer.flush();
                    writer.close();
                    //mendapatkan response dari web service

                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String line = null;
                    // Lines are appended without any separator, so the reply becomes one string
                    // without its line breaks before it is parsed.
                    while((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    in.close();
                    } finally {
                        // disconnect runs in finally, so the connection is released even when
                        // writing or reading throws. The exception still reaches the catch blocks
                        // below.
                        urlConnection.disconnect();
                    }
                } else{
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(TimeOut * 1000);
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/xml");
                    urlConnection.setRequestProperty("charset", "utf-8");
                    urlConnection.setRequestProperty("Content-Length", Integer.toString(prostok.length()));
                    urlConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBpjs.this,"tn"));
                    //setting agar data tidak di cache
                    urlConnection.setUseCaches(false);
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    //mengirimkan parameter ke web service
                    try {
                    OutputStream outStream = new BufferedOutputStream(urlConnection.getOutputStream());
                    PrintWriter writer = new PrintWriter(outStream);
                    writer.write(prostok);
                    writer.flush();
                    writer.close();
                    //mendapatkan response dari web service
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String line = null;
                    while((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    in.close();
                    } finally {
                        urlConnection.disconnect();
                    }
                }
                // The body is assigned only after a full read. A partial reply never reaches the
                // parser.
                paymentResponseBody = sb.toString();
            } catch (IOException e2) {
                // An IOException is logged and processing continues with the body still "". Any
                // other exception returns at once. Either way onPostExecute sees an empty body and
                // shows the connection dialog.
                e2.printStackTrace();
            } catch (Exception e) {
                return null;
            }
            // An error reply arrives as JSON instead of XML. Example: a body beginning
            // {"status":"ERR" matches and skips parsing, but a space after the colon would not
            // match and the body would go to the XML parser instead.
            if(paymentResponseBody.contains("{\"status\":\"ERR\"")){
                Log.d("PLS_TRACE", "RES Prabayar JSON nih "+paymentResponseBody);
                return null;
            }else {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(paymentResponseBody));
                    // The reply is parsed as a DOM tree, with entity references left unexpanded. A
                    // body that is not well-formed XML, including an empty one, throws here and is
                    // caught at the end of the block.
                    Document doc = db.parse(is);
                    //get predefined element
                    NodeList nodes = doc.getElementsByTagName("transaction-status");
                    //iterate the transaction-status node
                    for (int i = 0; i < nodes.getLength(); i++) {
                        // Every transaction-status element is visited. When there are several, the
                        // last one's values win, because each element overwrites the same fields.
                        Element element = (Element) nodes.item(i);
                        NodeList tracecode = element.getElementsByTagName("tracecode");
                        // Each tag is optional, and only the first matching descendant is read.
                        // When a tag is absent the field keeps its earlier value, which may come
                        // from an earlier reply in this activity.
                        if (tracecode.getLength() > 0) {
                            Element linetracecode = (Element) tracecode.item(0);
                            responseTraceCode = getElementText(linetracecode);
                        }
                        NodeList transactionstatus = element.getElementsByTagName("transactionstatus");
                        if (transactionstatus.getLength() > 0) {
                            Element linetransactionstatus = (Element) transactionstatus.item(0);
                            // Both status fields receive the same value, so scheduleStatusCheck
                            // and saveTransaction agree on the reply's status.
                            resultStatus = getElementText(linetransactionstatus);
                            transactionStatus = resultStatus;
                        }
                        NodeList transactiontime = element.getElementsByTagName("transactiontime");
                        if (transactiontime.getLength() > 0) {
                            Element linetransactiontime = (Element) transactiontime.item(0);
                            transactionTimeResponse = getElementText(linetransactiontime);
                        }
                        NodeList inquirycode = element.getElementsByTagName("inquirycode");
                        if (inquirycode.getLength() > 0) {
                            Element lineinquirycode = (Element) inquirycode.item(0);
                            inquiryCodeResponse = getElementText(lineinquirycode);
                        }
                        NodeList responsecode = element.getElementsByTagName("responsecode");
                        if (responsecode.getLength() > 0) {
                            Element lineresponsecode = (Element) responsecode.item(0);
                            responseCodeResponse = getElementText(lineresponsecode);
                        }
                        NodeList referencecode = element.getElementsByTagName("referencecode");
                        if (referencecode.getLength() > 0) {
                            Element linereferencecode = (Element) referencecode.item(0);
                            referenceCodeResponse = getElementText(linereferencecode);
                        }
                        NodeList responsestatus = element.getElementsByTagName("responsestatus");
                        if (responsestatus.getLength() > 0) {
                            Element lineresponsestatus = (Element) responsestatus.item(0);
                            responseStatus = getElementText(lineresponsestatus);
                        }
                        NodeList responsetime = element.getElementsByTagName("responsetime");
                        if (responsetime.getLength() > 0) {
                            Element lineresponsetime = (Element) responsetime.item(0);
                            responseTime = getElementText(lineresponsetime);
                        }
                        NodeList 	accnumber1 = element.getElementsByTagName("accnumber1");
                        if (accnumber1.getLength() > 0) {
                            Element lineaccnumber1 = (Element) accnumber1.item(0);
                            accNumber1Response = getElementText(lineaccnumber1);
                        }
                        NodeList accnumber2 = element.getElementsByTagName("accnumber2");
                        if (accnumber2.getLength() > 0) {
                            Element lineaccnumber2 = (Element) accnumber2.item(0);
                            accNumber2Response = getElementText(lineaccnumber2);
                        }
                        NodeList accnumber3 = element.getElementsByTagName("accnumber3");
                        if (accnumber3.getLength() > 0) {
                            Element lineaccnumber3 = (Element) accnumber3.item(0);
                            accNumber3Response = getElementText(lineaccnumber3);
                        }
                        NodeList contactnumber = element.getElementsByTagName("contactnumber");
                        if (contactnumber.getLength() > 0) {
                            Element linecontactnumber = (Element) contactnumber.item(0);
                            contactNumberResponse = getElementText(linecontactnumber);
                        }
                        NodeList balance = element.getElementsByTagName("balance");
                        if (balance.getLength() > 0) {
                            Element linebalance = (Element) balance.item(0);
                            balanceResponse = getElementText(linebalance);
                        }
                        // The receipt is read inside its own try. Any failure stores "-" instead
                        // of aborting the rest of the parse.
                        try {
                            NodeList receipt = element.getElementsByTagName("receipt");
                            if (receipt.getLength() > 0) {
                                Element linereceipt = (Element) receipt.item(0);
                                receiptResponse = getElementText(linereceipt);
                            }
                        } catch (Exception e) {
                            receiptResponse = "-";
                        }
                        NodeList nominal = element.getElementsByTagName("nominal");
                        if (nominal.getLength() > 0) {
                            Element linenominal = (Element) nominal.item(0);
                            nominalResponse = getElementText(linenominal);
                        }
                        NodeList adminfee = element.getElementsByTagName("adminfee");
                        if (adminfee.getLength() > 0) {
                            Element lineadminfee = (Element) adminfee.item(0);
                            adminFeeResponse = getElementText(lineadminfee);
                        }
                        NodeList billingperiod = element.getElementsByTagName("billingperiod");
                        if (billingperiod.getLength() > 0) {
                            Element linebillingperiod = (Element) billingperiod.item(0);
                            billingPeriodResponse = getElementText(linebillingperiod);
                        }
                        NodeList ref1 = element.getElementsByTagName("ref1");
                        if (ref1.getLength() > 0) {
                            Element lineref1 = (Element) ref1.item(0);
                            ref1Response = getElementText(lineref1);
                        }
                        NodeList ref2 = element.getElementsByTagName("ref2");
                        if (ref2.getLength() > 0) {
                            Element lineref2 = (Element) ref2.item(0);
                            ref2Response = getElementText(lineref2);
                        }
                        NodeList ref3 = element.getElementsByTagName("ref3");
                        if (ref3.getLength() > 0) {
                            Element lineref3 = (Element) ref3.item(0);
                            ref3Response = getElementText(lineref3);
                        }
                        // The tag is matched as "Info" with a capital I. DOM tag matching is
                        // case-sensitive, so an element named info would not be read.
                        NodeList info = element.getElementsByTagName("Info");
                        if (info.getLength() > 0) {
                            Element lineinfo = (Element) info.item(0);
                            infoResponse = getElementText(lineinfo);
                        }
                        try {
                            // item(0) returns null when the tag is absent, and getElementText then
                            // throws NullPointerException. The catch therefore supplies the
                            // fallback: "jatis" here and "-" for the four fields below. These
                            // fallbacks replace the Intent values copied in onCreate whenever the
                            // reply lacks the tag.
                            Element namabillerLine = (Element) element.getElementsByTagName("namabiller").item(0);
                            namaBiller = getElementText(namabillerLine);
                            Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_namabiller " + namaBiller);
                        } catch (Exception e) {
                            namaBiller = "jatis";
                        }
                        try {
                            Element noresiLine = (Element) element.getElementsByTagName("noresi").item(0);
                            noResi = getElementText(noresiLine);
                            Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_noresi " + noResi);
                        } catch (Exception e) {
                            noResi = "-";
                        }
                        try {
                            Element noreferensibpjsLine = (Element) element.getElementsByTagName("noreferensibpjs").item(0);
                            noReferensiBpjs = getElementText(noreferensibpjsLine);
                            Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_noreferensibpjs " + noReferensiBpjs);
                        } catch (Exception e) {
                            noReferensiBpjs = "-";
                        }
                        try {
                            Element biayaadminLine = (Element) element.getElementsByTagName("biayaadmin").item(0);
                            biayaAdmin = getElementText(biayaadminLine);
                            Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_biayaadmin " + biayaAdmin);
                        } catch (Exception e) {
                            biayaAdmin = "-";
                        }
                        try {
                            Element billingnominalLine = (Element) element.getElementsByTagName("billingnominal").item(0);
                            billingNominal = getElementText(billingnominalLine);
                            Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_billingnominal " + billingNominal);
                        } catch (Exception e) {
                            billingNominal = "-";
                        }
                        try {
                            // Each loop pass reads the first referenceBPJS anywhere under this
                            // transaction-status, so the number of additionaldata elements only
                            // decides whether it is read. Example: with no additionaldata,
                            // referenceBpjs stays "NA" and is saved as "---". With additionaldata
                            // present but no referenceBPJS, the resulting exception is printed and
                            // the earlier value is kept.
                            NodeList tagsimai = element.getElementsByTagName("additionaldata");
                            for (int index = 0; index < tagsimai.getLength(); index++) {
                                Element referenceBPJSLIne = (Element) element.getElementsByTagName("referenceBPJS").item(0);
                                referenceBpjs = getElementText(referenceBPJSLIne);
                                Log.d("BPJSx", "additionaldata referenceBPJS " + referenceBpjs);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        NodeList infolpi = element.getElementsByTagName("infolpi");
                        if (infolpi.getLength() > 0) {
                            Element lineinfolpi = (Element) infolpi.item(0);
                            infoLpi = getElementText(lineinfolpi);
                        }
                    }
                } catch (Exception e) {
                    // Parse failures are only printed. The fields keep whatever they held, and
                    // onPostExecute still runs with the raw body.
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread and routes the result by the raw body. A JSON error goes to the
         * MerchantHelper dialogs, an empty body gets time-out handling, and any other body is
         * routed by resultStatus: 890, 900, or everything else. Any exception dismisses the
         * loading dialog and is logged, leaving the activity open.
         */
        @Override
        protected void onPostExecute(String result) {
            Log.d(logTag, "BILL RESPONSE : onPostExecute " + paymentResponseBody);
            Log.d("PLS_TRACE", "Done onPostExecute Prabayar");
            Log.d("BAYAR", "PLS_TRACE - Done onPostExecute Prabayar");
            try {
                if(paymentResponseBody.contains("{\"status\":\"ERR\"")){
                    progressDialog.dismiss();
                    // A "[" anywhere in the body selects the array form of the error display. Both
                    // helpers receive "finish" as their first argument.
                    if(paymentResponseBody.contains("[")){
                        appUtils.showJsonErrorArray("finish", paymentResponseBody);
                    }else{
                        appUtils.showJsonMessage("finish", paymentResponseBody);
                    }
                }else {
                    // Any non-empty body reaches this branch, including one that failed to parse.
                    // In that case resultStatus keeps its earlier value, which is null on a first
                    // attempt.
                    if (!paymentResponseBody.equals("") && paymentResponseBody != null) {
                        Log.d("PLS_TRACE", "response_pulsa != null");
                        // Status 890 is stored with saveRetryFlag "02". Because 890 is not one of
                        // 000 to 003, saveTransaction marks it GAGAL and shows its own INFO
                        // dialog. The update dialog below then opens as well, and both of its
                        // buttons finish the activity.
                        if ("890".equals(resultStatus)) { //UPDATE APP
                            Toast.makeText(prosesBayarBpjs.this, "Update Aplikasi!", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                            transactionStatus = "890";
                            saveRetryFlag = "02";
                            saveTransaction("SUKSES");
                            final AlertDialog dialogkolapse = new AlertDialog.Builder(prosesBayarBpjs.this).create();
                            dialogkolapse.setTitle("Update Aplikasi!");
                            dialogkolapse.setMessage("Transaksi anda gagal. Silahkan update aplikasi sebelum melakukan transaksi");
                            dialogkolapse.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    // Show the Google Play app listing for the app
                                    String appPackageName = getPackageName();
                                    Log.d("PCN", appPackageName);
                                    try {
                                        // The market: scheme opens the store app. When no app can
                                        // handle it, ActivityNotFoundException is caught and the
                                        // web store page opens in a browser instead.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                    prosesBayarBpjs.this.finish();
                                }
                            });
                            dialogkolapse.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    Toast.makeText(prosesBayarBpjs.this, "Transaksi anda gagal silahkan update aplikasi secara manual pada menu Saya", Toast.LENGTH_LONG).show();
                                    prosesBayarBpjs.this.finish();
                                }
                            });
                            dialogkolapse.show();
                        } else if ("900".equals(resultStatus)) { //DEVICE CHANGED
                            // Status 900 is saved the same way, and it also maps to GAGAL. The
                            // dialog below cannot be cancelled, and its single button opens
                            // LoginActivity and closes this screen.
                            progressDialog.dismiss();
                            transactionStatus = "900";
                            saveRetryFlag = "02";
                            saveTransaction("GAGAL");
                            final AlertDialog dialog2 = new AlertDialog.Builder(prosesBayarBpjs.this).create();
                            dialog2.setTitle("Device Berbeda!");
                            dialog2.setMessage("Anda telah mengganti device untuk akun ini, silahkan login di device yg terdaftar.");
                            dialog2.setButton(AlertDialog.BUTTON_POSITIVE, "Log out", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    Intent logOut = new Intent(prosesBayarBpjs.this, LoginActivity.class);
                                    startActivity(logOut);
                                    prosesBayarBpjs.this.finish();
                                }
                            });
                            dialog2.setCancelable(false);
                            dialog2.show();
                        } else {
                            // Every other status, including 000, 001, 002, 003 and 203, goes
                            // through scheduleStatusCheck. It decides between closing at once and
                            // the delayed silent check.
                            scheduleStatusCheck();
                            Log.d("TLP_BILL_HSL", balanceResponse + " -" + responseTraceCode + " -" + resultStatus + " -" + transactionTimeResponse + " -" + inquiryCodeResponse + " -" + responseCodeResponse + "-" + referenceCodeResponse + "-" + responseStatus + "-" + responseTime + "-" + accNumber1Response + "-" + accNumber2Response + "-" + accNumber3Response + "-" + contactNumberResponse+ "-"+nominalResponse+"-"+adminFeeResponse+"-"+billingPeriodResponse+"-"+ref1Response+"-"+ref2Response+"-"+ref3Response+"-"+infoResponse+"-"+extraInfo+"-");
                        }
                    } else {
                        Log.d("PLS_TRACE", "response_pulsa == null");
                        // An empty body means no usable reply. The local creation time is copied
                        // into transactionTimeResponse so that saveTransaction takes its
                        // local-time branch. Status 002 with saveRetryFlag "02" makes
                        // saveTransaction refresh the balance and show the message screen without
                        // finishing, so the dialog below can still ask about a status check.
                        Toast.makeText(prosesBayarBpjs.this, "TIME OUT!", Toast.LENGTH_LONG).show();
                        transactionTimeResponse = transactionTimeLocal; //backdate waktunya
                        transactionStatus = "002";
                        saveRetryFlag = "02";
                        saveTransaction("SUKSES");
                        progressDialog.dismiss();
                        final AlertDialog dialog2 = new AlertDialog.Builder(prosesBayarBpjs.this).create();
                        dialog2.setTitle("Koneksi Terputus");
                        dialog2.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                        // Ya starts StatusCheckTask, which shows its own loading dialog and saves
                        // the rows again with the status it receives.
                        dialog2.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                new StatusCheckTask().execute();
                                dialog.dismiss();
                            }
                        });
                        // Tidak closes the screen. The local rows then stay as DALAM PROSES with
                        // status 002.
                        dialog2.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                Toast.makeText(prosesBayarBpjs.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();
                                prosesBayarBpjs.this.finish();
                    }
                });
                        dialog2.show();
                    }
                }
            } catch (Exception e) {
                // Reached when any step above throws. The dialog is closed but the activity stays
                // open.
                progressDialog.dismiss();
                Log.d(logTag, "BILL RESPONSE : ERROR "+paymentResponseBody);
                Log.d("PLS_TRACE", "err " + e);
            }
        }
    }
    /**
     * Status check that the user requests from a dialog, using codeTrxTransaction behind its own
     * loading dialog. The reply is parsed with the same rules as PaymentTask, except that receipt
     * is not read, so receiptResponse keeps its earlier value. The result is saved through
     * saveTransaction unless the status is 889 or the body is empty.
     */
    private class StatusCheckTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Dialog layout
            LayoutInflater inflatek = LayoutInflater.from(prosesBayarBpjs.this);
            View convertView = (View) inflatek.inflate(R.layout.start_loading, null);
            // A different layout from the payment dialog, and no image is set on it. The new
            // dialog replaces the one held in the shared field.
            progressDialog = new Dialog(prosesBayarBpjs.this, R.style.ThemeCustomDialog2);
            progressDialog.setContentView(convertView);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String[] arg0) {
            checkResponseBody = "";
            String idUsername = MerchantHelper.getMerchantData(prosesBayarBpjs.this,"idm");
            String pin = MerchantHelper.getMerchantData(prosesBayarBpjs.this,"pn");
            MerchantHelper.getMerchantData(prosesBayarBpjs.this,"tn");
            try {
                Log.d("PLS_TRACE", "cekTransaksi TRY");
                //Connect
                String urlStatement = checkUrl;

                // The request uses transactioncode pasti-cek-status, tracecode set to the locally
                // generated code, and producttype Tagihan. It carries no amounts or account
                // numbers, so it only asks about the existing transaction.
                String prostok = "<transaction><transactioncode>pasti-cek-status</transactioncode>"+
                        "<custno>"+MerchantHelper.getMerchantData(prosesBayarBpjs.this, "idm")+"</custno>"+
                        "<custnohp>"+MerchantHelper.getMerchantData(prosesBayarBpjs.this, "nh")+"</custnohp>"+
                        "<custimei>"+MerchantHelper.getMerchantData(prosesBayarBpjs.this, "imei")+"</custimei>"+
                        "<guid>"+MerchantHelper.getUniqueId(prosesBayarBpjs.this,"-")+"</guid>"+
                        "<custpin>"+MerchantHelper.getMerchantData(prosesBayarBpjs.this, "pn")+"</custpin>"+
                        "<tracecode>"+codeTrxTransaction+"</tracecode>"+
                        "<userid>"+idUsername+"</userid>"+
                        "<userpin>"+pin+"</userpin>"+
                        "<signature>SIGNATURE_PLACEHOLDER</signature>"+
                        "<referencecode>921837236491823718237918237</referencecode>"+
                        "<producttype>Tagihan</producttype>"+
                        "</transaction>";
                URL url = new URL(checkUrl);
                StringBuilder sb = new StringBuilder();
                // The same 180000 ms read and 10000 ms connect limits apply as for payment, so a
                // manual check may keep its dialog up for three minutes.
                int TimeOut = Integer.parseInt("180");
                if (urlStatement.contains("https")){
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(TimeOut*1000);
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/xml");
                    urlConnection.setRequestProperty("charset", "utf-8");
                    urlConnection.setRequestProperty("Content-Length", Integer.toString(prostok.length()));
                    urlConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBpjs.this,"tn"));
                    //setting agar data tidak di cache
                    urlConnection.setUseCaches(false);
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    //mengirimkan parameter ke web service
                    try {
                    OutputStream outStream = new BufferedOutputStream(urlConnection.getOutputStream());
                    PrintWriter writer = new PrintWriter(outStream);
                    writer.write(prostok);
                    writer.flush();
                    writer.close();
                    //mendapatkan response dari web service

                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line = null;
                    while((line = in.readLine()) != null)
                    {
                        sb.append(line);
                    }
                    in.close();
                    } finally {
                        urlConnection.disconnect();
                    }
                } else{
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(TimeOut * 1000);
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/xml");
                    urlConnection.setRequestProperty("charset", "utf-8");
                    urlConnection.setRequestProperty("Content-Length", Integer.toString(prostok.length()));
                    urlConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBpjs.this,"tn"));
                    //setting agar data tidak di cache
                    urlConnection.setUseCaches(false);
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    //mengirimkan parameter ke web service
                    try {
                    OutputStream outStream = new BufferedOutputStream(urlConnection.getOutputStream());
                    PrintWriter writer = new PrintWriter(outStream);
                    writer.write(prostok);
                    writer.flush();
                    writer.close();
                    //mendapatkan response dari web service
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line = null;
                    while((line = in.readLine()) != null)
                    {
                        sb.append(line);
                    }
                    in.close();
                    } finally {
                        urlConnection.disconnect();
                    }
                }
                // As with payment, an IOException keeps the empty body while other exceptions
                // return immediately. Both lead onPostExecute to the TIME OUT toast, after which
                // the activity finishes.
                checkResponseBody = sb.toString();
            } catch (IOException e2) {
                e2.printStackTrace();
            } catch (Exception e) {
                return null;
            }
            // Parsing runs even after a failed request. An empty string makes parse throw, which
            // the catch at the end of the block absorbs.
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(checkResponseBody));
                Document doc = db.parse(is);
                //get predefined element
                NodeList nodes = doc.getElementsByTagName("transaction-status");
                //iterate the transaction-status node
                for (int i = 0; i < nodes.getLength(); i++)
                {
                    Element element = (Element) nodes.item(i);
                    NodeList tracecode = element.getElementsByTagName("tracecode");
                    if(tracecode.getLength()>0) {
                        Element linetracecode = (Element) tracecode.item(0);
                        responseTraceCode = getElementText(linetracecode);
                    }
                    NodeList transactionstatus = element.getElementsByTagName("transactionstatus");
                    if(transactionstatus.getLength()>0) {
                        Element linetransactionstatus = (Element) transactionstatus.item(0);
                        // Here transactionStatus is set first and resultStatus is copied from it.
                        // The end state matches PaymentTask, where the order is reversed.
                        transactionStatus = getElementText(linetransactionstatus);
                        resultStatus = transactionStatus;
                    }
                    NodeList transactiontime = element.getElementsByTagName("transactiontime");
                    if(transactiontime.getLength()>0) {
                        Element linetransactiontime = (Element) transactiontime.item(0);
                        transactionTimeResponse = getElementText(linetransactiontime);
                    }
                    NodeList inquirycode = element.getElementsByTagName("inquirycode");
                    if(inquirycode.getLength()>0) {
                        Element lineinquirycode = (Element) inquirycode.item(0);
                        inquiryCodeResponse = getElementText(lineinquirycode);
                    }
                    NodeList responsecode = element.getElementsByTagName("responsecode");
                    if(responsecode.getLength()>0) {
                        Element lineresponsecode = (Element) responsecode.item(0);
                        responseCodeResponse = getElementText(lineresponsecode);
                    }
                    NodeList referencecode = element.getElementsByTagName("referencecode");
                    if(referencecode.getLength()>0) {
                        Element linereferencecode = (Element) referencecode.item(0);
                        referenceCodeResponse = getElementText(linereferencecode);
                    }
                    NodeList responsestatus = element.getElementsByTagName("responsestatus");
                    if(responsestatus.getLength()>0) {
                        Element lineresponsestatus = (Element) responsestatus.item(0);
                        responseStatus = getElementText(lineresponsestatus);
                    }
                    NodeList responsetime = element.getElementsByTagName("responsetime");
                    if(responsetime.getLength()>0) {
                        Element lineresponsetime = (Element) responsetime.item(0);
                        responseTime = getElementText(lineresponsetime);
                    }
                    NodeList 	accnumber1 = element.getElementsByTagName("accnumber1");
                    if(accnumber1.getLength()>0) {
                        Element lineaccnumber1 = (Element) accnumber1.item(0);
                        accNumber1Response = getElementText(lineaccnumber1);
                    }
                    NodeList accnumber2 = element.getElementsByTagName("accnumber2");
                    if(accnumber2.getLength()>0) {
                        Element lineaccnumber2 = (Element) accnumber2.item(0);
                        accNumber2Response = getElementText(lineaccnumber2);
                    }
                    NodeList accnumber3 = element.getElementsByTagName("accnumber3");
                    if(accnumber3.getLength()>0) {
                        Element lineaccnumber3 = (Element) accnumber3.item(0);
                        accNumber3Response = getElementText(lineaccnumber3);
                    }
                    NodeList contactnumber = element.getElementsByTagName("contactnumber");
                    if(contactnumber.getLength()>0) {
                        Element linecontactnumber = (Element) contactnumber.item(0);
                        contactNumberResponse = getElementText(linecontactnumber);
                    }
                    NodeList balance = element.getElementsByTagName("balance");
                    if(balance.getLength()>0) {
                        Element linebalance = (Element) balance.item(0);
                        balanceResponse = getElementText(linebalance);
                    }

                    NodeList nominal = element.getElementsByTagName("nominal");
                    if(nominal.getLength()>0) {
                        Element linenominal = (Element) nominal.item(0);
                        nominalResponse = getElementText(linenominal);
                    }
                    NodeList adminfee = element.getElementsByTagName("adminfee");
                    if(adminfee.getLength()>0) {
                        Element lineadminfee = (Element) adminfee.item(0);
                        adminFeeResponse = getElementText(lineadminfee);
                    }
                    NodeList billingperiod = element.getElementsByTagName("billingperiod");
                    if(billingperiod.getLength()>0) {
                        Element linebillingperiod = (Element) billingperiod.item(0);
                        billingPeriodResponse = getElementText(linebillingperiod);
                    }
                    NodeList ref1 = element.getElementsByTagName("ref1");
                    if(ref1.getLength()>0) {
                        Element lineref1 = (Element) ref1.item(0);
                        ref1Response = getElementText(lineref1);
                    }
                    NodeList ref2 = element.getElementsByTagName("ref2");
                    if(ref2.getLength()>0) {
                        Element lineref2 = (Element) ref2.item(0);
                        ref2Response = getElementText(lineref2);
                    }
                    NodeList ref3 = element.getElementsByTagName("ref3");
                    if(ref3.getLength()>0) {
                        Element lineref3 = (Element) ref3.item(0);
                        ref3Response = getElementText(lineref3);
                    }
                    NodeList info = element.getElementsByTagName("Info");
                    if(info.getLength()>0) {
                        Element lineinfo = (Element) info.item(0);
                        infoResponse = getElementText(lineinfo);
                    }
                    try{
                        Element namabillerLine = (Element) element.getElementsByTagName("namabiller").item(0);
                        namaBiller = getElementText(namabillerLine);
                        Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_namabiller "+namaBiller);
                    }catch (Exception e){
                        namaBiller = "jatis";
                    }try{
                        Element noresiLine = (Element) element.getElementsByTagName("noresi").item(0);
                        noResi = getElementText(noresiLine);
                        Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_noresi "+noResi);
                    }catch (Exception e){
                        noResi = "-";
                    }try{
                        Element noreferensibpjsLine = (Element) element.getElementsByTagName("noreferensibpjs").item(0);
                        noReferensiBpjs = getElementText(noreferensibpjsLine);
                        Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_noreferensibpjs "+noReferensiBpjs);
                    }catch (Exception e){
                        noReferensiBpjs = "-";
                    }try{
                        Element biayaadminLine = (Element) element.getElementsByTagName("biayaadmin").item(0);
                        biayaAdmin = getElementText(biayaadminLine);
                        Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_biayaadmin "+biayaAdmin);
                    }catch (Exception e){
                        biayaAdmin = "-";
                    }try{
                        Element billingnominalLine = (Element) element.getElementsByTagName("billingnominal").item(0);
                        billingNominal = getElementText(billingnominalLine);
                        Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_billingnominal "+billingNominal);
                    }catch (Exception e){
                        billingNominal = "-";
                    }try{
                        NodeList tagsimai = element.getElementsByTagName("additionaldata");
                        for(int index=0; index<tagsimai.getLength(); index++){
                            Element referenceBPJSLIne = (Element)element.getElementsByTagName("referenceBPJS").item(0);
                            referenceBpjs = getElementText(referenceBPJSLIne);
                            Log.d("BPJSx","additionaldata referenceBPJS "+referenceBpjs);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    NodeList infolpi = element.getElementsByTagName("infolpi");
                    if(infolpi.getLength()>0) {
                        Element lineinfolpi = (Element) infolpi.item(0);
                        infoLpi = getElementText(lineinfolpi);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        /**
         * A JSON error uses the MerchantHelper dialogs. A non-empty body is saved, unless the
         * status is 889. An empty body shows a time-out toast and closes the screen. Exceptions
         * are only logged.
         */
        @Override
        protected void onPostExecute(String result) {
            Log.d("PLS_TRACE", "cekTransaksi done");
            try{
                if(checkResponseBody.contains("{\"status\":\"ERR\"")){
                    progressDialog.dismiss();
                    if(checkResponseBody.contains("[")){
                        appUtils.showJsonErrorArray("finish", checkResponseBody);
                    }else{
                        appUtils.showJsonMessage("finish", checkResponseBody);
                    }
                }
                else {
                    if (!checkResponseBody.equals("") && checkResponseBody != null) {
                        // Status 889 closes the screen without calling saveTransaction. The local
                        // rows keep whatever the last save wrote.
                        if (transactionStatus.equals("889")) {
                            Toast.makeText(prosesBayarBpjs.this, "Transaksi anda gagal, cek koneksi anda", Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                            prosesBayarBpjs.this.finish();
                        } else {
                            // With saveRetryFlag still at its earlier value, a 002 result from the
                            // time-out path (where it is "02") only refreshes the balance and
                            // shows the message screen. Statuses 000, 001 and 003 finish the
                            // activity.
                            checkRetryFlag = "02";
                            saveTransaction("STATUS");
                            progressDialog.dismiss();
                        }
                        Log.d("PLS_TRACE", "cekTransaksi-response prabayar cek " + checkResponseBody);
                        Log.d("PLS_TRACE", "cekTransaksi-cek status pasti" + transactionStatus);
                    } else {
                        // With no reply at all, nothing is saved. The rows stay as previously
                        // written, and the user is sent to the history and mutation screens by the
                        // toast text.
                        Log.d("PLS_TRACE", "cekTransaksi-response_status_pulsa transaksi tdk ada");
                        Toast.makeText(prosesBayarBpjs.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                        prosesBayarBpjs.this.finish();
                    }
                }
            }catch (Exception e){
                Log.d("PLS_TRACE", "err");
            }
        }
    }

    /**
     * Background confirmation run 15 seconds after a reply. It has no dialog of its own and asks
     * about the trace code echoed by the payment reply rather than codeTrxTransaction. Unlike
     * StatusCheckTask it also reads receipt. Its onPostExecute closes the loading dialog that
     * PaymentTask left open.
     */
    private class SilentStatusTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String[] arg0) {
            checkResponseBody = "";
            String idUsername = MerchantHelper.getMerchantData(prosesBayarBpjs.this,"idm");
            String pin = MerchantHelper.getMerchantData(prosesBayarBpjs.this,"pn");
            MerchantHelper.getMerchantData(prosesBayarBpjs.this,"tn");
            try {
                //Connect
                String urlStatement = checkUrl;
                // Same request shape as StatusCheckTask, except that the tracecode element carries
                // responseTraceCode parsed from the payment reply.
                String prostok = "<transaction><transactioncode>pasti-cek-status</transactioncode>"+
                        "<custno>"+MerchantHelper.getMerchantData(prosesBayarBpjs.this, "idm")+"</custno>"+
                        "<custnohp>"+MerchantHelper.getMerchantData(prosesBayarBpjs.this, "nh")+"</custnohp>"+
                        "<custimei>"+MerchantHelper.getMerchantData(prosesBayarBpjs.this, "imei")+"</custimei>"+
                        "<guid>"+MerchantHelper.getUniqueId(prosesBayarBpjs.this,"-")+"</guid>"+
                        "<custpin>"+MerchantHelper.getMerchantData(prosesBayarBpjs.this, "pn")+"</custpin>"+
                        "<tracecode>"+responseTraceCode+"</tracecode>"+
                        "<userid>"+idUsername+"</userid>"+
                        "<userpin>"+pin+"</userpin>"+
                        "<signature>SIGNATURE_PLACEHOLDER</signature>"+
                        "<referencecode>921837236491823718237918237</referencecode>"+
                        "<producttype>Tagihan</producttype>"+
                        "</transaction>";
                URL url = new URL(checkUrl);
                StringBuilder sb = new StringBuilder();
                int TimeOut = Integer.parseInt("180");
                if (urlStatement.contains("https")){
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(TimeOut*1000);
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/xml");
                    urlConnection.setRequestProperty("charset", "utf-8");
                    urlConnection.setRequestProperty("Content-Length", Integer.toString(prostok.length()));
                    urlConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBpjs.this,"tn"));
                    //setting agar data tidak di cache
                    urlConnection.setUseCaches(false);
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    //mengirimkan parameter ke web service
                    try {
                    OutputStream outStream = new BufferedOutputStream(urlConnection.getOutputStream());
                    PrintWriter writer = new PrintWriter(outStream);
                    writer.write(prostok);
                    writer.flush();
                    writer.close();
                    //mendapatkan response dari web service

                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line = null;
                    while((line = in.readLine()) != null)
                    {
                        sb.append(line);
                    }
                    in.close();
                    } finally {
                        urlConnection.disconnect();
                    }
                } else{
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(TimeOut * 1000);
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/xml");
                    urlConnection.setRequestProperty("charset", "utf-8");
                    urlConnection.setRequestProperty("Content-Length", Integer.toString(prostok.length()));
                    urlConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBpjs.this,"tn"));
                    //setting agar data tidak di cache
                    urlConnection.setUseCaches(false);
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    //mengirimkan parameter ke web service
                    try {
                    OutputStream outStream = new BufferedOutputStream(urlConnection.getOutputStream());
                    PrintWriter writer = new PrintWriter(outStream);
                    writer.write(prostok);
                    writer.flush();
                    writer.close();
                    //mendapatkan response dari web service
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line = null;
                    while((line = in.readLine()) != null)
                    {
                        sb.append(line);
                    }
                    in.close();
                    } finally {
                        urlConnection.disconnect();
                    }
                }
                checkResponseBody = sb.toString();
            } catch (IOException e2) {
                e2.printStackTrace();
            } catch (Exception e) {
                return null;
            }
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(checkResponseBody));
                Document doc = db.parse(is);
                //get predefined element
                NodeList nodes = doc.getElementsByTagName("transaction-status");
                //iterate the transaction-status node
                for (int i = 0; i < nodes.getLength(); i++)
                {
                    Element element = (Element) nodes.item(i);
                    NodeList tracecode = element.getElementsByTagName("tracecode");
                    if(tracecode.getLength()>0) {
                        Element linetracecode = (Element) tracecode.item(0);
                        responseTraceCode = getElementText(linetracecode);
                    }
                    NodeList transactionstatus = element.getElementsByTagName("transactionstatus");
                    if(transactionstatus.getLength()>0) {
                        Element linetransactionstatus = (Element) transactionstatus.item(0);
                        transactionStatus = getElementText(linetransactionstatus);
                        resultStatus = transactionStatus;
                    }
                    NodeList transactiontime = element.getElementsByTagName("transactiontime");
                    if(transactiontime.getLength()>0) {
                        Element linetransactiontime = (Element) transactiontime.item(0);
                        transactionTimeResponse = getElementText(linetransactiontime);
                    }
                    NodeList inquirycode = element.getElementsByTagName("inquirycode");
                    if(inquirycode.getLength()>0) {
                        Element lineinquirycode = (Element) inquirycode.item(0);
                        inquiryCodeResponse = getElementText(lineinquirycode);
                    }
                    NodeList responsecode = element.getElementsByTagName("responsecode");
                    if(responsecode.getLength()>0) {
                        Element lineresponsecode = (Element) responsecode.item(0);
                        responseCodeResponse = getElementText(lineresponsecode);
                    }
                    NodeList referencecode = element.getElementsByTagName("referencecode");
                    if(referencecode.getLength()>0) {
                        Element linereferencecode = (Element) referencecode.item(0);
                        referenceCodeResponse = getElementText(linereferencecode);
                    }
                    NodeList responsestatus = element.getElementsByTagName("responsestatus");
                    if(responsestatus.getLength()>0) {
                        Element lineresponsestatus = (Element) responsestatus.item(0);
                        responseStatus = getElementText(lineresponsestatus);
                    }
                    NodeList responsetime = element.getElementsByTagName("responsetime");
                    if(responsetime.getLength()>0) {
                        Element lineresponsetime = (Element) responsetime.item(0);
                        responseTime = getElementText(lineresponsetime);
                    }
                    NodeList 	accnumber1 = element.getElementsByTagName("accnumber1");
                    if(accnumber1.getLength()>0) {
                        Element lineaccnumber1 = (Element) accnumber1.item(0);
                        accNumber1Response = getElementText(lineaccnumber1);
                    }
                    NodeList accnumber2 = element.getElementsByTagName("accnumber2");
                    if(accnumber2.getLength()>0) {
                        Element lineaccnumber2 = (Element) accnumber2.item(0);
                        accNumber2Response = getElementText(lineaccnumber2);
                    }
                    NodeList accnumber3 = element.getElementsByTagName("accnumber3");
                    if(accnumber3.getLength()>0) {
                        Element lineaccnumber3 = (Element) accnumber3.item(0);
                        accNumber3Response = getElementText(lineaccnumber3);
                    }
                    NodeList contactnumber = element.getElementsByTagName("contactnumber");
                    if(contactnumber.getLength()>0) {
                        Element linecontactnumber = (Element) contactnumber.item(0);
                        contactNumberResponse = getElementText(linecontactnumber);
                    }
                    NodeList balance = element.getElementsByTagName("balance");
                    if(balance.getLength()>0) {
                        Element linebalance = (Element) balance.item(0);
                        balanceResponse = getElementText(linebalance);
                    }

                    // Reading the receipt here lets a receipt that arrives only with the confirmed
                    // status reach openPrintScreen.
                    try {
                        NodeList receipt = element.getElementsByTagName("receipt");
                        if(receipt.getLength()>0) {
                            Element linereceipt = (Element) receipt.item(0);
                            receiptResponse = getElementText(linereceipt);
                        }
                    }catch (Exception e){
                        receiptResponse = "-";
                    }

                    NodeList nominal = element.getElementsByTagName("nominal");
                    if(nominal.getLength()>0) {
                        Element linenominal = (Element) nominal.item(0);
                        nominalResponse = getElementText(linenominal);
                    }
                    NodeList adminfee = element.getElementsByTagName("adminfee");
                    if(adminfee.getLength()>0) {
                        Element lineadminfee = (Element) adminfee.item(0);
                        adminFeeResponse = getElementText(lineadminfee);
                    }
                    NodeList billingperiod = element.getElementsByTagName("billingperiod");
                    if(billingperiod.getLength()>0) {
                        Element linebillingperiod = (Element) billingperiod.item(0);
                        billingPeriodResponse = getElementText(linebillingperiod);
                    }
                    NodeList ref1 = element.getElementsByTagName("ref1");
                    if(ref1.getLength()>0) {
                        Element lineref1 = (Element) ref1.item(0);
                        ref1Response = getElementText(lineref1);
                    }
                    NodeList ref2 = element.getElementsByTagName("ref2");
                    if(ref2.getLength()>0) {
                        Element lineref2 = (Element) ref2.item(0);
                        ref2Response = getElementText(lineref2);
                    }
                    NodeList ref3 = element.getElementsByTagName("ref3");
                    if(ref3.getLength()>0) {
                        Element lineref3 = (Element) ref3.item(0);
                        ref3Response = getElementText(lineref3);
                    }
                    NodeList info = element.getElementsByTagName("Info");
                    if(info.getLength()>0) {
                        Element lineinfo = (Element) info.item(0);
                        infoResponse = getElementText(lineinfo);
                    }
                    try{
                        Element namabillerLine = (Element) element.getElementsByTagName("namabiller").item(0);
                        namaBiller = getElementText(namabillerLine);
                        Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_namabiller "+namaBiller);
                    }catch (Exception e){
                        namaBiller = "jatis";
                    }try{
                        Element noresiLine = (Element) element.getElementsByTagName("noresi").item(0);
                        noResi = getElementText(noresiLine);
                        Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_noresi "+noResi);
                    }catch (Exception e){
                        noResi = "-";
                    }try{
                        Element noreferensibpjsLine = (Element) element.getElementsByTagName("noreferensibpjs").item(0);
                        noReferensiBpjs = getElementText(noreferensibpjsLine);
                        Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_noreferensibpjs "+noReferensiBpjs);
                    }catch (Exception e){
                        noReferensiBpjs = "-";
                    }try{
                        Element biayaadminLine = (Element) element.getElementsByTagName("biayaadmin").item(0);
                        biayaAdmin = getElementText(biayaadminLine);
                        Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_biayaadmin "+biayaAdmin);
                    }catch (Exception e){
                        biayaAdmin = "-";
                    }try{
                        Element billingnominalLine = (Element) element.getElementsByTagName("billingnominal").item(0);
                        billingNominal = getElementText(billingnominalLine);
                        Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_billingnominal "+billingNominal);
                    }catch (Exception e){
                        billingNominal = "-";
                    }try{
                        NodeList tagsimai = element.getElementsByTagName("additionaldata");
                        for(int index=0; index<tagsimai.getLength(); index++){
                            Element referenceBPJSLIne = (Element)element.getElementsByTagName("referenceBPJS").item(0);
                            referenceBpjs = getElementText(referenceBPJSLIne);
                            Log.d("BPJSx","additionaldata referenceBPJS "+referenceBpjs);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    NodeList infolpi = element.getElementsByTagName("infolpi");
                    if(infolpi.getLength()>0) {
                        Element lineinfolpi = (Element) infolpi.item(0);
                        infoLpi = getElementText(lineinfolpi);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        /**
         * A non-empty reply is saved with whatever status the check returned. An empty one gets
         * the same Ya/Tidak connection dialog as the payment time-out.
         */
        @Override
        protected void onPostExecute(String result) {
            Log.d("PLS_TRACE", "S2 TANPA Print");
            if (!checkResponseBody.equals("") && checkResponseBody != null) {
                Log.d("PLS_TRACE", "Status 2 response_status_pulsa ada");
                Log.d("PLS_TRACE", "Status 2 response prabayar cek " + checkResponseBody);
                Log.d("PLS_TRACE", "Status 2 cek status pasti" + transactionStatus);
                Log.d("PLS_TRACE", "Status 2 CEK END " + transactionStatus);
                // On this path saveRetryFlag is still "01", so a 002 result opens the print
                // screen, or updates the balance and shows the message screen, and then finishes.
                // Example: print flag "1" with status 002 leads to openPrintScreen followed by
                // saveBalanceAndFinish.
                saveTransaction("TIMEOUT");
                progressDialog.dismiss();
                Log.d("PRINT_PLS", "CEK END " + transactionStatus);
            } else {
                // No reply: the loading dialog from PaymentTask is closed here before asking
                // whether to retry with a visible check.
                Log.d("PLS_TRACE", "Status 2 response_status_pulsa tdk ada");
                Toast.makeText(prosesBayarBpjs.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                final AlertDialog dialog2 = new AlertDialog.Builder(prosesBayarBpjs.this).create();
                dialog2.setTitle("Koneksi Terputus");
                dialog2.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                // Ya runs the visible StatusCheckTask, which uses codeTrxTransaction instead of
                // the echoed trace code.
                dialog2.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new StatusCheckTask().execute();
                        dialog.dismiss();
                    }
                });
                dialog2.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        Toast.makeText(prosesBayarBpjs.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();
                        prosesBayarBpjs.this.finish();
                    }
                });
                dialog2.show();
            }
        }
    }

    /**
     * Returns the data of the element's first child when that child is text or CDATA, and ""
     * otherwise. Example: an element nominal holding 15000 gives "15000", an empty nominal gives
     * "", and an element whose first child is another element gives "". A null argument throws
     * NullPointerException, which the try blocks around the optional tags rely on.
     */
    public static String getElementText(Element e) {
        Node first=e.getFirstChild();
        // Only the first child is read. Text that a comment or child element splits into pieces
        // returns just the leading piece.
        if (first instanceof CharacterData) {
            CharacterData cd=(CharacterData)first;
            return cd.getData();
        }
        return "";
    }

    /**
     * Wraps ConnectivityManager for the single check made in checkNetwork. It is an inner class,
     * so every instance holds a reference to this activity as well as the given context.
     */
    public class NetworkChecker {
        private Context context;
        public NetworkChecker(Context context) {
            this.context = context;
        }

        /**
         * Returns true only when an active network exists and reports itself connected. With no
         * active network, getActiveNetworkInfo gives null and the result is false.
         */
        public boolean isConnected() {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
    }

    /**
     * Creates the trace code and writes the pending rows to both tables with status 002 and DALAM
     * PROSES. It starts PaymentTask only if both inserts succeed; otherwise it deletes the rows
     * for this trace code, shows a toast and finishes. It must run before PaymentTask, because
     * saveTransaction later updates the rows by the ids stored here.
     */
    private void insertPendingTransaction() {
        Log.d("PLS_TRACE", "Simpan Transaksi");
        // The trace code is a UUID with its four hyphens removed, leaving 32 hex characters,
        // followed by the merchant value stored under idm. Example: a 36-character UUID becomes 32
        // characters plus the merchant id.
        this.codeTrxTransaction = UUID.randomUUID().toString().replaceAll("-","") + MerchantHelper.getMerchantData(prosesBayarBpjs.this,"idm");
        statusCode = "002";
        statusText = "DALAM PROSES";
        Log.d("PLS_TRACE", "PLS_TRACE " + codeTrxTransaction);
        // Two renderings of the current moment are taken: dd.MM.yy HH:mm for the display columns
        // and yyyy-MM-dd HH:mm for additionaldata. Both use the device's default locale and time
        // zone.
        SimpleDateFormat transactionTimeFormatLoc = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault());
        transactionTimeLocal = transactionTimeFormatLoc.format(new Date());
        DateFormat programFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        transactionTimeIso = programFormat.format(new Date());
        // The history row shows the total with an "Rp. " prefix. Example: a totalBayar of 150000
        // is stored as "Rp. 150000".
        ContentValues historyData = new ContentValues();
        historyData.put("accnumber", accNumber1);
        historyData.put("nominal","Rp. "+totalBayar);
        historyData.put("tracecode", codeTrxTransaction);
        historyData.put("transactiontime", transactionTimeLocal);
        historyData.put("transactionstatus", statusCode);
        historyData.put("status", statusText);
        historyData.put("display_product", jenisTagihan);
        historyData.put("info", billingPeriodInquiry);
        historyData.put("detail_transaksi", "tagihan_bpjs");
        historyData.put("datetime", dateTime);
        // insert returns the new rowid, or -1 when the row could not be written.
        historyRowId = database.insert("tabel_riwayat", null, historyData);
        // In the bill row, fields that only the reply can supply start as "-". saveTransaction
        // overwrites them once a reply or status check arrives.
        ContentValues dataValues = new ContentValues();
        dataValues.put("tracecode", codeTrxTransaction);
        dataValues.put("inquirycode", "-");
        dataValues.put("responsecode", statusCode);
        dataValues.put("referencecode", "-");
        dataValues.put("responsestatus", "-");
        dataValues.put("responsetime", "-");
        dataValues.put("accnumber1", accNumber1);
        dataValues.put("accnumber2", accNumber2);
        dataValues.put("accnumber3", accNumber3);
        dataValues.put("contactnumber", "-");
        dataValues.put("nominal", nominalInquiry);
        dataValues.put("adminfee", adminFeeInquiry);
        dataValues.put("billingperiod", billingPeriodInquiry);
        dataValues.put("ref1", intentRef1);
        dataValues.put("ref2", intentRef2);
        dataValues.put("ref3", intentRef3);
        dataValues.put("info", "-");
        // additionaldata holds six semicolon-separated parts: reference, ISO time, vaFamily,
        // vaHead, memberCount and periodCount. The reference is "-" at this stage. A null part
        // appears as the text null, because of Java string concatenation.
        dataValues.put("additionaldata", referenceBpjsLocal+";"+transactionTimeIso+";"+vaFamily+";"+vaHead+";"+memberCount+";"+periodCount);
        dataValues.put("tanggal_transaksi", transactionTimeLocal);
        dataValues.put("total_bayar", totalBayar);
        dataValues.put("accname", accName);
        dataValues.put("status", statusText);
        dataValues.put("display_product", jenisTagihan);
        dataValues.put("datetime", dateTime);
        tagihanRowId = database.insert("tabel_riwayat_tagihan", null, dataValues);
        // The text forms of the row ids are what the -1 test below and the guard in
        // saveTransaction compare against.
        historyRowIdText = String.valueOf(historyRowId);
        tagihanRowIdText = String.valueOf(tagihanRowId);

        // If either insert returned -1, the rows for this trace code are deleted so that no
        // half-written pair remains. The user is told the transaction failed and the screen
        // closes. The payment request is never sent in this case.
        if(historyRowIdText.equals("-1") || tagihanRowIdText.equals("-1")){
            // hapus data transaksi yang gagal disimpan
            if(historyRowIdText.equals("") && (historyRowIdText == null || tagihanRowIdText.equals("")) && tagihanRowIdText == null){
                if(!historyRowIdText.equals("") || historyRowIdText != null){
                    database.delete("tabel_riwayat", "tracecode='" + codeTrxTransaction + "'", null);
                }else if(!tagihanRowIdText.equals("") || tagihanRowIdText != null){
                    database.delete("tabel_riwayat_tagihan", "tracecode='" + codeTrxTransaction + "'", null);
                }
            }else{
                database.delete("tabel_riwayat", "tracecode='" + codeTrxTransaction + "'", null);
                database.delete("tabel_riwayat_tagihan", "tracecode='" + codeTrxTransaction + "'", null);
            }
            Toast.makeText(this, "Transaksi GAGAL dilakukan, silahkan coba kembali", Toast.LENGTH_LONG).show();
            finish();
        }else{
            // Reached only when both rows exist, so every later saveTransaction has valid rowids
            // to update.
            new PaymentTask().execute();
        }
    }

    /**
     * Writes the current response fields over the two rows inserted earlier, then chooses the
     * follow-up screen from transactionStatus, printFlag and saveRetryFlag. It depends on
     * insertPendingTransaction having stored the row ids and on transactionStatus being set.
     */
    private void saveTransaction(String source) {
        // "NA" means no referenceBPJS came back, and it is stored as "---". Any other value,
        // including one kept from an earlier reply, is stored as is.
        if(referenceBpjs.equals("NA")){
            referenceBpjsLocal = "---";
            Log.d("BPJSx","saveTransaksi NA reference_bpjs_x "+referenceBpjs);
            Log.d("BPJSx","saveTransaksi NA reference_bpjs1 "+referenceBpjsLocal);
        }else{
            referenceBpjsLocal = referenceBpjs;
            Log.d("BPJSx","saveTransaksi reference_bpjs_x "+referenceBpjs);
        }
        // Comma-separated names are trimmed and rejoined with bare commas. Example: "X , Y ,Z"
        // becomes "X,Y,Z". Because split drops trailing empty strings, "X,Y," becomes "X,Y".
        if(accName.contains(",")){
            String accNameList = accName;
            String[] items = accNameList.split(",");
            StringBuilder csvString = new StringBuilder();
            for (int i = 0; i < items.length; i++) {
                String item = items[i].trim();
                csvString.append(item).append(i < items.length - 1 ? "," : "");
            }
            accNameLocal = String.valueOf(csvString);
            Log.d("NAMANIH",accNameLocal);
        }else{
            accNameLocal = accName;
        }
        Log.d("PLS_TRACE", "saveTransaksi - UPDATE");
        // The local times are used when the reply had no time, or when the time-out path copied
        // transactionTimeLocal into transactionTimeResponse. Example: after a time-out, both the
        // display time and the additionaldata time stay at the moment the pending row was created.
        if(transactionTimeResponse == null || transactionTimeResponse.equals("") || transactionTimeResponse.equals(transactionTimeLocal)){
            transactionTimeText = transactionTimeLocal;
            responseTimeIso = transactionTimeIso;
        }else{
            // Otherwise the server time is parsed with the pattern shown and reformatted for
            // display and for additionaldata. If parsing throws, the Date stays null and the local
            // strings from insertPendingTransaction are used instead.
            DateFormat sdf = new SimpleDateFormat("yyMMddHHmmSS");
            DateFormat programFormat= new SimpleDateFormat("yyMMddHHmmSS");
            Date parsedDate = null;
            Date parsedDateTransaction = null;
            try {
                if(transactionTimeResponse!=null && !transactionTimeResponse.isEmpty()){
                    parsedDate = sdf.parse(transactionTimeResponse);
                    parsedDateTransaction = programFormat.parse(transactionTimeResponse);
                }else{
                    parsedDate = sdf.parse(responseTime);
                    parsedDateTransaction = programFormat.parse(responseTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            DateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm");
            DateFormat formatterotor = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            transactionTimeText = parsedDate != null ? formatter.format(parsedDate) : transactionTimeLocal;
            responseTimeIso = parsedDateTransaction != null ? formatterotor.format(parsedDateTransaction) : transactionTimeIso;
        }
        Log.d("PLS_TRACE", "saveTransaksi - "+transactionTimeText);
        // Status mapping: "000" gives SUKSES for both labels. "001", "002" and "003" give DALAM
        // PROSES with the pending label terkirim. Anything else, for example "203", "890" or
        // "900", gives GAGAL.
        if (transactionStatus.equals("000")){
            transactionStatusText = "SUKSES";
            pendingState = "SUKSES";
        } else if (transactionStatus.equals("001") || transactionStatus.equals("002") || transactionStatus.equals("003")){
            transactionStatusText = "DALAM PROSES";
            pendingState = "terkirim";
        } else {
            transactionStatusText = "GAGAL";
            pendingState = "GAGAL";
        }

        // Both rows are updated by the rowids captured at insert time. tracecode is not rewritten,
        // so the rows stay linked to the code that was sent to the server.
        if(!historyRowIdText.equals("") || historyRowIdText != null && !tagihanRowIdText.equals("") || tagihanRowIdText != null){
            Log.d("PLS_TRACE", "saveTransaksi - id1 : "+ historyRowIdText+"&&accnumber : "+accNumber+"&&nominal : "+nominal+"&&transactiontime : "+transactionTimeText+"&&transactionstatus : "+transactionStatus+"&&status : "+transactionStatusText+"&&info : "+infoLabel+"&&detail_transaksi : pulsa&&datetime : "+dateTime+"&&tracecode : "+codeTrxTransaction);
            // The history row receives the same columns as at insert, now with the mapped status
            // text and the display time.
            ContentValues updateValues = new ContentValues();
            updateValues.put("accnumber", accNumber1);
            updateValues.put("nominal", "Rp. "+totalBayar);
            updateValues.put("transactiontime", transactionTimeText);
            updateValues.put("transactionstatus", transactionStatus);
            updateValues.put("status", transactionStatusText);
            updateValues.put("display_product", jenisTagihan);
            updateValues.put("info", billingPeriodInquiry);
            updateValues.put("detail_transaksi", "tagihan_bpjs");
            updateValues.put("datetime", dateTime);
            String selectionq = "rowid=" + historyRowId;
            database.update("tabel_riwayat", updateValues, selectionq, null);

            // In the bill row, the nominal, admin fee and billing period still come from the
            // inquiry extras, while ref1 to ref3, info and contactnumber come from the reply. A
            // reply without one of those tags writes the field's current value, which may be null.
            ContentValues dataValues = new ContentValues();
            dataValues.put("inquirycode", inquiryCodeResponse);
            dataValues.put("responsecode", transactionStatus);
            dataValues.put("referencecode", referenceCodeResponse);
            dataValues.put("responsestatus", responseStatus);
            dataValues.put("responsetime", transactionTimeText);
            dataValues.put("accnumber1", accNumber1);
            dataValues.put("accnumber2", accNumber2);
            dataValues.put("accnumber3", accNumber3);
            dataValues.put("contactnumber", contactNumberResponse);
            dataValues.put("nominal", nominalInquiry);
            dataValues.put("adminfee", adminFeeInquiry);
            dataValues.put("billingperiod", billingPeriodInquiry);
            dataValues.put("ref1", ref1Response);
            dataValues.put("ref2", ref2Response);
            dataValues.put("ref3", ref3Response);
            dataValues.put("info", infoResponse);
            // The rewritten additionaldata replaces "-" with "---" or the returned reference, and
            // the creation time with the parsed server time when there is one.
            dataValues.put("additionaldata", referenceBpjsLocal+";"+responseTimeIso+";"+vaFamily+";"+vaHead+";"+memberCount+";"+periodCount);
            dataValues.put("tanggal_transaksi", transactionTimeText);
            dataValues.put("total_bayar", totalBayar);
            dataValues.put("accname", accNameLocal);
            dataValues.put("status", transactionStatusText);
            dataValues.put("display_product", jenisTagihan);
            dataValues.put("datetime", dateTime);
            // Without this rowid selection the update would touch every row in the table.
            String selection = "rowid=" + tagihanRowId;
            database.update("tabel_riwayat_tagihan", dataValues, selection, null);
        }
        Log.d("PLS_TRACE", "saveTransaksi - statuscode : "+transactionStatus);

        // Print path: 000, 001 and 003 open the print screen and return. 002 opens it only when
        // saveRetryFlag is not "02". With "02" it refreshes the balance and falls through to the
        // message screen at the end, leaving the activity open. Any other status sets failureFlag,
        // refreshes the balance and shows an INFO dialog whose button finishes.
        if (printFlag.equals("1")) {
            if (transactionStatus.equals("000")) {
                openPrintScreen();
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 000");
                return;
            } else if(transactionStatus.equals("001")){
                openPrintScreen();
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 001");
                return;
            } else if(transactionStatus.equals("002")){
                // The test is true for any value other than "02". Only the time-out, 890 and 900
                // paths set "02".
                if(saveRetryFlag.equals("01") || !saveRetryFlag.equals("02")){
                    openPrintScreen();
                    Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                    return;
                }else{
                    // The activity is not finished here. Execution continues to the message screen
                    // after the if chain, and the caller's dialog stays on top.
                    refreshBalance();
                }
            }else if(transactionStatus.equals("003")){
                openPrintScreen();
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 003");
                return;
            }else {
                // Failed statuses never open the print screen. The user is directed to the
                // mutation history instead.
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN GAGAL Transaksi");
                failureFlag = "02";
                refreshBalance();
                final AlertDialog dialog214 = new AlertDialog.Builder(prosesBayarBpjs.this).create();
                dialog214.setTitle("INFO");
                dialog214.setMessage("Silahkan Cek Mutasi Anda");
                dialog214.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        prosesBayarBpjs.this.finish();
                    }
                });

                dialog214.show();
                return;
            }
        } else {
            // Non-print path: 000, 001 and 003 save the balance and finish, and then still reach
            // the message screen at the end, because there is no return here.
            if (transactionStatus.equals("000") || transactionStatus.equals("001")) {
                saveBalanceAndFinish();
            } else if(transactionStatus.equals("002")){
                // Example: after SilentStatusTask returns 002 with saveRetryFlag "01", the balance
                // from the reply is stored, the activity finishes, and the message screen shows
                // terkirim.
                if(saveRetryFlag.equals("01") || !saveRetryFlag.equals("02")){
                    saveBalanceAndFinish();
                    //show msg dialog
                    showMessageScreen("Transaksi Anda", pendingState, "");
                    Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                    return;
                }else{
                    // The "Transaksi terkirim" toast is suppressed when the server status was 890,
                    // and the balance is refreshed from the server instead of taken from the
                    // reply.
                    if(!"890".equals(resultStatus)) {
                        Toast.makeText(prosesBayarBpjs.this, "Transaksi terkirim", Toast.LENGTH_LONG).show();
                    }
                    refreshBalance();
                }
            }else if(transactionStatus.equals("003")){
                saveBalanceAndFinish();
            }else{
                // For GAGAL statuses the dialog closes the activity when OK is pressed. The
                // balance refresh runs while the dialog is showing.
                failureFlag = "02";
                final AlertDialog dialog214 = new AlertDialog.Builder(prosesBayarBpjs.this).create();
                dialog214.setTitle("INFO");
                dialog214.setMessage("Silahkan Cek Mutasi Anda");
                dialog214.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        prosesBayarBpjs.this.finish();
                    }
                });

                dialog214.show();
                refreshBalance();
                return;
            }
        }
        //show msg dialog
        showMessageScreen("Transaksi Anda", pendingState, "");
    }

    /**
     * Stores the balance from the latest reply, if there is one, in the on-screen display,
     * tabel_setting and SharedPreferences, then always finishes the activity.
     */
    public void saveBalanceAndFinish() {
        if (balanceResponse != null && !balanceResponse.equals("")) {
            // A non-numeric balance makes parseDouble throw NumberFormatException here. Example of
            // formatting: "1500000" becomes "1,500,000" with US grouping, and is shown as "Rp.
            // 1,500,000".
            double nominalint = Double.parseDouble(balanceResponse);
            NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat decimalFormat = (DecimalFormat) format;
            String deposithu = decimalFormat.format(nominalint);
            Log.d("New deposito", balanceResponse);
            TagihanBpjs.updateSaldo("Rp. " + deposithu);
            // The raw string is stored in the database, not the formatted one.
            database.execSQL("UPDATE tabel_setting SET text1='" + balanceResponse + "' WHERE kode ='saldo'");
            // The same raw balance is written to the MerchantInfo preferences under the key
            // balance. commit writes synchronously before the activity finishes.
            SharedPreferences balanceSharedPreferences = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor balanceEditor = balanceSharedPreferences.edit();
            balanceEditor.putString("balance", balanceResponse);
            balanceEditor.commit();
        }
        // The activity finishes even when the reply carried no balance, so an empty balance only
        // skips the updates above.
        prosesBayarBpjs.this.finish();
    }

    /**
     * Starts DialogMessageImage with the given title, message and detail, plus fixed extras that
     * disable the image and QR code. It does not finish this activity itself.
     */
    private void showMessageScreen(String title, String message, String detail_message) {
        Intent dataWithMessage = new Intent(prosesBayarBpjs.this, DialogMessageImage.class);
        dataWithMessage.putExtra("title", title);
        dataWithMessage.putExtra("message", message);
        dataWithMessage.putExtra("detail", detail_message);
        dataWithMessage.putExtra("image", "null");
        dataWithMessage.putExtra("qrcode", "no");
        dataWithMessage.putExtra("qrcode_data", "-");
        dataWithMessage.putExtra("kode_provider", "tagihan");
        dataWithMessage.putExtra("jenisproduct", "tagihan");
        startActivity(dataWithMessage);
    }

    /**
     * Passes the inquiry values and the latest response fields to printPembayaranBpjs. For
     * statuses 000 to 003 it then stores the balance and finishes this activity.
     */
    private void openPrintScreen() {
        Intent printPage = new Intent(prosesBayarBpjs.this, printPembayaranBpjs.class);
        printPage.putExtra("nama_toko", storeName);
        printPage.putExtra("alamat_toko", storeAddress);
        printPage.putExtra("status_transaksi", transactionStatusText);
        printPage.putExtra("inquiry_transactionstatus", transactionStatus);
        // The raw server transaction time is passed, not the reformatted one. After a time-out
        // this is the local time string instead.
        printPage.putExtra("inquiry_transactiontime", transactionTimeResponse);
        printPage.putExtra("inquiry_expired", inquiryExpired);
        printPage.putExtra("listrik_pasca_nominal", nominalInquiry);
        printPage.putExtra("listrik_pasca_adminfee", adminFeeInquiry);
        printPage.putExtra("new_total_bayar", totalBayar);
        printPage.putExtra("listrik_pasca_accname", accNameLocal);
        printPage.putExtra("listrik_pasca_billingperiod", billingPeriodInquiry);
        printPage.putExtra("listrik_pasca_accnumber1", accNumber1);
        printPage.putExtra("provider_name", jenisTagihan);
        printPage.putExtra("jml_periode", periodCount);
        printPage.putExtra("va_keluarga", vaFamily);
        printPage.putExtra("va_kepala", vaHead);
        printPage.putExtra("jml_angg", memberCount);
        // The reference passed here is the one already mapped by saveTransaction: "---" when no
        // referenceBPJS came back.
        printPage.putExtra("reference_bpjs", referenceBpjsLocal);
        printPage.putExtra("namabiller", namaBiller);
        printPage.putExtra("noresi", noResi);
        printPage.putExtra("noreferensibpjs", noReferensiBpjs);
        printPage.putExtra("biayaadmin", biayaAdmin);
        printPage.putExtra("billingnominal", billingNominal);
        printPage.putExtra("contactnumber", contactNumber);
        printPage.putExtra("receipt", receiptResponse);

        // The print screen is started with request code 100. The status test below runs
        // immediately afterwards rather than waiting for a result.
        startActivityForResult(printPage,100);
        if(transactionStatus.equals("000") || transactionStatus.equals("001") || transactionStatus.equals("002") || transactionStatus.equals("003")) {
            saveBalanceAndFinish();
        }else{
            refreshBalance();
        }
    }

    /**
     * Asks MerchantHelper for a fresh balance through a callback. On "OK" it parses the value,
     * stores the raw string in tabel_setting and shows the formatted amount through TagihanBpjs.
     * Unlike saveBalanceAndFinish, it neither writes SharedPreferences nor finishes the activity.
     */
    private void refreshBalance(){
        MerchantHelper.ResultCallback resultCallback2 = new MerchantHelper.ResultCallback() {
            @Override
            public void onResult(String XWOW, String FRS) {
                try {
                    Log.d("REFSALDO", "Status "+XWOW);
                    // Only the status "OK" updates anything. Any other status logs the value it
                    // received. Parse or database errors are caught and logged, so a bad value
                    // leaves the old balance in place.
                    if (XWOW.equals("OK")){
                        Log.d("REFSALDO", "FRS "+FRS);
                        double nominalint = Double.parseDouble(FRS);
                        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
                        DecimalFormat decimalFormat = (DecimalFormat) format;
                        String deposithu = decimalFormat.format(nominalint);
                        // The raw FRS string is stored, and the same value formatted with US
                        // grouping is shown. Example: "250000" is shown as "Rp. 250,000".
                        database.execSQL("UPDATE tabel_setting SET text1='" + FRS + "' WHERE kode ='saldo'");
                        TagihanBpjs.updateSaldo("Rp. "+deposithu);
                    }else{
                        Log.d("REFSALDO", "NULL FRS "+FRS);
                    }
                } catch (Exception e) {
                    Log.e("REFSALDO", e.getMessage(), e);
                }
            }
        };
        // A new MerchantHelper is built for this call rather than reusing appUtils, and the
        // callback runs whenever the helper delivers its result.
        new MerchantHelper(this).refreshBalance(resultCallback2);
    }
}
