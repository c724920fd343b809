/*
 * Stacks three tiled, tinted layers into one progress image: a background drawn directly, plus
 * secondary and main progress layers that are each wrapped in ClipDrawableCompat with left gravity
 * and horizontal orientation. The boolean picks the recipe. With it, the background reuses the
 * progress image and the secondary layer gets a raw color 0 tint. Without it, the background and
 * secondary layers use the track image. Layers are found again by id for setTileCount and
 * getAspectRatio.
 */
package app.progress;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import app.compat.DrawableLoader;
import app.theme.ThemeUtils;

public class ProgressDrawable extends LayerDrawable
{
    public ProgressDrawable(Context context, boolean secondary)
    {
        super(new Drawable[]
        {
            tintedDrawable(secondary ? DrawableIds.progressDrawable : DrawableIds.trackDrawable, secondary ? ColorIds.secondaryColor : ColorIds.tertiaryColor, context),
            secondary ? createTiledTrack(DrawableIds.progressDrawable, 0, context) : createTiledProgress(DrawableIds.trackDrawable, ColorIds.primaryColor, context),
            createTiledProgress(DrawableIds.progressDrawable, ColorIds.primaryColor, context),
        });

        // getTiledLayer finds each layer by these ids, and their order matches the array above:
        // index 0 is the background, 1 the secondary layer, 2 the progress.
        setId(0, android.R.id.background);
        setId(1, android.R.id.secondaryProgress);
        setId(2, android.R.id.progress);
    }

    @SuppressLint("RtlHardcoded")
    private static Drawable createTiledTrack(int drawable, int color, Context context)
    {
        // Passes color straight to setTint without resolving it as a theme attribute, unlike
        // createTiledProgress.
        return new ClipDrawableCompat(createTintedTile(drawable, color, context), Gravity.LEFT, ClipDrawable.HORIZONTAL);
    }

    @SuppressLint("RtlHardcoded")
    private static Drawable createTiledProgress(int drawable, int color, Context context)
    {
        return new ClipDrawableCompat(tintedDrawable(drawable, color, context), Gravity.LEFT, ClipDrawable.HORIZONTAL);
    }

    private static Drawable tintedDrawable(int drawable, int color, Context context)
    {
        return createTintedTile(drawable, ThemeUtils.getColorFromAttr(color, context), context);
    }

    private static Drawable createTintedTile(int drawable, int color, Context context)
    {
        Drawable t = new TiledDrawable(DrawableLoader.getDrawable(context, drawable));
        // Mutating first gives the inner image its own state, so the alpha and filter
        // TiledDrawable sets on it stay out of other users of that resource.
        t.mutate();
        t.setTint(color);
        return t;
    }

    @SuppressLint("NewApi")
    private TiledDrawable getTiledLayer(int layer)
    {
        Drawable drawable = findDrawableByLayerId(layer);

        switch (layer)
        {
            case android.R.id.background:
                return (TiledDrawable)drawable;
            case android.R.id.secondaryProgress:
            case android.R.id.progress:
                // Progress layers keep the tile inside the clip wrapper, so it is unwrapped here.
                // The casts rely on the layout built in the constructor.
                return (TiledDrawable)((ClipDrawableCompat)drawable).getDrawable();
        }

        throw new RuntimeException();
    }

    public float getAspectRatio()
    {
        Drawable progressDrawable = getTiledLayer(android.R.id.progress).getDrawable();
        // Width over height of the raw progress image; for example, 24 by 16 gives 1.5.
        return (float)progressDrawable.getIntrinsicWidth() / (float)progressDrawable.getIntrinsicHeight();
    }

    public void setTileCount(int count)
    {
        // The same count on every layer keeps background and progress tiles aligned.
        getTiledLayer(android.R.id.background).setTileCount(count);
        getTiledLayer(android.R.id.secondaryProgress).setTileCount(count);
        getTiledLayer(android.R.id.progress).setTileCount(count);
    }
}
