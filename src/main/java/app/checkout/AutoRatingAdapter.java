/*
 * Shows a list of rating choices, one JSON object per row, each drawn as a text chip whose
 * background marks whether it is selected. Tapping a row flips the isClicked flag inside the
 * shared JSONArray and redraws that row. getItems then returns the same array with the current
 * selection for the caller to read.
 */
package app.checkout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoRatingAdapter extends RecyclerView.Adapter<AutoRatingAdapter.AutoRatingBaseViewHolder> {
    private Context context;
    private JSONArray items;

    public AutoRatingAdapter(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns the array the adapter holds, not a copy, so its isClicked values reflect every tap
     * made so far.
     */
    public JSONArray getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull AutoRatingBaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public AutoRatingBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AutoRatingViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_auto_rating, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    private class AutoRatingViewHolder extends AutoRatingBaseViewHolder {
        private TextView ratingText;

        AutoRatingViewHolder(View itemView) {
            super(itemView);
            ratingText = itemView.findViewById(R.id.rating_text);
        }

        @Override
        void bind(int position) {
            JSONObject rate = items.optJSONObject(position);
            // A missing isClicked reads as false, so rows start unselected unless the input says
            // otherwise.
            if (rate.optBoolean("isClicked")) {
                ratingText.setBackgroundResource(R.drawable.gp_orange_w_corner_b);
            } else {
                ratingText.setBackgroundResource(R.drawable.gp_divider_gray_w_corner_b);
            }

            ratingText.setText(rate.optString("text"));

            // The listener is replaced on each bind because the view is recycled for other rows;
            // it captures this row's object and position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The flag lives in the array rather than the view, so the rebind
                        // triggered by notifyItemChanged picks the new background. Several rows
                        // can be selected at once.
                        rate.putOpt("isClicked", !rate.optBoolean("isClicked"));
                        notifyItemChanged(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    abstract class AutoRatingBaseViewHolder extends RecyclerView.ViewHolder {
        AutoRatingBaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(int position);
    }
}
