/*
 * Shows a Speedy bill inquiry that arrives through Intent extras and prints it as a receipt on a
 * Bluetooth printer. onCreate reads the extras, fills the views and formats the transaction time.
 * When an adapter exists, it lists bonded devices in a spinner and wires the enable, connect and
 * print buttons to a BluetoothPrinter, whose listener drives the connecting dialog and button
 * states. A broadcast receiver keeps the shared devices list and the spinner in step during
 * discovery and connects once pairing ends, and loadSavedPrinter then tries to connect the printer
 * stored in MerchantHelper. Printing builds a 42-column text receipt, encodes it, sends it and
 * closes the activity, while pausing cancels discovery and disconnects.
 */
package lpi.myboss.Tagihan.Speedy;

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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import jd.DataSyncHelper;
import jd.DatabaseHelper;
import command.PrinterCommandBuilder;
import fd.PrinterException;
import app.util.TextCipher;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

import app.util2.MerchantHelper;

public class printTagihanSpeedy extends Activity {
    private static final String TAG = "NMPRINT";
    /**
     * Opened in onCreate and closed in onDestroy, together with dbHelper.
     */
    private DataSyncHelper sessionHelper;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    String storeName;
    String storeAddress;
    /**
     * Raw time from the extras; transactionDate holds the "dd.MM.yy HH:mm" form printed on the
     * receipt.
     */
    String transactionTime;
    String transactionDate;
    String expiredTime;
    String billAmount;
    String adminFee;
    String totalPayment;
    String customerName;
    /**
     * Name read from MerchantHelper under "printer"; the value "TEST" means no printer is
     * auto-selected.
     */
    String printerName;
    String billingPeriod;
    String customerNumber;

    TextView customerIdView, customerNameView, periodView;
    TextView billView, adminFeeView, totalView, statusView;

