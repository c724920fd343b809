/*
 * Shows a billing inquiry received through the launching Intent and prints it as a receipt on a
 * Bluetooth printer. onCreate copies the Intent extras into fields and views, then sets up the
 * Bluetooth adapter, progress dialogs, a BluetoothPrinter with listener callbacks and button
 * handlers. It then registers the broadcast receiver and finally tries to reconnect to the printer
 * name stored through MerchantHelper. The devices list and the spinner are kept in step, so
 * spinner position i names devices.get(i), and both connect paths depend on that. Printer
 * callbacks and Bluetooth broadcasts switch the button and spinner states; a successful print
 * closes the activity, and onPause cancels discovery and disconnects.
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

import fd.PrinterException;
import command.PrinterCommandBuilder;
import app.util.TextCipher;
import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

import app.util2.MerchantHelper;

public class printTagihanMF extends Activity {

    /**
     * Null when the device has no Bluetooth; onCreate then skips creating the dialogs, the printer
     * and the button listeners.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Shown when discovery starts and dismissed when it finishes or through its Cancel button,
     * which also cancels discovery; it is not cancelable any other way.
     */
    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;
    /**
     * Owns the printer connection; its listener drives connectDialog and the button states. It
     * stays null when Bluetooth is unsupported, which onPause checks before disconnecting.
     */
    private BluetoothPrinter printer;

    /**
     * Backs the device spinner by index: every change to this list is followed by
     * updateDeviceSpinner, so spinner position i names devices.get(i).
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

    private Button connectButton;
    private Button enableButton;
    private Spinner deviceSpinner;
    private Button printButton;


    /**
     * Filled from Intent extras in onCreate. storeName and storeAddress go into the receipt
     * header, and transactionTime is parsed into transactionDate.
     */
    String transactionTime, expiredTime, storeName, storeAddress;
    /**
     * Shown in the views and printed as received, with no number formatting; totalPayment comes
     * from its own extra and is not computed from nominal and adminFee.
     */
    String nominal, adminFee, totalPayment, billingPeriod, customerNumber, customerName;

    private DataSyncHelper sessionHelper;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    /**
     * Printer name read through MerchantHelper; restoreSavedPrinter looks it up among the spinner
     * labels, ignoring case.
     */
    String printerName;
    /**
     * Display form of transactionTime, or an empty string when it does not parse; used in the
     * receipt header.
     */
    String transactionDate;
    TextView customerIdView;
    TextView customerNameView;
    TextView periodView;
    TextView nominalView;
    TextView adminFeeView;
    TextView totalPaymentView;
    TextView statusView;
    /**
     * Broadcast Receiver that handles adapter state, discovery and bond state changes
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread for each action registered in onCreate, so it touches the
            // views and the devices list directly.
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ERROR is the default when the extra is missing, so such an intent matches
                // neither branch.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    onBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        // A new list replaces the old one, so devices found by an earlier scan
                        // give way to the paired set.
                        devices = new ArrayList<BluetoothDevice>(bondedDevices);
                        updateDeviceSpinner();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    onBluetoothDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Discovery replaces the whole list, so paired devices loaded in onCreate drop out
                // until they are found again. The spinner is rebuilt at once, so spinner positions
                // and device indexes stay matched during a scan.
                devices = new ArrayList<BluetoothDevice>();
                updateDeviceSpinner();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();

                // Rebuilding the spinner here makes spinner position i refer to devices.get(i).
                // Both connect paths rely on that match.
                updateDeviceSpinner();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Each found device is appended, so after updateDeviceSpinner its index equals its
                // new spinner position.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                devices.add(device);
                updateDeviceSpinner();

                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Only the change to BOND_BONDED is acted on; a failed or removed bond produces no
                // message here.
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothDevice.ERROR);
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");

                    // createBond returns before bonding completes, so this is where the connection
                    // runs once the bond exists, unless already connected. It connects whatever the
                    // spinner has selected at that moment.
                    if (!printer.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }


    };

    /**
     * Rebuilds the adapter from the current devices list on each call instead of updating it, so
     * labels and indexes match the list as it is at that moment. Resetting the selection to 0
     * means the connect button then uses the first device unless the user picks another.
     */
    private void updateDeviceSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_item, getDeviceNames(devices));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(adapter);

        // select first item
        deviceSpinner.setSelection(0);
    }

    /**
     * Connects to the first spinner entry whose label equals nm ignoring case, pairing it first
     * when it has no bond; if the printer is already connected, the call disconnects instead. For
     * example, with labels "A", "B", "C" and nm "b", i=1 matches, device 1 is selected and the
     * method returns.
     */
    private void connectPrinterByName(String nm) {
        if (devices == null || devices.size() == 0) {
            showToast("Tidak ada bluetooth printer");
            return;
        }
        Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));
        for (int i = 0; i < deviceSpinner.getCount(); i++) {

            if (deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(nm)) {

                // select device
                final BluetoothDevice device = devices.get(i);
                deviceSpinner.setSelection(i);

                // After a pairing request the code does not wait for the bond: it goes straight on
                // to connect. The BOND_BONDED broadcast then connects again only if the printer is
                // not connected by then.
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    try {
                        // pair device before connect
                        pairDevice(device);
                    } catch (Exception ex) {
                        showToast("Failed to pair device");
                        return;
                    }
                }

                try {
                    // connect to printer, or disconnect if already connected
                    if (!printer.isConnected()) {

                        printer.connect(device);
                    } else {
                        printer.disconnect();
                        onPrinterDisconnected();
                    }
                } catch (PrinterException e) {
                    e.printStackTrace();
                }
                return;
            }
            // Reached only when no earlier entry matched, since a match returns above. The check
            // sits inside the loop, so the toast fires once, on the last pass; with labels "A",
            // "B", "C" and no match, it shows at i=2.
            if (i == deviceSpinner.getCount() - 1)
                showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");

        }
    }

    /**
     * Same pair-then-connect toggle as connectPrinterByName, but for the spinner's current
     * selection. It returns quietly, without a toast, on an empty list. Used by the connect button
     * and by the bond-state broadcast.
     */
    private void connectSelectedDevice() {
        if (devices == null || devices.size() == 0)
            return;

        // select device
        final BluetoothDevice device = devices.get(deviceSpinner
                .getSelectedItemPosition());

        // The selected position is used as an index into devices, which holds only because the
        // spinner is rebuilt after every list change.
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                // pair device before connect
                pairDevice(device);
            } catch (Exception ex) {
                showToast("Failed to pair device");
                return;
            }
        }

        try {
            // connect to printer, or disconnect if already connected
            if (!printer.isConnected()) {

                printer.connect(device);
            } else {
                printer.disconnect();
                onPrinterDisconnected();
            }
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts bonding by calling createBond on the device through reflection, and returns once the
     * request is made rather than when the bond exists. Any failure is logged and rethrown; both
     * callers catch it, show a toast and skip the connect.
     */
    private void pairDevice(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        try {

            Method createBondMethod  = Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond");
            createBondMethod.invoke(device);

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Labels each device by its name, or by its hardware address when the name is null, keeping
     * list order so label i belongs to device i; a null list gives an empty array.
     */
    private String[] getDeviceNames(ArrayList<BluetoothDevice> devices) {
        if (devices == null) {
            return new String[0];
        }

        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }
        return names;
    }


    /**
     * Called last in onCreate, after the receiver is registered and the paired devices fill the
     * spinner, so the saved name can be matched among them.
     */
    private void restoreSavedPrinter() {

        printerName = "TEST";
        printerName = MerchantHelper.getDatabaseString(printTagihanMF.this, "printer");
        // A stored value of "TEST" is only logged and no connection is tried; any other value is
        // passed to connectPrinterByName.
        if (printerName.equals("TEST")) {
            Log.d("NMPRINT", "TEST " + printerName);

        } else {
            connectPrinterByName(printerName);
            Log.d("NMPRINT", printerName);

        }
    }

    /**
     * Builds the receipt text in three parts, encodes each with TextCipher, joins the bytes and
     * wraps them with PrinterCommandBuilder before sending. The header and tail are encoded with
     * the same arguments, and the body with a different second argument.
     */
    private void printReceipt() {

        long now = System.currentTimeMillis();
        final String STR_NAME = "\nKIOS BAYAR CONTOH" + "\n" + storeName + "\n" + storeAddress + "\n" +
                "==========================================" + "\n" +
                "Tanggal :                   " + transactionDate + "\n\nINQUIRY TAGIHAN FIF\n";

        final String STR_CUSTOMER_NUMBER = "No Pelanggan  : " + customerNumber + "\n";
        final String STR_CUSTOMER_NAME = "Nama Pelanggan : " + customerName + "\n";
        final String STR_BILLING_PERIOD = "Periode        : " + billingPeriod + "\n";
        final String STR_NOMINAL = "Tagihan        : Rp. " + nominal + "\n";
        // The penalty line carries no amount; it prints only the label and the currency.
        final String STR_POINELTY = "Penalti        : Rp.  " + "\n";
        final String STR_ADMIN_FEE = "Admin Bank     : Rp. " + adminFee + "\n";
        final String STR_TOTAL_PAYMENT = "Total Bayar    : Rp. " + totalPayment + "\n";
        final String STR_STATUS = "Status         : Belum Dibayar\n";
        final String STR_TAIL = "Nilai tagihan ini dapat berubah\n" +
                "sewaktu-waktu sesuai kebijakan provider\n";

        byte[] header = TextCipher.encrypt(STR_NAME, (byte) 1, (byte) 49, (byte) 26, (byte) 0);
        byte[] body = TextCipher.encrypt(STR_CUSTOMER_NUMBER + STR_CUSTOMER_NAME + STR_BILLING_PERIOD + STR_NOMINAL + STR_POINELTY
                + STR_ADMIN_FEE + STR_TOTAL_PAYMENT + STR_STATUS + "\n", (byte) 1, (byte) 48, (byte) 26, (byte) 0);
        byte[] tail = TextCipher.encrypt(STR_TAIL, (byte) 1, (byte) 49, (byte) 26, (byte) 0);

        // join header, body and tail into one buffer
        byte[] data = new byte[header.length + body.length + tail.length];
        // Worked offsets: with a 40-byte header, a 200-byte body and a 70-byte tail, the body
        // starts at 40, the tail at 240, and data holds 310 bytes.
        System.arraycopy(header, 0, data, 0, header.length);
        System.arraycopy(body, 0, data, header.length, body.length);
        System.arraycopy(tail, 0, data, header.length + body.length, tail.length);

        // The whole joined buffer, from offset 0 to data.length, goes to the builder together with
        // the command byte.
        final byte[] pdfData = PrinterCommandBuilder.build(
                (byte) 68, data, 0, data.length);
        sendToPrinter(pdfData);
    }

    /**
     * On success the activity finishes at once and the screen closes. On failure a toast is shown
     * and the screen stays open, so printing can be retried.
     */
    private void sendToPrinter(final byte[] pdfData) {
        try {
            printer.print(pdfData);
            finish();

        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

    /**
     * Called from the printer listener. Disabling the spinner while connected keeps the selection
     * from changing under the open connection, and the connect button now disconnects.
     */
    private void onPrinterConnected() {
        showToast("Connected");

        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Swaps the connect controls for the enable button; called from onCreate and when the adapter
     * reports STATE_OFF.
     */
    private void onBluetoothDisabled() {
        showToast("Bluetooth disabled");

        enableButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    /**
     * Reverses onPrinterConnected; reached from the listener and directly after a manual
     * disconnect in both connect paths.
     */
    private void onPrinterDisconnected() {
        showToast("Disconnected");

        connectButton.setText("Connect");
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    /**
     * Called from onCreate when the adapter is already on, and from the receiver on STATE_ON.
     */
    private void onBluetoothEnabled() {
        showToast("Bluetooth enabled");

        enableButton.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        deviceSpinner.setVisibility(View.VISIBLE);
    }

    private void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Only disables the controls; in this case onCreate creates no printer and sets no listeners.
     */
    private void onBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");

        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        setContentView(R.layout.tagihan_listrik_printer_inquiry);

        dbHelper = new DatabaseHelper(this);
        sessionHelper = new DataSyncHelper(this);
        sessionHelper.open();
        database = dbHelper.getReadableDatabase();


        // The extras are read by these exact keys; an absent key yields null.
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");

        transactionTime = getIntent().getStringExtra("inquiry_transactiontime");
        expiredTime = getIntent().getStringExtra("inquiry_expired");

        nominal = getIntent().getStringExtra("listrik_pasca_nominal");
        adminFee = getIntent().getStringExtra("listrik_pasca_adminfee");
        totalPayment = getIntent().getStringExtra("new_total_bayar");

        customerName = getIntent().getStringExtra("listrik_pasca_accname");
        billingPeriod = getIntent().getStringExtra("listrik_pasca_billingperiod");
        customerNumber = getIntent().getStringExtra("listrik_pasca_accnumber1");

        connectButton = (Button) findViewById(R.id.btn_connect);
        enableButton = (Button) findViewById(R.id.btn_enable);
        printButton = (Button) findViewById(R.id.print_struk);
        deviceSpinner = (Spinner) findViewById(R.id.sp_device);

        customerIdView =(TextView) findViewById(R.id.tv_id_pelanggan);
        customerNameView = (TextView) findViewById(R.id.tv_nama_pelanggan);
        periodView = (TextView) findViewById(R.id.tv_periode_pelanggan);
        nominalView = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
        adminFeeView = (TextView) findViewById(R.id.tv_admin_pelanggan);
        totalPaymentView = (TextView) findViewById(R.id.tv_total_bayar);
        statusView = (TextView) findViewById(R.id.tv_status);

        customerIdView.setText(customerNumber);
        customerNameView.setText(customerName);
        periodView.setText(billingPeriod);
        nominalView.setText("Rp. " + nominal);
        adminFeeView.setText("Rp. " + adminFee);
        totalPaymentView.setText("Rp. " + totalPayment);
        statusView.setText("INQUIRY");

        // Expects transactionTime as two-digit year, month, day, hour and minute followed by two
        // more digits, and shows it as "dd.MM.yy HH:mm"; a time that does not parse is left blank.
        DateFormat formatInput = new SimpleDateFormat("yyMMddHHmmSS");
        DateFormat formatOutput = new SimpleDateFormat("dd.MM.yy HH:mm");

        Date Date = null;
        try {
            Date = formatInput.parse(transactionTime);
        }
        catch (Exception e){
            e.printStackTrace();

        }
        // A null or unparsable transactionTime makes parse throw, which is caught above, so Date
        // stays null and the receipt gets an empty date.
        transactionDate = Date != null ? formatOutput.format(Date) : "";
        Log.d("WKTTRANSAKSI",transactionDate);




        // Tints the print button by multiplying its background with a fixed colour.
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);


        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // Device does not support Bluetooth
            onBluetoothUnsupported();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                onBluetoothDisabled();
            } else {
                onBluetoothEnabled();

                Set<BluetoothDevice> pairedDevices = bluetoothAdapter
                        .getBondedDevices();
                // getBondedDevices can return null, in which case the spinner is left unbuilt
                // here.
                if (null != pairedDevices) {
                    devices.addAll(pairedDevices);
                    updateDeviceSpinner();
                }

            }
            // The dialogs, the printer and the button listeners are created only when an adapter
            // exists.
            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancelling discovery also ends in a DISCOVERY_FINISHED broadcast,
                            // which rebuilds the spinner.
                            bluetoothAdapter.cancelDiscovery();
                        }
                    });

            connectDialog = new ProgressDialog(this);
            connectDialog.setMessage("Connecting...");
            connectDialog.setCancelable(false);

            // Listener calls drive connectDialog and the button states; a failed connection only
            // shows a toast and leaves the controls as they were.
            printer = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnectionFailed(String message) {
                    connectDialog.dismiss();
                    showToast("Gagal menyambungkan");
                }

                @Override
                public void onConnected() {
                    connectDialog.dismiss();
                    onPrinterConnected();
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
                    onPrinterDisconnected();
                }

            });

            // on enable bluetooth button clicked
            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The STATE_ON broadcast handled by the receiver updates the UI and loads the
                    // paired devices once Bluetooth comes on.
                    startActivityForResult(intent, 1000);
                }
            });

            // on connect button clicked
            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles: connects the selected device, or disconnects if the printer is
                    // already connected.
                    connectSelectedDevice();
                }
            });

            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    printReceipt();

                }
            }
            );
        }

        // Registration runs even without an adapter, and any failure is only logged.
        try {
            // register receiver
            IntentFilter filter2 = new IntentFilter();
            filter2.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter2.addAction(BluetoothDevice.ACTION_FOUND);
            filter2.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter2.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter2.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

            registerReceiver(bluetoothReceiver, filter2);
        } catch (Exception e) {
            e.printStackTrace();

        }
        restoreSavedPrinter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
        int id = item.getItemId();
        // Only starts the scan; found devices arrive through the receiver, which clears and
        // refills the list.
        if (id == R.id.action_scan && bluetoothAdapter != null) {
            bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Leaving the screen cancels any scan and drops the printer connection.
        // restoreSavedPrinter runs only from onCreate, so after a pause the connection must be
        // made again with the connect button.
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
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
