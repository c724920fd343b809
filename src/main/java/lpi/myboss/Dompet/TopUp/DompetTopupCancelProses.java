/*
 * Sends the cancel request for a pending top-up to the server and clears the locally saved top-up
 * state when the server accepts it. onCreate reads the merchant id, transaction number, PIN,
 * account name and top-up type from the Intent. It then picks which SharedPreferences file holds
 * the top-up state and calls validateAndCancel. That method checks connectivity and calls
 * sendCancelRequest, which shows a non-cancellable loading dialog and posts a JSON body through
 * Volley. Every response and error path dismisses the dialog, and only some of them finish the
 * activity. The activity sets no layout of its own, so the user sees only the dialog and toasts.
 */
package lpi.myboss.Dompet.TopUp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

public class DompetTopupCancelProses extends Activity {

    private DataSyncHelper sessionHelper;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    Dialog loadingDialog;
    /**
     * Resolved once, when the activity object is constructed, before onCreate runs.
     */
    final String url = MerchantHelper.replaceBaseUrl(this, MerchantHelper.topupDeclineUrl);
    /**
     * This is only the default; onCreate replaces it based on the account name and top-up type.
     */
    String preferencesName = "dataTopup";
    String topupType,accountName,merchantId,noTrans,noPin;


    private void sendCancelRequest() {
        showLoading();
        // A new queue is created for each request, and both callbacks stop it after the single
        // response.
        final RequestQueue queue = Volley.newRequestQueue(getApplicationContext());

        Map<String, String> postParam = new HashMap<String, String>();
        // Identity fields come from stored merchant data. custPin is read from the stored "pn"
        // key, not from the noPin extra.
        postParam.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        postParam.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        postParam.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        postParam.put("guid", MerchantHelper.getUniqueId(this, "-"));
        postParam.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        postParam.put("noTrans", noTrans);

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(postParam),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        try {
                            String status = response.getString("status");
                            // The "status" field has three outcomes. "OK" carries a message object
                            // with its own status. "ERR" carries a message array of errors. Any
                            // other value only closes the dialog.
                            if (status.equals("OK")) {
                                JSONObject message = response.getJSONObject("message");
                                String resStatus = message.getString("status");

                                SharedPreferences sharedPrefs = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPrefs.edit();
                                // Resets the saved top-up using the literal string "NULL" as the
                                // empty marker, with status true and runTime false. res_status
                                // keeps the server's inner status.
                                editor.putString("deposit", "NULL");
                                editor.putBoolean("status", true);
                                editor.putBoolean("runTime", false);
                                editor.putString("timeCreate", "NULL");
                                editor.putString("timeFinish", "NULL");
                                editor.putString("noTrans", "NULL");
                                editor.putString("res_status", resStatus);
                                // commit() writes synchronously, so the cleared values are stored
                                // before the static DompetTopup.resetTopupViews call and finish().
                                editor.commit();

                                DompetTopup.resetTopupViews();
                                dismissLoading();
                                DompetTopupCancelProses.this.finish();

                            } else if (status.equals("ERR")) {
                                dismissLoading();
                                MerchantHelper helper = new MerchantHelper(DompetTopupCancelProses.this);
                                JSONArray errorArray = response.getJSONArray("message");
                                helper.showErrorArray(errorArray);
                                DompetTopupCancelProses.this.finish();
                            } else {
                                dismissLoading();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissLoading();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Log.d("error nih ", error.toString());
                dismissLoading();
                // Only errors with no HTTP response are reported. A timeout or no-connection error
                // shows a toast and closes the activity. Any other error, including an HTTP error
                // status, only closes the dialog.
                if (error.networkResponse == null) {
                    // getClass().equals matches the exact class, so subclasses of these error
                    // types fall through.
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(DompetTopupCancelProses.this, "Koneksi Terputus", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(DompetTopupCancelProses.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Every request carries the stored merchant "tn" value in this header.
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(DompetTopupCancelProses.this, "tn"));
                return headers;
            }

        };
        // Caching is off, so a repeated cancel is sent to the server again instead of being served
        // from a cached reply.
        request.setShouldCache(false);
        queue.add(request);
    }


    private void validateAndCancel() {
        if (new NetworkChecker(this).isNetworkAvailable()) {
            // The request is skipped only when all three hold: merchantId is the literal "NULL",
            // and noTrans and noPin are both null. If any one of them is set, the request goes
            // out. For example, merchantId "NULL", noTrans "123" and noPin null still sends it.
            if (merchantId.equals("NULL") && noTrans == null && noPin == null ) {
                Log.d("Dompet",merchantId+" - "+noTrans+" - "+noPin);
            } else {
                sendCancelRequest();
            }
        } else {
            Toast.makeText(this, "Cek Koneksi Internet Anda", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    /**
     * Exceptions are swallowed, for example when the dialog was never created or its window is
     * already gone.
     */
    private void dismissLoading() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
            //do nothing
        }
    }

    private void showLoading() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View customView = layoutInflater.inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(customView);
        // Back presses and outside touches cannot close the dialog, so only dismissLoading removes
        // it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public class NetworkChecker {
        private Context context;

        public NetworkChecker(Context context) {
            this.context = context;
        }

        /**
         * Uses the outer activity's CONNECTIVITY_SERVICE constant. It reports false both when
         * there is no active network and when the active one is not connected.
         */
        public boolean isNetworkAvailable() {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        dbHelper = new DatabaseHelper(this);
        sessionHelper = new DataSyncHelper(this);
        sessionHelper.open();
        database = dbHelper.getReadableDatabase();

        merchantId = getIntent().getStringExtra("merchantId");
        noTrans =  getIntent().getStringExtra("noTrans");
        noPin = getIntent().getStringExtra("noPin");
        noPin = getIntent().getStringExtra("noPin");
        noPin = getIntent().getStringExtra("noPin");
        accountName = getIntent().getStringExtra("data_nama_rekening");
        topupType = getIntent().getStringExtra("data_jenis_topup");
        // When the account name is "digit_unik", the state is kept in "dataTopup". Otherwise the
        // preferences file is named after the top-up type, so top-up type "va" uses the file "va".
        preferencesName = (accountName.equals("digit_unik"))? "dataTopup":topupType;
        // The cancel starts as soon as the activity is created, with no further user action.
        validateAndCancel();
    }

    @Override
    protected void onDestroy() {
        // Closes the helpers opened in onCreate before the activity is torn down.
        sessionHelper.close();
        dbHelper.close();
        super.onDestroy();
    }
}
