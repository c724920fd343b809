/*
 * Shows a transaction passed in through the launching Intent, and lets the user pick a Bluetooth
 * printer and print or share a receipt for it. A bonded or discovered device is chosen in a
 * spinner, paired through reflection when needed, and connected through BluetoothPrinter, whose
 * listener callbacks update the buttons and progress dialogs. The devices list is shared state:
 * bluetoothReceiver rebuilds it, refreshDeviceList mirrors it into the spinner in the same order,
 * and the connect methods index it by spinner position. onCreate also tries to connect to a
 * printer name stored in settings. Printing builds three text blocks, encodes them with
 * TextCipher, joins them, wraps them with PrinterCommandBuilder and sends them, and it closes the
 * activity only when the send succeeds.
 */
package lpi.myboss.Fungsi;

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
import java.util.StringTokenizer;

import fd.PrinterException;
import command.PrinterCommandBuilder;
import app.util.TextCipher;
import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

import app.util2.MerchantHelper;

public class TokoPintarPrinter extends Activity {
    private Spinner deviceSpinner;
    private Button btnConnect, btnEnable, btnPrint;
    /**
     * date, code, provider and data come from the Intent extras "tgl", "kode", "provider" and
     * "data", while printerName comes from the stored "printer" setting.
     */
    String date, provider, code, data, printerName;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Entry i matches spinner position i, because refreshDeviceList builds its labels from this
     * list in order. bluetoothReceiver replaces the whole list rather than clearing it.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();

    /**
     * printer is created only when a Bluetooth adapter exists, which is why onPause checks it for
     * null.
     */
    private BluetoothPrinter printer;
    String storeName, storeAddress;
    SQLiteDatabase database;


    MerchantHelper receiptHelper;
    DatabaseHelper dbHelper;
    private DataSyncHelper printHelper;
    TextView dataView;

    private Button btnShare;

    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so it listens to adapter
     * state, discovery and bonding while the activity exists.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Defaulting to ERROR means a missing extra, like the TURNING_ON and TURNING_OFF
                // states, matches neither branch and changes nothing.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    showEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        devices = new ArrayList<BluetoothDevice>(bondedDevices);
                        refreshDeviceList();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    showDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Starting a scan replaces the list with the bonded devices, and found devices are
                // appended to it. The spinner is rebuilt at once and as each device is found.
                devices = new ArrayList<>();
                Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                if (bondedDevices != null) {
                    devices.addAll(bondedDevices);
                }
                refreshDeviceList();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();
                refreshDeviceList();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The contains check keeps a bonded device that the scan also reports from being
                // listed twice.
                if (!devices.contains(device)) {
                    devices.add(device);
                    refreshDeviceList();
                }
                // The toast is shown even for a device that is already listed. A null name prints
                // as "Found device null" through string concatenation.
                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    // Pairing started by pairDevice finishes here asynchronously, so the connect
                    // step runs for the selected device unless a connection is open or pending.
                    if (!printer.isConnected() && !connectDialog.isShowing()) {
                        connectSelected();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toko_pintar_printer);
        receiptHelper = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        printHelper = new DataSyncHelper(this);
        printHelper.open();
        // The readable database stays open for the activity's life and is released by
        // dbHelper.close in onDestroy.
        database = dbHelper.getReadableDatabase();
        // Must run before printing or sharing, because storeName and storeAddress fill the receipt
        // header and the shared text.
        loadStoreInfo();
        Intent i = getIntent();
        date = i.getStringExtra("tgl");
        code = i.getStringExtra("kode");
        provider = i.getStringExtra("provider");
        // data is expected as slash-separated text, for example "50000/Gula pasir". printPurchase
        // and shareReceipt split it into harga "50000" and keterangan "Gula pasir".
        data = i.getStringExtra("data");
        btnConnect = (Button) findViewById(R.id.btn_connect);
        btnEnable = (Button) findViewById(R.id.btn_enable);
        btnPrint = (Button) findViewById(R.id.print_struk);
        deviceSpinner = (Spinner) findViewById(R.id.sp_device);

