/*
 * Shows the detail of one BPJS bill payment from the transaction history, asks the server for its
 * current status, and lets the user share or print the receipt. onCreate reads the row's values
 * from Intent extras, looks up the product's display name in the local SQLite table, formats the
 * amounts through parseAmounts, binds the views and then starts InquiryTask. InquiryTask posts an
 * XML status-check request on a background thread and parses the XML reply into the activity's
 * String fields. On the UI thread it then shows a timeout toast or a server error, or runs
 * resolveStatus, which sets the status label and redraws the views through updateViews. The share
 * and print buttons read the same shared fields, so their output reflects the latest completed
 * inquiry, and printing requires Bluetooth to be present and switched on.
 */
package lpi.myboss.Riwayat.Mutasi.Pulsa;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.Fungsi.DialogBarcode;
import lpi.myboss.R;
import lpi.myboss.Riwayat.Transaksi.Tagihan.printCopyStrukTagihanBPJS;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.util2.MerchantHelper;

public class MutasiTagihanDetailBpjs extends Activity {
    /**
     * Resolved when the activity instance is constructed, before onCreate runs. InquiryTask posts
     * to it and picks HTTPS or plain HTTP by whether the text contains "https".
     */
    final String serverUrl = MerchantHelper.replaceBaseUrl(MutasiTagihanDetailBpjs.this, MerchantHelper.trxMutationUrl);
    int timeoutMillis = 60000;
    /**
     * Raw reply from the latest inquiry. doInBackground resets it to empty at the start, so a
     * failed request leaves it empty, and onPostExecute treats an empty reply as a timeout.
     */
    String responseBody;
    private DataSyncHelper dataHelper;
    DatabaseHelper dbHelper;
    /**
     * Opened read-only in onCreate and used by loadProductName to find the product's display name.
     */
    SQLiteDatabase database;
    Cursor cursor;

    MerchantHelper utilHelper;

    String storeName, storeAddress;

    /**
     * Shared between parseAmounts, InquiryTask, updateViews, share and print. The amounts come
     * from the intent, while the name, account and period are filled from the server reply.
     */
    String inquiryStatusCode, accNumber1,productDisplay,customerName,period,billAmount,adminFee,totalPayment;
    /**
     * transactionId starts as "KOSONG", and onCreate resets it to that value only if reading the
     * nomor_transaksi extra throws.
     */
    String productCode,powerTariff, transactionId = "KOSONG", accNames,transactionDate,accNumberCleaned, accNumberInput,customerId,customerNameInput,periodInput,billAmountInput,adminFeeInput,totalPaymentInput,statusLabel,firstAccNumber,receiptTime,referenceBpjs,vaFamily,vaHead,memberCount,totalPayable;
    Button checkButton,infoButton,shareButton,printButton;
    TextView dateView,accNumberView,accNumber2View,transactionIdView,customerNameView,periodView,billAmountView,adminFeeView,totalPaymentView,statusView;
    /**
     * Filled by InquiryTask from the status-check reply. statusCode is the value that
     * resolveStatus maps to a label.
     */
    String bpjsReferenceNo, transactionStatus, serialNumber,receiptText, billingAmount,statusText,contactNumber,transactionTime,statusCode,traceCodeResult,checkedTraceCode, userId,referenceCode,adminCost,resiNumber,billerName;
    /**
     * traceCode comes from the intent and identifies the transaction to re-check. dateAge starts
     * as "new", is replaced by the dateage extra, and is sent as-is in the request.
     */
    String traceCode, dateAge = "new",infoLpi;
    /**
     * Created and shown in onPreExecute and dismissed in onPostExecute, so it covers exactly one
     * running inquiry.
     */
    Dialog loadingDialog;


    /**
     * Maps the server code to a label: "000" gives SUKSES, "001" to "003" give PENDING, and any
     * other code, including an empty one, gives GAGAL. For example, "002" gives PENDING.
     * onPostExecute calls this only when statusCode is non-null, so equals cannot hit null. The
     * label and code then replace the values that came from the intent before the views are
     * redrawn.
     */
    private void resolveStatus() {
        if (statusCode.equals("000")) {
            statusText = "SUKSES";
        } else if (statusCode.equals("001") || statusCode.equals("002") || statusCode.equals("003")) {
            statusText = "PENDING";
        } else {
            statusText = "GAGAL";
        }
        statusLabel = statusText;
        inquiryStatusCode = statusCode;
        updateViews();
    }

