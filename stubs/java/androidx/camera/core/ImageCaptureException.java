// Stand-in for AndroidX CameraX (not served here): only the members the app calls. The "camera"
// is a still frame drawn in memory; captures are written as JPEG files.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    public ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
