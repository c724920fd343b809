/*
 * A Bluetooth printer connection screen that fills its views from receipt values fixed in code
 * rather than from the intent. onCreate shows those values, lists bonded devices in the spinner,
 * creates the printer with its connection listener and registers bluetoothReceiver. The spinner
 * and the devices list are kept in the same order, so a spinner position indexes devices directly.
 * Connecting is done through the Connect button or automatically after a bond completes, while the
 * print button only updates a status text and sends nothing. onPause drops the connection and
 * onDestroy unregisters the receiver.
 */
package lpi.myboss;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import fd.PrinterException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;

import maintenance.MaintenanceChecker;

public class testPrinter extends Activity{

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Kept in spinner order; replaced whole when Bluetooth turns on or discovery starts, and
     * appended to for each found device.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();

    /**
     * Stays null when the device has no Bluetooth, which onPause checks before disconnecting.
     */
    private BluetoothPrinter printer;
    /**
     * Shown on DISCOVERY_STARTED, dismissed on DISCOVERY_FINISHED or by its Cancel button.
     */
    private ProgressDialog scanDialog;
    /**
     * Shown from onStartConnecting and dismissed on success, failure or cancel.
     */
    private ProgressDialog connectDialog;

    // ui components
    private Button btnConnect, btnEnable, btnPrint;
    private Spinner deviceSpinner;
    String phoneNumber, nominalText, storeName, storeAddress,timestamp;
    String productCode,operatorCode,responseCode,referenceCode,statusMessage,errorCode,
            serialNumber,operatorName,printDate;
    String status;
    int retryCount = 0;

