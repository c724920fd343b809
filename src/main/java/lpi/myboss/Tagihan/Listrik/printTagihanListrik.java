/*
 * Shows an electricity bill inquiry that arrives as Intent extras and prints it as a receipt on a
 * Bluetooth printer. onCreate reads the extras, formats the penalty and the transaction time,
 * fills the text views, then sets up the Bluetooth adapter, the progress dialogs, the printer
 * listener, the buttons and a broadcast receiver. At the end of onCreate it tries to select and
 * connect a printer whose name was stored earlier. The spinner entries and discoveredDevices are
 * kept in the same order, so a spinner position is used directly as an index into the list.
 * Printing builds the receipt text, turns it into bytes through TextCipher and
 * PrinterCommandBuilder, sends them and closes the screen.
 */
package lpi.myboss.Tagihan.Listrik;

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
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import fd.PrinterException;

import command.PrinterCommandBuilder;

import app.util.TextCipher;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

import app.util2.MerchantHelper;

/**
 * The Activity holds every piece of state used by the screen: raw extras, formatted values,
 * Bluetooth objects and the device list that backs the spinner.
 */
public class printTagihanListrik extends Activity {
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    private DataSyncHelper session;
    String printerName;
    /**
     * Compared with "TRUE" in printReceipt to decide whether the receipt gets a penalty line.
     */
    String penaltyFlag;
    /**
     * Stays null when the "pinalty" extra is missing or is the string "NULL", and holds grouped
     * digits or the raw text otherwise.
     */
    String penaltyFormatted;

    private Button connectButton;
    private Button enableButton;
    private Button printButton;
    private Spinner deviceSpinner;

    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothPrinter printer;

    /**
     * Index-aligned with the spinner's entries through refreshDeviceList. It is replaced by a new
     * list when discovery starts or Bluetooth turns on, and appended to as devices are found.
     */
    private ArrayList<BluetoothDevice> discoveredDevices = new ArrayList<>();

    String storeName, storeAddress;
    TextView tv_id,tv_nama_pel,tv_periode,tv_tagihan,tv_admin_bank,tv_total_bayar,tv_status;
    /**
     * Raw extra values, shown on screen and printed exactly as received apart from the "Rp."
     * prefixes.
     */
    String trx_timelocal,trx_timexpired,tv_nominal,tv_adminbank,tv_totalbayar,nama_pelanggan,periode_pelanggan,id_pelanggan,pinalty;
    /**
     * Either "dd.MM.yy HH:mm" text or empty when the transaction time could not be parsed.
     */
    String simpledate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.tagihan_listrik_printer_inquiry);

        // The helper, the session and the readable database opened here are closed again in
        // onDestroy.
        dbHelper = new DatabaseHelper(this);
        session = new DataSyncHelper(this);
