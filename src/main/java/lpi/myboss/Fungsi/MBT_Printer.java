/*
 * Shows a BPJS payment or inquiry record passed in through the launching Intent and prints it as a
 * receipt on a Bluetooth printer. onCreate reads the Intent extras into fields and views, and
 * onStart makes sure Bluetooth is on before setupButtons creates the PrinterService wired to
 * messageHandler. The scan button opens DeviceListActivity, and the address it returns is used to
 * connect. messageHandler then turns the scan and print buttons on or off as the connection state
 * changes. A print click sends the receipt bytes through sendToPrinter, and the receipt methods
 * edit shared static PrinterCommands arrays in place before sending them.
 */
package lpi.myboss.Fungsi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.SDKPrinter.MeiHengTong.cn.bluetooth.sdk.DeviceListActivity;
import lpi.myboss.R;

import app.util2.MerchantHelper;

import service.PrinterService;

import printer.BarcodeCommands;
import printer.PrinterCommands;

/**
 * Acts as its own click listener for the scan and print buttons, and uses request codes 1 (device
 * pick) and 2 (Bluetooth enable) to tell its activity results apart.
 */
public class MBT_Printer extends Activity implements View.OnClickListener {

    /**
     * Set only when info_data is BAYARBPJS. printDate fills the "Tanggal" line in the receipt
     * header, and transactionDateText fills the "Tanggal" line in the body.
     */
    String printDate,transactionDateText;

    private TextView btInfoView;

    TextView idCustomerView, customerNameView, periodView, nominalView,adminFeeView, totalView, statusView ;

    /**
     * Printed as the second and third header lines of every full receipt, after the fixed kiosk
     * title.
     */
    String storeName, storeAddress;
    MerchantHelper preferenceStore;

    private Button actionButtonL = null;
    private Button actionButtonM = null;
    private Button actionButtonN = null;
    private Button scanButton = null;
    private Button actionButtonQ = null;
    private Button actionButtonS = null;
    private Button actionButtonT = null;
    private Button actionButtonU = null;
    private Button actionButtonV = null;
    private Button actionButtonW = null;
    private Button actionButtonX = null;
    private Button actionButtonY = null;
    private Button printButton = null;
    private Button shareButton = null;

    ImageView imageView;
    private CheckBox checkBox;
    EditText inputField;

    private RadioButton radioButtonD,  radioButtonE, radioButtonF,  radioButtonG, radioButtonH, radioButtonJ;

    // Payment data
    String statusText, inquiryStatus, transactionTime, expiredTime, nominal, adminFee, totalPayment, accountName, billingPeriod, accountNumber, providerName, referenceNumber, familyVa, headVa, memberCount, period;
    // Inquiry Data
    String inquiryTime, inquiryExpired, inquiryNominal, inquiryAdminFee, inquiryTotal, inquiryAccountName, inquiryBillingPeriod, inquiryAccountNumber, inquiryReference, inquiryFamilyVa, inquiryHeadVa, inquiryMemberCount;


    String infoType,transactionDateIso,transactionTimeDisplay;

    /**
     * Opened in onCreate before loadStoreInfo runs, so the store values are read with it open.
     */
    private DataSyncHelper dbInitializer;
    SQLiteDatabase database;

    DatabaseHelper databaseHelper;
    // Debugging
    private static final String TAG = "MBT_Printer";

    /**
     * Filled from MESSAGE_DEVICE_NAME and shown on the status view and scan button once the state
     * reaches connected.
     */
    private String connectedDeviceName = null;

    private BluetoothAdapter bluetoothAdapter = null;

    /**
     * Stays null until setupButtons runs. onStart, onResume and onDestroy all check for null so
     * they can run before Bluetooth is ready.
     */
    private PrinterService printerService = null;

    /**
     * Static, so the same layout choice holds for every instance of this activity. Each print
     * method uses it to pick a branch.
     */
    private static boolean simpleLayout = true;


    /**
     * Runs in onCreate after dbInitializer.open(). A null value here prints as the text
     * "null" in the receipt header.
     */
    private void loadStoreInfo() {
        storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");
    }

