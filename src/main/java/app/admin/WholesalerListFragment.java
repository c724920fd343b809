/*
 * Lists wholesalers from a JSON array, or an error page when none was set, and opens the admin
 * home for the one tapped. A tap stores the chosen wholesaler_id on the host's member before
 * requesting the admin home, so AdminHomeFragment later reads that id when it fetches orders. A
 * success's result array feeds a new AdminHomeFragment pushed onto the back stack in the main
 * frame; selected error views go to the host's error view. setWholesalers must run before
 * onCreateView.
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
import app.order.menu.WholesalerAdapter;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class WholesalerListFragment extends Fragment {
    private FragmentActivity activity;
    private JSONArray wholesalers;

    private void loadHome(String wholesaler_id) {
        ((PurchaseActivity)activity).showLoadingFragment();
        ((PurchaseActivity)activity).getMember().setWholesalerId(wholesaler_id);
        HashMap<String, String> params = new HashMap<>();

        // The same id goes into the request, so the request matches the id just stored on the
        // member.
        params.put("wholesaler_id", wholesaler_id);
        ApiClient.send(activity, "/admin/show/home", params, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(final JSONObject response) {
                ((PurchaseActivity)activity).showLoadingFragment();
                if (ApiClient.view.equals(response.optString("view"))) {
                    AdminHomeFragment f = new AdminHomeFragment();
                    // optJSONArray yields null when result is missing or not an array, and
                    // AdminHomeFragment then shows its error page.
                    f.setItems(response.optJSONArray("result"));
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.purchase_main_frame, f, "admin_home")
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            }

            @Override
            public void onError(final JSONObject response) {
                ((PurchaseActivity)activity).showLoadingFragment();
                // Only ApiClient.view and "/unknown" surface; the wholesaler id stays stored on
                // the member even when the request fails.
                if (ApiClient.view.equals(response.optString("view"))
                    || response.optString("view").equals("/unknown")) {
                    ((PurchaseActivity)activity).showErrorView(response);
                }
            }
        });
    }

    private View buildList(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.gp_adm_fragment_wholesaler, container, false);
        // The layout root must be the RecyclerView itself for this cast to succeed.
        RecyclerView rv = (RecyclerView)v;
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(new WholesalerAdapter(activity, wholesalers, new WholesalerAdapter.WholesalerClickListener() {
            @Override
            public void onWholesalerClick(final JSONObject item) {
                loadHome(item.optString("wholesaler_id"));
            }
        }));
        return v;
    }

    public void setWholesalers(JSONArray wholesalers) {
        this.wholesalers = wholesalers;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        View v;
        if (wholesalers == null) {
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
