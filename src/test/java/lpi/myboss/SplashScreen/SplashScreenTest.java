/*
 * Checks where the app goes from its splash screen: the intro and terms on a first run, the login
 * screen on later runs, and home after login when a session is stored. It also checks that an
 * opened notification without a body starts nothing. Each test begins with a fresh stub server and
 * a prepared phone, and next() reads the activity a screen started after letting its delayed work
 * run.
 */
package lpi.myboss.SplashScreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import lpi.myboss.Intro.IntroAppsBersama;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.MainActivity;
import lpi.myboss.Register.Registration;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Phone;
import testsupport.Waits;

/** The start: splash, then the intro and its terms on the first run, the login screen later. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Phone.prepare(RuntimeEnvironment.getApplication());
    }

    /** The screen the activity started, once it has started one. */
    static String next(Activity screen) {
        // A one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] found = new Intent[1];
        // Advances the main looper by ten seconds, so a delayed start runs without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Waits.until(() -> (found[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return found[0].getComponent().getClassName();
    }

    @Test
    public void firstStartShowsIntroThenTermsThenRegistration() {
        assertEquals(IntroAppsBersama.class.getName(), next(Robolectric.buildActivity(SplashScreen.class).setup().get()));
        IntroAppsBersama intro = Robolectric.buildActivity(IntroAppsBersama.class).setup().get();
        org.junit.Assert.assertTrue("Lanjut is on the phone's screen", intro.findViewById(lpi.myboss.R.id.btn_next).getGlobalVisibleRect(new android.graphics.Rect()));
        // Six clicks of the next button page through the intro and bring up the terms dialog.
        for (int page = 0; page < 6; page++) {
            intro.findViewById(lpi.myboss.R.id.btn_next).performClick();
        }
        AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the terms starts registration, and the splash screen built after it goes to
        // login instead of the intro.
        assertEquals(Registration.class.getName(), next(intro));

        // later starts go to the login screen
        assertEquals(LoginActivity.class.getName(), next(Robolectric.buildActivity(SplashScreen.class).setup().get()));
    }

    @Test
    public void aPushWithoutABodyOpensNothing() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Starts made during setup are cleared, so a start caused by the notification would be the
        // only one seen.
        shadowOf(splash).clearNextStartedActivities();
        com.onesignal.OneSignal.notificationOpened(new com.onesignal.OSNotification("n1", "Info", null, null));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void storedSessionGoesStraightHome() throws Exception {
        AccountSession.logIn(RuntimeEnvironment.getApplication(), server);
        // With firstStart false the intro is skipped; the stored session still goes through the
        // login screen, which then forwards to home.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("firstStart", false).commit();
        assertEquals(LoginActivity.class.getName(), next(Robolectric.buildActivity(SplashScreen.class).setup().get()));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(login));
    }
}
