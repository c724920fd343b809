// Stand-in for Play services' fused location, handing on to the platform LocationManager.
package com.google.android.gms.location;

/**
 * What updates are asked for. The priorities have the numbers of the platform's qualities
 * (android.location.LocationRequest.QUALITY_*), to which FusedLocationProviderClient hands them.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    // Play services' defaults: balanced power, one hour, ten minutes fastest.
    private int priority = 102;
    private long interval = 3600000;
    private long fastestInterval = 600000;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }
}
