/*
 * Runs one multifinance bill payment from sending it to the receipt. onCreate copies the inquiry
 * results from the launching Intent into fields, and checkInternet gates the start.
 * insertPendingTransaction then writes PENDING rows keyed by a fresh trace code, and
 * PrabayarPaymentTask posts the XML payment request and parses the reply into shared response
 * fields. startPrintPolling runs a 20-second CountDownTimer whose ticks launch status-check tasks
 * until the status is no longer test, 001, 002 or 003. saveTransaction rewrites both history rows
 * from those fields and chooses the ending: the print screen, a balance update and finish, or a
 * dialog. The four AsyncTasks return null and pass every result through instance fields, so each
 * stage depends on what an earlier one left there.
 */
package lpi.myboss.Tagihan.MultiFinance.FIF;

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
import android.os.CountDownTimer;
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
import java.io.OutputStream;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.util2.MerchantHelper;

/**
 * Holds the whole payment session in instance fields. Each field is written by one stage and read
 * by later ones, so the order of stages matters: onCreate, insertPendingTransaction, the payment
 * task, polling, then saveTransaction. Nothing is saved across recreation; onCreate finishes a
 * recreated instance instead of resuming it.
 */
public class prosesBayarMF extends Activity {

    /**
     * Source of the database handle assigned in onCreate; the helper itself is not used again
     * after that.
     */
    DatabaseHelper databaseHelper;
    /**
     * Opened in onCreate and closed in onDestroy; no other method here calls it.
     */
    private DataSyncHelper dataHelper;
    /**
     * Shared handle for every insert, update and delete on tabel_riwayat, tabel_riwayat_tagihan
     * and tabel_setting. It is assigned in onCreate before checkInternet runs, so every write path
     * in the flow finds it set.
     */
    SQLiteDatabase database;
    /**
     * Loading dialog created by PrabayarPaymentTask or TransactionCheckTask. The timer,
     * FirstStatusCheckTask and StatusInquiryTask only dismiss it and never create one, so they
     * rely on one of those two tasks having shown it first.
     */
    Dialog progressDialog;

    /**
     * Instance helper built in onCreate; supplies the IMEI for requests, the current date-time
     * string and the JSON error dialogs shown after a rejected payment.
     */
    MerchantHelper merchantHelper;

    /**
     * Polling timer built in startPrintPolling. A final status cancels it from inside its own
     * tick, and FirstStatusCheckTask cancels it when a check comes back empty.
     */
    CountDownTimer countDownTimer;
    int timeoutMillis = 60000;

    String logTag = "BOSS_TRACE";
    /**
     * lastTick receives tickCounter before the increment, so the first tick logs 0 and the second
     * logs 1; FirstStatusCheckTask only writes the value to the log.
     */
    int lastTick;
    int tickCounter;

    //     INSERT ke tabel_riwayat, tabel_riwayat_tagihan
    String riwayatRowId;
    /**
     * Like riwayatRowId, this holds String.valueOf of a database.insert result. "-1" marks a
     * failed insert, and the value is never an empty string.
     */
    String riwayatTagihanRowId;
    /**
     * Numeric rowids used in saveTransaction's "rowid=" WHERE clauses. They must come from this
     * session's inserts, otherwise the updates would rewrite other history rows.
     */
    long riwayatRowIdNumber;
    long riwayatTagihanRowIdNumber;

    /**
     * Store name and address arrive as Intent extras and are only forwarded to the print screen.
     */
    String storeName;
    String storeAddress;
    /**
     * statusText and statusMessage are derived in saveTransaction from transactionStatus: 000
     * gives SUKSES and SUKSES, 001 to 003 give PENDING and terkirim, and any other code gives
     * GAGAL and GAGAL.
     */
    String statusText;
    String statusMessage;
    String inquiryExpired;
    /**
     * The inquiry_* values come from the Intent and are what is stored and printed. The nominal
     * and admin fee parsed from server replies are only logged.
     */
    String inquiryNominal;
    String inquiryAdminFee;
    /**
     * Stored with an "Rp. " prefix in tabel_riwayat.nominal but as given in total_bayar. For
     * example, an extra of "150,000" is written as "Rp. 150,000" and as "150,000".
     */
    String inquiryTotalPayment;
    String accName;
    String inquiryBillingDate;
    /**
     * Set once in onCreate and written unchanged into the datetime column on the insert and on
     * every later update.
     */
    String dateTime;
    /**
     * The "print" extra. "1" sends finished payments to the receipt screen in saveTransaction, and
     * any other value skips printing. It is compared with equals without a null check, so the
     * caller must supply the extra.
     */
    String printFlag;
    String providerName;
    /**
     * Current server status code and the value the whole flow turns on. Each task's parser writes
     * it, as do the timeout, 890 and 900 branches. The timer, saveTransaction and
     * openPrintActivity read it.
     */
    String transactionStatus;
    /**
     * Server transaction time from the latest parsed reply. When it is null or empty,
     * saveTransaction stores the device time captured at insert instead.
     */
    String transactionTime;
    String intentTraceCode;
    String intentTransactionTime;
    String intentNominal;
    String intentAdminFee;
    /**
     * The intent* values are sent in the payment request as inquirycode, nominal, adminfee and
     * ref1 to ref3. ref1 to ref3 are also written into the pending detail row.
     */
    String intentInquiryCode;
    String intentBillingPeriod;
    String intentRef1;
    String intentRef2;
    String intentRef3;
    /**
     * Sent as productcode in the payment request; nothing else here reads it.
     */
    String productCode;
    /**
     * Account numbers from the Intent. accNumber1 is the one shown in history and on the receipt,
     * while all three are stored and sent to the server.
     */
    String accNumber1;
    String accNumber2;
    String accNumber3;
    /**
     * Sent as contactnumber in the payment request. The pending row stores "-" here, and
     * saveTransaction replaces it with the server's contactnumber.
     */
    String contactNumber;
    String pin;

    /**
     * Raw payment reply. doInBackground resets it to "" before the request, so an IOException
     * leaves it empty, and onPostExecute treats empty as a timeout.
     */
    String prabayarResponse;
    /**
     * Payment endpoint, resolved through MerchantHelper.replaceBaseUrl once, when the activity
     * object is constructed.
     */
    final String prabayarUrlField = MerchantHelper.replaceBaseUrl(this, MerchantHelper.electricityPayUrl);
    /**
     * Status endpoint shared by all three status-check tasks.
     */
    final String statusUrlField = MerchantHelper.replaceBaseUrl(this, MerchantHelper.trxMutationUrl);
    String nominal;
    String infoText;
    String accNumber;
    String responseInfo;
    /**
     * initialStatus and initialTransactionCode hold the PENDING and 002 values that
     * insertPendingTransaction writes before any server reply arrives.
     */
    String initialStatus;
    /**
     * Per-payment trace code: the 32 hex characters of a random UUID without its dashes, followed
     * by the merchant "idm" value. It keys both history rows, is sent as tracekey, and
     * TransactionCheckTask queries by it.
     */
    String generatedTraceCode;
    String initialTransactionCode;
    String responseInfoLpi;
    /**
     * Filled from additionaldata in any parsed reply and combined into infoVa by saveTransaction.
     */
    String powerConsumingCategory;
    String subscriberSegmentation;
    /**
     * Built in saveTransaction. For example, category R1 and segmentation 1300 give "R1 /1300 VA",
     * and a missing or empty category gives "-". It is stored in the info column and passed to the
     * receipt as tarif_daya.
     */
    String infoVa;
    /**
     * Sent as versionkey in the payment request. A reply of 890 is answered with the update-app
     * dialog in onPostExecute.
     */
    String versionKey = "3.0.250219.0";
    /**
     * "01" by default and set to "02" on the timeout, 890 and 900 paths. For status 002 with "02",
     * saveTransaction shows a message image rather than printing, or toasts rather than finishing.
     */
    String retryFlag = "01";
    /**
     * Set to "02" whenever saveTransaction shows the "Silahkan Cek Mutasi Anda" failure dialog.
     */
    String dialogFlag = "01";
    /**
     * Raw body of the latest status check. Each check task resets it to "" and the three tasks
     * share it, so a later check overwrites an earlier one's body.
     */
    String statusResponse;
    /**
     * Mirrors transactionStatus after each parse. startPrintPolling tests it for 203,
     * onPostExecute for 890 and 900, and saveTransaction for 890 before its toast.
     */
    String transactionCode;
    /**
     * Trace code echoed by the server. FirstStatusCheckTask and StatusInquiryTask query by it,
     * while TransactionCheckTask queries by generatedTraceCode.
     */
    String responseTraceCode;
    String responseStatus;
    String responseInquiryCode;
    String responseTime;
    String responseCode;
    String referenceCode;
    String responseAccNumber1;
    String responseAccNumber2;
    String responseAccNumber3;
    String responseContactNumber;
    String responseNominal;
    String responseAdminFee;
    String responseBillingPeriod;
    String responseRef1;
    String responseRef2;
    String responseRef3;
    String additionalData;
    /**
     * Balance from the latest parsed reply; updateBalanceAndFinish applies it only when it is
     * non-null and non-empty.
     */
    String responseBalance;
    /**
     * Set to "02" when TransactionCheckTask hands a reply to saveTransaction.
     */
    String checkFlag = "01";

    /**
     * Device time formatted dd.MM.yy HH:mm when the pending rows are written. It is the fallback
     * print time whenever the server time is missing or unparseable.
     */
    String localTransactionTime;
    /**
     * Time stored by saveTransaction in transactiontime, responsetime and tanggal_transaksi. It
     * has the same dd.MM.yy HH:mm shape whichever source it came from.
     */
    String printTransactionTime;

