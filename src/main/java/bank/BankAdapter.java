/*
 * A filterable list of banks. allItems keeps the full list, and items is what is currently shown,
 * starting as the same list. Each filter run scans allItems, so narrowing and then widening the
 * query works. publishResults swaps the shown list and redraws. getView fills each row with the
 * bank's code and name.
 */
package bank;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lpi.myboss.R;

/** The bank list of DaftarBank, filtered by the search box on the bank's name or code. */
public class BankAdapter extends BaseAdapter implements Filterable {
    private final Activity activity;
    /**
     * Never changed after construction, so every filter run starts from the complete list.
     */
    private final List<BankItem> allItems;
    /**
     * Replaced by the filter's result list. Positions passed to getItem and getView refer to this
     * list, not to allItems.
     */
    private List<BankItem> items;

    public BankAdapter(Activity activity, List<BankItem> items) {
        this.activity = activity;
        this.allItems = items;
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
            // Only a missing row is inflated. A recycled row has both texts overwritten below.
            convertView = activity.getLayoutInflater().inflate(R.layout.daftar_bank_item, parent, false);
        }
        BankItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_kode_bank)).setText(item.getKodeBank());
        ((TextView) convertView.findViewById(R.id.tv_nama_bank)).setText(item.getNamaBank());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The query is lowercased with the root locale and trimmed. For example, " BCA "
                // becomes "bca", and an empty or null constraint keeps every bank.
                String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT).trim();
                List<BankItem> found = new ArrayList<>();
                for (BankItem item : allItems) {
                    // Names are compared lowercased, but codes are matched as typed.
                    // String.valueOf lets a null name or code be compared as text instead of
                    // throwing.
                    if (query.isEmpty() || String.valueOf(item.getNamaBank()).toLowerCase(Locale.ROOT).contains(query)
                            || String.valueOf(item.getKodeBank()).contains(query)) {
                        found.add(item);
                    }
                }
                // The result is a fresh list, so allItems is never modified by filtering.
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android's Filter delivers this on the UI thread after performFiltering runs on a
                // worker thread, so the list is swapped where the adapter is drawn.
                items = (List<BankItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
