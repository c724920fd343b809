/*
 * Shows a copy of a BPJS health-insurance bill payment, built from the Intent extras, and prints
 * it as a 42-column receipt on a Bluetooth printer. onCreate copies the extras into fields and
 * fills the summary views. It then lists the bonded devices, registers a receiver for adapter,
 * discovery and bond events, and tries to connect to the printer name stored in preferences.
 * Connecting pairs an unbonded device first; the BluetoothPrinter listener callbacks then switch
 * the buttons between connected and disconnected states. The print button picks one of three
 * receipt layouts, and sendToPrinter closes the screen once a print succeeds.
 */
package lpi.myboss.Riwayat.Transaksi.Tagihan;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import command.PrinterCommandBuilder;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;
import fd.PrinterException;
import app.util.TextCipher;
import app.util2.MerchantHelper;

/**
 * The list discoveredDevices and the spinner's items share one index order, because
 * refreshDeviceList builds the spinner straight from the list. Both selectPrinterByName and
 * connectSelectedDevice rely on that order to map a spinner position back to a device.
 */
public class printCopyStrukTagihanBPJS extends Activity {

    private Button printButton, enableButton, connectButton;
    private ProgressDialog scanDialog, connectDialog;
    /**
     * Holds bonded devices at start and discovered devices during a scan. Item i here is item i in
     * the spinner.
     */
    private ArrayList<BluetoothDevice> discoveredDevices = new ArrayList<BluetoothDevice>();
    private Spinner deviceSpinner;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothPrinter printerConnection;
    SQLiteDatabase db;
    DatabaseHelper adb;
    private DataSyncHelper session;
    /**
     * All of these are set once in onCreate from Intent extras. Only total_payment is rewritten
     * later, by printBpjsInquiryReceipt, which strips its "Rp. " prefix.
     */
    String inquiry_status, inquiry_time, nominal, admin_fee_amount, total_payment, storeName, storeAddress, transaction_status, customer_name, billing_period, account_number, displayProduct,
            tarifDaya, referenceNo, struk_time, noKepala, noKeluarga, custJmlAngg, custPeriode, billerName, noResi, noRefBpjs, biayaAdmin, billNominal, sDate, noHp;
    /**
     * The value "-" in receipt selects the premium layout for non-jatis billers. The variable
     * print holds the printer name read from preferences.
     */
    String receipt,print;
    TextView idPalanggan, nmPelanggan, tvPeriode, tvTagihan, tvAdmin, tvTotalBayar, tvStatus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tagihan_listrik_printer_inquiry);
        // The session opened here and the helper's database are both closed in onDestroy.
        adb = new DatabaseHelper(this);
        session = new DataSyncHelper(this);
        session.open();
        db = adb.getReadableDatabase();

        // The fixed "Jatis - " prefix becomes part of the store name that the receipt later
        // centres, so it counts toward the centring width.
        storeName = "Jatis - " +getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        transaction_status = getIntent().getStringExtra("status_transaksi");
        inquiry_status =  getIntent().getStringExtra("inquiry_transactionstatus");
        inquiry_time =  getIntent().getStringExtra("inquiry_transactiontime");
        nominal =  getIntent().getStringExtra("listrik_pasca_nominal");
        admin_fee_amount =  getIntent().getStringExtra("listrik_pasca_adminfee");
        total_payment =  getIntent().getStringExtra("new_total_bayar");
        customer_name =  getIntent().getStringExtra("listrik_pasca_accname");
        billing_period =  getIntent().getStringExtra("listrik_pasca_billingperiod");
        account_number =  getIntent().getStringExtra("listrik_pasca_accnumber1");
        displayProduct =  getIntent().getStringExtra("s_display_product");
        tarifDaya = getIntent().getStringExtra("tarif_daya");
        referenceNo = getIntent().getStringExtra("reference_bpjs");
        struk_time = getIntent().getStringExtra("wkt_struk");
        noKeluarga = getIntent().getStringExtra("va_keluarga");
        noKepala = getIntent().getStringExtra("va_kepala");
        custJmlAngg = getIntent().getStringExtra("jml_angg");
        custPeriode = getIntent().getStringExtra("jml_periode");
        noHp = getIntent().getStringExtra("contactnumber");

        // The inquiry time is expected as day.month.two-digit-year plus hour and minute. Any
        // exception from parsing, including one caused by a missing time, is only logged, and d
        // stays null.
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yy HH:mm");
        Date d = null;
        try {
            d = f.parse(inquiry_time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, "05.03.24 14:30" becomes "05-03-2024 14:30:00" here. A time that does not
        // parse is left blank.
        SimpleDateFormat ff = new SimpleDateFormat("dd-MM-yyyy HH:mm:SS");
        sDate = d != null ? ff.format(d) : "";

        // For a missing key, getStringExtra returns null rather than throwing, so these fields can
        // hold null. The print branch and the inquiry layout test for null themselves.
        try {
            billerName = getIntent().getStringExtra("namabiller");
        }catch (Exception e){
            billerName = "jatis";
        }

        try {
            noResi = getIntent().getStringExtra("noresi");

        }catch (Exception e){
            noResi = "-";
        }
        try {
            noRefBpjs = getIntent().getStringExtra("noreferensibpjs");
        }catch (Exception e){
            noRefBpjs = "-";
        }
        try {
            biayaAdmin = getIntent().getStringExtra("biayaadmin");
        }catch (Exception e){
            biayaAdmin = "-";
        }
        try {
            billNominal = getIntent().getStringExtra("billingnominal");
        }catch (Exception e){
            billNominal = "-";
        }
        try {
            receipt = getIntent().getStringExtra("receipt");
        }catch (Exception e){
            receipt = "-";
        }

        connectButton = (Button) findViewById(R.id.btn_connect);
        enableButton = (Button) findViewById(R.id.btn_enable);
        printButton = (Button) findViewById(R.id.print_struk);
        deviceSpinner = (Spinner) findViewById(R.id.sp_device);

        idPalanggan = (TextView) findViewById(R.id.tv_id_pelanggan);
        nmPelanggan = (TextView) findViewById(R.id.tv_nama_pelanggan);
        tvPeriode = (TextView) findViewById(R.id.tv_periode_pelanggan);
        tvTagihan = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
        tvAdmin = (TextView) findViewById(R.id.tv_admin_pelanggan);
        tvTotalBayar = (TextView) findViewById(R.id.tv_total_bayar);
        tvStatus = (TextView) findViewById(R.id.tv_status);

        // A null extra shows as an empty view. The amounts always carry the "Rp. " prefix added
        // here.
        idPalanggan.setText(account_number);
        nmPelanggan.setText(customer_name);
        tvPeriode.setText(billing_period);
        tvTagihan.setText("Rp. " + nominal);
        tvAdmin.setText("Rp. " + admin_fee_amount);
        tvTotalBayar.setText("Rp. " + total_payment);
        tvStatus.setText(transaction_status+" ("+inquiry_status+")");

        // Tints the print button by multiplying its background with a fixed ARGB colour.
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        // For bluetooth devices
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter, no click listeners are attached and printerConnection stays null.
        // That is why onPause checks it for null.
        if (bluetoothAdapter == null) {
            showUnsupported();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                showBluetoothDisabled();
            } else {
                showBluetoothEnabled();
                // The bonded devices are listed at once, so a saved printer can be matched without
                // a scan.
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                if (pairedDevices != null) {
                    discoveredDevices.addAll(pairedDevices);
                    refreshDeviceList();
                }
            }
            // The receiver shows this dialog when discovery starts. Its Cancel button stops
            // discovery, which in turn leads to the DISCOVERY_FINISHED broadcast.
            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            bluetoothAdapter.cancelDiscovery();
                        }
                    });
            connectDialog = new ProgressDialog(this);
            connectDialog.setMessage("Connecting...");
            connectDialog.setCancelable(false);
            // The listener declared further down drives the connecting dialog and the connected or
            // disconnected button states.
            printerConnection = new BluetoothPrinter(listener);

            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The outcome of this request reaches the screen through the
                    // ACTION_STATE_CHANGED broadcast. On STATE_ON, the receiver swaps the buttons
                    // and lists the bonded devices.
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 1000);
                }
            });
            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same call serves as Connect and as Disconnect, depending on whether the
                    // printer is already connected.
                    connectSelectedDevice();
                }
            });
            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The biller name is checked first; a missing one counts as "jatis". Only for
                    // other billers does the receipt text choose between the premium layout ("-")
                    // and printing the received text.
                    if(billerName == null || billerName.equals("jatis")){
                        printBpjsInquiryReceipt();
                    }else if(receipt.equals("-")){
                        printPremiReceipt();
                    }else {
                        printRawReceipt();
                    }
                }
            });

        }
        // The receiver is registered even when no adapter exists, so onDestroy can always
        // unregister it.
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
        // This runs last so that the bonded devices are already in the spinner when the saved
        // printer name is matched against it.
        initPrinterFromPreference();

    }

    /**
     * Reverses showConnected: printing is disabled and the spinner can be changed again.
     */
    private void showDisconnected() {
        showToast("Disconnected");
        connectButton.setText("Connect");
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }


    /**
     * Swaps the Enable button for the Connect button and the device spinner. The list itself is
     * filled separately.
     */
    private void showBluetoothEnabled() {
        showToast("Bluetooth enabled");
        enableButton.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        deviceSpinner.setVisibility(View.VISIBLE);
    }

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    showBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        // The list is replaced, not extended, so devices found before Bluetooth
                        // was turned off are dropped.
                        discoveredDevices = new ArrayList<BluetoothDevice>(bondedDevices);
                        refreshDeviceList();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    showBluetoothDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Discovery starts a fresh list. The spinner is rebuilt from it at once.
                discoveredDevices = new ArrayList<BluetoothDevice>();
                // This also clears the bonded devices from the spinner until discovery finds them
                // again.
                refreshDeviceList();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();
                refreshDeviceList();

            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Discovery has found a device; take it from the Intent.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Each found device is added and appears in the spinner at once.
                discoveredDevices.add(device);
                refreshDeviceList();
                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Any bond state other than BOND_BONDED, such as bonding or none, is ignored here.
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                // Pairing runs asynchronously. Once the bond completes, the device selected in the
                // spinner is connected without another tap, unless a printer is already connected.
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    if (!printerConnection.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }
    };
    private void showBluetoothDisabled() {
        showToast("Bluetooth disabled");
        enableButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Disables every control that needs Bluetooth. The toast is the only notice the user gets.
     */
    private void showUnsupported() {
        showToast("Bluetooth is unsupported by this device");
        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    /**
     * A new adapter is set on each call and the selection returns to the first entry. A refresh
     * during a scan therefore moves a user's choice back to item 0.
     */
    private void refreshDeviceList() {
        ArrayAdapter<String> deviceArrayAdapter = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_item, deviceNames(discoveredDevices));
        deviceArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(deviceArrayAdapter);
        deviceSpinner.setSelection(0);
    }
    /**
     * Matches the saved name against the spinner labels, ignoring case. The labels come from
     * deviceNames, so a device without a name is matched by its address.
     */
    private void selectPrinterByName(String nm_printer) {
        String nm;
        if(discoveredDevices!=null && discoveredDevices.size()!=0){
            // The spinner count equals the list size here, since both come from the same refresh.
            Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));
            for (int i=0; i<deviceSpinner.getCount(); i++) {
                if (deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(nm_printer)) {
                    // The spinner index is used directly on the list, relying on their shared
                    // order.
                    BluetoothDevice device = discoveredDevices.get(i);
                    deviceSpinner.setSelection(i);
                    // Pairing is started only for a device with no bond. Once it is started, the
                    // code still goes on to connect.
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        try {
                            pairDevice(device);
                        } catch (Exception e) {
                            nm = "Failed to pair device";
                            showToast(nm);
                            return;
                        }
                    }
                    try {
                        if (!printerConnection.isConnected()) {
                            printerConnection.connect(device);
                        } else {
                            printerConnection.disconnect();
                            showDisconnected();
                        }
                    } catch (PrinterException e) {
                        e.printStackTrace();
                    }
                    // Returning here also skips the not-found toast in later iterations.
                    return;//Stop the loop once the printer is found
                } else if(i==deviceSpinner.getCount()-1){
                    showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                }

            }

        }else{
            // This case is reached when Bluetooth was off or nothing was bonded when the saved
            // printer was looked up.
            nm = "Tidak ada bluetooth printer";
            showToast(nm);
        }

    }
    private void connectSelectedDevice() {
        String nm;
        if(discoveredDevices!=null && discoveredDevices.size()!=0){
            // The selected spinner position indexes the device list. With an empty list, the guard
            // above skips everything silently.
            BluetoothDevice device = discoveredDevices.get(deviceSpinner.getSelectedItemPosition());
            // After createBond is started, connect is tried at once. When pairing completes, the
            // receiver's BOND_BONDED branch calls this method again if the printer is still not
            // connected.
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                try {
                    pairDevice(device);
                } catch (Exception e) {
                    nm = "Failed to pair device";
                    showToast(nm);
                    return;
                }
            }
            try {
                // Toggles the connection. A PrinterException is only logged, so the user sees no
                // toast for it here.
                if (!printerConnection.isConnected()) {
                    printerConnection.connect(device);
                } else {
                    printerConnection.disconnect();
                    showDisconnected();
                }
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }

    }
    // createBond is invoked through reflection
    private void pairDevice(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The exception is logged and rethrown, so the caller shows "Failed to pair device" and
        // returns without trying to connect.
        try {
            Method method = Class.forName("android.bluetooth.BluetoothDevice")
                    .getMethod("createBond");
            method.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The dialog shown in onStartConnecting is dismissed by any of the failed, connected or
     * cancelled callbacks.
     */
    private BluetoothPrinter.PrinterListener listener = new BluetoothPrinter.PrinterListener() {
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
    };

    /**
     * Locks the spinner while connected, so the device in use cannot be changed without
     * disconnecting first.
     */
    private void showConnected() {
        showToast("Connected");
        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }
    /**
     * Builds the spinner labels in list order. This order is what lets a spinner position index
     * the device list.
     */
    private String[] deviceNames(ArrayList<BluetoothDevice> bluetoothDevices) {
        if (bluetoothDevices == null) {
            return new String[0];
        }

        int numbDevices = bluetoothDevices.size();
        String[] deviceNames = new String[numbDevices];
        for (int i = 0; i < numbDevices; i++) {
            // Falls back to the hardware address when a device reports no name.
            deviceNames[i] = bluetoothDevices.get(i).getName() != null ? bluetoothDevices.get(i).getName() : bluetoothDevices.get(i).getAddress();
        }
        return deviceNames;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate. The session and helper opened there are closed
        // next.
        unregisterReceiver(bluetoothReceiver);
        session.close();
        adb.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_scan:
                // Only starts discovery. The receiver resets the list, shows the scan dialog and
                // adds each device found.
                if (bluetoothAdapter != null) bluetoothAdapter.startDiscovery();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Each pause stops a scan and drops the printer connection. The saved printer is looked up
        // again only in onCreate.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        if (printerConnection != null) {
            try {
                printerConnection.disconnect();
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    /**
     * The "TEST" value is compared against the stored printer name, and a match skips the
     * automatic selection. Any other value is looked up among the listed devices.
     */
    private void initPrinterFromPreference() {
        print = "TEST";
        print = MerchantHelper.getDatabaseString(this, "printer");
        if (!print.equals("TEST")) {
            selectPrinterByName(print);
            Log.d("NMPRINT", print);
        } else {
            Log.d("NMPRINT", "TEST " + print);
        }

    }

    /**
     * This is the layout for the jatis biller, or when no biller name was given. It reads
     * storeAddress, transaction_status, inquiry_status and total_payment lengths, so these must be
     * non-null.
     */
    private void printBpjsInquiryReceipt() {
         // Padded as local copies, so the fields stay as given for a later print.
         String storeName = this.storeName, storeAddress = this.storeAddress;
         String transaction_status = this.transaction_status;
         {

            // Here total_payment is the field itself, so the stripped value persists. Stripping
            // again on a later print finds no prefix and changes nothing.
            if (total_payment.contains("Rp. ")) {
                total_payment = total_payment.replace("Rp. ", "");
            }

            int stCount = storeName.length();
            int saCount = storeAddress.length();
            int sttCount = transaction_status.length();
            int siCount = inquiry_status.length();
            int tbCount = total_payment.length();

            int jml_spasi, jml_spasi2;
            String spasi = "";
            String spasi2 = "";
            String spasi5 = "";
            String spasi6 = "";


            // Right-aligns the status line to 42 columns. For example, "SUKSES" (6) with "000" (3)
            // gives 42 - 9 - 22 = 11 spaces. The line is then 19 + 11 + 6 + 2 + 3 + 1 = 42
            // characters. A negative count adds no spaces.
            jml_spasi = 42 - (sttCount + siCount) - 22;
            for (int i = 0; i < jml_spasi; i++) {
                spasi = spasi + " ";
            }
            // The local copy now holds the padded text, and the status line at the end prints
            // it.
            transaction_status = spasi + transaction_status;

            jml_spasi2 = 42 - tbCount - 23;
            for (int i = 0; i < jml_spasi2; i++) {
                spasi2 = spasi2 + " ";
            }


            // Centre the store name on the 42-column paper
            int storeLength = (42 - stCount) / 2;
            for (int i = 0; i < storeLength; i++) {
                spasi5 = spasi5 + " ";
            }
            storeName = spasi5+storeName;


            // Long addresses are split over two centred lines
            if(storeAddress.length()>42){
                // Only two lines are made. For example, a 50-character address prints 42
                // characters with no padding, then 8 characters after 17 spaces. A remainder
                // longer than 42 is printed unpadded.
                String part1 = storeAddress.substring(0, 42);
                String part2 = storeAddress.substring(42, saCount);

                int adressLengthP1 = part1.length();
                int adressLengthP2 = part2.length();

                int adressLength1 = (42 - adressLengthP1) / 2;
                for (int i = 0; i < adressLength1; i++) {
                    spasi6 = spasi6 + " ";
                }
                spasi6 = spasi6 + part1 + "\n";

                int adressLength2 = (42 - adressLengthP2) / 2;
                for (int i = 0; i < adressLength2; i++) {
                    spasi6 = spasi6 + " ";
                }
                spasi6 = spasi6 + part2;
                storeAddress = spasi6;

            }else {
                int adressLength = (42 - saCount) / 2;
                for (int i = 0; i < adressLength; i++) {
                    spasi6 = spasi6 + " ";
                }
                storeAddress = spasi6+ storeAddress;
            }

            String rawText;
            byte[] dataSend;
            int len;

            long tm = System.currentTimeMillis();


            rawText = "\n\n          TOKO SERBA BAYAR CEPAT          "
                    + "\n" + storeName
                    + "\n" + storeAddress

                    + "\n==========================================" +
                    "\nTanggal :                   " + inquiry_time
                    + "\n\n                  (COPY)\n          STRUK PEMBAYARAN IURAN\n              BPJS KESEHATAN\n";


            StringBuilder struk = new StringBuilder();
            struk.append(rawText + "\n");
            if (referenceNo == null) {
                Log.d("PRINTBPJS", "NO ID");
            } else {
                // The transaction ID line needs both a reference number and inquiry status "000".
                // Otherwise it is left out without notice.
                if (inquiry_status.equals("000")){
                    struk.append("ID Transaksi           : " + referenceNo + "\n");
                }
            }
            struk.append("Tanggal                : " + struk_time + "\n");
            // When no family VA number was passed, the account number is printed in its place.
            if(noKeluarga==null) {
                struk.append("No. VA Keluarga        : " + account_number + "\n");
            }else {
                struk.append("No. VA Keluarga        : " + noKeluarga + "\n");
            }
            if(noKepala==null){
                struk.append("No. VA Kepala Keluarga : " + "-" + "\n");
            }else{
                struk.append("No. VA Kepala Keluarga : " + noKepala + "\n");
            }
            if(customer_name==null){
                struk.append("Nama Peserta           : " + "-" + "\n");
            }else {
                struk.append("Nama Peserta           : " + customer_name + "\n");
            }
            if(custJmlAngg==null){
                struk.append("Jml Angg Keluarga      : " + "-" + "\n");
            }else {
                struk.append("Jml Angg Keluarga      : " + custJmlAngg + "\n");
            }
            if(custPeriode==null){
                struk.append("Periode                : " + "-" + "\n");
            }else {
                struk.append("Periode                : " + custPeriode + "\n");
            }

            struk.append("Jumlah Tagihan         : Rp. "+ nominal + "\n");
            struk.append("Biaya Admin            : Rp. "+ admin_fee_amount + "\n");
            struk.append("==========================================\n");
            // Both total lines print the same stripped total_payment.
            struk.append("    BPJS KESEHATAN MENYATAKAN STRUK INI   \n" +
                    "     SEBAGAI BUKTI PEMBAYARAN YANG SAH    \n" +
                    "------------------------------------------\n" +
                    "Total Tagihan    : Rp. "+total_payment+"\n" +
                    "Total Pembayaran : Rp. "+total_payment+"\n" +
                    "------------------------------------------\n" +
                    "Mulai 1 September 2020 pembayaran iuran JKN wajib Autodebit. Segera daftar di Kanal yang tersedia. Info 1500400" + "\n\n");

            struk.append("STATUS TRANSAKSI : " + transaction_status + " ("+inquiry_status+")" + "\n\n");

            // The finished text goes through TextCipher.encrypt with fixed byte arguments. The
            // whole result is then wrapped by PrinterCommandBuilder.build over its full length.
            // The copy made before the wrap has the same length and content.
            dataSend = TextCipher.encrypt(struk.toString(), (byte) 1, (byte) 48, (byte) 26, (byte) 0);
            len = dataSend.length;
            byte[] bytes = new byte[len];
            System.arraycopy(dataSend, 0, bytes, 0, dataSend.length);
            byte[] toSend = PrinterCommandBuilder.build((byte) 68, bytes, 0, len);
            sendToPrinter(toSend);
        }
    }
    /**
     * This is the premium layout, used for a non-jatis biller whose receipt extra is "-". Its date
     * line uses sDate, the reformatted inquiry time, which is blank if parsing failed.
     */
    private void printPremiReceipt() {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress;
        String transaction_status = this.transaction_status, total_payment = this.total_payment;
        {

            if (total_payment.contains("Rp. ")) {
                total_payment = total_payment.replace("Rp. ", "");
            }

            int stCount = storeName.length();
            int saCount = storeAddress.length();
            int sttCount = transaction_status.length();
            int siCount = inquiry_status.length();
            int tbCount = total_payment.length();

            int jml_spasi, jml_spasi2;
            String spasi = "";
            String spasi2 = "";
            String spasi5 = "";
            String spasi6 = "";


            jml_spasi = 42 - (sttCount + siCount) - 22;
            for (int i = 0; i < jml_spasi; i++) {
                spasi = spasi + " ";
            }
            transaction_status = spasi + transaction_status;

            // Pads the total from the left. For example, "150.000" (7 characters) gets 42 - 7 - 23
            // = 12 spaces before it is printed after "TOTAL BAYAR     : ".
            jml_spasi2 = 42 - tbCount - 23;
            for (int i = 0; i < jml_spasi2; i++) {
                spasi2 = spasi2 + " ";
            }
            total_payment = spasi2+total_payment ;


            // Centre the store name on the 42-column paper
            int storeLength = (42 - stCount) / 2;
            for (int i = 0; i < storeLength; i++) {
                spasi5 = spasi5 + " ";
            }
            storeName = spasi5+storeName;


            // Long addresses are split over two centred lines
            if(storeAddress.length()>42){
                String part1 = storeAddress.substring(0, 42);
                String part2 = storeAddress.substring(42, saCount);

                int adressLengthP1 = part1.length();
                int adressLengthP2 = part2.length();

                int adressLength1 = (42 - adressLengthP1) / 2;
                for (int i = 0; i < adressLength1; i++) {
                    spasi6 = spasi6 + " ";
                }
                spasi6 = spasi6 + part1 + "\n";

                int adressLength2 = (42 - adressLengthP2) / 2;
                for (int i = 0; i < adressLength2; i++) {
                    spasi6 = spasi6 + " ";
                }
                spasi6 = spasi6 + part2;
                storeAddress = spasi6;

            }else {
                int adressLength = (42 - saCount) / 2;
                for (int i = 0; i < adressLength; i++) {
                    spasi6 = spasi6 + " ";
                }
                storeAddress = spasi6+ storeAddress;
            }

            String rawText;
            byte[] dataSend;
            int len;

            long tm = System.currentTimeMillis();

            rawText = "\n\n          TOKO SERBA BAYAR CEPAT          "
                    + "\n" + storeName
                    + "\n" + storeAddress

                    + "\n==========================================" +
                    "\nTanggal :                   " + inquiry_time
                    + "\n\n                  (COPY)\n" +
                    "STRUK PEMBAYARAN PREMI\n" +
                    "ASURANSI BPJS KESEHATAN\n";
            {
                StringBuilder struk = new StringBuilder();
                struk.append(rawText + "\n");
                struk.append("TANGGAL         : " + sDate + "\n");
                struk.append("NO RESI         : " + noResi + "\n");
                struk.append("NO PESERTA BPJS : " + account_number + "\n");
                struk.append("NAMA PESERTA    : " + customer_name + "\n");
                struk.append("JML PESERTA     : " + custJmlAngg + "\n");

                try {
                    // The phone line is printed only for a number longer than five characters.
                    // Shorter or null numbers are skipped.
                    if (noHp != null && noHp.length() > 5) {
                        struk.append("NO HANDPHONE    : " + noHp + "\n");
                    }
                } catch (Exception e) {
                    Log.d("PRINT", "no hp null");
                }

                struk.append("NO REFERENSI    : " + referenceNo + "\n");
                // This line is filled from the jml_periode extra.
                struk.append("JUMLAH PREMI    : " + custPeriode + "\n");

                struk.append("JUMLAH TAGIHAN  : " + nominal + "\n");
                struk.append("BIAYA ADMIN     : " + admin_fee_amount + "\n");
                struk.append("TOTAL BAYAR     : " + total_payment + "\n");
                struk.append("INFO LEBIH LANJUT HUBUNGI\n" +
                        "CALL CENTER BPJS KESEHATAN 1500-400\n" +
                        "BPJS KESEHATAN MENYATAKAN STRUK INI\n" +
                        "SEBAGAI BUKTI PEMBAYARAN YANG SAH\n\n");
                struk.append("STATUS TRANSAKSI : " + transaction_status + " (" + inquiry_status + ")" + "\n\n");


                dataSend = TextCipher.encrypt(struk.toString(), (byte) 1, (byte) 48, (byte) 26, (byte) 0);
                len = dataSend.length;
                byte[] bytes = new byte[len];
                System.arraycopy(dataSend, 0, bytes, 0, dataSend.length);
                byte[] toSend = PrinterCommandBuilder.build((byte) 68, bytes, 0, len);
                sendToPrinter(toSend);
            }
        }
    }
    /**
     * Prints the shared header and then the biller's own receipt text. This layout is used for a
     * non-jatis biller whose receipt extra is anything other than "-".
     */
    private void printRawReceipt() {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress;
        String transaction_status = this.transaction_status, total_payment = this.total_payment;
        {

            if (total_payment.contains("Rp. ")) {
                total_payment = total_payment.replace("Rp. ", "");
            }

            int stCount = storeName.length();
            int saCount = storeAddress.length();
            int sttCount = transaction_status.length();
            int siCount = inquiry_status.length();
            int tbCount = total_payment.length();

            int jml_spasi, jml_spasi2;
            String spasi = "";
            String spasi2 = "";
            String spasi5 = "";
            String spasi6 = "";


            jml_spasi = 42 - (sttCount + siCount) - 22;
            for (int i = 0; i < jml_spasi; i++) {
                spasi = spasi + " ";
            }
            transaction_status = spasi + transaction_status;

            jml_spasi2 = 42 - tbCount - 23;
            for (int i = 0; i < jml_spasi2; i++) {
                spasi2 = spasi2 + " ";
            }
            total_payment = spasi2+total_payment ;


            // Centre the store name on the 42-column paper
            int storeLength = (42 - stCount) / 2;
            for (int i = 0; i < storeLength; i++) {
                spasi5 = spasi5 + " ";
            }
            storeName = spasi5+storeName;


            // Long addresses are split over two centred lines
            if(storeAddress.length()>42){
                String part1 = storeAddress.substring(0, 42);
                String part2 = storeAddress.substring(42, saCount);

                int adressLengthP1 = part1.length();
                int adressLengthP2 = part2.length();

                int adressLength1 = (42 - adressLengthP1) / 2;
                for (int i = 0; i < adressLength1; i++) {
                    spasi6 = spasi6 + " ";
                }
                spasi6 = spasi6 + part1 + "\n";

                int adressLength2 = (42 - adressLengthP2) / 2;
                for (int i = 0; i < adressLength2; i++) {
                    spasi6 = spasi6 + " ";
                }
                spasi6 = spasi6 + part2;
                storeAddress = spasi6;

            }else {
                int adressLength = (42 - saCount) / 2;
                for (int i = 0; i < adressLength; i++) {
                    spasi6 = spasi6 + " ";
                }
                storeAddress = spasi6+ storeAddress;
            }

            String rawText;
            byte[] dataSend;
            int len;

            long tm = System.currentTimeMillis();

            rawText = "\n\n          TOKO SERBA BAYAR CEPAT          "
                    + "\n" + storeName
                    + "\n" + storeAddress
                    + "\n==========================================" +
                    "\nTanggal :                   " + inquiry_time
                    + "\n\n                  (COPY)\n";
            {
                StringBuilder struk = new StringBuilder();
                // Unlike the other layouts, this header carries no fixed receipt title, because
                // the title comes from the receipt text.
                struk.append(rawText + "\n");

                // The receipt text uses '|' as its line separator
                String r2 = receipt.replace("|","\n");
                struk.append(r2);
                // The leading newline starts the status on its own line even when the receipt text
                // has no trailing separator.
                struk.append("\nSTATUS TRANSAKSI : " + transaction_status + " (" + inquiry_status + ")" + "\n\n");


                dataSend = TextCipher.encrypt(struk.toString(), (byte) 1, (byte) 48, (byte) 26, (byte) 0);
                len = dataSend.length;
                byte[] bytes = new byte[len];
                System.arraycopy(dataSend, 0, bytes, 0, dataSend.length);
                byte[] toSend = PrinterCommandBuilder.build((byte) 68, bytes, 0, len);
                sendToPrinter(toSend);
            }
        }
    }
    /**
     * The activity closes only after a successful print. On a PrinterException it stays open with
     * a toast, so the user can reconnect and try again.
     */
    private void sendToPrinter(byte[] command) {
        try {
            printerConnection.print(command);
            finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }
}