    final String[] chineseLabels = {"复位打印机", "打印并走纸", "标准ASCII字体","压缩ASCII字体", "正常大小","二倍高倍宽","三倍高倍宽", "四倍高倍宽" , "取消加粗模式","选择加粗模式","取消倒置打印","选择倒置打印","取消黑白反显","选择黑白反显","取消顺时针旋转90°","选择顺时针旋转90°","走纸到切刀位置并切纸","蜂鸣指令", "标准钱箱指令","实时弹钱箱指令" ,"进入字符模式", "进入中文模式","打印自检页","禁止按键","取消禁止按键", "设置汉字字符下划线", "取消汉字字符下划线","进入十六进制模式"};
    final String[] englishLabels = {"Print Init","Print and Paper","Standard ASCII font","Compressed ASCII font","Normal size","Double high power wide","Twice as high power wide","Three times the high-powered wide","Off emphasized mode","Choose bold mode","Cancel inverted Print","Invert selection Print","Cancel black and white reverse display","Choose black and white reverse display","Cancel rotated clockwise 90 °","Select the clockwise rotation of 90 °","Feed paper Cut","Beep","Standard CashBox","Open CashBox","Char Mode", "Chinese Mode","Print SelfTest","DisEnable Button","Enable Button", "Set Underline", "Cancel Underline","Hex Mode"};
    final byte[][] printCommands = {
            {27, 64, 10},
            {10},
            {27, 77, 0},
            {27, 77, 1},
            {29, 33, 0},
            {29, 33, 17},
            {29, 33, 34},
            {29, 33, 51},
            {27, 69, 0},
            {27, 69, 1},
            {27, 123, 0},
            {27, 123, 1},
            {29, 66, 0},
            {29, 66, 1},
            {27, 86, 0},
            {27, 86, 1},
            {10, 29, 86, 66, 1, 10},
            {27, 66, 3, 3},
            {27, 112, 0, 80, 80},
            {16, 20, 0, 5, 5},
            {28, 46},
            {28, 38},
            {31, 17, 4},
            {27, 99, 53, 1},
            {27, 99, 53, 0},
            {27, 45, 2, 28, 45, 2},
            {27, 45, 0, 28, 45, 0},
            {31, 17, 3},
    };

    final String[] barcodeTypes = {"UPC_A", "UPC_E", "JAN13(EAN13)", "JAN8(EAN8)",
            "CODE39", "ITF", "CODABAR", "CODE93", "CODE128", "QR Code"};

    final byte[][] initCommands = {
            {27, 64},
            {27, 64},
            {27, 64},
            {27, 64},
            {27, 64},
            {27, 64},
            {27, 64},
            {27, 64},
            {27, 64},
            {27, 64},
    };
    /**
     * Wires the scan, print and share buttons to onClick and tints them, then creates the printer
     * service. It runs from onStart when Bluetooth is already on, or from onActivityResult once
     * the user has turned it on.
     */
    private void setupButtons() {
        scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(this);
        scanButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        printButton = (Button) findViewById(R.id.print_struk);
        printButton.setOnClickListener(this);
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        shareButton = (Button) findViewById(R.id.share);
        shareButton.setOnClickListener(this);
        shareButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        // Printing stays off until messageHandler sees the connected state, so a fresh screen
        // cannot send before a device is chosen.
        printButton.setEnabled(false);
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        // Passing messageHandler here is what routes the service's state, device-name, toast and
        // connection-lost messages back to this screen.
        printerService = new PrinterService(this, messageHandler);
    }

