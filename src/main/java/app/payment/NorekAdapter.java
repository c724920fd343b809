/*
 * Lists BankAccount entries, showing the account number, bank code and owner name in each
 * norek_item row.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lpi.myboss.R;

public class NorekAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<BankAccount> items;

	public NorekAdapter(Activity activity, List<BankAccount> data) {
		// The list is held by reference and getCount reads its size live, so the caller must call
		// notifyDataSetChanged after changing it.
		items = data;
		this.activity = activity;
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
		// The id is just the position, so it is not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row is reused as is, and all three text views are reset on every bind, so
		// none keeps a previous account's text.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.norek_item, null);

		TextView norek  	 	= (TextView) convertView.findViewById(R.id.norek);
		TextView kode_bank  	 = (TextView) convertView.findViewById(R.id.kode_bank);
		TextView nama_pemilik = (TextView) convertView.findViewById(R.id.nama_pemilik);

		BankAccount m = items.get(position);
		String norek1 	 = m.getNorek();
		String bank1 = m.getKodeBank();
		String pemilik1 = m.getNamaPemilik();
	
		norek.setText(norek1);
		kode_bank.setText(bank1);
		nama_pemilik.setText(pemilik1);
		
		return convertView;
	}
}
