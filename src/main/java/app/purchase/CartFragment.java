/*
 * Shows the member header and cart list for the hosting PurchaseActivity. On view creation it asks
 * the activity to hide its cart layout, fills name, phone, balance and picture from the cart's
 * member JSON, and attaches a CartAdapter whose listener rewrites the cart array. Each edit
 * follows the same order: replace the "cart" array in the cart JSON, update the cart balloon, then
 * save. This keeps the balloon and the stored copy in step with the in-memory cart.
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

import app.checkout.CartAdapter;
import app.solrilin.api.CircleTransform;
import app.solrilin.api.NumberFormatter;

import com.squareup.picasso.Picasso;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends Fragment {

    /**
     * Set in onCreateView and read later by the adapter callbacks. Every use casts it to
     * PurchaseActivity, so any other host activity causes a ClassCastException.
     */
    private FragmentActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        activity = getActivity();
        View view = inflater.inflate(R.layout.gp_fragment_cart, container, false);
        TextView name = (TextView) view.findViewById(R.id.member_name);
        TextView phone = (TextView) view.findViewById(R.id.member_phone);
        TextView balance = (TextView) view.findViewById(R.id.member_balance);
        ImageView image = (ImageView) view.findViewById(R.id.member_image);
        ((PurchaseActivity) activity).hideCartLayout();
        // Member fields are read with optString, which returns an empty string rather than null
        // for a missing key. The picture passes through CircleTransform before it reaches the
        // ImageView.
        Picasso.get().load(((PurchaseActivity) activity)
                                        .getCart()
                                        .getMember()
                                        .optString("image"))
                        .transform(new CircleTransform()).into(image);
        name.setText(((PurchaseActivity) activity)
                .getCart()
                .getMember()
                .optString("name"));
        phone.setText(NumberFormatter.toLocalPhone(((PurchaseActivity) activity)
                .getCart()
                .getMember()
                .optString("phone")));
        // Shown as the literal "Rp. " prefix followed by the balance string from the member JSON,
        // formatted by formatThousands.
        balance.setText("Rp. "+ NumberFormatter.formatThousands(((PurchaseActivity) activity)
                                     .getCart()
                                     .getMember()
                                     .optString("balance")));
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.cart_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new CartAdapter(getActivity(), new CartAdapter.Listener() {
            @Override
            public void onClearCart() {
                // Clearing stores a new empty array under "cart" instead of emptying the old array
                // in place.
                JSONArray array = new JSONArray();
                try {
                    ((PurchaseActivity) activity).getCart().getJson().putOpt("cart", array);
                    ((PurchaseActivity) activity).updateCartBalloon();
                    ((PurchaseActivity) activity).saveCart();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onRemoveItem(String productId) {
                try {
                    // Builds a filtered copy rather than removing in place. Every item whose
                    // product_id equals productId is dropped, so several entries for the same
                    // product all go at once, and the remaining items keep their order.
                    JSONArray cart = new JSONArray();
                    for (int i = 0; i < ((PurchaseActivity) activity).getCart().getCart().length(); i++) {
                        JSONObject item = ((PurchaseActivity) activity).getCart().getCart().optJSONObject(i);
                        if (!item.optString("product_id").equals(productId)) {
                            cart.put(item);
                        }
                    }
                    ((PurchaseActivity) activity).getCart().getJson().putOpt("cart", cart);
                    ((PurchaseActivity) activity).updateCartBalloon();
                    ((PurchaseActivity) activity).saveCart();
                } catch (JSONException e) {
                    // putOpt is the only call here that can throw. If it does, the balloon update
                    // and the save are skipped.
                    e.printStackTrace();
                }
            }
        }));

        return view;
    }
}
