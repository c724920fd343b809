/*
 * Lists point mutations fetched by Volley POST requests and shows them in a ListView with
 * pull-to-refresh. The "data_point" intent extra picks the endpoint: "point_misi" and any other
 * value use a single date (selectedDate), while "point_dsp" uses a start/end range and shows the
 * date row. The date fields, pointsUrl and the lazily created request queue are shared between
 * onCreate, the refresh, submit and date-picker listeners, and both loaders. A single-date pick
 * only updates state, while a range pick loads at once. Ranges of 31 or more days are refused
 * everywhere they are checked.
 */
package lpi.myboss.Reward;

import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import lpi.myboss.R;

import maintenance.MaintenanceChecker;

import app.reward2.MutationListAdapter;
import app.reward2.PointMutation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

public class RewardPointMutasi extends AppCompatActivity {

    /**
     * Rebuilt after each successful response; loaders use it being non-null to clear the list
     * before a new request.
     */
    MutationListAdapter adapter;
    /**
     * The one list backing every adapter; both loaders clear it and refill it from the response.
     */
    List<PointMutation> items;
    /**
     * Holds the endpoint after replaceBaseUrl. The range picker reuses it, so it must already hold
     * the range URL when that picker loads.
     */
    String pointsUrl;
    private SimpleDateFormat dateFormat;
    private DatePickerDialog datePicker;
    /**
     * Both hold dates: todayDate as dd/MM/yyyy for display, and selectedDate as yyyy-MM-dd for the
     * "tanggal" request parameter.
     */
    String todayDate, selectedDate;
    Button submitButton;
    RelativeLayout dateLayout;
    EditText dateField;
    TextView emptyView;
    ListView listView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Parsed range bounds, used only to compute the day span. startDate and endDate are their
     * yyyy-MM-dd forms sent to the server.
     */
    Date startDateValue = null, endDateValue = null;
    String startDisplayDate, endDisplayDate, startDate, endDate;
    String pointType;
    private RequestQueue requestQueue;

