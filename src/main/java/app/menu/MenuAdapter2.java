/*
 * Binds a list of MenuData to menu_grid_item cells. Each cell shows a name and a remote icon, and
 * the menu's other fields are written into text views in the same cell, from which click handlers
 * read them back. One cell can be marked selected through setSelectedPosition, which triggers a
 * full redraw. Icons load asynchronously through Picasso from a URL that
 * MerchantHelper.replaceBaseUrl adjusts.
 */
package app.menu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.util2.MerchantHelper;
import lpi.myboss.R;

/**
 * A grid of menus. Each cell shows the menu's name and icon and keeps its other fields in hidden
 * text views, which the grids' click handlers read back.
 */
public class MenuAdapter2 extends BaseAdapter {
    private final Activity activity;
    private final List<MenuData> items;
    /**
     * -1 means no cell is selected, since no position matches it.
     */
    private int selectedPosition = -1;

    public MenuAdapter2(Activity activity, List<MenuData> items) {
        this.activity = activity;
        this.items = items;
    }

    /** Marks the tapped cell; getView shows it selected. */
    public void setSelectedPosition(int position) {
        // Redrawing every cell lets the old cell lose its selected state and the new one gain it.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.menu_grid_item, parent, false);
        }
        MenuData item = items.get(position);
        // The selected state is reset on every bind, because a recycled cell may still carry the
        // mark from another position.
        convertView.setSelected(position == selectedPosition);
        ((TextView) convertView.findViewById(R.id.tv_menu_nama)).setText(item.getMenuName());
        ((TextView) convertView.findViewById(R.id.tv_menu_detil)).setText(item.getMenuDetail());
        ((TextView) convertView.findViewById(R.id.tv_icon)).setText(item.getMenuIcon());
        ((TextView) convertView.findViewById(R.id.tv_layout_view)).setText(item.getLayoutView());
        ((TextView) convertView.findViewById(R.id.tv_tipe_produk)).setText(item.getProductType());
        ((TextView) convertView.findViewById(R.id.tv_tipe_input)).setText(item.getInputType());
        ((TextView) convertView.findViewById(R.id.tv_status_click)).setText(item.getStatusClick());
        ((TextView) convertView.findViewById(R.id.tv_initial_data)).setText(item.getInitialData());
        ((TextView) convertView.findViewById(R.id.tv_addtional_data)).setText(item.getAdditionalData());
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_menu_icon);
        String iconUrl = item.getMenuIcon();
        // A null or empty icon is not loaded; any other value goes through replaceBaseUrl, with
        // ic_blank shown while loading.
        if (iconUrl != null && !iconUrl.isEmpty()) {
            Picasso.get().load(MerchantHelper.replaceBaseUrl(activity, iconUrl)).placeholder(R.drawable.ic_blank).into(icon);
        } else {
            // Cancelling the recycled view's pending load keeps an earlier cell's icon from
            // landing over the blank image.
            Picasso.get().cancelRequest(icon);
            icon.setImageResource(R.drawable.ic_blank);
        }
        return convertView;
    }
}
