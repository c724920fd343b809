/*
 * Shows RowItem objects in rows that each hold three text views, using ArrayAdapter for the count
 * and for lookups by position. getView inflates the row layout once per new view and caches its
 * three text views in a holder stored as the view's tag. Recycled rows then only need their text
 * reset.
 */
package lending.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import lpi.myboss.R;

public class ItemRowAdapter extends ArrayAdapter<RowItem> implements View.OnClickListener{
 
    private int selectedPosition = -1;
  private ArrayList<RowItem> items;
  Context context;
  /**
   * Holds the three text views so that findViewById runs only when a row is first inflated, not on
   * each bind.
   */
  private static class ViewHolder {
      TextView idText;
      TextView oneText;
      TextView twoText;
  }
	
  public ItemRowAdapter(ArrayList<RowItem> items,Context context)
  {
  	// The same list goes to ArrayAdapter, so getItem and getCount read it directly and changes to
  	// it are seen after notifyDataSetChanged.
  	super(context,R.layout.row_item,items);
      this.items = items;
      this.context = context;
   
  }
 
  @Override
  public View getView(final int position, View convertView, ViewGroup viewGroup) {
      final RowItem item = getItem(position);
      final ViewHolder viewHolder;
      
      if(convertView==null)
      {

             viewHolder = new ViewHolder();
          LayoutInflater inflater = LayoutInflater.from(getContext());
          // Passing the parent with false gives the row the parent's layout parameters without
          // attaching it; the list view attaches the row itself.
          convertView = inflater.inflate(R.layout.row_item, viewGroup, false);
          viewHolder.idText= (TextView) convertView.findViewById(R.id.txtId);
          viewHolder.oneText = (TextView) convertView.findViewById(R.id.txtOne);
          viewHolder.twoText = (TextView) convertView.findViewById(R.id.txtTwo);

          convertView.setTag(viewHolder);

        
      }
      else{
          // A recycled view always carries the holder set when it was first inflated, because this
          // adapter is the only code that sets that tag.
          viewHolder = (ViewHolder) convertView.getTag();
      }

      selectedPosition = position;
        viewHolder.idText.setText(item.getId());
        viewHolder.oneText.setText(item.getOne());
        viewHolder.twoText.setText(item.getTwo());

    return convertView;
  }
 
@Override
  public void onClick(View v) {
    int position=(Integer) v.getTag();
            Object object= getItem(position);
     RowItem rowtem=(RowItem)object;
 
        
  }
 

}
