/*
 * Reacts to the cart dialog becoming ready after a buy tap by updating the ProductListAdapter that
 * started it, with the branch chosen by the adapter's source string. Cancel and dismiss events are
 * ignored.
 */
package app.checkout;

import app.dialog.PurchaseDialog;
import app.solrilin.api.CartHelper;
import app.purchase.ProductFragment;

import lpi.solrilin_pintar.PurchaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BuyResultCallback implements CartHelper.DialogListener {
    final BuyClickListener buyClickListener;

    BuyResultCallback(BuyClickListener buyClickListener) {
        this.buyClickListener = buyClickListener;
    }

    @Override
    public void onReady(PurchaseDialog dialog) {
        try {
            switch (buyClickListener.adapter.source) {
                case "product": {
                    ProductFragment productFragment = (ProductFragment) ((PurchaseActivity) buyClickListener.adapter.context)
                            .getSupportFragmentManager()
                            .findFragmentByTag("product");
                    // With no fragment tagged product, the switch ends without touching the list.
                    if (productFragment == null) break;
                    // In INIT-3 mode the bought row is removed: the list is rebuilt from every
                    // item except the stored position. If nothing remains, a type 1 row is added
                    // so the adapter shows its empty view. For example, with three items and
                    // position 1, items 0 and 2 remain.
                    if (productFragment.getMode().equals("INIT-3")) {
                        JSONArray tmpProducts = new JSONArray();
                        for (int i = 0; i < buyClickListener.adapter.items.length(); i++) {
                            if (i != buyClickListener.position) {
                                tmpProducts.put(buyClickListener.adapter.items.optJSONObject(i));
                            }
                        }
                        if (tmpProducts.length() == 0) {
                            JSONObject tmp = new JSONObject();
                            tmp.putOpt("type", 1);
                            tmpProducts.put(tmp);
                        }
                        // The dialog is dismissed before the list is swapped and fully redrawn.
                        dialog.dismiss();
                        buyClickListener.adapter.items = tmpProducts;
                        buyClickListener.adapter.notifyDataSetChanged();
                        break;
                    }
                }
                // Reached directly for search_product, and by falling through from the product
                // case when the mode is not INIT-3. In both cases only the bought row is redrawn.
                case "search_product": {
                    buyClickListener.adapter.notifyItemChanged(buyClickListener.position);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onDismiss() {

    }
}
