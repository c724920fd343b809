/*
 * Contract for a view that reports its size and framing rectangle and redraws on refresh.
 */
package app.camera;

import android.graphics.Rect;

public interface FramingView {
    int getWidth();
    int getHeight();
    Rect getFramingRect();

    void refresh();
}
