/*
 * Registers a user by phone OTP. Tapping the email field runs a Google sign-in that fills the
 * email and keeps an ID token. The request button then sends the phone number in 62-prefixed form,
 * the email, the token and five device identifiers gathered in onCreate, and the verify button
 * later sends the typed OTP. Both calls are JSON POSTs on one Volley queue behind a blocking
 * loading dialog. A successful verify saves the form to the "RegistrationData" preferences and
 * opens RegisterSecondStepActivity. Alongside this, a location client connects, checks location
 * settings, asks for permission when needed and stores the last known latitude and longitude in
 * the same preferences.
 */
package lpi.myboss.Register;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.Login.LoginActivity;
import lpi.myboss.R;

import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;

/**
 * The connection callbacks and the failure listener serve locationApiClient, which registers them
 * in buildGoogleApiClient. settingsApiClient also uses the failure listener, through
 * enableAutoManage(this, this). onLocationChanged comes from the LocationListener interface.
 */
public class RegisterActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener
{
    /**
     * Static reference to the running activity. It is set in onStart and cleared in onDestroy only
     * if it still points here, so a newer instance is never wiped by an older one being destroyed.
     */
    @SuppressLint("StaticFieldLeak")
    private static RegisterActivity instance;
    /**
     * latitude and longitude hold the latest fix as decimal strings and stay null until a fix
     * arrives. The saved pair holds the values read back from preferences, or "NULL" when nothing
     * has been stored.
     */
    String latitude, longitude, savedLatitude, savedLongitude;
    /**
     * Google ID token sent with both OTP calls. It starts as the literal string "NULL" in onCreate
     * and is replaced only by a successful sign-in.
     */
    String gToken;

    /**
     * Replaced by a new dialog on each showLoadingDialog call, so only the latest dialog can be
     * dismissed through this field.
     */
    Dialog loadingDialog;
    TextView timerInfoText, textInformation, timerText;

    private Button btnNextReg, btnSecondStep, btnRequestOtp, btnVerifyOtp;
    private TextView textPunya, textLogin, textOtp, textKirimOtp,textRegisterNote;
    private EditText inputEmail, inputPhone, inputPassword, inputOtp;
    private CheckBox checkboxSms, checkboxEmail;

    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    MerchantHelper sessionHelper;

    /**
     * Being static, this flag keeps its value across activity instances in the same process. true
     * means the request-OTP views are showing, and false means the OTP entry and verify views are
     * showing.
     */
    public static boolean isOtpRequestMode = true;
    private int phoneLength;
    /**
     * Filled from the inputs when a button is tapped. fullPhone is the number actually sent, with
     * the leading 0 replaced by 62.
     */
    private String email, phoneInput, phoneBody, phonePrefix, fullPhone;
    private String otp;


    /**
     * Chooses the toast text after a successful OTP request. onCreate sets it to "email".
     */
    private String sendOption;

    /**
     * Five device identifiers sent with the OTP request. onCreate fills all five, using the
     * literal string "null" for any slot it cannot fill.
     */
    private String imei1, imei2, imei3, imei4, imei5;
    private DataSyncHelper sessionStore;
    private GoogleSignInClient googleSignInClient;


