/*
 * Builds request payloads from product JSON and runs the add-to-cart dialog flow. Both payload
 * builders copy the same identifying fields from each product and take the quantity from
 * PriceCalculator; the checkout form also carries a credit price. addToCart expects the context to
 * be a PurchaseActivity and searches its live cart by product_id and flashsale_id, remembering an
 * existing line's unit and quantity. On purchase it replaces or appends the line, then refreshes
 * the total, the cart badge and the saved cart; cancelling restores the remembered values.
 */
package app.solrilin.api;

import android.content.Context;
import android.content.DialogInterface;

import lpi.solrilin_pintar.PurchaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.PurchaseDialog;

import app.purchase.PurchaseProductFragment;

public class CartHelper {

    /**
     * Missing keys become empty strings through optString; a JSONException stops the loop, and the
     * entries built so far are returned.
     */
    public static JSONArray toCartPayload(JSONArray products) {
        JSONArray payload = new JSONArray();

        try {
            for (int i = 0; i < products.length(); i++) {
                JSONObject item = new JSONObject();

                item.putOpt("wholesaler_id", products.optJSONObject(i).optString("wholesaler_id"));
                item.putOpt("convert", products.optJSONObject(i).optString("convert"));
                item.putOpt("product_id", products.optJSONObject(i).optString("product_id"));
                item.putOpt("flashsale_id", products.optJSONObject(i).optString("flashsale_id"));
                item.putOpt("barcode", products.optJSONObject(i).optString("barcode"));
                item.putOpt("principal_id", products.optJSONObject(i).optString("principal_id"));
                item.putOpt("category_id", products.optJSONObject(i).optString("category_id"));
                item.putOpt("brand_id", products.optJSONObject(i).optString("brand_id"));
                item.putOpt("change_quantity", PriceCalculator.getTotalQuantity(products.optJSONObject(i)));

                payload.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payload;
    }

    /**
     * Produces the same entry as toCartPayload with credit_price added, computed by
     * PriceCalculator from the same product.
     */
    public static JSONArray toCheckoutPayload(JSONArray products) {
        JSONArray payload = new JSONArray();

        try {
            for (int i = 0; i < products.length(); i++) {
                JSONObject item = new JSONObject();

                item.putOpt("wholesaler_id", products.optJSONObject(i).optString("wholesaler_id"));
                item.putOpt("convert", products.optJSONObject(i).optString("convert"));
                item.putOpt("product_id", products.optJSONObject(i).optString("product_id"));
                item.putOpt("flashsale_id", products.optJSONObject(i).optString("flashsale_id"));
                item.putOpt("barcode", products.optJSONObject(i).optString("barcode"));
                item.putOpt("principal_id", products.optJSONObject(i).optString("principal_id"));
                item.putOpt("category_id", products.optJSONObject(i).optString("category_id"));
                item.putOpt("brand_id", products.optJSONObject(i).optString("brand_id"));
                item.putOpt("change_quantity", PriceCalculator.getTotalQuantity(products.optJSONObject(i)));
                item.putOpt("credit_price", PriceCalculator.calculateCreditPrice(products.optJSONObject(i)));

                payload.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payload;
    }

    public static boolean isFlashSale(JSONObject product) {
        // True only when the key exists and is not JSON null, so a product with no "flashsale_id"
        // key does not count as a flash-sale item.
        return !product.isNull("flashsale_id");
    }

    public static void addToCart(final Context context, final JSONObject product, boolean forceFlashsale, final DialogListener listener) {
        try {
            JSONObject newPosition = new JSONObject();
            final PurchaseDialog purchaseDialog = new PurchaseDialog(context);

            // This is the activity's own array, so the changes below act on the cart directly.
            JSONArray cart = ((PurchaseActivity) context).getCart().getCart();
            JSONObject item = null;

            // A line matches only when both ids are equal as strings, so the same product in and
            // out of a flash sale occupies two separate lines.
            for (int i = 0; i < cart.length(); i++) {
                JSONObject checkProduct = cart.optJSONObject(i);
                if (checkProduct.optString("product_id").equals(product.optString("product_id"))
                        && checkProduct.optString("flashsale_id").equals(product.optString("flashsale_id"))) {
                    item = cart.optJSONObject(i);
                    // The snapshot is taken with optString, so a numeric quantity is stored, and
                    // later restored, as a string.
                    newPosition.putOpt("position", i);
                    newPosition.putOpt("unitID", item.optString("unitID"));
                    newPosition.putOpt("quantity", item.optString("quantity"));
                    break;
                }
            }

            // With no matching line, the caller's product object itself gets quantity 0 and the id
            // of the first entry in its "unit_level" array, which must be non-empty.
            if (item == null) {
                item = product;
                item.putOpt("unitID", item.optJSONArray("unit_level").optJSONObject(0).optString("id"));
                item.putOpt("quantity", 0);
            }

            // The matching is repeated against the current cart when the purchase happens, rather
            // than reusing the earlier position.
            purchaseDialog.setData(item, forceFlashsale, new PurchaseDialog.PurchaseCallback() {
                @Override
                public void onPurchase(JSONObject product) {
                    try {
                        JSONArray cart = ((PurchaseActivity) context).getCart().getCart();
                        boolean isNewItem = true;
                        for (int i = 0; i < cart.length(); i++) {
                            JSONObject checkProduct = cart.optJSONObject(i);
                            if (checkProduct.optString("product_id").equals(product.optString("product_id"))
                                    && checkProduct.optString("flashsale_id").equals(product.optString("flashsale_id"))) {
                                // An existing line is replaced in place by the dialog's product
                                // object and keeps its position.
                                cart.put(i, product);

                                isNewItem = false;
                                break;
                            } else isNewItem = true;
                        }
                        // An empty cart or no match leaves isNewItem true, so the product is
                        // appended.
                        if (isNewItem) {
                            cart.put(product);
                            ((PurchaseActivity) context).showInfoMessage("Produk berhasil ditambahkan ke dalam keranjang");
                        } else
                            (((PurchaseActivity) context)).showInfoMessage("Produk dalam keranjang berhasil diperbaharukan");

                        // The fragment tagged "root_product" is refreshed only when it is found.
                        PurchaseProductFragment purchaseProductFragment = (PurchaseProductFragment) ((PurchaseActivity) context).getSupportFragmentManager().findFragmentByTag("root_product");
                        if (purchaseProductFragment != null) {
                            purchaseProductFragment.updateTotal(cart);
                        }

                        ((PurchaseActivity) context).updateCartBalloon();
                        ((PurchaseActivity) context).saveCart();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFavouriteChanged() {
                    // Hands the dialog back to the caller whenever its favourite state changes.
                    listener.onReady(purchaseDialog);
                }
            });

            purchaseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    try {
                        // Restore the unit and quantity the cart item had before the dialog was opened.
                        if (newPosition.has("position")) {
                            // This runs only when an existing line was matched. A product with no
                            // line was never appended, because appending happens only in
                            // onPurchase, so nothing needs removing.
                            cart.optJSONObject(newPosition.optInt("position")).putOpt("unitID", newPosition.optString("unitID"));
                            cart.optJSONObject(newPosition.optInt("position")).putOpt("quantity", newPosition.optString("quantity"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // On Android a cancelled dialog is also dismissed, so onDismiss follows this
                    // call.
                    listener.onCancel();
                }
            });

            purchaseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    listener.onDismiss();
                }
            });

            purchaseDialog.show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * onReady carries the dialog itself, onCancel fires after any restore, and onDismiss fires on
     * every close.
     */
    public interface DialogListener {
        void onReady(PurchaseDialog purchaseDialog);
        void onCancel();
        void onDismiss();
    }
}
