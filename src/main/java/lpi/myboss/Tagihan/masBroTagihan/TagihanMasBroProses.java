/*
 * Runs one cash-collection payment from start to end. onCreate reads stored merchant data and the
 * loan details from the intent, then records the customer number and product in tabel_temp_trans;
 * it stops there if such a row already exists. When the device is online, pending rows are written
 * to tabel_riwayat and tabel_riwayat_tagihan under a fresh trace key. A POST then submits the
 * collection, and a GET by trace key decides the final status, except when the submit reports
 * insufficient balance. showResultAndFinish rewrites both rows by rowid, opens the print screen or
 * a closing dialog, and refreshes the balance. The result, response fields, trace key and row ids
 * are shared fields filled in that order, so each step relies on the earlier ones having run.
 */
package lpi.myboss.Tagihan.masBroTagihan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import app.util2.MerchantHelper;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;
import lpi.myboss.Transfer.MasBroLoans.PrintMasBroLoans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets no content view, so apart from the loading dialog and the result dialogs the screen shows
 * nothing. onCreate starts the flow once, so each instance makes at most one collection attempt.
 */
public class TagihanMasBroProses extends Activity {
    // Database and storage helpers
    DatabaseHelper databaseHelper;
    /**
     * Opened in onCreate. Every local write here goes through this handle: the temp guard, both
     * history rows, the deletes and the balance setting.
     */
    SQLiteDatabase database;
    MerchantHelper prefHelper;
    /**
     * Opened in onCreate and closed in onDestroy; nothing else here uses it, so the two calls must
     * stay paired.
     */
    private DataSyncHelper sessionHelper;

    // Transaction data - local references
    String printFlag, resultStatus, resultCode, connectionErrorCode = "01",
            traceKey, customerNumber, customerPin, transactionType,
            transactionCode, statusText, formattedResponseTime, transactionTimeText,
            tokoPintarKey, responseTimestamp, itemStatus, storeName, storeAddress, currentDateTime,
            intentTransactionStatus, nominalText, adminFeeText;
    /**
     * Filled from the message array of an OK submit; with several elements the last one wins. They
     * stay null on every other path. appVersion is sent as versionKey in the submit body.
     */
    String respTransactionStatus, respTransactionTimestamp,
            respMasbroTransactionKey, respTransactionType,
            respAmount, respTransactionFee, respBountyFee, respCustomerFullname, respCustomerPhoneNumber, respCustomerEmail, respCustomerEktpNumber,
            appVersion = "3.0.250219.0", processResultCode = "01", saveResultCode = "01";
    /**
     * Ids returned by SQLiteDatabase.insert, which returns -1 on failure. riwayatRowId first holds
     * the temp-guard insert id, and saveLocalTransaction overwrites it with the history insert id
     * before any update uses it.
     */
    long riwayatRowId, tagihanRowId;
    /**
     * String copies of the two ids, set only in saveLocalTransaction, which runs before any result
     * path. showResultAndFinish compares them with "-1" to decide whether to update the rows.
     */
    String riwayatRowIdText, tagihanRowIdText;
    /**
     * Created by showLoadingDialog just before the submit is queued and closed when the submit
     * answers or fails; the status lookup runs without it.
     */
    Dialog loadingDialog;

