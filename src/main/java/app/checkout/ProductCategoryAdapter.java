/*
 * Keeps the category list of the product screen and which entry is selected; the list is held as
 * one JSONArray, with four fixed local entries ahead of the server's categories. setCategories
 * rebuilds or keeps that array and moves the selection, and each bind colours the selected id. A
 * tap, and the first attach to a RecyclerView, report a category id to the listener, which loads
 * that category.
 */
package app.checkout;

import android.app.Activity;
import android.graphics.Color;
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

/**
 * Category list of the product screen: the fixed entries "INIT-1" (new), "INIT-2" (promo),
 * "INIT-3" (favourite) and "INIT-4" (bundles), then the server's categories. The selected
 * category is loaded once the list is attached, and each tap reports the tapped key.
 */
public class ProductCategoryAdapter extends RecyclerView.Adapter<ProductCategoryAdapter.CategoryViewHolder> {

    public interface OnCategoryClickListener {
        void onCategoryClick(String type);
    }

    private final Activity activity;
    private final OnCategoryClickListener listener;
    /**
     * Starts empty, so the first setCategories always builds the list, with the four fixed entries
     * alone when the server array is empty.
     */
    private JSONArray categories = new JSONArray();
    private String selected;

    public ProductCategoryAdapter(Activity activity, JSONArray categories, String selected, OnCategoryClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        // With no selection given, the favourite entry INIT-3 is selected by default.
        this.selected = selected == null ? "INIT-3" : selected;
        setCategories(categories, this.selected);
    }

    /**
     * A non-empty array replaces the server categories; an empty one keeps them and only moves the
     * selection.
     */
    public void setCategories(JSONArray serverCategories, String selected) {
        // The rebuild runs when nothing is built yet or new server entries have arrived;
        // serverCategories must not be null, or length() throws.
        if (categories.length() == 0 || serverCategories.length() > 0) {
            JSONArray all = new JSONArray();
            all.put(entry("INIT-1", "Produk Baru"));
            all.put(entry("INIT-2", "Promo"));
            all.put(entry("INIT-3", "Favorit"));
            all.put(entry("INIT-4", "Bundel"));
            // Server entries follow the fixed ones, so the first server category sits at position
            // 4.
            for (int i = 0; i < serverCategories.length(); i++) {
                all.put(serverCategories.optJSONObject(i));
            }
            categories = all;
        }
        // A null selection keeps the current one, so a caller can refresh the list without moving
        // the highlight.
        if (selected != null) {
            this.selected = selected;
        }
        notifyDataSetChanged();
    }

    /**
     * Any JSONException from putOpt is only printed, and the object is still returned, possibly
     * without both keys.
     */
    private static JSONObject entry(String id, String text) {
        JSONObject item = new JSONObject();
        try {
            item.putOpt("id", id);
            item.putOpt("text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The selected category is loaded once the list is on screen.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                listener.onCategoryClick(selected);
            }
        });
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(activity).inflate(R.layout.gp_item_product_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        final JSONObject category = categories.optJSONObject(position);
        final String id = category.optString("id");
        // Fixed entries carry "text"; server entries fall back to their "name" field when "text"
        // is absent.
        holder.name.setText(category.optString("text", category.optString("name")));
        holder.name.setTextColor(id.equals(selected) ? Color.parseColor("#F57C00") : Color.DKGRAY);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is updated and redrawn before the listener runs, so the highlight
                // moves even if loading the category takes time.
                selected = id;
                notifyDataSetChanged();
                listener.onCategoryClick(id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.length();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        CategoryViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.product_category_name);
        }
    }
}
