/*
 * Loads the installment phone list once in onCreate with a single Volley POST. Each JSON object is
 * kept in phones, and each row shows only a name-and-price string. The click handler indexes
 * phones by row position, so the two lists must stay in the same order; it copies nine fields into
 * "data_"-prefixed extras for HpDetail. onDestroy stops the request queue so its dispatcher
 * threads end with the activity.
 */
package lpi.myboss.CHP;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.MerchantHelper;
import lpi.myboss.R;

/** Phones sold on installment (/api/v1/product/installment/list); a tapped phone opens HpDetail. */
public class HpList extends AppCompatActivity {
    /**
     * Raw item objects, in the same order as the adapter's rows.
     */
    final List<JSONObject> phones = new ArrayList<>();
    /**
     * Shows the server message on a non-OK status, and is hidden once a non-empty list arrives.
     */
    TextView emptyText;
    private RequestQueue queue;

    @Override
    protected void onDestroy() {
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hp_list);
        emptyText = (TextView) findViewById(R.id.data_kosong);
        ListView listView = (ListView) findViewById(R.id.lv_hp);
        // position matches the index into phones because both the rows and phones are filled in
        // the same loop.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject phone = phones.get(position);
                Intent i = new Intent(HpList.this, HpDetail.class);
                // optString yields an empty string for a missing key, so HpDetail receives all
                // nine extras, e.g. "data_tenor", even when the server omits one.
                for (String key : new String[]{"piCode", "image1_data", "piName", "salePrice", "basePrice", "piDescription", "downPayment", "tenor", "angsuran"}) {
                    i.putExtra("data_" + key, phone.optString(key));
                }
                startActivity(i);
            }
        });
        loadPhones(listView);
    }

    private void loadPhones(final ListView listView) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("guid", MerchantHelper.getUniqueId(this, "-"));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this, MerchantHelper.installmentListUrl), new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // On any status other than "OK", the "message" field holds error text
                            // rather than an array.
                            if (!response.getString("status").equals("OK")) {
                                emptyText.setText(response.getString("message"));
                                return;
                            }
                            JSONArray list = response.getJSONArray("message");
                            List<String> names = new ArrayList<>();
                            // A missing piName or basePrice throws JSONException. That ends the
                            // loop before the adapter is set, and the toast shows instead.
                            for (int i = 0; i < list.length(); i++) {
                                phones.add(list.getJSONObject(i));
                                names.add(list.getJSONObject(i).getString("piName") + "\nRp. "
                                        + MerchantHelper.formatRupiah(list.getJSONObject(i).getString("basePrice")));
                            }
                            // The empty-text view stays visible only when the list is empty.
                            emptyText.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
                            listView.setAdapter(new ArrayAdapter<>(HpList.this, android.R.layout.simple_list_item_1, names));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(HpList.this, "Data tidak valid, silakan coba lagi", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(HpList.this, "Koneksi gagal, silakan coba lagi", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(HpList.this, "tn"));
                return headers;
            }
        };
        // Caching is off, so each opening of the screen fetches the current list.
        request.setShouldCache(false);
        // The queue is kept in a field so onDestroy can stop it.
        queue = Volley.newRequestQueue(this);
        queue.add(request);
    }
}
