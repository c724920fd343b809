/*
 * Runs the printer connection as a small state machine. connect() opens the socket on a worker
 * thread; connected() or failed() then records the outcome under the object's lock, and write()
 * sends bytes only in STATE_CONNECTED. Every state change is posted to the handler, so the screen
 * reacts on the handler's thread. start(), connect() and stop() each close any open socket first,
 * and a failed connect or write returns the service to STATE_LISTEN.
 */
package service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Keeps one Bluetooth (SPP) connection to a receipt printer for a screen and reports to the
 * screen's Handler: message 1 = state change (arg1: 0 none, 1 listen, 2 connecting,
 * 3 connected), 4 = device name (bundle "device_name"), 5 = toast text (bundle "toast"),
 * 6 = connection lost, 7 = unable to connect.
 */
public class PrinterService {

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;

    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    /**
     * The standard Serial Port Profile UUID, which serial receipt printers offer over RFCOMM.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler handler;
    /**
     * Guarded by this object's lock, like socket, output and connectThread.
     */
    private int state = STATE_NONE;
    private BluetoothSocket socket;
    private OutputStream output;
    /**
     * The worker whose result is still wanted; connected() ignores any other thread, and stop()
     * clears this field.
     */
    private Thread connectThread;

    /**
     * The context is not kept; only the handler is stored.
     */
    public PrinterService(Context context, Handler handler) {
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int newState) {
        state = newState;
        handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
    }

    /** Ready for a connection: drops any open one and waits (STATE_LISTEN). */
    public synchronized void start() {
        closeSocket();
        setState(STATE_LISTEN);
    }

    /** Opens the connection to device on a background thread. */
    public synchronized void connect(final BluetoothDevice device) {
        closeSocket();
        setState(STATE_CONNECTING);
        connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket opened = null;
                try {
                    // Any ongoing discovery is cancelled first, because a scan in progress slows a
                    // new connection.
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter != null) {
                        adapter.cancelDiscovery();
                    }
                    opened = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    opened.connect();
                    connected(opened, device);
                } catch (IOException | RuntimeException e) {
                    if (opened != null) {
                        try {
                            opened.close();
                        } catch (IOException ignored) {
                            // already closed
                        }
                    }
                    // A failure in socket creation or connect closes the half-open socket, reports
                    // MESSAGE_UNABLE_CONNECT and then moves to STATE_LISTEN.
                    failed(MESSAGE_UNABLE_CONNECT, "Unable to connect device");
                }
            }
        }, "PrinterService-connect");
        connectThread.start();
    }

    private synchronized void connected(BluetoothSocket opened, BluetoothDevice device) throws IOException {
        // A worker replaced by a later connect() or cleared by stop() closes its own socket and
        // leaves the state untouched.
        if (connectThread != Thread.currentThread()) {
            try {
                opened.close();
            } catch (IOException ignored) {
                // already closed
            }
            return;
        }
        socket = opened;
        output = opened.getOutputStream();
        connectThread = null;
        // The device name is sent before STATE_CONNECTED, so the handler already has the name when
        // it sees the new state.
        Message msg = handler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_NAME, device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    private synchronized void failed(int what, String text) {
        closeSocket();
        Message msg = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(TOAST, text);
        msg.setData(bundle);
        handler.sendMessage(msg);
        setState(STATE_LISTEN);
    }

    /** Closes the connection (STATE_NONE). */
    public synchronized void stop() {
        connectThread = null;
        closeSocket();
        setState(STATE_NONE);
    }

    /** Sends data when connected; a failed write reports the connection as lost. */
    public void write(byte[] data) {
        // The stream is taken under the lock but written outside it, so a slow printer does not
        // block getState() or stop(). A write with no connection does nothing.
        OutputStream out;
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                return;
            }
            out = output;
        }
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            // failed() closes the socket and moves to STATE_LISTEN, so later writes return at once
            // until a new connect succeeds.
            failed(MESSAGE_CONNECTION_LOST, "Device connection was lost");
        }
    }

    /** ESC @: resets the printer to its power-on settings. */
    public void initPrinter() {
        write(new byte[]{0x1B, 0x40});
    }

    /** ESC ! mode: print mode bits (font, bold, double height and width). */
    public void setPrintMode(int mode) {
        write(new byte[]{0x1B, 0x21, (byte) mode});
    }

    /**
     * Callers hold the lock. Close errors are ignored, and both fields are cleared even when no
     * socket was open.
     */
    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        socket = null;
        output = null;
    }
}