    /**
     * Sends the payment receipt as a chain of separate writes: centred-style header lines, field
     * lines in ALIGN mode 0, then a footer in mode 1 with totals, a fixed notice, the status, and
     * END_RECEIPT. Each write is checked on its own by sendToPrinter.
     */
    @SuppressLint("SimpleDateFormat")
    private void printPaymentReceipt() {
        String orderTime = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss ").format(new Date(System.currentTimeMillis()));
        try {
            // The else branch sends exactly the same byte sequence as this one, so a layout change
            // made in only one branch makes the two differ.
            if(simpleLayout){
                final String print_header = storeName + "\n";
                final String print_header2 = storeAddress + "\n";
                final String print_bod = "Tanggal :         "+printDate+"\n\n";

                // ALIGN and TEXT_MODE are static arrays shared through PrinterCommands. Their
                // third byte is overwritten before each send, and that value stays in place for
                // any later user of the array.
                PrinterCommands.ALIGN[2] = (byte)1; sendToPrinter(PrinterCommands.ALIGN);

                PrinterCommands.TEXT_MODE[2] = (byte)0; sendToPrinter(PrinterCommands.TEXT_MODE);

                // Text goes out as GBK bytes. If the platform lacks that charset, getBytes throws
                // and control jumps to the catch below, so nothing after that point is sent.
                sendToPrinter("KIOS BAYAR NUSANTARA\n".getBytes("GBK"));
                sendToPrinter(print_header.getBytes("GBK"));
                sendToPrinter(print_header2.getBytes("GBK"));
                sendToPrinter("================================\n".getBytes("GBK"));
                sendToPrinter(print_bod.getBytes("GBK"));

                sendToPrinter("STRUK PEMBAYARAN IURAN\nBPJS KESEHATAN\n".getBytes("GBK"));

                // The switch back to ALIGN value 0 happens before the field lines, so the labelled
                // rows print under a different alignment from the header.
                PrinterCommands.ALIGN[2] = (byte)0;sendToPrinter(PrinterCommands.ALIGN);
                PrinterCommands.TEXT_MODE[2] = (byte)0;sendToPrinter(PrinterCommands.TEXT_MODE);


                // Label padding lines up the colons in a fixed column. Any field that is null
                // prints as the text "null".
                final String txtReference = "No Referensi          : " + referenceNumber + "\n";
                final String txtTransactionDate = "Tanggal                : "+ transactionDateText + "\n";
                final String txtFamilyVa = "No. VA Keluarga        : "+ familyVa + "\n";
                final String txtHeadVa = "No. VA Kepala Keluarga : "+ headVa + "\n";
                final String txtAccountNameBpjs = "Nama Peserta           : "+ accountName + "\n";
                final String txtMemberCount = "Jml Angg Keluarga      : "+ memberCount + "\n";
                final String txtPeriod = "Periode                : "+ period + "\n";
                final String txtNominalValue = "Jumlah Tagihan         : Rp. "+ nominal + "\n";
                final String txtAdminFee = "Biaya Admin            : Rp. " + adminFee + "\n";

                sendToPrinter(txtReference.getBytes("GBK"));
                sendToPrinter(txtTransactionDate.getBytes("GBK"));
                sendToPrinter(txtFamilyVa.getBytes("GBK"));
                sendToPrinter(txtHeadVa.getBytes("GBK"));
                sendToPrinter(txtAccountNameBpjs.getBytes("GBK"));
                sendToPrinter(txtMemberCount.getBytes("GBK"));
                sendToPrinter(txtPeriod.getBytes("GBK"));
                sendToPrinter(txtNominalValue.getBytes("GBK"));
                sendToPrinter(txtAdminFee.getBytes("GBK"));

                PrinterCommands.ALIGN[2] = (byte)1;sendToPrinter(PrinterCommands.ALIGN);
                PrinterCommands.TEXT_MODE[2] = (byte)0;sendToPrinter(PrinterCommands.TEXT_MODE);
                // Both the "Total Tagihan" and "Total Pembayaran" lines print totalPayment. The
                // nominal and admin fee appear only in the rows above.
                final String txtInfo = "BPJS KESEHATAN MENYATAKAN STRUK INI\nSEBAGAI BUKTI PEMBAYARAN YANG SAH\n------------------------------------------\n"+"Total Tagihan : Rp. "+ totalPayment + "\n"+"Total Pembayaran : Rp. "+  totalPayment + "\n" +
                        "------------------------------------------\n" + "Mulai 1 September 2020 pembayaran iuran JKN wajib Autodebit. Segera daftar di Kanal yang tersedia. Info 1500400\n\n";
                // Shows the status followed by the inquiry status in brackets, matching the text
                // set on statusView in onCreate.
                final String txtStatus = "STATUS TRANSAKSI\n"+ statusText + " ("+ inquiryStatus  +")\n\n";


                sendToPrinter(txtInfo.getBytes("GBK"));
                sendToPrinter(txtStatus.getBytes("GBK"));
                // END_RECEIPT goes last, after every text block, and closes off the receipt.
                sendToPrinter(PrinterCommands.END_RECEIPT);

            } else {
                // Mirrors the simple branch byte for byte: same header, same field rows, same
                // footer and terminator.
                final String print_header = storeName + "\n";
                final String print_header2 = storeAddress + "\n";
                final String print_bod = "Tanggal :         "+printDate+"\n\n";

                PrinterCommands.ALIGN[2] = (byte)1; sendToPrinter(PrinterCommands.ALIGN);

                PrinterCommands.TEXT_MODE[2] = (byte)0; sendToPrinter(PrinterCommands.TEXT_MODE);

                sendToPrinter("KIOS BAYAR NUSANTARA\n".getBytes("GBK"));
                sendToPrinter(print_header.getBytes("GBK"));
                sendToPrinter(print_header2.getBytes("GBK"));
                sendToPrinter("================================\n".getBytes("GBK"));
                sendToPrinter(print_bod.getBytes("GBK"));

                sendToPrinter("STRUK PEMBAYARAN IURAN\nBPJS KESEHATAN\n".getBytes("GBK"));

                PrinterCommands.ALIGN[2] = (byte)0;sendToPrinter(PrinterCommands.ALIGN);
                PrinterCommands.TEXT_MODE[2] = (byte)0;sendToPrinter(PrinterCommands.TEXT_MODE);


                final String txtReference = "No Referensi          : " + referenceNumber + "\n";
                final String txtTransactionDate = "Tanggal                : "+ transactionDateText + "\n";
                final String txtFamilyVa = "No. VA Keluarga        : "+ familyVa + "\n";
                final String txtHeadVa = "No. VA Kepala Keluarga : "+ headVa + "\n";
                final String txtAccountNameBpjs = "Nama Peserta           : "+ accountName + "\n";
                final String txtMemberCount = "Jml Angg Keluarga      : "+ memberCount + "\n";
                final String txtPeriod = "Periode                : "+ period + "\n";
                final String txtNominalValue = "Jumlah Tagihan         : Rp. "+ nominal + "\n";
                final String txtAdminFee = "Biaya Admin            : Rp. " + adminFee + "\n";

                sendToPrinter(txtReference.getBytes("GBK"));
                sendToPrinter(txtTransactionDate.getBytes("GBK"));
                sendToPrinter(txtFamilyVa.getBytes("GBK"));
                sendToPrinter(txtHeadVa.getBytes("GBK"));
                sendToPrinter(txtAccountNameBpjs.getBytes("GBK"));
                sendToPrinter(txtMemberCount.getBytes("GBK"));
                sendToPrinter(txtPeriod.getBytes("GBK"));
                sendToPrinter(txtNominalValue.getBytes("GBK"));
                sendToPrinter(txtAdminFee.getBytes("GBK"));

                PrinterCommands.ALIGN[2] = (byte)1;sendToPrinter(PrinterCommands.ALIGN);
                PrinterCommands.TEXT_MODE[2] = (byte)0;sendToPrinter(PrinterCommands.TEXT_MODE);
                final String txtInfo = "BPJS KESEHATAN MENYATAKAN STRUK INI\nSEBAGAI BUKTI PEMBAYARAN YANG SAH\n------------------------------------------\n"+"Total Tagihan : Rp. "+ totalPayment + "\n"+"Total Pembayaran : Rp. "+  totalPayment + "\n" +
                        "------------------------------------------\n" + "Mulai 1 September 2020 pembayaran iuran JKN wajib Autodebit. Segera daftar di Kanal yang tersedia. Info 1500400\n\n";
                final String txtStatus = "STATUS TRANSAKSI\n"+ statusText + " ("+ inquiryStatus  +")\n\n";


                sendToPrinter(txtInfo.getBytes("GBK"));
                sendToPrinter(txtStatus.getBytes("GBK"));
                sendToPrinter(PrinterCommands.END_RECEIPT);
            }

        } catch (UnsupportedEncodingException e) {
            // Only the stack trace is logged. Any bytes already written stay printed and the rest
            // of the receipt is dropped, with no message to the user.
            e.printStackTrace();
        }
    }


