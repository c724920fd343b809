/*
 * Scans a QR code with the camera, reads its text, and then either hands the token back to the
 * calling screen with a result code or asks the server about it and opens the next screen.
 * onCreate reads the caller's extras and builds the detector and camera source. The surface
 * callback starts the camera, and the detector's processor passes the first code to
 * handleScanResult on the main thread. handleScanResult tries to decrypt the text and routes it by
 * content, isVoucher and reqFrom. The three network methods share one lazily made request queue
 * and one loading dialog, and each ends by opening a screen, showing a dialog or finishing.
 */
package lpi.myboss.Fungsi;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import kf.Encryptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import lpi.myboss.MainActivity;
import lpi.myboss.OprCb.OprMisiSales;
import lpi.myboss.R;
import lpi.myboss.Transfer.MerchantToMerchant.TransferDirectActivity;
import lpi.myboss.Transfer.TransferDirect;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;
import maintenance.MaintenanceChecker;
import app.qrpay.BayarQrFragment;
import app.misi.MisiQuestionDialog;

public class QRScannerVision extends Activity
{
	/**
	 * Built in onCreate to accept QR codes only; the camera source feeds it frames and its
	 * processor gets the results. It is released in onDestroy.
	 */
	private com.google.android.gms.vision.barcode.BarcodeDetector detector;
	/**
	 * Started in surfaceCreated, stopped on the first detection and when the surface goes away,
	 * and released in onDestroy.
	 */
	private com.google.android.gms.vision.CameraSource cameraSource;
	private SurfaceView cameraView;
	/**
	 * Filled from the starting intent's extras in onCreate. isVoucher and reqFrom fall back to
	 * "no" there, so the equals checks in handleScanResult have a value to compare. scannedToken
	 * holds the text of the last code read.
	 */
	String scannedToken,voucherCustomerId,idVoucher,voucherValue,isVoucher,reqFrom;
	String logTag = "QRSV";
	/**
	 * Stays "-" until checkSolrilin sets it; it is then sent as custNoHp and passed on as the
	 * receiver extra.
	 */
	String receiverPhone = "-";
	/**
	 * These four hold the second to fifth pipe fields of a decrypted voucher code, set in
	 * checkSolrilin.
	 */
	String dataField1 = "-";
	String dataField2 = "-";
	String dataField3 = "-";
	String dataField4 = "-";
	/**
	 * Each showLoading replaces this with a new dialog, so dismissLoading can only close the most
	 * recent one.
	 */
	Dialog loadingDialog;
	MerchantHelper helper;
	/**
	 * Created on first use by getRequestQueue, shared by all three network calls, and stopped in
	 * onDestroy.
	 */
	RequestQueue requestQueue;

