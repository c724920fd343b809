/*
 * Runs a bill payment screen with no layout of its own: it records the payment as pending in two
 * local history tables, posts an XML payment request in a background task, parses the XML reply
 * into activity fields, and then updates the history rows and moves the user on. The order of
 * calls is onCreate, checkNetworkThenStart, insert, PaymentTask, then either one of the
 * special-status dialogs or checkStatusDelayed, which runs StatusRecheckTask 15 seconds later and
 * ends in saveTransaction. The tasks and saveTransaction share state only through the activity's
 * fields: parsed values, statusCode, the two row ids and the local tracecode. saveTransaction
 * reads whatever the last response left in those fields. The user sees the loading dialog, toasts,
 * alerts and the print or message screens that saveTransaction opens.
 */
package lpi.myboss.Tagihan.Internet.TagihanInternet;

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
 * One instance handles exactly one payment attempt. onCreate fills the request fields from intent
 * extras, the background tasks overwrite the response fields, and a recreated instance finishes at
 * once instead of paying again.
 */
public class prosesBayarInternet extends Activity {
    /**
     * Used only in onCreate to open db, the handle that every insert, update and delete in this
     * activity goes through.
     */
    DatabaseHelper databasehelper;
    /**
     * Shared by all three tasks. PaymentTask and StatusCheckTask each create and show a new dialog
     * here, StatusRecheckTask reuses whichever one is still showing, and several onPostExecute
     * branches dismiss it.
     */
    Dialog loadingDialog;
    /**
     * Opened in onCreate and used for writes as well as reads: the pending rows in insert, the
     * final updates in saveTransaction, the 203 updates and the saldo setting.
     */
    SQLiteDatabase db;
    /**
     * Three groups of fields share this declaration. Request values come from intent extras in
     * onCreate, such as the *_extra fields, accnumber1 to accnumber3, ref1 to ref3 and the
     * inquiry* amounts. Response values come from XML parsing, such as transactionStatus,
     * statusCode, balance and the *Response fields. Bookkeeping values come from insert and
     * saveTransaction, such as tracecode, the row ids, status and pesan. tracecode is generated on
     * this device, while traceCode is the value the server sends back.
     */
    String dateTime, status, pesan, responsePulsa, responseBody,
            traceCode, transactionStatus, transactionTimeValue, inquiryCode, responseCode, referenceCode, responseStatus,
            responseNominal, responseAdminFee, responseBillingPeriod,
            ref1Response, ref2Response, ref3Response, infoResponse, infoLpiResponse, additionalDataResponse, contactNumber, responseTime, statusCode,
            accNumber1Response, accNumber2Response, accNumber3Response, balance, powerCategory, subscriberSegment,
            riwayat_row_id, riwayat_tagihan_row_id, tracecode, currentStatusCode, currentStatusMessage, curretDateandTime,
            tracecode_extra, transactiontime_extra, transactionTimeFormatted, inquirycode_extra, inquiryexpired_extra,
            nominal_extra, adminfee_extra, adminfeeori, accname, billingperiod_extra, ref1, ref2, ref3,
            productcode, accnumber1, accnumber2, accnumber3, contactnumber_extra, flag_print,
            pin, inquirynominal, inquiryadminfee, totalbayar, inquirytanggaltagihan, nama_toko, alamat_toko, provider_name,
            tarifdaya, transactionInfo, accnumber, nominal;
    /**
     * Opened in onCreate and closed in onDestroy, so its lifetime matches the activity's.
     */
    private DataSyncHelper dataSyncHelper;
    /**
     * Filled from the lat, long and mocklocation extras and sent through escapeXml as gpslat,
     * gpslong and mocklocation in the payment request.
     */
    String lattitude, longtitude, add_fake_gps;

    MerchantHelper merchantHelper;
    /**
     * Row ids returned by db.insert in insert. -1 means that insert failed. saveTransaction uses
     * them in its rowid= update clauses.
     */
    long riwayat_row_id_l , riwayat_tagihan_row_id_l ;
    /**
     * Starts as "01". The timeout, 890 and 900 paths in PaymentTask set it to "02" before calling
     * saveTransaction, and for status 002 the "02" value switches saveTransaction from finishing
     * the screen to only refreshing the balance and showing a message.
     */
    String flag_transaksi = "01";
    /**
     * Set to "02" by StatusCheckTask once a manual check returns a response other than 889.
     */
    String flag_cek = "01";
    /**
     * Set to "02" by both failure branches of saveTransaction, the branches that end with the
     * "Silahkan Cek Mutasi Anda" alert.
     */
    String flag_transaksi_bleo = "01";
    /**
     * Replaced in onCreate by the metode_transaksi extra and sent through escapeXml as the
     * applicable element of the payment request.
     */
    String MetodeTransaksi = "saldo";

    String logTag = "BOSS_TRACE";

    /**
     * Both URLs are built in field initializers, so they are computed once when the activity
     * object is constructed, before onCreate runs. PaymentTask posts to this one.
     */
    final String payurl_prabayar = MerchantHelper.replaceBaseUrl(this, MerchantHelper.electricityPayUrl);
    /**
     * Both status tasks post here. The scheme check in each task looks for the substring https in
     * this string.
     */
    final String statusurl_prabayar = MerchantHelper.replaceBaseUrl(this, MerchantHelper.trxMutationUrl);

    int connectTimeout = 60000;
    /**
     * Sent as versionkey in the payment request.
     */
    String appversion = "3.0.250219.0";

    /**
     * Runs the payment only when a connected network is reported. Offline, nothing is written to
     * the history tables and the activity closes after a short toast.
     */
    private void checkNetworkThenStart() {
        NetworkChecker checker = new NetworkChecker(this);
        if (checker.isConnected()) {
            // insert writes the pending history rows and, if both inserts succeed, starts
            // PaymentTask.
            insert();
        } else {
            Toast.makeText(this, "No Internet!", Toast.LENGTH_SHORT).show();
            finish(); // kembali ke activity sebelumnya
        }
    }

