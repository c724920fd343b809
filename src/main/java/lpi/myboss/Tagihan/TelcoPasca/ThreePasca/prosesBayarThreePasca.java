/*
 * Takes a postpaid bill payment whose details arrive as Intent extras, records it locally as
 * PENDING, posts it to the server as XML, then settles the local record from the server's answer.
 * onCreate checks connectivity, and insertPendingTransaction writes one row each to tabel_riwayat
 * and tabel_riwayat_tagihan under a fresh traceCode before PaymentTask sends the request. The
 * reply goes straight to updateTransactionStatus for the update-app, other-device and timeout
 * cases, or through scheduleStatusCheck to a delayed status query whose reply does. The steps
 * share state only through activity fields, chiefly traceCode, both row ids and transactionStatus,
 * so the insert must come before any update.
 */
package lpi.myboss.Tagihan.TelcoPasca.ThreePasca;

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
 * Activity untuk memproses pembayaran tagihan Telco Pasca Three.
 */
public class prosesBayarThreePasca extends Activity {

    /** URL endpoint pembayaran. */
    final String urlPayment = MerchantHelper.replaceBaseUrl(this, MerchantHelper.pamPayUrl);

    /** URL endpoint cek status transaksi. */
    final String urlStatusCheck = MerchantHelper.replaceBaseUrl(this, MerchantHelper.trxMutationUrl);

    int timeoutMs = 60000;

    /** Versi aplikasi yang dikirim sebagai versionkey. */
    String appVersion = "3.0.250219.0";

    /** Dialog loading yang muncul selama proses bayar/cek status. */
    Dialog loadingDialog;

    /**
     * Helper kept for the activity's lifetime: it supplies the current date-time string captured
     * in onCreate and the IMEI placed in the payment XML, and shows the JSON error dialogs when
     * the payment reply is a JSON error instead of XML.
     */
    MerchantHelper prefsHelper;

    /**
     * Opens the SQLite database that onCreate stores in the database field; every insert, update
     * and delete in this activity goes through that one handle.
     */
    private DatabaseHelper dbHelper;

    /**
     * Opened in onCreate and closed in onDestroy; the two calls are paired, so moving one without
     * the other leaves the helper open or closes it twice.
     */
    private DataSyncHelper setupHelper;

    /** Database SQLite untuk tabel riwayat. */
    SQLiteDatabase database;

    /** Status riwayat: SUKSES, PENDING atau GAGAL. */
    String status;

    /** Kode status transaksi ("000" sukses, "001"-"003" pending, lainnya gagal). */
    String transactionStatus;

    /** Teks status: SUKSES, terkirim atau GAGAL. */
    String statusText;

    /** Tanggal dan waktu saat ini dalam format string. */
    String currentDateTime;

    /** Flag cetak dari intent: "1" = cetak nota. */
    String printFlag;

    // Data dari intent
    String tracecodeIntent;
    /**
     * The extras below are copied once in onCreate; the payment XML, the history rows and the
     * print screen all read these fields rather than the Intent.
     */
    String transactionTimeIntent;
    String inquiryCode;
    String inquiryExpired;
    String nominalIntent;
    String adminFeeIntent;
    String adminFeeOriIntent;
    String accName;
    String billingPeriodIntent;
    String ref1;
    String ref2;
    String ref3;
    String productCode;
    String accNumber1;
    String accNumber2;
    String accNumber3;
    String contactNumber;
    String tanggalTagihan;
    String namaToko;
    String alamatToko;
    String pin;
    /**
     * Amounts from the inquiry step; inquiryTotalBayar is stored in tabel_riwayat with a "Rp. "
     * prefix (for example "75000" becomes "Rp. 75000") and unprefixed in total_bayar of
     * tabel_riwayat_tagihan.
     */
    String inquiryNominal;
    String inquiryAdminFee;
    String inquiryTotalBayar;
    String providerName;

    /** Metode transaksi dari intent. */
    String metodeTransaksi = "saldo";

    /**
     * Sent as gpslat, gpslong and mocklocation in the payment XML; they become "0", "0" and "2"
     * only when reading the extras throws.
     */
    String latitude;
    String longitude;
    String mockLocation;

    /** Kode trace transaksi yang di-generate untuk tracking. */
    String traceCode;

    /** Status awal saat insert ke database. */
    String transactionStatusInit;
    /**
     * Paired with transactionStatusInit ("002"): the status and code written into both history
     * rows before the server has answered.
     */
    String statusInit;

    /** Waktu saat transaksi disimpan, format dd.MM.yy HH:mm. */
    String transactionTimeNow;

    /** ID baris riwayat di database setelah insert. */
    String riwayatRowIdText;
    /**
     * Text copies of the row ids returned by SQLiteDatabase.insert, where -1 means the insert
     * failed; insertPendingTransaction compares these strings with "-1".
     */
    String tagihanRowIdText;
    /**
     * Row id of the tabel_riwayat row; updateTransactionStatus targets exactly this row with
     * "rowid=" so the pending entry is overwritten in place.
     */
    long riwayatRowId;
    /**
     * Row id of the tabel_riwayat_tagihan row, used the same way for the second table.
     */
    long tagihanRowId;

    /** Respons dari request pembayaran. */
    String paymentResponse = "";

    /** Respons dari request cek status. */
    String cekResponse;

    // Data dari respons server
    String tracecodeResponse;
    /**
     * Raw transactionstatus from the latest parsed reply; PaymentTask.onPostExecute branches on it
     * for "890" and "900", and scheduleStatusCheck checks it for "203".
     */
    String transactionStatusResponse;
    String transactionTimeResponse;
    String inquiryCodeResponse;
    String responseCode;
    String referenceCode;
    String responseStatus;
    String responseTime;
    String accNumber1Response;
    String accNumber2Response;
    String accNumber3Response;
    String contactNumberResponse;
    /**
     * Balance reported in the reply; saveBalanceAndFinish writes it to the screen, tabel_setting
     * and SharedPreferences only when it is non-null and non-empty.
     */
    String balance;
    String nominalResponse;
    String adminFeeResponse;
    String billingPeriodResponse;
    String ref1Response;
    String ref2Response;
    String ref3Response;
    String infoResponse;
    String additionalDataResponse;
    String infoLpiResponse;
    String noResiResponse;
    /**
     * namaOperator, namaBiller, referenceBpjs and tarifDaya are passed to the print screen; the
     * parsers fall back to fixed strings when the first three are missing from the reply.
     */
    String namaOperator;
    String namaBiller;
    String referenceBpjs;
    String tarifDaya;

    /** Waktu transaksi yang sudah diformat untuk disimpan. */
    String transactionTimeFormatted;

    /**
     * Values read in updateTransactionStatus: the first ones appear in its log output, and
     * errorCode equal to "890" suppresses the "Transaksi terkirim" toast on the timed-out 002
     * path.
     */
    String accNumber;
    String nominal;
    String tracecodeTransaksi;
    String errorCode;
    String priceValue;
    String snid;

    /** Step proses pembayaran: "02" setelah timeout/gagal. */
    String paymentStep = "01";

    /** Step proses pengecekan status. */
    String checkStep = "01";

    /** Step proses error. */
    String errorStep = "01";

    /**
     * Cek koneksi internet menggunakan NetworkInfo.
     */
    public class ConnectivityChecker {
        /**
         * Context used only to look up the connectivity system service.
         */
        private Context context;

        /**
         * Takes the activity itself in this file, so the checker lives no longer than the screen.
         */
        public ConnectivityChecker(Context context) {
            this.context = context;
        }

        /**
         * Reports online only when an active network exists and says it is connected; with no
         * active network getActiveNetworkInfo returns null and the result is false.
         */
        public boolean isOnline() {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return (netInfo != null && netInfo.isConnected());
        }
    }

