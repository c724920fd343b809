/*
 * Lets the user pick one entry from a list of regions at the level named by the "gov" intent extra
 * ("provinsi", "kabkota", "kecamatan" or "kelurahan"), narrowed by the parent ids passed in the
 * same intent. onCreate reads the extras and calls loadData, which posts the matching request
 * through one lazily created Volley queue. The response handler fills the shared regions list,
 * wraps it in a new RegionAdapter and shows it. If the request fails or returns nothing, the same
 * list is filled from a bundled JSON asset, keeping only rows that match the parent ids. A loading
 * dialog covers the screen until a listener hides it. The search field filters the current
 * adapter, and tapping a row hands that row's ids and names back to the caller with a result code
 * for the level, then closes the screen.
 */
package lpi.myboss.Register;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jd.DataSyncHelper;
import jd.DatabaseHelper;
import app.region.RegionAdapter;
import app.region.RegionItem;
import app.util2.MerchantHelper;

public class GetGovernmentData extends AppCompatActivity{

    private DataSyncHelper dbCopier;
    SQLiteDatabase database;
    ListView listView;
    DatabaseHelper dbHelper;
    EditText searchInput;
    TextView emptyView;

    /**
     * Read once in onCreate from intent extras. provId, kotaId and kecId are sent as request
     * parameters and select which fallback asset rows are kept. kelId is only logged and echoed
     * back to the caller. A missing extra stays null, and a null parent id matches no asset row.
     */
    String govType, provId, kotaId, kecId, kelId, postalCode;

    String logTag = "GOVDATA";

    /**
     * Null until the first list is shown. The request methods check it to decide whether there is
     * an old list to clear, and the search watcher skips filtering while it is null. Each
     * successful load replaces it with a new RegionAdapter over the same regions list.
     */
    RegionAdapter adapter;

    /**
     * Replaced by every showLoading call, so hideLoading only ever dismisses the dialog created
     * most recently.
     */
    Dialog loadingDialog;

    RequestQueue requestQueue;

