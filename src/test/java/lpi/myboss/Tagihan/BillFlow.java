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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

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
import testsupport.Waits;

/** The steps every bill job shares: a signed-in merchant, TPConfirm, prosesBayarX and the receipt. */
public final class BillFlow {
    public static final String PIN = "1234";
    public static final String PRINTER = "BT-PRINTER";

    private BillFlow() {
    }

    /** A merchant with a session, a balance of saldo and a saved Bluetooth printer. */
    public static void signIn(long saldo) {
        Context ctx = ApplicationProvider.getApplicationContext();
        ctx.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit()
                .putString("merchantId", MerchantHelper.encryptString(ctx, "M0001"))
                .putString("merchantPin", MerchantHelper.encryptString(ctx, "999999"))
                .putString("noHp", MerchantHelper.encryptString(ctx, "081234567890"))
                .putString("merchantToken", "token-1")
                .putString("merchantSessionTime", "2099-01-01 00:00:00")
                .commit();
        SQLiteDatabase db = new DatabaseHelper(ctx).getWritableDatabase();
        String[][] settings = {{"saldo", String.valueOf(saldo)}, {"nama", "Budi"}, {"hp", "081234567890"},
                {"pin", PIN}, {"nama_toko", "Toko Budi"}, {"alamat_toko", "Jl. Mawar 1"}, {"printer", PRINTER}};
        for (String[] row : settings) {
            ContentValues cv = new ContentValues();
            cv.put("kode", row[0]);
            cv.put("text1", row[1]);
            db.insertWithOnConflict("tabel_setting", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public static String setting(String kode) {
        return MerchantHelper.getDatabaseString(ApplicationProvider.getApplicationContext(), kode);
    }

    /** Types the customer number, presses the check button and waits until the bill is shown. */
    public static void inquire(Activity screen, String number) {
        ((EditText) screen.findViewById(R.id.editText3)).setText(number);
        screen.findViewById(R.id.imageView5).performClick();
        Waits.until(() -> ((TextView) screen.findViewById(R.id.hrg_d)).getText().length() > 0);
    }

    /** Runs TPConfirm from its intent: payment "Saldo", the print choice and the PIN; gives the next screen's intent. */
    public static Intent confirm(Intent toConfirm, boolean print) {
        TPConfirm confirm = Robolectric.buildActivity(TPConfirm.class, toConfirm).setup().get();
        Waits.until(() -> true);
        ((TextView) confirm.findViewById(R.id.autoCompleteTextView)).setText("Saldo");
        ((CheckBox) confirm.findViewById(print ? R.id.cBya : R.id.cBtdk)).setChecked(true);
        ((CheckBox) confirm.findViewById(print ? R.id.cBtdk : R.id.cBya)).setChecked(false);
        ((EditText) confirm.findViewById(R.id.pin)).setText(PIN);
        confirm.findViewById(R.id.btn_confirm).performClick();
        return next(confirm, "prosesBayar");
    }

    /** Runs prosesBayarX from its intent through the payment and the status check 15 s later. */
    public static <T extends Activity> T pay(Class<T> proses, Intent intent) {
        T screen = Robolectric.buildActivity(proses, intent).setup().get();
        Waits.until(() -> screen.isFinishing() || shadowOf(screen).peekNextStartedActivity() != null
                || hasDialog(), 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Waits.until(() -> screen.isFinishing() || shadowOf(screen).peekNextStartedActivity() != null
                || hasDialog(), 20000);
        return screen;
    }

    public static boolean hasDialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
    }

    /** The next started activity whose class name holds part, skipping the GPS check screens. */
    public static Intent next(Activity from, String part) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().contains(part)) {
                return intent;
            }
        }
        return null;
    }

    /** Opens the receipt screen with the saved printer paired, prints, and gives the bytes the printer got. */
    public static String printed(Class<? extends Activity> printScreen, Intent intent) throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        shadowOf((android.app.Application) ctx).grantPermissions("android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_SCAN");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(PRINTER);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        Activity screen = Robolectric.buildActivity(printScreen, intent).setup().get();
        BluetoothPrinter printer = field(screen, BluetoothPrinter.class);
        Thread.sleep(200);
        Waits.until(() -> true);
        if (!printer.isConnected() && fieldOrNull(printer, BluetoothSocket.class) == null) {
            screen.findViewById(R.id.btn_connect).performClick();
        }
        Waits.until(printer::isConnected);
        BluetoothSocket socket = field(printer, BluetoothSocket.class);
        InputStream sink = ((ShadowBluetoothSocket) org.robolectric.shadow.api.Shadow.extract(socket)).getOutputStreamSink();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        Thread drain = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                int n;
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

    public static <T> T field(Object owner, Class<T> type) throws IllegalAccessException {
        T value = fieldOrNull(owner, type);
        if (value == null) {
            throw new AssertionError("no " + type.getSimpleName() + " in " + owner.getClass().getSimpleName());
        }
        return value;
    }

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
}
