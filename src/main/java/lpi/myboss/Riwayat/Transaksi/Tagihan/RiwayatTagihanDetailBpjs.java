/*
 * Shows the stored details of one BPJS Kesehatan bill payment and lets the user re-check its
 * status, share it as text or reprint it. The payment is identified by the tracecode in the
 * launching Intent. onCreate binds the views, loads the saved row through run_data, wires four
 * buttons and starts CekStatusTask at once. The task posts an XML status request in the background
 * and parses the reply into shared fields. On the UI thread it writes the new status, response
 * code, time and reference back into tabel_riwayat and tabel_riwayat_tagihan, then refreshes the
 * status label. openPrintReceipt hands the same shared fields to the receipt activity, so the
 * receipt shows whatever run_data and the last check left in them.
 */
package lpi.myboss.Riwayat.Transaksi.Tagihan;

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
import android.view.View.OnClickListener;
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
import java.text.SimpleDateFormat;
import java.util.Date;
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

public class RiwayatTagihanDetailBpjs extends Activity {
    Cursor c;
    MerchantHelper r;
    DataSyncHelper db2;
    DatabaseHelper se;
    SQLiteDatabase db;
    /**
     * Six parts of the semicolon-joined additionaldata column. run_data fills them, and
     * CekStatusTask writes them back in the same order when a new BPJS reference arrives.
     */
    String referenceBpjs, structTime, vaFamily, vaHead, memberCount, periodCount;
    /**
     * Mostly values copied from the stored bill row by run_data or from the status reply by
     * doInBackground. They are shared between the UI thread and the background task, and
     * onPostExecute reads them only after doInBackground has finished.
     */
    String infoLpi, referenceCode, receipt, serialNumber, traceCode, transactionStatus, transactionTime, inquiryStatus, displayProduct, powerTariff, accountNumber1, accountNumber2, accountName, billingPeriod, nominal,
            adminFee, totalPayment, displayProductText, referenceBpjsUnused, additionalReference, userId, responseXml;
    /**
     * Fields parsed from the status reply. responseStatusCode chooses the SUKSES/PENDING/GAGAL
     * label and is written into both history tables.
     */
    String responseStatusCode, responseTransactionStatus, responseTime, responseTraceCode, checkedTraceCode;
    /**
     * nextAction is set by eksekusi and read in onPostExecute; only the value 2 goes on to print
     * the receipt after the check.
     */
    int nextAction, timeoutValue = 60000;
    TextView tanggal, accnumber1, accnumber2, nama_pelanggan, periode_pelanggan, tagihan_pelanggan, admin_pelanggan, total_pelanggan, status;
    Cursor c1, c2, c3, c5;
    String storeName, storeAddress, statusLabel;
    String snId;
    Dialog progress;
    /**
     * Watches Bluetooth on/off changes while the screen exists. When Bluetooth turns off, it asks
     * the user to re-enable it with request code 1000, the same code the print button uses.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                if (state == BluetoothAdapter.STATE_ON) {
                    Toast.makeText(RiwayatTagihanDetailBpjs.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    Toast.makeText(RiwayatTagihanDetailBpjs.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1000);
                }
            }
        }
    };
    Button info, cek, share, print;
    /**
     * Resolved once, when the activity object is constructed, and used as the endpoint for every
     * status check.
     */
    final String url_trx = MerchantHelper.replaceBaseUrl(this, MerchantHelper.trxMutationUrl);

