/*
 * Shows a list of Detail rows as a four-column table whose first row is a fixed header. Every
 * position uses the same cell layout. onBindViewHolder picks the header or a data row by adapter
 * position and sets backgrounds and text each time, since a holder may be reused between the two
 * kinds.
 */
package app.sales;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lpi.myboss.R;

import app.util2.MerchantHelper;

public class TransactionTableAdapter extends RecyclerView.Adapter{
    /**
     * Stored as given, not copied; the adapter has no method to replace it.
     */
    List<Detail> items;
    public TransactionTableAdapter(List<Detail> items) {
        this.items = items;
    }
    public class TableCellHolder extends RecyclerView.ViewHolder {
        protected TextView nameView;
        protected TextView qtyView;
        protected TextView totalView;
        protected TextView valueView;

        public TableCellHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.nama_item);
            qtyView    = (TextView) view.findViewById(R.id.jml_trx);
            totalView   = (TextView) view.findViewById(R.id.total_value);
            valueView   = (TextView) view.findViewById(R.id.value_trx);
        }
    }

    // one extra row for the table header
    @Override
    public int getItemCount() {
        // Example: three items give four rows, and an empty list still shows the header.
        return items.size()+1;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TableCellHolder cellHolder = (TableCellHolder) holder;
        // Position 0 is the header; any other position p shows items.get(p - 1).
        int itemPosition = cellHolder.getAdapterPosition();

        if (itemPosition == 0) {
            cellHolder.nameView.setBackgroundResource(R.drawable.oprcb_table_header_cell_bg);
            cellHolder.qtyView.setBackgroundResource(R.drawable.oprcb_table_header_cell_bg);
            cellHolder.totalView.setBackgroundResource(R.drawable.oprcb_table_header_cell_bg);
            cellHolder.valueView.setBackgroundResource(R.drawable.oprcb_table_header_cell_bg);
            cellHolder.nameView.setText("JENIS");
            cellHolder.qtyView.setText("JML TRX");
            cellHolder.qtyView.setGravity(Gravity.LEFT);
            cellHolder.totalView.setText("TOTAL NILAI");
            cellHolder.totalView.setGravity(Gravity.LEFT);
            cellHolder.valueView.setText("NILAI/TRX");
            cellHolder.valueView.setGravity(Gravity.LEFT);
        } else {
            // Example: position 2 shows items.get(1), the second item.
            Detail item = items.get(itemPosition-1);
            cellHolder.nameView.setBackgroundResource(R.drawable.oprcb_table_content_cell_bg);
            cellHolder.qtyView.setBackgroundResource(R.drawable.oprcb_table_content_cell_bg);
            cellHolder.totalView.setBackgroundResource(R.drawable.oprcb_table_content_cell_bg);
            cellHolder.valueView.setBackgroundResource(R.drawable.oprcb_table_content_cell_bg);
            // The last three cells go through MerchantHelper.formatRupiah, while the name cell
            // shows getStatus as is.
            cellHolder.nameView.setText(item.getStatus());
            cellHolder.qtyView.setText(MerchantHelper.formatRupiah(item.getAmount()));
            cellHolder.totalView.setText(MerchantHelper.formatRupiah(item.getName()));
            cellHolder.valueView.setText(MerchantHelper.formatRupiah(item.getValue()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row, header included, inflates the same item layout, so there is a single view
        // type.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ppob_table_list_item, parent, false);
        TableCellHolder lvh = new TableCellHolder(v);
        return lvh;
    }
}