    /**
     * Posts the collection to the transaction URL plus the key and "/collection", sending stored
     * merchant id, phone, IMEI, device id and PIN with the transaction fields. The reply sets
     * resultStatus and resultCode and usually hands over to checkTransactionStatus; only the
     * insufficient-balance text goes straight to showResultAndFinish.
     */
    private void submitCollection() {
        // PROGRESS DIALOG
        showLoadingDialog();

        RequestQueue queue = getRequestQueue();
        // lOGIN
        Map<String, String> params2 = new HashMap();
        // Credentials are read from stored merchant data on every call, using the same keys that
        // filled customerNumber and customerPin in onCreate.
        params2.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params2.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        params2.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        params2.put("guid", MerchantHelper.getUniqueId(this, "-"));
        params2.put("custPin", MerchantHelper.getMerchantData(this, "pn"));

        // transaction parameters
        params2.put("traceKey", traceKey);
        // Sent with the trace key from saveLocalTransaction, which the status lookup later uses to
        // find this transaction.
        params2.put("versionKey", appVersion);

        params2.put("transactionType", transactionType);
        // The same key also forms part of the URL path below.
        params2.put("masbroTransactionKey", masbroTransactionKey);
        params2.put("amount", amount);
        params2.put("transactionFee", transactionFee);
        params2.put("bountyFee", bountyFee);
        params2.put("customerFullname", customerFullname);
        params2.put("customerPhoneNumber", customerPhoneNumber);
        params2.put("customerEmail", customerEmail);
        params2.put("customerEktpNumber", customerEktpNumber);


        // params2 becomes the JSON POST body, and replaceBaseUrl is applied to the full URL. For
        // example, key K gives the transaction URL followed by K/collection.
        Request<JSONObject> jsonObjReq2 = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this,MerchantHelper.masbroLoanTransactionUrl+masbroTransactionKey+"/collection"), new JSONObject(params2),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loading dialog is closed before parsing, so a JSON error below still
                        // leaves the screen unblocked.
                        dismissLoading();
                        try {
                            String status = response.getString("status");
                            // Read for every status and kept for showResultAndFinish, which parses
                            // it into the displayed time. A missing key throws here and lands in
                            // the outer catch.
                            responseTimestamp = response.getString("timestamp");

                            // OK sets SUKSES/000 at once; the status lookup that follows can still
                            // replace it.
                            if (status.equals("OK")) {
                                resultStatus = "SUKSES";
                                resultCode = "000";
                                JSONArray messageArray = response.getJSONArray("message");
                                // An empty array on OK only shows a toast; the code stays 000 and
                                // the status lookup at the end of the handler still runs.
                                if (messageArray.length() != 0) {
                                    for (int i = 0; i < messageArray.length(); i++) {
                                        try {


                                            // Each element overwrites the same resp* fields, so
                                            // only the last element reaches the saved detail
                                            // string. A missing key skips just that element
                                            // through the inner catch.
                                            JSONObject object = messageArray.getJSONObject(i);

                                            respTransactionType = object.getString   ("transactionType");
                                            respTransactionStatus= object.getString("transactionStatus");
                                            respTransactionTimestamp  = object.getString   ("transactionTimestamp");
                                            respMasbroTransactionKey= object.getString("masbroTransactionKey");
                                            respAmount = object.getString("amount");
                                            respTransactionFee= object.getString("transactionFee");
                                            respBountyFee   = object.getString   ("bountyFee");
                                            respCustomerFullname= object.getString("customerFullname");
                                            respCustomerPhoneNumber = object.getString("customerPhoneNumber");
                                            respCustomerEmail= object.getString("customerEmail");
                                            respCustomerEktpNumber  = object.getString   ("customerEktpNumber");

                                            itemStatus = object.getString ("status");

                                            Log.d("MASBRO", " SUKSES transactionType_data "+respTransactionType+
                                                    " transactionStatus_data "+respTransactionStatus +
                                                    " transactionTimestamp_data "+respTransactionTimestamp  +
                                                    " masbroTransactionKey_data "+respMasbroTransactionKey +
                                                    " tokoPintarTransactionKey_data "+
                                                    " amount_data "+respAmount +
                                                    " transactionFee_data "+respTransactionFee +
                                                    " bountyFee_data "+respBountyFee);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    Toast.makeText(TagihanMasBroProses.this, "Invalid Data", Toast.LENGTH_LONG).show();
                                }
                            } else if (status.equals("ERR")) {
                                Log.d("TEXT", " ERR ----------------- ");
                                // In the ERR case each element is handled on its own and the
                                // handler returns after the loop, so the shared status lookup at
                                // the end is not reached from here.
                                JSONArray messageArray = response.getJSONArray("message");
                                if (messageArray.length() != 0) {
                                    for (int i = 0; i < messageArray.length(); i++) {
                                        try {
                                            JSONObject object = messageArray.getJSONObject(i);
                                            resultStatus = "GAGAL";
                                            resultCode = object.getString("code");
                                            String msgRespon = object.getString("text");

                                            Log.d("TEXT", " code " + resultCode + " msg " + msgRespon);

                                            // Matching is on the exact text. Only this text maps
                                            // to code 203, and showResultAndFinish turns 203 into
                                            // the insufficient-balance dialog without asking the
                                            // server again.
                                            if (msgRespon.equals("SALDO ANDA TIDAK CUKUP")) {
                                                Log.d("TEXT", " saldo tidak cukup ");

                                                resultStatus = "GAGAL";
                                                resultCode = "203";

                                                showResultAndFinish();
                                            } else {
                                                Log.d("TEXT", " saldo cukup ");

                                                // Any other error text is stored as PENDING with
                                                // code 2222, and the final outcome comes from the
                                                // lookup by trace key.
                                                resultStatus = "PENDING";
                                                resultCode = "2222";

                                                // This call sits inside the loop, so an ERR reply
                                                // with several non-balance elements queues one
                                                // status request per element.
                                                checkTransactionStatus();
                                            }


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    return;
                                } else {
                                    // An ERR reply with no messages leaves this branch as
                                    // PENDING/2222 and reaches the status lookup below.
                                    resultStatus = "PENDING";
                                    resultCode = "2222";
                                }
                            } else {
                                // An unknown status leaves resultStatus and resultCode unset and
                                // still goes on to the status lookup.
                                Toast.makeText(TagihanMasBroProses.this, "Error", Toast.LENGTH_LONG).show();
                            }

                            // Reached for OK and for any status other than ERR; the lookup reply
                            // decides what is saved and shown.
                            checkTransactionStatus();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure does not end the flow: the status lookup by trace key is
                // queued first, and the toasts below only report the kind of failure.
                dismissLoading();
                Log.d("error nih ", error.toString());

                checkTransactionStatus();
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        // Records the timeout in connectionErrorCode; the outcome still comes from
                        // the lookup queued above.
                        connectionErrorCode = "02";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(TagihanMasBroProses.this,
                                "Cek Koneksi Anda!",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(TagihanMasBroProses.this,
                            error.toString(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Both requests send the stored merchant value under key tn in this header, not in
                // the body.
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanMasBroProses.this, "tn"));
                return headers;
            }
        };
        jsonObjReq2.setShouldCache(false);
        queue.add(jsonObjReq2);
    }

    /**
     * Runs between the temp-guard insert and the local history rows. Online goes on to
     * saveLocalTransaction; offline shows a toast and closes, and the tabel_temp_trans row already
     * inserted stays.
     */
    private void checkInternetThenStart() {
        ConnectivityChecker checker = new ConnectivityChecker(this);
        if (checker.isOnline()) {
            saveLocalTransaction();
        } else {
            Toast.makeText(this, "No Internet!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Holds only the context passed in and answers one question about the active network; a new
     * instance is made for each check.
     */
    public class ConnectivityChecker {
        private Context context;

        public ConnectivityChecker(Context context) {
            this.context = context;
        }

        /**
         * getActiveNetworkInfo returns null when no network is active, so the null test comes
         * first. A network that exists but is not connected also counts as offline.
         */
        public boolean isOnline() {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }

    /**
     * Looks up the transaction by traceKey with a GET. Only OK or ERR in the reply change the
     * result. A parsed reply and a transport error both lead to showResultAndFinish, which saves
     * whatever result is set by then.
     */
    private void checkTransactionStatus() {
        RequestQueue queue = getRequestQueue();
        // The trace key generated in saveLocalTransaction is appended directly to the status URL.
        Request<JSONObject> jsonObjReq3 = new JsonObjectRequest(Request.Method.GET,
                MerchantHelper.masbroStatusUrl + traceKey,
                new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");
                            // OK replaces whatever the submit set, including PENDING/2222, with
                            // SUKSES/000.
                            if (status.equals("OK")) {
                                resultStatus = "SUKSES";
                                resultCode = "000";
                            } else if (status.equals("ERR")) {
                                JSONArray messageArray = response.getJSONArray("message");
                                if (messageArray.length() != 0) {
                                    // With several messages, the code of the last element is kept.
                                    for (int i = 0; i < messageArray.length(); i++) {
                                        try {
                                            JSONObject object = messageArray.getJSONObject(i);
                                            resultStatus = "GAGAL";
                                            resultCode = object.getString("code");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // An ERR reply with an empty array only warns; the submit's
                                    // result stays and is still saved below.
                                    Toast.makeText(TagihanMasBroProses.this, "Invalid Data", Toast.LENGTH_LONG).show();
                                }
                            }
                            // Runs for OK, ERR and any other status, so an unknown status keeps
                            // the result chosen during the submit.
                            showResultAndFinish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error nih ", error.toString());
                // When the lookup fails, the submit's result is saved as it is. For example, a
                // submit ERR that set PENDING/2222 is stored and shown as PENDING.
                showResultAndFinish();
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {

                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(TagihanMasBroProses.this,
                                "Cek Koneksi Anda!",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(TagihanMasBroProses.this,
                            error.toString(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanMasBroProses.this, "tn"));
                return headers;
            }
        };
        jsonObjReq3.setShouldCache(false);
        queue.add(jsonObjReq3);

    }

    /**
     * Called only from the submit callbacks. Any exception from dismiss, such as a dialog whose
     * window is gone, is logged instead of thrown into the Volley callback.
     */
    private void dismissLoading() {
        try {
            loadingDialog.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A tabel_temp_trans row with the same customerPhoneNew and transactionType means this pair
     * was already started. Nothing further happens then, and the activity stays open without a
     * request. Otherwise the pair is stored with currentDateTime and the flow goes on to the
     * connectivity check.
     */
    private void checkTempTransaction() {
        try {
            String query = "SELECT * FROM tabel_temp_trans WHERE nomor_pelanggan = ? AND productcode = ?";

            // transactionType is always CASH_COLLECTION here, so in effect the guard is per
            // customer phone number.
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(customerPhoneNew), transactionType});

            if (cursor.getCount() > 0) {

                cursor.moveToPosition(0);

                Log.d("TEMP_TRANS", "Pulsa : insertTrans Ada");
                Log.d("TEMP_TRANS", "Pulsa : hit block!!");
                cursor.close();

            } else {
                cursor.close();
                ContentValues cv = new ContentValues();
                cv.put("nomor_pelanggan", customerPhoneNew);
                cv.put("productcode", transactionType);
                cv.put("datetime", currentDateTime);

                // saveLocalTransaction replaces this id with the history insert id before any
                // update uses riwayatRowId.
                riwayatRowId = database.insert("tabel_temp_trans", null, cv);
                Log.d("TEMP_TRANS", "Pulsa : insertTrans Tambah");

                checkInternetThenStart();
                Log.d("TEMP_TRANS", "Pulsa : cekKoneksi(); call");
            }

        } catch (Exception e) {
            // Exceptions anywhere in the chain up to queuing the submit, including a missing
            // table, are caught here and only logged, and the transaction does not go on.
            e.printStackTrace();
            Log.d("TEMP_TRANS", "Pulsa : Table doesn't exist : " + e.getMessage());
        }

    }

    /**
     * Passes the outcome to the print screen: store details, formatted response time, status,
     * code, customer name, new phone number and formatted nominal, with copy set to no.
     */
    private void openPrintScreen() {
        Intent intent = new Intent(TagihanMasBroProses.this, PrintMasBroLoans.class);
        intent.putExtra("nama_toko", storeName);
        intent.putExtra("alamat_toko", storeAddress);

        intent.putExtra("copy", "no");
        intent.putExtra("provider", "MasBro Collection");
        intent.putExtra("wkt_transaksi_proses", formattedResponseTime);
        intent.putExtra("status", resultStatus);
        intent.putExtra("status_kode", resultCode);
        intent.putExtra("customerFullname", customerFullname);
        intent.putExtra("customerPhoneNumber", customerPhoneNew);
        intent.putExtra("nominal", nominalText);

        // finish() follows at once, so this activity is gone by the time the print screen returns.
        startActivityForResult(intent, 100);
        finish();
    }

    /**
     * Asks MerchantHelper for the current balance. On OK, the raw value goes into the saldo row of
     * tabel_setting and a formatted copy goes to TagihanMasBro's balance text; for example,
     * 25000.5 becomes Rp. 25,000.5. Any other status is only logged.
     */
    private void refreshBalance() {
        MerchantHelper prefHelper = new MerchantHelper(TagihanMasBroProses.this);
        prefHelper.refreshBalance(new MerchantHelper.ResultCallback() {
            @Override
            public void onResult(String status, String message) {
                    try {
                        String strMessage = message;
                        Log.d("REFSALDO", "Status " + status);
                        if (status.equals("OK")) {
                            String strSaldo_REFRESH = strMessage;
                            Log.d("REFSALDO", "FRS " + strSaldo_REFRESH);
                            // A non-numeric message throws here before the table is updated, and
                            // the outer catch logs it.
                            double doubleSaldo_REFRESH = Double.parseDouble(strSaldo_REFRESH);
                            DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
                            String formattedStringSaldoNew = "Rp. " + decimalFormat.format(doubleSaldo_REFRESH);

                            // The stored setting keeps the unformatted server value; only the
                            // displayed text gets the Rp. prefix and grouping.
                            String sqlUpdate = "UPDATE tabel_setting SET text1='" + message + "' WHERE kode ='saldo'";
                            database.execSQL(sqlUpdate);
                            TagihanMasBro.setBalanceText(formattedStringSaldoNew);
                        } else {
                            Log.d("REFSALDO", "NULL FRS " + message);
                        }
                    } catch (Exception e) {
                        Log.e("REFSALDO", e.getMessage(), e);
                    }

            }

        });
    }

    /**
     * Last step of the flow. It writes the result into the two rows made by saveLocalTransaction,
     * shows the print screen or a dialog, then refreshes the balance. The refresh starts right
     * after the dialog is shown, not after it is closed.
     */
    private void showResultAndFinish() {
        AlertDialog alertBuilder;
        DialogInterface.OnClickListener onClickListener;
        Log.d("MASBRO", "SIMPAN");
        // Joins the eleven resp* fields with slashes for additionaldata. A field not filled by an
        // OK submit appears as the text null; after a submit error, every slot reads null.
        String detailProduct = respTransactionType +
                 "/" +
                respTransactionStatus +
                 "/" +
                respTransactionTimestamp  +
                 "/" +
                respMasbroTransactionKey +
                 "/" +
                respAmount +
                 "/" +
                respTransactionFee +
                 "/" +
                respBountyFee+
                 "/" +
                respCustomerFullname +
                 "/" +
                respCustomerPhoneNumber +
                 "/" +
                respCustomerEmail +
                 "/" +
                respCustomerEktpNumber;

        // response timestamp = yymmddhhmmss
        SimpleDateFormat inputSimpleDateFormat = new SimpleDateFormat("yyMMddHHmmSS");
        Date date = null;
        try {
            // parse throws when responseTimestamp is null or does not match the pattern, which
            // leaves date null and selects the fallback below.
            date = inputSimpleDateFormat.parse(responseTimestamp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SimpleDateFormat outputFormatter = new SimpleDateFormat("dd.MM.yy HH:mm");
        // without a parsable response timestamp, keep the local transaction time
        String newTime = date != null ? outputFormatter.format(date) : transactionTimeText;

        formattedResponseTime = newTime;
        Log.d("MASBRO", "waktu " + formattedResponseTime);

        // If either insert failed, neither row is updated and the toast points to the mutation
        // list; the dialogs and balance refresh below still run.
        if (riwayatRowIdText.equals("-1") || tagihanRowIdText.equals("-1")) {
            Toast.makeText(this, "Transaksi GAGAL UPDATE, silahkan cek MUTASI", Toast.LENGTH_LONG).show();
        } else {
            ContentValues updateRiwayat = new ContentValues();
            updateRiwayat.put("accnumber", customerPhoneNew);
            updateRiwayat.put("nominal", nominalText);
            updateRiwayat.put("transactiontime", formattedResponseTime);
            updateRiwayat.put("transactionstatus", resultCode);
            updateRiwayat.put("status", resultStatus);
            updateRiwayat.put("display_product", "MasBro Collection");
            updateRiwayat.put("info", "Pembayaran");
            updateRiwayat.put("detail_transaksi", "masbro");
            updateRiwayat.put("datetime", currentDateTime);
            // Rows are matched by the rowid captured at insert time, not by trace key, and the
            // pending 002/DALAM PROSES values are overwritten with the final code and status.
            database.update("tabel_riwayat", updateRiwayat, "rowid=" + riwayatRowId, null);

            ContentValues updateTagihan = new ContentValues();
            updateTagihan.put("tracecode", traceKey);
            updateTagihan.put("inquirycode", "-");
            updateTagihan.put("responsecode", resultCode);
            updateTagihan.put("referencecode", "-");
            updateTagihan.put("responsestatus", "-");
            updateTagihan.put("responsetime", "-");
            updateTagihan.put("accnumber1", customerPhoneNew);
            updateTagihan.put("accnumber2", "");
            updateTagihan.put("accnumber3", "");
            updateTagihan.put("contactnumber", "-");
            updateTagihan.put("nominal", nominalText);
            updateTagihan.put("adminfee", adminFeeText);
            updateTagihan.put("billingperiod", "");
            updateTagihan.put("ref1", "");
            updateTagihan.put("ref2", "");
            updateTagihan.put("ref3", "");
            updateTagihan.put("info", "-");
            // Only this update stores the response detail string; the pending row held a dash.
            updateTagihan.put("additionaldata", detailProduct);
            updateTagihan.put("tanggal_transaksi", formattedResponseTime);
            updateTagihan.put("total_bayar", "");
            updateTagihan.put("accname", customerFullname);
            updateTagihan.put("status", resultStatus);
            updateTagihan.put("display_product", "MasBro Collection");
            updateTagihan.put("datetime", currentDateTime);

            database.update("tabel_riwayat_tagihan", updateTagihan, "rowid=" + tagihanRowId, null);
        }

        // printFlag comes from the intent's print extra and must be present, since equals is
        // called on it. With printing on, only code 000 opens the print screen; every other code
        // gets a dialog.
        if (printFlag.equals("1")) {
            if ("000".equals(resultCode)) {
                openPrintScreen();
            } else {
                AlertDialog alertDialog;
                // True only for code 203, the insufficient-balance case set in submitCollection.
                boolean provider = "203".equals(resultCode);

                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN GAGAL Transaksi");
                saveResultCode = "02";
                if (provider) {
                    alertDialog = new AlertDialog.Builder(TagihanMasBroProses.this).create();
                    alertDialog.setTitle("Transaksi Gagal");
                    alertDialog.setMessage("Saldo Anda tidak mencukupi untuk melakukan transaksi.");

                    DialogInterface.OnClickListener onClickListener1 = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    };
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", onClickListener1);
            alertDialog.show();
                } else {
                    alertDialog = new AlertDialog.Builder(TagihanMasBroProses.this).create();
                    alertDialog.setTitle("Transaksi " + resultStatus);
                    alertDialog.setMessage("Transaksi yang anda lakukan " + resultStatus + ", silahkan cek riwayat /" +
                            " mutasi untuk informasi lengkap.");

                    onClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    };

                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", onClickListener);
            alertDialog.show();
                }

            }
        } else if ("000".equals(resultCode)) {
            // Without printing, a success still ends in a dialog, and pressing OK finishes the
            // activity.
            alertBuilder = new AlertDialog.Builder(TagihanMasBroProses.this).create();
            alertBuilder.setTitle("Transaksi " + resultStatus);
            alertBuilder.setMessage("Transaksi yang anda lakukan " + resultStatus + ",silahkan cek riwayat /" +
                    " mutasi untuk informasi lengkap.");

            onClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            };

            alertBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", onClickListener);
            alertBuilder.show();
        } else {
            // Code 203 gets the fixed insufficient-balance message. Other codes, such as 2222 for
            // PENDING or a server code for GAGAL, show the status word from resultStatus.
            if ("203".equals(resultCode)) { //203
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN GAGAL Transaksi");
                saveResultCode = "02";
                alertBuilder = new AlertDialog.Builder(TagihanMasBroProses.this).create();
                alertBuilder.setTitle("Transaksi Gagal");
                alertBuilder.setMessage("Saldo Anda tidak mencukupi untuk melakukan transaksi.");
                onClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                };
                alertBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", onClickListener);
                alertBuilder.show();
            } else {
                saveResultCode = "02";
                alertBuilder = new AlertDialog.Builder(TagihanMasBroProses.this).create();
                alertBuilder.setTitle("Transaksi " + resultStatus);
                alertBuilder.setMessage("Transaksi yang anda lakukan " + resultStatus + ", silahkan cek riwayat /" +
                        " mutasi untuk informasi lengkap.");

                onClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                };

                alertBuilder.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", onClickListener);
                alertBuilder.show();

            }

        }

        // Runs for every outcome, right after the dialog is shown or the print screen is launched.
        refreshBalance();
    }

    /**
     * Records the pending transaction before the network call: a fresh trace key, then a history
     * row and a bill-history row both marked 002/DALAM PROSES with the formatted nominal, then the
     * submit. The trace key links these rows to the later status lookup.
     */
    private void saveLocalTransaction() {

        Log.d("MB_TRACE","Simpan Transaksi Key");
        // A random UUID with its dashes removed is 32 hex characters, followed by the merchant id;
        // for example, merchant id 1234 gives a 36-character key.
        traceKey = UUID.randomUUID().toString().replaceAll("-", "") + MerchantHelper.getMerchantData(TagihanMasBroProses.this,"idm");
        transactionCode = "002";
        statusText = "DALAM PROSES";
        Log.d("MB_TRACE","MB_TRACE " + traceKey);

        // Local time as dd.MM.yy HH:mm; showResultAndFinish uses it when the response timestamp
        // cannot be parsed.
        transactionTimeText = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault()).format(new Date());
        ContentValues cv = new ContentValues();
        cv.put("tracecode", traceKey);
        cv.put("accnumber", customerPhoneNew);
        cv.put("nominal", nominalText);
        cv.put("transactiontime", transactionTimeText);
        cv.put("transactionstatus", transactionCode);
        cv.put("status", statusText);
        cv.put("display_product", "MasBro Collection");
        cv.put("info", "Pembayaran");
        cv.put("detail_transaksi", "masbro");
        cv.put("datetime", currentDateTime);
        // insert returns -1 on failure instead of throwing, and the check below relies on that.
        riwayatRowId = database.insert("tabel_riwayat", null, cv);

        ContentValues cv1 = new ContentValues();
        cv1.put("tracecode", traceKey);
        cv1.put("inquirycode", "-");
        cv1.put("responsecode", transactionCode);
        cv1.put("referencecode", "-");
        cv1.put("responsestatus", "-");
        cv1.put("responsetime", "-");
        cv1.put("accnumber1", customerPhoneNew);
        cv1.put("accnumber2", "");
        cv1.put("accnumber3", "");
        cv1.put("contactnumber", "-");
        cv1.put("nominal", nominalText);
        cv1.put("adminfee", adminFeeText);
        cv1.put("billingperiod", "");
        cv1.put("ref1", "");
        cv1.put("ref2", "");
        cv1.put("ref3", "");
        cv1.put("info", "-");
        cv1.put("additionaldata", "-");
        cv1.put("tanggal_transaksi", transactionTimeText);
        cv1.put("total_bayar", "");
        cv1.put("accname", customerFullname);
        cv1.put("status", statusText);
        cv1.put("display_product", "MasBro Collection");
        cv1.put("datetime", currentDateTime);

        tagihanRowId = database.insert("tabel_riwayat_tagihan", null, cv1);

        riwayatRowIdText = String.valueOf(riwayatRowId);
        tagihanRowIdText = String.valueOf(tagihanRowId);

        // If either insert failed, rows already written under this trace key are deleted and the
        // activity closes before any request is sent.
        if (riwayatRowIdText.equals("-1") || tagihanRowIdText.equals("-1")) {
            if (riwayatRowIdText.equals("") && (riwayatRowIdText == null || tagihanRowIdText.equals("")) && tagihanRowIdText == null) {
                if (!riwayatRowIdText.equals("") || riwayatRowIdText != null) {
                    database.delete("tabel_riwayat", "tracecode='"+ traceKey +"'", null);
                } else if (!tagihanRowIdText.equals("") || tagihanRowIdText != null) {
                    database.delete("tabel_riwayat_tagihan", "tracecode='"+ traceKey +"'", null);
                }
            } else {
                database.delete("tabel_riwayat", "tracecode='"+ traceKey +"'", null);
                database.delete("tabel_riwayat_tagihan", "tracecode='"+ traceKey +"'", null);
            }
            Toast.makeText(this, "Transaksi GAGAL dilakukan, silahkan coba kembali", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Panggil proses login / submit
            submitCollection();
        }

    }

    /**
     * Loan and customer values from the intent, sent unchanged in the submit body.
     * customerPhoneNew, not customerPhoneNumber, is the number written to the local tables and
     * passed to the print screen.
     */
    String customerFullname, customerPhoneNumber, customerEmail, customerEktpNumber, customerPhoneNew, amount, transactionFee,
         bountyFee, masbroTransactionKey;

    /**
     * Back and outside touches cannot cancel the dialog, so it stays until dismissLoading runs
     * from a submit callback.
     */
    private void showLoadingDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(dialogView);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Opens the database and sync helper, loads merchant values and intent extras, formats the
     * nominal and fee, and starts the flow with checkTempTransaction.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // init database
        databaseHelper = new DatabaseHelper(this);
        // start the sync helper
        sessionHelper = new DataSyncHelper(this);
        sessionHelper.open();

        database = databaseHelper.getReadableDatabase();
        prefHelper = new MerchantHelper(this);

        // get data from prefs and intent
        currentDateTime = prefHelper.currentDateTime();
        customerNumber = MerchantHelper.getMerchantData(this, "idm");
        customerPin = MerchantHelper.getMerchantData(this, "pn");
        tokoPintarKey = MerchantHelper.getMerchantData(this, "tn");
        printFlag = getIntent().getStringExtra("print");
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");

        // Fixed for this screen; it is sent to the server and used as productcode in the temp
        // guard.
        transactionType = "CASH_COLLECTION";
        intentTransactionStatus = getIntent().getStringExtra("transactionStatus");
        masbroTransactionKey = getIntent().getStringExtra("masbroTransactionKey");
        amount = getIntent().getStringExtra("amount");
        transactionFee = getIntent().getStringExtra("transactionFee");
        bountyFee = getIntent().getStringExtra("bountyFee");
        customerFullname = getIntent().getStringExtra("customerFullname");
        customerPhoneNumber = getIntent().getStringExtra("customerPhoneNumber");
        customerPhoneNew = getIntent().getStringExtra("customerPhoneNumber_new");
        customerEmail = getIntent().getStringExtra("customerEmail");
        customerEktpNumber = getIntent().getStringExtra("customerEktpNumber");

        // The amount and transactionFee extras must parse as numbers; Double.parseDouble throws on
        // null or non-numeric text.
        double amountDouble = Double.parseDouble(amount);
        double transactionFeeDouble = Double.parseDouble(transactionFee);

        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);

        String amountFormatted = decimalFormat.format(amountDouble);
        String transactionFeeFormatted = decimalFormat.format(transactionFeeDouble);

        // For example, amount 150000 and fee 2500 give Rp. 150,000 and Rp. 2,500. These strings,
        // not the raw values, go into the local rows and the print screen.
        nominalText = "Rp. " + amountFormatted;
        adminFeeText = "Rp. " + transactionFeeFormatted;
        String debugMessage = "" + printFlag + " - " + storeName + " - " + storeAddress + " - " + customerNumber + " - " + transactionType + " - " + intentTransactionStatus + " - " + masbroTransactionKey + " - " +
                amount + " - " + transactionFee + " - " + bountyFee + " - " + nominalText + " - " + adminFeeText;
        // print to log
        Log.d("MB_TRACE", "data intent konfirm " + debugMessage);
        checkTempTransaction();

    }

    /**
     * Created on first use by getRequestQueue and shared by the submit and the status lookup;
     * onDestroy stops it and clears the field.
     */
    private RequestQueue requestQueue;

    /**
     * Creates the queue once from the application context and returns the same one until onDestroy
     * clears it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // A reply that arrives after this gets a new queue, so its status check is still sent.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        // Pairs with the open call in onCreate.
        sessionHelper.close();
        super.onDestroy();
    }


}
