/*
 * Shows a list of wholesalers, one row per element of the JSONArray given to the constructor, each
 * with a logo, name and address. Every row uses the same layout and holder, so no view types are
 * defined. Tapping a row passes that wholesaler's JSONObject to the WholesalerClickListener.
 */
package app.order.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class WholesalerAdapter extends RecyclerView.Adapter<WholesalerAdapter.WholesalerBaseHolder> {

    private Context context;
    /**
     * Kept as the array passed in rather than wrapped in row objects, so positions map one to one
     * onto array indexes and getItemCount is the array length.
     */
    private JSONArray wholesalers;
    private WholesalerClickListener listener;

    public interface WholesalerClickListener {

        void onWholesalerClick(JSONObject item);

    }

    abstract class WholesalerBaseHolder extends RecyclerView.ViewHolder {

        WholesalerBaseHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(int pos);

    }

    private class WholesalerHolder extends WholesalerBaseHolder {

        private ImageView logoView;
        private TextView nameView;
        private TextView addressView;

        WholesalerHolder(View itemView) {
            super(itemView);

            logoView = itemView.findViewById(R.id.adm_whl_image);
            nameView = itemView.findViewById(R.id.adm_whl_name);
            addressView = itemView.findViewById(R.id.adm_whl_address);
        }

        @Override
        void bind(int pos) {
            final JSONObject item = wholesalers.optJSONObject(pos);
            // The logo loads asynchronously into the ImageView, and Picasso cancels any earlier
            // request for the same view when a holder is reused.
            Picasso.get().load(item.optString("image"))
                    .into(logoView);
            nameView.setText(item.optString("wholesaler_name"));
            addressView.setText(item.optString("address"));

            // A new listener captures this item on every bind, so a reused holder reports the
            // wholesaler it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onWholesalerClick(item);
                }
            });
        }
    }

    public WholesalerAdapter(Context context, JSONArray items, WholesalerClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.wholesalers = items;
    }

    @Override
    public void onBindViewHolder(WholesalerBaseHolder holder, int pos) {
        holder.bind(pos);
    }

    @Override
    public WholesalerBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.gp_adm_item_wholesaler, parent, false);
        return new WholesalerHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return wholesalers.length();
    }
}
