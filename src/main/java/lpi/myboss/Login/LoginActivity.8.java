package lpi.myboss.Login;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputEditText;
import com.onesignal.f3_2;
import java.util.HashMap;
import lpi.myboss.R;
import lpi.myboss.Register.Registration;
import lpi.myboss.Register.SyaratDanKetentuan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;
import app.util2.WhitelistChecker;
import app.network.TpRequest;
import app.misi2.QuestionStore;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import sync.DataSyncHelper;
import z5.Task;
import z5.f_2;

public class LoginActivity extends AppCompatActivity
        implements GoogleApiClient.c_2, f3_2, GoogleApiClient.b_2, m5.e_2 {
    private DataSyncHelper authApi;
    Cursor userCursor;
    SQLiteDatabase database;
    Cursor menuCursor;
    String emailAddress;
    Cursor deviceCursor;
    SharedPreferences settings;
    String loginNoHp;
    String balance;
    String merchantId;
    String savedUsername;
    String savedPassword;
    String merchantName;
    String merchantEmail;
    String merchantAddress;
    String merchantPin;
    String shopName;
    String shopAddress;
    String custAuthcard;
    String shopPhotoUrl;
    private z6.b_2 appUpdateManager;
    String profilePhotoUrl;
    String companyCode;
    private Button button;
    private ImageView logoImage;
    private TextView headerText;
    private TextView registerText;
    String sessionMerchantId;
    Button registerButton;
    private TextView helpText;
    String sessionMerchantName;
    String sessionMerchantEmail;
    private TextInputEditText emailInput;
    String sessionMerchantAddress;
    String sessionMerchantPin;
    private TextInputEditText passwordInput;
    String sessionShopName;
    SharedPreferences merchantPrefs;
    String sessionShopAddress;
    String latitude;
    MerchantHelper apiHelper;
    String sessionAuthCard;
    String longitude;
    String merchantToken;
    private Location lastLocation;
    WhitelistChecker apiClient;
    String sessionTime;
    private m5.b_2 locationClient;
    String sessionAdsSuccess;
    private String phoneNumber;
    String sessionNoHp;
    private String password;
    String sessionAppVersion;
    String birthPlace;
    private String username;
    String birthDate;
    TextView footerText;
    private String deviceId;
    String ktpNumber;
    private String deviceName;
    String gender;
    private int loginAttempts;
    String postalCode;
    String npwpNumber;
    Cursor printerCursor;
    String versionKey;

    /**
     * Posts the stored merchant identifiers and the decrypted loginNoHp to rekeningMobileUrl.
     * custAuthcard must be set before a successful response arrives, because equals is called on
     * it directly.
     */
    private void submitLogin() {
        HashMap<String, String> loginParams = new HashMap<>();
        loginParams.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        loginParams.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        loginParams.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        loginParams.put("guid", MerchantHelper.getUniqueId(this, "-"));
        loginParams.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        loginParams.put("noHp", MerchantHelper.decryptString(this, loginNoHp));
        loginParams.put("data_scan", "nom2m");
        loginParams.put("appVersion", "3.0.250219.0");
        TpRequest.send(this, MerchantHelper.rekeningMobileUrl, loginParams, MerchantHelper.getMerchantData(this, "tn"), "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Dismissing first means every later path, including a JSONException, leaves
                    // no loading dialog open.
                    LoginActivity.this.dismissAlertDialog();
                    String status = response.getString("status");
                    if (status.equals("OK")) {
                        JSONObject message = response.getJSONObject("message");
                        String balance = message.getString("saldo");
                        LoginActivity.this.balance = balance;
                        String customerNo = MerchantHelper.encryptString(LoginActivity.this, message.getString("cust_no"));
                        String customerName = MerchantHelper.encryptString(LoginActivity.this, message.getString("cust_name"));
                        MerchantHelper.encryptString(LoginActivity.this, message.getString("cust_no_hp"));
                        LoginActivity loginActivity = LoginActivity.this;
                        // The stored noHp is the encrypted phoneNumber the user logged in with,
                        // not the number returned by the server.
                        String customerNoHp = MerchantHelper.encryptString(loginActivity, loginActivity.phoneNumber);
                        LoginActivity loginActivity2 = LoginActivity.this;
                        loginActivity2.merchantPrefs = loginActivity2.getSharedPreferences("MerchantInfo", 0);
                        SharedPreferences.Editor infoEditor = LoginActivity.this.merchantPrefs.edit();
                        infoEditor.putString("merchantId", customerNo);
                        infoEditor.putString("merchantName", customerName);
                        infoEditor.putString("noHp", customerNoHp);
                        infoEditor.putString("balance", balance);
                        // commit writes synchronously, so these four values are on disk before the
                        // "ok" branch rewrites the same keys.
                        infoEditor.commit();
                        LoginActivity loginActivity4 = LoginActivity.this;
                        // From here phoneNumber and password hold their encrypted forms. CardAuth
                        // receives these forms as resNoHp and resPassword.
                        loginActivity4.phoneNumber = MerchantHelper.encryptString(loginActivity4, loginActivity4.phoneNumber);
                        LoginActivity loginActivity5 = LoginActivity.this;
                        loginActivity5.password = MerchantHelper.encryptString(loginActivity5, loginActivity5.password);
                        // "ok" means the session values gathered earlier overwrite the merchantId,
                        // merchantName and noHp just written, mark merchantSession true and then
                        // send the registration id. Nothing is shown to the user in this branch.
                        if (LoginActivity.this.custAuthcard.equals("ok")) {
                            LoginActivity loginActivity6 = LoginActivity.this;
                            loginActivity6.merchantPrefs = loginActivity6.getSharedPreferences("MerchantInfo", 0);
                            SharedPreferences.Editor editor = LoginActivity.this.merchantPrefs.edit();
                            editor.putString("merchantId", LoginActivity.this.sessionMerchantId);
                            editor.putString("merchantName", LoginActivity.this.sessionMerchantName);
                            editor.putString("merchantEmail", LoginActivity.this.sessionMerchantEmail);
                            // Key names such as "merchantAddres" are the stored keys as they
                            // stand. Renaming one leaves the value written under the old key
                            // unreadable under the new one.
                            editor.putString("merchantAddres", LoginActivity.this.sessionMerchantAddress);
                            editor.putString("merchantPin", LoginActivity.this.sessionMerchantPin);
                            editor.putString("merchantShopName", LoginActivity.this.sessionShopName);
                            editor.putString("merchantShopAddress", LoginActivity.this.sessionShopAddress);
                            editor.putString("resCustAuthcard", LoginActivity.this.sessionAuthCard);
                            editor.putString("merchantToken", LoginActivity.this.merchantToken);
                            editor.putBoolean("merchantSession", true);
                            editor.putString("merchantSessionTime", LoginActivity.this.sessionTime);
                            editor.putString("sessionAdsSuccess", LoginActivity.this.sessionAdsSuccess);
                            editor.putString("noHp", LoginActivity.this.sessionNoHp);
                            editor.putString("appVersion", LoginActivity.this.sessionAppVersion);
                            editor.commit();
                            LoginActivity.this.sendRegistrationId();
                            return;
                        }
                        // "diff" keeps the text typed into both inputs and opens card
                        // authorization without starting CardAuth here.
                        if (LoginActivity.this.custAuthcard.equals("diff")) {
                            LoginActivity loginActivity8 = LoginActivity.this;
                            loginActivity8.savedUsername = loginActivity8.emailInput.getText().toString();
                            LoginActivity loginActivity9 = LoginActivity.this;
                            loginActivity9.savedPassword = loginActivity9.passwordInput.getText().toString();
                            LoginActivity.this.openCardAuth();
                            return;
                        }
                        // Any other custAuthcard value starts CardAuth with the full profile.
                        // username1 is the typed text and username2 is the username field. The
                        // balance passed on is the one from this response.
                        Intent intent = new Intent(LoginActivity.this, CardAuth.class);
                        intent.putExtra("datafrom", "login");
                        intent.putExtra("username1", LoginActivity.this.emailInput.getText().toString());
                        intent.putExtra("username2", LoginActivity.this.username);
                        intent.putExtra("userpss", LoginActivity.this.passwordInput.getText().toString());
                        intent.putExtra("resId", LoginActivity.this.merchantId);
                        intent.putExtra("resBalance", balance);
                        intent.putExtra("resName", LoginActivity.this.merchantName);
                        intent.putExtra("resNoHp", LoginActivity.this.phoneNumber);
                        intent.putExtra("resPassword", LoginActivity.this.password);
                        intent.putExtra("resEmail", LoginActivity.this.merchantEmail);
                        intent.putExtra("resAddres", LoginActivity.this.merchantAddress);
                        intent.putExtra("resPin", LoginActivity.this.merchantPin);
                        intent.putExtra("resShopName", LoginActivity.this.shopName);
                        intent.putExtra("resShopAddress", LoginActivity.this.shopAddress);
                        intent.putExtra("resFotoPp", LoginActivity.this.profilePhotoUrl);
                        intent.putExtra("resFotoTk", LoginActivity.this.shopPhotoUrl);
                        intent.putExtra("cekData", "1");
                        intent.putExtra("product_update", "OK");
                        intent.putExtra("resCustBirthPlace", LoginActivity.this.birthPlace);
                        intent.putExtra("resCustBirthDate", LoginActivity.this.birthDate);
                        intent.putExtra("resCustNoKtp", LoginActivity.this.ktpNumber);
                        intent.putExtra("resCustJenisKelamin", LoginActivity.this.gender);
                        intent.putExtra("resCustPostalCode", LoginActivity.this.postalCode);
                        intent.putExtra("resCustNoNpwp", LoginActivity.this.npwpNumber);
                        LoginActivity.this.startActivity(intent);
                    } else if (status.equals("ERR")) {
                        // ERR expects message to be a JSON array. A plain string there throws and
                        // is only printed.
                        new MerchantHelper(LoginActivity.this).showErrorArray(response.getJSONArray("message"));
                    } else {
                        try {
                            // Duration 1 is Toast.LENGTH_LONG.
                            Toast.makeText(LoginActivity.this, "Error with code ###", 1).show();
                        } catch (Exception e) {
                            Log.d("MSGDLG", "Err Msg Dlg");
                        }
                    }
                } catch (JSONException e3) {
                    // A malformed response is only printed. The dialog is already gone and the
                    // user sees no message.
                    e3.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject response) {
                LoginActivity.this.dismissAlertDialog();
                Log.d("RES_SFA", "errorData saldo " + response.toString());
                try {
                    if (response.getString("status").equals("ERR")) {
                        String errorMessage = response.getString("message");
                        // The error message can be a JSON array sent as text or a plain sentence,
                        // and a "[" anywhere in it decides which one it is treated as.
                        if (errorMessage.contains("[")) {
                            new MerchantHelper(LoginActivity.this).showErrorArray(new JSONArray(errorMessage));
                        } else {
                            try {
                                Toast.makeText(LoginActivity.this, errorMessage, 1).show();
                            } catch (Exception e) {
                                Log.d("MSGDLG", "Err Msg Dlg");
                            }
                        }
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    // Reached when status is missing or the array text does not parse. The raw
                    // message is shown as-is.
                    Toast.makeText(LoginActivity.this.getApplicationContext(), response.optString("message"), 1).show();
                }
            }
        });
    }

    // Uses the cached login parameters to decide whether the multi-app and rooted-device rules block the login.
    private void checkAppSecurity(String cacheFileName) {
        String resultMessage;
        String alertMessage;
        // Each rule is read in order, APP_MULTI and then ROOT_DEVICE. LOGIN false turns the rule
        // off, X true lets it pass, and anything else shows that rule's POPUP text and stops. ACT
        // only changes the log line. For example, APP_MULTI with LOGIN true and X false shows the
        // APP_MULTI popup, and ROOT_DEVICE is never read.
        if (this.apiClient.checkWhitelist(this, "APP_MULTI", "LOGIN", cacheFileName)) {
            Log.d("CHECKAPP", "APP_MULTI 1 login true");
            if (!this.apiClient.checkWhitelist(this, "APP_MULTI", "X", cacheFileName)) {
                if (this.apiClient.checkWhitelist(this, "APP_MULTI", "ACT", cacheFileName)) {
                    resultMessage = "APP_MULTI 3 act true";
                } else {
                    resultMessage = "APP_MULTI 4 act false";
                }
                Log.d("CHECKAPP", resultMessage);
                alertMessage = this.apiClient.readDataParameters(this, "APP_MULTI", "POPUP", cacheFileName);
                this.apiHelper.showAlertDialog("INFO", alertMessage);
                return;
            }
            Log.d("CHECKAPP", "APP_MULTI 2 x true");
            if (!this.apiClient.checkWhitelist(this, "ROOT_DEVICE", "LOGIN", cacheFileName)) {
                Log.d("CHECKAPP", "ROOT_DEVICE 6 login false then by pass");
                launchLoginFlow();
                return;
            }
            Log.d("CHECKAPP", "ROOT_DEVICE 1 login true");
            if (!this.apiClient.checkWhitelist(this, "ROOT_DEVICE", "X", cacheFileName)) {
                Log.d("CHECKAPP", "ROOT_DEVICE 3 X false");
                if (this.apiClient.checkWhitelist(this, "ROOT_DEVICE", "ACT", cacheFileName)) {
                    resultMessage = "ROOT_DEVICE 4 act true";
                } else {
                    resultMessage = "ROOT_DEVICE 5 act false";
                }
                Log.d("CHECKAPP", resultMessage);
                alertMessage = this.apiClient.readDataParameters(this, "ROOT_DEVICE", "POPUP", cacheFileName);
                this.apiHelper.showAlertDialog("INFO", alertMessage);
                return;
            }
            Log.d("CHECKAPP", "ROOT_DEVICE 2 X true");
            launchLoginFlow();
        } else
            {
            Log.d("CHECKAPP", "APP_MULTI 1 login false");
            if (!this.apiClient.checkWhitelist(this, "ROOT_DEVICE", "LOGIN", cacheFileName)) {
                Log.d("CHECKAPP", "ROOT_DEVICE 5 login false");
                launchLoginFlow();
                return;
            }
            Log.d("CHECKAPP", "ROOT_DEVICE 1 login true");
            if (!this.apiClient.checkWhitelist(this, "ROOT_DEVICE", "X", cacheFileName)) {
                if (this.apiClient.checkWhitelist(this, "ROOT_DEVICE", "ACT", cacheFileName)) {
                    resultMessage = "ROOT_DEVICE 3 act true";
                } else {
                    resultMessage = "ROOT_DEVICE 4 act false";
                }
                Log.d("CHECKAPP", resultMessage);
                alertMessage = this.apiClient.readDataParameters(this, "ROOT_DEVICE", "POPUP", cacheFileName);
                this.apiHelper.showAlertDialog("INFO", alertMessage);
                return;
            }
            Log.d("CHECKAPP", "ROOT_DEVICE 2 x true then by pass");
            launchLoginFlow();
        }
    }

    /**
     * Takes the task from appUpdateManager.a(). Success goes to startImmediateUpdate and failure
     * to handleLoginError. An exception while registering the listeners is swallowed.
     */
    private void fetchAuthToken() {
        try {
            LoginActivity thisActivity = this;
            this.appUpdateManager.a().i(result -> {
                thisActivity.startImmediateUpdate(result);
            }).f(error -> {
                thisActivity.handleLoginError(error);
            });
        } catch (Exception e) {
        }
    }

    /**
     * url_access defaults to true when never stored. Only the "help" action opens the dialog, with
     * its arguments swapped by state. Every other action only logs, and the stored flag is not
     * changed here.
     */
    private void toggleSecureUrl(String action) {
        boolean urlAccess = getSharedPreferences("TokoPintar", 0).getBoolean("url_access", true);
        Log.d("URL_TP", "secure status : " + urlAccess);
        if (urlAccess) {
            Log.d("URL_TP", new StringBuilder().append("secure open : ").append(urlAccess).toString());
            if (action.equals("help")) {
                showSecureConnectionDialog("OPEN", "CLOSE");
                return;
            }
            return;
        }
        Log.d("URL_TP", new StringBuilder().append("update secure close to open : ").append(urlAccess).toString());
        if (action.equals("help")) {
            showSecureConnectionDialog("CLOSE", "OPEN");
        }
    }

    /**
     * Registration opens only through SETUJU. The dialog can be cancelled, so back or BATAL closes
     * it without registering.
     */
    private void showTermsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.pernyataan_syarat_dan_ketentuan, null);
        builder.setCancelable(true);
        builder.setTitle("Syarat Penggunaan dan Kebijakan Privasi");
        TextView statementText = (TextView) dialogView.findViewById(R.id.text);
        TextView syaratUrl = (TextView) dialogView.findViewById(R.id.text_syarat);
        TextView kebijSyarat = (TextView) dialogView.findViewById(R.id.text_kebijakan);
        syaratUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(LoginActivity.this, SyaratDanKetentuan.class);
                intent1.putExtra("title", "Syarat Penggunaan");
                intent1.putExtra("link", "https://www.shop.example/pages/terms-and-conditions");
                LoginActivity.this.startActivity(intent1);
            }
        });
        kebijSyarat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(LoginActivity.this, SyaratDanKetentuan.class);
                intent1.putExtra("title", "Kebijakan Privasi");
                intent1.putExtra("link", "https://www.shop.example/pages/privacy-and-policy");
                LoginActivity.this.startActivity(intent1);
            }
        });
        builder.setView(dialogView);
        builder.setPositiveButton("SETUJU", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginActivity.this.startActivity(new Intent(LoginActivity.this, Registration.class));
            }
        });
        builder.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Reads column 1 of the first printer row. Only the exact value "Bluetooth Ptinter" is
     * rewritten to "BlueTooth Printer", and any other value is left as it is.
     */
    private void fixPrinterSetting() {
        this.printerCursor = this.database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='printer'", null);
        if (this.printerCursor.getCount() > 0) {
            this.printerCursor.moveToPosition(0);
            if (this.printerCursor.getString(1).equals("Bluetooth Ptinter")) {
                this.database.execSQL("UPDATE tabel_setting SET text1='BlueTooth Printer' WHERE kode ='printer'");
                return;
            }
            return;
        }
        try {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this, "Printer name not found", 0).show();
        } catch (Exception e) {
            Log.d("MSGDLG", "Err Msg Dlg");
        }
        this.database.execSQL("UPDATE tabel_setting SET text1='BlueTooth Printer' WHERE kode ='printer'");
    }

    /**
     * The permission request happens only when both fine and coarse location are denied, and
     * either grant is enough to continue. After requesting, the method returns without fetching,
     * so a location needs another call once permission is granted.
     */
    private void requestLocation() {
        try {
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0 && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                // Below API 23 with no permission, nothing is requested and no location is read.
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 101);
                    return;
                }
                return;
            }
        } catch (Exception e) {
            Log.d("TEST", e.toString());
        }
        this.locationClient.A().b(this, new f_2<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                String testLokasi;
                // On failure or a null location, latitude and longitude keep their previous
                // values. "0,0" is only log text.
                if (!task.s() || task.o() == null) {
                    Log.e("LOKASI", "no location detected");
                    Log.w("LOKASI", "getLastLocation:exception", task.n());
                    testLokasi = "0,0";
                } else {
                    LoginActivity.this.lastLocation = task.o();
                    LoginActivity loginActivity = LoginActivity.this;
                    loginActivity.latitude = String.valueOf(loginActivity.lastLocation.getLatitude());
                    LoginActivity loginActivity2 = LoginActivity.this;
                    loginActivity2.longitude = String.valueOf(loginActivity2.lastLocation.getLongitude());
                    testLokasi = "Last Know Good Location " + LoginActivity.this.latitude + "," + LoginActivity.this.longitude;
                }
                Log.d("LOKASI", testLokasi);
            }
        });
    }

    /**
     * Inserts each of four wallet menu rows only when its lookup finds none, so repeated runs add
     * no duplicates. The first row is matched by nama and the rest by icon. The kode values run
     * from 0 to 3.
     */
    private void seedDompetMenu() {
        String str;
        Cursor cDompetMenu = this.database.rawQuery("SELECT * FROM tabel_dompet_menu WHERE nama ='Topup Saldo'", null);
        if (cDompetMenu.getCount() > 0) {
            cDompetMenu.moveToPosition(0);
            str = "tabel_dompet_menu Topup Saldo ada";
        } else {
            Log.d("DompetMenu", "tabel_dompet_menu Topup Saldo insert");
            ContentValues aData = new ContentValues();
            aData.put("kode", "0");
            aData.put("nama", "Topup Saldo");
            aData.put("info", "Topup Saldo");
            aData.put("icon", "dompet_menu_topup_saldo");
            // insert returns the new row id, or -1 on failure, and that value is only logged.
            str = "tabel_dompet_menu Topup Saldo insert id " + String.valueOf(this.database.insert("tabel_dompet_menu", null, aData));
        }
        Log.d("DompetMenu", str);
        Cursor cDompetMenu2 = this.database.rawQuery("SELECT * FROM tabel_dompet_menu WHERE icon ='dompet_menu_dana_landing'", null);
        if (cDompetMenu2.getCount() > 0) {
            cDompetMenu2.moveToPosition(0);
            str = "tabel_dompet_menu Limit Kredit ada";
        } else {
            Log.d("DompetMenu", "tabel_dompet_menu Limit Kredit insert");
            ContentValues aData2 = new ContentValues();
            aData2.put("kode", "1");
            aData2.put("nama", "Limit Kredit");
            aData2.put("info", "Limit Kredit");
            aData2.put("icon", "dompet_menu_dana_landing");
            str = "tabel_dompet_menu Limit Kredit insert id " + String.valueOf(this.database.insert("tabel_dompet_menu", null, aData2));
        }
        Log.d("DompetMenu", str);
        Cursor cDompetMenu3 = this.database.rawQuery("SELECT * FROM tabel_dompet_menu WHERE icon ='dompet_menu_topup_saldo_direct_transfer'", null);
        if (cDompetMenu3.getCount() > 0) {
            cDompetMenu3.moveToPosition(0);
            str = "tabel_dompet_menu dompet_menu_topup_saldo_direct_transfer ada";
        } else {
            Log.d("DompetMenu", "tabel_dompet_menu dompet_menu_topup_saldo_direct_transfer insert");
            ContentValues aData3 = new ContentValues();
            aData3.put("kode", "2");
            aData3.put("nama", "Top Up Bank Mayora");
            aData3.put("info", "Top Up Bank Mayora");
            aData3.put("icon", "dompet_menu_topup_saldo_direct_transfer");
            str = "tabel_dompet_menu Direct insert id " + String.valueOf(this.database.insert("tabel_dompet_menu", null, aData3));
        }
        Log.d("DompetMenu", str);
        Cursor cDompetMenu4 = this.database.rawQuery("SELECT * FROM tabel_dompet_menu WHERE icon ='dompet_menu_topup_saldo_va'", null);
        if (cDompetMenu4.getCount() > 0) {
            cDompetMenu4.moveToPosition(0);
            str = "tabel_dompet_menu dompet_menu_topup_saldo_va ada";
        } else {
            Log.d("DompetMenu", "tabel_dompet_menu dompet_menu_topup_saldo_va insert");
            ContentValues aData4 = new ContentValues();
            aData4.put("kode", "3");
            aData4.put("nama", "Top Up Virtual Account");
            aData4.put("info", "Top Up Virtual Account");
            aData4.put("icon", "dompet_menu_topup_saldo_va");
            str = "tabel_dompet_menu dompet_menu_topup_saldo_va insert id " + String.valueOf(this.database.insert("tabel_dompet_menu", null, aData4));
        }
        Log.d("DompetMenu", str);
    }

    /**
     * Fetches the login parameters for versionKey. On OK the whole response is written to the
     * cache file before checkAppSecurity runs, because the checks read that same file by name. ERR
     * only shows a retry alert. Any other status, a JSONException or a network error falls back to
     * saveLoginParameters.
     */
    private void loadLoginParameters() {
        // Every callback path below dismisses this dialog before doing anything else.
        showCancelableLoadingDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("custNo", "C100000000");
        params.put("versionkey", this.versionKey);
        TpRequest.send(this, MerchantHelper.settingsParameterUrl, params, "NULL", "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    LoginActivity.this.dismissAlertDialog();
                    String status = response.getString("status");
                    if (status.equals("OK")) {
                        try {
                            String dataString = String.valueOf(response);
                            // The file name written here must match the name passed to
                            // checkAppSecurity on the next line.
                            QuestionStore.writeFile(LoginActivity.this, "tokopintar_parameters_login", dataString);
                            LoginActivity.this.checkAppSecurity("tokopintar_parameters_login");
                        } catch (Exception e) {
                            Log.d("LOG_APPS", " EXP " + e.toString());
                            LoginActivity.this.apiHelper.showAlertDialog("INFO", "Silahkan Coba Kembali");
                        }
                    } else if (status.equals("ERR")) {
                        Log.d("LOG_APPS", "getDataParameters : 5, data_string_get FALSE esle");
                        LoginActivity.this.apiHelper.showAlertDialog("INFO", "Silahkan Coba Kembali");
                    } else {
                        Log.d("LOG_APPS", "getDataParameters : 5, data_string_get FALSE esle");
                        LoginActivity.this.saveLoginParameters();
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    Log.d("LOG_APPS", "getDataParameters : 6, data_string_get FALSE JSONException " + e2.toString());
                    LoginActivity.this.saveLoginParameters();
                }
            }

            @Override
            public void onError(JSONObject response) {
                LoginActivity.this.dismissAlertDialog();
                LoginActivity.this.saveLoginParameters();
            }
        });
    }
}
