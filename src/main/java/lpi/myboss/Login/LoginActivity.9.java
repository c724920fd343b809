package lpi.myboss.Login;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.onesignal.f3_2;
import com.theartofdev.edmodo.cropper.CropImageView;

import appupdate.ResultEvent;
import appupdate.ResultSource;
import appupdate.UpdateOptions;
import connection.ConnectionResult;
import location.LocationCallbacks;
import location.MapProvider;
import location.SettingsRequest;
import location.SettingsResult;
import app.misi2.QuestionStore;
import app.util2.MerchantHelper;

public class LoginActivity extends AppCompatActivity implements GoogleApiClient.c_2, f3_2, GoogleApiClient.b_2, LocationCallbacks {

    private ImageView logoImage;
    private TextView titleText;
    private TextView helpText;
    private TextView changeDeviceText;
    private Button loginButton;
    private String otpValue;
    private String deviceId;

    Boolean isBiometric;
    Button button;
    String email, password, lastUsername, deviceName,logTag,appVersionName;

    Cursor cursor,cursor2,extraCursor,queryCursor,historyCursor,accountCursor,menuCursor,branchCursor,deviceCursor,userCursor;
    SQLiteDatabase database;

    Dialog progressDialog,progressDialog2;
    LocationRequest locationRequest;
    GoogleApiClient googleApiClient;

    private static final int REQ_SIGN_GOOGLE = 101;
    String idToken;
    String accountEmail;

    private ResultSource appUpdateManager;
    private ActivityResultLauncher<IntentSenderRequest> updateLauncher;

    String pendingLoginKey;

    String playerId;
    long lastLoginTime;
    String sessionShopName;
    String branchCode2;

    String postalCode,originalPhone,custLatitude;
    String gender,birthDate;

    private void connectGoogleApi(){
        googleApiClient = new GoogleApiClient.a_2(this)
                .b(this)
                .c(this)
                .a(MapProvider.API)
                .d();

        // The connection is made asynchronously. The result arrives later through onConnected or
        // onConnectionFailed on this activity.
        googleApiClient.connect();

    }

    private void checkTanggalUpdate() {
        String select_query = "SELECT * FROM tabel_setting WHERE kode ='tanggal_update'";
        queryCursor = database.rawQuery(select_query, null);
        if (queryCursor.getCount()>0){
            queryCursor.moveToPosition(0);

            email = queryCursor.getString(1);
            // The stored value must be a decimal long such as "1700000000000". Any other text
            // makes parseLong throw. When no row exists, email is set to "" and lastLoginTime is
            // left as it was.
            lastLoginTime = Long.parseLong(email);
        }else{
            email = "";
        }
    }

    private void saveLoginParameters() {
        String fileStr = "tokopintar_parameters_login";
        // Fixed JSON that is written to the named file before checkAppSecurity gets that file
        // name. It holds four settings entries, each with the same set of TRUE/FALSE flags and a
        // message.
        String stringUrl = "{\"status\":\"OK\",\"message\":[{\"setting_name_id\":\"FAKE_GPS\",\"setting_name\":\"FAKE GPS\",\"status\":\"FALSE\",\"pesan\":\"Anda terdeteksi menggunakan Aplikasi Fake GPS\",\"cust_whitelist\":\"FALSE\",\"cust_status\":\"FALSE\",\"logout\":\"FALSE\",\"login\":\"FALSE\"},{\"setting_name_id\":\"GPS_LOCATION\",\"setting_name\":\"GPS LOCATION\",\"status\":\"TRUE\",\"pesan\":\"Silahkan Aktifkan GPS Anda terlebih dahulu\",\"cust_whitelist\":\"FALSE\",\"cust_status\":\"FALSE\",\"logout\":\"FALSE\",\"login\":\"FALSE\"},{\"setting_name_id\":\"APP_MULTI\",\"setting_name\":\"APP MULTI\",\"status\":\"TRUE\",\"pesan\":\"Anda tidak dapat mengakses fitur ini, silahkan hubungi Tim kami\",\"cust_whitelist\":\"TRUE\",\"cust_status\":\"FALSE\",\"logout\":\"FALSE\",\"login\":\"TRUE\"},{\"setting_name_id\":\"ROOT_DEVICE\",\"setting_name\":\"ROOT DEVICE\",\"status\":\"TRUE\",\"pesan\":\"Anda tidak dapat mengakses fitur ini, silahkan hubungi Tim kami\",\"cust_whitelist\":\"TRUE\",\"cust_status\":\"FALSE\",\"logout\":\"TRUE\",\"login\":\"FALSE\"}]}";
        QuestionStore.writeFile(LoginActivity.this, fileStr, stringUrl);
        checkAppSecurity(fileStr);
    }


