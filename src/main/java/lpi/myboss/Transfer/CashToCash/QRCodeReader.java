/*
 * Scans a QR code with the camera and returns its text to the calling activity as the token extra.
 * onCreate builds a BarcodeDetector limited to QR codes and a CameraSource that feeds it. The
 * camera starts when the preview surface is created and stops when the surface is destroyed. The
 * detector's processor takes the first code found, shows it, stops the camera and, 2.5 seconds
 * later, finishes with result code 100, while onDestroy releases the camera source and the
 * detector.
 */
package lpi.myboss.Transfer.CashToCash;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import lpi.myboss.R;

public class QRCodeReader extends AppCompatActivity {
    private SurfaceView cameraView;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    TextView tokenView;
    String scannedToken;

    /**
     * Click handler that acts only for the btn_back id and ignores any other view.
     */
    public void Back(View v) {
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mv_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(false);
        supportActionBar.setTitle(null);
        View view = getLayoutInflater().inflate(R.layout.action_back, null);
        supportActionBar.setCustomView(view);
        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        supportActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        cameraView = (SurfaceView) findViewById(R.id.camera_view);
        tokenView = (TextView) findViewById(R.id.token);
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();
        // Preview frames are requested at 640 x 480 with autofocus, and every frame goes to
        // barcodeDetector.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(640, 480)
                .setAutoFocusEnabled(true)
                .build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // Without CAMERA permission it returns without starting the camera, so no
                    // frames reach the detector and nothing is ever scanned.
                    if (ContextCompat.checkSelfPermission(QRCodeReader.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    cameraSource.start(cameraView.getHolder());
                } catch (IOException ie) {
                    Log.e("CAMERA SOURCE", ie.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Called on the detector's worker thread, so all view and result work is posted to
                // the UI thread through tokenView.post.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    tokenView.post(new Runnable() {
                        public void run() {
                            // When several codes are in view, only the first detected one is used.
                            tokenView.setText(barcodes.valueAt(0).rawValue);
                            scannedToken = tokenView.getText().toString();
                            // Stopping the camera ends further frames. The delayed finish keeps
                            // the scanned value on screen for 2500 ms before closing.
                            cameraSource.stop();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The caller reads the token from this Intent when the result
                                    // code is 100; the TransferActivity component set here plays
                                    // no part in delivering a result.
                                    Intent intent = new Intent(QRCodeReader.this, TransferActivity.class);
                                    intent.putExtra("token", scannedToken);
                                    setResult(100, intent);
                                    finish();
                                }
                            }, 2500);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the camera and detector resources built in onCreate.
        cameraSource.release();
        barcodeDetector.release();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
