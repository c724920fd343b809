/*
 * Renders a six-column table in a RecyclerView. Position 0 is a header with fixed captions, and
 * each later position shows one LkRow, offset by one. A single layout serves both kinds of row, so
 * every bind sets all six cell backgrounds for its own kind, replacing whatever a recycled holder
 * showed before. Money columns pass through MerchantHelper.formatRupiah, and utilization is shown
 * as given.
 */
package app.sales;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.util2.MerchantHelper;
import lpi.myboss.R;

public class LkTableAdapter extends RecyclerView.Adapter {

    /**
     * Refers to the list given to the constructor, so edits to that list show only after a notify
     * call.
     */
    List<LkRow> rows;

    public LkTableAdapter(List<LkRow> rows) {
        this.rows = rows;
    }

    // One extra row for the table header
    @Override
    public int getItemCount() {
        // An empty list still yields one item, the header.
        return rows.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lk_table_list_item, viewGroup, false);
        return new LkRowHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        LkRowHolder LkRowHolder = (LkRowHolder) holder;
        final int pos = LkRowHolder.getAdapterPosition();

        // Position 0 is the header. Any other position p reads rows.get(p - 1), so position 3
        // shows the third row, rows.get(2).
        if (pos == 0) {
            LkRowHolder.nameView.setBackgroundResource(R.drawable.oprcb_table_header_cell_bg);
            LkRowHolder.countView.setBackgroundResource(R.drawable.oprcb_table_header_cell_bg);
            LkRowHolder.totalView.setBackgroundResource(R.drawable.oprcb_table_header_cell_bg);
            LkRowHolder.valueView.setBackgroundResource(R.drawable.oprcb_table_header_cell_bg);
            LkRowHolder.plafonView.setBackgroundResource(R.drawable.oprcb_table_header_cell_bg);
            LkRowHolder.utilizationView.setBackgroundResource(R.drawable.oprcb_table_header_cell_bg);

            LkRowHolder.nameView.setText("JENIS");
            LkRowHolder.plafonView.setText("PLAFON");
            // Only the header branch sets gravity. Content cells in a holder that once showed the
            // header keep LEFT gravity, and nameView's gravity is never set.
            LkRowHolder.plafonView.setGravity(Gravity.LEFT);
            LkRowHolder.countView.setText("JML CAIR");
            LkRowHolder.countView.setGravity(Gravity.LEFT);
            LkRowHolder.totalView.setText("TOTAL CAIR");
            LkRowHolder.totalView.setGravity(Gravity.LEFT);
            LkRowHolder.valueView.setText("NILAI/CAIR");
            LkRowHolder.valueView.setGravity(Gravity.LEFT);
            LkRowHolder.utilizationView.setText("UTILISASI %");
            LkRowHolder.utilizationView.setGravity(Gravity.LEFT);
        } else {
            LkRow data = rows.get(pos - 1);

            LkRowHolder.nameView.setBackgroundResource(R.drawable.oprcb_table_content_cell_bg);
            LkRowHolder.countView.setBackgroundResource(R.drawable.oprcb_table_content_cell_bg);
            LkRowHolder.totalView.setBackgroundResource(R.drawable.oprcb_table_content_cell_bg);
            LkRowHolder.valueView.setBackgroundResource(R.drawable.oprcb_table_content_cell_bg);
            LkRowHolder.plafonView.setBackgroundResource(R.drawable.oprcb_table_content_cell_bg);
            LkRowHolder.utilizationView.setBackgroundResource(R.drawable.oprcb_table_content_cell_bg);

            LkRowHolder.nameView.setText(data.getName());
            // Count, total, value and plafon all go through formatRupiah, while utilization below
            // is set without formatting.
            LkRowHolder.countView.setText(MerchantHelper.formatRupiah(data.getCount()));
            LkRowHolder.totalView.setText(MerchantHelper.formatRupiah(data.getTotal()));
            LkRowHolder.valueView.setText(MerchantHelper.formatRupiah(data.getValue()));
            LkRowHolder.plafonView.setText(MerchantHelper.formatRupiah(data.getPlafon()));
            LkRowHolder.utilizationView.setText(data.getUtilization());

        }
    }

    /**
     * Non-static inner holder. The six cells are looked up once here and reused on every bind,
     * with plafon and utilization held by the value_data_1 and value_data_2 views.
     */
    public class LkRowHolder extends RecyclerView.ViewHolder {

        protected TextView nameView, countView, totalView, valueView, utilizationView, plafonView;

        public LkRowHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.nama_item);
            countView = (TextView) v.findViewById(R.id.jml_trx);
            totalView = (TextView) v.findViewById(R.id.total_value);
            valueView = (TextView) v.findViewById(R.id.value_trx);
            plafonView = (TextView) v.findViewById(R.id.value_data_1);
            utilizationView = (TextView) v.findViewById(R.id.value_data_2);
        }
    }
}
