/*
 * Connects a camera preview surface, a Mobile Vision text recognizer and a "Gunakan" button. The
 * recognizer's processor stores the first detected text block in lastText and shows it on the
 * status line. The surface callback starts and stops the camera, and leaves the start to the
 * permission callback while CAMERA is not yet granted. The button hands lastText back as the
 * activity result, and onDestroy releases both the camera source and the recognizer.
 */
package lpi.myboss.Fungsi;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.IOException;

/**
 * Reads a printed code with the camera (Mobile Vision text recognition). The text last seen is
 * shown; "Gunakan" returns it to the caller as the "token" extra.
 */
public class TextScanner extends Activity {

    private CameraSource cameraSource;
    private TextRecognizer recognizer;
    private TextView textView;
    /**
     * Written on the recognizer's detection thread and read by the button on the UI thread, hence
     * volatile; it stays null until the first detection.
     */
    private volatile String lastText;
    /**
     * Kept so onRequestPermissionsResult can start the camera on the surface that was ready when
     * permission was asked; it is null once the surface is gone.
     */
    private SurfaceHolder surfaceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final SurfaceView cameraView = new SurfaceView(this);
        textView = new TextView(this);
        textView.setText("Arahkan kamera ke kode");
        Button use = new Button(this);
        use.setText("Gunakan");
        // Weight 1 with zero height gives the preview all the space left after the text line and
        // the button.
        root.addView(cameraView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(textView);
        root.addView(use);
        setContentView(root);

        recognizer = new TextRecognizer.Builder(this).build();
        recognizer.setProcessor(new Detector.Processor<TextBlock>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<TextBlock> detections) {
                SparseArray<TextBlock> blocks = detections.getDetectedItems();
                // Frames with no text change nothing, so the last reading stays on screen and in
                // lastText.
                if (blocks.size() > 0) {
                    // Only the first block in the detector's array is kept; any other blocks in
                    // the same frame are dropped.
                    final String text = blocks.valueAt(0).getValue();
                    lastText = text;
                    // Detections arrive off the main thread, so the view update is posted to the
                    // UI thread.
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(text);
                        }
                    });
                }
            }
        });
        cameraSource = new CameraSource.Builder(this, recognizer)
                .setRequestedPreviewSize(1280, 720)
                .setAutoFocusEnabled(true)
                .build();
        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 is the one onRequestPermissionsResult checks, and the camera
                    // starts there once permission is granted.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                    return;
                }
                try {
                    cameraSource.start(holder);
                } catch (IOException | RuntimeException e) {
                    textView.setText("Kamera tidak tersedia");
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                // Stops the preview when the surface goes away; the camera source itself is kept
                // until onDestroy releases it.
                cameraSource.stop();
            }
        });
        use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any text has been read, the button does nothing.
                if (lastText == null) {
                    return;
                }
                Intent result = new Intent();
                // Surrounding whitespace is trimmed, so " AB12 " is returned as "AB12".
                result.putExtra("token", lastText.trim());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts only if the surface still exists; a denial, an empty result array or a destroyed
        // surface leaves the camera off.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && surfaceHolder != null) {
            try {
                cameraSource.start(surfaceHolder);
            } catch (IOException | RuntimeException e) {
                textView.setText("Kamera tidak tersedia");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraSource.release();
        recognizer.release();
    }
}
