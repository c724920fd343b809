/*
 * Carries one water-bill payment from submission to a settled result. onCreate collects the bill
 * details from the launching intent. When the device is online, saveAndSubmitPayment records the
 * transaction as pending in tabel_riwayat and tabel_riwayat_tagihan under a fresh trace code, and
 * PaymentTask then posts it as XML. PaymentTask, StatusCheckTask and TimeoutCheckTask write their
 * parsed replies into the same activity fields, and saveTransaction reads those fields to update
 * both stored rows by rowid. The status code and the print flag decide whether the receipt screen
 * opens, the balance is refreshed, the user is asked to check again, or the screen closes.
 */
package lpi.myboss.Tagihan.Air;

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
import android.text.TextUtils;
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
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.util2.MerchantHelper;

/**
 * onCreate sets no content view, so while the payment runs the user sees only the loading dialog,
 * toasts and alert dialogs. All state lives in plain fields that the activity methods and the
 * three background tasks read and write directly. A task's parsed reply reaches saveTransaction
 * and openPrintScreen only through these fields, never through a task's return value. Keep that in
 * mind before moving any assignment into a local variable.
 */
public class prosesBayarAir extends Activity {
    /**
     * Fields ending in Response hold text parsed from the server's transaction-status element. The
     * payment task and both status-check tasks write the same fields, so saveTransaction and
     * openPrintScreen see the values of the last reply that was parsed. A later check that omits a
     * tag either keeps the earlier value or resets it to NULL, depending on the tag.
     */
    String adminFeeResponse;

    /**
     * Rowid returned when the pending row is inserted into tabel_riwayat_tagihan. The insert gives
     * -1 on failure, which saveAndSubmitPayment checks through its text form. saveTransaction
     * later updates exactly this row with a rowid condition, so it must not be reassigned between
     * the insert and the final update.
     */
    long billRowId;

    String totalPriceResponse;

    String billingPeriodResponse;

    String ref1Response;
    String ref2Response;

    String infoLpiResponse;

    String ref3Response;

    String infoResponse;

    String additionalDataResponse;

    /**
     * Raw body of the latest status check. Each check task resets it to an empty string before
     * sending. A failed exchange therefore leaves it empty, and that task's onPostExecute takes
     * its timeout branch instead of saving a result.
     */
    String checkResponseBody;

    /**
     * Created in onCreate. It supplies the stored date-time text, the device IMEI sent in the imei
     * tag of the payment request, and the display of JSON error replies in PaymentTask.
     */
    MerchantHelper sessionPrefs;

    /**
     * Time written into both history rows by saveTransaction, in day.month.two-digit-year
     * hour:minute form. It comes from the server's transaction time when that parses, and from
     * formattedDate otherwise.
     */
    String transactionTime;

    /**
     * Loading dialog shared by the tasks. PaymentTask and StatusCheckTask each build a new one and
     * store it here. TimeoutCheckTask builds none and dismisses the one PaymentTask left showing,
     * so every step that ends the flow must dismiss this reference or the screen stays blocked.
     */
    Dialog progressDialog;

    /**
     * Inquiry expiry text from the launching intent, passed unchanged to the receipt screen as
     * inquiry_expired.
     */
    String inquiryExpired;

    /**
     * Admin fee values from the inquiry step. The first is sent in the adminfee tag and the second
     * in the adminfeejatis tag of the payment request. The contact number goes into contactnumber.
     */
    String adminFeeIntent;
    String adminFeeOriginalIntent;
    String contactNumberIntent;

    /**
     * Rowid of the pending summary row in tabel_riwayat. It is the counterpart of billRowId, and
     * saveTransaction updates that row through it.
     */
    long historyRowId;
    /**
     * Opened in onCreate and closed in onDestroy, so it is open for the whole lifetime of the
     * activity.
     */
    private DataSyncHelper configHelper;

    /**
     * Product name from the provider_name extra. It is stored in the display_product column of
     * both tables on insert and on update, and passed to the receipt screen.
     */
    String providerName;

    String amount;

    /**
     * Handle from dbHelper.getReadableDatabase(). Despite the name of the call, the class uses it
     * for inserts, updates, deletes and raw UPDATE statements, not only for reads.
     */
    SQLiteDatabase database;

    /**
     * Local submission time in dd.MM.yy HH:mm form, set once in saveAndSubmitPayment. It is the
     * first value stored in the transactiontime columns. It is also the fallback whenever the
     * server time is missing or cannot be parsed, including the payment timeout path.
     */
    String formattedDate;

    /**
     * PENDING label written with the first insert. saveTransaction later replaces it with SUKSES,
     * PENDING or GAGAL according to statusCode.
     */
    String initialStatus;

    /**
     * Code 002 written with the first insert, into transactionstatus and responsecode.
     * saveTransaction's mapping also counts 002 as pending, so a row that is never updated reads
     * as pending.
     */
    String initialStatusCode;

