/*
 * Shows a shipment tracking history as a vertical list, one row per JSON entry in array order.
 * Each row has a status icon chosen from status_id and a connector view below it, which is hidden
 * on the last row. The array passed in is used directly.
 */
package app.checkout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackingAdapter extends RecyclerView.Adapter<TrackingAdapter.TrackingBaseViewHolder> {
    private Context context;
    private JSONArray items;

    /**
     * Keeps the given array as is; its length sets the row count.
     */
    public TrackingAdapter(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull TrackingBaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public TrackingBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TrackingViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_dialog_tracking, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    private class TrackingViewHolder extends TrackingBaseViewHolder {
        private TextView text;
        private ImageView statusIcon;

        TrackingViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text_tracking);
            statusIcon = itemView.findViewById(R.id.img_tracking);
        }

        @Override
        void bind(int position) {
            JSONObject item = items.optJSONObject(position);
            // date_time and text are joined with no separator, so any spacing must come from the
            // data; missing keys give empty strings.
            String t = item.optString("date_time") + item.optString("text");
            text.setText(t);

            // hide the bottom view on the last item
            if (position == getItemCount() - 1) {
                itemView.findViewById(R.id.bottom_tracking).setVisibility(View.INVISIBLE);
            } else {
                itemView.findViewById(R.id.bottom_tracking).setVisibility(View.VISIBLE);
            }

            // set status icon
            switch (item.optInt("status_id")) {
                case 0:
                    statusIcon.setImageResource(R.drawable.gp_ic_shopping_bag);
                    break;
                case 1:
                    statusIcon.setImageResource(R.drawable.gp_ic_time);
                    break;
                case 2:
                    statusIcon.setImageResource(R.drawable.gp_ic_cancel);
                    break;
                case 3:
                    statusIcon.setImageResource(R.drawable.gp_ic_delivery);
                    break;
                case 4:
                    statusIcon.setImageResource(R.drawable.gp_ic_delivered);
                    break;
                case 5:
                    statusIcon.setImageResource(R.drawable.gp_ic_cancel);
                    break;
                default:
                    statusIcon.setImageResource(R.drawable.gp_circle_s_orange);
                    break;
            }
        }
    }

    /**
     * Each row holder fills itself from its adapter position in bind, which onBindViewHolder
     * calls.
     */
    abstract class TrackingBaseViewHolder extends RecyclerView.ViewHolder {
        public TrackingBaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(int position);
    }
}
