/*
 * Runs one bill payment from start to end. It records a pending entry in two local history tables,
 * posts an XML payment request to the server, and then settles the entry from the server's XML
 * reply. The Activity reads the bill details from its launching Intent. A fresh trace code ties
 * the local rows, the payment request and the later status checks together. PaymentTask sends the
 * payment; depending on the returned status the flow either stops with a message, waits 15 seconds
 * and polls through DelayedStatusTask, or, after a timeout the user accepts, checks through
 * TransactionCheckTask. All three tasks write the parsed reply into the same Activity fields,
 * which saveTransaction copies into the database rows before the balance is updated, a receipt
 * screen opens or the Activity finishes.
 */
package lpi.myboss.Tagihan.TelcoPasca.Matrix;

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
 * Single-use screen: each run creates its own trace code and history rows, so a new instance is
 * needed for each payment, with the bill data in its Intent extras.
 */
public class prosesBayarMatrix extends Activity {
    /**
     * Wraps a Context only to reach the ConnectivityManager; checkConnectionThenSave uses it once,
     * before any row is written or any request is sent.
     */
    public class NetworkChecker {
        private Context context;

        public NetworkChecker(Context context) {
            this.context = context;

        }

        /**
         * Returns true when an active network exists and reports itself connected. This says
         * nothing about whether the payment server can be reached, so request failures are handled
         * separately by the empty-response paths in the tasks.
         */
        public boolean isOnline() {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, and the null
            // test below turns that into false.
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Polls the status endpoint once for the trace code the server returned with the payment
     * reply, refreshes the shared reply fields and, if a reply came back, stores the outcome
     * through saveTransaction. It has no dialog of its own and dismisses the loading dialog that
     * PaymentTask left open.
     */
    private class DelayedStatusTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            // Cleared first so that onPostExecute can treat an empty string as no reply; it stays
            // empty when the connection throws, because the IOException below is only logged.
            cekResponse = "";
            String param_idm = MerchantHelper.getMerchantData(prosesBayarMatrix.this, "idm");
            String param_pin = MerchantHelper.getMerchantData(prosesBayarMatrix.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarMatrix.this, "tn");

            String xmlcekTransaction = null;

            try {
                // The body asks for the status of serverTracecode, the trace code parsed from the
                // payment reply, not the locally generated tracecode that TransactionCheckTask
                // sends. The merchant values are read from MerchantHelper under the keys idm, nh,
                // imei and pn each time, and getUniqueId supplies a new guid per request.
                xmlcekTransaction = "<transaction>" +
                        "<transactioncode>pasti-cek-status</transactioncode>" +
                        "<custno>" + MerchantHelper.getMerchantData(prosesBayarMatrix.this, "idm") + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(prosesBayarMatrix.this, "nh") + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(prosesBayarMatrix.this, "imei") + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(prosesBayarMatrix.this, "-") + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(prosesBayarMatrix.this, "pn") + "</custpin>" +
                        "<tracecode>" + serverTracecode + "</tracecode>" +
                        "<userid>" + param_idm + "</userid>" +
                        "<userpin>" + param_pin + "</userpin>" +
                        "<signature>YOUR_SIGNATURE</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "<producttype>Tagihan</producttype>" +
                        "</transaction>";

                StringBuilder sbResponse = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    // checkUrl is the status endpoint, resolved once when the Activity object was
                    // constructed.
                    URL obj = new URL(checkUrl);
                    // The read timeout is 180 seconds: 180 times 1000 gives 180000 milliseconds.
                    // Connecting is capped separately at 10000 ms just below.
                    int timeout = Integer.parseInt("180");

                    // Chooses the connection class by substring, so any URL containing https gets
                    // an HttpsURLConnection cast. Both branches then configure the request the
                    // same way.
                    if (checkUrl.contains("https")) {
                        HttpsURLConnection connection = (HttpsURLConnection) obj.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeout * 1000);

                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", "" +
                                Integer.toString(xmlcekTransaction.length()));
                        // Sends the merchant value stored under tn as a custom key header; the
                        // header set must stay identical in both branches.
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarMatrix.this, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        //Send request
                        OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                        // Closing the writer flushes and closes the connection's output stream,
                        // which ends the request body before getInputStream reads the reply.
                        PrintWriter pw = new PrintWriter(os);
                        pw.write(xmlcekTransaction);
                        pw.flush();
                        pw.close();

                        // getInputStream throws an IOException when the server answers with an
                        // HTTP error status. That lands in the catch below and leaves cekResponse
                        // empty.
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()));
                        String line;
                        // readLine strips line breaks, so a multi-line reply is joined into one
                        // string with no separators before it is parsed.
                        do {
                            line = in.readLine();
                            if (line != null) {
                                sbResponse.append(line);
                            }
                        } while (line != null);
                        in.close();
                    } else {
                        // Plain HTTP branch, with the same timeouts, headers and read loop as the
                        // HTTPS branch; a change to one must be copied to the other.
                        HttpURLConnection connection = (HttpURLConnection) obj.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeout * 1000);

                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", "" +
                                Integer.toString(xmlcekTransaction.length()));
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarMatrix.this, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        //Send request
                        OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter pw = new PrintWriter(os);
                        pw.write(xmlcekTransaction);
                        pw.flush();
                        pw.close();

                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()));
                        String line;
                        do {
                            line = in.readLine();
                            if (line != null) {
                                sbResponse.append(line);
                            }
                        } while (line != null);
                        in.close();
                    }
                    // Assigned only after the whole body was read, so a failure partway through
                    // the read keeps the empty value.
                    cekResponse = sbResponse.toString();

                } catch (IOException e) {
                    // Connection, write and read failures are only printed. Execution continues to
                    // the XML step with an empty string, which makes parse throw there as well.
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure so the connection is released; activeConn is
                    // still null if openConnection itself failed.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }
            } catch (Exception e) {
                // Any non-IO exception, such as a runtime error while building the request,
                // returns at once and skips parsing. onPostExecute still runs afterwards with
                // whatever cekResponse holds.
                return null;
            }

            // Parses the reply as XML. An empty or non-XML body makes parse throw, which the catch
            // at the end only logs, so every shared field keeps its previous value.
            try {
                DocumentBuilderFactory factory = null;
                DocumentBuilder builder = null;
                Document ISOdoc = null;
                factory = DocumentBuilderFactory.newInstance();
                builder = factory.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(cekResponse));
                ISOdoc = builder.parse(is);

                // Every transaction-status element is visited in document order, so if several are
                // present the last one's values win. Each lookup searches all descendants and
                // takes the first match; an absent tag leaves the field holding its value from any
                // earlier reply.
                NodeList nodesTransactions = ISOdoc.getElementsByTagName("transaction-status");
                for (int s = 0; s < nodesTransactions.getLength(); s++) {
                    Element fstTransactionsElmnt = (Element) nodesTransactions.item(s);
                    NodeList fstNmElmntLst00 = fstTransactionsElmnt.getElementsByTagName("tracecode");
                    if (fstNmElmntLst00.getLength() > 0) {
                        Element fstNmElmnt00 = (Element) fstNmElmntLst00.item(0);
                        // Replaces the trace code with the one echoed back in this reply.
                        serverTracecode = getElementText(fstNmElmnt00);
                    }
                    NodeList fstNmElmntLstz = fstTransactionsElmnt.getElementsByTagName("transactionstatus");
                    if (fstNmElmntLstz.getLength() > 0) {
                        Element fstNmElmntz = (Element) fstNmElmntLstz.item(0);
                        // Both status fields receive the same code here; scheduleStatusCheck and
                        // saveTransaction read them later.
                        transactionStatus = getElementText(fstNmElmntz);
                        serverStatus = transactionStatus;
                    }
                    NodeList fstNmElmntLst0 = fstTransactionsElmnt.getElementsByTagName("transactiontime");
                    if (fstNmElmntLst0.getLength() > 0) {
                        Element fstNmElmnt0 = (Element) fstNmElmntLst0.item(0);
                        serverTransactionTimeValue = getElementText(fstNmElmnt0);
                    }
                    NodeList fstNmElmntLst2 = fstTransactionsElmnt.getElementsByTagName("inquirycode");
                    if (fstNmElmntLst2.getLength() > 0) {
                        Element fstNmElmnt2 = (Element) fstNmElmntLst2.item(0);
                        serverInquiryCode = getElementText(fstNmElmnt2);
                    }
                    NodeList fstNmElmntLst3 = fstTransactionsElmnt.getElementsByTagName("responsecode");
                    if (fstNmElmntLst3.getLength() > 0) {
                        Element fstNmElmnt3 = (Element) fstNmElmntLst3.item(0);
                        serverResponseCode = getElementText(fstNmElmnt3);
                    }
                    NodeList fstNmElmntLst4 = fstTransactionsElmnt.getElementsByTagName("referencecode");
                    if (fstNmElmntLst4.getLength() > 0) {
                        Element fstNmElmnt4 = (Element) fstNmElmntLst4.item(0);
                        serverReferenceCode = getElementText(fstNmElmnt4);
                    }
                    NodeList fstNmElmntLst5 = fstTransactionsElmnt.getElementsByTagName("responsestatus");
                    if (fstNmElmntLst5.getLength() > 0) {
                        Element fstNmElmnt5 = (Element) fstNmElmntLst5.item(0);
                        serverResponseStatus = getElementText(fstNmElmnt5);
                    }
                    NodeList fstNmElmntLst6 = fstTransactionsElmnt.getElementsByTagName("responsetime");
                    if (fstNmElmntLst6.getLength() > 0) {
                        Element fstNmElmnt6 = (Element) fstNmElmntLst6.item(0);
                        serverResponseTime = getElementText(fstNmElmnt6);
                    }
                    NodeList fstNmElmntLst7 = fstTransactionsElmnt.getElementsByTagName("accnumber1");
                    if (fstNmElmntLst7.getLength() > 0) {
                        Element fstNmElmnt7 = (Element) fstNmElmntLst7.item(0);
                        serverAccNumber1 = getElementText(fstNmElmnt7);
                    }
                    NodeList fstNmElmntLst8 = fstTransactionsElmnt.getElementsByTagName("accnumber2");
                    if (fstNmElmntLst8.getLength() > 0) {
                        Element fstNmElmnt8 = (Element) fstNmElmntLst8.item(0);
                        serverAccNumber2 = getElementText(fstNmElmnt8);
                    }
                    NodeList fstNmElmntLst9 = fstTransactionsElmnt.getElementsByTagName("accnumber3");
                    if (fstNmElmntLst9.getLength() > 0) {
                        Element fstNmElmnt9 = (Element) fstNmElmntLst9.item(0);
                        serverAccNumber3 = getElementText(fstNmElmnt9);
                    }
                    NodeList fstNmElmntLst10 = fstTransactionsElmnt.getElementsByTagName("contactnumber");
                    if (fstNmElmntLst10.getLength() > 0) {
                        Element fstNmElmnt10 = (Element) fstNmElmntLst10.item(0);
                        serverContactNumber = getElementText(fstNmElmnt10);
                    }
                    NodeList fstNmElmntLst11 = fstTransactionsElmnt.getElementsByTagName("balance");
                    if (fstNmElmntLst11.getLength() > 0) {
                        Element fstNmElmnt11 = (Element) fstNmElmntLst11.item(0);
                        balance = getElementText(fstNmElmnt11);
                    }
                    NodeList fstNmElmntLst82 = fstTransactionsElmnt.getElementsByTagName("nominal");
                    if (fstNmElmntLst82.getLength() > 0) {
                        Element fstNmElmnt82 = (Element) fstNmElmntLst82.item(0);
                        serverNominal = getElementText(fstNmElmnt82);
                    }
                    NodeList fstNmElmntLst12 = fstTransactionsElmnt.getElementsByTagName("adminfee");
                    if (fstNmElmntLst12.getLength() > 0) {
                        Element fstNmElmnt12 = (Element) fstNmElmntLst12.item(0);
                        adminFee = getElementText(fstNmElmnt12);
                    }
                    NodeList fstNmElmntLst13 = fstTransactionsElmnt.getElementsByTagName("billingperiod");
                    if (fstNmElmntLst13.getLength() > 0) {
                        Element fstNmElmnt13 = (Element) fstNmElmntLst13.item(0);
                        billingPeriod = getElementText(fstNmElmnt13);
                    }
                    NodeList fstNmElmntLst113 = fstTransactionsElmnt.getElementsByTagName("ref1");
                    if (fstNmElmntLst113.getLength() > 0) {
                        Element fstNmElmnt113 = (Element) fstNmElmntLst113.item(0);
                        serverRef1 = getElementText(fstNmElmnt113);
                    }
                    NodeList fstNmElmntLst123 = fstTransactionsElmnt.getElementsByTagName("ref2");
                    if (fstNmElmntLst123.getLength() > 0) {
                        Element fstNmElmnt123 = (Element) fstNmElmntLst123.item(0);
                        serverRef2 = getElementText(fstNmElmnt123);
                    }
                    NodeList fstNmElmntLst133 = fstTransactionsElmnt.getElementsByTagName("ref3");
                    if (fstNmElmntLst133.getLength() > 0) {
                        Element fstNmElmnt133 = (Element) fstNmElmntLst133.item(0);
                        serverRef3 = getElementText(fstNmElmnt133);
                    }
                    NodeList fstNmElmntLst14 = fstTransactionsElmnt.getElementsByTagName("Info");
                    if (fstNmElmntLst14.getLength() > 0) {
                        Element fstNmElmnt14 = (Element) fstNmElmntLst14.item(0);
                        serverInfo = getElementText(fstNmElmnt14);
                    }
                    try {
                        // Reset to a dash on each pass; this block reads referenceBPJS but copies
                        // nothing into additionalData.
                        additionalData = "-";
                        NodeList fstNmElmntLst142 = fstTransactionsElmnt.getElementsByTagName("additionaldata");
                        // The referenceBPJS lookup runs once per additionaldata element but always
                        // reads the first referenceBPJS under the whole transaction-status
                        // element, so repeats give the same value. With no additionaldata element,
                        // referenceBpjs keeps its previous value.
                        for (int o = 0; o < fstNmElmntLst142.getLength(); o++) {
                            Element fstNmElmnt142 = (Element) fstTransactionsElmnt.getElementsByTagName("referenceBPJS").item(0);
                            referenceBpjs = getElementText(fstNmElmnt142);
                        }
                    } catch (Exception e) {
                        // Reached when referenceBPJS is missing: item(0) returns null and
                        // getElementText(null) throws a NullPointerException.
                        referenceBpjs = "-";
                    }
                    try {
                        // Unlike the length checks above, this relies on the exception: a missing
                        // noresi tag yields a null item, getElementText throws, and the catch
                        // supplies a dash.
                        Element fstNmElmnt143 = (Element) fstTransactionsElmnt.getElementsByTagName("noresi").item(0);
                        noResi = getElementText(fstNmElmnt143);
                        Log.d("TELCO", "listrik_pasca_noresi " + noResi);
                    } catch (Exception e) {
                        noResi = "-";
                    }
                    try {
                        Element fstNmElmnt143 = (Element) fstTransactionsElmnt.getElementsByTagName("namaoperator").item(0);
                        operatorName = getElementText(fstNmElmnt143);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_namaoperator " + operatorName);
                    } catch (Exception e) {
                        // Fixed fallback name used when the namaoperator tag is absent; it is
                        // passed on to the receipt screen.
                        operatorName = "jatis";
                    }
                    try {
                        Element fstNmElmnt143 = (Element) fstTransactionsElmnt.getElementsByTagName("namabiller").item(0);
                        billerName = getElementText(fstNmElmnt143);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_namabiller " + billerName);
                    } catch (Exception e) {
                        // Same fixed fallback when the namabiller tag is absent.
                        billerName = "jatis";
                    }

                    // infoLpi keeps its previous value when the reply has no infolpi tag.
                    NodeList fstNmElmntLst15 = fstTransactionsElmnt.getElementsByTagName("infolpi");
                    if (fstNmElmntLst15.getLength() > 0) {
                        Element fstNmElmnt15 = (Element) fstNmElmntLst15.item(0);
                        infoLpi = getElementText(fstNmElmnt15);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String f_url) {

            // Runs on the UI thread after the single status poll. An empty cekResponse means no
            // body arrived; otherwise the parsed fields are saved, whatever status they carry.
            Log.d("PLS_TRACE", "S2 TANPA Print");

            // cekResponse was set to an empty string at the start of doInBackground and is
            // replaced only by a fully read body. At this point it is therefore never null, and
            // the emptiness test decides the branch.
            if (cekResponse.equals("") || cekResponse == null) {
                Log.d("PLS_TRACE", "Status 2 response_status_pulsa tdk ada");

                Toast.makeText(prosesBayarMatrix.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                // The loading dialog from PaymentTask is closed before the question appears; the
                // follow-up check opens its own dialog.
                loadingDialog.dismiss();
                AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarMatrix.this).create();
                alertDialog.setTitle("Request Timeout");
                alertDialog.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                // Yes starts TransactionCheckTask, which looks up the status by the local trace
                // code and shows a new loading dialog.
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new TransactionCheckTask().execute();
                        dialog.dismiss();
                    }
                });
                // No leaves the pending rows as they are and closes the screen after pointing the
                // user to the transaction history.
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Toast.makeText(prosesBayarMatrix.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
                alertDialog.show();

            } else {
                Log.d("PLS_TRACE", "Status 2 response_status_pulsa ada");

                Log.d("PLS_TRACE", "Status 2 response prabayar cek " + cekResponse);
                Log.d("PLS_TRACE", "Status 2 cek status pasti" + transactionStatus);


                Log.d("PLS_TRACE", "Status 2 CEK END " + transactionStatus);
                // The stored status text is derived inside saveTransaction from transactionStatus,
                // as parsed from this poll or kept from the payment reply.
                saveTransaction("TIMEOUT");
                loadingDialog.dismiss();
                Log.d("PRINT_PLS", "CEK END " + transactionStatus);

            }

        }
    }
    /**
     * Local SQLite helper; the database handle below is used for every insert, update and delete
     * in this class.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    MerchantHelper prefs;
    /**
     * Opened in onCreate and closed in onDestroy, so its lifetime matches the Activity.
     */
    private DataSyncHelper setupHelper;
    /**
     * Shared loading dialog. PaymentTask and TransactionCheckTask each assign a new one in
     * onPreExecute, and whichever path ends the flow dismisses the current instance.
     */
    Dialog loadingDialog;

    /**
     * Balance string from the latest reply; updateBalanceAndFinish formats and stores it only when
     * it is non-empty.
     */
    String balance;
    /**
     * The fields from here down to additionalData hold the latest parsed server reply. All three
     * tasks write them tag by tag, so a later reply overwrites only the tags it contains.
     */
    String serverInquiryCode;
    /**
     * Trace code echoed by the server; DelayedStatusTask sends it back when polling.
     */
    String serverTracecode;
    /**
     * Set from the transactionstatus tag along with transactionStatus; PaymentTask's onPostExecute
     * and scheduleStatusCheck branch on this raw reply value.
     */
    String serverStatus;
    String serverResponseCode;
    String serverReferenceCode;
    String serverResponseStatus;
    String serverResponseTime;
    String serverAccNumber1;
    String serverAccNumber2;
    String serverAccNumber3;
    String serverContactNumber;
    String serverNominal;
    String adminFee;
    String billingPeriod;
    String serverRef1;
    String serverRef2;
    String serverRef3;
    String serverInfo;
    String referenceBpjs;
    String noResi;
    String operatorName;
    String billerName;
    String infoLpi;
    String additionalData;
    String pinCode;

    /**
     * Endpoints are resolved through MerchantHelper.replaceBaseUrl when the object is constructed.
     * paymentUrl receives the payment request and checkUrl receives both kinds of status check.
     */
    final String paymentUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.pamPayUrl);

    final String checkUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.trxMutationUrl);
    int timeoutMsDefault = 1 * 60000;
    /**
     * Sent as versionkey in the payment request; the flow treats an 890 reply as a request to
     * update the app.
     */
    String versionKey = "3.0.250219.0";

    /**
     * Generated for each payment in insertTransactionAndPay. It keys both history rows, the
     * payment request and TransactionCheckTask's lookup.
     */
    String tracecode;
    /**
     * tagihanId and riwayatId are the string forms of the two inserted row ids; -1 means the
     * insert failed.
     */
    String tagihanId;
    String riwayatId;
    /**
     * Body of the last status reply, shared between DelayedStatusTask and TransactionCheckTask.
     */
    String cekResponse;
    String dateTime;

    /**
     * Raw transactiontime from the reply, or nowTime after a payment timeout; saveTransaction
     * reformats it for the history rows.
     */
    String serverTransactionTimeValue;

    /**
     * Status word, SUKSES, PENDING or GAGAL, set by saveTransaction and passed to the receipt
     * screen.
     */
    String status;
    /**
     * Body of the payment reply; it may be XML or a JSON error object.
     */
    String prabayarResponse;

    String pendingCode;
    /**
     * Local time of the pending insert in dd.MM.yy HH:mm form. It is the fallback whenever a
     * server time is missing or cannot be parsed.
     */
    String nowTime;

    /**
     * Sent as the applicable element of the payment request.
     */
    String paymentMethod = "saldo";
    String latitude, longitude, mockLocation;
    /**
     * Display time that saveTransaction writes into both history rows.
     */
    String formattedTime;

    /**
     * Taken from the Intent extra print. The value 1 sends success and pending results to the
     * receipt screen; any other value finishes without it.
     */
    String printFlag;
    String price;
    String initialCode;
    String initialStatus;
    /**
     * paymentState changes from 01 to 02 when PaymentTask ends on a timeout, a 900 or an 890
     * reply. saveTransaction uses it to tell a timed-out 002 apart from a 002 returned by the
     * server. statusState and failState are set to 02 on the status-check and failure paths.
     */
    String paymentState = "01", statusState = "01", failState = "01";

    /**
     * Bill data copied from the launching Intent. The extra values feed the payment request and
     * some row columns. The inquiry extras (tagihanDate, billNominal, billAdminFee, totalBayar,
     * storeName, storeAddress) are what the history rows and the receipt carry.
     */
    String extraTracecode, extraTransactionTime, extraInquiryCode, extraInquiryExpired, extraNominal, extraAdminFee,
            extraAdminFeeOri, extraAccName, extraBillingPeriod, extraRef1, extraRef2, extraRef3, extraProductCode,
            extraAccNumber1, extraAccNumber2, extraAccNumber3, extraContactNumber, tagihanDate,
            billNominal, billAdminFee, totalBayar, storeName, storeAddress,providerName, accNumber;
    String nominal, transactionStatus, snId, transactionTracecode, tarifDaya,statusText;
    /**
     * SQLite rowids of the two pending rows inserted in insertTransactionAndPay; saveTransaction
     * updates exactly those rows with rowid= clauses.
     */
    long riwayatRowId, tagihanRowId;

    /**
     * Reads all bill details from the Intent and opens the database helpers. The payment starts
     * only on a fresh start; a recreated instance finishes immediately.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        dbHelper = new DatabaseHelper(this);
        setupHelper = new DataSyncHelper(this);
        setupHelper.open();
        database = dbHelper.getReadableDatabase();
        prefs = new MerchantHelper(this);
        // Timestamp from MerchantHelper, captured once at creation and written to the datetime
        // column of both tables, on insert and on every later update.
        dateTime = prefs.currentDateTime();


        printFlag = getIntent().getStringExtra("print");
        extraTracecode = getIntent().getStringExtra("tracecode");
        extraTransactionTime = getIntent().getStringExtra("transactiontime");
        extraInquiryCode = getIntent().getStringExtra("inquirycode");
        extraInquiryExpired = getIntent().getStringExtra("inquiryexpired");
        extraNominal = getIntent().getStringExtra("nominal");
        extraAdminFee = getIntent().getStringExtra("adminfee");
        extraAdminFeeOri = getIntent().getStringExtra("adminfeeori");
        extraAccName = getIntent().getStringExtra("accname");
        extraBillingPeriod = getIntent().getStringExtra("billingperiod");
        extraRef1 = getIntent().getStringExtra("ref1");
        extraRef2 = getIntent().getStringExtra("ref2");
        extraRef3 = getIntent().getStringExtra("ref3");
        extraProductCode = getIntent().getStringExtra("productcode");
        extraAccNumber1 = getIntent().getStringExtra("accnumber1");
        extraAccNumber2 = getIntent().getStringExtra("accnumber2");
        extraAccNumber3 = getIntent().getStringExtra("accnumber3");
        extraContactNumber = getIntent().getStringExtra("contactnumber");
        // The inquiry extras feed the history rows and the receipt. The nominal and adminfee
        // extras read above are what go into the payment request.
        tagihanDate = getIntent().getStringExtra("inquiry_tanggal_tagihan");

        storeName = getIntent().getStringExtra("inquiry_nama_toko");
        storeAddress = getIntent().getStringExtra("inquiry_alamat_toko");
        pinCode = getIntent().getStringExtra("pin");
        billNominal = getIntent().getStringExtra("inquiry_nominal");
        billAdminFee = getIntent().getStringExtra("inquiry_adminfee");
        totalBayar = getIntent().getStringExtra("inquiry_total_bayar");
        printFlag = getIntent().getStringExtra("print");
        providerName = getIntent().getStringExtra("provider_name");

        try {
            paymentMethod = getIntent().getStringExtra("metode_transaksi");
        } catch (Exception e) {
            paymentMethod = "saldo";
        }
        try {
            // Location and the mock-location flag are forwarded unchanged as gpslat, gpslong and
            // mocklocation in the payment request; the catch supplies 0, 0 and 2.
            latitude = getIntent().getStringExtra("lat");
            longitude = getIntent().getStringExtra("long");
            mockLocation = getIntent().getStringExtra("mocklocation");
        } catch (Exception e) {
            latitude = "0";
            longitude = "0";
            mockLocation = "2";
        }
        // Only a first creation starts the payment. When the system recreates the Activity with
        // saved state, it finishes instead, so the rows are not inserted and the payment is not
        // posted a second time.
        if (savedInstanceState == null) {
            checkConnectionThenSave();
        } else {
            finish();
        }
    }

    /**
     * Closes the DataSyncHelper opened in onCreate before the Activity is torn down.
     */
    @Override
    protected void onDestroy() {
        setupHelper.close();
        super.onDestroy();
    }

    /**
     * Gate before any side effect. Offline shows a toast and finishes with nothing written; online
     * goes straight to inserting the pending rows and paying.
     */
    private void checkConnectionThenSave() {
        boolean internet = new NetworkChecker(prosesBayarMatrix.this).isOnline();
        if (internet == true) {
            insertTransactionAndPay();
        } else {
            Toast.makeText(prosesBayarMatrix.this, "No Internet!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Called after a payment reply that is neither 890 nor 900. It settles transactionStatus, ends
     * the flow at once for 203, and otherwise schedules one status poll 15 seconds later.
     */
    private void scheduleStatusCheck() {
        // transactionStatus keeps a non-empty value already parsed and otherwise takes
        // serverStatus. With no serverStatus at all it becomes 002, which saveTransaction maps to
        // PENDING.
        if (serverStatus != null) {
            if (transactionStatus != null) {
                if (transactionStatus.equals("")) {
                    transactionStatus = serverStatus;
                }
            } else {
                transactionStatus = serverStatus;
            }
        } else {
            transactionStatus = "002";
        }
        Log.d("PRINT_PLS", "MULAI");

        // 203 is handled without a status poll: both history tables are marked GAGAL by trace
        // code, their status columns get 203, and the screen closes after the toast.
        if ("203".equals(serverStatus)) {
            Toast.makeText(this, "Saldo Anda tidak mencukupi untuk melakukan transaksi", Toast.LENGTH_LONG).show();
            try {
                // These updates match on tracecode rather than rowid, which reaches the rows
                // inserted for this payment. A failure is only logged, and the screen still
                // closes.
                database.execSQL("UPDATE tabel_riwayat SET status = 'GAGAL' WHERE  tracecode = ?", new Object[]{tracecode});
                database.execSQL("UPDATE tabel_riwayat SET transactionstatus = '203' WHERE  tracecode = ?", new Object[]{tracecode});

                database.execSQL("UPDATE tabel_riwayat_tagihan SET status = 'GAGAL' WHERE  tracecode = ?", new Object[]{tracecode});
                database.execSQL("UPDATE tabel_riwayat_tagihan SET responsecode = '203' WHERE  tracecode = ?", new Object[]{tracecode});

                Log.d("UPDATE203", "UPDATE tabel_riwayat & tabel_riwayat_tagihan SUKSES");
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("UPDATE203", "UPDATE tabel_riwayat & tabel_riwayat_tagihan GAGAL");
            }
            // This is the only exit from scheduleStatusCheck that dismisses PaymentTask's dialog
            // itself; on the delayed path DelayedStatusTask dismisses it.
            loadingDialog.dismiss();
            finish();
        } else {
            // Ask the server for the transaction status again after 15 seconds
            Handler handler = new Handler();
            // new Handler() binds to the calling thread's Looper, the UI thread here because this
            // runs from onPostExecute. After 15000 ms (15 s) the Runnable starts a plain thread
            // that launches DelayedStatusTask.
            handler.postDelayed(new Runnable() {
                public void run() {
                    new Thread(new Runnable() {
                        public void run() {
                            new DelayedStatusTask().execute();
                        }
                    }).start();
                }
            }, 15000);
        }


    }

    /**
     * User-requested status check after a timeout. It shows its own loading dialog, asks the
     * status endpoint about the local tracecode, and either closes the screen (no reply or 889) or
     * saves the result.
     */
    private class TransactionCheckTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces loadingDialog with a new dialog that cannot be cancelled; the previous one
            // was already dismissed on both paths that offer this check.
            LayoutInflater inflator = LayoutInflater.from(prosesBayarMatrix.this);
            View layout = inflator.inflate(R.layout.start_loading, null);
            loadingDialog = new Dialog(prosesBayarMatrix.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(layout);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            // Reset so that an empty string marks no reply, as in DelayedStatusTask.
            cekResponse = "";
            String param_idm = MerchantHelper.getMerchantData(prosesBayarMatrix.this, "idm");
            String param_pin = MerchantHelper.getMerchantData(prosesBayarMatrix.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarMatrix.this, "tn");

            String xmlcekTransaction = null;

            try {
                Log.d("PLS_TRACE", "cekTransaksi TRY");

                // Unlike DelayedStatusTask, this request carries the trace code generated on the
                // device, which exists even when no payment reply ever arrived.
                xmlcekTransaction = "<transaction>" +
                        "<transactioncode>pasti-cek-status</transactioncode>" +
                        "<custno>" + MerchantHelper.getMerchantData(prosesBayarMatrix.this, "idm") + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(prosesBayarMatrix.this, "nh") + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(prosesBayarMatrix.this, "imei") + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(prosesBayarMatrix.this, "-") + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(prosesBayarMatrix.this, "pn") + "</custpin>" +
                        "<tracecode>" + tracecode + "</tracecode>" +
                        "<userid>" + param_idm + "</userid>" +
                        "<userpin>" + param_pin + "</userpin>" +
                        "<signature>YOUR_SIGNATURE</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "<producttype>Tagihan</producttype>" +
                        "</transaction>";

                StringBuilder sbResponse = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    // Same connection setup as the poll: 10 s to connect, 180 s to read, and HTTPS
                    // chosen by substring match on the URL.
                    URL obj = new URL(checkUrl);
                    int timeout = Integer.parseInt("180");

                    if (checkUrl.contains("https")) {
                        HttpsURLConnection connection = (HttpsURLConnection) obj.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeout * 1000);

                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", "" +
                                Integer.toString(xmlcekTransaction.length()));
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarMatrix.this, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        //Send request
                        OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter pw = new PrintWriter(os);
                        pw.write(xmlcekTransaction);
                        pw.flush();
                        pw.close();

                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()));
                        String line;
                        do {
                            line = in.readLine();
                            if (line != null) {
                                sbResponse.append(line);
                            }
                        } while (line != null);
                        in.close();
                    } else {
                        HttpURLConnection connection = (HttpURLConnection) obj.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeout * 1000);

                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", "" +
                                Integer.toString(xmlcekTransaction.length()));
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarMatrix.this, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        //Send request
                        OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter pw = new PrintWriter(os);
                        pw.write(xmlcekTransaction);
                        pw.flush();
                        pw.close();

                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()));
                        String line;
                        do {
                            line = in.readLine();
                            if (line != null) {
                                sbResponse.append(line);
                            }
                        } while (line != null);
                        in.close();
                    }
                    // Set only after the full body was read.
                    cekResponse = sbResponse.toString();

                } catch (IOException e) {
                    // IO failures leave cekResponse empty, which onPostExecute turns into a
                    // timeout message and a finish.
                    e.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }
            } catch (Exception e) {
                // Non-IO exceptions return before parsing; onPostExecute still runs.
                return null;
            }

            // Same tag-by-tag parse as DelayedStatusTask. Tags missing from this reply keep the
            // values from the payment reply or from any earlier poll.
            try {
                DocumentBuilderFactory factory = null;
                DocumentBuilder builder = null;
                Document ISOdoc = null;
                factory = DocumentBuilderFactory.newInstance();
                builder = factory.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(cekResponse));
                ISOdoc = builder.parse(is);

                NodeList nodesTransactions = ISOdoc.getElementsByTagName("transaction-status");
                for (int s = 0; s < nodesTransactions.getLength(); s++) {
                    Element fstTransactionsElmnt = (Element) nodesTransactions.item(s);
                    NodeList fstNmElmntLst00 = fstTransactionsElmnt.getElementsByTagName("tracecode");
                    if (fstNmElmntLst00.getLength() > 0) {
                        Element fstNmElmnt00 = (Element) fstNmElmntLst00.item(0);
                        serverTracecode = getElementText(fstNmElmnt00);
                    }
                    NodeList fstNmElmntLstz = fstTransactionsElmnt.getElementsByTagName("transactionstatus");
                    if (fstNmElmntLstz.getLength() > 0) {
                        Element fstNmElmntz = (Element) fstNmElmntLstz.item(0);
                        // transactionStatus is overwritten only when the reply has a
                        // transactionstatus tag; otherwise it keeps its earlier value, such as the
                        // 002 set when the payment timed out.
                        transactionStatus = getElementText(fstNmElmntz);
                        serverStatus = transactionStatus;
                    }
                    NodeList fstNmElmntLst0 = fstTransactionsElmnt.getElementsByTagName("transactiontime");
                    if (fstNmElmntLst0.getLength() > 0) {
                        Element fstNmElmnt0 = (Element) fstNmElmntLst0.item(0);
                        serverTransactionTimeValue = getElementText(fstNmElmnt0);
                    }
                    NodeList fstNmElmntLst2 = fstTransactionsElmnt.getElementsByTagName("inquirycode");
                    if (fstNmElmntLst2.getLength() > 0) {
                        Element fstNmElmnt2 = (Element) fstNmElmntLst2.item(0);
                        serverInquiryCode = getElementText(fstNmElmnt2);
                    }
                    NodeList fstNmElmntLst3 = fstTransactionsElmnt.getElementsByTagName("responsecode");
                    if (fstNmElmntLst3.getLength() > 0) {
                        Element fstNmElmnt3 = (Element) fstNmElmntLst3.item(0);
                        serverResponseCode = getElementText(fstNmElmnt3);
                    }
                    NodeList fstNmElmntLst4 = fstTransactionsElmnt.getElementsByTagName("referencecode");
                    if (fstNmElmntLst4.getLength() > 0) {
                        Element fstNmElmnt4 = (Element) fstNmElmntLst4.item(0);
                        serverReferenceCode = getElementText(fstNmElmnt4);
                    }
                    NodeList fstNmElmntLst5 = fstTransactionsElmnt.getElementsByTagName("responsestatus");
                    if (fstNmElmntLst5.getLength() > 0) {
                        Element fstNmElmnt5 = (Element) fstNmElmntLst5.item(0);
                        serverResponseStatus = getElementText(fstNmElmnt5);
                    }
                    NodeList fstNmElmntLst6 = fstTransactionsElmnt.getElementsByTagName("responsetime");
                    if (fstNmElmntLst6.getLength() > 0) {
                        Element fstNmElmnt6 = (Element) fstNmElmntLst6.item(0);
                        serverResponseTime = getElementText(fstNmElmnt6);
                    }
                    NodeList fstNmElmntLst7 = fstTransactionsElmnt.getElementsByTagName("accnumber1");
                    if (fstNmElmntLst7.getLength() > 0) {
                        Element fstNmElmnt7 = (Element) fstNmElmntLst7.item(0);
                        serverAccNumber1 = getElementText(fstNmElmnt7);
                    }
                    NodeList fstNmElmntLst8 = fstTransactionsElmnt.getElementsByTagName("accnumber2");
                    if (fstNmElmntLst8.getLength() > 0) {
                        Element fstNmElmnt8 = (Element) fstNmElmntLst8.item(0);
                        serverAccNumber2 = getElementText(fstNmElmnt8);
                    }
                    NodeList fstNmElmntLst9 = fstTransactionsElmnt.getElementsByTagName("accnumber3");
                    if (fstNmElmntLst9.getLength() > 0) {
                        Element fstNmElmnt9 = (Element) fstNmElmntLst9.item(0);
                        serverAccNumber3 = getElementText(fstNmElmnt9);
                    }
                    NodeList fstNmElmntLst10 = fstTransactionsElmnt.getElementsByTagName("contactnumber");
                    if (fstNmElmntLst10.getLength() > 0) {
                        Element fstNmElmnt10 = (Element) fstNmElmntLst10.item(0);
                        serverContactNumber = getElementText(fstNmElmnt10);
                    }
                    NodeList fstNmElmntLst11 = fstTransactionsElmnt.getElementsByTagName("balance");
                    if (fstNmElmntLst11.getLength() > 0) {
                        Element fstNmElmnt11 = (Element) fstNmElmntLst11.item(0);
                        balance = getElementText(fstNmElmnt11);
                    }
                    NodeList fstNmElmntLst82 = fstTransactionsElmnt.getElementsByTagName("nominal");
                    if (fstNmElmntLst82.getLength() > 0) {
                        Element fstNmElmnt82 = (Element) fstNmElmntLst82.item(0);
                        serverNominal = getElementText(fstNmElmnt82);
                    }
                    NodeList fstNmElmntLst12 = fstTransactionsElmnt.getElementsByTagName("adminfee");
                    if (fstNmElmntLst12.getLength() > 0) {
                        Element fstNmElmnt12 = (Element) fstNmElmntLst12.item(0);
                        adminFee = getElementText(fstNmElmnt12);
                    }
                    NodeList fstNmElmntLst13 = fstTransactionsElmnt.getElementsByTagName("billingperiod");
                    if (fstNmElmntLst13.getLength() > 0) {
                        Element fstNmElmnt13 = (Element) fstNmElmntLst13.item(0);
                        billingPeriod = getElementText(fstNmElmnt13);
                    }
                    NodeList fstNmElmntLst113 = fstTransactionsElmnt.getElementsByTagName("ref1");
                    if (fstNmElmntLst113.getLength() > 0) {
                        Element fstNmElmnt113 = (Element) fstNmElmntLst113.item(0);
                        serverRef1 = getElementText(fstNmElmnt113);
                    }
                    NodeList fstNmElmntLst123 = fstTransactionsElmnt.getElementsByTagName("ref2");
                    if (fstNmElmntLst123.getLength() > 0) {
                        Element fstNmElmnt123 = (Element) fstNmElmntLst123.item(0);
                        serverRef2 = getElementText(fstNmElmnt123);
                    }
                    NodeList fstNmElmntLst133 = fstTransactionsElmnt.getElementsByTagName("ref3");
                    if (fstNmElmntLst133.getLength() > 0) {
                        Element fstNmElmnt133 = (Element) fstNmElmntLst133.item(0);
                        serverRef3 = getElementText(fstNmElmnt133);
                    }
                    NodeList fstNmElmntLst14 = fstTransactionsElmnt.getElementsByTagName("Info");
                    if (fstNmElmntLst14.getLength() > 0) {
                        Element fstNmElmnt14 = (Element) fstNmElmntLst14.item(0);
                        serverInfo = getElementText(fstNmElmnt14);
                    }
                    try {
                        additionalData = "-";
                        NodeList fstNmElmntLst142 = fstTransactionsElmnt.getElementsByTagName("additionaldata");
                        for (int o = 0; o < fstNmElmntLst142.getLength(); o++) {
                            Element fstNmElmnt142 = (Element) fstTransactionsElmnt.getElementsByTagName("referenceBPJS").item(0);
                            referenceBpjs = getElementText(fstNmElmnt142);
                        }
                    } catch (Exception e) {
                        referenceBpjs = "-";
                    }
                    try {
                        // A missing noresi tag throws through getElementText(null) and falls back
                        // to a dash, as in the other tasks.
                        Element fstNmElmnt143 = (Element) fstTransactionsElmnt.getElementsByTagName("noresi").item(0);
                        noResi = getElementText(fstNmElmnt143);
                        Log.d("TELCO", "listrik_pasca_noresi " + noResi);
                    } catch (Exception e) {
                        noResi = "-";
                    }
                    try {
                        Element fstNmElmnt143 = (Element) fstTransactionsElmnt.getElementsByTagName("namaoperator").item(0);
                        operatorName = getElementText(fstNmElmnt143);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_namaoperator " + operatorName);
                    } catch (Exception e) {
                        operatorName = "jatis";
                    }
                    try {
                        Element fstNmElmnt143 = (Element) fstTransactionsElmnt.getElementsByTagName("namabiller").item(0);
                        billerName = getElementText(fstNmElmnt143);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_namabiller " + billerName);
                    } catch (Exception e) {
                        billerName = "jatis";
                    }

                    NodeList fstNmElmntLst15 = fstTransactionsElmnt.getElementsByTagName("infolpi");
                    if (fstNmElmntLst15.getLength() > 0) {
                        Element fstNmElmnt15 = (Element) fstNmElmntLst15.item(0);
                        infoLpi = getElementText(fstNmElmnt15);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String f_url) {
            // Runs on the UI thread once the check finishes and closes the dialog this task opened
            // on every branch.
            Log.d("PLS_TRACE", "cekTransaksi done");

            // No reply to the check: the pending rows stay as written and the screen closes.
            if (cekResponse.equals("") || cekResponse == null) {
                Log.d("PLS_TRACE", "cekTransaksi-response_status_pulsa transaksi tdk ada");
                Toast.makeText(prosesBayarMatrix.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();

                finish();
            } else {
                // 889 is treated as a failed transaction, and the screen closes without updating
                // the rows. Any other code, including a pending one, is saved and routed by
                // saveTransaction.
                if (transactionStatus.equals("889")) {
                    Toast.makeText(prosesBayarMatrix.this, "Transaksi anda gagal, cek koneksi anda", Toast.LENGTH_LONG).show();
                    loadingDialog.dismiss();
                    finish();
                } else {
                    // Records that the result came from a status check before the rows are
                    // updated.
                    statusState = "02";
                    saveTransaction("STATUS");
                    loadingDialog.dismiss();

                }

                Log.d("PLS_TRACE", "cekTransaksi-response prabayar cek " + cekResponse);
                Log.d("PLS_TRACE", "cekTransaksi-cek status pasti" + transactionStatus);

            }
        }
    }

    /**
     * Copies the latest status and reply data into the two rows created at the start, then picks
     * the ending: balance update and finish, receipt screen, failure dialog, or balance refresh.
     * It needs riwayatRowId, tagihanRowId, transactionStatus, printFlag and paymentState set
     * beforehand.
     */
    private void saveTransaction(String status) {
        Log.d("PLS_TRACE", "saveTransaksi - UPDATE");

        // With no server time, the local insert time is reused. Otherwise the server value in
        // yyMMddHHmmSS form is reformatted to dd.MM.yy HH:mm, the same layout as nowTime.
        if (serverTransactionTimeValue == null || serverTransactionTimeValue.equals("")) {
            formattedTime = nowTime;
        } else {
            DateFormat df = new SimpleDateFormat("yyMMddHHmmSS");
            Date date = null;
            String dateServer = serverTransactionTimeValue;
            if (dateServer == null || dateServer.isEmpty()) {
                dateServer = serverResponseTime;
            } else {
                dateServer = serverTransactionTimeValue;
            }
            try {
                // A value that does not fit the pattern leaves date null, and the ternary below
                // falls back to nowTime.
                date = df.parse(dateServer);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            formattedTime = date != null ? new SimpleDateFormat("dd.MM.yy HH:mm").format(date) : nowTime;
        }

        Log.d("PLS_TRACE", "saveTransaksi - " + formattedTime);

        // Status mapping: 000 gives SUKSES; 001, 002 and 003 give PENDING with the display text
        // terkirim; every other code, for example 203, 889 or 900, gives GAGAL.
        if (transactionStatus.equals("000")) {
            this.status = "SUKSES";
            statusText = "SUKSES";
        } else if (transactionStatus.equals("001") || transactionStatus.equals("002") || transactionStatus.equals("003")) {
            this.status = "PENDING";
            statusText = "terkirim";
        } else {
            this.status = "GAGAL";
            statusText = "GAGAL";
        }

        // Java binds && tighter than ||. This reads as: riwayatId not empty, or riwayatId non-null
        // with tagihanId not empty, or tagihanId non-null. riwayatId holds String.valueOf of a row
        // id by the time this runs, so the first test passes and both updates run.
        if (!riwayatId.equals("") || riwayatId != null && !tagihanId.equals("") || tagihanId != null) {
            Log.d("PLS_TRACE",
                    "saveTransaksi - id1 : " + riwayatId +
                            "&&accnumber : " + accNumber +
                            "&&nominal : " + nominal +
                            "&&transactiontime : " + formattedTime +
                            "&&transactionstatus : " + transactionStatus +
                            "&&status : " + this.status +
                            "&&info : " + snId +
                            "&&detail_transaksi : " + "pulsa" +
                            "&&datetime : " + dateTime +
                            "&&tracecode : " + tracecode
            );

            Log.d("PLS_TRACE",
                    "saveTransaksi - id2 : " + tagihanId +
                            "&&nohp : " + accNumber +
                            "&&nominal : " + nominal +
                            "&&harga : " + price +
                            "&&wkt_transaksi : " + formattedTime +
                            "&&wkt_sukses :  " +
                            "&&tracecode_transaksi : " + transactionTracecode + " atau " + tracecode +
                            "&&statuscode : " + transactionStatus +
                            "&&snid : " + snId +
                            "&&datetime : " + dateTime +
                            "&&tracecode : " + tracecode
            );

            // tabel_riwayat row: the amount column gets the total with a prefix, so a totalBayar
            // of 52500 is stored as Rp. 52500. The info column holds tagihanDate.
            ContentValues values1 = new ContentValues();
            values1.put("accnumber", extraAccNumber1);
            values1.put("nominal", "Rp. " + totalBayar);
            values1.put("transactiontime", formattedTime);
            values1.put("transactionstatus", transactionStatus);
            values1.put("status", this.status);
            values1.put("display_product", providerName);
            values1.put("info", tagihanDate);
            values1.put("detail_transaksi", "tagihan");
            values1.put("datetime", dateTime);
            // Targets the row by the rowid returned at insert time, so the update reaches exactly
            // the pending row even if other rows share the trace code.
            database.update("tabel_riwayat", values1, "rowid=" + riwayatRowId, null);

            // tabel_riwayat_tagihan row: server fields such as inquiry code, reference, response
            // status, contact number, refs and info replace the dashes written at insert. Amounts,
            // period and account data come from the Intent, and responsetime and tanggal_transaksi
            // both get the formatted time.
            ContentValues values2 = new ContentValues();
            values2.put("inquirycode", serverInquiryCode);
            values2.put("responsecode", transactionStatus);
            values2.put("referencecode", serverReferenceCode);
            values2.put("responsestatus", serverResponseStatus);
            values2.put("responsetime", formattedTime);
            values2.put("accnumber1", extraAccNumber1);
            values2.put("accnumber2", extraAccNumber2);
            values2.put("accnumber3", extraAccNumber3);
            values2.put("contactnumber", serverContactNumber);
            values2.put("nominal", billNominal);
            values2.put("adminfee", billAdminFee);
            values2.put("billingperiod", tagihanDate);
            values2.put("ref1", serverRef1);
            values2.put("ref2", serverRef2);
            values2.put("ref3", serverRef3);
            values2.put("info", serverInfo);
            values2.put("additionaldata", additionalData);
            values2.put("tanggal_transaksi", formattedTime);
            values2.put("total_bayar", totalBayar);
            values2.put("accname", extraAccName);
            values2.put("status", this.status);
            values2.put("display_product", providerName);
            values2.put("datetime", dateTime);
            // Same rowid targeting for the second table; a server field that was never parsed is
            // written as SQL NULL by ContentValues.
            database.update("tabel_riwayat_tagihan", values2, "rowid=" + tagihanRowId, null);

        }
        Log.d("PLS_TRACE", "saveTransaksi - statuscode : " + transactionStatus);
        // printFlag decides the ending. Any value other than 1 ends without the receipt screen; 1
        // opens it for success and pending codes.
        if (!printFlag.equals("1")) {
            // 000 and 001 store the returned balance and finish; the return skips the
            // refreshBalance call at the end of this branch.
            if (transactionStatus.equals("000") || transactionStatus.equals("001")) {
                updateBalanceAndFinish();
                return;
            } else if (transactionStatus.equals("002")) {
                // The condition holds for every paymentState except 02. A 002 from the server
                // therefore finishes like a success, while the 002 set on a payment timeout
                // (paymentState 02) falls through to a toast and the balance refresh, leaving the
                // screen open for the timeout dialog.
                if (paymentState.equals("01") || !paymentState.equals("02")) {
                    updateBalanceAndFinish();
                    Log.d("PLS_TRACE", "saveTransaksi - " + "SIMPAN 002");
                    return;
                } else {
                    // The toast is suppressed when pendingCode is 890.
                    if (!"890".equals(pendingCode))
                        Toast.makeText(prosesBayarMatrix.this, "Transaksi terkirim", Toast.LENGTH_LONG).show();
                }
            } else if (transactionStatus.equals("003")) {
                updateBalanceAndFinish();
                return;
            } else {
                // Any other code counts as failure. The dialog sends the user to their account
                // movements and finishes on OK, and the balance is refreshed in the meantime.
                failState = "02";
                AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarMatrix.this).create();
                alertDialog.setTitle("INFO");
                alertDialog.setMessage("Silahkan Cek Mutasi Anda");
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alertDialog.show();
            }
            // Reached only by the timed-out 002 and the failure cases, since the other branches
            // return first; it asks the server for the current balance.
            refreshBalance();
        } else {
            // With printing enabled, success and pending codes open the receipt; openPrintScreen
            // then updates the balance and finishes itself.
            if (transactionStatus.equals("000")) {
                openPrintScreen();
                Log.d("PLS_TRACE", "saveTransaksi - " + "SIMPAN 000");
            } else if (transactionStatus.equals("001")) {
                openPrintScreen();
                Log.d("PLS_TRACE", "saveTransaksi - " + "SIMPAN 001");
            } else if (transactionStatus.equals("002")) {
                if (paymentState.equals("01") || !paymentState.equals("02")) {
                    openPrintScreen();
                    Log.d("PLS_TRACE", "saveTransaksi - " + "SIMPAN 002");
                } else {
                    // A timed-out 002 does not print, and the timeout dialog shown by PaymentTask
                    // stays open.
                    refreshBalance();
                }
            } else if (transactionStatus.equals("003")) {
                openPrintScreen();
                Log.d("PLS_TRACE", "saveTransaksi - " + "SIMPAN 003");
            } else {
                Log.d("PLS_TRACE", "saveTransaksi - " + "SIMPAN GAGAL Transaksi");
                // Failure with printing enabled: the balance is refreshed, then the same dialog
                // about checking movements is shown.
                failState = "02";
                refreshBalance();
                AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarMatrix.this).create();
                alertDialog.setTitle("INFO");
                alertDialog.setMessage("Silahkan Cek Mutasi Anda");
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alertDialog.show();
            }
        }
    }

    /**
     * Asks MerchantHelper for the current balance asynchronously. The callback stores it in
     * tabel_setting under kode saldo and updates the balance text through TagihanMatrix; it does
     * not finish the Activity.
     */
    private void refreshBalance() {
        new MerchantHelper(this).refreshBalance(new MerchantHelper.ResultCallback() {
            @Override
            public void onResult(String status, String value) {
                try {
                    Log.d("REFSALDO", "Status " + status);
                    // Only an OK status carries a usable value; any other status is just logged.
                    if (status.equals("OK")) {
                        Log.d("REFSALDO", "FRS " + value);
                        // The value must parse as a double. For example, 1234567.5 formats with
                        // the US number format as 1,234,567.5 and is shown as Rp. 1,234,567.5. A
                        // non-numeric value throws before the update and is only logged, so the
                        // stored balance is unchanged.
                        double dd = Double.parseDouble(value);
                        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                        String formattedBal = df.format(dd);

                        // The unformatted value is written, so the table keeps the number without
                        // grouping commas.
                        String sql = "UPDATE tabel_setting SET text1='" + value + "' WHERE kode ='saldo'";
                        database.execSQL(sql);

                        formattedBal = "Rp. " + formattedBal;
                        TagihanMatrix.setBalanceText(formattedBal);
                    } else {
                        Log.d("REFSALDO", "NULL FRS " + value);
                    }
                } catch (Exception e) {
                    Log.e("REFSALDO", e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Returns the first child's data when that child is character data (text, CDATA or a comment).
     * It returns an empty string when the element has no children or starts with a child element.
     * A null element throws NullPointerException, which the noresi, namaoperator, namabiller and
     * referenceBPJS lookups use to reach their defaults.
     */
    public static String getElementText(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    /**
     * Writes PENDING rows with code 002 before anything is sent, so an interrupted payment still
     * leaves a history entry. If either insert fails, the rows for this trace code are removed and
     * the screen closes; otherwise PaymentTask starts.
     */
    private void insertTransactionAndPay() {

        Log.d("PLS_TRACE", "Simpan Transaksi");
        // Trace code is a random UUID with its four dashes removed, so 36 characters become 32 hex
        // digits, followed by the merchant id stored under idm. A four-character merchant id gives
        // a 36-character code.
        tracecode = UUID.randomUUID().toString().replaceAll("-", "") + MerchantHelper.getMerchantData(prosesBayarMatrix.this, "idm");
        initialCode = "002";
        initialStatus = "PENDING";
        Log.d("PLS_TRACE", "PLS_TRACE " + tracecode);
        // Device local time in dd.MM.yy HH:mm form; saveTransaction reuses it when the server
        // sends no usable time.
        nowTime = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault()).format(new Date());
        ContentValues values = new ContentValues();
        values.put("tracecode", tracecode);
        values.put("accnumber", extraAccNumber1);
        values.put("nominal", "Rp. " + totalBayar);
        values.put("transactiontime", nowTime);
        values.put("transactionstatus", initialCode);
        values.put("status", initialStatus);
        values.put("display_product", providerName);
        values.put("info", tagihanDate);
        values.put("detail_transaksi", "tagihan");
        values.put("datetime", dateTime);
        // SQLiteDatabase.insert returns the new rowid, or -1 on failure; the value is kept for the
        // later rowid= updates.
        riwayatRowId = database.insert("tabel_riwayat", null, values);

        ContentValues values2 = new ContentValues();
        values2.put("tracecode", tracecode);
        // Server-supplied columns start as dashes, and saveTransaction fills them from the reply.
        values2.put("inquirycode", "-");
        values2.put("responsecode", initialCode);
        values2.put("referencecode", "-");
        values2.put("responsestatus", "-");
        values2.put("responsetime", "-");
        values2.put("accnumber1", extraAccNumber1);
        values2.put("accnumber2", extraAccNumber2);
        values2.put("accnumber3", extraAccNumber3);
        values2.put("contactnumber", "-");
        values2.put("nominal", billNominal);
        values2.put("adminfee", billAdminFee);
        values2.put("billingperiod", tagihanDate);
        values2.put("ref1", extraRef1);
        values2.put("ref2", extraRef2);
        values2.put("ref3", extraRef3);
        values2.put("info", "-");
        values2.put("additionaldata", "-");
        values2.put("tanggal_transaksi", nowTime);
        values2.put("total_bayar", totalBayar);
        values2.put("accname", extraAccName);
        values2.put("status", initialStatus);
        values2.put("display_product", providerName);
        values2.put("datetime", dateTime);
        tagihanRowId = database.insert("tabel_riwayat_tagihan", null, values2);

        // The string forms are compared against -1 just below.
        riwayatId = String.valueOf(riwayatRowId);
        tagihanId = String.valueOf(tagihanRowId);

        // Either insert failing aborts the payment before any request is sent.
        if (riwayatId.equals("-1") || tagihanId.equals("-1")) {
            // Both ids come from String.valueOf of a long, so neither is empty or null and this
            // inner test is false. The else branch runs and deletes this trace code's rows from
            // both tables, removing whichever insert did succeed.
            if (riwayatId.equals("") && (riwayatId == null || tagihanId.equals("")) && tagihanId == null) {
                if (!riwayatId.equals("") || riwayatId != null) {
                    database.delete("tabel_riwayat", "tracecode=?", new String[]{tracecode});
                } else if (!tagihanId.equals("") || tagihanId != null) {
                    database.delete("tabel_riwayat_tagihan", "tracecode=?", new String[]{tracecode});
                }
            } else {
                database.delete("tabel_riwayat", "tracecode=?", new String[]{tracecode});
                database.delete("tabel_riwayat_tagihan", "tracecode=?", new String[]{tracecode});
            }

            Toast.makeText(this, "Transaksi GAGAL dilakukan, silahkan coba kembali", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Both rows exist, so the payment request goes out.
            new PaymentTask().execute();
        }
    }

    /**
     * Sends the payment request with the Intent's bill data and the local trace code, and parses
     * the XML reply into the shared fields. onPostExecute then chooses among a JSON error message,
     * the timeout path, the 900 and 890 dialogs, and scheduleStatusCheck.
     */
    private class PaymentTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... f_url) {
            // An empty string marks no reply for onPostExecute.
            prabayarResponse = "";
            String param_idm, param_pin;
            param_idm = MerchantHelper.getMerchantData(prosesBayarMatrix.this, "idm");
            param_pin = MerchantHelper.getMerchantData(prosesBayarMatrix.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarMatrix.this, "tn");

            String xmlBilling = null;

            try {

                // Request body: merchant credentials from MerchantHelper, versionKey, the value of
                // prefs.getImei(), and the local trace code as tracekey. It also carries product,
                // account and contact data, nominal, admin fee and the original admin fee extra,
                // refs and inquiry code from the Intent, plus payment method and location.
                xmlBilling = "<transaction>" +
                        "<transactioncode>pasti-pembayaran</transactioncode>" +
                        "<custno>" + MerchantHelper.getMerchantData(prosesBayarMatrix.this, "idm") + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(prosesBayarMatrix.this, "nh") + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(prosesBayarMatrix.this, "imei") + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(prosesBayarMatrix.this, "-") + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(prosesBayarMatrix.this, "pn") + "</custpin>" +
                        "<versionkey>" + versionKey + "</versionkey>" +
                        "<imei>" + prefs.getImei() + "</imei>" +
                        "<tracekey>" + tracecode + "</tracekey>" +
                        "<userid>" + param_idm + "</userid>" +
                        "<userpin>" + param_pin + "</userpin>" +
                        "<signature>YOUR_SIGNATURE</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "<productcode>" + extraProductCode + "</productcode>" +
                        "<applicable>" + paymentMethod + "</applicable>" +
                        "<accnumber1>" + extraAccNumber1 + "</accnumber1>" +
                        "<accnumber2>" + extraAccNumber2 + "</accnumber2>" +
                        "<accnumber3>" + extraAccNumber3 + "</accnumber3>" +
                        "<contactnumber>" + extraContactNumber + "</contactnumber>" +
                        "<nominal>" + extraNominal + "</nominal>" +
                        "<adminfee>" + extraAdminFee + "</adminfee>" +
                        "<adminfeejatis>" + extraAdminFeeOri + "</adminfeejatis>" +
                        "<ref1>" + extraRef1 + "</ref1>" +
                        "<ref2>" + extraRef2 + "</ref2>" +
                        "<ref3>" + extraRef3 + "</ref3>" +
                        "<inquirycode>" + extraInquiryCode + "</inquirycode>" +
                        "<gpslat>" + latitude + "</gpslat>" +
                        "<gpslong>" + longitude + "</gpslong>" +
                        "<mocklocation>" + mockLocation + "</mocklocation>" +
                        "</transaction>";

                StringBuilder sbResponse = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {

                    // paymentUrl, with the same 10 s connect and 180 s read limits as the status
                    // checks.
                    URL obj = new URL(paymentUrl);
                    int timeout = Integer.parseInt("180");

                    if (paymentUrl.contains("https")) {
                        HttpsURLConnection connection = (HttpsURLConnection) obj.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeout * 1000);

                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", "" +
                                Integer.toString(xmlBilling.length()));
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarMatrix.this, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        //Send request
                        OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter pw = new PrintWriter(os);
                        pw.write(xmlBilling);
                        pw.flush();
                        pw.close();

                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()));

                        String line;
                        do {
                            line = in.readLine();
                            if (line != null) {
                                sbResponse.append(line);
                            }
                        } while (line != null);
                        in.close();
                    } else {
                        HttpURLConnection connection = (HttpURLConnection) obj.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeout * 1000);

                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", "" +
                                Integer.toString(xmlBilling.length()));
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarMatrix.this, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        //Send request
                        OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter pw = new PrintWriter(os);
                        pw.write(xmlBilling);
                        pw.flush();
                        pw.close();

                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()));
                        String line;
                        do {
                            line = in.readLine();
                            if (line != null) {
                                sbResponse.append(line);
                            }
                        } while (line != null);
                        in.close();
                    }
                    // Set only after the whole body was read; IO failures leave it empty, which
                    // onPostExecute treats as a timeout.
                    prabayarResponse = sbResponse.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                // A body containing the JSON error marker {"status":"ERR" is not XML, so parsing
                // is skipped and onPostExecute shows the server's message.
                if (prabayarResponse.contains("{\"status\":\"ERR\"")) {
                    Log.d("PLS_TRACE", "RES Prabayar JSON nih " + prabayarResponse);
                    return null;
                }
            } catch (Exception e) {
                // Other exceptions also skip parsing; an empty prabayarResponse then takes the
                // timeout path.
                return null;
            }

            // Same tag-by-tag parse as the status tasks; a non-XML body throws, is logged, and
            // leaves the fields unchanged.
            try {
                DocumentBuilderFactory factory = null;
                DocumentBuilder builder = null;
                Document ISOdoc = null;
                factory = DocumentBuilderFactory.newInstance();
                builder = factory.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(prabayarResponse));
                ISOdoc = builder.parse(is);

                NodeList nodesTransactions = ISOdoc.getElementsByTagName("transaction-status");

                for (int s = 0; s < nodesTransactions.getLength(); s++) {
                    Element fstTransactionsElmnt = (Element) nodesTransactions.item(s);

                    NodeList fstNmElmntLst00 = fstTransactionsElmnt.getElementsByTagName("tracecode");
                    if (fstNmElmntLst00.getLength() > 0) {
                        Element fstNmElmnt00 = (Element) fstNmElmntLst00.item(0);
                        serverTracecode = getElementText(fstNmElmnt00);
                    }
                    NodeList fstNmElmntLstz = fstTransactionsElmnt.getElementsByTagName("transactionstatus");
                    if (fstNmElmntLstz.getLength() > 0) {
                        Element fstNmElmntz = (Element) fstNmElmntLstz.item(0);
                        // An absent tag leaves serverStatus null. onPostExecute then reaches
                        // scheduleStatusCheck, which sets transactionStatus to 002 and schedules a
                        // poll.
                        serverStatus = getElementText(fstNmElmntz);
                        transactionStatus = serverStatus;
                    }
                    NodeList fstNmElmntLst0 = fstTransactionsElmnt.getElementsByTagName("transactiontime");
                    if (fstNmElmntLst0.getLength() > 0) {
                        Element fstNmElmnt0 = (Element) fstNmElmntLst0.item(0);
                        serverTransactionTimeValue = getElementText(fstNmElmnt0);
                    }
                    NodeList fstNmElmntLst2 = fstTransactionsElmnt.getElementsByTagName("inquirycode");
                    if (fstNmElmntLst2.getLength() > 0) {
                        Element fstNmElmnt2 = (Element) fstNmElmntLst2.item(0);
                        serverInquiryCode = getElementText(fstNmElmnt2);
                    }
                    NodeList fstNmElmntLst3 = fstTransactionsElmnt.getElementsByTagName("responsecode");
                    if (fstNmElmntLst3.getLength() > 0) {
                        Element fstNmElmnt3 = (Element) fstNmElmntLst3.item(0);
                        serverResponseCode = getElementText(fstNmElmnt3);
                    }
                    NodeList fstNmElmntLst4 = fstTransactionsElmnt.getElementsByTagName("referencecode");
                    if (fstNmElmntLst4.getLength() > 0) {
                        Element fstNmElmnt4 = (Element) fstNmElmntLst4.item(0);
                        serverReferenceCode = getElementText(fstNmElmnt4);
                    }
                    NodeList fstNmElmntLst5 = fstTransactionsElmnt.getElementsByTagName("responsestatus");
                    if (fstNmElmntLst5.getLength() > 0) {
                        Element fstNmElmnt5 = (Element) fstNmElmntLst5.item(0);
                        serverResponseStatus = getElementText(fstNmElmnt5);
                    }
                    NodeList fstNmElmntLst6 = fstTransactionsElmnt.getElementsByTagName("responsetime");
                    if (fstNmElmntLst6.getLength() > 0) {
                        Element fstNmElmnt6 = (Element) fstNmElmntLst6.item(0);
                        serverResponseTime = getElementText(fstNmElmnt6);
                    }
                    NodeList fstNmElmntLst7 = fstTransactionsElmnt.getElementsByTagName("accnumber1");
                    if (fstNmElmntLst7.getLength() > 0) {
                        Element fstNmElmnt7 = (Element) fstNmElmntLst7.item(0);
                        serverAccNumber1 = getElementText(fstNmElmnt7);
                    }
                    NodeList fstNmElmntLst8 = fstTransactionsElmnt.getElementsByTagName("accnumber2");
                    if (fstNmElmntLst8.getLength() > 0) {
                        Element fstNmElmnt8 = (Element) fstNmElmntLst8.item(0);
                        serverAccNumber2 = getElementText(fstNmElmnt8);
                    }
                    NodeList fstNmElmntLst9 = fstTransactionsElmnt.getElementsByTagName("accnumber3");
                    if (fstNmElmntLst9.getLength() > 0) {
                        Element fstNmElmnt9 = (Element) fstNmElmntLst9.item(0);
                        serverAccNumber3 = getElementText(fstNmElmnt9);
                    }
                    NodeList fstNmElmntLst10 = fstTransactionsElmnt.getElementsByTagName("contactnumber");
                    if (fstNmElmntLst10.getLength() > 0) {
                        Element fstNmElmnt10 = (Element) fstNmElmntLst10.item(0);
                        serverContactNumber = getElementText(fstNmElmnt10);
                    }
                    NodeList fstNmElmntLst11 = fstTransactionsElmnt.getElementsByTagName("balance");
                    if (fstNmElmntLst11.getLength() > 0) {
                        Element fstNmElmnt11 = (Element) fstNmElmntLst11.item(0);
                        balance = getElementText(fstNmElmnt11);
                    }
                    NodeList fstNmElmntLst82 = fstTransactionsElmnt.getElementsByTagName("nominal");
                    if (fstNmElmntLst82.getLength() > 0) {
                        Element fstNmElmnt82 = (Element) fstNmElmntLst82.item(0);
                        serverNominal = getElementText(fstNmElmnt82);
                    }
                    NodeList fstNmElmntLst12 = fstTransactionsElmnt.getElementsByTagName("adminfee");
                    if (fstNmElmntLst12.getLength() > 0) {
                        Element fstNmElmnt12 = (Element) fstNmElmntLst12.item(0);
                        adminFee = getElementText(fstNmElmnt12);
                    }
                    NodeList fstNmElmntLst13 = fstTransactionsElmnt.getElementsByTagName("billingperiod");
                    if (fstNmElmntLst13.getLength() > 0) {
                        Element fstNmElmnt13 = (Element) fstNmElmntLst13.item(0);
                        billingPeriod = getElementText(fstNmElmnt13);
                    }
                    NodeList fstNmElmntLst113 = fstTransactionsElmnt.getElementsByTagName("ref1");
                    if (fstNmElmntLst113.getLength() > 0) {
                        Element fstNmElmnt113 = (Element) fstNmElmntLst113.item(0);
                        serverRef1 = getElementText(fstNmElmnt113);
                    }
                    NodeList fstNmElmntLst123 = fstTransactionsElmnt.getElementsByTagName("ref2");
                    if (fstNmElmntLst123.getLength() > 0) {
                        Element fstNmElmnt123 = (Element) fstNmElmntLst123.item(0);
                        serverRef2 = getElementText(fstNmElmnt123);
                    }
                    NodeList fstNmElmntLst133 = fstTransactionsElmnt.getElementsByTagName("ref3");
                    if (fstNmElmntLst133.getLength() > 0) {
                        Element fstNmElmnt133 = (Element) fstNmElmntLst133.item(0);
                        serverRef3 = getElementText(fstNmElmnt133);
                    }
                    NodeList fstNmElmntLst14 = fstTransactionsElmnt.getElementsByTagName("Info");
                    if (fstNmElmntLst14.getLength() > 0) {
                        Element fstNmElmnt14 = (Element) fstNmElmntLst14.item(0);
                        serverInfo = getElementText(fstNmElmnt14);
                    }
                    try {

                        additionalData = "-";
                        NodeList fstNmElmntLst142 = fstTransactionsElmnt.getElementsByTagName("additionaldata");
                        for (int o = 0; o < fstNmElmntLst142.getLength(); o++) {

                            Element fstNmElmnt142 = (Element) fstTransactionsElmnt.getElementsByTagName("referenceBPJS").item(0);
                            referenceBpjs = getElementText(fstNmElmnt142);
                        }
                    } catch (Exception e) {
                        referenceBpjs = "-";
                    }
                    try {
                        Element fstNmElmnt143 = (Element) fstTransactionsElmnt.getElementsByTagName("noresi").item(0);
                        noResi = getElementText(fstNmElmnt143);
                        Log.d("TELCO", "listrik_pasca_noresi " + noResi);
                    } catch (Exception e) {
                        noResi = "-";
                    }
                    try {
                        Element fstNmElmnt143 = (Element) fstTransactionsElmnt.getElementsByTagName("namaoperator").item(0);
                        operatorName = getElementText(fstNmElmnt143);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_namaoperator " + operatorName);
                    } catch (Exception e) {
                        operatorName = "jatis";
                    }
                    try {
                        Element fstNmElmnt143 = (Element) fstTransactionsElmnt.getElementsByTagName("namabiller").item(0);
                        billerName = getElementText(fstNmElmnt143);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_namabiller " + billerName);
                    } catch (Exception e) {
                        billerName = "jatis";
                    }
                    NodeList fstNmElmntLst15 = fstTransactionsElmnt.getElementsByTagName("infolpi");
                    if (fstNmElmntLst15.getLength() > 0) {
                        Element fstNmElmnt15 = (Element) fstNmElmntLst15.item(0);
                        infoLpi = getElementText(fstNmElmnt15);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String f_url) {
            // Runs on the UI thread. The order of checks matters: the JSON error test comes first
            // because such a body is not empty, then the empty-body test, then the 890 and 900
            // codes, and only then the normal status handling.
            Log.d("PLS_TRACE", "Done onPostExecute Prabayar");

            if (prabayarResponse.contains("{\"status\":\"ERR\"")) {
                loadingDialog.dismiss();
                // A [ anywhere in the body selects the array form of the error display; both calls
                // receive finish as their first argument.
                if (prabayarResponse.contains("[")) {
                    prefs.showJsonErrorArray("finish", prabayarResponse);
                } else {
                    prefs.showJsonMessage("finish", prabayarResponse);
                }
            } else {
                // An empty body means no reply arrived, from a connection error or the read
                // timeout. Instead of being marked failed, the rows are saved as pending 002,
                // paymentState 02 keeps saveTransaction from finishing, and the user is asked
                // whether to run a check.
                if (prabayarResponse.equals("") || prabayarResponse == null) {
                    Log.d("PLS_TRACE", "response_pulsa == null");
                    Toast.makeText(prosesBayarMatrix.this, "TIME OUT!", Toast.LENGTH_LONG).show();
                    // saveTransaction cannot parse this dd.MM.yy HH:mm text with its yyMMddHHmmSS
                    // pattern, so the parse fails and it falls back to nowTime; either way the
                    // rows get the local time.
                    serverTransactionTimeValue = nowTime;
                    transactionStatus = "002";
                    paymentState = "02";
                    saveTransaction("SUKSES");
                    loadingDialog.dismiss();
                    AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarMatrix.this).create();
                    alertDialog.setTitle("Request Timeout");
                    alertDialog.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                    // Yes runs TransactionCheckTask with the local trace code; No closes the
                    // screen and leaves the rows pending.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new TransactionCheckTask().execute();
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Toast.makeText(prosesBayarMatrix.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                    alertDialog.show();
                } else {
                    Log.d("PLS_TRACE", "response_pulsa != null");
                    // 890 and 900 are handled before the generic path; every other code, including
                    // a missing one, goes to scheduleStatusCheck.
                    if (!"890".equals(serverStatus)) {
                        // 900: the rows are saved as GAGAL with that code, and the only button
                        // logs out by opening LoginActivity and closing this screen.
                        if ("900".equals(serverStatus)) {
                            loadingDialog.dismiss();
                            transactionStatus = "900";
                            paymentState = "02";
                            // paymentState is set to 02 before saving; with code 900,
                            // saveTransaction takes its failure branch.
                            saveTransaction("GAGAL");
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(prosesBayarMatrix.this);
                            alertDialog.setTitle("Device Berbeda!");
                            alertDialog.setMessage("Anda telah mengganti device untuk akun ini, silahkan login di device yg terdaftar.");
                            alertDialog.setPositiveButton("Log out",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            Intent i = new Intent(prosesBayarMatrix.this, LoginActivity.class);
                                            startActivity(i);
                                            finish();
                                        }
                                    });
                            // Not cancelable, so the dialog can only be left through the log-out
                            // button.
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        } else {
                            // For codes other than 203, the loading dialog stays open through the
                            // 15-second wait and is dismissed by DelayedStatusTask.
                            scheduleStatusCheck();
                            Log.d("TLP_BILL_HSL", balance +
                                    " -" + serverTracecode +
                                    " -" + serverStatus +
                                    " -" + serverTransactionTimeValue +
                                    " -" + serverInquiryCode +
                                    " -" + serverResponseCode +
                                    "-" + serverReferenceCode +
                                    "-" + serverResponseStatus +
                                    "-" + serverResponseTime +
                                    "-" + serverAccNumber1 +
                                    "-" + serverAccNumber2 +
                                    "-" + serverAccNumber3 +
                                    "-" + serverContactNumber +
                                    "-" + serverNominal +
                                    "-" + adminFee +
                                    "-" + billingPeriod +
                                    "-" + serverRef1 +
                                    "-" + serverRef2 +
                                    "-" + serverRef3 +
                                    "-" + serverInfo + "-"
                                    + additionalData + "-"
                            );
                        }
                    } else {
                        // 890: the rows are saved as GAGAL with code 890, and the user is offered
                        // the store page for this package.
                        Toast.makeText(prosesBayarMatrix.this, "Update Aplikasi!", Toast.LENGTH_LONG).show();
                        loadingDialog.dismiss();
                        transactionStatus = "890";
                        paymentState = "02";
                        saveTransaction("GAGAL");
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(prosesBayarMatrix.this);
                        alertDialog.setTitle("Update Aplikasi!");
                        alertDialog.setMessage("Transaksi anda gagal. Silahkan update aplikasi sebelum melakukan transaksi");
                        alertDialog.setPositiveButton("Ya",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        final String appPackageName = getPackageName();
                                        Log.d("PCN", appPackageName);
                                        try {
                                            // Opens the store app through a market: URI; when no
                                            // app handles it, the ActivityNotFoundException falls
                                            // back to the web listing.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                        finish();
                                    }
                                });
                        alertDialog.setNegativeButton("Tidak",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        Toast.makeText(prosesBayarMatrix.this, "Transaksi anda gagal silahkan update aplikasi secara manual pada menu Saya", Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                });
                        alertDialog.show();
                    }

                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Shows the payment loading dialog before the request. Back and outside touches cannot
            // cancel it, so the user waits for the reply or the 180-second read limit.
            super.onPreExecute();
            LayoutInflater inflator = LayoutInflater.from(prosesBayarMatrix.this);
            View layout = inflator.inflate(R.layout.pls_loading, null);
            loadingDialog = new Dialog(prosesBayarMatrix.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(layout);
            // The image view with id siapboss gets the payment image for this dialog.
            ImageView paymentImage = (ImageView) layout.findViewById(R.id.siapboss);
            paymentImage.setImageResource(R.drawable.siapboss_lp);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

    }

    private void openPrintScreen() {
        // Starts the receipt Activity with the shop, bill and reply details taken from the Intent
        // extras and the parsed reply.
        Intent intent = new Intent(prosesBayarMatrix.this, printPembayaranMatrix.class);
        intent.putExtra("nama_toko", storeName);
        intent.putExtra("alamat_toko", storeAddress);
        // Status word computed by saveTransaction just before this call.
        intent.putExtra("status_transaksi", status);
        intent.putExtra("inquiry_transactionstatus", transactionStatus);
        // Raw server time string, not the reformatted formattedTime.
        intent.putExtra("inquiry_transactiontime", serverTransactionTimeValue);
        intent.putExtra("inquiry_expired", extraInquiryExpired);
        intent.putExtra("listrik_pasca_nominal", billNominal);
        intent.putExtra("listrik_pasca_adminfee", billAdminFee);
        intent.putExtra("new_total_bayar", totalBayar);
        intent.putExtra("listrik_pasca_accname", extraAccName);
        intent.putExtra("listrik_pasca_billingperiod", tagihanDate);
        intent.putExtra("listrik_pasca_accnumber1", extraAccNumber1);
        intent.putExtra("provider_name", providerName);
        intent.putExtra("tarif_daya", tarifDaya);
        intent.putExtra("listrik_pasca_noresi", noResi);
        intent.putExtra("listrik_pasca_namaoperator", operatorName);
        intent.putExtra("listrik_pasca_namabiller", billerName);
        intent.putExtra("reference_telco", referenceBpjs);

        // Request code 100; this screen finishes right after, on the branch below.
        startActivityForResult(intent, 100);
        // Every call site in saveTransaction passes 000, 001, 002 or 003, so the first branch runs
        // and this screen finishes; refreshBalance covers any other code.
        if (transactionStatus.equals("000") || transactionStatus.equals("001") ||
                transactionStatus.equals("002") || transactionStatus.equals("003"))
            updateBalanceAndFinish();
        else
            refreshBalance();

    }

    /**
     * Applies the balance from the last parsed reply to the screen, tabel_setting and the
     * MerchantInfo preferences, then finishes. With no balance in the reply, it only finishes.
     */
    public void updateBalanceAndFinish() {
        if (balance != null && !balance.equals("")) {
            // A non-numeric balance throws NumberFormatException here, before any of the three
            // stores is written.
            double dd = Double.parseDouble(balance);
            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            String formattedBal = df.format(dd);

            Log.d("New deposito", balance);

            // Same Rp. prefix and US grouping as refreshBalance, so 250000 is shown as Rp.
            // 250,000.
            TagihanMatrix.setBalanceText("Rp. " + formattedBal);

            // Same statement refreshBalance uses, writing the unformatted value to the saldo row.
            String sql = "UPDATE tabel_setting SET text1='" + balance + "' WHERE kode ='saldo'";
            database.execSQL(sql);

            // commit writes the preference synchronously, before finish runs; the stored value is
            // the unformatted balance string.
            SharedPreferences.Editor editor = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit();
            editor.putString("balance", balance);
            editor.commit();
        }
        // Finishes whether or not a balance was present.
        finish();
    }
}
