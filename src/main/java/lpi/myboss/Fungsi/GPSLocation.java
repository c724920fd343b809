/*
 * Gets one device position and returns it to the caller as an activity result with code 178, also
 * saving it in the "LocationData" shared preferences. onCreate builds a GoogleApiClient and
 * connects it. onConnected checks the location settings, and success leads to fetchLastLocation,
 * which checks permission and reads the fused provider's last known fix. saveLocationAndFinish
 * writes the coordinates and mock flags and closes the activity. Every failure path (connection,
 * settings, permission) goes to saveFallbackAndFinish, which asks LocationService for a position
 * instead. The fields latitude, longitude, mockData and mockLocation are the state that these
 * steps share.
 */
package lpi.myboss.Fungsi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.location.LocationService;

import lpi.myboss.MainActivity;

/**
 * Is started for a result: the caller passes "fake" and "pesan" extras, and "pesan" is echoed back
 * unchanged in the result intent.
 */
public class GPSLocation extends Activity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener {

    /**
     * Decimal text of the last fix; both stay null until a location arrives, which the length
     * check in the save methods relies on.
     */
    String latitude, longitude;
    String logTag = "GPSLOCATION";

    GoogleApiClient apiClient;

    private FusedLocationProviderClient fusedLocationClient;
    private Location currentLocation;

    Location lastLocation;
    LocationRequest locationRequest;

    /**
     * mockLocation is derived from fakeExtra and mockData and is null until a fix is processed, so
     * fallback results sent before any fix carry a null "mock_location".
     */
    String mockLocation, fakeExtra;
    String pesan;
    // "0" = real location, "1" = mocked, "2" = mock check failed
    String mockData = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(GPSLocation.this);
        Log.d(logTag, "GPSLocation RUN");

        // fakeExtra is compared with "1" when a fix arrives; it decides whether a detected mock
        // turns mockLocation to "0".
        fakeExtra = getIntent().getStringExtra("fake");
        pesan = getIntent().getStringExtra("pesan");

