/*
 * An Android screen that shows a bill inquiry passed in through intent extras, connects to a
 * Bluetooth printer and prints the inquiry as a text receipt. onCreate reads the extras, formats
 * the transaction time, lists bonded devices, builds the dialogs, the printer with its listener
 * and the button handlers, registers the Bluetooth receiver, and then tries to connect to the
 * saved printer by name. foundDevices and the spinner entries share one order, so a spinner
 * position picks the device in both connect methods. Printer listener callbacks switch the buttons
 * and spinner between connected and disconnected states. A successful print closes the screen, and
 * onPause drops the connection.
 */
package lpi.myboss.Tagihan.MultiFinance.TagihanMultiFinance;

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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import jd.DataSyncHelper;
import jd.DatabaseHelper;
import command.PrinterCommandBuilder;
import fd.PrinterException;
import app.util.TextCipher;
import app.util2.MerchantHelper;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

public class printTagihanTMF extends Activity {

    private Button connectButton;
    private Button enableButton;
    private Button printButton;

    private Spinner deviceSpinner;

    /**
     * Both dialogs are built in onCreate only when a Bluetooth adapter exists. The receiver and
     * the printer listener show and dismiss them.
     */
    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Stays null on a device without a Bluetooth adapter, which is why onPause checks it before
     * disconnecting.
     */
    private BluetoothPrinter printer;

    /**
     * Index i here is spinner entry i, because refreshDeviceList builds the spinner names from
     * this list in order. Replacing or appending to the list without refreshing would make a
     * spinner position select the wrong device.
     */
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();

    SQLiteDatabase database;

    private DataSyncHelper sessionManager;
    DatabaseHelper dbHelper;
    TextView idLabel,nameLabel,periodLabel,billLabel,adminLabel,totalLabel,statusLabel;

    String printerName;
    String storeName,storeAddress;
    String providerName,customerName,customerNumber;
    /**
     * Copied from intent extras in onCreate and printed as given. transactionDate is derived from
     * transactionTime.
     */
    String transactionTime,expiredTime,billingPeriod,billAmount,adminFee,totalPayment,
            transactionDate;

