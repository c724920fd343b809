/*
 * Sends a merchant-to-merchant transfer to the server and records its outcome. onCreate reads the
 * transfer details from the intent, formats the amount and, on a first creation only, checks
 * connectivity and runs PostTransactionTask. The task shows a blocking loading dialog and posts an
 * XML body over HTTP or HTTPS on a background thread into the shared responseBody field. It then
 * parses that body as JSON on the UI thread. An OK status updates the stored balance, writes two
 * history rows and opens either the receipt printer or a success dialog; ERR is shown through
 * MerchantHelper, and anything else ends with a toast and finish.
 */
package lpi.myboss.Transfer.MerchantToMerchant;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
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

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.Belanja.PenjualanBrgQr.PenjualanBrgQr;
import lpi.myboss.Fungsi.DialogMessageImageM2M;
import lpi.myboss.R;

import org.json.JSONObject;

import app.util2.MerchantHelper;

public class TransferDirectProses extends Activity {

    private DataSyncHelper session;
    SQLiteDatabase db;
    DatabaseHelper dbHelper;
    MerchantHelper appUtils;

    String merchantId, storeName, storeAddress, printFlag, paymentNumber, senderPhone, receiverPhone, nominal,
            transactionTypeId, remark, senderName, receiverName, dateTime, productCode, formattedBalance, transactionTime,
            serverBalance, formattedNominal, requestId, uuid, receiverDisplayName, senderDisplayName, sendTime, transferStatus,
            fromScreen, latitude, longitude, mockLocation, dataScan;

    /**
     * traceKey is built in doInBackground. responseBody is written on the background thread and
     * read in onPostExecute, which AsyncTask runs after doInBackground returns.
     */
    String traceKey, responseBody;
    Dialog loadingDialog;

