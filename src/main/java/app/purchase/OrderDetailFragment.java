/*
 * Shows one order's details and lets the user accept or reject it. The adapter's action callbacks
 * open a confirmation dialog. On confirm, sendOrderAction sends the retailer, wholesaler and order
 * ids to the chosen path while PurchaseActivity shows a loading state. On success the order's
 * status is changed in place in the data object, and the action row is dropped from the list. On
 * error the server's message is shown in a dialog. The host activity must be a PurchaseActivity.
 */
package app.purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import app.checkout.TransactionAdapter;
import app.dialog.ConfirmationDialog;
import app.dialog.InformationDialog;
import app.solrilin.api.ApiClient;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailFragment extends Fragment {

    private FragmentActivity activity;

    private JSONObject data;

    private TransactionAdapter orderAdapter;

    private String message = "";

    /**
     * Also the key that showConfirmDialog and onSuccess compare against. Any path that is not
     * equal to it is handled as a rejection.
     */
    private final String acceptPath = "/service/accept_order";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        activity = getActivity();

        // The error page appears when setData never ran or was given null.
        if (data == null) {
            view = inflater.inflate(R.layout.gp_fragment_error_page, container, false);
            ((TextView) view.findViewById(R.id.error_title)).setText(R.string.gp_error_title);
            ((ImageView) view.findViewById(R.id.error_image)).setImageResource(R.drawable.gp_ic_baseline_visibility_off);
        } else {
            view = createView(inflater, container);
        }

        return view;
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.gp_fragment_trx_detail, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the whole data object. Its accept action maps to acceptPath and its
        // reject action to the reject path.
        orderAdapter = new TransactionAdapter(
                activity,
                data,
                new TransactionAdapter.TransactionActionListener() {
                    @Override
                    public void onAccept() {
                        showConfirmDialog(acceptPath);
                    }

                    @Override
                    public void onReject() {
                        showConfirmDialog("/service/reject_order");
                    }
                }
        );
        recyclerView.setAdapter(orderAdapter);
        return recyclerView;
    }

    private void showConfirmDialog(String path) {
        // The prompt is picked by comparing the path with acceptPath, so every other path gets the
        // cancel prompt.
        message = path.equals(acceptPath) ? "Apakah anda setuju dengan pesanan ini?" : "Apakah anda ingin membatalkan pesanan ini?";

        ConfirmationDialog dialog = new ConfirmationDialog(activity);
        // Only onNext sends the request; the other two callbacks close the dialog without doing
        // anything.
        dialog.setMessage(message, new ConfirmationDialog.Callback() {
            @Override
            public void onDenied() {

            }

            @Override
            public void onParent() {

            }

            @Override
            public void onNext() {
                sendOrderAction(path);
            }
        });
        dialog.show();
    }

    private void sendOrderAction(String path) {
        // activity is set only in onCreateView, so before the view exists a confirmation sends
        // nothing.
        if (activity != null) {
            ((PurchaseActivity) activity).setLoading(true);

            HashMap<String, String> params = new HashMap<>();
            // All three ids come from the nested "data" object, so it must be present. The order
            // number is read from its "id" field.
            params.put("retail_id", data.optJSONObject("data").optString("retail_id"));
            params.put("wholesaler_id", data.optJSONObject("data").optString("wholesaler_id"));
            params.put("order_no", data.optJSONObject("data").optString("id"));

            ApiClient.send(activity, path, params, new ApiClient.ResponseListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    ((PurchaseActivity) activity).setLoading(false);
                    try {
                        // The status is updated locally rather than fetched again: accept sets
                        // status_id 1 and reject sets 2, each with matching text. putOpt can throw
                        // JSONException, which the catch below swallows.
                        if (path.equals(acceptPath)) {
                            data.optJSONObject("data").putOpt("status_id", 1);
                            data.optJSONObject("data").putOpt("status_text", "Pesanan dalam antrian.");
                        } else {
                            data.optJSONObject("data").putOpt("status_id", 2);
                            data.optJSONObject("data").putOpt("status_text", "Pesanan dibatalkan.");
                        }

                        if (orderAdapter != null) {
                            // drop the accept/reject action row (type 5) once the order is handled
                            JSONArray items = new JSONArray();
                            for (int i = 0; i < orderAdapter.getItems().length(); i++) {
                                if (orderAdapter.getItems().optJSONObject(i).optInt("type") != 5) {
                                    items.put(orderAdapter.getItems().optJSONObject(i));
                                }
                            }

                            // A filtered copy replaces the items, and notifyDataSetChanged redraws
                            // every row, including the ones whose status just changed.
                            orderAdapter.setItems(items);

                            orderAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException ignored) {

                    }
                }

                @Override
                public void onError(JSONObject jsonObject) {
                    ((PurchaseActivity) activity).setLoading(false);
                    InformationDialog dialog = new InformationDialog(activity);
                    dialog.showMessage(jsonObject.optString("message"), new InformationDialog.Callback() {
                        @Override
                        public void onClose() {

                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Only the reference is stored, so the status edits made after a request also change the
     * caller's object.
     */
    public void setData(JSONObject data) {
        this.data = data;
    }
}
