/*
 * Displays one stored pulsa transaction, looked up by the trace code in the launching intent, and
 * lets the user see its status explanation, re-check its status with the server, share a text
 * receipt or open a print screen. onCreate loads the record from tabel_riwayat_pulsa into the text
 * views and resolves the provider name from the number's prefix. A status check runs
 * StatusCheckTask, which posts an XML request off the main thread and parses the XML reply into
 * the response fields. applyStatusResult then writes any changed status word, status code and
 * serial number back to both tabel_riwayat and tabel_riwayat_pulsa. The methods pass data through
 * the activity's fields rather than through parameters, so loadPulsaDetail must run before sharing
 * or printing, and the response fields hold meaning only after the task has finished.
 */
package lpi.myboss.Riwayat.Transaksi.Pulsa;

import android.app.Activity;
import android.app.AlertDialog;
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

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.util2.MerchantHelper;

/**
 * Every query and update in this activity is keyed by traceCode, which onCreate reads from the
 * intent.
 */
public class RiwayatPlsDetail extends Activity {

    /**
     * The response fields are filled from the server's transaction-status reply in doInBackground.
     * They are not cleared between checks, so a tag missing from a later reply leaves the earlier
     * value in place.
     */
    String displayProduct, responseTraceCode, responseCheckedTraceCode,
            responseTransactionTime, responseTransactionStatus, responseStatusCode,infoLpi,
            responseSerialNumber, responseUserId, responseReferenceCode, traceCode;
    DatabaseHelper databaseHelper;
    SQLiteDatabase database;
    /**
     * Each lookup has its own cursor. Each cursor is positioned with moveToPosition(0) after a
     * getCount check, so only the first matching row is ever used.
     */
    Cursor pulsaCursor,statusCursor,riwayatCursor,prefixCursor,pulsaTraceCursor,riwayatStatusCursor,riwayatSnCursor;
    Button shareButton, infoButton, cekButton, printButton;
    TextView phoneNumberView, nominalView, dateView, statusView, snidView;
    String shareText, transactionDate, phoneNumber, voucherNominal, transactionStatus, statusCode, serialNumber,
            storeName, storeAddress, providerCode, providerName, statusText, cekSerialNumber, productType, infoProduct;
    /**
     * Shared between the background thread and onPostExecute. AsyncTask makes the value written in
     * doInBackground visible in onPostExecute.
     */
    String responseBody;
    MerchantHelper shareHelper;
    Dialog loadingDialog;
    private DataSyncHelper dbSetup;
    /**
     * Resolved once when the activity object is built. Whether the string contains https decides
     * which connection type doInBackground uses.
     */
    final String serverUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.pulsaTrxCheckUrl);
    /**
     * mode tells applyStatusResult what to do after a check: 2 also opens the print screen.
     * doInBackground declares its own local timeoutSeconds, which hides this field there.
     */
    int mode, timeoutSeconds = 15000;

    /**
     * Reads the record's status code from column 7 of tabel_riwayat_pulsa, then looks up the
     * matching tabel_status_pasti row. It shows that row's code, description and solution (columns
     * 0, 1 and 2) in a dialog. If either lookup finds no row, nothing is shown and no message
     * appears.
     */
    private void showStatusDialog() {
        pulsaCursor = database.rawQuery("SELECT * FROM tabel_riwayat_pulsa WHERE tracecode_transaksi = ?",
                new String[]{String.valueOf(traceCode)});

        if(pulsaCursor.getCount()>0){
            pulsaCursor.moveToPosition(0);
            statusCode = pulsaCursor.getString(7);

            statusCursor = database.rawQuery("SELECT * FROM tabel_status_pasti WHERE kode_status = ?",
                    new String[]{String.valueOf(statusCode)});

            if(statusCursor.getCount()>0){
                statusCursor.moveToPosition(0);
                String code = statusCursor.getString(0);
                String deskripsi = statusCursor.getString(1);
                String solusi = statusCursor.getString(2);

                AlertDialog.Builder builder= new AlertDialog.Builder(RiwayatPlsDetail.this);
                LayoutInflater inflater= getLayoutInflater();
                View dialogview = inflater.inflate(R.layout.status_transaksi_dialog,null);

                builder.setView(dialogview);
                TextView codeView = (TextView) dialogview.findViewById(R.id.code);
                TextView deskripsiView = (TextView) dialogview.findViewById(R.id.deskripsi);
                TextView solusiView = (TextView) dialogview.findViewById(R.id.solusi);

                codeView.setText(code);
                deskripsiView.setText(deskripsi);
                solusiView.setText(solusi);

                Dialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * Runs one status check in three steps. onPreExecute shows a blocking loading dialog,
     * doInBackground sends the request and parses the reply into fields, and onPostExecute chooses
     * a message or applies the result. Nothing travels through the AsyncTask parameters or result;
     * all data flows through the activity's fields.
     */
    private class StatusCheckTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LayoutInflater inflater = LayoutInflater.from(RiwayatPlsDetail.this);
            final View inflaterView = inflater.inflate(R.layout.start_loading, null);

            loadingDialog = new Dialog(RiwayatPlsDetail.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(inflaterView);
            // The dialog cannot be cancelled by back press or an outside touch. The only ways it
            // closes are the dismiss calls in onPostExecute and applyStatusResult.
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // Cleared first so that, if the connection fails below, onPostExecute sees an
                // empty body instead of the previous reply.
                responseBody = "";

                String merchantId = MerchantHelper.getMerchantData(RiwayatPlsDetail.this, "idm");
                String custPin = MerchantHelper.getMerchantData(RiwayatPlsDetail.this, "pn");
                MerchantHelper.getMerchantData(RiwayatPlsDetail.this, "tn");
                // Builds the pasti-cek-status request. The custno, custnohp, custimei, guid and
                // custpin elements come from MerchantHelper, with a fresh GUID each call. They are
                // followed by the traceCode of this record, userid and userpin, and fixed
                // signature and referencecode elements.
                String xmlBuilder = (((((("<transaction>" + "<transactioncode>" + "pasti-cek-status" + "</transactioncode>" + "<custno>" + (MerchantHelper.getMerchantData(RiwayatPlsDetail.this, "idm"))
                        + "</custno>" + "<custnohp>" + (MerchantHelper.getMerchantData(RiwayatPlsDetail.this, "nh"))
                        + "</custnohp>" + "<custimei>" + (MerchantHelper.getMerchantData(RiwayatPlsDetail.this, "imei"))
                        + "</custimei>" + "<guid>" + (MerchantHelper.getUniqueId(RiwayatPlsDetail.this, "-"))
                        + "</guid>" + "<custpin>" + (MerchantHelper.getMerchantData(RiwayatPlsDetail.this, "pn"))
                        + "</custpin>") + "<tracecode>" + traceCode + "</tracecode>" + "<userid>" + merchantId
                        + "</userid>" + "<userpin>" + custPin + "</userpin>" + "<signature>" + "YOUR_SIGNATURE"
                        + "</signature>" + "<referencecode>" + "921837236491823718237918237" + "</referencecode>" + "</transaction>")))));

                StringBuilder builder = new StringBuilder();
                BufferedReader reader = null;
                // Declared outside the branches so the finally block can disconnect whichever
                // connection was opened.
                HttpURLConnection activeConn = null;

                try {
                    URL url = new URL(serverUrl);

                    // This local value gives a read timeout of 180 * 1000 = 180000 ms, while the
                    // connect timeout stays at 10000 ms.
                    int timeoutSeconds = Integer.parseInt("180");

                    // Any URL string containing https gets the HttpsURLConnection cast. Apart from
                    // that cast, both branches set the same headers, write the same body and read
                    // the reply the same way.
                    if (serverUrl.contains("https")) {
                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                        activeConn = httpsURLConnection;
                        httpsURLConnection.setReadTimeout(timeoutSeconds * 1000);
                        httpsURLConnection.setConnectTimeout(10000);
                        httpsURLConnection.setRequestMethod("POST");
                        httpsURLConnection.setRequestProperty("Content-Type", "application/xml");
                        httpsURLConnection.setRequestProperty("charset", "utf-8");
                        httpsURLConnection.setRequestProperty("Content-Length", String.valueOf(xmlBuilder.length()));
                        // The x-toko-pintar-key header carries the merchant value stored under tn.
                        httpsURLConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(RiwayatPlsDetail.this, "tn"));
                        httpsURLConnection.setUseCaches(false);
                        httpsURLConnection.setDoInput(true);
                        httpsURLConnection.setDoOutput(true);

                        BufferedOutputStream outputStream = new BufferedOutputStream(httpsURLConnection.getOutputStream());
                        PrintWriter printWriter = new PrintWriter(outputStream);
                        printWriter.write(xmlBuilder);
                        printWriter.flush();
                        // Closing the writer completes the request body before getInputStream is
                        // called, and getInputStream is what reads the response.
                        printWriter.close();

                        reader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                        String line;
                        // Lines are appended without separators, so newlines in the reply are
                        // dropped and it becomes a single line.
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        reader.close();
                    } else {
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout(timeoutSeconds * 1000);
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/xml");
                        urlConnection.setRequestProperty("charset", "utf-8");
                        urlConnection.setRequestProperty("Content-Length", String.valueOf(xmlBuilder.length()));
                        urlConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(RiwayatPlsDetail.this, "tn"));
                        urlConnection.setUseCaches(false);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        BufferedOutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                        PrintWriter printWriter = new PrintWriter(outputStream);
                        printWriter.write(xmlBuilder);
                        printWriter.flush();
                        printWriter.close();

                        reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        reader.close();
                    }

                    // Reached only when the whole exchange succeeds. On an IOException,
                    // responseBody keeps the empty string.
                    responseBody = builder.toString();

                } catch (IOException ex) {
                    // The exception is only printed. Execution continues to the parsing step,
                    // which fails on the empty body and is caught in turn.
                    ex.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        // Makes the parser reject any reply that contains a DOCTYPE declaration. A
                        // parser without this feature throws ParserConfigurationException, which
                        // is ignored so parsing still goes ahead.
                        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                        // not every parser supports this feature
                    }
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(responseBody));
                    Document doc = db.parse(is);
                    // Every transaction-status element is read in order, and later ones overwrite
                    // fields set by earlier ones. Within each element, only the first descendant
                    // with each tag name is used.
                    NodeList elements = doc.getElementsByTagName("transaction-status");

                    for (int j = 0; j < elements.getLength(); j++) {
                        org.w3c.dom.Element element = (org.w3c.dom.Element) elements.item(j);
                        org.w3c.dom.NodeList element_tracecode = element.getElementsByTagName("tracecode");

                        if (element_tracecode.getLength() > 0) {
                            org.w3c.dom.Element tracecode = (org.w3c.dom.Element) element_tracecode.item(0);
                            responseTraceCode = getElementText(tracecode);
                            Log.d("RES_TRC","1 "+responseTraceCode);
                        }

                        org.w3c.dom.NodeList element_check = element.getElementsByTagName("checkedtracecode");
                        if (element_check.getLength() > 0) {
                            org.w3c.dom.Element check = (org.w3c.dom.Element) element_check.item(0);
                            responseCheckedTraceCode = getElementText(check);
                            Log.d("RES_CTRC","2 "+responseCheckedTraceCode);
                        }

                        org.w3c.dom.NodeList element_time = element.getElementsByTagName("transactiontime");
                        if (element_time.getLength() > 0) {
                            org.w3c.dom.Element time = (org.w3c.dom.Element) element_time.item(0);
                            responseTransactionTime = getElementText(time);
                            Log.d("RES_time","3 "+responseTransactionTime);
                        }

                        org.w3c.dom.NodeList element_status = element.getElementsByTagName("transactionstatus");
                        if (element_status.getLength() > 0) {
                            org.w3c.dom.Element status = (org.w3c.dom.Element) element_status.item(0);
                            responseTransactionStatus = getElementText(status);
                            Log.d("RES_status","4 "+responseTransactionStatus);
                        }

                        org.w3c.dom.NodeList element_scode = element.getElementsByTagName("statuscode");
                        if (element_scode.getLength() > 0) {
                            org.w3c.dom.Element scode = (org.w3c.dom.Element) element_scode.item(0);
                            responseStatusCode = getElementText(scode);
                            Log.d("RES_scode","5 "+responseStatusCode);
                        }

                        org.w3c.dom.NodeList element_sn = element.getElementsByTagName("serialnumber");
                        if (element_sn.getLength() > 0) {
                            org.w3c.dom.Element sn = (org.w3c.dom.Element) element_sn.item(0);
                            responseSerialNumber = getElementText(sn);
                            Log.d("RES_SN","6 "+responseSerialNumber);
                        }

                        org.w3c.dom.NodeList element_user = element.getElementsByTagName("userid");
                        if (element_user.getLength() > 0) {
                            org.w3c.dom.Element user = (org.w3c.dom.Element) element_user.item(0);
                            responseUserId = getElementText(user);
                            Log.d("RES_UI","7 "+responseUserId);
                        }

                        // testcode is only logged, never stored.
                        org.w3c.dom.NodeList element_test = element.getElementsByTagName("testcode");
                        if (element_test.getLength() > 0) {
                            org.w3c.dom.Element test = (org.w3c.dom.Element) element_test.item(0);
                            String responseTest = getElementText(test);
                            Log.d("RES_Test","7,5 "+responseTest);
                        }else{
                            String responseTest = null;
                            Log.d("RES_Test","7,5 "+responseTest);
                        }

                        org.w3c.dom.NodeList element_ref = element.getElementsByTagName("referencecode");
                        if (element_ref.getLength() > 0) {
                            org.w3c.dom.Element ref = (org.w3c.dom.Element) element_ref.item(0);
                            responseReferenceCode = getElementText(ref);
                            Log.d("RES_RC","8 "+responseReferenceCode);
                        }

                        // infolpi is stored in infoLpi but not logged.
                        org.w3c.dom.NodeList element_info = element.getElementsByTagName("infolpi");
                        if (element_info.getLength() > 0) {
                            org.w3c.dom.Element info = (org.w3c.dom.Element) element_info.item(0);
                            infoLpi = getElementText(info);
                        }
                    }

                } catch (Exception e){
                    // Parse failures land here, including an empty body or a non-XML body such as
                    // a JSON error. They leave the response fields as they were.
                    e.printStackTrace();
                }

            } catch (Exception ex) {
            }
            // Always returns null; onPostExecute decides purely from the fields.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // && binds tighter than ||, so this reads: the body is empty, or (no statuscode was
            // parsed and the body lacks the JSON error prefix). For example, a JSON error reply
            // has no statuscode but does contain the prefix, so it skips this toast and reaches
            // the error branch below.
            if (responseBody.equals("") || responseBody == null || responseStatusCode == null && !responseBody.contains("{\"status\":\"ERR\",\"message\":[{"))
                Toast.makeText(RiwayatPlsDetail.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();

            else
            if ("889".equals(responseStatusCode)) {
                // Status code 889 only gets a toast; the loading dialog is then dismissed at the
                // end of the method.
                Toast.makeText(RiwayatPlsDetail.this, "Transaksi anda gagal, cek koneksi anda", Toast.LENGTH_LONG).show();
            } else {
                // A JSON error reply goes to MerchantHelper.showJsonError, after the dialog is
                // dismissed.
                if (responseBody.contains("{\"status\":\"ERR\",\"message\":[{")) {
                    loadingDialog.dismiss();
                    shareHelper.showJsonError(responseBody);

                    return;
                }

                // applyStatusResult dismisses the loading dialog itself, so the early return skips
                // the dismiss below.
                applyStatusResult();
                return;

            }
            // Reached only after the timeout toast or the 889 toast.
            loadingDialog.dismiss();

        }
    }

    /**
     * Maps the server code to a status word and compares it, the raw code and the serial with the
     * stored tabel_riwayat row. Both history tables are updated only where the values differ, and
     * the views are refreshed. responseStatusCode and responseSerialNumber are dereferenced
     * directly, so both must have been parsed.
     */
    private void applyStatusResult() {

        if (responseSerialNumber.length() > 0) {
            Log.d("SN_nih", "b>0(" + responseSerialNumber + ")");
        } else {
            Log.d("SN_nih", "kosong(" + responseSerialNumber + ")");
        }
        // For example, 000 gives SUKSES, 002 gives PENDING, and any other code, such as 105, gives
        // GAGAL.
        if (responseStatusCode.equals("000")) {

            statusText = "SUKSES";

        } else if (responseStatusCode.equals("001") || responseStatusCode.equals("002") || responseStatusCode.equals("003")) {

            statusText = "PENDING";

        } else {
            statusText = "GAGAL";

        }

        // Column 5 of tabel_riwayat holds the status word. Both tables are updated only when it
        // differs, and the view shows a label such as PENDING (002) either way.
        riwayatCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode = ?",
                new String[]{String.valueOf(traceCode)});

        if (riwayatCursor.getCount() > 0) {
            riwayatCursor.moveToPosition(0);

            if (riwayatCursor.getString(5).equals(statusText)) {
                statusView.setText(statusText + " (" + responseStatusCode + ")");
            } else {

                database.execSQL("UPDATE tabel_riwayat SET status = ? WHERE tracecode = ?",
                        new Object[]{statusText, String.valueOf(traceCode)});

                database.execSQL("UPDATE tabel_riwayat_pulsa SET status = ? WHERE tracecode_transaksi = ?",
                        new Object[]{statusText, String.valueOf(traceCode)});

                statusView.setText(statusText + " (" + responseStatusCode + ")");
            }
        } else {
            Toast.makeText(RiwayatPlsDetail.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }

        // Queried again after the possible update above. Column 4 holds the stored status code,
        // which is compared with the server's code as a string.
        riwayatStatusCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode = ?",
                new String[]{String.valueOf(traceCode)});

        if (riwayatStatusCursor.getCount() > 0) {

            riwayatStatusCursor.moveToPosition(0);
            String cekStatusCode = riwayatStatusCursor.getString(4);

            if (cekStatusCode.equals(responseStatusCode)) {

                Log.d("Statuscode sama",cekStatusCode + responseStatusCode);

            } else {

                database.execSQL("UPDATE tabel_riwayat SET transactionstatus = ? WHERE tracecode = ?",
                        new Object[]{responseStatusCode, String.valueOf(traceCode)});

                database.execSQL("UPDATE tabel_riwayat_pulsa SET statuscode = ? WHERE tracecode_transaksi = ?",
                        new Object[]{responseStatusCode, String.valueOf(traceCode)});
            }
        } else {
            Toast.makeText(RiwayatPlsDetail.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }

        // Column 7 of tabel_riwayat holds the serial number. When the server's value differs, it
        // is overwritten in both tables, even when the server returned an empty serial.
        riwayatSnCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode = ?",
                new String[]{String.valueOf(traceCode)});

        if (riwayatSnCursor.getCount() > 0) {
            riwayatSnCursor.moveToPosition(0);

            String cekInfo = riwayatSnCursor.getString(7);

            if (!cekInfo.equals(responseSerialNumber)) {
                database.execSQL("UPDATE tabel_riwayat SET info = ? WHERE tracecode = ?",
                        new Object[]{responseSerialNumber, String.valueOf(traceCode)});

                database.execSQL("UPDATE tabel_riwayat_pulsa SET snid = ? WHERE tracecode_transaksi = ?",
                        new Object[]{responseSerialNumber, String.valueOf(traceCode)});
            }
            // The view shows the server's serial even when it matched the stored one.
            snidView.setText(responseSerialNumber);
        } else {
            Toast.makeText(RiwayatPlsDetail.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }

        // Mode 2 goes on to printing. openPrintActivity rereads the serial from
        // tabel_riwayat_pulsa, so it picks up the value just written.
        if(mode==2){
            openPrintActivity();
        }
        loadingDialog.dismiss();
    }

    /**
     * Returns the element's first child when that child is text or CDATA; for example,
     * <sn>12345</sn> gives 12345. An empty element, or one whose first child is another element,
     * gives an empty string. Only the first child is read, so text split across several nodes is
     * cut at the first piece.
     */
    public static String getElementText(org.w3c.dom.Element e) {
        org.w3c.dom.Node child = e.getFirstChild();
        if (child instanceof org.w3c.dom.CharacterData) {
            org.w3c.dom.CharacterData cd = (org.w3c.dom.CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    /**
     * Fills the fields and views from the first tabel_riwayat_pulsa row for traceCode: columns 0
     * phone, 1 nominal, 3 date, 6 status, 7 status code and 8 serial. It then resolves the
     * provider name. The views must already be found, which onCreate ensures by calling this after
     * findViewById.
     */
    private void loadPulsaDetail() {
        pulsaCursor = database.rawQuery("SELECT * FROM tabel_riwayat_pulsa WHERE tracecode_transaksi = ?",
                new String[]{String.valueOf(traceCode)});

        Log.d("DetailPls","cek detail transaksi pulsa :"+traceCode);

        if(pulsaCursor.getCount()>0){
            pulsaCursor.moveToPosition(0);
            Log.d("DETAIL_ADA","tabel_riwayat_pulsa "+traceCode);

            phoneNumber = pulsaCursor.getString(0);
            voucherNominal = pulsaCursor.getString(1);
            transactionDate = pulsaCursor.getString(3);
            transactionStatus = pulsaCursor.getString(6);
            statusCode = pulsaCursor.getString(7);
            serialNumber = pulsaCursor.getString(8);

            phoneNumberView.setText(phoneNumber);
            nominalView.setText(voucherNominal);
            dateView.setText(transactionDate);
            statusView.setText(transactionStatus + " (" + statusCode + ")");
            snidView.setText(serialNumber);

            // Called only when a row was found, so phoneNumber is set before its prefix is read.
            loadProviderName();

        }else{
            Toast.makeText(RiwayatPlsDetail.this,"Tidak Terdaftar",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Expects phoneNumber to have at least four characters; a shorter value throws
     * ArrayIndexOutOfBoundsException in the copy loop.
     */
    private void loadProviderName(){

        // the first four digits of the number are the provider prefix
        char[] kode_prefix_P = phoneNumber.toCharArray();
        String[] getPrefix = new String[4];

        for (int i = 0; i < 4; i++) {
            getPrefix[i] = String.valueOf(kode_prefix_P[i]);
        }

        // Arrays.toString gives, for example, [0, 8, 1, 2]. Stripping the brackets, commas and
        // spaces turns that into 0812, the key used for tabel_prefix.
        String valPrefix = Arrays.toString(getPrefix).replace("[", "").replace("]", "");
        String valprefixno = valPrefix.replace(",", "").replace(" ", "").trim();

        prefixCursor = database.rawQuery("SELECT * FROM tabel_prefix WHERE kode_prefix = ?",
                new String[]{valprefixno});

        // A two-step lookup: column 0 of the prefix row is the provider code, and column 1 of the
        // tabel_master_provider row is the name. If either row is missing, providerName stays
        // unset and share text built from it contains the word null.
        if (prefixCursor.getCount() > 0) {
            prefixCursor.moveToPosition(0);
            providerCode = prefixCursor.getString(0);

            prefixCursor = database.rawQuery("SELECT * FROM tabel_master_provider WHERE kode_provider = ?",
                    new String[]{String.valueOf(providerCode)});

            if (prefixCursor.getCount() > 0) {
                prefixCursor.moveToPosition(0);
                providerName = prefixCursor.getString(1);
            }
        } else {
            Toast.makeText(RiwayatPlsDetail.this, "Nomer Tidak Terdaftar", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the mode for applyStatusResult, then starts a new task. A new instance is needed
     * because an AsyncTask can execute only once.
     */
    private void startStatusCheck(int mode) {
        this.mode = mode;
        new StatusCheckTask().execute();
    }

    /**
     * Rereads the serial from column 8 of tabel_riwayat_pulsa, so a serial just written by
     * applyStatusResult is printed. Date, status and status code still come from the fields set in
     * loadPulsaDetail. The intent is started even when no row is found, with cekSerialNumber
     * keeping its previous value.
     */
    private void openPrintActivity(){

        pulsaTraceCursor = database.rawQuery("SELECT * FROM tabel_riwayat_pulsa WHERE tracecode_transaksi = ?",
                new String[]{String.valueOf(traceCode)});

        if(pulsaTraceCursor.getCount()>0){
            pulsaTraceCursor.moveToPosition(0);
            cekSerialNumber = pulsaTraceCursor.getString(8);
        }else{
            Toast.makeText(RiwayatPlsDetail.this,"Tidak Terdaftar",Toast.LENGTH_LONG).show();
        }

        Intent i = new Intent(RiwayatPlsDetail.this, printCopyStrukPls.class);
        i.putExtra("print", 1);
        i.putExtra("nama_toko", storeName);
        i.putExtra("alamat_toko", storeAddress);
        // Both tanggal and cek_transactiontime carry the same transactionDate.
        i.putExtra("tanggal", transactionDate);
        i.putExtra("cek_transactiontime", transactionDate);
        i.putExtra("provider", providerName);
        i.putExtra("nohp", phoneNumber);
        i.putExtra("nominal", voucherNominal);
        i.putExtra("cek_transactionstatus", transactionStatus);
        i.putExtra("cek_serialnumber", cekSerialNumber);
        i.putExtra("tracecode_transaksi", traceCode);
        i.putExtra("cek_statuscode", statusCode);
        i.putExtra("tipe_product", productType);
        i.putExtra("info_product", infoProduct);
        startActivityForResult(i, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of setup matters. The database, store details and intent extras must all be
        // ready before loadPulsaDetail, which needs traceCode, the open database and the found
        // views.
        setContentView(R.layout.riwayat_detail_pulsa);

        shareHelper = new MerchantHelper(this);
        databaseHelper = new DatabaseHelper(this);

        dbSetup = new DataSyncHelper(this);
        dbSetup.open();

        database = databaseHelper.getReadableDatabase();

        storeName = MerchantHelper.getDatabaseString(RiwayatPlsDetail.this,"nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(RiwayatPlsDetail.this,"alamat_toko");
        // The same intent also supplies the product type and product info used for sharing and
        // printing.
        traceCode = getIntent().getStringExtra("tracecode");
        productType = getIntent().getStringExtra("tipe_product");
        displayProduct = getIntent().getStringExtra("display_product");
        infoProduct = getIntent().getStringExtra("info_product");

        phoneNumberView = (TextView) findViewById(R.id.tv_nohp);
        nominalView = (TextView) findViewById(R.id.tv_nominal);
        dateView = (TextView) findViewById(R.id.tv_tanggal);
        statusView = (TextView) findViewById(R.id.tv_status);
        snidView = (TextView) findViewById(R.id.tv_snid);

        loadPulsaDetail();

        infoButton = (Button) findViewById(R.id.info);
        cekButton = (Button) findViewById(R.id.cek);
        shareButton = (Button) findViewById(R.id.share);
        printButton = (Button) findViewById(R.id.print);

        // Tints all four button backgrounds with the same color, multiplied over each drawable.
        infoButton.getBackground().setColorFilter(-2422358, PorterDuff.Mode.MULTIPLY);
        cekButton.getBackground().setColorFilter(-2422358, PorterDuff.Mode.MULTIPLY);
        shareButton.getBackground().setColorFilter(-2422358, PorterDuff.Mode.MULTIPLY);
        printButton.getBackground().setColorFilter(-2422358, PorterDuff.Mode.MULTIPLY);

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showStatusDialog();

            }
        });

        cekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStatusCheck(1);
                // Disabled right after starting, and nothing in this class enables it again, so
                // only one check can run per visit to this screen.
                cekButton.setEnabled(false);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Picks a receipt template by productType. A missing or empty value, or the
                // literal string null, uses the generic Voucher wording. The GoPay and eMoney
                // templates leave out the provider name and label the number No PEL.
                if (productType == null || productType.equals("") || productType.equals("null")) {
                    shareText = "Elektronik Struk " + storeName + "\nTransaksi Voucher " + providerName + " " + transactionDate +
                            "\nNo Hp : " + phoneNumber + "\nVoucher : " + voucherNominal +
                            "\nStatus : " + transactionStatus + " (" + statusCode + ")" +
                            "\nSN : " + serialNumber;

                } else if (productType.equals("pulsa")) {
                    shareText = "Elektronik Struk " + storeName + "\nTransaksi Voucher Pulsa " + providerName + " " + transactionDate +
                            "\nNo Hp : " + phoneNumber + "\nVoucher : " + voucherNominal +
                            "\nStatus : " + transactionStatus + " (" + statusCode + ")" +
                            "\nSN : " + serialNumber;

                } else if (productType.equals("data")) {
                    shareText = "Elektronik Struk " + storeName + "\nTransaksi Voucher Data " + providerName + " " + transactionDate +
                            "\nNo Hp : " + phoneNumber + "\nVoucher : " + voucherNominal +
                            "\nStatus : " + transactionStatus + " (" + statusCode + ")" +
                            "\nSN : " + serialNumber;

                } else if (productType.equals("pulsa_gopay")) {
                    shareText = "Elektronik Struk " + storeName + "\nTransaksi Voucher GoPay " + transactionDate +
                            "\nNo PEL : " + phoneNumber + "\nVoucher : " + voucherNominal +
                            "\nStatus : " + transactionStatus + " (" + statusCode + ")" +
                            "\nSN : " + serialNumber;

                } else if (productType.equals("pulsa_gopay_driver")) {
                    shareText = "Elektronik Struk " + storeName + "\nTransaksi Voucher GoPay Driver" + transactionDate +
                            "\nNo PEL : " + phoneNumber + "\nVoucher : " + voucherNominal +
                            "\nStatus : " + transactionStatus + " (" + statusCode + ")" +
                            "\nSN : " + serialNumber;

                } else if (productType.equals("e_money")) {
                    shareText = "Elektronik Struk " + storeName + "\nTransaksi Voucher eMoney " + transactionDate +
                            "\nNo PEL : " + phoneNumber + "\nVoucher : " + voucherNominal +
                            "\nStatus : " + transactionStatus + " (" + statusCode + ")" +
                            "\nSN : " + serialNumber;
                } else {

                    // Any other product type shares shareText as it stands, without building a new
                    // one.
                    shareHelper.shareText(shareText);

                    return;
                }
                shareHelper.shareText(shareText);
            }
        });

        // Watches Bluetooth on/off changes while this activity exists. A registration failure is
        // only logged.
        try {

            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

            registerReceiver(mReceiver, filter);

        } catch (Exception ex) {
            ex.printStackTrace();

        }

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Printing needs Bluetooth. With no adapter, it only warns. With Bluetooth off, it
                // asks the system to enable it (request 1000) instead of printing. Only when
                // Bluetooth is on does it open the print screen.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                if (mBluetoothAdapter == null) {
                    //bluetooth not support
                    Toast.makeText(RiwayatPlsDetail.this, "Device anda tidak support Bluetooth", Toast.LENGTH_SHORT).show();

                } else {
                    if (!mBluetoothAdapter.isEnabled()) {

                        Toast.makeText(RiwayatPlsDetail.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                        Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBTIntent, 1000);

                    } else {
                        openPrintActivity();
                    }
                }

            }
        });
    }

    /**
     * If Bluetooth turns off while this screen is alive, the receiver immediately asks the user to
     * turn it back on; turning on only shows a toast. Transitional states match no case and are
     * ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ERROR is the default when the extra is absent, and it matches no case.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Toast.makeText(RiwayatPlsDetail.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                        Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBTIntent, 1000);

                        break;
                    case BluetoothAdapter.STATE_ON:
                        Toast.makeText(RiwayatPlsDetail.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();

                        break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate and runs before super.onDestroy.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
