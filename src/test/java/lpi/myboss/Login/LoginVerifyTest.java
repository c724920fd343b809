/*
 * Covers the OTP verification screen reached from the home menu. After AccountSession logs in, an
 * item in MainActivity's grid is clicked and the intent it starts builds LoginVerify. The server's
 * login code is then entered. The test expects MainActivity opened on a cleared task, carrying the
 * merchant's name and password, and a newly stored merchant token.
 */
package lpi.myboss.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lpi.myboss.MainActivity;
import lpi.myboss.R;
import stubserver.AccountApi;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class LoginVerifyTest {
    @Test
    public void otpFromTheHomeMenuOpensHomeWithTheSession() throws Exception {
        StubServer server = StubServer.start();
        Context phone = RuntimeEnvironment.getApplication();
        JSONObject account = AccountSession.logIn(phone, server);
        // the menu entry asks the login OTP for the phone logged in, then opens the screen
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView menu = home.findViewById(R.id.main_menu);
        // Position 28 is passed as the adapter index, the position and the id alike.
        menu.performItemClick(menu.getAdapter().getView(28, null, menu), 28, 28);
        Waits.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The screen is built from the very intent home started, so it gets the extras home sets.
        LoginVerify screen = Robolectric.buildActivity(LoginVerify.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Clearing the token after login means only the verification can have stored the one
        // checked at the end.
        phone.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit().remove("merchantToken").commit();
        ((EditText) screen.findViewById(R.id.txt_input_otp)).setText(AccountApi.otp(server, "login", AccountSession.PHONE));
        screen.findViewById(R.id.btn_verify_otp).performClick();
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null
                && MainActivity.class.getName().equals(shadowOf(screen).peekNextStartedActivity().getComponent().getClassName()));
        Intent toHome = shadowOf(screen).getNextStartedActivity();
        // Name and password arrive encrypted and are decrypted with the screen as context.
        assertEquals("Toko Uji", app.util2.MerchantHelper.decryptString(screen, toHome.getStringExtra("resName")));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, toHome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK); // back leaves no older home
        assertEquals(AccountSession.PASSWORD, app.util2.MerchantHelper.decryptString(screen, toHome.getStringExtra("resPassword")));
        assertEquals("tok-" + account.getString("cust_no"), phone.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).getString("merchantToken", null));
    }
}
