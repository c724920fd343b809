/*
 * Lists purchasable bundles in a RecyclerView hosted by a PurchaseActivity and lets the user buy
 * one. The constructor wraps each bundle in a row tagged as a product, or adds a single empty row
 * when there are none. It also picks a grid or linear layout manager and sets it on the recycler
 * view of the fragment tagged "bundle". Tapping buy opens a bundle dialog: a limited bundle goes
 * to the activity's confirmation flow, and any other bundle is fetched from the server and its
 * products are merged into the activity's cart. The context must be a PurchaseActivity, because it
 * is cast to one throughout.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.solrilin.api.ApiClient;
import app.solrilin.api.NumberFormatter;

import com.squareup.picasso.Picasso;

import app.dialog.BundleDialog;
import app.dialog.InformationDialog;
import app.dialog.ZoomImageDialog;

import java.util.HashMap;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.purchase.BundleFragment;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductBaseViewHolder> {
    private Context context;
    private JSONArray items;

    /**
     * Row tags that also serve as view types. A tag of 0 from a missing field, or any unknown
     * value, gets the empty layout through the default case.
     */
    private final int typeEmpty = 1;
    private final int typeProduct = 2;

    public ProductAdapter(Context context, JSONArray items) {
        this.context = context;
        loadItems(items);
    }

    /**
     * Looks up the fragment by tag on each call. If the fragment is absent or has no recycler view
     * yet, the manager is dropped and the list keeps whatever layout manager it already has.
     */
    private void applyLayoutManager(RecyclerView.LayoutManager manager) {
        BundleFragment fragment = (BundleFragment) ((PurchaseActivity) context).getSupportFragmentManager().findFragmentByTag("bundle");
        if (fragment != null && fragment.getRecyclerView() != null) {
            fragment.getRecyclerView().setLayoutManager(manager);
        }
    }

    /**
     * Requests the products of one bundle and merges them into the cart. Loading is switched on
     * here and switched off in both callbacks, so every exit path must keep its setLoading(false).
     */
    private void addBundleToCart(final JSONObject obj) {
        ((PurchaseActivity) context).setLoading(true);

        // The request identifies the wholesaler, the member's own id as retailer, and the bundle.
        HashMap<String, String> params = new HashMap<>();
        params.put("wholesaler_id", ((PurchaseActivity) context).getMember().getWholesalerId());
        params.put("retail_id", ((PurchaseActivity) context).getMember().getId());
        params.put("id_bundle", obj.optString("id_bundle"));

        ApiClient.send(context, "/get/bundles", params, new ApiClient.ResponseListener() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The response is expected to hold an array at result.products.
                    JSONArray items = response.optJSONObject("result").optJSONArray("products");
                    JSONArray cartItems = ((PurchaseActivity) context).getCart().getCart();

                    for (int i = 0; i < items.length(); i++) {
                        // Rewrites unitID and quantity in string form: optString turns a number 2
                        // into "2" and a missing key into "".
                        items.optJSONObject(i).putOpt("unitID", items.optJSONObject(i).optString("unitID"));
                        items.optJSONObject(i).putOpt("quantity", items.optJSONObject(i).optString("quantity"));

                        // A cart line matches when both product_id and flashsale_id are equal as
                        // strings. The first match is overwritten by the bundle product, and a
                        // product with no match is appended. For example, if the cart holds
                        // product 10 with flashsale "" and the bundle returns product 10 with
                        // flashsale "" plus product 11, the line for 10 is replaced and 11 is
                        // added, so the cart grows by one.
                        boolean flag = true;
                        for (int j = 0; j < cartItems.length(); j++) {
                            if (cartItems.optJSONObject(j).optString("product_id").equals(items.optJSONObject(i).optString("product_id"))
                                    && cartItems.optJSONObject(j).optString("flashsale_id").equals(items.optJSONObject(i).optString("flashsale_id"))) {

                                cartItems.put(j, items.optJSONObject(i));

                                flag = false;
                                break;
                            }
                        }

                        if (flag) {
                            cartItems.put(items.optJSONObject(i));
                        }
                    }

                    ((PurchaseActivity) context).updateCartBalloon();
                    ((PurchaseActivity) context).saveCart();
                    ((PurchaseActivity) context).showInfoMessage("Produk berhasil ditambahkan ke dalam keranjang");

                } catch (JSONException e) {
                    // A JSONException skips the balloon update, the save and the message, but
                    // products already merged stay in the cart array, and loading is still cleared
                    // below.
                    e.printStackTrace();
                }

                ((PurchaseActivity) context).setLoading(false);
            }

            @Override
            public void onError(JSONObject errorResponse) {
                ((PurchaseActivity) context).setLoading(false);

                // Shows the server's message field; closing the dialog does nothing further.
                InformationDialog informationDialog = new InformationDialog(context);
                informationDialog.showMessage(errorResponse.optString("message"), new InformationDialog.Callback() {

                    @Override
                    public void onClose() {

                    }
                });
                informationDialog.show();
            }
        });
    }

    /**
     * Each bundle becomes a {type, data} row, so n bundles give n rows, and zero bundles give one
     * empty row. The layout manager is chosen from that row count.
     */
    private void loadItems(JSONArray newItems) {
        items = new JSONArray();

        try {
            for (int i = 0; i < newItems.length(); i++) {
                JSONObject item = new JSONObject();
                item.putOpt("type", typeProduct);
                item.putOpt("data", newItems.optJSONObject(i));

                items.put(item);
            }

            RecyclerView.LayoutManager manager;
            if (items.length() == 0) {
                JSONObject item = new JSONObject();
                item.putOpt("type", typeEmpty);

                items.put(item);

                // A linear manager gives the single empty row the full width instead of one grid
                // cell.
                manager = new LinearLayoutManager(context);
            } else {
                // one column per 250 px of two thirds of the screen width
                int width = ((PurchaseActivity) context).getScreenSize().x;
                int widthContent = width - (width / 3);
                // Integer division drops the remainder. For example, a width of 1080 gives 1080 -
                // 360 = 720, and 720 / 250 = 2 columns.
                int column = (widthContent / 250);

                // A narrow screen, such as 300 px (300 - 100 = 200, 200 / 250 = 0), yields zero
                // columns, which GridLayoutManager rejects, so the count is raised to 1.
                if (column == 0) {
                    column = 1;
                }

                manager = new GridLayoutManager(context, column);
            }

            // Called from the constructor, so the "bundle" fragment and its recycler view must
            // already exist for the choice to take effect.
            applyLayoutManager(manager);

        } catch (JSONException e) {
            // A JSONException leaves the rows built before it and skips setting a layout manager.
            e.printStackTrace();
        }
    }

    @Override
    public ProductBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case typeEmpty:
                return new ProductEmptyViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_empty_view, parent, false));
            case typeProduct:
                return new ProductViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_purchase_product, parent, false));
            default:
                return new ProductEmptyViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_empty_view, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final ProductBaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public int getItemViewType(int position) {
        return items.optJSONObject(position).optInt("type");
    }

    private class ProductViewHolder extends ProductBaseViewHolder {

        private TextView titleText;
        private TextView priceText;
        private TextView priceDiscountText;
        private TextView discountText;
        private TextView buyText;
        private ImageView pictureView;
        private LinearLayout favouriteView;
        private LinearLayout discountContainer;

        ProductViewHolder(View view) {
            super(view);

            titleText = (TextView) view.findViewById(R.id.product_title);
            priceText = (TextView) view.findViewById(R.id.product_price);
            priceDiscountText = (TextView) view.findViewById(R.id.product_price_discount);
            discountText = (TextView) view.findViewById(R.id.product_discount);
            buyText = (TextView) view.findViewById(R.id.product_buy);
            pictureView = (ImageView) view.findViewById(R.id.product_picture);
            favouriteView = (LinearLayout) view.findViewById(R.id.product_favourite);
            discountContainer = (LinearLayout) view.findViewById(R.id.discount_container);
        }

        @Override
        void bind(final int position) {
            // The bundle object stored by loadItems; it is final so the click listeners below can
            // use it.
            final JSONObject data = items.optJSONObject(position).optJSONObject("data");

            // Resets views that a recycled holder may carry. Discount and favourite parts are
            // always hidden in this bind, and the discounted price is INVISIBLE rather than GONE,
            // so it keeps its space in the layout.
            discountContainer.setVisibility(View.GONE);
            favouriteView.setVisibility(View.GONE);
            discountText.setVisibility(View.GONE);
            priceDiscountText.setVisibility(View.INVISIBLE);

            titleText.setText(data.optString("bundle_name"));

            // Cancels any pending load for this image view before starting the one for the new
            // row.
            Picasso.get().cancelRequest(pictureView);
            Picasso.get().load(data.optString("imgtiny_url")).fit().placeholder(R.drawable.gp_ic_baseline_placeholder).into(pictureView);

            String price = "Rp. " + NumberFormatter.formatThousands(data.optString("amount"));
            Spannable spanPrice = new SpannableString(price);
            // Bold covers the whole price string, from index 0 to its length.
            spanPrice.setSpan(new StyleSpan(Typeface.BOLD), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            priceText.setText(spanPrice);

            // A tap on the thumbnail opens the imgbig_url image in a zoom dialog.
            pictureView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ZoomImageDialog imageDialog = new ZoomImageDialog(context);
                    imageDialog.setImageUrl(data.optString("imgbig_url"));
                    imageDialog.show();
                }
            });

            buyText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final BundleDialog dialog = new BundleDialog(context);
                    // The dialog passes back a bundle object. It is dismissed first, and then a
                    // limited bundle goes to loadConfirmation with its id and a null second
                    // argument, while any other bundle is added to the cart through
                    // addBundleToCart.
                    dialog.setBundle(data, new BundleDialog.Listener() {

                        @Override
                        public void onBuy(JSONObject obj) {
                            dialog.dismiss();
                            
                            // optBoolean returns false when is_limited is missing, so such bundles
                            // take the cart path.
                            if (obj.optBoolean("is_limited")) {
                                ((PurchaseActivity) context).loadConfirmation(obj.optString("id_bundle"), null);
                            } else {
                                addBundleToCart(obj);
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    private class ProductEmptyViewHolder extends ProductBaseViewHolder {

        ProductEmptyViewHolder(View view) {
            super(view);
        }

        @Override
        void bind(final int position) {

        }
    }

    abstract class ProductBaseViewHolder extends RecyclerView.ViewHolder {
        ProductBaseViewHolder(View view) {
            super(view);
        }

        abstract void bind(int position);
    }
}
