/*
 * Fills account-menu rows from four parallel arrays: an id, a name, a description and an icon
 * resource id per position. The adapter holds the caller's arrays, and each getView writes all
 * four fields into a reused or newly inflated user_account_menu_item row.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lpi.myboss.R;

/**
 * The account screen's option rows: icon, name and description, with the option's id in the
 * row's txtId view (the click handler reads it from there).
 */
public class MenuAdapter extends BaseAdapter {
    private final Activity activity;
    private final String[] ids;
    private final String[] names;
    private final String[] descriptions;
    private final int[] icons;

    public MenuAdapter(Activity activity, String[] ids, String[] names, String[] descriptions, int[] icons) {
        this.activity = activity;
        this.ids = ids;
        this.names = names;
        this.descriptions = descriptions;
        this.icons = icons;
    }

    @Override
    public int getCount() { return names.length; }

    /**
     * getItem returns the menu name; the id is only reachable through the row's txtId view.
     */
    @Override
    public Object getItem(int position) { return names[position]; }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are overwritten field by field below, so every array must have a value at
        // each position.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.user_account_menu_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txtId)).setText(ids[position]);
        ((TextView) convertView.findViewById(R.id.txtMenuName)).setText(names[position]);
        ((TextView) convertView.findViewById(R.id.txtMenuDescription)).setText(descriptions[position]);
        ((ImageView) convertView.findViewById(R.id.imgMenuIcon)).setImageResource(icons[position]);
        return convertView;
    }
}
