/*
 * Shows a bill payment's details taken from the launching Intent and prints them as a receipt on a
 * Bluetooth printer. onCreate reads the Intent extras into string fields, fills the text views,
 * and sets up the adapter, dialogs, printer listener and button handlers. It then registers the
 * broadcast receiver and tries to reconnect to the printer name stored through MerchantHelper.
 * foundDevices and the spinner are kept in step: spinner position i is the device at index i of
 * the list, and both connect methods rely on this. The receiver rewrites that list during
 * discovery and reacts to Bluetooth on/off and bonding; a print call that returns normally ends
 * the activity, and onPause drops the connection.
 */
package lpi.myboss.Tagihan.MultiFinance.TagihanMultiFinance;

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

public class printPembayaranTMF extends Activity {
    private Spinner deviceSpinner;
    private Button connectButton;
    private Button enableButton;
    private Button printButton;
    private BluetoothPrinter printer;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Devices backing the spinner. Each index matches the spinner position that deviceNames builds
     * from it, so any code that replaces or adds to this list must call updateDeviceSpinner to
     * keep positions and indices aligned.
     */
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
    /**
     * Created in onCreate only when a Bluetooth adapter exists; shown and dismissed by the
     * discovery broadcasts and by its own Cancel button.
     */
    private ProgressDialog scanDialog;
    /**
     * Shown by the printer listener while a connection is being made, and dismissed on success,
     * failure or cancel.
     */
    private ProgressDialog connectDialog;

    /**
     * Filled once in onCreate from the Intent values and not changed afterwards.
     */
    TextView customerNumberView, customerNameView, periodView, billView,adminView, totalView, statusView;
    String storeName, storeAddress, transactionStatus, inquiryStatus;
    /**
     * Payment values kept as the strings received in the Intent; amounts are printed after "Rp. "
     * exactly as given, with no parsing or number formatting.
     */
    String transactionTime, expiredTime, billAmount, adminFee, totalBayar, customerName, billingPeriod, customerNumber;
    String providerName, powerTariff, transactionDate;
    /**
     * printerAddress holds the saved printer name that loadSavedPrinter matches against spinner
     * labels; statusLine is rebuilt on every printReceipt call.
     */
    String printerAddress, statusLine;

    /**
     * database, dbHelper and dataManager are opened in onCreate and closed in onDestroy.
     */
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    private DataSyncHelper dataManager;


