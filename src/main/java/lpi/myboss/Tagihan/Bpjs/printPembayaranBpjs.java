/*
 * Shows a BPJS Kesehatan payment result passed in by Intent extras and prints it as a 42-column
 * receipt on a Bluetooth printer. onCreate reads the extras into string fields, fills the summary
 * views and formats the transaction time. It then sets up the adapter, the progress dialogs and
 * the BluetoothPrinter listener, registers the broadcast receiver, and last tries to connect to a
 * printer name stored through MerchantHelper. The devices list and the spinner are rebuilt
 * together by updateDeviceList, so a spinner position is also an index into devices, which
 * selectPrinter and connectSelected rely on. The print button picks one of three receipt layouts;
 * each builds its text, passes it through TextCipher and PrinterCommandBuilder, and hands it to
 * sendToPrinter, which closes the screen after a successful print.
 */
package lpi.myboss.Tagihan.Bpjs;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import app.util.TextCipher;
import app.util2.MerchantHelper;
import fd.PrinterException;
import command.PrinterCommandBuilder;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;

/**
 * Fields are filled once in onCreate and then only read by the print methods, which pad local
 * copies, so printing again after a failed attempt builds the same layout.
 */
public class printPembayaranBpjs extends Activity {

    /**
     * Opened in onCreate; dbHelper is closed in onDestroy together with startupHelper.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    /**
     * Values taken from the Intent extras in onCreate, where getStringExtra leaves a field null
     * when its key is absent. shortDate, isoDate and formattedDate are derived from
     * transactionTime, and nd holds the printer name read in loadPrinterName.
     */
    String storeName, storeAddress, status, transactionStatus, transactionTime,
            expired, nominal, adminFee, totalPayment, accountName, billingPeriod,
            accountNumber, shortDate, reference, providerName, contactNumber, nd,
            billerName, receiptNumber, isoDate, bpjsReference, formattedDate, adminCost,
            familyVa, headVa, memberCount, periodCount, billingAmount, receiptText;

