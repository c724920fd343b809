package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, for work that the app does on other threads. */
public final class Waits {
    private Waits() {
    }

    public static void until(BooleanSupplier condition) {
        until(condition, 15000);
    }

    /**
     * Until the app's background tasks (AsyncTask's serial queue) have all run, then the main looper, so their
     * results reach the screens before a test goes on or ends: a request still out when a test ends would
     * otherwise answer in the next test (ApiClient keeps one listener for all, the last one set).
     */
    public static void settle() {
        until(() -> {
            try {
                Object serial = android.os.AsyncTask.SERIAL_EXECUTOR;
                java.lang.reflect.Field active = serial.getClass().getDeclaredField("mActive");
                java.lang.reflect.Field queued = serial.getClass().getDeclaredField("mTasks");
                active.setAccessible(true);
                queued.setAccessible(true);
                synchronized (serial) {
                    return active.get(serial) == null && ((java.util.Collection<?>) queued.get(serial)).isEmpty();
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + millis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
