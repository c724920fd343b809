/*
 * Shows the text passed in the "data_string" intent extra and prints it to a Bluetooth printer the
 * user picks from a spinner. The spinner is always rebuilt from foundDevices, so spinner position
 * i and foundDevices.get(i) refer to the same device. foundDevices holds the bonded devices or the
 * current scan results. The broadcast receiver keeps that list and the button visibility in step
 * with adapter, discovery and bond events. The BluetoothPrinter listener drives the
 * "Connecting..." dialog and the connected or disconnected button state. At the end of onCreate
 * the printer name saved through MerchantHelper is looked up in the spinner and connected
 * automatically, and every pause drops the connection again.
 */
package lpi.myboss.PrinterBluetooth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

import app.util.TextCipher;
import app.util2.MerchantHelper;

import fd.PrinterException;

import command.PrinterCommandBuilder;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

public class DialogPrintData extends Activity {
    String printData;
    TextView infoView;
    DatabaseHelper databaseHelper;
    String printerName;
    SQLiteDatabase database;
    private DataSyncHelper printerHelper;
    private BluetoothAdapter bluetoothAdapter;
    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;
    private Button enableButton;
    private Button printButton;
    private Button connectButton;
    private Spinner deviceSpinner;
    /**
     * Shared index-for-index with the spinner entries; on Bluetooth turning on and on a new scan
     * it is replaced by a new list rather than cleared.
     */
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList();
    /**
     * Created only when a Bluetooth adapter exists, so it stays null on devices without Bluetooth;
     * onPause checks for that.
     */
    private BluetoothPrinter printerConnection;

