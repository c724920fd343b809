/*
 * Shows a fixed bank list in a list view, one row per index across five parallel arrays from the
 * caller. The rows read the caller's arrays directly, so each redraw shows their current contents.
 * getItem returns the bank's code, and getView fills a va_bank_item row with the id, name, code,
 * an enabled flag and the bank's image.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lpi.myboss.R;

/** The fixed virtual-account bank list of TopUpVa: arrays paired by index, every row available. */
public class BankAdapter extends BaseAdapter {
    private final Context context;
    private final String[] ids;
    private final String[] codes;
    private final String[] names;
    private final Integer[] images;

    public BankAdapter(Context context, String[] ids, String[] codes, String[] names, Integer[] images) {
        this.context = context;
        this.ids = ids;
        this.codes = codes;
        this.names = names;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The row count comes from ids alone, so codes, names and images must each hold at least
        // as many entries, or getView throws ArrayIndexOutOfBoundsException.
        return ids.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the bank code rather than the id or name; for example, position 2 returns
        // codes[2].
        return codes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every field is written again below, so no earlier
        // bank's data stays visible.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.va_bank_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_id)).setText(ids[position]);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(names[position]);
        ((TextView) convertView.findViewById(R.id.item_code)).setText(codes[position]);
        ((TextView) convertView.findViewById(R.id.item_enable)).setText("1");
        ((ImageView) convertView.findViewById(R.id.img_bank)).setImageResource(images[position]);
        return convertView;
    }
}