session.open();

        database = dbHelper.getReadableDatabase();
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress=getIntent().getStringExtra("alamat_toko");

        // Parsed further down into simpledate. A missing extra leaves it null, which the parse
        // step catches.
        trx_timelocal=getIntent().getStringExtra("inquiry_transactiontime");
        trx_timexpired=getIntent().getStringExtra("inquiry_expired");
        tv_nominal = getIntent().getStringExtra("listrik_pasca_nominal");
        tv_adminbank = getIntent().getStringExtra("listrik_pasca_adminfee");
        tv_totalbayar = getIntent().getStringExtra("new_total_bayar");
        nama_pelanggan = getIntent().getStringExtra("listrik_pasca_accname");
        periode_pelanggan = getIntent().getStringExtra("listrik_pasca_billingperiod");
        id_pelanggan = getIntent().getStringExtra("listrik_pasca_accnumber1");
        penaltyFlag = getIntent().getStringExtra("ispinalty");
        pinalty = getIntent().getStringExtra("pinalty");
        // A missing "pinalty" extra throws on length() and is swallowed, and the string "NULL" is
        // skipped. Either way penaltyFormatted stays null. Otherwise the value is grouped in US
        // style, so "12500" becomes "12,500" and "12500.5" becomes "12,500.5". A non-numeric value
        // is kept as given.
        try {
            if (pinalty.length() > 0) {
                if (pinalty.equals("NULL")) {
                    Log.d("PAM","bknbkm");
                }else{
                    double pe = Double.parseDouble(pinalty);
                    DecimalFormat formatter = (DecimalFormat)
                            NumberFormat.getNumberInstance(Locale.US);
                    penaltyFormatted = formatter.format(pe);

                }
            }
        }catch (Exception e){
            penaltyFormatted = pinalty;
        }


        connectButton = (Button) findViewById(R.id.btn_connect);
        enableButton = (Button) findViewById(R.id.btn_enable);
        printButton = (Button) findViewById(R.id.print_struk);
        deviceSpinner = (Spinner) findViewById(R.id.sp_device);

        tv_id = (TextView)findViewById(R.id.tv_id_pelanggan);
        tv_nama_pel = (TextView)findViewById(R.id.tv_nama_pelanggan);
        tv_periode = (TextView)findViewById(R.id.tv_periode_pelanggan);
        tv_tagihan = (TextView)findViewById(R.id.tv_tagihan_pelanggan);
        tv_admin_bank = (TextView)findViewById(R.id.tv_admin_pelanggan);
        tv_total_bayar = (TextView)findViewById(R.id.tv_total_bayar);
        tv_status = (TextView)findViewById(R.id.tv_status);
        tv_id.setText(id_pelanggan);
        tv_nama_pel.setText(nama_pelanggan);
        tv_periode.setText(periode_pelanggan);
        tv_tagihan.setText("Rp. "+tv_nominal);
        tv_admin_bank.setText("Rp. "+tv_adminbank);
        tv_total_bayar.setText("Rp. "+tv_totalbayar);
        tv_status.setText("INQUIRY");



        // Parsing throws on a null or non-matching string. The exception is caught, date stays
        // null, and simpledate becomes empty instead of failing onCreate.
        DateFormat df = new SimpleDateFormat("yyMMddHHmmSS");
        Date date = null;
        try {
            date = df.parse(trx_timelocal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        simpledate = date != null ? new SimpleDateFormat("dd.MM.yy HH:mm").format(date) : "";
        Log.d("WKTTRANSAKSI", simpledate);

        // Multiplies the button background with a fixed colour, so the print button keeps its
        // shape but changes tint.
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        // getDefaultAdapter returns null on hardware without Bluetooth. In that case only the
        // unsupported state is shown, and the dialogs, printer and click listeners below are never
        // created.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            onBluetoothUnsupported();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                onBluetoothDisabled();
            } else {
                onBluetoothEnabled();
                // Bonded devices are loaded up front so a paired printer can be picked without a
                // scan. restoreSavedPrinter at the end of onCreate searches this list.
                Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                if (bondedDevices != null) {
                    discoveredDevices.addAll(bondedDevices);
                    refreshDeviceList();
                }
            }

            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            // Cancelling discovery also produces ACTION_DISCOVERY_FINISHED, whose handler
            // dismisses the same dialog again.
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

            // The listener drives the UI. onStartConnecting shows the connecting dialog, and each
            // outcome (failed, connected, cancelled) dismisses it.
            printer = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnectionFailed(String message) {
                    connectDialog.dismiss();
                    showToast("Gagal menyambungkan");
                }

                @Override
                public void onConnected() {
                    connectDialog.dismiss();
                    // Qualified with the Activity name so the Activity's onConnected runs instead
                    // of this listener method recursing.
                    printTagihanListrik.this.onConnected();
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
                    printTagihanListrik.this.onDisconnected();
                }
            });

            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Bluetooth being switched on is picked up by the receiver's
                    // ACTION_STATE_CHANGED branch, which updates the buttons and loads bonded
                    // devices.
                    startActivityForResult(intent, 1000);
                }
            });

            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    connectSelectedDevice();
                }
            });

            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    printReceipt();
                }
            });
        }

        // The receiver is registered even when the adapter is null, and onDestroy unregisters it
        // unconditionally.
        try {
            IntentFilter bluetoothIntents = new IntentFilter();
            bluetoothIntents.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            bluetoothIntents.addAction(BluetoothDevice.ACTION_FOUND);
            bluetoothIntents.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            bluetoothIntents.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            bluetoothIntents.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, bluetoothIntents);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs last because selectPrinter needs the spinner to be filled and the printer object to
        // exist.
        restoreSavedPrinter();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }
    /**
     * Keeps the device list, the spinner and the scan dialog in step with system Bluetooth
     * broadcasts while the Activity is registered.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The ERROR default matches neither STATE_ON nor STATE_OFF, so a missing extra
                // changes nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    onBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        // Replaces the list rather than adding to it, so devices seen before
                        // Bluetooth was turned off are not listed twice.
                        discoveredDevices = new ArrayList<BluetoothDevice>(bondedDevices);
                        refreshDeviceList();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    onBluetoothDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Discovery replaces the list, so bonded devices loaded in onCreate drop out until
                // they are found again. The spinner is rebuilt at once, so its positions stay
                // within the new list.
                discoveredDevices = new ArrayList<>();
                refreshDeviceList();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();

                // The rebuild also resets the selection to the first device.
                refreshDeviceList();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Each found device is appended without a duplicate check, and the spinner is
                // rebuilt so its position still matches the list index.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                discoveredDevices.add(device);
                refreshDeviceList();
                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Only the BOND_BONDED state is acted on. Other bond states, such as a failed
                // pairing, produce no message.
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    // A finished bond continues the pair-then-connect flow by connecting to
                    // whatever the spinner currently selects, unless already connected.
                    if (!printer.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }
    };

    /**
     * Uses the application context so the toast does not depend on the Activity's window.
     */
    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The connect button and spinner are only usable while Bluetooth is on, and the enable button
     * only while it is off.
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
     * Disables the controls but leaves them visible, and no further Bluetooth setup follows in
     * onCreate.
     */
    private void onBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");
        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    /**
     * The spinner is locked while connected so the selection cannot drift from the connected
     * device. The relabelled button makes the next press go to the disconnect path in
     * connectSelectedDevice.
     */
    private void onConnected() {
        showToast("Connected");
        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Reverses onConnected. It is called both by the printer listener and directly after a manual
     * disconnect.
     */
    private void onDisconnected() {
        showToast("Disconnected");
        connectButton.setText("Connect");
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    /**
     * Finds the stored printer by comparing each spinner label with businessName
     * case-insensitively, for example "printer-a" matches a label "Printer-A". The matching
     * position i is used as an index into discoveredDevices because both hold the same order.
     * Unpaired devices are bonded first, and a bonding failure stops the search. The "not
     * available" toast appears only after the last label fails to match.
     */
    private void selectPrinter(String businessName){
        String sResult = "";
        if (discoveredDevices == null || discoveredDevices.size() == 0) {
            sResult = "Tidak ada bluetooth printer";
            showToast(sResult);
        }else{
            Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));
            for(int i = 0; i < deviceSpinner.getCount(); i++){
                if(deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(businessName)){
                    BluetoothDevice device = discoveredDevices.get(i);
                    deviceSpinner.setSelection(i);
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        try {
                            createBond(device);
                        } catch (Exception e) {
                            showToast("Failed to pair device");
                            break;
                        }
                    }

                    try {
                        // Connects when idle and returns. If already connected, the match
                        // disconnects instead, which is the same toggle as the connect button.
                        if (!printer.isConnected()) {
                            printer.connect(device);
                            return;
                        }

                        printer.disconnect();
                        onDisconnected();
                    } catch (PrinterException e) {
                        e.printStackTrace();
                    }
                    break;
                }else{
                    if(i == deviceSpinner.getCount()-1){
                        showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                    }
                }
            }
        }
    }

    /**
     * Acts on the device at the spinner's selected position. It pairs first when the device has no
     * bond, then toggles the connection. When pairing starts, the connect attempt follows at once.
     * If that attempt has not connected by the time the bond broadcast arrives, the receiver calls
     * this method again.
     */
    private void connectSelectedDevice() {
        if (discoveredDevices != null && discoveredDevices.size() != 0) {
            BluetoothDevice device = discoveredDevices.get(deviceSpinner.getSelectedItemPosition());

            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                try {
                    createBond(device);
                } catch (Exception e) {
                    showToast("Failed to pair device");
                    return;
                }
            }

            // printer.connect reports its outcome through the listener callbacks, so the UI
            // changes after connecting are made there, not here.
            try {
                if (!printer.isConnected()) {
                    printer.connect(device);
                    return;
                }

                printer.disconnect();
                onDisconnected();
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls BluetoothDevice.createBond through reflection and ignores its boolean result, so a
     * started pairing reports success only later through ACTION_BOND_STATE_CHANGED. Rethrowing the
     * caught Exception is allowed because only the declared checked reflection exceptions can
     * reach it.
     */
    private void createBond(BluetoothDevice device)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {
        try {
            Class<?> deviceClass = Class.forName("android.bluetooth.BluetoothDevice");
            Method createBondMethod = deviceClass.getMethod("createBond");
            createBondMethod.invoke(device);
            return;
        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Labels each device by name, or by hardware address when the name is null. The array keeps
     * the list order so spinner positions match list indexes. A null list gives an empty array.
     */
    private String[] deviceNames(ArrayList<BluetoothDevice> devices) {
        if (devices == null) {
            return new String[]{};
        }

        int length = devices.size();
        String[] names = new String[length];
        for (int i = 0; i < length; i++) {
            names[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }

        return names;
    }

    /**
     * Rebuilt from the whole list on every change, and selection is reset to position 0, so any
     * previous choice is lost.
     */
    private void refreshDeviceList() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, deviceNames(discoveredDevices));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(adapter);
        deviceSpinner.setSelection(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The adapter null check lets the menu work on hardware without Bluetooth without
        // crashing.
        if (id == R.id.action_scan && bluetoothAdapter != null) {
            // Found devices arrive through ACTION_FOUND, and the spinner refreshes as each one
            // arrives.
            bluetoothAdapter.startDiscovery();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Discovery is cancelled and the printer disconnected every time the screen leaves the
        // foreground, so coming back needs a new connect.
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
        }

        // printer is null when the device has no Bluetooth, since it is only created in that
        // branch of onCreate.
        if (printer != null) {
            try {
                printer.disconnect();
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }

        super.onPause();
    }
    @Override
    public void onDestroy() {
        // Matches the registration in onCreate. The session and database helper opened there are
        // closed in the same order they were created.
        unregisterReceiver(bluetoothReceiver);
        session.close();
        dbHelper.close();
        super.onDestroy();
    }

    /**
     * Reads the stored "printer" value through MerchantHelper. The value "TEST" means no printer
     * is chosen, so only a log line is written. Any other value is passed to selectPrinter, which
     * selects and connects the matching device. The first "TEST" assignment to printerName is
     * overwritten by the stored value.
     */
    private void restoreSavedPrinter()
    {
        String ss = "";
        String contentPInfo = "TEST";
        printerName = contentPInfo;
        contentPInfo = MerchantHelper.getDatabaseString(printTagihanListrik.this, "printer");
        printerName = contentPInfo;
        if (contentPInfo.equals("TEST")) {
            ss = "TEST "+contentPInfo;
        } else {
            selectPrinter(contentPInfo);
            ss = contentPInfo;
        }

        Log.d("NMPRINT",ss);

    }

    private void printReceipt()
    {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress;
        // Centers text on a 42-column receipt line with (42 - length) / 2 leading spaces. A
        // 20-character name gets 11 spaces. A name longer than 42 gives a negative count and no
        // padding.
        int namsetLength = storeName.length();
        // A missing address counts as length 0, which gives 21 spaces of padding before the text
        // "null".
        int alamatLength = storeAddress != null ? storeAddress.length() : 0;
        int spasiForNama = 42-namsetLength;
        int totalNama = spasiForNama/2;
        String spasiNama = "";
        String spasiAlamat = "";
        String spasiAlamat1 = "";
        String spasiAlamat2 = "";
        String spasiAlamat3 = "";
        for (int a = 0; a < totalNama; a++){
            spasiNama = spasiNama + " ";
        }
        // The padded name replaces only the local copy used for the receipt.
        spasiNama = spasiNama + storeName;
        storeName = spasiNama;


        // Addresses longer than one printer line are split and each part centered
        if (alamatLength > 42){
            // The first 42 characters form line one with no padding, and the rest goes on one
            // centered continuation line. For a 60-character address the second part holds 18
            // characters and gets (42 - 18) / 2 = 12 spaces.
            String potong = storeAddress.substring(0,42);
            String potong1 = storeAddress.substring(42,alamatLength);
            int alamatLength1 = potong.length();
            int alamatLength2 = potong1.length();
            int spasiForAlamat = 42-alamatLength1;
            int spasiForAlamat1 = 42-alamatLength2;
            int totalAlamat = spasiForAlamat/2;
            int totalAlamat1 = spasiForAlamat1/2;



            for (int a = 0; a < totalAlamat; a++){
                spasiAlamat1 = spasiAlamat1 + " ";
            }
            String hasil = spasiAlamat1+potong;
            for (int b = 0; b < totalAlamat1; b++){
                spasiAlamat3 = spasiAlamat3 + " ";
            }
            String hasil2 = spasiAlamat3 + potong1;
            spasiAlamat2 = hasil+"\n"+hasil2;
            storeAddress = spasiAlamat2;

        }else{

            int spasiForAlamat = 42-alamatLength;
            int totalAlamat = spasiForAlamat/2;
            for (int a = 0; a < totalAlamat; a++){
                spasiAlamat = spasiAlamat + " ";
            }
            spasiAlamat =  spasiAlamat+storeAddress;
            storeAddress = spasiAlamat;
        }
        long id = System.currentTimeMillis();
        // The date label is padded so the date falls near the right edge of the 42-column line.
        String body = "\n          SAMPLE PAYMENT COUNTER          \n" + storeName + "\n" + storeAddress + "\n" +
                "==========================================\n" +
                "Tanggal :                   "+simpledate+"\n"+
                "\n"+
                "         INQUIRY TAGIHAN LISTRIK\n";


        StringBuilder builder = new StringBuilder();

        builder.append(body + "\n");
        builder.append("No Pelanggan   : "+id_pelanggan +"\n");
        builder.append("Nama Pelanggan : "+nama_pelanggan +"\n");
        builder.append("Periode        : "+periode_pelanggan +"\n");
        builder.append("Tagihan        : Rp. "+tv_nominal +"\n");
        // The penalty line is added only when the flag is exactly "TRUE". Any other value just
        // writes a log line.
        if (penaltyFlag.equals("NULL") || !penaltyFlag.equals("TRUE")) {
            Log.d("TEST","TEST");
        }else {
            builder.append("Penalti        : Rp " + penaltyFormatted + "\n");
        }
        builder.append("Admin Bank     : Rp. "+tv_adminbank +"\n");
        builder.append("Total Bayar    : Rp. "+tv_totalbayar +"\n");
        builder.append("Status         : Belum Dibayar\n"+"\n");

            builder.append("     Nilai tagihan ini dapat berubah\n sewaktu-waktu sesuai kebijakan provider\n");


        // The finished text is turned into bytes by TextCipher.encrypt with these fixed byte
        // arguments. The result is then passed to PrinterCommandBuilder.build.
        byte[] encoded = TextCipher.encrypt(
                builder.toString(),
                (byte) 1,
                (byte) 48,
                (byte) 26,
                (byte) 0
        );
        // Copies the encoded bytes into a new array of the same length before it is wrapped over
        // its full range.
        byte[] data = new byte[encoded.length];
        System.arraycopy(encoded, 0, data, 0, encoded.length);
        data = PrinterCommandBuilder.build((byte) 68, data, 0, data.length);

        sendToPrinter(data);
    }

    /**
     * A successful print closes the Activity, so each inquiry prints once per visit. On a
     * PrinterException the screen stays open with a toast so the user can retry.
     */
    private void sendToPrinter(byte[] data) {
        try {
            printer.print(data);
            finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }
}