        btnShare = (Button) findViewById(R.id.share);
        btnShare.getBackground().setColorFilter(-2422358, PorterDuff.Mode.MULTIPLY);
        dataView = (TextView) findViewById(R.id.data);
        // For display, each slash becomes a line break, so "50000/Gula pasir" shows as two lines.
        // data must be present, since replaceAll is called on it.
        String b=data.replaceAll("/","\n");
        String c = " Rp.";
        String d = "Rp.";
        // The swap applies only when the whole displayed text is exactly " Rp.", and it does not
        // touch " Rp." inside longer text.
        if(b.equals(c)){
            b = b.replace(c,d);
        }
        dataView.setText(b);

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareReceipt();
            }
        });
        btnPrint.getBackground().setColorFilter(-2422358, PorterDuff.Mode.MULTIPLY);

        // A null adapter means the device has no Bluetooth. The dialogs, the printer and the click
        // handlers below are then never created.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            showUnsupported();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                showDisabled();
            } else {
                showEnabled();

                Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                if (bondedDevices != null) {
                    devices.addAll(bondedDevices);
                    refreshDeviceList();
                }
            }

            // The receiver shows this dialog on DISCOVERY_STARTED and dismisses it on
            // DISCOVERY_FINISHED. Cancel stops discovery itself.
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

            // Every outcome except a disconnect dismisses connectDialog, and a disconnect only
            // resets the buttons through showDisconnected.
            printer = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onStartConnecting() {
                    connectDialog.show();
                }

                @Override
                public void onConnected() {
                    connectDialog.dismiss();
                    showConnected();
                }

                @Override
                public void onDisconnected() {
                    showDisconnected();
                }

                @Override
                public void onConnectionCancelled() {
                    connectDialog.dismiss();
                }

                @Override
                public void onConnectionFailed(String message) {
                    connectDialog.dismiss();
                    showToast("Gagal menyambungkan");
                }
            });

            btnEnable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent turnOnIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The result is picked up through ACTION_STATE_CHANGED in bluetoothReceiver,
                    // which switches the UI to the enabled layout and lists bonded devices.
                    startActivityForResult(turnOnIntent, 1000);
                }
            });

            btnConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectSelected();
                }
            });

            btnPrint.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    printPurchase();
                }
            });
        }

        // The receiver is registered even when Bluetooth is unsupported. A registration failure is
        // only logged.
        try {
            IntentFilter intent = new IntentFilter();
            intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intent.addAction(BluetoothDevice.ACTION_FOUND);
            intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs last because selectDevice needs printer and the filled devices list from the steps
        // above.
        initPrinter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(bluetoothReceiver);
        printHelper.close();
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_scan && bluetoothAdapter != null) {
            // Discovery results arrive in bluetoothReceiver, which rebuilds the spinner as devices
            // are found.
            bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Leaving the screen stops any scan and drops the printer connection. onCreate's automatic
        // selection does not run again on resume, so the user reconnects by hand.
        if (bluetoothAdapter != null&&bluetoothAdapter.isDiscovering()) {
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

    /**
     * The spinner is locked while connected so the selection cannot change under an open
     * connection. The button label matches the disconnect branch of connectSelected.
     */
    private void showConnected() {
        showToast("Connected");
        btnConnect.setText("Disconnect");
        btnPrint.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    private void showDisconnected() {
        showToast("Disconnected");
        btnConnect.setText("Connect");
        btnPrint.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    private void showUnsupported() {
        showToast("Bluetooth is unsupported by this device");

        btnConnect.setEnabled(false);
        btnPrint.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Shown when the adapter is on: the enable button is hidden and connection controls appear.
     * showDisabled below does the reverse.
     */
    private void showEnabled() {
        showToast("Bluetooth enabled");

        btnEnable.setVisibility(View.GONE);
        btnConnect.setVisibility(View.VISIBLE);
        deviceSpinner.setVisibility(View.VISIBLE);
    }

    private void showDisabled() {
        showToast("Bluetooth disabled");

        btnEnable.setVisibility(View.VISIBLE);
        btnConnect.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A new adapter is built on every change and selection resets to position 0, so a scan or
     * state change moves the choice back to the first device.
     */
    private void refreshDeviceList() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, R.layout.simple_spinner_item, deviceNames(devices)
        );
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(adapter);
        deviceSpinner.setSelection(0);
    }

    /** Selects the device with the given name in the spinner and connects to it (or disconnects). */
    private void selectDevice(String name) {
        // Names are compared case-insensitively against spinner labels, which are device names or
        // addresses. "Tidak ada bluetooth printer" is shown only when the list is empty.
        String message = "Tidak ada bluetooth printer";
        if (devices == null || devices.size() == 0) {
            showToast(message);
        } else {
            for (int i = 0; i < deviceSpinner.getCount(); i++) {
                if(deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(name)) {
                    final BluetoothDevice device = devices.get(i);
                    deviceSpinner.setSelection(i);
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        try {
                            pairDevice(device);
                        } catch (Exception e) {
                            message = "Failed to pair device";
                            showToast(message);
                            break;
                        }
                    }

                    try {
                        if (!printer.isConnected()) {
                            printer.connect(device);
                        } else {
                            printer.disconnect();
                            showDisconnected();
                        }
                    } catch (PrinterException e) {
                        e.printStackTrace();
                    }
                    break;
                }else if(i == deviceSpinner.getCount()-1) {
                    showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");

                }
            }
        }

    }

    private void connectSelected() {
        if (devices != null && devices.size() != 0) {
            // Uses the spinner position as the list index, which holds because both come from the
            // same devices list in the same order.
            final BluetoothDevice device = devices.get(deviceSpinner.getSelectedItemPosition());
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                try {
                    // Pairing completes asynchronously in bluetoothReceiver. If the reflective
                    // call throws, a toast is shown and no connect is tried.
                    pairDevice(device);
                } catch (Exception e) {
                    showToast("Failed to pair device");
                    return;
                }
            }

            try {
                // The same button toggles between states: it connects when idle and disconnects
                // otherwise.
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
    }

    /** Starts pairing through the hidden createBond method. */
    private void pairDevice(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            // createBond is looked up by reflection and invoked on the given device. Any failure
            // is logged and rethrown so the caller can show its toast.
            Method method = Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond");
            method.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns an empty array for a null list. A device with no name is labelled by its hardware
     * address instead.
     */
    private String[] deviceNames(ArrayList<BluetoothDevice> devices) {
        String[] names = new String[0];
        if (devices == null) {
            return names;
        }

        int count = devices.size();
        names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }

        return names;
    }

    private void initPrinter()
    {
        // The stored "printer" setting decides what happens: the value "TEST" skips automatic
        // connection, and any other value is looked up in the spinner by selectDevice.
        printerName = "TEST";
        printerName = MerchantHelper.getDatabaseString(this, "printer");
        if(printerName.equals("TEST")){
            Log.d("NMPRINT", "TEST "+printerName);
        }else {
            selectDevice(printerName);
            Log.d("NMPRINT", printerName);
        }
    }

    private void loadStoreInfo() {
        // Read from stored settings under "nama_toko" and "alamat_toko". Both appear in the
        // printed header, and storeName also appears in the shared text.
        storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");
    }

    private void printReceipt(String harga, String keterangan) {
        System.currentTimeMillis();
        String literalValue = date;
        String databaseValue = storeName;
        String other = storeAddress;

        // The header holds a fixed title, the store name and address, a separator, the date from
        // "tgl", a TRANSAKSI label and the provider extra.
        String headerText = new StringBuilder()
                .append("\nMITRA SENTOSA JAYA\n")
                .append(databaseValue).append("\n")
                .append(other).append("\n")
                .append("==========================================\n")
                .append("Tanggal :                   ").append(literalValue).append("\n")
                .append("TRANSAKSI").append("\n")
                .append(provider).append("\n")
                .toString();

        String body = new StringBuilder()
                .append("Nominal    : ").append(harga).append("\n")
                .toString();


        String footer = new StringBuilder()
                .append("Keterangan  : ").append(keterangan).append("\n\n")
                .toString();

        String trailerText = new StringBuilder()
                .append("TERIMAKASIH").append("\n")
                .append("ATAS TRANSAKSI ANDA").append("\n\n")
                .toString();


        // Each block is encoded separately. The header and trailer use one set of TextCipher
        // arguments, and the body and footer use another.
        byte[] headerBytes = TextCipher.encrypt(headerText, (byte) 1, (byte) 49, (byte) 26, (byte) 0);
        byte[] bodyBytes = TextCipher.encrypt(body+footer, (byte) 1, (byte) 48, (byte) 26, (byte) 0);
        byte[] trailerBytes = TextCipher.encrypt(trailerText, (byte) 1, (byte) 49, (byte) 26, (byte) 0);

        // Sizes add up, for example 120 + 40 + 30 = 190 bytes. The body is then copied at offset
        // 120 and the trailer at offset 160.
        int mergedCount = headerBytes.length + bodyBytes.length + trailerBytes.length;
        byte[] mergedBytes = new byte[mergedCount];

        int index = 0;

        System.arraycopy(headerBytes, 0, mergedBytes, index, headerBytes.length);
        index+= headerBytes.length;

        System.arraycopy(bodyBytes, 0, mergedBytes, index, bodyBytes.length);
        index+= bodyBytes.length;

        System.arraycopy(trailerBytes, 0, mergedBytes, index, trailerBytes.length);

        // The whole merged buffer, from offset 0 for mergedCount bytes, goes to
        // PrinterCommandBuilder.build, and its result is sent.
        sendBytes(PrinterCommandBuilder.build((byte) 68, mergedBytes, 0, mergedCount));
    }

    private void printPurchase(){


        // Only the "belanja" code prints. Any other code makes the print button do nothing.
        if(code.equals("belanja")) {
            try {
                // StringTokenizer skips empty tokens, so "50000//Gula" still yields two values.
                // With fewer than two tokens, nextToken throws, and the catch only logs it, so
                // nothing prints. Tokens after the second are ignored.
                StringTokenizer sc = new StringTokenizer(data, "/");
                String harga = sc.nextToken();
                String keterangan = sc.nextToken();
                printReceipt(harga, keterangan);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendBytes(byte[] bytes) {
        try {
            printer.print(bytes);
            // The activity closes only after print returns normally. On PrinterException, it stays
            // open with a toast so the user can retry.
            finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

    private void shareReceipt(){
        String header;

        // Parses data like printPurchase and hands a plain-text receipt to
        // receiptHelper.shareText, and only for the "belanja" code.
        if(code.equals("belanja")) {
            try {
                StringTokenizer sc = new StringTokenizer(data, "/");
                String harga = sc.nextToken();
                String keterangan = sc.nextToken();
                header = "Elektronik Struk "+storeName+"\n"+
                        "Transaksi Belanja ("+date+")\n"+
                        "Nominal : "+harga+"\n" +
                        "Ket. : "+keterangan;
                receiptHelper.shareText(header.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
