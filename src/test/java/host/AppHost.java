/*
 * Runs the app under Robolectric as one scripted session. run starts the stub server and prepares
 * the phone, open makes SplashScreen the first entry of stack, and each step then goes through
 * perform, settle and show in that order. settle pumps the main looper, feeds pending GPS fixes,
 * QR frames and web pages, and keeps stack and waiting in line with the activities the app starts
 * and finishes. start answers sign-in, place-pick and outside intents itself and builds the app's
 * own activities on top; current() reads the top of stack, so stack must never be empty between
 * steps.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lpi.myboss.SplashScreen.SplashScreen;
import stubserver.AccountApi;
import stubserver.MoneyApi;
import stubserver.StubServer;
import testsupport.OnScreen;
import testsupport.Phone;
import testsupport.PrinterDevices;

/**
 * The start command: the stand-in server, then the app from SplashScreen as a phone runs it. It plays
 * the phone (back stack, results, GPS, camera, printer, pushes, messages) and the user's hands; the
 * steps (system property "steps", ';'-separated) are listed in the README. After each it prints the
 * screen and saves target/screens/&lt;n&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PhoneCamera.class, VisionModule.class, StandInCard.class, PhoneGeocoder.class, PlayServices.class})
public class AppHost {
    /** An activity on the back stack, with the intent that started it and, if for a result, its starter. */
    private static final class Entry {
        /**
         * This class drives the activity's lifecycle, calling pause, restart, resume, stop and
         * destroy in the order Android would.
         */
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        /**
         * -1 for the first screen; results are handed back only for entries with requestCode >= 0.
         */
        final int requestCode;
        /**
         * The activity on top when this one was started; settle compares it with the screen being
         * resumed to decide who gets the result.
         */
        final Activity starter;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Activity starter) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.starter = starter;
        }
    }

    // Index 0 is the bottom screen; the last entry is the one current() returns.
    private final List<Entry> stack = new ArrayList<>();
    /** Screens that finished below the top: each hands its result to its starter when the starter resumes, as on a phone. */
    private final List<Entry> waiting = new ArrayList<>();
    private Application app;
    private StubServer server;
    private PrinterDevices printer;
    // Null until a gps step; settle then sends it again about every second.
    private Location fix;
    // Wall-clock time of the last locate; 0 means the location providers have not been switched on
    // yet.
    private long fixSent;
    // A QR text for the next settle pass, which offers it to a scanner once and then clears it.
    private String scanned;
    // Toast count already printed, so show reports a toast only when the count has grown.
    private int toasts;
    private final WebPages pages = new WebPages();

    @Test
    public void run() throws Exception {
        // Started first so it is up before any screen runs.
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        Phone.prepare(app);
        PhoneCamera.install();
        // The hardware flag, the system feature and the enabled state are all set, so the app
        // finds an NFC adapter that is present and switched on.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // the content providers the app declares are created before any screen, as on a phone, each
        // with its declared info (a FileProvider needs its grantUriPermissions)
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // create(provider) attaches the declared ProviderInfo, with its authorities and
            // grantUriPermissions.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class)).create(provider);
        }
        if (System.getProperty("printer") != null) {
            printer = PrinterDevices.paired(System.getProperty("printer"));
        }
        int n = 0;
        String step = "start";
        try {
            open();
            settle(3000);
            show(n++, step);
            // An unset property gives one empty step, which the isEmpty check skips, so only the
            // launch screen is shown.
            for (String next : System.getProperty("steps", "").split(";")) {
                step = next.trim();
                if (!step.isEmpty()) {
                    perform(step);
                    // A `wait` step settles for 10 s of wall-clock time and every other step for
                    // 1.5 s.
                    settle(step.equals("wait") ? 10000 : 1500);
                    show(n++, step);
                }
            }
        } catch (Throwable crash) {
            // the run stops here, as the app would on a phone; its cause is printed, not only in target/surefire-reports
            System.out.println("== " + n + " [" + step + "] the app crashed:");
            crash.printStackTrace(System.out);
            // Rethrown so the JUnit run itself fails after the trace is printed.
            throw crash;
        }
    }

    /** The app opened from its launcher icon, or from the deep link of -Dlink. */
    private void open() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreen.class);
        if (System.getProperty("link") != null) {
            // A deep link still opens SplashScreen, with ACTION_VIEW and the link as data in place
            // of the launcher intent.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("link"))).setClass(app, SplashScreen.class);
        }
        // setup() takes the activity through create, start and resume and makes it visible; -1
        // with no starter means it hands back no result.
        stack.add(new Entry(Robolectric.buildActivity(SplashScreen.class, intent).setup(), intent, -1, null));
    }

    private Activity current() {
        // Needs a non-empty stack; restart keeps this by following close(0) with open.
        return stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the main looper (and lets network threads answer), keeping the back stack as Android does. */
    private void settle(long millis) throws Exception {
        // The loop runs on wall-clock time so network threads get real time to answer, while each
        // pass moves the main looper's clock on by 100 ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Once a gps step has set a fix, listeners get it again whenever more than 1000 ms
            // have passed since the last send.
            if (fix != null && System.currentTimeMillis() - fixSent > 1000) {
                locate();
            }
            if (scanned != null) {
                scan();
            }
            for (android.webkit.WebView web : all(current().getWindow().getDecorView(), android.webkit.WebView.class)) {
                pages.load(web);
            }
            // Robolectric records each start the app makes; one is popped and built by start on
            // each pass.
            ShadowActivity.IntentForResult next = shadowOf(current()).getNextStartedActivityForResult();
            if (next != null) {
                // The same start is also queued among the plain started activities; popping it
                // keeps that queue in step.
                shadowOf(current()).getNextStartedActivity();
                start(next.intent, next.requestCode);
            }
            // A finishing top screen is popped only while another remains below it; the last
            // screen stays on the stack even when finishing, and show reports that as a closed
            // app.
            while (stack.size() > 1 && current().isFinishing()) {
                Entry done = stack.remove(stack.size() - 1);
                // Order as on a phone: the finished screen pauses, the one below restarts and gets
                // its results before it resumes, and only then is the finished one stopped and
                // destroyed.
                done.controller.pause();
                Entry under = stack.get(stack.size() - 1);
                under.controller.restart();
                List<Entry> answers = new ArrayList<>(waiting);
                answers.add(done);
                // Results from screens that finished earlier below the top (waiting) and from the
                // popped screen go only to the starter now resuming; any others keep waiting.
                for (Entry answer : answers) {
                    if (answer.requestCode >= 0 && answer.starter == under.controller.get()) {
                        waiting.remove(answer);
                        ShadowActivity result = shadowOf(answer.controller.get());
                        // The starter gets its original intent back, with the result code and
                        // result intent the finished activity set.
                        shadowOf(answer.starter).receiveResult(answer.intent, result.getResultCode(), result.getResultIntent());
                    }
                }
                under.controller.resume();
                done.controller.stop().destroy();
            }
            // Finishing screens below the top are dropped and destroyed at once, and stay in
            // waiting until their starter resumes; walking downward keeps remove(i) from shifting
            // entries not yet visited.
            for (int i = stack.size() - 2; i >= 0; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    waiting.add(stack.get(i));
                    stack.remove(i).controller.destroy();
                }
            }
            // Gives other threads a short slice of real time between passes.
            Thread.sleep(20);
        }
    }

    /** An activity the app started: on top of the stack, or answered as the phone would when no app of it is here. */
    private void start(Intent intent, int requestCode) throws Exception {
        Activity starter = current();
        // No activity is pushed for the sign-in: the result goes straight to the starter,
        // cancelled with no data when -Dgoogle.email is unset.
        if (AccountPicker.isSignIn(intent)) {
            String email = System.getProperty("google.email");
            System.out.println("  (account picker: " + (email == null ? "no Google account, cancelled" : email) + ")");
            shadowOf(starter).receiveResult(intent, AccountPicker.code(email), email == null ? null : AccountPicker.answer(email));
            return;
        }
        if (PlacesPicker.isPick(intent)) {
            // Without a fix from a gps step the picker is cancelled.
            Intent place = fix == null ? null : PlacesPicker.answer(fix);
            System.out.println("  (place picker: " + (place == null ? "no GPS fix, cancelled" : place.getStringExtra("address")) + ")");
            shadowOf(starter).receiveResult(intent, PlacesPicker.code(fix), place);
            return;
        }
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        // Only an implicit intent is resolved, and only a match in the app's own package is taken;
        // otherwise name stays null, or names a class that will not load.
        ResolveInfo resolved = name == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
        if (resolved != null && resolved.activityInfo != null && app.getPackageName().equals(resolved.activityInfo.packageName)) {
            name = resolved.activityInfo.name;
        }
        Class<?> type = null;
        try {
            type = name == null ? null : Class.forName(name);
        } catch (ClassNotFoundException e) {
            // not an app of this phone
        }
        // An activity of another app is not run: it is printed, and a caller waiting for a result
        // gets RESULT_CANCELED with no data.
        if (type == null || !Activity.class.isAssignableFrom(type)) {
            System.out.println("  (outside intent " + intent + ")");
            if (requestCode >= 0) {
                shadowOf(starter).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        // SINGLE_TOP to the class already on top hands the intent to that instance through
        // onNewIntent instead of stacking a second one.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && starter.getClass() == type) {
            stack.get(stack.size() - 1).controller.newIntent(intent);
            return;
        }
        // The size before any clear lets below tell whether a clear removed entries.
        int size = stack.size();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            close(0);
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // CLEAR_TOP closes the lowest instance of the class and all above it, then builds a
            // fresh one: [A, B, C] starting B becomes [A, B'].
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).controller.get().getClass() == type) {
                    close(i);
                    break;
                }
            }
        }
        // a screen left on top by a clear was stopped already, so only the resumed starter pauses
        Entry below = stack.isEmpty() || stack.size() < size ? null : stack.get(stack.size() - 1);
        if (below != null && !below.controller.get().isFinishing()) {
            // The starter pauses before the new screen is set up and stops after it, the order
            // Android uses for a screen covered by a new one.
            below.controller.pause();
        }
        // The new screen's starter is the activity on top when start was called, even if a clear
        // has since removed it.
        stack.add(new Entry(Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup(), intent, requestCode, starter));
        if (below != null && !below.controller.get().isFinishing() && stack.contains(below)) {
            below.controller.stop();
        }
    }

    /** Closes the activities from index from upwards. */
    private void close(int from) {
        // Closed from the top down; only the top entry was resumed, so only it is paused and
        // stopped, and the lower ones are treated as stopped already.
        int top = stack.size() - 1;
        for (int i = top; i >= from; i--) {
            Entry gone = stack.remove(i);
            gone.controller.get().finish();
            if (i == top) {
                gone.controller.pause().stop();
            }
            gone.controller.destroy();
        }
    }

    /** The phone's GPS on with the fix of a `gps` step, handed to listeners about once a second. */
    private void locate() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The providers are switched on only on the first send, while fixSent is still 0.
        if (fixSent == 0) {
            shadowOf(manager).setLocationEnabled(true);
            shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        }
        // Each provider gets its own copy of the fix, stamped with the current wall clock and
        // elapsed-realtime clock.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location here = new Location(fix);
            here.setProvider(provider);
            here.setTime(System.currentTimeMillis());
            here.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).setLastKnownLocation(provider, here);
            // setLastKnownLocation serves getLastKnownLocation readers, and simulateLocation
            // notifies registered listeners.
            shadowOf(manager).simulateLocation(here);
        }
        fixSent = System.currentTimeMillis();
    }

    /**
     * The camera pointed at a QR code of the `scan` text: a preview frame (NV21) of it goes to the
     * open camera of the screen's scanner; the Vision scanner's surface is created so its camera opens.
     */
    private void scan() throws Exception {
        for (SurfaceView surface : all(current().getWindow().getDecorView(), SurfaceView.class)) {
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                // The R_CREATED tag marks a surface already reported as created, so later scans do
                // not report it again.
                if (!Boolean.TRUE.equals(surface.getTag(R_CREATED))) {
                    surface.setTag(R_CREATED, true);
                    callback.surfaceCreated(surface.getHolder());
                }
            }
        }
        Camera camera = PhoneCamera.opened;
        // A frame goes only to a camera that is open, not released and previewing; otherwise the
        // code is read by nothing.
        if (camera != null && !shadowOf(camera).isReleased() && shadowOf(camera).isPreviewing()) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            byte[] frame = frame(scanned, size.width, size.height);
            List<byte[]> buffers = shadowOf(camera).getAddedCallbackBuffers();
            // When callback buffers were added, the last one is filled and passed, as a buffered
            // preview does; otherwise the frame itself is passed; the copy stops at the shorter
            // length.
            byte[] buffer = buffers.isEmpty() ? frame : buffers.get(buffers.size() - 1);
            System.arraycopy(frame, 0, buffer, 0, Math.min(frame.length, buffer.length));
            shadowOf(camera).invokePreviewCallback(buffer);
            System.out.println("  (camera saw the code " + scanned + ")");
        } else {
            System.out.println("  (no scanner is open: the code " + scanned + " is read by nothing)");
        }
        // Cleared either way, so a scan step offers its code once.
        scanned = null;
    }

    // Key for View.setTag(int, Object), which accepts only keys shaped like app resource ids.
    private static final int R_CREATED = 0x7f7f0001;

    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code is a centred square as large as the shorter side: a 640 × 480 preview gives a
        // 480 × 480 code at left 80, top 0.
        int side = Math.min(width, height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size luminance plane followed by interleaved chroma at quarter
        // resolution, so width × height × 3 / 2 bytes; 640 × 480 gives 460800.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so the image is greyscale; the luminance plane is overwritten
        // below.
        java.util.Arrays.fill(nv21, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && code.get(x - left, y - top);
                // Dark modules get luminance 0 and everything else gets 255, the margins outside
                // the square included.
                nv21[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    private void perform(String step) throws Exception {
        // At most three words, so the last keeps its spaces: `type note some words` types "some
        // words".
        String[] word = step.split(" ", 3);
        Activity screen = current();
        Dialog dialog = openDialog();
        View view;
        // With only a finished screen left, every step except restart, gps and wait is ignored.
        if (stack.size() == 1 && screen.isFinishing() && !word[0].equals("restart") && !word[0].equals("gps") && !word[0].equals("wait")) {
            System.out.println("  (the app is closed: nothing to act on; `restart` opens it again)");
            return;
        }
        switch (word[0]) {
            case "type":
                view = find(word[1], 0);
                String text = word.length > 2 ? word[2] : "";
                // @otp and @token are replaced by the latest OTP or token the stub server has
                // sent.
                if ("@otp".equals(text)) {
                    text = AccountApi.lastOtp(server);
                } else if ("@token".equals(text)) {
                    text = MoneyApi.lastToken(server);
                }
                if (text == null) {
                    // The placeholder found nothing to read; "@otp" is printed as OTP.
                    System.out.println("  (the stand-in has sent no " + word[2].substring(1).toUpperCase() + " yet)");
                } else if (view instanceof TextView && !view.isFocusable()) {
                    System.out.println("  (" + word[1] + " can't be typed in: typing does nothing)");
                } else if (view instanceof TextView) {
                    view.requestFocus(); // as a tap does: the field left behind loses its focus
                    ((TextView) view).setText(text);
                } else {
                    System.out.println("  (no field " + word[1] + " on this screen)");
                }
                break;
            case "pick":
                view = find(word[1], 0);
                // The item index must be below the spinner's item count.
                if (view instanceof AbsSpinner && Integer.parseInt(word[2]) < ((AbsSpinner) view).getCount()) {
                    ((AbsSpinner) view).setSelection(Integer.parseInt(word[2]));
                } else {
                    System.out.println("  (no spinner " + word[1] + " with item " + word[2] + ")");
                }
                break;
            case "ime":
                view = find(word[1], 0);
                if (view instanceof TextView) {
                    // The field's own IME action is sent; when it declares none or leaves it
                    // unspecified, DONE is sent instead.
                    int action = ((TextView) view).getImeOptions() & EditorInfo.IME_MASK_ACTION;
                    ((TextView) view).onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED || action == EditorInfo.IME_ACTION_NONE
                            ? EditorInfo.IME_ACTION_DONE : action);
                } else {
                    System.out.println("  (no field " + word[1] + " on this screen)");
                }
                break;
            case "click":
                // Everything after "click " is passed on, so visible text with spaces can be
                // clicked.
                click(screen, step.substring(6).trim(), word);
                break;
            case "row":
                // Several numbers walk into nested lists: `row 2 0` clicks row 2 of the first list
                // that has it, then row 0 of a list inside that row.
                String[] rows = step.substring(4).trim().split(" ");
                View root = dialog != null ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
                for (String r : rows) {
                    root = row(root, Integer.parseInt(r));
                    if (root == null) {
                        System.out.println("  (no shown list has row " + r + ")");
                        break;
                    }
                }
                break;
            case "dialog":
                // Any word other than positive or negative selects the neutral button.
                int which = word[1].equals("positive") ? DialogInterface.BUTTON_POSITIVE
                        : word[1].equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
                View button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                        : dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which) : null;
                if ((button == null || !button.isShown()) && dialog != null) {
                    // a dialog with its own layout: its button with that role's id, else the positive one by its text, as `click OK`
                    int role = which == DialogInterface.BUTTON_POSITIVE ? android.R.id.button1
                            : which == DialogInterface.BUTTON_NEGATIVE ? android.R.id.button2 : android.R.id.button3;
                    button = null;
                    for (View v : all(dialog.getWindow().getDecorView(), View.class)) {
                        // The first view with that id in depth order is taken.
                        if (v.getId() == role && button == null) {
                            button = v;
                        }
                    }
                    if (button == null && which == DialogInterface.BUTTON_POSITIVE) {
                        // Only the positive role falls back to a view showing the localised OK
                        // text.
                        button = byText(dialog.getWindow().getDecorView(), app.getString(android.R.string.ok));
                    }
                }
                if (button != null && button.isShown()) {
                    button.performClick();
                } else {
                    System.out.println("  (no dialog with a " + word[1] + " button on this screen)");
                }
                break;
            case "back":
                // the phone's back key, down then up, to the window in front (the dialog's, else the screen's)
                View window = dialog != null ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "gps":
                // `gps lat,lng address`: the optional address is what PhoneGeocoder gives back for
                // this point.
                String[] at = word[1].split(",");
                fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(at[0]));
                fix.setLongitude(Double.parseDouble(at[1]));
                fix.setAccuracy(5);
                PhoneGeocoder.latitude = fix.getLatitude();
                PhoneGeocoder.longitude = fix.getLongitude();
                PhoneGeocoder.address = word.length > 2 ? word[2] : null;
                // Sent at once; settle repeats it about every second while the fix stays set.
                locate();
                break;
            case "scan":
                scanned = step.substring(5).trim();
                break;
            case "push":
                // `push title|body` splits on the first '|'; a missing body becomes empty.
                String[] push = step.substring(5).trim().split("\\|", 2);
                // The current time keeps each push id distinct.
                OSNotification notification = new OSNotification("push-" + System.currentTimeMillis(), push[0], push.length > 1 ? push[1] : "", null);
                OneSignal.notificationReceived(app, notification);
                // Received and then opened, as when a user taps the notification.
                OneSignal.notificationOpened(notification);
                break;
            case "nfc":
                String[] card = step.substring(4).trim().split(" ");
                StandInCard.number = card[0];
                // The balance defaults to 0 when only a number is given.
                StandInCard.balance = card.length > 1 ? Long.parseLong(card[1]) : 0;
                ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app));
                PendingIntent dispatch = ReflectionHelpers.getField(nfc, "intent");
                // Shadow fields hold the foreground-dispatch intent and the activity that enabled
                // it; the tag is sent only when that activity is the screen in front.
                if (ReflectionHelpers.getField(nfc, "enabledActivity") == screen && dispatch != null) {
                    // createMockTag is a hidden framework method, so it is reached through
                    // reflection.
                    Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                            .invoke(null, StandInCard.UID, new int[]{3}, new Bundle[]{new Bundle()}, 0L);
                    dispatch.send(app, 0, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                            .putExtra(NfcAdapter.EXTRA_ID, StandInCard.UID));
                } else {
                    System.out.println("  (no screen is reading NFC cards)");
                }
                break;
            case "restart":
                // The whole stack is closed and SplashScreen is opened again with the launch or
                // link intent.
                close(0);
                open();
                break;
            default:
                // Unknown verbs do nothing here, though settle and show still run for the step.
                break;
        }
    }

    /** Clicks a view by id name (the n-th shown one with `click <id> <n>`), a drawer or menu item, or a view by its visible text. */
    private void click(Activity screen, String rest, String[] word) {
        // 0 when word[1] names no id, which sends the lookup to visible text.
        int id = screen.getResources().getIdentifier(word[1], "id", screen.getPackageName());
        // `click btn 2` picks the third shown view with id btn, since n counts from 0.
        boolean nth = id != 0 && word.length > 2 && word[2].matches("\\d+");
        Dialog dialog = openDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
        View view = id == 0 ? null : find(word[1], nth ? Integer.parseInt(word[2]) : 0);
        if (view != null && view.getRootView() != root) {
            view = null; // a shown dialog is modal: the screen behind it takes no touch
        }
        // Text is tried when word[1] is no id name or more words follow, except for an nth click:
        // `click Save All` looks for a view showing "Save All".
        if (view == null && (id == 0 || word.length > 2) && !nth) {
            view = byText(root, rest);
        }
        // The drawer is searched even when hidden, so a closed drawer's items can be clicked, but
        // not while a dialog is open.
        NavigationView drawer = view == null && dialog == null ? any(screen.getWindow().getDecorView(), NavigationView.class) : null;
        RoboMenu options = new RoboMenu(screen);
        if (view != null && !view.isEnabled()) {
            System.out.println("  (" + rest + " is disabled: a tap does nothing)");
        } else if (view != null && !view.hasOnClickListeners() && shadowOf(view).getOnTouchListener() != null) {
            tap(view);
        } else if (view != null) {
            view.performClick();
        } else if (drawer != null && id != 0 && drawer.getMenu().findItem(id) != null) {
            drawer.getMenu().performIdentifierAction(id, 0);
        } else if (dialog != null) {
            System.out.println("  (nothing named or showing \"" + rest + "\" in the open dialog)");
        } else if (id != 0 && screen.findViewById(id) != null) {
            System.out.println("  (no shown view " + rest + " on this screen)");
        } else if (id != 0 && screen.onCreateOptionsMenu(options) && options.findItem(id) != null) {
            screen.onOptionsItemSelected(new RoboMenuItem(id));
        } else {
            System.out.println("  (nothing named or showing \"" + rest + "\" on this screen)");
        }
    }

    /** A finger's tap (down, up) at the middle of a view that handles touches itself, with no click listener. */
    private static void tap(View view) {
        long down = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share the down time and hit the view's centre, so the view sees one tap
            // at one point.
            MotionEvent event = MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Clicks row n of the first shown list that has it, scrolled to first; returns the row's view. */
    private View row(View root, int n) {
        for (View list : all(root, View.class)) {
            // Spinners are skipped; the first other list in depth order with more than n items is
            // used.
            if (list instanceof AdapterView && !(list instanceof AbsSpinner) && ((AdapterView<?>) list).getCount() > n) {
                AdapterView<?> adapterView = (AdapterView<?>) list;
                adapterView.setSelection(n);
                layout(list);
                // Child indexes count from the first visible row: with rows 3 to 8 shown, row 5 is
                // child 2.
                View child = adapterView.getChildAt(n - adapterView.getFirstVisiblePosition());
                if (child == null) {
                    // A row that is still not laid out is built by the adapter, unattached, only
                    // to be passed to the click.
                    child = adapterView.getAdapter().getView(n, null, adapterView);
                }
                adapterView.performItemClick(child, n, adapterView.getItemIdAtPosition(n));
                return child;
            }
            if (list instanceof RecyclerView && ((RecyclerView) list).getAdapter() != null && ((RecyclerView) list).getAdapter().getItemCount() > n) {
                ((RecyclerView) list).scrollToPosition(n);
                layout(list);
                RecyclerView.ViewHolder holder = ((RecyclerView) list).findViewHolderForAdapterPosition(n);
                // A RecyclerView with no holder for n after the layout is passed over, and the
                // search goes on to the next list.
                if (holder != null) {
                    holder.itemView.performClick();
                    return holder.itemView;
                }
            }
        }
        return null;
    }

    private static void layout(View list) {
        // Measured at its current size so the scroll or selection just made lays out its rows;
        // idle then runs whatever the layout posted.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog open on the current screen (not one of a screen below it). */
    private Dialog openDialog() {
        Dialog open = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The last shown dialog whose context unwraps to the current screen is taken, so a
            // dialog of a screen below is ignored.
            if (d.isShowing() && activityOf(d.getContext()) == current()) {
                open = d;
            }
        }
        return open;
    }

    private static Activity activityOf(Context context) {
        // Unwraps ContextWrapper layers, such as a dialog's theme wrapper, until it reaches an
        // Activity; null when the chain ends without one.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The n-th shown view with this id name, in the open dialog first, else on the screen. */
    private View find(String idName, int n) {
        Activity screen = current();
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        Dialog dialog = openDialog();
        List<View> found = new ArrayList<>();
        // Dialog matches go first, so n counts through them before the screen's.
        if (id != 0 && dialog != null) {
            for (View v : all(dialog.getWindow().getDecorView(), View.class)) {
                if (v.getId() == id) {
                    found.add(v);
                }
            }
        }
        // The screen is searched only when the dialog had n or fewer matches: with one match in
        // the dialog, n = 1 gives the screen's first, which click then drops if a dialog is in
        // front.
        if (id != 0 && found.size() <= n) {
            for (View v : all(screen.getWindow().getDecorView(), View.class)) {
                if (v.getId() == id) {
                    found.add(v);
                }
            }
        }
        return found.size() > n ? found.get(n) : null;
    }

    /** The view showing this text, or the row or clickable view that holds it; a list row is clicked as the list does. */
    private static View byText(View root, String text) {
        for (View v : all(root, View.class)) {
            // Matched ignoring case and surrounding spaces.
            if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString().trim())) {
                View target = v;
                // Climbs to the nearest clickable ancestor, stopping at a list row so that the
                // list handles the click.
                while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) {
                    target = (View) target.getParent();
                }
                if (target.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) target.getParent();
                    int position = list.getPositionForView(target);
                    View row = target;
                    // A detached view whose performClick clicks the row at its position, the way
                    // the list's item listener handles a tap on a row.
                    return new View(v.getContext()) {
                        @Override
                        public boolean performClick() {
                            return list.performItemClick(row, position, list.getItemIdAtPosition(position));
                        }
                    };
                }
                // With no clickable ancestor the text view itself is returned.
                return target.isClickable() ? target : v;
            }
        }
        return null;
    }

    /** The shown views of this type, depth first. */
    private static <T> List<T> all(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(view, type, out);
        return out;
    }

    private static <T> void collect(View view, Class<T> type, List<T> out) {
        // A hidden view's whole subtree is skipped.
        if (!shown(view)) {
            return;
        }
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** Shown, not a page of a ViewPager other than the one it shows (its pages stay attached and visible), nor under a view drawn over it with an opaque background (a page over one left in its frame). */
    private static boolean shown(View view) {
        // Before the pager is laid out, with width 0, each of its pages counts as shown.
        if (view.getParent() instanceof ViewPager && ((ViewPager) view.getParent()).getWidth() > 0) {
            ViewPager pager = (ViewPager) view.getParent();
            // Pages outside the pager's scrolled window are hidden: width 1080 and scrollX 1080
            // hide a page from 0 to 1080 and show one from 1080 to 2160.
            if (view.getRight() <= pager.getScrollX() || view.getLeft() >= pager.getScrollX() + pager.getWidth()) {
                return false;
            }
        }
        return view.isShown() && !OnScreen.covered(view);
    }

    /** A view of this type, shown or not (a closed drawer's menu). */
    private static <T> T any(View view, Class<T> type) {
        // Unlike all, visibility is not checked at all.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = any(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View view, List<String> out) {
        if (!shown(view)) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks become spaces so each text stays on the one printed line.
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
        if (stack.size() == 1 && screen.isFinishing()) {
            System.out.println("  (the app's last screen has finished: on a phone the app is closed; `restart` opens it again)");
        }
        // Only the latest toast's text is printed, even when several appeared during the step.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog open = openDialog();
        if (open != null) {
            List<String> lines = new ArrayList<>();
            texts(open.getWindow().getDecorView(), lines);
            System.out.println("  dialog: " + lines);
        }
        List<String> lines = new ArrayList<>();
        texts(screen.getWindow().getDecorView(), lines);
        System.out.println("  texts: " + lines);
        for (android.webkit.WebView web : all(screen.getWindow().getDecorView(), android.webkit.WebView.class)) {
            if (pages.shown(web) != null) {
                System.out.println("  web: " + pages.shown(web));
            }
        }
        if (printer != null) {
            byte[] printed = printer.received();
            if (printed.length > 0) {
                // Control characters 0x00 to 0x1f are stripped except line feed, so the receipt
                // prints as lines.
                System.out.println("  printed:\n" + PrinterDevices.text(printed).replaceAll("[\\x00-\\x09\\x0b-\\x1f]", ""));
            }
        }
        View root = screen.getWindow().getDecorView().getRootView();
        // At least 1 × 1, since a bitmap cannot have a zero side before the window is laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("user.dir"), "target/screens/" + n + ".png");
        // Creates target/screens on the first save.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