        // connect() only starts the connection; the callbacks that use fusedLocationClient arrive
        // after onCreate returns, by which time the next line has set it.
        try {
            connectApiClient();
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        } catch (Exception e) {
            saveFallbackAndFinish();
        }
    }

    /**
     * Registers this activity for both connection callbacks, so the flow continues in onConnected
     * or onConnectionFailed.
     */
    private void connectApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        if (apiClient != null) {
            apiClient.connect();
        } else {
            Log.d(logTag, "Not Connected!");
            saveFallbackAndFinish();
        }
    }

    /**
     * Holding either fine or coarse permission is enough to proceed; if both are missing,
     * permissions are requested (request code 1) and the flow resumes in
     * onRequestPermissionsResult.
     */
    private void fetchLastLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // both results are checked in onRequestPermissionsResult
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
            // Below API 23 no request is made here, so this path ends without a result being set.
            return;
        }

        // Binding the listener to this activity means it is dropped if the activity stops before
        // the task completes.
        fusedLocationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                // A null result means the provider has no cached fix; the fields stay null and the
                // save step falls back to LocationService.
                if (task.isSuccessful() && task.getResult() != null) {
                    currentLocation = task.getResult();
                    latitude = String.valueOf(currentLocation.getLatitude());
                    longitude = String.valueOf(currentLocation.getLongitude());

                    boolean isMockLocation = false;
                    try {
                        // From API 31 the flag is read from the "mockLocation" extra; a Location
                        // with no extras throws here and lands in the catch, giving mockData "2".
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            isMockLocation = currentLocation.getExtras().getBoolean("mockLocation", false);
                            if (!isMockLocation) {
                                mockData = "0";
                            } else {
                                mockData = "1";
                            }
                        } else {
                            isMockLocation = currentLocation.isFromMockProvider();
                            if (!isMockLocation) {
                                mockData = "0";
                            } else {
                                mockData = "1";
                            }
                        }
                    } catch (Exception e) {
                        mockData = "2";
                    }

                    // With fake "1", any state other than a confirmed real fix ("1" or "2") gives
                    // mockLocation "0"; with any other fake value, mockLocation is always "1".
                    if (fakeExtra.equals("1") && !mockData.equals("0")) {
                        mockLocation = "0";
                    } else {
                        mockLocation = "1";
                    }

                    Log.d(logTag, "MockLocation onLocationChanged isMockLocation : " + isMockLocation);
                    Log.d(logTag, "onLocationChanged Latitude: " + latitude);
                    Log.d(logTag, "onLocationChanged Longitude: " + longitude);
                } else {
                    Log.d(logTag, "no location detected");
                    Log.d(logTag, "getLastLocation:exception", task.getException());
                    Log.d(logTag, "0,0");
                }
                // Runs on both success and failure, so the activity always tries to finish from
                // this callback.
                saveLocationAndFinish();
            }
        });
    }

    /**
     * The length check decides whether the fused fix is usable: 106.8456 passes, but a 0.0 reading
     * gives "0.0" (3 characters) and falls through to LocationService. A null latitude throws here
     * and the catch below saves the null fields as they are.
     */
    private void saveLocationAndFinish() {
        try {
            if (latitude.length() >= 5) {
                SharedPreferences.Editor sp = getSharedPreferences("LocationData", Context.MODE_PRIVATE).edit();
                sp.putString("latitude", latitude);
                sp.putString("longitude", longitude);
                sp.putString("mock_location", mockLocation);
                sp.putString("mock_data", mockData);
                // commit() writes synchronously, so the preferences are on disk before finish()
                // returns the result.
                sp.commit();

                Intent loKali = new Intent(GPSLocation.this, MainActivity.class);
                loKali.putExtra("latitude", latitude);
                loKali.putExtra("longitude", longitude);
                loKali.putExtra("mock_location", mockLocation);
                loKali.putExtra("mock_data", mockData);
                loKali.putExtra("pesan", pesan);
                // Result code 178 is what the caller checks for; the intent carries the same four
                // values that were just stored.
                setResult(178, loKali);
            } else {
                // Secondary source used when the fused fix is missing or too short; mockLocation
                // and mockData keep whatever the last fix set, or null/"0" if none came.
                LocationService mGPS = new LocationService(GPSLocation.this);
                if (mGPS.getCanGetLocation()) {
                    double lo = mGPS.getLongitude();
                    String la = String.valueOf(mGPS.getLatitude());
                    // This local shadows the longitude field, so only the saved and returned
                    // values come from LocationService; the fields keep their old values.
                    String longitude = String.valueOf(lo);

                    SharedPreferences.Editor sp = getSharedPreferences("LocationData", Context.MODE_PRIVATE).edit();
                    sp.putString("latitude", la);
                    sp.putString("longitude", longitude);
                    sp.putString("mock_location", mockLocation);
                    sp.putString("mock_data", mockData);
                    sp.commit();

                    Intent loKali = new Intent(GPSLocation.this, MainActivity.class);
                    loKali.putExtra("latitude", la);
                    loKali.putExtra("longitude", longitude);
                    loKali.putExtra("mock_location", mockLocation);
                    loKali.putExtra("mock_data", mockData);
                    loKali.putExtra("pesan", pesan);
                    setResult(178, loKali);
                } else {
                    // Returns before finish(), so the activity stays open with no result set until
                    // something else closes it.
                    mGPS.showGpsDisabledDialog();
                    return;
                }
            }
            finish();
        } catch (Exception e) {
            SharedPreferences.Editor sp = getSharedPreferences("LocationData", Context.MODE_PRIVATE).edit();
            sp.putString("latitude", latitude);
            sp.putString("longitude", longitude);
            sp.putString("mock_location", mockLocation);
            sp.putString("mock_data", mockData);
            sp.commit();

            Intent loKali = new Intent(GPSLocation.this, MainActivity.class);
            loKali.putExtra("latitude", latitude);
            loKali.putExtra("longitude", longitude);
            loKali.putExtra("mock_location", mockLocation);
            loKali.putExtra("mock_data", mockData);
            loKali.putExtra("pesan", pesan);
            setResult(178, loKali);
            finish();
        }
    }

    /**
     * Same as saveLocationAndFinish except in the catch, which stores and returns the literal text
     * "null" for both coordinates instead of the fields.
     */
    private void saveFallbackAndFinish() {
        try {
            if (latitude.length() >= 5) {
                SharedPreferences.Editor sp = getSharedPreferences("LocationData", Context.MODE_PRIVATE).edit();
                sp.putString("latitude", latitude);
                sp.putString("longitude", longitude);
                sp.putString("mock_location", mockLocation);
                sp.putString("mock_data", mockData);
                sp.commit();

                Intent loKali = new Intent(GPSLocation.this, MainActivity.class);
                loKali.putExtra("latitude", latitude);
                loKali.putExtra("longitude", longitude);
                loKali.putExtra("mock_location", mockLocation);
                loKali.putExtra("mock_data", mockData);
                loKali.putExtra("pesan", pesan);
                setResult(178, loKali);
            } else {
                LocationService mGPS = new LocationService(GPSLocation.this);
                if (mGPS.getCanGetLocation()) {
                    double lo = mGPS.getLongitude();
                    String la = String.valueOf(mGPS.getLatitude());
                    String longitude = String.valueOf(lo);

                    SharedPreferences.Editor sp = getSharedPreferences("LocationData", Context.MODE_PRIVATE).edit();
                    sp.putString("latitude", la);
                    sp.putString("longitude", longitude);
                    sp.putString("mock_location", mockLocation);
                    sp.putString("mock_data", mockData);
                    sp.commit();

                    Intent loKali = new Intent(GPSLocation.this, MainActivity.class);
                    loKali.putExtra("latitude", la);
                    loKali.putExtra("longitude", longitude);
                    loKali.putExtra("mock_location", mockLocation);
                    loKali.putExtra("mock_data", mockData);
                    loKali.putExtra("pesan", pesan);
                    setResult(178, loKali);
                } else {
                    mGPS.showGpsDisabledDialog();
                    return;
                }
            }
            finish();
        } catch (Exception e) {
            SharedPreferences.Editor sp = getSharedPreferences("LocationData", Context.MODE_PRIVATE).edit();
            sp.putString("latitude", "null");
            sp.putString("longitude", "null");
            sp.putString("mock_location", mockLocation);
            sp.putString("mock_data", mockData);
            sp.commit();

            Intent loKali = new Intent(GPSLocation.this, MainActivity.class);
            loKali.putExtra("latitude", "null");
            loKali.putExtra("longitude", "null");
            loKali.putExtra("mock_location", mockLocation);
            loKali.putExtra("mock_data", mockData);
            loKali.putExtra("pesan", pesan);
            setResult(178, loKali);
            finish();
        }
    }

    public void requestLocationSettings() {
        // The request is only used to describe the needed settings (high accuracy, 10 s interval,
        // 1 s fastest) for the check below; no updates are requested with it in this method.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());

        // Runs asynchronously once Play services has evaluated the settings; only this callback
        // continues the flow.
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        fetchLastLocation();
                        break;

                    // Shows the system dialog to enable location; its outcome arrives in
                    // onActivityResult with request code 1000.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(GPSLocation.this, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            saveFallbackAndFinish();
                        }
                        break;

                    // The settings cannot be changed from here, so the fused path is abandoned;
                    // any exception from the fallback is swallowed. Other status codes match no
                    // case, and nothing further happens.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        try {
                            saveFallbackAndFinish();
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reconnecting triggers onConnected again, which repeats the settings check and location
        // fetch.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        // onRestart connects again, so onConnected fires again when the user returns.
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // No setResult call happens on this path, so the caller receives the default canceled
        // result.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Every successful connection, including reconnects after onRestart or a resolved failure,
        // restarts the flow from the settings check.
        requestLocationSettings();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(logTag, "Connection Suspended!");
        // A suspended connection is not waited on; the fallback source is used immediately.
        saveFallbackAndFinish();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Toast.makeText(this, "Connection Failed!", Toast.LENGTH_SHORT).show();
        // When Play services offers a fix (for example an update), its activity is launched with
        // request code 90000 and the flow pauses until onActivityResult.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 90000);
                return;
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(logTag, "Location services connection failed with code " + result.getErrorCode());
        }
        saveFallbackAndFinish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the settings dialog from requestLocationSettings and 90000 the connection
        // resolution from onConnectionFailed; other codes are ignored.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                fetchLastLocation();
            } else {
                saveFallbackAndFinish();
            }
        } else if (requestCode == 90000) {
            if (resultCode == RESULT_OK) {
                // Reconnecting after a successful resolution leads back through onConnected.
                apiClient.connect();
            } else {
                saveFallbackAndFinish();
            }
        }
    }

    /**
     * Processes a pushed fix the same way as fetchLastLocation: it sets mockData and mockLocation,
     * stores the coordinates, then saves and finishes.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        boolean isMockLocation = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                isMockLocation = location.getExtras().getBoolean("mockLocation", false);
                if (!isMockLocation) {
                    mockData = "0";
                } else {
                    mockData = "1";
                }
            } else {
                isMockLocation = location.isFromMockProvider();
                if (!isMockLocation) {
                    mockData = "0";
                } else {
                    mockData = "1";
                }
            }
        } catch (Exception e) {
            mockData = "2";
        }
        Log.d(logTag, "MockLocation onLocationChanged isMockLocation : " + isMockLocation);

        // Example: fake "1" and a mock provider give mockData "1" and mockLocation "0"; fake "0"
        // gives "1" whatever mockData is.
        if (fakeExtra.equals("1") && !mockData.equals("0")) {
            mockLocation = "0";
        } else {
            mockLocation = "1";
        }

        Log.d(logTag, "onLocationChanged Latitude: " + String.valueOf(lastLocation.getLatitude()));
        Log.d(logTag, "onLocationChanged Longitude: " + String.valueOf(lastLocation.getLongitude()));

        latitude = String.valueOf(lastLocation.getLatitude());
        longitude = String.valueOf(lastLocation.getLongitude());

        saveLocationAndFinish();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {

        // Only request code 1 is handled, matching the request sent from fetchLastLocation.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0) {
                    Log.d(logTag, grantResults.toString());
                    // Index 0 is fine and index 1 is coarse, in the order they were requested.
                    boolean fineLocationPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean coarseLocationPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    // Either fine or coarse is enough, as fetchLastLocation checks; denying both
                    // falls through to the fallback.
                    if (fineLocationPermission || coarseLocationPermission) {
                        Log.d(logTag, "Terima Kasih Telah Mengijinkan Akses GPS");
                        fetchLastLocation();
                        return;
                    } else {
                        Log.d(logTag, "GPS Offline");
                    }
                }
                // Reached when the grant array is empty (a cancelled request) or when both
                // permissions are denied.
                saveFallbackAndFinish();
            }
        }
    }
}
