/*
 * Shows a paid bill's details, passed in through the launching Intent, and prints them as a
 * 42-column receipt on a Bluetooth printer. onCreate fills the labels, formats the transaction
 * time, sets up the Bluetooth adapter, the BluetoothPrinter callbacks and the buttons, registers
 * bluetoothReceiver, and then tries to connect the printer whose name MerchantHelper has stored.
 * The devices list and the device spinner are shared state kept in step: every change to devices
 * is followed by populateDeviceSpinner, so spinner position i names devices.get(i), and both
 * connect methods rely on that. A successful connection enables printing through the listener's
 * onConnected. printReceipt builds and centres the text, passes it through TextCipher and
 * PrinterCommandBuilder, and hands the bytes to sendToPrinter, which closes the activity once the
 * print call succeeds.
 */
package lpi.myboss.Tagihan.Internet.TagihanInternet;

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

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;
import lpi.myboss.BluetoothPrinter.BluetoothPrinter;

import app.util2.MerchantHelper;
import app.util.TextCipher;
import command.PrinterCommandBuilder;
import fd.PrinterException;

public class printPembayaranInternet extends Activity {
	
	/**
	 * Request code for the system dialog that btnEnable opens to turn Bluetooth on.
	 */
	private static final int REQUEST_ENABLE_BT = 1000;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Candidate printers in the same order as the spinner items. The list is replaced on STATE_ON
     * and when discovery starts, and appended to on ACTION_FOUND.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    
    DatabaseHelper dbHelper;
    private DataSyncHelper session;
    SQLiteDatabase db;

    /**
     * Created only when the device has a Bluetooth adapter. Its listener shows and hides the
     * connect dialog and switches the print button and spinner on and off.
     */
    private BluetoothPrinter printer;

    private Button btnPrint;
    private Button btnConnect;
    private Button btnEnable;
    private Spinner spDevice;

    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;
    
    /**
     * Rebuilt and centred on each printReceipt call from paymentStatus and transactionStatus.
     */
    String statusLine;
    
    /**
     * Filled once from Intent extras in onCreate. An extra the caller leaves out stays null, and
     * printReceipt calls length() on storeName, storeAddress and providerName, so those three must
     * be supplied.
     */
    String 
    	storeName, 
    	storeAddress, 
    	
		transactionDateText, 
		paymentStatus,
		transactionStatus,
		transactionTime,
		expiredTime,
		
		nominal, 
		adminFee,
		totalPayment,
		
		customerName,
		billingPeriod,
		customerNumber,
		
		providerName,
		powerTariff;
    
    TextView 
    	tvCustomerId,
		tvCustomerName,
		tvPeriod,
		tvBill,
		tvAdminFee,
		tvTotal,
		tvStatus;
    
    // name of the saved printer
    String printerName = "TEST";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        
        setContentView(R.layout.tagihan_listrik_printer_inquiry);
        
        dbHelper = new DatabaseHelper(this);
        session = new DataSyncHelper(this);
        session.open();

        db = dbHelper.getReadableDatabase();
        
        // The on-screen labels and the printed receipt both read these same fields, so they always
        // show the same values.
        storeName = getIntent().getStringExtra("nama_toko");
		storeAddress = getIntent().getStringExtra("alamat_toko");
        
	    paymentStatus = getIntent().getStringExtra("status_transaksi");
		transactionStatus = getIntent().getStringExtra("inquiry_transactionstatus");
		transactionTime = getIntent().getStringExtra("inquiry_transactiontime");
		expiredTime = getIntent().getStringExtra("inquiry_expired");
		nominal = getIntent().getStringExtra("listrik_pasca_nominal");
		adminFee = getIntent().getStringExtra("listrik_pasca_adminfee");
		totalPayment = getIntent().getStringExtra("new_total_bayar");

		customerName = getIntent().getStringExtra("listrik_pasca_accname");
        billingPeriod = getIntent().getStringExtra("listrik_pasca_billingperiod");
        customerNumber = getIntent().getStringExtra("listrik_pasca_accnumber1");
		providerName = getIntent().getStringExtra("provider_name");
		powerTariff = getIntent().getStringExtra("tarif_daya");

        btnConnect = (Button) findViewById(R.id.btn_connect);
        btnEnable = (Button) findViewById(R.id.btn_enable);
        btnPrint = (Button) findViewById(R.id.print_struk);
        spDevice = (Spinner) findViewById(R.id.sp_device);
        
