/*
 * Runs one cash-disbursement loan transaction from start to end with no layout of its own, only a
 * loading dialog and result dialogs. onCreate reads the loan details from the launching intent and
 * checks for a repeat with a temp-transaction row. createTransaction then writes pending history
 * rows, sendDisbursement posts the disbursement, and inquireStatus asks the server for the final
 * state by trace key. saveTransactionResult overwrites the pending rows with the outcome, opens
 * the receipt screen or shows a dialog, and refreshes the stored balance. The steps share state
 * through fields such as traceKey, the two row ids, statusText and statusCode, so each step must
 * run after the one that sets what it reads.
 */
package lpi.myboss.Transfer.MasBroLoans;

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

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import jd.DataSyncHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lpi.myboss.R;
import app.util2.MerchantHelper;
import jd.DatabaseHelper;

/**
 * Extends Activity directly and never calls setContentView, so the user sees only dialogs while
 * the flow runs. Volley delivers the listener callbacks below on the main thread, so they can
 * touch the UI and the database fields directly.
 */
public class MasBroLoansProses extends Activity {

    /**
     * Values come from the launching intent and from merchant storage. statusText and statusCode
     * hold the current outcome: SUKSES/000, GAGAL with a server code, GAGAL/203 for low balance,
     * or PENDING/2222 while the result is unknown. transactionCode and storeAddress hold the 002
     * and PENDING values written to the pending rows.
     */
    String printFlag, storeName, storeAddressText, productCode, intentStatus, customerFullname, nominalText,
            customerPhone, accountNumber, adminFeeText, dateTime, merchantId, transactionCode,
            customerPin, storeKey, statusText, statusCode,
            transactionTime, storeAddress, traceKey;
    /**
     * Opened in onCreate and used for every insert, update and delete in this class, including
     * those made from network callbacks.
     */
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    /**
     * Opened in onCreate and closed in onDestroy; nothing else in this class calls it.
     */
    private DataSyncHelper dataSync;

    /**
     * Row ids returned by SQLite insert, where -1 means the insert failed. historyRowId is first
     * set by the temp-transaction insert and then replaced by the tabel_riwayat insert, whose id
     * is the one saveTransactionResult updates.
     */
    long historyRowId, billRowId;
    MerchantHelper prefs;
    /**
     * historyRowIdText and billRowIdText are the row ids as strings, set in createTransaction.
     * serverTimestamp comes from the disbursement reply, and displayTime is the time written to
     * the final rows and passed to the receipt.
     */
    String historyRowIdText, billRowIdText, feeText, bountyText, customerEmail, customerEktp,
            serverTimestamp, displayTime;

    /**
     * Loan key and amount from the intent. The key is sent both as a body field and as part of the
     * disbursement URL path.
     */
    String masbroTransactionKey, amountText;
    /**
     * Filled from the message array of an OK disbursement reply and joined into the additionaldata
     * column. If the array has several elements, the last one wins. They stay null when no OK
     * reply was parsed, which shows up as the text null in that column.
     */
    String respMasbroKey, respAmount, respTransactionFee, respBountyFee, respCustomerFullname, respPhoneNumber,
            respEmail, respEktpNumber, respStatus, respTransactionType, respTransactionStatus, respTimestamp;
    /**
     * Sent as versionKey in the disbursement body.
     */
    String appVersion = "3.0.250219.0";

    /**
     * Created by showLoadingDialog and closed by dismissLoading when the disbursement request ends
     * with either a reply or an error.
     */
    Dialog loadingDialog;
    // "02" marks a timeout (networkErrorCode) or a failed transaction (failFlag)
    String networkErrorCode = "01", secondaryFlag = "01", failFlag = "01";

