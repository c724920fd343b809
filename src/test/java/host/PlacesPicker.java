// Stand-in for Play services' place picker screen (it comes with Play services, not on this host):
// it answers a pick intent with the place at the phone's GPS fix and the geocoder's address there,
// in the extras the PlacePicker stand-in's getPlace reads back; with no fix the pick is cancelled.
package host;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;

import com.google.android.gms.location.places.ui.PlacePicker;

final class PlacesPicker {
    private PlacesPicker() {
    }

    static boolean isPick(Intent intent) {
        return PlacePicker.ACTION_PICK_PLACE.equals(intent.getAction());
    }

    /** The picker's result: the place at the fix. */
    static Intent answer(Location fix) {
        Address address = PhoneGeocoder.at(fix.getLatitude(), fix.getLongitude());
        return new Intent().putExtra("name", address.getAddressLine(0)).putExtra("address", address.getAddressLine(0))
                .putExtra("latitude", fix.getLatitude()).putExtra("longitude", fix.getLongitude());
    }

    static int code(Location fix) {
        return fix == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
    }
}
