/*
 * Receives the unit A input dialog's result: confirming stores the typed text in
 * qty_real_a_processed through the adapter's updateField and rebinds the row, while cancelling
 * changes nothing.
 */
package app.order.menu;

import app.dialog.InputDialog;

class QtyAInputCallback implements InputDialog.Callback {

    final QtyAClickListener clickListener;

    QtyAInputCallback(QtyAClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm(String val) {
        QtyAClickListener li = clickListener;
        li.holder.adapter.updateField(li.position,
                "qty_real_a_processed", li.data, val);
    }
}
