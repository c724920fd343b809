/*
 * Shows a customer's balance, passed in the launching intent, and prints it as a receipt on a
 * Bluetooth printer. onCreate reads the intent extras, fills the views, lists bonded devices in
 * the spinner, and wires the printer listener and the buttons; loadPrinterName then looks up a
 * stored printer name and tries to connect to it. The devices list and the spinner are kept in the
 * same order, so a spinner position is used directly as an index into devices. bluetoothReceiver
 * updates both on adapter state, discovery and bonding events. printReceipt builds 42-column text,
 * encodes and frames it, and sendToPrinter closes the screen after a successful print.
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

import fd.PrinterException;

import command.PrinterCommandBuilder;

import app.util.TextCipher;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;

import app.util2.MerchantHelper;

import maintenance.MaintenanceChecker;

public class printSaldo extends Activity{

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Holds the devices behind the spinner, in spinner order, so index i here is spinner position
     * i. It is replaced whole when Bluetooth turns on or discovery starts, and appended to for
     * each found device.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();

    /**
     * Created only when an adapter exists, so it stays null without Bluetooth hardware; onPause
     * checks for null before disconnecting.
     */
    private BluetoothPrinter printer;
    /**
     * Shown on DISCOVERY_STARTED and dismissed on DISCOVERY_FINISHED or by its Cancel button.
     */
    private ProgressDialog scanDialog;
    /**
     * Shown from onStartConnecting and dismissed when the connection succeeds, fails or is
     * cancelled.
     */
    private ProgressDialog connectDialog;

    // ui components
    private Button btnConnect, btnEnable, btnPrint;
    private Spinner deviceSpinner;
    /**
     * All but printerName come from intent extras and may be null if the caller leaves one out;
     * printReceipt calls length() on storeName and storeAddress, so those two must be passed.
     */
    String phoneNumber, balance, storeName, storeAddress,timestamp,customerName,printerName;

    /**
     * Opened in onCreate and kept open until onDestroy closes it.
     */
    private DataSyncHelper session;
    TextView phoneView,nameView,balanceView;

    /**
     * Closed in onDestroy together with the session.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.saldo_printer);

        new MaintenanceChecker(this).checkMaintenance();

        dbHelper = new DatabaseHelper(this);
        session = new DataSyncHelper(this);
        session.open();

        database = dbHelper.getReadableDatabase();

        storeName      = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        timestamp      = getIntent().getStringExtra("sp_time");
        customerName       = getIntent().getStringExtra("nama");
        phoneNumber    = getIntent().getStringExtra("nohp");
        balance       = getIntent().getStringExtra("saldo");

        btnConnect  = (Button)findViewById(R.id.btn_connect);
        btnEnable   = (Button)findViewById(R.id.btn_enable);
        btnPrint    = (Button)findViewById(R.id.print_struk);
        deviceSpinner   = (Spinner)findViewById(R.id.sp_device);
        phoneView   = (TextView)findViewById(R.id.nohp);
        nameView = (TextView)findViewById(R.id.nama);
        balanceView   = (TextView)findViewById(R.id.saldo);

        phoneView.setText(phoneNumber);
        nameView.setText(customerName);
        balanceView.setText(balance);

        // Multiplies the print button's background with a fixed ARGB colour to tint it.
        btnPrint.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        // getDefaultAdapter returns null when the device has no Bluetooth; then only the
        // unsupported state is shown, and no dialogs, printer or button listeners are created.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)
            showBluetoothUnsupported();
        else {
            if (!bluetoothAdapter.isEnabled())
                showBluetoothDisabled();
            else {
                showBluetoothEnabled();

                // Only already bonded devices are listed at start; others appear after a scan from
                // the menu. The local set shadows the field, hence this.devices below.
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                if (devices != null) {
                    this.devices.addAll(devices);
                    populateDeviceSpinner();
                }
            }

            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            // The dialog cannot be dismissed by back or outside touch, so this button is the only
            // way out, and it also stops discovery.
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

            // The listener keeps the buttons in step with the connection: showConnected enables
            // printing and showDisconnected disables it again.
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
                    // Asks the system to turn Bluetooth on; the screen switches to the enabled
                    // layout when the STATE_ON broadcast reaches bluetoothReceiver.
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, 1000);
                }
            });

            // The same button connects when no connection is open and disconnects when one is.
            btnConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectSelectedDevice();
                }
            });

            btnPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    printReceipt();
                }
            });
        }

        // Registration sits outside the adapter check, matching the unconditional
        // unregisterReceiver in onDestroy; a failure here is only logged.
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

        // Runs last, after the spinner is filled, because connectToPrinterNamed matches the stored
        // name against the spinner items.
        loadPrinterName();
    }

    /**
     * Looks for the first spinner item equal to name, ignoring case, and connects the device at
     * that position. Example: items "BT-58" and "MPT-II" with name "mpt-ii" select position 1. An
     * empty devices list shows a toast and returns before the loop.
     */
    private void connectToPrinterNamed(String name) {
        if (devices == null || devices.size() == 0) {
            showToast("Tidak ada bluetooth printer");
            return;
        }

        Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));
        for (int i=0;i<deviceSpinner.getCount();i++) {

            if (!deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(name)) {
                // The not-found toast fires only at the last position, once every item has failed
                // to match.
                if (i == deviceSpinner.getCount()-1) {
                    showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                }
                continue;
            }

            // Position i in the spinner is used as an index into devices, which holds because
            // populateDeviceSpinner builds the items from this list in order.
            BluetoothDevice device = devices.get(i);

            // set selected device on spinner
            deviceSpinner.setSelection(i);

            // After pairing starts, the connect below still runs at once. Once bonding completes,
            // the bond-state receiver connects the selected device, which setSelection has just
            // made this one, unless the printer is connected by then.
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                try {
                    pairDevice(device);
                } catch (Exception ex) {
                    showToast("Failed to pair device");
                    return;
                }
            }

            // If a connection is already open, this disconnects instead of connecting, the same
            // toggle as the Connect button.
            try {
                if (!printer.isConnected())
                    printer.connect(device);
                else {
                    printer.disconnect();
                    showDisconnected();
                }

            } catch (PrinterException ex)
            {
                ex.printStackTrace();
            }
            // Stops after the first matching item, so duplicate names connect only the earliest
            // one.
            break;
        }
    }

    /**
     * Used by the Connect button and by the bond-state receiver. An empty list returns with no
     * message; a device with no bond is paired first, and a pairing error shows a toast and skips
     * connecting.
     */
    private void connectSelectedDevice() {
        if (devices == null || devices.size() == 0) {

            return;
        }

        // The spinner's selected position indexes devices directly, relying on both being built in
        // the same order.
        BluetoothDevice device = devices.get(deviceSpinner.getSelectedItemPosition());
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
        // Calls BluetoothDevice.createBond by reflection. The call only starts bonding; the
        // outcome arrives later as ACTION_BOND_STATE_CHANGED in bluetoothReceiver.
        try {
            Class cls = Class.forName("android.bluetooth.BluetoothDevice");

            Method method = cls.getMethod("createBond");
            method.invoke(device);
        } catch (Exception ex) {
            ex.printStackTrace();
            // ex is effectively final, so Java's precise rethrow passes on only the checked
            // exceptions the try can raise, which the throws clause lists; callers show a toast
            // and stop.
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
     * Reads the stored "printer" value through MerchantHelper and, unless it is "TEST", tries to
     * connect to the printer of that name; the value is logged either way.
     */
    private void loadPrinterName() {
        printerName = "TEST";

        String logText;
        printerName =  MerchantHelper.getDatabaseString(printSaldo.this, "printer");
        // The value "TEST" skips the auto-connect and only logs.
        if (printerName.equals("TEST")){
            logText = "TEST "+printerName;
        }else{
            if (printerName.isEmpty()) printerName = "";
            connectToPrinterNamed(printerName);
            logText = printerName;
        }
        Log.d("NMPRINT", logText);
    }

    /**
     * Centres the store name and address on a 42-character line by prefixing half of the free
     * space, builds the receipt text with date, phone, name and balance, then encodes, frames and
     * sends it.
     */
    private void printReceipt() {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress;
        // Example: a 10-character name leaves 32 free columns, so 16 spaces go before it; 11
        // characters give 31/2 = 15, as integer division rounds down. A name of 42 or more
        // characters gets no padding, because the loop count is zero or negative.
        int space = 42-storeName.length();
        int spaceEach = space/2;
        String spasi = "";

        int space2 = 42-storeAddress.length();
        int spaceEach2 = space2/2;
        String spasi2 = "";

        // len2 stays the full address length until the long-address branch, where it is the end
        // index of the second substring.
        int len = storeName.length();
        int len2 = storeAddress.length();

        for (int i=0;i<spaceEach;i++){
            spasi += " ";
        }

        storeName = spasi+storeName;

        // addresses longer than one line are split over two centered lines
        if (storeAddress.length()>42){
            // Line one holds characters 0 to 41 and line two starts at index 42. Line two is not
            // wrapped again if it is still
            // longer than 42 characters.
            String alamat1 = storeAddress.substring(0, 42);
            // len2 is still the full address length here, so this takes everything from index 42
            // to the end.
            String alamat2 = storeAddress.substring(42, len2);

            // len and len2 are reused for the two halves, so the padding below is computed for
            // each line separately.
            len = alamat1.length();
            len2 = alamat2.length();

            // Example: a 50-character address splits into 42 and 8 characters; line one gets
            // (42-42)/2 = 0 spaces and line two gets (42-8)/2 = 17.
            space = 42-len;
            spaceEach = space/2;
            // spasi still holds the store name's padding, so it is emptied before it is reused for
            // line one.
            spasi = "";

            for (int i=0;i<spaceEach;i++){
                spasi += " ";
            }

            alamat1 = spasi+alamat1;

            space = 42-len2;
            spaceEach = space/2;

            // spasi2 is still empty here, because the short-address branch did not run.
            for (int i=0;i<spaceEach;i++){
                spasi2 += " ";
            }
            alamat2 = spasi2+alamat2;

            storeAddress = alamat1+"\n"+alamat2;

        }else{
            for (int i=0;i<spaceEach2;i++){
                spasi2 += " ";
            }
            storeAddress = spasi2+storeAddress;
        }

        System.currentTimeMillis();

        // The header has fixed lines around the padded store name and address; timestamp is
        // printed as passed in the intent.
        String info = "\n          EXAMPLE PAYMENT CENTER          "+"\n"+
                storeName+"\n"+
                storeAddress+"\n"+
                "==========================================\n" +
                "Tanggal :                   "+timestamp+"\n"+"\n"+
                        "                INFO SALDO"+"\n";

        String content = info;

        content +="\n";

        content +="No HP   : "+phoneNumber+"\n";

        content +="Nama    : "+customerName+"\n";
        content +="Saldo   : "+balance+"\n"+"\n";

        content+="               TERIMAKASIH"+"\n"+"           ATAS TRANSAKSI ANDA"+"\n"+"\n";

        // The finished text is converted to bytes by TextCipher.encrypt with fixed arguments
        // before framing.
        byte[] cmd = TextCipher.encrypt(content, (byte)1, (byte)0x30, (byte)0x1a, (byte)0);

        byte[] cc = new byte[cmd.length];
        System.arraycopy(cmd, 0, cc, 0, cmd.length);
        // The copy is passed whole, from offset 0 to its length, and the framed bytes are what
        // reach the printer.
        byte[] b = PrinterCommandBuilder.build((byte)0x44, cc, 0, cc.length);
        sendToPrinter(b);
    }

    /**
     * A successful send finishes the activity at once. On PrinterException the screen stays open
     * and the error is logged and shown in a toast, so printing can be tried again.
     */
    private void sendToPrinter(byte[] data) {
        try {
            printer.print(data);
            finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

    /**
     * Printing is enabled only while connected, and the spinner is locked so the selection cannot
     * change under an open connection.
     */
    private void showConnected() {
        showToast("Connected");
        btnConnect.setText("Disconnect");

        btnPrint.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Swaps the enable button for the connect controls; showBluetoothDisabled does the reverse.
     */
    private void showBluetoothEnabled() {
        showToast("Bluetooth enabled");

        btnEnable.setVisibility(View.GONE);
        btnConnect.setVisibility(View.VISIBLE);
        deviceSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes showConnected: the button reads Connect again, printing is disabled and the spinner
     * can be changed.
     */
    private void showDisconnected() {
        showToast("Disconnected");

        btnConnect.setText("Connect");

        btnPrint.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    /**
     * Disables the connect and print controls and the spinner, leaving the enable button as it is.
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
     * Uses the application context so the toast does not hold a reference to this activity.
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
     * Releases what onCreate acquired: the receiver registration, the opened session and the
     * database helper.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(bluetoothReceiver);
        session.close();
        dbHelper.close();
        super.onDestroy();
    }

    /**
     * Scan results arrive through bluetoothReceiver. DISCOVERY_STARTED clears the list, and the
     * spinner is rebuilt then, for each found device and at DISCOVERY_FINISHED.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_scan && bluetoothAdapter != null) {
            bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops discovery and drops the printer connection whenever the activity leaves the
     * foreground, so after returning the printer must be connected again.
     */
    @Override
    public void onPause() {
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
     * Rebuilds the adapter from the whole devices list each time and resets the selection to the
     * first item, so a rebuild during discovery replaces any earlier choice.
     */
    private void populateDeviceSpinner() {
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, deviceNames(devices));
        spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(spinnerAdapter);
        deviceSpinner.setSelection(0);
    }

    /**
     * Handles the adapter-state, discovery and bond broadcasts registered in onCreate; every
     * branch that changes devices rebuilds the spinner right after, keeping the two in step.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Only STATE_ON and STATE_OFF change the UI; the turning-on and turning-off states
                // are ignored. Turning Bluetooth on here lists the bonded devices.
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
                // A fresh list replaces the bonded devices, and populateDeviceSpinner rebuilds the
                // spinner from it at once.
                devices = new ArrayList<>();
                populateDeviceSpinner();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();
                // Rebuilding once more at the end leaves the spinner matching the final list of
                // found devices.
                populateDeviceSpinner();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Each found device is appended, so a new entry takes the next spinner position.
                devices.add(device);
                populateDeviceSpinner();

                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                // Unless the printer is already connected, connects the device currently selected
                // in the spinner, which is not necessarily the one whose bond just completed. Other
                // bond states are ignored.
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
