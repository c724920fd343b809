/*
 * Passes a code entered in the referral-code dialog to PurchaseActivity.submitAccessCode, adding
 * it as access_code to the AuthCallback's request map, which already holds retail_id and
 * wholesaler_id; the dialog is dismissed on success.
 */
package lpi.solrilin_pintar;

import app.dialog.ReferralCodeDialog;

class AccessCodeListenerImpl implements ReferralCodeDialog.Listener {
    final AuthCallback authCallback;
    final ReferralCodeDialog dialog;

    AccessCodeListenerImpl(AuthCallback authCallback, ReferralCodeDialog dialog) {
        this.authCallback = authCallback;
        this.dialog = dialog;
    }

    @Override
    public void onSubmit(String code) {
        authCallback.map.put("access_code", code);
        authCallback.activity.submitAccessCode(dialog, authCallback.map, authCallback.view);
    }

    @Override
    public void onCancel2() {

    }
}
