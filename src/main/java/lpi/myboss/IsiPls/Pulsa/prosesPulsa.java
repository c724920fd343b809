/*
 * Runs one prepaid top-up purchase on an Android screen, from the order in the launching intent to
 * a receipt, a result dialog or a failure alert. A row in tabel_temp_trans blocks a second start
 * for the same number and product. Pending rows are then written to tabel_riwayat and
 * tabel_riwayat_pulsa, and an XML purchase request is posted on a background task. Reply values
 * are parsed into the activity's own fields. The submit task, the delayed StatusCheckTask, the
 * user-started CekTransactionTask and saveTransaction all read and overwrite those fields in turn,
 * with statusCode deciding each next step. Final outcomes rewrite both history rows, and the
 * balance and product price from the reply are copied into local tables, shared preferences and
 * the TrxPulsa display before the screen closes.
 */
package lpi.myboss.IsiPls.Pulsa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;
import lpi.myboss.Fungsi.DialogMessageImage;
import lpi.myboss.IsiPls.ProductPulsa.TrxPulsa;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.Setting.Setting;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.util2.MerchantHelper;

/**
 * One instance handles a single purchase. Nearly all state lives in instance fields, because the
 * background tasks, delayed runnables and dialog callbacks all hand results to each other through
 * them rather than through parameters or return values.
 */
public class prosesPulsa extends Activity {

    /**
     * Opened in onCreate and closed in onDestroy, so its lifetime matches the activity's.
     */
    private DataSyncHelper syncTask;
    DatabaseHelper dbHelper;
    /**
     * Every insert, update and delete in this class goes through this handle.
     * SQLiteOpenHelper.getReadableDatabase normally returns the same writable database that
     * getWritableDatabase would give.
     */
    SQLiteDatabase database;
    MerchantHelper appHelper;
    /**
     * Created by SubmitTransactionTask.onPreExecute and replaced by
     * CekTransactionTask.onPreExecute. Whichever dialog is current must be dismissed in each
     * outcome branch, because both are built as non-cancelable.
     */
    Dialog loadingDialog;

    String phoneNumber, nominal, modalPrice, codeProduct, infoLpi;
    String provider, storeName, storeAddress, productName, traceCode, uuid;
    String initialStatus, currentDateTime, pendingStatus, dateTime, zoneId;
    /**
     * Fields prefixed prabayar are filled from the purchase reply in SubmitTransactionTask.
     * prabayarTraceCode is the trace code that StatusCheckTask later sends back to the server.
     */
    String prabayarTraceCode, prabayarStatus, prabayarTime, prabayarSerial, transactionDetail;
    /**
     * Filled from status-check replies. They override the purchase reply's values, so
     * saveTransaction and the receipt show the latest known state.
     */
    String cekTransactionTime, cekTransactionStatus, serialNumber;

    /**
     * Row ids returned by SQLiteDatabase.insert, which gives -1 when an insert fails.
     * saveTransaction updates the two history rows by these ids through "rowid=" clauses.
     */
    long riwayatId, pulsaId;

    /**
     * balance comes from the reply's balance element. printFlag "1" selects receipt mode, which
     * changes the waiting time before a status check and where saveTransaction sends the user.
     */
    String balance, printFlag, formattedTime, transactionStatus, statusText, transactionUrl, paymentMethod;
    /**
     * statusCode is the code that drives every branch. It is read from a reply's statuscode
     * element, copied from prabayarStatus when empty, or forced to 002, 890 or 900 in
     * onPostExecute. responseBody holds the raw purchase reply text.
     */
    String statusCode, responseBody;
    int retryCount;

    /**
     * Reply values that are parsed and logged. Apart from that logging, only accNumber-style
     * fields feed into nothing else shown here.
     */
    String accNumber, referenceCode, priceResponse, cekUserId, cekReferenceCode;
    String responseProductCode, responseTraceCode, checkedTraceCode, cekResponse;

    /**
     * riwayatRowId and pulsaRowId are string copies of the insert ids, compared with "-1" to
     * detect a failed insert.
     */
    String latitude, longitude, mockLocation, riwayatRowId, pulsaRowId;