    /**
     * Gate before any database write. With no connected active network it shows a toast and
     * finishes, so no pending row is created for a payment that never left the device.
     */
    private void checkInternet() {
        ConnectionChecker connectionChecker = new ConnectionChecker(this);
        boolean isConnected = connectionChecker.isOnline();
        if (isConnected == true) {
            insertPendingTransaction();
        } else {
            Toast.makeText(prosesBayarMF.this, "No Internet!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void startPrintPolling() {

        // Normalises the status before polling. A reply without a transactionstatus element leaves
        // transactionCode null, which is treated as 002 (pending), so the timer keeps checking.
        // Otherwise a null or empty transactionStatus takes the code.
        if (transactionCode == null) {
            transactionStatus = "002";
        } else if (transactionStatus == null) {
            transactionStatus = transactionCode;
        } else if (transactionStatus.equals("")) {
            transactionStatus = transactionCode;
        }

        Log.d(logTag, "PRINT_PLS - MULAI");

        // Code 203 ends the flow at once, without polling. Both history rows for
        // generatedTraceCode are marked GAGAL with code 203, the loading dialog closes and the
        // activity finishes. A failed update is only logged, so the rows may then stay PENDING.
        if ("203".equals(transactionCode)) {

            Toast.makeText(prosesBayarMF.this, "Saldo Anda tidak mencukupi untuk melakukan transaksi", Toast.LENGTH_LONG).show();
            try {
                // Four separate statements on the same trace code. Each one that succeeds is kept
                // even if a later one throws, because they are not wrapped in a transaction.
                database.execSQL("UPDATE tabel_riwayat SET status = ? WHERE tracecode = ?", new Object[]{"GAGAL", generatedTraceCode});
                database.execSQL("UPDATE tabel_riwayat SET transactionstatus = ? WHERE tracecode = ?", new Object[]{"203", generatedTraceCode});
                database.execSQL("UPDATE tabel_riwayat_tagihan SET status = ? WHERE tracecode = ?", new Object[]{"GAGAL", generatedTraceCode});
                database.execSQL("UPDATE tabel_riwayat_tagihan SET responsecode = ? WHERE tracecode = ?", new Object[]{"203", generatedTraceCode});
                Log.d("UPDATE203", "UPDATE tabel_riwayat & tabel_riwayat_tagihan SUKSES");
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("UPDATE203", "UPDATE tabel_riwayat & tabel_riwayat_tagihan GAGAL");
            }
            progressDialog.dismiss();
            finish();
        } else if (printFlag.equals("1")) {

            // 20-second timer with 10-second steps: a tick fires when it starts and again about 10
            // seconds later, then onFinish runs. Each tick acts on the status the previous
            // asynchronous check left behind.
            countDownTimer = new CountDownTimer(20000, 10000) {
                @Override
                public void onTick(long l) {
                    lastTick = tickCounter++;
                    Log.d(logTag, "CEK10 " + String.valueOf(lastTick));
                    // "test" is handled like a pending code. Another check starts, and the next
                    // tick or onFinish reads its result.
                    if (transactionStatus.equals("test")) {
                        new FirstStatusCheckTask().execute();

                        Log.d(logTag, "TIMERSAVE2 - TRY AGAIN");
                        Log.d(logTag, "PRINT_PLS - TIME test " + transactionStatus + " Null");
                    } else if (transactionStatus.equals("000")) {
                        saveTransaction("SUKSES");
                        countDownTimer.cancel();
                        progressDialog.dismiss();
                        Log.d(logTag, "TIMERSAVE1 " + "SUKSES");
                        Log.d(logTag, "PRINT_PLS - TIME 0 " + transactionStatus);
                    } else if (transactionStatus.equals("001")) {
                        new FirstStatusCheckTask().execute();
                        Log.d(logTag, "TIMERSAVE2 - TRY AGAIN");
                        Log.d(logTag, "PRINT_PLS - TIME 1 " + transactionStatus);
                    } else if (transactionStatus.equals("002")) {
                        new FirstStatusCheckTask().execute();
                        Log.d(logTag, "TIMERSAVE2 - TRY AGAIN");
                        Log.d(logTag, "PRINT_PLS - TIME 2 " + transactionStatus);
                    } else if (transactionStatus.equals("003")) {
                        new FirstStatusCheckTask().execute();
                        Log.d(logTag, "TIMERSAVE2 - TRY AGAIN");
                        Log.d(logTag, "PRINT_PLS - TIME 3 " + transactionStatus);
                    } else {
                        saveTransaction("SUKSES");
                        countDownTimer.cancel();
                        progressDialog.dismiss();
                        Log.d(logTag, "TIMERSAVE1 " + "SUKSES");
                        Log.d(logTag, "PRINT_PLS - TIME START " + transactionStatus);
                    }
                }

                @Override
                public void onFinish() {
                    if (transactionStatus.equals("000")) {
                        Log.d(logTag, "PRINT_PLS onFinish TIME 0 " + transactionStatus);
                        saveTransaction("SUKSES");
                        countDownTimer.cancel();
                        progressDialog.dismiss();
                        Log.d(logTag, "TIMERSAVE1 " + "SUKSES");
                    } else {
                        Log.d(logTag, "PRINT_PLS onFinish Try Again - " + transactionStatus);
                        new StatusInquiryTask().execute();
                    }
                }
            };
            countDownTimer.start();
        } else {
            // Same polling for the non-print case. The different ending, updateBalanceAndFinish
            // instead of the print screen, is chosen later in saveTransaction.
            countDownTimer = new CountDownTimer(20000, 10000) {
                @Override
                public void onTick(long l) {
                    lastTick = tickCounter++;
                    Log.d(logTag, "CEK10 " + String.valueOf(lastTick));
                    if (transactionStatus.equals("test")) {
                        new FirstStatusCheckTask().execute();

                        Log.d(logTag, "TIMERSAVE2 - TRY AGAIN");
                        Log.d(logTag, "PRINT_PLS  - TIME test " + transactionStatus + " Null");
                    } else if (transactionStatus.equals("000")) {
                        saveTransaction("SUKSES");
                        countDownTimer.cancel();
                        progressDialog.dismiss();
                        Log.d(logTag, "TIMERSAVE1 " + "SUKSES");
                        Log.d(logTag, "PRINT_PLS - TIME 0 " + transactionStatus);
                    } else if (transactionStatus.equals("001")) {
                        new FirstStatusCheckTask().execute();
                        Log.d(logTag, "TIMERSAVE2 - TRY AGAIN");
                        Log.d(logTag, "PRINT_PLS - TIME 1 " + transactionStatus);
                    } else if (transactionStatus.equals("002")) {
                        new FirstStatusCheckTask().execute();
                        Log.d(logTag, "TIMERSAVE2- RY AGAIN");
                        Log.d(logTag, "PRINT_PLS - TIME 2 " + transactionStatus);
                    } else if (transactionStatus.equals("003")) {
                        new FirstStatusCheckTask().execute();
                        Log.d(logTag, "TIMERSAVE2 - TRY AGAIN");
                        Log.d(logTag, "PRINT_PLS TIME 3 " + transactionStatus);
                    } else {
                        saveTransaction("SUKSES");
                        countDownTimer.cancel();
                        progressDialog.dismiss();
                        Log.d(logTag, "TIMERSAVE1 " + "SUKSES");
                        Log.d(logTag, "PRINT_PLS TIME START " + transactionStatus);
                    }
                }

                @Override
                public void onFinish() {
                    if (transactionStatus.equals("000")) {
                        Log.d(logTag, "PRINT_PLS - onFinish TIME 0 " + transactionStatus);
                        saveTransaction("SUKSES");
                        countDownTimer.cancel();
                        progressDialog.dismiss();
                        Log.d(logTag, "TIMERSAVE1 " + "SUKSES");
                    } else {
                        Log.d(logTag, "PRINT_PLS = onFinish Try Again - " + transactionStatus);
                        new StatusInquiryTask().execute();
                    }
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Returns the first child's data when it is a text or CDATA node, and "" otherwise. For
     * example, <nominal>50000</nominal> gives "50000", while <nominal/>, or an element whose first
     * child is another element, gives "". Only the first child is read, so text interrupted by a
     * comment node yields just the part before it.
     */
    public static String getElementText(Element parent) {
        Node child = parent.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    /**
     * Starts printPembayaranMF with the receipt data, then decides how this activity ends. It is
     * called from saveTransaction, which has already set statusText, infoVa and the times passed
     * as extras.
     */
    private void openPrintActivity() {
        Intent printIntent = new Intent(prosesBayarMF.this, printPembayaranMF.class);
        printIntent.putExtra("nama_toko", storeName);
        printIntent.putExtra("alamat_toko", storeAddress);
        printIntent.putExtra("status_transaksi", statusText);
        printIntent.putExtra("inquiry_transactionstatus", transactionStatus);
        printIntent.putExtra("inquiry_transactiontime", transactionTime);
        printIntent.putExtra("inquiry_expired", inquiryExpired);
        printIntent.putExtra("listrik_pasca_nominal", inquiryNominal);
        printIntent.putExtra("listrik_pasca_adminfee", inquiryAdminFee);
        printIntent.putExtra("new_total_bayar", inquiryTotalPayment);
        printIntent.putExtra("listrik_pasca_accname", accName);
        printIntent.putExtra("listrik_pasca_billingperiod", inquiryBillingDate);
        printIntent.putExtra("listrik_pasca_accnumber1", accNumber1);
        printIntent.putExtra("provider_name", providerName);
        printIntent.putExtra("tarif_daya", infoVa);
        startActivityForResult(printIntent, 100);

        // Codes 000 to 003 apply the balance from the reply and close this activity behind the
        // print screen. Any other code asks for a fresh balance and leaves this activity open.
        if ((transactionStatus.equals("000") || (transactionStatus.equals("001") || (transactionStatus.equals("002")) || (transactionStatus.equals("003"))))) {
            updateBalanceAndFinish();
        } else {
            refreshBalance();
        }
    }

    /**
     * Asks MerchantHelper for the current balance through a callback. When the result is "OK", the
     * response text is taken as a number: "1500000" is stored raw as the saldo setting and shown
     * as "Rp. 1,500,000" through TagihanMF. Other results are only logged, and a parse or database
     * error is caught and logged.
     */
    private void refreshBalance() {

        new MerchantHelper(this).refreshBalance(new MerchantHelper.ResultCallback() {
            @Override
            public void onResult(String result, String response) {
                try {
                    Log.d("REFSALDO", "Status " + result);
                    if (result.equals("OK")) {
                        Log.d("REFSALDO", "FRS " + response);
                        double responseDeposito2 = Double.parseDouble(response);
                        // The Locale.US number format groups with commas and uses a dot for
                        // decimals, so 1500000.5 formats as 1,500,000.5.
                        DecimalFormat toFormatted = ((DecimalFormat) NumberFormat.getNumberInstance(Locale.US));
                        String newDeposito2 = "Rp. " + toFormatted.format(responseDeposito2);
                        database.execSQL("UPDATE tabel_setting SET text1 = ? WHERE kode = ?", new Object[]{response, "saldo"});

                        TagihanMF.updateBalance(newDeposito2);
                    } else {
                        Log.d("REFSALDO", "NULL FRS " + response);
                    }
                } catch (Exception e) {
                    Log.e("REFSALDO", e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Rewrites both history rows created by insertPendingTransaction from the current response
     * fields, then picks the ending. The outcome depends on transactionStatus, printFlag and
     * retryFlag, and the status text written to the rows is derived here from transactionStatus.
     */
    private void saveTransaction(String status) {

        // A missing category gives "-". Otherwise category, " /", segmentation and " VA" are
        // joined, so a null segmentation shows as the text "null".
        infoVa = powerConsumingCategory == null || powerConsumingCategory.equals("") ? "-" : powerConsumingCategory + " /" + subscriberSegmentation + " VA";

        Log.d(logTag, "PLS_TRACE saveTransaksi - UPDATE");

        // With no server time, the device time recorded at insert is stored.
        if (transactionTime == null || transactionTime.equals("")) {
            printTransactionTime = localTransactionTime;
            Log.d(logTag, "PLS_TRACE saveTransaksi - " + printTransactionTime);
        } else {
            // Print transaction time
            SimpleDateFormat recDateFormat = new SimpleDateFormat("yyMMddHHmmSS");
            // transactionTime is known to be non-empty here, so the conditional always parses it.
            // A ParseException is printed and leaves printDate null, and the device time is stored
            // instead.
            Date printDate = null;
            try {
                printDate = recDateFormat.parse(transactionTime != null && !transactionTime.isEmpty() ? transactionTime : responseTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Same output pattern as localTransactionTime, so the history screen sees one format
            // whichever source was used.
            SimpleDateFormat printDateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
            printTransactionTime = printDate != null ? printDateFormat.format(printDate) : localTransactionTime;
            Log.d(logTag, "PLS_TRACE saveTransaksi - " + printTransactionTime);
        }

        // Maps codes to text: 000 gives SUKSES, 001 to 003 give PENDING with the message terkirim,
        // and everything else, including 890 and 900, gives GAGAL.
        if (transactionStatus.equals("000")) {
            statusText = "SUKSES";
            statusMessage = statusText;
        } else if (transactionStatus.equals("001") || transactionStatus.equals("002") || transactionStatus.equals("003")) {
            statusText = "PENDING";
            statusMessage = "terkirim";
        } else {
            statusText = "GAGAL";
            statusMessage = statusText;
        }

        // This passes once insertPendingTransaction has set riwayatRowId, because String.valueOf
        // of a long is never empty. Both rows are therefore updated on every call in this flow.
        if ((!riwayatRowId.equals("") || (riwayatRowId != null && !riwayatTagihanRowId.equals("")) || riwayatTagihanRowId != null)) {

            Log.d(logTag, "PLS_TRACE saveTransaksi - id1 : " + riwayatRowId + "&&accnumber : " + accNumber + "&&nominal : " + nominal + "&&transactiontime : " + printTransactionTime + "&&transactionstatus : " + transactionStatus + "&&status : " + statusText + "&&info : " + infoText + "&&detail_transaksi : " + "pulsa" + "&&datetime : " + dateTime + "&&tracecode : " + generatedTraceCode);

            // Summary row: the first account number, the "Rp. "-prefixed total, the print time,
            // the raw status code and its text, the provider and the billing date as info.
            ContentValues contentValues = new ContentValues();
            contentValues.put("accnumber", accNumber1);
            contentValues.put("nominal", "Rp. " + inquiryTotalPayment);
            contentValues.put("transactiontime", printTransactionTime);
            contentValues.put("transactionstatus", transactionStatus);
            contentValues.put("status", statusText);
            contentValues.put("display_product", providerName);
            contentValues.put("info", inquiryBillingDate);
            contentValues.put("detail_transaksi", "tagihan");
            contentValues.put("datetime", dateTime);
            // Updated by rowid rather than by trace code, so only the row inserted in this session
            // changes.
            database.update("tabel_riwayat", contentValues, "rowid=" + riwayatRowIdNumber, null);


            // Detail row: the server's inquiry, reference and status fields, refs and contact
            // number, alongside the Intent's nominal, admin fee and billing date. responsecode
            // stores transactionStatus, not the parsed responseCode.
            ContentValues updates2 = new ContentValues();
            updates2.put("inquirycode", responseInquiryCode);
            updates2.put("responsecode", transactionStatus);
            updates2.put("referencecode", referenceCode);
            updates2.put("responsestatus", responseStatus);
            updates2.put("responsetime", printTransactionTime);
            updates2.put("accnumber1", accNumber1);
            updates2.put("accnumber2", accNumber2);
            updates2.put("accnumber3", accNumber3);
            updates2.put("contactnumber", responseContactNumber);
            updates2.put("nominal", inquiryNominal);
            updates2.put("adminfee", inquiryAdminFee);
            updates2.put("billingperiod", inquiryBillingDate);
            updates2.put("ref1", responseRef1);
            updates2.put("ref2", responseRef2);
            updates2.put("ref3", responseRef3);
            updates2.put("info", infoVa);
            updates2.put("additionaldata", additionalData);
            updates2.put("tanggal_transaksi", printTransactionTime);
            updates2.put("total_bayar", inquiryTotalPayment);
            updates2.put("accname", accName);
            updates2.put("status", statusText);
            updates2.put("display_product", providerName);
            updates2.put("datetime", dateTime);
            // After this update, the detail row holds the same status text and print time as the
            // summary row.
            database.update("tabel_riwayat_tagihan", updates2, "rowid=" + riwayatTagihanRowIdNumber, null);
        }

        Log.d(logTag, "PLS_TRACE saveTransaksi - statuscode : " + transactionStatus);
        // With printing on, codes 000, 001 and 003 open the receipt screen unconditionally.
        if (printFlag.equals("1")) {
            if (transactionStatus.equals("000")) {
                openPrintActivity();
                Log.d(logTag, "PLS_TRACE saveTransaksi - SIMPAN 000");
            } else if (transactionStatus.equals("001")) {
                openPrintActivity();
                Log.d(logTag, "PLS_TRACE saveTransaksi - SIMPAN 001");
            } else if (transactionStatus.equals("002")) {
                // This test is true for any retryFlag except "02". With "02", which pairs with 002
                // only on the timeout path, no receipt is printed. Instead the balance is
                // refreshed and a "terkirim" message image is shown, while the caller's Request
                // Timeout dialog stays in front.
                if (retryFlag.equals("01") || !retryFlag.equals("02")) {
                    openPrintActivity();
                    Log.d(logTag, "PLS_TRACE saveTransaksi - SIMPAN 002");
                } else {
                    refreshBalance();
                    showMessageImage("Transaksi Anda", statusMessage, "");
                }
            } else if (transactionStatus.equals("003")) {
                openPrintActivity();
                Log.d(logTag, "PLS_TRACE saveTransaksi - SIMPAN 003");
            } else {
                Log.d(logTag, "PLS_TRACE saveTransaksi - SIMPAN GAGAL Transaksi");
                dialogFlag = "02";

                refreshBalance();

                AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarMF.this).create();
                alertDialog.setTitle("INFO");
                alertDialog.setMessage("Silahkan Cek Mutasi Anda");

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                alertDialog.show();
            }
        } else {
            // Without printing, 000 and 001 apply the reply's balance and finish, then fall
            // through to the message image at the end. Starting that screen after finish still
            // shows it over the previous screen.
            if (transactionStatus.equals("000") ||
                    transactionStatus.equals("001")) {
                updateBalanceAndFinish();
            } else if (transactionStatus.equals("002")) {
                // 002 with a normal retryFlag finishes with the reply's balance and shows the
                // message image. The return keeps the closing showMessageImage from opening a
                // second copy.
                if (retryFlag.equals("01") || !retryFlag.equals("02")) {
                    updateBalanceAndFinish();
                    showMessageImage("Transaksi Anda", statusMessage, "");
                    Log.d(logTag, "PLS_TRACE saveTransaksi - SIMPAN 002");
                    return;
                } else {
                    // On the timeout path transactionCode is not 890, so the toast appears. The
                    // activity stays open for the Request Timeout dialog that the caller shows
                    // next.
                    if (!"890".equals(transactionCode)) {
                        Toast.makeText(prosesBayarMF.this, "Transaksi terkirim", Toast.LENGTH_LONG).show();
                    }
                    refreshBalance();
                }
            } else if (transactionStatus.equals("003")) {
                // 003 ends like 000 and 001.
                updateBalanceAndFinish();
            } else {

                // Failure without printing: INFO dialog plus a balance refresh. The return skips
                // the status message image, so only the dialog is shown.
                dialogFlag = "02";

                AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarMF.this).create();
                alertDialog.setTitle("INFO");
                alertDialog.setMessage("Silahkan Cek Mutasi Anda");

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                alertDialog.show();
                refreshBalance();
                return;
            }
            // Reached by 000, 001, 003 and the timeout 002 path, so the message here is SUKSES or
            // terkirim.
            showMessageImage("Transaksi Anda", statusMessage, "");
        }
    }

    /**
     * Writes both history rows as PENDING with code 002 before contacting the server. A payment
     * that times out or is interrupted therefore still appears in history. Both rows share
     * generatedTraceCode, and their rowids are kept for saveTransaction.
     */
    private void insertPendingTransaction() {
        Log.d(logTag, "PLS_TRACE  Simpan Transaksi");

        // A UUID string is 36 characters with four dashes, so stripping them leaves 32 hex
        // characters, and the merchant "idm" value is appended.
        generatedTraceCode = UUID.randomUUID().toString().replaceAll("-", "") + (MerchantHelper.getMerchantData(this, "idm"));

        initialTransactionCode = "002";
        initialStatus = "PENDING";

        Log.d(logTag, "PLS_TRACE PLS_TRACE " + generatedTraceCode);

        // Device-local time in the default locale; this becomes localTransactionTime, the fallback
        // print time.
        localTransactionTime = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault()).format(new Date());

        ContentValues contentValues1 = new ContentValues();
        contentValues1.put("tracecode", generatedTraceCode);
        contentValues1.put("accnumber", accNumber1);
        contentValues1.put("nominal", "Rp. " + inquiryTotalPayment);
        contentValues1.put("transactiontime", localTransactionTime);
        contentValues1.put("transactionstatus", initialTransactionCode);
        contentValues1.put("status", initialStatus);
        contentValues1.put("display_product", providerName);
        contentValues1.put("info", inquiryBillingDate);
        contentValues1.put("detail_transaksi", "tagihan");
        contentValues1.put("datetime", dateTime);
        // database.insert returns the new rowid, or -1 if the insert failed.
        riwayatRowIdNumber = database.insert("tabel_riwayat", null, contentValues1);


        // Server-only columns hold "-" until saveTransaction fills them from a reply.
        ContentValues contentValues2 = new ContentValues();
        contentValues2.put("tracecode", generatedTraceCode);
        contentValues2.put("inquirycode", "-");
        contentValues2.put("responsecode", initialTransactionCode);
        contentValues2.put("referencecode", "-");
        contentValues2.put("responsestatus", "-");
        contentValues2.put("responsetime", "-");
        contentValues2.put("accnumber1", accNumber1);
        contentValues2.put("accnumber2", accNumber2);
        contentValues2.put("accnumber3", accNumber3);
        contentValues2.put("contactnumber", "-");
        contentValues2.put("nominal", inquiryNominal);
        contentValues2.put("adminfee", inquiryAdminFee);
        contentValues2.put("billingperiod", inquiryBillingDate);
        contentValues2.put("ref1", intentRef1);
        contentValues2.put("ref2", intentRef2);
        contentValues2.put("ref3", intentRef3);
        contentValues2.put("info", "-");
        contentValues2.put("additionaldata", "-");
        contentValues2.put("tanggal_transaksi", localTransactionTime);
        contentValues2.put("total_bayar", inquiryTotalPayment);
        contentValues2.put("accname", accName);
        contentValues2.put("status", initialStatus);
        contentValues2.put("display_product", providerName);
        contentValues2.put("datetime", dateTime);
        riwayatTagihanRowIdNumber = database.insert("tabel_riwayat_tagihan", null, contentValues2);

        // If either insert returned -1, the branch that runs for these String.valueOf ids deletes
        // this trace code from both tables. No half-written pair is left, and the activity ends
        // with a toast without sending anything.
        riwayatRowId = String.valueOf(riwayatRowIdNumber);
        riwayatTagihanRowId = String.valueOf(riwayatTagihanRowIdNumber);
        if (riwayatRowId.equals("-1") || riwayatTagihanRowId.equals("-1")) {
            if (riwayatRowId.equals("") && (riwayatRowId == null || riwayatTagihanRowId.equals("")) && riwayatTagihanRowId == null) {
                if (!riwayatRowId.equals("") || riwayatRowId != null) {
                    database.delete("tabel_riwayat", "tracecode=?", new String[]{generatedTraceCode});
                } else if (!riwayatTagihanRowId.equals("") || riwayatTagihanRowId != null) {
                    database.delete("tabel_riwayat_tagihan", "tracecode=?", new String[]{generatedTraceCode});
                }
            } else {
                database.delete("tabel_riwayat", "tracecode=?", new String[]{generatedTraceCode});
                database.delete("tabel_riwayat_tagihan", "tracecode=?", new String[]{generatedTraceCode});
            }
            Toast.makeText(prosesBayarMF.this, "Transaksi GAGAL dilakukan, silahkan coba kembali", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Only when both rows exist is the payment request sent.
            new PrabayarPaymentTask().execute();
        }
    }

    /**
     * Opens DialogMessageImage with the given title, message and detail. The remaining extras are
     * fixed for bill payments: no image, no QR code, and tagihan as both provider and product
     * type.
     */
    private void showMessageImage(String title, String s, String error) {

        Intent intent = new Intent(prosesBayarMF.this, DialogMessageImage.class);
        intent.putExtra("title", title);
        intent.putExtra("message", s);
        intent.putExtra("detail", error);
        intent.putExtra("image", "null");
        intent.putExtra("qrcode", "no");
        intent.putExtra("qrcode_data", "-");
        intent.putExtra("kode_provider", "tagihan");
        intent.putExtra("jenisproduct", "tagihan");
        startActivity(intent);
    }

    /**
     * Wraps ConnectivityManager for checkInternet. isOnline is true only when there is an active
     * network that reports itself connected, and false when getActiveNetworkInfo returns null
     * because no network exists.
     */
    public class ConnectionChecker {

        private Context _context;

        public ConnectionChecker(Context context) {
            this._context = context;
        }

        public boolean isOnline() {
            ConnectivityManager cm =
                    (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            return networkInfo != null && networkInfo.isConnected();
        }
    }

    /**
     * Sends the payment. It shows a non-cancelable loading dialog, posts the XML request on a
     * background thread, parses the reply into the activity's response fields, then branches in
     * onPostExecute on the UI thread. It returns null, and every result travels through fields.
     */
    private class PrabayarPaymentTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LayoutInflater li = LayoutInflater.from(prosesBayarMF.this);
            View promptsView = li.inflate(R.layout.pls_loading, null);

            progressDialog = new Dialog(prosesBayarMF.this, R.style.ThemeCustomDialog2);
            progressDialog.setContentView(promptsView);

            ImageView imageView = promptsView.findViewById(R.id.siapboss);
            imageView.setImageResource(R.drawable.siapboss_lp);

            // Neither the back key nor an outside touch closes it, so the user cannot leave while
            // the payment is in flight. Each later branch of the flow has to dismiss it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Reset first, so an IOException leaves "" rather than an older body, and
            // onPostExecute then takes the timeout branch.
            prabayarResponse = "";

            // The merchant "idm" and "pn" values, sent again below as userid and userpin.
            String responseId = MerchantHelper.getMerchantData(prosesBayarMF.this, "idm");
            String responsePassword = MerchantHelper.getMerchantData(prosesBayarMF.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarMF.this, "tn");


            try {
                String url = prabayarUrlField;

                // Request body with transactioncode pasti-pembayaran. It carries the merchant
                // identity fields, versionKey, the device IMEI, the trace key, and the Intent's
                // product, account, amount, ref and inquiry values; signature and referencecode
                // are fixed literals.
                String vers = "<transaction><transactioncode>pasti-pembayaran</transactioncode>" +
                        "<custno>" + MerchantHelper.getMerchantData(prosesBayarMF.this, "idm") + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(prosesBayarMF.this, "nh") + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(prosesBayarMF.this, "imei") + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(prosesBayarMF.this, "-") + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(prosesBayarMF.this, "pn") + "</custpin>" +
                        "<versionkey>" + versionKey + "</versionkey>" +
                        "<imei>" + merchantHelper.getImei() + "</imei>" +
                        "<tracekey>" + generatedTraceCode + "</tracekey>" +
                        "<userid>" + responseId + "</userid>" +
                        "<userpin>" + responsePassword + "</userpin>" +
                        "<signature>823745276345267345273645</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "<productcode>" + productCode + "</productcode>" +
                        "<accnumber1>" + accNumber1 + "</accnumber1>" +
                        "<accnumber2>" + accNumber2 + "</accnumber2>" +
                        "<accnumber3>" + accNumber3 + "</accnumber3>" +
                        "<contactnumber>" + contactNumber + "</contactnumber>" +
                        "<nominal>" + intentNominal + "</nominal>" +
                        "<adminfee>" + intentAdminFee + "</adminfee>" +
                        "<ref1>" + intentRef1 + "</ref1>" +
                        "<ref2>" + intentRef2 + "</ref2>" +
                        "<ref3>" + intentRef3 + "</ref3>" +
                        "<inquirycode>" + intentInquiryCode + "</inquirycode>" +
                        "</transaction>";

                StringBuilder response = new StringBuilder();

                HttpURLConnection con = null;
                try {
                    URL obj = new URL(url);

                    // The read timeout is 180 seconds (180 × 1000 = 180000 ms) and the connect
                    // timeout is 10 seconds, so a silent server holds this task for up to about
                    // three minutes before the empty-response path applies.
                    int readTimeout = Integer.parseInt("180");
                    int connectionTimeout = 10000; // Connection timeout in milliseconds (10 seconds)

                    // Chosen by whether the URL text contains "https". Both branches set the
                    // connection up identically; only the cast differs.
                    if (url.contains("https")) {
                        con = (HttpsURLConnection) obj.openConnection();
                        con.setReadTimeout(readTimeout * 1000); // Read timeout in milliseconds
                        con.setConnectTimeout(connectionTimeout);
                        con.setRequestMethod("POST");

                        con.setRequestProperty("Content-Type", "application/xml");
                        con.setRequestProperty("charset", "utf-8");
                        con.setRequestProperty("Content-Length", Integer.toString(vers.length()));
                        // Extra header carrying the merchant "tn" value, sent with every request
                        // in this activity.
                        con.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarMF.this, "tn"));
                        con.setUseCaches(false);
                        con.setDoInput(true);
                        con.setDoOutput(true);

                        // Writing and closing the body before calling getInputStream is what sends
                        // the POST. An HTTP error status makes getInputStream throw an
                        // IOException, which leaves the response empty.
                        OutputStream os = new BufferedOutputStream(con.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        writer.write(vers);
                        writer.flush();
                        writer.close();

                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String inputLine;

                        // Lines are appended without separators, so a multi-line reply becomes one
                        // string; that does not matter to the XML parser or the contains checks.
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                        in.close();

                    } else {
                        con = (HttpURLConnection) obj.openConnection();
                        con.setReadTimeout(readTimeout * 1000); // Read timeout in milliseconds
                        con.setConnectTimeout(connectionTimeout);
                        con.setRequestMethod("POST");

                        con.setRequestProperty("Content-Type", "application/xml");
                        con.setRequestProperty("charset", "utf-8");
                        con.setRequestProperty("Content-Length", Integer.toString(vers.length()));
                        con.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarMF.this, "tn"));
                        con.setUseCaches(false);
                        con.setDoInput(true);
                        con.setDoOutput(true);

                        OutputStream os = new BufferedOutputStream(con.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        writer.write(vers);
                        writer.flush();
                        writer.close();

                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String inputLine;

                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                        in.close();
                    }

                    // Only reached when the exchange completes; any IOException skips this
                    // assignment.
                    prabayarResponse = response.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and failure alike, releasing the connection even after a
                    // timeout.
                    if (con != null) {
                        con.disconnect();
                    }
                }

                // A JSON object whose status is ERR is not fed to the XML parser; onPostExecute
                // shows it to the user instead.
                if (prabayarResponse.contains("{\"status\":\"ERR\"")) {
                    Log.d("PLS_TRACE", "RES Prabayar JSON nih " + prabayarResponse);
                } else {

                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(prabayarResponse));

                        Document doc = builder.parse(is);

                        // Each transaction-status element is read in turn, so with several, the
                        // last one's values win. A missing child leaves its field unchanged,
                        // keeping the value from an earlier reply.
                        NodeList nodeList = doc.getElementsByTagName("transaction-status");

                        for (int i = 0; i < nodeList.getLength(); i++) {
                            Element elemen = (Element) nodeList.item(i);
                            NodeList subNode0 = elemen.getElementsByTagName("tracecode");

                            if (subNode0.getLength() > 0) {
                                Element subNode01 = (Element) subNode0.item(0);
                                responseTraceCode = getElementText(subNode01);
                            }

                            NodeList subNode1 = elemen.getElementsByTagName("transactionstatus");
                            if (subNode1.getLength() > 0) {
                                Element subNode02 = (Element) subNode1.item(0);
                                // The status code is kept in two fields: transactionCode for the
                                // special-code checks and transactionStatus for the timer and
                                // saveTransaction.
                                transactionCode = getElementText(subNode02);
                                transactionStatus = transactionCode;
                            }

                            NodeList subNode2 = elemen.getElementsByTagName("transactiontime");
                            if (subNode2.getLength() > 0) {
                                Element subNode03 = (Element) subNode2.item(0);
                                transactionTime = getElementText(subNode03);
                            }

                            NodeList subNode3 = elemen.getElementsByTagName("inquirycode");
                            if (subNode3.getLength() > 0) {
                                Element subNode04 = (Element) subNode3.item(0);
                                responseInquiryCode = getElementText(subNode04);
                            }

                            NodeList subNode4 = elemen.getElementsByTagName("responsecode");
                            if (subNode4.getLength() > 0) {
                                Element subNode05 = (Element) subNode4.item(0);
                                responseCode = getElementText(subNode05);
                            }

                            NodeList subNode5 = elemen.getElementsByTagName("referencecode");
                            if (subNode5.getLength() > 0) {
                                Element subNode06 = (Element) subNode5.item(0);
                                referenceCode = getElementText(subNode06);
                            }

                            NodeList subNode6 = elemen.getElementsByTagName("responsestatus");
                            if (subNode6.getLength() > 0) {
                                Element subNode07 = (Element) subNode6.item(0);
                                responseStatus = getElementText(subNode07);
                            }

                            NodeList subNode7 = elemen.getElementsByTagName("responsetime");
                            if (subNode7.getLength() > 0) {
                                Element subNode08 = (Element) subNode7.item(0);
                                responseTime = getElementText(subNode08);
                            }

                            NodeList subNode8 = elemen.getElementsByTagName("accnumber1");
                            if (subNode8.getLength() > 0) {
                                Element subNode09 = (Element) subNode8.item(0);
                                responseAccNumber1 = getElementText(subNode09);
                            }

                            NodeList subNode9 = elemen.getElementsByTagName("accnumber2");
                            if (subNode9.getLength() > 0) {
                                Element subNode010 = (Element) subNode9.item(0);
                                responseAccNumber2 = getElementText(subNode010);
                            }

                            NodeList subNode10 = elemen.getElementsByTagName("accnumber3");
                            if (subNode10.getLength() > 0) {
                                Element subNode011 = (Element) subNode10.item(0);
                                responseAccNumber3 = getElementText(subNode011);
                            }

                            NodeList subNode11 = elemen.getElementsByTagName("contactnumber");
                            if (subNode11.getLength() > 0) {
                                Element subNode012 = (Element) subNode11.item(0);
                                responseContactNumber = getElementText(subNode012);
                            }

                            // balance feeds updateBalanceAndFinish; it stays null if no reply in
                            // this session contained it.
                            NodeList subNode12 = elemen.getElementsByTagName("balance");
                            if (subNode12.getLength() > 0) {
                                Element subNode013 = (Element) subNode12.item(0);
                                responseBalance = getElementText(subNode013);
                            }

                            NodeList subNode13 = elemen.getElementsByTagName("nominal");
                            if (subNode13.getLength() > 0) {
                                Element subNode014 = (Element) subNode13.item(0);
                                responseNominal = getElementText(subNode014);
                            }

                            NodeList subNode14 = elemen.getElementsByTagName("adminfee");
                            if (subNode14.getLength() > 0) {
                                Element subNode015 = (Element) subNode14.item(0);
                                responseAdminFee = getElementText(subNode015);
                            }

                            NodeList subNode15 = elemen.getElementsByTagName("billingperiod");
                            if (subNode15.getLength() > 0) {
                                Element subNode016 = (Element) subNode15.item(0);
                                responseBillingPeriod = getElementText(subNode016);
                            }

                            NodeList subNode16 = elemen.getElementsByTagName("ref1");
                            if (subNode16.getLength() > 0) {
                                Element subNode017 = (Element) subNode16.item(0);
                                responseRef1 = getElementText(subNode017);
                            }

                            NodeList subNode17 = elemen.getElementsByTagName("ref2");
                            if (subNode17.getLength() > 0) {
                                Element subNode018 = (Element) subNode17.item(0);
                                responseRef2 = getElementText(subNode018);
                            }

                            NodeList subNode18 = elemen.getElementsByTagName("ref3");
                            if (subNode18.getLength() > 0) {
                                Element subNode019 = (Element) subNode18.item(0);
                                responseRef3 = getElementText(subNode019);
                            }

                            NodeList subNode19 = elemen.getElementsByTagName("Info");
                            if (subNode19.getLength() > 0) {
                                Element subNode020 = (Element) subNode19.item(0);
                                responseInfo = getElementText(subNode020);
                            }

                            // For each additionaldata element, the first POWERCONSUMINGCATEGORY
                            // and SUBSCRIBERSEGMENTATION anywhere under this transaction-status
                            // are read. Several additionaldata elements therefore assign the same
                            // values again, and none leaves the previous values.
                            NodeList subNode25 = elemen.getElementsByTagName("additionaldata");
                            for (int j = 0; j < subNode25.getLength(); j++) {
                                NodeList subNode20 = elemen.getElementsByTagName("POWERCONSUMINGCATEGORY");
                                if (subNode20.getLength() > 0) {
                                    Element subNode021 = (Element) subNode20.item(0);
                                    powerConsumingCategory = getElementText(subNode021);
                                }

                                NodeList subNode21 = elemen.getElementsByTagName("SUBSCRIBERSEGMENTATION");
                                if (subNode21.getLength() > 0) {
                                    Element subNode022 = (Element) subNode21.item(0);
                                    subscriberSegmentation = getElementText(subNode022);
                                }

                                Log.d(logTag, "LISTRIK_DATA " + powerConsumingCategory + " /" + subscriberSegmentation + " VA");
                            }

                            NodeList subNode20 = elemen.getElementsByTagName("infolpi");
                            if (subNode20.getLength() > 0) {
                                Element subNode021 = (Element) subNode20.item(0);
                                responseInfoLpi = getElementText(subNode021);
                            }
                        }

                    } catch (Exception e) {
                        // A reply that is not well-formed XML is printed and skipped, leaving
                        // every response field as it was before this task.
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {

            }

            // Nothing is returned; onPostExecute reads prabayarResponse and the parsed fields
            // directly.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d(logTag, "PLS_TRACE - Done onPostExecute Prabayar");

            // For an ERR reply containing "[", showJsonErrorArray is used, and showJsonMessage
            // otherwise. Both are passed "finish", and the pending rows stay as written.
            if (prabayarResponse.contains("{\"status\":\"ERR\"")) {
                progressDialog.dismiss();

                if (prabayarResponse.contains("[")) {
                    merchantHelper.showJsonErrorArray(
                            "finish",
                            prabayarResponse
                    );
                } else {
                    merchantHelper.showJsonMessage(
                            "finish",
                            prabayarResponse
                    );
                }
            } else if (prabayarResponse.equals("") || prabayarResponse == null) {
                Log.d(logTag, "PLS_TRACE - response_pulsa == null");
                Toast.makeText(prosesBayarMF.this, "TIME OUT!", Toast.LENGTH_LONG).show();

                // The timeout is recorded as pending: device time, status 002 and retryFlag "02".
                // saveTransaction then writes PENDING and terkirim to both rows without printing.
                transactionTime = localTransactionTime;
                transactionStatus = "002";
                retryFlag = "02";
                saveTransaction("SUKSES");

                progressDialog.dismiss();

                AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarMF.this).create();
                alertDialog.setTitle("Request Timeout");
                alertDialog.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");

                // "Ya" asks the server about this payment through TransactionCheckTask, which
                // queries by generatedTraceCode because no server trace code exists yet.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new TransactionCheckTask().execute();
                                dialog.dismiss();
                            }
                        });

                // "Tidak" leaves the rows PENDING and points the user to the history and mutation
                // screens.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Toast.makeText(prosesBayarMF.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });

                alertDialog.show();
            } else {
                if (prabayarResponse != null && !prabayarResponse.equals("")) {
                    Log.d(logTag, "PLS_TRACE - response_pulsa != null");
                    // 890 is recorded as GAGAL with retryFlag "02". saveTransaction also shows its
                    // own INFO dialog whose OK finishes the activity, so two dialogs can appear.
                    if ("890".equals(transactionCode)) {
                        Toast.makeText(prosesBayarMF.this, "Update Aplikasi!", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                        transactionStatus = "890";
                        retryFlag = "02";
                        saveTransaction("GAGAL");

                        AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarMF.this).create();
                        alertDialog.setTitle("Update Aplikasi!");
                        alertDialog.setMessage("Transaksi anda gagal. Silahkan update aplikasi sebelum melakukan transaksi");

                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The market: URI opens the store app. If no activity can
                                        // handle it, the ActivityNotFoundException falls back to
                                        // the store's https page for the same package.
                                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                        Log.d("PCN", appPackageName);
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                        finish();
                                    }
                                });

                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Toast.makeText(prosesBayarMF.this, "Transaksi anda gagal silahkan update aplikasi secara manual pada menu Saya", Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                });

                        alertDialog.show();

                    } else if ("900".equals(transactionCode)) {

                        // 900 is recorded as GAGAL like 890, then the user is sent to
                        // LoginActivity.
                        progressDialog.dismiss();
                        transactionStatus = "900";
                        retryFlag = "02";
                        saveTransaction("GAGAL");

                        AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarMF.this).create();
                        alertDialog.setTitle("Device Berbeda!");
                        alertDialog.setMessage("Anda telah mengganti device untuk akun ini, silahkan login di device yg terdaftar.");

                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Log out",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(prosesBayarMF.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        // Not cancelable, so the only way out of this dialog is the Log out
                        // button.
                        alertDialog.setCancelable(false);
                        alertDialog.show();

                    } else {

                        // Every other code goes to polling. The loading dialog stays up until the
                        // timer or a check task reaches a final state.
                        startPrintPolling();

                        // Diagnostic dump of every parsed field for this payment reply.
                        Log.d(logTag, "TLP_BILL_HSL " +
                                responseBalance + " -" +
                                responseTraceCode + " -" +
                                transactionCode + " -" +
                                transactionTime + " -" +
                                responseInquiryCode + " -" +
                                responseCode + "-" +
                                referenceCode + "-" +
                                responseStatus + "-" +
                                responseTime + "-" +
                                responseAccNumber1 + "-" +
                                responseAccNumber2 + "-" +
                                responseAccNumber3 + "-" +
                                responseContactNumber + "-" +
                                responseNominal + "-" +
                                responseAdminFee + "-" +
                                responseBillingPeriod + "-" +
                                responseRef1 + "-" +
                                responseRef2 + "-" +
                                responseRef3 + "-" +
                                responseInfo + "-" +
                                additionalData + "-");
                    }
                }
            }
        }
    }

    /**
     * User-triggered check after a timeout. It shows its own loading dialog, queries by
     * generatedTraceCode, and on a usable reply saves the result through saveTransaction. Unlike
     * the timer checks, it needs no server trace code.
     */
    private class TransactionCheckTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            LayoutInflater li = LayoutInflater.from(prosesBayarMF.this);
            // Uses the start_loading layout rather than the payment layout, and replaces the
            // progressDialog reference that later dismissals act on.
            View promptsView = li.inflate(R.layout.start_loading, null);

            progressDialog = new Dialog(prosesBayarMF.this, R.style.ThemeCustomDialog2);
            progressDialog.setContentView(promptsView);

            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Reset so a failed request leaves "", which onPostExecute reads as a timeout.
            statusResponse = "";

            String responseId = MerchantHelper.getMerchantData(prosesBayarMF.this, "idm");
            String responsePassword = MerchantHelper.getMerchantData(prosesBayarMF.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarMF.this, "tn");

            try {
                Log.d(logTag, "PLS_TRACE cekTransaksi TRY");
                String url = statusUrlField;

                // Status query with transactioncode pasti-cek-status, carrying the merchant
                // identity fields and this payment's generated trace code.
                String vers = "<transaction><transactioncode>pasti-cek-status</transactioncode>" +
                        "<custno>" + MerchantHelper.getMerchantData(prosesBayarMF.this, "idm") + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(prosesBayarMF.this, "nh") + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(prosesBayarMF.this, "imei") + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(prosesBayarMF.this, "-") + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(prosesBayarMF.this, "pn") + "</custpin>" +
                        "<tracecode>" + generatedTraceCode + "</tracecode>" +
                        "<userid>" + responseId + "</userid>" +
                        "<userpin>" + responsePassword + "</userpin>" +
                        "<signature>823745276345267345273645</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "</transaction>";

                StringBuilder response = new StringBuilder();
                HttpURLConnection con = null;
                try {
                    URL obj = new URL(url);

                    // Same timeouts as the payment request: 180 × 1000 ms for reads and 10000 ms
                    // for connecting.
                    int readTimeout = Integer.parseInt("180");
                    int connectionTimeout = 10000; // Connection timeout in milliseconds (10 seconds)

                    if (url.contains("https")) {
                        con = (HttpsURLConnection) obj.openConnection();
                        con.setReadTimeout(readTimeout * 1000); // Read timeout in milliseconds
                        con.setConnectTimeout(connectionTimeout);
                        con.setRequestMethod("POST");

                        con.setRequestProperty("Content-Type", "application/xml");
                        con.setRequestProperty("charset", "utf-8");
                        con.setRequestProperty("Content-Length", Integer.toString(vers.length()));
                        con.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarMF.this, "tn"));
                        con.setUseCaches(false);
                        con.setDoInput(true);
                        con.setDoOutput(true);

                        OutputStream os = new BufferedOutputStream(con.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        writer.write(vers);
                        writer.flush();
                        writer.close();

                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String inputLine;

                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                        in.close();

                    } else {

                        con = (HttpURLConnection) obj.openConnection();
                        con.setReadTimeout(readTimeout * 1000); // Read timeout in milliseconds
                        con.setConnectTimeout(connectionTimeout);
                        con.setRequestMethod("POST");

                        con.setRequestProperty("Content-Type", "application/xml");
                        con.setRequestProperty("charset", "utf-8");
                        con.setRequestProperty("Content-Length", Integer.toString(vers.length()));
                        con.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarMF.this, "tn"));
                        con.setUseCaches(false);
                        con.setDoInput(true);
                        con.setDoOutput(true);

                        OutputStream os = new BufferedOutputStream(con.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        writer.write(vers);
                        writer.flush();
                        writer.close();

                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String inputLine;

                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                        in.close();
                    }
                    // Only reached when the exchange completes; an IOException keeps the empty
                    // string.
                    statusResponse = response.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }

                // An empty statusResponse makes the parser throw, which is caught here, so the
                // fields keep their earlier values.
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(statusResponse));

