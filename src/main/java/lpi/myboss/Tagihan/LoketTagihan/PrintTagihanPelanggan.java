/*
 * Shows one customer's outstanding bills, read from local SQLite tables, and prints them as a
 * billing statement on a Bluetooth printer. onCreate takes the store name, store address and
 * customer number from the intent and wires the views. It lists bonded devices in a spinner,
 * creates the BluetoothPrinter with a listener that updates the buttons, and registers a receiver
 * for adapter, discovery and bond events. It then loads the customer name, bill data, store info
 * and saved printer in that order, and the saved printer is connected automatically. loadBillData
 * fills parallel arrays and a running total that printBill later turns into text sections, which
 * it passes through TextCipher.encrypt, joins, wraps with PrinterCommandBuilder.build and sends. A
 * successful print finishes the activity, and onPause always disconnects the printer.
 */
package lpi.myboss.Tagihan.LoketTagihan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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

public class PrintTagihanPelanggan extends Activity {

	/**
	 * Helpers and the readable database behind every rawQuery here; all are opened in onCreate and
	 * closed in onDestroy.
	 */
	DatabaseHelper dbHelper;
	private DataSyncHelper dataHelper;
	SQLiteDatabase database;
	/**
	 * Spinner positions must match indexes in this list, because selectPrinter and
	 * connectSelectedDevice look up devices by spinner position; refreshDeviceList must run after
	 * every change to the list.
	 */
	private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Created only when a Bluetooth adapter exists, so it stays null on devices without one.
	 */
	private BluetoothPrinter printerService;
	private Button connectButton, enableButton, printButton;
	private Spinner deviceSpinner;
	private ProgressDialog connectDialog, scanDialog;
	
	/**
	 * adminView shows the formatted transaction date, not an admin fee.
	 */
	TextView idView, nameView, periodeView, tagihanView, adminView, totalView;
	Cursor productCursor, billCursor, customerCursor, masterCursor;
	int tagihanIndex;
	/**
	 * Sum of the amount column over all inquiry rows; it starts at zero and is only added to.
	 */
	int totalNominal;
	String dateText, totalText, lastAmount, productLabel, productPrice, productDetail, storeName, storeAddress, customerNumber, customerName,
			periode, tagihanAmount, selectedPrinter;
	/**
	 * Columns 0 to 16 of the most recently read inquiry row; after loading, rowCol0 holds the last
	 * row's first column and is shown as the customer id.
	 */
	String rowCol0, rowCol1, rowCol2, rowCol3, rowCol4, rowCol5, rowCol6, rowCol7, rowCol8, rowCol9, rowCol10, rowCol11, rowCol12, rowCol13, rowCol14, rowCol15, rowCol16;
	/**
	 * Parallel arrays, one entry per inquiry row, with rowAmounts taken from column 17.
	 */
	String [] rowCol0s, rowCol1s, rowCol2s, rowCol3s, rowCol4s, rowCol5s, rowCol6s, rowCol7s, rowCol8s, 
	rowCol9s, rowCol10s, rowCol11s, rowCol12s, rowCol13s, rowCol14s, rowCol15s, rowCol16s, rowAmounts;
	
	    
	private String productName, productCode, detailCode, detailValue, periodeCode, tagihanValue;
	
	/**
	 * Parallel arrays, one entry per row of tabel_tagihan_customer, indexed by the same counter
	 * printBill uses for inquiry rows.
	 */
	String productNames[], productCodes[], detailCodes[], detailValues[], periodes[], tagihanAmounts[];
	
