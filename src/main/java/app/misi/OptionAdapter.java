/*
 * Backs a multiple-choice list with a list of SelectableItem objects. The caller passes the list
 * in and can read it back through getItems, so it sees the selections without copying. toggleItem
 * flips one item's selected flag and asks the list to redraw. getView then shows each item's label
 * and sets its check box from that flag.
 */
package app.misi;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.SelectableItem;
import lpi.myboss.R;

/** Multiple-choice list over SelectableItem rows: each row a check box and the option's label. */
public class OptionAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * The same list instance the caller passed in. Selections made through toggleItem are visible
     * to anyone holding that reference.
     */
    private final ArrayList<SelectableItem> items;

    public OptionAdapter(Activity activity, ArrayList<SelectableItem> items) {
        this.activity = activity;
        this.items = items;
    }

    public ArrayList<SelectableItem> getItems() {
        return items;
    }

    /** Flips the selection of the item at this position and redraws the rows. */
    public void toggleItem(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from ArrayList.get before
        // anything changes.
        SelectableItem item = items.get(position);
        item.setSelected(!item.isSelected());
        // Without this call the check boxes would keep showing the old state until the list
        // redraws for another reason.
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
        // The position doubles as the id, so ids are not stable if the list's order or length
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Both the label and the check state are set again
        // below, so no stale value from the previous item remains.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.opr_sales_misi__list_item_multiple_choice, parent, false);
        }
        SelectableItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(item.getLabel());
        ((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(item.isSelected());
        return convertView;
    }
}
