/*
 * Binds VoucherItem records into voucher rows and routes taps to the scanner, purchase, detail,
 * agent map and QR display screens. getView fills visible and auxiliary TextViews from the item,
 * reformats the expiry date and attaches listeners. Most listeners read values back from those
 * TextViews at click time, so the text set here is what gets sent on. The voucher type decides the
 * route: "scan" vouchers open a QR scanner from the use button and send a long data_vcr_ extras
 * set to RewardDetail, while other types open PurchaseActivity and send a short extras set. The
 * MerchantInfo shared preferences pick which scanner is used.
 */
package app.reward2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import image.ImageLoader;
import app.util2.MerchantHelper;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Fungsi.DialogBarcode;
import lpi.myboss.Fungsi.QRScanner;
import lpi.myboss.Fungsi.QRScannerVision;
import lpi.myboss.R;
import lpi.myboss.Reward.RewardDetail;

public class VoucherAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<VoucherItem> items;

	public VoucherAdapter(Activity activity, List<VoucherItem> items) {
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
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row is reused as it is, so every field below must be set again on each bind.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.reward_voucher_item, null);

		// These lookups repeat on every bind because no view holder is cached on the row.
		ImageView banner = (ImageView) convertView.findViewById(R.id.banner);
		TextView id_voucher_customer = (TextView) convertView.findViewById(R.id.id_voucher_customer);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView expired_date = (TextView) convertView.findViewById(R.id.expired_date);

		TextView voucher_customer_id = (TextView)convertView.findViewById(R.id.voucher_customer_id);
		TextView id_voucher = (TextView)convertView.findViewById(R.id.id_voucher);
		TextView value = (TextView)convertView.findViewById(R.id.value);
		TextView given_date = (TextView)convertView.findViewById(R.id.given_date);
		TextView given_time = (TextView)convertView.findViewById(R.id.given_time);
		TextView total_expiration_day = (TextView)convertView.findViewById(R.id.total_expiration_day);

		TextView tv_tipe_voucher = (TextView) convertView.findViewById(R.id.tv_tipe_voucher);
		TextView tv_qr_data = (TextView) convertView.findViewById(R.id.tv_qr_data);
		TextView tv_add_info_2 = (TextView) convertView.findViewById(R.id.tv_add_info_2);

		TextView tv_des = (TextView) convertView.findViewById(R.id.tv_description);
		TextView tv_how_to_use = (TextView) convertView.findViewById(R.id.tv_how_to_use);
		TextView tv_terms = (TextView) convertView.findViewById(R.id.tv_terms);


		Button btn_use = (Button) convertView.findViewById(R.id.btn_use);
		Button btn_detail = (Button) convertView.findViewById(R.id.btn_detail);
		Button btn_solrilin = (Button) convertView.findViewById(R.id.btn_solrilin);
		Button btn_qr_data = (Button) convertView.findViewById(R.id.btn_qr_data);

		// Declared final so the listeners can capture it. The listeners call equals on its voucher
		// type, so the voucher type must be non-null.
		final VoucherItem item = items.get(position);

		// The banner URL must be non-null. Four characters or fewer clears the image, so a
		// recycled row does not keep a stale banner.
		if(item.getBannerUrl().length()>4) {
			ImageLoader.with(activity).load(MerchantHelper.replaceBaseUrl(activity,item.getBannerUrl())).thumbnail(0.5f).into(banner);
		} else {
			banner.setImageDrawable(null);
		}
		// Only the visible label gets the prefix. The bare id also goes into voucher_customer_id,
		// and that is the view the listeners send.
		id_voucher_customer.setText("No Voucher : "+item.getVoucherCustomerId());
		title.setText(item.getTitle());

		// Converts a year-month-day input into day, abbreviated month name and four-digit year.
		// The month name follows the device's default locale, and both formatters are built again
		// on each bind.
		DateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat sdf2 = new SimpleDateFormat("dd MMM yyyy");
		String inputdate	= item.getExpiredDate();
		java.util.Date tempDate = null;
		try {
			// A ParseException is only printed; tempDate stays null and the display falls back
			// below.
			tempDate = sdf1.parse(inputdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// an unparseable date is shown as received
		expired_date.setText(tempDate != null ? sdf2.format(tempDate) : inputdate);

		voucher_customer_id.setText(item.getVoucherCustomerId());
		id_voucher.setText(item.getVoucherId());
		value.setText(item.getValue());
		given_date.setText(item.getGivenDate());
		given_time.setText(item.getGivenTime());
		total_expiration_day.setText(item.getTotalExpirationDay());
		// The type is also shown in the row, but the listeners branch on item.getVoucherType
		// directly, not on this text.
		tv_tipe_voucher.setText(item.getVoucherType());
		// The QR button reads this text back to decide whether a code exists.
		tv_qr_data.setText(item.getQrData());
		tv_add_info_2.setText(item.getAddInfo2());
		tv_des.setText(item.getDescription());
		tv_how_to_use.setText(item.getHowToUse());
		tv_terms.setText(item.getTermsConditions());


		// Opens the agent map with typeData "VOUCHER". Unlike the explore rows, this button keeps
		// its layout visibility.
		btn_solrilin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(activity, AgentMaps.class);
				myIntent.putExtra("typeData", "VOUCHER");
				activity.startActivity(myIntent);
			}
		});

        // For "scan" vouchers, the scanner is started for a result with request code 100, so the
        // outcome arrives in the host activity's onActivityResult. Every other type opens
        // PurchaseActivity with no extras, and both branches of the inner check build the same
        // intent.
        btn_use.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                if(item.getVoucherType().equals("scan")) {
                    try {
                        // namaScanner defaults to Scanner_01 when it is not stored. Scanner_02
                        // selects QRScannerVision, while Scanner_01 and any other value select
                        // QRScanner. All three branches send the same ids plus is_voucher "yes"
                        // and req_data "RWD".
                        SharedPreferences shared_Mr = activity.getSharedPreferences(("MerchantInfo"), Context.MODE_PRIVATE);
                        String nama_scanner = (shared_Mr.getString(("namaScanner"), "Scanner_01"));
                        Log.d("SCANNER", "pilihScanner nama_scanner " + nama_scanner);

                        Intent camIntent;
                        if (nama_scanner.equals("Scanner_01")) {
                            camIntent = new Intent(activity, QRScanner.class);
                            camIntent.putExtra("voucher_customer_id", voucher_customer_id.getText().toString());
                            camIntent.putExtra("id_voucher", id_voucher.getText().toString());
                            camIntent.putExtra("value", value.getText().toString());

                            camIntent.putExtra("is_voucher", "yes");
                            camIntent.putExtra("req_data", "RWD");
                            activity.startActivityForResult(camIntent, 100);

                        } else if (nama_scanner.equals("Scanner_02")) {
                            camIntent = new Intent(activity, QRScannerVision.class);
                            camIntent.putExtra("voucher_customer_id", voucher_customer_id.getText().toString());
                            camIntent.putExtra("id_voucher", id_voucher.getText().toString());
                            camIntent.putExtra("value", value.getText().toString());

                            camIntent.putExtra("is_voucher", "yes");
                            camIntent.putExtra("req_data", "RWD");
                            activity.startActivityForResult(camIntent, 100);

                        } else {
                            camIntent = new Intent(activity, QRScanner.class);
                            camIntent.putExtra("voucher_customer_id", voucher_customer_id.getText().toString());
                            camIntent.putExtra("id_voucher", id_voucher.getText().toString());
                            camIntent.putExtra("value", value.getText().toString());

                            camIntent.putExtra("is_voucher", "yes");
                            camIntent.putExtra("req_data", "RWD");
                            activity.startActivityForResult(camIntent, 100);

                        }

                    } catch (Exception e) {
                        // A failure while reading the preferences or starting the scanner is only
                        // logged, and the user sees no message.
                        Log.d("SCANNER", "pilihScanner error");
                    }
                } else {
                    Intent myIntent;
                    if(item.getVoucherType().equals("solrilin_pintar")){
                        myIntent = new Intent(activity, PurchaseActivity.class);
                    } else {
                        myIntent = new Intent(activity, PurchaseActivity.class);
                    }
                    activity.startActivity(myIntent);
                }
            }
        });

        // "scan" vouchers send reward "voucher_scan" with the full data_vcr_ set. That set
        // includes the expiry text as shown in the row, already reformatted, not the raw date.
        // Other types send only the three ids with reward "voucher".
        btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				Intent myIntent;
				if(item.getVoucherType().equals("scan")) {
					myIntent = new Intent(activity, RewardDetail.class);

					myIntent.putExtra("reward", "voucher_scan");
					myIntent.putExtra("data_vcr_customer_id", voucher_customer_id.getText().toString());
					myIntent.putExtra("data_vcr_id", id_voucher.getText().toString());
					myIntent.putExtra("data_vcr_value", value.getText().toString());
					myIntent.putExtra("data_vcr_banner", item.getBannerUrl());
					myIntent.putExtra("data_vcr_item_name", title.getText().toString());
					myIntent.putExtra("data_vcr_expired_date", ""+expired_date.getText().toString());
					myIntent.putExtra("data_vcr_item_detil", ""+tv_des.getText().toString());
					myIntent.putExtra("data_vcr_txt_item_sk", ""+tv_how_to_use.getText().toString());
					myIntent.putExtra("data_vcr_txt_terms", ""+tv_terms.getText().toString());
					myIntent.putExtra("data_vcr_qr_data", ""+tv_qr_data.getText().toString());
					myIntent.putExtra("data_vcr_add_info_2", ""+tv_add_info_2.getText().toString());

				} else {
					myIntent = new Intent(activity, RewardDetail.class);
					myIntent.putExtra("voucher_customer_id", voucher_customer_id.getText().toString());
					myIntent.putExtra("id_voucher", id_voucher.getText().toString());
					myIntent.putExtra("value", value.getText().toString());
					myIntent.putExtra("reward", "voucher");
				}

                activity.startActivity(myIntent);
            }
        });

        // Routes exactly like the detail button, so the four detail listeners must be changed
        // together.
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				Intent myIntent;
				if(item.getVoucherType().equals("scan")) {
					myIntent = new Intent(activity, RewardDetail.class);

					myIntent.putExtra("reward", "voucher_scan");
					myIntent.putExtra("data_vcr_customer_id", voucher_customer_id.getText().toString());
					myIntent.putExtra("data_vcr_id", id_voucher.getText().toString());
					myIntent.putExtra("data_vcr_value", value.getText().toString());
					myIntent.putExtra("data_vcr_banner", item.getBannerUrl());
					myIntent.putExtra("data_vcr_item_name", title.getText().toString());
					myIntent.putExtra("data_vcr_expired_date", ""+expired_date.getText().toString());
					myIntent.putExtra("data_vcr_item_detil", ""+tv_des.getText().toString());
					myIntent.putExtra("data_vcr_txt_item_sk", ""+tv_how_to_use.getText().toString());
					myIntent.putExtra("data_vcr_txt_terms", ""+tv_terms.getText().toString());
					myIntent.putExtra("data_vcr_qr_data", ""+tv_qr_data.getText().toString());
					myIntent.putExtra("data_vcr_add_info_2", ""+tv_add_info_2.getText().toString());

				} else {
					myIntent = new Intent(activity, RewardDetail.class);
					myIntent.putExtra("voucher_customer_id", voucher_customer_id.getText().toString());
					myIntent.putExtra("id_voucher", id_voucher.getText().toString());
					myIntent.putExtra("value", value.getText().toString());
					myIntent.putExtra("reward", "voucher");
				}

				activity.startActivity(myIntent);
            }
        });

        title.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				Intent myIntent;
				if(item.getVoucherType().equals("scan")) {
					myIntent = new Intent(activity, RewardDetail.class);

					myIntent.putExtra("reward", "voucher_scan");
					myIntent.putExtra("data_vcr_customer_id", voucher_customer_id.getText().toString());
					myIntent.putExtra("data_vcr_id", id_voucher.getText().toString());
					myIntent.putExtra("data_vcr_value", value.getText().toString());
					myIntent.putExtra("data_vcr_banner", item.getBannerUrl());
					myIntent.putExtra("data_vcr_item_name", title.getText().toString());
					myIntent.putExtra("data_vcr_expired_date", ""+expired_date.getText().toString());
					myIntent.putExtra("data_vcr_item_detil", ""+tv_des.getText().toString());
					myIntent.putExtra("data_vcr_txt_item_sk", ""+tv_how_to_use.getText().toString());
					myIntent.putExtra("data_vcr_txt_terms", ""+tv_terms.getText().toString());
					myIntent.putExtra("data_vcr_qr_data", ""+tv_qr_data.getText().toString());
					myIntent.putExtra("data_vcr_add_info_2", ""+tv_add_info_2.getText().toString());

				} else {
					myIntent = new Intent(activity, RewardDetail.class);
					myIntent.putExtra("voucher_customer_id", voucher_customer_id.getText().toString());
					myIntent.putExtra("id_voucher", id_voucher.getText().toString());
					myIntent.putExtra("value", value.getText().toString());
					myIntent.putExtra("reward", "voucher");
				}

				activity.startActivity(myIntent);
            }
        });

        expired_date.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				Intent myIntent;
				if(item.getVoucherType().equals("scan")) {
					myIntent = new Intent(activity, RewardDetail.class);

					myIntent.putExtra("reward", "voucher_scan");
					myIntent.putExtra("data_vcr_customer_id", voucher_customer_id.getText().toString());
					myIntent.putExtra("data_vcr_id", id_voucher.getText().toString());
					myIntent.putExtra("data_vcr_value", value.getText().toString());
					myIntent.putExtra("data_vcr_banner", item.getBannerUrl());
					myIntent.putExtra("data_vcr_item_name", title.getText().toString());
					myIntent.putExtra("data_vcr_expired_date", ""+expired_date.getText().toString());
					myIntent.putExtra("data_vcr_item_detil", ""+tv_des.getText().toString());
					myIntent.putExtra("data_vcr_txt_item_sk", ""+tv_how_to_use.getText().toString());
					myIntent.putExtra("data_vcr_txt_terms", ""+tv_terms.getText().toString());
					myIntent.putExtra("data_vcr_qr_data", ""+tv_qr_data.getText().toString());
					myIntent.putExtra("data_vcr_add_info_2", ""+tv_add_info_2.getText().toString());

				} else {
					myIntent = new Intent(activity, RewardDetail.class);
					myIntent.putExtra("voucher_customer_id", voucher_customer_id.getText().toString());
					myIntent.putExtra("id_voucher", id_voucher.getText().toString());
					myIntent.putExtra("value", value.getText().toString());
					myIntent.putExtra("reward", "voucher");
				}

				activity.startActivity(myIntent);
            }
        });

        // QR text equal to "-", "WEB|QRV|-" or "WEB|QRV|null" counts as no code and only shows a
        // short toast. Any other text, including an empty string, goes to DialogBarcode with
        // show_text "yes" and a consent caption.
        btn_qr_data.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                Log.d("VCR","NO QR : "+tv_qr_data.getText().toString());
                if(tv_qr_data.getText().toString().equals("-")
                        || tv_qr_data.getText().toString().equals("WEB|QRV|-")
                        || tv_qr_data.getText().toString().equals("WEB|QRV|null")){
                    Log.d("VCR","NO QR");
                    Toast.makeText(activity, "QR Code Kosong", Toast.LENGTH_SHORT).show();
                } else {
                    Intent myIntent = new Intent(activity, DialogBarcode.class);
                    myIntent.putExtra("data_text", tv_qr_data.getText().toString());
                    myIntent.putExtra("show_text", "yes");
					myIntent.putExtra("text", "Dengan menunjukkan QR Code ini kepada penerima Anda setuju untuk melakukan transaksi");
                    activity.startActivity(myIntent);
                }
            }
        });
		// Each bind attaches new listeners, replacing those left on a recycled row.
		return convertView;
	}
}
