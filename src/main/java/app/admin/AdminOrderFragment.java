/*
 * Lists the entries of the "orders" array in a supplied JSON object, or an error page when no
 * object was set, and routes each row's actions to the host PurchaseActivity. setOrder must run
 * before the view is created, as AdminHomeFragment does after a successful order request. A retail
 * tap builds a small JSON object from the row and hands it to the host's order-process loader. A
 * message tap shares a reminder text.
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

import app.assignment.AssignmentAdapter2;
import lpi.myboss.R;
import lpi.solrilin_pintar.PurchaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminOrderFragment extends Fragment {
    private FragmentActivity activity;
    private JSONObject order;

    private View buildList(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.gp_adm_fragment_order, container, false);
        RecyclerView rv = (RecyclerView)v;
        rv.setLayoutManager(new LinearLayoutManager(activity));
        // optJSONArray returns null when "orders" is absent or not an array, and that null goes
        // straight to the adapter.
        rv.setAdapter(new AssignmentAdapter2(9998, activity, order.optJSONArray("orders"), new AssignmentAdapter2.AssignmentListener() {
            @Override
            public void onRetailClick(final JSONObject item) {
                // The row's order_no is sent under the key "id"; a JSONException from put is only
                // logged, and the host is then not called.
                try {
                    ((PurchaseActivity) activity).loadOrderProcess(new JSONObject().put("id", item.optString("order_no"))
                            .put("retail_id", item.optString("retail_id")).put("wholesaler_id", item.optString("wholesaler_id")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessageClick(final JSONObject item) {
                // The text embeds the row's order_no and retail_name.
                String msg = "Pesanan " + item.optString("order_no") + " milik " + item.optString("retail_name") + " masih dalam antrian. Segera proses pesanan tersebut di web NIAGA PRIMA!";
                // An implicit ACTION_SEND typed text/plain lets the user pick any app that accepts
                // shared text; no chooser is forced.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.setType("text/plain");
                activity.startActivity(sendIntent);
            }

            @Override
            public void onScanClick(JSONObject item) {

            }
        }));

        return v;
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
