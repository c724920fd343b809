/*
 * Scans a QR code with the camera through Google Mobile Vision and returns its text to the caller.
 * onCreate builds a QR-only BarcodeDetector and a CameraSource that feeds it frames. The preview
 * starts once the SurfaceView's surface exists and stops when that surface is destroyed. The
 * detector's processor hands the first detection to the UI thread, which shows it, stops the
 * camera and finishes with result code 100 and the text under the "token" extra. Both objects are
 * released in onDestroy.
 */
package lpi.myboss.Dompet;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import lpi.myboss.R;
import maintenance.MaintenanceChecker;

public class DompetQRCodeReader  extends Activity {
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    private SurfaceView cameraView;
    TextView tokenView;
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dompet_qr_reader);
        new MaintenanceChecker(this).checkMaintenance();
        cameraView = (SurfaceView) findViewById(R.id.camera_view);
        tokenView = (TextView) findViewById(R.id.token);
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(640,480)
                .setAutoFocusEnabled(true)
                .build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // The camera starts only if CAMERA permission was already granted; this screen
                    // does not request it, so without it the preview stays empty and nothing is
                    // scanned.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(DompetQRCodeReader.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    cameraSource.start(cameraView.getHolder());
                }catch (IOException e){
                    Log.e("CAMERA SOURCE", e.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                cameraSource.stop();
            }
        });
        // receiveDetections runs on the detector's own thread, which is why the view update and
        // the finish are posted to tokenView's UI thread.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> detectedItems = detections.getDetectedItems();
                // When several codes are seen in one frame, only the item at index 0 is used.
                if(detectedItems.size() != 0){
                    tokenView.post(new Runnable() {
                        @Override
                        public void run() {
                            tokenView.setText(detectedItems.valueAt(0).rawValue);
                            token = tokenView.getText().toString();
                            cameraSource.stop();
                            Intent intent = new Intent(DompetQRCodeReader.this,DompetActivity.class);
                            intent.putExtra("token",token);
                            // The result code is 100, not RESULT_OK, so a caller must test for 100
                            // to read the "token" extra.
                            DompetQRCodeReader.this.setResult(100,intent);
                            DompetQRCodeReader.this.finish();
                        }
                    });
                }
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraSource.release();
        barcodeDetector.release();
    }

}
