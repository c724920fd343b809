/*
 * Shows the member's reward points as a one-column list and puts the formatted balance into a
 * TextView that belongs to the host activity. onCreateView sets up database helpers, reads
 * merchant values, empties tabel_temp_trans and wires the list, then calls loadPoints, which a
 * swipe-refresh also runs. loadPoints empties the list, shows a blocking dialog and posts a JSON
 * request on a Volley queue kept in a field; an "OK" reply becomes one RewardPointItem per entry
 * in a new adapter, and any other status hides the list behind an info text. onDestroy stops and
 * drops the queue, so a later load builds a fresh one.
 */
package app.reward;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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
import java.util.UUID;

import app.reward2.RewardPointAdapter;
import app.reward2.RewardPointCardAdapter;
import app.reward2.RewardPointItem;
import app.reward2.RewardPointSummary;
import app.util2.MerchantHelper;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import kf.Encryptor;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PointFragment extends Fragment {

    /**
     * View inflated in onCreateView and returned to the fragment manager; every view field except
     * balanceText is found inside it.
     */
    private View rootView;

    private DataSyncHelper cacheHelper;

    DatabaseHelper dbHelper;

    SQLiteDatabase db;

    TextView infoText;
    ScrollView dataScroll;

    RecyclerView recyclerView;

    RewardPointAdapter pointAdapter;

    RewardPointCardAdapter rewardAdapter;

    List<RewardPointSummary> rewards;

    List<RewardPointItem> points;

    TextView balanceText;

    SwipeRefreshLayout refreshLayout;

    ImageView bannerView;

    TextView rewardNameText;

    TextView totalLabel;

    TextView totalValue;

    /**
     * Always refers to the dialog made by the most recent showLoading call, so dismissLoading
     * reaches only that one.
     */
    Dialog loadingDialog;

    /**
     * Created lazily by the first loadPoints and reused by later refreshes; onDestroy stops it and
     * sets it back to null.
     */
    private RequestQueue requestQueue;

    String name;
    String pin;
    String shopName;
    String shopAddress;

    String memberId;
    String memberName;
    String memberPhone;
    String balance;
    String token;
    /**
     * A random UUID without dashes (32 hex characters) followed by the merchant value stored under
     * "idm".
     */
    String requestId;
    String osVersion;

    MerchantHelper merchantHelper;

    /**
     * Converts density-independent pixels to pixels for the current display, rounded to the
     * nearest integer; for example, 3 dp at a density of 2.0 gives 6 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    public PointFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.reward_point, container, false);

        try {
            FirebaseAnalytics.getInstance(getActivity());
        } catch (Exception e) {
            Log.d("RWD", "EXP " + e.toString());

        }

        // Helpers are created and opened before anything else in this method, because the delete
        // and the reads below need them.
        dbHelper = new DatabaseHelper(getActivity());
        cacheHelper = new DataSyncHelper(getActivity());
        cacheHelper.open();

        db = dbHelper.getReadableDatabase();

        merchantHelper = new MerchantHelper(getActivity());

        // Holds whatever currentDateTime returns; onActivityResult uses its own local variable of
        // the same name and leaves this field unchanged.
        token = merchantHelper.currentDateTime();

        // Empties tabel_temp_trans each time the view is built; a failing delete is only logged,
        // so the rest of setup still runs.
        try {
            db.execSQL("delete from tabel_temp_trans");
            Log.d("TEMP_TRANS", "Pulsa onCreate : db.execSQL(\"delete from tabel_temp_trans\");");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEMP_TRANS", "Pulsa onCreate : cannnot db.execSQL(\"delete from tabel_temp_trans\");");
        }
        requestId = UUID.randomUUID().toString().replaceAll("-", "") + MerchantHelper.getMerchantData(getActivity(), "idm");
        osVersion = Build.VERSION.RELEASE;

        memberId = MerchantHelper.getMerchantData(getActivity(), "idm");
        memberName = MerchantHelper.getMerchantData(getActivity(), "nm");
        memberPhone = MerchantHelper.getMerchantData(getActivity(), "nh");
        balance = MerchantHelper.getMerchantData(getActivity(), "blc");

        // Looked up in the activity rather than in rootView, so the host layout must contain this
        // id or setText below fails.
        balanceText = getActivity().findViewById(R.id.textView4);

        refreshLayout = rootView.findViewById(R.id.sw_refresh);

        bannerView = rootView.findViewById(R.id.banner_point);

        rewardNameText = rootView.findViewById(R.id.text_reward_point_name);

        totalLabel = rootView.findViewById(R.id.text_reward_point_total_text);
        
        totalValue = rootView.findViewById(R.id.text_reward_point_total);
        
        // Each adapter is built over a list held in a field; loadPoints clears and refills those
        // same lists.
        rewards = new ArrayList<>();
        rewardAdapter = new RewardPointCardAdapter(getActivity(), rewards);
        
        points = new ArrayList<>();
        pointAdapter = new RewardPointAdapter(getActivity(), points);

        recyclerView = rootView.findViewById(R.id.point_recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        // With one span and includeEdge false, this decoration gives every row after the first a
        // top gap of 3 dp and no side gaps.
        recyclerView.addItemDecoration(new PointFragment.SpacingItemDecoration(1, dpToPx(3), false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(pointAdapter);

        // balance must be numeric text, or parseDouble throws and the view is never returned. For
        // example, "12500" becomes 12500.0, US grouping formats it as "12,500", and the label
        // reads "Rp. 12,500".
        double saldo = Double.parseDouble(balance);
        DecimalFormat formatter = (DecimalFormat) NumberFormat
                .getNumberInstance(Locale.US);
        String saldoFormatted = "Rp. "
                + formatter.format(saldo);
        balanceText.setText(saldoFormatted);


        loadSettings();

        // infoText and dataScroll must be found before loadPoints runs, because its response
        // callbacks change their visibility.
        infoText = rootView.findViewById(R.id.text_info);
        dataScroll = rootView.findViewById(R.id.sv_data);

        infoText.setVisibility(View.GONE);
        dataScroll.setVisibility(View.VISIBLE);

        loadPoints();
        // A swipe runs the same load; each callback sets refreshing back to false when its reply
        // or error arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPoints();
            }
        });


        return rootView;
    }

    /**
     * Stopping the queue halts its dispatch threads; setting it to null makes a later loadPoints
     * build a new queue instead of reusing a stopped one.
     */
    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();




    }

    /**
     * Gives each grid item offsets so that columns share the spacing evenly; includeEdge decides
     * whether the outer edges get spacing too.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public SpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // Position modulo span count picks the column; items are laid out row by row.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Multiplication comes before the integer division. For example, with spacing 10,
                // spanCount 3 and column 1, left is 10 - 10/3 = 7 and right is 20/3 = 6.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the items in the first row get a top gap, so the top edge carries spacing
                // once.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // For spanCount 1 and spacing 6, left is 0 and right is 6 - 6 = 0, so only the top
                // gap of later rows remains.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    private void loadSettings() {
        name = MerchantHelper.getDatabaseString(getActivity(), "nama");
        pin = MerchantHelper.getDatabaseString(getActivity(), "pin");
        shopName = MerchantHelper.getDatabaseString(getActivity(), "nama_toko");
        shopAddress = MerchantHelper.getDatabaseString(getActivity(), "alamat_toko");
    }

    /**
     * Each call inflates and shows a new dialog that cannot be cancelled by back or by an outside
     * tap; only dismissLoading removes it.
     */
    private void showLoading() {

        LayoutInflater inflater2 = LayoutInflater.from(getActivity());
        final View dialoglayout = inflater2.inflate(R.layout.start_loading, null);

        loadingDialog = new Dialog(getActivity(), R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(dialoglayout);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        loadingDialog.show();

    }

    /**
     * Any exception, including a null dialog before the first showLoading, is swallowed, so the
     * response paths may call this more than once.
     */
    private void dismissLoading() {
        try {

            loadingDialog.dismiss();
        } catch (Exception ignored) {

        }
    }

    
    public void loadPoints() {


        Log.d("REFRESHDATA", " getDataPointAll ");
        Log.d("REFRESHDATA", " data " + MerchantHelper.getMerchantData(getActivity(), "idm")  + " " + "YOUR_APP_CODE" + " point");

        // The list is emptied before the request goes out, so the screen shows no rows until the
        // reply arrives.
        if (pointAdapter != null) {
            points.clear();
            pointAdapter.notifyDataSetChanged();
        }

        showLoading();
        // The queue is created on first use only, so repeated refreshes share its threads.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        RequestQueue queue = requestQueue;
        Map<String, Object> postData = new HashMap<>();
        postData.put("custNo", MerchantHelper.getMerchantData(getActivity(), "idm"));
        postData.put("zxcvcode", "YOUR_APP_CODE");
        postData.put("typeData", "point");

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(getActivity(), MerchantHelper.rewardPointAllDetailUrl), (new JSONObject(postData)),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("LOGPOINT", response.toString());

                        // Wrapped in a try, so a failure here cannot stop the reply from being
                        // handled.
                        try {
                            refreshLayout.setRefreshing(false);
                        } catch (Exception ignored) {

                        }
                        try {

                            // A missing "status" or "message" key throws JSONException, which the
                            // outer catch handles by closing the dialog without changing the list.
                            if (response.getString("status").equals("OK")) {

                                dataScroll.setVisibility(View.VISIBLE);
                                infoText.setVisibility(View.GONE);
                                dismissLoading();
                                JSONArray result = response.getJSONArray("message");

                                // An empty array leaves the list visible but with no rows.
                                if (result.length() == 0) {
                                    dismissLoading();

                                    if(pointAdapter !=null){

                                        points.clear();
                                        pointAdapter.notifyDataSetChanged();
                                    }

                                } else {

                                    for (int i = 0; i < result.length(); i++) {

                                        // A malformed entry is caught here, so only that entry is
                                        // skipped and the rest still load.
                                        try {

                                            JSONObject item = result.getJSONObject(i);
                                            JSONObject master = item.getJSONObject("master");



                                            String nm = master.getString("name");
                                            if (nm == null) {
                                                nm = "NULL";
                                            }
                                            String tt = master.getString("text_total");
                                            if (tt == null) {
                                                tt = "NULL";
                                            }
                                            String ttl = master.getString("total");
                                            if (ttl == null) {
                                                ttl = "NULL";
                                            }

                                            String img = master.getString("image");
                                            if (img == null) {
                                                img = "NULL";
                                            }

                                            String dtl = item.getString("detail");
                                            if (dtl == null) {
                                                dtl = "NULL";
                                            }

                                            Log.d("POINT", i + " DETAIL " + nm + " " + dtl);

                                            Log.d("POINTALL", nm);
                                            Log.d("POINTALL", tt);
                                            Log.d("POINTALL", ttl);
                                            Log.d("POINTALL", img);
                                            Log.d("POINTALL", dtl);

                                            // The "text_total" value is stored as the item's
                                            // detail code, and "image" as its banner.
                                            RewardPointItem pointItem = new RewardPointItem();
                                            pointItem.setName(nm);
                                            pointItem.setTotal(ttl);
                                            pointItem.setDetail(dtl);
                                            pointItem.setBanner(img);
                                            pointItem.setDetailCode(tt);
                                            // Items are appended to the list cleared at the start
                                            // of loadPoints, so each load starts from an empty
                                            // list.
                                            points.add(pointItem);


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // A new adapter over the same list replaces the old one, and
                                    // the field then points to it for the next clear.
                                    pointAdapter = new RewardPointAdapter(getActivity(), points);
                                    recyclerView.setAdapter(pointAdapter);

                                }



                            } else {
                                // Any status other than "OK" hides the list and shows a fixed
                                // message in infoText instead.
                                dismissLoading();

                                dataScroll.setVisibility(View.GONE);

                                infoText.setVisibility(View.VISIBLE);
                                infoText.setText("Anda tidak memiliki point");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissLoading();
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
                        dismissLoading();
                        Log.d("error nih ", error.toString());
                        // Only errors without an HTTP response are checked; a timeout shows
                        // nothing, a lost connection shows a short toast, and every other error is
                        // only logged.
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

                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(getActivity(), "tn"));

                return headers;
            }
        };
        // Replies are not stored in Volley's cache, so every refresh goes to the server.
        request.setShouldCache(false);

        queue.add(request);
    }

    /**
     * Acts only when a result Intent is attached. Its "token" extra is passed with "bayarQR" to
     * Encryptor.decrypt, and any exception there is printed and dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // This local variable hides the field named token, which keeps the value set in
            // onCreateView.
            String token = data.getStringExtra("token");

            try {
                new Encryptor().decrypt(token, "bayarQR");
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }


}
