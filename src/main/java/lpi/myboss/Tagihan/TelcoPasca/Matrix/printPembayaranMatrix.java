/*
 * Shows a paid bill taken from the launching intent, lets the user choose a Bluetooth printer, and
 * prints a 42-column receipt on it. onCreate reads the extras, fills the text views, sets up the
 * Bluetooth controls and then tries to connect to the printer name saved for the merchant.
 * foundDevices and the spinner built from it share positions, so every change to the list is
 * followed by populateDeviceSpinner, and both connect paths look up the device by spinner
 * position. Bluetooth events reach the broadcast receiver, and BluetoothPrinter callbacks keep the
 * dialog and buttons in step. Printing builds the receipt text, encodes and frames it, writes it
 * and closes the activity on success.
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

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import app.util.TextCipher;
import command.PrinterCommandBuilder;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;
import fd.PrinterException;
import app.util2.MerchantHelper;
import cf.NumberToWords;

public class printPembayaranMatrix extends Activity {
	/**
	 * Null when the device has no Bluetooth. In that case bluetoothPrinter, both dialogs and the
	 * button listeners are never created, because onCreate sets them up only in the non-null
	 * branch.
	 */
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothPrinter bluetoothPrinter;

	private ProgressDialog scanDialog;
	private ProgressDialog connectDialog;

	private Button connectButton;
	private Button enableButton;
	private Button printButton;
	private Spinner deviceSpinner;

	/**
	 * Holds the devices behind the spinner entries, index for index. Both connect paths read
	 * foundDevices.get(position), so any change to this list must be followed by
	 * populateDeviceSpinner to keep the two aligned.
	 */
	private ArrayList<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();
	/**
	 * Receipt values taken from intent extras in onCreate. transactionDate and receiptTime are
	 * derived there from inquiryTime, statusLine is rebuilt on each print, and printerName comes
	 * from the merchant settings.
	 */
	String customerNumber,customerName,billingPeriod,billNominal,adminFee,totalPayment,transactionDate,storeName,storeAddress,transactionStatus,
	statusLine,transactionStatusCode,inquiryTime,inquiryExpired,billerName,receiptTime,receiptNumber,operatorName,referenceNumber,providerName,
			powerTariff,printerName;
	TextView customerIdView,customerNameView, periodView, billView, adminView, totalView, statusView;
	SQLiteDatabase database;
	DatabaseHelper dbHelper;
	private DataSyncHelper helper;
	/**
	 * Handles the five actions registered in onCreate: Bluetooth on and off, discovery start and
	 * end, each found device, and bond state changes.
	 */
	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				if (state == BluetoothAdapter.STATE_ON) {
					onBluetoothEnabled();
					// As in onCreate, the bonded devices are listed once Bluetooth is on.
					Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
					if (bondedDevices != null) {
						foundDevices = new ArrayList<BluetoothDevice>(bondedDevices);
						populateDeviceSpinner();
					}
				} else if (state == BluetoothAdapter.STATE_OFF) {
					onBluetoothDisabled();
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				// A new scan replaces the list, so the bonded devices added in onCreate disappear
				// from the spinner at once. Only devices reported by ACTION_FOUND remain.
				foundDevices = new ArrayList<BluetoothDevice>();
				populateDeviceSpinner();
				scanDialog.show();
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				scanDialog.dismiss();
				populateDeviceSpinner();
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Each reported device is appended and the spinner is rebuilt, which moves the
				// selection back to the first entry.
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				foundDevices.add(device);
				populateDeviceSpinner();
				showToast("Found device " + device.getName());
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
				if (state == BluetoothDevice.BOND_BONDED) {
					showToast("Paired");
					// Once bonding completes, unless the printer is already connected, the
					// connection goes to whatever the spinner currently shows. That is the device
					// selected when pairing began, unless the user changed it meanwhile.
					if (!bluetoothPrinter.isConnected()) {
						connectSelectedDevice();
					}
				}
			}
		}
	};
	private void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Disables connecting, printing and device choice when getDefaultAdapter returned null.
	 */
	private void showBluetoothUnsupported() {
		showToast("Bluetooth is unsupported by this device");
		connectButton.setEnabled(false);
		printButton.setEnabled(false);
		deviceSpinner.setEnabled(false);
	}
	/**
	 * Rebuilds the adapter from the current foundDevices and resets the selection to position 0,
	 * so every refresh discards the user's earlier choice. An empty list simply leaves the spinner
	 * empty.
	 */
	private void populateDeviceSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, deviceNames(foundDevices));
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		deviceSpinner.setAdapter(adapter);
		deviceSpinner.setSelection(0);
	}
	/**
	 * Finds the spinner entry whose label equals namePrinter, ignoring case, then pairs and
	 * connects the device at the same index, or disconnects if a printer is already connected.
	 * Only the first match is used, since the method returns after it. If no entry matches, the
	 * warning toast fires when the last entry is checked. An empty list gets its own toast first.
	 */
	private void selectPrinterByName(String namePrinter){
		String warn = "";
		if (foundDevices == null || foundDevices.size() == 0) {
			showToast("Tidak ada bluetooth printer")	;
			return;
		}

		Log.d("Printer_jml_p",String.valueOf(deviceSpinner.getCount()));

		for (int i = 0; i < deviceSpinner.getCount(); i++) {
			if(!deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(namePrinter)) {
				if (i == deviceSpinner.getCount()-1)
					showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");

				continue;
			}

			// Spinner labels come from deviceNames over foundDevices in the same order, so the
			// matching position indexes the same device here.
			BluetoothDevice device = foundDevices.get(i);
			deviceSpinner.setSelection(i);
			if (device.getBondState() == BluetoothDevice.BOND_NONE) {
				try {
					warn = "Failed to pair device";
					// Bonding runs asynchronously, so the connect attempt below starts before
					// pairing has finished. The receiver connects again when BOND_BONDED arrives,
					// unless the printer is connected by then.
					pairDevice(device);
				} catch (Exception e) {
					showToast(warn);
					// A failed pairing request ends the search without any attempt to connect.
					break ;
				}
			}

			// Same toggle as connectSelectedDevice: connect when idle, otherwise disconnect and
			// reset the controls. Connect errors are only logged here.
			try {
				if (!bluetoothPrinter.isConnected()) {
					bluetoothPrinter.connect(device);
				} else {
					bluetoothPrinter.disconnect();
					onPrinterDisconnected();
				}
			} catch (PrinterException e) {
				e.printStackTrace();
			}
			return;
		}
	}

	/**
	 * Backs the connect button, whose label switches between Connect and Disconnect. It pairs the
	 * selected device if it is unbonded, then connects when idle or disconnects when already
	 * connected. An empty list makes it do nothing.
	 */
	private void connectSelectedDevice() {
		String warn = "";
		if (foundDevices == null || foundDevices.size() == 0) {
			return;
		}

		// getSelectedItemPosition indexes foundDevices because the spinner was built from that
		// list in the same order.
		BluetoothDevice device = foundDevices.get(deviceSpinner.getSelectedItemPosition());

		if (device.getBondState() == BluetoothDevice.BOND_NONE) {
			try {
				warn = "Failed to pair device";
				pairDevice(device);
			} catch (Exception e) {
				showToast(warn);
				return;
			}
		}

		try {
			if (!bluetoothPrinter.isConnected()) {
				bluetoothPrinter.connect(device);
			} else {
				bluetoothPrinter.disconnect();
				onPrinterDisconnected();
			}
		} catch (PrinterException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Starts bonding by calling BluetoothDevice.createBond through reflection. Any failure is
	 * logged and rethrown so the caller can show its pairing toast. The outcome of bonding arrives
	 * later as ACTION_BOND_STATE_CHANGED in the receiver.
	 */
	private void pairDevice(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		try {
			Method m = Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond");
			m.invoke(device);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	private String[] deviceNames(ArrayList<BluetoothDevice> devices) {
		if (devices == null) {
			return new String[0];
		}
		// Devices with no known name are listed by their address, so positions stay aligned with
		// the device list.
		String[] deviceNames = new String[devices.size()];

		for (int i = 0; i < deviceNames.length; i++) {
			deviceNames[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
		}
		return deviceNames;
	}
	/**
	 * Looks up the printer name saved under the printer key and, unless it is the literal TEST,
	 * selects and connects it by name. The log line records which path was taken; for example, a
	 * saved name of TEST only logs "TEST TEST".
	 */
	private void restorePrinter(){
		String value  = "";

		printerName = "TEST";
		printerName = MerchantHelper.getDatabaseString(this,"printer");
		if (printerName.equals("TEST"))
			value= "TEST "+ printerName;
		else {
			selectPrinterByName(printerName);
			value= printerName;
		}
		Log.d("NMPRINT",value);
	}

	/**
	 * Builds the shorter receipt (customer number, name, period, bill, penalty, admin fee and
	 * total) and sends it. The print button uses it when the biller name matches the value it
	 * checks. Header centring and the encoding steps are the same as in printReceipt.
	 */
	private void printJatisReceipt(){
		// Padded as local copies, so the fields stay as given for a later print.
		String storeName = this.storeName, storeAddress = this.storeAddress;
		// Rebuilt from the status fields on every print, so the padding added below never
		// accumulates across repeated prints.
		statusLine = "STATUS TRANSAKSI : "+transactionStatus+" ("+transactionStatusCode+")";

		// center the header lines on a 42-column receipt
		int lengthTokoName = storeName.length();
		int lengthAlamatToko = storeAddress.length();
		int lengthStatusLine = statusLine.length();
		int lengthLuas      = 42;
		// Left padding is half the free width, rounded down: a 30-character status line gets (42 -
		// 30) / 2 = 6 spaces. Text of 42 characters or more gives a zero or negative count, so the
		// loop adds nothing.
		int spaceStatusLine = lengthLuas - lengthStatusLine;
		spaceStatusLine = spaceStatusLine/2;
		String statusSpace="";

		for(int i = 0; i < spaceStatusLine; i++){
			statusSpace = statusSpace+" ";
		}

		statusLine = statusSpace+statusLine;

		// An 8-character store name gets (42 - 8) / 2 = 17 spaces.
		int spaceNameToko = (lengthLuas - lengthTokoName)/2;
		String space  = "";

		for(int i = 0; i < spaceNameToko; i++){
			space = space+" ";
		}

		storeName = space + storeName;

		// Addresses over 42 characters are split into two lines. The first holds indices 0-41 and
		// the second starts at index 42. A 50-character address gives an unpadded first line and an
		// 8-character second line padded with 17 spaces. Above 84 characters the second line is
		// itself over 42 and is not padded.
		if(storeAddress.length() > 42){
			String addr1 = storeAddress.substring(0,42);
			String addr2 = storeAddress.substring(42,lengthAlamatToko);
			String space1 = "";
			String space2 = "";
			int lengthAddr1 = addr1.length();
			int lengthAddr2 = addr2.length();
			int spaceAddr1 = (lengthLuas - lengthAddr1)/2;
			int spaceAddr2 = (lengthLuas - lengthAddr2)/2;

			for(int i = 0; i < spaceAddr1; i++){
				space1 = space1+" ";
			}

			addr1 = space1 + addr1;

			for(int i = 0; i < spaceAddr2; i++){
				space2 = space2+" ";
			}

			addr2 = space2 + addr2;

			storeAddress = addr1+"\n"+addr2;
		}else{
			int spaceAlamatToko = (lengthLuas - lengthAlamatToko)/2;
			String addressSpace  = "";

			for(int i = 0; i < spaceAlamatToko; i++){
				addressSpace = addressSpace+" ";
			}

			storeAddress = addressSpace + storeAddress;
		}
		System.currentTimeMillis();

		String structPembelian   = "\n"+
				"           KIOS BAYAR NUSANTARA           "+"\n"+
				storeName+"\n"+
				storeAddress+"\n"+
				"==========================================\n"+
				"Tanggal :                   "+transactionDate+"\n\n"+
				"     STRUK PEMBAYARAN TAGIHAN MATRIX"+"\n"+
				"\n";



		String custId = "No Pelanggan   : "+customerNumber+"\n";
		String custName = "Nama Pelanggan : "+customerName+"\n";
		String bilPeriod = "Periode        : "+billingPeriod+"\n";
		String billNom = "Tagihan        : Rp. "+billNominal+"\n";
		String penaltyFee = "Penalti        : Rp.  "+"\n";
		String adminFeePrint = "Admin Bank     : Rp. "+adminFee+"\n";
		String totalFee = "Total Bayar    : Rp. "+totalPayment+"\n\n";
		String statusTransaction = ""+statusLine+"\n\n";

		// These literal arguments and the 0x44 command byte are identical in printReceipt, so both
		// layouts are encoded and framed the same way.
		byte[] txtByeArr = {};
		byte encrypt    = 1;
		byte endian  = 48;
		byte state  = 26;
		byte blockBeginBytesCount = 0;

		String printData =  structPembelian+custId+custName+bilPeriod+billNom+penaltyFee+adminFeePrint+totalFee+
				"             SIMPAN RESI INI\n"+
				"     SEBAGAI BUKTI TRANSAKSI YANG SAH\n"+
				statusTransaction;

		txtByeArr = TextCipher.encrypt(printData , encrypt, endian, state, blockBeginBytesCount);

		// PrinterCommandBuilder receives a full-length copy of the encoded bytes, with offset 0
		// and the whole length.
		byte[] buffer2 = new byte[txtByeArr.length];
		System.arraycopy(txtByeArr, 0, buffer2, 0, txtByeArr.length);

		byte[] buffer = PrinterCommandBuilder.build((byte) 0x44, buffer2, 0, txtByeArr.length);
		sendToPrinter(buffer);
	}
	/**
	 * Builds the fuller receipt with receipt time, receipt number, operator, phone number,
	 * customer name, an optional reference number, amounts, the total in words and the status. It
	 * then encodes and sends it as printJatisReceipt does, with the header centred by the same
	 * 42-column rules.
	 */
	private void printReceipt(){
		// Padded as local copies, so the fields stay as given for a later print.
		String storeName = this.storeName, storeAddress = this.storeAddress;
		statusLine = "STATUS TRANSAKSI : "+transactionStatus+" ("+transactionStatusCode+")";

		// center the header lines on a 42-column receipt
		int lengthTokoName = storeName.length();
		int lengthAlamatToko = storeAddress.length();
		int lengthStatusLine = statusLine.length();
		int lengthLuas      = 42;
		int spaceStatusLine = lengthLuas - lengthStatusLine;
		spaceStatusLine = spaceStatusLine/2;
		String statusSpace="";

		for(int i = 0; i < spaceStatusLine; i++){
			statusSpace = statusSpace+" ";
		}

		statusLine = statusSpace+statusLine;

		int spaceNameToko = (lengthLuas - lengthTokoName)/2;
		String space  = "";

		for(int i = 0; i < spaceNameToko; i++){
			space = space+" ";
		}

		storeName = space + storeName;

		// Same two-line split as in printJatisReceipt: the first 42 characters, then the rest,
		// each centred on its own line.
		if(storeAddress.length() > 42){
			String addr1 = storeAddress.substring(0,42);
			String addr2 = storeAddress.substring(42,lengthAlamatToko);
			String space1 = "";
			String space2 = "";
			int lengthAddr1 = addr1.length();
			int lengthAddr2 = addr2.length();
			int spaceAddr1 = (lengthLuas - lengthAddr1)/2;
			int spaceAddr2 = (lengthLuas - lengthAddr2)/2;

			for(int i = 0; i < spaceAddr1; i++){
				space1 = space1+" ";
			}

			addr1 = space1 + addr1;

			for(int i = 0; i < spaceAddr2; i++){
				space2 = space2+" ";
			}

			addr2 = space2 + addr2;

			storeAddress = addr1+"\n"+addr2;
		}else{
			int spaceAlamatToko = (lengthLuas - lengthAlamatToko)/2;
			String addressSpace  = "";

			for(int i = 0; i < spaceAlamatToko; i++){
				addressSpace = addressSpace+" ";
			}

			storeAddress = addressSpace + storeAddress;
		}
		System.currentTimeMillis();

		String structPembelian   = "\n"+
				"           KIOS BAYAR NUSANTARA           "+"\n"+
				storeName+"\n"+
				storeAddress+"\n"+
				"==========================================\n"+
				"Tanggal :                   "+transactionDate+"\n\n"+
				"     STRUK PEMBAYARAN TAGIHAN MATRIX"+"\n"+
				"\n";

		// receiptTime, like transactionDate, is an empty string when inquiryTime could not be
		// parsed in onCreate.
		String tanggal = "TANGGAL         : "+receiptTime+"\n";
		String noResi = "NO. RESI        : "+receiptNumber+"\n";
		String namaOperator = "NAMA OPERATOR   : "+operatorName+"\n";
		String kodeCustomer = "NOMOR TELEPON   : "+customerNumber+"\n";
		String namaCustomer = "NAMA            : "+customerName+"\n";

		// REFERENCE NUMBER
		String referencePrint="";
		// The reference line is printed only for a non-empty value other than the placeholders
		// NULL and "-". Otherwise the line is left out entirely rather than printed blank.
		if (!referenceNumber.equals("NULL") && !referenceNumber.equals("-") && referenceNumber.length()>0) {
			String referenceLine = "NO. REF         : " + referenceNumber + "\n";

			referencePrint = referenceLine;
		}

		String jumlahTagihan  = "JUMLAH TAGIHAN  : Rp. "+billNominal+"\n";
		String adminFeePrint = "ADMIN           : Rp. "+adminFee+"\n";
		String totalFee = "TOTAL TAGIHAN   : Rp. "+totalPayment+"\n\n";
		// Thousands separators are stripped before parsing, so "150,000" reaches NumberToWords as
		// 150000. The words are followed by RUPIAH on the same line.
		String terbilang = "TERBILANG       :\n"+NumberToWords.toWords(Integer.parseInt(totalPayment.replaceAll(",", "")))+" RUPIAH\n\n";
		// The operator name from the extras opens the closing statement of the receipt.
		String metodePembayaran = operatorName+" MENYATAKAN STRUK INI"+"\n"+"SEBAGAI BUKTI PEMBAYARAN YANG SAH\n";

		String statusTransaction = ""+statusLine+"\n\n";
		String printData = structPembelian+
				tanggal+
				noResi+
				namaOperator+
				kodeCustomer+
				namaCustomer+
				referencePrint+
				jumlahTagihan+
				adminFeePrint+
				totalFee+
				terbilang+
				metodePembayaran+
				statusTransaction;

		byte[] txtByeArr = {};
		byte encrypt = 1;
		byte endian = 48;
		byte state = 26;
		byte blockBeginBytesCount=0;

		txtByeArr = TextCipher.encrypt(printData, encrypt, endian, state, blockBeginBytesCount);

		byte[] buffer2 = new byte[txtByeArr.length];
		System.arraycopy(txtByeArr, 0, buffer2, 0, txtByeArr.length);

		byte[] buffer = PrinterCommandBuilder.build((byte) 0x44, buffer2, 0, txtByeArr.length);
		sendToPrinter(buffer);
	}


	/**
	 * The activity closes only after a successful write. On a PrinterException it stays open and
	 * the error is logged and shown in a toast.
	 */
	private void sendToPrinter(byte[] buffer) {

		try {
			bluetoothPrinter.print(buffer);
			this.finish();
		} catch (PrinterException e) {
			e.printStackTrace();
			showToast("Failed to print");
		}
	}

	/**
	 * The spinner is locked while connected, so the selection keeps pointing at the device in use;
	 * onPrinterDisconnected unlocks it.
	 */
	private void onPrinterConnected() {
		showToast("Connected");
		connectButton.setText("Disconnect");
		printButton.setEnabled(true);
		deviceSpinner.setEnabled(false);
	}

	/**
	 * Swaps the connect controls for the enable button; onBluetoothEnabled does the reverse.
	 */
	private void onBluetoothDisabled() {
		showToast("Bluetooth disabled");
		enableButton.setVisibility(View.VISIBLE);
		connectButton.setVisibility(View.GONE);
		deviceSpinner.setVisibility(View.GONE);
	}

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

		// Only getInstance is called; this class logs no analytics events.
		FirebaseAnalytics.getInstance(printPembayaranMatrix.this);

		setContentView(R.layout.tagihan_listrik_printer_inquiry);
		// Both helpers opened here are closed in onDestroy.
		dbHelper = new DatabaseHelper(this);
		helper = new DataSyncHelper(this);
		helper.open();
		database = dbHelper.getReadableDatabase();


		// Every receipt value comes from the launching intent, and a missing extra leaves its
		// field null.
		storeName =  getIntent().getStringExtra("nama_toko");
		storeAddress =  getIntent().getStringExtra("alamat_toko");

		transactionStatus =  getIntent().getStringExtra("status_transaksi");
		transactionStatusCode = getIntent().getStringExtra("inquiry_transactionstatus");

		inquiryTime = getIntent().getStringExtra("inquiry_transactiontime");
		inquiryExpired =  getIntent().getStringExtra("inquiry_expired");

		billNominal =  getIntent().getStringExtra("listrik_pasca_nominal");
		adminFee =  getIntent().getStringExtra("listrik_pasca_adminfee");
		totalPayment =  getIntent().getStringExtra("new_total_bayar");
		customerName =  getIntent().getStringExtra("listrik_pasca_accname");
		billingPeriod =  getIntent().getStringExtra("listrik_pasca_billingperiod");
		customerNumber =  getIntent().getStringExtra("listrik_pasca_accnumber1");
		receiptNumber =  getIntent().getStringExtra("listrik_pasca_noresi");
		operatorName =  getIntent().getStringExtra("listrik_pasca_namaoperator");
		billerName =  getIntent().getStringExtra("listrik_pasca_namabiller");
		referenceNumber =  getIntent().getStringExtra("reference_telco");
		providerName =  getIntent().getStringExtra("provider_name");
		powerTariff =  getIntent().getStringExtra("tarif_daya");



		connectButton = (Button) findViewById(R.id.btn_connect);
		enableButton = (Button) findViewById(R.id.btn_enable);
		printButton = (Button) findViewById(R.id.print_struk);
		deviceSpinner = (Spinner) findViewById(R.id.sp_device);

		customerIdView = (TextView) findViewById(R.id.tv_id_pelanggan);
		customerNameView = (TextView) findViewById(R.id.tv_nama_pelanggan);
		periodView = (TextView) findViewById(R.id.tv_periode_pelanggan);
		billView = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
		adminView = (TextView) findViewById(R.id.tv_admin_pelanggan);
		totalView = (TextView) findViewById(R.id.tv_total_bayar);
		statusView = (TextView) findViewById(R.id.tv_status);

		customerIdView.setText(customerNumber);
		customerNameView.setText(customerName);
		periodView.setText(billingPeriod);
		billView.setText("Rp. "+billNominal);
		adminView.setText("Rp. "+adminFee);
		totalView.setText("Rp. "+totalPayment);
		statusView.setText(transactionStatus+" ("+transactionStatusCode+")");
		Log.d("tv_status",transactionStatus+" ("+transactionStatusCode+")");

		// inquiryTime is parsed with this pattern. If parsing fails, d stays null and both
		// transactionDate and receiptTime become empty strings instead of the exception
		// propagating.
		DateFormat df = new SimpleDateFormat("yyMMddHHmmSS");


		Date d = null;

		try {
			d = df.parse(inquiryTime);
		} catch (Exception e) {
			e.printStackTrace();
		}

		SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yy HH:mm");

		transactionDate = d != null ? outputFormat.format(d) : "";
		Log.d("WKTTRANSAKSI",transactionDate);

		// receiptTime is the longer form printed in the body of the fuller receipt;
		// transactionDate is the short form used in both headers.
		receiptTime = d != null ? new SimpleDateFormat("dd-MM-yyyy HH:mm:SS").format(d) : "";

		printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			showBluetoothUnsupported();
		} else {

			if (!bluetoothAdapter.isEnabled()) {
				onBluetoothDisabled();
			} else {
				onBluetoothEnabled();
				// When Bluetooth is already on, bonded devices fill the list at once. Otherwise
				// the receiver adds them when STATE_ON arrives.
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter
						.getBondedDevices();
				if (pairedDevices != null) {
					foundDevices.addAll(pairedDevices);
					populateDeviceSpinner();
				}
			}

			// The receiver shows this dialog when discovery starts and dismisses it when discovery
			// finishes. Its Cancel button also stops discovery.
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

			// The printer reports connection progress through these callbacks. They show and hide
			// connectDialog and switch the buttons and spinner between the connected and
			// disconnected states.
			bluetoothPrinter = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {

				@Override
				public void onConnectionFailed(final String message) {
					// Errors close the dialog and say so in a toast.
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



			// Asks the system to turn Bluetooth on. The outcome is handled by the receiver's
			// ACTION_STATE_CHANGED branch, not by a result callback in this class.
			enableButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(intent, 1000);
				}
			});

			connectButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					connectSelectedDevice();
				}

			});

			// Chooses the receipt layout by biller name: the short layout for the one value tested
			// here, the fuller one for every other name.
			printButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					if(billerName.equals("jatis")){
						printJatisReceipt();
					}else{
						printReceipt();
					}

				}

			});
		}

		// The receiver is registered whether or not an adapter exists, matching the unconditional
		// unregister in onDestroy. A registration error is only logged.
		try {

			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			registerReceiver(bluetoothReceiver, filter);
		}catch (Exception e){
			e.printStackTrace();
		}
		// Runs last, after the spinner and the printer object exist, because selecting by name
		// reads both.
		restorePrinter();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_printer, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		// Undoes the receiver registration and the helper setup done in onCreate.
		unregisterReceiver(bluetoothReceiver);
		helper.close();
		dbHelper.close();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts a scan. Its progress and results arrive through the receiver, which clears the
		// device list when discovery starts.
		if (item.getItemId() == R.id.action_scan && bluetoothAdapter != null) {
			bluetoothAdapter.startDiscovery();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// Any pause cancels a running scan and drops the printer connection. Nothing in this class
		// reconnects on resume, so the user must connect again after returning.
		if (bluetoothAdapter != null) {
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}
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





}
