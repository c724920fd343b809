/*
 * Checks Google login on LoginActivity. A StubServer account is given a Gmail address, and the
 * sign-in request started by the email button is answered with an account for that address. The
 * test then expects a continuebygmail call carrying the address, followed by MainActivity with the
 * merchant's name and phone number.
 */
package lpi.myboss.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util2.MerchantHelper;
import lpi.myboss.MainActivity;
import lpi.myboss.R;
import stubserver.AccountApi;
import stubserver.StubServer;
import testsupport.Phone;
import testsupport.Waits;

/** Google login: the sign-in result goes to continuebygmail, then home for a registered gmail. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityGoogleTest {
    @Test
    public void registeredGmailOpensHome() throws Exception {
        StubServer server = StubServer.start();
        Phone.prepare(RuntimeEnvironment.getApplication());
        // addAccount returns the account JSON the server keeps, so putting cust_email on it
        // registers the address the Google account will carry.
        AccountApi.addAccount(server, "081234567890", "Toko Uji", "rahasia1", "1234").put("cust_email", "toko.uji@gmail.com");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        screen.findViewById(R.id.btn_email).performClick();
        // getNextStartedActivityForResult takes the sign-in request off the queue; its intent is
        // kept so the result can be delivered against it.
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        // the account as the sign-in library restores a signed-in one
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("email", "toko.uji@gmail.com")
                .put("tokenId", "google-id-token").put("expirationTime", "4102444800").put("obfuscatedIdentifier", "toko")
                .put("grantedScopes", new JSONArray()).toString());
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", com.google.android.gms.common.api.Status.RESULT_SUCCESS));
        // The component is checked for null because an implicit intent has none.
        Waits.until(() -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Only the first recorded call is read; its body must name the Gmail that the sign-in
        // returned.
        assertEquals("toko.uji@gmail.com", new JSONObject(server.callsTo("/api/v1/login/continuebygmail").get(0).body).getString("gmail"));
        Intent home = shadowOf(screen).getNextStartedActivity();
        // Name and phone number arrive encrypted and are decrypted with the screen as context.
        assertEquals("Toko Uji", MerchantHelper.decryptString(screen, home.getStringExtra("resName")));
        assertEquals("081234567890", MerchantHelper.decryptString(screen, home.getStringExtra("resNoHp")));
    }
}
