/*
 * Completes a direct transfer in one of two modes, chosen by the launching intent's
 * "jenis_transfer" extra: redeeming a voucher against a purchase, or paying an invoice decoded
 * from a pipe-delimited string. onCreate copies intent extras into fields and sets up the views.
 * The process button opens a confirmation activity with request code 190. When that activity
 * returns result 190, onActivityResult calls the plain voucher POST, the QR voucher POST or the
 * invoice payment, depending on the mode and reqData. Each network call shows a blocking loading
 * dialog that its callbacks dismiss, and a success closes this screen and opens a result dialog
 * activity.
 */
package lpi.myboss.Transfer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

import lpi.myboss.Fungsi.Confirmation.TPConfirmation;
import lpi.myboss.Fungsi.Confirmation.TPConfirmationLite;
import lpi.myboss.Fungsi.DialogBarcode;
import lpi.myboss.Fungsi.DialogMessageImage;
import lpi.myboss.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.solrilin.api.NumberFormatter;
import app.network.TpRequest;
import kf.Encryptor;
import app.util2.MerchantHelper;

public class TransferDirect extends AppCompatActivity {

    //voucher variable
    ImageView imageView;
    /**
     * Set once in onCreate from "jenis_transfer". It is compared with "voucher" and "sfdata" in
     * onCreate, the click handler and onActivityResult. Any other value skips all mode-specific
     * setup and leaves the process button doing nothing.
     */
    String transferType;
    /**
     * Phone number of the voucher recipient exactly as received from the intent; both voucher send
     * methods rewrite a leading "0" before sending it.
     */
    String receiver;
    String voucherCustomerId;
    String idVoucher;
    String voucherValue;
    EditText storeNameInput, priceInput, voucherInput, remainingInput;
    String storeName;
    Button processButton;
    MerchantHelper dialogHelper;
    /**
     * Transaction total for voucher mode; onCreate sets it to "0" when the "total_value" extra is
     * absent, so later parsing and formatting always see a string.
     */
    String totalValue;
    /**
     * priceValue and paymentValue are refreshed from the price and remaining inputs, with commas
     * stripped, each time either send method or openConfirmationLite runs.
     */
    String priceValue;
    String paymentValue;
    /**
     * Replaced on every showLoading call; dismissLoading closes only the dialog most recently
     * stored here.
     */
    Dialog loadingDialog;
    /**
     * paymentMethod and printChoice are filled from the confirmation activity's result extras
     * before payment starts.
     */
    String paymentMethod;
    String printChoice;
    LinearLayout voucherLayout, sfdataLayout;
    /**
     * "KOSONG" is the default used when no "req_data" extra arrives. The value "QRV" sends payment
     * to the QR endpoint and labels the button TERIMA; every other value labels it BAYAR and uses
     * the plain voucher endpoint.
     */
    String reqData="KOSONG";
    /**
     * Replaced in onCreate by the merchant id, a hyphen and a random UUID. It is sent only as the
     * "request-id" header of the QR voucher request, and the same value is reused for every QR
     * submission made from one instance of this screen.
     */
    String requestId="-";
    /**
     * vendorValue and userValue default to "0". When both are "0", onCreate computes the remaining
     * amount itself; otherwise it shows these two values directly.
     */
    String vendorValue;
    String userValue;

    //sfdata variable
    String custNo, matrix, invoiceNo, slNo, klNo, dateTrans, transValue, detailText;


    /**
     * Handles two callers. Code 100 is a scan result that is decrypted and logged. Code 190 with
     * result 190 is a confirmed payment from TPConfirmation or TPConfirmationLite.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {

            // On code 100 the intent must carry a "token" extra. The decrypted value is only
            // logged, so a scan does not change any field used for payment.
            String vouchers = data.getStringExtra("token");
            MerchantHelper hlp = new MerchantHelper(TransferDirect.this);
            String result = hlp.decryptPhoneNumber(vouchers, "1");

            Log.d("VOUCHER", "Data from scan : " +result);

        } else if (requestCode == 190 && resultCode == 190) {
            paymentMethod = data.getStringExtra("metode_transaksi");
            printChoice = data.getStringExtra("print");

            // Example: reqData "QRV" goes to payVoucherQr. Null, the text "null", "KOSONG", "RWD"
            // or anything else goes to payVoucher.
            if (transferType.equals("voucher")) {
                if(reqData==null || reqData.equals("null") || reqData.equals("KOSONG")){
                    payVoucher();
                }else{
                    if(reqData.equals("QRV")){
                        payVoucherQr();
                    }else{
                        payVoucher();
                    }
                }

            } else if (transferType.equals("sfdata")) {
                this.paySfdata();
            }

        }
    }

    /**
     * Thin wrapper; all of the request logic is in sendVoucherPayment.
     */
    private void payVoucher() {
        this.sendVoucherPayment();
    }

