/*
 * Binds each RewardPointSummary to a small card showing its name, total and thumbnail, one card
 * per list entry. Unlike RewardPointAdapter, it shows the total as stored, without formatRupiah,
 * and loads the banner through the project's ImageLoader rather than Picasso.
 */
package app.reward2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.util2.MerchantHelper;
import image.ImageLoader;
import lpi.myboss.R;

public class RewardPointCardAdapter extends RecyclerView.Adapter<RewardPointCardAdapter.CardViewHolder> {    private Context context;
    private List<RewardPointSummary> items;

    public class CardViewHolder extends RecyclerView.ViewHolder {
        public TextView textJudul;
        public TextView textLama;
        public ImageView thumbnail;

        public CardViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            this.textJudul = (TextView) view.findViewById(R.id.text_nama_point);
            this.textLama = (TextView) view.findViewById(R.id.text_jumlah_point);
        }
    }

    public RewardPointCardAdapter(Context context, List<RewardPointSummary> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public void onBindViewHolder(CardViewHolder cardViewHolder, int position) {
        RewardPointSummary rewardPointSummary = this.items.get(position);
        cardViewHolder.textJudul.setText(rewardPointSummary.getName());
        cardViewHolder.textLama.setText(rewardPointSummary.getTotal());
        // The banner path goes through replaceBaseUrl before loading, just as the other reward
        // adapters treat banners and icons.
        ImageLoader.with(this.context).load(MerchantHelper.replaceBaseUrl(this.context, rewardPointSummary.getBanner())).into(cardViewHolder.thumbnail);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent without attaching, so RecyclerView attaches the card and
        // applies the parent's layout params.
        return new CardViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.reward_point_item_card, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
