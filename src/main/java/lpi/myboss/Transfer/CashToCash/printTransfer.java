/*
 * Shows the details of a cash-to-cash transfer passed in through intent extras and prints them as
 * a receipt on a Bluetooth printer. onCreate reads the extras into fields, fills the text views,
 * writes a QR image to external storage, and sets up the adapter, dialogs and buttons. It then
 * registers a receiver for adapter, discovery and bond events, and last calls loadPrinter, so the
 * spinner already holds the bonded devices it matches. The devices list is shared state: the
 * receiver replaces or grows it, updateDeviceList mirrors it into the spinner in the same order,
 * and the connect paths index it by spinner position. BluetoothPrinter's listener callbacks drive
 * the connected and disconnected UI states.
 */
package lpi.myboss.Transfer.CashToCash;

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
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import command.PrinterCommandBuilder;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import fd.PrinterException;

import app.util2.MerchantHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Set;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

import app.transfer.QrCodeEncoder;

import app.util.DateFormatter;
import app.util.TextCipher;
import app.util.TextPadding;

public class printTransfer extends Activity {
	
	/**
	 * Request code for the system enable-Bluetooth prompt; the switch to the enabled UI comes from
	 * the ACTION_STATE_CHANGED broadcast handled by receiver.
	 */
	private static final int REQUEST_ENABLE_BT = 1000;
	private static final String TAG = "Printer_jml_p";
	// LOCAL VARIABLE
	private ProgressDialog scanDialog;
	private ProgressDialog connectDialog;
	/**
	 * Position i here is row i of deviceSpinner, because updateDeviceList builds the spinner from
	 * this list in order; selectPrinter and connectSelectedDevice depend on that match.
	 */
	private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	
	// BLUETOOTH PRINTER
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Created only when the device has a Bluetooth adapter, so onPause checks it for null.
	 */
	private BluetoothPrinter bluetoothPrinter;

	// UI
	private Button enableButton;
	private Button connectButton;
	private Button printButton;
	private Button shareButton;
	private Spinner deviceSpinner;
	
	private DataSyncHelper dataSyncHelper;
	
    // -- SQLITE
    SQLiteDatabase 		database;
    DatabaseHelper 		databaseHelper;
    /**
     * Name of the saved printer, read from the merchant database by loadPrinter and compared with
     * the spinner labels in selectPrinter.
     */
    String printerName;
    
    MerchantHelper merchantHelper;
	
	String shopName;
	String shopAddress;
	String merchantId;
	String senderName;
	String senderPhone;
	String nominal;
	String receiverName;
	String receiverPhone;
	String transactionType;
	
	// TRANSFER
	TextView textSenderName;
	TextView textSenderPhone;
	TextView textNominal;
	TextView textReceiverName;
	TextView textReceiverPhone;
	String transactionDate;
	
//  PARAMETER SHARE 
	String shareText;
	
