/*
 * Shows a pull-to-refresh list of missions fetched with a Volley POST. onCreateView reads merchant
 * data, binds the views, formats the balance into a view of the host activity, then calls
 * loadMissions; each swipe refresh calls it again. loadMissions clears the shared missions list,
 * posts the customer number with a key header, and on an "OK" reply rebuilds MissionPhotoItem rows
 * into a new MissionPhotoAdapter; otherwise it shows an info text. Network failures go to alert
 * dialogs through sessionHelper. onDestroyView stops and drops the request queue, so the next load
 * builds a new one.
 */
package app.misi.history;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import jd.DataSyncHelper;
import jd.DatabaseHelper;
import app.mission.MissionPhotoAdapter;
import app.mission.MissionPhotoItem;
import app.util2.MerchantHelper;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionPhotoFragment extends Fragment {
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    MerchantHelper sessionHelper;
    TextView infoView, balanceView;
    FragmentActivity host;
    private View rootView;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    /**
     * Shared with the adapter: the adapter is built on this same list, so clearing it and then
     * calling notifyDataSetChanged empties the visible rows.
     */
    List<MissionPhotoItem> missions = new ArrayList<MissionPhotoItem>();
    private DataSyncHelper dataStore;
    /**
     * Created lazily by loadMissions and reused across refreshes; onDestroyView stops it and sets
     * it to null.
     */
    private RequestQueue requestQueue;
    /**
     * Filled in onCreateView. transactionId is a UUID without hyphens followed by the "idm"
     * merchant value.
     */
    String customerId, ownerName, storeName, storeAddress, pin, customerName, phone, balance, osVersion, token, transactionId, salesFlag;
    MissionPhotoAdapter adapter;

    public MissionPhotoFragment() {}

    /**
     * Sends a single POST with the body {"custNo": idm} and the key header. Results arrive
     * asynchronously in the listeners below, which rebuild or clear the list. recyclerView,
     * infoView, refreshLayout and sessionHelper must already be bound.
     */
    private void loadMissions() {
        // Empties the current rows while the request is in flight. Before the first successful
        // reply there is no adapter yet, so there is nothing to notify.
        if (adapter != null) {
            missions.clear();
            adapter.notifyDataSetChanged();
        }

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        RequestQueue queue = requestQueue;
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("custNo",MerchantHelper.getMerchantData(getActivity(), "idm"));
        Request<JSONObject> setReq=new JsonObjectRequest(
                Request.Method.POST, MerchantHelper.replaceBaseUrl(getActivity(), MerchantHelper.misiListUrl), new JSONObject(
                params), new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {

                String status = null;
                // Stops the refresh spinner whether or not the body parses; any exception here is
                // ignored.
                try {
                    refreshLayout.setRefreshing(false);
                }catch (Exception e){}
                try {
                    status = response.getString("status");
                    // Any status other than "OK" takes the else branch, which hides the list and
                    // shows the info text. A missing "status" or "message" key throws and is only
                    // printed by the outer catch.
                    if (status.equals("OK")) {
                        JSONArray array = response.getJSONArray("message");
                        // An empty array clears the rows but leaves visibility unchanged, unlike
                        // the non-OK branch.
                        if(array.length()!=0){
                            missions.clear();
                            // Each element is parsed inside its own try. An element missing any of
                            // the ten keys throws JSONException and is skipped, while the others
                            // are still added.
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    // Set inside the loop, so the list becomes visible as soon as
                                    // any element is reached, even if that element later fails to
                                    // parse.
                                    recyclerView.setVisibility(View.VISIBLE);
                                    infoView.setVisibility(View.GONE);
                                    JSONObject object = array.getJSONObject(i);
                                    String misi_tipe  = object.getString("misi_tipe");
                                    String menu_mapping  = object.getString("menu_mapping");
                                    String id_program     = object.getString("id_program");
                                    String id_trx_mst     = object.getString("id_trx_mst");
                                    String product  = object.getString("product");
                                    String description  = object.getString("description");
                                    String syarat_ketentuan  = object.getString("syarat_ketentuan");
                                    String img_banner  = object.getString("img_banner");
                                    String img_icon  = object.getString("img_icon");
                                    String dsp_status  = object.getString("dsp_status");

                                    // Response keys map onto the setters as written, for example
                                    // misi_tipe goes to setFotoTitle and id_trx_mst goes to
                                    // setStoreCode. Renaming either side means matching the code
                                    // that reads these values back.
                                    MissionPhotoItem newItem = new MissionPhotoItem();
                                    newItem.setFotoTitle(misi_tipe);
                                    newItem.setFotoDate(menu_mapping);
                                    newItem.setFotoKind(id_program);
                                    newItem.setStoreName(product);
                                    newItem.setAreaName(description);
                                    newItem.setImageUrl(syarat_ketentuan);
                                    newItem.setPhotoCount(img_banner);
                                    newItem.setPhotoDetail(img_icon);
                                    newItem.setStoreCode(id_trx_mst);
                                    newItem.setStatus(dsp_status);
                                    missions.add(newItem);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Each successful load installs a new layout manager and a new
                            // adapter. The field is replaced, so later clears notify the current
                            // adapter.
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            adapter = new MissionPhotoAdapter(missions);
                            recyclerView.setAdapter(adapter);
                        }else{
                            // The catch repeats the same clearing, so the outcome is the same
                            // whether or not the first attempt throws.
                            try {
                                if (adapter != null) {
                                    Log.d("GOVDATA", "adapter != null");
                                    missions.clear();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Log.d("GOVDATA", "adapter == null");
                                }
                            } catch (Exception e1) {
                                Log.d("SALESMAN", "ERROR NULL STRING");
                                if (adapter != null) {
                                    Log.d("GOVDATA", "adapter != null");
                                    missions.clear();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Log.d("GOVDATA", "adapter == null");
                                }
                            }
                        }
                    }else{
                        // Clears any rows, then hides the list and shows the fixed info text. The
                        // catch still forces the same visibility and text.
                        try {
                            if (adapter != null) {
                                Log.d("GOVDATA", "adapter != null");
                                missions.clear();
                                adapter.notifyDataSetChanged();
                            } else {
                                Log.d("GOVDATA", "adapter == null");
                            }
                            recyclerView.setVisibility(View.GONE);
                            infoView.setVisibility(View.VISIBLE);
                            infoView.setText("Tidak ada misi kali ini");
                        } catch (Exception e1) {
                            Log.d("SALESMAN", "ERROR NULL STRING");
                            recyclerView.setVisibility(View.GONE);
                            infoView.setVisibility(View.VISIBLE);
                            infoView.setText("Tidak ada misi kali ini");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Stops the spinner first, then chooses a dialog. With no networkResponse, only the
            // exact classes TimeoutError and NoConnectionError show a dialog, because
            // getClass().equals does not match subclasses; any other error is only logged.
            public void onErrorResponse(VolleyError error) {
                try {
                    refreshLayout.setRefreshing(false);
                }catch (Exception e){}
                Log.d("error nih ", error.toString());
                NetworkResponse erres = error.networkResponse;
                if(erres==null) {

                    if(error.getClass().equals(TimeoutError.class)) {
                        sessionHelper.showAlertDialog("Info", "Koneksi Terputus");

                    }
                    else if(error.getClass().equals(NoConnectionError.class)){
                        sessionHelper.showAlertDialog("Info", "Cek Koneksi Anda!");

                    }

                }else {
                    // Decodes the error body with the platform default charset and shows its
                    // "message" field. If the body is not JSON or has no such field,
                    // parseJsonField returns null and the dialog gets null text.
                    String resData = new String(erres.data);
                    String value=parseJsonField(resData,"message");
                    sessionHelper.showAlertDialog("Info", value);
                }
            }
        }) {
            // Called by Volley for this request; it reads the "tn" merchant value each time the
            // headers are built.
            public Map<String, String>
            getHeaders() {
                HashMap<String,String> headers = new HashMap<String,String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(getActivity(), "tn") );
                return headers;
            }
        };
        // Disables caching so every refresh reaches the server instead of getting a stored reply.
        setReq.setShouldCache(false);
        queue.add(setReq);
    }

    /**
     * Copies four values from the local store into fields; nothing in loadMissions depends on
     * them.
     */
    private void loadStoreInfo(){
        ownerName = MerchantHelper.getDatabaseString(getActivity(), "nama");
        pin = MerchantHelper.getDatabaseString(getActivity(), "pin");
        storeName = MerchantHelper.getDatabaseString(getActivity(), "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(getActivity(), "alamat_toko");

    }

    /**
     * Returns the string value of the field, or null when the text is not a JSON object or the key
     * is absent; the exception is only printed.
     */
    public String parseJsonField(String json, String fieldname){
        try {
            JSONObject object = new JSONObject(json);
            return object.getString(fieldname);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * host is set only when the context is an Activity, and the cast then requires it to be a
     * FragmentActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            host = (FragmentActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters: helpers and data access are created first, merchant values are read
        // next, and views are bound before loadMissions, because its callbacks use refreshLayout,
        // recyclerView, infoView and sessionHelper.
        rootView = inflater.inflate(R.layout.misi_foto_fragment, container, false);
        dbHelper = new DatabaseHelper(getActivity());
        dataStore = new DataSyncHelper(getActivity());
        dataStore.open();
        database = dbHelper.getReadableDatabase();
        sessionHelper = new MerchantHelper(getActivity());
        token = sessionHelper.currentDateTime();
        transactionId = UUID.randomUUID().toString().replaceAll("-", "") + MerchantHelper.getMerchantData(getActivity(), "idm");
        osVersion = Build.VERSION.RELEASE;
        customerId = MerchantHelper.getMerchantData(getActivity(), "idm");
        customerName = MerchantHelper.getMerchantData(getActivity(), "nm");
        phone = MerchantHelper.getMerchantData(getActivity(),"nh");
        balance = MerchantHelper.getMerchantData(getActivity(),"blc");
        // Looked up in the host activity's layout, not in rootView, so the activity must contain
        // textView4 or setText below throws.
        balanceView = (TextView) getActivity().findViewById(R.id.textView4);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sw_refresh);
        // Falls back to "false" only when the lookup throws; a null return is kept as null.
        try {
            salesFlag = MerchantHelper.getMerchantData(getActivity(), "sales");
        }catch (Exception e) {
            salesFlag = "false";
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_view);
        infoView = (TextView) rootView.findViewById(R.id.text_info);
        infoView.setVisibility(View.GONE);

        // Throws if the "blc" value is null or not numeric. The US number format groups thousands
        // with commas, so "1500000" becomes "Rp. 1,500,000" and "2500.5" becomes "Rp. 2,500.5".
        double total = Double.parseDouble(balance);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String balanceText = "Rp. " + formatter.format(total);
        balanceView.setText(balanceText);
        loadStoreInfo();
        infoView = (TextView) rootView.findViewById(R.id.text_info);
        infoView.setVisibility(View.GONE);
        // Starts the first load as soon as the view is created; later loads come from the refresh
        // listener.
        loadMissions();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMissions();
            }
        });

        // Added once per view creation, so each recreated view gets a single divider decoration.
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),DividerItemDecoration.VERTICAL));

        return rootView;
    }

    /**
     * Stopping and clearing the queue makes loadMissions create a new one when the view is
     * rebuilt.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
