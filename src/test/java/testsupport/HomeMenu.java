package testsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import org.robolectric.Robolectric;

import lpi.myboss.MainActivity;
import lpi.myboss.R;

/** The logged-in home screen's menu as a user taps it: the intent that the item with this label starts, checked to open that screen. */
public final class HomeMenu {
    private HomeMenu() {
    }

    public static Intent tap(String label, Class<?> screen) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.main_menu);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(grid.getAdapter().getItem(i))) {
                shadowOf(home).clearNextStartedActivities();
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                Intent started = shadowOf(home).getNextStartedActivity();
                assertEquals(screen.getName(), started.getComponent().getClassName());
                return started;
            }
        }
        throw new AssertionError("no menu item " + label);
    }
}
