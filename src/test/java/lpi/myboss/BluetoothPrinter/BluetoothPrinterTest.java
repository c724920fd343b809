/*
 * Checks that the printer wrapper refuses misuse before any Bluetooth work: connecting with no
 * device, and printing on a printer that has never connected, both throw PrinterException.
 */
package lpi.myboss.BluetoothPrinter;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import fd.PrinterException;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterTest {

    /**
     * Records each listener callback as a semicolon-ended token in log, so a sequence of events
     * can be compared as one string.
     */
    static class Events implements BluetoothPrinter.PrinterListener {
        final StringBuilder log = new StringBuilder();

        public void onStartConnecting() { log.append("connecting;"); }
        public void onConnected() { log.append("connected;"); }
        public void onConnectionFailed(String message) { log.append("failed:").append(message).append(';'); }
        public void onConnectionCancelled() { log.append("cancelled;"); }
        public void onDisconnected() { log.append("disconnected;"); }
    }

    @Test
    public void refusesToConnectWithoutADeviceOrToPrintUnconnected() {
        BluetoothPrinter printer = new BluetoothPrinter(new Events());
        // A null device must fail at once; the printer was just built and never connected, so the
        // print that follows must fail as well.
        assertThrows(PrinterException.class, () -> printer.connect(null));
        assertThrows(PrinterException.class, () -> printer.print(new byte[]{1}));
    }
}