    TextView phoneView,nominalView,statusView,serialView,loopView;
    /**
     * The only view the print button changes.
     */
    TextView printerStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.test_printer);

        new MaintenanceChecker(this).checkMaintenance();

        // All receipt values are set here in code; only phone, nominal, status with its code and
        // serial are shown on screen.
        storeName      = "TOKO CONTOH";
        storeAddress = "Jl Contoh No.1 RT 1/RW 1";
        timestamp      = "25.02.17 14:38";
        printDate = "25.02.17 14:38";
        operatorName       = "Indosat";
        phoneNumber    = "0856XXXXXXXXXX";
        nominalText       = "Rp. 5,000";
        productCode = "HISAT5";
        operatorCode = "ISAT5";
        responseCode = "000";
        serialNumber = "92385793265732";
        referenceCode = "axnsksjd7348";
        status = "SUKSES";
        errorCode = "000";
        statusMessage = "SUKSES";

        btnConnect  = (Button)findViewById(R.id.btn_connect);
        btnEnable   = (Button)findViewById(R.id.btn_enable);
        btnPrint    = (Button)findViewById(R.id.print_struk);
        deviceSpinner   = (Spinner)findViewById(R.id.sp_device);
        phoneView   = (TextView)findViewById(R.id.nohp);
        nominalView = (TextView)findViewById(R.id.nominal);
        statusView   = (TextView)findViewById(R.id.status);
        serialView = (TextView)findViewById(R.id.snid);
        loopView   = (TextView)findViewById(R.id.loop);
        printerStatusView   = (TextView)findViewById(R.id.status_printer);

        phoneView.setText(phoneNumber);
        nominalView.setText(nominalText);
        // Example: statusMessage "SUKSES" and errorCode "000" show as "SUKSES (000)".
        statusView.setText(statusMessage+" ("+errorCode+")");
        serialView.setText(serialNumber);

        // Multiplies the print button's background with a fixed ARGB colour.
        btnPrint.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        // Without an adapter only the unsupported state is shown; dialogs, printer and listeners
        // are created only when an adapter exists.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)
            showBluetoothUnsupported();
        else {
            if (!bluetoothAdapter.isEnabled())
                showBluetoothDisabled();
            else {
                showBluetoothEnabled();

                // The local set shadows the field, hence this.devices when copying the bonded
                // devices in.
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                if (devices != null) {
                    this.devices.addAll(devices);
                    populateDeviceSpinner();
                }
            }

            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    bluetoothAdapter.cancelDiscovery();
                }
            });

            connectDialog = new ProgressDialog(this);
            connectDialog.setMessage("Connecting...");
            connectDialog.setCancelable(false);

            // The listener drives the button states: showConnected enables printing, and
            // showDisconnected turns it off again.
            printer = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnectionFailed(String reason) {
                    connectDialog.dismiss();
                    showToast("Gagal menyambungkan");
                }

                @Override
                public void onConnected() {
                    connectDialog.dismiss();
                    showConnected();
                }

                @Override
                public void onStartConnecting() {
                    connectDialog.show();
                }

                @Override
                public void onConnectionCancelled() {
                    connectDialog.dismiss();
                }

                @Override
                public void onDisconnected() {
                    showDisconnected();
                }
            });

            btnEnable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The screen switches to the enabled layout when the STATE_ON broadcast
                    // arrives in bluetoothReceiver.
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, 1000);
                }
            });

            btnConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectSelectedDevice();
                }
            });

            btnPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only sets the status text; no bytes are sent to the printer from here.
                    printerStatusView.setText("Printing..");
                }
            });
        }

        // Registered outside the adapter check, matching the unconditional unregisterReceiver in
        // onDestroy; a failure is only logged.
        try {
            IntentFilter intent = new IntentFilter();
            intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intent.addAction(BluetoothDevice.ACTION_FOUND);
            intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

            registerReceiver(bluetoothReceiver, intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Toggles the connection for the spinner's selected device. An empty list returns with no
     * message, and a pairing error shows a toast and skips connecting.
     */
    private void connectSelectedDevice() {
        if (devices == null || devices.size() == 0) {

            return;
        }

        // The selected position indexes devices directly, which relies on populateDeviceSpinner
        // building the items from this list in order.
        BluetoothDevice device = devices.get(deviceSpinner.getSelectedItemPosition());
        // After pairing starts, connecting still runs at once. The bond-state receiver calls this
        // method again once bonding completes, unless the printer is connected by then.
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                pairDevice(device);
            } catch (Exception ex) {
                showToast("Failed to pair device");
                return;
            }
        }

        try {
            if (!printer.isConnected())
                printer.connect(device);
            else {
                printer.disconnect();
                showDisconnected();
            }

        } catch (PrinterException ex) {
            ex.printStackTrace();
        }
    }

    // pair with device
    private void pairDevice(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Invokes BluetoothDevice.createBond by reflection; this only starts bonding, and the
        // result arrives later as ACTION_BOND_STATE_CHANGED.
        try {
            Class cls = Class.forName("android.bluetooth.BluetoothDevice");

            Method method = cls.getMethod("createBond");
            method.invoke(device);
        } catch (Exception ex) {
            ex.printStackTrace();
            // ex is effectively final, so precise rethrow passes on only the checked exceptions
            // listed in the throws clause; the caller then shows a toast.
            throw ex;
        }
    }

    /**
     * Returns one name per device in list order, or an empty array for a null list. A device
     * whose name is not known is listed by its address.
     */
    private String[] deviceNames(ArrayList<BluetoothDevice> devices) {
        String[] deviceNames = {};
        if (devices == null)
            return deviceNames;

        int size = devices.size();
        deviceNames = new String[size];
        for (int i = 0; i < size; i++) {
            BluetoothDevice device = devices.get(i);
            deviceNames[i] = device.getName() != null ? device.getName() : device.getAddress();
        }

        return deviceNames;
    }

    /**
     * Printing is enabled only while connected, and the spinner is locked so the selection stays
     * fixed during a connection.
     */
    private void showConnected() {
        showToast("Connected");
        btnConnect.setText("Disconnect");

        btnPrint.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Shows the connect controls and hides the enable button; showBluetoothDisabled does the
     * reverse.
     */
    private void showBluetoothEnabled() {
        showToast("Bluetooth enabled");

        btnEnable.setVisibility(View.GONE);
        btnConnect.setVisibility(View.VISIBLE);
        deviceSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showConnected so another device can be chosen and connected.
     */
    private void showDisconnected() {
        showToast("Disconnected");

        btnConnect.setText("Connect");

        btnPrint.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    /**
     * Disables connect, print and the spinner, leaving the enable button untouched.
     */
    private void showBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");

        btnConnect.setEnabled(false);
        btnPrint.setEnabled(false);

        deviceSpinner.setEnabled(false);
    }

    private void showBluetoothDisabled() {
        showToast("Bluetooth disabled");

        btnEnable.setVisibility(View.VISIBLE);
        btnConnect.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    /**
     * The application context keeps the toast from holding on to this activity.
     */
    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    /**
     * Only the receiver needs releasing here, as this screen opens no session or database.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(bluetoothReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_scan && bluetoothAdapter != null) {
            // Results arrive through bluetoothReceiver, which clears the list when discovery
            // starts and rebuilds the spinner then, for each found device and when it finishes.
            bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Discovery is stopped and the connection dropped each time the activity leaves the
        // foreground.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering())
            bluetoothAdapter.cancelDiscovery();

        // close opened connection
        if (printer != null) {
            try {
                printer.disconnect();
            } catch (PrinterException ex) {
                ex.printStackTrace();
            }
        }
        super.onPause();
    }

    /**
     * Builds a fresh adapter from the whole list and selects the first item, so each rebuild
     * resets the user's choice.
     */
    private void populateDeviceSpinner() {
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, deviceNames(devices));
        spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(spinnerAdapter);
        deviceSpinner.setSelection(0);
    }

    /**
     * Handles the broadcasts registered in onCreate; each branch that changes devices rebuilds the
     * spinner at once, keeping positions aligned with the list.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Only STATE_ON and STATE_OFF change the UI. Bonded devices are listed when
                // Bluetooth comes on.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    showBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        devices = new ArrayList<BluetoothDevice>(bondedDevices);
                        populateDeviceSpinner();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF)
                    showBluetoothDisabled();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Replaces the list. The spinner is rebuilt from it at once.
                devices = new ArrayList<>();
                populateDeviceSpinner();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();
                // A final rebuild leaves the spinner matching the complete list of found devices.
                populateDeviceSpinner();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Appended at the end, so the new device takes the next spinner position.
                devices.add(device);
                populateDeviceSpinner();

                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                // Unless the printer is already connected, connects the spinner's current
                // selection, which may differ from the device that just bonded.
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    if (!printer.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }
    };
}
