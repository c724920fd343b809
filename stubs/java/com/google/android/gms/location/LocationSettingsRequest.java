// Stand-in for Play services' fused location, handing on to the platform LocationManager.
package com.google.android.gms.location;

/**
 * The settings that location requests need. The check (LocationServices.SettingsApi) asks the
 * platform only whether location is on, which is what every request here needs, so the requests
 * are not kept.
 */
public final class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
