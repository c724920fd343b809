/*
 * Shows the member's order list and pages in more orders at the bottom. setData supplies the first
 * page, whose "pagination" object carries isMore. createView also registers a "transaction"
 * DataListener with PurchaseActivity. Its onSync reopens the order list if this fragment is
 * visible, and its onData swaps in new data and resets paging. Scrolling to the end while hasMore
 * is set adds a reload item, and loadOrders asks /show/order for the next page of 6 orders. A
 * success hands the result to the adapter and advances the page. An error clears the reload item,
 * re-arms paging and shows the server's message.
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

import app.checkout.TransactionAdapter2;
import app.dialog.InformationDialog;
import app.solrilin.api.ApiClient;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionFragment extends Fragment {

    private FragmentActivity activity;

    private TransactionAdapter2 transactionAdapter;

    private JSONObject data;

    private int page;

    private boolean hasMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        activity = getActivity();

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
        // The layout's root must be a RecyclerView, because it is cast and returned as the whole
        // view.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.gp_fragment_transaction, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!recyclerView.canScrollVertically(1) && hasMore) {
                    // Cleared before posting, so repeated scroll callbacks at the bottom start
                    // only one request.
                    hasMore = false;
                    // Adding the reload item is posted because RecyclerView rejects adapter
                    // changes inside a scroll callback.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            transactionAdapter.addReloadItem();
                            loadOrders();
                        }
                    });
                }
            }
        });

        transactionAdapter = new TransactionAdapter2(
                activity,
                data
        );
        recyclerView.setAdapter(transactionAdapter);
        // data must hold a "pagination" object; its isMore decides whether the first scroll to the
        // bottom loads anything.
        resetPaging(data.optJSONObject("pagination").optBoolean("isMore"));

        ((PurchaseActivity) activity).hideCartLayout();
        ((PurchaseActivity) activity).setDataListener(new PurchaseActivity.DataListener() {
            @Override
            public void onSync() {
                // The isVisible check means only a fragment on screen triggers the reload.
                if (isVisible()) ((PurchaseActivity) activity).openOrderList("");
            }

            @Override
            public void onData(JSONObject data) {
                // Only the field and paging change here; the adapter built in createView keeps its
                // own data.
                resetPaging(data.optJSONObject("pagination").optBoolean("isMore"));

                // The qualified name is needed because the parameter has the same name as the
                // field.
                TransactionFragment.this.data = data;
            }
        }, "transaction");

        return recyclerView;
    }

    private void resetPaging(boolean hasMore) {
        page = 2;
        this.hasMore = hasMore;
    }

    private void loadOrders() {
        HashMap<String, String> params = new HashMap<>();
        params.put("wholesaler_id", ((PurchaseActivity) activity).getMember().getWholesalerId());
        params.put("retail_id", ((PurchaseActivity) activity).getMember().getId());
        params.put("need_user", "0");
        params.put("page", page + "");
        params.put("size", "6");

        ApiClient.send(activity, "/show/order", params, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The new page is handed to the adapter first, then isMore is read, and page grows
                // by one only on this path.
                transactionAdapter.replaceTransactions(jsonObject.optJSONArray("result"));

                hasMore = jsonObject.optJSONObject("pagination").optBoolean("isMore");
                page += 1;
            }

            @Override
            public void onError(JSONObject jsonObject) {
                // The reload item is removed; hasMore is set only after the list's next layout, so
                // that layout does not ask again and a further scroll does.
                transactionAdapter.replaceTransactions(new JSONArray());
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hasMore = true;
                    }
                });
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

    @Override
    public void onResume() {
        super.onResume();

    }

    public void setData(JSONObject data) {
        this.data = data;

        // A null data skips the reset, and a view created afterwards shows the error page.
        if (data != null) resetPaging(data.optJSONObject("pagination").optBoolean("isMore"));
    }
}
