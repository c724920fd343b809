/*
 * Shows a postpaid bill inquiry passed in through the launching Intent and prints it as a receipt
 * on a Bluetooth printer. onCreate reads the bill fields from Intent extras, fills the summary
 * views and formats the transaction time. It then lists bonded devices in the spinner, builds the
 * printer with a listener that drives the connect dialog and buttons, registers bluetoothReceiver,
 * and tries the printer name saved in the merchant database. Connecting goes through
 * connectSelectedDevice or selectPrinterByName, which both pair an unbonded device first and then
 * toggle the connection. The print button picks one of two receipt layouts by biller name, and
 * sendToPrinter closes the activity once printing succeeds.
 */
package lpi.myboss.Tagihan.TelcoPasca.Matrix;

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

import app.util.TextCipher;
import app.util2.MerchantHelper;

import cf.NumberToWords;

import com.google.firebase.analytics.FirebaseAnalytics;

import fd.PrinterException;

import command.PrinterCommandBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

public class printTagihanMatrix extends Activity {
    private DataSyncHelper sessionHelper;
	SQLiteDatabase database;
	DatabaseHelper dbHelper;
	/**
	 * Raw bill and store values copied from Intent extras in onCreate; a field is null when its
	 * extra is absent. The amounts are shown and printed as given, after an "Rp. " prefix.
	 */
	String customerNumber, customerName, billingPeriod, billAmount, adminFee, totalPayment, transactionTime, expiredTime, storeName, storeAddress;
	String receiptNumber, operatorName, billerName, referenceNumber, printerName;
	/**
	 * Both are derived in onCreate from transactionTime, and each is an empty string when that
	 * value can't be parsed.
	 */
	String formattedTransactionTime, transactionDate;
	TextView customerIdView, customerNameView, periodView, billAmountView, adminFeeView, totalPaymentView, statusView;

	private Button printButton;
    private Button enableButton;
    private Button connectButton;
    private Spinner deviceSpinner;
    
    /**
     * Backs the spinner: updateDeviceSpinner builds the labels from this list in the same order,
     * so a spinner position is also an index here. The list is replaced when Bluetooth turns on
     * and when discovery starts.
     */
    private ArrayList<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;
    
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created only in onCreate when a Bluetooth adapter exists, so it stays null on devices
     * without one.
     */
    private BluetoothPrinter printer;
    
    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Used when no adapter exists; disabling these controls keeps the user from reaching the
     * connect and print paths, which use printer.
     */
    private void showBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");

        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }
    
    private void updateDeviceSpinner() {
        // Rebuilds the adapter on each call, so the spinner mirrors the current deviceList and the
        // selection goes back to the first entry.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, deviceNames(deviceList));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(adapter);
        deviceSpinner.setSelection(0);
    }
    
/**
 * Looks up a saved printer by its spinner label, compared case-insensitively, and pairs and
 * connects the first match. The not-available toast fires only when the last position misses, and
 * a match ends the loop, so at most one message or one connect attempt results. For example, with
 * labels [A, B] and the name b, position 1 matches and deviceList.get(1) is used. If the printer
 * is already connected, the call disconnects it instead.
 */
