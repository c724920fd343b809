/*
 * Posts a cash-to-cash transfer to the server when the screen is first created, then records the
 * outcome locally. onCreate opens the databases, builds a traceKey and reads the details passed by
 * TransferConfirm. sendVolley checks connectivity and calls sendInetkuTransferRequest, which shows
 * a loading dialog and sends a JSON POST. On status OK the new balance goes to TransferActivity,
 * shared preferences and tabel_setting, and saveTransaction writes two history rows before opening
 * the receipt screen or finishing. Any other status, an unreadable reply or a network error shows
 * a message and finishes.
 */
package lpi.myboss.Transfer.CashToCash;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

public class TransferProses extends Activity {
	/**
	 * Resolved once, when the activity object is constructed, and reused for the request.
	 */
	final String urlProses = MerchantHelper
			.replaceBaseUrl(this, MerchantHelper.sendTransferSecondUrl);

	/**
	 * The transfer details are copied from the launching Intent in onCreate. transactionNo and
	 * tanggal are set only from a successful server reply, and saveTransaction and openActivity
	 * read them.
	 */
	String Value, AlamatToko, NamaToko, AccountNumber,
			PhoneNumber, PinMerchant, customername, custnamePenerima,
			emailPengirim, emailPenerima, phonePengirim,
			transactionNo, tanggal, dateTime;
	SQLiteDatabase database;
	DatabaseHelper dbHelper;
	MerchantHelper appPreferences;
	String token;
	Dialog dialog3;
	String versionkey = "3.0.250219.0";
	private DataSyncHelper appSetup;

