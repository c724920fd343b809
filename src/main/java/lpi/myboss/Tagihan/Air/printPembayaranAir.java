/*
 * Shows a paid water bill passed in through Intent extras, connects to a Bluetooth receipt printer
 * and prints one of four 42-column receipt layouts. onCreate copies every extra into fields, fills
 * the summary views, and sets up the adapter, dialogs and the BluetoothPrinter listener. It then
 * registers the broadcast receiver and tries to select a printer name saved earlier. The receiver,
 * the connect button and the saved-name lookup all lead to a connect or disconnect call, and its
 * outcome comes back through the listener, which toggles the connect and print buttons. The print
 * button picks a layout, which pads the shared header fields in place, builds the text, encodes it
 * with TextCipher and PrinterCommandBuilder, and hands the bytes to sendToPrinter, which closes
 * the screen on success.
 */
package lpi.myboss.Tagihan.Air;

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

import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

import app.util2.MerchantHelper;

public class printPembayaranAir extends Activity {
    /**
     * Keeps the device list, the spinner, the scan dialog and the enable and connect controls in
     * step with adapter, discovery and pairing broadcasts. It is registered in onCreate for
     * exactly the five actions it tests and unregistered in onDestroy.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                // A missing state extra yields Integer.MIN_VALUE, which matches neither STATE_ON
                // nor STATE_OFF, so the broadcast changes nothing.
                final int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
                // The intermediate turning-on and turning-off states are ignored.
                if (state == BluetoothAdapter.STATE_ON) {
                    printPembayaranAir.this.onBluetoothEnabled();
                    // Bonded devices are listed here too when Bluetooth is turned on from this
                    // screen, as onCreate lists them when it is already on.
                    final Set<BluetoothDevice> bondedDevices = printPembayaranAir.this.bluetoothAdapter.getBondedDevices();
                    // A null set from getBondedDevices leaves the current list and spinner as they
                    // were.
                    if (bondedDevices != null) {
                        // The list is replaced rather than appended to, so devices already shown
                        // from onCreate are not listed twice.
                        printPembayaranAir.this.devices = new ArrayList<BluetoothDevice>(bondedDevices);
                        printPembayaranAir.this.updateDeviceList();
                    }
                }
                else if (state == BluetoothAdapter.STATE_OFF) {
                    printPembayaranAir.this.onBluetoothDisabled();
                }
            }
            else if ("android.bluetooth.adapter.action.DISCOVERY_STARTED".equals(action)) {
                // Starting a scan replaces the list, so bonded devices loaded in onCreate drop out
                // of the spinner until they are found again. The spinner is refreshed at once.
                printPembayaranAir.this.devices = new ArrayList<BluetoothDevice>();
                printPembayaranAir.this.updateDeviceList();
                // scanDialog exists only when an adapter was found in onCreate, and discovery can
                // only be started from the scan menu item, which also requires an adapter.
                printPembayaranAir.this.scanDialog.show();
            }
            else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
                // The spinner is rebuilt again at the end, which resets its selection to the first
                // entry.
                printPembayaranAir.this.scanDialog.dismiss();
                printPembayaranAir.this.updateDeviceList();
            }
            else if ("android.bluetooth.device.action.FOUND".equals(action)) {
                // No duplicate check is made, so a device reported twice in one scan gets two
                // entries. Spinner positions still match list indexes, because both come from this
                // one list.
                final BluetoothDevice bluetoothDevice = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // Each found device is added and the spinner rebuilt at once.
                printPembayaranAir.this.devices.add(bluetoothDevice);
                printPembayaranAir.this.updateDeviceList();
                printPembayaranAir.this.showToast("Found device " + bluetoothDevice.getName());
            }
            else if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action) && intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", Integer.MIN_VALUE) == BluetoothDevice.BOND_BONDED) {
                // createBond returns before pairing is done, so
                // the connection is retried here once pairing has finished, unless already
                // connected.
                printPembayaranAir.this.showToast("Paired");
                if (!printPembayaranAir.this.printer.isConnected()) {
                    printPembayaranAir.this.connectSelectedDevice();
                }
            }
        }
    };
    /**
     * Fee text is shown and printed exactly as received, with no number formatting, unlike the
     * itemized charges on the receipts.
     */
    String adminFee;
    private Button btnConnect;
    private Button btnEnable;
    private Button btnPrint;
    /**
     * Null when the device has no Bluetooth. onCreate then creates no printer, no dialogs and no
     * click listeners.
     */
    private BluetoothAdapter bluetoothAdapter;
    private Spinner deviceSpinner;
    private ProgressDialog connectDialog;
    private ProgressDialog scanDialog;
    /**
     * Created in onCreate only when an adapter exists. Its listener callbacks show and dismiss
     * connectDialog and switch the connect and print buttons.
     */
    private BluetoothPrinter printer;
    /**
     * Backs the spinner. updateDeviceList builds the adapter from this list in order, so spinner
     * position j is devices.get(j), and both connect paths rely on that.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();
    TextView customerIdView, customerNameView, periodView, billView, adminView, totalView, statusView;
    String displayProduct, transactionStatus, accountNumber, accountName, billingPeriod, amount, totalBayar, storeName, storeAddress;
    /**
     * These defaults are replaced in onCreate by the matching Intent extras. Throughout the
     * receipts the text "NULL" counts as an absent value. getStringExtra gives a real null, not
     * "NULL", for a missing extra, and most checks call length() or equals on the field, so each
     * extra is expected to be present.
     */
    String receiptNumber = "NULL";
    String penalty = "NULL";
    String connectionNumber = "NULL";
    String biller = "NULL";
    String isPenalty = "NULL";
    String isSurabaya = "NULL", receiptData = "NULL";
    String tariffCode = "NULL";
    String dueDate = "NULL";
    String meterStand = "NULL";
    String retribution = "NULL";
    //bimasakti
    String pamName;
    /**
     * Six fixed period and price slots, printed in order 1 to 6. A slot is skipped when its period
     * is empty or "NULL". When the period is shown, its price must parse as a double.
     */
    String isDetailPrice = "NULL";
    String period1 = "NULL";
    String price1 = "NULL";
    String period2 = "NULL";
    String price2 = "NULL";
    String period3 = "NULL";
    String price3 = "NULL";
    String period4 = "NULL";
    String price4 = "NULL";
    String period5 = "NULL";
    String price5 = "NULL";
    String period6 = "NULL";
    String price6 = "NULL";
    String address = "NULL";
    /**
     * Raw PAM name printed on the NAMA PAM line. onCreate copies it into pamName, which is the
     * value centered for the header.
     */
    String pamNameField = "NULL";
    String usage = "NULL";
    /**
     * These three start as null rather than "NULL". They are filled in onCreate and compared with
     * "NULL" and "0" before anything is printed.
     */
    String stampDuty;
    String nonWaterCharge;
    String burden;
    String tariffGroup = "NULL";
    String adminPdam = "NULL";
    String maintenance = "NULL";
    /**
     * Set in onCreate only when penalty is non-empty and not "NULL". Otherwise it stays null.
     */
    String penaltyFormatted;
    /**
     * statusCode "000" selects the success footer and "002" the pending footer in the itemized
     * layouts. Any other code prints the failure notice.
     */
    String statusCode,transactionTime,expired;
    /**
     * Every layout rebuilds and re-centers this before use, so repeated prints do not pile up
     * padding.
     */
    String statusLine;
    /**
     * receiptDate is the short header date made once in onCreate. formattedDate is the long body
     * date, made only by the two preparation steps that also build centeredPamName.
     */
    String receiptDate, formattedDate;
    DatabaseHelper dbHelper;
    private DataSyncHelper helper;
    SQLiteDatabase database;
    /**
     * Holds pamName centered on one line, or split after 42 characters into two centered lines
     * joined by a newline.
     */
    String centeredPamName;
    /**
     * Saved printer name read through MerchantHelper. The value "TEST" means no automatic
     * selection is made.
     */
    String printerName;

