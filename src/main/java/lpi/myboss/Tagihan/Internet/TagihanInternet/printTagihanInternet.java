/*
 * Shows a bill inquiry passed in through the launching Intent and prints it as a receipt on a
 * Bluetooth printer. onCreate reads the extras, formats the penalty and the date, and fills the
 * views. It then sets up the adapter, the printer listener and the buttons, registers a receiver
 * for Bluetooth broadcasts, and finally tries to reconnect to the printer name saved in the
 * merchant database. The receiver and the connect methods share foundDevices and deviceSpinner,
 * whose positions must stay index-aligned. printReceipt centres the header on a 42-character line,
 * encodes the text, wraps it in a printer command and closes the activity once the write succeeds.
 */
package lpi.myboss.Tagihan.Internet.TagihanInternet;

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
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import app.util.TextCipher;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import fd.PrinterException;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

import app.util2.MerchantHelper;

/**
 * Holds the bill values only as strings, exactly as received, apart from penaltyAmount and
 * transactionDate, which are derived in onCreate.
 */
public class printTagihanInternet extends Activity {

    /**
     * Read from Intent extras in onCreate and shown both in the views and on the printed receipt.
     */
    String customerName, billingPeriod, customerNumber;
    String transactionDate;

    /**
     * Opened in onCreate and closed in onDestroy, so its lifetime matches the activity's.
     */
    private DataSyncHelper inquirySession;
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    /**
     * Overwritten in restoreSavedPrinter by the value stored under "printer". The placeholder
     * "TEST" means no saved printer to connect to.
     */
    String printerName;

    /**
     * penaltyAmount is the display form of penalty: regrouped when numeric, the raw text when
     * parsing fails, and null when penalty is empty or "NULL".
     */
    String penaltyFlag, providerName, penalty, penaltyAmount;

    // gui
    private Button connectButton, enableButton, printButton;
    /**
     * Its entries are built from foundDevices in the same order, so a spinner position is also an
     * index into foundDevices.
     */
    private Spinner deviceSpinner;
    private ProgressDialog scanDialog, connectDialog;

    // bt
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created only when a Bluetooth adapter exists; onPause checks it for null for that reason.
     */
    private BluetoothPrinter printer;
    /**
     * Source list for the spinner; replaced or extended by the receiver and by onCreate.
     */
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();

    String storeName, storeAddress;

    TextView customerNumberView, customerNameView, periodView, billView, adminView, totalView, statusView;
    String transactionTime, expiredTime, nominal, adminFee, totalPayment;