    /**
     * Makes sure tabel_setting has one row for each listed kode. A missing key gets a row whose
     * text1 is null. An existing row is left untouched, so calling this again adds no duplicates.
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

    }



    /**
     * Every exception is swallowed, including a null dialog, so this can be called whether or not
     * the dialog was ever created or shown.
     */
    private void dismissProgressDialog() {
        try{
            progressDialog.dismiss();
        }catch (Exception e){

        }
    }

    /**
     * Same rule as dismissProgressDialog: it can be called whether or not the dialog exists.
     */
    private void dismissAlertDialog() {
        try{
            progressDialog2.dismiss();
        }catch (Exception e){

        }
    }

    private boolean isDevelopmentSettingsEnabled() {
        // Returns false when the setting is missing, because the default is 0.
        return Settings.Global.getInt(
                getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED , 0) == 1;
    }

    /**
     * Does nothing unless both availability checks pass. A failure to start the update flow is
     * only printed, not rethrown.
     */
    private void startImmediateUpdate(ResultEvent appUpdateInfo){
        if (appUpdateInfo.updateAvailability() == 2) {
            if (appUpdateInfo.isUpdateTypeAllowed(1)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateLauncher,
                            UpdateOptions.newBuilder(1).build());
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }


    public void requestLocationUpdates() {

        locationRequest = new LocationRequest();
        locationRequest.v0(10000L);
        locationRequest.s0(1000L);
        locationRequest.T0(100);
        SettingsRequest.Builder builder = new SettingsRequest.Builder().addLocationRequest(locationRequest);

        // The settings check needs googleApiClient to be connected, which is why this runs from
        // onConnected.
        MapProvider.settingsApi.checkLocationSettings(googleApiClient, builder.build()).d(new com.google.android.gms.common.api.l_2<SettingsResult>() {
            @Override
            public void a(SettingsResult locationSettingsResult) {
                Status status = locationSettingsResult.getStatus();
                Log.d("LOKASI",String.valueOf(status.a0()));
                // Status codes other than the two handled here do nothing, so location is not
                // requested.
                switch (status.a0()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // NO need to show the dialog;

                        requestLocation();

                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        //  Location settings are not satisfied. Show the user a dialog

                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.S0(LoginActivity.this, 1000);
                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;
                }
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // Check for the integer request code originally supplied to startResolutionForResult().
            case 1000:

                // Location is requested only when the user accepted the settings change.
                // Cancelling leaves it unrequested.
                if (resultCode == RESULT_OK) {
                    requestLocation();
                }
                break;
            case REQ_SIGN_GOOGLE: {
                if (resultCode == RESULT_OK) {
                    try{
                        isBiometric = false;
                        playerId = "KOSONG";
                        GoogleSignInAccount account = com.google.android.gms.auth.api.signin.a_2.c(data)
                                .p(com.google.android.gms.common.api.b_2.class);

                        idToken = account.L0();
                        accountEmail = account.a0();
                        Log.d(logTag,"idToken 2 ");
                        // Only prints whether a token came back, never the token itself.
                        Log.d(logTag,"idToken 2 = " + (idToken != null ? "[hidden]" : "null"));
                        Log.d(logTag,"idEmail 2 = " + accountEmail);
                        try{
                            // The fallback on the catch below applies to any exception thrown
                            // while starting either login path.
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

                    } catch (com.google.android.gms.common.api.b_2 e) {
                        Log.w(logTag, "signInResult:failed code=" + e.b());
                    }
                }
                break;
            }
            // The picked image is passed to the cropper only on RESULT_OK. A cancelled pick does
            // nothing.
            case 1017:
                if (resultCode == RESULT_OK) {
                    com.theartofdev.edmodo.cropper.d_2.b(data.getData()).c("Foto").g("SELESAI").d(false).e(true).k(0.0F).i(CropImageView.d_2.OFF)
                            .n(false).l(1024, 720).o(LoginActivity.this);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The Home intent is sent after the default back handling, so Back ends on the launcher.
        super.onBackPressed();
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
    @Override
    public void onConnected(Bundle bundle) {

        requestLocationUpdates();

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {


        Toast.makeText(this, "Connection Failed!", Toast.LENGTH_SHORT).show();

        // Sends the user to a resolution only when Play services offer one. Otherwise only the
        // error code is logged.
        if (result.hasResolution()) {
            try {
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
}