    /**
     * Prepares the balance layout. It pads storeName and storeAddress, builds centeredPamName, the
     * long transaction date and the centered status line, then prints. The steps match
     * printReceiptBimasakti, which ends in printReceiptLunas instead.
     */
    private void formatReceiptWithBalance() {
        // center store name, address and PAM name on the 42-column receipt
        int productNameLength = storeName.length();
        int addressLength = storeAddress.length();
        // Centering uses left padding only, with integer division: a 20-character name gets (42 -
        // 20) / 2 = 11 spaces. A name longer than 42 gives a negative width, so the loop adds
        // nothing and the name prints unpadded and unsplit.
        int namePaddingWidth = (42 - productNameLength) / 2;
        String namePadding = "";
        for (int i = 0; i < namePaddingWidth; i++) {
            namePadding += " ";
        }
        // The field itself is overwritten with its padded form. The print button reloads the raw
        // value before each print.
        storeName = namePadding + storeName;
        // Only the address and the PAM name are split, at exactly 42 characters, into two lines.
        // For example, 50 characters give a first part of 42 with no padding and a second part of
        // 8 with (42 - 8) / 2 = 17 spaces. Text past 84 characters stays on the second line,
        // unpadded.
        if (storeAddress.length() > 42) {
            String addressPart1 = storeAddress.substring(0, 42);
            String addressPart2 = storeAddress.substring(42, addressLength);
            int part1Length = addressPart1.length();
            int part2Length = addressPart2.length();
            int part1PaddingWidth = (42 - part1Length) / 2;
            String part1Padding = "";
            for (int i = 0; i < part1PaddingWidth; i++) {
                part1Padding += " ";
            }
            String paddedPart1 = part1Padding + addressPart1;
            int part2PaddingWidth = (42 - part2Length) / 2;
            String part2Padding = "";
            for (int i = 0; i < part2PaddingWidth; i++) {
                part2Padding += " ";
            }
            String paddedPart2 = part2Padding + addressPart2;
            // The newline inside the string makes the address take two printed lines while staying
            // one field in the header concatenation.
            storeAddress = paddedPart1 + "\n" + paddedPart2;
        } else {
            int addressPaddingWidth = (42 - addressLength) / 2;
            String addressPadding = "";
            for (int i = 0; i < addressPaddingWidth; i++) {
                addressPadding += " ";
            }
            storeAddress = addressPadding + storeAddress;
        }
        // pamName itself is never reassigned, so centeredPamName is rebuilt from the unpadded name
        // on every call.
        int namaPamLength = pamName.length();
        if (pamName.length() > 42) {
            String pamPart1 = pamName.substring(0, 42);
            String pamPart2 = pamName.substring(42, namaPamLength);
            int pamPart1Length = pamPart1.length();
            int pamPart2Length = pamPart2.length();
            int pamPart1PaddingWidth = (42 - pamPart1Length) / 2;
            String pamPart1Padding = "";
            for (int i = 0; i < pamPart1PaddingWidth; i++) {
                pamPart1Padding += " ";
            }
            String paddedPamPart1 = pamPart1Padding + pamPart1;
            int pamPart2PaddingWidth = (42 - pamPart2Length) / 2;
            String pamPart2Padding = "";
            for (int i = 0; i < pamPart2PaddingWidth; i++) {
                pamPart2Padding += " ";
            }
            String paddedPamPart2 = pamPart2Padding + pamPart2;
            centeredPamName = paddedPamPart1 + "\n" + paddedPamPart2;
        } else {
            int centerWidth = (42 - namaPamLength) / 2;
            String centerPadding = "";
            for (int i = 0; i < centerWidth; i++) {
                centerPadding += " ";
            }
            centeredPamName = centerPadding + pamName;
        }
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyMMddHHmmss");
        Date parsedDate = null;
        try {
            // transactionTime is read as two-digit year, month, day, hour, minute and second. A
            // null or unparsable value is caught and logged, which leaves formattedDate empty, so
            // the body TANGGAL line prints blank.
            parsedDate = inputDateFormat.parse(transactionTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        formattedDate = parsedDate != null ? outputDateFormat.format(parsedDate) : "";
        Log.d("WKTTRANSAKSI", "BIMASAKTI " + formattedDate);

        // Example: a six-letter status with code 000 gives a 31-character line, since the fixed
        // prefix is 19 characters, and therefore (42 - 31) / 2 = 5 spaces.
        statusLine = "STATUS TRANSAKSI : " + transactionStatus + " (" + statusCode + ")";
        int statusLineLength = statusLine.length();
        int statusLinePaddingWidth = (42 - statusLineLength) / 2;
        String statusLinePadding = "";
        for (int i = 0; i < statusLinePaddingWidth; i++) {
            statusLinePadding += " ";
        }
        statusLine = statusLinePadding + statusLine;

        // printReceiptBalance reads every field set above, so this call has to come last.
        printReceiptBalance();
    }

    /**
     * The activity closes only after a successful print. On PrinterException a toast says so and
     * it stays open, so the user can reconnect and press print again.
     */
    private void sendToPrinter(byte[] receiptBytes) {
        Exception ex;
        try {
            this.printer.print(receiptBytes);
            // finish only runs when print returns without throwing. Ending the activity also
            // triggers onPause, which disconnects the printer.
            this.finish();
        } catch (PrinterException any) {
            ex = any;
            ex.printStackTrace();
            this.showToast("Failed to print");
        }
    }

    /**
     * Called from the listener's onConnected. With the printer connected, connectSelectedDevice
     * takes its disconnect branch, so the relabelled button matches what a press does. The spinner
     * is disabled so the selection cannot change while connected.
     */
    private void onPrinterConnected() {
        this.showToast("Connected");
        this.btnConnect.setText("Disconnect");
        this.btnPrint.setEnabled(true);
        this.deviceSpinner.setEnabled(false);
    }

    /**
     * Runs from onCreate when the adapter is off and from the receiver on STATE_OFF. The device
     * list itself is not cleared.
     */
    private void onBluetoothDisabled() {
        this.showToast("Bluetooth disabled");
        // The enable button and the connect controls are shown one at a time.
        this.btnEnable.setVisibility(View.VISIBLE);
        this.btnConnect.setVisibility(View.GONE);
        this.deviceSpinner.setVisibility(View.GONE);
    }

    /**
     * Reached from the listener's onDisconnected and directly after each explicit disconnect in
     * the two connect paths. It restores what onPrinterConnected changed.
     */
    private void onPrinterDisconnected() {
        this.showToast("Disconnected");
        this.btnConnect.setText("Connect");
        this.btnPrint.setEnabled(false);
        this.deviceSpinner.setEnabled(true);
    }

    /**
     * Runs from onCreate when the adapter is already on and from the receiver on STATE_ON. It is
     * the exact opposite of onBluetoothDisabled.
     */
    private void onBluetoothEnabled() {
        this.showToast("Bluetooth enabled");
        this.btnEnable.setVisibility(View.GONE);
        this.btnConnect.setVisibility(View.VISIBLE);
        this.deviceSpinner.setVisibility(View.VISIBLE);
    }

    private void showToast(final String msg) {
        Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called only from onCreate when there is no default adapter. In that case the printer, the
     * dialogs and the click listeners are never created.
     */
    private void onBluetoothUnsupported() {
        this.showToast("Bluetooth is unsupported by this device");
        this.btnConnect.setEnabled(false);
        this.btnPrint.setEnabled(false);
        this.deviceSpinner.setEnabled(false);
    }

    /**
     * Rebuilds the whole adapter from devices on each call. On an empty list the spinner is simply
     * empty, which is why connectSelectedDevice checks the list size before reading the selected
     * position.
     */
    private void updateDeviceList() {
        final ArrayAdapter adapter = new ArrayAdapter(this, R.layout.simple_spinner_item, this.deviceNames(this.devices));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        this.deviceSpinner.setAdapter(adapter);
        // Resetting to position 0 on every rebuild drops any earlier choice whenever the list
        // changes, for example on each FOUND broadcast.
        this.deviceSpinner.setSelection(0);
    }

    /**
     * Finds the spinner entry whose text equals the saved name, ignoring case, selects it, starts
     * pairing if needed and toggles the connection the way connectSelectedDevice does. Spinner
     * text is the device name, or its address when the name is null, so a saved address also
     * matches.
     */
    private void selectPrinterByName(String printerName) {
        String message = "Tidak ada bluetooth printer";
        // An empty list shows the no-printer toast. This happens, for example, when Bluetooth was
        // off in onCreate, because only the enabled branch loads bonded devices.
        if (this.devices == null || this.devices.size() == 0) {
            showToast(message);
        } else {
            Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));
            // The not-found toast appears only when the last entry fails to match, because a match
            // breaks out of the loop first. With entries A, B and C and the name "b", position 1
            // is selected and no toast is shown.
            for (int j = 0; j < this.deviceSpinner.getCount(); j++) {
                if (!deviceSpinner.getItemAtPosition(j).toString().equalsIgnoreCase(printerName)) {
                    if (j == this.deviceSpinner.getCount() - 1) {
                        message = "BlueTooth Printer tidak tersedia, silahkan pilih printer anda";
                        showToast(message);
                    }
                } else {
                    // Position j in the spinner is the same index in devices, because
                    // updateDeviceList builds one from the other.
                    final BluetoothDevice selectedDevice = this.devices.get(j);
                    this.deviceSpinner.setSelection(j);
                    // If pairing cannot be started, the loop stops without trying to connect.
                    if (selectedDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                        message = "Failed to pair device";
                        try {
                            this.createBond(selectedDevice);
                        } catch (Exception ex) {
                            showToast(message);
                            break;
                        }
                    }

                    // This disconnects when the printer is already connected, so it acts as a
                    // toggle. A PrinterException is only logged here. Connection failures that
                    // come through the listener show their own toast.
                    try {
                        if (!printer.isConnected()) {
                            printer.connect(selectedDevice);
                        } else {
                            this.printer.disconnect();
                            this.onPrinterDisconnected();
                        }
                    } catch (PrinterException ex2) {
                        ex2.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Shared by the connect button and the pairing broadcast. It connects the device at the
     * spinner's current position, or disconnects when a connection already exists.
     */
    private void connectSelectedDevice() {
        if (this.devices != null && this.devices.size() != 0) {
            // The spinner position indexes devices directly. The size check above keeps this from
            // running on an empty list.
            final BluetoothDevice selectedDevice = this.devices.get(this.deviceSpinner.getSelectedItemPosition());
            // The connect attempt below still runs right after
            // createBond, and the BOND_STATE_CHANGED receiver connects again once pairing has
            // finished if the printer is not connected by then.
            if (selectedDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                try {
                    this.createBond(selectedDevice);
                }
                catch (Exception ex3) {
                    this.showToast("Failed to pair device");
                    return;
                }
            }
            try {
                if (!this.printer.isConnected()) {
                    this.printer.connect(selectedDevice);
                }
                else {
                    this.printer.disconnect();
                    this.onPrinterDisconnected();
                }
            }
            catch (PrinterException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Calls BluetoothDevice.createBond through reflection and rethrows any failure after logging
     * it, so each caller shows "Failed to pair device" and skips the connect attempt only in that
     * case.
     */
    private void createBond(final BluetoothDevice bluetoothDevice) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond").invoke(bluetoothDevice);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Returns one label per device in list order, the name or, when that is null, the hardware
     * address. A null list gives an empty array.
     */
    private String[] deviceNames(final ArrayList<BluetoothDevice> devices) {
        final String[] emptyNames = new String[0];
        if (devices == null) {
            return emptyNames;
        }
        final String[] deviceNames = new String[devices.size()];
        for (int i = 0; i < deviceNames.length; ++i) {
            deviceNames[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }
        return deviceNames;
    }

    /**
     * Order matters here. Fields and views are filled first, then the Bluetooth objects, then the
     * receiver, and loadSavedPrinter runs last because it needs the device list, the spinner and
     * the printer.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        this.setContentView(R.layout.tagihan_listrik_printer_inquiry);

        // Both helpers are opened here and closed again in onDestroy.
        dbHelper = new DatabaseHelper(printPembayaranAir.this);
        helper = new DataSyncHelper(this);
        helper.open();
        database = dbHelper.getReadableDatabase();
        // Store name and address are read again by the print button before each print, because the
        // layouts overwrite them with padded text.
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");

        transactionStatus = getIntent().getStringExtra("status_transaksi");
        statusCode = getIntent().getStringExtra("inquiry_transactionstatus");
        transactionTime = getIntent().getStringExtra("inquiry_transactiontime");
        expired = getIntent().getStringExtra("inquiry_expired");
        // Amount, fee and total are kept as the text received. Only the total is later parsed as a
        // number, after its commas are removed.
        amount = getIntent().getStringExtra("listrik_pasca_nominal");
        adminFee = getIntent().getStringExtra("listrik_pasca_adminfee");
        totalBayar = getIntent().getStringExtra("new_total_bayar");
        accountName = getIntent().getStringExtra("listrik_pasca_accname");
        billingPeriod = getIntent().getStringExtra("listrik_pasca_billingperiod");
        accountNumber = getIntent().getStringExtra("listrik_pasca_accnumber1");
        displayProduct = getIntent().getStringExtra("display_product");
        receiptNumber = getIntent().getStringExtra("noresi");
        isPenalty = getIntent().getStringExtra("ispinalty");
        penalty = getIntent().getStringExtra("pinalty");
        connectionNumber = getIntent().getStringExtra("nomorsambungan");
        biller = getIntent().getStringExtra("biller");
        isSurabaya = getIntent().getStringExtra("issurabaya");
        // receiptData holds whole receipt text with '|' between lines. When it is longer than 5
        // characters, the print button sends it through printResiReceipt instead of building a
        // receipt from the fields.
        receiptData = getIntent().getStringExtra("receipt");
        tariffCode = getIntent().getStringExtra("kodetarif");
        dueDate = getIntent().getStringExtra("jatuhtempo");
        meterStand = getIntent().getStringExtra("standmeter");
        retribution = getIntent().getStringExtra("retribusi");
        isDetailPrice = getIntent().getStringExtra("isdetailharga");
        period1 = getIntent().getStringExtra("periodeym1");
        price1 = getIntent().getStringExtra("hargatagihan1");
        period2 = getIntent().getStringExtra("periodeym2");
        price2 = getIntent().getStringExtra("hargatagihan2");
        period3 = getIntent().getStringExtra("periodeym3");
        price3 = getIntent().getStringExtra("hargatagihan3");
        period4 = getIntent().getStringExtra("periodeym4");
        price4 = getIntent().getStringExtra("hargatagihan4");
        period5 = getIntent().getStringExtra("periodeym5");
        price5 = getIntent().getStringExtra("hargatagihan5");
        period6 = getIntent().getStringExtra("periodeym6");
        price6 = getIntent().getStringExtra("hargatagihan6");
        address = getIntent().getStringExtra("accalamat");
        pamNameField = getIntent().getStringExtra("namapam");
        usage = getIntent().getStringExtra("pemakaian");
        stampDuty = getIntent().getStringExtra("materai");
        nonWaterCharge = getIntent().getStringExtra("paytagnonair");
        burden = getIntent().getStringExtra("beban");
        tariffGroup = getIntent().getStringExtra("golongan");
        adminPdam = getIntent().getStringExtra("adminpdam");
        maintenance = getIntent().getStringExtra("pemeliharaan");
        // pamName is the copy that gets centered for the header. pamNameField stays raw for the
        // NAMA PAM line.
        pamName = pamNameField;
        Log.d("PRINTCASE1", "Print " + meterStand);
        if (penalty.length() > 0) {
            if (penalty.equals("NULL")) {
                Log.d("PAM", "bknbkm");
            } else {
                // US grouping formats a penalty of "25000" as "25,000" and "1500.5" as "1,500.5".
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                penaltyFormatted = formatter.format(Double.parseDouble(penalty));
            }
        }
        this.btnConnect = (Button)this.findViewById(R.id.btn_connect);
        this.btnEnable = (Button)this.findViewById(R.id.btn_enable);
        this.btnPrint = (Button)this.findViewById(R.id.print_struk);
        this.deviceSpinner = (Spinner)this.findViewById(R.id.sp_device);
        customerIdView = (TextView) this.findViewById(R.id.tv_id_pelanggan);
        customerNameView = (TextView) this.findViewById(R.id.tv_nama_pelanggan);
        periodView = (TextView) this.findViewById(R.id.tv_periode_pelanggan);
        billView = (TextView) this.findViewById(R.id.tv_tagihan_pelanggan);
        adminView = (TextView) this.findViewById(R.id.tv_admin_pelanggan);
        totalView = (TextView) this.findViewById(R.id.tv_total_bayar);
        statusView = (TextView) this.findViewById(R.id.tv_status);
        customerIdView.setText(accountNumber);
        customerNameView.setText(accountName);
        periodView.setText(billingPeriod);
        // The on-screen summary shows the raw amounts with a "Rp. " prefix and applies no
        // formatting.
        billView.setText("Rp. " + amount);
        adminView.setText("Rp. " + adminFee);
        totalView.setText("Rp. " + totalBayar);
        statusView.setText(transactionStatus + " (" + statusCode + ")");
        Log.d("tv_status", transactionStatus + " (" + statusCode + ")");
        // Short header date: the same twelve-digit input is printed as dd.MM.yy HH:mm. Null or
        // unparsable input is logged and leaves receiptDate empty.
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyMMddHHmmss");
        Date parsedDate = null;
        try {
            parsedDate = inputDateFormat.parse(transactionTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
        receiptDate = parsedDate != null ? outputDateFormat.format(parsedDate) : "";
        Log.d("WKTTRANSAKSI", receiptDate);

        this.btnPrint.getBackground().setColorFilter(-2422358, PorterDuff.Mode.MULTIPLY);
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, everything in the else branch is skipped: no dialogs, no printer and no
        // click listeners. The receiver below is still registered.
        if (this.bluetoothAdapter == null) {
            this.onBluetoothUnsupported();
        }
        else {
            // Bonded devices are loaded here only in the already-enabled case.
            if (!this.bluetoothAdapter.isEnabled()) {
                this.onBluetoothDisabled();
            }
            else {
                this.onBluetoothEnabled();
                final Set<BluetoothDevice> bondedDevices = this.bluetoothAdapter.getBondedDevices();
                if (bondedDevices != null) {
                    // addAll appends to the list created with the field, which is still empty at
                    // this point.
                    this.devices.addAll(bondedDevices);
                    this.updateDeviceList();
                }
            }
            (this.scanDialog = new ProgressDialog(this)).setMessage("Scanning...");
            this.scanDialog.setCancelable(false);
            // The dialog cannot be dismissed any other way,
            // because it is not cancelable.
            this.scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int n) {
                    // cancelDiscovery ends the scan, and the DISCOVERY_FINISHED broadcast then
                    // dismisses the dialog again and rebuilds the spinner.
                    dialogInterface.dismiss();
                    printPembayaranAir.this.bluetoothAdapter.cancelDiscovery();
                }
            });
            (this.connectDialog = new ProgressDialog(this)).setMessage("Connecting...");
            this.connectDialog.setCancelable(false);
            // The listener is how connect results reach the screen. Failure shows a toast, success
            // enables printing, and disconnect restores the connect state.
            this.printer = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnectionFailed(final String s) {
                    // Failure only dismisses the dialog and shows a toast. The buttons keep their
                    // disconnected state.
                    printPembayaranAir.this.connectDialog.dismiss();
                    printPembayaranAir.this.showToast("Gagal menyambungkan");
                }

                @Override
                public void onConnected() {
                    printPembayaranAir.this.connectDialog.dismiss();
                    printPembayaranAir.this.onPrinterConnected();
                }

                @Override
                public void onStartConnecting() {
                    printPembayaranAir.this.connectDialog.show();
                }

                @Override
                public void onConnectionCancelled() {
                    printPembayaranAir.this.connectDialog.dismiss();
                }

                @Override
                public void onDisconnected() {
                    printPembayaranAir.this.onPrinterDisconnected();
                }
            });
            this.btnEnable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Request code 1000 is not read anywhere in this class. The screen switches
                    // when the STATE_CHANGED broadcast reports STATE_ON, or stays as it is if the
                    // user declines.
                    printPembayaranAir.this.startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 1000);
                }
            });
            this.btnConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    printPembayaranAir.this.connectSelectedDevice();
                }
            });
            this.btnPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Chooses the receipt layout. A receipt string longer than 5 characters wins
                    // over everything else. Biller "NULL", or any biller other than BIMASAKTI,
                    // gets the inquiry layout. BIMASAKTI with isSurabaya empty or "NULL" gets the
                    // Lunas layout, and with any other value the balance layout. An empty biller
                    // prints nothing. The fields the layouts pad in place are reloaded first, so a
                    // second press after a failed print pads the original text again.
                    storeName = getIntent().getStringExtra("nama_toko");
                    storeAddress = getIntent().getStringExtra("alamat_toko");
                    displayProduct = getIntent().getStringExtra("display_product");
                    if (biller.length() > 0) {
                        if (receiptData.length() > 5) {
                            printResiReceipt();
                        } else if (biller.equals("NULL")) {
                            printInquiryReceipt();
                        } else if (biller.equals("BIMASAKTI")) {
                            if (isSurabaya.length() > 0) {
                                if (isSurabaya.equals("NULL")) {
                                    printReceiptBimasakti();
                                } else {
                                    formatReceiptWithBalance();
                                }
                            } else {
                                printReceiptBimasakti();
                            }
                        } else {
                            printInquiryReceipt();
                        }
                    }
                }
            });
        }
        // Registration happens whether or not an adapter exists, and a failure here is only
        // logged.
        try {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            intentFilter.addAction("android.bluetooth.device.action.FOUND");
            intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
            intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            this.registerReceiver(this.bluetoothStateReceiver, intentFilter);
        }
        catch (Exception ex5) {
            ex5.printStackTrace();
        }
        // Runs last so the saved name can be matched against the bonded devices just listed.
        this.loadSavedPrinter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the scan item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Reverses the setup from onCreate: the receiver is unregistered and both database helpers
        // are closed.
        unregisterReceiver(this.bluetoothStateReceiver);
        helper.close();
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starting discovery produces the DISCOVERY_STARTED broadcast, which clears the list and
        // shows the scan dialog. Found devices then arrive as FOUND broadcasts.
        if (item.getItemId() == R.id.action_scan && this.bluetoothAdapter != null) {
            this.bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Leaving the screen stops any scan and drops the printer connection. Nothing here
        // reconnects on return, because the saved printer is only selected in onCreate.
        if (this.bluetoothAdapter != null && this.bluetoothAdapter.isDiscovering()) {
            this.bluetoothAdapter.cancelDiscovery();
        }
        if (this.printer != null) {
            try {
                this.printer.disconnect();
            } catch (PrinterException ex) {
                ex.printStackTrace();
            }
        }
        super.onPause();
    }

    /**
     * Reads the stored printer name. When it is "TEST", nothing is selected. Otherwise
     * selectPrinterByName selects that printer and connects to it, if it is in the spinner.
     */
    private void loadSavedPrinter() {
        printerName = "TEST";
        printerName = MerchantHelper.getDatabaseString(printPembayaranAir.this, "printer");
        if(printerName.equals("TEST")){
            Log.d("NMPRINT","TEST "+printerName);
        }else{
            selectPrinterByName(printerName);
            Log.d("NMPRINT",printerName+"");
        }

    }

    /**
     * Fully itemized layout. It reads storeName, storeAddress, centeredPamName, formattedDate and
     * statusLine as set by printReceiptBimasakti, which must run first. Optional lines are left
     * out when their field is "NULL", and some also when it is empty or "0". The total is then
     * spelled out in words.
     */
    private void printReceiptLunas(){
        String printReceipt = "";
        // The header date is the short receiptDate, while the body TANGGAL line below uses the
        // long formattedDate.
        printReceipt = "\n          SAMPLE PAYMENT COUNTER          \n" +
                storeName + "\n" +
                storeAddress + "\n" +
                "==========================================\n" +
                "TANGGAL :                   " + receiptDate + "\n\n" +
                "             STRUK PEMBAYARAN" + "\n" +
                centeredPamName;

        printReceipt += "\n";
        StringBuilder stringBuilder = new StringBuilder();
        // printReceipt already ends in a newline, so adding another leaves one blank line before
        // the body.
        stringBuilder.append(printReceipt + "\n");
        stringBuilder.append("TANGGAL       : " + formattedDate + "\n\n");
        stringBuilder.append("NO. RESI      : " + receiptNumber + "\n");


        stringBuilder.append("NAMA PAM      : " + pamNameField + "\n");
        // The printed value is always accountNumber. connectionNumber only chooses the label: NO.
        // SAMBUNGAN when it holds a value, NO. PELANGGAN when it is empty or "NULL".
        if (connectionNumber.length() > 0) {
            if (connectionNumber.equals("NULL")) {
                stringBuilder.append("NO. PELANGGAN : " + accountNumber + "\n");
            } else {
                stringBuilder.append("NO. SAMBUNGAN : " + accountNumber + "\n");
            }
        } else {
            stringBuilder.append("NO. PELANGGAN : " + accountNumber + "\n");
        }


        stringBuilder.append("NAMA          : " + accountName + "\n");

        // Address, group and meter lines are left out only for the exact text "NULL". An empty
        // value still prints its label.
        if(address.equals("NULL")){
            Log.d("ALAMAT",address);
        }else{
            stringBuilder.append("ALAMAT        : " + address + "\n");
        }

        if(tariffGroup.equals("NULL")){
            Log.d("PAM","BIMASAKTI new_listrik_pasca_golongan null");
        }else{
            stringBuilder.append("GOLONGAN      : " + tariffGroup + "\n");
        }

        // Usage is printed as received, without number formatting.
        if(usage.length() > 0) {
            if(usage.equals("NULL")) {
                Log.d("PAM","BIMASAKTI listrik_pasca_pemakaian null");
            }else{
                stringBuilder.append("PEMAKAIAN     : " + usage + "\n");
            }
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_pemakaian null");
        }

        if(meterStand.equals("NULL")){
            Log.d("STANMETER",meterStand);
        }else{
            stringBuilder.append("STAND METER   : " + meterStand + "\n");
        }

        stringBuilder.append("RINCIAN TAGIHAN" + "\n");
        // Each slot prints only when its period is non-empty and not "NULL". The price is then
        // formatted with US grouping, so "75000" prints as "Rp 75,000".
        if(period1.length() > 0) {
            if(period1.equals("NULL")) {
                Log.d("PAM","BIMASAKTI listrik_pasca_periodeym1 null");
            }else{

                DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                String price1Format = formatter.format(Double.parseDouble(price1));
                stringBuilder.append("  " + period1 + "     : Rp " + price1Format + "\n");
            }
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym1 null");
        }

        if(period2.length() > 0) {
            if(period2.equals("NULL")) {
                Log.d("PAM","BIMASAKTI listrik_pasca_periodeym2 null");
            }else{
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                String price2Format = formatter.format(Double.parseDouble(price2));
                stringBuilder.append("  " + period2 + "     : Rp " + price2Format + "\n");
            }
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym2 null");
        }

        if(period3.length() > 0) {
            if(period3.equals("NULL")) {
                Log.d("PAM","BIMASAKTI listrik_pasca_periodeym3 null");
            }else{

                DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                String price3Format = formatter.format(Double.parseDouble(price3));
                stringBuilder.append("  " + period3 + "     : Rp " + price3Format + "\n");
            }
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym3 null");
        }

        if(period4.length() > 0) {
            if(period4.equals("NULL")) {
                Log.d("PAM","BIMASAKTI listrik_pasca_periodeym4 null");
            }else{

                DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                String price4Format = formatter.format(Double.parseDouble(price4));
                stringBuilder.append("  " + period4 + "     : Rp " + price4Format + "\n");
            }
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym4 null");
        }

        if(period5.length() > 0) {
            if(period5.equals("NULL")) {
                Log.d("PAM","BIMASAKTI listrik_pasca_periodeym5 null");
            }else{

                DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                String price5Format = formatter.format(Double.parseDouble(price5));
                stringBuilder.append("  " + period5 + "     : Rp " + price5Format + "\n");
            }
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym5 null");
        }

        if(period6.length() > 0) {
            if(period6.equals("NULL")) {
                Log.d("PAM","BIMASAKTI listrik_pasca_periodeym6 null");
            }else{

                DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                String price6Format = formatter.format(Double.parseDouble(price6));
                stringBuilder.append("  " + period6 + "     : Rp " + price6Format + "\n");
            }
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym6 null");
        }

        // The penalty line needs isPenalty to equal "TRUE" exactly. "true" or any other value
        // leaves it out.
        if (isPenalty.length() > 0) {
            if (isPenalty.equals("NULL")) {
                Log.d("PAM","BIMASAKTI listrik_pasca_periodeym6 null");
            } else {
                if(isPenalty.equals("TRUE")){
                    stringBuilder.append("DENDA         : Rp " + penaltyFormatted + "\n");
                }else{
                    Log.d("PAM","BIMASAKTI listrik_pasca_periodeym6 null");
                }
            }
        } else {
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym6 null");
        }

        // Zero is recognized only as the exact text "0". A value such as "0.00" passes the check
        // and prints as "Rp 0".
        if(adminPdam.equals("NULL") || (adminPdam.equals("0"))){
            Log.d("PAM","BIMASAKTI new_listrik_pasca_golongan null");
        }else{
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            stringBuilder.append("ADMIN PDAM    : Rp "+formatter.format(Double.parseDouble(adminPdam)) + "\n");
        }
        if(maintenance.equals("NULL") || (maintenance.equals("0"))){
            Log.d("PAM","BIMASAKTI new_listrik_pasca_golongan null");
        }else{
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            stringBuilder.append("PEMILIHARAAN  : Rp "+formatter.format(Double.parseDouble(maintenance)) + "\n");
        }

        // Non-water charge, stamp duty and burden follow the same rule: hidden for "NULL" or "0",
        // and otherwise formatted with grouping.
        if(!nonWaterCharge.equals("NULL")){
            if(!nonWaterCharge.equals("0")){
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                stringBuilder.append("TAG.NON AIR   : Rp "+formatter.format(Double.parseDouble(nonWaterCharge)) + "\n");
            }else{
                Log.d("PAM","BIMASAKTI listrik_pasca_beban null");
            }
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_beban null");
        }

        if(!stampDuty.equals("NULL")){
            if(!stampDuty.equals("0")){
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                stringBuilder.append("MATERAI       : Rp "+formatter.format(Double.parseDouble(stampDuty)) + "\n");
            }else{
                Log.d("PAM","BIMASAKTI listrik_pasca_materai null");
            }
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_materai null");
        }

        if(!burden.equals("NULL")){
            if(!burden.equals("0")){
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                stringBuilder.append("BEBAN         : Rp "+formatter.format(Double.parseDouble(burden)) + "\n");
            }else{
                Log.d("PAM","BIMASAKTI listrik_pasca_beban null");
            }
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_beban null");
        }

        // The admin fee and total are printed as received, unlike the itemized amounts above.
        stringBuilder.append("ADMIN         : Rp " + adminFee + "\n");
        stringBuilder.append("                   -----------------------\n");
        stringBuilder.append("TOTAL TAGIHAN : Rp " + totalBayar + "\n\n");

        // The comma grouping is removed before parsing, so "125,500" becomes 125500 for
        // NumberToWords. The total therefore has to be a whole number within int range.
        String tpm = totalBayar;
        String newtpm = tpm.replaceAll(",", "");
        stringBuilder.append("TERBILANG     :\n");
        stringBuilder.append(NumberToWords.toWords(Integer.parseInt(newtpm)) + " RUPIAH" + "\n\n");
        // The footer depends on statusCode: "000" prints the validity statement with the unpadded
        // pamName, "002" the pending notice, and anything else the failure notice.
        if(statusCode.equals("000")) {
            stringBuilder.append(pamName+" MENYATAKAN STRUK INI\n");
            stringBuilder.append("SEBAGAI BUKTI PEMBAYARAN YANG SAH\n");
        }else if(statusCode.equals("002")){
            stringBuilder.append("  TRANSAKSI PENDING SILAHKAN CEK MUTASI\n");
        }else{
            stringBuilder.append("             TRANSAKSI GAGAL\n");
        }
        // statusLine was centered by the preparation step and closes every layout.
        stringBuilder.append(statusLine + "\n\n");

        String toPrint = stringBuilder.toString();
        // The text is encoded by TextCipher with fixed arguments, copied into a new array of the
        // same length and wrapped by PrinterCommandBuilder before sendToPrinter. The other three
        // layouts end the same way.
        byte[] encrypt = TextCipher.encrypt(toPrint, (byte) 1, (byte) 48, (byte) 26, (byte) 0);

        byte[] receiptBytes = new byte[encrypt.length];
        System.arraycopy(encrypt, 0, receiptBytes, 0, encrypt.length);
        sendToPrinter(PrinterCommandBuilder.build((byte) 68, receiptBytes, 0, receiptBytes.length));

    }

    /**
     * Balance layout, reached only through formatReceiptWithBalance. Compared with
     * printReceiptLunas, its heading says LUNAS only for status "000", and it always prints the
     * tariff code and due date. It leaves out usage, non-water charge, stamp duty and burden,
     * labels the penalty TAG.LALU/DENDA, and adds a retribution line and a longer success footer.
     */
    private void printReceiptBalance(){
        String printReceipt = "";
        if(statusCode.equals("000")) {
            printReceipt = "\n          SAMPLE PAYMENT COUNTER          \n" +
                    storeName + "\n" +
                    storeAddress + "\n" +
                    "==========================================\n" +
                    "TANGGAL :                   " + receiptDate + "\n\n" +
                    "          STRUK PEMBAYARAN LUNAS" + "\n" +
                    centeredPamName + "\n" +
                    "       SURYA SEMBADA KOTA SURABAYA" + "\n";
        }else {
            printReceipt = "\n          SAMPLE PAYMENT COUNTER          \n" +
                    storeName + "\n" +
                    storeAddress + "\n" +
                    "==========================================\n" +
                    "TANGGAL :                   " + receiptDate + "\n\n" +
                    "             STRUK PEMBAYARAN" + "\n" +
                    centeredPamName + "\n" +
                    "       SURYA SEMBADA KOTA SURABAYA" + "\n";
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(printReceipt + "\n");
        stringBuilder.append("TANGGAL       : " + formattedDate + "\n\n");
        stringBuilder.append("NO. RESI      : " + receiptNumber + "\n");
        stringBuilder.append("NAMA PAM      : " + pamNameField + "\n");
        if (connectionNumber.length() > 0) {
            if (connectionNumber.equals("NULL")) {
                stringBuilder.append("NO. PELANGGAN : " + accountNumber + "\n");
            } else {
                stringBuilder.append("NO. SAMBUNGAN : " + accountNumber + "\n");
            }
        } else {
            stringBuilder.append("NO. PELANGGAN : " + accountNumber + "\n");
        }
        stringBuilder.append("NAMA          : " + accountName + "\n");
        // Tariff code and due date are printed without any check, so a "NULL" value appears as
        // that text.
        stringBuilder.append("KODE TARIF    : " + tariffCode + "\n");
        stringBuilder.append("JATUH TEMPO   : " + dueDate + "\n");
        if(address.equals("NULL")){
            Log.d("ALAMAT",address);
        }else{
            stringBuilder.append("ALAMAT        : " + address + "\n");
        }
        if(tariffGroup.equals("NULL")){
            Log.d("PAM","BIMASAKTI new_listrik_pasca_golongan null");
        }else{
            stringBuilder.append("GOLONGAN      : " + tariffGroup + "\n");
        }
        if(meterStand.equals("NULL")){
            Log.d("METER",meterStand);
        }else{
            stringBuilder.append("STAND METER   : " + meterStand + "\n");
        }
        stringBuilder.append("RINCIAN TAGIHAN" + "\n");

        if(period1.length() > 0) {
            if(period1.equals("NULL")) {
                Log.d("PAM","BIMASAKTI listrik_pasca_periodeym1 null");
            }else{
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                String price1Format = formatter.format(Double.parseDouble(price1));
                stringBuilder.append("  " + period1 + "     : Rp " + price1Format + "\n");
            }
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym1 null");
        }

        if(period2.length() > 0) {
            if(period2.equals("NULL")) {
                Log.d("PAM","BIMASAKTI listrik_pasca_periodeym2 null");
            }else{
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                String price2Format = formatter.format(Double.parseDouble(price2));
                stringBuilder.append("  " + period2 + "     : Rp " + price2Format + "\n");
            }
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym2 null");
        }

        if(period3.length() > 0) {
            if(period3.equals("NULL")) {
                Log.d("PAM","BIMASAKTI listrik_pasca_periodeym3 null");
            }else{
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                String price3Format = formatter.format(Double.parseDouble(price3));
                stringBuilder.append("  " + period3 + "     : Rp " + price3Format + "\n");
            }
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym3 null");
        }


        if(period4.length() > 0) {
            if(period4.equals("NULL")) {
                Log.d("PAM","BIMASAKTI listrik_pasca_periodeym4 null");
            }else{
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                String price4Format = formatter.format(Double.parseDouble(price4));
                stringBuilder.append("  " + period4 + "     : Rp " + price4Format + "\n");
            }
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym4 null");
        }

        if(period5.length() > 0) {
            if(period5.equals("NULL")) {
                Log.d("PAM","BIMASAKTI listrik_pasca_periodeym5 null");
            }else{
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                String price5Format = formatter.format(Double.parseDouble(price5));
                stringBuilder.append("  " + period5 + "     : Rp " + price5Format + "\n");
            }
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym5 null");
        }

        if(period6.length() > 0) {
            if(period6.equals("NULL")) {
                Log.d("PAM","BIMASAKTI listrik_pasca_periodeym6 null");
            }else{
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                String price6Format = formatter.format(Double.parseDouble(price6));
                stringBuilder.append("  " + period6 + "     : Rp " + price6Format + "\n");
            }
        }else{
            Log.d("PAM","BIMASAKTI listrik_pasca_periodeym6 null");
        }
        // Same rule as the itemized layout: only the exact text "TRUE" prints the penalty line.
        Log.d("PAM","listrik_pasca_ispinalty "+isPenalty);
        if (isPenalty.length() > 0) {
            if (isPenalty.equals("NULL")) {
                Log.d("PAM","BIMASAKTI listrik_pasca_ispinalty null");
            } else {
                if(isPenalty.equals("TRUE")){
                    stringBuilder.append("TAG.LALU/DENDA: Rp " + penaltyFormatted + "\n");
                }else{
                    Log.d("PAM","BIMASAKTI listrik_pasca_ispinalty else else");
                }
            }
        } else {
            Log.d("PAM","BIMASAKTI listrik_pasca_ispinalty 0");
        }
        if(adminPdam.equals("NULL") || (adminPdam.equals("0"))){
            Log.d("PAM","BIMASAKTI new_listrik_pasca_golongan null");
        }else{
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            stringBuilder.append("ADMIN PDAM    : Rp "+formatter.format(Double.parseDouble(adminPdam)) + "\n");
        }
        if(maintenance.equals("NULL") || (maintenance.equals("0"))){
            Log.d("PAM","BIMASAKTI new_listrik_pasca_golongan null");
        }else{
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            stringBuilder.append("PEMILIHARAAN  : Rp "+formatter.format(Double.parseDouble(maintenance)) + "\n");
        }
        // Retribution is printed as received, without the grouping used for the other charges. It
        // is hidden when empty, "NULL" or "0".
        if (retribution.length() > 0) {
            if (retribution.equals("NULL") || retribution.equals("0")) {
                Log.d("PAM","BIMASAKTI listrik_pasca_retribusi null");
            } else {
                stringBuilder.append("RETRIBUSI     : Rp " + retribution + "\n");
            }
        } else {
            Log.d("PAM","BIMASAKTI listrik_pasca_retribusi null");
        }


        stringBuilder.append("ADMIN         : Rp " + adminFee + "\n");
        stringBuilder.append("                   -----------------------\n");
        stringBuilder.append("TOTAL TAGIHAN : Rp " + totalBayar + "\n\n");
        String tpm = totalBayar;
        String newtpm = tpm.replaceAll(",", "");
        stringBuilder.append("TERBILANG     :\n");
        stringBuilder.append(NumberToWords.toWords(Integer.parseInt(newtpm)) + " RUPIAH" + "\n\n");
        // Only status "000" gets the longer footer with the contact lines. Like the other layout,
        // it uses the raw pamName, not the centered one.
        if(statusCode.equals("000")) {
            stringBuilder.append("   "+pamName+" MENYATAKAN STRUK INI\n");
            stringBuilder.append(" SEBAGAI BUKTI PEMBAYARAN LUNAS YANG SAH\n");
            stringBuilder.append("              MOHON DISIMPAN\n");
            stringBuilder.append("        website www.pdam-sby.go.id\n");
            stringBuilder.append("        Call Center (031)292-6666\n");
        }else if(statusCode.equals("002")){
            stringBuilder.append("  TRANSAKSI PENDING SILAHKAN CEK MUTASI\n");
        }else{
            stringBuilder.append("             TRANSAKSI GAGAL\n");
        }
        stringBuilder.append(statusLine + "\n\n");

        String toPrint = stringBuilder.toString();
        // Same output path as printReceiptLunas.
        byte[] encrypt = TextCipher.encrypt(toPrint, (byte) 1, (byte) 48, (byte) 26, (byte) 0);

        byte[] receiptBytes = new byte[encrypt.length];
        System.arraycopy(encrypt, 0, receiptBytes, 0, encrypt.length);
        sendToPrinter(PrinterCommandBuilder.build((byte) 68, receiptBytes, 0, receiptBytes.length));
    }


    /**
     * Prints the receipt text from receiptData below a centered header. It is the only layout that
     * checks the header fields for null first, counting a null field as length 0.
     */
    private void printResiReceipt() {
        Log.d("RECEIPT","listrik_pasca_receipt "+receiptData);
        // Rebuilt from its parts on each call before it is padded, so padding does not accumulate
        // across prints.
        statusLine = "STATUS TRANSAKSI : " + transactionStatus + " (" + statusCode + ")";
        int storeNameLength = 0;
        if (storeName != null) {
            storeNameLength = storeName.length();
        }
        int addressLength = 0;
        if (storeAddress != null) {
            addressLength = storeAddress.length();
        }
        int statusLength = 0;
        if (statusLine != null) {
            statusLength = statusLine.length();
        }
        int displayLength = 0;
        if (displayProduct != null) {
            displayLength = displayProduct.length();
        }
        // center status line, product, store name and address on the 42-column receipt
        int statusPaddingWidth = (42 - statusLength) / 2;
        String statusPadding = "";
        for (int i = 0; i < statusPaddingWidth; i++) {
            statusPadding += " ";
        }
        statusLine = statusPadding + statusLine;

        int productPaddingWidth = (42 - displayLength) / 2;
        String productPadding = "";
        for (int i = 0; i < productPaddingWidth; i++) {
            productPadding += " ";
        }
        displayProduct = productPadding + displayProduct;
        int namePaddingWidth = (42 - storeNameLength) / 2;
        String namePadding = "";
        for (int i = 0; i < namePaddingWidth; i++) {
            namePadding += " ";
        }
        storeName = namePadding + storeName;
        // Same two-line split as the other layouts. A null address has length 0 and takes the
        // single-line branch.
        if (addressLength > 42) {
            String addressPart1 = storeAddress.substring(0, 42);
            String addressPart2 = storeAddress.substring(42, addressLength);
            int part1Length = addressPart1.length();
            int part2Length = addressPart2.length();
            int part1PaddingWidth = (42 - part1Length) / 2;
            String part1Padding = "";
            for (int i = 0; i < part1PaddingWidth; i++) {
                part1Padding += " ";
            }
            String paddedPart1 = part1Padding + addressPart1;
            int part2PaddingWidth = (42 - part2Length) / 2;
            String part2Padding = "";
            for (int i = 0; i < part2PaddingWidth; i++) {
                part2Padding += " ";
            }
            String paddedPart2 = part2Padding + addressPart2;
            storeAddress = paddedPart1 + "\n" + paddedPart2;
        } else {
            int addressPaddingWidth = (42 - addressLength) / 2;
            String addressPadding = "";
            for (int i = 0; i < addressPaddingWidth; i++) {
                addressPadding += " ";
            }
            storeAddress = addressPadding + storeAddress;
        }
        String receiptText = "";
        long now = System.currentTimeMillis();

        // The header carries the centered product text where the itemized layouts put the PAM
        // name, and it uses the short receiptDate.
        receiptText = "\n          SAMPLE PAYMENT COUNTER          \n" +
                storeName + "\n" +
                storeAddress + "\n" +
                "==========================================\n" +
                "Tanggal :                   " + receiptDate + "\n\n" +
                "            PEMBAYARAN TAGIHAN" + "\n" +
                displayProduct + "\n";
        receiptText += "\n";

        // receipt lines arrive separated by '|'
        String strToDisplay = "" + receiptData.replace("|", "\n") + "\n";
        StringBuilder stringBuilder = new StringBuilder();
        // No amounts are added here. Everything after the header comes from receiptData, followed
        // by the keep-this-receipt notice and the status line.
        stringBuilder.append(receiptText + strToDisplay + "             SIMPAN RESI INI\n"
                + "     SEBAGAI BUKTI TRANSAKSI YANG SAH\n" + statusLine + "\n\n");
        byte[] encrypt = TextCipher.encrypt(stringBuilder.toString(), (byte) 1, (byte) 48, (byte) 26, (byte) 0);
        byte[] receiptBytes = new byte[encrypt.length];
        System.arraycopy(encrypt, 0, receiptBytes, 0, encrypt.length);
        sendToPrinter(PrinterCommandBuilder.build((byte) 68, receiptBytes, 0, receiptBytes.length));
    }

    /**
     * Generic layout, used when biller is "NULL" or a biller the print button does not test for.
     * It needs no preparation step: it pads the header fields and the status line itself and uses
     * only the short receiptDate.
     */
    private void printInquiryReceipt() {
        String printReceipt = "";
        statusLine = "STATUS TRANSAKSI : " + transactionStatus + " (" + statusCode + ")";
        // Lengths are taken before padding, and the padded text then replaces each field.
        int storeNameLength = storeName.length();
        int addressLength = storeAddress.length();
        int statusLength = statusLine.length();
        int displayLength = displayProduct.length();
        int statusPaddingWidth = (42 - statusLength) / 2;
        String statusPadding = "";
        for (int i = 0; i < statusPaddingWidth; i++) {
            statusPadding += " ";
        }
        statusLine = statusPadding + statusLine;

        int productPaddingWidth = (42 - displayLength) / 2;
        String productPadding = "";
        for (int i = 0; i < productPaddingWidth; i++) {
            productPadding += " ";
        }
        displayProduct = productPadding + displayProduct;
        int namePaddingWidth = (42 - storeNameLength) / 2;
        String namePadding = "";
        for (int i = 0; i < namePaddingWidth; i++) {
            namePadding += " ";
        }
        storeName = namePadding + storeName;
        if (storeAddress.length() > 42) {

            String addressPart1 = storeAddress.substring(0, 42);
            String addressPart2 = storeAddress.substring(42, addressLength);
            int part1Length = addressPart1.length();
            int part2Length = addressPart2.length();
            int part1PaddingWidth = (42 - part1Length) / 2;
            String part1Padding = "";
            for (int i = 0; i < part1PaddingWidth; i++) {
                part1Padding += " ";
            }
            String paddedPart1 = part1Padding + addressPart1;
            int part2PaddingWidth = (42 - part2Length) / 2;
            String part2Padding = "";
            for (int i = 0; i < part2PaddingWidth; i++) {
                part2Padding += " ";
            }
            String paddedPart2 = part2Padding + addressPart2;
            storeAddress = paddedPart1 + "\n" + paddedPart2;
        } else {
            int addressPaddingWidth = (42 - addressLength) / 2;
            String addressPadding = "";
            for (int i = 0; i < addressPaddingWidth; i++) {
                addressPadding += " ";
            }
            storeAddress = addressPadding + storeAddress;
        }

        long now = System.currentTimeMillis();

        printReceipt = "\n          SAMPLE PAYMENT COUNTER          \n" +
                storeName + "\n" +
                storeAddress + "\n" +
                "==========================================\n" +
                "Tanggal :                   " + receiptDate + "\n\n" +
                "            PEMBAYARAN TAGIHAN" + "\n" +
                displayProduct + "\n";
        printReceipt += "\n";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(printReceipt + "\n");
        // The receipt number line is left out when it is empty or "NULL".
        if (receiptNumber.length() > 0) {
            if (receiptNumber.equals("NULL")) {
                Log.d("PAM","bknbm");
            } else {
                stringBuilder.append("No Resi        : " + receiptNumber + "\n");
            }
        } else {
            Log.d("PAM","bknbm");
        }
        if (connectionNumber.length() > 0) {
            if (connectionNumber.equals("NULL")) {
                stringBuilder.append("No Pelanggan   : " + accountNumber + "\n");
            } else {
                stringBuilder.append("No Sambungan   : " + accountNumber + "\n");
            }
        } else {
            stringBuilder.append("No Pelanggan   : " + accountNumber + "\n");
        }
        stringBuilder.append("Nama Pelanggan : " + accountName + "\n");
        stringBuilder.append("Periode        : " + billingPeriod + "\n");
        // Bill, admin fee and total are printed as the text received, with a "Rp. " prefix.
        stringBuilder.append("Tagihan        : Rp. " + amount + "\n");
        // The penalty line always prints. Its amount is blank when penalty is empty or "NULL".
        if (penalty.length() > 0) {
            if (penalty.equals("NULL")) {
                stringBuilder.append("Penalti        : Rp.  \n");
            } else {
                stringBuilder.append("Penalti        : Rp. " + penaltyFormatted + "\n");
            }
        } else {
            stringBuilder.append("Penalti        : Rp.  \n");
        }
        stringBuilder.append("Admin Bank     : Rp. " + adminFee + "\n");
        stringBuilder.append("Total Bayar    : Rp. " + totalBayar + "\n\n");
        // The footer depends on biller. The one specific biller value the print button tests gets
        // the total in words, without the RUPIAH suffix, plus a validity statement. Every other
        // value, including empty and "NULL", gets the keep-this-receipt notice.
        if (biller.length() > 0) {
            if (biller.equals("NULL")) {
                stringBuilder.append("             SIMPAN RESI INI\n");
                stringBuilder.append("     SEBAGAI BUKTI TRANSAKSI YANG SAH\n");
            } else {
                if (biller.equals("BIMASAKTI")) {
                    String tpm = totalBayar;
                    String newtpm = tpm.replaceAll(",", "");
                    stringBuilder.append("Terbilang      :\n");
                    stringBuilder.append(NumberToWords.toWords(Integer.parseInt(newtpm)) + "\n\n");
                    stringBuilder.append("        PDAM MENYATAKAN STRUK INI\n");
                    stringBuilder.append("    SEBAGAI BUKTI PEMBAYARAN YANG SAH\n");
                } else {
                    stringBuilder.append("             SIMPAN RESI INI\n");
                    stringBuilder.append("     SEBAGAI BUKTI TRANSAKSI YANG SAH\n");
                }
            }
        } else {
            stringBuilder.append("             SIMPAN RESI INI\n");
            stringBuilder.append("     SEBAGAI BUKTI TRANSAKSI YANG SAH\n");
        }
        stringBuilder.append(statusLine + "\n\n");

        String toPrint = stringBuilder.toString();
        byte[] encrypt = TextCipher.encrypt(toPrint, (byte) 1, (byte) 48, (byte) 26, (byte) 0);

        byte[] receiptBytes = new byte[encrypt.length];
        System.arraycopy(encrypt, 0, receiptBytes, 0, encrypt.length);
        sendToPrinter(PrinterCommandBuilder.build((byte) 68, receiptBytes, 0, receiptBytes.length));
    }

    /**
     * Preparation step for printReceiptLunas. It matches formatReceiptWithBalance step for step
     * except for the layout it calls at the end.
     */
    private void printReceiptBimasakti() {
        int storeNameLength = storeName.length();
        int addressLength = storeAddress.length();

        int namePaddingWidth = (42 - storeNameLength) / 2;
        String namePadding = "";
        for (int i = 0; i < namePaddingWidth; i++) {
            namePadding += " ";
        }
        storeName = namePadding + storeName;
        if (storeAddress.length() > 42) {
            String addressPart1 = storeAddress.substring(0, 42);
            String addressPart2 = storeAddress.substring(42, addressLength);
            int part1Length = addressPart1.length();
            int part2Length = addressPart2.length();
            int part1PaddingWidth = (42 - part1Length) / 2;
            String part1Padding = "";
            for (int i = 0; i < part1PaddingWidth; i++) {
                part1Padding += " ";
            }
            String paddedPart1 = part1Padding + addressPart1;
            int part2PaddingWidth = (42 - part2Length) / 2;
            String part2Padding = "";
            for (int i = 0; i < part2PaddingWidth; i++) {
                part2Padding += " ";
            }
            String paddedPart2 = part2Padding + addressPart2;
            storeAddress = paddedPart1 + "\n" + paddedPart2;
        } else {
            int addressPaddingWidth = (42 - addressLength) / 2;
            String addressPadding = "";
            for (int i = 0; i < addressPaddingWidth; i++) {
                addressPadding += " ";
            }
            storeAddress = addressPadding + storeAddress;
        }

        // A pamName longer than 42 characters is split like the address. For example, 45
        // characters give 42 unpadded, then 3 with (42 - 3) / 2 = 19 spaces.
        int namaPamLength = pamName.length();
        if (pamName.length() > 42) {
            String pamPart1 = pamName.substring(0, 42);
            String pamPart2 = pamName.substring(42, namaPamLength);
            int pamPart1Length = pamPart1.length();
            int pamPart2Length = pamPart2.length();
            int pamPart1PaddingWidth = (42 - pamPart1Length) / 2;
            String pamPart1Padding = "";
            for (int i = 0; i < pamPart1PaddingWidth; i++) {
                pamPart1Padding += " ";
            }
            String paddedPamPart1 = pamPart1Padding + pamPart1;
            int pamPart2PaddingWidth = (42 - pamPart2Length) / 2;
            String pamPart2Padding = "";
            for (int i = 0; i < pamPart2PaddingWidth; i++) {
                pamPart2Padding += " ";
            }
            String paddedPamPart2 = pamPart2Padding + pamPart2;
            centeredPamName = paddedPamPart1 + "\n" + paddedPamPart2;
        } else {
            int centerWidth = (42 - namaPamLength) / 2;
            String centerPadding = "";
            for (int i = 0; i < centerWidth; i++) {
                centerPadding += " ";
            }
            centeredPamName = centerPadding + pamName;
        }
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyMMddHHmmss");
        Date parsedDate = null;
        try {
            // A null or unparsable transactionTime is caught and logged, which leaves
            // formattedDate empty.
            parsedDate = inputDateFormat.parse(transactionTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        formattedDate = parsedDate != null ? outputDateFormat.format(parsedDate) : "";
        Log.d("WKTTRANSAKSI", "BIMASAKTI " + formattedDate);

        // Centered like the header fields. A status line of 42 characters or more is left
        // unpadded.
        statusLine = "STATUS TRANSAKSI : " + transactionStatus + " (" + statusCode + ")";
        int statusLineLength = statusLine.length();
        int statusLinePaddingWidth = (42 - statusLineLength) / 2;
        String statusLinePadding = "";
        for (int i = 0; i < statusLinePaddingWidth; i++) {
            statusLinePadding += " ";
        }
        statusLine = statusLinePadding + statusLine;

        // Has to come last, because printReceiptLunas reads every field set above.
        printReceiptLunas();
    }
}
