/*
 * Collects the shop step of a merchant registration and submits the whole registration to the
 * server. Shop name and address are typed in, the region is chosen one level at a time (province,
 * city, district, village with postal code) through GetGovernmentData, and the shop's map point
 * comes from a PlacePicker. On connect, the Google API client checks location settings and then
 * reads the last known device location. Location results and the earlier registration steps meet
 * in the "RegistrationData" preferences, which the submit button reads before the terms dialog and
 * the background upload. On a successful upload the stored data is reset, the phone is saved for
 * login and LoginActivity opens.
 */
package lpi.myboss.Register;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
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
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

import lpi.myboss.Login.LoginActivity;
import lpi.myboss.R;

import app.network.HttpFormRequest;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

public class RegisterSecondStepShopActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /* Database Values*/
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    private DataSyncHelper dataHelper;
    GoogleApiClient apiClient;
    LocationRequest locationRequest;
    String currentLatitude, currentLongitude;
    Location currentLocation;
    /**
     * Submission endpoint, built from MerchantHelper.registerUrl and handed to HttpFormRequest in
     * SubmitRegistrationTask.
     */
    final String baseUrl = MerchantHelper.replaceBaseUrl(RegisterSecondStepShopActivity.this, MerchantHelper.registerUrl);

    // Deklarasi. place, id place placepicker
    int shopPlaceRequestCode = 1123;
    /**
     * Request codes that tell the PlacePicker results apart in onActivityResult; they must differ
     * from 1000 and 1011, which onActivityResult also routes on.
     */
    int custPlaceRequestCode = 1124;

    /**
     * Supplies the IMEI and SIM serial values sent in the registration form.
     */
    MerchantHelper deviceInfo;
    /**
     * Fused location client used by fetchLastLocation; assigned in onCreate after the API client
     * starts connecting.
     */
    private FusedLocationProviderClient locationClient;

    private Button thirdStepButton;
    private EditText shopNameInput, shopAddressInput,custAddressInput;
    private EditText mapsInput;
    private Location lastLocation;


    CheckBox maleCheckBox, femaleCheckBox;

    ImageView homePlaceImage, shopPlaceImage;
    /**
     * Show the coordinates of the shop place picked in the PlacePicker.
     */
    TextView latitudeLabel, longitudeLabel;

    // Data Profile
    String name, phone, email
            , merchantAddress, birthPlace, birthDate, gender
            , genderLabel = "L/P"
            , shopAddress, shopName, password, ktpNumber, npwpNumber
            , provinceId, cityId, districtId, villageId
            , codeFirst = "00", codeSecond = "00", codeThird = "00"
            , latitude = "NULL", longitude = "NULL"
            , shopNameValue, shopAddressValue,mapsValue, pin
            , userPhone, userPassword, ktpFile, npwpFile, selfieFile, shopFile, signatureFile, profileFile, simcardValid
            , selectedPostalCode, postalCode, provinceName, cityName, districtName, villageName, provinceCode, cityCode, districtCode, villageCode;


    // Post Data
    String registrationId = "null";

    // Loading Activity
    Dialog loadingDialog;

    // Terms and Condition dialog
    android.app.AlertDialog.Builder termsDialogBuilder;

    // Layout Inflater
    LayoutInflater inflater;
    View termsView;
    /**
     * Region fields are made non-focusable in onCreate, so a tap reaches their click listeners
     * instead of opening the keyboard.
     */
    EditText postalCodeInput, provinceInput, cityInput, districtInput, villageInput;

    // GToken
    String gToken;

    /**
     * Reads the device's last known location and stores it under the "latitude"/"longitude"
     * preference keys, which loadRegistrationData later reads for submission. The permission
     * branch is taken only when both fine and coarse location are denied; holding either one is
     * enough to query the client.
     */
    private void fetchLastLocation() {
        if (
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

            // Runtime permission requests exist only from Android M, so on older versions this
            // branch does nothing; its answer comes back to onRequestPermissionsResult with code
            // 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        } else {
            // The result arrives asynchronously, tied to this activity so the listener is dropped
            // when it stops.
            locationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        lastLocation = task.getResult();
                        currentLatitude = String.valueOf(lastLocation.getLatitude());
                        currentLongitude = String.valueOf(lastLocation.getLongitude());
                        Log.d("LOKASI", currentLatitude + ',' + currentLongitude);

                        // Stored in preferences rather than in the latitude/longitude fields, so
                        // the value reaches the request only when loadRegistrationData reloads it;
                        // a later PlacePicker result or onLocationChanged writes the same keys and
                        // whichever runs last wins.
                        SharedPreferences registrationPattern = getSharedPreferences("RegistrationData", MODE_PRIVATE);
                        SharedPreferences.Editor registrationEditor = registrationPattern.edit();
                        registrationEditor.putString("latitude", currentLatitude);
                        registrationEditor.putString("longitude", currentLongitude);
                        registrationEditor.commit();

                    } else {
                        // A failed or empty lookup stores nothing, so the preferences keep their
                        // previous value, "NULL" if none was ever written.
                        Log.e("LOKASI", "no location detected");
                        Log.w("LOKASI", "getLastLocation:exception", task.getException());
                        Log.d("LOKASI", "0,0");

                    }
                }
            });
        }
    }

    /**
     * Pulls the earlier steps' answers from preferences, using "NULL" for any missing key, then
     * opens the terms dialog. It must run after the submit button has filled shopNameValue and
     * shopAddressValue, because it copies them into the fields the request sends.
     */
    private void loadRegistrationData() {
        SharedPreferences registrationPattern = getSharedPreferences("RegistrationData", MODE_PRIVATE);

        password = registrationPattern.getString("password", "NULL");
        pin = registrationPattern.getString("pin", "NULL");
        ktpNumber = registrationPattern.getString("noktp", "NULL");
        npwpNumber = registrationPattern.getString("nonpwp", "NULL");

        name = registrationPattern.getString("nama", "NULL");
        birthPlace = registrationPattern.getString("tempatlahir", "NULL");
        birthDate = registrationPattern.getString("tanggallahir", "NULL");
        gender = registrationPattern.getString("jeniskelamin", "NULL");

        merchantAddress = registrationPattern.getString("alamatmerchant", "NULL");

        // Shop name and address come from the current screen, not from preferences.
        shopName = shopNameValue;
        shopAddress = shopAddressValue;

        email = registrationPattern.getString("email", "NULL");
        phone = registrationPattern.getString("hp", "NULL");

        // These coordinates decide the terms dialog's branch: "NULL" here sends the user through
        // the GPS prompt before submitting.
        latitude = registrationPattern.getString("latitude", "NULL");
        longitude = registrationPattern.getString("longitude", "NULL");

        ktpFile = registrationPattern.getString("fileKtp", "NULL");
        npwpFile = registrationPattern.getString("fileNpwp", "NULL");
        selfieFile = registrationPattern.getString("fileSelfie", "NULL");
        shopFile = registrationPattern.getString("fileToko", "NULL");
        signatureFile = registrationPattern.getString("fileTtd", "NULL");
        profileFile = registrationPattern.getString("fileProfile", "NULL");

        simcardValid = registrationPattern.getString("is_simcard_valid", "NULL");
        // Replaces the "NULL" set in onCreate with whatever value is stored.
        gToken = registrationPattern.getString("gtoken", "NULL");

        // Showing the terms dialog is the only way to reach submission, so the dialog appears only
        // after the button's validation passes.
        showTermsDialog();
    }

    /**
     * Asks for coarse then fine location with request code 1, the same code fetchLastLocation
     * uses, so both answers go through the same case in onRequestPermissionsResult.
     */
    private void requestLocationPermissions() {
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    /**
     * Sends the registration as a form request off the main thread. onPreExecute shows a blocking
     * loading dialog, doInBackground posts the fields, and onPostExecute dismisses the dialog on
     * each of its paths or passes the response to handleSubmitResponse.
     */
    private class SubmitRegistrationTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Kept in fields so finishRegistration can pass the phone and password on to the login
            // screen after success.
            userPhone = phone;
            userPassword = password;

            // registrationId is built in onCreate as the merchant "idm" value plus a random UUID,
            // so each activity instance sends a different key.
            String key = registrationId;
            String url = baseUrl;

            String response = null;

            try {
                // Each value is added as a form field below; a field left null by
                // loadRegistrationData or the button handler is passed through as is.
                HttpFormRequest request = new HttpFormRequest(url, key, "data", false);
                request.addFormField("custName", name);
                request.addFormField("custEmail", email);
                request.addFormField("custNoHp", phone);
                request.addFormField("custAddress", merchantAddress);
                request.addFormField("custBirthPlace", birthPlace);
                request.addFormField("custBirthDate", birthDate);
                request.addFormField("custNoKtp", ktpNumber);
                request.addFormField("custNoNpwp", npwpNumber);
                request.addFormField("custPassword", password);
                request.addFormField("custPin", pin);

                request.addFormField("shopName", shopName);
                request.addFormField("shopAddress", shopAddress);

                // Device identifiers are read from MerchantHelper at send time, on the background
                // thread.
                request.addFormField("custImei", deviceInfo.getImei());
                request.addFormField("latitude", latitude);
                request.addFormField("longitude", longitude);

                // Photo fields carry the literal text "null" rather than the file values read in
                // loadRegistrationData.
                request.addFormField("fotoKtp", "null");
                request.addFormField("fotoSelfie", "null");
                request.addFormField("fotoTtd", "null");
                request.addFormField("fotoNpwp", "null");
                request.addFormField("fotoToko", "null");
                request.addFormField("fotoProfile", "null");

                // Postal code comes from the field text and the region codes from the ids returned
                // by GetGovernmentData, copied at button press.
                request.addFormField("kodePos", postalCode);
                request.addFormField("kodeProvinsi", provinceCode);
                request.addFormField("kodeKabKota", cityCode);
                request.addFormField("kodeKecamatan", districtCode);
                request.addFormField("kodeKelurahan", villageCode);
                request.addFormField("kodeKelamin", gender);
                request.addFormField("dtcsi", deviceInfo.getSimSerial());
                request.addFormField("is_simcard_valid", simcardValid);
                request.addFormField("gtoken", gToken);


                // An IOException here is only logged, leaving response null, which onPostExecute
                // reports as "Gagal Register".
                response = request.finish();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A null result means the request threw or returned nothing; the loading dialog must
            // be dismissed because it cannot be cancelled by the user.
            if (result == null) {
                loadingDialog.dismiss();
                Toast.makeText(RegisterSecondStepShopActivity.this, "Gagal Register", Toast.LENGTH_LONG).show();
                return;
            }

            // Any response whose text contains "ERR" anywhere takes this path and shows the
            // server's "message" field; if that JSON cannot be parsed, nothing is shown beyond the
            // dismissed dialog.
            if (result.contains("ERR")) {
                loadingDialog.dismiss();
                Log.d("ERR_STATUS", result);
                JSONObject jsonObj = null;
                String json = result;
                try {
                    jsonObj = new JSONObject(json);
                    String errorMessage = jsonObj.getString("message");
                    Toast.makeText(RegisterSecondStepShopActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            } else {

                // Responses without "ERR" are parsed for their "status" field to tell success from
                // other outcomes.
                handleSubmitResponse(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LayoutInflater inflater = LayoutInflater.from(RegisterSecondStepShopActivity.this);
            View view = inflater.inflate(R.layout.pls_loading, null);

            // Dialog is created here on the main thread so doInBackground never touches views.
            loadingDialog = new Dialog(RegisterSecondStepShopActivity.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(view);

            ImageView loadingImage = (ImageView) view.findViewById(R.id.siapboss);
            loadingImage.setImageResource(R.drawable.siapboss_reg);

            // Not cancelable by back press or outside touch, so the user cannot leave while the
            // upload runs; each result path must dismiss it.
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    /**
     * Interprets a server reply that had no "ERR" text. Unparseable JSON gives "Gagal Register",
     * status "OK" finishes registration, and any other status shows either the server message or
     * the generic failure toast.
     */
    private void handleSubmitResponse(String result) {
        JSONObject jsonObj = null;
        String json = result;
        try {
            // A non-JSON body, for example an HTML error page, fails here and is reported as a
            // failed registration.
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            loadingDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Gagal Register", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            String status = jsonObj.getString("status");
            // The status must equal "OK" exactly; "ok" or "Ok" falls to the generic failure
            // branch.
            if (status.equals("OK")) {

                Toast.makeText(this, "Data successfully sent.", Toast.LENGTH_LONG).show();
                // Any exception from dismissing the dialog or from finishRegistration is
                // swallowed, so the user then stays on this screen with no message beyond the
                // success toast.
                try {
                    loadingDialog.dismiss();
                    finishRegistration();
                } catch (Exception e) {
                }
            } else {
                if (status.equals("ERR")) {
                    String errorMessage = jsonObj.getString("message");
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                    loadingDialog.dismiss();


                } else {
                    // Unknown status values, for example "PENDING", also count as failure.
                    loadingDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Gagal Register", Toast.LENGTH_LONG).show();

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Resets the registration preferences by writing "NULL" instead of removing keys. Because
     * every reader in this class uses "NULL" as its default, a cleared key and a missing key read
     * the same.
     */
    private void clearRegistrationData() {
        SharedPreferences registrationPattern = getSharedPreferences("RegistrationData", MODE_PRIVATE);
        SharedPreferences.Editor registrationEditor = registrationPattern.edit();

        // Covers the keys written by earlier steps, including "namatoko" and "alamattoko", which
        // this class never reads.
        registrationEditor.putString("email", "NULL");
        registrationEditor.putString("hp", "NULL");
        registrationEditor.putString("password", "NULL");

        registrationEditor.putString("nama", "NULL");
        registrationEditor.putString("tempatlahir", "NULL");
        registrationEditor.putString("tanggallahir", "NULL");
        registrationEditor.putString("noktp", "NULL");
        registrationEditor.putString("pin", "NULL");

        registrationEditor.putString("alamatmerchant", "NULL");

        registrationEditor.putString("namatoko", "NULL");
        registrationEditor.putString("alamattoko", "NULL");

        registrationEditor.putString("latitude", "NULL");
        registrationEditor.putString("longitude", "NULL");

        registrationEditor.putString("fileKtp", "NULL");
        registrationEditor.putString("fileNpwp", "NULL");
        registrationEditor.putString("fileSelfie", "NULL");
        registrationEditor.putString("fileToko", "NULL");
        registrationEditor.putString("fileTtd", "NULL");
        registrationEditor.putString("fileProfile", "NULL");
        registrationEditor.putString("is_simcard_valid", "NULL");
        registrationEditor.putString("nonpwp", "NULL");
        registrationEditor.putString("jeniskelamin", "NULL");
        registrationEditor.putString("gtoken", "NULL");

        registrationEditor.commit();
    }

    // Handler untuk permission error
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is used by both fetchLastLocation and requestLocationPermissions.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    Log.d("LOKASI", grantResults.toString());
                    boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // The two request sites list fine and coarse location in opposite orders, so
                    // index 0 and 1 do not always mean the same permission; the OR below makes
                    // either grant enough.
                    boolean coarseLocationAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    // With a grant the location is fetched right away rather than waiting for
                    // another settings check.
                    if (locationAccepted || coarseLocationAccepted) {
                        Toast.makeText(this, "Terima Kasih Telah Mengijinkan Akses GPS", Toast.LENGTH_SHORT).show();
                        fetchLastLocation();
                    } else {
                        // Denial shows a dialog whose "Izinkan" button asks again, looping through
                        // this handler until the user grants or picks "Lewati".
                        AlertDialog dialogPermission = new AlertDialog.Builder(RegisterSecondStepShopActivity.this).create();
                        dialogPermission.setTitle("Akses GPS");
                        dialogPermission.setMessage("Aplikasi membutuhan akses GPS. Anda harus mengijinkan aplikasi untuk mengakses GPS, cara manual silahkan ke Menu Setting -> Manajer Aplikasi -> BERSAMA dan perbolehkan semua permission yang dibutuhkan BERSAMA");
                        dialogPermission.setButton(DialogInterface.BUTTON_POSITIVE, "Izinkan", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                RegisterSecondStepShopActivity.this.requestLocationPermissions();
                            }
                        });
                        dialogPermission.setButton(DialogInterface.BUTTON_NEGATIVE, "Lewati", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                        dialogPermission.show();
                    }
                } else {
                    // An empty results array is what Android delivers when the request is
                    // interrupted, so nothing is granted or retried.
                    Log.d("LOKASI", "PERMISSION DENIED");
                }
        }
    }

    /**
     * Launches the PlacePicker for the shop location; its result comes back under
     * shopPlaceRequestCode.
     */
    private void openPlaceAutocomplete() {
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        try {
            startActivityForResult(builder.build(RegisterSecondStepShopActivity.this), shopPlaceRequestCode);
        } catch (GooglePlayServicesRepairableException e) {
            // Both Play services exceptions show the same dialog, whose OK button opens the Play
            // Store page for Google Play services.
            e.printStackTrace();
            AlertDialog dialogGoogle = new AlertDialog.Builder(RegisterSecondStepShopActivity.this).create();
            dialogGoogle.setTitle("Update");
            dialogGoogle.setMessage("Silahkan update Google Play Service untuk menggunakan fitur ini");
            dialogGoogle.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
                    RegisterSecondStepShopActivity.this.startActivity(i);
                }
            });
            dialogGoogle.show();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            AlertDialog dialogGoogle = new AlertDialog.Builder(RegisterSecondStepShopActivity.this).create();
            dialogGoogle.setTitle("Update");
            dialogGoogle.setMessage("Silahkan update Google Play Service untuk menggunakan fitur ini");
            dialogGoogle.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
                    RegisterSecondStepShopActivity.this.startActivity(i);
                }
            });
            dialogGoogle.show();
        }
    }

    // Api Client
    private void buildApiClient() {
        // Registers this activity for connection callbacks; once connected, onConnected starts the
        // location-settings check.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        if (apiClient != null)
            apiClient.connect();
    }

    /**
     * Completes a successful registration: clears stored data, saves the phone under "userHp" in
     * "dataLogin", opens the login screen and closes this one.
     */
    private void finishRegistration() {
        clearRegistrationData();

        // Saved in a separate preferences file, so it survives the clear of "RegistrationData"
        // just above.
        SharedPreferences loginPattern = getSharedPreferences("dataLogin", MODE_PRIVATE);
        SharedPreferences.Editor loginEditor = loginPattern.edit();
        loginEditor.putString("userHp", userPhone);
        loginEditor.commit();

        int _session_len = userPhone.length();
        userPhone.substring(2, _session_len);

        // Login receives the phone and password so the new account can sign in without retyping.
        Intent intent = new Intent(RegisterSecondStepShopActivity.this, LoginActivity.class);
        intent.putExtra("userHp", userPhone);
        intent.putExtra("userPassword", userPassword);
        int i_status = 909;
        startActivityForResult(intent, i_status);
        // The caller of this activity gets result code 909 with the same login intent, and finish
        // removes this screen from the back stack.
        setResult(i_status, intent);
        finish();
    }

    /**
     * Shows the terms dialog with a clickable link; agreeing submits at once when stored
     * coordinates exist, or first offers to turn on GPS.
     */
    private void showTermsDialog() {
        termsDialogBuilder = new AlertDialog.Builder(RegisterSecondStepShopActivity.this);
        inflater = getLayoutInflater();
        termsView = inflater.inflate(R.layout.pernyataan, null);

        termsDialogBuilder.setCancelable(true);
        termsDialogBuilder.setTitle("Syarat dan Ketentuan!");

        TextView agreeMessage = (TextView) termsView.findViewById(R.id.text);
        // LinkMovementMethod makes the anchor in the HTML text open when tapped.
        agreeMessage.setMovementMethod(LinkMovementMethod.getInstance());
        agreeMessage.setText(Html.fromHtml("<font color=\"black\">Dengan mendaftar saya telah menyetujui </font> <font color=\"blue\"><a href=http://www.terms.example/>Syarat dan Ketentuan</a></font>"));
        termsDialogBuilder.setView(termsView);

        termsDialogBuilder.setPositiveButton("SETUJU", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("LOKASI", latitude + "/" + longitude);
                // Coordinates count as present only when neither is null, "null" or "NULL".
                // Example: stored "-6.2" and "106.8" submit directly, while the default "NULL"
                // falls through to the GPS prompt.
                if (!latitude.equals("null") && !longitude.equals("null")) {
                    if (latitude != null && longitude != null && !latitude.equals("NULL") && !longitude.equals("NULL")) {
                        new SubmitRegistrationTask().execute();
                        return;
                    }
                }

                // Set to lowercase "null" so a submission through "Lewati" sends that text as the
                // coordinates.
                latitude = "null";
                longitude = "null";

                AlertDialog.Builder gpsDialogBuilder = new AlertDialog.Builder(RegisterSecondStepShopActivity.this);
                gpsDialogBuilder.setCancelable(false);
                gpsDialogBuilder.setTitle("Aktifkan GPS")
                        .setMessage("GPS Anda tidak aktif.\nSilahkan aktifkan GPS Anda untuk registrasi")
                        .setPositiveButton("Pengaturan", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("Lewati", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Skipping submits without a location; "Pengaturan" only opens
                                // system settings and does not submit.
                                new SubmitRegistrationTask().execute();
                            }
                        });
                gpsDialogBuilder.show();


            }
        });

        // Cancelling closes the dialog without submitting; pressing the button again repeats
        // validation and shows a new dialog.
        termsDialogBuilder.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        termsDialogBuilder.show();
    }

    /**
     * Asks Play services whether current settings allow high-accuracy location. On success the
     * last location is fetched; if a change is needed the system dialog opens with request code
     * 1000, which onActivityResult handles. Other status codes are ignored.
     */
    public void checkLocationSettings() {
        locationRequest = new LocationRequest();
        // 10000 ms update interval and 1000 ms fastest interval describe the request checked
        // against device settings; this code does not subscribe to updates with it.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder locationSettingsBuilder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);


        LocationServices.SettingsApi
                .checkLocationSettings(apiClient, locationSettingsBuilder.build())
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(LocationSettingsResult locationSettingsResult) {
                        Status status = locationSettingsResult.getStatus();
                        switch (status.getStatusCode()) {
                            // Settings already fit, so the last known location can be read now.
                            case LocationSettingsStatusCodes.SUCCESS:
                                fetchLastLocation();
                                break;

                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    // The user's choice in the system dialog returns to
                                    // onActivityResult with code 1000; a send failure is ignored.
                                    status.startResolutionForResult(RegisterSecondStepShopActivity.this, 1000);
                                } catch (IntentSender.SendIntentException e) {
                                }
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1011 is the region picker; its result code tells which level was chosen: 1012
        // province, 1013 city, 1014 district, 1015 village.
        if (requestCode == 1011) {
            String s_prov_id = "";
            String s_prov_name = "";
            String s_kota_id = "";
            String s_kota_name = "";
            String s_kec_id = "";
            String s_kec_name = "";
            String s_kel_id = "";
            String s_kel_name = "";

            // Choosing a level clears that level and every level below it, plus the postal code,
            // so stale lower choices cannot survive. Example: picking a new city after a full
            // selection empties city, district, village and postal code, leaving only the
            // province.
            if (resultCode == 1012) {
                provinceInput.setText("");
                cityInput.setText("");
                districtInput.setText("");
                villageInput.setText("");

                provinceId = null;
                cityId = null;
                districtId = null;
                villageId = null;
                postalCodeInput.setText("");
                selectedPostalCode = null;

                s_prov_id = data.getStringExtra("s_prov_id");
                provinceId = s_prov_id;
                s_prov_name = data.getStringExtra("s_prov_name");
                // append on a just-cleared field behaves like setText.
                provinceInput.append(s_prov_name);
            } else if (resultCode == 1013) {
                cityInput.setText("");
                districtInput.setText("");
                villageInput.setText("");

                cityId = null;
                districtId = null;
                villageId = null;
                postalCodeInput.setText("");
                selectedPostalCode = null;


                s_kota_id = data.getStringExtra("s_kota_id");
                cityId = s_kota_id;
                s_kota_name = data.getStringExtra("s_kota_name");
                cityInput.append(s_kota_name);
            } else if (resultCode == 1014) {
                districtInput.setText("");
                villageInput.setText("");

                districtId = null;
                villageId = null;
                postalCodeInput.setText("");
                selectedPostalCode = null;

                s_kec_id = data.getStringExtra("s_kec_id");
                districtId = s_kec_id;
                s_kec_name = data.getStringExtra("s_kec_name");
                districtInput.append(s_kec_name);
            } else if (resultCode == 1015) {
                villageInput.setText("");
                villageId = null;


                postalCodeInput.setText("");
                selectedPostalCode = null;

                s_kel_id = data.getStringExtra("s_kel_id");
                villageId = s_kel_id;

                s_kel_name = data.getStringExtra("s_kel_name");
                // Only the village result carries a postal code, so the postal field is filled at
                // this last level only.
                selectedPostalCode = data.getStringExtra("s_postalcode");

                postalCodeInput.append(selectedPostalCode);
                villageInput.append(s_kel_name);
            }

        }
        // Handle Shop Place
        else if (requestCode == shopPlaceRequestCode) {

            // A cancelled picker leaves the previous map address and coordinates unchanged.
            if (resultCode == RESULT_OK) {
                Place place = PlacePicker.getPlace(data, this);
                String details = String.format("Place: %s \nAlamat: %s \nLatlng %s \n", place.getName(), place.getAddress(), place.getLatLng().latitude + " " + place.getLatLng().longitude);
                Log.d("PLACE", "TOKO : " + details);


                mapsInput.setText(place.getAddress());
                latitude = String.valueOf(place.getLatLng().latitude);
                longitude = String.valueOf(place.getLatLng().longitude);

                SharedPreferences registrationPattern = getSharedPreferences("RegistrationData", MODE_PRIVATE);
                SharedPreferences.Editor registrationEditor = registrationPattern.edit();
                latitudeLabel.setText(latitude);
                longitudeLabel.setText(longitude);
                // Written to preferences too, since loadRegistrationData reloads latitude and
                // longitude from there before submitting.
                registrationEditor.putString("latitude", latitude);
                registrationEditor.putString("longitude", longitude);
                registrationEditor.commit();
            }
        }
        // Handle Cust Place
        else if (requestCode == custPlaceRequestCode) {

            if (resultCode == RESULT_OK) {
                Place place = PlacePicker.getPlace(data, this);
                String details = String.format("Place: %s \nAlamat: %s \nLatlng %s \n", place.getName(), place.getAddress(), place.getLatLng().latitude + " " + place.getLatLng().longitude);
                Log.d("PLACE", "CUST : " + details);


                custAddressInput.setText(place.getAddress());

            }
        }
        // Handle Request Location
        else {
            // Only code 1000, from the location settings dialog, is acted on; other codes end
            // here.
            switch (requestCode) {
                case 1000:
                    if (resultCode == RESULT_OK) {
                        Log.d("LOKASI", requestCode + " " + resultCode + " getLocation();");
                        fetchLastLocation();

                    } else if (resultCode == RESULT_CANCELED) {
                        Toast.makeText(this, "Location Service not Enabled", Toast.LENGTH_SHORT).show();
                        Log.d("LOKASI", requestCode + " " + resultCode + "CANCEL getLocation();");


                    }
                    break;
            }

        }

    }

    /**
     * Makes the two gender boxes act like a radio pair: clicking one unchecks the other, while the
     * clicked box keeps the state Android toggled. Views with other ids are ignored.
     */
    public void onCheckboxClickedJK(View view) {
        CheckBox checkBox = null;

        boolean checked = false;

        // Check which checkbox was clicked
        switch (view.getId()) {
            case R.id.cBl:
                // The cBl box is bound to maleCheckBox in onCreate, so clicking it unchecks the
                // other box, femaleCheckBox.
                checkBox = femaleCheckBox;
                break;
            case R.id.cBp:
                checkBox = maleCheckBox;
                break;
            default:
                return;
        }
        // Uncheck the other checkbox
        checkBox.setChecked(checked);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs each time the client connects, so every connect repeats the settings check and
        // location fetch.
        checkLocationSettings();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "Connection Failed!", Toast.LENGTH_SHORT).show();

        if (connectionResult.hasResolution())
            try {
                // The resolution result returns with code 90000, which onActivityResult does not
                // act on.
                connectionResult.startResolutionForResult(RegisterSecondStepShopActivity.this, 90000);
            } catch (IntentSender.SendIntentException exception) {
                exception.printStackTrace();
            }
        else
            Log.i("Current Location", "Location services connection failed with code " + connectionResult
                    .getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(this, "Connection Suspended!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.reg2_shop_main);

        // Connecting starts here; onConnected later drives the settings check and
        // fetchLastLocation, which uses locationClient assigned further down.
        buildApiClient();

        dbHelper = new DatabaseHelper(this);
        dataHelper = new DataSyncHelper(this);
        dataHelper.open();

        database = dbHelper.getReadableDatabase();
        // Merchant "idm" value joined to a random UUID by "-", so each screen instance sends a
        // unique key even for the same merchant.
        registrationId = MerchantHelper.getMerchantData(this, "idm");
        registrationId = registrationId + "-" + UUID.randomUUID().toString();

        // gToken starts as "NULL" and is replaced by the stored value in loadRegistrationData.
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        gToken = "NULL";

        thirdStepButton = (Button) findViewById(R.id.btn_third_step);

        shopNameInput = (EditText) findViewById(R.id.txt_input_nama_toko);
        shopAddressInput = (EditText) findViewById(R.id.txt_input_alamat_toko);
        mapsInput = (EditText) findViewById(R.id.txt_lokasi_maps);
        postalCodeInput = (EditText) findViewById(R.id.txt_input_postalcode);
        provinceInput = (EditText) findViewById(R.id.txt_input_provinsi);
        cityInput = (EditText) findViewById(R.id.txt_input_kabkota);
        districtInput = (EditText) findViewById(R.id.txt_input_kecamatan);
        villageInput = (EditText) findViewById(R.id.txt_input_kelurahan);


        maleCheckBox = (CheckBox) findViewById(R.id.cBl);
        femaleCheckBox = (CheckBox) findViewById(R.id.cBp);

        homePlaceImage = (ImageView) findViewById(R.id.place_rumah);
        shopPlaceImage = (ImageView) findViewById(R.id.place_toko);

        latitudeLabel = (TextView) findViewById(R.id.lat_location);
        longitudeLabel = (TextView) findViewById(R.id.long_location);

        // Region and map fields only accept values from the pickers, keeping each id and its shown
        // name in step.
        postalCodeInput.setFocusable(false);
        postalCodeInput.setFocusableInTouchMode(false);

        provinceInput.setFocusable(false);
        provinceInput.setFocusableInTouchMode(false);

        cityInput.setFocusable(false);
        cityInput.setFocusableInTouchMode(false);

        districtInput.setFocusable(false);
        districtInput.setFocusableInTouchMode(false);

        villageInput.setFocusable(false);
        villageInput.setFocusableInTouchMode(false);
        
        mapsInput.setFocusable(false);
        mapsInput.setFocusableInTouchMode(false);

        // Tapping the map field opens the PlacePicker for the shop point.
        mapsInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaceAutocomplete();
            }
        });

        // Set toolbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Bersama Registrasi");
        setSupportActionBar(mToolbar);

        deviceInfo = new MerchantHelper(this);

        provinceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String postal_send = postalCodeInput.getText().toString();

                // Province is the top level, so every parent id is sent as "x".
                Intent i_gov = new Intent(RegisterSecondStepShopActivity.this, GetGovernmentData.class);
                i_gov.putExtra("gov", "provinsi");
                i_gov.putExtra("prov_id", "x");
                i_gov.putExtra("kota_id", "x");
                i_gov.putExtra("kec_id", "x");
                i_gov.putExtra("kel_id", "x");

                postal_send.length();

                i_gov.putExtra("postalcode", "1111111111");

                startActivityForResult(i_gov, 1011);

            }
        });
        cityInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String prov_id = provinceInput.getText().toString();
                // Each lower level checks the shown names of its parents and asks the user for the
                // first missing one; it then passes the stored parent ids to the picker.
                if (prov_id.equals("")) {
                    Toast.makeText(getApplicationContext(), "Pilih Provinsi", Toast.LENGTH_SHORT).show();
                } else {
                    postalCodeInput.getText().toString();
                    Intent i_gov = new Intent(RegisterSecondStepShopActivity.this, GetGovernmentData.class);
                    i_gov.putExtra("gov", "kabkota");
                    i_gov.putExtra("prov_id", provinceId);
                    i_gov.putExtra("kota_id", "x");
                    i_gov.putExtra("kec_id", "x");
                    i_gov.putExtra("kel_id", "x");

                    i_gov.putExtra("postalcode", "1111111111");

                    startActivityForResult(i_gov, 1011);

                }

            }
        });
        districtInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String prov_id = provinceInput.getText().toString();
                String kota_id = cityInput.getText().toString();

                if (prov_id.equals("")) {
                    Toast.makeText(getApplicationContext(), "Pilih Provinsi", Toast.LENGTH_SHORT).show();
                } else if (kota_id.equals("")) {
                    Toast.makeText(getApplicationContext(), "Pilih Kota", Toast.LENGTH_SHORT).show();
                } else {
                    postalCodeInput.getText().toString();
                    Intent i_gov = new Intent(RegisterSecondStepShopActivity.this, GetGovernmentData.class);
                    i_gov.putExtra("gov", "kecamatan");
                    i_gov.putExtra("prov_id", provinceId);
                    i_gov.putExtra("kota_id", cityId);
                    i_gov.putExtra("kec_id", "x");
                    i_gov.putExtra("kel_id", "x");

                    i_gov.putExtra("postalcode", "1111111111");

                    startActivityForResult(i_gov, 1011);

                }

            }
        });
        villageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String prov_id = provinceInput.getText().toString();
                String kota_id = cityInput.getText().toString();
                String kec_id = districtInput.getText().toString();

                if (prov_id.equals("")) {
                    Toast.makeText(getApplicationContext(), "Pilih Provinsi", Toast.LENGTH_SHORT).show();
                } else if (kota_id.equals("")) {
                    Toast.makeText(getApplicationContext(), "Pilih Kota", Toast.LENGTH_SHORT).show();
                } else if (kec_id.equals("")) {
                    Toast.makeText(getApplicationContext(), "Pilih Kecamatan", Toast.LENGTH_SHORT).show();
                } else {
                    postalCodeInput.getText().toString();
                    Intent i_gov = new Intent(RegisterSecondStepShopActivity.this, GetGovernmentData.class);
                    i_gov.putExtra("gov", "kelurahan");
                    i_gov.putExtra("prov_id", provinceId);
                    i_gov.putExtra("kota_id", cityId);
                    i_gov.putExtra("kec_id", districtId);
                    i_gov.putExtra("kel_id", "x");

                    i_gov.putExtra("postalcode", "1111111111");

                    startActivityForResult(i_gov, 1011);

                }

            }
        });

        // Validates the shop form and continues to loadRegistrationData. Values are read fresh on
        // every press, so edits after a failed attempt count.
        thirdStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The alternation lists "\r\n" and "\n\r" before single characters so each break
                // becomes one space. Example: "Jl. A\r\nNo 5" becomes "Jl. A No 5", not two
                // spaces.
                shopNameValue = shopNameInput.getText().toString().replaceAll("(\r\n|\n\r|\r|\n)", " ");
                shopAddressValue = shopAddressInput.getText().toString().replaceAll("(\r\n|\n\r|\r|\n)", " ");
                mapsValue= mapsInput.getText().toString().replaceAll("(\r\n|\n\r|\r|\n)", " ");

                postalCode = postalCodeInput.getText().toString().replaceAll("(\r\n|\n\r|\r|\n)", " ");
                provinceName = provinceInput.getText().toString().replaceAll("(\r\n|\n\r|\r|\n)", " ");
                cityName = cityInput.getText().toString().replaceAll("(\r\n|\n\r|\r|\n)", " ");
                districtName = districtInput.getText().toString().replaceAll("(\r\n|\n\r|\r|\n)", " ");
                villageName = villageInput.getText().toString().replaceAll("(\r\n|\n\r|\r|\n)", " ");

                // Region ids are copied here so the request sends the ids that match the names
                // shown at the moment of the press.
                provinceCode = provinceId;
                cityCode = cityId;
                districtCode = districtId;
                villageCode = villageId;


                // Only the text fields are checked; the region ids themselves are not, though a
                // picked village fills all of them.
                if (!shopNameValue.equals("") && !shopAddressValue.equals("")&& !mapsValue.equals("")&&
                        !postalCode.equals("")&& !provinceName.equals("")&& !cityName.equals("")&& !districtName.equals("")&& !villageName.equals("")
                ) {
                    loadRegistrationData();
                } else {
                    Toast.makeText(getApplicationContext(), "Silahkan lengkapi data keseluruhan.", Toast.LENGTH_LONG).show();
                }


            }
        });

    }

    /**
     * Stores each reported location under the same preference keys as fetchLastLocation, so the
     * most recent writer supplies the coordinates read at submission.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        Log.d("LOKASI", "onLocationChanged Latitude: " + String.valueOf(currentLocation.getLatitude()));
        Log.d("LOKASI", "onLocationChanged Longitude: " + String.valueOf(currentLocation.getLongitude()));

        currentLatitude = String.valueOf(currentLocation.getLatitude());
        currentLongitude = String.valueOf(currentLocation.getLongitude());

        SharedPreferences registrationPattern = getSharedPreferences("RegistrationData", MODE_PRIVATE);
        SharedPreferences.Editor registrationEditor = registrationPattern.edit();

        registrationEditor.putString("latitude", currentLatitude);
        registrationEditor.putString("longitude", currentLongitude);
        registrationEditor.commit();
    }


    // Override method
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Disconnecting stops connection callbacks while the activity is hidden.
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Closes the helper and database opened in onCreate.
        dataHelper.close();
        database.close();
        super.onDestroy();
    }
}