	/**
	 * Decrypts the code with the helper and takes the receiver's phone from it, either the first
	 * pipe field or the whole text. It posts that phone with the merchant id and voucher id. When
	 * the status is OK it opens TransferDirect with the caller's voucher data plus the store and
	 * value figures from the server. A leading 0 becomes 62: "08123" turns into "628123".
	 */
	private void checkSolrilin(String qrData,String voucherCustomerId,String idVoucher,String value)
	{
		Log.d(logTag,"START CHECK SOLRILIN");
		Log.d(logTag,"START CHECK SOLRILIN");
		String data_string = helper.decryptPhoneNumber(qrData, "2");
		Log.d(logTag, "START CHECK SOLRILIN data_string = " + data_string);

		// The piped form must hold at least five fields (phone|f1|f2|f3|f4). With fewer, nextToken
		// throws, the catch below shows a toast and closes the screen, and no request is sent.
		if(data_string.contains("|"))
		{
			try
			{
				Log.d(logTag, "SUKSES " + data_string);
				StringTokenizer st = new StringTokenizer(data_string, "|");
				String phone = st.nextToken();
				dataField1 = st.nextToken();
				dataField2 = st.nextToken();
				dataField3 = st.nextToken();
				dataField4 = st.nextToken();

				// a local number starting with 0 gets the 62 country code instead
				if (phone.substring(0,1).equals("0")){
					phone = "62" + phone.substring(1,phone.length());
				}
				receiverPhone = phone;

				Log.d(logTag, "QR_NO_HP " + receiverPhone);

			} catch (Exception ex) {
				Log.d("SFA_DATA", " error nih " + ex);
				Toast.makeText(getApplicationContext(), "QR Code tidak benar", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}
		else
		{
			// With no pipe, the whole decrypted text is taken as the phone number.
			receiverPhone = data_string;

			if (receiverPhone.substring(0,1).equals("0")){
				receiverPhone = "62" + receiverPhone.substring(1,receiverPhone.length());
			}

			Log.d(logTag, "QR_NO_HP " + receiverPhone);
		}



		showLoading();

		String url = MerchantHelper.rewardVoucherCheckSolrilinUrl;
		url = MerchantHelper.replaceBaseUrl(this,url);

		// This local name hides the field, but getRequestQueue returns the field, so every request
		// still goes to the one shared queue.
		RequestQueue requestQueue = getRequestQueue();

		Map<String,String> params = new HashMap<>();
		params.put("custNo", MerchantHelper.getMerchantData(this,"idm"));
		params.put("zxcvcode", "YOUR_ZXCV_CODE");
		params.put("custNoHp", receiverPhone);
		params.put("idVoucher", idVoucher);
		params.put("apiversion", "2");

		// Status "OK" reads four fields from the message object. "ERR" shows the server message in
		// a dialog and leaves the screen open. Any other status shows a toast and closes.
		Request<org.json.JSONObject> req = new JsonObjectRequest(Request.Method.POST, url,new org.json.JSONObject(params), new Response.Listener<org.json.JSONObject>() {
			@Override
			public void onResponse(org.json.JSONObject response) {
				try
				{
					String status = response.getString("status");
					if(status.equals("OK"))
					{
						org.json.JSONObject json_data = response.getJSONObject("message");

						String nama_toko = json_data.getString("nama_toko");
						String total_value = json_data.getString("total_value");
						String nilai_vendor = json_data.getString("nilai_vendor");
						String nilai_user = json_data.getString("nilai_user");

						dismissLoading();

						Intent intent = new Intent(QRScannerVision.this,TransferDirect.class);
						intent.putExtra("jenis_transfer","voucher");
						intent.putExtra("receiver",receiverPhone);
						intent.putExtra("voucher_customer_id",voucherCustomerId);
						intent.putExtra("id_voucher",idVoucher);
						// This value is the voucher value passed in by the caller, not one from
						// the response.
						intent.putExtra("value",value);
						intent.putExtra("total_value",total_value);
						intent.putExtra("nama_toko",nama_toko);
						intent.putExtra("nilai_vendor",nilai_vendor);
						intent.putExtra("nilai_user",nilai_user);
						startActivity(intent);

						finish();
					}
					else if(status.equals("ERR"))
					{
						dismissLoading();
						String pesan_err = response.getString("message");
						helper.showDialog("INFO",pesan_err);
					}
					else
					{
						dismissLoading();
						Toast.makeText(getApplicationContext(),"OTP Tidak cocok dengan nomor Anda.",Toast.LENGTH_LONG).show();
						finish();
					}
				}
				catch (JSONException e)
				{
					// A missing key or a wrongly typed field in the response lands here and closes
					// the screen without a message.
					e.printStackTrace();
					dismissLoading();
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(QRScannerVision.this, "Gagal cek data solrilin", Toast.LENGTH_SHORT).show();
				dismissLoading();
				finish();
			}
		});


		// A 60000 ms timeout with one retry. With a backoff multiplier of 1, Volley grows the
		// retry's timeout by 60000 * 1 to 120000 ms. Caching is off, so a POST result is never
		// served twice.
		req.setRetryPolicy(new DefaultRetryPolicy(60000,1,1));
		req.setShouldCache(false);

		requestQueue.add(req);
	}

	/**
	 * Decrypts the code and sends it as the message. If the server answers with code "1", it opens
	 * the returned link in a browser only when the scheme is http or https. In both of those cases
	 * the screen closes.
	 */
	private void showDocumentLink(String qrData)
	{
		String data_string = helper.decryptPhoneNumber(qrData, "2");
		Log.d("DOCUP", "START CHECK data_string = " + data_string);

		showLoading();

		// The host comes from the victory.host system property, with a built-in default, and then
		// goes through replaceBaseUrl like the other endpoints.
		String url = "http://" + System.getProperty("victory.host", "203.0.113.10:1995") + "/victory/show/link_document";

		url = MerchantHelper.replaceBaseUrl(this,url);

		RequestQueue requestQueue = getRequestQueue();

		Map<String,String> params = new HashMap<>();
		params.put("custNo", MerchantHelper.getMerchantData(this,"idm"));
		params.put("message", data_string);
		params.put("apiversion", "2");


		Request<org.json.JSONObject> req = new JsonObjectRequest(Request.Method.POST, url,new org.json.JSONObject(params), new Response.Listener<org.json.JSONObject>() {
			@Override
			public void onResponse(org.json.JSONObject response) {
				try
				{
					String status = response.getString("code");
					if(status.equals("1"))
					{
						org.json.JSONObject json_data = response.getJSONObject("result");

						String link = json_data.getString("link");

						Uri linkUri = Uri.parse(link);
						String scheme = linkUri.getScheme();
						// equalsIgnoreCase returns false on a null scheme, so a link without a
						// scheme, or with any other scheme, is not opened; only the loading dialog
						// closes.
						if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
							dismissLoading();
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, linkUri);
							browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
							startActivity(browserIntent);
						} else {
							dismissLoading();
						}

						finish();
					} else {
						// Any code other than "1" shows the server's message and keeps the screen
						// open.
						dismissLoading();
						String pesan_err = response.getString("message");
						helper.showDialog("INFO",pesan_err);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					dismissLoading();
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(QRScannerVision.this, "Gagal cek data solrilin", Toast.LENGTH_SHORT).show();
				dismissLoading();
				finish();
			}
		});


		req.setRetryPolicy(new DefaultRetryPolicy(60000,1,1));
		req.setShouldCache(false);

		requestQueue.add(req);
	}

	/**
	 * Posts the two fields of a "WEB|QRV|" code along with an extra header. On OK it opens
	 * TransferDirect with the voucher details from the server. The receiver here is the merchant's
	 * own stored "nh" value, not a phone taken from the code.
	 */
	private void redeemVoucher(String dataQr,String dataCode)
	{
		showLoading();

		String url = MerchantHelper.rewardVoucherQrCheckUrl;
		url = MerchantHelper.replaceBaseUrl(this,url);

		RequestQueue requestQueue = getRequestQueue();

		Map<String,String> params = new HashMap<>();
		params.put("custNo", MerchantHelper.getMerchantData(this,"idm"));
		params.put("dataQr", dataQr);
		params.put("dataCode", dataCode);
		params.put("apiversion", "2");

		Request<org.json.JSONObject> req = new JsonObjectRequest(Request.Method.POST, url,new org.json.JSONObject(params), new Response.Listener<org.json.JSONObject>() {
			@Override
			public void onResponse(org.json.JSONObject response) {
				try
				{
					String status = response.getString("status");
					if(status.equals("OK"))
					{
						// The message arrives as JSON text inside a string, so it is parsed a
						// second time. Text that is not a JSON object throws a JSONException,
						// which is handled below.
						org.json.JSONObject json_data = new JSONObject(response.getString("message"));
						String voucherCustomerId = json_data.getString("voucher_customer_id");
						String idVoucher = json_data.getString("id_voucher");
						String Value = json_data.getString("value");
						String totalValue = json_data.getString("total_value");
						String note = json_data.getString("note");
						String reqData_  = json_data.getString("req_data");
						String nilai_vendor = json_data.getString("nilai_vendor");
						String nilai_user = json_data.getString("nilai_user");

						dismissLoading();



						Intent intent = new Intent(QRScannerVision.this,TransferDirect.class);
						intent.putExtra("jenis_transfer","voucher");
						intent.putExtra("receiver",MerchantHelper.getMerchantData(QRScannerVision.this,"nh"));
						intent.putExtra("voucher_customer_id",voucherCustomerId);
						intent.putExtra("id_voucher",idVoucher);
						intent.putExtra("value",Value);
						intent.putExtra("total_value",totalValue);
						intent.putExtra("nama_toko",note);
						intent.putExtra("req_data",reqData_);
						intent.putExtra("nilai_vendor",nilai_vendor);
						intent.putExtra("nilai_user",nilai_user);

						startActivity(intent);

						finish();
					}
					else if(status.equals("ERR"))
					{
						dismissLoading();
						String pesan_err = response.getString("message");
						helper.showDialog("INFO",pesan_err);
					}
					else
					{
						dismissLoading();
						Toast.makeText(getApplicationContext(),"Proses Gagal",Toast.LENGTH_LONG).show();
						finish();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					dismissLoading();
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(QRScannerVision.this, "Gagal cek data solrilin", Toast.LENGTH_SHORT).show();
				dismissLoading();
				finish();
			}
		}){
			// Adds the x-toko-pintar-key header, set from the merchant's "tn" data, to this
			// request.
			@Override
			public Map<String, String> getHeaders()
			{
				Map<String, String> params = new HashMap<>();
				params.put("x-toko-pintar-key",MerchantHelper.getMerchantData(QRScannerVision.this,"tn"));
				return params;
			}
		};

		req.setRetryPolicy(new DefaultRetryPolicy(60000,1,1));
		req.setShouldCache(false);

		requestQueue.add(req);
	}

	/**
	 * Counts how often each character occurs, for example "a|b|" gives a=1, b=1 and |=2. Null
	 * input gives an empty map.
	 */
	public static Map<Character, Integer> countCharacters(String str) {
		Map<Character, Integer> count = new HashMap<Character, Integer>();
		if(str!=null){
			for(char c : str.toCharArray()){
				count.put(c, (count.get(c)==null) ? 1 : count.get(c)+1);
			}
		}
		return count;
	}

	/**
	 * Exceptions are ignored, so calling this when no dialog was ever shown, or after the window
	 * has gone, does nothing.
	 */
	private void dismissLoading()
	{
		try
		{
			loadingDialog.dismiss();
		} catch (Exception ex){

		}
	}

	/**
	 * Routes one scanned text. If decryption succeeds and the result contains "SFA", the number of
	 * pipes decides the outcome. Otherwise the raw scanned text, not the decrypted one, is sent on
	 * according to isVoucher and reqFrom.
	 */
	private void handleScanResult(String hasil)
	{
		String dataToken = hasil;
		Log.d(logTag,"Data scan : "+dataToken);
		if(dataToken.contains("WEB|QRV|")){
			Log.d(logTag,"WEB 1 "+dataToken);
		}


		String data_string = "";
		// If decryption fails, data_string is null. That case, and the literal text "null", take
		// the last branch below.
		try {
			String encryptionKey = "YOUR_QR_ENCRYPTION_KEY";
			String plainText = dataToken;
			data_string = new Encryptor().decrypt(plainText, encryptionKey);
			Log.d(logTag, "SUKSES SFA : " + data_string);
		} catch (Exception ex) {
			ex.printStackTrace();
			data_string = null;
		}

		if(data_string!=null && !data_string.equals("null"))
		{
			if (data_string.contains("SFA"))
			{
				Map<Character, Integer> count = countCharacters(data_string);
				Log.d(logTag, "JUMLAH | : " + count.get('|'));
				int jml_vertical = Integer.parseInt(String.valueOf(count.get('|')));

				if (jml_vertical == 7) {
					// This drops the first four characters. For example "SFA|a|b|c|d|e|f|g" has 7
					// pipes and becomes "a|b|c|d|e|f|g".
					data_string = data_string.substring(4, data_string.length());
					Log.d(logTag, "SFA DATA : " + data_string);

					if(data_string.contains("|")) {
						try {
							Log.d(logTag, "SUKSES " + data_string);
							// the SFA payload must hold seven fields
							StringTokenizer st = new StringTokenizer(data_string, "|");
							// The seven nextToken calls only check the field count. Fewer fields
							// throw, and the catch closes the screen.
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();

							Intent intent = new Intent(QRScannerVision.this,MainActivity.class);
							intent.putExtra("jenis_transfer","sfdata");
							intent.putExtra("token",data_string);
							// The intent goes back to the caller as result data with code 100.
							// setResult does not start its target class.
							setResult(100,intent);
							finish();

							// finish only schedules the close, so this line still runs.
							Log.d(logTag, "SFA SKIP");

						} catch (Exception ex) {
							Log.d("SFA_DATA", " error nih " + ex);
							finish();
						}
					}
					else
					{
						Log.d(logTag, "GAGAL " + data_string);
					}
				} else if (jml_vertical == 8) {
					Toast.makeText(getApplicationContext(), "QR Code merupakan pembayaran tagihan", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "QR Code tidak benar", Toast.LENGTH_LONG).show();
					finish();
				}

			}
			else
			{
				if(!isVoucher.equals("yes"))
				{
					if(reqFrom.equals("m2m"))
					{
						// The token is split on pipes, the first piece is skipped, and the next
						// two are sent. "WEB|QRV|ABC" sends dataQr "QRV" and dataCode "ABC".
						if(dataToken.contains("WEB|QRV|"))
						{
							Log.d(logTag, "WEB " + dataToken);
							String data = dataToken;
							StringTokenizer checkString = new StringTokenizer(data, "|");
							checkString.nextToken();
							String dataQr = checkString.nextToken();
							String dataCode = checkString.nextToken();
							redeemVoucher(dataQr,dataCode);
						}
						else
						{
							// Any other m2m code goes back to the caller unchanged, with code 100.
							Intent intent = new Intent(QRScannerVision.this,TransferDirectActivity.class);
							intent.putExtra("token",dataToken);
							intent.putExtra("jenis_transfer","m2m");
							setResult(100,intent);
							finish();
						}
					}
					else
					{
						Intent intent = new Intent(QRScannerVision.this, BayarQrFragment.class);
						intent.putExtra("token", dataToken);
						setResult(100, intent);
						finish();
					}
				}
				else
				{
					Log.d(logTag, "NOT SFA " + dataToken + " " + voucherCustomerId + " " + idVoucher + " " + voucherValue);
					// In voucher mode every non-SFA code is checked with the server, whatever
					// reqFrom is.
					checkSolrilin(dataToken, voucherCustomerId, idVoucher, voucherValue);
				}
			}
		}
		else
		{
			Log.d(logTag, "NOT SFA null");

			// Routing when decryption failed. It matches the branch above but adds the sales and
			// document cases below.
			if(!isVoucher.equals("yes"))
			{
				if(reqFrom.equals("m2m"))
				{
					if(dataToken.contains("WEB|QRV|"))
					{
						Log.d(logTag, "WEB " + dataToken);
						String data = dataToken;
						StringTokenizer checkString = new StringTokenizer(data, "|");
						checkString.nextToken();
						String dataQr = checkString.nextToken();
						String dataCode = checkString.nextToken();
						redeemVoucher(dataQr,dataCode);
					}
					else
					{
						Log.d(logTag, "M2M TransferDirectActivity " + dataToken);
						Intent intent = new Intent(QRScannerVision.this,TransferDirectActivity.class);
						intent.putExtra("token",dataToken);
						intent.putExtra("jenis_transfer","m2m");
						setResult(100,intent);
						finish();
					}
				}
				else
				{
					// Each sales flow gets its own result code: 1234 for misi_sales, 1020 for
					// summary and 1021 for absen.
					if(reqFrom.equals("misi_sales")) {
						Log.d(logTag, "misi_sales " + dataToken);
						Intent intent = new Intent(this, MisiQuestionDialog.class);
						intent.putExtra("token", dataToken);
						setResult(1234, intent);
						finish();
					}
					else if(reqFrom.equals("opr_sales_summary")) {
						Log.d(logTag, "opr_sales_summary " + dataToken);
						Intent intent = new Intent(this, OprMisiSales.class);
						intent.putExtra("token", dataToken);
						setResult(1020, intent);
						finish();
					}
					else if(reqFrom.equals("opr_sales_absen")) {
						Log.d(logTag, "opr_sales_summary " + dataToken);
						Intent intent = new Intent(this, OprMisiSales.class);
						intent.putExtra("token", dataToken);
						setResult(1021, intent);
						finish();
					}
					else if(reqFrom.equals("opr_doc_update")) {
						Log.d(logTag, "opr_doc_update " + dataToken);
						// This case does not finish here. showDocumentLink closes the screen on
						// success or error and leaves it open when the server's code is not "1".
						showDocumentLink(dataToken);
					}
					else
					{
						// When reqFrom has no match, including the default "no", the token goes
						// back as a payment with code 100.
						Intent intent = new Intent(QRScannerVision.this, BayarQrFragment.class);
						intent.putExtra("token", dataToken);
						setResult(100, intent);
						finish();
					}
				}
			}
			else
			{
				Log.d(logTag, "NOT SFA " + dataToken + " " + voucherCustomerId + " " + idVoucher + " " + voucherValue);
				checkSolrilin(dataToken, voucherCustomerId, idVoucher, voucherValue);
			}
		}
	}

	/**
	 * Makes a new dialog on every call. It cannot be cancelled with back or by touching outside,
	 * so it stays up until dismissLoading runs.
	 */
	private void showLoading()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View viewDialog = inflater.inflate(R.layout.start_loading, null);
		loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
		loadingDialog.setContentView(viewDialog);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_scanner_vision);

		MaintenanceChecker maintenanceChecker = new MaintenanceChecker(this);
		// The maintenance check runs before the caller's extras are read and the camera is set up.
		maintenanceChecker.checkMaintenance();

		helper = new MerchantHelper(this);

		try {
			voucherCustomerId = getIntent().getStringExtra("voucher_customer_id");
			idVoucher = getIntent().getStringExtra("id_voucher");
			voucherValue = getIntent().getStringExtra("value");
			isVoucher = getIntent().getStringExtra("is_voucher");
			reqFrom = getIntent().getStringExtra("req_from");
			Log.d("VOUCHER", "Data receive : " + isVoucher);

			// The text "null" is treated the same as a missing extra.
			if(isVoucher==null  || isVoucher.equals("null") || isVoucher.equals(null)) {
				isVoucher = "no";
			}
			if (reqFrom == null) {
				reqFrom = "no";
			}
		}
		catch (Exception ex)
		{
			isVoucher = "no";
			reqFrom = "no";
			Log.d("VOUCHER", "Data no receive : " + isVoucher);
		}

		cameraView = (SurfaceView) findViewById(R.id.camera_view);

		detector = new com.google.android.gms.vision.barcode.BarcodeDetector.Builder(QRScannerVision.this)
				.setBarcodeFormats(com.google.android.gms.vision.barcode.Barcode.QR_CODE)
				.build();

		// Asks for a 640x480 preview with autofocus, fed into the detector built above.
		cameraSource = new com.google.android.gms.vision.CameraSource.Builder(QRScannerVision.this, detector)
				.setRequestedPreviewSize(640,480)
				.setAutoFocusEnabled(true)
				.build();

		// The camera needs a surface to draw on, so it starts only once the surface exists.
		cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					// Without the CAMERA permission the camera is not started and nothing is
					// scanned; no permission request is made here.
					if (androidx.core.content.ContextCompat.checkSelfPermission(QRScannerVision.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						return;
					}
					cameraSource.start(cameraView.getHolder());
				} catch (IOException ex) {
					Log.e("CAMERA SOURCE", ex.getMessage());
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				cameraSource.stop();
			}
		});

		detector.setProcessor(new com.google.android.gms.vision.Detector.Processor<com.google.android.gms.vision.barcode.Barcode>() {
			@Override
			public void release() {
			}

			@Override
			public void receiveDetections(com.google.android.gms.vision.Detector.Detections<com.google.android.gms.vision.barcode.Barcode> detections) {
				// Called on the detector's own thread for every processed frame.
				final SparseArray<com.google.android.gms.vision.barcode.Barcode> barcodes = detections.getDetectedItems();
				Log.d(logTag, "receiveDetections");

				if (barcodes.size() != 0) {
					Log.d(logTag, "receiveDetections barcodes.size() != 0 ");

					// The detector calls back on its own thread; the dialogs, toasts and screens of
					// the result need the main thread. The camera stops there, as in the other
					// scanners, so one code starts one flow.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// Only the first code found in the frame is used.
								scannedToken = barcodes.valueAt(0).displayValue;
								Log.d(logTag, "receiveDetections data_token " + scannedToken);

								cameraSource.stop();
								handleScanResult(scannedToken);
							} catch (Exception ex) {
								// Any exception from handling the result is logged and not
								// rethrown; the camera has already been stopped by then.
								Log.d(logTag, "receiveDetections Exception " + ex.toString());
							}
						}
					});
				} else {
					Log.d(logTag, "receiveDetections barcodes.size() == 0 ");
				}
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Frees the camera and the detector. Stopping the queue halts its dispatchers, so requests
		// still waiting are not processed once the screen is gone.
		cameraSource.release();
		detector.release();
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}

	/**
	 * Builds the queue with the application context on first use, so it does not hold onto this
	 * activity.
	 */
	private RequestQueue getRequestQueue()
	{
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}
}
