/*
 * Runs the product browsing screen of the purchase flow. It shows the member's profile and cart
 * totals, lists categories in a RecyclerView, and fills the child frame R.id.product_frame with a
 * loading, product or bundle fragment depending on the category picked. A category click goes to
 * loadBundles or loadProducts. Each of these removes any shown product fragment, puts a
 * LoadingFragment2 in the frame, sends an ApiClient request, and in the callback drops the loading
 * fragment and commits the result fragment. The loading flag is set while a request runs and is
 * read through isLoading. Fragments are added to the back stack, so every removal here is paired
 * with popBackStack.
 */
package app.purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;

import app.checkout.ProductCategoryAdapter;
import app.dialog.InformationDialog;
import app.dialog.MessageListDialog;
import app.solrilin.api.ApiClient;
import app.solrilin.api.CircleTransform;
import app.solrilin.api.NumberFormatter;
import app.solrilin.api.PriceCalculator;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseProductFragment extends Fragment {

    // Variable Global
    private ProductCategoryAdapter categoryAdapter;
    /**
     * Category code of the latest products request, or one set through setSelectedCategory. It is
     * null when the adapter is first built and is passed back to the adapter with every category
     * list.
     */
    private String selectedCategory;
    /**
     * Set in onCreateView and cleared once a products response with a live view reaches the
     * adapter. While set, requests send isCategoryNeeded as 1 so the server includes the category
     * list.
     */
    private boolean categoryPending;

    private LinearLayout searchLayoutContainer;
    private LinearLayout paymentInfoLayout;
    private TextView totalItemText;
    private TextView totalPriceText;

    /**
     * True from the start of a bundle or products request until its callback handles it. onResume
     * also resets it.
     */
    private boolean loading = false;

    /**
     * Host captured in onCreateView. Every method casts it to PurchaseActivity, so the fragment
     * must be attached to that activity.
     */
    private FragmentActivity activity;

    /**
     * Stays true until the first category click, which puts a LoadingFragment2 in the empty frame
     * before any request starts.
     */
    private boolean firstLoad = true;

    /**
     * Acts only when the product frame holds something and a fragment tagged "product" exists. It
     * pops the back stack along with the remove so that back does not bring the old list back. It
     * is skipped after state is saved, because popBackStack would then throw
     * IllegalStateException.
     */
    private void clearProductFragment() {
        if (activity.getSupportFragmentManager().findFragmentById(R.id.product_frame) != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            ProductFragment productFragment = (ProductFragment) activity.getSupportFragmentManager().findFragmentByTag("product");
            if (productFragment != null && !isStateSaved()) {
                transaction.remove(productFragment).commitAllowingStateLoss();
                activity.getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Requests the first page of 10 bundles for the member's retail and wholesaler ids. The same
     * params map goes to BundleFragment.setData together with the result.
     */
    private void loadBundles() {
        clearProductFragment();
        loading = true;
        showLoading(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("retail_id", ((PurchaseActivity) activity).getMember().getId());
        params.put("wholesaler_id", ((PurchaseActivity) activity).getMember().getWholesalerId());
        params.put("page", "1");
        params.put("size", "10");

        ApiClient.send(activity, "/show/bundles", params, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                showLoading(false);
                // The view can be gone by the time the response arrives. The "view" field must
                // match this endpoint, so responses tagged for other requests do nothing here.
                if (getView() != null && response != null) {
                    if (getView().findViewById(R.id.product_frame) != null && response.optString("view").equals("/show/bundles")) {
                        BundleFragment bundleFragment = new BundleFragment();
                        // A response without "result" gets a generic dialog. The loading fragment
                        // was already removed, so the frame is left without a bundle fragment.
                        if (response.optJSONObject("result") == null) {
                            InformationDialog informationDialog = new InformationDialog(activity);
                            informationDialog.showMessage("Terjadi kesalahan, \nSilahkan coba kembali beberapa saat.", new InformationDialog.Callback() {
                                @Override
                                public void onClose() {

                                }
                            });
                            informationDialog.show();
                        } else {
                            bundleFragment.setData(response.optJSONObject("result"), params);
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.product_frame, bundleFragment, "bundle").addToBackStack(null).commitAllowingStateLoss();
                        }
                    }
                }

                // This runs whether or not a fragment was placed. The cart bar is refreshed when a
                // cart exists and hidden otherwise.
                loading = false;
                if (((PurchaseActivity) activity).getCart() != null) {
                    ((PurchaseActivity) activity).updateCartVisibility();
                } else {
                    ((PurchaseActivity) activity).hideCartLayout();
                }
            }

            @Override
            public void onError(JSONObject response) {
                // Errors are handled only while the activity is still alive and only when tagged
                // for this endpoint. Otherwise loading and the loading fragment stay as they are.
                if (!activity.isFinishing() && response.optString("view").equals("/show/bundles")) {
                    showLoading(false);
                    loading = false;
                    try {
                        InformationDialog informationDialog = new InformationDialog(activity);
                        informationDialog.showMessage(response.optString("message"), new InformationDialog.Callback() {
                            @Override
                            public void onClose() {

                            }
                        });
                        informationDialog.show();
                    } catch (Exception ex) {
                        InformationDialog informationDialog = new InformationDialog(activity);
                        informationDialog.showMessage("Maaf terjadi Kesalahan saat mengambil data Bundle Produk", new InformationDialog.Callback() {
                            @Override
                            public void onClose() {

                            }
                        });
                        informationDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Requests the first page of 10 products. Codes INIT-1, INIT-2 and INIT-3 switch on the new,
     * promo and favourite filters. Any other string is sent as a single cat_a filter. category
     * must not be null, since a switch on a null String throws NullPointerException.
     */
    private void loadProducts(final String category) {
        clearProductFragment();
        loading = true;

        HashMap<String, String> params = new HashMap<>();
        params.put("retail_id", ((PurchaseActivity) activity).getMember().getId());
        params.put("wholesaler_id", ((PurchaseActivity) activity).getMember().getWholesalerId());
        // Every filter starts at its neutral value, and the switch below overrides at most one of
        // them.
        params.put("is_new", "null");
        params.put("is_promo", "null");
        params.put("is_favourite", "0");
        params.put("page", "1");
        params.put("size", "10");
        params.put("cat_a", "[]");
        params.put("cat_b", "[]");
        params.put("cat_c", "[]");
        params.put("text", "");

        if (categoryPending) {
            params.put("isCategoryNeeded", "1");
        } else {
            params.put("isCategoryNeeded", "0");
        }

        // Stored before the request so that the callback hands the same code to the category
        // adapter.
        selectedCategory = category;
        showLoading(true);

        switch (category) {
            case "INIT-1": {
                params.put("is_new", "true");
                break;
            }
            case "INIT-2": {
                params.put("is_promo", "true");
                break;
            }
            case "INIT-3": {
                params.put("is_favourite", "1");
                break;
            }
            default: {
                try {
                    // For category "X", cat_a becomes [{"cat_a":"X"}]. The array is sent as its
                    // JSON text.
                    JSONArray cat_a = new JSONArray();
                    JSONObject cat_a_item = new JSONObject();
                    cat_a_item.putOpt("cat_a", category);
                    cat_a.put(cat_a_item);
                    params.put("cat_a", cat_a.toString());
                } catch (JSONException error) {
                    error.printStackTrace();
                }
                break;
            }
        }

        ApiClient.send(activity, "/show/products", params, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                showLoading(false);
                if (getView() != null && response != null) {
                    if (getView().findViewById(R.id.product_frame) != null && response.optString("view").equals("/show/products")) {
                        ProductFragment productFragment = new ProductFragment();
                        if (response.optJSONObject("result") == null) {
                            InformationDialog informationDialog = new InformationDialog(activity);
                            informationDialog.showMessage("Terjadi kesalahan, \nSilahkan coba kembali beberapa saat.", new InformationDialog.Callback() {
                                @Override
                                public void onClose() {

                                }
                            });
                            informationDialog.show();
                        } else {
                        // A missing additional_view becomes an empty array. The product array, the
                        // isMore flag, the params and the category are passed on as received so
                        // that ProductFragment can go on from this request.
                        productFragment.setData(response.optJSONObject("result").optJSONArray("additional_view") != null ? response.optJSONObject("result").optJSONArray("additional_view") : new JSONArray(),
                                response.optJSONObject("result").optJSONArray("product"),
                                params, response.optJSONObject("result").optBoolean("isMore"), category);
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.product_frame, productFragment, "product").addToBackStack(null).commitAllowingStateLoss();
                        }
                    }

                    // The category list from the response is used only while categoryPending is
                    // set. Otherwise the adapter gets an empty array with the current selection.
                    if (categoryPending && categoryAdapter != null) {
                        categoryAdapter.setCategories(response.optJSONObject("result") != null && response.optJSONObject("result").optJSONArray("category") != null ? response.optJSONObject("result").optJSONArray("category") : new JSONArray(), selectedCategory);
                        categoryPending = false;
                    } else if (categoryAdapter != null) {
                        categoryAdapter.setCategories(new JSONArray(), selectedCategory);
                        categoryPending = false;
                    }
                } else if (getView() != null) {
                    // Without a response, an empty, non-paging ProductFragment is still
                    // placed so the frame does not stay on the loading fragment.
                    ProductFragment productFragment = new ProductFragment();
                    productFragment.setData(new JSONArray(), new JSONArray(), params, false, category);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.product_frame, productFragment, "product").addToBackStack(null).commitAllowingStateLoss();
                }

                loading = false;
                // The search bar stays hidden from onCreateView until the first products callback
                // reaches this line.
                searchLayoutContainer.setVisibility(View.VISIBLE);
                if (((PurchaseActivity) activity).getCart() != null) {
                    ((PurchaseActivity) activity).updateCartVisibility();
                } else {
                    ((PurchaseActivity) activity).hideCartLayout();
                }
            }

            @Override
            public void onError(JSONObject response) {
                // As with bundles, only errors tagged for this endpoint are handled, and only
                // while the activity is alive.
                if (!activity.isFinishing() && response.optString("view").equals("/show/products")) {
                    showLoading(false);
                    loading = false;
                    InformationDialog informationDialog = new InformationDialog(activity);
                    informationDialog.showMessage(response.optString("message"), new InformationDialog.Callback() {
                        @Override
                        public void onClose() {

                        }
                    });
                    informationDialog.show();
                }
            }
        });
    }

    /**
     * The cart replaces the whole purchase screen and is added to the back stack, so back returns
     * here.
     */
    private void openCart() {
        CartFragment cartFragment = new CartFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.purchase_main_frame, cartFragment, "cart").addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * true replaces the product frame's content with a LoadingFragment2 tagged "loading_product"
     * and adds a back stack entry. false removes that fragment and pops one entry. Removal is
     * skipped once state is saved or if no such fragment exists.
     */
    private void showLoading(boolean isShown) {
        if (getView() != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            if (isShown) {
                if (getView().findViewById(R.id.product_frame) != null) {
                    transaction.replace(R.id.product_frame, new LoadingFragment2(), "loading_product").addToBackStack(null).commitAllowingStateLoss();
                }
            } else {
                LoadingFragment2 loadingFragment = (LoadingFragment2) activity.getSupportFragmentManager().findFragmentByTag("loading_product");
                if (loadingFragment != null && getView().findViewById(R.id.product_frame) != null && !isStateSaved()) {
                    transaction.remove(loadingFragment).commitAllowingStateLoss();
                    activity.getSupportFragmentManager().popBackStack();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // categoryPending is reset on every view creation, so a recreated view asks for the
        // categories again.
        activity = getActivity();
        categoryPending = true;

        View view = inflater.inflate(R.layout.gp_fragment_purchase_product, container, false);
        LinearLayout cartLayout = (LinearLayout) view.findViewById(R.id.product_total_cart);

        TextView memberName = (TextView) view.findViewById(R.id.member_name);
        TextView memberPhone = (TextView) view.findViewById(R.id.member_phone);
        TextView memberBalance = (TextView) view.findViewById(R.id.member_balance);

        ImageView memberImage = (ImageView) view.findViewById(R.id.member_image);
        // Initialize Variable fragment

        totalItemText = (TextView) view.findViewById(R.id.product_total_item);
        paymentInfoLayout = (LinearLayout) view.findViewById(R.id.container_payment_info);
        totalPriceText = (TextView) view.findViewById(R.id.product_total_price);

        // Initialize Logic
        ((PurchaseActivity) activity).hideCartLayout();
        Picasso.get().load(((PurchaseActivity) activity).getMember().getImage()).transform(new CircleTransform()).into(memberImage);
        memberName.setText(((PurchaseActivity) activity).getMember().getName());
        memberPhone.setText(((PurchaseActivity) activity).getMember().getPhone());
        memberBalance.setText(((PurchaseActivity) activity).getMember().getBalance());

        // The totals row appears only when the cart has items. For example, 3 items show "3 Item",
        // and the price is the PriceCalculator.sumTotals sum formatted by
        // NumberFormatter.formatThousands.
        String totalItems = "" + ((PurchaseActivity) activity).getCart().getCart().length();

        if (((PurchaseActivity) activity).getCart().getCart().length() > 0) {
            paymentInfoLayout.setVisibility(View.VISIBLE);
            totalItemText.setText(totalItems + " Item");
            totalPriceText.setText("Rp. " + NumberFormatter.formatThousands(PriceCalculator.sumTotals(((PurchaseActivity) activity).getCart().getCart())));
        } else {
            paymentInfoLayout.setVisibility(View.GONE);
        }

        RecyclerView categoryRecycler = (RecyclerView) view.findViewById(R.id.product_category_recycler);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter starts empty. Categories arrive with the first products response. INIT-4
        // loads bundles, and every other code loads products.
        categoryAdapter = new ProductCategoryAdapter(activity, new JSONArray(), selectedCategory, new ProductCategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(String type) {
                if (firstLoad) {
                    firstLoad = false;
                    LoadingFragment2 loadingFragment2 = new LoadingFragment2();
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.product_frame, loadingFragment2, "loading_product").addToBackStack(null).commitAllowingStateLoss();
                }
                if (type.equals("INIT-4")) {
                    loadBundles();
                }else loadProducts(type);
            }
        });
        categoryRecycler.setAdapter(categoryAdapter);

        searchLayoutContainer = (LinearLayout) view.findViewById(R.id.search_layout_container);
        // Hidden until a products response has been handled.
        searchLayoutContainer.setVisibility(View.GONE);

        LinearLayout searchLayout = (LinearLayout) view.findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PurchaseSearchFragment searchFragment = new PurchaseSearchFragment();
                // Search replaces the whole purchase screen and is added to the back stack.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.purchase_main_frame, searchFragment, "search_product").addToBackStack(null).commitAllowingStateLoss();
            }
        });

        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCart();
            }
        });

        //dialog for view messages
        try {
            // The messages dialog is shown once per page state. is_view is set to true before
            // showing, so later view creations skip it. The JSONException caught below comes from
            // putOpt.
            if (!((PurchaseActivity) activity).getPageState().optBoolean("is_view")) {
                if (((PurchaseActivity) activity).getPageState().optJSONArray("messages").length() > 0) {
                    ((PurchaseActivity) activity).getPageState().putOpt("is_view", true);
                    MessageListDialog messageListDialog = new MessageListDialog(activity);
                    messageListDialog.setData(activity, "PEMBERITAHUAN", ((PurchaseActivity) activity).getPageState().optJSONArray("messages"), new MessageListDialog.MessageListCallback() {
                        @Override
                        public void onClosed() {

                        }
                    });
                    messageListDialog.show();
                }
            }
        } catch (JSONException error) {
            error.printStackTrace();
        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // A request started before a pause no longer counts as running once the fragment resumes.
        loading = false;
    }

    /**
     * Removes the product, bundle and loading fragments in turn. Each removal is paired with
     * popBackStack and skipped if the fragment is absent or state is already saved. Nothing is
     * done when the frame is empty.
     */
    public void clearFragments() {
        if (activity.getSupportFragmentManager().findFragmentById(R.id.product_frame) != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            Fragment productFragment = activity.getSupportFragmentManager().findFragmentByTag("product");
            if (productFragment != null && !isStateSaved()) {
                transaction.remove(productFragment).commitAllowingStateLoss();
                activity.getSupportFragmentManager().popBackStack();
            }

            transaction = activity.getSupportFragmentManager().beginTransaction();
            Fragment bundleFragment = activity.getSupportFragmentManager().findFragmentByTag("bundle");
            if (bundleFragment != null && !isStateSaved()) {
                transaction.remove(bundleFragment).commitAllowingStateLoss();
                activity.getSupportFragmentManager().popBackStack();
            }

            transaction = activity.getSupportFragmentManager().beginTransaction();
            Fragment loadingFragment = activity.getSupportFragmentManager().findFragmentByTag("loading_product");
            if (loadingFragment != null && !isStateSaved()) {
                transaction.remove(loadingFragment).commitAllowingStateLoss();
                activity.getSupportFragmentManager().popBackStack();
            }
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The item count comes from carts, while the price is summed from the activity's cart. An
     * empty array hides the totals row.
     */
    public void updateTotal(JSONArray carts) {
        if (carts.length() > 0) {
            if (paymentInfoLayout != null) {
                paymentInfoLayout.setVisibility(View.VISIBLE);
            }

            totalItemText.setText(carts.length() + " Item");
            totalPriceText.setText("Rp. " + NumberFormatter.formatThousands(PriceCalculator.sumTotals(((PurchaseActivity) activity).getCart().getCart())));
        } else {
            paymentInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only the field changes. If called before onCreateView, the value becomes the adapter's
     * initial selection. Otherwise it takes effect at the next setCategories call.
     */
    public void setSelectedCategory(String category) {
        selectedCategory = category;
    }
}
