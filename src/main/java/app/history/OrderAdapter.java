/*
 * Shows OrderItem rows in a list view using the daftar_solrilin_item layout and filters them by
 * wholesaler name. items is the list the view reads; the first filter pass saves it in
 * originalItems, and each later pass searches that saved list without regard to case. A null
 * constraint leaves the result values null, which makes publishResults fall back to originalItems
 * and show every order again.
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

public class OrderAdapter extends BaseAdapter implements Filterable
{    
    private Activity activity;
    private LayoutInflater inflater;
    private List<OrderItem> items;
    private List<OrderItem> originalItems;
 
    public OrderAdapter(Activity activity, List<OrderItem> m) 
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
    	return new Filter() 
    	{

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) 
			{
				// Null values mean the constraint was null, so the saved full list comes back; any
				// other result replaces items.
				if (results.values != null)
					items = (ArrayList<OrderItem>) results.values;
				else
					items = originalItems;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) 
			{
				FilterResults oReturn = new FilterResults();

				ArrayList<OrderItem> results = new ArrayList<OrderItem>();

				// Captured once, from the list shown before any filtering took place.
				if (originalItems == null)
				{
					originalItems = items;
				}
				
				if (constraint != null) 
				{
					if (originalItems != null && originalItems.size() > 0) 
					{
						for (final OrderItem g : originalItems) 
						{
							// The wholesaler name and the constraint are both lowercased. An
							// empty query matches all.
							if (g.getWholesalerName().toLowerCase()
									.contains(constraint.toString().toLowerCase()))
								results.add(g);
						}
					}
					// Left unset for a null constraint, which publishResults reads as a request
					// for the full list.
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
			// Only a new row is inflated; a recycled one keeps its layout, and its five fields are
			// overwritten below.
			convertView = inflater.inflate(R.layout.daftar_solrilin_item, null);
		}

		TextView wholesalerName = (TextView) convertView.findViewById(lpi.myboss.R.id.wholesaler_name);
		TextView orderNo  = (TextView) convertView.findViewById(lpi.myboss.R.id.order_no);
        TextView orderDate = (TextView) convertView.findViewById(lpi.myboss.R.id.order_date);
		TextView retail = (TextView) convertView.findViewById(lpi.myboss.R.id.retail);
		TextView statusDesc = (TextView) convertView.findViewById(lpi.myboss.R.id.status_desc);

        // data for the row
        OrderItem m = items.get(position);

		wholesalerName.setText(m.getWholesalerName());
        orderNo.setText(m.getOrderNo());
		orderDate.setText(m.getOrderDate());
		// Joins code and name with a spaced dash, so code "A1" and name "Shop" show "A1 - Shop".
		retail.setText(m.getRetailCode() + " - " + m.getRetailName());
		statusDesc.setText(m.getStatusDescription());
        
        return convertView;
    }
} //end class