    final String serverUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.sendTransferMerchantUrl);
    String versionKey = "3.0.250219.0";
    int timeoutMs = 60 * 1000;

    /**
     * Posts only when the active network reports connected. When offline it shows a toast and
     * closes the screen without posting, so nothing is recorded.
     */
    private void checkNetworkAndSend() {
        NetworkChecker netChecker = new NetworkChecker(TransferDirectProses.this);
        if (netChecker.isOnline()) {
            new PostTransactionTask().execute();
        } else {
            Toast.makeText(TransferDirectProses.this, "No Internet!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    // Escapes user-supplied text before it is placed in the request XML.
    private static String escapeXml(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Wraps a Context to test connectivity. isOnline is false when there is no active network at
     * all (null NetworkInfo) or when the active one is not connected.
     */
    public class NetworkChecker {
        private Context context;

        public NetworkChecker(Context context) {
            this.context = context;
        }

        public boolean isOnline() {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = manager.getActiveNetworkInfo();
            return (netInfo != null && netInfo.isConnected());
        }
    }

    /**
     * The AsyncTask lifecycle fixes the order: onPreExecute shows the dialog on the UI thread,
     * doInBackground does the network call off it, and onPostExecute dismisses the dialog and
     * handles the response. doInBackground always returns null and passes its data through
     * responseBody instead.
     */
    private class PostTransactionTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.d("PLS_TRACE", "POST DATA REQUEST PULSA");
            String serverData;
            // Reset so a failed request leaves an empty body. new JSONObject in onPostExecute then
            // throws and falls into the generic error path.
            responseBody = "";
            // These locals shadow the fields. The XML uses sender and receiver numbers from the
            // merchant data keys "idm" and "idmp", not the intent extras.
            String senderPhone = MerchantHelper.getMerchantData(TransferDirectProses.this, "idm");
            // uuid is the 32 hex characters of a UUID with its dashes removed. traceKey is those
            // 32 characters followed by the sender number, so a 10-digit number gives 42
            // characters.
            traceKey = uuid + senderPhone;
            String receiverPhone =
                    MerchantHelper.getMerchantData(TransferDirectProses.this, "idmp");
            try {
                serverData = MerchantHelper.replaceBaseUrl(TransferDirectProses.this, MerchantHelper.sendTransferMerchantXmlUrl);
                // 180 seconds becomes a read timeout of 180 * 1000 = 180000 ms below; connecting
                // is allowed 10000 ms.
                int timeOutInterval = Integer.parseInt("180");
                // Only remark and dataScan go through escapeXml; the other values are concatenated
                // as they are, and a null value appears as the text "null".
                String xmlTransaction = "<transaction>"
                        + "<custnopengirim>" + senderPhone + "</custnopengirim>"
                        + "<custnopenerima>" + receiverPhone + "</custnopenerima>"
                        + "<nominal>" + nominal + "</nominal>"
                        + "<keterangan>" + escapeXml(remark) + "</keterangan>"
                        + "<imei>" + appUtils.getImei() + "</imei>"
                        + "<guid>" + MerchantHelper.getUniqueId(TransferDirectProses.this, "-") + "</guid>"
                        + "<versionkey>" + versionKey + "</versionkey>"
                        + "<gpslat>" + latitude + "</gpslat>"
                        + "<gpslong>" + longitude + "</gpslong>"
                        + "<mocklocation>" + mockLocation + "</mocklocation>"
                        + "<tracekey>" + traceKey + "</tracekey>"
                        + "<datascan>" + escapeXml(dataScan) + "</datascan>"
                        + "</transaction>";

                StringBuilder stringBuilder = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL(serverData);
                    // Picks HttpsURLConnection when the URL text contains "https" anywhere. Both
                    // branches then set identical headers and handle the body the same way.
                    if (serverData.contains("https")) {
                        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout(timeOutInterval * 1000);
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/xml");
                        urlConnection.setRequestProperty("charset", "utf-8");
                        // Content-Length counts the bytes from getBytes(), which uses the platform
                        // default charset, not characters. The two counts differ for non-ASCII
                        // text.
                        urlConnection.setRequestProperty("Content-Length", String.valueOf(xmlTransaction.getBytes().length));
                        // This header carries the merchant data stored under "tn"; request-id
                        // carries the id created on the confirm screen.
                        urlConnection.setRequestProperty("x-toko-pintar-key", appUtils.getMerchantData(TransferDirectProses.this, "tn"));
                        urlConnection.setRequestProperty("request-id", requestId);
                        urlConnection.setUseCaches(false);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        BufferedOutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                        PrintWriter writer = new PrintWriter(out);
                        writer.write(xmlTransaction);
                        // Flushing and then closing the writer closes the connection's output
                        // stream, which completes the request body before the response is read.
                        writer.flush();
                        writer.close();
                        // getInputStream throws IOException on HTTP error statuses, so such
                        // responses leave responseBody empty.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));


                        String line;
                        // readLine drops line breaks, so a multi-line body is joined into one
                        // line; JSON parsing is unaffected.
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        reader.close();
                    } else {
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout(timeOutInterval * 1000);
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/xml");
                        urlConnection.setRequestProperty("charset", "utf-8");
                        urlConnection.setRequestProperty("Content-Length", String.valueOf(xmlTransaction.getBytes().length));
                        urlConnection.setRequestProperty("x-toko-pintar-key", appUtils.getMerchantData(TransferDirectProses.this, "tn"));
                        urlConnection.setRequestProperty("request-id", requestId);
                        urlConnection.setUseCaches(false);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        BufferedOutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                        PrintWriter writer = new PrintWriter(out);
                        writer.write(xmlTransaction);
                        writer.flush();
                        writer.close();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));


                        String line;
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        reader.close();
                    }
                    // Assigned only after the whole body has been read, so a failure mid-read
                    // leaves it empty.
                    responseBody = stringBuilder.toString();
                } catch (IOException ex) {
                    ex.printStackTrace();

                } finally {
                    // activeConn lets finally disconnect whichever branch opened a connection,
                    // including after an IOException.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

            } catch (Exception e) {
                // Non-IO exceptions are only logged here; responseBody then stays empty and
                // onPostExecute takes the generic error path.
                Log.d("POSTD", "IOException : " + e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            dismissLoading();
            Log.d("POSTD", "onPostExecute : hideProgressBar " + s);
            try {
                // Expects a JSON object with a string status. A non-JSON body or a missing status
                // throws into the catch below.
                JSONObject jsonResponse = new JSONObject(responseBody);
                String status = jsonResponse.getString("status");
                if (status.equals("OK")) {
                    // On OK, message must hold balance, tanggalKirim and noTransPayment. A missing
                    // one throws before onTransferSuccess runs.
                    JSONObject messageObject = jsonResponse.getJSONObject("message");
                    serverBalance = messageObject.getString("balance");
                    sendTime = messageObject.getString("tanggalKirim");
                    paymentNumber = messageObject.getString("noTransPayment");
                    Log.d("TIMEKIRIM", sendTime);
                    onTransferSuccess(sendTime);
                    // Clears the stored "idmp" value only after the success handling returns
                    // without throwing.
                    MerchantHelper.resetSessionData(TransferDirectProses.this, "idmp",null);
                } else if (status.equals("ERR")) {
                    Log.d("ERRRRRRR", jsonResponse.optString("message"));
                    // A "[" anywhere in the raw body selects the array-style error display. Both
                    // helpers receive "finish" and the full body.
                    if (responseBody.contains("[")){
                        appUtils.showJsonErrorArray("finish", responseBody);
                    } else {
                        appUtils.showJsonMessage("finish", responseBody);
                    }
                } else {
                    Toast.makeText(TransferDirectProses.this, "Error with code ###", Toast.LENGTH_LONG).show();
                    finish();
                }
            }catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(TransferDirectProses.this, "Error with code ###", Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        dbHelper = new DatabaseHelper(this);
        session = new DataSyncHelper(this);
        session.open();
        db = dbHelper.getReadableDatabase();
        // appUtils must exist before dateTime is read and before the task runs, since
        // doInBackground and onPostExecute both call it.
        appUtils = new MerchantHelper(this);
        // Local timestamp captured at creation and stored as datetime in both history rows,
        // separate from the server's send time.
        dateTime = appUtils.currentDateTime();

        printFlag = getIntent().getStringExtra("print");
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        merchantId = getIntent().getStringExtra("merchantId");
        senderPhone = getIntent().getStringExtra("noHpPengirim");
        receiverPhone = getIntent().getStringExtra("noHpPenerima");
        nominal = getIntent().getStringExtra("nominal");
        transactionTypeId = getIntent().getStringExtra("typeTransactionId");
        remark = getIntent().getStringExtra("keterangan");
        senderName = getIntent().getStringExtra("nama_pengirim");
        receiverName = getIntent().getStringExtra("nama_penerima");
        productCode = getIntent().getStringExtra("codeProduct");
        fromScreen = getIntent().getStringExtra("from");
        dataScan = getIntent().getStringExtra("data_scan");
        requestId = getIntent().getStringExtra("requestId");

        // Missing extras give null here; the 0, 0 and "2" fallbacks apply only if reading throws.
        try {
            latitude = getIntent().getStringExtra("lat");
            longitude = getIntent().getStringExtra("long");
            mockLocation = getIntent().getStringExtra("mocklocation");
        } catch (Exception e) {
            latitude = "0";
            longitude = "0";
            mockLocation = "2";
        }

        // A fresh value per screen instance, so trace keys differ between creations.
        uuid = UUID.randomUUID().toString().replaceAll("-", "");


        Log.d("M2M_trace", senderPhone + " - " + receiverPhone);

        // nominal must be an integer string: Integer.parseInt throws on null, decimals or values
        // above 2147483647. With Locale.US grouping, "150000" becomes "Rp. 150,000".
        Integer nominalInteger = Integer.parseInt(nominal);
        DecimalFormat numeros = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        formattedNominal = "Rp. " + numeros.format(nominalInteger);

        // A recreated instance (savedInstanceState present) finishes instead of posting, so a
        // restored screen does not send the transfer a second time.
        if (savedInstanceState == null) {
            checkNetworkAndSend();
        } else {
            finish();
        }
    }

    /**
     * Receipt path: passes the formatted amount and the server-derived transaction time to
     * PrintM2M with copy "no". It finishes this screen right after starting PrintM2M.
     */
    private void openPrintScreen() {
        Intent m2mProses = new Intent(TransferDirectProses.this, PrintM2M.class);
        m2mProses.putExtra("nama_toko", storeName);
        m2mProses.putExtra("alamat_toko", storeAddress);
        m2mProses.putExtra("merchantId", merchantId);
        m2mProses.putExtra("namaPengirim", senderDisplayName);
        m2mProses.putExtra("iNoHpPengirim", senderPhone);
        m2mProses.putExtra("emailPengirim", "test@mail.com");
        m2mProses.putExtra("nominal", formattedNominal);
        m2mProses.putExtra("namaPenerima", receiverDisplayName);
        m2mProses.putExtra("iNoHpPenerima", receiverPhone);
        m2mProses.putExtra("emailPenerima", "test2@mail.com");
        m2mProses.putExtra("typeTransactionId", transactionTypeId);
        m2mProses.putExtra("wkt_transaksi_proses", transactionTime);
        m2mProses.putExtra("nama_pengirim", senderName);
        m2mProses.putExtra("nama_penerima", receiverName);
        m2mProses.putExtra("copy", "no");
        startActivityForResult(m2mProses, 100);
        finish();
        Log.d("WKT", transactionTime);
    }

    @Override
    protected void onDestroy() {
        // Releases the helpers opened in onCreate; db was obtained from dbHelper.
        session.close();
        dbHelper.close();
        super.onDestroy();
    }

    /**
     * Runs on the UI thread from onPostExecute. serverBalance is parsed as BigDecimal so large or
     * decimal balances keep their digits. For example "2500000" is shown as "Rp. 2,500,000" and
     * stored unformatted as 2500000 in the saldo row of tabel_setting and in MerchantInfo. commit
     * writes the preference synchronously.
     */
    private void onTransferSuccess(String _sendTime) {
        BigDecimal nominalInteger = new BigDecimal(serverBalance);
        DecimalFormat numeros = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        formattedBalance = "Rp. " + numeros.format(nominalInteger);
        db.execSQL("UPDATE tabel_setting SET text1='" + nominalInteger + "' WHERE kode ='saldo'");
        SharedPreferences sharedPref = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("balance", String.valueOf(nominalInteger));
        editor.commit();
        // tanggalKirim is read as two-digit year, month, day, hour and minute plus a final
        // two-digit field for pattern letters SS, which SimpleDateFormat treats as milliseconds.
        // It is then rewritten as dd.MM.yy HH:mm for the history rows and receipts.
        DateFormat mdformat = new SimpleDateFormat("yyMMddHHmmSS");
        Date date = null;
        try {
            date = mdformat.parse(_sendTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
        transactionTime = dateFormat.format(date);
        Log.d("M2M_trace, wkt", transactionTime);
        // Both history rows use the server payment number as tracecode and the raw nominal.
        // tabel_riwayat marks the product M2M with code 000, while tabel_riwayat_m2m also keeps
        // the receiver name.
        ContentValues values = new ContentValues();
        values.put("tracecode", paymentNumber);
        values.put("accnumber", receiverPhone);
        values.put("nominal", nominal);
        values.put("transactiontime", transactionTime);
        values.put("transactionstatus", "000");
        values.put("status", "SUKSES");
        values.put("display_product", "M2M");
        values.put("info", "SUKSES");
        values.put("detail_transaksi", "m2m");
        values.put("datetime", dateTime);
        db.insert("tabel_riwayat", null, values);
        ContentValues values2 = new ContentValues();
        values2.put("tracecode", paymentNumber);
        values2.put("nohp", receiverPhone);
        values2.put("nama", receiverName);
        values2.put("nominal", nominal);
        values2.put("waktu", transactionTime);
        values2.put("status", "SUKSES");
        values2.put("statuscode", "SUKSES");
        values2.put("datetime", dateTime);
        values2.put("info", "M2M");
        db.insert("tabel_riwayat_m2m", null, values2);

        // Flag "1" comes from the confirm screen when a receipt was chosen. Any other value shows
        // the success dialog and updates balances.
        if (printFlag.equals("1")) {
            openPrintScreen();
        } else {
            showResultDialog("Transfer Anda", "Sukses", "", nominal, "Penerima \n" + receiverName+ "\n" + receiverPhone);
            // fromScreen "1" and "2" choose which screen's static balance display gets the new
            // value; other values update neither.
            if (fromScreen.equals("1")) {
                TransferDirectActivity.updateBalance(String.valueOf(nominalInteger));
            } else if (fromScreen.equals("2")) {
                PenjualanBrgQr.updateBalance(String.valueOf(nominalInteger));
            }
            Intent m2mResult = new Intent(TransferDirectProses.this, TransferDirectActivity.class);
            m2mResult.putExtra("balance", formattedBalance);
            // Result code 100 carries the formatted balance in the balance extra.
            setResult(100, m2mResult);
        }
    }

    /**
     * The nominal parameter shadows the field but receives the same raw amount. The receipt text
     * uses the formatted amount and transactionTime, so onTransferSuccess must set transactionTime
     * first.
     */
    private void showResultDialog(String title, String message, String desc, String nominal, String penerima) {
        Intent intent = new Intent(this, DialogMessageImageM2M.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("detail", desc);
        intent.putExtra("nominal", nominal);
        intent.putExtra("penerima", penerima);
        String struk = "Elektronik Struk " + storeName + "\n" +
                "Transaksi M2M (" + transactionTime + ")\n" +
                "No Pengirim : " + senderPhone + "\n" +
                "Nama Pengirim : " + senderName + "\n" +
                "No Penerima : " + receiverPhone + "\n" +
                "Nama Penerima : " + receiverName + "\n" +
                "Status SUKSES" + ", Total transfer " + formattedNominal+ "";
        intent.putExtra("struk", struk);
        startActivity(intent);
        finish();
    }

    /**
     * Swallows any failure, such as a dialog that was never created or whose window is gone, so
     * response handling still continues.
     */
    private void dismissLoading() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Cannot be cancelled by Back or an outside touch, so the user stays on the screen while the
     * post is in flight. Only dismissLoading closes it.
     */
    private void showLoading() {
        LayoutInflater inflater = LayoutInflater.from(TransferDirectProses.this);
        View view = inflater.inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(TransferDirectProses.this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(view);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }


}
