package lpi.myboss.Setting.UserAccount;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import location.LocationCallbacks;
import app.util2.MerchantHelper;

/**
 * Activity for changing a merchant's account data: email, store geolocation and the
 * account-upgrade request. Each request runs on Volley and posts the merchant id read through
 * MerchantHelper under key "idm".
 */
public class UserAccountUpdate extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationCallbacks
{
    String pin;
    EditText addressInput;
    TextInputLayout layoutaddress2;
    String province;
    ImageButton map;
    EditText otpInput;
    TextInputLayout layoutkodepos;
    LinearLayout layoutupgrade;
    String postalCode;
    String addressToko;
    TextInputLayout layoutphone;
    TextInputLayout layoutphone2;
    EditText mPostalCode;
    MerchantHelper helper;
    SQLiteDatabase db;
    TextInputLayout layoutOtp;
    Button buttonupgrade;
    String otp_code;
    private LatLng currentLatLng;
    String lastmessage;
    EditText clearableField;
    String dataRef;
    EditText confirmField;
    TextInputLayout layoutOtp2;
    LinearLayout containerLayout;
    TextInputLayout layoutemail;
    TextView statusUpgrade;
    TextInputLayout layoutname;
    String dataPin;
    String regId2;
    String customerPhone;
    String nameFieldKey = "input_nama";
    String nameErrorMessage = "input_nama tidak valid";
    String nameErrorText = "input_nama tidak valid";
    String nameHintKey = "input_nama";
    String nameFieldKey2 = "input_nama";
    String nameErrorMessage3 = "input_nama tidak valid";
    int countMapAddress;
    String latitude;
    String longitude;
    String TAGACCOUNT;
    String alldata;
    String uniqueId;
    int time;
    String requestData;


