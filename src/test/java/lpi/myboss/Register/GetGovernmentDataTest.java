/*
 * Checks the region picker GetGovernmentData when it is asked for the cities (gov "kabkota") of
 * province id 31: tapping the only listed city ends the screen with result code 1013 and that
 * city's id and name. In one test the list comes from the stub server and is fetched exactly once.
 * In the other the server's endpoint answers 500 and the same pick must come from the app's
 * bundled list.
 */
package lpi.myboss.Register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.OnScreen;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class GetGovernmentDataTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The picker runs as a logged-in user.
        AccountSession.logIn(RuntimeEnvironment.getApplication(), server);
    }

    private GetGovernmentData pickCityOfJakarta() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetGovernmentData.class)
                .putExtra("gov", "kabkota").putExtra("prov_id", "31").putExtra("postalcode", "");
        GetGovernmentData screen = Robolectric.buildActivity(GetGovernmentData.class, intent).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        // Waits for the one-row list, whichever source filled it.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return screen;
    }

    private static void assertPicked(GetGovernmentData screen) {
        assertEquals(1013, shadowOf(screen).getResultCode());
        assertEquals("3173", shadowOf(screen).getResultIntent().getStringExtra("s_kota_id"));
        assertEquals("KOTA ADM. JAKARTA PUSAT", shadowOf(screen).getResultIntent().getStringExtra("s_kota_name"));
    }

    @Test
    public void cityIsPickedFromTheServersList() {
        GetGovernmentData screen = pickCityOfJakarta();
        assertPicked(screen);
        OnScreen.whole(screen.findViewById(android.R.id.list)); // the whole list is on the phone's screen
        // One call only: the list is fetched once, with no repeat request.
        assertEquals(1, server.callsTo("/api/v1/government/master/kabkota").size());
    }

    @Test
    public void bundledListStandsInWhenTheServerFails() {
        // A 500 reply with an empty JSON object, so the server's list cannot be used.
        server.on("/api/v1/government/master/kabkota", call -> new StubServer.Reply(500, "application/json", "{}"));
        assertPicked(pickCityOfJakarta());
    }
}