                    Document doc = builder.parse(is);

                    NodeList nodeList = doc.getElementsByTagName("transaction-status");

                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element elemen = (Element) nodeList.item(i);
                        NodeList subNode0 = elemen.getElementsByTagName("tracecode");

                        if (subNode0.getLength() > 0) {
                            Element subNode01 = (Element) subNode0.item(0);
                            responseTraceCode = getElementText(subNode01);
                        }

                        NodeList subNode1 = elemen.getElementsByTagName("transactionstatus");
                        if (subNode1.getLength() > 0) {
                            Element subNode02 = (Element) subNode1.item(0);
                            // Same pairing as in the payment parser, written the other way round;
                            // both fields end up equal.
                            transactionStatus = getElementText(subNode02);
                            transactionCode = transactionStatus;
                        }

                        NodeList subNode2 = elemen.getElementsByTagName("transactiontime");
                        if (subNode2.getLength() > 0) {
                            Element subNode03 = (Element) subNode2.item(0);
                            transactionTime = getElementText(subNode03);
                        }

                        NodeList subNode3 = elemen.getElementsByTagName("inquirycode");
                        if (subNode3.getLength() > 0) {
                            Element subNode04 = (Element) subNode3.item(0);
                            responseInquiryCode = getElementText(subNode04);
                        }

