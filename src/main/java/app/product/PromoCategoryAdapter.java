/*
 * Flattens promo categories into one card per master product and shows them in a RecyclerView with
 * a text search. loadItems copies each category's kode_provider, kode_prefix and tipe_product into
 * its master products and appends them to items. filteredItems is what the adapter shows: it
 * starts as a copy of items and filter rebuilds it. Tapping a card only moves the highlight, while
 * tapping its inner container starts the TrxPulsa screen with the product's fields as extras.
 */
package app.product;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import lpi.myboss.IsiPls.ProductPulsa.TrxPulsa;
import lpi.myboss.R;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every loaded product. filter always searches this full list, so an earlier query never
     * narrows a later one.
     */
    private JSONArray items;
    private JSONArray filteredItems; // For search
    private Context context;
    /**
     * Position within filteredItems of the highlighted card; -1 means none. It is reset to -1
     * whenever filtering changes the positions.
     */
    private int selectedPosition = -1;

    // Constructor
    public PromoCategoryAdapter(Context context, JSONArray promoCategories) {
        this.context = context;
        loadItems(promoCategories);
        // filteredItems starts as a deep copy made by printing and reparsing items, so its objects
        // are separate from those in items until the first filter call fills it with objects taken
        // from items.
        try {
            // Initialize filteredItems with all items
            this.filteredItems = new JSONArray(items.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the holder's current adapter position, then rebinds the old and new positions so the
     * tint follows the tap.
     */
    private void onItemSelected(PromoViewHolder holder, View v) {
        int previousPosition = selectedPosition;
        selectedPosition = holder.getAdapterPosition();

        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    // Method to load items from promoCategories
    private void loadItems(JSONArray promoCategories) {
        // The three fields are put into the caller's own master product objects, so the passed
        // array is changed as well. getString throws on a missing key, and one bad category stops
        // the whole loop; items keeps whatever was appended before it.
        try {
            if (items == null) {
                items = new JSONArray(); // Initialize if not already initialized
            }
            for (int i = 0; i < promoCategories.length(); i++) {
                JSONObject category = promoCategories.getJSONObject(i);
                String kodeProvider = category.getString("kode_provider");
                String kodePrefix = category.getString("kode_prefix");
                String tipeProduct = category.getString("tipe_product");
                JSONArray masterProducts = category.getJSONArray("master_product");

                for (int j = 0; j < masterProducts.length(); j++) {
                    JSONObject product = masterProducts.getJSONObject(j);
                    product.put("kode_provider", kodeProvider);
                    product.put("kode_prefix", kodePrefix);
                    product.put("tipe_product", tipeProduct);
                    items.put(product); // Append to existing items
                }
            }
        } catch (JSONException e) {
            Log.e("AdapterSubPromo", "Error parsing promoCategories: ", e);
        }
    }

    /**
     * Each bind first restores the container background and description color captured when the
     * holder was made, because the container click changes them and holders are recycled.
     */
    private void bindPromo(@NonNull PromoCategoryAdapter.PromoViewHolder holder, JSONObject product, int position) {
        // Set title
        holder.title.setText((product.optString("nama_kategori", "").equalsIgnoreCase("null") ? "" : product.optString("nama_kategori", "").toUpperCase()));
        // Set description
        holder.subtitle.setText(product.optString("detail_kategori", "").equalsIgnoreCase("null") ? "" : product.optString("detail_kategori", ""));

        Picasso.get().load(product.optString("img_kategori", ""))
                .placeholder(R.drawable.ic_stat_onesignal_default)
                .fit()
                .into(holder.image);

        // The tint compares the bound position, which is a position in filteredItems just like
        // selectedPosition.
        holder.card.setCardBackgroundColor(ContextCompat.getColor(context,
                (position == selectedPosition) ? R.color.quantum_pink50 : android.R.color.white));

        holder.container.setBackground(holder.defaultContainerBackground);
        holder.promoDescription.setTextColor(holder.defaultDescriptionColors);

        // The container has its own listener, so a tap on it launches the transaction screen
        // instead of selecting the card. pulsa_product carries the tipe_product value, and
        // kode_view is a fixed value.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.container.setBackgroundResource(R.drawable.border_button_beli);
                holder.promoDescription.setTextColor(Color.WHITE);
                Intent toTrx = new Intent(context, TrxPulsa.class);
                toTrx.putExtra("kode_view", "9099");
                toTrx.putExtra("kode_kategori", product.optString("kode_kategori", ""));
                toTrx.putExtra("nama_kategori", product.optString("nama_kategori", ""));
                toTrx.putExtra("detail_kategori", product.optString("detail_kategori", ""));
                toTrx.putExtra("img_kategori", product.optString("img_kategori", ""));
                toTrx.putExtra("kode_provider", product.optString("kode_provider", ""));
                toTrx.putExtra("kode_prefix", product.optString("kode_prefix", ""));
                toTrx.putExtra("tipe_product", product.optString("tipe_product", ""));
                toTrx.putExtra("add_info", product.optString("add_info", ""));
                toTrx.putExtra("pulsa_product", product.optString("tipe_product", ""));
                context.startActivity(toTrx);
            }
        });

        // Set expiry info
        holder.expiryText.setText(product.optString("add_info", ""));

        // Handle selection
        holder.itemView.setOnClickListener(v->onItemSelected(holder, v));
    }

    /**
     * Matches query, ignoring case, as a substring of nama_kategori, pulsa_product, tipe_product
     * or detail_kategori; an empty query matches every item. For example, "data" matches an item
     * whose tipe_product is "DATA". pulsa_product is read from the item itself, and loadItems does
     * not add that key.
     */
    public void filter(String query) {
        try {
            filteredItems = new JSONArray(); // Clear previous results
            // Positions change with the new result, so the old highlight index is dropped.
            selectedPosition = -1;

            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String namaKategori = item.optString("nama_kategori", "").toLowerCase();
                String pulsaProduct = item.optString("pulsa_product", "").toLowerCase();
                String tipeProduct = item.optString("tipe_product", "").toLowerCase();
                String addInfo = item.optString("detail_kategori", "").toLowerCase();

                if (namaKategori.contains(query.toLowerCase()) ||
                        pulsaProduct.contains(query.toLowerCase()) ||
                        tipeProduct.contains(query.toLowerCase()) ||
                        addInfo.contains(query.toLowerCase())) {
                    filteredItems.put(item);
                }
            }
            notifyDataSetChanged(); // Notify adapter of changes
        } catch (JSONException e) {
            Log.e("AdapterSubPromo", "Error filtering data: ", e);
        }
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.front_layout_card_promo, parent, false);
        return new PromoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Zero when filteredItems is null.
        return (filteredItems != null) ? filteredItems.length() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.d("AdapterSubPromo", "onBindViewHolder called for position: " + position);
        try {
            // The position indexes filteredItems, not items.
            JSONObject item = filteredItems.getJSONObject(position);
            PromoViewHolder promoHolder = (PromoViewHolder) holder;
            bindPromo(promoHolder, item, position);
        } catch (JSONException e) {
            Log.e("AdapterSubPromo", "Error binding data: ", e);
        }
    }

    /**
     * Captures the container's layout background and the description's original colors at
     * creation, so bindPromo can undo the click styling when the holder is reused.
     */
    static class PromoViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        TextView promoDescription;
        LinearLayout container;
        TextView title, subtitle, expiryText;
        ImageView image;
        Drawable defaultContainerBackground;
        ColorStateList defaultDescriptionColors;

        PromoViewHolder(@NonNull View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.cardid);
            title = itemView.findViewById(R.id.TitleCardProductPromo);
            subtitle = itemView.findViewById(R.id.DescriptionCardSubPromo);
            promoDescription = itemView.findViewById(R.id.DescriptionCardProduct);
            container = itemView.findViewById(R.id.DescriptionCard);
            expiryText = itemView.findViewById(R.id.text_exp);
            image = itemView.findViewById(R.id.ImageCardProduct);
            defaultContainerBackground = container.getBackground();
            defaultDescriptionColors = promoDescription.getTextColors();
        }
    }
}
