/*
 * SurfaceView that shows a live preview from an android.hardware.Camera. It starts the preview
 * when the surface is created and restarts it on each size or format change. The camera can be
 * swapped through restartPreview or setCamera.
 */
package app.util2;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder holder;
	private Camera camera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		this.camera = camera;
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Stops the current preview, ignoring errors when none is running, then points the given
	 * camera at this surface; a failure, including a null camera, is only logged.
	 */
	public void restartPreview(Camera camera) {
		if (holder.getSurface() == null) {
			return;
		}
		try {
			this.camera.stopPreview();
		} catch (Exception e) {}

		setCamera(camera);
		try {
			this.camera.setPreviewDisplay(holder);
			this.camera.startPreview();
		} catch (Exception e) {
			Log.d("View", "Error starting camera preview: " + e.getMessage());
		}
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Passes the current camera, so this restarts the preview on the changed surface.
		restartPreview (camera);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera != null) {
				camera.setPreviewDisplay (holder);
				camera.startPreview ();
			}
		} catch (IOException e) {
			Log.d("View", "Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
}
