/*
 * Lists JSON items as tappable text rows separated by dividers and passes the tapped item's JSON
 * object to the listener. The abstract base holder lets onBindViewHolder call bind, and every row
 * uses the same layout.
 */
package app.checkout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpinnerAdapter extends RecyclerView.Adapter<SpinnerAdapter.SpinnerBaseViewHolder> {

    private Context context;
    private JSONArray items;
    /**
     * Gets the whole JSON object of the tapped row, not its position.
     */
    private OnItemClickListener listener;

    public SpinnerAdapter(Context context, JSONArray items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SpinnerAdapter.SpinnerBaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public SpinnerAdapter.SpinnerBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SpinnerViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_spinner, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    public interface OnItemClickListener {
        void onItemClick(JSONObject item);
    }

    private class SpinnerViewHolder extends SpinnerBaseViewHolder {
        private TextView text;
        private View divider;

        SpinnerViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.spinner_text);
            divider = view.findViewById(R.id.spinner_divider);
        }
        @Override
        void bind(final int position) {
            final JSONObject item = items.optJSONObject(position);
            text.setText(item.optString("text"));
            // Only the last row hides its divider: with 3 items, position 2 is INVISIBLE while
            // positions 0 and 1 stay VISIBLE.
            if (position == items.length() - 1) {
                divider.setVisibility(View.INVISIBLE);
            } else {
                // This branch is needed because holders are reused; a holder last bound as the
                // final row would otherwise keep its divider hidden.
                divider.setVisibility(View.VISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    /**
     * Base for this adapter's rows; onBindViewHolder calls bind with the row's position.
     */
    abstract class SpinnerBaseViewHolder extends RecyclerView.ViewHolder {
        public SpinnerBaseViewHolder(View itemView) {
            super(itemView);
        }
        abstract void bind(final int position);
    }
}
