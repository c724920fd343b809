/*
 * Shows the current merchant's transfer history for today, fetched from a server and listed in a
 * RecyclerView, with a text view that takes the list's place to show any message. onCreateView
 * reads stored merchant values, shows the formatted balance, then calls loadTodayData.
 * loadTodayData sets a one-day date range and calls fetchHistory, which posts the range and fills
 * the shared items list, or shows a message, from the JSON reply. Swipe-to-refresh and onResume
 * repeat the same path. loadState is shared between the Volley callbacks and onResume, so a reload
 * on resume starts only after the previous request has answered.
 */
package app.elledor;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import elledor.ElleDorAdapter;
import elledor.ElleDorData;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

public class TransferHistoryFragment extends Fragment {
    /**
     * Opened in onCreateView, alongside the readable database taken from dbHelper.
     */
    private DataSyncHelper tableHelper;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    private View rootView;
    private RequestQueue requestQueue;

    TextView balanceText;
    TextView infoText;
    String userName;
    String userPin;
    String storeName;
    String storeAddress;
    String customerNo;
    String customerName;
    String customerPhone;
    String balance;
    String osVersion;
    String deviceId;
    MerchantHelper prefsHelper;
    String requestId;
    String salesFlag;
    SwipeRefreshLayout refreshLayout;

    ElleDorAdapter adapter;
    RecyclerView recyclerView;
    /**
     * The same list instance is handed to each ElleDorAdapter. Clearing it and calling
     * notifyDataSetChanged therefore empties the visible list without building a new adapter.
     */
    List<ElleDorData> items = new ArrayList<ElleDorData>();
    Button addDataButton;
    /**
     * Never changed in this class, so every row gets "false" as its note.
     */
    String dataRsm = "false";
    /**
     * Placeholder range. loadTodayData overwrites both dates with today's date before the first
     * request is sent.
     */
    String startDate = "2021-12-12";
    String endDate = "2021-12-12";
    // "1" while a request is running, "2" once it has answered
    String loadState = "0";