    /**
     * Creates the Volley queue on first use and returns the same one afterwards, so refreshes
     * reuse it. onDestroy only stops it if it was ever created.
     */
    private RequestQueue getQueue(){
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * The one backing list shared by every load path and every RegionAdapter built here. Load
     * paths only append to it. It is emptied only at the start of a request, and only when an
     * adapter already exists. Items are always added in the same block that creates an adapter, so
     * a null adapter means the list has never been filled.
     */
    List<RegionItem> regions = new ArrayList<RegionItem>();

    /**
     * Asks the kecamatan endpoint for entries under provId and kotaId, with the postal code also
     * in the body, and lists them. Each row keeps the response's prov, kab and kec ids. The
     * kecamatan name is used both as the shown text and as the kec name, and every other field is
     * "x". For example, an entry with id_kec "K1" becomes a row with kec id "K1", both prov and
     * kab names "x", the kel fields "x" and postal code "x".
     */
    private void requestKecamatan(){

        Log.d("GET_GOV", "Request getDataGovernmentKecamatan "+postalCode+" "+provId+" "+kotaId);

        // Clearing the list and then notifying the old adapter makes the screen show an empty list
        // while the request runs. Otherwise new rows would be appended after the previous results.
        if (adapter != null) {
            Log.d(logTag, "adapter != null");
            regions.clear();
            adapter.notifyDataSetChanged();
        } else {
            Log.d(logTag, "adapter == null");
        }

        // Shown before the request is queued. Every listener path calls hideLoading, including the
        // error listener and the JSON catch.
        showLoading();

        RequestQueue queue = getQueue();

        // This map becomes the JSON request body.
        HashMap<String, String> params = new HashMap<>();
        params.put("zxcvcode", "ZXCV_CODE_PLACEHOLDER");
        params.put("postalcode", postalCode);
        params.put("id_prov", provId);
        params.put("id_kab", kotaId);

        // Volley delivers both listeners on the main thread, so they can update listView and
        // emptyView directly. The URL is kecamatanUrl passed through
        // MerchantHelper.replaceBaseUrl.
        JsonObjectRequest postJSONObjectRequest = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this, MerchantHelper.kecamatanUrl), new JSONObject(params), new Response.Listener<JSONObject>(){

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The list is filled from the server only when "status" is exactly "OK" and
                    // the "message" array has entries. Any other status, an empty array or a
                    // Volley error falls back to mst_c_kecamatan.json. A response missing the
                    // "status" or "message" key is logged by the outer catch and falls back too.
                    if (response.getString("status").equals("OK")) {
                        // The dialog is hidden here and again in the empty-array branch below. A
                        // second dismiss has no visible effect because hideLoading ignores
                        // failures.
                        hideLoading();

                        JSONArray jsonArray = response.getJSONArray("message");

                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // The per-entry try lets one malformed entry be skipped while the
                                // rest of the array is still listed.
                                try {
                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    String vd = obj.getString("nama_kecamatan");

                                    String pi = obj.getString("id_prov");
                                    String ki = obj.getString("id_kab");
                                    String ci = obj.getString("id_kec");

                                    // The same field feeds both the view text and the kec name, so
                                    // the caller receives the name in both s_view_data and
                                    // s_kec_name.
                                    String cn = obj.getString("nama_kecamatan");

                                    RegionItem itemRegion = new RegionItem();
                                    itemRegion.setViewData(vd);
                                    itemRegion.setProvId(pi);
                                    itemRegion.setProvName("x");
                                    itemRegion.setKotaId(ki);
                                    itemRegion.setKotaName("x");
                                    itemRegion.setKecId(ci);
                                    itemRegion.setKecName(cn);
                                    itemRegion.setKelId("x");
                                    itemRegion.setKelName("x");
                                    itemRegion.setPostalCode("x");

                                    regions.add(itemRegion);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // A fresh adapter is built over the same regions list and set on the
                            // list. This also makes the adapter non-null for the next request's
                            // clear step and for the search watcher.
                            adapter = new RegionAdapter(GetGovernmentData.this,
                                    regions);

                            listView.setAdapter(adapter);

                            // Hidden once rows are shown. No code in this class makes the empty
                            // view visible again.
                            emptyView.setVisibility(View.INVISIBLE);

                        } else {
                            hideLoading();

                            Log.d("LOAD_DATA_OFF", "TEST LOAD DATA OFF RUN == 0");

                            // An empty server array counts as a failure and loads the bundled
                            // asset instead.
                            loadDefaultKecamatan();
                        }
                    }else{
                        hideLoading();

                        Log.d("LOAD_DATA_OFF", "TEST LOAD DATA OFF RUN == 0");

                        loadDefaultKecamatan();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    hideLoading();

                    loadDefaultKecamatan();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();

                Log.d("LOAD_DATA_OFF", "TEST LOAD DATA OFF RUN == 0");

                loadDefaultKecamatan();
            }
        }){
            // Volley calls getHeaders when it sends the request, so the key is read from merchant
            // data under "tn" at send time, not when the request is built.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(GetGovernmentData.this, "tn"));

                return headers;
            }
        };

        // Caching is off, so every load and refresh goes to the server instead of replaying a
        // stored response.
        postJSONObjectRequest.setShouldCache(false);
        queue.add(postJSONObjectRequest);
    }

    /**
     * Same flow as requestKecamatan, one level down. The body adds kecId. Rows take the kel id,
     * kelurahan name and postal code from the response, keep the prov, kab and kec ids, and set
     * every name above this level to "x". The fallback is mst_d_kelurahan.json, filtered by
     * provId, kotaId and kecId.
     */
    private void requestKelurahan(){

        Log.d("GET_GOV", "Request getDataGovernmentKelurahan "+postalCode+" "+provId+" "+kotaId+" "+kecId);

        if (adapter != null) {
            Log.d(logTag, "adapter != null");
            regions.clear();
            adapter.notifyDataSetChanged();
        } else {
            Log.d(logTag, "adapter == null");
        }

        showLoading();

        RequestQueue queue = getQueue();

        HashMap<String, String> params = new HashMap<>();
        params.put("zxcvcode", "ZXCV_CODE_PLACEHOLDER");
        params.put("postalcode", postalCode);
        params.put("id_prov", provId);
        params.put("id_kab", kotaId);
        params.put("id_kec", kecId);

        JsonObjectRequest postJSONObjectRequest = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this, MerchantHelper.kelurahanUrl), new JSONObject(params), new Response.Listener<JSONObject>(){

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equals("OK")) {
                        hideLoading();

                        JSONArray jsonArray = response.getJSONArray("message");

                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    String vd = obj.getString("nama_kelurahan");

                                    String pi = obj.getString("id_prov");
                                    String ki = obj.getString("id_kab");
                                    String ci = obj.getString("id_kec");
                                    String ei = obj.getString("id_kel");
                                    String en = obj.getString("nama_kelurahan");
                                    // Only this level supplies a real postal code. Every other
                                    // level stores "x", and that is what the caller receives as
                                    // s_postalcode.
                                    String pc = obj.getString("postal_code");

                                    RegionItem itemRegion = new RegionItem();
                                    itemRegion.setViewData(vd);
                                    itemRegion.setProvId(pi);
                                    itemRegion.setProvName("x");
                                    itemRegion.setKotaId(ki);
                                    itemRegion.setKotaName("x");
                                    itemRegion.setKecId(ci);
                                    itemRegion.setKecName("x");
                                    itemRegion.setKelId(ei);
                                    itemRegion.setKelName(en);
                                    itemRegion.setPostalCode(pc);

                                    regions.add(itemRegion);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            adapter = new RegionAdapter(GetGovernmentData.this,
                                    regions);

                            listView.setAdapter(adapter);

                            emptyView.setVisibility(View.INVISIBLE);

                        } else {
                            hideLoading();

                            Log.d("LOAD_DATA_OFF", "TEST LOAD DATA OFF RUN == 0");

                            loadDefaultKelurahan();
                        }
                    }else{
                        hideLoading();

                        Log.d("LOAD_DATA_OFF", "TEST LOAD DATA OFF RUN == 0");

                        // A status other than "OK" takes the same asset fallback as a network
                        // error.
                        loadDefaultKelurahan();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    hideLoading();

                    loadDefaultKelurahan();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();

                Log.d("LOAD_DATA_OFF", "TEST LOAD DATA OFF RUN == 0");

                loadDefaultKelurahan();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(GetGovernmentData.this, "tn"));

                return headers;
            }
        };

        postJSONObjectRequest.setShouldCache(false);
        queue.add(postJSONObjectRequest);
    }

    /**
     * Same flow as requestKecamatan, one level higher. The body carries only postalCode and
     * provId. Rows keep the prov id and take the kab id and name, with every other field "x". The
     * fallback is mst_b_kabkota.json, filtered by provId alone.
     */
    private void requestKabkota(){
        Log.d("GET_GOV", "Request getDataGovernmentKota "+postalCode+" "+provId);

        if (adapter != null) {
            Log.d(logTag, "adapter != null");
            regions.clear();
            adapter.notifyDataSetChanged();
        } else {
            Log.d(logTag, "adapter == null");
        }

        showLoading();

        RequestQueue queue = getQueue();

        HashMap<String, String> params = new HashMap<>();
        params.put("zxcvcode", "ZXCV_CODE_PLACEHOLDER");
        params.put("postalcode", postalCode);
        params.put("id_prov", provId);

        JsonObjectRequest postJSONObjectRequest = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this, MerchantHelper.kabKotaUrl), new JSONObject(params), new Response.Listener<JSONObject>(){

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equals("OK")) {
                        hideLoading();

                        JSONArray jsonArray = response.getJSONArray("message");

                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    // The kabupaten name is used both as the shown text and as the
                                    // kota name.
                                    String vd = obj.getString("nama_kabupaten");

                                    String pi = obj.getString("id_prov");
                                    String ki = obj.getString("id_kab");
                                    String kn = obj.getString("nama_kabupaten");

                                    RegionItem itemRegion = new RegionItem();
                                    itemRegion.setViewData(vd);
                                    itemRegion.setProvId(pi);
                                    itemRegion.setProvName("x");
                                    itemRegion.setKotaId(ki);
                                    itemRegion.setKotaName(kn);
                                    itemRegion.setKecId("x");
                                    itemRegion.setKecName("x");
                                    itemRegion.setKelId("x");
                                    itemRegion.setKelName("x");
                                    itemRegion.setPostalCode("x");

                                    regions.add(itemRegion);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            adapter = new RegionAdapter(GetGovernmentData.this,
                                    regions);

                            listView.setAdapter(adapter);

                            emptyView.setVisibility(View.INVISIBLE);

                        } else {
                            hideLoading();

                            Log.d("LOAD_DATA_OFF", "TEST LOAD DATA OFF RUN == 0");

                            loadDefaultKabkota();
                        }
                    }else{
                        hideLoading();

                        Log.d("LOAD_DATA_OFF", "TEST LOAD DATA OFF RUN == 0");

                        loadDefaultKabkota();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    hideLoading();

                    loadDefaultKabkota();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();

                Log.d("LOAD_DATA_OFF", "TEST LOAD DATA OFF RUN == 0");

                loadDefaultKabkota();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(GetGovernmentData.this, "tn"));

                return headers;
            }
        };

        postJSONObjectRequest.setShouldCache(false);
        queue.add(postJSONObjectRequest);
    }

    /**
     * Top level of the same flow. The body carries only postalCode, so no parent ids are involved.
     * Rows hold the prov id and name, with every lower field "x". The fallback is the unfiltered
     * mst_a_provinsi.json. Unlike the other levels, the error listener also logs the VolleyError
     * text.
     */
    private void requestProvinsi(){
        Log.d("GET_GOV", "Request getDataGovernmentProvinsi "+postalCode);

        if (adapter != null) {
            Log.d(logTag, "adapter != null");
            regions.clear();
            adapter.notifyDataSetChanged();
        } else {
            Log.d(logTag, "adapter == null");
        }

        showLoading();

        RequestQueue queue = getQueue();

        HashMap<String, String> params = new HashMap<>();
        params.put("zxcvcode", "ZXCV_CODE_PLACEHOLDER");
        params.put("postalcode", postalCode);

        String urlnya = MerchantHelper.provinceUrl;

        // Logs the resolved URL. The request below resolves it again from the same inputs.
        Log.d("Link_GOV", MerchantHelper.replaceBaseUrl(this, urlnya));
        JsonObjectRequest postJSONObjectRequest = new JsonObjectRequest(Request.Method.POST,MerchantHelper.replaceBaseUrl(this, urlnya), new JSONObject(params), new Response.Listener<JSONObject>(){

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equals("OK")) {
                        hideLoading();

                        JSONArray jsonArray = response.getJSONArray("message");

                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    String vd = obj.getString("nama_provinsi");

                                    String pi = obj.getString("id_prov");
                                    String pn = obj.getString("nama_provinsi");

                                    RegionItem itemRegion = new RegionItem();
                                    itemRegion.setViewData(vd);
                                    itemRegion.setProvId(pi);
                                    itemRegion.setProvName(pn);
                                    itemRegion.setKotaId("x");
                                    itemRegion.setKotaName("x");
                                    itemRegion.setKecId("x");
                                    itemRegion.setKecName("x");
                                    itemRegion.setKelId("x");
                                    itemRegion.setKelName("x");
                                    itemRegion.setPostalCode("x");

                                    regions.add(itemRegion);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            adapter = new RegionAdapter(GetGovernmentData.this,
                                    regions);

                            listView.setAdapter(adapter);

                            emptyView.setVisibility(View.INVISIBLE);

                        } else {
                            hideLoading();

                            Log.d("LOAD_DATA_OFF", "TEST LOAD DATA OFF RUN == 0");

                            loadDefaultProvinsi();
                        }
                    }else{
                        hideLoading();

                        Log.d("LOAD_DATA_OFF", "TEST LOAD DATA OFF RUN ERR");

                        loadDefaultProvinsi();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    hideLoading();

                    loadDefaultProvinsi();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();

                Log.d("error nih ", error.toString());

                Log.d("LOAD_DATA_OFF", "TEST LOAD DATA OFF RUN onErrorResponse");

                loadDefaultProvinsi();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(GetGovernmentData.this, "tn"));

                return headers;
            }
        };

        postJSONObjectRequest.setShouldCache(false);
        queue.add(postJSONObjectRequest);
    }

    /**
     * Any exception from dismiss is swallowed. Calling this twice, or before any dialog exists
     * while loadingDialog is still null, therefore does nothing.
     */
    private void hideLoading(){
        try{
            loadingDialog.dismiss();
        }catch (Exception e){

        }
    }

    /**
     * Builds a new dialog from the start_loading layout and the ThemeCustomDialog2 style each
     * time. It cannot be cancelled by the back key or by touching outside it, so only hideLoading
     * removes it.
     */
    private void showLoading(){
        View dialogView = LayoutInflater.from(this).inflate(R.layout.start_loading, null);

        loadingDialog = new Dialog(this,
                R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(dialogView);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Fallback for the kecamatan level. It parses the bundled asset and keeps only entries whose
     * id_prov and id_kab equal provId and kotaId. Rows are built the same way as from the server.
     * If the asset's array has entries but none match, an adapter over the still-empty list is set
     * and the empty view is hidden anyway.
     */
    private void loadDefaultKecamatan(){
        try {
            Log.d("LOAD_DATA_OFF", "TEST LOAD DATA OFF RUN defaultDataProvinsi");

            // readAsset returns the whole file as UTF-8 text. The asset must be an object with a
            // "message" array shaped like the server response.
            JSONObject obj = new JSONObject(readAsset("mst_c_kecamatan.json"));
            JSONArray jsonArray = obj.getJSONArray("message");

            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject objJSON = jsonArray.getJSONObject(i);

                        String vd = objJSON.getString("nama_kecamatan");

                        String pi = objJSON.getString("id_prov");
                        String ki = objJSON.getString("id_kab");
                        String ci = objJSON.getString("id_kec");
                        String cn = objJSON.getString("nama_kecamatan");

                        // Both ids must match exactly as strings. For example, with provId "P1"
                        // and kotaId "B2", an entry with id_prov "P1" and id_kab "B3" is skipped.
                        if (pi.equals(provId) && ki.equals(kotaId)) {
                            RegionItem itemRegion = new RegionItem();
                            itemRegion.setViewData(vd);
                            itemRegion.setProvId(pi);
                            itemRegion.setProvName("x");
                            itemRegion.setKotaId(ki);
                            itemRegion.setKotaName("x");
                            itemRegion.setKecId(ci);
                            itemRegion.setKecName(cn);
                            itemRegion.setKelId("x");
                            itemRegion.setKelName("x");
                            itemRegion.setPostalCode("x");

                            regions.add(itemRegion);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                adapter = new RegionAdapter(GetGovernmentData.this,
                        regions);

                listView.setAdapter(adapter);

                emptyView.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback for the kelurahan level. Entries from mst_d_kelurahan.json are kept only when
     * id_prov, id_kab and id_kec all equal provId, kotaId and kecId. Postal codes come from the
     * asset.
     */
    private void loadDefaultKelurahan(){
        try {
            Log.d("LOAD_DATA_OFF", "TEST LOAD DATA OFF RUN defaultDataProvinsi");

            JSONObject obj = new JSONObject(readAsset("mst_d_kelurahan.json"));
            JSONArray jsonArray = obj.getJSONArray("message");

            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject objJSON = jsonArray.getJSONObject(i);

                        String vd = objJSON.getString("nama_kelurahan");

                        String pi = objJSON.getString("id_prov");
                        String ki = objJSON.getString("id_kab");
                        String ci = objJSON.getString("id_kec");
                        String ei = objJSON.getString("id_kel");
                        String en = objJSON.getString("nama_kelurahan");
                        String pc = objJSON.getString("postal_code");

                        // All three parent ids must match. An entry under the right kecamatan but
                        // a different kabupaten is still skipped.
                        if (pi.equals(provId) && ki.equals(kotaId) && ci.equals(kecId)) {
                            RegionItem itemRegion = new RegionItem();
                            itemRegion.setViewData(vd);
                            itemRegion.setProvId(pi);
                            itemRegion.setProvName("x");
                            itemRegion.setKotaId(ki);
                            itemRegion.setKotaName("x");
                            itemRegion.setKecId(ci);
                            itemRegion.setKecName("x");
                            itemRegion.setKelId(ei);
                            itemRegion.setKelName(en);
                            itemRegion.setPostalCode(pc);

                            regions.add(itemRegion);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                adapter = new RegionAdapter(GetGovernmentData.this,
                        regions);

                listView.setAdapter(adapter);

                emptyView.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback for the kabkota level. It keeps only entries from mst_b_kabkota.json whose id_prov
     * equals provId. Kota ids and names come from the asset, and the other fields are "x".
     */
    private void loadDefaultKabkota(){
        try {
            Log.d("LOAD_DATA_OFF", "TEST LOAD DATA OFF RUN defaultDataProvinsi");

            JSONObject obj = new JSONObject(readAsset("mst_b_kabkota.json"));
            JSONArray jsonArray = obj.getJSONArray("message");

            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject objJSON = jsonArray.getJSONObject(i);

                        String vd = objJSON.getString("nama_kabupaten");

                        String pi = objJSON.getString("id_prov");
                        String ki = objJSON.getString("id_kab");
                        String kn = objJSON.getString("nama_kabupaten");

                        if (pi.equals(provId)) {
                            RegionItem itemRegion = new RegionItem();
                            itemRegion.setViewData(vd);
                            itemRegion.setProvId(pi);
                            itemRegion.setProvName("x");
                            itemRegion.setKotaId(ki);
                            itemRegion.setKotaName(kn);
                            itemRegion.setKecId("x");
                            itemRegion.setKecName("x");
                            itemRegion.setKelId("x");
                            itemRegion.setKelName("x");
                            itemRegion.setPostalCode("x");

                            regions.add(itemRegion);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                adapter = new RegionAdapter(GetGovernmentData.this,
                        regions);

                listView.setAdapter(adapter);

                emptyView.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback for the provinsi level. Every entry in mst_a_provinsi.json is listed with no
     * filtering, because this level has no parent id.
     */
    private void loadDefaultProvinsi(){
        try {
            Log.d("LOAD_DATA_OFF", "TEST LOAD DATA OFF RUN defaultDataProvinsi");

            JSONObject obj = new JSONObject(readAsset("mst_a_provinsi.json"));
            JSONArray jsonArray = obj.getJSONArray("message");

            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject objJSON = jsonArray.getJSONObject(i);

                        String vd = objJSON.getString("nama_provinsi");

                        String pi = objJSON.getString("id_prov");
                        String pn = objJSON.getString("nama_provinsi");

                        RegionItem itemRegion = new RegionItem();
                        itemRegion.setViewData(vd);
                        itemRegion.setProvId(pi);
                        itemRegion.setProvName(pn);
                        itemRegion.setKotaId("x");
                        itemRegion.setKotaName("x");
                        itemRegion.setKecId("x");
                        itemRegion.setKecName("x");
                        itemRegion.setKelId("x");
                        itemRegion.setKelName("x");
                        itemRegion.setPostalCode("x");

                        regions.add(itemRegion);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                adapter = new RegionAdapter(GetGovernmentData.this,
                        regions);

                listView.setAdapter(adapter);

                emptyView.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on govType to the request for that level. "postalcode" and any unknown type load
     * nothing, so the list stays empty. The method calls equals on govType, so the "gov" extra
     * must be present.
     */
    private void loadData(){

        if(govType.equals("postalcode")){
            // postal codes are not requested from the server
        }else if(govType.equals("provinsi")){
            requestProvinsi();
        }else if(govType.equals("kabkota")){
            requestKabkota();
        }else if(govType.equals("kecamatan")){
            requestKecamatan();
        }else if(govType.equals("kelurahan")){
            requestKelurahan();
        }
    }

    /**
     * Sizes the buffer from available() and reads the asset in one call, then decodes it as UTF-8.
     * On an IOException it prints the stack trace and returns null.
     */
    public String readAsset(String inFile) {
        try {
            InputStream stream = getAssets().open(inFile);

            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            return new String(buffer, "UTF-8");
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The order matters. The extras must be read before the title switch and loadData, which both
     * branch on govType. The list and empty views are looked up before loadData so they exist when
     * a response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg2_gov_main);

        Intent intent = getIntent();
        govType = intent.getStringExtra("gov");
        provId = intent.getStringExtra("prov_id");
        kotaId = intent.getStringExtra("kota_id");
        kecId = intent.getStringExtra("kec_id");
        kelId = intent.getStringExtra("kel_id");
        postalCode = intent.getStringExtra("postalcode");

        Log.d("GET_GOV", "GOV "+govType+" : "+provId+" , "+kotaId+" , "+kecId+" , "+kelId+" , "+postalCode);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Titles follow the same type strings as loadData. An unknown type leaves the toolbar's
        // default title.
        if(govType.equals("postalcode")){
            String title = "Daftar Kode Pos";
            toolbar.setTitle(title);
        }else if(govType.equals("provinsi")){
            String title = "Daftar Provinsi";
            toolbar.setTitle(title);
        }else if(govType.equals("kabkota")){
            String title = "Daftar Kab/Kota";
            toolbar.setTitle(title);
        }else if(govType.equals("kecamatan")){
            String title = "Daftar Kecamatan";
            toolbar.setTitle(title);
        }else if(govType.equals("kelurahan")){
            String title = "Daftar Kelurahan";
            toolbar.setTitle(title);
        }

        setSupportActionBar(toolbar);
        dbHelper = new DatabaseHelper(this);

        dbCopier = new DataSyncHelper(this);

        dbCopier.open();

        database = dbHelper.getReadableDatabase();

        // The list, search field and empty-state view all come from the reg2_gov_main layout.
        listView = findViewById(android.R.id.list);
        searchInput = findViewById(R.id.et);
        emptyView = findViewById(R.id.data_kosong);

        loadData();

        // The picked values are read back from the tapped row's text views, not from the regions
        // list. The row layout must therefore contain all nine ids used here, and placeholder
        // fields come back as "x".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get the selected item text from ListView

                String sViewData = ((TextView) view.findViewById(R.id.tv_view_data)).getText().toString();

                String sProvId = ((TextView) view.findViewById(R.id.tv_prov_id)).getText().toString();
                String sProvName = ((TextView) view.findViewById(R.id.tv_prov_name)).getText().toString();

                String sKotaId = ((TextView) view.findViewById(R.id.tv_kota_id)).getText().toString();
                String sKotaName = ((TextView) view.findViewById(R.id.tv_kota_name)).getText().toString();

                String sKecId = ((TextView) view.findViewById(R.id.tv_kec_id)).getText().toString();
                String sKecName = ((TextView) view.findViewById(R.id.tv_kec_name)).getText().toString();

                String sKelId = ((TextView) view.findViewById(R.id.tv_kel_id)).getText().toString();
                String sKelName = ((TextView) view.findViewById(R.id.tv_kel_name)).getText().toString();

                String sPostalcode = ((TextView) view.findViewById(R.id.tv_postalcode)).getText().toString();

                // This intent is never started. It only carries the result data to the activity
                // that opened this screen.
                Intent intent = new Intent(GetGovernmentData.this, RegisterSecondStepActivity.class);

                intent.putExtra("s_view_data", sViewData);

                intent.putExtra("s_prov_id", sProvId);
                intent.putExtra("s_prov_name", sProvName);

                intent.putExtra("s_kota_id", sKotaId);
                intent.putExtra("s_kota_name", sKotaName);

                intent.putExtra("s_kec_id", sKecId);
                intent.putExtra("s_kec_name", sKecName);

                intent.putExtra("s_kel_id", sKelId);
                intent.putExtra("s_kel_name", sKelName);

                intent.putExtra("s_postalcode", sPostalcode);

                // The incoming request extras are echoed back, so the caller can see which level
                // and which parent ids the pick was made under.
                intent.putExtra("gov", govType);
                intent.putExtra("prov_id", provId);
                intent.putExtra("kota_id", kotaId);
                intent.putExtra("kec_id", kecId);
                intent.putExtra("kel_id", kelId);

                // Each level has its own result code: postalcode 1011, provinsi 1012, kabkota
                // 1013, kecamatan 1014, kelurahan 1015. For an unknown type setResult is not
                // called, so the caller gets the default cancelled result with no data.
                if(govType.equals("postalcode")){
                    setResult(1011, intent);
                }else if(govType.equals("provinsi")){
                    setResult(1012, intent);
                }else if(govType.equals("kabkota")){
                    setResult(1013, intent);
                }else if(govType.equals("kecamatan")){
                    setResult(1014, intent);
                }else if(govType.equals("kelurahan")){
                    setResult(1015, intent);
                }

                // The screen always closes after a tap, whether or not a result code was set.
                finish();//finishing activity
            }
        });

        // Only onTextChanged does any work. The other two callbacks are required by TextWatcher.
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                if(adapter != null) {
                    // Each change passes the whole current text to the adapter's filter. Typing
                    // before any list has loaded does nothing because the adapter is still null.
                    adapter.getFilter().filter(cs);
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        // Inflates menu_refresh, whose action_refresh item is handled below. Returning true makes
        // the menu show.
        getMenuInflater().inflate(R.menu.menu_refresh, paramMenu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        // Refresh repeats loadData for the same level. That clears the shown list, opens a new
        // loading dialog and queues a new request. Any exception thrown while starting the load is
        // swallowed, and the menu event still counts as handled.
        if (paramMenuItem.getItemId() == R.id.action_refresh){

            try {
                loadData();
            } catch (Exception e) {

            }

            return true;
        }

        return super.onOptionsItemSelected(paramMenuItem);
    }

    /**
     * Stopping the queue keeps it from dispatching any remaining requests once the activity is
     * going away. It is skipped when no request was ever made.
     */
    @Override
    protected void onDestroy() {
        // The queue exists only if getQueue ran, so a "postalcode" screen has nothing to stop.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
