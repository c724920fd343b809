// Stand-in for the phone's Google account picker (Play services' sign-in screen, SignInHubActivity,
// has no app under this host): it answers a Google sign-in intent with the signed-in account of the
// address given as -Dgoogle.email, in the form the sign-in library reads back from its result.
package host;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountPicker {
    private AccountPicker() {
    }

    static boolean isSignIn(Intent intent) {
        return "com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(intent.getAction()) || (intent.getComponent() != null
                && intent.getComponent().getClassName().equals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity"));
    }

    /** The picker's result: the account chosen, or cancelled when the phone has none. */
    static Intent answer(String email) throws Exception {
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("email", email)
                .put("tokenId", "google-id-token-" + email).put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", email).put("grantedScopes", new JSONArray()).toString());
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    static int code(String email) {
        return email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
    }
}
