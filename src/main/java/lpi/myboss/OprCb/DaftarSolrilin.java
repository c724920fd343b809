/*
 * Shows a list of wholesalers loaded from a remote endpoint and, when a row is tapped, opens
 * DialogPertanyaan for a morning or afternoon attendance check at that wholesaler. onCreate reads
 * the "absen" extra into absenMode, wires the list's click listener and calls loadWholesalers,
 * which posts one JSON request through a Volley queue created on first use. The response callback
 * fills the wholesalers list and only then attaches a new WholesalerAdapter to the ListView, so
 * the list stays empty until a successful reply arrives. The click listener reads the tapped row's
 * id from its view, picks the dialog mode from absenMode and then finishes this activity.
 */
package lpi.myboss.OprCb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import java.util.List;
import java.util.Map;

import app.sales.Wholesaler;
import app.sales.WholesalerAdapter;

import app.util2.MerchantHelper;

import lpi.myboss.R;

import maintenance.MaintenanceChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaftarSolrilin extends Activity {

    ArrayList<HashMap<String, String>> items;
    /**
     * Collects parsed wholesalers. Each successful response appends to it, so a second load would
     * add entries after the existing ones rather than replace them.
     */
    List<Wholesaler> wholesalers = new ArrayList<>();

    // Declare Variables
    ListView listSolrilin;
    /**
     * Replaced by a new instance each time a response is handled; its rows are rendered from the
     * shared wholesalers list.
     */
    WholesalerAdapter adapter;
    /**
     * Created on first use in loadWholesalers and stopped in onDestroy, so queued requests stop
     * being dispatched once the screen goes away.
     */
    RequestQueue queue;
    /**
     * Holds the "absen" extra; the click listener compares it with "absen_pagi" to choose between
     * the morning and afternoon dialog modes.
     */
    String absenMode = "";

    /**
     * Posts the merchant id with a fixed salesman role, a filter value and the show_no_wholesaler
     * flag, and sends the merchant data stored under "tn" in the x-toko-pintar-key header. A reply
     * is used only when its code is "1"; any other code shows the server's message as a toast.
     */
    private void loadWholesalers() {
        Log.d("SUPPORTCS", "getDataSolrilin ");
        // Lazy creation lets repeated calls share one queue bound to this activity.
        if (queue == null)
            queue = Volley.newRequestQueue(this);

        // Initialize a new JsonObjectRequest instance
        Map<String, String> params = new HashMap<>();
        params.put("cust_no", MerchantHelper.getMerchantData(this,"idm"));
        // Sent as the literal string "[]", not as a JSON array, because params is a map of strings
        // that is turned into a JSONObject.
        params.put("filter", "[]");
        params.put("id_roles", "salesman");
        params.put("show_no_wholesaler", "true");
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://gateway.example/show/list_wholesaler",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing code, result or list_wholesaler key throws JSONException,
                            // which lands in the outer catch and returns before any adapter is
                            // set.
                            if (response.getString("code").equals("1")) {
                                JSONObject jsonRes = response.getJSONObject("result");
                                JSONArray listWholesaler = jsonRes.getJSONArray("list_wholesaler");

                                // ambil data json list wholesales
                                if (listWholesaler.length() == 0) {
                                    // An empty list returns before the adapter step, so on a first
                                    // load the ListView stays without an adapter.
                                    return;
                                }

                                for (int i = 0; i < listWholesaler.length(); i++) {
                                    // This catch is per item: an entry that lacks wholesaler_id,
                                    // wholesaler_name or address is skipped, and the loop moves on
                                    // to the next entry.
                                    try {
                                        JSONObject c = listWholesaler.getJSONObject(i);

                                        String id = c.getString("wholesaler_id");
                                        String name = c.getString("wholesaler_name");
                                        String address = c.getString("address");

                                        Wholesaler wholesaler = new Wholesaler();
                                        wholesaler.setId(id);
                                        wholesaler.setName(name);
                                        // Phone, distance and image are not read from this
                                        // response, so each is set to "-" for the adapter.
                                        wholesaler.setPhone("-");
                                        wholesaler.setAddress(address);
                                        wholesaler.setDistance("-");
                                        wholesaler.setImage("-");
                                        wholesalers.add(wholesaler);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }  else {
                                // For a non-"1" code the server's message is shown and the adapter
                                // step is skipped.
                                String message = response.getString("message");
                                Toast.makeText(DaftarSolrilin.this, message, Toast.LENGTH_SHORT).show();
                                return;
                            }


                        } catch (JSONException e) {
                            // Response could not be parsed as expected
                            e.printStackTrace();
                            return;
                        }

                        // Reached only after a code "1" reply with at least one entry. Volley
                        // delivers responses on the main thread, so setAdapter can touch the
                        // ListView here.
                        try {
                            adapter = new WholesalerAdapter(DaftarSolrilin.this, wholesalers);
                            listSolrilin.setAdapter(adapter);
                        } catch (Exception e) {
                            Log.d("Test2",e.getMessage());
                        }

                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        // Show a short toast message on error response
                        Toast.makeText(DaftarSolrilin.this,"gagal ambil data",Toast.LENGTH_SHORT).show();
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String>  headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key",
                        MerchantHelper.getMerchantData(DaftarSolrilin.this, "tn"));

                return headers;
            }
        };
        // Caching is off, so every load goes to the server.
        jsonObjectRequest.setShouldCache(false);
        queue.add(jsonObjectRequest);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.oprcb_daftar_solrilin);

        new MaintenanceChecker(this).checkMaintenance();

        // inisialisasi variabel
        items = new ArrayList<>();

        Intent myLocalIntent = getIntent();
        absenMode = myLocalIntent.getStringExtra("absen");

        listSolrilin = (ListView) this.findViewById(R.id.list_solrilin);
        listSolrilin.setOnItemClickListener(new ClickListener());

        loadWholesalers();
    }

    @Override
    protected void onDestroy() {
        // queue is still null if loadWholesalers never ran, hence the check.
        if (queue != null) queue.stop();
        super.onDestroy();
    }



    /*! Jika Daftar Diklik */
    private class ClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Log.d("SUPPORTCS", " list_solrilin solrilin ");

            TextView textViewDeskripsi = (TextView) view
                    .findViewById(R.id.wholesaler_name);
            String idSolrilin = textViewDeskripsi.getText().toString();

            // The id comes from the row's rendered text, so this depends on WholesalerAdapter
            // writing the wholesaler id into the R.id.wholesaler_id view.
            TextView textViewId = (TextView) view
                    .findViewById(R.id.wholesaler_id);
            String idSolrilinToko = textViewId.getText().toString();

            // Morning mode sends desc absen_sales with status "-". Every other mode sends
            // absen_sales_sore with status "0". Both pass "-" for antrian, akhir and idp_next.
            if (absenMode.equals("absen_pagi")) {
                Intent intent = new Intent(DaftarSolrilin.this, DialogPertanyaan.class);
                intent.putExtra("desc", "absen_sales");
                intent.putExtra("idp", idSolrilinToko);
                intent.putExtra("antrian", "-");
                intent.putExtra("akhir", "-");
                intent.putExtra("idp_next", "-");
                intent.putExtra("status", "-");

                startActivity(intent);
            } else {
                Intent intent = new Intent(DaftarSolrilin.this, DialogPertanyaan.class);
                intent.putExtra("desc", "absen_sales_sore");
                intent.putExtra("idp", idSolrilinToko);
                intent.putExtra("antrian", "-");
                intent.putExtra("akhir", "-");
                intent.putExtra("idp_next", "-");
                intent.putExtra("status", "0");

                startActivity(intent);
            }

            // Closing the list means that leaving the dialog does not bring this screen back.
            finish();
            finish();

        }
    }
}