                        NodeList subNode4 = elemen.getElementsByTagName("responsecode");
                        if (subNode4.getLength() > 0) {
                            Element subNode05 = (Element) subNode4.item(0);
                            responseCode = getElementText(subNode05);
                        }

                        NodeList subNode5 = elemen.getElementsByTagName("referencecode");
                        if (subNode5.getLength() > 0) {
                            Element subNode06 = (Element) subNode5.item(0);
                            referenceCode = getElementText(subNode06);
                        }

                        NodeList subNode6 = elemen.getElementsByTagName("responsestatus");
                        if (subNode6.getLength() > 0) {
                            Element subNode07 = (Element) subNode6.item(0);
                            responseStatus = getElementText(subNode07);
                        }

                        NodeList subNode7 = elemen.getElementsByTagName("responsetime");
                        if (subNode7.getLength() > 0) {
                            Element subNode08 = (Element) subNode7.item(0);
                            responseTime = getElementText(subNode08);
                        }

                        NodeList subNode8 = elemen.getElementsByTagName("accnumber1");
                        if (subNode8.getLength() > 0) {
                            Element subNode09 = (Element) subNode8.item(0);
                            responseAccNumber1 = getElementText(subNode09);
                        }

                        NodeList subNode9 = elemen.getElementsByTagName("accnumber2");
                        if (subNode9.getLength() > 0) {
                            Element subNode010 = (Element) subNode9.item(0);
                            responseAccNumber2 = getElementText(subNode010);
                        }