    /**
     * Endpoint for CekTransactionTask. It is resolved through MerchantHelper.replaceBaseUrl from
     * the same source as statusUrl.
     */
    final String cekUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.trxMutationUrl);
    {
        // Default purchase endpoint. onCreate assigns it again, choosing between the voucher and
        // pulsa URLs by provider.
        transactionUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.buyPulsaAltUrl);
    }
    /**
     * Sent as transactioncode in the purchase request. Both status requests send
     * "pasti-cek-status" instead.
     */
    final String transactionCodeField = "pasti-prabayar";
    final String statusUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.trxMutationUrl);
    /**
     * Sent verbatim in the signature and referencecode elements of all three request bodies.
     */
    final String signatureKeyField = "SIGNATURE_KEY_PLACEHOLDER";
    final String referenceKeyField = "REFERENCE_CODE_PLACEHOLDER";

    int timeoutMs = 60000;
    /**
     * Sent as versionkey in the purchase request only. The server's reply code 890 leads to the
     * update-app dialog in onPostExecute.
     */
    String versionKey = "3.0.250219.0";

    /**
     * Stays "01" unless onPostExecute sets it to "02": on an empty or unparsable reply, on 890, on
     * 900, and before the failure save at the end of onPostExecute. In saveTransaction a 002
     * status carrying "02" shows the result dialog instead of a receipt.
     */
    String transactionFlag = "01";
    /**
     * Set to "02" when CekTransactionTask passes its result to saveTransaction. failedFlag is set
     * to "02" in saveTransaction's failure branches.
     */
    String cekFlag = "01";
    String failedFlag = "01";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything that needs the intent or the database is set up here. The flow then starts at
        // saveTempTransaction, so no network call happens before the local duplicate check.
        super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Log.d("LOGWKT", "start ");
        // The DatabaseHelper and the sync helper are separate objects. Only the sync helper is
        // opened here, and it is closed again in onDestroy.
        dbHelper = new DatabaseHelper(this);
        syncTask = new DataSyncHelper(this);
        syncTask.open();
        database = dbHelper.getReadableDatabase();

        appHelper = new MerchantHelper(this);
        // dateTime is taken once per screen and written to the datetime column of every row this
        // activity inserts or updates.
        dateTime = appHelper.currentDateTime();

        // All order data comes from string extras. printFlag, provider and transactionDetail are
        // later used with equals, so the launching screen has to supply them.
        printFlag = getIntent().getStringExtra("print");
        phoneNumber = getIntent().getStringExtra("nohp");
        nominal = getIntent().getStringExtra("awal");
        modalPrice = getIntent().getStringExtra("modal");
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        provider = getIntent().getStringExtra("provider");
        codeProduct = getIntent().getStringExtra("codeProduct");
        productName = getIntent().getStringExtra("namaProduct");
        transactionDetail = getIntent().getStringExtra("detail_transaksi");
        uuid = getIntent().getStringExtra("uuid");

        try {
            // Latitude, longitude and the mock-location flag are passed straight into gpslat,
            // gpslong and mocklocation of the purchase request.
            latitude = getIntent().getStringExtra("lat");
            longitude = getIntent().getStringExtra("long");
            mockLocation = getIntent().getStringExtra("mocklocation");
        } catch (Exception e) {
            latitude = "0";
            longitude = "0";
            mockLocation = "2";
        }

        try{
            // Only the pulsa_ml detail type carries a zone id; every other type sends "-" as
            // zoneid. If transactionDetail is null, the exception is swallowed and zoneId stays
            // null.
            if (transactionDetail.equals("pulsa_ml")){
                zoneId = getIntent().getStringExtra("zoneId");
            }else {
                zoneId = "-";
            }
        }catch (Exception e){

        }

        try{
            // Sent as the applicable element of the purchase request. "saldo" is used only if
            // reading the extra throws.
            paymentMethod = getIntent().getStringExtra("metode_transaksi");
        }catch (Exception e){
            paymentMethod = "saldo";
        }

        Log.d("pulsa_product", "PROSES namaProduct" + " " + productName + " " + "s_provider" + " " + provider);

        // The voucher_drv_grab provider posts to the driver-voucher URL. The same provider check
        // also adds productid to the request body and selects a separate reply branch in
        // onPostExecute.
        if (provider.equals("voucher_drv_grab")) {
            transactionUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.driverVoucherPaymentUrl);
        } else {
            transactionUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.buyPulsaAltUrl);
        }

        // Entry point of the purchase chain: saveTempTransaction, then startTransaction, then
        // insertAndSubmit, then SubmitTransactionTask.
        saveTempTransaction();
    }

    // Fungsi untuk mengecek apakah terdapat perubahan harga
    private void checkPriceChange() {
        // jika -> 1 / else -> 2

        if (printFlag.equals("1")) {

            // Mengubah string ke double
            double d = Double.parseDouble(priceResponse);

            // Memformat angka menjadi desimal dengan menggunakan NumberFormat
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
            // Uses Locale.US grouping, which gives comma thousands separators and at most three
            // fraction digits. For example, priceResponse "10500" is parsed to 10500.0, formatted
            // as "10,500", and becomes hrgBaru "Rp. 10,500".
            DecimalFormat decimalFormat = (DecimalFormat) formatter;
            String formattedNumber = decimalFormat.format(d);

            // Menampilkan hasil log
            Log.d("PLS_TRACE", "cek hrg - New Hrg" + priceResponse + "-" + formattedNumber);

            String hrgBaru = "Rp. " + formattedNumber;

            // The comparison is a plain string match against the price passed in as "modal". A
            // stored "Rp. 10,000" against a reply price of 10500 therefore rewrites harga for this
            // product code to "Rp. 10,500" in the local tabel_master_product only.
            if ((!modalPrice.equals("") || modalPrice != null) && !modalPrice.equals(hrgBaru)) {
                //Jika harga berbeda maka akan Update Harga
                database.execSQL("UPDATE tabel_master_product SET harga = ? WHERE kode_product = ?",
                        new Object[]{hrgBaru, codeProduct});

                // In receipt mode a changed price produces only a toast, and the method returns
                // without calling finish.
                showToast("Update, Silahkan Synchronize manual pada menu Setting");
                return;
            }
        } else {
            // Mengubah string ke double
            double d1 = Double.parseDouble(priceResponse);

            // Memformat angka menjadi desimal dengan menggunakan NumberFormat
            NumberFormat formatter1 = NumberFormat.getNumberInstance(Locale.US);
            // Same formatting as the receipt branch: the reply price becomes "Rp. " plus a
            // US-grouped number before it is compared.
            DecimalFormat decimalFormat1 = (DecimalFormat) formatter1;
            String formattedNumber1 = decimalFormat1.format(d1);

            // Menampilkan hasil log
            Log.d("PLS_TRACE", "cek hrg - New Hrg" + priceResponse + "-" + formattedNumber1);

            String hrgBaru1 = "Rp. " + formattedNumber1;

            if ((!modalPrice.equals("") || modalPrice != null) && !modalPrice.equals(hrgBaru1)) {
                //Jika harga berbeda maka akan Update Harga
                database.execSQL("UPDATE tabel_master_product SET harga = ? WHERE kode_product = ?",
                        new Object[]{hrgBaru1, codeProduct});

                // Outside receipt mode a changed price opens a dialog. Ok moves to the Setting
                // screen and Cancel shows a toast; both buttons finish this activity.
                AlertDialog dialogProduct = new AlertDialog.Builder(this).create();
                dialogProduct.setTitle("Peringatan!");
                dialogProduct.setMessage("Silahkan Synchronize Data");
                dialogProduct.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInt, int which) {
                                Intent settingIntent = new Intent(prosesPulsa.this, Setting.class);
                                startActivity(settingIntent);
                                finish();
                            }
                        });

                dialogProduct.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInt, int which) {
                                showToast("Silahkan Synchronize manual pada menu Setting");
                                dialogInt.dismiss();
                                finish();
                            }
                        });

                dialogProduct.show();
                return;
            }
        }

        // Reached only when the reply price equals the passed-in price, which ends this screen.
        finish();
    }

    /**
     * Connectivity is checked before any history row is written. Without a network the user sees a
     * toast and the screen closes, while the tabel_temp_trans row inserted just before stays in
     * place.
     */
    private void startTransaction() {
        // Memeriksa koneksi jaringan
        NetworkChecker networkChecker = new NetworkChecker(this);
        if (networkChecker.isConnected()) {
            insertAndSubmit();
        } else {
            showToast("Cek Koneksi Internet Anda");
            finish();
        }
    }

    /**
     * The only caller is retryStatusCheck, which is called from the last branch of
     * SubmitTransactionTask.onPostExecute; on that path prabayarStatus is non-null. The method
     * settles statusCode, ends the flow for 203 and 892, and otherwise either schedules a status
     * query or saves the outcome.
     */
    private void handleResponseStatus() {
        // When the reply had no statuscode element, statusCode takes the transactionstatus value.
        // For example, transactionstatus 001 with no statuscode becomes statusCode 001, which
        // schedules a status check after 5 seconds.
        if (prabayarStatus != null) {
            if (statusCode == null) {
                statusCode = prabayarStatus;
                Log.d("PLS_TRACE", "CKCODESTATUS " + statusCode + "-" + prabayarStatus);
            } else if (statusCode.equals("")) {
                statusCode = prabayarStatus;
                Log.d("PLS_TRACE", "CKCODESTATUS " + statusCode + "-" + prabayarStatus);
            }
        } else {
            // A null transaction status is treated as 002, the same pending code insertAndSubmit
            // writes at the start.
            statusCode = "002";
            Log.d("PLS_TRACE", "CKCODESTATUS " + statusCode + "-" + prabayarStatus);
        }

        // Keeps a serial number already set by an earlier status reply, and only falls back to the
        // purchase reply's serial when none is set.
        if (serialNumber == null || serialNumber.equals("")) {
            serialNumber = prabayarSerial;
        }

        // Memeriksa jika saldo tidak mencukupi
        Log.d("PLS_TRACE", "MULAI Looping ");
        // Codes 203 and 892 are final without a status query. Both history tables are marked GAGAL
        // with the code, looked up by traceCode rather than by row id, and then the dialog is
        // dismissed and the screen closed.
        if (prabayarStatus.equals("203")) {
            showToast("Saldo Anda tidak mencukupi untuk melakukan transaksi");
            database.execSQL("UPDATE tabel_riwayat SET status = 'GAGAL' WHERE  tracecode = ?", new Object[]{traceCode});
            database.execSQL("UPDATE tabel_riwayat SET transactionstatus = '203' WHERE  tracecode = ?", new Object[]{traceCode});
            database.execSQL("UPDATE tabel_riwayat_pulsa SET status = 'GAGAL' WHERE  tracecode_transaksi = ?", new Object[]{traceCode});
            database.execSQL("UPDATE tabel_riwayat_pulsa SET statuscode = '203' WHERE  tracecode_transaksi = ?", new Object[]{traceCode});
            loadingDialog.dismiss();
            finish();
            return;
        } else if (prabayarStatus.equals("892")) {
            showToast("Anda tidak dapat melakukan transaksi dengan nomor yang sama dan nominal sama.");
            database.execSQL("UPDATE tabel_riwayat SET status = 'GAGAL' WHERE  tracecode = ?", new Object[]{traceCode});
            database.execSQL("UPDATE tabel_riwayat SET transactionstatus = '892' WHERE  tracecode = ?", new Object[]{traceCode});
            database.execSQL("UPDATE tabel_riwayat_pulsa SET status = 'GAGAL' WHERE  tracecode_transaksi = ?", new Object[]{traceCode});
            database.execSQL("UPDATE tabel_riwayat_pulsa SET statuscode = '892' WHERE  tracecode_transaksi = ?", new Object[]{traceCode});
            loadingDialog.dismiss();
            finish();
            return;
        }

        // Mengecek status berdasarkan kondisi
        if (printFlag.equals("1")) {
            // In receipt mode every remaining code, 000 included, waits 15 seconds and then runs
            // StatusCheckTask, so the receipt carries the checked status. The Handler posts to the
            // looper of the thread running onPostExecute, and the runnable starts a thread that
            // executes the task.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            StatusCheckTask statusTask = new StatusCheckTask();
                            statusTask.execute();
                        }
                    }).start();
                }
            }, 15000);
            return;

        } else if (statusCode.equals("000")) {
            // Outside receipt mode, 000 is final and is saved immediately without a status query.
            Log.d("PLS_TRACE", "Simpan TIME 0 " + statusCode);

            // Lakukan sesuatu saat statusCode adalah 000
            saveTransaction("SUKSES");
            loadingDialog.dismiss();
            Log.d("PLS_TRACE", "SUKSES");
            return; // Keluar dari method atau loop setelah transaksi sukses
        } else if (statusCode.equals("001")) {
            // 001, 002 and 003 are in-progress codes. Each schedules a single StatusCheckTask
            // after 5 seconds, and that task saves whatever status it receives rather than looping
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            StatusCheckTask statusTask = new StatusCheckTask();
                            statusTask.execute();
                        }
                    }).start();
                }
            }, 5000);
            return;
        } else if (statusCode.equals("002")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            StatusCheckTask statusTask = new StatusCheckTask();
                            statusTask.execute();
                        }
                    }).start();
                }
            }, 5000);
            return;
        } else if (statusCode.equals("003")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("PLS_TRACE", "CEK TANPA PRINT 1X");
                            StatusCheckTask statusTask = new StatusCheckTask();
                            statusTask.execute();
                            Log.d("PLS_TRACE", statusCode + "-" + prabayarStatus);
                            Log.d("PLS_TRACE", "1");
                        }
                    }).start();
                }
            }, 5000);
            return;

        } else {
            // Any other code is saved at once. saveTransaction maps codes outside 000 to 003 to
            // GAGAL.
            Log.d("PLS_TRACE", "GAGAL " + statusCode);

            saveTransaction("SUKSES");
            loadingDialog.dismiss();
            Log.d("PLS_TRACE", "SUKSES");
            return;
        }
    }

    /**
     * Thin wrapper so that onPostExecute reaches handleResponseStatus through a single call site.
     */
    private void retryStatusCheck() {
        handleResponseStatus();
    }

    /**
     * Returns the data of the element's first child when that child is character data (plain text
     * or CDATA). It returns "" when the element is empty or starts with a child element; for
     * example, a tag written as an empty tag yields "".
     */
    public static String getElementText(Element element) {
        Node node = element.getFirstChild();
        if (node instanceof CharacterData) {
            CharacterData characterData = (CharacterData) node;
            return characterData.getData();
        }
        return "";
    }

    /**
     * Duplicate guard keyed on customer number plus product code in tabel_temp_trans. Only when no
     * matching row exists is a new row inserted and the purchase started.
     */
    private void saveTempTransaction() {
        try {
            Cursor cur1 = database.rawQuery("SELECT * FROM tabel_temp_trans " + " WHERE " + "nomor_pelanggan" + " = ?" + " AND " + "productcode" + " = ?",
                    new String[]{String.valueOf(phoneNumber), String.valueOf(codeProduct)});
            // A matching row stops the flow here: no history rows are written and no request is
            // sent.
            if (cur1.getCount() > 0) {
                cur1.moveToPosition(0);
                cur1.close();
            } else {
                cur1.close();
                ContentValues cv4 = new ContentValues();
                cv4.put("nomor_pelanggan", phoneNumber);
                cv4.put("productcode", codeProduct);
                cv4.put("datetime", dateTime);
                // riwayatId briefly holds this temporary row id. insertAndSubmit replaces it with
                // the tabel_riwayat id before any update reads it.
                riwayatId = database.insert("tabel_temp_trans", null, cv4);

                startTransaction();
            }
        } catch (Exception ce) {
            // Because startTransaction runs inside this try, an exception thrown synchronously
            // anywhere up to the task launch is printed and swallowed here.
            ce.printStackTrace();
        }
    }

    private void openPrintActivity() {
        // Hands the checked and purchase values to printStruk and then settles the balance.
        // Callers choose this for status codes 000 to 003 in receipt mode and for the voucher
        // success path.
        Log.d("PLS_TRACE", "print - " + "SELESAI");

        // Started with request code 100. statusCode, serialNumber and cekTransactionTime are sent
        // as they stand after the last status reply.
        Intent printIntent = new Intent(this, printStruk.class);
        printIntent.putExtra("nama_toko", storeName);
        printIntent.putExtra("alamat_toko", storeAddress);
        printIntent.putExtra("prabayar_transactiontime", prabayarTime);
        printIntent.putExtra("cek_transactiontime", cekTransactionTime);
        printIntent.putExtra("provider", provider);
        printIntent.putExtra("nohp", phoneNumber);
        printIntent.putExtra("nominal", nominal);
        printIntent.putExtra("codeProduct", codeProduct);
        printIntent.putExtra("namaProduct", productName);
        printIntent.putExtra("cek_transactionstatus", cekTransactionStatus);
        printIntent.putExtra("cek_serialnumber", serialNumber);
        printIntent.putExtra("prabayar_tracecode", prabayarTraceCode);
        printIntent.putExtra("prabayar_transactionstatus", prabayarStatus);
        printIntent.putExtra("cek_statuscode", statusCode);
        printIntent.putExtra("detail_transaksi", transactionDetail);
        startActivityForResult(printIntent, 100);

        Log.d("PLS_TRACE", "print" + " " + storeName + "|" + storeAddress + "|" + prabayarTime + "|" + cekTransactionTime + "|" + provider + "|" + phoneNumber + "|" + nominal + "|" + codeProduct + "|" + productName + "|" + cekTransactionStatus + "|" + serialNumber + "|" + prabayarTraceCode + "|" + prabayarStatus + "|" + statusCode + "|" + transactionDetail);

        // Voucher grab atau status di luar 000-003 hanya memperbarui saldo dari server
        if (provider.equals("voucher_drv_grab") || !statusCode.equals("000") && !statusCode.equals("001")
                && !statusCode.equals("002") && !statusCode.equals("003")) {
            // Java binds && before ||, so this branch runs for the voucher provider, or for any
            // status outside 000 to 003. It only refreshes the balance from the server and does
            // not finish the screen itself.
            refreshBalance();
        } else {
            // For 000 to 003 the balance from the purchase reply is written locally, and the chain
            // ends in checkPriceChange, which either finishes the screen or shows the price
            // dialog.
            updateBalanceAndFinish();
        }
    }

    private void refreshBalance() {
        // Fetches the balance from the server instead of using the reply's balance element. The
        // callback runs later, independent of whether this screen has already finished.
        MerchantHelper authServiceRs = new MerchantHelper(prosesPulsa.this);
        authServiceRs.refreshBalance(new MerchantHelper.ResultCallback() {
            @Override
            public void onResult(String result, String hargaRs) {
                try {
                    String resultRs = result;

                    Log.d("REFSALDO", "Status " + resultRs);

                    // Only an "OK" result updates anything; other results are just logged. For
                    // example, hargaRs "150000" becomes "Rp. 150,000" for the TrxPulsa display.
                    if (resultRs.equals("OK")) {

                        Log.d("REFSALDO", "FRS " + hargaRs);

                        //Mengubah string ke double
                        double dRs = Double.parseDouble(hargaRs);
                        //Memformat angka menjadi desimal dengan menggunakan NumberFormat
                        NumberFormat formatterrs = NumberFormat.getNumberInstance(Locale.US);
                        DecimalFormat decimalFormatRs = (DecimalFormat) formatterrs;
                        String formattedNumberRs = decimalFormatRs.format(dRs);
                        String hrgBaruRs = "Rp. " + formattedNumberRs;

                        // The raw unformatted amount is stored in the saldo row of tabel_setting,
                        // while only the display gets the "Rp." form.
                        database.execSQL("UPDATE tabel_setting SET text1 = ? WHERE kode ="
                                + "'saldo'", new Object[]{hargaRs});

                        // UPDATE SALDO
                        try {
                            // Kept in its own try so that a failure in the static display update
                            // does not hide the database write just made.
                            TrxPulsa.updateBalance(hrgBaruRs);
                        } catch (Exception edspbk) {
                            edspbk.printStackTrace();
                        }

                    } else {
                        Log.d("REFSALDO", "NULL FRS " + hargaRs);

                    }
                } catch (Exception e) {
                    // A non-numeric amount from Double.parseDouble lands here and is logged. The
                    // database keeps its previous saldo value.
                    Log.e("REFSALDO", e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Converts the current statusCode into the final history rows and the next screen. It is
     * reached from handleResponseStatus, both status tasks and
     * SubmitTransactionTask.onPostExecute, so it must work with a statusCode taken from any of
     * those replies.
     */
    private void saveTransaction(String msg) {

        Log.d("LOGWKT", "saveTransaksi " + prabayarTime);
        Log.d("LOGWKT", "saveTransaksi " + currentDateTime);

        Log.d("LOGWKT", "saveTransaksi - " + "UPDATE");
        Log.d("PLS_TRACE", "saveTransaksi - " + "UPDATE");

        // Definisi format yang diinginkan
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yy HH:mm");

        // With no server time, the local submit time from insertAndSubmit is used. It is already
        // in the dd.MM.yy HH:mm output form.
        if (prabayarTime == null || prabayarTime.equals("")) {
            formattedTime = currentDateTime;

            Log.d("LOGWKT", "saveTransaksi - " + formattedTime);
            Log.d("PLS_TRACE", "saveTransaksi - " + formattedTime);
        }else{

            // Definisi format input
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyMMddHHmmSS");

            // The reply time is read as two-digit year, month, day, hour and minute, then two more
            // digits. The output keeps day, month, year, hour and minute only. A value that does
            // not fit, such as a copied currentDateTime, fails at its first dot and falls back to
            // currentDateTime.
            try {
                // Parsing string ke Date
                Date date = inputFormat.parse(prabayarTime);

                // Format Date ke string output
                formattedTime = outputFormat.format(date);

                Log.d("LOGWKT", "OKE " + formattedTime);
            } catch (Exception e) {
                e.printStackTrace();

                formattedTime = currentDateTime;

                Log.d("LOGWKT", "ERR " + formattedTime);
            }

            Log.d("LOGWKT", "RESULT " + formattedTime + " - " + currentDateTime);

            Log.d("LOGWKT", "saveTransaksi - " + formattedTime);
            Log.d("PLS_TRACE", "saveTransaksi - " + formattedTime);
        }

        //STATUS
        if (statusCode.equals("1000") || statusCode.equals("1001") || statusCode.equals("1002")
                || statusCode.equals("1003") || statusCode.equals("1004")){

            // Codes 1000 to 1004 are failures that carry a server message in infolpi, which
            // MerchantHelper.showMessageAlert shows to the user.
            transactionStatus = "GAGAL";
            statusText = "gagal";

            MerchantHelper bpm = new MerchantHelper(prosesPulsa.this);
            bpm.showMessageAlert(infoLpi);
        } else {
            if (statusCode.equals("000")) {
                // Only 000 counts as success.
                transactionStatus = "SUKSES";
                statusText = "SUKSES";
            } else {
                if (statusCode.equals("001") || statusCode.equals("002") || statusCode.equals("003")) {
                    // 001, 002 and 003 are stored as PENDING. The lowercase "terkirim" is the
                    // message passed to showResultDialog.
                    transactionStatus = "PENDING";
                    statusText = "terkirim";
                } else {
                    // Every other code, including 890, 891, 897, 900 and 203, is stored as GAGAL.
                    transactionStatus = "GAGAL";
                    statusText = "GAGAL";
                }
            }
        }

        if (riwayatRowId.equals("") && (riwayatRowId == null || pulsaRowId.equals("")) && pulsaRowId == null) {
            showToast("Transaksi GAGAL UPDATE, silahkan cek Riwayat");
        }else{
            // UPDATE TRANSAKSI
            ContentValues cv = new ContentValues();
            cv.put("accnumber", phoneNumber);
            cv.put("nominal", nominal);
            cv.put("transactiontime", formattedTime);
            cv.put("transactionstatus", statusCode);
            cv.put("status", transactionStatus);
            cv.put("display_product", productName);
            cv.put("info", serialNumber);
            cv.put("detail_transaksi", transactionDetail);
            cv.put("datetime", dateTime);

            // Updates the tabel_riwayat row created by insertAndSubmit. The status code goes into
            // transactionstatus and the serial number into info, replacing the placeholder blank.
            database.update("tabel_riwayat", cv, "rowid=" + riwayatId, null);

            Log.d("NPLS", "save 02"
                    + " " + "tabel_riwayat"
                    + " " + " accnumber " + phoneNumber
                    + " " + "nominal " + nominal
                    + " " + "transactiontime " + formattedTime
                    + " " + "transactionstatus " + statusCode
                    + " " + "status " + transactionStatus
                    + " " + "display_product " + productName
                    + " " + "info " + serialNumber
                    + " " + "detail_transaksi " + transactionDetail
                    + " " + "datetime " + dateTime);

            ContentValues cv1 = new ContentValues();
            cv1.put("nohp", phoneNumber);
            cv1.put("nominal", nominal);
            cv1.put("harga", modalPrice);
            cv1.put("wkt_transaksi", formattedTime);
            cv1.put("wkt_sukses", " ");
            cv1.put("tracecode_transaksi", traceCode);
            cv1.put("status", transactionStatus);
            cv1.put("statuscode", statusCode);
            cv1.put("snid", serialNumber);
            cv1.put("datetime", dateTime);

            // Updates the matching tabel_riwayat_pulsa row. harga now receives the passed-in
            // price, and tracecode_transaksi keeps the same traceCode written at insert.
            database.update("tabel_riwayat_pulsa", cv1, "rowid=" + pulsaId, null);

            Log.d("NPLS", "save 02"
                    + " " + "tabel_riwayat_pulsa"
                    + " " + " nohp " + phoneNumber
                    + " " + "nominal " + nominal
                    + " " + "harga " + modalPrice
                    + " " + "wkt_transaksi " + formattedTime
                    + " " + "wkt_sukses " + " "
                    + " " + "tracecode_transaksi " + traceCode
                    + " " + "status " + transactionStatus
                    + " " + "statuscode " + statusCode
                    + " " + "snid " + serialNumber
                    + " " + "datetime " + dateTime);
        }

        Log.d("PLS_TRACE", "saveTransaksi - statuscode : " + statusCode);
        // Receipt mode: 000, 001 and 003 open printStruk, and 002 does the same unless
        // transactionFlag marks a missing or rejected reply.
        if (printFlag.equals("1")){
            if (statusCode.equals("000")) {

                // openPrintActivity then updates the balance and may end in checkPriceChange.
                openPrintActivity();

                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 000");
            } else if (statusCode.equals("001")) {

                openPrintActivity();

                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 001");
            } else if (statusCode.equals("002")) {

                // The condition is true exactly when transactionFlag is anything other than "02".
                // For example, an empty purchase reply sets flag "02", so the user gets the result
                // dialog with "terkirim" and a balance refresh instead of a receipt.
                if (transactionFlag.equals("01") || !transactionFlag.equals("02")) {
                    openPrintActivity();

                    Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                } else {

                    refreshBalance();

                    // open dialog
                    showResultDialog("Transaksi Anda", statusText, "");
                }
            } else if (statusCode.equals("003")) {

                openPrintActivity();

                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 003");
            } else {

                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN GAGAL Transaksi");

                // Any failed code in receipt mode refreshes the balance and shows an alert whose
                // OK button finishes the screen.
                failedFlag = "02";

                refreshBalance();

                AlertDialog dialogas = new AlertDialog.Builder(prosesPulsa.this).create();
                dialogas.setTitle("Transaksi Gagal");
                dialogas.setMessage("Transaksi yang anda lakukan GAGAL, silahkan cek riwayat dan mutasi untuk informasi lengkap.");
                dialogas.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                dialogas.show();

            }
        }else {

            // Without receipt mode, 000, 001 and 003 write the reply balance through
            // updateBalanceAndFinish. They then fall through to the showResultDialog call at the
            // end of this method.
            if (statusCode.equals("000")) {
                updateBalanceAndFinish();
            } else if (statusCode.equals("001")) {
                updateBalanceAndFinish();
            } else if (statusCode.equals("002")) {
                // A 002 carrying flag "02" skips updateBalanceAndFinish and shows the result
                // dialog, then asks the server for the balance.
                if (!transactionFlag.equals("01") && transactionFlag.equals("02")) {
                    showResultDialog("Transaksi Anda", statusText, "");
                    refreshBalance();
                    return;
                }

                // A 002 from a normal reply writes the reply balance, then shows the result
                // dialog.
                updateBalanceAndFinish();
                // open dialog
                showResultDialog("Transaksi Anda", statusText, "");

                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                return;
            } else if (statusCode.equals("003")) {
                updateBalanceAndFinish();
            } else {
                // Failure without receipt mode shows the alert and refreshes the balance, then
                // falls through to showResultDialog, which itself finishes the activity.
                failedFlag = "02";

                AlertDialog dialogas = new AlertDialog.Builder(prosesPulsa.this).create();
                dialogas.setTitle("Transaksi Gagal");
                dialogas.setMessage("Transaksi yang anda lakukan GAGAL, silahkan cek riwayat dan mutasi untuk informasi lengkap.");
                dialogas.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                dialogas.show();

                refreshBalance();
            }

            // open dialog
            showResultDialog("Transaksi Anda", statusText, "");
        }
    }

    /**
     * Writes the pending pair of history rows before anything is sent, so an interrupted purchase
     * still appears in the history as pending. The request is sent only if both inserts succeed.
     */
    private void insertAndSubmit() {
        String idm = MerchantHelper.getMerchantData(prosesPulsa.this, "idm");
        // traceCode joins the intent's uuid with the merchant value stored under idm. It is sent
        // as tracekey and is the key for later deletes, the 203/892 updates and
        // CekTransactionTask.
        traceCode = uuid + idm;
        // Rows start as code 002 with status PENDING, the same values onPostExecute uses when no
        // usable reply arrives.
        initialStatus = "002";
        pendingStatus = "PENDING";
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault());
        // currentDateTime uses the device locale and serves as the stored time whenever the server
        // time is missing or cannot be parsed.
        currentDateTime = dateFormat.format(new Date());

        ContentValues cv = new ContentValues();
        cv.put("tracecode", traceCode);
        cv.put("accnumber", phoneNumber);
        cv.put("nominal", nominal);
        cv.put("transactiontime", currentDateTime);
        cv.put("transactionstatus", initialStatus);
        cv.put("status", pendingStatus);
        cv.put("display_product", productName);
        // Blanks stand in for info, harga and snid until saveTransaction fills them from the
        // reply.
        cv.put("info", " ");
        cv.put("detail_transaksi", transactionDetail);
        cv.put("datetime", dateTime);

        // SQLiteDatabase.insert returns -1 on failure, which the check below reads through
        // riwayatRowId.
        riwayatId = database.insert("tabel_riwayat", null, cv);

        ContentValues cv1 = new ContentValues();
        cv1.put("nohp", phoneNumber);
        cv1.put("nominal", nominal);
        cv1.put("harga", " ");
        cv1.put("wkt_transaksi", currentDateTime);
        cv1.put("wkt_sukses", " ");
        cv1.put("tracecode_transaksi", traceCode);
        cv1.put("status", pendingStatus);
        cv1.put("statuscode", initialStatus);
        cv1.put("snid", " ");
        cv1.put("datetime", dateTime);

        pulsaId = database.insert("tabel_riwayat_pulsa", null, cv1);

        riwayatRowId = String.valueOf(riwayatId);

        pulsaRowId = String.valueOf(pulsaId);

        // CEK Data apakah sudah tersimpan atau belum
        if (riwayatRowId.equals("-1") || pulsaRowId.equals("-1")) {
            if (riwayatRowId.equals("") && (riwayatRowId == null || pulsaRowId.equals("")) && pulsaRowId == null) {
                if (!riwayatRowId.equals("") || riwayatRowId != null) {
                    database.delete("tabel_riwayat", "tracecode = ?", new String[]{traceCode});
                } else if (!pulsaRowId.equals("") || pulsaRowId != null) {
                    database.delete("tabel_riwayat_pulsa", "tracecode_transaksi = ?", new String[]{traceCode});
                }
            } else {
                // On a failed insert, both tables are cleared of this traceCode so that a
                // half-written pair does not stay in the history.
                database.delete("tabel_riwayat", "tracecode = ?", new String[]{traceCode});
                database.delete("tabel_riwayat_pulsa", "tracecode_transaksi = ?", new String[]{traceCode});
            }

            // Show a toast message indicating that the transaction failed.
            showToast("Transaksi GAGAL dilakukan, silahkan coba kembali");

            // The screen closes without contacting the server.
            finish();
        } else {
            // Runs the network request off the main thread. Its onPreExecute shows the loading
            // dialog first.
            SubmitTransactionTask submitTask = new SubmitTransactionTask();
            submitTask.execute();
        }
    }

    /**
     * Shows the outcome on DialogMessageImage and then finishes this activity, so any call to it
     * ends the purchase screen.
     */
    private void showResultDialog(String title, String statusText, String pesanTambahan) {
        Intent intent = new Intent(this, DialogMessageImage.class);
        intent.putExtra("title", title);
        intent.putExtra("message", statusText);
        intent.putExtra("detail", pesanTambahan);
        intent.putExtra("image", "null");
        intent.putExtra("qrcode", "no");
        intent.putExtra("qrcode_data", "-");
        // Provider and product type are passed so the dialog screen can tell pulsa results apart
        // from other product kinds.
        intent.putExtra("kode_provider", provider);
        intent.putExtra("jenisproduct", "pulsa");

        startActivity(intent);
        finish();
    }

    /**
     * A single Toast is reused across calls, so a message shown while an earlier one is still
     * visible is not queued behind it.
     */
    Toast toast = null;

    /**
     * The first call finds toast null, so getView throws and the catch creates the Toast.
     * Toast.getView can also return null for text toasts on newer Android, which lands in the same
     * catch.
     */
    private void showToast(String text) {
        try {
            boolean shown = toast.getView().isShown();
            // While the earlier toast is still on screen it is shown again with its old text, and
            // the new text is dropped.
            if (shown) {
                Log.d("TOAST", "SEDANG MUNCUL");
            } else {
                Log.d("TOAST", "SEDANG TIDAK MUNCUL");
                toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            Log.d("TOAST", "ERROR MUNCUL");
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Applies the balance element from the purchase reply. An empty or missing balance finishes
     * the screen at once and skips the price check.
     */
    public void updateBalanceAndFinish() {
        if (balance == null || balance.equals("")) {
            finish();
        } else {
            // Mengubah string ke double
            double d = Double.parseDouble(balance);

            // Memformat angka menjadi desimal dengan menggunakan NumberFormat
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
            DecimalFormat decimalFormat = (DecimalFormat) formatter;
            String formattedNumber = decimalFormat.format(d);

            String hrgBaru = "Rp. " + formattedNumber;

            // UPDATE SALDO
            try {
                TrxPulsa.updateBalance(hrgBaru);
            } catch (Exception edspbk) {
                edspbk.printStackTrace();
            }

            // Same saldo row of tabel_setting that refreshBalance writes.
            database.execSQL("UPDATE tabel_setting SET text1 = ? WHERE kode ="
                    + "'saldo'", new Object[]{balance});

            SharedPreferences aktiv = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = aktiv.edit();
            editor.putString("balance", balance);
            // commit writes the MerchantInfo preferences synchronously before the price check
            // runs.
            editor.commit();

            // checkPriceChange finishes the screen or opens the Setting dialog, so this method
            // never returns to a screen that is left idle.
            checkPriceChange();
        }
    }

    // AsyncTask untuk mengirim permintaan transaksi pembelian
    private class SubmitTransactionTask extends AsyncTask<String, String, String> {
        /**
         * Posts the purchase request. onPreExecute shows the loading dialog on the UI thread,
         * doInBackground sends the request and parses the reply into activity fields, and
         * onPostExecute branches on those fields. The task's own result is null; everything passes
         * through fields.
         */
        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection activeConn = null;
            try {
                Log.d("PLS_TRACE", "POST DATA REQUEST PULSA");

                StringBuilder response_xml = new StringBuilder();
                // Reset first so that an I/O failure leaves an empty body, which onPostExecute
                // treats as "no reply" and stores as pending.
                responseBody = "";

                // Merchant values stored under idm and pn are sent twice: as custno/custpin and as
                // userid/userpin.
                String getIdm = MerchantHelper.getMerchantData(prosesPulsa.this, "idm");
                String getPn = MerchantHelper.getMerchantData(prosesPulsa.this, "pn");

                String request_xml = "";

                // The voucher body matches the pulsa body except for an extra productid element
                // carrying the same product code.
                if (provider.equals("voucher_drv_grab")){
                    request_xml = "<transaction><transactioncode>" + transactionCodeField + "</transactioncode>"
                            + "<custno>" + MerchantHelper.getMerchantData(prosesPulsa.this, "idm") + "</custno>"
                            + "<custnohp>" + MerchantHelper.getMerchantData(prosesPulsa.this, "nh") + "</custnohp>"
                            + "<custimei>" + MerchantHelper.getMerchantData(prosesPulsa.this, "imei") + "</custimei>"
                            + "<guid>" + MerchantHelper.getUniqueId(prosesPulsa.this, "-") + "</guid>"
                            + "<custpin>" + MerchantHelper.getMerchantData(prosesPulsa.this, "pn") + "</custpin>"
                            + "<versionkey>" + versionKey + "</versionkey>"
                            + "<gpslat>" + latitude + "</gpslat>"
                            + "<gpslong>" + longitude + "</gpslong>"
                            + "<mocklocation>" + mockLocation + "</mocklocation>"
                            + "<imei>" + appHelper.getImei() + "</imei>"
                            + "<tracekey>" + traceCode + "</tracekey>"
                            + "<productcode>" + codeProduct + "</productcode>"
                            + "<productid>" + codeProduct + "</productid>"
                            + "<accnumber>" + phoneNumber + "</accnumber>"
                            + "<applicable>" + paymentMethod + "</applicable>"
                            + "<zoneid>" + zoneId + "</zoneid>"
                            + "<userid>" + getIdm + "</userid>"
                            + "<userpin>" + getPn + "</userpin>"
                            + "<signature>" + signatureKeyField + "</signature>"
                            + "<referencecode>" + referenceKeyField + "</referencecode>"
                            + "</transaction>";
                }else{
                    request_xml = "<transaction><transactioncode>" + transactionCodeField + "</transactioncode>"
                            + "<custno>" + MerchantHelper.getMerchantData(prosesPulsa.this, "idm") + "</custno>"
                            + "<custnohp>" + MerchantHelper.getMerchantData(prosesPulsa.this, "nh") + "</custnohp>"
                            + "<custimei>" + MerchantHelper.getMerchantData(prosesPulsa.this, "imei") + "</custimei>"
                            + "<guid>" + MerchantHelper.getUniqueId(prosesPulsa.this, "-") + "</guid>"
                            + "<custpin>" + MerchantHelper.getMerchantData(prosesPulsa.this, "pn") + "</custpin>"
                            + "<versionkey>" + versionKey + "</versionkey>"
                            + "<gpslat>" + latitude + "</gpslat>"
                            + "<gpslong>" + longitude + "</gpslong>"
                            + "<mocklocation>" + mockLocation + "</mocklocation>"
                            + "<imei>" + appHelper.getImei() + "</imei>"
                            + "<tracekey>" + traceCode + "</tracekey>"
                            + "<productcode>" + codeProduct + "</productcode>"
                            + "<accnumber>" + phoneNumber + "</accnumber>"
                            + "<applicable>" + paymentMethod + "</applicable>"
                            + "<zoneid>" + zoneId + "</zoneid>"
                            + "<userid>" + getIdm + "</userid>"
                            + "<userpin>" + getPn + "</userpin>"
                            + "<signature>" + signatureKeyField + "</signature>"
                            + "<referencecode>" + referenceKeyField + "</referencecode>"
                            + "</transaction>";
                }

                URL url = new URL(transactionUrl);
                // Reads may wait up to 180 seconds and connecting up to 10 seconds; either timeout
                // raises an IOException that is caught below.
                int timeoutSeconds180 = Integer.parseInt("180");
                // Koneksi HTTPS
                if (transactionUrl.contains("https")) {
                    // Any URL containing "https" takes the HttpsURLConnection branch. Both
                    // branches send identical headers and body.
                    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                    activeConn = connection;
                    connection.setReadTimeout(timeoutSeconds180 * 1000);
                    connection.setConnectTimeout(10000);
                    connection.setRequestMethod("POST");

                    connection.setRequestProperty("Content-Type", "application/xml");
                    connection.setRequestProperty("charset", "utf-8");
                    connection.setRequestProperty("Content-Length", String.valueOf(request_xml.length()));
                    // The header value is the merchant data stored under tn.
                    connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesPulsa.this, "tn"));

                    connection.setUseCaches(false);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);

                    BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());

                    // Closing the writer also closes the connection's output stream, so the
                    // request is complete before the reply is read.
                    PrintWriter pr = new PrintWriter(out);
                    pr.write(request_xml);
                    pr.flush();
                    pr.close();

                    BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    String line;
                    // readLine drops line breaks, so the reply is joined into one line. XML
                    // parsing is unaffected apart from whitespace between tags.
                    while ((line = rd.readLine()) != null) {
                        response_xml.append(line);
                    }
                    rd.close();
                } else { // Koneksi HTTP
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    activeConn = connection;
                    connection.setReadTimeout(timeoutSeconds180 * 1000);
                    connection.setConnectTimeout(10000);
                    connection.setRequestMethod("POST");

                    connection.setRequestProperty("Content-Type", "application/xml");
                    connection.setRequestProperty("charset", "utf-8");
                    connection.setRequestProperty("Content-Length", String.valueOf(request_xml.length()));
                    connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesPulsa.this, "tn"));

                    connection.setUseCaches(false);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);

                    BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());

                    PrintWriter pr = new PrintWriter(out);
                    pr.write(request_xml);
                    pr.flush();
                    pr.close();

                    BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    String line;
                    while ((line = rd.readLine()) != null) {
                        response_xml.append(line);
                    }
                    rd.close();
                }

                // Set only after the whole reply has been read, so a read interrupted halfway
                // leaves responseBody at "".
                responseBody = response_xml.toString();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                // Disconnects in both the success and failure cases, releasing the connection
                // opened in either branch.
                if (activeConn != null) {
                    activeConn.disconnect();
                }
            }

            // A JSON error reply skips XML parsing entirely. onPostExecute detects the same marker
            // and shows the message.
            if (responseBody.contains("{\"status\":\"ERR\"")) {

                Log.d("PLS_TRACE", "RES Prabayar JSON nih "+responseBody);

            } else {
                try {
                    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                    try {
                        // Enables the parser feature that rejects documents with a DOCTYPE
                        // declaration; such a reply throws and is caught below. Parsers without
                        // the feature keep their defaults.
                        builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                        // parser tidak mendukung fitur ini
                    }
                    DocumentBuilder builder = builderFactory.newDocumentBuilder();
                    InputSource inputSource = new InputSource();
                    inputSource.setCharacterStream(new StringReader(responseBody));
                    // getElementsByTagName matches at any depth. With several transaction-status
                    // elements, later ones overwrite the fields, and with none, every field keeps
                    // its previous value.
                    NodeList transactionStatusNodes = builder.parse(inputSource).getElementsByTagName("transaction-status");

                    for (int i = 0; i < transactionStatusNodes.getLength(); i++) {
                        Element transactionStatusElement = (Element) transactionStatusNodes.item(i);

                        // Each lookup takes the first matching descendant. A missing tag leaves
                        // its field untouched rather than clearing it.
                        NodeList tracecodeNodes = transactionStatusElement.getElementsByTagName("tracecode");
                        if (tracecodeNodes.getLength() > 0) {
                            Element tracecodeElement = (Element) tracecodeNodes.item(0);
                            prabayarTraceCode = getElementText(tracecodeElement);

                            Log.d("PLS_TRACE_tracecode", "1 " + prabayarTraceCode);
                        }

                        NodeList codeStatusNodes = transactionStatusElement.getElementsByTagName("transactionstatus");
                        if (codeStatusNodes.getLength() > 0) {
                            Element codeStatusElement = (Element) codeStatusNodes.item(0);
                            prabayarStatus = getElementText(codeStatusElement);

                            Log.d("PLS_TRACE_codestatus", "2 " + prabayarStatus);
                        }

                        NodeList timeNodes = transactionStatusElement.getElementsByTagName("transactiontime");
                        if (timeNodes.getLength() > 0) {
                            Element timeElement = (Element) timeNodes.item(0);
                            prabayarTime = getElementText(timeElement);

                            Log.d("PLS_TRACE_time", "3 " + prabayarTime);
                        }

                        NodeList snNodes = transactionStatusElement.getElementsByTagName("serialnumber");
                        if (snNodes.getLength() > 0) {
                            Element snElement = (Element) snNodes.item(0);
                            prabayarSerial = getElementText(snElement);

                            Log.d("PLS_TRACE_sn", "4 " + prabayarSerial);
                        }

                        // The harga value becomes priceResponse, which checkPriceChange compares
                        // with the price passed in from the product screen.
                        NodeList priceframework = transactionStatusElement.getElementsByTagName("harga");

                        if (priceframework.getLength() > 0) {
                            Element element = (Element) priceframework.item(0);
                            priceResponse = getElementText(element);

                            Log.d("PLS_TRACE_harga", "5 " + priceResponse);
                        }

                        // Picked up by updateBalanceAndFinish when saveTransaction or
                        // openPrintActivity takes that path.
                        NodeList balanceNode = transactionStatusElement.getElementsByTagName("balance");
                        if (balanceNode.getLength() > 0) {
                            Element balElement = (Element) balanceNode.item(0);
                            balance = getElementText(balElement);

                            Log.d("PLS_TRACE_balance", "6 " + balance);
                        }

                        NodeList productCodeNode = transactionStatusElement.getElementsByTagName("productcode");
                        if (productCodeNode.getLength() > 0) {
                            Element productCodeElement = (Element) productCodeNode.item(0);
                            responseProductCode = getElementText(productCodeElement);

                            Log.d("PLS_TRACE_pcode", "7 " + responseProductCode);
                        }

                        NodeList aNumberNode = transactionStatusElement.getElementsByTagName("accnumber");
                        if (aNumberNode.getLength() > 0) {
                            Element aNumberElement = (Element) aNumberNode.item(0);
                            accNumber = getElementText(aNumberElement);

                            Log.d("PLS_TRACE_accnumber", "8 " + accNumber);
                        }

                        NodeList rcodeNode = transactionStatusElement.getElementsByTagName("referencecode");
                        if (rcodeNode.getLength() > 0) {
                            Element rcodeElement = (Element) rcodeNode.item(0);
                            referenceCode = getElementText(rcodeElement);

                            Log.d("PLS_TRACE_refcode", "9 " + referenceCode);
                        }

                        // The server message shown by MerchantHelper.showMessageAlert for codes
                        // 1000 to 1004.
                        NodeList messageNodes = transactionStatusElement.getElementsByTagName("infolpi");
                        if (messageNodes.getLength() > 0) {
                            Element messageElement = (Element) messageNodes.item(0);
                            infoLpi = getElementText(messageElement);
                        }

                        try {
                            // statuscode is read separately from transactionstatus.
                            // handleResponseStatus uses transactionstatus only when statuscode is
                            // absent or empty.
                            NodeList statusCodeNodes = transactionStatusElement.getElementsByTagName("statuscode");
                            if (statusCodeNodes.getLength() > 0) {
                                Element statusCodeElement = (Element) statusCodeNodes.item(0);
                                statusCode = getElementText(statusCodeElement);
                            }
                        }catch (Exception e){
                            statusCode = "002";
                        }
                    }
                } catch (Exception ex) {
                    // A malformed body stops parsing here. Fields already read stay set, and if
                    // transactionstatus was never reached onPostExecute treats the reply as
                    // missing.
                    ex.printStackTrace();
                }
            }

            // Results travel through the activity fields, not through this return value.
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog cannot be dismissed by back or touch, so every later branch has
            // to dismiss it explicitly.
            super.onPreExecute();
            // Menampilkan dialog loading

            LayoutInflater inflater = LayoutInflater.from(prosesPulsa.this);
            View dialogLayout = inflater.inflate(R.layout.pls_loading, null);
            loadingDialog = new Dialog(prosesPulsa.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(dialogLayout);
            ImageView imgView = (ImageView) dialogLayout.findViewById(R.id.siapboss);
            imgView.setImageResource(R.drawable.siapboss_lp);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        /**
         * Three outcomes: no usable reply, a JSON error, or a parsed reply. A null prabayarStatus
         * always falls into the first or second branch, so the third branch can call equals on it
         * directly.
         */
        @Override
        protected void onPostExecute(String result) {
            // No body at all, from an I/O error or an empty reply, or a body without a status code,
            // is not treated as a failure because the purchase may still have gone through. It is
            // stored as pending 002 with
            // transactionFlag 02, so saveTransaction shows the result dialog instead of a receipt.
            if (responseBody == null || responseBody.equals("") || (prabayarStatus == null && !responseBody.contains("{\"status\":\"ERR\""))) {
                Log.d("PLS_TRACE", "response_pulsa"+" == "+"null");

                // saveTransaction's parse of this copied time stops at the first dot, and its
                // catch falls back to currentDateTime, so the stored time is the local submit
                // time.
                prabayarTime = currentDateTime;
                statusCode = "002";
                transactionFlag = "02";

                saveTransaction("PENDING");
                loadingDialog.dismiss();

            }else if (responseBody.contains("{\"status\":\"ERR\"")) {

                // The error reply is shown through MerchantHelper, which is given "finish". The
                // history rows keep the pending values written by insertAndSubmit.
                loadingDialog.dismiss();

                // A "[" anywhere in the body selects the array-style error display.
                if (responseBody.contains("[")) {
                    appHelper.showJsonErrorArray("finish", responseBody);
                } else {
                    appHelper.showJsonMessage("finish", responseBody);
                }
            }else {
                Log.d("PLS_TRACE", "response_pulsa"+" != "+"null");

                // Codes 1000 to 1004 show the server message, copy the code into statusCode, and
                // continue to the failure save at the end of this method.
                if (prabayarStatus.equals("1000") || prabayarStatus.equals("1001") || prabayarStatus.equals("1002")
                        || prabayarStatus.equals("1003") || prabayarStatus.equals("1004")) {

                    MerchantHelper bpm = new MerchantHelper(prosesPulsa.this);
                    bpm.showMessageAlert(infoLpi);
                    loadingDialog.dismiss();

                    statusCode = prabayarStatus;

                } else if (prabayarStatus.equals("890")) {

                    showToast("Update Aplikasi!");

                    loadingDialog.dismiss();

                    // 890 is saved as a failure before the update dialog opens. "Ya" opens the
                    // store listing for this package through market:, falling back to the web URL
                    // when no app handles it.
                    statusCode = "890";
                    transactionFlag = "02";
                    saveTransaction("GAGAL");

                    AlertDialog dialogUpdate = new AlertDialog.Builder(prosesPulsa.this).create();
                    dialogUpdate.setTitle("Update Aplikasi!");
                    dialogUpdate.setMessage("Transaksi anda gagal. Silahkan update aplikasi sebelum melakukan transaksi");
                    dialogUpdate.setButton(DialogInterface.BUTTON_POSITIVE, "Ya",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInt, int which) {
                                    dialogInt.dismiss();
                                    final String appPackageName = getPackageName();
                                    Log.d("PCN", appPackageName);
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                    finish();
                                }
                            }
                    );

                    dialogUpdate.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInt, int which) {
                                    dialogInt.dismiss();
                                    showToast("Transaksi anda gagal silahkan update aplikasi secara manual pada menu Saya");

                                    finish();
                                }
                            }
                    );

                    dialogUpdate.show();
                    return;

                } else if (prabayarStatus.equals("891")) {
                    showToast("Gagal, Product Kosong");

                    // 891 and 897 disable the product in the local master table so it is marked
                    // unavailable. Both are then saved as failures.
                    database.execSQL("UPDATE tabel_master_product SET is_enabled = 'FALSE' WHERE kode_product = ?", new Object[]{codeProduct});

                    loadingDialog.dismiss();
                    statusCode = prabayarStatus;
                } else if (prabayarStatus.equals("897")) {
                    showToast("Gagal, Product Kosong");

                    database.execSQL("UPDATE tabel_master_product SET is_enabled = 'FALSE' WHERE kode_product = ?", new Object[]{codeProduct});

                    loadingDialog.dismiss();
                    statusCode = prabayarStatus;
                } else if (prabayarStatus.equals("896")) {
                    showToast("Gagal");

                    loadingDialog.dismiss();
                    // 896 shows a failure toast but is stored as pending 002. With transactionFlag
                    // set to "02" below, saveTransaction shows the result dialog rather than a
                    // receipt.
                    statusCode = "002";
                } else if (prabayarStatus.equals("900")) {

                    loadingDialog.dismiss();

                    // 900 is saved as a failure, then a non-cancelable dialog sends the user to
                    // LoginActivity.
                    statusCode = "900";
                    transactionFlag = "02";
                    saveTransaction("GAGAL");

                    AlertDialog dialogA = new AlertDialog.Builder(prosesPulsa.this).create();
                    dialogA.setTitle("Device Berbeda!");
                    dialogA.setMessage("Anda telah mengganti device untuk akun ini, silahkan login di device yg terdaftar.");
                    dialogA.setButton(DialogInterface.BUTTON_POSITIVE, "Log out",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    Intent a = new Intent(prosesPulsa.this, LoginActivity.class);
                                    startActivity(a);
                                    finish();
                                }
                            });
                    dialogA.setCancelable(false);
                    dialogA.show();

                    return;
                } else {
                    // Voucher replies do not go through saveTransaction, so their history rows
                    // keep the pending values from insertAndSubmit. Only SUCCESS with statusCode
                    // 000 counts as a success here.
                    if (provider.equals("voucher_drv_grab")) {

                        if (prabayarStatus.equals("SUCCESS")) {
                            cekTransactionTime = prabayarTime;
                            serialNumber = prabayarSerial;
                            // The receipt uses the local traceCode, because the voucher reply's
                            // own trace code is not relied on.
                            prabayarTraceCode = traceCode;

                            loadingDialog.dismiss();

                            refreshBalance();

                            if (statusCode.equals("000")) {
                                cekTransactionStatus = "000";
                                prabayarStatus = "000";
                            }else{
                                cekTransactionStatus = "111";
                                prabayarStatus = "111";
                            }

                            Log.d("PLS_TRACE", "GRAB print" + " " + storeName + "|" + storeAddress + "|" + prabayarTime + "|" + cekTransactionTime + "|" + provider + "|" + phoneNumber + "|" + nominal + "|" + codeProduct + "|" + productName + "|" + cekTransactionStatus + "|" + serialNumber + "|" + prabayarTraceCode + "|" + prabayarStatus + "|" + statusCode + "|" + transactionDetail);

                            // Receipt mode for vouchers goes to printStruk. openPrintActivity then
                            // only refreshes the balance, because the provider is
                            // voucher_drv_grab.
                            if (printFlag.equals("1")) {
                                if (statusCode.equals("000")) {
                                    cekTransactionStatus = "000";
                                    prabayarStatus = "000";
                                }else{
                                    cekTransactionStatus = "111";
                                    prabayarStatus = "111";
                                }

                                openPrintActivity();
                                return;
                            }

                            if (statusCode.equals("000")) {
                                cekTransactionStatus = "000";
                                prabayarStatus = "000";

                                // Outside receipt mode a successful voucher shows its serial
                                // number as the voucher code in the result dialog.
                                showResultDialog("Transaksi Anda", "SUKSES", "KODE VOUCHER : "+serialNumber);
                                return;
                            }
                        }
                        // Any other voucher outcome, including SUCCESS with a non-000 statusCode,
                        // is shown as GAGAL with code 111.
                        cekTransactionStatus = "111";
                        prabayarStatus = "111";
                        showResultDialog("Transaksi Anda", "GAGAL", "");
                        return;
                    }
                    // Every remaining pulsa code, such as 000, 001, 203 or 892, is handled by
                    // handleResponseStatus.
                    retryStatusCheck();
                    return;
                }

                // Reached only from the 1000 to 1004, 891, 897 and 896 branches, which all end as
                // a failure save with flag "02".
                transactionFlag = "02";

                saveTransaction("GAGAL");
            }
        }
    }

    private class StatusCheckTask extends AsyncTask<String, String, String> {
        /**
         * Queries the status of the purchase by prabayarTraceCode, the trace code taken from the
         * purchase reply. It shows no dialog of its own; the purchase loading dialog is still open
         * while it runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d("PLS_TRACE", "status 2 " + statusCode + "-" + prabayarStatus);
            StringBuilder response_xml = new StringBuilder();
            // Reset so that a failed request leaves "", which onPostExecute answers with the
            // "Koneksi Terputus" dialog.
            cekResponse = "";

            String getIdm = MerchantHelper.getMerchantData(prosesPulsa.this, "idm");
            String getPn = MerchantHelper.getMerchantData(prosesPulsa.this, "pn");
            MerchantHelper.getMerchantData(prosesPulsa.this, "tn");

            Log.d("PLS_TRACE", "Status 2"+" "+prabayarTraceCode+"-"+getIdm);
            try {
                Log.d("PLS_TRACE", "Status 2 try"+" "+prabayarTraceCode+"-"+getIdm);

                // Same envelope as the purchase request, but with the status transaction code, the
                // trace code, and producttype Pulsa.
                String request_xml = "<transaction><transactioncode>" + "pasti-cek-status" + "</transactioncode>"
                        + "<custno>" + MerchantHelper.getMerchantData(prosesPulsa.this, "idm") + "</custno>"
                        + "<custnohp>" + MerchantHelper.getMerchantData(prosesPulsa.this, "nh") + "</custnohp>"
                        + "<custimei>" + MerchantHelper.getMerchantData(prosesPulsa.this, "imei") + "</custimei>"
                        + "<guid>" + MerchantHelper.getUniqueId(prosesPulsa.this, "-") + "</guid>"
                        + "<custpin>" + MerchantHelper.getMerchantData(prosesPulsa.this, "pn") + "</custpin>"
                        + "<tracecode>" + prabayarTraceCode + "</tracecode>"
                        + "<userid>" + getIdm + "</userid>"
                        + "<userpin>" + getPn + "</userpin>"
                        + "<signature>" + signatureKeyField + "</signature>"
                        + "<referencecode>" + referenceKeyField + "</referencecode>"
                        + "<producttype>" + "Pulsa" + "</producttype>"
                        + "</transaction>";

                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL(statusUrl);
                    // Same 180-second read and 10-second connect timeouts as the purchase request.
                    int timeoutSeconds180 = Integer.parseInt("180");
                    // Koneksi HTTPS
                    if (statusUrl.contains("https")) {
                        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeoutSeconds180 * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");

                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(request_xml.length()));
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesPulsa.this, "tn"));

                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());

                        PrintWriter pr = new PrintWriter(out);
                        pr.write(request_xml);
                        pr.flush();
                        pr.close();

                        BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        String line;
                        while ((line = rd.readLine()) != null) {
                            response_xml.append(line);
                        }
                        rd.close();
                    } else { // Koneksi HTTP
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeoutSeconds180 * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");

                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(request_xml.length()));
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesPulsa.this, "tn"));

                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());

                        PrintWriter pr = new PrintWriter(out);
                        pr.write(request_xml);
                        pr.flush();
                        pr.close();

                        BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        String line;
                        while ((line = rd.readLine()) != null) {
                            response_xml.append(line);
                        }
                        rd.close();
                    }

                    cekResponse = response_xml.toString();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                // JSON error replies are not parsed. A login-again message is only logged here,
                // and onPostExecute shows the error text.
                if (cekResponse.contains("{\"status\":\"ERR\"")) {

                    Log.d("PLS_TRACE", "RES Prabayar JSON nih "+cekResponse);

                    if (cekResponse.contains("LOGIN KEMBALI") || cekResponse.contains("LOGIN ULANG")){
                        Log.d("PLS_TRACE", "LOGIN ULANG "+cekResponse);
                    }

                } else {
                    try {
                        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                        try {
                            builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                            // parser tidak mendukung fitur ini
                        }
                        DocumentBuilder builder = builderFactory.newDocumentBuilder();
                        InputSource inputSource = new InputSource();
                        inputSource.setCharacterStream(new StringReader(cekResponse));
                        // Overwrites statusCode, serialNumber and the cek fields. Any tag missing
                        // from the reply leaves the value from the purchase reply in place.
                        NodeList transactionStatusNodes = builder.parse(inputSource).getElementsByTagName("transaction-status");

                        for (int i = 0; i < transactionStatusNodes.getLength(); i++) {
                            Element transactionStatusElement = (Element) transactionStatusNodes.item(i);

                            NodeList tracecodeNodes = transactionStatusElement.getElementsByTagName("tracecode");
                            if (tracecodeNodes.getLength() > 0) {
                                Element tracecodeElement = (Element) tracecodeNodes.item(0);
                                responseTraceCode = getElementText(tracecodeElement);

                                Log.d("PLS_TRACE", "S21 " + responseTraceCode);
                            }

                            NodeList tracecheckNode = transactionStatusElement.getElementsByTagName("checkedtracecode");
                            if (tracecheckNode.getLength() > 0) {
                                Element tracecheckElement = (Element) tracecheckNode.item(0);
                                checkedTraceCode = getElementText(tracecheckElement);

                                Log.d("PLS_TRACE", "S22 " + checkedTraceCode);
                            }

                            NodeList timeNode = transactionStatusElement.getElementsByTagName("transactiontime");
                            if (timeNode.getLength() > 0) {
                                Element timeElement = (Element) timeNode.item(0);
                                cekTransactionTime = getElementText(timeElement);

                                Log.d("PLS_TRACE", "S23 " + cekTransactionTime);
                            }

                            NodeList snCekNodes = transactionStatusElement.getElementsByTagName("transactionstatus");
                            if (snCekNodes.getLength() > 0) {
                                Element snCekElement = (Element) snCekNodes.item(0);
                                cekTransactionStatus = getElementText(snCekElement);

                                Log.d("PLS_TRACE", "S24 " + cekTransactionStatus);
                            }

                            NodeList statusCodeCekNode = transactionStatusElement.getElementsByTagName("statuscode");
                            if (statusCodeCekNode.getLength() > 0) {
                                Element statusCodeCekElement = (Element) statusCodeCekNode.item(0);
                                // statusCode from this reply decides saveTransaction's outcome, so
                                // a check still answering 001 is stored as PENDING without another
                                // query.
                                statusCode = getElementText(statusCodeCekElement);

                                Log.d("PLS_TRACE", "S25 " + statusCode);
                            }

                            NodeList serialNumberCekNode = transactionStatusElement.getElementsByTagName("serialnumber");
                            if (serialNumberCekNode.getLength() > 0) {
                                Element serialNumberCekElement = (Element) serialNumberCekNode.item(0);
                                serialNumber = getElementText(serialNumberCekElement);

                                Log.d("PLS_TRACE", "S26 " + serialNumber);
                            }

                            NodeList useridCekNode = transactionStatusElement.getElementsByTagName("userid");
                            if (useridCekNode.getLength() > 0) {
                                Element useridCekElement = (Element) useridCekNode.item(0);
                                cekUserId = getElementText(useridCekElement);

                                Log.d("PLS_TRACE", "S27 " + cekUserId);
                            }

                            NodeList refcodeCekNode = transactionStatusElement.getElementsByTagName("referencecode");
                            if (refcodeCekNode.getLength() > 0) {
                                Element refcodeCekElement = (Element) refcodeCekNode.item(0);
                                cekReferenceCode = getElementText(refcodeCekElement);

                                Log.d("PLS_TRACE", "S28 " + cekReferenceCode);
                            }

                            NodeList messageNodes = transactionStatusElement.getElementsByTagName("infolpi");
                            if (messageNodes.getLength() > 0) {
                                Element messageElement = (Element) messageNodes.item(0);
                                infoLpi = getElementText(messageElement);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            Log.d("PLS_TRACE", "S2 TANPA Print");

            if (cekResponse.contains("{\"status\":\"ERR\"")) {

                // The purchase loading dialog is still showing here, since this task never creates
                // its own.
                loadingDialog.dismiss();

                if (cekResponse.contains("[")) {
                    appHelper.showJsonErrorArray("finish", cekResponse);
                } else {
                    appHelper.showJsonMessage("finish", cekResponse);
                }

            } else {
                if (cekResponse != null) {

                    if (!cekResponse.equals("")) {
                        Log.d("PLS_TRACE", "Status 2 CEK END"+" "+statusCode);

                        if (printFlag.equals("1")) {
                            Log.d("PLS_TRACE", "Status 2"+" "+retryCount);
                        }else{
                            Log.d("PLS_TRACE", "Status 2"+" "+retryCount);
                        }

                        // Saved whatever the code is. saveTransaction's mapping then chooses
                        // between receipt, result dialog and failure alert.
                        saveTransaction("TIMEOUT");
                        loadingDialog.dismiss();

                    } else {
                        Log.d("PLS_TRACE", "Status 2"+" "+"response_status_pulsa"+" "+"tdk ada");

                        loadingDialog.dismiss();

                        // "Ya" starts CekTransactionTask, which repeats the query with the local
                        // traceCode. "Tidak" points the user to the history and closes the screen.
                        AlertDialog dialogTrx = new AlertDialog.Builder(prosesPulsa.this).create();
                        dialogTrx.setTitle("Koneksi Terputus");
                        dialogTrx.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                        dialogTrx.setButton(DialogInterface.BUTTON_POSITIVE, "Ya",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CekTransactionTask cekTask = new CekTransactionTask();
                                        cekTask.execute();

                                        dialog.dismiss();
                                    }
                                });
                        dialogTrx.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        showToast("Silahkan cek transaksi anda di riwayat transaksi dan mutasi");
                                        finish();
                                    }
                                });
                        dialogTrx.show();
                    }

                } else {
                    // Same dialog as the empty-reply case above.
                    Log.d("PLS_TRACE", "Status 2"+" "+"response_status_pulsa"+" "+"tdk ada");

                    loadingDialog.dismiss();

                    AlertDialog dialogCTrx = new AlertDialog.Builder(prosesPulsa.this).create();
                    dialogCTrx.setTitle("Koneksi Terputus");
                    dialogCTrx.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                    dialogCTrx.setButton(DialogInterface.BUTTON_POSITIVE, "Ya",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CekTransactionTask cekTask = new CekTransactionTask();
                                    cekTask.execute();

                                    dialog.dismiss();
                                }
                            });
                    dialogCTrx.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    showToast("Silahkan cek transaksi anda di riwayat transaksi dan mutasi");
                                    finish();
                                }
                            });
                    dialogCTrx.show();
                }
            }
        }
    }

    private class CekTransactionTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LayoutInflater inflater1 = LayoutInflater.from(prosesPulsa.this);
            View dialogLayout1 = inflater1.inflate(R.layout.start_loading, null);
            // Replaces loadingDialog with a new non-cancelable dialog. The earlier one was already
            // dismissed before the connection-lost dialog appeared.
            loadingDialog = new Dialog(prosesPulsa.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(dialogLayout1);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            cekResponse = "";

            String getIdm = MerchantHelper.getMerchantData(prosesPulsa.this, "idm");
            String getPn = MerchantHelper.getMerchantData(prosesPulsa.this, "pn");
            MerchantHelper.getMerchantData(prosesPulsa.this, "tn");

            try {
                Log.d("PLS_TRACE", "cekTransaksi TRY");

                // Posts to cekUrl, which resolves to the same endpoint as statusUrl.
                String cekUrlField = cekUrl;

                String ckCodeField = "pasti-cek-status";

                // Only the tracecode element differs from StatusCheckTask's request: it carries
                // traceCode instead of prabayarTraceCode.
                String request_xml = "<transaction><transactioncode>" + ckCodeField + "</transactioncode>"
                        + "<custno>" + MerchantHelper.getMerchantData(prosesPulsa.this, "idm") + "</custno>"
                        + "<custnohp>" + MerchantHelper.getMerchantData(prosesPulsa.this, "nh") + "</custnohp>"
                        + "<custimei>" + MerchantHelper.getMerchantData(prosesPulsa.this, "imei") + "</custimei>"
                        + "<guid>" + MerchantHelper.getUniqueId(prosesPulsa.this, "-") + "</guid>"
                        + "<custpin>" + MerchantHelper.getMerchantData(prosesPulsa.this, "pn") + "</custpin>"
                        + "<tracecode>" + traceCode + "</tracecode>"
                        + "<userid>" + getIdm + "</userid>"
                        + "<userpin>" + getPn + "</userpin>"
                        + "<signature>" + signatureKeyField + "</signature>"
                        + "<referencecode>" + referenceKeyField + "</referencecode>"
                        + "<producttype>" + "Pulsa" + "</producttype>"
                        + "</transaction>";

                StringBuilder response_xml = new StringBuilder();

                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL(cekUrlField);
                    // Same 180-second read and 10-second connect timeouts as the other requests.
                    int timeoutSeconds180 = Integer.parseInt("180");
                    // Koneksi HTTPS
                    if (cekUrlField.contains("https")) {
                        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeoutSeconds180 * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");

                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(request_xml.length()));
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesPulsa.this, "tn"));

                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());

                        PrintWriter pr = new PrintWriter(out);
                        pr.write(request_xml);
                        pr.flush();
                        pr.close();

                        BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        String line;
                        while ((line = rd.readLine()) != null) {
                            response_xml.append(line);
                        }
                        rd.close();
                    } else { // Koneksi HTTP
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeoutSeconds180 * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");

                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(request_xml.length()));
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesPulsa.this, "tn"));

                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());

                        PrintWriter pr = new PrintWriter(out);
                        pr.write(request_xml);
                        pr.flush();
                        pr.close();

                        BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        String line;
                        while ((line = rd.readLine()) != null) {
                            response_xml.append(line);
                        }
                        rd.close();
                    }

                    cekResponse = response_xml.toString();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                try {
                    // The body is parsed without checking for the JSON error marker, so such a
                    // reply fails in the parser and is caught below with the fields unchanged.
                    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                    try {
                        builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                        // parser tidak mendukung fitur ini
                    }
                    DocumentBuilder builder = builderFactory.newDocumentBuilder();
                    InputSource inputSource = new InputSource();
                    inputSource.setCharacterStream(new StringReader(cekResponse));
                    NodeList transactionStatusNodes = builder.parse(inputSource).getElementsByTagName("transaction-status");

                    for (int i = 0; i < transactionStatusNodes.getLength(); i++) {
                        Element transactionStatusElement = (Element) transactionStatusNodes.item(i);

                        NodeList tracecodeNodes = transactionStatusElement.getElementsByTagName("tracecode");
                        if (tracecodeNodes.getLength() > 0) {
                            Element tracecodeElement = (Element) tracecodeNodes.item(0);
                            responseTraceCode = getElementText(tracecodeElement);
                            Log.d("PLS_TRACE", "cekTransaksi-1 " + responseTraceCode);
                        }

                        NodeList tracecheckNode = transactionStatusElement.getElementsByTagName("checkedtracecode");
                        if (tracecheckNode.getLength() > 0) {
                            Element tracecheckElement = (Element) tracecheckNode.item(0);
                            checkedTraceCode = getElementText(tracecheckElement);

                            Log.d("PLS_TRACE", "cekTransaksi-2 " + checkedTraceCode);
                        }

                        NodeList timeNode = transactionStatusElement.getElementsByTagName("transactiontime");
                        if (timeNode.getLength() > 0) {
                            Element timeElement = (Element) timeNode.item(0);
                            cekTransactionTime = getElementText(timeElement);

                            Log.d("PLS_TRACE", "cekTransaksi-3 " + cekTransactionTime);
                        }

                        NodeList snCekNodes = transactionStatusElement.getElementsByTagName("transactionstatus");
                        if (snCekNodes.getLength() > 0) {
                            Element snCekElement = (Element) snCekNodes.item(0);
                            cekTransactionStatus = getElementText(snCekElement);

                            Log.d("PLS_TRACE", "cekTransaksi-4 " + cekTransactionStatus);
                        }

                        NodeList statusCodeCekNode = transactionStatusElement.getElementsByTagName("statuscode");
                        if (statusCodeCekNode.getLength() > 0) {
                            Element statusCodeCekElement = (Element) statusCodeCekNode.item(0);
                            // statusCode from this reply replaces the earlier one and decides what
                            // onPostExecute does.
                            statusCode = getElementText(statusCodeCekElement);

                            Log.d("PLS_TRACE", "cekTransaksi-5 " + statusCode);
                        }

                        NodeList serialNumberCekNode = transactionStatusElement.getElementsByTagName("serialnumber");
                        if (serialNumberCekNode.getLength() > 0) {
                            Element serialNumberCekElement = (Element) serialNumberCekNode.item(0);
                            serialNumber = getElementText(serialNumberCekElement);

                            Log.d("PLS_TRACE", "cekTransaksi-6 " + serialNumber);
                        }

                        NodeList useridCekNode = transactionStatusElement.getElementsByTagName("userid");
                        if (useridCekNode.getLength() > 0) {
                            Element useridCekElement = (Element) useridCekNode.item(0);
                            cekUserId = getElementText(useridCekElement);

                            Log.d("PLS_TRACE", "cekTransaksi-7 " + cekUserId);
                        }

                        NodeList refcodeCekNode = transactionStatusElement.getElementsByTagName("referencecode");
                        if (refcodeCekNode.getLength() > 0) {
                            Element refcodeCekElement = (Element) refcodeCekNode.item(0);
                            cekReferenceCode = getElementText(refcodeCekElement);

                            Log.d("PLS_TRACE", "cekTransaksi-8 " + cekReferenceCode);
                        }

                        NodeList messageNodes = transactionStatusElement.getElementsByTagName("infolpi");
                        if (messageNodes.getLength() > 0) {
                            Element messageElement = (Element) messageNodes.item(0);
                            infoLpi = getElementText(messageElement);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("PLS_TRACE", "cekTransaksi done");

            // Any non-empty reply is handled here. 1000 to 1004 show the server message, 889 shows
            // a connection toast, and every other code is saved through saveTransaction.
            if (!cekResponse.equals("") && cekResponse != null) {
                if (statusCode.equals("1000") || statusCode.equals("1001") || statusCode.equals("1002")
                        || statusCode.equals("1003") || statusCode.equals("1004")){

                    MerchantHelper bpm = new MerchantHelper(prosesPulsa.this);
                    bpm.showMessageAlert(infoLpi);
                    loadingDialog.dismiss();
                    finish();
                } else {
                    if (statusCode.equals("889")) {
                        showToast("Transaksi anda gagal, cek koneksi anda");
                        loadingDialog.dismiss();

                        finish();
                    } else {
                        // Marks the result as coming from the manual check before saveTransaction
                        // runs.
                        cekFlag = "02";

                        saveTransaction("STATUS");

                        loadingDialog.dismiss();
                    }
                }

                Log.d("PLS_TRACE", "cekTransaksi-response prabayar cek " + cekResponse);
                Log.d("PLS_TRACE", "cekTransaksi-cek status pasti" + statusCode);
            } else {
                Log.d("PLS_TRACE", "cekTransaksi-response_status_pulsa transaksi tdk ada");

                // No reply again: the user is told to check the history, and the screen closes
                // without updating the pending rows.
                showToast("TIME OUT!, cek koneksi dan riwayat mutasi");
                loadingDialog.dismiss();
                finish();
            }
        }

    }

    /**
     * Connectivity probe used by startTransaction before any row is written.
     */
    public class NetworkChecker {
        private Context context;

        public NetworkChecker(Context context) {
            this.context = context;
        }

        public boolean isConnected() {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network, which counts as
            // offline here.
            return activeNetwork != null && activeNetwork.isConnected();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the sync helper opened in onCreate before the activity is torn down.
        syncTask.close();
        super.onDestroy();

    }
}
