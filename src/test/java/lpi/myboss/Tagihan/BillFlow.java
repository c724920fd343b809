/*
 * Drives a bill payment through the app's screens under Robolectric, one step after another.
 * signIn seeds the merchant's preferences and settings table, and inquire asks for a bill. confirm
 * runs TPConfirm, pay runs the payment screen until it settles, and printed catches the bytes that
 * a paired Bluetooth printer receives. payAndPrint chains these steps in that order, and each step
 * takes the intent that the one before it started, found through next. The shared state is the
 * app's SQLite database, the application's preferences, the main looper and the Robolectric
 * shadows, and the StubServer singleton, which is read by reflection.
 */
package lpi.myboss.Tagihan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

import app.util2.MerchantHelper;
import jd.DatabaseHelper;
import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.Fungsi.Confirmation.TPConfirm;
import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.Waits;

/** The steps every bill job shares: a signed-in merchant, TPConfirm, prosesBayarX and the receipt. */
public final class BillFlow {
    /**
     * signIn stores this PIN and confirm types it, so the two always match.
     */
    public static final String PIN = "1234";
    /**
     * signIn stores this as the printer setting, and printed gives the bonded fake device the same
     * name.
     */
    public static final String PRINTER = "BT-PRINTER";

    private BillFlow() {
    }