    /**
     * Prints the inquiry slip. In simple mode it sends only the head-of-family VA line and two
     * BarcodeCommands byte arrays. Otherwise it sends the full receipt layout.
     */
    @SuppressLint("SimpleDateFormat")
    private void printInquiryReceipt() {
        String orderTime = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss ").format(new Date(System.currentTimeMillis()));
        try {
            if(simpleLayout){
                // In this mode CHAR_MODE is used instead of TEXT_MODE, again by setting its third
                // byte in the shared static array before sending it.
                PrinterCommands.ALIGN[2] = (byte)0; sendToPrinter(PrinterCommands.ALIGN);
                PrinterCommands.CHAR_MODE[2] = (byte)0; sendToPrinter(PrinterCommands.CHAR_MODE);

                sendToPrinter(("No. VA Kepala Keluarga : " + inquiryHeadVa + "\n").getBytes("GBK"));

                // Sends the byte arrays that BarcodeCommands builds from these arguments, right
                // after the VA text line and before the receipt terminator.
                sendToPrinter( BarcodeCommands.build(58));
                sendToPrinter(BarcodeCommands.build(12,24));

                sendToPrinter(PrinterCommands.END_RECEIPT);



            } else {
                // Sends the same header, field rows and footer as the payment receipt.
                final String print_header = storeName + "\n";
                final String print_header2 = storeAddress + "\n";
                final String print_bod = "Tanggal :         "+printDate+"\n\n";

                PrinterCommands.ALIGN[2] = (byte)1; sendToPrinter(PrinterCommands.ALIGN);

                PrinterCommands.TEXT_MODE[2] = (byte)0; sendToPrinter(PrinterCommands.TEXT_MODE);

                sendToPrinter("KIOS BAYAR NUSANTARA\n".getBytes("GBK"));
                sendToPrinter(print_header.getBytes("GBK"));
                sendToPrinter(print_header2.getBytes("GBK"));
                sendToPrinter("================================\n".getBytes("GBK"));
                sendToPrinter(print_bod.getBytes("GBK"));

                sendToPrinter("STRUK PEMBAYARAN IURAN\nBPJS KESEHATAN\n".getBytes("GBK"));

                PrinterCommands.ALIGN[2] = (byte)0;sendToPrinter(PrinterCommands.ALIGN);
                PrinterCommands.TEXT_MODE[2] = (byte)0;sendToPrinter(PrinterCommands.TEXT_MODE);


                final String txtReference = "No Referensi          : " + referenceNumber + "\n";
                final String txtTransactionDate = "Tanggal                : "+ transactionDateText + "\n";
                final String txtFamilyVa = "No. VA Keluarga        : "+ familyVa + "\n";
                final String txtHeadVa = "No. VA Kepala Keluarga : "+ headVa + "\n";
                final String txtAccountNameBpjs = "Nama Peserta           : "+ accountName + "\n";
                final String txtMemberCount = "Jml Angg Keluarga      : "+ memberCount + "\n";
                final String txtPeriod = "Periode                : "+ period + "\n";
                final String txtNominalValue = "Jumlah Tagihan         : Rp. "+ nominal + "\n";
                final String txtAdminFee = "Biaya Admin            : Rp. " + adminFee + "\n";

                sendToPrinter(txtReference.getBytes("GBK"));
                sendToPrinter(txtTransactionDate.getBytes("GBK"));
                sendToPrinter(txtFamilyVa.getBytes("GBK"));
                sendToPrinter(txtHeadVa.getBytes("GBK"));
                sendToPrinter(txtAccountNameBpjs.getBytes("GBK"));
                sendToPrinter(txtMemberCount.getBytes("GBK"));
                sendToPrinter(txtPeriod.getBytes("GBK"));
                sendToPrinter(txtNominalValue.getBytes("GBK"));
                sendToPrinter(txtAdminFee.getBytes("GBK"));

                PrinterCommands.ALIGN[2] = (byte)1;sendToPrinter(PrinterCommands.ALIGN);
                PrinterCommands.TEXT_MODE[2] = (byte)0;sendToPrinter(PrinterCommands.TEXT_MODE);
                final String txtInfo = "BPJS KESEHATAN MENYATAKAN STRUK INI\nSEBAGAI BUKTI PEMBAYARAN YANG SAH\n------------------------------------------\n"+"Total Tagihan : Rp. "+ totalPayment + "\n"+"Total Pembayaran : Rp. "+  totalPayment + "\n" +
                        "------------------------------------------\n" + "Mulai 1 September 2020 pembayaran iuran JKN wajib Autodebit. Segera daftar di Kanal yang tersedia. Info 1500400\n\n";
                final String txtStatus = "STATUS TRANSAKSI\n"+ statusText + " ("+ inquiryStatus  +")\n\n";


                sendToPrinter(txtInfo.getBytes("GBK"));
                sendToPrinter(txtStatus.getBytes("GBK"));
                sendToPrinter(PrinterCommands.END_RECEIPT);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every printer write in this class goes through here. The state is checked on each call, so
     * if the link drops partway through, each remaining chunk shows a toast and is discarded
     * rather than queued.
     */
    private void sendToPrinter(byte[] buffer) {
        // State 3 means the printer is connected
        if (printerService.getState() != PrinterService.STATE_CONNECTED) {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only when the service reports STATE_CONNECTED. The buffer is handed to the
        // service unchanged.
        printerService.write(buffer);
    }

    /**
     * Request code 1 comes from the scan button and code 2 from the enable prompt in onStart. Any
     * other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + resultCode);

        switch (requestCode) {

            // Device picked from the device list
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the device address that DeviceListActivity put in the result extras
                    // under EXTRA_DEVICE_ADDRESS.
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

                    // checkBluetoothAddress only checks the address format, so a malformed result
                    // is ignored silently instead of being passed to getRemoteDevice.
                    if(BluetoothAdapter.checkBluetoothAddress(address)) {
                        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

                        // The connection result comes back asynchronously through messageHandler,
                        // which enables printing when the state turns connected.
                        printerService.connect(device);
                    }

                }
                break;

            // Bluetooth enable request
            case 2:

                if (resultCode == Activity.RESULT_OK) {

                    // Bluetooth is now on, so the service can be created. onResume, which runs
                    // after this result, then starts it from STATE_NONE.
                    setupButtons();
                } else {

                    Log.d(TAG, "BT not enabled");
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    // Declining the enable prompt closes the screen, because nothing here works
                    // without Bluetooth.
                    finish();
                }
        }
    }

    /**
     * Only the scan and print buttons do anything here. Other clicks, including the share button,
     * fall through without action.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.button_scan) {

            Intent serverIntent = new Intent(this, DeviceListActivity.class);
            startActivityForResult(serverIntent, 1);
        } else {

            if (viewId == R.id.print_struk) {
                // RESET and DEFAULT_MODE go out before every receipt, so the mode left over from
                // an earlier print does not carry into the new one.
                sendToPrinter(PrinterCommands.RESET);
                sendToPrinter(PrinterCommands.DEFAULT_MODE);

                // The receipt kind follows the info_data extra read in onCreate. Any other value
                // sends only the two setup commands.
                if(infoType.equals("BAYARBPJS")){
                    printPaymentReceipt();

                } else if (infoType.equals("INQBPJS")){
                    printInquiryReceipt();
                }

            }}

    }

    /**
     * Sets up data access and store info, reads the Intent extras for the selected mode into
     * fields and views, and then makes sure a Bluetooth adapter exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Log.e(TAG, "+++ ON CREATE +++");

        this.setContentView(R.layout.mbt_main);

        preferenceStore = new MerchantHelper(this);
        databaseHelper = new DatabaseHelper(this);
        dbInitializer = new DataSyncHelper(this);

        // This open must come before loadStoreInfo, which reads the store name and address.
        dbInitializer.open();
        database = databaseHelper.getReadableDatabase();

        loadStoreInfo();


        btInfoView = (TextView) this.findViewById(R.id.info_bt);
        idCustomerView = (TextView) findViewById(R.id.bpjs_tv_id_pelanggan);
        customerNameView = (TextView) findViewById(R.id.bpjs_tv_nama_pelanggan);
        periodView = (TextView) findViewById(R.id.bpjs_tv_periode_pelanggan);
        nominalView = (TextView) findViewById(R.id.bpjs_tv_tagihan_pelanggan);
        adminFeeView = (TextView) findViewById(R.id.bpjs_tv_admin_pelanggan);
        totalView = (TextView) findViewById(R.id.bpjs_tv_total_bayar);
        statusView = (TextView) findViewById(R.id.bpjs_tv_status);



        // The launching Intent must carry info_data. Its value decides which group of extras is
        // read and which receipt the print button produces.
        infoType = getIntent().getStringExtra("info_data");

        // Payment mode fills only the payment fields. The inquiry fields stay null in this mode.
        if (infoType.equals("BAYARBPJS")) {


            statusText = getIntent().getStringExtra("status_transaksi");
            inquiryStatus = getIntent().getStringExtra("inquiry_transactionstatus");
            transactionTime = getIntent().getStringExtra("inquiry_transactiontime");
            expiredTime = getIntent().getStringExtra("inquiry_expired");
            nominal = getIntent().getStringExtra("listrik_pasca_nominal");
            adminFee = getIntent().getStringExtra("listrik_pasca_adminfee");
            totalPayment = getIntent().getStringExtra("new_total_bayar");
            accountName = getIntent().getStringExtra("listrik_pasca_accname");
            billingPeriod = getIntent().getStringExtra("listrik_pasca_billingperiod");
            accountNumber = getIntent().getStringExtra("listrik_pasca_accnumber1");
            providerName = getIntent().getStringExtra("provider_name");
            referenceNumber = getIntent().getStringExtra("reference_bpjs");
            familyVa= getIntent().getStringExtra("va_keluarga");
            headVa= getIntent().getStringExtra("va_kepala");

            memberCount= getIntent().getStringExtra("jml_angg");
            period= getIntent().getStringExtra("jml_periode");

            idCustomerView.setText(accountNumber);
            customerNameView.setText(accountName);
            periodView.setText(billingPeriod);
            nominalView.setText("Rp. " + nominal);
            adminFeeView.setText("Rp. " + adminFee);
            totalView.setText("Rp. " + totalPayment);
            statusView.setText(statusText + " (" + inquiryStatus +")");
            Log.d("tv_status", statusText + " ("+ inquiryStatus +")");
            // The transaction time extra is parsed with this compact pattern, then formatted again
            // in two display forms.
            DateFormat df = new SimpleDateFormat("yyMMddHHmmSS");
            java.util.Date date1 = null;
            try {
                date1 = df.parse(transactionTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DateFormat format2 = new SimpleDateFormat("dd.MM.yy HH:mm");
            // The "dd.MM.yy HH:mm" form gives a two-digit day, month and year followed by hours
            // and minutes. It feeds the receipt header date.
            printDate = format2.format(date1);
            Log.d("WKTTRANSAKSI", printDate);

            DateFormat format2fullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The "yyyy-MM-dd HH:mm" form, with a four-digit year, feeds the body "Tanggal" line
            // of the receipt.
            transactionDateText = format2fullDate.format(date1);
        } else if (infoType.equals("INQBPJS")){
            // Inquiry mode reads the same extra keys as payment mode but stores them in the
            // separate inquiry fields, and shows "INQUIRY" instead of a status.
            inquiryTime = getIntent().getStringExtra("inquiry_transactiontime");
            inquiryExpired = getIntent().getStringExtra("inquiry_expired");
            inquiryNominal = getIntent().getStringExtra("listrik_pasca_nominal");
            inquiryAdminFee = getIntent().getStringExtra("listrik_pasca_adminfee");
            inquiryTotal = getIntent().getStringExtra("new_total_bayar");
            inquiryAccountName = getIntent().getStringExtra("listrik_pasca_accname");
            inquiryBillingPeriod = getIntent().getStringExtra("listrik_pasca_billingperiod");
            inquiryAccountNumber = getIntent().getStringExtra("listrik_pasca_accnumber1");

            inquiryReference = getIntent().getStringExtra("reference_bpjs");
            inquiryFamilyVa = getIntent().getStringExtra("va_keluarga");
            inquiryHeadVa = getIntent().getStringExtra("va_kepala");
            inquiryMemberCount = getIntent().getStringExtra("jml_angg");

            // The same parse-and-reformat steps as the payment branch, stored in
            // transactionTimeDisplay and transactionDateIso.
            DateFormat df = new SimpleDateFormat("yyMMddHHmmSS");
            java.util.Date date1 = null;
            try {
                date1 = df.parse(inquiryTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DateFormat format2 = new SimpleDateFormat("dd.MM.yy HH:mm");
            transactionTimeDisplay = format2.format(date1);
            Log.d("WKTTRANSAKSI", transactionTimeDisplay);

            DateFormat format2fullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            transactionDateIso = format2fullDate.format(date1);

            idCustomerView.setText(inquiryAccountNumber);
            customerNameView.setText(inquiryAccountName);
            periodView.setText(inquiryBillingPeriod);
            nominalView.setText("Rp. " + inquiryNominal);
            adminFeeView.setText("Rp. " + inquiryAdminFee);
            totalView.setText("Rp. " + inquiryTotal);
            statusView.setText("INQUIRY");



        }
        // Checked last in onCreate. A device with no adapter gets a toast and the activity
        // finishes.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            // finish() does not stop the current onCreate call, so the code above has already run
            // on the record.
            finish();
        }
    }

    /**
     * Stops the printer service only if it was ever created, which releases the Bluetooth
     * connection with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (printerService != null) printerService.stop();
        Log.e(TAG, "--- ON DESTROY ---");
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        Log.e(TAG, "- ON PAUSE -");
    }

    /**
     * Starts the service only while it is still in STATE_NONE, so resuming an already listening or
     * connected service does not restart it.
     */
    @Override
    public synchronized void onResume() {
        super.onResume();

        if (printerService != null ) {

            // State 0: service not started yet
            if (printerService.getState() == PrinterService.STATE_NONE) {
                // On the first launch with Bluetooth on, onStart has already created the service,
                // so this is the call that first starts it.
                printerService.start();
            }
        }
    }

    /**
     * If Bluetooth is off, this asks the user to enable it, and the answer comes back as request
     * code 2. Otherwise it creates the service once.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Setup waits for onActivityResult, so printerService stays null until the user
            // agrees.
            startActivityForResult(enableIntent, 2);

        } else {

            // The null check keeps later onStart calls, after returning from another screen, from
            // building a second service and rewiring the buttons.
            if (printerService == null) setupButtons();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "-- ON STOP --");
    }

    /**
     * Built with the no-argument Handler constructor on the thread that creates the activity, so
     * handleMessage runs there and can update views directly.
     */
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.what picks the message kind. For state changes the new state arrives in arg1,
            // and names and toast text arrive in the message Bundle.
            switch (msg.what) {

                // Connection state changed
                case PrinterService.MESSAGE_STATE_CHANGE:
                    Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);

                    switch (msg.arg1) {

                        // Connected
                        case PrinterService.STATE_CONNECTED:
                            // The status view shows the connected title followed by the name
                            // stored by the most recent MESSAGE_DEVICE_NAME.
                            btInfoView.setText(R.string.title_connected_to);
                            btInfoView.append(connectedDeviceName);
                            scanButton.setText(connectedDeviceName);

                            // Once connected, picking another device is blocked and printing is
                            // allowed, until the state drops to 1 or 0.
                            scanButton.setEnabled(false);
                            printButton.setEnabled(true);
                            break;

                        // Connecting
                        case PrinterService.STATE_CONNECTING:
                            btInfoView.setText(R.string.title_connecting);
                            break;

                        // Listening falls through to the not-connected case, so both states
                        // re-enable scanning and turn printing off.
                        case PrinterService.STATE_LISTEN:

                        case PrinterService.STATE_NONE:
                            btInfoView.setText(R.string.title_not_connected);
                            scanButton.setEnabled(true);
                            printButton.setEnabled(false);
                            break;
                    }
                    break;

                // Device name received
                case PrinterService.MESSAGE_DEVICE_NAME:

                    // The name is only stored and toasted here. It appears on screen when the
                    // connected state message arrives.
                    connectedDeviceName = msg.getData().getString("device_name");
                    Toast.makeText(getApplicationContext(),
                            "Connected to " + connectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;

                // Toast message
                case PrinterService.MESSAGE_TOAST:
                    Toast.makeText(getApplicationContext(), msg.getData().getString("toast"),
                            Toast.LENGTH_SHORT).show();
                    break;

                // Connection lost
                case PrinterService.MESSAGE_CONNECTION_LOST:

                    Toast.makeText(getApplicationContext(), "Device connection was lost",
                            Toast.LENGTH_SHORT).show();

                    // This block runs only when inputField is set, and it then disables every
                    // listed widget. Each of them must be non-null whenever inputField is.
                    if (inputField != null) {
                    inputField.setEnabled(false);
                    imageView.setEnabled(false);
                    radioButtonD.setEnabled(false);
                    radioButtonE.setEnabled(false);
                    checkBox.setEnabled(false);
                    actionButtonL.setEnabled(false);
                    actionButtonM.setEnabled(false);
                    actionButtonN.setEnabled(false);
                    actionButtonQ.setEnabled(false);
                    actionButtonS.setEnabled(false);
                    actionButtonT.setEnabled(false);
                    actionButtonW.setEnabled(false);
                    actionButtonU.setEnabled(false);
                    actionButtonV.setEnabled(false);
                    actionButtonY.setEnabled(false);
                    actionButtonX.setEnabled(false);
                    radioButtonH.setEnabled(false);
                    radioButtonJ.setEnabled(false);
                    radioButtonG.setEnabled(false);
                    radioButtonF.setEnabled(false);
                    }
                    break;

                // Unable to connect
                case PrinterService.MESSAGE_UNABLE_CONNECT:
                    Toast.makeText(getApplicationContext(), "Unable to connect device",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
