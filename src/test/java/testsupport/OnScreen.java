package testsupport;

import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowLooper;

/** Where a laid-out view shows on the phone's screen, for tests whose text is laid out at a phone's size. */
public final class OnScreen {
    private OnScreen() {
    }

    /** The page scrolls the view onto the phone's screen, whole. */
    public static void scrollTo(View view) {
        ShadowLooper.idleMainLooper();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        whole(view);
    }

    /** The view (a list) is whole on the phone's screen, not cut by the page or the views around it. */
    public static void whole(View view) {
        Rect shown = new Rect();
        assertTrue(view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
    }

    /** A view drawn over it with an opaque background (a later child of its parent or of a parent's) hides its place, as a page over one left in its frame. */
    public static boolean covered(View view) {
        Rect place = new Rect();
        Rect over = new Rect();
        if (!view.getGlobalVisibleRect(place)) {
            return false;
        }
        for (View v = view; v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
            ViewGroup parent = (ViewGroup) v.getParent();
            for (int i = parent.indexOfChild(v) + 1; i < parent.getChildCount(); i++) {
                View above = parent.getChildAt(i);
                if (above.isShown() && above.getBackground() != null && above.getBackground().getOpacity() == PixelFormat.OPAQUE
                        && above.getGlobalVisibleRect(over) && over.contains(place)) {
                    return true;
                }
            }
        }
        return false;
    }
}
