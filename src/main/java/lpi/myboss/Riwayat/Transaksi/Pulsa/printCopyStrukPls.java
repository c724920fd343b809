/*
 * Shows a copy of a top-up transaction that arrives as Intent extras, and prints it as a receipt
 * on a Bluetooth printer. onCreate reads the extras, works out the status word and fills the
 * views. It then sets up the adapter, the dialogs, the printer listener and the button handlers,
 * registers deviceReceiver, and finally tries to auto-connect to a printer name read through
 * MerchantHelper. The shared devices list must stay in the same order as the spinner rows, because
 * the connect methods index it by spinner position, so every change to it is followed by
 * populateDeviceSpinner. printStruk builds 42-column text, encodes it with TextCipher and
 * PrinterCommandBuilder, and sends it; a successful print closes the activity.
 */
package lpi.myboss.Riwayat.Transaksi.Pulsa;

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

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

import app.util2.MerchantHelper;

import app.util.TextCipher;

import command.PrinterCommandBuilder;

import fd.PrinterException;

/**
 * Reprints a copy of a top-up receipt on a Bluetooth printer.
 */
public class printCopyStrukPls extends Activity {

    /**
     * These hold the Intent extras as received; printStruk pads only local copies of the store and
     * provider strings, so a second print starts from the same values. status and productLabel are
     * derived here, not read from the Intent.
     */
    String serialSuffix, transactionDate, productType, productLabel, printerName,
            storeName, storeAddress, phoneNumber, nominal, provider, status, serialNumber,
            traceCode, transactionTime, transactionStatus, prabayarStatus, statusCode,
            productInfo;

