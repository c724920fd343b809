package lpi.myboss.Fungsi.SquareCamera;

import android.hardware.Camera;

/**
 * Camera's autofocus callback implementation.
 */
class FocusCallback implements Camera.AutoFocusCallback {

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // focus is driven by the preview; nothing to do when it settles
    }
}