	/**
	 * Each call creates a new Volley queue and shows the loading dialog. Every branch of the
	 * response and error listeners calls dismissLoading. The body combines stored merchant values
	 * (idm, nh, imei, pn) with this screen's traceKey and the sender and recipient fields from the
	 * Intent.
	 */
	private void sendInetkuTransferRequest() {
		showLoading();
		RequestQueue queue = Volley.newRequestQueue(this);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("custNo", MerchantHelper.getMerchantData(TransferProses.this,
				"idm"));
		map.put("custNoHp", MerchantHelper.getMerchantData(TransferProses.this,
				"nh"));
		map.put("custImei", MerchantHelper.getMerchantData(TransferProses.this,
				"imei"));
		map.put("guid", MerchantHelper.getUniqueId(TransferProses.this, "-"));
		map.put("custPin", MerchantHelper.getMerchantData(TransferProses.this,
				"pn"));
		map.put("traceKey", traceKey);
		map.put("versionkey", versionkey);
		map.put("imei", appPreferences.getImei());
		map.put("custNoPengirim", AccountNumber);
		map.put("namaPengirim", customername);
		map.put("hpPengirim", phonePengirim);
		map.put("namaPenerima", custnamePenerima);
		map.put("hpPenerima", PhoneNumber);
		map.put("emailPenerima", emailPenerima);
		// Sent as the raw string from the Intent, without any formatting.
		map.put("nominal", Value);
		map.put("emailPengirim", emailPengirim);

		Request<JSONObject> jsObjRequest = new JsonObjectRequest(
				Request.Method.POST, urlProses, new JSONObject(map),

				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject success) {

						try {

							// getString throws JSONException when status, message or any other key
							// read here is missing. The catch below turns that into a toast and
							// finish.
							String status = success.getString("status");
							if (status.equals("OK")) {
								Toast.makeText(TransferProses.this,
										"Transfer Successful !",
										Toast.LENGTH_LONG).show();
								JSONObject message = success
										.getJSONObject("message");
								transactionNo = message.getString("noTrans");
								// These values are dropped. The reads only make a reply that lacks
								// either key fall into the catch block.
								message.getString("custNoPengirim");
								message.getString("nominal");

								String Balance = message.getString("balance");
								token = message.getString("token");
								tanggal = message.getString("tanggal");

								// For example, a balance of "1500000" is formatted with US
								// grouping as "1,500,000", so the label becomes "Rp. 1,500,000".
								BigDecimal P = new BigDecimal(Balance);
								DecimalFormat formatter = (DecimalFormat) NumberFormat
										.getNumberInstance(Locale.US);

								String Money = formatter.format(P);
								balance = "Rp. " + Money;

								TransferActivity.updateBalance(balance);

								SharedPreferences.Editor editor = getSharedPreferences(
										"MerchantInfo", MODE_PRIVATE).edit();
								// Shared preferences and tabel_setting both store the plain
								// BigDecimal text, not the formatted label.
								editor.putString("balance", String.valueOf(P));
								editor.commit();

								database.execSQL("UPDATE tabel_setting SET text1='"
										+ P + "' WHERE kode ='saldo'");
								// Runs before dismissLoading, so the dialog is dismissed after
								// saveTransaction has started the receipt screen or called finish.
								saveTransaction("test");
								dismissLoading();
							} else if (status.equals("ERR")) {
								dismissLoading();
								String messageerr = success
										.getString("message");
								Toast.makeText(TransferProses.this,
										messageerr, Toast.LENGTH_LONG).show();
								finish();
							} else {
								dismissLoading();
								finish();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							dismissLoading();
							Toast.makeText(TransferProses.this,
									"Respon tidak valid!", Toast.LENGTH_LONG)
									.show();
							finish();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("error nih ", error.toString());
						// Only a NoConnectionError with no HTTP response gets the connection hint.
						// Timeouts, server errors and other failures show the generic failure
						// message.
						if (error.networkResponse == null
								&& !error.getClass().equals(TimeoutError.class)
								&& error.getClass().equals(
										NoConnectionError.class)) {
							Toast.makeText(TransferProses.this,
									"Cek Koneksi Anda!", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(TransferProses.this,
									"Transfer Gagal!", Toast.LENGTH_SHORT)
									.show();
						}
						dismissLoading();
						finish();

					}
				}) {

					@Override
					public Map<String, String> getHeaders() {
						HashMap<String, String> headers = new HashMap<String, String>();
						String signature = MerchantHelper.getMerchantData(
								TransferProses.this, "tn");
						headers.put("x-toko-pintar-key", signature);
						return headers;
					}

				};

		// With caching off, Volley never answers this POST from its cache.
		jsObjRequest.setShouldCache(false);
		queue.add(jsObjRequest);
	}

	/**
	 * A random UUID with its hyphens removed, followed by the merchant idm value. It is set once
	 * in onCreate, so each screen instance sends one traceKey.
	 */
	String traceKey;

	/**
	 * When offline, the screen ends without a request or a loading dialog.
	 */
	private void sendVolley() {
		if (new NetworkChecker(this).isOnline()) {
			sendInetkuTransferRequest();
		} else {
			Toast.makeText(this, "No Internet!", Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	/**
	 * Reports online only when an active network exists and is connected. Null network info counts
	 * as offline.
	 */
	public class NetworkChecker {

		private Context context;

		public NetworkChecker(Context context) {
			this.context = context;
		}

		public boolean isOnline() {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			return networkInfo != null && networkInfo.isConnected();
		}

	}

	/**
	 * Any exception from dismiss is ignored, for example when dialog3 is still null or its window
	 * is already gone.
	 */
	private void dismissLoading() {
		try {
			dialog3.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * The formatted label, such as "Rp. 1,500,000", that is passed to
	 * TransferActivity.updateBalance.
	 */
	String balance;

	/**
	 * The receipt flag from TransferConfirm. "1" opens PrintStrukTransfer, and any other value
	 * ends with a success toast.
	 */
	String print;

	/**
	 * Writes one row to tabel_riwayat and one to tabel_riwayat_c2c, both keyed by the server's
	 * noTrans as tracecode and marked SUKSES with code 000. Value must parse as an int; for
	 * example, "50000" is stored as "Rp. 50,000".
	 */
	private void saveTransaction(String s) {
		Integer TX = Integer.parseInt(Value);
		DecimalFormat formatter = (DecimalFormat) NumberFormat
				.getNumberInstance(Locale.US);
		String tx = formatter.format(TX);
		String txs = "Rp. " + tx;

		// Save to the general history table
		ContentValues values = new ContentValues();
		values.put("tracecode", transactionNo);
		values.put("accnumber", PhoneNumber);
		values.put("nominal", txs);
		values.put("transactiontime", tanggal);
		values.put("transactionstatus", "000");
		values.put("status", "SUKSES");
		values.put("display_product", "C2C");
		values.put("info", "Kirim");
		values.put("detail_transaksi", "c2c");
		values.put("datetime", dateTime);

		// insert returns the new row id, or -1 if the insert fails. The id is only logged, so a
		// failed insert does not stop the flow.
		long id = database.insert("tabel_riwayat", null, values);
		Log.d("IDRIWAYAT", String.valueOf(id));

		// Save to the cash-to-cash history table
		ContentValues values2 = new ContentValues();
		values2.put("tracecode", transactionNo);

		values2.put("nama_pengirim", customername);
		values2.put("nohp_pengirim", phonePengirim);
		values2.put("email_pengirim", emailPengirim);

		values2.put("nama_penerima", custnamePenerima);
		values2.put("nohp_penerima", PhoneNumber);
		values2.put("email_penerima", emailPenerima);

		values2.put("nominal", txs);
		values2.put("waktu", tanggal);
		values2.put("token", token);
		values2.put("status", "SUKSES");
		values2.put("statuscode", "000");
		values2.put("info", "Kirim");
		values2.put("datetime", dateTime);

		long ids = database.insert("tabel_riwayat_c2c", null, values2);
		Log.d("IDRIWAYAT", String.valueOf(ids));

		if (print.equals("1")) {
			openActivity();
		} else {
			Toast.makeText(TransferProses.this, "Transaksi SUKSES",
					Toast.LENGTH_LONG).show();
			finish();
		}

	}

	/**
	 * Formats the amount the same way saveTransaction does. It then gives the receipt screen the
	 * transfer details plus the server's date, transaction number and token.
	 */
	private void openActivity() {
		Integer XX = Integer.parseInt(Value);
		DecimalFormat formatter = (DecimalFormat) NumberFormat
				.getNumberInstance(Locale.US);
		String XS = formatter.format(XX);
		String total = "Rp. " + XS;

		Intent i = new Intent(TransferProses.this, PrintStrukTransfer.class);
		i.putExtra("nama_toko", NamaToko);
		i.putExtra("alamat_toko", AlamatToko);
		i.putExtra("merchantId", AccountNumber);
		i.putExtra("namaPengirim", customername);
		i.putExtra("noHpPengirim", phonePengirim);
		i.putExtra("emailPengirim", emailPengirim);
		i.putExtra("nominal", total);
		i.putExtra("namaPenerima", custnamePenerima);
		i.putExtra("noHpPenerima", PhoneNumber);
		i.putExtra("emailPenerima", emailPenerima);
		i.putExtra("tanggal", tanggal);
		i.putExtra("noTrans", transactionNo);
		i.putExtra("token", token);

		startActivityForResult(i, 100);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Closes the DataSyncHelper that onCreate opened.
		appSetup.close();
		super.onDestroy();
	}

	private void showLoading() {
		LayoutInflater li = LayoutInflater.from(this);
		View dialog_loading = li.inflate(R.layout.start_loading, null);

		// The back key can cancel the dialog but a touch outside cannot. Cancelling only hides the
		// dialog; the request keeps running, and its listeners still finish the screen.
		dialog3 = new Dialog(TransferProses.this, R.style.ThemeCustomDialog2);
		dialog3.setContentView(dialog_loading);
		dialog3.setCancelable(true);
		dialog3.setCanceledOnTouchOutside(false);
		dialog3.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = new DatabaseHelper(this);
		appSetup = new DataSyncHelper(this);
		appSetup.open();
		database = dbHelper.getReadableDatabase();

		appPreferences = new MerchantHelper(TransferProses.this);
		// Captured once at creation and stored as datetime in both history rows, apart from the
		// server's tanggal.
		dateTime = appPreferences.currentDateTime();
		UUID x = UUID.randomUUID();
		String xx = x.toString();
		traceKey = xx.replaceAll("-", "")
				+ MerchantHelper.getMerchantData(TransferProses.this, "idm");

		print = getIntent().getStringExtra("print");

		NamaToko = getIntent().getStringExtra("nama_toko");
		AlamatToko = getIntent().getStringExtra("alamat_toko");
		AccountNumber = getIntent().getStringExtra("merchantId");
		PinMerchant = getIntent().getStringExtra("merchantPin");
		customername = getIntent().getStringExtra("namaPengirim");
		emailPengirim = getIntent().getStringExtra("emailPengirim");
		phonePengirim = getIntent().getStringExtra("noHpPengirim");
		Value = getIntent().getStringExtra("nominal");
		custnamePenerima = getIntent().getStringExtra("namaPenerima");
		PhoneNumber = getIntent().getStringExtra("noHpPenerima");
		emailPenerima = getIntent().getStringExtra("emailPenerima");

		// Only a fresh start posts the transfer. When the activity is recreated from saved state
		// it finishes instead, so the request is not sent a second time.
		if (savedInstanceState == null) {
			sendVolley();
		} else {
			finish();
		}
	}
}
