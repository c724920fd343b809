/*
 * Reprints a copy of a bill payment receipt on a Bluetooth printer. The bill details come in as
 * intent extras, are shown in text views, and on Print are laid out as 42-character centred text,
 * encoded and sent to the printer. The devices list and the spinner are filled in the same order,
 * so a spinner position indexes devices. A broadcast receiver keeps both in step with the adapter
 * state, discovery and pairing. On start the stored printer name is auto-selected and connected; a
 * successful print finishes the activity, and onPause disconnects.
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
import java.util.ArrayList;
import java.util.Set;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

import command.PrinterCommandBuilder;
import app.util.TextCipher;
import app.util2.MerchantHelper;
import fd.PrinterException;

public class printCopyStrukTagihan extends Activity {

    private Button connectButton;
    private Button enableButton;
    private Button printButton;
    private Spinner deviceSpinner;
    /**
     * Created in onCreate only when a Bluetooth adapter exists; it stays null otherwise, which
     * onPause checks for.
     */
    private BluetoothPrinter printer;
    SQLiteDatabase database;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Same order as the spinner entries built by getDeviceNames, so spinner position i is
     * devices.get(i). onCreate appends bonded devices to it, and the receiver replaces it on
     * Bluetooth on and on discovery start.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList();
    /**
     * Shown and dismissed by the receiver's discovery broadcasts.
     */
    private ProgressDialog scanDialog;
    /**
     * Shown and dismissed by the printer listener's connection callbacks.
     */
    private ProgressDialog connectDialog;

    DatabaseHelper databaseHelper;
    private DataSyncHelper dataSync;
    String savedPrinter;

    String statusText;

    TextView customerIdView;
    TextView customerNameView;
    TextView periodView;
    TextView billView;
    TextView adminView;
    TextView totalView;
    TextView statusView;

    String storeName;
    String storeAddress;
    String transactionTime;
    String transactionStatus;
    String inquiryStatus;
    String customerNumber;
    String customerName;
    String adminFee;
    String totalPayment;
    String nominal;
    String productDisplay;
    String period;
    String tariff;

    /**
     * Rebuilds the adapter from the current devices and resets the selection to 0. Any earlier
     * choice is lost on each refresh, including each FOUND broadcast.
     */
    private void updateDeviceSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter(this,
                R.layout.simple_spinner_item, getDeviceNames(devices));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(adapter);
        deviceSpinner.setSelection(0);
    }

    /**
     * Selects the spinner entry whose name equals sprint, ignoring case, then pairs if needed and
     * toggles the connection. An empty device list only shows a toast.
     */
    private void selectPrinter(String sprint) {
        String text = "";
        if (devices != null && devices.size() != 0) {
            Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));
            for (int i=0; i<deviceSpinner.getCount(); i++) {
                // Non-matching entries are skipped. A match breaks out of the loop, so reaching
                // the last index without a match means no entry matched.
                if (!deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(sprint)) {
                    if (i == deviceSpinner.getCount()-1 ) {
                        showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                    }
                    continue;
                }
                else {
                    // Valid only because spinner entries and devices share the same indices.
                    BluetoothDevice device = devices.get(i);
                    deviceSpinner.setSelection(i);
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        try {
                            pairDevice(device);
                        } catch (Exception ex) {
                            // A pairing failure ends the loop before any connect attempt, and its
                            // message is shown below.
                            text = "Failed to pair device";
                            break;
                        }
                    }

                    try {
                        // Acts as a toggle: an already connected printer is disconnected instead
                        // of connected to this device.
                        if (!printer.isConnected()) {
                            printer.connect(device);
                        } else {
                            printer.disconnect();
                            onDisconnected();
                        }
                    } catch (PrinterException e1) {
                        e1.printStackTrace();

                    }
                    break;
                }

            }
        } else {
            text = "Tidak ada bluetooth printer";
        }
        if (text.length() != 0) {
            showToast(text);
        }
    }

    /**
     * Connect button handler and target of the receiver's pairing callback. It works on the
     * spinner's selected position. An empty device list does nothing, with no message.
     */
    private void connectSelectedDevice() {
        if (devices != null && devices.size() != 0) {
            BluetoothDevice device = devices.get(deviceSpinner.getSelectedItemPosition());
            // 10 is the value of BluetoothDevice.BOND_NONE, so this is the same unpaired check as
            // in selectPrinter.
            if (device.getBondState() == 10) {
                try {
                    pairDevice(device);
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
            } catch (PrinterException ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Calls createBond by reflection and logs and rethrows any failure, so callers can show a
     * toast. Bonding finishes asynchronously and is reported through BOND_STATE_CHANGED, which the
     * receiver answers with connectSelectedDevice.
     */
    private void pairDevice(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            Method m = Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond");
            m.invoke(device);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Names come out in list order, which keeps spinner positions aligned with devices indices.
     * A device whose getName() is null is listed by its address.
     */
    private String[] getDeviceNames(ArrayList<BluetoothDevice> devices) {
        String[] result = new String[0];
        // A null list yields an empty array and so an empty spinner.
        if (devices == null) {
            return result;
        } else {
            result = new String[devices.size()];

            for(int i = 0; i < result.length; ++i) {
                BluetoothDevice device = devices.get(i);
                String deviceName = device.getName();
                result[i] = deviceName != null ? deviceName : device.getAddress();
            }

            return result;
        }
    }

    /**
     * Reads the stored printer name through MerchantHelper. Only a name other than TEST leads to
     * selectPrinter; either way the name is logged. It must run after the printer and spinner are
     * set up, which onCreate ensures by calling it last.
     */
    private void loadSavedPrinter() {
        savedPrinter = "TEST";
        savedPrinter = MerchantHelper.getDatabaseString(this,"printer");
        String text = savedPrinter;
        if (savedPrinter.equals("TEST")) {
            text = "TEST " + savedPrinter;

        } else {
            selectPrinter(savedPrinter);
        }
        Log.d("NMPRINT", text);
    }

    private void printReceipt() {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress, productDisplay = this.productDisplay;
        // Every intent value measured here must be non-null, or length() throws.
        statusText = "STATUS TRANSAKSI : "+ transactionStatus + " ("+inquiryStatus+")";
        int storeNameLen = storeName.length();
        int storeAddrLen = storeAddress.length();
        int prodLen = productDisplay.length();
        int tstatusLen = statusText.length();

        // receipt paper width in characters; lines are centred on it
        int extLen = 42;

        // Padding is (42 - length) / 2 spaces, rounded down. A 30-character status gets 6 spaces
        // and a 31-character one gets 5. Text longer than 42 makes the count negative, so the loop
        // adds nothing.
        int prefixLen = (extLen - tstatusLen)/2;
        String prefix= "";
        for (int i=0;i<prefixLen;i++) {
            prefix=prefix+" ";
        }
        statusText = prefix + statusText;

        int prodPrefixLen = (extLen - prodLen)/2;
        String prodPrefix= "";
        for (int i=0;i<prodPrefixLen;i++) {
            prodPrefix=prodPrefix+" ";
        }
        productDisplay = prodPrefix + productDisplay;

        // The store name is centred the same way as the status line.
        int sTPrefixLen = (extLen - storeNameLen)/2;
        String sTName= "";
        for (int i=0;i<sTPrefixLen;i++) {
            sTName=sTName+" ";
        }
        String sNName = sTName + storeName;
        storeName = sNName;

        String sAName = "";
        String sAName1 = "";
        String sAName2 = "";
        // Only addresses longer than 42 characters are split into two lines. The second line is
        // not split again, so an address over 84 characters gives a second line wider than the
        // paper, with no padding.
        if (storeAddress.length() > extLen) {
            sAName1=storeAddress.substring(0, extLen);
            // Line two takes the text from index extLen to the end. For a 60-character address,
            // line one holds 42 characters with no padding, and line two holds 18 characters
            // padded with (42-18)/2 = 12 spaces.
            sAName2=storeAddress.substring(extLen, storeAddrLen);

            // sAName1 is exactly 42 characters here, so this padding is always zero.
            int sAPrefixLen1 = (extLen - sAName1.length())/2;
            String sAName11= "";
            for (int i=0;i<sAPrefixLen1;i++) {
                sAName11=sAName11+" ";
            }
            sAName1=sAName11+sAName1;

            int sAPrefixLen2 = (extLen - sAName2.length())/2;
            String sAName22= "";
            for (int i=0;i<sAPrefixLen2;i++) {
                sAName22=sAName22+" ";
            }
            sAName2=sAName22+sAName2;
            sAName = sAName1+"\n"+sAName2;
        }
        else {
            // A short address is centred on one line. For a 20-character address that is (42-20)/2
            // = 11 spaces.
            int sAPrefixLen = (extLen - storeAddrLen)/2;
            for (int i=0;i<sAPrefixLen;i++) {
                sAName=sAName+" ";
            }
            sAName=sAName+storeAddress;
        }
        storeAddress = sAName;

        long time = System.currentTimeMillis();
        // The header is built from the padded local copies, so the centred store name, address and
        // product line are used here.
        String header = "\n          SAMPLE PAYMENT COMPANY          \n"+
                storeName +"\n" + storeAddress +"\n"+
                "==========================================" +"\nTanggal :                   " + transactionTime +"\n" +
                "\n                  (COPY)"+
                "\n            PEMBAYARAN TAGIHAN"+
                "\n"+productDisplay+"\n";

        StringBuilder builder = new StringBuilder();
        builder.append(header+"\n");

        builder.append("No Pelanggan   : "+ customerNumber +"\n");
        builder.append("Nama Pelanggan : "+ customerName + "\n");

        // The tariff line prints only for values containing both "/" and "VA", such as
        // "R1/1300VA". A null tariff or a value like "R1" leaves the line out.
        if (tariff != null) {
            if (tariff.contains("/") && tariff.contains("VA"))
                builder.append("Tarif/Daya     : "+ tariff + "\n");
        }

        builder.append("Periode        : "+ period + "\n");
        builder.append("Tagihan        : Rp. "+ nominal +"\n");
        builder.append("Penalti        : Rp. " + " \n");
        builder.append("Admin Bank     : Rp. "+ adminFee +"\n");
        builder.append("Total Bayar    : Rp. "+ totalPayment + "\n\n");
        builder.append("             SIMPAN RESI INI\n     SEBAGAI BUKTI TRANSAKSI YANG SAH\n");
        builder.append(statusText +"\n");
        // The extra newline adds blank space after the last printed line.
        String bill = builder.toString() + "\n";
        // The whole receipt text is turned into bytes by TextCipher.encrypt with fixed byte
        // arguments.
        byte[] bill2 = TextCipher.encrypt(bill, (byte) 0x01, (byte) 0x30, (byte) 0x1A, (byte) 0x00);
        int j = bill2.length;
        byte[] send = new byte[j];
        System.arraycopy(bill2, 0, send, 0, bill2.length);
        // The copied bytes are wrapped by PrinterCommandBuilder.build with offset 0 and full
        // length j. The result is the byte array given to the printer.
        byte[] data = PrinterCommandBuilder.build((byte) 0x44, send, 0x00, j);

        this.sendToPrinter(data);
    }

    private void sendToPrinter(byte[] data) {
        try {
            printer.print(data);
            // finish() runs only after a successful print. A PrinterException is shown in a toast
            // and leaves the activity open with the Print button still enabled.
            finish();
        } catch (PrinterException ex) {
            ex.printStackTrace();
            showToast("Failed to print");
        }

    }
    /**
     * Print is enabled only while connected. The spinner is locked so the selection cannot drift
     * away from the connected device.
     */
    private void onConnected() {
        showToast("Connected");
        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Swaps the enable button in for the connect controls until the adapter reports STATE_ON.
     */
    private void onBluetoothDisabled() {
        showToast("Bluetooth disabled");
        enableButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    /**
     * Reverses onConnected, so Print is disabled again and another device can be chosen.
     */
    private void onDisconnected() {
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

    private void showToast(String message) {
        // The application context lets the toast outlive this activity
        // after finish().
        Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Disables the controls. onCreate then skips the printer and listener setup, so these buttons
     * have no handlers.
     */
    private void onBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");
        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Reads the bill extras and shows them, sets up Bluetooth state, the dialogs, the printer and
     * the button handlers, registers the receiver, and finally auto-selects the stored printer.
     * With no adapter, devices stays empty, so loadSavedPrinter can only reach selectPrinter's
     * no-printer toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(lpi.myboss.R.layout.tagihan_listrik_printer_inquiry);

        // Both helpers stay open for the activity's lifetime and are closed in onDestroy.
        databaseHelper = new DatabaseHelper(this);
        dataSync = new DataSyncHelper(this);
        dataSync.open();
        database = databaseHelper.getReadableDatabase();

        // A missing extra is null. It shows as "null" where it is concatenated below, and makes
        // printReceipt throw where its length is taken.
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        transactionStatus = getIntent().getStringExtra("status_transaksi");
        inquiryStatus = getIntent().getStringExtra("inquiry_transactionstatus");
        transactionTime = getIntent().getStringExtra("inquiry_transactiontime");
        nominal = getIntent().getStringExtra("listrik_pasca_nominal");
        adminFee = getIntent().getStringExtra("listrik_pasca_adminfee");
        totalPayment = getIntent().getStringExtra("new_total_bayar");
        customerName = getIntent().getStringExtra("listrik_pasca_accname");
        period = getIntent().getStringExtra("listrik_pasca_billingperiod");
        customerNumber = getIntent().getStringExtra("listrik_pasca_accnumber1");
        productDisplay = getIntent().getStringExtra("s_display_product");
        tariff = getIntent().getStringExtra("tarif_daya");

        connectButton = (Button)this.findViewById(R.id.btn_connect);
        enableButton = (Button)this.findViewById(R.id.btn_enable);
        printButton = (Button)this.findViewById(R.id.print_struk);
        deviceSpinner = (Spinner)this.findViewById(R.id.sp_device);

        customerIdView = (TextView)this.findViewById(R.id.tv_id_pelanggan);
        customerNameView = (TextView)this.findViewById(R.id.tv_nama_pelanggan);
        periodView = (TextView)this.findViewById(R.id.tv_periode_pelanggan);
        billView = (TextView)this.findViewById(R.id.tv_tagihan_pelanggan);
        adminView = (TextView)this.findViewById(R.id.tv_admin_pelanggan);
        totalView = (TextView)this.findViewById(R.id.tv_total_bayar);
        statusView = (TextView)this.findViewById(R.id.tv_status);

        customerIdView.setText(customerNumber);
        customerNameView.setText(customerName);
        periodView.setText(period);
        billView.setText("Rp. "+nominal);
        adminView.setText("Rp. "+adminFee);
        totalView.setText("Rp. "+totalPayment);
        statusView.setText(transactionStatus + " ("+inquiryStatus+")");

        printButton.getBackground().setColorFilter(-2422358, PorterDuff.Mode.MULTIPLY);
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (this.bluetoothAdapter == null) {
            this.onBluetoothUnsupported();
        } else {
            // Listeners and printer are still set up when Bluetooth is off, so the enable button
            // works. Bonded devices are listed here when the adapter is already on, and by the
            // receiver when it is turned on later.
            if (!this.bluetoothAdapter.isEnabled()) {
                this.onBluetoothDisabled();
            } else {
                this.onBluetoothEnabled();
                // Only bonded devices are listed at start; unpaired ones appear only after a scan
                // from the menu.
                Set<BluetoothDevice> bondedDevices = this.bluetoothAdapter.getBondedDevices();
                if (bondedDevices != null) {
                    this.devices.addAll(bondedDevices);
                    this.updateDeviceSpinner();
                }
            }

            this.scanDialog = new ProgressDialog(this);
            this.scanDialog.setMessage("Scanning...");
            this.scanDialog.setCancelable(false);
            // Cancelling the scan dialog also stops
            // discovery.
            this.scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    bluetoothAdapter.cancelDiscovery();
                }
            });
            this.connectDialog = new ProgressDialog(this);
            this.connectDialog.setMessage("Connecting...");
            this.connectDialog.setCancelable(false);
            // Each listener callback that ends a connection attempt dismisses connectDialog, which
            // onStartConnecting showed.
            this.printer = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnectionFailed(String message) {
                    connectDialog.dismiss();
                    showToast("Gagal menyambungkan");
                }

                @Override
                public void onConnected() {
                    connectDialog.dismiss();
                    // The qualified call reaches the activity's method. Unqualified, it would
                    // resolve to this listener's own onConnected and call itself.
                    printCopyStrukTagihan.this.onConnected();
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
                    printCopyStrukTagihan.this.onDisconnected();
                }
            });
            this.enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    // Turning Bluetooth on is picked up by the receiver's STATE_CHANGED branch,
                    // which updates the UI and lists bonded devices.
                    startActivityForResult(intent, 1000);
                }
            });
            this.connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectSelectedDevice();
                }
            });
            this.printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    printReceipt();
                }
            });
        }

        // A registration failure is only logged; the activity keeps running without Bluetooth
        // broadcasts.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            filter.addAction("android.bluetooth.device.action.FOUND");
            filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
            filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            this.registerReceiver(bluetoothReceiver, filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs last so that the printer, spinner and bonded devices already exist.
        loadSavedPrinter();
    }

    /**
     * Created as a field initializer, so it exists before onCreate registers it.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                // Integer.MIN_VALUE is the default when the extra is missing. It matches neither
                // STATE_ON nor STATE_OFF, so nothing changes.
                int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
                if (state == BluetoothAdapter.STATE_ON) {
                    onBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        // A fresh list replaces the old one rather than appending, so repeated
                        // STATE_ON broadcasts do not duplicate entries.
                        devices = new ArrayList<BluetoothDevice>(bondedDevices);
                        updateDeviceSpinner();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    onBluetoothDisabled();
                }
            } else if ("android.bluetooth.adapter.action.DISCOVERY_STARTED".equals(action)) {
                // A new scan replaces the list and drops the bonded devices added in onCreate. The
                // spinner is refreshed at once and again for each device found.
                devices = new ArrayList();
                updateDeviceSpinner();
                scanDialog.show();
            } else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
                scanDialog.dismiss();
                updateDeviceSpinner();
            } else if ("android.bluetooth.device.action.FOUND".equals(action)) {
                // Each found device is appended at the end, keeping it at the same index as its
                // new spinner entry.
                BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                devices.add(device);
                updateDeviceSpinner();
                showToast("Found device " + device.getName());
            } else if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action)) {
                int state = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", Integer.MIN_VALUE);
                // A finished pairing immediately triggers the connect toggle
                // for the selected device, unless a printer is already connected.
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    // This skips the connect toggle so that it does not disconnect a printer that
                    // is already connected.
                    if (!printer.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the scan action handled in onOptionsItemSelected.
        this.getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; the two database helpers opened there are
        // closed next.
        this.unregisterReceiver(bluetoothReceiver);
        this.dataSync.close();
        this.databaseHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Discovery runs asynchronously, and its results reach the spinner through the receiver's
        // discovery and FOUND branches.
        if (item.getItemId() == R.id.action_scan && this.bluetoothAdapter != null) {
            this.bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Discovery is cancelled and the printer disconnected whenever the activity leaves the
        // foreground, so a return requires reconnecting. This also runs after finish() following a
        // print.
        if (this.bluetoothAdapter != null && this.bluetoothAdapter.isDiscovering()) {
            this.bluetoothAdapter.cancelDiscovery();
        }

        // printer is null when the device has no Bluetooth adapter.
        if (this.printer != null) {
            try {
                this.printer.disconnect();
            } catch (PrinterException ex) {
                ex.printStackTrace();
            }
        }

        super.onPause();
    }

}
