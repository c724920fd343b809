/*
 * Feeds MissionPhotoItem rows to a RecyclerView, creating each holder from the
 * dsp_misi_foto_item_rc layout and binding it through RewardItemHolder. Rows whose status is
 * "OPEN" use bindOpen, and all other rows use bindClosed, both with the same argument list.
 */
package app.mission;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lpi.myboss.R;

public class MissionPhotoAdapter extends RecyclerView.Adapter<RewardItemHolder> {

    /**
     * Held by reference and read directly by getItemCount and onBindViewHolder, so the caller
     * notifies the adapter after changing it.
     */
    private List<MissionPhotoItem> photoItems;

    public MissionPhotoAdapter(List<MissionPhotoItem> photoItems) {
        this.photoItems = photoItems;
    }

    @Override
    public void onBindViewHolder(RewardItemHolder holder, int position) {
        MissionPhotoItem rewardValueItem = photoItems.get(position);
        // A null status binds as closed. Any other exception while binding is logged.
        try{
            // The match is exact and case-sensitive, so "open" or "OPEN " takes the closed path.
            if("OPEN".equals(rewardValueItem.getStatus())){
                // Thirteen values are passed in the holder's parameter order, and several getters
                // appear twice. The two bind calls pass identical arguments, so change them
                // together.
                holder.bindOpen(rewardValueItem.getAreaName(), rewardValueItem.getPhotoDetail(), rewardValueItem.getFotoTitle(), rewardValueItem.getFotoKind(), rewardValueItem.getPhotoDetail(), rewardValueItem.getFotoTitle(), rewardValueItem.getImageUrl(), rewardValueItem.getPhotoCount(), rewardValueItem.getAreaName(), rewardValueItem.getStoreCode(), rewardValueItem.getStoreName(), rewardValueItem.getFotoDate(), rewardValueItem.getStatus());
            }else{
                holder.bindClosed(rewardValueItem.getAreaName(), rewardValueItem.getPhotoDetail(), rewardValueItem.getFotoTitle(), rewardValueItem.getFotoKind(), rewardValueItem.getPhotoDetail(), rewardValueItem.getFotoTitle(), rewardValueItem.getImageUrl(), rewardValueItem.getPhotoCount(), rewardValueItem.getAreaName(), rewardValueItem.getStoreCode(), rewardValueItem.getStoreName(), rewardValueItem.getFotoDate(), rewardValueItem.getStatus());
            }
        }catch(Exception e){
            Log.e("MissionPhotoAdapter", "Failed to bind photo item at " + position, e);
        }

    }

    @Override
    public RewardItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used, so every row shares one layout.
        RewardItemHolder holder = null;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dsp_misi_foto_item_rc, parent, false);
        holder = new RewardItemHolder(view, view.getContext());
        return holder;
    }

    @Override
    public int getItemCount() {
        return photoItems.size();
    }
}
