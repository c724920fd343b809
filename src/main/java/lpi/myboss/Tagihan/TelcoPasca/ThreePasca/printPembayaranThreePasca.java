/*
 * Shows the details of a paid postpaid bill, taken from Intent extras, and prints a receipt for it
 * on a Bluetooth printer. onCreate reads the extras, fills the summary views and turns the
 * transaction time into two display strings. It then sets up the Bluetooth UI, lists bonded
 * devices in the spinner, creates the BluetoothPrinter whose listener switches the buttons,
 * registers the Bluetooth receiver, and finally calls initPrinter to try the stored printer name.
 * foundDevices and the spinner share indexes, so position i in one is device i in the other. The
 * print button builds a 42-column text receipt, encodes it, sends it, and closes the screen once
 * printing succeeds.
 */
package lpi.myboss.Tagihan.TelcoPasca.ThreePasca;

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

import app.util2.MerchantHelper;

import cf.NumberToWords;

import com.google.firebase.analytics.FirebaseAnalytics;

import command.PrinterCommandBuilder;

import fd.PrinterException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import app.util.TextCipher;

import lpi.myboss.R;
import lpi.myboss.BluetoothPrinter.BluetoothPrinter;

public class printPembayaranThreePasca extends Activity {
    /**
     * Request code sent with the enable-Bluetooth intent; the screen reacts to Bluetooth turning
     * on through ACTION_STATE_CHANGED in bluetoothReceiver rather than through this code.
     */
    private static final int REQUEST_BLUETOOTH_ENABLE = 1000;

