/*
 * Builds a list of product categories for one product type and, for each, counts and opens the
 * stored products that belong to it. The constructor flattens every category's master_product
 * entries into masterProducts, one row each, and loads the full product list from ProductStorage.
 * When a row is bound, filterProducts picks the stored products whose category, provider, type and
 * enabled flag match and that pass the optional days and data filters; rows with no match collapse
 * to zero size. Tapping a shown row hands a SubCategoryProductAdapter over those products to a new
 * CategoryFragment, and product clicks inside it reach the listener given to setListener.
 */
package app.product;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.MerchantHelper;
import app.util2.ProductStorage;
import category.CategoryFragment;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lpi.myboss.R;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private JSONArray products;
    private JSONArray masterProducts;
    private OnProductSelectListener selectListener;
    private OnProductClickListener listener;
    private String userLevel;
    /**
     * Absolute adapter position of the highlighted product row; -1 means none.
     */
    private int selectedPosition = -1;
    /**
     * Handed to every sub adapter as its starting selection; nothing shown here changes it from
     * -1.
     */
    private int lastSelectedPosition = -1;
    /**
     * Provider code that filterProducts applies to every row. The constructor overwrites it for
     * each category, so it ends as the kode_provider of the last category whose master_product
     * array was read.
     */
    private String providerCode;
    private String productType;
    /**
     * For both filters below, zero turns the filter off; a positive value is a minimum, GB for
     * data and days for duration, that a kept product must reach on at least one set filter (see
     * filterProducts).
     */
    private int dataAmountFilter = 0;
    private int daysFilter = 0;

    public ProductCategoryAdapter(Context context, JSONArray products, String productType, OnProductSelectListener selectListener, int dataAmountF, int daysF) {
        this.context = context;
        this.selectListener = selectListener;
        this.productType = productType;
        // this.products gets the stored product list, not the argument. Below, the bare name
        // products still means the category array passed in.
        this.products = ProductStorage.load(context, "product_file"); // Stored product list
        this.masterProducts = new JSONArray(); // Initialize masterProducts JSON array
        this.dataAmountFilter = dataAmountF;
        this.daysFilter = daysF;

        loadUserLevel(context);  // Load user level

        // Populate masterProducts with master_product from the provided categories (JSONArray)
        for (int i = 0; i < products.length(); i++) {
            // A JSONException drops the rest of this category's master products, but the loop goes
            // on with the next category.
            try {
                JSONObject categoryObject = products.getJSONObject(i);
                JSONArray masterProductArray = categoryObject.getJSONArray("master_product");
                // Read only after master_product was found, so a category without that array
                // leaves providerCode as it was.
                providerCode = products.getJSONObject(i).getString("kode_provider");

                for (int j = 0; j < masterProductArray.length(); j++) {
                    String kodeKategori = masterProductArray.getJSONObject(j).getString("kode_kategori");
                    // Both branches add the product unchanged
                    if (productType.equalsIgnoreCase("data") || productType.equalsIgnoreCase("pulsa") || productType.equalsIgnoreCase("pulsa_listrik")) {
                        masterProducts.put(masterProductArray.getJSONObject(j));
                    } else {
                        masterProducts.put(masterProductArray.getJSONObject(j));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.d("AdapterSubCategory", "Sorted masterProducts: " + masterProducts.toString());
    }

    /**
     * Each call makes a fresh sub adapter over filteredItems, with a click hook that forwards to
     * the listener set through setListener.
     */
    private SubCategoryProductAdapter createSubAdapter(int sectionIndex, JSONArray filteredItems) {
        SubCategoryProductAdapter adapter = new SubCategoryProductAdapter(context, filteredItems);
        adapter.setSelectedPosition(lastSelectedPosition);

        adapter.setClickListener((product, index) -> onProductItemClicked(product, index));
        return adapter;
    }

    /**
     * Reads the stored level string that bindProduct uses to pick which price field to show.
     */
    private void loadUserLevel(Context context) {
         userLevel = MerchantHelper.getDatabaseString(context, "level");
    }

    /**
     * Does nothing until setListener has been called.
     */
    private void onProductItemClicked(JSONObject product, int index) {
        if (listener != null) {
            listener.onProductClick(product);
        }
    }

    /**
     * Returns 0 for every position, so onCreateViewHolder inflates the category layout and
     * onBindViewHolder takes its category branch.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;

    }

    public void setListener(OnProductClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // The row index maps straight into masterProducts, because each master product is
            // exactly one row.
            JSONObject currentItem = masterProducts.getJSONObject(position);

            if (holder.getItemViewType() == 1) {
                bindProduct((ProductViewHolder) holder, currentItem);
            } else {
                CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;

                // Products are filtered here only to decide visibility; bindCategory filters again
                // for the adapter it builds.
                JSONArray productArray = filterProducts(currentItem.optString("kode_kategori"));

                // Hide view if no items
                if (productArray.length() < 1) {
                    // GONE alone does not free the recycled row's space, so zero-size layout
                    // params are set too. The else branch restores full width and wrapped height
                    // when a holder is reused for a category that has products.
                    categoryHolder.itemView.setVisibility(View.GONE);
                    categoryHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                } else {
                    categoryHolder.itemView.setVisibility(View.VISIBLE);
                    categoryHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT));

                    bindCategory(categoryHolder, currentItem, position);
                    categoryHolder.itemView.setPadding(0, 5, 0, 5);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the whole stored list on each call. A product is kept when its category_id equals
     * kodeKategori, its kode_provider equals providerCode, its tipe_product equals productType
     * exactly (case matters here, unlike in the constructor), and its is_enabled is "true" in any
     * case. Missing fields read as empty strings through optString, so such a product never
     * matches a non-empty code.
     */
    private JSONArray filterProducts(String kodeKategori) throws JSONException {
        List<JSONObject> produkList = new ArrayList<>();

        for (int i = 0; i < products.length(); i++) {
            JSONObject produk = products.getJSONObject(i);

            String categoryId = produk.optString("category_id");
            String kodeProvider = produk.optString("kode_provider");
            String tipeProduct = produk.optString("tipe_product");
            String noUrut = produk.optString("no_urut");
            String isEnabled = produk.optString("is_enabled");
            Log.d("is_enabled",isEnabled);

            if (categoryId.equals(kodeKategori)
                    && kodeProvider.equals(providerCode)
                    && tipeProduct.equals(productType)
                    && isEnabled.equalsIgnoreCase("true"))
            {

                    // Apply additional filters if daysFilter or dataAmountFilter is set
                    if (daysFilter != 0 || dataAmountFilter != 0) {
                        // When any filter is set, keterangan1 is parsed for an amount, a unit and
                        // a day count. Text without that pattern leaves both values at 0, so the
                        // product is skipped under any positive filter.
                        String description = produk.optString("keterangan1", "");
                        int totalDays = 0;
                        int dataAmount = 0;

                        // Use regex to parse data like "6GB 30HARI" or "6000MB 191HARI"
                        Pattern pattern = Pattern.compile("(\\d+)\\s*(MB|GB)\\s*(\\d+)\\s*HARI", Pattern.CASE_INSENSITIVE);
                        Matcher matcher = pattern.matcher(description);

                        if (matcher.find()) {
                            dataAmount = Integer.parseInt(matcher.group(1)); // Amount in the matched unit
                            String unit = matcher.group(2); // "MB" or "GB"
                            totalDays = Integer.parseInt(matcher.group(3));

                            // Only GB amounts count towards the data filter
                            if ("MB".equalsIgnoreCase(unit)) {
                                // Example: "6000MB 191HARI" gives dataAmount 0 and totalDays 191.
                                dataAmount = 0;
                            }
                        }

                        Log.d("LLLLLLLLLLL", totalDays+": days  DataAmount :"+dataAmount);
                        // Skip product only if it falls short on every filter that is set
                        if ((daysFilter == 0 || daysFilter > totalDays)
                                && (dataAmountFilter == 0 || dataAmountFilter > dataAmount)) {
                            // A product is dropped only if it misses every filter that is set.
                            // With daysFilter 30, dataAmountFilter 5 and "6GB 30HARI", the test 30
                            // > 30 is false, so the product is kept. With dataAmountFilter 5 alone
                            // and "6000MB 191HARI", 5 > 0 holds, so it is dropped.
                            continue;
                        }
                    }

                    // Add to the filtered list
                    produkList.add(produk);
                }
            }

        // The result keeps the order of the stored list; nothing here sorts it.
        JSONArray filteredProdukList = new JSONArray(produkList);
        Log.d("AdapterSubCategory", "filteredProdukList for category " + kodeKategori + ": " + filteredProdukList.toString());
        return filteredProdukList;
    }

    /**
     * A stored literal "null" shows as empty text, and the title is upper-cased. The count label
     * and the click target both use the same filtered array that backs the sub adapter.
     */
    private void bindCategory(@NonNull CategoryViewHolder holder, JSONObject product, int position) throws JSONException {
        holder.title.setText((product.optString("nama_kategori", "").equalsIgnoreCase("null") ? "" : product.optString("nama_kategori", "").toUpperCase()));
        holder.description.setText(product.optString("detail_kategori", "").equalsIgnoreCase("null") ? "" : product.optString("detail_kategori", ""));
        Picasso.get().load(product.optString("img_kategori", ""))
                .placeholder(R.drawable.ic_stat_onesignal_default)
                .into(holder.image);

        // Sub adapter with the products of this category
        JSONArray filteredProdukStringList = filterProducts(product.optString("kode_kategori"));

        SubCategoryProductAdapter subAdp = createSubAdapter(position, filteredProdukStringList);
        // The count comes from the sub adapter, so it equals the number of products that passed
        // filterProducts.
        holder.countLabel.setText("terdapat " + subAdp.getItemCount() + " produk tersedia");

        // Click opens the sub products fragment
        holder.itemView.setOnClickListener(v -> {
            openSubProducts(subAdp,product,v);
        });
    }

    /**
     * context must be an AppCompatActivity, or the cast throws ClassCastException. The fragment
     * replaces whatever is in R.id.scRelative, and the transaction goes on the back stack as
     * "productSub", so Back returns to this list.
     */
    private void openSubProducts(SubCategoryProductAdapter subAdp, JSONObject product, View v){
        AppCompatActivity activity = (AppCompatActivity) context;

        String title = product.optString("nama_kategori", "").equalsIgnoreCase("null")
                ? ""
                : product.optString("nama_kategori", "");
        CategoryFragment fragment = new CategoryFragment(subAdp, title);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.scRelative, fragment)
                .addToBackStack("productSub")
                .commit();
    }


    /**
     * The price field follows the stored user level: 0 uses harga_user, 1 harga, 2 harga_merchant,
     * 3 harga_downliner. A literal "null" price shows "0", and any other level leaves the price
     * text unset. The card is tinted when this holder's absolute position equals selectedPosition.
     */
    private void bindProduct(@NonNull ProductViewHolder holder, JSONObject product) {
        // Set description
        holder.description.setText(product.optString("keterangan1", "").equalsIgnoreCase("null") ? "" : product.optString("keterangan1", ""));

        // Determine the price based on user level
        if (userLevel.equals("0")) {
            holder.nominal.setText(!product.optString("harga_user").equalsIgnoreCase("null") ? product.optString("harga_user") : "0");
        } else if (userLevel.equals("1")) {
            holder.nominal.setText(!product.optString("harga").equalsIgnoreCase("null") ? product.optString("harga") : "0");
        } else if (userLevel.equals("2")) {
            holder.nominal.setText(!product.optString("harga_merchant").equalsIgnoreCase("null") ? product.optString("harga_merchant") : "0");
        } else if (userLevel.equals("3")) {
            holder.nominal.setText(!product.optString("harga_downliner").equalsIgnoreCase("null") ? product.optString("harga_downliner") : "0");
        }

        // Set title with uppercase
        holder.title.setText(!product.optString("nama_product", "").equalsIgnoreCase("null") ? product.optString("nama_product", "").toUpperCase() : "");

        holder.card.setCardBackgroundColor(ContextCompat.getColor(context,
                (holder.getAbsoluteAdapterPosition() == selectedPosition) ? R.color.quantum_pink50 : android.R.color.white));
        // Click listener for selecting the product
        holder.itemView.setOnClickListener(v->onProductClicked(product,holder,v));

    }

    /**
     * Selection changes only when a select listener exists, and the listener sees the product
     * before the highlight moves. The old and new positions are both rebound, so only one card
     * stays tinted.
     */
    private void onProductClicked(JSONObject product, ProductViewHolder holder, View v) {
        if (selectListener != null) {
            selectListener.onProductSelect(product);

            int previous = selectedPosition;
            selectedPosition = holder.getAbsoluteAdapterPosition();
            notifyItemChanged(previous);
            notifyItemChanged(selectedPosition);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 gets the product card layout and holder; any other type gets the category
        // layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.card_view_sub_product, parent, false);
            return new ProductViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.card_view_sub_category, parent, false);
            return new CategoryViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        // One row per flattened master product, including rows later collapsed because they have
        // no products.
        return masterProducts.length();
    }

    /**
     * Fields shared by both row kinds. productList is looked up and hidden at creation, so both
     * inflated layouts need an R.id.productListView.
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {
        ImageView arrow;
        RecyclerView productList;

        BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            arrow = itemView.findViewById(R.id.arrow);
            productList = itemView.findViewById(R.id.productListView);
            productList.setVisibility(View.GONE); // Hide initially
        }
    }

    static class CategoryViewHolder extends BaseViewHolder {
        TextView title, description;
        ImageView image;
        LinearLayout container;
        TextView countLabel;

        CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.TitleCardProduct);
            description = itemView.findViewById(R.id.DescriptionCardProduct);
            image = itemView.findViewById(R.id.ImageCardProduct);
            container = itemView.findViewById(R.id.linearLayoutCardLeft);
            countLabel = itemView.findViewById(R.id.count_produk_by_category);

        }
    }

    static class ProductViewHolder extends BaseViewHolder {
        TextView title, description, nominal;
        CardView card;
        boolean isActive = false;

        ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.DescriptionCardSubProducts);
            nominal = itemView.findViewById(R.id.NominalCardSubProducts);
            title = itemView.findViewById(R.id.TitleCardSubProducts);
            card = itemView.findViewById(R.id.CardSubProducts);
        }
    }

    /**
     * Receives products clicked inside a sub adapter created by this adapter.
     */
    public interface OnProductClickListener {
        void onProductClick(JSONObject product);
    }

    /**
     * Receives a product tapped in a product row, before the highlight moves to it.
     */
    public interface OnProductSelectListener {
        void onProductSelect(JSONObject product);

    }
}
