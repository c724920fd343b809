/*
 * Shows a merchant-to-merchant transfer receipt built from Intent extras and lets the user share
 * it as text or print it on a Bluetooth printer. On creation it lists bonded devices in a spinner,
 * registers a receiver for adapter state, discovery and bonding broadcasts, and tries to connect
 * to a printer name stored through MerchantHelper. foundDevices and the spinner adapter are
 * rebuilt together, so spinner position i always refers to foundDevices index i. Printing lays out
 * a 42-column text receipt, passes it through TextCipher and PrinterCommandBuilder, and sends it
 * over the BluetoothPrinter connection, closing the activity on success. onPause disconnects the
 * printer, and onDestroy unregisters the receiver and closes both helpers.
 */
package lpi.myboss.Transfer.MerchantToMerchant;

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
import java.util.ArrayList;
import java.util.Set;

import command.PrinterCommandBuilder;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import app.util.TextCipher;

import fd.PrinterException;

import app.util2.MerchantHelper;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;

import lpi.myboss.R;

/**
 * Receipt values are read once in onCreate and kept in fields, because both the share button and
 * printReceipt build their text from them.
 */
public class PrintM2M extends Activity {

    /**
     * Holds the string stored under the key "printer" and is matched case-insensitively against
     * spinner entries, which show a device name or, for unnamed devices, the address.
     */
    String printerAddress;
    private Button connectButton;
    private Button enableButton;
    private Button printButton;
    private Spinner deviceSpinner;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    String amount, senderName, senderPhone, receiverName, receiverPhone;
    TextView phoneText, nominalText, nameText;
    /**
     * Expected to be "yes" or "no"; it chooses whether the printed header carries the (COPY) line.
     */
    String copyFlag;
    private Button shareButton;
    MerchantHelper shareHelper;
    String storeName, storeAddress, transactionTime;
    /**
     * Holds only the header part of the receipt; printReceipt rebuilds it on each call and appends
     * the body separately.
     */
    String receiptText;
    private BluetoothAdapter bluetoothAdapter;
    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;
    /**
     * Created only when a Bluetooth adapter exists, so it stays null on devices without one, which
     * is why onPause checks it.
     */
    private BluetoothPrinter printerConnection;
    private DataSyncHelper printHelper;
    /**
     * Backing list for the spinner; getDeviceNames keeps its order, so an entry's spinner position
     * is its index here.
     */
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();

