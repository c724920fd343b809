/*
 * Shows a PGN bill inquiry received through Intent extras and prints it as a receipt on a
 * Bluetooth printer. onCreate copies the extras into fields and fills the text views. It then sets
 * up the adapter, dialogs, printer listener and buttons, registers bluetoothReceiver, and finally
 * calls loadSavedPrinter to select and connect the stored printer by name. discoveredDevices is
 * the list shared by onCreate, the receiver and the spinner; connectSelectedDevice and
 * selectDeviceByName index it by spinner position, so the two must stay in the same order.
 * printReceipt builds the receipt text and hands encoded bytes to sendToPrinter, which finishes
 * the activity after a successful print.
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

import cf.NumberToWords;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import fd.PrinterException;
import command.PrinterCommandBuilder;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import app.util.TextCipher;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

import app.util2.MerchantHelper;

public class printTagihanPgn extends Activity {
	
    private Button connectButton;
    private Button enableButton;
    private Button printButton;
    private Spinner deviceSpinner;
 
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothPrinter printer;
 
    /**
     * Backing list for deviceSpinner: entry i is shown at spinner position i through
     * toDeviceNames. Code that reads the spinner position as a list index relies on this. The list
     * is replaced, not cleared, when Bluetooth turns on or discovery starts.
     */
    private ArrayList<BluetoothDevice> discoveredDevices = new ArrayList<BluetoothDevice>();
    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;
     
	/**
	 * Inquiry time reformatted as dd.MM.yy HH:mm, or empty when the extra does not parse;
	 * printReceipt prints it after the Tanggal label.
	 */
	String wkt_transaksi;
	
	String printerName;
	
	/**
	 * Copied from Intent extras in onCreate. The shop name and address are padded only as local
	 * copies inside printReceipt.
	 */
	String NMLOKET,ALAMATLOKET,INQ_WKTTRANSAKSI,INQ_WKTEXPIRED;	
	/**
	 * Amounts are shown and printed exactly as the extras carry them. new_total_bayar must hold
	 * only digits and commas and fit in an int, because printReceipt parses it for the spoken
	 * amount.
	 */
	String listrik_pasca_accname, listrik_pasca_accnumber1, listrik_pasca_nominal, listrik_pasca_billingperiod, listrik_pasca_volumepakaipgn, listrik_pasca_ajreff, listrik_pasca_adminfee, new_total_bayar;
	
	TextView tv_id_pelanggan;
	TextView tv_nama_pelanggan;
	TextView tv_periode_pelanggan;
	TextView tv_tagihan_pelanggan;
	TextView tv_admin_pelanggan;
	TextView tv_total_bayar;
	TextView tv_status;

	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	private DataSyncHelper inquiryService;
	
    /**
     * Keeps the controls and device list in step with system Bluetooth broadcasts registered in
     * onCreate: adapter on and off, discovery start and finish, each found device, and bond
     * changes.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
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
                        // Replacing the list instead of adding to it means switching Bluetooth off
                        // and on again does not duplicate bonded entries.
                        discoveredDevices = new ArrayList<BluetoothDevice>(bondedDevices);
                        populateDeviceSpinner();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    onBluetoothDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // A new scan starts from an empty list, so bonded devices listed earlier drop out
                // of the spinner unless discovery reports them again.
                discoveredDevices = new ArrayList<BluetoothDevice>();
                populateDeviceSpinner();
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();
                populateDeviceSpinner();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = (BluetoothDevice) intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The spinner is rebuilt for each found device, and populateDeviceSpinner moves
                // the selection back to the first entry every time.
                discoveredDevices.add(device);
                populateDeviceSpinner();
                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothDevice.ERROR);
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                     
                    // This picks up a pairing started by connectSelectedDevice or
                    // selectDeviceByName and, unless the printer is already connected, connects the
                    // device now selected in the spinner.
                    if (!printer.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }
    };
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        
        setContentView(R.layout.tagihan_listrik_printer_inquiry);
        
	    dbHelper = new DatabaseHelper(this);
	    
	    inquiryService = new DataSyncHelper(this);
	    // Opened here and closed in onDestroy, as is the readable database taken from dbHelper
	    // below.
	    inquiryService.open();
	    
		database = dbHelper.getReadableDatabase();
		
    	Intent newit = getIntent();
    	
	     NMLOKET = newit.getStringExtra("nama_toko");
	     ALAMATLOKET = newit.getStringExtra("alamat_toko");
	     INQ_WKTTRANSAKSI = newit.getStringExtra("inquiry_transactiontime");
	     INQ_WKTEXPIRED = newit.getStringExtra("inquiry_expired");
	     listrik_pasca_nominal = newit.getStringExtra("listrik_pasca_nominal");
	     listrik_pasca_adminfee = newit.getStringExtra("listrik_pasca_adminfee");
	 	new_total_bayar = newit.getStringExtra("new_total_bayar");
	 	
	 	listrik_pasca_accname = newit.getStringExtra("listrik_pasca_accname");
		listrik_pasca_billingperiod = newit.getStringExtra("listrik_pasca_billingperiod");
		listrik_pasca_accnumber1 = newit.getStringExtra("listrik_pasca_accnumber1");

		listrik_pasca_volumepakaipgn = newit.getStringExtra("listrik_pasca_volumepakaipgn");
		listrik_pasca_ajreff = newit.getStringExtra("listrik_pasca_ajreff");
        
        connectButton = (Button)findViewById(R.id.btn_connect);
        enableButton = (Button)findViewById(R.id.btn_enable);
        printButton = (Button)findViewById(R.id.print_struk);
        deviceSpinner = (Spinner)findViewById(R.id.sp_device);
        
        tv_id_pelanggan = (TextView)findViewById(R.id.tv_id_pelanggan);
        tv_nama_pelanggan = (TextView)findViewById(R.id.tv_nama_pelanggan);
        tv_periode_pelanggan = (TextView)findViewById(R.id.tv_periode_pelanggan);
        tv_tagihan_pelanggan = (TextView)findViewById(R.id.tv_tagihan_pelanggan);
        tv_admin_pelanggan = (TextView)findViewById(R.id.tv_admin_pelanggan);
        tv_total_bayar = (TextView)findViewById(R.id.tv_total_bayar);
        tv_status = (TextView)findViewById(R.id.tv_status);
        
        tv_id_pelanggan.setText(listrik_pasca_accnumber1);
        tv_nama_pelanggan.setText(listrik_pasca_accname);

        tv_periode_pelanggan.setText(listrik_pasca_billingperiod);
        // Each amount gets an Rp. prefix, but no number formatting is done here, so any separators
        // come from the extras.
        tv_tagihan_pelanggan.setText("Rp. "+listrik_pasca_nominal);


        tv_admin_pelanggan.setText("Rp. "+listrik_pasca_adminfee);
        tv_total_bayar.setText("Rp. "+new_total_bayar);
        tv_status.setText("INQUIRY");

        // The inquiry time extra is parsed with this pattern, and the result is reformatted for
        // the receipt header; a time that does not parse is left blank.
        SimpleDateFormat wktfull = new SimpleDateFormat("yyMMddHHmmSS");
        Date datetr = null;

		try {
			datetr = wktfull.parse(INQ_WKTTRANSAKSI);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SimpleDateFormat frm = new SimpleDateFormat("dd.MM.yy HH:mm");
		String out = datetr != null ? frm.format(datetr) : "";
		   
		wkt_transaksi=out;
		Log.d("WKTTRANSAKSI",wkt_transaksi);
    	
        printButton.getBackground().setColorFilter(0xffdb09aa, PorterDuff.Mode.MULTIPLY);
         
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
         
        // Without an adapter, printer and both dialogs stay null and no button handlers are set.
        // Only the receiver registration and loadSavedPrinter still run, and the latter finds an
        // empty list.
        if (bluetoothAdapter == null) {
            showBluetoothUnsupported();
        } else {
            // Initialize
            if (!bluetoothAdapter.isEnabled()) {
                onBluetoothDisabled();
            } else {
                onBluetoothEnabled();
                 
                // list paired devices
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                if (pairedDevices != null) {
                    // The list is still empty at this point. Because the adapter was already on,
                    // the receiver's STATE_ON branch has not filled it.
                    discoveredDevices.addAll(pairedDevices);
                    populateDeviceSpinner();
                }
            }
             
            // scan dialog
            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {
                         
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancelling discovery also produces ACTION_DISCOVERY_FINISHED, whose
                            // handler dismisses the dialog and refreshes the spinner.
                            bluetoothAdapter.cancelDiscovery();
                        }
                    });
             
            // connect dialog
            connectDialog = new ProgressDialog(this);
            connectDialog.setMessage("Connecting...");
            connectDialog.setCancelable(false);
             
            // setup printer
            printer = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                 
                @Override
                public void onConnectionFailed(String address) {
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
                    Intent intent = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The user's answer reaches this screen through the ACTION_STATE_CHANGED
                    // broadcast, where STATE_ON swaps enableButton for the connect controls and
                    // lists the bonded devices.
                    startActivityForResult(intent, 1000);
                }
            });
             
            connectButton.setOnClickListener(new View.OnClickListener() {
                 
                @Override
                public void onClick(View v) {
                    // One button both connects and disconnects; connectSelectedDevice decides by
                    // printer.isConnected().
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
             
        // register to receive bluetooth state changes & found devices
        try {
            // Registered whether or not an adapter exists; onDestroy unregisters it.
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, filter);
        }catch(Exception e) {
        	e.printStackTrace();
        }
        
        // Runs last, after the bonded devices have filled the spinner, because selectDeviceByName
        // searches the spinner labels.
        loadSavedPrinter();
    }
 
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }
     
    @Override
    public void onDestroy() {
        // Releases what onCreate acquired: the receiver, the opened inquiryService and the
        // readable database.
        unregisterReceiver(bluetoothReceiver);
        inquiryService.close();
        dbHelper.close();
        super.onDestroy();
    }
 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Results come back as broadcasts. DISCOVERY_STARTED clears the list and shows scanDialog,
        // each ACTION_FOUND adds an entry, and DISCOVERY_FINISHED dismisses the dialog.
        if (item.getItemId() == R.id.action_scan && bluetoothAdapter != null) {
            // start scanning for nearby devices
            bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }
     
    @Override
    public void onPause() {
        // Discovery and the printer link are both ended on every pause, including the pause caused
        // by finish() after a print.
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
     
    private void showBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");
         
        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }
     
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
    
    private void onPrinterConnected() {
        showToast("Connected");
         
        // Only the label changes here; connectSelectedDevice picks connect or disconnect from
        // printer.isConnected(), not from this text.
        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }
     
    private void onPrinterDisconnected() {
        showToast("Disconnected");
         
        connectButton.setText("Connect");
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }
     
    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
     
    private void connectSelectedDevice() {
        if (discoveredDevices != null && discoveredDevices.size() != 0) {
            // The spinner position indexes the list directly, which holds because
            // populateDeviceSpinner builds its entries from discoveredDevices in order.
            BluetoothDevice device = discoveredDevices.get(deviceSpinner.getSelectedItemPosition());
             
            // Bonding is requested, and the connect attempt below still runs in the same call.
            // When the bond completes, bluetoothReceiver calls this method again if the printer is
            // not yet connected.
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                /**
                 * if device is not paired, pair it (the bond state broadcast
                 * is handled by bluetoothReceiver)
                 */
                try {
                    pairDevice(device);
                } catch (Exception e) {
                    showToast("Failed to pair device");
                    return;
                }
            }
             
            /**
             * connect the device, or disconnect it if already connected
             */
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
    
    private void printReceipt() {
    	// Padded as local copies, so the fields stay as given for a later print.
    	String NMLOKET = this.NMLOKET, ALAMATLOKET = this.ALAMATLOKET;
    	
    	int length1 = NMLOKET.length();
    	int length2 = ALAMATLOKET.length();
        
        // center the shop name on a 42-column receipt line
        int spaceCount = (42-length1);

        // Integer division puts any odd leftover on the right: a 21-character name gets (42-21)/2
        // = 10 spaces. A name longer than 42 gives a negative count, so the loop adds no padding.
        spaceCount=spaceCount/2;
        String spaces = "";
        for(int i = 0; i < spaceCount; i++)
        {
            spaces = spaces + " ";
        }
        
        NMLOKET = spaces+NMLOKET;
        
       // For an address of exactly 43 characters, the second line holds its last character.
       if(ALAMATLOKET.length() > 42){
            // split a long address into two centered lines
        	String addr_line1 = ALAMATLOKET.substring(0, 42);
        	// The split ends at length2, the full address length. For a 50-character address, the
        	// first line holds 42 characters with no padding and the second holds 8 characters
        	// with (42-8)/2 = 17 spaces. An address longer than 84 characters leaves a second line
        	// over 42 characters, which gets no padding.
        	String addr_line2 = ALAMATLOKET.substring(42, length2);
            int length_line1 = addr_line1.length();
            int length_line2 = addr_line2.length();
            
            int spaceCount_l1 = (42-length_line1);
            spaceCount_l1=spaceCount_l1/2;

            String spaces_l1 = "";
            for(int i = 0; i < spaceCount_l1; i++)
            {
            	spaces_l1 = spaces_l1 + " ";
            }
            addr_line1 = spaces_l1 + addr_line1;            

            int spaceCount_l2 = (42-length_line2);
            spaceCount_l2=spaceCount_l2/2;
            
            String spaces_l2 = "";
            for(int i = 0; i < spaceCount_l2; i++)
            {
            	spaces_l2 = spaces_l2 + " ";
            }
            addr_line2 = spaces_l2 + addr_line2;            

            ALAMATLOKET = addr_line1+"\n"+addr_line2;
            
        } else {
            // A 30-character address gets (42-30)/2 = 6 leading spaces.
            int spaceCount_alamat = (42-length2);

            spaceCount_alamat=spaceCount_alamat/2;
            String spaces_alamat = "";
            for(int i = 0; i < spaceCount_alamat; i++)
            {
            	spaces_alamat = spaces_alamat + " ";
            }
            ALAMATLOKET = spaces_alamat+ALAMATLOKET;            
        }
		
        long unixTime = System.currentTimeMillis() / 1000L;

    	String PRINTTEXT;
    	
    		// The header holds a fixed title line, the centered shop name and address, a
    		// 42-character rule and the reformatted inquiry time.
    		PRINTTEXT = "\n          EXAMPLE PAYMENT AGENCY          \n"+NMLOKET+"\n"+ALAMATLOKET+"\n==========================================\nTanggal :                   "+wkt_transaksi+"\n\n           INQUIRY TAGIHAN PGN\n";

    		    		StringBuilder sb = new StringBuilder();
    		    		
    		    		sb.append(PRINTTEXT+"\n");
    		    		sb.append("No Pelanggan   : "+listrik_pasca_accnumber1+"\n");
    		    		sb.append("Nama Pelanggan : "+listrik_pasca_accname+"\n");
    		    		sb.append("Periode        : "+listrik_pasca_billingperiod+"\n");
    		    		sb.append("Volume Pakai   : "+listrik_pasca_volumepakaipgn+"\n");


   		    			// The literal string NULL in this extra stands for no reference, and the
   		    			// AJ Ref line is left out of the receipt.
   		    			if(listrik_pasca_ajreff.equals("NULL")) {
   		    				Log.d("LOGSPGN","AJREFF NULL");
   		    			} else {
   		    				sb.append("AJ Ref         : "+listrik_pasca_ajreff+"\n");
   		    			}

    		    		sb.append("Jumlah Tagihan : Rp. "+listrik_pasca_nominal+"\n");
    		    		sb.append("Biaya Admin    : Rp. "+listrik_pasca_adminfee+"\n");
    		    		sb.append("Total Bayar    : Rp. "+new_total_bayar+"\n");
    		    		
    		    		// Thousands separators are removed before parsing, so 125,000 becomes
    		    		// 125000 before it is passed to NumberToWords. Any other character, or a
    		    		// value too large for an int, makes parseInt throw NumberFormatException.
    		    		String totalBayarSplit = new_total_bayar.replaceAll(",", "");
    		    		String terbilang=NumberToWords.toWords(Integer.parseInt(totalBayarSplit));
    		    		
    		    		sb.append("TERBILANG      :\n");
    		    		sb.append(terbilang+" RUPIAH\n\n");

    		    		// Always printed as unpaid, which matches the INQUIRY status set on screen
    		    		// in onCreate.
    		    		sb.append("Status         : Belum Dibayar\n\n");
   		    			sb.append("     Nilai tagihan ini dapat berubah\n sewaktu-waktu sesuai kebijakan provider\n");
    		    		
   		    			String printtext = sb.toString();
    		    		
    		    	    // The finished text is passed to TextCipher.encrypt with four fixed byte
    		    	    // arguments, and only the resulting bytes reach the printer.
    		    	    byte[] printerText = TextCipher.encrypt(printtext,(byte)1,(byte)'0',(byte)26,(byte)0);

    		    	    byte[] copy = new byte[printerText.length];
    		    	    System.arraycopy(printerText, 0, copy, 0, printerText.length);

    		    	    // The whole copied buffer, from offset 0 through its length, is wrapped by
    		    	    // PrinterCommandBuilder.build under a fixed byte code.
    		    	    byte[] printerCommand = PrinterCommandBuilder.build((byte)68,copy,0,copy.length);
    		    	    
    		    	    sendToPrinter(printerCommand);
    }

      private void sendToPrinter(byte[] data) {
          try {
              // A successful print closes the activity at once, and its onPause then disconnects
              // the printer. On PrinterException the screen stays open, so the user can try again.
              printer.print(data);
              
              finish();
          } catch (PrinterException e) {
              e.printStackTrace();
              showToast("Failed to print");
          }
      }
      
      private void populateDeviceSpinner() {
          // A new adapter is built on every call, and setSelection(0) resets the choice to the
          // first entry even if the user had picked another.
          ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, toDeviceNames(discoveredDevices));
          adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
          deviceSpinner.setAdapter(adapter);
          deviceSpinner.setSelection(0);
      }
      
      private String[] toDeviceNames(ArrayList<BluetoothDevice> devices) {
          if (devices == null) {
              return new String[0];
          }
           
          String[] names = new String[devices.size()];
          for (int i = 0; i < names.length; i++) {
              // Devices with no name are listed by hardware address, so selectDeviceByName can
              // match them only by that address.
              names[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
          }
          return names;
      }
           
      /**
       * Compares the saved name with each spinner label, ignoring case. On the first match it
       * selects that entry, then pairs, connects or disconnects just as connectSelectedDevice
       * does.
       */
      private void selectDeviceByName(String name) {
          if (discoveredDevices != null && discoveredDevices.size() != 0) {
              // searching device with same name
              Log.d("Printer_jml_p",String.valueOf(deviceSpinner.getCount()));
              for (int i = 0; i < deviceSpinner.getCount(); i++) {
                  String deviceName = deviceSpinner.getItemAtPosition(i).toString();
                  if (!deviceName.equalsIgnoreCase(name)) {
                      	// The not-found toast fires while checking the last label; because a match
                      	// returns earlier, it shows only when no label matches.
                      	if(i==deviceSpinner.getCount()-1){
                      		showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                      	}
                      continue;
                  }
 
                  // Index i of the spinner is also valid for discoveredDevices, because the labels
                  // were built from that list in the same order.
                  BluetoothDevice device = discoveredDevices.get(i);
 
                  // selecting the spinner item
                  deviceSpinner.setSelection(i);
 
                  // connecting the selected device
                  if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                      /**
                       * if the selected device is not paired, pair it
                       * (the bond state broadcast is handled by bluetoothReceiver)
                       */
                      try {
                          pairDevice(device);
                      } catch (Exception e) {
                          showToast("Failed to pair device");
                          return;
                      }
                  }
                  /*
                   * connect the device, or disconnect it if already connected
                   */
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
                  return;
              }
          } else {
              showToast("Tidak ada bluetooth printer");
          }
      }

      private void pairDevice(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
          try {
              // createBond is reached through reflection. Any failure is printed and rethrown, and
              // both callers catch it, show a pairing failure toast and skip the connect attempt.
              Method method = Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond");
              method.invoke(device);
          } catch (Exception e) {
              e.printStackTrace();
              throw e;
          }
      }

	private void loadSavedPrinter() {
		printerName = "TEST";
	
		String savedPrinter = MerchantHelper.getDatabaseString(this,"printer");
		printerName = savedPrinter;
		
		String logText;
		// A stored value of TEST skips selection and connection and only writes a log line. Any
		// other value is searched for among the spinner labels.
		if(savedPrinter.equals("TEST")) {
			logText = "TEST "+savedPrinter;
		} else {
			selectDeviceByName(savedPrinter);
			logText = savedPrinter;
		}

		Log.d("NMPRINT",logText);
		
		}
	
	}
