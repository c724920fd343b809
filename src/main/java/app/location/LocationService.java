/*
 * Takes a one-time location snapshot through a caller-supplied Context and exposes it through
 * getters. The constructor runs getLocation once. That call checks which providers are on, briefly
 * registers this object for updates, reads the last known fix into lastLocation, latitude and
 * longitude, and then unregisters. The listener callbacks are empty, so the values never change
 * after construction, and a fresh reading needs a new instance. It extends Service but has no
 * no-argument constructor, so it is built with new, and onBind returns null.
 */
package app.location;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

public class LocationService extends Service implements LocationListener {
    /**
     * Set before getLocation runs in the constructor, which uses it for every system lookup,
     * permission check and Toast.
     */
    private final Context context;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    /**
     * Becomes true once at least one provider is enabled. It is reset to false if getLocation
     * throws, for example with a SecurityException when location permission is missing.
     */
    boolean canGetLocation = false;
    Location lastLocation;
    /**
     * Stays 0.0 when no last known fix exists, even if canGetLocation is true.
     */
    double latitude;
    double longitude;
    protected LocationManager locationManager;

    public LocationService(Context context){
        this.context = context;
        getLocation();
    }

    /**
     * Updates are requested only when GPS is enabled, and removed once the fix is read. The
     * network provider is tried when GPS is enabled but has no last-known fix, or when GPS is off
     * and network is on.
     */
    private Location getLocation() {
        Log.d("GPSTRACK", "getLocation ");
        try {
            Log.d("GPSTRACK", "locationManager ");
            // The lookup goes through the passed context rather than this object, because a
            // Service built with new has no base context of its own.
            locationManager = (LocationManager) this.context.getSystemService(LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!gpsEnabled && !networkEnabled) {
                Log.d("GPSTRACK", "!checkGPS && !checkNetwork ");
                // With no provider enabled, canGetLocation stays false, no fix is read, and
                // control still reaches removeUpdates.
                Toast.makeText(this.context, "No Service Provider is available", Toast.LENGTH_SHORT).show();
            } else {
                this.canGetLocation = true;
                Log.d("GPSTRACK", "canGetLocation = true");
                if (gpsEnabled) {
                    Log.d("GPSTRACK", "checkGPS "+gpsEnabled);
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                        // the permission result is not acted on; updates are requested anyway
                    }
                    // Minimum interval is 1000*60*1 = 60000 ms and minimum distance is 10 metres.
                    // Updates are removed before the method returns, so the stored value comes
                    // only from getLastKnownLocation.
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            1000*60*1,
                            10,this);
                    if (locationManager != null) {
                        Log.d("GPSTRACK", "locationManager != null ");
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if(lastLocation != null){
                            Log.d("GPSTRACK", "loc != null");
                            this.latitude = lastLocation.getLatitude();
                            this.longitude = lastLocation.getLongitude();

                        }else {
                            Log.d("GPSTRACK", "loc == null");
                            // A failure in the network fallback is logged here and does not clear
                            // canGetLocation, unlike a failure caught by the outer catch.
                            try{
                                Log.d("GPSTRACK", "loc == null try checkNetwork ");
                                if(networkEnabled){
                                    Log.d("GPSTRACK", "loc == null try checkNetwork "+networkEnabled);
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED
                                            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                                        // the permission result is not acted on; updates are requested anyway
                                    }
                                    locationManager.requestLocationUpdates(
                                            LocationManager.NETWORK_PROVIDER,
                                            1000*60*1,
                                            10,this);
                                    if(locationManager != null){
                                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                    }
                                    // lastLocation can still be null here, and latitude and
                                    // longitude then keep their earlier values.
                                    if(lastLocation != null){
                                        this.latitude = lastLocation.getLatitude();
                                        this.longitude = lastLocation.getLongitude();
                                    }
                                }else{
                                    Log.d("GPSTRACK", "loc == null try checkNetwork! "+networkEnabled);
                                }
                            }catch (Exception ex){
                                Log.d("GPSTRACK", "network Exception "+ex);
                            }
                        }
                    }else{
                        Log.d("GPSTRACK", "locationManager == null ");
                    }
                }else{
                    Log.d("GPSTRACK", "checkGPS == false");
                    // GPS is off here, so network must be on, since the case where both are off
                    // was handled above. Only the cached network fix is read, with no update
                    // request.
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if(lastLocation != null){
                        this.latitude = lastLocation.getLatitude();
                        this.longitude = lastLocation.getLongitude();
                    }
                }
            }
            // Runs on every path through the try, including the paths where no updates were
            // requested.
            locationManager.removeUpdates(this);
        }catch (Exception ex){
            this.canGetLocation = false;
            ex.printStackTrace();
            Log.d("GPSTRACK", "EX "+ex);

        }
        // Null when no provider had a cached fix or when an exception occurred before one was
        // read.
        return lastLocation;
    }

    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    /**
     * Function to get location status
     */

    public boolean getCanGetLocation(){
        return this.canGetLocation;
    }

    /**
     * Hàm lấy vĩ độ GPS
     */
    public double getLatitude(){
        // lastLocation is set only in getLocation, so this rereads the same snapshot. With no fix
        // it returns the stored value, 0.0 by default.
        if(lastLocation != null){
            latitude = lastLocation.getLatitude();
        }
        return latitude;
    }
    /**
     * Hàm lấy kinh độ GPS
     */
    public double getLongitude(){
        if(lastLocation != null){
            longitude = lastLocation.getLongitude();
        }
        return longitude;
    }
    /**
     * Hàm hiện GPS Settings Alert Dialog
     */
    public void showGpsDisabledDialog(){
        // AlertDialog needs a context that can show windows, such as an Activity, so this works
        // only when the object was built with one.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle("GPS Tidak Aktif!");
        builder.setMessage("Aktifkan GPS Anda?");
        builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location settings screen. The fix is not read again on return,
                // so a new instance is needed after the user enables GPS.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
    /**
     * Empty callbacks ignore incoming updates, so the stored fix changes only when getLocation
     * runs.
     */
    @Override
    public void onLocationChanged(Location locationd) {}

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}
}
