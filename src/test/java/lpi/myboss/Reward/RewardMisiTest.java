/*
 * Tests redeeming a mission's unique code on the reward detail screen against a stub server that
 * holds one mission. openMission opens the mission list and clicks its only row. It checks that
 * the started intent names the detail screen with reward misi, then builds that screen from the
 * intent. One test enters the right code and checks the points and the display point history; the
 * other enters a wrong code and checks the refusal.
 */
package lpi.myboss.Reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.HistoryState;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class RewardMisiTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        HistoryState.loggedIn(RuntimeEnvironment.getApplication());
        // the phone lets the app read the location, so the mission screen does not ask for it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Asserts on the intent before building from it, so a changed list click fails here and not
     * later on the detail screen.
     */
    private RewardDetail openMission() {
        RewardMisi list = Robolectric.buildActivity(RewardMisi.class).setup().get();
        ListView missions = list.findViewById(R.id.list_view);
        Waits.until(() -> missions.getAdapter() != null && missions.getAdapter().getCount() == 1);
        // The row is built by the adapter itself, so the click passes a real row view.
        View row = missions.getAdapter().getView(0, null, missions);
        missions.performItemClick(row, 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(RewardDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("misi", detail.getStringExtra("reward"));
        return Robolectric.buildActivity(RewardDetail.class, detail).setup().get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aMissionsUniqueCodeEarnsItsPoints() {
        RewardDetail detail = openMission();
        ((EditText) detail.findViewById(R.id.ed_input_kode)).setText("KODE123456");
        detail.findViewById(R.id.btn_input_kode).performClick();
        // The points reaching 50 and a next activity being started are awaited together, and only
        // then is the code field expected to be empty again.
        Waits.until(() -> ((Map<String, Long>) server.state.get("points")).get("point_misi") == 50L
                && shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals("", ((EditText) detail.findViewById(R.id.ed_input_kode)).getText().toString());
        // the drawer's Mutasi Poin (POINT DISPLAY) lists none of the mission points earned
        RewardPointMutasi mutasi = Robolectric.buildActivity(RewardPointMutasi.class,
                new Intent().putExtra("tipe", "POINT DISPLAY").putExtra("data_point", "point_dsp")).setup().get();
        // The wait is on the refresh indicator stopping after the one range call, so the empty
        // state is read only after the reply has been handled.
        Waits.until(() -> server.callsTo("/api/v1/reward/point/customer/mutasi-point-dsp-range").size() == 1
                && !((SwipeRefreshLayout) mutasi.findViewById(R.id.sw_refresh)).isRefreshing());
        // With no rows, no adapter is set at all, and the empty text is shown instead.
        assertNull(((ListView) mutasi.findViewById(R.id.list_data)).getAdapter());
        assertEquals("Data tidak ditemukan", ((TextView) mutasi.findViewById(R.id.data_kosong)).getText().toString());
    }

    @Test
    public void aWrongCodeIsRefused() {
        RewardDetail detail = openMission();
        ((EditText) detail.findViewById(R.id.ed_input_kode)).setText("SALAH12345");
        detail.findViewById(R.id.btn_input_kode).performClick();
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A wrong code is refused with a dialog message and not a toast.
        assertEquals("Kode unik salah", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
