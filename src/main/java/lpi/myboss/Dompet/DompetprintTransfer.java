/*
 * Shows the transfer details passed in the launching Intent, lets the user pick, pair and connect
 * a Bluetooth printer, and prints or shares a receipt. Candidate printers are kept in
 * discoveredDevices, which stays index-aligned with the spinner. That list is filled from the
 * bonded devices at start and replaced by the broadcast receiver when Bluetooth turns on or a scan
 * runs. The callbacks of the BluetoothPrinter listener drive the progress dialog and button
 * states. Printing encodes three text blocks, joins them, wraps them in a printer command and
 * sends them. A successful print closes the activity.
 */
package lpi.myboss.Dompet;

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
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.util.DateFormatter;
import app.util.TextCipher;
import app.util.TextPadding;

import app.util2.MerchantHelper;

import app.transfer.QrCodeEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Set;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import command.PrinterCommandBuilder;

import fd.PrinterException;

import lpi.myboss.R;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

public class DompetprintTransfer extends Activity {

    /**
     * Request code sent with the system enable-Bluetooth request. The resulting Bluetooth state
     * change reaches this activity through the receiver's ACTION_STATE_CHANGED branch.
     */
    private static final int REQUEST_CONNECT = 1000;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothPrinter bluetoothPrinter;
    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;

    private Button btnEnable;
    private Button btnConnect;
    private Button btnPrint;

    String printerName;

    private Button btnShare;

    /**
     * Position i here matches spinner position i, because populateDeviceSpinner builds the adapter
     * from this list in order. selectPrinter and connectSelectedDevice rely on this to map a
     * spinner position to a device. The receiver may replace the whole list.
     */
    private ArrayList<BluetoothDevice> discoveredDevices = new ArrayList<BluetoothDevice>();

    private Spinner deviceSpinner;

    TextView namaPengirimView;
    TextView noHpPengirimView;
    TextView nominalView;
    TextView noHpPenerimaView;
    TextView namaPenerimaView;

    /**
     * Text encoded by generateQrCode.
     */
    String qrData = "9090901";

    SQLiteDatabase database;

    DatabaseHelper dbHelper;
    private DataSyncHelper sessionHelper;

    String storeName, storeAddress;

    String namaPengirim, noHpPengirim, nominal, namaPenerim, noHpPenerim, transactionTime;


    String typeTransactionId;

    String merchantId;

    String shareText;

    MerchantHelper shareUtil;

    /**
     * Runs only when the device has no Bluetooth adapter. In that case onCreate also skips
     * creating bluetoothPrinter and attaching the button listeners.
     */
    private void showBluetoothUnsupported() {

        showToast("Bluetooth is unsupported by this device");

        btnConnect.setEnabled(false);
        btnPrint.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Rebuilds the adapter from scratch on every call and resets the selection to the first entry.
     * Any earlier spinner choice is lost each time a device is found or the list is replaced.
     */
    private void populateDeviceSpinner() {

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_item,
                deviceNames(discoveredDevices));

        spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        deviceSpinner.setAdapter(spinnerAdapter);
        deviceSpinner.setSelection(0);
    }

