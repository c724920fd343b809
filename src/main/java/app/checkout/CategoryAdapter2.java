/*
 * Shows a grid of category images that the user can check and uncheck. The checked state is kept
 * as an isChecked flag on each item's JSON object, and tapping a row toggles that flag and redraws
 * the row. getCheckedIds turns the state into an array of single-key objects. The adapter starts
 * with an empty array.
 */
package app.checkout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.CategoryBaseViewHolder> {
    private Context context;
    private JSONArray items;

    public CategoryAdapter2(Context context) {
        this.context = context;
        items = new JSONArray();
    }

    /**
     * Collects the id of every checked item, in list order, each wrapped in its own object under
     * the given key. For example, with items 7 and 9 checked and name category_id, the result
     * holds two objects, category_id 7 and category_id 9, with the ids as strings. With none
     * checked, the result is an empty array. A JSON failure is only logged, and the objects built
     * so far are returned.
     */
    public JSONArray getCheckedIds(String name) {
        JSONArray checkedIds = new JSONArray();
        try {
            for (int i = 0; i < items.length(); i++) {
                if (items.optJSONObject(i).optBoolean("isChecked")) {
                    JSONObject item = new JSONObject();
                    item.putOpt(name, items.optJSONObject(i).optString("id"));
                    checkedIds.put(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return checkedIds;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryBaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public CategoryBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_search_category, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    private class CategoryViewHolder extends CategoryBaseViewHolder {
        private ImageView image;
        private LinearLayout checkedOverlay;

        CategoryViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.category_image);
            checkedOverlay = itemView.findViewById(R.id.category_image_checked);
        }

        @Override
        void bind(int position) {
            JSONObject item = items.optJSONObject(position);
            // Each bind starts a new load into the recycled ImageView, with the placeholder shown
            // until the image arrives.
            Picasso.get().load(item.optString("image"))
                    .placeholder(R.drawable.gp_ic_baseline_placeholder).into(image);

            // Both branches set visibility so a recycled view never keeps another row's checked
            // overlay.
            if (item.optBoolean("isChecked")) {
                checkedOverlay.setVisibility(View.VISIBLE);
            } else {
                checkedOverlay.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // item and items.optJSONObject(position) are the same object, so this
                        // flips the stored flag; the redraw then shows or hides the overlay.
                        items.optJSONObject(position).putOpt("isChecked", !item.optBoolean("isChecked"));
                        notifyItemChanged(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    abstract class CategoryBaseViewHolder extends RecyclerView.ViewHolder {
        CategoryBaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(int position);
    }
}
