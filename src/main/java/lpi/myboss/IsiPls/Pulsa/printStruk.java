/*
 * Shows the result of a prepaid top-up passed in the Intent extras and prints it as a 42-column
 * receipt on a Bluetooth printer. onCreate reads the extras and formats the times and status. It
 * then lists the bonded devices, wires the BluetoothPrinter listener and the buttons, registers
 * bluetoothReceiver, and tries to auto-connect to the printer name saved through MerchantHelper.
 * The receiver and the connect methods share foundDevices, whose order must match the spinner,
 * because a spinner position is used as a list index. printReceipt builds the text, encodes it
 * with TextCipher and wraps it with PrinterCommandBuilder; sendToPrinter writes it and closes the
 * screen when the write succeeds.
 */
package lpi.myboss.IsiPls.Pulsa;

import android.annotation.SuppressLint;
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

import fd.PrinterException;
import command.PrinterCommandBuilder;
import app.util.TextCipher;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;
import app.util2.MerchantHelper;

public class printStruk extends Activity {
    private Spinner deviceSpinner;
    private Button connectButton;
    private Button enableButton;


    private BluetoothAdapter bluetoothAdapter;
    private BluetoothPrinter bluetoothPrinter;

    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;

    /**
     * Index i of this list is the device shown at spinner position i; every change to it is
     * followed by updateDeviceSpinner, which keeps that match for connectSelectedDevice and
     * connectPrinterByName.
     */
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
    private DataSyncHelper helper;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    /**
     * All of these come from Intent extras in onCreate except transactionType and
     * transactionStatus, which are derived later.
     */
    String transactionType,statusCode,transactionDate,transactionDetail,productName,phoneNumber,nominal,storeName,storeAddress,productCode,transactionStatus,prabayarTime,serialNumber;
    /**
     * transactionDate and checkTime are derived from the raw time extras, and printerName comes
     * from MerchantHelper; the rest are extras.
     */
    String provider, checkTransactionTime, checkTransactionStatus,prabayarStatus,traceCode, checkTime,printerName;
    TextView phoneView, nominalView, statusView, serialView,labelView;
    private Button printButton;
    /**
     * Starts as null, so the first showToast call fails on getView and creates the first toast in
     * its catch block.
     */
    Toast toast=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pls_printer);
        dbHelper = new DatabaseHelper(printStruk.this);
        helper = new DataSyncHelper(this);
        // helper is opened here and closed, with dbHelper, in onDestroy.
        helper.open();
        database = dbHelper.getReadableDatabase();

        // cek_statuscode, provider and cek_serialnumber must be present, because equals is called
        // on them below.
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        prabayarTime = getIntent().getStringExtra("prabayar_transactiontime");
        checkTransactionTime = getIntent().getStringExtra("cek_transactiontime");
        provider = getIntent().getStringExtra("provider");
        phoneNumber = getIntent().getStringExtra("nohp");
        nominal = getIntent().getStringExtra("nominal");
        productCode = getIntent().getStringExtra("codeProduct");
        productName = getIntent().getStringExtra("namaProduct");
        checkTransactionStatus = getIntent().getStringExtra("cek_transactionstatus");
        serialNumber = getIntent().getStringExtra("cek_serialnumber");
        traceCode = getIntent().getStringExtra("prabayar_tracecode");
        prabayarStatus = getIntent().getStringExtra("prabayar_transactionstatus");
        statusCode = getIntent().getStringExtra("cek_statuscode");
        transactionDetail = getIntent().getStringExtra("detail_transaksi");


        connectButton = (Button) findViewById(R.id.btn_connect);
        enableButton = (Button) findViewById(R.id.btn_enable);
        printButton = (Button) findViewById(R.id.print_struk);
        deviceSpinner = (Spinner) findViewById(R.id.sp_device);
        labelView = (TextView) findViewById(R.id.textView7);
        phoneView = (TextView) findViewById(R.id.nohp);
        nominalView = (TextView) findViewById(R.id.nominal);
        statusView = (TextView) findViewById(R.id.status);
        serialView = (TextView) findViewById(R.id.snid);



        // The raw time is read with this 12-character pattern and shown as "dd.MM.yy HH:mm" on the
        // screen and on the receipt.
        @SuppressLint("SimpleDateFormat") DateFormat inputFormat = new SimpleDateFormat("yyMMddHHmmSS");
        Date inputDate = null;
        try {
            // A parse failure is only logged and leaves inputDate null, and the date is then left
            // blank.
            inputDate = inputFormat.parse(prabayarTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        @SuppressLint("SimpleDateFormat") SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
        transactionDate=inputDate != null ? outputFormat.format(inputDate) : "";
        Log.d("WKTTRANSAKSI",transactionDate);


        @SuppressLint("SimpleDateFormat") DateFormat cekinputFormat = new SimpleDateFormat("yyMMddHHmmSS");
        Date cekinputDate = null;
        try {
            // Same rule as the transaction time: a cek_transactiontime that does not parse leaves
            // the time blank.
            cekinputDate = cekinputFormat.parse(checkTransactionTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The check time keeps only the hour and minute and is shown after the serial number.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat cekoutputFormat = new SimpleDateFormat("HH:mm");
        checkTime=cekinputDate != null ? cekoutputFormat.format(cekinputDate) : "";
        Log.d("WKTCEKTRANSAKSI",checkTime);




        // Example: "000" gives SUKSES; "001", "002" or "003" give PENDING; any other code, such as
        // "005", gives GAGAL.
        if (statusCode.equals("000")) {
            transactionStatus = "SUKSES";
        } else if (statusCode.equals("001") || statusCode.equals("002") || statusCode.equals("003")) {
            transactionStatus = "PENDING";
        } else {
            transactionStatus = "GAGAL";
        }

        // For a Grab driver voucher there is no customer number, so its label and view are hidden;
        // printReceipt also leaves out the No Pel line for it.
        if(provider.equals("voucher_drv_grab")){
            labelView.setVisibility(View.GONE);
            phoneView.setVisibility(View.GONE);
        }

        phoneView.setText(phoneNumber);
        nominalView.setText(nominal);
        statusView.setText(transactionStatus + " (" + statusCode + ")");
        // A serial of "0" is shown as "<empty>" on screen, but the receipt prints the raw value.
        if (serialNumber.equals("0")) {
            serialView.setText("<empty>");
        } else {
            serialView.setText(serialNumber + " " + checkTime);
        }
        // MULTIPLY tints the existing button background instead of replacing it.
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        // Without an adapter, the dialogs, the printer and the button listeners are never created,
        // so the buttons stay inert.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            onBluetoothUnsupported();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                onBluetoothDisabled();
            } else {
                onBluetoothEnabled();

                Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                if (bondedDevices != null) {
                    foundDevices.addAll(bondedDevices);
                    updateDeviceSpinner();
                }
            }

            // scanDialog is shown and dismissed by the discovery broadcasts; its Cancel button
            // also stops discovery, which then sends DISCOVERY_FINISHED.
            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            bluetoothAdapter.cancelDiscovery();
                        }
                    }
            );

            connectDialog = new ProgressDialog(this);
            connectDialog.setMessage("Connecting...");
            connectDialog.setCancelable(false);

            // The printer reports progress through these callbacks, which drive connectDialog and
            // switch the buttons between connected and disconnected.
            bluetoothPrinter = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnectionFailed(String reason) {
                    // A failed connect closes the dialog with a toast and leaves the connect and
                    // print buttons as they were.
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

            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The outcome is picked up by bluetoothReceiver through ACTION_STATE_CHANGED,
                    // which swaps the buttons and lists the bonded devices.
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1000);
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


        // The receiver is registered even when there is no adapter; a failure here is only logged.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, intentFilter);
        } catch (Exception err) {
            err.printStackTrace();
        }
        // Runs last because connectPrinterByName needs foundDevices and the spinner filled; they
        // are filled only if Bluetooth was already on, otherwise the list is empty and only a
        // toast is shown.
        loadSavedPrinter();
    }

    /**
     * Keeps the device list and buttons in step with adapter state, discovery and pairing
     * broadcasts while the screen exists.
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
                        foundDevices = new ArrayList<BluetoothDevice>(bondedDevices);
                        updateDeviceSpinner();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    onBluetoothDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // A new scan replaces the list. The spinner is rebuilt at once and as each device
                // is found, so positions and list indexes stay the same while a scan runs.
                foundDevices = new ArrayList<BluetoothDevice>();
                updateDeviceSpinner();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();
                updateDeviceSpinner();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                foundDevices.add(device);
                updateDeviceSpinner();
                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    // Pairing finishes asynchronously, so the connect is retried here once the
                    // bond exists, unless a printer is already connected.
                    if (!bluetoothPrinter.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }
    };

    /**
     * A new adapter is built each time and the selection goes back to position 0, so every found
     * device during a scan resets the user's choice.
     */
    private void updateDeviceSpinner() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, getDeviceNames(foundDevices));
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(arrayAdapter);
        deviceSpinner.setSelection(0);
    }

    //auto-connect
    private void connectPrinterByName(String deviceName) {
        String txtToast = "";
        // Toast rules: an empty list, a pairing failure, or no match by the last position each
        // produce one message. A match returns with no message. Example: with three devices and no
        // match, the message is set at i = 2.
        if (foundDevices == null || foundDevices.size() == 0) {
            txtToast = "Tidak ada bluetooth printer";
        } else {

            Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));
            for (int i = 0; i < deviceSpinner.getCount(); i++) {
                String indevx = deviceSpinner.getItemAtPosition(i).toString();
                if (indevx.equalsIgnoreCase(deviceName)) {
                    BluetoothDevice device = foundDevices.get(i);
                    deviceSpinner.setSelection(i);
                    int bondState = device.getBondState();
                    // createBond only starts pairing, so connect is still tried at once;
                    // bluetoothReceiver tries again when BOND_BONDED arrives.
                    if (bondState == BluetoothDevice.BOND_NONE) {
                        try {
                            pairDevice(device);
                        } catch (Exception ex) {
                            txtToast = "Failed to pair device";
                            break;
                        }
                    }

                    try {
                        // When already connected, a match disconnects instead, the same toggle
                        // that connectSelectedDevice performs.
                        if (!bluetoothPrinter.isConnected()) {
                            bluetoothPrinter.connect(device);
                        } else {
                            bluetoothPrinter.disconnect();
                            onPrinterDisconnected();
                        }
                    } catch (PrinterException e) {
                        e.printStackTrace();
                    }
                    return;

                } else if (i == deviceSpinner.getCount() - 1) {
                    txtToast = "BlueTooth Printer tidak tersedia, silahkan pilih printer anda";
                }
            }
        }

        if (txtToast.length() > 0) {
            showToast(txtToast);
        }

    }

    /**
     * Connects the device at the spinner's position, or disconnects when already connected, so the
     * connect button works as a toggle; an empty list does nothing.
     */
    private void connectSelectedDevice() {
        if (foundDevices != null && foundDevices.size() != 0) {
            BluetoothDevice device = foundDevices.get(deviceSpinner.getSelectedItemPosition());
            int bondState = device.getBondState();
            if (bondState == BluetoothDevice.BOND_NONE) {
                try {
                    pairDevice(device);
                } catch (Exception ex) {
                    showToast("Failed to pair device");
                    return;
                }
            }

            try {
                if (!bluetoothPrinter.isConnected()) {
                    bluetoothPrinter.connect(device);
                } else {
                    bluetoothPrinter.disconnect();
                    onPrinterDisconnected();
                }
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
    }

    // createBond is invoked through reflection
    private void pairDevice(BluetoothDevice device) throws
            ClassNotFoundException,
            IllegalAccessException,
            NoSuchMethodException,
            InvocationTargetException {

        // The exception is logged and thrown again, so the callers show "Failed to pair device"
        // and skip connecting.
        try {
            Method method = Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond");
            method.invoke(device);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Gives the labels for updateDeviceSpinner in list order; a null list gives an empty array.
     */
    private String[] getDeviceNames(ArrayList<BluetoothDevice> devices) {
        String[] names = new String[0];
        if (devices == null) {
            return names;
        }

        int size = devices.size();
        names = new String[size];
        for (int i = 0; i < size; i++) {
            // getName can return null, for example for a device found in a scan before its name is
            // known; the address is listed then.
            names[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }

        return names;
    }

    /**
     * A saved name of "TEST" means no printer, so no auto-connect is tried; any other name is
     * passed to connectPrinterByName. printName is only logged.
     */
    private void loadSavedPrinter() {
        printerName = "TEST";
        printerName = MerchantHelper.getDatabaseString(this, "printer");

        String printName = "TEST";
        if (printerName.equals("TEST")) {
            printName = printerName + " "+printerName;
        } else {
            printName = printerName;
            connectPrinterByName(printerName);
        }

        Log.d("NMPRINT", printName);
    }

    private void printReceipt() {
        // Null, empty or the text "null" gives an empty type; the e-wallet and Grab details also
        // replace provider with the name printed on the receipt.
        if (transactionDetail != null && !transactionDetail.equals("") && !transactionDetail.equals("null")) {
            if (transactionDetail.equals("pulsa")) {
                transactionType = "PULSA";
            } else if (transactionDetail.equals("data")) {
                transactionType = "DATA";
            } else if (transactionDetail.equals("pulsa_gopay")) {
                transactionType = "SALDO";
                provider = "GoPay";
            }else if (transactionDetail.equals("e_money")) {
                transactionType = "SALDO";
                provider = "eMoney";
            }else if (transactionDetail.equals("voucher_drv_grab")) {
                transactionType = "SALDO";
                provider = "Driver Grab";
            }
        } else {
            transactionType = "";
        }

        // center each line on a 42-column receipt
        int nmLen = storeName.length();
        int almtLen = storeAddress.length();
        int pvLen = provider.length();
        // Integer division halves the free space: a 10-character name gets (42 - 10) / 2 = 16
        // spaces and an 11-character name gets 15. A name of 42 or more characters gives a count
        // of zero or less, so the loop adds no spaces.
        int cntNm = (42 - nmLen) / 2;
        int cntPv = (42 - pvLen) / 2;

        String space = "";
        for (int i = 0; i < cntNm; i++) {
            space += " ";
        }
        // The padded forms are kept in locals, so the fields stay unpadded for a later call. A
        // successful write closes the screen, and only a failed write allows a second press.
        String nameLine = space + storeName;

        space = "";
        for (int i = 0; i < cntPv; i++) {
            space += " ";
        }
        String providerLine = space + provider;

        // Longer addresses are split into two lines. Line one is characters 0 to 41. Line two
        // starts at index 42. A 50-character
        // address gives line one with no padding and line two of 8 characters with 17 spaces.
        String addressLine;
        if (storeAddress.length() > 42) {
            String tmp;
            String tmp2;
            tmp = storeAddress.substring(0, 42);
            tmp2 = storeAddress.substring(42, almtLen);
            nmLen = tmp.length();
            almtLen = tmp2.length();
            cntNm = (42 - nmLen) / 2;
            cntPv = (42 - almtLen) / 2;

            space = "";
            for (int i = 0; i < cntNm; i++) {
                space += " ";
            }
            // The compound assignment puts the padded text in both space and tmp; space is reset
            // before it is used again.
            tmp = space += tmp;

            space = "";
            for (int i = 0; i < cntPv; i++) {
                space += " ";
            }
            tmp2 = space += tmp2;
            addressLine = tmp + "\n" + tmp2;
        } else {
            cntNm = (42 - almtLen) / 2;
            space = "";
            for (int i = 0; i < cntNm; i++) {
                space += " ";
            }
            addressLine = space + storeAddress;
        }

        System.currentTimeMillis();

        // The fixed heading is 10 spaces, 22 characters and 10 spaces, filling the 42 columns the
        // centering assumes.
        String printText = "\n          EXAMPLE PAYMENT CENTER          \n" +
                                nameLine + "\n" +
                                addressLine + "\n" +
                "==========================================\n" +
                "Tanggal :                   " + transactionDate +
                "\n\n          PEMBELIAN VOUCHER " + transactionType+ "\n"
                + providerLine + "\n";


        StringBuilder buildText = new StringBuilder();
        buildText.append(printText + "\n");

        // Both checks are needed: provider is renamed only when printReceipt maps the detail,
        // while transactionDetail covers the raw Grab value.
        if (!provider.equals("Driver Grab") && !"voucher_drv_grab".equals(transactionDetail))
            buildText.append("No Pel    : " + phoneNumber + "\n");
        else
            Log.d("data","no pel null");

        buildText.append("Voucher   : " + nominal + "\n");
        buildText.append("Status    : " + transactionStatus + " (" + statusCode + ")\n");
        buildText.append("SN No     : " + serialNumber + "\n\n             SIMPAN RESI INI\n     SEBAGAI BUKTI TRANSAKSI YANG SAH\n\n");

        // The receipt text is encoded with the arguments as given, and the result is copied whole
        // into cmd.
        byte[] text = TextCipher.encrypt(buildText.toString(), (byte) 1, (byte) 0x30, (byte) 0x1a, (byte) 0x00);
        byte[] cmd = new byte[text.length];
        System.arraycopy(text, 0, cmd, 0, text.length);

        // The whole of cmd, offset 0 to its length, is wrapped into the byte command that
        // sendToPrinter writes.
        byte[] printCmd = PrinterCommandBuilder.build(
                (byte) 68,
                cmd,
                0,
                cmd.length
        );

        sendToPrinter(printCmd);
    }

    /**
     * Printing needs a connection; print is enabled only by onPrinterConnected, and disconnecting
     * disables it again.
     */
    private void sendToPrinter(byte[] command) {
        try {
            bluetoothPrinter.print(command);
            // The screen closes only after the write succeeds. A PrinterException is logged, shown
            // in a toast and leaves the screen open so the user can try again.
            finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Struk gagal dicetak");
        }
    }

    /**
     * The spinner is locked while connected, so the selected position stays on the connected
     * device until the user disconnects.
     */
    private void onPrinterConnected() {
        showToast("Connected");
        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Only the enable button is shown until ACTION_STATE_CHANGED reports STATE_ON.
     */
    private void onBluetoothDisabled() {
        showToast("Bluetooth disabled");
        enableButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    /**
     * The reverse of onPrinterConnected: the button reads Connect again, print is off and the
     * spinner can be changed.
     */
    private void onPrinterDisconnected() {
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

    /**
     * While the current toast is still showing, message is dropped and that same toast is shown
     * again, so messages never queue up. Once it has gone, or on the first call, a new toast is
     * made with message.
     */
    private void showToast(String message) {

        try {
            if (toast.getView().isShown()){     // true if visible
                Log.d("TOAST","SEDANG MUNCUL");
            } else {
                Log.d("TOAST","SEDANG TIDAK MUNCUL");
                toast = Toast.makeText(this,message,Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {          // invisible if exception
            Log.d("TOAST","ERROR MUNCUL");
            toast = Toast.makeText(this,message,Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Disables the controls instead of hiding them, since without an adapter no listeners were
     * attached.
     */
    private void onBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");
        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    /**
     * Undoes onCreate: unregisters the receiver and closes both database helpers before the
     * superclass call.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(bluetoothReceiver);
        helper.close();
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_scan && bluetoothAdapter != null) {
            bluetoothAdapter.startDiscovery();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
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
}
