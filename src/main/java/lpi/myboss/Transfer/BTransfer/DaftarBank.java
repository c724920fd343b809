/*
 * Shows a searchable list of banks fetched from the server and hands the picked bank back to the
 * calling screen. onCreate builds the views and the Volley queue, then loadBanks clears the
 * current rows, shows a blocking loading dialog and posts the request. The response callback fills
 * the shared banks list and binds a new BankAdapter to it. Typing in the search field filters that
 * adapter once it exists. Tapping a row returns the bank's code and name with result code 10 and
 * closes the screen.
 */
package lpi.myboss.Transfer.BTransfer;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.MerchantHelper;

import bank.BankAdapter;
import bank.BankItem;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaftarBank extends AppCompatActivity {
     ListView listView;
     /**
      * Rows for the list; the adapter is given this same list, so clearing it and calling
      * notifyDataSetChanged empties the visible list.
      */
     List<BankItem> banks = new ArrayList<>();
     /**
      * Stays null until the first response that holds at least one bank, so every use first checks
      * for null.
      */
     BankAdapter adapter;
     private DataSyncHelper bankStore;
     EditText searchField;

    SQLiteDatabase db;
    DatabaseHelper dbHelper;

    String logTag = "DaftarBank";

    TextView emptyView;

    /**
     * Each showLoading call replaces this dialog, and hideLoading dismisses only the newest one.
     */
    android.app.Dialog loadingDialog1;

    RequestQueue requestQueue;

    private void reload() {
        loadBanks();
    }

    private void loadBanks() {

        // Clears the old rows before the request goes out, so stale banks are not shown while the
        // new list loads.
        if (adapter != null) {
            Log.d(logTag, "adapter != null");

            banks.clear();
            adapter.notifyDataSetChanged();
        } else
            Log.d(logTag, "adapter == null");

        // The dialog cannot be cancelled; each path through both callbacks below dismisses it.
        showLoading();

        // the screen's one RequestQueue, stopped in onDestroy
        RequestQueue queue = requestQueue;
        // The parameters are sent as a JSON object in the POST body.
        HashMap<String, String> postParam = new HashMap<String, String>();
        postParam.put("zxcvcode", "YOUR_ZXCV_CODE");
        postParam.put("jenisdata", "atmb");

        JsonObjectRequest jsonPost = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this, MerchantHelper.bankAtmListUrl), new JSONObject(postParam),

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // When status is "OK", message holds the bank array; otherwise it
                            // holds a text shown in a toast. If either key is missing, getString
                            // throws, and the outer catch hides the dialog.
                            if (response.getString("status").equals("OK")) {

                                hideLoading();
                                JSONArray bankArray = response.getJSONArray("message");

                                if (bankArray.length() != 0) {

                                    for (int i = 0; i < bankArray.length(); i++) {

                                        // Each entry is parsed on its own. If a bad entry, such as
                                        // one without nama_bank, is the 2nd of 3, it is skipped
                                        // and 2 rows load.
                                        try {

                                            JSONObject bankObj = bankArray.getJSONObject(i);
                                            String e_id = bankObj.getString("kode_bank");
                                            String e_name = bankObj.getString("nama_bank");

                                            BankItem item = new BankItem();
                                            item.setKodeBank(e_id);
                                            item.setNamaBank(e_name);

                                            banks.add(item);
                                        } catch (JSONException ex) {
                                            ex.printStackTrace();
                                        }

                                    }

                                    // A new adapter is built on each successful load over the same
                                    // banks list, and the search filter then works on it.
                                    adapter = new BankAdapter(DaftarBank.this, banks);
                                    listView.setAdapter(adapter);
                                    emptyView.setVisibility(View.INVISIBLE);

                                } else {
                                    // An empty array shows the empty-data label and clears any
                                    // rows a previous adapter still shows.
                                    hideLoading();

                                    emptyView.setVisibility(View.VISIBLE);
                                    if (adapter != null) {
                                        Log.d("GOVDATA", "adapter != null");

                                        banks.clear();
                                        adapter.notifyDataSetChanged();
                                    } else
                                        Log.d("GOVDATA", "adapter == null");
                                }

                            } else {
                                String msg = response.getString("message");
                                hideLoading();
                                Toast.makeText(DaftarBank.this, msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException ex) {
                            hideLoading();
                            ex.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();

                Log.d("error nih ", error.toString());

                // A null networkResponse means no HTTP reply arrived: a timeout stays silent and a
                // missing connection shows a toast. Errors that come with a server reply are only
                // logged.
                if (error.networkResponse == null) {

                    if (error.getClass().equals(TimeoutError.class)) {
                        // timeouts are not reported to the user
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(DaftarBank.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();

                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(DaftarBank.this, "tn"));

                return headers;
            }
        };


        // disable response caching for this request
        jsonPost.setShouldCache(false);
        // The request runs asynchronously, and Volley delivers its callbacks on the main thread.
        queue.add(jsonPost);


    }

    private void hideLoading() {
        // Any exception is ignored, so this is harmless when no dialog has been created yet.
        try {
            loadingDialog1.dismiss();
        } catch (Exception e) {
        }
    }

    private void showLoading() {

        LayoutInflater myInflater = null;
        myInflater = LayoutInflater.from(this);
        View dialogLayout = myInflater.inflate(R.layout.start_loading, null);
        loadingDialog1 = new android.app.Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog1.setContentView(dialogLayout);
        loadingDialog1.setCancelable(false);
        loadingDialog1.setCanceledOnTouchOutside(false);
        loadingDialog1.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daftarbank_main);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("Daftar Bank");

        // Opens the local stores once for the life of the screen.
        dbHelper = new DatabaseHelper(this);
        bankStore = new DataSyncHelper(this);
        bankStore.open();

        db = dbHelper.getReadableDatabase();
        // The queue must exist before reload runs, because loadBanks reads this field. It is
        // stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);

        listView = (ListView) findViewById(android.R.id.list);
        searchField = (EditText) findViewById(R.id.et);
        emptyView = (TextView) findViewById(R.id.data_kosong);

        // The views are looked up first, because the response callbacks write to listView and
        // emptyView.
        reload();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {


                // Name and code are read from the tapped row's own views. With a filter active,
                // the row's position may not match an index in banks.
                String name = ((TextView) view.findViewById(R.id.tv_nama_bank)).getText().toString();
                String code = ((TextView) view.findViewById(R.id.tv_kode_bank)).getText().toString();

                // The Intent only carries the result. setResult hands it back to the caller and
                // does not start BTransfer.
                Intent i = new Intent(DaftarBank.this, BTransfer.class);

                i.putExtra("s_kode", code);
                i.putExtra("s_nama", name);

                // Set result and finish this Activity
                DaftarBank.this.setResult(10, i);
                finish();


            }

        });

        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


                // Text typed before the first list arrives is not filtered, because the adapter is
                // still null.
                if (adapter != null) {
                    Log.d("CARIDATA", "1 " + s.toString());
                    adapter.getFilter().filter(s);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue keeps it from processing any more queued requests after the screen
        // closes.
        requestQueue.stop();
        super.onDestroy();
    }

}
