/*
 * Shows a JSONArray of products as cards in a RecyclerView, with at most one card selected at a
 * time. The user level is read once at construction and picks which price field each card shows.
 * Tapping a card moves selectedPosition and asks RecyclerView to rebind the old and new rows.
 * onBindViewHolder then gives only the selected row the clicked border, the enabled buy background
 * and a buy click handler. Tapping that buy area calls selectItem, which passes the item and its
 * position to the registered ProductClickListener, if one is set.
 */
package app.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {
    private Context context;
    /**
     * Starts as RecyclerView.NO_POSITION (-1), so no row is selected before the first tap; the
     * holders' click handler, onBindViewHolder and selectItem all read or write it.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;  // Indeks posisi yang dipilih

    public ProductAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.items = jsonArray;
        // loadLevel is only called here, so a level changed later is not picked up by this
        // adapter.
        loadLevel(context);
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView description, nominal, title, promoBadge;
        CardView cardView;
        LinearLayout subCategoryLayout, buyLayout;
        LinearLayout backCard, backCardLayout;

        public ProductViewHolder(View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.DescriptionCardProducts);
            nominal = itemView.findViewById(R.id.NominalCardProducts);
            title = itemView.findViewById(R.id.TitleCardProducts);
            promoBadge = itemView.findViewById(R.id.isPromo);
            cardView = itemView.findViewById(R.id.cardViewProduct);
            subCategoryLayout = itemView.findViewById(R.id.layout_sub_category_product);
            backCard = itemView.findViewById(R.id.backcard);
            backCardLayout = itemView.findViewById(R.id.backcardLayout);
            buyLayout = itemView.findViewById(R.id.linear_beli);
            // Starting look only; onBindViewHolder sets the buy background again on every bind.
            buyLayout.setBackgroundResource(R.drawable.border_button_beli_disabled);

            cardView.setOnClickListener(this::onCardClick);
        }

        private void onCardClick(View view) {
            // Taps while the holder has no adapter position give NO_POSITION and are ignored.
            int currentPosition = getAbsoluteAdapterPosition();
            // Both the old and the new row are notified so the old one loses its highlight and buy
            // handler and the new one gains them on rebind.
            if (currentPosition != RecyclerView.NO_POSITION) {
                notifyItemChanged(selectedPosition);  // Refresh tampilan untuk item yang sebelumnya dipilih
                selectedPosition = currentPosition;   // Set posisi baru
                notifyItemChanged(selectedPosition);  // Refresh tampilan untuk item yang dipilih
            }
        }

        public void bind(JSONObject item, int position) {
            // optString yields the text "null" for a JSON null value, so that text, in any letter
            // case, shows as empty; a missing key already gives an empty string.
            description.setText(item.optString("keterangan1").equalsIgnoreCase("null") ? "" : item.optString("keterangan1"));

            // Levels "0" to "3" pick harga_user, harga, harga_merchant or harga_downliner. For
            // example, level "2" with harga_merchant null shows "0". Any other level leaves the
            // nominal text as it was.
            if (level.equals("0")) {
                nominal.setText(item.optString("harga_user").equalsIgnoreCase("null") ? "0" : item.optString("harga_user"));
            } else if (level.equals("1")) {
                nominal.setText(item.optString("harga").equalsIgnoreCase("null") ? "0" : item.optString("harga"));
            } else if (level.equals("2")) {
                nominal.setText(item.optString("harga_merchant").equalsIgnoreCase("null") ? "0" : item.optString("harga_merchant"));
            } else if (level.equals("3")) {
                nominal.setText(item.optString("harga_downliner").equalsIgnoreCase("null") ? "0" : item.optString("harga_downliner"));
            }

            // Null names become empty and others are upper-cased, e.g. "pulsa 10" shows as "PULSA
            // 10".
            title.setText(item.optString("nama_product").equalsIgnoreCase("null") ? "" : item.optString("nama_product").toUpperCase());
            Log.d("produk", String.valueOf(selectedPosition));
        }
    }

    public interface ProductClickListener {
        void onItemClick(JSONObject item, int position);
    }

    private String level;
    private JSONArray items;
    private ProductAdapter.ProductClickListener clickListener;

    public void setClickListener(ProductAdapter.ProductClickListener listener) {
        this.clickListener = listener;
    }

    private void loadLevel(Context context) {
        level = MerchantHelper.getDatabaseString(context, "level");
    }

    @Override
    public int getItemCount() {
        // The count follows the array's length at each call.
        return items.length();
    }

    @Override
    public void onBindViewHolder(ProductAdapter.ProductViewHolder holder, @SuppressLint("RecyclerView") int position) {
        try {
            // getJSONObject throws JSONException for a non-object entry, and the catch below then
            // leaves the row without the selection styling.
            JSONObject item = items.getJSONObject(position);
            holder.bind(item, position);
            holder.backCardLayout.setBackgroundResource(holder.getAbsoluteAdapterPosition() == selectedPosition ? R.drawable.border_listview_promo_clicked :R.drawable.border_listview_promo);

            holder.backCardLayout.setBackgroundResource(R.drawable.border_listview_promo);
            holder.backCard.setBackgroundResource(R.color.colorPrimaryBersama);
            // The promo badge is made visible on every bound row.
            holder.promoBadge.setVisibility(View.VISIBLE);
            // This last call decides the backCardLayout background, so the selected row gets the
            // clicked border and every other row the plain one.
            holder.backCardLayout.setBackgroundResource(holder.getAbsoluteAdapterPosition() != selectedPosition ? R.drawable.border_listview_promo : R.drawable.border_listview_promo_clicked);

            // The buy listener is cleared on unselected rows because holders are recycled and
            // could otherwise keep the handler from an earlier bind.
            holder.buyLayout.setBackgroundResource(holder.getAbsoluteAdapterPosition() == selectedPosition ? R.drawable.border_button_beli : R.drawable.border_button_beli_disabled);
            if (holder.getAbsoluteAdapterPosition() == selectedPosition) {
                // The lambda captures the position from this bind, not a position read at tap
                // time.
                holder.buyLayout.setOnClickListener(view -> selectItem(position, view));
            } else {
                // Nonaktifkan klik jika item tidak dipilih
                holder.buyLayout.setOnClickListener(null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void selectItem(int position, View view) {
        if (clickListener != null) {
            try {
                // A non-object entry prints its error, and the selection update below still runs.
                JSONObject clickedItem = items.getJSONObject(position);
                clickListener.onItemClick(clickedItem, position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Perbarui pilihan hanya jika posisi valid
        if (position != RecyclerView.NO_POSITION) {
            // When the position is already selected, both notifyItemChanged calls refresh the same
            // row.
            notifyItemChanged(selectedPosition);  // Refresh tampilan untuk item yang sebelumnya dipilih
            selectedPosition = position;  // Set posisi baru
            notifyItemChanged(selectedPosition);  // Refresh tampilan untuk item yang dipilih
        }
    }

    @Override
    public ProductAdapter.ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.card_view_sub_category_product, parent, false);
        return new ProductAdapter.ProductViewHolder(view);
    }

}
