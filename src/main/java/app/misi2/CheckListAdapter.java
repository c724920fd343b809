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
 * Custom CheckBox ListAdapter class
 */
public class CheckListAdapter extends BaseAdapter {


	private Context context;
	private View currentView;
	private LayoutInflater inflater = null;
	private ArrayList<ChoiceItem> items;
	private  CheckItemHolder holder;


	/**
	 * Constructor class
	 */
	public CheckListAdapter(Context context, ArrayList<ChoiceItem> items) {
		this.context = context;
		this.items=items;
		// Each adapter keeps its own inflater, released together with the adapter and its
		// context.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Returns list of items
	 */
	public ArrayList<ChoiceItem> getItems() {
		return this.items;
	}
	
	/**
	 * Toggles selected state of item at a position in list
	 */
	public void toggleItem(int position) {
		ChoiceItem ci = items.get(position);
		// Flips the model item itself; the refresh after it redraws the visible rows so each
		// checkbox follows the model.
		ci.setSelected(!ci.isSelected());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as a boxed Integer, not the ChoiceItem; use getItems() to reach the
		// item.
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


		
		if (convertView == null) {
			currentView = inflater.inflate(R.layout.opr_sales_misi__list_item_multiple_choice, null);
			holder = new CheckItemHolder();
			holder.checkBox = (CheckBox)currentView.findViewById(R.id.checkbox);
			holder.label = (TextView)currentView.findViewById(R.id.name);
			currentView.setTag(holder);
		} else {
			// A recycled row carries the holder set as its tag at inflation, so the view lookups
			// run once per row.
			holder = (CheckItemHolder) convertView.getTag();
		}
		holder.label.setText(ci.getCode());
		// Set on every bind because a recycled row still shows the checked state of the item it
		// last displayed.
		holder.checkBox.setChecked(ci.isSelected() ? true : false);


		
		return currentView;
	}
	
	/** class to hold view items for each list item */
	public class CheckItemHolder {
		CheckBox checkBox;
		TextView label;
	}

}
