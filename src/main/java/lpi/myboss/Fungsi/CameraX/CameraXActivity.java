/*
 * Activity that shows a back-camera preview and captures a frame into memory. onCreate requests
 * the camera provider; once it is ready, startPreview binds a Preview and a 1920x1080 ImageCapture
 * on the main thread. takePhoto fetches the bound ImageCapture through getImageCapture and
 * captures on a single background thread, which onDestroy shuts down. The captured frame is closed
 * in the callback and not kept.
 */
package lpi.myboss.Fungsi.CameraX;

import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lpi.myboss.R;

public class CameraXActivity extends AppCompatActivity {

    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Single worker thread for capture callbacks; created in onCreate and shut down in onDestroy.
     */
    private ExecutorService cameraExecutor;
    /**
     * Set by bindPreview; null until the provider future has completed and binding ran.
     */
    private ImageCapture boundCapture;

    /**
     * Binds a Preview use case, shown in previewView, and an ImageCapture use case. previewView only
     * gets its implementation mode after binding.
     */
    private void bindPreview(@NonNull ProcessCameraProvider cameraProvider, PreviewView previewView) {
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK).build();

        ImageCapture.Builder imageCaptureBuilder = new ImageCapture.Builder();
        // This is a requested size; CameraX chooses the closest resolution the camera supports.
        imageCaptureBuilder.setTargetResolution(new Size(1920, 1080));
        boundCapture = imageCaptureBuilder.build();
        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        // Bound to this activity's lifecycle, so the camera opens and closes with it.
        cameraProvider.bindToLifecycle(this, cameraSelector, preview, boundCapture);

        previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
    }

    /**
     * Returns null while the provider future is pending or has failed. Otherwise it returns the
     * ImageCapture that bindPreview bound to this activity.
     */
    private ImageCapture getImageCapture() {
        ImageCapture imageCapture;
        if (cameraProviderFuture.isDone()) {
            try {
                // On a completed future, get() returns at once; a failed future throws here, and
                // getImageCapture then returns null.
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                imageCapture = boundCapture;
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
                return null;
            }
            return imageCapture;
        } else {
            return null;
        }
    }

    private void startPreview(PreviewView previewView) {
        try {
            // Runs from the future's listener, so get() does not block; a failure is printed and
            // no camera is bound.
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            bindPreview(cameraProvider, previewView);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camerax);
        // Using a new single thread executor to take pictures
        cameraExecutor = Executors.newSingleThreadExecutor();
        PreviewView previewView = findViewById(R.id.previewView);
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // The listener runs on the main thread, where CameraX binding has to happen.
        cameraProviderFuture.addListener(() -> startPreview(previewView),
                ContextCompat.getMainExecutor(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets a queued callback finish but accepts no new tasks.
        cameraExecutor.shutdown();
    }

    /**
     * Its signature fits an android:onClick handler. Callbacks run on cameraExecutor, not on the
     * main thread, so the error toast is posted to the main thread.
     */
    public void takePhoto(View view) {
        ImageCapture imageCapture = getImageCapture();
        // Null before binding, so an early tap does nothing.
        if (imageCapture != null) {
            imageCapture.takePicture(cameraExecutor, new ImageCapture.OnImageCapturedCallback() {
                @Override
                public void onCaptureSuccess(@NonNull ImageProxy imageProxy) {
                    // Release the captured frame
                    imageProxy.close();
                }

                @Override
                public void onError(@NonNull ImageCaptureException exception) {
                    runOnUiThread(() -> Toast.makeText(CameraXActivity.this, "Error capturing image", Toast.LENGTH_SHORT).show());
                }
            });
        }
    }
}
