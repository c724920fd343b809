package app.misi2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import app.sales.ChoiceItem;

import lpi.myboss.R;

/**
 * Custom CheckBox ListAdapter class whose first two items exclude each other
 */
public class PairedChoiceAdapter extends BaseAdapter {

	private Context context;
	private View currentView;
	private LayoutInflater inflater = null;
	private ArrayList<ChoiceItem> items;
	private PairedItemHolder holder;


	/**
	 * Constructor class
	 */
	public PairedChoiceAdapter(Context context, ArrayList<ChoiceItem> items) {
		this.context = context;
		this.items=items;
		// Each adapter keeps its own inflater, taken from the context it was created with.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Returns list of items
	 */
	public ArrayList<ChoiceItem> getItems() {
		return this.items;
	}
	
	/**
	 * Toggles selected state of item at a position in list;
	 * the first two items always get opposite states
	 */
	public void toggleItem(int position) 
	{
		ChoiceItem ci = items.get(position);
		ci.setSelected(!ci.isSelected());
		ChoiceItem listEnabled;
		// After the flip, the partner gets the inverse of the new state. For example, if item 0
		// goes from false to true, item 1 becomes false. Toggling position 0 or 1 needs at least
		// two items, or get throws IndexOutOfBoundsException. Toggling any other position leaves
		// the pair as it is.
		if(position==0)
		{
			listEnabled= items.get(1);
			listEnabled.setSelected(!ci.isSelected());
		}
		else if(position==1)
		{
			listEnabled= items.get(0);
			listEnabled.setSelected(!ci.isSelected());
		}
		
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as a boxed Integer, not the ChoiceItem; use getItems() to reach
		// the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.currentView = convertView;
		ChoiceItem ci = items.get(position);
		ArrayList<ChoiceItem> blend = getItems();

		if (convertView == null) {
			currentView = inflater.inflate(R.layout.opr_sales_misi__list_item_multiple_choice, null);
			holder = new PairedItemHolder();
			holder.checkBox = (CheckBox)currentView.findViewById(R.id.checkbox);
			holder.label = (TextView)currentView.findViewById(R.id.name);
			currentView.setTag(holder);
		} else {
			holder = (PairedItemHolder) convertView.getTag();
		}
		holder.label.setText(ci.getCode());

		// Set on every bind because a recycled row still shows the checked state of the item it
		// last displayed.
		holder.checkBox.setChecked(ci.isSelected() ? true : false);



		return currentView;
	}
	
	/** class to hold view items for each list item */
	public class PairedItemHolder {
		CheckBox checkBox;
		TextView label;
	}

}
