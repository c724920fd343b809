/*
 * Shows a postpaid bill inquiry passed in through the launching Intent, connects to a Bluetooth
 * receipt printer and prints that inquiry on it. onCreate first reads the Intent extras into
 * fields and fills the summary views. It then lists the bonded devices in the spinner and builds
 * the printer with a listener that drives the connect dialog and button states. Next it registers
 * a receiver for adapter, discovery and bond broadcasts, and last it tries the printer name stored
 * for the merchant. foundDevices and the spinner share one order, so a spinner position is used
 * directly as a list index. A print centres the header on 42 columns, encodes the text, wraps it
 * in a printer command and closes the activity once the bytes are sent, and onPause drops any
 * connection.
 */
package lpi.myboss.Tagihan.TelcoPasca.Xplor;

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

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import app.util2.MerchantHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

import command.PrinterCommandBuilder;

import fd.PrinterException;

import app.util.TextCipher;

public class printTagihanXplor extends Activity  {

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Backing list for the spinner. populateDeviceSpinner builds the entries from it in the same
     * order, so every spinner position indexes this list. It is replaced when Bluetooth turns on
     * and at each discovery start.
     */
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();

    /**
     * Created in onCreate only when the device has a Bluetooth adapter, and it stays null
     * otherwise.
     */
    private BluetoothPrinter bluetoothPrinter;
    private Button connectButton;
    private Button enableButton;
    private Button printButton;
    private Spinner deviceSpinner;
    /**
     * Shown while a discovery runs, and dismissed when discovery finishes or by its Cancel button.
     */
    private ProgressDialog scanDialog;
    /**
     * Shown and dismissed only by the printer listener callbacks built in onCreate.
     */
    private ProgressDialog connectDialog;

    SQLiteDatabase database;
    DatabaseHelper localDatabase;
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    private DataSyncHelper printSession;
    /**
     * formattedDate and timestampText are derived from transactionTime in onCreate and are empty
     * when it cannot be parsed.
     */
    String printerName,formattedDate,timestampText;
    /**
     * Each value is copied once from an Intent extra in onCreate and then read by the summary
     * views and the print methods.
     */
    String storeName,storeAddress,transactionTime,expiredTime,
            billingPeriod, customerName, customerNumber, receiptNumber, operatorName, billerName,
            nominal, adminFee, totalPayment,referenceNumber;
    TextView customerNumberView,customerNameView,billingPeriodView,nominalView,adminFeeView,totalPaymentView,statusView;

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Used when there is no Bluetooth adapter. The controls stay on screen but are disabled.
     */
    private void showBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");
        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    /**
     * The enable button is shown only while Bluetooth is off, and the connect button and spinner
     * only while it is on.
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
     * Called from the printer listener. The print button is enabled only while connected, and the
     * spinner is locked so the selection stays on the connected device.
     */
    private void onConnected() {
        showToast("Connected");
        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    private void onDisconnected() {
        showToast("Disconnected");
        connectButton.setText("Connect");
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    /**
     * Rebuilds the adapter on each call and resets the selection to the first entry, so an earlier
     * choice is lost. Each found device triggers a rebuild.
     */
    private void populateDeviceSpinner() {
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item,
                deviceNames(foundDevices));
        spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(spinnerArrayAdapter);
        deviceSpinner.setSelection(0);
    }

    /**
     * Finds the spinner entry whose text equals the name, ignoring case, then selects it, pairs it
     * if it is unbonded and toggles the connection as connectSelectedDevice does. Entries are
     * device names, or addresses for unnamed devices, so a stored address also matches. The
     * not-available toast fires when the last entry fails to match, which is reached only when no
     * earlier entry matched. An empty list gives the no-printer toast instead.
     */
    private void selectPrinterByName(String namePrinter) {
        String isSuccessPrinterna = "";
        if(this.foundDevices != null && this.foundDevices.size()!=0) {
            BluetoothDevice bluetoothDevice;
            Log.d("Printer_jml_p",String.valueOf(deviceSpinner.getCount()));
            for (int i = 0; i < deviceSpinner.getCount(); i++) {
                if (!deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(namePrinter)) {
                    if(i == deviceSpinner.getCount()-1){
                        showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                    }
                    continue;
                }

                // Index i is valid in foundDevices because the spinner adapter was built from that
                // list in the same order.
                bluetoothDevice = this.foundDevices.get(i);
                deviceSpinner.setSelection(i);
                // For an unbonded device, a bond is requested and the connect attempt below still
                // runs. When bonding completes while the printer is not connected, the receiver
                // calls connectSelectedDevice, which uses the spinner selection set just above.
                if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                    isSuccessPrinterna = "Failed to pair device";
                    try {
                        pairDevice(bluetoothDevice);
                    } catch (Exception e) {
                        showToast(isSuccessPrinterna);
                        return;
                    }
                }
                // A connected printer is disconnected instead. connect reports its outcome through
                // the PrinterListener, and a PrinterException is only logged.
                try {
                    if (!bluetoothPrinter.isConnected()) {
                        bluetoothPrinter.connect(bluetoothDevice);
                    } else {
                        bluetoothPrinter.disconnect();
                        onDisconnected();
                    }
                } catch (PrinterException e) {
                    e.printStackTrace();
                }
                return;
            }
            return;
        }else{
            isSuccessPrinterna = "Tidak ada bluetooth printer";
        }

        showToast(isSuccessPrinterna);

    }

