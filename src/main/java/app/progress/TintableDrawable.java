/*
 * Base drawable that turns a tint into a PorterDuffColorFilter and leaves the drawing to
 * subclasses. draw translates the canvas to the bounds and calls drawContent with the bounds size.
 * resolveColorFilter hands subclasses the filter to apply, and an explicit color filter wins over
 * the tint. updateTint's result decides whether a redraw is requested.
 */
package app.progress;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

abstract class TintableDrawable extends Drawable implements Tintable
{
    private TintableDrawable.TintConstantState constantState = new TintableDrawable.TintConstantState();
    protected ColorFilter colorFilter;
    protected int alpha = 255;
    protected ColorStateList tintList;
    protected PorterDuffColorFilter tintColorFilter;
    /**
     * SRC_IN keeps the image's alpha but replaces its colors with the tint.
     */
    protected PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    private boolean updateTint()
    {
        if (tintList != null && tintMode != null)
        {
            // Picks the color for the current state and falls back to 0 when the list has none for
            // it.
            int color = tintList.getColorForState(getState(), 0);
            tintColorFilter = new PorterDuffColorFilter(color, tintMode);
            return true;
        }
        else
        {
            // Returns true only if a filter was actually removed, so clearing an absent tint does
            // not trigger a redraw.
            boolean tinted = tintColorFilter != null;
            tintColorFilter = null;
            return tinted;
        }
    }

    protected abstract void drawContent(Canvas canvas, int width, int height);

    public void draw(Canvas canvas)
    {
        Rect bounds = getBounds();

        if (bounds.width() == 0 || bounds.height() == 0)
            return;

        int restoreCount = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        drawContent(canvas, bounds.width(), bounds.height());
        // Restoring to the saved count also undoes any scaling drawContent applied, such as
        // TiledDrawable's.
        canvas.restoreToCount(restoreCount);
    }

    public int getAlpha()
    {
        return alpha;
    }

    @Override
    public ColorFilter getColorFilter()
    {
        return colorFilter;
    }

    @Override
    public Drawable.ConstantState getConstantState()
    {
        return constantState;
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful()
    {
        // Reports stateful only when the tint list varies by state, since the tint is the only
        // state-dependent part.
        return tintList != null && tintList.isStateful();
    }

    protected ColorFilter resolveColorFilter()
    {
        return colorFilter != null ? colorFilter : tintColorFilter;
    }

    @Override
    protected boolean onStateChange(int[] state)
    {
        return updateTint();
    }

    @Override
    public void setAlpha(int alpha)
    {
        if (this.alpha != alpha)
        {
            this.alpha = alpha;
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public void setTint(int color)
    {
        setTintList(ColorStateList.valueOf(color));
    }

    @Override
    public void setTintList(ColorStateList tint)
    {
        tintList = tint;
        if (updateTint())
            invalidateSelf();
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode)
    {
        this.tintMode = tintMode;
        if (updateTint())
            invalidateSelf();
    }

    private class TintConstantState extends Drawable.ConstantState
    {
        private TintConstantState()
        {
        }

        public int getChangingConfigurations()
        {
            return 0;
        }

        public Drawable newDrawable()
        {
            // Hands back this same instance rather than a copy, so anything built from this
            // constant state shares its alpha, filter and tint.
            return TintableDrawable.this;
        }
    }
}
