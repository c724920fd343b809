// Stand-in for AndroidX CameraX (not served here): only the members the app calls. The "camera"
// is a still frame drawn in memory; captures are written as JPEG files.
package androidx.camera.core;

/** Binds use cases of this stand-in to its one still-frame camera. Not part of CameraX. */
public final class StandInCamera {
    private StandInCamera() {
    }

    public static void bind(UseCase useCase, int lensFacing) {
        useCase.lensFacing = lensFacing;
        useCase.bound = true;
        if (useCase instanceof Preview) {
            ((Preview) useCase).onBound();
        }
    }

    public static void unbind(UseCase useCase) {
        useCase.bound = false;
    }
}