    private Button connectButton, enableButton, printButton;
    private Spinner deviceSpinner;
    /**
     * Candidate printers in the same order as the spinner entries, so index i here is spinner
     * position i. The list is replaced rather than cleared when Bluetooth turns on or a scan
     * starts, and each ACTION_FOUND broadcast appends to it.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created only in the adapter branch of onCreate, so it stays null on a device without
     * Bluetooth; onPause checks for that before disconnecting.
     */
    private BluetoothPrinter bluetoothPrinter;
    private ProgressDialog connectDialog, scanDialog;
    TextView customerIdView, customerNameView, periodView, billView, adminView, totalView, statusView;
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    private DataSyncHelper startupHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.tagihan_listrik_printer_inquiry);

        dbHelper = new DatabaseHelper(printPembayaranBpjs.this);
        startupHelper = new DataSyncHelper(printPembayaranBpjs.this);
        startupHelper.open();
        database = dbHelper.getReadableDatabase();

        // storeName is never null because of the fixed prefix; a missing extra only adds the text
        // "null". The print methods call length() on storeAddress, status and transactionStatus,
        // so the caller has to supply those keys.
        storeName = "Jatis - " + getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        status = getIntent().getStringExtra("status_transaksi");
        transactionStatus = getIntent().getStringExtra("inquiry_transactionstatus");
        transactionTime = getIntent().getStringExtra("inquiry_transactiontime");
        expired = getIntent().getStringExtra("inquiry_expired");
        nominal = getIntent().getStringExtra("listrik_pasca_nominal");
        adminFee = getIntent().getStringExtra("listrik_pasca_adminfee");
        totalPayment = getIntent().getStringExtra("new_total_bayar");
        accountName = getIntent().getStringExtra("listrik_pasca_accname");
        billingPeriod = getIntent().getStringExtra("listrik_pasca_billingperiod");
        accountNumber = getIntent().getStringExtra("listrik_pasca_accnumber1");
        contactNumber = getIntent().getStringExtra("contactnumber");
        providerName = getIntent().getStringExtra("provider_name");
        reference = getIntent().getStringExtra("reference_bpjs");
        familyVa = getIntent().getStringExtra("va_keluarga");
        headVa = getIntent().getStringExtra("va_kepala");
        memberCount = getIntent().getStringExtra("jml_angg");
        periodCount = getIntent().getStringExtra("jml_periode");

        // Each optional extra below is read in its own try block, and the fallback is used only if
        // reading throws: "jatis" for the biller, which selects the first receipt layout, and "-"
        // for the others.
        try {
            billerName = getIntent().getStringExtra("namabiller");
        } catch (Exception e) {
            billerName = "jatis";
        }

        try {
            receiptNumber = getIntent().getStringExtra("noresi");
        } catch (Exception e) {
            receiptNumber = "-";
        }

        try {
            bpjsReference = getIntent().getStringExtra("noreferensibpjs");
        } catch (Exception e) {
            bpjsReference = "-";
        }

        try {
            adminCost = getIntent().getStringExtra("biayaadmin");
        } catch (Exception e) {
            adminCost = "-";
        }

        try {
            billingAmount = getIntent().getStringExtra("billingnominal");
        } catch (Exception e) {
            billingAmount = "-";
        }

        // receipt holds ready-made receipt text that uses "|" as its line break. The value "-",
        // or no receipt at all, selects the premi layout instead.
        try {
            receiptText = getIntent().getStringExtra("receipt");
        } catch (Exception e) {
            receiptText = "-";
        }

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

        // The summary views show the extras as given, and the three amounts get an "Rp. " prefix.
        customerIdView.setText(accountNumber);
        customerNameView.setText(accountName);
        periodView.setText(billingPeriod);
        billView.setText("Rp. " + nominal);
        adminView.setText("Rp. " + adminFee);
        totalView.setText("Rp. " + totalPayment);

        // The status view pairs the status text with its result code in brackets, for example "OK
        // (000)", the same shape as the final line of every receipt.
        statusView.setText(status + " (" + transactionStatus + ")");
        Log.d("tv_status", status + " (" + transactionStatus + ")");

        // transactionTime is parsed once here, and the current time stands in when it does not
        // parse (a status check may send none). The three formatted fields serve different
        // receipts: shortDate goes in every header, isoDate in the jatis body and formattedDate in
        // the premi body.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmSS");
        Date dt = null;
        SimpleDateFormat sdf1 = null;

        try {
            dt = sdf.parse(transactionTime);
        } catch (Exception e) {
            e.printStackTrace();
            dt = new Date();
        }

        // shortDate is 14 characters in the pattern dd.MM.yy HH:mm, sized to sit at the right end
        // of the header's Tanggal line.
        sdf1 = new SimpleDateFormat("dd.MM.yy HH:mm");
        shortDate = sdf1.format(dt);
        Log.d("WKTTRANSAKSI", shortDate);
        isoDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(dt);
        formattedDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:SS").format(dt);

        // Tints the print button by multiplying its background with the given ARGB colour.
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the controls are disabled, and the dialogs, the printer object and
        // the click listeners below are not created.
        if (bluetoothAdapter == null) {
            showUnsupported();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                showDisabled();
            } else {
                showEnabled();
                // Bonded devices are loaded here when Bluetooth is already on at startup, and
                // by the receiver when it is turned on later.
                Set bondedDevices = bluetoothAdapter.getBondedDevices();
                if (bondedDevices != null) {
                    devices.addAll(bondedDevices);
                    updateDeviceList();
                }
            }

            // The scan dialog can't be dismissed by back or by tapping outside it. Its Cancel
            // button closes it and stops discovery, and ACTION_DISCOVERY_FINISHED closes it when
            // the scan ends by itself.
            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (dialog, which) -> {
                dialog.dismiss();
                bluetoothAdapter.cancelDiscovery();
            });

            // Shown by onStartConnecting and closed by every listener callback except
            // onDisconnected.
            connectDialog = new ProgressDialog(this);
            connectDialog.setMessage("Connecting...");
            connectDialog.setCancelable(false);

            // The UI follows these callbacks. onError and onConnectionFailed close the
            // dialog (a failed connect with a toast), so the screen keeps its disconnected state.
            bluetoothPrinter = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnectionFailed(String message) {
                    connectDialog.dismiss();
                    showToast("Gagal menyambungkan");
                }

                @Override
                public void onConnected() {
                    connectDialog.dismiss();
                    showConnected();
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
                    showDisconnected();
                }
            });

            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks the system to turn Bluetooth on; the receiver's STATE_ON branch then
                    // swaps the controls and loads the bonded devices.
                    Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetoothIntent, 1000);
                }
            });

            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The connect button toggles: connectSelected connects when there is no
                    // connection and disconnects otherwise, matching the label that showConnected
                    // and showDisconnected set.
                    connectSelected();
                }
            });

            // Dispatch order matters. The biller check comes first, and the free-text layout is
            // used only for a non-jatis biller whose receipt extra is given and not "-".
            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (billerName.equals("jatis")) {
                        printJatisReceipt();
                    } else {
                        if (receiptText == null || receiptText.equals("-")) {
                            printPremiReceipt();
                        } else {
                            printTextReceipt();
                        }
                    }
                }
            });
        }

        try {
            // The receiver covers adapter on/off, scan start, each found device, scan end and bond
            // changes, and it stays registered until onDestroy unregisters it.
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            this.registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs last so that the printer object, its listener and any bonded devices already in the
        // spinner exist before selectPrinter searches the list and connects.
        loadPrinterName();
    }

    /**
     * Reads the stored printer name into nd and, unless it is "TEST", tries to select, pair if
     * needed and connect to the listed device with that label.
     */
    private void loadPrinterName() {
        // nama printer default set dulu
        nd = "TEST";
        nd = MerchantHelper.getDatabaseString(this, "printer");
        String nm = "";
        // The value "TEST" stands for no printer chosen, so only the log line runs and the user
        // connects by hand.
        if (nd.equals("TEST")) {
            nm = "TEST " + nd;
        } else {
            nm = nd;
            selectPrinter(nm);
        }
        Log.d("NMPRINT", nm);
    }

    /**
     * Builds the layout used when the biller is "jatis": the centered header, member and
     * virtual-account details, the two total lines, a fixed notice and the status line, each sized
     * for a 42-character printer line.
     */
    private void printJatisReceipt() {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress, status = this.status, totalPayment = this.totalPayment;
        int stl = storeName.length();
        int sal = storeAddress.length();
        int ttl = totalPayment.length();
        int sisa;
        String str, st;

        // panjangStruk is the line width; leftInt and rightInt are the widths that the status and
        // the total are right-aligned against.
        int panjangStruk = 42;
        int leftInt = 22;
        int rightInt = 23;

        // For example, a 6-character status with code "000" gives 42 - 9 - 22 = 11 leading spaces.
        // When status and code together exceed 20 characters, sisa is zero or negative, the loop
        // doesn't run and no padding is added.
        int pjg = status.length() + transactionStatus.length();
        sisa = panjangStruk - pjg - leftInt;
        st = "";
        for (int i = 0; i < sisa; i++) {
            str = " ";
            st = st + str;
        }
        status = st + status;

        //totalPayment
        sisa = panjangStruk - ttl - rightInt;
        st = "";
        for (int i = 0; i < sisa; i++) {
            str = " ";
            st = st + str;
        }
        totalPayment = st + totalPayment;

        //store Name
        sisa = (panjangStruk - stl) / 2;
        st = "";
        for (int i = 0; i < sisa; i++) {
            str = " ";
            st = st + str;
        }
        storeName = st + storeName;

        //alamat toko, split over two centered lines when too long
        if (storeAddress.length() > panjangStruk) {
            // A 50-character address splits into its first 42 characters, which get no padding,
            // and the last 8, which get (42 - 8) / 2 = 17 spaces. Text beyond the second line is
            // not wrapped again; a second part over 42 characters just gets no padding.
            String as1 = storeAddress.substring(0, panjangStruk);
            String as2 = storeAddress.substring(42, sal);
            int sal1 = as1.length();
            int sal2 = as2.length();

            sisa = (panjangStruk - sal1) / 2;
            st = "";
            for (int i = 0; i < sisa; i++) {
                str = " ";
                st = st + str;
            }
            as1 = st + as1;

            sisa = (panjangStruk - sal2) / 2;
            st = "";
            for (int i = 0; i < sisa; i++) {
                str = " ";
                st = st + str;
            }
            as2 = st + as2;
            storeAddress = as1 + "\n" + as2;
        } else {
            sisa = (panjangStruk - sal) / 2;
            st = "";
            for (int i = 0; i < sisa; i++) {
                str = " ";
                st = st + str;
            }
            storeAddress = st + storeAddress;
        }
        long id = (System.currentTimeMillis());

        // The spaces after "Tanggal :" push the 14-character shortDate toward the right margin of
        // the 42-column line.
        String header = "\n" +
                "\n" +
                "          SENTRA BAYAR NUSANTARA          \n" +
                storeName + "\n" +
                storeAddress + "\n" +
                "==========================================\n" +
                "Tanggal :                   " + shortDate + "\n" +
                "\n" +
                "          STRUK PEMBAYARAN IURAN\n" +
                "              BPJS KESEHATAN\n";

        StringBuilder sb = new StringBuilder();
        sb.append(header + "\n");
        // The transaction ID line is printed only for result code "000".
        if (transactionStatus.equals("000")) {
            sb.append("ID Transaksi           : " + reference + "\n");
        }
        sb.append("Tanggal                : " + isoDate + "\n");
        sb.append("No. VA Keluarga        : " + familyVa + "\n");
        sb.append("No. VA Kepala Keluarga : " + headVa + "\n");
        sb.append("Nama Peserta           : " + accountName + "\n");
        sb.append("Jml Angg Keluarga      : " + memberCount + "\n");
        sb.append("Periode                : " + periodCount + "\n");
        sb.append("Jumlah Tagihan         : Rp. " + nominal + "\n");
        sb.append("Biaya Admin            : Rp. " + adminFee + "\n");
        sb.append("==========================================\n");
        sb.append("    BPJS KESEHATAN MENYATAKAN STRUK INI   \n" +
                "     SEBAGAI BUKTI PEMBAYARAN YANG SAH    \n" +
                "------------------------------------------\n" +
                "Total Tagihan    : Rp. " + totalPayment + "\n" +
                "Total Pembayaran : Rp. " + totalPayment + "\n" +
                "------------------------------------------\n" +
                "Mulai 1 September 2020 pembayaran iuran JKN wajib Autodebit. Segera daftar di Kanal yang tersedia. Info 1500400\n\n");
        // status here is the padded local copy, so the status text sits to the right before the
        // code in brackets.
        sb.append("STATUS TRANSAKSI : " + status + " (" + transactionStatus + ")\n\n");

        // The finished text goes through TextCipher.encrypt with fixed byte arguments. It is
        // copied into an array of the same length, and PrinterCommandBuilder.build wraps offsets 0
        // to le before the result is sent.
        byte[] bytetesting = (TextCipher.encrypt(sb.toString(), (byte) 0x01,
                (byte) 0x30, (byte) 0x1A, (byte) 0x00));

        int le = bytetesting.length;
        byte[] newbyte = new byte[le];
        System.arraycopy(bytetesting, 0, newbyte, 0, bytetesting.length);

        byte[] cmdPrint = PrinterCommandBuilder.build((byte) 68, newbyte,
                0, le);
        sendToPrinter(cmdPrint);
    }

    /**
     * Builds the layout for a biller other than "jatis" that sent no ready-made receipt text: the
     * same centered header, then receipt, participant and premium fields from the extras, with
     * formattedDate as the date.
     */
    private void printPremiReceipt() {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress, status = this.status;
        int stl = storeName.length();
        int sal = storeAddress.length();
        int ttl = totalPayment.length();
        int sisa;
        String str, st;

        int panjangStruk = 42;
        int leftInt = 22;
        int rightInt = 23;

        int pjg = status.length() + transactionStatus.length();
        sisa = panjangStruk - pjg - leftInt;
        st = "";
        for (int i = 0; i < sisa; i++) {
            str = " ";
            st = st + str;
        }
        status = st + status;

        //totalPayment
        sisa = panjangStruk - ttl - rightInt;
        st = "";
        for (int i = 0; i < sisa; i++) {
            str = " ";
            st = st + str;
        }

        //store Name
        sisa = (panjangStruk - stl) / 2;
        st = "";
        for (int i = 0; i < sisa; i++) {
            str = " ";
            st = st + str;
        }
        storeName = st + storeName;

        //alamat toko, split over two centered lines when too long
        if (storeAddress.length() > panjangStruk) {
            String as1 = storeAddress.substring(0, panjangStruk);
            String as2 = storeAddress.substring(42, sal);
            int sal1 = as1.length();
            int sal2 = as2.length();

            sisa = (panjangStruk - sal1) / 2;
            st = "";
            for (int i = 0; i < sisa; i++) {
                str = " ";
                st = st + str;
            }
            as1 = st + as1;

            sisa = (panjangStruk - sal2) / 2;
            st = "";
            for (int i = 0; i < sisa; i++) {
                str = " ";
                st = st + str;
            }
            as2 = st + as2;
            storeAddress = as1 + "\n" + as2;
        } else {
            sisa = (panjangStruk - sal) / 2;
            st = "";
            for (int i = 0; i < sisa; i++) {
                str = " ";
                st = st + str;
            }
            storeAddress = st + storeAddress;
        }
        long id = (System.currentTimeMillis());

        String header = "\n" +
                "\n" +
                "          SENTRA BAYAR NUSANTARA          \n" +
                storeName + "\n" +
                storeAddress + "\n" +
                "==========================================\n" +
                "Tanggal :                   " + shortDate + "\n" +
                "\n" +
                "STRUK PEMBAYARAN PREMI\n" +
                "ASURANSI BPJS KESEHATAN\n";

        StringBuilder sb = new StringBuilder();
        sb.append(header + "\n");
        sb.append("TANGGAL         : " + formattedDate + "\n");
        sb.append("NO RESI         : " + receiptNumber + "\n");
        sb.append("NO PESERTA BPJS : " + accountNumber + "\n");
        sb.append("NAMA PESERTA    : " + accountName + "\n");
        sb.append("JML PESERTA     : " + memberCount + "\n");
        // The phone line is printed only when the contact number is present and longer than 5
        // characters. The null check comes first, so a missing number just leaves the line out.
        try {
            if ((contactNumber != null) && (contactNumber.length() > 5))
                sb.append("NO HANDPHONE    : " + contactNumber + "\n");
        } catch (Exception e) {
            Log.d("PRINT", "no hp null");
        }
        sb.append("NO REFERENSI    : " + reference + "\n");
        sb.append("JUMLAH PREMI    : " + periodCount + "\n");
        sb.append("JUMLAH TAGIHAN  : " + nominal + "\n");
        sb.append("BIAYA ADMIN     : " + adminFee + "\n");
        sb.append("TOTAL BAYAR     : " + totalPayment + "\n");

        sb.append("INFO LEBIH LANJUT HUBUNGI\n" +
                "CALL CENTER BPJS KESEHATAN 1500-400\n" +
                "BPJS KESEHATAN MENYATAKAN STRUK INI\n" +
                "SEBAGAI BUKTI PEMBAYARAN YANG SAH\n\n");
        sb.append("STATUS TRANSAKSI : " + status + " (" + transactionStatus + ")\n\n");

        // Same encoding, copy and command-building steps as the jatis layout, applied to this
        // text.
        byte[] bytetesting = (TextCipher.encrypt(sb.toString(), (byte) 0x01,
                (byte) 0x30, (byte) 0x1A, (byte) 0x00));

        int le = bytetesting.length;
        byte[] newbyte = new byte[le];
        System.arraycopy(bytetesting, 0, newbyte, 0, bytetesting.length);

        byte[] cmdPrint = PrinterCommandBuilder.build((byte) 68, newbyte,
                0, le);
        sendToPrinter(cmdPrint);
    }

    /**
     * Builds the layout for a biller other than "jatis" that sent its own receipt text: the same
     * header and date line, then that text, then the status line.
     */
    private void printTextReceipt() {
        // Padded as local copies, so the fields stay as given for a later print.
        String storeName = this.storeName, storeAddress = this.storeAddress, status = this.status;
        int stl = storeName.length();
        int sal = storeAddress.length();
        int ttl = totalPayment.length();
        int sisa;
        String str, st;

        int panjangStruk = 42;
        int leftInt = 22;
        int rightInt = 23;

        int pjg = status.length() + transactionStatus.length();
        sisa = panjangStruk - pjg - leftInt;
        st = "";
        for (int i = 0; i < sisa; i++) {
            str = " ";
            st = st + str;
        }
        status = st + status;

        //totalPayment
        sisa = panjangStruk - ttl - rightInt;
        st = "";
        for (int i = 0; i < sisa; i++) {
            str = " ";
            st = st + str;
        }

        //storeName
        sisa = (panjangStruk - stl) / 2;
        st = "";
        for (int i = 0; i < sisa; i++) {
            str = " ";
            st = st + str;
        }
        storeName = st + storeName;

        //storeAddress, split over two centered lines when too long
        if (storeAddress.length() > panjangStruk) {
            String as1 = storeAddress.substring(0, panjangStruk);
            String as2 = storeAddress.substring(42, sal);
            int sal1 = as1.length();
            int sal2 = as2.length();

            sisa = (panjangStruk - sal1) / 2;
            st = "";
            for (int i = 0; i < sisa; i++) {
                str = " ";
                st = st + str;
            }
            as1 = st + as1;

            sisa = (panjangStruk - sal2) / 2;
            st = "";
            for (int i = 0; i < sisa; i++) {
                str = " ";
                st = st + str;
            }
            as2 = st + as2;
            storeAddress = as1 + "\n" + as2;
        } else {
            sisa = (panjangStruk - sal) / 2;
            st = "";
            for (int i = 0; i < sisa; i++) {
                str = " ";
                st = st + str;
            }
            storeAddress = st + storeAddress;
        }

        long id = (System.currentTimeMillis());
        String header = "\n" +
                "\n" +
                "          SENTRA BAYAR NUSANTARA          \n" +
                storeName + "\n" +
                storeAddress + "\n" +
                "==========================================\n" +
                "Tanggal :                   " + shortDate + "\n" +
                "\n";
        String headerSpace = header + "\n";
        // Each "|" becomes a line break, so "NAMA : A|TOTAL : 10" prints as two lines.
        String receiptString = receiptText.replace("|","\n");
        String statusLine = "\nSTATUS TRANSAKSI : " + status + " (" + transactionStatus + ")\n\n";
        String all = headerSpace + receiptString + statusLine;
        byte[] bytetesting = (TextCipher.encrypt(all, (byte) 0x01,
                (byte) 0x30, (byte) 0x1A, (byte) 0x00));

        int le = bytetesting.length;
        byte[] newbyte = new byte[le];
        System.arraycopy(bytetesting, 0, newbyte, 0, bytetesting.length);

        byte[] cmdPrint = PrinterCommandBuilder.build((byte) 68, newbyte,
                0, le);
        sendToPrinter(cmdPrint);
    }

    /**
     * Handles the Bluetooth broadcasts registered in onCreate and keeps devices, the spinner, the
     * scan dialog and the connection in step with them. Each change to devices is followed by
     * updateDeviceList, so list and spinner stay index-aligned.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Only STATE_ON and STATE_OFF change the screen; the transitional states and the
                // ERROR default fall through with no effect.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    showEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        // The list is rebuilt from the bonded set alone, so devices added earlier
                        // by a scan drop out.
                        devices = new ArrayList<BluetoothDevice>(bondedDevices);
                        updateDeviceList();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    showDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Starting a scan replaces the list, so previously bonded devices drop out of it.
                // The spinner is rebuilt at once, so spinner positions match this list.
                devices = new ArrayList<BluetoothDevice>();
                updateDeviceList();

                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();

                // Rebuilding here moves the spinner selection back to the first device found.
                updateDeviceList();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Repeated broadcasts for one device are not filtered, so it can appear more than
                // once in the list and the spinner.
                devices.add(device);
                updateDeviceList();

                // getName may be null, in which case the toast shows "null" while the spinner
                // label falls back to the address.
                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                // Bonding finishes asynchronously after pairDevice. Once it does, this runs the
                // connect step again for the device selected in the spinner, unless already
                // connected.
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");

                    if (!bluetoothPrinter.isConnected()) {
                        connectSelected();
                    }
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Results arrive through the receiver's DISCOVERY_STARTED, FOUND and FINISHED branches;
        // without an adapter the menu item does nothing.
        if (item.getItemId() == R.id.action_scan && bluetoothAdapter != null) {
            bluetoothAdapter.startDiscovery();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Undoes the receiver registration and closes both helpers opened in onCreate.
        unregisterReceiver(receiver);
        startupHelper.close();
        dbHelper.close();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Leaving the screen stops any scan and drops the printer connection. Coming back needs
        // the connect button, because loadPrinterName runs only in onCreate.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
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

    /**
     * Used only when there is no adapter; the spinner, the connect button and the print button
     * stay disabled for the life of the screen.
     */
    private void showUnsupported() {
        showToast("Bluetooth is unsupported by this device");

        connectButton.setEnabled(false);
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Shows the connect controls in place of the enable button; showDisabled reverses this.
     */
    private void showEnabled() {
        showToast("Bluetooth enabled");

        enableButton.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        deviceSpinner.setVisibility(View.VISIBLE);
    }

    private void showDisabled() {
        showToast("Bluetooth disabled");

        enableButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    /**
     * Printing is possible only while connected, and the spinner is locked so the selection can't
     * change under an open connection.
     */
    private void showConnected() {
        showToast("Connected");

        connectButton.setText("Disconnect");
        printButton.setEnabled(true);
        deviceSpinner.setEnabled(false);
    }

    /**
     * Also reached directly from selectPrinter and connectSelected after a manual disconnect,
     * besides the onDisconnected callback.
     */
    private void showDisconnected() {
        showToast("Disconnected");

        connectButton.setText("Connect");
        printButton.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * On success the activity finishes, so one screen prints one receipt. On PrinterException it
     * stays open with a toast so the user can retry.
     */
    private void sendToPrinter(byte[] cmdPrint) {
        try {
            bluetoothPrinter.print(cmdPrint);
            finish();
        } catch (PrinterException e) {
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

    /**
     * Rebuilds the spinner from deviceNames(devices) in list order and then selects position 0, so
     * an earlier choice is lost after every update.
     */
    private void updateDeviceList() {
        ArrayAdapter adapter = new ArrayAdapter(this,
                R.layout.simple_spinner_item, deviceNames(devices));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        deviceSpinner.setAdapter(adapter);
        deviceSpinner.setSelection(0);
    }

    /**
     * Finds the spinner entry whose label equals d ignoring case (the device name, or its address
     * when the name is null), selects it, starts pairing if it is unbonded, then connects, or
     * disconnects when already connected. If nothing matches, a toast asks the user to pick a
     * printer once the last position has been checked.
     */
    private void selectPrinter(String d) {

        if (devices == null || devices.size() == 0) {
            showToast("Tidak ada bluetooth printer");
            return;
        }

        Log.d("Printer_jml_p", String.valueOf(deviceSpinner.getCount()));
        for (int i = 0; i < deviceSpinner.getCount(); i++) {

            if (!deviceSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(d)) {
                if (i == (deviceSpinner.getCount() - 1)) {
                    showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                }
                continue;
            }

            // Spinner position i is also the index into devices, because updateDeviceList builds
            // the spinner from this list in order.
            BluetoothDevice device = devices.get(i);
            deviceSpinner.setSelection(i);

            // pairDevice only starts bonding, and the connect below is tried at once. The later
            // BOND_BONDED broadcast calls connectSelected if that attempt did not leave a
            // connection.
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {

                try {
                    pairDevice(device);
                } catch (Exception e) {
                    showToast("Failed to pair device");
                    return;
                }
            }

            try {
                if (!bluetoothPrinter.isConnected()) {
                    bluetoothPrinter.connect(device);
                } else {
                    bluetoothPrinter.disconnect();

                    showDisconnected();
                }
            } catch (PrinterException e) {
                e.printStackTrace();
            }
            // Stops at the first match, so when labels repeat only the first device is used.
            break;
        }
    }

    /**
     * Works on the device at the spinner's selected position with the same pair-then-toggle steps
     * as selectPrinter. It returns silently on an empty list, and the receiver's BOND_BONDED
     * branch calls it too.
     */
    private void connectSelected() {
        if (devices == null || devices.size() == 0) {
            return;
        }

        BluetoothDevice device = devices.get(deviceSpinner.getSelectedItemPosition());

        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                pairDevice(device);
            } catch (Exception e) {
                showToast("Failed to pair device");
                return;
            }
        }

        try {
            if (!bluetoothPrinter.isConnected()) {
                bluetoothPrinter.connect(device);
            } else {
                bluetoothPrinter.disconnect();

                showDisconnected();
            }
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    // starts pairing through the hidden createBond method
    private void pairDevice(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Any failure is logged and rethrown; both callers catch it, show "Failed to pair device"
        // and skip the connect step.
        try {
            Method method = Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond");
            method.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Builds the spinner labels in list order and uses the address when a device has no name; a
     * null list gives an empty array.
     */
    private String[] deviceNames(ArrayList<BluetoothDevice> devices) {
        String[] names = new String[0];

        if (devices == null) {
            return names;
        }

        names = new String[devices.size()];
        for (int i = 0, z = devices.size(); i < z; i++) {
            names[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }

        return names;
    }
}
