/*
 * Shows a received cash-to-cash transfer and prints it as a receipt on a Bluetooth printer.
 * onCreate reads the transfer fields from Intent extras, renders the token as a QR image on
 * screen, saves that image as a PNG and fills the text views. onStart either asks for Bluetooth to
 * be turned on or calls initButtons, which creates the PrinterService bound to messageHandler.
 * onResume starts that service, and the scan button lets the user pick a device whose address is
 * passed to connect. State messages sent to messageHandler turn the scan and print buttons on and
 * off. Printing sends printer commands and GBK-encoded text through sendBytes, which drops the
 * bytes unless the service reports state 3.
 */
package lpi.myboss.Transfer.CashToCash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;
import lpi.myboss.SDKPrinter.MeiHengTong.cn.bluetooth.sdk.DeviceListActivity;

import app.util2.MerchantHelper;

import app.transfer.QrCodeEncoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import service.PrinterService;

import printer.BarcodeCommands;
import printer.PrinterCommands;

/**
 * Handles its own clicks: initButtons registers this activity on the scan, print and share
 * buttons, and onClick chooses the action by view id.
 */
public class PrintStrukTransferReceived extends Activity implements View.OnClickListener {
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    private DataSyncHelper sessionHelper;
    /**
     * Each field is set once in onCreate from an Intent extra, and a missing extra leaves it null.
     * Because the printed and shared strings are built by concatenation and String.format, a null
     * field appears as the text "null".
     */
    String storeName, storeAddress, merchantId, senderName, senderPhone, senderEmail, amount;
    String receiverName, receiverPhone, receiverEmail, token, date;
    private Button pairButton = null;
    private Button unpairButton = null;
    private Button refreshButton = null;
    private Button scanButton = null;
    private Button cashButton = null;
    private Button feedButton = null;
    private Button cutButton = null;
    private Button boldButton = null;
    private Button underlineButton = null;
    private Button invertButton = null;
    private Button beepButton = null;
    private Button resetButton = null;
    private Button printButton = null;
    private Button shareButton = null;

    /**
     * Set when message 4 arrives, then shown when the state message reports 3 (connected). It
     * stays null until the service sends a device name.
     */
    private String connectedDeviceName = null;
    TextView senderNameView, senderPhoneView, senderEmailView, amountView;
    TextView receiverNameView, receiverPhoneView, receiverEmailView, tokenView;
    private TextView btInfoView;
    ImageView logoView;
    private CheckBox checkBox;
    private RadioButton radioOption1, radioOption2;
    private RadioButton radioOption3, radioOption4,radioOption5, radioOption6;
    EditText inputField;
    ImageView qrImageView;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Stays null until initButtons runs, so onResume, onDestroy and onStart check for null before
     * using it. sendBytes does not check, but it is only reached through buttons that initButtons
     * wires up.
     */
    private PrinterService printerService = null;
    MerchantHelper transferService;
    String shareText;

