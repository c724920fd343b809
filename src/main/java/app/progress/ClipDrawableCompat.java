/*
 * A ClipDrawable that clips the given drawable and also keeps that same instance in its own field.
 * getDrawable then returns exactly the drawable passed to the constructor.
 */
package app.progress;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;

/**
 * ClipDrawable that keeps the drawable it clips, for getDrawable.
 */
class ClipDrawableCompat extends ClipDrawable {
    private final Drawable drawable;

    ClipDrawableCompat(Drawable drawable, int gravity, int orientation) {
        super(drawable, gravity, orientation);
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }
}
