// Stand-in for AndroidX CameraX (not served here): only the members the app calls. The "camera"
// is a still frame drawn in memory; captures are written as JPEG files.
package androidx.camera.core;

public final class Preview extends UseCase {

    /** Where the preview frames go (a PreviewView). */
    public interface SurfaceProvider {
        void onFrame(int lensFacing);
    }

    private SurfaceProvider surfaceProvider;

    public void setSurfaceProvider(SurfaceProvider provider) {
        this.surfaceProvider = provider;
        if (bound && provider != null) {
            provider.onFrame(lensFacing);
        }
    }

    void onBound() {
        if (surfaceProvider != null) {
            surfaceProvider.onFrame(lensFacing);
        }
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
