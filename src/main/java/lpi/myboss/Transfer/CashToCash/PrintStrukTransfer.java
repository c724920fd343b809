/*
 * Shows the details of a cash-to-cash transfer that arrive as Intent extras, turns the token into
 * a QR image that is shown and saved as a PNG, and prints a receipt on a Bluetooth printer through
 * PrinterService. onCreate fills the views and the QR image. onStart either asks for Bluetooth to
 * be enabled (request 2) or builds the buttons and the PrinterService, whose messages reach
 * messageHandler and switch the scan and print buttons on or off. Scan opens DeviceListActivity
 * (request 1), whose chosen address is connected in onActivityResult. Print sends its bytes
 * through sendBytes, which checks the connection first, and share hands a text summary and the
 * token to MerchantHelper.
 */
package lpi.myboss.Transfer.CashToCash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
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

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;

import app.transfer.QrCodeEncoder;

import lpi.myboss.SDKPrinter.MeiHengTong.cn.bluetooth.sdk.DeviceListActivity;
import lpi.myboss.R;

import app.util2.MerchantHelper;

import service.PrinterService;

import printer.PrinterCommands;
import printer.BarcodeCommands;

/* Struk cetak */
public class PrintStrukTransfer extends Activity implements View.OnClickListener {

    private Button toolButtonL = null;
    private Button toolButtonM = null;
    private Button toolButtonN = null;
    private Button scanButton = null;
    private Button toolButtonQ = null;
    private Button toolButtonS = null;
    private Button toolButtonT = null;
    private Button toolButtonU = null;
    private Button toolButtonV = null;
    private Button toolButtonW = null;
    private Button toolButtonX = null;
    private Button toolButtonY = null;

    private Button printButton = null;
    private Button shareButton = null;


    /**
     * Filled by handler message 4 from the "device_name" bundle entry and shown on the scan button
     * and info view when state 3 arrives.
     */
    private String connectedDeviceName = null;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Created only in initButtons, so it stays null until Bluetooth is on; onStart, onResume and
     * onDestroy all test for null before using it.
     */
    private PrinterService printerConnection = null;


    final String[] chineseCommandLabels = {"复位打印机", "打印并走纸", "标准ASCII字体",
            "压缩ASCII字体", "正常大小", "二倍高倍宽", "三倍高倍宽", "四倍高倍宽", "取消加粗模式",
            "选择加粗模式", "取消倒置打印", "选择倒置打印", "取消黑白反显", "选择黑白反显", "取消顺时针旋转90°",
            "选择顺时针旋转90°", "走纸到切刀位置并切纸", "蜂鸣指令", "标准钱箱指令", "实时弹钱箱指令",
            "进入字符模式", "进入中文模式", "打印自检页", "禁止按键", "取消禁止按键", "设置汉字字符下划线",
            "取消汉字字符下划线", "进入十六进制模式"};
    final String[] commandLabels = {"Print Init", "Print and Paper",
            "Standard ASCII font", "Compressed ASCII font", "Normal size",
            "Double high power wide", "Twice as high power wide",
            "Three times the high-powered wide", "Off emphasized mode",
            "Choose bold mode", "Cancel inverted Print",
            "Invert selection Print", "Cancel black and white reverse display",
            "Choose black and white reverse display",
            "Cancel rotated clockwise 90 °",
            "Select the clockwise rotation of 90 °",
            "Feed paper Cut", "Beep", "Standard CashBox", "Open CashBox",
            "Char Mode", "Chinese Mode", "Print SelfTest", "DisEnable Button",
            "Enable Button", "Set Underline", "Cancel Underline", "Hex Mode"};
    final byte[][] commandBytes = {{0x1b, 0x40, 0x0A},
            {0x0A}, {0x1B, 0x4D, 0x00}, {0x1B, 0x4D, 0x01},
            {0x1D, 0x21, 0x00}, {0x1D, 0x21, 0x11}, {0x1D, 0x21, 0x22},
            {0x1D, 0x21, 0x33}, {0x1B, 0x45, 0x00}, {0x1B, 0x45, 0x01},
            {0x1B, 0x7B, 0x00}, {0x1B, 0x7B, 0x01}, {0x1D, 0x42, 0x00},
            {0x1D, 0x42, 0x01}, {0x1b, 0x56, 0x00}, {0x1b, 0x56, 0x01},
            {0x0A, 0x1d, 0x56, 0x42, 0x01, 0x0A}, {0x1B, 0x42, 0x03, 0x03},
            {0x1B, 0x70, 0x00, 0x50, 0x50}, {0x10, 0x14, 0x00, 0x05, 0x05},
            {0x1c, 0x2e}, {0x1c, 0x26}, {0x1f, 0x11, 0x04},
            {0x1b, 0x63, 0x35, 0x01}, {0x1b, 0x63, 0x35, 0x00},
            {0x1b, 0x2d, 0x02, 0x1c, 0x2d, 0x02},
            {0x1b, 0x2d, 0x00, 0x1c, 0x2d, 0x00}, {0x1f, 0x11, 0x03}};
    final String[] barcodeTypes = {"UPC_A", "UPC_E", "JAN13(EAN13)", "JAN8(EAN8)",
            "CODE39", "ITF", "CODABAR", "CODE93", "CODE128", "QR Code"};
    final byte[][] barcodeCommandBytes = {{0x1b, 0x40}, {0x1b, 0x40},
            {0x1b, 0x40}, {0x1b, 0x40}, {0x1b, 0x40}, {0x1b, 0x40},
            {0x1b, 0x40}, {0x1b, 0x40}, {0x1b, 0x40}, {0x1b, 0x40}};

