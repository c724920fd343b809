/*
 * Tint setters that TintableDrawable implements by turning the tint into a PorterDuff color
 * filter.
 */
package app.progress;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface Tintable
{
    void setTint(int color);

    void setTintList(ColorStateList tint);

    void setTintMode(PorterDuff.Mode tintMode);
}
