/*
 * Shows a QR code whose content joins the intent's data_text with a server-supplied time and the
 * device's coordinates, passed through MerchantHelper encryption. onCreate sets up the caption,
 * connects a Google API client and asks the server for the time straight away. Once the client
 * connects, onConnected checks location settings; when they are satisfied, or the user fixes them,
 * requestLocationUpdates reads the last known location into the latitude and longitude fields and
 * calls sendTimeRequest again. Each successful server reply rebuilds the payload from dataQr and
 * those fields, and createQrCode redraws the image. Request codes 1000, 90000 and 101 tie the
 * settings dialog, the connection resolution and the permission prompt back to onActivityResult
 * and onRequestPermissionsResult.
 */
package lpi.myboss.Fungsi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.util2.MerchantHelper;
import app.transfer.QrCodeEncoder;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import lpi.myboss.R;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

public class DialogBarcodeTimeLocation extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    String dataText;
    String showText;
    String text;

    ImageView qrImage;

    TextView infoView;

    String tag ="DialogBarcode";

    //Location
    GoogleApiClient googleApiClient;
    /**
     * lastLocation is written only by onLocationChanged; latitude and longitude hold the text form
     * of whichever reading came last and stay null until one arrives.
     */
    Location lastLocation;
    LocationRequest locationRequest;
    String latitude;
    String longitude;

    private Location lastKnownLocation;
    private FusedLocationProviderClient fusedLocationClient;



    /**
     * Merupakan Session Manager
     */
    MerchantHelper sessionManager;

    /**
     * dataQr keeps the intent's data_text unchanged, so every rebuilt payload starts from the same
     * base value while the image shows only the encrypted result.
     */
    String dataQr;


    /**
     * Builds a client with the location API and registers this activity for both connection
     * callbacks; connect() returns before connecting, and the outcome arrives later through
     * onConnected or onConnectionFailed.
     */
    private void connectGoogleApi(){

        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        if (googleApiClient != null) {
            googleApiClient.connect();
        } else {
            Log.i("SHOWQRTL", "Not Connected!");

        }

    }

    /**
     * Uses the same sizing rule of three quarters of the shorter screen side, so a 720 by 1280
     * screen gives 540 pixels. Each call replaces the bitmap, so the last successful reply is what
     * the user sees.
     */
    private void createQrCode(String data_qr) {
        String TAG = "SHOWQRTL";
        Log.d(TAG, "createQRCode " + data_qr);

        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        int smallerDimension = width < height ? width : height;
        smallerDimension = smallerDimension * 3 / 4;

        //Encode with a QR Code image

        QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(String.valueOf(data_qr),
                null,
                "TEXT_TYPE",
                BarcodeFormat.QR_CODE.toString(),
                smallerDimension);
        // On an encoding failure the previous image stays in place.
        try {
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            qrImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads a single last-known position rather than subscribing to updates. It goes on only when
     * fine or coarse permission is granted; otherwise it asks for fine location with request code
     * 101 on Android 6.0 and later and returns, and onRequestPermissionsResult calls it again
     * after a grant. Below that version it only returns.
     */
    private void requestLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                requestPermissions(
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        101);

            }
            return;
        }

        fusedLocationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                // "0,0" is used only for the log line; it is never written to latitude or
                // longitude, so a missing location leaves those fields as they were.
                String locationString = "0,0";

                // getResult can be null when the device has no cached position, for example right
                // after location is switched on; in that case no redraw is requested.
                if (task.isSuccessful() && task.getResult() != null) {
                    lastKnownLocation = task.getResult();

                    latitude = String.valueOf(lastKnownLocation.getLatitude());
                    longitude = String.valueOf(lastKnownLocation.getLongitude());

                    locationString = latitude + "," + longitude;
                    // The QR drawn before the position came is drawn again with it.
                    sendTimeRequest();
                } else {
                    Log.e("LOKASI", "no location detected");
                    Log.w("LOKASI", "getLastLocation:exception", task.getException());
                }
                Log.d("LOKASI", locationString);
            }
        });

    }

    /**
     * Posts custNo and appVersion as a JSON body to the QR time endpoint with a token header, on a
     * fresh Volley queue that each listener stops after its one reply. onCreate and the location
     * callback both call this, so two requests can be in flight at once and whichever reply
     * arrives last sets the image.
     */
    private void sendTimeRequest(){

        final RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

        HashMap<String, String> params = new HashMap<String, String>();

        String custNo = MerchantHelper.getMerchantData(this, "idm");
        params.put("custNo", custNo);
        params.put("appVersion", "3.0.250219.0");

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(getApplicationContext(), MerchantHelper.qrCodeTimeUrl), new JSONObject(
                params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                try {
                    String status = response.getString("status");
                    if (status.equals("OK")) {
                        String message = response.getString("message");
                        // When the message begins with 62, those two digits become 0, so
                        // "62811|T|S" turns into "0811|T|S". This runs before splitting, so it
                        // changes only the first token.
                        String withoutPrefix = message.substring(2, message.length());
                        String no_hp_time = message;
                        if(message.substring(0, 2).equals("62")) {
                            String textMsg = "0";
                            no_hp_time = textMsg + withoutPrefix;
                        }

                        Log.d("SHOWQRTL", "no_hp_time " + no_hp_time);

                        // The reply must hold at least three "|"-separated tokens: the first is
                        // skipped, the second becomes timeMsg and the third waktu_server, so
                        // "0811|T|S" gives T and S. With fewer tokens nextToken throws
                        // NoSuchElementException, which the JSONException handler does not catch.
                        StringTokenizer st = new StringTokenizer(no_hp_time, "|");

                        st.nextToken();
                        String timeMsg = st.nextToken();
                        String waktu_server = st.nextToken();

                        // The payload order is base data, time, server time, latitude, longitude,
                        // joined by "|"; before any location arrives, the last two appear as the
                        // text null.
                        String qrContent = dataQr + "|" + timeMsg + "|" + waktu_server + "|" + latitude + "|" + longitude;

                        Log.d("SHOWQRTL", "data_qr + time date longlat " + qrContent);

                        // The plain payload goes through MerchantHelper.encryptPhoneWithKey, and
                        // only its result is encoded into the image.
                        String encryptedQr = sessionManager.encryptPhoneWithKey(qrContent, "3", "QR_ENCRYPTION_KEY");

                        createQrCode(encryptedQr);


                    } else if (status.equals("ERR")) {
                        // On ERR the message is read as a JSON array and handed to
                        // MerchantHelper.showErrorArray; a plain string there throws JSONException
                        // and only prints a trace.
                        JSONArray message = response.getJSONArray("message");
                        MerchantHelper merchantForm = new MerchantHelper(DialogBarcodeTimeLocation.this);
                        merchantForm.showErrorArray(message);

                    } else {
                        Toast.makeText(DialogBarcodeTimeLocation.this, "Error with code ###", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();

                Log.d("SHOWQRTL", "error " + error.toString());
                Toast.makeText(DialogBarcodeTimeLocation.this, "Error with code ###", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                String tokenSfa = MerchantHelper.getMerchantData(DialogBarcodeTimeLocation.this, "tn");
                params.put("x-toko-pintar-key", tokenSfa);

                return params;
            }
        };
        // Caching is off so every call reaches the server and gets a fresh time.
        request.setShouldCache(false);
        requestQueue.add(request);

    }

    /**
     * The request built here (10 second interval, 1 second fastest, high accuracy) is used only to
     * ask whether the device settings can satisfy it. SUCCESS goes straight to reading the
     * location; RESOLUTION_REQUIRED shows the system dialog with request code 1000, whose outcome
     * arrives in onActivityResult. Any other status code does nothing.
     */
    public void checkLocationSettings() {

        // Create the location request used for the settings check
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Prepare a LocationSettingsRequest.Builder object
        LocationSettingsRequest.Builder builderLocation = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Create a PendingResult for checking Location Settings
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builderLocation.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                // Interpret status code
                switch (status.getStatusCode()) {
                    // If Location Settings are Satisfied
                    case LocationSettingsStatusCodes.SUCCESS:
                        requestLocationUpdates();
                        break;

                    //if Location Settings are not Satisfied, and the dialog can be displayed to user
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        try {
                            //Display dialog to User to change Location Settings
                            status.startResolutionForResult(DialogBarcodeTimeLocation.this, 1000);
                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs only after the client from connectGoogleApi has connected, which
        // checkLocationSettings needs because it passes googleApiClient to the settings API.
        checkLocationSettings();
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

        Toast.makeText(this, "Connection Failed!", Toast.LENGTH_SHORT).show();

        // A resolvable failure starts the system fix with request code 90000; on RESULT_OK,
        // onActivityResult connects again, which leads back through onConnected.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, 90000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("SHOWQRTL", "Location services connection failed with code " + connectionResult.getErrorCode());
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("SHOWQRTL", "Connection Suspended!");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.dialog_barcode);

        sessionManager = new MerchantHelper(this);

        dataQr = dataText = getIntent().getStringExtra("data_text");
        showText = getIntent().getStringExtra("show_text");
        text = getIntent().getStringExtra("text");

        qrImage = findViewById(R.id.imgQr);
        infoView = findViewById(R.id.tv_info);
        infoView.setVisibility(View.INVISIBLE);
        infoView.setText(text);

        if (showText.equals("yes")) {
            infoView.setVisibility(View.VISIBLE);
        } else if (showText.equals("no")) {
            infoView.setVisibility(View.INVISIBLE);
        }

        // fusedLocationClient is set just after connect() is called; requestLocationUpdates needs
        // it, and it is reached only from callbacks that run after onCreate returns.
        connectGoogleApi();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Runs alongside the location lookup, so the QR may be built before any coordinates
        // arrive; it is built again once they do.
        sendTimeRequest();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only refreshes the coordinate fields, so a new position reaches the QR at the next
        // successful server reply, not at once.
        lastLocation = location;
        Log.d("GLOKASI", "onLocationChanged Latitude: " + String.valueOf(lastLocation.getLatitude()));
        Log.d("GLOKASI", "onLocationChanged Longitude: " + String.valueOf(lastLocation.getLongitude()));

        latitude = String.valueOf(lastLocation.getLatitude());
        longitude = String.valueOf(lastLocation.getLongitude());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 follows the settings dialog and 90000 the connection resolution; a cancel or any
        // other result code does nothing, so no location is read.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            requestLocationUpdates();
        } else if (requestCode == 90000 && resultCode == RESULT_OK) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Request codes 1 and 101 are handled. Location updates resume only when every
            // returned result (at most the first two) is granted.
            case 1:
            case 101: {
                // An empty result array, which Android delivers when the prompt is cancelled, is
                // ignored. A single result {GRANTED} passes, because the second check is skipped
                // when there are fewer than two results.
                if (grantResults.length > 0) {
                    Log.d("GLOKASI", grantResults.toString());


                    boolean locationPermission = (grantResults[0]
                            == PackageManager.PERMISSION_GRANTED);
                    boolean locationPermission2 = (grantResults.length < 2 || grantResults[1]
                            == PackageManager.PERMISSION_GRANTED);

                    if (locationPermission && locationPermission2) {
                        Log.i("GLOKASI", "Terima Kasih Telah Mengijinkan Akses GPS");

                        requestLocationUpdates();


                    } else {
                        Log.i("GLOKASI", "GPS Offline");

                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Releases the connection opened by connectGoogleApi when the activity stops.
        googleApiClient.disconnect();
        super.onStop();
    }
}
