/*
 * Shows a money-transfer receipt and prints it on a Bluetooth receipt printer. onCreate reads the
 * transfer details from the launching intent, shows them with a QR image of the token, and stores
 * the local Bluetooth adapter that onStart needs. setupButtons creates the PrinterService, either
 * from onStart when Bluetooth is already on or from onActivityResult once the user turns it on,
 * and onResume starts that service while its state is STATE_NONE. The service reports back through
 * mHandler, which enables the print button only while connected. Printing sends a chain of byte
 * commands through sendToPrinter, and sharing hands a text summary to MerchantHelper.
 */
package lpi.myboss.Dompet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;

import printer.BarcodeCommands;
import printer.PrinterCommands;

import lpi.myboss.R;
import lpi.myboss.SDKPrinter.MeiHengTong.cn.bluetooth.sdk.DeviceListActivity;

import maintenance.MaintenanceChecker;

import service.PrinterService;

import app.transfer.QrCodeEncoder;

import app.util2.MerchantHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

/**
 * Listens for clicks on its own scan, print and share buttons, so one onClick dispatches all three
 * by view id.
 */
public class DompetPrintStruk extends Activity implements View.OnClickListener {
	/**
	 * Tag shared by every lifecycle log line and every handler log line in this activity.
	 */
	private static final String TAG = "PrintStrukTransfer";

	// UI Comp
	private Button scanButton = null, button1 = null, button2 = null,
			button3 = null, button4 = null, button5 = null, button6 = null,
            button7 = null, button8 = null, button9 = null, button10 = null,
            button11 = null;
    /**
     * Starts disabled in setupButtons and is switched on and off only by mHandler as connection
     * states arrive.
     */
    private Button printButton = null;
    private Button shareButton = null;
    /**
     * Status line that mHandler rewrites on every MESSAGE_STATE_CHANGE.
     */
    private TextView btInfoView;
    EditText inputField;
    ImageView logoImageView;

	// Constants

	final String printerMenuLabelsCn [] = { "\u590d\u4f4d\u6253\u5370\u673a", "\u6253\u5370\u5e76\u8d70\u7eb8",
			"\u6807\u51c6ASCII\u5b57\u4f53", "\u538b\u7f29ASCII\u5b57\u4f53",  "\u6b63\u5e38\u5927\u5c0f",
			"\u4e8c\u500d\u9ad8\u500d\u5bbd", "\u4e09\u500d\u9ad8\u500d\u5bbd", "\u56db\u500d\u9ad8\u500d\u5bbd",
			"\u53d6\u6d88\u52a0\u7c97\u6a21\u5f0f", "\u9009\u62e9\u52a0\u7c97\u6a21\u5f0f",
			"\u53d6\u6d88\u5012\u7f6e\u6253\u5370", "\u9009\u62e9\u5012\u7f6e\u6253\u5370",
			"\u53d6\u6d88\u9ed1\u767d\u53cd\u663e", "\u9009\u62e9\u9ed1\u767d\u53cd\u663e",
			"\u53d6\u6d88\u987a\u65f6\u9488\u65cb\u8f6c90\u00b0", "\u9009\u62e9\u987a\u65f6\u9488\u65cb\u8f6c90\u00b0",
			"\u8d70\u7eb8\u5230\u5207\u5200\u4f4d\u7f6e\u5e76\u5207\u7eb8", "\u8702\u9e23\u6307\u4ee4",
			"\u6807\u51c6\u94b1\u7bb1\u6307\u4ee4", "\u5b9e\u65f6\u5f39\u94b1\u7bb1\u6307\u4ee4",
			"\u8fdb\u5165\u5b57\u7b26\u6a21\u5f0f", "\u8fdb\u5165\u4e2d\u6587\u6a21\u5f0f",
			"\u6253\u5370\u81ea\u68c0\u9875", "\u7981\u6b62\u6309\u952e", "\u53d6\u6d88\u7981\u6b62\u6309\u952e",
			"\u8bbe\u7f6e\u6c49\u5b57\u5b57\u7b26\u4e0b\u5212\u7ebf", "\u53d6\u6d88\u6c49\u5b57\u5b57\u7b26\u4e0b\u5212\u7ebf",
			"\u8fdb\u5165\u5341\u516d\u8fdb\u5236\u6a21\u5f0f" };

