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

import b6.b_2;

import java.io.IOException;

import lpi.myboss.R;

public class QRCodeReader extends AppCompatActivity {
    private SurfaceView cameraView;
    private b_2 barcodeDetector;
    private a6.a_2 cameraSource;
    TextView tokenView;
    String scannedToken;

    public void Back(View v) {
        // This reacts only to btn_back; any other view passed in is ignored.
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
        supportActionBar.y(false);
        supportActionBar.B(null);
        View view = getLayoutInflater().inflate(R.layout.action_back, null);
        supportActionBar.setCustomView(view);
        supportActionBar.x(ActionBar.DISPLAY_SHOW_CUSTOM);
        supportActionBar.s(getResources().getDrawable(R.drawable.actionbar_background));

        cameraView = (SurfaceView) findViewById(R.id.camera_view);
        tokenView = (TextView) findViewById(R.id.token);
        barcodeDetector = new b_2.a_2(this)
                .b(256)
                .a();
        cameraSource = new a6.a_2.a_3(this, barcodeDetector)
                .e(640, 480)
                .b(true)
                .a();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // Without the CAMERA permission the preview never starts. This class never
                    // requests the permission, so it must already be granted.
                    if (ContextCompat.checkSelfPermission(QRCodeReader.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    cameraSource.b(cameraView.getHolder());
                } catch (IOException ie) {
                    Log.e("CAMERA SOURCE", ie.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                cameraSource.c();
            }
        });

        barcodeDetector.e(new a6.b_2.b_3<b6.a_2>() {
            @Override
            public void a() {
            }

            @Override
            public void b(a6.b_2.a_2<b6.a_2> detections) {
                // Only the first detection is read. An empty batch is ignored and scanning
                // continues.
                final SparseArray<b6.a_2> barcodes = detections.a();
                if (barcodes.size() != 0) {
                    // View.post runs the block on the UI thread, which TextView updates require.
                    tokenView.post(new Runnable() {
                        public void run() {
                            tokenView.setText(barcodes.valueAt(0).c);
                            scannedToken = tokenView.getText().toString();
                            cameraSource.c();
                            // This Handler is built on the UI thread, so the delayed block runs
                            // there too. The 2500 ms delay keeps the token on screen before
                            // closing.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // TransferActivity is never launched. The intent only carries
                                    // the "token" extra back to the caller.
                                    Intent intent = new Intent(QRCodeReader.this, TransferActivity.class);
                                    intent.putExtra("token", scannedToken);
                                    // The result code is 100, not RESULT_OK, so the caller has to
                                    // match 100.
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
        cameraSource.a();
        barcodeDetector.d();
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