	private void showToast(String message) {
         Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Called only when there is no adapter, so the buttons and spinner remain unusable for the
	 * activity's lifetime.
	 */
	private void showBluetoothUnsupported() {
		 showToast("Bluetooth is unsupported by this device");
         connectButton.setEnabled(false);
         printButton.setEnabled(false);
         deviceSpinner.setEnabled(false);
	}

	/**
	 * Labels fall back to the MAC address when a device reports no name; a null list yields an
	 * empty array, which leaves the spinner empty.
	 */
	private String[] devicesToNames(ArrayList<BluetoothDevice> devices) {
		String[] ret = new String[0];
        if (devices == null) {
           return ret;
        }
        ret = new String[devices.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
       	}
       	return ret;
	}

	/**
	 * The spinner is rebuilt from scratch and reset to position 0 on every call, so a selection
	 * made before a discovery update is lost.
	 */
	private void refreshDeviceList() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						R.layout.simple_spinner_item, devicesToNames(foundDevices));
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		deviceSpinner.setAdapter(adapter);
		deviceSpinner.setSelection(0);
	}
	
	/**
	 * Finds the first spinner label equal, ignoring case, to the saved printer name. It pairs the
	 * device if unbonded, then connects, or disconnects if already connected. With three devices
	 * and no match, the message appears when i reaches 2.
	 */
	private void selectPrinter(String printer) {
		if(foundDevices != null && foundDevices.size() != 0){
			Log.d("Printer_jml_p",String.valueOf(deviceSpinner.getCount()));
			for( int i = 0;  i < deviceSpinner.getCount(); i++ ){
				if(deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(printer)){
					BluetoothDevice device = foundDevices.get(i);
					deviceSpinner.setSelection(i);
					if (device.getBondState() == BluetoothDevice.BOND_NONE) {
						try {
							pairDevice(device);
						} catch (Exception e) {
							showToast( "Failed to pair device");
							return;
						}
					}
					try {
						if (!printerService.isConnected()) {
							printerService.connect(device);
						} else {
							printerService.disconnect();
							onDisconnected();
						}
					} catch (PrinterException e) {
						e.printStackTrace();
					}						
					break;	
				}
				// Reached only when the last label did not match, because a match breaks out of
				// the loop before this check.
				if(i == deviceSpinner.getCount()-1 )showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
			}
		}else{
			showToast("Tidak ada bluetooth printer");
		}	
	}
	
	/**
	 * Used by the connect button, so one press connects and the next press disconnects. If pairing
	 * is started, connect is still tried at once, and the bond receiver tries again after bonding
	 * completes.
	 */
	private void connectSelectedDevice() {
		if(foundDevices != null && foundDevices.size() != 0){
			BluetoothDevice device = foundDevices.get(deviceSpinner.getSelectedItemPosition());
			if (device.getBondState() == BluetoothDevice.BOND_NONE) {
				try {
					pairDevice(device);
				} catch (Exception e) {
					showToast( "Failed to pair device");
					return;
				}
			}
			try {
				if (!printerService.isConnected()) {
					printerService.connect(device);
				} else {
					printerService.disconnect();
					onDisconnected();
				}
			} catch (PrinterException e) {
				e.printStackTrace();
			}
		}
	
	}

	/**
	 * createBond is looked up and invoked by reflection. Any failure is rethrown so callers show a
	 * toast and return without connecting.
	 */
	private void pairDevice(BluetoothDevice device)
			throws ClassNotFoundException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		try {
			Method m = Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond");
			m.invoke(device);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Registered in onCreate for the five actions checked below and unregistered in onDestroy.
	 */
	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				final int state = intent.getIntExtra(
					BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				// Enabling Bluetooth replaces the device list with the bonded devices, discarding
				// any devices found by discovery.
				if (state == BluetoothAdapter.STATE_ON) {
                   onBluetoothEnabled();
                   // As in onCreate, the bonded devices are listed once Bluetooth is on.
                   Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                   if (bondedDevices != null) {
                       foundDevices = new ArrayList<BluetoothDevice>(bondedDevices);
                       refreshDeviceList();
                   }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                   onBluetoothDisabled();
                 }
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				// Discovery starts a fresh list that ACTION_FOUND appends to. refreshDeviceList
				// rebuilds the spinner at once and after each append.
				foundDevices = new ArrayList<BluetoothDevice>();
				refreshDeviceList();
				// scanDialog is created only when an adapter exists, which is also the only case
				// in which discovery can start.
				scanDialog.show();
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				scanDialog.dismiss();
				refreshDeviceList();
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice foundDevice = intent
					.<BluetoothDevice> getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				foundDevices.add(foundDevice);
				refreshDeviceList();
				showToast("Found device " + foundDevice.getName());
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
				if (state == BluetoothDevice.BOND_BONDED) {
					showToast("Paired");
					// Reconnects once bonding completes, unless already connected, using the device
					// currently selected in the spinner.
					if (!printerService.isConnected()) {
						connectSelectedDevice();
					}
				}
			}
		}
	};

	/**
	 * The "printer" value is a spinner label. If it is "TEST", it becomes "TEST TEST" and no
	 * connection is tried; any other value goes to selectPrinter.
	 */
	private void loadSavedPrinter() {
		selectedPrinter = "TEST";
		selectedPrinter = MerchantHelper.getDatabaseString(PrintTagihanPelanggan.this, "printer");
		String prntr = "TEST";
		if(selectedPrinter.equals(prntr)){
			selectedPrinter = prntr+" "+selectedPrinter;
		}else{
			selectPrinter(selectedPrinter);
		}
		Log.d("NMPRINT", selectedPrinter);
	}
	/**
	 * Replaces the store name and address taken from the intent, so printBill prints these stored
	 * values.
	 */
	private void loadStoreInfo() {
					storeName = MerchantHelper
									.getDatabaseString(PrintTagihanPelanggan.this,
													"nama_toko");
					storeAddress = MerchantHelper
									.getDatabaseString(PrintTagihanPelanggan.this,
													"alamat_toko");
	}
	/**
	 * Loads inquiry rows and customer bill rows for customerNumber into the parallel arrays and
	 * fills the summary views. It needs the views and customerName already set.
	 */
	private void loadBillData(){
		billCursor = database.rawQuery("SELECT * FROM tabel_tagihan_inquiry WHERE no_cust=?", new String[]{String.valueOf(customerNumber)});
		billCursor.getCount();
		// Every array is sized to the cursor's row count, so the rowIndex bound check below holds
		// for every row.
		rowCol0s = new String [billCursor.getCount()] ;
		rowCol1s = new String [billCursor.getCount()];
		rowCol2s = new String [billCursor.getCount()];
		rowCol3s = new String [billCursor.getCount()];
		rowCol4s = new String [billCursor.getCount()];
		rowCol5s = new String [billCursor.getCount()];
		rowCol6s = new String [billCursor.getCount()];
		rowCol7s = new String [billCursor.getCount()];
		rowCol8s = new String [billCursor.getCount()];
		rowCol9s = new String [billCursor.getCount()];
		rowCol10s = new String [billCursor.getCount()];
		rowCol11s = new String [billCursor.getCount()];
		rowCol12s = new String [billCursor.getCount()];
		rowCol13s = new String [billCursor.getCount()];
		rowCol14s = new String [billCursor.getCount()];
		rowCol15s = new String [billCursor.getCount()];
		rowCol16s = new String [billCursor.getCount()];
		rowAmounts = new String [billCursor.getCount()];
		int rowIndex =0;
		// Column 17 is the amount. Integer.parseInt throws on a null or non-numeric value, and
		// nothing here catches it.
		while (billCursor.moveToNext()){	        	 
			rowCol0 = billCursor.getString(0);
			rowCol1 = billCursor.getString(1);
			rowCol2 = billCursor.getString(2);
			rowCol3 = billCursor.getString(3);
			rowCol4 = billCursor.getString(4);
			rowCol5 = billCursor.getString(5);
			rowCol6 = billCursor.getString(6);
			rowCol7 = billCursor.getString(7);
			rowCol8 = billCursor.getString(8);
			rowCol9 = billCursor.getString(9);
			rowCol10 = billCursor.getString(10);
			rowCol11 = billCursor.getString(11);
			rowCol12 = billCursor.getString(12);
			rowCol13 = billCursor.getString(13);
			rowCol14 = billCursor.getString(14);
			rowCol15 = billCursor.getString(15);
			rowCol16 = billCursor.getString(16);
			lastAmount = billCursor.getString(17);
			if (rowIndex< rowCol0s.length) {
				rowCol0s[rowIndex]= rowCol0;
				rowCol1s[rowIndex] = rowCol1;
				rowCol2s[rowIndex] = rowCol2;
				rowCol3s[rowIndex] = rowCol3;
				rowCol4s[rowIndex] = rowCol4;
				rowCol5s[rowIndex] = rowCol5;
				rowCol6s[rowIndex] = rowCol6;
				rowCol7s[rowIndex] = rowCol7;
				rowCol8s[rowIndex] = rowCol8;
				rowCol9s[rowIndex] = rowCol9;
				rowCol10s[rowIndex] = rowCol10;
				rowCol11s[rowIndex] = rowCol11;
				rowCol12s[rowIndex] = rowCol12;
				rowCol13s[rowIndex] = rowCol13;
				rowCol14s[rowIndex] = rowCol14;
				rowCol15s[rowIndex] = rowCol15;
				rowCol16s[rowIndex] = rowCol16;
				rowAmounts[rowIndex]= lastAmount;
				Log.d("TAG", "SQLITE-BS1-AR: "+rowCol0s[rowIndex]+" | "+rowCol1s[rowIndex]+" | "+rowCol2s[rowIndex]+" | "
						+rowCol3s[rowIndex]+" | "+rowCol4s[rowIndex]+" | "+rowCol5s[rowIndex]+" | "+rowCol6s[rowIndex]+" | "
						+rowCol7s[rowIndex]+" | "+rowCol8s[rowIndex]+" | "+rowCol9s[rowIndex]+" | "+rowCol10s[rowIndex]+" | "
						+rowCol11s[rowIndex]+" | "+rowCol12s[rowIndex]+" | "+rowCol13s[rowIndex]+" | "+rowCol14s[rowIndex]+" | "
						+rowCol15s[rowIndex]+" | "+rowCol16s[rowIndex]+" | "+rowAmounts[rowIndex]);
			
				// For example, amounts "50000" and "25000" give totalNominal 75000.
				totalNominal = totalNominal + Integer.parseInt(rowAmounts[rowIndex]);				
				rowIndex++;
			}
		}
		billCursor.close();
		// Only columns 1, 3, 4, 5, 6 and 7 of the customer table are read: product name, product
		// code, detail code, detail value, period and bill amount.
		customerCursor = database.rawQuery("SELECT * FROM tabel_tagihan_customer WHERE no_cust=?", new String[]{String.valueOf(customerNumber)});
		productNames = new String[customerCursor.getCount()];
		productCodes = new String[customerCursor.getCount()];
		detailCodes = new String[customerCursor.getCount()];
		detailValues = new String[customerCursor.getCount()];
		periodes = new String[customerCursor.getCount()];
		tagihanAmounts = new String[customerCursor.getCount()];
		int customerRowIndex =0;
		while (customerCursor.moveToNext()){
			productName = customerCursor.getString(1);
			productCode = customerCursor.getString(3);
			detailCode = customerCursor.getString(4);
			detailValue = customerCursor.getString(5);
			periodeCode = customerCursor.getString(6);
			tagihanValue = customerCursor.getString(7);
			if (customerRowIndex< productNames.length) {
			 productNames[customerRowIndex] = productName;
			 productCodes[customerRowIndex] = productCode;
			 detailCodes[customerRowIndex] = detailCode;
			 detailValues[customerRowIndex] = detailValue;
			 periodes[customerRowIndex] = periodeCode;
			 tagihanAmounts[customerRowIndex] = tagihanValue;
			 // The screen shows only the last customer row's period and amount, while the printout
			 // lists every row.
			 periode = periodeCode;
			 tagihanAmount = tagihanValue;
		Log.d("TAG", "DATAPRINBS: "+productNames[customerRowIndex]+" | "+productCodes[customerRowIndex]
				+" | "+periodes[customerRowIndex]+" | "+tagihanAmounts[customerRowIndex]);
			customerRowIndex++;
			}
		}
	
		customerCursor.close();
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmSS");
		Date dateTrans = null;
		// The date comes from column 7 of the first inquiry row. With no rows, or unparsable text,
		// the exception is caught here and dateText becomes "-".
		try {
			dateTrans = formatter.parse(rowCol7s[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SimpleDateFormat formatterOut = new SimpleDateFormat("dd.MM.yy HH:mm");
		dateText = dateTrans != null ? formatterOut.format(dateTrans) : "-";
		Log.d("WKTTRANSAKSI", dateText);
		// The total is formatted with US grouping, so 75000 becomes "75,000" in totalText, which
		// both the screen and the printout use.
		int jmlNom = totalNominal;
		double amount = Double.parseDouble(String.valueOf(jmlNom));
		DecimalFormat formatter2 = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
		totalText = formatter2.format(amount);
		
		// With no inquiry rows, rowCol0 is still null here.
		idView.setText(rowCol0);
		nameView.setText(customerName);
		periodeView.setText(periode);
		tagihanView.setText("Rp. "+ tagihanAmount);
		adminView.setText(dateText);
		totalView.setText("Rp. "+ totalText);		
	}
	
	/**
	 * Builds the receipt from the arrays filled by loadBillData and the store fields from
	 * loadStoreInfo, so it must run after both.
	 */
	private void printBill(){
		long timestamp = System.currentTimeMillis();
		String headerComponent = "\nKIOS BAYAR NUSANTARA\n"+ storeName + "\n" + storeAddress + "\n"
				+"==========================================\n"
				+"Billing Statement\n"
				+"No Cust : "+customerNumber+"    Tgl : "+ dateText ;
		String billAmountText = "";
		String totalTextAmount = "";
		String productNandT ="Nama    : "+customerName+"\n";
		// The loop runs once per inquiry row but indexes the customer arrays, so the customer
		// table needs at least as many rows as the inquiry table for this customer.
		for (tagihanIndex=0;tagihanIndex<rowCol5s.length;tagihanIndex++){
			if(tagihanIndex!=rowCol5s.length+1){
				// Each product row is looked up by display_product, which must equal the product
				// name from the customer table.
				productCursor = database.rawQuery("Select * from tabel_tagihan_product where display_product=?", new String[]{String.valueOf(productNames[tagihanIndex])});
				// If no product row matches, productLabel, productPrice and productDetail stay null.
				productLabel = null;
				productPrice = null;
				productDetail = null;
				if(productCursor.getCount()>0){ 
					productCursor.moveToPosition(0);
					productLabel = productCursor.getString(2);
					productPrice = productCursor.getString(3);
					productDetail = productCursor.getString(4);
					Log.d("BSSSS", productLabel+productPrice+productDetail);
				}
				productCursor.close();
				// Only three combinations add text. A label alone, or a label with a detail,
				// prints name/code. A label with a price and no detail also appends the detail
				// code, for example "PLN/01" plus "A" giving "PLN/01A". A missing label, or a
				// label with both price and detail set, adds nothing.
				if(productLabel!=null && productPrice==null && productDetail==null){
					
					productNandT = productNandT+ "\n"+productNames[tagihanIndex]+"/"+productCodes[tagihanIndex]+"\n";
					productNandT = productNandT + "Periode   : "+ periodes[tagihanIndex]  +"\n";	
					productNandT = productNandT + "Tagihan   : "+ tagihanAmounts[tagihanIndex]  +"\n";
				}else if(productLabel!=null && productPrice!=null  && productDetail==null){
					productNandT = productNandT+ "\n"+productNames[tagihanIndex]+"/"+productCodes[tagihanIndex]+detailCodes[tagihanIndex]+"\n";
					productNandT = productNandT + "Periode   : "+ periodes[tagihanIndex]  +"\n";	
					productNandT = productNandT + "Tagihan   : "+ tagihanAmounts[tagihanIndex]  +"\n";
				}else if(productLabel!=null && productPrice==null  && productDetail!=null){
					productNandT = productNandT+ "\n"+productNames[tagihanIndex]+"/"+productCodes[tagihanIndex]+"\n";
					productNandT = productNandT + "Periode   : "+ periodes[tagihanIndex]  +"\n";	
					productNandT = productNandT + "Tagihan   : "+ tagihanAmounts[tagihanIndex]  +"\n";
				}
			}
		}
		
		// totalText comes from loadBillData, so the printed total covers every inquiry row,
		// including rows whose product lines were skipped above.
		totalTextAmount = "\nTOTAL TAGIHAN : Rp. "+ totalText+"\n";
		billAmountText = "Nilai tagihan ini dapat berubah\n"+
				"sewaktu-waktu sesuai kebijakan provider\n";
		
		// Each section goes through TextCipher.encrypt with its own byte arguments. Header and
		// footer share one set, the product section differs in the second byte, and the total
		// section differs in the first.
		byte[] headerCommand = TextCipher.encrypt(headerComponent, (byte)1, (byte)49, (byte)0x1A, (byte)0);
		byte[] productNandTCommand = TextCipher.encrypt(productNandT, (byte)1, (byte)48, (byte)0x1A, (byte)0);
		byte[] productBillAmountCommand = TextCipher.encrypt(totalTextAmount, (byte)0, (byte)48, (byte)0x1A, (byte)0);
		byte[] footerCommand = TextCipher.encrypt(billAmountText, (byte)1, (byte)49, (byte)0x1A, (byte)0);
		// The buffer is sized to the sum of the four parts, and iteration advances by each part's
		// length, so the sections sit back to back as header, products, total, footer.
		int lenheader = headerCommand.length + productNandTCommand.length + productBillAmountCommand.length+footerCommand.length;
		int iteration = 0;
	    byte[] printCommand = new byte[lenheader];
	    System.arraycopy(headerCommand, 0, printCommand, iteration, headerCommand.length);
	    iteration+=headerCommand.length;	    
	    System.arraycopy(productNandTCommand, 0, printCommand, iteration, productNandTCommand.length);
	    iteration+=productNandTCommand.length;
	    System.arraycopy(productBillAmountCommand, 0, printCommand, iteration, productBillAmountCommand.length);
	    iteration+=productBillAmountCommand.length;
	    System.arraycopy(footerCommand, 0, printCommand, iteration, footerCommand.length);

	    // The whole assembled buffer, from offset 0 to its full length, is wrapped with command
	    // byte 0x44.
	    final byte[] printData = PrinterCommandBuilder.build((byte) 0x44, printCommand, 0, printCommand.length);
		sendToPrinter(printData);
	}
	
	/**
	 * The activity closes only after a successful print; on failure it stays open so the user can
	 * reconnect and try again.
	 */
	private void sendToPrinter(byte[] data) {
		try {
				printerService.print(data);
				finish();
		} catch (PrinterException e) {
				e.printStackTrace();
				showToast("Failed to print");
		}
	}
	
	/**
	 * The spinner is locked while connected so its selected position keeps pointing at the
	 * connected device.
	 */
	private void onConnected() {
        showToast("Connected");
        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

	/**
	 * The connect button and spinner are hidden until the receiver reports STATE_ON and
	 * onBluetoothEnabled shows them again.
	 */
	private void onBluetoothDisabled(){
		showToast("Bluetooth disabled");
        enableButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
	}
	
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

	  /**
	   * The order of steps matters. Views are bound before any Bluetooth callback touches them,
	   * the printer and its listeners exist only when an adapter exists, and customerName is
	   * loaded before loadBillData shows it.
	   */
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
						super.onCreate(savedInstanceState);
						FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
						
						setContentView(R.layout.tagihan_pelanggan_printer_inquiry);
				dbHelper = new DatabaseHelper(this);
				dataHelper = new DataSyncHelper(this);
				dataHelper.open();
				database = dbHelper.getReadableDatabase();
				
				//GET EXTRA INTENT
				storeName = getIntent().getStringExtra("nama_toko");
				storeAddress = getIntent().getStringExtra("alamat_toko");
				customerNumber = getIntent().getStringExtra("nomor_pelanggan");
				

				connectButton = (Button) findViewById(R.id.btn_connect);
				enableButton = (Button) findViewById(R.id.btn_enable);
				printButton = (Button) findViewById(R.id.print_struk);
				deviceSpinner = (Spinner) findViewById(R.id.sp_device);
				
				idView = (TextView) findViewById(R.id.tv_id_pelanggan);
				nameView = (TextView) findViewById(R.id.tv_nama_pelanggan);
				periodeView = (TextView) findViewById(R.id.tv_periode_pelanggan);
				tagihanView = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
				adminView = (TextView) findViewById(R.id.tv_admin_pelanggan);
				totalView = (TextView) findViewById(R.id.tv_total_bayar);
				printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
				
				// Getting the Bluetooth adapter
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

				// With no adapter, foundDevices stays empty, so the later loadSavedPrinter call
				// only shows a toast and never reaches the null printerService.
				if (bluetoothAdapter == null) {
                    showBluetoothUnsupported();
                } else {
                    if (!bluetoothAdapter.isEnabled()) {
                        onBluetoothDisabled();
                    } else {
                        onBluetoothEnabled();
                        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                        if (devices != null) {
							foundDevices.addAll(devices);
							refreshDeviceList();
                        }
                    }
					scanDialog = new ProgressDialog(this);
					scanDialog.setMessage("Scanning...");
					scanDialog.setCancelable(false);
					scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								bluetoothAdapter.cancelDiscovery();
							}
						});
					connectDialog = new ProgressDialog(this);
					connectDialog.setMessage("Connecting...");
					connectDialog.setCancelable(false);
					// The listener maps printer events to the connect dialog and to the activity's
					// onConnected and onDisconnected, which switch the button labels and the
					// spinner.
					printerService = new BluetoothPrinter(
					new BluetoothPrinter.PrinterListener() {
						@Override
						public void onStartConnecting() {
							connectDialog.show();
						}

						@Override
						public void onConnectionCancelled() {
							connectDialog.dismiss();
						}

						@Override
						public void onConnectionFailed(String message) {
							connectDialog.dismiss();
							showToast("Gagal menyambungkan");
						}

						@Override
						public void onConnected() {
							connectDialog.dismiss();
							PrintTagihanPelanggan.this.onConnected();
						}

						@Override
						public void onDisconnected() {
							PrintTagihanPelanggan.this.onDisconnected();
						}
					});

			        enableButton.setOnClickListener(new View.OnClickListener() {
			                 public void onClick(View v) {
			                      Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			                      // The outcome reaches this screen through the receiver's
			                      // ACTION_STATE_CHANGED handling, which shows the connect
			                      // controls.
			                      startActivityForResult(intent, 1000);
			                 }
			        }); 
					connectButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								connectSelectedDevice();
							}
					});
					printButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								printBill();
							}
					});
				}
				// Registration happens whether or not an adapter exists, which keeps the
				// unregister call in onDestroy balanced.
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
				
				// Column 1 of the master row is the customer name; when no row matches,
				// customerName stays null and a "not registered" toast is shown.
				masterCursor =
								database.rawQuery("SELECT * FROM tabel_master_customer WHERE no_cust =?", new String[]{String.valueOf(customerNumber)});
				
				masterCursor.moveToFirst();
				if(masterCursor.getCount() != 0){
					customerName = masterCursor.getString(1);
				}else{
					Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
				}
				masterCursor.close();
				Log.d("Nama_pelanggan", String.valueOf(customerName));	
				// loadStoreInfo runs after the bill data, and loadSavedPrinter runs last, so any
				// auto-connect starts only after the screen is filled.
				loadBillData();
				loadStoreInfo();
				loadSavedPrinter();
				
	 }
	 @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		    getMenuInflater().inflate(R.menu.main_printer, menu);
		    return true;
	 }
	 
	 /**
	  * The receiver is unregistered before the database helpers close, so no late broadcast runs
	  * against closed helpers.
	  */
	 @Override
	 public void onDestroy() {
		      unregisterReceiver(bluetoothReceiver);
		      dataHelper.close();
		      dbHelper.close();
		      super.onDestroy();
	 }

		      @Override
		      public boolean onOptionsItemSelected(MenuItem item) {
						// The scan item only starts discovery; the receiver then shows the scan
						// dialog, rebuilds the list and dismisses the dialog.
						if (item.getItemId() == R.id.action_scan && bluetoothAdapter != null) {
								bluetoothAdapter.startDiscovery();
						}
						return super.onOptionsItemSelected(item);
	 }

	 /**
	  * The printer is disconnected every time the activity leaves the foreground, so after
	  * returning the user must reconnect before printing.
	  */
	 @Override
	 public void onPause() {
						if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
							bluetoothAdapter.cancelDiscovery();
						}
						if (printerService != null) {
							try {
								printerService.disconnect();
							} catch (PrinterException e) {
								e.printStackTrace();
							}
						}
						super.onPause();
	 }
}
