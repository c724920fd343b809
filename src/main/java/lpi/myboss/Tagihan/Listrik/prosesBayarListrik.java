/*
 * Submits one bill payment described by intent extras and keeps two local history tables in step
 * with the server's answer. onCreate copies the extras into fields. checkConnection and
 * simpanTransaksi then insert pending rows into tabel_riwayat and tabel_riwayat_tagihan, and
 * PaymentSubmitTask posts an XML request and parses the reply back into fields. processResult
 * either marks the rows failed for code 203 or schedules StatusQueryTask 15 seconds later.
 * saveTransaksi writes the final status into both rows by rowid and opens a print, message or
 * alert screen. The activity's fields are the only channel between these steps, so each step reads
 * what the previous one left there.
 */
package lpi.myboss.Tagihan.Listrik;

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

import lpi.myboss.R;
import lpi.myboss.Fungsi.DialogMessageImage;
import lpi.myboss.Login.LoginActivity;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * All request inputs, reply values, the database handle and the loading dialog live in instance
 * fields. The AsyncTask subclasses below write these fields from doInBackground and read them
 * again in onPostExecute on the UI thread. The order in which tasks run therefore decides which
 * reply's values end up in the history rows.
 */
public class prosesBayarListrik extends Activity {
    /**
     * These fields are filled from the most recent reply's transaction-status element.
     * PaymentSubmitTask, TransactionCheckTask and StatusQueryTask all write into this same set. A
     * tag that is missing from a later reply leaves the earlier value untouched rather than
     * clearing it.
     */
    String responseBillingperiod;
    String responseRef1;
    String responseRef2;
    String responseRef3;
    String infolpi;
    String info;
    String additionalData;
    /**
     * statuscode drives every branch in saveTransaksi and openPrintScreen: "000" is success, "001"
     * to "003" are pending and anything else is failure. It is copied from transactionstatus in
     * replies, forced to "002" on timeout, and back-filled from rc in processResult when empty.
     */
    String statuscode;
    String pinaltyResult;
    /**
     * Holds the raw payment reply, with its lines joined without separators. It is reset to ""
     * before each request and stays "" if the request throws an IOException. onPostExecute treats
     * that empty value as a timeout.
     */
    String paymentResponse;
    String ispinaltyResult;
    /**
     * Holds the raw reply of whichever status task ran last. TransactionCheckTask and
     * StatusQueryTask both reset and overwrite it.
     */
    String statusResponse;
    /**
     * The transaction time that saveTransaksi writes into both history rows. It is either the
     * reformatted server time or createdTime.
     */
    String now;
    String lat;
    String statusket;
    String longitude;
    String intentTracecode;
    String mocklocation;
    String requestTransactiontime;
    String inquirycode;
    String inquiryexpired;
    /**
     * Nominal, adminfee and adminfeejatis are placed into the payment request XML. The inquiry*
     * fields further down are written to the history rows and passed to the print screen instead.
     */
    String Nominal;
    String adminfee;
    String adminfeejatis;
    String residentName;
    String billingperiod;
    String ref1;
    String ref2;
    String ref3;
    String productcode;
    String accnumber1;
    String accnumber2;
    String accnumber3;
    private DataSyncHelper dataSyncHelper;
    String contactnumber;
    SQLiteDatabase database;
    String tanggalTagihan;
    DatabaseHelper dbHelper;
    String inquiryNominal;
    String nama_toko;
    String inquiryAdminfee;
    String alamat_toko;
    String new_total_bayar;
    /**
     * The "print" extra. Only the value "1" sends finished transactions to the print screen; any
     * other value goes through the message-screen path in saveTransaksi.
     */
    String printflag;
    String pin;
    Dialog dialog;
    /**
     * Raw transactionstatus from the payment reply or the manual check. StatusQueryTask never sets
     * rc, so the 203 check in processResult and the 890 check in saveTransaksi always see the code
     * from the payment or manual-check reply.
     */
    String rc;
    String transactiontime;
    String statusMessage;
    String daya;
    /**
     * The tracecode echoed back by the server. StatusQueryTask queries with this value, while
     * TransactionCheckTask queries with the locally generated tracecode.
     */
    String tracecodeprint;
    String tarif;
    String responseInquirycode;
    String Info;
    String responsecode;
    String namaPenyedia;
    MerchantHelper session;
    String referencecode;
    String datetime;
    String responsestatus;
    String responsetime;
    /**
     * Built once in simpanTransaksi. It is sent as tracekey in the payment request and is the key
     * used by the 203 updates and by the cleanup deletes.
     */
    String tracecode;
    String resultAccnumber1;
    String statuscode_default;
    String resultAccnumber2;
    String status_rc_default;
    String resultAccnumber3;
    String createdTime;
    String responseContactnumber;
    String riwayatId;
    /**
     * The balance value from the latest reply. finishWithBalance parses it as a double, so it must
     * be numeric whenever it is non-empty.
     */
    String bill;
    String tagihanId;
    String price;
    /**
     * Row ids returned by the two inserts in simpanTransaksi. saveTransaksi later uses them to
     * update exactly those rows, instead of matching on tracecode.
     */
    long riwayatRowId;
    String responseAdminfee;
    long tagihanRowId;
    String logTag = "BOSS_TRACE";
    /**
     * Both endpoints are resolved once, when the activity object is constructed. The payment goes
     * to payUrl; both status tasks post to statusUrl.
     */
    final String payUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.electricityPayUrl);
    final String statusUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.trxMutationUrl);
    int requestTimeout = 60000;
    /**
     * Sent as the versionkey element of the payment request. Code 890 in the reply leads to the
     * update-application dialog.
     */
    String versionKey = "3.0.250219.0";
    /**
     * "01" is the normal state. The timeout, 890 and 900 paths set it to "02", which makes the
     * code-002 branch of saveTransaksi refresh the balance instead of opening a screen and
     * finishing.
     */
    String isretry = "01";
    String isrecheck = "01";
    String isdialogketerangan = "01";
    String powerconsumingcategory = "-";
    String subscribersegmentation = "-";
    /**
     * Sent as the applicable element. "saldo" is only a default, and onCreate replaces it with the
     * metode_transaksi extra.
     */
    String metode_transaksi = "saldo";
    /**
     * ispinalty and pinalty are sent in the payment request. The ispinaltyResult and pinaltyResult
     * fields hold what the reply returned, and those are what the print screen receives.
     */
    String ispinalty = "NULL";
    String pinalty = "NULL";

    /**
     * Goes ahead only when the active network reports connected. Otherwise it shows a toast and
     * finishes before any history row is inserted, so an offline attempt leaves nothing behind in
     * the tables.
     */
    private void checkConnection() {
        if (new ConnectivityChecker(this).isNetworkAvailable()) {
            simpanTransaksi();
        } else {
            Toast.makeText(this, "No Internet!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Called only from PaymentSubmitTask.onPostExecute, once the reply is neither a JSON error,
     * nor empty, nor code 890 or 900. It fills in a missing statuscode and then either settles a
     * 203 failure at once or defers the final decision to a delayed status query.
     */
    private void processResult() {
        // A statuscode that is null or "" takes rc. For example, rc "001" with statuscode ""
        // yields "001". When rc is null, no transactionstatus was parsed, and the transaction is
        // treated as pending with "002".
        if (this.rc != null) {
            if (this.statuscode != null) {
                if (this.statuscode.equals("")) {
                    this.statuscode = this.rc;
                }
            } else {
                this.statuscode = this.rc;
            }
        } else {
            this.statuscode = "002";
        }
        Log.d(this.logTag, "PRINT_PLS - MULAI");

        // Code 203 is reported to the user as insufficient balance. Both history rows for this
        // tracecode are marked GAGAL with code 203, the loading dialog is dismissed and the
        // activity ends without any status query.
        if ("203".equals(this.rc)) {

            Toast.makeText(this, "Saldo Anda tidak mencukupi untuk melakukan transaksi", Toast.LENGTH_LONG).show();
            // The four updates run in sequence. An exception stops the remaining ones and is only
            // logged; the dialog is still dismissed and the activity still finishes afterwards.
            try {
                database.execSQL("UPDATE tabel_riwayat SET" + " status = 'GAGAL'" + " WHERE " + " " +
                        "tracecode = ?", new Object[]{this.tracecode});
                database.execSQL("UPDATE tabel_riwayat SET" + " transactionstatus = '203'" + " WHERE " + " " +
                        "tracecode = ?", new Object[]{this.tracecode});
                database.execSQL("UPDATE tabel_riwayat_tagihan SET" + " status = 'GAGAL'" + " WHERE " + " " +
                        "tracecode = ?", new Object[]{this.tracecode});
                database.execSQL("UPDATE tabel_riwayat_tagihan SET" + " responsecode = '203'" + " WHERE " + " " +
                        "tracecode = ?", new Object[]{this.tracecode});

                Log.d("UPDATE203", "UPDATE tabel_riwayat & tabel_riwayat_tagihan SUKSES");
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("UPDATE203", "UPDATE tabel_riwayat & tabel_riwayat_tagihan GAGAL");
            }

            dialog.dismiss();
            finish();
        } else {
            // Query the transaction status again after 15 seconds
            if (this.printflag.equals("1")) {
                // In both print modes the StatusQueryTask is posted 15000 ms later through a
                // Handler. The loading dialog shown by PaymentSubmitTask stays visible during that
                // wait, because nothing here dismisses it; StatusQueryTask.onPostExecute does.
                final Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new StatusQueryTask().execute(new String[0]);
                            }
                        }).start();
                    }
                }, 15000);
            } else {
                final Handler handler3 = new Handler();
                handler3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new StatusQueryTask().execute(new String[0]);
                            }
                        }).start();
                    }
                }, 15000);
            }
        }
    }

    /**
     * Returns the text of the element's first child when that child is text or CDATA, and "" in
     * every other case. For example, <a>123</a> gives "123", <a/> gives "", and <a><b/>x</a> gives
     * "" because the first child is an element.
     */
    public static String getElementText(Element element) {
        Node child = element.getFirstChild();
        if (child instanceof CharacterData) {
            return ((CharacterData) child).getData();
        }
        return "";
    }

    /**
     * Passes the shop, status, amounts, customer and penalty data to the print activity. statusket
     * and Info must already have been set by saveTransaksi, which is this method's only caller.
     */
    private void openPrintScreen() {
        Intent myIntent = new Intent(this, printPembayaranListrik.class);
        myIntent.putExtra("nama_toko", this.nama_toko);
        myIntent.putExtra("alamat_toko", this.alamat_toko);
        myIntent.putExtra("status_transaksi", this.statusket);
        myIntent.putExtra("inquiry_transactionstatus", this.statuscode);
        myIntent.putExtra("inquiry_transactiontime", this.transactiontime);
        myIntent.putExtra("inquiry_expired", this.inquiryexpired);
        myIntent.putExtra("listrik_pasca_nominal", this.inquiryNominal);
        myIntent.putExtra("listrik_pasca_adminfee", this.inquiryAdminfee);
        myIntent.putExtra("new_total_bayar", this.new_total_bayar);
        myIntent.putExtra("listrik_pasca_accname", this.residentName);
        myIntent.putExtra("listrik_pasca_billingperiod", this.tanggalTagihan);
        myIntent.putExtra("listrik_pasca_accnumber1", this.accnumber1);
        myIntent.putExtra("provider_name", this.namaPenyedia);
        myIntent.putExtra("tarif_daya", this.Info);
        myIntent.putExtra("ispinalty", this.ispinaltyResult);
        myIntent.putExtra("pinalty", this.pinaltyResult);

        // The print activity is started before this one finishes. For codes "000" to "003"
        // finishWithBalance stores the new balance and closes this activity; any other code only
        // triggers a balance refresh and leaves it open.
        startActivityForResult(myIntent, 100);
        if (this.statuscode.equals("000") || this.statuscode.equals("001") || this.statuscode.equals("002") || this.statuscode.equals("003")) {
            finishWithBalance();
        } else {
            refreshBalance();
        }
    }

    /**
     * Asks MerchantHelper for the current balance asynchronously. Only when the callback status is
     * "OK" is the returned text stored in tabel_setting and shown on the TagihanListrik screen.
     * Any other status, or a parse failure, is only logged.
     */
    private void refreshBalance() {
        new MerchantHelper(this).refreshBalance(new MerchantHelper.ResultCallback() {
            @Override
            public void onResult(String status_b, String messages) {
                try {
                    Log.d("REFSALDO", "Status " + status_b);
                    if (status_b.equals("OK")) {
                        Log.d("REFSALDO", "FRS " + messages);
                        double formatSaldo = Double.parseDouble(messages);

                        // The US number format gives comma grouping. For example, messages
                        // "250000" is shown as "Rp. 250,000".
                        DecimalFormat decimalFormatSaldo = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);

                        String formattedSaldo = "Rp. " + decimalFormatSaldo.format(formatSaldo);

                        // The unformatted balance text is what gets stored; the "Rp." prefix and
                        // grouping are added only for display.
                        database.execSQL("UPDATE tabel_setting SET" + " text1=?" + " WHERE kode ='saldo'", new Object[]{messages});
                        TagihanListrik.setSaldoText(formattedSaldo);
                    } else {
                        Log.d("REFSALDO", "NULL FRS " + messages);
                    }
                } catch (Exception ex) {
                    Log.e("REFSALDO", ex.getMessage(), ex);
                }
            }
        });
    }

    /**
     * Derives the display status, writes the reply values into both history rows, and then routes
     * the user according to printflag, statuscode and isretry. Callers must have set statuscode
     * beforehand. The status argument is not read.
     */
    private void saveTransaksi(String status) {
        String p;

        // Info combines tarif and daya. For example, tarif "R1" with daya "900" gives "R1 /900
        // VA", and a null daya gives "-".
        if (this.daya == null) {
            p = "-";
        } else {
            p = this.tarif + " /" + this.daya + " VA";
        }
        this.Info = p;
        Log.d(this.logTag, "PLS_TRACE saveTransaksi - UPDATE");

        // With no server time, the row keeps the local createdTime. Otherwise the server time is
        // parsed with the pattern below and reformatted to dd.MM.yy HH:mm. If parsing fails, date
        // stays null and createdTime is used instead.
        if (this.transactiontime == null || this.transactiontime.equals("")) {
            this.now = this.createdTime;
        } else {
            DateFormat outputformat = new SimpleDateFormat("yyMMddHHmmSS");
            Date date = null;
            try {
                date = outputformat.parse(this.transactiontime != null && !this.transactiontime.isEmpty() ? this.transactiontime : this.responsetime);
            } catch (Exception e) {
                e.printStackTrace();
            }

            DateFormat outputFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
            this.now = date != null ? outputFormat.format(date) : this.createdTime;
        }
        Log.d(this.logTag, "PLS_TRACE saveTransaksi - " + this.now);

        // Maps the code to the row status and the message text: "000" gives SUKSES, "001", "002"
        // or "003" give PENDING with the message "terkirim", and every other code gives GAGAL.
        if (this.statuscode.equals("000")) {
            this.statusket = "SUKSES";
            this.statusMessage = "SUKSES";
        } else if (this.statuscode.equals("001") || this.statuscode.equals("002") || this.statuscode.equals("003")) {
            this.statusket = "PENDING";
            this.statusMessage = "terkirim";
        } else {
            this.statusket = "GAGAL";
            this.statusMessage = "GAGAL";
        }
        if (!this.riwayatId.equals("") || this.riwayatId != null && !this.tagihanId.equals("") || this.tagihanId != null) {
            // The tabel_riwayat row receives the final time, code and status. Its tracecode is not
            // part of the update, so it keeps the value inserted by simpanTransaksi.
            ContentValues newValues = new ContentValues();
            newValues.put("accnumber", this.accnumber1);
            newValues.put("nominal", "Rp. " + this.new_total_bayar);
            newValues.put("transactiontime", this.now);
            newValues.put("transactionstatus", this.statuscode);
            newValues.put("status", this.statusket);
            newValues.put("display_product", this.namaPenyedia);
            newValues.put("info", this.tanggalTagihan);
            newValues.put("detail_transaksi", "tagihan");
            newValues.put("datetime", this.datetime);
            this.database.update("tabel_riwayat", newValues, "rowid" + "=" + this.riwayatRowId, null);

            // The reply values replace the "-" placeholders written at insert time. responsetime
            // and tanggal_transaksi both take the same now value.
            ContentValues newValues2 = new ContentValues();
            newValues2.put("inquirycode", this.responseInquirycode);
            newValues2.put("responsecode", this.statuscode);
            newValues2.put("referencecode", this.referencecode);
            newValues2.put("responsestatus", this.responsestatus);
            newValues2.put("responsetime", this.now);
            newValues2.put("accnumber1", this.accnumber1);
            newValues2.put("accnumber2", this.accnumber2);
            newValues2.put("accnumber3", this.accnumber3);
            newValues2.put("contactnumber", this.responseContactnumber);
            newValues2.put("nominal", this.inquiryNominal);
            newValues2.put("adminfee", this.inquiryAdminfee);
            newValues2.put("billingperiod", this.tanggalTagihan);
            newValues2.put("ref1", this.responseRef1);
            newValues2.put("ref2", this.responseRef2);
            newValues2.put("ref3", this.responseRef3);
            newValues2.put("info", this.Info);
            newValues2.put("additionaldata", this.additionalData);
            newValues2.put("tanggal_transaksi", this.now);
            newValues2.put("total_bayar", this.new_total_bayar);
            newValues2.put("accname", this.residentName);
            newValues2.put("status", this.statusket);
            newValues2.put("display_product", this.namaPenyedia);
            newValues2.put("datetime", this.datetime);
            this.database.update("tabel_riwayat_tagihan", newValues2, "rowid" + "=" + this.tagihanRowId, null);
        }
        Log.d(this.logTag, "PLS_TRACE saveTransaksi - statuscode : " + this.statuscode);

        // In print mode, codes "000", "001" and "003" open the print screen and return. Code "002"
        // does the same unless isretry is "02". Every other code shows an alert telling the user
        // to check the transaction history.
        if (this.printflag.equals("1")) {
            if (this.statuscode.equals("000")) {
                openPrintScreen();
                Log.d(this.logTag, "PLS_TRACE saveTransaksi - SIMPAN 000");
                return;
            } else if (this.statuscode.equals("001")) {
                openPrintScreen();
                Log.d(this.logTag, "PLS_TRACE saveTransaksi - SIMPAN 001");
                return;
            } else if (this.statuscode.equals("002")) {
                // The condition is true for every isretry value except "02". After a timeout or a
                // rejection (isretry "02"), the print screen is skipped: the balance is refreshed
                // and the method falls through to the message screen at the end.
                if (this.isretry.equals("01") || !this.isretry.equals("02")) {
                    openPrintScreen();
                    Log.d(this.logTag, "PLS_TRACE saveTransaksi - SIMPAN 002");
                    return;
                }
                refreshBalance();
            } else if (this.statuscode.equals("003")) {
                openPrintScreen();
                Log.d(this.logTag, "PLS_TRACE saveTransaksi - SIMPAN 003");
                return;
            } else {
                Log.d(this.logTag, "PLS_TRACE saveTransaksi - SIMPAN GAGAL Transaksi");
                this.isdialogketerangan = "02";
                refreshBalance();
                // The activity closes only when the OK button is pressed. refreshBalance has
                // already been started above, so its callback may still run while the alert is on
                // screen.
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle("INFO");
                dialog.setMessage("Silahkan Cek Mutasi Anda");
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        dialog.dismiss();
                        finish();
                    }
                });

                dialog.show();
                return;
            }
        } else if (this.statuscode.equals("000") || this.statuscode.equals("001")) {
            // Without print mode, codes "000" and "001" store the balance and finish. Because
            // finish does not stop this method, the message screen at the end is still opened.
            finishWithBalance();
        } else if (this.statuscode.equals("002")) {
            // When isretry is not "02", the code-002 path stores the balance, finishes and opens
            // the message screen right away, then returns.
            if (this.isretry.equals("01") || !this.isretry.equals("02")) {
                finishWithBalance();
                openMessageScreen("Transaksi Anda", this.statusMessage, "");
                Log.d(this.logTag, "PLS_TRACE saveTransaksi - SIMPAN 002");
                return;
            }
            // The "Transaksi terkirim" toast is left out for code 890, because the
            // update-application dialog already explains that outcome. A timeout with a null rc
            // does show the toast.
            if (!"890".equals(this.rc)) {
                Toast.makeText(this, "Transaksi terkirim", Toast.LENGTH_LONG).show();
            }
            refreshBalance();
        } else if (this.statuscode.equals("003")) {
            // Code "003" finishes with the stored balance. It then falls through to the final
            // message screen, just like "000" and "001".
            finishWithBalance();
        } else {
            // Any other code leaves the activity open behind an alert. The OK button finishes it,
            // and the balance is refreshed while the alert is up.
            this.isdialogketerangan = "02";
            AlertDialog dialog2 = new AlertDialog.Builder(this).create();
            dialog2.setTitle("INFO");
            dialog2.setMessage("Silahkan Cek Mutasi Anda");
            dialog2.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int pos) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog2.show();
            refreshBalance();
            return;
        }
        // Reached for codes "000", "001" and "003" without print mode, and for code "002" when
        // isretry is "02" in either mode. It opens the message screen with statusMessage.
        openMessageScreen("Transaksi Anda", this.statusMessage, "");
    }

    /**
     * Records the attempt locally as pending before any network call. This way a reply that never
     * arrives still leaves a history entry that the later status steps can complete.
     */
    private void simpanTransaksi() {
        Log.d(this.logTag, "PLS_TRACE  Simpan Transaksi");

        // A random UUID without its four hyphens gives 32 hex characters, and the merchant id is
        // appended to it. With a 3-character id, for example, the tracecode is 35 characters long.
        this.tracecode = UUID.randomUUID().toString().replaceAll("-", "") + MerchantHelper.getMerchantData(this, "idm");
        // Both rows start as code "002" with status PENDING. They keep those values unless
        // saveTransaksi later overwrites them.
        this.statuscode_default = "002";
        this.status_rc_default = "PENDING";
        Log.d(this.logTag, "PLS_TRACE PLS_TRACE " + this.tracecode);
        // createdTime uses the device's default locale and the same dd.MM.yy HH:mm layout that
        // saveTransaksi produces. This lets it stand in for the server time without changing the
        // format.
        SimpleDateFormat sdf_get_time = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault());
        Date date = new Date();
        this.createdTime = sdf_get_time.format(date);

        // Fields that are not yet known are stored as "-". Amounts and account data come straight
        // from the intent extras.
        ContentValues newValues = new ContentValues();
        newValues.put("tracecode", this.tracecode);
        newValues.put("accnumber", this.accnumber1);
        newValues.put("nominal", "Rp. " + this.new_total_bayar);
        newValues.put("transactiontime", this.createdTime);
        newValues.put("transactionstatus", this.statuscode_default);
        newValues.put("status", this.status_rc_default);
        newValues.put("display_product", this.namaPenyedia);
        newValues.put("info", this.tanggalTagihan);
        newValues.put("detail_transaksi", "tagihan");
        newValues.put("datetime", this.datetime);
        // SQLiteDatabase.insert returns -1 when the insert fails. That value is what the check
        // below tests.
        this.riwayatRowId = this.database.insert("tabel_riwayat", null, newValues);

        ContentValues newValues2 = new ContentValues();
        newValues2.put("tracecode", this.tracecode);
        newValues2.put("inquirycode", "-");
        newValues2.put("responsecode", this.statuscode_default);
        newValues2.put("referencecode", "-");
        newValues2.put("responsestatus", "-");
        newValues2.put("responsetime", "-");
        newValues2.put("accnumber1", this.accnumber1);
        newValues2.put("accnumber2", this.accnumber2);
        newValues2.put("accnumber3", this.accnumber3);
        newValues2.put("contactnumber", "-");
        newValues2.put("nominal", this.inquiryNominal);
        newValues2.put("adminfee", this.inquiryAdminfee);
        newValues2.put("billingperiod", this.tanggalTagihan);
        newValues2.put("ref1", this.ref1);
        newValues2.put("ref2", this.ref2);
        newValues2.put("ref3", this.ref3);
        newValues2.put("info", "-");
        newValues2.put("additionaldata", "-");
        newValues2.put("tanggal_transaksi", this.createdTime);
        newValues2.put("total_bayar", this.new_total_bayar);
        newValues2.put("accname", this.residentName);
        newValues2.put("status", this.status_rc_default);
        newValues2.put("display_product", this.namaPenyedia);
        newValues2.put("datetime", this.datetime);
        // The second insert runs even if the first one failed. Both ids are checked together
        // afterwards.
        this.tagihanRowId = this.database.insert("tabel_riwayat_tagihan", null, newValues2);

        // The ids are kept as strings for the failure test and in saveTransaksi. The long row ids
        // are what the updates actually use.
        this.riwayatId = String.valueOf(this.riwayatRowId);
        this.tagihanId = String.valueOf(this.tagihanRowId);
        // If either insert failed, rows carrying this tracecode are deleted, the user is told the
        // transaction failed, and the activity ends without contacting the server.
        if (this.riwayatId.equals("-1") || this.tagihanId.equals("-1")) {
            if (this.riwayatId.equals("") && (this.riwayatId == null || this.tagihanId.equals("")) && this.tagihanId == null) {
                if (!this.riwayatId.equals("") || this.riwayatId != null) {
                    database.delete("tabel_riwayat", "tracecode" + "=?", new String[]{this.tracecode});
                } else if (!this.tagihanId.equals("") || this.tagihanId != null) {
                    database.delete("tabel_riwayat_tagihan", "tracecode" + "=?", new String[]{this.tracecode});
                }
            } else {
                database.delete("tabel_riwayat", "tracecode" + "=?", new String[]{this.tracecode});
                database.delete("tabel_riwayat_tagihan", "tracecode" + "=?", new String[]{this.tracecode});
            }
            Toast.makeText(this, "Transaksi GAGAL dilakukan, silahkan coba kembali", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // The payment is sent only after both pending rows exist.
            new PaymentSubmitTask().execute(new String[0]);
        }
    }

    /**
     * Opens the shared message dialog activity. The image, QR code and provider extras are fixed
     * values for bill payments, and title, message and detail are supplied by the caller.
     */
    private void openMessageScreen(String title, String message, String detail) {
        Intent myIntent = new Intent(this, DialogMessageImage.class);
        myIntent.putExtra("title", title);
        myIntent.putExtra("message", message);
        myIntent.putExtra("detail", detail);
        myIntent.putExtra("image", "null");
        myIntent.putExtra("qrcode", "no");
        myIntent.putExtra("qrcode_data", "-");
        myIntent.putExtra("kode_provider", "tagihan");
        myIntent.putExtra("jenisproduct", "tagihan");
        startActivity(myIntent);
    }

    /**
     * Wraps a Context to test network availability through ConnectivityManager.
     */
    public class ConnectivityChecker {
        private Context context;

        public ConnectivityChecker(Context context) {
            this.context = context;
        }

        /**
         * Returns true only when an active network exists and reports itself connected. A null
         * active network gives false.
         */
        public boolean isNetworkAvailable() {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    /**
     * Stores and displays the balance from the latest reply, then finishes the activity. When bill
     * is null or empty, only finish runs.
     */
    public void finishWithBalance() {
        if (this.bill != null && !this.bill.equals("")) {

            // bill must parse as a double. For example, "1500000" is formatted with US grouping to
            // "1,500,000" and shown as "Rp. 1,500,000".
            double formatSaldo = Double.parseDouble(bill);

            DecimalFormat decimalFormatSaldo = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);

            String formattedSaldo = decimalFormatSaldo.format(formatSaldo);

            Log.d(this.logTag, "New deposito " + this.bill);
            TagihanListrik.setSaldoText("Rp. " + formattedSaldo);
            database.execSQL("UPDATE tabel_setting SET" + " text1=?" + " WHERE kode ='saldo'", new Object[]{this.bill});

            // The raw balance is also written to the MerchantInfo preferences under "balance".
            // commit writes it synchronously.
            SharedPreferences sp1 = getSharedPreferences("MerchantInfo", MODE_PRIVATE);

            SharedPreferences.Editor Ed = sp1.edit();

            Ed.putString("balance", bill);

            Ed.commit();
        }
        finish();
    }

    /**
     * Sends the payment request and loads the reply into the activity's fields. onPreExecute shows
     * the blocking loading dialog, doInBackground does the network call and parsing, and
     * onPostExecute chooses among the error, timeout, update, device-change and normal result
     * paths.
     */
    private class PaymentSubmitTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... aurl) {
            // The reply is cleared first, so a failed request leaves "" rather than a stale body.
            // onPostExecute depends on that.
            prosesBayarListrik.this.paymentResponse = "";
            String paramIdMerchant = MerchantHelper.getMerchantData(prosesBayarListrik.this, "idm");
            String paramPinMerchant = MerchantHelper.getMerchantData(prosesBayarListrik.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarListrik.this, "tn");
            try {
                String getURL = prosesBayarListrik.this.payUrl;
                // The request XML is built by string concatenation. The local tracecode goes in as
                // tracekey. Account numbers, amounts, refs and inquirycode come from the extras,
                // and the GPS, mock-location and penalty values are appended at the end.
                String urlParameters = ("<transaction><transactioncode>" + "pasti-pembayaran" + "</transactioncode><custno>") + MerchantHelper.getMerchantData(prosesBayarListrik.this, "idm") + "</custno><custnohp>" + MerchantHelper.getMerchantData(prosesBayarListrik.this, "nh") + "</custnohp><custimei>" + MerchantHelper.getMerchantData(prosesBayarListrik.this, "imei") + "</custimei><guid>" + MerchantHelper.getUniqueId(prosesBayarListrik.this, "-") + "</guid><custpin>" + MerchantHelper.getMerchantData(prosesBayarListrik.this, "pn") + "</custpin><versionkey>" + prosesBayarListrik.this.versionKey + "</versionkey><imei>" + prosesBayarListrik.this.session.getImei() + "</imei><tracekey>" + prosesBayarListrik.this.tracecode + "</tracekey><userid>" + paramIdMerchant + "</userid><userpin>" + paramPinMerchant + "</userpin><signature>" + "YOUR_SIGNATURE" + "</signature><referencecode>" + "921837236491823718237918237" + "</referencecode><productcode>" + prosesBayarListrik.this.productcode + "</productcode><applicable>" + prosesBayarListrik.this.metode_transaksi + "</applicable><accnumber1>" + prosesBayarListrik.this.accnumber1 + "</accnumber1><accnumber2>" + prosesBayarListrik.this.accnumber2 + "</accnumber2><accnumber3>" + prosesBayarListrik.this.accnumber3 + "</accnumber3><contactnumber>" + prosesBayarListrik.this.contactnumber + "</contactnumber><nominal>" + prosesBayarListrik.this.Nominal + "</nominal><adminfee>" + prosesBayarListrik.this.adminfee + "</adminfee><adminfeejatis>" + prosesBayarListrik.this.adminfeejatis + "</adminfeejatis><ref1>" + prosesBayarListrik.this.ref1 + "</ref1><ref2>" + prosesBayarListrik.this.ref2 + "</ref2><ref3>" + prosesBayarListrik.this.ref3 + "</ref3><inquirycode>" + prosesBayarListrik.this.inquirycode + "</inquirycode><POWERCONSUMINGCATEGORY>" + prosesBayarListrik.this.powerconsumingcategory + "</POWERCONSUMINGCATEGORY><SUBSCRIBERSEGMENTATION>" + prosesBayarListrik.this.subscribersegmentation + "</SUBSCRIBERSEGMENTATION><gpslat>" +

                        prosesBayarListrik.this.lat + "</gpslat><gpslong>" +

                        prosesBayarListrik.this.longitude + "</gpslong><mocklocation>" +

                        prosesBayarListrik.this.mocklocation + "</mocklocation><ispinalty>" +

                        prosesBayarListrik.this.ispinalty + "</ispinalty><pinalty>" +

                        prosesBayarListrik.this.pinalty + "</pinalty></transaction>";
                StringBuilder response = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL(getURL);
                    // The read timeout is 180 × 1000 = 180000 ms and the connect timeout is 10000
                    // ms, so a silent server can hold this task for up to about three minutes
                    // before the timeout path runs.
                    int timeoutConnection = Integer.parseInt("180");

                    // An HttpsURLConnection is used when the URL text contains "https". The
                    // request setup that follows is the same in both branches.
                    if (getURL.contains("https")) {
                        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                        activeConn = connection;

                        connection.setReadTimeout(timeoutConnection * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(urlParameters.length()));
                        String newkeyapi = MerchantHelper.getMerchantData(prosesBayarListrik.this, "tn");
                        // Each request carries the merchant's "tn" value in this header, read
                        // again at the moment of sending.
                        connection.setRequestProperty("x-toko-pintar-key", newkeyapi);

                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        // The body is written and the writer closed before getInputStream is
                        // called. Reading the input stream is what triggers the exchange and
                        // surfaces HTTP errors as IOException.
                        PrintWriter writer = new PrintWriter(new BufferedOutputStream(connection.getOutputStream()));
                        writer.write(urlParameters);
                        writer.flush();
                        writer.close();
                        // Reply lines are appended without line breaks. That is fine for both the
                        // XML parse and the JSON error check below.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        while (true) {
                            String line = reader.readLine();
                            if (line != null) {
                                response.append(line);
                            } else {
                                break;
                            }
                        }
                        reader.close();
                    } else {
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeoutConnection * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(urlParameters.length()));
                        String newkeyapi = MerchantHelper.getMerchantData(prosesBayarListrik.this, "tn");
                        connection.setRequestProperty("x-toko-pintar-key", newkeyapi);

                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        PrintWriter writer = new PrintWriter(new BufferedOutputStream(connection.getOutputStream()));
                        writer.write(urlParameters);
                        writer.flush();
                        writer.close();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        while (true) {
                            String line = reader.readLine();
                            if (line != null) {
                                response.append(line);
                            } else {
                                break;
                            }
                        }
                        reader.close();
                    }
                    // paymentResponse is assigned only after the whole body has been read. An
                    // exception part-way through therefore leaves it as "".
                    prosesBayarListrik.this.paymentResponse = response.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The connection is released whether or not the exchange succeeded.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }
                // A reply containing {"status":"ERR" is treated as a JSON error. It is only logged
                // here and is never parsed as XML.
                if (prosesBayarListrik.this.paymentResponse.contains("{\"status\":\"ERR\"")) {
                    Log.d("PLS_TRACE", "RES Prabayar JSON nih " + prosesBayarListrik.this.paymentResponse);
                } else {
                    try {
                        // An empty or malformed body throws during parse. The exception is
                        // printed, and the fields keep whatever values they held before.
                        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(prosesBayarListrik.this.paymentResponse));
                        Document doc = builder.parse(is);

                        // getElementsByTagName searches all descendants, and each lookup takes the
                        // first match. If a reply held several transaction-status elements, the
                        // last one's values would win.
                        NodeList nodes = doc.getElementsByTagName("transaction-status");
                        for (int i = 0; i < nodes.getLength(); i++) {
                            Element element = (Element) nodes.item(i);

                            NodeList line = element.getElementsByTagName("tracecode");
                            if (line.getLength() > 0) {
                                Element subline = (Element) line.item(0);
                                prosesBayarListrik.this.tracecodeprint = prosesBayarListrik.getElementText(subline);
                            }

                            line = element.getElementsByTagName("transactionstatus");
                            if (line.getLength() > 0) {
                                Element subline = (Element) line.item(0);
                                // rc and statuscode are both set from transactionstatus.
                                // processResult and onPostExecute branch on rc, while
                                // saveTransaksi reads statuscode.
                                prosesBayarListrik.this.rc = prosesBayarListrik.getElementText(subline);
                                prosesBayarListrik.this.statuscode = prosesBayarListrik.this.rc;
                            }

                            line = element.getElementsByTagName("transactiontime");
                            if (line.getLength() > 0) {
                                Element subline = (Element) line.item(0);
                                prosesBayarListrik.this.transactiontime = prosesBayarListrik.getElementText(subline);
                            }

                            line = element.getElementsByTagName("inquirycode");
                            if (line.getLength() > 0) {
                                Element subline = (Element) line.item(0);
                                prosesBayarListrik.this.responseInquirycode = prosesBayarListrik.getElementText(subline);
                            }

                            line = element.getElementsByTagName("responsecode");
                            if (line.getLength() > 0) {
                                Element subline = (Element) line.item(0);
                                prosesBayarListrik.this.responsecode = prosesBayarListrik.getElementText(subline);
                            }

                            line = element.getElementsByTagName("referencecode");
                            if (line.getLength() > 0) {
                                Element subline = (Element) line.item(0);
                                prosesBayarListrik.this.referencecode = prosesBayarListrik.getElementText(subline);
                            }

                            line = element.getElementsByTagName("responsestatus");
                            if (line.getLength() > 0) {
                                Element subline = (Element) line.item(0);
                                prosesBayarListrik.this.responsestatus = prosesBayarListrik.getElementText(subline);
                            }

                            line = element.getElementsByTagName("responsetime");
                            if (line.getLength() > 0) {
                                Element subline = (Element) line.item(0);
                                prosesBayarListrik.this.responsetime = prosesBayarListrik.getElementText(subline);
                            }

                            line = element.getElementsByTagName("accnumber1");
                            if (line.getLength() > 0) {
                                Element subline = (Element) line.item(0);
                                prosesBayarListrik.this.resultAccnumber1 = prosesBayarListrik.getElementText(subline);
                            }

                            line = element.getElementsByTagName("accnumber2");
                            if (line.getLength() > 0) {
                                Element subline = (Element) line.item(0);
                                prosesBayarListrik.this.resultAccnumber2 = prosesBayarListrik.getElementText(subline);
                            }

                            line = element.getElementsByTagName("accnumber3");
                            if (line.getLength() > 0) {
                                Element subline = (Element) line.item(0);
                                prosesBayarListrik.this.resultAccnumber3 = prosesBayarListrik.getElementText(subline);
                            }

                            line = element.getElementsByTagName("contactnumber");
                            if (line.getLength() > 0) {
                                Element subline = (Element) line.item(0);
                                prosesBayarListrik.this.responseContactnumber = prosesBayarListrik.getElementText(subline);
                            }

                            // The reply's balance goes into bill, which finishWithBalance later
                            // stores and shows.
                            line = element.getElementsByTagName("balance");
                            if (line.getLength() > 0) {
                                Element subline = (Element) line.item(0);
                                prosesBayarListrik.this.bill = prosesBayarListrik.getElementText(subline);
                            }

                            line = element.getElementsByTagName("nominal");
                            if (line.getLength() > 0) {
                                Element subline = (Element) line.item(0);
                                prosesBayarListrik.this.price = prosesBayarListrik.getElementText(subline);
                            }

                            line = element.getElementsByTagName("adminfee");
                            if (line.getLength() > 0) {
                                Element subline = (Element) line.item(0);
                                prosesBayarListrik.this.responseAdminfee = prosesBayarListrik.getElementText(subline);
                            }

                            line = element.getElementsByTagName("billingperiod");
                            if (line.getLength() > 0) {
                                Element subline = (Element) line.item(0);
                                prosesBayarListrik.this.responseBillingperiod = prosesBayarListrik.getElementText(subline);
                            }

                            line = element.getElementsByTagName("ref1");
                            if (line.getLength() > 0) {
                                Element subline = (Element) line.item(0);
                                prosesBayarListrik.this.responseRef1 = prosesBayarListrik.getElementText(subline);
                            }

                            line = element.getElementsByTagName("ref2");
                            if (line.getLength() > 0) {
                                Element subline = (Element) line.item(0);
                                prosesBayarListrik.this.responseRef2 = prosesBayarListrik.getElementText(subline);
                            }

                            line = element.getElementsByTagName("ref3");
                            if (line.getLength() > 0) {
                                Element subline = (Element) line.item(0);
                                prosesBayarListrik.this.responseRef3 = prosesBayarListrik.getElementText(subline);
                            }

                            line = element.getElementsByTagName("Info");
                            if (line.getLength() > 0) {
                                Element subline = (Element) line.item(0);
                                prosesBayarListrik.this.info = prosesBayarListrik.getElementText(subline);
                            }

                            // When the reply has no ispinalty tag, "NULL" is stored, so the print
                            // screen receives a value rather than an earlier one.
                            try {
                                line = element.getElementsByTagName("ispinalty");
                                if (line.getLength() > 0) {
                                    Element subline = (Element) line.item(0);
                                    prosesBayarListrik.this.ispinaltyResult = prosesBayarListrik.getElementText(subline);
                                } else {
                                    prosesBayarListrik.this.ispinaltyResult = "NULL";
                                }
                            } catch (Exception ex) {
                            }
                            // pinalty likewise falls back to "NULL", both when the tag is missing
                            // and on any exception while reading it.
                            try {
                                line = element.getElementsByTagName("pinalty");
                                if (line.getLength() > 0) {
                                    Element subline = (Element) line.item(0);
                                    prosesBayarListrik.this.pinaltyResult = prosesBayarListrik.getElementText(subline);
                                } else {
                                    prosesBayarListrik.this.pinaltyResult = "NULL";
                                }
                            } catch (Exception ex) {
                                prosesBayarListrik.this.pinaltyResult = "NULL";
                            }

                            // daya and tarif come from the first POWERCONSUMINGCATEGORY and
                            // SUBSCRIBERSEGMENTATION under this transaction-status element, or "-"
                            // when a tag is absent. Without any additionaldata both are "-", which
                            // later makes Info read "- /- VA".
                            NodeList additional = element.getElementsByTagName("additionaldata");
                            if (additional.getLength() > 0) {
                                for (int b = 0; b < additional.getLength(); b++) {
                                    NodeList category = element.getElementsByTagName("POWERCONSUMINGCATEGORY");
                                    if (category.getLength() > 0) {
                                        Element subline = (Element) category.item(0);
                                        prosesBayarListrik.this.daya = prosesBayarListrik.getElementText(subline);
                                    } else {
                                        prosesBayarListrik.this.daya = "-";
                                    }

                                    NodeList segmentation = element.getElementsByTagName("SUBSCRIBERSEGMENTATION");
                                    if (segmentation.getLength() > 0) {
                                        Element subline = (Element) segmentation.item(0);
                                        prosesBayarListrik.this.tarif = prosesBayarListrik.getElementText(subline);
                                    } else {
                                        prosesBayarListrik.this.tarif = "-";
                                    }
                                }
                            } else {
                                daya = "-";
                                tarif = "-";
                            }

                            // infolpi is stored from the reply but is not passed to any screen in
                            // this file.
                            line = element.getElementsByTagName("infolpi");
                            if (line.getLength() > 0) {
                                Element subline = (Element) line.item(0);
                                prosesBayarListrik.this.infolpi = prosesBayarListrik.getElementText(subline);
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } catch (Exception e4) {
            }
            // The result value is unused, because every outcome is communicated through the
            // activity's fields.
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            Log.d(prosesBayarListrik.this.logTag, "PLS_TRACE - Done onPostExecute Prabayar");
            // A JSON error ends the attempt: the loading dialog is dismissed and MerchantHelper
            // shows the message with the "finish" action. The pending rows are not updated on this
            // path.
            if (prosesBayarListrik.this.paymentResponse.contains("{\"status\":\"ERR\"")) {

                prosesBayarListrik.this.dialog.dismiss();

                // A "[" anywhere in the body is taken to mean the error carries an array of
                // messages.
                if (prosesBayarListrik.this.paymentResponse.contains("[")) {
                    prosesBayarListrik.this.session.showJsonErrorArray("finish", prosesBayarListrik.this.paymentResponse);
                } else {
                    prosesBayarListrik.this.session.showJsonMessage("finish", prosesBayarListrik.this.paymentResponse);
                }

            } else if (prosesBayarListrik.this.paymentResponse.equals("") || prosesBayarListrik.this.paymentResponse == null) {
                // An empty body is treated as a timeout. The transaction is saved as pending
                // ("002") with the local time, and isretry "02" keeps saveTransaksi from finishing
                // the activity on the code-002 path. The user is then asked whether to run a
                // manual check.
                Log.d(prosesBayarListrik.this.logTag, "PLS_TRACE - response_pulsa == null");
                Toast.makeText(prosesBayarListrik.this, "TIME OUT!",
                        Toast.LENGTH_LONG).show();

                prosesBayarListrik.this.transactiontime = prosesBayarListrik.this.createdTime;
                prosesBayarListrik.this.statuscode = "002";
                prosesBayarListrik.this.isretry = "02";
                // With statuscode "002" and isretry "02", this refreshes the balance and opens the
                // message screen. Without print mode it also shows the "Transaksi terkirim" toast,
                // because rc is not "890".
                prosesBayarListrik.this.saveTransaksi("SUKSES");
                prosesBayarListrik.this.dialog.dismiss();

                AlertDialog dialog0 = new AlertDialog.Builder(prosesBayarListrik.this).create();
                dialog0.setTitle("Koneksi Terputus");
                dialog0.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                // "Ya" starts TransactionCheckTask, which queries by the local tracecode, because
                // no server tracecode was ever received.
                dialog0.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        new TransactionCheckTask().execute(new String[0]);
                        dialog.dismiss();
                    }
                });
                // "Tidak" leaves the pending rows as they are and closes the activity, pointing
                // the user to the transaction history.
                dialog0.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        dialog.dismiss();
                        Toast.makeText(prosesBayarListrik.this,
                                "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();

                        prosesBayarListrik.this.finish();
                    }
                });
                dialog0.show();
            } else {
                Log.d(prosesBayarListrik.this.logTag, "PLS_TRACE - response_pulsa != null");

                // Code 890 saves the rows as GAGAL with code 890 and offers to open the app's
                // store listing. Both buttons end the activity.
                if ("890".equals(prosesBayarListrik.this.rc)) {
                    Toast.makeText(prosesBayarListrik.this, "Update Aplikasi!", Toast.LENGTH_LONG).show();
                    prosesBayarListrik.this.dialog.dismiss();
                    prosesBayarListrik.this.statuscode = "890";
                    prosesBayarListrik.this.isretry = "02";
                    prosesBayarListrik.this.saveTransaksi("GAGAL");
                    AlertDialog dialog0 = new AlertDialog.Builder(prosesBayarListrik.this).create();
                    dialog0.setTitle("Update Aplikasi!");
                    dialog0.setMessage("Transaksi anda gagal. Silahkan update aplikasi sebelum melakukan transaksi");
                    dialog0.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int pos) {

                            dialog.dismiss();

                            String appPackageName = prosesBayarListrik.this.getPackageName();
                            Log.d("PCN", appPackageName);
                            try {
                                // The market: scheme is tried first. If no app handles it, the
                                // same package id is opened on the Play Store website instead.
                                prosesBayarListrik.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                prosesBayarListrik.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                            prosesBayarListrik.this.finish();
                        }
                    });
                    dialog0.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int pos) {
                            dialog.dismiss();
                            Toast.makeText(prosesBayarListrik.this,
                                    "Transaksi anda gagal silahkan update aplikasi secara manual pada menu Saya", Toast.LENGTH_LONG).show();

                            prosesBayarListrik.this.finish();
                        }
                    });
                    dialog0.show();
                } else if ("900".equals(prosesBayarListrik.this.rc)) {
                    // Code 900 saves the rows as GAGAL with code 900. The following non-cancelable
                    // alert only offers to log out, which opens LoginActivity and closes this one.
                    prosesBayarListrik.this.dialog.dismiss();
                    prosesBayarListrik.this.statuscode = "900";
                    prosesBayarListrik.this.isretry = "02";
                    prosesBayarListrik.this.saveTransaksi("GAGAL");

                    AlertDialog dialog0 = new AlertDialog.Builder(prosesBayarListrik.this).create();
                    dialog0.setTitle("Device Berbeda!");
                    dialog0.setMessage("Anda telah mengganti device untuk akun ini, silahkan login di device yg terdaftar.");
                    dialog0.setButton(DialogInterface.BUTTON_POSITIVE, "Log out", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int pos) {

                            dialog.dismiss();
                            Intent myIntent = new Intent(prosesBayarListrik.this, LoginActivity.class);
                            prosesBayarListrik.this.startActivity(myIntent);
                            prosesBayarListrik.this.finish();
                        }
                    });
                    dialog0.setCancelable(false);
                    dialog0.show();
                } else {
                    // Every other code goes to processResult, which handles 203 or schedules the
                    // delayed status query.
                    prosesBayarListrik.this.processResult();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog is stored in the shared dialog field, so that processResult, the
            // status tasks and the error paths can dismiss it later. It cannot be cancelled by the
            // back key or an outside touch.
            super.onPreExecute();

            LayoutInflater inflater = LayoutInflater.from(prosesBayarListrik.this);
            View v = inflater.inflate(R.layout.pls_loading, null);

            prosesBayarListrik.this.dialog = new Dialog(prosesBayarListrik.this, R.style.ThemeCustomDialog2);
            prosesBayarListrik.this.dialog.setContentView(v);

            ImageView siapboss = (ImageView) v.findViewById(R.id.siapboss);

            siapboss.setImageResource(R.drawable.siapboss_lp);

            prosesBayarListrik.this.dialog.setCancelable(false);
            prosesBayarListrik.this.dialog.setCanceledOnTouchOutside(false);

            prosesBayarListrik.this.dialog.show();
        }
    }

    /**
     * The manual status check, started from the "Ya" button of a connection-lost dialog. It
     * queries by the locally generated tracecode, parses the reply like the payment reply but
     * without the penalty tags, and saves the result unless the reply is empty or reports code
     * 889.
     */
    private class TransactionCheckTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... aurl) {
            // statusResponse is cleared first, so an empty value after the request means nothing
            // arrived.
            prosesBayarListrik.this.statusResponse = "";
            String paramIdMerchant = MerchantHelper.getMerchantData(prosesBayarListrik.this, "idm");
            String paramPinMerchant = MerchantHelper.getMerchantData(prosesBayarListrik.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarListrik.this, "tn");

            try {
                Log.d(prosesBayarListrik.this.logTag, "PLS_TRACE cekTransaksi TRY");
                String getURL = prosesBayarListrik.this.statusUrl;
                // The status request uses the local tracecode, the merchant credentials and
                // producttype "Tagihan".
                String urlParameters = ("<transaction><transactioncode>" + "pasti-cek-status" + "</transactioncode><custno>") + MerchantHelper.getMerchantData(prosesBayarListrik.this, "idm") + "</custno><custnohp>" + MerchantHelper.getMerchantData(prosesBayarListrik.this, "nh") + "</custnohp><custimei>" + MerchantHelper.getMerchantData(prosesBayarListrik.this, "imei") + "</custimei><guid>" + MerchantHelper.getUniqueId(prosesBayarListrik.this, "-") + "</guid><custpin>" + MerchantHelper.getMerchantData(prosesBayarListrik.this, "pn") + "</custpin><tracecode>" + prosesBayarListrik.this.tracecode + "</tracecode><userid>" + paramIdMerchant + "</userid><userpin>" + paramPinMerchant + "</userpin><signature>" + "YOUR_SIGNATURE" + "</signature><referencecode>" + "921837236491823718237918237" + "</referencecode><producttype>" + "Tagihan" + "</producttype></transaction>";
                StringBuilder response = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL(getURL);
                    int timeoutConnection = Integer.parseInt("180");
                    if (getURL.contains("https")) {
                        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                        activeConn = connection;

                        connection.setReadTimeout(timeoutConnection * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(urlParameters.length()));
                        String newkeyapi = MerchantHelper.getMerchantData(prosesBayarListrik.this, "tn");
                        connection.setRequestProperty("x-toko-pintar-key", newkeyapi);

                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        PrintWriter writer = new PrintWriter(new BufferedOutputStream(connection.getOutputStream()));
                        writer.write(urlParameters);
                        writer.flush();
                        writer.close();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        while (true) {
                            String line = reader.readLine();
                            if (line != null) {
                                response.append(line);
                            } else {
                                break;
                            }
                        }
                        reader.close();
                    } else {
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeoutConnection * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(urlParameters.length()));
                        String newkeyapi = MerchantHelper.getMerchantData(prosesBayarListrik.this, "tn");
                        connection.setRequestProperty("x-toko-pintar-key", newkeyapi);

                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        PrintWriter writer = new PrintWriter(new BufferedOutputStream(connection.getOutputStream()));
                        writer.write(urlParameters);
                        writer.flush();
                        writer.close();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        while (true) {
                            String line = reader.readLine();
                            if (line != null) {
                                response.append(line);
                            } else {
                                break;
                            }
                        }
                        reader.close();
                    }

                    prosesBayarListrik.this.statusResponse = response.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }
                // Parsing is attempted even after a failed request. An empty body then throws, the
                // exception is printed, and onPostExecute sees "" and takes the timeout path.
                try {
                    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(prosesBayarListrik.this.statusResponse));
                    Document doc = builder.parse(is);

                    // Fields are read the same way as in the payment reply, and rc and statuscode
                    // are updated together. ispinaltyResult and pinaltyResult are not touched, so
                    // any values from the payment reply carry over.
                    NodeList nodes = doc.getElementsByTagName("transaction-status");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element element = (Element) nodes.item(i);

                        NodeList line = element.getElementsByTagName("tracecode");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.tracecodeprint = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("transactionstatus");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.rc = prosesBayarListrik.getElementText(subline);
                            prosesBayarListrik.this.statuscode = prosesBayarListrik.this.rc;
                        }

                        line = element.getElementsByTagName("transactiontime");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.transactiontime = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("inquirycode");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.responseInquirycode = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("responsecode");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.responsecode = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("referencecode");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.referencecode = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("responsestatus");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.responsestatus = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("responsetime");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.responsetime = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("accnumber1");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.resultAccnumber1 = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("accnumber2");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.resultAccnumber2 = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("accnumber3");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.resultAccnumber3 = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("contactnumber");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.responseContactnumber = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("balance");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.bill = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("nominal");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.price = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("adminfee");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.responseAdminfee = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("billingperiod");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.responseBillingperiod = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("ref1");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.responseRef1 = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("ref2");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.responseRef2 = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("ref3");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.responseRef3 = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("Info");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.info = prosesBayarListrik.getElementText(subline);
                        }

                        // daya and tarif follow the same rules as in the payment reply, with "-"
                        // for any missing tag.
                        NodeList additional = element.getElementsByTagName("additionaldata");
                        if (additional.getLength() > 0) {
                            for (int b = 0; b < additional.getLength(); b++) {
                                NodeList category = element.getElementsByTagName("POWERCONSUMINGCATEGORY");
                                if (category.getLength() > 0) {
                                    Element subline = (Element) category.item(0);
                                    prosesBayarListrik.this.daya = prosesBayarListrik.getElementText(subline);
                                } else {
                                    prosesBayarListrik.this.daya = "-";
                                }

                                NodeList segmentation = element.getElementsByTagName("SUBSCRIBERSEGMENTATION");
                                if (segmentation.getLength() > 0) {
                                    Element subline = (Element) segmentation.item(0);
                                    prosesBayarListrik.this.tarif = prosesBayarListrik.getElementText(subline);
                                } else {
                                    prosesBayarListrik.this.tarif = "-";
                                }
                            }
                        } else {
                            daya = "-";
                            tarif = "-";
                        }

                        line = element.getElementsByTagName("infolpi");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.infolpi = prosesBayarListrik.getElementText(subline);
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e4) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            // An empty reply dismisses the dialog and closes the activity. The history rows keep
            // the pending state written by the timeout path.
            Log.d(prosesBayarListrik.this.logTag, "PLS_TRACE cekTransaksi done");
            if (prosesBayarListrik.this.statusResponse.equals("") || prosesBayarListrik.this.statusResponse == null) {
                Log.d(prosesBayarListrik.this.logTag, "PLS_TRACE cekTransaksi-response_status_pulsa transaksi tdk ada");
                Toast.makeText(prosesBayarListrik.this,
                        "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();

                prosesBayarListrik.this.dialog.dismiss();

                prosesBayarListrik.this.finish();
            } else {
                // Code 889 is reported as a failed transaction caused by the connection, and the
                // activity closes without updating the rows.
                if (prosesBayarListrik.this.statuscode.equals("889")) {

                    Toast.makeText(prosesBayarListrik.this,
                            "Transaksi anda gagal, cek koneksi anda", Toast.LENGTH_LONG).show();
                    prosesBayarListrik.this.dialog.dismiss();
                    prosesBayarListrik.this.finish();

                } else {
                    // Any other code is written to both rows through saveTransaksi, which then
                    // routes the user by that code.
                    prosesBayarListrik.this.isrecheck = "02";
                    prosesBayarListrik.this.saveTransaksi("STATUS");
                    prosesBayarListrik.this.dialog.dismiss();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // A new loading dialog replaces the shared dialog field. Later dismiss calls close
            // this dialog and not the earlier one.
            super.onPreExecute();

            LayoutInflater inflater = LayoutInflater.from(prosesBayarListrik.this);
            View v = inflater.inflate(R.layout.start_loading, null);

            prosesBayarListrik.this.dialog = new Dialog(prosesBayarListrik.this, R.style.ThemeCustomDialog2);
            prosesBayarListrik.this.dialog.setContentView(v);

            prosesBayarListrik.this.dialog.setCancelable(false);
            prosesBayarListrik.this.dialog.setCanceledOnTouchOutside(false);

            prosesBayarListrik.this.dialog.show();
        }
    }

    /**
     * The automatic status query scheduled by processResult 15 seconds after the payment reply. It
     * queries by the server's tracecode and saves the result through saveTransaksi. If the reply
     * is empty, it offers the manual TransactionCheckTask instead.
     */
    private class StatusQueryTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... aurl) {
            // Clearing statusResponse lets onPostExecute tell a failed request from a received
            // reply.
            prosesBayarListrik.this.statusResponse = "";
            String paramIdMerchant = MerchantHelper.getMerchantData(prosesBayarListrik.this, "idm");
            String paramPinMerchant = MerchantHelper.getMerchantData(prosesBayarListrik.this, "pn");
            MerchantHelper.getMerchantData(prosesBayarListrik.this, "tn");
            try {
                String getURL = prosesBayarListrik.this.statusUrl;
                // tracecodeprint is the tracecode echoed back in the payment reply. It stays null
                // if that reply had no tracecode tag.
                String urlParameters = ("<transaction><transactioncode>" + "pasti-cek-status" + "</transactioncode><custno>") + MerchantHelper.getMerchantData(prosesBayarListrik.this, "idm") + "</custno><custnohp>" + MerchantHelper.getMerchantData(prosesBayarListrik.this, "nh") + "</custnohp><custimei>" + MerchantHelper.getMerchantData(prosesBayarListrik.this, "imei") + "</custimei><guid>" + MerchantHelper.getUniqueId(prosesBayarListrik.this, "-") + "</guid><custpin>" + MerchantHelper.getMerchantData(prosesBayarListrik.this, "pn") + "</custpin><tracecode>" + prosesBayarListrik.this.tracecodeprint + "</tracecode><userid>" + paramIdMerchant + "</userid><userpin>" + paramPinMerchant + "</userpin><signature>" + "YOUR_SIGNATURE" + "</signature><referencecode>" + "921837236491823718237918237" + "</referencecode><producttype>" + "Tagihan" + "</producttype></transaction>";
                StringBuilder response = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    URL url = new URL(getURL);
                    int timeoutConnection = Integer.parseInt("180");

                    if (getURL.contains("https")) {
                        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                        activeConn = connection;

                        connection.setReadTimeout(timeoutConnection * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(urlParameters.length()));
                        String newkeyapi = MerchantHelper.getMerchantData(prosesBayarListrik.this, "tn");
                        connection.setRequestProperty("x-toko-pintar-key", newkeyapi);

                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        PrintWriter writer = new PrintWriter(new BufferedOutputStream(connection.getOutputStream()));
                        writer.write(urlParameters);
                        writer.flush();
                        writer.close();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        while (true) {
                            String line = reader.readLine();
                            if (line != null) {
                                response.append(line);
                            } else {
                                break;
                            }
                        }
                        reader.close();
                    } else {
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        activeConn = connection;
                        connection.setReadTimeout(timeoutConnection * 1000);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("charset", "utf-8");
                        connection.setRequestProperty("Content-Length", String.valueOf(urlParameters.length()));
                        String newkeyapi = MerchantHelper.getMerchantData(prosesBayarListrik.this, "tn");
                        connection.setRequestProperty("x-toko-pintar-key", newkeyapi);

                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        PrintWriter writer = new PrintWriter(new BufferedOutputStream(connection.getOutputStream()));
                        writer.write(urlParameters);
                        writer.flush();
                        writer.close();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        while (true) {
                            String line = reader.readLine();
                            if (line != null) {
                                response.append(line);
                            } else {
                                break;
                            }
                        }
                        reader.close();
                    }
                    prosesBayarListrik.this.statusResponse = response.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }
                try {
                    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(prosesBayarListrik.this.statusResponse));
                    Document doc = builder.parse(is);

                    NodeList nodes = doc.getElementsByTagName("transaction-status");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element element = (Element) nodes.item(i);

                        NodeList line = element.getElementsByTagName("tracecode");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.tracecodeprint = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("transactionstatus");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            // Only statuscode is updated here, not rc. saveTransaksi's 890 check
                            // therefore still sees the payment reply's code.
                            prosesBayarListrik.this.statuscode = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("transactiontime");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.transactiontime = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("inquirycode");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.responseInquirycode = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("responsecode");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.responsecode = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("referencecode");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.referencecode = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("responsestatus");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.responsestatus = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("responsetime");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.responsetime = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("accnumber1");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.resultAccnumber1 = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("accnumber2");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.resultAccnumber2 = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("accnumber3");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.resultAccnumber3 = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("contactnumber");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.responseContactnumber = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("balance");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.bill = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("nominal");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.price = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("adminfee");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.responseAdminfee = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("billingperiod");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.responseBillingperiod = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("ref1");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.responseRef1 = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("ref2");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.responseRef2 = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("ref3");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.responseRef3 = prosesBayarListrik.getElementText(subline);
                        }

                        line = element.getElementsByTagName("Info");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.info = prosesBayarListrik.getElementText(subline);
                        }

                        NodeList additional = element.getElementsByTagName("additionaldata");
                        if (additional.getLength() > 0) {
                            for (int b = 0; b < additional.getLength(); b++) {
                                NodeList category = element.getElementsByTagName("POWERCONSUMINGCATEGORY");
                                if (category.getLength() > 0) {
                                    Element subline = (Element) category.item(0);
                                    prosesBayarListrik.this.daya = prosesBayarListrik.getElementText(subline);
                                } else {
                                    prosesBayarListrik.this.daya = "-";
                                }

                                NodeList segmentation = element.getElementsByTagName("SUBSCRIBERSEGMENTATION");
                                if (segmentation.getLength() > 0) {
                                    Element subline = (Element) segmentation.item(0);
                                    prosesBayarListrik.this.tarif = prosesBayarListrik.getElementText(subline);
                                } else {
                                    prosesBayarListrik.this.tarif = "-";
                                }
                            }
                        } else {
                            daya = "-";
                            tarif = "-";
                        }

                        line = element.getElementsByTagName("infolpi");
                        if (line.getLength() > 0) {
                            Element subline = (Element) line.item(0);
                            prosesBayarListrik.this.infolpi = prosesBayarListrik.getElementText(subline);
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e4) {
            }
            // Results are passed through the activity fields, as in the other tasks.
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            Log.d(prosesBayarListrik.this.logTag, "PLS_TRACE S2 TANPA Print");
            // An empty reply dismisses the loading dialog left over from PaymentSubmitTask and
            // offers the manual check. That check runs against the rows still marked pending.
            if (prosesBayarListrik.this.statusResponse.equals("") || prosesBayarListrik.this.statusResponse == null) {
                Log.d(prosesBayarListrik.this.logTag, "PLS_TRACE Status 2 response_status_pulsa tdk ada");
                Toast.makeText(prosesBayarListrik.this,
                        "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                prosesBayarListrik.this.dialog.dismiss();

                AlertDialog dialog = new AlertDialog.Builder(prosesBayarListrik.this).create();
                dialog.setTitle("Koneksi Terputus");
                dialog.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        // The manual check queries by the local tracecode, which stays valid even
                        // if the server's tracecode was never received.
                        new TransactionCheckTask().execute(new String[0]);
                        dialog.dismiss();
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        dialog.dismiss();
                        Toast.makeText(prosesBayarListrik.this,
                                "Silahkan cek transaksi anda di riwayat transaksi dan mutasi", Toast.LENGTH_LONG).show();

                        prosesBayarListrik.this.finish();
                    }
                });

                dialog.show();
            } else {
                Log.d(prosesBayarListrik.this.logTag, "PLS_TRACE Status 2 response_status_pulsa ada");
                Log.d(prosesBayarListrik.this.logTag, "PLS_TRACE Status 2 response prabayar cek " + prosesBayarListrik.this.statusResponse);
                Log.d(prosesBayarListrik.this.logTag, "PLS_TRACE Status 2 cek status pasti" + prosesBayarListrik.this.statuscode);
                Log.d(prosesBayarListrik.this.logTag, "PLS_TRACE Status 2 CEK END " + prosesBayarListrik.this.statuscode);
                // The code from this query decides the final row status and screen. isretry is
                // still "01" here, so code "002" also opens the print or message screen and
                // finishes.
                prosesBayarListrik.this.saveTransaksi("TIMEOUT");
                // This dismisses the PaymentSubmitTask loading dialog, which stayed visible
                // through the 15-second wait.
                prosesBayarListrik.this.dialog.dismiss();
                Log.d(prosesBayarListrik.this.logTag, "PRINT_PLS CEK END " + prosesBayarListrik.this.statuscode);
            }
        }

        @Override
        protected void onPreExecute() {
            // No dialog is created here; the payment task's loading dialog is still showing.
            super.onPreExecute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the database and session, copies every intent extra into fields, and starts the
        // payment flow only on a fresh creation.
        super.onCreate(savedInstanceState);

        // Only initializes FirebaseAnalytics; the instance is not kept.
        FirebaseAnalytics.getInstance(this);
        // database is the handle used by every insert, update and delete in this activity.
        // dataSyncHelper is opened here and closed in onDestroy.
        dbHelper = new DatabaseHelper(this);
        dataSyncHelper = new DataSyncHelper(this);
        dataSyncHelper.open();
        database = dbHelper.getReadableDatabase();
        session = new MerchantHelper(this);

        // datetime comes from the session and is written unchanged into both history rows at
        // insert and at update.
        this.datetime = this.session.currentDateTime();

        // These extras carry the inquiry results from the previous screen. They feed both the
        // request XML and the history rows.
        this.printflag = getIntent().getStringExtra("print");
        this.intentTracecode = getIntent().getStringExtra("tracecode");
        this.requestTransactiontime = getIntent().getStringExtra("transactiontime");
        this.inquirycode = getIntent().getStringExtra("inquirycode");
        this.inquiryexpired = getIntent().getStringExtra("inquiryexpired");
        this.Nominal = getIntent().getStringExtra("nominal");
        this.adminfee = getIntent().getStringExtra("adminfee");
        this.adminfeejatis = getIntent().getStringExtra("adminfeeori");
        this.residentName = getIntent().getStringExtra("accname");
        this.billingperiod = getIntent().getStringExtra("billingperiod");
        this.ref1 = getIntent().getStringExtra("ref1");
        this.ref2 = getIntent().getStringExtra("ref2");
        this.ref3 = getIntent().getStringExtra("ref3");
        this.productcode = getIntent().getStringExtra("productcode");
        this.accnumber1 = getIntent().getStringExtra("accnumber1");
        this.accnumber2 = getIntent().getStringExtra("accnumber2");
        this.accnumber3 = getIntent().getStringExtra("accnumber3");
        this.contactnumber = getIntent().getStringExtra("contactnumber");
        this.tanggalTagihan = getIntent().getStringExtra("inquiry_tanggal_tagihan");
        this.nama_toko = getIntent().getStringExtra("inquiry_nama_toko");
        this.alamat_toko = getIntent().getStringExtra("inquiry_alamat_toko");
        this.pin = getIntent().getStringExtra("pin");
        this.inquiryNominal = getIntent().getStringExtra("inquiry_nominal");
        this.inquiryAdminfee = getIntent().getStringExtra("inquiry_adminfee");
        this.new_total_bayar = getIntent().getStringExtra("inquiry_total_bayar");

        this.printflag = getIntent().getStringExtra("print");

        // provider_name is used as display_product in both tables and as the provider name on the
        // print screen.
        this.namaPenyedia = getIntent().getStringExtra("provider_name");
        try {
            // Each try block assigns its extras. The catch defaults are used only if reading the
            // intent throws.
            this.metode_transaksi = getIntent().getStringExtra("metode_transaksi");
        } catch (Exception e) {
            this.metode_transaksi = "saldo";
        }
        try {
            this.powerconsumingcategory = getIntent().getStringExtra("POWERCONSUMINGCATEGORY");
            this.subscribersegmentation = getIntent().getStringExtra("SUBSCRIBERSEGMENTATION");
        } catch (Exception e) {
            this.powerconsumingcategory = "-";
            this.subscribersegmentation = "-";
        }
        try {
            // The penalty extras are what the payment request sends. The reply's own penalty
            // values are kept separately in ispinaltyResult and pinaltyResult.
            this.ispinalty = getIntent().getStringExtra("ispinalty");
            this.pinalty = getIntent().getStringExtra("pinalty");
            Log.d("HPLN_PASCA", "PROSES " + this.ispinalty + " " + this.pinalty);
        } catch (Exception e) {
            this.ispinalty = "NULL";
            this.pinalty = "0";
        }

        try {
            // GPS coordinates and the mock-location flag are passed through unchanged into gpslat,
            // gpslong and mocklocation.
            this.lat = getIntent().getStringExtra("lat");
            this.longitude = getIntent().getStringExtra("long");
            this.mocklocation = getIntent().getStringExtra("mocklocation");
        } catch (Exception e) {
            this.lat = "0";
            this.longitude = "0";
            this.mocklocation = "2";
        }

        // The payment starts only when there is no saved state. A recreated activity finishes
        // instead, so it does not insert new rows or submit the payment a second time.
        if (savedInstanceState == null) {
            checkConnection();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the helper opened in onCreate before the activity is torn down.
        dataSyncHelper.close();
        super.onDestroy();
    }
}
