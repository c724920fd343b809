/*
 * Runs a two-page merchant sign-up screen in one activity, with pageStatus deciding which page is
 * shown and how the Next, Back and system back actions behave. The user page collects email
 * (picked through Google sign-in), phone, name, password, PIN, referral code and visit day, then
 * posts them to a check endpoint; an OK reply hides that form and shows the shop form in the same
 * views. Shop address, map position and postal region come back from picker activities through
 * onActivityResult. A second POST then sends everything, together with coordinates from a
 * location-settings check and fused last-location read, and device identifiers.
 */
package lpi.myboss.Register;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

import lpi.myboss.Fungsi.ActivityMaps;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.R;

import com.google.android.gms.location.LocationSettingsRequest;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;

/**
 * onConnected starts the location-settings check once the GoogleApiClient built in onCreate
 * connects. onLocationChanged writes coordinates into the same latitude and longitude fields that
 * fetchLastLocation fills. onOSSubscriptionChanged saves the push player id into shared
 * preferences.
 */
public class Registration extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, OSSubscriptionObserver {

    /**
     * Set in onStart and cleared in onDestroy only while it still points at the instance being
     * destroyed, so an older instance's teardown cannot null out a newer one.
     */
    private static Registration activeInstance;

    /**
     * Created in onCreate; fetchLastLocation reads the last known position through it.
     */
    private FusedLocationProviderClient fusedLocationClient;
    private Location currentLocation;
    /**
     * Rebuilt on every onStart with the default_web_client_id token audience; onActivityResult
     * calls it after handling a sign-in result.
     */
    GoogleSignInClient signInClient;
    /**
     * Built by buildSignInClient with server_client_id; the email field's click handler builds its
     * own separate client for the actual sign-in.
     */
    private GoogleSignInClient googleSignInClient;
    /**
     * Created lazily by whichever registration request runs first and shared by both; onDestroy
     * stops it.
     */
    private RequestQueue requestQueue;

    // Deklarasi Variable
    String phoneText;
    /**
     * The *Text fields hold raw form values read when Next is pressed on the user page;
     * prepareSubmit copies them into the *Value fields and gmailAddress, and the requests send
     * those copies.
     */
    String emailText;
    String referralText;
    String nameText;
    String passwordText;
    String pinText;
    String submittedPhone;
    /**
     * International phone form sent as custNoHp: the leading digit is dropped and "62" prefixed,
     * so "0812345678" becomes "62812345678".
     */
    String phoneIntl;
    String profileName;
    String referralValue;
    String passwordValue;
    String pinValue;
    String gmailAddress;
    String selectedVisitDay;
    /**
     * "1" to "7" for Senin to Minggu as chosen in the Next handler, or "0" when the spinner still
     * shows its placeholder.
     */
    String visitDayCode;
    String visitDayValue;
    String shopName;
    String shopAddress;
    String shopPostalCode;
    String mapsLocationText;
    String mapsLocationCopy;
    /**
     * Built once in onCreate as the merchant "idm" value, a dash and a random UUID, and sent only
     * as the request-id header of the shop registration.
     */
    String requestId;

    // Location
    String provinceId;
    /**
     * The region ids and names below are filled only from the postal-code picker result (request
     * 1199) and sent with the shop registration.
     */
    String regencyId;
    String districtId;
    String villageId;
    String postalCodeValue;
    String provinceName;
    String regencyName;
    String districtName;
    String villageName;
    String postalCodeName;
    String governmentText;
    /**
     * Passed as the "kodepos" extra when the postal-code picker opens; both map picker results
     * overwrite it with the postal code they return.
     */
    String postalCode = "00000000";

    // Device IMEI
    String imei1;
    /**
     * Filled by loadImeiList in onCreate and sent as custImei through custImei5; a slot with no
     * value holds the string "null".
     */
    String imei2;
    String imei3;
    String imei4;
    String imei5;

    /**
     * loadingDialog covers the check request and progressDialog the final registration; each show
     * method replaces its field with a new dialog.
     */
    Dialog loadingDialog;
    Dialog progressDialog;

    // Data GPS
    GoogleApiClient googleApiClient;
    Location changedLocation;
    LocationRequest locationRequest;
    /**
     * Coordinates as strings, set by the map pickers, fetchLastLocation or onLocationChanged;
     * checkGpsThenRegister treats null, "null" and "NULL" all as missing.
     */
    String latitude;
    String longitude;
    /**
     * Set to "NULL" in onCreate and replaced by the sign-in result, which may be null when the
     * account carries no token.
     */
    String googleIdToken;

    /**
     * Running total changed in steps of 10 by the focus listeners; it is not clamped, so it can go
     * negative while the bar itself shows its clamped value.
     */
    int progressValue = 0;
    /**
     * Matches case 1123 in onActivityResult, where the picked place's coordinates are stored.
     */
    int placePickerRequestCode = 1123;
    // Log-tag
    String logTag = "REGISTRATION";

    // Dropdown Choice
    Spinner visitDaySpinner;
    /**
     * Created first thing in onCreate because loadImeiList and every alert in this class go
     * through it.
     */
    MerchantHelper appHelper;

    // TEXT
    TextView titleText;
    TextView pageInfoTitle;
    TextView pageInfoText;
    LinearLayout userFormLayout;
    LinearLayout shopFormLayout;

    // form USER
    EditText emailInput;
    TextInputLayout emailLayout;
    TextView emailError;
    EditText phoneInput;
    TextInputLayout phoneLayout;
    TextView phoneError;
    EditText nameInput;
    TextInputLayout nameLayout;
    TextView nameError2;
    TextInputEditText passwordInput;
    TextInputLayout passwordLayout;
    TextView passwordError;
    EditText pinInput;
    TextInputLayout pinLayout;
    TextView pinError;
    EditText referralInput;
    TextInputLayout referralLayout;
    TextView referralError;
    TextView visitDayError;

    // form TOKO
    EditText shopNameInput;
    TextInputLayout shopNameLayout;
    EditText shopAddressInput;
    TextInputLayout shopAddressLayout;
    EditText mapsLocationInput;
    TextInputLayout mapsLocationLayout;
    ImageView gpsAddressButton;
    EditText postalCodeInput;
    TextInputLayout postalCodeLayout;
    TextView governmentInfo;
    TextView kelurahanHeader;
    EditText kelurahanInput;
    TextInputLayout kelurahanLayout;
    TextView kecamatanHeader;
    EditText kecamatanInput;
    TextInputLayout kecamatanLayout;
    TextView kabupatenHeader;
    EditText kabupatenInput;
    TextInputLayout kabupatenLayout;
    EditText provinsiInput;
    TextInputLayout provinsiLayout;
    CheckBox termsCheckBox;
    TextView termsAgreeText;
    TextView termsText;
    TextView andText;
    TextView privacyText;

    Button backButton;
    Button nextButton;
    Button skipButton;
    ProgressBar progressBar;

    String emailLoginHint = "Pastikan Email sudah Login pada Handphone Anda";
    String emailVerifyError = "Email Google tidak dapat di verifikasi";
    String phoneHint = "Nomor Aktif dan dapat dihubungi. Contoh : 08139595XXXX";
    String phoneLengthError = "Nomor Handphone minimal 10 angka dan maksimal 15 angka";
    String referralHint = "Silahkan masukan kode referensi dari tim lapangan kami";
    String referralLengthHint = "Tidak boleh kosong, terdiri dari 6 angka";
    String nameHint = "Nama lengkap sesuai data identitas atau KTP";
    String nameError = "Nama Tidak Valid";
    String passwordHintText = "Kata Sandi 6 karakter huruf dan angka";
    String passwordLengthHint = "Kata Sandi tidak kurang dan tidak lebih dari 6 karakter";
    String pinHintText = "Pin 4 angka untuk transaksi";
    String pinLengthHintText = "Pin tidak kurang dan tidak lebih dari 4 angka";
    String shopNameHint = "Nama Toko atau Warung usaha Anda";
    String shopNameError = "Nama Toko Tidak Valid";
    String shopAddressHint = "Alamat Toko atau Warung jelas dan lengkap terdapat Nama jalan, RT/RW dan Nomor";
    String shopAddressError = "Alamat Tidak Valid";
    String mapsHint = "Pilih lokasi sesuai dimana Toko / Warung Anda berada";
    String mapsError = "Lokasi Tidak Valid";
    String postalHint = "Kode Pos dimana Toko/Warung Anda berada";
    String postalError = "Kode Pos Tidak Valid";
    String emptyError = "Tidak boleh kosong";
    String formatError = "Format salah";

