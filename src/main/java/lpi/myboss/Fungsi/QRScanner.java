/*
 * Runs a full-screen camera QR scanner and routes each scanned text by the extras the activity was
 * started with. onCreate reads the voucher and req_from extras, then setupScanner starts the ZXing
 * view, which delivers decoded text to handleResult. There the text is first decrypted: a
 * seven-delimiter SFA payload goes back to the caller, voucher scans go to a server check, and
 * other scans are either returned through setResult with a per-caller code (100, 1234, 1020 or
 * 1021) or sent to one of three Volley POSTs. Those POSTs share one lazily built request queue and
 * one loading dialog, and on success start a transfer screen, open a link or show a message; most
 * paths end with finish().
 */
package lpi.myboss.Fungsi;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import androidx.appcompat.app.AppCompatActivity;
import app.misi.MisiQuestionDialog;
import app.qrpay.BayarQrFragment;
import kf.Encryptor;
import lpi.myboss.MainActivity;
import lpi.myboss.OprCb.OprMisiSales;
import lpi.myboss.R;
import lpi.myboss.Transfer.MerchantToMerchant.TransferDirectActivity;
import lpi.myboss.Transfer.TransferDirect;
import maintenance.MaintenanceChecker;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import app.util2.MerchantHelper;
import com.google.zxing.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class QRScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler{

    private ZXingScannerView scanner;
    /**
     * Set to "no" in onCreate when the extra is missing; only the exact value "yes" sends a scan
     * to checkSolrilinVoucher.
     */
    String isVoucher;
    /**
     * Voucher extras from the starting intent; checkSolrilinVoucher forwards them unchanged to
     * TransferDirect.
     */
    String voucherCustomerId;
    String idVoucher;
    String value;
    /**
     * Replaced by each showLoading call, so dismissLoading only closes the most recently shown
     * dialog.
     */
    Dialog loadingDialog;
    /**
     * Picks the routing branch in handleResult. When decryption succeeds only "m2m" is tested; the
     * other named values are checked only when decryption fails, and any other value, including
     * the "no" default, is handled as a payment scan.
     */
    String reqFrom;
    MerchantHelper helper;
    /**
     * Written by checkSolrilinVoucher before its request is queued and read again in the response
     * listener, so it must still hold the normalised number when the response arrives.
     */
    String qrNoHp = "-";
    /**
     * Filled from tokens two to five of a piped voucher QR; they keep "-" when the decrypted text
     * has no pipe.
     */
    String segment2 = "-";
    String segment3 = "-";
    String segment4 = "-";
    String segment5 = "-";
    /**
     * Set only by onPause, so the first onResume after onCreate does not start the camera a second
     * time.
     */
    boolean cameraPaused = false;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_scanner);
        helper = new MerchantHelper(QRScanner.this);
        MaintenanceChecker mChecker = new MaintenanceChecker(QRScanner.this);
        mChecker.checkMaintenance();

        try {
            // Any exception while reading extras falls back to "no" for both routing flags, so
            // later equals calls never run on null.
            voucherCustomerId = getIntent().getStringExtra("voucher_customer_id");
            idVoucher = getIntent().getStringExtra("id_voucher");
            value = getIntent().getStringExtra("value");
            isVoucher = getIntent().getStringExtra("is_voucher");
            reqFrom = getIntent().getStringExtra("req_from");
            Log.d("VOUCHER", "Data receive : " + isVoucher);
            if(isVoucher == null || isVoucher.equals("null") || isVoucher.equals(null)){
                isVoucher = "no";
            }
            // Defaulting to "no" sends scans from callers that pass no req_from down the payment
            // branch.
            if (reqFrom == null) {
                reqFrom = "no";
            }
        } catch (Exception e){
            isVoucher = "no";
            reqFrom = "no";
            Log.d("VOUCHER", "Data no receive : " + isVoucher);
        }

        setupScanner();
    }

    public void setupScanner() {
        // The view replaces the qr_scanner layout set in onCreate as the whole content of the
        // screen.
        scanner = new ZXingScannerView(getApplicationContext());
        setContentView(scanner);

        // Registers this activity so decoded text reaches handleResult; onResume registers it
        // again after a pause.
        scanner.setResultHandler(this);
        scanner.startCamera();
        scanner.setAutoFocus(true);
    }

    @Override
    public void handleResult(Result result) {

        Log.d("QRSCANNER", "Data scan : " + result.getText());
        String resultText = "";

        // Only logs here; WEB|QRV| texts are split further down in the m2m branches.
        if (result.getText().contains("WEB|QRV|")) {
            Log.d("QRSCANNER", "WEB 1 " + result.getText());
        }

        try {
            String key = "YOUR_QR_DECRYPTION_KEY";
            // Decrypts with a fixed key. For callers other than m2m a failure sets the text to
            // null, which sends the scan to the undecryptable branch.
            resultText = new Encryptor().decrypt(result.getText(), key);
            Log.d("QRSCANNER", "SUKSES SFA : " + resultText);
        } catch (Exception e) {
            e.printStackTrace();
            // m2m hands a merchant's own QR back as it is; the branch below would refuse it
            if (!reqFrom.equals("m2m")) {
                resultText = null;
            }
        }

        // A null result and the literal text "null" are both treated as not decryptable.
        if (resultText != null && !resultText.equals("null")) {
            if (resultText.contains("SFA")) {
                // Counts pipe characters in the decrypted text. For example "SFA|a|b|c|d|e|f|g"
                // holds seven pipes and takes the SFA path, eight pipes gives a separate message,
                // and any other count is rejected.
                Map<Character, Integer> m = countChars(resultText);
                Log.d("QRSCANNER", "JUMLAH | : " + m.get('|'));
                int jumlahDelimiter = Integer.parseInt(String.valueOf(m.get('|')));

                if (jumlahDelimiter == 7) {
                    // Drops the first four characters, so for the example above data_string
                    // becomes "a|b|c|d|e|f|g" with six pipes and seven tokens.
                    String data_string = resultText.substring(4, resultText.length());
                    Log.d("QRSCANNER", "SFA DATA : " + data_string);
                    if (data_string.contains("|")) {
                        try {
                            Log.d("QRSCANNER", "SUKSES " + data_string);
                            // the SFA payload must carry seven segments
                            StringTokenizer st = new StringTokenizer(data_string, "|");
                            // StringTokenizer skips empty tokens, so a payload with "||" yields
                            // fewer than seven tokens and throws here before any result is set.
                            st.nextToken();
                            st.nextToken();
                            st.nextToken();
                            st.nextToken();
                            st.nextToken();
                            st.nextToken();
                            st.nextToken();

                            Intent intent = new Intent(QRScanner.this, MainActivity.class);
                            intent.putExtra("jenis_transfer", "sfdata");
                            intent.putExtra("token", data_string);
                            // Returns the payload without its four-character prefix, under result
                            // code 100 and tagged with jenis_transfer "sfdata".
                            setResult(100, intent);
                            Log.d("QRSCANNER", "SFA SKIP");
                        } catch (Exception e) {
                            Log.d("SFA_DATA", " error nih " + e);
                        }
                        // Called even when tokenizing failed; in that case no result was set and
                        // the caller gets the default cancelled result.
                        finish();
                    } else {
                        Log.d("QRSCANNER", "GAGAL " + data_string);
                    }
                } else {
                    // Eight pipes get their own message before closing; any other count is
                    // reported as an invalid QR.
                    if (jumlahDelimiter == 8) {
                        Toast.makeText(getApplicationContext(), "QR Code merupakan pembayaran tagihan", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "QR Code tidak benar", Toast.LENGTH_LONG).show();
                    }
                    finish();
                }
            } else {
                if(isVoucher.equals("yes")){
                    Log.d("QRSCANNER", "NOT SFA "+result.getText()+" "+voucherCustomerId+" "+idVoucher+" "+value);
                    // Sends the raw scanned text, not the decrypted text, because
                    // checkSolrilinVoucher runs its own decryption.
                    checkSolrilinVoucher(result.getText(), voucherCustomerId, idVoucher, value);
                } else {
                    Intent intent;
                    if (reqFrom.equals("m2m")) {
                        if (result.getText().contains("WEB|QRV|")) {
                            Log.d("QRSCANNER", "WEB "+result.getText());
                            // Traced for "WEB|QRV|abc|...": the first token "WEB" is skipped,
                            // data_qr becomes "QRV" and data_code becomes "abc".
                            StringTokenizer st = new StringTokenizer(result.getText(), "|");
                            st.nextToken();
                            String data_qr = st.nextToken();
                            String data_code = st.nextToken();
                            checkVoucherQr(data_qr, data_code);
                        } else {
                            // Returns the raw scanned text to the caller under result code 100,
                            // tagged as m2m.
                            intent = new Intent(QRScanner.this, TransferDirectActivity.class);
                            intent.putExtra("token", result.getText());
                            intent.putExtra("jenis_transfer", "m2m");
                            setResult(100, intent);
                            finish();
                        }
                    } else {
                        // pembayaran
                        intent = new Intent(QRScanner.this, BayarQrFragment.class);
                        // Payment scans return the raw text under code 100; the target class only
                        // labels the intent, because setResult does not start it.
                        intent.putExtra("token", result.getText());
                        setResult(100, intent);
                        finish();
                    }
                }
            }
        } else {
            // Reached when decryption failed for a caller other than m2m, or when it produced
            // "null".
            Log.d("QRSCANNER", "NOT SFA null");

            if(isVoucher.equals("yes")){
                Log.d("QRSCANNER", "NOT SFA "+result.getText()+" "+voucherCustomerId+" "+idVoucher+" "+value);
                checkSolrilinVoucher(result.getText(), voucherCustomerId, idVoucher, value);
            } else {
                Intent intent;
                if (reqFrom.equals("m2m")) {
                    if (result.getText().contains("WEB|QRV|")) {
                        Log.d("QRSCANNER", "WEB "+result.getText());
                        StringTokenizer st = new StringTokenizer(result.getText(), "|");
                        st.nextToken();
                        String data_qr = st.nextToken();
                        String data_code = st.nextToken();
                        checkVoucherQr(data_qr, data_code);
                    } else {
                        Log.d("QRSCANNER", "M2M "+result.getText());

                        String mPhone = null;
                        try {
                            Encryptor en = new Encryptor();
                            String nohpQR = "nohpQR";
                            // Tries a second fixed key. Only text that decrypts and starts with
                            // "08" is accepted as an m2m QR.
                            mPhone = en.decrypt(result.getText(), nohpQR);
                        } catch (Exception e) {
                            // On failure the dialog's button starts a new scanner picked from the
                            // "namaScanner" preference: Scanner_02 opens QRScannerVision, and any
                            // other value opens this class.
                            helper.showDialogWithListener(
                                    "QR TIDAK DIKENALI",
                                    " transaksi ini hanya ditujukan untuk transaksi m2m bersama",
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedPreferences infoToko;
                                            infoToko = getSharedPreferences("MerchantInfo", Activity.MODE_PRIVATE);
                                            String nama_scanner = infoToko.getString("namaScanner", "Scanner_01");
                                            Log.d("SCANNER", "pilihScanner nama_scanner " + nama_scanner);
                                            Intent i;
                                            if (nama_scanner.equals("Scanner_01")) {
                                                i = new Intent(QRScanner.this, QRScanner.class);
                                            } else if (nama_scanner.equals("Scanner_02")) {
                                                i = new Intent(QRScanner.this, QRScannerVision.class);
                                            } else {
                                                i = new Intent(QRScanner.this, QRScanner.class);
                                            }
                                            i.putExtra("req_from", "m2m");
                                            // FLAG_ACTIVITY_FORWARD_RESULT passes the new
                                            // scanner's result to this activity's caller, so
                                            // finishing here does not break that caller's result
                                            // chain.
                                            i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                            startActivity(i);
                                            finish();
                                        }
                                    });
                            mPhone = null;
                            // Stops the camera itself because the return skips the stopCamera at
                            // the end of the method.
                            scanner.stopCamera();
                            return;
                        }
                        // Decrypted text such as "0812..." passes; any other decrypted value gets
                        // the same restart dialog as a failed decryption.
                        if (mPhone != null && mPhone.startsWith("08")) {
                            intent = new Intent(QRScanner.this, TransferDirectActivity.class);
                            intent.putExtra("token", result.getText());
                            intent.putExtra("jenis_transfer", "m2m");
                            setResult(100, intent);
                            finish();
                        } else {
                            helper.showDialogWithListener(
                                    "QR TIDAK DIKENALI",
                                    " transaksi ini hanya ditujukan untuk transaksi m2m bersama",
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedPreferences infoToko;
                                            infoToko = getSharedPreferences("MerchantInfo", Activity.MODE_PRIVATE);
                                            String nama_scanner = infoToko.getString("namaScanner", "Scanner_01");
                                            Log.d("SCANNER", "pilihScanner nama_scanner " + nama_scanner);
                                            Intent i;
                                            if (nama_scanner.equals("Scanner_01")) {
                                                i = new Intent(QRScanner.this, QRScanner.class);
                                            } else if (nama_scanner.equals("Scanner_02")) {
                                                i = new Intent(QRScanner.this, QRScannerVision.class);
                                            } else {
                                                i = new Intent(QRScanner.this, QRScanner.class);
                                            }
                                            i.putExtra("req_from", "m2m");
                                            i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                            startActivity(i);
                                            finish();
                                        }
                                    });
                        }
                    }
                } else if (reqFrom.equals("misi_sales")) {
                    Log.d("QRSCANNER", "misi_sales "+result.getText());
                    intent = new Intent(QRScanner.this, MisiQuestionDialog.class);
                    intent.putExtra("token", result.getText());
                    // Mission scans use result code 1234; the two opr_sales requests below use
                    // 1020 and 1021 so one caller can tell them apart.
                    setResult(1234, intent);
                    finish();
                } else if (reqFrom.equals("opr_sales_summary")) {
                    Log.d("QRSCANNER", "opr_sales_summary "+result.getText());
                    intent = new Intent(QRScanner.this, OprMisiSales.class);
                    intent.putExtra("token", result.getText());
                    setResult(1020, intent);
                    finish();
                } else if (reqFrom.equals("opr_sales_absen")) {
                    Log.d("QRSCANNER", "opr_sales_summary "+result.getText());
                    intent = new Intent(QRScanner.this, OprMisiSales.class);
                    intent.putExtra("token", result.getText());
                    setResult(1021, intent);
                    finish();
                } else if (reqFrom.equals("opr_doc_update")) {
                    Log.d("QRSCANNER", "opr_doc_update "+result.getText());
                    // Unlike the other branches this one stays open until the document lookup
                    // responds.
                    checkDocumentLink(result.getText());
                } else {
                    // pembayaran
                    intent = new Intent(QRScanner.this, BayarQrFragment.class);
                    intent.putExtra("token", result.getText());
                    setResult(100, intent);
                    finish();
                }
            }
        }
        // Also runs on the paths that start a network check, so the camera stays off while the
        // loading dialog is shown.
        scanner.stopCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here and setting the flag lets onResume restart only a camera that this
        // activity paused.
        scanner.stopCamera();
        cameraPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraPaused) {
            cameraPaused = false;
            // The handler is set again before the camera restarts so scans made after resuming
            // still reach handleResult.
            scanner.setResultHandler(this);
            scanner.startCamera();
        }
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stops the shared queue's dispatchers when the activity goes away.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private RequestQueue getRequestQueue() {
        // Built once from the application context and then reused by all three network checks.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Decrypts the scanned QR into a phone number and posts it with the merchant id and the
     * voucher id to the voucher check URL. On an OK status it starts TransferDirect as a voucher
     * transfer that carries the server's amounts, then closes this scanner.
     */
    private void checkSolrilinVoucher(final String qr_no_hp, final String _voucher_customer_id, final String _id_voucher, final String _value){
        Log.d("VOUCHER1", "START CHECK SOLRILIN");

        Log.d("VOUCHER1", "START CHECK SOLRILIN");
        String origQr = qr_no_hp;
        // Uses the helper's decryption with mode "2", separate from the two keys tried in
        // handleResult.
        String data_string = helper.decryptPhoneNumber(origQr, "2");
        Log.d("VOUCHER1", "START CHECK SOLRILIN data_string = "+data_string);

        if(data_string.contains("|")){
            try {
                Log.d("VOUCHER1", "SUKSES " + data_string);
                // Piped text must hold at least five tokens. Fewer tokens throw here, which shows
                // an invalid-QR message and closes the screen before any request is sent.
                StringTokenizer st = new StringTokenizer(data_string, "|");
                String segment1 = st.nextToken();
                segment2 = st.nextToken();
                segment3 = st.nextToken();
                segment4 = st.nextToken();
                segment5 = st.nextToken();

                // Converts a local number to the country-code form: "08123456789" becomes
                // "628123456789"; a number not starting with 0 is kept as it is.
                if (!segment1.substring(0, 1).equals("0")) {
                    qrNoHp = segment1;
                } else {
                    // local number prefix 0 becomes country code 62
                    qrNoHp = "62" + segment1.substring(1, segment1.length());
                }

                Log.d("VOUCHER1", "QR_NO_HP " + qrNoHp);
            } catch (Exception e) {
                Log.d("SFA_DATA", " error nih " + e);
                Toast.makeText(getApplicationContext(), "QR Code tidak benar", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        } else {
            // Text without a pipe is taken whole as the phone number and normalised the same way.
            String segment1= data_string;

            if (!segment1.substring(0, 1).equals("0")) {
                qrNoHp = segment1;
            } else {
                // local number prefix 0 becomes country code 62
                qrNoHp = "62" + segment1.substring(1, segment1.length());
            }

            Log.d("VOUCHER1", "QR_NO_HP "+qrNoHp);
        }

        // The dialog appears only after parsing succeeds, so a parse failure closes the screen
        // without it.
        showLoading();
        RequestQueue queue = getRequestQueue();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("custNo", MerchantHelper.getMerchantData(QRScanner.this,"idm"));
        params.put("zxcvcode", "YOUR_ZXCV_CODE");
        params.put("custNoHp", qrNoHp);
        // Sends the idVoucher field rather than the _id_voucher parameter; handleResult passes the
        // same value for both.
        params.put("idVoucher", idVoucher);
        params.put("apiversion", "2");
        Request<JSONObject> requestPost = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(getApplicationContext(), MerchantHelper.rewardVoucherCheckSolrilinUrl), new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");
                            // A "message" object holding the store name and the three amounts is
                            // required; a missing key throws JSONException, which closes the
                            // screen with no message.
                            if(status.equals("OK")){
                                JSONObject message = response.getJSONObject("message");
                                String nama_toko = message.getString("nama_toko");
                                String total_value = message.getString("total_value");
                                String nilai_vendor = message.getString("nilai_vendor");
                                String nilai_user = message.getString("nilai_user");

                                dismissLoading();
                                Intent intent = new Intent(QRScanner.this, TransferDirect.class);
                                intent.putExtra("jenis_transfer", "voucher");
                                // The receiver is the normalised number kept in qrNoHp, not the
                                // raw scanned text.
                                intent.putExtra("receiver", qrNoHp);
                                intent.putExtra("voucher_customer_id", _voucher_customer_id);
                                intent.putExtra("id_voucher", _id_voucher);
                                intent.putExtra("value", _value);
                                intent.putExtra("total_value", total_value);
                                intent.putExtra("nama_toko", nama_toko);
                                intent.putExtra("nilai_vendor", nilai_vendor);
                                intent.putExtra("nilai_user", nilai_user);
                                startActivity(intent);
                                finish();
                            } else if(status.equals("ERR")){
                                dismissLoading();
                                String message = response.getString("message");
                                helper.showFinishDialog("INFO", message);
                            } else {
                                dismissLoading();
                                Toast.makeText(getApplicationContext(), "OTP Tidak cocok dengan nomor Anda.", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissLoading();
                            finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failure shows a short toast and closes the scanner.
                        Toast.makeText(QRScanner.this, "Gagal cek data solrilin", Toast.LENGTH_SHORT).show();
                        dismissLoading();
                        finish();
                    }
                }
        );
        // setRetryPolicy
        int MY_SOCKET_TIMEOUT_MS=60000;
        // 60 s socket timeout with one retry; Volley's 1.0 backoff multiplier doubles the timeout
        // to 120 s for the retry, and caching is off so every scan reaches the server.
        requestPost.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, 1f));
        requestPost.setShouldCache(false);
        queue.add(requestPost);
    }

    /**
     * Decrypts the scanned QR with the helper's mode "2" and posts the whole result as "message",
     * with no splitting or phone normalisation. A response code "1" opens the returned link in a
     * viewer app.
     */
    private void checkDocumentLink(final String qr_no_hp){
        String origQr = qr_no_hp;
        String data_string = helper.decryptPhoneNumber(origQr, "2");
        Log.d("DOCUP", "START CHECK data_string = "+data_string);

        showLoading();
        RequestQueue queue = getRequestQueue();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("custNo", MerchantHelper.getMerchantData(QRScanner.this,"idm"));
        params.put("message", data_string);
        params.put("apiversion", "2");
        // The host comes from the "victory.host" system property, with a built-in default, and the
        // URL is then passed through replaceBaseUrl.
        Request<JSONObject> requestPost = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(QRScanner.this, "http://" + System.getProperty("victory.host", "203.0.113.10:1995") + "/victory/show/link_document"), new JSONObject(params),
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String status = response.getString("code");
                        // This endpoint reports success as code "1" and wraps the link in a
                        // "result" object, unlike the status/message shape of the voucher checks.
                        if(status.equals("1")){
                            JSONObject result = response.getJSONObject("result");
                            String linkDoc = result.getString("link");
                            dismissLoading();

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkDoc));
                            startActivity(intent);
                            finish();
                        } else {
                            dismissLoading();
                            String message = response.getString("message");
                            helper.showFinishDialog("INFO", message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissLoading();
                        finish();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Uses the same failure toast text as the voucher check.
                    Toast.makeText(QRScanner.this, "Gagal cek data solrilin", Toast.LENGTH_SHORT).show();
                    dismissLoading();
                    finish();
                }
            }
        );
        // setRetryPolicy
        int MY_SOCKET_TIMEOUT_MS=60000;
        requestPost.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, 1f));
        requestPost.setShouldCache(false);
        queue.add(requestPost);
    }

    /**
     * Posts the two WEB|QRV| tokens with the merchant id and an auth header, and on OK starts
     * TransferDirect as a voucher transfer addressed to the merchant's own stored "nh" value.
     */
    private void checkVoucherQr(final String qr_no_hp, final String dataCode){
        showLoading();
        RequestQueue queue = getRequestQueue();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("custNo", MerchantHelper.getMerchantData(QRScanner.this,"idm"));
        params.put("dataQr", qr_no_hp);
        params.put("dataCode", dataCode);
        params.put("apiversion", "2");
        Request<JSONObject> requestPost = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(QRScanner.this, MerchantHelper.rewardVoucherQrCheckUrl), new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");
                            if(status.equals("OK")){
                                // Here "message" arrives as a JSON string and is parsed a second
                                // time, unlike checkSolrilinVoucher, which reads it as a nested
                                // object.
                                JSONObject message = new JSONObject(response.getString("message"));
                                String voucher_customer_id = message.getString("voucher_customer_id");
                                String id_voucher_ok = message.getString("id_voucher");
                                String value_ok = message.getString("value");
                                String total_value = message.getString("total_value");
                                // The server's "note" field is forwarded as the store name.
                                String nama_toko = message.getString("note");
                                String req_data = message.getString("req_data");
                                String nilai_vendor = message.getString("nilai_vendor");
                                String nilai_user = message.getString("nilai_user");

                                dismissLoading();
                                Intent intent = new Intent(QRScanner.this, TransferDirect.class);
                                intent.putExtra("jenis_transfer", "voucher");
                                intent.putExtra("receiver", MerchantHelper.getMerchantData(QRScanner.this, "nh"));
                                intent.putExtra("voucher_customer_id", voucher_customer_id);
                                intent.putExtra("id_voucher", id_voucher_ok);
                                intent.putExtra("value", value_ok);
                                intent.putExtra("total_value", total_value);
                                intent.putExtra("nama_toko", nama_toko);
                                intent.putExtra("req_data", req_data);
                                intent.putExtra("nilai_vendor", nilai_vendor);
                                intent.putExtra("nilai_user", nilai_user);
                                startActivity(intent);
                                finish();
                            } else if(status.equals("ERR")){
                                dismissLoading();
                                String message = response.getString("message");
                                helper.showFinishDialog("INFO", message);
                            } else {
                                // Any status other than OK or ERR closes the screen with a generic
                                // failure toast.
                                dismissLoading();
                                Toast.makeText(getApplicationContext(), "Proses Gagal", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissLoading();
                            finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(QRScanner.this, "Gagal cek data solrilin", Toast.LENGTH_SHORT).show();
                        dismissLoading();
                        finish();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(QRScanner.this, "tn"));

                return headers;
            }

        };
        // setRetryPolicy
        int MY_SOCKET_TIMEOUT_MS=60000;
        requestPost.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, 1f));
        requestPost.setShouldCache(false);
        queue.add(requestPost);
    }

    /**
     * Shows a full-screen dialog that the user cannot cancel, so the scanner waits for a response
     * listener to dismiss it.
     */
    private void showLoading(){
        LayoutInflater inflater = LayoutInflater.from(QRScanner.this);
        View v = inflater.inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(QRScanner.this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(v);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    private void dismissLoading(){
        try {
            // Errors are swallowed, so calling this with no dialog shown, or after the window is
            // gone, does nothing.
            loadingDialog.dismiss();
        } catch (Exception e){
        }
    }

    /**
     * Returns a count for each distinct character; a null text gives an empty map. For example
     * "SFA|a|b" maps '|' to 2, and a character that does not occur has no entry, so get returns
     * null for it.
     */
    public static Map<Character, Integer> countChars(String text) {
        Map<Character, Integer> m = new HashMap<Character, Integer>();

        if (text != null) {
            for (Character c : text.toCharArray()) {
                Integer val = m.get(c);
                // A missing entry starts the count at 1; otherwise the stored count goes up by
                // one.
                m.put(c, val == null ? 1 : val + 1);
            }
        }

        return m;
    }
}
