/*
 * Receive-transfer screen. It shows the stored balance in the host activity's balance view and
 * collects a receiver name, a receiver phone and a token, which can be typed or filled in from the
 * QR scanner result. On click it posts merchant data from MerchantHelper plus the phone and token
 * as JSON. If the reply status is "OK", it shows the returned balance, saves it in
 * SharedPreferences and clears the form. The request queue is created on the first valid click and
 * stopped when the view is destroyed.
 */
package app.dompet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.Dompet.DompetQRCodeReader;
import lpi.myboss.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

// penerima
public class ReceivedTransferFragment extends Fragment {

    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    private DataSyncHelper session;

    /**
     * Inflated in onCreateView; the inputs, the button and the QR image are looked up from it.
     */
    private View rootView;

    // Components init
    private Button transferButton;
    /**
     * Looked up from the activity's layout rather than rootView, so the balance this fragment
     * writes appears in the host screen.
     */
    TextView balanceView;
    ImageView qrImage;

    private EditText tokenInput;
    private EditText receiverNameInput;
    private EditText receiverPhoneInput;

    // Data
    String merchantId;
    String customerName;
    String customerPhone;
    String balance;
    String transactionId;

    // request form
    String token;
    String receiverName;
    String receiverPhone;
    String osVersion;

    /**
     * Resolved once in onCreateView from the receive-transfer URL via
     * MerchantHelper.replaceBaseUrl.
     */
    String transferUrl;

    /**
     * Null until the first complete form is submitted. It is then reused for later clicks, and
     * onDestroyView stops it and sets it back to null so a recreated view builds a new one.
     */
    private RequestQueue requestQueue;

    /**
     * Launches the scanner with request code 100; the scanned value comes back through
     * onActivityResult.
     */
    private void openQrScanner() {
        Intent intent = new Intent(getActivity(), DompetQRCodeReader.class);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String returnToken = data.getStringExtra("token");
            tokenInput.setText(returnToken);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dompet_fragment_received, container, false);

        // The database is opened readable; this class only reads from it.
        dbHelper = new DatabaseHelper(getActivity());
        session = new DataSyncHelper(getActivity());
        session.open();

        database = dbHelper.getReadableDatabase();

        osVersion = Build.VERSION.RELEASE;
        transferUrl = MerchantHelper.replaceBaseUrl(getActivity(), MerchantHelper.receiveTransferAltUrl);

        // merchant data
        merchantId = MerchantHelper.getMerchantData(getActivity(), "idm");
        customerName = MerchantHelper.getMerchantData(getActivity(), "nm");
        customerPhone = MerchantHelper.getMerchantData(getActivity(), "nh");
        balance = MerchantHelper.getMerchantData(getActivity(), "blc");
        transactionId = MerchantHelper.getMerchantData(getActivity(), "trid");

        // Button
        transferButton = rootView.findViewById(R.id.btnTerimaTransfer);

        // EDITTEXT init
        receiverNameInput = rootView.findViewById(R.id.eTxNamaPenerima);
        receiverPhoneInput = rootView.findViewById(R.id.eTxNoHpPenerima);
        tokenInput = rootView.findViewById(R.id.eTxToken);

        // image
        qrImage = (ImageView) rootView.findViewById(R.id.imgQr);

        // set saldo awal
        balanceView = (TextView) getActivity().findViewById(R.id.textView4); // balancce saldo

        // "blc" must hold numeric text such as "250000", otherwise parsing throws and view
        // creation fails.
        double PassBal = Double.parseDouble(balance);
        // Locale.US groups digits with commas, so a "blc" of 1000000 shows as "Rp. 1,000,000". The cast assumes
        // getNumberInstance returns a DecimalFormat.
        DecimalFormat fmt = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String mBal = "Rp. " + fmt.format(PassBal);
        balanceView.setText(mBal);

        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inputs are read at click time, so edits made after the view was created are
                // used.
                receiverName = receiverNameInput.getText().toString();
                receiverPhone = receiverPhoneInput.getText().toString();
                token = tokenInput.getText().toString();

