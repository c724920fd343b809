/*
 * Shows the detail of one bill-payment transaction, found in the local SQLite history by a trace
 * code passed in the Intent. onCreate opens the database and fills the screen. The four buttons
 * reuse the fields that populateUI filled: one shows a status explanation, one checks the status
 * with the server, one shares a text receipt and one prints. The status check runs in CekStatus.
 * Its background step stores server values in activity fields, and onPostExecute reads those
 * fields to update the history tables and the status view. A Bluetooth receiver is registered in
 * onCreate and removed in onDestroy.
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

/**
 * The screen is driven by the traceCode field. Every query here and the server request use it as
 * the key, so it must be set before populateUI runs.
 */
public class RiwayatTagihanDetail extends Activity {
    TextView tv_tanggal,tv_accnumber1,tv_accnumber2,tv_nama_pelanggan,tv_periode_pelanggan,tv_tagihan_pelanggan,tv_admin_pelanggan,tv_total_bayar,tv_status;
    DatabaseHelper databaseHelper;
    MerchantHelper appUtil;
    private DataSyncHelper dataSyncHelper;
    SQLiteDatabase db;
    /**
     * These fields are written by CekStatus.doInBackground on a worker thread and read afterwards
     * in onPostExecute. They keep their values between checks while the activity lives.
     */
    String infoLpi, statusLabel, serialNumber,
            responseStatusCode, responseCheckedTracecode, responseTransactionTime, responseTransactionStatusCode,
            responseTracecode, responseUserId, responseReferenceCode;
    /**
     * Resolved as a field initializer, so it is computed when the instance is constructed, before
     * onCreate. CekStatus posts its XML request to this URL.
     */
    final String inquiryUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.trxMutationUrl);
    int timeout = 60000;
    String storedSerial;
    /**
     * One cursor per kind of query. Each one is replaced on every new query against the same
     * table.
     */
    Cursor riwayatmutasi, riwayatmutasicek, riwayatmutasiprint, riwayatmutasistatus, riwayatmutasistatuscode;
    String storeName,storeAddress;
    /**
     * Filled from one tabel_riwayat_tagihan row by populateUI and reused unchanged by the share
     * text and the print extras. If no row matches they stay null.
     */
    String traceCode, displayProduct, transactionTime, statusText, inquiryStatus, tarifDaya, accountNumber1, accountNumber2, accountName, billingPeriod,
            adminFee, billAmount, newTotalPayment, codeProduct;
    Button btn_info,btn_cek,btn_share,btn_print;
    String response;
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.riwayat_detail_tagihan);

        appUtil = new MerchantHelper(this);
        databaseHelper = new DatabaseHelper(this);
        dataSyncHelper = new DataSyncHelper(this);
        dataSyncHelper.open();
        // db must be opened here, before populateUI, because populateUI queries it directly.
        db = databaseHelper.getReadableDatabase();

        storeName = MerchantHelper.getDatabaseString(RiwayatTagihanDetail.this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(RiwayatTagihanDetail.this, "alamat_toko");

        //Tracecode dari Intent
        traceCode = getIntent().getStringExtra("tracecode");
        // traceCode is read just before populateUI because populateUI looks the row up by it.
        displayProduct = getIntent().getStringExtra("display_product");
        populateUI();


        btn_info = (Button) findViewById(R.id.info);
        btn_cek = (Button) findViewById(R.id.cek);
        btn_share = (Button) findViewById(R.id.share);
        btn_print = (Button) findViewById(R.id.print);

        // Each button background is multiplied by the same opaque ARGB color, which tints the
        // drawable rather than replacing it.
        btn_info.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        btn_cek.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        btn_share.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        btn_print.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog();

            }
        });
        btn_cek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes 1 as the pending action, so after the check completes only the status is
                // updated and nothing further is started.
                cekStatus(1);
                // Disabled right after the task starts. Nothing in this class enables the button
                // again, so one check can be made per visit to the screen.
                btn_cek.setEnabled(false);


            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two account number parts are joined with no separator, the same way the
                // print extras join them. The status is written as the stored text followed by the
                // stored code in parentheses.
                String share = "Elektronik Struk " + storeName + "\n" +
                        "Transaksi " + codeProduct + "\n" + transactionTime
                        + "\nID PEL : " + accountNumber1
                        + accountNumber2
                        + "\nNama : " + accountName
                        + "\nPeriode : " + billingPeriod
                        + "\nTagihan : Rp. " + billAmount
                        + "\nAdmin : Rp. " + adminFee
                        + "\nTotal Bayar : Rp. " + newTotalPayment
                        + "\nStatus : " + statusText + " (" + inquiryStatus + ")";
                appUtil.shareText(share);

            }
        });

        //Broadcast bluetooth

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Registered inside the try block, so a registration failure is only logged and the
            // screen still opens.
            registerReceiver(bluetoothStateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                // getDefaultAdapter returns null on devices without Bluetooth, so printing is
                // refused there.
                if (bluetoothAdapter == null) {
                    // Device doesn't support Bluetooth
                    Toast.makeText(RiwayatTagihanDetail.this, "Device anda tidak support Bluetooth", Toast.LENGTH_SHORT).show();

                } else {
                    if (!bluetoothAdapter.isEnabled()) {
                        Toast.makeText(RiwayatTagihanDetail.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // Asks the system to turn Bluetooth on with request code 1000. This class
                        // does not override onActivityResult, so the user taps print again once
                        // the adapter is on.
                        startActivityForResult(enableBtIntent, 1000);

                    } else {
                        startPrint();
                    }
                }

            }
        });



    }

    /**
     * Runs the trace-code lookup once and copies the first matching row into fields and views. If
     * no row matches, only a toast is shown and the views keep their layout defaults.
     */
    private void populateUI() {
        tv_tanggal = (TextView) findViewById(R.id.tv_tanggal);
        tv_accnumber1 = (TextView) findViewById(R.id.tv_accnumber1);
        tv_accnumber2= (TextView) findViewById(R.id.tv_accnumber2);
        tv_nama_pelanggan= (TextView) findViewById(R.id.tv_nama_pelanggan);
        tv_periode_pelanggan= (TextView) findViewById(R.id.tv_periode_pelanggan);
        tv_tagihan_pelanggan= (TextView) findViewById(R.id.tv_tagihan_pelanggan);
        tv_admin_pelanggan= (TextView) findViewById(R.id.tv_admin_pelanggan);
        tv_total_bayar= (TextView) findViewById(R.id.tv_total_bayar);
        tv_status= (TextView) findViewById(R.id.tv_status);

        // String.valueOf turns a missing trace code into the literal text "null", so a missing
        // extra searches for that string and normally finds nothing.
        riwayatmutasi = db.rawQuery("SELECT * FROM tabel_riwayat_tagihan WHERE tracecode" +
                " = ?", new String[]{String.valueOf(traceCode)});
        //Cek apakah tracecode terdaftar pada riwayat mutasi
        if (riwayatmutasi.getCount() > 0) {
            //Jika terdaftar pindah ke baris 0
            riwayatmutasi.moveToPosition(0);

            //Response code
            inquiryStatus = riwayatmutasi.getString(2);
            // Columns are read by position from SELECT *, so these indices depend on the table's
            // column order. Adding or reordering columns in tabel_riwayat_tagihan shifts every
            // value read here and in startPrint.
            accountNumber1 =riwayatmutasi.getString(6);
            accountNumber2 =riwayatmutasi.getString(7);
            billAmount = riwayatmutasi.getString(10);
            adminFee = riwayatmutasi.getString(11);
            billingPeriod = riwayatmutasi.getString(12);
            tarifDaya = riwayatmutasi.getString(16);
            transactionTime = riwayatmutasi.getString(18);
            newTotalPayment = riwayatmutasi.getString(19);
            accountName = riwayatmutasi.getString(20);
            statusText = riwayatmutasi.getString(21);
            codeProduct = riwayatmutasi.getString(22);

            //set ke MainUI

            tv_tanggal.setText(transactionTime);
            tv_accnumber1.setText(accountNumber1);
            tv_accnumber2.setText(accountNumber2);
            tv_nama_pelanggan.setText(accountName);
            tv_periode_pelanggan.setText(billingPeriod);
            tv_tagihan_pelanggan.setText("Rp. " + billAmount);
            tv_admin_pelanggan.setText("Rp. "+adminFee);
            tv_total_bayar.setText("Rp. " + newTotalPayment);
            // The displayed status pairs the stored status text with the stored code, for example
            // "PENDING (002)".
            tv_status.setText(statusText+ " (" + inquiryStatus + ")");

        } else {
            //Jika tidak terdaftar
            Toast.makeText(RiwayatTagihanDetail.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the text of an element only when its first child is a text or CDATA node. For
     * example, <statuscode>000</statuscode> gives "000", while <statuscode/> or an element whose
     * first child is another element gives "".
     */
    public static String getElementText(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    //Show Info Dialog
    private void showInfoDialog() {
        //Query select data pada tabel riwayat
        riwayatmutasi = db.rawQuery("SELECT * FROM tabel_riwayat_tagihan WHERE tracecode" +
                " = ?", new String[]{String.valueOf(traceCode)});
        //Cek apakah tracecode terdaftar pada riwayat mutasi
        if (riwayatmutasi.getCount() > 0) {
            //Jika terdaftar pindah ke baris 0
            riwayatmutasi.moveToPosition(0);

            //Response code
            inquiryStatus = riwayatmutasi.getString(2);

            // The stored status code is the key into tabel_status_pasti, whose columns 0, 1 and 2
            // are read as code, description and solution. If the code is unknown a toast is shown
            // instead of the dialog.
            riwayatmutasicek = db.rawQuery("SELECT * FROM tabel_status_pasti WHERE kode_status" +
                    "= ?", new String[]{String.valueOf(inquiryStatus)});
            if (riwayatmutasicek.getCount() > 0) {
                riwayatmutasicek.moveToPosition(0);

                String code = riwayatmutasicek.getString(0);
                String deskripsi = riwayatmutasicek.getString(1);
                String solusi = riwayatmutasicek.getString(2);
                Log.d("CEKtabel_status",code);

                //show dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.status_transaksi_dialog, null);
                builder.setView(dialogView);
                TextView tv_code, tv_deskripsi, tv_solusi;
                tv_code = (TextView) dialogView.findViewById(R.id.code);
                tv_deskripsi = (TextView) dialogView.findViewById(R.id.deskripsi);
                tv_solusi = (TextView) dialogView.findViewById(R.id.solusi);

                tv_code.setText(code);
                tv_deskripsi.setText(deskripsi);
                tv_solusi.setText(solusi);
                // This local dialog is separate from the loading dialog field that CekStatus
                // dismisses.
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                Toast.makeText(RiwayatTagihanDetail.this, "Data tidak ada", Toast.LENGTH_LONG).show();
            }
        } else {
            //Jika tidak terdaftar
            Toast.makeText(RiwayatTagihanDetail.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
    }

    //Cek status ke server
    private void cekStatus(int i) {
        // The action is saved in a field before the task starts so that onPostExecute can read it
        // on the UI thread after the request finishes.
        pendingAction = i;
        new CekStatus().execute();

    }

    int pendingAction;

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs the network
     * request and XML parsing off it. Results pass between them through activity fields rather
     * than through the return value.
     */
    private class CekStatus extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            View loadingView = LayoutInflater.from(RiwayatTagihanDetail.this).inflate(R.layout.start_loading, null);

            dialog = new Dialog(RiwayatTagihanDetail.this, R.style.ThemeCustomDialog2);
            dialog.setContentView(loadingView);
            // The loading dialog cannot be dismissed by the user, so the screen stays blocked
            // until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Reset before each request so that a failed connection leaves an empty string, which
            // onPostExecute reports as a time out.
            response = "";
            // The merchant id and pin read here are sent again as userid and userpin further down.
            String idm = MerchantHelper.getMerchantData(RiwayatTagihanDetail.this, "idm");
            String pn = MerchantHelper.getMerchantData(RiwayatTagihanDetail.this, "pn");
            MerchantHelper.getMerchantData(RiwayatTagihanDetail.this, "tn");
            try {
                String addUrl = inquiryUrl;

                // The request body is a single transaction element built by string concatenation.
                // It carries the pasti-cek-status transaction code, merchant fields and the trace
                // code of this screen.
                String data = "<transaction>";
                data += "<transactioncode>pasti-cek-status</transactioncode>";
                data += "<custno>" + MerchantHelper.getMerchantData(RiwayatTagihanDetail.this, "idm") + "</custno>";
                data += "<custnohp>" + MerchantHelper.getMerchantData(RiwayatTagihanDetail.this, "nh") + "</custnohp>";
                data += "<custimei>" + MerchantHelper.getMerchantData(RiwayatTagihanDetail.this, "imei") + "</custimei>";
                data += "<guid>" + MerchantHelper.getUniqueId(RiwayatTagihanDetail.this, "-") + "</guid>";
                data += "<custpin>" + MerchantHelper.getMerchantData(RiwayatTagihanDetail.this, "pn") + "</custpin>";
                data += "<tracecode>" + traceCode + "</tracecode>";
                data += "<userid>" + idm + "</userid>";
                data += "<userpin>" + pn + "</userpin>";
                data += "<signature>823745276345267345273645</signature>";
                data += "<referencecode>921837236491823718237918237</referencecode>";

                data += "</transaction>";

                StringBuilder sb = new StringBuilder();
                // The read timeout is 180 seconds (180 × 1000 = 180000 ms), and the connect
                // timeout is 10 seconds.
                int methodTimeout = Integer.parseInt("180");
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(addUrl);
                    // The connection class is chosen by whether the URL text contains "https".
                    // Both branches send the same POST request and read the reply the same way.
                    if (addUrl.contains("https")) {
                        conn = (HttpsURLConnection) url.openConnection();
                        conn.setReadTimeout(methodTimeout * 1000);
                        conn.setConnectTimeout(10000);
                        ((HttpsURLConnection) conn).setRequestMethod("POST");
                        // All request headers have to be set before getOutputStream, because the
                        // connection is opened at that point and later header changes are
                        // rejected.
                        conn.setRequestProperty("Content-Type", "application/xml");
                        conn.setRequestProperty("charset", "utf-8");
                        conn.setRequestProperty("Content-Length", "" + data.length());
                        conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(RiwayatTagihanDetail.this, "tn"));
                        conn.setUseCaches(false);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        // The body is written and the writer closed before getInputStream is
                        // called. Reading the input sends the request and waits for the response,
                        // so this order cannot be swapped.
                        BufferedOutputStream bos = new BufferedOutputStream(((HttpsURLConnection) conn).getOutputStream());
                        PrintWriter pw = new PrintWriter(bos);
                        pw.write(data);
                        pw.flush();
                        pw.close();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line = "";

                        // readLine drops line breaks, so the response is the XML joined into one
                        // line, which the parser accepts.
                        while ((line = rd.readLine()) != null)
                            sb.append(line);
                        rd.close();
                    } else {
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setReadTimeout(methodTimeout * 1000);
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/xml");
                        conn.setRequestProperty("charset", "utf-8");
                        conn.setRequestProperty("Content-Length", "" + data.length());
                        conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(RiwayatTagihanDetail.this, "tn"));
                        conn.setUseCaches(false);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        BufferedOutputStream bos = new BufferedOutputStream(conn.getOutputStream());
                        PrintWriter pw = new PrintWriter(bos);
                        pw.write(data);
                        pw.flush();
                        pw.close();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line = "";

                        while ((line = rd.readLine()) != null)
                            sb.append(line);
                        rd.close();
                    }

                    // response is only replaced after the whole body has been read. An IOException
                    // anywhere above leaves it as the empty string set earlier.
                    response = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Disconnects whether the exchange succeeded or threw.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                // Parsing runs even after a failed request. An empty response makes parse throw,
                // which is caught here, and the response fields keep whatever an earlier check
                // stored.
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // This local db is an XML DocumentBuilder and hides the SQLiteDatabase field
                    // inside this block.
                    DocumentBuilder db = factory.newDocumentBuilder();
                    InputSource inStream = new InputSource();
                    inStream.setCharacterStream(new StringReader(response));

                    Document doc = db.parse(inStream);
                    NodeList nodes = doc.getElementsByTagName("transaction-status");

                    // Each transaction-status element is visited in turn and overwrites the same
                    // fields, so the last element in the response decides the stored values.
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element email = (Element) nodes.item(i);
                        // This local NodeList hides the traceCode field inside the loop. The
                        // request above already used the field.
                        NodeList traceCode = email.getElementsByTagName("tracecode");

                        // Only the first matching descendant of each tag is read, and tags that
                        // are absent leave the field unchanged.
                        if (traceCode.getLength() > 0) {
                            Element traceCode_email = (Element) traceCode.item(0);
                            responseTracecode = getElementText(traceCode_email);
                        }

                        NodeList checkedTracecode = email.getElementsByTagName("checkedtracecode");
                        if (checkedTracecode.getLength() > 0) {
                            Element checkedTracecode_email = (Element) checkedTracecode.item(0);
                            responseCheckedTracecode = getElementText(checkedTracecode_email);
                        }

                        NodeList transactionTime = email.getElementsByTagName("transactiontime");
                        if (transactionTime.getLength() > 0) {
                            Element transactionTime_email = (Element) transactionTime.item(0);
                            responseTransactionTime = getElementText(transactionTime_email);
                        }

                        NodeList transactionStatus = email.getElementsByTagName("transactionstatus");
                        if (transactionStatus.getLength() > 0) {
                            Element transactionStatus_email = (Element) transactionStatus.item(0);
                            responseTransactionStatusCode = getElementText(transactionStatus_email);
                        }

                        NodeList statusCode = email.getElementsByTagName("statuscode");
                        if (statusCode.getLength() > 0) {
                            Element statusCode_email = (Element) statusCode.item(0);
                            responseStatusCode = getElementText(statusCode_email);
                        }

                        // transactionstatus menimpa statuscode bila ada
                        NodeList transactionstatuscode = email.getElementsByTagName("transactionstatus");
                        if (transactionstatuscode.getLength() > 0) {
                            Element transactionstatuscode_email = (Element) transactionstatuscode.item(0);
                            responseStatusCode = getElementText(transactionstatuscode_email);
                        }

                        NodeList serialNumber = email.getElementsByTagName("serialnumber");
                        if (serialNumber.getLength() > 0) {
                            Element serialNumber_email = (Element) serialNumber.item(0);
                            // The local NodeList has the same name as the field, so the field is
                            // reached through RiwayatTagihanDetail.this. infoLpi is handled the
                            // same way below.
                            RiwayatTagihanDetail.this.serialNumber = getElementText(serialNumber_email);
                        }

                        NodeList userId = email.getElementsByTagName("userid");
                        if (userId.getLength() > 0) {
                            Element userId_email = (Element) userId.item(0);
                            responseUserId = getElementText(userId_email);
                        }

                        NodeList referenceCode = email.getElementsByTagName("referencecode");
                        if (referenceCode.getLength() > 0) {
                            Element referenceCode_email = (Element) referenceCode.item(0);
                            responseReferenceCode = getElementText(referenceCode_email);
                        }

                        NodeList infoLpi = email.getElementsByTagName("infolpi");
                        if (infoLpi.getLength() > 0) {
                            Element infoLpi_email = (Element) infoLpi.item(0);
                            RiwayatTagihanDetail.this.infoLpi = getElementText(infoLpi_email);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {

            }
            // The result is always null. onPostExecute reads response and the response fields
            // instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!response.equals("") && response != null && responseStatusCode != null) {

                // Maps the server code to a label. For example, "000" gives SUKSES, "002" gives
                // PENDING, and any other code such as "105" gives GAGAL.
                if (responseStatusCode.equals("000")) {
                    statusLabel = "SUKSES";
                } else if (responseStatusCode.equals("001") ||
                        responseStatusCode.equals("002") ||
                        responseStatusCode.equals("003")) {
                    statusLabel = "PENDING";
                } else {
                    statusLabel = "GAGAL";
                }

                // First pass: compares the label with the status stored in column 5 of
                // tabel_riwayat and writes to the database only when they differ.
                riwayatmutasistatus = db.rawQuery("SELECT * FROM tabel_riwayat" +
                        " WHERE tracecode = ?", new String[]{String.valueOf(traceCode)});
                //Cek apakah tracecode terdaftar pada riwayat mutasi
                if (riwayatmutasistatus.getCount() > 0) {
                    //Jika terdaftar pindah ke baris 0
                    riwayatmutasistatus.moveToPosition(0);

                    if (riwayatmutasistatus.getString(5).equals(statusLabel)) {
                        tv_status.setText(statusLabel + " (" + responseStatusCode + ")");
                    } else {
                        // The stored label differs, so the label is saved in tabel_riwayat and in
                        // the bill history before the view is refreshed.
                        db.execSQL("UPDATE tabel_riwayat SET status=? " +
                                "WHERE tracecode =?", new Object[]{statusLabel, traceCode});
                        db.execSQL("UPDATE tabel_riwayat_tagihan SET status=? " +
                                "WHERE tracecode_transaksi =?", new Object[]{statusLabel, traceCode});

                        tv_status.setText(statusLabel + " (" + responseStatusCode + ")");
                    }

                } else {
                    //Jika tidak terdaftar
                    Toast.makeText(RiwayatTagihanDetail.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
                }
                // Second pass: the same lookup is repeated to compare the raw status code with
                // column 4 of tabel_riwayat, independently of the label comparison.
                riwayatmutasistatuscode = db.rawQuery("SELECT * FROM tabel_riwayat" +
                        " WHERE tracecode = ?", new String[]{String.valueOf(traceCode)});
                //Cek apakah tracecode terdaftar pada riwayat mutasi
                if (riwayatmutasistatuscode.getCount() > 0) {
                    //Jika terdaftar pindah ke baris 0
                    riwayatmutasistatuscode.moveToPosition(0);

                    String storedStatusCode = riwayatmutasistatuscode.getString(4);
                    if (storedStatusCode.equals(responseStatusCode)) {
                        tv_status.setText(statusLabel + " (" + responseStatusCode + ")");
                        Log.d("Statuscode sama", storedStatusCode + responseStatusCode);
                    } else {
                        // Stores the new code both as transactionstatus in tabel_riwayat and as
                        // responsecode in tabel_riwayat_tagihan, keyed by the same trace code.
                        db.execSQL("UPDATE tabel_riwayat SET transactionstatus=? " +
                                "WHERE tracecode =?", new Object[]{responseStatusCode, traceCode});
                        db.execSQL("UPDATE tabel_riwayat_tagihan SET responsecode=? " +
                                "WHERE tracecode =?", new Object[]{responseStatusCode, traceCode});
                        // Both branches set the same text, so the view shows the server result
                        // whether or not a write happened.
                        tv_status.setText(statusLabel + " (" + responseStatusCode + ")");
                        Log.d("Statuscode deda", storedStatusCode + responseStatusCode);
                    }

                } else {
                    //Jika tidak terdaftar
                    Toast.makeText(RiwayatTagihanDetail.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
                }

                if (pendingAction == 2) {
                    startPrint();

                }
            } else {
                // Shown when the response is empty or no status code was parsed. The stored status
                // is left untouched in that case.
                Toast.makeText(RiwayatTagihanDetail.this, "TIME OUT!, cek koneksi dan riwayat mutasi",
                        Toast.LENGTH_LONG).show();
            }
            // Dismissed on every path, because the loading dialog cannot be cancelled by the user.
            dialog.dismiss();
        }
    }

    private void startPrint() {
        // Compares the stored serial number with the one from the last status check before opening
        // the receipt screen.
        riwayatmutasiprint = db.rawQuery("SELECT * FROM tabel_riwayat_tagihan" +
                " WHERE tracecode = ?", new String[]{String.valueOf(traceCode)});
        //Cek apakah tracecode terdaftar pada riwayat mutasi
        if (riwayatmutasiprint.getCount() > 0) {
            //Jika terdaftar pindah ke baris 0
            riwayatmutasiprint.moveToPosition(0);

            // Column 8 of the bill history row is read positionally, like the columns in
            // populateUI.
            String snid = riwayatmutasiprint.getString(8);

            // serialNumber is set only by a status check. Without a check it is null, the
            // comparison fails, and the else branch runs.
            if (snid.equals(serialNumber)) {
                storedSerial = snid;
            } else {
                db.execSQL("UPDATE tabel_riwayat_pulsa SET snid=? WHERE tracecode_transaksi =?",
                        new Object[]{serialNumber, traceCode});
            }
        } else {
            //Jika tidak terdaftar
            Toast.makeText(RiwayatTagihanDetail.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        // The receipt screen is started whether or not the row was found, using the fields that
        // populateUI filled when the screen opened.
        Intent i = new Intent(this, printCopyStrukTagihan.class);
        i.putExtra("nama_toko", storeName);
        i.putExtra("alamat_toko", storeAddress);
        i.putExtra("status_transaksi",statusText);
        i.putExtra("inquiry_transactionstatus", inquiryStatus);
        i.putExtra("inquiry_transactiontime", transactionTime);
        i.putExtra("listrik_pasca_nominal", billAmount);
        i.putExtra("listrik_pasca_adminfee", adminFee);
        i.putExtra("new_total_bayar", newTotalPayment);
        i.putExtra("listrik_pasca_accname",accountName);
        i.putExtra("listrik_pasca_billingperiod", billingPeriod);
        // The two account number parts are passed as one joined value, matching the share text.
        i.putExtra("listrik_pasca_accnumber1", accountNumber1+ accountNumber2);
        i.putExtra("s_display_product", codeProduct);
        i.putExtra("tarif_daya", tarifDaya);

        // Started with request code 100. This class does not handle the result.
        startActivityForResult(i, 100);
    }

    //Cek device bluetooth
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only adapter state changes are handled, because that is the only action in the
            // registered filter.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ERROR is the fallback when the state extra is missing. It matches neither
                // branch, so nothing happens in that case.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    //Bluetooth Aktif

                    Toast.makeText(RiwayatTagihanDetail.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();

                } else if (state == BluetoothAdapter.STATE_OFF) {
                    // Turning Bluetooth off while this screen is open prompts again to enable it,
                    // with the same request code that the print button uses.
                    Toast.makeText(RiwayatTagihanDetail.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1000);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate before the activity is torn down.
        unregisterReceiver(bluetoothStateReceiver);
        super.onDestroy();
    }
}
