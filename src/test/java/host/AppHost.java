package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lpi.myboss.SplashScreen.SplashScreen;
import stubserver.StubServer;
import testsupport.Phone;

/**
 * The start command: the stand-in server, then the app from SplashScreen as a phone runs it. Steps
 * (system property "steps", ';'-separated): type &lt;id&gt; &lt;text&gt;, click &lt;id&gt;, row &lt;n&gt;,
 * dialog positive|negative|neutral, back, wait. After each it prints the screen and saves
 * target/screens/&lt;n&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @Test
    public void run() throws Exception {
        StubServer.start();
        Phone.prepare(RuntimeEnvironment.getApplication());
        stack.add(Robolectric.buildActivity(SplashScreen.class).setup());
        settle(3000);
        show(0, "start");
        int n = 1;
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                perform(step.trim());
                settle(step.trim().equals("wait") ? 10000 : 1500);
                show(n++, step.trim());
            }
        }
    }

    private Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper (and lets network threads answer), following each activity started. */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(current()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<?> type = Class.forName(next.getComponent().getClassName());
                if (Activity.class.isAssignableFrom(type)) {
                    stack.add(Robolectric.buildActivity(type.asSubclass(Activity.class), next).setup());
                }
            } else if (next != null) {
                System.out.println("  (outside intent " + next + ")");
            }
            while (stack.size() > 1 && current().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                stack.get(stack.size() - 1).restart().resume();
            }
            for (int i = stack.size() - 2; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    stack.remove(i);
                }
            }
            Thread.sleep(20);
        }
    }

    private void perform(String step) {
        String[] word = step.split(" ", 3);
        Activity screen = current();
        Dialog dialog = openDialog();
        switch (word[0]) {
            case "type":
                ((TextView) find(word[1])).setText(word.length > 2 ? word[2] : "");
                break;
            case "click":
                View view = find(word[1]);
                int id = screen.getResources().getIdentifier(word[1], "id", screen.getPackageName());
                NavigationView drawer = view == null ? first(screen.getWindow().getDecorView(), NavigationView.class) : null;
                if (view != null) {
                    view.performClick();
                } else if (drawer != null && drawer.getMenu().findItem(id) != null) {
                    drawer.getMenu().performIdentifierAction(id, 0);
                } else {
                    screen.onOptionsItemSelected(new RoboMenuItem(id));
                }
                break;
            case "row":
                int row = Integer.parseInt(word[1]);
                View root = dialog != null ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
                AdapterView<?> list = first(root, AdapterView.class);
                if (list != null) {
                    list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
                } else {
                    first(root, RecyclerView.class).findViewHolderForAdapterPosition(row).itemView.performClick();
                }
                break;
            case "dialog":
                int which = word[1].equals("positive") ? DialogInterface.BUTTON_POSITIVE
                        : word[1].equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
                Button button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                        : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
                button.performClick();
                break;
            case "back":
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    screen.onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    private Dialog openDialog() {
        Dialog open = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                open = d;
            }
        }
        return open;
    }

    /** The view with this id name, in the open dialog first, else on the screen. */
    private View find(String idName) {
        Activity screen = current();
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        Dialog dialog = openDialog();
        View view = dialog != null ? dialog.getWindow().getDecorView().findViewById(id) : null;
        return view != null ? view : screen.findViewById(id);
    }

    private static <T> T first(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void show(int n, String step) throws Exception {
        Activity screen = current();
        System.out.println("== " + n + " [" + step + "] " + screen.getClass().getName());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                List<String> lines = new ArrayList<>();
                texts(d.getWindow().getDecorView(), lines);
                System.out.println("  dialog: " + lines);
            }
        }
        List<String> lines = new ArrayList<>();
        texts(screen.getWindow().getDecorView(), lines);
        System.out.println("  texts: " + lines);
        View root = screen.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("user.dir"), "target/screens/" + n + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
