/*
 * Shows a bill payment result passed in through Intent extras and prints it as a receipt on a
 * Bluetooth printer. onCreate reads the extras into fields, fills the on-screen summary, lists
 * bonded devices in the spinner, builds the BluetoothPrinter whose listener drives the dialogs and
 * buttons, registers a broadcast receiver and then tries to connect to the printer name saved in
 * the merchant database. The devices list and the spinner share positions, so each change to the
 * list is followed by populateDeviceSpinner. Pressing print builds one of two 42-column text
 * layouts, encodes it and sends it, and a successful print closes the activity.
 */
package lpi.myboss.Tagihan.TelcoPasca.Halo;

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

import cf.NumberToWords;

import com.google.firebase.analytics.FirebaseAnalytics;

import fd.PrinterException;
import command.PrinterCommandBuilder;
import app.util.TextCipher;
import app.util2.MerchantHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

public class printPembayaranHalo extends Activity {

    /**
     * Receipt values copied from the launching Intent in onCreate, except statusLine, rebuilt on
     * each print, and transactionDate, derived from transactionTime in onCreate.
     */
    String rawResponse, providerName, referenceTelco, tarifDaya, transactionDate, statusLine;
    TextView idPelangganView, namaPelangganView, periodeView, tagihanView, adminView, totalBayarView, statusView;
    /**
     * transactionDateText is the short header date derived from transactionTime in onCreate, left
     * empty when that time does not parse.
     */
    String transactionStatusName, transactionStatus, transactionTime, expiredTime, transactionDateText;
    String nominal, adminFee, totalBayar;
    String storeName, storeAddress, customerName, billingPeriod, customerNumber;
    String receiptNumber, operatorName, billerName;
    /**
     * databaseHelper and session are opened in onCreate and closed in onDestroy.
     */
    DatabaseHelper databaseHelper;
    SQLiteDatabase database;
    private DataSyncHelper session;

    // declare controls
    private Button connectButton;
    /**
     * enableButton is shown only while Bluetooth is off; connectButton and the spinner are shown
     * only while it is on.
     */
    private Button enableButton;
    private Button printButton;
    private Spinner deviceSpinner;

    // dialogs
    private ProgressDialog scanDialog;
    /**
     * connectDialog is shown from the printer listener's onStartConnecting and dismissed on
     * connect, failure or cancel; scanDialog follows the discovery broadcasts.
     */
    private ProgressDialog connectDialog;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created only when the device has a Bluetooth adapter, so it stays null otherwise.
     */
    private BluetoothPrinter printer;
    /**
     * Indexes line up with spinner positions; the receiver replaces or extends this list and then
     * refills the spinner.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Name read from the merchant database in loadSavedPrinter and matched against spinner
     * entries.
     */
    String printerName;

    /**
     * Show toast on screen
     *
     * @param text the text to show
     */
    private void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Show bluetooth unsupported
     */
    private void showBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");

        // With no adapter none of these controls can work, so they are disabled for the life of
        // the screen.
        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Populate deviceSpinner with names of bluetooth devices
     */
    private void populateDeviceSpinner() {
        // Entries are built from devices in the same order, so spinner position i names
        // devices.get(i); selectPrinter and pairAndConnect rely on this to map a selection back to
        // a device.
        ArrayAdapter<String> adapter = new ArrayAdapter(this,
                R.layout.simple_spinner_item,
                toDeviceNames(devices));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        deviceSpinner.setAdapter(adapter);
        // Each refill moves the selection back to the first entry.
        deviceSpinner.setSelection(0);
    }

