/*
 * onCreate reads the pending transaction number from the preference file chosen by
 * preferencesName, and the top-up button sends a POST through requestTopup. A successful answer
 * stores the new top-up in that same file and writes the transfer instructions to infoText. The
 * cancel button passes the stored deposit, the shown instructions, the PIN and the account data to
 * DompetTopupCancelConfirm. amountInput and infoText are static so resetTopupViews can clear them,
 * and onDestroy drops them only while they still belong to this activity.
 */
package lpi.myboss.Dompet.TopUp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import app.util2.MerchantHelper;
import lpi.myboss.R;

/**
 * Manual top-up by bank transfer: the user types an amount, the server answers with the amount
 * to transfer (with its unique digits), shown with the bank account picked in TopupVirtualAccount.
 * The open top-up is kept in the preferences DompetTopupCancelProses clears ("dataTopup" for
 * unique-digit transfers, else the top-up type), and "Batal" cancels it through
 * DompetTopupCancelConfirm.
 */
public class DompetTopup extends AppCompatActivity {
    /**
     * Static and shared with resetTopupViews, and null once the owning activity is destroyed.
     */
    static EditText amountInput;
    static TextView infoText;
    /**
     * "NULL", the preference default, means no open top-up. A successful request replaces it with
     * the server's no_trans.
     */
    String noTrans;
    private RequestQueue requestQueue;

    /** Clears the form after the open top-up was cancelled. */
    public static void resetTopupViews() {
        // Returns quietly when no top-up screen holds the views.
        if (amountInput == null || infoText == null) {
            return;
        }
        amountInput.setText("");
        infoText.setText("");
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        // Compared with this activity's own view, so a newer instance's references survive this
        // one's destroy.
        if (amountInput == findViewById(R.id.et_nominal)) {
            amountInput = null;
            infoText = null;
        }
        super.onDestroy();
    }

    /**
     * Account name "digit_unik" uses the file "dataTopup". Any other name uses the
     * "data_jenis_topup" extra as the file name, so each top-up type keeps its own open
     * transaction.
     */
    private String preferencesName() {
        String accountName = getIntent().getStringExtra("data_nama_rekening");
        return "digit_unik".equals(accountName) ? "dataTopup" : getIntent().getStringExtra("data_jenis_topup");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dompet_topup);
        ((TextView) findViewById(R.id.tv_nama_bank)).setText(getIntent().getStringExtra("data_nama_bank"));
        ((TextView) findViewById(R.id.tv_nomor_rekening)).setText(getIntent().getStringExtra("data_nomor_rekening"));
        ((TextView) findViewById(R.id.tv_nama_rekening)).setText(getIntent().getStringExtra("data_nama_rekening"));
        amountInput = (EditText) findViewById(R.id.et_nominal);
        infoText = (TextView) findViewById(R.id.tv_info_topup);
        // Read only here and in onResponse, so a value another screen changes is picked up on the
        // next onCreate.
        noTrans = getSharedPreferences(preferencesName(), MODE_PRIVATE).getString("noTrans", "NULL");
        ((Button) findViewById(R.id.btnBatal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noTrans.equals("NULL")) {
                    Toast.makeText(DompetTopup.this, "Tidak ada topup yang dapat dibatalkan", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent cancel = new Intent(DompetTopup.this, DompetTopupCancelConfirm.class);
                cancel.putExtra("s_deposit", getSharedPreferences(preferencesName(), MODE_PRIVATE).getString("deposit", ""));
                // Passes whatever instruction text is on screen, not the stored preference values.
                cancel.putExtra("s_deposit_view", infoText.getText().toString());
                cancel.putExtra("merchantId", MerchantHelper.getMerchantData(DompetTopup.this, "idm"));
                cancel.putExtra("noTrans", noTrans);
                cancel.putExtra("pin", MerchantHelper.getDatabaseString(DompetTopup.this, "pin"));
                cancel.putExtra("data_nama_rekening", getIntent().getStringExtra("data_nama_rekening"));
                cancel.putExtra("data_jenis_topup", getIntent().getStringExtra("data_jenis_topup"));
                startActivity(cancel);
            }
        });
        ((Button) findViewById(R.id.btn_topup)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commas are stripped, so an amount typed as "1,500,000" is sent as "1500000". The
                // text is not otherwise checked as a number here.
                String amount = amountInput.getText().toString().replace(",", "");
                if (amount.isEmpty()) {
                    Toast.makeText(DompetTopup.this, "Silakan isi nominal topup", Toast.LENGTH_SHORT).show();
                } else {
                    requestTopup(amount);
                }
            }
        });
    }

    private void requestTopup(String amount) {
        // Body fields come from stored merchant data ("idm", "imei", "pn", "vk"), a device id, and
        // the bank and top-up type extras from the previous screen.
        Map<String, String> params = new HashMap<String, String>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("value", amount);
        params.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        params.put("guid", MerchantHelper.getUniqueId(this, "-"));
        params.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        params.put("versionKey", MerchantHelper.getMerchantData(this, "vk"));
        params.put("jenisTopup", getIntent().getStringExtra("data_jenis_topup"));
        params.put("kodeBank", getIntent().getStringExtra("data_kode_bank"));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this, MerchantHelper.topupRequestUrl), new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A non-OK status carries error text in "message" instead of an
                            // object.
                            if (response.getString("status").equals("OK")) {
                                JSONObject data = response.getJSONObject("message");
                                // Updating the field keeps the cancel button working without
                                // reopening the screen.
                                noTrans = data.getString("no_trans");
                                // commit writes synchronously, so the stored top-up is saved
                                // before the instructions are shown.
                                getSharedPreferences(preferencesName(), MODE_PRIVATE).edit()
                                        .putString("deposit", data.getString("value_ref"))
                                        .putString("timeCreate", data.getString("waktu_request"))
                                        .putString("timeFinish", data.getString("waktu_limit"))
                                        .putString("noTrans", noTrans)
                                        .putString("res_status", data.getString("status"))
                                        .commit();
                                // value_ref is the amount to transfer, formatted by formatRupiah.
                                // waktu_limit arrives as yyMMddHHmmss and is shown as dd.MM.yy
                                // HH:mm, dropping the seconds.
                                infoText.setText("Transfer Rp. " + MerchantHelper.formatRupiah(data.getString("value_ref"))
                                        + " ke " + getIntent().getStringExtra("data_nama_bank") + " "
                                        + getIntent().getStringExtra("data_nomor_rekening") + " a.n. "
                                        + getIntent().getStringExtra("data_nama_rekening")
                                        + " sebelum " + new SimpleDateFormat("dd.MM.yy HH:mm").format(new SimpleDateFormat("yyMMddHHmmss").parse(data.getString("waktu_limit"))));
                            } else {
                                infoText.setText(response.getString("message"));
                            }
                        } catch (JSONException | ParseException e) {
                            // A missing field or an unparseable deadline ends up here. When only
                            // the parse fails, noTrans and the preferences were already saved
                            // above.
                            infoText.setText("Gagal request Data.");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(DompetTopup.this, "Koneksi gagal, silakan coba lagi", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(DompetTopup.this, "tn"));
                return headers;
            }
        };
        request.setShouldCache(false);
        // One queue is reused across requests and stopped in onDestroy.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }
}
