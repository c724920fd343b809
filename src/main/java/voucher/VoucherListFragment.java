/*
 * Lists vouchers for a purchase and lets the user claim or apply one. setVoucherData must be
 * called before the view is created; without data an error page is shown instead. Claiming posts
 * to /post/exchange_voucher, then goes back and reloads the confirmation fragment's voucher list.
 * Using a voucher posts the cart's products and additional data with the chosen voucher to
 * /post/voucher, passes the server result to the listener and goes back. Every helper casts the
 * host activity to PurchaseActivity and toggles its loading state around each call.
 */
package voucher;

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

import app.adapters.VoucherAdapter;
import app.dialog.InformationDialog;
import app.solrilin.api.ApiClient;
import app.solrilin.api.CartHelper;
import app.purchase.PurchaseConfirmationFragment;

import java.util.HashMap;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONObject;

public class VoucherListFragment extends Fragment {

    /**
     * Receives the result of applying a voucher to the cart.
     */
    public interface VoucherSelectListener {
        /**
         * Receives the "result" object of a successful apply call. optJSONObject gives null when
         * that key is absent.
         */
        void onVoucherSelected(JSONObject cartData);
    }

    private FragmentActivity activity;
    private View rootview;

    private JSONObject voucherData;
    private VoucherSelectListener listener;

    private View buildVoucherList(LayoutInflater inflater, ViewGroup container) {
        rootview = inflater.inflate(R.layout.gp_fragment_voucher, container, false);
        // The cast needs the layout's root view to be the RecyclerView itself.
        RecyclerView voucherList = (RecyclerView) rootview;
        voucherList.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter's claim and use callbacks lead to exchangeVoucher and submitVoucher.
        voucherList.setAdapter(new VoucherAdapter(activity, voucherData, new VoucherAdapter.VoucherListener() {
            @Override
            public void onVoucherClaim(JSONObject data) {
                exchangeVoucher(data);
            }

            @Override
            public void onVoucherUse(JSONObject data) {
                submitVoucher(data);
            }
        }));
        return rootview;
    }

    private void exchangeVoucher(JSONObject voucherExchanged) {
        ((PurchaseActivity) activity).setLoading(true);
        final HashMap<String, String> params = new HashMap<>();

        // custNo and retail_id both carry the member id, and the point value, voucher and
        // reference ids come from the clicked voucher.
        params.put("custNo", ((PurchaseActivity) activity).getMember().getId());
        params.put("pointValue", voucherExchanged.optString("value"));
        params.put("id_voucher", voucherExchanged.optString("id_voucher"));
        params.put("status_ref", voucherExchanged.optString("status_ref"));
        params.put("id_ref", voucherExchanged.optString("id_ref"));
        params.put("type_voucher", voucherExchanged.optString("type_voucher"));
        params.put("retail_id", ((PurchaseActivity) activity).getMember().getId());
        params.put("wholesaler_id", ((PurchaseActivity) activity).getMember().getWholesalerId());

        ApiClient.send(activity, "/post/exchange_voucher", params, new ApiClient.ResponseListener() {

            @Override
            public void onSuccess(JSONObject data) {
                ((PurchaseActivity) activity).setLoading(false);
                // Looked up by the "confirmation" tag. When that fragment is absent, a successful
                // claim only clears the loading state.
                PurchaseConfirmationFragment purchaseFragment = (PurchaseConfirmationFragment) activity.getSupportFragmentManager().findFragmentByTag("confirmation");

                if (purchaseFragment != null) {
                    // Leaves this list first and then reloads the confirmation fragment's
                    // vouchers, so the user returns to an updated list.
                    activity.onBackPressed();
                    purchaseFragment.loadVoucherList();
                }
            }

            @Override
            public void onError(JSONObject data) {
                ((PurchaseActivity) activity).setLoading(false);
                // The error dialog appears only when the response view matches ApiClient.view or
                // is "/unknown". Other errors just clear the loading state.
                if (ApiClient.view.equals(data.optString("view")) || data.optString("view").equals("/unknown")) {
                    InformationDialog dialog = new InformationDialog(activity);
                    dialog.showMessage(data.optString("message"), new InformationDialog.Callback() {
                        @Override
                        public void onClose() {}
                    });
                    dialog.show();
                }
            }
        });
    }

    private void submitVoucher(JSONObject voucherData) {
        ((PurchaseActivity) activity).setLoading(true);
        final HashMap<String, String> params = new HashMap<>();
        params.put("retail_id", ((PurchaseActivity) activity).getMember().getId());
        params.put("wholesaler_id", ((PurchaseActivity) activity).getMember().getWholesalerId());
        // The parameter shadows the field here: this.voucherData is the cart data passed to
        // setVoucherData, and the parameter is the chosen voucher.
        params.put("products", CartHelper.toCartPayload(this.voucherData.optJSONArray("products")).toString());
        // The cart data must hold an "additional" object, because optJSONObject returns null
        // without it and toString is called on the result.
        params.put("additional", this.voucherData.optJSONObject("additional").toString());
        params.put("voucher_data", voucherData.toString());

        ApiClient.send(activity, "/post/voucher", params, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject data) {
                ((PurchaseActivity) activity).setLoading(false);
                // The listener is called, and the screen closed, only when the returned view
                // matches ApiClient.view; any other success only clears loading.
                if (ApiClient.view.equals(data.optString("view"))) {
                    listener.onVoucherSelected(data.optJSONObject("result"));
                    activity.onBackPressed();
                }
            }

            @Override
            public void onError(JSONObject data) {
                ((PurchaseActivity) activity).setLoading(false);
                if (ApiClient.view.equals(data.optString("view")) || data.optString("view").equals("/unknown")) {
                    InformationDialog dialog = new InformationDialog(activity);
                    dialog.showMessage(data.optString("message"), new InformationDialog.Callback() {
                        @Override
                        public void onClose() {}
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Must run before onCreateView, which picks the error page or the list from voucherData. A
     * listener is also needed before a voucher can be applied.
     */
    public void setVoucherData(JSONObject voucherData, VoucherSelectListener listener) {
        this.voucherData = voucherData;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored here and used by the helpers, which only run from list callbacks after the view
        // exists.
        activity = getActivity();
        if (voucherData == null) {
            rootview = inflater.inflate(R.layout.gp_fragment_error_page, container, false);
            ((TextView) rootview.findViewById(R.id.error_title)).setText(R.string.gp_error_title);
            ((ImageView) rootview.findViewById(R.id.error_image)).setImageResource(R.drawable.gp_ic_baseline_visibility_off);
        } else {
            rootview = buildVoucherList(inflater, container);
        }
        return rootview;
    }
}
