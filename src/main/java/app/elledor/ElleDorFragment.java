/*
 * Shows one customer's history rows, fetched from a server for today's date, in a pull-to-refresh
 * list, with a button that opens a detail screen. onCreateView reads merchant values, shows the
 * balance and calls loadData. loadData sets today's date range and calls fetchHistory, which POSTs
 * a JSON body through Volley. The response callback either fills the shared items list and
 * attaches a new ElleDorAdapter, or shows a message in infoView. The loadState field tracks
 * whether a request is pending, and onResume uses it to decide whether to reload.
 */
package app.elledor;

import android.content.Intent;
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

import elledor.ElleDorAdapter;
import elledor.ElleDorData;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import lpi.myboss.R;
import lpi.myboss.Transfer.ElleDor.ElleDorDetil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

public class ElleDorFragment extends Fragment {
    private View rootView;
    TextView balanceView;
    TextView infoView;
    RecyclerView recyclerView;
    /**
     * The same list instance is handed to every adapter; fetchHistory clears it, and onResponse
     * refills it before a new adapter is attached.
     */
    List<ElleDorData> items = new ArrayList<>();
    ElleDorAdapter adapter;
    String androidVersion, deviceId, userName, storeName, storeAddress, ownerName, phoneNumber, balance, customerNo, requestId, salesFlag, pin;
    SwipeRefreshLayout refreshLayout;
    private DataSyncHelper localStore;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    MerchantHelper prefs;
    /**
     * Copied into each row's note and into the detail screen's status_rsm extra; onCreateView sets
     * it to "false".
     */
    String rsmStatus = "false";
    /**
     * Both dates are overwritten with today by loadData before fetchHistory runs, and fetchHistory
     * is called only from there, so these initial values are never sent.
     */
    String startDate = "2021-12-12";
    String endDate = "2021-12-12";
    /**
     * "0" before the first fetch, "1" while a request is pending, "2" once the success or error
     * callback has run. onCreateView's loadData moves it to "1", so the onResume that follows does
     * not start a second request.
     */
    String loadState = "0";
    Button requestButton;
    String dataTitle;
    /**
     * Built lazily by fetchHistory, then stopped and set to null in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Formats today as dd/MM/yyyy, parses it back, and re-emits it as yyyy-MM-dd, the form sent in
     * the request body. Both startDate and endDate end up as today. If parsing throws, the catch
     * is empty and no request is sent.
     */
    private void loadData() {
        String curDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        String endDate2 = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        DateFormat inputPattern = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat outputPattern = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date startDate2 = inputPattern.parse(curDate);
            Date endDate3 = inputPattern.parse(endDate2);
            this.startDate = outputPattern.format(startDate2);
            this.endDate = outputPattern.format(startDate2);
            // Errors from the spinner are ignored, so the fetch still runs.
            try {
                this.refreshLayout.setRefreshing(true);
            } catch (Exception e) {
            }
            fetchHistory();
        } catch (ParseException e2) {
        }
    }

    /**
     * Clears the shown rows first, so old data is not visible while the request runs. The
     * RequestQueue is created on the first call and reused after that.
     */
    private void fetchHistory() {
        // Marks a request as pending, which stops onResume from starting another one until a
        // callback sets "2".
        this.loadState = "1";
        if (this.adapter != null) {
            this.items.clear();
            this.adapter.notifyDataSetChanged();
        }
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        RequestQueue queue = this.requestQueue;
        HashMap<String, String> jsonParams = new HashMap<>();
        // The customer number comes from the merchant value "idm". The dates are in the yyyy-MM-dd
        // form set by loadData.
        jsonParams.put("custNo", MerchantHelper.getMerchantData(getActivity(), "idm"));
        jsonParams.put("tipeHistory", "1");
        jsonParams.put("tanggalAwal", this.startDate);
        jsonParams.put("tanggalAkhir", this.endDate);
        // The parameters are sent as a JSON body.
        Request<JSONObject> jsObjRequest = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(getActivity(), MerchantHelper.casbonHistoryUrl), new JSONObject(jsonParams), new Response.Listener<JSONObject>() {

            // Volley delivers this on the main thread, so views can be changed here directly.
            @Override
            public void onResponse(JSONObject response) {
                try {
                    try {
                        // Set before any parsing, so a later onResume can reload even if the body
                        // turns out to be malformed.
                        ElleDorFragment.this.loadState = "2";
                        ElleDorFragment.this.refreshLayout.setRefreshing(false);
                    } catch (Exception e2) {
                    }
                    Log.d("CASHTEAMX", "res History Proses " + response.toString());
                    // If "status" is missing, getString throws JSONException, and the outer catch
                    // shows "Tidak ada data".
                    String status = response.getString("status");
                    if (status.equals("OK")) {
                        JSONArray message = response.getJSONArray("message");
                        // For an empty array, the rows are cleared and the method returns. The
                        // visibility of the list and infoView is left unchanged.
                        if (message.length() == 0) {
                            try {
                                if (ElleDorFragment.this.adapter != null) {
                                    Log.d("GOVDATA", "adapter != null");
                                    ElleDorFragment.this.items.clear();
                                    ElleDorFragment.this.adapter.notifyDataSetChanged();
                                } else {
                                    Log.d("GOVDATA", "adapter == null");
                                }
                                return;
                            } catch (Exception e3) {
                                Log.d("SALESMAN", "ERROR NULL STRING");
                                if (ElleDorFragment.this.adapter != null) {
                                    Log.d("GOVDATA", "adapter != null");
                                    ElleDorFragment.this.items.clear();
                                    ElleDorFragment.this.adapter.notifyDataSetChanged();
                                    return;
                                }
                                Log.d("GOVDATA", "adapter == null");
                                return;
                            }
                        }
                        for (int i = 0; i < message.length(); i++) {

                            // Each row has its own try, so a row missing any key is skipped and
                            // the rest are still shown.
                            try {
                                // Each parsed row switches the list back on and hides infoView, in
                                // case an earlier response showed a message.
                                ElleDorFragment.this.recyclerView.setVisibility(View.VISIBLE);
                                ElleDorFragment.this.infoView.setVisibility(View.GONE);
                                JSONObject object = message.getJSONObject(i);
                                String noDoc = object.getString("no_doc_mst");
                                String tanggal = object.getString("tanggal");
                                String waktu = object.getString("waktu");
                                String custNoDebitur = object.getString("cust_no_debitur");
                                String namaDebitur = object.getString("nama_debitur");
                                String nohpDebitur = object.getString("nohp_debitur");
                                String custNoKreditur = object.getString("cust_no_kreditur");
                                String namaKreditur = object.getString("nama_kreditur");
                                String nohpKreditur = object.getString("nohp_kreditur");
                                String nominal = object.getString("nominal");
                                String itemStatus = object.getString("status");
                                String tanggalHari = object.getString("tanggal_hari");
                                String keterangan = object.getString("keterangan");
                                String statusData = object.getString("status_data");
                                Log.d("CASHTEAMX", "proses data_rsm " + ElleDorFragment.this.rsmStatus);
                                ElleDorData itemData = new ElleDorData();
                                itemData.setNoDoc(noDoc);
                                itemData.setTanggal(tanggal);
                                itemData.setWaktu(waktu);
                                itemData.setCustNoDebitur(custNoDebitur);
                                itemData.setNamaDebitur(namaDebitur);
                                itemData.setNohpDebitur(nohpDebitur);
                                itemData.setCustNoKreditur(custNoKreditur);
                                itemData.setNamaKreditur(namaKreditur);
                                itemData.setNohpKreditur(nohpKreditur);
                                itemData.setNominal(nominal);
                                itemData.setStatus(itemStatus);
                                // The note holds the fragment's rsmStatus rather than a field from
                                // the response. Format "1" marks rows built here, while openDetail
                                // sends "0".
                                itemData.setNote(ElleDorFragment.this.rsmStatus);
                                itemData.setTanggalHari(tanggalHari);
                                itemData.setFormat("1");
                                itemData.setKeterangan(keterangan);
                                itemData.setStatusData(statusData);
                                ElleDorFragment.this.items.add(itemData);
                            } catch (JSONException e4) {
                                e4.printStackTrace();
                            }
                        }
                        // A new layout manager and adapter are attached after every non-empty OK
                        // response, even when an adapter already exists.
                        ElleDorFragment.this.recyclerView.setLayoutManager(new LinearLayoutManager(ElleDorFragment.this.getActivity()));
                        ElleDorFragment.this.adapter = new ElleDorAdapter(ElleDorFragment.this.items);
                        ElleDorFragment.this.recyclerView.setAdapter(ElleDorFragment.this.adapter);
                    } else if (status.equals("ERR")) {
                        try {
                            if (ElleDorFragment.this.adapter != null) {
                                Log.d("GOVDATA", "adapter != null");
                                ElleDorFragment.this.items.clear();
                                ElleDorFragment.this.adapter.notifyDataSetChanged();
                            } else {
                                Log.d("GOVDATA", "adapter == null");
                            }
                            String mes = response.getString("message");
                            if (!mes.contains("[")) {
                                ElleDorFragment.this.recyclerView.setVisibility(View.GONE);
                                ElleDorFragment.this.infoView.setVisibility(View.VISIBLE);
                                ElleDorFragment.this.infoView.setText(mes);
                                return;
                            }
                            JSONArray aa = new JSONArray(mes);
                            if (aa.length() == 0) {
                                ElleDorFragment.this.recyclerView.setVisibility(View.GONE);
                                ElleDorFragment.this.infoView.setVisibility(View.VISIBLE);
                                ElleDorFragment.this.infoView.setText("Tidak ada data");
                                return;
                            }
                            for (int ii = 0; ii < aa.length(); ii++) {
                                try {
                                    String text = aa.getJSONObject(ii).getString("text");
                                    ElleDorFragment.this.recyclerView.setVisibility(View.GONE);
                                    ElleDorFragment.this.infoView.setVisibility(View.VISIBLE);
                                    ElleDorFragment.this.infoView.setText(text);
                                } catch (Exception e5) {
                                }
                            }
                            return;
                        } catch (Exception e6) {
                            if (ElleDorFragment.this.adapter != null) {
                                Log.d("GOVDATA", "adapter != null");
                                ElleDorFragment.this.items.clear();
                                ElleDorFragment.this.adapter.notifyDataSetChanged();
                            } else {
                                Log.d("GOVDATA", "adapter == null");
                            }
                            ElleDorFragment.this.recyclerView.setVisibility(View.GONE);
                            ElleDorFragment.this.infoView.setVisibility(View.VISIBLE);
                            ElleDorFragment.this.infoView.setText("Tidak ada data");
                            return;
                        }
                    } else {
                        try {
                            if (ElleDorFragment.this.adapter != null) {
                                Log.d("GOVDATA", "adapter != null");
                                ElleDorFragment.this.items.clear();
                                ElleDorFragment.this.adapter.notifyDataSetChanged();
                            } else {
                                Log.d("GOVDATA", "adapter == null");
                            }
                            ElleDorFragment.this.recyclerView.setVisibility(View.GONE);
                            ElleDorFragment.this.infoView.setVisibility(View.VISIBLE);
                            ElleDorFragment.this.infoView.setText("Tidak ada data");
                            return;
                        } catch (Exception e8) {
                            Log.d("SALESMAN", "ERROR NULL STRING");
                            ElleDorFragment.this.recyclerView.setVisibility(View.GONE);
                            ElleDorFragment.this.infoView.setVisibility(View.VISIBLE);
                            ElleDorFragment.this.infoView.setText("Tidak ada data");
                            return;
                        }
                    }
                } catch (JSONException e9) {
                    e9.printStackTrace();
                    ElleDorFragment.this.recyclerView.setVisibility(View.GONE);
                    ElleDorFragment.this.infoView.setVisibility(View.VISIBLE);
                    ElleDorFragment.this.infoView.setText("Tidak ada data");
                }
            }
        }, new Response.ErrorListener() {

            // Network or HTTP failures end up here. infoView shows a failure text, and if changing
            // the views throws, a toast is shown instead.
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    ElleDorFragment.this.loadState = "2";
                    ElleDorFragment.this.refreshLayout.setRefreshing(false);
                } catch (Exception e) {
                }
                Log.d("error nih ", error.toString());
                try {
                    ElleDorFragment.this.recyclerView.setVisibility(View.GONE);
                    ElleDorFragment.this.infoView.setVisibility(View.VISIBLE);
                    ElleDorFragment.this.infoView.setText("Pengambilan Data Gagal");
                } catch (Exception e2) {
                    Toast.makeText(ElleDorFragment.this.getActivity(), "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            // The header value is read from merchant value "tn" each time Volley builds the
            // request.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(ElleDorFragment.this.getActivity(), "tn"));
                return headers;
            }
        };
        // Caching is turned off, so each refresh goes to the network and is never answered from
        // Volley's cache.
        jsObjRequest.setShouldCache(false);
        queue.add(jsObjRequest);
    }

    /**
     * Copies four stored strings into fields; nothing else in this class reads them.
     */
    private void loadStoreInfo() {
        userName = MerchantHelper.getDatabaseString(getActivity(), "nama");
        pin = MerchantHelper.getDatabaseString(getActivity(), "pin");
        storeName = MerchantHelper.getDatabaseString(getActivity(), "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(getActivity(), "alamat_toko");
    }

    /**
     * Apart from format "0", data_title and status_rsm, every extra is a fixed literal rather than
     * data from a list row.
     */
    private void openDetail() {
        Intent intent = new Intent(getActivity(), ElleDorDetil.class);
        intent.putExtra("format", "0");
        intent.putExtra("data_title", dataTitle);
        intent.putExtra("no_doc", "no_doc");
        intent.putExtra("tanggal", "tanggal");
        intent.putExtra("waktu", "waktu");
        intent.putExtra("cust_no_debitur", "cust_no_debitur");
        intent.putExtra("nama_debitur", "nama_debitur");
        intent.putExtra("nohp_debitur", "nohp_debitur");
        intent.putExtra("cust_no_kreditur", "cust_no_kreditur");
        intent.putExtra("nama_kreditur", "nama_kreditur");
        intent.putExtra("nohp_kreditur", "nohp_kreditur");
        intent.putExtra("nominal", "nominal");
        intent.putExtra("status", "status");
        intent.putExtra("keterangan", "-");
        intent.putExtra("tanggal_hari", "tanggal_hari");
        intent.putExtra("status_rsm", rsmStatus);
        intent.putExtra("status_data", "status_data");
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order matters below: infoView and refreshLayout must be assigned before loadData,
        // because fetchHistory and its callbacks use them.
        rootView = inflater.inflate(R.layout.cash_team_transfer, container, false);
        dbHelper = new DatabaseHelper(getActivity());
        localStore = new DataSyncHelper(getActivity());
        localStore.open();
        database = dbHelper.getReadableDatabase();
        prefs = new MerchantHelper(getActivity());
        deviceId = prefs.currentDateTime();
        // A UUID with its dashes removed (32 hex characters), followed by the customer number.
        requestId = UUID.randomUUID().toString().replaceAll("-", "") + MerchantHelper.getMerchantData(getActivity(), "idm");
        androidVersion = Build.VERSION.RELEASE;
        customerNo = MerchantHelper.getMerchantData(getActivity(), "idm");
        ownerName = MerchantHelper.getMerchantData(getActivity(), "nm");
        phoneNumber = MerchantHelper.getMerchantData(getActivity(), "nh");
        balance = MerchantHelper.getMerchantData(getActivity(), "blc");
        // Looked up in the host activity's layout, not rootView. If the activity has no
        // R.id.textView4, this is null and setText below throws.
        balanceView = (TextView) getActivity().findViewById(R.id.textView4);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sw_refresh);
        // Falls back to "false" if reading the sales flag throws.
        try {
            salesFlag = MerchantHelper.getMerchantData(getActivity(), "sales");
        } catch (Exception e) {
            salesFlag = "false";
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_view);
        infoView = (TextView) rootView.findViewById(R.id.text_info);
        infoView.setVisibility(View.GONE);
        // parseDouble throws if "blc" is missing or not numeric, and that aborts view creation.
        // The US number format adds comma grouping and keeps up to three decimals: "1500000"
        // becomes "Rp. 1,500,000" and "1234.5" becomes "Rp. 1,234.5".
        double amount = Double.parseDouble(balance);
        String balanceText = "Rp. " + ((DecimalFormat) NumberFormat.getNumberInstance(Locale.US)).format(amount);

        balanceView.setText(balanceText);
        loadStoreInfo();
        infoView = (TextView) rootView.findViewById(R.id.text_info);
        requestButton = (Button) rootView.findViewById(R.id.btn_add_data);
        requestButton.setVisibility(View.VISIBLE);
        infoView.setVisibility(View.GONE);
        // The response arrives asynchronously on the main thread, so the listener, decoration and
        // button setup below always finish before onResponse runs.
        loadData();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                ElleDorFragment.this.loadData();
            }
        });
        // 1 is DividerItemDecoration.VERTICAL, which puts a line between stacked rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), 1));
        requestButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ElleDorFragment.this.openDetail();
            }
        });
        requestButton.setVisibility(View.VISIBLE);
        requestButton.setText("Request Saldo");
        // These are read only later, by onResponse and openDetail, so setting them after loadData
        // still takes effect.
        rsmStatus = "false";
        dataTitle = "Request Saldo";
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloads only after a completed request; a pending one ("1") or the state before the
            // first fetch ("0") is left alone.
            if (loadState.equals("2")) {
                loadData();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Stops the dispatcher threads and drops the reference, so a later fetchHistory would
        // build a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}
