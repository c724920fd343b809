/*
 * Shows a transaction receipt passed in through intent extras and lets the user print it on a
 * Bluetooth printer or share it as text. onCreate reads the extras, formats the amount and fills
 * the views. When a Bluetooth adapter exists, it also builds the printer connection with its
 * listener. It then registers a receiver for adapter state, discovery and bonding, and ends by
 * trying to connect to the printer name stored through MerchantHelper. The foundDevices list and
 * the spinner share positions, so a spinner index picks a device and the two are always rebuilt
 * together. The printerConnection listener callbacks move the buttons and dialogs between the
 * connected and disconnected states, and printing is only enabled while connected.
 */
package lpi.myboss.Transfer.MasBroLoans;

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
import android.graphics.drawable.Drawable;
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

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import app.util.TextCipher;
import app.util2.MerchantHelper;

import command.PrinterCommandBuilder;

import fd.PrinterException;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

public class PrintMasBroLoans extends Activity {

    /**
     * Receipt data filled in onCreate from intent extras; amountText and statusText are derived
     * from nominal, status and statusCode and reused by the views, the printed receipt and the
     * shared text.
     */
    String amountText, transactionTime, status, statusCode, provider, customerName,
            customerPhone, statusText, printerName, nominal, nominalValue, rawNominal,
            receiptText, storeName, copyFlag, storeAddress;
    MerchantHelper shareHelper;
    TextView phoneView, nominalView, nameView, statusView;
    DatabaseHelper dbHelper;
    private DataSyncHelper sessionHelper;

    /**
     * Devices behind the spinner, in the same order as its labels, so position i in the spinner is
     * foundDevices.get(i); the receiver replaces or appends to this list.
     */
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created only when a Bluetooth adapter exists, so it stays null on devices without Bluetooth.
     */
    private BluetoothPrinter printerConnection;
    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;
    private Button connectButton;
    private Button enableButton;
    private Button printButton;
    private Button shareButton;
    private Spinner deviceSpinner;
    SQLiteDatabase database;

