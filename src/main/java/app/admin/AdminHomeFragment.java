/*
 * Shows admin menu entries from a JSON array, or an error page when none was set, and turns a tap
 * on the "pending" entry into an order request. setItems must run before the view is created,
 * because onCreateView reads the array once to pick the layout. A tap posts the wholesaler id
 * stored on the host's member plus the entry key; a matching success pushes an AdminOrderFragment
 * onto the back stack in the shared main frame.
 */
package app.admin;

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

import app.solrilin.api.ApiClient;
import app.order.menu.HomeMenuAdapter;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminHomeFragment extends Fragment {
    /**
     * Captured in onCreateView and used later by the click and network callbacks, so it is null
     * until the view exists.
     */
    private FragmentActivity activity;
    private JSONArray items;

    private View buildList(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.gp_adm_fragment_home, container, false);
        // The inflated layout's root must itself be a RecyclerView, or this cast throws
        // ClassCastException.
        RecyclerView rv = (RecyclerView)v;
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(new HomeMenuAdapter(activity, items, new HomeMenuAdapter.MenuClickListener() {
            @Override
            public void onItemClick(final JSONObject item) {
                String key = item.optString("key");
                // Only "pending" leads anywhere; any other key does nothing.
                switch (key) {
                    case "pending":
                        openOrder(item);
                        break;
                    default:
                        break;
                }
            }
        }));
        return v;
    }

    private void openOrder(final JSONObject parent) {
        ((PurchaseActivity)activity).showLoadingFragment();

        HashMap<String, String> params = new HashMap<>();
        params.put("wholesaler_id", ((PurchaseActivity)activity).getMember().getWholesalerId());
        params.put("key", parent.optString("key"));
        ApiClient.send(activity, "/admin/show/order", params, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(final JSONObject response) {
                ((PurchaseActivity)activity).showLoadingFragment();
                // The result is used only when the response's view field equals ApiClient.view;
                // otherwise no new screen appears.
                if (ApiClient.view.equals(response.optString("view"))) {
                    AdminOrderFragment f = new AdminOrderFragment();
                    f.setOrder(response.optJSONObject("result"));
                    // commitAllowingStateLoss lets the swap go through even if the response
                    // arrives after the activity saved its state, though that transaction may then
                    // be lost on restore.
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.purchase_main_frame, f, "admin_order")
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            }

            @Override
            public void onError(final JSONObject response) {
                ((PurchaseActivity)activity).showLoadingFragment();
                // Errors reach the user only for ApiClient.view or "/unknown"; other error views
                // are dropped silently.
                if (ApiClient.view.equals(response.optString("view"))
                        || response.optString("view").equals("/unknown")) {
                    ((PurchaseActivity)activity).showErrorView(response);
                }
            }
        });
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        View v;
        if (items == null) {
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
