/*
 * Runs the merchant login screen, and can go straight to MainActivity when a saved session has not
 * yet expired. Each login button first fetches a parameter file, or falls back to a built-in one
 * (loadLoginParameters, saveLoginParameters). checkAppSecurity reads that file before
 * launchLoginFlow picks a password request, the OTP screen or a change screen, according to the
 * helpAction field. Password and Google replies then take the same path: encrypt the profile
 * fields, write tabel_setting rows and the MerchantInfo preferences, fetch the balance in
 * submitLogin, mark the session and open MainActivity through sendRegistrationId. onCreate also
 * creates, migrates and seeds local SQLite tables used by other screens, and the lifecycle
 * callbacks run the location, app-update and developer-mode checks.
 */
package lpi.myboss.Login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import lpi.myboss.MainActivity;
import lpi.myboss.R;
import lpi.myboss.Notif.NotifList;
import lpi.myboss.Reward.MisiFoto.RewardMisiFoto;
import lpi.myboss.Reward.Reward;
import checker.AppChecker;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import com.google.android.gms.auth.api.Auth;
import app.util2.MerchantHelper;
import app.util2.WhitelistChecker;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import com.google.android.gms.location.LocationRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import session.SessionHelper;
import android.view.LayoutInflater;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import java.util.Calendar;
import lpi.myboss.Register.Registration;
import lpi.myboss.Register.SyaratDanKetentuan;
import org.json.JSONArray;
import app.network.TpRequest;
import app.misi2.QuestionStore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;
import android.content.IntentSender;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.theartofdev.edmodo.cropper.CropImage;

