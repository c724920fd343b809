// Stand-in for Play services' fused location, handing on to the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fixes come from the platform providers. Each is a copy whose extras hold "mockLocation", true
 * when the platform marks the fix as mocked, as Play services' fixes do.
 */
public class FusedLocationProviderClient {
    /** How to stop each callback's updates, whichever client asked for them, as in Play services. */
    private static final Map<LocationCallback, Runnable> removals = new HashMap<>();
    private final LocationManager manager;

    public FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last-known fix of the platform's providers; a null result when there is none. */
    public Task<Location> getLastLocation() {
        Location newest = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(newest == null ? null : withMockFlag(newest));
    }

    /**
     * Asks each enabled platform provider (but the passive one) for updates of the request's
     * interval, fastest interval and priority; each fix reaches the callback on the given looper
     * (the caller's when null).
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        final Handler handler = new Handler(looper != null ? looper : Looper.myLooper());
        android.location.LocationRequest platformRequest = new android.location.LocationRequest.Builder(request.getInterval())
                .setMinUpdateIntervalMillis(request.getFastestInterval())
                .setQuality(request.getPriority())
                .build();
        android.location.LocationListener listener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(withMockFlag(location))));
            }
        };
        try {
            for (String provider : manager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    manager.requestLocationUpdates(provider, platformRequest, handler::post, listener);
                }
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        removals.put(callback, () -> manager.removeUpdates(listener));
        return Tasks.forResult(null);
    }

    /** Stops the updates the callback was given; nothing happens for an unknown callback. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Runnable removal = removals.remove(callback);
        if (removal != null) {
            removal.run();
        }
        return Tasks.forResult(null);
    }

    private static Location withMockFlag(Location fix) {
        Location copy = new Location(fix);
        Bundle extras = copy.getExtras() != null ? copy.getExtras() : new Bundle();
        extras.putBoolean("mockLocation", fix.isMock());
        copy.setExtras(extras);
        return copy;
    }
}
