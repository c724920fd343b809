package lpi.myboss.Setting.UserAccount;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import app.solrilin.api.CircleTransform;
import app.util2.MerchantHelper;
import androidx.appcompat.app.AppCompatActivity;
import data.DataSyncHelper;
import data.DatabaseHelper;
import location.LocationCallbacks;
import location.LocationClientHelper;
import place.PlaceInfo;
import placepicker.PlacePickerHelper;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

// This file is one section of a larger class that handles the user account update screen.
// This section covers activity result handling, the gender and citizenship pickers,
// and the Google API connection callbacks. It uses these members declared in other sections:
// private void upgradeAccount()
// private void updatePassword()
// private void updatePin()
// private void sendKtpOtpUpdate()
// public void requestLocationUpdates()
public class UserAccountUpdate extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationCallbacks {

    private DatabaseHelper apiResponseHandler;
    SQLiteDatabase database;
    MerchantHelper helper;
    LinearLayout container, deleteAccountForm;

    String errorMessage;

    DataSyncHelper actionHelper;

    String accountType, authToken, email, userName, deviceId, npwpNumber, accountStatus;
    String googleToken, googleEmail, gender2, citizenship,
            postalCode, genderCode, ktpOtp;

    TextInputLayout passwordLayout, emailLayout, citizenshipLayout, genderLayout, confirmLayout, addressLayout;
    EditText etNewPassword, genderField, emailField, genderInput, citizenshipField, locationInput, postalCodeField;

    String nameErrorMessage  = "input_nama tidak valid";
    String keyNamaOwner      = "input_nama" ;
    String keyNamaToko  = "input_nama" ;
    String nameInputKeyY0  = "input_nama" ;
    String nameInvalidMessageZ0  = "input_nama tidak valid" ;
    String nameInvalidMessage  = "input_nama tidak valid" ;
    String latitude, longitude;
    String logTag3;

    /**
     * These hold "KOSONG" until the region picker result (request 1199) replaces them.
     */
    String provinceId = "KOSONG" ;
    String cityId     = "KOSONG" ;
    String districtId = "KOSONG" ;
    String tokenY0 = "KOSONG" ;
    String emptyValue = "KOSONG" ;

    ImageView ktpImage , photoView2 , photoView3,npwpImage ;
    File fileKtp , fileSelfieKtp , cameraPhotoFile,npwpImage2 ;
    private LocationClientHelper apiClient2;
    LocationRequest locationRequest;
    private LatLng currentLatLng;
    TextView statusText;
    String LOG_TAG;

    /**
     * Used as the expected result code for request 9002 instead of RESULT_OK.
     */
    int retryCount;

    /**
     * Shows the gender picker for the update form; the field shows the full label while genderCode
     * holds the one-letter code "L" or "P". Closing the dialog without a choice leaves both
     * unchanged.
     */
    private void showJkDialog2() {
        Log.d("UPDATEUSER", "showJkDialog()");
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Jenis Kelamin");
        builder.setItems(new CharSequence[]{"Laki - Laki", "Perempuan"},
                (dialog, which) -> {
                    switch (which) {
                        case 0: // Laki - Laki selected
                            genderField.setText("Laki - Laki");
                            genderCode = "L";
                            break;
                        case 1: // Perempuan selected
                            genderField.setText("Perempuan");
                            genderCode = "P";
                            break;
                    }
                });
        AlertDialog dialogan = builder.create();
        dialogan.show();
    }

    /**
     * Same picker as showJkDialog2, but it writes to genderInput and gender2 for the upgrade form,
     * so the two forms keep separate gender values.
     */
    private void showJkDialogUpgrade2() {
        Log.d("UPDATEUSER", "showJkDialogUpgrade()");
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Jenis Kelamin");
        builder.setItems(new CharSequence[]{"Laki - Laki", "Perempuan"},
                (dialog, which) -> {
                    switch (which) {
                        case 0: // Laki - Laki selected
                            genderInput.setText("Laki - Laki");
                            gender2 = "L";
                            break;
                        case 1: // Perempuan selected
                            genderInput.setText("Perempuan");
                            gender2 = "P";
                            break;
                    }
                });
        AlertDialog dialogan = builder.create();
        dialogan.show();
    }

    /**
     * Citizenship picker for the upgrade form; the stored value is the same text shown, "WNI" or
     * "WNA".
     */
    private void showNegaraDialogUpgrade2() {
        Log.d("UPDATEUSER", "showNegaraDialogUpgrade()");
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Kewarganegaraan");
        builder.setItems(new CharSequence[]{"WNI", "WNA"},
                (dialog, which) -> {
                    switch (which) {
                        case 0:
                            citizenshipField.setText("WNI");
                            citizenship = "WNI";
                            break;
                        case 1:
                            citizenshipField.setText("WNA");
                            citizenship = "WNA";
                            break;
                    }
                });
        AlertDialog dialogan = builder.create();
        dialogan.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != data) {
            Log.d("CXRESULT", " requestCode "+ requestCode + " resultCode "+ resultCode +" null != data ");
        }else{
            Log.d("CXRESULT", " requestCode "+ requestCode + " resultCode "+ resultCode +" null == data ");
        }

