// Stand-in for AndroidX CameraX (not served here): only the members the app calls. The "camera"
// is a still frame drawn in memory; captures are written as JPEG files.
package androidx.camera.core;

/** A camera use case bound to a lifecycle (Preview, ImageCapture). */
public abstract class UseCase {
    int lensFacing = CameraSelector.LENS_FACING_BACK;
    boolean bound;
}
