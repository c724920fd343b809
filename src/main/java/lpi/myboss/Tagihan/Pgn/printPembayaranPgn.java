/*
 * Shows the details of a PGN bill payment passed in through Intent extras and prints a receipt for
 * it on a Bluetooth printer. onCreate reads the extras, fills the views and formats the
 * transaction time. It then lists bonded devices in a spinner, creates the printer with a
 * listener, registers a receiver for adapter, discovery and bond broadcasts, and finally tries to
 * select and connect the saved printer. The devices list and the spinner share one index order,
 * and every selection, pairing and connection reads devices at a spinner position. Printing builds
 * 42-column text, encodes it, sends it and finishes the activity, while onPause cancels discovery
 * and disconnects.
 */
package lpi.myboss.Tagihan.Pgn;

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
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

import app.util2.MerchantHelper;
import cf.NumberToWords;
import command.PrinterCommandBuilder;
import fd.PrinterException;
import app.util.TextCipher;
import jd.DataSyncHelper;
import jd.DatabaseHelper;

public class printPembayaranPgn extends Activity {

    /**
     * Rebuilt from transactionStatus and transactionStatusCode at the start of each printReceipt
     * call and only then centred, so padding never piles up over repeated prints.
     */
    String statusLine;
    String storeName;
    String storeAddress;
    /**
     * Set once in onCreate from the inquiry_transactiontime extra, or left empty when that time
     * does not parse.
     */
    String transactionDate;

    SQLiteDatabase database ;
    DatabaseHelper databaseHelper;
    private DataSyncHelper appSession;

    /**
     * Name read from stored settings in loadSavedPrinter; the value TEST turns off automatic
     * selection.
     */
    String printerName;

    private Button connectButton;
    private Button enableButton;
    private Button printButton;
    private Spinner deviceSpinner;

    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothPrinter printer;