		tvCustomerId = (TextView) findViewById(R.id.tv_id_pelanggan);
		tvCustomerName = (TextView) findViewById(R.id.tv_nama_pelanggan);
		tvPeriod = (TextView) findViewById(R.id.tv_periode_pelanggan);
		tvBill = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
		tvAdminFee = (TextView) findViewById(R.id.tv_admin_pelanggan);
		tvTotal = (TextView) findViewById(R.id.tv_total_bayar);
		
		tvStatus = (TextView) findViewById(R.id.tv_status);
        
		tvCustomerId.setText(customerNumber);
		tvCustomerName.setText(customerName);
		tvPeriod.setText(billingPeriod);
		// No number formatting is applied here: the amounts are shown exactly as the extras carry
		// them, with "Rp. " prefixed here and again in printReceipt.
		tvBill.setText("Rp. " + nominal);
		tvAdminFee.setText("Rp. " + adminFee);
		tvTotal.setText("Rp. " + totalPayment);
		tvStatus.setText(paymentStatus + " (" + transactionStatus + ")");
		
		Log.d("tv_status", paymentStatus + " (" + transactionStatus + ")");
		
		//Make datetime from format yyMMddHHmmSS to dd.MM.yy HH:mm
		Date date = null;
		// Minute and the last two digits are read with "mm" and "SS". A transactionTime that is
		// missing or does not match this pattern leaves the date blank.
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmSS");
		try {
			date = formatter.parse(transactionTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A twelve-digit input comes out as day.month.year hour:minute, so the last two input
		// digits never reach the receipt.
		formatter = new SimpleDateFormat("dd.MM.yy HH:mm");
		transactionDateText = date != null ? formatter.format(date) : "";
		
		Log.d("WKTTRANSAKSI", transactionDateText);
		
        // Tints the print button's background by multiplying it with a fixed colour.
        btnPrint.getBackground().setColorFilter(0xffdb09aa, PorterDuff.Mode.MULTIPLY); 

        // check if bluetooth is supported
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter, none of the dialogs, the printer or the click listeners below are
        // created. Only the receiver registration and loadSavedPrinter still run.
        if (bluetoothAdapter == null) {
            onBluetoothUnsupported();

        } else {
            // check if bluetooth is enabled
            if (!bluetoothAdapter.isEnabled()) {
                // When Bluetooth is off at start, the list and spinner stay empty, so
                // loadSavedPrinter finds no devices and only shows its toast.
                onBluetoothDisabled();

            } else {
                onBluetoothEnabled();

                // populate the spinner of the bonded devices
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                if (pairedDevices != null) {
                    devices.addAll(pairedDevices);
                    populateDeviceSpinner();
                }
            }

            // initialize the scan dialog
            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            // setCancelable(false) blocks the back key, so this button is the only manual way to
            // close the scan dialog, and it also stops discovery.
            scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    bluetoothAdapter.cancelDiscovery();
                }
            });

            // initialize the connect dialog
            connectDialog = new ProgressDialog(this);
            connectDialog.setMessage("Connecting...");
            connectDialog.setCancelable(false);