    private void generateQrCode() {
        WindowManager manager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        // The side is half the shorter screen dimension. For example, on a 1080 x 1920 display the
        // shorter side is 1080, and 1080 * 4 / 8 = 540 pixels.
        int size = (width < height ? width : height) * 4 / 8;

        // Encodes the token field, so onCreate must assign token before it calls this method.
        QrCodeEncoder encoder = new QrCodeEncoder(token, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), size);
        try {
            Bitmap bitmap = encoder.encodeAsBitmap();
            ImageView imageViewResult = (ImageView) findViewById(R.id.imgQr);
            imageViewResult.setImageBitmap(bitmap);

            // The PNG goes in a fixed folder on external storage, which mkdirs creates on first
            // use. The file is named after the token, so scanning the same token again overwrites
            // its earlier image.
            File root = new File(Environment.getExternalStorageDirectory(), "BOSS_PINTAR" + "/" + "BOSS_TOKEN_C2C");
            if (!root.exists()) {
                root.mkdirs();
            }
            String imgName = token;
            File file = new File(root, imgName + ".png");
            // try-with-resources closes the stream even if compress or flush throws. Such a
            // failure is only logged, and the on-screen QR image, already set, stays in place.
            try (OutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * The local labels, the English labels and the rows of commandBytes are parallel arrays of 28
     * entries each, matched by index.
     */
    final String[] commandLabelsLocal = {
            "复位打印机", "打印并走纸", "标准ASCII字体", "压缩ASCII字体", "正常大小", "二倍高倍宽", "三倍高倍宽",
            "四倍高倍宽", "取消加粗模式", "选择加粗模式", "取消倒置打印", "选择倒置打印", "取消黑白反显",
            "选择黑白反显", "取消顺时针旋转90°", "选择顺时针旋转90°", "走纸到切刀位置并切纸",
            "蜂鸣指令", "标准钱箱指令", "实时弹钱箱指令", "进入字符模式", "进入中文模式", "打印自检页",
            "禁止按键", "取消禁止按键", "设置汉字字符下划线", "取消汉字字符下划线", "进入十六进制模式"

    };


    final String[] commandLabelsEnglish = {
            "Print Init", "Print and Paper", "Standard ASCII font", "Compressed ASCII font",
            "Normal size", "Double high power wide", "Twice as high power wide",
            "Three times the high-powered wide", "Off emphasized mode", "Choose bold mode",
            "Cancel inverted Print", "Invert selection Print", "Cancel black and white reverse display",
            "Choose black and white reverse display", "Cancel rotated clockwise 90 °",
            "Select the clockwise rotation of 90 °", "Feed paper Cut", "Beep",
            "Standard CashBox", "Open CashBox", "Char Mode", "Chinese Mode",
            "Print SelfTest", "DisEnable Button", "Enable Button", "Set Underline", "Cancel Underline",
            "Hex Mode"

    };


    final byte[][] commandBytes = {
            {0x1b, 0x40, '\n'},
            {'\n'},
            {0x1b, 0x4d, 0x00},
            {0x1b, 0x4d, 0x01},
            {29, 33, 0x00},
            {29, 33, 0x11},
            {29, 33, 0x22},
            {29, 33, 0x33},
            {0x1b, 0x45, 0x00},
            {0x1b, 0x45, 0x01},
            {0x1b, 0x7b, 0x00},
            {0x1b, 0x7b, 0x01},
            {0x1d, 0x42, 0x00},
            {0x1d, 0x42, 0x01},
            {0x1b, 0x56, 0x00},
            {0x1b, 0x56, 0x01},
            {'\n', 0x1d, 0x56, 0x42, 0x01, '\n'},
            {0x1b, 0x42, 0x03, 0x03},
            {0x1b, 0x70, 0x00, 0x50, 0x50},
            {0x10, 0x14, 0x00, 0x05, 0x05},
            {0x1c, '.'},
            {0x1c, '&'},
            {0x1f, 0x11, 0x04},
            {0x1b, 0x63, 0x35, 0x01},
            {0x1b, 0x63, 0x35, 0x00},
            {0x1b, 0x2d, 0x02, 0x1c, 0x2d, 0x02},
            {0x1b, 0x2d, 0x00, 0x1c, 0x2d, 0x00},
            {0x1f, 0x11, 0x03}
    };

    // barcode types
    final String[] barcodeTypeNames = {
            "UPC_A",
            "UPC_E",
            "JAN13(EAN13)",
            "JAN8(EAN8)",
            "CODE39",
            "ITF",
            "CODABAR",
            "CODE93",
            "CODE128",
            "QR Code"
    };
    /**
     * Has ten rows, one for each entry of barcodeTypeNames at the same index, and every row holds
     * the same two bytes.
     */
    final byte[][] barcodeCommandBytes = {
            {0x1b, 0x40},
            {0x1b, 0x40},
            {0x1b, 0x40},
            {0x1b, 0x40},
            {0x1b, 0x40},
            {0x1b, 0x40},
            {0x1b, 0x40},
            {0x1b, 0x40},
            {0x1b, 0x40},
            {0x1b, 0x40}
    };

    /**
     * Receives updates from the PrinterService that initButtons constructs with this handler.
     * Messages are dispatched on msg.what, and state changes carry the new state in arg1. Because
     * the handler is built with the no-argument constructor during field initialisation, it runs
     * on the main thread's looper, which is why it can touch views directly.
     */
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // connection state changed
                case 1:

                    Log.i("PrintStrukTransfer", "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    // Only state 3 enables printing. States 0 and 1 re-enable scanning and disable
                    // printing, while state 2 changes only the status text and leaves the buttons
                    // as they were.
                    switch (msg.arg1) {
                        // connected
                        case 3:
                            btInfoView.setText(R.string.title_connected_to);
                            // Relies on message 4 having set connectedDeviceName before the
                            // connected state arrives.
                            btInfoView.append(connectedDeviceName);
                            scanButton.setText(connectedDeviceName);
                            scanButton.setEnabled(false);
                            printButton.setEnabled(true);
                            break;
                        // connecting
                        case 2:
                            btInfoView.setText(R.string.title_connecting);
                            break;
                        case 1:
                        case 0:
                            btInfoView.setText(R.string.title_not_connected);
                            scanButton.setEnabled(true);
                            printButton.setEnabled(false);
                            break;
                    }
                    break;
                // device name received
                case 4:
                    // Stored so that the next connected-state message can show the name on the
                    // scan button and the status line.
                    connectedDeviceName = msg.getData().getString("device_name");
                    Toast.makeText(getApplicationContext(), "Connected to " + connectedDeviceName,
                            Toast.LENGTH_SHORT).show();
                    break;
                // toast message
                case 5:
                    Toast.makeText(getApplicationContext(), msg.getData().getString("toast"),
                            Toast.LENGTH_SHORT).show();
                    break;
                // connection lost
                case 6:
                    Toast.makeText(getApplicationContext(), "Device connection was lost",
                            Toast.LENGTH_SHORT).show();
                    if (inputField != null) {
                    inputField.setEnabled(false);
                    logoView.setEnabled(false);
                    radioOption1.setEnabled(false);
                    radioOption2.setEnabled(false);
                    checkBox.setEnabled(false);
                    pairButton.setEnabled(false);
                    unpairButton.setEnabled(false);
                    refreshButton.setEnabled(false);
                    cashButton.setEnabled(false);
                    feedButton.setEnabled(false);
                    cutButton.setEnabled(false);
                    invertButton.setEnabled(false);
                    boldButton.setEnabled(false);
                    underlineButton.setEnabled(false);
                    resetButton.setEnabled(false);
                    beepButton.setEnabled(false);
                    radioOption5.setEnabled(false);
                    radioOption6.setEnabled(false);
                    radioOption4.setEnabled(false);
                    radioOption3.setEnabled(false);
                    }
                    break;
                // unable to connect
                case 7:
                    Toast.makeText(getApplicationContext(), "Unable to connect device", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };

    /**
     * Called from onStart when Bluetooth is on and printerService is still null, or from
     * onActivityResult after the user turns Bluetooth on. Printing stays disabled until
     * messageHandler sees state 3.
     */
    private void initButtons() {
        scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(this);
        // MULTIPLY tints each button's existing background drawable with the same colour instead
        // of replacing it.
        scanButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        printButton = (Button) findViewById(R.id.print_struk);
        printButton.setOnClickListener(this);
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        shareButton = (Button) findViewById(R.id.share);
        shareButton.setOnClickListener(this);
        shareButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        printButton.setEnabled(false);
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        printerService = new PrinterService(this, messageHandler);
    }

    /**
     * Sends one receipt as a fixed sequence of sendBytes calls: a header with TEXT_MODE[2] set to
     * 1, a body with it set to 0, then the QR command, the footer and END_RECEIPT. An
     * UnsupportedEncodingException from GBK abandons the rest of the receipt, though bytes already
     * sent stay printed. Each sendBytes call checks the connection on its own, so if the link
     * drops partway through, the printout is partial and a toast appears for each remaining call.
     */
    @SuppressLint("SimpleDateFormat")
    private void printReceipt()  {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss ");
        String currentDateAndTime = sdf.format(new Date(System.currentTimeMillis()));
        // PrinterCommands.TEXT_MODE and alignCommand are shared static arrays patched in place
        // before each send. A written byte persists into the next receipt and into any other user
        // of those arrays, so each block sets the byte it needs before sending.
        try {
            String namaToko = storeName+"\n";
            String alamat = storeAddress+"\n";
            // Prints the date extra passed in by the caller, not the current time, followed by a
            // blank line.
            String tgl = "Tanggal :         "+date+"\n\n";


            // FONT
            PrinterCommands.TEXT_MODE[2] = 0x01;
            sendBytes(PrinterCommands.TEXT_MODE);

            // ALIGN
            PrinterCommands.ALIGN[2] = 0x00;
            sendBytes(PrinterCommands.ALIGN);
            sendBytes("EXAMPLE PAYMENT COUNTER\n".getBytes("GBK"));
            sendBytes(namaToko.getBytes("GBK"));
            sendBytes(alamat.getBytes("GBK"));
            sendBytes("================================\n".getBytes("GBK"));

            sendBytes(tgl.getBytes("GBK"));
            String title ="TERIMA\nCash To Cash\n";
            sendBytes(title.getBytes("GBK"));


            // FONT
            PrinterCommands.TEXT_MODE[2] = 0x00;
            sendBytes(PrinterCommands.TEXT_MODE);

            // ALIGN
            PrinterCommands.ALIGN[2] = 0x00;
            sendBytes(PrinterCommands.ALIGN);
            sendBytes("PENGIRIM\n".getBytes("GBK"));
            // Every label ("No HP   : ", "Nama    : ", "Email   : ", "Nominal : ", "Token   : ")
            // is exactly 10 characters long, so the values start in the same column. The receiver
            // lines reuse the same labels under the PENERIMA heading.
            String PhoneP= "No HP   : "+senderPhone+"\n";
            String NameP= "Nama    : "+senderName+"\n";
            String EmailP = "Email   : "+senderEmail+"\n";
            String Nominal =  "Nominal : "+amount+"\n";
            String PhoneR= "No HP   : "+receiverPhone+"\n";
            String NameR= "Nama    : "+receiverName+"\n";
            String EmailR = "Email   : "+receiverEmail+"\n";
            String token1 = "Token   : "+token+"\n\n";

            sendBytes(PhoneP.getBytes("GBK"));
            sendBytes(NameP.getBytes("GBK"));
            sendBytes(EmailP.getBytes("GBK"));
            sendBytes(Nominal.getBytes("GBK"));

            sendBytes("PENERIMA\n".getBytes("GBK"));
            sendBytes(PhoneR.getBytes("GBK"));
            sendBytes(NameR.getBytes("GBK"));
            sendBytes(EmailR.getBytes("GBK"));
            sendBytes(token1.getBytes("GBK"));


            // The QR command is built from the token with fixed arguments, then sent once
            // TEXT_MODE has been set to 1.
            byte[] cmd = BarcodeCommands.encodeQrCode(token, 0, 3, 8);
            PrinterCommands.TEXT_MODE[2] = 0x01;
            sendBytes(PrinterCommands.TEXT_MODE);

            sendBytes(cmd);
            // TEXT_MODE is sent again with the same value after the QR code, so the footer starts
            // from a known mode.
            PrinterCommands.TEXT_MODE[2] = 0x01;
            sendBytes(PrinterCommands.TEXT_MODE);

            // ALIGN

            PrinterCommands.ALIGN[2] = 0x00;
            sendBytes(PrinterCommands.ALIGN);
            sendBytes("SIMPAN STRUK INI\n".getBytes("GBK"));
            sendBytes("SEBAGAI BUKTI TRANSAKSI\n\n".getBytes("GBK"));

            sendBytes("TERIMAKASIH\n".getBytes("GBK"));
            sendBytes("ATAS TRANSAKSI ANDA\n".getBytes("GBK"));
            sendBytes(PrinterCommands.END_RECEIPT);
        }
        catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }

    }


    /**
     * Every byte bound for the printer passes through here. When the service is not in state 3,
     * the bytes are dropped rather than queued, and a toast is shown instead.
     */
    private void sendBytes(byte[] b) {
        // 3 = connected
        if (printerService.getState() != 3) {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        printerService.write(b);
    }

    /**
     * Request code 1 comes from the scan button's DeviceListActivity; request code 2 comes from
     * the enable-Bluetooth prompt in onStart.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("PrintStrukTransfer", "onActivityResult " + resultCode);
        switch (requestCode) {
            // device picked from the device list
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Only a valid address is passed to connect. Otherwise nothing happens, and
                    // the print button stays disabled.
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                        printerService.connect(device);
                    }
                }
                break;
            // Bluetooth enable request
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is on now, so the service is created here. This result arrives
                    // before onResume, which then starts the service from state 0.
                    initButtons();
                } else {
                    Log.d("PrintStrukTransfer", "BT not enabled");
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    // Without Bluetooth this screen cannot print, so it closes.
                    finish();
                }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.button_scan:
                Intent serverIntent = new Intent(this, DeviceListActivity.class);
                startActivityForResult(serverIntent, 1);
                break;

            case R.id.print_struk:
                // RESET and DEFAULT_MODE go first, so each receipt starts from the printer's base
                // settings before printReceipt changes TEXT_MODE and ALIGN.
                sendBytes(PrinterCommands.RESET);
                sendBytes(PrinterCommands.DEFAULT_MODE);
                printReceipt();
                break;
            case R.id.share:
                // The seven %s slots are filled in order: store name, sender name, sender phone,
                // amount, receiver name, receiver phone and token.
                String messageTemplate = "Elektronik Struk %s\nTransaksi Transfer C2C (Terima) %s %s %s kepada %s %s\nToken %s";
               shareText = String.format(messageTemplate, storeName, senderName,senderPhone,amount,receiverName,receiverPhone,token);
                transferService.shareImage(shareText, token);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        Log.e("PrintStrukTransfer", "+++ ON CREATE +++");
        setContentView(R.layout.mh_main);
        dbHelper = new DatabaseHelper(this);
        sessionHelper = new DataSyncHelper(this);
        sessionHelper.open();
        // The session helper and the database opened here are closed in onDestroy.
        database = dbHelper.getReadableDatabase();
        transferService = new MerchantHelper(this);
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        merchantId = getIntent().getStringExtra("merchantId");
        senderName= getIntent().getStringExtra("namaPengirim");
        senderPhone= getIntent().getStringExtra("noHpPengirim");
        senderEmail= getIntent().getStringExtra("emailPengirim");
        amount = getIntent().getStringExtra("nominal");
        receiverName= getIntent().getStringExtra("namaPenerima");
        receiverPhone= getIntent().getStringExtra("noHpPenerima");
        receiverEmail= getIntent().getStringExtra("emailPenerima");
        token = getIntent().getStringExtra("token");
        date = getIntent().getStringExtra("tanggal");
        generateQrCode();
        senderNameView = (TextView) findViewById(R.id.tvNamaPengirim);
        senderPhoneView = (TextView) findViewById(R.id.tvNoHpPengirim);
        senderEmailView = (TextView) findViewById(R.id.tvEmailPengirim);
        amountView = (TextView) findViewById(R.id.tvNominal);
        receiverNameView = (TextView) findViewById(R.id.tvNamaPenerima);
        receiverPhoneView = (TextView) findViewById(R.id.tvNoHpPenerima);
        receiverEmailView = (TextView) findViewById(R.id.tvEmialPenerima);
        tokenView = (TextView) findViewById(R.id.tvToken);
        qrImageView = (ImageView) findViewById(R.id.imgQr);
        btInfoView = (TextView) findViewById(R.id.info_bt);

        senderNameView.setText(senderName);
        senderPhoneView.setText(senderPhone);
        senderEmailView.setText(senderEmail);
        amountView.setText(amount);
        receiverNameView.setText(receiverName);
        receiverPhoneView.setText(receiverPhone);
        receiverEmailView.setText(receiverEmail);
        tokenView.setText(token);


        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Calling finish() inside onCreate makes Android skip onStart and go straight to
        // onDestroy, so onStart never dereferences a null adapter.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (printerService != null) {
            printerService.stop();
        }
        sessionHelper.close();
        dbHelper.close();
        Log.e("PrintStrukTransfer", "--- ON DESTROY ---");
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        Log.e("PrintStrukTransfer", "- ON PAUSE -");
    }

    @Override
    public synchronized void onResume() {
        // Starts the service only from state 0, so coming back to the screen while the service is
        // running or connected does not restart it.
        super.onResume();
        if (printerService != null) {
            // 0 = idle, not yet started
            if (printerService.getState() == 0) {
                printerService.start();
            }
        }
    }

    // start point
    @Override
    public void onStart() {
        // Runs each time the screen becomes visible. The null check keeps a single PrinterService
        // for the life of the activity instead of creating a new one on every return.
        super.onStart();
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 2);
        } else {
            if (printerService == null) {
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
