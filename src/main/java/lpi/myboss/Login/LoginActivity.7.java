package lpi.myboss.Login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.GoogleApiClient;
import com.onesignal.f3_2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import lpi.myboss.Notif.NotifList;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.LocationCallbacks;
import app.util2.MerchantHelper;

/**
 * Login screen. The shared fields hold the profile from the last OK reply, mostly in encrypted
 * form, and they are read again by later steps such as openCardAuth.
 */
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.c_2 , f3_2, GoogleApiClient.b_2 , LocationCallbacks {

    MerchantHelper apiHelper;

    private String username;
    Boolean isBiometric, loginFlag, lockedOut;
    private String password;
    private String phoneNumber;
    int errorCount, loginState;
    Button button;

    String logTag;
    String versionKey;

    private Button loginButton;
    ImageView notifIcon;
    private TextView headerText, titleText;

    String
            accountId,
            merchantId,
            subdistName,
            subdistId,
            level,
            merchantPin,
            merchantPhone,
            merchantName,
            merchantEmail,
            merchantAddress,
            shopName,
            shopAddress,
            shopPhotoUrl,
            profilePhotoUrl,
            playerId,
            lastMessage,
            appVersion,
            loginToken,
            hashedPassword,
            downlinerId,
            downlinerName,
            merchantToken,
            custType,
            appId,
            sessionMerchantId,
            sessionMerchantName,
            sessionShopName,
            sessionShopAddress,
            ownerPin,
            accountEmail,
            lastRegId,
            sessionAppVersion,
            pendingLoginKey,
            adsSession,
            custTypeDaftar,
            custLatitude,
            custLongitude,
            postalCode,
            npwpNumber,
            balance,
            custAuthcard,
            ktpNumber,
            birthPlace,
            birthDate,
            originalPhone,
            gender,
            companyCode,
            branchCode,
            branchCode2,
            deviceName;

    SharedPreferences prefs, merchantPrefs;

    SQLiteDatabase database;

    GoogleApiClient googleApiClient2;


    /**
     * This sends a login request that includes the Google account email and token. On an OK reply
     * it stores the encrypted profile in fields, tabel_setting rows and the MerchantInfo
     * preferences, then calls submitLogin. On an ERR reply it counts the failure and shows the
     * server message.
     */
    private void requestGoogleLogin(String gmail, String gToken) {
        // This flag is set as soon as the request starts, whatever the reply turns out to be.
        isBiometric = true;
        Log.d("PLAYERIDGET", "callVolleyVerifyGLogin run");
        try {
            // A null playerId throws here. The catch then fetches the FCM registration id, so both
            // null and the sentinel value lead to a fresh id.
            if (playerId.equals("KOSONG")) {
                playerId = MerchantHelper.getFcmRegId(getApplication());
            }
        } catch (Exception ex) {
            playerId = MerchantHelper.getFcmRegId(getApplication());
        }

        String certHash = MerchantHelper.getAppSignatureHash(LoginActivity.this);
        String strImei2 = "";

        // If the certificate hash call throws, requestcode falls back to the username itself.
        try {
            strImei2 = apiHelper.getCertificateHash(getPackageManager(), getPackageName(), username);
        } catch (Exception e) {
            strImei2 = username;
        }

        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());

        final Map<String, String> params = new HashMap<>();
        params.put("requestcode", strImei2);
        params.put("username", username);
        params.put("password", password);
        // imei and imei2 both send the same getImei() result. dtcsi and device_info likewise share
        // one getReflectImei() result.
        params.put("imei", apiHelper.getImei());
        params.put("imei2", apiHelper.getImei());
        params.put("guid", MerchantHelper.getUniqueId(this, "login"));
        params.put("gmail", gmail);
        params.put("gtoken", gToken);
        params.put("dtcsi", apiHelper.getReflectImei());
        params.put("device_info", apiHelper.getReflectImei());
        params.put("versionkey", versionKey);
        params.put("logtoken", "GMAIL");
        params.put("otp", "qwerty");
        params.put("regId", playerId);
        params.put("appsignature", certHash);
        params.put("appVersion", "3.0.250219.0");

        String str1 = Build.MANUFACTURER;
        String str2 = Build.MODEL;

        // The value has the form manufacturer|model. infoUuid adds the stored device UUID as a
        // third part.
        params.put("infoHp", str1 + "|" + str2);
        params.put("infoUuid", str1 + "|" + str2 + "|" + MerchantHelper.getDeviceUuid(this, "dev_uuid"));
        params.put("reffApp", "BERSAMA");

        // The endpoint passes through replaceBaseUrl, so the host actually contacted depends on
        // that helper.
        Request<JSONObject> req = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this, MerchantHelper.continueByGmailUrl), new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        JSONObject merchantInfo;
                        String resStatus, resCustTypeDaftar;

                        try {

                            resStatus = response.getString("status");

                            // Only "OK" and "ERR" are handled. Any other status leaves every field
                            // and the login state unchanged and shows nothing to the user.
                            if (resStatus.equals("OK")) {

                                saveLoginStatus("OK");
                                lockedOut = false;
                                // Every getString here throws JSONException if its key is missing.
                                // The outer catch then ends the handler, even though
                                // saveLoginStatus("OK") and lockedOut = false have already run.
                                accountId = MerchantHelper.encryptString(LoginActivity.this, response.getString("id"));
                                merchantInfo = response.getJSONObject("message");
                                merchantId = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("cust_no"));
                                merchantPhone = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("cust_no_hp"));
                                merchantName = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("cust_name"));
                                merchantEmail = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("cust_email"));
                                merchantAddress = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("cust_address"));
                                merchantPin = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("cust_pin"));
                                shopName = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("cust_nama_toko"));
                                shopAddress = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("cust_address_toko"));
                                birthPlace = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("cust_birth_place"));
                                birthDate = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("cust_birth_date"));
                                ktpNumber = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("cust_no_ktp"));
                                gender = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("cust_jk"));
                                resCustTypeDaftar = merchantInfo.getString("type_daftar");
                                custTypeDaftar = MerchantHelper.encryptString(LoginActivity.this, resCustTypeDaftar);
                                custLatitude = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("cust_latitude"));
                                custLongitude = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("cust_longitude"));
                                postalCode = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("cust_postal_code"));
                                npwpNumber = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("cust_no_npwp"));

                                // rvw_ktp is stored exactly as received, without encryption,
                                // unlike most fields in this response.
                                String resCustNoKtpRvw = merchantInfo.getString("rvw_ktp");
                                originalPhone = resCustNoKtpRvw;

                                String resStatusIsSales = merchantInfo.getString("is_sales");
                                Log.d("IS_SALES", " 0 resStatusIsSales " + resStatusIsSales);
                                String resStatusSales = MerchantHelper.encryptString(LoginActivity.this, resStatusIsSales);

                                Log.d("REVIEW", "resCustNoKtpRvw " + resCustNoKtpRvw);

                                // Any failure while writing these two preferences is ignored, so
                                // the login continues without them.
                                try {
                                    Log.d("REVIEW", "resCustNoKtpRvw MerchantInfo " + resCustNoKtpRvw);
                                    SharedPreferences merchantPrefs = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                                    SharedPreferences.Editor prefsEditor = merchantPrefs.edit();

                                    prefsEditor.putString("review_ktp", resCustNoKtpRvw);
                                    prefsEditor.putString("cust_type_daftar", resCustTypeDaftar);
                                    prefsEditor.commit();
                                } catch (Exception e) {}

                                try {
                                    Log.d("IS_SALES", " 1 resStatusSales " + resStatusSales);
                                    custAuthcard = "ok";
                                    shopPhotoUrl = merchantInfo.getString("cust_foto_toko");
                                    profilePhotoUrl = MerchantHelper.replaceBaseUrl(LoginActivity.this, merchantInfo.getString("cust_foto_profile"));

                                    try {
                                        // The profile photo URL is saved only if it contains one
                                        // of these two substrings. Any other URL is logged and
                                        // never stored.
                                        if (profilePhotoUrl.contains("sampleshop") || profilePhotoUrl.contains("bersama")) {

                                            Log.d("USERACCOUNT", "FOTO SAVE " + profilePhotoUrl);

                                            SharedPreferences merchantPrefs = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                                            SharedPreferences.Editor prefsEditor = merchantPrefs.edit();
                                            prefsEditor.putString("foto_profil", MerchantHelper.encryptString(LoginActivity.this, profilePhotoUrl));
                                            prefsEditor.commit();
                                        } else {
                                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + profilePhotoUrl);
                                        }
                                    } catch (Exception ex) {
                                        Log.d("LOGIN", "Login ");
                                    }

                                    // A JSONException in this block skips both the preference
                                    // writes and submitLogin. The database rows updated before the
                                    // failing call stay updated.
                                    try {

                                        level = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("level"));
                                        subdistId = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("subdist_id"));
                                        subdistName = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("subdist_name"));
                                        loginToken = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("merchant_id"));
                                        hashedPassword = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("merchant_name"));
                                        downlinerId = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("downliner_id"));
                                        downlinerName = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("downliner_name"));
                                        String temp1 = MerchantHelper.encryptString(LoginActivity.this, phoneNumber);
                                        Log.d("IEMAILCV", temp1);
                                        appVersion = versionKey;
                                        String temp7 = merchantInfo.getString("token");
                                        // level was encrypted just above, so decrypting it back
                                        // gives the plain level value that picks the upliner text.
                                        // Values other than "0" to "3" leave the upliner row
                                        // unchanged.
                                        custType = MerchantHelper.decryptString(LoginActivity.this, level);

                                        String temp33 = MerchantHelper.encryptString(LoginActivity.this, "Sample Upline Network");

                                        if (custType.equals("0")) {
                                            database.execSQL("UPDATE tabel_setting SET text1='"+temp33+"' WHERE kode ='upliner'");
                                        } else if (custType.equals("1")) {
                                            database.execSQL("UPDATE tabel_setting SET text1='"+temp33+"' WHERE kode ='upliner'");
                                        } else if (custType.equals("2")) {
                                            String temp12 = subdistName;
                                            // This value is placed inside a quoted SQL literal, so
                                            // each single quote is doubled to keep the statement
                                            // well formed. For example, ab'c becomes ab''c.
                                            if (temp12.contains("'")) {
                                                temp12 = temp12.replaceAll("'","''");
                                            }
                                            database.execSQL("UPDATE tabel_setting SET text1='"+temp12+"' WHERE kode ='upliner'");
                                        } else if (custType.equals("3")) {
                                            String temp10 = hashedPassword;
                                            if (temp10.contains("'")) {
                                                temp10 = temp10.replaceAll("'","''");
                                            }
                                            database.execSQL("UPDATE tabel_setting SET text1='"+temp10+"' WHERE kode ='upliner'");
                                        }

                                        // These rows use bound arguments, so no quote doubling is
                                        // needed for them.
                                        database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='level'", new Object[]{level});
                                        database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='subdist_id'", new Object[]{subdistId});

                                        String temp11 = subdistName;
                                        if (temp11.contains("'")) {
                                            temp11 = temp11.replaceAll("'","''");
                                        }
                                        database.execSQL("UPDATE tabel_setting SET text1='"+temp11+"' WHERE kode ='subdist_name'");
                                        database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='merchant_id'", new Object[]{loginToken});
                                        String temp23 = hashedPassword;
                                        if (temp23.contains("'")) {
                                            temp23 = temp23.replaceAll("'","''");
                                        }
                                        database.execSQL("UPDATE tabel_setting SET text1='"+temp23+"' WHERE kode ='merchant_name'");
                                        database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='downliner_id'", new Object[]{downlinerId});
                                        String temp15 = downlinerName;
                                        if (temp15.contains("'")) {
                                            temp15 = temp15.replaceAll("'","''");
                                        }
                                        database.execSQL("UPDATE tabel_setting SET text1='"+temp15+"' WHERE kode ='downliner_name'");

                                        String pattern2 = "yyyy-MM-dd HH:mm:ss";
                                        DateFormat df2 = new SimpleDateFormat(pattern2, Locale.getDefault());
                                        Date today2 = new Date();
                                        Calendar cal2 = Calendar.getInstance();
                                        cal2.setTime(today2);
                                        // This is the pending-logout time, one year from now in
                                        // the device's default time zone and locale.
                                        cal2.add(Calendar.YEAR, 1);
                                        String timeLogoutPending2 = df2.format(cal2.getTime());

                                        String pattern3 = "yyyy-MM-dd HH:mm:ss";
                                        DateFormat df3 = new SimpleDateFormat(pattern3, Locale.getDefault());
                                        Date today3 = new Date();
                                        Calendar cal3 = Calendar.getInstance();
                                        cal3.setTime(today3);
                                        // This is the ads-session time, three hours from now. For
                                        // example, 10:15:00 becomes 13:15:00, and times after
                                        // 21:00 roll over to the next day.
                                        cal3.add(Calendar.HOUR, 3);
                                        String timeLogoutAds2 = df3.format(cal3.getTime());

                                        // These session fields take the already encrypted values
                                        // assigned above, paired strictly as written. For example,
                                        // sessionShopName receives merchantEmail and accountEmail
                                        // receives shopName.
                                        sessionMerchantId = merchantId;
                                        sessionMerchantName = merchantName;
                                        sessionShopName = merchantEmail;
                                        sessionShopAddress = merchantAddress;
                                        ownerPin = merchantPin;
                                        accountEmail = shopName;
                                        lastRegId = shopAddress;
                                        appId = custAuthcard;
                                        merchantToken = temp7;
                                        pendingLoginKey = timeLogoutPending2;
                                        adsSession = timeLogoutAds2;
                                        lastMessage = temp1;
                                        sessionAppVersion = appVersion;

                                        // This assigns the field merchantPrefs. The earlier blocks
                                        // used local variables with the same name, which left the
                                        // field untouched.
                                        merchantPrefs = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                                        SharedPreferences.Editor prefsEditor = merchantPrefs.edit();
                                        prefsEditor.putString("merchantId", merchantId);
                                        prefsEditor.putString("merchantName", merchantName);
                                        prefsEditor.putString("merchantEmail", merchantEmail);
                                        prefsEditor.putString("merchantAddres", merchantAddress);
                                        prefsEditor.putString("merchantPin", merchantPin);
                                        prefsEditor.putString("merchantShopName", shopName);
                                        prefsEditor.putString("merchantShopAddress", shopAddress);
                                        prefsEditor.putString("resCustAuthcard", custAuthcard);
                                        prefsEditor.putString("merchantToken", temp7);
                                        prefsEditor.putString("noHp", temp1);
                                        prefsEditor.putString("appVersion", appVersion);
                                        prefsEditor.putString("merchantCustTypeDaftar", custTypeDaftar);
                                        prefsEditor.putString("merchantCustLatitude", custLatitude);
                                        prefsEditor.putString("merchantCustLongitude", custLongitude);
                                        // Only the encrypted form of is_sales is persisted. The
                                        // plain value appears in the log calls only.
                                        prefsEditor.putString("merchantCustStatusSales", resStatusSales);
                                        prefsEditor.commit();

                                        // loginState is set before submitLogin is called, so that
                                        // method runs with state 1.
                                        loginState = 1;
                                        submitLogin();


                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                } catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }  else if (resStatus.equals("ERR")) {

                                try {
                                    // The progress dialog is dismissed before the counter changes,
                                    // so it is gone even if reading "message" fails below.
                                    dismissAlertDialog();

                                    // errorCount runs 1 to 9 and then wraps to 0 on the next ERR
                                    // reply. Starting from 0, lockout fires on the 3rd ERR reply
                                    // and again on the 13th, because the count passes 3 once per
                                    // ten-reply cycle.
                                    if (errorCount == 9) {
                                        errorCount = 0;
                                    } else {
                                        errorCount++;
                                    }
                                    Log.d(logTag, String.valueOf(errorCount));

                                    // Lockout is set only when the count is exactly 3. Later ERR
                                    // replies in the same cycle do not set it again, and nothing
                                    // on this path clears it; only an OK reply resets lockedOut.
                                    if (errorCount == 3) {
                                        lockedOut = true;
                                        saveLoginStatus("ERROR");
                                    }

                                    String message = response.getString("message");
                                    try {
                                        AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
                                        alertDialog.setTitle("Info");
                                        alertDialog.setMessage(message);
                                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        try {
                                                            // This is a case-sensitive substring match on the
                                                            // server's text. Only messages containing it send
                                                            // the user to the store listing.
                                                            if (message.contains("update aplikasi")) {
                                                                String PCN = getPackageName();
                                                                Log.d("PCN", PCN);
                                                                try {
                                                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                                                            Uri.parse("market://details?id=" + PCN)));
                                                                } catch (android.content.ActivityNotFoundException anfe) {
                                                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                                                            Uri.parse("https://play.google.com/store/apps/details?id=" + PCN)));
                                                                }
                                                            }
                                                        } catch (Exception ex) {
                                                        }
                                                    }
                                                });
                                        alertDialog.show();
                                    } catch (Exception ex) {
                                        Log.d("MSGDLG", "Err Msg Dlg");
                                    }

                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error nih ", error.toString());

                dismissAlertDialog();

                // Messages are shown only for failures with no network response, and only when the
                // class matches exactly, so subclasses of these two errors show nothing. HTTP
                // error replies just dismiss the dialog.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        try {
                            Toast.makeText(LoginActivity.this, "Request Timeout!", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            Log.d("MSGDLG", "Err Msg Dlg");
                        }
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        try {
                            Toast.makeText(LoginActivity.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            Log.d("MSGDLG", "Err Msg Dlg");
                        }
                    }
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headerMap = new HashMap<>();
                // The dual-app flag is computed again each time headers are built, including on
                // retries.
                headerMap.put("multi-apps", String.valueOf(apiHelper.isDualApp(LoginActivity.this)));
                return headerMap;
            }

        };

        // Caching is off, so every login attempt reaches the server and is never answered from a
        // cached earlier reply.
        req.setShouldCache(false);
        queue.add(req);

    }

    /**
     * This opens CardAuth with the current field values, many of them still encrypted. The extras
     * username1 and userpss carry branchCode and deviceName. Fields that no reply has set yet go
     * through as null.
     */
    private void openCardAuth() {

        Intent i = new Intent(LoginActivity.this, CardAuth.class);
        i.putExtra("datafrom", "login_diff");
        i.putExtra("username1", branchCode);
        i.putExtra("username2", username);
        i.putExtra("userpss", deviceName);
        i.putExtra("resId", merchantId);
        i.putExtra("resBalance", balance);
        i.putExtra("resName", merchantName);
        i.putExtra("resNoHp", phoneNumber);
        i.putExtra("resPassword", password);
        i.putExtra("resEmail", merchantEmail);
        i.putExtra("resAddres", merchantAddress);
        i.putExtra("resPin", merchantPin);
        i.putExtra("resShopName", shopName);
        i.putExtra("resShopAddress", shopAddress);
        i.putExtra("resFotoPp", profilePhotoUrl);
        i.putExtra("resFotoTk", shopPhotoUrl);
        i.putExtra("cekData", "1");
        i.putExtra("product_update", "OK");
        i.putExtra("resCustBirthPlace", birthPlace);
        i.putExtra("resCustBirthDate", birthDate);
        i.putExtra("resCustNoKtp", ktpNumber);
        i.putExtra("resCustJenisKelamin", gender);
        i.putExtra("resCustPostalCode", postalCode);
        i.putExtra("resCustNoNpwp", npwpNumber);
        startActivity(i);
    }

    /**
     * The notification icon is shown while at least one row in tabel_notif has is_enable set to
     * 'TRUE', and hidden otherwise. Errors, including a missing table, are only logged.
     */
    private void checkNotifications() {

        Cursor statsCursor;
        try {
            statsCursor = database.rawQuery("SELECT * FROM tabel_notif WHERE is_enable ='TRUE'", null);
            statsCursor.getCount();
            if (statsCursor.getCount() > 0) {
                statsCursor.moveToPosition(0);
                try {
                    notifIcon.setVisibility(View.VISIBLE);
                    // The onclick flag is cleared before NotifList starts, so each time the flag
                    // is set it opens the list only once.
                    if (getApplication().getSharedPreferences("Notif_tp", MODE_PRIVATE).getBoolean("onclick", false)) {

                        SharedPreferences.Editor notifPref = getSharedPreferences("Notif_tp", MODE_PRIVATE).edit();
                        notifPref.putBoolean("onclick", false);
                        notifPref.commit();
                        Intent i = new Intent(LoginActivity.this, NotifList.class);
                        startActivity(i);
                    }
                } catch (Exception ex) {
                    try {
                        Log.d("NOTIF", "null reference notif");
                    } catch (Exception eo) {
                        Log.d("NOTIF", "tabel null");
                    }
                }

            } else {
                try {
                    notifIcon.setVisibility(View.GONE);
                } catch (Exception ex) {
                    try {
                        Log.d("NOTIF", "null reference notif");
                    } catch (Exception eo) {
                        Log.d("NOTIF", "tabel null");
                    }
                }
            }
        } catch (Exception e) {
            Log.d("NOTIF", "tabel null");
        }
    }

}
