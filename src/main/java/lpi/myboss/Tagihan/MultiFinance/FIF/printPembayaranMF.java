/*
 * Prints a bill payment receipt on a Bluetooth printer. onCreate reads the payment values from the
 * launching Intent, shows them and formats the transaction time. It lists bonded devices in a
 * spinner and builds a BluetoothPrinter whose listener updates the buttons. It registers a
 * receiver for adapter, discovery and bonding events, then tries to connect to the printer name
 * saved for the merchant. The spinner and devices share one order, so a spinner position indexes
 * the list. Printing encodes three text blocks, joins them and wraps them in a printer command,
 * and closes the screen on success; onPause drops the connection.
 */
package lpi.myboss.Tagihan.MultiFinance.FIF;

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

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import command.PrinterCommandBuilder;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import app.util2.MerchantHelper;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;

import lpi.myboss.R;

import fd.PrinterException;

import app.util.TextCipher;

public class printPembayaranMF extends Activity {

    private Button connectButton, enableButton, printButton;
    private BluetoothAdapter bluetoothAdapter;
    private Spinner deviceSpinner;
    private ProgressDialog scanDialog, connectDialog;
    private BluetoothPrinter printer;
    /**
     * Kept in the same order as the spinner entries built by populateDeviceSpinner;
     * connectSelectedDevice and selectPrinter index it with a spinner position, so every change to
     * it must be followed by a spinner refresh.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();
    DatabaseHelper dbHelper;
    private DataSyncHelper dataHelper;
    SQLiteDatabase db;

    /**
     * Set from the launching Intent in onCreate, except transactionDate, which is derived from
     * transactionTime, and printerName, which is read from merchant storage.
     */
    String storeName, storeAddress, transactionStatusText, transactionDate, transactionStatus, transactionTime, expired, nominal, adminFee,
            totalPayment, accName, billingPeriod, customerNumber, tariff, providerName, printerName;

    TextView customerNumberView, customerNameView, periodView, billView, adminView, totalView, statusView;