    private Button connectButton;
    private Button enableButton;
    private Button printButton;
    private Spinner deviceSpinner;

    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothPrinter bluetoothPrinter;
    /**
     * Spinner position i always refers to devices.get(i), because every spinner rebuild reads
     * names from this list in order.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tagihan_listrik_printer_inquiry);

        dbHelper = new DatabaseHelper(this);
        sessionHelper = new DataSyncHelper(this);
        sessionHelper.open();
        database = dbHelper.getReadableDatabase();

        // storeName and storeAddress are measured with length() in printReceipt, so both extras
        // must be present before the print button is used.
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");

        transactionTime = getIntent().getStringExtra("inquiry_transactiontime");
        expiredTime = getIntent().getStringExtra("inquiry_expired");
        billAmount = getIntent().getStringExtra("listrik_pasca_nominal");
        adminFee = getIntent().getStringExtra("listrik_pasca_adminfee");
        totalPayment = getIntent().getStringExtra("new_total_bayar");
        customerName = getIntent().getStringExtra("listrik_pasca_accname");
        billingPeriod = getIntent().getStringExtra("listrik_pasca_billingperiod");
        customerNumber = getIntent().getStringExtra("listrik_pasca_accnumber1");

        connectButton = (Button) findViewById(R.id.btn_connect);
        enableButton = (Button) findViewById(R.id.btn_enable);
        printButton = (Button) findViewById(R.id.print_struk);
        deviceSpinner = (Spinner) findViewById(R.id.sp_device);

        customerIdView = (TextView) findViewById(R.id.tv_id_pelanggan);
        customerNameView = (TextView) findViewById(R.id.tv_nama_pelanggan);
        periodView = (TextView) findViewById(R.id.tv_periode_pelanggan);
        billView = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
        adminFeeView = (TextView) findViewById(R.id.tv_admin_pelanggan);
        totalView = (TextView) findViewById(R.id.tv_total_bayar);
        statusView = (TextView) findViewById(R.id.tv_status);

        // The same "Rp. " prefix is used on the printed receipt, so the screen and the paper show
        // matching amounts.
        customerIdView.setText(customerNumber);
        customerNameView.setText(customerName);
        periodView.setText(billingPeriod);
        billView.setText("Rp. " + billAmount);
        adminFeeView.setText("Rp. " + adminFee);
        totalView.setText("Rp. " + totalPayment);
        statusView.setText("INQUIRY");

        DateFormat df = new SimpleDateFormat("yyMMddHHmmSS");
        Date finaldate = null;

        // A missing or unparseable time is only logged and finaldate stays null, so
        // transactionDate becomes an empty string and the receipt's date line is blank.
        try {
            finaldate = df.parse(transactionTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SimpleDateFormat newDateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
        transactionDate = finaldate != null ? newDateFormat.format(finaldate) : "";
        Log.d("WKTTRANSAKSI", transactionDate);

        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter the whole else branch is skipped, so the dialogs, bluetoothPrinter and
        // button listeners are never created; the receiver registration and loadSavedPrinter below
        // still run.
        if (bluetoothAdapter == null) {
            showBluetoothUnsupported();
        } else {
            // When Bluetooth is off the spinner stays empty here, and the STATE_ON broadcast fills
            // it later.
            if (!bluetoothAdapter.isEnabled()) {
                showBluetoothDisabled();
            } else {
                showBluetoothEnabled();
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                if (pairedDevices != null) {
                    // Bonded devices are appended in the set's iteration order, which fixes the
                    // spinner order.
                    devices.addAll(pairedDevices);
                    updateDeviceSpinner();
                }
            }
            // The dialog is not cancelable, so it closes only through this Cancel button, which
            // also stops discovery, or through ACTION_DISCOVERY_FINISHED.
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

            // connectDialog is shown when connecting starts and dismissed on success, failure or
            // cancel, while showConnected and showDisconnected switch the button text and enable
            // or disable printing.
            bluetoothPrinter = new BluetoothPrinter(
                    new BluetoothPrinter.PrinterListener() {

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

            enableButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Asks the user to turn Bluetooth on; once it is on, the ACTION_STATE_CHANGED
                    // broadcast with STATE_ON shows the connect controls and lists bonded devices.
                    Intent enableBluetooth = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, 1000);
                }
            });

            connectButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Acts as a toggle: it connects when no printer is connected and disconnects
                    // otherwise.
                    connectSelectedPrinter();
                }
            });

            printButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    printReceipt();
                }
            });
        }

        // The receiver registered here is unregistered in onDestroy.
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

        // Runs last so that, when Bluetooth is already on, the spinner already holds the bonded
        // devices it searches by name.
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
        sessionHelper.close();
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Starting discovery triggers ACTION_DISCOVERY_STARTED, which clears the device list
        // before found devices are added back.
        if (id == R.id.action_scan && bluetoothAdapter != null) {
            bluetoothAdapter.startDiscovery();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A new adapter is built on every call and position 0 is selected, so each rebuild during
     * discovery moves the selection back to the first entry.
     */
    private void updateDeviceSpinner() {

        ArrayAdapter<String> deviceAdapter = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_item, getDeviceNames(devices));
        deviceAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        deviceSpinner.setAdapter(deviceAdapter);
        deviceSpinner.setSelection(0);
    }

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);

                if (state == BluetoothAdapter.STATE_ON) {
                    showBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        // The list is replaced rather than appended to, so turning Bluetooth off
                        // and on again does not list bonded devices twice.
                        devices = new ArrayList<BluetoothDevice>(bondedDevices);
                        updateDeviceSpinner();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    showBluetoothDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Spinner positions index straight into this list. After this reset the spinner
                // is rebuilt from it at once.
                devices = new ArrayList<BluetoothDevice>();
                updateDeviceSpinner();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // The spinner is rebuilt once more from every device found during the scan.
                scanDialog.dismiss();

                updateDeviceSpinner();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Each found device is appended with no check for an existing entry, so a device
                // reported twice appears twice in the spinner.
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                devices.add(device);
                updateDeviceSpinner();
                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent
                        .getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);

                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    // Pairing started by createBond finishes here, and the selected printer is
                    // then connected. This is skipped while a printer is already connected,
                    // because connectSelectedPrinter would disconnect it instead.
                    if (!bluetoothPrinter.isConnected()) {
                        connectSelectedPrinter();
                    }
                }
            }
        }
    };

    /**
     * The device is taken at the spinner's selected position, and an empty list returns early. An
     * unbonded device first has pairing started through createBond, and the code then goes
     * straight on to the connect attempt. If the reflective call fails, a toast is shown and
     * nothing else happens. A printer that is already connected is disconnected instead.
     */
    private void connectSelectedPrinter() {

        if (devices == null || devices.size() == 0) {
            return;
        }

        BluetoothDevice selectedDevice = devices
                .get(deviceSpinner.getSelectedItemPosition());

        if (selectedDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                createBond(selectedDevice);
            } catch (Exception e) {
                showToast("Failed to pair device");
                return;
            }
        }

        try {
            if (!bluetoothPrinter.isConnected()) {
                bluetoothPrinter.connect(selectedDevice);
            } else {
                bluetoothPrinter.disconnect();
                showDisconnected();
            }
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like connectSelectedPrinter, but picks the device whose spinner label matches
     * printerName ignoring case. Labels are names, or addresses where the name is null, so a saved
     * "printer01" matches the label "PRINTER01". Because spinner and list share order, index i is
     * used for both. The loop stops at the first match.
     */
    private void selectPrinterByName(String printerName){

        if (devices == null || devices.size() == 0) {
            showToast("Tidak ada bluetooth printer");
            return;
        }
        Log.d("Printer_jml_p",String.valueOf(deviceSpinner.getCount()));
        for (int i=0; i < deviceSpinner.getCount(); i++){
            if (deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(printerName)){
                BluetoothDevice selectedDevice = devices
                        .get(i);
                deviceSpinner.setSelection(i);
                if (selectedDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                    try {
                        createBond(selectedDevice);
                    } catch (Exception e) {
                        showToast("Failed to pair device");
                        break;
                    }
                }

                try {
                    if (!bluetoothPrinter.isConnected()) {
                        bluetoothPrinter.connect(selectedDevice);
                    } else {
                        bluetoothPrinter.disconnect();
                        showDisconnected();
                    }
                } catch (PrinterException e) {
                    e.printStackTrace();
                }

                break;
            } else {
                // The not-found toast fires only when the last entry fails to match, so it shows
                // once, after every label has been checked.
                if (i == deviceSpinner.getCount()-1) {
                    showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Discovery is cancelled and the printer is disconnected whenever the activity pauses;
        // after it comes back the user must press Connect again, since loadSavedPrinter runs only
        // from onCreate.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        if (bluetoothPrinter != null) {
            try {
                bluetoothPrinter.disconnect();
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }

        super.onPause();
    }

    // Pairs with the device through the createBond method, looked up by reflection.
    private void createBond(BluetoothDevice device)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        try {
            // The method is looked up on BluetoothDevice by name and invoked on the given device;
            // any failure is logged and rethrown, so callers can show "Failed to pair device".
            Class<?> cl = Class.forName("android.bluetooth.BluetoothDevice");
            Method createBondMethod = cl.getMethod("createBond");
            createBondMethod.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * A device with a null name is shown by its address, a null list yields an empty array, and
     * index i in the result matches index i in devices.
     */
    private String[] getDeviceNames(ArrayList<BluetoothDevice> devices) {
        String[] deviceNames = new String[0];
        if (devices == null) {
            return deviceNames;
        }

        deviceNames = new String[devices.size()];
        for (int i = 0; i < deviceNames.length; i++) {
            deviceNames[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }
        return deviceNames;
    }

    /**
     * When the stored value is "TEST" the name is only logged; any other value is passed to
     * selectPrinterByName, which selects and connects that printer.
     */
    private void loadSavedPrinter(){
        printerName = "TEST";
        printerName = MerchantHelper.getDatabaseString(this, "printer");
        String logText;
        if (printerName.equals("TEST")){
            logText = "TEST " + printerName;
        } else {
            selectPrinterByName(printerName);
            logText = printerName;
        }
        Log.d(TAG, logText);
    }

    private void printReceipt() {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress;

        // Centre the store name and address on a 42-column receipt line
        int toko = storeName.length();
        int tokolen = storeAddress.length();
        int offset = 42;
        int kiri = offset-toko;
        String spacekiri = "";
        for(int i=0; i < kiri/2; i++){
            spacekiri = spacekiri + " ";
        }
        storeName = spacekiri + storeName;

        String alamat = "";
        String space = "";
        // A long address is cut into two lines: the first 42 characters with no padding, then the
        // rest centred. For 50 characters the second part has 8, giving (42 - 8) / 2 = 17 spaces.
        // The rest is not split again, so a part over 42 characters gets no padding.
        if (storeAddress.length() > 42) {
            String storeadd1 = storeAddress.substring(0, 42);
            String storeadd2 = storeAddress.substring(42, tokolen);
            int stradd1 = storeadd1.length();
            int stradd2 = storeadd2.length();

            int kiriadd1 = offset - stradd1;
            int kiriadd2 = offset - stradd2;

            String space1 = "";
            String space2 = "";

            for(int j=0; j < kiriadd1/2; j++){
                space1 = space1 + " ";
            }
            String add1 = space1 + storeadd1;

            for(int k=0; k < kiriadd2/2; k++){
                space2 = space2 + " ";
            }
            String add2 = space2 + storeadd2;

            alamat = add1 + "\n" + add2;
        } else {
            // For a 30-character address, (42 - 30) / 2 = 6 spaces are prepended.
            int kiriadd = offset - tokolen;
            for(int j = 0; j < kiriadd/2; j++){
                space = space + " ";
            }
            alamat = space + storeAddress;
        }

        storeAddress = alamat;

        System.currentTimeMillis();
        // The header holds a fixed title line, the centred store name and address, a rule of 42
        // equals signs, the formatted date and the receipt title.
        String Header =    "\n          LOKET PINTAR INDONESIA          \n"+
                storeName+"\n"+
                storeAddress+
                "\n==========================================\n"+
                "Tanggal :                   " +
                transactionDate+
                "\n\n          INQUIRY TAGIHAN SPEEDY\n" + "\n";



        // Labels are padded to line the values up in one column, and the status is always printed
        // as "Belum Dibayar" because this receipt records an inquiry, not a payment.
        String details = "No Pelanggan  : "+ customerNumber +
                "\nNama Pelanggan : "+ customerName +
                "\nPeriode        : "+ billingPeriod +
                "\nTagihan        : " + "Rp. "+ billAmount + "\n"+

                "Penalti        : " + "Rp.  " + "\n" +
                "Admin Bank     : "+ "Rp. "+ adminFee + "\n" +
                "Total Bayar    : " +"Rp. "+ totalPayment + "\n" +
                "Status         : " + "Belum Dibayar" + "\n" +
                "\n     Nilai tagihan ini dapat berubah\n sewaktu-waktu sesuai kebijakan provider\n";

        // Header and details are encoded together by TextCipher.encrypt with these byte arguments
        // and copied into an array of the same length. The whole range from 0 to its length is
        // then wrapped by PrinterCommandBuilder.build before sending.
        byte[] txt = TextCipher.encrypt(Header+details, (byte)1, (byte)48, (byte)26, (byte)0);
        byte[] printInque = new byte[txt.length];
        System.arraycopy(txt, 0, printInque, 0, txt.length);
        int xx = printInque.length;
        sendToPrinter(PrinterCommandBuilder.build((byte)68, printInque, 0, xx));

    }

    /**
     * A successful print closes the activity with finish(); on PrinterException a toast is shown
     * and the screen stays open, so the user can try again.
     */
    private void sendToPrinter(byte[] bytesToPrint) {
        try {
            bluetoothPrinter.print(bytesToPrint);
            finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

    /**
     * The spinner is disabled while connected, so the selected device cannot change until the
     * printer is disconnected.
     */
    private void showConnected() {
        showToast("Connected");
        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Hides the connect controls and shows only the enable button until Bluetooth turns on.
     */
    private void showBluetoothDisabled() {
        showToast("Bluetooth disabled");
        enableButton.setVisibility(Button.VISIBLE);
        connectButton.setVisibility(Button.GONE);
        deviceSpinner.setVisibility(Spinner.GONE);
    }

    private void showDisconnected() {
        showToast("Disconnected");
        connectButton.setText("Connect");
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    private void showBluetoothEnabled() {
        showToast("Bluetooth enabled");
        enableButton.setVisibility(Button.GONE);
        connectButton.setVisibility(Button.VISIBLE);
        deviceSpinner.setVisibility(Spinner.VISIBLE);
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only disables the controls; the enable button keeps whatever visibility the layout gives it.
     */
    private void showBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");

        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }
}
