/*
 * Submits one bill payment as an XML POST, records it in two local history tables and follows its
 * status until it opens a receipt screen or closes. onCreate copies the inquiry data from the
 * Intent into fields, and saveInitialTransaction inserts pending rows under a fresh trace code
 * before PaymentTask sends the request. The reply is either handled at once, for a JSON error,
 * code 890, code 900 or no reply, or passed through scheduleStatusCheck to StatusRetryTask 15
 * seconds later. saveTransaction is the shared end point that maps the code to a label, rewrites
 * both rows and picks print, refresh, dialog or finish.
 */
package lpi.myboss.Tagihan.Pgn;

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

import app.util2.MerchantHelper;

import lpi.myboss.Fungsi.DialogMessageImage;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.R;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * All request inputs, parsed reply values and local row ids live in instance fields, and the three
 * AsyncTask classes and the UI-thread methods pass data to each other only through them. Fields
 * ending in Intent hold what the inquiry screen sent. Fields ending in Response, together with
 * names such as penalty, pamName or rateClass, hold what the last parsed reply contained. Because
 * several tasks write the same fields, the values read by saveTransaction are whatever the most
 * recent parse left behind.
 */
public class prosesBayarPgn extends Activity {
    private DataSyncHelper paymentHelper;
    MerchantHelper utilHelper;
    /**
     * The database handle comes from getReadableDatabase in onCreate. Every insert, update, delete
     * and raw UPDATE statement in this class runs through that one handle; no second handle is
     * opened for writing.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    /**
     * Shared by the tasks. PaymentTask and StatusCheckTask each build a new non-cancelable dialog
     * and store it here. StatusRetryTask builds none and dismisses whichever dialog PaymentTask
     * left showing. scheduleStatusCheck also dismisses it on the 203 path, so a dialog must
     * already be stored here before any of these run.
     */
    Dialog loadingDialog;