    private DataSyncHelper helper;
    private ProgressDialog connectDialog, scanDialog;
    private Spinner deviceSpinner;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothPrinter printer;
    private Button btnConnect, btnEnable, btnPrint;
    /**
     * Row i of the spinner is built from element i of this list, which is why connectPrinterByName
     * and connectSelectedDevice can index it by spinner position.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();
    SQLiteDatabase db;
    DatabaseHelper dbHelper;
    TextView labelView, phoneView, nominalView, statusView, snView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pls_printer);

        dbHelper = new DatabaseHelper(this);
        helper = new DataSyncHelper(this);
        // The helper opened here is closed in onDestroy, together with dbHelper.
        helper.open();
        db = dbHelper.getReadableDatabase();
        
        productType = getIntent().getStringExtra("tipe_product");
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        transactionDate = getIntent().getStringExtra("tanggal");

        transactionTime = getIntent().getStringExtra("cek_transactiontime");
        provider = getIntent().getStringExtra("provider");
        phoneNumber = getIntent().getStringExtra("nohp");
        nominal = getIntent().getStringExtra("nominal");
        transactionStatus = getIntent().getStringExtra("cek_transactionstatus");
        serialNumber = getIntent().getStringExtra("cek_serialnumber");
        traceCode = getIntent().getStringExtra("tracecode_transaksi");
        prabayarStatus = getIntent().getStringExtra("prabayar_transactionstatus");
        statusCode = getIntent().getStringExtra("cek_statuscode");
        productInfo = getIntent().getStringExtra("info_product");

        btnConnect = (Button) findViewById(R.id.btn_connect);
        btnEnable = (Button) findViewById(R.id.btn_enable);
        btnPrint = (Button) findViewById(R.id.print_struk);
        deviceSpinner = (Spinner) findViewById(R.id.sp_device);
        labelView = (TextView) findViewById(R.id.textView7);
        phoneView = (TextView) findViewById(R.id.nohp);
        nominalView = (TextView) findViewById(R.id.nominal);
        statusView = (TextView) findViewById(R.id.status);
        snView = (TextView) findViewById(R.id.snid);

        // Maps the code to a word, for example "000" gives SUKSES, "002" gives PENDING and "005"
        // gives GAGAL. The cek_statuscode and tipe_product extras must be present, since equals is
        // called on them directly.
        if (statusCode.equals("000")) status = "SUKSES";
        else if (statusCode.equals("001") || statusCode.equals("002") || statusCode.equals("003")) {
            status = "PENDING";
        } else {
            status = "GAGAL";
        }
        // The driver voucher type has no customer number, so its label and value are hidden;
        // printStruk likewise leaves out the No Pel line for this type.
        if (productType.equals("voucher_drv_grab")){
            labelView.setVisibility(View.GONE);
            phoneView.setVisibility(View.GONE);
        }
        phoneView.setText(phoneNumber);
        nominalView.setText(nominal);
        // Shows, for example, "SUKSES (000)", the same form the printed Status line uses.
        statusView.setText(status + ' ' + "(" + statusCode + ")");


        // A serial of "0" reads as "<empty>" only on screen; the printed receipt prints
        // serialNumber unchanged.
        if (serialNumber.equals("0"))
        snView.setText("<empty>");
        else snView.setText(serialNumber + ' ' + serialSuffix);

        // MULTIPLY tints the button's existing background drawable with this colour instead of
        // replacing it.
        btnPrint.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        // get local Bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Check if Bluetooth is supported
        if (bluetoothAdapter==null) {
            // On this path the dialogs, the printer and the button listeners are never created, so
            // the buttons stay inert.
            onBluetoothUnsupported();
        } else {
            if (bluetoothAdapter.isEnabled()) {
                // Bluetooth is enabled
                onBluetoothEnabled();
                // Bonded devices are listed right away, so the spinner already has rows when
                // loadSavedPrinter searches it by name.
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                if (pairedDevices!=null) {
                    devices.addAll(pairedDevices);
                    populateDeviceSpinner();
                }
            } else {
                // Bluetooth is not enabled
                onBluetoothDisabled();
            }

            // Setup progress dialog for scan
            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            // Cancel stops discovery; the DISCOVERY_FINISHED broadcast that follows dismisses the
            // dialog again and refreshes the spinner.
            scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface pDialog, int pWhichButton) {
                            pDialog.dismiss();
                            bluetoothAdapter.cancelDiscovery();
                        }
                    }
            );

            // Setup progress dialog for connect
            connectDialog = new ProgressDialog(this);
            connectDialog.setMessage("Connecting...");
            connectDialog.setCancelable(false);

            // Initialized printer and its listener
            // This listener is important if we want to listen to
            // connect success, fail, and disconnect related events
            printer = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                // connectDialog is shown by onStartConnecting and dismissed by each outcome
                // callback (failed, connected, cancelled), so it never stays up after an attempt
                // ends.
                @Override
                public void onConnectionFailed(String message) {
                    connectDialog.dismiss();
                    showToast("Gagal menyambungkan");
                }

                @Override
                public void onConnected() {
                    connectDialog.dismiss();
                    // The qualified call reaches the activity's onConnected, not this listener
                    // method of the same name.
                    printCopyStrukPls.this.onConnected();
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
                    printCopyStrukPls.this.onDisconnected();
                }
            });

            // Simple callbacks for our buttons
            btnEnable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The UI does not change from a result here; once Bluetooth turns on, the
                    // ACTION_STATE_CHANGED broadcast calls onBluetoothEnabled and refills the
                    // device list.
                    startActivityForResult(intent, 1000);
                }
            });

            btnConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectSelectedDevice();
                }
            });

            btnPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    printStruk();
                }
            });
        }

        // we also need to listen to bluetooth related events
        try {
            // These five actions drive the adapter state, scan results, scan progress and pairing
            // handling in deviceReceiver.
            IntentFilter filter = new IntentFilter();

            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

            // Registration is paired with unregisterReceiver in onDestroy; a failure here is only
            // logged, and the activity runs without broadcasts.
            this.registerReceiver(deviceReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs last because the name search needs the printer, the device list and the
        // spinner already set up.
        loadSavedPrinter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // don't forget to unregister the listener
        this.unregisterReceiver(deviceReceiver);
        this.helper.close();
        this.dbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Discovery results arrive through deviceReceiver, which clears the list on start and adds
        // each device found.
        if (item.getItemId()==R.id.action_scan && bluetoothAdapter != null) {
            // scan for nearby device
            bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // stop scanning and disconnect printer when leaving
        if (bluetoothAdapter!=null && bluetoothAdapter.isDiscovering())
            bluetoothAdapter.cancelDiscovery();
        if (printer!=null) {
            try {
                printer.disconnect();
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ERROR is the fallback when the extra is missing; it matches neither STATE_ON nor
                // STATE_OFF, so the broadcast is ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.ERROR);
                if (state==BluetoothAdapter.STATE_ON) {
                    onBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        // The list is replaced, not appended to, so switching Bluetooth off and on
                        // again does not list the same bonded device twice.
                        devices = new ArrayList<BluetoothDevice>(bondedDevices);
                        populateDeviceSpinner();
                    }
                } else if(state==BluetoothAdapter.STATE_OFF) {
                    onBluetoothDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // show user that device is scanning
                devices = new ArrayList<BluetoothDevice>();
                populateDeviceSpinner();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // dismiss progress indicator
                scanDialog.dismiss();
                // populate spinner with the found devices
                populateDeviceSpinner();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // add every device we found to array
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Each found device is appended and the spinner rebuilt, which resets its
                // selection to the first row. A device reported twice is listed twice.
                devices.add((BluetoothDevice) device);
                populateDeviceSpinner();
                showToast("Found device "+device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // BluetoothDevice.ERROR is the fallback when the extra is missing, so no connect
                // follows.
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                // A finished bond connects, unless already connected, to whatever item is selected
                // in the spinner. This assumes the selection still points at the device that was
                // just paired.
                if (state==BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    // auto connect here
                    // delete that if you want user to confirm
                    if (!printer.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }
    };

    /**
     * Builds the spinner labels in list order, using the address when a device reports no name. A
     * null list gives an empty array.
     */
    private String[] toNameArray(ArrayList<BluetoothDevice> data) {
        if (data==null) return new String[]{};
        String[] ret = new String[data.size()];
        for(int i=0;i < ret.length;i++) {
            ret[i] = data.get(i).getName() != null ? data.get(i).getName() : data.get(i).getAddress();
        }
        return ret;
    }

