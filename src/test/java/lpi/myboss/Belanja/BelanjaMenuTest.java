/*
 * Drives the shopping menu from a logged-in account on the StubServer. One test opens it from
 * home's grid and reads its empty-list text. The other gives the account a rejected upgrade and
 * picks top-up in the drawer, which should raise a notice dialog while the screen stays open.
 */
package lpi.myboss.Belanja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util2.JsonFileUtil;

import lpi.myboss.MainActivity;
import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Waits;

/** Home's "Belanja" opens the shopping menu, which says so when it has no entries. */
@RunWith(RobolectricTestRunner.class)
public class BelanjaMenuTest {
    @Test
    public void anEmptyMenuSaysSo() throws Exception {
        AccountSession.logIn(RuntimeEnvironment.getApplication(), StubServer.start());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView menu = home.findViewById(R.id.main_menu);
        // Position 6 is the seventh grid cell (zero-based), so the test depends on the order of
        // home's menu entries.
        menu.performItemClick(menu.getAdapter().getView(6, null, menu), 6, 6);
        // The screen is built from the intent home started, as a real click would deliver it.
        BelanjaMenu screen = Robolectric.buildActivity(BelanjaMenu.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Tidak ada data transaksi", ((TextView) screen.findViewById(R.id.data_kosong)).getText().toString());
    }

    @Test
    public void topUpWithARejectedUpgradeKeepsTheScreenUnderItsNotice() throws Exception {
        // The account's status_upgrade is set to "reject" before home loads it.
        AccountSession.logIn(RuntimeEnvironment.getApplication(), StubServer.start()).put("status_upgrade", "reject");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu is built only after home has saved its home_internal file.
        Waits.until(() -> JsonFileUtil.readJsonFile(home, "home_internal") != null);
        BelanjaMenu screen = Robolectric.buildActivity(BelanjaMenu.class).setup().get();
        // A RoboMenuItem with the nav_topup id stands for a tap on the drawer's top-up entry.
        screen.onNavigationItemSelected(new RoboMenuItem(R.id.nav_topup));
        assertEquals("Layanan Tidak Aktif", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // The notice is shown over the screen, and the screen does not finish.
        assertFalse(screen.isFinishing());
    }
}
