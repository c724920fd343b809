// Stand-in for the phone's geocoder (Google's location service behind android.location.Geocoder,
// which is not on this host): at the fix of the `gps` step it answers the address given after the
// fix (its trailing five digits the postal code), else, and elsewhere, an address made of the
// coordinates.
package host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(Geocoder.class)
public class PhoneGeocoder {
    /** The `gps` step's fix and the address given after it (null: none given). */
    static double latitude;
    static double longitude;
    static String address;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return Collections.singletonList(at(latitude, longitude));
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
    }

    static Address at(double lat, double lng) {
        boolean atFix = address != null && Math.abs(lat - latitude) < 1e-5 && Math.abs(lng - longitude) < 1e-5;
        String line = atFix ? address : String.format(Locale.US, "%.5f, %.5f", lat, lng);
        Address found = new Address(new Locale("in", "ID"));
        found.setAddressLine(0, line);
        found.setLatitude(lat);
        found.setLongitude(lng);
        found.setCountryCode("ID");
        Matcher postal = Pattern.compile("\\b(\\d{5})\\s*$").matcher(line);
        if (postal.find()) {
            found.setPostalCode(postal.group(1));
        }
        return found;
    }
}
