/*
 * Backs a ListView of support tickets, filling each row's five text views from the SupportItem at
 * that position. Rows are recycled through convertView, and the inflater is fetched from the
 * activity on first use.
 */
package support;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lpi.myboss.R;

public class SupportListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<SupportItem> items;

    public SupportListAdapter(Activity activity, List<SupportItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Fetched lazily once and reused for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as is; every text view is rewritten below, so no value from its
        // previous item remains.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.support_items, null);

        // Views are looked up on every call, since no holder is kept on the row.
        TextView textViewIdSupport = (TextView) convertView.findViewById(R.id.tv_view_id_support);
        TextView textViewKategori = (TextView) convertView.findViewById(R.id.tv_view_kategori);
        TextView textViewPesan = (TextView) convertView.findViewById(R.id.tv_view_pesan);
        TextView textViewStatus = (TextView) convertView.findViewById(R.id.tv_view_status);
        TextView textViewTimestok = (TextView) convertView.findViewById(R.id.tv_view_tgl_wkt_mulai);

        // Position is always below items.size(), because getCount reports that size to the list.
        SupportItem item = items.get(position);

        String idsupport = item.getIdSupport();
        String kategori = item.getKategori();
        String pesan = item.getPesan();
        String status = item.getStatus();
        String timestok = item.getTglWktMulai();

        textViewIdSupport.setText(idsupport);
        textViewKategori.setText(kategori);
        textViewPesan.setText(pesan);
        textViewStatus.setText(status);
        textViewTimestok.setText(timestok);

        return convertView;
    }

}
