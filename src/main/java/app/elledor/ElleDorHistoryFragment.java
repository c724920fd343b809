/*
 * Shows history records for the stored customer number over a user-chosen date range, fetched from
 * a remote service into a list. onCreateView wires the views, shows the stored balance and
 * attaches listeners. The date field opens a range picker, which writes the range into the field
 * and into startDate and endDate. The submit button and a swipe refresh both run processDateRange,
 * which reparses the field, enforces the range limit and calls loadHistory. loadHistory posts the
 * customer number, a fixed history type and both dates, then fills the shared items list or shows
 * a message in infoText, depending on the reply's status. The list is emptied on every resume,
 * date-field tap and new fetch, and the queue and database helpers are released when the view is
 * destroyed.
 */
package app.elledor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;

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
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import elledor.ElleDorAdapter;
import elledor.ElleDorData;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

/**
 * All view, date-range and network state lives in fields, so the listeners, the picker callback
 * and the Volley callbacks all read and write the same startDate, endDate, items and adapter.
 */
public class ElleDorHistoryFragment extends Fragment {
    DatabaseHelper dbHelper;
    private DataSyncHelper dbInitializer;
    private RequestQueue requestQueue;
    /**
     * Readable handle from dbHelper that loadSettings queries; it is released only through
     * dbHelper.close in onDestroyView.
     */
    SQLiteDatabase database;
    // Most recently started instance of this fragment
    private static ElleDorHistoryFragment instance;
    private View rootView;
    TextView balanceText;
    String balance, balanceValue;

