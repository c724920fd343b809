/*
 * Shows the result of a postpaid bill inquiry passed in through intent extras, connects to a
 * Bluetooth receipt printer and prints an inquiry receipt. onCreate reads the extras into fields,
 * fills the views, reformats the raw transaction timestamp, and builds the Bluetooth controls and
 * printer listener. It then registers stateReceiver and tries the printer name saved for the
 * merchant. The devices list and the spinner share index positions, and the connect paths rely on
 * this. The print button picks one of two 42-column receipt layouts by biller name. Each layout is
 * encoded with TextCipher, wrapped by PrinterCommandBuilder and sent through sendToPrinter, which
 * closes the activity on success.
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;

import app.util2.MerchantHelper;

public class printTagihanHalo extends Activity {
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    private DataSyncHelper helper ;
    /**
     * Bill and store fields are copied from intent extras in onCreate. transactionDate and
     * transactionTime are derived there from transactionTimeRaw, and printerName comes from the
     * merchant database.
     */
    String referenceNumber,billerName;
    String nominal,adminFee,totalPayment;
    String customerName,customerNumber,billingPeriod,transactionTimeRaw,transactionDate,transactionTime;
    String expiredRaw,storeName,storeAddress,receiptNumber,operatorName,printerName;
    /**
     * Opened in onCreate and closed in onDestroy together with helper.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    /**
     * Null on devices without Bluetooth; in that case printer, both dialogs and the button
     * listeners are never created.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created only when an adapter exists; its listener callbacks drive the dialogs and the
     * onConnected/onDisconnected UI changes.
     */
    private  BluetoothPrinter printer;
    /**
     * Its order always matches the spinner rows, because populateDeviceSpinner builds the labels
     * from this list in the same order. selectPrinterByName and connectSelectedDevice turn a
     * spinner position straight into an index here, so the spinner must be rebuilt after every
     * change to this list.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private Spinner deviceSpinner;
    private Button connectButton;
    private Button enableButton;
    private Button printButton;
    /**
     * Shown when discovery starts and dismissed when it finishes or when its Cancel button is
     * pressed.
     */
    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called only when getDefaultAdapter returns null, so every control that would need an adapter
     * is disabled.
     */
    private void showBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");
        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }
    /**
     * Discovery rebuilds the device list: a start replaces the list, each found device is
     * appended, and all three rebind the spinner. When pairing completes while the printer is not
     * connected, the connect is retried, because the connect attempt made right after createBond
     * runs before the bond exists.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra yields ERROR, and intermediate states such as turning on or off
                // match neither branch, so only fully on and fully off are acted on.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    onBluetoothOn();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        // The list is replaced rather than added to, so turning Bluetooth off and
                        // on again does not list the same bonded device twice.
                        devices = new ArrayList<BluetoothDevice>(bondedDevices);
                        populateDeviceSpinner();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    onBluetoothOff();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Starting a scan drops every listed device, bonded ones included; they come back
                // only if discovery finds them again.
                devices = new ArrayList<BluetoothDevice>();
                populateDeviceSpinner();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();
                populateDeviceSpinner();
            } else if ("android.bluetooth.device.action.FOUND".equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                devices.add(device);
                populateDeviceSpinner();
                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                // Only a finished bond is handled; the bonding and unbonded states are ignored.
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
     * A new adapter is built on every call, and the selection is reset to the first row. Any row
     * the user had picked is lost each time a device is found or the list is rebuilt.
     */
    private void populateDeviceSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, getDeviceNames(devices));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(adapter);
        deviceSpinner.setSelection(0);
    }

    /**
     * Reads the printer name stored under the "printer" key. The stored name "TEST" only logs and
     * connects to nothing; any other name goes to selectPrinterByName. onCreate calls this last,
     * after the spinner holds the bonded devices. When Bluetooth is off or unsupported the list is
     * empty, so only the no-printer toast appears.
     */
    private void connectSavedPrinter() {
        printerName = "TEST";
        printerName = MerchantHelper.getDatabaseString(this, "printer");

        String printName=printerName;
        if(printerName.equals("TEST")){
            printName="TEST "+printerName;
        }
        else {
            selectPrinterByName(printerName);
        }

        Log.d("NMPRINT",""+printName);

    }

    /**
     * Looks for the first spinner label equal to targetName, ignoring case, and then pairs and
     * connects just as connectSelectedDevice does. Labels fall back to the MAC address, so a saved
     * address also matches. For example, with labels "RPP02" and "00:11:22:33:44:55", a target of
     * "rpp02" selects row 0.
     */
    private void selectPrinterByName(String targetName) {
        String MessagePrinter="";
        if(devices == null || devices.size() == 0){
            MessagePrinter="Tidak ada bluetooth printer";
            showToast(MessagePrinter);
        }
        else{
            Log.d("Printer_jml_p",String.valueOf(deviceSpinner.getCount()));
            // The loop counts spinner rows but reads from devices, which holds only because both
            // come from the same list.
            for(int x=0; x<deviceSpinner.getCount(); x++) {
                String name = deviceSpinner.getItemAtPosition(x).toString();

                if (name.equalsIgnoreCase(targetName)) {
                    BluetoothDevice device = devices.get(x);
                    deviceSpinner.setSelection(x);
                    // If pairing throws, the method returns without connecting; a bond that starts
                    // normally goes on to the connect attempt below.
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        try {
                            createBond(device);
                        } catch (Exception ex) {
                            showToast("Failed to pair device");
                            return;
                        }
                    }
                    try {
                        // If a printer is already connected, finding the match disconnects it
                        // instead, the same toggle the connect button uses.
                        if (!printer.isConnected()) {
                            printer.connect(device);
                        } else {
                            printer.disconnect();
                            onDisconnected();
                        }
                    } catch (PrinterException e) {
                        // A PrinterException here is only logged, with no toast shown.
                        e.printStackTrace();
                    }
                    return;
                }
                else{
                    // The not-available toast appears only once the last row has been compared
                    // without a match, so it is shown at most once per call.
                    if(x == (deviceSpinner.getCount()-1)){
                        MessagePrinter="BlueTooth Printer tidak tersedia, silahkan pilih printer anda";
                        showToast(MessagePrinter);
                    }
                }
            }
        }

    }

    /**
     * Backs the connect button, which also acts as disconnect once connected. It also runs when a
     * bond completes while not connected. Nothing happens while the device list is empty.
     */
    private void connectSelectedDevice() {
        if(devices != null && devices.size() != 0) {
            // The selected spinner position is used directly as the index into devices.
            BluetoothDevice device = devices.get(deviceSpinner.getSelectedItemPosition());
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                try {
                    createBond(device);
                } catch (Exception ex) {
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
    }


    // Pairs with the device by calling BluetoothDevice.createBond through reflection
    private void createBond(BluetoothDevice device)
            throws ClassNotFoundException,
            IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        try {
            Class<?> deviceClass = Class.forName("android.bluetooth.BluetoothDevice");
            Method createBondMethod = deviceClass.getMethod("createBond");
            createBondMethod.invoke(device);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Rethrown so that both callers show "Failed to pair device" and skip the connect. The
            // narrow throws clause compiles because Java's precise rethrow limits ex to the
            // checked exceptions the try body can throw.
            throw ex;
        }
    }

    /**
     * A null list gives an empty array. Each device is labelled by its name, or by its MAC address
     * when the name is null, so a nameless device still gets a row.
     */
    private String[] getDeviceNames(ArrayList<BluetoothDevice> devs) {
        if(devs == null) {
            return new String[0];
        }
        final int len = devs.size();
        String[] strings = new String[len];
        for(int i=0; i<len; i++) {
            strings[i] = devs.get(i).getName() != null ? devs.get(i).getName() : devs.get(i).getAddress();
        }
        return strings;
    }

    /**
     * Builds the receipt layout used when billerName is "jatis": store header, date, customer
     * number, name, period, amounts, a fixed unpaid status and a notice.
     */
    private void printJatisReceipt() {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress;

        // Center the store name and address on a 42-column receipt
        int sizeNamaA = storeName.length();
        int sizeAlamatA = storeAddress.length();
        // Padding is half the free width, rounded down; for example a 20-character name gets (42 -
        // 20) / 2 = 11 spaces. Names of 42 characters or more give zero or a negative count, so
        // the loop adds nothing.
        int secA1 = (42 - sizeNamaA)/2;
        String spaceNamaA = "";
        String spaceAlamatA = "";
        for(int i = 0; i < secA1; i++){
            spaceNamaA += " ";
        }
        storeName = spaceNamaA + storeName;
        String addressA;
        // Addresses longer than 42 characters are split into two lines, each centered on its own.
        // For example, a 60-character address gives a first line of exactly 42 characters with no
        // padding and an 18-character second line padded by 12 spaces. A second part longer than
        // 42 gets no padding.
        if(storeAddress.length() > 42) {


            String part2addressA;
            String part1AddressA= storeAddress;
            part1AddressA = part1AddressA.substring(0, 42);
            part2addressA = storeAddress.substring(42,sizeAlamatA);

            int sizeAlamat2A = part1AddressA.length();
            int sizeAlamat2A2 = part2addressA.length();
            int sec2A1 = (42 - sizeAlamat2A)/2;
            int sec2A2 = (42 - sizeAlamat2A2)/2;
            String space1AlamatA = "";
            String space2AlamatA = "";
            for(int i = 0; i < sec2A1; i++){
                space1AlamatA += " ";
            }
            part1AddressA = space1AlamatA + part1AddressA;
            for(int i = 0; i < sec2A2; i++){
                space2AlamatA += " ";
            }
            part2addressA = space2AlamatA + part2addressA;
            addressA = part1AddressA + "\n"+part2addressA;

        }
        else{
            int secA2 = (42 - sizeAlamatA)/2;
            for(int i = 0; i < secA2; i++){
                spaceAlamatA += " ";
            }
            addressA = spaceAlamatA + storeAddress;

        }
        storeAddress = addressA;

        long dateForReceipt = System.currentTimeMillis();

        String headerTitleA = "\n          EXAMPLE BILLING AGENTS          \n";
        String namaA = storeName+"\n";
        String alamatA = storeAddress+ "\n";
        String line = "==========================================\n";
        // transactionDate was formatted in onCreate and is empty when the raw timestamp could not
        // be parsed.
        String timeA = "Tanggal :                   "+transactionDate+""+"\n";
        String receiptTypeA = "\n           INQUIRY TAGIHAN HALO\n";
        String blankLine = "\n";
        String docNumberA = "No Pelanggan   : "+customerNumber+ "\n";
        String namaPelanggan = "Nama Pelanggan : "+customerName+ "\n";
        String periodPelanggan = "Periode        : "+billingPeriod+ "\n";
        String tagihan = "Tagihan        : Rp. "+nominal+ "\n";
        String adminBank = "Admin Bank     : Rp. "+adminFee+"\n";
        String totalBayar = "Total Bayar    : Rp. "+totalPayment+"\n";
        String penalti = "Penalti        : Rp. "+" \n";
        String status = "Status         : Belum Dibayar\n";
        String noticeA = "\n     Nilai tagihan ini dapat berubah\n sewaktu-waktu sesuai kebijakan provider\n";

        // The printed order places the penalty line between the bill and the bank fee.
        String contentCetakA= headerTitleA+namaA+alamatA+line+timeA+receiptTypeA+blankLine+docNumberA+namaPelanggan+periodPelanggan+tagihan+penalti+adminBank
                +totalBayar+status+noticeA;

        int len=0;

        // The full receipt text becomes bytes through TextCipher.encrypt and is copied into an
        // array of the same length. It is then wrapped by PrinterCommandBuilder.build over the
        // range 0 to len and sent as one command.
        byte[] msg=TextCipher.encrypt(contentCetakA, (byte)1,(byte)48,(byte)26,(byte)0);

        len=msg.length;
        byte[] bMsg=new byte[len];
        System.arraycopy(msg, 0, bMsg, 0, msg.length);
        byte[] command = PrinterCommandBuilder.build((byte)0x44, bMsg, 0, len);
        sendToPrinter(command);


    }

    /**
     * Builds the general inquiry layout used for every biller other than "jatis". It adds the
     * receipt number, operator, the total spelled out in words, and an optional reference line to
     * the same centered header.
     */
    private void printInquiryReceipt() {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress;

        // Center the store name and address on a 42-column receipt
        int sizeNama = storeName.length();
        int sizeAlamat = storeAddress.length();
        int secA1 = (42 - sizeNama)/2;
        String spaceNama = "";
        String spaceAlamat = "";
        for(int i = 0; i < secA1; i++){
            spaceNama += " ";
        }
        storeName = spaceNama + storeName;
        String address;
        if(storeAddress.length() > 42) {


            String part2address;
            String part1Address= storeAddress;
            part1Address = part1Address.substring(0, 42);
            part2address = storeAddress.substring(42,sizeAlamat);

            int sizeAlamat2 = part1Address.length();
            int sizeAlamat2A2 = part2address.length();
            int sec2A1 = (42 - sizeAlamat2)/2;
            int sec2A2 = (42 - sizeAlamat2A2)/2;
            String space1Alamat = "";
            String space2Alamat = "";
            for(int i = 0; i < sec2A1; i++){
                space1Alamat += " ";
            }
            part1Address = space1Alamat + part1Address;
            for(int i = 0; i < sec2A2; i++){
                space2Alamat += " ";
            }
            part2address = space2Alamat + part2address;
            address = part1Address + "\n"+part2address;

        }
        else{
            int secA2 = (42 - sizeAlamat)/2;
            for(int i = 0; i < secA2; i++){
                spaceAlamat += " ";
            }
            address = spaceAlamat + storeAddress;

        }
        storeAddress = address;

        long dateForReceipt = System.currentTimeMillis();


        String headerTitle = "\n          EXAMPLE BILLING AGENTS          \n";
        String nama = storeName+"\n";
        String alamat = storeAddress+"\n";

        String line = "==========================================\n";
        // The header uses the short transactionDate, and the TANGGAL line in the body uses the
        // longer transactionTime; both come from the same parsed timestamp.
        String time = "Tanggal :                   "+transactionDate+""+"\n";

        String receiptType = "\n              INQUIRY TAGIHAN\n";

        String blankLine = "\n";

        String timeReceipt = "TANGGAL         : "+transactionTime+"\n";
        String docNumber = "NO. RESI        : "+receiptNumber+"\n";
        String operator = "NAMA OPERATOR   : "+operatorName+"\n";
        String accNumber = "NOMOR TELEPON   : "+customerNumber+"\n";
        String accName = "NAMA            : "+customerName+"\n";
        String ref = "NO. REF         : "+referenceNumber+"\n";
        String totalBill = "JUMLAH TAGIHAN  : Rp. "+nominal+"\n";
        String biaya = "ADMIN           : Rp. "+adminFee+"\n";
        String total = "TOTAL TAGIHAN   : Rp. "+totalPayment+"\n\n";
        String terbilang = "TERBILANG       :\n";
        // Commas are removed before parsing, so "1,250,000" becomes 1250000, which NumberToWords
        // spells out before " RUPIAH" is appended. totalPayment must then be plain digits within
        // int range (at most 2,147,483,647), or parseInt throws NumberFormatException.
        String terbilangFill = NumberToWords.toWords(Integer.parseInt(totalPayment.replaceAll(",",""))) + " RUPIAH" +"\n\n";
        String status = "STATUS          : BELUM DIBAYAR\n\n";

        String notice = "     Nilai tagihan ini dapat berubah\n sewaktu-waktu sesuai kebijakan provider\n";



        String contentCetak = headerTitle + nama + alamat + line + time + receiptType + blankLine + timeReceipt + docNumber + operator + accNumber + accName + totalBill + biaya+ total + terbilang +terbilangFill + status + notice;

        // The reference line is added only when referenceNumber is not the literal "NULL", not
        // "-", and not empty. The whole text is rebuilt rather than edited, so the two versions
        // differ only by the ref line.
        if(!referenceNumber.equals("NULL") && !referenceNumber.equals("-") ) {
            if(referenceNumber.length() > 0){
                contentCetak = headerTitle + nama + alamat + line + time + receiptType + blankLine + timeReceipt + docNumber + operator + accNumber + accName + ref + totalBill + biaya+ total + terbilang +terbilangFill + status + notice;
            }
        }

        int len=0;

        byte[] msg=TextCipher.encrypt(contentCetak, (byte)1,(byte)48,(byte)26,(byte)0);

        len=msg.length;
        byte[] bMsg=new byte[len];
        System.arraycopy(msg, 0, bMsg, 0, msg.length);
        byte[] command = PrinterCommandBuilder.build((byte)0x44, bMsg, 0, len);
        sendToPrinter(command);


    }

    /**
     * A successful print calls finish, so each receipt ends the activity, and onPause then
     * disconnects the printer. A PrinterException keeps the screen open and shows a toast instead.
     */
    private void sendToPrinter(byte[] data) {
        try {
            printer.print( data);
            finish();
        } catch (PrinterException ex) {
            ex.printStackTrace();
            showToast("Failed to print");
        }
    }

    /**
     * The spinner is locked while connected so the selection cannot drift from the connected
     * device. The button label changes because connectSelectedDevice disconnects when a printer is
     * already connected.
     */
    private void onConnected() {
        showToast("Connected");
        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Only the enable button stays visible; the print button's enabled state is left as it was.
     */
    private void onBluetoothOff() {
        showToast("Bluetooth disabled");
        enableButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    /**
     * Puts the controls back as they were before connecting: label Connect, print disabled,
     * spinner usable.
     */
    private void onDisconnected() {
        showToast("Disconnected");
        connectButton.setText("Connect");
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    private void onBluetoothOn() {
        showToast("Bluetooth enabled");
        enableButton.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        deviceSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.tagihan_listrik_printer_inquiry);

        dbHelper = new DatabaseHelper(this);
        helper = new DataSyncHelper(this);
        helper.open();
        // The read-only database is opened after helper, and both are released in onDestroy.
        database = dbHelper.getReadableDatabase();

        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        transactionTimeRaw = getIntent().getStringExtra("inquiry_transactiontime");
        expiredRaw = getIntent().getStringExtra("inquiry_expired");
        nominal = getIntent().getStringExtra("listrik_pasca_nominal");
        adminFee = getIntent().getStringExtra("listrik_pasca_adminfee");
        // totalPayment is shown with "Rp. " and later parsed for the amount in words, so it may
        // contain commas but no other separators.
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

        idCustomerView = (TextView) findViewById(R.id.tv_id_pelanggan);
        customerNameView = (TextView) findViewById(R.id.tv_nama_pelanggan);
        periodView = (TextView) findViewById(R.id.tv_periode_pelanggan);
        billView = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
        adminView = (TextView) findViewById(R.id.tv_admin_pelanggan);
        totalView = (TextView) findViewById(R.id.tv_total_bayar);
        statusView = (TextView) findViewById(R.id.tv_status);

        idCustomerView.setText(customerNumber);
        customerNameView.setText(customerName);

        periodView.setText(billingPeriod);
        billView.setText("Rp. "+nominal);
        adminView.setText("Rp. "+adminFee);
        totalView.setText("Rp. "+totalPayment);
        statusView.setText("INQUIRY");

        Date date = null;
        // A missing extra makes parse throw, which the catch below absorbs like a format mismatch;
        // date then stays null and both formatted strings become empty.
        SimpleDateFormat dtFormatOld = new SimpleDateFormat("yyMMddHHmmSS");
        try {
            date = dtFormatOld.parse(transactionTimeRaw);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        SimpleDateFormat dtFormatNew = new SimpleDateFormat("dd.MM.yy HH:mm");
        transactionDate = date != null ? dtFormatNew.format(date) : "";

        Log.d("WKTTRANSAKSI",""+transactionDate);

        // A second, longer format of the same instant, used in the body of the general receipt.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:SS");
        transactionTime = date != null ? simpleDateFormat.format(date) : "";

        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the rest of the Bluetooth setup is skipped. printer stays null, which
        // onPause checks before disconnecting.
        if(bluetoothAdapter == null) {
            showBluetoothUnsupported();
        } else {
            if(!bluetoothAdapter.isEnabled()) {
                onBluetoothOff();
            } else {
                onBluetoothOn();
                Set<BluetoothDevice> bonded = bluetoothAdapter.getBondedDevices();
                if(bonded != null) {
                    devices.addAll(bonded);
                    populateDeviceSpinner();
                }
            }
            // The dialog cannot be dismissed by back or outside touch, so the Cancel button is the
            // only way to stop a scan from it; the button also cancels discovery.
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

            printer = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {

                @Override
                public void onConnected() {
                    connectDialog.dismiss();
                    // The outer-class qualifier is required because this listener has its own
                    // onConnected; an unqualified call would call itself again.
                    printTagihanHalo.this.onConnected();
                }

                @Override
                public void onDisconnected() {
                    printTagihanHalo.this.onDisconnected();
                }

                @Override
                public void onConnectionCancelled() {
                    // Only the dialog is closed when a connection is cancelled; no toast is shown.
                    connectDialog.dismiss();
                }

                @Override
                public void onConnectionFailed(String error) {
                    connectDialog.dismiss();
                    showToast("Gagal menyambungkan");
                }

                @Override
                public void onStartConnecting() {
                    connectDialog.show();
                }
            });

            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // When the user agrees, Bluetooth turning on reaches stateReceiver, which
                    // shows the controls and lists the bonded devices.
                    startActivityForResult(enableBluetooth, 1000);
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
                    // The match is exact and case-sensitive; any other biller name, in any casing,
                    // gets the general layout.
                    if(billerName.equals("jatis")){
                        printJatisReceipt();
                    }else {
                        printInquiryReceipt();
                    }
                }
            });
        }
        // The receiver is registered even when no adapter exists, so onDestroy can unregister it
        // on every path where this succeeds.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            registerReceiver(stateReceiver, filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Runs after the spinner has been filled so that saved-name matching can see the bonded
        // devices.
        connectSavedPrinter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_printer,  menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver before closing the databases.
        unregisterReceiver(stateReceiver);
        helper.close();
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Discovery results arrive asynchronously through stateReceiver, which rebuilds the
        // spinner as devices are found.
        if(item.getItemId() == R.id.action_scan && bluetoothAdapter != null) {
            bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Leaving the screen stops any scan and drops the printer connection, so returning to it
        // means connecting again.
        if(bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        if(printer != null) {
            try {
                printer.disconnect();
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    /**
     * Bound in onCreate and set once from the intent extras; nothing else changes them.
     */
    TextView idCustomerView;
    TextView customerNameView;
    TextView periodView;
    TextView billView;
    TextView adminView;
    TextView totalView;
    TextView statusView;
}
