/*
 * Checks that the map screen returns what the user picked under the result code given in its
 * intCode extra. With a GPS fix of -6.2001, 106.8166 in place, the test fills in the address and
 * postal code and taps the button. It then reads the address, the postal code and that fix's
 * coordinates from the result.
 */
package lpi.myboss.Fungsi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityMapsTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @Test
    public void returnsThePickedPlaceUnderTheCallersCode() {
        // Location permission is granted first, so the screen can read the last known fix set
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.2001);
        here.setLongitude(106.8166);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // The code goes in as the string "9002" and comes back as the int result code 9002.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMaps.class).putExtra("intCode", "9002");
        ActivityMaps maps = Robolectric.buildActivity(ActivityMaps.class, intent).setup().get();
        ViewGroup root = (ViewGroup) maps.findViewById(android.R.id.content);
        // The form is found by position: it is the first child under the content root, with edit
        // texts at 1 and 2 and the button at 4. Reordering the layout breaks these casts.
        ViewGroup form = (ViewGroup) root.getChildAt(0);
        ((android.widget.EditText) form.getChildAt(1)).setText("Jl. Sudirman 1");
        ((android.widget.EditText) form.getChildAt(2)).setText("10220");
        ((Button) form.getChildAt(4)).performClick();

        Intent picked = shadowOf(maps).getResultIntent();
        assertEquals(9002, shadowOf(maps).getResultCode());
        assertEquals("Jl. Sudirman 1", picked.getStringExtra("s_data_alamat"));
        assertEquals("10220", picked.getStringExtra("s_data_kode_pos"));
        // Coordinates come back as strings of the fix's values.
        assertEquals("-6.2001", picked.getStringExtra("s_data_latitude"));
        assertEquals("106.8166", picked.getStringExtra("s_data_longitude"));
    }
}
