/*
 * Three theme attribute ids that ProgressDrawable turns into layer tints through
 * ThemeUtils.getColorFromAttr.
 */
package app.progress;

import lpi.myboss.R;

public final class ColorIds
{
    public static final int primaryColor = R.attr.colorControlActivated;
    public static final int secondaryColor = R.attr.colorControlHighlight;
    public static final int tertiaryColor = R.attr.colorControlNormal;
}
