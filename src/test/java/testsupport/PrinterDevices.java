package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import jd.DatabaseHelper;

/**
 * A paired Bluetooth receipt printer for the print screens: the adapter on, one bonded device
 * with the given name stored as the app's printer, and the bytes sent to its socket readable.
 */
public final class PrinterDevices {
    public final BluetoothDevice device;
    public final BluetoothSocket socket;
    private final PipedInputStream sent = new PipedInputStream(1 << 16);

    private PrinterDevices(String name) throws IOException {
        RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        shadowOf(socket).setOutputStream(new PipedOutputStream(sent));
        ContentValues row = new ContentValues();
        row.put("kode", "printer");
        row.put("text1", name);
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insertWithOnConflict("tabel_setting", null, row,
                android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static PrinterDevices paired(String name) throws IOException {
        return new PrinterDevices(name);
    }

    /** What the app has written to the printer so far. */
    public byte[] received() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (sent.available() > 0) {
            byte[] buffer = new byte[sent.available()];
            int n = sent.read(buffer);
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }
}
