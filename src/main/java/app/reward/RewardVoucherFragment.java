/*
 * Shows the merchant's balance and a list of reward vouchers fetched from the server. onCreateView
 * opens the local database helpers, reads merchant data, prints the balance, loads profile values
 * from the database and starts the first voucher request; swipe-to-refresh and later resumes
 * repeat that request. loadVouchers posts a JSON body through one Volley queue shared by all
 * instances. Its listener turns the returned array into VoucherItem objects, keeps them in
 * vouchers and shows them through a new VoucherAdapter. The fragment's methods share the list,
 * adapter and views with those asynchronous callbacks.
 */
package app.reward;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.util2.MerchantHelper;
import app.reward2.VoucherAdapter;
import app.reward2.VoucherItem;
import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardVoucherFragment extends Fragment {
    /**
     * Points at the most recently started fragment. It is set in onStart and cleared in onDestroy
     * only by that same fragment, so destroying an older one does not clear a newer one.
     */
    private static RewardVoucherFragment instance;
    /**
     * Created once from the application context and reused by every instance, so it is not tied to
     * a single activity.
     */
    private static RequestQueue requestQueue;
    private DataSyncHelper settingStore;
    DatabaseHelper dbHelper;
    SQLiteDatabase db;
    /**
     * Reused by loadProfile and closed in its finally block.
     */
    Cursor cursor;
    private View rootView;
    TextView balanceView;
    VoucherAdapter adapter;
    /**
     * Backs the adapter; it is cleared before each load and refilled by the response listener.
     */
    List<VoucherItem> vouchers = new ArrayList<>();
    ListView listView;
    TextView infoView;
    SwipeRefreshLayout refreshLayout;
    String name, phone, pin, storeName, storeAddress, balance, customerId, customerName, customerPhone, balanceText;

    /**
     * Clears the visible list first so stale vouchers vanish while the request runs, then sends a
     * POST whose listener rebuilds the list.
     */
    private void loadVouchers() {
        if (adapter != null){
            vouchers.clear();
            adapter.notifyDataSetChanged();
        }

        prepareLoading();

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        RequestQueue que = requestQueue;
        HashMap<String, String> requestParams = new HashMap<>();
        // custNo comes from merchant data field idm, the same value onCreateView stores in
        // customerId.
        requestParams.put("custNo", MerchantHelper.getMerchantData(getActivity(), "idm"));
        requestParams.put("zxcvcode", "ZXCV_CODE_PLACEHOLDER");
        requestParams.put("typeData", "voucher");

        // The map becomes the JSON body, and the URL goes through MerchantHelper.replaceBaseUrl
        // before use.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(getActivity(), MerchantHelper.rewardVoucherAllUrl), new JSONObject(requestParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stops the swipe spinner; any exception here is swallowed so parsing
                        // still runs.
                        try {
                            refreshLayout.setRefreshing(false);
                        } catch (Exception e){}

                        try {
                            String status = response.getString("status");
                            // Any status other than OK is treated as having no vouchers. A missing
                            // status or message key throws JSONException, which is caught below
                            // and leaves the list as cleared at the start of loadVouchers.
                            if (status.equals("OK")){
                                resetState();
                                JSONArray vouchArray = response.getJSONArray("message");
                                if (vouchArray.length() != 0){
                                    vouchers.clear();
                                    // Each item is parsed on its own, so a missing required key
                                    // skips only that voucher. For example, three items where the
                                    // second has no title yield two vouchers.
                                    for (int a = 0; a < vouchArray.length(); a++){
                                        try {
                                            // Set before parsing, so the list becomes visible even
                                            // if this item is then skipped.
                                            listView.setVisibility(View.VISIBLE);
                                            infoView.setVisibility(View.GONE);

                                            JSONObject object = vouchArray.getJSONObject(a);
                                            String customerVouchId = object.getString("voucher_customer_id");
                                            String vouchId = object.getString("id_voucher");
                                            String vouchValue = object.getString("value");
                                            String vouchDate = object.getString("given_date");
                                            String vouchTime = object.getString("given_time");
                                            String vouchTotal = object.getString("total_expiration_day");
                                            String vouchTitle = object.getString("title");
                                            String vouchImageUrl = object.getString("banner_url");
                                            String vouchDescription;
                                            String vouchHow;
                                            String vouchTerms;

                                            // description, how_to_use, terms_conditions, qr_data
                                            // and add_info_2 are optional and default to a dash
                                            // when absent.
                                            try {
                                                vouchDescription = object.getString("description");
                                            } catch (Exception e){
                                                vouchDescription = "-";
                                            }

                                            try {
                                                vouchHow = object.getString("how_to_use");
                                            } catch (Exception e){
                                                vouchHow = "-";
                                            }

                                            try {
                                                vouchTerms = object.getString("terms_conditions");
                                            } catch (Exception e){
                                                vouchTerms = "-";
                                            }

                                            String vouchExpire = object.getString("expired_date");
                                            String vouchTipe = object.getString("tipe_voucher");
                                            String vouchQrData;

                                            try {
                                                vouchQrData = object.getString("qr_data");
                                            } catch (Exception e){
                                                vouchQrData = "-";
                                            }

                                            String vouchAddInfo;

                                            try {
                                                vouchAddInfo = object.getString("add_info_2");
                                            } catch (Exception e){
                                                vouchAddInfo = "-";
                                            }

                                            VoucherItem voucherItem = new VoucherItem();
                                            voucherItem.setVoucherCustomerId(customerVouchId);
                                            voucherItem.setVoucherId(vouchId);
                                            voucherItem.setValue(vouchValue);
                                            voucherItem.setGivenDate(vouchDate);
                                            voucherItem.setGivenTime(vouchTime);
                                            voucherItem.setTotalExpirationDay(vouchTotal);
                                            voucherItem.setTitle(vouchTitle);
                                            voucherItem.setBannerUrl(vouchImageUrl);
                                            voucherItem.setDescription(vouchDescription);
                                            voucherItem.setHowToUse(vouchHow);
                                            voucherItem.setTermsConditions(vouchTerms);
                                            voucherItem.setExpiredDate(vouchExpire);
                                            voucherItem.setVoucherType(vouchTipe);
                                            voucherItem.setQrData(vouchQrData);
                                            voucherItem.setAddInfo2(vouchAddInfo);

                                            vouchers.add(voucherItem);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Every load that returns vouchers builds a new adapter
                                    // instead of notifying the old one; onResume checks whether an
                                    // adapter exists to decide on reloading.
                                    adapter = new VoucherAdapter(getActivity(), vouchers);
                                    listView.setAdapter(adapter);
                                } else {
                                    // OK with an empty array empties any earlier vouchers but
                                    // leaves the views' visibility as it was.
                                    resetState();
                                    if (adapter != null){
                                        Log.d("GOVDATA", "adapter != null");
                                        vouchers.clear();
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        Log.d("GOVDATA", "adapter == null");
                                    }
                                }
                            } else {
                                resetState();
                                // Hides the list and shows the fixed text in infoView.
                                listView.setVisibility(View.GONE);
                                infoView.setVisibility(View.VISIBLE);
                                infoView.setText("Anda tidak memiliki voucher");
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
                } catch (Exception e){}
                resetState();
                Log.d("error nih ", error.toString());
                // The class must equal NoConnectionError exactly, so the toast appears only for
                // that error with no network response. Timeouts, server errors and subclasses are
                // only logged.
                if (error.networkResponse == null
                        && !error.getClass().equals(TimeoutError.class)
                        && error.getClass().equals(NoConnectionError.class)){
                    Toast.makeText(getActivity(), "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // The key header is read from merchant data field tn whenever Volley asks for the
                // headers.
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(getActivity(), "tn"));
                return params;
            }
        };

        // Turns off Volley's cache so a refresh always reaches the server instead of replaying a
        // stored response.
        request.setShouldCache(false);

        que.add(request);
    }

    private void resetState(){

    }

    private void prepareLoading() {

    }

    /**
     * Takes column 1 of the first saldo row of tabel_setting as the balance, then fills the
     * profile strings through MerchantHelper.getDatabaseString. It needs db to be set, so it runs
     * after onCreateView assigns it.
     */
    private void loadProfile (){
        Log.d("SID", "RUN");
        try{
            cursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            cursor.moveToFirst();
            int hitung = cursor.getCount();
            // With no matching row, the field balance keeps its earlier value.
            if (hitung>0){
                balance = cursor.getString(1);
            }
        } catch (Exception err){
            Log.e("Error", err.getMessage());
            err.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        name = MerchantHelper.getDatabaseString(getActivity(), "nama");
        phone = MerchantHelper.getDatabaseString(getActivity(), "hp");
        pin = MerchantHelper.getDatabaseString(getActivity(), "pin");
        storeName = MerchantHelper.getDatabaseString(getActivity(), "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(getActivity(), "alamat_toko");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.reward_voucher, container, false);

        try {
            // Analytics setup is wrapped so a failure is only logged and the view is still built.
            FirebaseAnalytics.getInstance(getActivity());
        } catch (Exception e){
            Log.d("RWD", "EXP " + e.toString());
        }

        dbHelper=new DatabaseHelper(getActivity());
        settingStore = new DataSyncHelper(getActivity());
        settingStore.open();
        // Must be set before loadProfile, which queries through it.
        db = dbHelper.getReadableDatabase();
        customerId = MerchantHelper.getMerchantData(getActivity(), "idm");
        customerName = MerchantHelper.getMerchantData(getActivity(), "nm");
        customerPhone = MerchantHelper.getMerchantData(getActivity(), "nh");
        balanceText = MerchantHelper.getMerchantData(getActivity(), "blc");
        // Looked up in the host activity's layout, not rootView, so the activity must contain this
        // view.
        balanceView = (TextView) getActivity().findViewById(R.id.textView4);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sw_refresh);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        infoView = (TextView) rootView.findViewById(R.id.text_info);
        infoView.setVisibility(View.GONE);
        // Throws if blc is missing or not numeric. US grouping with up to three fraction digits
        // turns 1234567.5 into Rp. 1,234,567.5. This local shadows the String field balance that
        // loadProfile fills.
        double balance = Double.parseDouble(balanceText);
        String cur = "Rp. ";
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String nilai = cur + format.format(balance);
        balanceView.setText(nilai);
        loadProfile();

        // The first load; the refresh listener below calls the same method, which clears the list
        // before each request.
        loadVouchers();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVouchers();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resetState();

        // Reloads only once a response has built an adapter, so the first resume, before any
        // response arrives, does not send a second request alongside the first.
        if (adapter != null){
            vouchers.clear();
            adapter.notifyDataSetChanged();
            loadVouchers();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }
}