    /**
     * Registered in onCreate and unregistered in onDestroy. It keeps the device list, the spinner
     * and the button visibility in step with adapter and discovery events.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ERROR is the fallback when the extra is missing, which matches neither branch,
                // so nothing changes.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    onBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        foundDevices = new ArrayList<BluetoothDevice>(bondedDevices);
                        refreshDeviceList();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    onBluetoothDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Replaces the list, so bonded devices loaded in onCreate drop out. The spinner is
                // rebuilt at once and again for each device this scan finds.
                foundDevices = new ArrayList<>();
                refreshDeviceList();
                // Paired with the dismiss on DISCOVERY_FINISHED, or with the dialog's Cancel
                // button.
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();
                refreshDeviceList();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Each found device is appended, so a device reported twice in one scan appears
                // twice in the spinner.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                foundDevices.add(device);
                refreshDeviceList();
                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    // Unless already connected, connects whichever device the spinner has selected,
                    // which connectPrinter sets before pairing.
                    if (!printer.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }
    };

    /**
     * Rebuilds the spinner from foundDevices on every change and resets the selection to the first
     * entry, so any earlier choice is lost.
     */
    private void refreshDeviceList() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.simple_spinner_item, getDeviceNames(foundDevices));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(adapter);
        deviceSpinner.setSelection(0);
    }

    /**
     * Finds the spinner entry whose text equals printerName, ignoring case, and connects the
     * device at the same index. A saved name "rpp02" matches the spinner entry "RPP02". Only the
     * first match is used, because each path ends with break.
     */
    private void connectPrinter(String printerName){

        if (foundDevices == null || foundDevices.size() == 0) {
            showToast("Tidak ada bluetooth printer");
            return;
        }

        Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));

        // The "not available" toast fires only when the last entry fails to match. A match at the
        // last position takes the branch below instead.
        for(int i = 0; i < deviceSpinner.getCount(); i++) {
            if (!deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(printerName)) {
                if(i == deviceSpinner.getCount() - 1) {
                    showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                }
                continue;
            }


            BluetoothDevice device = foundDevices.get(i);

            // The selection is set before pairing, so the BOND_STATE_CHANGED handler later
            // connects this same device.
            deviceSpinner.setSelection(i);

            // createBond only starts pairing. The connect below is still attempted, and
            // ACTION_BOND_STATE_CHANGED later calls connectSelectedDevice once bonding completes
            // if the printer is not connected by then.
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                try {
                    pairDevice(device);
                } catch (Exception e) {
                    showToast("Failed to pair device");
                    // A pairing failure ends the search without any connect attempt.
                    break;
                }
            }

                try {
                    if (!printer.isConnected()) {
                        printer.connect(device);
                    } else {
                        // If a printer is already connected, the match toggles it off instead of
                        // reconnecting.
                        printer.disconnect();
                        onDisconnected();
                    }
                } catch (PrinterException e) {
                    e.printStackTrace();
                }

            break;
        }

    }


    /**
     * Used by the Connect button and after bonding completes. It acts as a toggle, which matches
     * the label "Connect"/"Disconnect" set by onConnected and onDisconnected.
     */
    private void connectSelectedDevice() {
        if (foundDevices == null || foundDevices.size() == 0) {
            return;
        }

            // Relies on the spinner and foundDevices sharing order. refreshDeviceList always
            // selects position 0, so a non-empty list has a selection.
            BluetoothDevice device = foundDevices.get(deviceSpinner.getSelectedItemPosition());

            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                try {
                    pairDevice(device);
                } catch (Exception e) {
                    showToast("Failed to pair device");
                    // Returns instead of trying to connect an unpaired device after a pairing
                    // error.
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

    // createBond is invoked through reflection
    private void pairDevice(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond").invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            // Logs and then rethrows. Java's precise rethrow lets the catch-all pass on only the
            // reflection exceptions declared in the throws clause, and both callers catch these
            // and show a toast.
            throw e;
        }
    }

    /**
     * Produces one label per device, in list order, so labels and devices stay index-aligned. A
     * device with no name is shown by its hardware address.
     */
    private String[] getDeviceNames(ArrayList<BluetoothDevice> devices) {
        if (devices == null) {
            return new String[0];
        }

        int count = devices.size();
        String[] names = new String[count];

        for (int i = 0; i < count; i++) {
            names[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }
        return names;
    }

    /**
     * The local variable printer shadows the field and is used only for the log line. A stored
     * value of "TEST" skips the connect attempt.
     */
    private void restoreSavedPrinter(){
        printerName = "TEST";

        String printer = printerName;
        String query1 = MerchantHelper.getDatabaseString(this, "printer");
        printerName = query1;

        if(printerName.equals("TEST")){
            printer = "TEST " + printerName;
        } else {
            // Called after onCreate has filled the spinner with bonded devices, which is why
            // restoreSavedPrinter runs last there.
            connectPrinter(printerName);
            printer = printerName;
        }

        Log.d("NMPRINT", printer);
    }

    private void printReceipt() {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress, providerName = this.providerName;

        // lNama and lAlamat are taken before any padding, so the split below measures the raw
        // address.
        int lNama = storeName.length();
        int lAlamat = storeAddress.length();

        // centre the header lines on a 42-character line
        String newProvider;
        int lProvider = providerName.length();
        // Integer division drops the odd space. A 7-character name gets (42-7)/2 = 17 leading
        // spaces. A name longer than 42 gives a negative count, so the loop adds no padding.
        int spaceProvider = (42 - lProvider) / 2;
        String spaceWord3 = "";
        for (int i=0; i<spaceProvider; i++){
            spaceWord3 += " ";
        }
        newProvider = spaceWord3 + providerName;
        providerName = newProvider;

        String newStoreName;
        int lStoreName = lNama;
        int spaceStoreName = (42 - lStoreName) / 2;
        String spaceWordName = "";
        for (int i=0; i<spaceStoreName; i++){
            spaceWordName += " ";
        }
        newStoreName = spaceWordName + storeName;
        storeName = newStoreName;

        String newStoreAddress;
        // Addresses over 42 characters are cut into a 42-character first line and a remainder,
        // each centred. For a 50-character address, the first part gets 0 spaces and the
        // 8-character rest gets (42-8)/2 = 17.
        if (storeAddress.length() > 42){
            String addressPart1 = storeAddress.substring(0, 42);
            String addressPart2 = storeAddress.substring(42, lAlamat);
            int lStoreAddress1 = addressPart1.length();
            int lStoreAddress2 = addressPart2.length();
            int spaceStoreAddress1 = (42 - lStoreAddress1) / 2;
            String spaceWord1 = "";
            for (int i=0; i<spaceStoreAddress1; i++){
                spaceWord1 += " ";
            }
            addressPart1 = spaceWord1 + addressPart1;
            int spaceStoreAddress2 = (42 - lStoreAddress2) / 2;
            String spaceWord2 = "";
            for (int i=0; i<spaceStoreAddress2; i++){
                spaceWord2 += " ";
            }
            addressPart2 = spaceWord2 + addressPart2;
            newStoreAddress = addressPart1 + "\n" + addressPart2;
        } else {
            int lStoreAddress = lAlamat;
            int spaceStoreAddress = (42 - lStoreAddress) / 2;
            String spaceWord = "";
            for (int i=0; i<spaceStoreAddress; i++){
                spaceWord += " ";
            }
            newStoreAddress = spaceWord + storeAddress;
        }
        storeAddress = newStoreAddress;

        long time = System.currentTimeMillis();

        String header = "";
        // transactionDate is empty when the inquiry time could not be parsed, which leaves the
        // Tanggal line with no value.
        header = "\n          LOKET PINTAR INDONESIA          " +
                "\n" + storeName +
                "\n" + storeAddress +
                "\n==========================================" +
                "\nTanggal :                   " + transactionDate +
                "\n\n             INQUIRY TAGIHAN" +
                "\n" + providerName + "\n";

        StringBuilder sb = new StringBuilder();
        sb.append(header + "\n");
        sb.append("No Pelanggan   : " + customerNumber + "\n");
        sb.append("Nama Pelanggan : " + customerName + "\n");
        sb.append("Periode        : " + billingPeriod + "\n");
        sb.append("Tagihan        : Rp. " + nominal + "\n");

        // The penalty line is printed only for a non-empty value other than "NULL", the same test
        // onCreate uses to format penaltyAmount.
        if((penalty.length() > 0) && !(penalty.equals("NULL"))){
            sb.append("Penalti        : Rp. " + penaltyAmount + "\n");
        } else {
            Log.d("TAG_TLP","-");
        }

        sb.append("Admin Bank     : Rp. " + adminFee + "\n");
        sb.append("Total Bayar    : Rp. " + totalPayment + "\n");
        sb.append("Status         : Belum Dibayar" + "\n\n");
        sb.append("     Nilai tagihan ini dapat berubah\n sewaktu-waktu sesuai kebijakan provider\n");
        // The whole receipt text goes through TextCipher.encrypt with four fixed byte arguments
        // before it reaches the printer.
        byte[] encoded = TextCipher.encrypt(sb.toString(), (byte) 0x01, (byte) 0x30, (byte) 0x1A, (byte) 0x00);

        int size2 = encoded.length;
        byte[] data2 = new byte[size2];

        // data2 is a full-length copy of encoded, passed to the builder with offset 0 and length
        // size2.
        System.arraycopy(encoded, 0, data2, 0, encoded.length);

        // Wraps the encoded bytes in a printer command built with code 68, and sendToPrinter
        // writes the result.
        byte[] command2 = command.PrinterCommandBuilder.build((byte) 68, data2, 0, size2);

        sendToPrinter(command2);
    }

    private void sendToPrinter(byte[] data) {
        try {
            printer.print(data);
            // The activity closes only after a successful write. On PrinterException it stays open
            // with the error logged and shown in a toast.
            finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

    /**
     * Runs from the printer listener's onConnected. Locking the spinner keeps the selection fixed
     * while a device is connected, and printing is enabled only in this state.
     */
    private void onConnected() {
        showToast("Connected");
        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Reached both from the listener and directly after an explicit disconnect in the connect
     * methods.
     */
    private void onDisconnected() {
        showToast("Disconnected");
        connectButton.setText("Connect");
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    /**
     * Shows the connect controls only while the adapter is on. The STATE_ON and STATE_OFF
     * broadcasts keep this in step afterwards.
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
     * Called when no adapter exists. onCreate then skips creating the printer and all click
     * listeners.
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

    /**
     * The order matters: views are bound before the Bluetooth callbacks that change them, the
     * printer exists before the receiver can call it, and restoreSavedPrinter runs last because it
     * needs the filled spinner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.tagihan_listrik_printer_inquiry);

        dbHelper = new DatabaseHelper(this);

        inquirySession = new DataSyncHelper(this);

        inquirySession.open();

        // buka database
        database = dbHelper.getReadableDatabase();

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
        providerName = getIntent().getStringExtra("provider_name");
        penaltyFlag = getIntent().getStringExtra("ispinalty");
        penalty = getIntent().getStringExtra("pinalty");

        // An empty value or "NULL" leaves penaltyAmount null. Numbers are regrouped in US style,
        // e.g. "12500" becomes "12,500". A non-numeric extra is kept as given; a null one leaves
        // penaltyAmount null.
        try{
            // A null extra throws here and is caught below, which is how penaltyAmount ends up
            // null for it.
            if((penalty.length() > 0)) {
                if (penalty.equals("NULL")) {
                    Log.d("PAM", "bknbkm");
                } else {
                    // getNumberInstance returns a NumberFormat; it is cast to DecimalFormat so
                    // that US grouping separators are applied.
                    DecimalFormat df2 = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);

                    penaltyAmount = df2.format(Double.parseDouble(penalty));
                }
            }
        }catch (Exception e){
            penaltyAmount = penalty;
        }

        //bind view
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
        customerNameView.setText(customerName);
        periodView.setText(billingPeriod);
        billView.setText("Rp. " + nominal);
        adminView.setText("Rp. " + adminFee);
        totalView.setText("Rp. " + totalPayment);
        statusView.setText("INQUIRY");

        Date date;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmSS");
        try {
            // A null or malformed transactionTime throws, and the catch turns it into a null date.
            date = dateFormat.parse(transactionTime);
        } catch (Exception e) {
            e.printStackTrace();
            date = null;
        }

        // Format tanggal untuk Tampilan
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yy HH:mm");
        // Falls back to an empty string, so the receipt header never shows "null".
        transactionDate = date != null ? dateFormatter.format(date) : "";
        Log.d("WKTTRANSAKSI", transactionDate);

        // Tints the print button's background with a fixed ARGB colour using MULTIPLY blending.
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        // bluetooth
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth, so the whole setup block below
        // is skipped.
        if (bluetoothAdapter == null) {
            onBluetoothUnsupported();
        } else {
            if (bluetoothAdapter.isEnabled()) {
                onBluetoothEnabled();

                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

                if (pairedDevices != null) {
                    // foundDevices starts as an empty list, so on a fresh start it holds exactly
                    // the bonded devices.
                    foundDevices.addAll(pairedDevices);
                    refreshDeviceList();
                }
            } else {
                onBluetoothDisabled();
            }

            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            // Not cancelable by back or outside touch, so the Cancel button is the only early
            // exit, and it also stops discovery.
            scanDialog.setCancelable(false);
            scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    bluetoothAdapter.cancelDiscovery();
                }
            });

            // Shown and dismissed only through the printer listener callbacks below.
            connectDialog = new ProgressDialog(this);
            connectDialog.setMessage("Connecting...");
            connectDialog.setCancelable(false);

            // Bridges printer events to the activity. Every terminal outcome (connected, failed,
            // cancelled) dismisses the connecting dialog.
            printer = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onDisconnected() {
                    printTagihanInternet.this.onDisconnected();
                }

                @Override
                public void onConnected() {
                    connectDialog.dismiss();
                    printTagihanInternet.this.onConnected();
                }

                @Override
                public void onConnectionFailed(String message) {
                    connectDialog.dismiss();
                    showToast("Gagal menyambungkan");
                }

                @Override
                public void onStartConnecting() {
                    connectDialog.show();
                }

                @Override
                public void onConnectionCancelled() {
                    connectDialog.dismiss();
                }
            });

            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The request code is 1000. The UI update comes from the receiver's STATE_ON
                    // branch, not from an activity result.
                    Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    startActivityForResult(enableBtIntent, 1000);
                }
            });

            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    connectSelectedDevice();
                }
            });

            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    printReceipt();
                }
            });
        }

        try {
            IntentFilter filter = new IntentFilter();
            // These literals are the string values of the constants checked in stateReceiver, so
            // each registered action has a branch there.
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            filter.addAction("android.bluetooth.device.action.FOUND");
            filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
            filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            // Registered even when Bluetooth is unsupported; onDestroy unregisters it in every
            // case.
            registerReceiver(stateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When Bluetooth is missing or off, foundDevices is empty here, so connectPrinter only
        // shows its "no printer" toast.
        restoreSavedPrinter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the action_scan item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration and opening done in onCreate, in the reverse order of setup.
        unregisterReceiver(stateReceiver);
        inquirySession.close();
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_scan && bluetoothAdapter != null) {
            // Discovery results arrive through stateReceiver, which clears the list when the scan
            // starts.
            bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Stops any running scan and drops the printer connection whenever the activity leaves the
        // foreground, so a later print needs a new connection.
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