    /**
     * Only ever "user" or "shop" in this class; pageStatusCopy mirrors it and is used by the email
     * click handler's log lines.
     */
    String pageStatus = "user";
    String pageStatusCopy = "user";
    /**
     * locationRetryCount counts the map-location prompts; from 3 on, Next on the shop page no
     * longer insists on a map location. mapsClickCount counts taps on the map field; from 5 on, a
     * tap runs the settings check instead of opening the map picker. sendUserRegistration resets
     * both.
     */
    int locationRetryCount = 0;
    int mapsClickCount = 0;
    // Push notification id
    String regId = "";
    Boolean enabled = false;
    String defaultEmail = "-";
    String defaultName = "-";
    String defaultAddress = "-";
    String defaultProvince = "-";
    String defaultRegency = "-";
    String defaultDistrict = "-";
    String defaultVillage = "-";
    String defaultPostalCode = "-";
    /**
     * Set true only when onOSSubscriptionChanged sees a switch from unsubscribed to subscribed.
     */
    boolean oneSignalIdUpdated = false;
    String userInfoText = "Isi data pengguna sesuai dengan data asli, pastikan Anda menggunakan nomor handphone aktif dan dapat dihubungi. \nSemua data dibawah ini wajib Anda isi.";
    String shopInfoText = "Isi data sesuai dengan Toko Anda dan pastikan lokasi Peta tepat dimana Toko Anda berada. \nSemua data dibawah ini wajib Anda isi.";
    // Request Code
    int mapsTokoRequestCode = 9001;
    int mapsPickerRequestCode = 9002;

    /**
     * Changes the progress bar value and logs the process
     */
    private void adjustProgress(String direction, int increment) {
        Log.d(logTag, "PROGRESS progressBar " + progressBar);
        Log.d(logTag, "PROGRESS " + direction + " " + increment);

        // Any direction other than "add" or "minus" leaves the value untouched. Example: leaving
        // an empty field twice gives progressValue -20, while ProgressBar clamps what it shows to
        // 0.
        if (direction.equals("add")) {
            progressValue += increment;
            progressBar.setProgress(progressValue);
        } else if (direction.equals("minus")) {
            progressValue -= increment;
            progressBar.setProgress(progressValue);
        }
    }