                        NodeList subNode10 = elemen.getElementsByTagName("accnumber3");
                        if (subNode10.getLength() > 0) {
                            Element subNode011 = (Element) subNode10.item(0);
                            responseAccNumber3 = getElementText(subNode011);
                        }

                        NodeList subNode11 = elemen.getElementsByTagName("contactnumber");
                        if (subNode11.getLength() > 0) {
                            Element subNode012 = (Element) subNode11.item(0);
                            responseContactNumber = getElementText(subNode012);
                        }

                        NodeList subNode12 = elemen.getElementsByTagName("balance");
                        if (subNode12.getLength() > 0) {
                            Element subNode013 = (Element) subNode12.item(0);
                            responseBalance = getElementText(subNode013);
                        }

                        NodeList subNode13 = elemen.getElementsByTagName("nominal");
                        if (subNode13.getLength() > 0) {
                            Element subNode014 = (Element) subNode13.item(0);
                            responseNominal = getElementText(subNode014);
                        }

                        NodeList subNode14 = elemen.getElementsByTagName("adminfee");
                        if (subNode14.getLength() > 0) {
                            Element subNode015 = (Element) subNode14.item(0);
                            responseAdminFee = getElementText(subNode015);
                        }

                        NodeList subNode15 = elemen.getElementsByTagName("billingperiod");
                        if (subNode15.getLength() > 0) {
                            Element subNode016 = (Element) subNode15.item(0);
                            responseBillingPeriod = getElementText(subNode016);
                        }