    /** A merchant with a session, a balance of saldo and a saved Bluetooth printer. */
    public static void signIn(long saldo) {
        // Session fields go into the MerchantInfo preferences: id, PIN and phone are encrypted
        // with MerchantHelper, while the token and a session time far in the future are plain.
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit()
                .putString("merchantId", MerchantHelper.encryptString(ctx, "M0001"))
                .putString("merchantPin", MerchantHelper.encryptString(ctx, "999999"))
                .putString("noHp", MerchantHelper.encryptString(ctx, "081234567890"))
                .putString("merchantToken", "token-1")
                .putString("merchantSessionTime", "2099-01-01 00:00:00")
                .commit();
        // Each setting becomes one tabel_setting row keyed by kode. CONFLICT_REPLACE means a row
        // that clashes on a key is replaced instead of making the insert fail.
        SQLiteDatabase db = new DatabaseHelper(ctx).getWritableDatabase();
        String[][] settings = {{"saldo", String.valueOf(saldo)}, {"nama", "Budi"}, {"hp", "081234567890"},
                {"pin", PIN}, {"nama_toko", "Toko Budi"}, {"alamat_toko", "Jl. Mawar 1"}, {"printer", PRINTER}};
        for (String[] row : settings) {
            ContentValues cv = new ContentValues();
            cv.put("kode", row[0]);
            // the app stores these encrypted, all but the balance and the printer name
            cv.put("text1", row[0].equals("saldo") || row[0].equals("printer") ? row[1] : MerchantHelper.encryptString(ctx, row[1]));
            db.insertWithOnConflict("tabel_setting", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** The stored text of a tabel_setting row (the balance is stored as plain text). */
    public static String setting(String kode) {
        // Returns text1 of the first row with that kode, or null when there is none. Every value
        // except saldo and printer comes back encrypted, and try-with-resources closes the cursor.
        try (android.database.Cursor row = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT text1 FROM tabel_setting WHERE kode = ?", new String[]{kode})) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    /** Types the customer number, presses the check button and waits until the bill is shown. */
    public static void inquire(Activity screen, String number) {
        ((EditText) screen.findViewById(R.id.editText3)).setText(number);
        // imageView5 is the check button. The bill counts as shown as soon as hrg_d holds any
        // text.
        screen.findViewById(R.id.imageView5).performClick();
        try {
            // A timeout is thrown again with seen(screen) so the failure lists the finishing flag,
            // toast, dialog and server calls.
            Waits.until(() -> ((TextView) screen.findViewById(R.id.hrg_d)).getText().length() > 0);
        } catch (AssertionError e) {
            throw new AssertionError("no bill shown: " + seen(screen), e);
        }
    }

    /** Runs TPConfirm from its intent: payment "Saldo", the print choice and the PIN; gives the next screen's intent. */
    public static Intent confirm(Intent toConfirm, boolean print) {
        // Ticking cBya asks for a printed receipt; ticking cBtdk asks for none.
        return confirm(toConfirm, print ? R.id.cBya : R.id.cBtdk);
    }

    /** Runs TPConfirm from its intent: payment "Saldo", a click on each box in turn, as a user ticks them, and the PIN; gives the next screen's intent. */
    public static Intent confirm(Intent toConfirm, int... boxes) {
        // The payment methods load behind sw_refresh, so the method, boxes and PIN are set only
        // after it stops refreshing.
        TPConfirm confirm = Robolectric.buildActivity(TPConfirm.class, toConfirm).setup().get();
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout methods = confirm.findViewById(R.id.sw_refresh);
        Waits.until(() -> !methods.isRefreshing());
        org.junit.Assert.assertTrue(confirm.findViewById(R.id.tv_detail_transaksi).getGlobalVisibleRect(new android.graphics.Rect())); // the details show on the phone's screen
        ((TextView) confirm.findViewById(R.id.autoCompleteTextView)).setText("Saldo");
        // Boxes are clicked in the order given, so a test can tick one box and then another, as a
        // user would.
        for (int box : boxes) {
            confirm.findViewById(box).performClick();
        }
        ((EditText) confirm.findViewById(R.id.pin)).setText(PIN);
        confirm.findViewById(R.id.btn_confirm).performClick();
        // Gives the first started intent whose class name contains prosesBayar, or null when
        // TPConfirm started none.
        return next(confirm, "prosesBayar");
    }

    /** Runs prosesBayarX from its intent through the payment and the status check 15 s later. */
    public static <T extends Activity> T pay(Class<T> proses, Intent intent) {
        // The payment requests sent before the screen starts are counted first, so the wait can
        // tell this screen's request apart from earlier ones.
        StubServer server = server();
        int sent = payments(server);
        T screen = Robolectric.buildActivity(proses, intent).setup().get();
        try {
            // The wait ends when the screen has an outcome. It also ends once a new payment
            // request has been sent and the main looper holds a task scheduled later than now,
            // which is the delayed status check. The limit is 20 s.
            Waits.until(() -> done(screen) || (payments(server) > sent
                    && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > android.os.SystemClock.uptimeMillis()), 20000);
        } catch (AssertionError e) {
            throw new AssertionError("payment not answered: " + seen(screen), e);
        }
        // the status check runs 15 s after the reply (again after a pending one)
        for (int round = 0; round < 3 && !done(screen); round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            try {
                Waits.until(() -> done(screen), 10000);
            } catch (AssertionError notYet) {
                if (round == 2) {
                    throw new AssertionError("no outcome after the status check: " + seen(screen), notYet);
                }
            }
        }
        return screen;
    }

    /**
     * A screen has an outcome when it is finishing, has started another activity, or shows an
     * alert dialog.
     */
    static boolean done(Activity screen) {
        Intent started;
        // the GPS check TPConfirm starts when its payment methods arrive is not this screen's doing
        while ((started = shadowOf(screen).peekNextStartedActivity()) != null && started.getComponent() != null
                && started.getComponent().getClassName().endsWith("SettingParameters")) {
            // SettingParameters intents are taken off the queue, so they neither count as an
            // outcome nor hide the intent queued behind them.
            shadowOf(screen).getNextStartedActivity();
        }
        // started is the first intent still queued after those, and it is only peeked, so next can
        // read it later.
        return screen.isFinishing() || started != null || hasDialog();
    }

    /**
     * Counts the recorded calls whose body contains "pasti-pembayaran", reading the call list
     * under the server's lock as seen does.
     */
    static int payments(StubServer server) {
        synchronized (server) {
            int n = 0;
            for (StubServer.Call call : server.calls) {
                if (call.body != null && call.body.contains("pasti-pembayaran")) {
                    n++;
                }
            }
            return n;
        }
    }

    /** The stand-in server the test started. */
    static StubServer server() {
        // Reads the private static instance field of StubServer. Any reflection failure becomes an
        // AssertionError, so callers need not declare checked exceptions.
        try {
            Field instance = StubServer.class.getDeclaredField("instance");
            instance.setAccessible(true);
            return (StubServer) instance.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * android.app.ProgressDialog is a subclass of AlertDialog, so it is excluded first; only a
     * showing platform or AppCompat AlertDialog counts.
     */
    public static boolean hasDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog)
                && (dialog instanceof android.app.AlertDialog || dialog instanceof androidx.appcompat.app.AlertDialog);
    }

    /** The next started activity whose class name holds part, skipping the GPS check screens. */
    public static Intent next(Activity from, String part) {
        Intent intent;
        // getNextStartedActivity removes each intent it reads, so intents that don't match are
        // thrown away and a later call will not see them. The match is a substring of the class
        // name.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().contains(part)) {
                return intent;
            }
        }
        return null;
    }

    /** Opens the receipt screen with the saved printer paired, prints, and gives the bytes the printer got. */
    public static String printed(Class<? extends Activity> printScreen, Intent intent) throws Exception {
        // Permissions and a single bonded device named PRINTER are set up before the screen is
        // built, so its startup already sees them.
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf((android.app.Application) ctx).grantPermissions("android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_SCAN");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(PRINTER);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        Activity screen = Robolectric.buildActivity(printScreen, intent).setup().get();
        // The screen's BluetoothPrinter is found by type among its own fields and those of its
        // superclasses.
        BluetoothPrinter printer = field(screen, BluetoothPrinter.class);
        Thread.sleep(200);
        Waits.until(() -> true);
        // The connect button is pressed only when the printer is not connected and holds no socket
        // yet. A socket already in the field means a connection attempt exists, so the button is
        // left alone.
        if (!printer.isConnected() && fieldOrNull(printer, BluetoothSocket.class) == null) {
            screen.findViewById(R.id.btn_connect).performClick();
        }
        Waits.until(printer::isConnected);
        BluetoothSocket socket = field(printer, BluetoothSocket.class);
        // The shadow socket exposes what the app writes as an InputStream. A daemon thread drains
        // it into got, so the test thread can wait without blocking on read.
        InputStream sink = ((ShadowBluetoothSocket) org.robolectric.shadow.api.Shadow.extract(socket)).getOutputStreamSink();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        Thread drain = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                int n;
                // read returns -1 at the end of the stream, and the loop also stops on 0. Writes
                // to got lock it because the test thread reads it at the same time.
                while ((n = sink.read(buffer)) > 0) {
                    synchronized (got) {
                        got.write(buffer, 0, n);
                    }
                }
            } catch (Exception ignored) {
                // the socket closed
            }
        });
        drain.setDaemon(true);
        drain.start();
        screen.findViewById(R.id.print_struk).performClick();
        // Waits for the first bytes, then sleeps 300 ms so the rest of the receipt can arrive.
        // ISO-8859-1 maps each byte to one char, so printer control bytes survive the decoding.
        Waits.until(() -> {
            synchronized (got) {
                return got.size() > 0;
            }
        });
        Thread.sleep(300);
        synchronized (got) {
            return new String(got.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * Works like fieldOrNull, but fails with the type and owner names when no non-null value is
     * found.
     */
    public static <T> T field(Object owner, Class<T> type) throws IllegalAccessException {
        T value = fieldOrNull(owner, type);
        if (value == null) {
            throw new AssertionError("no " + type.getSimpleName() + " in " + owner.getClass().getSimpleName());
        }
        return value;
    }

    /**
     * Walks from the runtime class up through each superclass and returns the first non-null field
     * value assignable to type. Null fields are skipped, and within one class the order
     * getDeclaredFields gives decides between several matches.
     */
    public static <T> T fieldOrNull(Object owner, Class<T> type) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (type.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    try {
                        Object value = f.get(owner);
                        if (value != null) {
                            return type.cast(value);
                        }
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        return null;
    }

    /** What a paid bill left: the total the screen showed, and the bytes the printer got. */
    public static final class Paid {
        /**
         * The amount parsed from hrg_d, keeping digits only.
         */
        public final long shownTotal;
        /**
         * The receipt bytes, decoded as ISO-8859-1.
         */
        public final String printed;

        Paid(long shownTotal, String printed) {
            this.shownTotal = shownTotal;
            this.printed = printed;
        }
    }

    /** From a biller screen whose number is typed: inquiry, Buy, TPConfirm (print), payment, receipt. */
    public static Paid payAndPrint(Activity screen, String number, Class<? extends Activity> proses,
                                   Class<? extends Activity> print) throws Exception {
        // A null number means the caller has already inquired, so the bill already shown is used.
        if (number != null) {
            inquire(screen, number);
        }
        // All non-digits are stripped, so a shown text such as "Rp 75.900" gives 75900.
        long shown = Long.parseLong(((TextView) screen.findViewById(R.id.hrg_d)).getText().toString().replaceAll("[^0-9]", ""));
        screen.findViewById(R.id.btnBeli).performClick();
        // confirm is always run with printing here, so a receipt screen should follow the payment.
        Intent toProses = confirm(next(screen, "TPConfirm"), true);
        if (toProses == null) {
            throw new AssertionError("TPConfirm started no payment");
        }
        Activity paying = pay(proses, toProses);
        // seen runs before next because next takes the started intents that seen would report.
        String left = seen(paying);
        // The receipt screen is matched by the print class's simple name.
        Intent receipt = next(paying, print.getSimpleName());
        if (receipt == null) {
            throw new AssertionError("no receipt screen after " + proses.getSimpleName() + ": " + left);
        }
        return new Paid(shown, printed(print, receipt));
    }

    /** The status of the newest bill history row of this customer number, or null. */
    public static String storedStatus(String number) {
        // Ordering by rowid DESC puts the newest insert first, so a number paid more than once
        // reports its latest status.
        try (android.database.Cursor row = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT status FROM tabel_riwayat_tagihan WHERE accnumber1 = ? ORDER BY rowid DESC", new String[]{number})) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    /** Adds a product row as the server's product list would. */
    public static void product(String kode, String display) {
        // A plain insert of one enabled product with the fixed ket1 label "Nomor Pelanggan".
        ContentValues cv = new ContentValues();
        cv.put("kode_product", kode);
        cv.put("display_product", display);
        cv.put("ket1", "Nomor Pelanggan");
        cv.put("is_enabled", "TRUE");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("tabel_tagihan_product", null, cv);
    }

    /** Adds a bill menu row (tabel_tagihan_path) as the login seeds it. */
    public static void path(String kode, String nama, String icon) {
        // A plain insert of one enabled menu row, with info built from nama.
        ContentValues cv = new ContentValues();
        cv.put("kode", kode);
        cv.put("nama", nama);
        cv.put("info", "Pembayaran Tagihan " + nama);
        cv.put("icon", icon);
        cv.put("is_enabled", "TRUE");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("tabel_tagihan_path", null, cv);
    }

    /** What a screen left, for failure messages: finishing, the latest toast and dialog, the calls the server got. */
    static String seen(Activity screen) {
        // The next started intent is peeked rather than taken, so a later next still finds it.
        StringBuilder out = new StringBuilder("finishing=" + screen.isFinishing());
        Intent started = shadowOf(screen).peekNextStartedActivity();
        out.append(" started=").append(started == null ? null : started.getComponent());
        out.append(" toast=").append(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            out.append(" dialog=").append(shadowOf((android.app.AlertDialog) dialog).getTitle())
                    .append("/").append(shadowOf((android.app.AlertDialog) dialog).getMessage());
        }
        // Lists every call path, then repeats the /bayar/ and /trx/mutasi calls with their bodies,
        // with the listed identity, PIN, signature and key elements removed from them.
        synchronized (server()) {
            for (StubServer.Call call : server().calls) {
                out.append(" ").append(call.path);
            }
            for (StubServer.Call call : server().calls) {
                if (call.path.contains("/bayar/") || call.path.contains("/trx/mutasi")) {
                    out.append("\n  ").append(call.path).append(" ").append(call.body.replaceAll("<(custno|custnohp|custimei|guid|custpin|userid|userpin|signature|referencecode|versionkey|imei)>[^<]*</\\1>", ""));
                }
            }
        }
        return out.toString();
    }
}