    String memberId, memberName,memberPhone;
    Cursor cursor;
    MerchantHelper prefs;
    String userName, userPhone, userPin, storeName, storeAddress;
    /**
     * Backing list for the adapter; it is cleared and refilled in place rather than replaced, so
     * the adapter built over it sees every change after notifyDataSetChanged.
     */
    List<ElleDorData> items = new ArrayList<>();
    /**
     * Stays null until the first OK reply with at least one record, which is why every clearing
     * step checks it first.
     */
    ElleDorAdapter adapter;
    RecyclerView recyclerView;
    TextView infoText;
    SwipeRefreshLayout refreshLayout;
    EditText dateRangeInput;
    Button submitButton;
    /**
     * Sent as tanggalAwal and tanggalAkhir in yyyy-MM-dd form; processDateRange overwrites both
     * from the date field before it calls loadHistory, and the picker callback overwrites them
     * too.
     */
    String startDate = "2021-12-12", endDate = "2021-12-12";
    String defaultCode = "0";
    String filterCode = "NULL";
    /**
     * Set to "1" once processDateRange finds a range in the date field.
     */
    String rangeSelected = "0";
    String filterType = "NULL";
    String filterStatus = "NULL";
    boolean enabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cash_team_history, container, false);
        dbHelper = new DatabaseHelper(getActivity());
        dbInitializer = new DataSyncHelper(getActivity());
        // The sync helper is opened here and closed in onDestroyView, so its lifetime matches the
        // fragment's view.
        dbInitializer.open();
        database = dbHelper.getReadableDatabase();
        memberId = MerchantHelper.getMerchantData(getActivity(),"idm");
        memberName = MerchantHelper.getMerchantData(getActivity(),"nm");
        memberPhone = MerchantHelper.getMerchantData(getActivity(),"nh");
        balanceValue = MerchantHelper.getMerchantData(getActivity(),"blc");
        // Looked up in the host activity's layout rather than in rootView, so this label sits
        // outside the fragment's own layout.
        balanceText = (TextView) getActivity().findViewById(R.id.textView4);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sw_refresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_view);
        infoText = (TextView) rootView.findViewById(R.id.text_info);
        dateRangeInput = (EditText) rootView.findViewById(R.id.editTanggal);
        submitButton = (Button) rootView.findViewById(R.id.btn_submit_params);
        infoText.setVisibility(View.GONE);
        prefs = new MerchantHelper(getActivity());
        // The stored balance string must be numeric, because parseDouble throws on anything else
        // and nothing here catches it. With a US number format, 1500000 becomes "1,500,000" and
        // 2500.5 becomes "2,500.5", shown after the currency prefix.
        double y_ = Double.parseDouble(balanceValue);
        DecimalFormat decim_ = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String ye_ = decim_.format(y_);
        balanceText.setText("Rp. " + ye_);
        // Runs after the views are found; it loads the setting row and the user and store fields
        // into this fragment's fields.
        loadSettings();
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        // Swipe-to-refresh and the submit button share processDateRange, so both re-read whatever
        // text is currently in the date field.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                processDateRange();
            }
        });
        dateRangeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Old results are dropped before the picker opens, so the list never shows
                    // rows for a range other than the one being chosen.
                    if (adapter != null) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }
                    showDatePicker();
                } catch (Exception e) {

                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processDateRange();
            }
        });
        return rootView;
    }

    /**
     * Parses the date field, shaped like "dd/MM/yyyy - dd/MM/yyyy", into startDate and endDate,
     * and fetches only when the range spans fewer than 31 days. Picking a range does not fetch by
     * itself; this method, reached through submit or swipe, is the only caller of loadHistory.
     */
    private void processDateRange() {
        Log.d("DATERANGE", "prosesGetDataRange");
        String dateStr = dateRangeInput.getText().toString();
        // A hyphen is taken as the sign that a range has been picked; without one the picker opens
        // instead.
        if (dateStr.contains("-")) {
            rangeSelected = "1";
            try {
                refreshLayout.setRefreshing(true);
            } catch (Exception e) {

            }
            try {
                // StringTokenizer treats space and hyphen each as a separate delimiter, so the
                // picker's text yields exactly the two date tokens, since dd/MM/yyyy parts contain
                // neither character. Text with fewer than two tokens throws from nextToken and
                // lands in the outer catch.
                StringTokenizer tok = new StringTokenizer(dateStr, " - ");
                String s1 = tok.nextToken();
                String s2 = tok.nextToken();
                DateFormat parser = new SimpleDateFormat("dd/MM/yyyy");
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                try {
                    final Date f1 = parser.parse(s1);
                    final Date f2 = parser.parse(s2);
                    startDate = formatter.format(f1);
                    endDate = formatter.format(f2);
                    // convert truncates whole days. From the first to the thirty-first of a month
                    // is 30 days and fetches, while a span of 31 days or more only shows the limit
                    // toast and fetches nothing.
                    long diff = f2.getTime() - f1.getTime();
                    long dd = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                    if (dd >= 31) {
                        Toast.makeText(getActivity(), "Maksimal ambil data 30 hari", Toast.LENGTH_SHORT).show();
                    } else {
                        loadHistory();
                    }
                } catch (Exception e) {
                    Log.d("DATERANGE", "1 " + e.toString());
                }
            } catch (Exception e) {
                Log.d("DATERANGE", "2 " + e.toString());
            }
        } else {
            // No range entered yet: ask the user to pick one
            showDatePicker();
        }
    }

    @Override
    public void onResume() {
        // Every resume empties the list, so returning to this screen shows nothing until the user
        // submits or swipes again.
        super.onResume();
        onResumeRefresh();

        if (adapter != null) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void onResumeRefresh() {

    }

    /**
     * Reads the saldo setting row into balance from column 1, then loads the user and store fields
     * from MerchantHelper's stored strings. An empty result leaves balance unchanged because
     * getCount guards the read; a query error is logged, and the cursor is still closed in
     * finally.
     */
    private void loadSettings() {
        Log.d("SID", "RUN");
        try {
            cursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                balance = cursor.getString(1);
            }
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        userName = MerchantHelper.getDatabaseString(getActivity(), "nama");
        userPhone = MerchantHelper.getDatabaseString(getActivity(), "hp");
        userPin = MerchantHelper.getDatabaseString(getActivity(), "pin");
        storeName = MerchantHelper.getDatabaseString(getActivity(), "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(getActivity(), "alamat_toko");
    }

    /**
     * Posts one history request and rebuilds the list from the reply, which Volley delivers to the
     * listeners below. The list is cleared up front, so a failed or empty reply never leaves the
     * previous range's rows on screen.
     */
    private void loadHistory() {
        if (adapter != null) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
        // One request queue is created and reused for every fetch.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        RequestQueue ins = requestQueue;
        HashMap<String, String> params = new HashMap<String, String>();
        // custNo is read again from stored merchant data under "idm" instead of using memberId;
        // tipeHistory is always "3" here.
        params.put("custNo", MerchantHelper.getMerchantData(getActivity(), "idm"));
        params.put("tipeHistory", "3");
        params.put("tanggalAwal", startDate);
        params.put("tanggalAkhir", endDate);
        // The params map becomes the JSON request body, and the endpoint is casbonHistoryUrl
        // passed through MerchantHelper.replaceBaseUrl.
        Request<JSONObject> getRequest = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(getActivity(), MerchantHelper.casbonHistoryUrl), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The spinner is stopped before the status is checked, so it ends whichever
                    // branch follows.
                    refreshLayout.setRefreshing(false);
                } catch (Exception e) {

                }
                try {
                    Log.d("CASHTEAMX", "res History Selesai " + response.toString());
                    String ress = response.getString("status");
                    // There are three outcomes. OK fills the list from the message array, ERR
                    // shows the server's message, and any other status shows a fixed no-data text.
                    if (ress.equals("OK")) {
                        JSONArray array = response.getJSONArray("message");
                        // An empty OK array only clears the list; the visibility of recyclerView
                        // and infoText stays as the previous reply left it.
                        if (array.length() == 0) {
                            try {
                                if (adapter != null) {
                                    Log.d("GOVDATA", "adapter != null");
                                    items.clear();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Log.d("GOVDATA", "adapter == null");
                                }
                            } catch (Exception e1) {
                                Log.d("SALESMAN", "ERROR NULL STRING");
                                if (adapter != null) {
                                    Log.d("GOVDATA", "adapter != null");
                                    items.clear();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Log.d("GOVDATA", "adapter == null");
                                }
                            }
                        } else {
                            // Each record needs every key read below. A missing key throws
                            // JSONException, which skips only that record, so three good records
                            // and one bad one give a list of three.
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    infoText.setVisibility(View.GONE);
                                    JSONObject object = array.getJSONObject(i);
                                    String no_doc_mst = object.getString("no_doc_mst");
                                    String tanggal = object.getString("tanggal");
                                    String waktu = object.getString("waktu");
                                    String cust_no_debitur = object.getString("cust_no_debitur");
                                    String nama_debitur = object.getString("nama_debitur");
                                    String nohp_debitur = object.getString("nohp_debitur");
                                    String cust_no_kreditur = object.getString("cust_no_kreditur");
                                    String nama_kreditur = object.getString("nama_kreditur");
                                    String nohp_kreditur = object.getString("nohp_kreditur");
                                    String nominal = object.getString("nominal");
                                    String status = object.getString("status");
                                    String tanggal_hari = object.getString("tanggal_hari");
                                    String keterangan = object.getString("keterangan");
                                    String status_data = object.getString("status_data");
                                    Log.d("CASHTEAMX", "selesai data_rsm default false ");
                                    ElleDorData data_rsm = new ElleDorData();
                                    data_rsm.setNoDoc(no_doc_mst);
                                    data_rsm.setTanggal(tanggal);
                                    data_rsm.setWaktu(waktu);
                                    data_rsm.setCustNoDebitur(cust_no_debitur);
                                    data_rsm.setNamaDebitur(nama_debitur);
                                    data_rsm.setNohpDebitur(nohp_debitur);
                                    data_rsm.setCustNoKreditur(cust_no_kreditur);
                                    data_rsm.setNamaKreditur(nama_kreditur);
                                    data_rsm.setNohpKreditur(nohp_kreditur);
                                    data_rsm.setNominal(nominal);
                                    data_rsm.setStatus(status);
                                    // Every record built here gets note "false" and format "3",
                                    // which reach ElleDorAdapter through the data object.
                                    data_rsm.setNote("false");
                                    data_rsm.setTanggalHari(tanggal_hari);
                                    data_rsm.setFormat("3");
                                    data_rsm.setKeterangan(keterangan);
                                    data_rsm.setStatusData(status_data);
                                    items.add(data_rsm);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A new layout manager and adapter are attached after each non-empty
                            // reply, both over the same items list; from then on adapter is
                            // non-null for later clears.
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            adapter = new ElleDorAdapter(items);
                            recyclerView.setAdapter(adapter);
                        }
                    } else if (ress.equals("ERR")) {
                        try {
                            if (adapter != null) {
                                Log.d("GOVDATA", "adapter != null");
                                items.clear();
                                adapter.notifyDataSetChanged();
                            } else {
                                Log.d("GOVDATA", "adapter == null");
                            }
                            // The message is either plain text or a JSON array of {"text": ...} objects
                            String msg = response.getString("message");
                            // Any "[" in the text makes it parse as a JSON array. A string that
                            // fails to parse falls to the catch below, which shows the fixed
                            // no-data text.
                            if (msg.contains("[")) {
                                JSONArray arrayi = new JSONArray(msg);
                                if (arrayi.length() == 0) {
                                    recyclerView.setVisibility(View.GONE);
                                    infoText.setVisibility(View.VISIBLE);
                                    infoText.setText("Tidak ada data");
                                } else {
                                    // Each element overwrites infoText, so when there are several
                                    // readable entries only the last text stays visible; entries
                                    // without a text key are skipped.
                                    for (int r = 0; r < arrayi.length(); r++) {
                                        try {
                                            final JSONObject objectj = arrayi.getJSONObject(r);
                                            String text = objectj.getString("text");
                                            recyclerView.setVisibility(View.GONE);
                                            infoText.setVisibility(View.VISIBLE);
                                            infoText.setText(text);
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            } else {
                                // Plain text is shown exactly as received.
                                recyclerView.setVisibility(View.GONE);
                                infoText.setVisibility(View.VISIBLE);
                                infoText.setText(msg);
                            }
                        } catch (Exception ee) {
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
                            Log.d("SALESMAN", "ERROR NULL STRING");
                            recyclerView.setVisibility(View.GONE);
                            infoText.setVisibility(View.VISIBLE);
                            infoText.setText("Tidak ada data");
                        }
                    }
                } catch (JSONException e) {
                    // Reached when the status key is missing or an OK reply has no message array;
                    // the trace is printed and the views keep their current state, with the
                    // spinner already stopped.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network or HTTP failures stop the spinner and replace the list with a failure
            // message; if updating the views throws, a toast is shown instead.
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    refreshLayout.setRefreshing(false);
                } catch (Exception e) {

                }
                Log.d("error nih ", error.toString());
                try {
                    recyclerView.setVisibility(View.GONE);
                    infoText.setVisibility(View.VISIBLE);
                    infoText.setText("Pengambilan Data Gagal");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            // Volley asks for headers when it sends the request, so every request carries the
            // merchant value stored under "tn" in this header.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(getActivity(), "tn"));
                return headers;
            }
        };
        // With caching off, each fetch goes to the network rather than returning a stored reply
        // for the same URL.
        getRequest.setShouldCache(false);
        ins.add(getRequest);
    }

    /**
     * Opens the range picker. Its callback writes the chosen range into the date field and into
     * startDate and endDate; for a span of 31 days or more it only warns and does not fetch.
     */
    private void showDatePicker() {
        SmoothDateRangePickerFragment dpd = SmoothDateRangePickerFragment.newInstance(new SmoothDateRangePickerFragment.OnDateRangeSetListener() {
            @Override
            public void onDateRangeSet(SmoothDateRangePickerFragment view, int yearStart, int monthStart, int dayStart, int yearEnd, int monthEnd, int dayEnd) {
                String dDay, mMonth;
                String dDay1, mMonth1;
                // Day and month are zero-padded to fit the dd/MM/yyyy parser. The month values
                // have 1 added, so 0 becomes "01" and 11 becomes "12", while day 7 becomes "07".
                if (dayStart < 10) {
                    dDay = "0" + dayStart;
                } else {
                    dDay = "" + dayStart;
                }
                if ((monthStart + 1) < 10) {
                    mMonth = "0" + (monthStart + 1);
                } else {
                    mMonth = "" + (monthStart + 1);
                }
                if (dayEnd < 10) {
                    dDay1 = "0" + dayEnd;
                } else {
                    dDay1 = "" + dayEnd;
                }
                if ((monthEnd + 1) < 10) {
                    mMonth1 = "0" + (monthEnd + 1);
                } else {
                    mMonth1 = "" + (monthEnd + 1);
                }
                // The text built here has the shape processDateRange expects, so a later submit
                // reparses it to the same two dates.
                String by = dDay + "/" + mMonth + "/" + yearStart + " - " + dDay1 + "/" + mMonth1 + "/" + yearEnd;
                dateRangeInput.setText(by);
                StringTokenizer tok = new StringTokenizer(by, " - ");
                String s1 = tok.nextToken();
                String s2 = tok.nextToken();
                DateFormat parser = new SimpleDateFormat("dd/MM/yyyy");
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                try {
                    final Date f1 = parser.parse(s1);
                    final Date f2 = parser.parse(s2);
                    startDate = formatter.format(f1);
                    endDate = formatter.format(f2);
                    long diff = f2.getTime() - f1.getTime();
                    long dd = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                    if (dd >= 31) {
                        Toast.makeText(getActivity(), "Maksimal ambil data 30 hari", Toast.LENGTH_SHORT).show();
                    }
                } catch (ParseException e) {

                }
            }
        });
        // Shown through the activity's getFragmentManager rather than through this fragment's own
        // manager.
        dpd.show(getActivity().getFragmentManager(), "Pilih Tanggal");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start puts this fragment in the static field, replacing any earlier instance.
        instance = this;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping and nulling the queue makes a recreated view build a fresh one the next time
        // loadHistory runs.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        // Both helpers opened in onCreateView are closed here, matching the view's lifetime.
        if (dbInitializer != null) {
            dbInitializer.close();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only while the field still points to this fragment, so destroying an older
        // instance does not drop a newer one.
        if (instance == this) {
            instance = null;
        }
    }
}
