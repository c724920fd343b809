package lpi.myboss.Tagihan.TelcoPasca.Xplor;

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

import command.PrinterCommandBuilder;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import fd.PrinterException;

import app.util2.MerchantHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

import cf.NumberToWords;

import app.util.TextCipher;

/**
 * Shows a postpaid Xplor bill taken from the launching intent's extras and prints its receipt on a
 * Bluetooth printer. The receipt is sent as one command, and the activity closes once printing
 * succeeds.
 */
public class printPembayaranXplor extends Activity {
	/**
	 * Index i here must match spinner position i, because selectPrinter and connectSelectedDevice
	 * use a spinner position to index this list. updateDeviceList rebuilds the spinner from this
	 * list.
	 */
	private ArrayList<BluetoothDevice> discoveredDevices = new ArrayList<BluetoothDevice>();

	private Button connectButton;
	private Button enableButton;
	private Button printButton;
	private Spinner deviceSpinner;

	private ProgressDialog scanDialog;
	private ProgressDialog connectDialog;

	// data transaksi
	String customerName, billingPeriod, customerNumber, statusLine, billAmount, totalBayar, receiptNumber, operatorName,
			billerName, receiptDate, referenceNumber, tariffPower, providerName, printerName, storeName, storeAddress;
	private DataSyncHelper dataHelper;
	SQLiteDatabase database;
	DatabaseHelper dbHelper;

	private BluetoothAdapter bluetoothAdapter;
	private BluetoothPrinter printerConnection;

	// initialize widget for display property  data
	TextView customerIdView, customerNameView, billingPeriodView, billAmountView, adminFeeView, totalView,
			statusView;

	String transactionStatus, inquiryStatus, inquiryTime, transactionDate, inquiryExpired, adminFee;