private void selectPrinterByName(String printername){
    	
    	String foundPrinter = "Tidak ada bluetooth printer";
    	BluetoothDevice device;
    	
    	// An empty list means no bonded or found device. Returning here also keeps the code below
    	// from using printer when no adapter exists.
    	if (this.deviceList == null || this.deviceList.size() == 0) {
	    	showToast(foundPrinter);
	    	return;
		}
    	
    	Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));
    	for(int i = 0; i<deviceSpinner.getCount(); i++){
    		
    	if(!deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(printername)){
    		
    		if(i==(deviceSpinner.getCount()-1)){
    			foundPrinter = "BlueTooth Printer tidak tersedia, silahkan pilih printer anda";
    			showToast(foundPrinter);
    		}
    		continue;
    	}
    		   // Index i is valid in deviceList because the spinner labels were built from it in
    		   // the same order.
    		   device = deviceList.get(i);
    		   deviceSpinner.setSelection(i);
    		   
    		   // pairDevice only starts bonding, and the code goes on to connect at once. The
    		   // bond-state broadcast later calls connectSelectedDevice if the printer still isn't
    		   // connected.
    		   if(device.getBondState() == BluetoothDevice.BOND_NONE){
		    	    	  foundPrinter = "Failed to pair device";
			    	    	  try {
								pairDevice(device);
							  } catch (Exception e) {
								showToast(foundPrinter);
								return;					  
							  } 	    		    	  
		    			  }
    		   
    		   try {
					if (!printer.isConnected()) {
						printer.connect(device);
						} 
					else {
						printer.disconnect();
						onPrinterDisconnected();
						}
					
					} catch (PrinterException e) {
					// A PrinterException is only logged, so the user sees no toast for a failed
					// connect here.
					e.printStackTrace();					
				}					
    		   
    		   break;
		}
    	
    }
    
    /**
     * Connect button handler, also called once bonding completes while disconnected. It connects
     * when disconnected and disconnects otherwise.
     */
    private void connectSelectedDevice() {
		
    	if (deviceList == null || deviceList.size() == 0) {
				return;
		}
    	
    	// Uses the spinner's selected position as the deviceList index, which relies on both
    	// holding the same order.
    	BluetoothDevice device = deviceList.get(deviceSpinner.getSelectedItemPosition());
    	
    	// An unbonded device is bonded first; if bonding can't be started, a toast is shown and
    	// the method returns before any connect.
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

    // createBond is invoked through reflection
    private void pairDevice(final BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
        	// Looks up createBond at run time and invokes it on the given device. The boolean it
        	// returns is not read, so only thrown exceptions count as a pairing failure here.
        	final Method method = Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond");        	
            method.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrows after logging so that callers can show their pairing-failure toast and skip
            // connecting.
            throw e;
        }
    }

    private String[] deviceNames(ArrayList<BluetoothDevice> devices) {
        if (devices == null)
            return new String[0];

        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            // Devices without a name are labelled by their hardware address instead.
            names[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }

        return names;
    }
    
    private void loadSavedPrinter() {
		printerName = "TEST";
		// The stored value under the key printer replaces the default. When it equals TEST, no
		// lookup is tried and only a log line is written.
		printerName = MerchantHelper.getDatabaseString(this, "printer");
		String message;
                
    	if(printerName.equals("TEST")){
    		message = "TEST " + printerName;
    		}
    	else{
    		// Runs at the end of onCreate, after the bonded devices fill the spinner, so the saved
    		// name can match one of them.
    		selectPrinterByName(printerName);
    		message = printerName;
    	}
    	
    	Log.d("NMPRINT", message);
	}
       
    /**
     * Builds the matrix-layout inquiry receipt as text for 42-column lines, then encodes and sends
     * it. It prints customer, period, amounts and an unpaid status, and leaves the penalty line
     * with no amount.
     */
    private void printMatrixReceipt(){
    			// Padded as local copies, so the fields stay as given for a later print.
    			String storeName = this.storeName, storeAddress = this.storeAddress;
    	
    			int spasi;    	
    			int panjang_storeName = storeName.length();
    			int panjang_storeAddress = storeAddress.length();
    			// Centres on 42 columns by prefixing half the free space, rounded down: a
    			// 20-character name gets (42-20)/2 = 11 spaces. A name longer than 42 gives a
    			// negative count, so the loop adds nothing.
    			spasi = (42 - panjang_storeName)/2;
    	    	String spasi_baru = "";
    			for (int i=0;i<spasi;i++){
    				spasi_baru = spasi_baru+" ";
    				}
    			storeName = spasi_baru + storeName;
    			
    			String spasi_baru2 ="";
    			
    				// An address over 42 characters is split at column 42 into two lines, each
    				// centred on its own. For a 50-character address, the first line gets 0 spaces
    				// and the 8-character rest gets (42-8)/2 = 17. Text past 84 characters stays
    				// on the second line without padding.
    				if(storeAddress.length()>42){
    					String alamat1 = storeAddress.substring(0, 42);
    					String alamat2 ="";
    					alamat2 = storeAddress.substring(42, panjang_storeAddress);
    					
    					int panjang_alamat1 = alamat1.length();
    					int panjang_alamat2 = alamat2.length();
    					
    					spasi= (42 - panjang_alamat1)/2;
    					spasi_baru2="";
    					for (int j=0;j<spasi;j++){
    						spasi_baru2 = spasi_baru2+" ";
    					}
    					alamat1 = spasi_baru2 + alamat1;
    					spasi_baru2 = "";
    					spasi= (42 - panjang_alamat2)/2;
    					for (int j=0;j<spasi;j++){
    						spasi_baru2 = spasi_baru2+" ";
    					}
    					alamat2 = spasi_baru2 + alamat2;    					
    					storeAddress = alamat1 + "\n"+ alamat2;
    				}else{
    					spasi = (42 - panjang_storeAddress)/2;
    					spasi_baru2 = "";
    					for (int i=0;i<spasi;i++){
    						spasi_baru2 = spasi_baru2+" ";
    					}
    					storeAddress = spasi_baru2 + storeAddress;
    				}
		
    			long ms = System.currentTimeMillis();
    			 
    			// transactionDate is empty when onCreate couldn't parse the time, so the date
    			// label then has nothing after it.
    			String struk = "\n"
    						 + "          SENTRA BAYAR NUSANTARA          " + "\n"
    						 + storeName + "\n"
    						 + storeAddress + "\n"
    						 + "==========================================" + "\n"
    						 + "Tanggal :                   " + transactionDate + "\n"
    						 + "\n"    						 
    						 + "          INQUIRY TAGIHAN MATRIX" + "\n";
    		    
    		    struk = struk+"\n";
    		    struk = struk + "No Pelanggan   : " + customerNumber + "\n";    		    
    		    struk = struk + "Nama Pelanggan : " + customerName + "\n";    		    
    		    struk = struk + "Periode        : " + billingPeriod + "\n";    		    
    		    struk = struk + "Tagihan        : Rp. " + billAmount + "\n";
    		    struk = struk + "Penalti        : Rp.  "+"\n";    		    
    		    struk = struk + "Admin Bank     : Rp. " + adminFee + "\n";    		    
    		    struk = struk + "Total Bayar    : Rp. " + totalPayment + "\n";    		    
    		    struk = struk + "Status         : " + "Belum Dibayar"+"\n"; 
    		    struk = struk + "\n";
    		    
    		    struk = struk + "     Nilai tagihan ini dapat berubah"+"\n";
    		    struk = struk + " sewaktu-waktu sesuai kebijakan provider"+"\n";
    		    
    		    // The text is encoded with fixed parameters and copied into a same-size array.
    		    // PrinterCommandBuilder then wraps the full range from offset 0 with the given
    		    // command byte.
    		    byte[] content = TextCipher.encrypt(struk, (byte) 0x01, (byte) 0x30, (byte) 26, (byte) 0x0);
    		    
    		    byte[] dataBytes = new byte[content.length];
    		    System.arraycopy(content, 0, dataBytes, 0, dataBytes.length);
    		    
    		    byte[] bulkData = PrinterCommandBuilder.build((byte) 0x44, dataBytes, 0, content.length);
    		    
    		    // On success, sendToPrinter also closes the activity.
    		    sendToPrinter(bulkData);

    }
    
    /**
     * Builds the general inquiry receipt, used for every biller name other than the one that
     * selects the matrix layout. Header centring and address splitting follow the same 42-column
     * rules as printMatrixReceipt. The body adds the receipt number, operator, an optional
     * reference and the total in words.
     */
    private void printBillReceipt(){
			// Padded as local copies, so the fields stay as given for a later print.
			String storeName = this.storeName, storeAddress = this.storeAddress;
		
			int spasi;			
			int panjang_storeName = storeName.length();
			int panjang_storeAddress = storeAddress.length();
    		spasi = (42 - panjang_storeName)/2;
    		String spasi_baru = "";
    		for (int i=0;i<spasi;i++){
    			spasi_baru = spasi_baru+" ";
    		}
    		storeName = spasi_baru + storeName;
    		
    		//Cek Address length
    		String spasi_baru2 = "";
    		
    		if(storeAddress.length()>42){
    			String alamat1 = storeAddress.substring(0, 42);
    			String alamat2 = "";
    			alamat2 = storeAddress.substring(42, panjang_storeAddress);
    			
    			int panjang_alamat1 = alamat1.length();
    			int panjang_alamat2 = alamat2.length();
    			
    			spasi= (42 - panjang_alamat1)/2;
    			spasi_baru2="";
    			for (int j=0;j<spasi;j++){
    				spasi_baru2 = spasi_baru2+" ";
    			}
    			alamat1 = spasi_baru2 + alamat1;
    			spasi_baru2 = "";
    			spasi= (42 - panjang_alamat2)/2;
    			for (int j=0;j<spasi;j++){
    				spasi_baru2 = spasi_baru2+" ";
    			}
    			alamat2 = spasi_baru2 + alamat2;
    			storeAddress = alamat1 + "\n"+ alamat2;
    			}else{
    				spasi = (42 - panjang_storeAddress)/2;
 
    				spasi_baru2 = "";
    				for (int i=0;i<spasi;i++){
    			    		spasi_baru2 = spasi_baru2+" ";
    			    	}
    			    	storeAddress = spasi_baru2 + storeAddress;
    			    }
    		
    		long ms = System.currentTimeMillis();
    		String struk = "\n"
    			    		+ "          SENTRA BAYAR NUSANTARA          " + "\n"
    			    		+ storeName + "\n"
    			    		+ storeAddress + "\n"
    			    		+ "==========================================" + "\n"
    			    		+ "Tanggal :                   " + transactionDate + "\n"
    			    		+ "\n"
    			    		+ "              INQUIRY TAGIHAN" + "\n";
    			    
    			    struk = struk+"\n";
    			    struk = struk + "TANGGAL         : " + formattedTransactionTime + "\n";
    			    struk = struk + "NO. RESI        : " + receiptNumber + "\n";
    			    struk = struk + "NAMA OPERATOR   : " + operatorName + "\n";
    			    struk = struk + "NOMOR TELEPON   : " + customerNumber + "\n";
    			    struk = struk + "NAMA            : " + customerName + "\n";
    			    // The reference line is left out when the value is the text NULL, a dash or
    			    // empty.
    			    if(!referenceNumber.equals("NULL") && !referenceNumber.equals("-") && referenceNumber.length() > 0){
    			    struk = struk + "NO. REF         : " + referenceNumber + "\n";
    			    }
    			    struk = struk + "JUMLAH TAGIHAN  : Rp. " + billAmount + "\n";
    			    struk = struk + "ADMIN           : Rp. " + adminFee + "\n";
    			    struk = struk + "TOTAL TAGIHAN   : Rp. " + totalPayment + "\n\n";
    			    struk = struk + "TERBILANG       :" + "\n";
    			    // Commas are stripped before parsing, so 1,250,000 becomes 1250000 for
    			    // NumberToWords. The total must hold only digits and commas and fit an int, or
    			    // parseInt throws NumberFormatException and nothing is sent.
    			    struk = struk + NumberToWords.toWords(Integer.parseInt(totalPayment.replaceAll(",",""))) + " RUPIAH" + "\n\n";
    			    struk = struk + "STATUS          : " + "BELUM DIBAYAR"+"\n\n";
    		    
    			    struk = struk +"     Nilai tagihan ini dapat berubah"+"\n";
    			    struk = struk +" sewaktu-waktu sesuai kebijakan provider"+"\n";
    		    
    			    byte[] content = TextCipher.encrypt(struk, (byte) 0x01, (byte) 0x30, (byte) 26, (byte) 0x0);
    		    
    			    byte[] dataBytes = new byte[content.length];
    			    System.arraycopy(content, 0, dataBytes, 0, dataBytes.length);
    		    
    			    byte[] bulkData = PrinterCommandBuilder.build((byte) 0x44, dataBytes, 0, content.length);
    		    
    			    sendToPrinter(bulkData);

    }
    
    /**
     * On success the activity finishes, so one print ends the screen. A PrinterException keeps the
     * screen open with a failure toast, so the user can try again.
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

    /**
     * Keeps the device list, spinner, dialogs and connection in step with the broadcasts
     * registered in onCreate: adapter on or off, discovery start and end, each found device, and
     * bond-state changes.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();

            //If BlueTooth is switched on or off
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) 
            {
                // ERROR is the default when the extra is missing; it matches neither branch, so
                // nothing changes.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) 
                {
                    onBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        deviceList = new ArrayList<BluetoothDevice>(bondedDevices);
                        updateDeviceSpinner();
                    }
                }
                else if (state == BluetoothAdapter.STATE_OFF) 
                {
                    onBluetoothDisabled();
                }
            }
            //if search for new devices began
            else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) 
            {
                // A discovery run replaces the list, so bonded devices loaded at start are
                // dropped. The spinner is rebuilt from it at once.
                deviceList = new ArrayList<BluetoothDevice>();
                updateDeviceSpinner();
                // The scan dialog can't be dismissed with back, so only its Cancel button or the
                // finish broadcast closes it.
                scanDialog.show();
            } 
            //if device search finished
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) 
            {
                scanDialog.dismiss();
                // Devices found by the scan already reached the spinner one by one.
                updateDeviceSpinner();
            } 
            //if new device found
            else if (BluetoothDevice.ACTION_FOUND.equals(action)) 
            {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Each found device is appended, so its spinner position matches its index here.
                deviceList.add(device);
                updateDeviceSpinner();
                showToast("Found device " + device.getName());
            }
            //if paired status changed
            else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) 
            {
                // Only the bonded state acts; other bond states are ignored.
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                if (state == BluetoothDevice.BOND_BONDED) 
                {
                    showToast("Paired");
                    // Once bonding finishes, the device currently selected in the spinner is
                    // connected, unless the printer is already connected.
                    if (!printer.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }
    };
    
    /**
     * Called from the listener's onConnected. Printing is enabled only while connected, and the
     * spinner is locked so the selection stays on the connected device.
     */
    private void onPrinterConnected() {
        showToast("Connected");

        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }
    
    /**
     * Leaves only the enable button visible until Bluetooth turns on.
     */
    private void onBluetoothDisabled() {
        showToast("Bluetooth disabled");

        enableButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    /**
     * Reverses onPrinterConnected: printing is turned off and a device can be chosen again.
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
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.tagihan_listrik_printer_inquiry);
        dbHelper = new DatabaseHelper(this);
        sessionHelper = new DataSyncHelper(this);
        // The session helper is opened here and closed in onDestroy, as is dbHelper.
        sessionHelper.open();
        database = dbHelper.getReadableDatabase();
        
        // Each extra fills the matching bill field; a missing extra leaves that field null.
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        transactionTime = getIntent().getStringExtra("inquiry_transactiontime");
        expiredTime = getIntent().getStringExtra("inquiry_expired");
        billAmount	= getIntent().getStringExtra("listrik_pasca_nominal");
        adminFee	= getIntent().getStringExtra("listrik_pasca_adminfee");
        totalPayment= getIntent().getStringExtra("new_total_bayar");
        customerName= getIntent().getStringExtra("listrik_pasca_accname");
        billingPeriod=getIntent().getStringExtra("listrik_pasca_billingperiod");        
        customerNumber= getIntent().getStringExtra("listrik_pasca_accnumber1");
        receiptNumber = getIntent().getStringExtra("listrik_pasca_noresi");
        operatorName = getIntent().getStringExtra("listrik_pasca_namaoperator");
        billerName = getIntent().getStringExtra("listrik_pasca_namabiller");
        referenceNumber = getIntent().getStringExtra("reference_telco");

        connectButton = (Button)findViewById(R.id.btn_connect);
        enableButton  = (Button)findViewById(R.id.btn_enable);
        printButton   = (Button)findViewById(R.id.print_struk);
        deviceSpinner = (Spinner)findViewById(R.id.sp_device);
        customerIdView= (TextView)findViewById(R.id.tv_id_pelanggan);
        customerNameView=(TextView)findViewById(R.id.tv_nama_pelanggan);
        periodView=     (TextView)findViewById(R.id.tv_periode_pelanggan);
        billAmountView= (TextView)findViewById(R.id.tv_tagihan_pelanggan);
        adminFeeView= (TextView)findViewById(R.id.tv_admin_pelanggan);
        totalPaymentView=(TextView)findViewById(R.id.tv_total_bayar);
        statusView=     (TextView)findViewById(R.id.tv_status);
        
        customerIdView.setText(customerNumber);
        customerNameView.setText(customerName);
        periodView.setText(billingPeriod);
        billAmountView.setText("Rp. " + billAmount);
        adminFeeView.setText("Rp. " + adminFee);
        totalPaymentView.setText("Rp. " + totalPayment);
        statusView.setText("INQUIRY");
        
        // transactionTime is read with the pattern yyMMddHHmmSS. A null or unparseable value is
        // caught and leaves wkt null.
        DateFormat df = new SimpleDateFormat("yyMMddHHmmSS");
        Date wkt = null;
		try {
			wkt = df.parse(transactionTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SimpleDateFormat f = new SimpleDateFormat("dd.MM.yy HH:mm");
		// Short form for the receipt header; empty when parsing failed.
		transactionDate = wkt != null ? f.format(wkt) : "";
		Log.d("WKTTRANSAKSI", transactionDate);
		
		SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:SS");
		// Longer form for the TANGGAL line of printBillReceipt; also empty when parsing failed.
		formattedTransactionTime = wkt != null ? formatDate.format(wkt) : "";
		
		// Tints the print button by multiplying its background with a fixed ARGB colour.
		printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        // With no adapter, only the disabled UI is set up; no dialogs, printer or button handlers
        // are created.
        if (bluetoothAdapter == null) {
            showBluetoothUnsupported();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                onBluetoothDisabled();
            } else {
                onBluetoothEnabled();
                
                //add bonded devices to the list and update the UI
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                
                if (devices != null) {
                    // Bonded devices fill the list here. Other printers appear only after a scan
                    // started from the options menu.
                    deviceList.addAll(devices);
                    updateDeviceSpinner();
                }
            }
            
          //the scan dialog that shows when searching new bluetooth devices
            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            scanDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Closes the dialog and stops the running scan.
                    bluetoothAdapter.cancelDiscovery();
                }
            });
            
            //the connect dialog that shows when connecting a bluetooth device
            connectDialog = new ProgressDialog(this);
            connectDialog.setMessage("Connecting...");
            connectDialog.setCancelable(false);
            
            //initializing the printer and the listener
            printer = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnectionFailed(String message) {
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
            
            //enable button clicked, ask the user to turn Bluetooth on
            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // When the user turns Bluetooth on, the STATE_ON broadcast updates the buttons
                    // and reloads the bonded devices.
                    startActivityForResult(intent, 1000);
                }
            });
            
          //connect button clicked, connect to or disconnect from the selected device
            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	connectSelectedDevice();                	
                }
            });
            
            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	//bills from the "jatis" biller use the matrix layout
                	if(billerName.equals("jatis")){
                		printMatrixReceipt();
                	}else{
                		printBillReceipt();
                	}
                	
                }
            });
            
        }
        //register for broadcasts on BluetoothAdapter state change
        //and search for new devices to connect
        try {
        	// Registered whether or not an adapter exists, so the unregister call in onDestroy has
        	// a matching registration.
        	IntentFilter filter = new IntentFilter();
        	filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        	filter.addAction(BluetoothDevice.ACTION_FOUND);
        	filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        	filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        	filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			registerReceiver(bluetoothReceiver,filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // Runs last, once the spinner holds the bonded devices and printer exists, because
        // selectPrinterByName uses both.
        loadSavedPrinter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate and closes both database helpers.
        unregisterReceiver(bluetoothReceiver);
        sessionHelper.close();
        dbHelper.close();

        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Scanning needs an adapter, so without one the menu item does nothing.
        if (itemId == R.id.action_scan && bluetoothAdapter != null) {
            // Found devices arrive through the receiver as ACTION_FOUND, and the spinner refreshes
            // on each one.
            bluetoothAdapter.startDiscovery();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Stops any scan and drops the printer connection whenever the screen leaves the
        // foreground, so printing after returning needs a new connect.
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
