/*
 * Runs the receiving side of a cash-to-cash transfer in two server steps: an inquiry checks a
 * token that is typed or scanned, then an accept call sends that token with an OTP. On a
 * successful accept it updates the shown balance, the saved preference and the settings table,
 * writes two history rows and opens a receipt activity. State is shared through fields: the click
 * listeners fill inputToken and otp, and the accept response fills the transfer fields that
 * saveTransaction and printReceipt read afterwards. Which buttons and inputs are visible marks the
 * current step, and onCreateView must run first to open the database, resolve the URLs and build
 * traceKey.
 */
package app.transfer;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import app.util2.MerchantHelper;

import lpi.myboss.Fungsi.QRScanner;
import lpi.myboss.Fungsi.QRScannerVision;
import lpi.myboss.R;
import lpi.myboss.Transfer.CashToCash.PrintStrukTransferReceived;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceivedTransferFragment extends Fragment {

    String appVersion = "3.0.250219.0";
    /**
     * traceKey and dateTime are both set once in onCreateView, so every accept from one view sends
     * the same traceKey, and the history rows record the time the screen was created rather than
     * the time of the accept.
     */
    String storeName, storeAddress, inputToken, otp, merchantId, customerName, customerPhone, balance, transferId, dateTime, traceKey, androidVersion;
    /**
     * Set only in the OK branch of the accept response; saveTransaction and printReceipt read
     * them, so they may run only after those assignments.
     */
    String transferNo, senderCustNo, amount, responseToken, transferDate, senderName, senderPhone, senderEmail, receiverName, receiverPhone, receiverEmail;
    /**
     * Replaced on each showLoading call, so dismissLoading closes only the most recently shown
     * dialog.
     */
    Dialog loadingDialog;
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    private DataSyncHelper dataHelper;
    MerchantHelper appHelper;
    private View rootView;
    private Button acceptButton, inquiryButton;
    private EditText tokenInput, otpInput;
    ImageView qrImage;
    TextView balanceView;
    /**
     * Both URLs are resolved once in onCreateView and stay null until it runs.
     */
    String inquiryUrl;
    String acceptUrl;
    /**
     * Created lazily by getRequestQueue, then stopped and cleared in onDestroy.
     */
    private RequestQueue requestQueue;

    // Method to perform token verification (inquiry)
    private void inquireTransfer(){
        // Every status branch of the response listener and the error listener ends in
        // dismissLoading.
        showLoading();
        // The request queue is shared by all calls from this fragment.
        RequestQueue queue = getRequestQueue();
        JSONObject jsonParams;
        HashMap<String, String> params = new HashMap<String, String>();
        // Each identity value is read from MerchantHelper when the request is built, so any change
        // to the stored merchant data applies to the next call.
        params.put("custNo", MerchantHelper.getMerchantData(getActivity(), "idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(getActivity(), "nh"));
        params.put("custImei", MerchantHelper.getMerchantData(getActivity(), "imei"));
        params.put("guid", MerchantHelper.getUniqueId(getActivity(), "-"));
        params.put("custPin", MerchantHelper.getMerchantData(getActivity(), "pn"));
        // Set by the inquiry button listener just before this call and checked there to be
        // non-empty.
        params.put("token", inputToken);
        // The body is built from the map, so every field is sent as a JSON string.
        jsonParams = new JSONObject(params);
        Request<JSONObject> jsonReq = new JsonObjectRequest(com.android.volley.Request.Method.POST,
                inquiryUrl,
                jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The fragment may be detached by the time the response arrives; returning here
                // avoids using a null activity for toasts and system services.
                if (getActivity() == null) {
                    return;
                }
                try {
                    String status = response.getString("status");
                    // The comparison is case-sensitive: "OK" moves to the OTP step, "ERR" shows
                    // the server text, and any other status only closes the dialog.
                    if (status.equals("OK")) {
                        Toast.makeText(getContext(), "Data ditemukan, silahkan masukkan otp", Toast.LENGTH_LONG).show();

                        // On OK, "message" must be a JSON object, while on ERR it is read as a
                        // plain string; a wrong type throws JSONException and lands in the catch
                        // below.
                        JSONObject jsonMessage = response.getJSONObject("message");
                        jsonMessage.getString("noTrans");
                        jsonMessage.getString("otp");
                        jsonMessage.getString("token");

                        // This moves the form to the OTP step; the token TextWatcher moves it back
                        // if the token text changes afterwards.
                        inquiryButton.setVisibility(View.INVISIBLE);
                        acceptButton.setVisibility(View.VISIBLE);
                        otpInput.setVisibility(View.VISIBLE);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        dismissLoading();
                    } else if (status.equals("ERR")) {
                        dismissLoading();
                        String resultMessage = response.getString("message");
                        Toast.makeText(getActivity(), resultMessage, Toast.LENGTH_LONG).show();
                    } else {
                        dismissLoading();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every error is logged before the checks below, including those that show
                        // no toast.
                        Log.d("error nih ", ""+error.toString());
                        // The dialog is closed before the attachment check so it closes even after
                        // a detach; dismissLoading swallows any exception.
                        dismissLoading();
                        if (getActivity() == null) {
                            return;
                        }
                        // Only errors with no HTTP response get a message: a timeout shows nothing
                        // and a lost connection shows a toast. Errors with a server response are
                        // only logged.
                        if (error.networkResponse == null){
                            // Class equality, not instanceof, is used here, so a subclass of
                            // TimeoutError or NoConnectionError matches neither branch.
                            if(error.getClass().equals(TimeoutError.class)){
                            }
                            else if(error.getClass().equals(NoConnectionError.class))
                            {
                                Toast.makeText(getActivity(), "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        ){

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The header value is read from stored merchant data under "tn" each time Volley
                // asks for headers.
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(getActivity(), "tn"));
                return headers;
            }
        };
        // Disabling the cache stops Volley from storing or reusing a response, so each POST goes
        // to the server.
        jsonReq.setShouldCache(false);
        // The request runs asynchronously: this method returns at once, and Volley later calls one
        // of the listeners on the main thread.
        queue.add(jsonReq);
    }

    // Method to accept the transfer using the token and OTP
    private void acceptTransfer(){
        // Follows the same shape as inquireTransfer, with extra fields and different handling on
        // success.
        showLoading();
        RequestQueue queue = getRequestQueue();
        JSONObject jsonParams;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("custNo", MerchantHelper.getMerchantData(getActivity(), "idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(getActivity(), "nh"));
        params.put("custImei", MerchantHelper.getMerchantData(getActivity(), "imei"));
        params.put("custPin", MerchantHelper.getMerchantData(getActivity(), "pn"));
        // The same traceKey goes out on every accept attempt from this view, including a retry
        // after a failure.
        params.put("traceKey", traceKey);
        params.put("versionkey", appVersion);
        params.put("imei", appHelper.getImei());
        params.put("guid", MerchantHelper.getUniqueId(getActivity(), "-"));
        // Filled from the same "idm" value as custNo, so the receiving customer is this merchant.
        params.put("custNoPenerima", MerchantHelper.getMerchantData(getActivity(), "idm"));
        // Read from the OTP field by the accept button listener, which rejects an empty value.
        params.put("otp", otp);
        params.put("token", inputToken);
        jsonParams = new JSONObject(params);
        Request<JSONObject> jsonReq = new JsonObjectRequest(com.android.volley.Request.Method.POST,
                acceptUrl,
                jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    String status = response.getString("status");
                    if (status.equals("OK")) {
                        Toast.makeText(getContext(), "Terima Transfer Successful !", Toast.LENGTH_LONG).show();

                        JSONObject jsonMessage = response.getJSONObject("message");
                        // Must be a plain number. A non-numeric value makes the parse throw
                        // NumberFormatException, which the JSONException catch does not
                        // handle.
                        String resultBalance = jsonMessage.getString("balance");
                        // Every field is read before any local state changes, so a missing key
                        // throws JSONException before the balance, preferences or database are
                        // touched.
                        transferNo = jsonMessage.getString("noTrans");
                        senderCustNo = jsonMessage.getString("custNoPengirim");
                        amount = jsonMessage.getString("nominal");
                        responseToken = jsonMessage.getString("token");
                        transferDate = jsonMessage.getString("tanggal");
                        senderName = jsonMessage.getString("namaPengirim");
                        senderPhone = jsonMessage.getString("hpPengirim");
                        senderEmail = jsonMessage.getString("emailPengirim");
                        receiverName = jsonMessage.getString("namaPenerima");
                        receiverPhone = jsonMessage.getString("hpPenerima");
                        receiverEmail = jsonMessage.getString("emailPenerima");

                        //Show new balance
                        BigDecimal balance = new BigDecimal(resultBalance);
                        // Uses US grouping with the default number format; for example a balance
                        // of "1250000.5" is shown as "Rp. 1,250,000.5".
                        DecimalFormat formatter = (DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
                        String balanceText = "Rp. " + formatter.format(balance);
                        balanceView.setText(balanceText);

                        // save new balance to SharedPreferences
                        SharedPreferences sharedPref1 = getActivity().getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = sharedPref1.edit();
                        // Stores the BigDecimal's plain text without grouping or prefix, for
                        // example "1250000.5".
                        editor1.putString("balance", ""+balance);
                        // commit writes synchronously and returns whether it succeeded; the return
                        // value is not checked.
                        editor1.commit();

                        //save balance data to database
                        database.execSQL("UPDATE tabel_setting SET text1='"+balance+"' WHERE kode ='saldo'");

                        // Clearing the field also fires the token TextWatcher, which resets the
                        // same visibilities that the next lines set.
                        tokenInput.setText("");
                        otpInput.setText("");
                        inquiryButton.setVisibility(View.VISIBLE);
                        acceptButton.setVisibility(View.INVISIBLE);
                        otpInput.setVisibility(View.INVISIBLE);

                        // The inputToken field still holds the token after the input is cleared,
                        // so saveTransaction and the receipt both receive it; this call also opens
                        // the receipt activity.
                        saveTransaction();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        // The dialog is dismissed after the receipt activity has been started.
                        dismissLoading();
                    } else if (status.equals("ERR")) {
                        dismissLoading();
                        String resultMessage = response.getString("message");
                        Toast.makeText(getActivity(), resultMessage, Toast.LENGTH_LONG).show();
                    } else {
                        dismissLoading();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("error nih ", ""+error.toString());
                        dismissLoading();
                        if (getActivity() == null) {
                            return;
                        }
                        if (error.networkResponse == null){
                            if(error.getClass().equals(TimeoutError.class)){
                            }
                            else if(error.getClass().equals(NoConnectionError.class))
                            {
                                Toast.makeText(getActivity(), "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        ){

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(getActivity(), "tn"));
                return headers;
            }
        };
        jsonReq.setShouldCache(false);
        queue.add(jsonReq);
    }

    // Method to save transaction details and print receipt
    private void saveTransaction() {
        // amount must parse as a number. It is stored and printed as formatted text, for example
        // "Rp. 75,000", not as a number.
        BigDecimal amount2 = new BigDecimal(amount);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String amountText = "Rp. " + formatter.format(amount2);

        //History Data
        ContentValues valuesReport = new ContentValues();
        // The same tracecode goes into both history tables, which links the general row and the
        // transfer row for one transfer.
        valuesReport.put("tracecode", transferNo);
        // Stores the receiver's phone number from the response as the account number.
        valuesReport.put("accnumber", receiverPhone);
        valuesReport.put("nominal", amountText);
        valuesReport.put("transactiontime", transferDate);
        // The success codes are fixed values, since this method is called only from the OK branch
        // of the accept response.
        valuesReport.put("transactionstatus", "000");
        valuesReport.put("status", "SUKSES");
        valuesReport.put("display_product", "C2C");
        valuesReport.put("info", "Terima");
        valuesReport.put("detail_transaksi", "c2c");
        valuesReport.put("datetime", dateTime);
        // SQLiteDatabase.insert returns -1 on failure; the id is only logged, so a failed insert
        // does not stop the second insert or the receipt.
        long insertedPosId = database.insert("tabel_riwayat", null, valuesReport);
        Log.d("IDRIWAYAT", String.valueOf(insertedPosId));

        //C2C Report Data
        ContentValues valuesReport2 = new ContentValues();
        valuesReport2.put("tracecode", transferNo);
        valuesReport2.put("nama_pengirim", senderName);
        valuesReport2.put("nohp_pengirim", senderPhone);
        valuesReport2.put("email_pengirim", senderEmail);
        valuesReport2.put("nama_penerima", receiverName);
        valuesReport2.put("nohp_penerima", receiverPhone);
        valuesReport2.put("email_penerima", receiverEmail);
        valuesReport2.put("nominal", amountText);
        valuesReport2.put("waktu", transferDate);
        valuesReport2.put("token", inputToken);
        valuesReport2.put("status", "SUKSES");
        valuesReport2.put("statuscode", "000");
        valuesReport2.put("info", "Terima");
        valuesReport2.put("datetime", dateTime);
        // This second insert runs whatever the first one returned, and its result is also only
        // logged.
        long insertedPosId2 = database.insert("tabel_riwayat_c2c", null, valuesReport2);
        Log.d("IDRIWAYAT", String.valueOf(insertedPosId2));

        // The receipt opens only after both inserts have been attempted.
        printReceipt();
    }

    // Method to print the transaction receipt
    private void printReceipt() {
        // Builds the same "Rp. " text as saveTransaction, so the receipt matches the stored
        // nominal.
        BigDecimal amount2 = new BigDecimal(amount);
        DecimalFormat formatter = (DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
        String amountText = "Rp. " + formatter.format(amount2);
        // The store name and address come from loadStoreInfo and merchantId from onCreateView; the
        // rest comes from the accept response and inputToken.
        Intent intent = new Intent(getActivity(), PrintStrukTransferReceived.class);
        intent.putExtra("nama_toko", storeName);
        intent.putExtra("alamat_toko", storeAddress);
        intent.putExtra("merchantId", merchantId);
        intent.putExtra("namaPengirim", senderName);
        intent.putExtra("noHpPengirim", senderPhone);
        intent.putExtra("emailPengirim", senderEmail);
        intent.putExtra("nominal", amountText);
        intent.putExtra("namaPenerima", receiverName);
        intent.putExtra("noHpPenerima", receiverPhone);
        intent.putExtra("emailPenerima", receiverEmail);
        intent.putExtra("tanggal", transferDate);
        intent.putExtra("noTrans", transferNo);
        intent.putExtra("token", inputToken);
        // Uses request code 100, the same code openScanner uses.
        startActivityForResult(intent, 100);
    }

    // Load store name and address
    private void loadStoreInfo() {
        // Read from the local database when the view is created and used only for the receipt.
        storeName = MerchantHelper.getDatabaseString(getActivity(), "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(getActivity(), "alamat_toko");
    }

    // Method to show a loading dialog
    private void showLoading() {
        View layout_loading = LayoutInflater.from(getActivity()).inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(getActivity(), R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(layout_loading);
        // The back button can close the dialog, but a touch outside it cannot.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Any exception is swallowed, for example when loadingDialog is still null because showLoading
     * never ran.
     */
    private void dismissLoading() {
        try{
            loadingDialog.dismiss();
        }catch(Exception e){
        }
    }

    // Method to handle the result after scanning QR code
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Neither requestCode nor resultCode is checked, so any returned intent, from the scanner
        // or the receipt activity, updates the token field.
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent != null) {
            String token = intent.getStringExtra("token");
            // A missing "token" extra yields null, which clears the field; either way the
            // TextWatcher resets the form to the inquiry step.
            tokenInput.setText(token);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is not attached here; the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.transfer_fragment_received, container, false);

        //Start Database
        dbHelper = new DatabaseHelper(getActivity());
        dataHelper = new DataSyncHelper(getActivity());
        dataHelper.open();
        database = dbHelper.getReadableDatabase();
        appHelper = new MerchantHelper(getActivity());
        // Each endpoint constant is passed through replaceBaseUrl, and the result is kept for the
        // lifetime of the view.
        inquiryUrl = MerchantHelper.replaceBaseUrl(getActivity(), MerchantHelper.verifyTokenUrl);
        acceptUrl = MerchantHelper.replaceBaseUrl(getActivity(), MerchantHelper.verifyUniqueKeyUrl);

        dateTime = appHelper.currentDateTime();
        //generate traceKey
        String uniqueId = UUID.randomUUID().toString().replaceAll("-","");
        String m2mCustomerId = MerchantHelper.getMerchantData(getActivity(), "idm");
        traceKey = uniqueId + m2mCustomerId;
        Log.d("M2M_trace", traceKey+" - ");
        androidVersion = Build.VERSION.RELEASE;

        //Load merchant data
        merchantId = MerchantHelper.getMerchantData(getActivity(), "idm");
        customerName = MerchantHelper.getMerchantData(getActivity(), "nm");
        customerPhone = MerchantHelper.getMerchantData(getActivity(), "nh");
        // Must be plain numeric text, since it is parsed with Double.parseDouble below.
        balance = MerchantHelper.getMerchantData(getActivity(), "blc");
        transferId = MerchantHelper.getMerchantData(getActivity(), "trid");
        Log.d("dari SharedPref ", merchantId+" "+customerName+" "+customerPhone+" "+balance+" "+transferId);

        acceptButton = (Button) rootView.findViewById(R.id.btnTerimaTransfer);
        inquiryButton = (Button) rootView.findViewById(R.id.btnInquiryTransfer);
        tokenInput = (EditText) rootView.findViewById(R.id.eTxToken);
        otpInput = (EditText) rootView.findViewById(R.id.eTxOtp);
        qrImage = (ImageView) rootView.findViewById(R.id.imgQr);
        // Looked up in the host activity's layout rather than rootView, so the activity must
        // contain this view; the accept response also writes the new balance into it.
        balanceView = (TextView) getActivity().findViewById(R.id.textView4);

        // For example, "1500000" is shown as "Rp. 1,500,000".
        double iBalance = Double.parseDouble(balance);
        DecimalFormat formatter = (DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
        String balanceText = "Rp. " + formatter.format(iBalance);
        balanceView.setText(balanceText);

        qrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanner();
            }
        });

        // Any change to the token text, whether typed, scanned or cleared, hides the OTP step, so
        // the accept button is shown only for the token text that passed the last inquiry.
        tokenInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inquiryButton.setVisibility(View.VISIBLE);
                acceptButton.setVisibility(View.INVISIBLE);
                otpInput.setVisibility(View.INVISIBLE);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //Inquiry Button listener
        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so a token made only of spaces counts as non-empty.
                inputToken = tokenInput.getText().toString();

                if (inputToken.isEmpty()){
                    Toast.makeText(getContext(), "Mohon lengkapi data.", Toast.LENGTH_LONG).show();
                }
                else {
                    inquireTransfer();
                }
            }
        });

        //Accept Button listener
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read again at click time, so the token sent is the text now in
                // the field.
                inputToken = tokenInput.getText().toString();
                otp = otpInput.getText().toString();

                if (inputToken.isEmpty() || otp.isEmpty()){
                    Toast.makeText(getContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG).show();
                }
                else {
                    acceptTransfer();
                }
            }
        });

        // Store details are loaded last; only printReceipt needs them.
        loadStoreInfo();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatchers, and clearing the field lets getRequestQueue
        // build a fresh queue if one is needed again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Builds the queue on first use from getContext(), so the fragment must be attached at that
     * point.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext());
        }
        return requestQueue;
    }

    //Scan token method
    private void openScanner(){
        Log.d("SDK Versi", String.valueOf(android.os.Build.VERSION.SDK_INT));
        try {
            SharedPreferences sharedPref = getActivity().getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
            // Defaults to "Scanner_01" when the preference is absent, and any unrecognised name
            // also falls back to QRScanner.
            String nameScanner = sharedPref.getString("namaScanner", "Scanner_01");
            Intent intent;
            Log.d("SCANNER", "pilihScanner nama_scanner " + nameScanner);
            if (nameScanner.equals("Scanner_01")){
                intent = new Intent(getActivity(), QRScanner.class);
            }
            else if (nameScanner.equals("Scanner_02")){
                intent = new Intent(getActivity(), QRScannerVision.class);
            }
            else{
                intent = new Intent(getActivity(), QRScanner.class);
            }
            // The scanned value comes back through onActivityResult, which reads the "token"
            // extra.
            startActivityForResult(intent, 100);
        }catch (Exception e){
            // Any exception, such as a null activity, is only logged, and no scanner opens.
            Log.d("SCANNER", "pilihScanner error");
        }
    }

}
