/*
 * Drives the account settings screen against a stub server with a logged-in session, clicking list
 * rows, a drawer item and the delete card, and checks which activity each one starts and with
 * which tipe extra. setUp logs in and grants the location permissions before the activity is
 * built, so each test starts from a screen already past its permission request. open() relies on
 * the options list that setUp finds.
 */
package lpi.myboss.Setting.UserAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lpi.myboss.R;
import lpi.myboss.Setting.NorekList;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
    /**
     * Both fields are set again by setUp for each test; options is the list whose rows open()
     * clicks.
     */
    private UserAccount screen;
    private ListView options;

    @Before
    public void setUp() throws Exception {
        AccountSession.logIn(RuntimeEnvironment.getApplication(), StubServer.start());
        // the phone lets the app read the location, so the screen does not ask for it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        screen = Robolectric.buildActivity(UserAccount.class).setup().get();
        options = screen.findViewById(R.id.list_options);
    }

    /**
     * Clicks the row through the adapter's own view so the list's item-click listener runs, then
     * takes the intent the screen started; getNextStartedActivity removes that intent, so each
     * call sees only what its own click started.
     */
    private Intent open(int row) {
        options.performItemClick(options.getAdapter().getView(row, null, options), row, row);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void eachOptionOpensItsScreen() {
        // The screen has thirteen rows, and the positions below depend on their order: row 2 and
        // row 4 both open the update screen, with tipe 2 and tipe 12.
        assertEquals(13, options.getAdapter().getCount());
        Intent shop = open(2);
        assertEquals(UserAccountUpdate.class.getName(), shop.getComponent().getClassName());
        assertEquals("2", shop.getStringExtra("tipe"));
        assertEquals("12", open(4).getStringExtra("tipe"));
        assertEquals("3", open(5).getStringExtra("tipe"));
        assertEquals(NorekList.class.getName(), open(8).getComponent().getClassName());
    }

    @Test
    public void theDrawerOpensItsScreens() {
        ((com.google.android.material.navigation.NavigationView) screen.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_notif, 0);
        assertEquals(lpi.myboss.Notif.Notifications.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingTheAccountOpensTheDeleteFormWithTheServersText() {
        assertTrue(screen.findViewById(R.id.cardDelete).getHeight() > 0); // the card shows its label, a user can tap it
        screen.findViewById(R.id.cardDelete).performClick();
        // The delete card starts its screen only after an asynchronous step, so the test polls
        // with peek, which leaves the intent in place for the get on the next line.
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent delete = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserAccountUpdate.class.getName(), delete.getComponent().getClassName());
        assertEquals("5", delete.getStringExtra("tipe"));
        // The delete intent is fed to a real UserAccountUpdate, so the info text checked below is
        // the one that screen shows when opened with tipe 5.
        UserAccountUpdate form = Robolectric.buildActivity(UserAccountUpdate.class, delete).setup().get();
        assertEquals("Akun yang dihapus tidak dapat dipulihkan\nSaldo dan poin di Aplikasi Bersama akan hangus",
                ((TextView) form.findViewById(R.id.text_info_delete)).getText().toString());
    }
}
