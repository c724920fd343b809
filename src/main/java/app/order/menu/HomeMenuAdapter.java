/*
 * Shows a home menu as a RecyclerView with two rows: a header, then one row that is itself a
 * nested RecyclerView laying out every menu entry in a three-column grid. The constructor wraps
 * the given menu array into internal row objects, each tagged with a "type" number.
 * getItemViewType reports that number, and onCreateViewHolder switches on it to pick a layout and
 * holder. Tapping a grid entry hands that entry's JSONObject to the MenuClickListener supplied at
 * construction.
 */
package app.order.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMenuAdapter extends RecyclerView.Adapter<HomeMenuAdapter.MenuBaseHolder> {

    /**
     * Row list built by buildItems, with the header at position 0 and the grid at position 1, so
     * getItemCount is 2 when both puts succeed.
     */
    private JSONArray items;
    private Context context;
    private MenuClickListener listener;

    /**
     * Initialized with literals so they stay constant expressions, which lets onCreateViewHolder
     * use them as switch case labels.
     */
    private final int typeHeader = 1;
    private final int typeGrid = 2;

    /**
     * Common base so onBindViewHolder can delegate to bind without knowing which kind of row it
     * holds.
     */
    abstract class MenuBaseHolder extends RecyclerView.ViewHolder {

        MenuBaseHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(int pos);

    }

    private class MenuHeaderHolder extends MenuBaseHolder {

        MenuHeaderHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(int pos) {

        }
    }

    private class MenuEmptyHolder extends MenuBaseHolder {

        MenuEmptyHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(int pos) {

        }
    }

    private class MenuGridHolder extends MenuBaseHolder {

        MenuGridHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(int pos) {
            // If the row has no data array, an empty one is used and the nested grid shows no
            // entries. This happens when the constructor got a null menu, because putOpt skips
            // null values.
            JSONArray data = items.optJSONObject(pos).optJSONArray("data");
            if (data == null) {
                data = new JSONArray();
            }
            // The row itself is a RecyclerView showing the menu entries in a 3-column grid
            ((RecyclerView) itemView).setLayoutManager(new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false));
            ((RecyclerView) itemView).setAdapter(new MenuListAdapter(data));
        }
    }

    public interface MenuClickListener {

        void onItemClick(JSONObject item);

    }

    public HomeMenuAdapter(Context context, JSONArray menu, MenuClickListener listener) {
        this.context = context;
        this.listener = listener;
        buildItems(menu);
    }

    // One header row followed by a single grid row holding the whole menu
    private void buildItems(JSONArray menu) {
        items = new JSONArray();

        try {
            JSONObject header = new JSONObject();
            header.putOpt("type", typeHeader);
            items.put(header);

            JSONObject grid = new JSONObject();
            grid.putOpt("type", typeGrid);
            grid.putOpt("data", menu);
            items.put(grid);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(MenuBaseHolder holder, int pos) {
        holder.bind(pos);
    }

    @Override
    public MenuBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than header or grid falls through to an empty placeholder holder instead
        // of failing.
        switch (viewType) {
            case typeHeader:
                View headerView = LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_wholesaler_header, parent, false);
                return new MenuHeaderHolder(headerView);
            case typeGrid:
                View gridView = LayoutInflater.from(context)
                        .inflate(R.layout.gp_adm_item_menu_recycler, parent, false);
                return new MenuGridHolder(gridView);
            default:
                View emptyView = LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_empty_viewholder, parent, false);
                return new MenuEmptyHolder(emptyView);
        }
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public int getItemViewType(int pos) {
        return items.optJSONObject(pos).optInt("type");
    }

    private class MenuItemHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView label;

        MenuItemHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.adm_menu_image);
            label = itemView.findViewById(R.id.adm_menu_label);
        }
    }

    /**
     * Adapter for the nested grid; its own items field shadows the outer row list, so inside it
     * items means the menu entries.
     */
    private class MenuListAdapter extends RecyclerView.Adapter<MenuItemHolder> {

        private JSONArray items;

        MenuListAdapter(JSONArray items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(MenuItemHolder holder, int pos) {
            final JSONObject item = items.optJSONObject(pos);
            int type = item.optInt("type");
            // Entries whose type is 1 get the pending-order icon; every other type, including a
            // missing one that optInt reads as 0, gets the warning icon.
            holder.icon.setImageResource(type == 1 ?
                    R.drawable.gp_ic_pending_order :
                    R.drawable.gp_ic_warning);
            holder.label.setText(item.optString("label"));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }

        @Override
        public MenuItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MenuItemHolder(LayoutInflater.from(context)
                    .inflate(R.layout.gp_adm_item_home_menu, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.length();
        }

        @Override
        public int getItemViewType(int pos) {
            // Only separates recycling pools by entry type; onCreateViewHolder ignores viewType,
            // so every entry uses the same layout.
            return items.optJSONObject(pos).optInt("type");
        }
    }
}