        // Each request code is checked by its own if, but a code matches at most one branch.
        // Branches that check RESULT_OK read extras from data directly, so they rely on data being
        // non-null in that case.
        if (requestCode == 1123) {
            if (resultCode == RESULT_OK) {
                String s_data_alamat ;

                s_data_alamat                = data.getStringExtra("s_data_alamat");

                // The address text comes from the "s_data_alamat" extra, while the coordinates
                // come from the PlaceInfo, so the two are read separately.
                PlaceInfo place = PlacePickerHelper.getPlace(data, this);

                Log.d("PLACE", "TOKO : " + String.format("Place: %s \nAlamat: %s \nLatlng %s \n", place.getName(), place.getAddress(),(place.getLatLng().latitude +" "+ place.getLatLng().longitude)));
                locationInput.setText(s_data_alamat);

                latitude = String.valueOf(place.getLatLng().latitude);
                longitude = String.valueOf(place.getLatLng().longitude);
                locationInput.setVisibility(View.VISIBLE);
                currentLatLng = new LatLng(place.getLatLng().latitude, place.getLatLng().longitude);

            }
        }

        if (requestCode == 1199) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                // The result is split on "|" and exactly five tokens are read in order: province,
                // city, district, tokenY0, then the postal code. StringTokenizer skips empty
                // tokens, so "a||b" yields only two. Fewer than five makes nextToken throw
                // NoSuchElementException; extra tokens are ignored.
                StringTokenizer st = new StringTokenizer(result,"|");
                provinceId = st.nextToken();
                cityId = st.nextToken();
                districtId = st.nextToken();
                tokenY0 = st.nextToken();
                emptyValue = st.nextToken();