    /**
     * Rebuilds the adapter from the current list and resets the selection to the first entry, so
     * any earlier choice is lost on each rebuild.
     */
    private void updateDeviceSpinner() {
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.simple_spinner_item,
                toDeviceNames(foundDevices));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(adapter);
        deviceSpinner.setSelection(0);
    }
    /**
     * Finds the spinner label that equals the saved printer string, ignoring case, and connects to
     * the device at that position. Labels are device names, or addresses when a name is null, so
     * the saved value must match one of those.
     */
    private void selectPrinter(String address) {
        if (foundDevices == null || foundDevices.size() == 0){
            showToast("Tidak ada bluetooth printer");
            return;
        }else {

            Log.d("Printer_jml_p",String.valueOf(deviceSpinner.getCount()));
            // Stops at the first matching label; the "not available" toast appears only when the
            // last label is checked without a match.
            for (int i=0;i<deviceSpinner.getCount();i++){
                String printersSpinner = deviceSpinner.getItemAtPosition(i).toString();
                if (printersSpinner.equalsIgnoreCase(address)){
                    BluetoothDevice device = foundDevices.get(i);
                    Log.d("Printer_spin",i+"-"+deviceSpinner.getSelectedItem().toString());
                    deviceSpinner.setSelection(i);
                    // Pairing starts without waiting for the bond, so connect below may run
                    // against a device that is not yet bonded.
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        try {
                            pairDevice(device);
                        } catch (Exception e) {
                            showToast("Failed to pair device");
                            return;
                        }
                    }
                    try {
                        // Toggles the connection: a connected printer is disconnected instead of
                        // being connected to the matched device.
                        if (!printerConnection.isConnected()) {
                            printerConnection.connect(device);
                        } else {
                            printerConnection.disconnect();
                            showDisconnected();

                        }
                    } catch (PrinterException e) {
                        e.printStackTrace();
                    }
                    break;
                }else {
                    if (i==deviceSpinner.getCount()-1){
                        showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                    }
                }
            }

        }

    }
    /**
     * Connect button handler, and the follow-up after bonding completes while disconnected. It
     * toggles between connect and disconnect for the device at the spinner's selected position.
     */
    private void connectToSelectedDevice() {
        if (foundDevices == null || foundDevices.size() == 0) return;
        // The spinner position doubles as the list index, which holds because updateDeviceSpinner
        // always builds the labels from foundDevices in order.
        BluetoothDevice device = foundDevices.get(deviceSpinner.getSelectedItemPosition());

        // Pairing starts asynchronously. The bond-state receiver calls this method again once the
        // bond reaches BOND_BONDED, unless the printer is connected by then.
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                pairDevice(device);
            } catch (Exception e) {
                showToast("Failed to pair device");
                return;
            }
        }

        // The same toggle as selectPrinter: connect when idle, otherwise disconnect and reset the
        // buttons.
        try {
            if (!printerConnection.isConnected()) {
                printerConnection.connect(device);
            } else {
                printerConnection.disconnect();
                showDisconnected();
            }
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls createBond through reflection and returns once the bond request is made. Any failure
     * is printed and rethrown, so callers show a toast and skip the connect step.
     */
    private void pairDevice(BluetoothDevice device) throws
            ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        try {
            Class<?> btDeviceInstance = Class.forName("android.bluetooth.BluetoothDevice");
            Method createBondMethod = btDeviceInstance.getMethod("createBond");

            createBondMethod.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Builds one spinner label per device, using the Bluetooth address when the device reports no
     * name; a null list gives an empty array.
     */
    private String[] toDeviceNames(ArrayList<BluetoothDevice> devices) {
        if (devices == null) return new String[0];

        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }

        return names;
    }
    /**
     * Runs last in onCreate, after the spinner holds the bonded devices and printerConnection
     * exists. If no devices are listed, selectPrinter only shows a toast.
     */
    private void restoreSavedPrinter() {
        printerName = "TEST";
        printerName = MerchantHelper.getDatabaseString(this, "printer");
        String logText;
        if (printerName.equals("TEST") ) {
            logText = "TEST "+printerName;
        } else {
            selectPrinter(printerName);
            logText = printerName;
        }
        Log.d("NMPRINT", logText);
    }

    /**
     * Builds the receipt in three text sections, converts each to bytes with TextCipher, joins
     * them, wraps the result with PrinterCommandBuilder and sends it. Only the copy flags "yes"
     * and "no" assign the header; "yes" adds a "(COPY)" line before the provider.
     */
    private void printReceipt() {
        long epochTimeMilis = System.currentTimeMillis();
        if(copyFlag.equals("yes")) {
            receiptText = "\nKIOS SERBA ADA"
                    + "\n" + storeName + "\n" + storeAddress + "\n"
                    + "==========================================\n"
                    + "Tanggal :                   " + transactionTime + "\n\n"
                    + "(COPY)\n" + provider + "\n\n";
        }else if(copyFlag.equals("no")) {
            receiptText = "\nKIOS SERBA ADA"
                    + "\n" + storeName + "\n" + storeAddress + "\n"
                    + "==========================================\n"
                    + "Tanggal :                   " + transactionTime + "\n\n"
                    + provider + "\n\n";
        }
        String receiptMiddle = "Nama Pelanggan  : " + customerName + "\n"
                + "No.HP           : " + customerPhone + "\n"
                + "Nilai           : " + amountText + "\n"
                + "Status          : " + statusText + "\n\n";
        String receiptBottom = "HARAP SIMPAN RESI INI\nSEBAGAI BUKTI TRANSAKSI YANG SAH"
                + "\n\n";
        // The middle section passes 48 as the second byte argument where the header and footer
        // pass 49; the other arguments are the same for all three sections.
        byte[] receiptTopByte = TextCipher.encrypt(receiptText,
                (byte) 1,
                (byte) 49,
                (byte) 26,
                (byte) 0);
        byte[] receiptMiddleByte = TextCipher.encrypt(receiptMiddle,
                (byte) 1,
                (byte) 48,
                (byte) 26,
                (byte) 0);
        byte[] receiptBottomByte = TextCipher.encrypt(receiptBottom,
                (byte) 1,
                (byte) 49,
                (byte) 26,
                (byte) 0);

        int size = receiptTopByte.length + receiptMiddleByte.length
                + receiptBottomByte.length;

        // Sections are placed back to back. For example, with a header of 100 bytes, a middle of
        // 80 and a footer of 50, the total is 230 bytes, the middle starts at 100 and the footer
        // starts at 180.
        byte[] receiptByte = new byte[size];
        int offset = 0;
        System.arraycopy(receiptTopByte, 0, receiptByte, offset, receiptTopByte.length);
        System.arraycopy(receiptMiddleByte, 0, receiptByte, offset + receiptTopByte.length,
                receiptMiddleByte.length);
        System.arraycopy(receiptBottomByte,
                0,
                receiptByte,
                offset + receiptTopByte.length + receiptMiddleByte.length,
                receiptBottomByte.length);

        byte[] commandBytes = PrinterCommandBuilder.build((byte) 68,
                receiptByte, 0, receiptByte.length);
        this.sendToPrinter(commandBytes);
    }

    /**
     * Closes the activity after a successful print, so each receipt prints once per screen. On a
     * PrinterException the screen stays open with a toast so the user can retry.
     */
    private void sendToPrinter(byte[] data) {
        try {
            printerConnection.print(data);
            finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

    /**
     * Locks the spinner while connected, so the selected position keeps pointing at the connected
     * device, and enables printing.
     */
    private void showConnected() {
        showToast("Connected");
        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Swaps the connect controls for the enable button. The receiver calls this again when the
     * adapter turns off.
     */
    private void showBluetoothDisabled() {
        showToast("Bluetooth disabled");
        enableButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    /**
     * Reverses showConnected: printing is disabled and a different device can be selected again.
     */
    private void showDisconnected() {
        showToast("Disconnected");
        connectButton.setText("Connect");
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    private void showBluetoothEnabled() {
        showToast("Bluetooth enabled");
        enableButton.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        deviceSpinner.setVisibility(View.VISIBLE);
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(),
                message,
                Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Disables every printer control when no Bluetooth adapter exists. No printer listener or
     * button handlers are set up in this case.
     */
    private void showBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");
        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.masbro_printer);

        shareHelper = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        sessionHelper = new DataSyncHelper(this);
        sessionHelper.open();
        database = dbHelper.getReadableDatabase();
        // Missing extras come back as null rather than throwing, so this block mostly just builds
        // statusText. For example, status "OK" with code "1" gives "OK (1)".
        try {
            Intent intent = getIntent();
            storeName = intent.getStringExtra("nama_toko");
            storeAddress = intent.getStringExtra("alamat_toko");
            copyFlag = intent.getStringExtra("copy");
            provider = intent.getStringExtra("provider");
            transactionTime = intent.getStringExtra("wkt_transaksi_proses");
            status = intent.getStringExtra("status");
            statusCode = intent.getStringExtra("status_kode");
            customerName = intent.getStringExtra("customerFullname");
            customerPhone = intent.getStringExtra("customerPhoneNumber");
            nominal = intent.getStringExtra("nominal");
            statusText = status + " (" + statusCode + ")";
        }catch (Exception e){
            e.printStackTrace();
        }

        connectButton = (Button) findViewById(R.id.btn_connect);
        enableButton = (Button) findViewById(R.id.btn_enable);
        printButton = (Button) findViewById(R.id.print_struk);
        deviceSpinner = (Spinner) findViewById(R.id.sp_device);
        shareButton = (Button) findViewById(R.id.share);
        Drawable shareBackground = shareButton.getBackground();
        shareBackground.setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        phoneView = (TextView) findViewById(R.id.nohp);
        nominalView = (TextView) findViewById(R.id.nominal);
        nameView = (TextView) findViewById(R.id.nama);
        statusView = (TextView) findViewById(R.id.status);

        // Normalises the amount before parsing. For example, "Rp. 1,500,000" becomes "1,500,000"
        // and then "1500000", and formats back to "Rp. 1,500,000". A plain "50000" is parsed
        // directly and shown as "Rp. 50,000".
        if(nominal.contains("Rp.")) {
            rawNominal = nominal.replace("Rp. ", "");
            nominalValue = rawNominal.replace(",", "");
        }else{
            nominalValue = nominal;
        }
        Double value = Double.parseDouble(nominalValue);
        // US locale grouping uses commas and a dot for decimals, so "1500.5" is shown as "Rp.
        // 1,500.5" whatever the phone's language.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        amountText = "Rp. " + formatter.format(value);
        phoneView.setText(customerPhone);
        nominalView.setText(amountText);
        nameView.setText(customerName);
        statusView.setText(statusText);

        Drawable printBackground = printButton.getBackground();
        printBackground.setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Everything that touches Bluetooth, including printerConnection and all button listeners,
        // is set up only in the else branch.
        if ( bluetoothAdapter == null ) {
            showBluetoothUnsupported();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                showBluetoothDisabled();
            } else {
                showBluetoothEnabled();
                // Bonded devices are listed here if Bluetooth is already on at startup, and by
                // the receiver when it is turned on later.
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                if (devices != null) {
                    foundDevices.addAll(devices);
                    updateDeviceSpinner();
                }
            }

            // Shown and dismissed by the receiver on discovery start and finish; Cancel also stops
            // the discovery itself.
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

            // The listener callbacks are the only place the connected and disconnected UI states
            // are set after a connect, so the buttons follow the printer's reported state.
            printerConnection = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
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

            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result of this request is not read here; the STATE_CHANGED broadcast
                    // updates the UI and the device list once the adapter turns on.
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, 1000);
                }
            });

            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectToSelectedDevice();
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the same fields as the printed receipt as plain text, using the
                    // already formatted amountText and statusText.
                    String transactionReceipt = "Elektronik Struk " + storeName + "\n" + provider + " ("
                            + transactionTime + ")\nNama Pelanggan : " + customerName
                            + "\nNo.HP : " + customerPhone + "\nNilai : "
                            + amountText + "\nStatus : " + statusText + "\n";
                    shareHelper.shareText(transactionReceipt);
                }
            });

            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    printReceipt();
                }
            });

        }

        // Registered after the views and printerConnection exist, because the handlers use both.
        // The bond-state branch also calls printerConnection.isConnected().
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

            registerReceiver(bluetoothReceiver, filter);
        }catch (Exception e){
            e.printStackTrace();
        }
        restoreSavedPrinter();
    }

    /**
     * Discovery start replaces the device list, each found device is appended, and all three
     * rebuild the spinner. A completed bond triggers a connect to the selected device unless the
     * printer is already connected.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                if (bluetoothState == BluetoothAdapter.STATE_ON) {
                    showBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        foundDevices = new ArrayList<BluetoothDevice>(bondedDevices);
                        updateDeviceSpinner();
                    }
                } else if (bluetoothState == BluetoothAdapter.STATE_OFF) {
                    showBluetoothDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Starting a scan clears the list, so bonded devices that are not found again drop
                // out of the spinner.
                foundDevices = new ArrayList<>();
                updateDeviceSpinner();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();
                // Rebuilding here resets the selection to the first device found.
                updateDeviceSpinner();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice foundDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Each broadcast appends one device and rebuilds the spinner, so the labels grow
                // as devices are found during the scan.
                foundDevices.add(foundDevice);
                updateDeviceSpinner();
                showToast("Found device " + foundDevice.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                // Bonding started by pairDevice completes here, and the connect then retries on
                // the currently selected device.
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    if (!printerConnection.isConnected()) {
                        connectToSelectedDevice();
                    }
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }
    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate and closes the helpers opened there.
        unregisterReceiver(bluetoothReceiver);
        sessionHelper.close();
        dbHelper.close();
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Scan results reach the spinner only through the receiver's discovery and found-device
        // broadcasts.
        if (item.getItemId() == R.id.action_scan && bluetoothAdapter != null) {
            bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        // Leaving the screen stops any scan and drops the printer connection, so the printer must
        // be connected again after returning.
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        }

        if (printerConnection != null) {
            try {
                printerConnection.disconnect();
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }
}
