/*
 * Feeds Toko entries to TokoViewHolder cards inflated from oprcb_sales_misi_item_toko. It hands
 * every holder the StoreVisitFragment so that a tapped card can report back to it.
 */
package app.sales;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.sales.transaction.StoreVisitFragment;
import lpi.myboss.R;

public class TokoAdapter extends RecyclerView.Adapter<TokoViewHolder> {
    private List<Toko> tokos;
    /**
     * Shared by all holders; their click listeners call its handleTokoSelect.
     */
    private StoreVisitFragment controller;

    /**
     * Keeps the caller's list itself, so the adapter must be notified after that list changes.
     */
    public TokoAdapter(StoreVisitFragment controller, List<Toko> tokos){
        this.tokos = tokos;
        this.controller = controller;
    }

    @Override
    public TokoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.oprcb_sales_misi_item_toko,parent,false);
        return new TokoViewHolder(controller,v,v.getContext());
    }

    @Override
    public void onBindViewHolder(TokoViewHolder tokoViewHolder, int i) {
        Toko toko = tokos.get(i);
        Log.d("STTRX", "s_status_trx_go adapter " + toko.getStatusTrxGo());
        Log.d("STTRX", "s_status_trx_ppob adapter " + toko.getStatusTrxPpob());

        // Nineteen getters map by position onto bindToko's parameters. getCode() lands in
        // data_product_type and getWaktu() in s_detail_1, so any reordering here shifts values
        // between slots without an error.
        tokoViewHolder.bindToko(
                toko.getId(),
                toko.getTipeKategori(),
                toko.getKategoriCode(),
                toko.getKategoriName(),
                toko.getDetail(),
                toko.getNominal(),
                toko.getAmount(),
                toko.getProductName(),
                toko.getStatus(),
                toko.getProductCode(),
                toko.getCode(),
                toko.getNote(),
                toko.getTimestamp(),
                toko.getTotal(),
                toko.getStatusTrxGo(),
                toko.getStatusTrxPpob(),
                toko.getTotalTagihan(),
                toko.getWaktu(),
                toko.getExtra()
        );
    }

    @Override
    public int getItemCount() {
        return tokos.size();
    }
}
