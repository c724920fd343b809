/*
 * Runs one OTP-confirmed account action, chosen by the "jenis" intent extra: GANTI-DEVICE,
 * GANTI-SANDI, GANTI-EMAIL, LUPA-PIN, GANTI-NO-HP or the OTP login MASUK. onCreate picks which
 * inputs show and sets a request URL and a verify URL. The request button checks the input and
 * posts to the request URL; a server OK switches the screen to OTP entry through toggleOtpView and
 * starts a one-minute resend countdown. The verify button posts the OTP to the verify URL and
 * returns to LoginActivity. For MASUK, verifyOtpAndLogin saves the profile and then calls
 * sendLoginParams, which opens MainActivity. Location from Google Play services fills the
 * coordinates sent with each change request, and the static isOtpPhase and resendTimer are shared
 * by all instances.
 */
package lpi.myboss.Login;

import com.google.android.gms.auth.api.Auth;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import app.network.TpRequest;
import app.util2.MerchantHelper;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import lpi.myboss.MainActivity;
import lpi.myboss.R;
import lpi.myboss.Reward.MisiFoto.RewardMisiFoto;
import lpi.myboss.Reward.Reward;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeDevice extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        OSSubscriptionObserver {

    /**
     * Location-services client built in buildGoogleApiClient with this activity as its callbacks.
     * When it connects, onConnected starts the location-settings check. It is connected both in
     * buildGoogleApiClient and in onStart, and disconnected in onStop.
     */
    GoogleApiClient googleApiClient;
    /**
     * Sign-in client created in setupGoogleClients with enableAutoManage, so the activity's
     * lifecycle drives it. The email field's tap handler connects it and signs out through it
     * before launching the sign-in intent.
     */
    GoogleApiClient googleApiClientSignIn;
    SharedPreferences merchantPrefs;
    /**
     * Set in onStart and cleared in onStop only while it still points at this instance. An older
     * instance stopping after a newer one has started therefore does not wipe the newer reference.
     */
    private static ChangeDevice instance;
    String logTag = "CHANGEDEVICE";
    DatabaseHelper dbHelper;
    /**
     * Opened through getReadableDatabase, but the code runs UPDATE statements through it, both in
     * updateMerchantField and in the login success path. The notification handler in onCreate
     * replaces both dbHelper and this handle, so later updates use the newest one.
     */
    SQLiteDatabase readableDb;
    /**
     * Filled from the "saldo" field of the sendLoginParams response and also passed to
     * MainActivity as resBalance.
     */
    String balance;

    String custNoValue, custNoHp, custName, custEmail, custAddress, custPin, shopName, shopAddress;
    /**
     * The saved* values are a snapshot taken by verifyOtpAndLogin just before it calls
     * sendLoginParams. sendLoginParams first writes its own response's id, name and phone into
     * MerchantInfo, then writes this snapshot back over them. The snapshot must therefore be
     * filled before sendLoginParams runs.
     */
    String savedMerchantId, savedMerchantName, savedEmail, savedAddress, savedPin, savedShopName, savedShopAddress, savedAuthcard, savedToken, savedSessionTime, savedAdsSession, savedAppVersion, savedPhone;
    /**
     * regId comes from MerchantHelper.getFcmRegId in onCreate. requestId is the stored "idm"
     * value, a dash and a random UUID, built once per onCreate, so every request from one screen
     * carries the same id.
     */
    String regId, requestId, regIdStatus;
    /**
     * apiKey is sent as the x-toko-pintar-key header by the change, verify and referral requests.
     * It keeps its literal default except for LUPA-PIN and GANTI-NO-HP, where onCreate replaces it
     * with the stored "tn" value. dialogTitle becomes the title of the success dialog in
     * sendOtpVerification.
     */
    String authcardStatus, profilePhotoUrl, shopPhotoUrl, formattedPhone, formattedPassword, normalizedPhone, apiKey = "acmeshop", dialogTitle = "Info", passwordValue, custNo, appVersionValue;
    /**
     * Scratch values for splitting a typed number: phonePrefix is its first character and
     * phoneSuffix everything after it. Every validator rewrites them before use.
     */
    private String phoneNumber, phoneSuffix, phonePrefix, otpCode;
    String requestUrl, verifyUrl, actionType, pageTitle, newPassword, newEmail, newPin;
    private int phoneLength;
    int loginStep;
    private TextView labelText, punyaOtpText, otpInfoText, kirimOtpText;
    private String loginType;
    /**
     * International form of the number that change requests send as custNoHp. A leading 0 is
     * replaced by 62, so "08123456" becomes "628123456". It stays "0" until a validator or the
     * LUPA-PIN setup assigns it.
     */
    String phoneE164 = "0";
    String rawUsername, imei, imei2, guid, dtcsi, deviceInfo, versionKey, logToken, reqFor;
    Dialog loadingDialog;
    private static RequestQueue sharedRequestQueue;
    private DataSyncHelper localDbHelper;
    /**
     * canResend gates both the resend button and the "punya OTP" link. It is true at start, false
     * as soon as an OTP request succeeds, and true again when the countdown's onFinish runs.
     * oneSignalSubscribed only records an observed subscribe transition.
     */
    boolean canResend = false, oneSignalSubscribed = false;
    String punyaOtpLabel = "Sudah punya OTP? Tekan disini", belumOtpLabel = "Belum punya OTP? Tekan disini", waitMessage = "Mohon tunggu untuk request ulang atau silahkan cek OTP di pesan masuk WhatsApp Anda";
    /**
     * Static, so one countdown is shared by all instances. onDestroy cancels it and sets it to
     * null. Until the first countdown starts it is null, which is why the link handler wraps its
     * cancel call in a try.
     */
    static CountDownTimer resendTimer;
    /**
     * This field is static, and onCreate resets it to true for each new instance. onCreate picks
     * the link label from it and never calls toggleOtpView. True
     * means the request view is showing, and calling toggleOtpView while it is true switches to
     * the OTP-entry view.
     */
    public static boolean isOtpPhase = true;
    private Button requestOtpButton, verifyOtpButton;
    TextInputLayout phoneLayout, emailLayout, passwordLayout, pinLayout;
    private EditText phoneInput, otpInput, emailInput, passwordInput, pinInput;
    Button resendButton;
    String levelCode, level, subdistId, subdistName, merchantId, merchantName, downlinerId, downlinerName;
    MerchantHelper merchantHelper;
    Boolean lockInit = false, lockState = false;
    /**
     * Counts ERR responses in verifyOtpAndLogin. It climbs to 9 and the next error resets it to 0,
     * so lockState and the one-minute retry time are set on the 3rd error and again on the 13th,
     * since the 10th error resets it and the 13th brings it back to 3.
     */
    int loginErrorCount = 0;
    String loginId, custBirthDate, custBirthPlace, custNoKtp, custGender, custStatusDaftar, custLatitude, custLongitude, custPostalCode, custNpwp;
    //location parameter
    String latitude, longitude;
    private FusedLocationProviderClient fusedLocationClient;
    Location lastLocation;
    private Location currentLocation;
    /**
     * Built in requestLocationUpdates and used there only to form the LocationSettingsRequest for
     * the settings check.
     */
    LocationRequest locationRequest;
    /**
     * This code is used both for the Google sign-in result in onActivityResult and for the
     * permission request in requestLastLocation, which onRequestPermissionsResult also handles.
     */
    private static final int PERMISSION_REQUEST_CODE = 101;
    /**
     * Request code for the system dialog that asks the user to change location settings. On
     * RESULT_OK, onActivityResult reads the last location again.
     */
    private static final int LOCATION_SETTINGS_REQUEST = 1000;
    private GoogleSignInClient googleSignInClient;
    /**
     * ID token from the last successful Google sign-in, stored by onActivityResult. It is null
     * when the account returned no token.
     */
    String googleIdToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ChangeDevice.this);
        setContentView(R.layout.change_main);
        // Any failure while reading extras or opening the databases sets actionType and pageTitle
        // to "-". No branch below matches "-", so the screen keeps its default layout, and both
        // validators return without sending anything.
        try {
            // Started without extras (the login menu's device link), it changes the device.
            actionType = getIntent().hasExtra("jenis") ? getIntent().getStringExtra("jenis") : "GANTI-DEVICE";
            pageTitle = getIntent().hasExtra("nama_title") ? getIntent().getStringExtra("nama_title") : "Ganti Perangkat";
            dbHelper = new DatabaseHelper(ChangeDevice.this);
            localDbHelper = new DataSyncHelper(this);
            localDbHelper.open();
            readableDb = dbHelper.getReadableDatabase();
        } catch (Exception eaa) {
            actionType = "-";
            pageTitle = "-";
        }
        try {
            // If getMerchantData throws, requestId stays null and the catch below sets every MASUK
            // field to "-", whatever the action.
            requestId = MerchantHelper.getMerchantData(ChangeDevice.this, "idm") + "-" + UUID.randomUUID().toString();
            // Only MASUK reads credentials and device fields from the intent. Of these extras, the
            // requests below send guid and versionKey as received. rawUsername and passwordValue
            // only prefill the inputs, and the other device values are replaced by merchantHelper
            // lookups when the requests are built.
            if (actionType.equals("MASUK")) {
                rawUsername = getIntent().getStringExtra("raw_username");
                normalizedPhone = getIntent().getStringExtra("username");
                passwordValue = getIntent().getStringExtra("password");
                imei = getIntent().getStringExtra("imei");
                imei2 = getIntent().getStringExtra("imei2");
                guid = getIntent().getStringExtra("guid");
                dtcsi = getIntent().getStringExtra("dtcsi");
                deviceInfo = getIntent().getStringExtra("device_info");
                versionKey = getIntent().getStringExtra("versionkey");
                logToken = getIntent().getStringExtra("logtoken");
                reqFor = getIntent().getStringExtra("req_for");
            }
        } catch (Exception eaa) {
            rawUsername = "-";
            normalizedPhone = "-";
            passwordValue = "-";
            imei = "-";
            imei2 = "-";
            guid = "-";
            dtcsi = "-";
            deviceInfo = "-";
            versionKey = "-";
            logToken = "-";
            reqFor = "-";
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(pageTitle);
        setSupportActionBar(toolbar);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Opening a notification whose title contains "Misi", "MISI" or "misi" marks that
        // notification disabled in tabel_notif and opens RewardMisiFoto with the title and body.
        // Otherwise a body containing "voucher" in one of three casings opens Reward with select
        // 1. A title in any other casing, such as "mIsi", falls through to the voucher test.
        OneSignal.initWithContext(this);
        OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
            @Override
            public void notificationOpened(OSNotificationOpenedResult result) {
                String judulNotif = result.getNotification().getTitle();
                String dataNotif = result.getNotification().getBody();
                String notificationID = result.getNotification().getNotificationId();
                if (judulNotif != null && (judulNotif.contains("Misi") || judulNotif.contains("MISI") || judulNotif.contains("misi"))) {
                    try {
                        // Replaces the activity's shared dbHelper and readableDb fields, not
                        // locals, so later updates go through this newer handle.
                        dbHelper = new DatabaseHelper(ChangeDevice.this);
                        readableDb = dbHelper.getReadableDatabase();
                        ContentValues values = new ContentValues();
                        // The notification id is bound as a parameter, so its text never becomes
                        // part of the SQL.
                        readableDb.execSQL("UPDATE tabel_notif SET is_enable='FALSE' WHERE notif_id=?", new Object[]{notificationID});
                        Log.i("OneSignalOnclick", "UPDATE tabel_notif SET is_enable='FALSE' WHERE notif_id=?");
                    } catch (Exception cvdfq) {
                        Log.d("OneSignalOnclick", cvdfq.toString());
                    }
                    Intent i = new Intent(ChangeDevice.this, RewardMisiFoto.class);
                    i.putExtra("title", judulNotif);
                    i.putExtra("message", dataNotif);
                    startActivity(i);
                } else if (dataNotif != null && (dataNotif.contains("voucher") || dataNotif.contains("Voucher") || dataNotif.contains("VOUCHER"))) {
                    Intent i = new Intent(ChangeDevice.this, Reward.class);
                    i.putExtra("select", 1);
                    startActivity(i);
                }
            }
        });
        oneSignalSubscribed = false;
        requestOtpButton = findViewById(R.id.btn_request_otp);
        verifyOtpButton = findViewById(R.id.btn_verify_otp);
        punyaOtpText = findViewById(R.id.text_punya);
        otpInfoText = findViewById(R.id.text_otp);
        kirimOtpText = findViewById(R.id.text_kirim_otp);
        phoneLayout = findViewById(R.id.input_nomor_hp);
        phoneInput = findViewById(R.id.txt_input_nomor_hp);
        otpInput = findViewById(R.id.txt_input_otp);
        resendButton = findViewById(R.id.text_info_resend);
        // Starts true, so the "punya OTP" link can switch views before any OTP has been requested.
        canResend = true;
        emailLayout = findViewById(R.id.input_email);
        emailInput = findViewById(R.id.txt_input_email);
        passwordLayout = findViewById(R.id.input_password);
        passwordInput = findViewById(R.id.txt_input_password);
        pinLayout = findViewById(R.id.input_pin);
        pinInput = findViewById(R.id.txt_input_pin);
        labelText = findViewById(R.id.textView12);

        loginType = "email";
        merchantHelper = new MerchantHelper(ChangeDevice.this);
        // The screen opens in the request phase: the OTP field is hidden, and toggleOtpView
        // reveals it later.
        otpInput.setVisibility(View.GONE);
        // Each action sets its visible inputs, button label, info text and success-dialog title,
        // plus its request and verify URLs passed through replaceBaseUrl. Where dialogTitle is
        // assigned twice, the later value is the one sendOtpVerification shows.
        if (actionType.equals("GANTI-DEVICE")) {
            dialogTitle = "Ganti Perangkat";
            emailLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            pinLayout.setVisibility(View.GONE);
            verifyOtpButton.setText("Ganti Perangkat");
            String tempInfo = "Menu ini digunakan untuk mengganti perangkat /handphone \nOTP akan dikirimkan melalui WhatsApp ke nomor terdaftar";
            kirimOtpText.setText(tempInfo);
            dialogTitle = "Ganti Perangkat";
            requestUrl = MerchantHelper.replaceBaseUrl(ChangeDevice.this, MerchantHelper.deviceResetUuidRequestOtpUrl);
            verifyUrl = MerchantHelper.replaceBaseUrl(ChangeDevice.this, MerchantHelper.deviceResetUuidProcessUrl);
        } else if (actionType.equals("GANTI-SANDI")) {
            dialogTitle = "Ganti - Sandi";
            emailLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.VISIBLE);
            pinLayout.setVisibility(View.GONE);
            verifyOtpButton.setText("Ganti Kata Sandi");
            String tempInfo = "Menu ini digunakan untuk mengganti kata sandi \nOTP akan dikirimkan WhatsApp ke nomor terdaftar";
            kirimOtpText.setText(tempInfo);
            dialogTitle = "Ganti Kata Sandi";
            requestUrl = MerchantHelper.replaceBaseUrl(ChangeDevice.this, MerchantHelper.deviceResetPasswordRequestOtpUrl);
            verifyUrl = MerchantHelper.replaceBaseUrl(ChangeDevice.this, MerchantHelper.deviceResetPasswordProcessUrl);
        } else if (actionType.equals("GANTI-EMAIL")) {
            emailLayout.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.GONE);
            pinLayout.setVisibility(View.GONE);
            verifyOtpButton.setText("Ganti Email");
            String tempInfo = "Menu ini digunakan untuk mengganti email \nOTP akan dikirimkan WhatsApp ke nomor terdaftar";
            kirimOtpText.setText(tempInfo);
            dialogTitle = "Ganti Email";
            requestUrl = MerchantHelper.replaceBaseUrl(ChangeDevice.this, MerchantHelper.deviceResetEmailRequestOtpUrl);
            verifyUrl = MerchantHelper.replaceBaseUrl(ChangeDevice.this, MerchantHelper.deviceResetEmailProcessUrl);
        } else if (actionType.equals("LUPA-PIN")) {
            phoneLayout.setVisibility(View.GONE);
            emailLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            pinLayout.setVisibility(View.VISIBLE);
            verifyOtpButton.setText("Lupa Pin");
            String tempInfo = "Menu ini digunakan untuk mengganti pin transaksi \nOTP akan dikirimkan WhatsApp ke nomor terdaftar";
            kirimOtpText.setText(tempInfo);
            dialogTitle = "Ganti Pin";
            requestUrl = MerchantHelper.replaceBaseUrl(ChangeDevice.this, MerchantHelper.deviceResetPinRequestOtpUrl);
            verifyUrl = MerchantHelper.replaceBaseUrl(ChangeDevice.this, MerchantHelper.deviceResetPinProcessUrl);
            // LUPA-PIN and GANTI-NO-HP identify the customer by the stored "idm" value, sent as
            // custNo, and authenticate with the stored "tn" value instead of the default header
            // key.
            custNo = (MerchantHelper.getMerchantData(ChangeDevice.this, "idm"));
            apiKey =(MerchantHelper.getMerchantData(ChangeDevice.this, "tn"));
            phoneNumber = MerchantHelper.getDatabaseString(ChangeDevice.this, "hp");
            phoneLength = phoneNumber.length();
            phoneSuffix = phoneNumber.substring(1, phoneLength);
            phonePrefix = phoneNumber.substring(0, 1);
            if (phonePrefix.equals("0")) {
                phoneE164 = "62" + phoneSuffix;
            } else {
                phoneE164 = phoneNumber;
            }
        } else if (actionType.equals("GANTI-NO-HP")) {
            phoneLayout.setHint("Nomor HP Baru");
            emailLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            pinLayout.setVisibility(View.VISIBLE);
            verifyOtpButton.setText("Ganti Nomor");
            String tempInfo = "Menu ini digunakan untuk mengganti Nomor Handphone \nOTP akan dikirimkan WhatsApp ke nomor baru Anda";
            kirimOtpText.setText(tempInfo);

            tempInfo = "Silahkan cek OTP Anda di WhatsApp nomor terbaru" + "\n" + "Jika ada kendala silahkan hubungi" + "\n" + "PT. Acme Nusantara";
            otpInfoText.setText(tempInfo);
            dialogTitle = "Ganti Nomor Handphone";
            requestUrl = MerchantHelper.replaceBaseUrl(ChangeDevice.this, MerchantHelper.deviceResetPhoneRequestOtpUrl);
            verifyUrl = MerchantHelper.replaceBaseUrl(ChangeDevice.this, MerchantHelper.deviceResetPhoneProcessUrl);
            custNo = (MerchantHelper.getMerchantData(ChangeDevice.this, "idm"));
            apiKey =   (MerchantHelper.getMerchantData(ChangeDevice.this, "tn"));
        } else if (actionType.equals("MASUK")) {
            phoneInput.setText(rawUsername);
            passwordInput.setText(passwordValue);
            emailLayout.setVisibility(View.GONE);
            pinLayout.setVisibility(View.GONE);
            phoneInput.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
            verifyOtpButton.setText("Masuk");
            String tempInfo = "Menu ini digunakan untuk masuk dengan verifikasi OTP\nOTP akan dikirimkan WhatsApp ke nomor terdaftar";
            kirimOtpText.setText(tempInfo);
            dialogTitle = "Masuk : Verifikasi OTP";
            requestUrl = MerchantHelper.replaceBaseUrl(ChangeDevice.this, MerchantHelper.loginUrl);
            verifyUrl = MerchantHelper.replaceBaseUrl(ChangeDevice.this, MerchantHelper.verifyOtpUrl);
        }
        // Tapping the email field connects googleApiClientSignIn and registers a callback that can
        // launch googleSignInClient's intent with PERMISSION_REQUEST_CODE. onActivityResult puts
        // the returned account value into this field. Each callback removes itself once connected.
        emailInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    googleApiClientSignIn.connect();
                    googleApiClientSignIn.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            googleApiClientSignIn.unregisterConnectionCallbacks(this);
                            if (googleApiClientSignIn.isConnected()) {
                                // The sign-in intent starts only if sign-out reports success. A
                                // failed sign-out leaves the tap with no visible effect.
                                Auth.GoogleSignInApi.signOut(googleApiClientSignIn).setResultCallback(
                                        new ResultCallback<Status>() {
                                            @Override
                                            public void onResult(Status status) {
                                                if (status.isSuccess()) {
                                                    Intent sigInIntent = googleSignInClient.getSignInIntent();
                                                    // The result returns to onActivityResult under the
                                                    // same code as the location permission request. The
                                                    // sign-in case there reads the account and copies
                                                    // its email into this field.
                                                    startActivityForResult(sigInIntent, PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        }
                                );
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            Log.e(logTag, "Google API Client Connection Suspended");
                        }
                    });
                } catch (Exception eq) {
                    Log.e("LOG", "error gmail");
                }
            }
        });
        // For MASUK, the first login request is sent directly, without the format checks
        // of validateAndRequestOtp, and only when isDualApp is false.
        requestOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionType.equals("MASUK")) {
                    if (!merchantHelper.isDualApp(ChangeDevice.this)) {
                        sendLoginVerify();
                    } else {
                        Toast.makeText(getApplicationContext(), "Akses Tidak Diizinkan", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    validateAndRequestOtp();
                }
            }
        });

        // Validation and sending for every action, MASUK included, run through
        // validateAndVerifyOtp.
        verifyOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndVerifyOtp();
            }
        });
        // The request view is showing, so isOtpPhase starts true and the label follows it.
        isOtpPhase = true;
        if (isOtpPhase) {
            punyaOtpText.setText(punyaOtpLabel);
        } else {
            punyaOtpText.setText(belumOtpLabel);
        }
        punyaOtpText.setMovementMethod(LinkMovementMethod.getInstance());
        // While canResend is true, the link stops any countdown, hides the resend button and flips
        // between the request view and the OTP view. While a countdown runs, it shows the wait
        // message instead. The cancel is wrapped because resendTimer is null until the first
        // countdown starts.
        punyaOtpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canResend) {
                    try {
                        resendTimer.cancel();
                        resendButton.setVisibility(View.GONE);
                    } catch (Exception wdw) {
                        Log.e("TIMER", "CANNOT CANCEL");
                    }
                    toggleOtpView();
                } else {
                    merchantHelper.showDialog("Info", waitMessage);
                }
            }
        });

        // Runs the same validation as the request button. For MASUK that path ends in
        // sendLoginRequestSms, which posts to the resend URL, not in sendLoginVerify.
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canResend) {
                    validateAndRequestOtp();
                } else {
                    merchantHelper.showDialog("Info", waitMessage);
                }
            }
        });

        // If the first lookup throws, it is tried once more inside the catch, and regIdStatus
        // collects a failure note. Only regId is sent in requests.
        try {
            regId = MerchantHelper.getFcmRegId(getApplication());
            regIdStatus = regId;
        } catch (Exception skp2) {
            regId = MerchantHelper.getFcmRegId(getApplication());
            regIdStatus += "Did not register.";
            regIdStatus += " See Android LogCat for errors.";
        }

        // Stored coordinates give requests a value before any fresh fix. setupGoogleClients must
        // run before onStart, because onStart connects the sign-in client it builds.
        // buildGoogleApiClient connects the location client, and that connection leads to
        // requestLocationUpdates.
        loadSavedLocation();
        setupGoogleClients();

        buildGoogleApiClient();
    }

    /**
     * Shows whichever view isOtpPhase does not name, then inverts the flag. Callers that need a
     * given view set the flag first: true lands on OTP entry, false on the request view. Resending
     * from the OTP view, for example, sets it to true and so stays on OTP entry.
     */
    private void toggleOtpView() {
        if (isOtpPhase) {
            otpInput.setVisibility(View.VISIBLE);
            verifyOtpButton.setVisibility(View.VISIBLE);
            otpInfoText.setVisibility(View.VISIBLE);
            kirimOtpText.setVisibility(View.GONE);
            requestOtpButton.setVisibility(View.GONE);
            resendButton.setVisibility(View.VISIBLE);
            isOtpPhase = false;
            punyaOtpText.setText(belumOtpLabel);
            // The per-action blocks are the same in both branches, so field visibility does not
            // depend on the phase; they only restate onCreate's layout. GANTI-NO-HP and MASUK have
            // no block, so their fields keep what onCreate set.
            if (actionType.equals("GANTI-DEVICE")) {
                emailLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
                pinLayout.setVisibility(View.GONE);
            } else if (actionType.equals("GANTI-SANDI")) {
                emailLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.VISIBLE);
                passwordInput.setVisibility(View.VISIBLE);
                pinLayout.setVisibility(View.GONE);
            } else if (actionType.equals("GANTI-EMAIL")) {
                emailLayout.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.GONE);
                passwordInput.setVisibility(View.GONE);
                pinLayout.setVisibility(View.GONE);
            } else if (actionType.equals("LUPA-PIN")) {
                emailLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
                passwordInput.setVisibility(View.GONE);
                pinLayout.setVisibility(View.VISIBLE);
            }
        } else {
            otpInput.setVisibility(View.GONE);
            verifyOtpButton.setVisibility(View.GONE);
            otpInfoText.setVisibility(View.GONE);
            kirimOtpText.setVisibility(View.VISIBLE);
            requestOtpButton.setVisibility(View.VISIBLE);
            resendButton.setVisibility(View.GONE);
            isOtpPhase = true;
            punyaOtpText.setText(punyaOtpLabel);
            if (actionType.equals("GANTI-DEVICE")) {
                emailLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
                pinLayout.setVisibility(View.GONE);
            } else if (actionType.equals("GANTI-SANDI")) {
                emailLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.VISIBLE);
                passwordInput.setVisibility(View.VISIBLE);
                pinLayout.setVisibility(View.GONE);
            } else if (actionType.equals("GANTI-EMAIL")) {
                emailLayout.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.GONE);
                passwordInput.setVisibility(View.GONE);
                pinLayout.setVisibility(View.GONE);
            } else if (actionType.equals("LUPA-PIN")) {
                emailLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
                passwordInput.setVisibility(View.GONE);
                pinLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Last step of an OTP login. It posts the stored identity to the account endpoint through
     * TpRequest, using the stored "tn" value as key. noHp is loginId decrypted, and
     * verifyOtpAndLogin stores loginId encrypted just before calling this method, so the call must
     * come after that assignment.
     */
    private void sendLoginParams() {
        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("custNo", MerchantHelper.getMerchantData(ChangeDevice.this, "idm"));
        parameters.put("custNoHp", MerchantHelper.getMerchantData(ChangeDevice.this, "nh"));
        parameters.put("custImei", MerchantHelper.getMerchantData(ChangeDevice.this, "imei"));
        parameters.put("guid", MerchantHelper.getUniqueId(ChangeDevice.this, "-"));
        parameters.put("custPin", MerchantHelper.getMerchantData(ChangeDevice.this, "pn"));
        parameters.put("noHp", MerchantHelper.decryptString(ChangeDevice.this, loginId));
        parameters.put("data_scan", "nom2m");
        // The same version literal is sent by every request in this activity that carries
        // appVersion.
        parameters.put("appVersion", "3.0.250219.0");
        TpRequest.send(ChangeDevice.this, MerchantHelper.rekeningMobileUrl, parameters, MerchantHelper.getMerchantData(ChangeDevice.this, "tn"), "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String statusResponse = jsonObject.getString("status");
                    // On OK, balance and the response's identity are saved encrypted and
                    // committed, and sendOneSignalParams is fired. Then, while authcardStatus is
                    // "ok", the snapshot from verifyOtpAndLogin overwrites those keys,
                    // merchantSession is set to true and MainActivity opens. merchantId,
                    // merchantName and noHp end up holding the snapshot's values.
                    if (statusResponse.equals("OK")) {
                        JSONObject js = jsonObject.getJSONObject("message");
                        String bl_respon = js.getString("saldo");
                        balance = bl_respon;
                        String id_respon = MerchantHelper.encryptString(ChangeDevice.this, js.getString("cust_no"));
                        String nm_respon = MerchantHelper.encryptString(ChangeDevice.this, js.getString("cust_name"));
                        String nh_respon = MerchantHelper.encryptString(ChangeDevice.this, js.getString("cust_no_hp"));
                        String normalized = MerchantHelper.normalizePhone(normalizedPhone);
                        String username = MerchantHelper.encryptString(ChangeDevice.this, normalized);

                        //this info for get user info
                        merchantPrefs = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor merchantEditor = merchantPrefs.edit();
                        merchantEditor.putString("merchantId", id_respon);
                        merchantEditor.putString("merchantName", nm_respon);
                        merchantEditor.putString("noHp", username);
                        merchantEditor.putString("balance", bl_respon);
                        merchantEditor.commit();
                        // Fired without waiting: its outcome is only logged and does not block the
                        // navigation below.
                        sendOneSignalParams();
                        String normalizedAgain = MerchantHelper.normalizePhone(normalizedPhone);
                        formattedPhone = MerchantHelper.encryptString(ChangeDevice.this, normalizedAgain);
                        formattedPassword = MerchantHelper.encryptString(ChangeDevice.this, passwordValue);
                        // verifyOtpAndLogin sets authcardStatus to "ok" before it calls this
                        // method, so on the login path this branch runs and the screen is left.
                        if (authcardStatus.equals("ok")) {
                            merchantPrefs = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                            merchantEditor = merchantPrefs.edit();
                            merchantEditor.putString("merchantId", savedMerchantId);
                            merchantEditor.putString("merchantName", savedMerchantName);
                            merchantEditor.putString("merchantEmail", savedEmail);
                            merchantEditor.putString("merchantAddres", savedAddress);
                            merchantEditor.putString("merchantPin", savedPin);
                            merchantEditor.putString("merchantShopName", savedShopName);
                            merchantEditor.putString("merchantShopAddress", savedShopAddress);
                            merchantEditor.putString("resCustAuthcard", savedAuthcard);
                            merchantEditor.putString("merchantToken", savedToken);
                            merchantEditor.putBoolean("merchantSession", true);
                            merchantEditor.putString("merchantSessionTime", savedSessionTime);
                            merchantEditor.putString("sessionAdsSuccess", savedAdsSession);
                            merchantEditor.putString("noHp", formattedPhone);
                            merchantEditor.putString("appVersion", (savedAppVersion));
                            merchantEditor.commit();

                            Intent sukses = new Intent(ChangeDevice.this, MainActivity.class);
                            // NEW_TASK together with CLEAR_TASK empties the back stack, so
                            // pressing back from MainActivity cannot return to the login screens.
                            // finish also ends this activity.
                            sukses.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // These extras mostly carry values that verifyOtpAndLogin encrypted:
                            // id, name, email, address, PIN and shop data. resBalance is the plain
                            // balance from this response, and resFotoPp has already been passed
                            // through replaceBaseUrl.
                            sukses.putExtra("resId", custNoValue);
                            sukses.putExtra("resBalance", bl_respon);
                            sukses.putExtra("resName", custName);
                            sukses.putExtra("resNoHp", formattedPhone);
                            sukses.putExtra("resPassword", formattedPassword);
                            sukses.putExtra("resEmail", custEmail);
                            sukses.putExtra("resAddres", custAddress);
                            sukses.putExtra("resPin", custPin);
                            sukses.putExtra("resShopName", shopName);
                            sukses.putExtra("resShopAddress", shopAddress);
                            sukses.putExtra("resFotoPp", profilePhotoUrl);
                            sukses.putExtra("resFotoTk", shopPhotoUrl);
                            sukses.putExtra("cekData", "1");
                            sukses.putExtra("product_update", "OK");

                            // custom ketentuan
                            sukses.putExtra("resCustBirthPlace", custBirthPlace);
                            sukses.putExtra("resCustBirthDate", custBirthDate);
                            sukses.putExtra("resCustNoKtp", custNoKtp);
                            sukses.putExtra("resCustJenisKelamin", custGender);
                            sukses.putExtra("resCustPostalCode", custPostalCode);
                            sukses.putExtra("resCustNoNpwp", custNpwp);

                            startActivity(sukses);
                            finish();
                        }
                    } else if (statusResponse.equals("ERR")) {
                        JSONArray jsonMsg = jsonObject.getJSONArray("message");
                        MerchantHelper merchantHelper = new MerchantHelper(ChangeDevice.this);
                        merchantHelper.showErrorArray(jsonMsg);
                    } else {
                        //invalid status response
                        String msgFailed = "Error with code ###";
                        Toast.makeText(ChangeDevice.this, msgFailed, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException wrr) {
                    //error parsing json response
                    wrr.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject error) {
                dismissLoadingDialog();
                try {
                    String rdg = error.getString("status");
                    if (rdg.equals("ERR")) {
                        String msg = error.getString("message");
                        if (msg.contains("[")) {
                            JSONArray array = new JSONArray(msg);
                            MerchantHelper merchantHelper = new MerchantHelper(ChangeDevice.this);
                            merchantHelper.showErrorArray(array);
                        } else {
                            merchantHelper.showAlertDialog("Info", msg);
                        }
                    }
                } catch (JSONException wrr) {
                    wrr.printStackTrace();
                    merchantHelper.showAlertDialog("Info", error.optString("message"));
                }
            }
        });
    }

    /**
     * A permission request is made only when both fine and coarse location are missing, and on
     * Android M and later it asks for fine location alone, under PERMISSION_REQUEST_CODE. Its
     * grant comes back through onRequestPermissionsResult, which calls this method again. Below M,
     * with neither permission granted, it returns without asking.
     */
    private void requestLastLocation() {
        try {
            // Cek izin lokasi sebelum mengambil lokasi
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Jika izin tidak ada, minta izin kepada pengguna
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQUEST_CODE);
                }
                return;
            }
        } catch (Exception eq) {
            Log.e("TEST", eq.toString());
        }

        // Jika izin diberikan, baru bisa mengakses lokasi
        fusedLocationClient.getLastLocation().addOnCompleteListener(ChangeDevice.this, new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    currentLocation = task.getResult();
                    latitude = String.valueOf(currentLocation.getLatitude());
                    longitude = String.valueOf(currentLocation.getLongitude());
                } else {
                    Log.e("LOKASI", "no location detected");
                    Log.w("LOKASI", "getLastLocation:exception",
                            task.getException());
                }
            }
        });
    }

    /**
     * Reads the coordinates that onLocationChanged writes to "RegistrationData". With nothing
     * stored, both become the text "NULL", not Java null, and requests send that text.
     */
    private void loadSavedLocation() {
        SharedPreferences merchantPrefs = getSharedPreferences("RegistrationData", Context.MODE_PRIVATE);
        latitude = merchantPrefs.getString("latitude", "NULL");
        longitude = merchantPrefs.getString("longitude", "NULL");
    }

    /**
     * Swallows every exception, so callbacks can call it whether or not a dialog exists or is
     * still showing. Some ERR paths call it twice in a row.
     */
    private void dismissLoadingDialog() {
        try {
            loadingDialog.dismiss();
        } catch (Exception ese) {
        }
    }

    /**
     * Created lazily from the application context and held in a static field, so all instances
     * share one queue and the queue does not hold a reference to this activity.
     */
    private RequestQueue getRequestQueue() {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return sharedRequestQueue;
    }

    /**
     * enableAutoManage sends the sign-in client's connection failures to this activity's
     * onConnectionFailed. The options request an ID token for the server client id in resources
     * and the email address, both of which onActivityResult reads.
     */
    private void setupGoogleClients() {
        googleApiClientSignIn = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API)
                .build();

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.server_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
    }


    /**
     * Sends the OTP request for the change actions. The body has the number, coordinates, device
     * and app details, regId and requestId, plus per-action fields, and apiKey goes in the header.
     * OK switches to OTP entry and starts the countdown; ERR mostly returns to the request view.
     */
    private void sendChangeRequest() {
        showLoadingDialog();
        RequestQueue requestQueue = getRequestQueue();
        String url = requestUrl;
        Map<String, String> params = new HashMap<>();
        params.put("custNoHp", phoneE164);
        params.put("custLat", latitude);
        params.put("custLong", longitude);
        //check info
        String buildVersionManufacturer = Build.MANUFACTURER;
        String buildVersionModel = Build.MODEL;
        String devInfo = buildVersionManufacturer + "|" + buildVersionModel;
        params.put("infoHp", devInfo);
        // Joins the release string with the name of the field found at position SDK_INT in the
        // array that getFields returns for VERSION_CODES.
        String devInfoAndroid = Build.VERSION.RELEASE + "|" + Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName();
        params.put("androidVersion", (devInfoAndroid));
        params.put("appVersion", "3.0.250219.0");
        params.put("regIdReq", regId);
        params.put("requestId", requestId);
        // LUPA-PIN sends the typed new PIN with the stored customer number. GANTI-NO-HP sends the
        // new number both as custNoHp and as custNoHpNew, with the typed PIN as custPin. The other
        // actions add only their one new value; GANTI-DEVICE also adds regId and a
        // manufacturer|model|uuid string.
        if (actionType.equals("GANTI-DEVICE")) {
            params.put("regId", regId);
            String uuid = MerchantHelper.getDeviceUuid(ChangeDevice.this, "dev_uuid");
            uuid = buildVersionManufacturer + "|" + buildVersionModel + "|" + uuid;
            params.put("infoUuid", (uuid));
        } else if (actionType.equals("GANTI-SANDI")) {
            params.put("newPassword", newPassword);
        } else if (actionType.equals("GANTI-EMAIL")) {
            params.put("newEmail", newEmail);
        } else if (actionType.equals("LUPA-PIN")) {
            params.put("newPin", newPin);
            params.put("custNo", custNo);
        } else if (actionType.equals("GANTI-NO-HP")) {
            params.put("custNoHpNew", phoneE164);
            params.put("custNo", custNo);
            params.put("custPin", newPin);
        }
        JsonObjectRequest jsonObjReq =
                new JsonObjectRequest(Request.Method.POST,
                        url, new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                try {
                                    String status = jsonObject.getString("status");
                                    if (status.equals("OK")) {
                                        dismissLoadingDialog();
                                        String msg = jsonObject.getString("message");
                                        merchantHelper.showAlertDialog("Info", msg);
                                        // canResend goes false before the countdown starts, so the
                                        // resend button and the link show the wait message until
                                        // onFinish sets it back to true.
                                        canResend = false;
                                        startResendCountdown();
                                        // Forcing the flag to true makes toggleOtpView always land
                                        // on OTP entry, even when the request was a resend made
                                        // from the OTP view.
                                        isOtpPhase = true;
                                        toggleOtpView();
                                    } else if (status.equals("ERR")) {
                                        dismissLoadingDialog();
                                        String msg = jsonObject.getString("message");
                                        if (actionType.equals("GANTI-DEVICE")) {
                                            // For GANTI-DEVICE, a message containing "tidak dapat
                                            // dilakukan" opens a dialog that asks for a reference
                                            // code and keeps the current view. A code longer than
                                            // one character goes to sendReferralCode: "AB" is
                                            // sent, "A" only shows a toast.
                                            if (msg.contains("tidak dapat dilakukan")) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(ChangeDevice.this);
                                                View dialog_custom = getLayoutInflater().inflate(R.layout.dialog_input_text, null);
                                                builder.setView(dialog_custom);
                                                builder.setCancelable(true);
                                                builder.setTitle("Peringatan");
                                                TextView txt = dialog_custom.findViewById(R.id.info);
                                                msg = msg + " Silahkan masukkan kode referensi";
                                                txt.setText(msg);
                                                final EditText inputCode = dialog_custom.findViewById(R.id.ed_input);
                                                inputCode.setHint("Kode Referensi");
                                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        String othUpliner = inputCode.getText().toString();
                                                        if (othUpliner.length() > 1) {
                                                            sendReferralCode(othUpliner);
                                                        } else {
                                                            Toast.makeText(ChangeDevice.this, "Silahkan isi kode referensi", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                                builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.show();
                                            } else {
                                                // Forcing the flag to false makes toggleOtpView land
                                                // on the request view, so the user can fix the input
                                                // and ask again.
                                                isOtpPhase = false;
                                                toggleOtpView();
                                                merchantHelper.showAlertDialog("Info", msg);
                                            }
                                        } else {
                                            isOtpPhase = false;
                                            toggleOtpView();
                                            merchantHelper.showAlertDialog("Info", msg);
                                        }
                                    } else {
                                        dismissLoadingDialog();
                                        Toast.makeText(getApplicationContext(), "Gagal request OTP.", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException wrr) {
                                    dismissLoadingDialog();
                                    wrr.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dismissLoadingDialog();
                                // Only a timeout or a no-connection error, arriving without any
                                // HTTP response, gets a message. HTTP errors that carry a
                                // response, and other error types, just close the loading dialog.
                                if (error.networkResponse == null) {
                                    if (error.getClass().equals(TimeoutError.class)) {
                                        merchantHelper.showAlertDialog("Info", "Koneksi Terputus");
                                    } else if (error.getClass().equals(NoConnectionError.class)) {
                                        merchantHelper.showAlertDialog("Info", "Cek Koneksi Anda!");
                                    }
                                }
                            }
                        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-toko-pintar-key", (apiKey));
                return headers;
            }
        };
        // Caching is off so a repeated request with the same body goes to the server instead of
        // being served a stored reply.
        jsonObjReq.setShouldCache(false);
        requestQueue.add(jsonObjReq);
    }

    /**
     * Phone rules shared by the actions that show the field: it must not be empty, must not
     * consist only of letters, dots, question marks and spaces, and must start with 0. For
     * example, "0812 3456" passes and becomes "62812 3456" with the space kept, while "+62812"
     * fails because its first character is "+".
     */
    private void validateAndRequestOtp() {
        phoneNumber = phoneInput.getText().toString();
        Toast korspd;
        // Each failing branch builds its toast and the single show at the end displays it.
        // Branches that send a request return early, and an unknown actionType returns with no
        // toast.
        if (actionType.equals("GANTI-DEVICE")) {
            if (phoneNumber.equals("")) {
                korspd = Toast.makeText(getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG);
            } else if (phoneNumber.matches("[a-zA-Z.? ]*")) {
                korspd = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_LONG);
            } else {
                phoneLength = phoneNumber.length();
                phoneSuffix = phoneNumber.substring(1, phoneLength);
                phonePrefix = phoneNumber.substring(0, 1);
                phoneE164 = "62" + phoneSuffix;
                if (phonePrefix.equals("0")) {
                    sendChangeRequest();
                    return;
                } else {
                    korspd = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_SHORT);
                }
            }
        } else if (actionType.equals("GANTI-SANDI")) {
            newPassword = passwordInput.getText().toString();
            if (phoneNumber.equals("") || newPassword.equals("")) {
                korspd = Toast.makeText(getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG);
            } else if (phoneNumber.matches("[a-zA-Z.? ]*")) {
                korspd = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_LONG);
            } else {
                phoneLength = phoneNumber.length();
                phoneSuffix = phoneNumber.substring(1, phoneLength);
                phonePrefix = phoneNumber.substring(0, 1);
                phoneE164 = "62" + phoneSuffix;
                if (phonePrefix.equals("0")) {
                    sendChangeRequest();
                    return;
                } else {
                    korspd = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_SHORT);
                }
            }
        } else if (actionType.equals("GANTI-EMAIL")) {
            newEmail = emailInput.getText().toString();
            if (phoneNumber.equals("") || newEmail.equals("")) {
                korspd = Toast.makeText(getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG);
            } else if (phoneNumber.matches("[a-zA-Z.? ]*")) {
                korspd = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_LONG);
            } else {
                phoneLength = phoneNumber.length();
                phoneSuffix = phoneNumber.substring(1, phoneLength);
                phonePrefix = phoneNumber.substring(0, 1);
                phoneE164 = "62" + phoneSuffix;
                if (phonePrefix.equals("0")) {
                    sendChangeRequest();
                    return;
                } else {
                    korspd = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_SHORT);
                }
            }
        } else if (actionType.equals("LUPA-PIN")) {
            // LUPA-PIN checks only the PIN field; its number was already worked out in onCreate
            // from the stored value.
            newPin = pinInput.getText().toString();
            if (newPin.equals("")) {
                korspd = Toast.makeText(getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG);
            } else {
                sendChangeRequest();
                return;
            }
        } else if (actionType.equals("GANTI-NO-HP")) {
            newPin = pinInput.getText().toString();
            if (newPin.equals("") || phoneNumber.equals("")) {
                korspd = Toast.makeText(getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG);
            } else if (phoneNumber.matches("[a-zA-Z.? ]*")) {
                korspd = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_LONG);
            } else {
                phoneLength = phoneNumber.length();
                phoneSuffix = phoneNumber.substring(1, phoneLength);
                phonePrefix = phoneNumber.substring(0, 1);
                phoneE164 = "62" + phoneSuffix;
                if (phonePrefix.equals("0")) {
                    sendChangeRequest();
                    return;
                } else {
                    korspd = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_SHORT);
                }
            }
        } else if (actionType.equals("MASUK")) {
            newPassword = passwordInput.getText().toString();
            if (phoneNumber.equals("") || newPassword.equals("")) {
                korspd = Toast.makeText(getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG);
            } else if (phoneNumber.matches("[a-zA-Z.? ]*")) {
                korspd = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_LONG);
            } else {
                phoneLength = phoneNumber.length();
                phoneSuffix = phoneNumber.substring(1, phoneLength);
                phonePrefix = phoneNumber.substring(0, 1);
                if (phonePrefix.equals("0")) {
                    normalizedPhone = "62" + phoneSuffix;
                } else {
                    normalizedPhone = phoneNumber;
                }
                if (phonePrefix.equals("0")) {
                    sendLoginRequestSms();
                    return;
                } else {
                    korspd = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_SHORT);
                }
            }
        } else {
            return;
        }
        korspd.show();
    }

    /**
     * First MASUK request, sent from the request button. It posts the phone number and password
     * with device identifiers to the login URL. If getCertificateHash throws, requestcode falls
     * back to the phone number itself. The "multi-apps" header carries the isDualApp result as
     * text, and the button only calls this method when that result is false.
     */
    private void sendLoginVerify() {
        String inputPhone = phoneInput.getText().toString();
        // Only emptiness is checked here; unlike validateAndRequestOtp, any first character is
        // accepted. "0812" becomes "62812", and "62812" is sent unchanged.
        if (inputPhone.equals("")) {
            Toast.makeText(getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG).show();
            return;
        }
        phoneLength = inputPhone.length();
        phoneSuffix = inputPhone.substring(1, phoneLength);
        phonePrefix = inputPhone.substring(0, 1);
        if (phonePrefix.equals("0")) {
            normalizedPhone = "62" + phoneSuffix;
        } else {
            normalizedPhone = inputPhone;
        }
        passwordValue = passwordInput.getText().toString();
        String certHash;
        try {
            certHash = merchantHelper.getCertificateHash(ChangeDevice.this.getPackageManager(), ChangeDevice.this.getPackageName(), normalizedPhone);
        } catch (Exception ert) {
            certHash = normalizedPhone;
        }
        showLoadingDialog();
        String metaInfo = merchantHelper.getDeviceInfo();
        RequestQueue requestQueue = getRequestQueue();
        String url = requestUrl;
        Map<String, String> params = new HashMap<>();
        params.put("requestcode", certHash);
        params.put("username", normalizedPhone);
        params.put("password", passwordValue);
        // imei and imei2 both come from getImei, and dtcsi and device_info come from
        // merchantHelper too; the intent's values for these keys are not used.
        params.put("imei", merchantHelper.getImei());
        params.put("imei2", merchantHelper.getImei());
        params.put("guid", guid);
        params.put("dtcsi", merchantHelper.getSimSerial());
        params.put("device_info", metaInfo);
        params.put("versionkey", versionKey);
        params.put("logtoken", "login_verify");
        params.put("regId", regId);
        params.put("requestId", requestId);
        params.put("appVersion", "3.0.250219.0");
        //check info
        String buildVersionManufacturer = Build.MANUFACTURER;
        String buildVersionModel = Build.MODEL;
        String devInfo = buildVersionManufacturer + "|" + buildVersionModel;
        params.put("infoHp", devInfo);
        String uuid = MerchantHelper.getDeviceUuid(ChangeDevice.this, "dev_uuid");
        uuid = buildVersionManufacturer + "|" + buildVersionModel + "|" + uuid;
        params.put("infoUuid", (uuid));

        JsonObjectRequest jsonObjReq =
                new JsonObjectRequest(Request.Method.POST,
                        url, new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                // Closed before parsing, so every response path, including one
                                // with an unknown status, removes the loading dialog.
                                dismissLoadingDialog();
                                try {
                                    String status = jsonObject.getString("status");
                                    // OK leads to the same phase change and countdown as in
                                    // sendChangeRequest. ERR returns to the request view and shows
                                    // the message, and any other status changes nothing on screen.
                                    if (status.equals("OK")) {
                                        String msg = jsonObject.getString("message");
                                        merchantHelper.showAlertDialog("INFO", msg);
                                        canResend = false;
                                        startResendCountdown();
                                        isOtpPhase = true;
                                        toggleOtpView();
                                    } else if (status.equals("ERR")) {
                                        dismissLoadingDialog();
                                        isOtpPhase = false;
                                        toggleOtpView();
                                        String msg = jsonObject.getString("message");
                                        merchantHelper.showAlertDialog("INFO", msg);
                                    }
                                } catch (JSONException wrr) {
                                    wrr.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dismissLoadingDialog();
                                if (error.networkResponse == null) {
                                    if (error.getClass().equals(TimeoutError.class)) {
                                        merchantHelper.showAlertDialog("INFO", "Request Timeout!");
                                    } else if (error.getClass().equals(NoConnectionError.class)) {
                                        merchantHelper.showAlertDialog("INFO", "Cek Koneksi Anda!");
                                    }
                                }
                            }
                        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("multi-apps", String.valueOf(merchantHelper.isDualApp(ChangeDevice.this)));
                return headers;
            }
        };
        jsonObjReq.setShouldCache(false);
        requestQueue.add(jsonObjReq);
    }

    /**
     * MASUK resend path reached through validateAndRequestOtp. It posts the same credentials and
     * device fields as sendLoginVerify, without appVersion and the model or uuid fields, to the
     * resend URL after replaceBaseUrl, and adds no custom headers.
     */
    private void sendLoginRequestSms() {
        String inputPhone = phoneInput.getText().toString();
        phoneLength = inputPhone.length();
        phoneSuffix = inputPhone.substring(1, phoneLength);
        phonePrefix = inputPhone.substring(0, 1);
        if (phonePrefix.equals("0")) {
            normalizedPhone = "62" + phoneSuffix;
        } else {
            normalizedPhone = inputPhone;
        }
        passwordValue = passwordInput.getText().toString();
        String certHash;
        try {
            certHash = merchantHelper.getCertificateHash(ChangeDevice.this.getPackageManager(), ChangeDevice.this.getPackageName(), normalizedPhone);
        } catch (Exception ert) {
            certHash = normalizedPhone;
        }
        showLoadingDialog();
        String metaInfo = merchantHelper.getDeviceInfo();
        RequestQueue requestQueue = getRequestQueue();
        String url = MerchantHelper.resendOtpUrl;
        Map<String, String> params = new HashMap<>();
        params.put("requestcode", certHash);
        params.put("username", normalizedPhone);
        params.put("password", passwordValue);
        params.put("imei", merchantHelper.getImei());
        params.put("imei2", merchantHelper.getImei());
        params.put("guid", guid);
        params.put("dtcsi", merchantHelper.getSimSerial());
        params.put("device_info", metaInfo);
        params.put("versionkey", versionKey);
        params.put("logtoken", "login_verify");
        params.put("regId", regId);
        params.put("requestId", requestId);

        url = MerchantHelper.replaceBaseUrl(ChangeDevice.this, url);

        JsonObjectRequest jsonObjReq =
                new JsonObjectRequest(Request.Method.POST,
                        url, new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                dismissLoadingDialog();
                                try {
                                    String status = jsonObject.getString("status");
                                    if (status.equals("OK")) {
                                        String msg = jsonObject.getString("message");
                                        merchantHelper.showAlertDialog("INFO", msg);
                                        canResend = false;
                                        startResendCountdown();
                                        isOtpPhase = true;
                                        toggleOtpView();
                                    } else if (status.equals("ERR")) {
                                        dismissLoadingDialog();
                                        isOtpPhase = false;
                                        toggleOtpView();
                                        String msg = jsonObject.getString("message");
                                        try {
                                            // A message containing "update aplikasi" gets a dialog
                                            // whose OK button opens this app's store listing. It
                                            // tries the market: scheme first and falls back to the
                                            // web listing when no app can handle that scheme.
                                            if (msg.contains("update aplikasi")) {
                                                AlertDialog alertDialog2 = new AlertDialog.Builder(
                                                        ChangeDevice.this).create();
                                                // Setting Dialog Title
                                                alertDialog2.setTitle("Info");
                                                // Setting Dialog Message
                                                alertDialog2.setMessage(msg);
                                                // Setting OK Button
                                                alertDialog2.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        try {
                                                            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                                            Log.d("PCN", appPackageName);
                                                            try {
                                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                            } catch (ActivityNotFoundException anfe) {
                                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                            }
                                                        } catch (Exception aqer) {
                                                        }
                                                    }
                                                });
                                                alertDialog2.show();
                                            } else {
                                                merchantHelper.showAlertDialog("INFO", msg);
                                            }
                                        } catch (Exception abd) {
                                            Log.d("MSGDLG", "Err Msg Dlg");
                                        }
                                    }
                                } catch (JSONException wrr) {
                                    wrr.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dismissLoadingDialog();
                                if (error.networkResponse == null) {
                                    if (error.getClass().equals(TimeoutError.class)) {
                                        merchantHelper.showAlertDialog("INFO", "Request Timeout!");
                                    } else if (error.getClass().equals(NoConnectionError.class)) {
                                        merchantHelper.showAlertDialog("INFO", "Cek Koneksi Anda!");
                                    }
                                }
                            }
                        });
        jsonObjReq.setShouldCache(false);
        requestQueue.add(jsonObjReq);
    }

    /**
     * Asks for coarse and then fine location under code 1. onRequestPermissionsResult relies on
     * that order, reading index 0 as coarse and index 1 as fine. Only that handler's "Izinkan"
     * button calls this method.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(
                ChangeDevice.this,
                new String[]{
                        android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                },
                1
        );
    }

    /**
     * Formats now and one minute later at second precision, then parses both back, so diff is
     * 60000 ms in the usual case. That splits into 0 days, 0 hours, 1 minute and 0 seconds, so the
     * timer branch runs. The immediate-enable branch only runs if every part comes out zero.
     */
    private void startResendCountdown() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
        final String currentDt = sdf.format(cal.getTime());
        cal.add(Calendar.MINUTE, 1);
        final String increaseDt = sdf.format(cal.getTime());

        try {
            Date d1, d2;
            d1 = sdf.parse(currentDt);
            d2 = sdf.parse(increaseDt);
            long diff = d2.getTime() - d1.getTime();
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);
            if (diffDays == 0 && diffHours == 0 && diffMinutes == 0 && diffSeconds == 0) {
                resendButton.setVisibility(View.VISIBLE);
                canResend = true;
                resendButton.setText("Request ulang ");
            } else {
                // Ticks every second and shows the remaining whole seconds modulo 60: 42500 ms
                // left shows 42, and exactly 60000 ms would show 0. The ticks only change the
                // label; canResend turns true in onFinish.
                resendTimer = new CountDownTimer(diff, 1000) {
                    public void onTick(long millisUntilFinished) {
                        int seconds = (int) (millisUntilFinished / 1000) % 60;
                        long minutes = ((millisUntilFinished / (1000 * 60)) % 60);
                        resendButton.setVisibility(View.VISIBLE);
                        resendButton.setText("Request ulang " + seconds);
                    }

                    public void onFinish() {
                        canResend = true;
                        resendButton.setVisibility(View.VISIBLE);
                        resendButton.setText("Request ulang ");
                    }
                }.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the push registration id after login. It sends the stored identity with regId to the
     * notification-id URL, with the stored "tn" value as header instead of apiKey. Both success
     * and failure are only logged, and no UI changes.
     */
    private void sendOneSignalParams() {

        RequestQueue requestQueue = getRequestQueue();
        String url = MerchantHelper.registerNotificationIdUrl;
        Map<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(ChangeDevice.this, "idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(ChangeDevice.this, "nh"));
        params.put("custImei", MerchantHelper.getMerchantData(ChangeDevice.this, "imei"));
        params.put("guid", MerchantHelper.getUniqueId(ChangeDevice.this, "-"));
        params.put("custPin", MerchantHelper.getMerchantData(ChangeDevice.this, "pn"));
        params.put("regId", regId);
        url = MerchantHelper.replaceBaseUrl(ChangeDevice.this, url);
        JsonObjectRequest jsonObjReq =
                new JsonObjectRequest(Request.Method.POST,
                        url, new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                try {
                                    String status = jsonObject.getString("status");
                                    if (status.equals("OK")) {
                                        Log.i("OneSignalExample", "Send Param ID OK ");
                                    } else {
                                        Log.i("OneSignalExample", "Send Param ID NO OK ");
                                    }
                                } catch (JSONException wrr) {
                                    wrr.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                String errTemp = error.toString();
                                Log.e("error nih ", errTemp);
                            }
                        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-toko-pintar-key", (MerchantHelper.getMerchantData(ChangeDevice.this, "tn")));
                return headers;
            }
        };
        jsonObjReq.setShouldCache(false);
        requestQueue.add(jsonObjReq);
    }

    /**
     * Each call builds a new non-cancelable dialog and stores it in loadingDialog, so
     * dismissLoadingDialog closes the one built most recently. Callers close it in each of their
     * response and error paths.
     */
    private void showLoadingDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View content = inflater.inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(content);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Writes one value to two places: the tabel_setting row whose kode is merchantField, and the
     * MerchantInfo key preferenceKey. Passing "KOSONG" for either skips that store. Single quotes
     * are doubled because the value is concatenated into the SQL text, so "a'b" is written as
     * 'a''b'.
     */
    private void updateMerchantField(String originalValue, String merchantField, String preferenceKey) {
        String value = originalValue;
        if (merchantField.equals("KOSONG")) {
            Log.e("UPDATEDATA", value + " SQ KOSONG");
        } else {
            try {
                if (value.contains("'")) {
                    value = value.replaceAll("'", "''");
                }
                readableDb.execSQL("UPDATE tabel_setting SET text1='" + value + "' WHERE kode ='" + merchantField + "'");
            } catch (Exception pase) {
                Log.e("UPDATEDATA", value + " SQ ERR " + pase.toString());
            }
        }

        if (preferenceKey.equals("KOSONG")) {
            Log.e("UPDATEDATA", value + " SF KOSONG");
        } else {
            try {
                if (value.contains("'")) {
                    value = value.replaceAll("'", "''");
                }
                SharedPreferences merchantPrefs = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor merchantEditor = merchantPrefs.edit();
                merchantEditor.putString(preferenceKey, value);
                merchantEditor.commit();
            } catch (Exception pase) {
                Log.e("UPDATEDATA", value + " SF ERR " + pase.toString());
            }
        }
    }

    /**
     * "OK" clears the retry time (nextLogin becomes "NULL") and sets lastInfoLogin to "TRUE". Any
     * other status sets nextLogin to one minute ahead in the default locale's "yyyy-MM-dd
     * HH:mm:ss" form, so an error at 10:15:30 stores 10:16:30, and sets lastInfoLogin to "FALSE".
     */
    private void saveLastLoginStatus(String loginStatus) {
        if (loginStatus.equals("OK")) {
            merchantPrefs = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor merchantEditor = merchantPrefs.edit();
            String next_login = "NULL";
            merchantEditor.putString("nextLogin", next_login);
            merchantEditor.putString("lastInfoLogin", "TRUE");
            merchantEditor.commit();
        } else {
            // Get the current date and time
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date currentDate = new Date();

            // Set the calendar to the current date
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);

            // Add 1 minute
            calendar.add(Calendar.MINUTE, 1);

            // Get the updated date
            String next_login = dateFormat.format(calendar.getTime());

            // Set the next login time as 1 minute from now
            merchantPrefs = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor merchantEditor = merchantPrefs.edit();
            merchantEditor.putString("nextLogin", next_login);
            merchantEditor.putString("lastInfoLogin", "FALSE");
            merchantEditor.commit();
        }
    }

    /**
     * Verify step for the change actions. It sends the same fields as sendChangeRequest plus
     * otpReq, without requestId, to verifyUrl. On OK it shows a dialog that cannot be cancelled,
     * and its OK button opens LoginActivity and finishes this screen, so the user has to sign in
     * again.
     */
    private void sendOtpVerification() {
        showLoadingDialog();
        RequestQueue requestQueue = getRequestQueue();
        String url = verifyUrl;
        Map<String, String> params = new HashMap<>();
        params.put("custNoHp", phoneE164);
        params.put("custLat", latitude);
        params.put("custLong", longitude);
        //check info
        String buildVersionManufacturer = Build.MANUFACTURER;
        String buildVersionModel = Build.MODEL;
        String devInfo = buildVersionManufacturer + "|" + buildVersionModel;
        params.put("infoHp", devInfo);
        String devInfoAndroid = Build.VERSION.RELEASE + "|" + Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName();
        params.put("androidVersion", (devInfoAndroid));
        params.put("appVersion", "3.0.250219.0");
        params.put("otpReq", otpCode);
        params.put("regIdReq", regId);
        if (actionType.equals("GANTI-DEVICE")) {
            params.put("regId", regId);
            String uuid = MerchantHelper.getDeviceUuid(ChangeDevice.this, "dev_uuid");
            uuid = buildVersionManufacturer + "|" + buildVersionModel + "|" + uuid;
            params.put("infoUuid", (uuid));
        } else if (actionType.equals("GANTI-SANDI")) {
            params.put("newPassword", newPassword);
        } else if (actionType.equals("GANTI-EMAIL")) {
            params.put("newEmail", newEmail);
        } else if (actionType.equals("LUPA-PIN")) {
            params.put("newPin", newPin);
            params.put("custNo", custNo);
        } else if (actionType.equals("GANTI-NO-HP")) {
            params.put("custNoHpNew", phoneE164);
            params.put("custNo", custNo);
            params.put("custPin", newPin);
        }
        JsonObjectRequest jsonObjReq =
                new JsonObjectRequest(Request.Method.POST,
                        url, new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                try {
                                    String status = jsonObject.getString("status");
                                    if (status.equals("OK")) {
                                        dismissLoadingDialog();
                                        String msg = "-";
                                        if (actionType.equals("GANTI-DEVICE")) {
                                            msg = "Silahkan Login dengan Device baru Anda. Pastikan pada Device lama sudah logout.";
                                        } else if (actionType.equals("GANTI-SANDI")) {
                                            msg = "Ganti kata sandi berhasil, silahkan login";
                                        } else if (actionType.equals("GANTI-EMAIL")) {
                                            msg = "Ganti email berhasil, silahkan login";
                                        } else if (actionType.equals("LUPA-PIN")) {
                                            // For LUPA-PIN, the new PIN is encrypted and stored in
                                            // tabel_setting row "pin" and in preference
                                            // "merchantPin".
                                            msg = jsonObject.getString("message");

                                            // Update the stored PIN
                                            String customPin = MerchantHelper.encryptString(ChangeDevice.this, newPin);
                                            updateMerchantField(customPin, "pin", "merchantPin");
                                        } else if (actionType.equals("GANTI-NO-HP")) {
                                            msg = jsonObject.getString("message");
                                            // For GANTI-NO-HP, the stored value is the number as
                                            // typed, not the converted one the server received:
                                            // typing "0812345" sends "62812345" but stores
                                            // "0812345" encrypted in the "hp" row and under
                                            // "noHp".
                                            String customPhoneValue = MerchantHelper.encryptString(ChangeDevice.this, phoneNumber);
                                            updateMerchantField(customPhoneValue, "hp", "noHp");
                                        }
                                        AlertDialog alertDialog = new AlertDialog.Builder(
                                                ChangeDevice.this).create();
                                        alertDialog.setCancelable(false);
                                        // Setting Dialog Title
                                        alertDialog.setTitle(dialogTitle);
                                        // Setting Dialog Message
                                        alertDialog.setMessage(msg);
                                        // Setting OK Button
                                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent life = new Intent(ChangeDevice.this, LoginActivity.class);
                                                startActivity(life);
                                                finish();
                                            }
                                        });
                                        alertDialog.show();
                                    } else if (status.equals("ERR")) {
                                        dismissLoadingDialog();
                                        String msg = jsonObject.getString("message");
                                        merchantHelper.showAlertDialog("Info", msg);
                                    } else {
                                        dismissLoadingDialog();
                                        merchantHelper.showAlertDialog("Info", "Proses gagal");
                                    }
                                } catch (JSONException wrr) {
                                    dismissLoadingDialog();
                                    wrr.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dismissLoadingDialog();
                                if (error.networkResponse == null) {
                                    if (error.getClass().equals(TimeoutError.class)) {
                                        merchantHelper.showAlertDialog("Info", "Koneksi Terputus");
                                    } else if (error.getClass().equals(NoConnectionError.class)) {
                                        merchantHelper.showAlertDialog("Info", "Cek Koneksi Anda!");
                                    }
                                }
                            }
                        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-toko-pintar-key", (apiKey));
                return headers;
            }
        };
        jsonObjReq.setShouldCache(false);
        requestQueue.add(jsonObjReq);
    }

    /**
     * Same phone rules as validateAndRequestOtp, with the OTP field also required for every
     * action. A failing branch builds one toast that is shown at the end, and branches that send a
     * request return early.
     */
    private void validateAndVerifyOtp() {
        otpCode = otpInput.getText().toString();
        phoneNumber = phoneInput.getText().toString();
        Toast gtyr;
        if (actionType.equals("GANTI-DEVICE")) {
            if (phoneNumber.equals("") || otpCode.equals("")) {
                gtyr = Toast.makeText(getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG);
            } else if (phoneNumber.matches("[a-zA-Z.? ]*")) {
                gtyr = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_LONG);
            } else {
                phoneLength = phoneNumber.length();
                phoneSuffix = phoneNumber.substring(1, phoneLength);
                phonePrefix = phoneNumber.substring(0, 1);
                phoneE164 = "62" + phoneSuffix;
                if (phonePrefix.equals("0")) {
                    sendOtpVerification();
                    return;
                } else {
                    gtyr = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_SHORT);
                }
            }
        } else if (actionType.equals("GANTI-SANDI")) {
            newPassword = passwordInput.getText().toString();
            if (phoneNumber.equals("") || newPassword.equals("") || otpCode.equals("")) {
                gtyr = Toast.makeText(getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG);
            } else if (phoneNumber.matches("[a-zA-Z.? ]*")) {
                gtyr = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_LONG);
            } else {
                phoneLength = phoneNumber.length();
                phoneSuffix = phoneNumber.substring(1, phoneLength);
                phonePrefix = phoneNumber.substring(0, 1);
                phoneE164 = "62" + phoneSuffix;
                if (phonePrefix.equals("0")) {
                    sendOtpVerification();
                    return;
                } else {
                    gtyr = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_SHORT);
                }
            }
        } else if (actionType.equals("GANTI-EMAIL")) {
            newEmail = emailInput.getText().toString();
            if (phoneNumber.equals("") || newEmail.equals("") || otpCode.equals("")) {
                gtyr = Toast.makeText(getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG);
            } else if (phoneNumber.matches("[a-zA-Z.? ]*")) {
                gtyr = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_LONG);
            } else {
                phoneLength = phoneNumber.length();
                phoneSuffix = phoneNumber.substring(1, phoneLength);
                phonePrefix = phoneNumber.substring(0, 1);
                phoneE164 = "62" + phoneSuffix;
                if (phonePrefix.equals("0")) {
                    sendOtpVerification();
                    return;
                } else {
                    gtyr = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_SHORT);
                }
            }
        } else if (actionType.equals("LUPA-PIN")) {
            // LUPA-PIN needs only the PIN and the OTP; its number comes from the onCreate setup.
            newPin = pinInput.getText().toString();
            if (newPin.equals("") || otpCode.equals("")) {
                gtyr = Toast.makeText(getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG);
            } else {
                sendOtpVerification();
                return;
            }
        } else if (actionType.equals("GANTI-NO-HP")) {
            newPin = pinInput.getText().toString();
            if (newPin.equals("") || phoneNumber.equals("") || otpCode.equals("")) {
                gtyr = Toast.makeText(getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG);
            } else if (phoneNumber.matches("[a-zA-Z.? ]*")) {
                gtyr = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_LONG);
            } else {
                phoneLength = phoneNumber.length();
                phoneSuffix = phoneNumber.substring(1, phoneLength);
                phonePrefix = phoneNumber.substring(0, 1);
                phoneE164 = "62" + phoneSuffix;
                if (phonePrefix.equals("0")) {
                    sendOtpVerification();
                    return;
                } else {
                    gtyr = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_SHORT);
                }
            }
        } else if (actionType.equals("MASUK")) {
            newPassword = passwordInput.getText().toString();
            if (phoneNumber.equals("") || newPassword.equals("") || otpCode.equals("")) {
                gtyr = Toast.makeText(getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG);
            } else if (phoneNumber.matches("[a-zA-Z.? ]*")) {
                gtyr = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_LONG);
            } else {
                phoneLength = phoneNumber.length();
                phoneSuffix = phoneNumber.substring(1, phoneLength);
                phonePrefix = phoneNumber.substring(0, 1);
                if (phonePrefix.equals("0")) {
                    normalizedPhone = "62" + phoneSuffix;
                } else {
                    normalizedPhone = phoneNumber;
                }
                // A MASUK login is refused on a dual-app install, the same check the request
                // button makes before sendLoginVerify.
                if (phonePrefix.equals("0")) {
                    if (!merchantHelper.isDualApp(ChangeDevice.this)) {
                        verifyOtpAndLogin();
                        return;
                    } else {
                        gtyr = Toast.makeText(getApplicationContext(), "Akses Tidak Diizinkan", Toast.LENGTH_SHORT);
                    }
                } else {
                    gtyr = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_SHORT);
                }
            }
        } else {
            return;
        }
        gtyr.show();
    }

    /**
     * Completes an OTP login. It posts the credentials, OTP, app signature hash and device fields
     * to verifyUrl. On OK it encrypts and saves the returned profile, takes the snapshot and calls
     * sendLoginParams; on ERR it counts errors and may set the one-minute retry time.
     */
    private void verifyOtpAndLogin() {
        String appZignature = MerchantHelper.getAppSignatureHash(ChangeDevice.this);
        merchantHelper.setDataStringX(ChangeDevice.this, phoneE164);
        String certHash;
        try {
            certHash = merchantHelper.getCertificateHash(ChangeDevice.this.getPackageManager(), ChangeDevice.this.getPackageName(), normalizedPhone);
        } catch (Exception ert) {
            certHash = normalizedPhone;
        }
        passwordValue = passwordInput.getText().toString();
        showLoadingDialog();
        String metaInfo = merchantHelper.getDeviceInfo();
        RequestQueue requestQueue = getRequestQueue();
        String url = verifyUrl;
        Map<String, String> params = new HashMap<>();
        params.put("requestcode", certHash);
        params.put("username", normalizedPhone);
        params.put("password", passwordValue);
        params.put("imei", merchantHelper.getImei());
        params.put("imei2", merchantHelper.getImei());
        params.put("guid", guid);
        params.put("dtcsi", merchantHelper.getSimSerial());
        params.put("device_info", metaInfo);
        params.put("versionkey", versionKey);
        params.put("logtoken", "login_verify");
        params.put("regId", regId);
        params.put("otp", otpCode);
        params.put("appsignature", appZignature);
        params.put("appVersion", "3.0.250219.0");
        //check info
        String buildVersionManufacturer = Build.MANUFACTURER;
        String buildVersionModel = Build.MODEL;
        String devInfo = buildVersionManufacturer + "|" + buildVersionModel;
        params.put("infoHp", devInfo);
        String uuid = MerchantHelper.getDeviceUuid(ChangeDevice.this, "dev_uuid");
        uuid = buildVersionManufacturer + "|" + buildVersionModel + "|" + uuid;
        params.put("infoUuid", (uuid));

        JsonObjectRequest jsonObjReq =
                new JsonObjectRequest(Request.Method.POST,
                        url, new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                dismissLoadingDialog();
                                try {
                                    String status = jsonObject.getString("status");
                                    if (status.equals("OK")) {
                                        // Clears any retry time left by earlier errors before the
                                        // profile is saved.
                                        saveLastLoginStatus("OK");
                                        lockState = false;
                                        // The encrypted account id is kept in loginId;
                                        // sendLoginParams decrypts it back for its noHp field.
                                        String lid = jsonObject.getString("id");
                                        loginId = MerchantHelper.encryptString(ChangeDevice.this, lid);
                                        JSONObject js = jsonObject.getJSONObject("message");
                                        String id_respon = js.getString("cust_no");
                                        custNoValue = MerchantHelper.encryptString(ChangeDevice.this, id_respon);
                                        String nh_respon = js.getString("cust_no_hp");
                                        custNoHp = MerchantHelper.encryptString(ChangeDevice.this, nh_respon);
                                        String nm_respon = js.getString("cust_name");
                                        custName = MerchantHelper.encryptString(ChangeDevice.this, nm_respon);
                                        String em_respon = js.getString("cust_email");
                                        custEmail = MerchantHelper.encryptString(ChangeDevice.this, em_respon);
                                        String at_respon = js.getString("cust_address");
                                        custAddress = MerchantHelper.encryptString(ChangeDevice.this, at_respon);
                                        // An encrypted result that is null or the text "null" is
                                        // replaced with the "Belum Menyimpan" placeholder.
                                        // Address, birth place, birth date and ID number get this
                                        // check; other fields are stored as returned.
                                        if (custAddress == null || custAddress.equals("null")) {
                                            custAddress = "Belum Menyimpan";
                                        }
                                        String p_respon = js.getString("cust_pin");
                                        custPin = MerchantHelper.encryptString(ChangeDevice.this, p_respon);
                                        String nsh_respon = js.getString("cust_nama_toko");
                                        shopName = MerchantHelper.encryptString(ChangeDevice.this, nsh_respon);
                                        String at2_respon = js.getString("cust_address_toko");
                                        shopAddress = MerchantHelper.encryptString(ChangeDevice.this, at2_respon);
                                        String custCpb = js.getString("cust_birth_place");
                                        custBirthPlace = MerchantHelper.encryptString(ChangeDevice.this, custCpb);
                                        if (custBirthPlace == null || custBirthPlace.equals("null")) {
                                            custBirthPlace = "Belum Menyimpan";
                                        }
                                        String custDob = js.getString("cust_birth_date");
                                        custBirthDate = MerchantHelper.encryptString(ChangeDevice.this, custDob);
                                        if (custBirthDate == null || custBirthDate.equals("null")) {
                                            custBirthDate = "Belum Menyimpan";
                                        }
                                        String custKtp = js.getString("cust_no_ktp");
                                        custNoKtp = MerchantHelper.encryptString(ChangeDevice.this, custKtp);
                                        if (custNoKtp == null || custNoKtp.equals("null")) {
                                            custNoKtp = "Belum Menyimpan";
                                        }
                                        String custJenisKelamin = js.getString("cust_jk");
                                        custGender = MerchantHelper.encryptString(ChangeDevice.this, custJenisKelamin);
                                        String typeDaftar = js.getString("type_daftar");
                                        custStatusDaftar = MerchantHelper.encryptString(ChangeDevice.this, typeDaftar);
                                        String custLat = js.getString("cust_latitude");
                                        custLatitude = MerchantHelper.encryptString(ChangeDevice.this, custLat);
                                        String custLong = js.getString("cust_longitude");
                                        custLongitude = MerchantHelper.encryptString(ChangeDevice.this, custLong);
                                        String custKodePos = js.getString("cust_postal_code");
                                        custPostalCode = MerchantHelper.encryptString(ChangeDevice.this, custKodePos);
                                        String custNomorNpwp = js.getString("cust_no_npwp");
                                        custNpwp = MerchantHelper.encryptString(ChangeDevice.this, custNomorNpwp);
                                        String custIsSales = js.getString("is_sales");
                                        custIsSales = MerchantHelper.encryptString(ChangeDevice.this, custIsSales);
                                        // rvw_ktp is optional: when it is missing, the catch keeps
                                        // "false" and it is still saved as review_ktp.
                                        String reviewKtp = "false";
                                        try {
                                            reviewKtp = js.getString("rvw_ktp");
                                        } catch (Exception ehg) {
                                        }
                                        // Setting this to "ok" is what lets sendLoginParams
                                        // restore the session and open MainActivity.
                                        authcardStatus = "ok";
                                        shopPhotoUrl = js.getString("cust_foto_toko");
                                        profilePhotoUrl = js.getString("cust_foto_profile");
                                        profilePhotoUrl = MerchantHelper.replaceBaseUrl(ChangeDevice.this, profilePhotoUrl);
                                        //save the photo url pref
                                        try {
                                            // The profile photo URL, after replaceBaseUrl, is
                                            // saved only when it contains one of the two markers
                                            // in the condition; any other URL is only logged.
                                            if (profilePhotoUrl.contains("acmeshop") || profilePhotoUrl.contains("acmepay")) {
                                                SharedPreferences localPrefs = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor merchantEditor = localPrefs.edit();
                                                merchantEditor.putString("foto_profil", MerchantHelper.encryptString(ChangeDevice.this, profilePhotoUrl));
                                                merchantEditor.commit();
                                            } else {
                                                Log.e("USERACCOUNT", "FOTO NOT LOAD " + profilePhotoUrl);
                                            }
                                        } catch (Exception Se) {
                                            Log.e("LOGIN", "Login ");
                                        }
                                        level = MerchantHelper.encryptString(ChangeDevice.this, js.getString("level"));
                                        subdistId = MerchantHelper.encryptString(ChangeDevice.this, js.getString("subdist_id"));
                                        subdistName = MerchantHelper.encryptString(ChangeDevice.this, js.getString("subdist_name"));
                                        merchantId = MerchantHelper.encryptString(ChangeDevice.this, js.getString("merchant_id"));
                                        merchantName = MerchantHelper.encryptString(ChangeDevice.this, js.getString("merchant_name"));
                                        downlinerId = MerchantHelper.encryptString(ChangeDevice.this, js.getString("downliner_id"));
                                        downlinerName = MerchantHelper.encryptString(ChangeDevice.this, js.getString("downliner_name"));
                                        // This local shadows the field of the same name and
                                        // encrypts the phone as typed, not the converted form.
                                        String formattedPhone = MerchantHelper.encryptString(ChangeDevice.this, phoneNumber);
                                        String token = jsonObject.getString("token");
                                        appVersionValue = versionKey;
                                        // level is decrypted again to choose the "upliner" row.
                                        // Codes "0" and "1" store a fixed encrypted name, "2" the
                                        // subdistrict name, and "3" the merchant name; any other
                                        // code leaves the row unchanged.
                                        levelCode = MerchantHelper.decryptString(ChangeDevice.this, level);
                                        //cek upliner
                                        String valueUpliner = MerchantHelper.encryptString(ChangeDevice.this, "Acme Nusantara");
                                        if (levelCode.equals("0")) {
                                            readableDb.execSQL("UPDATE tabel_setting SET text1='" + valueUpliner + "' WHERE kode ='upliner'");
                                        } else if (levelCode.equals("1")) {
                                            readableDb.execSQL("UPDATE tabel_setting SET text1='" + valueUpliner + "' WHERE kode ='upliner'");
                                        } else if (levelCode.equals("2")) {
                                            String bgVal = subdistName;
                                            if (bgVal.contains("'")) {
                                                bgVal = bgVal.replaceAll("'", "''");
                                            }
                                            readableDb.execSQL("UPDATE tabel_setting SET text1='" + bgVal + "' WHERE kode ='upliner'");
                                        } else if (levelCode.equals("3")) {
                                            String bgVal = merchantName;
                                            if (bgVal.contains("'")) {
                                                bgVal = bgVal.replaceAll("'", "''");
                                            }
                                            readableDb.execSQL("UPDATE tabel_setting SET text1='" + bgVal + "' WHERE kode ='upliner'");
                                        }
                                        // Some rows are bound as parameters and others
                                        // concatenated with quotes doubled; both forms write one
                                        // text1 per kode.
                                        readableDb.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='level'", new Object[]{level});
                                        readableDb.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='subdist_id'", new Object[]{subdistId});
                                        String bgValKey = subdistName;
                                        if (bgValKey.contains("'")) {
                                            bgValKey = bgValKey.replaceAll("'", "''");
                                        }
                                        readableDb.execSQL("UPDATE tabel_setting SET text1='" + bgValKey + "' WHERE kode ='subdist_name'");
                                        readableDb.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='merchant_id'", new Object[]{merchantId});
                                        bgValKey = merchantName;
                                        if (bgValKey.contains("'")) {
                                            bgValKey = bgValKey.replaceAll("'", "''");
                                        }
                                        readableDb.execSQL("UPDATE tabel_setting SET text1='" + bgValKey + "' WHERE kode ='merchant_name'");
                                        readableDb.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='downliner_id'", new Object[]{downlinerId});
                                        bgValKey = downlinerName;
                                        if (bgValKey.contains("'")) {
                                            bgValKey = bgValKey.replaceAll("'", "''");
                                        }
                                        readableDb.execSQL("UPDATE tabel_setting SET text1='" + bgValKey + "' WHERE kode ='downliner_name'");
                                        String reviewedKtp = reviewKtp;
                                        String typeDaftarNew = typeDaftar;
                                        // session valid for one year
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                        Date currentDate = new Date();
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTime(currentDate);
                                        calendar.add(Calendar.YEAR, 1);
                                        String sessionTime = dateFormat.format(calendar.getTime());
                                        // ads session valid for three hours
                                        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                        Date currentDate2 = new Date();
                                        Calendar calendar2 = Calendar.getInstance();
                                        calendar2.setTime(currentDate2);
                                        calendar2.add(Calendar.HOUR, 3);
                                        String adsSession = dateFormat2.format(calendar2.getTime());
                                        //save session code
                                        savedMerchantId = custNoValue;
                                        savedMerchantName = custName;
                                        savedEmail = custEmail;
                                        savedAddress = custAddress;
                                        savedPin = custPin;
                                        savedShopName = shopName;
                                        savedShopAddress = shopAddress;
                                        savedAuthcard = authcardStatus;
                                        savedToken = token;
                                        savedSessionTime = sessionTime;
                                        savedAdsSession = adsSession;
                                        savedPhone = formattedPhone;
                                        savedAppVersion = appVersionValue;
                                        //this info for get user info
                                        merchantPrefs = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor merchantEditor = merchantPrefs.edit();
                                        merchantEditor.putString("merchantId", custNoValue);
                                        merchantEditor.putString("merchantName", custName);
                                        merchantEditor.putString("merchantEmail", custEmail);
                                        merchantEditor.putString("merchantAddres", custAddress);
                                        merchantEditor.putString("merchantPin", custPin);
                                        merchantEditor.putString("merchantShopName", shopName);
                                        merchantEditor.putString("merchantShopAddress", shopAddress);
                                        merchantEditor.putString("resCustAuthcard", authcardStatus);

                                        merchantEditor.putString("merchantToken", token);
                                        merchantEditor.putString("noHp", formattedPhone);
                                        merchantEditor.putString("appVersion", (appVersionValue));

                                        merchantEditor.putString("merchantCustTypeDaftar", custStatusDaftar);
                                        merchantEditor.putString("merchantCustLatitude", custLatitude);
                                        merchantEditor.putString("merchantCustLongitude", custLongitude);
                                        merchantEditor.putString("merchantCustStatusSales", custIsSales);
                                        merchantEditor.putString("review_ktp", reviewedKtp);
                                        merchantEditor.putString("cust_type_daftar", typeDaftarNew);

                                        merchantEditor.commit();
                                        // loginStep is set and sendLoginParams is called only
                                        // after the commit above, so that request starts with the
                                        // new profile already saved.
                                        loginStep = 1;
                                        sendLoginParams();
                                    } else if (status.equals("ERR")) {
                                        //login error
                                        if (loginErrorCount == 9) {
                                            loginErrorCount = 0;
                                        } else {
                                            loginErrorCount += 1;
                                        }
                                        if (loginErrorCount == 3) {
                                            lockState = true;
                                            saveLastLoginStatus("ERROR");
                                        }
                                        String msg = jsonObject.getString("message");
                                        try {
                                            if (msg.contains("update aplikasi")) {
                                                AlertDialog alertDialog2 = new AlertDialog.Builder(
                                                        ChangeDevice.this).create();
                                                // Setting Dialog Title
                                                alertDialog2.setTitle("Info");
                                                // Setting Dialog Message
                                                alertDialog2.setMessage(msg);
                                                // Setting OK Button
                                                alertDialog2.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        try {
                                                            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                                            Log.d("PCN", appPackageName);
                                                            try {
                                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                            } catch (ActivityNotFoundException anfe) {
                                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                            }
                                                        } catch (Exception aqer) {
                                                        }
                                                    }
                                                });
                                                alertDialog2.show();
                                            } else {
                                                merchantHelper.showAlertDialog("INFO", msg);
                                            }
                                        } catch (Exception abd) {
                                            Log.d("MSGDLG", "Err Msg Dlg");
                                        }
                                    }
                                } catch (JSONException wrr) {
                                    wrr.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dismissLoadingDialog();
                                if (error.networkResponse == null) {
                                    if (error.getClass().equals(TimeoutError.class)) {
                                        merchantHelper.showAlertDialog("INFO", "Request Timeout!");
                                    } else if (error.getClass().equals(NoConnectionError.class)) {
                                        merchantHelper.showAlertDialog("INFO", "Cek Koneksi Anda!");
                                    }
                                }
                            }
                        });
        jsonObjReq.setShouldCache(false);
        requestQueue.add(jsonObjReq);
    }

    /**
     * Second path for GANTI-DEVICE, used when the server asks for a reference code. It sends the
     * device-change fields plus kodeReff and shows the server's message, leaving the view and the
     * countdown as they are.
     */
    private void sendReferralCode(String kodeReff) {
        showLoadingDialog();
        RequestQueue requestQueue = getRequestQueue();
        String url = MerchantHelper.deviceResetUuidReferenceUrl;
        Map<String, String> params = new HashMap<>();
        params.put("custNoHp", phoneE164);
        params.put("custLat", latitude);
        params.put("custLong", longitude);
        //check info
        String buildVersionManufacturer = Build.MANUFACTURER;
        String buildVersionModel = Build.MODEL;
        String devInfo = buildVersionManufacturer + "|" + buildVersionModel;
        params.put("infoHp", devInfo);
        String devInfoAndroid = Build.VERSION.RELEASE + "|" + Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName();
        params.put("androidVersion", (devInfoAndroid));
        params.put("appVersion", "3.0.250219.0");
        params.put("regIdReq", regId);
        params.put("regId", regId);
        params.put("kodeReff", kodeReff);
        String uuid = MerchantHelper.getDeviceUuid(ChangeDevice.this, "dev_uuid");
        uuid = buildVersionManufacturer + "|" + buildVersionModel + "|" + uuid;
        params.put("infoUuid", (uuid));
        JsonObjectRequest jsonObjReq =
                new JsonObjectRequest(Request.Method.POST,
                        url, new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                try {
                                    String status = jsonObject.getString("status");
                                    if (status.equals("OK")) {
                                        dismissLoadingDialog();
                                        String msg = jsonObject.getString("message");
                                        merchantHelper.showAlertDialog("Info", msg);
                                    } else if (status.equals("ERR")) {
                                        dismissLoadingDialog();
                                        String msg = jsonObject.getString("message");
                                        merchantHelper.showAlertDialog("Info", msg);
                                    } else {
                                        dismissLoadingDialog();
                                        Toast.makeText(getApplicationContext(), "Gagal request OTP.", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException wrr) {
                                    dismissLoadingDialog();
                                    wrr.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dismissLoadingDialog();
                                if (error.networkResponse == null) {
                                    if (error.getClass().equals(TimeoutError.class)) {
                                        merchantHelper.showAlertDialog("Info", "Koneksi Terputus");
                                    } else if (error.getClass().equals(NoConnectionError.class)) {
                                        merchantHelper.showAlertDialog("Info", "Cek Koneksi Anda!");
                                    }
                                }
                            }
                        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-toko-pintar-key", (apiKey));
                return headers;
            }
        };
        jsonObjReq.setShouldCache(false);
        requestQueue.add(jsonObjReq);
    }

    //location service
    private void buildGoogleApiClient() {
        // This activity is both the connection and failure listener, so a successful connect runs
        // onConnected and a failed one runs onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    /**
     * Checks the location settings against a high-accuracy request with a 10 s interval and a 1 s
     * fastest interval. When they are met it reads the last location. When a resolution is needed
     * it opens the system dialog, whose result returns under LOCATION_SETTINGS_REQUEST, and other
     * status codes do nothing.
     */
    public void requestLocationUpdates() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS: // location settings satisfied
                        requestLastLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: // user has to change location settings
                        try {
                            status.startResolutionForResult(ChangeDevice.this, LOCATION_SETTINGS_REQUEST);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
            }
        });
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case LOCATION_SETTINGS_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    requestLastLocation();
                }
                break;
            case PERMISSION_REQUEST_CODE:
                try {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    // getResult throws ApiException when sign-in was cancelled or failed; the
                    // catch only logs the status code and leaves the email field unchanged.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    String idToken = null;
                    try {
                        idToken = account.getIdToken();
                    } catch (Exception ase) {
                        Log.w("GMAIL", "getIdToken:failed " + ase.toString());
                    }
                    // Several account fields are read into locals, but only the email and the ID
                    // token are kept.
                    String providerID = account.getEmail();
                    String display_name = account.getDisplayName();
                    String given_name = account.getGivenName();
                    String family_name = account.getFamilyName();
                    String personEmail = account.getEmail();
                    String personId = account.getId();
                    account.getPhotoUrl();
                    Log.w("GMAIL", "personEmail " + personEmail);
                    //use email
                    emailInput.setText(personEmail);
                    googleIdToken = idToken;
                } catch (ApiException e) {
                    Log.e(logTag, "signInResult:failed code=" + e.getStatusCode());
                }
                break;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "Connection Failed!", Toast.LENGTH_SHORT).show();
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 90000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("Current Location", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(lastLocation.getLongitude());
        SharedPreferences registrationPrefs = getSharedPreferences("RegistrationData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = registrationPrefs.edit();
        editor.putString("latitude", latitude);
        editor.putString("longitude", longitude);
        editor.commit();
    }

    // Handling OneSignal status changes
    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        try {
            if (!stateChanges.getFrom().isSubscribed() && stateChanges.getTo().isSubscribed()) {
                String tempPlayerId = stateChanges.getTo().getUserId();
                Log.i("REGID", "UPDATE ID onOSPermissionChanged PLAYER ID : " + tempPlayerId);
                oneSignalSubscribed = true;
                SharedPreferences localPrefs = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor merchantEditor = localPrefs.edit();
                merchantEditor.putString("regId", tempPlayerId);
                merchantEditor.commit();
            }
            Log.i("REGID", "UPDATE ID onOSPermissionChanged : " + stateChanges);
        } catch (Exception ddr) {
            Log.i("REGID", "UPDATE ID onOSPermissionChanged ERROR ");
        }
    }

    // Handle result when the user responds to the permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 from requestLocationPermission and PERMISSION_REQUEST_CODE from
        // requestLastLocation are handled. An empty array means the dialog
        // was cancelled, and nothing happens. "Izinkan" asks again, so the alert repeats until
        // both permissions are granted or the user taps "Lewati".
        switch (requestCode) {
            // Only the first result is checked, because requestLastLocation asks for fine location
            // alone under this code.
            case PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLastLocation();
                }
                break;
            }
            case 1: { // Permission request code
                // If the request is canceled, the result array is empty
                if (grantResults.length > 0) {
                    // Index 0 is coarse and index 1 is fine, the order requestLocationPermission
                    // uses; both must be granted before the location is read.
                    boolean coarseLocationGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean fineLocationGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (coarseLocationGranted && fineLocationGranted) {
                        Toast.makeText(this, "Terima Kasih Telah Mengijinkan Akses GPS", Toast.LENGTH_SHORT).show();
                        requestLastLocation();
                    } else {
                        // If permission is denied, display alert with message
                        AlertDialog alertDialog = new AlertDialog.Builder(ChangeDevice.this).create();
                        alertDialog.setTitle("Akses GPS");
                        alertDialog.setMessage("Aplikasi membutuhan akses GPS. Anda harus mengijinkan aplikasi untuk mengakses GPS, " +
                                "cara manual silahkan ke Menu Setting -> Manajer Aplikasi -> ACMEPAY dan perbolehkan semua permission yang dibutuhkan ACMEPAY");

                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Izinkan", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestLocationPermission();
                            }
                        });

                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Lewati", new DialogInterface.OnClickListener() {
                            @Override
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

    // Activity lifecycle methods
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects both clients each time the activity becomes visible. The sign-in client is also
        // auto-managed, and the location client was already connected in buildGoogleApiClient.
        googleApiClientSignIn.connect();
        googleApiClient.connect();
        instance = this;
    }

    @Override
    protected void onStop() {
        // Only the location client is disconnected by hand; enableAutoManage ties the sign-in
        // client to the lifecycle.
        googleApiClient.disconnect();
        if (instance == this) {
            instance = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelling and clearing the static timer stops its callbacks from changing this
        // destroyed screen's resend button.
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
        super.onDestroy();
    }

}