    final String pamPaymentUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.pamPayUrl);
    /**
     * Both status-check tasks post to this address. PaymentTask builds its own payment address
     * from MerchantHelper.pgnSpecialPayUrl when it runs.
     */
    final String statusCheckUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.trxMutationUrl);
    int delayMs = 60000;
    /**
     * Sent as the versionkey element of the payment request. When the reply's status is 890,
     * PaymentTask.onPostExecute records the payment as failed and asks the user to update the app.
     */
    String appVersion = "3.0.250219.0";

    /**
     * printFlag decides the receipt flow. saveTransaction follows its print branches only when the
     * flag equals "1"; otherwise it finishes or shows a message without opening the print screen.
     * storeName and storeAddress are only handed on to the print screen as nama_toko and
     * alamat_toko.
     */
    String pin, storeName, storeAddress, printFlag, accNumber, nominal;

    // data dari intent
    String traceCodeIntent, transactionTimeIntent, inquiryCodeIntent, inquiryExpiredIntent,
            nominalIntent, adminFeeIntent, adminFeeOriginal, accName, billingPeriodIntent,
            ref1Intent, ref2Intent, ref3Intent, productCode, accNumber1, accNumber2, accNumber3,
            contactNumberIntent, displayProduct, inquiryBillingDate, inquiryNominal, inquiryAdminFee,
            inquiryTotalPayment, providerName, pamNameCopy;

    // data dari response
    String traceCodeResponse, responseCodeStatus, transactionTimeResponse, inquiryCode, responseCode,
            referenceCode, responseStatus, responseTime, responseAccNumber1, responseAccNumber2,
            responseAccNumber3, contactNumber, balance, responseNominal, responseAdminFee, responseTotalHarga,
            billingPeriod, ref1, ref2, ref3, info, additionalData, infoLpi;

    /**
     * transactionStatus is the code every later branch tests. saveTransaction maps 000 to success
     * and 001 to 003 to in process, and other branches react to 203, 889, 890 and 900. The code
     * comes from a parsed reply or is forced by onPostExecute. responseBody and statusResponse
     * hold the raw reply text of the payment call and of the status calls; an empty string in
     * either means no reply was read.
     */
    String transactionStatus, infoText, responseBody, statusResponse, transactionTime, status, statusText;
    /**
     * traceCode is generated once per payment in saveInitialTransaction. It is sent as tracekey
     * and as tracecode in the requests and used as the key of the 203 updates. transactionTimeNow
     * is the local time in dd.MM.yy HH:mm form and is used whenever no server time is usable.
     * deviceDateTime is taken once in onCreate and written to every datetime column.
     */
    String deviceDateTime, traceCode, initialStatusCode, statusTextSaved, transactionTimeNow;
    /**
     * Row ids returned by the two inserts in saveInitialTransaction. A value of -1 means that
     * insert failed. saveTransaction updates exactly these rows by rowid, and the text copies
     * exist only for the -1 comparison made right after the inserts.
     */
    String riwayatRowIdText, tagihanRowIdText;
    long riwayatRowId, billRowId;

    /**
     * printStep stays "01" while the normal reply path is followed. onPostExecute sets it to "02"
     * in the forced 890 and 900 cases and when no reply arrived. saveTransaction reads it only for
     * status 002. There, "02" makes it refresh the balance and show a message instead of opening
     * the receipt or finishing.
     */
    String printStep = "01";
    String statusStep = "01";
    String failStep = "01";

    /**
     * Bill details from the inquiry screen. onCreate fills them from extras with matching key
     * names, and PaymentTask echoes them unchanged into the payment XML under the same names. The
     * "NULL" starting text is replaced by whatever getStringExtra returns, and that is null for a
     * key the Intent does not carry.
     */
    String receiptNo = "NULL", penaltyIntent = "NULL", customerNumber = "NULL", billerName = "NULL",
            isPenaltyIntent = "NULL", isSurabayaIntent = "NULL", tariffCode = "NULL", dueDate = "NULL",
            meterReading = "NULL", retribution = "NULL", isDetailPriceIntent = "NULL",
            periodYm1 = "NULL", priceBill1 = "NULL", periodYm2 = "NULL", priceBill2 = "NULL",
            periodYm3 = "NULL", priceBill3 = "NULL", periodYm4 = "NULL", priceBill4 = "NULL",
            periodYm5 = "NULL", priceBill5 = "NULL", periodYm6 = "NULL", priceBill6 = "NULL",
            accAddressIntent = "NULL", pamNameIntent = "NULL", usageIntent = "NULL", stampIntent = "NULL",
            payTagNonAirIntent = "NULL", burdenIntent = "NULL", totalPriceIntent = "NULL",
            rateClassIntent = "NULL", pamAdminIntent = "NULL", maintenanceIntent = "NULL";

    /**
     * Bill details parsed from the server reply. openPrintScreen passes them to the receipt under
     * the same extra keys that onCreate reads, so the receipt shows the server's values rather
     * than the inquiry's. All three parsers store the text "NULL" in these fields when the tag is
     * absent from a transaction-status element.
     */
    String receiptNoResponse = "NULL", penalty = "NULL", customerNumberResponse = "NULL", biller = "NULL",
            isPenalty = "NULL", isSurabaya = "NULL", tariffCodeResponse = "NULL", dueDateResponse = "NULL",
            meterReadingResponse = "NULL", retributionResponse = "NULL", isDetailPrice = "NULL",
            periodYm1Response = "NULL", priceBill1Response = "NULL", periodYm2Response = "NULL",
            priceBill2Response = "NULL", periodYm3Response = "NULL", priceBill3Response = "NULL",
            periodYm4Response = "NULL", priceBill4Response = "NULL", periodYm5Response = "NULL",
            priceBill5Response = "NULL", periodYm6Response = "NULL", priceBill6Response = "NULL",
            payAccName = "NULL", accAddress = "NULL", pamName = "NULL", usage = "NULL", stamp = "NULL",
            payTagNonAir = "NULL", burden = "NULL", rateClass = "NULL", pamAdmin = "NULL", maintenance = "NULL";

    // variabel halaman PGN
    String periodPgn = "NULL", volumePgn = "NULL", ajReff = "NULL", billAmountPgn = "NULL",
            adminFeePgn = "NULL", totalPaymentPgn = "NULL";

    String paymentMethod = "saldo";
    String latitude, longitude, mockLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every extra is copied into fields before any network or database step, because
        // saveInitialTransaction and PaymentTask read those fields directly and take no
        // parameters.
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        dbHelper = new DatabaseHelper(this);
        paymentHelper = new DataSyncHelper(this);
        // Opened here and closed in onDestroy, so the helper lives exactly as long as this
        // Activity.
        paymentHelper.open();
        database = dbHelper.getReadableDatabase();
        utilHelper = new MerchantHelper(this);
        // Captured once, so every datetime column written by this screen records when the screen
        // opened, not when the reply arrived or the status was checked.
        deviceDateTime = utilHelper.currentDateTime();

        printFlag = getIntent().getStringExtra("print");
        // Most of these inquiry values, such as the inquiry code, amounts, refs, account numbers
        // and product code, are sent back to the server in the PaymentTask XML. The trace code and
        // transaction time read here are not sent; the request uses the trace code that
        // saveInitialTransaction creates instead.
        traceCodeIntent = getIntent().getStringExtra("tracecode");
        transactionTimeIntent = getIntent().getStringExtra("transactiontime");
        inquiryCodeIntent = getIntent().getStringExtra("inquirycode");
        inquiryExpiredIntent = getIntent().getStringExtra("inquiryexpired");
        nominalIntent = getIntent().getStringExtra("nominal");
        adminFeeIntent = getIntent().getStringExtra("adminfee");
        adminFeeOriginal = getIntent().getStringExtra("adminfeeori");
        accName = getIntent().getStringExtra("accname");
        billingPeriodIntent = getIntent().getStringExtra("billingperiod");
        ref1Intent = getIntent().getStringExtra("ref1");
        ref2Intent = getIntent().getStringExtra("ref2");
        ref3Intent = getIntent().getStringExtra("ref3");
        productCode = getIntent().getStringExtra("productcode");
        accNumber1 = getIntent().getStringExtra("accnumber1");
        accNumber2 = getIntent().getStringExtra("accnumber2");
        accNumber3 = getIntent().getStringExtra("accnumber3");
        contactNumberIntent = getIntent().getStringExtra("contactnumber");
        displayProduct = getIntent().getStringExtra("display_product");
        // These six values go out in the payment request first. When the reply is parsed,
        // PaymentTask replaces them with the reply's periode, volumepakaipgn, ajreff, jmltagihan,
        // biayaadminpgn and totalbayarpgn values, or with "NULL" for a missing tag.
        // openPrintScreen later forwards the resulting volumePgn and ajReff.
        periodPgn = getIntent().getStringExtra("periodepgn");
        volumePgn = getIntent().getStringExtra("volumepakaipgn");
        ajReff = getIntent().getStringExtra("ajreff");
        billAmountPgn = getIntent().getStringExtra("jmltagihan");
        adminFeePgn = getIntent().getStringExtra("biayaadminpgn");
        totalPaymentPgn = getIntent().getStringExtra("totalbayarpgn");
        isDetailPriceIntent = getIntent().getStringExtra("isdetailharga");


        // The inquiry_ amounts and billing date are not part of any request.
        // saveInitialTransaction and saveTransaction store them in the nominal, adminfee,
        // total_bayar and billingperiod columns, and openPrintScreen shows them on the receipt.
        inquiryBillingDate = getIntent().getStringExtra("inquiry_tanggal_tagihan");
        storeName = getIntent().getStringExtra("inquiry_nama_toko");
        storeAddress = getIntent().getStringExtra("inquiry_alamat_toko");
        // PaymentTask and both status tasks declare a local pin read through MerchantHelper, and
        // that local shadows this field. The value taken from this extra is therefore not the PIN
        // the requests send.
        pin = getIntent().getStringExtra("pin");
        inquiryNominal = getIntent().getStringExtra("inquiry_nominal");
        inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
        inquiryTotalPayment = getIntent().getStringExtra("inquiry_total_bayar");

        receiptNo = getIntent().getStringExtra("noresi");
        penaltyIntent = getIntent().getStringExtra("pinalty");
        customerNumber = getIntent().getStringExtra("nomorsambungan");
        billerName = getIntent().getStringExtra("biller");
        isPenaltyIntent = getIntent().getStringExtra("ispinalty");
        isSurabayaIntent = getIntent().getStringExtra("issurabaya");
        tariffCode = getIntent().getStringExtra("kodetarif");
        dueDate = getIntent().getStringExtra("jatuhtempo");
        meterReading = getIntent().getStringExtra("standmeter");
        retribution = getIntent().getStringExtra("retribusi");
        isDetailPriceIntent = getIntent().getStringExtra("isdetailharga");
        periodYm1 = getIntent().getStringExtra("periodeym1");
        priceBill1 = getIntent().getStringExtra("hargatagihan1");
        periodYm2 = getIntent().getStringExtra("periodeym2");
        priceBill2 = getIntent().getStringExtra("hargatagihan2");
        periodYm3 = getIntent().getStringExtra("periodeym3");
        priceBill3 = getIntent().getStringExtra("hargatagihan3");
        periodYm4 = getIntent().getStringExtra("periodeym4");
        priceBill4 = getIntent().getStringExtra("hargatagihan4");
        periodYm5 = getIntent().getStringExtra("periodeym5");
        priceBill5 = getIntent().getStringExtra("hargatagihan5");
        periodYm6 = getIntent().getStringExtra("periodeym6");
        priceBill6 = getIntent().getStringExtra("hargatagihan6");
        accAddressIntent = getIntent().getStringExtra("accalamat");
        pamNameIntent = getIntent().getStringExtra("namapam");
        usageIntent = getIntent().getStringExtra("pemakaian");
        stampIntent = getIntent().getStringExtra("materai");
        payTagNonAirIntent = getIntent().getStringExtra("paytagnonair");
        burdenIntent = getIntent().getStringExtra("beban");
        totalPriceIntent = getIntent().getStringExtra("totalharga");
        rateClassIntent = getIntent().getStringExtra("golongan");
        pamAdminIntent = getIntent().getStringExtra("adminpdam");
        maintenanceIntent = getIntent().getStringExtra("pemeliharaan");
        pamNameCopy = pamNameIntent;

        Log.d("PRINTCASE1", "PROSES "+meterReading);

        printFlag = getIntent().getStringExtra("print");
        // providerName fills the display_product column in both history tables and is passed to
        // the receipt as display_product.
        providerName = getIntent().getStringExtra("provider_name");

        // getStringExtra returns null for a missing key rather than throwing. A missing extra
        // therefore leaves paymentMethod null, and the "saldo" fallback applies only if reading
        // the Intent itself throws.
        try {
            paymentMethod = getIntent().getStringExtra("metode_transaksi");
        } catch (Exception e) {
            paymentMethod = "saldo";
        }

        // The location values are sent as gpslat, gpslong and mocklocation. The fallbacks "0", "0"
        // and "2" are used only when reading the extras throws; a missing key leaves the field
        // null.
        try {
            latitude = getIntent().getStringExtra("lat");
            longitude = getIntent().getStringExtra("long");
            mockLocation = getIntent().getStringExtra("mocklocation");
        } catch (Exception e) {
            latitude = "0";
            longitude = "0";
            mockLocation = "2";
        }
        // A non-null saved state means the system recreated this screen. Finishing at that point
        // means only a fresh start reaches checkNetwork, so a recreation cannot insert the rows or
        // send the payment a second time.
        if (savedInstanceState == null) {
            checkNetwork();
        } else {
            finish();
        }

    }

    // fungsi untuk mengecek koneksi internet
    private void checkNetwork() {
        // When offline, the toast and finish happen before saveInitialTransaction, so nothing is
        // written to either history table and no pending row is left behind.
        NetworkChecker networkChecker = new NetworkChecker(this);
        if (networkChecker.isOnline()) {
            saveInitialTransaction();
        } else {
            Toast.makeText(this, "Tidak ada koneksi internet", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public class NetworkChecker {
        private Context context;

        public NetworkChecker(Context context) {
            this.context = context;
        }

        /**
         * Reports only whether the device has an active network that says it is connected. A
         * connected network that cannot reach the server still returns true, and that failure
         * surfaces later as an empty reply on the timeout path.
         */
        public boolean isOnline() {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        }
    }

    //fungsi untuk menjadwalkan cek status transaksi 15 detik
    private void scheduleStatusCheck() {
        // Decides which code the later steps use. If responseCodeStatus is null, for example
        // because the reply's transaction-status had no transactionstatus tag, the code becomes
        // "002" whatever it was before, and the retry still runs. Otherwise a non-empty
        // transactionStatus is kept, and an empty or null one takes responseCodeStatus.
        if (responseCodeStatus != null) {
            if (transactionStatus != null) {
                if (transactionStatus.equals("")) {
                    transactionStatus = responseCodeStatus;
                }
            } else {
                transactionStatus = responseCodeStatus;
            }
        } else {
            transactionStatus = "002";
        }

        // Code 203 ends the payment here without any status poll. Both local rows are marked GAGAL
        // with code 203, matched by trace code; the loading dialog is closed and the screen
        // finishes. Every other code goes on to the delayed StatusRetryTask.
        if ("203".equals(responseCodeStatus)) {
            Toast.makeText(this, "Saldo Anda tidak mencukupi untuk melakukan transaksi", Toast.LENGTH_LONG).show();
            try {
                // Four separate statements with no shared transaction. If one throws, the
                // statements after it are skipped and the exception is only printed, so the two
                // tables can end up in different states.
                database.execSQL("UPDATE tabel_riwayat SET status = 'GAGAL' WHERE  tracecode = ?", new Object[]{traceCode});
                database.execSQL("UPDATE tabel_riwayat SET transactionstatus = '203' WHERE  tracecode = ?", new Object[]{traceCode});
                database.execSQL("UPDATE tabel_riwayat_tagihan SET status = 'GAGAL' WHERE  tracecode = ?", new Object[]{traceCode});
                database.execSQL("UPDATE tabel_riwayat_tagihan SET responsecode = '203' WHERE  tracecode = ?", new Object[]{traceCode});
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingDialog.dismiss();
            finish();
        } else {

                // The Handler is created here on the UI thread, because this method is called from
                // onPostExecute. Its runnable therefore runs there after 15000 ms and starts a
                // thread that launches StatusRetryTask. The PaymentTask loading dialog stays on
                // screen during the wait, since on this path only StatusRetryTask.onPostExecute
                // dismisses it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new StatusRetryTask().execute();
                            }
                        }).start();
                    }
                }, 15000);
            }

    }

    /**
     * Returns the text of the element's first child only when that child is character data,
     * meaning a text or CDATA node, and an empty string otherwise. For balance written as 150000
     * between its tags, the result is "150000". A self-closed element, or one whose first child is
     * another element, yields the empty string. Text split into several nodes, such as a text part
     * followed by a CDATA part, yields only the first part.
     */
    public static String getElementText(Element node) {
        Node child = node.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    /**
     * Hands the reply values to printPembayaranPgn and then closes or refreshes without waiting
     * for that screen's result. The amounts and billing date come from the inquiry_ extras. The
     * account name, account number, receipt details and bill breakdown come from the parsed reply,
     * so a reply without them shows "NULL" or null on the receipt.
     */
    private void openPrintScreen() {
        Intent printIntent = new Intent(prosesBayarPgn.this, printPembayaranPgn.class);
        printIntent.putExtra("nama_toko", storeName);
        printIntent.putExtra("alamat_toko", storeAddress);
        printIntent.putExtra("status_transaksi", status);
        printIntent.putExtra("inquiry_transactionstatus", transactionStatus);
        // The reply's raw transactiontime text is passed here, not the dd.MM.yy HH:mm text that
        // saveTransaction stored in the rows.
        printIntent.putExtra("inquiry_transactiontime", transactionTimeResponse);
        printIntent.putExtra("inquiry_expired", inquiryExpiredIntent);
        printIntent.putExtra("listrik_pasca_nominal", inquiryNominal);
        printIntent.putExtra("listrik_pasca_adminfee", inquiryAdminFee);
        printIntent.putExtra("new_total_bayar", inquiryTotalPayment);
        printIntent.putExtra("listrik_pasca_accname", payAccName);
        printIntent.putExtra("listrik_pasca_billingperiod", inquiryBillingDate);
        printIntent.putExtra("listrik_pasca_accnumber1", responseAccNumber1);
        printIntent.putExtra("display_product", providerName);

        printIntent.putExtra("noresi", receiptNoResponse);
        printIntent.putExtra("pinalty", penalty);
        printIntent.putExtra("nomorsambungan", customerNumberResponse);
        printIntent.putExtra("biller", biller);
        printIntent.putExtra("ispinalty", isPenalty);
        printIntent.putExtra("issurabaya", isSurabaya);
        printIntent.putExtra("kodetarif", tariffCodeResponse);
        printIntent.putExtra("jatuhtempo", dueDateResponse);
        printIntent.putExtra("standmeter", meterReadingResponse);
        printIntent.putExtra("retribusi", retributionResponse);
        printIntent.putExtra("isdetailharga", isDetailPrice);
        printIntent.putExtra("periodeym1", periodYm1Response);
        printIntent.putExtra("hargatagihan1", priceBill1Response);
        printIntent.putExtra("periodeym2", periodYm2Response);
        printIntent.putExtra("hargatagihan2", priceBill2Response);
        printIntent.putExtra("periodeym3", periodYm3Response);
        printIntent.putExtra("hargatagihan3", priceBill3Response);
        printIntent.putExtra("periodeym4", periodYm4Response);
        printIntent.putExtra("hargatagihan4", priceBill4Response);
        printIntent.putExtra("periodeym5", periodYm5Response);
        printIntent.putExtra("hargatagihan5", priceBill5Response);
        printIntent.putExtra("periodeym6", periodYm6Response);
        printIntent.putExtra("hargatagihan6", priceBill6Response);
        printIntent.putExtra("accalamat", accAddress);
        printIntent.putExtra("namapam", pamName);
        printIntent.putExtra("pemakaian", usage);
        printIntent.putExtra("materai", stamp);
        printIntent.putExtra("paytagnonair", payTagNonAir);
        printIntent.putExtra("beban", burden);
        printIntent.putExtra("golongan", rateClass);
        printIntent.putExtra("adminpdam", pamAdmin);
        printIntent.putExtra("pemeliharaan", maintenance);

        // These hold the page values from the payment reply. ajReff may have been kept by
        // StatusRetryTask when the poll reply carried the text "NULL".
        printIntent.putExtra("listrik_pasca_volumepakaipgn", volumePgn);
        printIntent.putExtra("listrik_pasca_ajreff", ajReff);

        Log.d("PAYPGN", "<periode>"+periodPgn+"</periode>" +
                "<volumepakaipgn>"+volumePgn+"</volumepakaipgn>" +
                "<ajreff>"+ajReff+"</ajreff>" +
                "<jmltagihan>"+billAmountPgn+"</jmltagihan>" +
                "<biayaadminpgn>"+adminFeePgn+"</biayaadminpgn>" +
                "<totalbayarpgn>"+totalPaymentPgn+"</totalbayarpgn>" +
                "<isdetailharga>"+isDetailPriceIntent+"</isdetailharga>");


        // The callers in saveTransaction reach this method only with 000, 001, 002 or 003. So
        // finishWithBalance runs next and this screen closes right after starting the receipt,
        // storing the reply's balance on the way.
        startActivityForResult(printIntent, 100);
        if (transactionStatus.equals("000") || transactionStatus.equals("001") || transactionStatus.equals("002") || transactionStatus.equals("003")) {
            finishWithBalance();
        } else {
            refreshBalance();
        }
    }

    /**
     * Asks MerchantHelper for the current balance and handles the answer in a callback. Only on
     * status "OK" is the raw balance stored in tabel_setting under kode 'saldo' and a formatted
     * copy shown through TagihanPgn.setSaldoText. Unlike finishWithBalance, it neither writes
     * SharedPreferences nor finishes the screen. Any exception, such as a null status or a
     * non-numeric balance, is caught and logged.
     */
    private void refreshBalance() {
        MerchantHelper merchantHelper = new MerchantHelper(prosesBayarPgn.this);
        merchantHelper.refreshBalance(new MerchantHelper.ResultCallback() {
            @Override
            public void onResult(String status, String balance) {
                try {
                    Log.d("REFSALDO", "Status " + status);
                    if (status.equals("OK")) {
                        Log.d("REFSALDO", "FRS " + balance);
                        double amountDouble = Double.parseDouble(balance);
                        // Formats with US grouping. A balance of "1500000" parses to 1500000.0 and
                        // is shown as "Rp. 1,500,000", and "1500.5" becomes "Rp. 1,500.5". The
                        // unformatted string is what goes into tabel_setting.
                        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                        String formattedAmount = "Rp. " + formatter.format(amountDouble);

                        database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='saldo'", new Object[]{balance});
                        TagihanPgn.setSaldoText(formattedAmount);
                    } else {
                        Log.d("REFSALDO", "NULL FRS " + balance);
                    }
                } catch (Exception e) {
                    Log.e("REFSALDO", e.getMessage(), e);
                }
            }
        });
    }

    private void saveTransaction(String statusNow) {
        // Picks the time stored in the rows. When the reply had no transactiontime, the local
        // transactionTimeNow is used. Otherwise the server value is reformatted to dd.MM.yy HH:mm,
        // the same form saveInitialTransaction used, so old and new rows read alike.
        if (transactionTimeResponse == null || transactionTimeResponse.equals("")) {
            transactionTime = transactionTimeNow;
            Log.d("PLS_TRACE", "saveTransaksi - " + transactionTime);
        } else {
            Date tanggal = null;
            DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmSS");
            try {
                if (transactionTimeResponse != null && !transactionTimeResponse.isEmpty()) {
                    tanggal = dateFormat.parse(transactionTimeResponse);
                } else {
                    tanggal = dateFormat.parse(responseTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm");
            // If parsing failed, tanggal is still null and the local time from
            // saveInitialTransaction is used, so this branch always leaves transactionTime set.
            transactionTime = tanggal != null ? formatter.format(tanggal) : transactionTimeNow;
        }

        // Maps the code to the labels that are stored and shown. "000" gives SUKSES. "001", "002"
        // and "003" give DALAM PROSES, with "terkirim" as the message text. Any other code, for
        // example 203, 889, 890 or 900, gives GAGAL.
        if (transactionStatus.equals("000")) {
            status = "SUKSES";
            statusText = status;
        } else if (transactionStatus.equals("001") || transactionStatus.equals("002") || transactionStatus.equals("003")) {
            status = "DALAM PROSES";
            statusText = "terkirim";
        } else {
            status = "GAGAL";
            statusText = status;
        }

        if (!riwayatRowIdText.equals("") || riwayatRowIdText != null
                && !tagihanRowIdText.equals("") || tagihanRowIdText != null) {
            Log.d("PLS_TRACE", "saveTransaksi - id1 : " + riwayatRowIdText + "&&" +
                    "accnumber : " + accNumber + "&&" +
                    "nominal : " + nominal + "&&" +
                    "transactiontime : " + transactionTime + "&&" +
                    "transactionstatus : " + transactionStatus + "&&" +
                    "status : " + status + "&&" +
                    "info : " + infoText + "&&" +
                    "detail_transaksi : " + "pulsa" + "&&" +
                    "datetime : " + deviceDateTime + "&&" +
                    "tracecode : " + traceCode);


            // Rewrites the history row created by saveInitialTransaction so that its status and
            // code reflect the reply. The amount column holds "Rp. " followed by the unformatted
            // inquiry total, for example "Rp. 152500". The info column carries the billing date.
            ContentValues riwayatValues = new ContentValues();
            riwayatValues.put("accnumber", accNumber1);
            riwayatValues.put("nominal", "Rp. " + inquiryTotalPayment);
            riwayatValues.put("transactiontime", transactionTime);
            riwayatValues.put("transactionstatus", transactionStatus);
            riwayatValues.put("status", status);
            riwayatValues.put("display_product", providerName);
            riwayatValues.put("info", inquiryBillingDate);
            riwayatValues.put("detail_transaksi", "tagihan");
            riwayatValues.put("datetime", deviceDateTime);

            // The where clause is built from the numeric row id, so an id with no matching row
            // makes the update change nothing, with no error raised.
            database.update("tabel_riwayat", riwayatValues, "rowid=" + riwayatRowId, null);

            // Rewrites the bill row with the reply's inquiry code, reference, response status,
            // contact number, info and additional data, replacing the "-" placeholders from the
            // insert. ref1 to ref3 now come from the reply. A reply without those tags leaves the
            // fields null, and that null is written over the values the insert took from the
            // Intent.
            ContentValues tagihanValues = new ContentValues();
            tagihanValues.put("inquirycode", inquiryCode);
            tagihanValues.put("responsecode", transactionStatus);
            tagihanValues.put("referencecode", referenceCode);
            tagihanValues.put("responsestatus", responseStatus);
            // responsetime receives the same formatted transactionTime as tanggal_transaksi, not
            // the raw responsetime text parsed from the reply.
            tagihanValues.put("responsetime", transactionTime);
            tagihanValues.put("accnumber1", accNumber1);
            tagihanValues.put("accnumber2", accNumber2);
            tagihanValues.put("accnumber3", accNumber3);
            tagihanValues.put("contactnumber", contactNumber);
            tagihanValues.put("nominal", inquiryNominal);
            tagihanValues.put("adminfee", inquiryAdminFee);
            tagihanValues.put("billingperiod", inquiryBillingDate);
            tagihanValues.put("ref1", ref1);
            tagihanValues.put("ref2", ref2);
            tagihanValues.put("ref3", ref3);
            tagihanValues.put("info", info);
            tagihanValues.put("additionaldata", additionalData);
            tagihanValues.put("tanggal_transaksi", transactionTime);
            tagihanValues.put("total_bayar", inquiryTotalPayment);
            tagihanValues.put("accname", accName);
            tagihanValues.put("status", status);
            tagihanValues.put("display_product", providerName);
            tagihanValues.put("datetime", deviceDateTime);
            database.update("tabel_riwayat_tagihan", tagihanValues, "rowid=" + billRowId, null);

        }

        Log.d("PLS_TRACE", "saveTransaksi - statuscode : " + transactionStatus);

        // With printing on, codes 000, 001 and 003 open the receipt and return. Code 002 opens it
        // as well unless printStep is "02"; the two-part test reduces to printStep not being "02".
        // When it is "02", the balance is refreshed and control falls through to the info message
        // at the end.
        if (printFlag.equals("1")) {
            if (transactionStatus.equals("000")) {
                openPrintScreen();
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 000");
                return;
            } else if (transactionStatus.equals("001")) {
                openPrintScreen();
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 001");
                return;
            } else if (transactionStatus.equals("002")) {
                if (printStep.equals("01") || !printStep.equals("02")) {
                    openPrintScreen();
                    Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                    return;
                }
                refreshBalance();
            } else if (transactionStatus.equals("003")) {
                openPrintScreen();
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 003");
                return;
            } else {
                // Any other code with printing on, such as 203 from a status poll, 889, 890 or
                // 900, refreshes the balance and shows a dialog that points to the mutation
                // history. Its OK button finishes the screen.
                failStep = "02";
                refreshBalance();
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("INFO");
                alertDialog.setMessage("Silahkan Cek Mutasi Anda");
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                });
                alertDialog.show();
                return;
            }
        } else if (transactionStatus.equals("000") || transactionStatus.equals("001")) {
            finishWithBalance();
        } else if (transactionStatus.equals("002")) {
            // Code 002 without printing depends on printStep. "01" finishes and shows the info
            // message. "02" shows "Transaksi terkirim" unless the reply code was 890, then
            // refreshes the balance without finishing. Any other value finishes.
            if (printStep.equals("01")) {
                finishWithBalance();
                showInfoMessage("Transaksi Anda", statusText, "");
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                return;
            } else if (printStep.equals("02")) {
                if (!"890".equals(responseCodeStatus)) {
                    Toast.makeText(this, "Transaksi terkirim", Toast.LENGTH_LONG).show();
                }
                refreshBalance();
            } else {
                finishWithBalance();
            }
        } else if (transactionStatus.equals("003")) {
            finishWithBalance();
        } else {
            // Any other code without printing shows the check-mutation dialog, whose OK button
            // finishes the screen, and refreshes the balance in the meantime.
            failStep = "02";
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("INFO");
            alertDialog.setMessage("Silahkan Cek Mutasi Anda");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
            alertDialog.show();
            refreshBalance();
            return;
        }
        // Reached only by paths without an early return: 000, 001 and 003 without printing, 002
        // with printStep "02", and 002 without printing for any printStep other than "01". It
        // opens DialogMessageImage with the statusText label, for example "terkirim" for 002.
        showInfoMessage("Transaksi Anda", statusText, "");
    }

    /**
     * Creates the trace code that ties the payment request, the status checks and both local rows
     * together. It is a random UUID with its hyphens removed, giving 32 hex characters, followed
     * by the merchant value stored under "idm".
     */
    private void saveInitialTransaction() {
        String stringUUID = UUID.randomUUID().toString();
        stringUUID = stringUUID.replaceAll("-", "");
        stringUUID += MerchantHelper.getMerchantData(this, "idm");
        traceCode = stringUUID;
        // Both rows start as 002 / DALAM PROSES and are written before the request goes out. If
        // the app stops in the middle of a payment, the history therefore shows it as in process
        // rather than not at all.
        initialStatusCode = "002";
        statusTextSaved = "DALAM PROSES";

        // Get the current time
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault());
        Date currentDate = new Date();
        // Uses the same dd.MM.yy HH:mm form that saveTransaction produces, so rows written before
        // and after the reply look alike. saveTransaction falls back to this value whenever no
        // server time is usable.
        transactionTimeNow = sdf.format(currentDate);

        // Insert initial transaction data
        ContentValues riwayatValue = new ContentValues();
        riwayatValue.put("tracecode", traceCode);
        riwayatValue.put("accnumber", accNumber1);
        riwayatValue.put("nominal", "Rp. " + inquiryTotalPayment);
        riwayatValue.put("transactiontime", transactionTimeNow);
        riwayatValue.put("transactionstatus", initialStatusCode);
        riwayatValue.put("status", statusTextSaved);
        riwayatValue.put("display_product", providerName);
        riwayatValue.put("info", inquiryBillingDate);
        riwayatValue.put("detail_transaksi", "tagihan");
        riwayatValue.put("datetime", deviceDateTime);

        // SQLiteDatabase.insert returns the new row id, or -1 on an error, and the check below
        // relies on that -1.
        riwayatRowId = database.insert("tabel_riwayat", null, riwayatValue);

        ContentValues tagihanValue = new ContentValues();
        tagihanValue.put("tracecode", traceCode);
        // The "-" values are placeholders that saveTransaction overwrites with reply data. The
        // refs and account numbers come from the Intent here because no reply exists yet.
        tagihanValue.put("inquirycode", "-");
        tagihanValue.put("responsecode", initialStatusCode);
        tagihanValue.put("referencecode", "-");
        tagihanValue.put("responsestatus", "-");
        tagihanValue.put("responsetime", "-");
        tagihanValue.put("accnumber1", accNumber1);
        tagihanValue.put("accnumber2", accNumber2);
        tagihanValue.put("accnumber3", accNumber3);
        tagihanValue.put("contactnumber", "-");
        tagihanValue.put("nominal", inquiryNominal);
        tagihanValue.put("adminfee", inquiryAdminFee);
        tagihanValue.put("billingperiod", inquiryBillingDate);
        tagihanValue.put("ref1", ref1Intent);
        tagihanValue.put("ref2", ref2Intent);
        tagihanValue.put("ref3", ref3Intent);
        tagihanValue.put("info", "-");
        tagihanValue.put("additionaldata", "-");
        tagihanValue.put("tanggal_transaksi", transactionTimeNow);
        tagihanValue.put("total_bayar", inquiryTotalPayment);
        tagihanValue.put("accname", accName);
        tagihanValue.put("status", statusTextSaved);
        tagihanValue.put("display_product", providerName);
        tagihanValue.put("datetime", deviceDateTime);

        billRowId = database.insert("tabel_riwayat_tagihan", null, tagihanValue);

        riwayatRowIdText = String.valueOf(riwayatRowId);
        tagihanRowIdText = String.valueOf(billRowId);

        // When either insert returned -1, no request is sent; the screen shows a failure toast and
        // finishes. PaymentTask runs only when both rows exist, so saveTransaction always has two
        // row ids to update.
        if (riwayatRowIdText.equals("-1") || tagihanRowIdText.equals("-1")) {
            if (!riwayatRowIdText.equals("") || riwayatRowIdText != null) {
                database.delete("tabel_riwayat", "tracecode=?", new String[]{traceCode});
            } else if (!tagihanRowIdText.equals("") || tagihanRowIdText != null) {
                database.delete("tabel_riwayat_tagihan", "tracecode=?", new String[]{traceCode});
            }
            Toast.makeText(this, "Transaksi GAGAL dilakukan, silahkan coba kembali", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // The first network step. Everything after this point runs from the task callbacks.
            new PaymentTask().execute();
        }
    }

    /**
     * Starts DialogMessageImage with a title, a message and a detail text, plus fixed extras that
     * mark a bill product with no image and no QR code. Every caller here passes "Transaksi Anda"
     * and an empty detail.
     */
    private void showInfoMessage(String message, String message2, String message3) {
        Intent intent = new Intent(this, DialogMessageImage.class);
        intent.putExtra("title", message);
        intent.putExtra("message", message2);
        intent.putExtra("detail", message3);
        intent.putExtra("image", "null");
        intent.putExtra("qrcode", "no");
        intent.putExtra("qrcode_data", "-");
        intent.putExtra("kode_provider", "tagihan");
        intent.putExtra("jenisproduct", "tagihan");
        startActivity(intent);
    }

    /**
     * Stores the balance from the last parsed reply before closing. The raw value goes to
     * tabel_setting and to SharedPreferences "MerchantInfo" under "balance", and a formatted copy
     * such as "Rp. 1,500,000" goes to TagihanPgn's label. When the reply carried no balance,
     * nothing is stored and the screen just finishes. commit writes the preferences synchronously.
     */
    public void finishWithBalance() {
        if (balance != null && !balance.equals("")) {
            double amountDouble = Double.parseDouble(balance);
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            String formattedAmount = "Rp. " + formatter.format(amountDouble);

            TagihanPgn.setSaldoText(formattedAmount);

            database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='saldo'", new Object[]{balance});
            SharedPreferences mSettings = this.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = mSettings.edit();
            mEditor.putString("balance", balance);
            mEditor.commit();
        }
        finish();
    }

    /**
     * Sends the payment itself. It shows a blocking loading dialog, posts the full bill XML from a
     * background thread and parses the reply into the shared fields. Back on the UI thread, it
     * chooses between an error message, a forced failure, a timeout dialog and the status poll.
     */
    private class PaymentTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LayoutInflater factory = LayoutInflater.from(prosesBayarPgn.this);
            final View loadingView = factory.inflate(R.layout.pls_loading, null);
            ImageView iconProduct = loadingView.findViewById(R.id.siapboss);
            iconProduct.setImageResource(R.drawable.siapboss_lp);
            loadingDialog = new Dialog(prosesBayarPgn.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(loadingView);
            // The dialog cannot be dismissed with the back key or by touching outside, so the user
            // cannot leave while the payment is in flight. It stays up until an onPostExecute
            // branch or StatusRetryTask dismisses it.
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Reset so that a failed connection leaves it empty, which onPostExecute treats as no
            // reply at all.
            responseBody = "";

            String idm2 = MerchantHelper.getMerchantData(prosesBayarPgn.this, "idm");
            // The local pin read here shadows the field of the same name, and it is this value
            // that is sent as userpin.
            String pin = MerchantHelper.getMerchantData(prosesBayarPgn.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarPgn.this, "tn");

            try {
                String url = MerchantHelper.replaceBaseUrl(prosesBayarPgn.this, MerchantHelper.pgnSpecialPayUrl);
                // Built by string concatenation in a fixed element order, with bill and detail
                // elements named after the extra keys read in onCreate. accName and
                // accAddressIntent pass through escapeXml, so a name like A&B arrives as A&amp;B.
                // A null field is written as the text null.
                String requestData = "<transaction>" +
                        "<transactioncode>pasti-pembayaran</transactioncode>" +
                        "<custno>" + MerchantHelper.getMerchantData(prosesBayarPgn.this, "idm") + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(prosesBayarPgn.this, "nh") + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(prosesBayarPgn.this, "imei") + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(prosesBayarPgn.this, "-") + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(prosesBayarPgn.this, "pn") + "</custpin>" +
                        "<versionkey>" + appVersion + "</versionkey>" +
                        "<imei>" + utilHelper.getImei() + "</imei>" +
                        "<tracekey>" + traceCode + "</tracekey>" +
                        "<userid>" + idm2 + "</userid>" +
                        "<userpin>" + pin + "</userpin>" +
                        "<signature>SIGNATURE_PLACEHOLDER</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "<productcode>" + productCode + "</productcode>" +
                        "<applicable>" + paymentMethod + "</applicable>" +
                        "<accnumber1>" + accNumber1 + "</accnumber1>" +
                        "<accnumber2>" + accNumber2 + "</accnumber2>" +
                        "<accnumber3>" + accNumber3 + "</accnumber3>" +
                        "<contactnumber>" + contactNumberIntent + "</contactnumber>" +
                        "<nominal>" + nominalIntent + "</nominal>" +
                        "<adminfee>" + adminFeeIntent + "</adminfee>" +
                        "<adminfeejatis>" + adminFeeOriginal + "</adminfeejatis>" +
                        "<ref1>" + ref1Intent + "</ref1>" +
                        "<ref2>" + ref2Intent + "</ref2>" +
                        "<ref3>" + ref3Intent + "</ref3>" +
                        "<inquirycode>" + inquiryCodeIntent + "</inquirycode>" +
                        "<accname>" + escapeXml(accName) + "</accname>" +
                        "<billingperiod>" + billingPeriodIntent + "</billingperiod>" +

                        "<biller>" + billerName + "</biller>" +
                        "<ispinalty>" + isPenaltyIntent + "</ispinalty>" +
                        "<pinalty>" + penaltyIntent + "</pinalty>" +
                        "<noresi>" + receiptNo + "</noresi>" +
                        "<nomorsambungan>" + customerNumber + "</nomorsambungan>" +

                        "<accalamat>" + escapeXml(accAddressIntent) + "</accalamat>" +
                        "<namapam>" + pamNameIntent + "</namapam>" +
                        "<pemakaian>" + usageIntent + "</pemakaian>" +
                        "<issurabaya>" + isSurabayaIntent + "</issurabaya>" +
                        "<standmeter>" + meterReading + "</standmeter>" +
                        "<paytagnonair>" + payTagNonAirIntent + "</paytagnonair>" +
                        "<beban>" + burdenIntent + "</beban>" +
                        "<totalharga>" + totalPriceIntent + "</totalharga>" +
                        "<golongan>" + rateClassIntent + "</golongan>" +
                        "<adminpdam>" + pamAdminIntent + "</adminpdam>" +
                        "<pemeliharaan>" + maintenanceIntent + "</pemeliharaan>" +

                        "<materai>" + stampIntent + "</materai>" +
                        "<gpslat>" + latitude + "</gpslat>" +
                        "<gpslong>" + longitude + "</gpslong>" +
                        "<mocklocation>" + mockLocation + "</mocklocation>" +
                        "<detailsurabaya>" +
                        "<kodetarif>" + tariffCode + "</kodetarif>" +
                        "<jatuhtempo>" + dueDate + "</jatuhtempo>" +
                        "<standmeter>" + meterReading + "</standmeter>" +
                        "<retribusi>" + retribution + "</retribusi>" +
                        "</detailsurabaya>" +
                        "<isdetailharga>" + isDetailPriceIntent + "</isdetailharga>" +
                        "<detailharga>" +
                        "<periodeym1>" + periodYm1 + "</periodeym1>" +
                        "<hargatagihan1>" + priceBill1 + "</hargatagihan1>" +
                        "<periodeym2>" + periodYm2 + "</periodeym2>" +
                        "<hargatagihan2>" + priceBill2 + "</hargatagihan2>" +
                        "<periodeym3>" + periodYm3 + "</periodeym3>" +
                        "<hargatagihan3>" + priceBill3 + "</hargatagihan3>" +
                        "<periodeym4>" + periodYm4 + "</periodeym4>" +
                        "<hargatagihan4>" + priceBill4 + "</hargatagihan4>" +
                        "<periodeym5>" + periodYm5 + "</periodeym5>" +
                        "<hargatagihan5>" + priceBill5 + "</hargatagihan5>" +
                        "<periodeym6>" + periodYm6 + "</periodeym6>" +
                        "<hargatagihan6>" + priceBill6 + "</hargatagihan6>" +
                        "</detailharga>"+

                        "<periode>"+periodPgn+"</periode>" +
                        "<volumepakaipgn>"+volumePgn+"</volumepakaipgn>" +
                        "<ajreff>"+ajReff+"</ajreff>" +
                        "<jmltagihan>"+billAmountPgn+"</jmltagihan>" +
                        "<biayaadminpgn>"+adminFeePgn+"</biayaadminpgn>" +
                        "<totalbayarpgn>"+totalPaymentPgn+"</totalbayarpgn>" +
                        "<isdetailharga>"+isDetailPriceIntent+"</isdetailharga>" +

                        "</transaction>";

                StringBuilder sb = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    BufferedReader bufferedReader;
                    URL obj = new URL(url);
                    // Read timeout of 180 seconds and connect timeout of 10 seconds. Either one
                    // expiring throws an IOException, caught below, that leaves responseBody
                    // empty.
                    int timeout = Integer.parseInt("180");
                    // The test looks for "https" anywhere in the address to choose the
                    // HttpsURLConnection cast. Apart from that cast, both branches send the same
                    // request.
                    if (url.contains("https")) {
                        HttpsURLConnection connection = (HttpsURLConnection) obj.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeout * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", "" + String.valueOf(requestData.length()));
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarPgn.this, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        // Closing the PrintWriter also closes the buffered output stream and so
                        // ends the body. getInputStream then reads the reply, and it throws an
                        // IOException for error status codes. readLine drops line breaks, so a
                        // multi-line reply is joined into one line.
                        BufferedOutputStream wr = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter pw = new PrintWriter(wr);
                        pw.write(requestData);
                        pw.flush();
                        pw.close();
                        bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String currentLine;
                        while ((currentLine = bufferedReader.readLine()) != null) {
                            sb.append(currentLine);
                        }
                        bufferedReader.close();

                    } else {
                        HttpURLConnection connection = (HttpURLConnection) obj.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeout * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", "" + String.valueOf(requestData.length()));
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarPgn.this, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        BufferedOutputStream wr = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter pw = new PrintWriter(wr);
                        pw.write(requestData);
                        pw.flush();
                        pw.close();
                        bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String currentLine;
                        while ((currentLine = bufferedReader.readLine()) != null) {
                            sb.append(currentLine);
                        }
                        bufferedReader.close();
                    }
                    // Set only after the whole reply was read. On any IOException it keeps the
                    // empty value from the start of doInBackground.
                    responseBody = sb.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Disconnect runs on success and failure alike, releasing the connection
                    // whichever branch opened it.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }
                // A body containing the JSON error prefix skips XML parsing. onPostExecute later
                // shows it through MerchantHelper.
                if (responseBody.contains("{\"status\":\"ERR\"")) {
                    Log.d("PLS_TRACE", "RES Prabayar JSON nih " + responseBody);
                } else {
                    // An empty body also reaches this parser. The resulting parse exception is
                    // caught at the end of doInBackground, and onPostExecute still sees the empty
                    // body and follows the timeout path.
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    // jangan memuat entitas eksternal dari response
                    db.setEntityResolver(new EntityResolver() {
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) {
                            // Every external entity resolves to an empty character stream, so a
                            // reply that declares one cannot make the parser read another file or
                            // URL.
                            return new InputSource(new StringReader(""));
                        }
                    });

                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(responseBody));
                    Document doc = db.parse(is);
                    // Each transaction-status element is read in turn and writes the same fields,
                    // so when there are several, the last one wins. getElementsByTagName searches
                    // all descendants, so a tag nested anywhere inside the element counts, and
                    // only its first match is used.
                    NodeList status = doc.getElementsByTagName("transaction-status");
                    for (int i = 0; i < status.getLength(); i++) {
                        Element e = (Element) status.item(i);
                        NodeList tracecode_ = e.getElementsByTagName("tracecode");
                        if (tracecode_.getLength() > 0) {
                            Element tracecode = (Element) tracecode_.item(0);
                            traceCodeResponse = getElementText(tracecode);
                        }
                        NodeList transactionstatus_ = e.getElementsByTagName("transactionstatus");
                        if (transactionstatus_.getLength() > 0) {
                            Element transactionstatus = (Element) transactionstatus_.item(0);
                            // Both fields get the reply's code. responseCodeStatus keeps it for
                            // the 203, 890 and 900 checks. transactionStatus is what
                            // saveTransaction maps, and it may later be forced or replaced by a
                            // status poll.
                            responseCodeStatus = getElementText(transactionstatus);
                            transactionStatus = responseCodeStatus;
                        }
                        NodeList transactiontime_ = e.getElementsByTagName("transactiontime");
                        if (transactiontime_.getLength() > 0) {
                            Element transactiontime = (Element) transactiontime_.item(0);
                            transactionTimeResponse = getElementText(transactiontime);
                        }
                        NodeList inquirycode_ = e.getElementsByTagName("inquirycode");
                        if (inquirycode_.getLength() > 0) {
                            Element inquirycode = (Element) inquirycode_.item(0);
                            inquiryCode = getElementText(inquirycode);
                        }
                        NodeList responsecode_ = e.getElementsByTagName("responsecode");
                        if (responsecode_.getLength() > 0) {
                            Element responsecode = (Element) responsecode_.item(0);
                            responseCode = getElementText(responsecode);
                        }
                        NodeList referencecode_ = e.getElementsByTagName("referencecode");
                        if (referencecode_.getLength() > 0) {
                            Element referencecode = (Element) referencecode_.item(0);
                            referenceCode = getElementText(referencecode);
                        }
                        NodeList responsestatus_ = e.getElementsByTagName("responsestatus");
                        if (responsestatus_.getLength() > 0) {
                            Element responsestatus = (Element) responsestatus_.item(0);
                            responseStatus = getElementText(responsestatus);
                        }
                        NodeList responsetime_ = e.getElementsByTagName("responsetime");
                        if (responsetime_.getLength() > 0) {
                            Element responsetime = (Element) responsetime_.item(0);
                            responseTime = getElementText(responsetime);
                        }
                        NodeList accnumber1_ = e.getElementsByTagName("accnumber1");
                        if (accnumber1_.getLength() > 0) {
                            Element accnumber1 = (Element) accnumber1_.item(0);
                            responseAccNumber1 = getElementText(accnumber1);
                        }
                        NodeList accnumber2_ = e.getElementsByTagName("accnumber2");
                        if (accnumber2_.getLength() > 0) {
                            Element accnumber2 = (Element) accnumber2_.item(0);
                            responseAccNumber2 = getElementText(accnumber2);
                        }
                        NodeList accnumber3_ = e.getElementsByTagName("accnumber3");
                        if (accnumber3_.getLength() > 0) {
                            Element accnumber3 = (Element) accnumber3_.item(0);
                            responseAccNumber3 = getElementText(accnumber3);
                        }
                        NodeList contactnumber_ = e.getElementsByTagName("contactnumber");
                        if (contactnumber_.getLength() > 0) {
                            Element contactnumber = (Element) contactnumber_.item(0);
                            contactNumber = getElementText(contactnumber);
                        }
                        NodeList balance_ = e.getElementsByTagName("balance");
                        if (balance_.getLength() > 0) {
                            Element balance = (Element) balance_.item(0);
                            // The local variable named balance hides the field, so the field is
                            // written through the outer instance.
                            prosesBayarPgn.this.balance = getElementText(balance);
                        }
                        NodeList nominal_ = e.getElementsByTagName("nominal");
                        if (nominal_.getLength() > 0) {
                            Element nominal = (Element) nominal_.item(0);
                            responseNominal = getElementText(nominal);
                        }
                        NodeList adminfee_ = e.getElementsByTagName("adminfee");
                        if (adminfee_.getLength() > 0) {
                            Element adminfee = (Element) adminfee_.item(0);
                            responseAdminFee = getElementText(adminfee);
                        }
                        NodeList totalharga_ = e.getElementsByTagName("totalharga");
                        if (totalharga_.getLength() > 0) {
                            Element totalharga = (Element) totalharga_.item(0);
                            responseTotalHarga = getElementText(totalharga);
                        }
                        // golongan, adminpdam and pemeliharaan store "NULL" when missing, as do
                        // the receipt fields from noresi onward. The other tags keep the field's
                        // previous value, which is null on a first parse.
                        NodeList golongan_ = e.getElementsByTagName("golongan");
                        if (golongan_.getLength() > 0) {
                            Element golongan = (Element) golongan_.item(0);
                            rateClass = getElementText(golongan);
                        } else {
                            rateClass = "NULL";
                        }
                        NodeList adminpdam_ = e.getElementsByTagName("adminpdam");
                        if (adminpdam_.getLength() > 0) {
                            Element adminpdam = (Element) adminpdam_.item(0);
                            pamAdmin = getElementText(adminpdam);
                        } else {
                            pamAdmin = "NULL";
                        }
                        NodeList pemeliharaan_ = e.getElementsByTagName("pemeliharaan");
                        if (pemeliharaan_.getLength() > 0) {
                            Element pemeliharaan = (Element) pemeliharaan_.item(0);
                            maintenance = getElementText(pemeliharaan);
                        } else {
                            maintenance = "NULL";
                        }
                        NodeList billingPeriod_ = e.getElementsByTagName("billingperiod");
                        if (billingPeriod_.getLength() > 0) {
                            Element billingperiod = (Element) billingPeriod_.item(0);
                            billingPeriod = getElementText(billingperiod);
                        }
                        NodeList ref1_ = e.getElementsByTagName("ref1");
                        if (ref1_.getLength() > 0) {
                            Element ref1 = (Element) ref1_.item(0);
                            prosesBayarPgn.this.ref1 = getElementText(ref1);
                        }
                        NodeList ref2_ = e.getElementsByTagName("ref2");
                        if (ref2_.getLength() > 0) {
                            Element ref2 = (Element) ref2_.item(0);
                            prosesBayarPgn.this.ref2 = getElementText(ref2);
                        }
                        NodeList ref3_ = e.getElementsByTagName("ref3");
                        if (ref3_.getLength() > 0) {
                            Element ref3 = (Element) ref3_.item(0);
                            prosesBayarPgn.this.ref3 = getElementText(ref3);
                        }
                        NodeList info_ = e.getElementsByTagName("Info");
                        if (info_.getLength() > 0) {
                            Element info = (Element) info_.item(0);
                            prosesBayarPgn.this.info = getElementText(info);
                        }
                        NodeList additionaldata_ = e.getElementsByTagName("additionaldata");
                        if (additionaldata_.getLength() > 0) {
                            Element additionaldata = (Element) additionaldata_.item(0);
                            additionalData = getElementText(additionaldata);
                        }
                        NodeList infolpi_ = e.getElementsByTagName("infolpi");
                        if (infolpi_.getLength() > 0) {
                            Element infolpi = (Element) infolpi_.item(0);
                            infoLpi = getElementText(infolpi);
                        }

                        NodeList noresi_ = e.getElementsByTagName("noresi");
                        if (noresi_.getLength() > 0) {
                            Element noresi = (Element) noresi_.item(0);
                            receiptNoResponse = getElementText(noresi);
                        } else {
                            receiptNoResponse = "NULL";
                        }
                        Log.d("PAMBM", "pasca_noresi " + receiptNoResponse);
                        NodeList pinalty_ = e.getElementsByTagName("pinalty");
                        if (pinalty_.getLength() > 0) {
                            Element pinalty = (Element) pinalty_.item(0);
                            penalty = getElementText(pinalty);
                        } else {
                            penalty = "NULL";
                        }
                        NodeList nomorsambungan_ = e.getElementsByTagName("nomorsambungan");
                        if (nomorsambungan_.getLength() > 0) {
                            Element nomorsambungan = (Element) nomorsambungan_.item(0);
                            customerNumberResponse = getElementText(nomorsambungan);
                        } else {
                            customerNumberResponse = "NULL";
                        }
                        NodeList biller_ = e.getElementsByTagName("biller");
                        if (biller_.getLength() > 0) {
                            Element biller = (Element) biller_.item(0);
                            prosesBayarPgn.this.biller = getElementText(biller);
                        } else {
                            prosesBayarPgn.this.biller = "NULL";
                        }
                        NodeList ispinalty_ = e.getElementsByTagName("ispinalty");
                        if (ispinalty_.getLength() > 0) {
                            Element ispinalty = (Element) ispinalty_.item(0);
                            isPenalty = getElementText(ispinalty);
                        } else {
                            isPenalty = "NULL";
                        }

                        NodeList accalamat_ = e.getElementsByTagName("accalamat");
                        if (accalamat_.getLength() > 0) {
                            Element accalamat = (Element) accalamat_.item(0);
                            accAddress = getElementText(accalamat);
                        } else {
                            accAddress = "NULL";
                        }
                        NodeList namapam_ = e.getElementsByTagName("namapam");
                        if (namapam_.getLength() > 0) {
                            Element namapam = (Element) namapam_.item(0);
                            pamName = getElementText(namapam);
                        } else {
                            pamName = "NULL";
                        }
                        NodeList pemakaian_ = e.getElementsByTagName("pemakaian");
                        if (pemakaian_.getLength() > 0) {
                            Element pemakaian = (Element) pemakaian_.item(0);
                            usage = getElementText(pemakaian);
                        } else {
                            usage = "NULL";
                        }
                        NodeList materai_ = e.getElementsByTagName("materai");
                        if (materai_.getLength() > 0) {
                            Element materai = (Element) materai_.item(0);
                            stamp = getElementText(materai);
                        } else {
                            stamp = "NULL";
                        }
                        NodeList paytagnonair_ = e.getElementsByTagName("paytagnonair");
                        if (paytagnonair_.getLength() > 0) {
                            Element paytagnonair = (Element) paytagnonair_.item(0);
                            payTagNonAir = getElementText(paytagnonair);
                        } else {
                            payTagNonAir = "NULL";
                        }
                        NodeList standmeter_ = e.getElementsByTagName("standmeter");
                        if (standmeter_.getLength() > 0) {
                            Element standmeter = (Element) standmeter_.item(0);
                            meterReadingResponse = getElementText(standmeter);
                        } else {
                            meterReadingResponse = "NULL";
                        }
                        NodeList beban_ = e.getElementsByTagName("beban");
                        if (beban_.getLength() > 0) {
                            Element beban = (Element) beban_.item(0);
                            burden = getElementText(beban);
                        } else {
                            burden = "NULL";
                        }
                        NodeList issurabaya_ = e.getElementsByTagName("issurabaya");
                        if (issurabaya_.getLength() > 0) {
                            Element issurabaya = (Element) issurabaya_.item(0);
                            isSurabaya = getElementText(issurabaya);
                        } else {
                            isSurabaya = "NULL";
                        }

                        // The loop index is not used and each pass searches e again, so the four
                        // values are the same first matches however many detailsurabaya elements
                        // exist. Only the presence of one decides between reading them and storing
                        // "NULL". standmeter is read again here and overwrites the value read just
                        // above with the same first match.
                        NodeList detailsurabaya_ = e.getElementsByTagName("detailsurabaya");
                        if (detailsurabaya_.getLength() > 0) {
                            for (int t = 0; t < detailsurabaya_.getLength(); t++) {
                                NodeList kodetarif_ = e.getElementsByTagName("kodetarif");
                                if (kodetarif_.getLength() > 0) {
                                    Element kodetarif = (Element) kodetarif_.item(0);
                                    tariffCodeResponse = getElementText(kodetarif);
                                } else {
                                    tariffCodeResponse = "NULL";
                                }
                                NodeList jatuhtempo_ = e.getElementsByTagName("jatuhtempo");
                                if (jatuhtempo_.getLength() > 0) {
                                    Element jatuhtempo = (Element) jatuhtempo_.item(0);
                                    dueDateResponse = getElementText(jatuhtempo);
                                } else {
                                    dueDateResponse = "NULL";
                                }
                                NodeList standmeter2_ = e.getElementsByTagName("standmeter");
                                if (standmeter2_.getLength() > 0) {
                                    Element standmeter2 = (Element) standmeter2_.item(0);
                                    meterReadingResponse = getElementText(standmeter2);
                                } else {
                                    meterReadingResponse = "NULL";
                                }
                                NodeList retribusi_ = e.getElementsByTagName("retribusi");
                                if (retribusi_.getLength() > 0) {
                                    Element retribusi = (Element) retribusi_.item(0);
                                    retributionResponse = getElementText(retribusi);
                                } else {
                                    retributionResponse = "NULL";
                                }
                            }
                        } else {
                            tariffCodeResponse = "NULL";
                            dueDateResponse = "NULL";
                            meterReadingResponse = "NULL";
                            retributionResponse = "NULL";
                        }
                        NodeList isdetailharga_ = e.getElementsByTagName("isdetailharga");
                        if (isdetailharga_.getLength() > 0) {
                            Element isdetailharga = (Element) isdetailharga_.item(0);
                            isDetailPrice = getElementText(isdetailharga);
                        } else {
                            isDetailPrice = "NULL";
                        }
                        // Same pattern as detailsurabaya. One or more detailharga elements mean
                        // the twelve period and price values are read from their first matches
                        // under e; none means all twelve become "NULL".
                        NodeList detailharga_ = e.getElementsByTagName("detailharga");
                        if (detailharga_.getLength() > 0) {
                            for (int t = 0; t < detailharga_.getLength(); t++) {
                                NodeList periodeym1_ = e.getElementsByTagName("periodeym1");
                                if (periodeym1_.getLength() > 0) {
                                    Element periodeym1 = (Element) periodeym1_.item(0);
                                    periodYm1Response = getElementText(periodeym1);
                                } else {
                                    periodYm1Response = "NULL";
                                }
                                NodeList hargatagihan1_ = e.getElementsByTagName("hargatagihan1");
                                if (hargatagihan1_.getLength() > 0) {
                                    Element hargatagihan1 = (Element) hargatagihan1_.item(0);
                                    priceBill1Response = getElementText(hargatagihan1);
                                } else {
                                    priceBill1Response = "NULL";
                                }
                                NodeList periodeym2_ = e.getElementsByTagName("periodeym2");
                                if (periodeym2_.getLength() > 0) {
                                    Element periodeym2 = (Element) periodeym2_.item(0);
                                    periodYm2Response = getElementText(periodeym2);
                                } else {
                                    periodYm2Response = "NULL";
                                }
                                NodeList hargatagihan2_ = e.getElementsByTagName("hargatagihan2");
                                if (hargatagihan2_.getLength() > 0) {
                                    Element hargatagihan2 = (Element) hargatagihan2_.item(0);
                                    priceBill2Response = getElementText(hargatagihan2);
                                } else {
                                    priceBill2Response = "NULL";
                                }
                                NodeList periodeym3_ = e.getElementsByTagName("periodeym3");
                                if (periodeym3_.getLength() > 0) {
                                    Element periodeym3 = (Element) periodeym3_.item(0);
                                    periodYm3Response = getElementText(periodeym3);
                                } else {
                                    periodYm3Response = "NULL";
                                }
                                NodeList hargatagihan3_ = e.getElementsByTagName("hargatagihan3");
                                if (hargatagihan3_.getLength() > 0) {
                                    Element hargatagihan3 = (Element) hargatagihan3_.item(0);
                                    priceBill3Response = getElementText(hargatagihan3);
                                } else {
                                    priceBill3Response = "NULL";
                                }
                                NodeList periodeym4_ = e.getElementsByTagName("periodeym4");
                                if (periodeym4_.getLength() > 0) {
                                    Element periodeym4 = (Element) periodeym4_.item(0);
                                    periodYm4Response = getElementText(periodeym4);
                                } else {
                                    periodYm4Response = "NULL";
                                }
                                NodeList hargatagihan4_ = e.getElementsByTagName("hargatagihan4");
                                if (hargatagihan4_.getLength() > 0) {
                                    Element hargatagihan4 = (Element) hargatagihan4_.item(0);
                                    priceBill4Response = getElementText(hargatagihan4);
                                } else {
                                    priceBill4Response = "NULL";
                                }
                                NodeList periodeym5_ = e.getElementsByTagName("periodeym5");
                                if (periodeym5_.getLength() > 0) {
                                    Element periodeym5 = (Element) periodeym5_.item(0);
                                    periodYm5Response = getElementText(periodeym5);
                                } else {
                                    periodYm5Response = "NULL";
                                }
                                NodeList hargatagihan5_ = e.getElementsByTagName("hargatagihan5");
                                if (hargatagihan5_.getLength() > 0) {
                                    Element hargatagihan5 = (Element) hargatagihan5_.item(0);
                                    priceBill5Response = getElementText(hargatagihan5);
                                } else {
                                    priceBill5Response = "NULL";
                                }
                                NodeList periodeym6_ = e.getElementsByTagName("periodeym6");
                                if (periodeym6_.getLength() > 0) {
                                    Element periodeym6 = (Element) periodeym6_.item(0);
                                    periodYm6Response = getElementText(periodeym6);
                                } else {
                                    periodYm6Response = "NULL";
                                }
                                NodeList hargatagihan6_ = e.getElementsByTagName("hargatagihan6");
                                if (hargatagihan6_.getLength() > 0) {
                                    Element hargatagihan6 = (Element) hargatagihan6_.item(0);
                                    priceBill6Response = getElementText(hargatagihan6);
                                } else {
                                    priceBill6Response = "NULL";
                                }
                            }
                        } else {
                            periodYm1Response = "NULL";
                            priceBill1Response = "NULL";
                            periodYm2Response = "NULL";
                            priceBill2Response = "NULL";
                            periodYm3Response = "NULL";
                            priceBill3Response = "NULL";
                            periodYm4Response = "NULL";
                            priceBill4Response = "NULL";
                            periodYm5Response = "NULL";
                            priceBill5Response = "NULL";
                            periodYm6Response = "NULL";
                            priceBill6Response = "NULL";
                        }
                        NodeList accname_ = e.getElementsByTagName("accname");
                        if (accname_.getLength() > 0) {
                            Element accname = (Element) accname_.item(0);
                            payAccName = getElementText(accname);
                        } else {
                            payAccName = "NULL";
                        }

                        // bagian halaman PGN
                        NodeList periodePgn_ = e.getElementsByTagName("periode");
                        // Only PaymentTask reads these six page values, and they overwrite what
                        // the Intent supplied. StatusRetryTask later updates only ajReff.
                        if (periodePgn_.getLength() > 0) {
                            Element periodePgn = (Element) periodePgn_.item(0);
                            periodPgn = getElementText(periodePgn);
                        } else {
                            periodPgn = "NULL";
                        }

                        NodeList volumePgn_ = e.getElementsByTagName("volumepakaipgn");
                        if (volumePgn_.getLength() > 0) {
                            Element volumepakaipgn = (Element) volumePgn_.item(0);
                            volumePgn = getElementText(volumepakaipgn);
                        } else {
                            volumePgn = "NULL";
                        }

                        NodeList ajReff_ = e.getElementsByTagName("ajreff");
                        if (ajReff_.getLength() > 0) {
                            Element ajreff = (Element) ajReff_.item(0);
                            ajReff = getElementText(ajreff);
                        } else {
                            ajReff = "NULL";
                        }
                        NodeList jumlahTagihan_ = e.getElementsByTagName("jmltagihan");
                        if (jumlahTagihan_.getLength() > 0) {
                            Element jumlahTagihan = (Element) jumlahTagihan_.item(0);
                            billAmountPgn = getElementText(jumlahTagihan);
                        } else {
                            billAmountPgn = "NULL";
                        }
                        NodeList biayaadm_ = e.getElementsByTagName("biayaadminpgn");
                        if (biayaadm_.getLength() > 0) {
                            Element biayaadm = (Element) biayaadm_.item(0);
                            adminFeePgn = getElementText(biayaadm);
                        } else {
                            adminFeePgn = "NULL";
                        }
                        NodeList totalBayar_ = e.getElementsByTagName("totalbayarpgn");
                        if (totalBayar_.getLength() > 0) {
                            Element totalBayar = (Element) totalBayar_.item(0);
                            totalPaymentPgn = getElementText(totalBayar);
                        } else {
                            totalPaymentPgn = "NULL";
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            Log.d("PLS_TRACE", "Done onPostExecute Prabayar");
            Log.d("BAYARAIR", "PLS_TRACE - Done onPostExecute Prabayar");
            // A JSON error leaves the local rows at 002 / DALAM PROSES, because saveTransaction is
            // not called on this path. MerchantHelper shows the message, and uses its array form
            // when the body contains "[".
            if (responseBody.contains("{\"status\":\"ERR\"")) {
                loadingDialog.dismiss();
                if (responseBody.contains("[")) {
                    utilHelper.showJsonErrorArray("finish", responseBody);
                } else {
                    utilHelper.showJsonMessage("finish", responseBody);
                }
            } else {
                // A non-empty XML reply is sorted by responseCodeStatus. 890 and 900 are handled
                // here as failures. Every other code goes to scheduleStatusCheck, including null
                // when the reply had no status or did not parse.
                if (!responseBody.equals("") && responseBody != null) {
                    Log.d("PLS_TRACE", "response_pulsa != null");
                    if (!"890".equals(responseCodeStatus)) {
                        if ("900".equals(responseCodeStatus)){
                            loadingDialog.dismiss();
                            // Forcing 900 makes saveTransaction store GAGAL and show its own
                            // check-mutation dialog. The device dialog created afterwards appears
                            // on top; setCancelable(false) keeps the back key from closing it, and
                            // its only button opens LoginActivity and finishes this screen.
                            transactionStatus = "900";
                            printStep = "02";
                            saveTransaction("GAGAL");
                            AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarPgn.this).create();
                            alertDialog.setTitle("Device Berbeda!");
                            alertDialog.setMessage("Anda telah mengganti device untuk akun ini, silahkan login di device yg terdaftar.");
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Log out", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(prosesBayarPgn.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }else {
                            // Success, in-process and 203 codes all go here. scheduleStatusCheck
                            // ends the payment at once for 203 and starts the delayed poll for
                            // everything else.
                            scheduleStatusCheck();
                        }

                    } else {
                        Toast.makeText(prosesBayarPgn.this, "Update Aplikasi!", Toast.LENGTH_LONG).show();
                        loadingDialog.dismiss();
                        // Same forced-failure path as 900, but followed by an update prompt.
                        // Pressing Ya opens the app's store page, while pressing Tidak only
                        // explains where to update manually; both buttons finish the screen.
                        transactionStatus = "890";
                        printStep = "02";
                        saveTransaction("GAGAL");
                        AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarPgn.this).create();
                        alertDialog.setTitle("Update Aplikasi!");
                        alertDialog.setMessage("Transaksi anda gagal. Silahkan update aplikasi sebelum melakukan transaksi");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String pcn = getPackageName();
                                Log.d("PCN", pcn);
                                try {
                                    // Tries the market: link first and falls back to the web store
                                    // page when no installed app handles that link.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pcn)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pcn)));
                                }
                                finish();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Toast.makeText(prosesBayarPgn.this, "Transaksi anda gagal silahkan update aplikasi secara manual pada menu Saya", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });
                        alertDialog.show();
                    }
                } else {
                    Log.d("PLS_TRACE", "response_pulsa == null");
                    Toast.makeText(prosesBayarPgn.this, "TIME OUT!", Toast.LENGTH_LONG).show();
                    // No reply was read, so the payment's outcome is unknown. The rows are stored
                    // as 002 / DALAM PROSES with the local time. printStep "02" makes
                    // saveTransaction refresh the balance and show the "terkirim" message instead
                    // of opening the receipt or finishing. The dialog then lets the user check the
                    // same trace code with StatusCheckTask.
                    transactionTimeResponse = transactionTimeNow;
                    transactionStatus = "002";
                    printStep = "02";

                    saveTransaction("SUKSES");
                    loadingDialog.dismiss();
                    AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarPgn.this).create();
                    alertDialog.setTitle("Koneksi Terputus");
                    alertDialog.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Starts a manual status check for the same trace code.
                            // StatusCheckTask shows its own loading dialog while it runs.
                            new StatusCheckTask().execute();
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Toast.makeText(prosesBayarPgn.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Manual status check offered after a lost reply. It posts a pasti-cek-status request with the
     * trace code and parses the reply into the same fields as PaymentTask, except the six page
     * values. On the UI thread it either gives up on code 889 or an empty reply, or passes the
     * result to saveTransaction.
     */
    private class StatusCheckTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LayoutInflater factory = LayoutInflater.from(prosesBayarPgn.this);
            // Uses the start_loading layout instead of the payment's pls_loading one. It replaces
            // the shared loadingDialog field, so the dialog dismissed afterwards is this one.
            final View loadingView = factory.inflate(R.layout.start_loading, null);
            loadingDialog = new Dialog(prosesBayarPgn.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(loadingView);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Reset so that a failed call leaves it empty for onPostExecute.
            statusResponse = "";

            String idm2 = MerchantHelper.getMerchantData(prosesBayarPgn.this, "idm");
            String pin = MerchantHelper.getMerchantData(prosesBayarPgn.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarPgn.this, "tn");

            try {
                String url = statusCheckUrl;
                // A shorter request than the payment. It identifies the payment only by the trace
                // code created in saveInitialTransaction, sent here as tracecode rather than
                // tracekey, and names the product type Tagihan.
                String requestData = "<transaction>" +
                        "<transactioncode>pasti-cek-status</transactioncode>" +
                        "<custno>" + MerchantHelper.getMerchantData(prosesBayarPgn.this, "idm") + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(prosesBayarPgn.this, "nh") + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(prosesBayarPgn.this, "imei") + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(prosesBayarPgn.this, "-") + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(prosesBayarPgn.this, "pn") + "</custpin>" +
                        "<tracecode>" + traceCode + "</tracecode>" +
                        "<userid>" + idm2 + "</userid>" +
                        "<userpin>" + pin + "</userpin>" +
                        "<signature>SIGNATURE_PLACEHOLDER</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "<producttype>Tagihan</producttype>" +
                        "</transaction>";

                StringBuilder sb = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    BufferedReader bufferedReader;
                    URL obj = new URL(url);
                    // Same timeouts as the payment call: 180 seconds to read and 10 seconds to
                    // connect.
                    int timeout = Integer.parseInt("180");
                    if (url.contains("https")) {
                        HttpsURLConnection connection = (HttpsURLConnection) obj.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeout * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", "" + String.valueOf(requestData.length()));
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarPgn.this, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        BufferedOutputStream wr = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter pw = new PrintWriter(wr);
                        pw.write(requestData);
                        pw.flush();
                        pw.close();
                        bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String currentLine;
                        while ((currentLine = bufferedReader.readLine()) != null) {
                            sb.append(currentLine);
                        }
                        bufferedReader.close();

                    } else {
                        HttpURLConnection connection = (HttpURLConnection) obj.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeout * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", "" + String.valueOf(requestData.length()));
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarPgn.this, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        BufferedOutputStream wr = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter pw = new PrintWriter(wr);
                        pw.write(requestData);
                        pw.flush();
                        pw.close();
                        bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String currentLine;
                        while ((currentLine = bufferedReader.readLine()) != null) {
                            sb.append(currentLine);
                        }
                        bufferedReader.close();
                    }
                    statusResponse = sb.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }
                // There is no JSON error check before this parse. A JSON or empty body throws here
                // and is caught at the end, leaving the fields as they were, and onPostExecute
                // then decides only from statusResponse.
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                // jangan memuat entitas eksternal dari response
                db.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });

                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(statusResponse));
                Document doc = db.parse(is);
                NodeList status = doc.getElementsByTagName("transaction-status");

                for (int i = 0; i < status.getLength(); i++) {
                    Element e = (Element) status.item(i);
                    NodeList tracecode_ = e.getElementsByTagName("tracecode");
                    if (tracecode_.getLength() > 0) {
                        Element tracecode = (Element) tracecode_.item(0);
                        traceCodeResponse = getElementText(tracecode);
                    }
                    NodeList transactionstatus_ = e.getElementsByTagName("transactionstatus");
                    if (transactionstatus_.getLength() > 0) {
                        Element transactionstatus = (Element) transactionstatus_.item(0);
                        // Unlike StatusRetryTask, this check updates responseCodeStatus together
                        // with transactionStatus, so saveTransaction's 890 test sees the code from
                        // this reply.
                        transactionStatus = getElementText(transactionstatus);
                        responseCodeStatus = transactionStatus;
                    }
                    NodeList transactiontime_ = e.getElementsByTagName("transactiontime");
                    if (transactiontime_.getLength() > 0) {
                        Element transactiontime = (Element) transactiontime_.item(0);
                        transactionTimeResponse = getElementText(transactiontime);
                    }
                    NodeList inquirycode_ = e.getElementsByTagName("inquirycode");
                    if (inquirycode_.getLength() > 0) {
                        Element inquirycode = (Element) inquirycode_.item(0);
                        inquiryCode = getElementText(inquirycode);
                    }
                    NodeList responsecode_ = e.getElementsByTagName("responsecode");
                    if (responsecode_.getLength() > 0) {
                        Element responsecode = (Element) responsecode_.item(0);
                        responseCode = getElementText(responsecode);
                    }
                    NodeList referencecode_ = e.getElementsByTagName("referencecode");
                    if (referencecode_.getLength() > 0) {
                        Element referencecode = (Element) referencecode_.item(0);
                        referenceCode = getElementText(referencecode);
                    }
                    NodeList responsestatus_ = e.getElementsByTagName("responsestatus");
                    if (responsestatus_.getLength() > 0) {
                        Element responsestatus = (Element) responsestatus_.item(0);
                        responseStatus = getElementText(responsestatus);
                    }
                    NodeList responsetime_ = e.getElementsByTagName("responsetime");
                    if (responsetime_.getLength() > 0) {
                        Element responsetime = (Element) responsetime_.item(0);
                        responseTime = getElementText(responsetime);
                    }
                    NodeList accnumber1_ = e.getElementsByTagName("accnumber1");
                    if (accnumber1_.getLength() > 0) {
                        Element accnumber1 = (Element) accnumber1_.item(0);
                        responseAccNumber1 = getElementText(accnumber1);
                    }
                    NodeList accnumber2_ = e.getElementsByTagName("accnumber2");
                    if (accnumber2_.getLength() > 0) {
                        Element accnumber2 = (Element) accnumber2_.item(0);
                        responseAccNumber2 = getElementText(accnumber2);
                    }
                    NodeList accnumber3_ = e.getElementsByTagName("accnumber3");
                    if (accnumber3_.getLength() > 0) {
                        Element accnumber3 = (Element) accnumber3_.item(0);
                        responseAccNumber3 = getElementText(accnumber3);
                    }
                    NodeList contactnumber_ = e.getElementsByTagName("contactnumber");
                    if (contactnumber_.getLength() > 0) {
                        Element contactnumber = (Element) contactnumber_.item(0);
                        contactNumber = getElementText(contactnumber);
                    }
                    NodeList balance_ = e.getElementsByTagName("balance");
                    if (balance_.getLength() > 0) {
                        Element balance = (Element) balance_.item(0);
                        // A balance from this reply replaces the payment reply's value only when
                        // the tag is present, and finishWithBalance stores whichever value is held
                        // last.
                        prosesBayarPgn.this.balance = getElementText(balance);
                    }
                    NodeList nominal_ = e.getElementsByTagName("nominal");
                    if (nominal_.getLength() > 0) {
                        Element nominal = (Element) nominal_.item(0);
                        responseNominal = getElementText(nominal);
                    }
                    NodeList adminfee_ = e.getElementsByTagName("adminfee");
                    if (adminfee_.getLength() > 0) {
                        Element adminfee = (Element) adminfee_.item(0);
                        responseAdminFee = getElementText(adminfee);
                    }
                    NodeList totalharga_ = e.getElementsByTagName("totalharga");
                    if (totalharga_.getLength() > 0) {
                        Element totalharga = (Element) totalharga_.item(0);
                        responseTotalHarga = getElementText(totalharga);
                    }
                    NodeList golongan_ = e.getElementsByTagName("golongan");
                    if (golongan_.getLength() > 0) {
                        Element golongan = (Element) golongan_.item(0);
                        rateClass = getElementText(golongan);
                    } else {
                        rateClass = "NULL";
                    }
                    NodeList adminpdam_ = e.getElementsByTagName("adminpdam");
                    if (adminpdam_.getLength() > 0) {
                        Element adminpdam = (Element) adminpdam_.item(0);
                        pamAdmin = getElementText(adminpdam);
                    } else {
                        pamAdmin = "NULL";
                    }
                    NodeList pemeliharaan_ = e.getElementsByTagName("pemeliharaan");
                    if (pemeliharaan_.getLength() > 0) {
                        Element pemeliharaan = (Element) pemeliharaan_.item(0);
                        maintenance = getElementText(pemeliharaan);
                    } else {
                        maintenance = "NULL";
                    }
                    NodeList billingPeriod_ = e.getElementsByTagName("billingperiod");
                    if (billingPeriod_.getLength() > 0) {
                        Element billingperiod = (Element) billingPeriod_.item(0);
                        billingPeriod = getElementText(billingperiod);
                    }
                    NodeList ref1_ = e.getElementsByTagName("ref1");
                    if (ref1_.getLength() > 0) {
                        Element ref1 = (Element) ref1_.item(0);
                        prosesBayarPgn.this.ref1 = getElementText(ref1);
                    }
                    NodeList ref2_ = e.getElementsByTagName("ref2");
                    if (ref2_.getLength() > 0) {
                        Element ref2 = (Element) ref2_.item(0);
                        prosesBayarPgn.this.ref2 = getElementText(ref2);
                    }
                    NodeList ref3_ = e.getElementsByTagName("ref3");
                    if (ref3_.getLength() > 0) {
                        Element ref3 = (Element) ref3_.item(0);
                        prosesBayarPgn.this.ref3 = getElementText(ref3);
                    }
                    NodeList info_ = e.getElementsByTagName("Info");
                    if (info_.getLength() > 0) {
                        Element info = (Element) info_.item(0);
                        prosesBayarPgn.this.info = getElementText(info);
                    }
                    NodeList additionaldata_ = e.getElementsByTagName("additionaldata");
                    if (additionaldata_.getLength() > 0) {
                        Element additionaldata = (Element) additionaldata_.item(0);
                        additionalData = getElementText(additionaldata);
                    }
                    NodeList infolpi_ = e.getElementsByTagName("infolpi");
                    if (infolpi_.getLength() > 0) {
                        Element infolpi = (Element) infolpi_.item(0);
                        infoLpi = getElementText(infolpi);
                    }

                    NodeList noresi_ = e.getElementsByTagName("noresi");
                    if (noresi_.getLength() > 0) {
                        Element noresi = (Element) noresi_.item(0);
                        receiptNoResponse = getElementText(noresi);
                    } else {
                        receiptNoResponse = "NULL";
                    }
                    NodeList pinalty_ = e.getElementsByTagName("pinalty");
                    if (pinalty_.getLength() > 0) {
                        Element pinalty = (Element) pinalty_.item(0);
                        penalty = getElementText(pinalty);
                    } else {
                        penalty = "NULL";
                    }
                    NodeList nomorsambungan_ = e.getElementsByTagName("nomorsambungan");
                    if (nomorsambungan_.getLength() > 0) {
                        Element nomorsambungan = (Element) nomorsambungan_.item(0);
                        customerNumberResponse = getElementText(nomorsambungan);
                    } else {
                        customerNumberResponse = "NULL";
                    }
                    NodeList biller_ = e.getElementsByTagName("biller");
                    if (biller_.getLength() > 0) {
                        Element biller = (Element) biller_.item(0);
                        prosesBayarPgn.this.biller = getElementText(biller);
                    } else {
                        prosesBayarPgn.this.biller = "NULL";
                    }
                    NodeList ispinalty_ = e.getElementsByTagName("ispinalty");
                    if (ispinalty_.getLength() > 0) {
                        Element ispinalty = (Element) ispinalty_.item(0);
                        isPenalty = getElementText(ispinalty);
                    } else {
                        isPenalty = "NULL";
                    }

                    NodeList accalamat_ = e.getElementsByTagName("accalamat");
                    if (accalamat_.getLength() > 0) {
                        Element accalamat = (Element) accalamat_.item(0);
                        accAddress = getElementText(accalamat);
                    } else {
                        accAddress = "NULL";
                    }
                    NodeList namapam_ = e.getElementsByTagName("namapam");
                    if (namapam_.getLength() > 0) {
                        Element namapam = (Element) namapam_.item(0);
                        pamName = getElementText(namapam);
                    } else {
                        pamName = "NULL";
                    }
                    NodeList pemakaian_ = e.getElementsByTagName("pemakaian");
                    if (pemakaian_.getLength() > 0) {
                        Element pemakaian = (Element) pemakaian_.item(0);
                        usage = getElementText(pemakaian);
                    } else {
                        usage = "NULL";
                    }
                    NodeList materai_ = e.getElementsByTagName("materai");
                    if (materai_.getLength() > 0) {
                        Element materai = (Element) materai_.item(0);
                        stamp = getElementText(materai);
                    } else {
                        stamp = "NULL";
                    }
                    NodeList paytagnonair_ = e.getElementsByTagName("paytagnonair");
                    if (paytagnonair_.getLength() > 0) {
                        Element paytagnonair = (Element) paytagnonair_.item(0);
                        payTagNonAir = getElementText(paytagnonair);
                    } else {
                        payTagNonAir = "NULL";
                    }
                    NodeList standmeter_ = e.getElementsByTagName("standmeter");
                    if (standmeter_.getLength() > 0) {
                        Element standmeter = (Element) standmeter_.item(0);
                        meterReadingResponse = getElementText(standmeter);
                    } else {
                        meterReadingResponse = "NULL";
                    }
                    NodeList beban_ = e.getElementsByTagName("beban");
                    if (beban_.getLength() > 0) {
                        Element beban = (Element) beban_.item(0);
                        burden = getElementText(beban);
                    } else {
                        burden = "NULL";
                    }
                    NodeList issurabaya_ = e.getElementsByTagName("issurabaya");
                    if (issurabaya_.getLength() > 0) {
                        Element issurabaya = (Element) issurabaya_.item(0);
                        isSurabaya = getElementText(issurabaya);
                    } else {
                        isSurabaya = "NULL";
                    }

                    NodeList detailsurabaya_ = e.getElementsByTagName("detailsurabaya");
                    if (detailsurabaya_.getLength() > 0) {
                        for (int t = 0; t < detailsurabaya_.getLength(); t++) {
                            NodeList kodetarif_ = e.getElementsByTagName("kodetarif");
                            if (kodetarif_.getLength() > 0) {
                                Element kodetarif = (Element) kodetarif_.item(0);
                                tariffCodeResponse = getElementText(kodetarif);
                            } else {
                                tariffCodeResponse = "NULL";
                            }
                            NodeList jatuhtempo_ = e.getElementsByTagName("jatuhtempo");
                            if (jatuhtempo_.getLength() > 0) {
                                Element jatuhtempo = (Element) jatuhtempo_.item(0);
                                dueDateResponse = getElementText(jatuhtempo);
                            } else {
                                dueDateResponse = "NULL";
                            }
                            NodeList standmeter2_ = e.getElementsByTagName("standmeter");
                            if (standmeter2_.getLength() > 0) {
                                Element standmeter2 = (Element) standmeter2_.item(0);
                                meterReadingResponse = getElementText(standmeter2);
                            } else {
                                meterReadingResponse = "NULL";
                            }
                            NodeList retribusi_ = e.getElementsByTagName("retribusi");
                            if (retribusi_.getLength() > 0) {
                                Element retribusi = (Element) retribusi_.item(0);
                                retributionResponse = getElementText(retribusi);
                            } else {
                                retributionResponse = "NULL";
                            }
                        }
                    } else {
                        tariffCodeResponse = "NULL";
                        dueDateResponse = "NULL";
                        meterReadingResponse = "NULL";
                        retributionResponse = "NULL";
                    }
                    NodeList isdetailharga_ = e.getElementsByTagName("isdetailharga");
                    if (isdetailharga_.getLength() > 0) {
                        Element isdetailharga = (Element) isdetailharga_.item(0);
                        isDetailPrice = getElementText(isdetailharga);
                    } else {
                        isDetailPrice = "NULL";
                    }
                    NodeList detailharga_ = e.getElementsByTagName("detailharga");
                    if (detailharga_.getLength() > 0) {
                        for (int t = 0; t < detailharga_.getLength(); t++) {
                            NodeList periodeym1_ = e.getElementsByTagName("periodeym1");
                            if (periodeym1_.getLength() > 0) {
                                Element periodeym1 = (Element) periodeym1_.item(0);
                                periodYm1Response = getElementText(periodeym1);
                            } else {
                                periodYm1Response = "NULL";
                            }
                            NodeList hargatagihan1_ = e.getElementsByTagName("hargatagihan1");
                            if (hargatagihan1_.getLength() > 0) {
                                Element hargatagihan1 = (Element) hargatagihan1_.item(0);
                                priceBill1Response = getElementText(hargatagihan1);
                            } else {
                                priceBill1Response = "NULL";
                            }
                            NodeList periodeym2_ = e.getElementsByTagName("periodeym2");
                            if (periodeym2_.getLength() > 0) {
                                Element periodeym2 = (Element) periodeym2_.item(0);
                                periodYm2Response = getElementText(periodeym2);
                            } else {
                                periodYm2Response = "NULL";
                            }
                            NodeList hargatagihan2_ = e.getElementsByTagName("hargatagihan2");
                            if (hargatagihan2_.getLength() > 0) {
                                Element hargatagihan2 = (Element) hargatagihan2_.item(0);
                                priceBill2Response = getElementText(hargatagihan2);
                            } else {
                                priceBill2Response = "NULL";
                            }
                            NodeList periodeym3_ = e.getElementsByTagName("periodeym3");
                            if (periodeym3_.getLength() > 0) {
                                Element periodeym3 = (Element) periodeym3_.item(0);
                                periodYm3Response = getElementText(periodeym3);
                            } else {
                                periodYm3Response = "NULL";
                            }
                            NodeList hargatagihan3_ = e.getElementsByTagName("hargatagihan3");
                            if (hargatagihan3_.getLength() > 0) {
                                Element hargatagihan3 = (Element) hargatagihan3_.item(0);
                                priceBill3Response = getElementText(hargatagihan3);
                            } else {
                                priceBill3Response = "NULL";
                            }
                            NodeList periodeym4_ = e.getElementsByTagName("periodeym4");
                            if (periodeym4_.getLength() > 0) {
                                Element periodeym4 = (Element) periodeym4_.item(0);
                                periodYm4Response = getElementText(periodeym4);
                            } else {
                                periodYm4Response = "NULL";
                            }
                            NodeList hargatagihan4_ = e.getElementsByTagName("hargatagihan4");
                            if (hargatagihan4_.getLength() > 0) {
                                Element hargatagihan4 = (Element) hargatagihan4_.item(0);
                                priceBill4Response = getElementText(hargatagihan4);
                            } else {
                                priceBill4Response = "NULL";
                            }
                            NodeList periodeym5_ = e.getElementsByTagName("periodeym5");
                            if (periodeym5_.getLength() > 0) {
                                Element periodeym5 = (Element) periodeym5_.item(0);
                                periodYm5Response = getElementText(periodeym5);
                            } else {
                                periodYm5Response = "NULL";
                            }
                            NodeList hargatagihan5_ = e.getElementsByTagName("hargatagihan5");
                            if (hargatagihan5_.getLength() > 0) {
                                Element hargatagihan5 = (Element) hargatagihan5_.item(0);
                                priceBill5Response = getElementText(hargatagihan5);
                            } else {
                                priceBill5Response = "NULL";
                            }
                            NodeList periodeym6_ = e.getElementsByTagName("periodeym6");
                            if (periodeym6_.getLength() > 0) {
                                Element periodeym6 = (Element) periodeym6_.item(0);
                                periodYm6Response = getElementText(periodeym6);
                            } else {
                                periodYm6Response = "NULL";
                            }
                            NodeList hargatagihan6_ = e.getElementsByTagName("hargatagihan6");
                            if (hargatagihan6_.getLength() > 0) {
                                Element hargatagihan6 = (Element) hargatagihan6_.item(0);
                                priceBill6Response = getElementText(hargatagihan6);
                            } else {
                                priceBill6Response = "NULL";
                            }
                        }
                    } else {
                        periodYm1Response = "NULL";
                        priceBill1Response = "NULL";
                        periodYm2Response = "NULL";
                        priceBill2Response = "NULL";
                        periodYm3Response = "NULL";
                        priceBill3Response = "NULL";
                        periodYm4Response = "NULL";
                        priceBill4Response = "NULL";
                        periodYm5Response = "NULL";
                        priceBill5Response = "NULL";
                        periodYm6Response = "NULL";
                        priceBill6Response = "NULL";
                    }
                    NodeList accname_ = e.getElementsByTagName("accname");
                    if (accname_.getLength() > 0) {
                        Element accname = (Element) accname_.item(0);
                        payAccName = getElementText(accname);
                    } else {
                        payAccName = "NULL";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("PLS_TRACE", "cekTransaksi done");
            // A non-empty statusResponse means some reply text arrived, even if it did not parse.
            // The code tested next is then whatever that parse, or the earlier steps, left in
            // transactionStatus.
            if (!statusResponse.equals("") && statusResponse != null) {
                // Code 889 ends the check with a connection toast and closes the screen, leaving
                // the rows as the timeout path stored them.
                if (transactionStatus.equals("889")) {
                    Toast.makeText(prosesBayarPgn.this, "Transaksi anda gagal, cek koneksi anda", Toast.LENGTH_LONG).show();
                    loadingDialog.dismiss();
                    finish();
                } else {
                    statusStep = "02";
                    // saveTransaction handles the new code with printStep still "02" from the
                    // timeout path. A second 002 answer therefore refreshes the balance and shows
                    // the message again, while 000 opens the receipt when printing is on or
                    // finishes otherwise.
                    saveTransaction("STATUS");
                    loadingDialog.dismiss();
                }
                Log.d("PLS_TRACE", "cekTransaksi-response prabayar cek " + statusResponse);
                Log.d("PLS_TRACE", "cekTransaksi-cek status pasti" + transactionStatus);
            } else {
                // An empty reply means the check itself failed. The rows keep the 002 state stored
                // earlier and the screen closes.
                Log.d("PLS_TRACE", "cekTransaksi-response_status_pulsa transaksi tdk ada");
                Toast.makeText(prosesBayarPgn.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
                finish();
            }
        }
    }

    /**
     * Automatic status poll that scheduleStatusCheck starts 15 seconds after a normal payment
     * reply. It sends the same request as StatusCheckTask and parses the same fields, but shows no
     * dialog of its own. Among the codes it updates only transactionStatus, and it also reads
     * ajreff. Any non-empty reply goes through saveTransaction.
     */
    private class StatusRetryTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            statusResponse = "";

            String idm2 = MerchantHelper.getMerchantData(prosesBayarPgn.this, "idm");
            String pin = MerchantHelper.getMerchantData(prosesBayarPgn.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarPgn.this, "tn");

            try {
                String url = statusCheckUrl;
                String requestData = "<transaction>" +
                        "<transactioncode>pasti-cek-status</transactioncode>" +
                        "<custno>" + MerchantHelper.getMerchantData(prosesBayarPgn.this, "idm") + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(prosesBayarPgn.this, "nh") + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(prosesBayarPgn.this, "imei") + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(prosesBayarPgn.this, "-") + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(prosesBayarPgn.this, "pn") + "</custpin>" +
                        "<tracecode>" + traceCode + "</tracecode>" +
                        "<userid>" + idm2 + "</userid>" +
                        "<userpin>" + pin + "</userpin>" +
                        "<signature>SIGNATURE_PLACEHOLDER</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "<producttype>Tagihan</producttype>" +
                        "</transaction>";

                StringBuilder sb = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    BufferedReader bufferedReader;
                    URL obj = new URL(url);
                    int timeout = Integer.parseInt("180");
                    if (url.contains("https")) {
                        HttpsURLConnection connection = (HttpsURLConnection) obj.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeout * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", "" + String.valueOf(requestData.length()));
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarPgn.this, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        BufferedOutputStream wr = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter pw = new PrintWriter(wr);
                        pw.write(requestData);
                        pw.flush();
                        pw.close();
                        bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String currentLine;
                        while ((currentLine = bufferedReader.readLine()) != null) {
                            sb.append(currentLine);
                        }
                        bufferedReader.close();

                    } else {
                        HttpURLConnection connection = (HttpURLConnection) obj.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeout * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", "" + String.valueOf(requestData.length()));
                        connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarPgn.this, "tn"));
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        BufferedOutputStream wr = new BufferedOutputStream(connection.getOutputStream());
                        PrintWriter pw = new PrintWriter(wr);
                        pw.write(requestData);
                        pw.flush();
                        pw.close();
                        bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String currentLine;
                        while ((currentLine = bufferedReader.readLine()) != null) {
                            sb.append(currentLine);
                        }
                        bufferedReader.close();
                    }
                    statusResponse = sb.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                // jangan memuat entitas eksternal dari response
                db.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });

                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(statusResponse));
                Document doc = db.parse(is);
                NodeList status = doc.getElementsByTagName("transaction-status");

                // As in the other parsers, the last transaction-status element wins and tags are
                // found anywhere beneath it.
                for (int i = 0; i < status.getLength(); i++) {
                    Element e = (Element) status.item(i);
                    NodeList tracecode_ = e.getElementsByTagName("tracecode");
                    if (tracecode_.getLength() > 0) {
                        Element tracecode = (Element) tracecode_.item(0);
                        traceCodeResponse = getElementText(tracecode);
                    }
                    NodeList transactionstatus_ = e.getElementsByTagName("transactionstatus");
                    if (transactionstatus_.getLength() > 0) {
                        Element transactionstatus = (Element) transactionstatus_.item(0);
                        // Only transactionStatus is updated. responseCodeStatus keeps the payment
                        // reply's code, so saveTransaction's 890 check still refers to the payment
                        // reply.
                        transactionStatus = getElementText(transactionstatus);
                    }
                    NodeList transactiontime_ = e.getElementsByTagName("transactiontime");
                    if (transactiontime_.getLength() > 0) {
                        Element transactiontime = (Element) transactiontime_.item(0);
                        transactionTimeResponse = getElementText(transactiontime);
                    }
                    NodeList inquirycode_ = e.getElementsByTagName("inquirycode");
                    if (inquirycode_.getLength() > 0) {
                        Element inquirycode = (Element) inquirycode_.item(0);
                        inquiryCode = getElementText(inquirycode);
                    }
                    NodeList responsecode_ = e.getElementsByTagName("responsecode");
                    if (responsecode_.getLength() > 0) {
                        Element responsecode = (Element) responsecode_.item(0);
                        responseCode = getElementText(responsecode);
                    }
                    NodeList referencecode_ = e.getElementsByTagName("referencecode");
                    if (referencecode_.getLength() > 0) {
                        Element referencecode = (Element) referencecode_.item(0);
                        referenceCode = getElementText(referencecode);
                    }
                    NodeList responsestatus_ = e.getElementsByTagName("responsestatus");
                    if (responsestatus_.getLength() > 0) {
                        Element responsestatus = (Element) responsestatus_.item(0);
                        responseStatus = getElementText(responsestatus);
                    }
                    NodeList responsetime_ = e.getElementsByTagName("responsetime");
                    if (responsetime_.getLength() > 0) {
                        Element responsetime = (Element) responsetime_.item(0);
                        responseTime = getElementText(responsetime);
                    }
                    NodeList accnumber1_ = e.getElementsByTagName("accnumber1");
                    if (accnumber1_.getLength() > 0) {
                        Element accnumber1 = (Element) accnumber1_.item(0);
                        responseAccNumber1 = getElementText(accnumber1);
                    }
                    NodeList accnumber2_ = e.getElementsByTagName("accnumber2");
                    if (accnumber2_.getLength() > 0) {
                        Element accnumber2 = (Element) accnumber2_.item(0);
                        responseAccNumber2 = getElementText(accnumber2);
                    }
                    NodeList accnumber3_ = e.getElementsByTagName("accnumber3");
                    if (accnumber3_.getLength() > 0) {
                        Element accnumber3 = (Element) accnumber3_.item(0);
                        responseAccNumber3 = getElementText(accnumber3);
                    }
                    NodeList contactnumber_ = e.getElementsByTagName("contactnumber");
                    if (contactnumber_.getLength() > 0) {
                        Element contactnumber = (Element) contactnumber_.item(0);
                        contactNumber = getElementText(contactnumber);
                    }
                    NodeList balance_ = e.getElementsByTagName("balance");
                    if (balance_.getLength() > 0) {
                        Element balance = (Element) balance_.item(0);
                        // Replaces the payment reply's balance only when this reply carries the
                        // tag; finishWithBalance later stores whichever value is held.
                        prosesBayarPgn.this.balance = getElementText(balance);
                    }
                    NodeList nominal_ = e.getElementsByTagName("nominal");
                    if (nominal_.getLength() > 0) {
                        Element nominal = (Element) nominal_.item(0);
                        responseNominal = getElementText(nominal);
                    }
                    NodeList adminfee_ = e.getElementsByTagName("adminfee");
                    if (adminfee_.getLength() > 0) {
                        Element adminfee = (Element) adminfee_.item(0);
                        responseAdminFee = getElementText(adminfee);
                    }
                    NodeList totalharga_ = e.getElementsByTagName("totalharga");
                    if (totalharga_.getLength() > 0) {
                        Element totalharga = (Element) totalharga_.item(0);
                        responseTotalHarga = getElementText(totalharga);
                    }
                    NodeList golongan_ = e.getElementsByTagName("golongan");
                    if (golongan_.getLength() > 0) {
                        Element golongan = (Element) golongan_.item(0);
                        rateClass = getElementText(golongan);
                    } else {
                        rateClass = "NULL";
                    }
                    NodeList adminpdam_ = e.getElementsByTagName("adminpdam");
                    if (adminpdam_.getLength() > 0) {
                        Element adminpdam = (Element) adminpdam_.item(0);
                        pamAdmin = getElementText(adminpdam);
                    } else {
                        pamAdmin = "NULL";
                    }
                    NodeList pemeliharaan_ = e.getElementsByTagName("pemeliharaan");
                    if (pemeliharaan_.getLength() > 0) {
                        Element pemeliharaan = (Element) pemeliharaan_.item(0);
                        maintenance = getElementText(pemeliharaan);
                    } else {
                        maintenance = "NULL";
                    }
                    NodeList billingPeriod_ = e.getElementsByTagName("billingperiod");
                    if (billingPeriod_.getLength() > 0) {
                        Element billingperiod = (Element) billingPeriod_.item(0);
                        billingPeriod = getElementText(billingperiod);
                    }
                    NodeList ref1_ = e.getElementsByTagName("ref1");
                    if (ref1_.getLength() > 0) {
                        Element ref1 = (Element) ref1_.item(0);
                        prosesBayarPgn.this.ref1 = getElementText(ref1);
                    }
                    NodeList ref2_ = e.getElementsByTagName("ref2");
                    if (ref2_.getLength() > 0) {
                        Element ref2 = (Element) ref2_.item(0);
                        prosesBayarPgn.this.ref2 = getElementText(ref2);
                    }
                    NodeList ref3_ = e.getElementsByTagName("ref3");
                    if (ref3_.getLength() > 0) {
                        Element ref3 = (Element) ref3_.item(0);
                        prosesBayarPgn.this.ref3 = getElementText(ref3);
                    }
                    NodeList info_ = e.getElementsByTagName("Info");
                    if (info_.getLength() > 0) {
                        Element info = (Element) info_.item(0);
                        prosesBayarPgn.this.info = getElementText(info);
                    }
                    NodeList additionaldata_ = e.getElementsByTagName("additionaldata");
                    if (additionaldata_.getLength() > 0) {
                        Element additionaldata = (Element) additionaldata_.item(0);
                        additionalData = getElementText(additionaldata);
                    }
                    NodeList infolpi_ = e.getElementsByTagName("infolpi");
                    if (infolpi_.getLength() > 0) {
                        Element infolpi = (Element) infolpi_.item(0);
                        infoLpi = getElementText(infolpi);
                    }

                    NodeList noresi_ = e.getElementsByTagName("noresi");
                    if (noresi_.getLength() > 0) {
                        Element noresi = (Element) noresi_.item(0);
                        receiptNoResponse = getElementText(noresi);
                    } else {
                        receiptNoResponse = "NULL";
                    }
                    NodeList pinalty_ = e.getElementsByTagName("pinalty");
                    if (pinalty_.getLength() > 0) {
                        Element pinalty = (Element) pinalty_.item(0);
                        penalty = getElementText(pinalty);
                    } else {
                        penalty = "NULL";
                    }
                    NodeList nomorsambungan_ = e.getElementsByTagName("nomorsambungan");
                    if (nomorsambungan_.getLength() > 0) {
                        Element nomorsambungan = (Element) nomorsambungan_.item(0);
                        customerNumberResponse = getElementText(nomorsambungan);
                    } else {
                        customerNumberResponse = "NULL";
                    }
                    NodeList biller_ = e.getElementsByTagName("biller");
                    if (biller_.getLength() > 0) {
                        Element biller = (Element) biller_.item(0);
                        prosesBayarPgn.this.biller = getElementText(biller);
                    } else {
                        prosesBayarPgn.this.biller = "NULL";
                    }
                    NodeList ispinalty_ = e.getElementsByTagName("ispinalty");
                    if (ispinalty_.getLength() > 0) {
                        Element ispinalty = (Element) ispinalty_.item(0);
                        isPenalty = getElementText(ispinalty);
                    } else {
                        isPenalty = "NULL";
                    }

                    NodeList accalamat_ = e.getElementsByTagName("accalamat");
                    if (accalamat_.getLength() > 0) {
                        Element accalamat = (Element) accalamat_.item(0);
                        accAddress = getElementText(accalamat);
                    } else {
                        accAddress = "NULL";
                    }
                    NodeList namapam_ = e.getElementsByTagName("namapam");
                    if (namapam_.getLength() > 0) {
                        Element namapam = (Element) namapam_.item(0);
                        pamName = getElementText(namapam);
                    } else {
                        pamName = "NULL";
                    }
                    NodeList pemakaian_ = e.getElementsByTagName("pemakaian");
                    if (pemakaian_.getLength() > 0) {
                        Element pemakaian = (Element) pemakaian_.item(0);
                        usage = getElementText(pemakaian);
                    } else {
                        usage = "NULL";
                    }
                    NodeList materai_ = e.getElementsByTagName("materai");
                    if (materai_.getLength() > 0) {
                        Element materai = (Element) materai_.item(0);
                        stamp = getElementText(materai);
                    } else {
                        stamp = "NULL";
                    }
                    NodeList paytagnonair_ = e.getElementsByTagName("paytagnonair");
                    if (paytagnonair_.getLength() > 0) {
                        Element paytagnonair = (Element) paytagnonair_.item(0);
                        payTagNonAir = getElementText(paytagnonair);
                    } else {
                        payTagNonAir = "NULL";
                    }
                    NodeList standmeter_ = e.getElementsByTagName("standmeter");
                    if (standmeter_.getLength() > 0) {
                        Element standmeter = (Element) standmeter_.item(0);
                        meterReadingResponse = getElementText(standmeter);
                    } else {
                        meterReadingResponse = "NULL";
                    }
                    NodeList beban_ = e.getElementsByTagName("beban");
                    if (beban_.getLength() > 0) {
                        Element beban = (Element) beban_.item(0);
                        burden = getElementText(beban);
                    } else {
                        burden = "NULL";
                    }
                    NodeList issurabaya_ = e.getElementsByTagName("issurabaya");
                    if (issurabaya_.getLength() > 0) {
                        Element issurabaya = (Element) issurabaya_.item(0);
                        isSurabaya = getElementText(issurabaya);
                    } else {
                        isSurabaya = "NULL";
                    }

                    NodeList detailsurabaya_ = e.getElementsByTagName("detailsurabaya");
                    if (detailsurabaya_.getLength() > 0) {
                        for (int t = 0; t < detailsurabaya_.getLength(); t++) {
                            NodeList kodetarif_ = e.getElementsByTagName("kodetarif");
                            if (kodetarif_.getLength() > 0) {
                                Element kodetarif = (Element) kodetarif_.item(0);
                                tariffCodeResponse = getElementText(kodetarif);
                            } else {
                                tariffCodeResponse = "NULL";
                            }
                            NodeList jatuhtempo_ = e.getElementsByTagName("jatuhtempo");
                            if (jatuhtempo_.getLength() > 0) {
                                Element jatuhtempo = (Element) jatuhtempo_.item(0);
                                dueDateResponse = getElementText(jatuhtempo);
                            } else {
                                dueDateResponse = "NULL";
                            }
                            NodeList standmeter2_ = e.getElementsByTagName("standmeter");
                            if (standmeter2_.getLength() > 0) {
                                Element standmeter2 = (Element) standmeter2_.item(0);
                                meterReadingResponse = getElementText(standmeter2);
                            } else {
                                meterReadingResponse = "NULL";
                            }
                            NodeList retribusi_ = e.getElementsByTagName("retribusi");
                            if (retribusi_.getLength() > 0) {
                                Element retribusi = (Element) retribusi_.item(0);
                                retributionResponse = getElementText(retribusi);
                            } else {
                                retributionResponse = "NULL";
                            }
                        }
                    } else {
                        tariffCodeResponse = "NULL";
                        dueDateResponse = "NULL";
                        meterReadingResponse = "NULL";
                        retributionResponse = "NULL";
                    }
                    NodeList isdetailharga_ = e.getElementsByTagName("isdetailharga");
                    if (isdetailharga_.getLength() > 0) {
                        Element isdetailharga = (Element) isdetailharga_.item(0);
                        isDetailPrice = getElementText(isdetailharga);
                    } else {
                        isDetailPrice = "NULL";
                    }
                    NodeList detailharga_ = e.getElementsByTagName("detailharga");
                    if (detailharga_.getLength() > 0) {
                        for (int t = 0; t < detailharga_.getLength(); t++) {
                            NodeList periodeym1_ = e.getElementsByTagName("periodeym1");
                            if (periodeym1_.getLength() > 0) {
                                Element periodeym1 = (Element) periodeym1_.item(0);
                                periodYm1Response = getElementText(periodeym1);
                            } else {
                                periodYm1Response = "NULL";
                            }
                            NodeList hargatagihan1_ = e.getElementsByTagName("hargatagihan1");
                            if (hargatagihan1_.getLength() > 0) {
                                Element hargatagihan1 = (Element) hargatagihan1_.item(0);
                                priceBill1Response = getElementText(hargatagihan1);
                            } else {
                                priceBill1Response = "NULL";
                            }
                            NodeList periodeym2_ = e.getElementsByTagName("periodeym2");
                            if (periodeym2_.getLength() > 0) {
                                Element periodeym2 = (Element) periodeym2_.item(0);
                                periodYm2Response = getElementText(periodeym2);
                            } else {
                                periodYm2Response = "NULL";
                            }
                            NodeList hargatagihan2_ = e.getElementsByTagName("hargatagihan2");
                            if (hargatagihan2_.getLength() > 0) {
                                Element hargatagihan2 = (Element) hargatagihan2_.item(0);
                                priceBill2Response = getElementText(hargatagihan2);
                            } else {
                                priceBill2Response = "NULL";
                            }
                            NodeList periodeym3_ = e.getElementsByTagName("periodeym3");
                            if (periodeym3_.getLength() > 0) {
                                Element periodeym3 = (Element) periodeym3_.item(0);
                                periodYm3Response = getElementText(periodeym3);
                            } else {
                                periodYm3Response = "NULL";
                            }
                            NodeList hargatagihan3_ = e.getElementsByTagName("hargatagihan3");
                            if (hargatagihan3_.getLength() > 0) {
                                Element hargatagihan3 = (Element) hargatagihan3_.item(0);
                                priceBill3Response = getElementText(hargatagihan3);
                            } else {
                                priceBill3Response = "NULL";
                            }
                            NodeList periodeym4_ = e.getElementsByTagName("periodeym4");
                            if (periodeym4_.getLength() > 0) {
                                Element periodeym4 = (Element) periodeym4_.item(0);
                                periodYm4Response = getElementText(periodeym4);
                            } else {
                                periodYm4Response = "NULL";
                            }
                            NodeList hargatagihan4_ = e.getElementsByTagName("hargatagihan4");
                            if (hargatagihan4_.getLength() > 0) {
                                Element hargatagihan4 = (Element) hargatagihan4_.item(0);
                                priceBill4Response = getElementText(hargatagihan4);
                            } else {
                                priceBill4Response = "NULL";
                            }
                            NodeList periodeym5_ = e.getElementsByTagName("periodeym5");
                            if (periodeym5_.getLength() > 0) {
                                Element periodeym5 = (Element) periodeym5_.item(0);
                                periodYm5Response = getElementText(periodeym5);
                            } else {
                                periodYm5Response = "NULL";
                            }
                            NodeList hargatagihan5_ = e.getElementsByTagName("hargatagihan5");
                            if (hargatagihan5_.getLength() > 0) {
                                Element hargatagihan5 = (Element) hargatagihan5_.item(0);
                                priceBill5Response = getElementText(hargatagihan5);
                            } else {
                                priceBill5Response = "NULL";
                            }
                            NodeList periodeym6_ = e.getElementsByTagName("periodeym6");
                            if (periodeym6_.getLength() > 0) {
                                Element periodeym6 = (Element) periodeym6_.item(0);
                                periodYm6Response = getElementText(periodeym6);
                            } else {
                                periodYm6Response = "NULL";
                            }
                            NodeList hargatagihan6_ = e.getElementsByTagName("hargatagihan6");
                            if (hargatagihan6_.getLength() > 0) {
                                Element hargatagihan6 = (Element) hargatagihan6_.item(0);
                                priceBill6Response = getElementText(hargatagihan6);
                            } else {
                                priceBill6Response = "NULL";
                            }
                        }
                    } else {
                        periodYm1Response = "NULL";
                        priceBill1Response = "NULL";
                        periodYm2Response = "NULL";
                        priceBill2Response = "NULL";
                        periodYm3Response = "NULL";
                        priceBill3Response = "NULL";
                        periodYm4Response = "NULL";
                        priceBill4Response = "NULL";
                        periodYm5Response = "NULL";
                        priceBill5Response = "NULL";
                        periodYm6Response = "NULL";
                        priceBill6Response = "NULL";
                    }
                    NodeList accname_ = e.getElementsByTagName("accname");
                    if (accname_.getLength() > 0) {
                        Element accname = (Element) accname_.item(0);
                        payAccName = getElementText(accname);
                    } else {
                        payAccName = "NULL";
                    }

                    // A reply value of "NULL" keeps the ajReff already held, normally the one from
                    // the payment reply. Any other value replaces it, and a missing tag sets
                    // "NULL". For example, a poll reply with "NULL" after a payment reply with
                    // "A1" leaves "A1" for the receipt.
                    NodeList ajReff_ = e.getElementsByTagName("ajreff");
                    if (ajReff_.getLength() > 0) {
                        Element ajreff = (Element) ajReff_.item(0);
                        if (getElementText(ajreff).equals("NULL")) {
                            Log.d("PAYPGN", "REF NULL");
                        }else {
                            ajReff = getElementText(ajreff);
                        }
                    } else {
                        ajReff = "NULL";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("PLS_TRACE", "S2 TANPA Print");
            // A non-empty reply goes to saveTransaction with the code it carried. When the poll
            // reply had no transactionstatus, or did not parse, the code from the payment reply is
            // used instead. The PaymentTask dialog is dismissed after saving.
            if (!statusResponse.equals("") && statusResponse != null) {
                saveTransaction("TIMEOUT");
                loadingDialog.dismiss();
            } else {
                // An empty poll reply leaves the outcome open. Unlike PaymentTask's timeout path,
                // nothing is saved here, so the rows stay at their first 002 state. The user can
                // start StatusCheckTask or leave with a reminder to check the history.
                Log.d("PLS_TRACE", "Status 2 response_status_pulsa tdk ada");
                Toast.makeText(prosesBayarPgn.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();

                AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarPgn.this).create();
                alertDialog.setTitle("Koneksi Terputus");
                alertDialog.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new StatusCheckTask().execute();
                        dialog.dismiss();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Toast.makeText(prosesBayarPgn.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
                alertDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the helper opened in onCreate before the Activity is torn down.
        paymentHelper.close();
        super.onDestroy();
    }

    private static String escapeXml(String value) {
        // A null value passes through as null, which the request concatenation then writes as the
        // text null. Otherwise TextUtils.htmlEncode turns <, >, &, ' and " into entities, so "A&B"
        // becomes "A&amp;B".
        return value == null ? null : TextUtils.htmlEncode(value);
    }
}