	/**
	 * Fixed text that generateTokenQr encodes into the QR image.
	 */
	String qrContent = "9090901";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.transfer_printer);
        
        // Initialize Data Sync Helper
        databaseHelper = new DatabaseHelper(this);
        dataSyncHelper = new DataSyncHelper(this);
        // Opened here and closed in onDestroy.
        dataSyncHelper.open();		

        // Comes from databaseHelper, which onDestroy closes.
        database = databaseHelper.getReadableDatabase();		
		merchantHelper = new MerchantHelper(this);
        // A key missing from the intent gives null, which string concatenation in the receipt and
        // share text turns into the word null.
        shopName = getIntent().getStringExtra("nama_toko");
        shopAddress = getIntent().getStringExtra("alamat_toko");
        merchantId = getIntent().getStringExtra("merchantId");
        senderName = getIntent().getStringExtra("namaPengirim");
        senderPhone = getIntent().getStringExtra("noHpPengirim");
        nominal = getIntent().getStringExtra("nominal");
        receiverName = getIntent().getStringExtra("namaPenerima");
        receiverPhone = getIntent().getStringExtra("noHpPenerima");
        transactionType = getIntent().getStringExtra("typeTransactionId");   

        // Runs before any view is bound; it needs only the window size and qrContent.
        generateTokenQr();	

        connectButton = (Button) findViewById(R.id.btn_connect);
        enableButton = (Button) findViewById(R.id.btn_enable);
        printButton = (Button) findViewById(R.id.print_struk);
        shareButton = (Button) findViewById(R.id.share);
        deviceSpinner = (Spinner) findViewById(R.id.sp_device);
                
        // DATA TRANSFER
    	textSenderName = (TextView) findViewById(R.id.tvNamaPengirim);
    	textSenderPhone = (TextView) findViewById(R.id.tvNoHpPengirim);
    	textNominal = (TextView) findViewById(R.id.tvNominal);
    	
    	textReceiverName = (TextView) findViewById(R.id.tvNamaPenerima);
    	textReceiverPhone = (TextView) findViewById(R.id.tvNoHpPenerima);
        
    	textSenderName.setText(senderName);
    	textSenderPhone.setText(senderPhone);
    	textNominal.setText(nominal);
    	textReceiverName.setText(receiverName);
    	textReceiverPhone.setText(receiverPhone);
    	
		DateFormat transactionDateFormat = new SimpleDateFormat("yyMMddHHmmSS");
		try {
			transactionDateFormat.parse(transactionDate );
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		final SimpleDateFormat printFormat = new SimpleDateFormat("dd.MM.yy HH:mm");

        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        shareButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter, the dialogs, bluetoothPrinter and every click listener stay unset,
        // and only the buttons and spinner are disabled.
        if (bluetoothAdapter == null) {
            showBluetoothUnsupported();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                onBluetoothDisabled();
            } else {
                onBluetoothEnabled();

                // Bonded devices are listed here only if Bluetooth is already on; otherwise the
                // receiver lists them when STATE_ON arrives.
                Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                if (bondedDevices != null) {
                    devices.addAll(bondedDevices);
                    updateDeviceList();
                }
            }

            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            // Cancel stops discovery; the ACTION_DISCOVERY_FINISHED broadcast then dismisses the
            // dialog again and rebuilds the spinner.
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
            // bluetoothPrinterListener is a field initialised when the activity is constructed, so
            // it is already set when onCreate runs.
            bluetoothPrinter = new BluetoothPrinter(bluetoothPrinterListener);

            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, REQUEST_ENABLE_BT);
                }
            });

            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same button connects or disconnects, depending on whether the printer is
                    // connected.
                    connectSelectedDevice();
                }
            });

            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {  
                	printReceipt();
                }
            });
            
            shareButton.setOnClickListener(new View.OnClickListener() {
            	
                @Override
                public void onClick(View v) {
		    
	            	   // The text is rebuilt from the current fields on every click, with the
	            	   // token fixed to a dash.
	            	   shareText = "Elektronik Struk " + shopName +        		   
	                	               "\nTransaksi " +
	                	               "TRANSFER" +
	                	               " " + senderName + " " + senderPhone + " Rp."
	                	               + nominal + " kepada " 
	                	               + receiverName + " " + receiverPhone + 
	                	               
	                	               "\nToken " + "-"; 
                }
            });
        }

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            // Paired with unregisterReceiver in onDestroy; registration happens whether or not an
            // adapter exists.
            registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // PRINTER
        loadPrinter();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The receiver is removed before the helpers close, so no broadcast can reach
        // half-released state.
        unregisterReceiver(receiver);
        dataSyncHelper.close();
        databaseHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_scan:
                // Results come back through receiver: DISCOVERY_STARTED empties the list, and each
                // ACTION_FOUND adds a row.
                if (bluetoothAdapter != null) bluetoothAdapter.startDiscovery();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Leaving the foreground stops any scan and drops the printer connection, so the user has
        // to connect again on return.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        if (bluetoothPrinter != null) {
            try {
                bluetoothPrinter.disconnect();
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }

        super.onPause();
    }
    
    private void showBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");

        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    private void updateDeviceList() {
        // Labels come from deviceNames in list order, keeping spinner rows aligned with devices.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, deviceNames(devices));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        deviceSpinner.setAdapter(adapter);
        // Each rebuild, including one per found device, resets the choice to the first row.
        deviceSpinner.setSelection(0);
    }
    
    private void loadPrinter() {
    	
		String printerType;
		printerName = "TEST";
    	// The stored value TEST only gets logged; any other name is passed to selectPrinter for
    	// automatic selection and connection.
    	printerName = MerchantHelper.getDatabaseString(printTransfer.this, "printer");
    	
    	if (printerName.equals("TEST")) {
    		printerType = "TEST " + printerName;
    	} else {
    		printerType = printerName;
    		selectPrinter(printerName);
    	}
		    	
        final String PRINTERTYPE = "NMPRINT";
        Log.d(PRINTERTYPE, printerType );
    	
    }
    
    /**
     * Scans the spinner labels for one equal to printerName, ignoring case, and handles the first
     * match like a Connect tap: it selects that row, pairs the device if it is unbonded, then
     * toggles the connection. For example, with rows Phone and PrinterA and a stored name of
     * printera, row 0 fails and is not last, and row 1 matches, so devices.get(1) is connected. If
     * nothing matches, the check on the last row shows a toast.
     */
    private void selectPrinter(String printerName) {
    
    BluetoothDevice selectedDevice;
    ArrayList<BluetoothDevice> printerDevices = null;	
	int deviceCount;
	int i;
	
	printerDevices = devices;
	
	if (printerDevices == null || printerDevices.size() == 0) {
	    showToast("Tidak ada bluetooth printer");
	    } 
	else 	{
			deviceCount = deviceSpinner.getCount();
			Log.d(TAG, String.valueOf (deviceCount));
			// The loop runs over spinner rows but reads devices, which relies on both having the
			// same order and length.
			for (i = 0; i < deviceSpinner.getCount(); i++) {
				
				String modelName = deviceSpinner.getItemAtPosition(i).toString();
				
				if (modelName.equalsIgnoreCase(printerName)){
					selectedDevice = printerDevices.get(i);
					deviceSpinner.setSelection(i);
					// createBond only starts pairing, and a connect is tried straight away; the
					// BOND_BONDED broadcast later calls connectSelectedDevice again if the printer
					// is still not connected.
					if (selectedDevice.getBondState() == BluetoothDevice.BOND_NONE) {
						try {	
							// PAIRING
		                    createBond(selectedDevice);
		             	} catch (Exception e) {
		                    showToast("Failed to pair device");
		                    return;
		                 }
						try {
		                    // IF NOT CONNECTED
		                    if(!bluetoothPrinter.isConnected()){
			                    // On the startup path the printer was just created, so this branch
			                    // normally connects; on an open connection the same call would
			                    // disconnect instead.
			                    bluetoothPrinter.connect(selectedDevice);    
		                    // IF CONNECTED
		                    } else {
		                    	bluetoothPrinter.disconnect();
		                    	onDisconnectedState();
		                    }
		             	} catch (PrinterException e) {
		                    e.printStackTrace();
		                }
	                } else {
	                	
	                	try {	                		
	                		// IF NOT CONNECTED
		                    if(!bluetoothPrinter.isConnected()){
			                    bluetoothPrinter.connect(selectedDevice);    
		                    // IF CONNECTED
		                    } else {
		                    	bluetoothPrinter.disconnect();
		                    	onDisconnectedState();
		                    }
		             	} catch (PrinterException e) {
		                    e.printStackTrace();
		                }
                    
                    }
					break;
				} else if(i == deviceSpinner.getCount()-1) {
					showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
					break;					
					}
			} 
	}
}
    
    /**
     * Works on the spinner's current row, which is valid whenever the list is non-empty because
     * updateDeviceList always selects row 0.
     */
    private void connectSelectedDevice() {
    	ArrayList<BluetoothDevice> printerDevices = devices;
        if (printerDevices != null && printerDevices.size() != 0) {
            BluetoothDevice selectedDevice = printerDevices.get(deviceSpinner.getSelectedItemPosition());
            
            // A pairing exception ends the attempt with a toast; otherwise connecting goes on
            // while bonding proceeds, and the bond broadcast retries it once paired.
            if (selectedDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            	try {
                    createBond(selectedDevice);
                } catch (Exception e) {
                    showToast("Failed to pair device");
                    return;
                }
			}
            
            try {
                // Acts as a toggle: it connects when not connected, and otherwise disconnects and
                // resets the UI.
                if(!bluetoothPrinter.isConnected()){
                    bluetoothPrinter.connect(selectedDevice);    
                } else {
                	bluetoothPrinter.disconnect();
                	onDisconnectedState();
                }
           
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Looks up the public createBond method on BluetoothDevice by name and invokes it on btDevice.
     * Any exception is printed and rethrown, so callers show Failed to pair device. The boolean
     * result of the call is not checked, so only an exception counts as failure.
     */
    private void createBond(BluetoothDevice btDevice) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            Class<?> class1 = Class.forName("android.bluetooth.BluetoothDevice");
            Method createBondMethod = class1.getMethod("createBond");
            createBondMethod.invoke(btDevice);
        } catch (Exception e) {
    		e.printStackTrace();
    		throw e;
    	}
    }
    
    /**
     * Encodes qrContent as a square QR bitmap and writes it as token.png in a token folder on
     * external storage, replacing any earlier file. A WriterException from encoding skips the file
     * write entirely.
     */
    private void generateTokenQr(){

        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);

        Display display = manager.getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);

        int width = point.x;
        int height = point.y;
        int smallerDimension = width < height ? width : height;
        // The side is three quarters of the shorter screen edge; for example, 1080 by 1920 gives
        // 1080, then 1080 * 3 / 4 = 810 pixels.
        smallerDimension = smallerDimension * 3 / 4;

        QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(qrContent, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), smallerDimension);
        Bitmap bitmap = null;
		try {
			bitmap = qrCodeEncoder.encodeAsBitmap();
			
			File filDir = new File(Environment.getExternalStorageDirectory(), "/token");
	        // Creates the folder and any missing parents on first use.
	        if(!filDir.exists()) 
	            filDir.mkdirs();

	        File cusFil = new File(filDir, "token.png");

	        // Try-with-resources closes the stream even when compress or flush throws.
	        try (OutputStream outputStream = new FileOutputStream(cusFil))
	        {
	            // PNG is lossless, so the quality argument of 100 has no effect.
	            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

	            outputStream.flush();
	        }
	        catch (FileNotFoundException e) 
	        {
	        	e.printStackTrace();
	        }
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
		} catch (WriterException e) {
			e.printStackTrace();
		}

    }
    
    /**
     * Returns one label per device in list order, and an empty array for a null list.
     */
    private String[] deviceNames(ArrayList<BluetoothDevice> devices) {
        String[] out = new String[0];
        if (devices == null) {
            return out;
        }

        int size = devices.size();
        out = new String[size];
        for (int i = 0; i < size; i++) {
            // When getName returns null, the hardware address is shown instead, so no row is
            // blank; these labels are what selectPrinter compares against.
            out[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }
        return out;
    }
    
    /**
     * Uses the current time rather than any stored date, builds header, detail and footer texts,
     * encodes each with TextCipher.encrypt, joins them in that order, wraps the whole range in a
     * PrinterCommandBuilder command and sends it.
     */
    private void printReceipt() {
    	
    	final long transactionDate = System.currentTimeMillis();
        
        String nama_toko = "\n" + "EXAMPLE PAYMENT CENTER" + "\n" + shopName + "\n" + shopAddress +  
                "\n" + "==========================================" +
                "\n" + "Tanggal :" + "                " + 
                DateFormatter.formatMillis(transactionDate, "dd.MM.yy HH:mm") + 
                "\n" + "\n" + "TRANSFER" + "\n" ;

        String noHpPengirim =
                "No HP" + "   " +  ":" +  " " + senderPhone + "\n";

        String namaPengirim =
                "Nama" + "    " +  ":" +  " " + senderName + "\n";
        
        String nominalTransfer =
                "Nominal" + " " +  ":" +  " " + nominal + "\n";

        String noHpPenerima =
                "No HP" + "   " +  ":" +  " " + receiverPhone + "\n";
        
        String noHpPenerimaPadding = 
        		TextPadding.formatColumn("No HP" + "   " +  ":" +  " ", receiverPhone , 24) + "\n";

        String namaPenerima =
                "Nama" + "    " +  ":" +  " " + receiverName + "\n";
        
        String token =
                "Token" + "   " +  ":" +  " " + "-" + "\n";

        
        String footer = "SIMPAN STRUK INI" + "\n"
        		+ "SEBAGAI BUKTI TRANSAKSI" + "\n\n"
        		+ "TERIMAKASIH" + "\n"
        		+ "ATAS TRANSAKSI ANDA" + "\n"
                + "CALL CENTER : 021.000000" + "\n\n";
        
		// The header and footer share one style value, and the detail body uses another; all three
		// blocks use the same spacing and alignment.
		byte HEAD_BOLD_PRINT = 49;
		byte BODY_BOLD_NOPRINT = 48;
		byte FOOTER_BOLD_PRINT = 49;

		String printTemplate = "";
		
		byte[] bodyTemplateByte;
		byte[] footerTemplateByte;
		byte[] resultByte;
		
		byte spacingLine = 26;
		byte alignment = 0;
		
		byte[] transactionDetilBody = TextCipher.encrypt("PENGIRIM\n" +
				noHpPengirim +
				namaPengirim +
				nominalTransfer +
				"\n" +
				"PENERIMA" + "\n" +
				noHpPenerima +
				namaPenerima +
				token
                , (byte) 1, BODY_BOLD_NOPRINT, spacingLine, alignment);

		printTemplate = nama_toko;
		// RESULT
		bodyTemplateByte = TextCipher.encrypt(printTemplate, (byte) 1, HEAD_BOLD_PRINT, spacingLine, alignment);
		footerTemplateByte = TextCipher.encrypt(footer, (byte) 1, FOOTER_BOLD_PRINT, spacingLine, alignment);		
			
		// Sized to hold the three encoded blocks exactly, end to end.
		resultByte = new byte[bodyTemplateByte.length
		                                     + transactionDetilBody.length
		                                     + footerTemplateByte.length];
		
		System.arraycopy(bodyTemplateByte,
						  0,
						  resultByte,
						  0,
						  bodyTemplateByte.length); 
			
		// The detail block starts where the header ends; for example, a 40-byte header, 120-byte
		// body and 60-byte footer put the body at 40, the footer at 160, and give a total of 220.
		System.arraycopy(transactionDetilBody,
						  0,
						  resultByte,
						  bodyTemplateByte.length,
						  transactionDetilBody.length);
		
		System.arraycopy(footerTemplateByte,
						  0,
						  resultByte,
						  bodyTemplateByte.length
                          + transactionDetilBody.length,
                          footerTemplateByte.length);         
			
		int destinationStart = 0;
		// The command covers the whole joined array, from 0 to its length.
		int destinationEnd = resultByte.length;
		
        byte[] result = PrinterCommandBuilder.build((byte) 68, resultByte, destinationStart, destinationEnd);
        sendToPrinter(result);      
	}
    
	/**
	 * The activity closes only after a successful print; on PrinterException it stays open with a
	 * toast, so the user can try again.
	 */
	private void sendToPrinter(byte[] bytes) {
        
		try {
			bluetoothPrinter.print(bytes);
			finish();
		} catch (PrinterException e) {
			e.printStackTrace();
			showToast("Failed to print");
		}
	}
    
    /**
     * Print is allowed only while connected, and the device choice is locked until a disconnect.
     */
    private void onConnectedState() {
        showToast("Connected");

        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }
    
    /**
     * Also called directly after a manual disconnect, as well as from the listener's
     * onDisconnected.
     */
    private void onDisconnectedState() {
        showToast("Disconnected");			
        connectButton.setText("Connect");
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }
    
    /**
     * Enable is hidden and the connect controls are shown; the receiver calls this again on each
     * STATE_ON.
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
    
    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * BluetoothPrinter calls back into these methods. onStartConnecting shows connectDialog, and
     * each of the connected, failed and cancelled outcomes dismisses it.
     */
    private BluetoothPrinter.PrinterListener bluetoothPrinterListener = new BluetoothPrinter.PrinterListener() {
        @Override
        public void onConnected() {
            connectDialog.dismiss();
            onConnectedState();
        }

        @Override
        public void onDisconnected() {
            onDisconnectedState();			
        }

        @Override
        public void onStartConnecting() {
            connectDialog.show();
        }

        @Override
        public void onConnectionFailed(String reason) {
            // The error reason is not shown: the dialog is closed with a toast, leaving the connect
            // state unchanged.
            connectDialog.dismiss();
            showToast("Gagal menyambungkan");
        }

        @Override
        public void onConnectionCancelled() {
            connectDialog.dismiss();
        }
    };
    
   /**
    * Reacts to adapter on/off, scan start and finish, found devices and bond changes, and keeps
    * devices and the spinner in step.
    */
   private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Integer.MIN_VALUE stands for a missing extra and matches neither the on nor the
                // off branch.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                if (state == BluetoothAdapter.STATE_ON) {
                    onBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        // The list is replaced, not appended to, so repeated STATE_ON events do
                        // not duplicate the bonded devices.
                        devices = new ArrayList<BluetoothDevice>(bondedDevices);
                        updateDeviceList();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    onBluetoothDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Discovery starts from a fresh list, which drops the bonded devices added in
                // onCreate. updateDeviceList rebuilds the spinner from it at once.
                devices = new ArrayList<BluetoothDevice>();
                updateDeviceList();

                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();

                updateDeviceList();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Each found device is collected here and the spinner is rebuilt with it.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // There is no duplicate check, so a device reported twice gets two rows.
                devices.add(device);
                updateDeviceList();
                // A device with no name yet shows up as null in the toast, through string
                // concatenation.
                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            	
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);

                // Pairing started by createBond finishes here, so connecting is retried once the
                // bond exists, unless the printer is already connected. Other bond states, and a
                // missing extra (Integer.MIN_VALUE), are ignored.
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    if (!bluetoothPrinter.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }
    };
}
