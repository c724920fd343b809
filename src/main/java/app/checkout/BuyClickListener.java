/*
 * Handles a tap on a product row's buy button by passing the row's product JSON to
 * CartHelper.addToCart. It supplies a BuyResultCallback that keeps this listener, and so the
 * adapter and row position, for updating the list afterwards.
 */
package app.checkout;

import android.view.View;

import app.solrilin.api.CartHelper;

import org.json.JSONObject;

class BuyClickListener implements View.OnClickListener {
    final ProductListAdapter adapter;
    final JSONObject product;
    final int position;

    BuyClickListener(ProductListAdapter adapter, JSONObject product, int position) {
        this.adapter = adapter;
        this.product = product;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        CartHelper.addToCart(adapter.context, product, false, new BuyResultCallback(this));
    }
}
