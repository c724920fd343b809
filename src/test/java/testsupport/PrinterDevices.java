package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import jd.DatabaseHelper;
import lpi.myboss.R;
import lpi.myboss.SDKPrinter.MeiHengTong.cn.bluetooth.sdk.DeviceListActivity;

/**
 * A paired Bluetooth receipt printer for the print screens: the adapter on, one bonded device
 * with the given name stored as the app's printer, and the bytes sent to it readable. Every connect
 * gets a fresh socket, as on a phone ({@link Sockets}, a shadow named in robolectric.properties).
 */
public final class PrinterDevices {
    private static PrinterDevices paired;
    private final Object app = RuntimeEnvironment.getApplication();
    public final BluetoothDevice device;
    /** When set, the printer refuses every connect with it. */
    public volatile IOException refusal;
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    private PrinterDevices(String name) throws IOException {
        RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice("00:11:22:33:44:55"); // the device the app gets by its address too
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        ContentValues row = new ContentValues();
        row.put("kode", "printer");
        row.put("text1", name);
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insertWithOnConflict("tabel_setting", null, row,
                android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
        paired = this;
    }

    public static PrinterDevices paired(String name) throws IOException {
        return new PrinterDevices(name);
    }

    /** The user's Scan on a receipt screen: the device list opens, this printer's row is tapped, its address goes back. */
    public void pickOn(Activity screen) {
        screen.findViewById(R.id.button_scan).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, started.intent).setup().get();
        ListView rows = (ListView) ((ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        shadowOf(screen).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** What the app has written to the printer so far (since the last call). */
    public byte[] received() {
        synchronized (sent) {
            byte[] bytes = sent.toByteArray();
            sent.reset();
            return bytes;
        }
    }

    public static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /** A socket's stream to the printer: what is written lands in what the printer has received. */
    private final class Sink extends PipedOutputStream {
        @Override
        public void write(int b) {
            sent.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            sent.write(b, off, len);
        }
    }

    /** Each RFCOMM socket made to a device is a new one, as on a phone (Robolectric's hands out one socket for good). */
    @Implements(BluetoothDevice.class)
    public static class Sockets extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice real;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            super.createRfcommSocketToServiceRecord(uuid); // its permission check
            BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
                    ClassParameter.from(BluetoothDevice.class, real));
            PrinterDevices printer = paired;
            if (printer != null && printer.app == RuntimeEnvironment.getApplication()) { // paired in this test
                shadowOf(socket).setOutputStream(printer.new Sink());
                if (printer.refusal != null) {
                    socket.close(); // a closed socket fails to connect with the exception set here
                    shadowOf(socket).setConnectException(printer.refusal);
                }
            }
            return socket;
        }
    }
}
