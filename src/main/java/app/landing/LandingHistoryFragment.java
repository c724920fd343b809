/*
 * Shows a merchant's disbursement history in a pull-to-refresh list filled from a remote request.
 * onCreateView inflates the layout, binds the views, opens a session store and a readable
 * database, and wires the swipe gesture to loadHistory, which is the only caller of the load in
 * this class. loadHistory empties the shared historyItems list, posts the stored merchant details
 * to the history URL, and on success fills that list and attaches a new adapter. Both callbacks
 * stop the refresh indicator and report an "ERR" status either as a plain toast or as an error
 * array. onDestroyView closes the database opened in onCreateView.
 */
package app.landing;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lending.list.HistoryAdapter;
import lending.list.HistoryItem;

import app.network.TpRequest;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

public class LandingHistoryFragment extends Fragment {

    private View rootView;
    DatabaseHelper dbHelper;
    SQLiteDatabase db;
    DataSyncHelper sessionStore;
    ImageView avatarImage;
    TextView nameText, phoneText, balanceText;
    ListView historyList;
    SwipeRefreshLayout refreshLayout;
    HistoryAdapter adapter;
    String currentBalance = "0";
    /**
     * The adapter is built over this same list object, so clearing it here also empties the rows
     * on screen.
     */
    List<HistoryItem> historyItems = new ArrayList<>();
    String logTag = "LandingHistory";

    /**
     * Results arrive asynchronously through the callback, so the list is only filled after this
     * method returns.
     */
    private void loadHistory() {
        // The adapter stays null until the first successful response. After that, the old rows are
        // cleared and the view is notified, so stale entries disappear while a new request is
        // running.
        if (adapter != null) {
            Log.d(logTag, "adapter != null");
            historyItems.clear();
            adapter.notifyDataSetChanged();
        } else {
            Log.d(logTag, "adapter == null");
        }
        // Each value is read from stored merchant data by a short key, so the request carries
        // whatever the helper returns for those keys at call time.
        HashMap<String, String> params = new HashMap<>();
        params.put("custno", MerchantHelper.getMerchantData(getActivity(), "idm"));
        params.put("custnohp", MerchantHelper.getMerchantData(getActivity(), "nh"));
        params.put("custimei", MerchantHelper.getMerchantData(getActivity(), "imei"));
        params.put("guid", MerchantHelper.getUniqueId(getActivity(), "-"));
        params.put("custpin", MerchantHelper.getMerchantData(getActivity(), "pn"));
        // This fixed version key is sent with every history request.
        params.put("versionkey", "3.0.250219.0");
        TpRequest.send(getActivity(), MerchantHelper.disbursementHistoryUrl, params, "NULL", "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                try {
                    refreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    // the refresh indicator may not be available; nothing to do
                }
                stopRefreshing();

                try {
                    String status = jsonObject.getString("status");
                    // "OK" fills the list, "ERR" shows the server message, and any other status
                    // shows a generic toast. If the status key itself is missing, a generic
                    // toast is shown as well.
                    if (status.equals("OK")) {
                        JSONArray message = jsonObject.getJSONArray("message");
                        // Each entry is parsed in its own try, so one bad entry does not drop the
                        // others. For example, with three entries where the second lacks "waktu",
                        // the second is logged and skipped and two rows are added.
                        for (int i = 0; i < message.length(); i++) {
                            try {
                                JSONObject obj = message.getJSONObject(i);
                                String tipe_filter = obj.getString("tipe_filter");
                                String no_trans = obj.getString("no_trans");
                                String tipe_lending = obj.getString("tipe_lending");
                                String nominal = obj.getString("nominal");
                                String status_bayar = obj.getString("status_bayar");
                                String custom_tanggal = obj.getString("custom_tanggal");
                                String tanggal = obj.getString("tanggal");
                                String waktu = obj.getString("waktu");
                                HistoryItem item = new HistoryItem();
                                item.setFilterType(tipe_filter);
                                item.setTransNo(no_trans);
                                item.setLendingType(tipe_lending);
                                item.setPaymentStatus(status_bayar);
                                item.setAmount(nominal);
                                item.setDate(custom_tanggal);
                                item.setCustNo(tanggal);
                                item.setReference(waktu);
                                item.setReference(waktu);
                                historyItems.add(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A new adapter is created on each successful load, over the same list. An
                        // empty "message" array leaves the list empty, while a missing "message"
                        // key falls to the outer catch.
                        adapter = new HistoryAdapter(getActivity(), historyItems);
                        historyList.setAdapter(adapter);
                    } else if (status.equals("ERR")) {
                        // A message that contains "[" but is not valid JSON array text makes new
                        // JSONArray throw, which ends in the generic toast.
                        String message = jsonObject.getString("message");
                        // Any message containing "[" is parsed as an array. If that parse fails,
                        // the outer catch shows a generic toast instead.
                        if (message.contains("[")) {
                            // the message holds a JSON array of errors
                            JSONArray array = new JSONArray(message);
                            new MerchantHelper(getActivity()).showErrorArray(array);
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(JSONObject errorData) {
                // On failure the spinner is stopped first, so it never keeps spinning whichever
                // branch below runs.
                try {
                    refreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    // the refresh indicator may not be available; nothing to do
                }
                // The full error payload is logged for debugging before it is interpreted.
                Log.d(logTag, "errorData saldo " + errorData.toString());
                stopRefreshing();
                try {
                    // A missing "status" key throws here and skips to the catch, which shows the
                    // payload's "message" instead.
                    String status = errorData.getString("status");
                    if (status.equals("ERR")) {
                        String message = errorData.getString("message");
                        if (message.contains("[")) {
                            // the message holds a JSON array of errors
                            JSONArray array = new JSONArray(message);
                            new MerchantHelper(getActivity()).showErrorArray(array);
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // optString returns an empty string rather than throwing when "message" is
                    // absent, so this fallback cannot fail a second time.
                    Toast.makeText(getActivity(), errorData.optString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Any exception is swallowed. For example, a null refreshLayout before onCreateView has bound
     * it is ignored.
     */
    private void stopRefreshing() {
        try {
            refreshLayout.setRefreshing(false);
        } catch (Exception e) {
            // the refresh indicator may not be available; nothing to do
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.landing_sc_history, container, false);
        dbHelper = new DatabaseHelper(getActivity());
        sessionStore = new DataSyncHelper(getActivity());
        // The session store is opened as soon as it is created, before any other use.
        sessionStore.open();
        // The database stays open for as long as the view exists and is closed in onDestroyView.
        db = dbHelper.getReadableDatabase();
        avatarImage = rootView.findViewById(R.id.user_avatar);
        nameText = rootView.findViewById(R.id.user_name);
        phoneText = rootView.findViewById(R.id.user_phone);
        balanceText = rootView.findViewById(R.id.user_balance);
        refreshLayout = rootView.findViewById(R.id.sw_refresh);
        historyList = rootView.findViewById(R.id.lv_data);
        // Pulling the list down is what triggers a history load.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view that was torn down before the database was opened.
        if (db != null) {
            db.close();
        }
        // The database is closed before the superclass tears the view down.
        super.onDestroyView();
    }
}