    /**
     * Called from PaymentTask.onPostExecute for every reply that is not an ERR message, empty, 890
     * or 900. It first makes sure statusCode holds something: "002" when no transactionstatus was
     * parsed, or the parsed transactionStatus when statusCode is null or empty. For example, a
     * parsed transactionstatus of "000" gives statusCode "000" and schedules the recheck. Status
     * 203 ends the flow here, and every other status waits 15 seconds and then rechecks with the
     * server.
     */
    private void checkStatusDelayed() {

        if (transactionStatus != null) {
            if (statusCode != null) {
                if (statusCode.equals("")) {
                    statusCode = transactionStatus;
                }
            } else {
                statusCode = transactionStatus;
            }

        } else {
            // No transactionstatus element was parsed, so the transaction is treated as pending
            // ("002"), the same code insert stored.
            statusCode = "002";
        }
        Log.d(logTag, "PRINT_PLS - MULAI");

        // 203 is handled locally and ends the flow without a recheck. The rows are marked failed,
        // the toast uses the text shown for this code, and the activity closes.
        if ("203".equals(transactionStatus)) {
            Toast.makeText(this, "Saldo Anda tidak mencukupi untuk melakukan transaksi", Toast.LENGTH_LONG).show();

            try {

                // The rows are matched by the tracecode that insert generated, not by row id. The
                // four statements run one after another, so an exception stops the remaining ones
                // and only the log below records it.
                db.execSQL("UPDATE tabel_riwayat SET status = 'GAGAL' WHERE  tracecode = ?", new Object[]{tracecode});

                db.execSQL("UPDATE tabel_riwayat SET transactionstatus = '203' WHERE  tracecode = ?", new Object[]{tracecode});


                db.execSQL("UPDATE tabel_riwayat_tagihan SET status = 'GAGAL' WHERE  tracecode = ?", new Object[]{tracecode});

                db.execSQL("UPDATE tabel_riwayat_tagihan SET responsecode = '203' WHERE  tracecode = ?", new Object[]{tracecode});

                Log.d("UPDATE203" , "UPDATE tabel_riwayat & tabel_riwayat_tagihan SUKSES");

            } catch (Exception e) {
                e.printStackTrace();

                Log.d("UPDATE203", "UPDATE tabel_riwayat & tabel_riwayat_tagihan GAGAL");

            }

            // The recheck branch below normally dismisses the loading dialog from PaymentTask, so
            // this branch has to dismiss it itself before closing.
            loadingDialog.dismiss();
            finish();

        } else {
            // tunggu 15 detik sebelum cek status transaksi
            new Handler().postDelayed(new Runnable() {
                // The Handler was created on the thread that runs onPostExecute, which is the main
                // thread, so this runnable runs there 15000 ms later. The loading dialog stays
                // visible for the whole wait.
                @Override
                public void run() {
                    // StatusRecheckTask sends the server's traceCode, parses the new status into
                    // the same fields, and then either calls saveTransaction or offers a manual
                    // check.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new StatusRecheckTask().execute();
                        }
                    }).start();
                }
            }, 15000);
        }
    }

    /**
     * Returns the text of the first child node only, and only when that child is character data
     * (text, CDATA or a comment). An empty element such as <balance/> gives "". An element whose
     * first child is another element gives "". Mixed content such as <a>12<b/>34</a> gives "12".
     */
    public static String getElementText(Element e) {
        String result = "";
        Node kid = e.getFirstChild();
        if (kid instanceof CharacterData) {
            CharacterData cd = (CharacterData) kid;
            result = cd.getData();
        }
        return result;
    }

    /**
     * String.valueOf turns a null argument into the four letters null, so an absent extra is sent
     * as that text rather than causing an exception. The ampersand is replaced first so that the
     * entities added by later steps are not escaped a second time. For example, A&B<1> becomes
     * A&amp;B&lt;1&gt;.
     */
    private static String escapeXml(String value) {
        return String.valueOf(value)
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * Passes the store details, the status and the amounts to printPembayaranInternet with request
     * code 100, and carries the listrik_pasca_* extra keys as they stand. Right after starting
     * that screen, codes 000 to 003 go through returnBalanceAndFinish, which closes this activity.
     * Any other code only refreshes the balance.
     */
    private void openPrintActivity() {
        Intent i = new Intent(prosesBayarInternet.this, printPembayaranInternet.class);
        i.putExtra("nama_toko", nama_toko);
        i.putExtra("alamat_toko", alamat_toko);
        i.putExtra("status_transaksi", status);
        i.putExtra("inquiry_transactionstatus", statusCode);
        i.putExtra("inquiry_transactiontime", transactionTimeValue);
        i.putExtra("inquiry_expired", inquiryexpired_extra);
        i.putExtra("listrik_pasca_nominal", inquirynominal);
        i.putExtra("listrik_pasca_adminfee", inquiryadminfee);
        i.putExtra("new_total_bayar", totalbayar);
        i.putExtra("listrik_pasca_accname", accname);
        i.putExtra("listrik_pasca_billingperiod", inquirytanggaltagihan);
        i.putExtra("listrik_pasca_accnumber1", accnumber1);
        i.putExtra("provider_name", provider_name);
        i.putExtra("tarif_daya", tarifdaya);

        startActivityForResult(i, 100);
        if (statusCode.equals("000")||statusCode.equals("001")||statusCode.equals("002")||statusCode.equals("003")){returnBalanceAndFinish();}else{refreshBalance();}


    }

    /**
     * Fetches the balance through MerchantHelper and handles the answer in the callback. On "OK"
     * the message is parsed as a number and shown with US grouping, so "150000" becomes "Rp.
     * 150,000". The raw message is stored in the saldo setting row. A message that does not parse,
     * or a null status, throws inside the try and is only logged.
     */
    private void refreshBalance(){
        new MerchantHelper(this).refreshBalance(new MerchantHelper.ResultCallback(){
            @Override
            public void onResult(String status, String message) {
                try{
                    Log.d("REFSALDO", "Status " + status);

                    if (status.equals("OK")){
                        Log.d("REFSALDO", "FRS " + message);
                        double deposit = Double.parseDouble(message);
                        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                        String uangsisadeposit = "Rp. " + formatter.format(deposit);
                        // The unformatted server string is stored, and the "Rp." text is used only
                        // for display. returnBalanceAndFinish follows the same pattern.
                        db.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='saldo'", new Object[]{message});
                        TagihanInternet.updateSaldo(uangsisadeposit);

                    }else{
                        Log.d("REFSALDO", "NULL FRS " + message);
                    }

                } catch (Exception e) {
                    Log.e("REFSALDO", e.getMessage(), e);
                }
            }
        });
    }
    /**
     * Turns the current response fields into the final history state and then chooses the next
     * screen. statusCode and flag_print must not be null, because equals is called on both. It
     * works in four steps: choose a display time, map statusCode to status and pesan, overwrite
     * the two rows that insert created, then branch on flag_print, statusCode and flag_transaksi.
     * Several branches start other activities or dialogs and then return, and the remaining ones
     * fall through to the message screen at the end.
     */
    private void saveTransaction(String fStatus) {
        Log.d(logTag, "PLS_TRACE saveTransaksi - UPDATE");


        // When no transaction time came back, the local time recorded in insert is used, already
        // in the dd.MM.yy HH:mm form the tables hold.
        if (transactionTimeValue == null || transactionTimeValue.equals("")){
            transactionTimeFormatted = curretDateandTime;
            Log.d(logTag, "PLS_TRACE saveTransaksi - "+ transactionTimeFormatted);
        }else{
            Date date = null;
            SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmSS");

            try {
                // tanggal dari web service
                String transaksiTime = transactionTimeValue;
                if (transactionTimeValue==null || transactionTimeValue.isEmpty()){
                    transaksiTime = responseTime;
                }
                // The server time is parsed with the yyMMddHHmmSS pattern. If parsing throws, date
                // stays null and the fallback below uses the local insert time instead.
                date = formatter.parse(transaksiTime);
            } catch (Exception e) {

                e.printStackTrace();

            }

            // Every path stores the same dd.MM.yy HH:mm text in the transactiontime, responsetime
            // and tanggal_transaksi columns.
            transactionTimeFormatted = date != null ? new SimpleDateFormat("dd.MM.yy HH:mm").format(date) : curretDateandTime;
            Log.d(logTag, "PLS_TRACE saveTransaksi - "+ transactionTimeFormatted);
        }

        // The status mapping is shared by the history rows and the message screen. 000 means
        // SUKSES. 001, 002 and 003 mean PENDING with the message terkirim. Every other code, for
        // example 203, 890 or 900, means GAGAL.
        if (statusCode.equals("000")) {
            status = "SUKSES";
            pesan = status;
        } else if (statusCode.equals("001") || statusCode.equals("002") || statusCode.equals("003")) {
            status = "PENDING";
            pesan = "terkirim";
        } else {
            status = "GAGAL";
            pesan = status;
        }

        if (!riwayat_row_id.equals("") || riwayat_row_id != null && !riwayat_tagihan_row_id.equals("") || riwayat_tagihan_row_id != null) {
            Log.d(logTag, "PLS_TRACE saveTransaksi - id1 : " + riwayat_row_id + "&&accnumber : " + accnumber + "&&nominal : " + nominal + "&&transactiontime : " + transactionTimeFormatted + "&&transactionstatus : " + statusCode + "&&status : " + status + "&&info : " + transactionInfo + "&&detail_transaksi : pulsa&&datetime : " + dateTime + "&&tracecode : " + tracecode);

            // Overwrites the summary row that insert created. The nominal shown is the total to
            // pay with an Rp. prefix, not the bare bill nominal.
            ContentValues cv = new ContentValues();
            cv.put("accnumber", accnumber1);
            cv.put("nominal", "Rp. " + totalbayar);
            cv.put("transactiontime", transactionTimeFormatted);
            cv.put("transactionstatus", statusCode);
            cv.put("status", status);
            cv.put("display_product", provider_name);
            cv.put("info", inquirytanggaltagihan);
            cv.put("detail_transaksi", "tagihan");
            cv.put("datetime", dateTime);
            // The rowid clause is built from the long id that insert returned, so this update
            // touches only the row written for this attempt.
            db.update("tabel_riwayat", cv, "rowid=" + riwayat_row_id_l, null);

            // Replaces the "-" placeholders that insert wrote with the parsed response values. A
            // value that no response supplied is still null here, and ContentValues stores it as
            // SQL NULL.
            ContentValues cv1 = new ContentValues();
            cv1.put("inquirycode", inquiryCode);
            cv1.put("responsecode", statusCode);
            cv1.put("referencecode", referenceCode);
            cv1.put("responsestatus", responseStatus);
            cv1.put("responsetime", transactionTimeFormatted);
            cv1.put("accnumber1", accnumber1);
            cv1.put("accnumber2", accnumber2);
            cv1.put("accnumber3", accnumber3);
            cv1.put("contactnumber", contactNumber);
            cv1.put("nominal", inquirynominal);
            cv1.put("adminfee", inquiryadminfee);
            cv1.put("billingperiod", inquirytanggaltagihan);
            // These columns come from the response, while insert stored the request's ref1 to
            // ref3.
            cv1.put("ref1", ref1Response);
            cv1.put("ref2", ref2Response);
            cv1.put("ref3", ref3Response);
            cv1.put("info", tarifdaya);
            cv1.put("additionaldata", additionalDataResponse);
            cv1.put("tanggal_transaksi", transactionTimeFormatted);
            cv1.put("total_bayar", totalbayar);
            cv1.put("accname", accname);
            cv1.put("status", status);
            cv1.put("display_product", provider_name);
            cv1.put("datetime", dateTime);

            db.update("tabel_riwayat_tagihan", cv1, "rowid=" + riwayat_tagihan_row_id_l, null);

        }


        Log.d(logTag, "PLS_TRACE saveTransaksi - statuscode : " + statusCode);

        // flag_print "1" comes from the print extra. On success or pending, this branch opens the
        // receipt screen and returns. On failure it refreshes the balance and shows an alert whose
        // OK button closes the activity.
        if (flag_print.equals("1")) {
            if (statusCode.equals("000")) {
                openPrintActivity();
                Log.d(logTag, "PLS_TRACE saveTransaksi - SIMPAN 000");
                return;
            } else if (statusCode.equals("001")) {
                openPrintActivity();
                Log.d(logTag, "PLS_TRACE saveTransaksi - SIMPAN 001");
                return;
            } else if (statusCode.equals("002")) {
                // Only flag_transaksi "02" reaches the else branch. That is the PaymentTask
                // timeout path, where the result is still unknown, so the balance is refreshed and
                // the code falls through to the message screen without printing.
                if (flag_transaksi.equals("01") || !flag_transaksi.equals("02")) {
                    openPrintActivity();
                    Log.d(logTag, "PLS_TRACE saveTransaksi - SIMPAN 002");
                    return;
                } else {
                    refreshBalance();
                }
            } else if (statusCode.equals("003")) {
                openPrintActivity();
                Log.d(logTag, "PLS_TRACE saveTransaksi - SIMPAN 003");
                return;
            } else {
                // Any code outside 000 to 003, such as 890 or 900 set by PaymentTask or a failure
                // code from a status check.
                Log.d(logTag, "PLS_TRACE saveTransaksi - SIMPAN GAGAL Transaksi");
                flag_transaksi_bleo = "02";

                refreshBalance();

                // The activity stays open until the user presses OK, because finish is called only
                // in the button handler.
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("INFO");
                alertDialog.setMessage("Silahkan Cek Mutasi Anda");

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alertDialog.show();
                return;
            }

        } else {
            // Without printing, codes 000, 001 and 003 store the returned balance and finish. They
            // have no return here, so they still reach showMessageImage at the end, which starts
            // the message screen after finish.
            if (statusCode.equals("000")) {
                returnBalanceAndFinish();
            } else if (statusCode.equals("001")) {
                returnBalanceAndFinish();
            } else if (statusCode.equals("002")) {
                // Timeout example: PaymentTask gets an empty reply and sets statusCode "002" and
                // flag_transaksi "02". This branch then skips finishing, shows Transaksi terkirim,
                // refreshes the balance and falls through to the message with pesan terkirim.
                if (flag_transaksi.equals("01") || !flag_transaksi.equals("02")) {
                    returnBalanceAndFinish();
                    showMessageImage("Transaksi Anda", pesan, "");
                    Log.d(logTag, "PLS_TRACE saveTransaksi - SIMPAN 002");
                    return;
                } else {
                    // The toast is skipped only when the parsed transactionStatus is 890.
                    if (!"890".equals(transactionStatus)) {
                        Toast.makeText(this, "Transaksi terkirim", Toast.LENGTH_LONG).show();
                    }
                    refreshBalance();
                }
            } else if (statusCode.equals("003")) {
                returnBalanceAndFinish();
            } else {
                // Failure without printing shows the same alert as the print branch. Here the
                // balance refresh is started after the alert is shown.
                flag_transaksi_bleo = "02";

                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("INFO");
                alertDialog.setMessage("Silahkan Cek Mutasi Anda");

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alertDialog.show();
                refreshBalance();
                return;
            }

        }

        // Reached only by the branches above that do not return. The message is pesan, which the
        // status mapping set to SUKSES or terkirim on those paths.
        showMessageImage("Transaksi Anda", pesan, "");
    }


    /**
     * Creates the local trace code and writes one pending row to each history table before
     * anything is sent, so the attempt appears in history even if the request never completes.
     * Both rows carry code 002 and PENDING, and "-" in the response columns. PaymentTask starts
     * only when both inserts succeed. Otherwise the rows are removed and the activity closes.
     */
    private void insert() {

        Log.d(logTag, "PLS_TRACE  Simpan Transaksi");

        // A random UUID's 36 characters lose their 4 dashes, leaving 32 hex digits, and the
        // merchant idm value is appended. PaymentTask sends this string as tracekey and
        // StatusCheckTask sends it as tracecode.
        tracecode = UUID.randomUUID().toString().replaceAll("-", "") + MerchantHelper.getMerchantData(this, "idm");
        currentStatusCode = "002";
        currentStatusMessage = "PENDING";

        Log.d(logTag, "PLS_TRACE PLS_TRACE " +tracecode);


        // curretDateandTime is kept in a field because saveTransaction and the PaymentTask timeout
        // path use it later as the fallback transaction time.
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault());
        Date date = new Date();
        curretDateandTime = formatter.format(date);

        ContentValues cv = new ContentValues();
        cv.put("tracecode", tracecode);
        cv.put("accnumber", accnumber1);
        cv.put("nominal", "Rp. " + totalbayar);
        cv.put("transactiontime", curretDateandTime);
        cv.put("transactionstatus", currentStatusCode);
        cv.put("status", currentStatusMessage);
        cv.put("display_product", provider_name);
        cv.put("info", inquirytanggaltagihan);
        cv.put("detail_transaksi", "tagihan");
        cv.put("datetime", dateTime);

        // SQLiteDatabase.insert returns the new rowid, or -1 when the insert fails. The id is kept
        // so saveTransaction can update this exact row.
        riwayat_row_id_l = db.insert("tabel_riwayat", null, cv);

        // The response columns start as "-" and saveTransaction overwrites them once a reply or a
        // status check result is known.
        ContentValues cv1 = new ContentValues();
        cv1.put("tracecode", tracecode);
        cv1.put("inquirycode", "-");
        cv1.put("responsecode", currentStatusCode);
        cv1.put("referencecode", "-");
        cv1.put("responsestatus", "-");
        cv1.put("responsetime", "-");
        cv1.put("accnumber1", accnumber1);
        cv1.put("accnumber2", accnumber2);
        cv1.put("accnumber3", accnumber3);
        cv1.put("contactnumber", "-");
        cv1.put("nominal", inquirynominal);
        cv1.put("adminfee", inquiryadminfee);
        cv1.put("billingperiod", inquirytanggaltagihan);
        cv1.put("ref1", ref1);
        cv1.put("ref2", ref2);
        cv1.put("ref3", ref3);
        cv1.put("info", "-");
        cv1.put("additionaldata", "-");
        cv1.put("tanggal_transaksi", curretDateandTime);
        cv1.put("total_bayar", totalbayar);
        cv1.put("accname", accname);
        cv1.put("status", currentStatusMessage);
        cv1.put("display_product", provider_name);
        cv1.put("datetime", dateTime);


        riwayat_tagihan_row_id_l = db.insert("tabel_riwayat_tagihan", null, cv1);
        // The string forms of the ids are compared with "-1" below and checked again in
        // saveTransaction.
        riwayat_row_id = String.valueOf(riwayat_row_id_l);
        riwayat_tagihan_row_id = String.valueOf(riwayat_tagihan_row_id_l);


        if (riwayat_row_id.equals("-1") || riwayat_tagihan_row_id.equals("-1")) {

            if (riwayat_row_id.equals("") && (riwayat_row_id == null || riwayat_tagihan_row_id.equals("")) && riwayat_tagihan_row_id == null) {
                if (!riwayat_row_id.equals("") || riwayat_row_id != null) {
                    db.delete("tabel_riwayat", "tracecode=?", new String[]{tracecode});
                } else if (!riwayat_tagihan_row_id.equals("") || riwayat_tagihan_row_id != null) {
                    db.delete("tabel_riwayat_tagihan", "tracecode=?", new String[]{tracecode});
                }
            } else {
                // Both tables are cleared by tracecode, so a row written by the insert that
                // succeeded does not stay behind on its own.
                db.delete("tabel_riwayat", "tracecode=?", new String[]{tracecode});
                db.delete("tabel_riwayat_tagihan", "tracecode=?", new String[]{tracecode});
            }

            Toast.makeText(this, "Transaksi GAGAL dilakukan, silahkan coba kembali", Toast.LENGTH_LONG).show();
            finish(); // kembali ke activity sebelumnya
        } else {
            // PaymentTask shows the loading dialog in onPreExecute and does the network work off
            // the main thread.
            new PaymentTask().execute();
        }
    }

    /**
     * Opens DialogMessageImage with a title, message and detail plus fixed extras. image is the
     * text null, qrcode is no, qrcode_data is "-", and both kode_provider and jenisproduct are
     * tagihan.
     */
    private void showMessageImage(String judul, String pesan, String detail) {
        Intent i = new Intent(this, DialogMessageImage.class);
        i.putExtra("title", judul);
        i.putExtra("message", pesan);
        i.putExtra("detail", detail);
        i.putExtra("image", "null");
        i.putExtra("qrcode", "no");
        i.putExtra("qrcode_data", "-");
        i.putExtra("kode_provider", "tagihan");
        i.putExtra("jenisproduct", "tagihan");

        startActivity(i);

    }

    /**
     * Stores the balance from the last parsed response and then always calls finish. With no
     * balance, or an empty one, only finish runs. balance must be a numeric string, since
     * Double.parseDouble throws on anything else. Example: 98765.5 is displayed as Rp. 98,765.5 on
     * the TagihanInternet screen, while the raw 98765.5 goes into the saldo setting row and the
     * MerchantInfo preferences.
     */
    public void returnBalanceAndFinish() {
        if (balance != null && !balance.equals("")) {
            double deposit = Double.parseDouble(balance);
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            String uangsisadeposit = formatter.format(deposit);

            Log.d(logTag, "New deposito " + balance);

            TagihanInternet.updateSaldo("Rp. " + uangsisadeposit);

            db.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='saldo'", new Object[]{balance});
            SharedPreferences sharedPreferences = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("balance", balance);
            // commit writes the preference synchronously before finish runs, unlike apply.
            editor.commit(); // Save changes
        }
        finish();
    }


    /**
     * Sets up the database and helpers, records dateTime, and copies every request value from the
     * launching intent into fields before any task runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);

        databasehelper = new DatabaseHelper(this);
        dataSyncHelper = new DataSyncHelper(this);
        dataSyncHelper.open();
        db = databasehelper.getReadableDatabase();

        merchantHelper = new MerchantHelper(this);
        // dateTime is written unchanged into the datetime column of both rows, by insert and again
        // by saveTransaction.
        dateTime = merchantHelper.currentDateTime();

        // print is read here and again further down. The value "1" sends saveTransaction into its
        // print branch.
        flag_print = getIntent().getStringExtra("print");
        tracecode_extra = getIntent().getStringExtra("tracecode");
        transactiontime_extra = getIntent().getStringExtra("transactiontime");
        inquirycode_extra = getIntent().getStringExtra("inquirycode");
        inquiryexpired_extra = getIntent().getStringExtra("inquiryexpired");
        nominal_extra = getIntent().getStringExtra("nominal");
        adminfee_extra = getIntent().getStringExtra("adminfee");
        adminfeeori = getIntent().getStringExtra("adminfeeori");
        accname = getIntent().getStringExtra("accname");
        billingperiod_extra = getIntent().getStringExtra("billingperiod");
        ref1 = getIntent().getStringExtra("ref1");
        ref2 = getIntent().getStringExtra("ref2");
        ref3 = getIntent().getStringExtra("ref3");
        productcode = getIntent().getStringExtra("productcode");
        accnumber1 = getIntent().getStringExtra("accnumber1");
        accnumber2 = getIntent().getStringExtra("accnumber2");
        accnumber3 = getIntent().getStringExtra("accnumber3");
        contactnumber_extra = getIntent().getStringExtra("contactnumber");
        inquirytanggaltagihan = getIntent().getStringExtra("inquiry_tanggal_tagihan");
        nama_toko = getIntent().getStringExtra("inquiry_nama_toko");
        alamat_toko = getIntent().getStringExtra("inquiry_alamat_toko");
        pin = getIntent().getStringExtra("pin");
        inquirynominal = getIntent().getStringExtra("inquiry_nominal");
        inquiryadminfee = getIntent().getStringExtra("inquiry_adminfee");
        totalbayar = getIntent().getStringExtra("inquiry_total_bayar");
        flag_print = getIntent().getStringExtra("print");

        provider_name = getIntent().getStringExtra("provider_name");


        try {MetodeTransaksi = getIntent().getStringExtra("metode_transaksi");}catch (Exception e){MetodeTransaksi="saldo";}
        // getStringExtra returns null for an absent key. These values are passed through escapeXml
        // when the payment request is built.
        try {
            lattitude = getIntent().getStringExtra("lat");
            longtitude = getIntent().getStringExtra("long");
            add_fake_gps = getIntent().getStringExtra("mocklocation");
        } catch (Exception e) {lattitude = "0";longtitude = "0";add_fake_gps = "2";}

        // A non-null savedInstanceState means Android recreated this activity. It finishes instead
        // of running checkNetworkThenStart again, so a recreation never inserts new rows or sends
        // a second payment request.
        if (savedInstanceState == null) {
            checkNetworkThenStart();
        } else {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // Closes the helper that onCreate opened.
        dataSyncHelper.close();
        super.onDestroy();

    }

    /**
     * Wraps a Context so the connectivity check can run before any history rows are written.
     */
    public class NetworkChecker {
        private Context context;

        public NetworkChecker(Context context) {
            this.context = context;
        }

        /**
         * Returns true only when there is an active network and it reports itself as connected. A
         * missing active network gives false.
         */
        public boolean isConnected() {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }

    /**
     * Sends the payment request and parses the reply into the activity's fields. doInBackground
     * always returns null, so onPostExecute decides the next step only from responsePulsa and the
     * fields the parser filled in.
     */
    private class PaymentTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Stored in the shared loadingDialog field, because later steps dismiss it from other
            // places: onPostExecute here, the 203 branch and StatusRecheckTask.
            LayoutInflater inflater = LayoutInflater.from(prosesBayarInternet.this);
            View dialogView = inflater.inflate(R.layout.pls_loading, null);

            loadingDialog = new Dialog(prosesBayarInternet.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(dialogView);

            ImageView imageView = dialogView.findViewById(R.id.siapboss);
            imageView.setImageResource(R.drawable.siapboss_lp);

            // The dialog cannot be cancelled by back or by touching outside, so the user cannot
            // leave while the request is pending.
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {

            // Reset before sending. Any failure that prevents a response from being read leaves
            // this empty, and onPostExecute treats an empty reply as a timeout.
            responsePulsa = "";
            String id_m = MerchantHelper.getMerchantData(prosesBayarInternet.this, "idm");
            String pin = MerchantHelper.getMerchantData(prosesBayarInternet.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarInternet.this, "tn");
            try {

                // The body is an XML document built by concatenation. The user-supplied fields go
                // through escapeXml, and tracekey carries the tracecode that insert stored in both
                // history rows.
                String payurl = payurl_prabayar;

                // parameter akan dikirim
                String postData = "<transaction>" +
                        "<transactioncode>pasti-pembayaran</transactioncode>" +
                        "<custno>" + MerchantHelper.getMerchantData(prosesBayarInternet.this, "idm") + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(prosesBayarInternet.this, "nh") + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(prosesBayarInternet.this, "imei") + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(prosesBayarInternet.this, "-") + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(prosesBayarInternet.this, "pn") + "</custpin>" +
                        "<versionkey>" + appversion + "</versionkey>" +
                        "<imei>" + merchantHelper.getImei() + "</imei>" +
                        "<tracekey>" + tracecode + "</tracekey>" +
                        "<userid>" + id_m + "</userid>" +
                        "<userpin>" + pin + "</userpin>" +
                        "<signature>SIGNATURE_PLACEHOLDER</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "<productcode>" + escapeXml(productcode) + "</productcode>" +
                        "<applicable>" + escapeXml(MetodeTransaksi) + "</applicable>" +
                        "<accnumber1>" + escapeXml(accnumber1) + "</accnumber1>" +
                        "<accnumber2>" + escapeXml(accnumber2) + "</accnumber2>" +
                        "<accnumber3>" + escapeXml(accnumber3) + "</accnumber3>" +
                        "<contactnumber>" + escapeXml(contactnumber_extra) + "</contactnumber>" +
                        "<nominal>" + escapeXml(nominal_extra) + "</nominal>" +
                        "<adminfee>" + escapeXml(adminfee_extra) + "</adminfee>" +
                        "<adminfeejatis>" + escapeXml(adminfeeori) + "</adminfeejatis>" +
                        "<ref1>" + escapeXml(ref1) + "</ref1>" +
                        "<ref2>" + escapeXml(ref2) + "</ref2>" +
                        "<ref3>" + escapeXml(ref3) + "</ref3>" +
                        "<inquirycode>" + escapeXml(inquirycode_extra) + "</inquirycode>" +
                        "<gpslat>" + escapeXml(lattitude)  + "</gpslat>" +
                        "<gpslong>" + escapeXml(longtitude) + "</gpslong>" +
                        "<mocklocation>" + escapeXml(add_fake_gps) + "</mocklocation>" +
                        "</transaction>";

                StringBuilder result = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL(payurl);
                    // 180 gives a read timeout of 180 × 1000 = 180000 ms. The connect timeout is a
                    // separate 10000 ms.
                    int timeout = Integer.parseInt("180");


                    // The branch is chosen by whether the URL contains https. Both branches set
                    // the same method, headers and timeouts and differ only in the connection
                    // class.
                    if (payurl.contains("https")) {
                        // membuat koneksi HTTPS dengan URL yang sudah kita siapkan
                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                        activeConn = httpsURLConnection;
                        // (Terjadi) Waktu habis (Dalam ukuran pembacaan)
                        httpsURLConnection.setReadTimeout(timeout * 1000);
                        // (Terjadi) Waktu habis saat terhubung
                        httpsURLConnection.setConnectTimeout(10000);
                        httpsURLConnection.setRequestMethod("POST");
                        httpsURLConnection.setRequestProperty("Content-Type", "application/xml");
                        httpsURLConnection.setRequestProperty("charset", "utf-8");
                        httpsURLConnection.setRequestProperty("Content-Length", String.valueOf(postData.length()));
                        httpsURLConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarInternet.this, "tn"));


                        httpsURLConnection.setUseCaches(false);
                        // mengizinkan disini
                        httpsURLConnection.setDoInput(true);
                        // dan mengizinkan pengiriman
                        httpsURLConnection.setDoOutput(true);

                        // The body is written, flushed and closed before getInputStream is called,
                        // and that call is what reads the server's reply.
                        BufferedOutputStream writer = new BufferedOutputStream(httpsURLConnection.getOutputStream());
                        PrintWriter wr = new PrintWriter(writer);
                        // Kirim Request
                        wr.write(postData);
                        // memastikan data terkirim secara langsung
                        wr.flush();
                        wr.close();

                        // Get Response
                        BufferedReader rd = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                        // Lines are joined without separators. XML element parsing is not affected
                        // by that.
                        String line;

                        while ((line = rd.readLine()) != null) {
                            result.append(line);
                        }
                        rd.close();


                    } else {

                        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                        activeConn = httpURLConnection;
                        // (Terjadi) Waktu habis (Dalam ukuran pembacaan)
                        httpURLConnection.setReadTimeout(timeout * 1000);
                        // (Terjadi) Waktu habis saat terhubung
                        httpURLConnection.setConnectTimeout(10000);
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.setRequestProperty("Content-Type", "application/xml");
                        httpURLConnection.setRequestProperty("charset", "utf-8");
                        httpURLConnection.setRequestProperty("Content-Length", String.valueOf(postData.length()));
                        httpURLConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarInternet.this, "tn"));

                        // NONAKTIFKAN Cache
                        httpURLConnection.setUseCaches(false);
                        // mengizinkan disini
                        httpURLConnection.setDoInput(true);
                        // dan mengizinkan pengiriman
                        httpURLConnection.setDoOutput(true);

                        BufferedOutputStream writer = new BufferedOutputStream(httpURLConnection.getOutputStream());
                        PrintWriter wr = new PrintWriter(writer);
                        // Kirim Request
                        wr.write(postData);
                        // memastikan data terkirim secara langsung
                        wr.flush();
                        wr.close();

                        // Get Response
                        BufferedReader rd = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        String line;

                        while ((line = rd.readLine()) != null) {
                            result.append(line);
                        }
                        rd.close();

                    }

                    responsePulsa = result.toString();
                } catch (IOException e) {
                    // A timeout, a refused connection, or an HTTP error status raised by
                    // getInputStream ends up here and leaves responsePulsa as "".
                    e.printStackTrace();
                } finally {
                    // The finally block disconnects whichever connection was opened, even after an
                    // exception.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                // Parsing data
                if (responsePulsa.contains("{\"status\":\"ERR\"")) {
                    // A JSON error reply is recognised by its status ERR prefix. XML parsing is
                    // skipped, and onPostExecute shows the message through MerchantHelper.
                    Log.d("PLS_TRACE", "RES Prabayar JSON nih " + responsePulsa);

                } else {
                    try {

                        // Inside this block the local db is the DocumentBuilder and shadows the
                        // activity's database field. Every transaction-status element is visited,
                        // and for each tag the first matching descendant's text is copied into a
                        // field. A tag that is missing keeps whatever value the field already
                        // held, and a later transaction-status element overwrites an earlier one.
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(responsePulsa));

                        Document doc = db.parse(is);
                        NodeList nodes = doc.getElementsByTagName("transaction-status");

                        // iterate through all the nodes
                        for (int i = 0; i < nodes.getLength(); i++) {
                            Element element_ = (Element) nodes.item(i);

                            NodeList tracecode_el = element_.getElementsByTagName("tracecode");
                            if (tracecode_el.getLength() > 0) {
                                // This local Element named tracecode shadows the field. The
                                // locally generated tracecode is left unchanged, and the server's
                                // value goes into traceCode, which StatusRecheckTask sends.
                                Element tracecode = (Element) tracecode_el.item(0);
                                traceCode = getElementText(tracecode);
                            }


                            NodeList transactionstatus_el = element_.getElementsByTagName("transactionstatus");
                            if (transactionstatus_el.getLength() > 0) {
                                Element transactionstatus = (Element) transactionstatus_el.item(0);
                                transactionStatus = getElementText(transactionstatus);
                                // statusCode is set together with transactionStatus, so
                                // checkStatusDelayed and saveTransaction see the server's code
                                // unless a later step replaces it.
                                statusCode = transactionStatus;
                            }

                            NodeList transactiontime_el = element_.getElementsByTagName("transactiontime");
                            if (transactiontime_el.getLength() > 0) {
                                Element transactiontime = (Element) transactiontime_el.item(0);
                                transactionTimeValue = getElementText(transactiontime);
                            }

                            NodeList inquirycode_el = element_.getElementsByTagName("inquirycode");
                            if (inquirycode_el.getLength() > 0) {
                                Element inquirycode = (Element) inquirycode_el.item(0);
                                inquiryCode = getElementText(inquirycode);
                            }

                            NodeList responsecode_el = element_.getElementsByTagName("responsecode");
                            if (responsecode_el.getLength() > 0) {
                                Element responsecode = (Element) responsecode_el.item(0);
                                responseCode = getElementText(responsecode);
                            }

                            NodeList referencecode_el = element_.getElementsByTagName("referencecode");
                            if (referencecode_el.getLength() > 0) {
                                Element referencecode = (Element) referencecode_el.item(0);
                                referenceCode = getElementText(referencecode);
                            }

                            NodeList responsestatus_el = element_.getElementsByTagName("responsestatus");
                            if (responsestatus_el.getLength() > 0) {
                                Element responsestatus = (Element) responsestatus_el.item(0);
                                responseStatus = getElementText(responsestatus);
                            }

                            NodeList responsetime_el = element_.getElementsByTagName("responsetime");
                            if (responsetime_el.getLength() > 0) {
                                Element responsetime = (Element) responsetime_el.item(0);
                                responseTime = getElementText(responsetime);
                            }


                            NodeList nodeList_accnumber1_el = element_.getElementsByTagName("accnumber1");
                            if (nodeList_accnumber1_el.getLength() > 0) {
                                Element nodeList_accnumber1 = (Element) nodeList_accnumber1_el.item(0);
                                accNumber1Response = getElementText(nodeList_accnumber1);
                            }

                            NodeList nodeList_accnumber2_el = element_.getElementsByTagName("accnumber2");
                            if (nodeList_accnumber2_el.getLength() > 0) {
                                Element nodeList_accnumber2 = (Element) nodeList_accnumber2_el.item(0);
                                accNumber2Response = getElementText(nodeList_accnumber2);
                            }

                            NodeList nodeList_accnumber3_el = element_.getElementsByTagName("accnumber3");
                            if (nodeList_accnumber3_el.getLength() > 0) {
                                Element nodeList_accnumber3 = (Element) nodeList_accnumber3_el.item(0);
                                accNumber3Response = getElementText(nodeList_accnumber3);
                            }

                            NodeList contactnumber_el = element_.getElementsByTagName("contactnumber");
                            if (contactnumber_el.getLength() > 0) {
                                Element contactnumber = (Element) contactnumber_el.item(0);
                                contactNumber = getElementText(contactnumber);
                            }

                            NodeList nodeList_balance_el = element_.getElementsByTagName("balance");
                            if (nodeList_balance_el.getLength() > 0) {
                                Element balance_val = (Element) nodeList_balance_el.item(0);
                                balance = getElementText(balance_val);
                            }

                            NodeList nodeList_nominal_el = element_.getElementsByTagName("nominal");
                            if (nodeList_nominal_el.getLength() > 0) {
                                Element responsenominal = (Element) nodeList_nominal_el.item(0);
                                responseNominal = getElementText(responsenominal);
                            }

                            NodeList nodeList_adminfee_el = element_.getElementsByTagName("adminfee");
                            if (nodeList_adminfee_el.getLength() > 0) {
                                Element responseadminfee = (Element) nodeList_adminfee_el.item(0);
                                responseAdminFee = getElementText(responseadminfee);
                            }

                            NodeList responsebillingperiod_el = element_.getElementsByTagName("billingperiod");
                            if (responsebillingperiod_el.getLength() > 0) {
                                Element responsebillingperiod = (Element) responsebillingperiod_el.item(0);
                                responseBillingPeriod = getElementText(responsebillingperiod);
                            }


                            NodeList ref1_el = element_.getElementsByTagName("ref1");
                            if (ref1_el.getLength() > 0) {
                                Element ref1 = (Element) ref1_el.item(0);
                                ref1Response = getElementText(ref1);
                            }

                            NodeList ref2_el = element_.getElementsByTagName("ref2");
                            if (ref2_el.getLength() > 0) {
                                Element ref2 = (Element) ref2_el.item(0);
                                ref2Response = getElementText(ref2);
                            }

                            NodeList ref3_el = element_.getElementsByTagName("ref3");
                            if (ref3_el.getLength() > 0) {
                                Element ref3 = (Element) ref3_el.item(0);
                                ref3Response = getElementText(ref3);
                            }

                            NodeList info_el = element_.getElementsByTagName("Info");
                            if (info_el.getLength() > 0) {
                                Element info = (Element) info_el.item(0);
                                infoResponse = getElementText(info);
                            }

                            NodeList additionaldata_el = element_.getElementsByTagName("additionaldata");
                            // Each pass searches the whole transaction-status element, not the
                            // current additionaldata node, so every pass reads the first
                            // POWERCONSUMINGCATEGORY and SUBSCRIBERSEGMENTATION found under it.
                            for (int l = 0; l < additionaldata_el.getLength(); l++) {

                                NodeList powercon_el = element_.getElementsByTagName("POWERCONSUMINGCATEGORY");
                                if (powercon_el.getLength() > 0) {
                                    Element powercon = (Element) powercon_el.item(0);
                                    powerCategory = getElementText(powercon);


                                }

                                NodeList segmentation_el = element_.getElementsByTagName("SUBSCRIBERSEGMENTATION");
                                if (segmentation_el.getLength() > 0) {
                                    Element segmentation = (Element) segmentation_el.item(0);
                                    subscriberSegment = getElementText(segmentation);


                                }
                                Log.d(logTag, "LISTRIK_DATA " + powerCategory + " /" + subscriberSegment + " VA");

                            }

                            NodeList infolpi_el = element_.getElementsByTagName("infolpi");
                            if (infolpi_el.getLength() > 0) {
                                Element infolpi = (Element) infolpi_el.item(0);
                                infoLpiResponse = getElementText(infolpi);
                            }


                        }


                    } catch (Exception ex) {
                        // A reply that is not well-formed XML, an empty string included, is only
                        // logged here. The fields keep their earlier values.
                        ex.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Four outcomes are handled, in this order: a JSON ERR reply, an empty reply treated
            // as a timeout, status 890, status 900. Everything else goes to checkStatusDelayed.
            Log.d(logTag, "PLS_TRACE - Done onPostExecute Prabayar");
            Log.d("BAYAR", "PLS_TRACE - Done onPostExecute Prabayar");


            if (responsePulsa.contains("{\"status\":\"ERR\"")) {
                loadingDialog.dismiss();
                // A JSON array marker selects MerchantHelper's array form. The finish argument is
                // passed to both MerchantHelper calls.
                if (responsePulsa.contains("[")) {
                    merchantHelper.showJsonErrorArray("finish", responsePulsa);
                } else {
                    merchantHelper.showJsonMessage("finish", responsePulsa);
                }
            } else if (responsePulsa.equals("") || responsePulsa == null) {

                    // With no reply, the result of the payment is unknown. The rows are recorded
                    // as pending (002) and the user may ask the server for the status straight
                    // away.
                    Log.d(logTag, "PLS_TRACE - response_pulsa == null");
                    Toast.makeText(prosesBayarInternet.this, "TIME OUT!", Toast.LENGTH_LONG).show();

                    // saveTransaction cannot parse this dd.MM.yy HH:mm text with its yyMMddHHmmSS
                    // pattern, and its fallback stores the same local time.
                    transactionTimeValue = curretDateandTime;
                    statusCode = "002";
                    flag_transaksi = "02";
                    // Runs before the alert below. With statusCode 002 and flag_transaksi 02,
                    // saveTransaction does not finish the activity, so the alert has a screen to
                    // appear on.
                    saveTransaction("SUKSES");
                    loadingDialog.dismiss();

                    AlertDialog alert = new AlertDialog.Builder(prosesBayarInternet.this).create();
                    alert.setTitle("Request Timeout");
                    alert.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // StatusCheckTask shows its own loading dialog and checks the status
                            // using the local tracecode.
                            new StatusCheckTask().execute();

                            dialog.dismiss();
                        }
                    });
                    alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Toast.makeText(prosesBayarInternet.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                    alert.show(); // show alert dialog
            } else {
                Log.d(logTag, "PLS_TRACE - response_pulsa != null");

                // 890 is recorded as failed through saveTransaction. That call may already show
                // its own Silahkan Cek Mutasi Anda alert before this one appears.
                if ("890".equals(transactionStatus)){
                    Toast.makeText(prosesBayarInternet.this,"Update Aplikasi!", Toast.LENGTH_LONG).show();

                    loadingDialog.dismiss();

                    statusCode = "890";
                    flag_transaksi = "02";
                    saveTransaction("GAGAL");
                    AlertDialog alert = new AlertDialog.Builder(prosesBayarInternet.this).create();
                    alert.setTitle("Update Aplikasi!");
                    alert.setMessage("Transaksi anda gagal. Silahkan update aplikasi sebelum melakukan transaksi");
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            String PCN = getPackageName();
                            Log.d("PCN",PCN);

                            try {
                                // The market: scheme is tried first. If no app on the device
                                // handles it, ActivityNotFoundException leads to the web store
                                // page for the same package name.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PCN)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PCN)));
                            }

                            finish();
                        }
                    });

                    alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Toast.makeText(prosesBayarInternet.this, "Transaksi anda gagal silahkan update aplikasi secara manual pada menu Saya", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                    alert.show(); // show alert dialog
                }else if ("900".equals(transactionStatus)){
                    loadingDialog.dismiss();

                    statusCode = "900";
                    flag_transaksi = "02";
                    saveTransaction("GAGAL");

                    AlertDialog alert = new AlertDialog.Builder(prosesBayarInternet.this).create();
                    alert.setTitle("Device Berbeda!");
                    alert.setMessage("Anda telah mengganti device untuk akun ini, silahkan login di device yg terdaftar.");
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, "Log out", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent i = new Intent(prosesBayarInternet.this, LoginActivity.class);
                            prosesBayarInternet.this.startActivity(i);
                            prosesBayarInternet.this.finish();
                        }
                    });
                    alert.setCancelable(false);

                    alert.show();
                } else {

                    // Keeps the loading dialog visible. After a 15 second wait, StatusRecheckTask
                    // or the 203 branch dismisses it.
                    checkStatusDelayed();

                    Log.d(logTag, "TLP_BILL_HSL " + balance + " -" + traceCode + " -" + transactionStatus + " -" + transactionTimeValue + " -" + inquiryCode + " -" + responseCode + "-" + referenceCode + "-" + responseStatus + "-" + responseTime + "-" + accNumber1Response + "-" + accNumber2Response + "-" + accNumber3Response + "-" + contactNumber + "-" + responseNominal + "-" + responseAdminFee + "-" + responseBillingPeriod + "-" + ref1Response + "-" + ref2Response + "-" + ref3Response + "-" + infoResponse + "-" + additionalDataResponse + "-");

                }
            }


        }

    }

    /**
     * The manual status check, started from a Request Timeout alert when the user chooses Ya. It
     * sends the local tracecode, parses the reply into the same fields the payment reply used, and
     * closes through saveTransaction unless the reply is empty or reports 889.
     */
    private class StatusCheckTask extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            LayoutInflater inflater = LayoutInflater.from(prosesBayarInternet.this);
            View dialogView = inflater.inflate(R.layout.start_loading, null);

            // The new dialog replaces the loadingDialog reference. Earlier paths have already
            // dismissed the dialog that field held before.
            loadingDialog = new Dialog(prosesBayarInternet.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(dialogView);


            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            responseBody = "";
            String id_m = MerchantHelper.getMerchantData(prosesBayarInternet.this, "idm");
            String pin = MerchantHelper.getMerchantData(prosesBayarInternet.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarInternet.this, "tn");
            try {
                Log.d(logTag, "PLS_TRACE cekTransaksi TRY");
                // A pasti-cek-status request for product type Tagihan. It identifies the
                // transaction by the tracecode that insert generated, the same value PaymentTask
                // sent as tracekey.
                String statusurl = statusurl_prabayar;

                // parameter akan dikirim
                String postData = "<transaction>" +
                        "<transactioncode>pasti-cek-status</transactioncode>" +
                        "<custno>" + MerchantHelper.getMerchantData(prosesBayarInternet.this, "idm") + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(prosesBayarInternet.this, "nh") + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(prosesBayarInternet.this, "imei") + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(prosesBayarInternet.this, "-") + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(prosesBayarInternet.this, "pn") + "</custpin>" +
                        "<tracecode>" + tracecode + "</tracecode>" +
                        "<userid>" + id_m + "</userid>" +
                        "<userpin>" + pin + "</userpin>" +
                        "<signature>SIGNATURE_PLACEHOLDER</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "<producttype>Tagihan</producttype>" +
                        "</transaction>";

                StringBuilder result = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL(statusurl);
                    // The timeouts are the same as in the payment request: a 180000 ms read
                    // timeout and a 10000 ms connect timeout.
                    int timeout = Integer.parseInt("180");


                    if (statusurl.contains("https")) {
                        // membuat koneksi HTTPS dengan URL yang sudah kita siapkan
                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                        activeConn = httpsURLConnection;
                        // (Terjadi) Waktu habis (Dalam ukuran pembacaan)
                        httpsURLConnection.setReadTimeout(timeout * 1000);
                        // (Terjadi) Waktu habis saat terhubung
                        httpsURLConnection.setConnectTimeout(10000);
                        httpsURLConnection.setRequestMethod("POST");
                        httpsURLConnection.setRequestProperty("Content-Type", "application/xml");
                        httpsURLConnection.setRequestProperty("charset", "utf-8");
                        httpsURLConnection.setRequestProperty("Content-Length", String.valueOf(postData.length()));
                        httpsURLConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarInternet.this, "tn"));


                        httpsURLConnection.setUseCaches(false);
                        // mengizinkan disini
                        httpsURLConnection.setDoInput(true);
                        // dan mengizinkan pengiriman
                        httpsURLConnection.setDoOutput(true);

                        BufferedOutputStream writer = new BufferedOutputStream(httpsURLConnection.getOutputStream());
                        PrintWriter wr = new PrintWriter(writer);
                        // Kirim Request
                        wr.write(postData);
                        // memastikan data terkirim secara langsung
                        wr.flush();
                        wr.close();

                        // Get Response
                        BufferedReader rd = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                        String line;

                        while ((line = rd.readLine()) != null) {
                            result.append(line);
                        }
                        rd.close();


                    } else {

                        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                        activeConn = httpURLConnection;
                        // (Terjadi) Waktu habis (Dalam ukuran pembacaan)
                        httpURLConnection.setReadTimeout(timeout * 1000);
                        // (Terjadi) Waktu habis saat terhubung
                        httpURLConnection.setConnectTimeout(10000);
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.setRequestProperty("Content-Type", "application/xml");
                        httpURLConnection.setRequestProperty("charset", "utf-8");
                        httpURLConnection.setRequestProperty("Content-Length", String.valueOf(postData.length()));
                        httpURLConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarInternet.this, "tn"));

                        // NONAKTIFKAN Cache
                        httpURLConnection.setUseCaches(false);
                        // mengizinkan disini
                        httpURLConnection.setDoInput(true);
                        // dan mengizinkan pengiriman
                        httpURLConnection.setDoOutput(true);

                        BufferedOutputStream writer = new BufferedOutputStream(httpURLConnection.getOutputStream());
                        PrintWriter wr = new PrintWriter(writer);
                        // Kirim Request
                        wr.write(postData);
                        // memastikan data terkirim secara langsung
                        wr.flush();
                        wr.close();

                        // Get Response
                        BufferedReader rd = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        String line;

                        while ((line = rd.readLine()) != null) {
                            result.append(line);
                        }
                        rd.close();

                    }


                    // Like responsePulsa, this stays "" after any failure to read a reply, and
                    // onPostExecute treats "" as a timeout.
                    responseBody = result.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                // The parsing matches PaymentTask's tag for tag. Fields missing from this reply
                // keep the values from the payment reply.
                try {
                    final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(responseBody));

                    Document doc = db.parse(is);
                    NodeList nodes = doc.getElementsByTagName("transaction-status");

                    // iterate through all the nodes

                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element element = (Element) nodes.item(i);

                        NodeList tracecode_el = element.getElementsByTagName("tracecode");
                        if (tracecode_el.getLength() > 0) {
                            Element tracecode = (Element) tracecode_el.item(0);
                            traceCode = getElementText(tracecode);
                        }

                        NodeList transactionstatus_el = element.getElementsByTagName("transactionstatus");
                        if (transactionstatus_el.getLength() > 0) {
                            Element transactionstatus = (Element) transactionstatus_el.item(0);
                            // Here statusCode is taken from the reply and copied into
                            // transactionStatus, so both describe the checked status.
                            statusCode = getElementText(transactionstatus);
                            transactionStatus = statusCode;
                        }

                        NodeList transactiontime_el = element.getElementsByTagName("transactiontime");
                        if (transactiontime_el.getLength() > 0) {
                            Element transactiontime = (Element) transactiontime_el.item(0);
                            transactionTimeValue = getElementText(transactiontime);
                        }

                        NodeList inquirycode_el = element.getElementsByTagName("inquirycode");
                        if (inquirycode_el.getLength() > 0) {
                            Element inquirycode = (Element) inquirycode_el.item(0);
                            inquiryCode = getElementText(inquirycode);
                        }

                        NodeList responsecode_el = element.getElementsByTagName("responsecode");
                        if (responsecode_el.getLength() > 0) {
                            Element responsecode = (Element) responsecode_el.item(0);
                            responseCode = getElementText(responsecode);
                        }

                        NodeList referencecode_el = element.getElementsByTagName("referencecode");
                        if (referencecode_el.getLength() > 0) {
                            Element referencecode = (Element) referencecode_el.item(0);
                            referenceCode = getElementText(referencecode);
                        }

                        NodeList responsestatus_el = element.getElementsByTagName("responsestatus");
                        if (responsestatus_el.getLength() > 0) {
                            Element responsestatus = (Element) responsestatus_el.item(0);
                            responseStatus = getElementText(responsestatus);
                        }

                        NodeList responsetime_el = element.getElementsByTagName("responsetime");
                        if (responsetime_el.getLength() > 0) {
                            Element responsetime = (Element) responsetime_el.item(0);
                            responseTime = getElementText(responsetime);
                        }

                        NodeList nodeList_accnumber1_el = element.getElementsByTagName("accnumber1");
                        if (nodeList_accnumber1_el.getLength() > 0) {
                            Element nodeList_accnumber1 = (Element) nodeList_accnumber1_el.item(0);
                            accNumber1Response = getElementText(nodeList_accnumber1);
                        }

                        NodeList nodeList_accnumber2_el = element.getElementsByTagName("accnumber2");
                        if (nodeList_accnumber2_el.getLength() > 0) {
                            Element nodeList_accnumber2 = (Element) nodeList_accnumber2_el.item(0);
                            accNumber2Response = getElementText(nodeList_accnumber2);
                        }

                        NodeList nodeList_accnumber3_el = element.getElementsByTagName("accnumber3");
                        if (nodeList_accnumber3_el.getLength() > 0) {
                            Element nodeList_accnumber3 = (Element) nodeList_accnumber3_el.item(0);
                            accNumber3Response = getElementText(nodeList_accnumber3);
                        }

                        NodeList contactnumber_el = element.getElementsByTagName("contactnumber");
                        if (contactnumber_el.getLength() > 0) {
                            Element contactnumber = (Element) contactnumber_el.item(0);
                            contactNumber = getElementText(contactnumber);
                        }

                        NodeList nodeList_balance_el = element.getElementsByTagName("balance");
                        if (nodeList_balance_el.getLength() > 0) {
                            Element balance_val = (Element) nodeList_balance_el.item(0);
                            balance = getElementText(balance_val);
                        }

                        NodeList nodeList_nominal_el = element.getElementsByTagName("nominal");
                        if (nodeList_nominal_el.getLength() > 0) {
                            Element responsenominal = (Element) nodeList_nominal_el.item(0);
                            responseNominal = getElementText(responsenominal);
                        }

                        NodeList nodeList_adminfee_el = element.getElementsByTagName("adminfee");
                        if (nodeList_adminfee_el.getLength() > 0) {
                            Element responseadminfee = (Element) nodeList_adminfee_el.item(0);
                            responseAdminFee = getElementText(responseadminfee);
                        }

                        NodeList responsebillingperiod_el = element.getElementsByTagName("billingperiod");
                        if (responsebillingperiod_el.getLength() > 0) {
                            Element responsebillingperiod = (Element) responsebillingperiod_el.item(0);
                            responseBillingPeriod = getElementText(responsebillingperiod);
                        }


                        NodeList ref1_el = element.getElementsByTagName("ref1");
                        if (ref1_el.getLength() > 0) {
                            Element ref1 = (Element) ref1_el.item(0);
                            ref1Response = getElementText(ref1);
                        }

                        NodeList ref2_el = element.getElementsByTagName("ref2");
                        if (ref2_el.getLength() > 0) {
                            Element ref2 = (Element) ref2_el.item(0);
                            ref2Response = getElementText(ref2);
                        }

                        NodeList ref3_el = element.getElementsByTagName("ref3");
                        if (ref3_el.getLength() > 0) {
                            Element ref3 = (Element) ref3_el.item(0);
                            ref3Response = getElementText(ref3);
                        }

                        NodeList info_el = element.getElementsByTagName("Info");
                        if (info_el.getLength() > 0) {
                            Element info = (Element) info_el.item(0);
                            infoResponse = getElementText(info);
                        }

                        NodeList additionaldata_el = element.getElementsByTagName("additionaldata");
                        for (int l = 0; l < additionaldata_el.getLength(); l++) {

                            NodeList powercon_el = element.getElementsByTagName("POWERCONSUMINGCATEGORY");
                            if (powercon_el.getLength() > 0) {
                                Element powercon = (Element) powercon_el.item(0);
                                powerCategory = getElementText(powercon);


                            }

                            NodeList segmentation_el = element.getElementsByTagName("SUBSCRIBERSEGMENTATION");
                            if (segmentation_el.getLength() > 0) {
                                Element segmentation = (Element) segmentation_el.item(0);
                                subscriberSegment = getElementText(segmentation);


                            }
                            Log.d(logTag, "LISTRIK_DATA " + powerCategory + " /" + subscriberSegment + " VA");

                        }

                        NodeList infolpi_el = element.getElementsByTagName("infolpi");
                        if (infolpi_el.getLength() > 0) {
                            Element infolpi = (Element) infolpi_el.item(0);
                            infoLpiResponse = getElementText(infolpi);
                        }

                    }
                } catch (Exception ex) {
                    // A reply that cannot be parsed leaves statusCode as it was, which is 002 when
                    // this task was started from the timeout path.
                    ex.printStackTrace();

                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d(logTag, "PLS_TRACE cekTransaksi done");

            // An empty reply ends the activity with a toast and leaves the history rows as
            // saveTransaction or insert last wrote them.
            if (responseBody.equals("") || responseBody == null) {
                Log.d(logTag, "PLS_TRACE cekTransaksi-response_status_pulsa transaksi tdk ada");
                Toast.makeText(prosesBayarInternet.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
                finish();
            } else {
                // statusCode is not null here. Both paths that start this task set it before the
                // Request Timeout alert appears, and the parser replaces it only with element
                // text. 889 closes the screen without updating the rows.
                if (statusCode.equals("889")) {
                    Toast.makeText(prosesBayarInternet.this, "Transaksi anda gagal, cek koneksi anda", Toast.LENGTH_LONG).show();

                    loadingDialog.dismiss();
                    finish();
                } else {
                    flag_cek = "02";
                    // saveTransaction may finish the activity or open another screen, and the
                    // dialog is dismissed after it either way.
                    saveTransaction("STATUS");

                    loadingDialog.dismiss();
                }

                Log.d(logTag, "PLS_TRACE cekTransaksi-response prabayar cek " + responseBody);
                Log.d(logTag, "PLS_TRACE cekTransaksi-cek status pasti" + statusCode);
            }
        }
    }

    /**
     * The automatic recheck that checkStatusDelayed starts 15 seconds after a normal payment
     * reply. It shows no dialog of its own, so the PaymentTask loading dialog stays up until
     * onPostExecute dismisses it.
     */
    private class StatusRecheckTask extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Reset first, so a failed request is seen as empty in onPostExecute.
            responseBody = "";
            String id_m = MerchantHelper.getMerchantData(prosesBayarInternet.this, "idm");
            String pin = MerchantHelper.getMerchantData(prosesBayarInternet.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarInternet.this, "tn");

            try {

                // Unlike StatusCheckTask, this request identifies the transaction by traceCode,
                // the value parsed from the payment reply. If that reply had no tracecode element,
                // escapeXml sends the text null.
                String statusurl = statusurl_prabayar;

                // parameter akan dikirim
                String postData = "<transaction>" +
                        "<transactioncode>pasti-cek-status</transactioncode>" +
                        "<custno>" + MerchantHelper.getMerchantData(prosesBayarInternet.this, "idm") + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(prosesBayarInternet.this, "nh") + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(prosesBayarInternet.this, "imei") + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(prosesBayarInternet.this, "-") + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(prosesBayarInternet.this, "pn") + "</custpin>" +
                        "<tracecode>" + escapeXml(traceCode) + "</tracecode>" +
                        "<userid>" + id_m + "</userid>" +
                        "<userpin>" + pin + "</userpin>" +
                        "<signature>SIGNATURE_PLACEHOLDER</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "<producttype>Tagihan</producttype>" +
                        "</transaction>";

                StringBuilder result = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL(statusurl);
                    // The timeouts are the same as in the other two requests: 180000 ms to read
                    // and 10000 ms to connect.
                    int timeout = Integer.parseInt("180");


                    if (statusurl.contains("https")) {
                        // membuat koneksi HTTPS dengan URL yang sudah kita siapkan
                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                        activeConn = httpsURLConnection;
                        // (Terjadi) Waktu habis (Dalam ukuran pembacaan)
                        httpsURLConnection.setReadTimeout(timeout * 1000);
                        // (Terjadi) Waktu habis saat terhubung
                        httpsURLConnection.setConnectTimeout(10000);
                        httpsURLConnection.setRequestMethod("POST");
                        httpsURLConnection.setRequestProperty("Content-Type", "application/xml");
                        httpsURLConnection.setRequestProperty("charset", "utf-8");
                        httpsURLConnection.setRequestProperty("Content-Length", String.valueOf(postData.length()));
                        httpsURLConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarInternet.this, "tn"));


                        httpsURLConnection.setUseCaches(false);
                        // mengizinkan disini
                        httpsURLConnection.setDoInput(true);
                        // dan mengizinkan pengiriman
                        httpsURLConnection.setDoOutput(true);

                        BufferedOutputStream writer = new BufferedOutputStream(httpsURLConnection.getOutputStream());
                        PrintWriter wr = new PrintWriter(writer);
                        // Kirim Request
                        wr.write(postData);
                        // memastikan data terkirim secara langsung
                        wr.flush();
                        wr.close();

                        // Get Response
                        BufferedReader rd = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                        String line;

                        while ((line = rd.readLine()) != null) {
                            result.append(line);
                        }
                        rd.close();


                    } else {

                        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                        activeConn = httpURLConnection;
                        // (Terjadi) Waktu habis (Dalam ukuran pembacaan)
                        httpURLConnection.setReadTimeout(timeout * 1000);
                        // (Terjadi) Waktu habis saat terhubung
                        httpURLConnection.setConnectTimeout(10000);
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.setRequestProperty("Content-Type", "application/xml");
                        httpURLConnection.setRequestProperty("charset", "utf-8");
                        httpURLConnection.setRequestProperty("Content-Length", String.valueOf(postData.length()));
                        httpURLConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarInternet.this, "tn"));

                        // NONAKTIFKAN Cache
                        httpURLConnection.setUseCaches(false);
                        // mengizinkan disini
                        httpURLConnection.setDoInput(true);
                        // dan mengizinkan pengiriman
                        httpURLConnection.setDoOutput(true);

                        BufferedOutputStream writer = new BufferedOutputStream(httpURLConnection.getOutputStream());
                        PrintWriter wr = new PrintWriter(writer);
                        // Kirim Request
                        wr.write(postData);
                        // memastikan data terkirim secara langsung
                        wr.flush();
                        wr.close();

                        // Get Response
                        BufferedReader rd = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        String line;

                        while ((line = rd.readLine()) != null) {
                            result.append(line);
                        }
                        rd.close();

                    }


                    responseBody = result.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                // Parses the reply exactly as the other two tasks do, so values absent from this
                // reply keep those from the payment reply.
                try {
                    final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(responseBody));

                    Document doc = db.parse(is);
                    NodeList nodes = doc.getElementsByTagName("transaction-status");

                    // iterate through all the nodes

                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element element = (Element) nodes.item(i);

                        NodeList tracecode_el = element.getElementsByTagName("tracecode");
                        if (tracecode_el.getLength() > 0) {
                            Element tracecode = (Element) tracecode_el.item(0);
                            traceCode = getElementText(tracecode);
                        }

                        NodeList transactionstatus_el = element.getElementsByTagName("transactionstatus");
                        if (transactionstatus_el.getLength() > 0) {
                            Element transactionstatus = (Element) transactionstatus_el.item(0);
                            // The checked status replaces the one from the payment reply.
                            // saveTransaction then records it and chooses the next screen from it.
                            statusCode = getElementText(transactionstatus);
                            transactionStatus = statusCode;
                        }

                        NodeList transactiontime_el = element.getElementsByTagName("transactiontime");
                        if (transactiontime_el.getLength() > 0) {
                            Element transactiontime = (Element) transactiontime_el.item(0);
                            transactionTimeValue = getElementText(transactiontime);
                        }

                        NodeList inquirycode_el = element.getElementsByTagName("inquirycode");
                        if (inquirycode_el.getLength() > 0) {
                            Element inquirycode = (Element) inquirycode_el.item(0);
                            inquiryCode = getElementText(inquirycode);
                        }

                        NodeList responsecode_el = element.getElementsByTagName("responsecode");
                        if (responsecode_el.getLength() > 0) {
                            Element responsecode = (Element) responsecode_el.item(0);
                            responseCode = getElementText(responsecode);
                        }

                        NodeList referencecode_el = element.getElementsByTagName("referencecode");
                        if (referencecode_el.getLength() > 0) {
                            Element referencecode = (Element) referencecode_el.item(0);
                            referenceCode = getElementText(referencecode);
                        }

                        NodeList responsestatus_el = element.getElementsByTagName("responsestatus");
                        if (responsestatus_el.getLength() > 0) {
                            Element responsestatus = (Element) responsestatus_el.item(0);
                            responseStatus = getElementText(responsestatus);
                        }

                        NodeList responsetime_el = element.getElementsByTagName("responsetime");
                        if (responsetime_el.getLength() > 0) {
                            Element responsetime = (Element) responsetime_el.item(0);
                            responseTime = getElementText(responsetime);
                        }

                        NodeList nodeList_accnumber1_el = element.getElementsByTagName("accnumber1");
                        if (nodeList_accnumber1_el.getLength() > 0) {
                            Element nodeList_accnumber1 = (Element) nodeList_accnumber1_el.item(0);
                            accNumber1Response = getElementText(nodeList_accnumber1);
                        }

                        NodeList nodeList_accnumber2_el = element.getElementsByTagName("accnumber2");
                        if (nodeList_accnumber2_el.getLength() > 0) {
                            Element nodeList_accnumber2 = (Element) nodeList_accnumber2_el.item(0);
                            accNumber2Response = getElementText(nodeList_accnumber2);
                        }

                        NodeList nodeList_accnumber3_el = element.getElementsByTagName("accnumber3");
                        if (nodeList_accnumber3_el.getLength() > 0) {
                            Element nodeList_accnumber3 = (Element) nodeList_accnumber3_el.item(0);
                            accNumber3Response = getElementText(nodeList_accnumber3);
                        }

                        NodeList contactnumber_el = element.getElementsByTagName("contactnumber");
                        if (contactnumber_el.getLength() > 0) {
                            Element contactnumber = (Element) contactnumber_el.item(0);
                            contactNumber = getElementText(contactnumber);
                        }

                        NodeList nodeList_balance_el = element.getElementsByTagName("balance");
                        if (nodeList_balance_el.getLength() > 0) {
                            Element balance_val = (Element) nodeList_balance_el.item(0);
                            balance = getElementText(balance_val);
                        }

                        NodeList nodeList_nominal_el = element.getElementsByTagName("nominal");
                        if (nodeList_nominal_el.getLength() > 0) {
                            Element responsenominal = (Element) nodeList_nominal_el.item(0);
                            responseNominal = getElementText(responsenominal);
                        }

                        NodeList nodeList_adminfee_el = element.getElementsByTagName("adminfee");
                        if (nodeList_adminfee_el.getLength() > 0) {
                            Element responseadminfee = (Element) nodeList_adminfee_el.item(0);
                            responseAdminFee = getElementText(responseadminfee);
                        }

                        NodeList responsebillingperiod_el = element.getElementsByTagName("billingperiod");
                        if (responsebillingperiod_el.getLength() > 0) {
                            Element responsebillingperiod = (Element) responsebillingperiod_el.item(0);
                            responseBillingPeriod = getElementText(responsebillingperiod);
                        }


                        NodeList ref1_el = element.getElementsByTagName("ref1");
                        if (ref1_el.getLength() > 0) {
                            Element ref1 = (Element) ref1_el.item(0);
                            ref1Response = getElementText(ref1);
                        }

                        NodeList ref2_el = element.getElementsByTagName("ref2");
                        if (ref2_el.getLength() > 0) {
                            Element ref2 = (Element) ref2_el.item(0);
                            ref2Response = getElementText(ref2);
                        }

                        NodeList ref3_el = element.getElementsByTagName("ref3");
                        if (ref3_el.getLength() > 0) {
                            Element ref3 = (Element) ref3_el.item(0);
                            ref3Response = getElementText(ref3);
                        }

                        NodeList info_el = element.getElementsByTagName("Info");
                        if (info_el.getLength() > 0) {
                            Element info = (Element) info_el.item(0);
                            infoResponse = getElementText(info);
                        }

                        NodeList additionaldata_el = element.getElementsByTagName("additionaldata");
                        for (int l = 0; l < additionaldata_el.getLength(); l++) {

                            NodeList powercon_el = element.getElementsByTagName("POWERCONSUMINGCATEGORY");
                            if (powercon_el.getLength() > 0) {
                                Element powercon = (Element) powercon_el.item(0);
                                powerCategory = getElementText(powercon);


                            }

                            NodeList segmentation_el = element.getElementsByTagName("SUBSCRIBERSEGMENTATION");
                            if (segmentation_el.getLength() > 0) {
                                Element segmentation = (Element) segmentation_el.item(0);
                                subscriberSegment = getElementText(segmentation);


                            }
                            Log.d(logTag, "LISTRIK_DATA " + powerCategory + " /" + subscriberSegment + " VA");

                        }

                        NodeList infolpi_el = element.getElementsByTagName("infolpi");
                        if (infolpi_el.getLength() > 0) {
                            Element infolpi = (Element) infolpi_el.item(0);
                            infoLpiResponse = getElementText(infolpi);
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
        protected void onPostExecute(String s) {
            Log.d(logTag, "PLS_TRACE S2 TANPA Print");

            // An empty reply dismisses the still-visible payment dialog and offers a manual check
            // through StatusCheckTask. The history rows stay pending with code 002 from insert.
            if (responseBody.equals("") || responseBody == null) {
                Log.d(logTag, "PLS_TRACE Status 2 response_status_pulsa tdk ada");
                Toast.makeText(prosesBayarInternet.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();



                AlertDialog alert = new AlertDialog.Builder(prosesBayarInternet.this).create();
                alert.setTitle("Request Timeout");
                alert.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // StatusCheckTask sends the local tracecode, not the traceCode this task
                        // used.
                        new StatusCheckTask().execute();

                        dialog.dismiss();
                    }
                });
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Toast.makeText(prosesBayarInternet.this, "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
                alert.show(); // show alert dialog
            } else {

                Log.d(logTag, "PLS_TRACE Status 2 response_status_pulsa ada");
                Log.d(logTag, "PLS_TRACE Status 2 response prabayar cek " + responseBody);
                Log.d(logTag, "PLS_TRACE Status 2 cek status pasti" + statusCode);
                Log.d(logTag, "PLS_TRACE Status 2 CEK END " + statusCode);

                // Whatever status the recheck produced decides the final history state and the
                // next screen. The loading dialog is dismissed after saveTransaction has opened
                // any follow-up screen.
                saveTransaction("TIMEOUT");
                loadingDialog.dismiss();

                Log.d(logTag, "PRINT_PLS CEK END " + statusCode);

            }
        }

    }


}