    /**
     * Selects the first spinner entry whose label equals printerName, ignoring case, then pairs
     * with it if needed and toggles the connection. Labels are device names, or addresses where
     * the name is null. For spinner ["PrinterA", "PrinterB"], the name "printerb" matches position
     * 1. If nothing matches, only one toast is shown.
     */
    private void selectPrinter(String printerName) {
        if (discoveredDevices != null && discoveredDevices.size() != 0) {
            Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));
            // The "not available" toast sits in the else branch and fires only when the last
            // position is reached without a match. The return after a match stops the loop before
            // that point.
            for (int i = 0; i < deviceSpinner.getCount(); i++) {
                if (deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(printerName)) {

                    BluetoothDevice device = discoveredDevices.get(i);

                    deviceSpinner.setSelection(i);

                    // Pairing starts asynchronously. When it completes, the receiver calls
                    // connectSelectedDevice for the current selection unless already connected.
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {

                        try {
                            createBond(device);
                        } catch (Exception e) {
                            showToast("Failed to pair device");
                            return;
                        }
                    }

                    // Acts as a toggle: it connects when idle and disconnects when already
                    // connected. So calling this while connected drops the connection.
                    try {
                        if (!bluetoothPrinter.isConnected()) {
                            bluetoothPrinter.connect(device);
                        } else {
                            bluetoothPrinter.disconnect();
                            onDisconnected();
                        }
                    } catch (PrinterException e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    if (i == (deviceSpinner.getCount() - 1)) {
                        showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                    }
                }
            }

        } else {
            showToast("Tidak ada bluetooth printer");
        }

    }

    /**
     * Used by the Connect/Disconnect button and by the bond-completed broadcast. The device comes
     * from the spinner's current position, so the spinner must still be aligned with
     * discoveredDevices. The method does nothing when the list is empty.
     */
    private void connectSelectedDevice() {
        if (discoveredDevices != null && discoveredDevices.size() != 0) {
            BluetoothDevice device = discoveredDevices.get(deviceSpinner.getSelectedItemPosition());
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {

                // Bonding runs in the background. The connect call below is still attempted at
                // once. When bonding finishes, the receiver calls this method again only if no
                // connection exists yet.
                try {
                    createBond(device);
                } catch (Exception e) {
                    showToast("Failed to pair device");
                    return;
                }
            }

            // Same toggle as in selectPrinter: connect when idle, otherwise disconnect and reset
            // the UI.
            try {
                if (!bluetoothPrinter.isConnected()) {
                    bluetoothPrinter.connect(device);
                } else {
                    bluetoothPrinter.disconnect();
                    onDisconnected();
                }
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls BluetoothDevice.createBond through reflection. Any failure is logged and rethrown.
     * Java's precise rethrow lets the catch-all clause still throw only the checked types declared
     * here. Callers catch Exception and show a pairing-failed toast.
     */
    private void createBond(BluetoothDevice device)
            throws ClassNotFoundException,
            IllegalAccessException,
            NoSuchMethodException,
            InvocationTargetException {

        try {
            Class<?> deviceClass = Class.forName("android.bluetooth.BluetoothDevice");
            Method createBondMethod = deviceClass.getMethod("createBond");
            createBondMethod.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Encodes qrData as a square QR bitmap and saves it as token.png in a "token" folder on
     * external storage. Nothing shown in this activity reads that file back.
     */
    private void generateQrCode() {
        // QR code size is three quarters of the smaller screen dimension
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;

        // Example: a 1080x1920 screen gives min 1080, then 1080 * 3 / 4 = 810 pixels.
        int smallerDimension = width < height ? width : height;
        smallerDimension = smallerDimension * 3 / 4;

        // bitmap to store encoded value
        Bitmap bitmap;
        File file;
        QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(qrData, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), smallerDimension);

        // encoding and saving it in file for further use
        try {
            bitmap = qrCodeEncoder.encodeAsBitmap();

            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard.getAbsolutePath() + "/token");
            // mkdirs returns false when the folder already exists. The result is ignored, so an
            // existing folder is simply reused.
            dir.mkdirs();
            file = new File(dir, "token.png");
        } catch (WriterException e) {
            e.printStackTrace();
            return;
        }

        // try-with-resources closes the stream even when compression throws. For PNG the quality
        // argument is ignored, since the format is lossless.
        try (FileOutputStream f = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
            f.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds spinner labels in list order. This keeps each label's position equal to its device's
     * index. A null list yields an empty array.
     */
    private String[] deviceNames(ArrayList<BluetoothDevice> devices) {
        String[] names = new String[]{};

        if (devices == null) {
            return names;
        }

        int len = devices.size();
        names = new String[len];

        for (int i = 0; i < len; i++) {
            String name = devices.get(i).getName();
            // Unnamed devices are shown by their hardware address, so two unnamed printers stay
            // distinguishable.
            names[i] = name != null ? name : devices.get(i).getAddress();
        }

        return names;
    }

    /**
     * Reads the stored printer name. The value "TEST" means no printer is chosen, so nothing is
     * selected. Any other value is passed to selectPrinter, which may pair and connect right away.
     * The built nmprint string is only logged; for example, a stored "TEST" logs "TEST TEST".
     */
    private void loadSavedPrinter() {
        printerName = "TEST";
        String nmprint = "TEST ";

        printerName = MerchantHelper.getDatabaseString(this, "printer");

        if (printerName.equals("TEST")) {
            nmprint = nmprint + printerName;
        } else {
            selectPrinter(printerName);
            nmprint = printerName;
        }
        Log.d("NMPRINT", nmprint);
    }

    /**
     * Builds the receipt from three text blocks: a store header with the current time, the two
     * party sections, and a footer. Each block is encoded with TextCipher.encrypt. The middle
     * block gets a different second argument from the other two.
     */
    private void printReceipt() {

        // The printed date is the moment of printing, formatted dd.MM.yy HH:mm.
        long currentDateTime = System.currentTimeMillis();

        String storeBlock = "\nLOKET PINTAR INDONESIA"
                + "\n" + storeName + "\n" + storeAddress
                + "\n"
                + "==========================================\n"
                + "Tanggal :                "
                + DateFormatter.formatMillis(currentDateTime, "dd.MM.yy HH:mm") + "\n"
                + "\n";

        String desc = "TRANSFER\n";
        String nohPengirim = "No HP   : " + noHpPengirim + "\n";
        String namaPengirimLine = "Nama    : " + namaPengirim + "\n";
        String nominalLine = "Nominal : " + nominal + "\n";
        String nohpPenerima = "No HP   : " + noHpPenerim + "\n";
        String nohpPenerimafix = TextPadding.formatColumn("No HP   : ", noHpPenerim, 24) + "\n";
        String namaPenerimLine = "Nama    : " + namaPenerim + "\n";
        String token = "Token   : -\n\n";

        String pengirim = "PENGIRIM\n" + nohPengirim + namaPengirimLine + nominalLine + "\n";
        String penerima = "PENERIMA\n" + nohpPenerima + namaPenerimLine + token;
        String footerBlock = "SIMPAN STRUK INI\nSEBAGAI BUKTI TRANSAKSI\n\nTERIMAKASIH\nATAS TRANSAKSI ANDA\n\n";

        byte[] store = TextCipher.encrypt(storeBlock + desc, (byte) 1, (byte) 49, (byte) 26, (byte) 0);
        byte[] data = TextCipher.encrypt(pengirim + penerima, (byte) 1, (byte) 48, (byte) 26, (byte) 0);
        byte[] footer = TextCipher.encrypt(footerBlock, (byte) 1, (byte) 49, (byte) 26, (byte) 0);

        // The three encoded arrays are copied back to back. For example, lengths 120, 80 and 60
        // give a 260-byte buffer with blocks starting at offsets 0, 120 and 200.
        byte[] buffer = new byte[store.length + data.length + footer.length];

        int offset = 0;
        System.arraycopy(store, 0, buffer, offset, store.length); offset += store.length;
        System.arraycopy(data, 0, buffer, offset, data.length); offset += data.length;
        System.arraycopy(footer, 0, buffer, offset, footer.length); offset += footer.length;

        // Wraps the whole joined buffer, from offset 0 to its full length, in one printer command.
        byte[] commands = PrinterCommandBuilder.build((byte) 68, buffer, 0, buffer.length);
        sendToPrinter(commands);
    }

    /**
     * On a successful print the activity finishes, so a receipt can be printed only once per
     * visit. On failure the screen stays open with a toast, so the user can retry.
     */
    private void sendToPrinter(byte[] buffer) {
        try {
            bluetoothPrinter.print(buffer);
            finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

    /**
     * Once connected, printing is enabled and the spinner is locked. This keeps the selected
     * position fixed while a connection exists.
     */
    private void onConnected() {
        showToast("Connected");
        btnConnect.setText("Disconnect");

        btnPrint.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Replaces the connect controls with the enable button, so the only action offered is turning
     * Bluetooth on.
     */
    private void onBluetoothDisabled() {
        showToast("Bluetooth disabled");

        btnEnable.setVisibility(View.VISIBLE);
        btnConnect.setVisibility(View.GONE);

        deviceSpinner.setVisibility(View.GONE);
    }

    /**
     * Reverses onConnected: printing is disabled again and a different printer can be picked.
     */
    private void onDisconnected() {
        showToast("Disconnected");
        btnConnect.setText("Connect");

        btnPrint.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    /**
     * Restores the connect controls. The device list itself is refilled by the caller.
     */
    private void onBluetoothEnabled() {
        showToast("Bluetooth enabled");

        btnEnable.setVisibility(View.GONE);
        btnConnect.setVisibility(View.VISIBLE);

        deviceSpinner.setVisibility(View.VISIBLE);
    }

    private void showToast(String mssg) {
        Toast.makeText(getApplicationContext(), mssg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps discoveredDevices and the spinner up to date from system Bluetooth broadcasts. A
     * completed bond triggers the automatic connection that selectPrinter and
     * connectSelectedDevice rely on. The receiver is registered in onCreate and unregistered in
     * onDestroy.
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
                        // This replaces any list left from an earlier scan with the current bonded
                        // set.
                        discoveredDevices = new ArrayList<BluetoothDevice>(bondedDevices);
                        populateDeviceSpinner();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    onBluetoothDisabled();
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // A scan replaces the list, including the bonded devices added in onCreate. The
                // spinner is refilled at once and as each device is found.
                discoveredDevices = new ArrayList<BluetoothDevice>();
                populateDeviceSpinner();
                // The dialog's Cancel button stops discovery. The DISCOVERY_FINISHED branch below
                // also dismisses the dialog.
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();
                populateDeviceSpinner();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Found devices are appended in arrival order. The spinner is rebuilt right away,
                // so positions stay aligned, but the selection resets to the first device.
                discoveredDevices.add(device);
                populateDeviceSpinner();
                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    // The connection check prevents the toggle in connectSelectedDevice from
                    // disconnecting a printer that is already connected.
                    if (!bluetoothPrinter.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }
    };

    /**
     * Setup order matters. Intent extras are read before the views are filled. The device list,
     * dialogs, printer and listeners exist only when an adapter is present. The receiver is
     * registered regardless. loadSavedPrinter runs last, because selectPrinter needs the filled
     * spinner and the printer object. With no adapter the list stays empty, so selectPrinter only
     * shows a toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dompet_printer);

        dbHelper = new DatabaseHelper(this);
        sessionHelper = new DataSyncHelper(this);
        // The session helper opened here and dbHelper are closed in onDestroy.
        sessionHelper.open();
        database = dbHelper.getReadableDatabase();


        shareUtil = new MerchantHelper(this);

        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");

        merchantId = getIntent().getStringExtra("merchantId");


        namaPengirim = getIntent().getStringExtra("namaPengirim");
        noHpPengirim = getIntent().getStringExtra("noHpPengirim");

        nominal = getIntent().getStringExtra("nominal");

        namaPenerim = getIntent().getStringExtra("namaPenerima");
        noHpPenerim = getIntent().getStringExtra("noHpPenerima");

        typeTransactionId = getIntent().getStringExtra("typeTransactionId");


        generateQrCode();

        btnConnect = (Button) findViewById(R.id.btn_connect);
        btnEnable = (Button) findViewById(R.id.btn_enable);
        btnPrint = (Button) findViewById(R.id.print_struk);

        btnShare = (Button) findViewById(R.id.share);

        deviceSpinner = (Spinner) findViewById(R.id.sp_device);

        namaPengirimView = (TextView) findViewById(R.id.tvNamaPengirim);
        noHpPengirimView = (TextView) findViewById(R.id.tvNoHpPengirim);
        nominalView = (TextView) findViewById(R.id.tvNominal);
        namaPenerimaView = (TextView) findViewById(R.id.tvNamaPenerima);
        noHpPenerimaView = (TextView) findViewById(R.id.tvNoHpPenerima);

        namaPengirimView.setText(namaPengirim);
        noHpPengirimView.setText(noHpPengirim);
        nominalView.setText(nominal);
        namaPenerimaView.setText(namaPenerim);
        noHpPenerimaView.setText(noHpPenerim);

        DateFormat outputFormat = new SimpleDateFormat("yyMMddHHmmSS");
        try {
            outputFormat.parse(transactionTime);
        } catch (Exception e) {
            e.printStackTrace();
        }


        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm");

        // Tints the Share and Print button backgrounds by multiplying them with a fixed color.
        btnShare.getBackground().setColorFilter(-2422358, PorterDuff.Mode.MULTIPLY);
        btnPrint.getBackground().setColorFilter(-2422358, PorterDuff.Mode.MULTIPLY);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            showBluetoothUnsupported();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                onBluetoothDisabled();
            } else {
                onBluetoothEnabled();
                Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

                if (bondedDevices != null) {
                    // Bonded devices are added in the set's iteration order. Only paired printers
                    // appear until a scan is run from the menu.
                    discoveredDevices.addAll(bondedDevices);
                    populateDeviceSpinner();
                }
            }

            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            // The dialog cannot be dismissed by back or outside touch. This button is the user's
            // only way to stop a scan early.
            scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            bluetoothAdapter.cancelDiscovery();
                        }
                    });

            connectDialog = new ProgressDialog(this);
            connectDialog.setMessage("Connecting...");
            connectDialog.setCancelable(false);

            // Maps each connection event to dialog and button state. A successful connect both
            // closes the progress dialog and enables printing.
            bluetoothPrinter = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnectionFailed(String reason) {
                    connectDialog.dismiss();
                    showToast("Gagal menyambungkan");
                }

                @Override
                public void onConnected() {
                    connectDialog.dismiss();
                    DompetprintTransfer.this.onConnected();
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
                    DompetprintTransfer.this.onDisconnected();
                }
            });

            btnEnable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, REQUEST_CONNECT);
                }
            });

            btnConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works as a toggle through connectSelectedDevice. The button label is
                    // switched by onConnected and onDisconnected.
                    connectSelectedDevice();
                }
            });

            btnPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    printReceipt();

                }
            });

            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share text is built when the button is clicked, from the fields set in
                    // onCreate. It uses the same values as the printed receipt, except for the
                    // timestamp.
                    shareText = "Elektronik Struk " + storeName + "\n" +
                            "Transaksi TRANSFER " + namaPengirim + " " + noHpPengirim + " Rp." + nominal + " kepada " + namaPenerim + " " + noHpPenerim + "\n" +
                            "Token -";
                    shareUtil.shareText(shareText);
                }
            });
        }

        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

            // A failure here is only logged. The activity still works, but it then gets no
            // Bluetooth updates.
            registerReceiver(bluetoothReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadSavedPrinter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_printer, menu);

        return true;
    }

    /**
     * Releases what onCreate set up: the broadcast receiver and both database helpers.
     */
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

        // Starting discovery triggers the receiver's DISCOVERY_STARTED branch. That branch clears
        // the device list and shows the scanning dialog.
        if (id == R.id.action_scan && bluetoothAdapter != null) {
            bluetoothAdapter.startDiscovery();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Whenever the activity leaves the foreground, any scan is stopped and the printer link is
     * dropped. After resuming, the user must connect again before printing.
     */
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