                // All three fields must be non-empty. Text made only of spaces counts as filled
                // and passes.
                if (!receiverName.isEmpty() && !receiverPhone.isEmpty() && !token.isEmpty()) {

                    // Request this data
                    if (requestQueue == null) {
                        requestQueue = Volley.newRequestQueue(getContext());
                    }
                    RequestQueue queue = requestQueue;

                    Map<String, String> jsonParams = new HashMap<>();
                    // These values are fetched from MerchantHelper on each click, so a changed
                    // merchant record is picked up without recreating the view.
                    jsonParams.put("custNo", MerchantHelper.getMerchantData(getActivity(), "idm")); // custno
                    jsonParams.put("custNoHp", MerchantHelper.getMerchantData(getActivity(), "nh")); // custphone
                    jsonParams.put("custImei", MerchantHelper.getMerchantData(getActivity(), "imei")); // imei
                    jsonParams.put("guid", MerchantHelper.getUniqueId(getActivity(), "-"));
                    jsonParams.put("custPin", MerchantHelper.getMerchantData(getActivity(), "pn")); // customer pin
                    jsonParams.put("merchantId", merchantId); // merchant Id
                    jsonParams.put("noHpPenerima", receiverPhone);
                    jsonParams.put("token", token);

                    // JsonObjectRequest sends the map as a JSON object body and parses the reply
                    // as a JSONObject for the listener below.
                    Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST,
                            transferUrl,
                            new JSONObject(jsonParams),
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // The reply can arrive after the fragment is detached. Without
                                    // this return, getActivity().getSharedPreferences below would
                                    // throw a NullPointerException.
                                    if (getActivity() == null) {
                                        return;
                                    }

                                    try {
                                        String status = response.getString("status");
                                        // Any status other than "OK" shows the generic failure
                                        // toast. A missing "status" key throws JSONException,
                                        // which also shows the failure toast.
                                        if (status.equals("OK")) {

                                            Toast.makeText(getContext(), "Terima Transfer Successful !", Toast.LENGTH_LONG).show();

                                            // The new balance sits inside the nested "message"
                                            // object, not at the top level.
                                            JSONObject msge = response.getJSONObject("message");
                                            // The balance arrives as text and must be a number,
                                            // such as "1500.50"; other text throws
                                            // NumberFormatException, which shows the failure toast.
                                            BigDecimal maskBalance = new BigDecimal(msge.getString("balance"));

                                            // update saldo nih
                                            DecimalFormat fmt = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                                            String mBal = "Rp. " + fmt.format(maskBalance);
                                            balanceView.setText(mBal);
                                            // SAVE PREF -- REFRESH ELEMENT
                                            SharedPreferences merchantInfo = getActivity().getSharedPreferences("MerchantInfo", getActivity().MODE_PRIVATE);
                                            SharedPreferences.Editor editorMerch = merchantInfo.edit();
                                            editorMerch.putString("balance", maskBalance+"");
                                            editorMerch.commit();

                                            // The form is cleared only on success; on failure the
                                            // inputs stay so the user can retry.
                                            receiverNameInput.setText("");
                                            receiverPhoneInput.setText("");
                                            tokenInput.setText("");

                                        } else {
                                            Toast.makeText(getContext(), "Terima Transfer gagal. Silahkan coba beberapa saat lagi. Err Code ###", Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException | NumberFormatException ex) {
                                        ex.printStackTrace();
                                        Toast.makeText(getContext(), "Terima Transfer gagal. Silahkan coba beberapa saat lagi. Err Code ###", Toast.LENGTH_LONG).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Network and HTTP errors are logged and the user sees
                                    // the failure message.
                                    Log.d("error nih ", error.toString());
                                    // Same detach guard as in onResponse: the log line runs
                                    // regardless, but the toast needs a live activity.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    Toast.makeText(getContext(), "Terima Transfer gagal. Silahkan coba beberapa saat lagi. Err Code ###", Toast.LENGTH_LONG).show();
                                }
                            }
                    ) {
                        // headers
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(getActivity(), "tn"));
                            return headers;
                        }
                    };
                    // The reply is not cached, so each submit reaches the server.
                    request.setShouldCache(false);
                    queue.add(request);
                } else {
                    Toast.makeText(getContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG).show();
                }

            }
        });

        // Tapping the QR image opens the scanner; its result fills tokenInput.
        qrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openQrScanner();
            }
        });
        return rootView;
    }


    /**
     * Only delegates; no state is refreshed on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Stopping the queue halts its dispatchers. Nulling the field makes the next click after
        // view recreation build a fresh queue instead of reusing a stopped one.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroyView();
    }
}