    /**
     * Entry i of the spinner is always the label of devices.get(i), because the spinner is rebuilt
     * from this list after every change. The list is replaced when Bluetooth turns on and when
     * discovery starts.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

    /**
     * Registered in onCreate and unregistered in onDestroy; keeps devices, the spinner and button
     * visibility in step with adapter state, discovery and bonding.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ERROR is the fallback for a missing extra; it matches neither branch, so nothing
                // changes.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    showBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        devices = new ArrayList<BluetoothDevice>(bondedDevices);
                        populateDeviceSpinner();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    showBluetoothDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // A new scan replaces the list and the spinner is rebuilt from it, so bonded
                // devices added in onCreate disappear from both until they are found again.
                devices = new ArrayList<BluetoothDevice>();
                populateDeviceSpinner();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();
                // The spinner was already rebuilt as the scan started and as each device was
                // found, so found devices can be selected while discovery runs.
                populateDeviceSpinner();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Appended at the end, so spinner indices of devices found earlier keep pointing
                // at the same devices.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                devices.add(device);
                populateDeviceSpinner();
                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Only a completed bond acts; BOND_BONDING and BOND_NONE changes are ignored.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    // Bonding finishes asynchronously, so the connection is retried once the bond
                    // completes, unless the printer is already connected. It uses whatever the
                    // spinner has selected at that moment.
                    if (!printer.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
	    }
    };

    /**
     * Resets the selection to the first entry, so any earlier choice is lost whenever the list
     * changes.
     */
    private void populateDeviceSpinner() {
        String[] deviceNames = getDeviceNames(devices);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, deviceNames);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(adapter);
        deviceSpinner.setSelection(0);
    }

    /**
     * Looks for the spinner label equal to PrinterToSearch, ignoring case, selects it, starts
     * pairing if it is unbonded, and then toggles the connection as connectSelectedDevice does.
     * Labels come from getDeviceNames, so a device without a name can only be matched by its
     * address. When there is no adapter or Bluetooth is off, devices is empty, so the method
     * returns at the first toast before printer is used.
     */
    private void selectPrinter(String  PrinterToSearch){
        String mes ;

        if (devices == null || devices.size() == 0) {
            mes = "Tidak ada bluetooth printer" ;
            showToast(mes);
            return;
        }

        Log.d("Printer_jml_p" , String.valueOf(deviceSpinner.getCount() ) ) ;

        // The spinner count equals devices.size() because the adapter is built from that list, so
        // x is also a valid index into devices.
        for ( int x=0; x< deviceSpinner.getCount(); x++ ) {
            mes = deviceSpinner.getItemAtPosition(x).toString() ;
            if ( mes.equalsIgnoreCase( PrinterToSearch ) ) {
                final BluetoothDevice device = devices.get(x);
                deviceSpinner.setSelection(x);
                // Pairing runs asynchronously and the code still goes on to connect now; the
                // receiver's bond branch tries again once pairing completes, using the selection
                // set just above.
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    mes = "Failed to pair device" ;
                    try {
                        pairDevice(device);
                    } catch (Exception e) {
                        showToast(mes);
                        return;
                    }
                }

                try {
                    // If the printer is already connected it is disconnected instead, so a second
                    // call toggles it back.
                    if (!printer.isConnected()) {
                        printer.connect(device);
                    } else {
                        printer.disconnect();
                        showDisconnected();
                    }
                } catch (PrinterException e) {
                    // The failure is only logged; this method shows no toast for it.
                    e.printStackTrace();
                }
                return;
            }

            // Reached the last entry without a match
            if ( x == deviceSpinner.getCount()-1 ) {
                String mes2;
                mes2 = "BlueTooth Printer tidak tersedia, silahkan pilih printer anda" ;
                showToast(mes2);
            }
        }

    }

    /**
     * Toggles the connection for the current spinner selection. Both the Connect button and a
     * finished bond (only while not connected) call it. An empty list returns silently.
     */
    private void connectSelectedDevice() {
        if (devices == null || devices.size() == 0) {
            return;
        }
        // The spinner position is used directly as an index into devices, which holds because both
        // come from the same list.
        final int position = deviceSpinner.getSelectedItemPosition();
        final BluetoothDevice device = devices.get(position);

        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                pairDevice(device);
            } catch (Exception e) {
                showToast("Failed to pair device");
                return;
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
    }

    /**
     * Starts bonding by calling BluetoothDevice.createBond through reflection. The call returns
     * before bonding ends, and the outcome arrives later as ACTION_BOND_STATE_CHANGED. Any failure
     * is logged and rethrown, so callers show their pairing toast and stop.
     */
    private void pairDevice(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            // createBond is invoked reflectively
            Method m = Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond");
            m.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Keeps list order and uses the address when a device reports no name; a null list gives an
     * empty array.
     */
    private String[] getDeviceNames(ArrayList<BluetoothDevice> devices) {
        if (devices == null) {
            return new String[0];
        }

        int count = devices.size();
        String[] deviceNames = new String[count];

        for (int i = 0; i < count; i++) {
            deviceNames[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }

        return deviceNames;
    }

    /**
     * Called last in onCreate, after the spinner holds the bonded devices and the printer exists.
     */
    private void loadSavedPrinter() {

        printerName = "TEST" ;
        String mes;

        // This replaces the TEST preset, so the branch below depends only on the stored value.
        printerName = MerchantHelper.getDatabaseString(this, "printer");

        if ( printerName.equals("TEST") ) {
            mes = "TEST"+ " " + printerName;
        }
        else {
            selectPrinter(printerName);
            mes = printerName;
        }

        Log.d("NMPRINT" , mes ) ;

    }

    /**
     * Builds the receipt as 42-column text, encodes it with TextCipher, wraps it in a printer
     * command and sends it. storeName and storeAddress are padded as local copies.
     */
    private void printReceipt() {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress;

        // Centring example: a 30-character line gets (42 - 30) / 2 = 6 leading spaces. A line of
        // 42 or more characters gives zero or a negative count, so the loop adds nothing and the
        // line stays unpadded.
        statusLine = "STATUS TRANSAKSI : " + transactionStatus + " (" + transactionStatusCode + ")" ;
        String alamatpln1, alamatpln2, inforesi ;

        int msg1length , msg2length, msg3length ;
        msg1length = storeName.length();
        msg2length = storeAddress.length();
        msg3length = statusLine.length();

        // Receipt paper width in characters
        int X = 42 ;

        // These bounds are used only when the address is longer than 42 characters.
        int startIndex1 = 0, endIndex1 = X, startIndex2 = X, endIndex2 = msg2length;


        int spasi1,spasi2;
        String strspasi1 = "" , strspasi2 = "" ;

        // Center the status line, store name and store address
        spasi1 = ( X - msg3length ) /2  ;
        for ( int kp=0; kp < spasi1 ; kp++ ){
            strspasi1 = strspasi1 + " ";
        }
        statusLine = strspasi1 + statusLine ;

        // Integer division rounds down, so a 41-character name gets (42 - 41) / 2 = 0 spaces and
        // any odd leftover space falls on the right.
        spasi1 = ( X - msg1length) / 2;

        strspasi1 = "" ;

        for ( int kp=0; kp < spasi1 ; kp++ ){
            strspasi1 = strspasi1 + " ";
        }

        storeName = strspasi1 + storeName;

        // An address longer than 42 characters is split into two lines, each centred separately.
        // The first line is characters 0 to 41 and the second starts at index X. For a
        // 60-character address the second line has 18 characters and gets (42 - 18) / 2 = 12
        // spaces. The second line is not wrapped again if it is still longer than 42.
        if ( storeAddress.length() > 42  ) {

            alamatpln1 = storeAddress.substring(startIndex1, endIndex1);
            alamatpln2 = storeAddress.substring(startIndex2, endIndex2);

            int alen1 = alamatpln1.length();
            int alen2 = alamatpln2.length();

            spasi1  = (X - alen1)/2;
            spasi2  = (X - alen2)/2;

            strspasi1 = "" ;strspasi2 = "" ;

            for ( int kp=0; kp < spasi1 ; kp++ ){
                strspasi1 = strspasi1 + " ";
            }

            alamatpln1 = strspasi1 + alamatpln1;

            for ( int kp=0; kp < spasi2 ; kp++ ){
                strspasi2 = strspasi2 + " ";
            }

            alamatpln2 = strspasi2 + alamatpln2;
            storeAddress = alamatpln1
                    + "\n" + alamatpln2;
        }
        else{
            spasi1 = ( X - msg2length ) /2  ;
            strspasi1 = "" ;

            for ( int kp=0; kp < spasi1 ; kp++ ){
                strspasi1 = strspasi1 + " ";
            }
            storeAddress = strspasi1 + storeAddress ;


        }

        System.currentTimeMillis();

        // The fixed header lines are already padded to the 42-column width; the centred name and
        // address go between them.
        inforesi =
        "\n" +
                "          EXAMPLE PAYMENT AGENCY          \n" +
                storeName + "\n" +
                storeAddress + "\n" +
                "==========================================\n" +
                "Tanggal :                   " + transactionDate + "\n" +
                "\n" +
                "       STRUK PEMBAYARAN TAGIHAN PGN\n"
                ;

        inforesi = inforesi + "\n" ;

        StringBuilder sbinforesi ;

        sbinforesi = new StringBuilder();
        sbinforesi.append(inforesi) ;

        sbinforesi.append("ID TRANSAKSI   : " + receiptNumber + "\n");
        sbinforesi.append("NO PELANGGAN   : " + customerNumber + "\n");
        sbinforesi.append("NAMA PELANGGAN : " + customerName + "\n");
        sbinforesi.append("PERIODE        : " + billingPeriod + "\n");
        sbinforesi.append("VOLUME PAKAI   : " + volumeUsage + "\n");

        // The AJ REFF line is left out when the value is the literal string NULL.
        if (ajReff.equals("NULL")) {
            Log.d("LOGSPGN", "AJREFF NULL");
        }else{
            sbinforesi.append("AJ REFF        : " + ajReff + "\n");
        }

        sbinforesi.append("JUMLAH TAGIHAN : Rp. " + nominal +"\n");
        sbinforesi.append("BIAYA ADMIN    : Rp. " + adminFee + "\n");
        sbinforesi.append("TOTAL BAYAR    : Rp. " + totalBayar + "\n");


        String totalBayar2;

        // Thousands separators are removed so the amount can be parsed: 12,500 becomes 12500 and
        // NumberToWords spells it out. Any other non-digit character, or a value above
        // Integer.MAX_VALUE, makes Integer.parseInt throw NumberFormatException.
        totalBayar2 = totalBayar  ;
        totalBayar2 = totalBayar2.replaceAll(",", "");

        sbinforesi.append("TERBILANG      :\n");
        sbinforesi.append(NumberToWords.toWords(Integer.parseInt( totalBayar2 ))+ " RUPIAH\n\n");

        sbinforesi.append("             SIMPAN RESI INI\n" +
                "     SEBAGAI BUKTI TRANSAKSI YANG SAH\n" + statusLine + "\n\n" );

        inforesi = sbinforesi.toString();

        // The text is encoded by TextCipher with these byte arguments, copied into a buffer of the
        // same length, and wrapped by PrinterCommandBuilder with command byte 0x44 before it is
        // sent.
        byte[] bytinforesi = TextCipher.encrypt(inforesi, (byte) 1, (byte) 0x30, (byte) 0x1A, (byte) 0x0);
        byte[] bytebuffer = new byte[bytinforesi.length];
        System.arraycopy(bytinforesi, 0, bytebuffer, 0, bytinforesi.length);

        sendToPrinter(PrinterCommandBuilder.build((byte) 0x44, bytebuffer, 0, bytebuffer.length));

    }

    /**
     * On PrinterException the activity stays open with a toast, so the user can try again.
     */
    private void sendToPrinter(byte[] data) {
        try {
            printer.print(data);
            finish(); //ke halaman sebelumnya
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

    /**
     * The spinner is locked while connected, so the position that connectSelectedDevice indexes
     * cannot change until the printer disconnects.
     */
    private void showConnected() {
        showToast("Connected");
        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Called from the listener and also directly after a manual disconnect in
     * connectSelectedDevice and selectPrinter.
     */
    private void showDisconnected() {
        showToast("Disconnected");
        connectButton.setText("Connect");
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    private void showBluetoothEnabled() {
        showToast("Bluetooth enabled");
        enableButton.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        deviceSpinner.setVisibility(View.VISIBLE);
    }

    private void showBluetoothDisabled() {
        showToast("Bluetooth disabled");
        enableButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    /**
     * Used only when there is no adapter; none of the click listeners are attached in that case.
     */
    private void showBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");
        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Filled from Intent extras in onCreate; printReceipt reads them as received.
     */
    String transactionStatus,customerName,nominal ;
    String transactionStatusCode, transactionTimeRaw, inquiryExpired, adminFee, totalBayar , customerNumber, billingPeriod,receiptNumber ;
    String volumeUsage, ajReff, providerName, powerTariff;

    TextView customerIdView,customerNameView,periodView,billView,adminView,totalView,statusView;

    /**
     * Order matters here. Views are found before the Bluetooth state helpers touch them, the
     * printer is created before the receiver and loadSavedPrinter can use it, and loadSavedPrinter
     * runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.tagihan_listrik_printer_inquiry);

        databaseHelper = new DatabaseHelper(this);
        appSession = new DataSyncHelper(this);
        // Opened here and closed in onDestroy together with databaseHelper.
        appSession.open();

        database = databaseHelper.getReadableDatabase() ;

        storeName =  getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");

        transactionStatus = getIntent().getStringExtra("status_transaksi");
        transactionStatusCode = getIntent().getStringExtra("inquiry_transactionstatus");

        transactionTimeRaw = getIntent().getStringExtra("inquiry_transactiontime");
        inquiryExpired = getIntent().getStringExtra("inquiry_expired");

        nominal = getIntent().getStringExtra("listrik_pasca_nominal");
        adminFee = getIntent().getStringExtra("listrik_pasca_adminfee");
        totalBayar = getIntent().getStringExtra("new_total_bayar");
        customerName = getIntent().getStringExtra("listrik_pasca_accname");
        billingPeriod = getIntent().getStringExtra("listrik_pasca_billingperiod");
        customerNumber=getIntent().getStringExtra("listrik_pasca_accnumber1");
        volumeUsage = getIntent().getStringExtra("listrik_pasca_volumepakaipgn");
        ajReff= getIntent().getStringExtra("listrik_pasca_ajreff");
        receiptNumber = getIntent().getStringExtra("noresi");

        providerName=getIntent().getStringExtra("provider_name");
        powerTariff=getIntent().getStringExtra("tarif_daya");


        connectButton=(Button) findViewById(R.id.btn_connect);
        enableButton=(Button)findViewById(R.id.btn_enable);
        printButton=(Button)findViewById(R.id.print_struk);
        deviceSpinner=(Spinner) findViewById(R.id.sp_device);

        customerIdView=(TextView)findViewById(R.id.tv_id_pelanggan);
        customerNameView=(TextView)findViewById(R.id.tv_nama_pelanggan);
        periodView=(TextView)findViewById(R.id.tv_periode_pelanggan);
        billView=(TextView)findViewById(R.id.tv_tagihan_pelanggan);
        adminView=(TextView)findViewById(R.id.tv_admin_pelanggan);
        totalView=(TextView)findViewById(R.id.tv_total_bayar);
        statusView=(TextView)findViewById(R.id.tv_status);

        // The screen shows the values as received; centring exists only in the printed text.
        customerIdView.setText(customerNumber);
        customerNameView.setText(customerName);

        periodView.setText(billingPeriod);

        billView.setText("Rp. "+nominal);

        adminView.setText("Rp. "+adminFee);
        totalView.setText("Rp. "+totalBayar);

        statusView.setText(transactionStatus + " (" + transactionStatusCode + ")");

        Log.d("tv_status" , transactionStatus + " (" + transactionStatusCode + ")" );

        Date dt = null;
        // Expects yyMMddHHmm followed by two more digits. The output format dd.MM.yy HH:mm drops
        // those last two digits. A time that does not parse leaves the date blank.
        DateFormat dtf = new SimpleDateFormat("yyMMddHHmmSS");

        try {
            dt = dtf.parse(transactionTimeRaw);
        } catch (Exception e) {
            e.printStackTrace();
        }


        Format formatter = new SimpleDateFormat("dd.MM.yy HH:mm");
        transactionDate = dt != null ? formatter.format(dt) : "";
        Log.d("WKTTRANSAKSI" , transactionDate);

        printButton.getBackground().setColorFilter(0xffdb09aa, PorterDuff.Mode.MULTIPLY);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            showBluetoothUnsupported();
        } else {
            // Bonded devices are listed here when Bluetooth is already on, and by the receiver
            // when it is turned on later.
            if (!bluetoothAdapter.isEnabled()) {
                showBluetoothDisabled();
            } else {
                showBluetoothEnabled();

                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                if (pairedDevices != null) {
                    devices.addAll(pairedDevices);
                    populateDeviceSpinner();
                }
            }

            // The receiver shows this dialog when discovery starts and dismisses it when discovery
            // finishes; Cancel also stops discovery.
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

            // onError and onConnectionFailed close the progress dialog, and a failed connect says so in
            // a toast. Button and spinner state change only through onConnected and onDisconnected.
            printer = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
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
            });

            // When the user turns Bluetooth on, the receiver's ACTION_STATE_CHANGED branch updates
            // the views and lists the bonded devices.
            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

            // This button is enabled only through showConnected, so printReceipt runs only after a
            // connection.
            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    printReceipt();
                }
            });
        }

        // A registration failure is only logged, and the activity then gets no Bluetooth
        // broadcasts.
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

        loadSavedPrinter();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration and the session and database opened in onCreate.
        unregisterReceiver(bluetoothReceiver);
        appSession.close();
        databaseHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starting discovery triggers the receiver's DISCOVERY_STARTED branch, which empties
        // devices and shows scanDialog.
        if (item.getItemId() == R.id.action_scan && bluetoothAdapter != null) {
            bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every pause, so the user must connect again after coming back before printing. The
     * null check covers devices without Bluetooth, where no printer is created.
     */
    @Override
    public void onPause() {

// Memerikas keadaan adapter bluetooth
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
