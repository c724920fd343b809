/*
 * On each resume, POSTs the merchant's custNo to the complaint list URL with the merchant token in
 * the header. Each response rebuilds two parallel lists: items feeds SupportListAdapter, and rows
 * keeps the raw JSON that a click turns into SupportChat extras. The request queue is created in
 * onCreate and stopped in onDestroy.
 */
package lpi.myboss.Support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.MerchantHelper;
import lpi.myboss.R;
import support.SupportItem;
import support.SupportListAdapter;

/**
 * The merchant's complaint threads (complaint/list); a row opens its chat, "Buat Baru" picks a
 * category for a new one.
 */
public class Support extends Activity {
    ListView listSupport;
    TextView emptyText;
    /**
     * Filled together with rows, so index i of each list is the same thread.
     */
    final List<SupportItem> items = new ArrayList<>();
    final List<JSONObject> rows = new ArrayList<>();
    RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_list);
        requestQueue = Volley.newRequestQueue(this);
        listSupport = (ListView) findViewById(R.id.list_support);
        emptyText = (TextView) findViewById(R.id.text_empty);
        Button newButton = (Button) findViewById(R.id.btn_support_baru);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting a new thread returns here through onResume, which reloads the list.
                startActivity(new Intent(Support.this, SupportKategori.class));
            }
        });
        listSupport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject row = rows.get(position);
                Intent chat = new Intent(Support.this, SupportChat.class);
                chat.putExtra("s_id_support", row.optString("id_support"));
                chat.putExtra("s_kategori", row.optString("kategori"));
                chat.putExtra("s_status", row.optString("status"));
                chat.putExtra("s_tgl_wkt_mulai", row.optString("tgl_wkt_mulai"));
                // A row without these fields opens the chat with defaults: to_cs "0", to
                // "P100000000", to_nama_toko "CS".
                chat.putExtra("s_to_cs", row.optString("to_cs", "0"));
                chat.putExtra("s_to", row.optString("to", "P100000000"));
                chat.putExtra("s_to_nama_toko", row.optString("to_nama_toko", "CS"));
                startActivity(chat);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows threads created or changed on the chat or category
        // screens after returning.
        loadSupport();
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    private void loadSupport() {
        Map<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this, MerchantHelper.complaintListUrl), new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both lists are cleared before refilling, so repeated resumes do not
                        // duplicate rows.
                        items.clear();
                        rows.clear();
                        // A status other than "OK", or a missing "message" array, leaves the list
                        // empty; the adapter is then set with no items and the empty text is
                        // shown.
                        JSONArray list = "OK".equals(response.optString("status")) ? response.optJSONArray("message") : null;
                        for (int i = 0; list != null && i < list.length(); i++) {
                            JSONObject row = list.optJSONObject(i);
                            SupportItem item = new SupportItem();
                            item.setIdSupport(row.optString("id_support"));
                            item.setKategori(row.optString("kategori"));
                            item.setPesan(row.optString("pesan"));
                            item.setStatus(row.optString("status"));
                            item.setTglWktMulai(row.optString("tgl_wkt_mulai"));
                            items.add(item);
                            rows.add(row);
                        }
                        // A new adapter is set for each response rather than notifying the old
                        // one.
                        listSupport.setAdapter(new SupportListAdapter(Support.this, items));
                        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the previous adapter stays in place and the
                        // empty text shows the failure message.
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("gagal ambil data");
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The merchant token goes in a header, separately from the custNo sent in the
                // body.
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(Support.this, "tn"));
                return headers;
            }
        };
        // Caching is off, so each resume fetches the current list.
        request.setShouldCache(false);
        requestQueue.add(request);
    }
}
