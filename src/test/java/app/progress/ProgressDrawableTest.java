/*
 * Renders a RatingBar whose ProgressDrawable has five tiles into a 500 × 100 bitmap with native
 * graphics at rating 3. It then checks the progress layer's level, and that pixels in the theme's
 * primary colour appear only in the left three fifths of the bitmap.
 */
package app.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RatingBar;

import app.theme.ThemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressDrawableTest {

    @Test
    public void ratingBarDrawsThreeOfFiveStarsFilled() {
        // The AppCompat theme wrapper lets ColorIds.primaryColor resolve through ThemeUtils in the
        // same context the drawable is built with.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light);
        ProgressDrawable stars = new ProgressDrawable(context, false);
        // Set to the same count as setNumStars(5) below.
        stars.setTileCount(5);
        RatingBar bar = new RatingBar(context);
        bar.setNumStars(5);
        bar.setStepSize(1f);
        bar.setProgressDrawable(stars);
        bar.setRating(3f);

        bar.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 500, 100);
        Bitmap bitmap = Bitmap.createBitmap(500, 100, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));

        int filled = ThemeUtils.getColorFromAttr(ColorIds.primaryColor, context);
        int filledLeft = 0;
        int filledRight = 0;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 500; x++) {
                if (bitmap.getPixel(x, y) == filled) {
                    // Five stars across 500 px put the three filled ones left of x = 300; nothing
                    // from x = 300 on may have the filled colour.
                    if (x < 300) {
                        filledLeft++;
                    } else {
                        filledRight++;
                    }
                }
            }
        }
        // Drawable levels run 0..10000, so 3 of 5 stars gives 3 / 5 × 10000 = 6000 on the progress
        // layer.
        assertEquals(6000, stars.findDrawableByLayerId(android.R.id.progress).getLevel());
        // More than 500 matching pixels show the stars were drawn in the filled colour, not just
        // given a level.
        assertTrue("no filled star drawn", filledLeft > 500);
        assertEquals(0, filledRight);
    }
}