    /**
     * Payment endpoint, resolved once through MerchantHelper.replaceBaseUrl when the activity
     * object is constructed. PaymentTask posts to it and chooses HTTPS or plain HTTP from its
     * text.
     */
    final String paymentUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.pamPayUrl);
    String pinIntent;

    /**
     * Print extra from the intent. saveTransaction compares it with "1": when it matches, settled
     * or pending results open the receipt screen; otherwise they end with a status message.
     */
    String printFlag;
    /**
     * Reference code parsed from the reply and stored in the referencecode column of
     * tabel_riwayat_tagihan. It is distinct from the fixed referencecode text the requests send.
     */
    String referenceCode;

    /**
     * Response status text from the reply, written to the responsestatus column by
     * saveTransaction.
     */
    String responseStatus;
    String responseTime;
    /**
     * responseStatusCode is the transaction status as the server returned it. PaymentTask's
     * onPostExecute branches on it for 890 and 900, and scheduleStatusCheck checks it for 203.
     * StatusCheckTask copies its parsed status into it; TimeoutCheckTask does not, so after an
     * automatic check it still holds the payment reply's code.
     */
    String responseCode, responseStatusCode;
    String dateTime;
    /**
     * The NULL default is replaced in onCreate by the biller extra. That value is null when the
     * extra is absent, and it goes into the biller tag of the request.
     */
    String billerIntent = "NULL";
    /**
     * Sent in the applicable tag. onCreate replaces it with the metode_transaksi extra and keeps
     * saldo only if reading that extra throws.
     */
    String paymentMethod = "saldo";

    /**
     * GPS latitude, longitude and mock-location flag from the intent, sent in gpslat, gpslong and
     * mocklocation. onCreate falls back to 0, 0 and 2 if reading them throws.
     */
    String latitude;
    String mockLocation;
    String longitude;
    /**
     * Source of the database handle. It is kept as a field for the activity's lifetime.
     */
    DatabaseHelper dbHelper;
    /**
     * Starts at 01. saveTransaction sets it to 02 when the status code maps to a failed result.
     */
    String retryState = "01";
    String statusMessage;
    String contactNumberResponse;
    String accNumber1Response;
    String accNumber2Response;
    String accNumber3Response;
    String accNumber;

    /**
     * Status code that saveTransaction maps to a state: 000 gives SUKSES, 001 to 003 give PENDING,
     * and anything else gives GAGAL. It is set from parsed replies and also set directly by
     * PaymentTask's outcome branches: 002 on a timeout, 890 and 900 on those replies.
     * scheduleStatusCheck defaults it to 002 when the reply carried no status.
     */
    String statusCode;

    /**
     * Balance returned with the reply. finishWithBalance shows and stores it only when it is
     * non-null and non-empty; otherwise the stored balance is left alone.
     */
    String balanceResponse;

    /**
     * Inquiry nominal and admin fee from the intent. These, not the reply values, fill the nominal
     * and adminfee columns of tabel_riwayat_tagihan and the amount extras of the receipt screen.
     */
    String inquiryNominalIntent;
    String inquiryAdminFeeIntent;
    /**
     * Nominal sent in the payment request's nominal tag. The stored rows use the inquiry values
     * instead.
     */
    String nominalIntent;

    String accNameIntent;

    String productCodeIntent;
    String accNumber1Intent;
    String accNumber2Intent;
    String accNumber3Intent;

    /**
     * Trace code made in saveAndSubmitPayment. It keys both local rows and is sent as tracekey
     * with the payment and as tracecode with each status check. The 203 updates also select rows
     * by it. Every task reads it, so it must be set before any of them runs.
     */
    String traceCodeGenerated;
    String traceCodeIntent;

    String billRowIdText;

    String transactionTimeIntent;
    String nominalResponse;
    /**
     * firstCheckState becomes 02 when PaymentTask ends on a timeout, an 890 reply or a 900 reply.
     * After that, saveTransaction handles a 002 status by refreshing the balance instead of
     * opening the receipt or finishing. statusCheckState is set to 02 when a manual status check
     * returns a usable reply.
     */
    String firstCheckState = "01", statusCheckState = "01";
    String statusText;
    /**
     * Status endpoint used by both check tasks, resolved the same way and at the same time as
     * paymentUrl.
     */
    final String statusUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.trxMutationUrl);
    int timeoutMillis = 60000;
    /**
     * Total to pay from the inquiry step. tabel_riwayat stores it with the prefix Rp. and a space,
     * so a total of 52.500 is stored as Rp. 52.500. tabel_riwayat_tagihan stores it bare in
     * total_bayar, and the receipt gets it as new_total_bayar.
     */
    String totalPaymentIntent;
    /**
     * Sent as totalharga in the request. onCreate overwrites the NULL default with the extra.
     */
    String totalPriceIntent = "NULL";
    /**
     * Server transaction time text from the latest parsed reply. saveTransaction parses it for the
     * stored time, and openPrintScreen passes the raw text on. PaymentTask's timeout branch sets
     * it to formattedDate.
     */
    String transactionTimeValue;
    String traceCodeResponse;
    String inquiryCodeResponse;
    String inquiryCodeIntent;

    /**
     * Sent in the versionkey tag of the payment request. An 890 reply to that request leads to the
     * update-app dialog in PaymentTask.
     */
    String versionKey = "3.0.250219.0";

    String storeNameIntent;
    String storeAddressIntent;

    /**
     * Rowids converted to text. saveAndSubmitPayment compares them with -1 to detect a failed
     * insert.
     */
    String historyRowIdText;

    String displayProductIntent;
    String billingDateIntent;
    String billingPeriodIntent;
    String ref1Intent;

    String ref2Intent;

    String ref3Intent;

    String infoText;

    /**
     * The Intent fields below start as the text NULL, but onCreate overwrites each of them with
     * getStringExtra, which returns null when the extra is missing. In the request string, a null
     * concatenates as the text null, not NULL.
     */
    String pamNameIntent = "NULL";

    String responseBody;

    String noresiIntent = "NULL";
    String pinaltyIntent = "NULL";
    String meterNumberIntent = "NULL";
    String isPinaltyIntent = "NULL";
    String isSurabayaIntent = "NULL";
    String tariffCodeIntent = "NULL";
    String dueDateIntent = "NULL";
    String meterReadingIntent = "NULL";
    String retributionIntent = "NULL";
    String isDetailPriceIntent = "NULL";
    String periodIntent1 = "NULL";
    String priceIntent1 = "NULL";
    String periodIntent2 = "NULL";
    String priceIntent2 = "NULL";
    String periodIntent3 = "NULL";
    String priceIntent3 = "NULL";
    String periodIntent4 = "NULL";
    String priceIntent4 = "NULL";
    String periodIntent5 = "NULL";
    String priceIntent5 = "NULL";
    String periodIntent6 = "NULL";
    String priceIntent6 = "NULL";
    String addressIntent = "NULL";
    String usageIntent = "NULL";
    String stampDutyIntent = "NULL";
    String nonAirPaymentIntent = "NULL";
    String chargeIntent = "NULL";
    String tariffClassIntent = "NULL";
    String pamAdminIntent = "NULL";
    String maintenanceIntent = "NULL";
    /**
     * The Response fields below start as the text NULL. The parsers set each back to NULL when its
     * tag is absent, so the receipt screen gets NULL rather than a Java null for a missing field.
     */
    String receiptNoResponse = "NULL";
    String pamName;
    String penaltyResponse = "NULL";
    String meterNumberResponse = "NULL";
    String billerResponse = "NULL";
    String isPenaltyResponse = "NULL";
    String isSurabayaResponse = "NULL";
    String receiptResponse = "NULL";
    String tariffCodeResponse = "NULL";
    String dueDateResponse = "NULL";
    String meterReadingResponse = "NULL";
    String retributionResponse = "NULL";
    String isDetailResponse = "NULL";
    String periodResponse1 = "NULL";
    String priceResponse1 = "NULL";
    String periodResponse2 = "NULL";
    String priceResponse2 = "NULL";
    String periodResponse3 = "NULL";
    String priceResponse3 = "NULL";
    String periodResponse4 = "NULL";
    String priceResponse4 = "NULL";
    String periodResponse5 = "NULL";
    String priceResponse5 = "NULL";
    String periodResponse6 = "NULL";
    String priceResponse6 = "NULL";
    String accNameResponse = "NULL";
    String addressResponse = "NULL";
    String pamNameResponse = "NULL";
    String usageResponse = "NULL";
    String stampDutyResponse = "NULL";
    String nonAirPaymentResponse = "NULL";
    String chargeResponse = "NULL";
    String tariffClassResponse = "NULL";
    String pamAdminResponse = "NULL";
    String maintenanceResponse = "NULL";

    /**
     * Sends the payment once and parses the reply into the activity fields. onPreExecute shows the
     * loading dialog, and doInBackground does the network and XML work. onPostExecute then decides
     * the next step only from responseBody and the fields the parse filled.
     */
    private class PaymentTask extends AsyncTask<String, String, String> {
        private PaymentTask() {
        }

        /**
         * Builds the payment XML, posts it and keeps the body in responseBody. A body holding a
         * JSON error status is left unparsed; any other body is parsed as XML, and each
         * transaction-status element copies its tags into fields. Errors are printed and
         * swallowed, and every path returns null, so the outcome reaches onPostExecute only
         * through responseBody and the fields.
         */
        @Override
        protected String doInBackground(String... arg0) {
            int length;
            // Reset first so that a failed exchange leaves an empty body, which onPostExecute
            // reads as a timeout.
            prosesBayarAir.this.responseBody = "";
            // The merchant id and PIN go into both the custno and custpin tags and the userid and
            // userpin tags of the request.
            String merchantId = MerchantHelper.getMerchantData(prosesBayarAir.this, "idm");
            String merchantPin = MerchantHelper.getMerchantData(prosesBayarAir.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarAir.this, "tn");

            NodeList n;
            int i;
            Element eElement;

            // Operation name the server receives in transactioncode. Both check tasks send
            // pasti-cek-status instead.
            String transactionCode = "pasti-pembayaran";
            try {
                String url = prosesBayarAir.this.paymentUrl;
                // Values are concatenated straight into the XML. Only the account name and address
                // pass through escapeXml, so an & in them is sent as &amp;. Every other value goes
                // in as plain text, and a null field appears as null. The guid is fetched fresh
                // for this request. standmeter is written twice from the same value, once at top
                // level and once inside detailsurabaya, and detailharga carries six period and
                // price pairs.
                String requestData = "<transaction><transactioncode>"
                        + transactionCode + "</transactioncode><custno>"
                        + MerchantHelper.getMerchantData(prosesBayarAir.this, "idm")
                        + "</custno><custnohp>"
                        + MerchantHelper.getMerchantData(prosesBayarAir.this, "nh")
                        + "</custnohp><custimei>"
                        + MerchantHelper.getMerchantData(prosesBayarAir.this, "imei")
                        + "</custimei><guid>"
                        + MerchantHelper.getUniqueId(prosesBayarAir.this, "-")
                        + "</guid><custpin>"
                        + MerchantHelper.getMerchantData(prosesBayarAir.this, "pn")
                        + "</custpin><versionkey>" + versionKey
                        + "</versionkey><imei>" + sessionPrefs.getImei()
                        + "</imei><tracekey>" + traceCodeGenerated
                        + "</tracekey><userid>" + merchantId
                        + "</userid><userpin>" + merchantPin
                        + "</userpin><signature>SIGNATURE_PLACEHOLDER"
                        + "</signature><referencecode>921837236491823718237918237"
                        + "</referencecode><productcode>" + productCodeIntent
                        + "</productcode><applicable>" + paymentMethod
                        + "</applicable><accnumber1>" + accNumber1Intent
                        + "</accnumber1><accnumber2>" + accNumber2Intent
                        + "</accnumber2><accnumber3>" + accNumber3Intent
                        + "</accnumber3><contactnumber>" + contactNumberIntent
                        + "</contactnumber><nominal>" + nominalIntent
                        + "</nominal><adminfee>" + adminFeeIntent
                        + "</adminfee><adminfeejatis>" + adminFeeOriginalIntent
                        + "</adminfeejatis><ref1>" + ref1Intent
                        + "</ref1><ref2>" + ref2Intent
                        + "</ref2><ref3>" + ref3Intent
                        + "</ref3><inquirycode>" + inquiryCodeIntent
                        + "</inquirycode><accname>" + escapeXml(accNameIntent)
                        + "</accname><billingperiod>" + billingPeriodIntent
                        + "</billingperiod><biller>" + billerIntent
                        + "</biller><ispinalty>" + isPinaltyIntent
                        + "</ispinalty><pinalty>" + pinaltyIntent
                        + "</pinalty><noresi>" + noresiIntent
                        + "</noresi><nomorsambungan>" + meterNumberIntent
                        + "</nomorsambungan><accalamat>" + escapeXml(addressIntent)
                        + "</accalamat><namapam>" + pamNameIntent
                        + "</namapam><pemakaian>" + usageIntent
                        + "</pemakaian><issurabaya>" + isSurabayaIntent
                        + "</issurabaya><standmeter>" + meterReadingIntent
                        + "</standmeter><paytagnonair>" + nonAirPaymentIntent
                        + "</paytagnonair><beban>" + chargeIntent
                        + "</beban><totalharga>" + totalPriceIntent
                        + "</totalharga><golongan>" + tariffClassIntent
                        + "</golongan><adminpdam>" + pamAdminIntent
                        + "</adminpdam><pemeliharaan>" + maintenanceIntent
                        + "</pemeliharaan><materai>" + stampDutyIntent
                        + "</materai>"
                        + "<gpslat>" + latitude
                        + "</gpslat><gpslong>" + longitude
                        + "</gpslong><mocklocation>" + mockLocation
                        + "</mocklocation>"
                        + "<detailsurabaya><kodetarif>" + tariffCodeIntent
                        + "</kodetarif><jatuhtempo>" + dueDateIntent
                        + "</jatuhtempo><standmeter>" + meterReadingIntent
                        + "</standmeter><retribusi>" + retributionIntent
                        + "</retribusi></detailsurabaya><isdetailharga>" + isDetailPriceIntent
                        + "</isdetailharga><detailharga><periodeym1>" + periodIntent1
                        + "</periodeym1><hargatagihan1>" + priceIntent1
                        + "</hargatagihan1><periodeym2>" + periodIntent2
                        + "</periodeym2><hargatagihan2>" + priceIntent2
                        + "</hargatagihan2><periodeym3>" + periodIntent3
                        + "</periodeym3><hargatagihan3>" + priceIntent3
                        + "</hargatagihan3><periodeym4>" + periodIntent4
                        + "</periodeym4><hargatagihan4>" + priceIntent4
                        + "</hargatagihan4><periodeym5>" + periodIntent5
                        + "</periodeym5><hargatagihan5>" + priceIntent5
                        + "</hargatagihan5><periodeym6>" + periodIntent6
                        + "</periodeym6><hargatagihan6>" + priceIntent6
                        + "</hargatagihan6>"
                        + "</detailharga>"
                        + "</transaction>";

                // Collects the reply. readLine strips line breaks, so a multi-line reply ends up
                // as a single line of text.
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    URL myUrl = new URL(url);
                    // 180 seconds, which gives a read timeout of 180000 ms. The connect timeout is
                    // 10000 ms, so an unreachable host fails within about ten seconds, but a slow
                    // reply can hold the task for up to three minutes per read.
                    int timeout = Integer.parseInt("180");
                    // A URL whose text contains https is cast to HttpsURLConnection; otherwise
                    // plain HttpURLConnection is used. Both branches set the same method, headers,
                    // timeouts and body, so a change to one must be made in the other.
                    if (url.contains("https")) {
                        HttpsURLConnection connection = (HttpsURLConnection) myUrl.openConnection();
                        connection.setReadTimeout(timeout * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        // The length is the character count of the XML text.
                        connection.setRequestProperty("Content-Length", String.valueOf(requestData.length()));
                        // The request-key header carries the merchant data stored under tn.
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarAir.this, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        try {
                            //Send request
                            BufferedOutputStream os = new BufferedOutputStream(connection.getOutputStream());
                            // Closing the writer flushes and closes the output stream. That
                            // completes the body before getInputStream waits for the reply.
                            PrintWriter Pout = new PrintWriter(os);
                            Pout.write(requestData);
                            Pout.flush();
                            Pout.close();
                            //Get Response
                            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            // getInputStream throws an IOException for an unreachable host, a
                            // timeout or an HTTP error status. That skips the assignment to
                            // responseBody after the branches.
                            String line;
                            while ((line = in.readLine()) != null) {
                                stringBuilder.append(line);
                            }
                            in.close();
                        } finally {
                            // Disconnect runs in finally, so the connection is released even when
                            // writing or reading throws.
                            connection.disconnect();
                        }
                    } else {
                        // Plain HTTP path. It is identical to the HTTPS one apart from the
                        // connection class.
                        HttpURLConnection connection2 = (HttpURLConnection) myUrl.openConnection();
                        connection2.setReadTimeout(timeout * 1000);
                        connection2.setConnectTimeout(10000);
                        connection2.setRequestMethod("POST");
                        connection2.setRequestProperty("Content-Type", "application/xml");
                        connection2.setRequestProperty("charset", "utf-8");
                        connection2.setRequestProperty("Content-Length", String.valueOf(requestData.length()));
                        connection2.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarAir.this, "tn"));
                        connection2.setUseCaches(false);
                        connection2.setDoInput(true);
                        connection2.setDoOutput(true);
                        try {
                            //Send request
                            BufferedOutputStream os = new BufferedOutputStream(connection2.getOutputStream());
                            PrintWriter Pout = new PrintWriter(os);
                            Pout.write(requestData);
                            Pout.flush();
                            Pout.close();
                            //Get Response
                            BufferedReader in = new BufferedReader(new InputStreamReader(connection2.getInputStream()));
                            String line;
                            while ((line = in.readLine()) != null) {
                                stringBuilder.append(line);
                            }
                            in.close();
                        } finally {
                            connection2.disconnect();
                        }
                    }
                    // Reached only when the whole exchange succeeded. On an IOException,
                    // responseBody keeps the empty string set at the start.
                    prosesBayarAir.this.responseBody = stringBuilder.toString();

                } catch (IOException e4) {
                    // The exception is printed and not rethrown. The empty body is the only signal
                    // of the failure that onPostExecute gets.
                    e4.printStackTrace();
                }
                // A JSON error reply contains the status ERR object. The task returns before the
                // XML parse, and onPostExecute shows the message from the same body.
                if (prosesBayarAir.this.responseBody.contains("{\"status\":\"ERR\"")) {
                    Log.d("PLS_TRACE", "RES Prabayar JSON nih " + prosesBayarAir.this.responseBody);
                    return null;
                }
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(prosesBayarAir.this.responseBody));
                    // Collects transaction-status elements anywhere in the reply. If there are
                    // several, each one overwrites the fields, so the last one wins. If there are
                    // none, no field changes and onPostExecute sees a null status.
                    n = db.parse(is).getElementsByTagName("transaction-status");
                    i = 0;
                    // The index advances at the end of the try. An exception from any element
                    // stops the loop and keeps what earlier elements, and earlier tags of this
                    // one, already set.
                    while (i < n.getLength()) {
                        try {
                            eElement = (Element) n.item(i);
                            NodeList n32 = eElement.getElementsByTagName("tracecode");
                            if (n32.getLength() > 0) {
                                // getElementsByTagName searches all descendants of the element,
                                // and only the first match is read, here and for every tag below.
                                prosesBayarAir.this.traceCodeResponse = getElementText((Element) n32.item(0));
                            }

                            // The status is copied into both responseStatusCode, which
                            // onPostExecute branches on, and statusCode, which saveTransaction
                            // maps to a state. A reply without this tag leaves both as they were.
                            NodeList n4 = eElement.getElementsByTagName("transactionstatus");
                            if (n4.getLength() > 0) {
                                prosesBayarAir.this.responseStatusCode = getElementText((Element) n4.item(0));
                                prosesBayarAir.this.statusCode = prosesBayarAir.this.responseStatusCode;
                            }
                            NodeList n42 = eElement.getElementsByTagName("transactiontime");
                            if (n42.getLength() > 0) {
                                // Kept as raw text. saveTransaction parses it for the stored time,
                                // and openPrintScreen passes it on as inquiry_transactiontime.
                                prosesBayarAir.this.transactionTimeValue = getElementText((Element) n42.item(0));
                            }
                            NodeList n43 = eElement.getElementsByTagName("inquirycode");
                            // The inquiry code from the reply replaces the dash placeholder in the
                            // inquirycode column when saveTransaction runs.
                            if (n43.getLength() > 0) {
                                prosesBayarAir.this.inquiryCodeResponse = getElementText((Element) n43.item(0));
                            }
                            NodeList n5 = eElement.getElementsByTagName("responsecode");
                            if (n5.getLength() > 0) {
                                prosesBayarAir.this.responseCode = getElementText((Element) n5.item(0));
                            }
                            NodeList n53 = eElement.getElementsByTagName("referencecode");
                            if (n53.getLength() > 0) {
                                prosesBayarAir.this.referenceCode = getElementText((Element) n53.item(0));
                            }

                            NodeList n6 = eElement.getElementsByTagName("responsestatus");
                            if (n6.getLength() > 0) {
                                prosesBayarAir.this.responseStatus = getElementText((Element) n6.item(0));
                            }

                            NodeList n7 = eElement.getElementsByTagName("responsetime");
                            if (n7.getLength() > 0) {
                                prosesBayarAir.this.responseTime = getElementText((Element) n7.item(0));
                            }

                            NodeList n8 = eElement.getElementsByTagName("accnumber1");
                            if (n8.getLength() > 0) {
                                prosesBayarAir.this.accNumber1Response = getElementText((Element) n8.item(0));
                            }

                            NodeList n82 = eElement.getElementsByTagName("accnumber2");
                            if (n82.getLength() > 0) {
                                prosesBayarAir.this.accNumber2Response = getElementText((Element) n82.item(0));
                            }

                            NodeList n83 = eElement.getElementsByTagName("accnumber3");
                            if (n83.getLength() > 0) {
                                prosesBayarAir.this.accNumber3Response = getElementText((Element) n83.item(0));
                            }

                            // The contact number from the reply fills the contactnumber column.
                            // Account number 1 from the reply goes to the receipt screen, while
                            // the stored rows keep the intent's account numbers.
                            NodeList n84 = eElement.getElementsByTagName("contactnumber");
                            if (n84.getLength() > 0) prosesBayarAir.this.contactNumberResponse = getElementText((Element) n84.item(0));

                            // Balance after the payment, used by finishWithBalance. Without this
                            // tag the field keeps any earlier value, and finishWithBalance skips
                            // the update only when the field is null or empty.
                            NodeList n85 = eElement.getElementsByTagName("balance");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.balanceResponse = getElementText((Element) n85.item(0));
                            }

                            n85 = eElement.getElementsByTagName("nominal");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.nominalResponse = getElementText((Element) n85.item(0));
                            }

                            n85 = eElement.getElementsByTagName("adminfee");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.adminFeeResponse = getElementText((Element) n85.item(0));
                            }
                            n85 = eElement.getElementsByTagName("totalharga");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.totalPriceResponse = getElementText((Element) n85.item(0));
                            }
                            // Tags whose value goes to the receipt screen, like golongan here,
                            // have an else branch that writes NULL. A reply lacking one of them
                            // clears the value from an earlier reply. Tags without an else, such
                            // as nominal or ref1, keep their earlier value.
                            n85 = eElement.getElementsByTagName("golongan");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.tariffClassResponse = getElementText((Element) n85.item(0));
                            } else {
                                prosesBayarAir.this.tariffClassResponse = "NULL";
                            }

                            n85 = eElement.getElementsByTagName("adminpdam");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.pamAdminResponse = getElementText((Element) n85.item(0));
                            } else {
                                prosesBayarAir.this.pamAdminResponse = "NULL";
                            }
                            n85 = eElement.getElementsByTagName("pemeliharaan");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.maintenanceResponse = getElementText((Element) n85.item(0));
                            } else {
                                prosesBayarAir.this.maintenanceResponse = "NULL";
                            }
                            n85 = eElement.getElementsByTagName("billingperiod");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.billingPeriodResponse = getElementText((Element) n85.item(0));
                            }
                            // ref1 to ref3 from the reply replace the intent values in
                            // tabel_riwayat_tagihan when saveTransaction runs. The request sent
                            // the intent values.
                            n85 = eElement.getElementsByTagName("ref1");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.ref1Response = getElementText((Element) n85.item(0));
                            }
                            n85 = eElement.getElementsByTagName("ref2");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.ref2Response = getElementText((Element) n85.item(0));
                            }
                            n85 = eElement.getElementsByTagName("ref3");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.ref3Response = getElementText((Element) n85.item(0));
                            }
                            n85 = eElement.getElementsByTagName("Info");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.infoResponse = getElementText((Element) n85.item(0));
                            }

                            // Additional data from the reply replaces the dash placeholder in the
                            // additionaldata column.
                            n85 = eElement.getElementsByTagName("additionaldata");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.additionalDataResponse = getElementText((Element) n85.item(0));
                            }

                            n85 = eElement.getElementsByTagName("infolpi");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.infoLpiResponse = getElementText((Element) n85.item(0));
                            }

                            // Receipt number for the receipt screen, or NULL when the reply has
                            // none.
                            n85 = eElement.getElementsByTagName("noresi");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.receiptNoResponse = getElementText((Element) n85.item(0));
                            } else {
                                prosesBayarAir.this.receiptNoResponse = "NULL";
                            }
                            // Logs the receipt-number value after the lookup; it reads NULL when
                            // the tag was absent.
                            Log.d("PAMBM", "pasca_noresi " + prosesBayarAir.this.receiptNoResponse);
                            n85 = eElement.getElementsByTagName("pinalty");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.penaltyResponse = getElementText((Element) n85.item(0));
                            } else {
                                prosesBayarAir.this.penaltyResponse = "NULL";
                            }
                            n85 = eElement.getElementsByTagName("nomorsambungan");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.meterNumberResponse = getElementText((Element) n85.item(0));
                            } else {
                                prosesBayarAir.this.meterNumberResponse = "NULL";
                            }
                            n85 = eElement.getElementsByTagName("biller");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.billerResponse = getElementText((Element) n85.item(0));
                            } else {
                                prosesBayarAir.this.billerResponse = "NULL";
                            }
                            n85 = eElement.getElementsByTagName("ispinalty");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.isPenaltyResponse = getElementText((Element) n85.item(0));
                            } else {
                                prosesBayarAir.this.isPenaltyResponse = "NULL";
                            }
                            n85 = eElement.getElementsByTagName("accalamat");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.addressResponse = getElementText((Element) n85.item(0));
                            } else {
                                prosesBayarAir.this.addressResponse = "NULL";
                            }
                            n85 = eElement.getElementsByTagName("namapam");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.pamNameResponse = getElementText((Element) n85.item(0));
                            } else {
                                prosesBayarAir.this.pamNameResponse = "NULL";
                            }
                            n85 = eElement.getElementsByTagName("pemakaian");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.usageResponse = getElementText((Element) n85.item(0));
                            } else {
                                prosesBayarAir.this.usageResponse = "NULL";
                            }
                            n85 = eElement.getElementsByTagName("materai");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.stampDutyResponse = getElementText((Element) n85.item(0));
                            } else {
                                prosesBayarAir.this.stampDutyResponse = "NULL";
                            }
                            n85 = eElement.getElementsByTagName("paytagnonair");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.nonAirPaymentResponse = getElementText((Element) n85.item(0));
                            } else {
                                prosesBayarAir.this.nonAirPaymentResponse = "NULL";
                            }
                            // Takes the first standmeter anywhere under the element in document
                            // order, which may be the one nested in detailsurabaya.
                            n85 = eElement.getElementsByTagName("standmeter");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.meterReadingResponse = getElementText((Element) n85.item(0));
                            } else {
                                prosesBayarAir.this.meterReadingResponse = "NULL";
                            }
                            n85 = eElement.getElementsByTagName("beban");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.chargeResponse = getElementText((Element) n85.item(0));
                            } else {
                                prosesBayarAir.this.chargeResponse = "NULL";
                            }
                            n85 = eElement.getElementsByTagName("issurabaya");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.isSurabayaResponse = getElementText((Element) n85.item(0));
                            } else {
                                prosesBayarAir.this.isSurabayaResponse = "NULL";
                            }
                            n85 = eElement.getElementsByTagName("receipt");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.receiptResponse = getElementText((Element) n85.item(0));
                            } else {
                                prosesBayarAir.this.receiptResponse = "NULL";
                            }
                            // The loop runs once per detailsurabaya element, but each pass
                            // searches from eElement. Every pass therefore reads the same first
                            // kodetarif, jatuhtempo, standmeter and retribusi under the whole
                            // transaction-status element, and a missing tag becomes NULL.
                            n85 = eElement.getElementsByTagName("detailsurabaya");
                            if (n85.getLength() > 0) {
                                length = 0;
                                while (length < n85.getLength()) {
                                    NodeList list = eElement.getElementsByTagName("kodetarif");
                                    if (list.getLength() > 0) {
                                        prosesBayarAir.this.tariffCodeResponse = getElementText((Element) list.item(0));
                                    } else {
                                        prosesBayarAir.this.tariffCodeResponse = "NULL";
                                    }

                                    list = eElement.getElementsByTagName("jatuhtempo");
                                    if (list.getLength() > 0) {
                                        prosesBayarAir.this.dueDateResponse = getElementText((Element) list.item(0));
                                    } else {
                                        prosesBayarAir.this.dueDateResponse = "NULL";
                                    }

                                    list = eElement.getElementsByTagName("standmeter");
                                    if (list.getLength() > 0) {
                                        prosesBayarAir.this.meterReadingResponse = getElementText((Element) list.item(0));
                                    } else {
                                        prosesBayarAir.this.meterReadingResponse = "NULL";
                                    }

                                    list = eElement.getElementsByTagName("retribusi");
                                    if (list.getLength() > 0) {
                                        prosesBayarAir.this.retributionResponse = getElementText((Element) list.item(0));
                                    } else {
                                        prosesBayarAir.this.retributionResponse = "NULL";
                                    }
                                    length++;
                                }
                            } else {
                                // Without detailsurabaya the four Surabaya fields are set to NULL,
                                // including meterReadingResponse even when a top-level standmeter
                                // was read above. The receipt therefore gets a meter reading only
                                // from replies that include detailsurabaya.
                                prosesBayarAir.this.tariffCodeResponse = "NULL";
                                prosesBayarAir.this.dueDateResponse = "NULL";
                                prosesBayarAir.this.meterReadingResponse = "NULL";
                                prosesBayarAir.this.retributionResponse = "NULL";
                            }
                            // isdetailharga is read as text and forwarded to the receipt screen
                            // along with the six period and price pairs; nothing in this class
                            // branches on it.
                            n85 = eElement.getElementsByTagName("isdetailharga");
                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.isDetailResponse = getElementText((Element) n85.item(0));
                            } else {
                                prosesBayarAir.this.isDetailResponse = "NULL";
                            }
                            // Like the Surabaya block, each pass reads the first periodeymN and
                            // hargatagihanN under the whole element, for N from 1 to 6. A missing
                            // one becomes NULL.
                            n85 = eElement.getElementsByTagName("detailharga");
                            if (n85.getLength() > 0) {
                                length = 0;

                                while (length < n85.getLength()) {
                                    NodeList list = eElement.getElementsByTagName("periodeym1");
                                    if (list.getLength() > 0) {
                                        prosesBayarAir.this.periodResponse1 = getElementText((Element) list.item(0));
                                    } else {
                                        prosesBayarAir.this.periodResponse1 = "NULL";
                                    }
                                    list = eElement.getElementsByTagName("hargatagihan1");
                                    if (list.getLength() > 0) {
                                        prosesBayarAir.this.priceResponse1 = getElementText((Element) list.item(0));
                                    } else {
                                        prosesBayarAir.this.priceResponse1 = "NULL";
                                    }
                                    list = eElement.getElementsByTagName("periodeym2");
                                    if (list.getLength() > 0) {
                                        prosesBayarAir.this.periodResponse2 = getElementText((Element) list.item(0));
                                    } else {
                                        prosesBayarAir.this.periodResponse2 = "NULL";
                                    }

                                    list = eElement.getElementsByTagName("hargatagihan2");
                                    if (list.getLength() > 0) {
                                        prosesBayarAir.this.priceResponse2 = getElementText((Element) list.item(0));
                                    } else {
                                        prosesBayarAir.this.priceResponse2 = "NULL";
                                    }

                                    list = eElement.getElementsByTagName("periodeym3");
                                    if (list.getLength() > 0) {
                                        prosesBayarAir.this.periodResponse3 = getElementText((Element) list.item(0));
                                    } else {
                                        prosesBayarAir.this.periodResponse3 = "NULL";
                                    }

                                    list = eElement.getElementsByTagName("hargatagihan3");
                                    if (list.getLength() > 0) {
                                        prosesBayarAir.this.priceResponse3 = getElementText((Element) list.item(0));
                                    } else {
                                        prosesBayarAir.this.priceResponse3 = "NULL";
                                    }

                                    list = eElement.getElementsByTagName("periodeym4");
                                    if (list.getLength() > 0) {
                                        prosesBayarAir.this.periodResponse4 = getElementText((Element) list.item(0));
                                    } else {
                                        prosesBayarAir.this.periodResponse4 = "NULL";
                                    }
                                    list = eElement.getElementsByTagName("hargatagihan4");
                                    if (list.getLength() > 0) {
                                        prosesBayarAir.this.priceResponse4 = getElementText((Element) list.item(0));
                                    } else {
                                        prosesBayarAir.this.priceResponse4 = "NULL";
                                    }
                                    list = eElement.getElementsByTagName("periodeym5");
                                    if (list.getLength() > 0) {
                                        prosesBayarAir.this.periodResponse5 = getElementText((Element) list.item(0));
                                    } else {
                                        prosesBayarAir.this.periodResponse5 = "NULL";
                                    }
                                    list = eElement.getElementsByTagName("hargatagihan5");
                                    if (list.getLength() > 0) {
                                        prosesBayarAir.this.priceResponse5 = getElementText((Element) list.item(0));
                                    } else {
                                        prosesBayarAir.this.priceResponse5 = "NULL";
                                    }

                                    list = eElement.getElementsByTagName("periodeym6");
                                    if (list.getLength() > 0) {
                                        prosesBayarAir.this.periodResponse6 = getElementText((Element) list.item(0));
                                    } else {
                                        prosesBayarAir.this.periodResponse6 = "NULL";
                                    }

                                    list = eElement.getElementsByTagName("hargatagihan6");
                                    if (list.getLength() > 0) {
                                        prosesBayarAir.this.priceResponse6 = getElementText((Element) list.item(0));
                                    } else {
                                        prosesBayarAir.this.priceResponse6 = "NULL";
                                    }
                                    length++;
                                }
                            } else {
                                // With no detailharga element, all twelve period and price fields
                                // become NULL.
                                prosesBayarAir.this.periodResponse1 = "NULL";
                                prosesBayarAir.this.priceResponse1 = "NULL";
                                prosesBayarAir.this.periodResponse2 = "NULL";
                                prosesBayarAir.this.priceResponse2 = "NULL";
                                prosesBayarAir.this.periodResponse3 = "NULL";
                                prosesBayarAir.this.priceResponse3 = "NULL";
                                prosesBayarAir.this.periodResponse4 = "NULL";
                                prosesBayarAir.this.priceResponse4 = "NULL";
                                prosesBayarAir.this.periodResponse5 = "NULL";
                                prosesBayarAir.this.priceResponse5 = "NULL";
                                prosesBayarAir.this.periodResponse6 = "NULL";
                                prosesBayarAir.this.priceResponse6 = "NULL";
                            }

                            // Account name from the reply. The receipt screen shows this one,
                            // while the stored rows keep the name from the intent.
                            n85 = eElement.getElementsByTagName("accname");

                            if (n85.getLength() > 0) {
                                prosesBayarAir.this.accNameResponse = getElementText((Element) n85.item(0));
                            } else {
                                prosesBayarAir.this.accNameResponse = "NULL";
                            }

                            i++;
                        } catch (Exception e5) {
                            // An element that cannot be read as expected ends the parse for the
                            // remaining elements. The task still returns normally and
                            // onPostExecute runs.
                            e5.printStackTrace();
                            break;
                        }

                    }
                } catch (Exception e6) {
                    // Reached when the body is not parseable XML, for example an HTML page. The
                    // fields keep their earlier values, so onPostExecute usually sees a null
                    // status and goes to scheduleStatusCheck.
                    e6.printStackTrace();
                }
            } catch (Exception e) {
                // Returns null like the normal path. onPostExecute decides only from responseBody
                // and the fields.
                return null;
            }
            return null;
        }

        /**
         * Shows a loading dialog that neither back nor a touch outside can cancel, so the user
         * cannot leave through it while the payment is in flight. It is stored in progressDialog
         * so that a later step can dismiss it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            View view = LayoutInflater.from(prosesBayarAir.this).inflate(R.layout.pls_loading, null);
            prosesBayarAir.this.progressDialog = new Dialog(prosesBayarAir.this, R.style.ThemeCustomDialog2);
            prosesBayarAir.this.progressDialog.setContentView(view);
            ((ImageView) view.findViewById(R.id.siapboss)).setImageResource(R.drawable.siapboss_lp);
            prosesBayarAir.this.progressDialog.setCancelable(false);
            prosesBayarAir.this.progressDialog.setCanceledOnTouchOutside(false);
            prosesBayarAir.this.progressDialog.show();
        }

        /**
         * Chooses the next step in this order: a JSON error reply, an empty body treated as a
         * timeout, status 890, status 900, and otherwise the delayed status check. Each branch
         * except the last dismisses the loading dialog itself; the last leaves it for
         * scheduleStatusCheck or TimeoutCheckTask.
         */
        @Override
        protected void onPostExecute(String file_url) {
            Log.d("PLS_TRACE", "Done onPostExecute Prabayar");
            Log.d("BAYARAIR", "PLS_TRACE - Done onPostExecute Prabayar");

            // The same check as in doInBackground, so a JSON error body here was never parsed and
            // no history row is updated on this path.
            if (prosesBayarAir.this.responseBody.contains("{\"status\":\"ERR\"")) {
                prosesBayarAir.this.progressDialog.dismiss();
                // A body containing an opening bracket is handed to the helper's array form, and
                // any other body to its single-message form. Both receive finish as their first
                // argument.
                if (prosesBayarAir.this.responseBody.contains("[")) {
                    prosesBayarAir.this.sessionPrefs.showJsonErrorArray("finish", prosesBayarAir.this.responseBody);
                } else {
                    prosesBayarAir.this.sessionPrefs.showJsonMessage("finish", prosesBayarAir.this.responseBody);
                }
            } else if (prosesBayarAir.this.responseBody.equals("") || prosesBayarAir.this.responseBody == null) {
                Log.d("PLS_TRACE", "response_pulsa == null");
                Toast.makeText(prosesBayarAir.this, "TIME OUT!", Toast.LENGTH_LONG).show();
                // With no server time, the submission time is used. saveTransaction tries its
                // server pattern on it and falls back to formattedDate when that parse fails.
                prosesBayarAir.this.transactionTimeValue = prosesBayarAir.this.formattedDate;
                // Status 002 with firstCheckState 02 makes saveTransaction store both rows as
                // PENDING. It then refreshes the balance and shows the terkirim message without
                // finishing, so this screen stays open under the dialog below.
                prosesBayarAir.this.statusCode = "002";
                prosesBayarAir.this.firstCheckState = "02";
                prosesBayarAir.this.saveTransaction("SUKSES");
                prosesBayarAir.this.progressDialog.dismiss();
                // Lets the user ask for a status check now. Ya starts StatusCheckTask with the
                // same trace code; Tidak points the user to the history screens and closes this
                // one.
                AlertDialog dialog1 = new AlertDialog.Builder(prosesBayarAir.this).create();
                dialog1.setTitle("Koneksi Terputus");
                dialog1.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                dialog1.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new StatusCheckTask().execute(new String[0]);
                        dialog.dismiss();
                    }
                });
                dialog1.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Toast.makeText(prosesBayarAir.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();
                        prosesBayarAir.this.finish();
                    }
                });
                dialog1.show();
            } else {
                Log.d("PLS_TRACE", "response_pulsa != null");
                // 890 and 900 are handled first. Any other code, including a missing one, goes to
                // scheduleStatusCheck, which settles 203 at once and checks the rest after 15
                // seconds.
                if (!"890".equals(prosesBayarAir.this.responseStatusCode)) {
                    if ("900".equals(prosesBayarAir.this.responseStatusCode)) {
                        prosesBayarAir.this.progressDialog.dismiss();
                        // Status 900 maps to GAGAL in saveTransaction, which shows its own INFO
                        // dialog and refreshes the balance before the device dialog below appears.
                        prosesBayarAir.this.statusCode = "900";
                        prosesBayarAir.this.firstCheckState = "02";
                        prosesBayarAir.this.saveTransaction("GAGAL");
                        AlertDialog dialog2 = new AlertDialog.Builder(prosesBayarAir.this).create();
                        dialog2.setTitle("Device Berbeda!");
                        dialog2.setMessage("Anda telah mengganti device untuk akun ini, silahkan login di device yg terdaftar.");
                        // Log out opens LoginActivity and closes this screen. The dialog is made
                        // non-cancelable below, so this button is the only way past it.
                        dialog2.setButton(DialogInterface.BUTTON_POSITIVE, "Log out", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent loginIntent = new Intent(prosesBayarAir.this, LoginActivity.class);
                                prosesBayarAir.this.startActivity(loginIntent);
                                prosesBayarAir.this.finish();
                            }
                        });
                        dialog2.setCancelable(false);
                        dialog2.show();
                    } else {
                        // Any other status, including a reply without one, is resolved by
                        // scheduleStatusCheck. The loading dialog stays up meanwhile.
                        prosesBayarAir.this.scheduleStatusCheck();
                    }
                } else {
                    // 890: the transaction is stored as failed and the user is offered the store
                    // page for this app.
                    Toast.makeText(prosesBayarAir.this, "Update Aplikasi!", Toast.LENGTH_LONG).show();
                    prosesBayarAir.this.progressDialog.dismiss();
                    prosesBayarAir.this.statusCode = "890";
                    prosesBayarAir.this.firstCheckState = "02";
                    prosesBayarAir.this.saveTransaction("GAGAL");
                    AlertDialog dialog3 = new AlertDialog.Builder(prosesBayarAir.this).create();
                    dialog3.setTitle("Update Aplikasi!");
                    dialog3.setMessage("Transaksi anda gagal. Silahkan update aplikasi sebelum melakukan transaksi");
                    dialog3.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The package name identifies this app's page in the store.
                            String note = prosesBayarAir.this.getPackageName();
                            Log.d("PCN", note);
                            try {
                                // Opens the store app's page for this package. If no activity
                                // handles that scheme, the ActivityNotFoundException leads to the
                                // web store page instead.
                                prosesBayarAir.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + note)));
                            } catch (ActivityNotFoundException e) {
                                prosesBayarAir.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + note)));
                            }
                            prosesBayarAir.this.finish();
                        }
                    });
                    dialog3.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Toast.makeText(prosesBayarAir.this, "Transaksi anda gagal silahkan update aplikasi secara manual pada menu Saya", Toast.LENGTH_LONG).show();
                            prosesBayarAir.this.finish();
                        }
                    });
                    dialog3.show();
                }
            }
        }
    }

    /**
     * Called from onCreate. A payment is recorded and sent only when a network is connected;
     * otherwise nothing is stored and the screen closes.
     */
    private void startIfOnline() {
        if (new NetworkChecker(this).isOnline()) {
            saveAndSubmitPayment();
        } else {
            Toast.makeText(this, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Checks connectivity through the context it is given.
     */
    public class NetworkChecker {
        private Context context;

        public NetworkChecker(Context context2) {
            this.context = context2;
        }

        /**
         * Reports online only when there is an active network and that network says it is
         * connected. No active network gives false. Reachability of the payment server is not
         * tested.
         */
        public boolean isOnline() {
            ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
    }

    // Marks the transaction as failed on insufficient balance, otherwise re-checks its status after 15 seconds.
    private void scheduleStatusCheck() {
        // Fills statusCode from the reply when it is still null or empty. When the reply carried
        // no status at all, statusCode becomes 002, so the transaction is treated as pending. For
        // example, a reply without transactionstatus leaves responseStatusCode null, and
        // statusCode ends as 002.
        if (this.responseStatusCode != null) {
            if (statusCode != null) {
                if (statusCode.equals("")) {
                    statusCode = this.responseStatusCode;
                }
            } else {
                statusCode = this.responseStatusCode;
            }
        } else {
            statusCode = "002";
        }

        // 203 means insufficient balance. Both tables are marked GAGAL with code 203 for this
        // trace code, and the screen closes without going through saveTransaction or the delayed
        // check.
        if ("203".equals(this.responseStatusCode)) {
            Toast.makeText(this, "Saldo Anda tidak mencukupi untuk melakukan transaksi", Toast.LENGTH_LONG).show();
            try {
                // The trace code is bound as a parameter of each statement. The four updates set
                // the status and the code in both tables.
                Object[] traceArgs = new Object[]{this.traceCodeGenerated};
                this.database.execSQL("UPDATE tabel_riwayat SET status = 'GAGAL' WHERE  tracecode = ?", traceArgs);
                this.database.execSQL("UPDATE tabel_riwayat SET transactionstatus = '203' WHERE  tracecode = ?", traceArgs);
                this.database.execSQL("UPDATE tabel_riwayat_tagihan SET status = 'GAGAL' WHERE  tracecode = ?", traceArgs);
                this.database.execSQL("UPDATE tabel_riwayat_tagihan SET responsecode = '203' WHERE  tracecode = ?", traceArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Dismisses PaymentTask's loading dialog before closing.
            this.progressDialog.dismiss();
            finish();
            return;
        }
        // Every other status waits 15 seconds, then TimeoutCheckTask asks the server for the
        // transaction's state. PaymentTask's loading dialog stays up during the wait, because the
        // check task creates none of its own and dismisses this one when done.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed runnable starts a new thread whose only step is to launch
                // TimeoutCheckTask.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new TimeoutCheckTask().execute(new String[0]);
                    }
                }).start();
            }
        }, 15000);

    }

    /**
     * Status check the user asks for from a timeout dialog. It sends the trace code to the status
     * endpoint and parses the reply into the same fields as PaymentTask. When the reply is usable,
     * it hands the result to saveTransaction.
     */
    private class StatusCheckTask extends AsyncTask<String, String, String> {
        private StatusCheckTask() {
        }

        /**
         * Same request flow as PaymentTask, but with the pasti-cek-status operation and a smaller
         * body. Errors are printed and swallowed, and the result reaches onPostExecute through
         * checkResponseBody and the fields.
         */
        @Override
        protected String doInBackground(String... voids) {
            NodeList n;
            int length;
            // Cleared first, so an empty body after this task means the check itself failed.
            prosesBayarAir.this.checkResponseBody = "";

            int i;
            String merchantId = MerchantHelper.getMerchantData(prosesBayarAir.this, "idm");
            String merchantPin = MerchantHelper.getMerchantData(prosesBayarAir.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarAir.this, "tn");
            // Operation name for the status lookup; the payment task uses pasti-pembayaran
            // instead.
            String transactionCode = "pasti-cek-status";

            try {
                String url = prosesBayarAir.this.statusUrl;
                // The body identifies the transaction only through tracecode, the trace code the
                // payment request sent as tracekey, with producttype Tagihan. No bill details are
                // sent.
                String template = "<transaction><transactioncode>"+transactionCode+"</transactioncode><custno>"+MerchantHelper.getMerchantData(prosesBayarAir.this, "idm")+"</custno><custnohp>"+MerchantHelper.getMerchantData(prosesBayarAir.this, "nh")+"</custnohp>"
                        +"<custimei>"+MerchantHelper.getMerchantData(prosesBayarAir.this, "imei")+"</custimei>"
                        +"<guid>"+ MerchantHelper.getUniqueId(prosesBayarAir.this, "-") +"</guid>"
                        +"<custpin>"+MerchantHelper.getMerchantData(prosesBayarAir.this, "pn")+"</custpin>"
                        +"<tracecode>"+prosesBayarAir.this.traceCodeGenerated+"</tracecode>"
                        +"<userid>"+merchantId+"</userid><userpin>"+merchantPin+"</userpin><signature>SIGNATURE_PLACEHOLDER</signature>"
                        +"<referencecode>921837236491823718237918237</referencecode><producttype>Tagihan</producttype></transaction>";

                StringBuilder stringBuilder = new StringBuilder();

                try {
                    URL myUrl = new URL(url);
                    HttpURLConnection connection2;
                    // Same 180-second read timeout and 10-second connect timeout as the payment
                    // request.
                    int timeout = Integer.parseInt("180");

                    // Same https text test, headers and request-key header as the payment request.
                    if(url.contains("https")) {
                        HttpsURLConnection connection = (HttpsURLConnection)myUrl.openConnection();
                        connection.setReadTimeout(timeout * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(template.length()));
                        connection.setRequestProperty("x-toko-pintar-key",MerchantHelper.getMerchantData(prosesBayarAir.this, "tn"));

                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        try {
                            //Send request
                            BufferedOutputStream os = new BufferedOutputStream(connection.getOutputStream());
                            // Closing the writer completes the body before the reply is read.
                            PrintWriter Pout = new PrintWriter(os);
                            Pout.write(template);

                            Pout.flush();
                            Pout.close();

                            //Get Response
                            BufferedReader in = new BufferedReader(new InputStreamReader((connection.getInputStream())));
                            String line;
                            while ((line = in.readLine()) != null) {
                                stringBuilder.append(line);
                            }
                            in.close();
                        } finally {
                            // Disconnect runs in finally so the connection is released even when
                            // an exchange step throws.
                            connection.disconnect();
                        }
                    } else {
                        // Plain HTTP path, matching the HTTPS one apart from the connection class.
                        connection2 = (HttpURLConnection) myUrl.openConnection();
                        connection2.setReadTimeout(timeout*1000);
                        connection2.setConnectTimeout(10000);
                        connection2.setRequestMethod("POST");
                        connection2.setRequestProperty("Content-Type", "application/xml");
                        connection2.setRequestProperty("charset", "utf-8");
                        connection2.setRequestProperty("Content-Length", String.valueOf(template.length()));
                        connection2.setRequestProperty("x-toko-pintar-key",MerchantHelper.getMerchantData(prosesBayarAir.this, "tn"));
                        connection2.setUseCaches(false);
                        connection2.setDoInput(true);
                        connection2.setDoOutput(true);

                        try {
                            //Send request
                            BufferedOutputStream os = new BufferedOutputStream(connection2.getOutputStream());
                            PrintWriter Pout = new PrintWriter(os);
                            Pout.write(template);

                            Pout.flush();
                            Pout.close();

                            //Get Response
                            BufferedReader in = new BufferedReader(new InputStreamReader((connection2.getInputStream())));
                            String line;
                            while ((line = in.readLine()) != null) {
                                stringBuilder.append(line);
                            }
                            in.close();
                        } finally {
                            connection2.disconnect();
                        }
                    }

                    // Set only after a complete exchange. On an IOException the body stays empty,
                    // which onPostExecute reports as a timeout.
                    prosesBayarAir.this.checkResponseBody = stringBuilder.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(prosesBayarAir.this.checkResponseBody));
                    // Parsing an empty body throws, and the catch below prints it. The fields then
                    // keep the values from the payment reply.
                    n = db.parse(is).getElementsByTagName("transaction-status");
                    // Unlike PaymentTask, there is no try inside the loop, so an exception from
                    // any element ends the whole parse at the outer catch.
                    for (i = 0; i < n.getLength(); i++) {
                        Element eElement = (Element) n.item(i);
                        NodeList n32 = eElement.getElementsByTagName("tracecode");
                        if (n32.getLength() > 0) {
                            prosesBayarAir.this.traceCodeResponse = getElementText((Element) n32.item(0));
                        }
                        NodeList n4 = eElement.getElementsByTagName("transactionstatus");
                        if (n4.getLength() > 0) {
                            // The parsed status goes to statusCode and is copied into
                            // responseStatusCode, so the two are equal after a manual check.
                            prosesBayarAir.this.statusCode = getElementText((Element) n4.item(0));
                            prosesBayarAir.this.responseStatusCode = prosesBayarAir.this.statusCode;
                        }
                        NodeList n42 = eElement.getElementsByTagName("transactiontime");
                        if (n42.getLength() > 0) {
                            prosesBayarAir.this.transactionTimeValue = getElementText((Element) n42.item(0));
                        }
                        NodeList n43 = eElement.getElementsByTagName("inquirycode");
                        if (n43.getLength() > 0) {
                            prosesBayarAir.this.inquiryCodeResponse = getElementText((Element) n43.item(0));
                        }

                        NodeList n5 = eElement.getElementsByTagName("responsecode");
                        if (n5.getLength() > 0) {
                            prosesBayarAir.this.responseCode = getElementText((Element) n5.item(0));
                        }
                        NodeList n53 = eElement.getElementsByTagName("referencecode");
                        if (n53.getLength() > 0) {
                            prosesBayarAir.this.referenceCode = getElementText((Element) n53.item(0));
                        }
                        NodeList n6 = eElement.getElementsByTagName("responsestatus");
                        if (n6.getLength() > 0) {
                            prosesBayarAir.this.responseStatus = getElementText((Element) n6.item(0));
                        }

                        NodeList n7 = eElement.getElementsByTagName("responsetime");
                        if (n7.getLength() > 0) {
                            prosesBayarAir.this.responseTime = getElementText((Element) n7.item(0));
                        }
                        // Account numbers and the contact number overwrite what PaymentTask
                        // parsed, but only when the check reply contains them.
                        NodeList n8 = eElement.getElementsByTagName("accnumber1");
                        if (n8.getLength() > 0) {
                            prosesBayarAir.this.accNumber1Response = getElementText((Element) n8.item(0));
                        }

                        NodeList n82 = eElement.getElementsByTagName("accnumber2");
                        if (n82.getLength() > 0) {
                            prosesBayarAir.this.accNumber2Response = getElementText((Element) n82.item(0));
                        }

                        NodeList n83 = eElement.getElementsByTagName("accnumber3");
                        if (n83.getLength() > 0) {
                            prosesBayarAir.this.accNumber3Response = getElementText((Element) n83.item(0));
                        }
                        NodeList n84 = eElement.getElementsByTagName("contactnumber");
                        if (n84.getLength() > 0) prosesBayarAir.this.contactNumberResponse = getElementText((Element) n84.item(0));

                        NodeList n85 = eElement.getElementsByTagName("balance");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.balanceResponse = getElementText((Element) n85.item(0));
                        }

                        n85 = eElement.getElementsByTagName("nominal");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.nominalResponse = getElementText((Element) n85.item(0));
                        }
                        n85 = eElement.getElementsByTagName("adminfee");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.adminFeeResponse = getElementText((Element) n85.item(0));
                        }
                        n85 = eElement.getElementsByTagName("totalharga");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.totalPriceResponse = getElementText((Element) n85.item(0));
                        }
                        n85 = eElement.getElementsByTagName("golongan");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.tariffClassResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.tariffClassResponse = "NULL";
                        }

                        n85 = eElement.getElementsByTagName("adminpdam");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.pamAdminResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.pamAdminResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("pemeliharaan");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.maintenanceResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.maintenanceResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("billingperiod");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.billingPeriodResponse = getElementText((Element) n85.item(0));
                        }
                        n85 = eElement.getElementsByTagName("ref1");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.ref1Response = getElementText((Element) n85.item(0));
                        }
                        n85 = eElement.getElementsByTagName("ref2");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.ref2Response = getElementText((Element) n85.item(0));
                        }
                        n85 = eElement.getElementsByTagName("ref3");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.ref3Response = getElementText((Element) n85.item(0));
                        }
                        n85 = eElement.getElementsByTagName("Info");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.infoResponse = getElementText((Element) n85.item(0));
                        }

                        n85 = eElement.getElementsByTagName("additionaldata");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.additionalDataResponse = getElementText((Element) n85.item(0));
                        }

                        n85 = eElement.getElementsByTagName("infolpi");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.infoLpiResponse = getElementText((Element) n85.item(0));
                        }

                        // noresi and the receipt fields after it fall back to NULL when missing,
                        // as in the payment parse.
                        n85 = eElement.getElementsByTagName("noresi");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.receiptNoResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.receiptNoResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("pinalty");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.penaltyResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.penaltyResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("nomorsambungan");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.meterNumberResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.meterNumberResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("biller");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.billerResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.billerResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("ispinalty");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.isPenaltyResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.isPenaltyResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("accalamat");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.addressResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.addressResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("namapam");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.pamNameResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.pamNameResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("pemakaian");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.usageResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.usageResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("materai");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.stampDutyResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.stampDutyResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("paytagnonair");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.nonAirPaymentResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.nonAirPaymentResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("standmeter");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.meterReadingResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.meterReadingResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("beban");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.chargeResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.chargeResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("issurabaya");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.isSurabayaResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.isSurabayaResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("receipt");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.receiptResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.receiptResponse = "NULL";
                        }
                        // The Surabaya and price-detail handling below matches PaymentTask:
                        // lookups start from the whole element and missing tags become NULL.
                        n85 = eElement.getElementsByTagName("detailsurabaya");
                        if (n85.getLength() > 0) {
                            length = 0;
                            while (length < n85.getLength()) {
                                NodeList list = eElement.getElementsByTagName("kodetarif");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.tariffCodeResponse = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.tariffCodeResponse = "NULL";
                                }

                                list = eElement.getElementsByTagName("jatuhtempo");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.dueDateResponse = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.dueDateResponse = "NULL";
                                }

                                list = eElement.getElementsByTagName("standmeter");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.meterReadingResponse = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.meterReadingResponse = "NULL";
                                }

                                list = eElement.getElementsByTagName("retribusi");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.retributionResponse = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.retributionResponse = "NULL";
                                }
                                length++;
                            }
                        } else {
                            prosesBayarAir.this.tariffCodeResponse = "NULL";
                            prosesBayarAir.this.dueDateResponse = "NULL";
                            prosesBayarAir.this.meterReadingResponse = "NULL";
                            prosesBayarAir.this.retributionResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("isdetailharga");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.isDetailResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.isDetailResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("detailharga");
                        if (n85.getLength() > 0) {
                            length = 0;

                            while (length < n85.getLength()) {
                                NodeList list = eElement.getElementsByTagName("periodeym1");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.periodResponse1 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.periodResponse1 = "NULL";
                                }
                                list = eElement.getElementsByTagName("hargatagihan1");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.priceResponse1 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.priceResponse1 = "NULL";
                                }
                                list = eElement.getElementsByTagName("periodeym2");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.periodResponse2 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.periodResponse2 = "NULL";
                                }

                                list = eElement.getElementsByTagName("hargatagihan2");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.priceResponse2 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.priceResponse2 = "NULL";
                                }

                                list = eElement.getElementsByTagName("periodeym3");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.periodResponse3 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.periodResponse3 = "NULL";
                                }

                                list = eElement.getElementsByTagName("hargatagihan3");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.priceResponse3 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.priceResponse3 = "NULL";
                                }

                                list = eElement.getElementsByTagName("periodeym4");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.periodResponse4 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.periodResponse4 = "NULL";
                                }
                                list = eElement.getElementsByTagName("hargatagihan4");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.priceResponse4 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.priceResponse4 = "NULL";
                                }
                                list = eElement.getElementsByTagName("periodeym5");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.periodResponse5 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.periodResponse5 = "NULL";
                                }
                                list = eElement.getElementsByTagName("hargatagihan5");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.priceResponse5 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.priceResponse5 = "NULL";
                                }

                                list = eElement.getElementsByTagName("periodeym6");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.periodResponse6 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.periodResponse6 = "NULL";
                                }

                                list = eElement.getElementsByTagName("hargatagihan6");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.priceResponse6 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.priceResponse6 = "NULL";
                                }
                                length++;
                            }
                        } else {
                            prosesBayarAir.this.periodResponse1 = "NULL";
                            prosesBayarAir.this.priceResponse1 = "NULL";
                            prosesBayarAir.this.periodResponse2 = "NULL";
                            prosesBayarAir.this.priceResponse2 = "NULL";
                            prosesBayarAir.this.periodResponse3 = "NULL";
                            prosesBayarAir.this.priceResponse3 = "NULL";
                            prosesBayarAir.this.periodResponse4 = "NULL";
                            prosesBayarAir.this.priceResponse4 = "NULL";
                            prosesBayarAir.this.periodResponse5 = "NULL";
                            prosesBayarAir.this.priceResponse5 = "NULL";
                            prosesBayarAir.this.periodResponse6 = "NULL";
                            prosesBayarAir.this.priceResponse6 = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("accname");

                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.accNameResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.accNameResponse = "NULL";
                        }
                    }

                } catch (Exception e) {
                    // A parse failure is printed only; onPostExecute still runs with whatever the
                    // fields hold.
                    e.printStackTrace();
                }
            } catch (Exception e) {
                return null;
            }
            return null;
        }

        /**
         * Builds a fresh loading dialog with the start_loading layout and stores it in
         * progressDialog, replacing the earlier reference. onPostExecute dismisses it on every
         * path.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            View view = LayoutInflater.from(prosesBayarAir.this).inflate(R.layout.start_loading, null);
            prosesBayarAir.this.progressDialog = new Dialog(prosesBayarAir.this, R.style.ThemeCustomDialog2);
            prosesBayarAir.this.progressDialog.setContentView(view);
            prosesBayarAir.this.progressDialog.setCancelable(false);
            prosesBayarAir.this.progressDialog.setCanceledOnTouchOutside(false);
            prosesBayarAir.this.progressDialog.show();
        }

        @Override
        protected void onPostExecute(String file_url) {
            Log.d("PLS_TRACE", "cekTransaksi done");

            // An empty body means the check itself failed. The rows stay as last written and the
            // screen closes.
            if (prosesBayarAir.this.checkResponseBody.equals("") || prosesBayarAir.this.checkResponseBody == null) {
                Log.d("PLS_TRACE", "cekTransaksi-response_status_pulsa transaksi tdk ada");
                Toast.makeText(prosesBayarAir.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                prosesBayarAir.this.progressDialog.dismiss();
                prosesBayarAir.this.finish();
                return;
            }
            // 889 closes the screen without updating the stored rows.
            if (prosesBayarAir.this.statusCode.equals("889")) {
                Toast.makeText(prosesBayarAir.this, "Transaksi anda gagal, cek koneksi anda", Toast.LENGTH_LONG).show();
                prosesBayarAir.this.progressDialog.dismiss();
                prosesBayarAir.this.finish();
            } else {
                // Any other status is stored through saveTransaction. firstCheckState keeps its
                // earlier value, so after a payment timeout a 002 reply refreshes the balance and
                // shows the message, while 000 goes to the receipt or balance path.
                prosesBayarAir.this.statusCheckState = "02";
                prosesBayarAir.this.saveTransaction("STATUS");
                prosesBayarAir.this.progressDialog.dismiss();
            }
            // Logged after the branch, including on the 889 path, where finish has already been
            // called.
            Log.d("PLS_TRACE", "cekTransaksi-response prabayar cek " + prosesBayarAir.this.checkResponseBody);
            Log.d("PLS_TRACE", "cekTransaksi-cek status pasti" + prosesBayarAir.this.statusCode);
        }
    }

    /**
     * Automatic status check started 15 seconds after a payment reply that was not settled at
     * once. It sends the same request as StatusCheckTask and parses the reply the same way, but
     * shows no dialog of its own.
     */
    private class TimeoutCheckTask extends AsyncTask<String, String, String> {
        private TimeoutCheckTask() {
        }

        /**
         * Posts the status request for the current trace code and parses the reply into the shared
         * fields. Errors are swallowed, and the result reaches onPostExecute only through
         * checkResponseBody and the fields.
         */
        @Override
        protected String doInBackground(String... voids) {
            int i;
            // Cleared first, so an empty body afterwards marks a failed check.
            prosesBayarAir.this.checkResponseBody = "";
            NodeList n;

            String merchantId = MerchantHelper.getMerchantData(prosesBayarAir.this, "idm");
            String merchantPin = MerchantHelper.getMerchantData(prosesBayarAir.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarAir.this, "tn");
            String transactionCode = "pasti-cek-status";

            try {
                String url = prosesBayarAir.this.statusUrl;
                // Same request body as the manual check: the trace code plus producttype Tagihan.
                String template = "<transaction><transactioncode>"+transactionCode+"</transactioncode><custno>"+MerchantHelper.getMerchantData(prosesBayarAir.this, "idm")+"</custno><custnohp>"+MerchantHelper.getMerchantData(prosesBayarAir.this, "nh")+"</custnohp>"
                        +"<custimei>"+MerchantHelper.getMerchantData(prosesBayarAir.this, "imei")+"</custimei>"
                        +"<guid>"+ MerchantHelper.getUniqueId(prosesBayarAir.this, "-") +"</guid>"
                        +"<custpin>"+MerchantHelper.getMerchantData(prosesBayarAir.this, "pn")+"</custpin>"
                        +"<tracecode>"+prosesBayarAir.this.traceCodeGenerated+"</tracecode>"
                        +"<userid>"+merchantId+"</userid><userpin>"+merchantPin+"</userpin><signature>SIGNATURE_PLACEHOLDER</signature>"
                        +"<referencecode>921837236491823718237918237</referencecode><producttype>Tagihan</producttype></transaction>";

                StringBuilder stringBuilder = new StringBuilder();

                try {
                    URL myUrl = new URL(url);
                    HttpURLConnection connection2;
                    // Same 180-second read timeout and 10-second connect timeout as the other
                    // requests.
                    int timeout = Integer.parseInt("180");

                    if(url.contains("https")) {
                        HttpsURLConnection connection = (HttpsURLConnection)myUrl.openConnection();
                        connection.setReadTimeout(timeout * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(template.length()));
                        connection.setRequestProperty("x-toko-pintar-key",MerchantHelper.getMerchantData(prosesBayarAir.this, "tn"));

                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        try {
                            //Send request
                            BufferedOutputStream os = new BufferedOutputStream(connection.getOutputStream());
                            PrintWriter Pout = new PrintWriter(os);
                            Pout.write(template);

                            Pout.flush();
                            Pout.close();

                            //Get Response
                            BufferedReader in = new BufferedReader(new InputStreamReader((connection.getInputStream())));
                            String line;
                            while ((line = in.readLine()) != null) {
                                stringBuilder.append(line);
                            }
                            in.close();
                        } finally {
                            connection.disconnect();
                        }
                    } else {
                        connection2 = (HttpURLConnection) myUrl.openConnection();
                        connection2.setReadTimeout(timeout*1000);
                        connection2.setConnectTimeout(10000);
                        connection2.setRequestMethod("POST");
                        connection2.setRequestProperty("Content-Type", "application/xml");
                        connection2.setRequestProperty("charset", "utf-8");
                        connection2.setRequestProperty("Content-Length", String.valueOf(template.length()));
                        connection2.setRequestProperty("x-toko-pintar-key",MerchantHelper.getMerchantData(prosesBayarAir.this, "tn"));
                        connection2.setUseCaches(false);
                        connection2.setDoInput(true);
                        connection2.setDoOutput(true);

                        try {
                            //Send request
                            BufferedOutputStream os = new BufferedOutputStream(connection2.getOutputStream());
                            PrintWriter Pout = new PrintWriter(os);
                            Pout.write(template);

                            Pout.flush();
                            Pout.close();

                            //Get Response
                            BufferedReader in = new BufferedReader(new InputStreamReader((connection2.getInputStream())));
                            String line;
                            while ((line = in.readLine()) != null) {
                                stringBuilder.append(line);
                            }
                            in.close();
                        } finally {
                            connection2.disconnect();
                        }
                    }

                    // Set only after a complete exchange; an IOException leaves the body empty.
                    prosesBayarAir.this.checkResponseBody = stringBuilder.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(prosesBayarAir.this.checkResponseBody));
                    n = db.parse(is).getElementsByTagName("transaction-status");
                    // As in the manual check, there is no inner try, so an exception ends the
                    // parse of all remaining elements.
                    for (i = 0; i < n.getLength(); i++) {
                        Element eElement = (Element) n.item(i);
                        NodeList n32 = eElement.getElementsByTagName("tracecode");
                        if (n32.getLength() > 0) {
                            prosesBayarAir.this.traceCodeResponse = getElementText((Element) n32.item(0));
                        }
                        NodeList n4 = eElement.getElementsByTagName("transactionstatus");
                        if (n4.getLength() > 0) {
                            // Only statusCode is updated here. responseStatusCode keeps the
                            // payment reply's value, which saveTransaction still consults before
                            // its Transaksi terkirim toast.
                            prosesBayarAir.this.statusCode = getElementText((Element) n4.item(0));
                        }
                        NodeList n42 = eElement.getElementsByTagName("transactiontime");
                        if (n42.getLength() > 0) {
                            prosesBayarAir.this.transactionTimeValue = getElementText((Element) n42.item(0));
                        }
                        NodeList n43 = eElement.getElementsByTagName("inquirycode");
                        if (n43.getLength() > 0) {
                            prosesBayarAir.this.inquiryCodeResponse = getElementText((Element) n43.item(0));
                        }

                        NodeList n5 = eElement.getElementsByTagName("responsecode");
                        if (n5.getLength() > 0) {
                            prosesBayarAir.this.responseCode = getElementText((Element) n5.item(0));
                        }
                        NodeList n53 = eElement.getElementsByTagName("referencecode");
                        if (n53.getLength() > 0) {
                            prosesBayarAir.this.referenceCode = getElementText((Element) n53.item(0));
                        }
                        NodeList n6 = eElement.getElementsByTagName("responsestatus");
                        if (n6.getLength() > 0) {
                            prosesBayarAir.this.responseStatus = getElementText((Element) n6.item(0));
                        }

                        NodeList n7 = eElement.getElementsByTagName("responsetime");
                        if (n7.getLength() > 0) {
                            prosesBayarAir.this.responseTime = getElementText((Element) n7.item(0));
                        }
                        NodeList n8 = eElement.getElementsByTagName("accnumber1");
                        if (n8.getLength() > 0) {
                            prosesBayarAir.this.accNumber1Response = getElementText((Element) n8.item(0));
                        }

                        NodeList n82 = eElement.getElementsByTagName("accnumber2");
                        if (n82.getLength() > 0) {
                            prosesBayarAir.this.accNumber2Response = getElementText((Element) n82.item(0));
                        }

                        NodeList n83 = eElement.getElementsByTagName("accnumber3");
                        if (n83.getLength() > 0) {
                            prosesBayarAir.this.accNumber3Response = getElementText((Element) n83.item(0));
                        }
                        NodeList n84 = eElement.getElementsByTagName("contactnumber");
                        if (n84.getLength() > 0) prosesBayarAir.this.contactNumberResponse = getElementText((Element) n84.item(0));

                        // Balance from the check reply replaces the payment's, so
                        // finishWithBalance stores the latest value.
                        NodeList n85 = eElement.getElementsByTagName("balance");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.balanceResponse = getElementText((Element) n85.item(0));
                        }

                        n85 = eElement.getElementsByTagName("nominal");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.nominalResponse = getElementText((Element) n85.item(0));
                        }
                        n85 = eElement.getElementsByTagName("adminfee");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.adminFeeResponse = getElementText((Element) n85.item(0));
                        }
                        n85 = eElement.getElementsByTagName("totalharga");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.totalPriceResponse = getElementText((Element) n85.item(0));
                        }
                        n85 = eElement.getElementsByTagName("golongan");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.tariffClassResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.tariffClassResponse = "NULL";
                        }

                        n85 = eElement.getElementsByTagName("adminpdam");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.pamAdminResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.pamAdminResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("pemeliharaan");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.maintenanceResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.maintenanceResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("billingperiod");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.billingPeriodResponse = getElementText((Element) n85.item(0));
                        }
                        n85 = eElement.getElementsByTagName("ref1");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.ref1Response = getElementText((Element) n85.item(0));
                        }
                        n85 = eElement.getElementsByTagName("ref2");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.ref2Response = getElementText((Element) n85.item(0));
                        }
                        n85 = eElement.getElementsByTagName("ref3");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.ref3Response = getElementText((Element) n85.item(0));
                        }
                        n85 = eElement.getElementsByTagName("Info");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.infoResponse = getElementText((Element) n85.item(0));
                        }

                        n85 = eElement.getElementsByTagName("additionaldata");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.additionalDataResponse = getElementText((Element) n85.item(0));
                        }

                        n85 = eElement.getElementsByTagName("infolpi");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.infoLpiResponse = getElementText((Element) n85.item(0));
                        }

                        n85 = eElement.getElementsByTagName("noresi");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.receiptNoResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.receiptNoResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("pinalty");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.penaltyResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.penaltyResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("nomorsambungan");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.meterNumberResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.meterNumberResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("biller");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.billerResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.billerResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("ispinalty");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.isPenaltyResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.isPenaltyResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("accalamat");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.addressResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.addressResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("namapam");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.pamNameResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.pamNameResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("pemakaian");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.usageResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.usageResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("materai");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.stampDutyResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.stampDutyResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("paytagnonair");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.nonAirPaymentResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.nonAirPaymentResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("standmeter");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.meterReadingResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.meterReadingResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("beban");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.chargeResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.chargeResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("issurabaya");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.isSurabayaResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.isSurabayaResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("receipt");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.receiptResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.receiptResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("detailsurabaya");
                        if (n85.getLength() > 0) {
                            // length is declared inside each block here, unlike in the other
                            // tasks, but the loops behave the same.
                            int length = 0;
                            while (length < n85.getLength()) {
                                NodeList list = eElement.getElementsByTagName("kodetarif");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.tariffCodeResponse = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.tariffCodeResponse = "NULL";
                                }

                                list = eElement.getElementsByTagName("jatuhtempo");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.dueDateResponse = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.dueDateResponse = "NULL";
                                }

                                list = eElement.getElementsByTagName("standmeter");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.meterReadingResponse = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.meterReadingResponse = "NULL";
                                }

                                list = eElement.getElementsByTagName("retribusi");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.retributionResponse = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.retributionResponse = "NULL";
                                }
                                length++;
                            }
                        } else {
                            prosesBayarAir.this.tariffCodeResponse = "NULL";
                            prosesBayarAir.this.dueDateResponse = "NULL";
                            prosesBayarAir.this.meterReadingResponse = "NULL";
                            prosesBayarAir.this.retributionResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("isdetailharga");
                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.isDetailResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.isDetailResponse = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("detailharga");
                        if (n85.getLength() > 0) {
                            int length = 0;

                            while (length < n85.getLength()) {
                                NodeList list = eElement.getElementsByTagName("periodeym1");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.periodResponse1 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.periodResponse1 = "NULL";
                                }
                                list = eElement.getElementsByTagName("hargatagihan1");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.priceResponse1 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.priceResponse1 = "NULL";
                                }
                                list = eElement.getElementsByTagName("periodeym2");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.periodResponse2 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.periodResponse2 = "NULL";
                                }

                                list = eElement.getElementsByTagName("hargatagihan2");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.priceResponse2 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.priceResponse2 = "NULL";
                                }

                                list = eElement.getElementsByTagName("periodeym3");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.periodResponse3 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.periodResponse3 = "NULL";
                                }

                                list = eElement.getElementsByTagName("hargatagihan3");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.priceResponse3 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.priceResponse3 = "NULL";
                                }

                                list = eElement.getElementsByTagName("periodeym4");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.periodResponse4 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.periodResponse4 = "NULL";
                                }
                                list = eElement.getElementsByTagName("hargatagihan4");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.priceResponse4 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.priceResponse4 = "NULL";
                                }
                                list = eElement.getElementsByTagName("periodeym5");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.periodResponse5 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.periodResponse5 = "NULL";
                                }
                                list = eElement.getElementsByTagName("hargatagihan5");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.priceResponse5 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.priceResponse5 = "NULL";
                                }

                                list = eElement.getElementsByTagName("periodeym6");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.periodResponse6 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.periodResponse6 = "NULL";
                                }

                                list = eElement.getElementsByTagName("hargatagihan6");
                                if (list.getLength() > 0) {
                                    prosesBayarAir.this.priceResponse6 = getElementText((Element) list.item(0));
                                } else {
                                    prosesBayarAir.this.priceResponse6 = "NULL";
                                }
                                length++;
                            }
                        } else {
                            prosesBayarAir.this.periodResponse1 = "NULL";
                            prosesBayarAir.this.priceResponse1 = "NULL";
                            prosesBayarAir.this.periodResponse2 = "NULL";
                            prosesBayarAir.this.priceResponse2 = "NULL";
                            prosesBayarAir.this.periodResponse3 = "NULL";
                            prosesBayarAir.this.priceResponse3 = "NULL";
                            prosesBayarAir.this.periodResponse4 = "NULL";
                            prosesBayarAir.this.priceResponse4 = "NULL";
                            prosesBayarAir.this.periodResponse5 = "NULL";
                            prosesBayarAir.this.priceResponse5 = "NULL";
                            prosesBayarAir.this.periodResponse6 = "NULL";
                            prosesBayarAir.this.priceResponse6 = "NULL";
                        }
                        n85 = eElement.getElementsByTagName("accname");

                        if (n85.getLength() > 0) {
                            prosesBayarAir.this.accNameResponse = getElementText((Element) n85.item(0));
                        } else {
                            prosesBayarAir.this.accNameResponse = "NULL";
                        }
                    }

                } catch (Exception ex) {
                    // A parse failure is printed only; onPostExecute still saves whatever the
                    // fields hold, provided the body was not empty.
                    ex.printStackTrace();
                }
            } catch (Exception e) {
                return null;
            }
            return null;
        }

        /**
         * Adds no dialog; the one PaymentTask showed is still on screen.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String file_url) {
            Log.d("PLS_TRACE", "S2 TANPA Print");
            // An empty body means this check failed too. The loading dialog goes away, and the
            // user is offered a manual check, or is pointed to the history screens before the
            // screen closes.
            if (prosesBayarAir.this.checkResponseBody.equals("") || prosesBayarAir.this.checkResponseBody == null) {
                Log.d("PLS_TRACE", "Status 2 response_status_pulsa tdk ada");
                Toast.makeText(prosesBayarAir.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                prosesBayarAir.this.progressDialog.dismiss();
                // Same choice as PaymentTask's timeout dialog: Ya starts StatusCheckTask, Tidak
                // closes the screen.
                AlertDialog dialog1 = new AlertDialog.Builder(prosesBayarAir.this).create();
                dialog1.setTitle("Koneksi Terputus");
                dialog1.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                dialog1.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new StatusCheckTask().execute(new String[0]);
                        dialog.dismiss();
                    }
                });
                dialog1.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Toast.makeText(prosesBayarAir.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();
                        prosesBayarAir.this.finish();
                    }
                });
                dialog1.show();
                return;
            }
            // A reply of any status is stored and acted on by saveTransaction before the loading
            // dialog is dismissed.
            prosesBayarAir.this.saveTransaction("TIMEOUT");
            prosesBayarAir.this.progressDialog.dismiss();
        }
    }

    /**
     * Reads every bill detail from the launching intent into fields, then starts the payment only
     * on a first creation. A recreated activity finishes at once, since running
     * saveAndSubmitPayment again would make a new trace code and send a second payment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        // DatabaseHelper supplies the handle used for all history writes; DataSyncHelper is opened
        // here and closed in onDestroy.
        dbHelper = new DatabaseHelper(this);
        configHelper = new DataSyncHelper(this);
        configHelper.open();
        database = dbHelper.getReadableDatabase();

        this.sessionPrefs = new MerchantHelper(this);
        // Timestamp from the session helper, written unchanged to the datetime column of both
        // tables on insert and on update.
        this.dateTime = this.sessionPrefs.currentDateTime();

        // Each getStringExtra returns null when the extra is missing, replacing any NULL default
        // set in the field declarations.
        this.printFlag = getIntent().getStringExtra("print");
        this.traceCodeIntent = getIntent().getStringExtra("tracecode");
        this.transactionTimeIntent = getIntent().getStringExtra("transactiontime");
        this.inquiryCodeIntent = getIntent().getStringExtra("inquirycode");
        this.inquiryExpired = getIntent().getStringExtra("inquiryexpired");
        this.nominalIntent = getIntent().getStringExtra("nominal");
        this.adminFeeIntent = getIntent().getStringExtra("adminfee");
        this.adminFeeOriginalIntent = getIntent().getStringExtra("adminfeeori");
        this.accNameIntent = getIntent().getStringExtra("accname");
        this.billingPeriodIntent = getIntent().getStringExtra("billingperiod");
        this.ref1Intent = getIntent().getStringExtra("ref1");
        this.ref2Intent = getIntent().getStringExtra("ref2");
        this.ref3Intent = getIntent().getStringExtra("ref3");
        this.productCodeIntent = getIntent().getStringExtra("productcode");
        this.accNumber1Intent = getIntent().getStringExtra("accnumber1");
        this.accNumber2Intent = getIntent().getStringExtra("accnumber2");
        this.accNumber3Intent = getIntent().getStringExtra("accnumber3");
        this.contactNumberIntent = getIntent().getStringExtra("contactnumber");
        // Product label, bill date, and store name and address. The bill date also fills the info
        // column of tabel_riwayat and the billingperiod column of tabel_riwayat_tagihan, and the
        // store details go only to the receipt screen.
        displayProductIntent = getIntent().getStringExtra("display_product");
        billingDateIntent = getIntent().getStringExtra("inquiry_tanggal_tagihan");
        storeNameIntent = getIntent().getStringExtra("inquiry_nama_toko");
        storeAddressIntent = getIntent().getStringExtra("inquiry_alamat_toko");
        this.pinIntent = getIntent().getStringExtra("pin");

        // Inquiry nominal, admin fee and total as shown earlier. They fill the stored rows and the
        // receipt, while the request uses nominalIntent and adminFeeIntent.
        this.inquiryNominalIntent = getIntent().getStringExtra("inquiry_nominal");
        this.inquiryAdminFeeIntent = getIntent().getStringExtra("inquiry_adminfee");
        this.totalPaymentIntent = getIntent().getStringExtra("inquiry_total_bayar");
        // Water-bill details from the inquiry. All of them are echoed back to the server in the
        // payment request.
        this.noresiIntent = getIntent().getStringExtra("noresi");
        this.pinaltyIntent = getIntent().getStringExtra("pinalty");
        this.meterNumberIntent = getIntent().getStringExtra("nomorsambungan");
        this.billerIntent = getIntent().getStringExtra("biller");
        this.isPinaltyIntent = getIntent().getStringExtra("ispinalty");
        this.isSurabayaIntent = getIntent().getStringExtra("issurabaya");
        this.tariffCodeIntent = getIntent().getStringExtra("kodetarif");
        this.dueDateIntent = getIntent().getStringExtra("jatuhtempo");
        this.meterReadingIntent = getIntent().getStringExtra("standmeter");
        this.retributionIntent = getIntent().getStringExtra("retribusi");
        this.isDetailPriceIntent = getIntent().getStringExtra("isdetailharga");

        // Up to six billed periods and their prices, sent inside detailharga.
        this.periodIntent1 = getIntent().getStringExtra("periodeym1");
        this.priceIntent1 = getIntent().getStringExtra("hargatagihan1");
        this.periodIntent2 = getIntent().getStringExtra("periodeym2");
        this.priceIntent2 = getIntent().getStringExtra("hargatagihan2");
        this.periodIntent3 = getIntent().getStringExtra("periodeym3");
        this.priceIntent3 = getIntent().getStringExtra("hargatagihan3");
        this.periodIntent4 = getIntent().getStringExtra("periodeym4");
        this.priceIntent4 = getIntent().getStringExtra("hargatagihan4");
        this.periodIntent5 = getIntent().getStringExtra("periodeym5");
        this.priceIntent5 = getIntent().getStringExtra("hargatagihan5");
        this.periodIntent6 = getIntent().getStringExtra("periodeym6");
        this.priceIntent6 = getIntent().getStringExtra("hargatagihan6");

        // The account address goes through escapeXml in the request; the other values here are
        // sent as they are.
        this.addressIntent = getIntent().getStringExtra("accalamat");
        this.pamNameIntent = getIntent().getStringExtra("namapam");
        this.usageIntent = getIntent().getStringExtra("pemakaian");
        this.stampDutyIntent = getIntent().getStringExtra("materai");
        this.nonAirPaymentIntent = getIntent().getStringExtra("paytagnonair");
        this.chargeIntent = getIntent().getStringExtra("beban");
        this.totalPriceIntent = getIntent().getStringExtra("totalharga");
        this.tariffClassIntent = getIntent().getStringExtra("golongan");
        this.pamAdminIntent = getIntent().getStringExtra("adminpdam");
        this.maintenanceIntent = getIntent().getStringExtra("pemeliharaan");
        this.pamName = this.pamNameIntent;
        Log.d("PRINTCASE1", "PROSES " + this.meterReadingIntent);

        this.printFlag = getIntent().getStringExtra("print");
        this.providerName = getIntent().getStringExtra("provider_name");
        try {
            // Payment method for the applicable tag. saldo is kept only when reading the extra
            // throws.
            this.paymentMethod = getIntent().getStringExtra("metode_transaksi");
        } catch (Exception e) {
            this.paymentMethod = "saldo";
        }

        try {
            // Location values for the request; 0, 0 and 2 are used if reading them throws.
            this.latitude = getIntent().getStringExtra("lat");
            this.longitude = getIntent().getStringExtra("long");
            this.mockLocation = getIntent().getStringExtra("mocklocation");
        } catch (Exception e) {
            this.latitude = "0";
            this.longitude = "0";
            this.mockLocation = "2";
        }

        // savedInstanceState is null only on a fresh start, which is the only case where a payment
        // is sent.
        if (savedInstanceState == null) {
            startIfOnline();
        } else {
            finish();
        }
    }

    // Stores the pending transaction locally, then sends the payment request.
    private void saveAndSubmitPayment() {
        // Trace code: a random UUID with its dashes removed, followed by the merchant id. For
        // example, UUID 123e4567-e89b-12d3-a456-426614174000 and id M01 give
        // 123e4567e89b12d3a456426614174000M01, that is 32 hex digits plus the id.
        this.traceCodeGenerated = UUID.randomUUID().toString().replaceAll("-", "") + MerchantHelper.getMerchantData(this, "idm");

        // Initial pending state, 002 and PENDING, stored so that both history rows exist before
        // the request is sent.
        this.initialStatusCode = "002";
        this.initialStatus = "PENDING";

        // Submission time in the device's default locale, in day.month.two-digit-year hour:minute
        // form. It is reused later as the fallback time.
        this.formattedDate = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault()).format(new Date());

        // Summary row for tabel_riwayat: the account number, the total with a Rp. prefix, the
        // product label, the bill date as info, and detail_transaksi set to tagihan.
        ContentValues cv = new ContentValues();
        cv.put("tracecode", this.traceCodeGenerated);
        cv.put("accnumber", this.accNumber1Intent);
        cv.put("nominal", "Rp. " + this.totalPaymentIntent);
        cv.put("transactiontime", this.formattedDate);
        cv.put("transactionstatus", this.initialStatusCode);
        cv.put("status", this.initialStatus);
        cv.put("display_product", this.providerName);
        cv.put("info", this.billingDateIntent);
        cv.put("detail_transaksi", "tagihan");
        cv.put("datetime", this.dateTime);
        // insert returns the new rowid, or -1 when the row could not be written.
        this.historyRowId = this.database.insert("tabel_riwayat", null, cv);

        // Detail row for tabel_riwayat_tagihan. Columns that only the reply can fill get a dash
        // until saveTransaction replaces them.
        ContentValues cv2 = new ContentValues();
        cv2.put("tracecode", this.traceCodeGenerated);
        cv2.put("inquirycode", "-");
        cv2.put("responsecode", this.initialStatusCode);
        cv2.put("referencecode", "-");
        cv2.put("responsestatus", "-");
        cv2.put("responsetime", "-");
        cv2.put("accnumber1", this.accNumber1Intent);
        cv2.put("accnumber2", this.accNumber2Intent);
        cv2.put("accnumber3", this.accNumber3Intent);
        cv2.put("contactnumber", "-");
        cv2.put("nominal", this.inquiryNominalIntent);
        cv2.put("adminfee", this.inquiryAdminFeeIntent);
        cv2.put("billingperiod", this.billingDateIntent);
        cv2.put("ref1", this.ref1Intent);
        cv2.put("ref2", this.ref2Intent);
        cv2.put("ref3", this.ref3Intent);
        cv2.put("info", "-");
        cv2.put("additionaldata", "-");
        cv2.put("tanggal_transaksi", this.formattedDate);
        cv2.put("total_bayar", this.totalPaymentIntent);
        cv2.put("accname", this.accNameIntent);
        cv2.put("status", this.initialStatus);
        cv2.put("display_product", this.providerName);
        cv2.put("datetime", this.dateTime);

        this.billRowId = this.database.insert("tabel_riwayat_tagihan", null, cv2);

        // Text forms of both rowids, compared with -1 just below.
        this.historyRowIdText = String.valueOf(this.historyRowId);
        this.billRowIdText = String.valueOf(this.billRowId);

        // If either insert failed, the rows stored under this trace code are deleted, a failure
        // toast is shown and the screen closes, so no payment is sent without both history rows.
        if (this.historyRowIdText.equals("-1") || this.billRowIdText.equals("-1")) {
            if (this.historyRowIdText.equals("") && (this.historyRowIdText == null || this.billRowIdText.equals("")) && this.billRowIdText == null) {
                if (!this.historyRowIdText.equals("") || this.historyRowIdText != null) {
                    this.database.delete("tabel_riwayat", "tracecode='" + this.traceCodeGenerated + "'", null);
                } else if (!this.billRowIdText.equals("") || this.billRowIdText != null) {
                    this.database.delete("tabel_riwayat_tagihan", "tracecode='" + this.traceCodeGenerated + "'", null);
                }
            } else {
                // Deletes from both tables by trace code, which also removes the row that did
                // insert.
                this.database.delete("tabel_riwayat", "tracecode='" + this.traceCodeGenerated + "'", null);
                this.database.delete("tabel_riwayat_tagihan", "tracecode='" + this.traceCodeGenerated + "'", null);
            }
            // Tells the user the transaction failed and closes the screen without sending
            // anything.
            Toast.makeText(this, "Transaksi GAGAL dilakukan, silahkan coba kembali", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Both rows exist, so the payment request goes out.
            new PaymentTask().execute(new String[0]);
        }
    }

    // Updates the stored transaction with the server result and shows the outcome.
    private void saveTransaction(String jenisTrans) {
        SimpleDateFormat f;
        Date d = null;

        // A missing or empty server time falls back to the submission time.
        if (this.transactionTimeValue == null || this.transactionTimeValue.equals("")) {
            this.transactionTime = this.formattedDate;
            Log.d("PLS_TRACE", "saveTransaksi - " + this.transactionTime);
        } else {
            // A server time is parsed with the yyMMddHHmmSS pattern and reformatted to dd.MM.yy
            // HH:mm. When parsing throws, d stays null and formattedDate is used instead.
            f = new SimpleDateFormat("yyMMddHHmmSS");
            try {
                String date_data = "";
                if (this.transactionTimeValue != null && !this.transactionTimeValue.isEmpty()) {
                    date_data = this.transactionTimeValue;
                } else {
                    date_data = this.responseTime;
                }
                d = f.parse(date_data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.transactionTime = d != null ? new SimpleDateFormat("dd.MM.yy HH:mm").format(d) : this.formattedDate;
        }

        // Maps the code to a label and a message: 000 gives SUKSES, 001, 002 and 003 give PENDING
        // with the message terkirim, and any other code, such as 203, 890 or 900, gives GAGAL.
        if (this.statusCode.equals("000")) {
            this.statusText = "SUKSES";
            this.statusMessage = this.statusText;
        } else if (this.statusCode.equals("001") || this.statusCode.equals("002") || this.statusCode.equals("003")) {
            this.statusText = "PENDING";
            this.statusMessage = "terkirim";
        } else {
            this.statusText = "GAGAL";
            this.statusMessage = this.statusText;
        }
        if (!this.historyRowIdText.equals("") || this.historyRowIdText != null && !this.billRowIdText.equals("") || this.billRowIdText != null) {
            Log.d("PLS_TRACE", "saveTransaksi - id1 : " + this.historyRowIdText + "&&accnumber : " + this.accNumber + "&&nominal : " + this.amount + "&&transactiontime : " + this.transactionTime + "&&transactionstatus : " + this.statusCode + "&&status : " + this.statusText + "&&info : " + this.infoText + "&&detail_transaksi : " + "pulsa" + "&&datetime : " + this.dateTime + "&&tracecode : " + this.traceCodeGenerated);
            // Summary-row values: the settled time, code and label replace the pending ones, and
            // the other columns are rewritten with the insert's values.
            ContentValues cv = new ContentValues();
            cv.put("accnumber", this.accNumber1Intent);
            cv.put("nominal", "Rp. " + this.totalPaymentIntent);
            cv.put("transactiontime", this.transactionTime);
            cv.put("transactionstatus", this.statusCode);
            cv.put("status", this.statusText);
            cv.put("display_product", this.providerName);
            cv.put("info", this.billingDateIntent);
            cv.put("detail_transaksi", "tagihan");
            cv.put("datetime", this.dateTime);
            // Updates the summary row in tabel_riwayat through its rowid.
            this.database.update("tabel_riwayat", cv, "rowid=" + this.historyRowId, null);
            // Detail-row values. The dash placeholders from the insert are replaced by reply
            // values such as inquirycode, referencecode, responsestatus, info and additionaldata.
            // ref1 to ref3 now come from the reply instead of the intent, and responsetime gets
            // the formatted transaction time.
            ContentValues cv2 = new ContentValues();
            cv2.put("inquirycode", this.inquiryCodeResponse);
            cv2.put("responsecode", this.statusCode);
            cv2.put("referencecode", this.referenceCode);
            cv2.put("responsestatus", this.responseStatus);
            cv2.put("responsetime", this.transactionTime);
            cv2.put("accnumber1", this.accNumber1Intent);
            cv2.put("accnumber2", this.accNumber2Intent);
            cv2.put("accnumber3", this.accNumber3Intent);
            cv2.put("contactnumber", this.contactNumberResponse);
            cv2.put("nominal", this.inquiryNominalIntent);
            cv2.put("adminfee", this.inquiryAdminFeeIntent);
            cv2.put("billingperiod", this.billingDateIntent);
            cv2.put("ref1", this.ref1Response);
            cv2.put("ref2", this.ref2Response);
            cv2.put("ref3", this.ref3Response);
            cv2.put("info", this.infoResponse);
            cv2.put("additionaldata", this.additionalDataResponse);
            cv2.put("tanggal_transaksi", this.transactionTime);
            cv2.put("total_bayar", this.totalPaymentIntent);
            cv2.put("accname", this.accNameIntent);
            cv2.put("status", this.statusText);
            cv2.put("display_product", this.providerName);
            cv2.put("datetime", this.dateTime);
            // Updates the detail row in tabel_riwayat_tagihan through its rowid.
            this.database.update("tabel_riwayat_tagihan", cv2, "rowid=" + this.billRowId, null);
        }
        Log.d("PLS_TRACE", "saveTransaksi - statuscode : " + this.statusCode);
        // With the print flag 1, settled or pending codes open the receipt screen. A 002 after a
        // failed first attempt refreshes the balance instead, and any other code shows the INFO
        // dialog.
        if (this.printFlag.equals("1")) {
            if (this.statusCode.equals("000")) {
                openPrintScreen();
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 000");
                return;
            } else if (statusCode.equals("001")) {
                openPrintScreen();
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 001");
                return;
            } else if (statusCode.equals("002")) {
                // True unless firstCheckState is 02, which means the payment request got a reply.
                if (this.firstCheckState.equals("01") || !this.firstCheckState.equals("02")) {
                    openPrintScreen();
                    Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                    return;
                } else {
                    // After a payment timeout the receipt is not opened; the balance is refreshed
                    // and the message dialog at the end is shown.
                    refreshBalance();
                }
            } else if (statusCode.equals("003")) {
                openPrintScreen();
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 003");
                return;
            } else {
                // Failed code: retryState is marked, the balance is refreshed, and the screen
                // stays until the user presses OK.
                retryState = "02";
                refreshBalance();
                AlertDialog dialog1 = new AlertDialog.Builder(this).create();
                dialog1.setTitle("INFO");
                dialog1.setMessage("Silahkan Cek Mutasi Anda");
                dialog1.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        prosesBayarAir.this.finish();
                    }
                });
                dialog1.show();
                return;
            }
        } else if (this.statusCode.equals("000") || this.statusCode.equals("001")) {
            finishWithBalance();
        } else if (statusCode.equals("002")) {
            // firstCheckState 01 means the payment request got a reply, so the balance is stored,
            // the screen finishes and the message is shown.
            if (this.firstCheckState.equals("01")) {
                finishWithBalance();
                showMessageDialog("Transaksi Anda", this.statusMessage, "");
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                return;
            } else if (this.firstCheckState.equals("02")) {
                if (!"890".equals(this.responseStatusCode)) {
                    Toast.makeText(this, "Transaksi terkirim", Toast.LENGTH_LONG).show();
                }
                refreshBalance();
            } else {
                finishWithBalance();
            }
        } else if (statusCode.equals("003")) {
            finishWithBalance();
        } else {
            retryState = "02";
            AlertDialog dialog1 = new AlertDialog.Builder(this).create();
            dialog1.setTitle("INFO");
            dialog1.setMessage("Silahkan Cek Mutasi Anda");
            dialog1.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    prosesBayarAir.this.finish();
                }
            });
            dialog1.show();
            refreshBalance();
            return;
        }
        // Reached by the paths that did not return. It opens the message screen with SUKSES, GAGAL
        // or terkirim.
        showMessageDialog("Transaksi Anda", this.statusMessage, "");
    }

    /**
     * Asks MerchantHelper for the current balance. The callback formats, stores and shows it only
     * when the message is OK; otherwise it only logs.
     */
    private void refreshBalance() {
        new MerchantHelper(this).refreshBalance(new MerchantHelper.ResultCallback() {
            @Override
            public void onResult(String messages, String balance) {
                try {
                    Log.d("REFSALDO", "Status " + messages);
                    // Any message other than OK leaves the stored and displayed balance unchanged.
                    if (messages.equals("OK")) {
                        Log.d("REFSALDO", "FRS " + balance);
                        // For example, balance 1250000 parses to 1250000.0, and the US number
                        // format gives 1,250,000, shown as Rp. 1,250,000.
                        double query = Double.parseDouble(balance);
                        String saldo = "Rp. " + ((DecimalFormat) NumberFormat.getNumberInstance(Locale.US)).format(query);
                        // The raw balance text, not the formatted one, is written into the saldo
                        // setting row.
                        prosesBayarAir.this.database.execSQL("UPDATE tabel_setting SET text1='" + balance + "' WHERE kode ='saldo'");
                        // Pushes the formatted text to TagihanAir's static showSaldo.
                        TagihanAir.showSaldo(saldo);
                        return;
                    }
                    Log.d("REFSALDO", "NULL FRS " + balance);
                } catch (Exception e) {
                    // A non-numeric balance or a failing update is logged, and showSaldo is
                    // skipped.
                    Log.e("REFSALDO", e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Uses the balance from the latest parsed reply. It shows it, writes it to the saldo setting
     * row and to the balance key of the MerchantInfo preferences, then closes the screen. With no
     * balance in the reply, only the close happens.
     */
    public void finishWithBalance() {
        // Null or empty means the reply had no balance tag, so nothing is stored or shown.
        if (this.balanceResponse != null && !this.balanceResponse.equals("")) {
            double query = Double.parseDouble(this.balanceResponse);
            String saldo = "Rp. " + ((DecimalFormat) NumberFormat.getNumberInstance(Locale.US)).format(query);
            TagihanAir.showSaldo(saldo);
            this.database.execSQL("UPDATE tabel_setting SET text1='" + this.balanceResponse + "' WHERE kode ='saldo'");
            // commit writes the preference synchronously, before finish runs.
            SharedPreferences.Editor prefs = getSharedPreferences("MerchantInfo", MODE_PRIVATE).edit();
            prefs.putString("balance", this.balanceResponse);
            prefs.commit();
        }
        // Runs whether or not a balance was stored, so every caller of this method ends the
        // screen.
        finish();
    }

    /**
     * Starts the receipt screen with the store details, the status, the inquiry amounts and every
     * bill detail from the reply, then settles the balance. Values missing from the reply arrive
     * as NULL.
     */
    private void openPrintScreen() {
        Intent intent = new Intent(this, printPembayaranAir.class);
        intent.putExtra("nama_toko", this.storeNameIntent);
        intent.putExtra("alamat_toko", this.storeAddressIntent);

        intent.putExtra("status_transaksi", this.statusText);
        intent.putExtra("inquiry_transactionstatus", this.statusCode);
        intent.putExtra("inquiry_transactiontime", this.transactionTimeValue);
        intent.putExtra("inquiry_expired", this.inquiryExpired);
        intent.putExtra("listrik_pasca_nominal", this.inquiryNominalIntent);
        intent.putExtra("listrik_pasca_adminfee", this.inquiryAdminFeeIntent);
        intent.putExtra("new_total_bayar", this.totalPaymentIntent);
        // The name and account number come from the reply; the amounts and the bill date come from
        // the intent.
        intent.putExtra("listrik_pasca_accname", this.accNameResponse);
        intent.putExtra("listrik_pasca_billingperiod", this.billingDateIntent);
        intent.putExtra("listrik_pasca_accnumber1", this.accNumber1Response);
        intent.putExtra("display_product", this.providerName);

        // Receipt, penalty, connection-number and Surabaya details, all taken from the latest
        // parsed reply.
        intent.putExtra("noresi", this.receiptNoResponse);
        intent.putExtra("pinalty", this.penaltyResponse);
        intent.putExtra("nomorsambungan", this.meterNumberResponse);
        intent.putExtra("biller", this.billerResponse);
        intent.putExtra("ispinalty", this.isPenaltyResponse);
        intent.putExtra("issurabaya", this.isSurabayaResponse);
        intent.putExtra("receipt", this.receiptResponse);
        intent.putExtra("kodetarif", this.tariffCodeResponse);
        intent.putExtra("jatuhtempo", this.dueDateResponse);
        intent.putExtra("standmeter", this.meterReadingResponse);
        intent.putExtra("retribusi", this.retributionResponse);
        intent.putExtra("isdetailharga", this.isDetailResponse);

        intent.putExtra("periodeym1", this.periodResponse1);
        intent.putExtra("hargatagihan1", this.priceResponse1);
        intent.putExtra("periodeym2", this.periodResponse2);
        intent.putExtra("hargatagihan2", this.priceResponse2);
        intent.putExtra("periodeym3", this.periodResponse3);
        intent.putExtra("hargatagihan3", this.priceResponse3);
        intent.putExtra("periodeym4", this.periodResponse4);
        intent.putExtra("hargatagihan4", this.priceResponse4);
        intent.putExtra("periodeym5", this.periodResponse5);
        intent.putExtra("hargatagihan5", this.priceResponse5);
        intent.putExtra("periodeym6", this.periodResponse6);
        intent.putExtra("hargatagihan6", this.priceResponse6);

        intent.putExtra("accalamat", this.addressResponse);
        intent.putExtra("namapam", this.pamNameResponse);
        intent.putExtra("pemakaian", this.usageResponse);
        intent.putExtra("materai", this.stampDutyResponse);
        intent.putExtra("paytagnonair", this.nonAirPaymentResponse);
        intent.putExtra("beban", this.chargeResponse);
        intent.putExtra("golongan", this.tariffClassResponse);
        intent.putExtra("adminpdam", this.pamAdminResponse);
        intent.putExtra("pemeliharaan", this.maintenanceResponse);
        // Launched with request code 100.
        startActivityForResult(intent, 100);
        // For codes 000 to 003 this activity then finishes, so the receipt screen takes its place.
        // Any other code only triggers a balance refresh.
        if (this.statusCode.equals("000") || this.statusCode.equals("001") || this.statusCode.equals("002") || this.statusCode.equals("003")) {
            finishWithBalance();
        } else {
            refreshBalance();
        }
    }

    /**
     * Opens DialogMessageImage with the title, the status text as message and the third argument
     * as detail.
     */
    private void showMessageDialog(String title, String status, String message) {
        Intent intent = new Intent(this, DialogMessageImage.class);
        intent.putExtra("title", title);
        intent.putExtra("message", status);
        intent.putExtra("detail", message);
        // Fixed extras: image is the text null, qrcode is no, qrcode_data is a dash, and both
        // product keys are tagihan.
        intent.putExtra("image", "null");
        intent.putExtra("qrcode", "no");
        intent.putExtra("qrcode_data", "-");
        intent.putExtra("kode_provider", "tagihan");
        intent.putExtra("jenisproduct", "tagihan");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Closes the DataSyncHelper opened in onCreate before the activity is torn down.
        configHelper.close();
        super.onDestroy();
    }

    /**
     * Encodes markup characters through TextUtils.htmlEncode, so A & B becomes A &amp; B and <x>
     * becomes &lt;x&gt;. null is returned as null.
     */
    private static String escapeXml(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Returns the text of the element's first child when that child is text or CDATA, and an empty
     * string otherwise. For example, <nominal>15000</nominal> gives 15000, while <nominal/> and an
     * element whose first child is another element both give an empty string.
     */
    public static String getElementText(Element eFirst) {
        Node nChild = eFirst.getFirstChild();
        if (nChild instanceof CharacterData) {
            return ((CharacterData) nChild).getData();
        }
        return "";
    }
}
