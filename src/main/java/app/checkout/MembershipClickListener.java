/*
 * Opens an input dialog prefilled with a wholesaler row's member number when the row's membership
 * area is tapped. It hands the entry to a MembershipSaveListener, which keeps the prefill so an
 * unchanged entry can be told apart.
 */
package app.checkout;

import android.view.View;

import app.dialog.InputDialog;

import org.json.JSONObject;

class MembershipClickListener implements View.OnClickListener {
    final WholesalerAdapter.WholesalerViewHolder holder;
    final JSONObject item;
    final int position;

    MembershipClickListener(WholesalerAdapter.WholesalerViewHolder holder, JSONObject item, int position){
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        InputDialog dialog = new InputDialog(holder.adapter.context);

        String currentMember;
        // A null or absent member number becomes the empty string, and that same string is the
        // prefill the save listener compares against.
        if (item.isNull("member_number")) currentMember = "";
        else currentMember = item.optString("member_number");

        dialog.setup(1, currentMember, new MembershipSaveListener(this, currentMember));
        dialog.show();
    }
}
