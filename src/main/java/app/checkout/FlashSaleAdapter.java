/*
 * Lists flash-sale products followed by favourite entries in one RecyclerView, choosing each row's
 * layout from a type_view number kept inside the JSON object itself. The constructor merges both
 * arrays into items and tags each product with type 1. getItemViewType, onCreateViewHolder and
 * each holder's bind then all read that same merged list by position. Type 1 rows show price,
 * discount and stock and add the product to the cart on tap; type 2 rows ask the hosting activity
 * to add favourites; any other type gets an empty row.
 */
package app.checkout;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.solrilin.api.CartHelper;
import app.solrilin.api.NumberFormatter;
import app.dialog.PurchaseDialog;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashSaleAdapter extends RecyclerView.Adapter<FlashSaleAdapter.FlashSaleViewHolder> {

    /**
     * Merged list built once in buildItems; an adapter position is an index here, with products
     * first and then favourites.
     */
    private JSONArray items;
    private Context context;

    FlashSaleAdapter(Context context, JSONArray products, JSONArray favoriteProducts) {
        this.context = context;
        buildItems(products, favoriteProducts);
    }

    /**
     * Products go first with type_view set to 1, then favourite objects are appended unchanged, so
     * their own type_view picks their row. Example: 3 products and 2 favourites give 5 items;
     * positions 0 to 2 are product rows and 3 to 4 follow their stored type.
     */
    private void buildItems(JSONArray arr_products, JSONArray arr_favoriteProducts) {
        try {
            JSONArray arr_items = new JSONArray();
            for (int i = 0; i < arr_products.length(); i++)
            {
                // putOpt declares JSONException, which is why this loop sits inside a try block.
                arr_products.optJSONObject(i).putOpt("type_view", 1);
                arr_items.put(arr_products.optJSONObject(i));
            }
            if (arr_favoriteProducts.length() > 0) {
                for (int i = 0; i < arr_favoriteProducts.length(); i++) {
                    arr_items.put(arr_favoriteProducts.optJSONObject(i));
                }
            }
            items = arr_items;
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(FlashSaleViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public FlashSaleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cases mirror the type_view values: 1 gives a product row, 2 gives a favourites-add row,
        // and anything else gives a blank row.
        switch (viewType) {
            case 1:
                return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_flashsale_product, parent, false));
            case 2:
                return new ProductAddViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_flashsale_add, parent, false));
            default:
                return new BlankViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_blank, parent, false));
        }
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public int getItemViewType(int position) {
        // optInt yields 0 when type_view is absent or not a number, which lands in the blank-row
        // case.
        return items.optJSONObject(position).optInt("type_view");
    }

    private class ProductViewHolder extends FlashSaleViewHolder {
        private ImageView picture;
        private TextView title;
        private TextView price;
        private TextView priceDiscount;
        private TextView discount;
        private ProgressBar stockIndicator;
        private TextView stockInfo;

        ProductViewHolder(View view) {
            super(view);
            picture = view.findViewById(R.id.product_picture);
            title = view.findViewById(R.id.product_title);
            price = view.findViewById(R.id.product_price);
            priceDiscount = view.findViewById(R.id.product_price_discount);
            discount = view.findViewById(R.id.product_discount);
            stockIndicator = view.findViewById(R.id.product_stock_indicator);
            stockInfo = view.findViewById(R.id.product_stock_info);
        }
        @Override
        void bind(final int position) {
            final JSONObject item = items.optJSONObject(position);
            // Cancelling first stops an earlier load for a recycled row from finishing into this
            // picture after the new image is requested.
            Picasso.get().cancelRequest(picture);
            Picasso.get().load(item.optString("img_tiny"))
                    .fit()
                    .placeholder(R.drawable.gp_ic_baseline_placeholder)
                    .into(picture);
            title.setText(item.optString("name"));
            // Every price shown in this row comes from the last entry of price_level only.
            JSONArray arr_priceLevel = item.optJSONArray("price_level");
            // Price and discount are compared as strings, so 1000 and 1000.0 count as different
            // and take the discounted branch.
            if (arr_priceLevel.optJSONObject(arr_priceLevel.length() - 1).optString("price").equals(
                    arr_priceLevel.optJSONObject(arr_priceLevel.length() - 1).optString("discount"))) {
                String sPrice = "Rp. " + NumberFormatter.formatThousands(arr_priceLevel.optJSONObject(arr_priceLevel.length() - 1).optString("price"));
                Spannable spannable = new SpannableString(sPrice);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, sPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                price.setText(spannable);
                // INVISIBLE rather than GONE keeps the space these views take in the layout.
                discount.setVisibility(View.INVISIBLE);
                priceDiscount.setVisibility(View.INVISIBLE);
            }
            else {
                String sPrice = "Rp. " + NumberFormatter.formatThousands(arr_priceLevel.optJSONObject(arr_priceLevel.length() - 1).optString("price"));
                Spannable spannable = new SpannableString(sPrice);
                // The regular price is struck through so the discounted price reads as the current
                // one.
                spannable.setSpan(new StrikethroughSpan(), 0, sPrice.length(), 0);
                price.setText(spannable);

                String sPriceDiscount = "Rp. " + NumberFormatter.formatThousands(arr_priceLevel.optJSONObject(arr_priceLevel.length() - 1).optString("discount"));
                priceDiscount.setText(sPriceDiscount);

                double d_price = Double.parseDouble(arr_priceLevel.optJSONObject(arr_priceLevel.length() - 1).optString("price"));
                double d_discount = Double.parseDouble(arr_priceLevel.optJSONObject(arr_priceLevel.length() - 1).optString("discount"));

                // Percent off from price and discount: price 100000 and discount 75000 give (25000
                // / 100000) * 100 = 25, which formatPrice formats before a percent sign is added.
                String sDiscount = NumberFormatter.formatPrice(((d_price - d_discount)/d_price) * 100d) + "%";
                discount.setText(sDiscount);
                discount.setVisibility(View.VISIBLE);
                priceDiscount.setVisibility(View.VISIBLE);
            }
            // Stock
            if (item.has("stock")) {
                stockIndicator.setVisibility(View.VISIBLE);
                stockInfo.setVisibility(View.VISIBLE);
                // The bar's max is all_stock and its progress is stock, so 30 left out of 120
                // fills a quarter; a missing all_stock reads as 0.
                stockIndicator.setMax(item.optInt("all_stock"));
                stockIndicator.setProgress(item.optInt("stock"));
                // The text depends only on stock: above 0 shows the available string, and 0 or
                // below shows the out-of-stock string.
                if (item.optInt("stock") > 0) {
                    stockInfo.setText(R.string.gp_flashsale_available);
                }
                else {
                    stockInfo.setText(R.string.gp_flashsale_out_of_stock);
                }
            }
            else {
                // Rows without a stock key hide both views. Every bind sets visibility again
                // because the holder may have shown stock for another item.
                stockIndicator.setVisibility(View.GONE);
                stockInfo.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped product's JSON object goes to the cart helper with the flag true;
                    // all three dialog callbacks are left empty here.
                    CartHelper.addToCart(context, item, true, new CartHelper.DialogListener() {
                        @Override
                        public void onReady(PurchaseDialog dialog) {

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                }
            });
        }
    }

    /**
     * Row for type 2 favourite entries: shows the entry's title and, on tap, asks the hosting
     * screen to add favourites to the cart.
     */
    private class ProductAddViewHolder extends FlashSaleViewHolder {
        private TextView title;

        ProductAddViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.product_add_title);
        }

        @Override
        void bind(int position) {
            title.setText(items.optJSONObject(position).optString("title"));
            // The cast needs the adapter's context to be a PurchaseActivity; any other context
            // throws ClassCastException on tap.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PurchaseActivity) context).addFavoritesToCart();
                }
            });
        }
    }

    public abstract class FlashSaleViewHolder extends RecyclerView.ViewHolder {
        public FlashSaleViewHolder(View view) {
            super(view);
        }

        abstract void bind(final int position);
    }

    class BlankViewHolder extends FlashSaleViewHolder {
        BlankViewHolder(View view) {
            super(view);
        }
        @Override
        void bind(final int position) { }
    }
}
