/*
 * Finishes a login for an account whose username and password arrive in the launching intent,
 * either with a one-time code that the server sends on request or with a Google sign-in. onCreate
 * reads the intent values, builds the masked-number notice and wires the buttons; sendOtpRequest
 * asks the server for a code, and verifyOtp or googleLogin post the credentials together with the
 * code or the Google ID token. On an OK reply both parse the profile, store encrypted copies in
 * tabel_setting rows and in the MerchantInfo preferences, then call fetchMerchantAndLogin. When
 * its balance request succeeds, it registers the push id, writes the session keys and opens
 * MainActivity in a cleared task. Fields carry values between these callbacks, and the static
 * request queue and static otpMode are shared by every instance of the activity.
 */
package lpi.myboss.Login;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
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
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.network.TpRequest;
import app.util2.MerchantHelper;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import lpi.myboss.MainActivity;
import lpi.myboss.R;
import maintenance.MaintenanceChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener because onCreate passes this activity to enableAutoManage
 * as the failure listener. The callback body is empty, so a failed Google API connection produces
 * no message on this screen.
 */
public class GLoginVerify extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static reference to the live activity. It is set in onStart and cleared in onDestroy only
     * while it still points at this instance, so an older instance destroyed after a newer one has
     * started cannot null out the newer one.
     */
    private static GLoginVerify instance = null;

    /**
     * Supplies device identifiers, the certificate hash used as requestcode, the encryption
     * helpers and the error dialogs; it is constructed in onCreate before any request can be sent.
     */
    MerchantHelper appHelper;
    // DB Class to perform DB related operations
    DatabaseHelper dbHelper;
    private DataSyncHelper sessionHelper;
    // Shared Preferences
    SharedPreferences prefs;
    // Database Object
    SQLiteDatabase database = null;

    private Button googleSignInButton;
    private GoogleSignInClient googleSignInClient;
    /**
     * Of these inputs only otpEditText is ever made visible; the email, phone and password fields
     * are hidden in onCreate and hidden again on every view switch.
     */
    private EditText emailInput, phoneInput, passwordInput, otpEditText;
    private TextView otpText, titleText;

    private Button requestOtpButton, verifyOtpButton;
    /**
     * Static, so its value survives from one instance of this activity to the next within the
     * process. True means the request view (request button, Google button, choice labels) is the
     * one to leave, and false means the OTP entry view. onCreate uses it only to choose the label
     * of haveOtpText.
     */
    public static boolean otpMode = true;
    TextView helpText, haveOtpText, chooseText, orText;

    /**
     * pushRegId goes into every server request. otpValue holds the last text the verify button
     * accepted and is also forwarded by googleLogin, where it is still null if the verify button
     * was never pressed on this instance.
     */
    String pushRegId, registrationStatus, otpValue;

    /**
     * Both come from the launching intent. username must be non-null and at least two characters
     * long, because buildOtpMessage drops its first two characters and prefixes a 0 to get the
     * local phone number.
     */
    String username;
    String password;
    private String imei;
    private String imei2;
    String guid;
    String dtcsi;
    String deviceInfo;
    String versionKey;
    String logToken;
    private String loginType;
    /**
     * Holds the plain local number from buildOtpMessage until fetchMerchantAndLogin replaces it
     * with its encrypted form just before starting MainActivity.
     */
    String phoneNumber;
    String savedPassword;
    /**
     * The notice with the masked number; set once in onCreate and shown whenever the entry view is
     * displayed.
     */
    String otpMessage;
    String accountType;
    /**
     * Filled from the login reply. Most of these hold the output of MerchantHelper.encryptString
     * rather than plain text; shopPhotoUrl and profilePhotoUrl are kept unencrypted.
     */
    String userId, customerNo, customerPhone, customerName, customerEmail, customerAddress;
    String customerPin, shopName, shopAddress, authcardStatus, shopPhotoUrl, profilePhotoUrl;
    String userLevel, subdistrictId, subdistrictName, merchantId, merchantName, downlinerId, downlinerName;
    /**
     * Copies taken in the success handlers. They reach the preferences only later in
     * fetchMerchantAndLogin, after the balance request has also succeeded, together with the
     * merchantSession flag and the two expiry times.
     */
    String sessionMerchantId, sessionMerchantName, sessionMerchantEmail, sessionMerchantAddress, sessionMerchantPin;
    String sessionShopName, sessionShopAddress, sessionAuthcardStatus, sessionToken, sessionTime, sessionAdsTime;
    String sessionPhone, sessionAppVersion;
    String birthPlace, birthDate, idCardNumber, gender, postalCode, npwpNumber;
    String registrationType, latitude, longitude;
    String appVersionKey;
    String balance;
    /**
     * Set to 1 once a login reply with status OK has been processed.
     */
    int loginState;
    Dialog loadingDialog;
    Boolean otpFlag = false;
    /**
     * Tag used when a Google sign-in result fails and is logged.
     */
    String logTag = "BOSS_TRACE";
    /**
     * Counts rejected OTP and Google login replies for this instance; both paths advance the same
     * counter. It starts at 0 with each new activity instance and wraps from 9 back to 0.
     */
    int errorCount = 0;
    /**
     * Set to true when errorCount reaches 3 and back to false by any accepted login.
     */
    Boolean lockedOut = false;
    /**
     * Taken from the req_for extra. When it equals "sms", onCreate requests the OTP immediately
     * instead of waiting for a button press.
     */
    String requestSource = "default";
    GoogleApiClient googleApiClient;
    /**
     * Request code that matches the Google sign-in result in onActivityResult to the intent
     * started by the sign-in button.
     */
    private static final int RC_SIGN_IN = 101;
    /**
     * Static and created lazily from the application context, so one queue serves every instance
     * of this activity and holds no reference to an individual activity.
     */
    private static RequestQueue requestQueue;

    /**
     * Builds the screen, reads the credentials and device values handed over by the previous
     * screen, and wires the entry points: request OTP, verify OTP, Google sign-in and help. Each
     * network action starts only from one of these listeners or from the sms shortcut at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Obtains the analytics instance for this context so that it is initialised; the returned
        // object is not kept.
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.glogin_main);
        // Get Toolbar from xml file
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Assign toolbar as the action bar
        toolbar.setTitle("Verifikasi");
        setSupportActionBar(toolbar);

        //Cek Maintenance
        MaintenanceChecker maintenanceCheckerx = new MaintenanceChecker(this);
        // Runs before the helpers and the database are set up; whatever happens on a positive
        // check is handled inside MaintenanceChecker.
        maintenanceCheckerx.checkMaintenance();
        appHelper = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        sessionHelper = new DataSyncHelper(this);
        sessionHelper.open();
        // Obtained here, before any listener is wired, so the success handlers that run UPDATE
        // statements find it already set.
        database = dbHelper.getReadableDatabase();

        // Any of these extras may be missing, which leaves the matching field null. username is
        // the exception in practice, since buildOtpMessage dereferences it a few lines below.
        Intent i = getIntent();
        username = i.getStringExtra("username");
        password = i.getStringExtra("password");
        imei = i.getStringExtra("imei");
        imei2 = i.getStringExtra("imei2");
        guid = i.getStringExtra("guid");
        dtcsi = i.getStringExtra("dtcsi");
        deviceInfo = i.getStringExtra("device_info");
        versionKey = i.getStringExtra("versionkey");
        logToken = i.getStringExtra("logtoken");
        // getStringExtra returns null rather than throwing when req_for is absent, so
        // requestSource can end up null. The later check is written as
        // "sms".equals(requestSource), which handles a null value without an exception.
        try {
            requestSource = i.getStringExtra("req_for");
        } catch (Exception e) {
            requestSource = "default";
        }
        // Must run after username and password have been read, because it derives phoneNumber,
        // savedPassword and the masked notice from them.
        buildOtpMessage();
        requestOtpButton = (Button) findViewById(R.id.btn_request_otp);
        verifyOtpButton = (Button) findViewById(R.id.btn_verify_otp);
        otpText = (TextView) findViewById(R.id.text_otp);
        emailInput = (EditText) findViewById(R.id.txt_input_email);
        phoneInput = (EditText) findViewById(R.id.txt_input_nomor_hp);
        passwordInput = (EditText) findViewById(R.id.txt_input_password);
        otpEditText = (EditText) findViewById(R.id.txt_input_otp);
        helpText = (TextView) findViewById(R.id.text_bantuan);
        haveOtpText = (TextView) findViewById(R.id.text_punya_otp);
        chooseText = (TextView) findViewById(R.id.text_pilih);
        orText = (TextView) findViewById(R.id.text_atau);
        titleText = (TextView) findViewById(R.id.textView12);

        loginType = "email";
        appHelper = new MerchantHelper(this);

        // Only the label follows otpMode here. The visibility of the two views stays as the layout
        // defines it until toggleOtpMode or a successful OTP request changes it.
        if (otpMode) {
            haveOtpText.setText("PUNYA OTP");
        } else {
            haveOtpText.setText("REQUEST OTP");
        }
        // Makes the label respond to touch like a link; the actual action is the click listener
        // set just below.
        haveOtpText.setMovementMethod(LinkMovementMethod.getInstance());
        haveOtpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOtpMode();
            }
        });
        requestOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOtpRequest();
            }
        });
        verifyOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so otpValue always holds what was sent with the latest
                // verify request and what googleLogin will forward later.
                otpValue = otpEditText.getText().toString();
                if (otpValue.equals("")) {
                    Toast.makeText(getApplicationContext(), "Isi OTP Anda", Toast.LENGTH_LONG).show();
                } else {
                    // The flag is true when the whole text is made only of letters, dots, question
                    // marks and spaces. Traced: "123456" gives false with length 6, so verifyOtp
                    // runs. "abcdef" gives true and is rejected. "12ab34" gives false and is sent.
                    // "12345" fails the length test.
                    boolean containsDigitOnly = otpValue.matches("[a-zA-Z.? ]*");
                    if (containsDigitOnly != true && otpValue.length() == 6) {
                        verifyOtp();
                    } else {
                        Toast.makeText(getApplicationContext(), "Nomor OTP tidak valid.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // These three inputs start hidden; no path in this class shows them again.
        emailInput.setVisibility(View.GONE);
        passwordInput.setVisibility(View.GONE);
        phoneInput.setVisibility(View.GONE);

        googleSignInButton = (Button) findViewById(R.id.sign_in_button);
        // Asks Google for an ID token issued for the server client id stored in resources, and for
        // the account email. onActivityResult passes both to googleLogin, which posts them to the
        // server.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.server_client_id))
                .requestEmail().build();

        // enableAutoManage ties the client's connection to this activity's lifecycle and sends
        // failures to onConnectionFailed. The client is used only to sign out before each sign-in.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API)
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, signInOptions);

        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing out first clears the account remembered from an earlier sign-in, so the
                // account picker appears again. The sign-in intent starts only inside the sign-out
                // callback, after the sign-out has finished.
                Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        Intent signInIntent = googleSignInClient.getSignInIntent();
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                    }
                });
            }
        });
        // If reading the registration id throws, the lookup is tried once more and a note is
        // appended to registrationStatus. An exception from that second call is not caught inside
        // onCreate.
        try {
            pushRegId = MerchantHelper.getFcmRegId(getApplication());
            registrationStatus = pushRegId;
        } catch (Exception e) {
            pushRegId = MerchantHelper.getFcmRegId(getApplication());
            registrationStatus = registrationStatus + "Did not register. See Android LogCat for errors.";
        }

        // Opens the support e-mail screen and passes from=loginvery as the extra naming where it
        // was opened from.
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GLoginVerify.this, SendEmailCs.class);
                i.putExtra("from","loginvery");
                startActivity(i);
            }
        });
        // Lets the previous screen skip the request step: with req_for set to "sms", the OTP
        // request goes out as soon as the screen is built and the views exist.
        if ("sms".equals(requestSource)) {
            sendOtpRequest();
        }
    }

    /**
     * Connects the Google API client and records this activity as the current instance each time
     * it becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        googleApiClient.connect();
        instance = this;
    }

    /**
     * The identity check keeps a newer registered instance in place when an older instance is
     * destroyed after it.
     */
    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Creates the queue on first use and returns the same queue afterwards. Every request in this
     * class goes through it, including registerPushId.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Turns username into a local number by dropping its first two characters and prefixing 0,
     * then hides four digits. Traced with username 628123456789: phoneNumber becomes 08123456789
     * (11 characters), substring(0,4) gives 0812, substring(8) gives 789, and the notice shows
     * "0812XXXX789. ". A phoneNumber shorter than 8 characters makes substring throw.
     */
    private void buildOtpMessage() {
        int usernameLength = username.length();
        phoneNumber = "0" + username.substring(2, usernameLength);
        // Kept apart from password so that fetchMerchantAndLogin can encrypt this copy for
        // MainActivity, while password stays plain for the request bodies.
        savedPassword = this.password;
        int ponLen = phoneNumber.length();
        // Mask the middle digits of the phone number
        String starNumber = phoneNumber.substring(0, 4) + "XXXX" + phoneNumber.substring(8, ponLen) + ". ";
        otpMessage = "OTP dikirimkan melalui WhatsApp ke Nomor " + starNumber + "Pastikan nomor Anda BENAR dan AKTIF. Jika terjadi kendala silahkan tekan Bantuan";
    }

    /**
     * Asks the server to send an OTP for username. On OK it switches the screen to the entry view;
     * on ERR it shows the server message in a dialog and leaves the view as it was. Unlike
     * verifyOtp and googleLogin, it reads imei, dtcsi and device_info from appHelper instead of
     * using the intent values, sends the same getImei value for both imei fields, and uses a fixed
     * logtoken.
     */
    private void sendOtpRequest() {
        String requestcode = username;
        // requestcode is a certificate hash that appHelper computes from the package and username.
        // If that throws for any reason, the plain username is sent in its place, so the request
        // still goes out.
        try {
            requestcode = appHelper.getCertificateHash(getPackageManager(), getPackageName(), username);
        } catch (Exception e) {
            requestcode = username;
        }
        phoneInput.setVisibility(View.GONE);
        passwordInput.setVisibility(View.GONE);
        emailInput.setVisibility(View.GONE);

        // Shown before the request is queued; both the success and the error listener dismiss it
        // first.
        showLoading();
        String deviceInfo = appHelper.getDeviceInfo();
        // One request queue is shared by every request.
        RequestQueue rq = getRequestQueue();
        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("requestcode", requestcode);
        jsonParams.put("username", username);
        // password is the plain value from the intent, unlike savedPassword, which
        // fetchMerchantAndLogin encrypts later.
        jsonParams.put("password", password);
        jsonParams.put("imei", appHelper.getImei());
        jsonParams.put("imei2", appHelper.getImei());
        jsonParams.put("guid", guid);
        jsonParams.put("dtcsi", appHelper.getSimSerial());
        jsonParams.put("device_info", deviceInfo);
        jsonParams.put("versionkey", versionKey);
        jsonParams.put("logtoken", "login_verify");
        jsonParams.put("regId", pushRegId);
        // replaceBaseUrl rewrites the base of the endpoint constant for this context before the
        // POST, and the parameter map becomes the JSON body.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this,MerchantHelper.requestOtpUrl), new JSONObject(jsonParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissLoading();
                        try {
                            String status = response.getString("status");
                            // A status other than OK or ERR changes nothing except closing the
                            // dialog. A missing status or message key ends in the JSONException
                            // catch, where it is only printed.
                            if (status.equals("OK")) {
                                String message = response.getString("message");
                                Toast.makeText(GLoginVerify.this, message, Toast.LENGTH_LONG).show();
                                // The same set of views as the entry branch of toggleOtpMode, but
                                // otpMode itself is not changed here.
                                otpText.setText(otpMessage);
                                otpEditText.setVisibility(View.VISIBLE);
                                passwordInput.setVisibility(View.GONE);
                                phoneInput.setVisibility(View.GONE);
                                verifyOtpButton.setVisibility(View.VISIBLE);
                                googleSignInButton.setVisibility(View.GONE);
                                otpText.setVisibility(View.VISIBLE);
                                requestOtpButton.setVisibility(View.GONE);
                                chooseText.setVisibility(View.GONE);
                                orText.setVisibility(View.GONE);

                            } else if (status.equals("ERR")) {
                                String message = response.getString("message");
                                // The ERR text is shown in a dialog with a single OK button that
                                // only closes it; the user stays on the request view.
                                AlertDialog alertDialog = new AlertDialog.Builder(GLoginVerify.this).create();
                                alertDialog.setTitle("Info");
                                alertDialog.setMessage(message);
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        // Only failures without an HTTP response get a message, and among those
                        // only timeouts and missing connections. A reply with an error status just
                        // closes the loading dialog.
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                // Show timeout error message
                                Toast.makeText(GLoginVerify.this, "Request Timeout!", Toast.LENGTH_SHORT).show();
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                // Show connection error message
                                Toast.makeText(GLoginVerify.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

        // Turns off Volley's cache so that each request reaches the server and no earlier reply is
        // reused.
        req.setShouldCache(false);
        rq.add(req);
    }

    /**
     * Posts the OTP with the credentials from the intent. On OK it parses the profile from
     * message, encrypts nearly every field, writes the level and hierarchy rows of tabel_setting
     * and the MerchantInfo preferences, then hands off to fetchMerchantAndLogin, which keeps the
     * loading dialog open until its own reply arrives. On ERR it counts the failure and shows the
     * message as a toast.
     */
    private void verifyOtp() {
        String requestcode = username;
        try {
            requestcode = appHelper.getCertificateHash(getPackageManager(), getPackageName(), username);
        } catch (Exception e) {
            requestcode = username;
        }
        showLoading();
        RequestQueue rq = getRequestQueue();
        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("requestcode", requestcode);
        jsonParams.put("username", username);
        jsonParams.put("password", password);
        jsonParams.put("imei", imei);
        jsonParams.put("imei2", imei2);
        jsonParams.put("guid", guid);
        jsonParams.put("dtcsi", dtcsi);
        jsonParams.put("device_info", deviceInfo);
        jsonParams.put("versionkey", versionKey);
        jsonParams.put("logtoken", logToken);
        jsonParams.put("otp", otpValue);
        // The push registration id travels with the verify request as well as being sent
        // separately by registerPushId after login.
        jsonParams.put("regId", pushRegId);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this,MerchantHelper.verifyOtpUrl), new JSONObject(jsonParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                // Runs before any parsing, so nextLogin is cleared even if a
                                // missing key later aborts this handler in the JSONException
                                // catch.
                                saveLoginState("OK");
                                lockedOut = false;
                                // id sits at the top level of the reply, while every other profile
                                // field comes from the message object. A missing key throws
                                // JSONException and stops the whole success path, with the loading
                                // dialog still shown.
                                String string_userId = response.getString("id");
                                userId = MerchantHelper.encryptString(GLoginVerify.this, string_userId);
                                JSONObject object_message = response.getJSONObject("message");
                                String string_customerNo = object_message.getString("cust_no");
                                customerNo = MerchantHelper.encryptString(GLoginVerify.this, string_customerNo);
                                String string_customerPhone = object_message.getString("cust_no_hp");
                                customerPhone = MerchantHelper.encryptString(GLoginVerify.this, string_customerPhone);
                                String string_customerName = object_message.getString("cust_name");
                                customerName = MerchantHelper.encryptString(GLoginVerify.this, string_customerName);
                                String string_customerEmail = object_message.getString("cust_email");
                                customerEmail = MerchantHelper.encryptString(GLoginVerify.this, string_customerEmail);
                                String string_customerAddress = object_message.getString("cust_address");
                                customerAddress = MerchantHelper.encryptString(GLoginVerify.this, string_customerAddress);

                                // This check and the three like it below (birth place, birth date,
                                // cust_no_ktp) replace the stored value with "Belum Menyimpan"
                                // when it is null or the text "null". googleLogin has no such
                                // replacement.
                                try {
                                    if (customerAddress == null || customerAddress.equals("null")) {
                                        customerAddress = "Belum Menyimpan";
                                    }
                                } catch (Exception e) {
                                    Log.e("DATA", "Err");
                                }

                                String string_customerPin = object_message.getString("cust_pin");
                                customerPin = MerchantHelper.encryptString(GLoginVerify.this, string_customerPin);

                                String string_customerShopname = object_message.getString("cust_nama_toko");
                                // Shop name and shop address are encrypted like the customer
                                // fields and later go to both the preferences and the MainActivity
                                // intent.
                                shopName = MerchantHelper.encryptString(GLoginVerify.this, string_customerShopname);

                                String cust_address_toko = object_message.getString("cust_address_toko");
                                shopAddress = MerchantHelper.encryptString(GLoginVerify.this, cust_address_toko);

                                String cust_birth_place = object_message.getString("cust_birth_place");
                                birthPlace = MerchantHelper.encryptString(GLoginVerify.this, cust_birth_place);

                                try {
                                    if (birthPlace == null || birthPlace.equals("null")) {
                                        birthPlace = "Belum Menyimpan";
                                    }
                                } catch (Exception e) {
                                    Log.e("DATA", "Err");
                                }

                                String cust_birth_date = object_message.getString("cust_birth_date");
                                birthDate = MerchantHelper.encryptString(GLoginVerify.this, cust_birth_date);

                                try {
                                    if (birthDate == null || birthDate.equals("null")) {
                                        birthDate = "Belum Menyimpan";
                                    }
                                } catch (Exception e) {
                                    Log.e("DATA", "Err");
                                }

                                String cust_no_ktp = object_message.getString("cust_no_ktp");
                                idCardNumber = MerchantHelper.encryptString(GLoginVerify.this, cust_no_ktp);

                                try {
                                    if (idCardNumber == null || idCardNumber.equals("null")) {
                                        idCardNumber = "Belum Menyimpan";
                                    }
                                } catch (Exception e) {
                                    Log.e("DATA", "Err");
                                }

                                String cust_jk = object_message.getString("cust_jk");
                                gender = MerchantHelper.encryptString(GLoginVerify.this, cust_jk);

                                String cust_type_daftar = object_message.getString("type_daftar");
                                registrationType = MerchantHelper.encryptString(GLoginVerify.this, cust_type_daftar);

                                String cust_latitude = object_message.getString("cust_latitude");
                                latitude = MerchantHelper.encryptString(GLoginVerify.this, cust_latitude);

                                String cust_longitude = object_message.getString("cust_longitude");
                                longitude = MerchantHelper.encryptString(GLoginVerify.this, cust_longitude);

                                String cust_postal_code = object_message.getString("cust_postal_code");
                                postalCode = MerchantHelper.encryptString(GLoginVerify.this, cust_postal_code);

                                String cust_no_npwp = object_message.getString("cust_no_npwp");
                                npwpNumber = MerchantHelper.encryptString(GLoginVerify.this, cust_no_npwp);


                                // Set unconditionally, so the session branch in
                                // fetchMerchantAndLogin is the one taken after an accepted login.
                                authcardStatus = "ok";
                                // The photo URLs are not encrypted, and only the profile photo URL
                                // goes through replaceBaseUrl.
                                shopPhotoUrl = object_message.getString("cust_foto_toko");
                                profilePhotoUrl = object_message.getString("cust_foto_profile");
                                profilePhotoUrl = MerchantHelper.replaceBaseUrl(GLoginVerify.this,profilePhotoUrl);

                                // Stores the encrypted profile photo URL under foto_profil only
                                // when the URL contains one of the two fixed substrings; otherwise
                                // the URL is just logged. Any exception here, such as a null URL,
                                // is logged and does not stop the login.
                                try {
                                    if(profilePhotoUrl.contains("examplestore") || profilePhotoUrl.contains("bersama")){
                                        SharedPreferences sp = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putString("foto_profil", MerchantHelper.encryptString(GLoginVerify.this, profilePhotoUrl));
                                        editor.commit();
                                    }else{
                                        Log.e("USERACCOUNT","FOTO NOT LOAD "+profilePhotoUrl);
                                    }
                                }catch (Exception e){
                                    Log.e("LOGIN","Login ");
                                }


                                // rvw_ktp is optional. When it is absent, getString throws and the
                                // default "false" is kept, whereas the absence of any other key
                                // ends the handler.
                                String reviewKtp = "false";
                                try{
                                    reviewKtp = object_message.getString("rvw_ktp");
                                }catch(Exception e){
                                    reviewKtp = "false";
                                }


                                // level and the hierarchy ids and names are encrypted before they
                                // go into tabel_setting, so every row below receives encrypted
                                // text.
                                userLevel  = MerchantHelper.encryptString(GLoginVerify.this, object_message.getString("level"));
                                subdistrictId = MerchantHelper.encryptString(GLoginVerify.this, object_message.getString("subdist_id"));
                                subdistrictName = MerchantHelper.encryptString(GLoginVerify.this, object_message.getString("subdist_name"));
                                merchantId = MerchantHelper.encryptString(GLoginVerify.this, object_message.getString("merchant_id"));
                                merchantName = MerchantHelper.encryptString(GLoginVerify.this, object_message.getString("merchant_name"));
                                downlinerId = MerchantHelper.encryptString(GLoginVerify.this, object_message.getString("downliner_id"));
                                downlinerName = MerchantHelper.encryptString(GLoginVerify.this, object_message.getString("downliner_name"));

                                // Encrypts the local number derived from username, not the
                                // cust_no_hp value from the reply; this is the value stored under
                                // noHp.
                                String string_phoneNumber = MerchantHelper.encryptString(GLoginVerify.this, phoneNumber);
                                // appVersionKey is the versionkey extra from the intent, not the
                                // fixed version string sent by fetchMerchantAndLogin.
                                appVersionKey = versionKey;
                                String string_loginToken = object_message.getString("token");

                                // Decrypts the level that was just encrypted, so it can be
                                // compared with the plain codes below.
                                accountType = MerchantHelper.decryptString(GLoginVerify.this, userLevel);
                                String subdistName = MerchantHelper.encryptString(GLoginVerify.this, "Example Provider");

                                // Chooses the upliner row value by level: "0" and "1" store the
                                // encrypted fixed provider name, "2" the encrypted subdistrict
                                // name and "3" the encrypted merchant name. Any other level leaves
                                // that row unchanged.
                                if(accountType.equals("0")){
                                    database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='upliner'", new Object[]{subdistName});
                                }else if(accountType.equals("1")){
                                    database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='upliner'", new Object[]{subdistName});
                                }else if(accountType.equals("2")){
                                    database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='upliner'", new Object[]{subdistrictName});
                                }else if(accountType.equals("3")){
                                    database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='upliner'", new Object[]{merchantName});
                                }

                                // Each UPDATE only changes an existing row with that kode and
                                // inserts nothing if the row is absent. The values go in as bind
                                // arguments, so the encrypted strings are never spliced into the
                                // SQL text.
                                database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='level'", new Object[]{userLevel});
                                database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='subdist_id'", new Object[]{subdistrictId});
                                database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='subdist_name'", new Object[]{subdistrictName});
                                database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='merchant_id'", new Object[]{merchantId});
                                database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='merchant_name'", new Object[]{merchantName});
                                database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='downliner_id'", new Object[]{downlinerId});
                                database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='downliner_name'", new Object[]{downlinerName});



                                // Session lasts one year
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                // The formatted time uses the device locale and default time zone;
                                // it is written later as merchantSessionTime.
                                Date startDate = new Date();
                                Calendar c = Calendar.getInstance();
                                c.setTime(startDate);
                                c.add(Calendar.YEAR, 1);
                                Date newDate = c.getTime();
                                String string_sessionTime = df.format(newDate);

                                // Ads session lasts three hours
                                SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                // Written later as sessionAdsSuccess.
                                Date startDate1 = new Date();
                                Calendar c1 = Calendar.getInstance();
                                c1.setTime(startDate1);
                                c1.add(Calendar.HOUR, 3);
                                Date newDate1 = c1.getTime();
                                String string_sessionsAdsTime = df1.format(newDate1);

                                // These copies reach the preferences only in
                                // fetchMerchantAndLogin, once its request has succeeded.
                                sessionMerchantId = customerNo;
                                sessionMerchantName = customerName;
                                sessionMerchantEmail = customerEmail;
                                sessionMerchantAddress = customerAddress;
                                sessionMerchantPin = customerPin;
                                sessionShopName = shopName;
                                sessionShopAddress = shopAddress;
                                sessionAuthcardStatus = authcardStatus;
                                sessionToken = string_loginToken;
                                sessionTime = string_sessionTime;
                                sessionAdsTime = string_sessionsAdsTime;
                                sessionPhone = string_phoneNumber;
                                sessionAppVersion = appVersionKey;
                                // First write of the profile to MerchantInfo, made before the
                                // balance request. fetchMerchantAndLogin later overwrites
                                // merchantId, merchantName and noHp in two passes.
                                prefs = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("merchantId", customerNo);
                                editor.putString("merchantName", customerName);
                                editor.putString("merchantEmail", customerEmail);
                                editor.putString("merchantAddres", customerAddress);
                                editor.putString("merchantPin", customerPin);
                                editor.putString("merchantShopName", shopName);
                                editor.putString("merchantShopAddress", shopAddress);
                                editor.putString("resCustAuthcard", authcardStatus);
                                editor.putString("merchantToken", string_loginToken);
                                editor.putString("noHp", string_phoneNumber);
                                editor.putString("appVersion", appVersionKey);
                                editor.putString("merchantCustTypeDaftar", registrationType);
                                editor.putString("merchantCustLatitude", latitude);
                                editor.putString("merchantCustLongitude", longitude);
                                editor.putString("review_ktp", reviewKtp);
                                // Stores the plain type_daftar text alongside the encrypted
                                // merchantCustTypeDaftar.
                                editor.putString("cust_type_daftar", cust_type_daftar);

                                // commit writes synchronously, so these values are on disk before
                                // fetchMerchantAndLogin builds its request.
                                editor.commit();
                                loginState = 1;
                                // The loading dialog from verifyOtp is still showing here; it is
                                // dismissed in the callbacks of the balance request.
                                fetchMerchantAndLogin();
                                return;
                            } else if (status.equals("ERR")) {
                                dismissLoading();
                                // The counter runs from 1 to 9, and the tenth rejection wraps it
                                // to 0. Traced from 0: the third rejection makes it 3 and locks;
                                // rejections four to nine raise it to 9; the tenth sets it to 0;
                                // the thirteenth reaches 3 again and locks once more.
                                if (errorCount == 9) {
                                    errorCount = 0;
                                } else {
                                    errorCount++;
                                }
                                // Block the next login for a while after the third failure
                                if (errorCount == 3) {
                                    lockedOut = true;
                                    // Writes a nextLogin time one minute ahead and lastInfoLogin
                                    // as FALSE; the server message is still shown below.
                                    saveLoginState("ERROR");
                                }
                                String message = response.getString("message");
                                Toast.makeText(GLoginVerify.this, message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                // Show timeout error message
                                Toast.makeText(GLoginVerify.this, "Request Timeout!", Toast.LENGTH_SHORT).show();
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                // Show connection error message
                                Toast.makeText(GLoginVerify.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

        req.setShouldCache(false);
        rq.add(req);
    }

    /**
     * Flips otpMode and swaps between two screens. Leaving request mode shows the OTP field, the
     * notice and the verify button, and hides the Google and request buttons and the choice
     * labels; returning does the opposite. The label then names the other screen, so it always
     * offers the way back.
     */
    private void toggleOtpMode() {
        phoneInput.setVisibility(View.GONE);
        passwordInput.setVisibility(View.GONE);
        emailInput.setVisibility(View.GONE);
        if (otpMode) {
            otpMode = false;
            otpText.setText(otpMessage);
            otpEditText.setVisibility(View.VISIBLE);
            passwordInput.setVisibility(View.GONE);
            phoneInput.setVisibility(View.GONE);
            verifyOtpButton.setVisibility(View.VISIBLE);
            googleSignInButton.setVisibility(View.GONE);
            otpText.setVisibility(View.VISIBLE);
            requestOtpButton.setVisibility(View.GONE);
            chooseText.setVisibility(View.GONE);
            orText.setVisibility(View.GONE);
            haveOtpText.setText("REQUEST OTP");
        } else {
            otpMode = true;
            otpText.setText(otpMessage);
            otpEditText.setVisibility(View.GONE);
            passwordInput.setVisibility(View.GONE);
            phoneInput.setVisibility(View.GONE);
            verifyOtpButton.setVisibility(View.GONE);
            googleSignInButton.setVisibility(View.VISIBLE);
            otpText.setVisibility(View.GONE);
            requestOtpButton.setVisibility(View.VISIBLE);
            chooseText.setVisibility(View.VISIBLE);
            orText.setVisibility(View.VISIBLE);
            haveOtpText.setText("PUNYA OTP");
        }
    }

    /**
     * Handles only a successful result for RC_SIGN_IN; a cancelled picker or another request code
     * returns without any message. getResult throws ApiException when sign-in failed, which is
     * only logged, so googleLogin is reached only with an account.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String idDemo = account.getIdToken();
                googleLogin(account.getEmail(), idDemo);
            } catch (ApiException e) {
                Log.w(logTag, "signInResult:failed code=" + e.getStatusCode());
            }
        }
    }

    /**
     * Sends the same credentials as verifyOtp, plus the Google account email and ID token, to a
     * separate endpoint. Its success path follows verifyOtp except that null fields are not
     * replaced with "Belum Menyimpan". On ERR it counts the failure by the same rule but shows the
     * message in a dialog instead of a toast.
     */
    private void googleLogin(String gamil, String gtoken) {
        String requestcode = username;
        try {
            // Same fallback as the other requests: if hashing throws, the plain username is sent
            // as requestcode.
            requestcode = appHelper.getCertificateHash(getPackageManager(), getPackageName(), username);
        } catch (Exception e) {
            requestcode = username;
        }
        showLoading();
        RequestQueue rq = getRequestQueue();
        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("requestcode", requestcode);
        jsonParams.put("username", username);
        jsonParams.put("password", password);
        jsonParams.put("imei", imei);
        jsonParams.put("imei2", imei2);
        jsonParams.put("guid", guid);
        jsonParams.put("gmail", gamil);
        jsonParams.put("gtoken", gtoken);
        jsonParams.put("dtcsi", dtcsi);
        jsonParams.put("device_info", deviceInfo);
        jsonParams.put("versionkey", versionKey);
        jsonParams.put("logtoken", logToken);
        // otpValue is whatever the verify button last accepted, or null if it was never pressed on
        // this instance.
        jsonParams.put("otp", otpValue);
        jsonParams.put("regId", pushRegId);

        // The endpoint differs from verifyOtp; the reply is read with the same keys, so both
        // success paths leave the same fields and preferences behind.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this,MerchantHelper.continueByGmailUrl), new JSONObject(jsonParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                // As in verifyOtp, nextLogin is cleared before parsing, so the
                                // lock is lifted even if a later key is missing.
                                saveLoginState("OK");
                                lockedOut = false;
                                String string_userId = response.getString("id");
                                userId = MerchantHelper.encryptString(GLoginVerify.this, string_userId);
                                JSONObject object_message = response.getJSONObject("message");
                                String string_customerNo = object_message.getString("cust_no");
                                customerNo = MerchantHelper.encryptString(GLoginVerify.this, string_customerNo);
                                String string_customerPhone = object_message.getString("cust_no_hp");
                                customerPhone = MerchantHelper.encryptString(GLoginVerify.this, string_customerPhone);
                                String string_customerName = object_message.getString("cust_name");
                                customerName = MerchantHelper.encryptString(GLoginVerify.this, string_customerName);
                                String string_customerEmail = object_message.getString("cust_email");
                                customerEmail = MerchantHelper.encryptString(GLoginVerify.this, string_customerEmail);
                                String string_customerAddress = object_message.getString("cust_address");
                                customerAddress = MerchantHelper.encryptString(GLoginVerify.this, string_customerAddress);
                                String string_customerPin = object_message.getString("cust_pin");
                                customerPin = MerchantHelper.encryptString(GLoginVerify.this, string_customerPin);
                                String string_customerShopname = object_message.getString("cust_nama_toko");
                                shopName = MerchantHelper.encryptString(GLoginVerify.this, string_customerShopname);
                                String cust_address_toko = object_message.getString("cust_address_toko");
                                shopAddress = MerchantHelper.encryptString(GLoginVerify.this, cust_address_toko);
                                String cust_birth_place = object_message.getString("cust_birth_place");
                                birthPlace = MerchantHelper.encryptString(GLoginVerify.this, cust_birth_place);
                                String cust_birth_date = object_message.getString("cust_birth_date");
                                birthDate = MerchantHelper.encryptString(GLoginVerify.this, cust_birth_date);
                                String cust_no_ktp = object_message.getString("cust_no_ktp");
                                idCardNumber = MerchantHelper.encryptString(GLoginVerify.this, cust_no_ktp);
                                String cust_jk = object_message.getString("cust_jk");
                                gender = MerchantHelper.encryptString(GLoginVerify.this, cust_jk);

                                String cust_type_daftar = object_message.getString("type_daftar");
                                registrationType = MerchantHelper.encryptString(GLoginVerify.this, cust_type_daftar);

                                String cust_latitude = object_message.getString("cust_latitude");
                                latitude = MerchantHelper.encryptString(GLoginVerify.this, cust_latitude);

                                String cust_longitude = object_message.getString("cust_longitude");
                                longitude = MerchantHelper.encryptString(GLoginVerify.this, cust_longitude);

                                String cust_postal_code = object_message.getString("cust_postal_code");
                                postalCode = MerchantHelper.encryptString(GLoginVerify.this, cust_postal_code);

                                String cust_no_npwp = object_message.getString("cust_no_npwp");
                                npwpNumber = MerchantHelper.encryptString(GLoginVerify.this, cust_no_npwp);


                                authcardStatus = "ok";
                                // Photo URLs follow the same rule as in verifyOtp: unencrypted,
                                // and only the profile URL goes through replaceBaseUrl.
                                shopPhotoUrl = object_message.getString("cust_foto_toko");
                                profilePhotoUrl = object_message.getString("cust_foto_profile");
                                profilePhotoUrl = MerchantHelper.replaceBaseUrl(GLoginVerify.this,profilePhotoUrl);

                                try {
                                    if(profilePhotoUrl.contains("examplestore") || profilePhotoUrl.contains("bersama")){
                                        SharedPreferences sp = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putString("foto_profil", MerchantHelper.encryptString(GLoginVerify.this, profilePhotoUrl));
                                        editor.commit();
                                    }else{
                                        Log.e("USERACCOUNT","FOTO NOT LOAD "+profilePhotoUrl);
                                    }
                                }catch (Exception e){
                                    Log.e("LOGIN","Login ");
                                }

                                String reviewKtp = "false";
                                try{
                                    reviewKtp = object_message.getString("rvw_ktp");
                                }catch(Exception e){
                                    reviewKtp = "false";
                                }


                                userLevel  = MerchantHelper.encryptString(GLoginVerify.this, object_message.getString("level"));
                                subdistrictId = MerchantHelper.encryptString(GLoginVerify.this, object_message.getString("subdist_id"));
                                subdistrictName = MerchantHelper.encryptString(GLoginVerify.this, object_message.getString("subdist_name"));
                                merchantId = MerchantHelper.encryptString(GLoginVerify.this, object_message.getString("merchant_id"));
                                merchantName = MerchantHelper.encryptString(GLoginVerify.this, object_message.getString("merchant_name"));
                                downlinerId = MerchantHelper.encryptString(GLoginVerify.this, object_message.getString("downliner_id"));
                                downlinerName = MerchantHelper.encryptString(GLoginVerify.this, object_message.getString("downliner_name"));

                                String string_phoneNumber = MerchantHelper.encryptString(GLoginVerify.this, phoneNumber);
                                appVersionKey = versionKey;
                                String string_loginToken = object_message.getString("token");
                                // The level is decrypted again only to pick the upliner value
                                // below by its plain code.
                                accountType = MerchantHelper.decryptString(GLoginVerify.this, userLevel);

                                String string_subdistName = MerchantHelper.encryptString(GLoginVerify.this, "Example Provider");

                                // Same level-to-upliner mapping as verifyOtp; levels other than
                                // "0" to "3" leave the upliner row untouched.
                                if(accountType.equals("0")){
                                    database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='upliner'", new Object[]{string_subdistName});
                                }else if(accountType.equals("1")){
                                    database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='upliner'", new Object[]{string_subdistName});
                                }else if(accountType.equals("2")){
                                    database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='upliner'", new Object[]{subdistrictName});
                                }else if(accountType.equals("3")){
                                    database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='upliner'", new Object[]{merchantName});
                                }

                                database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='level'", new Object[]{userLevel});
                                database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='subdist_id'", new Object[]{subdistrictId});
                                database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='subdist_name'", new Object[]{subdistrictName});
                                database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='merchant_id'", new Object[]{merchantId});
                                database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='merchant_name'", new Object[]{merchantName});
                                database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='downliner_id'", new Object[]{downlinerId});
                                database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='downliner_name'", new Object[]{downlinerName});

                                // Session lasts one year
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                Date startDate = new Date();
                                Calendar c = Calendar.getInstance();
                                c.setTime(startDate);
                                c.add(Calendar.YEAR, 1);
                                Date newDate = c.getTime();
                                String string_sessionTime = df.format(newDate);

                                // Ads session lasts three hours
                                SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                Date startDate1 = new Date();
                                Calendar c1 = Calendar.getInstance();
                                c1.setTime(startDate1);
                                c1.add(Calendar.HOUR, 3);
                                Date newDate1 = c1.getTime();
                                String string_sessionsAdsTime = df1.format(newDate1);

                                sessionMerchantId = customerNo;
                                sessionMerchantName = customerName;
                                sessionMerchantEmail = customerEmail;
                                sessionMerchantAddress = customerAddress;
                                sessionMerchantPin = customerPin;
                                sessionShopName = shopName;
                                sessionShopAddress = shopAddress;
                                sessionAuthcardStatus = authcardStatus;
                                sessionToken = string_loginToken;
                                sessionTime = string_sessionTime;
                                sessionAdsTime = string_sessionsAdsTime;
                                sessionPhone = string_phoneNumber;
                                sessionAppVersion = appVersionKey;
                                prefs = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                                // Same first write as verifyOtp; fetchMerchantAndLogin overwrites
                                // merchantId, merchantName and noHp later.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("merchantId", customerNo);
                                editor.putString("merchantName", customerName);
                                editor.putString("merchantEmail", customerEmail);
                                editor.putString("merchantAddres", customerAddress);
                                editor.putString("merchantPin", customerPin);
                                editor.putString("merchantShopName", shopName);
                                editor.putString("merchantShopAddress", shopAddress);
                                editor.putString("resCustAuthcard", authcardStatus);
                                editor.putString("merchantToken", string_loginToken);
                                editor.putString("noHp", string_phoneNumber);
                                editor.putString("appVersion", appVersionKey);
                                editor.putString("merchantCustTypeDaftar", registrationType);
                                editor.putString("merchantCustLatitude", latitude);
                                editor.putString("merchantCustLongitude", longitude);
                                editor.putString("review_ktp", reviewKtp);

                                editor.putString("cust_type_daftar", cust_type_daftar);


                                editor.commit();
                                loginState = 1;
                                // As in verifyOtp, the loading dialog stays up until the balance
                                // request answers.
                                fetchMerchantAndLogin();
                            } else if (status.equals("ERR")) {
                                dismissLoading();
                                // Same counter and lock rule as verifyOtp; a rejection on either
                                // path advances the shared count.
                                if (errorCount == 9) {
                                    errorCount = 0;
                                } else {
                                    errorCount++;
                                }
                                // Block the next login for a while after the third failure
                                if (errorCount == 3) {
                                    lockedOut = true;
                                    saveLoginState("ERROR");
                                }
                                String message = response.getString("message");
                                // Unlike verifyOtp, the rejection text appears in a dialog that
                                // must be dismissed with OK.
                                AlertDialog alertDialog = new AlertDialog.Builder(GLoginVerify.this).create();
                                alertDialog.setTitle("Info");
                                alertDialog.setMessage(message);
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                // Show timeout error message
                                Toast.makeText(GLoginVerify.this, "Request Timeout!", Toast.LENGTH_SHORT).show();
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                // Show connection error message
                                Toast.makeText(GLoginVerify.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

        req.setShouldCache(false);
        rq.add(req);
    }

    /**
     * Second step of every accepted login: requests the balance through TpRequest, writes the
     * session to MerchantInfo and opens MainActivity. Its parameters come from
     * MerchantHelper.getMerchantData and getUniqueId, called after the caller has committed the
     * profile, plus the plain id decrypted from userId.
     */
    private void fetchMerchantAndLogin() {
        HashMap<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        jsonParams.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        jsonParams.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        jsonParams.put("guid", MerchantHelper.getUniqueId(this, "-"));
        jsonParams.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        // userId holds the encrypted id from the login reply, so decryptString turns it back into
        // the id the server returned.
        jsonParams.put("noHp", MerchantHelper.decryptString(this, userId));
        // data_scan and appVersion are fixed values here; appVersion does not follow versionKey
        // from the intent.
        jsonParams.put("data_scan", "nom2m");
        jsonParams.put("appVersion", "3.0.250219.0");
        // The value stored under tn is passed to TpRequest together with the endpoint constant;
        // how it is used is decided inside TpRequest.
        TpRequest.send(this,MerchantHelper.rekeningMobileUrl, jsonParams, MerchantHelper.getMerchantData(this, "tn"), "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Closes the dialog left open by verifyOtp or googleLogin before any status is
                    // checked, so every reply, including ERR, clears it.
                    dismissLoading();
                    String status = response.getString("status");
                    if (status.equals("OK")) {
                        JSONObject objectMessage = response.getJSONObject("message");
                        String stringBalance  = objectMessage.getString("saldo");
                        balance = stringBalance;

                        String customerNumber = MerchantHelper.encryptString(GLoginVerify.this, objectMessage.getString("cust_no"));
                        String merchantNameValue  = MerchantHelper.encryptString(GLoginVerify.this, objectMessage.getString("cust_name"));
                        String customerPhone = MerchantHelper.encryptString(GLoginVerify.this, objectMessage.getString("cust_no_hp"));

                        // The first customerPhone value, taken from cust_no_hp, is overwritten
                        // here, so noHp receives the encrypted local phoneNumber.
                        customerPhone = MerchantHelper.encryptString(GLoginVerify.this, phoneNumber);
                        prefs = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("merchantId", customerNumber);
                        editor.putString("merchantName", merchantNameValue);
                        editor.putString("noHp", customerPhone);
                        // The balance is stored as received, without encryption, unlike the three
                        // values above.
                        editor.putString("balance", stringBalance);
                        editor.commit();
                        // Its outcome is only logged and does not hold up the navigation below.
                        registerPushId();
                        // Encrypts phoneNumber and savedPassword in place before they go into the
                        // MainActivity intent; after this line the fields no longer hold plain
                        // text.
                        phoneNumber = MerchantHelper.encryptString(GLoginVerify.this, phoneNumber);
                        savedPassword = MerchantHelper.encryptString(GLoginVerify.this, savedPassword);

                        // Both success paths set authcardStatus to "ok" before calling this
                        // method, so this branch is the one taken after an OK reply. It overwrites
                        // merchantId, merchantName and noHp, written just above, with the values
                        // from the login reply, and sets merchantSession to true with both expiry
                        // times.
                        if (authcardStatus.equals("ok")) {
                            prefs = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                            SharedPreferences.Editor editor2 = prefs.edit();
                            editor2.putString("merchantId", sessionMerchantId);
                            editor2.putString("merchantName", sessionMerchantName);
                            editor2.putString("merchantEmail", sessionMerchantEmail);
                            editor2.putString("merchantAddres", sessionMerchantAddress);
                            editor2.putString("merchantPin", sessionMerchantPin);
                            editor2.putString("merchantShopName", sessionShopName);
                            editor2.putString("merchantShopAddress", sessionShopAddress);
                            editor2.putString("resCustAuthcard", sessionAuthcardStatus);
                            editor2.putString("merchantToken", sessionToken);
                            editor2.putBoolean("merchantSession", true);
                            editor2.putString("merchantSessionTime", sessionTime);
                            editor2.putString("sessionAdsSuccess", sessionAdsTime);
                            editor2.putString("noHp", sessionPhone);
                            editor2.putString("appVersion", sessionAppVersion);
                            editor2.commit();
                            // NEW_TASK together with CLEAR_TASK removes this screen and any
                            // earlier login screens from the back stack, so Back from MainActivity
                            // does not return here.
                            Intent intent = new Intent(GLoginVerify.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("resId", customerNo);
                            intent.putExtra("resBalance", stringBalance);
                            intent.putExtra("resName", customerName);
                            intent.putExtra("resNoHp", phoneNumber);
                            intent.putExtra("resPassword", savedPassword);
                            intent.putExtra("resEmail", customerEmail);
                            intent.putExtra("resAddres", customerAddress);
                            intent.putExtra("resPin", customerPin);
                            intent.putExtra("resShopName", shopName);
                            intent.putExtra("resShopAddress", shopAddress);
                            // Only the profile photo URL went through replaceBaseUrl; the shop
                            // photo URL is passed exactly as received.
                            intent.putExtra("resFotoPp", profilePhotoUrl);
                            intent.putExtra("resFotoTk", shopPhotoUrl);
                            intent.putExtra("cekData", "1");
                            intent.putExtra("product_update", "OK");
                            intent.putExtra("resCustBirthPlace", birthPlace);
                            intent.putExtra("resCustBirthDate", birthDate);
                            intent.putExtra("resCustNoKtp", idCardNumber);
                            intent.putExtra("resCustJenisKelamin", gender);
                            intent.putExtra("resCustPostalCode", postalCode);
                            intent.putExtra("resCustNoNpwp", npwpNumber);
                            startActivity(intent);
                            // Closes this instance; with the task already cleared, the flag change
                            // matters only if MainActivity fails to start in a new task.
                            finish();
                        }
                    } else if (status.equals("ERR")) {
                        // On ERR the message must be a JSON array for showErrorArray. If it is
                        // not, getJSONArray throws and the error is only printed, with the dialog
                        // already closed.
                        JSONArray message = response.getJSONArray("message");
                        MerchantHelper appHelper = new MerchantHelper(GLoginVerify.this);
                        appHelper.showErrorArray(message);
                    } else {
                        // Any other status ends with a generic toast and no navigation.
                        Toast.makeText(GLoginVerify.this, "Error with code ###", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject response) {
                dismissLoading();
                try {
                    String status = response.getString("status");
                    if (status.equals("ERR")) {
                        String getMessage = response.getString("message");
                        if (getMessage.contains("[")) {
                            JSONArray message = new JSONArray(getMessage);
                            MerchantHelper appHelper = new MerchantHelper(GLoginVerify.this);
                            appHelper.showErrorArray(message);
                        } else {
                            Toast.makeText(GLoginVerify.this, getMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), response.optString("message"), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Posts pushRegId together with the stored customer identifiers to the notification
     * registration endpoint. A status other than OK and any network error are only logged, so a
     * failure here never blocks the login.
     */
    private void registerPushId() {
        RequestQueue rq = getRequestQueue();
        Map<String, String> jsonParams = new HashMap<String, String>();
        jsonParams.put("custNo", MerchantHelper.getMerchantData(GLoginVerify.this, "idm"));
        jsonParams.put("custNoHp", MerchantHelper.getMerchantData(GLoginVerify.this, "nh"));
        jsonParams.put("custImei", MerchantHelper.getMerchantData(GLoginVerify.this, "imei"));
        jsonParams.put("guid", MerchantHelper.getUniqueId(GLoginVerify.this, "-"));
        jsonParams.put("custPin", MerchantHelper.getMerchantData(GLoginVerify.this, "pn"));
        jsonParams.put("regId", pushRegId);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this,MerchantHelper.registerNotificationIdUrl), new JSONObject(jsonParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                Log.i("OneSignalExample", "Send Param ID OK ");
                            } else {
                                Log.i("OneSignalExample", "Send Param ID NO OK ");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error nih ", error.toString());
                    }
                }) {
            // Overridden to add a key header taken from stored merchant data under tn. Volley
            // calls getHeaders when it sends the request, so the header is read at that moment.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(GLoginVerify.this, "tn"));
                return params;
            }
        };

        req.setShouldCache(false);
        rq.add(req);
    }

    /**
     * Empty: a failed Google API connection is neither shown nor retried here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    /**
     * Empty override; pointer capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Swallows any exception. That covers a call before showLoading has ever run, while
     * loadingDialog is still null, and a dialog whose window is already gone.
     */
    private void dismissLoading() {

        try {
            loadingDialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Creates a new dialog on each call and stores it in loadingDialog, so dismissLoading can
     * close only the most recent one. The user can cancel it with Back or a tap outside; that only
     * hides it and does not stop the running request.
     */
    private void showLoading() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(view);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();

    }

    /**
     * Any argument other than "OK" counts as a failure. Both branches write the same two keys, so
     * a success clears a nextLogin time left by an earlier failure.
     */
    private void saveLoginState(String state) {
        if (state.equals("OK")) {
            prefs = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // "NULL" is the text written here in place of a time, and the success branch of
            // fetchMerchantAndLogin follows only after this.
            editor.putString("nextLogin", "NULL");
            editor.putString("lastInfoLogin", "TRUE");
            editor.commit();
        } else {
            // Next login allowed one minute from now
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date startDate = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(startDate);
            c.add(Calendar.MINUTE, 1);
            Date newDate = c.getTime();
            // Formatted in the device locale and default time zone, the same pattern as the
            // session expiry times.
            String nextLogin = df.format(newDate);
            prefs = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("nextLogin", nextLogin);
            editor.putString("lastInfoLogin", "FALSE");
            editor.commit();
        }
    }
}
