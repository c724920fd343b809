/*
 * Tracks one Bluetooth SPP printer socket through two flags: connecting is true while a background
 * thread opens the socket, and connected becomes true once its output stream is ready. socket and
 * output are changed under the object's lock. After the blocking connect, the thread checks
 * connecting again, so a disconnect that lands in between turns into a cancel rather than a
 * connection. Apart from onStartConnecting, which runs on the caller's thread, listener callbacks
 * are posted to the main looper. A new connect is refused until both flags are false again.
 */
package lpi.myboss.BluetoothPrinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import fd.PrinterException;

/**
 * One connection to a Bluetooth (SPP) receipt printer. connect opens the RFCOMM socket on a
 * background thread and reports to the listener on the main thread; print sends bytes over the
 * open socket; disconnect closes it, or cancels a connect still in progress.
 */
public class BluetoothPrinter {

    /** Serial Port Profile, the service receipt printers offer. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** Connection events, delivered on the main thread. */
    public interface PrinterListener {
        void onStartConnecting();

        void onConnected();

        void onConnectionFailed(String message);

        void onConnectionCancelled();

        void onDisconnected();
    }

    private final PrinterListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothSocket socket;
    private OutputStream output;
    /**
     * volatile so isConnected and print see changes made on the connect thread without taking the
     * lock.
     */
    private volatile boolean connected;
    /**
     * Blocks a second connect and tells the connect thread, after it wakes, whether disconnect
     * cancelled it.
     */
    private volatile boolean connecting;

    public BluetoothPrinter(PrinterListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Starts connecting to device; the outcome arrives as onConnected or onConnectionFailed. */
    public void connect(final BluetoothDevice device) throws PrinterException {
        if (device == null) {
            throw new PrinterException("Tidak ada printer dipilih");
        }
        // A second call while a thread is still connecting, or after success, fails instead of
        // opening another socket.
        if (connected || connecting) {
            throw new PrinterException("Printer sudah terhubung");
        }
        connecting = true;
        // Called directly on the caller's thread, unlike the other callbacks.
        listener.onStartConnecting();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket opened = null;
                try {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    // Discovery slows an RFCOMM connect, so it is cancelled first.
                    if (adapter != null && adapter.isDiscovering()) {
                        adapter.cancelDiscovery();
                    }
                    opened = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // Publishing the socket before the blocking connect lets disconnect close it,
                    // which makes connect fail with an IOException.
                    synchronized (BluetoothPrinter.this) {
                        socket = opened;
                    }
                    opened.connect();
                    synchronized (BluetoothPrinter.this) {
                        // disconnect cleared connecting while connect was blocked. The new socket
                        // is closed and nothing is posted here, because disconnect has already
                        // posted onConnectionCancelled.
                        if (!connecting) {
                            closeQuietly(opened);
                            return;
                        }
                        output = opened.getOutputStream();
                        connecting = false;
                        connected = true;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConnected();
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    final boolean cancelled;
                    synchronized (BluetoothPrinter.this) {
                        // If disconnect cleared connecting, the failure comes from that cancel and
                        // is reported only as onConnectionCancelled, not as a failure.
                        cancelled = !connecting;
                        connecting = false;
                        socket = null;
                    }
                    closeQuietly(opened);
                    if (!cancelled) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Falls back to toString when the exception has no message, so the
                                // listener gets non-null text.
                                listener.onConnectionFailed(e.getMessage() == null ? e.toString() : e.getMessage());
                            }
                        });
                    }
                }
            }
        }, "BluetoothPrinter-connect").start();
    }

    /** Sends data to the connected printer. */
    public void print(byte[] data) throws PrinterException {
        OutputStream out;
        // output is read under the lock because closeConnection and disconnect clear it from other
        // threads.
        synchronized (this) {
            out = output;
        }
        if (!connected || out == null) {
            throw new PrinterException("Printer tidak terhubung");
        }
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            // A write failure drops the connection and tells the listener before the exception is
            // thrown, so the caller must connect again before the next print.
            closeConnection();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDisconnected();
                }
            });
            throw new PrinterException("Gagal mengirim ke printer", e);
        }
    }

    /** Closes the connection, or cancels a connect still in progress (onConnectionCancelled). */
    public void disconnect() throws PrinterException {
        boolean wasConnecting;
        BluetoothSocket toClose;
        // All state is cleared under the lock before the socket is closed, so the connect thread
        // sees connecting as false when it wakes.
        synchronized (this) {
            wasConnecting = connecting;
            toClose = socket;
            connecting = false;
            connected = false;
            socket = null;
            output = null;
        }
        if (toClose != null) {
            try {
                toClose.close();
            } catch (IOException e) {
                // State is already cleared at this point, so even when close fails the printer
                // counts as disconnected.
                throw new PrinterException("Gagal memutus printer", e);
            }
        }
        // Only a cancelled connect gets a callback. Closing an open connection posts nothing;
        // onDisconnected comes only from a failed print.
        if (wasConnecting) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnectionCancelled();
                }
            });
        }
    }

    /**
     * Unlike disconnect, this leaves connecting untouched and swallows close errors. print uses it
     * after a failed write.
     */
    private void closeConnection() {
        BluetoothSocket toClose;
        synchronized (this) {
            toClose = socket;
            connected = false;
            socket = null;
            output = null;
        }
        closeQuietly(toClose);
    }

    private static void closeQuietly(BluetoothSocket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
