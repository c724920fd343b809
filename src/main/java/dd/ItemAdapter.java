/*
 * Adapter over a list of BarangItem held by reference: getView reuses the recycled row or inflates
 * barang_item, then writes the item's name and price into it.
 */
package dd;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lpi.myboss.R;

/** The stock list of ListBarang: each row shows an item's name and price. */
public class ItemAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<BarangItem> items;

    public ItemAdapter(Activity activity, List<BarangItem> items) {
        this.activity = activity;
        this.items = items;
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
            // Inflated against parent without attaching, so the layout's own parameters apply and
            // the ListView adds the row itself.
            convertView = activity.getLayoutInflater().inflate(R.layout.barang_item, parent, false);
        }
        // Both texts are set on every call, so a recycled row never keeps the previous item's
        // values.
        BarangItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_nama_brg)).setText(item.getNamaBrg());
        ((TextView) convertView.findViewById(R.id.tv_harga_brg)).setText(item.getHargaBrg());
        return convertView;
    }
}
