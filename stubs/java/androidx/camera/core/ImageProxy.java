// Stand-in for AndroidX CameraX (not served here): only the members the app calls. The "camera"
// is a still frame drawn in memory; captures are written as JPEG files.
package androidx.camera.core;

/** One captured frame; close() releases it. */
public interface ImageProxy extends AutoCloseable {
    int getWidth();

    int getHeight();

    @Override
    void close();
}
