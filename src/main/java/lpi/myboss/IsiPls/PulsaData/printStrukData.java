/*
 * Shows a finished data-voucher purchase and prints its receipt on a Bluetooth printer. onCreate
 * reads the transaction extras and turns the raw time and status code into display text. It lists
 * bonded devices in a spinner, wires the buttons to a BluetoothPrinter whose listener toggles the
 * UI, and registers one receiver for Bluetooth state, discovery and pairing broadcasts. The
 * devices list and the spinner share one index order, so a spinner position picks a device
 * directly. Once a printer connects, printReceipt builds and sends the receipt, and the activity
 * finishes on success. onPause cancels discovery and disconnects, and onDestroy releases the
 * receiver and the database helpers.
 */
package lpi.myboss.IsiPls.PulsaData;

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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

import app.util2.MerchantHelper;
import command.PrinterCommandBuilder;
import fd.PrinterException;
import app.util.TextCipher;

public class printStrukData extends Activity {
   String checkTimeFormatted;
    String checkTransactionStatus;
    String checkTransactionTime;
   String formattedTime;
   String nominal;
    String phoneNumber;
   String productName;
   String productCode ;
    String serialNumber;
    String statusCode;
   String statusText;
    String storeName;
    String storeAddress;
    String provider;
    String transactionStatus;
   String transactionTime;
    String traceCode;
    /**
     * Loaded from MerchantHelper by loadPrinterName; the value "TEST" means no automatic
     * selection.
     */
    String printerName;

   SQLiteDatabase database;
    DatabaseHelper dbHelper;
    private DataSyncHelper dataSyncHelper;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The spinner is rebuilt from this list in the same order, so spinner position i is
     * devices.get(i). Any change to the list must be followed by updateDeviceList.
     */
    private ArrayList<BluetoothDevice> devices;
    private Button connectButton;
   private Button enableButton;
    private Button printButton;
   private Spinner deviceSpinner;
    private ProgressDialog connectDialog;
   private ProgressDialog scanDialog;
    Toast toast;
   TextView nominalText;
   TextView phoneText;
   TextView serialView;
    TextView statusView;
   /**
    * Created only when a Bluetooth adapter exists, so it stays null on devices without Bluetooth.
    */
   private BluetoothPrinter bluetoothPrinter;

   /**
    * Starts with an empty device list so that updateDeviceList and the size checks work before any
    * device is added.
    */
   public printStrukData() {
        this.devices = new ArrayList();
        this.toast = null;
    }

    /**
     * Each rebuild resets the selection to the first entry, so a selection made before a discovery
     * update is lost.
     */
    private void updateDeviceList() {
       ArrayAdapter<String> adapter = new ArrayAdapter(this, R.layout.simple_spinner_item, getDeviceNames(this.devices));
       adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
       this.deviceSpinner.setAdapter(adapter);
       this.deviceSpinner.setSelection(0);
   }

