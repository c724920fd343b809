/*
 * Runs one prepaid electricity token purchase inside a single activity. onCreate reads the order
 * from intent extras and calls insertTempTrans, then checkConnection, then insertTransaksiRecords:
 * these stop a repeated customer-and-product pair, require a network, and write pending history
 * rows keyed by a trace key before MyAsyncTask posts the XML purchase request. The reply is parsed
 * into shared fields, and onPostExecute and handleStatusCode branch on them: they fail the order
 * at once, schedule StatusCheckTask to poll by the server's trace code, or pass straight to
 * saveTransaksi. saveTransaksi rewrites both history rows, then opens the print screen, a token
 * dialog, a message screen or a failure alert, while updateBalanceAndFinish and refreshBalance
 * push the new balance into the settings table and the balance display. CheckTransactionTask is
 * the manual re-check offered when a reply is lost, and it looks the order up by the locally built
 * trace key.
 */
package lpi.myboss.IsiPls.TokenListrik;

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
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;
import lpi.myboss.Fungsi.DialogMessageImage;
import lpi.myboss.IsiPls.ProductPulsa.TrxPulsa;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.Setting.Setting;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.util2.MerchantHelper;

/**
 * All transaction state lives in fields of this activity, so the background tasks, delayed
 * runnables and dialog callbacks read and overwrite the same values. statusCode in particular is
 * written by handleStatusCode, by the reply branches of MyAsyncTask and by both status-check
 * parsers. saveTransaksi acts on whatever value was written last, so the order in which these
 * steps run decides what ends up in the history tables.
 */
public class prosesPlsListrik extends Activity {

    // ========== HTTP & Network ==========
    final String statusUrl = MerchantHelper.replaceBaseUrl(this,MerchantHelper.trxMutationUrl);
    /**
     * Both URLs are resolved when the instance is constructed, before onCreate, by passing the
     * activity to MerchantHelper.replaceBaseUrl. transactionUrl receives the purchase request and
     * statusUrl receives both status-check requests; each request opens an HttpsURLConnection only
     * when its URL text contains https.
     */
    final String transactionUrl = MerchantHelper.replaceBaseUrl(this,MerchantHelper.buyPulsaUrl);
    int timeoutMillis = 60000;

    // ========== Database ==========
    SQLiteDatabase db;
    /**
     * dbHelper supplies the SQLite handle opened in onCreate, and the temp, history, pulsa
     * history, product master and settings tables are all read and written through that one db
     * field. Inside the XML parsers a local variable also named db shadows it.
     */
    DatabaseHelper dbHelper;
    /**
     * Opened in onCreate and closed in onDestroy, so its lifetime matches the activity's.
     */
    private DataSyncHelper syncHelper;

    // ========== Merchant Info ==========
    String balance, userId, storeName, storeAddress, appVersion = "3.0.250219.0";

    // ========== Transaction Flags ==========
    String printFlag, retryFlag = "01", statusFlag = "01", failFlag = "01";
    int retryCount;

    // ========== Transaction Data ==========
    String nominal, phoneNumber, info, price, snId, dateTime, infoLpi, paymentMethod = "saldo";
    /**
     * provider, productCode and productName come from intent extras. transactionTime holds the
     * server's time string, transactionTimeRaw holds the local dd.MM.yy HH:mm time written into
     * the pending rows, and transactionTimeText holds whichever of the two saveTransaksi finally
     * stores and shares.
     */
    String provider, productCode, transactionTime, transactionTimeText, transactionTimeRaw, productName;
    /**
     * Comes from the uuid extra and, followed by the merchant id, forms traceKey; rows are deleted
     * and marked failed by that key, so it is only as distinct per order as the uuid the caller
     * sends.
     */
    String uuid;

    // ========== Inquiry Data ==========
    String inqInquiryCode = "", inqRef1 = "", inqRef2 = "", inqRef3 = "";

    // ========== Transaction Status ==========
    String transactionStatus, statusLabel, statusCode;

    // ========== Response Data ==========
    String pulsaResponse, priceResponse, cekResponse;

    // ========== Trace Codes & IDs ==========
    String traceCode, traceCodeResult, referenceCode, referenceCodeResult;
    /**
     * traceKey is built locally before the request; it keys both history rows and the manual
     * re-check. traceCode (above) is whatever the purchase reply returns, and it is what
     * StatusCheckTask sends. checkedTraceCode and the Result fields are filled only from
     * status-check replies.
     */
    String traceKey, checkedTraceCode;
    /**
     * transactionStatusCode is the status from the purchase reply. It stays null when the reply
     * had no transactionstatus element, and onPostExecute treats that case like a lost reply.
     */
    String transactionStatusCode, transactionTimeResult;
    String accNumber, productCodeResult;
    /**
     * Row ids returned by the two inserts in insertTransaksiRecords; saveTransaksi later updates
     * exactly these rows by rowid, and -1 from either insert abandons the order before anything is
     * sent.
     */
    long riwayatRowId, pulsaRowId;
    /**
     * String copies of the two row ids, compared with the text -1 to detect a failed insert.
     */
    String riwayatRowIdText, pulsaRowIdText;

    // ========== Internal Processing ==========
    MerchantHelper settingsHelper;
    /**
     * cekTransactionTime and cekTransactionStatus are filled by the status-check parsers and
     * passed to the print screen. serialNumber comes from the purchase reply, and handleStatusCode
     * copies it into snId while snId is still empty.
     */
    String cekTransactionTime, cekTransactionStatus, serialNumber;
    /**
     * inquiryCode loses its - default in onCreate and is sent in the first inquirycode element.
     * defaultStatusCode and processingStatus are the pending values, 002 and DALAM PROSES, written
     * into the new history rows.
     */
    String inquiryCode = "-", defaultStatusCode, processingStatus;

    // ========== UI Components ==========
    Toast toast = null;
    /**
     * Shared by MyAsyncTask and CheckTransactionTask, each of which creates a new non-cancelable
     * dialog in onPreExecute. StatusCheckTask creates none and dismisses whichever dialog is
     * current, so it relies on MyAsyncTask having set this field first.
     */
    Dialog loadingDialog;
    /**
     * dialogBuilder, layoutInflater and dialogView are set only in showTokenDialog, which rebuilds
     * them each time it shows a token.
     */
    AlertDialog.Builder dialogBuilder;
    LayoutInflater layoutInflater;
    View dialogView;

    // ========== Location Data ==========
    String latitude, longitude, mockLocation;

