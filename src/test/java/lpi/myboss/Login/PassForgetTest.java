/*
 * Exercises the forgotten-password screen against a StubServer account whose password starts as
 * lama123. requestOtp types the number, asks for a code and waits until the number field stops
 * taking focus. verify types a code and the new password and then submits them. The tests check
 * four cases: a correct code changes the server's password and leads to LoginActivity, and a code
 * asked for earlier still works on a new screen. A wrong code keeps the old password, and empty
 * fields send no request.
 */
package lpi.myboss.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import lpi.myboss.R;
import stubserver.AccountApi;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class PassForgetTest {
    private StubServer server;
    private JSONObject account;
    private PassForget screen;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        account = AccountApi.addAccount(server, "081234567890", "Toko Uji", "lama123", "1234");
        // Each test starts from a newly built screen; the second test replaces it with another.
        screen = Robolectric.buildActivity(PassForget.class).setup().get();
    }

    private void requestOtp() {
        ((EditText) screen.findViewById(R.id.txt_input_nomor_hp)).setText("081234567890");
        screen.findViewById(R.id.btn_request_otp).performClick();
        // the number is locked once the code is on its way
        Waits.until(() -> !screen.findViewById(R.id.txt_input_nomor_hp).isFocusable());
    }

    private void verify(String otp) {
        ((EditText) screen.findViewById(R.id.txt_input_otp)).setText(otp);
        ((EditText) screen.findViewById(R.id.txt_input_password)).setText("baru4567");
        screen.findViewById(R.id.btn_verify_otp).performClick();
    }

    @Test
    public void newPasswordIsSetWithTheOtpAndLoginOpens() throws Exception {
        requestOtp();
        // The code is read from the server under the password-reset purpose, not the login one.
        verify(AccountApi.otp(server, "password-reset", "081234567890"));
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "LOGIN".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // The dialog titled LOGIN has a positive button, and that button is what starts
        // LoginActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("baru4567", account.getString("password"));
    }

    /** The code asked for earlier is used on a screen opened afresh: it sends the number stored at the last login. */
    @Test
    public void anOtpAskedForEarlierSetsTheNewPasswordOnAFreshScreen() throws Exception {
        JSONObject me = AccountSession.logIn(RuntimeEnvironment.getApplication(), server);
        requestOtp();
        PassForget.otpMode = true; // the app was started anew since
        // The new instance is built after otpMode is set, so it starts with that flag.
        screen = Robolectric.buildActivity(PassForget.class).setup().get();
        screen.findViewById(R.id.text_punya).performClick(); // "saya sudah punya otp"
        ((EditText) screen.findViewById(R.id.txt_input_nomor_hp)).setText(AccountSession.PHONE);
        verify(AccountApi.otp(server, "password-reset", AccountSession.PHONE));
        // The test waits for exactly one reset call, then settle lets the reply be handled before
        // the password is read.
        Waits.until(() -> server.callsTo("/api/v1/customer/password/reset/proses").size() == 1);
        Waits.settle();
        // The latest toast serves as the failure message, so a failed run shows what the screen
        // reported.
        assertEquals(ShadowToast.getTextOfLatestToast(), "baru4567", me.getString("password"));
    }

    @Test
    public void wrongOtpKeepsThePassword() throws Exception {
        requestOtp();
        String sent = AccountApi.otp(server, "password-reset", "081234567890");
        // It types 999999 unless that is the code sent, and 888888 otherwise, so the typed code is
        // always wrong.
        verify("999999".equals(sent) ? "888888" : "999999");
        Waits.until(() -> "Kode OTP salah".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("lama123", account.getString("password"));
    }

    @Test
    public void emptyFieldsSendNothing() {
        screen.findViewById(R.id.btn_request_otp).performClick();
        assertEquals("Mohon lengkapi data keseluruhan.", ShadowToast.getTextOfLatestToast());
        // Zero reqotp calls show that the check stopped the request before it reached the server.
        assertEquals(0, server.callsTo("/api/v1/customer/password/reset/reqotp").size());
    }
}
