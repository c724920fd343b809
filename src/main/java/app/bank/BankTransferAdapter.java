/*
 * Binds a list of TransferItem entries to list rows using the dompet_bank_detail_transfer_item
 * layout. It has the same structure as BankAdapter but shows no image. getView inflates a row only
 * when the list offers no recycled view, then writes the item's name, code, detail step and logo
 * URL into that row's text views.
 */
package app.bank;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lpi.myboss.R;

public class BankTransferAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private List<TransferItem> items,itemsCopy;
	/** kelas constructor */
	public BankTransferAdapter(Activity activity, List<TransferItem> items) {
		this.activity = activity;
		this.items = items;
		itemsCopy = items;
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
		// The position is returned as the row id, so ids follow list order rather than the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row keeps its inflated layout, so only its text is rewritten on reuse.
		// Inflating with a null parent means the list supplies the row's layout parameters.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.dompet_bank_detail_transfer_item, null);

		TextView id = (TextView) convertView.findViewById(R.id.item_id);
		TextView name = (TextView) convertView.findViewById(R.id.item_name);
		TextView enable = (TextView) convertView.findViewById(R.id.item_enable);
		TextView detailStep = (TextView) convertView.findViewById(R.id.item_detail_step);
		TextView urlLogo = (TextView) convertView.findViewById(R.id.item_url_logo);

		TransferItem item = items.get(position);
		String names = item.getName();
		String ids = item.getCode();
		String urlLogos = item.getLogoUrl();
		String detailSteps = item.getDetailStep();
		String enables = item.getEnabled();


		name.setText(names);
		id.setText(ids);
		detailStep.setText(detailSteps);
		urlLogo.setText(urlLogos);

		return convertView;
	}

}