    /**
     * Registered near the end of onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int state;
            if("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                // The ERROR default makes a missing extra match neither the ON nor the OFF branch.
                state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", BluetoothAdapter.ERROR);
                if(state == BluetoothAdapter.STATE_ON) {
                    DialogPrintData.this.onBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = DialogPrintData.this.bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        DialogPrintData.this.foundDevices = new ArrayList<BluetoothDevice>(bondedDevices);
                        DialogPrintData.this.populateDeviceSpinner();
                    }
                } else if(state == BluetoothAdapter.STATE_OFF) {
                    DialogPrintData.this.onBluetoothDisabled();
                }
            } else if("android.bluetooth.adapter.action.DISCOVERY_STARTED".equals(action)) {
                // A new scan drops the bonded devices loaded in onCreate. The spinner is rebuilt
                // with the list, so positions and list stay in step while scanning.
                DialogPrintData.this.foundDevices = new ArrayList();
                DialogPrintData.this.populateDeviceSpinner();
                DialogPrintData.this.scanDialog.show();
            } else if("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
                DialogPrintData.this.scanDialog.dismiss();
                DialogPrintData.this.populateDeviceSpinner();
            } else if("android.bluetooth.device.action.FOUND".equals(action)) {
                BluetoothDevice state1 = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                DialogPrintData.this.foundDevices.add(state1);
                DialogPrintData.this.populateDeviceSpinner();
                DialogPrintData.this.showToast("Found device " + state1.getName());
            } else if("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action)) {
                state = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", BluetoothDevice.ERROR);
                // This fires for a bond change on any device, and it connects whatever the
                // spinner currently selects unless already connected.
                if(state == BluetoothDevice.BOND_BONDED) {
                    DialogPrintData.this.showToast("Paired");
                    if(!DialogPrintData.this.printerConnection.isConnected()) {
                        DialogPrintData.this.connectSelectedDevice();
                    }
                }
            }

        }
    };

    /**
     * A fresh adapter is built on every call, so entries always match foundDevices by position.
     * Resetting the selection to 0 drops whatever the user had picked.
     */
    private void populateDeviceSpinner() {
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.simple_spinner_item, this.toDeviceNames(this.foundDevices));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        this.deviceSpinner.setAdapter(adapter);
        this.deviceSpinner.setSelection(0);
    }

    /**
     * Walks the spinner entries and compares each displayed label case-insensitively with
     * printer_name. The first match is selected, paired if unbonded, and then its connection is
     * toggled. For example, with entries ["A", "B"] and name "b", i=0 fails without a toast
     * because it is not the last entry, and i=1 matches, so position 1 is selected and connected.
     * If no entry matches, the toast is shown when the last entry fails.
     */
    private void selectPrinter(String printer_name){
        BluetoothDevice device;
        if(foundDevices != null &&
                               foundDevices.size() != 0) {
            Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));
            for(int i=0;i<deviceSpinner.getCount();i++){

                // Labels come from toDeviceNames, so a saved MAC address also matches a device
                // that has no name.
                if(!deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(printer_name)) {

                    if(i != (deviceSpinner.getCount()-1)){

                    }else{
                        showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                    }
                }else{
                    device = (BluetoothDevice)this.foundDevices.get(i);
                    this.deviceSpinner.setSelection(i);

                    try {
                        // 10 is BluetoothDevice.BOND_NONE. createBond only starts pairing, and the
                        // connect below is tried straight away; the BOND_BONDED branch of the
                        // receiver connects again once pairing completes.
                        if (device.getBondState() == 10) {
                            this.pairDevice(device);
                        }
                    } catch (Exception ex) {
                        showToast("Failed to pair device");
                        break;
                    }

                    try {
                        // The same toggle as connectSelectedDevice: a device that is already
                        // connected is disconnected instead.
                        if (!this.printerConnection.isConnected()) {
                            this.printerConnection.connect(device);
                        } else {
                            this.printerConnection.disconnect();
                            this.onDisconnected();
                        }
                    } catch (PrinterException ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
            }

        } else {
            showToast("Tidak ada bluetooth printer");
        }
    }
    /**
     * Used by the Connect/Disconnect button and after pairing succeeds. It takes the spinner's
     * selected position as the index into foundDevices, which relies on populateDeviceSpinner
     * keeping the two aligned. With an empty list nothing happens.
     */
    private void connectSelectedDevice() {
        BluetoothDevice device;
        if(foundDevices != null &&
                foundDevices.size() != 0) {
            device = (BluetoothDevice)this.foundDevices.get(this.deviceSpinner.getSelectedItemPosition());

            try {
                if (device.getBondState() == 10) {
                    this.pairDevice(device);
                }
            } catch (Exception ex) {
                showToast("Failed to pair device");
                return;
            }

            try {
                // One button serves both actions: onConnected relabels it "Disconnect", and this
                // branch then disconnects.
                if (!this.printerConnection.isConnected()) {
                    this.printerConnection.connect(device);
                } else {
                    this.printerConnection.disconnect();
                    this.onDisconnected();
                }
            } catch (PrinterException ex) {
                ex.printStackTrace();
            }

        }

    }

    // createBond is called through reflection
    private void pairDevice(BluetoothDevice device) throws ClassNotFoundException,
            IllegalAccessException,
            NoSuchMethodException,
            InvocationTargetException {
        // Any reflection failure is logged and rethrown; both callers catch it and show "Failed to
        // pair device".
        try {
            Class deviceClass = Class.forName("android.bluetooth.BluetoothDevice");
            Method method = deviceClass.getMethod("createBond", new Class[0]);
            method.invoke(device, new Object[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Returns one label per device, using the name, or the address when the name is null; a null
     * list gives an empty array.
     */
    private String[] toDeviceNames(ArrayList<BluetoothDevice> devices) {
        String[] items = new String[0];
        if(devices == null) {
            return items;
        } else {
            int size = devices.size();
            items = new String[size];

            for(int i = 0; i < size; ++i) {
                items[i] = ((BluetoothDevice)devices.get(i)).getName() != null ? ((BluetoothDevice)devices.get(i)).getName() : ((BluetoothDevice)devices.get(i)).getAddress();
            }

            return items;
        }
    }

    /**
     * The "TEST" value is overwritten at once by the stored "printer" setting, so selection is
     * skipped only when the stored value itself is "TEST". It runs after the bonded devices are
     * loaded, so only bonded devices can be matched here.
     */
    private void restoreSavedPrinter() {
        printerName = "TEST";
        printerName = MerchantHelper.getDatabaseString(this, "printer");

        String logMessage;
        if(printerName.equals("TEST")){
            logMessage = "TEST " + printerName;
        }else {
            selectPrinter(printerName);
            logMessage = printerName;
        }
        Log.d("NMPRINT", logMessage);
    }

    /**
     * Appends a newline, encodes the text with TextCipher using fixed parameters, wraps the bytes
     * with PrinterCommandBuilder using command byte 68 over their full length, and sends the
     * result.
     */
    private void printReceipt() {
        StringBuilder builder = new StringBuilder();
        builder.append(printData).append("\n");
        String ticket = builder.toString();

        byte command = 68;

        byte[] data = TextCipher.encrypt(ticket, (byte) 1, (byte) 48, (byte) 26, (byte) 0);
        int n = data.length;
        byte[] params = new byte[n];
        System.arraycopy(data, 0, params, 0, data.length);
        data = params;
        data = PrinterCommandBuilder.build(command, data, 0, data.length);
        sendBytes(data);
    }

    /**
     * On success the activity finishes, and its onPause then disconnects the printer. On a
     * PrinterException it stays open with a toast so the user can retry.
     */
    private void sendBytes(byte[] data) {
        try {
            printerConnection.print(data);
            finish();
        } catch(PrinterException ex) {
            ex.printStackTrace();
            showToast("Failed to print");
        }

    }

    /**
     * Printing is enabled only here. The spinner is locked so the selected position cannot drift
     * from the connected device.
     */
    private void onConnected() {
        showToast("Connected");
        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * The enable button is the only control left visible while the adapter is off.
     */
    private void onBluetoothDisabled() {
        showToast("Bluetooth disabled");
        enableButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    private void onDisconnected() {
        showToast("Disconnected");
        connectButton.setText("Connect");
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    private void onBluetoothEnabled() {
        showToast("Bluetooth enabled");
        enableButton.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        deviceSpinner.setVisibility(View.VISIBLE);
    }

    private void showToast(String message) {
        Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The click listeners are never attached in this case because onCreate skips that branch, so
     * disabling the controls is all that guards them.
     */
    private void onBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");
        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_print);

        // Both helpers are opened here and closed in onDestroy.
        databaseHelper = new DatabaseHelper(this);
        printerHelper = new DataSyncHelper(this);

        printerHelper.open();
        database = databaseHelper.getReadableDatabase();


        printData = getIntent().getStringExtra("data_string");

        connectButton = (Button)this.findViewById(R.id.btn_connect);
        enableButton = (Button)this.findViewById(R.id.btn_enable);
        printButton = (Button)this.findViewById(R.id.print_struk);
        deviceSpinner = (Spinner)this.findViewById(R.id.sp_device);
        infoView = (TextView)this.findViewById(R.id.tv_information);

        infoView.setText(printData);
        // Tints the print button by multiplying its background with a fixed ARGB colour.
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);


        // Null means the device has no Bluetooth hardware.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter == null) {
            onBluetoothUnsupported();
        } else {
            if(!bluetoothAdapter.isEnabled()) {
                onBluetoothDisabled();
            } else {
                onBluetoothEnabled();

                // Bonded devices are preloaded here when Bluetooth is already on, and by the
                // receiver when it is turned on later.
                Set pairedDevices = bluetoothAdapter.getBondedDevices();
                if(pairedDevices != null) {
                    foundDevices.addAll(pairedDevices);
                    populateDeviceSpinner();
                }
            }

            // The dialog is shown by DISCOVERY_STARTED and dismissed by DISCOVERY_FINISHED in the
            // receiver.
            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            // Cancelling discovery fires DISCOVERY_FINISHED, which rebuilds the spinner.
            scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    bluetoothAdapter.cancelDiscovery();
                }
            });
            connectDialog = new ProgressDialog(this);
            connectDialog.setMessage("Connecting...");
            connectDialog.setCancelable(false);

            // onError and onConnectionFailed hide the progress dialog (a failed connect with a
            // toast), so the buttons stay in the disconnected state.
            BluetoothPrinter.PrinterListener listener = new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnectionFailed(String message) {
                    connectDialog.dismiss();
                    showToast("Gagal menyambungkan");
                }
                @Override
                public void onConnected() {
                    connectDialog.dismiss();
                    DialogPrintData.this.onConnected();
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
                    DialogPrintData.this.onDisconnected();
                }

            };

            this.printerConnection = new BluetoothPrinter(listener);
            this.enableButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The result of request 1000 is not handled here. The UI switches when the
                    // receiver sees STATE_ON.
                    Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    DialogPrintData.this.startActivityForResult(intent, 1000);
                }
            });
            this.connectButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    DialogPrintData.this.connectSelectedDevice();
                }
            });
            this.printButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    DialogPrintData.this.printReceipt();
                }
            });
        }

        // The receiver is registered even when there is no adapter, because onDestroy unregisters
        // it unconditionally. Registration errors are only logged.
        try {
            IntentFilter ex = new IntentFilter();
            ex.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            ex.addAction("android.bluetooth.device.action.FOUND");
            ex.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
            ex.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            ex.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            this.registerReceiver(this.bluetoothReceiver, ex);
        } catch(Exception ex1) {
            ex1.printStackTrace();
        }

        // Runs last, after the spinner has been filled and the printer listener set up, because
        // selectPrinter uses both.
        restoreSavedPrinter();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    public void onDestroy() {
        // The receiver is unregistered before the helpers close, so no late broadcast reaches a
        // closed helper.
        this.unregisterReceiver(this.bluetoothReceiver);
        this.printerHelper.close();
        this.databaseHelper.close();
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_scan && this.bluetoothAdapter != null) {
            // Starting discovery leads to DISCOVERY_STARTED, which empties the device list; FOUND
            // events then refill it.
            this.bluetoothAdapter.startDiscovery();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every pause cancels any scan and disconnects, so after returning to the screen the user must
     * connect again before printing.
     */
    public void onPause() {
        if(this.bluetoothAdapter != null && this.bluetoothAdapter.isDiscovering()) {
            this.bluetoothAdapter.cancelDiscovery();
        }

        if(this.printerConnection != null) {
            try {
                this.printerConnection.disconnect();
            } catch(PrinterException ex) {
                ex.printStackTrace();
            }
        }

        super.onPause();
    }
}