    /**
     * Both amount extras must be numeric strings, because Double.parseDouble throws on null or
     * non-numeric text and onCreate does not catch it. The US number format adds comma grouping;
     * for example, "150000" becomes "150,000" and "2500.5" becomes "2,500.5".
     */
    private void parseAmounts() {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        double numericAmount = Double.parseDouble(billAmountInput);
        billAmount = formatter.format(numericAmount);
        double adminAmount = Double.parseDouble(adminFeeInput);
        adminFee = formatter.format(adminAmount);
        // Removes every comma from the account list, so "111,222" becomes "111222".
        accNumberCleaned = accNumberInput.replace(",", "");
        totalPayable="";
        // replace removes every minus sign, not only a leading one, so "-152500" becomes "152500".
        // The result becomes new_total_bayar on the printed receipt and is shown as the total.
        if (totalPaymentInput.contains("-")) {
            totalPayable = totalPaymentInput.replace("-", "");
        } else {
            totalPayable = totalPaymentInput;
        }
    }
    /**
     * Returns the text of the element's first child when that child is text or CDATA, and ""
     * otherwise. For example, <statuscode>000</statuscode> gives "000" and an empty element gives
     * "". A null element throws NullPointerException, which the try blocks in InquiryTask rely on
     * to detect a missing tag.
     */
    public static String getElementText(Element element) {
        String result = "";
        Node childNode = element.getFirstChild();
        if (childNode instanceof CharacterData) {
            CharacterData characterData = (CharacterData) childNode;
            result = characterData.getData();
        }
        return result;
    }



