/*
 * Checks the balance-receipt print screen, printSaldo, with Bluetooth printers faked by
 * PrinterDevices. open builds the screen with the shop, time, name, phone and balance extras that
 * the receipt prints. The tests cover four cases: a paired printer that connects and receives the
 * receipt, no printer at all, a printer that appears once Bluetooth is turned on while the screen
 * is open, and a printer that refuses the connection.
 */
package lpi.myboss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

import stubserver.StubServer;
import testsupport.PrinterDevices;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class PrintSaldoTest {

    @Before
    public void setUp() throws Exception {
        // Started even though no test reads it, so any call the screen makes reaches a running
        // server.
        StubServer.start();
    }

    private static ActivityController<printSaldo> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), printSaldo.class)
                .putExtra("nama_toko", "TOKO MAJU")
                .putExtra("alamat_toko", "JL. MERDEKA 1")
                .putExtra("sp_time", "2026-12-16 09:30:00")
                .putExtra("nama", "BUDI")
                .putExtra("nohp", "081234567890")
                .putExtra("saldo", "150.000");
        // setup() takes the screen through resume; the printer lookup has already happened by
        // then, as the no-printer toast shows.
        return Robolectric.buildActivity(printSaldo.class, intent).setup();
    }

    @Test
    public void printsTheBalanceReceiptOnThePairedPrinter() throws Exception {
        PrinterDevices printer = PrinterDevices.paired("RPP02N");
        printSaldo activity = open().get();
        Button connect = activity.findViewById(R.id.btn_connect);
        // The button turns to "Disconnect" once the connection is open, so printing only starts
        // after that.
        Waits.until(() -> connect.getText().toString().equals("Disconnect"));

        activity.findViewById(R.id.print_struk).performClick();

        byte[] sent = printer.received();
        String text = PrinterDevices.text(sent);
        // ESC @ is the ESC/POS command that resets the printer, and it must come before any text.
        assertArrayEquals(new byte[]{0x1B, '@'}, Arrays.copyOfRange(sent, 0, 2));
        assertTrue(text.contains("INFO SALDO"));
        assertTrue(text.contains("No HP   : 081234567890\n"));
        assertTrue(text.contains("Nama    : BUDI\n"));
        assertTrue(text.contains("Saldo   : 150.000\n"));
        assertTrue(text.contains("TOKO MAJU"));
        // ESC d 3 is the ESC/POS command that prints and feeds three lines; it must be the last
        // bytes sent.
        assertArrayEquals(new byte[]{0x1B, 'd', 3}, Arrays.copyOfRange(sent, sent.length - 3, sent.length));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saysSoWhenNoPrinterIsChosenOrPaired() throws Exception {
        // Bluetooth is on and the permission is granted but no device is paired, so the screen
        // finds nothing to list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        printSaldo activity = open().get();

        assertEquals("Tidak ada bluetooth printer", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.print_struk).performClick();
        // With no printer, pressing print leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void listsThePairedPrinterWhenBluetoothIsTurnedOnFromTheScreen() throws Exception {
        PrinterDevices.paired("RPP02N");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off, the device spinner starts empty even though a printer is paired.
        shadowOf(adapter).setEnabled(false);
        printSaldo activity = open().get();
        Spinner devices = activity.findViewById(R.id.sp_device);
        assertEquals(0, devices.getCount());

        shadowOf(adapter).setEnabled(true);
        // The same broadcast the system sends when Bluetooth turns on; the screen's receiver
        // reacts to it by filling the spinner.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // The broadcast is delivered on the main looper, so idling runs the receiver before the
        // spinner is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, devices.getCount());
        assertEquals("RPP02N", devices.getSelectedItem().toString());
    }

    @Test
    public void staysOpenWithPrintingOffWhenThePrinterRefuses() throws Exception {
        PrinterDevices printer = PrinterDevices.paired("RPP02N");
        // The fake printer throws this IOException on connect.
        printer.refusal = new IOException("Connection refused");
        printSaldo activity = open().get();
        Dialog connecting = ShadowDialog.getLatestDialog();
        // The connecting dialog closing marks the end of the failed attempt.
        Waits.until(() -> !connecting.isShowing());

        assertEquals("Connect", ((Button) activity.findViewById(R.id.btn_connect)).getText().toString());
        activity.findViewById(R.id.print_struk).performClick();
        // Nothing reached the printer because no connection was open.
        assertEquals(0, printer.received().length);
        assertFalse(activity.isFinishing());
    }
}