	/**
	 * Holds 28 entries in the same order as printerCommands below, which also has 28 rows.
	 */
	final String printerMenuLabelsEn [] = { "Print Init", "Print and Paper",
			"Standard ASCII font", "Compressed ASCII font", "Normal size",
			"Double high power wide", "Twice as high power wide",
			"Three times the high-powered wide", "Off emphasized mode",
			"Choose bold mode", "Cancel inverted Print", "Invert selection Print",
			"Cancel black and white reverse display",
			"Choose black and white reverse display",
			"Cancel rotated clockwise 90 \u00b0",
			"Select the clockwise rotation of 90 \u00b0", "Feed paper Cut",
			"Beep", "Standard CashBox", "Open CashBox", "Char Mode",
			"Chinese Mode", "Print SelfTest", "DisEnable Button",
			"Enable Button", "Set Underline", "Cancel Underline",
			"Hex Mode" };
	
	/* Printer Commands */
	final byte [][] printerCommands = {
			{0x1B, 0x40, 0x0A},		/* Print Init */
			{0xA },          		/* Print And Paper */
			{0x1B, 0x4D, 0x00},		/* Standard ASCII font */
			{0x1B, 0x4D, 0x01},		/* Compressed ASCII font */
			{0x1D, 0x21, 0x00},		/* Normal size */
			{0x1D, 0x21, 0x11},		/* Double high power wide */
			{0x1D, 0x21, 0x22},		/* Twice as high power wide */
			{0x1D, 0x21, 0x33},		/* Three times the high-powered wide */
			{0x1B, 0x45, 0x00},		/* Off emphasized mode */
			{0x1B, 0x45, 0x01},		/* Choose bold mode */
			{0x1B, 0x7B, 0x00},		/* Cancel inverted Print */
			{0x1B, 0x7B, 0x01},		/* Invert selection Print */
			{0x1D, 0x42, 0x00},		/* Cancel black and white reverse display */
			{0x1D, 0x42, 0x01},		/* Choose black and white reverse display */
			{0x1B, 0x56, 0x00},		/* Cancel rotated clockwise 90 ° */
			{0x1B, 0x56, 0x01},		/* Select the clockwise rotation of 90 ° */
			{0xA, 0x1D, 0x56, 0x42, 0x01, 0xA},	/* Feed paper Cut */
			{0x1B, 0x42, 0x3, 0x3},	
			{0x1B, 0x70, 0x00, 0x50, 0x50},	
			{0x10, 0x14, 0x00, 0x5, 0x5},
			{0x1C, 0x2E},
			{0x1C, 0x26},
			{0x1F, 0x11, 0x4},
			{0x1B, 0x63, 0x35, 0x01},
			{0x1B, 0x63, 0x35, 0x00},
			{0x1B, 0x2D, 0x02, 0x1C, 0x2D, 0x02},
			{0x1B, 0x2D, 0x00, 0x1C, 0x2D, 0x00},
			{0x1F, 0x11, 0x3}
	};
	
	/* Barcode Commands */
	final String barcodeTypeNames [] = { "UPC_A", "UPC_E", "JAN13(EAN13)", "JAN8(EAN8)",
	"CODE39", "ITF", "CODABAR", "CODE93", "CODE128", "QR Code" };

	/**
	 * Ten rows, one per entry of barcodeTypeNames, and every row holds the same two bytes.
	 */
	final byte [][] barcodeInitCommands = {
		{0x1B, 0x40},
		{0x1B, 0x40},
		{0x1B, 0x40},
		{0x1B, 0x40},
		{0x1B, 0x40},
		{0x1B, 0x40},
		{0x1B, 0x40},
		{0x1B, 0x40},
		{0x1B, 0x40},
		{0x1B, 0x40}
	};

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * onActivityResult tells the two startActivityForResult calls apart by these request codes.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	
	// Message types sent from the PrinterService Handler
	private static final int MESSAGE_STATE_CHANGE = 1;
	/**
	 * mHandler matches msg.what against these values and ignores any other value, so they have to
	 * agree with the codes PrinterService posts.
	 */
	private static final int MESSAGE_DEVICE_NAME = 4;
	private static final int MESSAGE_TOAST = 5;
	private static final int MESSAGE_CONNECTION_LOST = 6;
	private static final int MESSAGE_CONN_FAILED = 7;

