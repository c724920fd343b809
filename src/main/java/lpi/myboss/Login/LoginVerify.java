/*
 * Runs the second login step. It takes the credentials and device values handed over in the
 * launching intent, shows a masked phone number, checks a six-character OTP typed by the user and
 * posts it with those credentials to the verify endpoint. On an OK reply the encrypted profile is
 * written to the local tabel_setting rows and to the MerchantInfo shared preferences. A balance
 * request follows, and on its success a notification-id registration is sent and MainActivity is
 * started in a fresh task. State passes between these steps through instance fields, so onCreate
 * must open database and showOtpHint must fill phoneNumber and passwordPlain before a verify reply
 * arrives.
 */
package lpi.myboss.Login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.network.TpRequest;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import lpi.myboss.MainActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

public class LoginVerify extends AppCompatActivity {
    /**
     * Copies of the encrypted profile taken in verifyOtp. loadBalanceAndOpenMain writes them back
     * to MerchantInfo after its own partial write of the same keys, so these are the values the
     * preferences finally hold.
     */
    String savedMerchantId, savedMerchantName, savedMerchantEmail, savedMerchantAddress, savedMerchantPin;
    String savedShopName, savedShopAddress, savedAuthCard, savedToken, savedNoHp;
    /**
     * Expiry times stored as "yyyy-MM-dd HH:mm:ss" text. The merchant session ends seven days
     * after verification and the ads session three hours after.
     */
    String sessionTime, sessionAdsTime;

    private SignInButton googleSignInButton;
    private GoogleSignInClient googleClient;

    String regId;
    SharedPreferences prefs;

    String logTag = "BOSS_TRACE";
    /**
     * otpFailed becomes true once the wrong-code count reaches three, and false again on a
     * successful verification.
     */
    Boolean initialFlag = false, otpFailed = false;
    /**
     * Counts ERR replies from the verify endpoint within this activity instance. It steps from 0
     * up to 9 and then wraps back to 0.
     */
    int wrongOtpCount = 0;

    MerchantHelper appHelper;
    private DataSyncHelper copier;
    DatabaseHelper dbHelper;
    /**
     * Handle obtained from DatabaseHelper in onCreate. verifyOtp runs its UPDATE statements on
     * tabel_setting through it.
     */
    SQLiteDatabase database;

