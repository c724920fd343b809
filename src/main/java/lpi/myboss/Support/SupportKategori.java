/*
 * Shows support complaint categories fetched from the server and opens a chat screen for the
 * category the user taps. onCreate sets up the list view and its click handler, then calls
 * loadKategori. loadKategori posts the merchant's customer number with Volley. On an "OK" status
 * it turns each "kategori" entry of the "message" array into a row map in kategoriList and binds
 * the rows through a SimpleAdapter. A tap passes the row's text, with fixed extras, to SupportChat
 * and closes this screen, and the request queue lives from the first load until onDestroy.
 */
package lpi.myboss.Support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

public class SupportKategori extends Activity  {

    ListView listKategori;
    /**
     * Adapter rows; each map holds the single key "kategori", which the adapter binds to
     * R.id.text_item.
     */
    ArrayList<HashMap<String, String>> kategoriList;
    /**
     * Created on the first load and stopped and set to null in onDestroy, so its dispatcher
     * threads end with the screen.
     */
    private RequestQueue queue;

    private void loadKategori(){
        // Reuses an existing queue, so repeated loads share one queue.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }

        Map<String, String> params = new HashMap<String, String>();
        // The request body is built from this map, giving {"custNo": <stored "idm" value>}.
        params.put("custNo", MerchantHelper.getMerchantData(SupportKategori.this, "idm"));

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(SupportKategori.this, MerchantHelper.complaintCategoryUrl),
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray dataSupport;
                try {
                    // Only status "OK" fills the list and any other status shows a toast. A
                    // missing "status" or "message" key throws JSONException, which is logged and
                    // leaves the list unchanged.
                    if (response.getString("status").equals("OK")) {
                        // success
                        dataSupport = response.getJSONArray("message");
                        // An empty array adds no rows and sets no adapter, so the list stays as it
                        // was.
                        if (dataSupport.length() == 0) {

                        } else {


                            for (int i = 0; i < dataSupport.length(); i++) {
                                // The catch is per item: an entry without "kategori" is skipped
                                // and the loop goes on with the next index.
                                try {

                                    String s_kategori = dataSupport.getJSONObject(i).getString("kategori");

                                    Log.d("SUPPORTCS", "DATA SUPPORT s_kategori "+s_kategori);

                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("kategori", s_kategori);

                                    kategoriList.add(map);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }


                            try {

                                // The adapter is built over the whole kategoriList after the loop,
                                // so rows appear only once every entry has been read.
                                SimpleAdapter adapterKategori = new SimpleAdapter(SupportKategori.this, kategoriList,
                                        R.layout.simple_kategori_item, new String[]{"kategori"}, new int[]{R.id.text_item});

                                listKategori.setAdapter(adapterKategori);

                            }catch (Exception ex){
                                Log.d("Test2", ex.getMessage());
                            }
                        }

                    } else {
                        Toast.makeText(SupportKategori.this,
                                "data kosong", Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network and HTTP errors end here with a toast; the list is not touched.
                Toast.makeText(SupportKategori.this, "gagal ambil data", Toast.LENGTH_SHORT).show();

            }
        }) {

            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();

                // Sends the stored "tn" merchant value as a custom request header.
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(SupportKategori.this, "tn"));
                return params;
            }

        };

        // Caching is off, so every load goes to the server.
        postRequest.setShouldCache(false);
        queue.add(postRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.support_kategori);

        kategoriList = new ArrayList<>();
        // The list view must exist before loadKategori runs, because the response callback sets
        // the adapter on it.
        listKategori = (ListView) findViewById(R.id.list_kategori);

        listKategori.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The category comes from the tapped row's TextView, so it is exactly the text the
                // adapter displayed.
                final TextView clickedView = (TextView) view.findViewById(R.id.text_item);
                String txtKategori = clickedView.getText().toString();

                Intent callhubIntent = new Intent(SupportKategori.this, SupportChat.class);

                // These extras are the literal text "NULL", not Java null.
                callhubIntent.putExtra("s_id_support", "NULL");
                callhubIntent.putExtra("s_kategori", txtKategori);
                callhubIntent.putExtra("s_status", "NULL");
                callhubIntent.putExtra("s_tgl_wkt_mulai", "NULL");

                callhubIntent.putExtra("s_to_cs", "0");
                callhubIntent.putExtra("s_to", "P100000000");
                callhubIntent.putExtra("s_to_nama_toko", "CS");
                startActivity(callhubIntent);
                // Finishing removes the category list, so going back from the chat does not return
                // here.
                finish();
            }
        });

        // Called last, once the list view and its click listener are in place.
        loadKategori();

    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            // Stopping the queue ends its dispatchers; nulling it lets a later load create a fresh
            // one.
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }
}
