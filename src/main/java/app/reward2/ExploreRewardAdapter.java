/*
 * Binds a list of ExploreRewardItem records into list rows and opens the reward detail screen when
 * a row is tapped. getView inflates or reuses a row, copies each item field into the row's
 * TextViews, loads the banner image, then attaches click listeners. At click time the tap handlers
 * read the values back from those TextViews, not from the item, and pass them as Intent extras to
 * RewardDetail. The banner URL is the exception: it comes from the captured item. Every row shares
 * the host activity and the item list.
 */
package app.reward2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import image.ImageLoader;
import app.util2.MerchantHelper;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.R;
import lpi.myboss.Reward.RewardDetail;

public class ExploreRewardAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Fetched lazily on the first getView call and kept for every later row.
	 */
	private LayoutInflater inflater;
	private List<ExploreRewardItem> items;

	/**
	 * Keeps the given list itself, not a copy, so getCount and getView see later changes to it.
	 * The list must be non-null because getCount calls size on it.
	 */
	public ExploreRewardAdapter(Activity activity, List<ExploreRewardItem> items) {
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
		// The row id is simply the position; no stable id is derived from the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row is reused as it is, so every field below must be set again on each call
		// or the row would show the previous item's data.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.reward_explore_item, null);

		ImageView banner = (ImageView) convertView.findViewById(R.id.banner);
		TextView totalPoint = (TextView) convertView.findViewById(R.id.id_voucher_customer);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView expired_date = (TextView) convertView.findViewById(R.id.expired_date);

		TextView voucherCustomerId = (TextView)convertView.findViewById(R.id.voucher_customer_id);
		TextView idVoucher= (TextView)convertView.findViewById(R.id.id_voucher);
		TextView value= (TextView)convertView.findViewById(R.id.value);
		TextView givenDate= (TextView)convertView.findViewById(R.id.given_date);
		TextView givenTime= (TextView)convertView.findViewById(R.id.given_time);
		TextView totalExpirationDay= (TextView)convertView.findViewById(R.id.total_expiration_day);

		TextView checkCam= (TextView)convertView.findViewById(R.id.check_cam);


		Button btn_use = (Button) convertView.findViewById(R.id.btn_use);
		Button btn_solrilin = (Button) convertView.findViewById(R.id.btn_solrilin);

		// Declared final so the click listeners created below can capture it.
		final ExploreRewardItem item = items.get(position);

		// The banner string must be non-null. A string of four characters or fewer, such as an
		// empty one, clears the image; without the clear, a recycled row would keep the previous
		// item's banner.
		if(item.getImgBanner().length()>4) {
			ImageLoader.with(activity).load(MerchantHelper.replaceBaseUrl(activity,item.getImgBanner())).thumbnail(0.5f).into(banner);
		} else {
			banner.setImageDrawable(null);
		}

		String total_point;
        // If formatRupiah throws, the raw value is shown instead, so a value of "abc" displays as
        // "abc Point".
        try {
            total_point = MerchantHelper.formatRupiah(item.getValue())+" Point";
        } catch (Exception e) {
			total_point = item.getValue()+" Point";
			Log.d("PTOV", "Adapter");
		}
		totalPoint.setText(total_point);

		title.setText(item.getTitle());
		// Explore rows never show the expiry line, though a click listener is still attached to it
		// below.
		expired_date.setVisibility(View.GONE);

		voucherCustomerId.setText(item.getVoucherCustomerId());
		idVoucher.setText(item.getIdVoucher());
		value.setText(item.getValue());
		givenDate.setText(item.getGivenDate());
		givenTime.setText(item.getGivenTime());
		totalExpirationDay.setText(item.getTotalExpirationDay());
		checkCam.setText(item.getCheckCam());

		// Hidden for explore rows, so its listener only takes effect if the button is made
		// visible.
		btn_solrilin.setVisibility(View.GONE);
		btn_solrilin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(activity, AgentMaps.class);
				myIntent.putExtra("typeData", "VOUCHER");
				activity.startActivity(myIntent);
			}
		});


		// Several extras take fields whose key names differ from their source: id_ref gets the
		// total expiration day, addinfo repeats the voucher customer id, item_detil gets the given
		// date and syarat_ketentuan the given time. RewardDetail must read these keys with this
		// mapping.
		View.OnClickListener btnUseListener;
		btnUseListener = new View.OnClickListener() {
            @Override
			public void onClick(View v) {

                Intent myIntent = new Intent(activity, RewardDetail.class);

				myIntent.putExtra("voucher_customer_id", voucherCustomerId.getText().toString());
				myIntent.putExtra("id_voucher", idVoucher.getText().toString());
				myIntent.putExtra("value", value.getText().toString());

				myIntent.putExtra("id_ref", totalExpirationDay.getText().toString());
				myIntent.putExtra("reward", "explore_point");
				myIntent.putExtra("addinfo", voucherCustomerId.getText().toString());
				myIntent.putExtra("item_name", title.getText().toString());
				myIntent.putExtra("item_detil", givenDate.getText().toString());
				myIntent.putExtra("img_banner", item.getImgBanner());
				myIntent.putExtra("syarat_ketentuan", givenTime.getText().toString());
				myIntent.putExtra("check_cam", checkCam.getText().toString());

                activity.startActivity(myIntent);

            }
        };
        btn_use.setOnClickListener(btnUseListener);

        // Sends the same extras as the use button, so a change to the key set must be made in all
        // four listeners to keep the tap targets consistent.
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                Intent myIntent = new Intent(activity, RewardDetail.class);
				myIntent.putExtra("voucher_customer_id", voucherCustomerId.getText().toString());
				myIntent.putExtra("id_voucher", idVoucher.getText().toString());
				myIntent.putExtra("value", value.getText().toString());

				myIntent.putExtra("id_ref", totalExpirationDay.getText().toString());
				myIntent.putExtra("reward", "explore_point");
				myIntent.putExtra("addinfo", voucherCustomerId.getText().toString());
				myIntent.putExtra("item_name", title.getText().toString());
				myIntent.putExtra("item_detil", givenDate.getText().toString());
				myIntent.putExtra("img_banner", item.getImgBanner());
				myIntent.putExtra("syarat_ketentuan", givenTime.getText().toString());
				myIntent.putExtra("check_cam", checkCam.getText().toString());

				activity.startActivity(myIntent);
            }
        });

        title.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                Intent myIntent = new Intent(activity, RewardDetail.class);
				myIntent.putExtra("voucher_customer_id", voucherCustomerId.getText().toString());
				myIntent.putExtra("id_voucher", idVoucher.getText().toString());
				myIntent.putExtra("value", value.getText().toString());

				myIntent.putExtra("id_ref", totalExpirationDay.getText().toString());
				myIntent.putExtra("reward", "explore_point");
				myIntent.putExtra("addinfo", voucherCustomerId.getText().toString());
				myIntent.putExtra("item_name", title.getText().toString());
				myIntent.putExtra("item_detil", givenDate.getText().toString());
				myIntent.putExtra("img_banner", item.getImgBanner());
				myIntent.putExtra("syarat_ketentuan", givenTime.getText().toString());
				myIntent.putExtra("check_cam", checkCam.getText().toString());

				activity.startActivity(myIntent);
            }
        });

        expired_date.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                Intent myIntent = new Intent(activity, RewardDetail.class);
				myIntent.putExtra("voucher_customer_id", voucherCustomerId.getText().toString());
				myIntent.putExtra("id_voucher", idVoucher.getText().toString());
				myIntent.putExtra("value", value.getText().toString());

				myIntent.putExtra("id_ref", totalExpirationDay.getText().toString());
				myIntent.putExtra("reward", "explore_point");
				myIntent.putExtra("addinfo", voucherCustomerId.getText().toString());
				myIntent.putExtra("item_name", title.getText().toString());
				myIntent.putExtra("item_detil", givenDate.getText().toString());
				myIntent.putExtra("img_banner", item.getImgBanner());
				myIntent.putExtra("syarat_ketentuan", givenTime.getText().toString());
				myIntent.putExtra("check_cam", checkCam.getText().toString());

				activity.startActivity(myIntent);
            }
        });

		// Each bind attaches new listeners, replacing those left on a recycled row.
		return convertView;
	}
}
