package lpi.myboss.Login;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.onesignal.f3_2;

import auth.CredentialClient;
import db.DatabaseAccess;
import db.DatabaseHelper;
import location.LocationCallbacks;
import location.LocationProvider;
import app.util2.MerchantHelper;
import util.SessionHelper;

public class LoginActivity
        extends AppCompatActivity
        implements GoogleApiClient.OnConnectionFailedListener,
        f3_2,
        GoogleApiClient.ConnectionCallbacks,
        LocationCallbacks {

    /* ================= FIELD ================= */

    private static LoginActivity currentActivity;

    private DatabaseHelper databaseHelper;
    DatabaseAccess databaseAccess;
    SQLiteDatabase database;

    Cursor userCursor;
    Cursor settingCursor;
    Cursor menuCursor;
    Cursor branchCursor;
    Cursor accountCursor;
    Cursor profileCursor;
    Cursor tokenCursor;
    Cursor versionCursor;
    Cursor deviceCursor;
    Cursor sessionCursor;

    String userId;
    String fullName;
    String userEmail;
    String userPhone;
    String userLevel;
    String userStatus;
    String branchCode;
    String branchName;
    String companyCode;
    String companyName;
    String areaCode;
    String areaName;
    String regionCode;
    String regionName;
    String positionCode;
    String positionName;
    String employeeId;
    String employeeName;
    String accessToken;
    String refreshToken;
    String serverUrl;
    String apiKey;
    String deviceModel;
    String deviceBrand;
    String osVersion;
    String simSerial;
    String imeiNumber;
    String imeiNumber2;
    String androidId;
    String latitude;
    String longitude;
    String address;
    String loginDate;
    String loginTime;
    String lastLogin;
    String responseCode;
    String responseMessage;
    String responseData;
    String statusMessage;
    String errorMessage;
    String notificationId;
    String playerId;
    String pushToken;
    String appName;
    String installSource;
    String latestVersion;
    String updateUrl;
    String updateNote;
    String googleEmail;
    String googleName;
    String googleId;
    String captchaToken;
    String smsCode;
    String resetCode;
    String changeType;

    SharedPreferences preferences;
    SharedPreferences loginPreferences;

    long lastClickTime;

    private TextInputEditText usernameInput;
    private TextInputEditText passwordInput;

    private TextView forgotPasswordText;
    private TextView registerText;
    private TextView helpText;
    private TextView versionText;
    private TextView infoText;

    private Button loginButton;
    private ImageView logoImage;

    TextView statusText;
    ImageView passwordToggleImage;
    Button confirmButton;
    Button cancelButton;
    TextView messageText;
    SwitchCompat rememberSwitch;
    TextView rememberText;
    LinearLayout rememberLayout;
    RelativeLayout rootLayout;

    GoogleApiClient googleApiClient;
    GoogleApiClient locationApiClient;
    private CredentialClient credentialClient;
    private ActivityResultLauncher<IntentSenderRequest> intentSenderLauncher;
    private GoogleSignInClient googleSignInClient;

    private Location lastLocation;
    private LocationProvider locationProvider;
    Location currentLocation;
    LocationRequest locationRequest;

    MerchantHelper apiHelper;
    SessionHelper sessionHelper;
    Dialog loadingDialog;
    Dialog infoDialog;

    private String phoneNumber;
    private String password;
    private String username;
    private String emailAddress;
    private String deviceId;
    private String otpValue;

    private int loginAttempts;
    int selectedIndex;

    /**
     * Evaluated when the instance is constructed, before onCreate runs, so it reads whatever
     * MerchantHelper has stored at that moment and never refreshes afterwards.
     */
    final String preferenceValue = MerchantHelper.getStoredString(this, MerchantHelper.PREF_KEY);

    Boolean isProcessing = Boolean.FALSE;
    String logTag = "BOSS_TRACE";
    /**
     * Same literal as appVersion; this copy is the one passed to ChangeDevice as the "versionkey"
     * extra.
     */
    String versionKey = "3.0.250219.0";
    int retryCount = 0;
    Boolean isLocationReady = Boolean.FALSE;
    String appVersion = "3.0.250219.0";
    Boolean devSettingsFailed = Boolean.FALSE;
    Boolean storagePermissionDenied = Boolean.FALSE;
    boolean isDialogShown = false;
    Boolean isPermissionAsked = Boolean.FALSE;

    /**
     * The default "WhatsApp" matches none of the branches in launchLoginFlow, so it ends in the
     * "Silahkan Coba Kembali" alert until it is reassigned.
     */
    private String helpAction = "WhatsApp";

    // Re-checks "all files access" after returning from the system settings screen
    private ActivityResultLauncher<Intent> storagePermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(
                                ActivityResult result) {

                            // All-files access only exists from API 30. Below that the callback
                            // does nothing and storagePermissionDenied keeps its previous value.
                            if (Build.VERSION.SDK_INT >= 30) {
                                if (Environment.isExternalStorageManager()) {
                                    // The flag is only ever cleared here. A refusal shows the
                                    // toast and leaves the flag as it was.
                                    storagePermissionDenied = Boolean.FALSE;
                                } else {
                                    Toast.makeText(
                                            LoginActivity.this,
                                            "Izin Akses File dibutuhkan.",
                                            Toast.LENGTH_SHORT
                                    ).show();
                                }
                            }
                        }
                    }
            );

    /**
     * Routes on the text of the exception message. "owned" leads to the store check, "not allowed"
     * leads to the update dialog, and any other message is only logged.
     */
    private void handleLoginError(Exception e) {

        Log.d("PESANERROR", e.getMessage());

        if (e.getMessage().contains("owned")) {

            try {
                // Used only as a presence check; the returned info is discarded. If the package is
                // installed nothing further happens. Only NameNotFoundException leads to the store
                // page.
                getPackageManager().getPackageInfo("lpi.myboss", PackageManager.GET_ACTIVITIES);

            } catch (PackageManager.NameNotFoundException ex) {

                // App not installed: open its store page
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=lpi.myboss"));

                startActivity(i);
            }

        } else if (e.getMessage().contains("not allowed")) {

            apiHelper.showDialog(
                    "Aplication Update",
                    "Terdapat aplikasi Bersama terbaru yang perlu Anda perbaharui, periksa baterai dan memori penyimpanan anda untuk melanjutkan pembaharuan!"
            );
        }
    }

    private void dismissSheetAndOpenSettings(
            BottomSheetDialog sheet,
            View v) {

        try {
            // Reset before dismissing so that a failure from an earlier call does not linger when
            // this dismissal succeeds.
            devSettingsFailed = Boolean.FALSE;
            sheet.dismiss();
        } catch (Exception e) {
            devSettingsFailed = Boolean.TRUE;
        }

        // Developer settings open whether or not the sheet was dismissed. devSettingsFailed is the
        // only record of a failed dismissal.
        Intent i = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        startActivity(i);
    }

    // Opens the screen that matches the selected help action
    private void launchLoginFlow() {

        // Matching is exact and case-sensitive, so "email" or "Otp" falls through to the final
        // alert.
        if (helpAction.equals("EMAIL")) {

            verifyLogin();

        } else if (helpAction.equals("OTP")) {

            // The "login" argument scopes this unique id to the login flow.
            String guid = MerchantHelper.getUniqueId(this, "login");
            String info = apiHelper.getDeviceInfo();

            Intent i = new Intent(LoginActivity.this, ChangeDevice.class);

            i.putExtra("jenis", "MASUK");
            i.putExtra("nama_title", "Masuk : Verifikasi OTP");

            // phoneNumber, username and password are sent exactly as they are currently held. Null
            // fields reach ChangeDevice as missing extras.
            i.putExtra("raw_username", phoneNumber);
            i.putExtra("username", username);
            i.putExtra("password", password);

            // Both IMEI extras carry the same getImei() value.
            i.putExtra("imei", apiHelper.getImei());
            i.putExtra("imei2", apiHelper.getImei());

            i.putExtra("guid", guid);
            i.putExtra("dtcsi", apiHelper.getSimSerial());
            i.putExtra("device_info", info);

            i.putExtra("versionkey", versionKey);
            i.putExtra("logtoken", "DataTokenForReCaptcha");
            i.putExtra("req_for", "sms");

            startActivity(i);

        } else {

            // Every branch below opens ChangeDevice. Only the "jenis" and "nama_title" extras tell
            // those screens apart.
            if (helpAction.equals("GANTI-SANDI")) {

                Intent i = new Intent(LoginActivity.this, ChangeDevice.class);

                i.putExtra("jenis", "GANTI-SANDI");
                i.putExtra("nama_title", "Ganti Kata Sandi");

                startActivity(i);

            } else if (helpAction.equals("GANTI-DEVICE-1")) {

                // Starts ChangeDevice with no extras, so it receives neither "jenis" nor
                // "nama_title".
                startActivity(new Intent(LoginActivity.this, ChangeDevice.class));

            } else if (helpAction.equals("GANTI-DEVICE")) {

                Intent i = new Intent(LoginActivity.this, ChangeDevice.class);

                i.putExtra("jenis", "GANTI-DEVICE");
                i.putExtra("nama_title", "Ganti Perangkat");

                startActivity(i);

            } else if (helpAction.equals("GANTI-EMAIL")) {

                Intent i = new Intent(LoginActivity.this, ChangeDevice.class);

                i.putExtra("jenis", "GANTI-EMAIL");
                i.putExtra("nama_title", "Ganti Email");

                startActivity(i);

            } else {

                // Reached for any helpAction that matches no branch, including the initial
                // "WhatsApp".
                apiHelper.showAlertDialog("INFO", "Silahkan Coba Kembali");
            }
        }
    }
}
