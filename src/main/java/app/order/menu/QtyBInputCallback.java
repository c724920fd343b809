/*
 * Receives the unit B input dialog's result: confirming stores the typed text in
 * qty_real_b_processed through the adapter's updateField and rebinds the row, while cancelling
 * changes nothing.
 */
package app.order.menu;

import app.dialog.InputDialog;

class QtyBInputCallback implements InputDialog.Callback {

    final QtyBClickListener clickListener;

    QtyBInputCallback(QtyBClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm(String val) {
        QtyBClickListener li = clickListener;
        li.holder.adapter.updateField(li.position,
                "qty_real_b_processed", li.data, val);
    }
}