    /**
     * Flow utama saat activity dibuka:
     * 1. Ambil parameter dari intent
     * 2. Kalau activity di-recreate (savedInstanceState tidak null) -> finish() tanpa kirim ulang,
     *    kalau tidak -> cek koneksi online
     * 3. Kalau online -> lanjut ke insertPendingTransaction (simpan ke database dulu)
     * 4. Kalau offline -> tampil Toast "No Internet!" lalu finish()
     *
     * @param savedInstanceState State sebelumnya jika activity di-recreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base call must come first; the activity then sets up analytics, the database helpers
        // and the Intent fields before deciding whether to send anything.
        super.onCreate(savedInstanceState);

        // Initialises analytics for this context; the returned instance is not kept.
        FirebaseAnalytics.getInstance(this);
        dbHelper = new DatabaseHelper(this);
        setupHelper = new DataSyncHelper(this);
        setupHelper.open();
        database = dbHelper.getReadableDatabase();
        prefsHelper = new MerchantHelper(this);

        // Captured once, so the datetime column holds the same value on the pending insert and on
        // the later update.
        currentDateTime = prefsHelper.currentDateTime();
        printFlag = getIntent().getStringExtra("print");
        tracecodeIntent = getIntent().getStringExtra("tracecode");
        transactionTimeIntent = getIntent().getStringExtra("transactiontime");
        inquiryCode = getIntent().getStringExtra("inquirycode");
        inquiryExpired = getIntent().getStringExtra("inquiryexpired");
        nominalIntent = getIntent().getStringExtra("nominal");
        adminFeeIntent = getIntent().getStringExtra("adminfee");
        adminFeeOriIntent = getIntent().getStringExtra("adminfeeori");
        accName = getIntent().getStringExtra("accname");
        billingPeriodIntent = getIntent().getStringExtra("billingperiod");
        ref1 = getIntent().getStringExtra("ref1");
        ref2 = getIntent().getStringExtra("ref2");
        ref3 = getIntent().getStringExtra("ref3");
        productCode = getIntent().getStringExtra("productcode");
        accNumber1 = getIntent().getStringExtra("accnumber1");
        accNumber2 = getIntent().getStringExtra("accnumber2");
        accNumber3 = getIntent().getStringExtra("accnumber3");
        contactNumber = getIntent().getStringExtra("contactnumber");
        tanggalTagihan = getIntent().getStringExtra("inquiry_tanggal_tagihan");
        namaToko = getIntent().getStringExtra("inquiry_nama_toko");
        alamatToko = getIntent().getStringExtra("inquiry_alamat_toko");
        pin = getIntent().getStringExtra("pin");
        inquiryNominal = getIntent().getStringExtra("inquiry_nominal");
        inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
        inquiryTotalBayar = getIntent().getStringExtra("inquiry_total_bayar");
        printFlag = getIntent().getStringExtra("print");
        providerName = getIntent().getStringExtra("provider_name");

        // The method sent as applicable in the payment XML; "saldo" is assigned only when reading
        // the extra throws.
        try {
            metodeTransaksi = getIntent().getStringExtra("metode_transaksi");
        } catch (Exception e) {
            metodeTransaksi = "saldo";
        }

        try {
            latitude = getIntent().getStringExtra("lat");
            longitude = getIntent().getStringExtra("long");
            mockLocation = getIntent().getStringExtra("mocklocation");
        } catch (Exception ex) {
            latitude = "0";
            longitude = "0";
            mockLocation = "2";
        }

        // savedInstanceState is null only on a fresh launch; a recreated instance finishes instead
        // of inserting and posting again, so one launch sends at most one payment request.
        if (savedInstanceState == null) {
            ensureOnlineThenSave();
        } else {
            finish();
        }
    }

    /**
     * Cek koneksi internet, baru simpan transaksi.
     * Kalau offline, tampil Toast "No Internet!" dan finish().
     */
    private void ensureOnlineThenSave() {
        // Connectivity is checked before anything is written, so an offline attempt leaves no
        // PENDING rows behind.
        ConnectivityChecker cc = new ConnectivityChecker(this);
        if (cc.isOnline()) {
            insertPendingTransaction();
        } else {
            Toast.makeText(this, "No Internet!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Buka halaman print nota, lalu simpan saldo (status 000-003) atau tarik saldo terbaru.
     */
    private void openPrintScreen() {
        // Hands every value the receipt needs to printPembayaranThreePasca; the extra keys keep
        // their listrik_pasca_ names and must match the keys that screen reads.
        Intent openPrintActivity = new Intent(this, printPembayaranThreePasca.class);
        openPrintActivity.putExtra("nama_toko", namaToko);
        openPrintActivity.putExtra("alamat_toko", alamatToko);
        openPrintActivity.putExtra("status_transaksi", status);
        openPrintActivity.putExtra("inquiry_transactionstatus", transactionStatus);
        openPrintActivity.putExtra("inquiry_transactiontime", transactionTimeResponse);
        openPrintActivity.putExtra("inquiry_expired", inquiryExpired);
        openPrintActivity.putExtra("listrik_pasca_nominal", inquiryNominal);
        openPrintActivity.putExtra("listrik_pasca_adminfee", inquiryAdminFee);
        openPrintActivity.putExtra("new_total_bayar", inquiryTotalBayar);
        openPrintActivity.putExtra("listrik_pasca_accname", accName);
        // The billing period shown on the receipt is the inquiry date extra, not the billingperiod
        // value parsed from the reply.
        openPrintActivity.putExtra("listrik_pasca_billingperiod", tanggalTagihan);
        openPrintActivity.putExtra("listrik_pasca_accnumber1", accNumber1);
        openPrintActivity.putExtra("provider_name", providerName);
        openPrintActivity.putExtra("tarif_daya", tarifDaya);
        openPrintActivity.putExtra("listrik_pasca_noresi", noResiResponse);
        openPrintActivity.putExtra("listrik_pasca_namaoperator", namaOperator);
        openPrintActivity.putExtra("listrik_pasca_namabiller", namaBiller);
        openPrintActivity.putExtra("reference_telco", referenceBpjs);
        // Started for a result with request code 100; right after launching it, this activity
        // either saves the balance and finishes or refreshes the balance.
        startActivityForResult(openPrintActivity, 100);

        // Codes "000" to "003" use the balance from the reply; any other code asks the server for
        // the current balance instead.
        if (transactionStatus.equals("000") || transactionStatus.equals("001")
                || transactionStatus.equals("002") || transactionStatus.equals("003")) {
            saveBalanceAndFinish();
        } else {
            refreshBalance();
        }
    }


    /**
     * Tarik saldo terbaru dari server untuk update tampilan.
     */
    private void refreshBalance() {
        // Asks MerchantHelper for the current balance and applies it asynchronously in the
        // callback, independent of the payment reply.
        MerchantHelper merchantHelper = new MerchantHelper(this);
        merchantHelper.refreshBalance(new MerchantHelper.ResultCallback() {
            // The callback parameters status and balance shadow the activity fields of the same
            // names, so inside this method they are the server's balance answer, not the parsed
            // payment reply.
            @Override
            public void onResult(String status, String balance) {
                try {
                    Log.d("REFSALDO", "Status " + status);
                    if (status.equals("OK")) {
                        Log.d("REFSALDO", "FRS " + balance);
                        // Formats with US grouping: "150000" parses to 150000.0 and is shown as
                        // "Rp. 150,000"; a null status or non-numeric balance throws and only
                        // reaches the log below.
                        Double numSaldoDouble = Double.parseDouble(balance);
                        DecimalFormat decim = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                        String numSaldo = "Rp. " + decim.format(numSaldoDouble);
                        // Stores the raw text in the tabel_setting row whose kode is 'saldo', then
                        // pushes the formatted text through the static setter on
                        // TagihanThreePasca.
                        database.execSQL("UPDATE tabel_setting SET text1='" + balance + "' WHERE kode ='saldo'");
                        TagihanThreePasca.setBalanceText(numSaldo);
                    } else {
                        Log.d("REFSALDO", "NULL FRS " + balance);
                    }
                } catch (Exception e) {
                    Log.e("REFSALDO", e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Parse transaction time -> format dd.MM.yy HH:mm.
     * Set status teks (SUKSES/GAGAL/PENDING).
     * Update kedua tabel (riwayat + riwayat_tagihan).
     * Kalau print=1, buka halaman print; selain itu simpan saldo atau tampil info cek mutasi.
     *
     * @param pesan Label pemanggil (tidak dipakai).
     */
    private void updateTransactionStatus(String pesan) {
        // Called with the final or best-known code in transactionStatus, which must be non-null
        // here; it derives the display status, rewrites both pending rows and decides which screen
        // or dialog follows.
        Log.d("PLS_TRACE", "saveTransaksi - UPDATE");

        // Without a server time the local insert time is stored, keeping the dd.MM.yy HH:mm format
        // of the rows.
        if (transactionTimeResponse == null || transactionTimeResponse.equals("")) {
            transactionTimeFormatted = transactionTimeNow;
        } else {
            // A server time of "250305143000" parses as 25-03-05 14:30 and is stored as "05.03.25
            // 14:30"; text that does not match the pattern, such as the local time set on the
            // timeout path, fails to parse and leaves the local insert time.
            String dateFormat = "yyMMddHHmmSS";
            SimpleDateFormat userSdf = new SimpleDateFormat(dateFormat);
            Date dateTrx = null;
            try {
                dateTrx = userSdf.parse(transactionTimeResponse != null && !transactionTimeResponse.isEmpty() ? transactionTimeResponse : responseTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            transactionTimeFormatted = dateTrx != null ? new SimpleDateFormat("dd.MM.yy HH:mm").format(dateTrx) : transactionTimeNow;
        }
        Log.d("PLS_TRACE", "saveTransaksi - " + transactionTimeFormatted);

        // Only "000" counts as success; "001", "002" and "003" are pending with statusText
        // "terkirim"; every other code, including "890", "900" and "203", becomes GAGAL.
        if (transactionStatus.equals("000")) {
            statusText = "SUKSES";
            status = "SUKSES";
        } else if (transactionStatus.equals("001") || transactionStatus.equals("002") || transactionStatus.equals("003")) {
            statusText = "terkirim";
            status = "PENDING";
        } else {
            status = "GAGAL";
            statusText = "GAGAL";
        }

        if (!riwayatRowIdText.equals("") || riwayatRowIdText != null && !tagihanRowIdText.equals("") || tagihanRowIdText != null) {
            Log.d("PLS_TRACE","saveTransaksi - id1 : " + riwayatRowIdText + "&&accnumber : " + accNumber +
                    "&&nominal : " + nominal +
                    "&&transactiontime : " + transactionTimeFormatted +
                    "&&transactionstatus : " + transactionStatus +
                    "&&status : " + status +
                    "&&info : " + snid +
                    "&&detail_transaksi : pulsa&&datetime : "
                    + currentDateTime + "&&tracecode : " + traceCode);

            Log.d("PLS_TRACE","saveTransaksi - id2 : " + tagihanRowIdText +
                    "&&nohp : " + accNumber +
                    "&&nominal : " + nominal +
                    "&&harga : " + priceValue +
                    "&&wkt_transaksi : " + transactionTimeFormatted +
                    "&&wkt_sukses :  &&tracecode_transaksi : " + tracecodeTransaksi + " atau " + traceCode +
                    "&&statuscode : " + transactionStatus +
                    "&&snid : " + snid +
                    "&&datetime : " + currentDateTime +
                    "&&tracecode : " + traceCode);

            // Same columns as the insert except tracecode, so the row keeps the traceCode it was
            // created with while its time, code and status are replaced.
            ContentValues riwayatContentValues = new ContentValues();
            riwayatContentValues.put("accnumber", accNumber1);
            riwayatContentValues.put("nominal", "Rp. " + inquiryTotalBayar);
            riwayatContentValues.put("transactiontime", transactionTimeFormatted);
            riwayatContentValues.put("transactionstatus", transactionStatus);
            riwayatContentValues.put("status", status);
            riwayatContentValues.put("display_product", providerName);
            riwayatContentValues.put("info", tanggalTagihan);
            riwayatContentValues.put("detail_transaksi", "tagihan");
            riwayatContentValues.put("datetime", currentDateTime);
            database.update("tabel_riwayat", riwayatContentValues, "rowid=" + riwayatRowId, null);

            // Response fields replace the "-" placeholders written at insert; nominal, adminfee
            // and total_bayar still come from the inquiry extras, not from the reply.
            ContentValues riwayatTagihanContentValues = new ContentValues();
            riwayatTagihanContentValues.put("inquirycode", inquiryCodeResponse);
            riwayatTagihanContentValues.put("responsecode", transactionStatus);
            riwayatTagihanContentValues.put("referencecode", referenceCode);
            riwayatTagihanContentValues.put("responsestatus", responseStatus);
            riwayatTagihanContentValues.put("responsetime", transactionTimeFormatted);
            riwayatTagihanContentValues.put("accnumber1", accNumber1);
            riwayatTagihanContentValues.put("accnumber2", accNumber2);
            riwayatTagihanContentValues.put("accnumber3", accNumber3);
            riwayatTagihanContentValues.put("contactnumber", contactNumberResponse);
            riwayatTagihanContentValues.put("nominal", inquiryNominal);
            riwayatTagihanContentValues.put("adminfee", inquiryAdminFee);
            riwayatTagihanContentValues.put("billingperiod", tanggalTagihan);
            riwayatTagihanContentValues.put("ref1", ref1Response);
            riwayatTagihanContentValues.put("ref2", ref2Response);
            riwayatTagihanContentValues.put("ref3", ref3Response);
            riwayatTagihanContentValues.put("info", infoResponse);
            riwayatTagihanContentValues.put("additionaldata", additionalDataResponse);
            riwayatTagihanContentValues.put("tanggal_transaksi", transactionTimeFormatted);
            riwayatTagihanContentValues.put("total_bayar", inquiryTotalBayar);
            riwayatTagihanContentValues.put("accname", accName);
            riwayatTagihanContentValues.put("status", status);
            riwayatTagihanContentValues.put("display_product", providerName);
            riwayatTagihanContentValues.put("datetime", currentDateTime);
            database.update("tabel_riwayat_tagihan", riwayatTagihanContentValues, "rowid=" + tagihanRowId, null);
        }

        Log.d("PLS_TRACE", "saveTransaksi - statuscode : " + transactionStatus);
        // With print flag "1", codes "000", "001" and "003" always open the receipt, and "002"
        // does so only when paymentStep is not "02", i.e. when it came from a status check rather
        // than the local timeout path.
        if (printFlag.equals("1")) {
            if (transactionStatus.equals("000")) {
                String statusCode = "000";
                openPrintScreen();
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN " + statusCode);
                return;
            } else if (transactionStatus.equals("001")) {
                String statusCode = "001";
                openPrintScreen();
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN " + statusCode);
                return;
            } else if (transactionStatus.equals("002")) {
                String statusCode = "002";
                // paymentStep is "02" only after the timeout, update-app or other-device branches;
                // a timed-out 002 skips the receipt and falls through to refreshBalance at the
                // end, leaving the caller's dialog in charge.
                if (paymentStep.equals("01") || !paymentStep.equals("02")) {
                    openPrintScreen();
                    Log.d("PLS_TRACE", "saveTransaksi - SIMPAN " + statusCode);
                    return;
                }
            } else if (transactionStatus.equals("003")) {
                String statusCode = "003";
                openPrintScreen();
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN " + statusCode);
                return;
            } else {
                // Any other code is a failure: errorStep is set, the balance is re-read and the
                // user is told to check their mutation list before the activity closes on OK.
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN GAGAL Transaksi");
                errorStep = "02";

                refreshBalance();
                AlertDialog alert = new AlertDialog.Builder(prosesBayarThreePasca.this).create();
                alert.setTitle("INFO");
                alert.setMessage("Silahkan Cek Mutasi Anda");
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alert.show();
                return;
            }
        } else {
            // Without printing, codes "000", "001" and "003", and a 002 from a status check, save
            // the reply's balance and finish immediately.
            if (transactionStatus.equals("000") || transactionStatus.equals("001")) {
                saveBalanceAndFinish();
                return;
            } else if (transactionStatus.equals("002")) {
                if (paymentStep.equals("01") || !paymentStep.equals("02")) {
                    saveBalanceAndFinish();
                    Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                    return;
                }
                // A timed-out 002 stays on screen and only shows this toast, then reaches
                // refreshBalance below.
                if (!"890".equals(errorCode)) {
                    Toast.makeText(this, "Transaksi terkirim", Toast.LENGTH_LONG).show();
                }
            } else if (transactionStatus.equals("003")) {
                saveBalanceAndFinish();
                return;
            } else {
                // Failure without printing shows the same dialog; unlike the print branch it does
                // not return, so refreshBalance at the end also runs.
                errorStep = "02";
                AlertDialog alert = new AlertDialog.Builder(prosesBayarThreePasca.this).create();
                alert.setTitle("INFO");
                alert.setMessage("Silahkan Cek Mutasi Anda");
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alert.show();
            }
        }
        // Reached only by a timed-out 002 in either branch and by a failure without printing;
        // every other outcome has already returned.
        refreshBalance();
    }

    /**
     * Simpan transaksi berstatus PENDING (002) ke tabel riwayat dan riwayat tagihan,
     * lalu kirim request pembayaran.
     */
    private void insertPendingTransaction() {
        // Creates the local record before contacting the server, so a payment that is sent always
        // has a row to update, even if the reply never arrives.
        Log.d("PLS_TRACE", "Simpan Transaksi");
        // The 32 hex digits of a random UUID with the dashes removed, followed by the merchant
        // "idm" value; for example "123e4567-e89b-12d3-a456-426614174000" gives
        // "123e4567e89b12d3a456426614174000" plus that suffix. The value keys both rows and is
        // sent as tracekey and as the status-check tracecode.
        traceCode = UUID.randomUUID().toString().replaceAll("-", "") + MerchantHelper.getMerchantData(this, "idm");
        transactionStatusInit = "002";
        statusInit = "PENDING";
        Log.d("PLS_TRACE", "PLS_TRACE " + traceCode);

        // Local time in the default locale; it is also the fallback time in
        // updateTransactionStatus and the time assigned on the timeout path.
        String tanggal = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault()).format(new Date());
        transactionTimeNow = tanggal;

        // Summary row for the history list, written with code "002" and status PENDING until the
        // server answers.
        ContentValues riwayatContentValues = new ContentValues();
        riwayatContentValues.put("tracecode", traceCode);
        riwayatContentValues.put("accnumber", accNumber1);
        riwayatContentValues.put("nominal", "Rp. " + inquiryTotalBayar);
        riwayatContentValues.put("transactiontime", transactionTimeNow);
        riwayatContentValues.put("transactionstatus", transactionStatusInit);
        riwayatContentValues.put("status", statusInit);
        riwayatContentValues.put("display_product", providerName);
        riwayatContentValues.put("info", tanggalTagihan);
        riwayatContentValues.put("detail_transaksi", "tagihan");
        riwayatContentValues.put("datetime", currentDateTime);
        riwayatRowId = database.insert("tabel_riwayat", null, riwayatContentValues);

        // Detail row; fields only the server can supply get "-" here and are replaced by
        // updateTransactionStatus.
        ContentValues riwayatTagihanContentValues = new ContentValues();
        riwayatTagihanContentValues.put("tracecode", traceCode);
        riwayatTagihanContentValues.put("inquirycode", "-");
        riwayatTagihanContentValues.put("responsecode", transactionStatusInit);
        riwayatTagihanContentValues.put("referencecode", "-");
        riwayatTagihanContentValues.put("responsestatus", "-");
        riwayatTagihanContentValues.put("responsetime", "-");
        riwayatTagihanContentValues.put("accnumber1", accNumber1);
        riwayatTagihanContentValues.put("accnumber2", accNumber2);
        riwayatTagihanContentValues.put("accnumber3", accNumber3);
        riwayatTagihanContentValues.put("contactnumber", "-");
        riwayatTagihanContentValues.put("nominal", inquiryNominal);
        riwayatTagihanContentValues.put("adminfee", inquiryAdminFee);
        riwayatTagihanContentValues.put("billingperiod", tanggalTagihan);
        riwayatTagihanContentValues.put("ref1", ref1);
        riwayatTagihanContentValues.put("ref2", ref2);
        riwayatTagihanContentValues.put("ref3", ref3);
        riwayatTagihanContentValues.put("info", "-");
        riwayatTagihanContentValues.put("additionaldata", "-");
        riwayatTagihanContentValues.put("tanggal_transaksi", transactionTimeNow);
        riwayatTagihanContentValues.put("total_bayar", inquiryTotalBayar);
        riwayatTagihanContentValues.put("accname", accName);
        riwayatTagihanContentValues.put("status", statusInit);
        riwayatTagihanContentValues.put("display_product", providerName);
        riwayatTagihanContentValues.put("datetime", currentDateTime);
        tagihanRowId = database.insert("tabel_riwayat_tagihan", null, riwayatTagihanContentValues);

        // A failed insert returns -1, which becomes the text "-1".
        riwayatRowIdText = String.valueOf(riwayatRowId);
        tagihanRowIdText = String.valueOf(tagihanRowId);

        // If either insert failed the payment is not sent: rows saved under this traceCode are
        // deleted, the user is told to retry and the activity closes.
        if (riwayatRowIdText.equals("-1") || tagihanRowIdText.equals("-1")) {
            if (riwayatRowIdText.equals("") &&
                    (riwayatRowIdText == null || tagihanRowIdText.equals("")) &&
                    tagihanRowIdText == null) {
                if (!riwayatRowIdText.equals("") || riwayatRowIdText != null) {
                    database.delete("tabel_riwayat", "tracecode=?", new String[]{traceCode});
                } else if (!tagihanRowIdText.equals("") || tagihanRowIdText != null) {
                    database.delete("tabel_riwayat_tagihan", "tracecode=?", new String[]{traceCode});
                }
            } else {
                // Both tables are cleared by traceCode because one of the two inserts may have
                // succeeded, and a lone row would show a payment that never went out.
                database.delete("tabel_riwayat", "tracecode=?", new String[]{traceCode});
                database.delete("tabel_riwayat_tagihan", "tracecode=?", new String[]{traceCode});
            }
            Toast.makeText(this, "Transaksi GAGAL dilakukan, silahkan coba kembali", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Sent only after both rows exist, so every later update by row id has a target.
            new PaymentTask().execute();
        }
    }

    /**
     * AsyncTask untuk mengirim request pembayaran ke server.
     * Flow:
     * onPreExecute -> tampilkan loading dialog
     * doInBackground -> bangun XML, POST ke server, parse response
     * onPostExecute -> proses hasil (sukses/gagal/timeout/device beda)
     */
    private class PaymentTask extends AsyncTask<String, String, String> {
        /**
         * Shows a non-cancelable loading dialog and stores it in the shared loadingDialog field;
         * that instance stays up through the delayed status check, and the next onPostExecute that
         * runs dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LayoutInflater inflater = LayoutInflater.from(prosesBayarThreePasca.this);
            View custom = inflater.inflate(R.layout.pls_loading, null);
            loadingDialog = new Dialog(prosesBayarThreePasca.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(custom);

            ImageView gifImageView = (ImageView)custom.findViewById(R.id.siapboss);
            gifImageView.setImageResource(R.drawable.siapboss_lp);

            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        /**
         * Bangun XML, POST ke server, parse response pembayaran.
         * Kalau respons berupa JSON error atau terjadi masalah, parsing dilewati.
         *
         * @param h Array parameter (tidak dipakai).
         * @return selalu null.
         */
        protected String doInBackground(String...h) {
            // Reset to empty so onPostExecute can tell "no reply" apart: an IOException leaves
            // this empty and leads to the timeout branch.
            paymentResponse = "";
            String userId = MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "idm");
            String userPin = MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "pn");
            // The result of this read is discarded; the same key is read again for the request
            // header.
            MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "tn");

            try {
                // Fixed values sent unchanged as referencecode and signature in every request of
                // this activity.
                String reference = "921837236491823718237918237";
                String signature = "YOUR_SIGNATURE";
                String phoneNumber = MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "idm");
                String phFlag = MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "nh");
                String imei = MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "imei");
                String guid = MerchantHelper.getUniqueId(prosesBayarThreePasca.this, "-");
                String pn = MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "pn");
                String versionkey = appVersion;
                String imeiJson = prefsHelper.getImei();
                String tracekey = traceCode;

                // transactioncode "pasti-pembayaran" marks a payment; tracekey carries the local
                // traceCode, which StatusCheckTask later uses to query this transaction, and
                // inquirycode links it to the earlier inquiry.
                String paramRequest = "<transaction>"+
                        "<transactioncode>pasti-pembayaran</transactioncode>"+
                        "<custno>"+phoneNumber+"</custno>"+
                        "<custnohp>"+phFlag+"</custnohp>"+
                        "<custimei>"+imei+"</custimei>"+
                        "<guid>"+guid+"</guid>"+
                        "<custpin>"+pn+"</custpin>"+
                        "<versionkey>"+versionkey+"</versionkey>"+
                        "<imei>"+imeiJson+"</imei>"+
                        "<tracekey>"+tracekey+"</tracekey>"+
                        "<userid>"+userId+"</userid>"+
                        "<userpin>"+userPin+"</userpin>"+
                        "<signature>"+signature+"</signature>"+
                        "<referencecode>"+reference+"</referencecode>"+
                        "<productcode>"+productCode+"</productcode>"+
                        "<applicable>"+metodeTransaksi+"</applicable>"+
                        "<accnumber1>"+accNumber1+"</accnumber1>"+
                        "<accnumber2>"+accNumber2+"</accnumber2>"+
                        "<accnumber3>"+accNumber3+"</accnumber3>"+
                        "<contactnumber>"+contactNumber+"</contactnumber>"+
                        "<nominal>"+nominalIntent+"</nominal>"+
                        "<adminfee>"+adminFeeIntent+"</adminfee>"+
                        "<adminfeejatis>"+adminFeeOriIntent+"</adminfeejatis>"+
                        "<ref1>"+ref1+"</ref1>"+
                        "<ref2>"+ref2+"</ref2>"+
                        "<ref3>"+ref3+"</ref3>"+
                        "<inquirycode>"+inquiryCode+"</inquirycode>"+
                        "<gpslat>" + latitude + "</gpslat>" +
                        "<gpslong>" + longitude + "</gpslong>" +
                        "<mocklocation>" + mockLocation + "</mocklocation>" +
                        "</transaction>";

                StringBuilder sb = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    // The https branch casts to HttpsURLConnection; apart from that cast both
                    // branches set the same options, send the same body and read the reply the
                    // same way.
                    URL url = new URL(urlPayment);
                    // 180 × 1000 gives a 180000 ms (three-minute) read timeout, while connecting
                    // may take at most 10000 ms.
                    int timeout = Integer.parseInt("180") * 1000;
                    if(urlPayment.contains("https")){
                        final HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout(timeout);
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/xml");
                        urlConnection.setRequestProperty("charset", "utf-8");
                        urlConnection.setRequestProperty("Content-Length", String.valueOf(paramRequest.length()));
                        // Header value is the merchant "tn" entry.
                        urlConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "tn"));
                        urlConnection.setUseCaches(false);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        //Send request
                        BufferedOutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                        // Closing the writer also closes the buffered output stream and so
                        // completes the request body before the reply is read.
                        PrintWriter pw = new PrintWriter(outputStream);
                        pw.write(paramRequest);
                        pw.flush();
                        pw.close();

                        /* Get Result */
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line);
                        }
                        bufferedReader.close();
                    }else{
                        final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout(timeout);
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/xml");
                        urlConnection.setRequestProperty("charset", "utf-8");
                        urlConnection.setRequestProperty("Content-Length", String.valueOf(paramRequest.length()));
                        urlConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "tn"));
                        urlConnection.setUseCaches(false);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        //Send request
                        BufferedOutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                        PrintWriter pw = new PrintWriter(outputStream);
                        pw.write(paramRequest);
                        pw.flush();
                        pw.close();

                        /* Get Result */
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line);
                        }
                        bufferedReader.close();
                    }
                    paymentResponse =  sb.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Released in every case, including after an exception.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                // A JSON error body is not parsed; onPostExecute detects the same prefix and shows
                // the message.
                if (paymentResponse.contains("{\"status\":\"ERR\"")) {
                    Log.d("PLS_TRACE", "RES Prabayar JSON nih " + paymentResponse);
                } else {
                    try {
                        // Parses the reply as DOM and reads fields from every transaction-status
                        // element; if there are several, the last one's values win.
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(paymentResponse));
                        Document dom = db.parse(is);

                        NodeList list = dom.getElementsByTagName("transaction-status");
                        for (int i = 0; i < list.getLength(); i++) {

                            Element element = (Element) list.item(i);

                            NodeList nameList = element.getElementsByTagName("tracecode");
                            if (nameList.getLength() > 0) {
                                Element n = (Element) nameList.item(0);
                                tracecodeResponse = getElementText(n);
                            }

                            // Written to transactionStatus as well, which is the value
                            // updateTransactionStatus and scheduleStatusCheck act on.
                            NodeList typeList = element.getElementsByTagName("transactionstatus");
                            if (typeList.getLength() > 0) {
                                Element n = (Element) typeList.item(0);
                                transactionStatusResponse = getElementText(n);
                                transactionStatus = transactionStatusResponse;
                            }

                            NodeList refList = element.getElementsByTagName("transactiontime");
                            if (refList.getLength() > 0) {
                                Element n = (Element) refList.item(0);
                                transactionTimeResponse = getElementText(n);
                            }

                            NodeList inqList = element.getElementsByTagName("inquirycode");
                            if (inqList.getLength() > 0) {
                                Element n = (Element) inqList.item(0);
                                inquiryCodeResponse = getElementText(n);
                            }

                            NodeList saldoList = element.getElementsByTagName("responsecode");
                            if (saldoList.getLength() > 0) {
                                Element n = (Element) saldoList.item(0);
                                responseCode = getElementText(n);
                            }

                            NodeList vouList = element.getElementsByTagName("referencecode");
                            if (vouList.getLength() > 0) {
                                Element n = (Element) vouList.item(0);
                                referenceCode = getElementText(n);
                            }

                            NodeList expList = element.getElementsByTagName("responsestatus");
                            if (expList.getLength() > 0) {
                                Element n = (Element) expList.item(0);
                                responseStatus = getElementText(n);
                            }

                            NodeList wktList = element.getElementsByTagName("responsetime");
                            if (wktList.getLength() > 0) {
                                Element n = (Element) wktList.item(0);
                                responseTime = getElementText(n);
                            }

                            NodeList accNumber1List = element.getElementsByTagName("accnumber1");
                            if (accNumber1List.getLength() > 0) {
                                Element n = (Element) accNumber1List.item(0);
                                accNumber1Response = getElementText(n);
                            }

                            NodeList accNumber2List = element.getElementsByTagName("accnumber2");
                            if (accNumber2List.getLength() > 0) {
                                Element n = (Element) accNumber2List.item(0);
                                accNumber2Response = getElementText(n);
                            }

                            NodeList accNumber3List = element.getElementsByTagName("accnumber3");
                            if (accNumber3List.getLength() > 0) {
                                Element n = (Element) accNumber3List.item(0);
                                accNumber3Response = getElementText(n);
                            }

                            NodeList contactNumberList = element.getElementsByTagName("contactnumber");
                            if (contactNumberList.getLength() > 0) {
                                Element n = (Element) contactNumberList.item(0);
                                contactNumberResponse = getElementText(n);
                            }

                            NodeList balanceList = element.getElementsByTagName("balance");
                            if (balanceList.getLength() > 0) {
                                Element n = (Element) balanceList.item(0);
                                balance = getElementText(n);
                            }

                            NodeList nominalList = element.getElementsByTagName("nominal");
                            if (nominalList.getLength() > 0) {
                                Element n = (Element) nominalList.item(0);
                                nominalResponse = getElementText(n);
                            }

                            NodeList adminFeeList = element.getElementsByTagName("adminfee");
                            if (adminFeeList.getLength() > 0) {
                                Element n = (Element) adminFeeList.item(0);
                                adminFeeResponse = getElementText(n);
                            }

                            NodeList billingPeriodList = element.getElementsByTagName("billingperiod");
                            if (billingPeriodList.getLength() > 0) {
                                Element n = (Element) billingPeriodList.item(0);
                                billingPeriodResponse = getElementText(n);
                            }

                            NodeList ref1List = element.getElementsByTagName("ref1");
                            if (ref1List.getLength() > 0) {
                                Element n = (Element) ref1List.item(0);
                                ref1Response = getElementText(n);
                            }

                            NodeList ref2List = element.getElementsByTagName("ref2");
                            if (ref2List.getLength() > 0) {
                                Element n = (Element) ref2List.item(0);
                                ref2Response = getElementText(n);
                            }

                            NodeList ref3List = element.getElementsByTagName("ref3");
                            if (ref3List.getLength() > 0) {
                                Element n = (Element) ref3List.item(0);
                                ref3Response = getElementText(n);
                            }

                            // Tag lookup is case-sensitive, so the reply must use "Info" with a
                            // capital I.
                            NodeList infoList = element.getElementsByTagName("Info");
                            if (infoList.getLength() > 0) {
                                Element n = (Element) infoList.item(0);
                                infoResponse = getElementText(n);
                            }

                            // additionalDataResponse is always reset to "-"; referenceBPJS is read
                            // only when at least one additionaldata element exists, and if it is
                            // missing the null element makes getElementText throw, so the catch
                            // stores "-".
                            try {
                                additionalDataResponse = "-";
                                NodeList additionalDataList = element.getElementsByTagName("additionaldata");
                                for (int e = 0; e < additionalDataList.getLength(); e++) {
                                    Element referenceBPJS = (Element) element.getElementsByTagName("referenceBPJS").item(0);
                                    referenceBpjs = getElementText(referenceBPJS);
                                }
                            } catch (Exception ex){
                                referenceBpjs = "-";
                            }

                            // A reply without noresi gives item(0) == null; getElementText then
                            // throws and the catch stores "-".
                            try {
                                Element noResi = (Element) element.getElementsByTagName("noresi").item(0);
                                noResiResponse = getElementText(noResi);
                                Log.d("TELCO","listrik_pasca_noresi " + noResiResponse);
                            } catch (Exception ex){
                                noResiResponse = "-";
                            }

                            // Same fallback pattern: a missing element ends in the catch with the
                            // fixed default.
                            try {
                                Element namaoperator = (Element) element.getElementsByTagName("namaoperator").item(0);
                                namaOperator = getElementText(namaoperator);
                                Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_namaoperator " + namaOperator);
                            } catch (Exception ex){
                                namaOperator = "jatis";
                            }

                            try {
                                Element namabiller = (Element) element.getElementsByTagName("namabiller").item(0);
                                namaBiller = getElementText(namabiller);
                                Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_namabiller " + namaBiller);
                            } catch (Exception ex){
                                namaBiller = "jatis";
                            }

                            NodeList infolpiList = element.getElementsByTagName("infolpi");
                            if (infolpiList.getLength() > 0) {
                                Element n = (Element) infolpiList.item(0);
                                infoLpiResponse = getElementText(n);
                            }
                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        }catch(Exception eta){}

                    }
                }
            }catch(Exception e){

            }
            // The result is not used; onPostExecute reads the activity fields instead.
            return null;
        }

        /**
         * Proses hasil pembayaran: error JSON, kode 890 (update aplikasi), 900 (device beda),
         * timeout, atau lanjut cek status.
         *
         * @param result Nilai dari doInBackground.
         */
        protected void onPostExecute(String result) {
            // Runs on the main thread and chooses among four outcomes: JSON error, update-app code
            // 890, other-device code 900, no reply, or otherwise the delayed status check.
            Log.d("PLS_TRACE", "Done onPostExecute Prabayar");
            // No database update happens here, so both rows keep the PENDING values from the
            // insert; the helper shows either an error list or a single message.
            if (paymentResponse.contains("{\"status\":\"ERR\"")) {
                loadingDialog.dismiss();
                if(paymentResponse.contains("[")) {
                    prefsHelper.showJsonErrorArray("finish",paymentResponse);
                }else{
                    prefsHelper.showJsonMessage("finish",paymentResponse);
                }
            } else {
                if (!paymentResponse.equals("") && paymentResponse != null) {
                    Log.d("PLS_TRACE", "response_pulsa != null");
                    // Any reply other than 890 or 900, including one without a transactionstatus
                    // tag, goes to scheduleStatusCheck, and the loading dialog stays visible.
                    if (!"890".equals(transactionStatusResponse)) {
                        if (!"900".equals(transactionStatusResponse)) {
                            scheduleStatusCheck();
                            Log.d("TLP_BILL_HSL", balance + " -" + tracecodeResponse + " -" + transactionStatusResponse + " -" + transactionTimeResponse + " -" + inquiryCodeResponse + " -" + responseCode + "-" + referenceCode + "-" + responseStatus + "-" + responseTime + "-" + accNumber1Response + "-" + accNumber2Response + "-" + accNumber3Response + "-" + contactNumberResponse + "-" + nominalResponse + "-" + adminFeeResponse + "-" + billingPeriodResponse + "-" + ref1Response + "-" + ref2Response + "-" + ref3Response + "-" + infoResponse + "-" + additionalDataResponse + "-");

                        } else {
                            // The code is forced to "900" and paymentStep to "02" before the
                            // update, so the rows become GAGAL; updateTransactionStatus may show
                            // its own INFO dialog as well as this one.
                            loadingDialog.dismiss();
                            transactionStatus = "900";
                            paymentStep = "02";
                            updateTransactionStatus("GAGAL");
                            AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarThreePasca.this).create();
                            alertDialog.setTitle("Device Berbeda!");
                            alertDialog.setMessage("Anda telah mengganti device untuk akun ini, silahkan login di device yg terdaftar.");
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Log out", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Logging out means opening LoginActivity and closing this
                                    // screen.
                                    Intent inputPin = new Intent(prosesBayarThreePasca.this, LoginActivity.class);
                                    startActivity(inputPin);
                                    finish();
                                }
                            });
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }
                    } else {
                        // Handled like 900 but with code "890"; both buttons close the activity
                        // after the rows are marked GAGAL.
                        Toast.makeText(prosesBayarThreePasca.this, "Update Aplikasi!", Toast.LENGTH_LONG).show();
                        loadingDialog.dismiss();
                        transactionStatus = "890";
                        paymentStep = "02";
                        updateTransactionStatus("GAGAL");
                        AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarThreePasca.this).create();
                        alertDialog.setTitle("Update Aplikasi!");
                        alertDialog.setMessage("Transaksi anda gagal. Silahkan update aplikasi sebelum melakukan transaksi");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Opens this package's store page through the market: scheme, and
                                // falls back to the web version of the same page when no activity
                                // handles that scheme.
                                final String appPackageName = getPackageName();
                                Log.d("PCN", appPackageName);
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                                finish();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Toast.makeText(prosesBayarThreePasca.this, "Transaksi anda gagal silahkan update aplikasi secara manual pada menu Saya", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });
                        alertDialog.show();
                    }
                } else {
                    // No reply: the rows are updated to PENDING with the local time, and
                    // paymentStep "02" keeps updateTransactionStatus from printing or finishing,
                    // so this dialog decides what happens next.
                    Log.d("PLS_TRACE", "response_pulsa == null");
                    Toast.makeText(prosesBayarThreePasca.this, "TIME OUT!", Toast.LENGTH_LONG).show();
                    // This local text does not match the server time pattern, so the update keeps
                    // transactionTimeNow as the stored time.
                    transactionTimeResponse = transactionTimeNow;
                    transactionStatus = "002";
                    paymentStep = "02";
                    updateTransactionStatus("SUKSES");
                    loadingDialog.dismiss();
                    AlertDialog timeoutDialog = new AlertDialog.Builder(prosesBayarThreePasca.this).create();
                    timeoutDialog.setTitle("Request Timeout");
                    timeoutDialog.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                    timeoutDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // A retry with StatusCheckTask queries by the local traceCode, which
                            // works even though no server reply ever arrived.
                            new StatusCheckTask().execute();
                            dialog.dismiss();
                        }
                    });
                    timeoutDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Toast.makeText(prosesBayarThreePasca.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                    timeoutDialog.show();
                }
            }
        }
    }

    /**
     * Cek status transaksi (berdasarkan trace code lokal) dengan dialog loading,
     * lalu update database.
     */
    private class StatusCheckTask extends AsyncTask<String, String, String> {
        /**
         * Shows its own non-cancelable dialog using the start_loading layout and replaces the
         * shared loadingDialog field, which onPostExecute dismisses.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LayoutInflater inflater = LayoutInflater.from(prosesBayarThreePasca.this);
            View custom = inflater.inflate(R.layout.start_loading, null);
            loadingDialog = new Dialog(prosesBayarThreePasca.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(custom);

            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        protected String doInBackground(String...h) {
            // Reset so an empty value in onPostExecute means no reply was read.
            cekResponse = "";
            String userId = MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "idm");
            String userPin = MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "tn");

            try {
                Log.d("PLS_TRACE","cekTransaksi TRY");
                String reference = "921837236491823718237918237";
                String signature = "YOUR_SIGNATURE";
                String phoneNumber = MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "idm");
                String phFlag = MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "nh");
                String imei = MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "imei");
                String guid = MerchantHelper.getUniqueId(prosesBayarThreePasca.this, "-");
                String pn = MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "pn");
                // Status request with transactioncode "pasti-cek-status"; its tracecode is the
                // local traceCode sent earlier as tracekey, and producttype is fixed to Tagihan.
                String paramRequest = "<transaction><transactioncode>pasti-cek-status</transactioncode><custno>"+phoneNumber+"</custno><custnohp>"+phFlag+"</custnohp><custimei>"+imei+"</custimei><guid>"+guid+"</guid><custpin>"+pn+"</custpin><tracecode>"+traceCode+"</tracecode><userid>"+userId+"</userid><userpin>"+userPin+"</userpin><signature>"+signature+"</signature><referencecode>"+reference+"</referencecode><producttype>Tagihan</producttype></transaction>";

                StringBuilder sb = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    // Same connection setup and timeouts as the payment request, posted to the
                    // status-check URL instead.
                    URL url = new URL(urlStatusCheck);
                    int timeout = Integer.parseInt("180") * 1000;
                    if(urlStatusCheck.contains("https")){
                        final HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout(timeout);
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/xml");
                        urlConnection.setRequestProperty("charset", "utf-8");
                        urlConnection.setRequestProperty("Content-Length", String.valueOf(paramRequest.length()));
                        urlConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "tn"));
                        urlConnection.setUseCaches(false);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        //Send request
                        BufferedOutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                        PrintWriter pw = new PrintWriter(outputStream);
                        pw.write(paramRequest);
                        pw.flush();
                        pw.close();

                        /* Get Result */
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line);
                        }
                        bufferedReader.close();
                    }else{
                        final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout(timeout);
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/xml");
                        urlConnection.setRequestProperty("charset", "utf-8");
                        urlConnection.setRequestProperty("Content-Length", String.valueOf(paramRequest.length()));
                        urlConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "tn"));
                        urlConnection.setUseCaches(false);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        //Send request
                        BufferedOutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                        PrintWriter pw = new PrintWriter(outputStream);
                        pw.write(paramRequest);
                        pw.flush();
                        pw.close();

                        /* Get Result */
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line);
                        }
                        bufferedReader.close();
                    }
                    cekResponse =  sb.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }
            }catch(Exception e){
                return null;
            }

            // Same field extraction as the payment reply, except that transactionStatus is written
            // first and then copied; a reply without transactionstatus leaves the earlier code,
            // for example "002" from the timeout path.
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(cekResponse));
                Document dom = db.parse(is);

                NodeList list = dom.getElementsByTagName("transaction-status");
                for (int i = 0; i < list.getLength(); i++) {

                    Element element = (Element) list.item(i);

                    NodeList nameList = element.getElementsByTagName("tracecode");
                    if (nameList.getLength() > 0) {
                        Element n = (Element) nameList.item(0);
                        tracecodeResponse = getElementText(n);
                    }

                    NodeList typeList = element.getElementsByTagName("transactionstatus");
                    if (typeList.getLength() > 0) {
                        Element n = (Element) typeList.item(0);
                        transactionStatus = getElementText(n);
                        transactionStatusResponse = transactionStatus;
                    }

                    NodeList refList = element.getElementsByTagName("transactiontime");
                    if (refList.getLength() > 0) {
                        Element n = (Element) refList.item(0);
                        transactionTimeResponse = getElementText(n);
                    }

                    NodeList inqList = element.getElementsByTagName("inquirycode");
                    if (inqList.getLength() > 0) {
                        Element n = (Element) inqList.item(0);
                        inquiryCodeResponse = getElementText(n);
                    }

                    NodeList saldoList = element.getElementsByTagName("responsecode");
                    if (saldoList.getLength() > 0) {
                        Element n = (Element) saldoList.item(0);
                        responseCode = getElementText(n);
                    }

                    NodeList vouList = element.getElementsByTagName("referencecode");
                    if (vouList.getLength() > 0) {
                        Element n = (Element) vouList.item(0);
                        referenceCode = getElementText(n);
                    }

                    NodeList expList = element.getElementsByTagName("responsestatus");
                    if (expList.getLength() > 0) {
                        Element n = (Element) expList.item(0);
                        responseStatus = getElementText(n);
                    }

                    NodeList wktList = element.getElementsByTagName("responsetime");
                    if (wktList.getLength() > 0) {
                        Element n = (Element) wktList.item(0);
                        responseTime = getElementText(n);
                    }

                    NodeList accNumber1List = element.getElementsByTagName("accnumber1");
                    if (accNumber1List.getLength() > 0) {
                        Element n = (Element) accNumber1List.item(0);
                        accNumber1Response = getElementText(n);
                    }

                    NodeList accNumber2List = element.getElementsByTagName("accnumber2");
                    if (accNumber2List.getLength() > 0) {
                        Element n = (Element) accNumber2List.item(0);
                        accNumber2Response = getElementText(n);
                    }

                    NodeList accNumber3List = element.getElementsByTagName("accnumber3");
                    if (accNumber3List.getLength() > 0) {
                        Element n = (Element) accNumber3List.item(0);
                        accNumber3Response = getElementText(n);
                    }

                    NodeList contactNumberList = element.getElementsByTagName("contactnumber");
                    if (contactNumberList.getLength() > 0) {
                        Element n = (Element) contactNumberList.item(0);
                        contactNumberResponse = getElementText(n);
                    }

                    NodeList balanceList = element.getElementsByTagName("balance");
                    if (balanceList.getLength() > 0) {
                        Element n = (Element) balanceList.item(0);
                        balance = getElementText(n);
                    }

                    NodeList nominalList = element.getElementsByTagName("nominal");
                    if (nominalList.getLength() > 0) {
                        Element n = (Element) nominalList.item(0);
                        nominalResponse = getElementText(n);
                    }

                    NodeList adminFeeList = element.getElementsByTagName("adminfee");
                    if (adminFeeList.getLength() > 0) {
                        Element n = (Element) adminFeeList.item(0);
                        adminFeeResponse = getElementText(n);
                    }

                    NodeList billingPeriodList = element.getElementsByTagName("billingperiod");
                    if (billingPeriodList.getLength() > 0) {
                        Element n = (Element) billingPeriodList.item(0);
                        billingPeriodResponse = getElementText(n);
                    }

                    NodeList ref1List = element.getElementsByTagName("ref1");
                    if (ref1List.getLength() > 0) {
                        Element n = (Element) ref1List.item(0);
                        ref1Response = getElementText(n);
                    }

                    NodeList ref2List = element.getElementsByTagName("ref2");
                    if (ref2List.getLength() > 0) {
                        Element n = (Element) ref2List.item(0);
                        ref2Response = getElementText(n);
                    }

                    NodeList ref3List = element.getElementsByTagName("ref3");
                    if (ref3List.getLength() > 0) {
                        Element n = (Element) ref3List.item(0);
                        ref3Response = getElementText(n);
                    }

                    NodeList infoList = element.getElementsByTagName("Info");
                    if (infoList.getLength() > 0) {
                        Element n = (Element) infoList.item(0);
                        infoResponse = getElementText(n);
                    }

                    try {
                        additionalDataResponse = "-";
                        NodeList additionalDataList = element.getElementsByTagName("additionaldata");
                        for (int e=0; e < additionalDataList.getLength(); e++) {
                            Element referenceBPJS = (Element) element.getElementsByTagName("referenceBPJS").item(0);
                            referenceBpjs = getElementText(referenceBPJS);
                        }
                    } catch (Exception ex){
                        referenceBpjs = "-";
                    }

                    try {
                        Element noResi = (Element) element.getElementsByTagName("noresi").item(0);
                        noResiResponse = getElementText(noResi);
                        Log.d("TELCO","listrik_pasca_noresi " + noResiResponse);
                    } catch (Exception ex){
                        noResiResponse = "-";
                    }

                    try {
                        Element namaoperator = (Element) element.getElementsByTagName("namaoperator").item(0);
                        namaOperator = getElementText(namaoperator);
                        Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_namaoperator " + namaOperator);
                    } catch (Exception ex){
                        namaOperator = "jatis";
                    }

                    try {
                        Element namabiller = (Element) element.getElementsByTagName("namabiller").item(0);
                        namaBiller = getElementText(namabiller);
                        Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_namabiller " + namaBiller);
                    } catch (Exception ex){
                        namaBiller = "jatis";
                    }

                    NodeList infolpiList = element.getElementsByTagName("infolpi");
                    if (infolpiList.getLength() > 0) {
                        Element n = (Element) infolpiList.item(0);
                        infoLpiResponse = getElementText(n);
                    }
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                }catch(Exception eta){}

            }
            return null;
        }


        /**
         * An empty reply closes the activity and leaves the rows as last written; code "889" also
         * closes without touching the rows; any other code is written through
         * updateTransactionStatus.
         */
        protected void onPostExecute(String result) {
            Log.d("PLS_TRACE","cekTransaksi done");
            if (cekResponse.equals("") || cekResponse == null) {
                Log.d("PLS_TRACE","cekTransaksi-response_status_pulsa transaksi tdk ada");
                Toast.makeText(prosesBayarThreePasca.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
                finish();
            } else {
                if (transactionStatus.equals("889")) {
                    Toast.makeText(prosesBayarThreePasca.this, "Transaksi anda gagal, cek koneksi anda", Toast.LENGTH_LONG).show();
                    loadingDialog.dismiss();
                    finish();
                } else {
                    // Set before the update; paymentStep still holds the timeout value "02", so a
                    // 002 reply here keeps the screen open and refreshes the balance.
                    checkStep = "02";
                    updateTransactionStatus("STATUS");
                    loadingDialog.dismiss();
                }
                Log.d("PLS_TRACE","cekTransaksi-response prabayar cek " + cekResponse);
                Log.d("PLS_TRACE","cekTransaksi-cek status pasti" + transactionStatus);
            }
        }
    }

    /**
     * Cek status transaksi (berdasarkan trace code dari server) tanpa dialog loading,
     * lalu update database.
     */
    private class SilentStatusCheckTask extends AsyncTask<String, String, String> {
        /**
         * Shows nothing itself: the dialog from PaymentTask is still on screen and onPostExecute
         * here dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Same request and parsing as StatusCheckTask, but keyed by tracecodeResponse from the
         * payment reply rather than the local traceCode.
         */
        protected String doInBackground(String...h) {
            cekResponse = "";
            String userId = MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "idm");
            String userPin = MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "tn");

            try {
                String reference = "921837236491823718237918237";
                String signature = "YOUR_SIGNATURE";
                String phoneNumber = MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "idm");
                String phFlag = MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "nh");
                String imei = MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "imei");
                String guid = MerchantHelper.getUniqueId(prosesBayarThreePasca.this, "-");
                String pn = MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "pn");
                // Here tracecode is the server's value parsed from the payment reply.
                String paramRequest = "<transaction><transactioncode>pasti-cek-status</transactioncode><custno>"+phoneNumber+"</custno><custnohp>"+phFlag+"</custnohp><custimei>"+imei+"</custimei><guid>"+guid+"</guid><custpin>"+pn+"</custpin><tracecode>"+tracecodeResponse+"</tracecode><userid>"+userId+"</userid><userpin>"+userPin+"</userpin><signature>"+signature+"</signature><referencecode>"+reference+"</referencecode><producttype>Tagihan</producttype></transaction>";

                StringBuilder sb = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL(urlStatusCheck);
                    int timeout = Integer.parseInt("180") * 1000;
                    if(urlStatusCheck.contains("https")){
                        final HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout(timeout);
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/xml");
                        urlConnection.setRequestProperty("charset", "utf-8");
                        urlConnection.setRequestProperty("Content-Length", String.valueOf(paramRequest.length()));
                        urlConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "tn"));
                        urlConnection.setUseCaches(false);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        //Send request
                        BufferedOutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                        PrintWriter pw = new PrintWriter(outputStream);
                        pw.write(paramRequest);
                        pw.flush();
                        pw.close();

                        /* Get Result */
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line);
                        }
                        bufferedReader.close();
                    }else{
                        final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout(timeout);
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/xml");
                        urlConnection.setRequestProperty("charset", "utf-8");
                        urlConnection.setRequestProperty("Content-Length", String.valueOf(paramRequest.length()));
                        urlConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarThreePasca.this, "tn"));
                        urlConnection.setUseCaches(false);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        //Send request
                        BufferedOutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                        PrintWriter pw = new PrintWriter(outputStream);
                        pw.write(paramRequest);
                        pw.flush();
                        pw.close();

                        /* Get Result */
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line);
                        }
                        bufferedReader.close();
                    }

                    cekResponse =  sb.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }
            }catch(Exception e){
                return null;
            }

            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(cekResponse));
                Document dom = db.parse(is);

                NodeList list = dom.getElementsByTagName("transaction-status");
                for (int i = 0; i < list.getLength(); i++) {

                    Element element = (Element) list.item(i);

                    NodeList nameList = element.getElementsByTagName("tracecode");
                    if (nameList.getLength() > 0) {
                        Element n = (Element) nameList.item(0);
                        tracecodeResponse = getElementText(n);
                    }

                    NodeList typeList = element.getElementsByTagName("transactionstatus");
                    if (typeList.getLength() > 0) {
                        Element n = (Element) typeList.item(0);
                        transactionStatus = getElementText(n);
                        transactionStatusResponse = transactionStatus;
                    }

                    NodeList refList = element.getElementsByTagName("transactiontime");
                    if (refList.getLength() > 0) {
                        Element n = (Element) refList.item(0);
                        transactionTimeResponse = getElementText(n);
                    }

                    NodeList inqList = element.getElementsByTagName("inquirycode");
                    if (inqList.getLength() > 0) {
                        Element n = (Element) inqList.item(0);
                        inquiryCodeResponse = getElementText(n);
                    }

                    NodeList saldoList = element.getElementsByTagName("responsecode");
                    if (saldoList.getLength() > 0) {
                        Element n = (Element) saldoList.item(0);
                        responseCode = getElementText(n);
                    }

                    NodeList vouList = element.getElementsByTagName("referencecode");
                    if (vouList.getLength() > 0) {
                        Element n = (Element) vouList.item(0);
                        referenceCode = getElementText(n);
                    }

                    NodeList expList = element.getElementsByTagName("responsestatus");
                    if (expList.getLength() > 0) {
                        Element n = (Element) expList.item(0);
                        responseStatus = getElementText(n);
                    }

                    NodeList wktList = element.getElementsByTagName("responsetime");
                    if (wktList.getLength() > 0) {
                        Element n = (Element) wktList.item(0);
                        responseTime = getElementText(n);
                    }

                    NodeList accNumber1List = element.getElementsByTagName("accnumber1");
                    if (accNumber1List.getLength() > 0) {
                        Element n = (Element) accNumber1List.item(0);
                        accNumber1Response = getElementText(n);
                    }

                    NodeList accNumber2List = element.getElementsByTagName("accnumber2");
                    if (accNumber2List.getLength() > 0) {
                        Element n = (Element) accNumber2List.item(0);
                        accNumber2Response = getElementText(n);
                    }

                    NodeList accNumber3List = element.getElementsByTagName("accnumber3");
                    if (accNumber3List.getLength() > 0) {
                        Element n = (Element) accNumber3List.item(0);
                        accNumber3Response = getElementText(n);
                    }

                    NodeList contactNumberList = element.getElementsByTagName("contactnumber");
                    if (contactNumberList.getLength() > 0) {
                        Element n = (Element) contactNumberList.item(0);
                        contactNumberResponse = getElementText(n);
                    }

                    NodeList balanceList = element.getElementsByTagName("balance");
                    if (balanceList.getLength() > 0) {
                        Element n = (Element) balanceList.item(0);
                        balance = getElementText(n);
                    }

                    NodeList nominalList = element.getElementsByTagName("nominal");
                    if (nominalList.getLength() > 0) {
                        Element n = (Element) nominalList.item(0);
                        nominalResponse = getElementText(n);
                    }

                    NodeList adminFeeList = element.getElementsByTagName("adminfee");
                    if (adminFeeList.getLength() > 0) {
                        Element n = (Element) adminFeeList.item(0);
                        adminFeeResponse = getElementText(n);
                    }

                    NodeList billingPeriodList = element.getElementsByTagName("billingperiod");
                    if (billingPeriodList.getLength() > 0) {
                        Element n = (Element) billingPeriodList.item(0);
                        billingPeriodResponse = getElementText(n);
                    }

                    NodeList ref1List = element.getElementsByTagName("ref1");
                    if (ref1List.getLength() > 0) {
                        Element n = (Element) ref1List.item(0);
                        ref1Response = getElementText(n);
                    }

                    NodeList ref2List = element.getElementsByTagName("ref2");
                    if (ref2List.getLength() > 0) {
                        Element n = (Element) ref2List.item(0);
                        ref2Response = getElementText(n);
                    }

                    NodeList ref3List = element.getElementsByTagName("ref3");
                    if (ref3List.getLength() > 0) {
                        Element n = (Element) ref3List.item(0);
                        ref3Response = getElementText(n);
                    }

                    NodeList infoList = element.getElementsByTagName("Info");
                    if (infoList.getLength() > 0) {
                        Element n = (Element) infoList.item(0);
                        infoResponse = getElementText(n);
                    }

                    try {
                        additionalDataResponse = "-";
                        NodeList additionalDataList = element.getElementsByTagName("additionaldata");
                        for (int e=0; e < additionalDataList.getLength(); e++) {
                            Element referenceBPJS = (Element) element.getElementsByTagName("referenceBPJS").item(0);
                            referenceBpjs = getElementText(referenceBPJS);
                        }
                    } catch (Exception ex){
                        referenceBpjs = "-";
                    }

                    try {
                        Element noResi = (Element) element.getElementsByTagName("noresi").item(0);
                        noResiResponse = getElementText(noResi);
                        Log.d("TELCO","listrik_pasca_noresi " + noResiResponse);
                    } catch (Exception ex){
                        noResiResponse = "-";
                    }

                    try {
                        Element namaoperator = (Element) element.getElementsByTagName("namaoperator").item(0);
                        namaOperator = getElementText(namaoperator);
                        Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_namaoperator " + namaOperator);
                    } catch (Exception ex){
                        namaOperator = "jatis";
                    }

                    try {
                        Element namabiller = (Element) element.getElementsByTagName("namabiller").item(0);
                        namaBiller = getElementText(namabiller);
                        Log.d("TAGIHANBPJSINQUIRY","listrik_pasca_namabiller " + namaBiller);
                    } catch (Exception ex){
                        namaBiller = "jatis";
                    }

                    NodeList infolpiList = element.getElementsByTagName("infolpi");
                    if (infolpiList.getLength() > 0) {
                        Element n = (Element) infolpiList.item(0);
                        infoLpiResponse = getElementText(n);
                    }
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                }catch(Exception eta){}

            }
            return null;
        }

        /**
         * Empty reply: the dialog is dismissed and the user may retry through StatusCheckTask (by
         * local traceCode, with its own dialog) or close the screen.
         */
        protected void onPostExecute(String result) {
            Log.d("PLS_TRACE", "S2 TANPA Print");

            if (cekResponse.equals("") || cekResponse == null) {
                Log.d("PLS_TRACE", "Status 2 response_status_pulsa tdk ada");
                Toast.makeText(prosesBayarThreePasca.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
                AlertDialog refundDialog = new AlertDialog.Builder(prosesBayarThreePasca.this).create();
                refundDialog.setTitle("Request Timeout");
                refundDialog.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                refundDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new StatusCheckTask().execute();
                        dialog.dismiss();
                    }
                });
                refundDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Toast.makeText(prosesBayarThreePasca.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
                refundDialog.show();
            } else {
                Log.d("PLS_TRACE", "Status 2 response_status_pulsa ada");
                Log.d("PLS_TRACE", "Status 2 response prabayar cek " + cekResponse);
                Log.d("PLS_TRACE", "Status 2 cek status pasti" + transactionStatus);
                Log.d("PLS_TRACE", "Status 2 CEK END " + transactionStatus);
                // paymentStep is still "01" on this path, so a 002 from this check is handled like
                // a confirmed pending payment: it prints or saves the balance and finishes.
                updateTransactionStatus("TIMEOUT");
                loadingDialog.dismiss();
                Log.d("PRINT_PLS","CEK END " + transactionStatus);
            }
        }
    }

    /**
     * Tentukan status transaksi dari respons pembayaran.
     * Kalau status 203 (saldo kurang) -> update riwayat jadi GAGAL + finish.
     * Selain itu jalankan SilentStatusCheckTask setelah jeda 15 detik.
     */
    private void scheduleStatusCheck() {
        // Fallback code used when the payment reply carried no transactionstatus at all.
        String responseTrxToSet = "002";

        // Fills transactionStatus only when it is null or empty: a reply with the tag keeps the
        // value PaymentTask already copied, and a reply without it (transactionStatusResponse
        // null) gets "002", so later code always has a code to compare.
        if (transactionStatusResponse != null) {
            if (transactionStatus != null) {
                if (transactionStatus.equals("")) {
                    transactionStatus = transactionStatusResponse;
                }
            } else {
                transactionStatus = transactionStatusResponse;
            }
        } else {
            transactionStatus = responseTrxToSet;
        }

        Log.d("PRINT_PLS", "MULAI");

        // "203" means insufficient balance: both rows are switched to GAGAL with code 203 directly
        // by traceCode, and the activity closes without a status check or balance update.
        if ("203".equals(transactionStatusResponse)) {
            Toast.makeText(this, "Saldo Anda tidak mencukupi untuk melakukan transaksi", Toast.LENGTH_LONG).show();
            try {
                database.execSQL("UPDATE tabel_riwayat SET status = 'GAGAL' WHERE  tracecode = ?", new Object[]{traceCode});
                database.execSQL("UPDATE tabel_riwayat SET transactionstatus = '"+"203"+"' WHERE  tracecode = ?", new Object[]{traceCode});
                database.execSQL("UPDATE tabel_riwayat_tagihan SET status = 'GAGAL' WHERE  tracecode = ?", new Object[]{traceCode});
                database.execSQL("UPDATE tabel_riwayat_tagihan SET responsecode = '"+"203"+"' WHERE  tracecode = ?", new Object[]{traceCode});
                Log.d("UPDATE203","UPDATE tabel_riwayat & tabel_riwayat_tagihan SUKSES");
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("UPDATE203","UPDATE tabel_riwayat & tabel_riwayat_tagihan GAGAL");
            }
            loadingDialog.dismiss();
            finish();
        } else {
            // The Handler uses the current thread's looper, so the runnable fires 15000 ms (15 s)
            // later; PaymentTask's loading dialog stays up during the wait.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed runnable only starts a thread whose sole job is to call
                    // execute() on a new SilentStatusCheckTask.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new SilentStatusCheckTask().execute();
                        }
                    }).start();
                }
            }, 15000);
        }
    }

    /**
     * Ambil teks dari child pertama element jika berupa CharacterData, selain itu string kosong.
     */
    public static String getElementText(Element elem) {
        // Returns the data of the first child when it is Text or CDATA: "<nominal>50000</nominal>"
        // gives "50000", and "<nominal/>" has no child and gives "". Only the first child counts,
        // so "<a>x<b/>y</a>" yields "x". A null elem throws, which the parsers' try blocks rely on
        // for their fallbacks.
        Node kid = elem.getFirstChild();
        if (kid instanceof CharacterData) {
            return ((CharacterData) kid).getData();
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        // Closes the helper opened in onCreate before the framework tears down the activity.
        setupHelper.close();
        super.onDestroy();
    }

    /**
     * Simpan saldo terbaru ke tampilan, database dan SharedPreferences, lalu finish().
     */
    public void saveBalanceAndFinish() {
        // With no balance in the reply, nothing is stored and the activity simply finishes;
        // otherwise balance must be numeric text such as "250000", shown as "Rp. 250,000".
        if (balance != null && !balance.equals("")) {
            Double numSaldoDouble = Double.parseDouble(balance);
            DecimalFormat decim = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            String numSaldo = decim.format(numSaldoDouble);
            Log.d("New deposito",balance);
            TagihanThreePasca.setBalanceText("Rp. "+numSaldo);

            // Stores the unformatted text so later readers of tabel_setting can parse it again.
            database.execSQL("UPDATE tabel_setting SET text1='"+balance+"' WHERE kode ='saldo'");

            // Save balance to SharedPreferences
            SharedPreferences mer_info = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
            SharedPreferences.Editor mer_editor = mer_info.edit();
            mer_editor.putString("balance", balance);
            // commit() writes synchronously, so the balance is on disk before finish() runs.
            mer_editor.commit();
        }
        finish();
    }
}
