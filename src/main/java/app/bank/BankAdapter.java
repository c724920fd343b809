/*
 * Binds a list of bank entries to list rows, one dompet_bank_item layout per row. The framework
 * calls getCount, getItem and getView. getView fills the row's text fields from a BankItem and
 * loads its logo with Picasso, after MerchantHelper rewrites the URL's base. The constructor keeps
 * the caller's list itself, not a copy, so later changes to it appear once the list redraws.
 */
package app.bank;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import lpi.myboss.R;

import app.util2.MerchantHelper;

public class BankAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private List<BankItem> items,itemsCopy;
	/** kelas constructor */
	public BankAdapter(Activity activity, List<BankItem> items) {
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
		// The position doubles as the row id, so an id names a row only while the list order stays
		// the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is fetched once from the activity on the first row and reused for every
		// later row.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.dompet_bank_item, null);

		TextView id = (TextView) convertView.findViewById(R.id.item_id);
		TextView name = (TextView) convertView.findViewById(R.id.item_name);
		TextView enable = (TextView) convertView.findViewById(R.id.item_enable);
		TextView detailStep = (TextView) convertView.findViewById(R.id.item_detail_step);
		ImageView imgBank= (ImageView) convertView.findViewById(R.id.img_bank);
		TextView urlLogo = (TextView) convertView.findViewById(R.id.item_url_logo);

		BankItem item = items.get(position);
		String names = item.getName();
		String ids = item.getCode();
		String urlLogos = item.getLogoUrl();
		String detailSteps = item.getDetailStep();
		String enables = item.getEnabled();


		name.setText(names);
		id.setText(ids);
		detailStep.setText(detailSteps);
		urlLogo.setText(urlLogos);
		enable.setText(enables);
		// A logo URL of five characters or fewer counts as absent. For example, an empty string
		// shows the launcher icon, while a longer string goes to Picasso, and load errors are only
		// printed.
		if(urlLogos.length()>5){
			try {
				Picasso.get().load(MerchantHelper.replaceBaseUrl(activity,urlLogos)).into(imgBank);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}else {
			imgBank.setImageResource(R.mipmap.ic_launcher);
		}

		return convertView;
	}

}