    /**
     * Sends user registration request to validate initial data
     */
    private void sendUserRegistration() {
        // Read again on every send so a push id stored after onCreate is the one submitted.
        this.regId = MerchantHelper.getFcmRegId(this);
        // Resetting the counters means the shop page starts with three map prompts and four
        // map-picker taps again before the fallbacks begin.
        mapsClickCount = 0;
        locationRetryCount = 0;
        // Shown before queueing; both the response and the error listener dismiss it, so every
        // completed request closes it.
        showLoadingDialog();

        // The request queue is created once and shared by both requests.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        RequestQueue queue = requestQueue;
        Map<String, String> params = new HashMap<>();
        params.put("custNoHp", this.phoneIntl);
        params.put("custGmail", this.gmailAddress);
        // The token is sent only when non-empty. Because onCreate sets "NULL", it is sent unless a
        // sign-in result replaced it with null, in which case custGtoken is left out.
        if (googleIdToken != null && !googleIdToken.isEmpty()) {
            Log.d(logTag, "CHECK DATA 1 " + this.phoneText + " " + this.emailText + " " + this.nameText + " *** *** ***");
            Log.d(logTag, "CHECK DATA 2 " + this.phoneIntl + " " + this.gmailAddress + " " + this.nameText + " *** *** ***");
            params.put("custGtoken", googleIdToken);
        }
        params.put("custNamaProfile", this.profileName);
        params.put("kodeReferensi", this.referralValue);
        params.put("hariKunjungan", this.visitDayValue);
        params.put("custPassword", this.passwordValue);
        params.put("custPin", this.pinValue);
        params.put("regId", this.regId);
        params.put("tag_app", "tokopintar");
        // Joins manufacturer, model and the helper's device uuid with "|" into one value.
        params.put("infoUuid", Build.MANUFACTURER + "|" + Build.MODEL + "|" + MerchantHelper.getDeviceUuid(this, "dev_uuid"));
        params.put("reffApp", "BERSAMA");

        // The map becomes the JSON body of a POST to the check URL after replaceBaseUrl resolves
        // it.
        Request<JSONObject> volleyRequest = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this, MerchantHelper.simpleRegisterCheckUrl),
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("LINK_REGISTER1", MerchantHelper.replaceBaseUrl(Registration.this, MerchantHelper.simpleRegisterCheckUrl));
                        dismissLoadingDialog();
                        try {
                            String status = response.getString("status");
                            // OK switches to the shop page by toggling visibility on the existing
                            // views; no new screen is started, so the user page's values stay in
                            // their fields.
                            if (status.equals("OK")) {
                                pageStatus = "shop";
                                pageStatusCopy = "shop";
                                titleText.setText("PENDAFTARAN");
                                pageInfoTitle.setText("Informasi Toko");
                                pageInfoText.setText(shopInfoText);
                                userFormLayout.setVisibility(View.GONE);
                                shopFormLayout.setVisibility(View.VISIBLE);
                                backButton.setVisibility(View.VISIBLE);
                                termsCheckBox.setVisibility(View.VISIBLE);
                                termsAgreeText.setVisibility(View.VISIBLE);
                                termsText.setVisibility(View.VISIBLE);
                                andText.setVisibility(View.VISIBLE);
                                privacyText.setVisibility(View.VISIBLE);
                                nextButton.setText("Daftar");
                                backButton.setText("Kembali");
                            } else if (status.equals("ERR")) {
                                String message = response.getString("message");
                                appHelper.showTitledAlert("Pendaftaran", message);
                            } else {
                                appHelper.showTitledAlert("Pendaftaran", "Proses Pendaftaran Gagal");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                Log.d("error nih ", error.toString());
                // Only timeouts and missing connections raise an alert; HTTP error replies, which
                // carry a networkResponse, and other failures are only logged.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        appHelper.showTitledAlert("Pendaftaran", "Koneksi Terputus");
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        appHelper.showTitledAlert("Pendaftaran", "Cek Koneksi Anda");
                    }
                }
            }
        });
        // Caching is turned off so every press reaches the server instead of reusing an earlier
        // reply.
        volleyRequest.setShouldCache(false);
        queue.add(volleyRequest);
    }

    /**
     * Asks the user to pick the shop location on the map
     */
    private void showLocationDialog() {
        // Incremented each time the prompt appears, which the Next handler does only while the map
        // field is empty and fewer than three prompts have been shown.
        locationRetryCount++;

        AlertDialog alertDialog = new AlertDialog.Builder(Registration.this).create();
        alertDialog.setTitle("Lokasi Toko");
        alertDialog.setMessage("Silahkan gunakan Peta untuk menentukan lokasi tepat toko Anda");
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the PlacePicker; its result arrives as request 1123.
                launchPlaceSearch();
            }
        });
        alertDialog.show();
    }

    /**
     * Copies the form values and sends the user registration
     */
    private void prepareSubmit() {
        // The Next handler has already read the form into the *Text fields and computed phoneIntl;
        // these copies are what both requests send.
        submittedPhone = phoneText;
        profileName = nameText;
        referralValue = referralText;
        visitDayValue = visitDayCode;
        passwordValue = passwordText;
        pinValue = pinText;
        gmailAddress = emailText;

        sendUserRegistration();
    }

    /**
     * Handles Map Picker interaction
     */
    private void openMapsPicker() {
        // The request code travels as a string extra and must also come back as the resultCode,
        // because case 9002 compares against it.
        String dataType = String.valueOf(mapsPickerRequestCode);
        Intent intent = new Intent(Registration.this, ActivityMaps.class);
        intent.putExtra("intCode", dataType);
        startActivityForResult(intent, mapsPickerRequestCode);
    }

    /**
     * Loads the device IMEI values from the helper, falling back to a unique id
     */
    private void loadImeiList() {

        // The helper's string is split on "/". A missing token makes nextToken throw, and that
        // slot becomes "null": "A/B" gives imei1 "A", imei2 "B" and "null" for the other three.
        String imeiDataString = appHelper.getReflectImei();

        // Empty strings and the literal text "null" both count as no value, so those cases fall
        // through to the next source.
        if (imeiDataString != null && !imeiDataString.isEmpty() && !imeiDataString.equals("") && !imeiDataString.equals("null")) {
            StringTokenizer st = new StringTokenizer(imeiDataString, "/");
            try {imei1 = st.nextToken();} catch (Exception e) {imei1 = "null";}
            try {imei2 = st.nextToken();} catch (Exception e) {imei2 = "null";}
            try {imei3 = st.nextToken();} catch (Exception e) {imei3 = "null";}
            try {imei4 = st.nextToken();} catch (Exception e) {imei4 = "null";}
            try {imei5 = st.nextToken();} catch (Exception e) {imei5 = "null";}
        } else {
            // With two ids, imei3 to imei5 repeat imei1. With a single id, or the helper's unique
            // id when none is found, all five slots hold that same value.
            String dualImei = appHelper.getDualImei();
            String fallbackImei;
            if (dualImei != null && !dualImei.isEmpty() && !dualImei.equals("") && !dualImei.equals("null")) {
                StringTokenizer tokenizer = new StringTokenizer(dualImei, "/");
                try {imei1 = tokenizer.nextToken();} catch (Exception e) {imei1 = "null";}
                try {imei2 = tokenizer.nextToken();} catch (Exception e) {imei2 = "null";}
                fallbackImei = imei1;
            } else {
                String singleImei = appHelper.getImei();
                if (singleImei != null && !singleImei.isEmpty() && !singleImei.equals("") && !singleImei.equals("null")) {
                    fallbackImei = singleImei;
                } else fallbackImei = MerchantHelper.getUniqueId(Registration.this, "-");
                imei1 = fallbackImei;
                imei2 = fallbackImei;
            }
            imei3 = fallbackImei;
            imei4 = fallbackImei;
            imei5 = fallbackImei;
        }
    }

    // Handles GPS location
    private void fetchLastLocation() {
        // Permission is asked for only when fine and coarse are both denied; either one is enough
        // to continue. The request uses code 101, and onRequestPermissionsResult runs this method
        // again once the user grants it. Below API 23 it simply
        // returns.
        if (
                ContextCompat.checkSelfPermission(Registration.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Registration.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {

            // Request ACCESS_FINE_LOCATION
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION},
                    101);
            // Returning here leaves the coordinates unchanged; on grant, case 101 of
            // onRequestPermissionsResult calls this method again.
            return;
        }
        // Listening with the activity as scope means the platform removes the listener when the
        // activity stops, so a late result does not reach a stopped screen.
        fusedLocationClient.getLastLocation().addOnCompleteListener
                (this,
                        new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(Task<Location> task) {
                                if (task.isSuccessful() && task.getResult() != null) {
                                    currentLocation = task.getResult();
                                    latitude = String.valueOf(currentLocation.getLatitude());
                                    longitude = String.valueOf(currentLocation.getLongitude());

                                    // The field is filled with "lat,lng" only after three map
                                    // prompts or five map-field taps; otherwise the coordinates
                                    // are stored without touching the field. Example: the fifth
                                    // tap runs the settings check, and on success the field shows
                                    // "-6.2,106.8".
                                    if (locationRetryCount >= 3) {
                                        Log.d("LOKASI", "GET DATA Last Know Good Location " + latitude + "," + longitude);
                                        mapsLocationInput.setText(latitude + "," + longitude);
                                    } else if (mapsClickCount >= 5) {
                                        Log.d("LOKASI", "countDataMapsKlick " + mapsClickCount);
                                        Log.d("LOKASI", "countDataMapsKlick GET DATA Last Know Good Location " + latitude + "," + longitude);
                                        mapsLocationInput.setText(latitude + "," + longitude);
                                    }
                                    Log.d("LOKASI", "Last Know Good Location " + latitude + "," + longitude);

                                    SharedPreferences sharedPreferences;
                                    SharedPreferences.Editor editor;
                                    // Saved to "RegistrationData" with commit, which writes
                                    // synchronously before returning.
                                    sharedPreferences = getSharedPreferences("RegistrationData", Context.MODE_PRIVATE);
                                    editor = sharedPreferences.edit();
                                    editor.putString("latitude", latitude);
                                    editor.putString("longitude", longitude);
                                    editor.commit();
                                } else {
                                    // A failed task or a null last location, common when no fix
                                    // has been made yet, keeps whatever coordinates were set
                                    // before.
                                    Log.e(logTag, "no location detected");
                                    Log.w(logTag, "getLastLocation:exception", task.getException());
                                    Log.d("LOKASI", "0,0");
                                }
                            }
                        });
    }

    /**
     * Dismisses loading dialog
     */
    private void dismissLoadingDialog() {
        // Any exception is swallowed, so a call made when the dialog was never created or its
        // window is gone does not crash.
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {}
    }

    /**
     * Dismisses progress dialog
     */
    private void dismissProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {}
    }

    /**
     * Sets up form input focus listeners for all user input fields and shop settings
     */
    private void setupFocusListeners() {

        // Gaining focus clears the error and shows the login hint. Losing focus adds 10 when the
        // field has more than one character and subtracts 10 when it is empty; a single character
        // changes nothing. Each focus loss counts again, so leaving a filled field twice adds 20.
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("REGFRAGMENT", "hasFocus " + String.valueOf(hasFocus));
                if (hasFocus) {
                    emailLayout.setErrorEnabled(false);
                    emailLayout.setError(null);
                    emailLayout.setHelperText(emailLoginHint);
                } else {
                    emailLayout.setErrorEnabled(false);
                    if (emailInput.getText().length() > 1) {
                        adjustProgress("add", 10);
                    } else if (emailInput.getText().length() == 0) {
                        adjustProgress("minus", 10);
                    }
                }
            }
        });
        // Uses the separate error TextView as a hint line while focused and hides it on focus
        // loss, with the same progress rule as the email field.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("REGFRAGMENT", "hasFocus " + String.valueOf(hasFocus));
                if (hasFocus) {
                    phoneError.setText(phoneHint);
                    phoneError.setVisibility(View.VISIBLE);
                } else {
                    phoneError.setVisibility(View.GONE);
                    if (phoneInput.getText().length() > 1) {
                        adjustProgress("add", 10);
                    } else if (phoneInput.getText().length() == 0) {
                        adjustProgress("minus", 10);
                    }
                }
            }
        });
        // Same hint-then-hide pattern and progress rule as the phone field, using the name hint.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("REGFRAGMENT", "hasFocus " + String.valueOf(hasFocus));
                if (hasFocus) {
                    nameError2.setText(nameHint);
                    nameError2.setVisibility(View.VISIBLE);
                } else {
                    nameError2.setVisibility(View.GONE);
                    if (nameInput.getText().length() > 1) {
                        adjustProgress("add", 10);
                    } else if (nameInput.getText().length() == 0) {
                        adjustProgress("minus", 10);
                    }
                }
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("REGFRAGMENT", "hasFocus " + String.valueOf(hasFocus));
                // On focus: empty or longer than 6 shows the general hint, 1 to 5 characters shows
                // the length hint, exactly 6 hides the line.
                if (hasFocus) {
                    if (passwordInput.getText().length() == 0) {
                        passwordError.setText(passwordHintText);
                        passwordError.setVisibility(View.VISIBLE);
                    } else if (passwordInput.getText().length() > 6) {
                        passwordError.setText(passwordHintText);
                        passwordError.setVisibility(View.VISIBLE);
                    } else if (passwordInput.getText().length() < 6) {
                        passwordError.setText(passwordLengthHint);
                        passwordError.setVisibility(View.VISIBLE);
                    } else if (passwordInput.getText().length() == 6) {
                        passwordError.setVisibility(View.GONE);
                    } else {
                        passwordError.setText(passwordHintText);
                        passwordError.setVisibility(View.VISIBLE);
                    }

                } else {
                    // On focus loss the two-sided check means exactly 6; other non-empty lengths
                    // show the length hint and an empty field hides the line.
                    if (passwordInput.getText().length() != 0) {
                        if (passwordInput.getText().length() <= 6 && passwordInput.getText().length() >= 6) {
                            if (passwordInput.getText().length() == 6) {
                                passwordError.setVisibility(View.GONE);
                            } else {
                                passwordError.setText(passwordHintText);
                                passwordError.setVisibility(View.VISIBLE);
                            }
                        } else {
                            passwordError.setText(passwordLengthHint);
                            passwordError.setVisibility(View.VISIBLE);
                        }
                    } else {
                        passwordError.setVisibility(View.GONE);
                    }
                    if (passwordInput.getText().length() > 1) {
                        adjustProgress("add", 10);
                    } else if (passwordInput.getText().length() == 0) {
                        adjustProgress("minus", 10);
                    }
                }
            }
        });
        // afterTextChanged runs after the other two callbacks on every edit, so its result is what
        // stays on screen: empty shows the general hint, exactly 6 hides the line, any other
        // length shows the length hint.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A count of 0 means no existing characters are being replaced, which is the case
                // for a pure insertion.
                if (count == 0) {
                    passwordError.setText(passwordHintText);
                    passwordError.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("REGFRAGMENT", "Password text change = s *** start " + String.valueOf(start) + " before " + String.valueOf(before) + " count " + String.valueOf(count));
                // A count of 0 here means the edit only removed text.
                if (count != 0) {
                    if (s.length() > 6) {
                        passwordError.setText(passwordLengthHint);
                        passwordError.setVisibility(View.VISIBLE);
                    } else if (s.length() < 6) {
                        passwordError.setText(passwordLengthHint);
                        passwordError.setVisibility(View.VISIBLE);
                    } else if (s.length() == 6) {
                        passwordError.setVisibility(View.GONE);
                    } else {
                        passwordError.setText(passwordHintText);
                        passwordError.setVisibility(View.VISIBLE);
                    }
                } else {
                    passwordError.setText(passwordHintText);
                    passwordError.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("REGFRAGMENT", "afterTextChanged Password text change = s ***");
                if (s.length() == 0) {
                    passwordError.setText(passwordHintText);
                    passwordError.setVisibility(View.VISIBLE);
                } else if (s.length() > 6) {
                    passwordError.setText(passwordLengthHint);
                    passwordError.setVisibility(View.VISIBLE);
                } else if (s.length() < 6) {
                    passwordError.setText(passwordLengthHint);
                    passwordError.setVisibility(View.VISIBLE);
                } else if (s.length() == 6) {
                    passwordError.setVisibility(View.GONE);
                } else {
                    passwordError.setText(passwordHintText);
                    passwordError.setVisibility(View.VISIBLE);
                }
            }
        });
        pinInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("REGFRAGMENT", "hasFocus " + String.valueOf(hasFocus));
                // On focus: empty or 1 to 3 digits shows the general PIN hint, more than 4 shows
                // the length hint, exactly 4 hides the line.
                if (hasFocus) {
                    if (pinInput.getText().length() == 0) {
                        pinError.setText(pinHintText);
                        pinError.setVisibility(View.VISIBLE);
                    } else if (pinInput.getText().length() > 4) {
                        pinError.setText(pinLengthHintText);
                        pinError.setVisibility(View.VISIBLE);
                    } else if (pinInput.getText().length() < 4) {
                        pinError.setText(pinHintText);
                        pinError.setVisibility(View.VISIBLE);
                    } else if (pinInput.getText().length() == 4) {
                        pinError.setVisibility(View.GONE);
                    } else {
                        pinError.setText(pinHintText);
                        pinError.setVisibility(View.VISIBLE);
                    }

                } else {
                    // On focus loss: 1 to 3 digits shows the length hint, more than 4 the general
                    // hint, exactly 4 or an empty field hides the line.
                    if (pinInput.getText().length() != 0) {
                        if (pinInput.getText().length() <= 4) {
                            if (pinInput.getText().length() < 4) {
                                pinError.setText(pinLengthHintText);
                                pinError.setVisibility(View.VISIBLE);
                            } else if (pinInput.getText().length() == 4) {
                                pinError.setVisibility(View.GONE);
                            } else {
                                pinError.setText(pinHintText);
                                pinError.setVisibility(View.VISIBLE);
                            }
                        } else {
                            pinError.setText(pinHintText);
                            pinError.setVisibility(View.VISIBLE);
                        }
                    } else {
                        pinError.setVisibility(View.GONE);
                    }
                    if (pinInput.getText().length() > 1) {
                        adjustProgress("add", 10);
                    } else if (pinInput.getText().length() == 0) {
                        adjustProgress("minus", 10);
                    }
                }
            }
        });
        // As with the password, afterTextChanged settles the line on each edit: empty shows the
        // general hint, exactly 4 hides it, any other length shows the length hint.
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (count == 0) {
                    pinError.setText(pinHintText);
                    pinError.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("REGFRAGMENT", "pin_trx text change = s *** start " + String.valueOf(start) + " before " + String.valueOf(before) + " count " + String.valueOf(count));
                if (count != 0) {
                    if (s.length() > 4) {
                        pinError.setText(pinLengthHintText);
                        pinError.setVisibility(View.VISIBLE);
                    } else if (s.length() < 4) {
                        pinError.setText(pinLengthHintText);
                        pinError.setVisibility(View.VISIBLE);
                    } else if (s.length() == 4) {
                        pinError.setVisibility(View.GONE);
                    } else {
                        pinError.setText(pinHintText);
                        pinError.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A pure deletion hides the line here, but afterTextChanged runs next and
                    // shows the hint again if the field became empty.
                    pinError.setText(pinHintText);
                    pinError.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("REGFRAGMENT", "afterTextChanged pin_trx text change = s ***");
                if (s.length() == 0) {
                    pinError.setText(pinHintText);
                    pinError.setVisibility(View.VISIBLE);
                } else if (s.length() > 4) {
                    pinError.setText(pinLengthHintText);
                    pinError.setVisibility(View.VISIBLE);
                } else if (s.length() < 4) {
                    pinError.setText(pinLengthHintText);
                    pinError.setVisibility(View.VISIBLE);
                } else if (s.length() == 4) {
                    pinError.setVisibility(View.GONE);
                } else {
                    pinError.setText(pinHintText);
                    pinError.setVisibility(View.VISIBLE);
                }
            }
        });
        // The shop fields only log focus changes; their errors are set by the Next handler.
        shopNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("REGFRAGMENT", "hasFocus " + String.valueOf(hasFocus));
            }
        });
        shopAddressInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("REGFRAGMENT", "hasFocus " + String.valueOf(hasFocus));
            }
        });
    }

    /**
     * Sends the full registration including the shop data
     */
    private void sendShopRegistration() {
        // Read again so the latest stored push id is sent.
        this.regId = MerchantHelper.getFcmRegId(this);
        // Password and PIN are masked in the log line while the other values are written out.
        Log.d(logTag, "PENDAFTARAN 1 "
                + " |custNoHp " + phoneIntl
                + " |custGmail " + gmailAddress
                + " |custNamaProfile " + profileName
                + " |custPassword ***"
                + " |custPin ***"
                + " |custNamaToko " + shopName
                + " |custAlamatToko " + shopAddress
                + " |custLongitude " + longitude
                + " |custLatitude " + latitude
                + " |custIdProvinsi " + provinceId
                + " |custIdKab " + regencyId
                + " |custIdKecamatan " + districtId
                + " |custIdKelurahan " + villageId
                + " |custKodePos " + postalCodeValue
                + " |custImei " + imei1
                + " |custImei2 " + imei2
                + " |custImei3 " + imei3
                + " |custImei4 " + imei4
                + " |custImei5 " + imei5);
        Log.d(logTag, "PENDAFTARAN 2 custGtoken ***");

        // Shown before queueing; both listeners dismiss it.
        showPlsLoadingDialog();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        RequestQueue queue = requestQueue;
        Map<String, String> params = new HashMap<>();
        params.put("custNoHp", this.phoneIntl);
        params.put("custGmail", this.gmailAddress);
        // Sent unconditionally here, unlike the check request, so the value may be "NULL" or null.
        params.put("custGtoken", googleIdToken);
        params.put("custNamaProfile", this.profileName);
        params.put("custPassword", this.passwordValue);
        params.put("custPin", this.pinValue);
        params.put("kodeReferensi", this.referralValue);
        params.put("hariKunjungan", this.visitDayValue);
        params.put("custNamaToko", this.shopName);
        params.put("custAlamatToko", this.shopAddress);
        // When the user chose to skip enabling GPS, these are the string "null" set by
        // checkGpsThenRegister.
        params.put("custLongitude", this.longitude);
        params.put("custLatitude", this.latitude);
        params.put("custIdProvinsi", this.provinceId);
        params.put("custIdKab", this.regencyId);
        params.put("custIdKecamatan", this.districtId);
        params.put("custIdKelurahan", this.villageId);
        params.put("custKodePos", this.postalCodeValue);
        params.put("custImei", this.imei1);
        params.put("custImei2", this.imei2);
        params.put("custImei3", this.imei3);
        params.put("custImei4", this.imei4);
        params.put("custImei5", this.imei5);
        params.put("regId", this.regId);
        params.put("reffApp", "BERSAMA");

        // POSTs the JSON body to the registration URL resolved by replaceBaseUrl.
        Request<JSONObject> volleyRequest = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this, MerchantHelper.simpleRegisterUrl),
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissProgressDialog();
                        try {
                            String status = response.getString("status");
                            // On OK the greeting is read from the nested "message" object's
                            // "congratulations" key and saved as "pesanDaftar" before a dialog
                            // that cannot be cancelled leads to LoginActivity.
                            if (status.equals("OK")) {
                                try {
                                    String message = response.getJSONObject("message").getString("congratulations");
                                    SharedPreferences sharedPreferences = getSharedPreferences("RegistrationData", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("pesanDaftar", message);
                                    editor.commit();
                                    AlertDialog alertDialog = new AlertDialog.Builder(Registration.this).create();
                                    alertDialog.setTitle("Info");
                                    alertDialog.setMessage(message);
                                    alertDialog.setCancelable(false);
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(Registration.this, LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                    alertDialog.show();
                                } catch (Exception ex) {
                                    Intent intent = new Intent(Registration.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                    Toast.makeText(getApplicationContext(), "Pendaftaran Berhasil, Silahkan Login", Toast.LENGTH_LONG).show();
                                }
                            } else if (status.equals("ERR")) {
                                String message = response.getString("message");
                                appHelper.showTitledAlert("Pendaftaran", message);
                            } else {
                                appHelper.showTitledAlert("Pendaftaran", "Proses Pendaftaran Gagal");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                Log.d("error nih ", error.toString());
                // As with the check request, only timeouts and missing connections raise an alert.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        appHelper.showTitledAlert("Pendaftaran", "Koneksi Terputus");
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        appHelper.showTitledAlert("Pendaftaran", "Cek Koneksi Anda");
                    }
                }
            }
        }) {
            // Overriding getHeaders replaces Volley's default header map with just request-id;
            // only this request sends it.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("request-id", requestId);
                return headers;
            }
        };
        volleyRequest.setShouldCache(false);
        queue.add(volleyRequest);
    }

    /**
     * Requests location permissions from user
     */
    private void requestLocationPermission() {
        // Asks for coarse and fine location together under code 1; case 1 of
        // onRequestPermissionsResult handles the answer and can call this again.
        ActivityCompat.requestPermissions(Registration.this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION},
                1);
    }

    /**
     * Shows loading dialog indicator
     */
    private void showLoadingDialog() {

        // Inflates the start_loading layout into a dialog that ignores back presses and outside
        // touches, so only dismissLoadingDialog closes it.
        View promptsView = LayoutInflater.from(Registration.this).inflate(R.layout.start_loading, null);

        loadingDialog = new Dialog(Registration.this, R.style.ThemeCustomDialog2);

        loadingDialog.setContentView(promptsView);

        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Shows loading dialog indicator
     */
    private void showPlsLoadingDialog() {
        try {
            // Uses the pls_loading layout with its image swapped; any exception is swallowed,
            // leaving the dialog unshown while the request still goes out.
            View promptsView = LayoutInflater.from(this).inflate(R.layout.pls_loading, null);
            progressDialog = new Dialog(this, R.style.ThemeCustomDialog2);
            progressDialog.setContentView(promptsView);
            ImageView siapboss = promptsView.findViewById(R.id.siapboss);
            siapboss.setImageResource(R.drawable.siapboss_reg);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the place picker for the shop location
     */
    private void launchPlaceSearch() {
        // build throws when Play services are missing or need repair; both cases show the same
        // dialog, whose OK button opens the Play services store page.
        PlacePicker.IntentBuilder placePickerBuilder;
        try {
            placePickerBuilder = new PlacePicker.IntentBuilder();
            startActivityForResult(placePickerBuilder.build(Registration.this), placePickerRequestCode);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            AlertDialog alertDialog = new AlertDialog.Builder(Registration.this).create();
            alertDialog.setTitle("Update");
            alertDialog.setMessage("Silahkan update Google Play Service untuk menggunakan fitur ini");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
                    startActivity(intent);
                }
            });
            alertDialog.show();
        } catch (GooglePlayServicesNotAvailableException ex) {
            ex.printStackTrace();
            AlertDialog alertDialog = new AlertDialog.Builder(Registration.this).create();
            alertDialog.setTitle("Update");
            alertDialog.setMessage("Silahkan update Google Play Service untuk menggunakan fitur ini");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
                    startActivity(intent);
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Handles Shop Map Picker interaction
     */
    private void openShopMapsPicker() {
        // Case 9001 stores coordinates and postal code and writes the address into the map field
        // only, while case 9002 also fills the shop address.
        String dataType = String.valueOf(mapsTokoRequestCode);
        Intent intent = new Intent(Registration.this, ActivityMaps.class);
        intent.putExtra("intCode", dataType);
        startActivityForResult(intent, mapsTokoRequestCode);
    }

    /**
     * Builds Google API client
     */
    private void buildGoogleClient() {
        // connect is asynchronous; onConnected or onConnectionFailed reports the outcome.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        // Location settings are checked as soon as the client connects, which is started from
        // onCreate, or again from requestLocationUpdates after onStop.
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A resolvable failure starts its resolution with code 90000; onActivityResult has no case
        // for it, so that result is only logged.
        Toast.makeText(this, "Connection Failed!", Toast.LENGTH_SHORT).show();
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(Registration.this, 90000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("Current Location", "Location services connection failed with code " + result.getErrorCode());
        }
    }

    /**
     * Checks the location settings and reads the last location when they are satisfied
     */
    public void requestLocationUpdates() {
        if (!googleApiClient.isConnected()) {
            // onConnected runs this method again once the client is connected.
            googleApiClient.connect();
            return;
        }
        // Here the request only describes the accuracy the settings check should test: high
        // accuracy, 10 second interval, 1 second fastest.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // The result arrives asynchronously. SUCCESS reads the last location; RESOLUTION_REQUIRED
        // opens the system prompt under code 1000; any other status does nothing further.
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                Log.d("LOKASI", String.valueOf(status.getStatusCode()));
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        fetchLastLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Ask the user to turn on GPS, the result arrives in onActivityResult().
                        try {
                            status.startResolutionForResult(Registration.this,
                                    1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    /**
     * Checks GPS status and initiates registration process
     */
    private void checkGpsThenRegister() {
        // The terms checkbox must be ticked before anything is sent.
        if (termsCheckBox.isChecked()) {
            // Missing coordinates are normalised to "null". The dialog cannot be cancelled:
            // "Pengaturan" opens location settings without sending, so the user must press Next
            // again, while "Lewati" sends with "null" coordinates.
            if (latitude == null || latitude.equals("null") || longitude == null || longitude.equals("null") || latitude.equals("NULL") || longitude.equals("NULL")) {
                latitude = "null";
                longitude = "null";
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Registration.this);
                alertDialog.setCancelable(false);
                alertDialog.setTitle("Aktifkan GPS")
                        .setMessage("GPS Anda tidak aktif.\nSilahkan aktifkan GPS Anda untuk registrasi")
                        .setPositiveButton("Pengaturan",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent callGPSSettingIntent = new Intent(
                                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(callGPSSettingIntent);
                                    }
                                });
                alertDialog.setNegativeButton("Lewati", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sendShopRegistration();
                    }
                });
                alertDialog.show();
            } else {
                sendShopRegistration();
            }
        } else {
            appHelper.showTitledAlert("Pendaftaran", "Harap konfirmasi Syarat Penggunaan dan Kebijakan Privasi");
        }
    }

    /**
     * Registers without shop information
     */
    private void registerSkippingShop() {

        // Needs only the terms checkbox; shop fields are sent as they stand, possibly null.
        if (termsCheckBox.isChecked()) {
            sendShopRegistration();
        } else {
            appHelper.showTitledAlert("Pendaftaran", "Harap konfirmasi Syarat Penggunaan dan Kebijakan Privasi");
        }
    }

    /**
     * Initializes Google SignIn client
     */
    private void buildSignInClient() {
        // Asks for an ID token for server_client_id plus the email address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.server_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * Handles results of sign-in, location settings, place, maps and postal code pickers
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent activityResult) {
        // Dispatches on request code; a code with no case, such as 90000, is only logged.
        Log.d("RESULT", String.valueOf(requestCode));
        switch (requestCode) {
            case 102:
                // Case 102 is the Google sign-in started from the email field's click handler.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(activityResult);
                if (task.isSuccessful()) {
                    GoogleSignInAccount account = task.getResult();
                    String idToken = null;
                    try {
                        // The token may be null; it then replaces the "NULL" placeholder, and the
                        // check request leaves out custGtoken.
                        idToken = account.getIdToken();
                    } catch (Exception e) {
                        Log.w(logTag, "getIdToken:failed " + e.toString());
                    }
                    account.getEmail();
                    account.getDisplayName();
                    account.getGivenName();
                    account.getFamilyName();
                    String email = account.getEmail();
                    account.getId();
                    account.getPhotoUrl();
                    // The chosen account's email fills the field and gmailAddress; a failed
                    // sign-in leaves the earlier values as they were.
                    emailLayout.setHelperText(null);
                    emailLayout.setErrorEnabled(false);
                    emailInput.setText(email);
                    gmailAddress = email;
                    googleIdToken = idToken;
                    Log.d("TOKEN", "idToken received " + (idToken != null));
                } else {
                    Log.w(logTag, "signInResult:failed code=" + "");
                }
                signInClient.getSignInIntent();
                break;
            case 1123:
                if (resultCode == RESULT_OK) {
                    // Writes "lat,lng" into the map field and keeps the same coordinates as
                    // strings for the registration.
                    Place place = PlacePicker.getPlace(activityResult, this);
                    Log.d("PLACE",
                            "TOKO : "
                                    + String.format("Place: %s \nAlamat: %s \nLatlng %s \n",
                                    place.getName(), place.getAddress(), place.getLatLng().latitude + " " + place.getLatLng().longitude));
                    mapsLocationInput.setText(place.getLatLng().latitude + "," + place.getLatLng().longitude);
                    latitude = String.valueOf(place.getLatLng().latitude);
                    longitude = String.valueOf(place.getLatLng().longitude);
                    mapsLocationLayout.setHelperText(null);
                    mapsLocationLayout.setErrorEnabled(false);
                }
                break;
            case 1199:
                if (resultCode == RESULT_OK) {
                    // "result" must hold five "|"-separated values in the order province, regency,
                    // district, village, postal code; fewer tokens make nextToken throw
                    // NoSuchElementException.
                    String result = activityResult.getStringExtra("result");
                    StringTokenizer st = new StringTokenizer(result, "|");
                    provinceId = st.nextToken();
                    regencyId = st.nextToken();
                    districtId = st.nextToken();
                    villageId = st.nextToken();
                    postalCodeValue = st.nextToken();
                    postalCodeInput.setText(postalCodeValue);

                    // "gov_nama" lists the names in the reverse order: village, district, regency,
                    // province, postal code.
                    String gov_nama = activityResult.getStringExtra("gov_nama");
                    StringTokenizer tokenizer = new StringTokenizer(gov_nama, "|");
                    villageName = tokenizer.nextToken();
                    districtName = tokenizer.nextToken();
                    regencyName = tokenizer.nextToken();
                    provinceName = tokenizer.nextToken();
                    postalCodeName = tokenizer.nextToken();
                    governmentText = "";
                    governmentText += "Kelurahan " + villageName;
                    governmentText += "\nKecamatan " + districtName;
                    governmentText += "\nKab/Kota " + regencyName;
                    Log.d("BI2", "Pemerintahan : " + governmentText);
                    governmentInfo.setText(governmentText);

                    kelurahanHeader.setVisibility(View.VISIBLE);
                    kelurahanInput.setText("Kelurahan " + villageName);
                    kelurahanLayout.setVisibility(View.VISIBLE);
                    kecamatanHeader.setVisibility(View.VISIBLE);
                    kecamatanInput.setText("Kecamatan " + districtName);
                    kecamatanLayout.setVisibility(View.VISIBLE);
                    kabupatenHeader.setVisibility(View.VISIBLE);
                    kabupatenInput.setText("Kab/Kota " + regencyName);
                    kabupatenLayout.setVisibility(View.VISIBLE);
                    provinsiInput.setText("Provinsi " + provinceName);
                    provinsiLayout.setVisibility(View.GONE);
                    // Switches to the shop page exactly as the check request's OK reply does; the
                    // province row stays hidden.
                    pageStatus = "shop";
                    pageStatusCopy = "shop";
                    titleText.setText("PENDAFTARAN");
                    pageInfoTitle.setText("Informasi Toko");
                    pageInfoText.setText(shopInfoText);
                    userFormLayout.setVisibility(View.GONE);
                    shopFormLayout.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    termsCheckBox.setVisibility(View.VISIBLE);
                    termsAgreeText.setVisibility(View.VISIBLE);
                    termsText.setVisibility(View.VISIBLE);
                    andText.setVisibility(View.VISIBLE);
                    privacyText.setVisibility(View.VISIBLE);
                    nextButton.setText("Daftar");
                    backButton.setText("Kembali");
                }
                break;
            // The terms result is only logged.
            case 1200:
                if (resultCode == RESULT_OK) {
                    String result = activityResult.getStringExtra("result");
                    Log.d("REG", "SYARAT DAN KETENTUAN " + result);
                }
                break;
            // The user answered the enable-GPS prompt from requestLocationUpdates; on OK the last
            // location is read.
            case 1000:
                if (resultCode == RESULT_OK) {
                    fetchLastLocation();
                }
                break;
            case 9001:
                // The maps activity must return 9001 as its resultCode. A missing extra becomes
                // the string "null" through String.valueOf, which checkGpsThenRegister then treats
                // as no location.
                if (resultCode == mapsTokoRequestCode) {
                    String address = activityResult.getStringExtra("s_data_alamat");
                    postalCode = activityResult.getStringExtra("s_data_kode_pos");
                    String mapsLatitude = activityResult.getStringExtra("s_data_latitude");
                    String mapsLongitude = activityResult.getStringExtra("s_data_longitude");
                    Log.d("POSTALCODE", " INT_TPMAPS kodePosRegistration " + postalCode);

                    latitude = String.valueOf(mapsLatitude);
                    longitude = String.valueOf(mapsLongitude);
                    mapsLocationInput.setText(address);
                    mapsLocationLayout.setHelperText(null);
                    mapsLocationLayout.setErrorEnabled(false);
                }
                break;
            case 9002:
                // Same resultCode rule with 9002; besides coordinates and postal code, the
                // returned address fills both the map field and the shop address field.
                if (resultCode == mapsPickerRequestCode) {
                    String address = activityResult.getStringExtra("s_data_alamat");
                    String kodePos = activityResult.getStringExtra("s_data_kode_pos");
                    String latitudeToko = String.valueOf(activityResult.getStringExtra("s_data_latitude"));
                    String longitudeToko = String.valueOf(activityResult.getStringExtra("s_data_longitude"));
                    Log.d("POSTALCODE", " INT_TPMAPS_TOKO s_data_latitude " + latitudeToko);
                    Log.d("POSTALCODE", " INT_TPMAPS_TOKO s_data_longitude " + longitudeToko);
                    postalCode = kodePos;
                    Log.d("POSTALCODE", " INT_TPMAPS kodePosRegistration " + postalCode);
                    Log.d("POSTALCODE", " INT_TPMAPS_TOKO txt_input_alamat_toko " + shopAddressInput);
                    latitude = latitudeToko;
                    longitude = longitudeToko;
                    mapsLocationInput.setText(address);
                    mapsLocationLayout.setHelperText(null);
                    mapsLocationLayout.setErrorEnabled(false);
                    shopAddressInput.setText(address);
                    shopAddressLayout.setHelperText(null);
                    shopAddressLayout.setErrorEnabled(false);
                }
                break;
            // Only fills the shop address from the "result" extra.
            case 1188:
                if (resultCode == RESULT_OK) {
                    String address = activityResult.getStringExtra("result");
                    shopAddressInput.setText(address);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("BACKPRESS", "[onCreate][b_back]");
        // On the user page, an email longer than five characters asks for confirmation before
        // returning to login; shorter input leaves immediately.
        if (pageStatus.equals("user")) {
            if (emailInput.getText().length() > 5) {
                Log.d("REG", "BACK");
                AlertDialog alertDialog = new AlertDialog.Builder(Registration.this).create();
                alertDialog.setTitle("Batalkan Pendaftaran");
                alertDialog.setMessage("Apakah Anda ingin membatalkan pendaftaran?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Registration.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (pageStatus.equals("shop")) {
            pageStatus = "user";
            titleText.setText("PENDAFTARAN");
            pageInfoTitle.setText("Informasi Pengguna");
            pageInfoText.setText(userInfoText);
            userFormLayout.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.GONE);
            shopFormLayout.setVisibility(View.GONE);
            progressBar.setProgress(28);
            termsCheckBox.setVisibility(View.GONE);
            termsAgreeText.setVisibility(View.GONE);
            termsText.setVisibility(View.GONE);
            andText.setVisibility(View.GONE);
            privacyText.setVisibility(View.GONE);
            nextButton.setText("Berikutnya");
            backButton.setText("Masuk");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: appHelper must exist before loadImeiList, and the location clients are
        // built before any listener can trigger a location read.
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.registration_bersama_sc);

        appHelper = new MerchantHelper(this);
        loadImeiList();
        getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE);
        // Example: with "idm" stored as "M1", the id is "M1-" followed by a random UUID, and it
        // stays fixed for this activity instance.
        this.requestId = MerchantHelper.getMerchantData(this, "idm") + "-" + UUID.randomUUID().toString();

        OneSignal.initWithContext(this);
        oneSignalIdUpdated = false;
        try{
            regId = MerchantHelper.getFcmRegId(this);
        }catch (Exception ex){
            regId = MerchantHelper.getFcmRegId(this);
        }
        Log.d(logTag, "REGID DAFTAR " + regId);

        buildGoogleClient();
        buildSignInClient();
        // A non-empty placeholder, so the check request sends it unless sign-in replaces it.
        googleIdToken = "NULL";

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Every view is looked up before the listeners below use it.
        titleText = findViewById(R.id.text_daftar);
        pageInfoTitle = findViewById(R.id.info_halaman);
        pageInfoText = findViewById(R.id.info_keterangan_halaman);
        pageInfoText.setText(userInfoText);
        userFormLayout = findViewById(R.id.form_pengguna);
        shopFormLayout = findViewById(R.id.form_toko);
        emailInput = findViewById(R.id.txt_input_email);
        emailLayout = findViewById(R.id.input_email);
        phoneInput = findViewById(R.id.txt_input_nomor_hp);
        phoneLayout = findViewById(R.id.input_nomor_hp);
        nameInput = findViewById(R.id.txt_input_nama);
        nameLayout = findViewById(R.id.input_nama);
        passwordInput = findViewById(R.id.txt_input_password);
        passwordLayout = findViewById(R.id.input_password);
        pinInput = findViewById(R.id.txt_input_pin_trx);
        pinLayout = findViewById(R.id.input_pin_trx);
        phoneError = findViewById(R.id.txt_input_nomor_hp_error);
        emailError = findViewById(R.id.txt_input_email_error);
        pinError = findViewById(R.id.txt_input_pin_error);
        nameError2 = findViewById(R.id.txt_input_nama_error);
        passwordError = findViewById(R.id.txt_input_password_error);
        referralError = findViewById(R.id.input_kode_reff_error);
        referralInput = findViewById(R.id.txt_input_kode_reff);
        referralLayout = findViewById(R.id.input_kode_reff);
        visitDaySpinner = findViewById(R.id.HariKunjungan);
        shopNameInput = findViewById(R.id.txt_input_nama_toko);
        shopNameLayout = findViewById(R.id.input_nama_toko);
        shopAddressInput = findViewById(R.id.txt_input_alamat_toko);
        shopAddressLayout = findViewById(R.id.input_alamat_toko);
        mapsLocationInput = findViewById(R.id.txt_input_lokasi_maps);
        mapsLocationLayout = findViewById(R.id.input_lokasi_maps);
        gpsAddressButton = findViewById(R.id.gps_alamat_toko);
        postalCodeInput = findViewById(R.id.txt_input_kode_pos);
        postalCodeLayout = findViewById(R.id.input_kode_pos);
        governmentInfo = findViewById(R.id.input_pemerintahan);
        kelurahanHeader = findViewById(R.id.header_kelurahan);
        kelurahanInput = findViewById(R.id.txt_input_kelurahan);
        kelurahanLayout = findViewById(R.id.input_kelurahan);
        kecamatanHeader = findViewById(R.id.header_kecamatan);
        kecamatanInput = findViewById(R.id.txt_input_kecamatan);
        kecamatanLayout = findViewById(R.id.input_kecamatan);
        kabupatenHeader = findViewById(R.id.header_kabupaten);
        kabupatenInput = findViewById(R.id.txt_input_kabupaten);
        kabupatenLayout = findViewById(R.id.input_kabupaten);
        provinsiInput = findViewById(R.id.txt_input_provinsi);
        provinsiLayout = findViewById(R.id.input_provinsi);
        termsCheckBox = findViewById(R.id.cb_syarat);
        termsAgreeText = findViewById(R.id.text_syarat_setuju);
        termsText = findViewById(R.id.text_syarat);
        andText = findViewById(R.id.text_dan);
        privacyText = findViewById(R.id.text_kebijakan);
        visitDayError = findViewById(R.id.input_kunjungan_text);

        // Both links open SyaratDanKetentuan with a title and a page link as extras.
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Registration.this, SyaratDanKetentuan.class);
                intent.putExtra("title", "Syarat Penggunaan");
                intent.putExtra("link", "https://www.shop-app.example/pages/terms-and-conditions");
                startActivity(intent);
            }
        });

        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Registration.this, SyaratDanKetentuan.class);
                intent.putExtra("title", "Kebijakan Privasi");
                intent.putExtra("link", "https://www.shop-app.example/pages/privacy-and-policy-idn");
                startActivity(intent);
            }
        });

        setupFocusListeners();

        // The GPS icon opens the map picker under 9002, which also fills the shop address.
        gpsAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMapsPicker();
            }
        });

        // Runs only while the user page's title is shown, judged by the title text rather than
        // pageStatus.
        emailInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Log.d("LOG", "status_page " + pageStatusCopy);
                Log.d("LOG", "isConnected gmail status_page " + pageStatusCopy );
                if (pageInfoTitle.getText().toString().equals("Informasi Pengguna")) {
                    try {
                        // Sign out first, then start the Google sign-in to pick the email
                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestIdToken(getString(R.string.default_web_client_id))
                                .requestEmail()
                                .build();
                        // Signing out first clears the cached account, so the sign-in intent shows
                        // the account chooser again; sign-in starts only after a successful
                        // sign-out.
                        final GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(v.getContext(), gso);
                        googleSignInClient.signOut().addOnCompleteListener((task) -> onSignOutResult(googleSignInClient, task));
                    } catch (Exception ex) {
                        Log.d("LOG", "error gmail");
                    }
                } else {
                    Log.d("LOG", "status_page " + pageStatusCopy);
                    Log.d("LOG", "isConnected gmail and not run gmail. status status_page is shop");
                }
            }

            private void onSignOutResult(GoogleSignInClient googleSignInClient, Task task) {
                if (task.isSuccessful()) {
                    Log.d("LOG", "User Logged out");
                    Intent signInIntent = googleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, 102);
                } else {
                    Log.d("LOG", "Sign out failed");
                }
            }
        });

        // Taps 1 to 4 open the shop map picker (9001); from the fifth tap the settings check runs
        // instead, and fetchLastLocation then writes "lat,lng" into the field.
        mapsLocationInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapsLocationLayout.setHelperText(mapsHint);
                mapsLocationLayout.setErrorEnabled(false);
                mapsClickCount++;
                Log.d("LOKASI", "countDataMapsKlick " + mapsClickCount);
                if (mapsClickCount >= 5) {
                    Log.d("LOKASI", "run settingRequest , count" + mapsClickCount);
                    requestLocationUpdates();
                } else {
                    Log.d("LOKASI", "run tokoPlace , count" + mapsClickCount);
                    openShopMapsPicker();
                }
            }
        });

        // Opens the postal-code picker under 1199 with the current postal code; its result fills
        // the region fields and shows the shop page.
        postalCodeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postalCodeLayout.setHelperText(postalHint);
                postalCodeLayout.setErrorEnabled(false);
                Log.d("POSTALCODE", " kodePosRegistration " + postalCode);
                Intent intent = new Intent(Registration.this, RegistrationPostalCode.class);
                intent.putExtra("kodepos", postalCode);
                intent.putExtra("registration", "YA");
                startActivityForResult(intent, 1199);
            }
        });

        backButton = findViewById(R.id.btn_back);
        nextButton = findViewById(R.id.btn_next);
        skipButton = findViewById(R.id.btn_skip);

        backButton.setText("Masuk");
        // The skip button starts hidden, and both back paths hide it again.
        skipButton.setVisibility(View.GONE);

        // Asks for confirmation before registering without the shop form.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(Registration.this).create();
                alertDialog.setTitle("Informasi Toko");
                alertDialog.setMessage("Anda yakin melewati formulir Informasi Toko?\n dan setuju Anda pengguna pribadi yang tidak memiliki");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        registerSkippingShop();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        // Behaves like onBackPressed, but also resets pageStatusCopy when leaving the shop page.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageStatus.equals("user")) {
                    if (emailInput.getText().length() > 5) {
                        Log.d("REG", "BACK");
                        AlertDialog alertDialog = new AlertDialog.Builder(Registration.this).create();
                        alertDialog.setTitle("Batalkan Pendaftaran");
                        alertDialog.setMessage("Apakah Anda ingin membatalkan pendaftaran?");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Registration.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    } else {
                        Intent intent = new Intent(Registration.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else if (pageStatus.equals("shop")) {
                    pageStatus = "user";
                    pageStatusCopy = "user";
                    titleText.setText("PENDAFTARAN");
                    pageInfoTitle.setText("Informasi Pengguna");
                    pageInfoText.setText(userInfoText);
                    userFormLayout.setVisibility(View.VISIBLE);
                    skipButton.setVisibility(View.GONE);
                    shopFormLayout.setVisibility(View.GONE);
                    progressBar.setProgress(28);
                    termsCheckBox.setVisibility(View.GONE);
                    termsAgreeText.setVisibility(View.GONE);
                    termsText.setVisibility(View.GONE);
                    andText.setVisibility(View.GONE);
                    privacyText.setVisibility(View.GONE);
                    nextButton.setText("Berikutnya");
                    backButton.setText("Masuk");
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint({"ResourceAsColor", "ResourceType"})
            @Override
            public void onClick(View v) {
                Log.d("LOKASI", "NO 1 " + pageStatus + " " + latitude + " " + longitude);
                // The placeholder "Hari Kunjungan" raises the day error on either page; on the
                // user page it also blocks sending further down.
                selectedVisitDay = visitDaySpinner.getSelectedItem().toString();
                if (selectedVisitDay.equals("Hari Kunjungan")) {
                    visitDayError.setText("Harap pilih hari kunjungan");
                    visitDayError.setVisibility(View.VISIBLE);
                } else {
                    visitDayError.setVisibility(View.GONE);
                }

                if (pageStatus.equals("user")) {
                    // The empty checks below flag every empty field at once; the chain after the
                    // phone check then stops at the first failing rule.
                    phoneText = phoneInput.getText().toString();
                    emailText = emailInput.getText().toString();
                    nameText = nameInput.getText().toString();
                    referralText = referralInput.getText().toString();
                    passwordText = passwordInput.getText().toString();
                    pinText = pinInput.getText().toString();

                    if (phoneText.equals("")) {
                        phoneError.setText(emptyError);
                        phoneError.setVisibility(View.VISIBLE);
                    }
                    if (emailText.equals("")) {
                        emailError.setText(emptyError);
                        emailError.setVisibility(View.VISIBLE);
                    }
                    // The referral code must be exactly 6 characters.
                    if (referralText.equals("") || referralText.length() != 6) {
                        referralError.setText(emptyError);
                        referralError.setVisibility(View.VISIBLE);
                    }
                    if (nameText.equals("")) {
                        nameError2.setText(emptyError);
                        nameError2.setVisibility(View.VISIBLE);
                    }
                    if (passwordText.equals("")) {
                        passwordError.setText(emptyError);
                        passwordError.setVisibility(View.VISIBLE);
                    }
                    if (pinText.equals("")) {
                        pinError.setText(emptyError);
                        pinError.setVisibility(View.VISIBLE);
                    }
                    // Input made only of letters, dots, question marks or spaces, including an
                    // empty string, is rejected; any other character lets the number continue.
                    if (phoneText.matches("[a-zA-Z.? ]*")) {
                        if (phoneText.equals("")) {
                            phoneError.setText(emptyError);
                            phoneError.setVisibility(View.VISIBLE);
                        } else {
                            phoneError.setText(emptyError);
                            phoneError.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Example: "0812345678" gives localNumber "812345678" and phoneIntl
                        // "62812345678". It is computed before the leading digit is checked, and a
                        // number not starting with 0 gets an error instead of being sent.
                        int len = phoneText.length();
                        String localNumber = phoneText.substring(1, len);
                        String firstZero = phoneText.substring(0, 1);
                        // Replace the leading 0 with the country code
                        phoneIntl = "62" + localNumber;
                        if (firstZero.equals("0")) {
                            // Order of checks: password of exactly 6, PIN of exactly 4, non-empty
                            // email, referral of exactly 6; the first failure shows its error and
                            // nothing is sent.
                            if ((passwordText.length() != 6)) {
                                passwordError.setText(emptyError);
                                passwordError.setVisibility(View.VISIBLE);
                            } else if ((pinText.length() != 4)) {
                                pinError.setText(emptyError);
                                pinError.setVisibility(View.VISIBLE);
                            } else if (emailText.equals("")) {
                                emailError.setText(emptyError);
                                emailError.setVisibility(View.VISIBLE);
                            } else if (referralText.equals("") || referralText.length() != 6) {
                                referralError.setText(emptyError);
                                referralError.setVisibility(View.VISIBLE);
                            } else {
                                selectedVisitDay = visitDaySpinner.getSelectedItem().toString();
                                if (!selectedVisitDay.equals("Hari Kunjungan")) {
                                    // Maps day names to codes 1 to 7; an unknown label returns
                                    // without sending.
                                    if (selectedVisitDay.equals("Senin")) {
                                        visitDayCode = "1";
                                    } else if (selectedVisitDay.equals("Selasa")) {
                                        visitDayCode = "2";
                                    } else if (selectedVisitDay.equals("Rabu")) {
                                        visitDayCode = "3";
                                    } else if (selectedVisitDay.equals("Kamis")) {
                                        visitDayCode = "4";
                                    } else if (selectedVisitDay.equals("Jumat")) {
                                        visitDayCode = "5";
                                    } else if (selectedVisitDay.equals("Sabtu")) {
                                        visitDayCode = "6";
                                    } else if (selectedVisitDay.equals("Minggu")) {
                                        visitDayCode = "7";
                                    } else {
                                        return;
                                    }
                                    prepareSubmit();
                                } else {
                                    visitDayCode = "0";
                                    appHelper.showTitledAlert("Pendaftaran", "Silahkan Pilih Hari Kunjungan");
                                }
                            }
                        } else {
                            phoneError.setText(emptyError);
                            phoneError.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (pageStatus.equals("shop")) {
                    // The shop branch reads the four shop fields fresh on each press.
                    shopName = shopNameInput.getText().toString();
                    shopAddress = shopAddressInput.getText().toString();
                    mapsLocationText = mapsLocationInput.getText().toString();
                    shopPostalCode = postalCodeInput.getText().toString();
                    mapsLocationCopy = mapsLocationText;

                    if (shopName.equals("")) {
                        shopNameLayout.setHelperText(null);
                        shopNameLayout.setErrorEnabled(true);
                        shopNameLayout.setError(emptyError);
                    }
                    if (shopAddress.equals("")) {
                        shopAddressLayout.setHelperText(null);
                        shopAddressLayout.setErrorEnabled(true);
                        shopAddressLayout.setError(emptyError);
                    }
                    if (shopPostalCode.equals("")) {
                        postalCodeLayout.setHelperText(null);
                        postalCodeLayout.setErrorEnabled(true);
                        postalCodeLayout.setError(emptyError);
                    }
                    // Name, address and postal code each need more than one character; "1" as a
                    // postal code stops here.
                    if (!(shopName.length() > 1)) {
                        appHelper.showTitledAlert("Pendaftaran", "Data Tidak Lengkap");
                    } else if (!(shopAddress.length() > 1)) {
                        appHelper.showTitledAlert("Pendaftaran", "Data Tidak Lengkap");
                    } else if (!(shopPostalCode.length() > 1)) {
                        appHelper.showTitledAlert("Pendaftaran", "Data Tidak Lengkap");
                    } else if (mapsLocationText.equals("") && locationRetryCount >= 3) {
                        requestLocationUpdates();
                        checkGpsThenRegister();
                    } else if (mapsLocationText.length() > 1) {
                        checkGpsThenRegister();
                    } else if (locationRetryCount >= 3) {
                        checkGpsThenRegister();
                    } else {
                        // Below three prompts the field shows an error and the prompt, which
                        // increments locationRetryCount.
                        mapsLocationLayout.setHelperText(null);
                        mapsLocationLayout.setErrorEnabled(true);
                        mapsLocationLayout.setError(emptyError);
                        showLocationDialog();
                    }
                } else {
                    // Unreachable with the values pageStatus takes here; only logged.
                    Log.d(logTag, "ERROR " + pageStatus);
                }
            }
        });
        // Assigned last in onCreate; adjustProgress and both back paths dereference it.
        progressBar = findViewById(R.id.progressBar);
        progressBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        progressBar.setProgress(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The sign-in client is rebuilt on each start with default_web_client_id.
        Registration.activeInstance = this;
        signInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build());
    }

    @Override
    protected void onStop() {
        // requestLocationUpdates connects the client again when it is next needed.
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatch threads with the activity.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        // Cleared only when the static still points at this instance.
        if (Registration.activeInstance == this) {
            Registration.activeInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores coordinates and saves them to "RegistrationData" like fetchLastLocation, but
        // never writes them into the map field.
        changedLocation = location;
        Log.d("LOKASI", "onLocationChanged Latitude: " + String.valueOf(changedLocation.getLatitude()));
        Log.d("LOKASI", "onLocationChanged Longitude: " + String.valueOf(changedLocation.getLongitude()));
        latitude = String.valueOf(changedLocation.getLatitude());
        longitude = String.valueOf(changedLocation.getLongitude());
        SharedPreferences sharedPreferences = getSharedPreferences("RegistrationData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("latitude", latitude);
        editor.putString("longitude", longitude);
        editor.commit();
    }

    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        try {
            // Only the switch from unsubscribed to subscribed saves the new player id under
            // "regId" in "MerchantInfo"; any exception is logged and ignored.
            if (!stateChanges.getFrom().isSubscribed() && stateChanges.getTo().isSubscribed()) {
                String playerId = stateChanges.getTo().getUserId();
                Log.i("REGID", "UPDATE ID onOSPermissionChanged PLAYER ID : " + playerId);
                oneSignalIdUpdated = true;
                SharedPreferences pref = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("regId", playerId);
                editor.commit();
            }
            Log.i("REGID", "UPDATE ID onOSPermissionChanged : " + stateChanges);
        } catch (Exception ex) {
            Log.i("REGID", "UPDATE ID onOSPermissionChanged ERROR ");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 101 comes from fetchLastLocation's request for fine location; a grant runs the
            // read again.
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLastLocation();
                }
                break;
            // Code 1 comes from requestLocationPermission. Both entries must be granted; otherwise
            // the dialog's "Izinkan" asks again, so this can repeat until the user grants or picks
            // "Lewati".
            case 1:
                if (grantResults.length > 0) {
                    boolean location_fine = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean location_coarse = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (location_fine && location_coarse) {
                        Toast.makeText(Registration.this, "Terima Kasih Telah Mengijinkan Akses GPS", Toast.LENGTH_SHORT).show();
                        fetchLastLocation();

                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(Registration.this).create();
                        alertDialog.setTitle("Akses GPS");
                        alertDialog.setMessage("Aplikasi membutuhan akses GPS. Anda harus mengijinkan aplikasi untuk mengakses GPS, cara manual silahkan ke Menu Setting -> Manajer Aplikasi -> BERSAMA dan perbolehkan semua permission yang dibutuhkan BERSAMA");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Izinkan", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                requestLocationPermission();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Lewati", new DialogInterface.OnClickListener() {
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
}
