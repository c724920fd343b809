/*
 * Full-screen dialog that loads an image by URL; the user pans it with one finger and pinch-zooms
 * with two, which edits the ImageView's matrix on each touch. setImageUrl must be called before
 * show. savedMatrix captures the transform when a gesture starts, and each move rebuilds from it,
 * so changes don't pile up between events.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import lpi.myboss.R;

public class ZoomImageDialog extends Dialog implements View.OnTouchListener {

	/**
	 * matrix is the live transform; savedMatrix is the snapshot each move starts from.
	 */
	private Matrix matrix  = new Matrix();
	private Matrix savedMatrix  = new Matrix();
	private int touchMode = NONE;
	private PointF startPoint = new PointF();
	private PointF midPoint  = new PointF();
	private float oldDist = 1.0f;
	private String imageUrl;

	public ZoomImageDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
	}

	/**
	 * Average of the first two pointers, e.g. (100,200) and (300,400) give (200,300); needs at
	 * least two pointers.
	 */
	private void calcMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Distance between the first two pointers, e.g. an offset of 30 by 40 gives 50.
	 */
	private float calcSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gp_dialog_zoom_image);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		ImageView image = findViewById(R.id.zoom_image);
		Picasso.get()
				.load(imageUrl)
				.placeholder(R.drawable.gp_ic_baseline_placeholder)
				.into(image);

		image.setOnTouchListener(this);
	}

	private static final int NONE  = 0;
	private static final int DRAG  = 1;
	private static final int ZOOM  = 2;

	// One finger drags the image, two fingers pinch to zoom around their midpoint
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// The MATRIX scale type is needed for setImageMatrix to take effect.
		view.setScaleType(ImageView.ScaleType.MATRIX);
		float scale;

		// Masking drops the pointer index, so a second finger's down and up events match the
		// POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting an extra finger ends both zoom and drag until the next first-finger
				// down.
				touchMode = NONE;
				break;

			case MotionEvent.ACTION_DOWN:
				matrix.set(view.getImageMatrix());
				savedMatrix.set(matrix);
				startPoint.set(event.getX(), event.getY());
				touchMode = DRAG;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = this.calcSpacing(event);
				// Fingers closer than 5 px don't start a zoom, which keeps the later divisor from
				// being tiny.
				if (oldDist > 5f) {
					savedMatrix.set(matrix);
					this.calcMidPoint(midPoint, event);
					touchMode = ZOOM;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (touchMode == DRAG) {
					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
				} else if (touchMode == ZOOM) {
					float newDist = this.calcSpacing(event);
					if (newDist > 5f) {
						matrix.set(savedMatrix);
						// Scale is relative to the spacing at gesture start, e.g. 100 px growing
						// to 150 px gives 1.5 about the midpoint.
						scale = newDist / oldDist;
						matrix.postScale(scale, scale, midPoint.x, midPoint.y);
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				v.performClick();
				break;
		}

		view.setImageMatrix(matrix);
		return true;
	}
}