    /**
     * Both URLs are built once, when the activity object is constructed, from the helper's OTP
     * endpoints.
     */
    final String requestOtpUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.wantOtpUrl);
    final String verifyOtpUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.verifyRegisterOtpUrl);


    String sentinelX = "0";
    String sentinelY = "0";
    /**
     * Saved as "is_simcard_valid" when verification succeeds.
     */
    String isSimcardValid = "no";
    String permissionPhoneStateValue = "android.permission.READ_PHONE_STATE";
    private FusedLocationProviderClient fusedLocationClient;
    private Location lastLocation;
    GoogleApiClient locationApiClient;
    GoogleApiClient settingsApiClient;
    Location currentLocation;
    LocationRequest locationRequest;
    RequestQueue queue;

    /**
     * Flips between the two halves of the OTP form. In request mode it reveals the OTP input, its
     * label and the verify button, and hides the request button. It then relabels textPunya so the
     * link offers the opposite mode.
     */
    private void toggleOtpFields() {
        // Toggle the otp field and buttons.
        if (isOtpRequestMode) {
            inputOtp.setVisibility(View.VISIBLE);
            btnVerifyOtp.setVisibility(View.VISIBLE);
            textOtp.setVisibility(View.VISIBLE);
            textKirimOtp.setVisibility(View.GONE);
            btnRequestOtp.setVisibility(View.GONE);

            // The flag changes only after the views, so each call reads the mode that is currently
            // on screen.
            isOtpRequestMode = false;
            textPunya.setText("REQUEST OTP");
        } else {
            inputOtp.setVisibility(View.GONE);
            btnVerifyOtp.setVisibility(View.GONE);
            textOtp.setVisibility(View.GONE);
            textKirimOtp.setVisibility(View.VISIBLE);
            btnRequestOtp.setVisibility(View.VISIBLE);

            isOtpRequestMode = true;
            textPunya.setText("PUNYA OTP");
        }
    }

    /**
     * Reads the device's last known location and stores it as strings in the fields and in
     * "RegistrationData". Callers are the settings check, the permission result and the
     * settings-resolution result.
     */
    private void fetchLastLocation(){
        // A request is made only when both coarse and fine permission are missing; either one
        // alone is enough to continue.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Coarse and fine location are requested under code 1, which
                // onRequestPermissionsResult handles. Code 101 is used for sign-in, and that result
                // arrives in onActivityResult, not here.
                requestLocationPermission();
            }
            // Returns without reading. After a grant, onRequestPermissionsResult calls this method
            // again.
            return;
        }
        // The result can be null even when the task succeeds, for example when the device has no
        // cached fix. The listener is tied to this activity, so it is not called once the activity
        // stops.
        fusedLocationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    // Logic to handle location object
                    lastLocation = task.getResult();

                    latitude = String.valueOf(lastLocation.getLatitude());
                    longitude = String.valueOf(lastLocation.getLongitude());
                    Log.d("LOKASI", latitude +","+longitude);
                    SharedPreferences sharedPref = getSharedPreferences("RegistrationData", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("latitude", latitude);
                    editor.putString("longitude", longitude);
                    // commit writes synchronously, so the coordinates are on disk before the
                    // callback returns.
                    editor.commit();
                }else {
                    Log.e("MainActivity", "no location detected");
                    Log.w("MainActivity", "getLastLocation:exception", task.getException());
                    Log.d("LOKASI", "0,0");
                }
            }
        });
    }

    /**
     * The "NULL" default marks that no location has been saved yet. This is read once, at the end
     * of onCreate.
     */
    private void loadSavedLocation(){
        SharedPreferences sharedPref = getSharedPreferences("RegistrationData", MODE_PRIVATE);
        savedLatitude = sharedPref.getString("latitude", "NULL");
        savedLongitude = sharedPref.getString("longitude", "NULL");
    }


    /**
     * Any exception from dismiss is swallowed. That includes the case where no dialog has been
     * shown yet and loadingDialog is still null.
     */
    private void dismissLoadingDialog(){
        try {
            loadingDialog.dismiss();
        }catch (Exception e){
        }
    }

    /**
     * The array order, coarse then fine, fixes the grantResults indexes that
     * onRequestPermissionsResult reads.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(RegisterActivity.this, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        }, 1);

    }

    /**
     * Posts the OTP request. A status of "OK" saves the contact data and switches the form to
     * verify mode. "ERR" shows the server's message in a dialog, and any other status shows a
     * generic failure toast. The loading dialog opened here is closed on every response and error
     * path.
     */
    private void requestOtp(){
        showLoadingDialog();

        String url = requestOtpUrl;

        Map<String, String> params = new HashMap<>();
        // fullPhone must already be built by the request button's listener. For example, an input
        // of "08123" is sent as "628123".
        params.put("custNoHp", fullPhone);
        params.put("custEmail", email);
        params.put("sendOption", sendOption);
        params.put("custImei", imei1);
        params.put("custImei2", imei2);
        params.put("custImei3", imei3);
        params.put("custImei4", imei4);
        params.put("custImei5", imei5);
        // Without a sign-in this is the string "NULL", not a token.
        params.put("gtoken", gToken);


        JsonObjectRequest stringRequest = new JsonObjectRequest(
                Request.Method.POST, url,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing "status" or "message" key throws JSONException, which the catch
                    // below handles by closing the dialog.
                    String status = response.getString("status");

                    if(status.equals("OK")) {
                        dismissLoadingDialog();

                        // simpan data yang akan dikirim ke server
                        SharedPreferences sharedPref = getSharedPreferences("RegistrationData", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // These values are saved only on success, so a rejected request leaves the
                        // earlier stored contact data in place.
                        editor.putString("gtoken", gToken);
                        editor.putString("email", email);
                        editor.putString("hp", fullPhone);
                        editor.commit();

                        Toast msg;
                        // Only "sms" and "email" produce a toast; any other value skips it, but
                        // the form still switches.
                        if (sendOption.equals("sms")) {
                            msg = Toast.makeText(getApplicationContext(), "Silahkan tunggu, kami kirimkan OTP via WhatsApp", Toast.LENGTH_LONG);
                            msg.show();
                        }else if (sendOption.equals("email")) {
                            msg = Toast.makeText(getApplicationContext(), "Silahkan tunggu, kami kirimkan OTP via Email dan WhatsApp", Toast.LENGTH_LONG);
                            msg.show();
                        }
                        // This shows the same views as the request-mode branch of toggleOtpFields
                        // and switches to verify mode, so the next tap on textPunya switches back.
                        inputOtp.setVisibility(View.VISIBLE);
                        btnVerifyOtp.setVisibility(View.VISIBLE);
                        textOtp.setVisibility(View.VISIBLE);
                        textKirimOtp.setVisibility(View.GONE);
                        btnRequestOtp.setVisibility(View.GONE);

                        isOtpRequestMode = false;
                        textPunya.setText("REQUEST OTP");
                    }else if (status.equals("ERR")){
                        dismissLoadingDialog();
                        final String getMessage = response.getString("message");

                        final AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this).create();
                        alertDialog.setTitle("Peringatan");
                        alertDialog.setMessage(getMessage);
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    } else {
                        dismissLoadingDialog();
                        Toast msg = Toast.makeText(getApplicationContext(), "Gagal request OTP.", Toast.LENGTH_LONG);
                        msg.show();
                    }

                } catch (JSONException e) {
                    dismissLoadingDialog();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                Log.d("error nih ", error.toString());
                // Without an HTTP response, messages are shown for a timeout or a lost connection.
                // An HTTP error status shows a general failure message.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(RegisterActivity.this, "Koneksi Terputus", Toast.LENGTH_SHORT).show();
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(RegisterActivity.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, "Gagal request OTP.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Caching is disabled, so a repeated tap always goes to the server.
        stringRequest.setShouldCache(false);
        // Adding request to the queue
        queue.add(stringRequest);
    }

    /**
     * Posts the typed OTP with the same phone, email and token used for the request. On "OK" it
     * saves the full form, including the OTP, and moves to the second step after a delay. "ERR"
     * and other statuses only show toasts.
     */
    private void verifyOtp(){
        showLoadingDialog();

        String url = verifyOtpUrl;

        Map<String, String> params = new HashMap<>();
        params.put("otp", otp);
        params.put("custNoHp", fullPhone);
        params.put("custEmail", email);
        params.put("gtoken", gToken);


        JsonObjectRequest stringRequest = new JsonObjectRequest(
                Request.Method.POST, url,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");

                    // The keys written here are the ones requestOtp writes, plus "otp" and
                    // "is_simcard_valid".
                    if(status.equals("OK")) {
                        dismissLoadingDialog();

                        // simpan data yang akan dikirim ke server
                        SharedPreferences sharedPref = getSharedPreferences("RegistrationData", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("gtoken", gToken);
                        editor.putString("email", email);
                        editor.putString("hp", fullPhone);
                        editor.putString("otp", otp);
                        editor.putString("is_simcard_valid", isSimcardValid);
                        editor.commit();

                        Toast msg;
                        msg  = Toast.makeText(getApplicationContext(), "OTP Cocok. Silahkan lanjutkan pendaftaran", Toast.LENGTH_LONG);
                        msg.show();

                        // The 2000 ms delay leaves the success toast visible before the next
                        // screen opens. Volley delivers responses on the main thread, so this
                        // Handler posts to the main looper. This activity is not finished, so Back
                        // returns to it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(RegisterActivity.this, RegisterSecondStepActivity.class);
                                startActivity(intent);
                            }
                        }, 2000);

                    }else if (status.equals("ERR")){
                        dismissLoadingDialog();
                        final String getMessage = response.getString("message");
                        Toast msg = Toast.makeText(getApplicationContext(), getMessage, Toast.LENGTH_LONG);
                        msg.show();
                    } else {
                        dismissLoadingDialog();
                        Toast msg = Toast.makeText(getApplicationContext(), "OTP Tidak cocok dengan nomor Anda.", Toast.LENGTH_LONG);
                        msg.show();
                    }

                } catch (JSONException e) {
                    dismissLoadingDialog();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                Log.d("error nih ", error.toString());
                // Only a timeout or a lost connection without an HTTP response shows a toast. An
                // HTTP error status is just logged.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(RegisterActivity.this, "Koneksi Terputus", Toast.LENGTH_SHORT).show();
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(RegisterActivity.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        stringRequest.setShouldCache(false);
        // Adding request to the queue
        queue.add(stringRequest);
    }

    /**
     * Inflates the start_loading layout into a new dialog and shows it at once.
     */
    private void showLoadingDialog(){
        View loadingView = LayoutInflater.from(this).inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(loadingView);
        // Back and outside touches cannot close it, so each request callback must call
        // dismissLoadingDialog.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        loadingDialog.show();
    }

    /**
     * Sets up the network queue, the location and sign-in clients and the device identifiers, then
     * wires the form's listeners. It ends by reading any previously saved location.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.reg1_main);
        // One queue per activity, built on the application context. onDestroy stops it.
        queue = Volley.newRequestQueue(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Bersama Registrasi (OTP)");
        setSupportActionBar(toolbar);

        // The string "NULL" marks that there is no token yet.
        gToken = "NULL";

        // Connects the location client right away; onStart connects it again on every start.
        buildGoogleApiClient();

        dbHelper = new DatabaseHelper(this);

        sessionStore = new DataSyncHelper(this);
        // The store is opened here.
        sessionStore.open();

        database = dbHelper.getReadableDatabase();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);



        btnSecondStep = findViewById(R.id.btn_second_step);
        btnRequestOtp = findViewById(R.id.btn_request_otp);
        btnVerifyOtp = findViewById(R.id.btn_verify_otp);
        btnNextReg = findViewById(R.id.btn_next_reg);

        textPunya = findViewById(R.id.text_punya);
        textLogin = findViewById(R.id.text_login);
        textOtp = findViewById(R.id.text_otp);
        textKirimOtp = findViewById(R.id.text_kirim_otp);

        inputEmail = findViewById(R.id.txt_input_email);
        inputPhone = findViewById(R.id.txt_input_nomor_hp);
        inputPassword = findViewById(R.id.txt_input_password);
        inputOtp = findViewById(R.id.txt_input_otp);


        timerInfoText = (TextView)findViewById(R.id.tv_timer_info);
        timerText = (TextView) findViewById(R.id.tv_timer);
        timerInfoText.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);
        textInformation = (TextView) findViewById(R.id.text_information);
        textRegisterNote = (TextView) findViewById(R.id.textView12);
        checkboxSms = (CheckBox) findViewById(R.id.cB_sms);
        checkboxEmail = (CheckBox) findViewById(R.id.cB_email);

        sendOption = "email";

        sessionHelper = new MerchantHelper(this);
        // Identifier lookup falls through three helper sources, then a generated unique id. Each
        // candidate counts as missing if it is null, empty or the literal "null".
        String reflectImei = sessionHelper.getReflectImei();

        // The first source may hold up to five "/"-separated values, one per slot.
        if (reflectImei == null ||
            reflectImei.isEmpty() ||
            reflectImei.equals("")||
            reflectImei.equals("null")){

            // The second source may hold up to two "/"-separated values.
            reflectImei = sessionHelper.getDualImei();

            if (reflectImei == null ||
                    reflectImei.isEmpty() ||
                    reflectImei.equals("")||
                    reflectImei.equals("null")){

                // The third source and the unique-id fallback give a single value, which is copied
                // into all five slots.
                reflectImei = sessionHelper.getImei();

                if (reflectImei == null ||
                        reflectImei.isEmpty() ||
                        reflectImei.equals("")||
                        reflectImei.equals("null")){

                    // Get UUID instead
                    reflectImei = MerchantHelper.getUniqueId(this, "-");
                }

                imei1 = reflectImei;
                imei2 = reflectImei;
                imei3 = reflectImei;
                imei4 = reflectImei;
                imei5 = reflectImei;
            }else{
                // With the value "111/222", imei1 is "111", imei2 is "222", and imei3 to imei5
                // copy "111".
                StringTokenizer imeiTk = new StringTokenizer(reflectImei, "/");
                try {
                    // nextToken throws NoSuchElementException when fewer tokens remain, and the
                    // slot becomes the string "null".
                    imei1 = imeiTk.nextToken();
                }catch (Exception imeiException){
                    imei1 = "null";
                }
                try {
                    imei2 = imeiTk.nextToken();
                }catch (Exception imeiException){
                    imei2 = "null";
                }

                // Only two IMEIs here; the remaining slots repeat the first one
                imei3 = imei1;
                imei4 = imei1;
                imei5 = imei1;
            }
        }else{

            // Unlike the two-value branch, missing slots here become "null" instead of copying the
            // first value. For example, "111/222" gives "111", "222", "null", "null", "null".
            StringTokenizer imeiTk = new StringTokenizer(reflectImei, "/");

            try {
                imei1 = imeiTk.nextToken();
            }catch (Exception imeiException){
                imei1 = "null";
            }
            try {
                imei2 = imeiTk.nextToken();
            }catch (Exception imeiException){
                imei2 = "null";
            }

            try {
                imei3 = imeiTk.nextToken();
            }catch (Exception imeiException){
                imei3 = "null";
            }

            try {
                imei4 = imeiTk.nextToken();
            }catch (Exception imeiException){
                imei4 = "null";
            }

            try {
                imei5 = imeiTk.nextToken();
            }catch (Exception imeiException){
                imei5 = "null";
            }
        }

        // Only the label is set from the static flag.
        if (isOtpRequestMode) {
            textPunya.setText("PUNYA OTP");
        } else {
            textPunya.setText("REQUEST OTP");
        }

        // This client exists so that sign-out can run before each sign-in. enableAutoManage ties
        // its connection to this activity's lifecycle.
        settingsApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API)
                .build();

        // The ID token is requested for the server client id from resources, which is what
        // getIdToken returns after sign-in.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.server_client_id))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // The email field acts as a button that starts Google sign-in.
        inputEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Signing out first clears the previously chosen account, so the sign-in screen asks
            // for an account on every tap.
            Auth.GoogleSignInApi.signOut(settingsApiClient).setResultCallback(new ResultCallback<Status>() {

                @Override
                public void onResult(Status status) {
                    Intent signInIntent = googleSignInClient.getSignInIntent();
                    // The result arrives in onActivityResult under code 101.
                    startActivityForResult(signInIntent, 101);
                }

            });

            }
        });

        // LinkMovementMethod makes any link spans in the text respond to taps; the click listener
        // below handles taps on the rest.
        textPunya.setMovementMethod(LinkMovementMethod.getInstance());

        textPunya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOtpFields();
            }
        });

        textLogin.setMovementMethod(LinkMovementMethod.getInstance());

        textLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                // Both FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_NEW_TASK are in effect when the
                // intent starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Checks that both fields are filled and the phone starts with 0, then builds fullPhone
        // and calls requestOtp.
        btnRequestOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = inputEmail.getText().toString();
                phoneInput = inputPhone.getText().toString();



                // Only exactly empty strings are rejected; whitespace-only input passes this
                // check.
                if (email.equals("") || phoneInput.equals("")){
                    Toast toastPassword = Toast.makeText(getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG);
                    toastPassword.show();
                } else {
                    // The match covers the whole string, so only input made entirely of letters,
                    // dots, question marks and spaces is rejected here. Input such as "08a"
                    // passes.
                    String patterns = "[a-zA-Z.? ]*";
                    boolean isThere = phoneInput.matches(patterns);

                    if (isThere == false){
                        // For "081234", phoneBody is "81234", phonePrefix is "0" and fullPhone is
                        // "6281234". A "+62…" input fails the prefix check.
                        phoneLength = phoneInput.length();
                        phoneBody = phoneInput.substring(1, phoneLength);
                        phonePrefix = phoneInput.substring(0, 1);
                        fullPhone = "62"+phoneBody;
                        if (phonePrefix.equals("0")) {
                            requestOtp();
                        }else{
                            Toast toastPhone = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_SHORT);
                            toastPhone.show();
                        }
                    }else{
                        Toast toastNohp = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_LONG);
                        toastNohp.show();
                    }
                }
            }
        });

        // Same checks as the request button, plus a non-empty OTP. fullPhone is rebuilt from the
        // current input, so an edited number is what gets verified.
        btnVerifyOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otp = inputOtp.getText().toString();
                email = inputEmail.getText().toString();
                phoneInput = inputPhone.getText().toString();

                if (email.equals("") || phoneInput.equals("") || otp.equals("")){
                    Toast toastPassword = Toast.makeText(getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG);
                    toastPassword.show();
                } else {
                    String patterns = "[a-zA-Z.? ]*";
                    boolean isThere = phoneInput.matches(patterns);

                    if (isThere == false){
                        phoneLength = phoneInput.length();
                        phoneBody = phoneInput.substring(1, phoneLength);
                        phonePrefix = phoneInput.substring(0, 1);
                        fullPhone = "62"+phoneBody;
                        if (phonePrefix.equals("0")) {
                            verifyOtp();
                        }else{
                            Toast toastPhone = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_SHORT);
                            toastPhone.show();
                        }
                    }else{
                        Toast toastNohp = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_LONG);
                        toastNohp.show();
                    }
                }
            }
        });

        btnSecondStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btnNextReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              
            }
        });
        // Copies any stored coordinates into the saved fields; the defaults are "NULL".
        loadSavedLocation();

    }

    /**
     * Each new fix replaces the stored coordinates, the same way fetchLastLocation does.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;

        Log.d("LOKASI", "onLocationChanged Latitude: " + String.valueOf(currentLocation.getLatitude()));
        Log.d("LOKASI", "onLocationChanged Longitude: " + String.valueOf(currentLocation.getLongitude()));

        latitude = String.valueOf(currentLocation.getLatitude());
        longitude = String.valueOf(currentLocation.getLongitude());
        SharedPreferences sharedPref = getSharedPreferences("RegistrationData", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("latitude", latitude);
        editor.putString("longitude", longitude);
        editor.commit();
    }

    /**
     * Handles only request code 1, the location permission request. Other codes fall through the
     * switch unhandled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result means the permission interaction was cancelled, and nothing is
                // done.
                if (grantResults.length > 0) {
                    // Index 0 is coarse and index 1 is fine, matching the order of the array in
                    // requestLocationPermission. Either one is enough, as fetchLastLocation checks.
                    // Otherwise the dialog's "Izinkan" button asks again, and "Lewati" only closes it.
                    boolean coarseLocationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean fineLocationAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (coarseLocationAccepted || fineLocationAccepted) {
                        Toast.makeText(this, "Terima Kasih Telah Mengijinkan Akses GPS", Toast.LENGTH_SHORT).show();
                        fetchLastLocation();
                    } else {
                        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle("Akses GPS");
                        alertDialog.setMessage("Aplikasi membutuhan akses GPS. Anda harus mengijinkan aplikasi untuk mengakses GPS, cara manual silahkan ke Menu Setting -> Manajer Aplikasi -> BERSAMA dan perbolehkan semua permission yang dibutuhkan BERSAMA");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Izinkan",
                                new DialogInterface.OnClickListener() {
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
                break;
        }

    }

    /**
     * Code 1000 is the location-settings dialog started in startLocationUpdates. Code 101 is
     * Google sign-in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Fetching happens only when the user accepts the settings change.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                fetchLastLocation();
            }
        }else if (requestCode == 101) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result);
            try {
                // getResult throws ApiException when sign-in fails or is cancelled, and the catch
                // below handles it.
                GoogleSignInAccount account = task.getResult(ApiException.class);

                gToken = account.getIdToken();
                // This local shadows the email field, so only the text box changes here. The field
                // is read from the box when a button is tapped.
                String email = account.getEmail();
                account.getDisplayName();
                account.getGivenName();
                account.getFamilyName();
                account.getEmail();
                account.getId();
                account.getPhotoUrl();

                try {
                    if (email != null ){
                        inputEmail.setText(email);
                    }else {
                        // Without an email, the field is made focusable so the user can type one.
                        inputEmail.setFocusable(true);
                    }
                } catch (Exception e) {
                    inputEmail.setFocusable(true);
                }
            } catch (ApiException e) {
                Log.w("MainActivity", "signInResult:failed code=" + e.getStatusCode());
                inputEmail.setFocusable(true);
            }
        }
    }

    /**
     * Only the other box is unchecked. The clicked box's own state and sendOption are left
     * unchanged.
     */
    public void onCheckboxClicked(View view) {
        // Clicking one option clears the other
        switch(view.getId()) {
            case R.id.cB_email:
                checkboxSms.setChecked(false);
                break;
            case R.id.cB_sms:
                checkboxEmail.setChecked(false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Runs on every connection of locationApiClient, so the settings check repeats after each
     * onStart.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        startLocationUpdates();
    }

    /**
     * If a resolution exists, it is launched under code 90000. Otherwise only the error code is
     * logged.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "Connection Failed!", Toast.LENGTH_SHORT).show();
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 90000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else{
            Log.i("Current Location",
                    "Location services connection failed with code "
                            + connectionResult.getErrorCode());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(this, "Connection Suspended!" , Toast.LENGTH_SHORT).show();
    }

    /**
     * Publishes the static instance and connects both API clients.
     */
    @Override
    public void onStart() {

        super.onStart();

        instance = this;

        // settingsApiClient is already auto-managed through enableAutoManage in onCreate.
        settingsApiClient.connect();
        locationApiClient.connect();
    }

    @Override
    protected void onStop() {

        // locationApiClient is connected again in onStart when the activity starts again.
        locationApiClient.disconnect();

        super.onStop();
    }

    /**
     * The instance check keeps a newer activity's reference when an older one is destroyed later.
     */
    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        // Stopping the queue stops its dispatchers, so no further network work runs for this
        // activity.
        queue.stop();
        super.onDestroy();
    }

    /**
     * Builds the client for the LocationServices API, with this activity receiving connection and
     * failure callbacks, and starts connecting it.
     */
    private void buildGoogleApiClient() {
        locationApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        if(locationApiClient!=null){
            locationApiClient.connect();
        }
    }

    /**
     * Describes high-accuracy updates, every 10 s and no more often than every 1 s. It checks this
     * request against the device's location settings instead of subscribing to updates.
     */
    public void startLocationUpdates() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // The check runs on locationApiClient, so it needs that client connected; onConnected is
        // where it is called.
        LocationServices.SettingsApi.checkLocationSettings(locationApiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                Log.d("LOKASI",""+status.getStatusCode());
                // Any status other than SUCCESS or RESOLUTION_REQUIRED leaves the last known location unfetched.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // Location settings are satisfied.
                        fetchLastLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // The result arrives in onActivityResult().
                            status.startResolutionForResult(RegisterActivity.this, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }
}