    /**
     * Posts the disbursement using the merchant's stored identity and the loan details, then
     * decides from the reply whether to record the outcome at once or first query the final
     * status. An OK reply, an ERR reply with an empty list or a message other than low balance,
     * and a network error all lead to inquireStatus. Only the insufficient-balance message is
     * saved directly, as 203.
     */
    private void sendDisbursement() {
        // The dialog cannot be cancelled and stays up until one of the two listeners below
        // dismisses it.
        showLoadingDialog();

        RequestQueue requestQueue = getRequestQueue();

        Map<String, String> postParam= new HashMap<String, String>();
        // Merchant credentials come from stored merchant data, not from the intent extras.
        postParam.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        postParam.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        postParam.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        postParam.put("guid", MerchantHelper.getUniqueId(this, "-"));
        postParam.put("custPin", MerchantHelper.getMerchantData(this, "pn"));

        // traceKey was made in createTransaction. inquireStatus later appends the same key to the
        // status URL, which ties both calls to the pending history rows.
        postParam.put("traceKey", traceKey);
        postParam.put("versionKey", appVersion);
        postParam.put("masbroTransactionKey", masbroTransactionKey);
        postParam.put("amount", amountText);
        postParam.put("transactionFee", feeText);
        postParam.put("bountyFee", bountyText);
        postParam.put("customerFullname", customerFullname);
        postParam.put("customerPhoneNumber", customerPhone);
        postParam.put("customerEmail", customerEmail);
        postParam.put("customerEktpNumber", customerEktp);

        String url = MerchantHelper.masbroLoanTransactionUrl;
        // The base URL is first passed through replaceBaseUrl, then the loan key and /disbursement
        // are appended. For a key K the result is base + K + /disbursement.
        url = MerchantHelper.replaceBaseUrl(this, url) + masbroTransactionKey + "/disbursement";
        JsonObjectRequest jsonObjectPostRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(postParam), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissLoading();
                try {
                    // Both fields are read before any branch. A reply missing either one goes to
                    // the outer catch and neither saves nor queries anything.
                    String status = response.getString("status");
                    serverTimestamp = response.getString("timestamp");
                    // Success is set before the message array is read. The array only supplies the
                    // resp fields for additionaldata, and an empty array shows a toast and still
                    // falls through to inquireStatus.
                    if (status.equals("OK")) {
                        statusText = "SUKSES";
                        statusCode = "000";

                        JSONArray jsonArray = response.getJSONArray("message");
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    // Each field is read with getString. A missing key sends the
                                    // rest of that element to the catch, and the fields already
                                    // read keep their values.
                                    respTransactionType = jsonObject.getString("transactionType");
                                    respTransactionStatus = jsonObject.getString("transactionStatus");
                                    respTimestamp = jsonObject.getString("transactionTimestamp");
                                    respMasbroKey = jsonObject.getString("masbroTransactionKey");
                                    respAmount = jsonObject.getString("amount");
                                    respTransactionFee = jsonObject.getString("transactionFee");
                                    respBountyFee = jsonObject.getString("bountyFee");
                                    respCustomerFullname = jsonObject.getString("customerFullname");
                                    respPhoneNumber = jsonObject.getString("customerPhoneNumber");
                                    respEmail = jsonObject.getString("customerEmail");
                                    respEktpNumber = jsonObject.getString("customerEktpNumber");
                                    respStatus = jsonObject.getString("status");

                                    Log.d("MASBRO", " SUKSES transactionType_data " + respTransactionType + " transactionStatus_data " + respTransactionStatus + " transactionTimestamp_data " +
                                            respTimestamp + " masbroTransactionKey_data " + respMasbroKey +
                                            " tokoPintarTransactionKey_data  amount_data " + respAmount + " transactionFee_data " + respTransactionFee +
                                            " bountyFee_data " + respBountyFee);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            Toast.makeText(MasBroLoansProses.this, "Invalid Data", Toast.LENGTH_LONG).show();
                        }

                    } else if (status.equals("ERR")) {
                        Log.d("TEXT", " ERR ----------------- ");
                        // Each ERR element overwrites statusCode with its own code. The
                        // insufficient-balance text is saved at once as GAGAL/203. Any other text
                        // becomes PENDING/2222 and is checked with inquireStatus.
                        JSONArray jsonArray = response.getJSONArray("message");
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    statusText = "GAGAL";
                                    statusCode = jsonObject.getString("code");
                                    String msg = jsonObject.getString("text");

                                    Log.d("TEXT", " code " + statusCode + " msg " + msg);
                                    // Exact, case-sensitive match on the server's
                                    // insufficient-balance text. If the wording differs, the case
                                    // takes the PENDING path instead.
                                    if (msg.equals("SALDO ANDA TIDAK CUKUP")) {
                                        Log.d("TEXT", " saldo tidak cukup ");
                                        statusText = "GAGAL";
                                        statusCode = "203";
                                        saveTransactionResult();
                                    } else {
                                        Log.d("TEXT", " saldo cukup ");
                                        statusText = "PENDING";
                                        statusCode = "2222";

                                        inquireStatus();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Returns so that an ERR reply with messages does not reach the shared
                            // inquireStatus call below, because each element has already started
                            // its own save or status query.
                            return;
                        } else {
                            // An ERR reply with no messages gives no reason, so the result is
                            // treated as pending and left to the status query.
                            statusText = "PENDING";
                            statusCode = "2222";
                        }
                    }

                    // Reached for OK replies and for ERR replies with an empty message list. The
                    // status query then decides what is saved.
                    inquireStatus();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error nih ", error.toString());
                // The disbursement may have gone through even on a network failure, so the status
                // is still queried. Its reply, or its own failure, leads to saveTransactionResult
                // with whatever status fields are set at that point.
                inquireStatus();
                dismissLoading();
                // networkResponse is null when no HTTP reply arrived. A timeout only sets
                // networkErrorCode to 02, a missing connection shows a toast, and an HTTP error
                // shows the error text.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        networkErrorCode = "02";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(MasBroLoansProses.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MasBroLoansProses.this, error.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(MasBroLoansProses.this, "tn"));
                return headers;
            }
        };

        jsonObjectPostRequest.setShouldCache(false);
        requestQueue.add(jsonObjectPostRequest);

    }

    private void checkNetworkAndSend() {
        NetworkChecker networkChecker = new NetworkChecker(this);
        if (!networkChecker.isOnline()) {
            Toast.makeText(this, "No Internet!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            createTransaction();
        }
    }

    /**
     * Asks the server for the final state of the transaction identified by traceKey. It hands off
     * to saveTransactionResult once a parsable reply or an error arrives, so it is the last
     * network step of the flow.
     */
    private void inquireStatus() {
        RequestQueue requestQueue = getRequestQueue();
        String URL = MerchantHelper.masbroStatusUrl + traceKey;
        JsonObjectRequest jsonObjectPostRequest = new JsonObjectRequest(Request.Method.GET, URL, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    // OK sets SUKSES/000 whatever the disbursement reply said. ERR sets GAGAL with
                    // the code of the last message element. A status other than these two leaves
                    // the values set by sendDisbursement unchanged.
                    if (status.equals("OK")) {
                        statusText = "SUKSES";
                        statusCode = "000";
                    } else if (status.equals("ERR")) {
                        JSONArray jsonArray = response.getJSONArray("message");
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    statusText = "GAGAL";
                                    statusCode = jsonObject.getString("code");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // An empty ERR list keeps the earlier statusText and statusCode, and
                            // the result is still saved after the toast.
                            Toast.makeText(MasBroLoansProses.this, "Invalid Data", Toast.LENGTH_LONG).show();
                        }
                    }
                    saveTransactionResult();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error nih ", error.toString());
                // A failed status query still records the outcome known so far, for example
                // PENDING/2222 after an ERR disbursement reply or SUKSES/000 after an OK reply.
                saveTransactionResult();
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        // timeout: no message shown
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(MasBroLoansProses.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MasBroLoansProses.this, error.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(MasBroLoansProses.this, "tn"));
                return headers;
            }
        };
        // The status URL is the same on every call for this trace key, so caching is turned off to
        // keep an earlier reply from being returned.
        jsonObjectPostRequest.setShouldCache(false);
        requestQueue.add(jsonObjectPostRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called only for its side effect; the returned instance is not kept.
        FirebaseAnalytics.getInstance(this);
        dbHelper = new DatabaseHelper(this);
        dataSync = new DataSyncHelper(this);
        dataSync.open();
        database = dbHelper.getReadableDatabase();

        prefs = new MerchantHelper(this);
        dateTime = prefs.currentDateTime();
        // The stored merchant id read here is replaced a few lines below by the merchantId extra,
        // which is then used only in the log line.
        merchantId = MerchantHelper.getMerchantData(this, "idm");
        customerPin = MerchantHelper.getMerchantData(this, "pn");
        storeKey = MerchantHelper.getMerchantData(this, "tn");

        // The print extra is compared with 1 in saveTransactionResult to choose between the
        // receipt screen and a dialog.
        printFlag = getIntent().getStringExtra("print");
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddressText = getIntent().getStringExtra("alamat_toko");
        merchantId = getIntent().getStringExtra("merchantId");

        // Fixed product code. Together with accountNumber it forms the key checked in
        // tabel_temp_trans.
        productCode = "CASH_DISBURSEMENT";
        intentStatus = getIntent().getStringExtra("transactionStatus");
        masbroTransactionKey = getIntent().getStringExtra("masbroTransactionKey");
        amountText = getIntent().getStringExtra("amount");
        feeText = getIntent().getStringExtra("transactionFee");
        bountyText = getIntent().getStringExtra("bountyFee");
        customerFullname = getIntent().getStringExtra("customerFullname");
        customerPhone = getIntent().getStringExtra("customerPhoneNumber");
        // The _new phone number is the account number stored in history rows and shown on the
        // receipt. The plain customerPhoneNumber goes into the request body.
        accountNumber = getIntent().getStringExtra("customerPhoneNumber_new");
        customerEmail = getIntent().getStringExtra("customerEmail");
        customerEktp = getIntent().getStringExtra("customerEktpNumber");

        // amount and transactionFee must be numeric strings. A missing extra or non-numeric text
        // throws here, before anything is written.
        double nominalDouble = Double.parseDouble(amountText);
        double adminFeeDouble = Double.parseDouble(feeText);

        // US grouping uses comma thousands separators, so 1500000 becomes Rp. 1,500,000 and a fee
        // of 2500.5 becomes Rp. 2,500.5.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String nominalFormatted = formatter.format(nominalDouble);
        String adminFeeFormatted = formatter.format(adminFeeDouble);
        nominalText = "Rp. " + nominalFormatted;
        adminFeeText = "Rp. " + adminFeeFormatted;

        String dataIntent = printFlag + " - " + storeName + " - " + storeAddressText + " - " + merchantId + " - " + productCode
                + " - " + intentStatus + " - " + masbroTransactionKey + " - " + amountText + " - " + feeText + " - " + bountyText + " - " + nominalText + " - " + adminFeeText;
        Log.d("MB_TRACE", "data intent konfirm " + dataIntent);

        // The flow starts from onCreate, so it runs once for each creation of this activity.
        saveTempTransaction();
    }

    /**
     * Guards against sending the same disbursement twice. If tabel_temp_trans already has a row
     * for this account number and product code, nothing further happens and no request is sent.
     * Otherwise a row is inserted and the network check follows. A database exception is logged
     * and also stops the flow.
     */
    private void saveTempTransaction() {
        String cekTrans = "SELECT * FROM tabel_temp_trans WHERE nomor_pelanggan = ? AND productcode = ?";
        try {
            // String.valueOf turns a null account number into the text null, so the query still
            // runs.
            Cursor d = database.rawQuery(cekTrans, new String[]{String.valueOf(accountNumber), productCode});
            int recordCountTrans = d.getCount();
            if (recordCountTrans > 0) {
                d.moveToPosition(0);
                Log.d("TEMP_TRANS", "Pulsa : insertTrans Ada");
                Log.d("TEMP_TRANS", "Pulsa : hit block!!");
                d.close();
            } else {
                d.close();
                ContentValues insertTrans = new ContentValues();
                insertTrans.put("nomor_pelanggan", accountNumber);
                insertTrans.put("productcode", productCode);
                insertTrans.put("datetime", dateTime);
                // createTransaction later replaces this id with the id of the tabel_riwayat
                // insert.
                historyRowId = database.insert("tabel_temp_trans", null, insertTrans);
                Log.d("TEMP_TRANS", "Pulsa : insertTrans Tambah");
                checkNetworkAndSend();
                Log.d("TEMP_TRANS", "Pulsa : cekKoneksi(); call");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("TEMP_TRANS", "Pulsa : Table doesn't exist : " + ex.getMessage());
        }

    }

    /**
     * Passes the recorded outcome to the receipt screen, together with copy=no and the fixed
     * provider label. The activity finishes right after starting it, so going back does not return
     * to this screen.
     */
    private void openPrintActivity() {
        Intent intent = new Intent(this, PrintMasBroLoans.class);
        intent.putExtra("nama_toko", storeName);
        intent.putExtra("alamat_toko", storeAddressText);
        intent.putExtra("copy", "no");
        intent.putExtra("provider", "MasBro Disbursement");
        intent.putExtra("wkt_transaksi_proses", displayTime);
        intent.putExtra("status", statusText);
        intent.putExtra("status_kode", statusCode);
        intent.putExtra("customerFullname", customerFullname);
        intent.putExtra("customerPhoneNumber", accountNumber);
        intent.putExtra("nominal", nominalText);
        startActivityForResult(intent, 100);
        finish();
    }

    /**
     * Fetches the current balance through MerchantHelper. On OK it stores the raw value in
     * tabel_setting under kode saldo and passes the Rp.-formatted value to
     * MasBroLoansActivity.updateBalance.
     */
    private void refreshBalance() {
        MerchantHelper helper = new MerchantHelper(this);
        helper.refreshBalance(new MerchantHelper.ResultCallback() {
            @Override
            public void onResult(String status, String result) {
                try {
                    Log.d("REFSALDO", "Status " + status);
                    if (status.equals("OK")) {
                        Log.d("REFSALDO", "FRS " + result);
                        // A non-numeric result throws here and is only logged, so neither the
                        // table nor the shown balance changes.
                        double nominalDouble = Double.parseDouble(result);
                        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                        String currencyFormatted = formatter.format(nominalDouble);
                        String saldoTerformat = "Rp. " + currencyFormatted;
                        String saldo = result;
                        String saldoSql = "UPDATE tabel_setting SET text1=? WHERE kode ='saldo'";
                        // The unformatted string is stored, for example 250000, while the screen
                        // gets Rp. 250,000.
                        database.execSQL(saldoSql, new Object[]{saldo});
                        MasBroLoansActivity.updateBalance(saldoTerformat);
                    } else {
                        Log.d("REFSALDO", "NULL FRS " + result);
                    }
                } catch (Exception e) {
                    Log.e("REFSALDO", e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Writes the final outcome over the two pending rows made by createTransaction. It then
     * branches on printFlag and statusCode to open the receipt or show a dialog whose OK button
     * finishes the activity, and finally refreshes the balance.
     */
    private void saveTransactionResult() {
        Log.d("MASBRO", "SIMPAN");
        DateFormat format;
        Date date = null;
        // Slash-joined snapshot of the resp fields for additionaldata. Fields not filled by an OK
        // disbursement reply appear as null.
        String additionalData = respTransactionType + "/" + respTransactionStatus + "/" + respTimestamp + "/" + respMasbroKey + "/" + respAmount + "/"
                + respTransactionFee + "/" + respBountyFee + "/" + respCustomerFullname + "/" + respPhoneNumber + "/" + respEmail + "/" + respEktpNumber;

        format = new SimpleDateFormat("yyMMddHHmmSS");
        try {
            // If serverTimestamp cannot be parsed, including when it was never set, date stays
            // null and the local time recorded in createTransaction is shown instead.
            date = format.parse(serverTimestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat outFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
        displayTime = date != null ? outFormat.format(date) : transactionTime;
        Log.d("MASBRO", "waktu " + displayTime);

        if (historyRowIdText.equals("") && (historyRowIdText == null || billRowIdText.equals("")) && billRowIdText == null) {
            Toast.makeText(this, "Transaksi GAGAL UPDATE, silahkan cek MUTASI", Toast.LENGTH_LONG).show();
        } else {
            ContentValues updateRiwayat = new ContentValues();
            updateRiwayat.put("accnumber", accountNumber);
            updateRiwayat.put("nominal", nominalText);
            updateRiwayat.put("transactiontime", displayTime);
            updateRiwayat.put("transactionstatus", statusCode);
            updateRiwayat.put("status", statusText);
            updateRiwayat.put("display_product", "MasBro Disbursement");
            updateRiwayat.put("info", "Pencairan");
            updateRiwayat.put("detail_transaksi", "masbro");
            updateRiwayat.put("datetime", dateTime);
            // Updates by rowid, so the pending tabel_riwayat row is overwritten in place with the
            // final status, code and time.
            database.update("tabel_riwayat", updateRiwayat, "rowid=" + historyRowId, null);

            // The bill-history row gets the final code in responsecode and the resp snapshot in
            // additionaldata. The other columns repeat the values written when the row was
            // pending.
            ContentValues updateRiwayatTagihan = new ContentValues();
            updateRiwayatTagihan.put("tracecode", traceKey);
            updateRiwayatTagihan.put("inquirycode", "-");
            updateRiwayatTagihan.put("responsecode", statusCode);
            updateRiwayatTagihan.put("referencecode", "-");
            updateRiwayatTagihan.put("responsestatus", "-");
            updateRiwayatTagihan.put("responsetime", "-");
            updateRiwayatTagihan.put("accnumber1", accountNumber);
            updateRiwayatTagihan.put("accnumber2", "");
            updateRiwayatTagihan.put("accnumber3", "");
            updateRiwayatTagihan.put("contactnumber", "-");
            updateRiwayatTagihan.put("nominal", nominalText);
            updateRiwayatTagihan.put("adminfee", adminFeeText);
            updateRiwayatTagihan.put("billingperiod", "");
            updateRiwayatTagihan.put("ref1", "");
            updateRiwayatTagihan.put("ref2", "");
            updateRiwayatTagihan.put("ref3", "");
            updateRiwayatTagihan.put("info", "-");
            updateRiwayatTagihan.put("additionaldata", additionalData);
            updateRiwayatTagihan.put("tanggal_transaksi", displayTime);
            updateRiwayatTagihan.put("total_bayar", "");
            updateRiwayatTagihan.put("accname", customerFullname);
            updateRiwayatTagihan.put("status", statusText);
            updateRiwayatTagihan.put("display_product", "MasBro Disbursement");
            updateRiwayatTagihan.put("datetime", dateTime);
            database.update("tabel_riwayat_tagihan", updateRiwayatTagihan, "rowid=" + billRowId, null);
        }

        // With printing on, only 000 opens the receipt. 203 gets the low-balance dialog, and other
        // codes, including PENDING/2222, get the generic dialog naming statusText.
        if (printFlag.equals("1")) {
            if ("000".equals(statusCode)) {
                openPrintActivity();
            } else {
                boolean errorsaldo = "203".equals(statusCode);
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN GAGAL Transaksi");
                // failFlag 02 marks a non-success outcome in both the printing and non-printing
                // branches.
                failFlag = "02";
                if (errorsaldo) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Transaksi Gagal");
                    alertDialog.setMessage("Saldo Anda tidak mencukupi untuk melakukan transaksi.");
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                    finish();
                                }
                            });
                    alertDialog.show();
                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Transaksi " + statusText);
                    alertDialog.setMessage("Transaksi yang anda lakukan " + statusText + ",silahkan cek riwayat / mutasi untuk informasi lengkap.");
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                    finish();
                                }
                            });
                    alertDialog.show();
                }
            }
        } else {
            // Without printing, success also ends in a dialog rather than the receipt screen.
            if ("000".equals(statusCode)) {
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Transaksi " + statusText);
                alertDialog.setMessage("Transaksi yang anda lakukan " + statusText + ",silahkan cek riwayat / mutasi untuk informasi lengkap.");
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                                finish();
                            }
                        });
                alertDialog.show();
            } else if ("203".equals(statusCode)) {
                Log.d("PLS_TRACE", "saveTransaksi - SIMPAN GAGAL Transaksi");
                failFlag = "02";
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Transaksi Gagal");
                alertDialog.setMessage("Saldo Anda tidak mencukupi untuk melakukan transaksi.");
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                                finish();
                            }
                        });
                alertDialog.show();
            } else {
                failFlag = "02";
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Transaksi " + statusText);
                alertDialog.setMessage("Transaksi yang anda lakukan " + statusText + ",silahkan cek riwayat / mutasi untuk informasi lengkap.");
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                                finish();
                            }
                        });
                alertDialog.show();
            }
        }

        // Runs whatever the outcome, right after the receipt or dialog has been started.
        refreshBalance();
    }

    /**
     * Makes a new trace key and records the transaction as pending, with status PENDING and code
     * 002, in tabel_riwayat and tabel_riwayat_tagihan before anything is sent. A history entry
     * matching traceKey therefore exists even if no reply ever comes. If either insert fails, rows
     * with this trace key are deleted and the screen closes; otherwise the disbursement is sent.
     */
    private void createTransaction() {
        Log.d("MB_TRACE", "Simpan Transaksi Key");

        // 32 hex characters from a random UUID with its dashes removed, followed by the merchant
        // id. For example, merchant id 123 gives a 35-character key.
        traceKey = UUID.randomUUID().toString().replaceAll("-", "") + MerchantHelper.getMerchantData(this, "idm");
        transactionCode = "002";
        storeAddress = "PENDING";
        Log.d("MB_TRACE", "MB_TRACE " + traceKey);
        // Local time in the same dd.MM.yy HH:mm form as displayTime. It is kept as the fallback
        // when the server timestamp cannot be parsed.
        transactionTime = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault()).format(new Date());
        ContentValues riwayat = new ContentValues();
        riwayat.put("tracecode", traceKey);
        riwayat.put("accnumber", accountNumber);
        riwayat.put("nominal", nominalText);
        riwayat.put("transactiontime", transactionTime);
        riwayat.put("transactionstatus", transactionCode);
        riwayat.put("status", storeAddress);
        riwayat.put("display_product", "MasBro Disbursement");
        riwayat.put("info", "Pencairan");
        riwayat.put("detail_transaksi", "masbro");
        riwayat.put("datetime", dateTime);
        historyRowId = database.insert("tabel_riwayat", null, riwayat);

        ContentValues billRiwayat = new ContentValues();
        billRiwayat.put("tracecode", traceKey);
        billRiwayat.put("inquirycode", "-");
        billRiwayat.put("responsecode", transactionCode);
        billRiwayat.put("referencecode", "-");
        billRiwayat.put("responsestatus", "-");
        billRiwayat.put("responsetime", "-");
        billRiwayat.put("accnumber1", accountNumber);
        billRiwayat.put("accnumber2", "");
        billRiwayat.put("accnumber3", "");
        billRiwayat.put("contactnumber", "-");
        billRiwayat.put("nominal", nominalText);
        billRiwayat.put("adminfee", adminFeeText);
        billRiwayat.put("billingperiod", "");
        billRiwayat.put("ref1", "");
        billRiwayat.put("ref2", "");
        billRiwayat.put("ref3", "");
        billRiwayat.put("info", "-");
        billRiwayat.put("additionaldata", "-");
        billRiwayat.put("tanggal_transaksi", transactionTime);
        billRiwayat.put("total_bayar", "");
        billRiwayat.put("accname", customerFullname);
        billRiwayat.put("status", storeAddress);
        billRiwayat.put("display_product", "MasBro Disbursement");
        billRiwayat.put("datetime", dateTime);
        billRowId = database.insert("tabel_riwayat_tagihan", null, billRiwayat);

        historyRowIdText = String.valueOf(historyRowId);
        billRowIdText = String.valueOf(billRowId);
        // SQLite insert returns -1 on failure, and the string forms are compared against that
        // value.
        if (historyRowIdText.equals("-1") || billRowIdText.equals("-1")) {
            if (historyRowIdText.equals("") && (historyRowIdText == null || billRowIdText.equals("")) && billRowIdText == null) {
                if (!historyRowIdText.equals("") || historyRowIdText != null) {
                    database.delete("tabel_riwayat", "tracecode=?", new String[]{traceKey});
                } else if (!billRowIdText.equals("") || billRowIdText != null) {
                    database.delete("tabel_riwayat_tagihan", "tracecode=?", new String[]{traceKey});
                }
            } else {
                // Deleting by tracecode removes whichever of the two rows was actually written.
                database.delete("tabel_riwayat", "tracecode=?", new String[]{traceKey});
                database.delete("tabel_riwayat_tagihan", "tracecode=?", new String[]{traceKey});
            }
            Toast.makeText(this, "Transaksi GAGAL dilakukan, silahkan coba kembali", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Reached only when both pending rows exist, so saveTransactionResult has real row ids
            // to update.
            sendDisbursement();
        }
    }

    /**
     * The dialog cannot be closed by back or an outside touch. Only dismissLoading closes it, from
     * the disbursement listeners.
     */
    private void showLoadingDialog() {
        LayoutInflater inflaterr = LayoutInflater.from(this);
        View blankView = inflaterr.inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(blankView);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Wrapped in try/catch so a dialog that was never created, or whose window is gone, does not
     * crash the listener.
     */
    private void dismissLoading() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class holding a Context. isOnline is true only when there is an active network that
     * reports itself connected.
     */
    public class NetworkChecker {
        private Context context;

        public NetworkChecker(Context context) {
            this.context = context;
        }

        public boolean isOnline() {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    private RequestQueue requestQueue;

    /**
     * Lazily creates one queue per activity instance, shared by the disbursement and status
     * requests. It is built from the application context rather than the activity.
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
        // Pairs with dataSync.open in onCreate.
        dataSync.close();
        super.onDestroy();
    }
}
