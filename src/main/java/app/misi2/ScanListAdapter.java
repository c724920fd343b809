/*
 * Supplies a list view with rows of ChoiceItem objects, each showing a checkbox, the item's label
 * and a scan button. toggleItem flips an item's selection in the shared list and calls
 * notifyDataSetChanged, so getView rebinds every visible row from the items. Rows are recycled
 * through a holder stored in the view tag.
 */
package app.misi2;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import app.sales.ChoiceItem;

import lpi.myboss.R;

/**
 * Custom CheckBox ListAdapter class
 */
public class ScanListAdapter extends BaseAdapter {


	private Context context;
	private View currentView;
	private LayoutInflater inflater = null;
	private ArrayList<ChoiceItem> items;
	/**
	 * holder and currentView refer only to the row that getView bound most recently.
	 */
	private  ScanItemHolder holder;
	
	/**
	 * Constructor class
	 */
	public ScanListAdapter(Context context, ArrayList<ChoiceItem> items) {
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
		ci.setSelected(!ci.isSelected());
		notifyDataSetChanged();
	}

	/**
	 * Writes the item's code to the debug log and changes neither the selection nor the list.
	 */
	public void logItem(int position) {
		ChoiceItem ci = items.get(position);
		Log.d("TAKUT","IPHONE "+ci.getCode());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the position as an Integer, not the ChoiceItem; getItems().get(position) gives the
	 * item.
	 */
	@Override
	public Object getItem(int position) {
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
			currentView = inflater.inflate(R.layout.opr_sales_misi__list_item_multiple_choice_data, null);
			holder = new ScanItemHolder();
			holder.checkBox = (CheckBox)currentView.findViewById(R.id.checkbox);
			holder.label = (TextView)currentView.findViewById(R.id.name);
			holder.scanButton = (Button)currentView.findViewById(R.id.scan);
			currentView.setTag(holder);
		} else {
			holder = (ScanItemHolder) convertView.getTag();
		}
		
		// Both values are set on every call because a recycled row still shows the previous item's
		// label and check state.
		holder.label.setText(ci.getLabel());
		holder.checkBox.setChecked(ci.isSelected() ? true : false);

		return currentView;
	}
	
	/** class to hold view items for each list item */
	public class ScanItemHolder {
		CheckBox checkBox;
		TextView label;
		Button scanButton;


	}

}