    // Select BluetoothDevice in Spinner then pair and connect to it
    private void selectAndConnect(String printerName) {

        // With no devices listed, only a toast is shown and the spinner and printer connection are
        // not touched.
        if (foundDevices == null || foundDevices.size() == 0) {
            showToast("Tidak ada bluetooth printer");
        } else {
            Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));
            // Walks the spinner's displayed texts rather than foundDevices, then uses the same
            // index to fetch the device, relying on the two staying aligned.
            for(int i = 0; i < deviceSpinner.getCount(); i++) {
                if (deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(printerName)) {
                    // printer found
                    BluetoothDevice selectedDevice = foundDevices.get(i);
                    int pos = i;
                    // Selecting the match means a later connectSelectedDevice, such as the one run
                    // when bonding completes, acts on this same device.
                    deviceSpinner.setSelection(pos);

                    // For an unbonded device, pairing is started and a connect is still attempted
                    // right away. When the bond completes, the receiver calls
                    // connectSelectedDevice again, unless the printer is connected by then.
                    if (selectedDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                        try {
                            pairDevice(selectedDevice);
                        }catch (Exception e1){
                            showToast("Failed to pair device");
                            return;
                        }
                    }
                    try {
                        // Acts as a toggle: if a connection is already open, the call disconnects
                        // instead of connecting.
                        if (!printerConnection.isConnected()) {
                            printerConnection.connect(selectedDevice);
                        } else {
                            printerConnection.disconnect();
                            showDisconnected();
                        }
                    } catch (PrinterException e) {
                        e.printStackTrace();
                    }
                    // Stops at the first matching entry, so duplicate names connect to the
                    // earliest one.
                    return;
                } else {
                    // The not-found toast fires only when the last entry fails to match. With
                    // three entries and a match at index 1 the loop returns first and no toast
                    // appears; with no match it appears once, at i = 2.
                    if(i == deviceSpinner.getCount() - 1) {
                        showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                    }
                }

            }

        }

    }

    /**
     * Connects to or disconnects from the spinner's current selection. It is run by the connect
     * button and by the receiver when a bond completes.
     */
    private void connectSelectedDevice() {
        if (foundDevices == null || foundDevices.size() == 0) {
            return;
        }
        int selectedIndex = deviceSpinner.getSelectedItemPosition();
        BluetoothDevice selectedDevice = foundDevices.get(selectedIndex);
        // Pairing is only requested here; the connect below still runs at once, and a failed
        // pairing call returns before any connect attempt.
        if (selectedDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                pairDevice(selectedDevice);
            }catch (Exception e){showToast("Failed to pair device");return;}
        }
        try {
            if (!printerConnection.isConnected()) {
                printerConnection.connect(selectedDevice);
            } else {
                printerConnection.disconnect();
                showDisconnected();
            }
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Calls createBond on the device through reflection. Bonding finishes asynchronously and is
     * reported through ACTION_BOND_STATE_CHANGED. Any exception is logged and rethrown so callers
     * can show their toast and stop.
     */
    private void pairDevice(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond").invoke(device);
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * A null list gives an empty array, so the spinner simply shows no entries.
     */
    private String[] getDeviceNames(ArrayList<BluetoothDevice> devices) {
        if (devices == null) {
            return new String[0];
        }
        String[] names = new String[devices.size()];
        for (int i = 0, l = names.length; i < l; i++) {
            // Falls back to the hardware address when a device reports no name, so such devices
            // still get a matchable spinner label.
            names[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }
        return names;
    }

    /**
     * Replaces the whole adapter and resets the selection to the first entry on every call, so a
     * choice made in the spinner is lost each time the list changes, for example when discovery
     * finds another device.
     */
    private void updateDeviceList() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.simple_spinner_item, getDeviceNames(foundDevices));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(adapter);
        deviceSpinner.setSelection(0);
    }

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
                        // Replaces the list rather than adding to it, so entries found by
                        // discovery are dropped when Bluetooth is turned back on.
                        foundDevices = new ArrayList<BluetoothDevice>(bondedDevices);
                        updateDeviceList();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    showBluetoothDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Discovery starts a fresh list, so bonded devices added at startup drop out
                // unless they are found again. updateDeviceList rebuilds the spinner at once and as
                // each device is found.
                foundDevices = new ArrayList<BluetoothDevice>();
                updateDeviceList();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();
                updateDeviceList();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Devices are appended with no duplicate check, so a device reported twice appears
                // twice in the spinner.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                foundDevices.add(device);
                updateDeviceList();
                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Only the BOND_BONDED state is handled; other bond states, including a failed
                // bond, are ignored here.
                if (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
                        == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    // Any device reaching BOND_BONDED while no printer is connected triggers a
                    // connect on the spinner's current selection, not necessarily the device that
                    // just bonded.
                    if (!printerConnection.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is requested only for its side effect; the returned object is not kept.
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.m2m_printer);

        shareHelper = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        printHelper = new DataSyncHelper(PrintM2M.this);
        // Opened here and closed in onDestroy, so its lifetime matches the activity's.
        printHelper.open();
        database = dbHelper.getReadableDatabase();

        // Extras that the caller does not supply come back as null.
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        senderPhone = getIntent().getStringExtra("iNoHpPengirim");
        receiverPhone = getIntent().getStringExtra("iNoHpPenerima");
        senderName = getIntent().getStringExtra("nama_pengirim");
        receiverName = getIntent().getStringExtra("nama_penerima");
        amount = getIntent().getStringExtra("nominal");
        transactionTime = getIntent().getStringExtra("wkt_transaksi_proses");

        copyFlag = getIntent().getStringExtra("copy");
        Log.d("NOHP_print", senderPhone + " - " + receiverPhone);
        connectButton = (Button) findViewById(R.id.btn_connect);
        enableButton = (Button) findViewById(R.id.btn_enable);
        printButton = (Button) findViewById(R.id.print_struk);
        deviceSpinner = (Spinner) findViewById(R.id.sp_device);
        shareButton = (Button) findViewById(R.id.share);
        shareButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        phoneText = (TextView) findViewById(R.id.nohp);
        nominalText = (TextView) findViewById(R.id.nominal);
        nameText = (TextView) findViewById(R.id.nama);

        // The screen shows only the receiver's phone, the amount and the receiver's name; sender
        // details appear only in the shared and printed text.
        phoneText.setText(receiverPhone);
        nominalText.setText(amount);
        nameText.setText(receiverName);

        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter no click listeners are set and printerConnection stays null;
        // showUnsupported disables connect, print and the spinner.
        if (bluetoothAdapter == null) {
            showUnsupported();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                showBluetoothDisabled(); // Show enable button
            } else {
                showBluetoothEnabled(); // Show connect button
                // Find already paired devices
                Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                // Already-paired devices are listed at startup when Bluetooth is on, and by the
                // receiver when it is turned on later.
                if (bondedDevices != null) {
                    // Adds to the list, which is still empty at this point, so the spinner starts
                    // with just the bonded devices.
                    foundDevices.addAll(bondedDevices);
                    updateDeviceList();
                }
            }

            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            // The cancel button both dismisses the dialog and stops discovery; the
            // DISCOVERY_FINISHED broadcast that follows dismisses it again and refreshes the
            // spinner.
            scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            bluetoothAdapter.cancelDiscovery();
                        }
                    });

            connectDialog = new ProgressDialog(this);
            connectDialog.setMessage("Connecting...");
            connectDialog.setCancelable(false);

            // The listener only drives the progress dialog and button state. A failed connection
            // dismisses the dialog with a toast, a cancelled one just dismisses it.
            printerConnection = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnectionFailed(String message) {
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
                    // The dialog cannot be cancelled by the user, so only the listener's
                    // connected, failed or cancelled callbacks close it.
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

            // Set up View.OnClickListeners
            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Whether the user agrees is not read from the result; the receiver's
                    // ACTION_STATE_CHANGED branch updates the buttons when Bluetooth turns on.
                    startActivityForResult(enableIntent, 1000);
                }
            });

            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectSelectedDevice();
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the screen, the shared text includes sender details, store name and
                    // transaction time, each on its own line.
                    String textToShare="Elektronik Struk "+ storeName + "\nTransaksi M2M ("+ transactionTime +")\nNo Pengirim : "+ senderPhone +"\nNama Pengirim : "+ senderName +"\nNo Penerima : "+receiverPhone+"\nNama Penerima : "+receiverName+"\nStatus SUKSES, Total transfer "+ amount;
                    shareHelper.shareText(textToShare);
                }

            });

            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    printReceipt();
                }
            });

        }

        // The receiver is registered even when no adapter exists, which keeps the unregister in
        // onDestroy balanced.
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
        // Runs after printerConnection and the receiver are set up, because selectAndConnect may
        // connect at once. Without an adapter foundDevices is empty, so only the toast branch can
        // run.
        loadPrinter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(bluetoothReceiver);
        printHelper.close();
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_scan && bluetoothAdapter != null) {
            // Starting discovery leads to DISCOVERY_STARTED, which clears the device list before
            // new devices arrive.
            bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Discovery is stopped when leaving the screen, so the scan does not outlive the visible
        // activity.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        if (printerConnection != null) {
            try {
                // The printer is disconnected on every pause, so returning to the screen needs a
                // new connect before printing.
                printerConnection.disconnect();
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    private void showUnsupported() {
        showToast("Bluetooth is unsupported by this device");

        // The share button stays enabled but has no listener in this case.
        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    private void showConnected() {
        showToast("Connected");

        // The connect button becomes a disconnect control because connectSelectedDevice toggles,
        // and the spinner is locked so the selection stays on the connected device.
        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    private void showDisconnected() {
        showToast("Disconnected");

        connectButton.setText("Connect");
        // Printing is blocked while no printer is connected, and the spinner is unlocked for a new
        // choice.
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    private void showBluetoothEnabled() {
        showToast("Bluetooth enabled");

        // Connect and the spinner are hidden while Bluetooth is off, leaving only the enable
        // button.
        enableButton.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        deviceSpinner.setVisibility(View.VISIBLE);
    }

    private void showBluetoothDisabled() {
        showToast("Bluetooth disabled");

        enableButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    private void showToast(String message) {
        // The application context is used, so the toast is not tied to this activity's window.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void loadPrinter(){
        printerAddress = "TEST";
        printerAddress = shareHelper.getDatabaseString(PrintM2M.this, "printer");
        String logText;
        // A stored value equal to "TEST" skips auto-connect; any other value is treated as a
        // spinner entry to look for.
        if (printerAddress.equals("TEST")) {
            logText = "TEST "+printerAddress;
        } else {
            selectAndConnect(printerAddress);
            logText = printerAddress;
        }
        Log.d("NMPRINT", logText);
    }

    private void printReceipt() {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress;

        // The receipt is laid out for 42 characters per line.
        int storeNameLen = storeName.length();
        int storeAddressLen = storeAddress.length();

        // Integer division centers the name: for "Toko Maju" (9 characters), (42 - 9) / 2 = 16
        // spaces. A name longer than 42 gives a negative count, the loop adds nothing, and the
        // name prints unpadded and unsplit.
        int xPadding = (42 - storeNameLen) / 2;

        String sPadding = "";
        for (int x = 0; x < xPadding; x++) {
            sPadding += " ";
        }
        sPadding += storeName;
        storeName = sPadding;

        // An address longer than 42 characters is split into a first line of exactly 42 characters
        // and a second line taken from index 42 onward. Each line is centered on its own.
        if (storeAddress.length() > 42) {

            // Example: a 50-character address gives a 42-character first line with no padding and
            // an 8-character second line with (42 - 8) / 2 = 17 leading spaces. Beyond 84
            // characters the second line itself exceeds 42 and gets no padding.
            int xAddressLen = storeAddress.length();
            String sPart1 = storeAddress.substring(0, 42);
            String sPart2 = storeAddress.substring(42, xAddressLen);

            int sPart1Len = sPart1.length();
            int sPart2Len = sPart2.length();

            int xPart1Padding = (42 - sPart1Len) / 2;
            int xPart2Padding = (42 - sPart2Len) / 2;

            String sPart1Padding = "";
            for (int x = 0; x < xPart1Padding; x++) {
                sPart1Padding += " ";
            }
            sPart1Padding += sPart1;
            sPart1 = sPart1Padding;

            String sPart2Padding = "";
            for (int x2 = 0; x2 < xPart2Padding; x2++) {
                sPart2Padding += " ";
            }

            sPart2Padding += sPart2;
            sPart2 = sPart2Padding;

            String sPrintAddress = sPart1 + "\n" + sPart2;
            storeAddress = sPrintAddress;

        } else {
            // A short address is centered the same way as the name, e.g. 30 characters give (42 -
            // 30) / 2 = 6 spaces.
            int xAddressPadding = (42 - storeAddressLen) / 2;

            String sAddressPadding = "";
            for (int x = 0; x < xAddressPadding; x++) {
                sAddressPadding += " ";
            }
            sAddressPadding += storeAddress;
            storeAddress = sAddressPadding;

        }
        System.currentTimeMillis();

        // Both branches build the same header with the padded name and address and the transaction
        // time; only "yes" adds the (COPY) line above the transfer title.
        if (copyFlag.equals("yes")){
                receiptText = "\n"
                        + "          SAMPLE PAYMENT NETWORK          " + "\n"
                        + storeName + "\n"
                        + storeAddress + "\n"
                        + "==========================================" + "\n"
                        + "Tanggal :                   "
                        + transactionTime + "\n"
                        + "\n"
                        + "                  (COPY)" + "\n"
                        + "                 TRANSFER" + "\n"
                        + "           MERCHANT TO MERCHANT" + "\n";

        } else if (copyFlag.equals("no")){
                receiptText = "\n"
                        + "          SAMPLE PAYMENT NETWORK          " + "\n"
                        + storeName + "\n"
                        + storeAddress + "\n"
                        + "==========================================" + "\n"
                        + "Tanggal :                   "
                        + transactionTime + "\n"
                        + "\n"
                        + "                 TRANSFER" + "\n"
                        + "           MERCHANT TO MERCHANT" + "\n";

        }

        // The body lists sender and receiver details and the amount, with blank lines grouping the
        // sender, receiver and closing sections.
        String fullText = receiptText + "\n"
                + "No.HP Pengirim  : " + senderPhone + "\n"
                + "Nama Pengirim   : " + senderName + "\n\n"
                + "No.HP Penerima  : " + receiverPhone + "\n"
                + "Nama Penerima   : " + receiverName + "\n"
                + "Nilai Transfer  : " + amount + "\n\n"
                + "               TERIMAKASIH\n"
                + "           ATAS TRANSAKSI ANDA\n"
                + "\n";

        // The full text is converted to bytes by TextCipher.encrypt with four fixed byte
        // arguments, and those bytes are then wrapped by PrinterCommandBuilder.
        byte[] packets = TextCipher.encrypt(fullText,
                (byte) 1,
                (byte) 48,
                (byte) 26,
                (byte) 0);

        byte[] cmds = new byte[packets.length];
        int length = packets.length;

        // cmds holds exactly the same bytes as packets, so build receives the whole buffer from
        // offset 0 for its full length.
        System.arraycopy(packets, 0, cmds, 0, packets.length);

        byte[] output = PrinterCommandBuilder
                .build((byte) 68, cmds, 0, length);

        // Printing and closing the screen happen in sendToPrinter, so a failure leaves the user
        // here to try again.
        sendToPrinter(output);
    }

    /**
     * Sends the whole command buffer in a single print call on the current connection.
     */
    private void sendToPrinter(byte[] cmds) {
        try {
            printerConnection.print(cmds);
            // The activity closes only when print returns without a PrinterException. On failure
            // the trace is logged, a toast is shown and the screen stays open.
            finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

}
