/*
 * Shows search results for the "text" in data, above the member's name, phone, balance and photo
 * taken from PurchaseActivity. The first page comes from data, and both setData and createView
 * reset paging to page 2. Scrolling to the end while hasMore is set adds a reload row, and
 * loadProducts sends fixed filters together with the member ids, page, a size of 10 and the search
 * text. A reply is used only when its "view" field equals "/show/products". An error clears the
 * reload row and allows paging again. The host activity must be a PurchaseActivity.
 */
package app.purchase;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;

import app.checkout.ProductListAdapter;
import app.dialog.InformationDialog;
import app.solrilin.api.ApiClient;
import app.solrilin.api.CircleTransform;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchProductFragment extends Fragment {

    private FragmentActivity activity;

    private RecyclerView recyclerView;

    private ProductListAdapter productAdapter;

    private JSONObject data;

    /**
     * The next page to request. It is 2 after a reset and grows by one per accepted reply.
     */
    private int page;

    private boolean hasMore;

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
        View view = inflater.inflate(R.layout.gp_fragment_search_product, container, false);

        ((TextView) view.findViewById(R.id.member_name)).setText(((PurchaseActivity) activity).getMember().getName());
        ((TextView) view.findViewById(R.id.member_phone)).setText(((PurchaseActivity) activity).getMember().getPhone());
        ((TextView) view.findViewById(R.id.member_balance)).setText(((PurchaseActivity) activity).getMember().getBalance());

        ImageView imageView = view.findViewById(R.id.member_image);
        // Picasso loads the member's image asynchronously and runs it through CircleTransform
        // before placing it in the view.
        Picasso.get()
                .load(((PurchaseActivity) activity).getMember().getImage())
                .transform(new CircleTransform())
                .into(imageView);

        recyclerView = view.findViewById(R.id.search_product_recycler);
        productAdapter = new ProductListAdapter(
                activity,
                "search_product"
        );
        // Search results have no pinned section, so the pinned list is empty; the first page comes
        // from data's "product" array.
        productAdapter.setProducts(
                new JSONArray(),
                data.optJSONArray("product"),
                false
        );
        // The list starts again from data's first page, so paging rewinds to page 2 with it.
        resetPaging(data.optBoolean("isMore"));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // hasMore is cleared before posting, so repeated scroll callbacks at the bottom
                // start only one request. Only a reply to that request sets it again.
                if (!recyclerView.canScrollVertically(1) && hasMore) {
                    hasMore = false;

                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            productAdapter.addReloadItem();
                            loadProducts();
                        }
                    });
                }
            }
        });
        recyclerView.setAdapter(productAdapter);

        return view;
    }

    private void loadProducts() {
        // A fresh map is built on every call. is_new and is_promo are sent as the literal text
        // "null", the category filters as empty JSON arrays, and 10 items per page.
        HashMap<String, String> params = new HashMap<>();
        params.put("retail_id", ((PurchaseActivity) activity).getMember().getId());
        params.put("wholesaler_id", ((PurchaseActivity) activity).getMember().getWholesalerId());
        params.put("is_new", "null");
        params.put("is_promo", "null");
        params.put("is_favourite", "0");
        params.put("page", page + "");
        params.put("size", "10");
        params.put("cat_a", "[]");
        params.put("cat_b", "[]");
        params.put("cat_c", "[]");
        params.put("isCategoryNeeded", "0");
        // optString gives an empty string when data has no "text".
        params.put("text", data.optString("text"));

        Log.d("tesssssssssssssssssss", params.toString());
        ApiClient.send(activity, "/show/products", params, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A reply for any other view is ignored. hasMore then stays false, so scrolling
                // asks for nothing more until paging is reset.
                if (jsonObject.optString("view").equals("/show/products")) {
                    hasMore = jsonObject.optJSONObject("result").optBoolean("isMore");

                    productAdapter.updateProducts(jsonObject.optJSONObject("result").optJSONArray("product"));

                    // page advances only here, so a failed page is requested again.
                    page += 1;
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                // The reload item is removed and paging can be retried by scrolling again. hasMore
                // is set only after the list's next layout, so that layout does not ask again.
                productAdapter.updateProducts(new JSONArray());
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        hasMore = true;
                    }
                });

                // An error dialog appears only for this endpoint or "/unknown".
                if (jsonObject.optString("view").equals("/show/products") || jsonObject.optString("view").equals("/unknown")) {
                    InformationDialog dialog = new InformationDialog(activity);
                    dialog.showMessage(jsonObject.optString("message"), new InformationDialog.Callback() {
                        @Override
                        public void onClose() {

                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Page 2 follows the first page, which data already holds.
     */
    private void resetPaging(boolean hasMore) {
        page = 2;
        this.hasMore = hasMore;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setData(JSONObject data) {
        this.data = data;

        // A null data skips the reset and leaves the earlier paging values; a view created
        // afterwards shows the error page.
        if (data != null) resetPaging(data.optBoolean("isMore"));
    }
}
