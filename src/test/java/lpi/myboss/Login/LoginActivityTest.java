/*
 * Tests password login on LoginActivity against a StubServer that holds one account, added in
 * setUp. The login helper builds the screen, types a phone number and password, and clicks login.
 * opened checks, without consuming it, whether the next started activity is a given class. The
 * tests cover the home intent and the stored session, an upgrade approved at login, wrong and
 * empty passwords, and a push notification opened on the login screen.
 */
package lpi.myboss.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util2.MerchantHelper;
import lpi.myboss.MainActivity;
import lpi.myboss.R;
import lpi.myboss.Reward.Reward;
import stubserver.AccountApi;
import stubserver.StubServer;
import testsupport.Phone;
import testsupport.Waits;

/** Password login: parameters, userpassword, rekening/mobile, the notification id, then home. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StubServer server;
    private org.json.JSONObject account;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Phone.prepare(RuntimeEnvironment.getApplication());
        // The returned JSON is the server's own account, so tests may change it before logging in
        // and read it back afterwards.
        account = AccountApi.addAccount(server, "081234567890", "Toko Uji", "rahasia1", "1234");
    }

    private LoginActivity login(String phone, String password) {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.txt_input_email)).setText(phone);
        ((EditText) screen.findViewById(R.id.txt_input_password)).setText(password);
        screen.findViewById(R.id.btn_login).performClick();
        return screen;
    }

    /**
     * An intent without a component, such as an implicit one, counts as not opened instead of
     * throwing.
     */
    private static boolean opened(LoginActivity screen, Class<?> next) {
        Intent intent = shadowOf(screen).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null && next.getName().equals(intent.getComponent().getClassName());
    }

    @Test
    public void loginOpensHomeAndStoresTheSession() throws Exception {
        LoginActivity screen = login("081234567890", "rahasia1");
        Waits.until(() -> opened(screen, MainActivity.class));
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals("Toko Uji", MerchantHelper.decryptString(screen, home.getStringExtra("resName")));
        // The balance travels as a plain string, unlike the encrypted name.
        assertEquals("1000000", home.getStringExtra("resBalance"));
        // home opens on a cleared task: no ended session's home (left below the login by a logout) stays below it
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals(1, server.callsTo("/api/v1/customer/register/notifications/id").size());
        assertTrue(screen.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).getBoolean("merchantSession", false));
        // msst must hold a session start time: a four-digit year, two-digit month and day, then
        // two-digit hours, minutes and seconds.
        assertTrue(MerchantHelper.getMerchantData(screen, "msst").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // the next start goes straight home
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No wait is used here: with the session stored, the redirect home already happens during
        // setup.
        assertTrue(opened(again, MainActivity.class));
    }

    @Test
    public void aSubmittedUpgradeIsApprovedWithLevelOneByTheNextLogin() throws Exception {
        account.put("status_upgrade", "proses");
        LoginActivity screen = login("081234567890", "rahasia1");
        Waits.until(() -> opened(screen, MainActivity.class));
        // Level is read from the local database, so the login must have copied the server's
        // approval to the phone.
        assertEquals("1", MerchantHelper.getDatabaseString(screen, "level"));
        assertEquals("approved", account.getString("status_upgrade"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity screen = login("081234567890", "salah");
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Kata sandi"));
        // The dialog alone is not enough; home must also never have been opened.
        assertFalse(opened(screen, MainActivity.class));
    }

    @Test
    public void aPushWithABodyAndNoTitleOpensItsVoucherScreen() {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        OneSignal.notificationOpened(new OSNotification("n-3", null, "Voucher baru untuk Anda", null));
        // The notification has an id and a body but a null title, and opening it must start
        // Reward.
        assertTrue(opened(screen, Reward.class));
    }

    @Test
    public void emptyPasswordIsRefused() {
        LoginActivity screen = login("081234567890", "");
        // Login starts with the parameter call, so an empty list for it shows that the empty
        // password was stopped before any request.
        assertTrue(server.callsTo("/api/v1/android/settings/parameter").isEmpty());
        assertFalse(opened(screen, MainActivity.class));
    }
}