	// Connection states reported by the PrinterService
	private static final int STATE_NONE = 0;
	/**
	 * Compared both with printerService.getState() and with msg.arg1 of MESSAGE_STATE_CHANGE.
	 */
	private static final int STATE_LISTEN = 1;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_CONNECTED = 3;

	// Key names received from the PrinterService Handler
	private static final String DEVICE_NAME = "device_name";
	/**
	 * Bundle key that holds the text of a MESSAGE_TOAST.
	 */
	private static final String TOAST = "toast";

	// Layout Views
    private RadioButton radioOption1;
    private RadioButton radioOption2;
    private RadioButton radioOption3;
    private RadioButton radioOption4;
    private RadioButton radioOption5;
    private RadioButton radioOption6;
    private CheckBox optionCheckBox;

	// Name of the connected device
	private String connectedDeviceName = null;
	// Local Bluetooth adapter
	private BluetoothAdapter bluetoothAdapter = null;
	// Member object for the PrinterService services
	private PrinterService printerService = null;

    /**
     * Created in onCreate and used only by the share button.
     */
    MerchantHelper api;
    /**
     * Filled from intent extras in onCreate; an absent extra leaves the field null, and string
     * concatenation then prints the word "null" on screen, in the share text and on paper.
     */
    String storeName, storeAddress, merchantId, senderName, senderPhone, nominal, recipientName, recipientPhone, token, shareText;

    ImageView qrImageView;
    TextView senderNameView, senderPhoneView, nominalView, recipientNameView, recipientPhoneView, tokenView;

