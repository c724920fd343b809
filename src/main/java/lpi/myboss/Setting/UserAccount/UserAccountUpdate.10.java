package lpi.myboss.Setting.UserAccount;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.IOException;
import lpi.myboss.Fungsi.InsertOtp;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;
import app.network.HttpFormRequest;
import data.DataSyncHelper;
import data.DatabaseHelper;

/**
 * Activity that sends shop profile updates and account upgrade requests to the server, and follows
 * the device location through Google Play services. It receives the API client connection
 * callbacks and location updates itself.
 */
public class UserAccountUpdate extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    TextView statusText;
    MerchantHelper helper;
    DatabaseHelper apiResponseHandler;
    SQLiteDatabase database;
    private DataSyncHelper actionHelper;
    ImageButton mapButton;
    EditText emailField;
    TextInputLayout oldTrxPinInputLayout, newTrxPinInputLayout, confirmLayout;
    AlertDialog.Builder alertBuilder;
    EditText addressField;
    TextInputLayout addressLayout2;
    File fileKtp, fileSelfieKtp, cameraPhotoFile, npwpImage2;
    EditText addressInput2;
    EditText locationInput;
    GoogleApiClient apiClient;

    String nameInputKey = "input_nama";
    String nameLabelKey = "input_nama";
    String nameErrorText = "input_nama tidak valid";
    String altNameInputKey = "input_nama";
    String altNameLabelKey = "input_nama";
    String altNameErrorText = "input_nama tidak valid";
    String defaultInputKey = "input_nama";

    // GPS Location
    String latitude, longitude;
    Location lastLocation;
    LocationRequest locationRequest;
    private LatLng currentLatLng;
    GoogleApiClient apiClient3;


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; results for any other code are ignored.
        switch (requestCode) {
            case 1:// Jika request codenya sama

                // The length check skips the case where the request was cancelled, because Android
                // then delivers an empty results array.
                if (grantResults.length > 0) {// Jika user granted
                    // Location is requested only when both the first and second results are
                    // granted. Otherwise a dialog offers to ask again or to skip.
                    boolean locationPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean coarsePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (locationPermission && coarsePermission) {
                        Toast.makeText(UserAccountUpdate.this, "Terima Kasih Telah Mengijinkan Akses GPS", Toast.LENGTH_SHORT).show();
                        requestLocation();

                    } else {
                        android.app.AlertDialog alertDialog = new AlertDialog.Builder(UserAccountUpdate.this).create();
                        alertDialog.setTitle("Akses GPS");
                        alertDialog.setMessage("Aplikasi membutuhan akses GPS. Anda harus mengijinkan aplikasi untuk mengakses GPS, cara manual silahkan ke Menu Setting -> Manajer Aplikasi -> BERSAMA dan perbolehkan semua permission yang dibutuhkan BERSAMA");
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Izinkan",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestLocationPermission();
                                    }
                                });
                        // Skipping only closes the dialog, so latitude stays unset and later
                        // updates take the postal-code path.
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Lewati",
                                new DialogInterface.OnClickListener() {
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
    String addressToko;
    String shopName2;
    String keyLatValue;


    /**
     * Posts shopName2 and addressToko with the stored customer number. A null result means the
     * request threw an IOException.
     */
    private class ShopUpdateTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            showProgressBar2();
            Log.d(logTag2, "DATATOKO onPreExecute");
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.d(logTag2, "DATATOKO doInBackground");
            String resposenString = null;
            String baseUrl = MerchantHelper.replaceBaseUrl(UserAccountUpdate.this,
                    MerchantHelper.profileUpdateUrl);
            try {
                HttpFormRequest request = new HttpFormRequest(baseUrl, authToken, MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"), true);

                request.addFormField("custNo", MerchantHelper.getMerchantData(UserAccountUpdate.this, "idm"));
                request.addFormField("shopName", shopName2);
                request.addFormField("shopAddress", addressToko);

                // On IOException this stays null, which onPostExecute reports as "Update Gagal".
                resposenString = request.finish();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return resposenString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dismissProgressDialog();
            Log.d("POSTALCODE", "DATATOKO onPostExecute" );
            Log.d("POSTALCODE", "onPostExecute keyLat "+latitude+" keyLng "+longitude);
            Log.d(logTag2, "DATATOKO onPostExecute");
            Log.d(logTag2, "DATATOKO " + s);
            Log.d("POSTALCODE", "DATATOKO " + s);

            // The outer catch turns any exception from parsing or from the follow-up calls into an
            // "Update Gagal" dialog.
            try {
                if (s == null) {
                    helper.showDialog("Pengguna", "Update Gagal");
                } else if (s.equals("ERROR")){
                    helper.showDialog("Pengguna", "Update Gagal");

                    // Latitude counts as present only when it is non-null and is neither "KOSONG"
                    // nor the text "null". The same test appears twice more below and must stay in
                    // step.
                    if (latitude != null && !latitude.equals("KOSONG") && !latitude.equals("null")) {
                        Log.d(logTag2, "keyLat !KOSONG updateLongLat()");
                        Log.d("POSTALCODE", "keyLat !KOSONG updateLongLat()");
                        updateLongLat2();
                    } else {
                        Log.d(logTag2, "keyLat KOSONG updateDataKodePosCheck()");
                        Log.d("POSTALCODE", "keyLat KOSONG updateDataKodePosCheck()");
                        updateDataKodePosCheck2();
                    }

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);

                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        // On "OK", the message "SUKSES UPDATE DATA PROFIL" stores only the shop
                        // name locally. Any other OK message stores all shop data.
                        if (status.equals("OK")) {
                            updateDataKodePosCheck2();
                            if (message.equals("SUKSES UPDATE DATA PROFIL")) {
                                updateResult = "Berhasil Update";
                                saveLocal("shp", "nama_toko");
                            } else {
                                updateResult = "Berhasil Update";
                                saveLocal("shp", "all");
                            }
                        } else if (status.equals("ERR")) {

                            updateResult = message;


                        } else {

                            updateResult = message;

                        }

                        try {
                            if (updateResult.equals("Berhasil Update")){

                                if (latitude != null && !latitude.equals("KOSONG") && !latitude.equals("null")) {
                                    Log.d(logTag2, "keyLat !KOSONG updateLongLat()");
                                    Log.d("POSTALCODE", "keyLat !KOSONG updateLongLat()");
                                    updateLongLat2();
                                } else {
                                    Log.d(logTag2, "keyLat KOSONG updateDataKodePosCheck()");
                                    Log.d("POSTALCODE", "keyLat KOSONG updateDataKodePosCheck()");
                                    updateDataKodePosCheck2();
                                }

                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // This runs for every non-null, non-"ERROR" body, even after a JSONException.
                    // In that case updateResult is a field that still holds what an earlier run
                    // left in it.
                    Log.d("POSTALCODE", "keyLat KOSONG updateDataKodePosCheck()");
                    if (latitude == null || latitude.equals("KOSONG") || latitude.equals("null")) {
                        Log.d(logTag2, "keyLat KOSONG updateDataKodePosCheck()");
                        Log.d("POSTALCODE", "keyLat KOSONG updateDataKodePosCheck()");
                        updateDataKodePosCheck2();
                    } else {

                        Log.d(logTag2, "keyLat !KOSONG updateLongLat()");
                        Log.d("POSTALCODE", "keyLat !KOSONG updateLongLat()");
                        updateLongLat2();
                    }

                    helper.showDialog("Toko", updateResult);
                }
            } catch (Exception e) {
                Log.d(logTag2, "DATATOKO " + e.toString());
                helper.showDialog("Toko", "Update Gagal");
            }

        }

    }

    String gender2;
    String ktpBirthPlace;


    String ktpBirthDate;

    /**
     * Sends the upgrade form with up to four images. Each image part is added only when its file
     * is non-null.
     */
    private class UpgradeAccountTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            LayoutInflater.from(UserAccountUpdate.this);

            showProgressBar2();
        }

        @Override
        protected String doInBackground(String... strings) {

            String resposenString = null;
            // This result is discarded; baseUrl is computed again below.
            MerchantHelper.replaceBaseUrl(UserAccountUpdate.this, MerchantHelper.baseUrlAws +
                    "/api/v1/customer/upgrade/account");
            String baseUrl;
            // requestData must be non-null here. "0" selects the create endpoint, and any other
            // value selects the ".../update" endpoint.
            if (requestData.equals("0")){
                baseUrl = MerchantHelper.replaceBaseUrl(UserAccountUpdate.this, MerchantHelper.baseUrlAws +
                        "/api/v1/customer/upgrade/account");
                Log.d("test", "ada ngak ya?");
            } else {
                baseUrl = MerchantHelper.replaceBaseUrl(UserAccountUpdate.this, MerchantHelper.baseUrlAws +
                        "/api/v1/customer/upgrade/account/update");
                Log.d("test", "ngak ada tuh?");
            }

            try {
                HttpFormRequest request = new HttpFormRequest(baseUrl, authToken, MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"), true);

                request.addFormField("fOTP", "true");
                request.addFormField("regID", MerchantHelper.getFcmRegId(UserAccountUpdate.this));
                request.addFormField("custNoHp", MerchantHelper.getMerchantData(UserAccountUpdate.this, "nh"));
                request.addFormField("custNo", MerchantHelper.getMerchantData(UserAccountUpdate.this, "idm"));
                request.addFormField("kewarganegaraan", citizenship);
                request.addFormField("pekerjaan", occupation);
                request.addFormField("noHp", noHp);
                request.addFormField("namaKTP", ktpName);
                request.addFormField("nikKTP", ktpNumber2);
                request.addFormField("tempatLahirKTP", ktpBirthPlace);
                request.addFormField("tanggalLahirKTP", ktpBirthDate);
                request.addFormField("jenisKelamin", gender2);
                request.addFormField("alamatKTP", alamatKtp);
                // The NPWP number is taken from lastMessage.
                request.addFormField("nomorNPWP", lastMessage);
                request.addFormField("alamatNPWP", alamatNpwp);
                request.addFormField("infoHp", Build.MANUFACTURER + "|" + Build.MODEL);
                // Sent as "release|name", where name is the Build.VERSION_CODES field at index
                // SDK_INT in getFields().
                request.addFormField("androidVersion", Build.VERSION.RELEASE
                        + "|" + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName());
                request.addFormField("appVersion", "3.0.250219.0");
                // Built as "UpgradeAccount_" followed by the stored phone number ("nh").
                request.addFormField("reqUpgradeAccount", "UpgradeAccount_" + MerchantHelper.getMerchantData
                        (UserAccountUpdate.this, "nh"));
                request.addFormField("regIdReq", regId);

                request.addFormField("reqData", requestData);

                if (fileKtp != null) {
                    request.addFilePart("imageKTP", fileKtp);
                    Log.d("CHECK_UP", "upload fileGambarKtpUpgrade != null");
                } else {
                    Log.d("CHECK_UP", "upload fileGambarKtpUpgrade == null");
                }

                if (fileSelfieKtp != null) {
                    request.addFilePart("imageSelfieKTP", fileSelfieKtp);

                }

                if (cameraPhotoFile != null) {
                    request.addFilePart("imageTTD", cameraPhotoFile);
                }

                if (npwpImage2 != null) {
                    request.addFilePart("imageNPWP", npwpImage2);

                }

                resposenString = request.finish();
            } catch (IOException e) {
                e.printStackTrace();
            }


            return resposenString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dismissProgressDialog();

            try {
                JSONObject jsonObject = new JSONObject(s);
                // This matches "status_code" anywhere in the serialized JSON, not only as a
                // top-level key. Bodies without it are read for a "message" field.
                if (jsonObject.toString().contains("status_code")) {
                    try {

                        String status_code = jsonObject.getString("status_code");
                        String description = jsonObject.getString("description");

                        // On "00" the four image files are cleared so they are not sent again. The
                        // request id and KTP fields are then stored, and the OTP screen opens with
                        // request code 9012.
                        if (status_code.equals("00")) {
                            fileKtp = null;
                            fileSelfieKtp = null;
                            cameraPhotoFile = null;
                            npwpImage2 = null;
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            String no_req_id = jsonObject1.getString("no_req_id");

                            keyLatValue = no_req_id;
                            SharedPreferences cn = getSharedPreferences("MerchantUpgrade", MODE_PRIVATE);
                            SharedPreferences.Editor editor = cn.edit();
                            editor.putString("no_req_id", keyLatValue);
                            editor.putString("nomor_ktp", ktpNumber2);
                            editor.putString("tempatLahirKTP", ktpBirthPlace);
                            editor.putString("tanggalLahirKTP", ktpBirthDate);
                            editor.putString("jenisKelamin", gender2);
                            editor.putString("alamatKTP", alamatKtp);
                            // commit writes synchronously, so the values are stored before the OTP
                            // screen is started.
                            editor.commit();

                            Intent intent = new Intent(UserAccountUpdate.this, InsertOtp.class);
                            intent.putExtra("kode_otp", "otp_upgrade");
                            intent.putExtra("pesan_otp", "Otp akan dikirimkan melalui WhatsApp ke nomor Anda yang terdaftar");
                            startActivityForResult(intent, 9012);
                        } else if (status_code.equals("01")) {
                            helper.showAlertDialog("Pengajuan Upgrade", description);
                        } else {
                            String errorMessage = jsonObject.getString("description");
                            helper.showDialog("Pengajuan Upgrade", errorMessage);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {

                        String errorMessage = jsonObject.getString("message");
                        helper.showDialog("Pengajuan Upgrade", errorMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                try {

                    helper.showDialog("000", s);
                } catch (Exception v) {
                    v.printStackTrace();
                }
            }

        }

    }

    String gender;
    String occupation;

    TextInputLayout addressLayout;

    private static UserAccountUpdate instance;


    @Override
    public void onLocationChanged(Location location) {
        // Each update overwrites latitude and longitude as decimal strings and persists them under
        // "RegistrationData". After the first fix, latitude passes the "KOSONG"/"null" test in the
        // shop task.
        lastLocation = location;
        Log.d("LOKASI", "onLocationChanged Latitude: " + String.valueOf(lastLocation.getLatitude()));
        Log.d("LOKASI", "onLocationChanged Longitude: " + String.valueOf(lastLocation.getLongitude()));


        latitude = String.valueOf(lastLocation.getLatitude());
        longitude = String.valueOf(lastLocation.getLongitude());

        SharedPreferences sharedPreferences = getSharedPreferences("RegistrationData", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("latitude", latitude);
        editor.putString("longitude", longitude);
        editor.commit();
    }

    String logTag2;
    String noHp;
    String alamatKtp;
    String ktpName, ktpNumber2;

    @Override
    public void onStart() {
        super.onStart();
        // Connects apiClient3 and records this activity as the static instance.
        apiClient3.connect();
        instance = this;
    }

    String lastMessage;
    String alamatNpwp;

    @Override
    protected void onStop() {
        // A failing disconnect is only logged, so super.onStop always runs.
        try {
            apiClient.disconnect();
        } catch (Exception e) {
            Log.d("asd", "err");
        }
        super.onStop();

    }
    String citizenship;
    String regId;
    String updateResult;
    String errorText;
    String authToken;
    String requestData;

    int retryCount;
    String errorMessage;

    /**
     * Requests high-accuracy updates every 10000 ms (10 s), and accepts them as often as every
     * 1000 ms (1 s). Location settings are checked first.
     */
    public void requestLocationUpdates() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        PendingResult<LocationSettingsResult> pendingResult = LocationServices.SettingsApi
                .checkLocationSettings(apiClient, builder.build());
        pendingResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                Status states = locationSettingsResult.getStatus();
                Log.d("LOKASI", String.valueOf(states.getStatusCode()));
                int statusCode = states.getStatusCode();

                switch (statusCode) {
                    // Only SUCCESS starts location updates right away. Any other status without a
                    // resolution does nothing.
                    case LocationSettingsStatusCodes.SUCCESS:
                        requestLocation();
                        break;
                    // The system settings dialog returns its result to this activity with request
                    // code 1000.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            states.startResolutionForResult(UserAccountUpdate.this, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
