/*
 * Shows one stored electricity-token purchase, found by the trace code passed in the launching
 * Intent, and lets the user check its status with the server, read a status explanation, share a
 * text receipt or open a print screen. In onCreate, loadTransactionData reads the local history
 * row into fields and calls parseTokenInfo, which splits the slash-separated token info and fills
 * the TextViews. The check button runs TokenStatusTask, which posts an XML request off the main
 * thread and parses the XML reply into fields. Its onPostExecute then calls applyStatusUpdate,
 * which rewrites the status, status code and token in two local tables and on screen. These steps
 * share state only through instance fields, so share and print show the checked status only after
 * a check has finished. A Bluetooth state receiver is registered in onCreate and removed in
 * onDestroy.
 */
package lpi.myboss.Riwayat.Transaksi.TokenListrik;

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
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.util2.MerchantHelper;

public class RiwayatTokenListrikDetail extends Activity {
    Dialog loadingDialog;
    Cursor pulsaCursor;
    MerchantHelper appHelper;
    /**
     * Field initializers run while the instance is constructed, before onCreate, so replaceBaseUrl
     * receives this Activity before its layout or helpers exist; the URL is computed once and
     * reused by every status check.
     */
    final String serverUrl = MerchantHelper.replaceBaseUrl(RiwayatTokenListrikDetail.this, MerchantHelper.pulsaTrxCheckUrl);
    /**
     * These fields are shared between the main thread and TokenStatusTask. The xml*,
     * responseStatusCode, serialNumber and related fields are written in doInBackground and read
     * in onPostExecute and applyStatusUpdate. A field is overwritten only when the reply contains
     * its tag, so otherwise it keeps any earlier value.
     */
    String responseBody, xmlTraceCode, xmlTransactionStatus, referenceCode, customerNumber, responseStatusCode, nominalValue, transactionDate, transactionStatus, statusLabel, statusCode, tokenInfo, traceCode, checkedTraceCode, transactionTime, userId, serialNumberDb, tariffDaya, totalPayment, infoLpi, tokenNumber, provider;
    String customerName, powerCapacity, kwhAmount, ppnValue, ppjValue, rptkValue, refNumber, meterNumberValue, idPelValue, displayProduct, serialNumber, tokenValue;
    TextView dateText, idPelText, nameText, tariffText, payText, nominalText, kwhText, statusText, tokenText, meterNumberText, ppnText, ppjText, stroomText;
    String storeName, tariffCode, storeAddress;
    Button cekButton, infoButton, shareButton, printButton;
    private DataSyncHelper databaseCopier;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    Cursor riwayatCodeCursor, riwayatStatusCursor, riwayatInfoCursor, printCursor, statusCodeCursor;
    /**
     * requestMode is set by startStatusCheck and read at the end of applyStatusUpdate, where the
     * value 2 also opens the print screen.
     */
    int requestMode, timeoutMillis = 60000;