    /**
     * Finds the spinner entry whose name equals printName, ignoring case, and pairs, connects or
     * disconnects that device as connectPrinter does. For example, a stored "rpp02" matches a
     * spinner entry "RPP02".
     */
    private void selectPrinter(String printName) {
       ArrayList<BluetoothDevice> arrayList = this.devices;
      if (arrayList == null || arrayList.size() == 0) {
           showToast("Tidak ada bluetooth printer");
         } else {

          Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));
          for (int i = 0; i < this.deviceSpinner.getCount(); i++) {
                if (deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(printName)) {
                    // Position i in the spinner is the same device as index i in devices.
                    BluetoothDevice device = (BluetoothDevice) this.devices.get(i);
                    this.deviceSpinner.setSelection(i);
                   // Pairing only starts the bond. The connect below still runs at once, and the
                   // bond-state receiver also connects when pairing ends if no printer is
                   // connected yet.
                   if (device.getBondState() == 10) {
                        try {
                            pairDevice(device);
                        } catch (Exception e) {
                            showToast("Failed to pair device");
                            return;
                       }
                   }
                   // This acts as a toggle: on an already connected printer, a match disconnects
                   // it instead of connecting.
                   try {
                        if (!this.bluetoothPrinter.isConnected()) {
                           this.bluetoothPrinter.connect(device);
                       } else {
                            this.bluetoothPrinter.disconnect();
                           onDisconnected();
                       }
                    } catch (PrinterException e2) {
                        e2.printStackTrace();
                   }
                   return;
              } else {
                    // Reached only when the last entry does not match; earlier matches return
                    // first.
                    if (i == deviceSpinner.getCount() - 1) {
                       showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                    }
                }
           }
        }
    }

    /**
     * Connects or disconnects, by current state, the device chosen in the spinner. It is used by
     * the Connect button and after pairing completes. An empty device list does nothing.
     */
    private void connectPrinter() {
       ArrayList<BluetoothDevice> arrayList = this.devices;
        if (arrayList != null && arrayList.size() != 0) {
            BluetoothDevice device = (BluetoothDevice) this.devices.get(this.deviceSpinner.getSelectedItemPosition());
            if (device.getBondState() == 10) {
                try {
                   pairDevice(device);
                } catch (Exception e) {
                   showToast("Failed to pair device");
                    return;
                }
           }
            try {
                // Connection results arrive through the PrinterListener set in onCreate, which
                // dismisses the dialog and updates the buttons.
                if (this.bluetoothPrinter.isConnected()) {
                    this.bluetoothPrinter.disconnect();
                    onDisconnected();
                } else {
                   this.bluetoothPrinter.connect(device);
                }
            } catch (PrinterException e2) {
               e2.printStackTrace();
            }
        }
    }

   /**
    * Any reflective failure is logged and rethrown, so callers stop with a "Failed to pair device"
    * toast.
    */
   private void pairDevice(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            // Starts pairing by reflective call of createBond on the device. The outcome arrives
            // later as ACTION_BOND_STATE_CHANGED.
            Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond").invoke(device);
       } catch (Exception e) {
           e.printStackTrace();
            throw e;
        }
   }

    /**
     * Null yields an empty array. A device without a name is listed by its address.
     */
    private String[] getDeviceNames(ArrayList<BluetoothDevice> devices) {
        if (devices == null) {
           return new String[0];
        }
        int size = devices.size();
       String[] names = new String[size];
        for (int i = 0; i < size; i++) {
           names[i] = ((BluetoothDevice) devices.get(i)).getName() != null ? ((BluetoothDevice) devices.get(i)).getName() : ((BluetoothDevice) devices.get(i)).getAddress();
        }
       return names;
    }

    /**
     * Runs at the end of onCreate, after the device list and printer exist, so selectPrinter can
     * match the stored name. The local printer string is used only for the log line.
     */
    private void loadPrinterName() {
       String printer = "TEST";
        this.printerName = MerchantHelper.getDatabaseString(this, "printer");
        if (this.printerName.equals("TEST")) {
            printer = printer + " " + this.printerName;
       } else {
           selectPrinter(this.printerName);
           printer = this.printerName;
        }
        Log.d("NMPRINT", printer);
    }

    /**
     * Builds the receipt text, centers the header lines, encodes it and sends it. storeName,
     * provider and storeAddress are padded into local copies, so the fields stay unpadded for a
     * later call.
     */
    private void printReceipt() {
       String marginLeft = "";
       String marginLeft2 = "";
        String marginLeft3 = "";
        // Example: a 20-character store name gets (42 - 20) / 2 = 11 leading spaces. A name of 42
        // or more characters gets none, because the loop bound is zero or negative.
        int lengthStoreName = this.storeName.length();
       int lengthStoreAdress = this.storeAddress.length();
       int lengthStoreProvider = this.provider.length();
        int k;
        // header lines are centered on a 42-column receipt
        for (k = 0; k < (42 - lengthStoreName) / 2; k++) {
            marginLeft3 = marginLeft3 + " ";
        }
       String storeName = marginLeft3 + this.storeName;
       for (k = 0; k < (42 - lengthStoreProvider) / 2; k++) {
            marginLeft2 = marginLeft2 + " ";
        }
       String provider = marginLeft2 + this.provider;
        String storeAddress;
        // Addresses over 42 characters are split at 42 and each part is centered on its own line.
        // A 50-character address gives a first line of 42 with no margin and a second of 8 with
        // (42 - 8) / 2 = 17 spaces. A remainder over 42 characters is not wrapped again and gets
        // no margin.
        if (this.storeAddress.length() > 42) {
           String storeAdress1 = this.storeAddress.substring(0, 42);
           String storeAdress2 = this.storeAddress.substring(42, lengthStoreAdress);
           int lengthStoreAdress1 = storeAdress1.length();
           int lengthStoreAdress2 = storeAdress2.length();
           String marginLeft4 = "";
           for (k = 0; k < (42 - lengthStoreAdress1) / 2; k++) {
                marginLeft4 = marginLeft4 + " ";
            }
            storeAdress1 = marginLeft4 + storeAdress1;

           for (k = 0; k < (42 - lengthStoreAdress2) / 2; k++) {
                marginLeft = marginLeft + " ";
            }
           storeAdress2 = marginLeft + storeAdress2;
           storeAddress = storeAdress1 + "\n" + storeAdress2;
       } else {
           for (k = 0; k < (42 - lengthStoreAdress) / 2; k++) {
               marginLeft = marginLeft + " ";
            }
           storeAddress = marginLeft + this.storeAddress;
       }
        System.currentTimeMillis();
        // Header block: a fixed shop banner, the centered name and address, a rule of 42 '='
        // characters matching the receipt width, the formatted transaction date, a title, and the
        // centered provider.
        String iklan1 = "\n\n          KIOS CONTOH NUSANTARA           \n" + storeName + "\n" + storeAddress + "\n==========================================\nTanggal :                   " + this.formattedTime + "\n\n           PEMBELIAN VOUCHER DATA\n" + provider + "\n";
        String iklan2 = iklan1 + "\n";
        String iklan3 = "No HP     : " + this.phoneNumber + "\n";
        String iklan4 = "Voucher   : " + this.nominal + "\n";
        // statusText and statusCode were set in onCreate, so the receipt shows the same status as
        // the screen, for example "SUKSES (000)".
        String status = "Status    : " + this.statusText + " (" + this.statusCode + ")\n";
        String sn2 = "SN No     : " + this.serialNumber + "\n";
        String info = "Info      : \n" + this.productName + "\n\n";

        // The full receipt text, ending with the keep-this-receipt footer, goes through
        // TextCipher.encrypt with four fixed byte arguments before it is wrapped in a printer
        // command.
        byte[] datates =  TextCipher.encrypt(iklan2 + iklan3 + iklan4 + status + sn2 + info + "             SIMPAN RESI INI\n     SEBAGAI BUKTI TRANSAKSI YANG SAH\n\n", (byte) 1, (byte) 48, (byte) 26, (byte) 0);
       // The encoded bytes are copied into a new array of the same length, and that array is what
       // gets wrapped.
       byte[] data = new byte[datates.length];
        System.arraycopy(datates, 0, data, 0, datates.length);
        // Wraps the whole byte array, from offset 0 to its full length, in a single printer
        // command.
        byte[] mergedcommand = PrinterCommandBuilder.build((byte) 68, data, 0, data.length);
        sendToPrinter(mergedcommand);
   }

    /**
     * A successful print closes the activity, which triggers the disconnect in onPause. On failure
     * the screen stays open so the user can retry.
     */
    private void sendToPrinter(byte[] commands) {
       try {
            this.bluetoothPrinter.print(commands);
            finish();
        } catch (PrinterException e) {
          e.printStackTrace();
          showToast("Failed to print");
        }
    }

   /**
    * While connected the spinner is locked, so the selected device cannot change under an open
    * connection. The Connect button becomes a Disconnect toggle.
    */
   private void onConnected() {
        showToast("Connected");
        this.connectButton.setText("Disconnect");
        this.printButton.setEnabled(true);
       this.deviceSpinner.setEnabled(false);
    }

   /**
    * Only the enable button shows while
    * Bluetooth is off.
    */
   private void onBluetoothDisabled() {
        showToast("Bluetooth disabled");
        this.enableButton.setVisibility(View.VISIBLE);
        this.connectButton.setVisibility(View.GONE);
       this.deviceSpinner.setVisibility(View.GONE);
    }

   /**
    * Reverses onConnected: printing is disabled until the next connection and the spinner is
    * unlocked.
    */
   private void onDisconnected() {
        showToast("Disconnected");
        this.connectButton.setText("Connect");
        this.printButton.setEnabled(false);
       this.deviceSpinner.setEnabled(true);
    }

   /**
    * Shows the connect controls and hides the enable button, the reverse of onBluetoothDisabled.
    */
   private void onBluetoothEnabled() {
        showToast("Bluetooth enabled");
        this.enableButton.setVisibility(View.GONE);
        this.connectButton.setVisibility(View.VISIBLE);
       this.deviceSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the application context. The first call builds the toast through the catch because
     * toast starts null. A toast still on screen is shown again with its old text rather than msg.
     */
    private void showToast(String msg) {
        try {
           if (this.toast.getView().isShown()) {
               Log.d("TOAST", "SEDANG MUNCUL");
           } else {
                Log.d("TOAST", "SEDANG TIDAK MUNCUL");
               this.toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
            }
       } catch (Exception e) {
            Log.d("TOAST", "ERROR MUNCUL");
           this.toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        }
        this.toast.show();
    }

   /**
    * Called when no adapter exists. In that case onCreate sets no button listeners and leaves
    * bluetoothPrinter null.
    */
   private void onBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");
       this.connectButton.setEnabled(false);
        this.printButton.setEnabled(false);
        this.deviceSpinner.setEnabled(false);
    }


    /**
     * Reads the transaction extras, derives the display fields, sets up Bluetooth UI and
     * listeners, registers the receiver, and finally tries to select the saved printer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       FirebaseAnalytics.getInstance(this);
       setContentView( R.layout.pls_printer);
        this.dbHelper = new DatabaseHelper(this);
        this.dataSyncHelper = new DataSyncHelper(this);
        // The sync helper is opened here and closed in onDestroy, together with dbHelper.
        dataSyncHelper.open();
        this.database = this.dbHelper.getReadableDatabase();
       this.storeName = getIntent().getStringExtra("nama_toko");
        this.storeAddress = getIntent().getStringExtra("alamat_toko");
       this.transactionTime = getIntent().getStringExtra("prabayar_transactiontime");
       this.checkTransactionTime = getIntent().getStringExtra("cek_transactiontime");
        this.provider = getIntent().getStringExtra("provider");
        this.phoneNumber = getIntent().getStringExtra("nohp");
        this.nominal = getIntent().getStringExtra("nominal");
       this.productCode = getIntent().getStringExtra("codeProduct");
       this.productName = getIntent().getStringExtra("namaProduct");
        this.checkTransactionStatus = getIntent().getStringExtra("cek_transactionstatus");
        this.serialNumber = getIntent().getStringExtra("cek_serialnumber");
       this.traceCode = getIntent().getStringExtra("prabayar_tracecode");
        this.transactionStatus = getIntent().getStringExtra("prabayar_transactionstatus");
        this.statusCode = getIntent().getStringExtra("cek_statuscode");
       this.connectButton = (Button) findViewById(R.id.btn_connect);
       this.enableButton = (Button) findViewById(R.id.btn_enable);
        this.printButton = (Button) findViewById(R.id.print_struk);
       this.deviceSpinner = (Spinner) findViewById(R.id.sp_device);
       this.phoneText = (TextView) findViewById(R.id.nohp);
        this.nominalText = (TextView) findViewById(R.id.nominal);
       this.statusView = (TextView) findViewById(R.id.status);
       this.serialView = (TextView) findViewById(R.id.snid);
       Date datamulai = null;
        Date datamulaicek = null;
        // Parses the compact transaction time, for example "240131154500", and formats it as
        // "dd.MM.yy HH:mm". A time that cannot be parsed leaves formattedTime empty.
        DateFormat originalFormat = new SimpleDateFormat("yyMMddHHmmSS");
        try {
            datamulai = originalFormat.parse(this.transactionTime);
       } catch (Exception e) {
          e.printStackTrace();
       }
       this.formattedTime = datamulai != null ? new SimpleDateFormat("dd.MM.yy HH:mm").format(datamulai) : "";
      Log.d("WKTTRANSAKSI", this.formattedTime);
        // The check time is shown only as hours and minutes after the serial number, and is empty
        // when it cannot be parsed.
        DateFormat originalFormatCek = new SimpleDateFormat("yyMMddHHmmSS");
        try {
           datamulaicek = originalFormatCek.parse(this.checkTransactionTime);
        } catch (Exception e) {
       e.printStackTrace();
      }
      this.checkTimeFormatted = datamulaicek != null ? new SimpleDateFormat("HH:mm").format(datamulaicek) : "";
        Log.d("WKTCEKTRANSAKSI", this.checkTimeFormatted);
        // "000" maps to SUKSES, "001" to "003" to PENDING, and any other code, such as "004", to
        // GAGAL.
        if (this.statusCode.equals("000")) {
           this.statusText = "SUKSES";
        } else if (this.statusCode.equals("001") || this.statusCode.equals("002") || this.statusCode.equals("003")) {
          this.statusText = "PENDING";
        } else {
           this.statusText = "GAGAL";
      }
       this.phoneText.setText(this.phoneNumber);
        this.nominalText.setText(this.nominal);
       this.statusView.setText(this.statusText + " (" + this.statusCode + ")");
       // A serial number of "0" is shown as "<empty>". Any other value is shown with the check
       // time appended.
       if (this.serialNumber.equals("0")) {
           this.serialView.setText("<empty>");
       } else {
          this.serialView.setText(this.serialNumber + " " + this.checkTimeFormatted);
        }
        // With no adapter, neither the dialogs, the printer nor the listeners are created. The
        // device list stays empty, so loadPrinterName stops at the "no printer" toast before
        // touching bluetoothPrinter.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
       if (this.bluetoothAdapter == null) {
           onBluetoothUnsupported();
        } else {
            if (this.bluetoothAdapter.isEnabled()) {
              onBluetoothEnabled();
                Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter.getBondedDevices();
                // Bonded devices are listed at once, so a known printer can be picked without
                // scanning.
                if (pairedDevices != null) {
                    this.devices.addAll(pairedDevices);
                    updateDeviceList();
                }
         } else {
                onBluetoothDisabled();
            }
            this.scanDialog = new ProgressDialog(this);
            this.scanDialog.setMessage("Scanning...");
            this.scanDialog.setCancelable(false);
            // The dialog is not cancelable, so this button
            // is the only way to close it, and it also stops discovery.
            this.scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   dialog.dismiss();
                    printStrukData.this.bluetoothAdapter.cancelDiscovery();
                }
            });
            this.connectDialog = new ProgressDialog(this);
            this.connectDialog.setMessage("Connecting...");
            this.connectDialog.setCancelable(false);
           // The listener calls keep the connecting dialog and the button states in step with the
           // printer connection; every ending path dismisses the dialog.
           this.bluetoothPrinter = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnected() {
                   printStrukData.this.connectDialog.dismiss();
                    printStrukData.this.onConnected();
                }

               @Override
               public void onStartConnecting() {
                   printStrukData.this.connectDialog.show();
                }

                @Override
                public void onDisconnected() {
                    printStrukData.this.onDisconnected();
                }

                @Override
                public void onConnectionCancelled() {
                   printStrukData.this.connectDialog.dismiss();
                }

                @Override
                public void onConnectionFailed(String msg) {
                   printStrukData.this.connectDialog.dismiss();
                   printStrukData.this.showToast("Gagal menyambungkan");
                }
            });
            // Opens the platform enable request. The result is seen through ACTION_STATE_CHANGED
            // in bluetoothReceiver, which switches the UI back.
            this.enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   printStrukData.this.startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 1000);
                }
            });
            this.connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    printStrukData.this.connectPrinter();
                }
            });
            this.printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    printStrukData.this.printReceipt();
                }
            });
        }
        // One receiver covers adapter state, discovery start, found devices, discovery end and
        // bond changes. A registration failure is only logged.
        try {
           IntentFilter filter = new IntentFilter();
          filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
          filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
          registerReceiver(this.bluetoothReceiver, filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Must come after the device list and bluetoothPrinter are set up, because selectPrinter
        // uses both.
        loadPrinterName();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    /**
     * Releases the receiver registered in onCreate and closes both database helpers before the
     * superclass teardown.
     */
    @Override
    public void onDestroy() {
       unregisterReceiver(this.bluetoothReceiver);
       this.dataSyncHelper.close();
       this.dbHelper.close();
       super.onDestroy();
    }

    /**
     * Scanning is started only here; its progress comes back through bluetoothReceiver, which
     * shows and hides scanDialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_scan && this.bluetoothAdapter != null) {
        this.bluetoothAdapter.startDiscovery();
        }
       return super.onOptionsItemSelected(item);
    }

    /**
     * Scan flow: DISCOVERY_STARTED replaces devices with a new list, ACTION_FOUND appends each
     * device, and each of these and DISCOVERY_FINISHED rebuilds the spinner from it.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int state;
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    printStrukData.this.onBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = printStrukData.this.bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        // The bonded set replaces the list rather than being added to it, so
                        // turning Bluetooth off and on again does not duplicate entries.
                        printStrukData.this.devices = new ArrayList<BluetoothDevice>(bondedDevices);
                        printStrukData.this.updateDeviceList();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    printStrukData.this.onBluetoothDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // A new, empty list clears results from any earlier scan before found devices are
                // appended.
                printStrukData.this.devices = new ArrayList();
                printStrukData.this.updateDeviceList();
                printStrukData.this.scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                printStrukData.this.scanDialog.dismiss();
                printStrukData.this.updateDeviceList();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
               // Found devices are appended in arrival order, keeping spinner positions aligned
               // with list indexes.
               BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                printStrukData.this.devices.add(device);
                printStrukData.this.updateDeviceList();
                printStrukData.this.showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                // When pairing finishes, the device selected in the spinner is connected, unless a
                // printer is already connected.
                if (state == BluetoothDevice.BOND_BONDED) {
                    printStrukData.this.showToast("Paired");
                    if (!printStrukData.this.bluetoothPrinter.isConnected()) {
                        printStrukData.this.connectPrinter();
                    }
                }
            }
        }
    };
    /**
     * Any pause, including the one caused by the enable request or by finish after printing,
     * cancels a running scan and drops the printer connection.
     */
    @Override
    public void onPause() {
      BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;
       if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            this.bluetoothAdapter.cancelDiscovery();
        }
       // Checked because bluetoothPrinter is never created on devices without a Bluetooth adapter.
       if (this.bluetoothPrinter != null) {
            try {
               this.bluetoothPrinter.disconnect();
            } catch (PrinterException e) {
               e.printStackTrace();
            }
        }
       super.onPause();
    }

}
