/*
 * Ties the back camera to the fragment's resume and pause, and the preview to the SurfaceView's
 * surface. Since either the surface or the camera can be ready first, onResume and surfaceCreated
 * each check for the other before starting the preview. The shutter calls takePicture, which
 * writes the JPEG bytes to a temp file in the cache and hands its file Uri to the hosting
 * CameraActivity.
 */
package camera;

import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lpi.myboss.Fungsi.SquareCamera.CameraActivity;

/**
 * Square camera screen for CameraActivity: a live preview of the back camera and a shutter
 * button; the picture is saved as a JPEG in the app's cache and its Uri goes back through
 * CameraActivity.returnResult.
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback {

    public static final String TAG = CameraFragment.class.getSimpleName();

    /**
     * Open only between onResume and onPause, and null when opening failed; every user checks it
     * for null first.
     */
    private Camera camera;

    /**
     * Kept so onResume can attach a newly opened camera to a surface that already exists.
     */
    private SurfaceHolder surfaceHolder;

    public static Fragment newInstance() {
        return new CameraFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        SurfaceView preview = new SurfaceView(inflater.getContext());
        preview.getHolder().addCallback(this);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button shutter = new Button(inflater.getContext());
        shutter.setText("Ambil Foto");
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        root.addView(shutter, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A RuntimeException here, such as when the camera is busy, leaves camera null, so the
        // preview and the shutter do nothing.
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
            Toast.makeText(getActivity(), "Kamera tidak tersedia", Toast.LENGTH_SHORT).show();
        }
        // After a pause the surface may still exist, and then no surfaceCreated call follows, so
        // the preview is started here.
        if (surfaceHolder != null) {
            surfaceCreated(surfaceHolder);
        }
    }

    @Override
    public void onPause() {
        // Released on every pause so the camera is free for other apps; onResume opens it again.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                Toast.makeText(getActivity(), "Kamera tidak tersedia", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later onResume does not attach the camera to a destroyed surface.
        surfaceHolder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    private void takePicture() {
        if (camera == null) {
            return;
        }
        // Only the JPEG callback is passed; the shutter and raw callbacks are null.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                try {
                    // createTempFile picks a unique name, so one shot never overwrites another.
                    File file = File.createTempFile("square", ".jpg", requireContext().getCacheDir());
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(data);
                    }
                    ((CameraActivity) requireActivity()).returnResult(Uri.fromFile(file));
                } catch (IOException e) {
                    Toast.makeText(getActivity(), "Gagal menyimpan foto", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