    /**
     * Compares the server price with the modal extra and refreshes the product table when they
     * differ. priceResponse must hold a number, because Double.parseDouble throws on null or on
     * text. US grouping is what makes the text comparison work: 20500 formats to 20,500 and
     * becomes Rp. 20,500, which must match the extra exactly to count as unchanged. On a change,
     * the print path only toasts and does not finish, while the other path asks whether to open
     * Setting; an unchanged price finishes at once.
     */
    private void checkPriceUpdate() {
        if (printFlag.equals("1")) {
            double c_harga = Double.parseDouble(priceResponse);
            // getNumberInstance with Locale.US groups thousands with commas and keeps at most
            // three decimals whatever the device locale, so 1500.25 gives 1,500.25.
            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            String c_harga_baru = df.format(c_harga);

            Log.d("PLS_TRACE", "cek hrg - New Hrg" + priceResponse + "-" + c_harga_baru);
            String hrgbaru = "Rp. " + c_harga_baru;

            if (!price.equals("") || price != null) {
                // A changed price updates only the local product row; the catalog itself is not
                // resynced here, and the toast or dialog tells the user to synchronize manually.
                if (!price.equals(hrgbaru)) {
                    db.execSQL("UPDATE tabel_master_product SET harga=? WHERE kode_product =?",
                            new Object[]{hrgbaru, productCode});
                    // No finish follows in this branch. On the print path openPrintActivity has
                    // already started the receipt screen before this check runs, so the activity
                    // stays open behind it.
                    showToast("Update, Silahkan Synchronize manual pada menu Setting");
                }
                else {
                    finish();
                }
            }
            else {
                finish();
            }
        }
        else {
            // The non-print branch formats the price the same way, but on a change it shows a
            // dialog instead of a toast.
            double c_harga = Double.parseDouble(priceResponse);
            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            String c_harga_baru = df.format(c_harga);

            Log.d("New Hrg", priceResponse + "-" + c_harga_baru);
            String hrgbaru = "Rp. " + c_harga_baru;

            if (!price.equals("") || price != null) {
                if (!price.equals(hrgbaru)) {
                    db.execSQL("UPDATE tabel_master_product SET harga=? WHERE kode_product =?",
                            new Object[]{hrgbaru, productCode});

                    // The dialog's two buttons finish the activity, either after opening Setting
                    // or after a reminder toast. The dialog is not made non-cancelable, so
                    // dismissing it with back calls neither listener and leaves the activity open.
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Peringatan!");
                    alertDialog.setMessage("Silahkan Synchronize Data");
                    // Ok starts Setting and then finishes, so this activity is not left underneath
                    // the Setting screen.
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent myIntent = new Intent(prosesPlsListrik.this, Setting.class);
                                    startActivity(myIntent);
                                    finish();
                                }
                            });

                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    showToast("Silahkan Synchronize manual pada menu Setting");
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    alertDialog.show();
                }
                else {
                    finish();
                }
            }
            else {
                finish();
            }
        }
    }

    /**
     * Gate between the duplicate check and the database writes: the pending history rows are
     * written and the request started only when a connected active network exists. Otherwise the
     * order ends with a toast, and the temp row that insertTempTrans just added stays in
     * tabel_temp_trans.
     */
    private void checkConnection() {
        Log.d("01TK_Koneksi", " Cek Koneksi");
        // NetworkChecker only reports whether the active network says it is connected; it does not
        // test that the server answers, so a failed request still lands in the empty-reply branch
        // of MyAsyncTask.
        NetworkChecker networkChecker = new NetworkChecker(this);
        if (networkChecker.isOnline()) {
            insertTransaksiRecords();
            Log.d("TEMP_TRANS", "Token : saveTransaksiTraceKey();");
        }
        else {
            showToast("Cek Koneksi Internet Anda");
            finish();
        }
    }

    /**
     * Handles each purchase reply whose transactionstatus is not one of the codes onPostExecute
     * deals with itself, so transactionStatusCode is non-null on entry. It first seeds statusCode
     * and snId from the reply when they are still empty. It then fails the order for 203 and 892.
     * On the print path, every remaining code is polled with StatusCheckTask after a delay.
     * Without printing, 000 and unlisted codes are saved at once, and the in-progress codes 001 to
     * 003 are polled first so saveTransaksi sees the checked result.
     */
    private void handleStatusCode() {
        if (transactionStatusCode != null) {
            // On the first reply statusCode is still null and takes the reply's code; a non-empty
            // statusCode set earlier is kept as it is.
            if (statusCode == null) {
                statusCode = transactionStatusCode;
                Log.d("PLS_TRACE", "CKCODESTATUS " + statusCode
                        + "-" + transactionStatusCode);
            }
            else {
                if (statusCode.equals("")) {
                    statusCode = transactionStatusCode;
                    Log.d("PLS_TRACE", "CKCODESTATUS " + statusCode
                            + "-" + transactionStatusCode);
                }
            }
        }
        else {
            // Fallback to 002, the same pending code the history rows were created with.
            statusCode = "002";
            Log.d("PLS_TRACE", "CKCODESTATUS " + statusCode
                    + "-" + transactionStatusCode);
        }

        // The purchase reply's serialnumber becomes snId, which saveTransaksi stores and
        // showTokenDialog splits on slashes; a snId already filled in is not replaced.
        if (snId == null) {
            snId = serialNumber;
        }
        else {
            if (snId.equals("")) {
                snId = serialNumber;
            }
        }

        Log.d("PLS_TRACE", "MULAI Looping ");

        // 203 and 892 end the order without saveTransaksi. Both history rows are marked GAGAL with
        // the code written directly, matched by traceKey rather than by row id. No balance update
        // or refresh runs, and the loading dialog is dismissed before finishing.
        if (transactionStatusCode.equals("203")) {
            showToast("Saldo Anda tidak mencukupi untuk melakukan transaksi");
            db.execSQL("UPDATE tabel_riwayat SET status = 'GAGAL' WHERE  tracecode = ?",
                    new Object[]{traceKey});
            db.execSQL("UPDATE tabel_riwayat SET transactionstatus = '203' WHERE  tracecode = ?",
                    new Object[]{traceKey});
            db.execSQL("UPDATE tabel_riwayat_pulsa SET status = 'GAGAL' WHERE  tracecode_transaksi = ?",
                    new Object[]{traceKey});
            db.execSQL("UPDATE tabel_riwayat_pulsa SET statuscode = '203' WHERE  tracecode_transaksi = ?",
                    new Object[]{traceKey});

            loadingDialog.dismiss();
            finish();
        }
        else if (transactionStatusCode.equals("892")) {
            showToast("Anda tidak dapat melakukan transaksi dengan nomor yang sama dan nominal sama.");
            db.execSQL("UPDATE tabel_riwayat SET status = 'GAGAL' WHERE  tracecode = ?",
                    new Object[]{traceKey});
            db.execSQL("UPDATE tabel_riwayat SET transactionstatus = '892' WHERE  tracecode = ?",
                    new Object[]{traceKey});
            db.execSQL("UPDATE tabel_riwayat_pulsa SET status = 'GAGAL' WHERE  tracecode_transaksi = ?",
                    new Object[]{traceKey});
            db.execSQL("UPDATE tabel_riwayat_pulsa SET statuscode = '892' WHERE  tracecode_transaksi = ?",
                    new Object[]{traceKey});

            loadingDialog.dismiss();
            finish();
        }
        else {
            // On the print path every remaining code, 000 included, is confirmed by a status check
            // after 15 seconds before anything is saved or printed.
            if (printFlag.equals("1")) {
                // Handler() binds to the looper of the calling thread. This runs from
                // onPostExecute on the UI thread, so the delayed runnable also runs there, and it
                // then hands the AsyncTask launch to a new plain thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The MyAsyncTask loading dialog stays up during the wait, and
                        // StatusCheckTask dismisses it once its reply has been handled.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                StatusCheckTask statusCheckTask = new StatusCheckTask();
                                statusCheckTask.execute();
                            }
                        });
                        thread.start();
                    }
                }, 15000);
            }
            else if (statusCode.equals("000")) {
                // Without printing, 000 is final: the rows are saved at once, and saveTransaksi
                // goes on to the balance update, the token dialog and the message screen.
                Log.d("PLS_TRACE", "Simpan TIME 0 " + statusCode);

                saveTransaksi("SUKSES");
                loadingDialog.dismiss();
                Log.d("PLS_TRACE", "SUKSES");
            }
            else if (statusCode.equals("001")) {
                // The three pending codes share the same 5-second wait and poll. StatusCheckTask
                // overwrites statusCode with the polled code, so saveTransaksi may record a
                // different outcome than the one this branch started with.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("PLS_TRACE", "CEK TANPA PRINT 1X");
                                StatusCheckTask statusCheckTask = new StatusCheckTask();
                                statusCheckTask.execute();

                                Log.d("PLS_TRACE", statusCode + "-" + transactionStatusCode);
                                Log.d("PLS_TRACE", "1");
                            }
                        });
                        thread.start();
                    }
                }, 5000);
            }
            else if (statusCode.equals("002")) {
                // Same wait and poll as 001; only the code differs.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("PLS_TRACE", "CEK TANPA PRINT 1X");
                                StatusCheckTask statusCheckTask = new StatusCheckTask();
                                statusCheckTask.execute();

                                Log.d("PLS_TRACE", statusCode + "-" + transactionStatusCode);
                                Log.d("PLS_TRACE", "1");
                            }
                        });
                        thread.start();
                    }
                }, 5000);
            }
            else if (statusCode.equals("003")) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("PLS_TRACE", "CEK TANPA PRINT 1X");
                                StatusCheckTask statusCheckTask = new StatusCheckTask();
                                statusCheckTask.execute();

                                Log.d("PLS_TRACE", statusCode + "-" + transactionStatusCode);
                                Log.d("PLS_TRACE", "1");
                            }
                        });
                        thread.start();
                    }
                }, 5000);
            }
            else {
                // Any other code is handed straight to saveTransaksi, whose own mapping records it
                // as GAGAL and shows the failure alert.
                Log.d("PLS_TRACE", "GAGAL " + statusCode);

                saveTransaksi("SUKSES");
                loadingDialog.dismiss();
                Log.d("PLS_TRACE", "SUKSES");
            }
        }
    }

    /**
     * Shown after a successful non-print purchase. It first pushes balance into the display and
     * the settings table. Then, if snId is non-null and not empty, it splits snId on slashes into
     * token number, name, tariff, power and kWh; there must be at least five parts or nextToken
     * throws NoSuchElementException. The amount paid is the nominal plus a fixed 3000: Rp. 20,000
     * becomes 20000, then 23000, shown as Rp. 23,000. SHARE builds a plain-text receipt and OK
     * finishes the activity.
     */
    private void showTokenDialog() {
        // Same balance update as updateBalanceAndFinish but without writing SharedPreferences, and
        // skipped entirely when the reply carried no balance.
        if (balance != null && !balance.equals("")) {
            double c_balance = Double.parseDouble(balance);
            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            String c_balance_baru = df.format(c_balance);

            Log.d("New deposito", balance);
            String deposit = "Rp. " + c_balance_baru;
            try {
                // Any exception from the static TrxPulsa.updateBalance is caught and printed, so
                // the settings-table update below still runs.
                TrxPulsa.updateBalance(deposit);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // text1 of the row whose kode is saldo keeps the raw balance string, not the Rp. text.
            db.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='saldo'", new Object[]{balance});
        }

            if (snId.length() > 0) {
                dialogBuilder = new AlertDialog.Builder(this);
                layoutInflater = getLayoutInflater();

                dialogView = layoutInflater.inflate(R.layout.dialog_token, null);
                dialogBuilder.setView(dialogView);

                dialogBuilder.setCancelable(true);
                dialogBuilder.setTitle("Token Listrik");

                // The expected layout is token/name/tariff/power/kWh, and any further parts are
                // ignored. StringTokenizer skips empty parts, so a doubled slash shifts every
                // later field one place to the left.
                StringTokenizer stringTokenizer = new StringTokenizer(snId, "/");
                String numero_listrik_awal = stringTokenizer.nextToken();
                String nama_listrik = stringTokenizer.nextToken();
                String tarif_listrik = stringTokenizer.nextToken();
                String daya_listrik = stringTokenizer.nextToken();
                String jumlah_kwh = stringTokenizer.nextToken();
                String tarif_daya = tarif_listrik + "/" + daya_listrik;
                // Strips the Rp. prefix and the comma grouping so Integer.parseInt can read the
                // value; any other character, such as a decimal point, makes parseInt throw.
                String rpNominal = nominal.replace("Rp. ","")
                        .replace(",","");
                // The 3000 added here is the amount printed as the fixed Admin Bank line in the
                // shared receipt text.
                double tot = Integer.parseInt(rpNominal) + 3000;
                double c_rpBayar = Double.parseDouble(String.valueOf(tot));
                DecimalFormat df1 = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                String df1_hrgbaru = df1.format(c_rpBayar);
                String rpBayar = "Rp. " + df1_hrgbaru;

                // The customer number shown as ID PEL is phoneNumber, taken from the nohp extra.
                TextView id_pel = (TextView) dialogView.findViewById(R.id.idpel);
                id_pel.setText(phoneNumber);
                TextView nama = (TextView) dialogView.findViewById(R.id.nama);
                nama.setText(nama_listrik);
                TextView tarifdaya = (TextView) dialogView.findViewById(R.id.tarifdaya);
                tarifdaya.setText(tarif_daya);
                TextView rp_bayar = (TextView) dialogView.findViewById(R.id.rpbayar);
                rp_bayar.setText(rpBayar);
                TextView nominal_listrik = (TextView) dialogView.findViewById(R.id.nominal);
                nominal_listrik.setText(nominal);
                TextView kwh = (TextView) dialogView.findViewById(R.id.kwh);
                kwh.setText(jumlah_kwh);
                TextView token = (TextView) dialogView.findViewById(R.id.token);
                token.setText(numero_listrik_awal);

                // SHARE is registered as the negative button. The dialog closes after the click
                // and the activity stays open, whereas OK finishes it.
                dialogBuilder.setNegativeButton("SHARE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // transactionTimeText, transactionStatus and storeName are read when the
                        // button is clicked, by which time saveTransaksi has set the first two.
                        String str_mutasi = "Elektronik Struk " + storeName + "\n"
                                + "Transaksi Token Listrik (" + transactionTimeText + ")" + "\n"
                                + "ID PEL : " + phoneNumber + "\n"
                                + "Nama : " + nama_listrik + "\n"
                                + "Tarif/Daya : " + tarif_daya + "\n"
                                + "Rp. Bayar : " + rpBayar + "\n"
                                + "Nominal : " + nominal + "\n"
                                + "Jml KWH : " + jumlah_kwh + "\n"
                                + "Admin Bank : Rp. 3,000" + "\n"
                                + "Status : " + transactionStatus + "\n"
                                + "Nomor Token : " + numero_listrik_awal;

                        settingsHelper.shareText(str_mutasi);
                    }
                });

                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        finish();
                    }
                });

                dialogBuilder.show();
            }
            else {
                // Without a serial number there is nothing to show, so a toast only points the
                // user to the history.
                showToast("Transaksi terkirim, silahkan cek riwayat");
            }
    }

    /**
     * Duplicate guard run once from onCreate. If tabel_temp_trans already has a row for this
     * customer number and product code, the activity finishes without sending anything. Otherwise
     * a row with the current dateTime is added and the flow continues to checkConnection. An
     * exception, for example a missing table, is only logged, and the activity stays open with
     * nothing started.
     */
    private void insertTempTrans() {
        try {
            String selectQuery = "SELECT * FROM " + "tabel_temp_trans" + " WHERE "
                    + "nomor_pelanggan" + " =? AND " + "productcode"
                    + " = ?";

            // String.valueOf turns a null phoneNumber or productCode into the text null, so the
            // query still runs and matches that literal.
            Cursor cursor = db.rawQuery(selectQuery,
                    new String[]{String.valueOf(phoneNumber), String.valueOf(productCode)});
            int cursorCount = cursor.getCount();

            if (cursorCount>0){
                int cursorArr = 0;
                cursor.moveToPosition(cursorArr);

                Log.d("TEMP_TRANS", "Token : insertTrans Ada");
                Log.d("TEMP_TRANS", "Token : hit block!!");
                cursor.close();
                // A matching row means an order for this customer and product is already recorded,
                // so this one is dropped with only a log entry and no message.
                finish();
            }
            else {
                cursor.close();
                ContentValues values = new ContentValues();
                values.put("nomor_pelanggan", phoneNumber);
                values.put("productcode", productCode);
                values.put("datetime", dateTime);
                // The temp row's id sits in riwayatRowId only briefly; insertTransaksiRecords
                // overwrites it with the history row id before saveTransaksi uses it.
                riwayatRowId = db.insert("tabel_temp_trans", null, values);

                Log.d("TEMP_TRANS", "Token : insertTrans Tambah");

                checkConnection();
                Log.d("TEMP_TRANS", "Token : cekKoneksi(); call");
            }
        }
        catch(Exception e) {
            // This catch covers the query, the insert and the synchronous chain through
            // checkConnection and insertTransaksiRecords up to starting the request task, so an
            // exception anywhere there is only logged here.
            e.printStackTrace();
            Log.d("TEMP_TRANS", "Token : Table doesn't exist : " + e.getMessage());
        }
    }

    /**
     * Hands the receipt fields to printStukListrik with request code 100. It mixes purchase-reply
     * values (transactionTime, traceCode, transactionStatusCode) with status-check values
     * (cekTransactionTime, cekTransactionStatus, statusCode). After starting it, codes 000 to 003
     * go through updateBalanceAndFinish, which can finish this activity once the price check is
     * done. Other codes only refresh the balance in the background.
     */
    private void openPrintActivity() {
        Intent myIntent = new Intent(prosesPlsListrik.this, printStukListrik.class);
        myIntent.putExtra("nama_toko", storeName);
        myIntent.putExtra("alamat_toko", storeAddress);
        myIntent.putExtra("prabayar_transactiontime", transactionTime);
        myIntent.putExtra("cek_transactiontime", cekTransactionTime);
        myIntent.putExtra("provider", provider);
        myIntent.putExtra("nohp", phoneNumber);
        myIntent.putExtra("nominal", nominal);
        myIntent.putExtra("codeProduct", productCode);
        myIntent.putExtra("namaProduct", productName);
        myIntent.putExtra("cek_transactionstatus", cekTransactionStatus);
        // snId holds the status-check serialnumber when that reply had one, and otherwise the
        // purchase reply's serial.
        myIntent.putExtra("cek_serialnumber", snId);
        myIntent.putExtra("prabayar_tracecode", traceCode);
        myIntent.putExtra("prabayar_transactionstatus", transactionStatusCode);
        myIntent.putExtra("cek_statuscode", statusCode);
        startActivityForResult(myIntent, 100);
        Log.d("PLS_TRACE", "print "
                + storeName + "|"
                + storeAddress + "|"
                + transactionTime + "|"
                + cekTransactionTime + "|"
                + provider + "|"
                + phoneNumber + "|"
                + nominal + "|"
                + productCode + "|"
                + productName + "|"
                + cekTransactionStatus + "|"
                + snId + "|"
                + traceCode + "|"
                + transactionStatusCode + "|"
                + statusCode);

        // For 000 to 003 the balance and price update run right after the print screen is started,
        // while it is coming up.
        if (statusCode.equals("000") || statusCode.equals("001")
                || statusCode.equals("002") || statusCode.equals("003")) {
            updateBalanceAndFinish();
        }
        else {
            refreshBalance();
        }
    }

    /**
     * Asks MerchantHelper for the current balance and applies it in the callback. When the status
     * is OK, the raw value goes into tabel_setting and the Rp.-formatted value into TrxPulsa; any
     * other status is only logged. Unlike updateBalanceAndFinish, it writes no SharedPreferences
     * and does not finish the activity, which suits paths where a dialog is still waiting for an
     * answer.
     */
    private void refreshBalance() {
        MerchantHelper funbs = new MerchantHelper(this);
        funbs.refreshBalance(new MerchantHelper.ResultCallback() {
            @Override
            public void onResult(String status, String balance) {
                try {
                    Log.d("REFSALDO", "Status " + status);
                    if (status.equals("OK")) {
                        Log.d("REFSALDO", "FRS " + balance);

                        // A null or non-numeric balance throws here and is caught by the outer
                        // catch, which skips both updates.
                        double c_balance = Double.parseDouble(balance);
                        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                        String c_balance_baru = df.format(c_balance);
                        String deposit = "Rp. " + c_balance_baru;

                        db.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='saldo'", new Object[]{balance});
                        try {
                            TrxPulsa.updateBalance(deposit);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        Log.d("REFSALDO", "NULL FRS " + balance);
                    }
                }
                catch(Exception e) {
                    Log.e("REFSALDO", e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Final write for each outcome that reaches it. It picks the display time, maps statusCode to
     * a status word and label, updates the two history rows created by insertTransaksiRecords by
     * their row ids, and then chooses what the user sees. That choice depends on printFlag and
     * statusCode, and for 002 also on retryFlag. Callers must set statusCode first, because the
     * mapping calls equals on it unconditionally.
     */
    private void saveTransaksi(String status) {
        Log.d("PLS_TRACE", "saveTransaksi - UPDATE");
        Log.d("LOGWKT", "saveTransaksi " + transactionTime);
        Log.d("LOGWKT", "saveTransaksi " + transactionTimeRaw);

        // Without a server time, for example after a lost reply, the local transactionTimeRaw
        // written at insert time is kept.
        if (transactionTime == null || transactionTime.equals("")) {
            transactionTimeText = transactionTimeRaw;
        }
        else {
            // The server time is read as twelve digits in the order yyMMddHHmmSS and rewritten as
            // dd.MM.yy HH:mm, so the last two digits never reach the stored text. A string the
            // pattern cannot parse falls back to transactionTimeRaw.
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmSS");
            try {
                Date mDate = sdf.parse(transactionTime);
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd.MM.yy HH:mm");
                transactionTimeText = sdf1.format(mDate);
                Log.d("LOGWKT", "OKE " +  transactionTimeText);
            }
            catch (Exception e) {
                e.printStackTrace();
                transactionTimeText = transactionTimeRaw;
                Log.d("LOGWKT", "ERR " + transactionTimeText);
            }
            Log.d("LOGWKT", "RESULT " + transactionTimeText + " - " + transactionTimeRaw);
            Log.d("LOGWKT", "saveTransaksi - " + transactionTimeText);
        }
        Log.d("PLS_TRACE", "saveTransaksi - " + transactionTimeText);

        // 1000 to 1004 open the session dialog with the server's infolpi text and are recorded as
        // GAGAL; the reply branch that sets these codes also opens that dialog before calling
        // here.
        if (statusCode.equals("1000") || statusCode.equals("1001")
                || statusCode.equals("1002") || statusCode.equals("1003") || statusCode.equals("1004")) {
            new MerchantHelper(this)
                    .showSessionDialog(infoLpi);
            transactionStatus = "GAGAL";
            statusLabel = "gagal";
        }
        else {
            // 000 maps to SUKSES. 001 to 003 map to DALAM PROSES with the label terkirim. Every
            // other code, including 890, 891, 897 and 900 set by the reply branches, maps to
            // GAGAL.
            if (!statusCode.equals("000")) {
                if (statusCode.equals("001") || statusCode.equals("002") || statusCode.equals("003")) {
                    transactionStatus = "DALAM PROSES";
                    statusLabel = "terkirim";
                }
                else {
                    transactionStatus = "GAGAL";
                    statusLabel = "GAGAL";
                }
            }
            else {
                transactionStatus = "SUKSES";
                statusLabel = "SUKSES";
            }
        }

        if (riwayatRowIdText.equals("") && (riwayatRowIdText == null || pulsaRowIdText.equals(""))
                && pulsaRowIdText == null) {
            showToast("Transaksi GAGAL UPDATE, silahkan cek Riwayat");
        }
        else {
            try {
                // info keeps only the part of snId before the first slash, the token number for a
                // token reply. An empty snId is stored as it is, and a null snId throws, which the
                // catch turns into a single space.
                if (snId.length() > 0) {
                    StringTokenizer stringTokenizer = new StringTokenizer(snId, "/");
                    info = stringTokenizer.nextToken();
                }
                else {
                    info = snId;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                info = " ";
            }

            ContentValues riwayatValues = new ContentValues();
            riwayatValues.put("accnumber", phoneNumber);
            riwayatValues.put("nominal", nominal);
            riwayatValues.put("transactiontime", transactionTimeText);
            riwayatValues.put("transactionstatus", statusCode);
            riwayatValues.put("status", transactionStatus);
            riwayatValues.put("display_product", productName);
            riwayatValues.put("info", info);
            riwayatValues.put("detail_transaksi", "pulsa_listrik");
            riwayatValues.put("datetime", dateTime);
            // Updates by the row id captured at insert rather than by traceKey, so exactly the two
            // rows created for this order change.
            db.update("tabel_riwayat", riwayatValues,
                    "rowid=" + riwayatRowId, null);

            ContentValues values = new ContentValues();
            values.put("nohp", phoneNumber);
            values.put("nominal", nominal);
            values.put("harga", price);
            values.put("wkt_transaksi", transactionTimeText);
            // wkt_sukses is cleared to empty, replacing the single space written at insert.
            values.put("wkt_sukses", "");
            values.put("tracecode_transaksi", traceKey);
            values.put("status", transactionStatus);
            values.put("statuscode", statusCode);
            values.put("snid", snId);
            values.put("datetime", dateTime);
            db.update("tabel_riwayat_pulsa", values,
                    "rowid=" + pulsaRowId, null);
        }

        Log.d("PLS_TRACE", "saveTransaksi - statuscode : " + statusCode);
        // Print path: 000, 001 and 003 open the receipt screen, and so does 002 unless retryFlag
        // is 02, which the lost-reply branches and the 896 branch set. Those 002 cases show the
        // message screen instead, and every other code shows the failure alert.
        if (printFlag.equals("1")) {
            if (statusCode.equals("000")) {
                openPrintActivity();
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 000");
            }
            else {
                if (statusCode.equals("001")) {
                    openPrintActivity();
                    Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 001");
                }
                else {
                    if (statusCode.equals("002")) {
                        // True for any retryFlag other than 02; retryFlag starts as 01 and is only
                        // ever set to 02.
                        if (retryFlag.equals("01") || !retryFlag.equals("02")) {
                            openPrintActivity();
                            Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                        }
                        else {
                            // After a lost or rejected reply nothing is printed: the balance is
                            // refreshed in the background and the message screen shows the
                            // terkirim label.
                            refreshBalance();
                            openMessageDialog("Transaksi Anda", statusLabel, "");
                        }
                    }
                    else {
                        if (statusCode.equals("003")) {
                            openPrintActivity();
                            Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 003");
                        }
                        else {
                            Log.d("PLS_TRACE", "saveTransaksi - SIMPAN GAGAL Transaksi");

                            failFlag = "02";

                            refreshBalance();

                            // The alert's OK finishes the activity; the balance refresh requested
                            // above runs independently and only updates the table and TrxPulsa.
                            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                            alertDialog.setTitle("Transaksi Gagal");
                            alertDialog.setMessage("Transaksi yang anda lakukan GAGAL, silahkan cek riwayat dan mutasi untuk informasi lengkap.");
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                            alertDialog.show();
                        }
                    }
                }
            }
        }
        else {
            // Non-print 000 runs three steps in order: balance and price update, then the token
            // dialog, then the message screen started on top.
            if (statusCode.equals("000")) {
                updateBalanceAndFinish();
                showTokenDialog();
                openMessageDialog("Transaksi Anda", statusLabel, "");
            }
            else {
                if (statusCode.equals("001")) {
                    updateBalanceAndFinish();

                    openMessageDialog("Transaksi Anda", statusLabel, "");
                }
                else {
                    if (statusCode.equals("002")) {
                        if (retryFlag.equals("01") || !retryFlag.equals("02")) {
                            updateBalanceAndFinish();

                            openMessageDialog("Transaksi Anda", statusLabel, "");
                            Log.d("PLS_TRACE", "saveTransaksi - SIMPAN 002");
                        }
                        else {
                            // A lost reply without printing shows terkirim on the message screen
                            // and refreshes the balance without finishing, so the order stays
                            // pending in the history.
                            openMessageDialog("Transaksi Anda", statusLabel, "");

                            refreshBalance();
                        }
                    }
                    else {
                        if (statusCode.equals("003")) {
                            updateBalanceAndFinish();

                            openMessageDialog("Transaksi Anda", statusLabel, "");
                        }
                        else {
                            failFlag = "02";

                            // Same failure alert as on the print path; here it is shown before the
                            // balance refresh is requested.
                            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                            alertDialog.setTitle("Transaksi Gagal");
                            alertDialog.setMessage("Transaksi yang anda lakukan GAGAL, silahkan cek riwayat dan mutasi untuk informasi lengkap.");
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                            alertDialog.show();
                            refreshBalance();
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the pending record for this order before anything is sent. traceKey is the uuid
     * extra followed by the merchant id from MerchantHelper, so uuid abc and id 77 give abc77. A
     * row with 002 and DALAM PROSES and the local time goes into both tabel_riwayat and
     * tabel_riwayat_pulsa. If either insert fails, rows with that key are deleted from both tables
     * and the activity finishes; otherwise MyAsyncTask sends the purchase.
     */
    private void insertTransaksiRecords() {
        Log.d("PLS_TRACE", "Simpan Transaksi");
        String custId = MerchantHelper.getMerchantData(this, "idm");
        traceKey = uuid + custId;
        Log.d("PLS_TRACE","PLS_TRACE " + traceKey);
        defaultStatusCode = "002";
        processingStatus = "DALAM PROSES";
        // Default-locale dd.MM.yy HH:mm is the same text format saveTransaksi produces from the
        // server time, so both sources look alike in the history.
        transactionTimeRaw = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault())
                .format(new Date());

        ContentValues riwayatValues = new ContentValues();
        riwayatValues.put("tracecode", traceKey);
        riwayatValues.put("accnumber", phoneNumber);
        riwayatValues.put("nominal", nominal);
        riwayatValues.put("transactiontime", transactionTimeRaw);
        riwayatValues.put("transactionstatus", defaultStatusCode);
        riwayatValues.put("status", processingStatus);
        riwayatValues.put("display_product", productName);
        riwayatValues.put("info", " ");
        riwayatValues.put("detail_transaksi", "pulsa_listrik");
        riwayatValues.put("datetime", dateTime);
        riwayatRowId = db.insert("tabel_riwayat", null, riwayatValues);

        ContentValues pulsaValues = new ContentValues();
        pulsaValues.put("nohp", phoneNumber);
        pulsaValues.put("nominal", nominal);
        // The single spaces for price, success time and serial number are placeholders that
        // saveTransaksi overwrites.
        pulsaValues.put("harga", " ");
        pulsaValues.put("wkt_transaksi", transactionTimeRaw);
        pulsaValues.put("wkt_sukses", " ");
        pulsaValues.put("tracecode_transaksi", traceKey);
        pulsaValues.put("status", processingStatus);
        pulsaValues.put("statuscode", defaultStatusCode);
        pulsaValues.put("snid", " ");
        pulsaValues.put("datetime", dateTime);
        pulsaRowId = db.insert("tabel_riwayat_pulsa", null, pulsaValues);

        riwayatRowIdText = String.valueOf(riwayatRowId);
        pulsaRowIdText = String.valueOf(pulsaRowId);

        // db.insert returns -1 on failure, so -1 from either table means the order was not fully
        // recorded; it is abandoned before any request is sent.
        if (riwayatRowIdText.equals("-1") || pulsaRowIdText.equals("-1")) {
            if (riwayatRowIdText.equals("") && (riwayatRowIdText == null || pulsaRowIdText.equals(""))
                    && pulsaRowIdText == null) {
                if (!riwayatRowIdText.equals("") || riwayatRowIdText != null) {
                    db.delete("tabel_riwayat", "tracecode=?", new String[]{traceKey});
                }
                else if (!pulsaRowIdText.equals("") || pulsaRowIdText != null) {
                    db.delete("tabel_riwayat_pulsa", "tracecode_transaksi=?", new String[]{traceKey});
                }
            }
            else {
                // Deletes by traceKey from both tables, which removes whichever of the two rows
                // was written.
                db.delete("tabel_riwayat", "tracecode=?", new String[]{traceKey});
                db.delete("tabel_riwayat_pulsa", "tracecode_transaksi=?", new String[]{traceKey});
            }
            showToast("Transaksi GAGAL dilakukan, silahkan coba kembali");
            finish();
        }
        else {
            // Because the request runs only after both rows exist, every purchase that is sent has
            // history rows for saveTransaksi to update.
            MyAsyncTask myAsyncTask = new MyAsyncTask();
            myAsyncTask.execute();
            Log.d("TEMP_TRANS", "Token : MyAsyncTask Call");
        }
    }

    /**
     * Opens DialogMessageImage as a separate screen with a title, a message and a detail, no image
     * or QR code, the provider code and the product kind pulsa; this activity is not finished
     * here.
     */
    private void openMessageDialog(String title, String message, String detail) {
        Intent dialogPls = new Intent(this, DialogMessageImage.class);
        dialogPls.putExtra("title", title);
        dialogPls.putExtra("message", message);
        dialogPls.putExtra("detail", detail);
        dialogPls.putExtra("image", "null");
        dialogPls.putExtra("qrcode", "no");
        dialogPls.putExtra("qrcode_data", "-");
        dialogPls.putExtra("kode_provider", provider);
        dialogPls.putExtra("jenisproduct", "pulsa");
        startActivity(dialogPls);
    }

    /**
     * Reuses one Toast. While the previous toast is still on screen, it is shown again with its
     * old text and str is dropped; otherwise a new toast with str replaces it. On the first call
     * toast is null, so getView throws and the catch creates the toast.
     */
    private void showToast(String str) {
        try {
            // mengecek apakah toast masih digunakan (tampil di layar)
            if (toast.getView().isShown()) {
                Log.d("TOAST", "SEDANG MUNCUL");
            }
            else {
                // jika tidak maka toast akan di tampilkan dengan teks dari parameter str
                Log.d("TOAST", "SEDANG TIDAK MUNCUL");
                // A toast created here carries str, while the one reused in the branch above keeps
                // whatever text it was made with.
                toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
            }
        }
        catch(Exception e) {
            // terjadi error ketika toast dipanggil sebelumnya belum pernah dipanggil
            Log.d("TOAST", "ERROR MUNCUL");
            // maka toast pun di buatkan dengan teks dari parameter str
            toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Applies the balance from the purchase reply and then runs checkPriceUpdate, which decides
     * whether the activity finishes now or after a dialog. When the reply carried no balance, the
     * activity finishes at once and the price check is skipped. The raw balance goes to
     * tabel_setting and to the MerchantInfo preferences under balance, and the Rp. text goes to
     * TrxPulsa, so 150000 shows as Rp. 150,000.
     */
    public void updateBalanceAndFinish() {
        if (balance == null || balance.equals("")) {
            finish();
        }
        else {
            double c_balance = Double.parseDouble(balance);
            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            String c_balance_baru = df.format(c_balance);
            Log.d("New deposito", balance);
            String deposit = "Rp. " + c_balance_baru;
            try {
                TrxPulsa.updateBalance(deposit);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            db.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='saldo'", new Object[]{balance});
            SharedPreferences prefs = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("balance", balance);
            // commit writes synchronously, so the preference is stored before checkPriceUpdate may
            // finish the activity.
            editor.commit();

            checkPriceUpdate();
        }
    }

    /**
     * Reads the whole order from intent extras and starts the flow through insertTempTrans. No
     * layout is set, so this activity shows only dialogs, toasts and the screens it starts.
     * dateTime is taken once here and written into every row for this order. A missing extra
     * leaves its field null, and that later appears as the text null inside the request XML.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // membuat new instance database
        dbHelper = new DatabaseHelper(this);
        syncHelper = new DataSyncHelper(this);
        syncHelper.open();

        // getReadableDatabase returns the writable database unless it can only be opened
        // read-only, and all inserts, updates and deletes here go through it.
        db = dbHelper.getReadableDatabase();
        settingsHelper = new MerchantHelper(this);
        // Taken once, so the temp row, both history rows and their later updates share the same
        // datetime value.
        dateTime = settingsHelper.currentDateTime();

        // printFlag is compared with equals in many places, so the print extra has to be present.
        printFlag = getIntent().getStringExtra("print");
        phoneNumber = getIntent().getStringExtra("nohp");
        nominal = getIntent().getStringExtra("awal");
        price = getIntent().getStringExtra("modal");
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        provider = getIntent().getStringExtra("provider");
        productCode = getIntent().getStringExtra("codeProduct");
        productName = getIntent().getStringExtra("namaProduct");
        uuid = getIntent().getStringExtra("uuid");
        // The inquiryCode extra replaces the - default, or leaves null if absent.
        inquiryCode = getIntent().getStringExtra("inquiryCode");
        // paymentMethod likewise loses its saldo default and is sent as the applicable element.
        paymentMethod = getIntent().getStringExtra("metode_transaksi");

        Log.d("UUID","get UUID " + uuid);

        try {
            inqInquiryCode = getIntent().getStringExtra("inq_inquirycode");
            inqRef1 = getIntent().getStringExtra("inq_ref1");
            inqRef2 = getIntent().getStringExtra("inq_ref2");
            inqRef3 = getIntent().getStringExtra("inq_ref3");
        }
        catch (Exception e) {
            inqInquiryCode = "";
            inqRef1 = "";
            inqRef2 = "";
            inqRef3 = "";
        }

        try {
            latitude = getIntent().getStringExtra("lat");
            longitude = getIntent().getStringExtra("long");
            mockLocation = getIntent().getStringExtra("mocklocation");
        }
        catch (Exception e) {
            latitude = "0";
            longitude = "0";
            mockLocation = "2";
        }
        // The only entry into the purchase flow; each later step is started by the one before it.
        insertTempTrans();
    }

    /**
     * Holds the context given at construction and asks ConnectivityManager whether an active
     * network is connected.
     */
    public class NetworkChecker {
        private Context context;

        public NetworkChecker(Context context) {
            this.context = context;
        }

        public boolean isOnline() {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo returns null when there is no default network, which counts as
            // offline.
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }

    /**
     * Sends the purchase and records the reply. onPreExecute shows the non-cancelable loading
     * dialog. doInBackground posts the pasti-prabayar XML and copies fields from each
     * transaction-status element into the activity. onPostExecute then branches on the result,
     * dismissing the dialog itself or leaving it to handleStatusCode and the status check.
     */
    private class MyAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Reset to empty, so a failed request leaves an empty reply, not a stale one, for
            // onPostExecute.
            pulsaResponse = "";
            String custId = MerchantHelper.getMerchantData(prosesPlsListrik.this, "idm");
            String custPin = MerchantHelper.getMerchantData(prosesPlsListrik.this, "pn");
            String tokenNumber = MerchantHelper.getMerchantData(prosesPlsListrik.this, "tn");

            try {
                // The inquiry extras are read again from the same intent, giving the same values
                // as in onCreate.
                inqInquiryCode = getIntent().getStringExtra("inq_inquirycode");
                inqRef1 = getIntent().getStringExtra("inq_ref1");
                inqRef2 = getIntent().getStringExtra("inq_ref2");
                inqRef3 = getIntent().getStringExtra("inq_ref3");
            }
            catch (Exception e) {
                inqInquiryCode = "";
                inqRef1 = "";
                inqRef2 = "";
                inqRef3 = "";
            }

            try {
                URL url = null;
                String sendUrl = transactionUrl;

                String data = "";
                // The request carries merchant identity read under the keys idm, nh, imei and pn,
                // the device ids, traceKey, product code, customer number, payment method,
                // location and inquiry references. The inquirycode element appears twice, first
                // with inquiryCode and later with inqInquiryCode.
                data += "<transaction>" +
                        "<transactioncode>pasti-prabayar</transactioncode><custno>"
                        + MerchantHelper.getMerchantData(prosesPlsListrik.this, "idm")
                        + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(prosesPlsListrik.this, "nh")
                        + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(prosesPlsListrik.this, "imei")
                        + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(prosesPlsListrik.this,"-")
                        + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(prosesPlsListrik.this, "pn")
                        + "</custpin>" +
                        "<versionkey>" + appVersion + "</versionkey>" +
                        "<imei>" + settingsHelper.getImei() + "</imei>" +
                        "<tracekey>" + traceKey + "</tracekey>" +
                        "<productcode>" + productCode + "</productcode>" +
                        "<accnumber>" + phoneNumber + "</accnumber>" +
                        "<applicable>" + paymentMethod + "</applicable>" +
                        "<inquirycode>" + inquiryCode + "</inquirycode>" +
                        "<userid>" + custId + "</userid>" +
                        "<userpin>" + custPin + "</userpin>" +
                        "<signature>823745276345267345273645</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "<gpslat>" + latitude + "</gpslat>" +
                        "<gpslong>" + longitude + "</gpslong>" +
                        "<mocklocation>" + mockLocation + "</mocklocation>" +
                        "<inquirycode>" + inqInquiryCode + "</inquirycode>" +
                        "<ref1>" + inqRef1 + "</ref1>" +
                        "<ref2>" + inqRef2 + "</ref2>" +
                        "<ref3>" + inqRef3 + "</ref3>" +
                        "</transaction>";

                StringBuilder response = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    url = new URL(sendUrl);
                    // 180 gives a read timeout of 180000 ms, three minutes, while connecting may
                    // take at most 10 seconds.
                    int timeout = Integer.parseInt("180");
                    // Any URL containing https anywhere in its text is opened as an
                    // HttpsURLConnection; apart from the connection type, the two branches do the
                    // same steps.
                    if (sendUrl.contains("https")) {
                        HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
                        activeConn = conn;
                        conn.setReadTimeout(timeout * 1000);
                        conn.setConnectTimeout(10000);

                        conn.setRequestMethod("POST");

                        conn.setRequestProperty("Content-Type", "application/xml");
                        conn.setRequestProperty("charset", "utf-8");
                        conn.setRequestProperty("Content-Length", String.valueOf(data.length()));
                        // The merchant value stored under the key tn travels in this header with
                        // each request.
                        conn.setRequestProperty("x-toko-pintar-key", tokenNumber);
                        conn.setUseCaches(false);

                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        // The PrintWriter uses the platform default charset, and closing it ends
                        // the request body before the response is read.
                        BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        writer.write(data);
                        writer.flush();
                        writer.close();

                        BufferedReader inserts = new BufferedReader(
                                new InputStreamReader(conn.getInputStream()));

                        String line;
                        // readLine drops line breaks, so the reply is stored as one unbroken line.
                        while ((line = inserts.readLine()) != null) {
                            response.append(line);
                        }
                        inserts.close();
                    }
                    else {
                        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                        activeConn = conn;
                        conn.setReadTimeout(timeout * 1000);
                        conn.setConnectTimeout(10000);

                        conn.setRequestMethod("POST");

                        conn.setRequestProperty("Content-Type", "application/xml");
                        conn.setRequestProperty("charset", "utf-8");
                        conn.setRequestProperty("Content-Length", String.valueOf(data.length()));
                        conn.setRequestProperty("x-toko-pintar-key", tokenNumber);
                        conn.setUseCaches(false);

                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        writer.write(data);
                        writer.flush();
                        writer.close();

                        BufferedReader inserts = new BufferedReader(
                                new InputStreamReader(conn.getInputStream()));

                        String line;
                        while ((line = inserts.readLine()) != null) {
                            response.append(line);
                        }
                        inserts.close();
                    }
                    pulsaResponse = response.toString();
                }
                catch(IOException e) {
                    // An IOException, including a timeout or an HTTP error status thrown by
                    // getInputStream, leaves pulsaResponse empty, which onPostExecute treats as a
                    // lost reply.
                    e.printStackTrace();
                } finally {
                    // disconnect runs after success and after failure, so the connection is
                    // released either way.
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                // An error reply arrives as JSON starting with status ERR and is kept unparsed for
                // onPostExecute; anything else is parsed as XML.
                if (pulsaResponse.contains("{\"status\":\"ERR\"")) {
                    Log.d("PLS_TRACE", "RES Prabayar JSON nih " + pulsaResponse);
                }
                else {
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        // This local db is the XML builder and shadows the SQLite field inside the
                        // try.
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(pulsaResponse));
                        Document doc = db.parse(is);
                        // Each matched element overwrites the same fields, so with several
                        // transaction-status elements the last one wins, and a tag missing from an
                        // element leaves the earlier value.
                        NodeList transactionType = doc.getElementsByTagName("transaction-status");
                        for (int i = 0; i < transactionType.getLength(); i++) {
                            Node nTransaction = transactionType.item(i);
                            Element eTransaction = (Element) nTransaction;

                            NodeList tracecode = eTransaction.getElementsByTagName("tracecode");
                            // Only the first nested tag of each name is read, through
                            // getElementText.
                            if (tracecode.getLength() > 0) {
                                Element eTracecode = (Element) tracecode.item(0);
                                traceCode = getElementText(eTracecode);
                                Log.d("PLS_TRACE_tracecode", "1 " + traceCode);
                            }

                            NodeList transactionstatus = eTransaction.getElementsByTagName("transactionstatus");
                            if (transactionstatus.getLength() > 0) {
                                Element eStatuscode = (Element) transactionstatus.item(0);
                                transactionStatusCode = getElementText(eStatuscode);
                                Log.d("PLS_TRACE_codestatus", "2 " + transactionStatusCode);
                            }

                            NodeList transactiontime = eTransaction.getElementsByTagName("transactiontime");
                            if (transactiontime.getLength() > 0) {
                                Element eTransactiontime = (Element) transactiontime.item(0);
                                transactionTime = getElementText(eTransactiontime);
                                Log.d("PLS_TRACE_time", "3 " + transactionTime);
                            }

                            NodeList serialnumber = eTransaction.getElementsByTagName("serialnumber");
                            if (serialnumber.getLength() > 0) {
                                Element eSerialnumber = (Element) serialnumber.item(0);
                                serialNumber = getElementText(eSerialnumber);
                                Log.d("PLS_TRACE_sn", "4 " + serialNumber);
                            }

                            // harga becomes priceResponse, which checkPriceUpdate later parses as
                            // a number.
                            NodeList harga = eTransaction.getElementsByTagName("harga");
                            if (harga.getLength() > 0) {
                                Element eHarga = (Element) harga.item(0);
                                priceResponse = getElementText(eHarga);
                                Log.d("PLS_TRACE_harga", "5 " + priceResponse);
                            }

                            // balance is the merchant's balance after the purchase, applied by
                            // updateBalanceAndFinish and showTokenDialog.
                            NodeList myBalance = eTransaction.getElementsByTagName("balance");
                            if (myBalance.getLength() > 0) {
                                Element eBalance = (Element) myBalance.item(0);
                                balance = getElementText(eBalance);
                                Log.d("PLS_TRACE_balance", "6 " + balance);
                            }

                            //cek response
                            NodeList pcode = eTransaction.getElementsByTagName("productcode");
                            if (pcode.getLength() > 0) {
                                Element ePcode = (Element) pcode.item(0);
                                productCodeResult = getElementText(ePcode);
                                Log.d("PLS_TRACE_pcode", "7 " + productCodeResult);
                            }

                            NodeList acc = eTransaction.getElementsByTagName("accnumber");
                            if (acc.getLength() > 0) {
                                Element eAcc = (Element) acc.item(0);
                                accNumber = getElementText(eAcc);
                                Log.d("PLS_TRACE_accnumber", "8 " + accNumber);
                            }

                            NodeList refCode = eTransaction.getElementsByTagName("referencecode");
                            if (refCode.getLength() > 0) {
                                Element eRefCode = (Element) refCode.item(0);
                                referenceCode = getElementText(eRefCode);
                                Log.d("PLS_TRACE_refcode", "9 " + referenceCode);
                            }

                            // The infolpi text is what the session dialog shows for codes 1000 to
                            // 1004.
                            NodeList infoLPI = eTransaction.getElementsByTagName("infolpi");
                            if (infoLPI.getLength() > 0) {
                                Element eInfoLPI = (Element) infoLPI.item(0);
                                infoLpi = getElementText(eInfoLPI);
                            }
                        }
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            catch(Exception sendRequestError) {
            }
            // Results travel through the activity's fields, not through the return value, so
            // onPostExecute ignores s.
            return null;
        }

        /**
         * Runs on the UI thread and sorts the reply into outcomes: an ERR JSON reply, a status
         * code handled here, any other code passed to handleStatusCode, and a reply that is empty
         * or has no transactionstatus, which is saved as pending 002 and offers a manual check.
         */
        @Override
        protected void onPostExecute(String s) {
            Log.d("PLS_TRACE", "Done onPostExecute Prabayar");
            // A null reply is handled like a timeout: the local time and code 002 are saved with
            // retryFlag 02, so saveTransaksi shows the in-progress message without printing.
            if (pulsaResponse == null) {
                Log.d("PLS_TRACE", "response_pulsa == null");

                showToast("TIME OUT!");

                transactionTime = transactionTimeRaw;
                statusCode = "002";
                retryFlag = "02";

                saveTransaksi("SUKSES");
                loadingDialog.dismiss();
            }
            else {
                // A usable reply is non-empty and either parsed to a transactionstatus or is the
                // ERR JSON; everything else falls to the lost-connection branch at the end.
                if (!pulsaResponse.equals("") && (transactionStatusCode != null || pulsaResponse.contains("{\"status\":\"ERR\""))) {
                    if (pulsaResponse.contains("{\"status\":\"ERR\"")) {
                        loadingDialog.dismiss();

                        // An ERR reply containing [ is handled as an array of errors, otherwise as
                        // a single message. Both helpers receive finish as their first argument,
                        // and no history row is updated here, so both rows stay pending.
                        if (pulsaResponse.contains("[")) {
                            settingsHelper.showJsonErrorArray("finish",pulsaResponse);

                        }
                        else {
                            settingsHelper.showJsonMessage("finish",pulsaResponse);

                        }
                    }
                    else {
                        Log.d("PLS_TRACE", "response_pulsa != null");

                        // 1000 to 1004 keep the server code as statusCode, so saveTransaksi
                        // records GAGAL and opens the session dialog.
                        if (transactionStatusCode.equals("1000")
                                || transactionStatusCode.equals("1001")
                                || transactionStatusCode.equals("1002")
                                || transactionStatusCode.equals("1003")
                                || transactionStatusCode.equals("1004")) {
                            new MerchantHelper(prosesPlsListrik.this)
                                    .showSessionDialog(infoLpi);
                            loadingDialog.dismiss();
                            statusCode = transactionStatusCode;
                            retryFlag = "02";
                            saveTransaksi("GAGAL");
                        }
                        else {
                            // 890 saves the order as failed and then offers to open the app's
                            // store listing; both buttons finish the activity.
                            if (transactionStatusCode.equals("890")) {
                                showToast("Update Aplikasi!");
                                loadingDialog.dismiss();
                                statusCode = "890";
                                retryFlag = "02";
                                saveTransaksi("GAGAL");

                                AlertDialog update = new AlertDialog.Builder(prosesPlsListrik.this)
                                        .create();
                                update.setTitle("Update Aplikasi!");
                                update.setMessage("Transaksi anda gagal. Silahkan update aplikasi sebelum melakukan transaksi");
                                update.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                String appPackageName = getPackageName();
                                                Log.d("PCN", appPackageName);
                                                try {
                                                    // The market scheme is tried first.
                                                    // ActivityNotFoundException means no installed app
                                                    // handles it, and the https listing is opened in its
                                                    // place.
                                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("market://details?id=" + appPackageName)));
                                                }
                                                catch (ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                }
                                                finish();
                                            }

                                        });

                                update.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                showToast("Transaksi anda gagal silahkan update aplikasi secara manual pada menu Saya");
                                                finish();
                                            }
                                        });
                                update.show();
                            }
                            else {
                                // 891 and 897 set is_enabled to FALSE for this product in
                                // tabel_master_product and then record the order as failed with
                                // their own code.
                                if (transactionStatusCode.equals("891")) {
                                    showToast("Gagal, Product Kosong");
                                    db.execSQL("UPDATE tabel_master_product SET is_enabled = 'FALSE' WHERE kode_product =?",
                                            new Object[]{productCode});
                                    loadingDialog.dismiss();
                                    statusCode = "891";
                                    retryFlag = "02";
                                    saveTransaksi("GAGAL");
                                }
                                else {
                                    if (transactionStatusCode.equals("897")) {
                                        showToast("Gagal, Product Kosong");
                                        db.execSQL("UPDATE tabel_master_product SET is_enabled = 'FALSE' WHERE kode_product =?",
                                                new Object[]{productCode});
                                        loadingDialog.dismiss();
                                        statusCode = "897";
                                        retryFlag = "02";
                                        saveTransaksi("GAGAL");
                                    }
                                    else {
                                        // 896 is recorded with the pending code 002 instead of its
                                        // own. With retryFlag 02, saveTransaksi shows the
                                        // in-progress message without printing.
                                        if (transactionStatusCode.equals("896")) {
                                            showToast("Gagal");
                                            loadingDialog.dismiss();
                                            statusCode = "002";
                                            retryFlag = "02";
                                            saveTransaksi("GAGAL");
                                        }
                                        else {
                                            // 900 saves the order as failed and shows a
                                            // non-cancelable dialog whose only button opens
                                            // LoginActivity and finishes.
                                            if (transactionStatusCode.equals("900")) {
                                                loadingDialog.dismiss();
                                                statusCode = "900";
                                                retryFlag = "02";
                                                saveTransaksi("GAGAL");

                                                AlertDialog alertDialog = new AlertDialog.Builder(prosesPlsListrik.this)
                                                        .create();
                                                alertDialog.setTitle("Device Berbeda!");
                                                alertDialog.setMessage("Anda telah mengganti device untuk akun ini, silahkan login di device yg terdaftar.");
                                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Log out",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                Intent myIntent = new Intent(prosesPlsListrik.this, LoginActivity.class);
                                                                startActivity(myIntent);
                                                                finish();
                                                            }
                                                        });
                                                alertDialog.setCancelable(false);
                                                alertDialog.show();
                                            }
                                            else {
                                                // Every other code, 000 included, goes to
                                                // handleStatusCode.
                                                handleStatusCode();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // The reply is empty or has no transactionstatus. It is saved as pending 002
                    // with the local time, and the user may then ask CheckTransactionTask to look
                    // the order up by traceKey.
                    Log.d("PLS_TRACE", "response_pulsa == null");

                    // The local raw time does not fit the yyMMddHHmmSS pattern, so saveTransaksi
                    // falls back to storing transactionTimeRaw as it is.
                    transactionTime = transactionTimeRaw;
                    statusCode = "002";
                    retryFlag = "02";

                    saveTransaksi("SUKSES");
                    loadingDialog.dismiss();

                    AlertDialog ulang = new AlertDialog.Builder(prosesPlsListrik.this).create();
                    ulang.setTitle("Koneksi Terputus");
                    ulang.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                    ulang.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // A new CheckTransactionTask shows its own loading dialog; the
                                    // one dismissed above is not reused.
                                    CheckTransactionTask statusCheckTask = new CheckTransactionTask();
                                    statusCheckTask.execute();
                                    dialog.dismiss();
                                }
                            });

                    ulang.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    showToast("Silahkan cek transaksi anda di riwayat transaksi dan mutasi");
                                    finish();
                                }
                            });
                    ulang.show();
                }
            }
        }

        /**
         * Shown before the request thread starts. Neither back nor a touch outside closes it, so
         * the user cannot leave while the purchase is in flight.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LayoutInflater inflater = LayoutInflater.from(prosesPlsListrik.this);
            View dialogView = inflater.inflate(R.layout.pls_loading, null);
            loadingDialog = new Dialog(prosesPlsListrik.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(dialogView);
            ImageView imageView = (ImageView) dialogView.findViewById(R.id.siapboss);
            imageView.setImageResource(R.drawable.siapboss_lp);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    /**
     * Polls the order's status by the server's traceCode; handleStatusCode starts it after a
     * delay. It posts pasti-cek-status to statusUrl and overwrites statusCode, snId and the cek
     * fields from the reply. onPostExecute then offers a manual recheck when nothing came back, or
     * saves the polled result. It shows no loading dialog of its own and dismisses the one
     * MyAsyncTask created.
     */
    private class StatusCheckTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            Log.d("PLS_TRACE", "status 2 " + statusCode + "-" + transactionStatusCode);

            cekResponse = "";
            String custId = MerchantHelper.getMerchantData(prosesPlsListrik.this, "idm");
            String custPin = MerchantHelper.getMerchantData(prosesPlsListrik.this, "pn");
            String tokenNumber = MerchantHelper.getMerchantData(prosesPlsListrik.this, "tn");

            // the PIN is masked in the log
            Log.d("PLS_TRACE", "Status 2 " + traceCode
                    + "-" + custId
                    + "-****"
                    + "-823745276345267345273645"
                    + "-921837236491823718237918237");

            try {
                Log.d("PLS_TRACE", "Status 2 try " + traceCode
                        + "-" + custId
                        + "-****"
                        + "-823745276345267345273645"
                        + "-921837236491823718237918237");

                URL url = null;
                String sendUrl = statusUrl;

                String data = "";
                // Unlike CheckTransactionTask, this request sends traceCode from the purchase
                // reply, so it depends on that reply having carried a tracecode; otherwise the
                // text null is sent.
                data += "<transaction>" +
                        "<transactioncode>pasti-cek-status</transactioncode><custno>"
                        + MerchantHelper.getMerchantData(prosesPlsListrik.this, "idm")
                        + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(prosesPlsListrik.this, "nh")
                        + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(prosesPlsListrik.this, "imei")
                        + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(prosesPlsListrik.this,"-")
                        + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(prosesPlsListrik.this, "pn")
                        + "</custpin>" +
                        "<tracecode>" + traceCode + "</tracecode>" +
                        "<userid>" + custId + "</userid>" +
                        "<userpin>" + custPin + "</userpin>" +
                        "<signature>823745276345267345273645</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "<producttype>Token</producttype>" +
                        "</transaction>";

                StringBuilder response = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    url = new URL(sendUrl);
                    int timeout = Integer.parseInt("180");
                    if (sendUrl.contains("https")) {
                        HttpsURLConnection con = (HttpsURLConnection)url.openConnection();
                        activeConn = con;
                        con.setReadTimeout(timeout * 1000);
                        con.setConnectTimeout(10000);

                        con.setRequestMethod("POST");
                        con.setRequestProperty("Content-Type", "application/xml");
                        con.setRequestProperty("charset", "utf-8");
                        con.setRequestProperty("Content-Length", String.valueOf(data.length()));
                        con.setRequestProperty("x-toko-pintar-key", tokenNumber);

                        con.setUseCaches(false);

                        con.setDoInput(true);
                        con.setDoOutput(true);

                        BufferedOutputStream os = new BufferedOutputStream(con.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        writer.write(data);
                        writer.flush();
                        writer.close();

                        BufferedReader inserts = new BufferedReader(
                                new InputStreamReader(con.getInputStream()));

                        String line;
                        while ((line = inserts.readLine()) != null) {
                            response.append(line);
                        }
                        inserts.close();
                    }
                    else {
                        HttpURLConnection con = (HttpURLConnection)url.openConnection();
                        activeConn = con;
                        con.setReadTimeout(timeout * 1000);
                        con.setConnectTimeout(10000);

                        con.setRequestMethod("POST");
                        con.setRequestProperty("Content-Type", "application/xml");
                        con.setRequestProperty("charset", "utf-8");
                        con.setRequestProperty("Content-Length", String.valueOf(data.length()));
                        con.setRequestProperty("x-toko-pintar-key", tokenNumber);

                        con.setUseCaches(false);

                        con.setDoInput(true);
                        con.setDoOutput(true);

                        BufferedOutputStream os = new BufferedOutputStream(con.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        writer.write(data);
                        writer.flush();
                        writer.close();

                        BufferedReader inserts = new BufferedReader(
                                new InputStreamReader(con.getInputStream()));

                        String line;
                        while ((line = inserts.readLine()) != null) {
                            response.append(line);
                        }
                        inserts.close();
                    }
                    cekResponse = response.toString();
                }
                catch(IOException e) {
                    e.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                // Parsing runs even after a failed request. An empty string makes parse throw,
                // which is caught, and the fields keep their purchase-reply values.
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(cekResponse));
                    Document doc = db.parse(is);
                    NodeList transactionType = doc.getElementsByTagName("transaction-status");
                    for (int i = 0; i < transactionType.getLength(); i++) {
                        Node nTransaction = transactionType.item(i);
                        Element eTransaction = (Element) nTransaction;

                        NodeList tracecode = eTransaction.getElementsByTagName("tracecode");
                        if (tracecode.getLength() > 0) {
                            Element eTracecode = (Element) tracecode.item(0);
                            traceCodeResult = getElementText(eTracecode);
                            Log.d("PLS_TRACE", "S21 " + traceCodeResult);
                        }

                        NodeList checkedtracecode = eTransaction.getElementsByTagName("checkedtracecode");
                        if (checkedtracecode.getLength() > 0) {
                            Element echeckedtracecode = (Element) checkedtracecode.item(0);
                            checkedTraceCode = getElementText(echeckedtracecode);
                            Log.d("PLS_TRACE", "S22 " + checkedTraceCode);
                        }

                        NodeList transactiontime = eTransaction.getElementsByTagName("transactiontime");
                        if (transactiontime.getLength() > 0) {
                            Element etransactiontime = (Element) transactiontime.item(0);
                            cekTransactionTime = getElementText(etransactiontime);
                            Log.d("PLS_TRACE", "S23 " + cekTransactionTime);
                        }

                        NodeList transactionstatus = eTransaction.getElementsByTagName("transactionstatus");
                        if (transactionstatus.getLength() > 0) {
                            Element etransactionstatus = (Element) transactionstatus.item(0);
                            cekTransactionStatus = getElementText(etransactionstatus);
                            Log.d("PLS_TRACE", "S24 " + cekTransactionStatus);
                        }

                        NodeList statuscode = eTransaction.getElementsByTagName("statuscode");
                        if (statuscode.getLength() > 0) {
                            Element estatuscode = (Element) statuscode.item(0);
                            // The status reply's statuscode replaces the code handleStatusCode
                            // chose, which lets a pending order be saved as SUKSES or GAGAL.
                            statusCode = getElementText(estatuscode);
                            Log.d("PLS_TRACE", "S25 " + statusCode);
                        }

                        NodeList sn = eTransaction.getElementsByTagName("serialnumber");
                        if (sn.getLength() > 0) {
                            Element esn = (Element) sn.item(0);
                            // This serialnumber replaces the purchase reply's serial and is the
                            // value showTokenDialog splits.
                            snId = getElementText(esn);
                            Log.d("PLS_TRACE", "S26 " + snId);
                        }

                        NodeList userid = eTransaction.getElementsByTagName("userid");
                        if (userid.getLength() > 0) {
                            Element euserid = (Element) userid.item(0);
                            userId = getElementText(euserid);
                            Log.d("PLS_TRACE", "S27 " + userId);
                        }

                        NodeList referencecode = eTransaction.getElementsByTagName("referencecode");
                        if (referencecode.getLength() > 0) {
                            Element ereferencecode = (Element) referencecode.item(0);
                            referenceCodeResult = getElementText(ereferencecode);

                            Log.d("PLS_TRACE", "S28 " + referenceCodeResult);
                        }

                        NodeList infoLPI = eTransaction.getElementsByTagName("infolpi");
                        if (infoLPI.getLength() > 0) {
                            Element eInfoLPI = (Element) infoLPI.item(0);
                            infoLpi = getElementText(eInfoLPI);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            catch(Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("PLS_TRACE", "S2 TANPA Print");

            // Only an empty reply counts as lost here; cekResponse was reset at the start of
            // doInBackground, so a failed request lands in this branch.
            if (cekResponse.equals("") || cekResponse == null) {
                Log.d("PLS_TRACE", "Status 2 response_status_pulsa tdk ada");

                loadingDialog.dismiss();

                // Nothing is saved before this dialog, so both rows keep their pending 002 values
                // unless the manual check returns a result.
                AlertDialog alertDialog = new AlertDialog.Builder(prosesPlsListrik.this).create();
                alertDialog.setTitle("Koneksi Terputus");
                alertDialog.setMessage("Koneksi bermasalah, Apakah anda ingin cek transaksi?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                CheckTransactionTask statusCheckTask = new CheckTransactionTask();
                                statusCheckTask.execute();
                                dialog.dismiss();
                            }
                        });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showToast("Silahkan cek transaksi anda di riwayat transaksi dan mutasi");
                                finish();
                            }
                        });
                alertDialog.show();
            }
            else {
                Log.d("PLS_TRACE", "Status 2 response_status_pulsa ada");
                Log.d("PLS_TRACE", "Status 2 response prabayar cek " + cekResponse);
                Log.d("PLS_TRACE", "Status 2 cek status pasti" + statusCode);
                Log.d("PLS_TRACE", "Status 2 CEK END " + statusCode);

                if (printFlag.equals("1")) {
                    Log.d("PLS_TRACE", "Status 2 " + String.valueOf(retryCount));
                }
                else {
                    Log.d("PLS_TRACE", "Status 2 " + String.valueOf(retryCount));
                }
                // Any non-empty reply is saved, even one without a statuscode, in which case
                // statusCode keeps the value handleStatusCode set.
                saveTransaksi("TIMEOUT");
                loadingDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Manual status lookup offered after a lost reply. It is keyed by the locally built traceKey,
     * because the server's traceCode may never have arrived. It shows the start_loading dialog,
     * posts pasti-cek-status, parses the same fields as StatusCheckTask, and saves the order on a
     * non-empty reply unless the code is 889.
     */
    private class CheckTransactionTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            cekResponse = "";
            String custId = MerchantHelper.getMerchantData(prosesPlsListrik.this, "idm");
            String custPin = MerchantHelper.getMerchantData(prosesPlsListrik.this, "pn");
            String tokenNumber = MerchantHelper.getMerchantData(prosesPlsListrik.this, "tn");

            try {
                Log.d("PLS_TRACE", "cekTransaksi TRY");
                URL url = null;
                String sendUrl = statusUrl;

                String data = "";
                // The tracecode element carries traceKey, the same value sent as tracekey in the
                // purchase request, so the server can find an order whose reply was lost.
                data += "<transaction>" +
                        "<transactioncode>pasti-cek-status</transactioncode><custno>"
                        + MerchantHelper.getMerchantData(prosesPlsListrik.this, "idm")
                        + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(prosesPlsListrik.this, "nh")
                        + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(prosesPlsListrik.this, "imei")
                        + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(prosesPlsListrik.this,"-")
                        + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(prosesPlsListrik.this, "pn")
                        + "</custpin>" +
                        "<tracecode>" + traceKey + "</tracecode>" +
                        "<userid>" + custId + "</userid>" +
                        "<userpin>" + custPin + "</userpin>" +
                        "<signature>823745276345267345273645</signature>" +
                        "<referencecode>921837236491823718237918237</referencecode>" +
                        "<producttype>Token</producttype>" +
                        "</transaction>";

                StringBuilder response = new StringBuilder();
                HttpURLConnection activeConn = null;
                try {
                    url = new URL(sendUrl);
                    int timeout = Integer.parseInt("180");
                    if (sendUrl.contains("https")) {
                        HttpsURLConnection con = (HttpsURLConnection)url.openConnection();
                        activeConn = con;
                        con.setReadTimeout(timeout * 1000);
                        con.setConnectTimeout(10000);

                        con.setRequestMethod("POST");
                        con.setRequestProperty("Content-Type", "application/xml");
                        con.setRequestProperty("charset", "utf-8");
                        con.setRequestProperty("Content-Length", String.valueOf(data.length()));
                        con.setRequestProperty("x-toko-pintar-key", tokenNumber);

                        con.setUseCaches(false);

                        con.setDoInput(true);
                        con.setDoOutput(true);

                        BufferedOutputStream os = new BufferedOutputStream(con.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        writer.write(data);
                        writer.flush();
                        writer.close();

                        BufferedReader inserts = new BufferedReader(
                                new InputStreamReader(con.getInputStream()));

                        String line;
                        while ((line = inserts.readLine()) != null) {
                            response.append(line);
                        }
                        inserts.close();
                    }
                    else {
                        HttpURLConnection con = (HttpURLConnection)url.openConnection();
                        activeConn = con;
                        con.setReadTimeout(timeout * 1000);
                        con.setConnectTimeout(10000);

                        con.setRequestMethod("POST");
                        con.setRequestProperty("Content-Type", "application/xml");
                        con.setRequestProperty("charset", "utf-8");
                        con.setRequestProperty("Content-Length", String.valueOf(data.length()));
                        con.setRequestProperty("x-toko-pintar-key", tokenNumber);

                        con.setUseCaches(false);

                        con.setDoInput(true);
                        con.setDoOutput(true);

                        BufferedOutputStream os = new BufferedOutputStream(con.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        writer.write(data);
                        writer.flush();
                        writer.close();

                        BufferedReader inserts = new BufferedReader(
                                new InputStreamReader(con.getInputStream()));

                        String line;
                        while ((line = inserts.readLine()) != null) {
                            response.append(line);
                        }
                        inserts.close();
                    }
                    cekResponse = response.toString();
                }
                catch(IOException e) {
                    e.printStackTrace();
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }

                // As in StatusCheckTask, an empty or unparseable reply leaves the previous field
                // values in place.
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(cekResponse));
                    Document doc = db.parse(is);
                    NodeList transactionType = doc.getElementsByTagName("transaction-status");
                    for (int i = 0; i < transactionType.getLength(); i++) {
                        Node nTransaction = transactionType.item(i);
                        Element eTransaction = (Element) nTransaction;

                        NodeList tracecode = eTransaction.getElementsByTagName("tracecode");
                        if (tracecode.getLength() > 0) {
                            Element eTracecode = (Element) tracecode.item(0);
                            traceCodeResult = getElementText(eTracecode);
                            Log.d("PLS_TRACE", "cekTransaksi-1 " + traceCodeResult);
                        }

                        NodeList checkedtracecode = eTransaction.getElementsByTagName("checkedtracecode");
                        if (checkedtracecode.getLength() > 0) {
                            Element echeckedtracecode = (Element) checkedtracecode.item(0);
                            checkedTraceCode = getElementText(echeckedtracecode);
                            Log.d("PLS_TRACE", "cekTransaksi-2 " + checkedTraceCode);
                        }

                        NodeList transactiontime = eTransaction.getElementsByTagName("transactiontime");
                        if (transactiontime.getLength() > 0) {
                            Element etransactiontime = (Element) transactiontime.item(0);
                            cekTransactionTime = getElementText(etransactiontime);
                            Log.d("PLS_TRACE", "cekTransaksi-3 " + cekTransactionTime);
                        }

                        NodeList transactionstatus = eTransaction.getElementsByTagName("transactionstatus");
                        if (transactionstatus.getLength() > 0) {
                            Element etransactionstatus = (Element) transactionstatus.item(0);
                            cekTransactionStatus = getElementText(etransactionstatus);
                            Log.d("PLS_TRACE", "cekTransaksi-4 " + cekTransactionStatus);
                        }

                        NodeList statuscode = eTransaction.getElementsByTagName("statuscode");
                        if (statuscode.getLength() > 0) {
                            Element estatuscode = (Element) statuscode.item(0);
                            statusCode = getElementText(estatuscode);
                            Log.d("PLS_TRACE", "cekTransaksi-5 " + statusCode);
                        }

                        NodeList sn = eTransaction.getElementsByTagName("serialnumber");
                        if (sn.getLength() > 0) {
                            Element esn = (Element) sn.item(0);
                            snId = getElementText(esn);
                            Log.d("PLS_TRACE", "cekTransaksi-6 " + snId);
                        }

                        NodeList userid = eTransaction.getElementsByTagName("userid");
                        if (userid.getLength() > 0) {
                            Element euserid = (Element) userid.item(0);
                            userId = getElementText(euserid);
                            Log.d("PLS_TRACE", "cekTransaksi-7 " + userId);
                        }

                        NodeList referencecode = eTransaction.getElementsByTagName("referencecode");
                        if (referencecode.getLength() > 0) {
                            Element ereferencecode = (Element) referencecode.item(0);
                            referenceCodeResult = getElementText(ereferencecode);
                            Log.d("PLS_TRACE", "cekTransaksi-8 " + referenceCodeResult);
                        }

                        NodeList infoLPI = eTransaction.getElementsByTagName("infolpi");
                        if (infoLPI.getLength() > 0) {
                            Element eInfoLPI = (Element) infoLPI.item(0);
                            infoLpi = getElementText(eInfoLPI);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            catch(Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            Log.d("PLS_TRACE", "cekTransaksi done");
            // A lost reply ends the activity with a toast, leaving both rows as they were last
            // saved.
            if (cekResponse.equals("") || cekResponse == null) {
                Log.d("PLS_TRACE", "cekTransaksi-response_status_pulsa transaksi tdk ada");

                showToast("TIME OUT!, cek koneksi dan riwayat mutasi");
                loadingDialog.dismiss();
                finish();
            }
            else {
                // 889 ends the order with a toast and no history update, so both rows keep the
                // pending values saved by the lost-reply branch.
                if (statusCode.equals("889")) {
                    showToast("Transaksi anda gagal, cek koneksi anda");
                    loadingDialog.dismiss();
                    finish();
                }
                else {
                    // Any other reply is saved through saveTransaksi with the status code the
                    // check returned.
                    statusFlag = "02";
                    saveTransaksi("STATUS");

                    loadingDialog.dismiss();
                }
                Log.d("PLS_TRACE", "cekTransaksi-response prabayar cek " + cekResponse);
                Log.d("PLS_TRACE", "cekTransaksi-cek status pasti" + statusCode);
            }
        }

        /**
         * Replaces loadingDialog with a start_loading dialog, so the onPostExecute branches
         * dismiss this one.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LayoutInflater inflater = LayoutInflater.from(prosesPlsListrik.this);
            View dialogView = inflater.inflate(R.layout.start_loading, null);
            loadingDialog = new Dialog(prosesPlsListrik.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(dialogView);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    /**
     * Returns the data of the element's first child when that child is character data, and an
     * empty string otherwise. For example, harga holding 20500 gives 20500, and an empty element
     * gives an empty string. A leading comment is character data too, so its text is returned
     * instead of the value. Only that first node is read, so text split across several nodes is
     * cut after the first.
     */
    public static String getElementText(Element e) {
        String text = "";
        Object child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            text = cd.getData();
        }
        return text;
    }

    /**
     * Closes the sync helper opened in onCreate before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        syncHelper.close();
        super.onDestroy();
    }
}
