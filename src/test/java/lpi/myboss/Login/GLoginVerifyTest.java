/*
 * Drives the Google verification screen under Robolectric against a StubServer, after
 * AccountSession has logged a merchant in. The OTP route asks the server for a login code, reads
 * that code back from the server and submits it. It then expects MainActivity with the session's
 * name and password and a newly stored merchant token. The Google route answers the sign-in with
 * an account whose address does not belong to the logged-in number, and expects a refusal dialog
 * while the screen stays open. Each test starts its own server and builds the screen from the
 * intent HomeMenu.tap returns for the menu entry.
 */
package lpi.myboss.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import host.PlayServices;
import lpi.myboss.MainActivity;
import lpi.myboss.R;
import stubserver.AccountApi;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.HomeMenu;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class GLoginVerifyTest {
    @Test
    public void theLoginOtpRequestedFromTheHomeMenuOpensHomeWithTheSession() throws Exception {
        StubServer server = StubServer.start();
        Context phone = RuntimeEnvironment.getApplication();
        JSONObject account = AccountSession.logIn(phone, server);
        GLoginVerify screen = Robolectric.buildActivity(GLoginVerify.class, HomeMenu.tap("Verifikasi Google", GLoginVerify.class)).setup().get();
        // The token is removed only after login, so the last assertion can pass only if verifying
        // the OTP stores a token again.
        phone.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit().remove("merchantToken").commit();
        screen.findViewById(R.id.btn_request_otp).performClick();
        // The server holds a code only once the request has reached it, so the test waits for one
        // for this phone before typing it.
        Waits.until(() -> AccountApi.otp(server, "login", AccountSession.PHONE) != null);
        ((EditText) screen.findViewById(R.id.txt_input_otp)).setText(AccountApi.otp(server, "login", AccountSession.PHONE));
        screen.findViewById(R.id.btn_verify_otp).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below still returns this same
        // MainActivity intent.
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null
                && MainActivity.class.getName().equals(shadowOf(screen).peekNextStartedActivity().getComponent().getClassName()));
        Intent home = shadowOf(screen).getNextStartedActivity();
        // Name and password reach home encrypted, so they are decrypted with the screen as context
        // before comparing.
        assertEquals("Toko Uji", app.util2.MerchantHelper.decryptString(screen, home.getStringExtra("resName")));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK); // back leaves no older home
        // home keeps it as the password Profil's Kata Sandi compares with
        assertEquals(AccountSession.PASSWORD, app.util2.MerchantHelper.decryptString(screen, home.getStringExtra("resPassword")));
        assertEquals("tok-" + account.getString("cust_no"), phone.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).getString("merchantToken", null));
    }

    @Test
    @Config(shadows = PlayServices.class) // the phone has Play services' sign-in
    public void theGoogleAccountOfAnotherMerchantIsRefused() throws Exception {
        StubServer server = StubServer.start();
        AccountSession.logIn(RuntimeEnvironment.getApplication(), server);
        GLoginVerify screen = Robolectric.buildActivity(GLoginVerify.class, HomeMenu.tap("Verifikasi Google", GLoginVerify.class)).setup().get();
        // Idling the main looper runs the work that setup queued before the sign-in button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.sign_in_button).performClick();
        Waits.until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        // the phone's Google account is the data file's upline's
        GoogleSignInAccount upline = GoogleSignInAccount.zaa(new JSONObject().put("email", "induk@mail.example")
                .put("tokenId", "google-id-token").put("expirationTime", "4102444800").put("obfuscatedIdentifier", "induk")
                .put("grantedScopes", new JSONArray()).toString());
        // Answering the very intent the screen started, with RESULT_OK, the account and a success
        // status, hands it a completed sign-in.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", upline).putExtra("googleSignInStatus", com.google.android.gms.common.api.Status.RESULT_SUCCESS));
        // The message names both the Google account and the logged-in number, which shows the
        // screen compared the two.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Akun Google induk@mail.example bukan milik nomor 6281234567890"
                .contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The refusal keeps the merchant on this screen instead of closing it.
        assertFalse(screen.isFinishing());
    }
}