    private Spinner deviceSpinner;
    private Button btnConnect;
    private Button btnEnable;
    private Button btnPrintStruk;

    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;
    DatabaseHelper databaseHelper;
    private DataSyncHelper serviceHelper;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Index i here must match spinner position i, because selection code reads the spinner
     * position and then indexes this list; updateDeviceList is called after every change to keep
     * the two aligned.
     */
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
    /**
     * Bill values are kept as the formatted strings passed in the Intent; any of them is null when
     * its extra is missing.
     */
    String totalBayar, nominalTagihan, adminFee;
    TextView tvIdPelanggan,tvNamaPelanggan,tvPeriodePelanggan,tvTagihanPelanggan,tvAdminPelanggan,tvTotalBayar,tvStatus;
    String customerNumber, customerName, billingPeriod, tarifDaya, providerName,
            transactionStatus,inquiryTransactionStatus, inquiryTransactionTime, inquiryExpired, noResi, namaOperator, namaBiller;
    String transactionDateText,printerName,namaToko,alamatToko;
    /**
     * Created in onCreate only when the device has a Bluetooth adapter, so it stays null
     * otherwise.
     */
    private BluetoothPrinter printer;
    /**
     * statusLine is rebuilt from the raw status fields on every print, so padding never piles up
     * across prints; referenceNumber decides whether the full receipt gets a reference row.
     */
    String statusLine,tanggalFormatted,referenceNumber;
    SQLiteDatabase database;
    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Registered in onCreate for five actions and unregistered in onDestroy; it keeps
     * foundDevices, the spinner and the scan dialog in step with the adapter.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The ERROR default makes a missing extra match neither branch, so nothing
                // changes.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    onBluetoothEnabled();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        // Replacing the list instead of appending keeps devices from being listed
                        // twice when Bluetooth is switched off and on again.
                        foundDevices = new ArrayList<BluetoothDevice>(bondedDevices);
                        updateDeviceList();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) onBluetoothDisabled();
            }

            else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // A new scan replaces the list, including the bonded devices added in onCreate.
                // The spinner is rebuilt at once, and again as each device is found.
                foundDevices = new ArrayList<>();
                updateDeviceList();
                // scanDialog exists only when an adapter exists, which is the only case in which
                // discovery can start.
                scanDialog.show();
            }

            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanDialog.dismiss();
                updateDeviceList();
            }

            else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Appended at the end, so existing spinner positions keep their devices; the toast
                // shows "null" for a nameless device, while the spinner shows its address.
                foundDevices.add(device);
                updateDeviceList();
                showToast("Found device " + device.getName());
            }

            else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // The ERROR default again keeps a missing extra from being read as a bond state.
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    // Pairing started by createBond completes later, so the connection to the
                    // selected device is made here once the bond exists, unless the printer is
                    // already connected.
                    if (!printer.isConnected()) {
                        connectSelectedPrinter();
                    }
                }
            }
        }
    };

    /**
     * Used only when there is no adapter; the button listeners are never set in that case, so the
     * disabled controls stay inert.
     */
    private void disableBluetoothUi() {
        showToast("Bluetooth is unsupported by this device");

        btnConnect.setEnabled(false);
        btnPrintStruk.setEnabled(false);
        deviceSpinner.setEnabled(false);
    }

    /**
     * A new adapter is built on every change, and selection goes back to position 0, so a pick the
     * user made is lost whenever a device is found or a scan starts.
     */
    private void updateDeviceList() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, getDeviceNames(foundDevices));
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(adapter);
        deviceSpinner.setSelection(0);

    }

    /**
     * Finds the stored printer name among the spinner labels, ignoring case, uses the same index
     * in foundDevices, selects it, pairs it if unpaired, then toggles the connection. For labels
     * ["MPT-II", "PTP-II"] and the name "ptp-ii": i=0 fails but is not the last index, so no
     * toast; i=1 matches and breaks before the not-found check.
     */
    private void selectPrinterByName(String printername){
        String val="";
        // foundDevices is never null here, so this in practice catches the empty list, for example
        // when nothing is bonded or there is no adapter; the printer is then never touched.
        if (foundDevices == null || foundDevices.size() == 0){
            showToast("Tidak ada bluetooth printer");
        }
        else{
            Log.d("Printer_jml_p",String.valueOf(deviceSpinner.getCount()));
            for (int i=0;i<deviceSpinner.getCount();i++){
                val = deviceSpinner.getItemAtPosition(i).toString();
                if (val.equalsIgnoreCase(printername)){
                    BluetoothDevice selectedDevice = foundDevices.get(i);
                    deviceSpinner.setSelection(i);
                    // createBond only starts pairing; the connect below still runs at once, and
                    // the receiver retries through connectSelectedPrinter when BOND_BONDED
                    // arrives.
                    if (selectedDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                        try {
                            createBond(selectedDevice);
                        } catch (Exception e) {
                            showToast("Failed to pair device");
                            return;
                        }
                    }

                    try {
                        // Acts as a toggle: an existing connection is dropped instead of reused.
                        // Connect results come back through the PrinterListener in onCreate.
                        if (!printer.isConnected()) {
                            printer.connect(selectedDevice);
                        } else {
                            printer.disconnect();
                            onPrinterDisconnected();
                        }
                    } catch (PrinterException e) {
                        e.printStackTrace();
                    }
                    break;

                }
                // Runs after the match test, so a match at the last index breaks before this toast
                // can appear.
                if (i == deviceSpinner.getCount()-1){
                    showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                }
            }

        }
    }

    /**
     * Shared by the Connect button and the bond-state receiver; the button label flips between
     * Connect and Disconnect, and this method connects or disconnects to match. The target is the
     * device at the spinner's current position.
     */
    private void connectSelectedPrinter() {

        // Without this guard, get() below would fail on an empty list.
        if (foundDevices == null || foundDevices.size() == 0) return;

        BluetoothDevice selectedDevice = foundDevices.get(deviceSpinner.getSelectedItemPosition());

        if (selectedDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                createBond(selectedDevice);
            } catch (Exception e) {
                showToast("Failed to pair device");
                return;
            }
        }

        try {
            if (!printer.isConnected()) {
                printer.connect(selectedDevice);
            } else {
                // The UI is reset here right after disconnecting, without waiting for a listener
                // callback.
                printer.disconnect();
                onPrinterDisconnected();
            }
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls BluetoothDevice.createBond through reflection on the device. Any failure is printed
     * and rethrown so that callers show "Failed to pair device" and skip connecting. Pairing
     * finishes later and is reported by ACTION_BOND_STATE_CHANGED.
     */
    private void createBond(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        try {
            Class<?> cl = Class.forName("android.bluetooth.BluetoothDevice");
            Method method = cl.getMethod("createBond");
            method.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private String[] getDeviceNames(ArrayList<BluetoothDevice> devices) {
        String[] names = new String[0];

        // A null list yields an empty array, which gives the spinner an empty adapter.
        if (devices == null) return names;

        int size = devices.size();
        names = new String[size];

        // Names keep the list order so spinner positions match foundDevices indexes. A device
        // without a name is listed by its address.
        for (int i = 0; i < size; i++) names[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();

        return names;
    }
    /**
     * Reads the stored printer name from the merchant settings. The name "TEST" only logs "TEST
     * TEST" and connects nothing; any other name is passed to selectPrinterByName. Because this
     * runs at the end of onCreate, only the bonded devices listed there can match.
     */
    private void initPrinter(){
        String nm_printer = "TEST";
        printerName = MerchantHelper.getDatabaseString(this,"printer");
        if (printerName.equals(nm_printer)){
            nm_printer = "TEST " + printerName;
        }
        else{
            nm_printer = printerName;
            selectPrinterByName(printerName);
        }
        Log.d("NMPRINT",nm_printer);


    }
    /**
     * Builds the short receipt, centering the status line, store name and store address on a
     * 42-character line. With status "SUKSES" and code "00", the line "STATUS TRANSAKSI : SUKSES
     * (00)" is 30 characters, so (42 - 30) / 2 = 6 spaces are added. Integer division drops the
     * odd space: a 29-character line also gets 6. Text longer than 42 gets no padding, because the
     * loop does not run for a negative count.
     */
    private void printReceiptSimple(){
        // Padded as local copies, so the fields stay as given for a later print.
        String namaToko = this.namaToko, alamatToko = this.alamatToko;
        String content;
        statusLine = "STATUS TRANSAKSI : " + transactionStatus + " (" +inquiryTransactionStatus+")";
        int lengthtk = namaToko.length();
        int lengthat = alamatToko.length();
        int total_logo = 42;
        int lengthstatus = statusLine.length();
        int itungspasi = (total_logo - lengthstatus) /2;
        String spasistatus = "";
        String at1="";
        String at2="";
        String strAddress="";
        for (int a=0;a<itungspasi;a++){
            spasistatus = spasistatus+" ";
        }
        statusLine = spasistatus + statusLine;

        //Nama Toko
        itungspasi = (total_logo - lengthtk) /2;
        String spasitk2= "";
        for (int a=0;a<itungspasi;a++){
            spasitk2 = spasitk2+" ";
        }

        namaToko = spasitk2+namaToko;

        //Alamat TOKO
        if (alamatToko.length() > 42){
            at1 = alamatToko.substring(0,42);
            at2 = alamatToko.substring(42,lengthat);
            int lengthat1 = at1.length();
            int lengthat2 = at2.length();
            itungspasi = (total_logo - lengthat1) /2;
            String spasiat1= "";
            for (int a=0;a<itungspasi;a++){
                spasiat1 = spasiat1+" ";
            }
            spasiat1 = spasiat1+at1;

            itungspasi = (total_logo - lengthat2) /2;
            String spasiat2= "";
            for (int a=0;a<itungspasi;a++){
                spasiat2 = spasiat2+" ";
            }
            spasiat2 = spasiat2+at2;

            strAddress = spasiat1 + "\n" + spasiat2;
            alamatToko = strAddress;
        }
        else{
            itungspasi = (total_logo - lengthat) /2;
            String spasiat1= "";
            for (int a=0;a<itungspasi;a++){
                spasiat1 = spasiat1+" ";
            }
            spasiat1 = spasiat1+alamatToko;
            alamatToko = spasiat1;
        }


        long timeStamp = System.currentTimeMillis();

        // The date label and its padding leave room for the 14-character dd.MM.yy HH:mm date; when
        // parsing failed, the date is empty and the line ends in blanks.
        content = "\n"+
                "          SENTRA BAYAR NUSANTARA          \n"+
                namaToko+"\n"+
                alamatToko+"\n" +
                "==========================================\n" +
                "Tanggal :                   "+transactionDateText +"\n\n" +
                "     STRUK PEMBAYARAN TAGIHAN THREE\n";

        content += "\n";

        content += "No Pelanggan   : "+customerNumber+"\n";
        content += "Nama Pelanggan : "+customerName+"\n";
        content += "Periode        : "+billingPeriod+"\n";
        content += "Tagihan        : Rp. "+nominalTagihan+"\n";
        content += "Penalti        : Rp.  \n";
        content += "Admin Bank     : Rp. "+adminFee+"\n";
        content += "Total Bayar    : Rp. "+totalBayar+"\n\n";
        content += "             SIMPAN RESI INI\n" +
                "     SEBAGAI BUKTI TRANSAKSI YANG SAH\n";
        content += statusLine + "\n\n";

        // The finished text is turned into bytes by TextCipher.encrypt with fixed arguments. The
        // copy spans the whole array, so build gets offset 0 and the full length, and the result
        // goes to the printer in a single print call.
        byte[] txt = TextCipher.encrypt(content, (byte) 1, (byte) 48, (byte) 26, (byte) 0x00);
        byte[] arrayOfByte = new byte[txt.length];
        System.arraycopy(txt, 0, arrayOfByte, 0, txt.length);
        byte[] command = PrinterCommandBuilder.build((byte) 68, arrayOfByte, 0, arrayOfByte.length);
        sendToPrinter(command);
    }
    /**
     * Builds the detailed receipt: the same centered header as printReceiptSimple, then labeled
     * rows, an optional reference row, the total written out in words, and a validity statement in
     * the operator's name.
     */
    private void printReceiptFull(){
        // Padded as local copies, so the fields stay as given for a later print.
        String namaToko = this.namaToko, alamatToko = this.alamatToko;
        String content;
        // As in printReceiptSimple, the field is rebuilt from the raw statuses, so a second print
        // is not padded twice.
        statusLine = "STATUS TRANSAKSI : " + transactionStatus + " (" +inquiryTransactionStatus+")";
        int lengthtk = namaToko.length();
        int lengthat = alamatToko.length();
        int total_logo = 42;
        int lengthstatus = statusLine.length();
        int itungspasi = (total_logo - lengthstatus) /2;
        String spasistatus = "";
        String at1="";
        String at2="";
        String strAddress="";
        for (int a=0;a<itungspasi;a++){
            spasistatus = spasistatus+" ";
        }
        statusLine = spasistatus + statusLine;

        //Nama Toko
        itungspasi = (total_logo - lengthtk) /2;
        String spasitk2= "";
        for (int a=0;a<itungspasi;a++){
            spasitk2 = spasitk2+" ";
        }

        // Same centering as printReceiptSimple.
        namaToko = spasitk2+namaToko;

        //Alamat TOKO
        if (alamatToko.length() > 42){
            at1 = alamatToko.substring(0,42);
            at2 = alamatToko.substring(42,lengthat);
            int lengthat1 = at1.length();
            int lengthat2 = at2.length();
            itungspasi = (total_logo - lengthat1) /2;
            String spasiat1= "";
            for (int a=0;a<itungspasi;a++){
                spasiat1 = spasiat1+" ";
            }
            spasiat1 = spasiat1+at1;

            itungspasi = (total_logo - lengthat2) /2;
            String spasiat2= "";
            for (int a=0;a<itungspasi;a++){
                spasiat2 = spasiat2+" ";
            }
            spasiat2 = spasiat2+at2;

            strAddress = spasiat1 + "\n" + spasiat2;
            alamatToko = strAddress;
        }
        else{
            itungspasi = (total_logo - lengthat) /2;
            String spasiat1= "";
            for (int a=0;a<itungspasi;a++){
                spasiat1 = spasiat1+" ";
            }
            spasiat1 = spasiat1+alamatToko;
            alamatToko = spasiat1;
        }


        long timeStamp = System.currentTimeMillis();

        // The header text matches printReceiptSimple, so a change to the header must be made in
        // both methods.
        content = "\n"+
                "          SENTRA BAYAR NUSANTARA          \n"+
                namaToko+"\n"+
                alamatToko+"\n" +
                "==========================================\n" +
                "Tanggal :                   "+transactionDateText +"\n\n" +
                "     STRUK PEMBAYARAN TAGIHAN THREE\n";

        StringBuilder builderContent = new StringBuilder();
        builderContent.append(content).append("\n");
        builderContent.append("TANGGAL         : " + tanggalFormatted + "\n");
        builderContent.append("NO. RESI        : " + noResi + "\n");
        builderContent.append("NAMA OPERATOR   : " + namaOperator + "\n");
        builderContent.append("NOMOR TELEPON   : " + customerNumber + "\n");
        builderContent.append("NAMA            : " + customerName + "\n");
        // The reference row appears only when the value is non-empty and is neither the literal
        // "NULL" nor "-".
        if(!referenceNumber.equals("NULL") && !referenceNumber.equals("-") && referenceNumber.length() > 0){
            builderContent.append("NO. REF         : " + referenceNumber + "\n");
        }
        builderContent.append("JUMLAH TAGIHAN  : Rp. " + nominalTagihan + "\n");
        builderContent.append("ADMIN           : Rp. " + adminFee + "\n");
        builderContent.append("TOTAL TAGIHAN   : Rp. " + totalBayar + "\n\n");
        builderContent.append("TERBILANG       :").append("\n");
        // Commas are stripped before parsing, so "150,000" becomes 150000, whose words are
        // followed by " RUPIAH". totalBayar must therefore be digits with optional comma grouping
        // that fit in an int; Integer.parseInt rejects dots or other separators.
        builderContent.append(NumberToWords.toWords(Integer.parseInt(totalBayar.replaceAll(",", ""))) + " RUPIAH\n\n");
        builderContent.append(namaOperator + " MENYATAKAN STRUK INI" + "\n");
        builderContent.append("SEBAGAI BUKTI PEMBAYARAN YANG SAH" + "\n");

        builderContent.append(statusLine + "\n\n");

        byte[] txt = TextCipher.encrypt(builderContent.toString(), (byte) 1, (byte) 48, (byte) 26, (byte) 0x00);
        byte[] arrayOfByte = new byte[txt.length];
        System.arraycopy(txt, 0, arrayOfByte, 0, txt.length);
        byte[] command = PrinterCommandBuilder.build((byte) 68, arrayOfByte, 0, arrayOfByte.length);
        sendToPrinter(command);
    }
    /**
     * On success the Activity closes, and onPause then drops the connection. On PrinterException
     * the screen stays open with the connection unchanged, so the user can press print again.
     */
    private void sendToPrinter(byte[] command){
        try {
            printer.print(command);
            finish();
        } catch (PrinterException e){
            e.printStackTrace();
            showToast("Failed to print");
        }
    }
    /**
     * Called from the PrinterListener. The print button is enabled only while connected. The
     * spinner is locked so its selection keeps pointing at the connected device, which
     * connectSelectedPrinter then disconnects on the next press.
     */
    private void onPrinterConnected() {
        showToast("Connected");
        btnConnect.setText("Disconnect");
        btnPrintStruk.setEnabled(true);
        deviceSpinner.setEnabled(false);

    }

    /**
     * The device list and Connect button are hidden until ACTION_STATE_CHANGED reports STATE_ON;
     * only the enable button stays visible.
     */
    private void onBluetoothDisabled() {
        showToast("Bluetooth disabled");

        btnEnable.setVisibility(View.VISIBLE);
        btnConnect.setVisibility(View.GONE);
        deviceSpinner.setVisibility(View.GONE);
    }

    /**
     * Reverses onPrinterConnected, so a new device can be chosen and printing is blocked until the
     * next connection.
     */
    private void onPrinterDisconnected() {

        showToast("Disconnected");

        btnConnect.setText("Connect");
        btnPrintStruk.setEnabled(false);
        deviceSpinner.setEnabled(true);
    }

    private void onBluetoothEnabled() {
        showToast("Bluetooth enabled");

        btnEnable.setVisibility(View.GONE);
        btnConnect.setVisibility(View.VISIBLE);
        deviceSpinner.setVisibility(View.VISIBLE);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.tagihan_listrik_printer_inquiry);

        // Both helpers stay open for the Activity's lifetime and are closed in onDestroy.
        databaseHelper = new DatabaseHelper(this);
        serviceHelper = new DataSyncHelper(this);
        serviceHelper.open();
        database = databaseHelper.getReadableDatabase();

        namaToko = getIntent().getStringExtra("nama_toko");
        alamatToko = getIntent().getStringExtra("alamat_toko");
        transactionStatus = getIntent().getStringExtra("status_transaksi");
        inquiryTransactionStatus = getIntent().getStringExtra("inquiry_transactionstatus");
        inquiryTransactionTime = getIntent().getStringExtra("inquiry_transactiontime");
        inquiryExpired = getIntent().getStringExtra("inquiry_expired");

        // Amounts arrive already formatted for display; only totalBayar is parsed again, in
        // printReceiptFull.
        nominalTagihan = getIntent().getStringExtra("listrik_pasca_nominal");
        adminFee = getIntent().getStringExtra("listrik_pasca_adminfee");
        totalBayar = getIntent().getStringExtra("new_total_bayar");
        customerName = getIntent().getStringExtra("listrik_pasca_accname");
        billingPeriod = getIntent().getStringExtra("listrik_pasca_billingperiod");
        customerNumber = getIntent().getStringExtra("listrik_pasca_accnumber1");
        noResi = getIntent().getStringExtra("listrik_pasca_noresi");
        namaOperator = getIntent().getStringExtra("listrik_pasca_namaoperator");
        namaBiller = getIntent().getStringExtra("listrik_pasca_namabiller");
        referenceNumber = getIntent().getStringExtra("reference_telco");

        providerName = getIntent().getStringExtra("provider_name");
        tarifDaya = getIntent().getStringExtra("tarif_daya");

        btnConnect = findViewById(R.id.btn_connect);
        btnEnable = findViewById(R.id.btn_enable);
        btnPrintStruk = findViewById(R.id.print_struk);
        deviceSpinner = findViewById(R.id.sp_device);

        //Menambahkan komponen textview
        tvIdPelanggan = findViewById(R.id.tv_id_pelanggan);
        tvNamaPelanggan = findViewById(R.id.tv_nama_pelanggan);
        tvPeriodePelanggan = findViewById(R.id.tv_periode_pelanggan);
        tvTagihanPelanggan = findViewById(R.id.tv_tagihan_pelanggan);
        tvAdminPelanggan = findViewById(R.id.tv_admin_pelanggan);
        tvTotalBayar = findViewById(R.id.tv_total_bayar);
        tvStatus = findViewById(R.id.tv_status);

        tvIdPelanggan.setText(customerNumber);
        tvNamaPelanggan.setText(customerName);
        tvPeriodePelanggan.setText(billingPeriod);
        tvTagihanPelanggan.setText("Rp. "+nominalTagihan);
        tvAdminPelanggan.setText("Rp. "+ adminFee);
        tvTotalBayar.setText("Rp. "+ totalBayar);
        tvStatus.setText(transactionStatus + " (" +inquiryTransactionStatus+")");

        Log.d("tv_status",transactionStatus + " (" +inquiryTransactionStatus+")");

        // A missing extra or a value that does not fit the pattern throws inside the try, leaves
        // transactionTime null, and makes both date strings below empty.
        DateFormat sourceFormat = new SimpleDateFormat("yyMMddHHmmSS");
        Date transactionTime = null;
        try {
            transactionTime = sourceFormat.parse(inquiryTransactionTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Two renderings of one time: the short one for the receipt header and the longer one for
        // the TANGGAL row of the full receipt.
        transactionDateText = transactionTime != null ? new SimpleDateFormat("dd.MM.yy HH:mm").format(transactionTime) : "";
        Log.d("WKTTRANSAKSI",transactionDateText);

        tanggalFormatted= transactionTime != null ? new SimpleDateFormat("dd-MM-yyyy HH:mm:SS").format(transactionTime) : "";

        // Tints the print button's background by multiplying it with a fixed ARGB colour.
        btnPrintStruk.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        //cek apakah bluetooth tersedia atau tidak
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // With no adapter, only the UI is disabled. The dialogs, the printer and the button
        // listeners are never created, but the receiver and initPrinter below still run, and
        // initPrinter stops at the empty-list toast.
        if (bluetoothAdapter == null) disableBluetoothUi();
        else {
            // When Bluetooth is off, the spinner stays empty until the receiver fills it on
            // STATE_ON.
            if (!bluetoothAdapter.isEnabled()) onBluetoothDisabled();
            else {
                onBluetoothEnabled();
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                if (devices != null) {
                    foundDevices.addAll(devices);
                    updateDeviceList();
                }
            }

            // The scan dialog cannot be dismissed by Back, so Cancel is the only way out.
            // Cancelling discovery also makes the receiver dismiss it on
            // ACTION_DISCOVERY_FINISHED.
            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    bluetoothAdapter.cancelDiscovery();
                }
            });

            connectDialog = new ProgressDialog(this);
            connectDialog.setMessage("Connecting...");
            connectDialog.setCancelable(false);

            // The listener ties the connect dialog to each connection attempt and calls the same
            // UI switches used by connectSelectedPrinter.
            printer = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnectionFailed(String message) {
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

            btnEnable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The result is not read here; Bluetooth turning on is seen by the receiver's
                    // STATE_ON branch.
                    startActivityForResult(enableBluetoothIntent, REQUEST_BLUETOOTH_ENABLE);
                }
            });

            btnConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    connectSelectedPrinter();
                }
            });

            btnPrintStruk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the biller "jatis" gets the short layout; every other biller gets the
                    // full one.
                    if(namaBiller.equals("jatis")){
                        printReceiptSimple();
                    }else{
                        printReceiptFull();
                    }

                }
            });

        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

            registerReceiver(bluetoothReceiver, filter);
        }catch(Exception e){
            e.printStackTrace();
        }

        // Runs last, because it needs the spinner filled with bonded devices and the printer
        // created above.
        initPrinter();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The receiver is removed before the helpers close, so no Bluetooth callback runs against
        // a closed screen.
        unregisterReceiver(bluetoothReceiver);
        serviceHelper.close();
        databaseHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Discovery starts only when there is an adapter; the receiver then clears the list and
        // shows the scan dialog.
        if (id == R.id.action_scan && bluetoothAdapter != null) {
            // Found devices arrive through ACTION_FOUND, and the spinner is refreshed on each
            // one.
            bluetoothAdapter.startDiscovery();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
            // Leaving the screen stops any scan and drops the printer connection; returning needs
            // Connect again, since initPrinter runs only in onCreate. printer is null when there
            // is no adapter, hence the check.
            if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) bluetoothAdapter.cancelDiscovery();
            if (printer != null) {
                try {
                    printer.disconnect();
                } catch (PrinterException e) {
                    e.printStackTrace();
                }
            }
            super.onPause();
    }
}
