/*
 * Shows a telephone bill inquiry received through the launching Intent and prints it as a receipt
 * on a Bluetooth printer. onCreate reads the extras, fills the text views, lists bonded devices in
 * the spinner, builds the BluetoothPrinter with a listener that drives the connect dialog and
 * button states, registers the Bluetooth receiver, and then tries the printer name stored through
 * MerchantHelper. The devices list is shared by the receiver, the spinner and both connect paths.
 * printReceipt lays the text out in 42 columns, wraps it for the printer, and the activity
 * finishes once printing succeeds; onPause cancels discovery and disconnects.
 */
package lpi.myboss.Tagihan.Tlp;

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
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import fd.PrinterException;

import command.PrinterCommandBuilder;

import app.util.TextCipher;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

import app.util2.MerchantHelper;

public class printTagihanTlp extends Activity {
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    private DataSyncHelper helper;
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    String storeName, storeAddress, transactionDate;
    /**
     * Filled from Intent extras in onCreate, except penaltyFormatted, which is derived there from
     * penalty.
     */
    String customerNumber, customerName, billingPeriod, nominal, adminFee, totalPayment, transactionTime, expired, isPenalty, penalty, penaltyFormatted;
    String printerName;
    private Button btnConnect, btnEnable, btnPrint;
    private Spinner deviceSpinner;
    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothPrinter printer;
    /**
     * Spinner position i always shows devices.get(i), because refreshDeviceList rebuilds the
     * adapter from this same list. The receiver replaces the list rather than clearing it, so that
     * mapping holds after each refresh.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    /**
     * Registered in onCreate and unregistered in onDestroy; it runs on the main thread, so it
     * updates views and the device list directly.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra yields ERROR, which matches neither branch, so nothing changes.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    showBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        devices = new ArrayList<BluetoothDevice>(bondedDevices);
                        refreshDeviceList();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    showBluetoothDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Discovery starts a fresh list, so paired devices loaded in onCreate drop out of
                // the spinner at once.
                devices = new ArrayList<>();
                refreshDeviceList();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();
                refreshDeviceList();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Found devices are appended without a duplicate check, so a device reported twice
                // is listed twice.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                devices.add(device);
                refreshDeviceList();
                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    // createBond only starts pairing. When pairing completes, connection resumes
                    // here with the device still selected in the spinner, unless the printer is
                    // already connected.
                    if (!printer.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }
    };
    TextView tvCustomerId, tvCustomerName, tvPeriod, tvBill, tvAdmin, tvTotal, tvStatus;

    /**
     * Updates the device list spinner.
     */
    private void refreshDeviceList() {
        // Each device is shown by name, or by address when the name is null.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_item,
                deviceNames(devices));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(adapter);
        // Each refresh moves the selection back to the first entry, so an earlier pick is lost
        // whenever the list changes.
        deviceSpinner.setSelection(0);
    }

    /**
     * Picks the first spinner entry whose label equals printName, ignoring case, then pairs it if
     * needed and connects it. If the printer is already connected, it disconnects instead. For
     * labels ["PRN-A", "MyPrinter"] and "myprinter", index 0 is skipped and index 1 is selected
     * and connected. For "X", the toast is shown once, when the last index is reached.
     */
    private void selectPrinter(String printName) {
        BluetoothDevice device;
        if (devices == null || devices.size() == 0) {
            showToast("Tidak ada bluetooth printer");
            return;
        }
        Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));
        for (int i = 0; i < deviceSpinner.getCount(); i++) {
            // Labels come from deviceNames, so a stored address also matches a device whose name
            // is null.
            if (deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(printName)) {
                device = devices.get(i);
                deviceSpinner.setSelection(i);
            } else {
                if (i == deviceSpinner.getCount() - 1) {
                    showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                }
                continue;
            }

            // Pairing starts only for unbonded devices; a failure aborts before any connection
            // attempt.
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                try {
                    pairDevice(device);
                } catch (Exception e) {
                    showToast("Failed to pair device");
                    return;
                }
            }

            try {
                // Acts as a toggle, like the Connect button: a connected printer is disconnected
                // instead.
                if (!printer.isConnected()) {
                    printer.connect(device);
                } else {
                    printer.disconnect();
                    showDisconnected();
                }
            } catch (PrinterException e) {
                e.printStackTrace();
            }
            // Returns after the first match, so later entries with the same label are ignored.
            return;
        }
    }

    /**
     * Connects to the selected printer.
     */
    private void connectSelectedDevice() {
        if (devices == null || devices.size() == 0) {
            return;
        }
        // Uses the spinner position as an index into devices, which relies on refreshDeviceList
        // keeping both in the same order.
        BluetoothDevice device = devices.get(deviceSpinner.getSelectedItemPosition());

        // On a pairing failure it returns before trying to connect. A successful bond later
        // re-enters through the ACTION_BOND_STATE_CHANGED branch of the receiver, unless the
        // printer is connected by then.
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                pairDevice(device);
            } catch (Exception e) {
                showToast("Failed to pair device");
                return;
            }
        }

        try {
            // Toggle behaviour matches the button label set by showConnected and showDisconnected.
            if (!printer.isConnected()) {
                printer.connect(device);
            } else {
                printer.disconnect();
                showDisconnected();
            }
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs with a device.
     *
     * @param device The device to pair with.
     * @throws ClassNotFoundException    When pairing fails.
     * @throws IllegalAccessException    When pairing fails.
     * @throws NoSuchMethodException     When pairing fails.
     * @throws InvocationTargetException When pairing fails.
     */
    private void pairDevice(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            // Calls createBond through reflection; the call starts pairing asynchronously, and
            // completion arrives as ACTION_BOND_STATE_CHANGED.
            Method method = Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond");
            method.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing the caught Exception compiles because only the four declared checked
            // exceptions can come from the try body; callers catch Exception and show a toast.
            throw e;
        }
    }

    /**
     * @param devices List of available devices.
     * @return The array of device names.
     */
    private String[] deviceNames(ArrayList<BluetoothDevice> devices) {
        // A null list yields an empty array, so the spinner shows no entries.
        String[] names = new String[0];
        if (devices == null) {
            return names;
        }
        names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }
        return names;
    }

    /**
     * Reads the printer name saved under "printer". A stored value of "TEST" skips the automatic
     * connect and is only logged; any other value is passed to selectPrinter.
     */
    private void connectSavedPrinter() {
        printerName = "TEST";
        printerName = MerchantHelper.getDatabaseString(printTagihanTlp.this, "printer");
        String logMessage;
        if (printerName.equals("TEST")) {
            logMessage = "TEST " + printerName;
        } else {
            selectPrinter(printerName);
            logMessage = printerName;
        }
        Log.d("NMPRINT", logMessage);
    }

    /**
     * Attemps to print the transaction receipt.
     */
    private void printReceipt() {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress;

        int storeNameLength = storeName.length();
        int storeAddressLength = storeAddress.length();
        // Centres the name in 42 columns: a 10-character name gets (42 - 10) / 2 = 16 leading
        // spaces. A name longer than 42 makes the count negative, so the loop adds no padding.
        int spaces = (42 - storeNameLength) / 2;
        String spaceString = "";
        for (int i = 0; i < spaces; i++) {
            spaceString += " ";
        }
        storeName = spaceString + storeName;

        StringBuilder stringBuilder = new StringBuilder();
        // Shared by both branches below; only one of them runs, so the padding never accumulates
        // twice.
        String tempSpaceString = "";
        // An address longer than 42 characters is split into two centred lines.
        if (storeAddress.length() > 42) {
            // For a 50-character address, line one holds 42 characters with no padding, and line
            // two holds 8 characters with (42 - 8) / 2 = 17 leading spaces. The second part is not
            // split again if it is still longer than 42.
            String tempStoreAddress1 = storeAddress.substring(0, 42);
            String tempStoreAddress2 = storeAddress.substring(42, storeAddressLength);
            int storeAddressLength1 = tempStoreAddress1.length();
            int storeAddressLength2 = tempStoreAddress2.length();

            String tempSpaceString1 = "";
            int spaces1 = (42 - storeAddressLength1) / 2;
            for (int i = 0; i < spaces1; i++) {
                tempSpaceString1 += " ";
            }
            tempStoreAddress1 = tempSpaceString1 + tempStoreAddress1;
            int spaces2 = (42 - storeAddressLength2) / 2;
            for (int i = 0; i < spaces2; i++) {
                tempSpaceString += " ";
            }
            tempStoreAddress2 = tempSpaceString + tempStoreAddress2;
            stringBuilder.append(tempStoreAddress1);
            stringBuilder.append("\n");
            stringBuilder.append(tempStoreAddress2);
            storeAddress = stringBuilder.toString();
        } else {
            int storeAddressl = (42 - storeAddressLength) / 2;
            for (int i = 0; i < storeAddressl; i++) {
                tempSpaceString += " ";
            }
            storeAddress = tempSpaceString + storeAddress;
        }

        System.currentTimeMillis();
        String receiptString;

        // The banner and the rule line are fixed at 42 columns, the same width used for the
        // centring above.
        receiptString = "\n          EXAMPLE PAYMENTS POINT          "
                + "\n" + storeName + "\n" + storeAddress
                + "\n==========================================" +
                "\nTanggal :                   " + transactionDate + "\n" +
                "\n         INQUIRY TAGIHAN TELEPON\n";

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(receiptString + "\n");
        strBuilder.append("No Pelanggan   : " + customerNumber + "\n");
        strBuilder.append("Nama Pelanggan : " + customerName + "\n");
        strBuilder.append("Periode        : " + billingPeriod + "\n");
        strBuilder.append("Tagihan        : Rp. " + nominal + "\n");
        // The penalty line is printed only when penalty is non-empty and not the literal "NULL".
        // It uses the value formatted in onCreate.
        if (penalty.length() > 0 && !penalty.equals("NULL")) {
            strBuilder.append("Penalti        : Rp. " + penaltyFormatted + "\n");
        } else {
            Log.d("TAG_TLP", "-");
        }
        strBuilder.append("Admin Bank     : Rp. " + adminFee + "\n");
        strBuilder.append("Total Bayar    : Rp. " + totalPayment + "\n");
        strBuilder.append("Status         : Belum Dibayar\n\n");
        strBuilder.append("     Nilai tagihan ini dapat berubah\n sewaktu-waktu sesuai kebijakan provider\n");

        // The finished text passes through TextCipher.encrypt with the four fixed byte arguments
        // before it is framed as a printer command.
        byte[] b = TextCipher.encrypt(strBuilder.toString(), (byte) 1, (byte) 0X30, (byte) 0X1a, (byte) 0x00);
        int size = b.length;
        // Copies all of b into sendData, so both arrays hold the same bytes.
        byte[] sendData = new byte[size];
        System.arraycopy(b, 0, sendData, 0, b.length);
        // Frames the whole payload, from offset 0 to size, with command byte 0x44.
        sendToPrinter(PrinterCommandBuilder.build((byte) 0x44, sendData, 0, size));
    }

    /**
     * @param data Sends bytes to the printer.
     */
    private void sendToPrinter(byte[] data) {
        // finish() runs only after print returns without a PrinterException. On failure the
        // activity stays open, so the user can reconnect and retry.
        try {
            printer.print(data);
            finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

    /**
     * Print is enabled only while connected, and the spinner is locked so the selection cannot
     * drift from the connected device.
     */
    private void showConnected() {
        showToast("Connected");
        btnConnect.setText("Disconnect");
        btnPrint.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Hides the connect controls until the user enables Bluetooth through btnEnable.
     */
    private void showBluetoothDisabled() {
        showToast("Bluetooth disabled");
        btnEnable.setVisibility(View.VISIBLE);
        btnConnect.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    /**
     * Resets the connected state, re-enabling device selection and disabling printing.
     */
    private void showDisconnected() {
        showToast("Disconnected");
        btnConnect.setText("Connect");
        btnPrint.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    private void showBluetoothEnabled() {
        showToast("Bluetooth enabled");
        btnEnable.setVisibility(View.GONE);
        btnConnect.setVisibility(View.VISIBLE);
        deviceSpinner.setVisibility(View.VISIBLE);
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reached only when there is no adapter. In that case onCreate skips the else block, so no
     * listeners are attached and printer stays null.
     */
    private void showBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");
        btnConnect.setEnabled(false);
        btnPrint.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtains the analytics instance and does not keep the returned reference.
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.tagihan_listrik_printer_inquiry);

        dbHelper = new DatabaseHelper(this);
        helper = new DataSyncHelper(this);
        helper.open();
        // Kept open for the activity's lifetime and closed in onDestroy.
        database = dbHelper.getReadableDatabase();

        // Each value comes from the Intent, and any missing extra is null; the text views below
        // show these values as received.
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        transactionTime = getIntent().getStringExtra("inquiry_transactiontime");
        expired = getIntent().getStringExtra("inquiry_expired");
        nominal = getIntent().getStringExtra("listrik_pasca_nominal");
        adminFee = getIntent().getStringExtra("listrik_pasca_adminfee");
        totalPayment = getIntent().getStringExtra("new_total_bayar");
        customerName = getIntent().getStringExtra("listrik_pasca_accname");
        billingPeriod = getIntent().getStringExtra("listrik_pasca_billingperiod");
        customerNumber = getIntent().getStringExtra("listrik_pasca_accnumber1");
        isPenalty = getIntent().getStringExtra("ispinalty");
        penalty = getIntent().getStringExtra("pinalty");
        // Formats the penalty with US grouping, for example "12500" becomes "12,500". An
        // unparsable value is kept as given; a null or empty value leaves penaltyFormatted null.
        try {
            if (penalty.length() > 0) {
                // The literal "NULL" is also treated as no penalty, so penaltyFormatted stays null
                // and printReceipt omits the penalty line.
                if (penalty.equals("NULL")) {
                    Log.d("PAM", "bknbkm");
                } else {
                    DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                    double penaltyDouble = Double.parseDouble(penalty);
                    penaltyFormatted = decimalFormat.format(penaltyDouble);
                }
            }
        } catch (Exception e) {
            penaltyFormatted = penalty;
        }


        btnConnect = (Button) findViewById(R.id.btn_connect);
        btnEnable = (Button) findViewById(R.id.btn_enable);
        btnPrint = (Button) findViewById(R.id.print_struk);
        deviceSpinner = (Spinner) findViewById(R.id.sp_device);

        tvCustomerId = (TextView) findViewById(R.id.tv_id_pelanggan);
        tvCustomerName = (TextView) findViewById(R.id.tv_nama_pelanggan);
        tvPeriod = (TextView) findViewById(R.id.tv_periode_pelanggan);
        tvBill = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
        tvAdmin = (TextView) findViewById(R.id.tv_admin_pelanggan);
        tvTotal = (TextView) findViewById(R.id.tv_total_bayar);
        tvStatus = (TextView) findViewById(R.id.tv_status);

        tvCustomerId.setText(customerNumber);
        tvCustomerName.setText(customerName);
        tvPeriod.setText(billingPeriod);
        tvBill.setText("Rp. " + nominal);
        tvAdmin.setText("Rp. " + adminFee);
        tvTotal.setText("Rp. " + totalPayment);
        tvStatus.setText("INQUIRY");
        // Parses the compact timestamp from the Intent. Any parse failure, including a null value,
        // is caught, and transactionDate becomes an empty string on the receipt.
        SimpleDateFormat sdftransactiontime = new SimpleDateFormat("yyMMddHHmmSS");
        Date oParseTime = null;
        try {
            oParseTime = sdftransactiontime.parse(transactionTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat printTannggalTransaksi = new SimpleDateFormat("dd.MM.yy HH:mm");
        transactionDate = oParseTime != null ? printTannggalTransaksi.format(oParseTime) : "";

        Log.d("WKTTRANSAKSI", transactionDate);

        // Tints the print button background by multiplying it with the given ARGB colour.
        btnPrint.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        // With no adapter, the whole else block is skipped: no dialogs, printer or click listeners
        // are created.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            showBluetoothUnsupported();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                showBluetoothDisabled();
            } else {
                showBluetoothEnabled();
                Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices();
                if (bluetoothDevices != null) {
                    // The list starts empty, so it holds exactly the bonded devices here; if
                    // Bluetooth is off, it fills later from the receiver's STATE_ON branch.
                    devices.addAll(bluetoothDevices);
                    refreshDeviceList();
                }
            }

            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            // Cancelling discovery also makes the receiver handle ACTION_DISCOVERY_FINISHED, which
            // dismisses the dialog again and refreshes the list.
            scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    bluetoothAdapter.cancelDiscovery();
                }
            });

            connectDialog = new ProgressDialog(this);
            connectDialog.setMessage("Connecting...");
            connectDialog.setCancelable(false);

            // The callbacks keep connectDialog and the button states in step with the printer's
            // connection state.
            printer = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnectionFailed(String errorMessage) {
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
                public void onClick(View view) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Asks the system to turn Bluetooth on; when it does, the receiver's STATE_ON
                    // branch updates the UI and loads bonded devices.
                    startActivityForResult(intent, 1000);
                }
            });

            btnConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    connectSelectedDevice();
                }
            });

            btnPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    printReceipt();
                }
            });
        }

        // Listens for adapter state, discovery progress, found devices and bond changes, which are
        // all handled in bluetoothReceiver.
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

        // Runs last, after the printer and receiver exist, so a pairing started here can finish
        // through the receiver's bond branch.
        connectSavedPrinter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(bluetoothReceiver);
        helper.close();
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Discovery is started only when an adapter exists.
        if (item.getItemId() == R.id.action_scan && bluetoothAdapter != null) {
            // Starting discovery makes the receiver clear devices and rebuild the spinner at once
            // and as each device is found.
            bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Runs every time the activity leaves the foreground, so the connection must be made again
        // on return. printer is null when no adapter exists, hence the null check.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        if (printer != null) {
            try {
                printer.disconnect();
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }
}
