/*
 * Runs a wallet transfer as a short-lived screen with no layout. onCreate copies the store,
 * sender, recipient, amount and transaction type from the launching Intent into fields. If the
 * device is online, sendTransfer posts those fields with the merchant's stored credentials as JSON
 * through Volley. On an "OK" status the new balance is saved to the MerchantInfo preferences, and
 * openReceipt forwards the same fields plus the returned token to DompetPrintStruk and closes this
 * screen. Offline, it shows a toast and finishes. A recreated instance finishes at once, so the
 * request is not posted twice.
 */
package lpi.myboss.Dompet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;
import maintenance.MaintenanceChecker;

public class DompetProses extends Activity {

	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	private DataSyncHelper helper;
	/**
	 * Computed once per instance by MerchantHelper.replaceBaseUrl from sendTransferAltUrl; it is
	 * the POST target in sendTransfer.
	 */
	final String url = MerchantHelper.replaceBaseUrl(this, MerchantHelper.sendTransferAltUrl);

    /**
     * Filled from the launching Intent in onCreate, except token and balanceText, which are set
     * only from a successful response.
     */
    String
            printFlag,
            storeName,
            storeAddress,
            merchantId,
            senderName,
            senderPhone,
            nominal,
            recipientName,
            recipientPhone,
            balanceText,
            token,
            transactionTypeId;

	/**
	 * Reports whether an active network is connected; it checks only the device's connection
	 * state, not whether the server answers.
	 */
	public class NetworkChecker {
        private Context context;

        public NetworkChecker(Context context) {
            this.context = context;
        }

        public boolean isConnected() {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }

