/*
 * Pairs an opened Camera with the id it was opened under. create returns null for a null camera
 * instead of a holder, so callers must check its result. The private constructor still throws if
 * reached with null.
 */
package app.camera;

import android.hardware.Camera;

public class CameraHolder {
    public final Camera camera;
    public final int cameraId;

    private CameraHolder(Camera cam, int id) {
        if(cam == null) {
            throw new NullPointerException("Camera cannot be null");
        } else {
            this.camera = cam;
            this.cameraId = id;
        }
    }

    public static CameraHolder create(Camera camera, int cameraId) {
        return camera == null?null:new CameraHolder(camera, cameraId);
    }
}