    /**
     * Rebuilds the adapter from foundDevices on every call, so spinner positions always match list
     * indices, and resets the selection to the first entry. An empty list gives an empty spinner.
     */
    private void updateDeviceSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(printPembayaranTMF.this,
                R.layout.simple_spinner_item, deviceNames(foundDevices));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(adapter);
        deviceSpinner.setSelection(0);
    }
    /**
     * Registered in onCreate and unregistered in onDestroy; handles adapter state, discovery and
     * bond broadcasts, each of which rewrites foundDevices or the visible controls.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    onBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        // A fresh list replaces any earlier discovery results, so the spinner
                        // shows exactly the bonded set.
                        foundDevices = new ArrayList<BluetoothDevice>(bondedDevices);
                        updateDeviceSpinner();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    onBluetoothDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // discovery starts, show the scanning dialog
                foundDevices = new ArrayList<>();
                updateDeviceSpinner();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // discovery finishes, dismiss progress dialog
                scanDialog.dismiss();
                updateDeviceSpinner();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // bluetooth device found
                BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra
                        (BluetoothDevice.EXTRA_DEVICE);

                // Devices are appended in arrival order with no duplicate check, so a device
                // reported twice is listed twice.
                foundDevices.add(device);
                updateDeviceSpinner();
                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);

                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    // Once bonding completes, unless already connected, this connects whichever
                    // device is currently selected in the spinner, not necessarily the one that was
                    // just paired.
                    if (!printer.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }
    };

    /**
     * Looks for a spinner label equal to the given name, ignoring case, and connects to the device
     * at the same index of foundDevices, or disconnects if already connected, pairing first when
     * unbonded. A match stops the loop; the not-found toast appears only when the last position is
     * reached without a match. Example: labels ["A","PRN"] and the name "prn" select position 1
     * and use foundDevices.get(1). With no devices at all, a different toast is shown instead.
     */
    private void connectPrinterByName(String mSelectedPrinter) {
        if(foundDevices != null && foundDevices.size() != 0){
            Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));
            for(int i = 0; i <deviceSpinner.getCount(); i++){
                String printerSpinner = deviceSpinner.getItemAtPosition(i).toString();
                if(printerSpinner.equalsIgnoreCase(mSelectedPrinter)){
                    // Position i in the spinner and index i in foundDevices are the same device
                    // because the spinner is built from that list.
                    BluetoothDevice device = foundDevices.get(i);
                    deviceSpinner.setSelection(i);
                    // pairDevice only starts the bond, so the connect below is still attempted
                    // straight away; a later bond broadcast may connect the selected device again.
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        try {
                            pairDevice(device);
                        } catch (Exception e) {
                            showToast("Failed to pair device");
                            return;
                        }
                    }

                    try {
                        // Acts as a toggle: a connected printer is disconnected instead, and the
                        // controls are reset to the Connect state.
                        if (!printer.isConnected()) {
                            printer.connect(device);
                        } else {
                            printer.disconnect();
                            onPrinterDisconnected();
                        }
                    } catch (PrinterException e) {
                        e.printStackTrace();
                    }
                    break;
                }else{
                    if(i == deviceSpinner.getCount()-1) {
                        showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                    }
                }
            }

        }else {
            showToast("Tidak ada bluetooth printer");
        }
    }

    /**
     * Connects to, or disconnects from, the device at the spinner's selected position. Unbonded
     * devices are paired first; once pairing completes, the bond broadcast calls this method
     * again if the printer is not connected by then.
     */
    private void connectSelectedDevice() {
        // A null or empty list does nothing, so pressing Connect with no devices has no visible
        // effect.
        if(foundDevices != null && foundDevices.size() != 0) {
            int spinnerPosition = deviceSpinner.getSelectedItemPosition();
            BluetoothDevice device = foundDevices.get(spinnerPosition);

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
                    onPrinterDisconnected();
                }
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls BluetoothDevice.createBond through reflection. Any exception is logged and rethrown,
     * so callers can show the pairing-failed toast and stop before connecting. The bond completes
     * later and is reported through ACTION_BOND_STATE_CHANGED.
     */
    private void pairDevice(BluetoothDevice device) throws ClassNotFoundException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            Method method = Class.forName("android.bluetooth.BluetoothDevice")
                    .getMethod("createBond");
            method.invoke(device);
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Makes one label per device in list order, using the address when the name is null. A null
     * list gives an empty array. Positions in the result become the spinner positions used to
     * index foundDevices.
     */
    private String[] deviceNames(ArrayList<BluetoothDevice> devices) {
        String[] results = new String[0];

        if (devices == null) {
            return results;
        }
        results = new String[devices.size()];
        for (int i = 0; i < results.length; ++i) {
            results[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }

        return results;
    }

    /**
     * Reads the stored printer name and, unless it equals "TEST", tries to connect to the spinner
     * entry with that name. The first assignment is overwritten by the lookup, so the "TEST"
     * branch is taken only when the stored value itself is "TEST".
     */
    private void loadSavedPrinter() {
        printerAddress = "TEST";
        printerAddress = MerchantHelper.getDatabaseString(this, "printer");
        if (printerAddress.equals("TEST")) {
            Log.d("NMPRINT", printerAddress + " " + printerAddress);
        }else {
            connectPrinterByName(printerAddress);
            Log.d("NMPRINT", printerAddress);
        }
    }

    /**
     * Builds the fixed-width receipt text, pads headings to centre them, converts the text and
     * sends it to the printer. storeName, storeAddress and providerName are padded as local
     * copies, and statusLine is built afresh, so a later print starts from the given text.
     */
    private void printReceipt() {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress, providerName = this.providerName;
        statusLine = "STATUS TRANSAKSI : " + transactionStatus + " (" + inquiryStatus + ")";
        int storeNameLength=storeName.length();
        int storeAddressLength=storeAddress.length();
        int namaProviderLength=providerName.length();
        // Centres text on a 42-column line with (42 - length) / 2 leading spaces, using integer
        // division. Example: a 30-character status gets 6 spaces. Text of 42 or more characters
        // gives a zero or negative count, so the loop adds no spaces.
        int _status = ((42 - statusLine.length()) / 2);
        String    spaceStatus="";
        for(int i=0;i<_status;i++){
            spaceStatus=spaceStatus + " ";
        }
        statusLine =spaceStatus + statusLine;

        // The same centring is applied to the store name and then to the provider name.
        int _cnt = ((42 - storeNameLength) / 2);
        String    spaceCnt="";
        for(int i=0;i<_cnt;i++){
            spaceCnt=spaceCnt + " ";
        }
        storeName=spaceCnt + storeName;
        int _cnt1=((42 - namaProviderLength) / 2);
        String    spaceCntNama="";
        for(int i=0;i<_cnt1;i++){
            spaceCntNama=spaceCntNama + " ";
        }
        providerName=spaceCntNama+providerName;
        String _adr="";
        int adrLength=42-storeAddressLength;
        int cntAdrLength=adrLength/2;
        // addresses longer than one 42-column line are split over two centered lines
        if (storeAddress.length() > 42){

            // Example: a 50-character address becomes a first line of characters 0 to 41 with no
            // padding and a second line of 8 characters padded by (42 - 8) / 2 = 17 spaces. Only
            // one split is made, so a second part longer than 42 is not split again.
            String _adrs1 = storeAddress.substring(0, 42);
            String _adrs2 = storeAddress.substring(42, storeAddressLength);
            int _adrs1Length=_adrs1.length();
            int _adrs2Length=_adrs2.length();

            int cntHrf=42-_adrs1Length;
            int cntFinalAdr=cntHrf/2;
            String    spaceCntAdr="";;
            for(int i=0;i<cntFinalAdr;i++){
                spaceCntAdr=spaceCntAdr + " ";
            }

            spaceCntAdr = spaceCntAdr + _adrs1;
            int cntHrf2=42-_adrs2Length;
            int cntFinalAdr2=cntHrf2/2;
            String spaceCntAdr2="";
            for(int i=0;i<cntFinalAdr2;i++){
                spaceCntAdr2=spaceCntAdr2 + " ";
            }
            _adrs2 = spaceCntAdr2 + _adrs2;
            _adr=spaceCntAdr+"\n"+_adrs2;
            storeAddress = _adr;
        }else{
            // A short address is padded by (42 - length) / 2 spaces like the other headings.
            for(int i=0;i<cntAdrLength;i++){
                _adr=_adr + " ";
            }
            storeAddress = _adr + storeAddress;
        }
        long tsLong =System.currentTimeMillis();
        // Header lines are laid out for 42 columns: fixed title, store name, address, separator,
        // transaction date, then the centred provider name.
        String unformatted = "\n          LOKET PINTAR INDONESIA          \n" +storeName+"\n"+
                storeAddress+"\n==========================================\n"+
                "Tanggal :                   "+transactionDate+ "\n\n"+
                "            PEMBAYARAN TAGIHAN\n"+providerName+"\n";

        // Body values are concatenated as received, so a missing extra prints as the text "null".
        String input = unformatted+"\n"+
                "No Pelanggan  : "+customerNumber+"\n"+
                "Nama Pelanggan : "+customerName+"\n"+
                "Periode        : "+billingPeriod+"\n"+
                "Tagihan        : Rp. "+billAmount+"\n"+
                "Penalti        : Rp.  \n"+
                "Admin Bank     : Rp. "+adminFee+"\n"+
                "Total Bayar    : Rp. "+totalBayar+"\n\n"+
                "             SIMPAN RESI INI\n"+
                "     SEBAGAI BUKTI TRANSAKSI YANG SAH\n"+
                statusLine+"\n\n";
        // The receipt text is turned into bytes by TextCipher.encrypt with four fixed byte
        // arguments, and that result, not the plain text, is framed for the printer.
        byte[] temp = TextCipher.encrypt(input, (byte) 0x01, (byte) 0x30, (byte) 0x1A, (byte) 0x00);

        // The bytes are copied into a new array of the same length, and that copy is what
        // PrinterCommandBuilder receives.
        byte[] cmd = new byte[temp.length];
        System.arraycopy(temp, 0, cmd, 0, temp.length);

        // send command to printer
        byte[] command = PrinterCommandBuilder.build((byte) 0x44, cmd, 0, cmd.length);
        sendToPrinter(command);
    }

    /**
     * Only a print call that returns without a PrinterException closes the activity; on failure
     * the screen stays open with a toast, so the user can try again.
     */
    private void sendToPrinter(byte[] command) {
        try {
            printer.print(command);
            finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

    /**
     * While connected, the spinner is locked so that the selected position, which indexes
     * foundDevices, cannot change; printing is enabled only in this state.
     */
    private void onPrinterConnected() {
        showToast("Connected");
        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * With Bluetooth off, only the Enable button is visible; onBluetoothEnabled reverses this.
     */
    private void onBluetoothDisabled() {
        showToast("Bluetooth disabled");
        enableButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    /**
     * Returns the controls to the unconnected state. It is reached from the listener's
     * onDisconnected and directly after the connect methods disconnect the printer.
     */
    private void onPrinterDisconnected() {
        showToast("Disconnected");
        connectButton.setText("Connect");
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    private void onBluetoothEnabled() {
        showToast("Bluetooth enabled");

        enableButton.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        deviceSpinner.setVisibility(View.VISIBLE);
    }

    private void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only disables the controls; in this case onCreate never creates the printer, the dialogs or
     * the click handlers.
     */
    private void onBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");

        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.tagihan_listrik_printer_inquiry);

        //database
        dbHelper = new DatabaseHelper(this);

        // dataManager must be opened before use and is closed together with dbHelper in onDestroy.
        dataManager = new DataSyncHelper(this);
        dataManager.open();

        database = dbHelper.getReadableDatabase();

        // Every receipt value comes from an Intent extra; a missing extra leaves its field null.
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        transactionStatus = getIntent().getStringExtra("status_transaksi");
        inquiryStatus = getIntent().getStringExtra("inquiry_transactionstatus");
        transactionTime = getIntent().getStringExtra("inquiry_transactiontime");
        expiredTime = getIntent().getStringExtra("inquiry_expired");
        billAmount = getIntent().getStringExtra("listrik_pasca_nominal");
        adminFee = getIntent().getStringExtra("listrik_pasca_adminfee");
        totalBayar = getIntent().getStringExtra("new_total_bayar");
        customerName = getIntent().getStringExtra("listrik_pasca_accname");
        billingPeriod = getIntent().getStringExtra("listrik_pasca_billingperiod");
        customerNumber = getIntent().getStringExtra("listrik_pasca_accnumber1");

        providerName = getIntent().getStringExtra("provider_name");
        powerTariff  = getIntent().getStringExtra("tarif_daya");

        connectButton = (Button) findViewById(R.id.btn_connect);
        enableButton = (Button) findViewById(R.id.btn_enable);
        printButton = (Button) findViewById(R.id.print_struk);
        deviceSpinner = (Spinner) findViewById(R.id.sp_device);

        customerNumberView = (TextView) findViewById(R.id.tv_id_pelanggan);
        customerNameView = (TextView) findViewById(R.id.tv_nama_pelanggan);
        periodView = (TextView) findViewById(R.id.tv_periode_pelanggan);
        billView = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
        adminView = (TextView) findViewById(R.id.tv_admin_pelanggan);
        totalView = (TextView) findViewById(R.id.tv_total_bayar);
        statusView = (TextView) findViewById(R.id.tv_status);

        customerNumberView.setText(customerNumber);
        customerNameView.setText(customerName);
        periodView.setText(billingPeriod);
        billView.setText("Rp. "+billAmount);
        adminView.setText("Rp. "+adminFee);
        totalView.setText("Rp. "+totalBayar);
        statusView.setText(transactionStatus+" ("+inquiryStatus+")");
        Log.d("tv_status" ,transactionStatus+" ("+inquiryStatus+")");
        // transactionTime is parsed from a 12-character packed timestamp and reformatted as
        // "dd.MM.yy HH:mm" for the receipt's Tanggal line; one that does not parse is left blank.
        DateFormat originalFormat = new SimpleDateFormat("yyMMddHHmmSS");
        Date waktuTransaksidate=null;
        try { waktuTransaksidate = originalFormat.parse(transactionTime); } catch (Exception e) { e.printStackTrace(); }
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
        transactionDate = waktuTransaksidate != null ? targetFormat.format(waktuTransaksidate) : "";
        Log.d("WKTTRANSAKSI",transactionDate);


        // set button style
        printButton.getBackground().setColorFilter(0xffdb09aa, PorterDuff.Mode.MULTIPLY);

        // With no adapter, only the unsupported state is set up; the printer, both dialogs and all
        // three click handlers stay unset.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            onBluetoothUnsupported();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                onBluetoothDisabled();
            } else {
                onBluetoothEnabled();

                Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                if (bondedDevices != null ) {
                    // Bonded devices are listed without discovery, so an already paired printer
                    // can be chosen right away and matched by loadSavedPrinter.
                    foundDevices.addAll(bondedDevices);
                    updateDeviceSpinner();
                }
            }

            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            // Cancelling stops discovery; the DISCOVERY_FINISHED broadcast then dismisses the
            // dialog and refreshes the spinner.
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

            // Printer events drive the dialog and the controls: starting a connection shows the
            // dialog, success switches to the connected state, failure and cancel only dismiss the
            // dialog, and a disconnect resets the controls.
            printer = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {

                @Override
                public void onConnectionFailed(String msg) {
                    connectDialog.dismiss();
                    showToast("Gagal menyambungkan");
                }

                @Override
                public void onConnected() {
                    connectDialog.dismiss();
                    onPrinterConnected();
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
                    onPrinterDisconnected();
                }
            });

            enableButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Asks the system to turn Bluetooth on; the controls change when the receiver
                    // gets ACTION_STATE_CHANGED with STATE_ON.
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1000);
                }
            });

            connectButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // connectSelectedDevice toggles, so this same button both connects and
                    // disconnects.
                    connectSelectedDevice();
                }
            });

            printButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    printReceipt();
                }
            });
        }

        try {
            // These five actions match the branches handled in bluetoothReceiver.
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
      // Runs after the receiver is registered and bonded devices fill the spinner, so a saved name
      // can be matched. If Bluetooth was off, the list is empty and the no-printer toast appears
      // whenever a name other than "TEST" is stored.
      loadSavedPrinter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the scan action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Undoes the receiver registration and the database opens made in onCreate.
        unregisterReceiver(bluetoothReceiver);
        dataManager.close();
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_scan && bluetoothAdapter != null) {
            // Starting discovery leads to DISCOVERY_STARTED, which clears foundDevices and shows
            // the scanning dialog.
            bluetoothAdapter.startDiscovery();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Leaving the screen stops discovery and drops the printer connection, so the connection
        // is not kept across pauses.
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
