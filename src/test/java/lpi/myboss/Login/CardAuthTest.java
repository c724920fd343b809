/*
 * Walks CardAuth as the login screen opens it. Pressing OK asks StubServer to send a verification
 * code. After the resend countdown, the user postpones verification and lands on home. The account
 * is registered under its 08 number while the screen gets the 62 form, and the code is looked up
 * under the 08 number.
 */
package lpi.myboss.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import lpi.myboss.MainActivity;
import lpi.myboss.R;
import stubserver.AccountApi;
import stubserver.StubServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class CardAuthTest {
    @Test
    public void verificationSendsTheCodeAndPostponingOpensHome() throws Exception {
        StubServer server = StubServer.start();
        AccountApi.addAccount(server, "081234567890", "Toko Uji", "rahasia1", "1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardAuth.class)
                .putExtra("datafrom", "login").putExtra("username2", "6281234567890").putExtra("resName", "nama-terenkripsi");
        CardAuth screen = Robolectric.buildActivity(CardAuth.class, intent).setup().get();
        screen.findViewById(R.id.ok).performClick();
        // The header change shows that the code request has finished.
        Waits.until(() -> "Proses Verifikasi".contentEquals(((TextView) screen.findViewById(R.id.header)).getText()));
        assertNotNull(AccountApi.otp(server, "verify-account", "081234567890"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // cancel comes back after the countdown
        // Cancel followed by ok_four is the path that starts MainActivity.
        screen.findViewById(R.id.cancel).performClick();
        screen.findViewById(R.id.ok_four).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // resName passes from CardAuth's intent to home unchanged.
        assertEquals("nama-terenkripsi", home.getStringExtra("resName"));
    }
}
