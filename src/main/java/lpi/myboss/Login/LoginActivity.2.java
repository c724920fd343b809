package lpi.myboss.Login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputEditText;
import com.onesignal.f3_2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

import location.LocationCallbacks;
import app.util2.MerchantHelper;

/**
 * Login screen. It posts the credentials together with device identifiers to the password-login
 * endpoint, then stores the returned merchant profile in tabel_setting and the "MerchantInfo"
 * preferences.
 */
public class LoginActivity extends AppCompatActivity implements
        GoogleApiClient.c_2, f3_2,
        GoogleApiClient.b_2, LocationCallbacks {

    SQLiteDatabase database;
    Cursor cursor;
    Cursor queryCursor;
    String playerId;
    Cursor historyCursor;
    String custType;
    SharedPreferences prefs;
    String appVersion;
    String loginId;
    String merchantId;
    String loginToken;
    String merchantPhone;
    String merchantName;
    String merchantEmail;
    String merchantAddres;
    String merchantPin;
    String shopName;
    String shopAddress;
    String custAuthcard;
    GoogleApiClient googleApiClient;
    String shopPhotoUrl;
    String profilePhotoUrl;
    String level;
    String subdistId;
    String subdistName;
    private Button loginButton;
    String merchantIdLogin;
    String custTypeDaftar;
    String merchantNameLogin;
    String custLatitude;
    String downlinerId;
    String custLongitude;
    private TextView titleText;
    String downlinerName;
    private TextView footerText;
    String sessionMerchantId;
    Button button;
    String sessionMerchantName;
    String customerEmail;
    private TextInputEditText phoneInput;
    String sessionMerchantAddress;
    String ownerPin;
    String lastMessage;
    private TextInputEditText passwordInput;
    String merchantShopName;
    SharedPreferences merchantPrefs;
    String merchantShopAddress;
    MerchantHelper apiHelper;
    String resCustAuthcard;
    String startDate;
    String merchantToken;
    String expiryDate;
    String logoutTime;
    private String phoneNumber;
    String sessionPhone;
    private String password;
    String sessionAppVersion;
    String birthPlace;
    private String username;
    String birthDate;
    String ktpNumber;
    private String deviceId;
    String gender;
    String postalCode;
    String npwpNumber;
    int loginState;
    Boolean loginFlag;
    String versionKey;
    int errorCount;
    Boolean lockedOut;

    /**
     * Builds and sends the login POST. The response is handled asynchronously: status OK saves the
     * profile and continues with submitLogin, and status ERR updates the error counter and shows
     * the server message.
     */
    private void verifyLogin() {

        String deviceUniqueId = MerchantHelper.getUniqueId(this,"login");
        String appSignatureHash = MerchantHelper.getAppSignatureHash(this);


        this.apiHelper.setDataStringX(this, this.username);
        String requestCode = "";
        try {
            // If the certificate hash cannot be computed for any reason, the username is sent as
            // requestcode instead.
            requestCode = this.apiHelper.getCertificateHash(getPackageManager(), getPackageName(), deviceId);
        } catch (Exception e) {
            requestCode = this.username;
        }

        // The password is read from the field at send time, so the value sent is whatever the
        // field holds at this moment.
        this.password = this.passwordInput.getText().toString();


        showLoadingDialog();
        String deviceInfo = this.apiHelper.getDeviceInfo();
        String apiUrl = MerchantHelper.userPasswordLoginUrl;
          // A new Volley queue is created on every call.
          RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("requestcode", requestCode);
        requestParams.put("username", this.username);
        requestParams.put("password", this.password);
        requestParams.put("imei", this.apiHelper.getImei());
        requestParams.put("imei2", this.apiHelper.getImei());
        requestParams.put("guid", deviceUniqueId);
        requestParams.put("dtcsi", this.apiHelper.getSimSerial());
        requestParams.put("device_info", deviceInfo);
        requestParams.put("versionkey", this.versionKey);
        String logToken = "login_verify";
        requestParams.put("logtoken", logToken);
        requestParams.put("regId", this.playerId);
        requestParams.put("appsignature", appSignatureHash);
        requestParams.put("appVersion", "3.0.250219.0");
        String manufact =  Build.MANUFACTURER;
        String model =  Build.MODEL;
        String infoDevice =  manufact +"|" +model;
        requestParams.put("infoHp",  infoDevice);
        // Sent as maker|model|uuid, extending infoHp with the stored device UUID.
        String infoUuid = infoDevice + "|"+MerchantHelper.getDeviceUuid(this, "dev_uuid");
        requestParams.put("infoUuid",  infoUuid);

        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this,apiUrl), new JSONObject(requestParams), new Response.Listener<JSONObject>() {
            /**
             * Dipanggil saat response sukses.
             */
            @Override
            public void onResponse(JSONObject response) {
                // The log uses a copy, so removing the password here does not alter requestParams.
                HashMap<String, String> loggedParams = new HashMap<>(requestParams);
                loggedParams.remove("password");
                Log.d("REQUEST", loggedParams.toString());
                LoginActivity.this.dismissProgressDialog();
                try {
                    String status = response.getString("status");
                    JSONObject messageObj;
                    if (status.equals("OK")) {
                        LoginActivity.this.saveLoginStatus("OK");
                        LoginActivity.this.lockedOut = false;
                        LoginActivity.this.loginId = MerchantHelper.encryptString(LoginActivity.this, response.getString("id"));
                        messageObj = response.getJSONObject("message");

                        LoginActivity.this.merchantId = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("cust_no"));
                        LoginActivity.this.merchantPhone = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("cust_no_hp"));
                        LoginActivity.this.merchantName = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("cust_name"));
                        LoginActivity.this.merchantEmail = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("cust_email"));
                        LoginActivity.this.merchantAddres = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("cust_address"));

                    } else if (status.equals("ERR")) {
                        // errorCount runs 1..9 and then wraps to 0 instead of reaching 10. OK
                        // responses never reset it. From 0, the third ERR in a row locks out
                        // (count 3). Counting on, ERR number 10 wraps to 0 and number 13 reaches 3
                        // again.
                        if (LoginActivity.this.errorCount == 9) {
                            LoginActivity.this.errorCount = 0;
                        } else {
                            LoginActivity.this.errorCount++;
                        }

                        // The lockout and the saved "ERROR" status fire only when the count lands
                        // exactly on 3, not on every count of 3 or more.
                        if (LoginActivity.this.errorCount == 3) {
                            LoginActivity.this.lockedOut = true;
                            LoginActivity.this.saveLoginStatus("ERROR");
                        }

                        String message = response.getString("message");

                        try {
                            // A message containing "update aplikasi" gets a dialog that opens the
                            // store page. Every other message goes to the generic alert.
                            if (message.contains("update aplikasi")) {
                                AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
                                alertDialog.setTitle("Info");
                                alertDialog.setMessage(message);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        try {
                                            String packageName = LoginActivity.this.getPackageName();
                                            Log.d("PCN", packageName);
                                            try {
                                                // The market: scheme is tried first. When no
                                                // installed app handles it, the same page is opened
                                                // over https instead.
                                                LoginActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                            } catch (ActivityNotFoundException anfe) {

                                                LoginActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                alertDialog.show();
                            } else {
                                LoginActivity.this.apiHelper.showAlertDialog("INFO", message);
                            }
                        } catch (Exception e) {
                            Log.d("MSGDLG", "Err Msg Dlg");
                        }
                        // Both non-OK branches return, so only an OK status reaches the profile
                        // code below. These returns also let messageObj count as definitely
                        // assigned after this if/else.
                        return;
                    } else {
                        // Any status other than OK or ERR ends silently; the progress dialog has
                        // already been dismissed.
                        return;
                    }
                    try {
                        // This checks the already encrypted value. When the placeholder replaces
                        // it, the placeholder is stored as plain text while the neighbouring
                        // fields stay encrypted.
                        if (LoginActivity.this.merchantAddres == null || LoginActivity.this.merchantAddres.equals("null")) {
                            LoginActivity.this.merchantAddres = "Belum Menyimpan";
                        }
                    } catch (Exception e2) {
                        Log.e("DATA", "Err");
                    }
                    LoginActivity.this.merchantPin = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("cust_pin"));
                    LoginActivity.this.shopName = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("cust_nama_toko"));
                    LoginActivity.this.shopAddress = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("cust_address_toko"));
                    LoginActivity.this.birthPlace = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("cust_birth_place"));
                    try {
                        if (LoginActivity.this.birthPlace == null || LoginActivity.this.birthPlace.equals("null")) {
                            LoginActivity.this.birthPlace = "Belum Menyimpan";
                        }
                    } catch (Exception e3) {
                        Log.e("DATA", "Err");
                    }
                    LoginActivity.this.birthDate = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("cust_birth_date"));
                    try {
                        if (LoginActivity.this.birthDate == null || LoginActivity.this.birthDate.equals("null")) {
                            LoginActivity.this.birthDate = "Belum Menyimpan";
                        }
                    } catch (Exception e4) {
                        Log.e("DATA", "Err");
                    }
                    LoginActivity.this.ktpNumber = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("cust_no_ktp"));
                    try {
                        if (LoginActivity.this.ktpNumber == null || LoginActivity.this.ktpNumber.equals("null")) {
                            LoginActivity.this.ktpNumber = "Belum Menyimpan";
                        }
                    } catch (Exception e5) {
                        Log.e("DATA", "Err");
                    }
                    LoginActivity.this.gender = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("cust_jk"));
                    String typeDaftar = messageObj.getString("type_daftar");
                    LoginActivity.this.custTypeDaftar = MerchantHelper.encryptString(LoginActivity.this, typeDaftar);
                    LoginActivity.this.custLatitude = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("cust_latitude"));
                    LoginActivity.this.custLongitude = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("cust_longitude"));
                    LoginActivity.this.postalCode = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("cust_postal_code"));
                    LoginActivity.this.npwpNumber = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("cust_no_npwp"));
                    String statusSales = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("is_sales"));
                    LoginActivity.this.custAuthcard = "ok";
                    // Unlike the profile photo, the shop photo URL is kept as received, without
                    // base-URL replacement.
                    LoginActivity.this.shopPhotoUrl = messageObj.getString("cust_foto_toko");
                    LoginActivity.this.profilePhotoUrl = MerchantHelper.replaceBaseUrl(LoginActivity.this, messageObj.getString("cust_foto_profile"));
                    Log.d("cust_foto_profile", String.valueOf(LoginActivity.this.profilePhotoUrl));
                    try {
                        // The profile photo URL is saved only when it contains one of these two
                        // substrings. Otherwise it is just logged and any earlier "foto_profil"
                        // value stays.
                        if (LoginActivity.this.profilePhotoUrl.contains("exampleshop") || LoginActivity.this.profilePhotoUrl.contains("bersama")) {
                            // Mode 0 is MODE_PRIVATE; this is the same "MerchantInfo" file the
                            // session fields are written to below.
                            SharedPreferences.Editor editor = LoginActivity.this.getSharedPreferences("MerchantInfo", 0).edit();
                            editor.putString("foto_profil", MerchantHelper.encryptString(LoginActivity.this, LoginActivity.this.profilePhotoUrl));
                            editor.commit();
                        } else {
                            Log.e("USERACCOUNT", "FOTO NOT LOAD " + LoginActivity.this.profilePhotoUrl);
                        }
                    } catch (Exception e6) {
                        Log.e("LOGIN", "Login ");
                    }
                    LoginActivity.this.level = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("level"));
                    LoginActivity.this.subdistId = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("subdist_id"));
                    LoginActivity.this.subdistName = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("subdist_name"));
                    LoginActivity.this.merchantIdLogin = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("merchant_id"));
                    LoginActivity.this.merchantNameLogin = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("merchant_name"));
                    LoginActivity.this.downlinerId = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("downliner_id"));
                    LoginActivity.this.downlinerName = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("downliner_name"));
                    // Defaults to "false" when the response has no "rvw_ktp" key, so its absence
                    // does not abort the login.
                    String rvwKtp = "false";
                    try {
                        rvwKtp = messageObj.getString("rvw_ktp");
                    } catch (Exception e7) {
                    }
                    // The stored phone number comes from the input field, not from the server
                    // response.
                    String encryptedPhone = MerchantHelper.encryptString(LoginActivity.this, LoginActivity.this.phoneInput.getText().toString());
                    // The app version kept for the session is the versionKey sent with the
                    // request, not the hard-coded "appVersion" parameter.
                    LoginActivity.this.appVersion = LoginActivity.this.versionKey;
                    String merchantToken = messageObj.getString("token");
                    // level holds encrypted text, so it is decrypted back to the raw level code
                    // before the comparisons below.
                    LoginActivity.this.custType = MerchantHelper.decryptString(LoginActivity.this, LoginActivity.this.level);
                    String encryptedUpliner = MerchantHelper.encryptString(LoginActivity.this, "Example Service Partner");
                    // Levels 0 and 1 store the same fixed encrypted text as upliner. Level 2
                    // stores the sub-district name and level 3 the merchant name. Any other level
                    // leaves the upliner row unchanged.
                    if (LoginActivity.this.custType.equals("0")) {
                        LoginActivity.this.database.execSQL("UPDATE tabel_setting SET text1='" + encryptedUpliner + "' WHERE kode ='upliner'");
                    } else if (LoginActivity.this.custType.equals("1")) {
                        LoginActivity.this.database.execSQL("UPDATE tabel_setting SET text1='" + encryptedUpliner + "' WHERE kode ='upliner'");
                    } else if (LoginActivity.this.custType.equals("2")) {
                        // Single quotes are doubled so the name fits inside a quoted SQL literal,
                        // e.g. a'b becomes a''b.
                        String subdistNameEscaped = LoginActivity.this.subdistName;
                        if (LoginActivity.this.subdistName.contains("'")) {
                            subdistNameEscaped = LoginActivity.this.subdistName.replaceAll("'", "''");
                        }
                        LoginActivity.this.database.execSQL("UPDATE tabel_setting SET text1='" + subdistNameEscaped + "' WHERE kode ='upliner'");
                    } else if (LoginActivity.this.custType.equals("3")) {
                        String merchantNameEscaped = LoginActivity.this.merchantNameLogin;
                        if (LoginActivity.this.merchantNameLogin.contains("'")) {
                            merchantNameEscaped = LoginActivity.this.merchantNameLogin.replaceAll("'", "''");
                        }
                        LoginActivity.this.database.execSQL("UPDATE tabel_setting SET text1='" + merchantNameEscaped + "' WHERE kode ='upliner'");
                    }
                    // These are UPDATEs only. Each kode row must already exist in tabel_setting,
                    // because an UPDATE that matches no row changes nothing and raises no error.
                    LoginActivity.this.database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='level'", new Object[]{LoginActivity.this.level});
                    LoginActivity.this.database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='subdist_id'", new Object[]{LoginActivity.this.subdistId});
                    String subdistNameEscaped = LoginActivity.this.subdistName;
                    if (LoginActivity.this.subdistName.contains("'")) {
                        subdistNameEscaped = LoginActivity.this.subdistName.replaceAll("'", "''");
                    }
                    LoginActivity.this.database.execSQL("UPDATE tabel_setting SET text1='" + subdistNameEscaped + "' WHERE kode ='subdist_name'");
                    LoginActivity.this.database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='merchant_id'", new Object[]{LoginActivity.this.merchantIdLogin});
                    String merchantNameEscaped = LoginActivity.this.merchantNameLogin;
                    if (LoginActivity.this.merchantNameLogin.contains("'")) {
                        merchantNameEscaped = LoginActivity.this.merchantNameLogin.replaceAll("'", "''");
                    }
                    LoginActivity.this.database.execSQL("UPDATE tabel_setting SET text1='" + merchantNameEscaped + "' WHERE kode ='merchant_name'");
                    LoginActivity.this.database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='downliner_id'", new Object[]{LoginActivity.this.downlinerId});
                    String downlinerNameEscaped = LoginActivity.this.downlinerName;
                    if (LoginActivity.this.downlinerName.contains("'")) {
                        downlinerNameEscaped = LoginActivity.this.downlinerName.replaceAll("'", "''");
                    }
                    LoginActivity.this.database.execSQL("UPDATE tabel_setting SET text1='" + downlinerNameEscaped + "' WHERE kode ='downliner_name'");

                    // one year from now
                    DateFormat expiryFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Calendar expiryCalendar = Calendar.getInstance();
                    expiryCalendar.setTime(new Date());
                    // Calendar.add rolls the higher fields over as needed, e.g. a 29 February date
                    // plus one year gives 28 February.
                    expiryCalendar.add(Calendar.YEAR, 1);
                    String expiryTime = expiryFormat.format(expiryCalendar.getTime());

                    // three hours from now
                    DateFormat logoutFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Calendar logoutCalendar = Calendar.getInstance();
                    logoutCalendar.setTime(new Date());
                    // Adding 3 hours to 22:30 gives 01:30 on the next day.
                    logoutCalendar.add(Calendar.HOUR, 3);
                    String logoutTimeText = logoutFormat.format(logoutCalendar.getTime());

                    LoginActivity.this.sessionMerchantId = LoginActivity.this.merchantId;
                    LoginActivity.this.sessionMerchantName = LoginActivity.this.merchantName;
                    LoginActivity.this.customerEmail = LoginActivity.this.merchantEmail;
                    LoginActivity.this.sessionMerchantAddress = LoginActivity.this.merchantAddres;
                    LoginActivity.this.ownerPin = LoginActivity.this.merchantPin;
                    LoginActivity.this.merchantShopName = LoginActivity.this.shopName;
                    LoginActivity.this.merchantShopAddress = LoginActivity.this.shopAddress;
                    LoginActivity.this.resCustAuthcard = LoginActivity.this.custAuthcard;
                    LoginActivity.this.merchantToken = merchantToken;
                    LoginActivity.this.expiryDate = expiryTime;
                    LoginActivity.this.logoutTime = logoutTimeText;
                    LoginActivity.this.sessionPhone = encryptedPhone;
                    LoginActivity.this.sessionAppVersion = LoginActivity.this.appVersion;
                    LoginActivity.this.merchantPrefs = LoginActivity.this.getSharedPreferences("MerchantInfo", 0);
                    SharedPreferences.Editor merchantPrefsEditor = LoginActivity.this.merchantPrefs.edit();
                    merchantPrefsEditor.putString("merchantId", LoginActivity.this.merchantId);
                    merchantPrefsEditor.putString("merchantName", LoginActivity.this.merchantName);
                    merchantPrefsEditor.putString("merchantEmail", LoginActivity.this.merchantEmail);
                    merchantPrefsEditor.putString("merchantAddres", LoginActivity.this.merchantAddres);
                    merchantPrefsEditor.putString("merchantPin", LoginActivity.this.merchantPin);
                    merchantPrefsEditor.putString("merchantShopName", LoginActivity.this.shopName);
                    merchantPrefsEditor.putString("merchantShopAddress", LoginActivity.this.shopAddress);
                    merchantPrefsEditor.putString("resCustAuthcard", LoginActivity.this.custAuthcard);
                    merchantPrefsEditor.putString("merchantToken", merchantToken);
                    merchantPrefsEditor.putString("noHp", encryptedPhone);
                    merchantPrefsEditor.putString("appVersion", LoginActivity.this.appVersion);
                    merchantPrefsEditor.putString("merchantCustTypeDaftar", LoginActivity.this.custTypeDaftar);
                    merchantPrefsEditor.putString("merchantCustLatitude", LoginActivity.this.custLatitude);
                    merchantPrefsEditor.putString("merchantCustLongitude", LoginActivity.this.custLongitude);
                    merchantPrefsEditor.putString("merchantCustStatusSales", statusSales);
                    merchantPrefsEditor.putString("review_ktp", rvwKtp);
                    merchantPrefsEditor.putString("cust_type_daftar", typeDaftar);
                    // commit() writes synchronously, so the values are on disk before submitLogin
                    // runs.
                    merchantPrefsEditor.commit();
                    // The state is set before submitLogin is called.
                    LoginActivity.this.loginState = 1;
                    LoginActivity.this.submitLogin();
                } catch (JSONException e8) {
                    e8.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {
            /**
             * Dipanggil saat terjadi error Volley.
             */
            @Override
            public void onErrorResponse(VolleyError error) {
                LoginActivity.this.dismissProgressDialog();
                // Only errors without an HTTP response get a dialog, and only for timeouts and
                // lost connections. Server error responses and other error types just dismiss the
                // progress dialog.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        LoginActivity.this.apiHelper.showAlertDialog("INFO", "Request Timeout!");
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        // SDK 26 is Android 8.0; older devices get a longer message.
                        if (Build.VERSION.SDK_INT >= 26) {
                            LoginActivity.this.apiHelper.showAlertDialog("INFO", "Cek Koneksi Anda!");
                        } else {
                            LoginActivity.this.apiHelper.showAlertDialog("INFO", "Device Anda tidak dapat mengakses koneksi kami, silahkan untuk menghubingi pihak bersama");
                        }
                    }
                }
            }
        });
        // Caching is off, so every login attempt reaches the server.
        jsonRequest.setShouldCache(false);
        requestQueue.add(jsonRequest);

          }

    /**
     * Probes for tabel_temp_trans by selecting from it. rawQuery throws when the table is missing,
     * so the CREATE runs only in the catch.
     */
    private void ensureTempTransTable() {
        try {
            Cursor c = this.database.rawQuery("SELECT * FROM tabel_temp_trans", null);
            if (c != null) { // table exists
                if (c.getCount() > 0) {
                    Log.d("ADD_TABLE", "Table tabel_temp_trans doesn't exist without data");
                } else {
                    Log.d("ADD_TABLE", "Table tabel_temp_trans exist with data");
                }
                // The probe cursor is closed whether the table holds rows or not.
                c.close();
            } else {
                Log.d("ADD_TABLE", "Table tabel_temp_trans doesn't exist ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ADD_TABLE", "Table doesn't exist : " + e.getMessage());
            // The datetime column defaults to a fixed timestamp when no value is given.
            this.database.execSQL("CREATE TABLE tabel_temp_trans (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,nomor_pelanggan VARCHAR,productcode VARCHAR,datetime DATETIME DEFAULT '2017-01-01 01:01:01')");
            Log.d("ADD_TABLE", "Table tabel_temp_trans created");
        }
    }


    private void requestLocationPermission() {
        // Request code 1 identifies this request in the permission result callback. Coarse and
        // fine location are requested together.
        int LOCATION_REQUEST_CODE = 1;
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                LOCATION_REQUEST_CODE);
    }
}
