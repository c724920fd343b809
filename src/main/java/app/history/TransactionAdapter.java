/*
 * Binds a list of TransactionItem objects to riwayat_transaksi_item rows, writing all seven fields
 * of each item into the row's text views. The list is held by reference, so changes to it show
 * after notifyDataSetChanged, and getItem returns the TransactionItem object itself.
 */
package app.history;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lpi.myboss.R;

/** List adapter over TransactionItem rows; RiwayatTransaksi reads each field back from the row's views on a click. */
public class TransactionAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * The caller's list, used directly; its size is the row count.
     */
    private final List<TransactionItem> items;

    public TransactionAdapter(Activity activity, List<TransactionItem> items) {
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
        // Recycled rows are reused; all seven text views are set again below, so no field keeps an
        // earlier transaction's value.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.riwayat_transaksi_item, parent, false);
        }
        // The item must be non-null; a null entry in the list throws NullPointerException on the
        // first getter.
        TransactionItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.no_pelanggan)).setText(item.getCustomerNo());
        ((TextView) convertView.findViewById(R.id.nama_product)).setText(item.getProductName());
        ((TextView) convertView.findViewById(R.id.no_trans)).setText(item.getTransactionNo());
        ((TextView) convertView.findViewById(R.id.product_id)).setText(item.getProductId());
        ((TextView) convertView.findViewById(R.id.status)).setText(item.getStatus());
        ((TextView) convertView.findViewById(R.id.status_code)).setText(item.getStatusCode());
        ((TextView) convertView.findViewById(R.id.tanggal_waktu)).setText(item.getDateTime());
        return convertView;
    }
}