    /**
     * Builds a single-day range from the current date. Today is formatted as dd/MM/yyyy, parsed
     * back, then written as yyyy-MM-dd into both startDate and endDate. Locale.US keeps the digits
     * ASCII whatever the device locale is.
     */
    private void loadTodayData() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String strDate = sdf.format(new Date());
        String strDate1 = sdf.format(new Date());
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date strDate2 = sdf1.parse(strDate);
            sdf1.parse(strDate1);
            startDate = sdf2.format(strDate2);
            endDate = sdf2.format(strDate2);
            try {
                // Any exception while showing the spinner is swallowed, so the fetch still runs.
                refreshLayout.setRefreshing(true);
            } catch (Exception e) { }
            // Runs only when parsing succeeds. On a ParseException nothing is requested and the
            // dates keep their previous values.
            fetchHistory();
        } catch (ParseException e){

        }
    }

    /**
     * Reloads the history for the current startDate..endDate range. Rows are cleared before the
     * request goes out, so stale entries never sit beside a load in progress. The Volley queue is
     * built on the first call and reused.
     */
    private void fetchHistory() {
        loadState = "1";
        if (adapter != null) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        Map<String, String> params = new HashMap<String, String>();
        // The customer number comes from the same "idm" merchant key that onCreateView stores in
        // customerNo.
        params.put("custNo", MerchantHelper.getMerchantData(getActivity(), "idm"));
        params.put("tipeHistory", "2");
        params.put("tanggalAwal", startDate);
        params.put("tanggalAkhir", endDate);

        // POSTs the parameter map as a JSON body to the history URL produced by
        // MerchantHelper.replaceBaseUrl. Both listeners then run on the main thread, as Volley
        // delivers them there.
        Request<JSONObject> req = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(getActivity(), MerchantHelper.casbonHistoryUrl), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject res) {
                try {
                    // Marked answered before any parsing, so onResume can start a new load even if
                    // the parsing below throws.
                    loadState = "2";
                    refreshLayout.setRefreshing(false);
                } catch (Exception e) { }
                try {
                    Log.d("CASHTEAMX", "res History Transfer "+ res.toString());
                    // A missing "status" key throws a JSONException that the outer catch only
                    // prints. The list then stays as fetchHistory cleared it.
                    String globalStatus = res.getString("status");
                    // Three outcomes: "OK" carries an array of rows, "ERR" carries a message, and
                    // any other status shows the fixed no-data text.
                    if (globalStatus.equals("OK")) {
                        JSONArray jsonArray = res.getJSONArray("message");
                        // An empty array only clears the rows and returns. The visibility of the
                        // list and the info text is left as the previous load set it.
                        if (jsonArray.length() == 0) {
                            try {
                                if (adapter != null) {
                                    Log.d("GOVDATA", "adapter != null");
                                    items.clear();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Log.d("GOVDATA", "adapter == null");
                                }
                            } catch (Exception e) {
                                Log.d("SALESMAN", "ERROR NULL STRING");
                                if (adapter != null) {
                                    Log.d("GOVDATA", "adapter != null");
                                    items.clear();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Log.d("GOVDATA", "adapter == null");
                                }
                            }
                            return;
                        }
                        // Each row is read on its own. A row that lacks any of the fourteen keys
                        // throws and is skipped, while the other rows are still added.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                recyclerView.setVisibility(View.VISIBLE);
                                infoText.setVisibility(View.GONE);
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String noDoc = jsonObject.getString("no_doc_mst");
                                String tanggal = jsonObject.getString("tanggal");
                                String waktu = jsonObject.getString("waktu");
                                String custNoDebitur = jsonObject.getString("cust_no_debitur");
                                String namaDebitur = jsonObject.getString("nama_debitur");
                                String nohpDebitur = jsonObject.getString("nohp_debitur");
                                String custNoKreditur = jsonObject.getString("cust_no_kreditur");
                                String namaKreditur = jsonObject.getString("nama_kreditur");
                                String nohpKreditur = jsonObject.getString("nohp_kreditur");
                                String nominal = jsonObject.getString("nominal");
                                String status = jsonObject.getString("status");
                                String tanggalHari = jsonObject.getString("tanggal_hari");
                                String keterangan = jsonObject.getString("keterangan");
                                String statusData = jsonObject.getString("status_data");

                                Log.d("CASHTEAMX", "transfer data_rsm "+ dataRsm);

                                ElleDorData data = new ElleDorData();
                                data.setNoDoc(noDoc);
                                data.setTanggal(tanggal);
                                data.setWaktu(waktu);
                                data.setCustNoDebitur(custNoDebitur);
                                data.setNamaDebitur(namaDebitur);
                                data.setNohpDebitur(nohpDebitur);
                                data.setCustNoKreditur(custNoKreditur);
                                data.setNamaKreditur(namaKreditur);
                                data.setNohpKreditur(nohpKreditur);
                                data.setNominal(nominal);
                                data.setStatus(status);
                                data.setNote(dataRsm);
                                data.setTanggalHari(tanggalHari);
                                // Format "2" is passed to the adapter with every row of this
                                // history type.
                                data.setFormat("2");
                                data.setKeterangan(keterangan);
                                data.setStatusData(statusData);
                                items.add(data);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A successful non-empty reply installs a new layout manager and adapter
                        // around the shared items list.
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        adapter = new ElleDorAdapter(items);
                        recyclerView.setAdapter(adapter);
                    } else if (globalStatus.equals("ERR")) {
                        try {
                            if (adapter != null) {
                                Log.d("GOVDATA", "adapter != null");
                                items.clear();
                                adapter.notifyDataSetChanged();
                            } else {
                                Log.d("GOVDATA", "adapter == null");
                            }
                            // The ERR message may be plain text or a JSON array encoded as a
                            // string. Text without "[" is shown as is.
                            String message = res.getString("message");
                            if (!message.contains("[")) {
                                recyclerView.setVisibility(View.GONE);
                                infoText.setVisibility(View.VISIBLE);
                                infoText.setText(message);
                                return;
                            }
                            // A malformed array throws here and falls through to the catch below,
                            // which shows the fixed no-data text.
                            JSONArray args = new JSONArray(message);
                            if (args.length() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                infoText.setVisibility(View.VISIBLE);
                                infoText.setText("Tidak ada data");
                                return;
                            }
                            // Each element with a "text" key overwrites the info text, so the last
                            // readable one stays on screen. For example, elements with texts A and
                            // B leave B showing. Elements without "text" are skipped.
                            for (int x = 0; x < args.length(); x ++) {
                                try {
                                    JSONObject arg = args.getJSONObject(x);
                                    String msg = arg.getString("text");
                                    recyclerView.setVisibility(View.GONE);
                                    infoText.setVisibility(View.VISIBLE);
                                    infoText.setText(msg);
                                } catch (Exception e) {

                                }
                            }
                        } catch (Exception e) {
                            // Any failure in the ERR branch clears the rows and falls back to the
                            // fixed no-data text.
                            if (adapter != null) {
                                Log.d("GOVDATA", "adapter != null");
                                items.clear();
                                adapter.notifyDataSetChanged();
                            } else {
                                Log.d("GOVDATA", "adapter == null");
                            }
                            recyclerView.setVisibility(View.GONE);
                            infoText.setVisibility(View.VISIBLE);
                            infoText.setText("Tidak ada data");
                        }
                    } else {
                        try {
                            if (adapter != null) {
                                Log.d("GOVDATA", "adapter != null");
                                items.clear();
                                adapter.notifyDataSetChanged();
                            } else {
                                Log.d("GOVDATA", "adapter == null");
                            }
                            recyclerView.setVisibility(View.GONE);
                            infoText.setVisibility(View.VISIBLE);
                            infoText.setText("Tidak ada data");
                        } catch (Exception e) {
                            // Reached only if the view calls above throw. The same message is then
                            // attempted again.
                            Log.d("SALESMAN", "ERROR NULL STRING");
                            recyclerView.setVisibility(View.GONE);
                            infoText.setVisibility(View.VISIBLE);
                            infoText.setText("Tidak ada data");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Network or HTTP failures also mark the request as answered, so the next
                    // onResume can retry.
                    loadState = "2";
                    refreshLayout.setRefreshing(false);
                } catch (Exception ec) {  }
                Log.d("error nih " , error.toString());
                try {
                    recyclerView.setVisibility(View.GONE);
                    infoText.setVisibility(View.VISIBLE);
                    infoText.setText("Pengambilan Data Gagal");
                } catch (Exception e) {
                    // A toast is used if the views cannot be updated.
                    Toast.makeText(getActivity(), "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                // A single header carries the value stored under the merchant key "tn".
                Map<String, String> params = new HashMap<String, String>();
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(getActivity(), "tn"));
                return params;
            }
        };
        // Caching is disabled, so every refresh or resume goes back to the network.
        req.setShouldCache(false);
        requestQueue.add(req);
    }

    private void loadUserPrefs() {
        userName = MerchantHelper.getDatabaseString(getActivity(), "nama");
        userPin = MerchantHelper.getDatabaseString(getActivity(), "pin");
        storeName = MerchantHelper.getDatabaseString(getActivity(), "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(getActivity(), "alamat_toko");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cash_team_transfer, container, false);

        // Both helpers are created per view. tableHelper is opened here and the database field
        // gets a readable handle.
        dbHelper = new DatabaseHelper(getActivity());
        tableHelper = new DataSyncHelper(getActivity());
        tableHelper.open();
        database = dbHelper.getReadableDatabase();

        prefsHelper = new MerchantHelper(getActivity());
        // deviceId holds whatever prefsHelper.currentDateTime() returns.
        deviceId = prefsHelper.currentDateTime();
        // 32 hex characters from a random UUID with its dashes removed, followed by the customer
        // number.
        requestId = UUID.randomUUID().toString().replaceAll("-", "")
                + MerchantHelper.getMerchantData(getActivity(), "idm");
        osVersion = android.os.Build.VERSION.RELEASE;
        customerNo = MerchantHelper.getMerchantData(getActivity(), "idm");
        customerName = MerchantHelper.getMerchantData(getActivity(), "nm");
        customerPhone = MerchantHelper.getMerchantData(getActivity(), "nh");
        balance = MerchantHelper.getMerchantData(getActivity(), "blc");
        // Looked up in the host activity's view hierarchy, not rootView, so the activity's layout
        // must contain this view.
        balanceText = getActivity().findViewById(R.id.textView4);
        refreshLayout = rootView.findViewById(R.id.sw_refresh);

        try {
            // If the lookup throws, salesFlag falls back to "false".
            salesFlag = MerchantHelper.getMerchantData(getActivity(), "sales");
        } catch (Exception e) {
            salesFlag = "false";
        }

        recyclerView = rootView.findViewById(R.id.list_view);
        infoText = rootView.findViewById(R.id.text_info);
        infoText.setVisibility(View.GONE);

        // The stored balance must be numeric text, because parseDouble throws otherwise. With US
        // grouping, 1234567.5 is shown as "Rp. 1,234,567.5".
        double value = Double.parseDouble(balance);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String output = "Rp. "+formatter.format(value);
        balanceText.setText(output);

        loadUserPrefs();

        // Binds the same view again and hides it once more before the first load.
        infoText = rootView.findViewById(R.id.text_info);
        addDataButton = rootView.findViewById(R.id.btn_add_data);
        addDataButton.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);

        // The first load sets loadState to "1", so the onResume that follows creation does not
        // start a second request.
        loadTodayData();

        // Each swipe reloads the range for the current day.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTodayData();
            }
        });

        // Orientation 1 is the vertical divider. The decoration is added each time the view is
        // created.
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), 1));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloads only once the last request has answered. A resume while a request is still
            // running ("1") does nothing.
            if (loadState.equals("2")) {
                loadTodayData();
            }
        } catch (Exception e) { }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stops the queue's dispatching when the fragment is destroyed. A later fetchHistory
            // call reuses this same stopped queue, because the field is not cleared.
            requestQueue.stop();
        }
    }
}