            return false;
        }
    }

    /**
     * Builds the JSON body from stored merchant credentials and the Intent fields and queues one
     * POST; the outcome is handled later in the listeners below, which Volley calls on the main
     * thread.
     */
    private void sendTransfer() {
        RequestQueue queue = Volley.newRequestQueue(this);
        Map<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        params.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        params.put("guid", MerchantHelper.getUniqueId(this, "-"));
        params.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        params.put("merchantId", this.merchantId);
        params.put("namaPengirim", this.senderName);
        params.put("noHpPengirim", this.senderPhone);
        params.put("emailPengirim", "test@mail.com");
        params.put("nominal", this.nominal);
        params.put("namaPenerima", this.recipientName);
        params.put("noHpPenerima", this.recipientPhone);
        params.put("emailPenerima", "test2@mail.com");
        params.put("typeTransactionId", this.transactionTypeId);
        JsonObjectRequest jsonObjectPostRequest = new JsonObjectRequest(Request.Method.POST, url,
            new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String str_status = response.getString("status");
                            // Any status other than "OK" leaves the stored balance unchanged and
                            // does not finish the activity; a missing key throws JSONException,
                            // which is only printed.
                            if (str_status.equals("OK")) {
                                Toast.makeText(DompetProses.this, "Transfer Successful !", Toast.LENGTH_LONG).show();

								JSONObject balanceObject = response.getJSONObject("message");
								String balance = balanceObject.getString("balance");
								token = balanceObject.getString("token");

								// The balance must be plain integer text; grouping is done locally
								// with US separators, so "1500000" becomes "1,500,000" and
								// balanceText becomes "Rp. 1,500,000".
								int balanceInt = Integer.parseInt(balance);
								DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
								String balanceDotted = decimalFormat.format(balanceInt);
								balanceText = "Rp. " + balanceDotted;

								SharedPreferences prefs = getSharedPreferences("MerchantInfo",
										MODE_PRIVATE);
								SharedPreferences.Editor prefsEdit = prefs.edit();
								// Stores the ungrouped integer text, e.g. "1500000", not the
								// formatted balanceText.
								prefsEdit.putString("balance", balanceInt + "");
								prefsEdit.commit();

								// Called after commit has written synchronously, so the receipt
								// screen opened next can already read the new balance.
								openReceipt();
                            } else {
                                Toast.makeText(DompetProses.this, "Transfer gagal. Silahkan coba beberapa saat lagi. Err Code ###", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) { e.printStackTrace(); }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        int t = Toast.LENGTH_SHORT;
                        // Only failures without an HTTP response get a message, and only when the
                        // error is exactly a TimeoutError or a NoConnectionError; exact class
                        // comparison does not match their subclasses.
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                    Toast.makeText(DompetProses.this, "Koneksi Terputus", t).show();
                            } else if(error.getClass().equals(NoConnectionError.class)) {
                                    Toast.makeText(DompetProses.this, "Cek Koneksi Anda!", t).show();
                            }
                        }
                    }
                } 
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> map = new HashMap<>();
                    map.put("x-toko-pintar-key", MerchantHelper.getMerchantData(DompetProses.this, "tn"));
                    return map;
                }
            };

        // Keeps this request out of Volley's response cache.
        jsonObjectPostRequest.setShouldCache(false);
        queue.add(jsonObjectPostRequest);
    }

	/**
	 * Offline, the screen closes without posting anything.
	 */
	private void transferIfOnline() {
        if (new NetworkChecker(this).isConnected()) {
            sendTransfer();
        } else {
            Toast.makeText(this, "No Internet!", Toast.LENGTH_SHORT).show();
            finish();
        }
	}

	/**
	 * Passes the transfer fields to the receipt screen under the same extra keys onCreate reads,
	 * plus the server token. It then finishes, so Back does not return here.
	 */
	private void openReceipt() {
		Intent myIntent = new Intent(DompetProses.this, DompetPrintStruk.class);
		myIntent.putExtra("nama_toko", storeName);
		myIntent.putExtra("alamat_toko", storeAddress);
        myIntent.putExtra("merchantId", merchantId);
        myIntent.putExtra("namaPengirim", senderName);
        myIntent.putExtra("noHpPengirim", senderPhone);
        myIntent.putExtra("emailPengirim", "test@mail.com");
        myIntent.putExtra("nominal", nominal);
        myIntent.putExtra("namaPenerima", recipientName);
        myIntent.putExtra("noHpPenerima", recipientPhone);
        myIntent.putExtra("emailPenerima", "test2@mail.com");
        myIntent.putExtra("typeTransactionId", transactionTypeId);
        myIntent.putExtra("token", token);
		DompetProses.this.startActivityForResult(myIntent, 100);
		DompetProses.this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		new MaintenanceChecker(this).checkMaintenance();
		dbHelper = new DatabaseHelper(this);
		helper = new DataSyncHelper(this);
		helper.open();

		database = dbHelper.getReadableDatabase();

		// Intent transfer data
        printFlag = getIntent().getStringExtra("print");
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        merchantId = getIntent().getStringExtra("merchantId");
        senderName = getIntent().getStringExtra("namaPengirim");
        senderPhone = getIntent().getStringExtra("noHpPengirim");
        nominal = getIntent().getStringExtra("nominal");
        recipientName = getIntent().getStringExtra("namaPenerima");
        recipientPhone = getIntent().getStringExtra("noHpPenerima");
        transactionTypeId = getIntent().getStringExtra("typeTransactionId");

        // Mulai proses transfer
		if (savedInstanceState == null) {
			// Only a fresh launch sends the transfer. When the activity is recreated, for example
			// after a configuration change, savedInstanceState is non-null and the screen just
			// closes instead of posting a second transfer.
			transferIfOnline();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		helper.close();
		dbHelper.close();
		super.onDestroy();
	}

    @Override
    protected void onPause() {
        // helper is opened in onCreate and reopened in onResume, and closed here and in onDestroy,
        // so it is open while the screen is in the foreground.
        helper.close();
        super.onPause();
    }

    @Override
    protected void onResume() {
        helper.open();
        super.onResume();
    }
}
