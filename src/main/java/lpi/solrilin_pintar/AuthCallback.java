/*
 * Handles the /auth/retail reply for PurchaseActivity.authenticateRetail. On success it loads the
 * returned member and that member's stored cart, then goes home when is_authenticate is true or
 * asks for an access code. The request map and view are kept so that AccessCodeListenerImpl can
 * resend them to submitAccessCode with the code added.
 */
package lpi.solrilin_pintar;

import java.util.HashMap;

import org.json.JSONObject;

import app.dialog.InformationDialog;
import app.dialog.ReferralCodeDialog;
import app.solrilin.api.ApiClient;
import cart.UserProfile;

class AuthCallback implements ApiClient.ResponseListener {
    final PurchaseActivity activity;
    final HashMap map;
    final String view;

    AuthCallback(PurchaseActivity activity, HashMap map, String view) {
        this.activity = activity;
        this.map = map;
        this.view = view;
    }

    @Override
    public void onSuccess(JSONObject responseData) {
        activity.setLoading(false);
        // A reply whose view differs from ApiClient.view is ignored once the loading dialog is
        // closed.
        if (ApiClient.view.equals(responseData.optString("view"))) {
            activity.member = new UserProfile(responseData.optJSONObject("result").optJSONObject("member"));
            activity.initMemberCart(responseData
                    .optJSONObject("result")
                    .optJSONObject("member"));
            if (responseData.optJSONObject("result").optBoolean("is_authenticate")) {
                activity.loadHome();
            } else {
                final ReferralCodeDialog referralCodeDialog = new ReferralCodeDialog(activity);
                referralCodeDialog.setListener(new AccessCodeListenerImpl(this, referralCodeDialog));
                referralCodeDialog.show();
            }
        }
    }

    @Override
    public void onError(JSONObject errorData) {
        activity.setLoading(false);
        // Errors are shown only for the current view or for the view /unknown; closing the dialog
        // goes to DismissListenerImpl.
        if (ApiClient.view.equals(errorData.optString("view")) || errorData.optString("view").equals("/unknown")) {
            InformationDialog infoDialog = new InformationDialog(activity);
            infoDialog.showMessage(errorData.optString("message"), new DismissListenerImpl( this));
            infoDialog.show();
        }
    }
}