    /**
     * Finds the spinner entry whose text matches printerName ignoring case, selects it, pairs if
     * unbonded and then toggles the connection; with no devices it only shows a toast.
     */
    private void selectPrinter(String printerName) {
        if (devices != null && devices.size() != 0) {
            Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));
            // The not-available toast fires only when the last index is reached without a match,
            // because a match breaks out first; for three entries with none matching it shows at b
            // = 2.
            for (int b = 0; b < deviceSpinner.getCount(); b++) {
                if (deviceSpinner.getItemAtPosition(b).toString().equalsIgnoreCase(printerName)) {
                    BluetoothDevice device = devices.get(b);
                    deviceSpinner.setSelection(b);
                    // need to pair first
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        // createBond only starts pairing, and connect is tried right after; a
                        // later BOND_BONDED broadcast calls pairAndConnect again if the printer is
                        // still unconnected.
                        try {
                            createBond(device);
                        } catch (Exception e) {
                            showToast("Failed to pair device");
                            break;
                        }
                    }

                    try {
                        // Works as a toggle: a printer that is already connected is disconnected
                        // instead, matching the Disconnect label set in onConnected.
                        if (!printer.isConnected()) {
                            printer.connect(device);
                        } else {
                            printer.disconnect();
                            onDisconnected();
                        }
                    } catch (PrinterException e) {
                        // Connection failures are only logged here; the printer listener reports
                        // the outcome through its callbacks.
                        e.printStackTrace();
                    }
                    break;
                }
                if (b == deviceSpinner.getCount() - 1) {
                    showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                }
            }
        } else {
            showToast("Tidak ada bluetooth printer");
        }
    }

    /**
     * Handle pairing and connecting over bluetooth
     */
    private void pairAndConnect() {
        // With no devices the spinner has no valid selection, so there is nothing to pair or
        // connect.
        if (devices == null || devices.size() == 0) {
            return;
        }

        // The spinner position is used directly as the index into devices.
        BluetoothDevice device = devices.get(deviceSpinner.getSelectedItemPosition());
        // need to pair first
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                createBond(device);
            } catch (Exception e) {
                showToast("Failed to pair device");
                return;
            }
        }

        // Same connect-or-disconnect toggle as in selectPrinter; reached from the connect button
        // and from the bond-state broadcast.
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

    /**
     * Create bond between current device and selected bluetooth
     *
     * @param device the bluetooth device
     */
    private void createBond(BluetoothDevice device) throws ClassNotFoundException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            // BluetoothDevice.createBond is looked up and invoked by reflection; any failure is
            // logged and rethrown so both callers can stop and show the pairing toast.
            Class<?> btDeviceInstance = Class.forName(BluetoothDevice.class.getCanonicalName());

            Method createBondMethod = btDeviceInstance.getMethod("createBond");

            createBondMethod.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Helper method to generate names array of bluetooth devices
     *
     * @param devices list of bluetooth devics
     * @return the arrays of the names of bluetooth devices
     */
    private String[] toDeviceNames(ArrayList<BluetoothDevice> devices) {
        // A null list gives an empty array, so the spinner shows no entries. A device that reports
        // no name is listed by its address.
        if (devices == null) {
            return new String[0];
        }

        String[] res = new String[devices.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }
        return res;
    }

    /**
     * Load saved printer and connect to it
     */
    private void loadSavedPrinter() {
        // The first assignment is overwritten at once, so only the stored value counts; "TEST"
        // marks the case with no printer to select, and any other name is passed to selectPrinter.
        printerName = "TEST";
        printerName = MerchantHelper.getDatabaseString(this, "printer");
        String logText;
        if (!printerName.equals("TEST")) {
            selectPrinter(printerName);
            logText = printerName;
        } else {
            logText = "TEST " + printerName;
        }
        Log.d("NMPRINT", logText);
    }

    // handle bluetooth events receiver
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the five actions registered on the filter in onCreate.
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    onBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        devices = new ArrayList<BluetoothDevice>(bondedDevices);
                        populateDeviceSpinner();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    // Only the controls change; devices and the spinner keep their entries until
                    // Bluetooth is on again.
                    onBluetoothDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Starting discovery replaces the list, which drops the bonded devices loaded in
                // onCreate. The spinner is repopulated from it at once.
                devices = new ArrayList();
                populateDeviceSpinner();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Closing the dialog here also covers discovery stopped through its Cancel button.
                scanDialog.dismiss();

                populateDeviceSpinner();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Each found device is appended and the spinner rebuilt, which moves the selection
                // back to the first entry.
                devices.add(device);
                populateDeviceSpinner();

                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                // Pairing started by createBond completes here, and the connection is then retried
                // through pairAndConnect using the device at the current spinner position.
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    if (!printer.isConnected()) {
                        pairAndConnect();
                    }
                }
            }
        }
    };

    /**
     * Print status receipt
     */
    private void printStatusReceipt() {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress;
        String printString, blank;
        // statusLine is rebuilt from scratch on each print, so padding from an earlier print is
        // never added twice.
        statusLine = "STATUS TRANSAKSI : " + transactionStatusName + " (" + transactionStatus + ")";

        int storeNameLength = storeName.length();
        int storeNameLength2 = storeAddress.length();

        // modify statusline center format
        int FormatStatusLine = (42 - statusLine.length()) / 2;
        // Lines are centered on a 42-character width by prefixing (42 - length) / 2 spaces; a
        // 30-character status line gets 6, and text of 42 or more characters gets none because the
        // loop does not run.
        blank = "";
        for (int q = 0; q < FormatStatusLine; q++) {
            blank = blank + " ";
        }
        statusLine = blank + statusLine;

        // modify store name center format
        int halfBlankLength2 = (42 - storeNameLength) / 2;
        blank = "";
        for (int q = 0; q < halfBlankLength2; q++) {
            blank = blank + " ";
        }
        storeName = blank + storeName;

        // addresses longer than one line are split in two centered lines
        if (storeAddress.length() > 42) {
            String line1, line2;
            // The first 42 characters form line one and the rest, of any length, line two; a
            // 50-character address leaves an 8-character line two padded with 17 spaces.
            line1 = storeAddress.substring(0, 42);
            line2 = storeAddress.substring(42, storeNameLength2);

            int l1 = line1.length();
            int l2 = line2.length();

            int halfBlankLength = (42 - l1) / 2;
            blank = "";
            for (int q = 0; q < halfBlankLength; q++) {
                blank = blank + " ";
            }
            line1 = blank + line1;

            halfBlankLength = (42 - l2) / 2;
            blank = "";
            for (int q = 0; q < halfBlankLength; q++) {
                blank = blank + " ";
            }
            line2 = blank + line2;

            storeAddress = line1 + "\n" + line2;
        } else {
            int halfBlankLength = (42 - storeNameLength2) / 2;
            blank = "";
            for (int q = 0; q < halfBlankLength; q++) {
                blank = blank + " ";
            }
            storeAddress = blank + storeAddress;
        }

        System.currentTimeMillis();

        String headerTemplate;

        // The header holds the fixed title, the centered store lines, a 42-character rule and the
        // short date from onCreate.
        headerTemplate = "\n          LOKET PINTAR INDONESIA          " +
                "\n" + storeName + "\n" +
                storeAddress + "\n" +
                "==========================================\n";
        headerTemplate = headerTemplate.concat("Tanggal :                   ").concat(transactionDateText);
        headerTemplate = headerTemplate.concat("\n\n      STRUK PEMBAYARAN TAGIHAN HALO\n");
        headerTemplate = headerTemplate.concat("\n");

        // This layout lists the bill fields with an empty penalty amount and ends with the
        // centered status line.
        printString = headerTemplate +
                "No Pelanggan   : " + customerNumber + "\n" +
                "Nama Pelanggan : " + customerName + "\n" +
                "Periode        : " + billingPeriod + "\n" +
                "Tagihan        : Rp. " + nominal + "\n" +
                "Penalti        : Rp.  " + "\n" +
                "Admin Bank     : Rp. " + adminFee + "\n" +
                "Total Bayar    : Rp. " + totalBayar + "\n\n" +
                "             SIMPAN RESI INI" + "\n" +
                "     SEBAGAI BUKTI TRANSAKSI YANG SAH" + "\n" +
                statusLine + "\n\n";

        // TextCipher.encrypt turns the text into bytes with fixed arguments; the result is copied
        // into a same-length array and PrinterCommandBuilder.build wraps the whole range into the
        // bytes sent to the printer.
        byte[] text = TextCipher.encrypt(printString, (byte) 0x01, (byte) 0x30, (byte) 0x1a, (byte) 0x0);
        int textLength = text.length;
        byte[] pp = new byte[textLength];
        System.arraycopy(text, 0, pp, 0, text.length);

        byte[] printData
                = PrinterCommandBuilder.build((byte) 68, pp, 0, textLength);

        // On success sendToPrinter closes the activity, so one print ends the screen.
        sendToPrinter(printData);
    }

    // print payment receipt
    private void printPaymentReceipt() {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress;
        String printString, blank;
        // Centering and the header match printStatusReceipt; this layout adds the long date,
        // receipt number, operator, an optional reference and the total in words.
        statusLine = "STATUS TRANSAKSI : " + transactionStatusName + " (" + transactionStatus + ")";

        int storeNameLength = storeName.length();
        int storeNameLength2 = storeAddress.length();

        // modify statusline center format
        int FormatStatusLine = (42 - statusLine.length()) / 2;
        blank = "";
        for (int q = 0; q < FormatStatusLine; q++) {
            blank = blank + " ";
        }
        statusLine = blank + statusLine;

        // modify store name center format
        int halfBlankLength2 = (42 - storeNameLength) / 2;
        blank = "";
        for (int q = 0; q < halfBlankLength2; q++) {
            blank = blank + " ";
        }
        storeName = blank + storeName;

        // addresses longer than one line are split in two centered lines
        if (storeAddress.length() > 42) {
            String line1, line2;
            line1 = storeAddress.substring(0, 42);
            line2 = storeAddress.substring(42, storeNameLength2);

            int l1 = line1.length();
            int l2 = line2.length();

            int halfBlankLength = (42 - l1) / 2;
            blank = "";
            for (int q = 0; q < halfBlankLength; q++) {
                blank = blank + " ";
            }
            line1 = blank + line1;

            halfBlankLength = (42 - l2) / 2;
            blank = "";
            for (int q = 0; q < halfBlankLength; q++) {
                blank = blank + " ";
            }
            line2 = blank + line2;

            storeAddress = line1 + "\n" + line2;
        } else {
            int halfBlankLength = (42 - storeNameLength2) / 2;
            blank = "";
            for (int q = 0; q < halfBlankLength; q++) {
                blank = blank + " ";
            }
            storeAddress = blank + storeAddress;
        }

        System.currentTimeMillis();

        StringBuilder headerTemplate;

        headerTemplate = new StringBuilder();

        headerTemplate.append("\n          LOKET PINTAR INDONESIA          " +
                "\n" + storeName + "\n" +
                storeAddress + "\n" +
                "==========================================\n");
        headerTemplate.append("Tanggal :                   ").append(transactionDateText);
        headerTemplate.append("\n\n      STRUK PEMBAYARAN TAGIHAN HALO\n");
        headerTemplate.append("\n");

        // transactionDate is the longer date form set in onCreate, empty when the time did not
        // parse.
        headerTemplate.append("TANGGAL         : " + transactionDate + "\n");
        headerTemplate.append("NO. RESI        : " + receiptNumber + "\n");
        headerTemplate.append("NAMA OPERATOR   : " + operatorName + "\n");
        headerTemplate.append("NOMOR TELEPON   : " + customerNumber + "\n");
        headerTemplate.append("NAMA            : " + customerName + "\n");
        // The reference line is printed only when referenceTelco is non-empty and is neither
        // "NULL" nor "-".
        if (!referenceTelco.equals("NULL") && !referenceTelco.equals("-") && referenceTelco.length() > 0) {
            headerTemplate.append("NO. REF         : " + referenceTelco + "\n");
        }
        headerTemplate.append("JUMLAH TAGIHAN  : Rp. " + nominal + "\n");
        headerTemplate.append("ADMIN           : Rp. " + adminFee + "\n");
        headerTemplate.append("TOTAL TAGIHAN   : Rp. " + totalBayar + "\n\n");
        headerTemplate.append("TERBILANG       :\n");

        // Only commas are stripped before Integer.parseInt, so "150,000" becomes 150000 and is
        // spelled out by NumberToWords with " RUPIAH" added; the amount must otherwise be plain
        // digits within int range.
        String amountInWords = NumberToWords.toWords(Integer.parseInt(totalBayar.replaceAll(",", ""))) + " RUPIAH";
        headerTemplate.append(amountInWords + "\n\n");
        // The operator name opens the closing statement printed above the status line.
        headerTemplate.append(operatorName + " MENYATAKAN STRUK INI\nSEBAGAI BUKTI PEMBAYARAN YANG SAH\n");
        headerTemplate.append(statusLine + "\n\n");

        printString = headerTemplate.toString();

        // Encoded and wrapped exactly as in printStatusReceipt.
        byte[] text = TextCipher.encrypt(printString, (byte) 0x01, (byte) 0x30, (byte) 0x1a, (byte) 0x0);
        int textLength = text.length;
        byte[] pp = new byte[textLength];
        System.arraycopy(text, 0, pp, 0, text.length);

        byte[] printData
                = PrinterCommandBuilder.build((byte) 68, pp, 0, textLength);

        sendToPrinter(printData);
    }

    /**
     * Send bytes to printer
     *
     * @param data byte array to be printed
     */
    private void sendToPrinter(byte[] data) {
        try {
            printer.print(data);
            // Finishing also runs onPause, which disconnects the printer; on failure the screen
            // stays open with a toast so printing can be retried.
            this.finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

    /**
     * Event called when connected to bluetooth device
     */
    private void onConnected() {
        showToast("Connected");
        connectButton.setText("Disconnect");
        // Printing is only possible while connected; onDisconnected reverses each of these
        // settings.
        printButton.setEnabled(true);
        // The spinner is locked while connected, so the selection cannot change under an open
        // connection.
        deviceSpinner.setEnabled(false);
    }

    /**
     * Event called when bluetooth is disabled
     */
    private void onBluetoothDisabled() {
        showToast("Bluetooth disabled");
        // The enable button replaces the connect controls until a STATE_ON broadcast calls
        // onBluetoothEnabled.
        enableButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    /**
     * Event called when disconnected to bluetooth device
     */
    private void onDisconnected() {
        showToast("Disconnected");
        connectButton.setText("Connect");
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    /**
     * Event called when bluetooth is enabled
     */
    private void onBluetoothEnabled() {
        showToast("Bluetooth enabled");
        enableButton.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        deviceSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The layout must contain every view id looked up below.
        setContentView(R.layout.tagihan_listrik_printer_inquiry);

        // declare db handler
        databaseHelper = new DatabaseHelper(this);
        // The session is opened here and closed in onDestroy along with databaseHelper.
        session = new DataSyncHelper(this);
        session.open();
        database = databaseHelper.getReadableDatabase();

        // Every receipt value comes from a string extra of the launching Intent; a missing key
        // leaves the field null.
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");

        transactionStatusName = getIntent().getStringExtra("status_transaksi");
        transactionStatus = getIntent().getStringExtra("inquiry_transactionstatus");
        transactionTime = getIntent().getStringExtra("inquiry_transactiontime");
        expiredTime = getIntent().getStringExtra("inquiry_expired");

        nominal = getIntent().getStringExtra("listrik_pasca_nominal");
        adminFee = getIntent().getStringExtra("listrik_pasca_adminfee");
        totalBayar = getIntent().getStringExtra("new_total_bayar");
        customerName = getIntent().getStringExtra("listrik_pasca_accname");
        billingPeriod = getIntent().getStringExtra("listrik_pasca_billingperiod");
        customerNumber = getIntent().getStringExtra("listrik_pasca_accnumber1");
        receiptNumber = getIntent().getStringExtra("listrik_pasca_noresi");
        operatorName = getIntent().getStringExtra("listrik_pasca_namaoperator");
        billerName = getIntent().getStringExtra("listrik_pasca_namabiller");
        referenceTelco = getIntent().getStringExtra("reference_telco");
        rawResponse = getIntent().getStringExtra("raw_response");
        providerName = getIntent().getStringExtra("provider_name");
        tarifDaya = getIntent().getStringExtra("tarif_daya");

        // init controls
        connectButton = (Button) findViewById(R.id.btn_connect);
        enableButton = (Button) findViewById(R.id.btn_enable);
        printButton = (Button) findViewById(R.id.print_struk);
        deviceSpinner = (Spinner) findViewById(R.id.sp_device);
        idPelangganView = (TextView) findViewById(R.id.tv_id_pelanggan);
        namaPelangganView = (TextView) findViewById(R.id.tv_nama_pelanggan);
        periodeView = (TextView) findViewById(R.id.tv_periode_pelanggan);
        tagihanView = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
        adminView = (TextView) findViewById(R.id.tv_admin_pelanggan);
        totalBayarView = (TextView) findViewById(R.id.tv_total_bayar);
        statusView = (TextView) findViewById(R.id.tv_status);

        // The on-screen summary shows the same values the status receipt prints.
        idPelangganView.setText(customerNumber);
        namaPelangganView.setText(customerName);
        periodeView.setText(billingPeriod);
        tagihanView.setText("Rp. " + nominal);
        adminView.setText("Rp. " + adminFee);
        totalBayarView.setText("Rp. " + totalBayar);
        statusView.setText(transactionStatusName + " (" + transactionStatus + ")");
        Log.d("tv_status", transactionStatusName + " (" + transactionStatus + ")");

        // transactionTime is read as a compact digit string in this pattern. The parsed date feeds
        // both the short header date and the longer TANGGAL line, both left blank if it does not
        // parse.
        DateFormat inputFormat = new SimpleDateFormat("yyMMddHHmmSS");

        Date date = null;
        try {
            date = inputFormat.parse(transactionTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Short form used in the receipt header next to the date label.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm");
        transactionDateText = date != null ? sdf.format(date) : "";
        Log.d("WKTTRANSAKSI", transactionDateText);

        // date
        sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:SS");
        // Longer form used on the TANGGAL line of the payment receipt.
        transactionDate = date != null ? sdf.format(date) : "";

        // Tints the print button by multiplying its background with a fixed color.
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        // check for bluetooth
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Without an adapter only the controls are disabled; printer, dialogs and click listeners
        // are not created, so printer stays null.
        if (bluetoothAdapter == null) {
            showBluetoothUnsupported();
        } else {
            // Check BT enabled
            if (!bluetoothAdapter.isEnabled()) {
                onBluetoothDisabled();
            } else {
                onBluetoothEnabled();

                // Bonded devices are listed here only when Bluetooth is already on; otherwise the
                // receiver loads them on STATE_ON.
                Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices();
                if (bluetoothDevices != null) {
                    devices.addAll(bluetoothDevices);

                    populateDeviceSpinner();
                }
            }

            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            // Cancel stops discovery, which then sends ACTION_DISCOVERY_FINISHED to the receiver.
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

            // Listener callbacks keep the connecting dialog and the buttons in step with the
            // printer state. A failed connect closes the dialog with a toast.
            printer = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnectionFailed(String errMsg) {
                    // A failed connect leaves the buttons as they were and only closes the dialog
                    // with a toast.
                    connectDialog.dismiss();
                    showToast("Gagal menyambungkan");
                }

                @Override
                public void onConnected() {
                    connectDialog.dismiss();
                    printPembayaranHalo.this.onConnected();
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
                    printPembayaranHalo.this.onDisconnected();
                }
            });

            // hook event listeners
            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The result is not read here; turning Bluetooth on reaches the receiver as
                    // ACTION_STATE_CHANGED with STATE_ON.
                    startActivityForResult(intent, 1000);
                }
            });

            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pairAndConnect();
                }
            });

            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // billerName picks the layout: one specific biller value gets the status
                    // receipt and any other value the payment receipt.
                    if (billerName.equals("jatis")) {
                        printStatusReceipt();
                    } else {
                        printPaymentReceipt();
                    }
                }
            });
        }

        // register bluetooth broadcast event receiver
        try {
            // Registered even without an adapter, and before loadSavedPrinter, so a bond started
            // by the saved-printer lookup reaches the receiver.
            IntentFilter actionReceived = new IntentFilter();
            actionReceived.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            actionReceived.addAction(BluetoothDevice.ACTION_FOUND);
            actionReceived.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            actionReceived.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            actionReceived.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, actionReceived);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs last, after the spinner and printer exist; with no devices listed it only shows a
        // toast.
        loadSavedPrinter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_printer, menu);
        // Returning true makes the inflated menu, including its scan item, visible.
        return true;
    }

    @Override
    public void onDestroy() {
        // Matches the registerReceiver call in onCreate, which runs whether or not an adapter
        // exists.
        unregisterReceiver(bluetoothReceiver);
        session.close();
        databaseHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_scan && bluetoothAdapter != null) {
            // Discovery is asynchronous; the receiver handles its start, each found device and its
            // end.
            bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Leaving the screen stops any running scan.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        // The printer connection is dropped on every pause; printer is null when the device has no
        // adapter.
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
