package lpi.myboss.PrinterBluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;

import lpi.myboss.R;
import lpi.myboss.SDKPrinter.MeiHengTong.cn.bluetooth.sdk.DeviceListActivity;

import service.PrinterService;

/**
 * Test screen that prints sample text through the shared PrinterService and picks a device via
 * DeviceListActivity.
 */
public class MainActivityPrinterBp extends Activity {

    // Message types sent from the PrinterService handler
    private static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * These values must match the message codes PrinterService posts to messageHandler.
     */
    private static final int MESSAGE_DEVICE_NAME = 4;
    private static final int MESSAGE_TOAST = 5;

    // Key names received from the PrinterService handler
    private static final String DEVICE_NAME = "device_name";
    private static final String TOAST = "toast";

    // Intent Code
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    // Layout view
    private Button connectButton;

    // Name of the connected device
    private String connectedDeviceName = null;
    // Local Bluetooth adapter
    private BluetoothAdapter bluetoothAdapter = null;
    // Printer service shared by all instances
    public static PrinterService printerService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_main_bp);

        // Get local Bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "Your device does not support Bluetooth", Toast.LENGTH_SHORT)
                    .show();
            // Without Bluetooth the screen cannot work, so it closes.
            finish();
            return;
        }

        connectButton = (Button) findViewById(R.id.print_connect_btn);

    }

    @Override
    public void onStart() {
        super.onStart();

        // If BT is not on, request that it be enabled.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The answer arrives in onActivityResult, where a refusal closes this screen.
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }

        // The service is made once for this screen, on its handler; onDestroy stops and drops it,
        // so the next instance makes its own.
        if (printerService == null) printerService = new PrinterService(this, messageHandler);
    }

    @Override
    protected void onDestroy() {
        if (printerService != null) {
            printerService.stop();
            printerService = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.scan:
                // Launch the DeviceListActivity to see devices and do scan
                Intent serverIntent = new Intent(this, DeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                return true;
            case R.id.disconnect:
                printerService.stop();
                return true;
        }
        return false;
    }

    private void printText(String msg) {
        // Check that we're actually connected (state 3) before trying anything
        if (printerService.getState() != 3) {
            Toast.makeText(this, "Bluetooth is not connected", Toast.LENGTH_SHORT).show();
            return;
        }
        // Check that there's actually something to send
        if (msg.length() > 0) {

            // Get the message bytes and write them to the printer
            byte[] send;
            try {
                // The printer is fed GB2312 bytes. The platform default charset is used only if
                // GB2312 is unavailable.
                send = msg.getBytes("GB2312");
            } catch (UnsupportedEncodingException e) {
                send = msg.getBytes();
            }
            printerService.write(send);

        }
    }

    public void onClick(View v) {
        String s;
        switch (v.getId()) {
            case R.id.print_connect_btn:
                openOptionsMenu();
                break;
            case R.id.print_out_btn:
                // A space plus newline advances the paper by one line.
                s = " \n";
                printText(s);
                break;
            case R.id.print_btn:
                // The printer is reset and set to mode 0 before the text so earlier formatting
                // does not carry over.
                printerService.initPrinter();
                printerService.setPrintMode(0);
                // On Android, line.separator is "\n", matching the single newline used in
                // print_out_btn.
                s = "SAMPLEPAY "+System.getProperty("line.separator")+
                        "Example Payment Point"+System.getProperty("line.separator")+
                        "SAMPLE STORE"+System.getProperty("line.separator")+
                        "Example Street 1"+System.getProperty("line.separator")+
                        "Block A No. 1"+System.getProperty("line.separator")+
                        "_______________________________"+System.getProperty("line.separator")+
                        "Tanggal\t: 08.02.2017 - 11.00"+System.getProperty("line.separator")+
                        System.getProperty("line.separator")+
                        "PEMBELIAN VOUCHER"+System.getProperty("line.separator")+"INDOSAT"+System.getProperty("line.separator")+
                        "No HP\t\t: 08XXXXXXXXXXX"+System.getProperty("line.separator")+
                        "Nominal\t: Rp. 5,000"+System.getProperty("line.separator")+
                        System.getProperty("line.separator")+
                        "Status\t: SUKSES"+System.getProperty("line.separator")+
                        "SN NO\t\t: 9823742963492"+System.getProperty("line.separator")+
                        System.getProperty("line.separator")+
                        "SIMPAN STRUK INI"+System.getProperty("line.separator")+
                        "SEBAGAI BUKTI TRANSAKSI"+System.getProperty("line.separator")+
                        System.getProperty("line.separator")+
                        "TERIMAKASIH"+System.getProperty("line.separator")+"ATAS TRANSAKSI ANDA"+System.getProperty("line.separator")+
                        "CALL CENTER : 555.0100"+System.getProperty("line.separator");

                printText(s);
                break;
        }
    }

    // The Handler that gets information back from the PrinterService
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case PrinterService.STATE_CONNECTED:
                            // Shows whatever name the last MESSAGE_DEVICE_NAME stored. The name is
                            // null if none has arrived yet.
                            connectButton.setText("connected:");
                            connectButton.append(connectedDeviceName);
                            break;
                        case PrinterService.STATE_CONNECTING:
                            connectButton.setText("connecting...");
                            break;
                        case PrinterService.STATE_LISTEN:
                        case PrinterService.STATE_NONE:
                            connectButton.setText("no connection");
                            break;
                    }
                    break;
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    connectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    Toast.makeText(getApplicationContext(), "Connect to" + connectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_TOAST:
                    Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Handles the device picker result and the enable-Bluetooth prompt.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Get the BLuetoothDevice object
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                    // Attempt to connect to the device
                    printerService.connect(device);
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled
                    Toast.makeText(this, "Bluetooth is on", Toast.LENGTH_SHORT).show();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Toast.makeText(this, "Bluetooth is not turned on", Toast.LENGTH_SHORT).show();
                    // Without Bluetooth the screen cannot print, so it closes.
                    finish();
                }
        }
    }
}