    /**
     * Takes column index 1 of the first matching row as productDisplay. When no row matches, it
     * shows "Data tidak ada" and leaves productDisplay unset. String.valueOf turns a null
     * productCode into the text "null", so the query still runs.
     */
    private void loadProductName() {
        String selectQuery = "SELECT * FROM tabel_tagihan_product WHERE kode_product=?";
        cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(productCode)});
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToPosition(0);
            productDisplay = cursor.getString(1);
        } else {
            Toast.makeText(this, "Data tidak ada", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stored by startInquiry before each task starts. The callers here pass 1.
     */
    int requestType;

    /**
     * Each call starts a new AsyncTask, and its results land in the shared fields when
     * onPostExecute runs.
     */
    private void startInquiry(int actionType) {
        requestType = actionType;
        new InquiryTask().execute();
    }

    /**
     * Converts transactionDate from "dd.MM.yy HH:mm" to "yyyy-MM-dd HH:mm" for the receipt time. A
     * null or unparseable date throws, so the current time is used instead.
     */
    private void printReceipt() {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
        Date parsedDate;
        try {
            parsedDate = inputFormat.parse(transactionDate);
        } catch (Exception ex) {
            // Formatting and re-parsing the current time drops seconds, so the fallback matches
            // the minute precision of a parsed date. A plain new Date() is the last resort if that
            // re-parse fails.
            Date now = Calendar.getInstance().getTime();
            String formatted = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault()).format(now);
            try {
                parsedDate = inputFormat.parse(formatted);
            } catch (ParseException parseEx) {
                parsedDate = new Date();
            }
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        receiptTime = outputFormat.format(parsedDate);
        Log.d("RECEPT", "pasca_receipt :" + receiptText);
        // The print screen receives its values only through these extra keys, so a key renamed
        // here reaches it as a missing extra.
        Intent printIntent = new Intent(this, printCopyStrukTagihanBPJS.class);
        printIntent.putExtra("nama_toko", storeName);
        printIntent.putExtra("alamat_toko", storeAddress);
        printIntent.putExtra("status_transaksi", statusLabel);
        printIntent.putExtra("inquiry_transactionstatus", inquiryStatusCode);
        printIntent.putExtra("inquiry_transactiontime", transactionDate);
        printIntent.putExtra("listrik_pasca_nominal", billAmount);
        printIntent.putExtra("listrik_pasca_adminfee", adminFee);
        // totalPayable is the total with its minus signs removed by parseAmounts.
        printIntent.putExtra("new_total_bayar", totalPayable);
        printIntent.putExtra("listrik_pasca_accname", customerName);
        printIntent.putExtra("listrik_pasca_billingperiod", period);
        printIntent.putExtra("listrik_pasca_accnumber1", accNumber1);
        printIntent.putExtra("s_display_product", productDisplay);
        printIntent.putExtra("tarif_daya", powerTariff);
        printIntent.putExtra("reference_bpjs", referenceBpjs);
        printIntent.putExtra("wkt_struk", receiptTime);
        printIntent.putExtra("va_keluarga", vaFamily);
        printIntent.putExtra("va_kepala", vaHead);
        printIntent.putExtra("jml_angg", memberCount);
        // jml_periode and listrik_pasca_billingperiod both carry period. period is set only from
        // jumlahPeriode in the reply, or as "-" when an additionaldata element exists but that tag
        // does not.
        printIntent.putExtra("jml_periode", period);
        printIntent.putExtra("namabiller", billerName);
        printIntent.putExtra("noresi", resiNumber);
        printIntent.putExtra("noreferensibpjs", bpjsReferenceNo);
        printIntent.putExtra("biayaadmin", adminCost);
        printIntent.putExtra("billingnominal", billingAmount);
        printIntent.putExtra("contactnumber", contactNumber);
        printIntent.putExtra("receipt", receiptText);
        startActivityForResult(printIntent, 100);
    }


    /**
     * Runs one status check in three steps. onPreExecute blocks the screen with a loading dialog,
     * doInBackground sends the request and parses the reply into the activity's fields, and
     * onPostExecute picks the outcome. doInBackground returns null, so results pass only through
     * the shared fields.
     */
    private class InquiryTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Cleared so that a failed request is seen as empty instead of reusing an earlier
            // reply.
            responseBody = "";
            // The same idm and pn values are sent twice, as custno/custpin and as userid/userpin.
            String accountId = MerchantHelper.getMerchantData(MutasiTagihanDetailBpjs.this, "idm");
            String accountPin = MerchantHelper.getMerchantData(MutasiTagihanDetailBpjs.this, "pn");
            MerchantHelper.getMerchantData(MutasiTagihanDetailBpjs.this, "tn");

            try {
                String targetUrl = serverUrl;
                // The request is a hand-built XML document. It carries the status-check
                // transaction code, the merchant identity, a fresh GUID from getUniqueId, the
                // trace code of the transaction being checked, and dateage.
                String requestPayload = "<transaction>"
                        + "<transactioncode>pasti-cek-status</transactioncode>"

                        + "<custno>" + MerchantHelper.getMerchantData(MutasiTagihanDetailBpjs.this, "idm") + "</custno>"
                        + "<custnohp>" + MerchantHelper.getMerchantData(MutasiTagihanDetailBpjs.this, "nh") + "</custnohp>"
                        + "<custimei>" + MerchantHelper.getMerchantData(MutasiTagihanDetailBpjs.this, "imei") + "</custimei>"
                        + "<guid>" + MerchantHelper.getUniqueId(MutasiTagihanDetailBpjs.this, "-") + "</guid>"
                        + "<custpin>" + MerchantHelper.getMerchantData(MutasiTagihanDetailBpjs.this, "pn") + "</custpin>"
                        + "<tracecode>" + traceCode + "</tracecode>"
                        + "<userid>" + accountId + "</userid>"
                        + "<userpin>" + accountPin + "</userpin>"
                        + "<signature>YOUR_REQUEST_SIGNATURE</signature>"
                        + "<referencecode>921837236491823718237918237</referencecode>"
                        + "<producttype>Tagihan</producttype>"
                        + "<dateage>" + dateAge + "</dateage>"
                        + "</transaction>";
                StringBuilder responseBuilder = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL(targetUrl);
                    // The read timeout is 180 seconds (180 × 1000 = 180000 ms), while the connect
                    // timeout below is 10 seconds.
                    String timeoutValue = "180";
                    int timeoutSeconds = Integer.parseInt(timeoutValue);
                    // The two branches differ only in the connection type; both set the same
                    // headers, send the same body and read the reply the same way.
                    if (targetUrl.contains("https")) {
                        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeoutSeconds * 1000);
                        connection.setConnectTimeout(10 * 1000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(requestPayload.length()));
                        // The merchant's "tn" value travels in a custom request header rather than
                        // in the XML body.
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(MutasiTagihanDetailBpjs.this, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        // The body must be written and flushed before getInputStream, which sends
                        // the request and waits for the server's reply.
                        BufferedOutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter writer = new PrintWriter(outputStream);
                        writer.write(requestPayload);
                        writer.flush();
                        writer.close();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line;
                        // Lines are joined without separators, which is enough for the XML and
                        // JSON checks that follow.
                        while ((line = reader.readLine()) != null) {
                            responseBuilder.append(line);
                        }
                        reader.close();
                    } else {
                        // This branch mirrors the HTTPS branch above for URLs that do not contain
                        // "https".
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeoutSeconds * 1000);
                        connection.setConnectTimeout(10 * 1000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(requestPayload.length()));
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(MutasiTagihanDetailBpjs.this, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        BufferedOutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter writer = new PrintWriter(outputStream);
                        writer.write(requestPayload);
                        writer.flush();
                        writer.close();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            responseBuilder.append(line);
                        }
                        reader.close();
                    }
                    // Set only after a full read. A connect failure, a timeout or an error status
                    // raises IOException first, so responseBody stays empty.
                    responseBody = responseBuilder.toString();
                } catch (IOException ioEx) {
                    // The exception is only printed. Parsing still runs on the empty reply, fails,
                    // and leaves the fields unchanged.
                    ioEx.printStackTrace();
                } finally {
                    // Runs on both success and failure, so the connection is released before
                    // parsing starts.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }
            } catch (Exception ex) {
                // A non-IO failure while building or sending the request skips parsing entirely.
                // onPostExecute still runs and sees an empty reply.
                return null;
            }

            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // Entity references in the reply are not resolved from outside resources. A
                    // parser that rejects these feature names is still used, just without them.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                    // not every parser supports these features
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(new StringReader(responseBody));
                // An empty reply or a JSON error body is not valid XML, so parse throws. The outer
                // catch then leaves statusCode unchanged, and onPostExecute uses the JSON marker
                // to tell an error from a timeout.
                Document document = builder.parse(inputSource);
                // Every transaction-status element is processed in order, so a later one
                // overwrites fields set by an earlier one. getElementsByTagName searches at any
                // depth, and the first match is used for each tag.
                NodeList transactionStatusNodes = document.getElementsByTagName("transaction-status");
                for (int i = 0; i < transactionStatusNodes.getLength(); i++) {
                    Element transactionElement = (Element) transactionStatusNodes.item(i);

                    NodeList traceCodeNodes = transactionElement.getElementsByTagName("tracecode");
                    if (traceCodeNodes.getLength() > 0) {
                        Element traceElem = (Element) traceCodeNodes.item(0);
                        traceCodeResult = getElementText(traceElem);
                    }

                    NodeList checkedTraceNodes = transactionElement.getElementsByTagName("checkedtracecode");
                    if (checkedTraceNodes.getLength() > 0) {
                        Element checkedElem = (Element) checkedTraceNodes.item(0);
                        checkedTraceCode = getElementText(checkedElem);
                    }

                    NodeList timeNodes = transactionElement.getElementsByTagName("transactiontime");
                    if (timeNodes.getLength() > 0) {
                        Element timeElem = (Element) timeNodes.item(0);
                        transactionTime = getElementText(timeElem);
                    }

                    NodeList statusNodes = transactionElement.getElementsByTagName("transactionstatus");
                    if (statusNodes.getLength() > 0) {
                        Element statusElem = (Element) statusNodes.item(0);
                        transactionStatus = getElementText(statusElem);
                    }

                    // Example: a reply with statuscode 000 and transactionstatus 002 ends with
                    // statusCode set to "002", so resolveStatus shows PENDING.
                    NodeList statusCodeNodes = transactionElement.getElementsByTagName("statuscode");
                    if (statusCodeNodes.getLength() > 0) {
                        Element statusCodeElem = (Element) statusCodeNodes.item(0);
                        statusCode = getElementText(statusCodeElem);
                    }

                    // transactionstatus, when present, overrides statuscode
                    NodeList altStatusNodes = transactionElement.getElementsByTagName("transactionstatus");
                    if (altStatusNodes.getLength() > 0) {
                        Element altStatusElem = (Element) altStatusNodes.item(0);
                        statusCode = getElementText(altStatusElem);
                    }

                    NodeList serialNodes = transactionElement.getElementsByTagName("serialnumber");
                    if (serialNodes.getLength() > 0) {
                        Element serialElem = (Element) serialNodes.item(0);
                        serialNumber = getElementText(serialElem);
                    }

                    NodeList userIdNodes = transactionElement.getElementsByTagName("userid");
                    if (userIdNodes.getLength() > 0) {
                        Element userIdElem = (Element) userIdNodes.item(0);
                        userId = getElementText(userIdElem);
                    }

                    NodeList refCodeNodes = transactionElement.getElementsByTagName("referencecode");
                    if (refCodeNodes.getLength() > 0) {
                        Element refCodeElem = (Element) refCodeNodes.item(0);
                        referenceCode = getElementText(refCodeElem);
                    }

                    NodeList accNumberNodes = transactionElement.getElementsByTagName("accnumber1");
                    if (accNumberNodes.getLength() > 0) {
                        Element accNumberElem = (Element) accNumberNodes.item(0);
                        accNumber1 = getElementText(accNumberElem);
                    }

                    // The name list is split on commas, each part is trimmed, and the parts are
                    // rejoined with commas. For example, "A , B ,C" becomes "A,B,C".
                    NodeList accNameNodes = transactionElement.getElementsByTagName("accname");
                    if (accNameNodes.getLength() > 0) {
                        Element accNameElem = (Element) accNameNodes.item(0);
                        accNames = getElementText(accNameElem);
                        if (accNames.contains(",")) {
                            String[] nameParts = accNames.split(",");
                            StringBuilder nameBuilder = new StringBuilder();
                            for (String part : nameParts) {
                                nameBuilder.append(part.trim());
                                nameBuilder.append(",");
                            }
                            // The guard keeps setLength from going negative. For example, accname
                            // "," splits into an empty array, so the builder stays empty and the
                            // name becomes "".
                            if (nameBuilder.length() > 0) nameBuilder.setLength(nameBuilder.length() - 1);
                            customerName = String.valueOf(nameBuilder);
                        } else {
                            customerName = accNames;
                        }
                    }

                    // When the tag is absent, item(0) returns null and getElementText throws
                    // NullPointerException. The catch then stores "-", so these fields get a
                    // placeholder instead of keeping an earlier value.
                    try {
                        NodeList contactNodes = transactionElement.getElementsByTagName("contactnumber");
                        Element contactElem = (Element) contactNodes.item(0);
                        contactNumber = getElementText(contactElem);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_contactnumber " + contactNumber);
                    } catch (Exception ex) {
                        contactNumber="-";
                    }

                    try {
                        NodeList billerNodes = transactionElement.getElementsByTagName("namabiller");
                        Element billerElem = (Element) billerNodes.item(0);
                        billerName = getElementText(billerElem);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_namabiller " + billerName);
                    } catch (Exception ex) {
                        // When namabiller is absent, a fixed default biller name is used instead
                        // of "-".
                        billerName="jatis";
                    }

                    try {
                        NodeList resiNodes = transactionElement.getElementsByTagName("noresi");
                        Element resiElem = (Element) resiNodes.item(0);
                        resiNumber = getElementText(resiElem);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_noresi " + resiNumber);
                    } catch (Exception ex) {
                        resiNumber="-";
                    }


                    try {
                        NodeList referenceNodes = transactionElement.getElementsByTagName("noreferensibpjs");
                        Element referenceElem = (Element) referenceNodes.item(0);
                        bpjsReferenceNo = getElementText(referenceElem);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_noreferensibpjs " + bpjsReferenceNo);
                    } catch (Exception ex) {
                        bpjsReferenceNo="-";
                    }

                    try {
                        NodeList adminNodes = transactionElement.getElementsByTagName("biayaadmin");
                        Element adminElem = (Element) adminNodes.item(0);
                        adminCost = getElementText(adminElem);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_biayaadmin " + adminCost);
                    } catch (Exception ex) {
                        adminCost="-";
                    }

                    try {
                        NodeList billingNodes = transactionElement.getElementsByTagName("billingnominal");
                        Element billingElem = (Element) billingNodes.item(0);
                        billingAmount = getElementText(billingElem);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_billingnominal " + billingAmount);
                    } catch (Exception ex) {
                        billingAmount="-";
                    }

                    // Unlike the blocks above, a missing receipt tag is skipped by the length
                    // check and keeps the previous receiptText. Only another failure sets "-".
                    try {
                        NodeList receiptNodes = transactionElement.getElementsByTagName("receipt");
                        if (receiptNodes.getLength() > 0) {
                            Element receiptElem = (Element) receiptNodes.item(0);
                            receiptText = getElementText(receiptElem);
                        }
                    } catch (Exception ex) {
                        receiptText="-";
                    }

                    // The inner lookups search the whole transaction-status element, not the j-th
                    // additionaldata element. Each pass therefore assigns the same first matches,
                    // and with no additionaldata element the BPJS fields keep whatever they held.
                    NodeList additionalNodes = transactionElement.getElementsByTagName("additionaldata");
                    for (int j = 0; j < additionalNodes.getLength(); j++) {

                        NodeList refBpjsNodes = transactionElement.getElementsByTagName("referenceBPJS");
                        if (refBpjsNodes.getLength() > 0) {
                            Element refBpjsElem = (Element) refBpjsNodes.item(0);
                            referenceBpjs = getElementText(refBpjsElem);
                        }else{
                            referenceBpjs="-";
                        }

                        NodeList vaKeluargaNodes = transactionElement.getElementsByTagName("noVAKeluarga");
                        if (vaKeluargaNodes.getLength() > 0) {
                            Element vaKeluargaElem = (Element) vaKeluargaNodes.item(0);
                            vaFamily = getElementText(vaKeluargaElem);
                        }else{
                            // A missing family account number falls back to customerId, which is
                            // the raw s_accnumber1 extra.
                            vaFamily=customerId;
                        }

                        NodeList vaKepalaNodes = transactionElement.getElementsByTagName("noVAKepalaKeluarga");
                        if (vaKepalaNodes.getLength() > 0) {
                            Element vaKepalaElem = (Element) vaKepalaNodes.item(0);
                            vaHead = getElementText(vaKepalaElem);
                        }else{
                            vaHead="-";
                        }

                        NodeList anggotaNodes = transactionElement.getElementsByTagName("jumlahAnggota");
                        if (anggotaNodes.getLength() > 0) {
                            Element anggotaElem = (Element) anggotaNodes.item(0);
                            memberCount = getElementText(anggotaElem);
                        }else{
                            memberCount="-";
                        }

                        NodeList periodeNodes = transactionElement.getElementsByTagName("jumlahPeriode");
                        if (periodeNodes.getLength() > 0) {
                            Element periodeElem = (Element) periodeNodes.item(0);
                            period = getElementText(periodeElem);
                        }else{
                            period="-";
                        }
                    }
                    // infolpi is read only when the tag is present; otherwise infoLpi keeps its
                    // earlier value.
                    NodeList infoLpiNodes = transactionElement.getElementsByTagName("infolpi");
                    if (infoLpiNodes.getLength() > 0) {
                        Element infoElem = (Element) infoLpiNodes.item(0);
                        infoLpi = getElementText(infoElem);
                    }
                }

            } catch (Exception ex) {
                // A parse failure leaves every field as it was before this inquiry.
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            loadingDialog.dismiss();
            // && binds tighter than ||. A timeout is reported for an empty reply, or for a reply
            // with no status code and no JSON error marker. For example, a JSON error body fails
            // XML parsing and leaves statusCode null, but it contains the marker, so it goes to
            // the else branch.
            if (responseBody.equals("") || statusCode == null && !responseBody.contains("{\"status\":\"ERR\",\"message\":[{")) {

                Toast.makeText(MutasiTagihanDetailBpjs.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
            } else {
                if (responseBody != null) {
                    if (responseBody.contains("{\"status\":\"ERR\",\"message\":[{")) {
                        // The reply is passed whole to showJsonError for display.
                        utilHelper.showJsonError(responseBody);
                    } else {
                        // statusCode is non-null here because the condition above excluded the
                        // null case without the marker.
                        resolveStatus();
                    }
                } else {
                    Toast.makeText(MutasiTagihanDetailBpjs.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled or dismissed by touch, so the user waits until
            // onPostExecute closes it.
            LayoutInflater inflater = LayoutInflater.from(MutasiTagihanDetailBpjs.this);
            View dialogView = inflater.inflate(R.layout.start_loading, null);
            loadingDialog = new Dialog(MutasiTagihanDetailBpjs.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(dialogView);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }


    /**
     * Falls back to the first comma-separated account from the intent when the reply gave no
     * accnumber1 or the literal "cek_accnumber1". firstAccNumber is set only when the intent value
     * contains a comma.
     */
    private void updateViews() {
        if (accNumber1 == null || accNumber1.equals("cek_accnumber1")) {
            accNumber1 = firstAccNumber;
        }
        transactionIdView.setText(transactionId);
        dateView.setText(transactionDate);
        accNumberView.setText(accNumber1);
        customerNameView.setText(customerName);
        periodView.setText(period);
        // Amounts keep the grouping from parseAmounts, so the view shows, for example, "Rp.
        // 150,000".
        billAmountView.setText("Rp. " + billAmount);
        adminFeeView.setText("Rp. " + adminFee);
        totalPaymentView.setText(totalPayable);
        // For example, a code of "000" shows "SUKSES (000)".
        statusView.setText(statusLabel + " (" + inquiryStatusCode + ")");
    }

    /**
     * The order matters. Extras are read before loadProductName and parseAmounts, which use them.
     * Views are found before the first inquiry, because its onPostExecute writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.riwayat_detail_tagihan);
        utilHelper = new MerchantHelper(MutasiTagihanDetailBpjs.this);
        dbHelper = new DatabaseHelper(this);
        dataHelper = new DataSyncHelper(this);
        dataHelper.open();
        // The database must be open before loadProductName runs further down.
        database = dbHelper.getReadableDatabase();

        storeName = MerchantHelper.getDatabaseString(MutasiTagihanDetailBpjs.this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(MutasiTagihanDetailBpjs.this, "alamat_toko");
        traceCode = getIntent().getStringExtra("tracecode");
        inquiryStatusCode = getIntent().getStringExtra("s_statuscode");
        accNumberInput = getIntent().getStringExtra("s_accnumber1");
        billAmountInput = getIntent().getStringExtra("s_tagihan_pelanggan");
        adminFeeInput = getIntent().getStringExtra("s_admin_pelanggan");
        periodInput = getIntent().getStringExtra("s_periode_tagihan");
        transactionDate = getIntent().getStringExtra("s_tanggal");
        totalPaymentInput = getIntent().getStringExtra("s_total_bayar");
        customerNameInput = getIntent().getStringExtra("s_nama_pelanggan");
        statusLabel = getIntent().getStringExtra("s_status");
        productCode = getIntent().getStringExtra("display_product");
        powerTariff = getIntent().getStringExtra("tarif_daya");
        dateAge = getIntent().getStringExtra("dateage");
        // getStringExtra returns null for a missing key rather than throwing, so the catch covers
        // only unexpected failures.
        try {
            transactionId = getIntent().getStringExtra("nomor_transaksi");
        } catch (Exception ex) {
            transactionId = "KOSONG";
        }
        loadProductName();
        parseAmounts();

        dateView = findViewById(R.id.tv_tanggal);
        accNumberView = findViewById(R.id.tv_accnumber1);
        accNumber2View = findViewById(R.id.tv_accnumber2);
        customerNameView = findViewById(R.id.tv_nama_pelanggan);
        periodView = findViewById(R.id.tv_periode_pelanggan);
        billAmountView = findViewById(R.id.tv_tagihan_pelanggan);
        adminFeeView = findViewById(R.id.tv_admin_pelanggan);
        totalPaymentView = findViewById(R.id.tv_total_bayar);
        statusView = findViewById(R.id.tv_status);
        // Holds the same extra as accNumberInput. InquiryTask uses it as the fallback for the
        // family account number.
        customerId = getIntent().getStringExtra("s_accnumber1");

        transactionIdView = (TextView) findViewById(R.id.textViewIdTransaksi);
        // Takes the first token of a comma-separated account list, so "111,222" gives "111".
        // StringTokenizer skips leading delimiters, so ",222" gives "222".
        if (accNumberInput.contains(",")) {
            try {
                if (accNumberInput.length() > 0)
                    firstAccNumber = new StringTokenizer(accNumberInput, ",").nextToken();
                else
                    firstAccNumber = accNumberInput;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        infoButton = findViewById(R.id.info);
        checkButton = findViewById(R.id.cek);
        shareButton = findViewById(R.id.share);
        printButton = findViewById(R.id.print);

        // One tint is multiplied into each of the four button backgrounds.
        int buttonTint = 0xffdb09aa;
        infoButton.getBackground().setColorFilter(buttonTint, PorterDuff.Mode.MULTIPLY);
        checkButton.getBackground().setColorFilter(buttonTint, PorterDuff.Mode.MULTIPLY);
        shareButton.getBackground().setColorFilter(buttonTint, PorterDuff.Mode.MULTIPLY);
        printButton.getBackground().setColorFilter(buttonTint, PorterDuff.Mode.MULTIPLY);
        // The check button is hidden, so the status check runs through the automatic call below
        // rather than by the user.
        checkButton.setVisibility(View.GONE);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent barcodeIntent = new Intent(MutasiTagihanDetailBpjs.this, DialogBarcode.class);
                // The barcode payload joins five pipe-separated fields: the transaction id, the
                // date twice and two literal "x" values. It is passed through encryptPhoneKeyed
                // with the key "2".
                String encryptedText = utilHelper.encryptPhoneKeyed(transactionId + "|" + transactionDate + "|" + transactionDate + "|" + "x" + "|" + "x", "2");
                barcodeIntent.putExtra("data_text", encryptedText);
                barcodeIntent.putExtra("show_text", "yes");
                // The readable text beside the barcode shows the id, date, total and status in the
                // same "label (code)" form as the status view.
                String displayText = transactionId + " | " + transactionDate + " | " + totalPayment + " | " + statusLabel + " (" + inquiryStatusCode + ")";
                barcodeIntent.putExtra("text", displayText);
                startActivity(barcodeIntent);
            }
        });
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button disables itself after starting a check, so one tap cannot start a
                // second check.
                startInquiry(1);
                checkButton.setEnabled(false);
            }
        });
        // Runs one status check as soon as the screen opens, so the shown status reflects the
        // server's current answer.
        startInquiry(1);
        checkButton.setEnabled(false);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same minus-stripping rule as parseAmounts, but writes to totalPayment,
                // which the barcode text also reads.
                if (totalPaymentInput.contains("-")) {
                    totalPayment = totalPaymentInput.replace("-", "");
                } else {
                    totalPayment = totalPaymentInput;
                }
                if (accNumber1 == null || accNumber1.equals("cek_accnumber1")) {
                    accNumber1 = firstAccNumber;
                }
                // Builds a plain-text receipt from the current shared fields, so it includes any
                // values updated by the latest inquiry.
                String shareMessage = "Elektronik Struk " + storeName + "\n" +
                        "Transaksi " + productDisplay + "\n\n" +
                        "Id Transaksi : " + transactionId + "\n" +
                        "Tanggal : " + transactionDate + "\n" +
                        "ID PEL : " + accNumber1 + "\n" +
                        "Nama : " + customerName + "\n" +
                        "Periode : " + period + "\n" +
                        "Tagihan : Rp. " + billAmount + "\n" +
                        "Admin : Rp. " + adminFee + "\n" +
                        "Total Bayar : " + totalPayment + "\n" +
                        "Status : " + statusLabel + " (" + inquiryStatusCode + ")";
                utilHelper.shareText(shareMessage);
            }
        });

        // A registration failure is only printed, and the screen keeps working without Bluetooth
        // state toasts.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A device without Bluetooth gets a toast. When Bluetooth is off, the system
                // enable prompt opens with request code 1000. Only an adapter that is already on
                // leads to printReceipt.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) {
                    Toast.makeText(MutasiTagihanDetailBpjs.this, "Device anda tidak support Bluetooth", Toast.LENGTH_SHORT).show();
                } else if (!adapter.isEnabled()) {
                    Toast.makeText(MutasiTagihanDetailBpjs.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 1000);
                } else {
                    printReceipt();
                }
            }
        });


    }

    /**
     * Registered in onCreate for as long as the screen is open. Turning Bluetooth off prompts the
     * user to enable it again, and intermediate states such as turning on or off are ignored.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ERROR is the default, so an intent without the state extra matches neither
                // branch.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                if (state == BluetoothAdapter.STATE_ON) {
                    Toast.makeText(MutasiTagihanDetailBpjs.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    Toast.makeText(MutasiTagihanDetailBpjs.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 1000);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(bluetoothReceiver);
        super.onDestroy();
    }
}
