// Stand-in for Play services' fused location, handing on to the platform LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

/** SUCCESS (0) and RESOLUTION_REQUIRED (6) come from CommonStatusCodes, as in Play services. */
public class LocationSettingsStatusCodes extends CommonStatusCodes {
    /** Location is off and no dialog can turn it on. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
}