    /**
     * Encodes token as a QR bitmap sized to half the shorter screen side and shows it in imgQr. It
     * also writes it to files/token/token.png, replacing any earlier file. If encoding throws WriterException,
     * nothing is shown or written.
     */
    private void generateQrCode() {
        // Measures the display so the QR bitmap scales with the device.
        WindowManager manager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // The shorter side is halved with integer arithmetic, multiplying first: a 1081 by 1920
        // screen gives 1081 * 4 = 4324, and 4324 / 8 = 540 pixels.
        int smallerDimension = width < height ? width : height;
        smallerDimension = smallerDimension * 4/8;

        //Encode with a QR Code image
        QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(token,
                null,
                "TEXT_TYPE",
                BarcodeFormat.QR_CODE.toString(),
                smallerDimension);
        // The bitmap is created inside the try, so when encoding fails neither the image view nor
        // the file is touched.
        try {
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            ImageView myImage = (ImageView) findViewById(R.id.imgQr);
            myImage.setImageBitmap(bitmap);

            // Writes into the app's internal files directory, creating the token subfolder the
            // first time.
            File myDir = new File(getFilesDir(), "token");
            if (!myDir.exists()) {
                myDir.mkdirs();
            }

            File myFile = new File(myDir, "token.png");

            // try-with-resources closes the stream even if compress throws; a write failure is
            // only logged, and the image already shown stays on screen.
            try (FileOutputStream out = new FileOutputStream(myFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * The only place printerService is created, so sendToPrinter and the lifecycle methods depend
     * on this having run first.
     */
    private void setupButtons() {
		scanButton = (Button) findViewById(R.id.button_scan);
		scanButton.setOnClickListener(this);

        printButton = (Button)findViewById(R.id.print_struk);
        printButton.setOnClickListener(this);

        shareButton = (Button)findViewById(R.id.share);
        shareButton.setOnClickListener(this);

		// Printing stays off until mHandler sees STATE_CONNECTED.
		printButton.setEnabled(false);
        // Initialize the PrinterService to perform bluetooth connections
		printerService = new PrinterService(this, mHandler);

	}

    @SuppressLint("SimpleDateFormat")
	private void printReceipt() {
        // The pattern puts a slash after the day and a trailing space after the seconds, and both
        // appear on the printed date line.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss ");
        String formattedDate = df.format(new Date(System.currentTimeMillis()));

        try {
            // ALIGN and TEXT_MODE are static arrays on PrinterCommands, so writing their third
            // byte changes the shared command for every later sender. Each block therefore sets
            // the byte again right before sending it.
            PrinterCommands.ALIGN[2] = (byte)0x1;
            sendToPrinter(PrinterCommands.ALIGN);

            PrinterCommands.TEXT_MODE[2] = (byte)0;
            sendToPrinter(PrinterCommands.TEXT_MODE);

            // Every text line is encoded as GBK. If that charset were unsupported, the catch below
            // would end the receipt midway, with the lines already sent left on the paper.
            sendToPrinter(("MITRA BAYAR NUSANTARA" + "\n").getBytes("GBK"));
            sendToPrinter((storeName + "\n").getBytes("GBK"));
            sendToPrinter((storeAddress + "\n").getBytes("GBK"));
            sendToPrinter(("================================" + "\n").getBytes("GBK"));
            sendToPrinter(("Tanggal : " + formattedDate + "\n\n").getBytes("GBK"));
            sendToPrinter("TRANSFER\n".getBytes("GBK"));

            // Switches the alignment byte to 0 for the sender and recipient detail block.
            PrinterCommands.ALIGN[2] = (byte)0x0;
            sendToPrinter(PrinterCommands.ALIGN);

            PrinterCommands.TEXT_MODE[2] = (byte)0;
            sendToPrinter(PrinterCommands.TEXT_MODE);

            sendToPrinter("PENGIRIM\n".getBytes("GBK"));

            // The labels are padded to the same width so the colons line up in a monospaced
            // printer font.
            final String noHpPengirimOut = "No HP   : " + senderPhone + "\n";
            final String namaPengirimOut = "Nama    : " + senderName + "\n";
            final String nominalTransOut = "Nominal : " + nominal + "\n";
            final String noHpPenerimaOut = "No HP   : " + recipientPhone + "\n";
            final String namaPenerimaOut = "Nama    : " + recipientName + "\n";

            sendToPrinter((noHpPengirimOut).getBytes("GBK"));
            sendToPrinter((namaPengirimOut).getBytes("GBK"));
            sendToPrinter((nominalTransOut).getBytes("GBK"));

            sendToPrinter("PENERIMA\n".getBytes("GBK"));
            sendToPrinter((noHpPenerimaOut).getBytes("GBK"));
            sendToPrinter((namaPenerimaOut).getBytes("GBK"));

            // The token is printed as text first, then as a QR code below it.
            sendToPrinter(("Token   : " + token + " \n").getBytes("GBK"));

            // The token is wrapped in newlines before encoding. The QR command bytes are built
            // before the alignment byte is set back to 1, so only the command is sent between the
            // two.
            byte[] barcodeCmd = BarcodeCommands.encodeQrCode("\n" + token + "\n", 0, 3, 8);
            PrinterCommands.ALIGN[2] = (byte)0x1;
            sendToPrinter(PrinterCommands.ALIGN);
            sendToPrinter(barcodeCmd);
            PrinterCommands.ALIGN[2] = (byte)0x1;
            sendToPrinter(PrinterCommands.ALIGN);

            PrinterCommands.TEXT_MODE[2] = (byte)0x00;
            sendToPrinter(PrinterCommands.TEXT_MODE);

            sendToPrinter("SIMPAN STRUK INI\n".getBytes("GBK"));
            sendToPrinter("SEBAGAI BUKTI TRANSAKSI\n\n".getBytes("GBK"));
            sendToPrinter("TERIMAKASIH\n".getBytes("GBK"));
            sendToPrinter("ATAS TRANSAKSI ANDA\n".getBytes("GBK"));
            sendToPrinter("CALL CENTER : 000.555000\n".getBytes("GBK"));

            // Ends the receipt after the closing lines.
            sendToPrinter(PrinterCommands.END_RECEIPT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

	// RECEIVER / LISTENER

	private void sendToPrinter(byte[] command) {
        // Check that we're actually connected before trying printing
        if (printerService.getState() != STATE_CONNECTED) {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

		printerService.write(command);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Logs every result code before the request code is dispatched.
		Log.d(TAG, "onActivityResult " + resultCode);
		switch (requestCode) {
		// The device picker's result is used only when it returns RESULT_OK and a well-formed MAC
		// address; otherwise nothing happens and the user can scan again.
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Get the BluetoothDevice object
				if (BluetoothAdapter.checkBluetoothAddress(address)) {
					// Turns the address string into a device handle through the local adapter,
					// which onCreate set earlier.
					BluetoothDevice myDevice = bluetoothAdapter
							.getRemoteDevice(address);
					// Attempt to connect to the device
					printerService.connect(myDevice);
				}
			}
			break;
		// Answer to the enable-Bluetooth prompt from onStart. Only a RESULT_OK creates the printer
		// service; refusing closes the activity, because no printing would be possible.
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a session
				setupButtons();
			} else {
				// User did not enable Bluetooth or an error occurred
				Log.d(TAG, "BT not enabled");
				Toast.makeText(this, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	// OVERRIDE / implements

	@Override
	public void onClick(View v) {
		// Each case matches one of the three buttons wired in setupButtons.
		switch(v.getId()) {
		case R.id.button_scan:
			Intent serverIntent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			break;

		case R.id.print_struk:
            // Resets the printer and sets its default mode before each receipt, so settings left
            // over from an earlier print don't carry into this one.
            sendToPrinter(PrinterCommands.RESET);
            byte etb[] = PrinterCommands.DEFAULT_MODE;
            sendToPrinter(etb);

            printReceipt();
			break;
        case R.id.share:
            // Builds the share text from the same fields that the receipt prints.
            shareText = "Elektronik Struk " + storeName + "\n" +
                    "Transaksi TRANSFER " + senderName + " " + senderPhone + " Rp." + nominal + " kepada " + recipientName + " " + recipientPhone + "\n" +
                    "Token " + token;
            api.shareText(shareText);
            break;
		}
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		Log.e(TAG, "+++ ON CREATE +++");

		// The layout must contain every view id looked up below and in setupButtons, or
		// findViewById returns null and the calls that follow fail.
		setContentView(R.layout.mh_main);

        api = new MerchantHelper(this);

        // Runs before the extras are read; what it does with the activity is decided inside
        // MaintenanceChecker.
        MaintenanceChecker mc = new MaintenanceChecker(this);
        mc.checkMaintenance();

        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        merchantId = getIntent().getStringExtra("merchantId");
        senderName = getIntent().getStringExtra("namaPengirim");
        senderPhone = getIntent().getStringExtra("noHpPengirim");
        nominal = getIntent().getStringExtra("nominal");
        recipientName = getIntent().getStringExtra("namaPenerima");
        recipientPhone = getIntent().getStringExtra("noHpPenerima");
        token = getIntent().getStringExtra("token");

        // Must come after token is read above, because the encoder reads the token field.
        generateQrCode();

        senderNameView = (TextView) findViewById(R.id.tvNamaPengirim);
        senderPhoneView = (TextView) findViewById(R.id.tvNoHpPengirim);
        nominalView = (TextView) findViewById(R.id.tvNominal);
        recipientNameView = (TextView) findViewById(R.id.tvNamaPenerima);
        recipientPhoneView = (TextView) findViewById(R.id.tvNoHpPenerima);
        tokenView = (TextView) findViewById(R.id.tvToken);
        qrImageView = (ImageView) findViewById(R.id.imgQr);

        // Fills the on-screen receipt; the printed receipt is built separately in printReceipt
        // from the same fields.
        senderNameView.setText(senderName);
        senderPhoneView.setText(senderPhone);
        nominalView.setText(nominal);
        recipientNameView.setText(recipientName);
        recipientPhoneView.setText(recipientPhone);
        tokenView.setText(token);

		btInfoView = (TextView) findViewById(R.id.info_bt);

		// Get local Bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (bluetoothAdapter == null) {
			// Devices without Bluetooth get a toast and the activity closes; the return skips the
			// rest of onCreate.
			Toast.makeText(this, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stop the Bluetooth Print Services
		if (printerService != null) printerService.stop();
		Log.e(TAG, "--- ON DESTROY ---");
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		Log.e(TAG, "- ON PAUSE -");
	}

	@Override
	public synchronized void onResume() {
		// The service starts only from STATE_NONE, so resuming an activity that is already
		// listening or connected leaves the connection alone.
		super.onResume();
		// Performing this check in onResume() covers the case in which BLT was
		// not enabled during onStart(), so we were paused to enable it...
		// onResume() will be called when ACTION_REQUEST_ENABLE activity
		// returns.

		// Only if the state is STATE_NONE, do we know that we haven't started
		// already
		if (printerService != null) {
			if (printerService.getState() == STATE_NONE) {
				// Start the Bluetooth Print services
				printerService.start();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// If BT is not on, request that it be enabled.
		// setupButtons will then be called during onActivityResult
		if (!bluetoothAdapter.isEnabled()) {
			// When Bluetooth is off, setup waits for the REQUEST_ENABLE_BT result in
			// onActivityResult.
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			// Otherwise, setup the session
		} else {
			// The null check stops each later onStart from replacing a live service and dropping
			// its connection.
			if (printerService == null) 
				setupButtons();
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				// Shows the name that the latest MESSAGE_DEVICE_NAME stored, and locks the scan
				// button so a second device can't be picked while connected.
				case STATE_CONNECTED:
					btInfoView.setText(R.string.title_connected_to);
					btInfoView.append(connectedDeviceName);	
					scanButton.setText(connectedDeviceName);
					scanButton.setEnabled(false);
					printButton.setEnabled(true);

					break;
				case STATE_CONNECTING:
					btInfoView.setText(R.string.title_connecting);
					break;
				// Listening and idle are treated the same: scanning is allowed again and printing
				// is turned off.
				case STATE_LISTEN:
				case STATE_NONE:
					btInfoView.setText(R.string.title_not_connected);
					scanButton.setEnabled(true);
					printButton.setEnabled(false);
					break;
				}
				break;
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				connectedDeviceName = msg.getData().getString(DEVICE_NAME);
				Toast.makeText(
						getApplicationContext(),
						"Connected to " + connectedDeviceName,
						Toast.LENGTH_SHORT).show();	
				break;
			case MESSAGE_TOAST:
				Toast.makeText(getApplicationContext(),
						msg.getData().getString(TOAST),
						Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_CONNECTION_LOST:
				Toast.makeText(getApplicationContext(),
						"Device connection was lost", Toast.LENGTH_SHORT)
						.show();	
				// These widgets are touched only when inputField has been set.
				if (inputField != null) {
				inputField.setEnabled(false);
				logoImageView.setEnabled(false);
                radioOption1.setEnabled(false);
                radioOption2.setEnabled(false);
                optionCheckBox.setEnabled(false);
				button1.setEnabled(false);
				button2.setEnabled(false);
				button3.setEnabled(false);
				button4.setEnabled(false);
				button5.setEnabled(false);
				button6.setEnabled(false);
				button9.setEnabled(false);
				button7.setEnabled(false);
				button8.setEnabled(false);
                button11.setEnabled(false);
                button10.setEnabled(false);
                radioOption5.setEnabled(false);
                radioOption6.setEnabled(false);
				radioOption4.setEnabled(false);
                radioOption3.setEnabled(false);
				}
				break;
			// Only a toast is shown here; the button state is left to the state-change messages.
			case MESSAGE_CONN_FAILED:
				Toast.makeText(getApplicationContext(),
						"Unable to connect device", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	/**
	 * Only logs; the service keeps running until onDestroy stops it.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "-- ON STOP --");
	}
}
