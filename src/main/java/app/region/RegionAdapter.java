/*
 * Shows RegionItem entries, one row per item from the government_items layout, and lets a text
 * constraint narrow them. items is the list currently shown and originalItems the full list; both
 * start as the same list given to the constructor. The filter builds a new list of items whose
 * viewData contains the constraint, ignoring case, and publishResults swaps it in as items. The
 * full list itself is therefore never changed, and clearing the filter brings every item back.
 */
package app.region;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lpi.myboss.R;

public class RegionAdapter extends BaseAdapter implements Filterable {
    private Activity activity;
    private LayoutInflater inflater;
    private List<RegionItem> items;
    private List<RegionItem> originalItems;

    public RegionAdapter(Activity activity, List<RegionItem> items) {
        this.activity  = activity;
        this.items     = items;
        this.originalItems = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call; it reads the adapter's fields directly, so every
        // filter works on the same lists.
        Filter filter = new Filter() {
            // Android's Filter runs this off the main thread and publishResults on it, so only
            // publishResults changes what the adapter shows.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<RegionItem> tempList = new ArrayList<RegionItem>();
                // filter always runs against the full, unfiltered list
                if(originalItems == null) { originalItems = items; }
                // With a null constraint, every item is kept.
                if(constraint != null) {
                    // Debug log output only; it has no effect on the result.
                    Log.d("CARIDATA", "2 " + constraint.toString());
                    if(originalItems!=null && originalItems.size() > 0) {
                        Log.d("CARIDATA", "3 " + constraint.toString());
                        for (RegionItem sr1 : originalItems) {
                            // Both sides are lower-cased, so "ABC" matches a viewData of "xabcx";
                            // an empty constraint matches every item because every string contains
                            // "".
                            if (sr1.getViewData().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                tempList.add(sr1);
                                Log.d("CARIDATA", "3 results " + constraint.toString());
                                Log.d("CARIDATA", "g results " + sr1.getViewData());
                            }
                        }
                    }

                } else if (originalItems != null) {
                    tempList.addAll(originalItems);
                }
                // The result is always a new list, empty when there is nothing to search.
                filterResults.values = tempList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Replacing items changes what getCount and getView return; notifyDataSetChanged
                // then redraws the list.
                items = (ArrayList<RegionItem>) results.values;
                notifyDataSetChanged();
            }
        };

        return filter;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current, possibly filtered, list, so an item's id changes as
        // the filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused; all ten of its text views are overwritten below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.government_items, null);
        }

        TextView vViewData = (TextView) convertView.findViewById(R.id.tv_view_data);
        TextView vProvId = (TextView) convertView.findViewById(R.id.tv_prov_id);
        TextView vProvName = (TextView) convertView.findViewById(R.id.tv_prov_name);
        TextView vKotaId = (TextView) convertView.findViewById(R.id.tv_kota_id);
        TextView vKotaName = (TextView) convertView.findViewById(R.id.tv_kota_name);
        TextView vKecId = (TextView) convertView.findViewById(R.id.tv_kec_id);
        TextView vKecName = (TextView) convertView.findViewById(R.id.tv_kec_name);
        TextView vKelId = (TextView) convertView.findViewById(R.id.tv_kel_id);
        TextView vKelName = (TextView) convertView.findViewById(R.id.tv_kel_name);
        TextView vPostalCode = (TextView) convertView.findViewById(R.id.tv_postalcode);

        // position indexes the list currently shown, which may be the filtered one rather than the
        // full list.
        RegionItem item           = items.get(position);
        String viewData           = item.getViewData();
        String provId             = item.getProvId();
        String provName           = item.getProvName();
        String kotaId             = item.getKotaId();
        String kotaName           = item.getKotaName();
        String kecId              = item.getKecId();
        String kecName            = item.getKecName();
        String kelId              = item.getKelId();
        String kelName            = item.getKelName();
        String postalCode         = item.getPostalCode();

        vViewData.setText(viewData);
        vProvId.setText(provId);
        vProvName.setText(provName);
        vKotaId.setText(kotaId);
        vKotaName.setText(kotaName);
        vKecId.setText(kecId);
        vKecName.setText(kecName);
        vKelId.setText(kelId);
        vKelName.setText(kelName);
        vPostalCode.setText(postalCode);
        return convertView;
    }
}
