/*
 * Shows an electricity bill payment passed in through the launching Intent and prints it as a
 * receipt on a Bluetooth printer. onCreate reads the Intent extras into string fields, fills the
 * views, and formats the penalty and transaction date. It then sets up the adapter, dialogs,
 * BluetoothPrinter listener and buttons, registers the broadcast receiver, and tries the printer
 * name saved in merchant settings. The receiver and the spinner share the devices list, and
 * spinner positions are used directly as indexes into it. printReceipt builds 42-column text from
 * the fields and sends it, and a successful print finishes the activity.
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

import command.PrinterCommandBuilder;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import app.util.TextCipher;
import fd.PrinterException;
import app.util2.MerchantHelper;

import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

public class printPembayaranListrik extends Activity {

	private ProgressDialog scanDialog;
	private Spinner deviceSpinner;
	private ProgressDialog connectDialog;

	private Button enableButton;
	private Button connectButton;
	private Button printButton;

	private BluetoothAdapter bluetoothAdapter;
	private BluetoothPrinter bluetoothPrinter;
	/**
	 * Backs the spinner: populateDeviceSpinner builds the labels from this list in order, so
	 * spinner position i stands for devices.get(i).
	 */
	private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

	TextView customerNumberView;
	TextView customerNameView;
	TextView periodView;
	TextView billView;
	TextView adminView;
	TextView totalView;
	TextView statusView;

	/**
	 * Filled once from Intent extras in onCreate, shown in the views, and read again by
	 * printReceipt.
	 */
	String inquiryStatus;
	String inquiryTime;
	String inquiryExpired;
	String nominal;
	String adminFee;
	String totalBayar;
	String customerName;
	String billingPeriod;
	String customerNumber;
	String tariffPower;
	String providerName;
	String transactionStatus;
	String isPenalty;
	String penaltyRaw;
	/**
	 * Set only when penaltyRaw parses as a number; it stays null when the extra is missing, empty,
	 * "NULL" or not numeric.
	 */
	String penalty;
	private DataSyncHelper dataHelper;
	DatabaseHelper dbOpenHelper;
	SQLiteDatabase database;
	String storeName;
	String storeAddress;
	String transactionDate;
	String printerName;
	/**
	 * Rebuilt by every printReceipt call as the centred status line printed at the foot of the
	 * receipt.
	 */
	String receiptText;

	/**
	 * Registered in onCreate for five actions and unregistered in onDestroy; it runs on the main
	 * thread, so it updates views directly.
	 */
	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// The ERROR default means a broadcast without the extra matches neither branch and
				// changes nothing.
				int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				if (state == BluetoothAdapter.STATE_ON) {
					printPembayaranListrik.this.onBluetoothEnabled();
					// As in onCreate, the bonded devices are listed once Bluetooth is on.
					Set<BluetoothDevice> bondedDevices = printPembayaranListrik.this.bluetoothAdapter.getBondedDevices();
					if (bondedDevices != null) {
						// The list is replaced rather than appended to, so turning Bluetooth off
						// and on again does not list the same bonded device twice.
						printPembayaranListrik.this.devices = new ArrayList<BluetoothDevice>(bondedDevices);
						printPembayaranListrik.this.populateDeviceSpinner();
					}
				} else if (state == BluetoothAdapter.STATE_OFF) {
					printPembayaranListrik.this.onBluetoothDisabled();
				}
			}

			else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				// Starting a scan replaces the list, so bonded devices loaded in onCreate drop
				// out. The spinner is rebuilt at once and again for each found device.
				devices = new ArrayList<BluetoothDevice>();
				printPembayaranListrik.this.populateDeviceSpinner();
				scanDialog.show();
			}

			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				scanDialog.dismiss();
				printPembayaranListrik.this.populateDeviceSpinner();
			}

			else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice foundDevice = (android.bluetooth.BluetoothDevice) intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				devices.add(foundDevice);
				printPembayaranListrik.this.populateDeviceSpinner();
				printPembayaranListrik.this.showToast("Found device "
						+ foundDevice.getName());
			}

			else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED
					.equals(action)) {
				int state = intent.getIntExtra(
						BluetoothDevice.EXTRA_BOND_STATE,
						BluetoothDevice.ERROR);
				// Only BOND_BONDED is handled; the bonding and unbonded states fall through with
				// no effect.
				switch (state) {
					case BluetoothDevice.BOND_BONDED:
						printPembayaranListrik.this.showToast("Paired");
						// Once pairing completes, this connects whatever device the spinner has
						// selected at that moment, unless the printer is already connected.
						if (!printPembayaranListrik.this.bluetoothPrinter.isConnected()) {
							printPembayaranListrik.this.connectSelectedDevice();
						}
						break;
				}
			}
		}
	};

	/**
	 * Builds a fresh adapter from devices on each call, and setSelection(0) moves the choice back
	 * to the first entry, so any earlier selection is lost whenever the list is refreshed.
	 */
	private void populateDeviceSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, deviceNames(devices));
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		deviceSpinner.setAdapter(adapter);
		deviceSpinner.setSelection(0);
	}

	/**
	 * Finds the first spinner label equal to paramName, ignoring case, and selects it. It starts
	 * pairing if the device is unbonded, then toggles the connection. For labels ["A1","B2"] and
	 * name "b2", i reaches 1 and devices.get(1) is used.
	 */
	private void selectPrinter(String paramName) {
		String message = "";
		if (this.devices == null || this.devices.size() == 0) {
			message = "Tidak ada bluetooth printer";
			this.showToast(message);
			return;
		} else {
			Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));
			// break ends the loop on a match, so the "not available" toast on the last index
			// appears only when no label matched.
			for (int i = 0; i < deviceSpinner.getCount(); i++) {
				if (deviceSpinner.getItemAtPosition(i).toString()
						.equalsIgnoreCase(paramName)) {
					BluetoothDevice selectDevice = this.devices.get(i);
					deviceSpinner.setSelection(i);
					// createBond only starts pairing and returns; when BOND_BONDED later arrives,
					// the receiver calls connectSelectedDevice if the printer is still not
					// connected.
					if (selectDevice.getBondState() == BluetoothDevice.BOND_NONE) {
						message = "Failed to pair device";
						try {
							createBond(selectDevice);
						} catch (Exception exBond) {
							this.showToast(message);
							return;
						}
					}
					try {
						if (!bluetoothPrinter.isConnected()) {
							bluetoothPrinter.connect(selectDevice);
						} else {
							bluetoothPrinter.disconnect();
							onDisconnected();
						}
					} catch (PrinterException exPrint) {
						exPrint.printStackTrace();
					}

				} else {
					if (i == deviceSpinner.getCount() - 1) {
						printPembayaranListrik.this
								.showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
					}
					continue;
				}
				break;
			}
		}

	}

	/**
	 * Serves the Connect/Disconnect button as a toggle, using the spinner's current position
	 * instead of a name. Otherwise it follows the same pair-then-connect steps as selectPrinter.
	 */
	private void connectSelectedDevice() {
		if (this.devices == null || this.devices.size() == 0) {
			return;
		}
		BluetoothDevice selectDevice = this.devices.get(deviceSpinner
				.getSelectedItemPosition());
		if (selectDevice.getBondState() == BluetoothDevice.BOND_NONE) {
			try {
				createBond(selectDevice);
			} catch (Exception exBond) {
				printPembayaranListrik.this.showToast("Failed to pair device");
				return;
			}
		}
		try {
			if (!bluetoothPrinter.isConnected()) {
				bluetoothPrinter.connect(selectDevice);
			} else {
				bluetoothPrinter.disconnect();
				printPembayaranListrik.this.onDisconnected();
			}
		} catch (PrinterException exPrint) {
			exPrint.printStackTrace();
		}
	}

	/**
	 * Calls BluetoothDevice.createBond through reflection with no arguments. Any failure is
	 * printed and rethrown, so callers show "Failed to pair device" and stop. The catch-all
	 * rethrow compiles because only the declared checked types can reach it.
	 */
	private void createBond(BluetoothDevice selectDevice)
			throws ClassNotFoundException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		Object[] arrayOfObject = new Object[0];
		try {
			Class<?> bluetoothDeviceType = Class
					.forName("android.bluetooth.BluetoothDevice");
			Method createBond = bluetoothDeviceType.getMethod("createBond");
			createBond.invoke(selectDevice, arrayOfObject);
		} catch (Exception exInvoke) {
			exInvoke.printStackTrace();
			throw exInvoke;
		}
	}

	/**
	 * Labels each device by name, or by address when the name is null, in list order. A null list
	 * gives an empty array.
	 */
	private String[] deviceNames(ArrayList<BluetoothDevice> paramArrayList) {
		String[] arrayOfString = new String[0];
		if (paramArrayList == null) {
			return arrayOfString;
		}
		int count = paramArrayList.size();
		arrayOfString = new String[count];
		for (int i = 0; i < count; i++)
			arrayOfString[i] = paramArrayList.get(i).getName() != null ? paramArrayList.get(i).getName()
					: paramArrayList.get(i).getAddress();
		return arrayOfString;
	}

	/**
	 * Reads the stored "printer" value; "TEST" is treated as no saved printer and only logged, and
	 * any other name is passed to selectPrinter.
	 */
	private void loadSavedPrinter() {
		printerName = "TEST";
		printerName = MerchantHelper.getDatabaseString(this, "printer");
		if (printerName.equals("TEST")) {
			Log.d("NMPRINT", "TEST " + printerName);
		} else {
			selectPrinter(printerName);
			Log.d("NMPRINT", printerName);
		}
	}

	private void printReceipt() {
		// Padded as local copies, so the fields stay as given for a later print.
		String storeName = this.storeName, storeAddress = this.storeAddress;
		// Same status text as shown in statusView.
		String statusText = transactionStatus + " (" + inquiryStatus + ")";
		receiptText = "STATUS TRANSAKSI : " + statusText;

		int i;
		int j;
		int k;
		int l;
		int i1;
		// Each length is read inside a try, so a null string counts as length 0.
		try {
			i = storeName.length();
		} catch (Exception e) {
			i = 0;
		}
		try {
			j = storeAddress.length();
		} catch (Exception e) {
			j = 0;
		}
		try {
			k = receiptText.length();
		} catch (Exception e) {
			k = 0;
		}
		// Centring pad for a 42-character line: (42 - length) / 2 with integer division. A
		// 30-character line gets 6 spaces and a 31-character line gets 5. Past 42 characters the
		// pad is negative, the loop does not run, and no padding is added.
		l = (42 - k) / 2;
		String s1 = "";
		for (i1 = 0; i1 < l; i1++) {
			s1 += " ";
		}
		receiptText = s1 + receiptText;
		int adjustedName = (42 - i) / 2;
		String s2 = "";
		for (i1 = 0; i1 < adjustedName; i1++) {
			s2 += " ";
		}
		storeName = s2 + storeName;

		String spaceline1;
		String spaceline2;
		int x;

		// long addresses are split over two centred lines
		if (j > 42) {
			// An address over 42 characters is cut at character 42. A 60-character address gives a
			// first line with no padding and an 18-character second line with 12 spaces. The
			// second line is not split again when the address runs past 84 characters.
			String userAdd = storeAddress.substring(0, 42);
			String line2 = storeAddress.substring(42, j);
			x = userAdd.length();
			i1 = line2.length();
			int adjustedAddress = (42 - x) / 2;
			spaceline1 = "";
			// Reuses i as the loop counter; it held the store name length, which is no longer
			// needed once s2 was built.
			for (i = 0; i < adjustedAddress; i++) {
				spaceline1 += " ";
			}
			userAdd = spaceline1 + userAdd;
			int adjustedAddress2 = (42 - i1) / 2;
			spaceline2 = "";
			for (i = 0; i < adjustedAddress2; i++) {
				spaceline2 += " ";
			}
			line2 = spaceline2 + line2;
			storeAddress = userAdd + "\n" + line2;
		} else {
			int caddress = (42 - j) / 2;
			spaceline1 = "";
			for (i = 0; i < caddress; i++) {
				spaceline1 += " ";
			}
			storeAddress = spaceline1 + storeAddress;
		}

		long unixTime = System.currentTimeMillis();
		// Header block made of a fixed title line, the padded store name and address, a separator
		// row, the formatted date and the receipt title.
		String receiptMessage = "\n          KEDAI CONTOH SEJAHTERA          \n"
				+ storeName
				+ "\n"
				+ storeAddress
				+ "\n==========================================\nTanggal :                   "
				+ transactionDate
				+ "\n\n     STRUK PEMBAYARAN TAGIHAN LISTRIK\n\n";

		StringBuilder builder = new StringBuilder();
		// receiptMessage already ends in two newlines, so this extra one leaves a further blank
		// line before the customer details.
		builder.append(receiptMessage + "\n");
		builder.append("No Pelanggan   : " + customerNumber + "\n");
		builder.append("Nama Pelanggan : " + customerName + "\n");
		builder.append("Tarif/Daya     : " + tariffPower + "\n");
		builder.append("Periode        : " + billingPeriod + "\n");
		builder.append("Tagihan        : Rp. " + nominal + "\n");
		// The penalty line is printed only when the flag is exactly "TRUE". "NULL", no flag or any
		// other value leaves it out.
		if (isPenalty == null || isPenalty.equals("NULL")) {
			Log.d("TEST", "TEST");
		} else {
			if (isPenalty.equals("TRUE")) {
				builder.append("Penalti        : Rp " + penalty + "\n");
			} else {
				Log.d("TEST", "TEST");
			}
		}
		builder.append("Admin Bank     : Rp. " + adminFee + "\n");
		builder.append("Total Bayar    : Rp. " + totalBayar + "\n\n");
		builder.append("             SIMPAN RESI INI\n");
		builder.append("     SEBAGAI BUKTI TRANSAKSI YANG SAH\n");
		// The centred status line from the top of this method is printed last, under the closing
		// notice.
		builder.append(receiptText + "\n\n");

		// The whole text is turned into bytes by TextCipher.encrypt with four fixed byte
		// arguments. That result is copied into a fresh array of the same length and handed to
		// PrinterCommandBuilder.build with offset 0 and its full size.
		byte[] finalText = TextCipher.encrypt(builder.toString(), (byte) 0x01,
				(byte) 0x30, (byte) 0x1A, (byte) 0x00);
		int size = finalText.length;
		byte[] imageText = new byte[size];
		System.arraycopy(finalText, 0, imageText, 0, finalText.length);
		byte[] finalTexts = PrinterCommandBuilder.build((byte) 0x44,
				imageText, 0, size);
		this.sendToPrinter(finalTexts);
	}

	/**
	 * On success the activity finishes, so each visit prints one receipt; on failure it shows a
	 * toast and stays open for a retry.
	 */
	private void sendToPrinter(byte[] bytes) {
		try {
			this.bluetoothPrinter.print(bytes);
			this.finish();
		} catch (PrinterException exPrint) {
			exPrint.printStackTrace();
			showToast("Failed to print");
		}
	}

	/**
	 * Reached through the PrinterListener. Printing is enabled only while connected, and the
	 * spinner is locked so the selection cannot change under an open connection.
	 */
	private void onConnected() {
		printPembayaranListrik.this.showToast("Connected");
		connectButton.setText("Disconnect");
		printButton.setEnabled(true);
		deviceSpinner.setEnabled(false);
	}

	/**
	 * Swaps the connect controls for the enable button; printButton is left as it is.
	 */
	private void onBluetoothDisabled() {
		printPembayaranListrik.this.showToast("Bluetooth disabled");
		enableButton.setVisibility(View.VISIBLE);
		connectButton.setVisibility(View.GONE);
		deviceSpinner.setVisibility(View.GONE);
	}

	private void onDisconnected() {
		printPembayaranListrik.this.showToast("Disconnected");
		connectButton.setText("Connect");
		printButton.setEnabled(false);
		deviceSpinner.setEnabled(true);
	}

	private void onBluetoothEnabled() {
		printPembayaranListrik.this.showToast("Bluetooth enabled");
		enableButton.setVisibility(View.GONE);
		connectButton.setVisibility(View.VISIBLE);
		deviceSpinner.setVisibility(View.VISIBLE);
	}

	private void showToast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Called when there is no adapter. onCreate then skips creating bluetoothPrinter and the click
	 * listeners, so bluetoothPrinter stays null.
	 */
	private void showUnsupported() {
		showToast("Bluetooth is unsupported by this device");
		connectButton.setEnabled(false);
		printButton.setEnabled(false);
		deviceSpinner.setEnabled(false);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FirebaseAnalytics.getInstance(this);

		//======================
		//====== GET DATA Tagihan Listrik From Inquiry BILL ==========
		//======================

		setContentView(R.layout.tagihan_listrik_printer_inquiry);

		// Both helpers are opened here and closed in onDestroy.
		dbOpenHelper = new DatabaseHelper(this);
		this.dataHelper = new DataSyncHelper(this);
		this.dataHelper.open();
		database = dbOpenHelper.getReadableDatabase();

		storeName = getIntent().getStringExtra("nama_toko");
		// An empty name, one shorter than 5 characters, or the literal "null" becomes a single
		// space, so "Toko" (4 characters) prints as blank. A missing extra throws on isEmpty and
		// also ends up as " ".
		try {
			if (storeName.isEmpty() || storeName.length() < 5
					|| storeName.equalsIgnoreCase("null")) {
				storeName = " ";
			}
		} catch (Exception e) {
			storeName = " ";
		}

		storeAddress = getIntent().getStringExtra("alamat_toko");
		transactionStatus = getIntent().getStringExtra("status_transaksi");

		inquiryStatus = getIntent().getStringExtra("inquiry_transactionstatus");
		inquiryTime = getIntent().getStringExtra("inquiry_transactiontime");
		inquiryExpired = getIntent().getStringExtra("inquiry_expired");
		nominal = getIntent().getStringExtra("listrik_pasca_nominal");
		adminFee = getIntent().getStringExtra("listrik_pasca_adminfee");
		totalBayar = getIntent().getStringExtra("new_total_bayar");
		customerName = getIntent().getStringExtra("listrik_pasca_accname");
		billingPeriod = getIntent().getStringExtra("listrik_pasca_billingperiod");
		customerNumber = getIntent().getStringExtra("listrik_pasca_accnumber1");
		isPenalty = getIntent().getStringExtra("ispinalty");
		penaltyRaw = getIntent().getStringExtra("pinalty");
		providerName = getIntent().getStringExtra("provider_name");
		tariffPower = getIntent().getStringExtra("tarif_daya");

		// Formats the penalty with US grouping, so "12500" becomes "12,500". Empty or "NULL" input
		// is skipped, and a null or unparsable value is caught silently, leaving penalty unset.
		try {
			if (penaltyRaw.length() > 0) {
				if (penaltyRaw.equals("NULL")) {
					Log.d("PAM", "bknbkm");
				} else {
					DecimalFormat formatter = (DecimalFormat) NumberFormat
							.getNumberInstance(Locale.US);
					double formatPenalty = Double.parseDouble(penaltyRaw);
					penalty = formatter.format(formatPenalty);
				}
			}
		} catch (Exception e) {

		}

		connectButton = (Button) findViewById(R.id.btn_connect);
		enableButton = (Button) findViewById(R.id.btn_enable);
		printButton = (Button) findViewById(R.id.print_struk);
		deviceSpinner = (Spinner) findViewById(R.id.sp_device);

		customerNumberView = (TextView) findViewById(R.id.tv_id_pelanggan);
		customerNameView = (TextView) findViewById(R.id.tv_nama_pelanggan);
		periodView = (TextView) findViewById(R.id.tv_periode_pelanggan);
		billView = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
		adminView = (TextView) findViewById(R.id.tv_admin_pelanggan);
		totalView = (TextView) findViewById(R.id.tv_total_bayar);
		statusView = (TextView) findViewById(R.id.tv_status);

		customerNumberView.setText(customerNumber);
		customerNameView.setText(customerName);
		periodView.setText(billingPeriod);
		billView.setText("Rp. " + nominal);
		adminView.setText("Rp. " + adminFee);
		totalView.setText("Rp. " + totalBayar);
		statusView.setText(transactionStatus + " (" + inquiryStatus + ")");

		Log.d("tv_status", transactionStatus + " (" + inquiryStatus + ")");

		// inquiryTime is parsed with this pattern; if parsing fails, d stays null and the receipt
		// shows an empty date.
		DateFormat formatter = new SimpleDateFormat("yyMMddHHmmSS");
		Date d = null;
		try {
			d = formatter.parse(inquiryTime);
		} catch (Exception e) {
			e.printStackTrace();
		}

		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("dd.MM.yy HH:mm");

		transactionDate = d != null ? dateFormatGmt.format(d) : "";
		Log.d("WKTTRANSAKSI", transactionDate);

		// ARGB colour multiplied into the print button's background.
		final int colorPrimaryReverseOne = 0xFFDB09AA;
		printButton.getBackground().setColorFilter(colorPrimaryReverseOne,
				PorterDuff.Mode.MULTIPLY);

		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A null default adapter means the device has no Bluetooth, and all printer setup is
		// skipped.
		if (this.bluetoothAdapter == null) {
			printPembayaranListrik.this.showUnsupported();
		} else {
			if (!this.bluetoothAdapter.isEnabled()) {
				printPembayaranListrik.this.onBluetoothDisabled();
			} else {
				// Already enabled
				printPembayaranListrik.this.onBluetoothEnabled();
				Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter
						.getBondedDevices();
				if (pairedDevices != null) {
					// devices is still empty at this point, so addAll leaves exactly the bonded
					// devices in it.
					this.devices.addAll(pairedDevices);
					printPembayaranListrik.this.populateDeviceSpinner();
				}
			}

			// Shown by the receiver on ACTION_DISCOVERY_STARTED and dismissed on
			// ACTION_DISCOVERY_FINISHED. Cancel dismisses it at once and also cancels discovery.
			this.scanDialog = new ProgressDialog(this);
			this.scanDialog.setMessage("Scanning...");
			this.scanDialog.setCancelable(false);
			this.scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					"Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							printPembayaranListrik.this.bluetoothAdapter
									.cancelDiscovery();
						}
					});

			this.connectDialog = new ProgressDialog(this);
			this.connectDialog.setMessage("Connecting...");
			this.connectDialog.setCancelable(false);

			// These callbacks drive connectDialog and the connected or disconnected button states;
			// connect calls only start the process, and the outcome arrives here.
			this.bluetoothPrinter = new BluetoothPrinter(
					new BluetoothPrinter.PrinterListener() {

						@Override
						public void onDisconnected() {
							printPembayaranListrik.this.onDisconnected();
						}

						@Override
						public void onConnected() {
							printPembayaranListrik.this.connectDialog
									.dismiss();
							printPembayaranListrik.this.onConnected();
						}

						@Override
						public void onStartConnecting() {
							printPembayaranListrik.this.connectDialog.show();
						}

						@Override
						public void onConnectionCancelled() {
							printPembayaranListrik.this.connectDialog
									.dismiss();
						}

						@Override
						public void onConnectionFailed(String paramString) {
							printPembayaranListrik.this.connectDialog
									.dismiss();
							printPembayaranListrik.this.showToast("Gagal menyambungkan");
						}
					});

			enableButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent enableAdapter = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// When Bluetooth turns on, the receiver's ACTION_STATE_CHANGED branch switches
					// the controls and reloads the bonded devices.
					printPembayaranListrik.this.startActivityForResult(
							enableAdapter, 1000);
				}
			});
			connectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					printPembayaranListrik.this.connectSelectedDevice();
				}
			});
			printButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					printPembayaranListrik.this.printReceipt();
				}
			});

		}

		// The receiver is registered even when there is no adapter, which keeps the unconditional
		// unregisterReceiver in onDestroy valid.
		try {
			IntentFilter adapterState = new IntentFilter();
			adapterState
					.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			adapterState.addAction(BluetoothDevice.ACTION_FOUND);
			adapterState
					.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			adapterState
					.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			adapterState
					.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			registerReceiver(bluetoothReceiver, adapterState);
		} catch (Exception exBlueAdapter) {
			exBlueAdapter.printStackTrace();
		}

		// Runs last so the spinner is already filled. With no adapter the device list stays empty,
		// and selectPrinter returns at its empty check before touching bluetoothPrinter.
		loadSavedPrinter();

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_printer, menu);
		return true;
	}


	@Override
	public void onDestroy() {
		// The receiver is unregistered and both database helpers are closed before the superclass
		// teardown.
		unregisterReceiver(this.bluetoothReceiver);
		dataHelper.close();
		dbOpenHelper.close();
		super.onDestroy();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Discovery results arrive through the receiver, which clears the list on start and adds
		// one entry per found device.
		if (id == R.id.action_scan && this.bluetoothAdapter != null) {
			this.bluetoothAdapter.startDiscovery();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// Discovery is cancelled and the printer disconnected every time the screen leaves the
		// foreground, so coming back needs a new connect. The null check matters because
		// bluetoothPrinter exists only when an adapter was found.
		if (this.bluetoothAdapter != null && this.bluetoothAdapter.isDiscovering()) {
			this.bluetoothAdapter.cancelDiscovery();
		}
		if (this.bluetoothPrinter != null) {
			try {
				this.bluetoothPrinter.disconnect();
			} catch (PrinterException exPrint) {
				exPrint.printStackTrace();
			}
		}
		super.onPause();
	}
}