    /** Called when the activity is first created. */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.riwayat_detail_tokenlistrik);


        appHelper = new MerchantHelper(this);

        dbHelper = new DatabaseHelper(this);
        databaseCopier = new DataSyncHelper(this);
        // The helpers are opened here and the database handle is held for the activity's lifetime;
        // the same handle runs both the SELECT queries and the UPDATE statements in
        // applyStatusUpdate.
        databaseCopier.open();
        database = dbHelper.getReadableDatabase();
        // Store name and address are read once; they go into the shared receipt header and are
        // passed to the print screen as extras.
        storeName = MerchantHelper.getDatabaseString(RiwayatTokenListrikDetail.this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(RiwayatTokenListrikDetail.this, "alamat_toko");
        //getting value from previous activity using Intent
        traceCode = getIntent().getStringExtra("tracecode");
        // traceCode, read just above, is the key for every history query and for the status
        // request. If the extra is absent it is null, and String.valueOf turns it into the text
        // "null" in the query arguments.
        displayProduct = getIntent().getStringExtra("display_product");

        //=======================initialisation variable==================
        dateText = findViewById(R.id.tv_tanggal);
        // All text views are looked up before loadTransactionData is called below, because
        // parseTokenInfo writes into them; calling it any earlier would dereference null views.
        idPelText = findViewById(R.id.idpel);
        nameText = findViewById(R.id.nama);
        tariffText = findViewById(R.id.tarifdaya);
        payText = findViewById(R.id.rpbayar);
        nominalText = findViewById(R.id.nominal);
        kwhText = findViewById(R.id.kwh);
        statusText = findViewById(R.id.tv_status);
        tokenText = findViewById(R.id.token);
        meterNumberText = findViewById(R.id.nometer);
        ppnText = findViewById(R.id.ppn);
        ppjText = findViewById(R.id.ppj);
        stroomText = findViewById(R.id.stroom);

        //memanggil method penjumlahan nominal + admin fee
        loadTransactionData();
        //=======================initialisation button==================
        infoButton = findViewById(R.id.info);
        cekButton = findViewById(R.id.cek);
        shareButton = findViewById(R.id.share);
        printButton = findViewById(R.id.print);

        // Each button background is tinted by multiplying it with the same opaque colour, so the
        // drawable's shape and shading are kept.
        infoButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        cekButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        shareButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        //=======================click to show dialog info, cek status, print and share==================


        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the stored explanation for the current status code from local tables only;
                // no network call is made.
                showStatusDialog();
            }
        });

        cekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 only refreshes status and token. The button is disabled right after the
                // task starts and is not re-enabled anywhere in this class, so one check can run
                // per opening of the screen.
                startStatusCheck(1);
                cekButton.setEnabled(false);

            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receipt takes the current text of the views, so it reflects what
                // parseTokenInfo and any later applyStatusUpdate wrote. The status line instead
                // uses the transactionStatus and statusCode fields, which applyStatusUpdate also
                // refreshes.
                final String date = dateText.getText().toString();
                final String idpel = idPelText.getText().toString();
                final String nama = nameText.getText().toString();
                final String tarifDaya = tariffText.getText().toString();
                final String rpBayar = payText.getText().toString();
                final String nominal = nominalText.getText().toString();
                final String kwh = kwhText.getText().toString();
                final String status = statusText.getText().toString();
                final String token = tokenText.getText().toString();
                final String nometer = meterNumberText.getText().toString();
                final String ppn1 = ppnText.getText().toString();
                final String ppj2 = ppjText.getText().toString();
                final String stroom = stroomText.getText().toString();
                // Fixed fee text that matches the 3000 added to the nominal in parseTokenInfo.
                final String adminBank = "Rp. 3,000";
                // Builds one plain-text receipt with one label per line. For example, a meter
                // number 12345 gives the line "No Meter : 12345", and the text ends with a status
                // such as "SUKSES (000)".
                final String strukShare = "Elektronik Struk " + storeName + "\n" +
                        "Transaksi Token Listrik " + date + "\n" +
                        "No Meter : " + nometer + "\n" +
                        "ID PEL : " + idpel + "\n" +
                        "Nama : " + nama + "\n" +
                        "Tarif/Daya : " + tarifDaya + "\n" +
                        "Rp. Bayar : " + rpBayar + "\n" +
                        "PPN : " + ppn1 + "\n" +
                        "PPJ : " + ppj2 + "\n" +
                        "Stroom/Token : " + stroom + "\n" +
                        "Jml KWH : " + kwh + "\n" +
                        "Token : " + token + "\n" +
                        "Admin Bank : " + adminBank + "\n" +
                        "Status : " + transactionStatus +
                        " (" + statusCode + ")";
                // The finished receipt string is handed to appHelper.shareText.
                appHelper.shareText(strukShare);
            }
        });

        // Listens for Bluetooth on/off changes while this screen is alive. A failure to register
        // is printed and ignored so the screen still opens.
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
                // Three cases: with no adapter only a toast is shown; with Bluetooth off, the
                // system enable prompt is requested with code 1000; only when it is already on
                // does the print screen open. After Bluetooth turns on, the receiver just shows a
                // toast, so the user presses print again.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    // Device doesn't support Bluetooth
                    Toast.makeText(RiwayatTokenListrikDetail.this, "Device anda tidak support Bluetooth", Toast.LENGTH_SHORT).show();

                } else if (!bluetoothAdapter.isEnabled()) {
                    Toast.makeText(RiwayatTokenListrikDetail.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1000);
                } else {

                    openPrintActivity();

                }

            }
        });


    } //tutup void oncreate

    // ================ method untuk menampilkan popup status transaksi =====================
    private void showStatusDialog() {

        // Re-reads the history row so the dialog uses the status code stored now, which a finished
        // check may have changed. Column 7 is the status code, the same column loadTransactionData
        // reads.
        pulsaCursor = database.rawQuery("SELECT * FROM tabel_riwayat_pulsa WHERE tracecode_transaksi = ?", new String[]{String.valueOf(traceCode)});
        if (pulsaCursor.getCount() > 0) {
            pulsaCursor.moveToPosition(0);

            // Overwrites the statusCode field with the stored value; after a check this equals
            // responseStatusCode, because applyStatusUpdate writes it to this column.
            statusCode = pulsaCursor.getString(7);

            // Looks the code up in the status table, whose columns 0, 1 and 2 are read as the
            // code, its description and the suggested solution.
            statusCodeCursor = database.rawQuery("SELECT * FROM tabel_status_pasti WHERE kode_status = ?", new String[]{String.valueOf(statusCode)});
            if (statusCodeCursor.getCount() > 0) {
                statusCodeCursor.moveToPosition(0);
                String statusCODE = statusCodeCursor.getString(0);
                String Status = statusCodeCursor.getString(1);
                String SolusiTRX = statusCodeCursor.getString(2);

                AlertDialog.Builder deskripsiDialogBuilder = new AlertDialog.Builder(RiwayatTokenListrikDetail.this);
                LayoutInflater inflater = getLayoutInflater();
                // The dialog body is inflated without a parent and set as the builder's custom
                // view before create and show.
                final View statusTRXDialogView = inflater.inflate(R.layout.status_transaksi_dialog, null);
                deskripsiDialogBuilder.setView(statusTRXDialogView);


                TextView codeStatus;
                TextView deskripsi;
                TextView solusi;

                codeStatus = statusTRXDialogView.findViewById(R.id.code);
                deskripsi = statusTRXDialogView.findViewById(R.id.deskripsi);
                solusi = statusTRXDialogView.findViewById(R.id.solusi);

                codeStatus.setText(statusCODE);
                deskripsi.setText(Status);
                solusi.setText(SolusiTRX);
                AlertDialog deskripsiDialog = deskripsiDialogBuilder.create();
                deskripsiDialog.show();

            } else {
                // Separate toasts tell apart a code with no explanation row and a trace code with
                // no history row.
                Toast.makeText(RiwayatTokenListrikDetail.this, "Data tidak ada", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(RiwayatTokenListrikDetail.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns the data of the element's first child only when that child is a DOM CharacterData
     * node, which covers text, CDATA and comment nodes. For example, <statuscode>000</statuscode>
     * gives "000", while <statuscode/> has no child and gives "". When text is split across
     * several nodes, only the first part is returned.
     */
    public static String getElementText(Element element) {
        Node child = element.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    // ================ method untuk menampilkan detail transaksi =====================
    private void loadTransactionData() {
        // Reads the purchase by trace code. Column 0 is shown in the ID PEL view, column 1 is the
        // nominal, 3 the date, 6 the status text, 7 the status code and 8 the slash-separated
        // token info that parseTokenInfo splits.
        pulsaCursor = database.rawQuery("SELECT * FROM tabel_riwayat_pulsa WHERE tracecode_transaksi = ?", new String[]{String.valueOf(traceCode)});
        if (pulsaCursor.getCount() > 0) {
            pulsaCursor.moveToPosition(0);

            customerNumber = pulsaCursor.getString(0);
            nominalValue = pulsaCursor.getString(1);
            transactionDate = pulsaCursor.getString(3);
            transactionStatus = pulsaCursor.getString(6);
            statusCode = pulsaCursor.getString(7);
            tokenInfo = pulsaCursor.getString(8);

            Log.d("data_token", "nih "+customerNumber +"/"+nominalValue +"/"+transactionDate +"/"+transactionStatus +"/"+statusCode +"/"+tokenInfo);

        } else {
            // With no matching row the method returns before parseTokenInfo, so the views keep
            // their layout text and the parsed fields stay null.
            Toast.makeText(RiwayatTokenListrikDetail.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
            return;
        }

        // Must run after the fields above are set, because it reads tokenInfo, nominalValue,
        // transactionDate, transactionStatus and statusCode.
        parseTokenInfo();

    }

    // ================ method untuk cek status transaksi =====================
    private void startStatusCheck(int mode) {
        // The mode is stored in a field because applyStatusUpdate reads it only after the
        // background work ends. A new task is created on each call, since an AsyncTask instance
        // can be executed only once.
        requestMode = mode;
        // panggil method cek status transaksi
        TokenStatusTask tokenCheck = new TokenStatusTask();
        tokenCheck.execute();
    }

    private void openPrintActivity() {
        // Column 8 is read fresh, the same column loadTransactionData took tokenInfo from, so a
        // token saved by a check is the one printed.
        printCursor = database.rawQuery("SELECT * FROM tabel_riwayat_pulsa WHERE tracecode_transaksi = ?", new String[]{String.valueOf(traceCode)});
        if (printCursor.getCount() > 0) {
            printCursor.moveToPosition(0);
            serialNumberDb = printCursor.getString(8);
        } else {
            // A missing row only shows a toast; the print screen is still opened below with
            // whatever the fields hold.
            Toast.makeText(RiwayatTokenListrikDetail.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }


        // The print screen gets its data from extras and is started with request code 100.
        // "tanggal" and "cek_transactiontime" both carry the stored date, and the status extras
        // carry the checked values when a check has run.
        Intent printer = new Intent(RiwayatTokenListrikDetail.this, printCopyStukListrik.class);
        printer.putExtra("print", 1);
        printer.putExtra("nama_toko", storeName);
        printer.putExtra("alamat_toko", storeAddress);
        printer.putExtra("tanggal", transactionDate);
        printer.putExtra("cek_transactiontime", transactionDate);
        printer.putExtra("provider", provider);
        printer.putExtra("nohp", customerNumber);
        printer.putExtra("nominal", nominalValue);
        printer.putExtra("cek_transactionstatus", transactionStatus);
        printer.putExtra("cek_serialnumber", serialNumberDb);
        printer.putExtra("tracecode_transaksi", traceCode);
        printer.putExtra("cek_statuscode", statusCode);
        Log.d("CEKSNID1", "sn " + serialNumberDb);
        Log.d("CEKSTATUSCODERIWAYAT", "statuscode : " + responseStatusCode);

        startActivityForResult(printer, 100);
    }

    /**
     * Runs the status check: onPreExecute shows a blocking dialog, doInBackground does the HTTP
     * POST and XML parsing and fills the shared fields, and onPostExecute, back on the main
     * thread, applies the result or shows a timeout toast.
     */
    private class TokenStatusTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            //--------------------CUSTOM DIALOG LOADING PROSES-----------------------------
            LayoutInflater li = LayoutInflater.from(RiwayatTokenListrikDetail.this);
            final View custom_progress_layout = li.inflate(R.layout.start_loading, null);

            // The dialog cannot be cancelled by back or an outside touch, so the screen stays
            // blocked until onPostExecute dismisses it.
            loadingDialog = new Dialog(RiwayatTokenListrikDetail.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(custom_progress_layout);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // Reset first, so that a failed request leaves an empty body and onPostExecute takes
            // the timeout branch.
            responseBody = "";
            String accountId = MerchantHelper.getMerchantData(RiwayatTokenListrikDetail.this, "idm");
            String pin = MerchantHelper.getMerchantData(RiwayatTokenListrikDetail.this, "pn");
            MerchantHelper.getMerchantData(RiwayatTokenListrikDetail.this, "tn");

            try {

                String link = serverUrl;
                String xmlString = "";
                // The request is one <transaction> element holding the fixed transaction code
                // pasti-cek-status, merchant fields read through MerchantHelper, a generated guid,
                // this screen's trace code, the user id and pin, and fixed signature and reference
                // values. Values are inserted into the string as they are.
                xmlString += "<transaction>";
                xmlString += "<transactioncode>pasti-cek-status</transactioncode>";
                xmlString += "<custno>" + MerchantHelper.getMerchantData(RiwayatTokenListrikDetail.this, "idm") + "</custno>";
                xmlString += "<custnohp>" + MerchantHelper.getMerchantData(RiwayatTokenListrikDetail.this, "nh") + "</custnohp>";
                xmlString += "<custimei>" + MerchantHelper.getMerchantData(RiwayatTokenListrikDetail.this, "imei") + "</custimei>";
                xmlString += "<guid>" + MerchantHelper.getUniqueId(RiwayatTokenListrikDetail.this, "-") + "</guid>";
                xmlString += "<custpin>" + MerchantHelper.getMerchantData(RiwayatTokenListrikDetail.this, "pn") + "</custpin>";
                xmlString += "<tracecode>" + traceCode + "</tracecode>";
                xmlString += "<userid>" + accountId + "</userid>";
                xmlString += "<userpin>" + pin + "</userpin>";
                xmlString += "<signature>YOUR_SIGNATURE</signature>";
                xmlString += "<referencecode>921837236491823718237918237</referencecode>";
                xmlString += "</transaction>";

                // The read timeout is 180 seconds (1000 × 180 = 180000 ms); the connect timeout
                // set below is 10000 ms.
                int timeoutConnection = Integer.parseInt("180");

                StringBuilder stringBuilder = new StringBuilder();

                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL(link);

                    int timeoutSocket = 1000 * timeoutConnection;

                    // The HTTPS connection type is chosen when the URL contains "https" anywhere.
                    // Apart from the cast, both branches set the same headers, write the same body
                    // and read the reply the same way.
                    if (link.contains("https")) {
                        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeoutSocket);
                        connection.setConnectTimeout(10000);

                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", "" + Integer.toString(xmlString.length()));
					connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(RiwayatTokenListrikDetail.this, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        // The body is written, flushed and closed before the response is
                        // requested; closing the writer also closes the request stream.
                        BufferedOutputStream dOutputStream = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter httpRequestBodyWriter = new PrintWriter(dOutputStream);
                        httpRequestBodyWriter.write(xmlString);
                        httpRequestBodyWriter.flush();
                        httpRequestBodyWriter.close();

                        // getInputStream throws an IOException for HTTP error statuses, which the
                        // catch below handles, leaving responseBody empty. readLine drops line
                        // breaks, so the lines are joined directly, which does not change how the
                        // XML parses.
                        BufferedReader streamReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        String inputStr;
                        while ((inputStr = streamReader.readLine()) != null) {
                            stringBuilder.append(inputStr);
                        }
                        streamReader.close();
                    } else {
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        activeConn = connection;

                        connection.setReadTimeout(timeoutSocket);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", "" + Integer.toString(xmlString.length()));
					connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(RiwayatTokenListrikDetail.this, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        BufferedOutputStream dOutputStream = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter httpRequestBodyWriter = new PrintWriter(dOutputStream);
                        httpRequestBodyWriter.write(xmlString);
                        httpRequestBodyWriter.flush();
                        httpRequestBodyWriter.close();

                        BufferedReader streamReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        String inputStr;
                        while ((inputStr = streamReader.readLine()) != null) {
                            stringBuilder.append(inputStr);
                        }
                        streamReader.close();
                    }

                    responseBody = stringBuilder.toString();


                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    // Runs on both success and failure and disconnects whichever connection was
                    // opened.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                // Parsing runs even after a failed request. An empty body then throws inside this
                // block, the exception is printed, and the fields keep their earlier values.
                try {
                    DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(responseBody));

                    Document doc = dBuilder.parse(is);

                    // Every transaction-status element is visited and each tag overwrites its
                    // field, so the last element wins. Within an element, getElementsByTagName
                    // searches all descendants and the first match is used.
                    NodeList nList = doc.getElementsByTagName("transaction-status");
                    for (int i = 0; i < nList.getLength(); i++) {
                        Element element = (Element) nList.item(i);

                        NodeList list = element.getElementsByTagName("tracecode");
                        if (list.getLength() > 0) {
                            Element elementSubItem = (Element) list.item(0);
                            xmlTraceCode = getElementText(elementSubItem);
                        }

                        list = element.getElementsByTagName("checkedtracecode");
                        if (list.getLength() > 0) {
                            Element elementSubItem = (Element) list.item(0);
                            checkedTraceCode = getElementText(elementSubItem);
                        }

                        list = element.getElementsByTagName("transactiontime");
                        if (list.getLength() > 0) {
                            Element elementSubItem = (Element) list.item(0);
                            transactionTime = getElementText(elementSubItem);
                        }

                        list = element.getElementsByTagName("transactionstatus");
                        if (list.getLength() > 0) {
                            Element elementSubItem = (Element) list.item(0);
                            xmlTransactionStatus = getElementText(elementSubItem);
                        }

                        list = element.getElementsByTagName("statuscode");
                        if (list.getLength() > 0) {
                            Element elementSubItem = (Element) list.item(0);
                            // This is the value onPostExecute tests before applying the result and
                            // that applyStatusUpdate maps to a status label.
                            responseStatusCode = getElementText(elementSubItem);
                        }

                        list = element.getElementsByTagName("serialnumber");
                        if (list.getLength() > 0) {
                            Element elementSubItem = (Element) list.item(0);
                            // The serial number is the source of the token that applyStatusUpdate
                            // shows and stores.
                            serialNumber = getElementText(elementSubItem);
                        }

                        list = element.getElementsByTagName("userid");
                        if (list.getLength() > 0) {
                            Element elementSubItem = (Element) list.item(0);
                            userId = getElementText(elementSubItem);
                        }

                        list = element.getElementsByTagName("referencecode");
                        if (list.getLength() > 0) {
                            Element elementSubItem = (Element) list.item(0);
                            referenceCode = getElementText(elementSubItem);
                        }

                        list = element.getElementsByTagName("infolpi");
                        if (list.getLength() > 0) {
                            Element elementSubItem = (Element) list.item(0);
                            infoLpi = getElementText(elementSubItem);
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } catch (Exception ex) {
            }

            // Results travel through the activity fields, not through this return value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The result is applied only when a body arrived and it held a statuscode tag. For
            // example, a reply without that tag gets the timeout toast even though the server
            // answered.
            if (!responseBody.equals("") && responseBody != null && responseStatusCode != null) {
                applyStatusUpdate();

            } else {
                Toast.makeText(RiwayatTokenListrikDetail.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
            }
            // applyStatusUpdate dismisses the dialog as well; dismissing a dialog that is no
            // longer showing does nothing.
            loadingDialog.dismiss();
        }
    }

    private void applyStatusUpdate() {

        // Maps the server code to a label: "000" becomes SUKSES, "001", "002" or "003" become
        // PENDING, and any other code becomes GAGAL. For example, "002" gives PENDING and "" gives
        // GAGAL.
        if (responseStatusCode.equals("000")) {
            statusLabel = "SUKSES";
        } else if (responseStatusCode.equals("001") || responseStatusCode.equals("002") || responseStatusCode.equals("003")) {
            statusLabel = "PENDING";
        } else {
            statusLabel = "GAGAL";
        }
        // The shared text and the receipt take the checked status.
        transactionStatus = statusLabel;
        statusCode = responseStatusCode;

        // Column 5 of tabel_riwayat is the stored status. Both tables are updated only when the
        // label changed, but the status view is refreshed in both branches. The two tables name
        // their trace code columns differently, tracecode and tracecode_transaksi.
        riwayatStatusCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode = ?", new String[]{String.valueOf(traceCode)});
        if (riwayatStatusCursor.getCount() > 0) {
            riwayatStatusCursor.moveToPosition(0);

            String status2 = riwayatStatusCursor.getString(5);

            if (status2.equals(statusLabel)) {
                statusText.setText(statusLabel + " (" + responseStatusCode + ")");


            } else {

                database.execSQL("UPDATE tabel_riwayat SET status = ? WHERE tracecode = ?", new Object[]{statusLabel, traceCode});
                database.execSQL("UPDATE tabel_riwayat_pulsa SET status = ? WHERE tracecode_transaksi = ?", new Object[]{statusLabel, traceCode});
                statusText.setText(statusLabel + " (" + responseStatusCode + ")");

            }

        } else {
            Toast.makeText(RiwayatTokenListrikDetail.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }

        // The same row is read again, and column 4 is compared with the server code. A new code is
        // written to the transactionstatus column of tabel_riwayat and the statuscode column of
        // tabel_riwayat_pulsa.
        riwayatCodeCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode = ?", new String[]{String.valueOf(traceCode)});
        if (riwayatCodeCursor.getCount() > 0) {
            riwayatCodeCursor.moveToPosition(0);

            String oldStatuscode = riwayatCodeCursor.getString(4);

            if (oldStatuscode.equals(responseStatusCode)) {
                Log.d("Statuscode sama", oldStatuscode + responseStatusCode);
            } else {
                database.execSQL("UPDATE tabel_riwayat SET transactionstatus = ? WHERE tracecode = ?", new Object[]{responseStatusCode, traceCode});
                database.execSQL("UPDATE tabel_riwayat_pulsa SET statuscode = ? WHERE tracecode_transaksi = ?", new Object[]{responseStatusCode, traceCode});
                Log.d("Statuscode beda", oldStatuscode + responseStatusCode);
            }

        } else {
            Toast.makeText(RiwayatTokenListrikDetail.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        // Column 7 holds the stored token info. The token is the text before the first "/" of the
        // serial number. For example, "1234-5678/NAME/R1" gives "1234-5678", and an empty serial
        // number gives "".
        riwayatInfoCursor = database.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode = ?", new String[]{String.valueOf(traceCode)});
        if (riwayatInfoCursor.getCount() > 0) {
            riwayatInfoCursor.moveToPosition(0);

            String sn = riwayatInfoCursor.getString(7);

            if (sn.equals(serialNumber)) {
                // When the serial number matches the stored one, nothing is written; the token
                // view is updated only for a non-empty value.
                if (serialNumber.length() <= 0) {
                    tokenValue = serialNumber;
                    Log.d("info_token", "nih2 " + tokenValue);
                } else {
                    tokenValue = new StringTokenizer(serialNumber, "/").nextToken();
                    Log.d("info_token", "nih1 " + tokenValue);
                    tokenText.setText(tokenValue);
                }
            } else {
                if (serialNumber.length() > 0) {
                    tokenValue = new StringTokenizer(serialNumber, "/").nextToken();
                    Log.d("info_token", "nih1 " + tokenValue);
                    tokenText.setText(tokenValue);
                } else {
                    tokenValue = serialNumber;
                    Log.d("info_token", "nih2 " + tokenValue);
                }

                // The info column stores only the token part, while snid stores the full serial
                // number, so column 8 keeps every slash-separated field for later reads.
                database.execSQL("UPDATE tabel_riwayat SET info = ? WHERE tracecode = ?", new Object[]{tokenValue, traceCode});
                database.execSQL("UPDATE tabel_riwayat_pulsa SET snid = ? WHERE tracecode_transaksi = ?", new Object[]{serialNumber, traceCode});
                tokenText.setText(tokenValue);


            }

        } else {
            Toast.makeText(RiwayatTokenListrikDetail.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        // Mode 2 chains straight into the print screen with the refreshed fields. The check button
        // in this class passes 1.
        if (requestMode == 2) {
            openPrintActivity();
        }
        loadingDialog.dismiss();

    }

    // ================ parsing token info menjadi lebih detail =====================
    private void parseTokenInfo() {
        try {
            // The token info is split on "/" into up to eleven parts: token, name, tariff, power,
            // kWh, and values labelled PPN:, PPJ:, RPTK:, REF:, NOMETER: and IDPEL:. Text of five
            // characters or fewer fills every part with "-". A null value throws here and ends in
            // the last fallback below.
            if (tokenInfo.length() > 5) {
                StringTokenizer s = new StringTokenizer(tokenInfo, "/");
                tokenNumber = s.nextToken();
                customerName = s.nextToken();
                tariffCode = s.nextToken();
                powerCapacity = s.nextToken();
                kwhAmount = s.nextToken();
                ppnValue = s.nextToken();
                ppjValue = s.nextToken();
                rptkValue = s.nextToken();
                refNumber = s.nextToken();
                meterNumberValue = s.nextToken();
                idPelValue = s.nextToken();

                // Label prefixes are removed wherever they appear. For example, "PPN:1500" becomes
                // "1500" and "IDPEL:5123" becomes "5123".
                ppnValue = ppnValue.contains("PPN:") ? ppnValue.replace("PPN:", "") : ppnValue;
                ppjValue = ppjValue.contains("PPJ:") ? ppjValue.replace("PPJ:", "") : ppjValue;
                rptkValue = rptkValue.contains("RPTK:") ? rptkValue.replace("RPTK:", "") : rptkValue;
                refNumber = refNumber.contains("REF:") ? refNumber.replace("REF:", "") : refNumber;
                meterNumberValue = meterNumberValue.contains("NOMETER:") ? meterNumberValue.replace("NOMETER:", "") : meterNumberValue;
                idPelValue = idPelValue.contains("IDPEL:") ? idPelValue.replace("IDPEL:", "") : idPelValue;
                // Units are added when missing. For example, kWh "32.5" becomes "32.5 KWH", and
                // tariff "R1" with power "1300" becomes "R1/1300 VA".
                kwhAmount = kwhAmount.contains("KWH") ? kwhAmount : kwhAmount + " KWH";
                tariffDaya = powerCapacity.contains("VA") ? tariffCode + "/" + powerCapacity : tariffCode + "/" + powerCapacity + " VA";

            } else {
                tokenNumber = "-";
                customerName = "-";
                tariffCode = "-";
                powerCapacity = "-";
                kwhAmount = "-";
                ppnValue = "-";
                ppjValue = "-";
                rptkValue = "-";
                refNumber = "-";
                meterNumberValue = "-";
                idPelValue = "-";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Second attempt for token info without the tariff, power and kWh parts, which needs
            // eight fields. An eight-part string fails the first attempt on its ninth read and
            // lands here; tariff, power and kWh become "-", so the tariff shows "-/- VA" and kWh
            // "- KWH".
            try {
                if (tokenInfo.length() > 5) {
                    StringTokenizer s = new StringTokenizer(tokenInfo, "/");
                    tokenNumber = s.nextToken();
                    customerName = s.nextToken();
                    tariffCode = "-";
                    powerCapacity = "-";
                    kwhAmount = "-";
                    ppnValue = s.nextToken();
                    ppjValue = s.nextToken();
                    rptkValue = s.nextToken();
                    refNumber = s.nextToken();
                    meterNumberValue = s.nextToken();
                    idPelValue = s.nextToken();

                    ppnValue = ppnValue.contains("PPN:") ? ppnValue.replace("PPN:", "") : ppnValue;
                    ppjValue = ppjValue.contains("PPJ:") ? ppjValue.replace("PPJ:", "") : ppjValue;
                    rptkValue = rptkValue.contains("RPTK:") ? rptkValue.replace("RPTK:", "") : rptkValue;
                    refNumber = refNumber.contains("REF:") ? refNumber.replace("REF:", "") : refNumber;
                    meterNumberValue = meterNumberValue.contains("NOMETER:") ? meterNumberValue.replace("NOMETER:", "") : meterNumberValue;
                    idPelValue = idPelValue.contains("IDPEL:") ? idPelValue.replace("IDPEL:", "") : idPelValue;
                    kwhAmount = kwhAmount.contains("KWH") ? kwhAmount : kwhAmount + " KWH";
                    tariffDaya = powerCapacity.contains("VA") ? tariffCode + "/" + powerCapacity : tariffCode + "/" + powerCapacity + " VA";
                } else {
                    tokenNumber = "-";
                    customerName = "-";
                    tariffCode = "-";
                    powerCapacity = "-";
                    kwhAmount = "-";
                    ppnValue = "-";
                    ppjValue = "-";
                    rptkValue = "-";
                    refNumber = "-";
                    meterNumberValue = "-";
                    idPelValue = "-";
                }
            } catch (Exception e2) {
                // As a last resort the whole token info is shown as the token and every other part
                // as "-".
                e2.printStackTrace();
                tokenNumber = tokenInfo;
                customerName = "-";
                tariffCode = "-";
                powerCapacity = "-";
                kwhAmount = "-";
                ppnValue = "-";
                ppjValue = "-";
                rptkValue = "-";
                refNumber = "-";
                meterNumberValue = "-";
                idPelValue = "-";
            }
        }
        //====== menambahkan label Rp.
        try {
            // A value containing "-", including the placeholder, is left as it is. A value made
            // only of digits is formatted by appHelper.formatBalance and gets the "Rp. " prefix,
            // while anything else, such as "1.500", stays unchanged.
            if (ppnValue.contains("-")) {
                ppnValue = ppnValue;
            } else {
                if (ppnValue.matches("[0-9]+")) {
                    ppnValue = "Rp. " + appHelper.formatBalance(ppnValue);
                }
                Log.d("PPN", ppnValue);
            }
        }catch (Exception e){
            e.printStackTrace();

        }

        try {
            if (ppjValue.contains("-")) {
                ppjValue = ppjValue;
            } else {
                if (ppjValue.matches("[0-9]+")) {
                    ppjValue = "Rp. " + appHelper.formatBalance(ppjValue);
                }
                Log.d("PPN", "ppj " + ppjValue);
            }
        } catch (Exception e){
            e.printStackTrace();

        }

        try {
            if (rptkValue.contains("-")) {
                rptkValue = rptkValue;
            } else {
                if (rptkValue.matches("[0-9]+")) {
                    rptkValue = "Rp. " + appHelper.formatBalance(rptkValue);
                }
                Log.d("PPN", "rptk " + rptkValue);
            }
        } catch (Exception e){
            e.printStackTrace();

        }

        // nominal + biaya admin 3000
        String total = nominalValue.replace("Rp. ", "");
        // The nominal must read like "Rp. 20,000": the prefix and commas are removed to give
        // "20000". Any other character, such as a dot, makes parseInt throw, and nothing in this
        // method catches it.
        if (total.contains(",")) {
            total = total.replace(",", "");
        }
        int nominalAmount = Integer.parseInt(total);
        int adminFee = 3000;
        // Adds the fixed admin fee: 20000 + 3000 = 23000.0.
        double sum = nominalAmount + adminFee;

        // A US number format groups thousands with commas and drops a zero fraction, so 23000.0
        // becomes "23,000" and the total reads "Rp. 23,000".
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String formatted = "Rp. " + formatter.format(sum);
        totalPayment = formatted;

        // Every view is filled here. The ID PEL view shows column 0 of the history row, not the
        // IDPEL value parsed from the token info.
        dateText.setText(transactionDate);
        idPelText.setText(customerNumber);
        nameText.setText(customerName);
        tariffText.setText(tariffDaya);
        payText.setText(totalPayment);
        nominalText.setText(nominalValue);
        kwhText.setText(kwhAmount);
        statusText.setText(transactionStatus + " (" + statusCode + ")");
        tokenText.setText(tokenNumber);
        meterNumberText.setText(meterNumberValue);
        ppnText.setText(ppnValue);
        ppjText.setText(ppjValue);
        stroomText.setText(rptkValue);

    }

    /**
     * When Bluetooth is switched off, the system enable prompt is requested again with code 1000;
     * switching on only shows a toast. Intermediate states, and the ERROR default used when the
     * extra is missing, are ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Toast.makeText(RiwayatTokenListrikDetail.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1000);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Toast.makeText(RiwayatTokenListrikDetail.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
