/*
 * Lists ProductDetailDialog entries in the riwayat_mutasi_item_rekap layout and lets the user
 * narrow the list by product name. Reads go through items; the first filter pass stores that
 * reference in originalItems, and later passes all search it, so one filter never narrows the
 * result of an earlier one. A null constraint returns no values, and publishResults then puts
 * originalItems back.
 */
package app.history;

import android.app.Activity;
import android.content.Context;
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

public class RecapAdapter extends BaseAdapter implements Filterable
{    
    private Activity activity;
    private LayoutInflater inflater;
    private List<ProductDetailDialog> items;
    private List<ProductDetailDialog> originalItems;
 
    public RecapAdapter(Activity activity, List<ProductDetailDialog> m) 
    {
        this.items = m;
        this.activity = activity;
    }
 
    @Override
    public int getCount() 
    {
        return items.size();
    }
    
    @Override
    public Filter getFilter() 
    { 
		return new Filter() {

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Falls back to the saved list when values are null, which happens only for a null
				// constraint.
				items = results.values != null
						? (ArrayList<ProductDetailDialog>) results.values
						: originalItems;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults oReturn = new FilterResults();

				ArrayList<ProductDetailDialog> results = new ArrayList<ProductDetailDialog>();

				// On the first pass items is still the unfiltered list, so it becomes the base for
				// every later search.
				if (originalItems == null)
					originalItems = items;

				if (constraint != null) {
					if (originalItems != null && originalItems.size() > 0) {
					
						for (final ProductDetailDialog g : originalItems) {
							// The product name and the constraint are both lowercased. An empty
							// constraint keeps every row.
							if (g.getProductName().toLowerCase().contains(constraint.toString().toLowerCase()))
								results.add(g);
						}
					}
					oReturn.values = results;
				}

				return oReturn;
			}
		};
	}
 
    @Override
    public Object getItem(int location) 
    {
        return items.get(location);
    }
 
    @Override
    public long getItemId(int position) 
    {
        // The position serves as the id, so ids change with filtering.
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    { 
    	if (inflater == null)
		{
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
    	
        if (convertView == null)
        {
			// Inflates only when there is no recycled row; the six fields below are rewritten for
			// every row.
			convertView = inflater.inflate(R.layout.riwayat_mutasi_item_rekap, null);
		}
        
        TextView namaProduct  = (TextView) convertView.findViewById(lpi.myboss.R.id.nama_product);
        TextView hargaToko = (TextView) convertView.findViewById(lpi.myboss.R.id.harga_toko);
        TextView jmlData = (TextView) convertView.findViewById(lpi.myboss.R.id.jml_data);
		TextView tipeData = (TextView) convertView.findViewById(lpi.myboss.R.id.tipe_data);
		TextView tipeMutasi = (TextView) convertView.findViewById(lpi.myboss.R.id.tipe_mutasi);
         TextView noTrans = (TextView) convertView.findViewById(lpi.myboss.R.id.no_trans);

        // data for the row
        ProductDetailDialog m = items.get(position);
        
        String namaProductVal = m.getProductName();
        String hargaTokoVal = m.getStorePrice();
        String jmlDataVal = m.getQuantity();
        String tipeDataVal = m.getDataType();
        String tipeMutasiVal = m.getMutationType();
        String noTransVal = m.getTransactionNo();

        namaProduct.setText(namaProductVal);
        hargaToko.setText(hargaTokoVal);
        // A sub type of "-" forces "-" into both quantity and data type: sub type "-" with
        // quantity "5" still shows "-". getSubType must not be null here.
        if (m.getSubType().equals("-")) 
        {
        	jmlData.setText("-");
        	tipeData.setText("-");
		} else
		{
			jmlData.setText(jmlDataVal);
			tipeData.setText(tipeDataVal);
		}
        tipeMutasi.setText(tipeMutasiVal);
        noTrans.setText(noTransVal);
        
        return convertView;
    }
} //end class
