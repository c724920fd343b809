package app.camera;

import android.hardware.Camera;

/**
 * Opens a camera by id, or the default back camera for -1.
 */
public final class CameraOpener {
    private CameraOpener() {
    }

    /**
     * Returns null when the camera is missing or in use.
     */
    public static Camera open(int cameraId) {
        try {
            return cameraId == -1 ? Camera.open() : Camera.open(cameraId);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
