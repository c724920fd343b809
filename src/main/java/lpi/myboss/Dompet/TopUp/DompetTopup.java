package lpi.myboss.Dompet.TopUp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.util2.MerchantHelper;
import lpi.myboss.R;

/**
 * Manual top-up by bank transfer: the user types an amount, the server answers with the amount
 * to transfer (with its unique digits), shown with the bank account picked in TopupVirtualAccount.
 */
public class DompetTopup extends AppCompatActivity {
    EditText amountInput;
    TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dompet_topup);
        ((TextView) findViewById(R.id.tv_nama_bank)).setText(getIntent().getStringExtra("data_nama_bank"));
        ((TextView) findViewById(R.id.tv_nomor_rekening)).setText(getIntent().getStringExtra("data_nomor_rekening"));
        ((TextView) findViewById(R.id.tv_nama_rekening)).setText(getIntent().getStringExtra("data_nama_rekening"));
        amountInput = (EditText) findViewById(R.id.et_nominal);
        infoText = (TextView) findViewById(R.id.tv_info_topup);
        ((Button) findViewById(R.id.btn_topup)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                            if (response.getString("status").equals("OK")) {
                                JSONObject data = response.getJSONObject("message");
                                infoText.setText("Transfer Rp. " + MerchantHelper.formatRupiah(data.getString("value_ref"))
                                        + " ke " + getIntent().getStringExtra("data_nama_bank") + " "
                                        + getIntent().getStringExtra("data_nomor_rekening") + " a.n. "
                                        + getIntent().getStringExtra("data_nama_rekening")
                                        + " sebelum " + data.getString("waktu_limit"));
                            } else {
                                infoText.setText(response.getString("message"));
                            }
                        } catch (JSONException e) {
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
        Volley.newRequestQueue(this).add(request);
    }
}
