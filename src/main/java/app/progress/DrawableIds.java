/*
 * Two fixed ids that ProgressDrawable passes to DrawableLoader.getDrawable for its tiles.
 */
package app.progress;

public final class DrawableIds
{
    public static final int trackDrawable = 2131231416;
    public static final int progressDrawable = 2131231417;
}
