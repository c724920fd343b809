package app.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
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

/**
 * Lists the items of one sub-category as selectable cards. Only the selected card shows the
 * clicked outline and an enabled buy button that calls the click listener.
 */
public class SubCategoryProductAdapter extends RecyclerView.Adapter<SubCategoryProductAdapter.SubCategoryViewHolder> {
    /**
     * NO_POSITION (-1) means nothing is selected yet, so no row matches it during bind.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;  // Menyimpan indeks item yang diklik
    private Context context; // Menyimpan context untuk kebutuhan tertentu
    /**
     * The level is read only once here, so a later change of the stored level shows only in a new
     * adapter.
     */
    public SubCategoryProductAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.items = jsonArray; // Menyimpan data yang diberikan
        loadLevel(context);
    }

    public class SubCategoryViewHolder extends RecyclerView.ViewHolder {
        TextView description, nominal, title, promoBadge;
        CardView cardView;
        LinearLayout subCategoryLayout, buyLayout;
        LinearLayout backCard, backCardLayout;
        Drawable defaultBackCard;

        public SubCategoryViewHolder(View itemView) {
            super(itemView);
            // Inisialisasi komponen UI
            description = itemView.findViewById(R.id.DescriptionCardProducts);
            nominal = itemView.findViewById(R.id.NominalCardProducts);
            title = itemView.findViewById(R.id.TitleCardProducts);
            promoBadge = itemView.findViewById(R.id.isPromo);
            cardView = itemView.findViewById(R.id.cardViewProduct);
            subCategoryLayout = itemView.findViewById(R.id.layout_sub_category_product);
            backCard = itemView.findViewById(R.id.backcard);
            defaultBackCard = backCard.getBackground();
            backCardLayout = itemView.findViewById(R.id.backcardLayout);
            buyLayout = itemView.findViewById(R.id.linear_beli);
            // Starts disabled; onBindViewHolder sets it again on every bind, recycled holders
            // included.
            buyLayout.setBackgroundResource(R.drawable.border_button_beli_disabled);

            // Mengatur listener untuk klik pada card view
            cardView.setOnClickListener(this::onCardClick);
        }

        /**
         * Tapping a card only moves the highlight; the listener is called from the buy button, not
         * from here.
         */
        private void onCardClick(View view) {
            int currentPosition = getAbsoluteAdapterPosition();  // Mengambil posisi item
            if (currentPosition != RecyclerView.NO_POSITION) {
                // The old row is refreshed first so it loses the highlight, then the new row gains
                // it; both rebind through onBindViewHolder.
                notifyItemChanged(selectedPosition);  // Memperbarui item yang sebelumnya dipilih
                selectedPosition = currentPosition;   // Mengatur posisi item baru yang dipilih
                notifyItemChanged(selectedPosition);  // Memperbarui item yang dipilih
            }
        }

        // Mengikat data JSON ke elemen UI berdasarkan level
        public void bind(JSONObject item, int position) {
            // Mengatur deskripsi berdasarkan data
            description.setText(item.optString("keterangan1").equalsIgnoreCase("null") ? "" : item.optString("keterangan1"));

            // Mengatur nominal berdasarkan level
            if (level.equals("0")) {
                // optString gives "null" for a JSON null, which shows as 0; a missing key gives ""
                // and shows empty. Only levels "0" to "3" set this text; any other level leaves a
                // recycled view's old text.
                nominal.setText(item.optString("harga_user").equalsIgnoreCase("null") ? "0" : item.optString("harga_user"));
            } else if (level.equals("1")) {
                nominal.setText(item.optString("harga").equalsIgnoreCase("null") ? "0" : item.optString("harga"));
            } else if (level.equals("2")) {
                nominal.setText(item.optString("harga_merchant").equalsIgnoreCase("null") ? "0" : item.optString("harga_merchant"));
            } else if (level.equals("3")) {
                nominal.setText(item.optString("harga_downliner").equalsIgnoreCase("null") ? "0" : item.optString("harga_downliner"));
            }

            // Mengatur judul item
            title.setText(item.optString("nama_product").equalsIgnoreCase("null") ? "" : item.optString("nama_product").toUpperCase());
            Log.d("produk", String.valueOf(selectedPosition));
        }
    }

    private String level;  // Level yang menentukan kolom harga yang ditampilkan
    private JSONArray items;  // Menyimpan data item

    // Interface untuk menangani klik pada item
    public interface SubCategoryClickListener {
        void onItemClick(JSONObject item, int position);
    }

    private SubCategoryClickListener clickListener;  // Listener untuk klik item

    // Mengatur listener klik item
    public void setClickListener(SubCategoryClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Does not notify; the highlight changes only when the rows are next bound.
     */
    public void setSelectedPosition(int position) {  // Mengatur posisi yang dipilih
        this.selectedPosition = position;
    }

    // Memuat level dari MerchantHelper
    private void loadLevel(Context context) {
        level = MerchantHelper.getDatabaseString(context, "level");
    }

    // Mengembalikan jumlah item dalam adapter
    @Override
    public int getItemCount() {
        return items.length();
    }

    // Menghubungkan data dengan ViewHolder
    @Override
    public void onBindViewHolder(SubCategoryViewHolder holder, @SuppressLint("RecyclerView") int position) {
        try {
            JSONObject item = items.getJSONObject(position);  // Mengambil item JSON berdasarkan posisi
            holder.bind(item, position);  // Mengikat data ke tampilan
            holder.backCardLayout.setBackgroundResource(holder.getAbsoluteAdapterPosition() == selectedPosition ? R.drawable.border_listview_promo_clicked :R.drawable.border_listview_promo);
                // Memeriksa apakah item mengandung kata "PROMO"
            if (item.optString("nama_product").contains("PROMO") || item.optString("nama_product").contains("promo") || item.optString("nama_product").contains("Promo")) {
                // Matches only these three spellings, e.g. "PROMO 10GB" or "Paket Promo", not
                // "pRoMo". The outline ends with the same selected or unselected choice made
                // above.
                holder.backCardLayout.setBackgroundResource(R.drawable.border_listview_promo);
                holder.backCard.setBackgroundResource(R.color.colorPrimaryBersama);
                    holder.promoBadge.setVisibility(View.VISIBLE);
                holder.backCardLayout.setBackgroundResource(holder.getAbsoluteAdapterPosition() == selectedPosition ? R.drawable.border_listview_promo_clicked :R.drawable.border_listview_promo);
            } else {
                // Menyembunyikan penanda promo jika item bukan promo
                holder.promoBadge.setVisibility(View.GONE);
                holder.backCard.setBackground(holder.defaultBackCard);
            }
            // Mengatur background tombol "Buy" berdasarkan posisi yang dipilih
            holder.buyLayout.setBackgroundResource(holder.getAbsoluteAdapterPosition() == selectedPosition ? R.drawable.border_button_beli : R.drawable.border_button_beli_disabled);

              // Mengatur klik listener untuk tombol "Buy" hanya jika posisi yang dipilih
                if (holder.getAbsoluteAdapterPosition() == selectedPosition) {
                    // Only the selected row gets a listener; clearing it elsewhere stops a
                    // recycled holder from firing for a row that is no longer selected. The lambda
                    // keeps the position given to this bind.
                    holder.buyLayout.setOnClickListener(view -> selectItem(position, view));
                } else {
                    // Nonaktifkan klik jika item tidak dipilih
                    holder.buyLayout.setOnClickListener(null);
                }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Menangani klik pada item dan memanggil onItemClick dari listener
    private void selectItem(int position, View view) {
        // Without a listener the tap still moves the selection below.
        if (clickListener != null) {
            try {
                JSONObject clickedItem = items.getJSONObject(position);  // Mengambil item JSON berdasarkan posisi
                clickListener.onItemClick(clickedItem, position);  // Memberikan callback klik ke listener
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Memperbarui item yang diklik
        if (position != RecyclerView.NO_POSITION) {
            // The buy button is only active on the selected row, so position usually already
            // equals selectedPosition and both calls refresh the same row.
            notifyItemChanged(selectedPosition);  // Memperbarui tampilan yang sebelumnya dipilih
            selectedPosition = position;  // Mengatur posisi item yang baru dipilih
            notifyItemChanged(selectedPosition);  // Memperbarui tampilan item yang dipilih
        }
    }

    // Membuat ViewHolder baru ketika diperlukan
    @Override
    public SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_view_sub_category_product, parent, false);
        return new SubCategoryViewHolder(view);  // Mengembalikan ViewHolder baru
    }



}
