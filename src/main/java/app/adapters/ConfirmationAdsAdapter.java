/*
 * Turns a JSON array of message objects into a RecyclerView list of message rows separated by
 * divider rows. The constructor wraps each input object in a row object tagged with a type.
 * getItemViewType reads that tag back, and onCreateViewHolder uses it to pick the layout. A
 * message row shows its text and shows a left image, a right image, or neither, depending on the
 * object's position field. Divider rows carry no data and bind nothing.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmationAdsAdapter extends RecyclerView.Adapter<ConfirmationAdsAdapter.ConfirmationBaseViewHolder> {
    private Context context;
    private JSONArray items;

    /**
     * Tags stored in each row that also serve as RecyclerView view types, so they must differ from
     * each other. Any other value, including the 0 that optInt returns for a missing tag, falls to
     * the empty holder.
     */
    private final int typeMessage = 1;
    private final int typeDivider = 2;

    public ConfirmationAdsAdapter(Context context, JSONArray items) {
        this.context = context;
        buildItems(items);
    }

    /**
     * Builds rows as {type, data} objects. A divider follows every message except the last, so n
     * messages give 2n - 1 rows. For 3 messages the rows are message, divider, message, divider,
     * message. An empty input gives zero rows.
     */
    private void buildItems(JSONArray newItems) {
        items = new JSONArray();

        try {
            for (int i = 0; i < newItems.length(); i++) {
                JSONObject item = new JSONObject();
                item.putOpt("type", typeMessage);
                item.putOpt("data", newItems.optJSONObject(i));
                items.put(item);

                if (i != newItems.length() - 1) {
                    JSONObject divider = new JSONObject();
                    divider.putOpt("type", typeDivider);
                    items.put(divider);
                }
            }
        } catch (JSONException e) {
            // A JSONException leaves items holding the rows built before it.
            e.printStackTrace();
        }
    }

    @Override
    public ConfirmationBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case typeMessage:
                return new ConfirmationMessageViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_confirmation_ads_message, parent, false));
            case typeDivider:
                return new ConfirmationDividerViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_confirmation_ads_divider, parent, false));
            // Reached only for a type tag other than the two above.
            default:
                return new ConfirmationEmptyViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_empty_viewholder, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(ConfirmationBaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public int getItemViewType(int position) {
        return items.optJSONObject(position).optInt("type");
    }

    private class ConfirmationMessageViewHolder extends ConfirmationBaseViewHolder {

        private TextView messageText;
        private ImageView leftImageView;
        private ImageView rightImageView;

        ConfirmationMessageViewHolder(View view) {
            super(view);
            messageText = (TextView) view.findViewById(R.id.confirmation_ads_message);
            leftImageView = (ImageView) view.findViewById(R.id.confirmation_ads_img_left);
            rightImageView = (ImageView) view.findViewById(R.id.confirmation_ads_img_right);
        }

        @Override
        void bind(int position) {
            // Gets back the original message object that buildItems stored under data.
            JSONObject data = items.optJSONObject(position).optJSONObject("data");

            // Any value other than left or right, including a missing field read as an empty
            // string, hides both images. Every branch sets both views because a recycled holder
            // keeps the visibility left by its previous row.
            switch (data.optString("position")) {
                case "left":
                    leftImageView.setVisibility(View.VISIBLE);
                    rightImageView.setVisibility(View.GONE);
                    break;
                case "right":
                    leftImageView.setVisibility(View.GONE);
                    rightImageView.setVisibility(View.VISIBLE);
                    break;
                default:
                    leftImageView.setVisibility(View.GONE);
                    rightImageView.setVisibility(View.GONE);
                    break;

            }
            messageText.setText(data.optString("message"));
        }
    }

    private class ConfirmationDividerViewHolder extends ConfirmationBaseViewHolder {

        ConfirmationDividerViewHolder(View view) {
            super(view);
        }

        /**
         * A divider is static layout, so there is nothing to bind.
         */
        @Override
        void bind(int position) {

        }
    }

    private class ConfirmationEmptyViewHolder extends ConfirmationBaseViewHolder {

        ConfirmationEmptyViewHolder(View view) {
            super(view);
        }

        @Override
        void bind(int position) {

        }
    }

    abstract class ConfirmationBaseViewHolder extends RecyclerView.ViewHolder {
        ConfirmationBaseViewHolder(View view) {
            super(view);
        }

        abstract void bind(int position);
    }
}
