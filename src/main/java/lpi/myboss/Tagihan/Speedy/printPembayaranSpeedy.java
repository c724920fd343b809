/*
 * Shows a Speedy bill payment from intent extras and prints its receipt on a Bluetooth printer.
 * onCreate fills the summary views and lists bonded devices in the spinner. It creates the
 * BluetoothPrinter with a listener that drives the dialogs and buttons, registers the receiver,
 * and finally tries the stored printer name through loadSavedPrinter. foundDevices and the spinner
 * share positions, so a spinner index always picks a device from the list. The print button builds
 * a 42-column text receipt, encodes it, sends it and then closes the activity, and onPause cancels
 * discovery and disconnects.
 */
package lpi.myboss.Tagihan.Speedy;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import command.PrinterCommandBuilder;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import app.util2.MerchantHelper;
import fd.PrinterException;
import app.util.TextCipher;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

/**
 * The printer and both dialogs are created only when a Bluetooth adapter exists, so the handlers
 * that use them are registered in that same branch.
 */
public class printPembayaranSpeedy extends Activity {


    private BluetoothAdapter bluetoothAdapter;
    /**
     * Position i here is the device shown at spinner position i, because populateDeviceSpinner
     * rebuilds the spinner from this list after every change, and the connect code indexes it with
     * spinner positions.
     */
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
    private Spinner deviceSpinner;
    private Button connectButton;
    private Button printButton;
    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;
    private Button enableButton;
    /**
     * Stays null on a device without Bluetooth.
     */
    private BluetoothPrinter printer;

