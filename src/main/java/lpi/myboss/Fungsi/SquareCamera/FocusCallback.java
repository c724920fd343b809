package lpi.myboss.Fungsi.SquareCamera;

import android.hardware.Camera;

/**
 * Camera's autofocus callback implementation.
 */
class FocusCallback implements Camera.AutoFocusCallback {
}