                postalCodeField.setText(emptyValue);
                // The picker can send the text "null" as the postal code; in that case the stored
                // "cust_postal_code" value is shown instead.
                if( postalCodeField.getText().toString().equals("null")) {
                    postalCode = MerchantHelper.getDatabaseValue(this, "cust_postal_code");
                    postalCodeField.setText(postalCode);
                }

            }
        }

        if (requestCode == 9002) {
            // This branch runs only when resultCode equals retryCount.
            if (resultCode == retryCount) {
                String s_data_kode_pos,s_data_latitude,s_data_longitude,s_data_alamat ;

                s_data_alamat                = data.getStringExtra("s_data_alamat");
                s_data_kode_pos              = data.getStringExtra("s_data_kode_pos");
                // String.valueOf turns a missing extra into the text "null", which
                // Double.parseDouble below rejects with NumberFormatException.
                s_data_latitude              = String.valueOf(data.getStringExtra("s_data_latitude"));
                s_data_longitude             = String.valueOf(data.getStringExtra("s_data_longitude"));

                Log.d("POSTALCODE", " INT_TPMAPS_TOKO s_data_latitude " + s_data_latitude );
                Log.d("POSTALCODE", " INT_TPMAPS_TOKO s_data_longitude " + s_data_longitude );
                Log.d("POSTALCODE", " INT_TPMAPS_TOKO txt_input_alamat_toko " );

                // Logged before the assignment below, so it shows the previous coordinates.
                Log.d("POSTALCODE", " INT_TPMAPS_TOKO keyLat " + latitude + " keyLng "+ longitude);

                latitude    = s_data_latitude;
                longitude   = s_data_longitude;

                locationInput.setText(s_data_alamat);
                // Choosing an address clears any helper text or error left on the address field.
                addressLayout.setHelperText(null);
                addressLayout.setErrorEnabled(false);
                currentLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));

                locationInput.setVisibility(View.VISIBLE);

            }
        }

        if (requestCode == 9012) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                String pesan = data.getStringExtra("message");
                Log.d("RESULTDATA", "DATA " + result);
                // errorMessage is set before upgradeAccount runs. Any exception from
                // upgradeAccount is swallowed, so the thank-you dialog still appears.
                errorMessage = result;
                try {
                    upgradeAccount();
                }catch (Exception e){

                }
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Upgrade Akun " + "\n");
                alertDialog.setMessage("Terima Kasih telah melakukan Upgrade/Update akun " + "\n Pesan ini akan tertutup automatis");
                alertDialog.setCancelable(true);
                alertDialog.show();

                // One-shot timer: after 4500 ms (4.5 s) it dismisses the dialog, cancels itself so
                // its thread ends, and closes this screen.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        alertDialog.dismiss();
                        timer.cancel(); //this will cancel the timer of the system
                        finish();
                    }
                }, 4500);
            }

        }

        if (requestCode == 9011) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                Log.d("RESULTDATA", "DATA " + result);
                // The OTP is stored in ktpOtp before sendKtpOtpUpdate is called.
                ktpOtp = result;
                sendKtpOtpUpdate();
            }
        }

        // Camera results 1013 to 1016 ignore resultCode and depend only on data being present. A
        // missing "file" extra makes new File throw NullPointerException; it is caught and only
        // logged, and the previous file and image stay in place.
        if (requestCode == 1013) {
            try {
                if ( null != data) {
                    Log.d(LOG_TAG, "TPKAMERA data != null");
                    String file                 = data.getStringExtra("file");
                    String fileName             = data.getStringExtra("code");
                    Log.d(LOG_TAG, "TPKAMERA file "+ file);

                    // The KTP photo goes to fileKtp and ktpImage. Codes 1014, 1015 and 1016 fill
                    // fileSelfieKtp/photoView2, cameraPhotoFile/photoView3 and
                    // npwpImage2/npwpImage the same way.
                    fileKtp    = new File(file);

                    Picasso.get()
                            .load(fileKtp)
                            .transform(new CircleTransform())
                            .c(lpi.myboss.R.drawable.ic_shortcut_image)
                            .into(ktpImage);
                }else{
                    Log.d(LOG_TAG, "TPKAMERA data == null");
                }
            }catch (Exception e){
                Log.d(LOG_TAG, "TPKAMERA ERR " + e.toString());
            }
        }

        if (requestCode == 1014) {
            try {
                if ( null != data) {
                    Log.d(LOG_TAG, "TPKAMERA data != null");
                    String file                 = data.getStringExtra("file");
                    String fileName             = data.getStringExtra("code");
                    Log.d(LOG_TAG, "TPKAMERA file "+ file);

                    fileSelfieKtp    = new File(file);

                    Picasso.get()
                            .load(fileSelfieKtp)
                            .transform(new CircleTransform())
                            .c(lpi.myboss.R.drawable.ic_shortcut_image)
                            .into(photoView2);
                }else{
                    Log.d(LOG_TAG, "TPKAMERA data == null");
                }

            }catch (Exception e){
                Log.d(LOG_TAG, "TPKAMERA ERR " + e.toString());
            }
        }

        if (requestCode == 1015) {
            try {
                if ( null != data) {
                    Log.d(LOG_TAG, "TPKAMERA data != null");
                    String file                 = data.getStringExtra("file");
                    String fileName             = data.getStringExtra("code");
                    Log.d(LOG_TAG, "TPKAMERA file "+ file);

                    cameraPhotoFile    = new File(file);

                    Picasso.get()
                            .load(cameraPhotoFile)
                            .transform(new CircleTransform())
                            .c(lpi.myboss.R.drawable.ic_shortcut_image)
                            .into(photoView3);
                }else{
                    Log.d(LOG_TAG, "TPKAMERA data == null");
                }
            }catch (Exception e){
                Log.d(LOG_TAG, "TPKAMERA ERR " + e.toString());
            }
        }

        if (requestCode == 1016) {
            try {
                if ( null != data) {
                    Log.d(LOG_TAG, "TPKAMERA data != null");
                    String file                 = data.getStringExtra("file");
                    String fileName             = data.getStringExtra("code");
                    Log.d(LOG_TAG, "TPKAMERA file "+ file);

                    npwpImage2    = new File(file);

                    Picasso.get()
                            .load(npwpImage2)
                            .transform(new CircleTransform())
                            .c(lpi.myboss.R.drawable.ic_shortcut_image)
                            .into(npwpImage);
                }else{

                    Log.d(LOG_TAG, "TPKAMERA data == null");
                }
            }catch (Exception e){

                Log.d(LOG_TAG, "TPKAMERA ERR " + e.toString());

            }
        }
        // Google sign-in results: 103 fills the email field, 102 continues with updatePin and 101
        // with updatePassword. googleToken and googleEmail are set before those calls. If
        // getResult throws ApiException, the status code is logged and the follow-up step does not
        // run.
        if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                try {
                    GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data)
                            .getResult(ApiException.class);
                    googleToken = account.L0();
                    googleEmail = account.a0();
                    emailField.setText(googleEmail);
                } catch (ApiException e) {
                    Log.w(logTag3, "signInResult:failed code=" + e.getStatusCode());
                }
            }
        }
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                try {
                    GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data)
                            .getResult(ApiException.class);
                    googleToken = account.L0();
                    googleEmail = account.a0();
                    updatePin();
                } catch (ApiException e) {
                    Log.w(logTag3, "signInResult:failed code=" + e.getStatusCode());

                }
            }
        }
        if (requestCode == 101){
            if (resultCode == RESULT_OK) {
                try {
                    GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data)
                            .getResult(ApiException.class);
                    googleToken = account.L0();
                    googleEmail = account.a0();
                    Log.d(logTag3, "idToken 2 " + googleEmail );
                    updatePassword();
                } catch (ApiException e) {
                    Log.w(logTag3, "signInResult:failed code=" + e.getStatusCode());

                }
            }
        }
    }

    /**
     * Location updates begin only after the API client reports a connection.
     */
    @Override
    public void onConnected(Bundle bundle) {
        //Location Update whenever Google Api Client Connects Successfully
        requestLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Toast.makeText(this, "Connection Failed!", Toast.LENGTH_SHORT).show();
        // The resolution activity reports back with request code 90000. No branch in
        // onActivityResult matches it, so its outcome appears only in the generic log lines at the
        // top.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, 90000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            // Without a resolution, the failure is shown as a toast and logged with its error
            // code.
            Log.i("Current Location", "Location services connection failed with code " + connectionResult.getErrorCode());
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
