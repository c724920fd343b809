/*
 * Applies alpha, rotation, scale, pivot and translation to a view by attaching a zero-length
 * Animation whose result is kept after it ends. getInstance hands out one instance per view from a
 * weak cache, and each setter stores a value and then redraws. applyTransformation turns the
 * stored values into the Transformation's alpha and matrix each time the view is drawn. Before
 * each geometric change the old on-screen bounds are captured, so invalidateView can redraw the
 * union of the old and new areas in the parent.
 */
package app.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {

    /**
     * True when the SDK level parsed from Build.VERSION.SDK is below 11.
     */
    public static final boolean isPreHoneycomb = Integer.valueOf(Build.VERSION.SDK) < 11;

    /**
     * Weak keys let a view and its cached instance be collected once nothing else holds the view.
     */
    private static final WeakHashMap<View, ViewTransformAnimation> instances = new WeakHashMap<View, ViewTransformAnimation>();

    private final Camera camera = new Camera();
    private final WeakReference<View> viewRef;

    private float alpha = 1.0f;
    private float pivotX;
    private float pivotY;
    private boolean pivotSet;
    private float rotationZ;
    private float rotationX;
    private float rotationY;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float translationX;
    private float translationY;

    /**
     * bounds holds the area captured before the latest change; dirtyRect and matrix are scratch
     * objects reused on every change instead of being allocated each time.
     */
    private final RectF bounds = new RectF();
    private final RectF dirtyRect = new RectF();
    private final Matrix matrix = new Matrix();

    private ViewTransformAnimation(final View target) {
        // Zero duration plus fill-after makes the transformation apply at once and stay applied;
        // attaching itself to the target is what getInstance later checks.
        setDuration(0);
        setFillAfter(true);
        target.setAnimation(this);
        viewRef = new WeakReference<View>(target);
    }

    private void computeBounds(final RectF rect, final View target) {
        // Maps the view's own rectangle through the current transform, then shifts it by the
        // view's left and top so the result is in parent coordinates.
        rect.set(0f, 0f, target.getWidth(), target.getHeight());
        final Matrix matrix = this.matrix;
        matrix.reset();
        applyMatrix(matrix, target);
        matrix.mapRect(rect);
        rect.offset(target.getLeft(), target.getTop());

        // Keep left <= right and top <= bottom
        float f;
        if (rect.right < rect.left) {
            f = rect.right;
            rect.right = rect.left;
            rect.left = f;
        }
        if (rect.bottom < rect.top) {
            f = rect.bottom;
            rect.bottom = rect.top;
            rect.top = f;
        }
    }

    private void invalidateView() {
        final View target = viewRef.get();
        if (target == null || target.getParent() == null) {
            return;
        }
        // Invalidate the union of the previous and the new bounds,
        // both in the parent's coordinates
        final RectF dirtyRect = this.dirtyRect;
        computeBounds(dirtyRect, target);
        dirtyRect.union(bounds);

        final View parent = (View) target.getParent();
        // Flooring left and top and ceiling right and bottom rounds outward, so pixels that are
        // only partly covered are redrawn too.
        parent.invalidate((int) Math.floor(dirtyRect.left),
                (int) Math.floor(dirtyRect.top),
                (int) Math.ceil(dirtyRect.right),
                (int) Math.ceil(dirtyRect.bottom));
    }

    private void captureBounds() {
        final View target = viewRef.get();
        if (target == null) {
            return;
        }
        computeBounds(bounds, target);
    }

    private void applyMatrix(final Matrix matrix, final View target) {
        final float viewWidth = target.getWidth();
        final float viewHeight = target.getHeight();
        final boolean pivotSet = this.pivotSet;
        // Pivot is at the center of the view unless it has been previously
        // set with setPivotX() or setPivotY()
        final float px = pivotSet ? pivotX : viewWidth / 2.0f;
        // Once either pivot setter has run, both coordinates come from the fields, so a view given
        // only setPivotX pivots at y = 0 rather than at its centre.
        final float py = pivotSet ? pivotY : viewHeight / 2.0f;
        final float rotationX = this.rotationX;
        final float rotationY = this.rotationY;
        final float rotationZ = this.rotationZ;
        if (rotationX != 0.0f ||
                rotationY != 0.0f ||
                rotationZ != 0.0f) {
            final Camera camera = this.camera;
            // Saving and restoring keeps the shared camera unchanged between calls; the pre and
            // post translations move the pivot to the origin for the rotation and back afterwards.
            // Z is rotated with its sign negated.
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-px, -py);
            matrix.postTranslate(px, py);
        }
        final float scaleX = this.scaleX;
        final float scaleY = this.scaleY;
        if (scaleX != 1.0f || scaleY != 1.0f) {
            matrix.postScale(scaleX, scaleY);
            // The extra shift keeps the pivot fixed under scaling: with width 100, pivot 50 and
            // scaleX 2 the shift is -(50/100)*(200-100) = -50, so x 50 scales to 100 and returns
            // to 50.
            matrix.postTranslate(-(px / viewWidth) * ((scaleX * viewWidth) - viewWidth),
                    -(py / viewHeight) * ((scaleY * viewHeight) - viewHeight));
        }
        matrix.postTranslate(translationX, translationY);
    }

    public static ViewTransformAnimation getInstance(final View target) {
        final WeakHashMap<View, ViewTransformAnimation> instances =
                ViewTransformAnimation.instances;
        ViewTransformAnimation instance = instances.get(target);
        // A new instance is made when none is cached or when the view's current animation is no
        // longer this one, since only the attached animation is applied to the view.
        if (instance == null || instance != target.getAnimation()) {
            instance = new ViewTransformAnimation(target);
            instances.put(target, instance);
        }

        return instance;
    }

    @Override
    protected void applyTransformation(final float interpolatedTime,
                                       final Transformation t) {
        // Runs on each draw; if the view has been collected, nothing is applied.
        final View target = viewRef.get();
        if (target != null) {
            t.setAlpha(alpha);
            applyMatrix(t.getMatrix(), target);
        }
    }

    public void setAlpha(final float alpha) {
        // Alpha changes no geometry, so only the view itself is invalidated and no bounds are
        // captured.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            final View target = viewRef.get();
            if (target != null) {
                target.invalidate();
            }
        }
    }

    public void setPivotX(final float pivotX) {
        final boolean pivotSet = this.pivotSet;
        // The first call goes ahead even with an unchanged value, because it switches the pivot
        // from the centre to the stored fields.
        if (!pivotSet || this.pivotX != pivotX) {
            captureBounds();
            this.pivotSet = true;
            this.pivotX = pivotX;
            invalidateView();
        }
    }

    public void setPivotY(final float pivotY) {
        final boolean pivotSet = this.pivotSet;
        if (!pivotSet || this.pivotY != pivotY) {
            captureBounds();
            this.pivotSet = true;
            this.pivotY = pivotY;
            invalidateView();
        }
    }

    public void setRotationZ(final float rotationZ) {
        if (this.rotationZ != rotationZ) {
            // Each geometric setter follows the same order: capture the old bounds, store the
            // value, then invalidate. Storing first would lose the old area, and its pixels in the
            // parent would not be redrawn.
            captureBounds();
            this.rotationZ = rotationZ;
            invalidateView();
        }
    }

    public void setRotationX(final float rotationX) {
        if (this.rotationX != rotationX) {
            captureBounds();
            this.rotationX = rotationX;
            invalidateView();
        }
    }

    public void setRotationY(final float rotationY) {
        if (this.rotationY != rotationY) {
            captureBounds();
            this.rotationY = rotationY;
            invalidateView();
        }
    }

    public void setScaleX(final float scaleX) {
        if (this.scaleX != scaleX) {
            captureBounds();
            this.scaleX = scaleX;
            invalidateView();
        }
    }

    public void setScaleY(final float scaleY) {
        if (this.scaleY != scaleY) {
            captureBounds();
            this.scaleY = scaleY;
            invalidateView();
        }
    }

    public void setTranslationX(final float translationX) {
        if (this.translationX != translationX) {
            captureBounds();
            this.translationX = translationX;
            invalidateView();
        }
    }

    public void setTranslationY(final float translationY) {
        // Equal values return early, so repeated calls cause no redraw.
        if (this.translationY != translationY) {
            captureBounds();
            this.translationY = translationY;
            invalidateView();
        }
    }
}
