/*
 * Binds MissionItem records into rows that only display data. getView inflates or reuses a row
 * layout, loads the mission icon and copies each item field into its own TextView. Unlike the
 * voucher and explore adapters, it attaches no click listeners, so any row tap must be handled by
 * the hosting list. The list passed to the constructor is kept and read on every call.
 */
package app.reward2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import image.ImageLoader;
import app.util2.MerchantHelper;
import lpi.myboss.R;

public class MissionAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<MissionItem> items;

	public MissionAdapter(Activity activity, List<MissionItem> items) {
		this.activity = activity;
		this.items = items;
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
		// The inflater is fetched on the first bind and reused after that.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A reused row keeps its old contents until each setter below runs again.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.reward_misi_item, null);

		ImageView img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
		TextView misi_id = (TextView) convertView.findViewById(R.id.id_misi);
		TextView item_name = (TextView) convertView.findViewById(R.id.item_name);
		TextView item_detil = (TextView) convertView.findViewById(R.id.item_detil);
		TextView txt_img_banner = (TextView) convertView.findViewById(R.id.txt_img_banner);
		TextView txt_img_ads = (TextView) convertView.findViewById(R.id.txt_img_ads);
		TextView syarat_ketentuan = (TextView) convertView.findViewById(R.id.syarat_ketentuan);
		TextView status = (TextView) convertView.findViewById(R.id.status);
		TextView tipe = (TextView) convertView.findViewById(R.id.tipe);


		final MissionItem item = items.get(position);

		// imgIcon must be non-null. Four characters or fewer counts as no icon and clears the
		// image, so a recycled row does not show a stale icon.
		if(item.getImgIcon().length()>4) {
			ImageLoader.with(activity).load(MerchantHelper.replaceBaseUrl(activity,item.getImgIcon())).thumbnail(0.5f).into(img_icon);
		} else {
			img_icon.setImageDrawable(null);
		}

		misi_id.setText(item.getMisiId());
		item_name.setText(item.getItemName());
		item_detil.setText(item.getItemDetail());

		txt_img_banner.setText(item.getTxtImgBanner());
		txt_img_ads.setText(item.getTxtImgAds());
		syarat_ketentuan.setText(item.getSyaratKetentuan());
		status.setText(item.getStatus());
		tipe.setText(item.getTipe());

		return convertView;
	}
}