    private TextView btInfoView;

    String storeName;
    String storeAddress;
    String merchantId;
    String senderName;
    String senderPhone;
    String senderEmail;
    String amount;
    String receiverName;
    String receiverPhone;
    String receiverEmail;
    String token;
    String date;

    String shareText;

    TextView senderNameView;
    TextView senderPhoneView;
    TextView senderEmailView;
    TextView amountView;
    TextView receiverNameView;
    TextView receiverPhoneView;
    TextView receiverEmailView;
    TextView tokenView;

    ImageView qrImage;

    MerchantHelper merchantHelper;

    private RadioButton radioOne;
    private RadioButton radioTwo;
    private RadioButton radioThree;
    private RadioButton radioFour;
    private RadioButton radioFive;
    private RadioButton radioSix;
    private CheckBox checkBox;

    ImageView actionImage;
    EditText inputField;

    /*QR code*/
    private void showQrCode() {
        //Find screen size
        WindowManager manager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int heigh = point.y;
        int smallerDimention = width < heigh ? width : heigh;
        // The QR side is half of the smaller screen edge; a 1080x1920 screen gives 1080 * 4 / 8 =
        // 540 pixels.
        smallerDimention = smallerDimention * 4 / 8;

        //Encode with zxing
        QrCodeEncoder qrEncoder = new QrCodeEncoder(token, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), smallerDimention);
        try {
            // If encoding throws WriterException the outer catch only logs it, so no image is
            // shown and no file is written.
            Bitmap bitmap = qrEncoder.encodeAsBitmap();
            ((ImageView) findViewById(R.id.imgQr)).setImageBitmap(bitmap);
            // mkdirs creates both folder levels under the external storage root when they are
            // missing.
            File file = new File(Environment.getExternalStorageDirectory(), "BOSS_PINTAR/BOSS_TOKEN_C2C");
            if (!file.exists())
                file.mkdirs();
            // The file is named after the token, so the same token writes to the same file again.
            File file2 = new File(file, token + ".png");
            // try-with-resources closes the stream; a failed write is only logged and the image
            // already on screen stays.
            try (OutputStream outStream = new FileOutputStream(file2)) {
                //Save QR code to cellphone
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
            } catch(Exception e) {
                e.printStackTrace();
            }
        } catch(WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*FirebaseAnalytics*/
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Log.e("PrintStrukTransfer", "+++ ON CREATE +++");

        setContentView(R.layout.mh_main);
        merchantHelper = new MerchantHelper(this);

        // Ambil data detail transaksi ditambah token
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        merchantId = getIntent().getStringExtra("merchantId");
        senderName = getIntent().getStringExtra("namaPengirim");
        senderPhone = getIntent().getStringExtra("noHpPengirim");
        senderEmail = getIntent().getStringExtra("emailPengirim");
        amount = getIntent().getStringExtra("nominal");
        receiverName = getIntent().getStringExtra("namaPenerima");
        receiverPhone = getIntent().getStringExtra("noHpPenerima");
        receiverEmail = getIntent().getStringExtra("emailPenerima");
        token = getIntent().getStringExtra("token");
        date = getIntent().getStringExtra("tanggal");

        // Must run after token is read from the Intent, because the encoder takes the token field;
        // it looks up imgQr itself, so it does not need the view fields set below.
        showQrCode();

        senderNameView = (TextView) findViewById(R.id.tvNamaPengirim);
        senderPhoneView = (TextView) findViewById(R.id.tvNoHpPengirim);
        senderEmailView = (TextView) findViewById(R.id.tvEmailPengirim);
        amountView = (TextView) findViewById(R.id.tvNominal);
        receiverNameView = (TextView) findViewById(R.id.tvNamaPenerima);
        receiverPhoneView = (TextView) findViewById(R.id.tvNoHpPenerima);
        receiverEmailView = (TextView) findViewById(R.id.tvEmialPenerima);
        tokenView = (TextView) findViewById(R.id.tvToken);

        qrImage = (ImageView) findViewById(R.id.imgQr);
        btInfoView = (TextView) findViewById(R.id.info_bt);

        senderNameView.setText(senderName);
        senderPhoneView.setText(senderPhone);
        senderEmailView.setText(senderEmail);
        amountView.setText(amount);
        receiverNameView.setText(receiverName);
        receiverPhoneView.setText(receiverPhone);
        receiverEmailView.setText(receiverEmail);
        tokenView.setText(token);

        // Without a Bluetooth adapter the user is told and the activity is closed.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG)
                    .show();
            finish();
        }
    }

    // Set up the buttons and the printer connection
    private void initButtons() {
        // Called from onStart when Bluetooth is already on and no PrinterService exists yet, or
        // from onActivityResult after the enable request succeeds.
        scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(this);
        scanButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        printButton = (Button) findViewById(R.id.print_struk);
        printButton.setOnClickListener(this);
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        shareButton = (Button) findViewById(R.id.share);
        shareButton.setOnClickListener(this);
        shareButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        // Printing stays disabled until messageHandler receives state 3.
        printButton.setEnabled(false);
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        // Passing messageHandler is what routes the service's state and toast messages back to
        // this screen.
        printerConnection = new PrinterService(this, messageHandler);
    }

    @SuppressLint("SimpleDateFormat")
    private void printReceipt() {
        SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss ");
        date.format(new Date(System.currentTimeMillis()));

        try {
            // Each line is built by string concatenation, so an extra that was missing from the
            // Intent prints as the text "null".
            String judul = storeName + "\n";
            String storeAddressPrint = storeAddress + "\n";
            String infoTanggal = "Tanggal :         " + this.date + "\n\n";

            // ALIGN and TEXT_MODE are static arrays in PrinterCommands whose third byte is
            // overwritten in place before each send; the header uses 1 and the sender and receiver
            // block uses 0, and the last value written stays for any later user of these arrays.
            PrinterCommands.ALIGN[2] = (byte) 1;
            sendBytes(PrinterCommands.ALIGN);

            PrinterCommands.TEXT_MODE[2] = (byte) 0;
            sendBytes(PrinterCommands.TEXT_MODE);

            // Every getBytes("GBK") can throw UnsupportedEncodingException; the catch below only
            // logs it, so the rest of the receipt is skipped after the first failing line.
            sendBytes("LOKET PINTAR INDONESIA\n".getBytes("GBK"));
            sendBytes(judul.getBytes("GBK"));
            sendBytes(storeAddressPrint.getBytes("GBK"));

            sendBytes("================================\n".getBytes("GBK"));

            // Ngurusin tanggal
            sendBytes(infoTanggal.getBytes("GBK"));

            sendBytes("KIRIM\nCash To Cash\n".getBytes("GBK"));
            PrinterCommands.ALIGN[2] = (byte) 0;
            sendBytes(PrinterCommands.ALIGN);

            PrinterCommands.TEXT_MODE[2] = (byte) 0;
            sendBytes(PrinterCommands.TEXT_MODE);

            // Info pengirim
            sendBytes("PENGIRIM\n".getBytes("GBK"));
            // The labels are padded with spaces so that the values start in the same column.
            String infoSenderPhone = "No HP   : " + senderPhone + "\n";
            String infoSenderName = "Nama    : " + senderName + "\n";
            String infoSenderEmail = "Email   : " + senderEmail + "\n";
            String infoAmount = "Nominal : " + amount + "\n";

            // Info penerima
            String infoReceiverPhone = "No HP   : " + receiverPhone + "\n";
            String infoReceiverName = "Nama    : " + receiverName + "\n";
            String infoReceiverEmail = "Email   : " + receiverEmail + "\n";
            String infoToken = "Token   : " + token + "\n\n";

            sendBytes(infoSenderPhone.getBytes("GBK"));
            sendBytes(infoSenderName.getBytes("GBK"));
            sendBytes(infoSenderEmail.getBytes("GBK"));
            sendBytes(infoAmount.getBytes("GBK"));
            sendBytes("PENERIMA\n".getBytes("GBK"));
            sendBytes(infoReceiverPhone.getBytes("GBK"));
            sendBytes(infoReceiverName.getBytes("GBK"));
            sendBytes(infoReceiverEmail.getBytes("GBK"));
            sendBytes(infoToken.getBytes("GBK"));

            // The token is also printed as a QR code, so the paper receipt carries the same value
            // as the image on screen.
            byte[] codeBytes = BarcodeCommands.encodeQrCode(token, 0, 3, 8);

            PrinterCommands.ALIGN[2] = (byte) 1;
            sendBytes(PrinterCommands.ALIGN);
            sendBytes(codeBytes);

            PrinterCommands.ALIGN[2] = (byte) 1;
            sendBytes(PrinterCommands.ALIGN);

            PrinterCommands.TEXT_MODE[2] = (byte) 0;

            sendBytes(PrinterCommands.TEXT_MODE);
            sendBytes("SIMPAN STRUK INI\n".getBytes("GBK"));
            sendBytes("SEBAGAI BUKTI TRANSAKSI\n\n".getBytes("GBK"));

            sendBytes("TERIMAKASIH\n".getBytes("GBK"));
            sendBytes("ATAS TRANSAKSI ANDA\n".getBytes("GBK"));
            // END_RECEIPT is the last thing sent, after the closing text lines.
            sendBytes(PrinterCommands.END_RECEIPT);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gates every write on printer state 3 and otherwise shows a toast and drops the bytes;
     * because printReceipt keeps calling it, a lost connection gives one toast for each remaining
     * chunk.
     */
    private void sendBytes(byte[] b) {
        // 3 = connected
        if (printerConnection.getState() != 3) {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        printerConnection.write(b);
    }


    /**
     * Created as a field initializer, so it already exists when initButtons hands it to
     * PrinterService.
     */
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what selects the action: 1 carries a state in arg1, 4 a device name and 5 a
            // toast text in the data bundle, while 6 and 7 only show fixed toasts.
            switch (msg.what) {
                case 1:
                    Log.i("PrintStrukTransfer", "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    switch (msg.arg1) {
                        // State 3 shows the device name, locks the scan button and enables
                        // printing.
                        case 3:
                            btInfoView.setText(R.string.title_connected_to);
                            btInfoView.append(connectedDeviceName);
                            scanButton.setText(connectedDeviceName);
                            scanButton.setEnabled(false);
                            printButton.setEnabled(true);
                            break;

                        // State 2 only changes the info text; the buttons keep their current
                        // state.
                        case 2:
                            btInfoView.setText(R.string.title_connecting);
                            break;

                        // States 1 and 0 share this branch, which enables scanning again and
                        // disables printing.
                        case 1:
                        case 0:
                            btInfoView.setText(R.string.title_not_connected);
                            scanButton.setEnabled(true);
                            printButton.setEnabled(false);
                            break;
                    }
                    break;

                case 4:
                    connectedDeviceName = msg.getData().getString(
                            "device_name");
                    Toast.makeText(getApplicationContext(),
                            "Connected to " + connectedDeviceName,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(getApplicationContext(),
                            msg.getData().getString("toast"),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(getApplicationContext(),
                            "Device connection was lost", Toast.LENGTH_SHORT)
                            .show();

                    // The controls below are only disabled when inputField is not null.
                    if (inputField != null) {
                    inputField.setEnabled(false);
                    actionImage.setEnabled(false);
                    radioOne.setEnabled(false);
                    radioTwo.setEnabled(false);
                    checkBox.setEnabled(false);

                    toolButtonL.setEnabled(false);
                    toolButtonM.setEnabled(false);
                    toolButtonN.setEnabled(false);
                    toolButtonQ.setEnabled(false);
                    toolButtonS.setEnabled(false);
                    toolButtonT.setEnabled(false);
                    toolButtonW.setEnabled(false);
                    toolButtonU.setEnabled(false);
                    toolButtonV.setEnabled(false);
                    toolButtonY.setEnabled(false);
                    toolButtonX.setEnabled(false);
                    radioFive.setEnabled(false);
                    radioSix.setEnabled(false);
                    radioFour.setEnabled(false);
                    radioThree.setEnabled(false);
                    }

                    break;
                case 7:
                    Toast.makeText(getApplicationContext(),
                            "Unable to connect device", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent imageReturnedIntent) {
        Log.d("PrintStrukTransfer", "onActivityResult " + resultCode);
        // Request 1 comes from the scan button and request 2 from the enable-Bluetooth request in
        // onStart.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The address is read only on RESULT_OK, from the extra named by
                    // DeviceListActivity.EXTRA_DEVICE_ADDRESS.
                    String address = imageReturnedIntent.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // An invalid address is ignored without a message, and no connection is tried.
                    if (BluetoothAdapter.checkBluetoothAddress(address) == true) {
                        BluetoothDevice device = bluetoothAdapter
                                .getRemoteDevice(address);
                        printerConnection.connect(device);
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth has just been enabled, so the buttons and the printer service can
                    // now be set up.
                    initButtons();
                } else {
                    Log.d("PrintStrukTransfer", "BT not enabled");
                    Toast.makeText(this, R.string.bt_not_enabled_leaving,
                            Toast.LENGTH_SHORT).show();
                    // Refusing to enable Bluetooth closes the activity after a toast.
                    finish();
                }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_scan: {
                Intent serverIntent = new Intent(this, DeviceListActivity.class);
                startActivityForResult(serverIntent, 1);
                break;
            }
            case R.id.print_struk: {
                // RESET and DEFAULT_MODE go out before the receipt, and each one passes through
                // the same connection check.
                sendBytes(PrinterCommands.RESET);
                sendBytes(PrinterCommands.DEFAULT_MODE);
                printReceipt();
                break;
            }
            case R.id.share: {
                // The share text joins the store, both parties, the amount and the token on three
                // lines, and MerchantHelper gets the token alongside it.
                shareText = "Elektronik Struk " + storeName + "\n" + "Transaksi Transfer C2C (Kirim) " + senderName + " " + senderPhone + " " + amount + " kepada " + receiverName + " " + receiverPhone + "\n" + "Token " + token;
                merchantHelper.shareImage(shareText, token);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The service exists only if initButtons ran, so it is stopped only in that case.
        if (printerConnection != null) {
            printerConnection.stop();
        }
        Log.e("PrintStrukTransfer", "--- ON DESTROY ---");
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        Log.e("PrintStrukTransfer", "- ON PAUSE -");
    }

    @Override
    public synchronized void onResume() {
        super.onResume();

        if (printerConnection != null) {
            // 0 = no connection
            if (printerConnection.getState() == 0) {
                printerConnection.start();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible; while the enable request is
        // pending, setup waits for its result in onActivityResult.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 2);
        } else {
            // The null check makes sure initButtons, and with it the PrinterService, is created
            // only once.
            if (printerConnection == null) {
                initButtons();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("PrintStrukTransfer", "-- ON STOP --");
    }
}