    private void populateDeviceSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(printCopyStrukPls.this,
                R.layout.simple_spinner_item, toNameArray(devices));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(adapter);
        // Every rebuild moves the selection back to the first row, so any earlier choice is lost.
        deviceSpinner.setSelection(0);
    }

    /**
     * Finds the saved printer by comparing spinner labels, ignoring case, and uses the matching
     * row index in devices. Because unnamed devices are labelled by address, a saved address
     * matches as well. Example: labels [A, POS-58] and search "pos-58" match at i = 1.
     */
    private void connectPrinterByName(String search) {
        if (devices != null && devices.size() != 0) {

            for (int i = 0; i < deviceSpinner.getCount(); i++) {
                if (!deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(search)) {
                    // The "not available" toast is shown only once the last row has also failed to
                    // match.
                    if (i == deviceSpinner.getCount() - 1) {
                        showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                    }

                    continue;
                }
                BluetoothDevice device = devices.get(i);
                deviceSpinner.setSelection(i);

                String error = "Failed to pair device";
                // Bonding runs asynchronously, so connect is attempted straight away. When the
                // bond completes, the BOND_BONDED broadcast triggers connectSelectedDevice unless
                // the printer is connected by then.
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    try {
                        createBond(device);
                    } catch (Exception e) {
                        showToast(error);
                        // A failed bond request stops the search without trying to connect.
                        break;
                    }
                }

                try {
                    // This acts as a toggle: when a printer is already connected, the call
                    // disconnects it and resets the UI instead of connecting.
                    if (!printer.isConnected())
                        printer.connect(device);
                    else {
                        printer.disconnect();
                        onDisconnected();
                    }
                } catch (PrinterException e) {
                    e.printStackTrace();
                }
                break;
            }
        } else {
            showToast("Tidak ada bluetooth printer");
        }
    }

    /**
     * The Connect button calls this method, and so does a finished bond while not connected. It
     * uses the same toggle as connectPrinterByName, with the spinner selection as the target.
     */
    private void connectSelectedDevice() {
        // An empty list only shows a toast, since the selected position could not index into it.
        if (devices != null && devices.size() != 0) {

            // connect to selected
            BluetoothDevice device = devices.get(deviceSpinner.getSelectedItemPosition());
            String error = "Failed to pair device";
            if (device.getBondState()==BluetoothDevice.BOND_NONE) {
                try {
                    createBond(device);
                } catch (Exception e) {
                    showToast(error);
                    return;
                }
            }
            try {
                if (!printer.isConnected())
                    printer.connect(device);
                else {
                    printer.disconnect();
                    onDisconnected();
                }
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        } else {
            showToast("Tidak ada bluetooth printer");
        }
    }

    /**
     * createBond is called through reflection on BluetoothDevice. Each reflection failure is
     * printed and rethrown, and callers turn it into a "Failed to pair device" toast. Pairing then
     * finishes later and is reported by the ACTION_BOND_STATE_CHANGED broadcast.
     */
    private void createBond(BluetoothDevice btDevice) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            Class<?> btDeviceInstance = Class.forName(BluetoothDevice.class.getCanonicalName());
            Method createBondMethod = btDeviceInstance.getMethod("createBond");
            createBondMethod.invoke(btDevice);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    //get Printer name from database
    private void loadSavedPrinter(){
        printerName = "TEST";
        // The "TEST" value above is always overwritten by the stored setting.
        printerName = MerchantHelper.getDatabaseString(this,"printer");

        String logMessage;
        // A stored value of "TEST" skips auto-connect and is only logged; any other name is
        // searched in the spinner.
        if (printerName.equals("TEST")){
            logMessage = "TEST " + printerName;
        } else {
            connectPrinterByName(printerName);
            logMessage = printerName;
        }
        Log.d("NMPRINT",logMessage);
    }


    /**
     * Maps productType to the receipt label. The wallet and voucher types also replace the
     * provider shown on the receipt, for example pulsa_ovo gives SALDO with its own provider name.
     */
    private void printStruk(){
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress, provider = this.provider;

        // The literal string "null" counts as missing, just like null or empty. A type not in the
        // list leaves productLabel and provider as they were.
        if (productType!=null && !productType.equals("") && !productType.equals("null")){
            if ((productType.equals("pulsa"))){
                productLabel = "PULSA";
            } else if ((productType.equals("data"))){
                productLabel = "DATA";
            } else if ((productType.equals("pulsa_gopay"))){
                productLabel = "SALDO";
                provider = "GoPay";
            } else if ((productType.equals("pulsa_gopay_driver"))){
                productLabel = "SALDO";
                provider = "GoPay Driver";
            } else if ((productType.equals("e_money"))){
                productLabel = "SALDO";
                provider = "eMoney";
            } else if ((productType.equals("pulsa_ovo"))){
                productLabel = "SALDO";
                provider = "OVO";
            }else if ((productType.equals("pulsa_dana"))){
                productLabel = "SALDO";
                provider = "DANA";
            } else if ((productType.equals("voucher_drv_grab"))){
                productLabel = "SALDO";
                provider = "Driver Grab";
            }
        } else productLabel = "";

        // Each header line is centred on a 42-character row by prefixing (42 - length) / 2 spaces.
        // For example, a 10-character store name gets 16 spaces. A text longer than 42 gives a
        // negative count, so the loop adds nothing.
        int label1Length = storeName.length();
        int label2Length = storeAddress.length();

        int phoneNumberLength = provider.length();
        // center each line on a 42-character receipt
        int align1 = (42 - label1Length) / 2;
        String paddedstr1 = "";
        for(int i = 0; i<align1; i++){
            paddedstr1 += " ";
        }
        storeName = paddedstr1 + storeName;


        // The provider line is centred in the same way. The padded provider is what goes into the
        // header and into the comparison below.
        int align2 = (42 - phoneNumberLength) / 2;
        String paddedstr2 = "";
        for(int i = 0; i<align2; i++){
            paddedstr2 += " ";
        }
        provider = paddedstr2 + provider;

        // Addresses longer than 42 characters are split once, at 42, and each part is centred. For
        // example, 50 characters give a first line of 42 with no padding and a second of 8 with 17
        // spaces. Text past 84 characters stays on the second line, wider than a row.
        if (storeAddress.length() > 42){
            String splitAddress1stLine = storeAddress.substring(0, 42);
            String splitAddress2ndLine = storeAddress.substring(42, label2Length);
            int splitAddress2_1Length = splitAddress1stLine.length();
            int splitAddress2_2Length = splitAddress2ndLine.length();

            int align2_1 = (42 - splitAddress2_1Length) / 2;
            String paddedstrSpace1 = "";
            for(int i = 0; i < align2_1; i++){
                paddedstrSpace1 += " ";
            }
            splitAddress1stLine = paddedstrSpace1 + splitAddress1stLine;

            int align2_2 = (42 - splitAddress2_2Length) / 2;
            String paddedstrSpace2 = "";
            for(int i = 0; i < align2_2; i++){
                paddedstrSpace2 += " ";
            }

            splitAddress2ndLine = paddedstrSpace2 + splitAddress2ndLine;

            storeAddress = splitAddress1stLine + "\n" + splitAddress2ndLine;
        } else {
            int alignAddress = (42 - label2Length) / 2;
            String paddedAddress = "";
            for(int i = 0; i < alignAddress; i++){
                paddedAddress += " ";
            }
            storeAddress = paddedAddress + storeAddress;
        }

        long t = System.currentTimeMillis();

        // The header uses the padded store name, address and provider; transactionDate is printed
        // after a fixed label and gap.
        String cmd = "\n\n          SAMPLE PAYMENT COUNTER          \n" +
                storeName + "\n" +
                storeAddress + "\n" +
                "==========================================\n" +
                "Tanggal :                   " + transactionDate + "\n\n" +
                "                  (COPY)\n" +
                "          PEMBELIAN VOUCHER " + productLabel + "\n" +
                provider + "\n";

        StringBuilder buff = new StringBuilder();

        buff.append(cmd + "\n");
        // By now provider carries its padding, so in practice the productType test is what drops
        // the No Pel line for the driver voucher type.
        if (provider.equals("Driver Grab") || productType.equals("voucher_drv_grab")) {
            Log.d("data", "no pel null");
        }
        else buff.append("No Pel    : " + phoneNumber + "\n");
        buff.append("Voucher   : " + nominal + "\n");
        buff.append("Status    : " + status + " (" + statusCode + ")" + "\n");
        buff.append("SN No     : " + serialNumber + "\n\n");
        buff.append("             SIMPAN RESI INI\n     SEBAGAI BUKTI TRANSAKSI YANG SAH\n\n");


        String newCmd = buff.toString();
        // The finished text goes through TextCipher.encrypt with fixed arguments. The bytes are
        // copied into an array of the same size, and PrinterCommandBuilder.build then wraps the
        // full length.
        byte[] enc = TextCipher.encrypt(newCmd,(byte)1,(byte)48,(byte)26,(byte)0);
        byte[] output = new byte[enc.length];
        System.arraycopy(enc, 0, output, 0, enc.length);

        byte[] finalCommand = PrinterCommandBuilder.build((byte)68,output,0,output.length);
        sendToPrinter(finalCommand);
    }

    private void sendToPrinter(byte[] cmd) {
        try {
            // A successful print closes the activity, and onPause then disconnects the printer. On
            // failure the screen stays open for a retry.
            printer.print(cmd);
            finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

    /**
     * Print is enabled only while a connection is up, and the spinner is locked so the selection
     * matches the connected device.
     */
    private void onConnected() {
        showToast("Connected");
        btnConnect.setText("Disconnect");
        btnPrint.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * This reverses onConnected. It is called from the printer listener and directly after a
     * toggle-off disconnect.
     */
    private void onDisconnected() {
        showToast("Disconnected");
        btnConnect.setText("Connect");
        btnPrint.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    /**
     * Only the visibility of the controls changes here; the device list is refilled by the
     * callers.
     */
    private void onBluetoothEnabled() {
        showToast("Bluetooth enabled");
        btnEnable.setVisibility(View.GONE);
        btnConnect.setVisibility(View.VISIBLE);
        deviceSpinner.setVisibility(View.VISIBLE);
    }

    private void onBluetoothDisabled() {
        showToast("Bluetooth disabled");

        // While Bluetooth is off, only the enable button is offered.
        btnEnable.setVisibility(View.VISIBLE);
        btnConnect.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    private void onBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");
        // Controls are disabled, not hidden, so the user can see that printing is unavailable.
        btnConnect.setEnabled(false);
        btnPrint.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    private void showToast(String toast) {
        // The application context is used so the toast does not hold on to this activity.
        Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
    }
}