                        NodeList subNode16 = elemen.getElementsByTagName("ref1");
                        if (subNode16.getLength() > 0) {
                            Element subNode017 = (Element) subNode16.item(0);
                            responseRef1 = getElementText(subNode017);
                        }

                        NodeList subNode17 = elemen.getElementsByTagName("ref2");
                        if (subNode17.getLength() > 0) {
                            Element subNode018 = (Element) subNode17.item(0);
                            responseRef2 = getElementText(subNode018);
                        }

                        NodeList subNode18 = elemen.getElementsByTagName("ref3");
                        if (subNode18.getLength() > 0) {
                            Element subNode019 = (Element) subNode18.item(0);
                            responseRef3 = getElementText(subNode019);
                        }

                        NodeList subNode19 = elemen.getElementsByTagName("Info");
                        if (subNode19.getLength() > 0) {
                            Element subNode020 = (Element) subNode19.item(0);
                            responseInfo = getElementText(subNode020);
                        }

                        NodeList subNode25 = elemen.getElementsByTagName("additionaldata");
                        // As in the payment parser, each pass reads the first matching category
                        // and segmentation under this transaction-status.
                        for (int j = 0; j < subNode25.getLength(); j++) {
                            NodeList subNode20 = elemen.getElementsByTagName("POWERCONSUMINGCATEGORY");
                            if (subNode20.getLength() > 0) {
                                Element subNode021 = (Element) subNode20.item(0);
                                powerConsumingCategory = getElementText(subNode021);
                            }

                            NodeList subNode21 = elemen.getElementsByTagName("SUBSCRIBERSEGMENTATION");
                            if (subNode21.getLength() > 0) {
                                Element subNode022 = (Element) subNode21.item(0);
                                subscriberSegmentation = getElementText(subNode022);
                            }

                            Log.d(logTag, "LISTRIK_DATA " + powerConsumingCategory + " /" + subscriberSegmentation + " VA");
                        }

                        NodeList subNode20 = elemen.getElementsByTagName("infolpi");
                        if (subNode20.getLength() > 0) {
                            Element subNode021 = (Element) subNode20.item(0);
                            responseInfoLpi = getElementText(subNode021);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {

            }
            // The return value is unused; onPostExecute reads the shared fields.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d(logTag, "PLS_TRACE cekTransaksi done");
            // The equals check comes first, and statusResponse is never null here because
            // doInBackground assigns it before anything can fail.
            if (statusResponse.equals("") || statusResponse == null) {
                Log.d(logTag, "PLS_TRACE cekTransaksi-response_status_pulsa transaksi tdk ada");
                Toast.makeText(prosesBayarMF.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();

                progressDialog.dismiss();
                finish();
            } else {

                // 889 ends the activity with a connection-failure toast and does not rewrite the
                // rows.
                if (transactionStatus.equals("889")) {
                    Toast.makeText(prosesBayarMF.this, "Transaksi anda gagal, cek koneksi anda", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    finish();
                } else {
                    // Marks that this save came from the manual check, then applies the full
                    // saveTransaction ending, such as printing, finishing or the failure dialog.
                    checkFlag = "02";
                    saveTransaction("STATUS");
                    progressDialog.dismiss();
                }

                Log.d(logTag, "PLS_TRACE cekTransaksi-response prabayar cek " + statusResponse);
                Log.d(logTag, "PLS_TRACE cekTransaksi-cek status pasti" + transactionStatus);
            }
        }
    }

    /**
     * Silent status check started by the timer ticks. It shows no dialog, queries by
     * responseTraceCode, and affects the flow only through the fields it updates, which the next
     * tick or onFinish reads.
     */
    private class FirstStatusCheckTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Reset so that a failed request is visible to onPostExecute as an empty body.
            statusResponse = "";

            String responseId = MerchantHelper.getMerchantData(prosesBayarMF.this, "idm");
            String responsePassword = MerchantHelper.getMerchantData(prosesBayarMF.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarMF.this, "tn");
            try {
                String url = statusUrlField;

                String vers = "<transaction><transactioncode>pasti-cek-status</transactioncode>" +
                        "<custno>" + MerchantHelper.getMerchantData(prosesBayarMF.this, "idm") + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(prosesBayarMF.this, "nh") + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(prosesBayarMF.this, "imei") + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(prosesBayarMF.this, "-") + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(prosesBayarMF.this, "pn") + "</custpin>" +
                        "<tracecode>" + responseTraceCode + "</tracecode>" +
                        "<userid>" + responseId + "</userid>" +
                        "<userpin>" + responsePassword + "</userpin>" +
                        "<signature>823745276345267345273645</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "</transaction>";

                StringBuilder response = new StringBuilder();
                HttpURLConnection con = null;
                try {
                    URL obj = new URL(url);

                    // Same 180-second read and 10-second connect timeouts as the other requests.
                    int readTimeout = Integer.parseInt("180");
                    int connectionTimeout = 10000; // Connection timeout in milliseconds (10 seconds)

                    if (url.contains("https")) {
                        con = (HttpsURLConnection) obj.openConnection();
                        con.setReadTimeout(readTimeout * 1000); // Read timeout in milliseconds
                        con.setConnectTimeout(connectionTimeout);
                        con.setRequestMethod("POST");

                        con.setRequestProperty("Content-Type", "application/xml");
                        con.setRequestProperty("charset", "utf-8");
                        con.setRequestProperty("Content-Length", Integer.toString(vers.length()));
                        con.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarMF.this, "tn"));
                        con.setUseCaches(false);
                        con.setDoInput(true);
                        con.setDoOutput(true);

                        OutputStream os = new BufferedOutputStream(con.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        writer.write(vers);
                        writer.flush();
                        writer.close();

                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String inputLine;

                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                        in.close();
                    } else {

                        con = (HttpURLConnection) obj.openConnection();
                        con.setReadTimeout(readTimeout * 1000); // Read timeout in milliseconds
                        con.setConnectTimeout(connectionTimeout);
                        con.setRequestMethod("POST");

                        con.setRequestProperty("Content-Type", "application/xml");
                        con.setRequestProperty("charset", "utf-8");
                        con.setRequestProperty("Content-Length", Integer.toString(vers.length()));
                        con.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarMF.this, "tn"));
                        con.setUseCaches(false);
                        con.setDoInput(true);
                        con.setDoOutput(true);

                        OutputStream os = new BufferedOutputStream(con.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        writer.write(vers);
                        writer.flush();
                        writer.close();

                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String inputLine;

                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                        in.close();
                    }
                    // Overwrites the shared body, which TransactionCheckTask and StatusInquiryTask
                    // also use.
                    statusResponse = response.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }

                // Parse failures are printed and leave transactionStatus unchanged, so the next
                // tick sees the same code and checks again.
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(statusResponse));

                    Document doc = builder.parse(is);

                    NodeList nodeList = doc.getElementsByTagName("transaction-status");

                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element elemen = (Element) nodeList.item(i);
                        NodeList subNode0 = elemen.getElementsByTagName("tracecode");

                        if (subNode0.getLength() > 0) {
                            Element subNode01 = (Element) subNode0.item(0);
                            responseTraceCode = getElementText(subNode01);
                        }

                        NodeList subNode1 = elemen.getElementsByTagName("transactionstatus");
                        if (subNode1.getLength() > 0) {
                            Element subNode02 = (Element) subNode1.item(0);
                            // This assignment is the result the timer reads on its next tick.
                            transactionStatus = getElementText(subNode02);
                            transactionCode = transactionStatus;
                        }

                        NodeList subNode2 = elemen.getElementsByTagName("transactiontime");
                        if (subNode2.getLength() > 0) {
                            Element subNode03 = (Element) subNode2.item(0);
                            transactionTime = getElementText(subNode03);
                        }

                        NodeList subNode3 = elemen.getElementsByTagName("inquirycode");
                        if (subNode3.getLength() > 0) {
                            Element subNode04 = (Element) subNode3.item(0);
                            responseInquiryCode = getElementText(subNode04);
                        }

                        NodeList subNode4 = elemen.getElementsByTagName("responsecode");
                        if (subNode4.getLength() > 0) {
                            Element subNode05 = (Element) subNode4.item(0);
                            responseCode = getElementText(subNode05);
                        }

                        NodeList subNode5 = elemen.getElementsByTagName("referencecode");
                        if (subNode5.getLength() > 0) {
                            Element subNode06 = (Element) subNode5.item(0);
                            referenceCode = getElementText(subNode06);
                        }

                        NodeList subNode6 = elemen.getElementsByTagName("responsestatus");
                        if (subNode6.getLength() > 0) {
                            Element subNode07 = (Element) subNode6.item(0);
                            responseStatus = getElementText(subNode07);
                        }

                        NodeList subNode7 = elemen.getElementsByTagName("responsetime");
                        if (subNode7.getLength() > 0) {
                            Element subNode08 = (Element) subNode7.item(0);
                            responseTime = getElementText(subNode08);
                        }

                        NodeList subNode8 = elemen.getElementsByTagName("accnumber1");
                        if (subNode8.getLength() > 0) {
                            Element subNode09 = (Element) subNode8.item(0);
                            responseAccNumber1 = getElementText(subNode09);
                        }

                        NodeList subNode9 = elemen.getElementsByTagName("accnumber2");
                        if (subNode9.getLength() > 0) {
                            Element subNode010 = (Element) subNode9.item(0);
                            responseAccNumber2 = getElementText(subNode010);
                        }

                        NodeList subNode10 = elemen.getElementsByTagName("accnumber3");
                        if (subNode10.getLength() > 0) {
                            Element subNode011 = (Element) subNode10.item(0);
                            responseAccNumber3 = getElementText(subNode011);
                        }

                        NodeList subNode11 = elemen.getElementsByTagName("contactnumber");
                        if (subNode11.getLength() > 0) {
                            Element subNode012 = (Element) subNode11.item(0);
                            responseContactNumber = getElementText(subNode012);
                        }

                        NodeList subNode12 = elemen.getElementsByTagName("balance");
                        if (subNode12.getLength() > 0) {
                            Element subNode013 = (Element) subNode12.item(0);
                            responseBalance = getElementText(subNode013);
                        }

                        NodeList subNode13 = elemen.getElementsByTagName("nominal");
                        if (subNode13.getLength() > 0) {
                            Element subNode014 = (Element) subNode13.item(0);
                            responseNominal = getElementText(subNode014);
                        }

                        NodeList subNode14 = elemen.getElementsByTagName("adminfee");
                        if (subNode14.getLength() > 0) {
                            Element subNode015 = (Element) subNode14.item(0);
                            responseAdminFee = getElementText(subNode015);
                        }

                        NodeList subNode15 = elemen.getElementsByTagName("billingperiod");
                        if (subNode15.getLength() > 0) {
                            Element subNode016 = (Element) subNode15.item(0);
                            responseBillingPeriod = getElementText(subNode016);
                        }

                        NodeList subNode16 = elemen.getElementsByTagName("ref1");
                        if (subNode16.getLength() > 0) {
                            Element subNode017 = (Element) subNode16.item(0);
                            responseRef1 = getElementText(subNode017);
                        }

                        NodeList subNode17 = elemen.getElementsByTagName("ref2");
                        if (subNode17.getLength() > 0) {
                            Element subNode018 = (Element) subNode17.item(0);
                            responseRef2 = getElementText(subNode018);
                        }

                        NodeList subNode18 = elemen.getElementsByTagName("ref3");
                        if (subNode18.getLength() > 0) {
                            Element subNode019 = (Element) subNode18.item(0);
                            responseRef3 = getElementText(subNode019);
                        }

                        NodeList subNode19 = elemen.getElementsByTagName("Info");
                        if (subNode19.getLength() > 0) {
                            Element subNode020 = (Element) subNode19.item(0);
                            responseInfo = getElementText(subNode020);
                        }

                        NodeList subNode25 = elemen.getElementsByTagName("additionaldata");
                        // Same repeated read of category and segmentation as in the other parsers.
                        for (int j = 0; j < subNode25.getLength(); j++) {
                            NodeList subNode20 = elemen.getElementsByTagName("POWERCONSUMINGCATEGORY");
                            if (subNode20.getLength() > 0) {
                                Element subNode021 = (Element) subNode20.item(0);
                                powerConsumingCategory = getElementText(subNode021);
                            }

                            NodeList subNode21 = elemen.getElementsByTagName("SUBSCRIBERSEGMENTATION");
                            if (subNode21.getLength() > 0) {
                                Element subNode022 = (Element) subNode21.item(0);
                                subscriberSegmentation = getElementText(subNode022);
                            }

                            Log.d(logTag, "LISTRIK_DATA " + powerConsumingCategory + " /" + subscriberSegmentation + " VA");
                        }

                        NodeList subNode20 = elemen.getElementsByTagName("infolpi");
                        if (subNode20.getLength() > 0) {
                            Element subNode021 = (Element) subNode20.item(0);
                            responseInfoLpi = getElementText(subNode021);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {

            }
            // The return value is unused; the timer reads the updated fields.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d(logTag, "PLS_TRACE - cek 1 selesai onPostExecute");
            if (statusResponse.equals("") || statusResponse == null) {
                Log.d(logTag, "PLS_TRACE - status 1 response_status_pulsa == null");
                Toast.makeText(prosesBayarMF.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();

                // Cancelling here means the remaining ticks and onFinish do not run, so
                // StatusInquiryTask is never started for this payment.
                countDownTimer.cancel();
                progressDialog.dismiss();

                AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarMF.this).create();
                alertDialog.setTitle("Request Timeout");
                alertDialog.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new TransactionCheckTask().execute();
                                dialog.dismiss();
                            }
                        });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Toast.makeText(prosesBayarMF.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });

                alertDialog.show();
            } else {
                Log.d(logTag, "PLS_TRACE status 1 response_status_pulsa != null");
                Log.d(logTag, "PLS_TRACE status 1 response prabayar cek " + statusResponse);
                Log.d(logTag, "PLS_TRACE status 1 cek status pasti" + transactionStatus);

                // Both branches log the same tick number; nothing is decided here.
                if (printFlag.equals("1")) {
                    Log.d(logTag, "PLS_TRACE " + String.valueOf(lastTick));
                } else {
                    Log.d(logTag, "PLS_TRACE " + String.valueOf(lastTick));
                }

            }
        }
    }

    /**
     * Closing check started by the timer's onFinish. Whatever status it returns is saved through
     * saveTransaction; an empty reply offers the manual check instead.
     */
    private class StatusInquiryTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {

            // Reset so onPostExecute can tell a failed request by the empty string.
            statusResponse = "";

            String responseId = MerchantHelper.getMerchantData(prosesBayarMF.this, "idm");
            String responsePassword = MerchantHelper.getMerchantData(prosesBayarMF.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarMF.this, "tn");
            try {
                String url = statusUrlField;

                String vers = "<transaction><transactioncode>pasti-cek-status</transactioncode>" +
                        "<custno>" + MerchantHelper.getMerchantData(prosesBayarMF.this, "idm") + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(prosesBayarMF.this, "nh") + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(prosesBayarMF.this, "imei") + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(prosesBayarMF.this, "-") + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(prosesBayarMF.this, "pn") + "</custpin>" +
                        "<tracecode>" + responseTraceCode + "</tracecode>" +
                        "<userid>" + responseId + "</userid>" +
                        "<userpin>" + responsePassword + "</userpin>" +
                        "<signature>823745276345267345273645</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "</transaction>";

                StringBuilder response = new StringBuilder();
                HttpURLConnection con = null;
                try {
                    URL obj = new URL(url);

                    // Same 180-second read and 10-second connect timeouts as the other requests.
                    int readTimeout = Integer.parseInt("180");
                    int connectionTimeout = 10000; // Connection timeout in milliseconds (10 seconds)

                    if (url.contains("https")) {
                        con = (HttpsURLConnection) obj.openConnection();
                        con.setReadTimeout(readTimeout * 1000); // Read timeout in milliseconds
                        con.setConnectTimeout(connectionTimeout);
                        con.setRequestMethod("POST");

                        con.setRequestProperty("Content-Type", "application/xml");
                        con.setRequestProperty("charset", "utf-8");
                        con.setRequestProperty("Content-Length", Integer.toString(vers.length()));
                        con.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarMF.this, "tn"));
                        con.setUseCaches(false);
                        con.setDoInput(true);
                        con.setDoOutput(true);

                        OutputStream os = new BufferedOutputStream(con.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        writer.write(vers);
                        writer.flush();
                        writer.close();

                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String inputLine;

                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                        in.close();
                    } else {

                        con = (HttpURLConnection) obj.openConnection();
                        con.setReadTimeout(readTimeout * 1000); // Read timeout in milliseconds
                        con.setConnectTimeout(connectionTimeout);
                        con.setRequestMethod("POST");

                        con.setRequestProperty("Content-Type", "application/xml");
                        con.setRequestProperty("charset", "utf-8");
                        con.setRequestProperty("Content-Length", Integer.toString(vers.length()));
                        con.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarMF.this, "tn"));
                        con.setUseCaches(false);
                        con.setDoInput(true);
                        con.setDoOutput(true);

                        OutputStream os = new BufferedOutputStream(con.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        writer.write(vers);
                        writer.flush();
                        writer.close();

                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String inputLine;

                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                        in.close();
                    }
                    // Overwrites the shared body; only this task's onPostExecute reads it
                    // afterwards.
                    statusResponse = response.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }

                // As in the other checks, a parse failure leaves the fields holding the previous
                // reply's values, and those values are what get saved.
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(statusResponse));

                    Document doc = builder.parse(is);

                    NodeList nodeList = doc.getElementsByTagName("transaction-status");

                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element elemen = (Element) nodeList.item(i);
                        NodeList subNode0 = elemen.getElementsByTagName("tracecode");

                        if (subNode0.getLength() > 0) {
                            Element subNode01 = (Element) subNode0.item(0);
                            responseTraceCode = getElementText(subNode01);
                        }

                        NodeList subNode1 = elemen.getElementsByTagName("transactionstatus");
                        if (subNode1.getLength() > 0) {
                            Element subNode02 = (Element) subNode1.item(0);
                            // This is the status saveTransaction maps to SUKSES, PENDING or GAGAL
                            // once the timer has run out.
                            transactionStatus = getElementText(subNode02);
                            transactionCode = transactionStatus;
                        }

                        NodeList subNode2 = elemen.getElementsByTagName("transactiontime");
                        if (subNode2.getLength() > 0) {
                            Element subNode03 = (Element) subNode2.item(0);
                            transactionTime = getElementText(subNode03);
                        }

                        NodeList subNode3 = elemen.getElementsByTagName("inquirycode");
                        if (subNode3.getLength() > 0) {
                            Element subNode04 = (Element) subNode3.item(0);
                            responseInquiryCode = getElementText(subNode04);
                        }

                        NodeList subNode4 = elemen.getElementsByTagName("responsecode");
                        if (subNode4.getLength() > 0) {
                            Element subNode05 = (Element) subNode4.item(0);
                            responseCode = getElementText(subNode05);
                        }

                        NodeList subNode5 = elemen.getElementsByTagName("referencecode");
                        if (subNode5.getLength() > 0) {
                            Element subNode06 = (Element) subNode5.item(0);
                            referenceCode = getElementText(subNode06);
                        }

                        NodeList subNode6 = elemen.getElementsByTagName("responsestatus");
                        if (subNode6.getLength() > 0) {
                            Element subNode07 = (Element) subNode6.item(0);
                            responseStatus = getElementText(subNode07);
                        }

                        NodeList subNode7 = elemen.getElementsByTagName("responsetime");
                        if (subNode7.getLength() > 0) {
                            Element subNode08 = (Element) subNode7.item(0);
                            responseTime = getElementText(subNode08);
                        }

                        NodeList subNode8 = elemen.getElementsByTagName("accnumber1");
                        if (subNode8.getLength() > 0) {
                            Element subNode09 = (Element) subNode8.item(0);
                            responseAccNumber1 = getElementText(subNode09);
                        }

                        NodeList subNode9 = elemen.getElementsByTagName("accnumber2");
                        if (subNode9.getLength() > 0) {
                            Element subNode010 = (Element) subNode9.item(0);
                            responseAccNumber2 = getElementText(subNode010);
                        }

                        NodeList subNode10 = elemen.getElementsByTagName("accnumber3");
                        if (subNode10.getLength() > 0) {
                            Element subNode011 = (Element) subNode10.item(0);
                            responseAccNumber3 = getElementText(subNode011);
                        }

                        NodeList subNode11 = elemen.getElementsByTagName("contactnumber");
                        if (subNode11.getLength() > 0) {
                            Element subNode012 = (Element) subNode11.item(0);
                            responseContactNumber = getElementText(subNode012);
                        }

                        NodeList subNode12 = elemen.getElementsByTagName("balance");
                        if (subNode12.getLength() > 0) {
                            Element subNode013 = (Element) subNode12.item(0);
                            responseBalance = getElementText(subNode013);
                        }

                        NodeList subNode13 = elemen.getElementsByTagName("nominal");
                        if (subNode13.getLength() > 0) {
                            Element subNode014 = (Element) subNode13.item(0);
                            responseNominal = getElementText(subNode014);
                        }

                        NodeList subNode14 = elemen.getElementsByTagName("adminfee");
                        if (subNode14.getLength() > 0) {
                            Element subNode015 = (Element) subNode14.item(0);
                            responseAdminFee = getElementText(subNode015);
                        }

                        NodeList subNode15 = elemen.getElementsByTagName("billingperiod");
                        if (subNode15.getLength() > 0) {
                            Element subNode016 = (Element) subNode15.item(0);
                            responseBillingPeriod = getElementText(subNode016);
                        }

                        NodeList subNode16 = elemen.getElementsByTagName("ref1");
                        if (subNode16.getLength() > 0) {
                            Element subNode017 = (Element) subNode16.item(0);
                            responseRef1 = getElementText(subNode017);
                        }

                        NodeList subNode17 = elemen.getElementsByTagName("ref2");
                        if (subNode17.getLength() > 0) {
                            Element subNode018 = (Element) subNode17.item(0);
                            responseRef2 = getElementText(subNode018);
                        }

                        NodeList subNode18 = elemen.getElementsByTagName("ref3");
                        if (subNode18.getLength() > 0) {
                            Element subNode019 = (Element) subNode18.item(0);
                            responseRef3 = getElementText(subNode019);
                        }

                        NodeList subNode19 = elemen.getElementsByTagName("Info");
                        if (subNode19.getLength() > 0) {
                            Element subNode020 = (Element) subNode19.item(0);
                            responseInfo = getElementText(subNode020);
                        }

                        NodeList subNode25 = elemen.getElementsByTagName("additionaldata");
                        // Same repeated read of category and segmentation as in the other parsers.
                        for (int j = 0; j < subNode25.getLength(); j++) {
                            NodeList subNode20 = elemen.getElementsByTagName("POWERCONSUMINGCATEGORY");
                            if (subNode20.getLength() > 0) {
                                Element subNode021 = (Element) subNode20.item(0);
                                powerConsumingCategory = getElementText(subNode021);
                            }

                            NodeList subNode21 = elemen.getElementsByTagName("SUBSCRIBERSEGMENTATION");
                            if (subNode21.getLength() > 0) {
                                Element subNode022 = (Element) subNode21.item(0);
                                subscriberSegmentation = getElementText(subNode022);
                            }

                            Log.d(logTag, "LISTRIK_DATA " + powerConsumingCategory + " /" + subscriberSegmentation + " VA");
                        }

                        NodeList subNode20 = elemen.getElementsByTagName("infolpi");
                        if (subNode20.getLength() > 0) {
                            Element subNode021 = (Element) subNode20.item(0);
                            responseInfoLpi = getElementText(subNode021);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {

            }
            // The return value is unused; onPostExecute reads the shared fields.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d(logTag, "PLS_TRACE S2 TANPA Print");

            if (statusResponse.equals("") || statusResponse == null) {
                Log.d(logTag, "PLS_TRACE Status 2 response_status_pulsa tdk ada");

                Toast.makeText(prosesBayarMF.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();

                progressDialog.dismiss();

                AlertDialog alertDialog = new AlertDialog.Builder(prosesBayarMF.this).create();
                alertDialog.setTitle("Request Timeout");
                alertDialog.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new TransactionCheckTask().execute();
                                dialog.dismiss();
                            }
                        });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Toast.makeText(prosesBayarMF.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });

                alertDialog.show();
            } else {
                Log.d(logTag, "PLS_TRACE Status 2 response_status_pulsa ada");
                Log.d(logTag, "PLS_TRACE Status 2 response prabayar cek " + statusResponse);
                Log.d(logTag, "PLS_TRACE Status 2 cek status pasti" + transactionStatus);
                Log.d(logTag, "PLS_TRACE Status 2 CEK END " + transactionStatus);

                // The "TIMEOUT" argument does not change the mapping; the stored status still
                // comes from transactionStatus. Pending codes are saved as PENDING.
                saveTransaction("TIMEOUT");

                // Dismissed after saveTransaction, so the loading dialog stays up while any print
                // screen or dialog is being opened.
                progressDialog.dismiss();
                Log.d(logTag, "PRINT_PLS CEK END " + transactionStatus);
            }
        }
    }

    /**
     * Applies the balance from the latest reply, then finishes in every case. For example,
     * "250000" is shown as "Rp. 250,000", and is stored raw in tabel_setting and in the
     * MerchantInfo preferences. A non-numeric balance throws NumberFormatException before finish
     * runs.
     */
    public void updateBalanceAndFinish() {
//        update balance di main page
        if (responseBalance != null && !responseBalance.equals("")) {
            double responseDeposito = Double.parseDouble(responseBalance);
            DecimalFormat formatter1 = ((DecimalFormat) NumberFormat.getNumberInstance(Locale.US));
            // Locale.US grouping gives 250000 as "250,000"; the "Rp. " prefix is added when the
            // value is passed on.
            String newDeposito = "" + formatter1.format(responseDeposito);
            Log.d(logTag, "New deposito " + responseBalance);
            TagihanMF.updateBalance("Rp. " + newDeposito);
            database.execSQL("UPDATE tabel_setting SET text1 = ? WHERE kode = ?", new Object[]{responseBalance, "saldo"});

            SharedPreferences sharedPreferences = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("balance", responseBalance);
            // commit writes synchronously and returns only after the preference is stored.
            editor.commit();
        }
        // Runs whether or not a balance was present, so a reply without balance still closes the
        // activity.
        finish();
    }

    /**
     * Sets up the database and helpers, copies every inquiry value from the Intent, and starts the
     * payment only on a first creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);

        databaseHelper = new DatabaseHelper(this);
        dataHelper = new DataSyncHelper(this);
        // Opened here and closed in onDestroy, so the two calls stay paired for the activity's
        // lifetime.
        dataHelper.open();
        database = databaseHelper.getReadableDatabase();
        merchantHelper = new MerchantHelper(this);
        // Captured once; every row write in this session uses the same value.
        dateTime = merchantHelper.currentDateTime();

        // Read again further down with the same key; the second read gives the same value.
        printFlag = getIntent().getStringExtra("print");
        intentTraceCode = getIntent().getStringExtra("tracecode");

        intentTransactionTime = getIntent().getStringExtra("transactiontime");
        intentInquiryCode = getIntent().getStringExtra("inquirycode");
        inquiryExpired = getIntent().getStringExtra("inquiryexpired");
        intentNominal = getIntent().getStringExtra("nominal");
        intentAdminFee = getIntent().getStringExtra("adminfee");
        accName = getIntent().getStringExtra("accname");
        intentBillingPeriod = getIntent().getStringExtra("billingperiod");
        intentRef1 = getIntent().getStringExtra("ref1");
        intentRef2 = getIntent().getStringExtra("ref2");
        intentRef3 = getIntent().getStringExtra("ref3");
        productCode = getIntent().getStringExtra("productcode");
        accNumber1 = getIntent().getStringExtra("accnumber1");
        accNumber2 = getIntent().getStringExtra("accnumber2");
        accNumber3 = getIntent().getStringExtra("accnumber3");
        contactNumber = getIntent().getStringExtra("contactnumber");
        // The billing date shown in history comes from inquiry_tanggal_tagihan, not from the
        // billingperiod extra read above.
        inquiryBillingDate = getIntent().getStringExtra("inquiry_tanggal_tagihan");
        storeName = getIntent().getStringExtra("inquiry_nama_toko");
        storeAddress = getIntent().getStringExtra("inquiry_alamat_toko");
        pin = getIntent().getStringExtra("pin");
        inquiryNominal = getIntent().getStringExtra("inquiry_nominal");
        inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
        inquiryTotalPayment = getIntent().getStringExtra("inquiry_total_bayar");
        printFlag = getIntent().getStringExtra("print");
        providerName = getIntent().getStringExtra("provider_name");

        // A fresh start checks connectivity and begins the payment. A recreated instance finishes
        // at once, because starting again would insert new rows and send a second payment with a
        // new trace code.
        if (savedInstanceState == null) {
            checkInternet();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        dataHelper.close();
        super.onDestroy();
    }
}
