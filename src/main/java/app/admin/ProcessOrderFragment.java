/*
 * Shows one order's products for processing and, once the adapter reports delivery confirmed,
 * posts them to the process-update endpoint. The order needs an "information" object with
 * wholesaler_id, order_no and retail_id, plus a "data" array; setOrder must run before the view is
 * created. Success shows a popup whose close restarts PurchaseActivity on a view picked from the
 * order's tag; an error shows the server message in a dialog. Loading is switched on before the
 * request and off in both callbacks.
 */
package app.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import app.dialog.InformationDialog;
import app.dialog.PopupInfoDialog;
import app.solrilin.api.ApiClient;
import app.order.menu.ProcessOrderAdapter;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONObject;

public class ProcessOrderFragment extends Fragment {
    private FragmentActivity activity;
    private JSONObject order;

    private View buildList(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.gp_adm_fragment_process, container, false);
        RecyclerView rv = (RecyclerView)v;
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(new ProcessOrderAdapter(activity, order, new ProcessOrderAdapter.DeliveryConfirmListener() {
            @Override
            public void onDeliveryConfirmed() {
                processOrder();
            }
        }));
        return v;
    }

    private void processOrder() {
        ((PurchaseActivity)activity).setLoading(true);
        HashMap<String, String> params = new HashMap<>();
        // The whole "data" array is serialized into a single string field.
        params.put("processed_products", order.optJSONArray("data").toString());
        params.put("wholesaler_id", order.optJSONObject("information").optString("wholesaler_id"));
        // privilege_id and device are always sent as the fixed string "1"; user_id comes from the
        // host's member.
        params.put("privilege_id", "1");
        params.put("user_id", ((PurchaseActivity)activity).getMember().getId());
        params.put("order_no", order.optJSONObject("information").optString("order_no"));
        params.put("retail_id", order.optJSONObject("information").optString("retail_id"));
        params.put("device", "1");
        ApiClient.send(activity, "/update/process", params, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(final JSONObject response) {
                ((PurchaseActivity)activity).setLoading(false);
                if (ApiClient.view.equals(response.optString("view"))) {
                    PopupInfoDialog dialog = new PopupInfoDialog(activity);
                    // The popup text is the result's additional_message, and closing this popup is
                    // the only path here that leaves the screen.
                    dialog.setData(
                            R.drawable.gp_ic_delivery_success,
                            response.optJSONObject("result").optString("additional_message"),
                            new PopupInfoDialog.PopupCloseListener() {
                                @Override
                                public void onClose() {
                                    Intent intent = new Intent(activity, PurchaseActivity.class);
                                    // Tag "order_assignment" reopens on purchase_delivery; any
                                    // other tag, or none, opens purchase_transaction. For example,
                                    // a tag "order_history" lands on purchase_transaction.
                                    intent.putExtra("purchase_view", order.optString("tag").equals("order_assignment") ? "purchase_delivery" : "purchase_transaction");
                                    // The current activity is finished before the new instance
                                    // starts, so the new one replaces it rather than stacking on
                                    // top.
                                    activity.finish();
                                    activity.startActivity(intent);
                                }
                            }
                    );
                    dialog.show();
                }
            }

            @Override
            public void onError(final JSONObject response) {
                ((PurchaseActivity)activity).setLoading(false);
                if (ApiClient.view.equals(response.optString("view")) || response.optString("view").equals("/unknown")) {
                    InformationDialog dialog = new InformationDialog(activity);
                    // The close callback is empty, so dismissing the dialog leaves the user on
                    // this screen, able to confirm again.
                    dialog.showMessage(response.optString("message"), new InformationDialog.Callback() {
                        @Override
                        public void onClose() {

                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    public void setOrder(JSONObject order) {
        this.order = order;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        View v;
        if (order == null) {
            v = inflater.inflate(R.layout.gp_fragment_error_page, container, false);
            TextView tvTitle = v.findViewById(R.id.error_title);
            tvTitle.setText(R.string.gp_error_title);
            ImageView imageView = v.findViewById(R.id.error_image);
            imageView.setImageResource(R.drawable.gp_ic_baseline_visibility_off);
        } else {
            v = buildList(inflater, container);
        }
        return v;
    }
}
