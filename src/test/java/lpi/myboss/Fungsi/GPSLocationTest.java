/*
 * Runs the GPS screen with one last known fix, set as mocked or real, and expects result code 178.
 * It checks the coordinates and two mock flags in both the result intent and the LocationData
 * preferences. A mocked fix gives mock_data "1" and mock_location "0", and a real fix gives the
 * reverse. A third test follows the settings screen's GPS check: with location denied, it accepts
 * the prompt and grants what the screen asks for, expecting result 177 with status "1".
 */
package lpi.myboss.Fungsi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class GPSLocationTest {

    @Test
    public void aMockedFixIsReturnedAndStoredAsMocked() {
        Intent result = locate(true);

        assertEquals("-6.2001", result.getStringExtra("latitude"));
        assertEquals("106.8166", result.getStringExtra("longitude"));
        assertEquals("1", result.getStringExtra("mock_data"));
        assertEquals("0", result.getStringExtra("mock_location"));
        // The pesan extra passed in comes back unchanged.
        assertEquals("absen", result.getStringExtra("pesan"));
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("LocationData", Context.MODE_PRIVATE);
        assertEquals("-6.2001", stored.getString("latitude", null));
        assertEquals("106.8166", stored.getString("longitude", null));
        assertEquals("1", stored.getString("mock_data", null));
        assertEquals("0", stored.getString("mock_location", null));
    }

    @Test
    public void aRealFixPassesAsReal() {
        Intent result = locate(false);

        assertEquals("-6.2001", result.getStringExtra("latitude"));
        assertEquals("0", result.getStringExtra("mock_data"));
        assertEquals("1", result.getStringExtra("mock_location"));
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("LocationData", Context.MODE_PRIVATE);
        assertEquals("0", stored.getString("mock_data", null));
        assertEquals("1", stored.getString("mock_location", null));
    }

    @Test
    public void thePaymentsGpsCheckGoesOnOnceTheUserAllowsLocation() throws Exception {
        stubserver.StubServer.start();
        testsupport.HistoryState.loggedIn(RuntimeEnvironment.getApplication());
        // Both location permissions start out denied, so the screen has to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingParameters.class).putExtra("jenis", "GPS"); // as TPConfirm starts it
        SettingParameters check = Robolectric.buildActivity(SettingParameters.class, intent).setup().get();
        Waits.until(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        // Clicking the prompt's positive button queues the screen's permission request, which
        // idling the main looper then runs.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // Izinkan
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Reads back the exact permissions and request code the screen asked with, so the answer
        // below matches them.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(check).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length]; // all PERMISSION_GRANTED (0), as the phone answers
        check.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // The screen finishes on its own once the permission result arrives.
        Waits.until(check::isFinishing);
        assertEquals(177, shadowOf(check).getResultCode());
        assertEquals("1", shadowOf(check).getResultIntent().getStringExtra("status"));
    }

    /** Starts GPSLocation as its callers do, with the phone's GPS holding one fix, and returns its result 178. */
    private static Intent locate(boolean mock) {
        // Both permissions are granted up front, so the screen reads the fix without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.2001);
        here.setLongitude(106.8166);
        here.setTime(System.currentTimeMillis());
        // setMock decides which of the two flag patterns the screen reports.
        here.setMock(mock);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // The "fake" and "pesan" extras are the ones the screen's callers pass.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GPSLocation.class).putExtra("fake", "1").putExtra("pesan", "absen");
        GPSLocation gps = Robolectric.buildActivity(GPSLocation.class, intent).setup().get();
        // The screen does not finish at once, so the helper waits before reading the result.
        Waits.until(gps::isFinishing);
        assertEquals(178, shadowOf(gps).getResultCode());
        return shadowOf(gps).getResultIntent();
    }
}
