/*
 * Lists reward vouchers in a ListView and shows the formatted balance in a TextView owned by the
 * host activity. onCreateView sets up database helpers, reads merchant values, reads the saved
 * balance row from tabel_setting and then calls loadVouchers, which a swipe-refresh also runs.
 * loadVouchers posts a JSON request on a Volley queue kept in a field; an "OK" reply fills the
 * voucher list and installs a new ExploreRewardAdapter, and any other status hides the list behind
 * an info text. onResume reloads once an adapter exists, a static field records the started
 * fragment, and onDestroy clears that field and shuts down the queue.
 */
package app.reward;

import android.annotation.SuppressLint;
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

import app.reward2.ExploreRewardAdapter;
import app.reward2.ExploreRewardItem;
import app.util2.MerchantHelper;
import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherFragment extends Fragment {

    /**
     * Set in onStart and cleared in onDestroy only if it still points to this fragment, so a newer
     * fragment's entry survives an older fragment's destroy.
     */
    @SuppressLint("StaticFieldLeak")
    private static VoucherFragment instance;

    private View rootView;

    private DataSyncHelper cacheHelper;

    /**
     * Reused on each loadSettings call and closed at the end of it.
     */
    Cursor cursor;

    DatabaseHelper dbHelper;

    SQLiteDatabase db;

    TextView totalText;

    SwipeRefreshLayout refreshLayout;

    ListView listView;

    TextView infoText;

    /**
     * Created with the fragment and shared with each adapter made for it, so clearing it empties
     * whichever adapter is shown.
     */
    List<ExploreRewardItem> vouchers = new ArrayList<>();

    ExploreRewardAdapter voucherAdapter;

    /**
     * Created by the first loadVouchers; onDestroy cancels its requests and stops it.
     */
    RequestQueue requestQueue;

    String savedBalance;

    String name;
    String phone;
    String pin;
    String shopName;
    String shopAddress;
    String balance;

    String memberId;
    String memberName;
    String memberPhone;

    public VoucherFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.reward_voucher, container, false);

        try {
            FirebaseAnalytics.getInstance(getActivity());
        } catch (Exception e) {
            Log.d("RWD", "EXP " + e.toString());

        }

        dbHelper = new DatabaseHelper(getActivity());
        cacheHelper = new DataSyncHelper(getActivity());
        cacheHelper.open();

        db = dbHelper.getReadableDatabase();

        memberId = MerchantHelper.getMerchantData(getActivity(), "idm");
        memberName = MerchantHelper.getMerchantData(getActivity(), "nm");
        memberPhone = MerchantHelper.getMerchantData(getActivity(), "nh");
        balance = MerchantHelper.getMerchantData(getActivity(), "blc");



        // Looked up in the activity, not in rootView, so the host layout must contain this id or
        // setText below fails.
        totalText = getActivity().findViewById(R.id.textView4);

        refreshLayout = rootView.findViewById(R.id.sw_refresh);

        listView = rootView.findViewById(R.id.list_view);

        infoText = rootView.findViewById(R.id.text_info);
        infoText.setVisibility(View.GONE);

        // balance must be numeric text, or parseDouble throws and onCreateView fails. For example,
        // "2500000" is shown as "Rp. 2,500,000".
        double saldo = Double.parseDouble(balance);
        DecimalFormat formatter = (DecimalFormat) NumberFormat
                .getNumberInstance(Locale.US);
        String saldoFormatted = "Rp. "
                + formatter.format(saldo);
        totalText.setText(saldoFormatted);




        loadSettings();

        loadVouchers();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVouchers();
            }
        });


        return rootView;
    }

    private void stopLoading() {

    }

    private void showLoading() {


    }

    private void loadSettings() {
        Log.d("SID", "RUN");

        try {

            // Reads column index 1 of the first row whose kode is 'saldo', so the result depends
            // on the table's column order; with no row, savedBalance keeps its earlier value.
            cursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                savedBalance = cursor.getString(1);
            }

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();

        }
        // The close runs whether or not the read failed; the null check covers a first call where
        // rawQuery threw before any cursor was assigned.
        if (cursor != null) cursor.close();
        name = MerchantHelper.getDatabaseString(getActivity(), "nama");
        phone = MerchantHelper.getDatabaseString(getActivity(), "hp");
        pin = MerchantHelper.getDatabaseString(getActivity(), "pin");
        shopName = MerchantHelper.getDatabaseString(getActivity(), "nama_toko");
        shopAddress = MerchantHelper.getDatabaseString(getActivity(), "alamat_toko");
    }

    /**
     * Every call clears the visible list first, so the list stays empty until the response
     * arrives. The request queue is built on the first call and stopped at destroy.
     */
    private void loadVouchers() {
        if (voucherAdapter != null) {
            vouchers.clear();
            voucherAdapter.notifyDataSetChanged();
        }
        showLoading();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        RequestQueue queue = requestQueue;
        Map<String, Object> postData = new HashMap<>();
        postData.put("custNo", MerchantHelper.getMerchantData(getActivity(), "idm"));
        postData.put("zxcvcode", "YOUR_APP_CODE");
        postData.put("typeData", "voucher");

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(getActivity(), MerchantHelper.rewardVoucherExploreAllUrl), (new JSONObject(postData)),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            refreshLayout.setRefreshing(false);
                        } catch (Exception ignored) {

                        }
                        try {

                            // A missing "status" or "message" key throws JSONException, which is
                            // only printed; the list and info text then stay as they were.
                            if (response.getString("status").equals("OK")) {
                                stopLoading();
                                JSONArray result = response.getJSONArray("message");

                                // With an empty array, the list is cleared only if an adapter
                                // exists; when no adapter exists, nothing changes and infoText
                                // stays hidden.
                                if (result.length() == 0) {
                                    stopLoading();

                                    if(voucherAdapter !=null){
                                        Log.d("GOVDATA", "adapter != null");

                                        vouchers.clear();
                                        voucherAdapter.notifyDataSetChanged();
                                    }else{
                                        Log.d("GOVDATA", "adapter == null");
                                    }

                                } else {



                                    // A reply replaces the rows, so two loads in flight do not
                                    // list the vouchers twice.
                                    vouchers.clear();
                                    for (int i = 0; i < result.length(); i ++) {

                                        try {


                                            // Visibility is reset for each entry reached, so a
                                            // non-empty reply always shows the list again after a
                                            // previous "Data kosong" state.
                                            listView.setVisibility(View.VISIBLE);
                                            infoText.setVisibility(View.GONE);
                                            JSONObject obj = result.getJSONObject(i);
                                            String idVoucher = obj.getString("id_voucher");
                                            String title = obj.getString("title");
                                            String description = obj.getString("description");
                                            // The value is discarded, but a missing "how_to_use"
                                            // key still throws, so that entry is skipped like any
                                            // other malformed one.
                                            obj.getString("how_to_use");
                                            String terms = obj.getString("terms_conditions");
                                            String value = obj.getString("value");
                                            String urlImage = obj.getString("banner_url");
                                            String status_ref = obj.getString("status_ref");
                                            String id_ref = obj.getString("id_ref");
                                            String checkCam = obj.getString("check_cam");


                                            // Keys are stored under setters with different names:
                                            // status_ref as voucher customer id, description as
                                            // given date, terms_conditions as given time, and
                                            // id_ref as total expiration day. The terms field is
                                            // set to the literal "data", so the adapter must read
                                            // the values through this mapping.
                                            ExploreRewardItem item = new ExploreRewardItem();
                                            item.setVoucherCustomerId(status_ref);
                                            item.setIdVoucher(idVoucher);
                                            item.setValue(value);
                                            item.setGivenDate(description);
                                            item.setGivenTime(terms);
                                            item.setTotalExpirationDay(id_ref);
                                            item.setTitle(title);
                                            item.setImgBanner(urlImage);
                                            item.setTerms("data");
                                            item.setCheckCam(checkCam);

                                            vouchers.add(item);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // A new adapter over the same list replaces the old one; later
                                    // clears go through this field.
                                    voucherAdapter = new ExploreRewardAdapter(getActivity(), vouchers);
                                    listView.setAdapter(voucherAdapter);

                                }





                            } else {
                                // Any status other than "OK" hides the list and shows a fixed
                                // message in infoText.
                                stopLoading();

                                listView.setVisibility(View.GONE);
                                infoText.setVisibility(View.VISIBLE);
                                infoText.setText("Data kosong");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            refreshLayout.setRefreshing(false);
                        } catch (Exception ignored) {

                        }
                        stopLoading();
                        Log.d("error nih ", error.toString());
                        // Only errors without an HTTP response are checked; a lost connection
                        // shows a toast, while timeouts and server errors are only logged.
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {

                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                Toast.makeText(getActivity(), "Cek Koneksi Anda!",  Toast.LENGTH_SHORT).show();


                            }
                        }


                    }
                }



        )


        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();

                // Read when Volley builds the request headers, so the current merchant value under
                // "tn" is sent.
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(getActivity(), "tn"));

                return headers;
            }
        };
        // Replies are not stored in Volley's cache, so each refresh reaches the server.
        request.setShouldCache(false);

        queue.add(request);
    }

    @Override
    public void onStart() {
        super.onStart();
        instance = this;

    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        // A reply that comes after this finds no activity, so the requests still open are cancelled.
        if (requestQueue != null) {
            // The filter matches every request, so all queued and running requests are cancelled
            // before the dispatchers stop.
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        stopLoading();
        // The first onResume after onCreateView finds no adapter, because one is made only when a
        // non-empty reply arrives, so that call does not start a second request. Later resumes
        // clear the rows and reload.
        if (voucherAdapter != null) {
            vouchers.clear();
            voucherAdapter.notifyDataSetChanged();
            loadVouchers();
        }



    }


}
