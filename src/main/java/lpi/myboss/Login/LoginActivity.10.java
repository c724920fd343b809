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
import database.DataSyncHelper;
import database.DatabaseHelper;
import googleapi.ClientApis;
import app.util2.MerchantHelper;
import app.util2.WhitelistChecker;

/**
 * Login screen: reuses an unexpired saved session, checks phone input before loading login
 * parameters, routes notification taps, and prepares local tables at launch.
 */
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener,
        OSSubscriptionObserver, GoogleApiClient.ConnectionCallbacks, LocationListener {
    private static LoginActivity currentActivity;
    private DataSyncHelper authApi;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    Cursor cursor2;
    String playerId;
    Cursor historyCursor;
    String registrationStatus;
    SharedPreferences prefs;
    String emailAddress;
    String deviceModel;
    String sessionAppVersion;
    TextView messageView;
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
    String appVersion;
    TextView forgotPasswordText;
    private TextView helpText;
    String helpAction2;
    private TextInputEditText emailInput;
    String lastMessage;
    String gender;
    private TextInputEditText passwordInput;
    String latitude;
    MerchantHelper apiHelper;
    String deviceId;
    String branchCode2;
    Dialog dialog;
    WhitelistChecker apiClient;
    private FusedLocationProviderClient locationClient;
    String versionKey;
    Location currentLocation;
    private String phoneNumber;
    String birthDate;
    private String password;
    String subdistId;
    String birthPlace;
    SwitchCompat httpSwitch;
    private String phoneIntl;
    String rawResponse;
    TextView footerText2;
    private String phoneSuffix;
    String lastRegId;
    LinearLayout formLayout;
    private String otpValue;
    String appId;
    RelativeLayout rootLayout;
    String ownerPin;
    private int loginAttempts;
    int errorCount;
    Boolean loginFlag;
    String extraInfo;
    String statusMessage;
    int loginState;
    Boolean lockedOut;
    String appVersionName;
    Boolean devSettingsFailed;
    boolean isLocked;
    String helpAction;

    @Override
    @SuppressLint("MissingInflatedId")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.login_bersama_2);

        // The status bar colour only applies when the window draws system bar backgrounds and the
        // translucent status flag is cleared.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        // Mendaftarkan listener notifikasi OneSignal untuk mengarahkan klik notifikasi ke aktivitas sesuai konten misi / voucher
        OneSignal.initWithContext(this);
        OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
            @Override
            public void notificationOpened(OSNotificationOpenedResult notificationReceived) {
                String data = notificationReceived.getNotification().getTitle();
                String customKey = notificationReceived.getNotification().getBody();
                String id = notificationReceived.getNotification().getNotificationId();
                // The title is checked before the body, so a notification whose title mentions
                // Misi opens the mission screen even if its body mentions a voucher. Only the
                // three spellings listed match.
                if (data.contains("Misi") || data.contains("MISI") || data.contains("misi")) {
                    Intent misiIntent = null;
                    try {
                        dbHelper = new DatabaseHelper(LoginActivity.this);
                        database = dbHelper.getReadableDatabase();
                        ContentValues initialValues = new ContentValues();
                        // The notification id is passed as a bound argument rather than joined
                        // into the SQL text.
                        String sqlClose = "UPDATE tabel_notif SET is_enable='FALSE' WHERE notif_id=?";
                        String[] args = {id};
                        database.execSQL(sqlClose, args);
                        Log.i("OneSignalOnclick", sqlClose);

                    } catch (Exception exc) {
                        Log.d("OneSignalOnclick", exc.toString());

                    }
                    misiIntent = new Intent(LoginActivity.this, RewardMisiFoto.class);
                    misiIntent.putExtra("title", data);
                    misiIntent.putExtra("message", customKey);

                    LoginActivity.this.startActivity(misiIntent);
                } else if (customKey.contains("voucher") || customKey.contains("Voucher") || customKey.contains("VOUCHER")) {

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
            appUpdateManager = AppUpdateManagerFactory.create(this);
            // registerForActivityResult must run before the activity is started, which is why it
            // sits in onCreate. Any exception is swallowed, so appUpdateManager and updateLauncher
            // can stay null.
            updateLauncher = this.registerForActivityResult(
                    new ActivityResultContracts.StartIntentSenderForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() != RESULT_OK) {
                                Log.d("raiso", "Update flow failed! Result code: " + result.getResultCode());
                            }
                        }
                    });
        } catch (Exception e) {
        }
        prefs = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
        loginFlag = prefs.getBoolean("merchantSession", false);
        deviceModel = prefs.getString("merchantSessionTime", "NULL");

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // A saved session is reused only when merchantSession is true and merchantSessionTime
        // holds a timestamp; the defaults false and "NULL" mean no session was stored.
        if ((!deviceModel.equals("NULL")) && loginFlag) {
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            String currentTime = simpleDateFormat.format(date);

            // The pattern must match the one merchantSessionTime was written with, or parse fails
            // and no expiry time is available.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date strDate = null;
            try {
                strDate = sdf.parse(deviceModel);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The stored time is an expiry time: a session saved with "2030-01-01 00:00:00" is
            // still valid at any earlier moment.
            if (date.before(strDate)) {
                // Even with an unexpired session, the screen stays on login while getDataStringX
                // returns "NULL".
                if (MerchantHelper.getDataStringX(LoginActivity.this).equals("NULL")) {
                    Log.e("SessionTime", "getDataStringX NULL");
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                    // finish() removes the login screen from the back stack, so Back from
                    // MainActivity does not return here.
                    finish();
                }
            } else {
                // On expiry both keys are reset to their defaults, so the next launch skips this
                // check; commit() writes them before onCreate goes on.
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

        headerText.setMovementMethod(LinkMovementMethod.getInstance());
        titleText.setMovementMethod(LinkMovementMethod.getInstance());
        emailInput = findViewById(R.id.txt_input_email);
        passwordInput = findViewById(R.id.txt_input_password);

        formLayout = findViewById(R.id.LinearLayoutVersion);
        rootLayout = (RelativeLayout) findViewById(R.id.login_sc);
        apiHelper = new MerchantHelper(this);
        apiClient = new WhitelistChecker(this);
        dbHelper = new DatabaseHelper(this);
        authApi = new DataSyncHelper(this);
        authApi.open();
        database = dbHelper.getReadableDatabase();

        messageView = (TextView) findViewById(R.id.version);
        messageView.setText("v." + appVersionName);
        // Hide the version label while the soft keyboard covers more than 15% of the screen
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final Rect r = new Rect();
                        rootLayout.getWindowVisibleDisplayFrame(r);
                        final int screenHeight = rootLayout.getRootView().getHeight();
                        // Example: a root view 2000 px tall with a visible frame ending at 1400 px
                        // leaves 600 px, above 300 px (15%), so the version label is hidden.
                        final double keypadheight = screenHeight - r.bottom;
                        messageView.setVisibility(keypadheight > screenHeight * 0.15 ? View.INVISIBLE : View.VISIBLE);
                    }
                });

        // url_access defaults to true, so the switch shows green until the preference is turned
        // off. onResume repeats this block so the switch follows changes made on other screens.
        if (getSharedPreferences("TokoPintar", Context.MODE_PRIVATE).getBoolean("url_access", true)) {
            httpSwitch.setChecked(true);
            httpSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
        } else {
            httpSwitch.setChecked(false);
            httpSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_IN);
        }
        httpSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSecureUrl("help");
            }
        });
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
                final String appPackageName = getPackageName();
                try {
                    // The market: link needs a store app; without one, ActivityNotFoundException
                    // falls back to the web listing.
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

                String ANDROIDID = MerchantHelper.getUniqueId(LoginActivity.this);
                Log.e("ANDROIDID", "get UUID " + ANDROIDID);

                SharedPreferences prefsHpScan = getSharedPreferences("hpLogin", Context.MODE_PRIVATE);
                SharedPreferences.Editor senderIdPref = prefsHpScan.edit();
                // fotoProfile in hpLogin is cleared before every login attempt, even one that
                // fails validation below.
                senderIdPref.putString("fotoProfile", null);
                senderIdPref.commit();
                phoneNumber = emailInput.getText().toString();
                password = passwordInput.getText().toString();
                if (!(phoneNumber.equals("") || password.equals(""))) {
                    // This only rejects input made entirely of letters, dots, question marks and
                    // spaces; mixed input such as "08a1" passes to the prefix check.
                    if (phoneNumber.matches("[a-zA-Z.? ]*")) {
                        try {
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    "Format nomor HP tidak valid.", Toast.LENGTH_LONG);
                            toast.show();
                        } catch (Exception e2) {
                            Log.e("MSGDLG", "Err Msg Dlg");
                        }
                    } else {
                        // Local numbers start with 0; phoneIntl holds the same number with the 62 prefix
                        loginAttempts = phoneNumber.length();
                        // The empty-input check above guarantees at least one character, so
                        // substring(1, length) cannot go out of range.
                        otpValue = phoneNumber.substring(1, loginAttempts);
                        phoneSuffix = phoneNumber.substring(0, 1);
                        // Example: "08123456789" gives otpValue "8123456789", phoneSuffix "0" and
                        // phoneIntl "628123456789".
                        phoneIntl = "62" + otpValue;
                        if (phoneSuffix.equals("0")) {
                            // Each caller sets helpAction just before loadLoginParameters():
                            // "EMAIL" here, "OTP" in the other login handler and "GANTI-SANDI" for
                            // the forgot link.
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
        // Same input rules as the login button, but a valid number also marks the login source and
        // resets the helper session before the "OTP" request.
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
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
                        phoneIntl = "62" + otpValue;
                        if (phoneSuffix.equals("0")) {
                            MerchantHelper.markLoginSource(LoginActivity.this, "login");
                            apiHelper.resetSession();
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
        notifIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent signIntent = new Intent(LoginActivity.this, NotifList.class);
                startActivity(signIntent);
            }
        });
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

        fixPrinterSetting();
        checkTanggalUpdate();
        prepareLoginData();
        prepareLoginView();
        checkNotifications();

        // enableAutoManage ties this client's connection to the activity lifecycle and reports
        // failures to this activity's onConnectionFailed.
        googleApiClient2 = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi((Api) ClientApis.API).build();

        // requestIdToken with server_client_id makes sign-in return an ID token issued for that
        // server client, along with the email.
        googleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getResources().getString(R.string.server_client_id))
                        .requestEmail()
                        .build()
        );
        upgradeInquiryColumns();
        createTempBillTables();
        insertTagihanMenus();
        createDompetMenuTable();
        seedPaymentTables();
        seedTransferTypes();
        seedBillPaths();
        ensureNotifTable();
        createC2cTable();
        seedVoucherPaths();
        ensureTempTransTable();
        seedShopTable();
        connectGoogleApi();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The latitude is kept in latitude and the longitude in branchCode2, both as strings.
        currentLocation = location;

        Log.d("LOKASI", "onLocationChanged Latitude: " + currentLocation.getLatitude());
        Log.d("LOKASI", "onLocationChanged Longitude: " + currentLocation.getLongitude());
        latitude = String.valueOf(currentLocation.getLatitude());
        branchCode2 = String.valueOf(currentLocation.getLongitude());
    }

    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        try {
            // Only the change from unsubscribed to subscribed stores a new regId. Other changes
            // are just logged, and any exception, such as a missing state, is caught and logged.
            if (!stateChanges.getFrom().isSubscribed() && stateChanges.getTo().isSubscribed()) {
                String regId = stateChanges.getTo().getUserId();
                Log.i("REGID", "UPDATE ID onOSPermissionChanged PLAYER ID : " + regId);
                isLocked = true;

                SharedPreferences prefsHp = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                SharedPreferences.Editor simpan = prefsHp.edit();
                // regId is saved in the same MerchantInfo preferences that hold the session keys.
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

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 0x1 is handled; the storage request made in onStart uses 544 and
            // its result is ignored here.
            case 0x1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // The first and second requested permissions must both be granted before
                    // location is requested.
                    boolean isSAblokGranted = grantResults[0]
                            == PackageManager.PERMISSION_GRANTED;
                    boolean isGPSGranted = grantResults[1]
                            == PackageManager.PERMISSION_GRANTED;

                    if (isSAblokGranted && isGPSGranted) {
                        // Jika request permission dari dialog di-ijinkan,
                        Toast.makeText(this, "Terima Kasih Telah Mengijinkan Akses GPS", Toast.LENGTH_SHORT).show();
                        requestLocation();
                    } else {
                        // On denial the user can ask again with "Izinkan" or dismiss with
                        // "Lewati"; skipping leaves location unset.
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

    @Override
    public void onResume() {
        super.onResume();
        // Any exception here is printed and not rethrown, so a failing step skips the steps after
        // it.
        try {
            checkNotifications();
            if (getSharedPreferences("TokoPintar", Context.MODE_PRIVATE).getBoolean("url_access", true)) {
                httpSwitch.setChecked(true);
                httpSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
            } else {
                httpSwitch.setChecked(false);
                httpSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_IN);
            }

            // The developer-mode sheet is shown on resume only while devSettingsFailed is false.
            if (isDevelopmentSettingsEnabled() && !devSettingsFailed) {
                showDeveloperModeSheet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        googleApiClient2.connect();
        // currentActivity is static and points at the most recently started login screen.
        currentActivity = this;
        MerchantHelper.fetchBaseUrls(this);

        if (isDevelopmentSettingsEnabled()) {
            showDeveloperModeSheet();
        }
        // READ_EXTERNAL_STORAGE is requested on every start until it is granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 544);
        }
        fetchAuthToken();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

}
