/*
 * Shows a product list, with pinned products, that pages in more products as the user scrolls to
 * the bottom. setData must run before the view is created. It supplies the first page, the request
 * params reused for later pages, the isMore flag and a mode string. Reaching the end while hasMore
 * is set adds a reload row and requests the next page from /show/products. A success appends that
 * page and advances the page counter. An error shows the server message and, once the dialog is
 * closed, allows paging again. In mode "INIT-3" a buy-all button calls
 * PurchaseActivity.addFavoritesToCart. addProduct and removeProduct edit the products array held
 * here.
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
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import app.checkout.ProductListAdapter;
import app.dialog.InformationDialog;
import app.solrilin.api.ApiClient;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductFragment extends Fragment {

    private FragmentActivity activity;

    public JSONArray pinnedProducts;

    public JSONArray products;

    private HashMap<String, String> params;

    /**
     * True only while the server reported more pages and no page request is running.
     */
    private boolean hasMore;

    /**
     * The next page number to request. It starts at 2 and grows by one per successful load.
     */
    private int page;

    private RecyclerView recyclerView;

    public ProductListAdapter productAdapter;

    public View buyAllContainer;

    private String mode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        activity = getActivity();

        if (products == null) {
            view = inflater.inflate(R.layout.gp_fragment_error_page, container, false);
            ((TextView) view.findViewById(R.id.error_title)).setText(R.string.gp_error_title);
            ((ImageView) view.findViewById(R.id.error_image)).setImageResource(R.drawable.gp_ic_baseline_visibility_off);
        } else {
            view = createView(inflater, container);
        }

        return view;
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.gp_subfragment_product, container, false);

        // Kept so that hideBuyAllContainer can reach it after the view is built.
        buyAllContainer = view.findViewById(R.id.product_buy_all_container);

        recyclerView = (RecyclerView) view.findViewById(R.id.sub_product_recycler);
        productAdapter = new ProductListAdapter(
                getActivity(),
                "product"
        );
        productAdapter.setProducts(
                pinnedProducts,
                products,
                false
        );
        recyclerView.setAdapter(productAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // canScrollVertically(1) is false once nothing is left below. hasMore is cleared
                // first, so repeated scroll callbacks at the bottom start only one request.
                if (!recyclerView.canScrollVertically(1) && hasMore) {
                    hasMore = false;

                    // RecyclerView rejects adapter changes made inside a scroll callback, so
                    // adding the reload row is posted to run after the callback.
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

        // mode must not be null here. Only "INIT-3" can show the buy-all row. An empty list hides
        // it as INVISIBLE, which keeps its space, while every other mode uses GONE.
        if (mode.equals("INIT-3")) {
            if (products.length() == 0) {
                hideBuyAllContainer();
            } else {
                buyAllContainer.setVisibility(View.VISIBLE);

                view.findViewById(R.id.product_buy_all).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((PurchaseActivity) activity).addFavoritesToCart();
                    }
                });
            }
        } else {
            buyAllContainer.setVisibility(View.GONE);
        }

        return view;
    }

    private void loadProducts() {
        // The page is written into the map that was passed to setData, so the caller's map changes
        // too. For example, after two loads the map holds "3" and page is 4.
        params.put("page", page + "");

        ApiClient.send(activity, "/show/products", params, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                hasMore = jsonObject.optJSONObject("result").optBoolean("isMore");
                if (productAdapter != null) {
                    productAdapter.updateProducts(jsonObject.optJSONObject("result").optJSONArray("product"));
                }

                // page advances only on success, so a failed page is requested again on the next
                // try.
                page += 1;
            }

            @Override
            public void onError(JSONObject jsonObject) {
                InformationDialog dialog = new InformationDialog(activity);
                dialog.showMessage(jsonObject.optString("message"), new InformationDialog.Callback() {
                    @Override
                    public void onClose() {
                        // An empty page clears the reload row and lets scrolling ask again. hasMore
                        // is set only after the list's next layout, so that layout does not ask again.
                        if (productAdapter != null) {
                            productAdapter.updateProducts(new JSONArray());
                        }
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                hasMore = true;
                            }
                        });
                    }
                });
                dialog.show();
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setData(JSONArray pinnedProducts, JSONArray products, HashMap<String, String> params, boolean isMore, String mode) {
        this.pinnedProducts = pinnedProducts;
        this.products = products;
        this.params = params;
        this.hasMore = isMore;
        this.page = 2;
        this.mode = mode;
    }

    public void addProduct(JSONObject product) {
        products.put(product);
    }

    public void removeProduct(JSONObject product) {
        for (int i = 0; i < products.length(); i++) {
            // Matches on the product_id text and removes only the first match; if nothing matches,
            // the array is left unchanged.
            if (products.optJSONObject(i).optString("product_id").equals(product.optString("product_id"))) {
                products.remove(i);
                break;
            }
        }
    }

    /**
     * Replaces the product list with an empty-state view.
     */
    public void showEmptyView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so the layout params on the empty view's root are not applied.
        View emptyState = layoutInflater.inflate(R.layout.gp_item_empty_view, null);

        // getParent is null while the list is not attached, and then nothing is swapped. After a
        // swap, recyclerView still points at the detached list.
        ViewGroup parent = (ViewGroup) recyclerView.getParent();
        if (parent != null) {
            parent.removeView(recyclerView);
            parent.addView(emptyState);
        }
    }

    public void hideBuyAllContainer() {
        // Does nothing before the view is built, and hides the container only when no products
        // remain.
        if (buyAllContainer != null && products.length() == 0) {
            buyAllContainer.setVisibility(View.INVISIBLE);
        }
    }

    public String getMode() {
        return mode;
    }
}
