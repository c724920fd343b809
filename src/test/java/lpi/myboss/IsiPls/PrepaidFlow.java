package lpi.myboss.IsiPls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;
import android.view.View;
import android.os.Looper;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import jd.DatabaseHelper;
import lpi.myboss.IsiPls.ProductPulsa.TrxPulsa;
import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import testsupport.Waits;

/** The steps the prepaid jobs share: a product in the local catalogue, TrxPulsa's tab, the confirmation. */
public final class PrepaidFlow {
    private PrepaidFlow() {
    }

    /** One enabled product of this type and code, sold at price, under its provider as the stand-in's data files it (a PLN token under PLN, else Telkomsel, prefix 0812). */
    public static void catalogue(String type, String code, String denom, String price) {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues level = new ContentValues();
        level.put("kode", "level");
        level.put("text1", app.util2.MerchantHelper.encryptString(RuntimeEnvironment.getApplication(), "1"));
        db.insertWithOnConflict("tabel_setting", null, level, SQLiteDatabase.CONFLICT_REPLACE);
        String[] provider = type.equals("pulsa_listrik") ? new String[]{"PLN", "PLN", "PLN"} : new String[]{"TSEL", "0812", "Telkomsel"};
        db.execSQL("INSERT INTO tabel_prefix (kode_provider, kode_prefix) VALUES (?, ?)", new Object[]{provider[0], provider[1]});
        db.execSQL("INSERT INTO tabel_master_provider (kode_provider, nama_provider, logo) VALUES (?, ?, ?)",
                new Object[]{provider[0], provider[2], new byte[]{1, 2, 3}});
        ContentValues p = new ContentValues();
        p.put("kode_provider", provider[0]);
        p.put("kode_product", code);
        p.put("tipe_product", type);
        p.put("nama_product", "Produk " + denom);
        p.put("denom", denom);
        p.put("harga", price);
        p.put("keterangan1", "-");
        p.put("is_enabled", "TRUE");
        p.put("no_urut", 1);
        db.insert("tabel_master_product", null, p);
    }

    /** Opens TrxPulsa on the tab of this product type, types the number into that tab, picks its first product and presses buy. */
    public static TrxPulsa choose(String product, Class<? extends Fragment> tab, String number) {
        return choose(new Intent().putExtra("pulsa_product", product), tab, number);
    }

    /** The same, with TrxPulsa opened from the intent a menu started it with. */
    public static TrxPulsa choose(Intent menuIntent, Class<? extends Fragment> tab, String number) {
        TrxPulsa screen = Robolectric.buildActivity(TrxPulsa.class, menuIntent).setup().get();
        Waits.until(() -> page(screen, tab) != null);
        View page = page(screen, tab);
        ((EditText) page.findViewById(R.id.editText3)).setText(number);
        GridView grid = page.findViewById(R.id.gridDenom);
        Waits.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        page.findViewById(R.id.btnBeli).performClick();
        return screen;
    }

    /** The view of the tab showing this fragment class, or null before it is made. */
    public static View page(TrxPulsa screen, Class<? extends Fragment> tab) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    /** Runs the confirmation screen from its intent with the print choice and the PIN; gives the next screen's intent. */
    public static <T extends Activity> Intent confirm(Class<T> confirmScreen, Intent intent, boolean print, String next) {
        if (print) {
            shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).grantPermissions(
                    "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        }
        T confirm = Robolectric.buildActivity(confirmScreen, intent).setup().get();
        CheckBox choice = confirm.findViewById(print ? R.id.cBya : R.id.cBtdk);
        if (choice.isChecked()) {
            choice.performClick();
        }
        choice.performClick();
        ((EditText) confirm.findViewById(R.id.pin)).setText(BillFlow.PIN);
        confirm.findViewById(R.id.button2).performClick();
        return BillFlow.next(confirm, next);
    }

    /** Runs the purchase screen from its intent through the purchase and, when it waits for it, the status check 15 s later. */
    public static <T extends Activity> T buy(Class<T> proses, Intent intent) {
        T screen = Robolectric.buildActivity(proses, intent).setup().get();
        Waits.until(() -> done(screen) || purchased(screen), 20000);
        for (int i = 0; !done(screen); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            try {
                Waits.until(() -> done(screen), 8000);
            } catch (AssertionError e) {
                if (i == 2) {
                    throw e;
                }
            }
        }
        return screen;
    }

    /** The purchase was answered and the screen waits (15 s) before checking its status. */
    private static boolean purchased(Activity screen) {
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - android.os.SystemClock.uptimeMillis() > 10000;
    }

    private static boolean done(Activity screen) {
        return screen.isFinishing() || shadowOf(screen).peekNextStartedActivity() != null;
    }
}
