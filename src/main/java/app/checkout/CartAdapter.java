/*
 * Drives a RecyclerView of the PurchaseActivity cart: each JSON cart line becomes an item row, and
 * one footer row always follows. The adapter keeps no copy of the cart; the view type, the count
 * and every bind call cart(), which reads the activity's live JSONArray. Removing a line or
 * clearing the cart goes through the Listener, and editing a line goes through
 * CartHelper.addToCart. Each of these then calls notifyDataSetChanged, so the rows are rebuilt
 * from the changed cart. Checkout hands a payload built from the cart to the activity, or shows a
 * notice when the cart is empty.
 */
package app.checkout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.dialog.ConfirmationDialog;
import app.dialog.InformationDialog;
import app.dialog.PurchaseDialog;
import app.solrilin.api.CartHelper;
import app.solrilin.api.NumberFormatter;
import app.solrilin.api.PriceCalculator;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cart screen list: one row per cart line (tap to change it, button to remove it), then a footer
 * with the total, "clear cart" and "checkout". The lines are read from the activity's cart on every
 * bind, so changes made through the listener show after the adapter refreshes.
 */
public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Implemented by the host, which must change the cart itself; the adapter only redraws
     * afterwards.
     */
    public interface Listener {
        void onClearCart();
        void onRemoveItem(String productId);
    }

    /**
     * View types: cart lines use TYPE_ITEM, and the single trailing row uses TYPE_FOOTER.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final Listener listener;

    public CartAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The context must be a PurchaseActivity, or this cast throws ClassCastException; the cart is
     * fetched again on every call, so it is never stale.
     */
    private JSONArray cart() {
        return ((PurchaseActivity) context).getCart().getCart();
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty cart still shows a count of 1, with the total
        // and the buttons.
        return cart().length() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the cart length are lines; for a 3-line cart, positions 0 to 2 are items
        // and position 3 is the footer.
        return position < cart().length() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_ITEM) {
            return new ItemHolder(inflater.inflate(R.layout.gp_item_cart, parent, false));
        }
        return new FooterHolder(inflater.inflate(R.layout.gp_item_cart_footer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class, set by onCreateViewHolder from the view type, decides which bind
        // runs; an item binds the JSON line at the same position.
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).bind(cart().optJSONObject(position));
        } else {
            ((FooterHolder) holder).bind();
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView name;
        private final TextView quantity;
        private final TextView price;
        private final TextView remove;

        ItemHolder(View view) {
            super(view);
            image = view.findViewById(R.id.cart_item_image);
            name = view.findViewById(R.id.cart_item_name);
            quantity = view.findViewById(R.id.cart_item_quantity);
            price = view.findViewById(R.id.cart_item_price);
            remove = view.findViewById(R.id.cart_item_remove);
        }

        void bind(final JSONObject item) {
            // Picasso shows the placeholder until img_tiny loads and fits the image to the view's
            // size.
            Picasso.get().load(item.optString("img_tiny")).fit().placeholder(R.drawable.gp_ic_baseline_placeholder).into(image);
            name.setText(item.optString("name"));
            // The unit label is the text of the unit_level entry whose id equals the line's
            // unitID; if no entry matches or the array is missing, it stays empty, e.g. "2 "
            // instead of "2 box".
            String unit = "";
            JSONArray levels = item.optJSONArray("unit_level");
            for (int i = 0; levels != null && i < levels.length(); i++) {
                if (levels.optJSONObject(i).optString("id").equals(item.optString("unitID"))) {
                    unit = levels.optJSONObject(i).optString("text");
                }
            }
            quantity.setText(item.optString("quantity") + " " + unit);
            // The shown price is the discounted line price from PriceCalculator, grouped in
            // thousands after the "Rp. " prefix.
            price.setText("Rp. " + NumberFormatter.formatThousands(PriceCalculator.calculateDiscountPrice(item)));
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener removes the line by product_id; the refresh right after rereads
                    // the cart, so the row disappears only if the host really removed it.
                    listener.onRemoveItem(item.optString("product_id"));
                    notifyDataSetChanged();
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row reopens the purchase dialog for that line; only dismissing it
                    // triggers a refresh, so changes saved there appear when the dialog closes.
                    CartHelper.addToCart(context, item, false, new CartHelper.DialogListener() {
                        @Override
                        public void onReady(PurchaseDialog purchaseDialog) {
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onDismiss() {
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        private final TextView total;
        private final TextView clear;
        private final TextView checkout;

        FooterHolder(View view) {
            super(view);
            total = view.findViewById(R.id.cart_footer_total);
            clear = view.findViewById(R.id.cart_footer_clear);
            checkout = view.findViewById(R.id.cart_footer_checkout);
        }

        void bind() {
            // The footer total is summed over the whole live cart at every bind, so it follows any
            // change made through the item rows.
            total.setText("Rp. " + NumberFormatter.formatThousands(PriceCalculator.sumTotals(cart())));
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmationDialog dialog = new ConfirmationDialog(context);
                    // Only the confirm path (onNext) clears the cart and redraws; the other two
                    // callbacks leave everything as it is.
                    dialog.setMessage("Apakah anda yakin ingin mengosongkan keranjang belanja?", new ConfirmationDialog.Callback() {
                        @Override
                        public void onDenied() {
                        }

                        @Override
                        public void onParent() {
                        }

                        @Override
                        public void onNext() {
                            listener.onClearCart();
                            notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                }
            });
            checkout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty cart stops the checkout with an information dialog, and
                    // loadConfirmation is not called.
                    if (cart().length() == 0) {
                        InformationDialog dialog = new InformationDialog(context);
                        dialog.showMessage("Keranjang belanja anda masih kosong", new InformationDialog.Callback() {
                            @Override
                            public void onClose() {
                            }
                        });
                        dialog.show();
                        return;
                    }
                    ((PurchaseActivity) context).loadConfirmation(null, CartHelper.toCartPayload(cart()));
                }
            });
        }
    }
}
