/*
 * Shows one stored C2C transfer, prints it on a Bluetooth receipt printer, and shares it as text
 * with an image. onCreate reads the trace code and info extras and loads the store name and
 * address. It then queries tabel_riwayat_c2c and fills the views, and showQrCode renders the token
 * as a QR bitmap that is also saved as a PNG named after the token. onStart either asks for
 * Bluetooth to be enabled or calls bindButtons, which creates the PrinterService; that service
 * reports its state to messageHandler, which turns the print button on or off. Printing pushes
 * PrinterCommands byte arrays and GBK-encoded text through sendBytes, which drops each piece
 * unless the service is in state 3.
 */
package lpi.myboss.Riwayat.Transaksi.C2C;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;

import app.transfer.QrCodeEncoder;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;

import lpi.myboss.SDKPrinter.MeiHengTong.cn.bluetooth.sdk.DeviceListActivity;

import app.util2.MerchantHelper;

import service.PrinterService;

import printer.PrinterCommands;

/**
 * A single onClick serves the scan, print and share buttons wired up in bindButtons.
 */
public class RiwayatC2CDetail extends Activity implements View.OnClickListener {

    /**
     * Read from the "tracecode" Intent extra; it is the only parameter of the loadTransaction
     * query.
     */
    String traceCode;
    /**
     * Read from the "info" Intent extra and used only inside the share text.
     */
    String info;

    /**
     * Static, so it is shared by every instance of this activity. When it is false, printReceipt
     * sends nothing, but onClick has already sent RESET and DEFAULT_MODE before calling it.
     */
    private static boolean printEnabled = true;

    /**
     * Sender, receiver, amount, status and token fields are filled from columns 1 to 9 by
     * loadTransaction. If no row matches they stay null, and the print and share strings then
     * contain the text "null".
     */
    String senderName;
    String senderPhone;
    String senderEmail;

    String receiverName;
    String receiverPhone;
    String receiverEmail;

    String amount;
    String transactionStatus;
    String token;

    /**
     * Columns 10 to 12 of the row; in this class they are only written to the log.
     */
    String extraA;
    String extraB;
    String extraC;

    TextView tvSenderName;
    TextView tvSenderPhone;
    TextView tvSenderEmail;

    TextView tvReceiverName;
    TextView tvReceiverPhone;
    TextView tvReceiverEmail;

    TextView tvNominal;
    TextView tvToken;
    ImageView imgQr;



    //Font Settings
    EditText inputText;   //input coloumn
    private RadioButton radioAscii = null;
    private RadioButton radioCompressed = null;
    private RadioButton radioNormal = null;
    private RadioButton radioDoubleHigh = null;
    private RadioButton radioTripleHigh = null;
    private RadioButton radioInvert = null;
    private CheckBox checkBold = null;
    //Button
    private Button buttonReset = null;
    private Button buttonFeed = null;
    private Button buttonCut = null;
    private Button buttonScan = null;
    private Button buttonBeep = null;
    private Button buttonCashBox = null;
    private Button buttonOpenCashBox = null;
    private Button buttonSelfTest = null;
    private Button buttonInvert = null;
    private Button buttonRotate = null;
    private Button buttonBold = null;
    private Button buttonUnderline = null;
    private Button buttonPrintReceipt = null;
    private Button buttonShare = null;
    //Text
    private TextView infoBluetooth = null; //bluetooth State
    //Logo
    ImageView logoImage = null;
    //Variable
    private String connectedDeviceName = null;
    /**
     * Stays null on a device without Bluetooth; onCreate then finishes the activity before any
     * other use.
     */
    private BluetoothAdapter bluetoothAdapter = null; //Bluetooth Active
    /**
     * Assigned only in bindButtons. It stays null while the Bluetooth enable request is pending or
     * was refused, which is why onResume and onDestroy test for null.
     */
    private PrinterService printerManager = null;

