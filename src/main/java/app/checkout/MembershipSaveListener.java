/*
 * Receives the membership dialog's result: a number that differs from the prefill is posted
 * through the adapter with the row's id and position, while an unchanged one only shows a short
 * toast.
 */
package app.checkout;

import android.widget.Toast;

import app.dialog.InputDialog;

class MembershipSaveListener implements InputDialog.Callback {
    final MembershipClickListener clickListener;
    final String currentMember;

    MembershipSaveListener(MembershipClickListener clickListener, String currentMember){
        this.clickListener = clickListener;
        this.currentMember = currentMember;
    }

    @Override
    public void onCancel() {}

    @Override
    public void onConfirm(String number) {
        // The comparison is exact, so clearing a prefilled number to "" counts as a change and is
        // sent.
        if (!number.equals(currentMember)) {
            clickListener.holder.adapter.postMembership(number, clickListener.item.optString("id"), clickListener.position);
        } else {
            Toast.makeText(clickListener.holder.adapter.context, "Tidak ada perubahan yang dilakukan", Toast.LENGTH_SHORT).show();
        }
    }
}
