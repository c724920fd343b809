package app.camera;

/**
 * Receives the opened camera, or null when it could not be opened.
 */
public interface CameraPreviewListener {
    void setupCameraPreview(CameraHolder holder);
}