    /**
     * Registers the device's notification registration id with the server for the current
     * merchant. The request fields come from MerchantHelper lookups, the header carries the token
     * stored under "tn", and the reply is only logged. A fresh queue is created for each call.
     */
    private void sendOneSignalId() {
        // send one signal id
        regId = MerchantHelper.getFcmRegId(getApplication());
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        Map<String, String> params3 = new HashMap<>();
        params3.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params3.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        params3.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        params3.put("guid", MerchantHelper.getUniqueId(this, "-"));
        params3.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        params3.put("regId", regId);


        Request<JSONObject> regSturt = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(LoginVerify.this, MerchantHelper.registerNotificationIdUrl), new JSONObject(params3), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stopping the queue first ends its worker threads once this single request has
                // its answer. The error listener does the same, so the queue is stopped on either
                // outcome.
                requestQueue.stop();
                try {
                    String status = response.getString("status");
                    if (status.equals("OK")) {
                        Log.i("OneSignalExample", "Send Param ID OK ");
                    } else {
                        Log.i("OneSignalExample", "Send Param ID NO OK ");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Log.d("error nih ", error.toString());
            }
        }) {
            // Headers are built for each request. The merchant token read under the "tn" key is
            // sent as the API key header.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params2 = new HashMap<String, String>();
                params2.put("x-toko-pintar-key", MerchantHelper.getMerchantData(LoginVerify.this, "tn"));
                return params2;
            }
        };

        // Caching is turned off so no stored response is reused for this POST.
        regSturt.setShouldCache(false);
        requestQueue.add(regSturt);
    }

    /**
     * Records the result of a login attempt in MerchantInfo. "OK" clears the retry lock by storing
     * the text "NULL" as nextLogin and "TRUE" as lastInfoLogin. Any other value stores a retry
     * time one minute from now and "FALSE". commit writes synchronously, so the values are on disk
     * when the method returns.
     */
    private void saveLoginState(String lastState) {
        if (lastState.equals("OK")) {
            prefs = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("nextLogin", "NULL");
            editor.putString("lastInfoLogin", "TRUE");
            editor.commit();
        } else {
            // The same pattern and default locale are used for the session expiry strings in
            // verifyOtp.
            DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date nextTryDate = new Date();
            Calendar calNextTryDate = Calendar.getInstance();
            calNextTryDate.setTime(nextTryDate);
            // Adding a minute through Calendar also rolls the hour and the day, so a failure at
            // 23:59:30 stores 00:00:30 of the next day.
            calNextTryDate.add(Calendar.MINUTE, 1);
            String logTime = df2.format(calNextTryDate.getTime());

            prefs = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("nextLogin", logTime);
            editor.putString("lastInfoLogin", "FALSE");
            editor.commit();
        }
    }

    /**
     * Points at the most recently shown loading dialog. showLoadingDialog replaces it, and
     * dismissLoadingDialog closes whichever dialog it points to.
     */
    Dialog loadingDialog;
    String deviceInfo, versionKey, logToken;
    /**
     * Credentials and device values are read from the launching intent in onCreate and sent
     * unchanged to the verify endpoint. otpInput is set from the text field when the verify button
     * is pressed, and balance is set from the balance reply.
     */
    String imei, username, password, imei2, guid, dtcsi, otpInput, balance;
    /**
     * phoneNumber and passwordPlain are filled in showOtpHint. loadBalanceAndOpenMain later
     * replaces them with their encrypted forms before passing them on.
     */
    String phoneNumber, merchantName;
    String sessionId, merchantNo, merchantPhone;
    /**
     * Profile values from the verify reply, mostly encrypted through MerchantHelper.
     * custAuthStatus is set to "ok" on success, which is the value loadBalanceAndOpenMain checks
     * before starting MainActivity.
     */
    String custAuthStatus, merchantEmail, merchantAddress, merchantPin, merchantShopName, merchantShopAddress, shopPhotoUrl, profilePhotoUrl;
    String level, subdistId, subdistName, merchantCode, merchantFullName, downlinerId, downlinerName, appVersion, passwordPlain, appVersionKey, levelCode;
    int loginStatus;
    EditText otpInputField;

    String custBirthPlace, custBirthDate, custNoKtp, custJenisKelamin, custPostalCode, custNoNpwp;

    /**
     * Posts the typed OTP together with the intent credentials and handles the reply. On "OK" it
     * stores the profile and hands over to loadBalanceAndOpenMain, leaving the loading dialog open
     * until that request ends. On "ERR" it closes the dialog, updates the wrong-code counter and
     * shows the server message. Network failures close the dialog, and only timeouts and lost
     * connections get a toast.
     */
    private void verifyOtp() {

        // Opened here and closed in the reply handlers, or in loadBalanceAndOpenMain after a
        // successful verification.
        showLoadingDialog();

        RequestQueue requestQueue;
        // A new queue is made for each attempt, and each callback stops it once this one request
        // has finished.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        Map<String, String> params2 = new HashMap<>();
        params2.put("username", username);
        params2.put("password", password);
        params2.put("imei", imei);
        params2.put("imei2", imei2);
        params2.put("guid", guid);
        params2.put("dtcsi", dtcsi);
        params2.put("device_info", deviceInfo);
        params2.put("versionkey", versionKey);
        params2.put("logtoken", logToken);
        params2.put("otp", otpInput);

        Request<JSONObject> jsonOtpVerify = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(LoginVerify.this, MerchantHelper.verifyOtpUrl), new JSONObject(params2), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                // only the parameter names are logged, the values hold the password and the OTP
                Log.d("REQUEST VEROTP", params2.keySet().toString());
                try {
                    JSONObject profileObj;
                    String flagOtp = response.getString("status");
                    if (flagOtp.equals("OK")) {
                        // Clears the one-minute retry lock written after repeated wrong codes.
                        saveLoginState("OK");
                        otpFailed = false;
                        // The session id from the reply is kept encrypted. loadBalanceAndOpenMain
                        // decrypts it again to send it as noHp.
                        sessionId = MerchantHelper.encryptString(LoginVerify.this, response.getString("id"));
                        profileObj = response.getJSONObject("message");
                        merchantNo = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("cust_no"));
                        merchantPhone = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("cust_no_hp"));
                        merchantName = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("cust_name"));
                        merchantEmail = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("cust_email"));
                        merchantAddress = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("cust_address"));
                        merchantPin = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("cust_pin"));
                        merchantShopName = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("cust_nama_toko"));
                        merchantShopAddress = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("cust_address_toko"));


                        // When the value held after encryption is null or the text "null", a fixed
                        // placeholder string replaces it. The same check follows for birth place,
                        // birth date and ID-card number.
                        try {
                            if (merchantAddress == null || merchantAddress.equals("null")) {
                                merchantAddress = "Belum Menyimpan";
                            }
                        } catch (Exception e) {
                            Log.d("DATA", "Err");
                        }

                        merchantPin = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("cust_pin"));
                        merchantShopName = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("cust_nama_toko"));
                        merchantShopAddress = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("cust_address_toko"));
                        custBirthPlace = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("cust_birth_place"));


                        try {
                            if (custBirthPlace == null || custBirthPlace.equals("null")) {
                                custBirthPlace = "Belum Menyimpan";
                            }
                        } catch (Exception e) {
                            Log.d("DATA", "Err");
                        }

                        custBirthDate = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("cust_birth_date"));

                        try {
                            if (custBirthDate == null || custBirthDate.equals("null")) {
                                custBirthDate = "Belum Menyimpan";
                            }
                        } catch (Exception e) {
                            Log.d("DATA", "Err");
                        }

                        custNoKtp = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("cust_no_ktp"));

                        try {
                            if (custNoKtp == null || custNoKtp.equals("null")) {
                                custNoKtp = "Belum Menyimpan";
                            }
                        } catch (Exception e) {
                            Log.d("DATA", "Err");
                        }

                        custJenisKelamin = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("cust_jk"));
                        custPostalCode = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("cust_postal_code"));
                        custNoNpwp = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("cust_no_npwp"));
                        // This is always "ok" on this path, so the check in loadBalanceAndOpenMain
                        // passes and MainActivity opens after a successful balance reply.
                        custAuthStatus = "ok";
                        // The shop photo URL is kept as received, while the profile photo URL goes
                        // through replaceBaseUrl. Neither is encrypted.
                        shopPhotoUrl = profileObj.getString("cust_foto_toko");
                        profilePhotoUrl = MerchantHelper.replaceBaseUrl(LoginVerify.this, profileObj.getString("cust_foto_profile"));
                        level = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("level"));
                        subdistId = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("subdist_id"));
                        subdistName = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("subdist_name"));
                        merchantCode = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("merchant_id"));
                        merchantFullName = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("merchant_name"));
                        downlinerId = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("downliner_id"));
                        downlinerName = MerchantHelper.encryptString(LoginVerify.this, profileObj.getString("downliner_name"));
                        String encryptedPhone = MerchantHelper.encryptString(LoginVerify.this, phoneNumber);
                        appVersionKey = versionKey;

                        // The token is kept in plain form. It goes to MerchantInfo here and into
                        // savedToken below.
                        String String_token = profileObj.getString("token");

                        // level was encrypted just above, so it is decrypted again to get the
                        // plain code compared below.
                        levelCode = MerchantHelper.decryptString(LoginVerify.this, level);

                        // Levels 0 and 1 store this fixed encrypted text as the upliner. Level 2
                        // stores the subdistrict name and level 3 the merchant full name. Any
                        // other level leaves the upliner row as it was.
                        String palyStore = MerchantHelper.encryptString(LoginVerify.this, "Sample Agent Network");
                        if (levelCode.equals("0")) {
                            database.execSQL("UPDATE tabel_setting SET text1" + "='" + palyStore + "'" + " WHERE kode ='upliner'");
                        } else if (levelCode.equals("1")) {
                            database.execSQL("UPDATE tabel_setting SET text1" + "='" + palyStore + "'" + " WHERE kode ='upliner'");
                        } else if (levelCode.equals("2")) {
                            String SubdistUpline = subdistName;
                            // Single quotes are doubled because the value is placed inside a
                            // quoted SQL literal. For example, O'Hara becomes O''Hara and the
                            // statement still parses.
                            if (SubdistUpline.contains("'")) {
                                SubdistUpline = SubdistUpline.replaceAll("'", "''");
                            }
                            database.execSQL("UPDATE tabel_setting SET text1" + "='" + SubdistUpline + "'" + " WHERE kode ='upliner'");
                        } else if (levelCode.equals("3")) {
                            String DownlinerUpline = merchantFullName;
                            if (DownlinerUpline.contains("'")) {
                                DownlinerUpline = DownlinerUpline.replaceAll("'", "''");
                            }
                            database.execSQL("UPDATE tabel_setting SET text1" + "='" + DownlinerUpline + "'" + " WHERE kode ='upliner'");
                        }

                        // These rows bind the value as a statement argument, so no quote doubling
                        // is needed for them.
                        database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='level'", new Object[]{level});
                        database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='subdist_id'", new Object[]{subdistId});
                        String chunkJika = subdistName;

                        // The subdistrict name is written below as a literal, so its quotes are
                        // doubled in the same way as for the upliner.
                        if (chunkJika.contains("'")) {
                            chunkJika = chunkJika.replaceAll("'", "''");
                        }

                        database.execSQL("UPDATE tabel_setting SET text1" + "='" + chunkJika + "'" + " WHERE kode ='subdist_name'");
                        database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='merchant_id'", new Object[]{merchantCode});

                        String chunkJika2 = merchantFullName;

                        if (chunkJika2.contains("'")) {
                            chunkJika2 = chunkJika2.replaceAll("'", "''");
                        }
                        database.execSQL("UPDATE tabel_setting SET text1" + "='" + chunkJika2 + "'" + " WHERE kode ='merchant_name'");
                        database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='downliner_id'", new Object[]{downlinerId});

                        // Downliner name gets the same quote doubling, since it is also placed
                        // inside a literal.
                        String chunkJika3 = downlinerName;
                        if (chunkJika3.contains("'")) {
                            chunkJika3 = chunkJika3.replaceAll("'", "''");
                        }
                        database.execSQL("UPDATE tabel_setting SET text1" + "='" + chunkJika3 + "'" + " WHERE kode ='downliner_name'");

                        // merchant session
                        DateFormat dfsdk = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date sesiDatesdk = new Date();
                        Calendar calsdk = Calendar.getInstance();
                        calsdk.setTime(sesiDatesdk);
                        // Adding 7 to DAY_OF_WEEK moves the date forward one week and rolls over
                        // month ends. A verification at 10:00 gives a session end at 10:00 seven
                        // days later.
                        calsdk.add(Calendar.DAY_OF_WEEK, 7);
                        String SessionEndsdk = dfsdk.format(calsdk.getTime());
                        // end merchant session
                        // session ads
                        DateFormat dfx = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date sesiDatex = new Date();
                        Calendar calx = Calendar.getInstance();
                        calx.setTime(sesiDatex);
                        // Three hours ahead, so 22:30 becomes 01:30 of the next day.
                        calx.add(Calendar.HOUR, 3);
                        String SessionEndx = dfx.format(calx.getTime());
                        // end session ads

                        savedMerchantId = merchantNo;
                        savedMerchantName = merchantName;
                        savedMerchantEmail = merchantEmail;
                        savedMerchantAddress = merchantAddress;
                        savedMerchantPin = merchantPin;
                        savedShopName = merchantShopName;
                        savedShopAddress = merchantShopAddress;
                        savedAuthCard = custAuthStatus;
                        savedToken = String_token;
                        sessionTime = SessionEndsdk;
                        sessionAdsTime = SessionEndx;
                        savedNoHp = encryptedPhone;
                        appVersion = appVersionKey;

                        // This first write has no session flag or expiry times. Those are written
                        // only after the balance request succeeds.
                        prefs = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("merchantId", merchantNo);
                        editor.putString("merchantName", merchantName);
                        editor.putString("merchantEmail", merchantEmail);
                        editor.putString("merchantAddres", merchantAddress);
                        editor.putString("merchantPin", merchantPin);
                        editor.putString("merchantShopName", merchantShopName);
                        editor.putString("merchantShopAddress", merchantShopAddress);
                        editor.putString("resCustAuthcard", custAuthStatus);
                        editor.putString("merchantToken", String_token);
                        editor.putString("noHp", encryptedPhone);
                        editor.putString("appVersion", appVersionKey);
                        editor.commit();
                        // The loading dialog stays open here, and loadBalanceAndOpenMain closes it
                        // when its request ends.
                        loginStatus = 1;
                        loadBalanceAndOpenMain();
                    } else if (flagOtp.equals("ERR")) {
                        dismissLoadingDialog();
                        // the third wrong OTP in a row blocks the next login for a minute
                        wrongOtpCount = (wrongOtpCount == 9) ? (0) : (wrongOtpCount + 1);
                        Log.d(logTag, String.valueOf(wrongOtpCount));
                        if (wrongOtpCount == 3) {
                            otpFailed = true;
                            saveLoginState("ERROR");
                        }
                        // The message is read here as a plain string, unlike the balance reply,
                        // whose ERR message is an array.
                        String messageObj = response.getString("message");
                        Toast.makeText(LoginVerify.this, messageObj, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                dismissLoadingDialog();
                // Only failures that carry no HTTP response get a toast, and only for an exact
                // TimeoutError or NoConnectionError class. Server error codes and other failures
                // just close the dialog.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(LoginVerify.this,
                                "Request Timeout!", Toast.LENGTH_SHORT).show();
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(LoginVerify.this,
                                "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        jsonOtpVerify.setShouldCache(false);
        requestQueue.add(jsonOtpVerify);
    }

    /**
     * Fetches the account and balance, then finishes the login. On "OK" it stores id, name, phone
     * and balance and sends the notification id. It then encrypts phoneNumber and passwordPlain in
     * place and, when custAuthStatus is "ok", writes the saved profile and session times before
     * opening MainActivity.
     */
    private void loadBalanceAndOpenMain() {

        HashMap<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        params.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        params.put("guid", MerchantHelper.getUniqueId(this, "-"));
        params.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        // sessionId holds the encrypted id from the verify reply, so it is decrypted back to the
        // value the server sent.
        params.put("noHp", MerchantHelper.decryptString(this, sessionId));
        params.put("data_scan", "nom2m");
        // The app version is sent as this fixed text, not the versionkey from the intent.
        params.put("appVersion", "3.0.250219.0");

        // Both callbacks close the loading dialog that verifyOtp opened.
        TpRequest.send(this, MerchantHelper.rekeningMobileUrl, params, MerchantHelper.getMerchantData(this, "tn"), "NULL",
                new TpRequest.TpResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {

                        try {
                            dismissLoadingDialog();
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                JSONObject jsonObj = response.getJSONObject("message");

                                String balance_value = jsonObj.getString("saldo");
                                balance = balance_value;

                                String cust_no = MerchantHelper.encryptString(LoginVerify.this, jsonObj.getString("cust_no"));
                                String cust_name = MerchantHelper.encryptString(LoginVerify.this, jsonObj.getString("cust_name"));
                                MerchantHelper.encryptString(LoginVerify.this, jsonObj.getString("cust_no_hp"));
                                // noHp is filled from phoneNumber, the number derived from the
                                // username in showOtpHint, and not from the reply's cust_no_hp.
                                String cust_no_hp_encrypted = MerchantHelper.encryptString(LoginVerify.this, phoneNumber);

                                prefs = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("merchantId", cust_no);
                                editor.putString("merchantName", cust_name);
                                editor.putString("noHp", cust_no_hp_encrypted);
                                editor.putString("balance", balance_value);
                                editor.commit();

                                // The registration is queued and not awaited, so this activity may
                                // finish before its reply arrives.
                                sendOneSignalId();

                                // phoneNumber and passwordPlain hold encrypted text from here on,
                                // and that is what MainActivity receives as resNoHp and
                                // resPassword.
                                phoneNumber = MerchantHelper.encryptString(LoginVerify.this, phoneNumber);
                                passwordPlain = MerchantHelper.encryptString(LoginVerify.this, passwordPlain);
                                if (custAuthStatus.equals("ok")) {
                                    // This second write puts back the verify-reply values for
                                    // merchantId, merchantName and noHp over those just stored
                                    // from the balance reply. It also adds the session flag and
                                    // both expiry times.
                                    prefs = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor1 = prefs.edit();
                                    editor1.putString("merchantId", savedMerchantId);
                                    editor1.putString("merchantName", savedMerchantName);
                                    editor1.putString("merchantEmail", savedMerchantEmail);
                                    editor1.putString("merchantAddres", savedMerchantAddress);
                                    editor1.putString("merchantPin", savedMerchantPin);
                                    editor1.putString("merchantShopName", savedShopName);
                                    editor1.putString("merchantShopAddress", savedShopAddress);
                                    editor1.putString("resCustAuthcard", savedAuthCard);
                                    editor1.putString("merchantToken", savedToken);
                                    editor1.putBoolean("merchantSession", true);
                                    editor1.putString("merchantSessionTime", sessionTime);
                                    editor1.putString("sessionAdsSuccess", sessionAdsTime);
                                    editor1.putString("noHp", savedNoHp);
                                    editor1.putString("appVersion", appVersion);
                                    editor1.commit();

                                    // NEW_TASK with CLEAR_TASK removes this activity and any
                                    // earlier login screens from the task, so Back from
                                    // MainActivity does not return here. finish also ends this
                                    // instance.
                                    Intent intent = new Intent(LoginVerify.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("resId", merchantNo);
                                    intent.putExtra("resBalance", balance_value);
                                    intent.putExtra("resName", merchantName);
                                    intent.putExtra("resNoHp", phoneNumber);
                                    intent.putExtra("resPassword", passwordPlain);
                                    intent.putExtra("resEmail", merchantEmail);
                                    intent.putExtra("resAddres", merchantAddress);
                                    intent.putExtra("resPin", merchantPin);
                                    intent.putExtra("resShopName", merchantShopName);
                                    intent.putExtra("resShopAddress", merchantShopAddress);
                                    intent.putExtra("resFotoPp", profilePhotoUrl);
                                    intent.putExtra("resFotoTk", shopPhotoUrl);
                                    intent.putExtra("cekData", "1");
                                    intent.putExtra("product_update", "OK");
                                    intent.putExtra("resCustBirthPlace", custBirthPlace);
                                    intent.putExtra("resCustBirthDate", custBirthDate);
                                    intent.putExtra("resCustNoKtp", custNoKtp);
                                    intent.putExtra("resCustJenisKelamin", custJenisKelamin);
                                    intent.putExtra("resCustPostalCode", custPostalCode);
                                    intent.putExtra("resCustNoNpwp", custNoNpwp);
                                    startActivity(intent);
                                    finish();
                                }
                            } else if (status.equals("ERR")) {
                                // An ERR reply carries a JSON array of messages, which
                                // MerchantHelper.showErrorArray displays.
                                JSONArray messageObjErr = response.getJSONArray("message");

                                MerchantHelper ab = new MerchantHelper(LoginVerify.this);
                                ab.showErrorArray(messageObjErr);

                            } else {
                                Toast.makeText(LoginVerify.this, "Error with code ###", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(JSONObject errorData) {
                        dismissLoadingDialog();
                        Log.d("RES_SFA", "errorData saldo " + errorData.toString());

                        try {
                            String status = errorData.getString("status");
                            if (status.equals("ERR")) {
                                String messageObj = errorData.getString("message");
                                if (messageObj.contains("[")) {
                                    JSONArray messageObjErr = new JSONArray(messageObj);
                                    MerchantHelper showErr = new MerchantHelper(LoginVerify.this);
                                    showErr.showErrorArray(messageObjErr);
                                } else {
                                    Toast.makeText(LoginVerify.this, messageObj, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), errorData.optString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    TextView helpTextView;
    Button verifyButton;
    TextView otpHintView;

    /**
     * Builds the masked number shown to the user and sets phoneNumber and passwordPlain for later
     * steps. The username's first two characters are replaced by "0", then characters 4 to 7 are
     * masked. For example, "621234567890" gives "01234567890" and the hint "0123XXXX890. ". A
     * username shorter than nine characters makes substring throw during onCreate.
     */
    private void showOtpHint() {
        String firstPart, thiredPart, otpInfo;
        int lengthUsername = username.length();
        String differ = "0";
        phoneNumber = differ.concat(username.substring(2, lengthUsername));
        passwordPlain = password;
        int lengthShowPhone = phoneNumber.length();
        firstPart = phoneNumber.substring(0, 4);
        thiredPart = phoneNumber.substring(8, lengthShowPhone);
        otpInfo = firstPart.concat("XXXX").concat(thiredPart) + ". ";
        otpHintView.setText("OTP dikirimkan melalui WhatsApp ke Nomor " + otpInfo + "Pastikan nomor Anda BENAR dan AKTIF. Jika terjadi kendala silahkan tekan Bantuan");
    }

    /**
     * Any exception from dismiss is swallowed, including the NullPointerException when no dialog
     * has been shown yet. Callers can therefore close it on every path without checks.
     */
    private void dismissLoadingDialog() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Each call inflates a new dialog and overwrites loadingDialog, so only the latest one can be
     * dismissed. Back or a touch outside closes it, but the pending request keeps running.
     */
    private void showLoadingDialog() {
        View v1 = LayoutInflater.from(this).inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(v1);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultsIntent) {
        super.onActivityResult(requestCode, resultCode, resultsIntent);
        if (resultCode == RESULT_OK && requestCode == 101) {
            try {
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(resultsIntent).getResult(ApiException.class);

                String idToken = account.getIdToken();
                String idEmail = account.getEmail();
                Log.d(logTag, "idToken");
                Log.d(logTag, "idToken = " + (idToken != null ? "<received>" : "null"));
                Log.d(logTag, "idEmail = " + idEmail);
            } catch (ApiException e) {
                Log.w(logTag, "signInResult:failed code=" + e.getStatusCode());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.loginverify_detail_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Verifikasi");
        setSupportActionBar(toolbar);

        appHelper = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        copier = new DataSyncHelper(this);
        copier.open();

        // Opened before any request can be sent, since verifyOtp's reply writes through this
        // handle.
        database = dbHelper.getReadableDatabase();

        // A missing extra leaves its field null, and the value goes into the verify request as it
        // is. username must be present, because showOtpHint below reads it.
        username = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");
        imei = getIntent().getStringExtra("imei");
        imei2 = getIntent().getStringExtra("imei2");
        guid = getIntent().getStringExtra("guid");
        dtcsi = getIntent().getStringExtra("dtcsi");
        deviceInfo = getIntent().getStringExtra("device_info");
        versionKey = getIntent().getStringExtra("versionkey");
        logToken = getIntent().getStringExtra("logtoken");

        otpInputField = (EditText) findViewById(R.id.txt_input_otp);
        verifyButton = (Button) findViewById(R.id.btn_verify_otp);
        otpHintView = (TextView) findViewById(R.id.txt_info_verify_otp);
        helpTextView = (TextView) findViewById(R.id.text_bantuan);
        googleSignInButton = (SignInButton) findViewById(R.id.sign_in_button);

        // The options request an ID token for the server client id held in resources, so a
        // signed-in account carries a token meant for that backend.
        googleClient = GoogleSignIn.getClient(LoginVerify.this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.server_client_id))
                .build());

        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signInIntent = googleClient.getSignInIntent();
                startActivityForResult(signInIntent, 101);
            }
        });

        // Runs before the button listener can fire, so phoneNumber and passwordPlain are set by
        // the time a verify reply is handled.
        showOtpHint();
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in this order: empty text, then text made only of letters, dots,
                // question marks and spaces, then an exact length of 6. So "abcdef" and "12345"
                // are rejected, while "12a456" is sent, because the pattern rejects only input
                // with no other character.
                otpInput = otpInputField.getText().toString();

                if (otpInput.equals("")) {
                    Toast.makeText(getApplicationContext(), "Isi OTP Anda", Toast.LENGTH_LONG).show();
                } else if (otpInput.matches("[a-zA-Z.? ]*")) {
                    Toast.makeText(getApplicationContext(), "Nomor OTP tidak valid.", Toast.LENGTH_LONG).show();
                } else if (otpInput.length() == 6) {
                    verifyOtp();
                } else {
                    Toast.makeText(getApplicationContext(), "Nomor OTP tidak valid.", Toast.LENGTH_LONG).show();
                }
            }
        });

        helpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SendEmailCs with a "from" extra naming this screen, and this activity
                // stays on the back stack.
                Intent k = new Intent(LoginVerify.this, SendEmailCs.class);
                k.putExtra("from", "loginvery");
                startActivity(k);
            }
        });

    }
}
