/*
 * Repeats one inner image across its bounds, scaled so the image fills the height, either edge to
 * edge at its natural width or as a set number of evenly centred copies.
 */
package app.progress;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

class TiledDrawable extends TintableDrawable
{
    /**
     * A negative value fills the width with back-to-back tiles; zero or more means that many
     * centred tiles.
     */
    private int tileCount = -1;
    private Drawable drawable;

    public TiledDrawable(Drawable drawable)
    {
        super();
        this.drawable = drawable;
    }

    @Override
    protected void drawContent(Canvas canvas, int width, int height)
    {
        drawable.setAlpha(alpha);

        ColorFilter colorFilter = resolveColorFilter();
        if (colorFilter != null)
            drawable.setColorFilter(colorFilter);
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // A uniform scale keeps the image's proportions, and p is the width in unscaled image
        // units. For 200x20 bounds and a 16x16 image, the scale is 1.25 and p is 160.
        float scale = (float)height / (float)intrinsicHeight;
        canvas.scale(scale, scale);
        float p = (float)width / scale;
        if (tileCount < 0)
        {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            // With p at 160 this draws 10 tiles at x 0 to 144, and the last tile may run past p.
            for (int x = 0; x < p; x += intrinsicWidth)
            {
                drawable.setBounds(x, 0, x + intrinsicWidth, intrinsicHeight);
                drawable.draw(canvas);
            }
        }
        else
        {
            // With p at 160 and 4 tiles, step is 40 and the centres fall at 20, 60, 100 and 140. A
            // count of 0 draws nothing.
            float step = p / tileCount;
            for (int i = 0; i < tileCount; i++)
            {
                int intrinsicWidth = drawable.getIntrinsicWidth();
                float tileX = (i + 0.5f) * step;
                drawable.setBounds(Math.round(tileX - intrinsicWidth / 2.0f), 0, Math.round(tileX + intrinsicWidth / 2.0f), intrinsicHeight);
                drawable.draw(canvas);
            }
        }
    }

    public Drawable getDrawable()
    {
        return drawable;
    }

    public void setTileCount(int count)
    {
        tileCount = count;
        invalidateSelf();
    }

    public Drawable mutate()
    {
        drawable = drawable.mutate();
        return this;
    }
}