    //Funtion
    final String labelsChinese[] = {
            "复位打印机",
            "打印并走纸",
            "标准ASCII字体",
            "压缩ASCII字体",

            "正常大小",
            "二倍高倍宽",
            "三倍高倍宽",
            "四倍高倍宽",

            "取消加粗模式",
            "选择加粗模式",
            "取消倒置打印",
            "选择倒置打印",
            "取消黑白反显",
            "选择黑白反显",
            "取消顺时针旋转90°",
            "选择顺时针旋转90°",

            "走纸到切刀位置并切纸",
            "蜂鸣指令",

            "标准钱箱指令",
            "实时弹钱箱指令",

            "进入字符模式",
            "进入中文模式",

            "打印自检页",
            "禁止按键",
            "取消禁止按键",

            "设置汉字字符下划线",
            "取消汉字字符下划线",

            "进入十六进制模式",
    };

    final String labelsEnglish[] = {
            "Print Init",
            "Print and Paper",
            "Standard ASCII font",
            "Compressed ASCII font",

            "Normal size",
            "Double high power wide",
            "Twice as high power wide",
            "Three times the high-powered wide",

            "Off emphasized mode",
            "Choose bold mode",
            "Cancel inverted Print",
            "Invert selection Print",
            "Cancel black and white reverse display",
            "Choose black and white reverse display",
            "Cancel rotated clockwise 90 °",
            "Select the clockwise rotation of 90 °",

            "Feed paper Cut",
            "Beep",

            "Standard CashBox",
            "Open CashBox",

            "Char Mode",
            "Chinese Mode",

            "Print SelfTest",
            "DisEnable Button",
            "Enable Button",

            "Set Underline",
            "Cancel Underline",

            "Hex Mode",

    };

    final byte[][] commandBytes = {
            { 0x1b, 0x40, 0x0A },
            { 0x0A },

            { 0x1B, 0x4D, 0x00 },
            { 0x1B, 0x4D, 0x01 },

            { 0x1D, 0x21, 0x00 },
            { 0x1D, 0x21, 0x11 },
            { 0x1D, 0x21, 0x22 },
            { 0x1D, 0x21, 0x33 },

            { 0x1b, 0x45, 0x00 },
            { 0x1b, 0x45, 0x01 },
            { 0x1b, 0x7b, 0x00 },
            { 0x1b, 0x7b, 0x01 },
            { 0x1d, 0x42, 0x00 },
            { 0x1d, 0x42, 0x01 },

            { 0x1b, 0x56, 0x00 },
            { 0x1b, 0x56, 0x01 },

            { 0x0A, 0x1D, 0x56, 0x42, 0x01, 0x0A },

            { 0x1b, 0x42, 0x03, 0x03 },

            { 0x1b, 0x70, 0x00, 0x50, 0x50 },
            { 0x10, 0x14, 0x00, 0x05, 0x05 },

            { 0x1c, 0x2e },
            { 0x1c, 0x26 },

            { 0x1F, 0x11, 0x04 },

            { 0x1b, 0x63, 0x35, 0x01 },
            { 0x1b, 0x63, 0x35, 0x00 },

            { 0x1b, 0x2d, 0x02, 0x1c, 0x2d, 0x02 },
            { 0x1b, 0x2d, 0x00, 0x1c, 0x2d, 0x00 },

            { 0x1f, 0x11, 0x03 },
    };

    final String barcodeTypes[] = {
            "UPC_A",
            "UPC_E",
            "JAN13(EAN13)",
            "JAN8(EAN8)",
            "CODE39",
            "ITF",
            "CODABAR",
            "CODE93",
            "CODE128",
            "QR Code",
    };

    final byte[][] barcodeCommands = new byte[][] {
            { 0x1b, 0x40 },
            { 0x1b, 0x40 },
            { 0x1b, 0x40 },
            { 0x1b, 0x40 },
            { 0x1b, 0x40 },
            { 0x1b, 0x40 },
            { 0x1b, 0x40 },
            { 0x1b, 0x40 },
            { 0x1b, 0x40 },
            { 0x1b, 0x40 },
    };

    // Database
    DatabaseHelper databaseHelper;
    Cursor cursor;
    SQLiteDatabase database;
    private DataSyncHelper dataSyncHelper;