    private void updateEmail() {

        String new_email = clearableField.getText().toString();

        Log.d("UPDATEEMAIL", "custNo " + MerchantHelper.getMerchantData(this, "idm") + " new_email " + new_email);

        showProgressBar2();

        // A new RequestQueue is created on every call rather than shared, so each update runs on
        // its own queue.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        Map<String, String> param = new HashMap<>();
        param.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        param.put("custLat", latitude);
        param.put("custLong", longitude);
        param.put("infoHp", Build.MANUFACTURER + "|" + Build.MODEL);
        // Takes the name of the VERSION_CODES field at index SDK_INT by reflection. If SDK_INT is
        // not below the field count, this throws ArrayIndexOutOfBoundsException before any request
        // is built.
        param.put("androidVersion", Build.VERSION.RELEASE + "|" + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName());
        param.put("appVersion", "3.0.250219.0");
        param.put("regId", regId2);
        param.put("regIdReq", regId2);
        param.put("newEmail", new_email);
        // dataPin is sent as the PIN and must already be set when this runs; a null value is
        // placed in the map as it is.
        param.put("custPin", dataPin);

        Request<JSONObject> stringRequest = new JsonObjectRequest(
                Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this, MerchantHelper.deviceResetEmailProfileProcessUrl),
                new JSONObject(param),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");

                            // Only a status of exactly "OK" saves the new email. "ERR" shows the
                            // server message, and any other status only shows a toast.
                            if (status.equals("OK")) {
                                confirmField.setText(null);
                                dismissProgressDialog();
                                String message = response.getString("message");

                                // The email is stored encrypted, never as plain text, and only
                                // after the server accepts it.
                                final String emailEnc = MerchantHelper.encryptString(UserAccountUpdate.this,new_email);

                                saveData(emailEnc,"email","merchantEmail");

                                AlertDialog alertDialog = new AlertDialog.Builder(UserAccountUpdate.this).create();
                                // The success dialog cannot be cancelled, so it closes only
                                // through its OK button. The "ERR" dialog below keeps the default
                                // and can be cancelled.
                                alertDialog.setCancelable(false);
                                alertDialog.setTitle("Update Email");
                                alertDialog.setMessage(message);
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            } else if (status.equals("ERR")) {
                                dismissProgressDialog();
                                String message = response.getString("message");

                                AlertDialog alertDialog = new AlertDialog.Builder(UserAccountUpdate.this).create();
                                alertDialog.setTitle("Info");
                                alertDialog.setMessage(message);
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            } else {
                                dismissProgressDialog();
                                Toast.makeText(getApplicationContext(), "Update Gagal", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        NetworkResponse networkResponse = error.networkResponse;
                        // Only errors with no HTTP response get a message. An HTTP error status
                        // closes the progress dialog and shows nothing.
                        if (networkResponse == null) {
                            // getClass().equals matches the exact class only, so subclasses of
                            // TimeoutError or NoConnectionError fall through with no toast.
                            if (error.getClass().equals(TimeoutError.class)) {
                                // Show timeout error message
                                Toast.makeText(UserAccountUpdate.this, "Koneksi Terputus", Toast.LENGTH_SHORT).show();
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                Toast.makeText(UserAccountUpdate.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }) {
            // Headers are built when Volley sends the request, so the key is read from merchant
            // data under "tn" at send time.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this,"tn"));
                return params;
            }
        };
        // Caching is off so every call reaches the server and never replays an earlier response.
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);

    }

    /**
     * Upserts the row whose kode is 'cust_no_ktp' in tabel_setting, storing the KTP number
     * encrypted in text1. If rows with that kode exist, all of them are updated; otherwise a
     * single row is inserted.
     */
    private void updateKtp(String custNoKtp) {
        Log.d("UPGRADE_ACCOUNT","updateKtp");
        String encKtp = MerchantHelper.encryptString(this,custNoKtp);

        Cursor cursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='cust_no_ktp'", null);
        if (cursor.getCount()>0){
            Log.d("UPGRADE_ACCOUNT","cust_no_ktp ada");
            cursor.moveToPosition(0);
            String dataTokoAwal = cursor.getString(cursor.getColumnIndex("text1"));
            Log.d("UPGRADE_ACCOUNT","ada cust_no_ktp "+dataTokoAwal);
            db.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='cust_no_ktp'", new Object[]{encKtp});
        }
        else{
            Log.d("UPGRADE_ACCOUNT","cust_no_ktp kosong");
            ContentValues contentValues = new ContentValues();
            contentValues.put("kode", "cust_no_ktp");
            contentValues.put("text1", encKtp);
            // db.insert returns the new row id, or -1 if the insert failed; the result is only
            // logged.
            Log.d("UPGRADE_ACCOUNT","cust_no_ktp insert "+String.valueOf(db.insert("tabel_setting", null, contentValues)));
        }
    }

    /**
     * Sends the store address and coordinates to the geolocation endpoint. latitude, longitude,
     * addressToko, customerPhone and pin must be set before the call.
     */
    private void updateLongLat2(){

        Log.d("POSTALCODE","updateLongLat() custLatitude "+latitude+" custLongitude "+longitude);

        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        JSONObject postData = new JSONObject();
        try {
            postData.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
            postData.put("custNoHp", customerPhone);
            postData.put("custImei", helper.getImei());
            postData.put("guid", MerchantHelper.getUniqueId(this, "-"));
            postData.put("custPin", pin);
            postData.put("custAddressToko", addressToko);
            postData.put("custLatitude", latitude);
            postData.put("custLongitude", longitude);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request<JSONObject> stringRequest = new JsonObjectRequest(
                Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this, MerchantHelper.updateGeolocationUrl),
                postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The postal-code check runs first on both success and error, so it
                        // follows every geolocation attempt whatever the server returns.
                        updateDataKodePosCheck2();
                        try {
                            String status = response.getString("status");

                            if (status.equals("OK")) {

                                // The local "gps" marker is saved only when the server answers
                                // "OK".
                                saveLocal("gps","all");

                                JSONArray message = response.getJSONArray("message");
                                if (message.length() != 0) {
                                    for (int i = 0; i < message.length(); i++) {
                                        JSONObject predictedObj = null;
                                        try {
                                            predictedObj = message.getJSONObject(i);
                                            String custAddressToko = predictedObj.getString("custAddressToko");
                                            String custLatitude = predictedObj.getString("custLatitude");
                                            String custLongitude = predictedObj.getString("custLongitude");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                    }
                                }
                            }
                            else  if (status.equals("ERR")) {
                                Log.d("ERR","code 7005, text Data null");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same follow-up as on success, so a failed geolocation update never
                        // blocks the postal-code check.
                        updateDataKodePosCheck2();
                        Log.d(TAGACCOUNT,"keyLat !KOSONG updateLongLat() error nih "+error.toString());

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"));
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);

    }

    /**
     * Sends the upgrade request. requestData must be non-null: "0" posts to /proses, and any other
     * value posts to /proses/update.
     */
    private void upgradeAccount() {

        SharedPreferences sharedPreferences = getSharedPreferences("MerchantUpgrade", Context.MODE_PRIVATE);
        // If the upgrade data was never saved, "0000" is sent as the request id and stored as the
        // KTP number.
        String noreqid_pendukung = sharedPreferences.getString("no_req_id", "0000");
        String nomor_ktp_pendukung = sharedPreferences.getString("nomor_ktp", "0000");

        showProgressBar2();
        // This value is always overwritten below; replaceBaseUrl is applied once, after the
        // endpoint is chosen.
        String url_param = MerchantHelper.replaceBaseUrl(this, MerchantHelper.baseUrlAws + "/api/v1/customer/device/reset/upgradeaccount/proses");
        if (requestData.equals("0")){
            url_param = MerchantHelper.baseUrlAws + "/api/v1/customer/device/reset/upgradeaccount/proses" ;
        }else {
            url_param = MerchantHelper.baseUrlAws + "/api/v1/customer/device/reset/upgradeaccount/proses/update" ;
        }
        url_param = MerchantHelper.replaceBaseUrl(this, url_param);
        RequestQueue queue = Volley.newRequestQueue(this);
        Map<String, String> param = new HashMap<>();
        param.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        param.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        // The request tag is "UpgradeAccount_" followed by the phone number from "nh", e.g. a
        // phone of 0812 gives "UpgradeAccount_0812".
        param.put("reqUpgradeAccount", "UpgradeAccount_"+MerchantHelper.getMerchantData(this, "nh"));
        param.put("regIdReq",regId2);
        param.put("custLat",latitude);
        param.put("custLong",longitude);
        param.put("infoHp",Build.MANUFACTURER+"|"+Build.MODEL);
        param.put("androidVersion",Build.VERSION.RELEASE + "|" + Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName());
        param.put("appVersion", "3.0.250219.0");
        param.put("jenis","UPGRADE-ACCOUNT");
        // otp_code is sent as the OTP and must be filled before this method is called.
        param.put("otpReq",otp_code);
        param.put("noReqId",noreqid_pendukung);
        param.put("reqData", requestData);
        Request<JSONObject> stringRequest = new JsonObjectRequest(
                Request.Method.POST,
                url_param,
                new JSONObject(param),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Any exception from closing the progress dialog is ignored, so the
                        // response is still handled.
                        try {
                            dismissProgressDialog();
                        } catch (Exception e) {

                        }

                        // Tests whether "status_code" appears anywhere in the serialized JSON, as
                        // a key or inside a value. If it does, an OK result goes to
                        // processLocalUpdate; otherwise it goes straight to the info dialog.
                        if (response.toString().contains("status_code")){
                            try {
                                String status = response.getString("status");
                                String message  = response.getString("message");
                                if (status.equals("OK")){
                                    // UPDATE KTP
                                    try{
                                        Log.d("UPGRADE_ACCOUNT","update ktp run ");
                                        // The KTP number saved locally comes from shared
                                        // preferences, not from the response. If this throws, the
                                        // catch skips the lines below, so the upgrade layout and
                                        // button stay visible.
                                        updateKtp(nomor_ktp_pendukung);

                                        // Hiding both views keeps the user from sending the same
                                        // upgrade request again.
                                        layoutupgrade.setVisibility(View.GONE);
                                        buttonupgrade.setVisibility(View.GONE);
                                        processLocalUpdate(message);
                                    }catch (Exception e){

                                    }

                                }
                                else if (status.equals("ERR")){
                                    try{
                                        String message2 = response.getString("message");
                                        layoutupgrade.setVisibility(View.GONE);
                                        buttonupgrade.setVisibility(View.GONE);
                                        helper.showInfoDialog("Pengajuan Upgrade", message2);
                                    }catch (Exception e){
                                    }
                                    Log.d("UPGRADE_ACCOUNT","DATA KOSONG");
                                }
                                else {
                                    try{
                                        String message2 = response.getString("message");
                                        layoutupgrade.setVisibility(View.GONE);
                                        buttonupgrade.setVisibility(View.GONE);
                                        helper.showInfoDialog("Pengajuan Upgrade", message2);
                                    }catch (Exception e){

                                    }

                                    Log.d("UPGRADE_ACCOUNT","DATA KOSONG");

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else{
                            try {
                                String status = response.getString("status");
                                String message  = response.getString("message");
                                if (status.equals("OK")){
                                    // UPDATE KTP
                                    try{
                                        Log.d("UPGRADE_ACCOUNT","update ktp run ");
                                        // Same order as the branch above: store the KTP number
                                        // first, then hide the views, then show the message.
                                        updateKtp(nomor_ktp_pendukung);
                                        layoutupgrade.setVisibility(View.GONE);
                                        buttonupgrade.setVisibility(View.GONE);
                                        helper.showInfoDialog("Pengajuan Upgrade", message);
                                    }catch (Exception e){

                                    }

                                }
                                else if (status.equals("ERR")){
                                    try{
                                        String message2 = response.getString("message");
                                        layoutupgrade.setVisibility(View.GONE);
                                        buttonupgrade.setVisibility(View.GONE);
                                        helper.showInfoDialog("Pengajuan Upgrade", message2);
                                    }catch (Exception e){
                                    }
                                    Log.d("UPGRADE_ACCOUNT","DATA KOSONG");
                                }
                                else {
                                    try{
                                        String message2 = response.getString("message");
                                        layoutupgrade.setVisibility(View.GONE);
                                        buttonupgrade.setVisibility(View.GONE);
                                        helper.showInfoDialog("Pengajuan Upgrade", message2);
                                    }catch (Exception e){
                                    }
                                    Log.d("UPGRADE_ACCOUNT","DATA KOSONG");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Status or message unreadable: still try to show whatever message exists
                                try{
                                    String message2 = response.getString("message");
                                    layoutupgrade.setVisibility(View.GONE);
                                    buttonupgrade.setVisibility(View.GONE);
                                    helper.showInfoDialog("Pengajuan Upgrade", message2);
                                }catch (Exception ignored){
                                }
                                Log.d("UPGRADE_ACCOUNT","DATA KOSONG");
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The error path also ignores failures while closing the progress dialog,
                        // so the connection messages below still run.
                        try {
                            dismissProgressDialog();
                        } catch (Exception e) {

                        }

                        Log.d("UPGRADE_ACCOUNT","error "+error.toString());

                        NetworkResponse networkResponse = error.networkResponse;
                        // As in updateEmail, only timeouts and missing connections produce a
                        // toast; an HTTP error status is only logged.
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                try {
                                    // Show timeout error message
                                    Toast.makeText(UserAccountUpdate.this, "Koneksi Terputus", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {

                                }
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                try {
                                    Toast.makeText(UserAccountUpdate.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"));
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    private void showMapsPrompt() {

        Log.d("UPDATEUSER","checkDataMaps()");

        // The counter goes up each time the prompt is shown, before the user taps anything.
        countMapAddress++;
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Lokasi Toko");
        alertDialog.setMessage("Silahkan gunakan Peta untuk menentukan lokasi tepat toko Anda");
        // This is the dialog's only button even though it sits in the negative slot. The dialog
        // can be cancelled by default, so Back closes it without opening the map.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the map picker opens.
                dialog.dismiss();
                openTokoPlace();
            }
        });
        alertDialog.show();
    }

}