    /**
     * Registered in onCreate and unregistered in onDestroy. It keeps the controls, the device list
     * and the pairing flow in step with adapter broadcasts.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra yields ERROR, which matches neither branch, so the broadcast is
                // ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    onBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        foundDevices = new ArrayList<BluetoothDevice>(bondedDevices);
                        populateDeviceSpinner();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    onBluetoothDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Discovery starts from an empty list, and the spinner is rebuilt from it at once,
                // so its positions keep matching foundDevices.
                foundDevices = new ArrayList<>();
                populateDeviceSpinner();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Rebuilding here also resets the selection to the first device.
                scanDialog.dismiss();
                populateDeviceSpinner();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // New devices go to the end of the list, matching the spinner position they get
                // after the rebuild.
                foundDevices.add(device);
                populateDeviceSpinner();
                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                // Once a bond made through pairDevice completes, the selected device is connected
                // here unless the printer is already connected. This lets a pairing that starts
                // inside a connect call finish the connection.
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    if (!printer.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }
    };

    /**
     * Labels come from toDeviceNames, so the adapter has one entry per foundDevices element.
     * Selection goes back to position 0 on every rebuild, so an earlier choice is dropped.
     */
    private void populateDeviceSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, toDeviceNames(foundDevices));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(adapter);
        deviceSpinner.setSelection(0);
    }

    /**
     * Opened in onCreate and closed in onDestroy.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    private DataSyncHelper appSession;

    /**
     * Finds the first spinner label equal to the name, ignoring case, and uses that index into
     * foundDevices. For example, labels ["POS-A", "MyPrinter"] with name "myprinter" pick index 1.
     * The device is bonded first if needed, then the connection is toggled as in
     * connectSelectedDevice.
     */
    private void connectByName (String jsonPrinterName)
    {

        BluetoothDevice device = null;
        if(foundDevices == null ||foundDevices.size() == 0)
        {
            showToast("Tidak ada bluetooth printer");
        }
        else
        {
            // Connect printer
            int iCounter=0;
            Log.d("Printer_jml_p",String.valueOf(deviceSpinner.getCount()));
            for(iCounter=0;iCounter<deviceSpinner.getCount();iCounter++)
            {
                if (deviceSpinner.getItemAtPosition(iCounter).toString().equalsIgnoreCase(jsonPrinterName)) {
                    device = foundDevices.get(iCounter);
                    deviceSpinner.setSelection(iCounter);
                    // A failed bond request stops here without trying to connect.
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        try {
                            pairDevice(device);
                        } catch (Exception e) {
                            showToast("Failed to pair device");
                            return;
                        }
                    }
                    try {
                        // When already connected the call disconnects instead, the same toggle the
                        // connect button uses.
                        if (!printer.isConnected()) {
                            printer.connect(device);
                        } else {
                            printer.disconnect();
                            onDisconnected();
                        }
                    } catch (PrinterException e) {
                        e.printStackTrace();
                    }
                    // Later labels with the same name are never reached.
                    return;
                }
                else {
                    // Only reached at the last position when no earlier label matched, so the
                    // message appears at most once per call.
                    if(iCounter == deviceSpinner.getCount()-1)
                    {
                        showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                    }


                }
            }
        }



    }
    /**
     * Shared by the connect button and the bond-state broadcast. It connects the spinner's current
     * device, or disconnects if the printer is already connected.
     */
    private void connectSelectedDevice() {
        BluetoothDevice device = null;
        if(foundDevices == null ||
                foundDevices.size() == 0){
            return;
        }
        // Relies on the spinner and foundDevices having the same order.
        device = foundDevices.get(deviceSpinner.getSelectedItemPosition());
        if(device.getBondState() == BluetoothDevice.BOND_NONE){
            try {
                pairDevice(device);
            } catch (Exception e) {
                showToast("Failed to pair device");
                return;
            }
        }
        try {
            if(!printer.isConnected()){
                printer.connect(device);
            }else{
                printer.disconnect();
                onDisconnected();
            }
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }



    /**
     * Calls BluetoothDevice.createBond by reflection and ignores its boolean result. Completion is
     * reported later through ACTION_BOND_STATE_CHANGED in bluetoothReceiver. Any failure is
     * printed and rethrown, and both callers then show a toast and skip the connection.
     */
    private void pairDevice(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try{
            Class cl = Class.forName("android.bluetooth.BluetoothDevice");
            Method m = cl.getMethod("createBond");
            m.invoke(device);
        }catch(Exception e){
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * A null list gives no labels. A device without a name is labelled by its hardware address, so
     * connectByName can also match a saved address.
     */
    private String[] toDeviceNames(ArrayList<BluetoothDevice> devices){
        if(devices == null) return new String[0];
        int length = devices.size();
        String[] names = new String[length];
        for(int i = 0;i < length; i++){
            names[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }
        return names;
    }
    /**
     * Filled from intent extras in onCreate; a missing extra leaves the field null.
     */
    String totalPayment,customerName,billingPeriod,customerNumber,powerTariff,providerName,transactionStatus,adminFee,billAmount;
    String storeName;
    String storeAddress;
    String transactionTime;
    String inquiryStatus;
    String inquiryTime;
    String inquiryExpired;
    TextView tv_id_pelanggan,tv_nama_pelanggan,tv_periode_pelanggan,tv_tagihan_pelanggan,tv_admin_pelanggan,tv_total_bayar,tv_status;

    /**
     * Reads the stored "printer" value through MerchantHelper. The value "TEST" is only prefixed
     * for the log and leads to no connection. Any other value is handed to connectByName.
     */
    private void loadSavedPrinter()
    {

        // This starting value is always replaced on the next line.
        String printerName = "TEST";
        printerName = MerchantHelper.getDatabaseString(this,"printer");
        if(printerName.equals("TEST"))
        {
            printerName = "TEST "+printerName;
        }
        else
        {
            connectByName(printerName);

        }
        Log.d("NMPRINT",printerName);

    }
    /**
     * Rebuilt on every print from the current status fields.
     */
    String statusLine;
    /**
     * Centres the store name, address and status on a 42-character line by prefixing (42 - length)
     * / 2 spaces. For example, a 30-character status gets 6 spaces. Text of 42 or more characters
     * gets none, because the count is zero or negative and the loop does not run.
     */
    private void printReceipt(){
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress;

        String AddSpace = "";

        statusLine = "STATUS TRANSAKSI : "+transactionStatus+" ("+inquiryStatus+")";

        int sLoket = storeName.length();
        int aLoket = storeAddress.length();
        // Integer division rounds down, so a 31-character status line gets 5 spaces.
        int ruangStatus = (42 - statusLine.length()) / 2;

        for(int x = 0; x < ruangStatus; x++){
            AddSpace = AddSpace + " ";
        }
        statusLine = AddSpace + statusLine;
        AddSpace = "";
        int ruangLoket = (42 - sLoket) / 2;

        for(int x = 0; x < ruangLoket; x++){
            AddSpace = AddSpace + " ";
        }
        storeName = AddSpace + storeName;

        // An address longer than one line is split after 42 characters, and each part is centred
        // on its own. For example, 50 characters become 42 + 8, with the second part padded by (42
        // - 8) / 2 = 17 spaces.
        if(storeAddress.length() > 42){
            String aLoket1 = storeAddress.substring(0, 42);
            String aLoket2 = storeAddress.substring(42, aLoket);
            int iA1 = aLoket1.length();
            int iA2 = aLoket2.length();
            AddSpace = "";
            int ruangLoket1 = (42 - iA1) / 2;
            for(int x = 0; x < ruangLoket1; x++){
                AddSpace = AddSpace + " ";
            }
            aLoket1 = AddSpace + aLoket1;
            AddSpace = "";
            ruangLoket1 = (42 - iA2) / 2;
            for(int x = 0; x < ruangLoket1; x++){
                AddSpace = AddSpace + " ";
            }

            aLoket2 = AddSpace + aLoket2;
            storeAddress = aLoket1 + "\n" + aLoket2;
        }else{
            AddSpace = "";
            int ruangLoket1 = (42 - aLoket) / 2;
            for(int x = 0; x < ruangLoket1; x++){
                AddSpace = AddSpace + " ";
            }
            storeAddress = AddSpace + storeAddress;
        }

        String struk = "";
        long currentTimeMillis = System.currentTimeMillis();
        // The date shown is the formatted inquiry time prepared in onCreate, not the moment of
        // printing.
        struk = "\n          SAMPLE PAYMENT COUNTER          \n"+
                storeName+"\n"+ storeAddress + "\n" +
                "==========================================\n"+
                "Tanggal :                   " + transactionTime + "\n\n" +
                "     STRUK PEMBAYARAN TAGIHAN SPEEDY\n";
        struk += "\n";
        struk += "No Pelanggan  : "+customerNumber+"\n";
        struk += "Nama Pelanggan : "+customerName+"\n";
        struk += "Periode        : "+billingPeriod+"\n";
        struk += "Tagihan        : "+"Rp. "+billAmount+"\n";
        // This line carries no amount.
        struk += "Penalti        : "+"Rp.  \n";
        struk += "Admin Bank     : "+"Rp. "+adminFee+"\n";
        struk += "Total Bayar    : "+"Rp. "+totalPayment+"\n\n";

        struk += "             SIMPAN RESI INI\n     SEBAGAI BUKTI TRANSAKSI YANG SAH\n";


        struk += statusLine+"\n\n";
        // The text passes through TextCipher.encrypt with these fixed byte arguments. The result
        // is copied and then wrapped by PrinterCommandBuilder.build over its full length before it
        // is sent.
        byte[] escpos = TextCipher.encrypt(struk, (byte)0x01, (byte)0x30, (byte)26, (byte) 0x00);
        int len = escpos.length;
        byte [] send_mod = new byte[len];
        System.arraycopy( escpos, 0, send_mod, 0, escpos.length);
        send_mod = PrinterCommandBuilder.build((byte)68, send_mod, 0, len);
        sendToPrinter(send_mod);
    }

    /**
     * The activity closes only after a successful print, and onPause then disconnects the printer.
     * On failure the activity stays open so the user can retry.
     */
    private void sendToPrinter(byte[] data){
        try {
            printer.print(data);
            finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }
    /**
     * Reached through the printer listener. The spinner is locked while connected so the selected
     * position keeps naming the connected device.
     */
    private void onConnected() {
        showToast("Connected");
        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Hides the connect controls until ACTION_STATE_CHANGED reports STATE_ON, whose handler shows
     * them again.
     */
    private void onBluetoothDisabled(){
        showToast("Bluetooth disabled");
        enableButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    /**
     * Returns the controls to the disconnected state, with the print button disabled until the
     * next connection.
     */
    private void onDisconnected() {
        showToast("Disconnected");
        connectButton.setText("Connect");
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    private void onBluetoothEnabled(){
        showToast("Bluetooth enabled");
        enableButton.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        deviceSpinner.setVisibility(View.VISIBLE);
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }



    /**
     * Only disables controls, because printer, the dialogs and the click handlers are never
     * created in this case.
     */
    private void onBluetoothUnsupported(){
        showToast("Bluetooth is unsupported by this device");
        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.tagihan_listrik_printer_inquiry);
        dbHelper = new DatabaseHelper(this);
        appSession = new DataSyncHelper(this);


        appSession.open();
        database = dbHelper.getReadableDatabase();
        Intent intent = getIntent();
        storeName = intent.getStringExtra("nama_toko");
        storeAddress = intent.getStringExtra("alamat_toko");
        transactionStatus = intent.getStringExtra("status_transaksi");
        inquiryStatus = intent.getStringExtra("inquiry_transactionstatus");
        inquiryTime = intent.getStringExtra("inquiry_transactiontime");
        inquiryExpired = intent.getStringExtra("inquiry_expired");
        billAmount = intent.getStringExtra("listrik_pasca_nominal");
        adminFee = intent.getStringExtra("listrik_pasca_adminfee");
        totalPayment = intent.getStringExtra("new_total_bayar");
        customerName = intent.getStringExtra("listrik_pasca_accname");
        billingPeriod = intent.getStringExtra("listrik_pasca_billingperiod");
        customerNumber = intent.getStringExtra("listrik_pasca_accnumber1");
        providerName = intent.getStringExtra("provider_name");
        powerTariff = intent.getStringExtra("tarif_daya");
        connectButton = (Button)findViewById(R.id.btn_connect);
        enableButton = (Button)findViewById(R.id.btn_enable);
        printButton = (Button)findViewById(R.id.print_struk);
        deviceSpinner = (Spinner) findViewById(R.id.sp_device);
        tv_id_pelanggan = (TextView)findViewById(R.id.tv_id_pelanggan);
        tv_nama_pelanggan = (TextView)findViewById(R.id.tv_nama_pelanggan);
        tv_periode_pelanggan = (TextView)findViewById(R.id.tv_periode_pelanggan);
        tv_tagihan_pelanggan = (TextView)findViewById(R.id.tv_tagihan_pelanggan);
        tv_admin_pelanggan = (TextView)findViewById(R.id.tv_admin_pelanggan);
        tv_total_bayar = (TextView)findViewById(R.id.tv_total_bayar);
        tv_status = (TextView)findViewById(R.id.tv_status);
        tv_id_pelanggan.setText(customerNumber);
        tv_nama_pelanggan.setText(customerName);
        tv_periode_pelanggan.setText(billingPeriod);
        tv_tagihan_pelanggan.setText("Rp. "+billAmount);
        tv_admin_pelanggan.setText("Rp. "+adminFee);
        tv_total_bayar.setText("Rp. "+totalPayment);
        tv_status.setText(transactionStatus+" ("+inquiryStatus+")");
        Log.d("tv_status",transactionStatus+" ("+inquiryStatus+")");
        // Converts the inquiry time string into the "dd.MM.yy HH:mm" form printed on the receipt.
        // A parse failure is only logged, and the date is then left blank.
        SimpleDateFormat targetformat1 = new SimpleDateFormat("yyMMddHHmmSS");
        Date dateTransaction = null;
        try {
            dateTransaction = targetformat1.parse(inquiryTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat targetformat = new SimpleDateFormat("dd.MM.yy HH:mm");
        // The date stays blank when the time is missing or does not parse.
        transactionTime = dateTransaction != null ? targetformat.format(dateTransaction) : "";
        Log.d("WKTTRANSAKSI",transactionTime);
        // Multiplies the button's background with the given colour.
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        // Get bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Check if bluetooth is not supported
        if(bluetoothAdapter == null){
            onBluetoothUnsupported();
        }else{

            // Check if bluetooth is disabled
            if(!bluetoothAdapter.isEnabled()){
                onBluetoothDisabled();
            }else{
                onBluetoothEnabled();
                // List paired devices
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                if(pairedDevices != null){
                    // Added to the initially empty list, so indexes start at 0 in bond-set order.
                    foundDevices.addAll(pairedDevices);
                    populateDeviceSpinner();
                }
            }

            // Setup scan dialog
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




            // Setup connect dialog
            connectDialog = new ProgressDialog(this);
            connectDialog.setMessage("Connecting...");
            connectDialog.setCancelable(false);

            // Setup bluetooth printer
            printer = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnectionFailed(String message) {
                    // dismiss connecting dialog
                    connectDialog.dismiss();
                    showToast("Gagal menyambungkan");
                }

                @Override
                public void onConnected() {
                    // dismiss connecting dialog
                    connectDialog.dismiss();
                    // The outer method is named explicitly because the listener has a method of
                    // the same name, which a plain call would reach instead.
                    printPembayaranSpeedy.this.onConnected();
                }

                @Override
                public void onStartConnecting() {
                    // show connecting dialog
                    connectDialog.show();
                }

                @Override
                public void onConnectionCancelled() {
                    // dismiss connecting dialog
                    connectDialog.dismiss();
                }

                @Override
                public void onDisconnected() {
                    printPembayaranSpeedy.this.onDisconnected();
                }
            });

            // Bluetooth enable button click handler
            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request user to enable bluetooth
                    Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Once Bluetooth turns on, bluetoothReceiver sees STATE_ON, shows the controls
                    // and lists the bonded devices.
                    startActivityForResult(enableBluetoothIntent, 1000);
                }
            });

            // Printer connect button click handler
            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connect to selected device
                    connectSelectedDevice();
                }
            });

            // Printer print button click handler
            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // print receipt
                    printReceipt();
                }
            });
        }


        // A failed registration is only logged, and the activity goes on without broadcast
        // updates.
        try {

            // Register for broadcasts on BluetoothAdapter state change and discovery
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, filter);

        }
        catch(Exception e)
        {
            e.printStackTrace();

        }

        // Runs last, once the printer, the device list and the receiver all exist.
        loadSavedPrinter();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    /**
     * Undoes the registration and the session and database opened in onCreate.
     */
    @Override
    public void onDestroy(){

        // Unregister broadcast listeners
        unregisterReceiver(bluetoothReceiver);
        appSession.close();
        dbHelper.close();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Scanning is started only when an adapter exists. The menu event is still passed on to
        // the superclass either way.
        if(id == R.id.action_scan && bluetoothAdapter != null){
            // Results arrive through bluetoothReceiver: STARTED resets the list, FOUND adds to it,
            // and all three rebuild the spinner.
            bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause(){
        if(bluetoothAdapter != null){
            if(bluetoothAdapter.isDiscovering()){
                bluetoothAdapter.cancelDiscovery();
            }
        }
        if(printer != null){
            try {
                printer.disconnect();
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }
}
