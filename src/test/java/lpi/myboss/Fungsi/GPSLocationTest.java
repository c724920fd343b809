package lpi.myboss.Fungsi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GPSLocationTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @Test
    public void probe() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.2001); fix.setLongitude(106.8166); fix.setTime(System.currentTimeMillis());
        fix.setMock(true);
        shadowOf(manager).simulateLocation(fix);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GPSLocation.class).putExtra("fake", "1").putExtra("pesan", "p");
        ActivityController<GPSLocation> c = Robolectric.buildActivity(GPSLocation.class, intent).setup();
        GPSLocation a = c.get();
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); }
        System.out.println("PROBE finishing=" + a.isFinishing() + " code=" + shadowOf(a).getResultCode() + " intent=" + (shadowOf(a).getResultIntent() == null ? null : shadowOf(a).getResultIntent().getExtras()));
        System.out.println("PROBE prefs=" + a.getSharedPreferences("LocationData", 0).getAll());
    }
}
