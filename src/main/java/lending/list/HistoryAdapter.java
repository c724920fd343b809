/*
 * Shows a list of HistoryItem records and opens a QR dialog when a row is tapped. For each row,
 * getView fills six text views and formats the amount. It builds the QR text by joining the
 * transaction number, customer number and reference. It attaches a click listener that starts the
 * DialogBarcode activity with that text. The instance fields hold only the values of the row bound
 * last, so the listener works from final locals captured for its own row.
 */
package lending.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util2.MerchantHelper;
import lpi.myboss.Fungsi.DialogBarcode;
import lpi.myboss.R;

public class HistoryAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * The list is the caller's own object, held without copying, so its size and contents drive
	 * getCount and getView directly.
	 */
	private List<HistoryItem > items;

	public HistoryAdapter(Activity activity, List<HistoryItem> items) {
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

	/**
	 * These fields are shared by all rows and rewritten on every getView and every showQRCode
	 * call. They do not identify the row that was tapped.
	 */
	String qrLabel,dateText="-",timeText="-",code,transNo,qrSubtitle,qrContent="-",qrData="-",amount;
	MerchantHelper helper;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row gets a new click listener below, which replaces the listener of the item
		// it showed before.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.landing_sc_history_item, null);


		LinearLayout riwayatlayout = (LinearLayout) convertView
				.findViewById(R.id.history_lk);
		TextView no_trans = (TextView) convertView
				.findViewById(R.id.no_trans);
		TextView tipe_lending = (TextView) convertView
				.findViewById(R.id.tipe_lending);

		TextView tanggal = (TextView) convertView
				.findViewById(R.id.tanggal);

		TextView nominal = (TextView) convertView
				.findViewById(R.id.nominal);
		TextView status_bayar = (TextView) convertView
				.findViewById(R.id.status_bayar);
		TextView tipe_filter = (TextView) convertView
				.findViewById(R.id.tipe_filter);
		HistoryItem m = items.get(position);

		String notrans = m.getTransNo();
		String lend_type = m.getLendingType();
		String p_status = m.getPaymentStatus();
		String trans_date = m.getDate();
		String cust_no = m.getCustNo();
		String filter_type=m.getFilterType();
		code = m.getReference();
		amount=m.getAmount();

		transNo=notrans;

		tipe_filter.setText(filter_type);
		no_trans.setText(notrans);
		tipe_lending.setText(lend_type);
		tanggal.setText(trans_date);
		status_bayar.setText(p_status);
		nominal.setText(MerchantHelper.formatRupiah(amount));

		helper = new MerchantHelper(activity);


		// The QR text is the three values joined with " | ". For example, transaction "T1",
		// customer "C9" and reference "R5" give "T1 | C9 | R5". A null value appears as the word
		// null.
		qrContent=notrans+" | "+cust_no+" | "+code;
		// keep this row's values; the fields are overwritten by later rows
		final String rowCode = code;
		final String rowContent = qrContent;
		riwayatlayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				// the formatted date and time are not used
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				dateFormat.format(new Date());
				dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
				dateFormat.format(new Date());

				// cust_no is an effectively final local, so the listener captures it directly; the
				// customer number goes in as the label and the reference as the subtitle.
				showQRCode(cust_no,rowCode,rowContent);


			}});


		return convertView;
	}

	/**
	 * Only qrData reaches the dialog. It is sent under both "data_text" and "text", and
	 * "show_text" is set to "yes". The label and subtitle are only stored in fields.
	 */
	private void showQRCode(String qrLabel, String qrSubtitle, String qrData) {

		Log.d("CREATE_QR", "Run showQRCode");

		this.qrLabel			=	qrLabel;
		this.qrSubtitle			=	qrSubtitle;
		this.qrData				=	qrData;

		// Any exception from building or starting the intent is logged and swallowed, so a failed
		// tap leaves the list as it was and shows no error.
		try {
			Intent i = new Intent(activity, DialogBarcode.class);
			i.putExtra("data_text", qrData);
			i.putExtra("show_text", "yes");
			i.putExtra("text", qrData);
			activity.startActivity(i);

		} catch (Exception e) {
			Log.d("CREATE_QR", "Exception " + e.toString());
		}

	}

}