    /**
     * Thin wrapper; all of the request logic is in sendVoucherPaymentQr.
     */
    private void payVoucherQr() {
        this.sendVoucherPaymentQr();
    }

    /**
     * Posts a voucher redemption built from the intent fields read in onCreate. The response
     * "status" selects the outcome: "OK" finishes this screen and opens the success dialog, "ERR"
     * shows the server message, and any other value shows a fixed toast.
     */
    private void sendVoucherPayment() {

        priceValue = priceInput.getText().toString().replaceAll(",", "");
        paymentValue = remainingInput.getText().toString().replaceAll(",", "");


        String receiverEncrypt;

        //generate format cust_no 08 > 628
        String countryCode = "62";
        // receiver must be non-null and non-empty here, otherwise substring throws before any
        // request is sent. Example: "08123456" becomes "628123456", while "628123456" is sent
        // unchanged.
        if (receiver.substring(0, 1).equals("0")) {
            int start = 1;
            int end = receiver.length();
            receiverEncrypt = countryCode + receiver.substring(start, end);
        } else {
            receiverEncrypt = receiver;
        }


        // Shown before the request is queued. Every listener branch, including the JSON failure
        // and network error paths, calls dismissLoading.
        this.showLoading();

        RequestQueue queue = getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        // custNo is the sending merchant's own id, read from stored merchant data under "idm", not
        // the recipient.
        params.put("custNo", MerchantHelper.getMerchantData(TransferDirect.this, "idm") );
        params.put("zxcvcode", "YOUR_ZXCV_CODE");
        params.put("receiver", receiverEncrypt);
        params.put("typeData", "voucher");
        params.put("idVoucher", idVoucher);
        params.put("valueVoucher", voucherValue);
        params.put("valueTrans", totalValue);
        params.put("voucherCustomerId", voucherCustomerId);
        // totalPay carries voucherValue, the same value as valueVoucher, not the remaining amount
        // shown on screen.
        params.put("totalPay", voucherValue);

        // The endpoint is passed through replaceBaseUrl, so the host comes from the helper's
        // current configuration rather than a fixed string.
        Request<JSONObject> softReq = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this, MerchantHelper.rewardVoucherUseUrl),
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    if (status.equals("OK")) {
                        dismissLoading();
                        String message = response.getString("message");
                        String detail = response.getString("detail");

                        // finish() runs before startActivity, so this screen is already leaving
                        // the back stack and Back from the result dialog does not return here.
                        finish();
                        Intent msgIntent = new Intent(TransferDirect.this, DialogMessageImage.class);
                        msgIntent.putExtra("title", "Transaksi Anda");
                        msgIntent.putExtra("message", "SUKSES");
                        msgIntent.putExtra("detail", detail);
                        msgIntent.putExtra("image", "null");
                        msgIntent.putExtra("qrcode", "no");
                        msgIntent.putExtra("qrcode_data", "-");
                        msgIntent.putExtra("kode_provider", "transferdirect");
                        msgIntent.putExtra("jenisproduct", "transferdirect");
                        startActivity(msgIntent);


                    } else if (status.equals("ERR")) {
                        dismissLoading();
                        String message = response.getString("message");
                        // A message containing "[" is shown briefly as a toast. Any other message
                        // goes through dialogHelper.showFinishDialog.
                        if (message.contains("["))
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        else
                            dialogHelper.showFinishDialog("INFO", message);
                    } else {

                        dismissLoading();
                        Toast.makeText(getApplicationContext(), "OTP Tidak cocok dengan nomor Anda.", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A missing "status", "message" or "detail" key ends up here. On the OK path
                    // the dialog was already dismissed, and dismissLoading tolerates a second
                    // call.
                    e.printStackTrace();
                    dismissLoading();
                    dialogHelper.showDialog("ERROR", "Terjadi Kesalahan untuk menggunakan voucher.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                Log.d("error nih ", error.toString());
                // Only failures without an HTTP response are told apart. getClass().equals matches
                // the exact class, so subclasses of these errors fall through. Timeouts and errors
                // that carry a response ask the user to check their transaction history.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(TransferDirect.this, "Terjadi kesalahan silahkan cek mutasi Anda", Toast.LENGTH_LONG).show();
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(TransferDirect.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(TransferDirect.this, "Terjadi kesalahan silahkan cek mutasi Anda", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(TransferDirect.this, "tn"));
                return params;
            }
        };
        // Allows a 60000 ms first attempt and one retry. With a backoff multiplier of 1.0, the
        // retry timeout grows to 60000 + 60000 × 1.0 = 120000 ms, so a timed-out POST is sent once
        // more.
        softReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // Responses are kept out of Volley's cache, so each submission reaches the server.
        softReq.setShouldCache(false);
        queue.add(softReq);
    }

    /**
     * Same flow as sendVoucherPayment, but it posts to the QR voucher endpoint. It sends
     * voucherCustomerId under "dataCode", adds reqData as "dataQr", and adds the per-screen
     * request-id header.
     */
    private void sendVoucherPaymentQr() {

        priceValue = priceInput.getText().toString().replaceAll(",", "");
        paymentValue = remainingInput.getText().toString().replaceAll(",", "");


        String receiverEncrypt;

        //generate format cust_no 08 > 628
        String countryCode = "62";
        // The same 0-to-62 prefix rewrite as the plain voucher send, with the same non-empty
        // receiver requirement.
        if (receiver.substring(0, 1).equals("0")) {
            int start = 1;
            int end = receiver.length();
            receiverEncrypt = countryCode + receiver.substring(start, end);
        } else {
            receiverEncrypt = receiver;
        }


        this.showLoading();

        RequestQueue queue = getRequestQueue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("custNo", MerchantHelper.getMerchantData(TransferDirect.this, "idm") );
        params.put("zxcvcode", "YOUR_ZXCV_CODE");
        params.put("receiver", receiverEncrypt);
        params.put("typeData", "voucher");
        params.put("idVoucher", idVoucher);
        params.put("valueVoucher", voucherValue);
        params.put("valueTrans", totalValue);
        params.put("dataCode", voucherCustomerId);
        // reqData is "QRV" whenever this method runs, because onActivityResult only routes that
        // value here.
        params.put("dataQr", reqData);
        params.put("totalPay", voucherValue);

        Request<JSONObject> softReq = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this, MerchantHelper.rewardVoucherQrTransUrl),
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    if (status.equals("OK")) {
                        dismissLoading();
                        String message = response.getString("message");
                        String detail = response.getString("detail");

                        finish();
                        Intent msgIntent = new Intent(TransferDirect.this, DialogMessageImage.class);
                        msgIntent.putExtra("title", "Transaksi Anda");
                        msgIntent.putExtra("message", "SUKSES");
                        msgIntent.putExtra("detail", detail);
                        msgIntent.putExtra("image", "null");
                        msgIntent.putExtra("qrcode", "no");
                        msgIntent.putExtra("qrcode_data", "-");
                        msgIntent.putExtra("kode_provider", "transferdirect");
                        msgIntent.putExtra("jenisproduct", "transferdirect");
                        startActivity(msgIntent);


                    } else if (status.equals("ERR")) {
                        dismissLoading();
                        String message = response.getString("message");
                        if (message.contains("["))
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        else
                            dialogHelper.showFinishDialog("INFO", message);
                    } else {

                        dismissLoading();
                        Toast.makeText(getApplicationContext(), "OTP Tidak cocok dengan nomor Anda.", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // Unlike the plain voucher path, a JSON parse failure here only closes the
                    // loading dialog and logs; the user sees no message.
                    dismissLoading();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                Log.d("error nih ", error.toString());
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(TransferDirect.this, "Terjadi kesalahan silahkan cek mutasi Anda", Toast.LENGTH_LONG).show();
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(TransferDirect.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(TransferDirect.this, "Terjadi kesalahan silahkan cek mutasi Anda", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(TransferDirect.this, "tn"));
                // Identifies this screen instance to the server; it is generated once in onCreate,
                // not per request.
                params.put("request-id", requestId);
                return params;
            }
        };
        // Same policy as the plain voucher request: one retry, growing from 60000 ms to 120000 ms.
        softReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        softReq.setShouldCache(false);
        queue.add(softReq);
    }

    /**
     * Used for invoice mode. It passes the detailText built in onCreate to TPConfirmation, and the
     * result returns through onActivityResult with code 190.
     */
    private void openConfirmation() {
        String detail = detailText;

        Intent nextScreen = new Intent(TransferDirect.this, TPConfirmation.class);
        nextScreen.putExtra("info_transaksi", "Transfer Sales Consumer Good Acme\n");
        nextScreen.putExtra("detail_transaksi", detail);
        nextScreen.putExtra("print_choice", "no");
        nextScreen.putExtra("saldo_choice", "yes");
        startActivityForResult(nextScreen, 190);
    }

    /**
     * Used for voucher mode. The summary uses the inputs' formatted text as displayed; the price
     * field still holds the total even though onCreate hides it.
     */
    private void openConfirmationLite() {

        priceValue = priceInput.getText().toString().replaceAll(",", "");
        paymentValue = remainingInput.getText().toString().replaceAll(",", "");

        String detail = "Nama             : " + storeNameInput.getText().toString() + "\n"
                + "Nilai Transaksi  : " + priceInput.getText().toString() + "\n"
                + "Potongan Voucher : " + voucherInput.getText().toString() + "\n"
                + "Nilai Pembayaran : " + remainingInput.getText().toString() + "\n";

        Intent nextScreen = new Intent(TransferDirect.this, TPConfirmationLite.class);
        nextScreen.putExtra("info_transaksi", "Transfer Saldo\n");
        nextScreen.putExtra("detail_transaksi", detail);
        nextScreen.putExtra("print_choice", "no");
        nextScreen.putExtra("saldo_choice", "yes");
        startActivityForResult(nextScreen, 190);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtains the analytics instance for this context before the layout is set.
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.transferdirect_main);

        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dialogHelper = new MerchantHelper(TransferDirect.this);
        // Built once per activity instance; see requestId for where it is sent.
        requestId =  MerchantHelper.getMerchantData(TransferDirect.this, "idm") + "-" + UUID.randomUUID().toString();


        //get data item from call intent
        transferType = getIntent().getStringExtra("jenis_transfer");
        // The launching intent must carry "jenis_transfer". A missing extra makes equals throw
        // here.
        if(transferType.equals("voucher")){
            // When "req_data" is absent, reqData keeps its "KOSONG" default.
            String reqDataScan = getIntent().getStringExtra("req_data");
            try {
                if (reqDataScan != null) {
                    Log.d("REQDATA", "req_data rqdt != null");
                    reqData = reqDataScan;
                } else {
                    Log.d("REQDATA", "req_data rqdt == null");
                }
            } catch (Exception e) {
                Log.d("REQDATA", "req_data Exception");
            }
            receiver = getIntent().getStringExtra("receiver");
            voucherCustomerId = getIntent().getStringExtra("voucher_customer_id");

            idVoucher = getIntent().getStringExtra("id_voucher");
            voucherValue = getIntent().getStringExtra("value");
            storeName = getIntent().getStringExtra("nama_toko");

            // Each of the three optional amount extras falls back to "0" when absent, so the
            // arithmetic below never receives null from them.
            try {
                totalValue = getIntent().getStringExtra("total_value");
                if (totalValue == null) totalValue = "0";
            } catch (Exception nx) {
                totalValue = "0";
            }

            try {
                vendorValue = getIntent().getStringExtra("nilai_vendor");
                if (vendorValue == null) vendorValue = "0";
            } catch (Exception nx) {
                vendorValue = "0";
            }

            try {
                userValue = getIntent().getStringExtra("nilai_user");
                if (userValue == null) userValue = "0";
            } catch (Exception nx) {
                userValue = "0";
            }

        } else if(transferType.equals("sfdata")) {
            // Expects seven "|"-separated tokens in this order: customer, matrix, invoice, SL, KL,
            // date, value. Example: "C|M|INV1|S|K|D|15000" gives transValue "15000".
            // StringTokenizer skips empty fields, so "A||B" yields two tokens, and fewer than
            // seven tokens throws NoSuchElementException.
            String dataString = getIntent().getStringExtra("data_string");
            StringTokenizer st = new StringTokenizer(dataString,"|");
            custNo = st.nextToken();
            matrix = st.nextToken();
            invoiceNo = st.nextToken();
            slNo = st.nextToken();
            klNo = st.nextToken();
            dateTrans = st.nextToken();
            transValue = st.nextToken();
            Log.d("QRSCANNER", "CUST_NO "+custNo+" / O_MATRIX " +matrix+ " / INV_NO "+invoiceNo+" / SL_NO "+slNo+" / KL_NO "+klNo+" / DATE "+dateTrans+" / VALUE "+transValue);
            // The nominal is formatted only for display; paySfdata sends the raw transValue.
            String detailNominal = dialogHelper.formatNumber(transValue);
            detailText = "Invoice : "+invoiceNo+"\nNominal : "+detailNominal;

        }

        voucherLayout = (LinearLayout) findViewById(R.id.layout_voucher);

        sfdataLayout = (LinearLayout) findViewById(R.id.layout_sfdata);

        imageView = (ImageView) findViewById(R.id.img_trans_direct);
        storeNameInput = (EditText) findViewById(R.id.txt_input_nama_toko);
        priceInput = (EditText) findViewById(R.id.txt_input_harga);
        voucherInput = (EditText) findViewById(R.id.txt_input_voucher);
        remainingInput = (EditText) findViewById(R.id.txt_input_sisa_harga);
        TextView detailSFA = (TextView) findViewById(R.id.data_sfa);
        processButton = (Button) findViewById(R.id.btn_proses);

        try {
            Log.d("REQDATA", "req_data "+reqData);

            // Only the button label and icon depend on reqData: "QRV" gets TERIMA with the
            // add-wallet icon, and every other value gets BAYAR with the minus-wallet icon.
            // Picasso falls back to the transfer icon as both the placeholder and the error image.
            if(reqData.equals("RWD")){

                processButton.setText("BAYAR");

                try {

                    Picasso.get().load(R.drawable.wallet_minus).fit().
                        placeholder(getResources().getDrawable((R.drawable.transfer_direct_icon))).
                        error(getResources().getDrawable((R.drawable.transfer_direct_icon))).
                        into(imageView);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }else if(reqData.equals("KOSONG")){

                processButton.setText("BAYAR");

                try {

                    Picasso.get().load(R.drawable.wallet_minus).fit().
                        placeholder(getResources().getDrawable((R.drawable.transfer_direct_icon))).
                        error(getResources().getDrawable((R.drawable.transfer_direct_icon))).
                        into(imageView);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if(reqData.equals("QRV")){

                processButton.setText("TERIMA");

                try {

                    Picasso.get().load(R.drawable.wallet_add).fit().
                            placeholder(getResources().getDrawable((R.drawable.transfer_direct_icon))).
                            error(getResources().getDrawable((R.drawable.transfer_direct_icon))).
                            into(imageView);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else{
                processButton.setText("BAYAR");
                try {

                    Picasso.get().load(R.drawable.wallet_minus).fit().
                            placeholder(getResources().getDrawable((R.drawable.transfer_direct_icon))).
                            error(getResources().getDrawable((R.drawable.transfer_direct_icon))).
                            into(imageView);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        } catch (Exception e) {
            // Any failure while setting the label or icon is only logged, and setup continues with
            // the layout defaults.
            Log.d("REQDATA", "Exception 1");
        }

        //mode for voucher
        if (transferType.equals("voucher")) {
            sfdataLayout.setVisibility(View.GONE);
            // The price field is hidden but still filled below, because openConfirmationLite and
            // both send methods read it.
            priceInput.setVisibility(View.GONE);


            //format prices for the voucher
            priceInput.setText(NumberFormatter.formatThousands(String.valueOf(totalValue)));
            // When no split amounts were supplied, remaining is the total minus the voucher.
            // Example: total "50000" and voucher "10,000" give 50000 − 10000 = 40000. Both strings
            // must parse as int after removing commas, otherwise Integer.parseInt throws; no
            // clamping is applied on this path.
            if (userValue.equals("0") && vendorValue.equals("0")) {
                int valueOfVoucher = Integer.parseInt((voucherValue).replaceAll(",", ""));
                int valueOfPrice = Integer.parseInt(totalValue.replaceAll(",", ""));
                int sisaHarga = valueOfPrice - valueOfVoucher;
                remainingInput.setText(NumberFormatter.formatThousands(String.valueOf(sisaHarga)));
                voucherInput.setText(NumberFormatter.formatThousands(voucherValue));
            } else {
                // When the split amounts were supplied, userValue is shown as the remaining
                // payment and vendorValue as the voucher discount, with no arithmetic.
                remainingInput.setText(NumberFormatter.formatThousands(String.valueOf(userValue)));
                voucherInput.setText(NumberFormatter.formatThousands(String.valueOf(vendorValue)));
            }


            //disable input for voucher
            storeNameInput.setEnabled(false);
            voucherInput.setEnabled(false);
            remainingInput.setEnabled(false);
            storeNameInput.setText(storeName);
            // Context.getColor(int) needs API 23 (M), so older devices keep the default
            // disabled-text color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                storeNameInput.setTextColor(getColor(R.color.black));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                voucherInput.setTextColor(getColor(R.color.black));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                remainingInput.setTextColor(getColor(R.color.black));
            }



            // Reformats the price with thousands separators and recomputes the remaining amount.
            // Because setText inside afterTextChanged fires the watcher again, lastText stops the
            // loop. Example: typing gives "1234", which is set to "1,234"; that text differs from
            // lastText, so the watcher runs once more, produces the same "1,234", and the
            // following call matches lastText and stops.
            priceInput.addTextChangedListener(new TextWatcher() {
                private String lastText = "";
                int price, voucher, result;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!lastText.equals(s.toString())) {
                        try {
                            lastText = s.toString();
                            int num;
                            if (s.length() > 0) {
                                // Commas are removed before parsing. A value above
                                // Integer.MAX_VALUE (2147483647) throws, and the catch below
                                // leaves the field as typed.
                                num = Integer.parseInt(s.toString().replace(",", ""));
                                priceInput.setText(NumberFormatter.formatThousands((num + "")));
                                // Moves the cursor to the end, since setText would otherwise reset
                                // the cursor position.
                                priceInput.setSelection(priceInput.getText().length());

                                if (priceInput.length() > 0) {
                                    price = Integer.parseInt(priceInput.getText().toString().replaceAll(",", ""));
                                } else {
                                    price = 0;
                                }

                                if (voucherInput.length() > 0) {
                                    voucher = Integer.parseInt(voucherInput.getText().toString().replaceAll(",", ""));
                                } else {
                                    voucher = 0;
                                }

                                result = price - voucher;
                                Log.d("DIRECT", String.valueOf(result));
                                // A voucher larger than the price is clamped. Example: price 5,000
                                // minus voucher 10,000 gives −5000, so "0" is shown.
                                if (result < 0) {
                                    remainingInput.setText("0");
                                } else {
                                    remainingInput.setText(String.valueOf(NumberFormatter.formatThousands(String.valueOf(result))));
                                }

                            } else {
                                // An emptied field is reset to "0". That fires the watcher again,
                                // and the later call computes a remaining amount of 0 minus the
                                // voucher, which clamps to "0".
                                priceInput.setText("0");

                                if (priceInput.length() > 0) {
                                    price = Integer.parseInt(priceInput.getText().toString().replaceAll(",", ""));
                                } else {
                                    price = 0;
                                }
                                if (voucherInput.length() > 0) {
                                    voucher = Integer.parseInt(voucherInput.getText().toString().replaceAll(",", ""));
                                } else {
                                    voucher = 0;
                                }

                                result = price - voucher;
                                Log.d("DIRECT", String.valueOf(result));
                                if (result < 0) {
                                    remainingInput.setText("0");
                                } else {
                                    remainingInput.setText(String.valueOf(NumberFormatter.formatThousands(String.valueOf(result))));
                                }
                            }

                        } catch (Exception ex) {
                            // Parse failures are only logged, so the remaining field keeps its
                            // previous value.
                            ex.printStackTrace();
                        }
                    }
                }

            });
            //end voucher
        } else if (transferType.equals("sfdata")) {
            voucherLayout.setVisibility(View.GONE);
            detailSFA.setText(detailText);
        }

        processButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (transferType.equals("voucher")) {
                    //untuk saldo ditransfer mode
                    if (priceInput.length() < 1) {
                        Toast.makeText(TransferDirect.this, "Silahkan Isi Nilai Harga", Toast.LENGTH_SHORT).show();
                    } else {
                        openConfirmationLite();
                    }
                } else if(transferType.equals("sfdata")){
                    openConfirmation();
                }

            }
        });
    }


    /**
     * Swallows every exception, so calling it before any showLoading (null dialog) or calling it
     * twice does not throw.
     */
    private void dismissLoading() {
        try {
            loadingDialog.dismiss();
        } catch (Exception ex) {
        }
    }

    /**
     * Neither back nor an outside touch can dismiss the dialog, so it stays until a callback calls
     * dismissLoading.
     */
    private void showLoading() {
        View views = LayoutInflater.from(this).inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(views);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Sends the invoice payment through TpRequest, using the stored "tn" value as the token.
     * Unlike the voucher calls, the URL is not passed through replaceBaseUrl. onSuccess and
     * onError parse the same status structure, so an OK, ERR or PAYMENT body is handled the same
     * way whichever callback delivers it.
     */
    public void paySfdata(){
        this.showLoading();
        HashMap<String, String> dataToSend = new HashMap<String, String>();
        dataToSend.put("custNoPengirim", MerchantHelper.getMerchantData(TransferDirect.this, "idm"));
        // The invoice's customer number from the scanned string is the recipient; the merchant's
        // own "idm" is the sender.
        dataToSend.put("custNoPenerima", custNo);
        dataToSend.put("matrix", matrix);
        dataToSend.put("invoice", invoiceNo);
        dataToSend.put("slNo", slNo);
        dataToSend.put("klNo", klNo);
        dataToSend.put("dateTrans", dateTrans);
        dataToSend.put("valueTrans", transValue);

        TpRequest.send(this, MerchantHelper.sfaSendTransferUrl, dataToSend, MerchantHelper.getMerchantData(TransferDirect.this, "tn"), "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                Log.d("RES_SFA", "resSfa "+response.toString());

                try {
                    String status = response.getString("status");
                    if (status.equals("OK")) {
                        dismissLoading();

                        // On OK, "message" holds a nested JSON object in string form, which is
                        // parsed again below.
                        String detail = response.getString("message");
                        try {

                            JSONObject objArray = new JSONObject(detail);
                            // Any missing key throws into the inner catch, which only logs. The
                            // loading dialog is already closed by then, and this screen stays
                            // open.
                            String resMsg = objArray.getString("msg");
                            String subdist_no = objArray.getString("subdist_no");
                            String outlet_no = objArray.getString("outlet_no");
                            String invoice_no = objArray.getString("invoice_no");
                            String sales_no = objArray.getString("sales_no");
                            String collector_no = objArray.getString("collector_no");
                            String amount = objArray.getString("amount");
                            String trans_date= objArray.getString("trans_date");
                            String no_payment = objArray.getString("no_payment");

                            // Example layout:
                            // "SFA|subdist|outlet|invoice|sales|collector|amount|date|payment".
                            // This string is encrypted and passed as the success dialog's QR data,
                            // with "qrcode" set to "yes".
                            String data = "SFA|"+subdist_no+"|"+outlet_no+"|"+invoice_no+"|"+sales_no+"|"+collector_no+"|"+amount+"|"+trans_date+"|"+no_payment;

                            finish();
                            // The same key literal is used for all four Encryptor calls in this
                            // method.
                            String key = "YOUR_ENCRYPTION_KEY";

                            String encryptedData = new Encryptor().encrypt(data, key);

                            Intent msgIntent = new Intent(TransferDirect.this, DialogMessageImage.class);
                            msgIntent.putExtra("title", "Transaksi Anda");
                            msgIntent.putExtra("message", "SUKSES");
                            msgIntent.putExtra("detail", "Pembayaran "+invoice_no+" berhasil");
                            msgIntent.putExtra("image", "null");
                            msgIntent.putExtra("qrcode", "yes");
                            msgIntent.putExtra("qrcode_data", encryptedData);
                            msgIntent.putExtra("kode_provider", "transferdirect");
                            msgIntent.putExtra("jenisproduct", "transferdirect");
                            startActivity(msgIntent);

                        } catch (Exception ex) {
                            String errorMessage = String.valueOf(ex);
                            Log.d("EXCP", errorMessage);
                        }


                    } else if (status.equals("ERR")) {
                        dismissLoading();
                        String message = response.getString("message");
                        Toast processReq = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                        processReq.show();
                    } else if (status.equals("PAYMENT")) {
                        dismissLoading();
                        String message = response.getString("message");

                        try {

                            JSONObject objArray = new JSONObject(message);
                            String text = objArray.getString("text");
                            String qr_code = objArray.getString("qr_code");

                            String key = "YOUR_ENCRYPTION_KEY";
                            String qrData = new Encryptor().encrypt(qr_code, key);

                            Intent intent = new Intent(TransferDirect.this, DialogBarcode.class);
                            intent.putExtra("data_text", qrData);
                            intent.putExtra("show_text", "yes");
                            intent.putExtra("text", text);
                            startActivity(intent);

                        } catch (Exception ex) {
                            String errorMessage = String.valueOf(ex);
                            Log.d("EXCP", errorMessage);
                        }

                    } else {
                        // Any unrecognised status is treated as a failed transaction.
                        dismissLoading();
                        Toast processReq = Toast.makeText(getApplicationContext(), "Transaksi Gagal", Toast.LENGTH_LONG);
                        processReq.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(JSONObject object) {

                Log.d("RES_SFA", "errorData "+object.toString());
                dismissLoading();
                try {
                    String status = object.getString("status");
                    if (status.equals("OK")) {
                        dismissLoading();

                        String detail = object.getString("message");
                        try {

                            JSONObject objArray = new JSONObject(detail);
                            String resMsg = objArray.getString("msg");
                            String subdist_no = objArray.getString("subdist_no");
                            String outlet_no = objArray.getString("outlet_no");
                            String invoice_no = objArray.getString("invoice_no");
                            String sales_no = objArray.getString("sales_no");
                            String collector_no = objArray.getString("collector_no");
                            String amount = objArray.getString("amount");
                            String trans_date= objArray.getString("trans_date");
                            String no_payment = objArray.getString("no_payment");

                            String data = "SFA|"+subdist_no+"|"+outlet_no+"|"+invoice_no+"|"+sales_no+"|"+collector_no+"|"+amount+"|"+trans_date+"|"+no_payment;

                            finish();
                            String key = "YOUR_ENCRYPTION_KEY";

                            String encryptedData = new Encryptor().encrypt(data, key);

                            Intent msgIntent = new Intent(TransferDirect.this, DialogMessageImage.class);
                            msgIntent.putExtra("title", "Transaksi Anda");
                            msgIntent.putExtra("message", "SUKSES");
                            msgIntent.putExtra("detail", "Pembayaran "+invoice_no+" berhasil");
                            msgIntent.putExtra("image", "null");
                            msgIntent.putExtra("qrcode", "yes");
                            msgIntent.putExtra("qrcode_data", encryptedData);
                            msgIntent.putExtra("kode_provider", "transferdirect");
                            msgIntent.putExtra("jenisproduct", "transferdirect");
                            startActivity(msgIntent);

                        } catch (Exception ex) {
                            String errorMessage = String.valueOf(ex);
                            Log.d("EXCP", errorMessage);
                        }



                    } else if (status.equals("ERR")) {
                        dismissLoading();
                        String message = object.getString("message");
                        Toast processReq = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                        processReq.show();
                    } else if (status.equals("PAYMENT")) {
                        dismissLoading();
                        String message = object.getString("message");

                        try {

                            JSONObject objArray = new JSONObject(message);
                            String text = objArray.getString("text");
                            String qr_code = objArray.getString("qr_code");

                            String key = "YOUR_ENCRYPTION_KEY";
                            String qrData = new Encryptor().encrypt(qr_code, key);

                            Intent intent = new Intent(TransferDirect.this, DialogBarcode.class);
                            intent.putExtra("data_text", qrData);
                            intent.putExtra("show_text", "yes");
                            intent.putExtra("text", text);
                            startActivity(intent);

                        } catch (Exception ex) {
                            String errorMessage = String.valueOf(ex);
                            Log.d("EXCP", errorMessage);
                        }

                    } else {
                        // On this path an unrecognised status asks the user to check their
                        // transaction history, not a plain failure message.
                        Toast processReq = Toast.makeText(getApplicationContext(), "Terjadi kesalahan silahkan cek mutasi Anda", Toast.LENGTH_LONG);
                        processReq.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // optString returns a default instead of throwing when "message" is absent, so
                    // this fallback toast cannot raise a second JSONException.
                    Toast.makeText(getApplicationContext(), object.optString("message"), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Created on first use by getRequestQueue on the application context; both voucher requests
     * share it.
     */
    private RequestQueue requestQueue;

    /**
     * Lazily creates the queue once, so repeated submissions from this screen reuse the same queue
     * and its threads.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatch threads when the screen is destroyed, which also happens
        // after finish() on a successful payment.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
