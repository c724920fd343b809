/*
 * Renders a RecyclerView of menu categories in two row types: a category named "promo" in any
 * letter case gets a promo card, and every other category gets a titled grid of menu entries. Both
 * binders turn the category's JSON array into MenuData objects. The grid uses MenuAdapter2 and has
 * its height resized after layout, while the promo card shows the first entry. Tapping a grid
 * entry reads that entry's fields back from the tapped cell's text views and opens GopayMenu or
 * TrxPulsa, after checking an account-upgrade setting from the "home_internal" JSON file.
 */
package app.menu;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import lpi.myboss.IsiPls.GopayMenu;
import lpi.myboss.IsiPls.ProductPulsa.TrxPulsa;
import lpi.myboss.IsiPls.PromoMenu;
import lpi.myboss.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private Boolean enabled = true;
    private List<MenuCategory> categories;
    private int selectedPosition = -1;
    private int lastPosition = -1;
    /**
     * Built from the activity and used on grid clicks for the checkReviewKtp check and the upgrade
     * dialog.
     */
    private MerchantHelper callback;

    public MenuAdapter(Activity activity, List<MenuCategory> categories) {
        this.activity = activity;
        this.categories = categories;
        this.callback = new MerchantHelper(activity);
    }

    // ViewHolder untuk item kategori dan menu
    static class CategoryViewHolder extends BaseViewHolder {
        /**
         * These views are looked up once per holder from the category row layout.
         */
        TextView title;
        GridView grid;
        CardView card;

        CategoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textCat);
            grid = itemView.findViewById(R.id.gridDenom);
            card = itemView.findViewById(R.id.card_item_grid);
        }
    }


    /**
     * Holds the views of the promo row layout, each looked up by id in the constructor.
     */
    static class PromoViewHolder extends BaseViewHolder {
        boolean expanded = false;
        CardView topCard;
        TextView title;
        ImageView background;
        CardView moreButton;

        PromoViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvPromo);
            topCard = itemView.findViewById(R.id.cardPromoTop);
            background = itemView.findViewById(R.id.cardPromoBG);
            moreButton = itemView.findViewById(R.id.button_selangkapnya);
        }
    }

    /**
     * Common base class, so both row holders are RecyclerView.ViewHolder subtypes.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // There is one row per category, so each category appears as either a grid or a promo
        // card.
        return categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the promo category. The comparison ignores case, so "Promo" and "PROMO"
        // also match.
        return (categories.get(position).getName().equalsIgnoreCase("promo")) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // The cast holds because onCreateViewHolder builds a PromoViewHolder for type 1 and a
            // CategoryViewHolder for any other type.
            if (holder.getItemViewType() == 1)
                bindPromo((PromoViewHolder) holder, position);
            else
                bindCategory((CategoryViewHolder) holder, position);
        } catch (JSONException e) {
            // A JSON error is only logged, and the row keeps whatever was bound before the error.
            e.printStackTrace();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 uses the special promo layout; every other type uses the plain category layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_pls_menu_special, parent, false);
            return new PromoViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_pls_menu, parent, false);
            return new CategoryViewHolder(view);
        }
    }

    private void bindCategory(CategoryViewHolder holder, int position) {
        MenuCategory cat = categories.get(position);
        holder.title.setText(cat.getName());
        MenuData objMenuData;
        Log.d("getCat_nama", cat.getName());
        Log.d("getCat_nama", String.valueOf(position));
        List<MenuData> compressedMenuList = new ArrayList<MenuData>();
        // Clearing the adapter first keeps a recycled holder from showing the previous category's
        // entries when this category has none or fails to parse.
        holder.grid.setAdapter(null);
        try {
            // An empty data array leaves the grid without an adapter, so the category shows only
            // its title.
            if (!(cat.getData().length() == 0)) {
                for (int i = 0; i < cat.getData().length(); i++) {
                    objMenuData = new MenuData();
                    JSONObject objMenu = cat.getData().getJSONObject(i);
                    Log.d("objMenu", " posisi : " + position + ", " + objMenu.toString());

                    // getString throws on any missing key. The jump to the catch then skips the
                    // grid for the whole category, including entries already parsed.
                    objMenuData = new MenuData(
                            objMenu.getString("menu_nama"),
                            objMenu.getString("menu_detil"),
                            objMenu.getString("menu_icon"),
                            objMenu.getString("layout_view"),
                            objMenu.getString("tipe_produk"),
                            objMenu.getString("tipe_input"),
                            objMenu.getString("background"),
                            objMenu.getString("api_whitelist"),
                            objMenu.getString("status_click"),
                            objMenu.getString("initial_data"),
                            objMenu.getString("addtional_data")
                    );
                    compressedMenuList.add(objMenuData);
                }
                Log.d("CategoryMenuAdapter", "Menu Count: " + cat.getData().length());

                // The grid adapter receives the parsed entries in their JSON order.
                MenuAdapter2 gridAdapter = new MenuAdapter2(activity, compressedMenuList);
                holder.grid.setAdapter(gridAdapter);
                // Posted so the measurement runs after layout, when getColumnWidth returns the
                // real column width; 3 is the column count used for the height.
                holder.grid.post(() -> measureGridHeight(holder.grid, 3)); // Menghitung tinggi GridView
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The click listener is set even when the grid has no adapter, and it looks up the adapter
        // at click time.
        holder.grid.setOnItemClickListener((parent, view, index, id) -> onMenuItemClick(holder, parent, view, index, id));
    }

    private void onMenuItemClick(CategoryViewHolder holder, AdapterView<?> parent, View view, int index, long id) {
        // Handle klik item menu di grid

        MenuAdapter2 adapter = (MenuAdapter2) holder.grid.getAdapter();
        // Marks the tapped cell as selected in the grid adapter before navigating.
        if (adapter != null) {
            adapter.setSelectedPosition(index);
        }

        JSONObject jsonData;
        // The file is read on every click, so the upgrade setting reflects its contents at that
        // moment.
        jsonData = JsonFileUtil.readJsonFile(activity, "home_internal");

        // The entry's fields come from text views inside the tapped cell, not from the MenuData
        // list, so the cell layout bound by MenuAdapter2 must carry these ids.
        String menu_nama = ((TextView) view.findViewById(R.id.tv_menu_nama)).getText().toString();
        String menu_detil = ((TextView) view.findViewById(R.id.tv_menu_detil)).getText().toString();
        String kode_view = ((TextView) view.findViewById(R.id.tv_layout_view)).getText().toString();
        String pulsa_product = ((TextView) view.findViewById(R.id.tv_tipe_produk)).getText().toString();
        String tipe_input = ((TextView) view.findViewById(R.id.tv_tipe_input)).getText().toString();
        String icon = ((TextView) view.findViewById(R.id.tv_icon)).getText().toString();
        try {
            // When the "MENU_MAIN" detail has need_upgrade_account set to "true", navigation
            // requires checkReviewKtp to pass; otherwise the upgrade dialog is shown instead.
            if (JsonFileUtil.findDetailObject(activity, jsonData, "MENU_MAIN", 1).getString("need_upgrade_account").equalsIgnoreCase("true")) {
                if (callback.checkReviewKtp(activity)) {
                    // Layout code "9004" opens GopayMenu, and any other code opens TrxPulsa with
                    // the entry's fields.
                    if (kode_view.equals("9004")) {
                        Intent intent = new Intent(activity, GopayMenu.class);
                        activity.startActivity(intent);
                    } else {

                        Log.d("MSTPRD", "s_tipe_produk " + pulsa_product);
                        Intent intent = new Intent(activity, TrxPulsa.class);
                        intent.putExtra("kode_view", kode_view);
                        intent.putExtra("pulsa_product", pulsa_product);
                        // The same product-type string is sent under three keys: pulsa_product,
                        // productcode_mf and nama_product.
                        intent.putExtra("productcode_mf", pulsa_product);
                        intent.putExtra("nama_product", pulsa_product);
                        intent.putExtra("tipe_no", tipe_input);
                        intent.putExtra("menu_nama", menu_nama);
                        intent.putExtra("menu_detil", menu_detil);
                        intent.putExtra("icon", icon);
                        // Request code 100 lets the activity recognize the result returned from
                        // TrxPulsa.
                        activity.startActivityForResult(intent, 100);
                    }
                } else {
                    callback.showUpgradeDialog();
                }
            } else {
                // Without the upgrade requirement, the same routing runs with no account check.
                if (kode_view.equals("9004")) {
                    Intent intent = new Intent(activity, GopayMenu.class);
                    activity.startActivity(intent);
                } else {
                    Log.d("MSTPRD", "s_tipe_produk " + pulsa_product);
                    Intent intent = new Intent(activity, TrxPulsa.class);
                    intent.putExtra("kode_view", kode_view);
                    intent.putExtra("pulsa_product", pulsa_product);
                    intent.putExtra("productcode_mf", pulsa_product);
                    intent.putExtra("nama_product", pulsa_product);
                    intent.putExtra("tipe_no", tipe_input);
                    intent.putExtra("menu_nama", menu_nama);
                    intent.putExtra("menu_detil", menu_detil);
                    intent.putExtra("icon", icon);
                    activity.startActivityForResult(intent, 100);
                }
            }
        } catch (Exception ex) {
            // Any exception thrown in the block above, such as a missing need_upgrade_account key,
            // falls through to the same routing without the account check.
            if (kode_view.equals("9004")) {
                Intent intent = new Intent(activity, GopayMenu.class);
                activity.startActivity(intent);
            } else {
                Log.d("MSTPRD", "s_tipe_produk " + pulsa_product);
                Intent intent = new Intent(activity, TrxPulsa.class);
                intent.putExtra("kode_view", kode_view);
                intent.putExtra("pulsa_product", pulsa_product);
                intent.putExtra("productcode_mf", pulsa_product);
                intent.putExtra("nama_product", pulsa_product);
                intent.putExtra("tipe_no", tipe_input);
                intent.putExtra("menu_nama", menu_nama);
                intent.putExtra("menu_detil", menu_detil);
                intent.putExtra("icon", icon);
                activity.startActivityForResult(intent, 100);
            }
        }
    }


    private void measureGridHeight(GridView gridView, int columnCount) {
        Adapter adapter = gridView.getAdapter();
        if (adapter == null) return;

        // Rounds up so that a partly filled last row counts. For example, 7 items in 3 columns
        // give 3 rows.
        int rowCount = (int) Math.ceil((double) adapter.getCount() / columnCount);
        int totalHeight = 0;

        for (int i = 0; i < rowCount; i++) {
            // The first item of each row is measured as a sample of that row's height.
            View listItem = adapter.getView(i * columnCount, null, gridView);
            if (listItem != null) {
                // Width is forced to the grid's column width after layout;
                // the height is left unbounded.
                listItem.measure(View.MeasureSpec.makeMeasureSpec(gridView.getColumnWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
                // The row heights add up from the sampled first cell of each row.
                totalHeight += listItem.getMeasuredHeight();
            }
        }

        // Adds one vertical spacing per row, including one below the last row. For example, 3 rows
        // with a spacing of 10 add 30.
        totalHeight += gridView.getVerticalSpacing() * rowCount;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();

        // Only multi-row grids get a new height. For example, a totalHeight of 300 with 3 rows
        // sets 300, while a single row keeps its layout height.
        if (rowCount > 1)
            params.height = totalHeight;

        Log.d("Height", String.valueOf(totalHeight));
        // Reassigning the params and requesting layout makes the new height take effect.
        gridView.setLayoutParams(params);
        gridView.requestLayout();
    }

    /**
     * Binds the promo card from the first entry of the category; the remaining entries are parsed
     * but not shown.
     */
    private void bindPromo(PromoViewHolder holder, int position) throws JSONException {
        MenuData objMenuData;
        MenuCategory cat = categories.get(position);
        Log.d("getCat_nama", cat.getName());
        Log.d("getCat_nama", String.valueOf(position));
        List<MenuData> compressedMenuList = new ArrayList<MenuData>();
        try {
            // With no entries, the card keeps its previous text, image and click listener, because
            // nothing is reset here.
            if (!(cat.getData().length() == 0)) {
                for (int i = 0; i < cat.getData().length(); i++) {
                    JSONObject objMenu = cat.getData().getJSONObject(i);

                    objMenuData = new MenuData(
                            objMenu.getString("menu_nama"),
                            objMenu.getString("menu_detil"),
                            objMenu.getString("menu_icon"),
                            objMenu.getString("layout_view"),
                            objMenu.getString("tipe_produk"),
                            objMenu.getString("tipe_input"),
                            objMenu.getString("background"),
                            objMenu.getString("api_whitelist"),
                            objMenu.getString("status_click"),
                            objMenu.getString("initial_data"),
                            objMenu.getString("addtional_data")
                    );
                    compressedMenuList.add(objMenuData);
                }

                // Uses the first menu of the promo category.
                holder.title.setText(compressedMenuList.get(0).getMenuDetail() != null ? compressedMenuList.get(0).getMenuDetail() : compressedMenuList.get(0).getMenuName());

                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only NO_POSITION is rejected here; the entry sent is the first one
                        // captured when the row was bound.
                        int pos = holder.getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            MenuData objMenuDatas = compressedMenuList.get(0);
                            // Forwards every field of the first entry under the same keys its JSON
                            // uses.
                            Intent intent = new Intent(activity, PromoMenu.class);
                            intent.putExtra("menu_nama", objMenuDatas.getMenuName());
                            intent.putExtra("menu_detil", objMenuDatas.getMenuDetail());
                            intent.putExtra("menu_icon", objMenuDatas.getMenuIcon());
                            intent.putExtra("layout_view", objMenuDatas.getLayoutView());
                            intent.putExtra("tipe_produk", objMenuDatas.getProductType());
                            intent.putExtra("tipe_input", objMenuDatas.getInputType());
                            intent.putExtra("background", objMenuDatas.getBackground());
                            intent.putExtra("api_whitelist", objMenuDatas.getApiWhitelist());
                            intent.putExtra("status_click", objMenuDatas.getStatusClick());
                            intent.putExtra("initial_data", objMenuDatas.getInitialData());
                            intent.putExtra("addtional_data", objMenuDatas.getAdditionalData());
                            activity.startActivity(intent);
                        }
                    }

                });

                // The first entry's menu_icon URL becomes the card background, with a placeholder
                // shown while it loads.
                Picasso.get().load(compressedMenuList.get(0).getMenuIcon()).placeholder(R.drawable.login_bersama).into(holder.background);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
