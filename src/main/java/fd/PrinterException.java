package fd;

/**
 * Thrown by the printer connection (BluetoothPrinter) when a connect, write or disconnect
 * cannot be done: no device, no connection, or the socket failed.
 */
public class PrinterException extends Exception {

    public PrinterException(String message) {
        super(message);
    }

    public PrinterException(String message, Throwable cause) {
        super(message, cause);
    }
}
