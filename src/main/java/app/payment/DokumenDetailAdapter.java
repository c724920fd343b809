/*
 * Binds a list of DokumenDetailItem rows into list views and picks each row's look from its type
 * string. Image rows load a picture with Picasso from the value after
 * MerchantHelper.replaceBaseUrl and open it in a ZoomImageDialog on tap. Map_location rows show a
 * fixed map icon, and any other type shows the value as text.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.dialog.ZoomImageDialog;
import app.util2.MerchantHelper;
import lpi.myboss.R;

public class DokumenDetailAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<DokumenDetailItem> items;

	public DokumenDetailAdapter(Activity activity, List<DokumenDetailItem> data) {
		this.activity = activity;
		items = data;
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
		// The inflater is fetched on the first bind and then reused, and convertView is inflated
		// only when the list has no recycled row to hand back.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.dokumen_update_detil_item, null);

		ImageView image_small   = (ImageView) convertView.findViewById(R.id.item_image);
		TextView item_name  = (TextView) convertView.findViewById(R.id.item_name);
		TextView detail_one = (TextView) convertView.findViewById(R.id.detail_one);
		TextView detail_two = (TextView) convertView.findViewById(R.id.detail_two);
		
	
		final DokumenDetailItem m = items.get(position);
		final String value    = m.getValue();
		final String itemName = m.getItemName();
		final String type 	  = m.getType();

		// detail_two always shows the raw type, and a null type throws NullPointerException at the
		// equals checks below.
		detail_two.setText(type);
		
		if(type.equals("image")) {
			try {
				Picasso
				.get()
				.load(MerchantHelper.replaceBaseUrl(activity, value))
				.into(image_small);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			detail_one.setVisibility(View.GONE);
			
		} else if(type.equals("map_location")) {
			try {
				Picasso
				.get()
				.load(R.drawable.ic_map_ic)
				.into(image_small);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Log.d("DATA_MAPS", "s_img "+value);
			// The value is set but hidden, so a map row shows only the icon and the name.
			detail_one.setText(value);
			detail_one.setVisibility(View.GONE);
			
		} else {
			// A recycled view may still hold, or still be loading, a picture from an earlier image
			// row, so the pending request is cancelled and the drawable cleared before the text is
			// shown.
			Picasso.get().cancelRequest(image_small);
			image_small.setImageDrawable(null);
			detail_one.setText(value);
			detail_one.setVisibility(View.VISIBLE);
			
		}
		
		item_name.setText(itemName);
		
		
		// A new listener is set on every bind so a recycled view acts on its current row. Only
		// image rows respond, and the dialog gets the value through replaceBaseUrl, as the image above.
		image_small.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type.equals("image")) {
					ZoomImageDialog zoomImageDialog = new ZoomImageDialog(activity);
					zoomImageDialog.setImageUrl(MerchantHelper.replaceBaseUrl(activity, value));
					zoomImageDialog.show();
				}
			}
		});
		
		return convertView;
	}
}
