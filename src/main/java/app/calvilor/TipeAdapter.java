package app.calvilor;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lpi.myboss.R;

/**
 * Binds each Tipe to a TipeViewHolder. The list is kept by reference, so changes made to it
 * elsewhere appear only after the adapter is notified.
 */
public class TipeAdapter extends RecyclerView.Adapter <TipeViewHolder>{

    private List<Tipe> tipes;

    public TipeAdapter(List<Tipe> tipes){
        this.tipes = tipes;
    }

    @Override
    public void onBindViewHolder (final TipeViewHolder holder, final int position) {
        final Tipe tipe = tipes.get(position);
        try {
            // Rows whose getTipeId2() is "101" go to bindTipe and all others go to bindProgramRow.
            // Any exception while binding, a null id included, is logged and leaves the
            // recycled row partly showing its previous content.
            if (tipe.getTipeId2().equals("101"))
                holder.bindTipe(tipe.getMode(),tipe.getTipeId2(),tipe.getTipeName(),tipe.getSizeId(),tipe.getTipeId(),tipe.getSizeName(),tipe.getSlotData(),tipe.getEnabled());
            else
                holder.bindProgramRow(tipe.getMode(),tipe.getTipeId2(),tipe.getTipeName(),tipe.getSizeId(),tipe.getTipeId(),tipe.getSizeName(),tipe.getSlotData(),tipe.getEnabled());
        } catch (Exception e) {
            Log.e("TipeAdapter", "Failed to bind row at position " + position, e);
        }
    }

    @Override
    public TipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pks_dsp_mst_item, parent, false);
        // The holder keeps the item view's context and uses it to build dialogs and start
        // activities.
        return new TipeViewHolder(itemView, itemView.getContext());
    }

    @Override
    public int getItemCount() {
        return this.tipes.size();
    }
}
