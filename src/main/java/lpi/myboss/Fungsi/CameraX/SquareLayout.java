package lpi.myboss.Fungsi.CameraX;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Layout that draws itself as a square, matching the width
 * measure spec.
 */
public class SquareLayout extends RelativeLayout {
    public SquareLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is dropped, so a taller parent never stretches it beyond its width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
