/*
 * Shows a header and a body text passed in the launching intent, and closes when the cancel button
 * is pressed. When va_bank is true, the body comes from the server instead: requestVirtualAccount
 * shows a loading dialog the user cannot cancel, posts the merchant and bank details through
 * TpRequest, and fills in the virtual account number, an admin-fee note and the step text from the
 * reply. Otherwise the intent's message is shown directly. In both cases the sparator flag turns
 * every "/" into a line break.
 */
package lpi.myboss.Fungsi;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import app.util2.MerchantHelper;
import app.network.TpRequest;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogMessageDetail extends Activity {

    Button btnCancel;

    TextView tvHeader;
    TextView tvInfo;
    TextView tvInfoOne;
    TextView tvInfoTwo;

    String header;
    String bankCode;
    String message;
    Boolean sparator;
    String sparatorSymbol;
    /**
     * vaBank chooses between fetching the body and showing the intent's message, while sparator
     * applies to either.
     */
    Boolean vaBank;

    String tag ="DialogMessageText";

    Dialog loadingDialog;

    /**
     * Catches any exception, so calling it while loadingDialog is still null, before showLoading
     * has run, does nothing.
     */
    private void dismissLoading() {
        try {
            loadingDialog.dismiss();
        } catch(Exception e) {

        }
    }

    /**
     * Builds a new dialog on each call and replaces the reference; back presses and outside
     * touches cannot close it, so only dismissLoading removes it.
     */
    private void showLoading() {
        View customView = LayoutInflater.from(this).
                inflate(R.layout.start_loading, null);

        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(customView);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        loadingDialog.show();
    }

    /**
     * custNo and custNoHp come from stored merchant data, and kodeBank comes from the intent's
     * data_item_id. Both callbacks dismiss the loading dialog before reading the reply, so it
     * closes even when parsing fails.
     */
    public void requestVirtualAccount() {
        showLoading();

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("jenisdata", "va_number");
        params.put("zxcvcode", "ZXCV_CODE_PLACEHOLDER");
        String noMerchant = MerchantHelper.getMerchantData(this, "idm");
        params.put("custNo", noMerchant);
        String noHp = MerchantHelper.getMerchantData(this, "nh");
        params.put("custNoHp", noHp);
        params.put("kodeBank", bankCode);

        TpRequest.send(this, MerchantHelper.bankVaNumberUrl, params, "NULL", "NULL",
                new TpRequest.TpResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status;
                        String message;
                        String vaNumber;
                        String adminFee;
                        String admin = "0";
                        String data_text;

                        dismissLoading();

                        try {
                            status = response.getString("status");
                            // On OK the message is an object with va_number, admin_fee and
                            // va_step; a missing key throws JSONException and leaves the views as
                            // they were set up to that point.
                            if (status.equals("OK")) {
                                JSONObject msg = response.getJSONObject("message");
                                vaNumber = msg.getString("va_number");
                                adminFee = msg.getString("admin_fee");
                                data_text = msg.getString("va_step");

                                Log.d(tag, " callRequest " + vaNumber + " " + adminFee);

                                Log.d(tag, " callRequest sparator " + sparator);

                                tvInfoOne.setVisibility(View.VISIBLE);
                                tvInfoOne.setText("Nomor Virtual Account Anda \n" + vaNumber);


                                if (adminFee == null) {
                                    Log.d(tag, "callRequest tidak ada admin");

                                } else if (!adminFee.equals(admin)) {
                                    tvInfoTwo.setVisibility(View.VISIBLE);
                                    tvInfoTwo.setText("*Transaksi ini dikenakan Admin sebesar Rp. "
                                            + MerchantHelper.formatRupiah(adminFee) + " \n*Minimum topup Rp. 10,000");
                                } else if (adminFee.equals(admin)) {
                                    Log.d(tag, "callRequest tidak ada admin");

                                }

                                if (sparator) {

                                    // replaceAll takes a regular expression, but "/" has no
                                    // special meaning in one, so "Open app/Choose bank" becomes
                                    // two lines.
                                    data_text  = data_text.replaceAll("/", "\n");
                                    Log.d(tag, "callRequest data_text replaceAll : " + data_text );

                                    tvInfo.setText(data_text);

                                } else {
                                    tvInfo.setText(data_text);
                                }

                            } else if (status.equals("ERR")) {

                                // When status is ERR the message is a plain string shown as a
                                // toast; any other status changes nothing.
                                message = response.getString("message");

                                Toast.makeText(DialogMessageDetail.this, message, Toast.LENGTH_LONG).show();

                            }

                        } catch (JSONException e) {

                            e.printStackTrace();

                        }

                    }

                    @Override
                    public void onError(JSONObject response) {
                        String status;
                        String message;
                        Log.d("RES_SFA", "errorData login" + response.toString());

                        dismissLoading();

                        try {
                            status = response.getString("status");
                            if (status.equals("ERR")) {
                                message = response.getString("message");

                                // A message containing "[" is parsed as a JSON array of errors for
                                // MerchantHelper.showErrorArray; if that parse fails, the catch
                                // below toasts the raw message instead.
                                if (message.contains("[")) {
                                    JSONArray messageArray = new JSONArray(message);
                                    MerchantHelper merchantHelper = new MerchantHelper(DialogMessageDetail.this);
                                    merchantHelper.showErrorArray(messageArray);




                                } else {
                                    Toast.makeText(DialogMessageDetail.this, message, Toast.LENGTH_LONG).show();

                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // optString does not throw, so this still works when the failure was a
                            // missing status or message key.
                            Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.dialog_message_text);

        header = getIntent().getStringExtra("header");
        message = getIntent().getStringExtra("message");

        bankCode = getIntent().getStringExtra("data_item_id");

        sparator = getIntent().getBooleanExtra("sparator", false);
        vaBank = getIntent().getBooleanExtra("va_bank", false);
        sparatorSymbol = getIntent().getStringExtra("sparator_symbol");


        btnCancel = findViewById(R.id.btnCancel);

        tvHeader = findViewById(R.id.tv_header);
        tvInfo = findViewById(R.id.tv_info);
        tvInfoOne = findViewById(R.id.tv_info_one);
        tvInfoTwo = findViewById(R.id.tv_info_two);

        tvHeader.setText(header);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });

        // With vaBank set, the intent's message is never shown; tvInfo is filled only when the
        // reply arrives.
        if(vaBank) {
            requestVirtualAccount();

        } else {
            if (sparator) {
                message  = message.replaceAll("/", "\n");
                Log.d(tag, "data_text replaceAll : " + message );
                tvInfo.setText(message);
            } else {
                tvInfo.setText(message);
            }
        }
    }
}
