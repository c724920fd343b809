/*
 * Binds a list of Detail rows to RecyclerView cards inflated from
 * profile_toko_all_trans_item_card, choosing one of two display methods of TransactionDetailHolder
 * for each row.
 */
package app.sales;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lpi.myboss.R;

public class DetailAdapter extends RecyclerView.Adapter<TransactionDetailHolder> {
    private List<Detail> details;
    private Context context;

    /**
     * Keeps the caller's list itself, so changes to that list appear only after the adapter is
     * notified.
     */
    public DetailAdapter(Context context,List<Detail> details){
        this.context = context;
        this.details = details;
    }

    @Override
    public TransactionDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_toko_all_trans_item_card,parent,false);
        return new TransactionDetailHolder(v,v.getContext());
    }

    @Override
    public void onBindViewHolder(TransactionDetailHolder detailHolder, int i) {
        Detail detail = details.get(i);
        // Only a getName() of exactly "1" uses showTrxDetail; any other string uses
        // showPointDetail, and a null name throws. Both methods get the same three values in the
        // same order.
        if (detail.getName().equals("1")){
            detailHolder.showTrxDetail(detail.getStatus(), detail.getName(), detail.getAmount()
            );
        }else {
            detailHolder.showPointDetail(detail.getStatus(), detail.getName(), detail.getAmount()
            );
        }

    }



    @Override
    public int getItemCount() {
        return details.size();
    }
}