    /**
     * Explains the stored response code. Column 2 of the bill row is looked up in
     * tabel_status_pasti, whose first three columns fill the code, description and solution of a
     * dialog. The toasts tell a missing bill row ("Tidak Terdaftar") apart from an unknown code
     * ("Data tidak ada").
     */
    private void status_pencarian() {
        c3 = db.rawQuery("SELECT * FROM tabel_riwayat_tagihan WHERE tracecode = ?", new String[]{String.valueOf(traceCode)});
        if (c3.getCount() > 0) {
            c3.moveToPosition(0);
            inquiryStatus = c3.getString(2);

            // STATUS PENCARIAN
            c5 = db.rawQuery("SELECT * FROM tabel_status_pasti WHERE kode_status = ?", new String[]{String.valueOf(inquiryStatus)});
            if (c5.getCount() > 0) {
                c5.moveToPosition(0);
                String wdesk_status = c5.getString(0);
                String wstatus_pasti = c5.getString(1);
                String wsolusi = c5.getString(2);
                Log.d("CEKtabel_status", wdesk_status);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RiwayatTagihanDetailBpjs.this);
                LayoutInflater inflater = this.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.status_transaksi_dialog, null);
                dialogBuilder.setView(dialogView);

                TextView code = (TextView) dialogView.findViewById(R.id.code);
                TextView deskripsi = (TextView) dialogView.findViewById(R.id.deskripsi);
                TextView solusi = (TextView) dialogView.findViewById(R.id.solusi);
                code.setText(wdesk_status);
                deskripsi.setText(wstatus_pasti);
                solusi.setText(wsolusi);

                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();

            } else {
                Toast.makeText(RiwayatTagihanDetailBpjs.this, "Data tidak ada",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(RiwayatTagihanDetailBpjs.this, "Tidak Terdaftar",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns only the text of the first child. An empty tag, or one whose first child is another
     * element, yields an empty string rather than null. Text split across several nodes returns
     * just the first piece.
     */
    public static String getElementText(Element element) {
        // The first child of the element is the text.
        Node first = element.getFirstChild();
        if (first instanceof CharacterData) {
            CharacterData text = (CharacterData) first;
            return text.getData();
        }
        return "";
    }

    /**
     * Copies the bill row for traceCode into fields and views by fixed column positions, so the
     * mapping depends on the table's column order. It must run after onCreate has found the
     * TextViews, because it writes into them.
     */
    private void run_data() {
        c3 = db.rawQuery("SELECT * FROM tabel_riwayat_tagihan WHERE tracecode = ?", new String[]{String.valueOf(traceCode)});
        if (c3.getCount() > 0) {
            c3.moveToPosition(0);
            inquiryStatus = c3.getString(2);
            accountNumber1 = c3.getString(6);
            accountNumber2 = c3.getString(7);
            nominal = c3.getString(10);
            adminFee = c3.getString(11);
            billingPeriod = c3.getString(12);
            powerTariff = c3.getString(16);
            referenceBpjsUnused = c3.getString(17);
            transactionTime = c3.getString(18);
            totalPayment = c3.getString(19);
            accountName = c3.getString(20);
            transactionStatus = c3.getString(21);
            displayProductText = c3.getString(22);

            // StringTokenizer skips empty tokens. A value like "R;;A;B;C;D" counts only five and
            // leaves all six BPJS fields unset. A value is split only when it has six or more
            // non-empty parts, and parts after the sixth are ignored.
            if (referenceBpjsUnused != null && new StringTokenizer(referenceBpjsUnused, ";").countTokens() >= 6) {
                StringTokenizer snx = new StringTokenizer(referenceBpjsUnused, ";");
                referenceBpjs = snx.nextToken();
                structTime = snx.nextToken();
                vaFamily = snx.nextToken();
                vaHead = snx.nextToken();
                memberCount = snx.nextToken();
                periodCount = snx.nextToken();
            }

            tanggal.setText(transactionTime);
            accnumber1.setText(accountNumber1);
            accnumber2.setText(accountNumber2);
            nama_pelanggan.setText(accountName);
            periode_pelanggan.setText(billingPeriod);
            tagihan_pelanggan.setText("Rp. " + nominal);
            admin_pelanggan.setText("Rp. " + adminFee);
            total_pelanggan.setText("Rp. " + totalPayment);
            // Shows the stored status text followed by the stored response code, for example
            // "SUKSES (000)".
            status.setText(transactionStatus + " (" + inquiryStatus + ")");
        } else {
            Toast.makeText(RiwayatTagihanDetailBpjs.this, "Tidak Terdaftar",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Records what to do after the check and starts a new CekStatusTask. Each call creates a fresh
     * task because an AsyncTask instance can execute only once.
     */
    private void eksekusi(int status2) {
        nextAction = status2;
        CekStatusTask mAsyncTaskStatus = new CekStatusTask();
        mAsyncTaskStatus.execute();
    }

    /**
     * Runs one status check. onPreExecute shows a loading dialog, doInBackground does the network
     * call and XML parsing off the UI thread, and onPostExecute updates the database and views and
     * then dismisses the dialog.
     */
    private class CekStatusTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LayoutInflater inflater = LayoutInflater.from(RiwayatTagihanDetailBpjs.this);
            View alertLayout = inflater.inflate(R.layout.start_loading, null);
            progress = new Dialog(RiwayatTagihanDetailBpjs.this, R.style.ThemeCustomDialog2);
            progress.setContentView(alertLayout);
            // The dialog cannot be dismissed by the back key or an outside touch, so it only goes
            // away in onPostExecute.
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
            Log.d("BPJSCK", "Start - > MyAsyncTaskStatus");
        }

        @Override
        protected String doInBackground(String... urls) {
            // Reset so that a failed request leaves an empty string, which onPostExecute treats as
            // a time-out.
            responseXml = "";
            URL url;

            String custId = MerchantHelper.getDatabaseString(RiwayatTagihanDetailBpjs.this, "idm");
            String custPin = MerchantHelper.getDatabaseString(RiwayatTagihanDetailBpjs.this, "pn");
            MerchantHelper.getDatabaseString(RiwayatTagihanDetailBpjs.this, "tn");

            try {
                // Local read timeout in seconds that shadows the field. It is multiplied by 1000
                // below, giving 180 * 1000 = 180000 ms for reading, while connecting is limited to
                // 10000 ms.
                int timeoutValue = Integer.parseInt("180");
                StringBuilder builder = new StringBuilder();
                // The request body. traceCode tells the server which stored transaction to report
                // on.
                String str = "<transaction><transactioncode>pasti-cek-status</transactioncode><custno>" + MerchantHelper.getDatabaseString(RiwayatTagihanDetailBpjs.this, "idm") + "</custno><custnohp>" + MerchantHelper.getDatabaseString(RiwayatTagihanDetailBpjs.this, "nh") + "</custnohp><custimei>" + MerchantHelper
                        .getDatabaseString(RiwayatTagihanDetailBpjs.this, "imei") + "</custimei><guid>" + MerchantHelper.getUniqueId(RiwayatTagihanDetailBpjs.this, "-") + "</guid><custpin>" + MerchantHelper.getDatabaseString(RiwayatTagihanDetailBpjs.this, "pn") +
                        "</custpin><tracecode>" + traceCode + "</tracecode><userid>" + custId + "</userid><userpin>" + custPin + "</userpin><signature>YOUR_SIGNATURE</signature><referencecode>921837236491823718237918237</referencecode></transaction>";

                HttpURLConnection activeConn = null;
                try {
                    url = new URL(url_trx);
                    // A URL containing "https" is opened as an HttpsURLConnection. Both branches
                    // then configure and use the connection the same way.
                    if (url_trx.contains("https")) {
                        HttpsURLConnection hc = (HttpsURLConnection) url.openConnection();
                        activeConn = hc;
                        timeoutValue = 1000 * timeoutValue;
                        hc.setReadTimeout(timeoutValue);
                        hc.setConnectTimeout(10000);
                        hc.setRequestMethod("POST");
                        hc.setRequestProperty("Content-Type", "application/xml");
                        hc.setRequestProperty("charset", "utf-8");
                        hc.setRequestProperty("Content-Length", "" + Integer.toString(str.length()));
                        hc.setRequestProperty("x-toko-pintar-key", MerchantHelper.getDatabaseString(RiwayatTagihanDetailBpjs.this, "tn"));
                        hc.setUseCaches(false);
                        hc.setDoInput(true);
                        hc.setDoOutput(true);
                        // The body must be written and the writer closed before getInputStream,
                        // which sends the request and waits for the reply.
                        BufferedOutputStream wr = new BufferedOutputStream(hc.getOutputStream());
                        PrintWriter printWriter = new PrintWriter(wr);
                        printWriter.write(str);
                        printWriter.flush();
                        printWriter.close();

                        BufferedReader d = new BufferedReader(new InputStreamReader(hc.getInputStream()));
                        String line = null;

                        // readLine drops line breaks, so the reply is joined into one string
                        // without them before parsing.
                        while ((line = d.readLine()) != null) {
                            builder.append(line);
                        }
                        d.close();
                    } else {
                        HttpURLConnection hc = (HttpURLConnection) url.openConnection();
                        activeConn = hc;
                        timeoutValue = 1000 * timeoutValue;
                        hc.setReadTimeout(timeoutValue);
                        hc.setConnectTimeout(10000);
                        hc.setRequestMethod("POST");
                        hc.setRequestProperty("Content-Type", "application/xml");
                        hc.setRequestProperty("charset", "utf-8");
                        hc.setRequestProperty("Content-Length", "" + Integer.toString(str.length()));
                        hc.setRequestProperty("x-toko-pintar-key", MerchantHelper.getDatabaseString(RiwayatTagihanDetailBpjs.this, "tn"));
                        hc.setUseCaches(false);
                        hc.setDoInput(true);
                        hc.setDoOutput(true);
                        BufferedOutputStream wr = new BufferedOutputStream(hc.getOutputStream());
                        PrintWriter printWriter = new PrintWriter(wr);
                        printWriter.write(str);
                        printWriter.flush();
                        printWriter.close();

                        BufferedReader d = new BufferedReader(new InputStreamReader(hc.getInputStream()));
                        String line = null;

                        while ((line = d.readLine()) != null) {
                            builder.append(line);
                        }
                        d.close();
                    }

                    responseXml = builder.toString();

                } catch (IOException e) {
                    // An I/O failure is only logged. responseXml stays empty, the parse below
                    // throws and is caught, and no field changes.
                    e.printStackTrace();
                } finally {
                    // The connection is released in every case, including after a failed write or
                    // read.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

            } catch (Exception e1) {
                // Any other failure before or during the request ends the task with all fields
                // unchanged.
                return null;
            }

            try {
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                InputSource inputSource = new InputSource();

                inputSource.setCharacterStream(new StringReader(responseXml));
                Document document = null;
                document = builder.parse(inputSource);
                Element _element;
                // Every transaction-status element is visited, so with more than one, later
                // elements overwrite earlier values. A tag missing from an element leaves that
                // field with its previous value.
                NodeList nlCritien = document.getElementsByTagName("transaction-status");
                NodeList list;

                for (int i = 0; i < nlCritien.getLength(); i++) {
                    _element = (Element) nlCritien.item(i);
                    list = _element.getElementsByTagName("tracecode");
                    if (list.getLength() > 0) {
                        Element elementFirstName = (Element) list.item(0);
                        responseTraceCode = getElementText(elementFirstName);
                    }
                    list = _element.getElementsByTagName("checkedtracecode");
                    if (list.getLength() > 0) {
                        Element elementFirstName = (Element) list.item(0);
                        checkedTraceCode = getElementText(elementFirstName);
                    }
                    list = _element.getElementsByTagName("transactiontime");
                    if (list.getLength() > 0) {
                        Element elementFirstName = (Element) list.item(0);
                        responseTime = getElementText(elementFirstName);
                    }
                    list = _element.getElementsByTagName("transactionstatus");
                    if (list.getLength() > 0) {
                        Element elementFirstName = (Element) list.item(0);
                        responseTransactionStatus = getElementText(elementFirstName);
                    }
                    list = _element.getElementsByTagName("statuscode");
                    if (list.getLength() > 0) {
                        Element elementFirstName = (Element) list.item(0);
                        responseStatusCode = getElementText(elementFirstName);
                    }
                    list = _element.getElementsByTagName("transactionstatus");
                    if (list.getLength() > 0) {
                        Element elementFirstName = (Element) list.item(0);
                        responseStatusCode = getElementText(elementFirstName);
                    }
                    list = _element.getElementsByTagName("serialnumber");
                    if (list.getLength() > 0) {
                        Element elementFirstName = (Element) list.item(0);
                        serialNumber = getElementText(elementFirstName);
                    }
                    list = _element.getElementsByTagName("userid");
                    if (list.getLength() > 0) {
                        Element elementFirstName = (Element) list.item(0);
                        userId = getElementText(elementFirstName);
                    }
                    list = _element.getElementsByTagName("referencecode");
                    if (list.getLength() > 0) {
                        Element elementFirstName = (Element) list.item(0);
                        referenceCode = getElementText(elementFirstName);
                    }

                    // receipt falls back to "-" only when reading it throws. A reply with no
                    // receipt tag leaves the previous value, which is null before the first check.
                    try {
                        list = _element.getElementsByTagName("receipt");
                        if (list.getLength() > 0) {
                            Element elementFirstName = (Element) list.item(0);
                            receipt = getElementText(elementFirstName);
                        }
                    } catch (Exception e) {
                        receipt = "-";
                    }

                    // For each additionaldata element, this reads the first referenceBPJS anywhere
                    // under transaction-status. When there is none, item(0) is null and
                    // getElementText throws. The exception is logged and additionalReference keeps
                    // "NA" from onCreate or the value from an earlier check.
                    try {
                        NodeList additional = _element.getElementsByTagName("additionaldata");
                        for (int x = 0; x < additional.getLength(); x++) {
                            Element first = (Element) _element.getElementsByTagName("referenceBPJS").item(0);
                            additionalReference = getElementText(first);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    list = _element.getElementsByTagName("infolpi");
                    if (list.getLength() > 0) {
                        Element elementFirstName = (Element) list.item(0);
                        infoLpi = getElementText(elementFirstName);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        /**
         * Runs on the UI thread after doInBackground returns, which is why the views can be
         * updated here.
         */
        @Override
        protected void onPostExecute(String result) {
            // Goes ahead only when a reply was read and a status code was parsed; otherwise a
            // time-out toast is shown.
            if (!responseXml.equals("") && responseXml != null && responseStatusCode != null) {
                // validasi reference bpjs jika kosong
                if ("-".equals(referenceBpjs) || "---".equals(referenceBpjs)) {
                    Log.d("BPJSx", "reference_bpjs.equals(-)");
                    if (additionalReference.equals("NA")) {
                        Log.d("BPJSx", "reference_bpjs_x.equals(NA)");
                        referenceBpjs = "---";
                    } else {
                        Log.d("BPJSx", "! reference_bpjs_x.equals(NA) and update additionaldata");
                        // Rebuilding the column in the same six-part order that run_data splits
                        // keeps the stored value and the parser in step.
                        referenceBpjs = additionalReference;
                        // update additionaldatas
                        db.execSQL("UPDATE tabel_riwayat_tagihan SET additionaldata = ? WHERE tracecode = ?",
                                new Object[]{referenceBpjs + ";" + structTime + ";" + vaFamily + ";" + vaHead + ";" + memberCount + ";" + periodCount, String.valueOf(traceCode)});
                    }
                } else {
                    Log.d("BPJSx", "! reference_bpjs.equals(-)");
                    Log.d("BPJSx", "2 reference_bpjs.equals(-)");
                    if (additionalReference.equals("NA")) {
                        Log.d("BPJSx", "2 reference_bpjs_x.equals(NA)");
                        referenceBpjs = "---";
                    } else {
                        Log.d("BPJSx", "2 ! reference_bpjs_x.equals(NA) and update additionaldata");
                        referenceBpjs = additionalReference;
                        // update additionaldatas
                        db.execSQL("UPDATE tabel_riwayat_tagihan SET additionaldata = ? WHERE tracecode = ?",
                                new Object[]{referenceBpjs + ";" + structTime + ";" + vaFamily + ";" + vaHead + ";" + memberCount + ";" + periodCount, String.valueOf(traceCode)});
                    }

                }

                // For example, "000" gives SUKSES, "002" gives PENDING, and "068" or an empty code
                // gives GAGAL.
                if (responseStatusCode.equals("000")) {
                    statusLabel = "SUKSES";
                } else if (responseStatusCode.equals("001") || responseStatusCode.equals("002") || responseStatusCode.equals("003")) {
                    statusLabel = "PENDING";
                } else {
                    statusLabel = "GAGAL";
                }

                try {

                    if (responseTime != null && !responseTime.isEmpty()) {

                        // Parses the server time with this pattern and reformats it as dd.MM.yy
                        // HH:mm before storing it as tanggal_transaksi. If parsing fails, date
                        // stays null and format throws, so the outer catch skips the update.
                        SimpleDateFormat formatter5 = new SimpleDateFormat("yyMMddHHmmSS");
                        Date date = null;
                        try {
                            date = formatter5.parse(responseTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy HH:mm");
                        transactionTime = format.format(date);

                        db.execSQL("UPDATE tabel_riwayat_tagihan SET tanggal_transaksi = ? WHERE tracecode = ?",
                                new Object[]{transactionTime, String.valueOf(traceCode)});

                    }
                } catch (Exception e) {
                    System.out.println("NO UPDATE IN APPSTATUS");
                }

                // Column 5 of tabel_riwayat holds the status label. Both tables are written only
                // when it differs, and the on-screen label is refreshed either way.
                c = db.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode = ?", new String[]{String.valueOf(traceCode)});
                if (c.getCount() > 0) {
                    c.moveToPosition(0);
                    String swstatus = c.getString(5);
                    if (swstatus.equals(statusLabel)) {
                        status.setText(statusLabel + " (" + responseStatusCode + ")");
                    } else {
                        db.execSQL("UPDATE tabel_riwayat SET status = ? WHERE tracecode = ?",
                                new Object[]{statusLabel, String.valueOf(traceCode)});
                        db.execSQL("UPDATE tabel_riwayat_tagihan SET status = ? WHERE tracecode = ?",
                                new Object[]{statusLabel, String.valueOf(traceCode)});
                        status.setText(statusLabel + " (" + responseStatusCode + ")");
                    }
                } else {
                    Toast.makeText(RiwayatTagihanDetailBpjs.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
                }
                // Column 4 holds the response code. It is compared and synced the same way into
                // tabel_riwayat.transactionstatus and tabel_riwayat_tagihan.responsecode.
                c1 = db.rawQuery("SELECT * FROM tabel_riwayat WHERE tracecode = ?", new String[]{String.valueOf(traceCode)});
                if (c1.getCount() > 0) {
                    c1.moveToPosition(0);
                    String swstatus = c1.getString(4);
                    if (swstatus.equals(responseStatusCode)) {
                        status.setText(statusLabel + " (" + responseStatusCode + ")");
                        Log.d("Statuscode sama", swstatus + responseStatusCode + "");
                    } else {
                        db.execSQL("UPDATE tabel_riwayat SET transactionstatus = ? WHERE tracecode = ?",
                                new Object[]{responseStatusCode, String.valueOf(traceCode)});
                        db.execSQL("UPDATE tabel_riwayat_tagihan SET responsecode = ? WHERE tracecode = ?",
                                new Object[]{responseStatusCode, String.valueOf(traceCode)});
                        status.setText(statusLabel + " (" + responseStatusCode + ")");
                        Log.d("Statuscode deda", swstatus + responseStatusCode + "");
                    }
                } else {
                    Toast.makeText(RiwayatTagihanDetailBpjs.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
                }

                // Printing comes after the database writes, so the receipt uses the freshly
                // checked values.
                if (nextAction == 2) {
                    openPrintReceipt();
                }
            } else { // Response null/error
                Toast.makeText(RiwayatTagihanDetailBpjs.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
            }
            // Dismissed on both the success path and the time-out path.
            progress.dismiss();
        }
    }

    /**
     * Reads column 8 of the bill row to compare with the serial number from the last check. It
     * then starts printCopyStrukTagihanBPJS with the shop, status, bill and BPJS fields as extras.
     * Printing before any check has finished sends what run_data loaded and a null receipt.
     */
    private void openPrintReceipt() {
        c2 = db.rawQuery("SELECT * FROM tabel_riwayat_tagihan WHERE tracecode = ?", new String[]{String.valueOf(traceCode)});
        if (c2.getCount() > 0) {
            c2.moveToPosition(0);
            String wsnid = c2.getString(8);
            if (wsnid.equals(serialNumber)) {
                snId = wsnid;
            } else {
                db.execSQL("UPDATE tabel_riwayat_pulsa SET snid = ? WHERE tracecode_transaksi = ?",
                        new Object[]{String.valueOf(serialNumber), String.valueOf(traceCode)});
            }
        } else {
            Toast.makeText(RiwayatTagihanDetailBpjs.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }

        Log.d("RECEPT", "pasca_receipt :" + receipt);
        Intent i = new Intent(RiwayatTagihanDetailBpjs.this, printCopyStrukTagihanBPJS.class);
        i.putExtra("nama_toko", storeName);
        i.putExtra("alamat_toko", storeAddress);
        // STATUS
        i.putExtra("status_transaksi", transactionStatus);
        i.putExtra("inquiry_transactionstatus", inquiryStatus);
        i.putExtra("inquiry_transactiontime", transactionTime);
        // TAGIHAN
        i.putExtra("listrik_pasca_nominal", nominal);
        i.putExtra("listrik_pasca_adminfee", adminFee);
        i.putExtra("new_total_bayar", totalPayment);
        i.putExtra("listrik_pasca_accname", accountName);
        i.putExtra("listrik_pasca_billingperiod", billingPeriod);
        // The two account-number parts are sent joined into one string.
        i.putExtra("listrik_pasca_accnumber1", accountNumber1 + accountNumber2);
        // BPJS
        i.putExtra("s_display_product", displayProductText);
        i.putExtra("tarif_daya", powerTariff);
        i.putExtra("reference_bpjs", referenceBpjs);
        i.putExtra("wkt_struk", structTime);
        i.putExtra("va_keluarga", vaFamily);
        i.putExtra("va_kepala", vaHead);
        i.putExtra("jml_angg", memberCount);
        i.putExtra("jml_periode", periodCount);
        // others
        i.putExtra("receipt", receipt);

        startActivityForResult(i, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //firebase
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(RiwayatTagihanDetailBpjs.this);
        setContentView(R.layout.riwayat_detail_tagihan);

        r = new MerchantHelper(this);
        se = new DatabaseHelper(this);
        db2 = new DataSyncHelper(this);
        db2.open();
        db = se.getReadableDatabase();

        //inisialisioasi additionadata-----------------------------------
        additionalReference = "NA";

        // SHARED PREFERENCE
        storeName = MerchantHelper.getMerchantData(RiwayatTagihanDetailBpjs.this, "nama_toko");
        storeAddress = MerchantHelper.getMerchantData(RiwayatTagihanDetailBpjs.this, "alamat_toko");
        // traceCode is the key for every query and update on this screen. A missing extra gives
        // null, which String.valueOf turns into the text "null" in the queries.
        traceCode = getIntent().getStringExtra("tracecode");
        displayProduct = getIntent().getStringExtra("display_product");

        // ACCOUNT
        tanggal = (TextView) findViewById(R.id.tv_tanggal);
        accnumber1 = (TextView) findViewById(R.id.tv_accnumber1);
        accnumber2 = (TextView) findViewById(R.id.tv_accnumber2);
        nama_pelanggan = (TextView) findViewById(R.id.tv_nama_pelanggan);
        periode_pelanggan = (TextView) findViewById(R.id.tv_periode_pelanggan);
        tagihan_pelanggan = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
        admin_pelanggan = (TextView) findViewById(R.id.tv_admin_pelanggan);
        total_pelanggan = (TextView) findViewById(R.id.tv_total_bayar);
        status = (TextView) findViewById(R.id.tv_status);

        // Must come after the views are found above, since it writes into them.
        run_data(); // replace inputOnly to current data from SQlite

        info = (Button) findViewById(R.id.info);
        cek = (Button) findViewById(R.id.cek);
        share = (Button) findViewById(R.id.share);
        print = (Button) findViewById(R.id.print);

        // An opaque ARGB colour multiplied into each button background to tint it.
        int primaryColor = 0xFFDB09AA;
        info.getBackground().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        cek.getBackground().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        share.getBackground().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        print.getBackground().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);

        info.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                status_pencarian();
            }
        });

        cek.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // cek is disabled right after starting, so repeated taps cannot queue overlapping
                // checks.
                eksekusi(1);
                cek.setEnabled(false);
            }
        });

        share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String msg;
                // Built from the current fields, so after a finished check it carries the updated
                // reference and the reformatted time.
                msg = "Elektronik Struk " + storeName + "\nTransaksi BPJS Kesehatan\n" + transactionTime + "" + "\nNo Referensi : " + referenceBpjs + ""
                        + "\nNo Va Keluarga : " + vaFamily + "\nNo Va Kepala Keluarga : " + vaHead + "\nNama Peserta : " + accountName + "\nJml Angg Keluarga : " + memberCount + "\nPeriode : " + billingPeriod + ""
                        + "\nJml Tagihan : Rp. " + nominal + "" + "\nBiaya Admin : Rp. " + adminFee + "" + "\nTotal Bayar : Rp. " + totalPayment + "\nStatus : " + transactionStatus
                        + " (" + inquiryStatus + ")";
                r.shareText(msg);
            }
        });

        // Registered here and unregistered in onDestroy.
        registerBluetoothReceiver();

        print.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
                if (bluetooth == null) {
                    Toast.makeText(RiwayatTagihanDetailBpjs.this, "Device anda tidak support Bluetooth", Toast.LENGTH_SHORT).show();
                } else {
                    // If Bluetooth is off, only the enable request is shown; the user must tap
                    // print again once Bluetooth is on.
                    if (!bluetooth.isEnabled()) {
                        Toast.makeText(RiwayatTagihanDetailBpjs.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1000);
                    } else {
                        openPrintReceipt();
                    }
                }
            }
        });
        // Automatic check on opening. nextAction still holds its default 0 here, so this run
        // updates the status without printing.
        CekStatusTask mAsyncTaskStatus = new CekStatusTask();
        mAsyncTaskStatus.execute();
    }

    private void registerBluetoothReceiver() {
        // A registration failure is only logged, and the screen still opens without the receiver.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration done in onCreate before the activity is torn down.
        unregisterReceiver(bluetoothReceiver);
        super.onDestroy();
    }
}