    /**
     * Handles the five actions registered in onCreate. Adapter ON rebuilds the list from bonded
     * devices. A discovery start clears the list, each found device is appended, and the end of
     * discovery refreshes the spinner. A completed bond connects to the selected entry when no
     * connection is open.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    onBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        // Replaces the list instead of appending to it, so devices found by an
                        // earlier scan are dropped.
                        devices = new ArrayList<BluetoothDevice>(bondedDevices);
                        populateDeviceSpinner();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    onBluetoothDisabled();
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Clearing at the start of discovery means the spinner shows only devices found by
                // this scan, not the bonded ones.
                devices = new ArrayList<BluetoothDevice>();
                populateDeviceSpinner();
                scanDialog.show();

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();
                populateDeviceSpinner();

            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Found devices are not checked for duplicates, so a device reported twice shows
                // up twice in the spinner.
                devices.add(device);
                populateDeviceSpinner();
                showToast("Found device " + device.getName());

            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    // The connected check matters because connectSelectedDevice would disconnect
                    // an open connection instead of connecting.
                    if (!printer.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }
    };

    /**
     * Rebuilds the adapter from the current list and resets the selection to position 0, so any
     * earlier choice by the user is lost on every refresh.
     */
    private void populateDeviceSpinner() {
        String[] deviceNames = toNameArray(devices);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, deviceNames);

        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(adapter);
        deviceSpinner.setSelection(0);
    }

    /**
     * Selects the first spinner entry whose text equals printerName, ignoring case, pairs it if
     * unbonded, then toggles the connection as connectSelectedDevice does. The not-found toast
     * appears only when the last position is checked without a match; with three entries and no
     * match, it fires at i=2.
     */
    private void selectPrinter(String printerName) {

        if (devices != null && devices.size() != 0) {
            Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));
            for (int i = 0; i < deviceSpinner.getCount(); i++) {
                if (deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(printerName)) {
                    BluetoothDevice bd = devices.get(i);
                    deviceSpinner.setSelection(i);

                    // createBond only starts bonding; connect is still attempted right after, and
                    // the later bond broadcast may try to connect again.
                    if (bd.getBondState() == BluetoothDevice.BOND_NONE) {
                        try {
                            pairDevice(bd);
                        } catch (Exception e) {
                            showToast("Failed to pair device");
                            return;
                        }
                    }

                    // An open connection is closed here instead, so calling this while connected
                    // disconnects.
                    try {
                        if (!printer.isConnected()) {
                            printer.connect(bd);
                        } else {
                            printer.disconnect();
                            onDisconnected();
                        }

                    } catch (PrinterException e) {
                        e.printStackTrace();
                    }
                    // Only the first matching device is used
                    return;

                } else if (i == deviceSpinner.getCount() - 1) {
                    showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                }
            }
        } else {
            showToast("Tidak ada bluetooth printer");
        }
    }

    /**
     * Backs the connect button and therefore toggles: it connects to the device at the selected
     * spinner position when disconnected and disconnects otherwise. An empty or null list makes it
     * do nothing.
     */
    private void connectSelectedDevice() {
        if (devices == null || devices.size() == 0) {
            return;
        }

        BluetoothDevice bd = devices.get(deviceSpinner.getSelectedItemPosition());

        // Bonding is requested only for BOND_NONE; a device that is already bonding goes straight
        // to connect.
        if (bd.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                pairDevice(bd);
            } catch (Exception e) {
                showToast("Failed to pair device");
                return;
            }
        }

        try {
            if (!printer.isConnected()) {
                printer.connect(bd);
            } else {
                printer.disconnect();
                onDisconnected();
            }

        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls BluetoothDevice.createBond through reflection; any failure is logged and rethrown so
     * the caller stops before connecting.
     */
    private void pairDevice(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            Class<?> btDeviceInstance = Class.forName(BluetoothDevice.class.getCanonicalName());
            Method m = btDeviceInstance.getMethod("createBond");
            m.invoke(device);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private String[] toNameArray(ArrayList<BluetoothDevice> devices) {
        if (devices == null) {
            return new String[0];
        }

        String[] names = new String[devices.size()];
        for (int i = 0; i < devices.size(); i++) {
            // A device without a name is shown by its hardware address, so every spinner entry has
            // text to match against.
            names[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }
        return names;
    }

    /**
     * Reads the saved printer name and auto-selects it, unless the stored value is "TEST".
     */
    private void loadSavedPrinter() {
        printerName = "TEST";
        printerName = MerchantHelper.getDatabaseString(this, "printer");
        if (printerName.equals("TEST")) {
            Log.d("NMPRINT", "TEST " + printerName);
        } else {
            selectPrinter(printerName);
            Log.d("NMPRINT", printerName);
        }
    }


    /**
     * Builds the receipt as three text blocks and passes each through TextCipher.encrypt with its
     * own byte arguments; the item block differs from the other two only in the second one. The
     * results are joined, wrapped by PrinterCommandBuilder and sent.
     */
    private void printReceipt() {

        long print_time = System.currentTimeMillis();

        String storeInfo = "\nGERAI BAYAR NUSANTARA\n" + storeName + "\n" + storeAddress + "\n" +
                "==========================================\n";
        String header1 = "Tanggal :                   " + transactionDate + "\n" + "\n" +
                "STRUK PEMBAYARAN TAGIHAN FIF\n";

        String h1_1 = "No Pelanggan  : " + customerNumber + "\n";
        String h1_2 = "Nama Pelanggan : " + accName + "\n";
        String h1_3 = "Tarif/Daya     : " + tariff + "\n";
        String h1_4 = "Periode        : " + billingPeriod + "\n";
        String h1_5 = "Tagihan        : Rp. " + nominal + "\n";
        String h1_6 = "Penalti        : Rp.  " + "\n";
        String h1_7 = "Admin Bank     : Rp. " + adminFee + "\n";
        String h1_8 = "Total Bayar    : Rp. " + totalPayment + "\n\n";

        String header2 = "SIMPAN RESI INI\nSEBAGAI BUKTI PEMBAYARAN YANG SAH\n\n" +
                "STATUS TRANSAKSI\n" + transactionStatusText + " (" + transactionStatus + ")\n" + "\n";

        byte[] arr_storeInfo = TextCipher.encrypt(storeInfo + header1, (byte) 0x01, (byte) 0x31, (byte) 0x1a, (byte) 0x0);
        byte[] arr_header1 = TextCipher.encrypt(h1_1 + h1_2 + h1_3 + h1_4 + h1_5 + h1_6 + h1_7 + h1_8, (byte) 0x01, (byte) 0x30, (byte) 0x1a, (byte) 0x0);
        byte[] arr_header2 = TextCipher.encrypt(header2, (byte) 0x01, (byte) 0x31, (byte) 0x1a, (byte) 0x0);

        // Buffer layout: header block at offset 0, item block right after it, status block after
        // both. With blocks of 120, 200 and 60 bytes, the item block starts at 120, the status
        // block at 320, and the buffer is 380 bytes long.
        byte[] buffer = new byte[arr_storeInfo.length + arr_header1.length + arr_header2.length];

        System.arraycopy(arr_storeInfo, 0, buffer, 0, arr_storeInfo.length);
        System.arraycopy(arr_header1, 0, buffer, arr_storeInfo.length, arr_header1.length);
        System.arraycopy(arr_header2, 0, buffer, arr_storeInfo.length + arr_header1.length, arr_header2.length);

        byte[] printData = PrinterCommandBuilder.build((byte) 0x44, buffer, 0, buffer.length);
        sendToPrinter(printData);
    }

    private void sendToPrinter(byte[] data) {
        try {
            printer.print(data);
            // finish runs only after print returns without an exception, so a failed print leaves
            // the screen open for another attempt.
            finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

    /**
     * Called through the printer listener; while connected the spinner is locked, so the selection
     * that indexes devices cannot change under the open connection.
     */
    private void onConnected() {
        showToast("Connected");
        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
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

    private void onBluetoothDisabled() {
        showToast("Bluetooth disabled");
        enableButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    /**
     * Only disables the views; in this case onCreate also skips creating printer and the dialogs
     * and sets no button listeners.
     */
    private void onBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");

        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_scan && bluetoothAdapter != null) {
            // Results arrive through bluetoothReceiver, which fills devices and the spinner.
            bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.tagihan_listrik_printer_inquiry);

        dbHelper = new DatabaseHelper(this);
        dataHelper = new DataSyncHelper(this);
        // Opened here and closed in onDestroy together with dbHelper.
        dataHelper.open();
        db = dbHelper.getReadableDatabase();

        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");

        transactionStatusText = getIntent().getStringExtra("status_transaksi");
        transactionStatus = getIntent().getStringExtra("inquiry_transactionstatus");
        transactionTime = getIntent().getStringExtra("inquiry_transactiontime");
        expired = getIntent().getStringExtra("inquiry_expired");

        // Amounts come under the listrik_pasca_ keys and new_total_bayar, so the launching screen
        // must supply them under exactly these names.
        nominal = getIntent().getStringExtra("listrik_pasca_nominal");
        adminFee = getIntent().getStringExtra("listrik_pasca_adminfee");
        totalPayment = getIntent().getStringExtra("new_total_bayar");

        accName = getIntent().getStringExtra("listrik_pasca_accname");
        billingPeriod = getIntent().getStringExtra("listrik_pasca_billingperiod");
        customerNumber = getIntent().getStringExtra("listrik_pasca_accnumber1");
        providerName = getIntent().getStringExtra("provider_name");
        tariff = getIntent().getStringExtra("tarif_daya");

        connectButton = (Button) findViewById(R.id.btn_connect);
        enableButton = (Button) findViewById(R.id.btn_enable);
        printButton = (Button) findViewById(R.id.print_struk);
        deviceSpinner = (Spinner) findViewById(R.id.sp_device);

        customerNumberView = (TextView) findViewById(R.id.tv_id_pelanggan);
        customerNameView = (TextView) findViewById(R.id.tv_nama_pelanggan);
        periodView = (TextView) findViewById(R.id.tv_periode_pelanggan);
        billView = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
        adminView = (TextView) findViewById(R.id.tv_admin_pelanggan);
        totalView = (TextView) findViewById(R.id.tv_total_bayar);
        statusView = (TextView) findViewById(R.id.tv_status);

        customerNumberView.setText(customerNumber);
        customerNameView.setText(accName);
        periodView.setText(billingPeriod);
        billView.setText("Rp. " + nominal);
        adminView.setText("Rp. " + adminFee);
        totalView.setText("Rp. " + totalPayment);
        statusView.setText(transactionStatusText + " (" + transactionStatus + ")");

        Log.d("tv_status", transactionStatusText + " (" + transactionStatus + ")");

        // If parsing throws, for example on a null or malformed transactionTime, the error is only
        // logged and the receipt date below becomes an empty string.
        DateFormat parseFormat = new SimpleDateFormat("yyMMddHHmmSS");
        Date parsedDate = null;

        try {
            parsedDate = parseFormat.parse(transactionTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat printFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
        transactionDate = parsedDate != null ? printFormat.format(parsedDate) : "";
        Log.d("WKTTRANSAKSI", transactionDate);

        printButton.getBackground().setColorFilter(0xffdb09aa, PorterDuff.Mode.MULTIPLY);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // With no adapter the whole else branch is skipped, so printer, scanDialog and
        // connectDialog stay null.
        if (bluetoothAdapter == null) {
            // Device does not support Bluetooth
            onBluetoothUnsupported();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                onBluetoothDisabled();
            } else {
                onBluetoothEnabled();

                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                if (pairedDevices != null) {
                    // Adds to the field's initial empty list; later refreshes in bluetoothReceiver
                    // replace the list instead.
                    devices.addAll(pairedDevices);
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

            // Connection events from the printer drive the UI: the connecting dialog is shown on
            // start and dismissed on cancel, failure or success, and connect and disconnect events
            // toggle the buttons.
            printer = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {

                @Override
                public void onConnectionCancelled() {
                    connectDialog.dismiss();
                }

                @Override
                public void onConnectionFailed(String message) {
                    connectDialog.dismiss();
                    showToast("Gagal menyambungkan");
                }

                @Override
                public void onDisconnected() {
                    printPembayaranMF.this.onDisconnected();
                }

                @Override
                public void onStartConnecting() {
                    connectDialog.show();
                }

                @Override
                public void onConnected() {
                    connectDialog.dismiss();
                    printPembayaranMF.this.onConnected();
                }
            });

            enableButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 1000);
                }
            });

            connectButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    connectSelectedDevice();
                }
            });

            printButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    printReceipt();
                }
            });
        }

        // Registered whether or not an adapter exists, and unregistered in onDestroy.
        try {

            IntentFilter filter = new IntentFilter();

            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

            registerReceiver(bluetoothReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs last, so the spinner already holds the bonded devices when the saved name is
        // searched.
        loadSavedPrinter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(bluetoothReceiver);
        dataHelper.close();
        dbHelper.close();
        super.onDestroy();
    }

    /**
     * Leaving the screen stops any scan and closes the printer connection, so coming back needs a
     * new connect; printer is null when the device has no adapter.
     */
    @Override
    public void onPause() {
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        try {
            if (printer != null) {
                printer.disconnect();
            }
        } catch (PrinterException e) {
            e.printStackTrace();
        }

        super.onPause();
    }
}