/**
 * One instance holds all login state in fields. The form handlers fill phoneNumber, password and
 * username, the server replies fill the encrypted profile fields, and submitLogin,
 * openMainActivity and openCardAuth read them back. The class listens for Google API client
 * connection results, OneSignal subscription changes and fused location updates. The Volley,
 * TpRequest, dialog and task callbacks all read and write these same fields, so any new step must
 * run after the fields it reads have been set.
 */
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener,
        OSSubscriptionObserver, GoogleApiClient.ConnectionCallbacks, LocationListener {
    /**
     * Set in onStart and cleared in onDestroy, but only while it still refers to this instance.
     * That way an older instance destroyed after a newer one has started cannot wipe the newer
     * reference.
     */
    private static LoginActivity currentActivity;
    /**
     * Opened in onCreate right after it is built, before any of the table checks run.
     */
    private DataSyncHelper authApi;
    DatabaseHelper dbHelper;
    /**
     * The one database handle used by every table check, seed and login write in this class. The
     * notification click handler replaces both dbHelper and this handle with a fresh pair when it
     * runs.
     */
    SQLiteDatabase database;
    Cursor cursor2;
    /**
     * Push registration id from MerchantHelper.getFcmRegId, sent as regId by both login requests.
     * The text KOSONG marks it as unknown, which makes requestGoogleLogin fetch it again before
     * sending.
     */
    String playerId;
    Cursor historyCursor;
    String registrationStatus;
    /**
     * The MerchantInfo preferences, the same file the Myboss constant names, so session flags
     * written through either reference end up in one store.
     */
    SharedPreferences prefs;
    String emailAddress;
    String deviceModel;
    String sessionAppVersion;
    TextView messageView;
    /**
     * Encrypted downliner_id from a successful reply, written to the downliner_id row of
     * tabel_setting.
     */
    String downlinerId;
    ImageView notifIcon;
    String downlinerName;
    GoogleApiClient googleApiClient;
    GoogleApiClient googleApiClient2;
    private AppUpdateManager appUpdateManager;
    private ActivityResultLauncher<IntentSenderRequest> updateLauncher;
    String developKey;
    private GoogleSignInClient googleSignInClient;
    String sessionMerchantId;
    private Button loginButton;
    private ImageView logoImage;
    private TextView headerText;
    String sessionMerchantName;
    String customerCode;
    private TextView titleText;
    String branchCode;
    Button emailButton;
    private TextView footerText;
    String custLongitude;
    Button button;
    private TextView changeDeviceText;
    /**
     * Text for the version label, shown as "v." followed by this value. Both successful login
     * replies overwrite it with versionKey before storing it under appVersion. The same literal
     * also appears in versionKey and in the appVersion request parameter of verifyLogin,
     * requestGoogleLogin and submitLogin, so a version change must update all five places.
     */
    String appVersion = "3.0.250219.0";
    TextView forgotPasswordText;
    private TextView helpText;
    String helpAction2;
    private TextInputEditText emailInput;
    String gender;
    private TextInputEditText passwordInput;
    String latitude;
    MerchantHelper apiHelper;
    String deviceId;
    String branchCode2;
    Dialog dialog;
    WhitelistChecker apiClient;
    private FusedLocationProviderClient locationClient;
    /**
     * Sent as versionkey by verifyLogin, requestGoogleLogin, loadLoginParameters and the OTP
     * screen extras, and copied into appVersion after a successful login.
     */
    String versionKey = "3.0.250219.0";
    Location currentLocation;
    private String phoneNumber;
    String birthDate;
    /**
     * Holds the plain text from the form until submitLogin's success path replaces it with its
     * encrypted form. openMainActivity and the CardAuth screens receive whichever form it holds at
     * that moment.
     */
    private String password;
    String subdistId;
    String birthPlace;
    SwitchCompat httpSwitch;
    String rawResponse;
    TextView footerText2;
    /**
     * First character of the typed number. Only "0" lets a login or OTP request go on.
     */
    private String phoneSuffix;
    LinearLayout formLayout;
    /**
     * The typed number without its first character. Prefixing it with 62 gives username.
     */
    private String otpValue;
    RelativeLayout rootLayout;
    String ownerPin;
    /**
     * Holds the length of the typed number and serves only as the end index when otpValue is cut
     * out.
     */
    private int loginAttempts;
    /**
     * Counts ERR replies from both login requests in a cycle from 0 to 9: a reply that finds it at
     * 9 resets it to 0, any other adds one. Reaching 3 sets lockedOut and stores a one-minute
     * retry time. Traced from 0: the 3rd error locks, errors 4 to 9 raise it to 9, the 10th resets
     * it, and the 13th reaches 3 again. The count lasts only as long as this instance.
     */
    int errorCount;
    /**
     * The merchantSession flag read at start. submitLogin's success path is where it becomes true.
     */
    Boolean loginFlag;
    String extraInfo;
    String statusMessage;
    /**
     * Set to 1 by both successful login paths just before submitLogin.
     */
    int loginState;
    /**
     * Reset to false by any OK login reply and set to true when errorCount reaches 3.
     */
    Boolean lockedOut;
    /**
     * Set TRUE whenever the developer-mode sheet is shown, and back to FALSE only when its
     * settings button dismisses the sheet without error. onResume skips the sheet while this is
     * TRUE, so the onStart-then-onResume sequence shows one sheet, not two.
     */
    Boolean devSettingsFailed = Boolean.FALSE;
    /**
     * Reset on every creation. onOSSubscriptionChanged sets it when a push subscription becomes
     * active.
     */
    boolean isLocked;

    /**
     * Chooses the branch in launchLoginFlow after the parameter check passes. The form handlers
     * and help buttons set it to EMAIL, OTP, GANTI-SANDI, GANTI-DEVICE-1, GANTI-DEVICE,
     * GANTI-EMAIL or SECURE-CONNECTION. Any value without a branch, including this starting value,
     * ends in the "Silahkan Coba Kembali" alert.
     */
    private String helpAction = "WhatsApp";

    /**
     * The order of steps matters here. The update launcher must be registered before the activity
     * starts, the saved-session check runs before any view is bound, and the database handle must
     * be open before the table calls at the end. googleSignInClient is assigned after
     * prepareLoginView, which still works because the button's lambda reads the field only when
     * tapped. A restored session calls finish(), but onCreate still runs to its end on the
     * finishing activity.
     */
    @Override
    @SuppressLint("MissingInflatedId")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.login_bersama_2);

        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds and
        // the translucent-status flag is off, so both flags are set before the color.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        // Mendaftarkan listener notifikasi OneSignal untuk mengarahkan klik notifikasi ke aktivitas sesuai konten misi / voucher
        OneSignal.initWithContext(this);
        OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
            @Override
            public void notificationOpened(OSNotificationOpenedResult notificationReceived) {
                // The title decides the mission route and the body decides the voucher route; the
                // id is the key of the matching row in tabel_notif.
                String data = notificationReceived.getNotification().getTitle();
                String customKey = notificationReceived.getNotification().getBody();
                String id = notificationReceived.getNotification().getNotificationId();
                // The title is checked first, so a title containing "Misi" sends the user to the
                // mission screen even when the body also mentions a voucher. Only the three
                // spellings listed match; a form such as "mIsi" does not.
                if (data != null && (data.contains("Misi") || data.contains("MISI") || data.contains("misi"))) {
                    Intent misiIntent = null;
                    try {
                        dbHelper = new DatabaseHelper(LoginActivity.this);
                        database = dbHelper.getReadableDatabase();
                        ContentValues initialValues = new ContentValues();
                        // The id is bound through the args array, so its characters are matched
                        // literally. A failure here is only logged, and the mission screen opens
                        // anyway.
                        String sqlClose = "UPDATE tabel_notif SET is_enable='FALSE' WHERE notif_id=?";
                        String[] args = {id};
                        database.execSQL(sqlClose, args);
                        Log.i("OneSignalOnclick", sqlClose);

                    } catch (Exception exc) {
                        Log.d("OneSignalOnclick", exc.toString());

                    }
                    // The title and message extras carry the notification's title and body
                    // unchanged.
                    misiIntent = new Intent(LoginActivity.this, RewardMisiFoto.class);
                    misiIntent.putExtra("title", data);
                    misiIntent.putExtra("message", customKey);

                    LoginActivity.this.startActivity(misiIntent);
                } else if (customKey != null && (customKey.contains("voucher") || customKey.contains("Voucher") || customKey.contains("VOUCHER"))) {

                    // Reached only when the title has no mission marker. A notification matching
                    // neither check opens nothing.
                    Intent rewardIntent = null;
                    rewardIntent = new Intent(LoginActivity.this, Reward.class);
                    rewardIntent.putExtra("select", 1);

                    LoginActivity.this.startActivity(rewardIntent);
                }
            }
        });

        isLocked = false;
        new AppChecker(this).check();

        try {
            // registerForActivityResult must be called before the activity reaches STARTED, which
            // is why it runs here in onCreate. Any exception is swallowed and appUpdateManager may
            // stay null; fetchAuthToken's own try block then absorbs the failure when onStart
            // calls it.
            appUpdateManager = AppUpdateManagerFactory.create(this);
            updateLauncher = this.registerForActivityResult(
                    new ActivityResultContracts.StartIntentSenderForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // Only a result other than RESULT_OK is logged; an accepted update
                            // needs nothing further here.
                            if (result.getResultCode() != RESULT_OK) {
                                Log.d("raiso", "Update flow failed! Result code: " + result.getResultCode());
                            }
                        }
                    });
        } catch (Exception e) {
        }
        prefs = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
        loginFlag = prefs.getBoolean("merchantSession", false);
        // deviceModel holds the saved session expiry text, or the text NULL when no session is
        // stored.
        deviceModel = prefs.getString("merchantSessionTime", "NULL");

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // The restore check runs only when a session flag and an expiry time are both stored.
        if ((!deviceModel.equals("NULL")) && loginFlag) {
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            String currentTime = simpleDateFormat.format(date);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date strDate = null;
            try {
                // A string that cannot be parsed leaves strDate null, which falls to the else
                // branch and clears the stored session.
                strDate = sdf.parse(deviceModel);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // submitLogin stores an expiry one year after a successful login. Reopening the app
            // within that year makes date.before(strDate) true; after it, the else branch clears
            // the session.
            if (strDate != null && date.before(strDate)) {
                // MerchantHelper.getDataStringX must also return something other than the text
                // NULL. Otherwise only an error is logged and the form is shown, even though the
                // saved time is still in the future.
                if (MerchantHelper.getDataStringX(LoginActivity.this).equals("NULL")) {
                    Log.e("SessionTime", "getDataStringX NULL");
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                    // finish() does not return from onCreate; the view setup and table checks
                    // below still run on the finishing instance.
                    finish();
                }
            } else {
                // For an expired or unreadable session, the flag is set to false and the time to
                // NULL, so the next launch skips the date parse entirely.
                SharedPreferences prefsHp = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor simpan = prefsHp.edit();
                simpan.putBoolean("merchantSession", false);
                simpan.putString("merchantSessionTime", "NULL");
                simpan.commit();
            }
        }

        httpSwitch = (SwitchCompat) findViewById(R.id.httpSwitch);
        notifIcon = (ImageView) findViewById(R.id.img_notif);
        loginButton = findViewById(R.id.btn_login);
        emailButton = findViewById(R.id.btn_email);
        button = findViewById(R.id.btn_sms);
        forgotPasswordText = findViewById(R.id.text_masuk);
        logoImage = findViewById(R.id.logo_boss);
        headerText = findViewById(R.id.text_register);
        titleText = findViewById(R.id.text_password);
        footerText = findViewById(R.id.text_update);
        changeDeviceText = findViewById(R.id.text_gantidevice);
        helpText = findViewById(R.id.text_bantuan);
        footerText2 = findViewById(R.id.text_forgot);

        // LinkMovementMethod lets link spans inside these two labels respond to taps.
        headerText.setMovementMethod(LinkMovementMethod.getInstance());
        titleText.setMovementMethod(LinkMovementMethod.getInstance());
        emailInput = findViewById(R.id.txt_input_email);
        passwordInput = findViewById(R.id.txt_input_password);

        formLayout = findViewById(R.id.LinearLayoutVersion);
        rootLayout = (RelativeLayout) findViewById(R.id.login_sc);
        // The helpers are created before any click handler can run, since the handlers and later
        // callbacks call apiHelper and apiClient without null checks.
        apiHelper = new MerchantHelper(this);
        apiClient = new WhitelistChecker(this);
        dbHelper = new DatabaseHelper(this);
        authApi = new DataSyncHelper(this);
        authApi.open();
        database = dbHelper.getReadableDatabase();

        messageView = (TextView) findViewById(R.id.version);
        messageView.setText("v." + appVersion);
        // Hide the version label while the soft keyboard covers more than 15% of the screen
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final Rect r = new Rect();
                        rootLayout.getWindowVisibleDisplayFrame(r);
                        final int screenHeight = rootLayout.getRootView().getHeight();
                        // keypadheight is the part of the root view's height below the visible
                        // frame. On a 2000-pixel root whose frame ends at 1200, 800 exceeds 0.15 ×
                        // 2000 = 300, so the label is hidden. With the keyboard closed the gap is
                        // near 0 and the label shows again.
                        final double keypadheight = screenHeight - r.bottom;
                        messageView.setVisibility(keypadheight > screenHeight * 0.15 ? View.INVISIBLE : View.VISIBLE);
                    }
                });

        // The switch mirrors url_access in the TokoPintar preferences, green when true and red
        // when false. A missing key counts as true.
        if (getSharedPreferences("TokoPintar", Context.MODE_PRIVATE).getBoolean("url_access", true)) {
            httpSwitch.setChecked(true);
            httpSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
        } else {
            httpSwitch.setChecked(false);
            httpSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_IN);
        }
        // A SwitchCompat flips its checked state before this listener runs. toggleSecureUrl then
        // asks for confirmation, and either dialog button sets the switch and its color
        // explicitly.
        httpSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSecureUrl("help");
            }
        });
        // The registration form data is reset to NULL values first, so the Registration screen
        // opened from the terms dialog starts empty.
        headerText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearRegistrationData();
                showTermsDialog();
            }
        });

        titleText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent passIntent = new Intent(LoginActivity.this, PassForget.class);
                startActivity(passIntent);
            }
        });
        changeDeviceText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent changeDeviceIntent = new Intent(LoginActivity.this, ChangeDevice.class);
                startActivity(changeDeviceIntent);
            }
        });
        // This link goes through the same parameter download and checkAppSecurity as the help
        // menu's password option before the change screen opens.
        footerText2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                helpAction = "GANTI-SANDI";
                loadLoginParameters();
            }
        });
        helpText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showHelpMenu();
            }
        });
        footerText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The market: URI opens the store app. If no app handles it, startActivity throws
                // ActivityNotFoundException and the web page for the same package id is opened
                // instead.
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String e = "FALSE";
                Log.e("EMULATOR", e);

                // The id is only logged here; verifyLogin fetches its own with the "login"
                // argument.
                String ANDROIDID = MerchantHelper.getUniqueId(LoginActivity.this, "-");
                Log.e("ANDROIDID", "get UUID " + ANDROIDID);

                // fotoProfile in the hpLogin preferences is cleared on every attempt, before any
                // input is checked.
                SharedPreferences prefsHpScan = getSharedPreferences("hpLogin", Context.MODE_PRIVATE);
                SharedPreferences.Editor senderIdPref = prefsHpScan.edit();
                senderIdPref.putString("fotoProfile", null);
                senderIdPref.commit();
                phoneNumber = emailInput.getText().toString();
                password = passwordInput.getText().toString();
                // Both fields must be non-empty; otherwise a centred toast asks for the full data
                // and nothing is sent.
                if (!(phoneNumber.equals("") || password.equals(""))) {
                    // Only input made entirely of letters, dots, question marks and spaces is
                    // rejected here. Mixed input such as "08a" passes this check and goes on to
                    // the prefix test.
                    if (phoneNumber.matches("[a-zA-Z.? ]*")) {
                        try {
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    "Format nomor HP tidak valid.", Toast.LENGTH_LONG);
                            toast.show();
                        } catch (Exception e2) {
                            Log.e("MSGDLG", "Err Msg Dlg");
                        }
                    } else {
                        // Local numbers start with 0; username holds the same number with the 62 prefix
                        loginAttempts = phoneNumber.length();
                        // A one-character input of "0" still passes: otpValue becomes empty and
                        // username becomes just "62".
                        otpValue = phoneNumber.substring(1, loginAttempts);
                        phoneSuffix = phoneNumber.substring(0, 1);
                        // Example: "08123456789" gives otpValue "8123456789", phoneSuffix "0" and
                        // username "628123456789".
                        username = "62" + otpValue;
                        // Only numbers starting with 0 go on. For example, "628123456789" gives
                        // phoneSuffix "6" and shows the format toast.
                        if (phoneSuffix.equals("0")) {
                            // EMAIL makes launchLoginFlow call verifyLogin once the parameter
                            // check has passed.
                            helpAction = "EMAIL";
                            loadLoginParameters();
                        } else {
                            try {
                                Toast toast = Toast.makeText(LoginActivity.this, "Format nomor HP tidak valid.", Toast.LENGTH_SHORT);
                                toast.show();
                            } catch (Exception e2) {
                                Log.e("MSGDLG", "Err Msg Dlg");
                            }
                        }
                    }

                } else {
                    try {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } catch (Exception e3) {
                        Log.e("MSGDLG", "Err Msg Dlg");
                    }
                }
            }
        });
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same validation and username building as the login button, but a valid number
                // resets the msst session data to "null" and chooses the OTP route, which opens
                // the ChangeDevice screen instead of calling verifyLogin.
                SharedPreferences prefsHpScan = getSharedPreferences("hpLogin", Context.MODE_PRIVATE);
                SharedPreferences.Editor senderIdPref = prefsHpScan.edit();
                senderIdPref.putString("fotoProfile", null);
                senderIdPref.commit();
                phoneNumber = emailInput.getText().toString();
                password = passwordInput.getText().toString();
                if (!(phoneNumber.equals("") || password.equals(""))) {
                    if (phoneNumber.matches("[a-zA-Z.? ]*")) {
                        try {
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    "Format nomor HP tidak valid.", Toast.LENGTH_LONG);
                            toast.show();
                        } catch (Exception e2) {
                            Log.e("MSGDLG", "Err Msg Dlg");
                        }
                    } else {
                        loginAttempts = phoneNumber.length();
                        otpValue = phoneNumber.substring(1, loginAttempts);
                        phoneSuffix = phoneNumber.substring(0, 1);
                        username = "62" + otpValue;
                        if (phoneSuffix.equals("0")) {
                            MerchantHelper.getUniqueId(LoginActivity.this, "login");
                            MerchantHelper.resetSessionData(LoginActivity.this, "msst", "null");
                            helpAction = "OTP";
                            loadLoginParameters();
                        } else {
                            try {
                                Toast toast = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_SHORT);
                                toast.show();
                            } catch (Exception e2) {
                                Log.e("MSGDLG", "Err Msg Dlg");
                            }
                        }
                    }

                } else {
                    try {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } catch (Exception e3) {
                        Log.e("MSGDLG", "Err Msg Dlg");
                    }
                }
            }
        });
        // The bell icon is shown or hidden by checkNotifications depending on whether enabled rows
        // exist in tabel_notif.
        notifIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent signIntent = new Intent(LoginActivity.this, NotifList.class);
                startActivity(signIntent);
            }
        });
        // Both branches call the same getFcmRegId. The catch only differs by appending a note to
        // registrationStatus when the first call threw.
        try {
            String reg = MerchantHelper.getFcmRegId(getApplication());
            playerId = reg;
            registrationStatus = reg;
        } catch (Exception e) {
            String reg2 = MerchantHelper.getFcmRegId(getApplication());
            playerId = reg2;
            registrationStatus = registrationStatus + "Did not register. See Android LogCat for errors.";
        }

        Log.i("Debug", "Login PLAYER ID : " + playerId);

        // The printer and tanggal_update checks read tabel_setting before ensureSettingRows adds
        // its placeholder rows. prepareLoginView wires the Google button, and checkNotifications
        // sets the bell icon from tabel_notif.
        fixPrinterSetting();
        checkTanggalUpdate();
        ensureSettingRows();
        prepareLoginView();
        checkNotifications();

        // enableAutoManage ties this sign-in client to the activity and routes its connection
        // failures to onConnectionFailed. onStart and onStop also connect and disconnect it.
        googleApiClient2 = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi((Api) Auth.GOOGLE_SIGN_IN_API).build();

        // The options request an ID token for the server client id plus the account email.
        // onActivityResult reads both, and requestGoogleLogin sends them as gtoken and gmail.
        googleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getResources().getString(R.string.server_client_id))
                        .requestEmail()
                        .build()
        );
        // The column upgrade runs before the seeds because it adds is_enabled to
        // tabel_tagihan_path and tabel_tagihan_product, and the seed inserts below write that
        // column.
        upgradeInquiryColumns();
        createTempBillTables();
        insertTagihanMenus();
        createDompetMenuTable();
        TagihanInit();
        seedTransferTypes();
        seedBillPaths();
        ensureNotifTable();
        createC2cTable();
        seedVoucherPaths();
        ensureTempTransTable();
        seedShopTable();
        // Connecting the location client leads to onConnected, which starts the location settings
        // check in requestLocationUpdates.
        connectGoogleApi();
    }

    /**
     * The position goes into latitude and branchCode2, while requestLocation writes its result
     * into latitude and longitude; the two share only the latitude field.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;

        Log.d("LOKASI", "onLocationChanged Latitude: " + currentLocation.getLatitude());
        Log.d("LOKASI", "onLocationChanged Longitude: " + currentLocation.getLongitude());
        latitude = String.valueOf(currentLocation.getLatitude());
        branchCode2 = String.valueOf(currentLocation.getLongitude());
    }

    /**
     * Called by OneSignal when the push subscription state changes. The player id is saved under
     * regId in MerchantInfo only on the step from unsubscribed to subscribed.
     */
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        try {
            // Any other transition, such as staying subscribed or unsubscribing, is only logged.
            // An exception while reading the state is also just logged.
            if (!stateChanges.getFrom().isSubscribed() && stateChanges.getTo().isSubscribed()) {
                String regId = stateChanges.getTo().getUserId();
                Log.i("REGID", "UPDATE ID onOSPermissionChanged PLAYER ID : " + regId);
                isLocked = true;

                SharedPreferences prefsHp = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                SharedPreferences.Editor simpan = prefsHp.edit();
                simpan.putString("regId", regId);
                simpan.commit();
            }

            Log.i("REGID", "UPDATE ID onOSPermissionChanged : " + stateChanges);
        } catch (Exception ex) {
            Log.i("REGID", "UPDATE ID onOSPermissionChanged ERROR ");
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Request code 1 comes from requestLocationPermission and from requestLocation, both of which
     * ask for coarse then fine location in that order. Other codes, including the storage request
     * from onStart, fall outside the switch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0x1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // Either the first or the second requested permission is enough for
                    // location to be requested, as requestLocation checks.
                    boolean isSAblokGranted = grantResults[0]
                            == PackageManager.PERMISSION_GRANTED;
                    boolean isGPSGranted = grantResults[1]
                            == PackageManager.PERMISSION_GRANTED;

                    if (isSAblokGranted || isGPSGranted) {
                        // Jika request permission dari dialog di-ijinkan,
                        Toast.makeText(this, "Terima Kasih Telah Mengijinkan Akses GPS", Toast.LENGTH_SHORT).show();
                        requestLocation();
                    } else {
                        // When both permissions are refused, the dialog's Izinkan button asks
                        // again through requestLocationPermission, which returns here, and Lewati
                        // only closes the dialog.
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle("Akses GPS");
                        alertDialog.setMessage("Aplikasi membutuhan akses GPS. Anda harus mengijinkan aplikasi untuk mengakses GPS, cara manual silahkan ke Menu Setting -> Manajer Aplikasi -> BERSAMA dan perbolehkan semua permission yang dibutuhkan BERSAMA");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Izinkan",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestLocationPermission();
                                    }
                                });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Lewati",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Re-reads the notification table and url_access so changes made while the activity was paused
     * are shown. Any exception is printed, and the screen stays as it was.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            checkNotifications();
            if (getSharedPreferences("TokoPintar", Context.MODE_PRIVATE).getBoolean("url_access", true)) {
                httpSwitch.setChecked(true);
                httpSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
            } else {
                httpSwitch.setChecked(false);
                httpSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_IN);
            }

            // The sheet appears here only if onStart has not already shown it during this start;
            // see devSettingsFailed.
            if (isDevelopmentSettingsEnabled() && !devSettingsFailed) {
                showDeveloperModeSheet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On each start: connects the sign-in client, records this instance, refreshes base URLs,
     * shows the developer sheet when developer options are on, asks for storage access, and checks
     * for an app update.
     */
    @Override
    public void onStart() {
        super.onStart();
        googleApiClient2.connect();
        currentActivity = this;
        MerchantHelper.fetchBaseUrls(this);

        if (isDevelopmentSettingsEnabled()) {
            showDeveloperModeSheet();
        }
        // The storage request uses code 544, which the switch in onRequestPermissionsResult does
        // not list, so no code here reacts to the user's answer.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 544);
        }
        // Despite its name, fetchAuthToken runs the Play in-app update check on every start.
        fetchAuthToken();
    }

    @Override
    protected void onStop() {
        // Pairs with the connect in onStart, so the sign-in client is connected only while the
        // activity is visible.
        googleApiClient2.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps a newer instance's reference in place when an older instance is
        // destroyed later.
        if (currentActivity == this) {
            currentActivity = null;
        }
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        // Stopping the shared login queue halts its dispatchers, so queued login requests are no
        // longer processed for this instance.
        if (loginRequestQueue != null) {
            loginRequestQueue.stop();
        }
        super.onDestroy();
    }

    private DatabaseHelper databaseHelper;

    /**
     * ensureSettingRows reuses several of these cursor fields (userCursor, accountCursor,
     * deviceCursor, branchCursor, menuCursor) and closes them when it finishes.
     */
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
    String deviceBrand;
    String osVersion;
    String simSerial;
    String imeiNumber;
    String imeiNumber2;
    String androidId;
    String longitude;
    String loginDate;
    String loginTime;
    String lastLogin;
    String responseCode;
    String responseMessage;
    String responseData;
    String errorMessage;
    String notificationId;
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
    private TextView registerText;
    private TextView versionText;
    private TextView infoText;

    TextView statusText;
    ImageView passwordToggleImage;
    Button confirmButton;
    Button cancelButton;
    TextView messageText;
    SwitchCompat rememberSwitch;
    TextView rememberText;
    LinearLayout rememberLayout;
    GoogleApiClient locationApiClient;
    private ActivityResultLauncher<IntentSenderRequest> intentSenderLauncher;

    private Location lastLocation;
    LocationRequest locationRequest;
    SessionHelper sessionHelper;
    Dialog loadingDialog;
    Dialog infoDialog;
    /**
     * The "62"-prefixed form of the typed number, built by the form handlers and sent as username
     * by both login requests.
     */
    private String username;
    int selectedIndex;


    Boolean isProcessing = Boolean.FALSE;
    String logTag = "BOSS_TRACE";
    int retryCount = 0;
    Boolean isLocationReady = Boolean.FALSE;
    Boolean storagePermissionDenied = Boolean.FALSE;
    boolean isDialogShown = false;
    Boolean isPermissionAsked = Boolean.FALSE;

    // Re-checks "all files access" after returning from the system settings screen
    private ActivityResultLauncher<Intent> storagePermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(
                                ActivityResult result) {

                            // Environment.isExternalStorageManager exists only from API 30, so on
                            // older versions this callback does nothing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (Environment.isExternalStorageManager()) {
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
     * Receives failures of the app-update info task from fetchAuthToken. It reacts only to
     * messages containing "owned" or "not allowed"; any other failure is just logged.
     */
    private void handleLoginError(Exception e) {

        Log.d("PESANERROR", e.getMessage());

        if (e.getMessage().contains("owned")) {

            try {
                // Only a NameNotFoundException leads anywhere: when the package is installed, this
                // branch ends silently.
                getPackageManager().getPackageInfo("lpi.myboss", PackageManager.GET_ACTIVITIES);

            } catch (PackageManager.NameNotFoundException ex) {

                // App not installed: open its store page
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=lpi.myboss"));

                startActivity(i);
            }

        } else if (e.getMessage().contains("not allowed")) {

            // apiHelper shows a dialog asking the user to update and to check battery and storage
            // first.
            apiHelper.showDialog(
                    "Aplication Update",
                    "Terdapat aplikasi Bersama terbaru yang perlu Anda perbaharui, periksa baterai dan memori penyimpanan anda untuk melanjutkan pembaharuan!"
            );
        }
    }

    /**
     * The flag is cleared only if the sheet closes without error, so onResume can show it again
     * after the user returns from settings. The developer settings screen opens either way.
     */
    private void dismissSheetAndOpenSettings(
            BottomSheetDialog sheet,
            View v) {

        try {
            devSettingsFailed = Boolean.FALSE;
            sheet.dismiss();
        } catch (Exception e) {
            devSettingsFailed = Boolean.TRUE;
        }

        Intent i = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        startActivity(i);
    }

    // Opens the screen that matches the selected help action
    private void launchLoginFlow() {

        // EMAIL is set by the login button; verifyLogin then reads the form fields itself.
        if (helpAction.equals("EMAIL")) {

            verifyLogin();

        } else if (helpAction.equals("OTP")) {

            // The OTP screen gets everything verifyLogin would send: the typed number, the "62"
            // username, the password, device identifiers and versionKey, plus fixed logtoken and
            // req_for values. The login then continues in ChangeDevice.
            String guid = MerchantHelper.getUniqueId(this, "login");
            String info = apiHelper.getDeviceInfo();

            Intent i = new Intent(LoginActivity.this, ChangeDevice.class);

            i.putExtra("jenis", "MASUK");
            i.putExtra("nama_title", "Masuk : Verifikasi OTP");

            i.putExtra("raw_username", phoneNumber);
            i.putExtra("username", username);
            i.putExtra("password", password);

            // imei and imei2 both carry the same getImei value, just as in both login requests.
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

            // Each change option opens ChangeDevice with a jenis value and a title. GANTI-DEVICE-1
            // opens it with no extras at all.
            if (helpAction.equals("GANTI-SANDI")) {

                Intent i = new Intent(LoginActivity.this, ChangeDevice.class);

                i.putExtra("jenis", "GANTI-SANDI");
                i.putExtra("nama_title", "Ganti Kata Sandi");

                startActivity(i);

            } else if (helpAction.equals("GANTI-DEVICE-1")) {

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

                // Reached for SECURE-CONNECTION and for any other unmatched helpAction value.
                apiHelper.showAlertDialog("INFO", "Silahkan Coba Kembali");
            }
        }
    }
    /**
     * Read by sendRegistrationId; a value of KOSONG, or null, there triggers a fresh fetch.
     */
    String pushRegId;
    String balance;
    String resultMessage;
    String customerName;
    String email;
    String shopName;
    String shopAddress;
    String lastResponse;
    Button actionButton;
    MerchantHelper helper;
    Dialog progressDialog;
    String inputValue;
    String postalCode;
    Dialog progressDialog2;
    /**
     * Built once when the activity object is constructed. Because the field is final, the URL text
     * stays fixed for this instance's whole life.
     */
    final String updateRegIdUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.registerNotificationIdUrl);
    String requestType; // help menu action, e.g. "GANTI-SANDI" or "SECURE-CONNECTION"

    /**
     * Hands the login result to MainActivity. NEW_TASK together with CLEAR_TASK clears every
     * activity under it, and finish() removes this one. Most profile extras hold the encrypted
     * values set by the login replies, and by this point phoneNumber and password are encrypted
     * too.
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("resId", merchantId);
        intent.putExtra("resBalance", balance);
        intent.putExtra("resName", merchantName);
        intent.putExtra("resNoHp", phoneNumber);
        intent.putExtra("resPassword", password);
        intent.putExtra("resEmail", merchantEmail);
        intent.putExtra("resAddres", merchantAddres);
        intent.putExtra("resPin", merchantPin);
        intent.putExtra("resShopName", shopName);
        intent.putExtra("resShopAddress", shopAddress);
        intent.putExtra("resFotoPp", profilePhotoUrl);
        intent.putExtra("resFotoTk", shopPhotoUrl);
        intent.putExtra("cekData", "1");
        intent.putExtra("product_update", "OK");
        intent.putExtra("resCustBirthPlace", birthPlace);
        intent.putExtra("resCustBirthDate", birthDate);
        intent.putExtra("resCustNoKtp", ktpNumber);
        intent.putExtra("resCustJenisKelamin", gender);
        intent.putExtra("resCustPostalCode", postalCode);
        intent.putExtra("resCustNoNpwp", npwpNumber);
        startActivity(intent);
        finish();
    }

    /**
     * Sends the push id together with stored merchant data to updateRegIdUrl. Only an OK reply
     * opens MainActivity; any other status or a network error only logs, so the user stays on the
     * login screen.
     */
    private void sendRegistrationId() {
        // Fall back to a freshly fetched id when none is known yet
        try {
            // A null pushRegId makes equals throw, and the catch fetches the id, so both null and
            // KOSONG end with a freshly fetched id.
            if (pushRegId.equals("KOSONG")) {
                pushRegId = MerchantHelper.getFcmRegId(getApplication());
            }
        } catch (Exception e) {
            pushRegId = MerchantHelper.getFcmRegId(getApplication());
        }
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        Map<String, String> params = new HashMap<>();
        // The customer fields come from MerchantHelper's stored merchant data, read by short keys,
        // not from this activity's fields.
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        params.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        params.put("guid", MerchantHelper.getUniqueId(this, "-"));
        params.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        params.put("regId", pushRegId);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, updateRegIdUrl,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equals("OK")) {
                        Log.i("OneSignalExample", "Send Param ID OK ");
                        Log.i("OneSignalExample", "KESINI ");
                        openMainActivity();
                    } else {
                        Log.i("OneSignalExample", "Send Param ID NO OK ");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error nih ", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The request is authorized with the stored merchant data value under key "tn".
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(LoginActivity.this, "tn"));
                return headers;
            }
        };
        // Caching is turned off, so every call reaches the server instead of reusing an earlier
        // response.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Called from the register link just before the terms dialog is shown.
     */
    private void clearRegistrationData() {
        // Every key is overwritten with the literal string "NULL" rather
        // than removed, so readers must test for that text. commit() writes synchronously before
        // returning.
        SharedPreferences.Editor editor = getSharedPreferences("RegistrationData", Context.MODE_PRIVATE).edit();
        editor.putString("email", "NULL");
        editor.putString("hp", "NULL");
        editor.putString("password", "NULL");
        editor.putString("nama", "NULL");
        editor.putString("tempatlahir", "NULL");
        editor.putString("tanggallahir", "NULL");
        editor.putString("noktp", "NULL");
        editor.putString("pin", "NULL");
        editor.putString("latitude", "NULL");
        editor.putString("longitude", "NULL");
        editor.putString("fileKtp", "NULL");
        editor.putString("fileNpwp", "NULL");
        editor.putString("fileSelfie", "NULL");
        editor.putString("fileToko", "NULL");
        editor.putString("fileTtd", "NULL");
        editor.putString("fileProfile", "NULL");
        editor.commit();
    }

    private void showHelpMenu() {
        try {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            View promptsView = getLayoutInflater().inflate(R.layout.bantuan_menu, null);
            ab.setView(promptsView);
            ab.setTitle("Bantuan");

            Button btnPassword = promptsView.findViewById(R.id.menu_password);
            Button btnDevice = promptsView.findViewById(R.id.menu_device);
            Button btnCs = promptsView.findViewById(R.id.menu_cs);
            Button btnDeviceId = promptsView.findViewById(R.id.menu_device_id);
            Button btnEmail = promptsView.findViewById(R.id.menu_email);
            Button btnSecure = promptsView.findViewById(R.id.menu_connection);

            // The password, device, device-id and email options each set helpAction and fetch
            // parameters first, so their screens open only after checkAppSecurity lets the login
            // through.
            btnPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpAction = "GANTI-SANDI";
                    loadLoginParameters();
                }
            });

            btnDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpAction = "GANTI-DEVICE-1";
                    loadLoginParameters();
                }
            });

            // The support option opens SendEmailCs directly, with no parameter check.
            btnCs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LoginActivity.this, SendEmailCs.class);
                    intent.putExtra("from", "loginvery");
                    startActivity(intent);
                }
            });

            btnDeviceId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpAction = "GANTI-DEVICE";
                    loadLoginParameters();
                }
            });

            btnEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpAction = "GANTI-EMAIL";
                    loadLoginParameters();
                }
            });

            // The secure-connection option skips the parameter check and goes straight to the
            // confirmation dialog.
            btnSecure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpAction = "SECURE-CONNECTION";
                    toggleSecureUrl("help");
                }
            });

            // Any failure while building or showing the menu is logged and no menu appears.
            ab.show();
        } catch (Exception e) {
            Log.d("MSGDLG", "Err Msg Dlg");
        }
    }

    /**
     * Shows a non-cancelable bottom sheet about developer mode with a single settings button.
     */
    private void showDeveloperModeSheet() {
        // Set before the sheet exists, so a concurrent onResume sees TRUE and does not stack a
        // second sheet.
        devSettingsFailed = Boolean.TRUE;

        // Create BottomSheetDialog
        BottomSheetDialog sheet = new BottomSheetDialog(this);

        // Inflate layout
        LayoutInflater inflater = getLayoutInflater();
        View sheetView = inflater.inflate(R.layout.bottom_sheet_developer_mode, null);

        // Bind views
        Button btnSettings = sheetView.findViewById(R.id.btn_open_settings);

        // The sheet object is captured by the lambda so the button can dismiss this exact
        // instance.
        btnSettings.setOnClickListener(view ->
                dismissSheetAndOpenSettings(sheet, view));

        // Configure & show
        sheet.setCancelable(false);
        sheet.setContentView(sheetView);
        sheet.show();
    }

    /**
     * A blocking spinner used by verifyLogin. Each call creates a new Dialog and replaces the
     * progressDialog reference; dismissProgressDialog closes whichever one it holds.
     */
    private void showLoadingDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.start_loading, null);

        progressDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        progressDialog.setContentView(dialogView);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
    /**
     * A cancelable spinner used while parameters load and during the Google sign-in request. It is
     * stored in progressDialog2 and closed by dismissAlertDialog, including from submitLogin.
     */
    private void showCancelableLoadingDialog() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.start_loading, null);

            progressDialog2 = new Dialog(this, R.style.ThemeCustomDialog2);
            progressDialog2.setContentView(dialogView);
            progressDialog2.setCancelable(true);
            progressDialog2.setCanceledOnTouchOutside(true);
            progressDialog2.show();
        } catch (Exception e) {
            // loading dialog is optional; ignore failures to show it
        }
    }
    Cursor cursor;
    Cursor queryCursor;
    String custType;
    String loginId;
    String merchantId;
    String loginToken;
    String merchantPhone;
    String merchantName;
    String merchantEmail;
    String merchantAddres;
    String merchantPin;
    String custAuthcard;
    String shopPhotoUrl;
    String profilePhotoUrl;
    String level;
    String subdistName;
    String merchantIdLogin;
    String custTypeDaftar;
    String merchantNameLogin;
    String custLatitude;
    String sessionMerchantAddress;
    SharedPreferences merchantPrefs;
    String startDate;
    String merchantToken;
    String ktpNumber;
    String npwpNumber;
    /**
     * Shared by verifyLogin and requestGoogleLogin and created lazily by whichever runs first.
     * onDestroy stops it.
     */
    private RequestQueue loginRequestQueue;

    /**
     * Sends the phone/password login. An OK reply is unpacked into encrypted fields, tabel_setting
     * rows and MerchantInfo preferences, then passed on to submitLogin. An ERR reply advances
     * errorCount and shows the server's message. Any other status only closes the spinner.
     */
    private void verifyLogin() {

        String deviceUniqueId = MerchantHelper.getUniqueId(this,"login");
        String appSignatureHash = MerchantHelper.getAppSignatureHash(this);


        // The username is stored through apiHelper before the request is built, whatever the reply
        // turns out to be.
        this.apiHelper.setDataStringX(this, this.username);
        String requestCode = "";
        // requestcode is a certificate hash computed with the username. If computing it throws,
        // the username itself is sent in its place.
        try {
            requestCode = this.apiHelper.getCertificateHash(getPackageManager(), getPackageName(), this.username);
        } catch (Exception e) {
            requestCode = this.username;
        }

        // The password is read again from the field rather than trusting the value the button
        // handler copied.
        this.password = this.passwordInput.getText().toString();


        // The blocking spinner appears before the request goes out; both the response and the
        // error callback close it first thing.
        showLoadingDialog();
        String deviceInfo = this.apiHelper.getDeviceInfo();
        String apiUrl = MerchantHelper.userPasswordLoginUrl;
          // One Volley queue is created on the first call and reused afterwards.
          if (loginRequestQueue == null) {
              loginRequestQueue = Volley.newRequestQueue(getApplicationContext());
          }
          RequestQueue requestQueue = loginRequestQueue;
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
        // regId is the playerId taken in onCreate; this path does not apply the KOSONG refetch
        // that requestGoogleLogin performs.
        requestParams.put("regId", this.playerId);
        requestParams.put("appsignature", appSignatureHash);
        requestParams.put("appVersion", "3.0.250219.0");
        String manufact =  Build.MANUFACTURER;
        String model =  Build.MODEL;
        // A manufacturer "Acme" and model "X1" give infoHp "Acme|X1", and infoUuid "Acme|X1|"
        // followed by the stored device uuid.
        String infoDevice =  manufact +"|" +model;
        requestParams.put("infoHp",  infoDevice);
        String infoUuid = infoDevice + "|"+MerchantHelper.getDeviceUuid(this, "dev_uuid");
        requestParams.put("infoUuid",  infoUuid);

        // replaceBaseUrl is applied when the request is built, so the base URL chosen at that
        // moment is used.
        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this,apiUrl), new JSONObject(requestParams), new Response.Listener<JSONObject>() {
            /**
             * Dipanggil saat response sukses.
             */
            @Override
            public void onResponse(JSONObject response) {
                // The logged copy has the password removed; the request itself is unchanged.
                HashMap<String, String> loggedParams = new HashMap<>(requestParams);
                loggedParams.remove("password");
                Log.d("REQUEST", loggedParams.toString());
                LoginActivity.this.dismissProgressDialog();
                try {
                    String status = response.getString("status");
                    JSONObject messageObj;
                    // Only OK falls through to the storage steps after this if-chain; ERR and any
                    // other status return early.
                    if (status.equals("OK")) {
                        LoginActivity.this.saveLoginStatus("OK");
                        LoginActivity.this.lockedOut = false;
                        // The reply's id is encrypted here, and submitLogin decrypts it again and
                        // sends it as noHp.
                        LoginActivity.this.loginId = MerchantHelper.encryptString(LoginActivity.this, response.getString("id"));
                        messageObj = response.getJSONObject("message");

                        LoginActivity.this.merchantId = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("cust_no"));
                        LoginActivity.this.merchantPhone = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("cust_no_hp"));
                        LoginActivity.this.merchantName = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("cust_name"));
                        LoginActivity.this.merchantEmail = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("cust_email"));
                        LoginActivity.this.merchantAddres = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("cust_address"));

                    } else if (status.equals("ERR")) {
                        // See errorCount for the whole 0-9 cycle. The reset check comes before the
                        // increment, so the count never exceeds 9.
                        if (LoginActivity.this.errorCount == 9) {
                            LoginActivity.this.errorCount = 0;
                        } else {
                            LoginActivity.this.errorCount++;
                        }

                        // Exactly 3 locks, which stores a retry time one minute ahead through
                        // saveLoginStatus.
                        if (LoginActivity.this.errorCount == 3) {
                            LoginActivity.this.lockedOut = true;
                            LoginActivity.this.saveLoginStatus("ERROR");
                        }

                        String message = response.getString("message");

                        try {
                            // A message containing "update aplikasi" gets a dialog whose OK opens
                            // the store page; every other message uses apiHelper's plain alert.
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
                        // Returns before any profile field after the early block is read, so an
                        // error reply changes nothing but the counters.
                        return;
                    } else {
                        return;
                    }
                    try {
                        // The address check runs on the encrypted value; when it is null or the
                        // text "null", the placeholder "Belum Menyimpan" is stored instead.
                        if (LoginActivity.this.merchantAddres == null || LoginActivity.this.merchantAddres.equals("null")) {
                            LoginActivity.this.merchantAddres = "Belum Menyimpan";
                        }
                    } catch (Exception e2) {
                        Log.e("DATA", "Err");
                    }
                    // Every getString call throws JSONException when its key is absent, which
                    // jumps to the outer catch and skips the rest, including submitLogin.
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
                    // is_sales is stored only in preferences, under merchantCustStatusSales.
                    String statusSales = MerchantHelper.encryptString(LoginActivity.this, messageObj.getString("is_sales"));
                    // "ok" makes submitLogin take the branch that marks the session and sends the
                    // push id.
                    LoginActivity.this.custAuthcard = "ok";
                    // The shop photo URL is kept as received, while the profile photo URL has the
                    // base URL replaced first.
                    LoginActivity.this.shopPhotoUrl = messageObj.getString("cust_foto_toko");
                    LoginActivity.this.profilePhotoUrl = MerchantHelper.replaceBaseUrl(LoginActivity.this, messageObj.getString("cust_foto_profile"));
                    Log.d("cust_foto_profile", String.valueOf(LoginActivity.this.profilePhotoUrl));
                    try {
                        if (LoginActivity.this.profilePhotoUrl.contains("exampleshop") || LoginActivity.this.profilePhotoUrl.contains("bersama")) {
                            // This is the same "MerchantInfo" file the
                            // session fields are written to below.
                            SharedPreferences.Editor editor = LoginActivity.this.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit();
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
                    // rvw_ktp is optional here: without the key it stays "false".
                    String rvwKtp = "false";
                    try {
                        rvwKtp = messageObj.getString("rvw_ktp");
                    } catch (Exception e7) {
                    }
                    // The phone number is taken as typed, starting with 0, not the "62" username.
                    String encryptedPhone = MerchantHelper.encryptString(LoginActivity.this, LoginActivity.this.emailInput.getText().toString());
                    LoginActivity.this.appVersion = LoginActivity.this.versionKey;
                    String merchantToken = messageObj.getString("token");
                    // level is encrypted then decrypted again to get the plain customer type
                    // compared below.
                    LoginActivity.this.custType = MerchantHelper.decryptString(LoginActivity.this, LoginActivity.this.level);
                    String encryptedUpliner = MerchantHelper.encryptString(LoginActivity.this, "Example Service Partner");
                    // The customer type picks the upliner text: types 0 and 1 store a fixed
                    // encrypted label, type 2 the subdistrict name, type 3 the merchant name. Any
                    // other type leaves the upliner row unchanged.
                    if (LoginActivity.this.custType.equals("0")) {
                        LoginActivity.this.database.execSQL("UPDATE tabel_setting SET text1='" + encryptedUpliner + "' WHERE kode ='upliner'");
                    } else if (LoginActivity.this.custType.equals("1")) {
                        LoginActivity.this.database.execSQL("UPDATE tabel_setting SET text1='" + encryptedUpliner + "' WHERE kode ='upliner'");
                    } else if (LoginActivity.this.custType.equals("2")) {
                        String subdistNameEscaped = LoginActivity.this.subdistName;
                        // Values spliced into the SQL text have each single quote doubled so the
                        // literal stays closed correctly; for example "A'B" becomes "A''B".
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
                    // These values go in as bound arguments and need no quote doubling.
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
                    expiryCalendar.add(Calendar.YEAR, 1);
                    String expiryTime = expiryFormat.format(expiryCalendar.getTime());

                    // three hours from now
                    DateFormat logoutFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Calendar logoutCalendar = Calendar.getInstance();
                    logoutCalendar.setTime(new Date());
                    // Calendar.HOUR adds across midnight: a login at 23:00 stores 02:00 of the
                    // next day, and one at 10:00 stores 13:00.
                    logoutCalendar.add(Calendar.HOUR, 3);
                    String logoutTimeText = logoutFormat.format(logoutCalendar.getTime());

                    // The session fields hold the encrypted values until submitLogin's success
                    // writes them back with merchantSession set. A failed balance call therefore
                    // leaves no restorable session.
                    LoginActivity.this.sessionMerchantId = LoginActivity.this.merchantId;
                    LoginActivity.this.sessionMerchantName = LoginActivity.this.merchantName;
                    LoginActivity.this.sessionMerchantEmail = LoginActivity.this.merchantEmail;
                    LoginActivity.this.sessionMerchantAddress = LoginActivity.this.merchantAddres;
                    LoginActivity.this.sessionMerchantPin = LoginActivity.this.merchantPin;
                    LoginActivity.this.sessionShopName = LoginActivity.this.shopName;
                    LoginActivity.this.sessionShopAddress = LoginActivity.this.shopAddress;
                    LoginActivity.this.sessionAuthCard = LoginActivity.this.custAuthcard;
                    LoginActivity.this.merchantToken = merchantToken;
                    LoginActivity.this.sessionTime = expiryTime;
                    LoginActivity.this.sessionAdsSuccess = logoutTimeText;
                    LoginActivity.this.sessionNoHp = encryptedPhone;
                    LoginActivity.this.sessionAppVersion = LoginActivity.this.appVersion;
                    // These preferences are written before the balance call, so they persist even
                    // when submitLogin later fails; merchantSession itself is not set here.
                    LoginActivity.this.merchantPrefs = LoginActivity.this.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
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
                    merchantPrefsEditor.commit();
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
                // Only errors without any HTTP response get a message: a timeout or no connection.
                // A server error reply just closes the spinner silently.
                LoginActivity.this.dismissProgressDialog();
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        LoginActivity.this.apiHelper.showAlertDialog("INFO", "Request Timeout!");
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        // Older devices get a longer message.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            LoginActivity.this.apiHelper.showAlertDialog("INFO", "Cek Koneksi Anda!");
                        } else {
                            LoginActivity.this.apiHelper.showAlertDialog("INFO", "Device Anda tidak dapat mengakses koneksi kami, silahkan untuk menghubingi pihak bersama");
                        }
                    }
                }
            }
        });
        jsonRequest.setShouldCache(false);
        requestQueue.add(jsonRequest);

          }

    /**
     * Probes for tabel_temp_trans by selecting from it; SQLite throws when the table does not
     * exist, and the catch creates it. Both log branches are informational only.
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
                c.close();
            } else {
                Log.d("ADD_TABLE", "Table tabel_temp_trans doesn't exist ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ADD_TABLE", "Table doesn't exist : " + e.getMessage());
            // New rows get a fixed default datetime unless the insert supplies one.
            this.database.execSQL("CREATE TABLE tabel_temp_trans (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,nomor_pelanggan VARCHAR,productcode VARCHAR,datetime DATETIME DEFAULT '2017-01-01 01:01:01')");
            Log.d("ADD_TABLE", "Table tabel_temp_trans created");
        }
    }


    /**
     * Request code 1 is handled in onRequestPermissionsResult, which reads the results in the same
     * coarse-then-fine order used here.
     */
    private void requestLocationPermission() {
        int LOCATION_REQUEST_CODE = 1;
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                LOCATION_REQUEST_CODE);
    }

    /**
     * Seeds the bill payment tables, inserting any missing path or product rows
     * and re-enabling some of the rows that already exist.
     */
    private void TagihanInit(){

        // Rows are matched by name, so a row renamed elsewhere would be inserted again here under
        // a new name.
        String select = "SELECT * FROM tabel_tagihan_path WHERE nama ='Telkom Speedy'";
        Cursor cursor = database.rawQuery(select, null);
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            Log.d("TagSpeedy", "tabel_tagihan_path ada" );
        } else {
            Log.d("TagSpeedy", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "5");
            values.put("nama", "Telkom Speedy");
            values.put("info", "Pembayaran Tagihan Telkom Speedy");
            values.put("icon", "tagihan_speedy");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String select1 = "SELECT * FROM tabel_tagihan_path WHERE nama ='Telco Pasca Bayar'";
        Cursor cursor1 = database.rawQuery(select1, null);
        if (cursor1.getCount() > 0) {
            cursor1.moveToPosition(0);
            Log.d("TagSpeedy", "tabel_tagihan_path ada" );
        } else {
            Log.d("TagSpeedy", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "6");
            values.put("nama", "Telco Pasca Bayar");
            values.put("info", "Pembayaran Tagihan Operator Seluler");
            values.put("icon", "tagihan_telcopasca");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String select1x = "SELECT * FROM tabel_tagihan_path WHERE nama ='Kartu Halo'";
        Cursor cursor1x = database.rawQuery(select1x, null);
        if (cursor1x.getCount() > 0) {
            cursor1x.moveToPosition(0);
            Log.d("Halo", "tabel_tagihan_path ada" );
        } else {
            Log.d("TagSpeedy", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "61");
            values.put("nama", "Kartu Halo");
            values.put("info", "Pembayaran Tagihan Kartu Halo");
            values.put("icon", "telcopasca_halo");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }
        String select1xx = "SELECT * FROM tabel_tagihan_path WHERE nama ='XL Xplor'";
        Cursor cursor1xx = database.rawQuery(select1xx, null);
        if (cursor1xx.getCount() > 0) {
            cursor1xx.moveToPosition(0);
            Log.d("Halo", "tabel_tagihan_path ada" );
        } else {
            Log.d("TagSpeedy", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "62");
            values.put("nama", "XL Xplor");
            values.put("info", "Pembayaran Tagihan XL Xplor");
            values.put("icon", "telcopasca_xplor");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }
        String select1xxx = "SELECT * FROM tabel_tagihan_path WHERE nama ='Matrix Indosat'";
        Cursor cursor1xxx = database.rawQuery(select1xxx, null);
        if (cursor1xxx.getCount() > 0) {
            cursor1xxx.moveToPosition(0);
            Log.d("Halo", "tabel_tagihan_path ada" );
        } else {
            Log.d("TagSpeedy", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "63");
            values.put("nama", "Matrix Indosat");
            values.put("info", "Pembayaran Tagihan Matrix Indosat");
            values.put("icon", "telcopasca_matrix");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }
        String select1xxxx = "SELECT * FROM tabel_tagihan_path WHERE nama ='Three Pasca'";
        Cursor cursor1xxxx = database.rawQuery(select1xxxx, null);
        if (cursor1xxxx.getCount() > 0) {
            cursor1xxxx.moveToPosition(0);
            Log.d("Halo", "tabel_tagihan_path ada" );
        } else {
            Log.d("TagSpeedy", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "64");
            values.put("nama", "Three Pasca");
            values.put("info", "Pembayaran Tagihan Three Pasca");
            values.put("icon", "telcopasca_three");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        // Products are keyed by kode_product in their own table, separate from the menu rows in
        // tabel_tagihan_path.
        String select2 = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='TLKMSPEEDY'";
        Cursor cursor2 = database.rawQuery(select2, null);
        if (cursor2.getCount() > 0) {
            cursor2.moveToPosition(0);
            Log.d("TagSpeedy", "tabel_tagihan_product ada" );
        } else {
            Log.d("TagSpeedy", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "TLKMSPEEDY");
            values.put("display_product", "TELKOM SPEEDY");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        /**** MMFF TAGIHAN TV KABEL ****/
        String MmffNama = "Tagihan Internet";
        // The name is concatenated into the query text, so any name added here must not contain a
        // single quote.
        String MmffSelect = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MmffNama + "'";
        Cursor MmffCursor = database.rawQuery(MmffSelect, null);
        if (MmffCursor.getCount() > 0) {
            MmffCursor.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada nama ='"+MmffNama+"'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert nama ='"+MmffNama+"'" );
            ContentValues values = new ContentValues();
            values.put("kode", "9");
            values.put("nama", MmffNama);
            values.put("info", "Pembayaran Tagihan Internet");
            values.put("icon", "tagihan_internet");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String MmffNama2 = "Transvision";
        String MmffSelect2 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MmffNama2 + "'";
        Cursor MmffCursor2 = database.rawQuery(MmffSelect2, null);
        if (MmffCursor2.getCount() > 0) {
            MmffCursor2.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada nama ='"+MmffNama2+"'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert nama ='"+MmffNama2+"'" );
            ContentValues values = new ContentValues();
            values.put("kode", "901");
            values.put("nama", MmffNama2);
            values.put("info", "Pembayaran Tagihan Transvision");
            values.put("icon", "tagihan_tranvision");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String MmffNama3 = "MyRepublic";
        String MmffSelect3 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MmffNama3 + "'";
        Cursor MmffCursor3 = database.rawQuery(MmffSelect3, null);
        if (MmffCursor3.getCount() > 0) {
            MmffCursor3.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada nama ='"+MmffNama3+"'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert nama ='"+MmffNama3+"'" );
            ContentValues values = new ContentValues();
            values.put("kode", "902");
            values.put("nama", MmffNama3);
            values.put("info", "Pembayaran Tagihan MyRepublic");
            values.put("icon", "tagihan_myrepublic");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String MmffNama4 = "MNC Vision";
        String MmffSelect4 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MmffNama4 + "'";
        Cursor MmffCursor4 = database.rawQuery(MmffSelect4, null);
        if (MmffCursor4.getCount() > 0) {
            MmffCursor4.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada nama ='"+MmffNama4+"'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert nama ='"+MmffNama4+"'" );
            ContentValues values = new ContentValues();
            values.put("kode", "903");
            values.put("nama", MmffNama4);
            values.put("info", "Pembayaran Tagihan MNC Vision");
            values.put("icon", "tagihan_mnc");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String MmffNama5 = "MNC Play";
        String MmffSelect5 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MmffNama5 + "'";
        Cursor MmffCursor5 = database.rawQuery(MmffSelect5, null);
        if (MmffCursor5.getCount() > 0) {
            MmffCursor5.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada nama ='"+MmffNama5+"'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert nama ='"+MmffNama5+"'" );
            ContentValues values = new ContentValues();
            values.put("kode", "904");
            values.put("nama", MmffNama5);
            values.put("info", "Pembayaran Tagihan MNC Play");
            values.put("icon", "tagihan_mnc");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String MmffNama6 = "First Media";
        String MmffSelect6 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MmffNama6 + "'";
        Cursor MmffCursor6 = database.rawQuery(MmffSelect6, null);
        if (MmffCursor6.getCount() > 0) {
            MmffCursor6.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada nama ='"+MmffNama6+"'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert nama ='"+MmffNama6+"'" );
            ContentValues values = new ContentValues();
            values.put("kode", "905");
            values.put("nama", MmffNama6);
            values.put("info", "Pembayaran Tagihan First Media");
            values.put("icon", "tagihan_firstmedia");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String MmffNama7 = "XL Home";
        String MmffSelect7 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MmffNama7 + "'";
        Cursor MmffCursor7 = database.rawQuery(MmffSelect7, null);
        if (MmffCursor7.getCount() > 0) {
            MmffCursor7.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada nama ='"+MmffNama7+"'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert nama ='"+MmffNama7+"'" );
            ContentValues values = new ContentValues();
            values.put("kode", "906");
            values.put("nama", MmffNama7);
            values.put("info", "Pembayaran Tagihan XL Home");
            values.put("icon", "tagihan_xl_home");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String MmffNama8 = "Tagihan IndiHome";
        String MmffSelect8 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MmffNama8 + "'";
        Cursor MmffCursor8 = database.rawQuery(MmffSelect8, null);
        if (MmffCursor8.getCount() > 0) {
            MmffCursor8.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada nama ='"+MmffNama8+"'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert nama ='"+MmffNama8+"'" );
            ContentValues values = new ContentValues();
            values.put("kode", "10");
            values.put("nama", MmffNama8);
            values.put("info", "Pembayaran Tagihan IndiHome");
            values.put("icon", "tagihan_indihome");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String MmffNama9 = "Tagihan PGN";
        String MmffSelect9 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MmffNama9 + "'";
        Cursor MmffCursor9 = database.rawQuery(MmffSelect9, null);
        if (MmffCursor9.getCount() > 0) {
            MmffCursor9.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada nama ='"+MmffNama9+"'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert nama ='"+MmffNama9+"'" );
            ContentValues values = new ContentValues();
            values.put("kode", "11");
            values.put("nama", MmffNama9);
            values.put("info", "Pembayaran Tagihan PGN");
            values.put("icon", "tagihan_pgn");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }
        /**** MFFIF TAGIHAN Multiple Finance ****/
        String MFFIFNama1 = "Multi Finance";
        String MFFIFSelect1 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama1 + "'";
        Cursor MFFIFCursor1 = database.rawQuery(MFFIFSelect1, null);
        if (MFFIFCursor1.getCount() > 0) {
            MFFIFCursor1.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada nama ='"+MFFIFNama1+"'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert nama ='"+MFFIFNama1+"'" );
            ContentValues values = new ContentValues();
            values.put("kode", "8");
            values.put("nama", MFFIFNama1);
            values.put("info", "Pembayaran Tagihan Multifinance");
            values.put("icon", "tagihan_multifinance");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String select1416x = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='MFFIF'";
        Cursor cursor1416x = database.rawQuery(select1416x, null);
        if (cursor1416x.getCount() > 0) {
            cursor1416x.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_product ada" );
        } else {
            Log.d("MFFIF", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "MFFIF");
            values.put("display_product", "MULTIFINANCE FIF");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        String MFFIFNama2 = "FIF";
        String MFFIFSelect2 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama2 + "'";
        Cursor MFFIFCursor2 = database.rawQuery(MFFIFSelect2, null);
        if (MFFIFCursor2.getCount() > 0) {
            MFFIFCursor2.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_path ada" );
        } else {
            Log.d("MFFIF", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "81");
            values.put("nama", MFFIFNama2);
            values.put("info", "Pembayaran Tagihan Multi Finance FIF");
            values.put("icon", "multifinance_fif");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        // From here on, the finance products and their menu rows are re-enabled when they already
        // exist, not just inserted when absent.
        String select14xx16x = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='MFADIRAH'";
        Cursor cursor14xx16x = database.rawQuery(select14xx16x, null);
        if (cursor14xx16x.getCount() > 0) {
            cursor14xx16x.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_product ada" );
            database.execSQL("UPDATE tabel_tagihan_product SET is_enabled = 'TRUE' WHERE  kode_product = 'MFADIRAH'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "MFADIRAH");
            values.put("display_product", "MULTIFINANCE ADIRA MOTOR");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        String MFFIFNama3 = "Adira Motor";
        String MFFIFSelect3 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama3 + "'";
        Cursor MFFIFCursor3 = database.rawQuery(MFFIFSelect3, null);
        if (MFFIFCursor3.getCount() > 0) {
            MFFIFCursor3.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_path ada" );
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'TRUE' WHERE  nama = 'Adira Motor'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "82");
            values.put("nama", MFFIFNama3);
            values.put("info", "Pembayaran Tagihan Multi Finance Adira Motor");
            values.put("icon", "multifinance_adira_motor");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String select14xx16xx = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='MFADIRAO'";
        Cursor cursor14xx16xx = database.rawQuery(select14xx16xx, null);
        if (cursor14xx16xx.getCount() > 0) {
            cursor14xx16xx.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_product ada" );
            database.execSQL("UPDATE tabel_tagihan_product SET is_enabled = 'TRUE' WHERE  kode_product = 'MFADIRAO'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "MFADIRAO");
            values.put("display_product", "MULTIFINANCE ADIRA");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        String MFFIFNama4 = "Adira Lain Lain";
        String MFFIFSelect4 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama4 + "'";
        Cursor MFFIFCursor4 = database.rawQuery(MFFIFSelect4, null);
        if (MFFIFCursor4.getCount() > 0) {
            MFFIFCursor4.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_path ada" );
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'TRUE' WHERE  nama = 'Adira Lain Lain'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "83");
            values.put("nama", MFFIFNama4);
            values.put("info", "Pembayaran Tagihan Multi Finance Adira Lain Lain");
            values.put("icon", "multifinance_adira_lainlain");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String select14xx16xxx = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='MFBAF'";
        Cursor cursor14xx16xxx = database.rawQuery(select14xx16xxx, null);
        if (cursor14xx16xxx.getCount() > 0) {
            cursor14xx16xxx.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_product ada" );
            database.execSQL("UPDATE tabel_tagihan_product SET is_enabled = 'TRUE' WHERE  kode_product = 'MFBAF'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "MFBAF");
            values.put("display_product", "MULTIFINANCE BAF");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        String MFFIFNama5 = "Bussan Auto Finance";
        String MFFIFSelect5 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama5 + "'";
        Cursor MFFIFCursor5 = database.rawQuery(MFFIFSelect5, null);
        if (MFFIFCursor5.getCount() > 0) {
            MFFIFCursor5.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_path ada" );
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'TRUE' WHERE  nama = 'Bussan Auto Finance'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "84");
            values.put("nama", MFFIFNama5);
            values.put("info", "Pembayaran Tagihan Multi Finance BAF");
            values.put("icon", "multifinance_baf");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String select14xx16xxx1 = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='MFCOLUMBIA'";
        Cursor cursor14xx16xxx1 = database.rawQuery(select14xx16xxx1, null);
        if (cursor14xx16xxx1.getCount() > 0) {
            cursor14xx16xxx1.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_product ada" );
            database.execSQL("UPDATE tabel_tagihan_product SET is_enabled = 'TRUE' WHERE  kode_product = 'MFCOLUMBIA'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "MFCOLUMBIA");
            values.put("display_product", "MULTIFINANCE COLUMBIA");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        String MFFIFNama6 = "Columbia";
        String MFFIFSelect6 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama6 + "'";
        Cursor MFFIFCursor6 = database.rawQuery(MFFIFSelect6, null);
        if (MFFIFCursor6.getCount() > 0) {
            MFFIFCursor6.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_path ada" );
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'TRUE' WHERE  nama = 'Columbia'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "85");
            values.put("nama", MFFIFNama6);
            values.put("info", "Pembayaran Tagihan Multi Finance Columbia");
            values.put("icon", "multifinance_columbia");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String select14xx16xxx2 = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='MFMAF'";
        Cursor cursor14xx16xxx2 = database.rawQuery(select14xx16xxx2, null);
        if (cursor14xx16xxx2.getCount() > 0) {
            cursor14xx16xxx2.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_product ada" );
            database.execSQL("UPDATE tabel_tagihan_product SET is_enabled = 'TRUE' WHERE  kode_product = 'MFMAF'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "MFMAF");
            values.put("display_product", "MULTIFINANCE MAF");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        String MFFIFNama7 = "Mega Auto Finance";
        String MFFIFSelect7 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama7 + "'";
        Cursor MFFIFCursor7 = database.rawQuery(MFFIFSelect7, null);
        if (MFFIFCursor7.getCount() > 0) {
            MFFIFCursor7.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_path ada" );
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'TRUE' WHERE  nama = 'Mega Auto Finance'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "86");
            values.put("nama", MFFIFNama7);
            values.put("info", "Pembayaran Tagihan Mega Auto Finance");
            values.put("icon", "multifinance_maf");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String select14xx16xxx3 = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='MFMEGA'";
        Cursor cursor14xx16xxx3 = database.rawQuery(select14xx16xxx3, null);
        if (cursor14xx16xxx3.getCount() > 0) {
            cursor14xx16xxx3.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_product ada" );
            database.execSQL("UPDATE tabel_tagihan_product SET is_enabled = 'TRUE' WHERE  kode_product = 'MFMEGA'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "MFMEGA");
            values.put("display_product", "MULTIFINANCE MCF");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        String MFFIFNama8 = "Mega Central Finance";
        String MFFIFSelect8 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama8 + "'";
        Cursor MFFIFCursor8 = database.rawQuery(MFFIFSelect8, null);
        if (MFFIFCursor8.getCount() > 0) {
            MFFIFCursor8.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_path ada" );
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'TRUE' WHERE  nama = 'Mega Central Finance'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "87");
            values.put("nama", MFFIFNama8);
            values.put("info", "Pembayaran Tagihan Mega Central Finance");
            values.put("icon", "multifinance_mcf");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String select14xx16xxx4 = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='MFWOKA'";
        Cursor cursor14xx16xxx4 = database.rawQuery(select14xx16xxx4, null);
        if (cursor14xx16xxx4.getCount() > 0) {
            cursor14xx16xxx4.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_product ada" );
            database.execSQL("UPDATE tabel_tagihan_product SET is_enabled = 'TRUE' WHERE  kode_product = 'MFWOKA'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "MFWOKA");
            values.put("display_product", "MULTIFINANCE WOKA");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        String MFFIFNama9 = "Woka Finance";
        String MFFIFSelect9 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama9 + "'";
        Cursor MFFIFCursor9 = database.rawQuery(MFFIFSelect9, null);
        if (MFFIFCursor9.getCount() > 0) {
            MFFIFCursor9.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_path ada" );
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'TRUE' WHERE  nama = 'Woka Finance'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "88");
            values.put("nama", MFFIFNama9);
            values.put("info", "Pembayaran Tagihan Woka Finance");
            values.put("icon", "multifinance_woka");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String select14xx16xxx5 = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='MFWOM'";
        Cursor cursor14xx16xxx5 = database.rawQuery(select14xx16xxx5, null);
        if (cursor14xx16xxx5.getCount() > 0) {
            cursor14xx16xxx5.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_product ada" );
            database.execSQL("UPDATE tabel_tagihan_product SET is_enabled = 'TRUE' WHERE  kode_product = 'MFWOM'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "MFWOM");
            values.put("display_product", "MULTIFINANCE WOM");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        String MFFIFNama10 = "WOM Finance";
        String MFFIFSelect10 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama10 + "'";
        Cursor MFFIFCursor10 = database.rawQuery(MFFIFSelect10, null);
        if (MFFIFCursor10.getCount() > 0) {
            MFFIFCursor10.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_path ada" );
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'TRUE' WHERE  nama = 'WOM Finance'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "89");
            values.put("nama", MFFIFNama10);
            values.put("info", "Pembayaran Tagihan WOM Finance");
            values.put("icon", "multifinance_wom");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String select14xx16xxx6 = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='MFOTO'";
        Cursor cursor14xx16xxx6 = database.rawQuery(select14xx16xxx6, null);
        if (cursor14xx16xxx6.getCount() > 0) {
            cursor14xx16xxx6.moveToPosition(0);
            Log.d("OTO", "tabel_tagihan_product ada" );
            database.execSQL("UPDATE tabel_tagihan_product SET is_enabled = 'TRUE' WHERE  kode_product = 'MFOTO'");
        } else {
            Log.d("OTO", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "MFOTO");
            values.put("display_product", "MULTIFINANCE OTO");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        String MFFIFNama11 = "OTO Finance";
        String MFFIFSelect11 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama11 + "'";
        Cursor MFFIFCursor11 = database.rawQuery(MFFIFSelect11, null);
        if (MFFIFCursor11.getCount() > 0) {
            MFFIFCursor11.moveToPosition(0);
            Log.d("OTO", "tabel_tagihan_path ada" );
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'TRUE' WHERE  nama = 'OTO Finance'");
        } else {
            Log.d("OTO", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "90");
            values.put("nama", MFFIFNama11);
            values.put("info", "Pembayaran Tagihan Multi Finance OTO");
            values.put("icon", "multifinance_oto");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        /**** MMFF VOUCHER SALDO ****/
        String MmffNamaVsaldo1 = "Gopay";
        // These two rows are matched by kode, not nama, so renaming them keeps them from being
        // inserted twice.
        String MmffSelectVsaldo1 = "SELECT * FROM tabel_tagihan_path WHERE kode ='10101'";
        Cursor MmffCursorVsaldo1 = database.rawQuery(MmffSelectVsaldo1, null);
        if (MmffCursorVsaldo1.getCount() > 0) {
            MmffCursorVsaldo1.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada kode ='10101'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert kode ='10101'" );
            ContentValues values = new ContentValues();
            values.put("kode", "10101");
            values.put("nama", MmffNamaVsaldo1);
            values.put("info", "Voucher Gopay");
            values.put("icon", "vsaldo_gopay");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String MmffNamaVsaldo2 = "Saldo Driver";
        String MmffSelectVsaldo2 = "SELECT * FROM tabel_tagihan_path WHERE kode ='10102'";
        Cursor MmffCursorVsaldo2 = database.rawQuery(MmffSelectVsaldo2, null);
        if (MmffCursorVsaldo2.getCount() > 0) {
            MmffCursorVsaldo2.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada kode ='10102'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert kode ='10102'" );
            ContentValues values = new ContentValues();
            values.put("kode", "10102");
            values.put("nama", MmffNamaVsaldo2);
            values.put("info", "Voucher Saldo Driver");
            values.put("icon", "vsaldo_gopay_driver");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        // Every cursor opened above stays open until this point and is closed here in a single
        // pass.
        cursor.close(); cursor1.close(); cursor1x.close(); cursor1xx.close(); cursor1xxx.close(); cursor1xxxx.close();
        cursor2.close(); MmffCursor.close(); MmffCursor2.close(); MmffCursor3.close(); MmffCursor4.close();
        MmffCursor5.close(); MmffCursor6.close(); MmffCursor7.close(); MmffCursor8.close(); MmffCursor9.close();
        MFFIFCursor1.close(); cursor1416x.close(); MFFIFCursor2.close(); cursor14xx16x.close(); MFFIFCursor3.close();
        cursor14xx16xx.close(); MFFIFCursor4.close(); cursor14xx16xxx.close(); MFFIFCursor5.close();
        cursor14xx16xxx1.close(); MFFIFCursor6.close(); cursor14xx16xxx2.close(); MFFIFCursor7.close();
        cursor14xx16xxx3.close(); MFFIFCursor8.close(); cursor14xx16xxx4.close(); MFFIFCursor9.close();
        cursor14xx16xxx5.close(); MFFIFCursor10.close(); cursor14xx16xxx6.close(); MFFIFCursor11.close();
        MmffCursorVsaldo1.close(); MmffCursorVsaldo2.close();
    }

    /**
     * The preference file names and key used by showSecureConnectionDialog; they match the string
     * literals used elsewhere in this class, so both refer to the same stores.
     */
    private static final String AEROM = "TokoPintar";
    private static final String Myboss = "MerchantInfo";

    private static final String Url = "url_access";

    String accountEmail;
    String idToken;
    String accountName;
    String loginResponse;
    GoogleApiClient secondaryApiClient;

    /**
     * Inserts the kode 7 menu row, or re-enables it if it already exists. insert returns -1 on
     * failure, and that value is logged as the id.
     */
    private void seedBillPaths() {
        Cursor c =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='masBro'",null);

        if ( c.getCount() > 0){
            c.moveToPosition(0);
            Log.d("masBro", "tabel_tagihan_path masBro ada");
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'TRUE' WHERE  nama = 'masBro'");
        } else {
            Log.d("masBro", "tabel_tagihan_path masBro insert");
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "7");
            nilai.put("nama", "masBro");
            nilai.put("info", "Pembayaran tagihan masBro");
            nilai.put("icon", "mas_bro");
            nilai.put("is_enabled", "TRUE");

            long id = database.insert("tabel_tagihan_path", null, nilai);
            Log.d("masBro", "tabel_tagihan_path masBro insert id " + String.valueOf(id));
        }
        c.close();
    }

    /**
     * Inserts any absent voucher menu rows, codes 9001 to 9016, each matched by name. Existing
     * rows are left as they are, except the game package row.
     */
    private void seedVoucherPaths() {
        Cursor c =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='PULSA'",null);
        if ( c.getCount() > 0){
            c.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9001");
            nilai.put("nama", "PULSA");
            nilai.put("info", "Voucher Pulsa");
            nilai.put("icon", "menupls_pulsa");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }

        Cursor c2 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='PULSA DATA'",null);
        if ( c2.getCount() > 0){
            c2.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9002");
            nilai.put("nama", "PULSA DATA");
            nilai.put("info", "Voucher Paket Data");
            nilai.put("icon", "menupls_pulsa_data");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }

        Cursor c3 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='TOKEN LISTRIK'",null);
        if ( c3.getCount() > 0){
            c3.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9003");
            nilai.put("nama", "TOKEN LISTRIK");
            nilai.put("info", "Voucher Token Listrik");
            nilai.put("icon", "menupls_token_listrik");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }

        Cursor c4 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='SALDO GOPAY'",null);
        if ( c4.getCount() > 0){
            c4.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9004");
            nilai.put("nama", "SALDO GOPAY");
            nilai.put("info", "Voucher Saldo GoPay");
            nilai.put("icon", "menupls_saldo_gopay");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }

        Cursor c6 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='SALDO OVO'",null);
        if ( c6.getCount() > 0){
            c6.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9006");
            nilai.put("nama", "SALDO OVO");
            nilai.put("info", "Voucher Saldo Ovo");
            nilai.put("icon", "menupls_saldo_ovo");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }

        Cursor c7 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='SALDO DANA'",null);
        if ( c7.getCount() > 0){
            c7.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9007");
            nilai.put("nama", "SALDO DANA");
            nilai.put("info", "Voucher Saldo Dana");
            nilai.put("icon", "menupls_saldo_dana");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }

        Cursor c5 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='E-MONEY MANDIRI'",null);
        if ( c5.getCount() > 0){
            c5.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9005");
            nilai.put("nama", "E-MONEY MANDIRI");
            nilai.put("info", "Voucher Saldo eMONEY Mandiri");
            nilai.put("icon", "menupls_saldo_emm_mandiri");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }

        Cursor c8 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='VOUCHER DRIVER GRAB'",null);
        if ( c8.getCount() > 0){
            c8.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9008");
            nilai.put("nama", "VOUCHER DRIVER GRAB");
            nilai.put("info", "Voucher Driver Grab");
            nilai.put("icon", "menupls_saldo_grabdriver");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }

        Cursor c9 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='PAKET BICARA'",null);
        if ( c9.getCount() > 0){
            c9.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9009");
            nilai.put("nama", "PAKET BICARA");
            nilai.put("info", "PAKET BICARA");
            nilai.put("icon", "menupls_bicara");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }

        // The PAKET GAME row is kept disabled both when inserted and when already present, so it
        // stays off after every launch.
        Cursor c10 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='PAKET GAME'",null);
        if ( c10.getCount() > 0){
            c10.moveToPosition(0);
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'FALSE' WHERE  nama = 'PAKET GAME'");
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9010");
            nilai.put("nama", "PAKET GAME");
            nilai.put("info", "PAKET GAME");
            nilai.put("icon", "menupls_game");
            nilai.put("is_enabled", "FALSE");

            database.insert("tabel_tagihan_path", null, nilai);
        }

        Cursor c11 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='PAKET YOUTUBE'",null);
        if ( c11.getCount() > 0){
            c11.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9011");
            nilai.put("nama", "PAKET YOUTUBE");
            nilai.put("info", "PAKET YOUTUBE");
            nilai.put("icon", "menupls_youtube");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }


        Cursor c12 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='FREE FIRE'",null);
        if ( c12.getCount() > 0){
            c12.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9012");
            nilai.put("nama", "FREE FIRE");
            nilai.put("info", "FREE FIRE");
            nilai.put("icon", "menupls_ff");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }


        Cursor c13 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='MOBILE LEGENDS'",null);
        if ( c13.getCount() > 0){
            c13.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9013");
            nilai.put("nama", "MOBILE LEGENDS");
            nilai.put("info", "MOBILE LEGENDS");
            nilai.put("icon", "menupls_ml");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }


        Cursor c14 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='UNIPIN'",null);
        if ( c14.getCount() > 0){
            c14.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9014");
            nilai.put("nama", "UNIPIN");
            nilai.put("info", "UNIPIN");
            nilai.put("icon", "menupls_unipin");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }


        Cursor c15 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='SHOPEE'",null);
        if ( c15.getCount() > 0){
            c15.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9015");
            nilai.put("nama", "SHOPEE");
            nilai.put("info", "SHOPEE");
            nilai.put("icon", "menupls_shopee");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }


        Cursor c16 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='PULSA PROMO'",null);
        if ( c16.getCount() > 0){
            c16.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9016");
            nilai.put("nama", "PULSA PROMO");
            nilai.put("info", "PULSA PROMO");
            nilai.put("icon", "menupls_promo");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }
        // The sixteen cursors are closed only after all inserts are done.
        c.close(); c2.close(); c3.close(); c4.close(); c5.close(); c6.close(); c7.close(); c8.close();
        c9.close(); c10.close(); c11.close(); c12.close(); c13.close(); c14.close(); c15.close(); c16.close();
    }

    /**
     * First makes sure tabel_belanja exists, then inserts its two menu rows if absent.
     */
    private void seedShopTable() {
        try {
            // The select throws when the table does not exist; that exception is what leads to the
            // CREATE below.
            Cursor c =  database.rawQuery("SELECT * FROM tabel_belanja",null );
            if(c!=null){
                if(c.getCount()>0){
                    Log.d("ADD_TABLE","Table c_tagbelanja doesn't exist without data");
                }else{
                    Log.d("ADD_TABLE","Table c_tagbelanja exist with data");
                }
                c.close();
            }else {
                Log.d("ADD_TABLE","Table c_tagTempNotif doesn't exist ");
            }
        } catch(Exception e) {
            // the query fails when the table is missing, so create it here
            e.printStackTrace();
            Log.d("ADD_TABLE","Table c_tagbelanja doesn't exist : " + e.getMessage());
            database.execSQL( "CREATE TABLE tabel_belanja (kode VARCHAR,nama VARCHAR,body VARCHAR,info VARCHAR,icon VARCHAR,is_enabled VARCHAR)");
            Log.d("ADD_TABLE","Table tabel_belanja created");
        }


        // This second cursor reuses the name c in a new scope after the probe block; it assumes
        // the table now exists.
        Cursor c =  database.rawQuery("SELECT * FROM tabel_belanja WHERE nama ='Program Cicilan'",null);
        if ( c.getCount() > 0){
            c.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "0");
            nilai.put("nama", "Program Cicilan");
            nilai.put("info", "Program Cicilan");
            nilai.put("icon", "pcicil");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_belanja", null, nilai);
        }

        Cursor c2 =  database.rawQuery("SELECT * FROM tabel_belanja WHERE nama ='Mini POS'",null);
        if ( c2.getCount() > 0){
            c2.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "1");
            nilai.put("nama", "Mini POS");
            nilai.put("info", "Mini POS");
            nilai.put("icon", "minipos_ic");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_belanja", null, nilai);
        }

        c.close();
        c2.close();
    }

    /**
     * Adds the three transfer menu rows, kode 4 to 6, each matched by name. These rows carry no
     * is_enabled value.
     */
    private void seedTransferTypes() {
        Cursor e =  database.rawQuery("SELECT * FROM tabel_transfer WHERE nama ='masBro'",null);
        if ( e.getCount() > 0){
            e.moveToPosition(0);
            Log.d("masBro", "tabel_transfer masBro ada");
        } else {
            Log.d("masBro", "tabel_transfer masBro insert");
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "4");
            nilai.put("nama", "masBro");
            nilai.put("info", "Disburse or collect cash with customers");
            nilai.put("icon", "mas_bro");

            long id = database.insert("tabel_transfer", null, nilai);
            Log.d("masBro", "tabel_transfer masBro insert id " + String.valueOf(id));
        }

        Cursor c =  database.rawQuery("SELECT * FROM tabel_transfer WHERE nama ='Transfer by QR'",null);
        if ( c.getCount() > 0){
            c.moveToPosition(0);
            Log.d("QR", "tabel_transfer QR ada");
        } else {
            Log.d("QR", "tabel_transfer QR insert");
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "5");
            nilai.put("nama", "Transfer by QR");
            nilai.put("info", "Transfer mudah dengan QR");
            nilai.put("icon", "by_qr");

            long id = database.insert("tabel_transfer", null, nilai);
            Log.d("QR", "tabel_transfer QR insert id " + String.valueOf(id));
        }

        Cursor c2 =  database.rawQuery("SELECT * FROM tabel_transfer WHERE nama ='Transfer Bank'",null);
        if ( c2.getCount() > 0){
            c2.moveToPosition(0);
            Log.d("QR", "tabel_transfer transfer_tp_to_bank ada");
        } else {
            Log.d("QR", "tabel_transfer transfer_tp_to_bank insert");
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "6");
            nilai.put("nama", "Transfer Bank");
            nilai.put("info", "Transfer mudah dengan BERSAMA");
            nilai.put("icon", "transfer_tp_to_bank");

            long id = database.insert("tabel_transfer", null, nilai);
            Log.d("QR", "tabel_transfer transfer_tp_to_bank insert id " + String.valueOf(id));
        }
        e.close();
        c.close();
        c2.close();
    }

    /**
     * Fetches a fresh push id before the Google login request. The email and token come from the
     * fields onActivityResult just filled.
     */
    private void refreshPlayerId() {
        Log.d("PLAYERIDGET", playerId);

        this.playerId = MerchantHelper.getFcmRegId(this.getApplication());
        requestGoogleLogin(this.accountEmail, this.idToken);
    }

    /**
     * An OK login clears nextLogin and marks the last login successful. Any other status stores a
     * retry time and marks it failed.
     */
    private void saveLoginStatus(String status) {
        if (status.equals("OK")) {
            preferences = getSharedPreferences(Myboss, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("nextLogin", "NULL");
            editor.putString("lastInfoLogin", "TRUE");
            editor.commit();
        } else {
            // a failed login may be retried one minute from now
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date time = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(time);
            calendar.add(Calendar.MINUTE, 1);
            // A failure at 09:15:30 stores nextLogin as 09:16:30 in the same pattern.
            String nextTime = dateFormat.format(calendar.getTime());

            preferences = getSharedPreferences(Myboss, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("nextLogin", nextTime);
            editor.putString("lastInfoLogin", "FALSE");
            editor.commit();
        }
    }

    /**
     * currentMode OPEN means url_access is true; confirming flips the stored flag and the switch
     * to the other state.
     */
    private void showSecureConnectionDialog(String currentMode, String newMode) {
        AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
        builderDialog.setCancelable(true);
        builderDialog.setMessage("Secure Connection saat ini " + currentMode + ", Ubah Secure Connection menjadi " + newMode + "?");
        // Konfirmasi sits on the negative button and applies the change; the positive Keluar
        // button keeps the current mode.
        builderDialog.setNegativeButton("Konfirmasi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (currentMode.equals("OPEN")) {
                    httpSwitch.setChecked(false);
                    httpSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(LoginActivity.this, R.color.red), PorterDuff.Mode.SRC_IN);
                    SharedPreferences.Editor editor = getSharedPreferences(AEROM, Context.MODE_PRIVATE).edit();
                    editor.putBoolean(Url, false);
                    editor.commit();
                    Toast.makeText(LoginActivity.this, "Secure Connection menjadi " + newMode, Toast.LENGTH_SHORT).show();
                } else {
                    httpSwitch.setChecked(true);
                    httpSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(LoginActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
                    SharedPreferences.Editor editor = getSharedPreferences(AEROM, Context.MODE_PRIVATE).edit();
                    editor.putBoolean(Url, true);
                    editor.commit();
                    Toast.makeText(LoginActivity.this, "Secure Connection menjadi " + newMode, Toast.LENGTH_SHORT).show();
                }

                dialogInterface.dismiss();
            }
        });

        // A click has already flipped the switch before this dialog opened, so Keluar sets it back
        // to match currentMode.
        builderDialog.setPositiveButton("Keluar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // leave the switch in its current state
                if (currentMode.equals("OPEN")) {
                    httpSwitch.setChecked(true);
                    httpSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(LoginActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
                } else {
                    httpSwitch.setChecked(false);
                    httpSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(LoginActivity.this, R.color.red), PorterDuff.Mode.SRC_IN);
                }
                dialogInterface.dismiss();
            }
        });
        builderDialog.show();
    }

    /**
     * Adds any absent columns to existing tables by reading the column list of a SELECT.
     * getColumnIndex returns -1 for a name not in the result, and that triggers the ALTER TABLE.
     * The per-block catches keep one failed check from stopping the others.
     */
    private void upgradeInquiryColumns() {
        int columnIndex;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_tagihan_inquiry", null);
            columnIndex = cursor.getColumnIndex("additionaldata");
            // ALTER TABLE ADD COLUMN leaves existing rows with NULL in the new column.
            if (columnIndex == -1) {
                Log.d("ADD_TRACE","Column doesn't exist " + String.valueOf(columnIndex));
                database.execSQL("ALTER TABLE tabel_tagihan_inquiry ADD COLUMN additionaldata VARCHAR");
            } else {
                Log.d("ADD_TRACE","Column exist " + String.valueOf(columnIndex));
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Column doesn't exist : " + exception.getMessage());
        }

        try {
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_tagihan_inquiry", null);
            columnIndex = cursor.getColumnIndex("ref1");
            if (columnIndex == -1) {
                Log.d("ADD_TRACE","Column doesn't exist " + String.valueOf(columnIndex));
                database.execSQL("ALTER TABLE tabel_tagihan_inquiry ADD COLUMN ref1 VARCHAR");
            } else {
                Log.d("ADD_TRACE","Column exist " + String.valueOf(columnIndex));
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Column doesn't exist : " + exception.getMessage());
        }

        try {
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_tagihan_inquiry", null);
            columnIndex = cursor.getColumnIndex("ref2");
            if (columnIndex == -1) {
                Log.d("ADD_TRACE","Column doesn't exist " + String.valueOf(columnIndex));
                database.execSQL("ALTER TABLE tabel_tagihan_inquiry ADD COLUMN ref2 VARCHAR");
            } else {
                Log.d("ADD_TRACE","Column exist " + String.valueOf(columnIndex));
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Column doesn't exist : " + exception.getMessage());
        }

        try {
            Cursor c = database.rawQuery("SELECT * FROM tabel_tagihan_inquiry", null);
            int columnIndex2 = c.getColumnIndex("ref3");
            if (columnIndex2 == -1) {
                Log.d("ADD_TRACE","Column doesn't exist " + String.valueOf(columnIndex2));
                database.execSQL("ALTER TABLE tabel_tagihan_inquiry ADD COLUMN ref3 VARCHAR");
            } else {
                Log.d("ADD_TRACE","Column exist " + String.valueOf(columnIndex2));
            }
            c.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Column doesn't exist : " + exception.getMessage());
        }

        try {
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_tagihan_inquiry", null);
            columnIndex = cursor.getColumnIndex("contactnumber");
            if (columnIndex == -1) {
                Log.d("ADD_TRACE","Column doesn't exist " + String.valueOf(columnIndex));
                database.execSQL("ALTER TABLE tabel_tagihan_inquiry ADD COLUMN contactnumber VARCHAR");
            } else {
                Log.d("ADD_TRACE","Column exist " + String.valueOf(columnIndex));
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Column doesn't exist : " + exception.getMessage());
        }

        try {
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_tagihan_inquiry", null);
            columnIndex = cursor.getColumnIndex("tracekey");
            if (columnIndex == -1) {
                Log.d("ADD_TRACE","Column doesn't exist " + String.valueOf(columnIndex));
                database.execSQL("ALTER TABLE tabel_tagihan_inquiry ADD COLUMN tracekey VARCHAR");
            } else {
                Log.d("ADD_TRACE","Column exist " + String.valueOf(columnIndex));
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Column doesn't exist : " + exception.getMessage());
        }

        try {
            // For tabel_bs_print, only a failing select leads to action: the table is created with
            // its two columns.
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_bs_print", null);
            try {
                columnIndex = cursor.getColumnIndex("test");
                if (columnIndex == -1) {
                    Log.d("ADD_TRACE","Column test in tabel_bs_print doesn't exist " + String.valueOf(columnIndex));
                } else {
                    Log.d("ADD_TRACE","Column test in tabel_bs_print exist " + String.valueOf(columnIndex));
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.d("ADD_TRACE","Column test in tabel_bs_print doesn't exist : " + exception.getMessage());
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Tabel doesn't exist : " + exception.getMessage());
            database.execSQL("CREATE TABLE tabel_bs_print (asd INTEGER PRIMARY KEY, test VARCHAR);");
        }

        // These queries run outside any try, so they rely on tabel_master_product already
        // existing; a failure would propagate out of onCreate.
        Cursor cursor = database.rawQuery("SELECT * FROM tabel_master_product", null);
        try {
            columnIndex = cursor.getColumnIndex("harga_merchant");
            if (columnIndex == -1) {
                Log.d("ADD_TRACE","Column doesn't exist harga_merchant " + String.valueOf(columnIndex));
                database.execSQL("ALTER TABLE tabel_master_product ADD COLUMN harga_merchant VARCHAR");
            } else {
                Log.d("ADD_TRACE","Column exist harga_merchant " + String.valueOf(columnIndex));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Column doesn't exist : tabel_master_product " + exception.getMessage());
        }

        cursor.close();
        cursor = database.rawQuery("SELECT * FROM tabel_master_product", null);
        try {
            columnIndex = cursor.getColumnIndex("harga_downliner");
            if (columnIndex == -1) {
                Log.d("ADD_TRACE","Column doesn't exist harga_downliner " + String.valueOf(columnIndex));
                database.execSQL("ALTER TABLE tabel_master_product ADD COLUMN harga_downliner VARCHAR");
            } else {
                Log.d("ADD_TRACE","Column exist harga_downliner " + String.valueOf(columnIndex));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Column doesn't exist : tabel_master_product " + exception.getMessage());
        }

        cursor.close();
        cursor = database.rawQuery("SELECT * FROM tabel_master_product", null);
        try {
            columnIndex = cursor.getColumnIndex("harga_user");
            if (columnIndex == -1) {
                Log.d("ADD_TRACE","Column doesn't exist harga_user " + String.valueOf(columnIndex));
                database.execSQL("ALTER TABLE tabel_master_product ADD COLUMN harga_user VARCHAR");
            } else {
                Log.d("ADD_TRACE","Column exist harga_user " + String.valueOf(columnIndex));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Column doesn't exist : tabel_master_product " + exception.getMessage());
        }

        cursor.close();

        Cursor c = database.rawQuery("SELECT * FROM tabel_tagihan_product", null);
        try {
            int columnIndex2 = c.getColumnIndex("is_enabled");
            if (columnIndex2 == -1) {
                Log.d("ADD_TRACE","Column doesn't exist " + String.valueOf(columnIndex2));
                // Rows that existed before the column was added take the column default.
                database.execSQL("ALTER TABLE tabel_tagihan_product ADD COLUMN is_enabled VARCHAR DEFAULT TRUE");
            } else {
                Log.d("ADD_TRACE","Column exist tabel_tagihan_product " + String.valueOf(columnIndex2));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Column doesn't exist tabel_tagihan_product : " + exception.getMessage());
        }

        c.close();
        c = database.rawQuery("SELECT * FROM tabel_tagihan_path", null);
        try {
            int columnIndex2 = c.getColumnIndex("is_enabled");
            if (columnIndex2 == -1) {
                Log.d("PATH_IN","Column doesn't exist " + String.valueOf(columnIndex2));
                database.execSQL("ALTER TABLE tabel_tagihan_path ADD COLUMN is_enabled VARCHAR DEFAULT TRUE");
            } else {
                Log.d("PATH_IN","Column exist tabel_tagihan_path " + String.valueOf(columnIndex2));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("PATH_IN","Column doesn't exist tabel_tagihan_path : " + exception.getMessage());
        }
        c.close();
    }

    /**
     * Adds no_urut and is_enabled to tabel_master_product when they are absent, using the same
     * column-index probe as upgradeInquiryColumns.
     */
    private void upgradeProductColumns() {
        //Add no_urut column to tabel_master_product
        Cursor cursor = database.rawQuery("SELECT * FROM tabel_master_product",null);
        try {
            int columnIndex = cursor.getColumnIndex("no_urut");
            if (columnIndex == -1){
                database.execSQL("ALTER TABLE tabel_master_product ADD COLUMN no_urut VARCHAR DEFAULT 0");
            } else {
                Log.d(logTag,"ADD_TRACE Column exist " + String.valueOf(columnIndex));
            }
        } catch (Exception e){
            e.printStackTrace();
            Log.d(logTag,"ADD_TRACE Column doesn't exist : " + e.getMessage());
        }

        //Add is_enabled column to tabel_master_product
        cursor = database.rawQuery("SELECT * FROM tabel_master_product",null);
        try {
            int columnIndex = cursor.getColumnIndex("is_enabled");
            if (columnIndex == -1){
                database.execSQL("ALTER TABLE tabel_master_product ADD COLUMN is_enabled VARCHAR DEFAULT TRUE");
            } else {
                Log.d(logTag,"ADD_TRACE Column exist " + String.valueOf(columnIndex));
            }
        } catch (Exception e){
            e.printStackTrace();
            Log.d(logTag,"ADD_TRACE Column doesn't exist : " + e.getMessage());
        }
    }

    /**
     * Creates the tabel_riwayat_c2c history table, keyed by tracecode, when the probe select
     * fails.
     */
    private void createC2cTable()
    {
        //C2C Table
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_riwayat_c2c", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Log.d("ADD_TABLE","Table c_tagC2C doesn't exist without data");
                } else {
                    Log.d("ADD_TABLE","Table c_tagC2C exist with data");
                }
                cursor.close();
            } else {
                Log.d("ADD_TABLE","Table c_tagC2C doesn't exist ");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TABLE","Table c_tagC2C doesn't exist : " + exception.getMessage());
            // tracecode is the primary key, so a second insert with the same code is rejected by
            // SQLite.
            String sql = "CREATE TABLE tabel_riwayat_c2c (" +
                    "tracecode VARCHAR PRIMARY KEY  NOT NULL ," +
                    "nama_pengirim VARCHAR," +
                    "nohp_pengirim VARCHAR," +
                    "email_pengirim VARCHAR," +
                    "nama_penerima VARCHAR," +
                    "nohp_penerima VARCHAR," +
                    "email_penerima VARCHAR," +
                    "nominal VARCHAR," +
                    "waktu VARCHAR," +
                    "token VARCHAR," +
                    "status VARCHAR," +
                    "statuscode VARCHAR," +
                    "info VARCHAR," +
                    "datetime DATETIME DEFAULT '2017-01-01 01:01:01')";
            database.execSQL(sql);
            Log.d("ADD_TABLE", "Table c_tagC2C created");
        }
    }

    /**
     * Creates tabel_notif when absent, or adds big_picture to an older table that lacks it. The
     * notification click handler and checkNotifications both read this table.
     */
    private void ensureNotifTable()
    {
        //Notification Table
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_notif",null);
            if (cursor != null) {
                // The column probe runs only when the select worked, i.e. when the table already
                // exists.
                int columnIndex = cursor.getColumnIndex("big_picture");
                if (columnIndex == -1){
                    Log.d("ONSIG","big_picture blm ada nih");
                    database.execSQL("ALTER TABLE tabel_notif ADD COLUMN big_picture VARCHAR");
                } else {
                    Log.d("ONSIG","big_picture sudah ada nih");
                }
                if (cursor.getCount() > 0) {
                    Log.d("ADD_TABLE","Table c_tagTempNotif doesn't exist without data");
                } else {
                    Log.d("ADD_TABLE","Table c_tagTempNotif exist with data");
                }
                cursor.close();
            } else {
                Log.d("ADD_TABLE","Table c_tagTempNotif doesn't exist ");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TABLE","Table c_tagTempNotif doesn't exist : " + exception.getMessage());
            // The nested try keeps a failed CREATE from escaping into onCreate; it is only logged.
            try{
            String sql = "CREATE TABLE tabel_notif (" +
                    "notif_id VARCHAR PRIMARY KEY  NOT NULL ," +
                    "title VARCHAR," +
                    "body VARCHAR," +
                    "big_picture VARCHAR," +
                    "tanggal VARCHAR," +
                    "pengirim VARCHAR," +
                    "nominal VARCHAR," +
                    "is_enable VARCHAR," +
                    "datetime DATETIME DEFAULT '2017-01-01 01:01:01')";
            database.execSQL(sql);
            Log.d("ADD_TABLE", "Table c_tagTempNotif created");
            } catch (Exception e){
                e.printStackTrace();
                Log.d("ADD_TABLE","Table c_tagTempNotif doesn't exist : " + e.getMessage());
            }
        }
    }

    /**
     * Creates tabel_dompet_menu when absent, then always seeds its rows, so an existing table also
     * receives any absent rows.
     */
    private void createDompetMenuTable() {
        //Dompet Menu
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_dompet_menu", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Log.d("DompetMenu","Table doesn't exist without data");
                } else {
                    Log.d("DompetMenu","Table exist with data");
                }
                cursor.close();
            } else {
                Log.d("DompetMenu","Table doesn't exist ");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("DompetMenu","Table doesn't exist : " + exception.getMessage());
            String table_dompet_menu = "CREATE TABLE tabel_dompet_menu (" +
                    "kode VARCHAR PRIMARY KEY  NOT NULL ," +
                    "nama VARCHAR," +
                    "info VARCHAR," +
                    "icon VARCHAR," +
                    "datetime DATETIME DEFAULT '2017-01-01 01:01:01')";
            database.execSQL(table_dompet_menu);
            Log.d("DompetMenu","Table created");
        }
        seedDompetMenu();
    }

    /**
     * Creates the two temporary bill tables if their probe selects fail. Both are keyed by
     * tracecode, so each trace code can appear only once per table.
     */
    private void createTempBillTables() {
        //Temp bs tagihan table
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_temp_bs_tagihan",null);
            if (cursor != null) {
                if (cursor.getCount() > 0){
                    Log.d("ADD_TABLE","Table doesn't exist without data");
                } else {
                    Log.d("ADD_TABLE","Table exist with data");
                }
                cursor.close();
            } else {
                Log.d("ADD_TABLE","Table doesn't exist ");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TABLE","Table doesn't exist : " + exception.getMessage());
            String tabel_temp_bs_tagihan = "CREATE TABLE tabel_temp_bs_tagihan (" +
                    "tracecode VARCHAR PRIMARY KEY  NOT NULL ," +
                    "inquirycode VARCHAR," +
                    "nomor_pelanggan VARCHAR," +
                    "temp_time VARCHAR" +
                    ",responsecode VARCHAR" +
                    ",referencecode VARCHAR" +
                    ",responsestatus VARCHAR" +
                    ",responsetime VARCHAR" +
                    ",accnumber1 VARCHAR" +
                    ",accnumber2 VARCHAR" +
                    ",accnumber3 VARCHAR" +
                    ",contactnumber VARCHAR" +
                    ",nominal VARCHAR" +
                    ",adminfee VARCHAR" +
                    ",billingperiod VARCHAR" +
                    ",ref1 VARCHAR" +
                    ",ref2 VARCHAR" +
                    ",ref3 VARCHAR" +
                    ",info VARCHAR" +
                    ",additionaldata VARCHAR" +
                    ",tanggal_transaksi VARCHAR" +
                    ",total_bayar VARCHAR" +
                    ",accname VARCHAR" +
                    ",status VARCHAR" +
                    ",display_product VARCHAR" +
                    ",datetime DATETIME DEFAULT '2017-01-01 01:01:01')";
            database.execSQL(tabel_temp_bs_tagihan);
            Log.d("ADD_TABLE", "Table created");
        }

        //Temp inquiry table
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_temp_inqbs_tagihan", null);
            if (cursor != null) {
                if (cursor.getCount() > 0)
                    Log.d("ADD_TABLE","Table doesn't exist without data");
                else
                    Log.d("ADD_TABLE","Table exist with data");
                cursor.close();
            } else {
                Log.d("ADD_TABLE","Table doesn't exist ");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TABLE","Table doesn't exist : " + exception.getMessage());
            // This table already carries every column that upgradeInquiryColumns adds to
            // tabel_tagihan_inquiry.
            String tabel_temp_inqbs_tagihan = "CREATE TABLE tabel_temp_inqbs_tagihan (" +
                    "no_cust VARCHAR," +
                    "product_code VARCHAR," +
                    "nopel1 VARCHAR," +
                    "nopel2 VARCHAR," +
                    "nopel3 VARCHAR," +
                    "tracecode VARCHAR PRIMARY KEY  NOT NULL," +
                    "transactionstatus VARCHAR" +
                    ",transactiontime VARCHAR" +
                    ",inquirycode VARCHAR" +
                    ",inquiryexpired VARCHAR" +
                    ",nominal VARCHAR" +
                    ",adminfee VARCHAR" +
                    ",accname VARCHAR" +
                    ",billingperiod VARCHAR" +
                    ",accnumber1 VARCHAR" +
                    ",accnumber2 VARCHAR" +
                    ",accnumber3 VARCHAR" +
                    ",total_tagihan VARCHAR" +
                    ",additionaldata VARCHAR" +
                    ",ref1 VARCHAR" +
                    ",ref2 VARCHAR" +
                    ",ref3 VARCHAR" +
                    ",contactnumber VARCHAR" +
                    ",tracekey VARCHAR)";
            database.execSQL(tabel_temp_inqbs_tagihan);
            Log.d("ADD_TABLE","Table created");
        }
    }

    /**
     * Inserts the base bill menu rows, kode 0 to 5, each matched by kode. One cursor variable is
     * reused and closed before every reassignment.
     */
    private void insertTagihanMenus() {
        Cursor cursor;

        // TagihanInit later looks up the kode 5 row by name; since this method runs first, it
        // finds the row inserted here.
        cursor = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='1'",null);
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            Log.d("addTagMenu","Loket PLN ada");
        } else {
            Log.d("addTagMenu","Loket PLN insert");
            ContentValues values = new ContentValues();
            values.put("kode", "1");
            values.put("nama", "Loket PLN");
            values.put("info", "Pembayaran Tagihan Listrik");
            values.put("icon", "tagihan_pln");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path", null, values);
        }

        cursor.close();
        cursor = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='2'",null);
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            Log.d("addTagMenu","Loket Air Bersih ada");
        } else {
            Log.d("addTagMenu","Loket Air Bersih insert");
            ContentValues values = new ContentValues();
            values.put("kode", "2");
            values.put("nama", "Loket Air Bersih");
            values.put("info", "Pembayaran Tagihan Air");
            values.put("icon", "tagihan_air");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path", null, values);
        }

        cursor.close();
        cursor = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='3'",null);
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            Log.d("addTagMenu", "BPJS Kesehatan ada");
        } else {
            Log.d("addTagMenu","BPJS Kesehatan insert");
            ContentValues values = new ContentValues();
            values.put("kode", "3");
            values.put("nama", "BPJS Kesehatan");
            values.put("info", "Pembayaran Tagihan BPJS");
            values.put("icon", "tagihan_bpjs");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path", null, values);
        }

        cursor.close();
        cursor = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='4'",null);
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            Log.d("addTagMenu", "Telkom Indonesia ada");
        } else {
            Log.d("addTagMenu","Telkom Indonesia insert");
            ContentValues values = new ContentValues();
            values.put("kode", "4");
            values.put("nama", "Telkom Indonesia");
            values.put("info", "Pembayaran Tagihan Telepon");
            values.put("icon", "tagihan_telkom");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path", null, values);
        }

        cursor.close();
        cursor = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='0'",null);
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            Log.d("addTagMenu","Billing Statement ada");
        } else {
            Log.d("addTagMenu","Billing Statement insert");
            ContentValues values = new ContentValues();
            values.put("kode", "0");
            values.put("nama", "Billing Statement");
            values.put("info", "Pembayaran Semua Tagihan");
            values.put("icon", "tagihan_billstate");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path", null, values);
        }

        cursor.close();
        cursor = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='5'",null);
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            Log.d("addTagMenu","Telkom Speedy ada");
        } else {
            Log.d("addTagMenu","Telkom Speedy insert");
            ContentValues values = new ContentValues();
            values.put("kode", "5");
            values.put("nama", "Telkom Speedy");
            values.put("info", "Pembayaran Tagihan Telkom Speedy");
            values.put("icon", "tagihan_speedy");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path", null, values);
        }
        cursor.close();
    }
    /**
     * Set true by requestGoogleLogin and false by the Google sign-in result before that request is
     * sent.
     */
    Boolean isBiometric;

    /**
     * requestGoogleLogin puts the encrypted merchant_name into hashedPassword and rvw_ktp into
     * originalPhone; the names do not reflect these contents.
     */
    String
            accountId,
            hashedPassword,
            sessionShopName,
            sessionShopAddress,
            originalPhone,
            deviceName;


    /**
     * The Google counterpart of verifyLogin. It adds gmail, gtoken, a fixed otp and reffApp, sends
     * getReflectImei as dtcsi and device_info, and adds a multi-apps header. It opens no spinner
     * of its own: onActivityResult shows the cancelable one, which is closed here on an error or
     * by submitLogin on success.
     */
    private void requestGoogleLogin(String gmail, String gToken) {
        isBiometric = true;
        Log.d("PLAYERIDGET", "callVolleyVerifyGLogin run");
        try {
            // KOSONG, or a null id that makes equals throw, both lead to a fresh fetch before the
            // request is built.
            if (playerId.equals("KOSONG")) {
                playerId = MerchantHelper.getFcmRegId(getApplication());
            }
        } catch (Exception ex) {
            playerId = MerchantHelper.getFcmRegId(getApplication());
        }

        String certHash = MerchantHelper.getAppSignatureHash(LoginActivity.this);
        String strImei2 = "";

        try {
            // username is whatever the form handlers last built; a Google login without a prior
            // form attempt uses the field's current value.
            strImei2 = apiHelper.getCertificateHash(getPackageManager(), getPackageName(), username);
        } catch (Exception e) {
            strImei2 = username;
        }

        // Shares the lazily created login queue with verifyLogin.
        if (loginRequestQueue == null) {
            loginRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        RequestQueue queue = loginRequestQueue;

        final Map<String, String> params = new HashMap<>();
        params.put("requestcode", strImei2);
        params.put("username", username);
        params.put("password", password);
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

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        params.put("infoHp", manufacturer + "|" + model);
        params.put("infoUuid", manufacturer + "|" + model + "|" + MerchantHelper.getDeviceUuid(this, "dev_uuid"));
        params.put("reffApp", "BERSAMA");

        // The continue-by-Google URL also passes through replaceBaseUrl when the request is built.
        Request<JSONObject> req = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this, MerchantHelper.continueByGmailUrl), new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        JSONObject merchantInfo;
                        String resStatus, resCustTypeDaftar;

                        try {

                            resStatus = response.getString("status");

                            // Unlike verifyLogin, only OK and ERR are handled; any other status
                            // does nothing, and the cancelable spinner stays open until dismissed.
                            if (resStatus.equals("OK")) {

                                saveLoginStatus("OK");
                                lockedOut = false;
                                loginId = MerchantHelper.encryptString(LoginActivity.this, response.getString("id"));
                                merchantInfo = response.getJSONObject("message");
                                merchantId = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("cust_no"));
                                merchantPhone = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("cust_no_hp"));
                                // No phone is typed on this path: the reply's number (62...) is held in the 0... form a typed one has.
                                phoneNumber = "0" + merchantInfo.getString("cust_no_hp").substring(2);
                                merchantName = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("cust_name"));
                                merchantEmail = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("cust_email"));
                                merchantAddres = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("cust_address"));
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

                                // Here rvw_ktp is required; without it getString throws and the
                                // whole success path stops, whereas verifyLogin defaults it to
                                // "false".
                                String resCustNoKtpRvw = merchantInfo.getString("rvw_ktp");
                                originalPhone = resCustNoKtpRvw;

                                String resStatusIsSales = merchantInfo.getString("is_sales");
                                Log.d("IS_SALES", " 0 resStatusIsSales " + resStatusIsSales);
                                String resStatusSales = MerchantHelper.encryptString(LoginActivity.this, resStatusIsSales);

                                Log.d("REVIEW", "resCustNoKtpRvw " + resCustNoKtpRvw);

                                // review_ktp and cust_type_daftar are committed in their own write
                                // before the remaining fields are parsed, so they survive a later
                                // parse failure.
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

                                    try {

                                        level = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("level"));
                                        subdistId = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("subdist_id"));
                                        subdistName = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("subdist_name"));
                                        // This path keeps merchant_id in loginToken and
                                        // merchant_name in hashedPassword, where verifyLogin uses
                                        // merchantIdLogin and merchantNameLogin; the tabel_setting
                                        // rows receive the same data either way.
                                        loginToken = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("merchant_id"));
                                        hashedPassword = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("merchant_name"));
                                        downlinerId = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("downliner_id"));
                                        downlinerName = MerchantHelper.encryptString(LoginActivity.this, merchantInfo.getString("downliner_name"));
                                        String temp1 = MerchantHelper.encryptString(LoginActivity.this, phoneNumber);
                                        Log.d("IEMAILCV", temp1);
                                        appVersion = versionKey;
                                        String temp7 = merchantInfo.getString("token");
                                        custType = MerchantHelper.decryptString(LoginActivity.this, level);

                                        String temp33 = MerchantHelper.encryptString(LoginActivity.this, "Sample Upline Network");

                                        // Same type-to-upliner mapping as verifyLogin: 0 and 1
                                        // store a fixed encrypted label, 2 the subdistrict name, 3
                                        // the merchant name.
                                        if (custType.equals("0")) {
                                            database.execSQL("UPDATE tabel_setting SET text1='"+temp33+"' WHERE kode ='upliner'");
                                        } else if (custType.equals("1")) {
                                            database.execSQL("UPDATE tabel_setting SET text1='"+temp33+"' WHERE kode ='upliner'");
                                        } else if (custType.equals("2")) {
                                            String temp12 = subdistName;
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
                                        cal2.add(Calendar.YEAR, 1);
                                        String timeLogoutPending2 = df2.format(cal2.getTime());

                                        String pattern3 = "yyyy-MM-dd HH:mm:ss";
                                        DateFormat df3 = new SimpleDateFormat(pattern3, Locale.getDefault());
                                        Date today3 = new Date();
                                        Calendar cal3 = Calendar.getInstance();
                                        cal3.setTime(today3);
                                        cal3.add(Calendar.HOUR, 3);
                                        String timeLogoutAds2 = df3.format(cal3.getTime());

                                        // These session fields take the already encrypted values
                                        // assigned above.
                                        sessionMerchantId = merchantId;
                                        sessionMerchantName = merchantName;
                                        sessionMerchantEmail = merchantEmail;
                                        sessionMerchantAddress = merchantAddres;
                                        sessionMerchantPin = merchantPin;
                                        sessionShopName = shopName;
                                        sessionShopAddress = shopAddress;
                                        sessionAuthCard = custAuthcard;
                                        merchantToken = temp7;
                                        sessionTime = timeLogoutPending2;
                                        sessionAdsSuccess = timeLogoutAds2;
                                        sessionNoHp = temp1;
                                        sessionAppVersion = appVersion;

                                        // The same MerchantInfo keys as verifyLogin's write, minus
                                        // review_ktp and cust_type_daftar, which were committed
                                        // earlier.
                                        merchantPrefs = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                                        SharedPreferences.Editor prefsEditor = merchantPrefs.edit();
                                        prefsEditor.putString("merchantId", merchantId);
                                        prefsEditor.putString("merchantName", merchantName);
                                        prefsEditor.putString("merchantEmail", merchantEmail);
                                        prefsEditor.putString("merchantAddres", merchantAddres);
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
                                        prefsEditor.putString("merchantCustStatusSales", resStatusSales);
                                        prefsEditor.commit();

                                        loginState = 1;
                                        // submitLogin's success closes the cancelable spinner
                                        // shown before this request.
                                        submitLogin();


                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                } catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }  else if (resStatus.equals("ERR")) {

                                try {
                                    // Closing the spinner first means the error dialog is not
                                    // hidden behind it.
                                    dismissAlertDialog();

                                    // Shares the counter and lock rule of verifyLogin; see
                                    // errorCount.
                                    if (errorCount == 9) {
                                        errorCount = 0;
                                    } else {
                                        errorCount++;
                                    }
                                    Log.d(logTag, String.valueOf(errorCount));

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
                                                            // Every error message gets a dialog here; only one
                                                            // containing "update aplikasi" also opens the store
                                                            // when OK is pressed.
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

                // Any network error closes the spinner. Only a timeout or no connection also shows
                // a toast.
                dismissAlertDialog();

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
                // The header carries apiHelper.isDualApp's boolean result as text, "true" or
                // "false".
                headerMap.put("multi-apps", String.valueOf(apiHelper.isDualApp(LoginActivity.this)));
                return headerMap;
            }

        };

        req.setShouldCache(false);
        queue.add(req);

    }

    /**
     * Opens CardAuth for the "diff" case with login_diff as its source. The profile extras carry
     * the fields as they stand, several of them encrypted.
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
        i.putExtra("resAddres", merchantAddres);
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
     * Shows the bell icon when tabel_notif has enabled rows and hides it otherwise. When the
     * Notif_tp onclick flag is set, the list opens once.
     */
    private void checkNotifications() {

        Cursor statsCursor;
        try {
            // A query failure, for example before tabel_notif exists, is logged and leaves the
            // icon as it is.
            statsCursor = database.rawQuery("SELECT * FROM tabel_notif WHERE is_enable ='TRUE'", null);
            statsCursor.getCount();
            if (statsCursor.getCount() > 0) {
                statsCursor.moveToPosition(0);
                try {
                    notifIcon.setVisibility(View.VISIBLE);
                    // The flag is cleared before NotifList starts, so later resumes do not open
                    // the list again.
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
            statsCursor.close();
        } catch (Exception e) {
            Log.d("NOTIF", "tabel null");
        }
    }
    SharedPreferences settings;
    String savedUsername;
    String savedPassword;
    Button registerButton;
    String sessionMerchantEmail;
    String sessionMerchantPin;
    String sessionAuthCard;
    String sessionTime;
    String sessionAdsSuccess;
    String sessionNoHp;
    Cursor printerCursor;

    /**
     * Posts the stored merchant identifiers and the decrypted loginId to rekeningMobileUrl.
     * custAuthcard must be set before a successful response arrives, because equals is called on
     * it directly.
     */
    private void submitLogin() {
        // The customer fields come from MerchantHelper's stored merchant data, not from this
        // reply's fields.
        HashMap<String, String> loginParams = new HashMap<>();
        loginParams.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        loginParams.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        loginParams.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        loginParams.put("guid", MerchantHelper.getUniqueId(this, "-"));
        loginParams.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        // Sends back the reply id that the login step stored encrypted in loginId.
        loginParams.put("noHp", MerchantHelper.decryptString(this, loginId));
        loginParams.put("data_scan", "nom2m");
        loginParams.put("appVersion", "3.0.250219.0");
        // The request is authorized with the stored merchant data value under "tn".
        TpRequest.send(this, MerchantHelper.rekeningMobileUrl, loginParams, MerchantHelper.getMerchantData(this, "tn"), "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Closes the cancelable spinner left open by the Google path; for the password
                    // path it is a no-op.
                    LoginActivity.this.dismissAlertDialog();
                    String status = response.getString("status");
                    if (status.equals("OK")) {
                        JSONObject message = response.getJSONObject("message");
                        // The balance is stored and forwarded as received, without encryption.
                        String balance = message.getString("saldo");
                        LoginActivity.this.balance = balance;
                        String customerNo = MerchantHelper.encryptString(LoginActivity.this, message.getString("cust_no"));
                        String customerName = MerchantHelper.encryptString(LoginActivity.this, message.getString("cust_name"));
                        MerchantHelper.encryptString(LoginActivity.this, message.getString("cust_no_hp"));
                        String customerNoHp = MerchantHelper.encryptString(LoginActivity.this, LoginActivity.this.phoneNumber);
                        LoginActivity.this.merchantPrefs = LoginActivity.this.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor infoEditor = LoginActivity.this.merchantPrefs.edit();
                        infoEditor.putString("merchantId", customerNo);
                        infoEditor.putString("merchantName", customerName);
                        infoEditor.putString("noHp", customerNoHp);
                        infoEditor.putString("balance", balance);
                        infoEditor.commit();
                        // Both values are encrypted in place before any branch, so MainActivity
                        // and CardAuth receive the encrypted forms. customerNoHp above was
                        // computed from the plain number just before this.
                        LoginActivity.this.phoneNumber = MerchantHelper.encryptString(LoginActivity.this, LoginActivity.this.phoneNumber);
                        LoginActivity.this.password = MerchantHelper.encryptString(LoginActivity.this, LoginActivity.this.password);
                        // Both login replies set custAuthcard to "ok" before calling this method,
                        // so they take this branch.
                        if (LoginActivity.this.custAuthcard.equals("ok")) {
                            LoginActivity.this.merchantPrefs = LoginActivity.this.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = LoginActivity.this.merchantPrefs.edit();
                            editor.putString("merchantId", LoginActivity.this.sessionMerchantId);
                            editor.putString("merchantName", LoginActivity.this.sessionMerchantName);
                            editor.putString("merchantEmail", LoginActivity.this.sessionMerchantEmail);
                            editor.putString("merchantAddres", LoginActivity.this.sessionMerchantAddress);
                            editor.putString("merchantPin", LoginActivity.this.sessionMerchantPin);
                            editor.putString("merchantShopName", LoginActivity.this.sessionShopName);
                            editor.putString("merchantShopAddress", LoginActivity.this.sessionShopAddress);
                            editor.putString("resCustAuthcard", LoginActivity.this.sessionAuthCard);
                            editor.putString("merchantToken", LoginActivity.this.merchantToken);
                            // merchantSession true with the one-year time is what lets the next
                            // onCreate skip straight to MainActivity.
                            editor.putBoolean("merchantSession", true);
                            editor.putString("merchantSessionTime", LoginActivity.this.sessionTime);
                            editor.putString("sessionAdsSuccess", LoginActivity.this.sessionAdsSuccess);
                            editor.putString("noHp", LoginActivity.this.sessionNoHp);
                            editor.putString("appVersion", LoginActivity.this.sessionAppVersion);
                            editor.commit();
                            // MainActivity opens only after the push id update returns OK.
                            LoginActivity.this.sendRegistrationId();
                            return;
                        }
                        // For "diff", the typed credentials are saved into savedUsername and
                        // savedPassword before CardAuth opens.
                        if (LoginActivity.this.custAuthcard.equals("diff")) {
                            LoginActivity.this.savedUsername = LoginActivity.this.emailInput.getText().toString();
                            LoginActivity.this.savedPassword = LoginActivity.this.passwordInput.getText().toString();
                            LoginActivity.this.openCardAuth();
                            return;
                        }
                        // Any other custAuthcard value opens CardAuth with the typed username and
                        // password read from the fields.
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
                        intent.putExtra("resAddres", LoginActivity.this.merchantAddres);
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
                        // An ERR reply carries an array of messages, which MerchantHelper shows.
                        new MerchantHelper(LoginActivity.this).showErrorArray(response.getJSONArray("message"));
                    } else {
                        try {
                            Toast.makeText(LoginActivity.this, "Error with code ###", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Log.d("MSGDLG", "Err Msg Dlg");
                        }
                    }
                } catch (JSONException e3) {
                    e3.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject response) {
                // The spinner is closed before the error is inspected, so it never stays up after
                // a failed call.
                LoginActivity.this.dismissAlertDialog();
                Log.d("RES_SFA", "errorData saldo " + response.toString());
                try {
                    if (response.getString("status").equals("ERR")) {
                        String errorMessage = response.getString("message");
                        // A message containing "[" is parsed as a JSON array; if parsing fails,
                        // the catch shows the raw message in a toast.
                        if (errorMessage.contains("[")) {
                            new MerchantHelper(LoginActivity.this).showErrorArray(new JSONArray(errorMessage));
                        } else {
                            try {
                                Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Log.d("MSGDLG", "Err Msg Dlg");
                            }
                        }
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    Toast.makeText(LoginActivity.this.getApplicationContext(), response.optString("message"), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // Uses the cached login parameters to decide whether the multi-app and rooted-device rules block the login.
    private void checkAppSecurity(String cacheFileName) {
        String resultMessage;
        String alertMessage;
        // A rule blocks the login when its LOGIN check is true and its X check is false; ACT only
        // changes the log text. The popup text comes from the rule's POPUP value. For example,
        // APP_MULTI with LOGIN and X both true, and ROOT_DEVICE with LOGIN false, reaches
        // launchLoginFlow. Every branch returns, so the flow is launched at most once per call.
        if (this.apiClient.checkWhitelist(this, "APP_MULTI", "LOGIN", cacheFileName)) {
            Log.d("CHECKAPP", "APP_MULTI 1 login true");
            // When APP_MULTI blocks, the ROOT_DEVICE rule is never checked.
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
            // When the root rule does not apply to login, the flow goes on without looking at X.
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
            // The same ROOT_DEVICE logic as above, reached when APP_MULTI does not apply to login.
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
     * Takes the task from appUpdateManager.getAppUpdateInfo(). Success goes to startImmediateUpdate and failure
     * to handleLoginError. An exception while registering the listeners is swallowed.
     */
    private void fetchAuthToken() {
        try {
            LoginActivity thisActivity = this;
            this.appUpdateManager.getAppUpdateInfo().addOnSuccessListener(result -> {
                thisActivity.startImmediateUpdate(result);
            }).addOnFailureListener(error -> {
                thisActivity.handleLoginError(error);
            });
        } catch (Exception e) {
        }
    }

    /**
     * Reads url_access, defaulting to true, and offers to flip it. Only the "help" action shows a
     * dialog; any other action returns without change.
     */
    private void toggleSecureUrl(String action) {
        boolean urlAccess = getSharedPreferences("TokoPintar", Context.MODE_PRIVATE).getBoolean("url_access", true);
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
     * The two links open SyaratDanKetentuan with a title and a page address. Only SETUJU continues
     * to Registration, and BATAL just closes the dialog.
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
                Intent intent = new Intent(LoginActivity.this, SyaratDanKetentuan.class);
                intent.putExtra("title", "Syarat Penggunaan");
                intent.putExtra("link", "https://www.shop.example/pages/terms-and-conditions");
                LoginActivity.this.startActivity(intent);
            }
        });
        kebijSyarat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, SyaratDanKetentuan.class);
                intent.putExtra("title", "Kebijakan Privasi");
                intent.putExtra("link", "https://www.shop.example/pages/privacy-and-policy");
                LoginActivity.this.startActivity(intent);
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
     * Reads the printer row of tabel_setting. An old misspelled value is rewritten, and an absent
     * row is inserted with a toast.
     */
    private void fixPrinterSetting() {
        this.printerCursor = this.database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='printer'", null);
        if (this.printerCursor.getCount() > 0) {
            this.printerCursor.moveToPosition(0);
            // Column index 1 is read as the text1 value, matching the kode and text1 columns
            // written by the insert below.
            if (this.printerCursor.getString(1).equals("Bluetooth Ptinter")) {
                this.database.execSQL("UPDATE tabel_setting SET text1='BlueTooth Printer' WHERE kode ='printer'");
                return;
            }
            return;
        }
        try {
            Toast.makeText(this, "Printer name not found", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.d("MSGDLG", "Err Msg Dlg");
        }
        ContentValues values = new ContentValues();
        values.put("kode", "printer");
        values.put("text1", "BlueTooth Printer");
        this.database.insert("tabel_setting", null, values);
    }

    /**
     * Reads the last known position once, but only with location permission; without it, it asks
     * for permission and returns.
     */
    private void requestLocation() {
        try {
            // The value 0 is PackageManager.PERMISSION_GRANTED, so the request is made only when
            // both permissions are refused. Either one granted is enough to read the location.
            // Below API 23, nothing is requested and the method simply returns.
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0 && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 1);
                    return;
                }
                return;
            }
        } catch (Exception e) {
            Log.d("TEST", e.toString());
        }
        // getLastLocation gives the cached fix and may return null when none exists. In that case
        // only "0,0" is logged and latitude and longitude keep their previous values.
        this.locationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                String testLokasi;
                // A failed task or a null result takes the same path.
                if (!task.isSuccessful() || task.getResult() == null) {
                    Log.e("LOKASI", "no location detected");
                    Log.w("LOKASI", "getLastLocation:exception", task.getException());
                    testLokasi = "0,0";
                } else {
                    LoginActivity.this.lastLocation = task.getResult();
                    LoginActivity.this.latitude = String.valueOf(LoginActivity.this.lastLocation.getLatitude());
                    LoginActivity.this.longitude = String.valueOf(LoginActivity.this.lastLocation.getLongitude());
                    testLokasi = "Last Know Good Location " + LoginActivity.this.latitude + "," + LoginActivity.this.longitude;
                }
                Log.d("LOKASI", testLokasi);
            }
        });
    }

    /**
     * Inserts the four wallet menu rows, kode 0 to 3, when absent. The first is matched by nama,
     * the others by icon. The insert result is the row id, or -1 on failure.
     */
    private void seedDompetMenu() {
        String logMessage;
        Cursor cDompetMenu = this.database.rawQuery("SELECT * FROM tabel_dompet_menu WHERE nama ='Topup Saldo'", null);
        if (cDompetMenu.getCount() > 0) {
            cDompetMenu.moveToPosition(0);
            logMessage = "tabel_dompet_menu Topup Saldo ada";
        } else {
            Log.d("DompetMenu", "tabel_dompet_menu Topup Saldo insert");
            ContentValues aData = new ContentValues();
            aData.put("kode", "0");
            aData.put("nama", "Topup Saldo");
            aData.put("info", "Topup Saldo");
            aData.put("icon", "dompet_menu_topup_saldo");
            logMessage = "tabel_dompet_menu Topup Saldo insert id " + String.valueOf(this.database.insert("tabel_dompet_menu", null, aData));
        }
        Log.d("DompetMenu", logMessage);
        Cursor cDompetMenu2 = this.database.rawQuery("SELECT * FROM tabel_dompet_menu WHERE icon ='dompet_menu_dana_landing'", null);
        if (cDompetMenu2.getCount() > 0) {
            cDompetMenu2.moveToPosition(0);
            logMessage = "tabel_dompet_menu Limit Kredit ada";
        } else {
            Log.d("DompetMenu", "tabel_dompet_menu Limit Kredit insert");
            ContentValues aData2 = new ContentValues();
            aData2.put("kode", "1");
            aData2.put("nama", "Limit Kredit");
            aData2.put("info", "Limit Kredit");
            aData2.put("icon", "dompet_menu_dana_landing");
            logMessage = "tabel_dompet_menu Limit Kredit insert id " + String.valueOf(this.database.insert("tabel_dompet_menu", null, aData2));
        }
        Log.d("DompetMenu", logMessage);
        Cursor cDompetMenu3 = this.database.rawQuery("SELECT * FROM tabel_dompet_menu WHERE icon ='dompet_menu_topup_saldo_direct_transfer'", null);
        if (cDompetMenu3.getCount() > 0) {
            cDompetMenu3.moveToPosition(0);
            logMessage = "tabel_dompet_menu dompet_menu_topup_saldo_direct_transfer ada";
        } else {
            Log.d("DompetMenu", "tabel_dompet_menu dompet_menu_topup_saldo_direct_transfer insert");
            ContentValues aData3 = new ContentValues();
            aData3.put("kode", "2");
            aData3.put("nama", "Top Up Bank Mayora");
            aData3.put("info", "Top Up Bank Mayora");
            aData3.put("icon", "dompet_menu_topup_saldo_direct_transfer");
            logMessage = "tabel_dompet_menu Direct insert id " + String.valueOf(this.database.insert("tabel_dompet_menu", null, aData3));
        }
        Log.d("DompetMenu", logMessage);
        Cursor cDompetMenu4 = this.database.rawQuery("SELECT * FROM tabel_dompet_menu WHERE icon ='dompet_menu_topup_saldo_va'", null);
        if (cDompetMenu4.getCount() > 0) {
            cDompetMenu4.moveToPosition(0);
            logMessage = "tabel_dompet_menu dompet_menu_topup_saldo_va ada";
        } else {
            Log.d("DompetMenu", "tabel_dompet_menu dompet_menu_topup_saldo_va insert");
            ContentValues aData4 = new ContentValues();
            aData4.put("kode", "3");
            aData4.put("nama", "Top Up Virtual Account");
            aData4.put("info", "Top Up Virtual Account");
            aData4.put("icon", "dompet_menu_topup_saldo_va");
            logMessage = "tabel_dompet_menu dompet_menu_topup_saldo_va insert id " + String.valueOf(this.database.insert("tabel_dompet_menu", null, aData4));
        }
        Log.d("DompetMenu", logMessage);
        cDompetMenu.close();
        cDompetMenu2.close();
        cDompetMenu3.close();
        cDompetMenu4.close();
    }

    /**
     * Fetches login parameters and caches them in the tokopintar_parameters_login file before
     * checkAppSecurity reads it. Only an ERR status, or a failure while writing or checking, stops
     * with a retry alert. Any other status, a reply that cannot be parsed, or a network error
     * falls back to the built-in parameters in saveLoginParameters.
     */
    private void loadLoginParameters() {
        showCancelableLoadingDialog();
        HashMap<String, String> params = new HashMap<>();
        // The request carries a fixed customer number and token "NULL", because no user is logged
        // in yet.
        params.put("custNo", "C100000000");
        params.put("versionkey", this.versionKey);
        TpRequest.send(this, MerchantHelper.settingsParameterUrl, params, "NULL", "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    LoginActivity.this.dismissAlertDialog();
                    String status = response.getString("status");
                    // The whole reply, not just its message array, is written to the file.
                    if (status.equals("OK")) {
                        try {
                            String dataString = String.valueOf(response);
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
                        // A status other than OK or ERR uses the built-in parameters, so the login
                        // can still go on.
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
                // A network failure also goes on with the built-in parameters instead of blocking
                // the login.
                LoginActivity.this.dismissAlertDialog();
                LoginActivity.this.saveLoginParameters();
            }
        });
    }

    /**
     * Request code for the sign-in intent from prepareLoginView; onActivityResult matches on it.
     */
    private static final int REQ_SIGN_GOOGLE = 101;

    /**
     * Holds the tanggal_update setting parsed as a long by checkTanggalUpdate.
     */
    long lastLoginTime;

    /**
     * Builds a separate client for the LocationServices API with this activity as both listener
     * types. Its onConnected starts the location settings check.
     */
    private void connectGoogleApi(){
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        googleApiClient.connect();

    }

    /**
     * Reads the tanggal_update row of tabel_setting into email and lastLoginTime. The cursor stays
     * in the queryCursor field.
     */
    private void checkTanggalUpdate() {
        String select_query = "SELECT * FROM tabel_setting WHERE kode ='tanggal_update'";
        queryCursor = database.rawQuery(select_query, null);
        if (queryCursor.getCount()>0){
            queryCursor.moveToPosition(0);

            email = queryCursor.getString(1);
            // The stored text must be digits: Long.parseLong throws NumberFormatException
            // otherwise, and nothing here catches it.
            lastLoginTime = Long.parseLong(email);
        }else{
            email = "";
        }
    }

    /**
     * Writes a built-in parameter set to the same file name loadLoginParameters uses, then runs
     * the same security check, so the login decision does not depend on the server being
     * reachable.
     */
    private void saveLoginParameters() {
        String fileStr = "tokopintar_parameters_login";
        // An OK status with four settings, FAKE_GPS, GPS_LOCATION, APP_MULTI and ROOT_DEVICE, each
        // with a message and its whitelist, status, logout and login flags. Only APP_MULTI has
        // login TRUE.
        String stringUrl = "{\"status\":\"OK\",\"message\":[{\"setting_name_id\":\"FAKE_GPS\",\"setting_name\":\"FAKE GPS\",\"status\":\"FALSE\",\"pesan\":\"Anda terdeteksi menggunakan Aplikasi Fake GPS\",\"cust_whitelist\":\"FALSE\",\"cust_status\":\"FALSE\",\"logout\":\"FALSE\",\"login\":\"FALSE\"},{\"setting_name_id\":\"GPS_LOCATION\",\"setting_name\":\"GPS LOCATION\",\"status\":\"TRUE\",\"pesan\":\"Silahkan Aktifkan GPS Anda terlebih dahulu\",\"cust_whitelist\":\"FALSE\",\"cust_status\":\"FALSE\",\"logout\":\"FALSE\",\"login\":\"FALSE\"},{\"setting_name_id\":\"APP_MULTI\",\"setting_name\":\"APP MULTI\",\"status\":\"TRUE\",\"pesan\":\"Anda tidak dapat mengakses fitur ini, silahkan hubungi Tim kami\",\"cust_whitelist\":\"TRUE\",\"cust_status\":\"FALSE\",\"logout\":\"FALSE\",\"login\":\"TRUE\"},{\"setting_name_id\":\"ROOT_DEVICE\",\"setting_name\":\"ROOT DEVICE\",\"status\":\"TRUE\",\"pesan\":\"Anda tidak dapat mengakses fitur ini, silahkan hubungi Tim kami\",\"cust_whitelist\":\"TRUE\",\"cust_status\":\"FALSE\",\"logout\":\"TRUE\",\"login\":\"FALSE\"}]}";
        QuestionStore.writeFile(LoginActivity.this, fileStr, stringUrl);
        checkAppSecurity(fileStr);
    }


    /**
     * Makes sure each tabel_setting row that a login reply updates exists with a null text1. An
     * UPDATE with a WHERE that matches no row changes nothing, so without these rows the login
     * values would not be stored.
     */
    private void ensureSettingRows() {
        String select_query = "SELECT * FROM tabel_setting WHERE kode ='upliner'";
        userCursor = database.rawQuery(select_query, null);
        if (userCursor.getCount()<=0){

            ContentValues values = new ContentValues();
            values.put("kode", "upliner");
            values.put("text1", (String) null);
            database.insert("tabel_setting", null, values);

        }

        select_query = "SELECT * FROM tabel_setting WHERE kode ='level'";
        accountCursor = database.rawQuery(select_query, null);
        if (accountCursor.getCount()<=0){

            ContentValues values = new ContentValues();
            values.put("kode", "level");
            values.put("text1", (String) null);
            long inserted = database.insert("tabel_setting", null, values);
            Log.d("UPLINE", "s_level insert " + String.valueOf(inserted));

        }

        select_query = "SELECT * FROM tabel_setting WHERE kode ='subdist_id'";
        deviceCursor = database.rawQuery(select_query, null);
        if (deviceCursor.getCount()<=0){

            ContentValues values = new ContentValues();
            values.put("kode", "subdist_id");
            values.put("text1", (String) null);
            database.insert("tabel_setting", null, values);

        }

        select_query = "SELECT * FROM tabel_setting WHERE kode ='subdist_name'";
        cursor = database.rawQuery(select_query, null);
        if (cursor.getCount()<=0){

            ContentValues values = new ContentValues();
            values.put("kode", "subdist_name");
            values.put("text1", (String) null);
            long inserted = database.insert("tabel_setting", null, values);
            Log.d("UPLINE", "s_subdist_name insert " + String.valueOf(inserted));

        }

        select_query = "SELECT * FROM tabel_setting WHERE kode ='merchant_id'";
        cursor2 = database.rawQuery(select_query, null);
        if (cursor2.getCount()<=0){

            ContentValues values = new ContentValues();
            values.put("kode", "merchant_id");
            values.put("text1", (String) null);
            database.insert("tabel_setting", null, values);

        }

        select_query = "SELECT * FROM tabel_setting WHERE kode ='merchant_name'";
        historyCursor = database.rawQuery(select_query, null);
        if (historyCursor.getCount()<=0){

            ContentValues values = new ContentValues();
            values.put("kode", "merchant_name");
            values.put("text1", (String) null);
            database.insert("tabel_setting", null, values);

        }


        select_query = "SELECT * FROM tabel_setting WHERE kode ='downliner_id'";
        branchCursor = database.rawQuery(select_query, null);
        if (branchCursor.getCount()<=0){

            ContentValues values = new ContentValues();
            values.put("kode", "downliner_id");
            values.put("text1", (String) null);
            database.insert("tabel_setting", null, values);

        }

        select_query = "SELECT * FROM tabel_setting WHERE kode ='downliner_name'";
        menuCursor = database.rawQuery(select_query, null);
        if (menuCursor.getCount()<=0){

            ContentValues values = new ContentValues();
            values.put("kode", "downliner_name");
            values.put("text1", (String) null);
            database.insert("tabel_setting", null, values);

        }
        userCursor.close(); accountCursor.close(); deviceCursor.close(); cursor.close();
        cursor2.close(); historyCursor.close(); branchCursor.close(); menuCursor.close();

    }



    /**
     * Closes the blocking spinner. An exception, such as a null reference before any spinner was
     * shown, is swallowed.
     */
    private void dismissProgressDialog() {
        try{
            progressDialog.dismiss();
        }catch (Exception e){

        }
    }

    /**
     * Closes the cancelable spinner, with failures swallowed the same way.
     */
    private void dismissAlertDialog() {
        try{
            progressDialog2.dismiss();
        }catch (Exception e){

        }
    }

    /**
     * Returns true when the global development settings flag is 1; a missing setting counts as 0.
     */
    private boolean isDevelopmentSettingsEnabled() {
        return Settings.Global.getInt(
                getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED , 0) == 1;
    }

    /**
     * 2 is UpdateAvailability.UPDATE_AVAILABLE and 1 is AppUpdateType.IMMEDIATE in the Play Core
     * library, so only an available update that allows the immediate type starts the full-screen
     * flow.
     */
    private void startImmediateUpdate(AppUpdateInfo appUpdateInfo){
        if (appUpdateInfo.updateAvailability() == 2) {
            if (appUpdateInfo.isUpdateTypeAllowed(1)) {
                try {
                    // The flow's result arrives at the updateLauncher callback registered in
                    // onCreate.
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateLauncher,
                            AppUpdateOptions.newBuilder(1).build());
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Asks whether the device's location settings satisfy a high-accuracy request. If they do, it
     * reads the last known position; otherwise it shows the system dialog for changing them.
     */
    public void requestLocationUpdates() {

        // 10000 ms interval, 1000 ms fastest interval, and priority 100, which is
        // PRIORITY_HIGH_ACCURACY. The request is passed only to the settings check;
        // requestLocation reads the position itself.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(100);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // Status codes other than the two handled below, such as settings that cannot be changed,
        // do nothing.
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                Status status = locationSettingsResult.getStatus();
                Log.d("LOKASI",String.valueOf(status.getStatusCode()));
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // NO need to show the dialog;

                        requestLocation();

                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        //  Location settings are not satisfied. Show the user a dialog

                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(LoginActivity.this, 1000);
                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;
                }
            }

        });
    }

    /**
     * Handles the location settings dialog (1000), Google sign-in (REQ_SIGN_GOOGLE) and an image
     * pick (1017). Other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // Check for the integer request code originally supplied to startResolutionForResult().
            case 1000:

                if (resultCode == RESULT_OK) {
                    requestLocation();
                }
                break;
            case REQ_SIGN_GOOGLE: {
                if (resultCode == RESULT_OK) {
                    try{
                        // Setting playerId to KOSONG makes the check below take the refresh path,
                        // which fetches a new id before the Google request goes out.
                        isBiometric = false;
                        playerId = "KOSONG";
                        // getResult throws ApiException when sign-in failed; that is only logged,
                        // and no request is sent.
                        GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data)
                                .getResult(ApiException.class);

                        idToken = account.getIdToken();
                        accountEmail = account.getEmail();
                        Log.d(logTag,"idToken 2 ");
                        Log.d(logTag,"idToken 2 = " + (idToken != null ? "[hidden]" : "null"));
                        Log.d(logTag,"idEmail 2 = " + accountEmail);
                        try{
                            if(playerId.equals("KOSONG") ){

                                isBiometric = false;

                                showCancelableLoadingDialog();
                                refreshPlayerId();

                            } else {

                                // Menggunakan Login Gmail
                                showCancelableLoadingDialog();
                                requestGoogleLogin(accountEmail,idToken);


                            }

                        }catch(Exception e){
                            playerId = MerchantHelper.getFcmRegId(getApplication());
                        }

                    } catch (ApiException e) {
                        Log.w(logTag, "signInResult:failed code=" + e.getStatusCode());
                    }
                }
                break;
            }
            // The picked image opens in the cropper with a fixed aspect ratio, no guidelines, no
            // auto zoom and a requested size of 1024 by 720.
            case 1017:
                if (resultCode == RESULT_OK) {
                    CropImage.activity(data.getData()).setActivityTitle("Foto").setCropMenuCropButtonTitle("SELESAI").setAutoZoomEnabled(false).setFixAspectRatio(true).setInitialCropWindowPaddingRatio(0.0F).setGuidelines(CropImageView.Guidelines.OFF)
                            .setMultiTouchEnabled(false).setRequestedSize(1024, 720).start(LoginActivity.this);
                }
                break;
        }
    }

    /**
     * The default back handling runs first, then the HOME intent brings the launcher forward, so
     * back never returns to an earlier screen of this app.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
    /**
     * Called for the location client from connectGoogleApi; starts the location settings check.
     */
    @Override
    public void onConnected(Bundle bundle) {

        requestLocationUpdates();

    }

    /**
     * Also receives connection failures of the auto-managed sign-in client, since both clients
     * register this activity as their failure listener.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {


        Toast.makeText(this, "Connection Failed!", Toast.LENGTH_SHORT).show();

        if (result.hasResolution()) {
            try {
                // When the failure has a resolution, the system dialog starts with request code
                // 90000, which onActivityResult does not list.
                result.startResolutionForResult(this, 90000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("Current Location",
                    "Location services connection failed with code " + result.getErrorCode());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /** The Google button starts the sign-in; its account comes back to onActivityResult as REQ_SIGN_GOOGLE. */
    private void prepareLoginView() {
        emailButton.setOnClickListener(v -> startActivityForResult(googleSignInClient.getSignInIntent(), REQ_SIGN_GOOGLE));
    }
}