    /**
     * Toggles the connection for the spinner's current device. The connect button calls it, and so
     * does the receiver once a bond completes while not connected. It does nothing when no devices
     * are listed.
     */
    private void connectSelectedDevice() {

        if(this.foundDevices != null && this.foundDevices.size()!=0) {
            // The selected spinner position is used as an index into foundDevices, which relies on
            // the spinner having been rebuilt since the list last changed.
            BluetoothDevice bluetoothDevice = foundDevices.get(deviceSpinner.getSelectedItemPosition());
            if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                try {
                    pairDevice(bluetoothDevice);
                } catch (Exception e) {
                    showToast("Failed to pair device");
                    return;
                }
            }
            // Same toggle as in selectPrinterByName. The connect outcome arrives through the
            // listener callbacks, not through a return value.
            try {
                if (!bluetoothPrinter.isConnected()) {
                    bluetoothPrinter.connect(bluetoothDevice);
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
     * Registered in onCreate and unregistered in onDestroy. Adapter state changes toggle the
     * enable controls, discovery events rebuild foundDevices and the spinner, and a completed bond
     * carries on with a pending connect.
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice bluetoothDevice;
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        onBluetoothEnabled();
                        // As in onCreate, the bonded devices are listed once Bluetooth is on.
                        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                        if (bondedDevices != null) {
                            foundDevices = new ArrayList<BluetoothDevice>(bondedDevices);
                            populateDeviceSpinner();
                        }
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        onBluetoothDisabled();
                        break;
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // A new scan replaces the list, including the bonded devices loaded in onCreate.
                // The spinner is rebuilt from it at once and again as each device is found.
                foundDevices = new ArrayList<>();
                populateDeviceSpinner();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // The final rebuild after the scan leaves the spinner holding every device found,
                // with the first one selected.
                scanDialog.dismiss();
                populateDeviceSpinner();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Appended in arrival order, so the spinner entry added by the rebuild below sits
                // at the same index.
                foundDevices.add(bluetoothDevice);
                populateDeviceSpinner();
                showToast("Found device " + bluetoothDevice.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothDevice.ERROR);
                // Only a completed bond triggers a connect, and only while the printer is not
                // connected. Other bond states are ignored.
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    if (!bluetoothPrinter.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }
    };

    // Starts pairing through the createBond method, looked up by reflection
    private void pairDevice(final BluetoothDevice bluetoothDevice)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // Any failure is logged and rethrown, so both callers show the pairing toast and return
        // before trying to connect.
        try {
            Class<?> clazz = Class.forName("android.bluetooth.BluetoothDevice");
            Method method = clazz.getMethod("createBond");
            method.invoke(bluetoothDevice);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns one label per device in list order, using the name or, when the name is null, the
     * hardware address. A null list gives an empty array, which leaves the spinner empty.
     */
    private String[] deviceNames(ArrayList<BluetoothDevice> bluetoothDevices) {
        String[] strArray = new String[0];
        if (bluetoothDevices == null) {
            return strArray;
        }
        int bluetoothDevicesSize = bluetoothDevices.size();
        String[] bluetoothDeviceNames = new String[bluetoothDevicesSize];
        for (int i = 0; i < bluetoothDevicesSize; i++) {
            bluetoothDeviceNames[i] = bluetoothDevices.get(i).getName() != null ? bluetoothDevices.get(i).getName() : bluetoothDevices.get(i).getAddress();
        }
        return bluetoothDeviceNames;
    }


    /**
     * Reads the merchant's saved printer name and, unless it equals "TEST", selects and connects
     * that printer. It is called last in onCreate, after bluetoothPrinter and the receiver exist.
     */
    private void connectSavedPrinter() {
        printerName = "TEST";
        printerName = MerchantHelper.getDatabaseString(this, "printer");
        String logText;
        if(printerName.equals("TEST")){
            logText = "TEST " + printerName;
        }else{
            selectPrinterByName(printerName);
            logText = printerName;
        }

        Log.d("NMPRINT", logText);


    }
    /**
     * storeName and storeAddress are padded as local copies, so a repeated print starts from the
     * given text.
     */
    private void printJatisReceipt(){
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress;
        System.currentTimeMillis();
        // Lengths are taken before padding, so both centring counts refer to the text as given.
        int jmlhName = storeName.length();
        int jmlhAddress = storeAddress.length();
        // Center the store name and address on a 42-column line
        int printName = (42 - jmlhName)/2;
        int printAddress = (42 - jmlhAddress)/2;
        String printerName="",printerAddress="";
        // Example: a 9-character name gets (42 - 9) / 2 = 16 leading spaces. A name of 42 or more
        // characters gives zero or a negative count, so the loop adds nothing and the name prints
        // as it is.
        for(int i=0;i<printName;i++){
            printerName+=" ";
        }
        printerName+=storeName;
        storeName = printerName;

        // An address longer than 42 characters is printed as two lines, each centred on its own:
        // the first 42 characters, then the text from index 42 on.
        if(storeAddress.length() > 42){
            String tmpString;
            String tmpString2;
            tmpString = storeAddress.substring(0,42);
            // Example: a 50-character address gives a 42-character first line with no padding and
            // an 8-character second line with (42 - 8) / 2 = 17 spaces. A remainder longer than 42
            // characters is not split again.
            tmpString2 = storeAddress.substring(42,jmlhAddress);
            int jmlhAddress_1 = tmpString.length();
            int jmlhAddress_2 = tmpString2.length();
            int printAddress_1 = (42 - jmlhAddress_1)/2;
            int printAddress_2 = (42 - jmlhAddress_2)/2;
            String printerAddress_1 = "";
            for(int i=0;i<printAddress_1;i++){
                printerAddress_1+=" ";
            }
            printerAddress_1+=tmpString;

            String printerAddress_2 = "";
            for(int i=0;i<printAddress_2;i++){
                printerAddress_2+=" ";
            }
            printerAddress_2+=tmpString2;

            printerAddress = printerAddress_1+"\n"+printerAddress_2;

        }else{
            // Recomputes the same count as above. Addresses of up to 42 characters stay on one
            // line.
            printAddress = (42 - jmlhAddress)/2;
            printerAddress = "";
            for(int i=0;i<printAddress;i++){
                printerAddress+=" ";
            }
            printerAddress+=storeAddress;
        }
        storeAddress = printerAddress;

        // The header is a fixed title line, the centred name and address, a rule of 42 '='
        // characters and the formatted date, which is blank when the transaction time could not be
        // parsed.
        String receipt = "\n"+"          ACME BILLING SERVICES           "+"\n"+
                storeName+"\n"+
                storeAddress+
                "\n" + "==========================================" +"\n" +
                        "Tanggal :                   " + formattedDate+"\n";

        receipt = receipt + "\n" +
                        "           INQUIRY TAGIHAN XPLOR"+"\n";

        receipt = receipt+"\n";
        // This layout prints the billing period and the amounts, without the resi, operator,
        // reference or amount-in-words lines of printReceipt.
        receipt = receipt+"No Pelanggan  : "+ customerNumber +"\n";
        receipt = receipt+"Nama Pelanggan : "+ customerName +"\n";
        receipt = receipt+"Periode        : "+ billingPeriod +"\n";
        receipt = receipt+"Tagihan        : Rp. "+ nominal +"\n";
        receipt = receipt+"Penalti        : Rp.  "+"\n";
        receipt = receipt+"Admin Bank     : Rp. "+ adminFee +"\n";
        receipt = receipt+"Total Bayar    : Rp. "+ totalPayment +"\n";
        receipt = receipt+"Status         : Belum Dibayar"+ "\n\n";
        receipt = receipt+"     Nilai tagihan ini dapat berubah"+"\n sewaktu-waktu sesuai kebijakan provider"+"\n";
        // The text is encoded by TextCipher with fixed byte arguments, copied into a fresh array
        // of the same length, and wrapped whole by PrinterCommandBuilder with a fixed first
        // argument before it is sent.
        byte[] raw = TextCipher.encrypt(receipt, (byte) 0x01, (byte) 0x30, (byte) 0x1a, (byte) 0x00);
        int size = raw.length;
        byte[] array = new byte[size];
        System.arraycopy(raw, 0, array, 0, raw.length);
        byte[] bytesToPrint = PrinterCommandBuilder.build((byte) 68, array, 0, size);
        sendToPrinter(bytesToPrint);
    }
    /**
     * Used for every biller other than "jatis". It pads the header exactly as printJatisReceipt
     * does, then adds the resi, operator, optional reference, amounts, total in words and a fixed
     * unpaid status.
     */
    private void printReceipt() {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress;

        System.currentTimeMillis();
        int jmlhName = storeName.length();
        int jmlhAddress = storeAddress.length();
        // Center the store name and address on a 42-column line
        int printName = (42 - jmlhName)/2;
        int printAddress = (42 - jmlhAddress)/2;
        String printerName="",printerAddress="";
        for(int i=0;i<printName;i++){
            printerName+=" ";
        }
        printerName+=storeName;
        storeName = printerName;

        // Same split rule: the first 42 characters, then the rest, each centred on its own line.
        if(storeAddress.length() > 42){
            String tmpString;
            String tmpString2;
            tmpString = storeAddress.substring(0,42);
            tmpString2 = storeAddress.substring(42,jmlhAddress);
            int jmlhAddress_1 = tmpString.length();
            int jmlhAddress_2 = tmpString2.length();
            int printAddress_1 = (42 - jmlhAddress_1)/2;
            int printAddress_2 = (42 - jmlhAddress_2)/2;
            String printerAddress_1 = "";
            for(int i=0;i<printAddress_1;i++){
                printerAddress_1+=" ";
            }
            printerAddress_1+=tmpString;

            String printerAddress_2 = "";
            for(int i=0;i<printAddress_2;i++){
                printerAddress_2+=" ";
            }
            printerAddress_2+=tmpString2;

            printerAddress = printerAddress_1+"\n"+printerAddress_2;

        }else{
            printAddress = (42 - jmlhAddress)/2;
            printerAddress = "";
            for(int i=0;i<printAddress;i++){
                printerAddress+=" ";
            }
            printerAddress+=storeAddress;
        }
        storeAddress = printerAddress;

        String receipt = "\n"+"          ACME BILLING SERVICES           "+"\n"+
                storeName+"\n"+
                storeAddress+
                "\n" + "==========================================" +"\n" +
                "Tanggal :                   " + formattedDate+"\n";

        receipt = receipt + "\n" +
                "           INQUIRY TAGIHAN XPLOR"+"\n";

        StringBuilder sb = new StringBuilder();
        sb.append(receipt+"\n");
        // timestampText comes from the same parsed transaction time as formattedDate, in a longer
        // day-month-year layout.
        sb.append("TANGGAL         : " + timestampText + "\n");
        sb.append("NO. RESI        : " + receiptNumber + "\n");
        sb.append("NAMA OPERATOR   : " + operatorName + "\n");
        sb.append("NOMOR TELEPON   : " + customerNumber + "\n");
        sb.append("NAMA            : " + customerName + "\n");
        // referenceNumber must be non-null here. The line is skipped when the value is the text
        // "NULL", a single dash or empty.
        if (!referenceNumber.equals("NULL") &&
                !referenceNumber.equals("-") &&
                referenceNumber.length() > 0) {
            sb.append("NO. REF         : " + referenceNumber + "\n");
        }

        sb.append("JUMLAH TAGIHAN  : Rp. " + nominal + "\n");
        sb.append("ADMIN           : Rp. " + adminFee + "\n");
        sb.append("TOTAL TAGIHAN   : Rp. " + totalPayment + "\n\n");

        sb.append("TERBILANG       :" + "\n");
        // The total must be digits with comma separators and fit in an int. For example,
        // "1,250,000" becomes 1250000 before NumberToWords, while any other character, such as a
        // period, makes parseInt throw NumberFormatException.
        sb.append(NumberToWords
                .toWords(Integer.parseInt(totalPayment.replaceAll(",", "")))
                + " RUPIAH"+"\n\n");
        sb.append("STATUS          : BELUM DIBAYAR"+ "\n\n");

        sb.append("     Nilai tagihan ini dapat berubah"+"\n sewaktu-waktu sesuai kebijakan provider"+"\n");


        // Same encoding and command wrapping as in printJatisReceipt, applied to the built text.
        byte[] raw = TextCipher.encrypt(sb.toString(), (byte) 0x01, (byte) 0x30, (byte) 0x1a, (byte) 0x00);
        int size = raw.length;
        byte[] array = new byte[size];
        System.arraycopy(raw, 0, array, 0, raw.length);
        byte[] bytesToPrint = PrinterCommandBuilder.build((byte) 68, array, 0, size);
        sendToPrinter(bytesToPrint);
    }

    /**
     * On success the activity finishes, so one opening prints one receipt, and onPause then
     * disconnects the printer. A PrinterException keeps the activity open so the user can try
     * again.
     */
    private void sendToPrinter(byte[] bytes) {
        try {
            bluetoothPrinter.print(bytes);
            finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.tagihan_listrik_printer_inquiry);


        // Both helpers are closed again in onDestroy.
        localDatabase = new DatabaseHelper(this);
        printSession = new DataSyncHelper(printTagihanXplor.this);
        printSession.open();
        database = localDatabase.getReadableDatabase();

        // storeName, storeAddress, totalPayment, referenceNumber and billerName are dereferenced
        // when printing, so those extras must be present.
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
        receiptNumber = getIntent().getStringExtra("listrik_pasca_noresi");
        operatorName = getIntent().getStringExtra("listrik_pasca_namaoperator");
        billerName = getIntent().getStringExtra("listrik_pasca_namabiller");
        referenceNumber = getIntent().getStringExtra("reference_telco");


        connectButton = (Button) findViewById(R.id.btn_connect);
        enableButton = (Button) findViewById(R.id.btn_enable);
        printButton = (Button) findViewById(R.id.print_struk);
        deviceSpinner = (Spinner) findViewById(R.id.sp_device);

        customerNumberView = (TextView) findViewById(R.id.tv_id_pelanggan);
        customerNameView = (TextView) findViewById(R.id.tv_nama_pelanggan);
        billingPeriodView = (TextView) findViewById(R.id.tv_periode_pelanggan);
        nominalView = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
        adminFeeView = (TextView) findViewById(R.id.tv_admin_pelanggan);
        totalPaymentView = (TextView) findViewById(R.id.tv_total_bayar);
        statusView = (TextView) findViewById(R.id.tv_status);

        customerNumberView.setText(customerNumber);
        customerNameView.setText(customerName);
        billingPeriodView.setText(billingPeriod);
        nominalView.setText("Rp. "+nominal);
        adminFeeView.setText("Rp. "+adminFee);
        totalPaymentView.setText("Rp. "+totalPayment);
        statusView.setText("INQUIRY");

        // transactionTime is parsed with a compact twelve-character pattern. On any failure date
        // stays null and both formatted strings become empty, so the receipts show blank dates.
        Date date = null;
        DateFormat df = new SimpleDateFormat("yyMMddHHmmSS");
        try {
            date = df.parse(transactionTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        formattedDate = date != null ? new SimpleDateFormat("dd.MM.yy HH:mm").format(date) : "";
        Log.d("WKTTRANSAKSI", formattedDate);

        SimpleDateFormat spdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:SS");
        timestampText = date != null ? spdf.format(date) : "";

        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);


        // Without an adapter none of the dialogs, the printer or the click listeners below are
        // created, so bluetoothPrinter stays null.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            showBluetoothUnsupported();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                onBluetoothDisabled();
            } else {
                onBluetoothEnabled();
                // Bonded devices are listed here only when Bluetooth is already on. Otherwise the
                // receiver lists them on the STATE_ON broadcast.
                Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                if (bondedDevices != null) {
                    foundDevices.addAll(bondedDevices);
                    populateDeviceSpinner();
                }
            }
            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            // Cancel stops discovery. The DISCOVERY_FINISHED broadcast then dismisses the dialog
            // again and refreshes the spinner.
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

            // Connection progress is shown by connectDialog. A failure dismisses the dialog with a
            // toast and leaves the buttons as they were.
            bluetoothPrinter = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnectionFailed(String message) {
                    connectDialog.dismiss();
                    showToast("Gagal menyambungkan");
                }

                @Override
                public void onConnected() {
                    connectDialog.dismiss();
                    printTagihanXplor.this.onConnected();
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
                    printTagihanXplor.this.onDisconnected();
                }
            });

            // Asks the system to turn Bluetooth on. The screen is then updated by the STATE_ON
            // broadcast the receiver gets.
            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1000);
                }
            });

            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    connectSelectedDevice();
                }
            });

            // billerName is compared exactly and case-sensitively with "jatis" to choose the
            // receipt layout.
            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (billerName.equals("jatis")) {
                        printJatisReceipt();
                    } else {
                        printReceipt();
                    }
                }
            });
        }

        // Registered even without an adapter and before connectSavedPrinter, so a bond completed
        // during the saved-printer connect reaches the receiver.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            registerReceiver(discoveryReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after bluetoothPrinter exists. Without an adapter foundDevices is empty, so at most
        // a toast is shown.
        connectSavedPrinter();

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate, then closes both helpers opened there,
        // before the superclass call.
        unregisterReceiver(discoveryReceiver);
        printSession.close();
        localDatabase.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Results arrive through discoveryReceiver, which clears the list when the scan starts.
        if (item.getItemId() == R.id.action_scan && bluetoothAdapter != null) {
            // Results arrive through discoveryReceiver, and the spinner is refreshed as each
            // device is found.
            bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Stops a running scan and drops any printer connection whenever the activity leaves the
        // foreground, including after the finish that follows a print, so the user must reconnect
        // on return. Disconnect errors are only logged.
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
