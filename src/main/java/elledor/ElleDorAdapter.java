/*
 * Feeds a list of ElleDorData rows to a RecyclerView, inflating every row from one item layout and
 * passing all of its fields to ElleDorViewHolder. The statusData value picks the holder's RSM or
 * ASM mode, so both kinds of row share one view type. The constructor's list is read directly for
 * every count and bind.
 */
package elledor;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lpi.myboss.R;

/** @noinspection ALL*/
public class ElleDorAdapter extends RecyclerView.Adapter<ElleDorViewHolder> {

    private List<ElleDorData> items;

    public ElleDorAdapter(List<ElleDorData> items){
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ElleDorViewHolder holder, int position) {
        ElleDorData item = items.get(position);
        try {
            Log.d("CASHTEAMX", "onBindViewHolder status_data "+item.getStatusData());

            // Only exact matches bind anything; any other value leaves the holder as it was. A
            // null statusData throws here and is caught below, as is any exception thrown inside
            // either bind method.
            if (item.getStatusData().equals("UPLINER")){
                holder.bindRsm(item.getNoDoc(),item.getTanggal(),item.getWaktu(),item.getCustNoDebitur(),item.getNamaDebitur(),item.getNohpDebitur(),item.getCustNoKreditur(),item.getNamaKreditur(),item.getNohpKreditur(),item.getNominal(),item.getStatus(),item.getTanggalHari(),item.getFormat(),item.getKeterangan(),item.getStatusData());
            } else if (item.getStatusData().equals("DOWNLINER")){
                holder.bindAsm(item.getNoDoc(),item.getTanggal(),item.getWaktu(),item.getCustNoDebitur(),item.getNamaDebitur(),item.getNohpDebitur(),item.getCustNoKreditur(),item.getNamaKreditur(),item.getNohpKreditur(),item.getNominal(),item.getStatus(),item.getTanggalHari(),item.getFormat(),item.getKeterangan(),item.getStatusData());
            }
        } catch (Exception e){
            Log.e("CASHTEAMX", "onBindViewHolder failed at position "+position, e);
        }
    }

    @Override
    public ElleDorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the holder keeps the
        // view's context to start the detail screen.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cash_team_item,parent,false);
        return new ElleDorViewHolder(v, v.getContext());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
