/*
 * Shows DokumenUpdateItem records in a list, one dokumen_update_item row each, after sorting them
 * once in the constructor. getView copies the item's string fields into text views, and keterangan
 * is shown in two of them. getCount, getItem and getView all index the sorted items list.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lpi.myboss.R;

public class DokumenUpdateAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<DokumenUpdateItem> items, displayItems;

	public DokumenUpdateAdapter(Activity activity, List<DokumenUpdateItem> data) {
		this.activity = activity;
		items = data;
		displayItems = items;
		// Descending order by detail one
		Collections.sort(items, new Comparator<DokumenUpdateItem>(){
           @Override
           public int compare(DokumenUpdateItem s1, DokumenUpdateItem s2) {
               return s2.getDetailOne().compareTo(s1.getDetailOne());
           }
		});
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int location) {
		return items.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is fetched once and a row is inflated only when none is recycled, and every
		// text view is set on each bind so no text from a recycled row remains.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.dokumen_update_item, null);

		TextView id_dokumen = (TextView) convertView.findViewById(R.id.nodoc);
		TextView item_name  = (TextView) convertView.findViewById(R.id.item_name);
		TextView detail_one = (TextView) convertView.findViewById(R.id.detail_one);
		TextView detail_two = (TextView) convertView.findViewById(R.id.detail_two);
		TextView detail_keterangan = (TextView) convertView.findViewById(R.id.detail_keterangan);
		TextView detail_three = (TextView) convertView.findViewById(R.id.detail_three);
		TextView detail_four = (TextView) convertView.findViewById(R.id.detail_four);
		TextView detail_eleven = (TextView) convertView.findViewById(R.id.detail_eleven);
		
	
		DokumenUpdateItem m = items.get(position);
		String statustxt 	= m.getDetailFour();
		String nmuser 	= m.getItemName();
		String detilonetxt 	= m.getDetailOne();
		String detiltwotxt 	= m.getDetailTwo();
	
		detail_four.setText(statustxt);
		item_name.setText(nmuser);
		detail_one.setText(detilonetxt);
		detail_two.setText(detiltwotxt);
		id_dokumen.setText(m.getNodoc());
		detail_three.setText(m.getDetailThree());
		detail_eleven.setText(m.getKeterangan());
		detail_keterangan.setText(m.getKeterangan());
		
		return convertView;
	}
}