    MerchantHelper sessionManager;

    /**
     * Receives state and event messages from PrinterService on the main thread, so it can touch
     * the views directly.
     */
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Context context = getApplicationContext();
            // message.what codes: 1 is a state change carried in arg1, 4 is the device name, 5 is
            // a failure text, 6 is a lost link and 7 is a failed connect.
            switch (message.what) {
                case 1: // connection state changed
                    Log.i("PrintStrukTransfer", "MESSAGE_STATE_CHANGE: " + message.arg1);
                    // State 3 is the same value that sendBytes requires before it writes, and
                    // state 0 is the value onResume tests before calling start.
                    switch (message.arg1) {
                        case 3: // connected
                            // The title string and the stored device name are joined; the name
                            // comes from the last case 4 message, so it may still be null if case
                            // 4 has not arrived yet.
                            infoBluetooth.setText(R.string.title_connected_to);
                            infoBluetooth.append(connectedDeviceName);
                            buttonScan.setText(connectedDeviceName);
                            // Once connected, the scan button shows the device name and is
                            // disabled, and printing becomes possible.
                            buttonScan.setEnabled(false);
                            buttonPrintReceipt.setEnabled(true);
                            break;
                        case 2: // connecting
                            infoBluetooth.setText(R.string.title_connecting);
                            break;
                        case 1:
                        case 0:
                            // States 0 and 1 both undo the connected layout: scanning is offered
                            // again and printing is blocked.
                            infoBluetooth.setText(R.string.title_not_connected);
                            buttonScan.setEnabled(true);
                            buttonPrintReceipt.setEnabled(false);
                            break;
                    }
                    break;
                case 4: // device name received
                    // The name is read under the key "device_name" and kept for the status line
                    // and the scan button label.
                    connectedDeviceName = message.getData().getString("device_name");
                    Toast.makeText(
                            context,
                            "Connected to " + connectedDeviceName,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 5: //Fail or Lose Connect
                    // The failure text is carried in the message data under the key "toast".
                    Toast.makeText(context, message.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                    break;
                case 6: // device connection lost
                    Toast.makeText(context, "Device connection was lost", Toast.LENGTH_SHORT).show();

                    // Every widget in this block is dereferenced without its own check, so the
                    // single test on inputText gates all of them.
                    if (inputText != null) {
                    inputText.setEnabled(false);
                    logoImage.setEnabled(false);
                    radioAscii.setEnabled(false);
                    radioCompressed.setEnabled(false);
                    checkBold.setEnabled(false);
                    buttonReset.setEnabled(false);
                    buttonFeed.setEnabled(false);
                    buttonCut.setEnabled(false);
                    buttonBeep.setEnabled(false);
                    buttonCashBox.setEnabled(false);
                    buttonOpenCashBox.setEnabled(false);
                    buttonRotate.setEnabled(false);
                    buttonSelfTest.setEnabled(false);
                    buttonInvert.setEnabled(false);
                    buttonUnderline.setEnabled(false);
                    buttonBold.setEnabled(false);
                    radioTripleHigh.setEnabled(false);
                    radioInvert.setEnabled(false);
                    radioDoubleHigh.setEnabled(false);
                    radioNormal.setEnabled(false);
                    }
                    break;
                case 7: // unable to connect
                    Toast.makeText(context, "Unable to connect device", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Builds a square QR image of token sized to half the shorter screen side, shows it in imgQr,
     * and writes it as a PNG to external storage. If encoding throws WriterException, nothing is
     * shown or saved.
     */
    private void showQrCode() {
        Bitmap bitmap;
        QrCodeEncoder qrCodeEncoder;
        File dir;
        File f;
        int smallerDimension = 0;
        WindowManager manager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);

        Display display = manager.getDefaultDisplay();

        //getting the size of the default display
        Point point = new Point();
        display.getSize(point);

        //getting width and height of a point
        int width = point.x;
        int height = point.y;

        //generating dimension from width and height
        smallerDimension = Math.min(width, height);

        //setting size of qr code
        smallerDimension = smallerDimension * 4 / 8;

        // Only the token string is encoded. The second argument is passed as null and the type is
        // "TEXT_TYPE", with the QR_CODE format name as a string.
        qrCodeEncoder = new QrCodeEncoder(
                token,
                null,
                "TEXT_TYPE",
                BarcodeFormat.QR_CODE.toString(),
                smallerDimension);
        try {
            bitmap = qrCodeEncoder.encodeAsBitmap();
            imgQr.setImageBitmap(bitmap);

            // The directory sits under the root of external storage, not under app-private
            // storage.
            dir = new File(Environment.getExternalStorageDirectory(), "BOSS_PINTAR/BOSS_TOKEN_C2C");

            // mkdirs also creates the parent folder. Its result is not checked; if creation fails,
            // the FileOutputStream below throws and the exception is caught there.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // The token alone names the file, and onClick passes that same token string to
            // shareImage as the file path.
            String fileName = token + ".png";

            f = new File(dir, fileName);
        } catch (WriterException e) {
            e.printStackTrace();
            return;
        }

        // The try-with-resources closes the stream even when compress fails. Any failure is only
        // printed, and the QR stays on screen.
        try (FileOutputStream fos = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the transfer whose tracecode equals traceCode, copies its columns into fields and
     * views, then draws the QR. It needs database opened and every text view and imgQr bound
     * first, which onCreate does before calling it.
     */
    private void loadTransaction() {
        Log.d("TEST_DETAILC2C",traceCode);
        // The trace code is bound as a query argument, not concatenated into the SQL.
        cursor = database.rawQuery("SELECT * FROM tabel_riwayat_c2c WHERE tracecode = ?", new String[]{traceCode});
        if(cursor.getCount()>0) {
            // Only the first matching row is read, even if several rows share the trace code.
            cursor.moveToPosition(0);

            // Columns are read by position, so these indexes depend on the column order of
            // tabel_riwayat_c2c as SELECT * returns it.
            String id = cursor.getString(0);
            senderName = cursor.getString(1);
            senderPhone = cursor.getString(2);
            senderEmail = cursor.getString(3);

            receiverName = cursor.getString(4);
            receiverPhone = cursor.getString(5);
            receiverEmail = cursor.getString(6);

            amount = cursor.getString(7);
            transactionStatus = cursor.getString(8);
            token = cursor.getString(9);

            extraA = cursor.getString(10);
            extraB = cursor.getString(11);
            extraC = cursor.getString(12);

            // The token is replaced by "***" in this log line, while the other fields are logged
            // as they are.
            Log.d("TEST_DETAILC2C",
                    id+" \n +"
                    +senderName+" \n +"
                    +senderPhone+" \n +"
                    +senderEmail+" \n +"
                    +receiverName+" \n +"
                    +receiverPhone+" \n +"
                    +receiverEmail+" \n +"
                    +amount+" \n +"
                    +transactionStatus+" \n +"
                    +"***"+" \n +"
                    +extraA+" \n +"
                    +extraB+" \n +"
                    +extraC+" \n +"
            );

            tvSenderName.setText(senderName);
            tvSenderPhone.setText(senderPhone);
            tvSenderEmail.setText(senderEmail);

            tvNominal.setText(amount);

            tvReceiverName.setText(receiverName);
            tvReceiverPhone.setText(receiverPhone);
            tvReceiverEmail.setText(receiverEmail);

            tvToken.setText(token);

            // Called only after token is set, because the QR and the file name are both built from
            // it.
            showQrCode();
        }else{
            // With no match, a toast is shown and the views keep their layout defaults, with no QR
            // drawn.
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        // Closed on both branches so the cursor does not leak.
        cursor.close();
    }

    /**
     * Store name and address come from MerchantHelper and appear only in the receipt header and
     * the share text.
     */
    private void loadStoreInfo() {
        storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");
    }

    String storeName;
    String storeAddress;

    /**
     * Rebuilt on every share click from the current field values.
     */
    String shareText;

    //Button Bind
    private void bindButtons() {
        // Only these three buttons are looked up here; the other button and radio fields stay null
        // in this class.
        buttonScan = (Button) findViewById(R.id.button_scan);
        buttonScan.setOnClickListener(this);
        buttonScan.getBackground().setColorFilter(
                0xFFDB09AA,
                PorterDuff.Mode.MULTIPLY);

        buttonPrintReceipt = (Button) findViewById(R.id.print_struk);
        buttonPrintReceipt.setOnClickListener(this);
        buttonPrintReceipt.getBackground().setColorFilter(
                0xFFDB09AA,
                PorterDuff.Mode.MULTIPLY);

        buttonShare = (Button) findViewById(R.id.share);
        buttonShare.setOnClickListener(this);
        buttonShare.getBackground().setColorFilter(
                0xFFDB09AA,
                PorterDuff.Mode.MULTIPLY);

        // Printing stays disabled until messageHandler receives connected state 3.
        buttonPrintReceipt.setEnabled(false);
        buttonPrintReceipt.getBackground().setColorFilter(
                0xFFDB09AA,
                PorterDuff.Mode.MULTIPLY);

        // Creating the service here is what makes printerManager non-null. onStart relies on that
        // to bind only once, and sendBytes and onResume rely on it too.
        printerManager = new PrinterService(this, messageHandler);
    }

    @SuppressLint("SimpleDateFormat")
    private void printReceipt() {

        // The pattern gives year/month/day followed by a slash, then 24-hour time and a trailing
        // space.
        String date = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss ").format(new Date(System.currentTimeMillis()));

        if(printEnabled){
            try {
                // This changes the third byte of the shared static ALIGN array before sending it,
                // so the new value stays in place for every later user of PrinterCommands.ALIGN.
                PrinterCommands.ALIGN[2] = 1;
                sendBytes(PrinterCommands.ALIGN);

                PrinterCommands.TEXT_MODE[2] = 0;
                sendBytes(PrinterCommands.TEXT_MODE);

                printDetails(date);
                // All text is encoded as GBK; the checked UnsupportedEncodingException is what the
                // surrounding catch handles.
                sendBytes(("SIMPAN STRUK INI\n").getBytes("GBK"));
                sendBytes(("SEBAGAI BUKTI TRANSAKSI\n\n").getBytes("GBK"));

                sendBytes(("TERIMAKASIH\n").getBytes("GBK"));
                sendBytes(("ATAS TRANSAKSI ANDA\n").getBytes("GBK"));

                // END_RECEIPT closes the first copy before the second copy's alignment and mode
                // are sent again.
                sendBytes((PrinterCommands.END_RECEIPT));

                PrinterCommands.ALIGN[2] = 1;
                sendBytes(PrinterCommands.ALIGN);

                PrinterCommands.TEXT_MODE[2] = 0;
                sendBytes(PrinterCommands.TEXT_MODE);
                printDetails(date);
                sendBytes(("SIMPAN STRUK INI\n").getBytes("GBK"));
                sendBytes(("SEBAGAI BUKTI TRANSAKSI\n\n").getBytes("GBK"));

                sendBytes(("TERIMAKASIH\n").getBytes("GBK"));
                sendBytes(("ATAS TRANSAKSI ANDA\n").getBytes("GBK"));

                sendBytes(PrinterCommands.END_RECEIPT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the header and transfer lines shared by both copies as five GBK writes; each write
     * goes through sendBytes, so each one is dropped separately when disconnected.
     */
    private void printDetails(String date) throws UnsupportedEncodingException {
        sendBytes((storeName + "\n" + storeAddress + "\n" + date + "\n\n").getBytes("GBK"));
        sendBytes(("Pengirim: " + senderName + " " + senderPhone + "\n").getBytes("GBK"));
        sendBytes(("Penerima: " + receiverName + " " + receiverPhone + "\n").getBytes("GBK"));
        sendBytes(("Nominal: " + amount + "\n").getBytes("GBK"));
        sendBytes(("Token: " + token + "\n\n").getBytes("GBK"));
    }

    /**
     * Forwards one chunk to the printer only while the service reports state 3. Otherwise it shows
     * a toast and drops the chunk, so a print attempt while disconnected shows one toast per
     * chunk. It needs bindButtons to have created printerManager.
     */
    private void sendBytes(byte[] data) {
        // 3 = connected
        if (printerManager.getState() != 3) {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        printerManager.write(data);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("PrintStrukTransfer","onActivityResult " + resultCode);
        switch (requestCode) {
            case 1: // connect device
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen address comes back under DeviceListActivity.EXTRA_DEVICE_ADDRESS.
                    String address = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Only a well-formed address is passed to getRemoteDevice, which would
                    // otherwise throw IllegalArgumentException.
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        BluetoothDevice device = bluetoothAdapter
                                .getRemoteDevice(address);
                        printerManager.connect(device);
                    }
                }
                break;
            case 2: // enable bluetooth
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now on, so the buttons and the printer service are created here
                    // instead of in onStart.
                    bindButtons();
                } else {
                    Log.d("PrintStrukTransfer","BT not enabled");
                    Toast.makeText(this, R.string.bt_not_enabled_leaving,
                            Toast.LENGTH_SHORT).show();
                    // When the user refuses to enable Bluetooth, the activity closes.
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
                // RESET and DEFAULT_MODE go out before the receipt, each subject to the same
                // connection check in sendBytes.
                sendBytes(PrinterCommands.RESET);
                sendBytes(PrinterCommands.DEFAULT_MODE);
                printReceipt();
                break;
            case R.id.share:
                // The share text is built from the same fields as the receipt, plus info from the
                // Intent.
                shareText = "Elektronik Struk "+storeName+"\n"
                        +"Transaksi Transfer C2C ("+info+") "+senderName+" "+senderPhone+" "+amount+" kepada "+receiverName+" "+receiverPhone+"\n"
                        +"Token "+token;

                String filePath = token;
                // Passes the text and the token, which is the base name of the PNG that showQrCode
                // saved.
                sessionManager.shareImage(shareText, filePath);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);

        Log.e("PrintStrukTransfer", "+++ ON CREATE +++");

        databaseHelper = new DatabaseHelper(this);

        dataSyncHelper = new DataSyncHelper(this);
        // dataSyncHelper is opened here and closed in onDestroy, together with databaseHelper.
        dataSyncHelper.open();

        database = databaseHelper.getReadableDatabase();

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.mh_main);

        sessionManager = new MerchantHelper(RiwayatC2CDetail.this);

        traceCode= getIntent().getStringExtra("tracecode");
        info = getIntent().getStringExtra("info");

        tvSenderName = (TextView) findViewById(R.id.tvNamaPengirim);
        tvSenderPhone = (TextView) findViewById(R.id.tvNoHpPengirim);
        tvSenderEmail = (TextView) findViewById(R.id.tvEmailPengirim);
        tvNominal = (TextView) findViewById(R.id.tvNominal);
        tvReceiverName = (TextView) findViewById(R.id.tvNamaPenerima);
        tvReceiverPhone = (TextView) findViewById(R.id.tvNoHpPenerima);
        tvReceiverEmail = (TextView) findViewById(R.id.tvEmialPenerima);
        tvToken = (TextView) findViewById(R.id.tvToken);

        imgQr = (ImageView) findViewById(R.id.imgQr);

        infoBluetooth = (TextView) findViewById(R.id.info_bt);

        loadStoreInfo();

        // This runs only after every text view and imgQr have been bound, because loadTransaction
        // writes to them.
        loadTransaction();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null when the device has no Bluetooth. The return stops
        // onCreate, but the activity finishes only after the callback ends.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != printerManager)
            printerManager.stop();
        dataSyncHelper.close();
        databaseHelper.close();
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
        if (printerManager != null) {
            // 0 = not started
            if (printerManager.getState() == 0) {
                printerManager.start();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 2);
        } else {
            // The null check makes bindButtons run once, so a second PrinterService is not created
            // when the activity starts again.
            if (printerManager == null)
                bindButtons();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("PrintStrukTransfer", "-- ON STOP --");
    }
}