            // initialize the printer
            printer = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnectionFailed(String errorMessage) {
                    // handle printing error
                    connectDialog.dismiss();
                    // A failed connection leaves the button text, print button and spinner state
                    // unchanged.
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

            
            // set click event listeners
            btnEnable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The dialog's result is not read here. Bluetooth turning on is picked up by
                    // bluetoothReceiver through ACTION_STATE_CHANGED with STATE_ON.
                    startActivityForResult(intent, REQUEST_ENABLE_BT);
                }
            });

            btnConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectSelectedPrinter();
                }
            });

            btnPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    printReceipt();
                }
            });

        }
        
        // register for bluetooth state change, device discovery, bond state change
        try {
            // The receiver is registered even when there is no adapter. onDestroy unregisters it.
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
        
        // connect the saved printer
        loadSavedPrinter();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate, then closes the session and the database
        // helper that onCreate opened.
        unregisterReceiver(bluetoothReceiver);
        session.close();
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Discovery only starts here. Results arrive through bluetoothReceiver, which clears the
        // list and shows scanDialog on start, adds each device found and hides the dialog when
        // discovery finishes.
        if (id == R.id.action_scan && bluetoothAdapter != null) {
            // start devices discovery
            bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause() {
        // Discovery is stopped and the printer disconnected on every pause, so after returning to
        // this screen the user must connect again before printing.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        if (printer != null) {
            // disconnect the printer
            try {
                printer.disconnect();
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }
            
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles five actions: Bluetooth on/off, discovery start and finish, a found device,
            // and a finished pairing. Any other action is ignored.
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    onBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        // The list is replaced rather than appended to, so devices found by an
                        // earlier scan drop out of the spinner.
                        devices = new ArrayList<BluetoothDevice>(bondedDevices);
                        populateDeviceSpinner();
                    }

                } else if (state == BluetoothAdapter.STATE_OFF) {
                    onBluetoothDisabled();
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // clear the previous result of devices discovery
                devices = new ArrayList<BluetoothDevice>();
                // Refreshing with the empty list clears the spinner before new results arrive.
                populateDeviceSpinner();

                // show the scan dialog
                scanDialog.show();

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // hide the scan dialog
                scanDialog.dismiss();

                // populate the devices spinner
                populateDeviceSpinner();

            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // collect the discovered device
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Found devices collect here. The spinner is refreshed at once.
                devices.add(device);
                // Each found device rebuilds the whole adapter and resets the selection to the
                // first item, so a choice made during a scan does not stick.
                populateDeviceSpinner();
                showToast("Found device " + device.getName());

            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                // Pairing finishes asynchronously after createBond. Unless already connected, this
                // broadcast then connects whatever device is selected in the spinner, which is not
                // necessarily the one that just bonded.
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");

                    // connect printer automatically
                    if (!printer.isConnected()) {
                        // connectSelectedPrinter toggles the connection, but this isConnected
                        // check means it only ever connects from here.
                        connectSelectedPrinter();
                    }
                }
            }
        }
    };

    /**
     * Rebuilds the adapter from devices on every call, which keeps spinner index i equal to
     * devices index i, and always selects position 0.
     */
    private void populateDeviceSpinner() {
        String[] items = toNameArray(devices);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spDevice.setAdapter(adapter);
        spDevice.setSelection(0);
    }

    /**
     * Serves the Connect/Disconnect button: when a printer is connected it disconnects, otherwise
     * it connects to the spinner's current choice. Does nothing when the list is empty.
     */
    private void connectSelectedPrinter() {
        if (devices == null || devices.size() == 0) {
            return;
        }

        // Correct only because the spinner positions match the devices indexes.
        BluetoothDevice device = devices.get(spDevice.getSelectedItemPosition());

        // pair the device first if it is not paired yet
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                pairDevice(device);
            } catch (Exception e) {
                showToast("Failed to pair device");
                return;
            }
        }

        try {
            if (printer.isConnected()) {
                // disconnect the selected device
                printer.disconnect();
                onPrinterDisconnected();
            } else {
                // connect to the selected paired device
                printer.connect(device);
            }
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Looks for the first spinner item equal to pName, ignoring case, and stops after handling it.
     * For example, items [A, B] with pName "b" selects position 1 and uses devices.get(1).
     */
    private void connectPrinterByName(String pName) {
        if (devices == null || devices.size() == 0) {
        	showToast("Tidak ada bluetooth printer");
            return;
        }
        
        Log.d("Printer_jml_p", String.valueOf(spDevice.getCount()));
        
        for (int i = 0; i<spDevice.getCount(); i++) {
        	
        	if (!spDevice.getItemAtPosition(i).toString().equalsIgnoreCase(pName)) {
        		// The not-available toast is shown only when the last item is checked and does not
        		// match, which means no item matched.
        		if (i == spDevice.getCount()-1)
        			showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
        		continue;
        	}

            BluetoothDevice device = devices.get(i);
            spDevice.setSelection(i);
            
            // pair the device first if it is not paired yet
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            	try {
            		pairDevice(device);
            	} catch (Exception e) {
            		showToast("Failed to pair device");
            		// A pairing failure ends the search without trying to connect.
            		break;
            	}

            }
            
            try {
            	// Same toggle as connectSelectedPrinter: if a printer is already connected,
            	// finding the saved name disconnects it instead.
            	if (printer.isConnected()) {
            		// disconnect the selected device
            		printer.disconnect();
            		onPrinterDisconnected();
            	} else {
            		// connect to the selected paired device
            		printer.connect(device);
            	}
            } catch (PrinterException e) {
            	e.printStackTrace();
            }
    		
            break;
        }
    }
    
    /**
     * Calls createBond on the given device through reflection. Any failure is logged and rethrown
     * so that callers can show their pair-failure toast and stop.
     */
    private void pairDevice(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            Method m = Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond");
            m.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * A null list gives an empty array. Otherwise there is one label per device in list order,
     * which keeps spinner positions aligned with devices.
     */
    private String[] toNameArray(ArrayList<BluetoothDevice> devices) {
        String[] names = new String[0];
        if (devices == null) return names;

        int size = devices.size();
        names = new String[size];
        // A device that reports no name is listed by its address.
        for (int i = 0; i < size; i++)
            names[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();

        return names;
    }
    
    //get Current Printer
    private void loadSavedPrinter() {
    	printerName = "TEST";
    	// The value read here replaces the TEST default set on the line above. A stored value
    	// equal to TEST means no connection is attempted, only a log line.
    	printerName=MerchantHelper.getDatabaseString(this, "printer");

    	String logText;
    	if(printerName.equals("TEST")){
    		logText = "TEST "+printerName;
    	} else {
    		connectPrinterByName(printerName);
    		logText = printerName;
    	}
    	Log.d("NMPRINT", logText);
    }
    
    /**
     * Builds the receipt as one string for 42-character lines. Each header field gets (42 -
     * length) / 2 leading spaces, which centres it. A field longer than 42 gives a negative count,
     * so the loop never runs and the text is left unpadded.
     */
    private void printReceipt() {
    	// Padded as local copies, so the fields stay as given for a later print.
    	String storeName = this.storeName, storeAddress = this.storeAddress, providerName = this.providerName;
    	statusLine = "STATUS TRANSAKSI : "+paymentStatus+" ("+transactionStatus+")";
    	
    	// Cetak Lebar 42 karakter
    	int storeNameLength = storeName.length();
    	int storeAddressLength = storeAddress.length();
    	int providerNameLength = providerName.length();
    	
    	// -----------------Menentukan Indentasi STATUS TRANSAKSI Center / left aligment----------------
    	int lebarStatusLine = statusLine.length();
    	// For example, a 30-character status line gives sisaStruk 12 and leftShift 6, so six
    	// spaces go before it. Integer division drops the half space for odd remainders: 31
    	// characters gives 5.
    	int sisaStruk = (42 - lebarStatusLine);
    	int leftShift = sisaStruk / 2;
    	String leftShiftString = "";
    	for (int i = 0; i < leftShift; i++) {
    	    leftShiftString = leftShiftString + " ";
    	}
    	statusLine = leftShiftString+statusLine;
    	
    	//------------------- Menentukan Indentasi NAMA PROVIDER ORDER Center / left aligment---------------
    	sisaStruk = (42 - providerNameLength);
    	leftShift = sisaStruk / 2;
    	leftShiftString = "";
    	for (int i = 0; i < leftShift; i++) {
    	    leftShiftString = leftShiftString + " ";
    	}
    	providerName = leftShiftString+providerName;
    	
    	//-------------------Menentukan Indentasi NAMA TOKO Center / left aligment-----------------------------
    	sisaStruk = (42 - storeNameLength);
    	leftShift = sisaStruk / 2;
    	leftShiftString = "";
    	for (int i = 0; i < leftShift; i++) {
    	    leftShiftString = leftShiftString + " ";
    	}
    	storeName = leftShiftString+storeName;
    	
    	//-------------------Menentukan Indentasi ALAMAT TOKO Center / left aligment---------------------------
    	String align1 = "";
    	String align2 = "";
		// An address over 42 characters is split once at index 42, and each part is centred. For
		// example, 50 characters gives a full 42-character first line with no padding and an
		// 8-character second line with (42 - 8) / 2 = 17 spaces. A remainder over 42 characters is
		// not split again and gets no padding.
		if(storeAddress.length()>42){
    		String substring1 = storeAddress.substring(0, 42);
    	    String substring2 = storeAddress.substring(42, storeAddressLength);
    	    
    	    int a1Len = substring1.length();
    	    int a2Len = substring2.length();
    	    
    	    //----------------------Aligment Center Substring 1----------------
    	    int leftShift1 = (42 - a1Len) / 2;
        	String leftShiftString1 = "";
        	for (int i = 0; i < leftShift1; i++) {
        	    leftShiftString1 = leftShiftString1 + " ";
        	}
        	align1 = leftShiftString1+substring1;
        	
        	//----------------------Aligment Center Substring 2 ----------------
        	int leftShift2 = (42 - a2Len) / 2;
        	String leftShiftString2 = "";
        	for (int i = 0; i < leftShift2; i++) {
        	    leftShiftString2 = leftShiftString2 + " ";
        	}
        	align2 = leftShiftString2+substring2;
    	    
        	// The two address lines are joined here. storeAddressLine then adds the newline that
        	// ends the second one.
        	storeAddress =align1+"\n"+align2;
    	} else {
    		sisaStruk = (42 - storeAddressLength);
    		leftShift = sisaStruk / 2;
        	leftShiftString = "";
        	for (int i = 0; i < leftShift; i++) {
        		leftShiftString = leftShiftString + " ";
        	}
        	storeAddress = leftShiftString+storeAddress;
    	}
    	
    	System.currentTimeMillis();
    	
    	String firstLine = "\n";
		// Padded by hand to exactly 42 characters, so it sits centred without the computed
		// padding.
		String headerLine = "          EXAMPLE PAYMENTS STORE          \n";
		String storeNameLine = storeName+"\n";
		String storeAddressLine = storeAddress+"\n";
		String separatorLine = "==========================================\n";
		// The label and the formatted date print on one line. When parsing failed, the date part
		// is empty and only the label appears.
		String dateLabel = "Tanggal :                   ";
		String dateLine = transactionDateText+"\n\n";
		String titleLine = "            PEMBAYARAN TAGIHAN\n";
		
		String providerLine = providerName+"\n"; //Provider Name
		
		String blankLine = "\n";
		String customerNumberLine = "No Pelanggan   : "+customerNumber+"\n";
		String customerNameLine = "Nama Pelanggan : "+customerName+"\n";
		String periodLine = "Periode        : "+billingPeriod+"\n";
		String billLine = "Tagihan        : Rp. "+nominal+"\n";
		// The penalty line always prints the label and currency with no amount.
		String penaltyLine = "Penalti        : Rp.  \n";
		String adminFeeLine = "Admin Bank     : Rp. "+adminFee+"\n";
		String totalLine = "Total Bayar    : Rp. "+totalPayment+"\n\n";
		
		String statusText = statusLine+"\n\n";
		String keepReceiptLine = "             SIMPAN RESI INI\n";
		String validProofLine = "     SEBAGAI BUKTI TRANSAKSI YANG SAH\n";
		
		// On paper, the order is: header, store name and address, separator, date, title,
		// provider, customer and amount lines, the keep-receipt note, and finally the centred
		// status.
		String strCmd = firstLine+headerLine+storeNameLine+storeAddressLine+separatorLine+dateLabel+dateLine+titleLine+providerLine+blankLine+customerNumberLine+customerNameLine+periodLine+billLine+penaltyLine+adminFeeLine+totalLine+keepReceiptLine+validProofLine+statusText;
		
		// encrypt text
        byte[] encryptedBytes = TextCipher.encrypt(strCmd, (byte) 1, (byte) 48, (byte) 26, (byte) 0);
        // strdestmassage holds a byte-for-byte copy of encryptedBytes with the same length.
        byte[] strdestmassage = new byte[encryptedBytes.length]; 
		System.arraycopy(encryptedBytes, 0, strdestmassage, 0, encryptedBytes.length);
		
		// Frames the whole byte range, from offset 0 to the full length, with a fixed leading
		// byte.
		byte[] command = PrinterCommandBuilder.build((byte) 68, strdestmassage, 0, strdestmassage.length);
		sendToPrinter(command);
    }

    /**
     * A successful print closes the activity, so each launch prints once. A PrinterException keeps
     * the screen open with a toast so the user can try again.
     */
    private void sendToPrinter(byte[] command) {
        try {
            printer.print(command);
            this.finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }
    
    /**
     * Reached from the listener's onConnected. Printing is allowed only while connected, and the
     * spinner is locked so the selection cannot change while the connection is open.
     */
    private void onPrinterConnected() {
        showToast("Connected");
        btnConnect.setText("Disconnect");
        btnPrint.setEnabled(true);
        spDevice.setEnabled(false);
    }

    /**
     * Reverses onPrinterConnected: printing is blocked and another device can be chosen.
     */
    private void onPrinterDisconnected() {
        showToast("Disconnected");
        btnConnect.setText("Connect");
        btnPrint.setEnabled(false);
        spDevice.setEnabled(true);
    }

    /**
     * Only disables the controls. In this case no click listeners are attached in onCreate.
     */
    private void onBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");
        btnConnect.setEnabled(false);
        btnPrint.setEnabled(false);
        spDevice.setEnabled(false);
    }

    /**
     * Hides the enable button and shows the connect button and spinner. onBluetoothDisabled does
     * the reverse.
     */
    private void onBluetoothEnabled() {
        showToast("Bluetooth enabled");
        btnEnable.setVisibility(View.GONE);
        btnConnect.setVisibility(View.VISIBLE);
        spDevice.setVisibility(View.VISIBLE);
    }
    
    private void onBluetoothDisabled() {
        showToast("Bluetooth disabled");
        btnEnable.setVisibility(View.VISIBLE);
        btnConnect.setVisibility(View.GONE);
        spDevice.setVisibility(View.GONE);
    }

    private void showToast(String message) {
        Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

}
