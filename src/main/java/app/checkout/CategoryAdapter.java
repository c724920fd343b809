/*
 * Shows category JSON objects as tiles, each with a text label and an image, and opens a product
 * fragment for the tapped category. The RecyclerView inflates one tile layout for every position,
 * and onBindViewHolder passes the position to the holder's bind, which reads the matching object
 * from the shared items array. The click handler casts the context to PurchaseActivity, so the
 * adapter has to be created with that activity as its context.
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

import app.purchase.PurchaseProductFragment;

import com.squareup.picasso.Picasso;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    /**
     * Category objects read by position; each is expected to carry "text", "image" and "id".
     * getItemCount calls length() on it, so it must not be null.
     */
    private JSONArray items;
    private Context context;

    CategoryAdapter(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one view type, so every position gets a CategoryItemViewHolder.
        return new CategoryItemViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_category_front, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    public abstract class CategoryViewHolder extends RecyclerView.ViewHolder {
        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        abstract void bind(int position);
    }

    private class CategoryItemViewHolder extends CategoryViewHolder {
        private TextView categoryText;
        private ImageView categoryImage;

        CategoryItemViewHolder(@NonNull View itemView) {
            super(itemView);

            categoryText = (TextView)itemView.findViewById(R.id.text_home_category);
            categoryImage = (ImageView)itemView.findViewById(R.id.image_home_category);
        }

        @Override
        void bind(int position) {

            // optJSONObject returns null when the entry is not an object, and the next line would
            // then throw.
            final JSONObject category = items.optJSONObject(position);

            categoryText.setText(category.optString("text"));

            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // shows the bundled category icon.
            if (!category.isNull("image")) {
                // Cancels any load still aimed at this reused ImageView, so an image from an
                // earlier position cannot arrive after this one.
                Picasso.get().cancelRequest(categoryImage);
                Picasso.get()
                    .load(category.optString("image"))
                    .placeholder(R.drawable.gp_ic_baseline_category)
                    .into(categoryImage);
            } else {
                categoryImage.setImageResource(R.drawable.gp_ic_baseline_category);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps the purchase main frame for a product fragment filtered by this
                    // category's id, tagged "root_product" and put on the back stack so Back
                    // returns to this list.
                    PurchaseProductFragment dialog = new PurchaseProductFragment();
                    dialog.setSelectedCategory(category.optString("id"));

                    ((PurchaseActivity)context).getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.purchase_main_frame, dialog, "root_product")
                        .addToBackStack(null)
                        .commit();
                }
            });
        }
    }
}
