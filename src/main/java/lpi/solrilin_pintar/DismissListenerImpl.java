/*
 * Receives the close event of the error dialog shown by AuthCallback, and holds that callback.
 */
package lpi.solrilin_pintar;

import app.dialog.InformationDialog;

class DismissListenerImpl implements InformationDialog.Callback {
    final AuthCallback authCallback;

    DismissListenerImpl(AuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    @Override
    public void onClose() {

    }
}
