package lpi.myboss.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import lpi.myboss.MainActivity;
import lpi.myboss.R;
import stubserver.AccountApi;
import stubserver.StubServer;
import testsupport.Waits;

/** The Google path of the login screen: sign-in through play-services-auth, then continuebygmail. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityGoogleTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        AccountApi.addAccount(server, "081234567890", "Toko Uji", "rahasia1", "1234").put("cust_email", "budi@gmail.example");
    }

    /** What Google's sign-in screen hands back for this address. */
    private static Intent signedIn(String email) throws Exception {
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "g-1").put("tokenId", "id-token-1")
                .put("email", email).put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("grantedScopes", new JSONArray()).put("obfuscatedIdentifier", "g-1").toString());
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    private LoginActivity signIn(String email) throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        screen.findViewById(R.id.btn_email).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertTrue(request.intent.getComponent().getClassName().endsWith("SignInHubActivity"));
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, signedIn(email));
        return screen;
    }

    @Test
    public void registeredGmailLogsInToHome() throws Exception {
        LoginActivity screen = signIn("budi@gmail.example");
        Waits.until(() -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals("budi@gmail.example", server.callsTo("/api/v1/login/continuebygmail").get(0).params.isEmpty()
                ? new JSONObject(server.callsTo("/api/v1/login/continuebygmail").get(0).body).getString("gmail")
                : server.callsTo("/api/v1/login/continuebygmail").get(0).param("gmail"));
    }

    @Test
    public void unknownGmailStaysOnLogin() throws Exception {
        LoginActivity screen = signIn("orang@gmail.example");
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("belum terdaftar"));
        Intent next = shadowOf(screen).peekNextStartedActivity();
        assertTrue(next == null || next.getComponent() == null || !MainActivity.class.getName().equals(next.getComponent().getClassName()));
    }
}
