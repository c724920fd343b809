/*
 * Does for unit B what QtyAClickListener does for unit A: a tap on the counter opens an
 * InputDialog prefilled with qty_real_b_processed. QtyBInputCallback then writes the confirmed
 * value back using the holder, data and position kept here.
 */
package app.order.menu;

import android.view.View;

import org.json.JSONObject;

import app.dialog.InputDialog;

class QtyBClickListener implements View.OnClickListener {

    final ProcessOrderAdapter.ProcessItemHolder holder;
    final JSONObject data;
    final int position;

    QtyBClickListener(ProcessOrderAdapter.ProcessItemHolder holder, JSONObject data, int position) {
        this.holder = holder;
        this.data = data;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        InputDialog inputDialog = new InputDialog(holder.adapter.context);
        inputDialog.setup(
                2,
                data.optString("qty_real_b_processed"),
                new QtyBInputCallback(this)
        );
        inputDialog.show();
    }
}