	/**
	 * The switch to the enabled layout comes from the ACTION_STATE_CHANGED broadcast handled in
	 * bluetoothReceiver.
	 */
	private static final int REQUEST_ENABLE_BT = 1000;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_printer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Scan results arrive through bluetoothReceiver, which resets the list, collects found
		// devices and rebuilds the spinner at each of these steps.
		if (item.getItemId() == R.id.action_scan && bluetoothAdapter != null) {
			bluetoothAdapter.startDiscovery();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// OBTAIN THE FIREBASE ANALYTICS FOR THIS APP
		FirebaseAnalytics.getInstance(this);

		setContentView(R.layout.tagihan_listrik_printer_inquiry);

		// INITIALIZE DATABASE HELPER
		dbHelper = new DatabaseHelper(this);

		dataHelper = new DataSyncHelper(this);
		dataHelper.open();

		// OPEN THE DATABASE FOR READING PURPOSES
		database = dbHelper.getReadableDatabase();

		// OBTAIN THE NAME OF THE MERCHANT STORE
		storeName = getIntent().getStringExtra("nama_toko");
		// OBTAIN THE ADDRESS OF THE MERCHANT STORE
		storeAddress = getIntent().getStringExtra("alamat_toko");

		// OBTAIN THE TRANSACTION STATUS
		transactionStatus = getIntent().getStringExtra("status_transaksi");
		inquiryStatus = getIntent().getStringExtra("inquiry_transactionstatus");
		inquiryTime = getIntent().getStringExtra("inquiry_transactiontime");
		inquiryExpired = getIntent().getStringExtra("inquiry_expired");

		// OBTAIN THE BILL AMOUNT OF THE CUSTOMER
		billAmount = getIntent().getStringExtra("listrik_pasca_nominal");
		// OBTAIN THE ADMIN FEE OF THE BILL
		adminFee = getIntent().getStringExtra("listrik_pasca_adminfee");
		// OBTAIN THE TOTAL AMOUNT OF THE INITIALIZED PAYMENT
		totalBayar = getIntent().getStringExtra("new_total_bayar");
		// OBTAIN THE CUSTOMER NAME
		customerName = getIntent().getStringExtra("listrik_pasca_accname");
		// OBTAIN THE BILLING PERIOD OF THE INITIALIZED PAYMENT
		billingPeriod = getIntent().getStringExtra("listrik_pasca_billingperiod");
		// OBTAIN THE CUSTOMER NUMBER
		customerNumber = getIntent().getStringExtra("listrik_pasca_accnumber1");

		// OBTAIN THE RECEIPT NUMBER
		receiptNumber = getIntent().getStringExtra("listrik_pasca_noresi");
		// OBTAIN THE OPERATOR NAME
		operatorName = getIntent().getStringExtra("listrik_pasca_namaoperator");
		// OBTAIN THE BILLER'S NAME
		billerName = getIntent().getStringExtra("listrik_pasca_namabiller");

		// OBTAIN THE REFERENCE NUMBER OF THE INITIALIZED PAYMENT
		referenceNumber = getIntent().getStringExtra("reference_telco");

		// OBTAIN THE SERVICE PROVIDER'S NAME
		providerName = getIntent().getStringExtra("provider_name");

		// OBTAIN THE TARIFF POWER PROVIDED BY THE PROVIDER
		tariffPower = getIntent().getStringExtra("tarif_daya");

		connectButton = (Button)findViewById(R.id.btn_connect);
		enableButton = (Button)findViewById(R.id.btn_enable);
		printButton = (Button)findViewById(R.id.print_struk);
		deviceSpinner = (Spinner)findViewById(R.id.sp_device);

		// initialize object widget to display transaction data

		customerIdView = (TextView)findViewById(R.id.tv_id_pelanggan);
		customerNameView = (TextView)findViewById(R.id.tv_nama_pelanggan);
		billingPeriodView = (TextView)findViewById(R.id.tv_periode_pelanggan);
		billAmountView = (TextView)findViewById(R.id.tv_tagihan_pelanggan);
		adminFeeView = (TextView)findViewById(R.id.tv_admin_pelanggan);
		totalView = (TextView)findViewById(R.id.tv_total_bayar);
		statusView = (TextView)findViewById(R.id.tv_status);

		// assign object with value

		customerIdView.setText(customerNumber);
		customerNameView.setText(customerName);
		billingPeriodView.setText(billingPeriod);
		billAmountView.setText("Rp. " + billAmount);
		adminFeeView.setText("Rp. " + adminFee);
		totalView.setText("Rp. " + totalBayar);
		statusView.setText(transactionStatus + " (" + inquiryStatus + ")");

		Log.d("tv_status", transactionStatus + " (" + inquiryStatus + ")");

		// inquiryTime is parsed as two-digit year, month, day, hour and minute followed by two
		// more digits, twelve digits in all. If parsing fails, parsedDate stays null and both dates
		// are left blank.
		DateFormat df = new SimpleDateFormat("yyMMddHHmmSS");
		Date parsedDate = null;
		try {

			parsedDate = df.parse(inquiryTime);
		} catch (Exception e) {
			e.printStackTrace();
		}

		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm");
		// transactionDate and receiptDate come from the same parsed time. The first is printed in
		// the header and the second in the TANGGAL line.
		String formattedDate = parsedDate != null ? sdf.format(parsedDate) : "";
		transactionDate = formattedDate;

		Log.d("WKTTRANSAKSI", transactionDate);

		SimpleDateFormat sdfResi = new SimpleDateFormat("dd-MM-yyyy HH:mm:SS");
		receiptDate = parsedDate != null ? sdfResi.format(parsedDate) : "";

		printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// With no adapter, no listeners are attached and printerConnection stays null. The
		// controls are disabled instead, and onPause checks for null.
		if (bluetoothAdapter == null) {
			// Device does not support Bluetooth
			showBluetoothUnsupported();
		} else {
			if (!bluetoothAdapter.isEnabled()) {
				onBluetoothDisabled();
			} else {
				onBluetoothEnabled();

				// GET BONDED DEVICES
				Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
				// Bonded devices seed the list here when Bluetooth is already on at start, and in
				// the receiver when it is turned on later.
				if (bondedDevices != null) {
					discoveredDevices.addAll(bondedDevices);
					updateDeviceList();
				}

			}

			scanDialog = new ProgressDialog(this);
			scanDialog.setMessage("Scanning...");
			scanDialog.setCancelable(false);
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

			// Only onConnectSuccess enables printing, and onDisconnect disables it again.
			printerConnection = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
				@Override
				public void onConnectionFailed(String message) {
					connectDialog.dismiss();
					showToast("Gagal menyambungkan");
				}

				@Override
				public void onConnected() {
					connectDialog.dismiss();
					printPembayaranXplor.this.onConnected();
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
					printPembayaranXplor.this.onDisconnected();
				}
			});

			enableButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(i, REQUEST_ENABLE_BT);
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

					// billerName must be non-null here. The value "jatis" selects the shorter
					// layout without receipt number, operator or amount in words.
					if (billerName.equals("jatis")) {
						printJatisReceipt();
					} else {
						printReceipt();
					}

				}
			});

		}

		// REGISTER BROADCASTER TO LISTEN FOR BLUETOOTH BROADCAST
		try {
			// The receiver is registered even when there is no adapter, so onDestroy can
			// unregister it unconditionally.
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

		// This runs last because selectPrinter needs the spinner filled and printerConnection set.
		// With no adapter the list is empty, so it only shows a toast.
		loadSavedPrinter();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(bluetoothReceiver);
		dataHelper.close();
		dbHelper.close();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// STOP DISCOVERY IF IT IS RUNNING
		if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}

		// The printer is disconnected every time the activity leaves the foreground, so coming
		// back needs a new connect.
		if (printerConnection != null) {
			try {
				printerConnection.disconnect();
			} catch (PrinterException e) {
				e.printStackTrace();
			}
		}

		super.onPause();
	}

	private void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	private void showBluetoothUnsupported() {
		showToast("Bluetooth is unsupported by this device");
		connectButton.setEnabled(false);
		printButton.setEnabled(false);
		deviceSpinner.setEnabled(false);
	}

	/**
	 * Always reselects position 0, so a rebuild discards the user's previous choice.
	 */
	private void updateDeviceList() {
		ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, toDeviceNames(discoveredDevices));
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		deviceSpinner.setAdapter(adapter);
		deviceSpinner.setSelection(0);
	}

	/**
	 * Picks the first spinner entry whose name matches, ignoring case, then toggles its
	 * connection. A toast is shown only when no entry was used.
	 */
	private void selectPrinter(String printer) {
		String text = null;
		boolean terdaftar = false;
		if (discoveredDevices == null || discoveredDevices.size() == 0) {
			text = "Tidak ada bluetooth printer";
		} else {
			Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));
			for (int i = 0; i < deviceSpinner.getCount(); i++) {

				if (deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(printer)) {
					terdaftar = true;
					BluetoothDevice bluetoothDevice = discoveredDevices.get(i);
					deviceSpinner.setSelection(i);

					// Pair before connecting
					if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
						try {
							createBond(bluetoothDevice);
						} catch (Exception e) {
							text = "Failed to pair device";
							terdaftar = false;
							break;
						}
					}

					try {
						// This is a toggle: on an already connected printer it disconnects.
						if (!printerConnection.isConnected()) {
							printerConnection.connect(bluetoothDevice);
						} else {
							printerConnection.disconnect();
							onDisconnected();
						}
					} catch (PrinterException e) {
						e.printStackTrace();
					}
					break;

				} else {
					// The not-found message is set only when the last entry also fails to match.
					if (i == deviceSpinner.getCount() - 1) {
						text = "BlueTooth Printer tidak tersedia, silahkan pilih printer anda";
						terdaftar = false;
					}
				}
			}
		}

		if ((text != null) && (terdaftar == false)) {
			showToast(text);
		}

	}

	private void connectSelectedDevice() {
		if (discoveredDevices != null && discoveredDevices.size() != 0) {
			// The selected position indexes discoveredDevices directly, so the spinner must have
			// been built from this same list.
			BluetoothDevice bluetoothDevice = discoveredDevices.get(deviceSpinner.getSelectedItemPosition());

			// Pair before connecting
			if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
				try {
					createBond(bluetoothDevice);
				} catch (Exception e) {
					showToast("Failed to pair device");
					return;
				}
			}

			try {
				if (!printerConnection.isConnected()) {
					printerConnection.connect(bluetoothDevice);
				} else {
					printerConnection.disconnect();
					onDisconnected();
				}
			} catch (PrinterException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Calls BluetoothDevice.createBond through reflection. Failures are rethrown so callers abort
	 * the connect. Bonding completes later, and the BOND_BONDED broadcast calls
	 * connectSelectedDevice unless the printer is already connected.
	 */
	private void createBond(BluetoothDevice btDevice)
			throws ClassNotFoundException,
			IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		try {
			Class<?> deviceClass = Class.forName("android.bluetooth.BluetoothDevice");
			Method createBondMethod = deviceClass.getMethod("createBond");
			createBondMethod.invoke(btDevice);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	private String[] toDeviceNames(ArrayList<BluetoothDevice> devices) {
		// A null list gives an empty array, so the spinner gets no entries.
		String[] names = {};
		if (devices == null) {
			return names;
		}

		int size = devices.size();
		names = new String[size];
		for (int i = 0; i < size; i++) {
			names[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
		}
		return names;
	}

	private void loadSavedPrinter() {
		String text = "";
		printerName = "TEST";
		// A stored value of "TEST" means no printer was saved, and automatic selection is skipped.
		// The value must be non-null.
		printerName = MerchantHelper.getDatabaseString(this, "printer");

		if (!printerName.equals("TEST")) {

			selectPrinter(printerName);

			text = printerName;

		} else {
			text = "TEST " + printerName;
		}

		Log.d("NMPRINT", text);
	}

	/**
	 * Builds a receipt 42 columns wide. A line is centred by padding it with (42 - length) / 2
	 * spaces. For example, a 30-character line gets 6 spaces, and a line longer than 42 gets none.
	 */
	private void printJatisReceipt() {
		// Padded as local copies, so the fields stay as given for a later print.
		String storeName = this.storeName, storeAddress = this.storeAddress;

		// print data
		statusLine = "STATUS TRANSAKSI : " + transactionStatus + " (" + inquiryStatus + ")";

		int storeNameLength = storeName.length();
		int storeAddressLength = storeAddress.length();

		int stringSize = 42;
		int statusLineLength = statusLine.length();
		int remainder = stringSize - statusLineLength;
		int totalLength = remainder / 2;

		String spacer = "";
		for (int i = 0; i < totalLength; i++) {
			spacer += " ";
		}

		// re assign to edited status line
		statusLine = spacer + statusLine;

		int storeNameRemainder = stringSize - storeNameLength;
		int storeNameSpacerLength = storeNameRemainder / 2;

		String storeNameSpacer = "";

		for (int i = 0; i < storeNameSpacerLength; i++) {
			storeNameSpacer += " ";
		}

		storeName = storeNameSpacer + storeName;

		String editedStoreAddress = "";

		// A longer address is split in two, and each part is centred on its own line. The second
		// part starts at index 42 and takes the rest. For example, a 50-character address gives 42
		// characters with no padding, then 8 characters padded with 17 spaces.
		if (storeAddress.length() > 42) {
			// maximum 1 line max to 42 char
			// it will be stacked into 2 level if it's over than 42 chars
			String line1 = storeAddress.substring(0, 42);
			String line2 = storeAddress.substring(42, storeAddressLength);

			int line1Length = line1.length();
			int line2Length = line2.length();

			int remainderLine1 = stringSize - line1Length;
			int line1AddressSpacerLength = remainderLine1 / 2;

			String line1AddressSpacerText = "";

			for (int i = 0; i < line1AddressSpacerLength; i++) {
				line1AddressSpacerText += " ";
			}

			editedStoreAddress = line1AddressSpacerText + line1;

			int remainderLine2 = stringSize - line2Length;
			int line2AddressSpacerLength = remainderLine2 / 2;

			String line2AddressSpacerText = "";

			for (int i = 0; i < line2AddressSpacerLength; i++) {
				line2AddressSpacerText += " ";
			}

			editedStoreAddress += "\n" + line2AddressSpacerText + line2;
		} else {
			// 42 character

			int addressRemainder = stringSize - storeAddressLength;
			int addressSpacerLength = addressRemainder / 2;

			String addressSpacer = "";

			for (int i = 0; i < addressSpacerLength; i++) {
				addressSpacer += " ";
			}

			editedStoreAddress += "" + addressSpacer + storeAddress + "";
		}

		// re assign store address to the edited address with spaces
		storeAddress = editedStoreAddress;

		long tsLong = System.currentTimeMillis();

		String resi = "";

		resi += "\n          LOKET PINTAR INDONESIA          \n" + storeName
				+ "\n" + storeAddress + "\n"
				+ "==========================================\n"
				+ "Tanggal :       " + "            " + transactionDate + "\n"
				+ "\n      STRUK PEMBAYARAN TAGIHAN XPLOR\n";

		resi += "\n";
		resi += "No Pelanggan   : " + customerNumber + "\n";
		resi += "Nama Pelanggan : " + customerName + "\n";
		resi += "Periode        : " + billingPeriod + "\n";
		resi += "Tagihan        : Rp. " + billAmount + "\n";
		resi += "Penalti        : Rp.  " + "\n";
		resi += "Admin Bank     : Rp. " + adminFee + "\n";
		resi += "Total Bayar    : Rp. " + totalBayar + "\n";

		resi += "\n";
		resi += "             SIMPAN RESI INI" + "\n";
		resi += "     " + "SEBAGAI BUKTI TRANSAKSI YANG SAH" + "\n";

		resi += statusLine + "\n\n";

		// convert the receipt text to printer bytes
		byte[] message = TextCipher.encrypt(resi, (byte)0x1, (byte)0x30, (byte)0x1A, (byte)0x00); // isi dari struk ini

		byte[] buffer = new byte[message.length];
		System.arraycopy(message, 0, buffer, 0, message.length);

		int bufferLength = buffer.length;

		// The whole buffer is wrapped as one command, from offset 0 to its full length.
		byte[] builtMessage = PrinterCommandBuilder.build((byte)0x44, buffer, 0x0, bufferLength); // func isi dari struk

		sendToPrinter(builtMessage);
	}

	private void printReceipt() {
		// Padded as local copies, so the fields stay as given for a later print.
		String storeName = this.storeName, storeAddress = this.storeAddress;
		// print data
		statusLine = "STATUS TRANSAKSI : " + transactionStatus + " (" + inquiryStatus + ")";

		// Same centring and address splitting as printJatisReceipt, since both layouts share the
		// header.
		int storeNameLength = storeName.length();
		int storeAddressLength = storeAddress.length();

		int stringSize = 42;
		int statusLineLength = statusLine.length();
		int remainder = stringSize - statusLineLength;
		int totalLength = remainder / 2;

		String spacer = "";
		for (int i = 0; i < totalLength; i++) {
			spacer += " ";
		}

		// re assign to edited status line
		statusLine = spacer + statusLine;

		int storeNameRemainder = stringSize - storeNameLength;
		int storeNameSpacerLength = storeNameRemainder / 2;

		String storeNameSpacer = "";

		for (int i = 0; i < storeNameSpacerLength; i++) {
			storeNameSpacer += " ";
		}

		storeName = storeNameSpacer + storeName;

		String editedStoreAddress = "";

		if (storeAddress.length() > 42) {
			// maximum 1 line max to 42 char
			// it will be stacked into 2 level if it's over than 42 chars
			String line1 = storeAddress.substring(0, 42);
			String line2 = storeAddress.substring(42, storeAddressLength);

			int line1Length = line1.length();
			int line2Length = line2.length();

			int remainderLine1 = stringSize - line1Length;
			int line1AddressSpacerLength = remainderLine1 / 2;

			String line1AddressSpacerText = "";

			for (int i = 0; i < line1AddressSpacerLength; i++) {
				line1AddressSpacerText += " ";
			}

			editedStoreAddress = line1AddressSpacerText + line1;

			int remainderLine2 = stringSize - line2Length;
			int line2AddressSpacerLength = remainderLine2 / 2;

			String line2AddressSpacerText = "";

			for (int i = 0; i < line2AddressSpacerLength; i++) {
				line2AddressSpacerText += " ";
			}

			editedStoreAddress += "\n" + line2AddressSpacerText + line2;
		} else {
			// 42 character

			int addressRemainder = stringSize - storeAddressLength;
			int addressSpacerLength = addressRemainder / 2;

			String addressSpacer = "";

			for (int i = 0; i < addressSpacerLength; i++) {
				addressSpacer += " ";
			}

			editedStoreAddress += "" + addressSpacer + storeAddress + "";
		}

		// re assign store address to the edited address with spaces
		storeAddress = editedStoreAddress;

		long tsLong = System.currentTimeMillis();

		String resi = "";

		resi += "\n          LOKET PINTAR INDONESIA          \n" + storeName
				+ "\n" + storeAddress + "\n"
				+ "==========================================\n"
				+ "Tanggal :       " + "            " + transactionDate + "\n"
				+ "\n      STRUK PEMBAYARAN TAGIHAN XPLOR\n";

		resi += "\n";
		resi += "TANGGAL         : " + receiptDate + "\n";
		resi += "NO. RESI        : " + receiptNumber + "\n";
		resi += "NAMA OPERATOR   : " + operatorName + "\n";
		resi += "NOMOR TELEPON   : " + customerNumber + "\n";
		resi += "NAMA            : " + customerName + "\n";

		if (!referenceNumber.equals("NULL")) {
			if (!referenceNumber.equals("-")) {
				if (referenceNumber.length() > 0) {
					resi += "NO. REF         : " + referenceNumber + "\n";
				}
			}
		}

		resi += "JUMLAH TAGIHAN  : Rp. " + billAmount + "\n";
		resi += "ADMIN           : Rp. " + adminFee + "\n";
		resi += "TOTAL TAGIHAN   : Rp. " + totalBayar + "\n";

		// totalBayar must be whole digits with optional comma separators and must fit in an int.
		// For example, "1,250,000" becomes 1250000. Any other character makes parseInt throw.
		resi += "\nTERBILANG       :\n"
				+ NumberToWords.toWords(Integer.parseInt(totalBayar.replaceAll(",", "")))
				+ " RUPIAH\n";
		resi += "\n" + operatorName + " MENYATAKAN STRUK INI\n"
				+ "SEBAGAI BUKTI PEMBAYARAN YANG SAH\n";

		resi += statusLine + "\n\n";

		byte[] message = TextCipher.encrypt(resi, (byte)0x1, (byte)0x30, (byte)0x1A, (byte)0x00); // isi dari struk ini

		byte[] buffer = new byte[message.length];
		System.arraycopy(message, 0, buffer, 0, message.length);

		int bufferLength = buffer.length;

		byte[] builtMessage = PrinterCommandBuilder.build((byte)0x44, buffer, 0x0, bufferLength); // func isi dari struk

		sendToPrinter(builtMessage);
	}

	/**
	 * finish runs only when print does not throw. On failure the activity stays open so printing
	 * can be retried.
	 */
	private void sendToPrinter(byte[] bytes) {
		try {
			printerConnection.print(bytes);
			finish();
		} catch (PrinterException e) {
			e.printStackTrace();
			showToast("Failed to print");
		}
	}

	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Only STATE_ON and STATE_OFF change the layout. The turning-on and turning-off states
			// are ignored.
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// RETURNS BluetoothAdapter.STATE_TURNING_OFF, STATE_TURNING_ON, STATE_ON, or STATE_OFF
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

				if (state == BluetoothAdapter.STATE_ON) {
					onBluetoothEnabled();
					// As in onCreate, the bonded devices are listed once Bluetooth is on.
					Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
					if (bondedDevices != null) {
						discoveredDevices = new ArrayList<BluetoothDevice>(bondedDevices);
						updateDeviceList();
					}
				} else if (state == BluetoothAdapter.STATE_OFF) {
					onBluetoothDisabled();
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				// A new scan replaces the list, dropping the bonded devices seeded in onCreate.
				// The spinner is rebuilt from it at once.
				discoveredDevices = new ArrayList<BluetoothDevice>();
				updateDeviceList();
				scanDialog.show();
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// PROMPT USER TO PICK ONE PRINTER
				scanDialog.dismiss();
				updateDeviceList();
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				discoveredDevices.add(device);
				updateDeviceList();
				showToast("Found device " + device.getName());
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// Once bonding succeeds, this connects to the device currently selected in the
				// spinner, unless the printer is already connected.
				int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothAdapter.ERROR);
				boolean paired = state == BluetoothDevice.BOND_BONDED;
				if (paired) {
					showToast("Paired");
					if (!printerConnection.isConnected()) {
						connectSelectedDevice();
					}
				}
			}
		}
	};

	/**
	 * While connected, the spinner is locked so the selected position keeps pointing at the
	 * connected device.
	 */
	private void onConnected() {
		showToast("Connected");
		connectButton.setText("Disconnect");
		printButton.setEnabled(true);
		deviceSpinner.setEnabled(false);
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

	private void onBluetoothDisabled() {
		showToast("Bluetooth disabled");
		enableButton.setVisibility(View.VISIBLE);
		connectButton.setVisibility(View.GONE);
		deviceSpinner.setVisibility(View.GONE);
	}

}
