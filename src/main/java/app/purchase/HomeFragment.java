/*
 * Shows the purchase home page: a product list built from the array passed to setProducts, or an
 * error page when none was set before the view is created. Building the list view also registers a
 * "home" data listener with the hosting PurchaseActivity and wires the next button to the product
 * catalog. It then shows at most one round of notice and promo dialogs, driven by flags in the
 * activity's shared page state and advertisement objects. The host must be a PurchaseActivity,
 * since its methods are reached through casts.
 */
package app.purchase;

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

import app.checkout.HomeAdapter;
import app.dialog.AdvertisementDialog;
import app.dialog.MessageListDialog;
import app.solrilin.api.ApiClient;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private FragmentActivity activity;
    private JSONArray products;
    private RecyclerView recyclerView;
    private HomeAdapter productAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        activity = getActivity();

        return products == null ? buildErrorView(inflater, container) : buildHomeView(inflater, container);
    }

    private View buildErrorView(LayoutInflater inflater, ViewGroup container) {
        View homeView = inflater.inflate(R.layout.gp_fragment_error_page, container, false);

        ((TextView) homeView.findViewById(R.id.error_title)).setText(R.string.gp_error_title);
        ((ImageView) homeView.findViewById(R.id.error_image)).setImageResource(R.drawable.gp_ic_baseline_visibility_off);

        return homeView;
    }

    private View buildHomeView(LayoutInflater inflater, ViewGroup container) {
        View homeView = inflater.inflate(R.layout.gp_fragment_home, container, false);
        recyclerView = homeView.findViewById(R.id.home_recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        ((PurchaseActivity) activity).setDataListener(new PurchaseActivity.DataListener() {
            @Override
            public void onSync() {
                // Reloads only while this fragment is shown, so a sync that reaches a hidden home
                // page triggers no load.
                if (isVisible()) {
                    ((PurchaseActivity) activity).loadHome();
                }
            }

            @Override
            public void onData(JSONObject response) {
                // Only the field is replaced. The list on screen keeps the items given to the
                // adapter when it was built, and the new array is used the next time this view is
                // built.
                products = response.optJSONArray("result");
            }
        }, "home");

        // Set up recycler view adapter
        productAdapter = new HomeAdapter(getActivity());
        productAdapter.setItems(products);
        recyclerView.setAdapter(productAdapter);

        homeView.findViewById(R.id.home_next_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.view = "";

                PurchaseProductFragment productFragment = new PurchaseProductFragment();
                // The catalog opens with the preset category "INIT-3" and is added to the back
                // stack, so pressing back returns to this page.
                productFragment.setSelectedCategory("INIT-3");
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.purchase_main_frame, productFragment, "root_product").addToBackStack(null).commit();
            }
        });

        try {
            // The notice list is shown only while "is_view" is false and there is at least one
            // message. Marking it viewed first means later rebuilds skip straight to the promo
            // dialog. The promo dialog opens only after the notices are closed, so the two never
            // appear together.
            if (((PurchaseActivity) activity).getPageState().optBoolean("is_view") == false && ((PurchaseActivity) activity).getPageState().optJSONArray("messages").length() > 0) {
                ((PurchaseActivity) activity).getPageState().putOpt("is_view", true);
                MessageListDialog messageListDialog = new MessageListDialog(activity);
                messageListDialog.setData(activity, "PEMBERITAHUAN", ((PurchaseActivity) activity).getPageState().optJSONArray("messages"), new MessageListDialog.MessageListCallback() {
                    @Override
                    public void onClosed() {
                        showPromoDialog();
                    }
                });
                messageListDialog.show();
            }
            else {
                showPromoDialog();
            }

            if (((PurchaseActivity) activity).getCart() != null) {
                ((PurchaseActivity) activity).updateCartVisibility();
            }
            else {
                ((PurchaseActivity) activity).hideCartLayout();
            }
        } catch (JSONException e) {
            // putOpt declares JSONException, which is why this block catches it. If it throws, the
            // cart layout update below is skipped.
            e.printStackTrace();
        }

        return homeView;
    }

    private void showPromoDialog() {
        try {
            // The "show" flag is cleared before the dialog opens, so each advertisement object is
            // displayed once however often the home view is rebuilt.
            if (((PurchaseActivity) activity).getAdvertisement() != null && ((PurchaseActivity) activity).getAdvertisement().optBoolean("show")) {
                ((PurchaseActivity) activity).getAdvertisement().putOpt("show", false);
                AdvertisementDialog advertisementDialog = new AdvertisementDialog(activity);
                advertisementDialog.setData(activity, ((PurchaseActivity) activity).getAdvertisement().optJSONArray("data"));
                advertisementDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProducts(JSONArray products) {
        this.products = products;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter exists only if the list view was built; on the error page there is nothing
        // to detach.
        if (productAdapter != null) {
            productAdapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

}
