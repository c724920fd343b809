package testsupport;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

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
}
