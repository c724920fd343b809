/*
 * Opens a camera off the main thread and delivers the result back on it. The constructor starts
 * the background looper, so openCamera can post to it at once. The open runs there through
 * CameraOpener, then a second post hands a CameraHolder to the listener on the main looper. If the
 * open returns null, the listener receives null.
 */
package app.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class CameraThread extends HandlerThread {
    private CameraPreviewListener listener;

    public CameraThread(CameraPreviewListener listener) {
        super("CameraHandlerThread");
        this.listener = listener;
        // Starting the thread here is what lets getLooper return a running looper when openCamera
        // posts work.
        start();
    }

    public void openCamera(final int cameraId) {
        Handler localHandler = new Handler(getLooper());
        localHandler.post(new Runnable() {
            @Override
            public void run() {
                final Camera openedCamera = CameraOpener.open(cameraId);

                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CameraHolder holder = CameraHolder.create(openedCamera, cameraId);
                        listener.setupCameraPreview(holder);
                    }
                });
            }
        });
    }
}