    /**
     * Receive Bluetooth events.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int bluetoothState = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (bluetoothState == BluetoothAdapter.STATE_ON) {
                    onBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        foundDevices = new ArrayList<BluetoothDevice>(bondedDevices);
                        refreshDeviceList();
                    }
                } else if (bluetoothState == BluetoothAdapter.STATE_OFF)
                    onBluetoothDisabled();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // A new scan replaces the list, so the bonded devices shown before drop out of the
                // spinner until discovery reports them again.
                foundDevices = new ArrayList<BluetoothDevice>();
                refreshDeviceList();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();
                refreshDeviceList();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                final BluetoothDevice device = intent.getParcelableExtra(
                        BluetoothDevice.EXTRA_DEVICE);
                // The device is appended with no duplicate check, so a device that is reported
                // twice appears twice in the spinner.
                foundDevices.add(device);
                refreshDeviceList();
                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int bondState = intent.getIntExtra(
                        BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothDevice.ERROR);
                // When bonding completes, the connection goes on with whatever device is selected
                // in the spinner at that moment, unless already connected.
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    if (!printer.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }
    };

    /**
     * Refresh Bluetooth device list in spinner.
     */
    private void refreshDeviceList() {
        final ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this, R.layout.simple_spinner_item,
                        toDeviceNames(foundDevices));
        adapter.setDropDownViewResource(
                R.layout.simple_spinner_dropdown_item);
        // Installing a new adapter and selecting position 0 discards the user's earlier choice
        // each time the list changes.
        deviceSpinner.setAdapter(adapter);
        deviceSpinner.setSelection(0);
    }

    /**
     * Connect printer
     */
    private void connectPrinterByName(String printerName1) {
        // This early return also covers a device without Bluetooth or with Bluetooth off at start,
        // where the list stays empty and printer may be null, so the printer is never touched.
        if (foundDevices == null || foundDevices.size() == 0) {
            showToast("Tidak ada bluetooth printer");
            return;
        }

        Log.d("Printer_jml_p",String.valueOf(deviceSpinner.getCount()));
        // Matches the displayed spinner text, ignoring case. For example, a saved name "rpp02"
        // selects the entry "RPP02". A device that reports no name is listed by its address, so it
        // matches only on that. When no entry matches, the toast fires once, at the last index.
        for (int i = 0; i < deviceSpinner.getCount(); i++) {
            if (!deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(printerName1)){
                if (i == deviceSpinner.getCount() - 1)
                    showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");

                continue;
            }
            // Spinner position i maps straight to foundDevices index i.
            final BluetoothDevice device = foundDevices.get(i);

            deviceSpinner.setSelection(i);

            // An unpaired device is asked to bond, and the connect attempt below still runs right
            // away. The bond-state broadcast later calls connectSelectedDevice a second time if
            // the printer is not connected by then.
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                try {
                    pairDevice(device);
                } catch (Exception e) {
                    showToast("Failed to pair device");
                    return;
                }
            }

            // Acts as a toggle: if a connection already exists, the call disconnects instead of
            // connecting to the matched device.
            try {
                if (!printer.isConnected()) {
                    printer.connect(device);
                } else {
                    printer.disconnect();
                    onDisconnected();
                }
            } catch (PrinterException e) {
                e.printStackTrace();
            }

            // Only the first matching entry is used.
            break;
        }
    }

    /**
     * Used by the Connect button and after a successful bond while not connected. It toggles the
     * connection to the device at the current spinner selection and returns quietly when no
     * devices are listed.
     */
    private void connectSelectedDevice() {
        if (foundDevices == null || foundDevices.size() == 0) {
            return;
        }

        // The spinner position indexes foundDevices directly, which relies on the two having the
        // same order.
        final BluetoothDevice device =
                foundDevices.get(deviceSpinner.getSelectedItemPosition());

        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                pairDevice(device);
            } catch (Exception e) {
                showToast("Failed to pair device");
                return;
            }
        }

        try {
            if (!printer.isConnected()) {
                printer.connect(device);
            } else {
                printer.disconnect();
                onDisconnected();
            }
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    // Pair a device with Android built in mechanism
    private void pairDevice(BluetoothDevice device)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        try {
            // Calls createBond through reflection. Any failure is logged and rethrown, so both
            // callers show "Failed to pair device" and return without trying to connect.
            Class.forName("android.bluetooth.BluetoothDevice").
                    getMethod("createBond").
                    invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Names come out in list order. A device that reports no name is listed by its address at its
     * position.
     */
    private String[] toDeviceNames(ArrayList<BluetoothDevice> foundDevices) {
        if (foundDevices == null)
            return new String[0];

        final String[] deviceNames = new String[foundDevices.size()];
        final Iterator<BluetoothDevice> iter = foundDevices.iterator();
        int pointer = 0;
        while (iter.hasNext()) {
            BluetoothDevice device = iter.next();
            deviceNames[pointer++] = device.getName() != null ? device.getName() : device.getAddress();
        }

        return deviceNames;
    }

    private void loadSavedPrinter() {
        printerName = "TEST";
        // The stored name replaces the "TEST" assigned just before.
        printerName = MerchantHelper.getDatabaseString(this, "printer");

        // A stored name of "TEST" only gets a prefix and triggers no connection. Any other name is
        // looked up among the listed devices. This runs last in onCreate, after the spinner and
        // printer are set up.
        if(printerName.equals("TEST"))
            printerName = "TEST " + printerName;
        else
            connectPrinterByName(printerName);

        Log.d("NMPRINT",printerName);
    }

    /**
     * Print receipt.
     */
    private void printReceipt() {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress, providerName = this.providerName;

        byte[] dataToSend;
        int lengthStoreName, lengthStoreAddress;

        // Lengths are taken before padding, and the address length decides whether it fits on one
        // line.
        lengthStoreName = storeName.length();
        lengthStoreAddress = storeAddress.length();

        String space = "";
        int total_space = 0, len_space_iterator = 0;

        // Centres the text in 42 columns with (42 - length) / 2 leading spaces. For example, a
        // 20-character name gets 11 spaces. A 42-character name gets none.
        if (providerName.length() < 43) {
            total_space = (42 - providerName.length())/2;
            while(len_space_iterator < total_space){
                space += " ";
                len_space_iterator++;
            }
            providerName = space + providerName;
        }

        if (lengthStoreName < 43) {
            total_space = (42 - lengthStoreName)/2;
            space = ""; len_space_iterator = 0;
            while(len_space_iterator < total_space){
                space += " ";
                len_space_iterator++;
            }
            storeName = space + storeName;
        }

        // An address of 43 characters or more is split after the 42nd character. Each part is
        // centred on its own line. For example, 50 characters give a first line of 42 with no
        // padding and a second line of 8 with (42 - 8) / 2 = 17 spaces. A second part longer than
        // 42 is not split again.
        if (lengthStoreAddress < 43) {
            total_space = (42 - lengthStoreAddress)/2;
            space = ""; len_space_iterator = 0;
            while(len_space_iterator < total_space){
                space += " ";
                len_space_iterator++;
            }
            storeAddress = space + storeAddress;
        } else {
            String storeAddress_1 = storeAddress.substring(0, 42) ;
            String storeAddress_2 = storeAddress.substring(42, lengthStoreAddress);

            lengthStoreAddress = storeAddress_1.length();
            total_space = (42 - lengthStoreAddress)/2;
            space = ""; len_space_iterator = 0;
            while(len_space_iterator < total_space){
                space += " ";
                len_space_iterator++;
            }
            storeAddress_1 = space + storeAddress_1;

            lengthStoreAddress = storeAddress_2.length();
            total_space = (42 - lengthStoreAddress)/2;
            space = ""; len_space_iterator = 0;
            while(len_space_iterator < total_space){
                space += " ";
                len_space_iterator++;
            }
            storeAddress_2 = space + storeAddress_2;

            storeAddress = storeAddress_1 + "\n" + storeAddress_2;
        }

        long timeStamp = System.currentTimeMillis();

        // The receipt is built as one newline-separated string in a fixed order: header, store
        // lines, date, title, provider, bill fields, then a closing note.
        String lastPrint =
                "\n          LOKET PINTAR INDONESIA          \n" +
                        storeName + "\n" +
                        storeAddress + "\n";

            lastPrint += "==========================================\n" +
                    "Tanggal :                   " + transactionDate + "\n" +
                    "\n" +
                    "             INQUIRY TAGIHAN\n"+
                    providerName + "\n";

        lastPrint += "\n";

        // Bill values come straight from the extras with no formatting. The penalty line always
        // prints with an empty amount.
        lastPrint += "No Pelanggan   : "+customerNumber+"\n"
                + "Nama Pelanggan : "+customerName+"\n"
                + "Periode        : "+billingPeriod+"\n"
                + "Tagihan        : Rp. "+ billAmount+"\n"
                + "Penalti        : Rp.  "+"\n"
                + "Admin Bank     : Rp. "+adminFee+"\n"
                + "Total Bayar    : Rp. "+totalPayment+"\n"
                + "Status         : Belum Dibayar"+"\n"
                + "\n"
                + "     Nilai tagihan ini dapat berubah\n sewaktu-waktu sesuai kebijakan provider\n" ;

        // These four bytes are passed unchanged to TextCipher.encrypt along with the receipt text.
        byte infoSeparator     = 1;
        byte theOtherSeparator = 0x30;
        byte whiteSpace        = 0x1a;
        byte encryptionKey     = 0;

        byte[] dataEncrypted = TextCipher
                .encrypt(lastPrint, infoSeparator, theOtherSeparator,
                        whiteSpace, encryptionKey);

        // dataToSend is a same-length copy of the encrypted bytes.
        dataToSend = new byte[dataEncrypted.length];
        System.arraycopy(dataEncrypted, 0, dataToSend, 0,
                dataEncrypted.length);

        // The whole buffer, from offset 0 to its full length, is wrapped by PrinterCommandBuilder
        // with command byte 0x44 before it is sent.
        sendToPrinter(PrinterCommandBuilder.build((byte) 0x44, dataToSend, 0,
                dataToSend.length));

    }

    private void sendToPrinter(byte[] dataToSend) {
        try {
            // finish runs only when print returns without throwing, so the screen closes after one
            // successful print. A failure leaves the screen open with a toast.
            printer.print(dataToSend);
            finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

    /**
     * Reached through the printer listener. Print is enabled and the device choice is locked while
     * a connection is open.
     */
    private void onConnected() {
        showToast("Connected");
        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Called by the printer listener and also directly after the connect methods disconnect.
     */
    private void onDisconnected() {
        showToast("Disconnected");
        connectButton.setText("Connect");
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    /**
     * Runs at start when Bluetooth is already on, and from the receiver when it turns on.
     */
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
     * Only disables controls. Because the adapter is null, onCreate attaches no click handlers and
     * builds no printer.
     */
    private void onBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");
        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    private void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Set content view and bind with view elements.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.tagihan_listrik_printer_inquiry);

        // Both helpers are opened here and closed in onDestroy.
        dbHelper = new DatabaseHelper(this);
        sessionManager=new DataSyncHelper(printTagihanTMF.this);
        sessionManager.open();
        database = dbHelper.getReadableDatabase();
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
        providerName = getIntent().getStringExtra("provider_name");

        connectButton = (Button) findViewById(R.id.btn_connect);
        enableButton = (Button) findViewById(R.id.btn_enable);
        printButton = (Button) findViewById(R.id.print_struk);
        deviceSpinner = (Spinner) findViewById(R.id.sp_device);

        idLabel = (TextView) findViewById(R.id.tv_id_pelanggan);
        nameLabel = (TextView) findViewById(R.id.tv_nama_pelanggan);
        periodLabel = (TextView) findViewById(R.id.tv_periode_pelanggan);
        billLabel = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
        adminLabel = (TextView) findViewById(R.id.tv_admin_pelanggan);
        totalLabel = (TextView) findViewById(R.id.tv_total_bayar);
        statusLabel = (TextView) findViewById(R.id.tv_status);

        idLabel.setText(customerNumber);
        nameLabel.setText(customerName);
        periodLabel.setText(billingPeriod);
        billLabel.setText("Rp. "+billAmount);
        adminLabel.setText("Rp. "+adminFee);
        totalLabel.setText("Rp. "+totalPayment);
        statusLabel.setText("INQUIRY");

        // transactionTime arrives in yyMMddHHmmSS form and is shown on the receipt as dd.MM.yy
        // HH:mm. If parsing fails, formattedTime stays null and the date is left blank.
        DateFormat df = new SimpleDateFormat("yyMMddHHmmSS");
        // formattedTime stays null when parsing fails, including when the extra is missing.
        Date formattedTime = null;
        try {
            formattedTime = df.parse(transactionTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DateFormat df3 = new SimpleDateFormat("dd.MM.yy HH:mm");
        transactionDate = formattedTime != null ? df3.format(formattedTime) : "";
        Log.d("WKTTRANSAKSI",transactionDate);

        // Tints the print button background by multiplying it with the given ARGB colour.
        printButton.getBackground().setColorFilter(0xffdb09aa,
                PorterDuff.Mode.MULTIPLY);

        bluetoothAdapter =
                bluetoothAdapter.getDefaultAdapter();
        // A null adapter skips everything below, including the dialogs, printer and click
        // handlers.
        if (bluetoothAdapter == null) {
            onBluetoothUnsupported();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                onBluetoothDisabled();
            } else {
                onBluetoothEnabled();

                final Set<BluetoothDevice> pairedDevices =
                        bluetoothAdapter.getBondedDevices();
                if (pairedDevices != null) {
                    // Added to the list, which is empty at this point, so the spinner opens with
                    // the bonded devices in set iteration order.
                    foundDevices.addAll(pairedDevices);
                    refreshDeviceList();
                }
            }

            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            // Cancelling closes the dialog and stops discovery. The discovery-finished broadcast
            // then refreshes the spinner again.
            scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    "Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            bluetoothAdapter.cancelDiscovery();
                        }
                    });

            connectDialog = new ProgressDialog(this);
            connectDialog.setMessage("Connecting...");
            connectDialog.setCancelable(false);

            // The listener forwards connection events to the progress dialog and to this
            // activity's onConnected and onDisconnected.
            printer =
                    new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                        @Override
                        public void onConnectionFailed(String address) {
                            connectDialog.dismiss();
                            showToast("Gagal menyambungkan");
                        }

                        @Override
                        public void onConnected() {
                            connectDialog.dismiss();
                            printTagihanTMF.this.onConnected();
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
                            printTagihanTMF.this.onDisconnected();
                        }
                    });

            enableButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Asks the system to turn Bluetooth on. The actual change is picked up by the
                    // receiver's ACTION_STATE_CHANGED branch, which updates the buttons and lists
                    // the bonded devices.
                    Intent enableBtIntent = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1000);
                }
            });

            connectButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    connectSelectedDevice();
                }
            });

            printButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    printReceipt();
                }
            });
        }

        try {
            // Registered even without an adapter, because onDestroy always unregisters it.
            // Registration errors are only logged.
            IntentFilter filterFound = new IntentFilter();
            filterFound.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filterFound.addAction(BluetoothDevice.ACTION_FOUND);
            filterFound.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filterFound.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filterFound.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, filterFound);
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadSavedPrinter();
    }

    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered first so no Bluetooth event reaches views or helpers during
        // teardown.
        unregisterReceiver(bluetoothReceiver);
        sessionManager.close();
        dbHelper.close();
        super.onDestroy();
    }

    /**
     * Handle action bar item clicks. Here the user action is scan printers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Without an adapter the scan item does nothing.
        if (id == R.id.action_scan && bluetoothAdapter != null) {
            // Results arrive through bluetoothReceiver. The start of discovery replaces
            // foundDevices, and the spinner is refreshed at its start, on each find and at its end.
            bluetoothAdapter.startDiscovery();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Leaving the screen stops any scan and closes the printer connection. Disconnect errors
        // are only logged, so the pause always completes.
        if (bluetoothAdapter != null &&
                bluetoothAdapter.isDiscovering())
            bluetoothAdapter.cancelDiscovery();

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
