/*
 * Shows products for either the product screen or the search screen, chosen by the source string,
 * from a JSONArray whose objects carry a type field: 1 for an empty placeholder, 2 for a product
 * and 3 for a reload row. setProducts replaces the whole list and installs a linear or grid layout
 * manager on the owning fragment's RecyclerView. updateProducts appends a further page, and
 * addReloadItem adds a trailing reload row. Product rows wire their buy button to
 * BuyClickListener, whose callback later edits items and notifies this adapter. The context must
 * be a PurchaseActivity, since fragments and the screen size are read through it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ZoomImageDialog;
import app.solrilin.api.NumberFormatter;
import app.purchase.ProductFragment;
import app.purchase.SearchProductFragment;

import com.squareup.picasso.Picasso;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.BaseViewHolder> {
    /**
     * Package-visible so BuyClickListener and BuyResultCallback can read context and source and
     * replace items.
     */
    Context context;
    JSONArray items;
    String source;
    /**
     * Row type codes, stored in each item's type field and returned as view types.
     */
    private final int
            typeEmpty = 1,
            typeProduct = 2,
            typeReload = 3;

    /**
     * Starts with a single empty row and no notify, since nothing is bound yet. This already runs
     * applyLayoutManager, so a fragment registered for the source, if present, gets a linear
     * layout.
     */
    public ProductListAdapter(Context context, String source) {
        this.context = context;
        this.source = source;
        setProducts(new JSONArray(), new JSONArray(), false);
    }

    /**
     * Looks up the fragment tagged search_product when source is search_product, and the one
     * tagged product otherwise, then sets the layout manager on its RecyclerView. If that fragment
     * or its RecyclerView is absent, nothing changes.
     */
    private void applyLayoutManager(RecyclerView.LayoutManager layoutManager) {
        if (source.equals("search_product")) {
            SearchProductFragment searchProductFragment = (SearchProductFragment) ((PurchaseActivity) context)
                    .getSupportFragmentManager()
                    .findFragmentByTag("search_product");
            if (searchProductFragment != null) {
                if (searchProductFragment.getRecyclerView() == null) return;
                searchProductFragment.getRecyclerView().setLayoutManager(layoutManager);
            }
        } else {
            ProductFragment productFragment = (ProductFragment) ((PurchaseActivity) context)
                    .getSupportFragmentManager()
                    .findFragmentByTag("product");
            if (productFragment != null) {
                if (productFragment.getRecyclerView() == null) return;
                productFragment.getRecyclerView().setLayoutManager(layoutManager);
            }
        }
    }

    /**
     * Appends a page. Existing type 2 rows are kept, so empty and reload rows drop out. Each
     * incoming object that has img_tiny is then tagged type 2 in place and added after them, and
     * others are skipped. For example, two products plus a reload row, followed by three new
     * objects of which one lacks img_tiny, gives four rows.
     */
    public void updateProducts(JSONArray products) {
        try {
            JSONArray newProducts = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                if (items.optJSONObject(i).optInt("type") == typeProduct) {
                    newProducts.put(items.optJSONObject(i));
                }
            }

            for (int i = 0; i < products.length(); i++) {
                if (products.optJSONObject(i).has("img_tiny")) {
                    products.optJSONObject(i).putOpt("type", typeProduct);
                    newProducts.put(products.optJSONObject(i));
                }
            }

            items = newProducts;

            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds at most one reload row, at the end; a second call while one is present does nothing.
     * The next updateProducts removes it again, since it keeps only type 2 rows.
     */
    public void addReloadItem() {
        try {
            boolean hasReload = false;
            for (int i = 0; i < items.length(); i++) {
                if (items.optJSONObject(i).optInt("type") == typeReload) {
                    hasReload = true;
                    break;
                }
            }

            if (!hasReload) {
                JSONObject tmp = new JSONObject();
                tmp.putOpt("type", typeReload);
                items.put(tmp);
                notifyItemInserted(items.length() - 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public int getItemViewType(int position) {
        // An object without a type gives 0, which onCreateViewHolder's default maps to the empty
        // layout.
        return items.optJSONObject(position).optInt("type");
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Product rows use one layout for the product source and another for search; unknown types
        // fall back to the empty layout.
        switch (viewType) {
            case typeProduct:
                if (source.equals("product")) {
                    return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_purchase_product, parent, false));
                } else {
                    return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_search_product, parent, false));
                }
            case typeEmpty:
                return new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_empty_view, parent, false));
            case typeReload:
                return new ReloadViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_reload, parent, false));
            default:
                return new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_empty_view, parent, false));
        }
    }

    /**
     * Replaces the whole list. With no pinned products, the list becomes one empty row in a linear
     * layout, whatever products holds, and a null pinnedProducts counts as empty. Otherwise
     * products are copied first, keeping whatever type they carry, followed by pinnedProducts
     * tagged type 2 in place, and a grid is used. Passing notify as false leaves the redraw to the
     * caller.
     */
    public void setProducts(JSONArray products, JSONArray pinnedProducts, boolean notify) {
        if (pinnedProducts == null) pinnedProducts = new JSONArray();
        JSONArray newProducts = new JSONArray();
        RecyclerView.LayoutManager layoutManager;
        try {
            if (pinnedProducts.length() == 0) {
                JSONObject customItem = new JSONObject();
                customItem.putOpt("type", typeEmpty);
                newProducts.put(customItem);
                layoutManager = new LinearLayoutManager(context);
            } else {
                if (products.length() > 0) {
                    for (int i = 0; i < products.length(); i++) {
                        newProducts.put(products.optJSONObject(i));
                    }
                }
                for (int i = 0; i < pinnedProducts.length(); i++) {
                    pinnedProducts.optJSONObject(i).putOpt("type", typeProduct);
                    newProducts.put(pinnedProducts.optJSONObject(i));
                }

                // Column counts come from the screen width in pixels.
                int screenWidth = ((PurchaseActivity) context).getScreenSize().x;
                if (source.equals("product")) {
                    // For the product source, the count is two thirds of the width divided by 250
                    // columns, at least 1. For example, 1080 gives (1080 - 360) / 250 = 2.
                    int gridCount = (screenWidth - (screenWidth / 3)) / 250;
                    if (gridCount == 0) gridCount = 1;
                    layoutManager = new GridLayoutManager(context, gridCount);
                } else {
                    // For search, the count is width / 300, and anything below 2 becomes 2. For
                    // example, 1080 gives 3, while 480 gives 1 and so 2.
                    int gridCount = screenWidth / 300;
                    if (gridCount == 0 || gridCount == 1) gridCount = 2;
                    layoutManager = new GridLayoutManager(context, gridCount);
                }
            }
            applyLayoutManager(layoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so items ends as the rows built up to that point,
            // which may be only part of the list.
            items = newProducts;
        }
        if (notify) notifyDataSetChanged();
    }

    /**
     * Draws a product row. For an object without img_tiny, it clears every field so a recycled
     * view shows a blank card.
     */
    class ProductViewHolder extends BaseViewHolder {
        private TextView title, price, priceDiscount, discount, buy;
        private ImageView picture;
        private LinearLayout favouriteContainer, discountContainer;

        ProductViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.product_title);
            price = itemView.findViewById(R.id.product_price);
            priceDiscount = itemView.findViewById(R.id.product_price_discount);
            discount = itemView.findViewById(R.id.product_discount);
            buy = itemView.findViewById(R.id.product_buy);
            picture = itemView.findViewById(R.id.product_picture);
            favouriteContainer = itemView.findViewById(R.id.product_favourite);
            discountContainer = itemView.findViewById(R.id.discount_container);
        }

        @Override
        void bind(int position) {
            // The click listeners below capture this object, so they act on this row's product
            // even if items is later replaced.
            JSONObject product = items.optJSONObject(position);
            if (product.has("img_tiny")) {
                title.setText(product.optString("name"));
                // Cancelling first stops an earlier load for this recycled ImageView from landing
                // after the new one.
                Picasso.get().cancelRequest(picture);
                Picasso.get().load(product.optString("img_tiny")).fit().placeholder(R.drawable.gp_ic_baseline_placeholder).into(picture);
                // Both branches set visibility so a recycled row never keeps another product's
                // favourite marker.
                if (product.optBoolean("is_favourite")) {
                    favouriteContainer.setVisibility(View.VISIBLE);
                } else {
                    favouriteContainer.setVisibility(View.GONE);
                }

                // price
                JSONArray priceLevel = product.optJSONArray("price_level");
                // Only the last price_level entry is shown, and no price view is set when the
                // array is empty.
                if (priceLevel.length() > 0) {
                    // Price and discount are compared as strings; equal means no reduction. In
                    // that case the price is bold and the discount views are hidden, with
                    // INVISIBLE keeping the discounted price's space in the layout.
                    if (priceLevel.optJSONObject(priceLevel.length() - 1).optString("price")
                            .equals(priceLevel.optJSONObject(priceLevel.length() - 1).optString("discount"))) {
                        String priceString = "Rp. " + NumberFormatter.formatThousands(priceLevel.optJSONObject(priceLevel.length() - 1).optString("price"));
                        SpannableString sb = new SpannableString(priceString);
                        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                        sb.setSpan(boldSpan, 0, priceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        price.setText(sb);

                        discountContainer.setVisibility(View.GONE);
                        priceDiscount.setVisibility(View.INVISIBLE);
                    } else {
                        // With a reduction, the normal price is struck through and the discounted
                        // price is shown beside it.
                        String priceString = "Rp. " + NumberFormatter.formatThousands(priceLevel.optJSONObject(priceLevel.length() - 1).optString("price"));
                        SpannableString sb = new SpannableString(priceString);
                        StrikethroughSpan st = new StrikethroughSpan();
                        sb.setSpan(st, 0, priceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        price.setText(sb);

                        priceString = "Rp. " + NumberFormatter.formatThousands(priceLevel.optJSONObject(priceLevel.length() - 1).optString("discount"));
                        priceDiscount.setText(priceString);

                        // The percentage off is (price - discount) / price * 100. For price 20000
                        // and discount 15000, that is 5000 / 20000 * 100 = 25, shown through
                        // formatPrice with a percent sign.
                        double discountPercentage = Double.parseDouble(priceLevel.optJSONObject(priceLevel.length() - 1).optString("price"));
                        discountPercentage = discountPercentage - Double.parseDouble(priceLevel.optJSONObject(priceLevel.length() - 1).optString("discount"));
                        discountPercentage = discountPercentage / Double.parseDouble(priceLevel.optJSONObject(priceLevel.length() - 1).optString("price"));
                        discountPercentage = discountPercentage * 100;
                        String discountString = NumberFormatter.formatPrice(discountPercentage) + "%";
                        discount.setText(discountString);

                        discountContainer.setVisibility(View.VISIBLE);
                        priceDiscount.setVisibility(View.VISIBLE);
                    }
                }

                // Tapping the picture opens a zoom dialog on the larger img_big URL.
                picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ZoomImageDialog zoomImageDialog = new ZoomImageDialog(context);
                        zoomImageDialog.setImageUrl(product.optString("img_big"));
                        zoomImageDialog.show();
                    }
                });

                // The listener keeps the position from this bind, which BuyResultCallback later
                // uses to remove or redraw the row.
                buy.setOnClickListener(new BuyClickListener(ProductListAdapter.this, product, position));
            } else {
                // Every field and listener is reset, since this holder may have shown a product
                // before.
                title.setText("");
                Picasso.get().cancelRequest(picture);
                picture.setImageResource(R.drawable.gp_ic_baseline_placeholder);
                price.setText("");
                favouriteContainer.setVisibility(View.GONE);
                discountContainer.setVisibility(View.GONE);
                priceDiscount.setVisibility(View.INVISIBLE);
                picture.setOnClickListener(null);
                buy.setOnClickListener(null);
            }
        }
    }

    /**
     * Empty and reload rows only show their inflated layout, so bind has nothing to fill.
     */
    private class EmptyViewHolder extends BaseViewHolder {

        EmptyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(int position) {

        }
    }

    private class ReloadViewHolder extends BaseViewHolder {

        ReloadViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(int position) {

        }
    }

    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(int position);
    }
}