    /**
     * Creates the queue on first use and reuses it for all later loads until onDestroy clears it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(RewardPointMutasi.this);
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // Stopping and nulling the queue drops pending requests, so no response handler should run
        // after the activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics firebaseAnalatics = FirebaseAnalytics.getInstance(this);

        new MaintenanceChecker(RewardPointMutasi.this).checkMaintenance();

        setContentView(R.layout.reward_point_mts_main);

        // "data_point" is compared with equals throughout, so it is expected to be present in the
        // intent.
        pointType = getIntent().getStringExtra("tipe");
        String dataPoint = getIntent().getStringExtra("data_point");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Mutasi "+pointType);

        setSupportActionBar (toolbar);

        DateFormat dateFormatzz = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // dd/MM/yyyy is the display format for the date field. The server format yyyy-MM-dd is
        // derived from it below by parsing and reformatting.
        todayDate = dateFormatzz.format(new Date());

        DateFormat dateFormatzz2 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // Start and end both default to today, so the first range spans 0 days and always passes
        // the 31-day check.
        startDisplayDate = dateFormatzz2.format(new Date());
        endDisplayDate = dateFormatzz2.format(new Date());

        DateFormat usDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        DateFormat destDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try {
            // Round trip through dd/MM/yyyy into yyyy-MM-dd. A parse failure is ignored, leaving
            // selectedDate and the range fields null.
            Date date = usDateFormat.parse(todayDate);
            selectedDate = destDateFormat.format(date);

            startDateValue = usDateFormat.parse(startDisplayDate);
            endDateValue = usDateFormat.parse(endDisplayDate);

            startDate = destDateFormat.format(startDateValue);
            endDate = destDateFormat.format(endDateValue);

        } catch (ParseException ex) {

        }

        dateLayout = findViewById(R.id.view_tanggal);
        dateField = findViewById(R.id.et_tanggal);
        submitButton = findViewById(R.id.btn_submit);
        listView = findViewById(R.id.list_data);
        emptyView = findViewById(R.id.data_kosong);
        refreshLayout = findViewById(R.id.sw_refresh);

        items = new ArrayList<>();
        adapter = new MutationListAdapter(RewardPointMutasi.this, items);

        // Loyalty endpoint is the default; the branches below may replace it.
        pointsUrl = MerchantHelper.pointLoyaltyMutationUrl;
        pointsUrl = MerchantHelper.replaceBaseUrl(RewardPointMutasi.this, pointsUrl);

        // Each branch sets the date row's visibility, the URL, and the field text, then starts the
        // first load. Only "point_dsp" uses the range loader and range text "start - end".
        if (!dataPoint.equals("default")) {
            if (dataPoint.equals("point_misi")) {
                dateLayout.setVisibility(View.GONE);
                pointsUrl = MerchantHelper.pointMisiMutationUrl;
                pointsUrl = MerchantHelper.replaceBaseUrl(RewardPointMutasi.this, pointsUrl);
                dateField.setText(todayDate);
                loadPoints(pointType, pointsUrl);
            } else if (dataPoint.equals("point_dsp")) {
                dateLayout.setVisibility(View.VISIBLE);
                pointsUrl = MerchantHelper.pointDspRangeMutationUrl;
                pointsUrl = MerchantHelper.replaceBaseUrl(RewardPointMutasi.this, pointsUrl);
                String rangeDate = startDisplayDate + " - " + endDisplayDate;
                dateField.setText(rangeDate);
                loadPointsByDateRange(pointType, pointsUrl);
            } else {
                dateLayout.setVisibility(View.GONE);
                pointsUrl = MerchantHelper.pointLoyaltyMutationUrl;
                pointsUrl = MerchantHelper.replaceBaseUrl(RewardPointMutasi.this, pointsUrl);
                dateField.setText(todayDate);
                loadPoints(pointType, pointsUrl);
            }
        } else {
            dateLayout.setVisibility(View.GONE);
            pointsUrl = MerchantHelper.pointLoyaltyMutationUrl;
            pointsUrl = MerchantHelper.replaceBaseUrl(RewardPointMutasi.this, pointsUrl);
            dateField.setText(todayDate);
            loadPoints(pointType, pointsUrl);
        }

        // Re-selects the URL from dataPoint on every refresh. Non-range URLs get replaceBaseUrl
        // applied once at the end, after the choice.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (!dataPoint.equals("default")) {
                    if (dataPoint.equals("point_misi")){
                        pointsUrl = MerchantHelper.pointMisiMutationUrl;
                    } else if (dataPoint.equals("point_dsp")) {
                        pointsUrl = MerchantHelper.pointDspRangeMutationUrl;
                        pointsUrl = MerchantHelper.replaceBaseUrl(RewardPointMutasi.this, pointsUrl);
                        // TimeUnit.convert truncates, so a span of 30 days 23 hours counts as 30.
                        // A start on day 1 and end on day 31 of the same month gives 30 and loads;
                        // an end one day later gives 31 and is refused.
                        long diff = endDateValue.getTime() - startDateValue.getTime();
                        long diffInDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                        // Ranges of 31 days or more are rejected
                        if (diffInDays >= 31) {
                            try {
                                // The spinner must be stopped by hand here because no request is
                                // sent when the range is refused.
                                refreshLayout.setRefreshing(false);
                            } catch (Exception e) {

                            }
                            Toast.makeText(RewardPointMutasi.this, "Maksimal ambil data 30 hari", Toast.LENGTH_SHORT).show();
                        } else {
                            loadPointsByDateRange(pointType, pointsUrl);
                        }
                        // Returning skips the shared single-date load below, which would otherwise
                        // run with the range URL.
                        return;
                    } else {
                        pointsUrl = MerchantHelper.pointLoyaltyMutationUrl;
                    }
                } else {
                    pointsUrl = MerchantHelper.pointLoyaltyMutationUrl;
                }

                pointsUrl = MerchantHelper.replaceBaseUrl(RewardPointMutasi.this, pointsUrl);

                loadPoints(pointType, pointsUrl);

            }
        });

        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker type follows dataPoint: range for "point_dsp", single date for the
                // rest.
                if (dataPoint.equals("point_dsp")) {
                    showDateRangePicker();
                } else {
                    showDatePicker();
                }
            }
        });

        // Runs the same URL choice and range check as the refresh listener, but does not touch the
        // refresh spinner on rejection.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!dataPoint.equals("default")) {
                    if (dataPoint.equals("point_misi")) {
                        pointsUrl = MerchantHelper.pointMisiMutationUrl;
                    } else if (dataPoint.equals("point_dsp")) {
                        pointsUrl = MerchantHelper.pointDspRangeMutationUrl;
                        pointsUrl = MerchantHelper.replaceBaseUrl(RewardPointMutasi.this, pointsUrl);
                        long diff = endDateValue.getTime() - startDateValue.getTime();
                        long diffInDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                        if (diffInDays >= 31) {
                            Toast.makeText(RewardPointMutasi.this, "Maksimal ambil data 30 hari", Toast.LENGTH_SHORT).show();
                        } else {
                            loadPointsByDateRange(pointType, pointsUrl);
                        }
                        return;
                    } else {
                        pointsUrl = MerchantHelper.pointLoyaltyMutationUrl;
                    }
                } else {
                    pointsUrl = MerchantHelper.pointLoyaltyMutationUrl;
                }

                pointsUrl = MerchantHelper.replaceBaseUrl(RewardPointMutasi.this, pointsUrl);

                loadPoints(pointType, pointsUrl);

            }
        });
    }

    /**
     * POSTs custNo, tipePoint and selectedDate to urlnya. On success it fills items from the
     * "message" array and shows them. On a non-OK status it shows the server's message in the
     * empty view instead.
     */
    private void loadPoints(final String tipePoint, final String urlnya) {

        emptyView.setVisibility(View.GONE);

        try {
            refreshLayout.setRefreshing(true);
        } catch (Exception e) {

        }

        if (adapter != null) {
            // Old rows are removed before the request, so the list stays empty on failure rather
            // than showing stale data.
            items.clear();
            adapter.notifyDataSetChanged();
        }

        // One request queue is shared by every load and stopped in onDestroy.
        RequestQueue reqq = getRequestQueue();

        Map postParams = new HashMap<>();
        // custNo comes from stored merchant data under the key "idm", read again on every call.
        postParams.put("custNo", MerchantHelper.getMerchantData(RewardPointMutasi.this, "idm"));
        postParams.put("tipePoint", tipePoint);
        postParams.put("tanggal", selectedDate);
        Request<JSONObject> b = new JsonObjectRequest(Request.Method.POST, urlnya, new JSONObject(postParams),
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        refreshLayout.setRefreshing(false);
                    } catch (Exception e) {

                    }
                    try {
                        String status_res = response.getString("status");
                        // Only the exact string "OK" counts as success; any other status is
                        // treated as an error message to display.
                        if (status_res.equals("OK")) {

                            JSONArray arr = response.getJSONArray("message");
                            // An empty array leaves the list cleared and the empty view hidden, so
                            // nothing at all is shown.
                            if (arr.length() != 0) {
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = null;
                                    try {
                                        obj = arr.getJSONObject(i);

                                        String transOrder = obj.getString("trans_order");
                                        String tipe = obj.getString("tipe");
                                        // point_awal becomes the reference, point becomes the
                                        // signed change, and point_akhir becomes the ending point.
                                        // All three pass through formatRupiah.
                                        String point = MerchantHelper.formatRupiah(obj.getString("point_awal"));
                                        String plus_min = MerchantHelper.formatRupiah(obj.getString("point"));
                                        // Only "M" entries are additions; the rest are shown as negative
                                        if(!tipe.equals("M")){
                                            plus_min = "-"+plus_min;
                                        }
                                        String total = MerchantHelper.formatRupiah(obj.getString("point_akhir"));
                                        String c_date = obj.getString("custom_tanggal");

                                        PointMutation item = new PointMutation();
                                        item.setPoint(plus_min);
                                        item.setReference(point);
                                        item.setEndingPoint(total);
                                        item.setTransactionNo(transOrder);
                                        item.setDate(c_date);

                                        // Malformed entries throw before reaching add and are
                                        // skipped; the rest still appear.
                                        items.add(item);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                // A new adapter over the same items list replaces the old one, so
                                // the field and ListView stay in step.
                                adapter = new MutationListAdapter(RewardPointMutasi.this, items);
                                listView.setAdapter(adapter);
                            }

                        } else {
                            // On a non-OK status, "message" is read as a string. This is the text
                            // shown in the empty view.
                            emptyView.setVisibility(View.VISIBLE);
                            String mMsg = response.getString("message");
                            emptyView.setText(mMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    refreshLayout.setRefreshing(false);
                } catch (Exception e) {

                }
                VolleyError vError = (VolleyError) error;
                Log.d("error nih ",""+vError.toString());
                // Only errors without an HTTP response are examined. Timeouts are silent, lost
                // connections show a toast, and every other error is only logged.
                if(vError.networkResponse == null) {
                    if(vError.getClass().equals(TimeoutError.class)) {

                    } else if(vError.getClass().equals(NoConnectionError.class) ) {
                        Toast.makeText(RewardPointMutasi.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }){
        @Override
            public Map<String, String> getHeaders() {
            // Each request carries a header whose value is the stored merchant data under "tn",
            // read at send time.
            HashMap<String, String> headerz = new HashMap();
            headerz.put("x-toko-pintar-key", MerchantHelper.getMerchantData(RewardPointMutasi.this, "tn"));
            return headerz;
             }
         };
        // Caching is off, so each load, refresh or submit reaches the server.
        b.setShouldCache(false);
        reqq.add(b);
    }

    /**
     * Same flow as loadPoints, but it sends startDate and endDate as tanggalAwal and tanggalAkhir
     * instead of a single date. Callers perform the 31-day check before calling.
     */
    private void loadPointsByDateRange(final String tipePoint, final String urlnya) {

        emptyView.setVisibility(View.GONE);

        try {
            refreshLayout.setRefreshing(true);
        } catch (Exception e) {

        }

        if (adapter != null) {
            items.clear();
            adapter.notifyDataSetChanged();
        }

        RequestQueue reqq = getRequestQueue();

        Map postParams = new HashMap<>();
        postParams.put("custNo", MerchantHelper.getMerchantData(RewardPointMutasi.this, "idm"));
        postParams.put("tipePoint", tipePoint);
        // These are yyyy-MM-dd strings set in onCreate or by the range picker.
        postParams.put("tanggalAwal", startDate);
        postParams.put("tanggalAkhir", endDate);
        Request<JSONObject> b = new JsonObjectRequest(Request.Method.POST, urlnya, new JSONObject(postParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            refreshLayout.setRefreshing(false);
                        } catch (Exception e) {

                        }
                        try {
                            String status_res = response.getString("status");
                            if (status_res.equals("OK")) {

                                JSONArray arr = response.getJSONArray("message");
                                if (arr.length() != 0) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject obj = null;
                                        try {
                                            obj = arr.getJSONObject(i);

                                            String transOrder = obj.getString("trans_order");
                                            String tipe = obj.getString("tipe");
                                            String point = MerchantHelper.formatRupiah(obj.getString("point_awal"));
                                            String plus_min = MerchantHelper.formatRupiah(obj.getString("point"));
                                            if(!tipe.equals("M")){
                                                plus_min = "-"+plus_min;
                                            }
                                            String total = MerchantHelper.formatRupiah(obj.getString("point_akhir"));
                                            String c_date = obj.getString("custom_tanggal");

                                            PointMutation item = new PointMutation();
                                            item.setPoint(plus_min);
                                            item.setReference(point);
                                            item.setEndingPoint(total);
                                            item.setTransactionNo(transOrder);
                                            item.setDate(c_date);

                                            items.add(item);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    adapter = new MutationListAdapter(RewardPointMutasi.this, items);
                                    listView.setAdapter(adapter);
                                }

                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                String mMsg = response.getString("message");
                                emptyView.setText(mMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    refreshLayout.setRefreshing(false);
                } catch (Exception e) {

                }
                VolleyError vError = (VolleyError) error;
                Log.d("error nih ",""+vError.toString());
                if(vError.networkResponse == null) {
                    if(vError.getClass().equals(TimeoutError.class)) {

                    } else if(vError.getClass().equals(NoConnectionError.class) ) {
                        Toast.makeText(RewardPointMutasi.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headerz = new HashMap();
                headerz.put("x-toko-pintar-key", MerchantHelper.getMerchantData(RewardPointMutasi.this, "tn"));
                return headerz;
            }
        };
        b.setShouldCache(false);
        reqq.add(b);
    }

    /**
     * Picking a date only updates the field and selectedDate. Nothing loads until submit or
     * refresh is used.
     */
    private void showDatePicker() {
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar newCalendar = Calendar.getInstance();
        datePicker = new DatePickerDialog(RewardPointMutasi.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // DatePicker months are zero-based, as are Calendar's, so the values can
                        // be set directly.
                        newDate.set(year, monthOfYear, dayOfMonth);

                        dateField.setText(dateFormat.format(newDate.getTime()));

                        DateFormat usDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                        DateFormat destDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                        try {
                            // Formats and reparses to get the yyyy-MM-dd value; for example a pick
                            // shown as 05/01/yyyy becomes yyyy-01-05.
                            Date date = usDateFormat.parse(dateFormat.format(newDate.getTime()));
                            String desDate = destDateFormat.format(date);
                            selectedDate = desDate;

                        } catch (ParseException ex) {

                        }


                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

    /**
     * Builds the "dd/MM/yyyy - dd/MM/yyyy" text, stores both bounds in display and server form,
     * then loads at once when the span is under 31 days.
     */
    private void showDateRangePicker() {
        final SmoothDateRangePickerFragment dateRangePickerDialog = SmoothDateRangePickerFragment.newInstance(new SmoothDateRangePickerFragment.OnDateRangeSetListener(){
                    @Override
                    public void onDateRangeSet(SmoothDateRangePickerFragment view, int yearStart, int monthStart,
                                                int dayStart, int yearEnd, int monthEnd, int dayEnd) {
                        String startDayStr = dayStart < 10 ? "0" + dayStart : "" + dayStart;
                        String endDayStr = dayEnd < 10 ? "0" + dayEnd : "" + dayEnd;
                        // Picker months are zero-based, so 1 is added before padding; monthStart 0
                        // with dayStart 5 gives "05/01".
                        String monthStartStr = monthStart + 1 < 10 ? "0" + (monthStart + 1) : "" + (monthStart + 1);
                        String monthEndStr = monthEnd + 1 < 10 ? "0" + (monthEnd + 1) : "" + (monthEnd + 1);
                        String dateStr = startDayStr + "/" + monthStartStr + "/" + yearStart + " - " + endDayStr + "/" + monthEndStr + "/" + yearEnd;
                        dateField.setText(dateStr);

                        DateFormat usDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                        DateFormat destDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                        // Split "dd/MM/yyyy - dd/MM/yyyy" into the start and end dates
                        StringTokenizer st = new StringTokenizer(dateStr, " - ");

                        // The delimiter set holds space and '-' as separate characters. The dates
                        // contain only digits and '/', so exactly two tokens come back.
                        String date1 = st.nextToken();
                        String date2 = st.nextToken();

                        try {
                            startDateValue = usDateFormat.parse(date1);
                            endDateValue = usDateFormat.parse(date2);
                            startDate = destDateFormat.format(startDateValue);
                            endDate = destDateFormat.format(endDateValue);

                            long diff = endDateValue.getTime() - startDateValue.getTime();

                            long diffInDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                            // A refused range still updates the stored dates and field text, so a
                            // later submit or refresh repeats the same refusal until a new range
                            // is picked.
                            if (diffInDays >= 31) {
                                Toast.makeText(RewardPointMutasi.this, "Maksimal ambil data 30 hari", Toast.LENGTH_SHORT).show();
                            } else {
                                loadPointsByDateRange(pointType, pointsUrl);
                            }


                        } catch (ParseException ex) {

                        }

                    }
                }
        );


        // Uses the platform fragment manager, not the support one, since the picker is shown
        // through getFragmentManager.
        dateRangePickerDialog.show(getFragmentManager(), "Pilih Tanggal");

    }

}
