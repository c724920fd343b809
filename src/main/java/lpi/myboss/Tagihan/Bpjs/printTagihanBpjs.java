/*
 * Shows a BPJS bill inquiry passed in through Intent extras, lets the user pick, pair and connect
 * a Bluetooth printer, and prints one of three receipt layouts. onCreate reads the extras into
 * fields, fills the summary views, derives three date strings, sets up the Bluetooth UI and a
 * broadcast receiver, and last tries to connect to a printer name stored in merchant settings. The
 * devices list is shared by the receiver, the spinner and both connect methods, and its positions
 * must stay equal to the spinner positions. The print button is enabled by onConnected and
 * disabled by onDisconnected. A successful print closes the activity, and pausing it cancels
 * discovery and disconnects the printer.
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

import fd.PrinterException;
import command.PrinterCommandBuilder;
import app.util.TextCipher;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import lpi.myboss.R;
import app.util2.MerchantHelper;

/**
 * Every bill field is set once in onCreate and only read afterwards by the print methods, so a
 * receipt can be printed again without reloading the extras.
 */
public class printTagihanBpjs extends Activity {

    /**
     * Null when the device has no Bluetooth; in that case onCreate skips the dialogs, the printer
     * object and the button listeners, so bluetoothPrinter stays null.
     */
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothPrinter bluetoothPrinter;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy; it keeps the devices list,
     * the spinner and the visible buttons in step with adapter and bond events.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String event = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(event)) {
                // ERROR is the default for a missing extra and matches neither case, so such an
                // intent changes nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state) {
                    case BluetoothAdapter.STATE_ON: {
                        onBluetoothEnabled();
                        // As in onCreate, the bonded devices are listed once Bluetooth is on.
                        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                        if (bondedDevices != null) {
                            devices = new ArrayList<BluetoothDevice>(bondedDevices);
                            fillDeviceSpinner();
                        }
                        break;
                    }
                    case BluetoothAdapter.STATE_OFF: {
                        onBluetoothDisabled();
                        break;
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(event)) {
                // A new scan drops every listed device, including the bonded ones added in
                // onCreate. fillDeviceSpinner rebuilds the spinner at once.
                devices = new ArrayList<>();
                fillDeviceSpinner();
                // The dialog is shown here, on the broadcast, rather than where discovery is
                // started, so a scan started from anywhere also shows it.
                scanDialog.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(event)) {
                scanDialog.dismiss();
                fillDeviceSpinner();
            } else if (BluetoothDevice.ACTION_FOUND.equals(event)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Appended at the end, so after fillDeviceSpinner spinner position i still names
                // devices.get(i).
                devices.add(device);
                fillDeviceSpinner();
                showToast("Found device " + device.getName());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(event)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                // This completes pairing started by pairDevice: only a finished bond triggers a
                // connect, and only when no connection is open, using whichever device the spinner
                // has selected at that moment.
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired");
                    if (!bluetoothPrinter.isConnected()) {
                        connectSelectedDevice();
                    }
                }
            }
        }
    };

    private Spinner spinnerDevice;
    private Button btnConnect;
    private Button btnEnable;
    private Button btnPrint;

    /**
     * Both dialogs are created only when a Bluetooth adapter exists; scanDialog is shown and
     * dismissed by the discovery broadcasts, connectDialog by the printer listener.
     */
    private ProgressDialog scanDialog;
    private ProgressDialog connectDialog;

    /**
     * Source list for the spinner. fillDeviceSpinner builds the names from it in order, and both
     * connect methods turn a spinner position back into a device by indexing this list, so it must
     * only change together with a fillDeviceSpinner call.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();

    String noHandphone;

    /**
     * Derived from transactionTime in onCreate; each is an empty string when that time cannot be
     * parsed.
     */
    String tanggal;
    String tanggalLengkap;
    String tanggalStruk;

    String namaPeserta;
    String periode;
    String nomorPeserta;

    String namaBiller;

    String noResi;
    String noReferensiBpjs;
    String noReferensi;
    String noVaKeluarga;
    String noVaKepala;
    String jumlahAnggota;
    String biayaAdmin;
    String billingNominal;
    /**
     * Preformatted receipt body with lines separated by '|'; "-" or null makes the print button
     * choose the field-based layout instead.
     */
    String receiptText;

    TextView tvIdPelanggan;
    TextView tvNamaPelanggan;
    TextView tvPeriodePelanggan;
    TextView tvTagihanPelanggan;
    TextView tvAdminPelanggan;
    TextView tvTotalBayar;
    TextView tvStatus;

    String namaToko;
    String printerName;

    String alamatToko;

    String transactionTime;
    String inquiryExpired;
    String jumlahTagihan;
    String adminFee;
    String totalBayar;


    /**
     * Opened in onCreate and closed in onDestroy together with sessionManager.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    private DataSyncHelper sessionManager;

    /**
     * Reached from the printer listener and directly after a disconnect in the connect methods; it
     * puts the screen back into device-choosing mode.
     */
    private void onDisconnected() {
        showToast("Disconnected");
        btnConnect.setText("Connect");
        btnPrint.setEnabled(false);
        spinnerDevice.setEnabled(true);
    }

    private void onBluetoothEnabled() {
        showToast("Bluetooth enabled");
        btnEnable.setVisibility(View.GONE);
        btnConnect.setVisibility(View.VISIBLE);
        spinnerDevice.setVisibility(View.VISIBLE);
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Disables the controls because onCreate attaches no listeners to them when there is no
     * adapter.
     */
    private void showUnsupported() {
        showToast("Bluetooth is unsupported by this device");

        btnConnect.setEnabled(false);
        btnPrint.setEnabled(false);
        spinnerDevice.setEnabled(false);
    }

    /**
     * Rebuilds a new adapter on every call, so the selection always returns to position 0 and any
     * earlier choice is lost; on an empty list the spinner simply shows nothing.
     */
    private void fillDeviceSpinner() {
        ArrayAdapter<String> deviceArrayAdapter = new ArrayAdapter<>(this,
                R.layout.simple_spinner_item, toDeviceNameArray(devices));
        deviceArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerDevice.setAdapter(deviceArrayAdapter);
        spinnerDevice.setSelection(0);
    }

    /**
     * Looks up the stored printer name among the spinner items, ignoring case, so a stored "rpp02"
     * matches a listed "RPP02". The match is on the displayed text, which is the address for
     * devices without a name.
     */
    private void connectPrinterByName(String printerDevName) {

        if(devices == null || devices.size() == 0) {
            showToast("Tidak ada bluetooth printer");
        }
        else {
            Log.d("Printer_jml_p", String.valueOf(spinnerDevice.getCount()));

            // The spinner count equals devices.size(), so index i is valid for devices.get(i).
            for (int i = 0; i < spinnerDevice.getCount(); i++) {
                if (spinnerDevice.getItemAtPosition(i).toString().equalsIgnoreCase(printerDevName)) {
                    BluetoothDevice device = devices.get(i);
                    spinnerDevice.setSelection(i);//set selected spinner
                    try {
                        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                            // Start pairing
                            pairDevice(device);
                        }
                    } catch (Exception ex){
                        showToast("Failed to pair device");
                        return;
                    }

                    try{
                        // Pairing is started but not awaited; if the bond is not ready yet, the
                        // BOND_BONDED broadcast calls connectSelectedDevice later, using the
                        // selection set just above.
                        if (!bluetoothPrinter.isConnected()) {
                            bluetoothPrinter.connect(device);
                        } else {
                            // Start disconnect
                            bluetoothPrinter.disconnect();
                            onDisconnected();
                        }
                    }catch (PrinterException ex){
                        ex.printStackTrace();
                    }
                    // only the first matching printer is used
                    return;
                }else{
                    // A match returns early, so this toast appears once, only when even the last
                    // item differs from the stored name.
                    if (i == spinnerDevice.getCount()-1){
                        showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                    }
                }
            }

        }


    }

    /**
     * Acts as a toggle for the Connect button: it connects the selected device when no connection
     * is open and disconnects otherwise. An unbonded device is first sent to pairing; if starting
     * that throws, the method stops without connecting.
     */
    private void connectSelectedDevice() {
        if(devices == null || devices.size() == 0)
            return;

        // The early return above guarantees at least one device, and the spinner was filled from
        // the same list, so the selected position indexes it.
        BluetoothDevice device = devices.get(spinnerDevice.getSelectedItemPosition());
        try {
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                // Start pairing
                pairDevice(device);
            }
        } catch (Exception ex){
            showToast("Failed to pair device");
            return;
        }

        try{
            if (!bluetoothPrinter.isConnected()) {
                bluetoothPrinter.connect(device);
            } else {
                // Start disconnect
                bluetoothPrinter.disconnect();
                onDisconnected();
            }
        }catch (PrinterException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Starts bonding by calling BluetoothDevice.createBond through reflection. Any failure is
     * logged and rethrown, so the caller shows its toast and skips the connect step.
     */
    private void pairDevice(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {

        try {
            Method m = Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond");
            m.invoke(device);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Returns one name per device in list order, and an empty array for a null list. A device
     * without a cached name is listed by its address.
     */
    private String[] toDeviceNameArray(ArrayList<BluetoothDevice> devices) {
        String[] names = new String[0];
        if(devices == null) {
            return names;
        }

        String[] items = new String[devices.size()];
        for(int i = 0; i < items.length; i++) {
            items[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }

        return items;
    }

    /**
     * Reads the printer name stored under "printer"; the value "TEST" means no automatic
     * connection, any other value is looked up by connectPrinterByName.
     */
    private void loadPrinterSetting(){
        printerName = "TEST";
        printerName = MerchantHelper.getDatabaseString(this, "printer");

        if (printerName.equals("TEST")){
            Log.d("NMPRINT", "TEST "+printerName) ;
        }else{
            connectPrinterByName(printerName);
            Log.d("NMPRINT", printerName) ;
        }


    }

    /**
     * Receipt layout used for the default biller: it lists the two VA numbers, the member count
     * and the amounts with "Rp." prefixes, dated with tanggalLengkap.
     */
    private void printJatisReceipt() {
        // Padded as local copies, so the fields stay as given for a later print.
        String namaToko = this.namaToko, alamatToko = this.alamatToko;

        // Lines are 42 characters wide and centring adds (42 - length) / 2 leading spaces, rounded
        // down. For example a 14-character name gets (42 - 14) / 2 = 14 spaces. A name longer than
        // 42 gives a negative count, the loop runs zero times and the name is printed unpadded.
        int panjangBarisStrukBaru = 42;
        int panjangtext1 = namaToko.length();
        int panjangtext2 = alamatToko.length();
        int space1, space2;
        String ketNamaToko="";

        space1 = (panjangBarisStrukBaru - panjangtext1 ) / 2;

        //NAMA TOKO
        String spasi="";
        for (int i=0;i<space1;i++){
            ketNamaToko=ketNamaToko+" ";
        }
        namaToko=(ketNamaToko+namaToko);

        //ALAMAT TOKO
        if (alamatToko.length()>panjangBarisStrukBaru){

            String alamat1=alamatToko.substring( 0, panjangBarisStrukBaru); //baris 1
            String alamat2=alamatToko.substring(panjangBarisStrukBaru, panjangtext2); //baris 2

            String spasi1="";
            String spasi2="";

            int panjang_alamat1 =  alamat1.length();
            int panjang_alamat2 =  alamat2.length();

            int spasi_indent1 = (panjangBarisStrukBaru-panjang_alamat1)/2;
            int spasi_indent2 = (panjangBarisStrukBaru-panjang_alamat2)/2;

            for (int i=0;i<spasi_indent1;i++){
                spasi1=spasi1+" ";
            }

            alamat1 = spasi1+alamat1;

            for (int i=0;i<spasi_indent2;i++){
                spasi2=spasi2+" ";
            }

            alamat2 = spasi2+alamat2;

            alamatToko = alamat1+"\n"+alamat2;

        }else{
            space2 = (panjangBarisStrukBaru - panjangtext2 ) / 2;
            for (int i=0;i<space2;i++){
                spasi=spasi+" ";
            }
            alamatToko=(spasi+alamatToko);
        }

        System.currentTimeMillis();
        String transaksi;

        // Header shared by all three layouts: fixed company line, centred store name and address,
        // a 42-character rule and the short date.
        transaksi =  "\n\n          SAMPLE PAYMENT COMPANY          \n"+
                namaToko+"\n"+
                alamatToko+"\n"+
                "==========================================\n"+
                "Tanggal :                   "+tanggal+"\n"+
                "\n"+
                "          INQUIRY TAGIHAN IURAN"+"\n"+
                "              BPJS KESEHATAN\n";

        transaksi += "\n";

        transaksi += "Tanggal                : "+ tanggalLengkap+"\n";
        transaksi += "No. VA Keluarga        : "+noVaKeluarga+"\n";
        transaksi += "No. VA Kepala Keluarga : "+noVaKepala+"\n";
        transaksi += "Nama Peserta           : "+namaPeserta+"\n";
        transaksi += "Jml Angg Keluarga      : "+jumlahAnggota+"\n";
        transaksi += "Periode                : "+periode+"\n";
        transaksi += "Jumlah Tagihan         : Rp. "+jumlahTagihan+"\n";
        transaksi += "Biaya Admin            : Rp. "+adminFee+"\n";
        transaksi += "Total Bayar            : Rp. "+totalBayar+"\n";
        transaksi += "Status                 : Belum Dibayar\n";

        transaksi += "\n";

        transaksi += "     Nilai tagihan ini dapat berubah\n"+
                                        " sewaktu-waktu sesuai kebijakan provider\n";

        // The finished text goes through TextCipher.encrypt with four fixed byte arguments, and
        // the result is copied and wrapped by PrinterCommandBuilder.build with a fixed command
        // byte over its full length. The same sequence appears in all three print methods.
        byte[] isoTransaksi = TextCipher.encrypt(transaksi, (byte) 0x01,(byte)0x30, (byte)0x1A, (byte) 0x00);
        byte[] receipt = PrinterCommandBuilder.build(
                (byte) 0x44,
                getArray(isoTransaksi
                ), 0, isoTransaksi.length);

        sendToPrinter(receipt);
    }

    /**
     * Field-based layout for any other biller without a receipt text: it uses tanggalStruk and
     * prints the receipt number, member number, reference and amounts without the "Rp." prefix.
     */
    private void printStrukInquiry() {
        // Padded as local copies, so the fields stay as given for a later print.
        String namaToko = this.namaToko, alamatToko = this.alamatToko;

        int panjangBarisStrukBaru = 42;
        int panjangtext1 = namaToko.length();
        int panjangtext2 = alamatToko.length();
        int space1, space2;
        String ketNamaToko="";

        space1 = (panjangBarisStrukBaru - panjangtext1 ) / 2;

        //NAMA TOKO
        String spasi="";
        for (int i=0;i<space1;i++){
            ketNamaToko=ketNamaToko+" ";
        }
        namaToko=(ketNamaToko+namaToko);

        //ALAMAT TOKO
        if (alamatToko.length()>panjangBarisStrukBaru){

            String alamat1=alamatToko.substring( 0, panjangBarisStrukBaru); //baris 1
            String alamat2=alamatToko.substring(panjangBarisStrukBaru, panjangtext2); //baris 2

            String spasi1="";
            String spasi2="";

            int panjang_alamat1 =  alamat1.length();
            int panjang_alamat2 =  alamat2.length();

            int spasi_indent1 = (panjangBarisStrukBaru-panjang_alamat1)/2;
            int spasi_indent2 = (panjangBarisStrukBaru-panjang_alamat2)/2;

            for (int i=0;i<spasi_indent1;i++){
                spasi1=spasi1+" ";
            }

            alamat1 = spasi1+alamat1;

            for (int i=0;i<spasi_indent2;i++){
                spasi2=spasi2+" ";
            }

            alamat2 = spasi2+alamat2;

            alamatToko = alamat1+"\n"+alamat2;

        }else{
            space2 = (panjangBarisStrukBaru - panjangtext2 ) / 2;
            for (int i=0;i<space2;i++){
                spasi=spasi+" ";
            }
            alamatToko=(spasi+alamatToko);
        }

        System.currentTimeMillis();
        String transaksi;

        transaksi =  "\n\n          SAMPLE PAYMENT COMPANY          \n"+
                namaToko+"\n"+
                alamatToko+"\n"+
                "==========================================\n"+
                "Tanggal :                   "+tanggal+"\n"+
                "\n"+
                "STRUK INQUIRY"+"\n"+
                "ASURANSI BPJS KESEHATAN\n";

        transaksi += "\n";

        transaksi += "TANGGAL         : "+ tanggalStruk+"\n";
        transaksi += "NO RESI         : "+noResi+"\n";
        transaksi += "NO PESERTA BPJS : "+nomorPeserta+"\n";
        transaksi += "NAMA PESERTA    : "+namaPeserta+"\n";
        transaksi += "JML PESERTA     : "+jumlahAnggota+"\n";
        try {
            // The phone line is printed only for a number longer than five characters; null or a
            // shorter value leaves the line out.
            if(noHandphone != null && noHandphone.length() > 5){
                transaksi += "NO HANDPHONE    : "+noHandphone+"\n";
            }
        }catch (Exception e){
            Log.d("PRINT","no hp null");
        }

        transaksi += "NO REFERENSI    : "+noReferensi+"\n";
        transaksi += "JUMLAH PREMI    : "+periode+"\n";
        transaksi += "JUMLAH TAGIHAN  : "+jumlahTagihan+"\n";
        transaksi += "BIAYA ADMIN     : "+adminFee+"\n";
        transaksi += "TOTAL BAYAR     : "+totalBayar+"\n";
        transaksi += "STATUS          : Belum Dibayar\n";


        transaksi += "\n";

        transaksi += "NILAI TAGIHAN INI DAPAT BERUBAH\n"+
                "SESUAI KEBIJAKAN PROVIDER\n";

        transaksi += "\n";

        byte[] isoTransaksi = TextCipher.encrypt(transaksi, (byte) 0x01,(byte)0x30, (byte)0x1A, (byte) 0x00);
        byte[] receipt = PrinterCommandBuilder.build(
                (byte) 0x44,
                getArray(isoTransaksi
                ), 0, isoTransaksi.length);

        sendToPrinter(receipt);
    }

    /**
     * Layout for a biller that sent its own receipt text: the header is built as in the other
     * layouts, and the body is the text from the extras plus a fixed status line and notice.
     */
    private void printRawReceipt() {
        // Padded as local copies, so the fields stay as given for a later print.
        String namaToko = this.namaToko, alamatToko = this.alamatToko;

        int panjangBarisStrukBaru = 42;
        int panjangtext1 = namaToko.length();
        int panjangtext2 = alamatToko.length();
        int space1, space2;
        String ketNamaToko="";

        space1 = (panjangBarisStrukBaru - panjangtext1 ) / 2;

        //NAMA TOKO
        String spasi="";
        for (int i=0;i<space1;i++){
            ketNamaToko=ketNamaToko+" ";
        }
        namaToko=(ketNamaToko+namaToko);

        //ALAMAT TOKO
        if (alamatToko.length()>panjangBarisStrukBaru){

            String alamat1=alamatToko.substring( 0, panjangBarisStrukBaru); //baris 1
            String alamat2=alamatToko.substring(panjangBarisStrukBaru, panjangtext2); //baris 2

            String spasi1="";
            String spasi2="";

            int panjang_alamat1 =  alamat1.length();
            int panjang_alamat2 =  alamat2.length();

            int spasi_indent1 = (panjangBarisStrukBaru-panjang_alamat1)/2;
            int spasi_indent2 = (panjangBarisStrukBaru-panjang_alamat2)/2;

            for (int i=0;i<spasi_indent1;i++){
                spasi1=spasi1+" ";
            }

            alamat1 = spasi1+alamat1;

            for (int i=0;i<spasi_indent2;i++){
                spasi2=spasi2+" ";
            }

            alamat2 = spasi2+alamat2;

            alamatToko = alamat1+"\n"+alamat2;

        }else{
            space2 = (panjangBarisStrukBaru - panjangtext2 ) / 2;
            for (int i=0;i<space2;i++){
                spasi=spasi+" ";
            }
            alamatToko=(spasi+alamatToko);
        }

        System.currentTimeMillis();
        String transaksi;

        transaksi =  "\n\n          SAMPLE PAYMENT COMPANY          \n"+
                namaToko+"\n"+
                alamatToko+"\n"+
                "==========================================\n"+
                "Tanggal :                   "+tanggal+"\n"+
                "\n"+
                "STRUK INQUIRY"+"\n"+
                "ASURANSI BPJS KESEHATAN\n";

        transaksi += "\n";

        // receipt lines arrive separated by '|'
        transaksi +=  receiptText.replace("|","\n")+"\n"+
        "STATUS          : Belum Dibayar\n";


        transaksi += "\n";

        transaksi += "NILAI TAGIHAN INI DAPAT BERUBAH\n"+
                "SESUAI KEBIJAKAN PROVIDER\n";

        transaksi += "\n";

        byte[] isoTransaksi = TextCipher.encrypt(transaksi, (byte) 0x01,(byte)0x30, (byte)0x1A, (byte) 0x00);
        byte[] receipt = PrinterCommandBuilder.build(
                (byte) 0x44,
                getArray(isoTransaksi
                ), 0, isoTransaksi.length);

        sendToPrinter(receipt);
    }

    /**
     * Returns a new array of the same length holding the same bytes, so
     * PrinterCommandBuilder.build receives a copy and not the array returned by encrypt.
     */
    private  byte[] getArray(byte[] input) {
        int length=input.length;
        byte[] result = new byte[length];
        System.arraycopy(input, 0, result, 0, input.length);

        return result;
    }

    /**
     * On success the activity finishes, so each screen prints one receipt; on a PrinterException
     * it stays open with a toast so the user can try again.
     */
    private void sendToPrinter(byte[] data) {
        try {
            bluetoothPrinter.print(data);
            finish();
        } catch (PrinterException ex) {
            ex.printStackTrace();
            showToast("Failed to print");
        }
    }

    /**
     * Called through the printer listener once a connection is made; it is the point where
     * printing becomes possible.
     */
    private void onConnected() {
        showToast("Connected");
        btnConnect.setText("Disconnect");
        btnPrint.setEnabled(true);
        spinnerDevice.setEnabled(false);
    }

    /**
     * Leaves only the enable button visible; the bonded devices are listed later by the receiver's
     * STATE_ON branch.
     */
    private void onBluetoothDisabled() {
        showToast("Bluetooth disabled");

        btnEnable.setVisibility(View.VISIBLE);
        btnConnect.setVisibility(View.GONE);
        spinnerDevice.setVisibility(View.GONE);
    }

    /**
     * The order matters: the extras and views are read first, then the dates, then the Bluetooth
     * objects and the receiver, and loadPrinterSetting runs last because it needs the devices
     * list, the spinner and bluetoothPrinter in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.tagihan_listrik_printer_inquiry);

        dbHelper = new DatabaseHelper(this);
        sessionManager = new DataSyncHelper(this);
        sessionManager.open();
        database = dbHelper.getReadableDatabase();

        // The store name always gets the "Jatis - " prefix before it is centred on the receipt.
        namaToko = "Jatis - "+ getIntent().getStringExtra("nama_toko");
        alamatToko = getIntent().getStringExtra("alamat_toko");

        transactionTime = getIntent().getStringExtra("inquiry_transactiontime");
        inquiryExpired = getIntent().getStringExtra("inquiry_expired");
        jumlahTagihan = getIntent().getStringExtra("listrik_pasca_nominal");
        adminFee = getIntent().getStringExtra("listrik_pasca_adminfee");
        totalBayar = getIntent().getStringExtra("new_total_bayar");

        namaPeserta = getIntent().getStringExtra("listrik_pasca_accname");
        periode = getIntent().getStringExtra("listrik_pasca_billingperiod");
        nomorPeserta = getIntent().getStringExtra("listrik_pasca_accnumber1");

        noHandphone = getIntent().getStringExtra("contactnumber");

        noReferensi = getIntent().getStringExtra("reference_bpjs");

        noVaKeluarga = getIntent().getStringExtra("va_keluarga");
        noVaKepala = getIntent().getStringExtra("va_kepala");
        jumlahAnggota = getIntent().getStringExtra("jml_angg");

        // getStringExtra returns null for a missing key, so these fallback values apply only if
        // reading itself throws; a null receiptText is handled by the print button's check.
        try {
            namaBiller = getIntent().getStringExtra("namabiller");
        } catch (Exception e){
            namaBiller = "jatis";
        }

        try {
            noResi = getIntent().getStringExtra("noresi");
        } catch (Exception e){
            noResi = "-";
        }

        try {
            noReferensiBpjs = getIntent().getStringExtra("noreferensibpjs");
        } catch (Exception e){
            noReferensiBpjs = "-";
        }

        try {
            biayaAdmin = getIntent().getStringExtra("biayaadmin");
        } catch (Exception e){
            biayaAdmin = "-";
        }

        try {
            billingNominal = getIntent().getStringExtra("billingnominal");
        } catch (Exception e){
            billingNominal = "-";
        }

        try {
            receiptText = getIntent().getStringExtra("receipt");
        } catch (Exception e){
            receiptText = "-";
        }

        Log.d("RECEIPT","PRINT INQUIRY "+receiptText);

        btnConnect = (Button) findViewById(R.id.btn_connect);
        btnEnable = (Button) findViewById(R.id.btn_enable);
        btnPrint = (Button) findViewById(R.id.print_struk);
        spinnerDevice = (Spinner) findViewById(R.id.sp_device);

        tvIdPelanggan = (TextView) findViewById(R.id.tv_id_pelanggan);
        tvNamaPelanggan = (TextView) findViewById(R.id.tv_nama_pelanggan);
        tvPeriodePelanggan = (TextView) findViewById(R.id.tv_periode_pelanggan);
        tvTagihanPelanggan = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
        tvAdminPelanggan = (TextView) findViewById(R.id.tv_admin_pelanggan);
        tvTotalBayar = (TextView) findViewById(R.id.tv_total_bayar);
        tvStatus = (TextView) findViewById(R.id.tv_status);

        // The summary shows the same values the receipt prints, with the status fixed to INQUIRY.
        tvIdPelanggan.setText(nomorPeserta);
        tvNamaPelanggan.setText(namaPeserta);
        tvPeriodePelanggan.setText(periode);
        tvTagihanPelanggan.setText("Rp. "+jumlahTagihan);
        tvAdminPelanggan.setText("Rp. "+adminFee);
        tvTotalBayar.setText("Rp. "+totalBayar);
        tvStatus.setText("INQUIRY");

        SimpleDateFormat parseTime = new SimpleDateFormat("yyMMddHHmmSS");

        // A transactionTime that does not parse leaves the three dates below blank.
        Date tanggalTransaksi = null;
        try {
            tanggalTransaksi = parseTime.parse(transactionTime);
        }catch (Exception e){
            e.printStackTrace();
        }

        // One parsed instant is formatted three ways: tanggal goes into every header,
        // tanggalLengkap into the default-biller layout and tanggalStruk into the field-based
        // inquiry layout.
        SimpleDateFormat printTanggal = new SimpleDateFormat("dd.MM.yy HH:mm");
        SimpleDateFormat printTanggalLengkap = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat printTanggalStruk = new SimpleDateFormat("dd-MM-yyyy HH:mm:SS");

        tanggal = tanggalTransaksi != null ? printTanggal.format(tanggalTransaksi) : "";
        Log.d("WKTTRANSAKSI",tanggal);

        tanggalLengkap = tanggalTransaksi != null ? printTanggalLengkap.format(tanggalTransaksi) : "";
        tanggalStruk = tanggalTransaksi != null ? printTanggalStruk.format(tanggalTransaksi) : "";

        // MULTIPLY blends the given ARGB colour with the button's background drawable to tint it.
        btnPrint.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY); // efek tombol.

        // Bluetooth device won't be null even bluetooth is disabled
        // This mean this device has bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter == null) {
            showUnsupported();
        } else {
            // With Bluetooth off nothing is listed yet; the list is filled by the receiver once
            // the adapter reports STATE_ON.
            if(!bluetoothAdapter.isEnabled()) {
                onBluetoothDisabled();
            } else {
                onBluetoothEnabled();
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                if(pairedDevices != null) {
                    devices.addAll(pairedDevices);
                    fillDeviceSpinner();
                }
            }

            // The Cancel button stops discovery; the DISCOVERY_FINISHED broadcast then refreshes
            // the spinner.
            scanDialog = new ProgressDialog(this);
            scanDialog.setMessage("Scanning...");
            scanDialog.setCancelable(false);
            scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            bluetoothAdapter.cancelDiscovery();
                        }
                    });

            connectDialog = new ProgressDialog(this);
            connectDialog.setMessage("Connecting...");
            connectDialog.setCancelable(false);

            // connectDialog is shown when connecting starts and dismissed on success, failure and
            // cancellation; connection changes are forwarded to the activity's own onConnected and
            // onDisconnected.
            bluetoothPrinter = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnectionFailed(String message) {
                    connectDialog.dismiss();
                    showToast("Gagal menyambungkan");
                }

                @Override
                public void onConnected() {
                    connectDialog.dismiss();
                    printTagihanBpjs.this.onConnected();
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
                    printTagihanBpjs.this.onDisconnected();
                }
            });

            btnEnable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the user agrees, the adapter turns on and the receiver's STATE_ON
                    // branch updates the buttons and lists the bonded devices.
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, 1000);
                }
            });

            btnConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectSelectedDevice();
                }
            });

            btnPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Chooses the layout. The default biller name uses printJatisReceipt.
                    // Otherwise receipt text "-" or none uses the field-based layout, and any
                    // other text is printed as given.
                    if (namaBiller.equals("jatis")){
                        Log.d("RECEIPT","jatis : "+receiptText);
                        printJatisReceipt();
                    }else{
                        if (receiptText == null || receiptText.equals("-")){
                            Log.d("RECEIPT","not jatis : - "+receiptText);
                            printStrukInquiry();
                        }else{
                            Log.d("RECEIPT","not jatis : !- "+receiptText);
                            printRawReceipt();
                        }
                    }
                }
            });
        }

        try {
            // Registered even when there is no adapter, so onDestroy can always unregister it.
            IntentFilter filterStateChanged = new IntentFilter();
            filterStateChanged.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filterStateChanged.addAction(BluetoothDevice.ACTION_FOUND);
            filterStateChanged.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filterStateChanged.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filterStateChanged.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

            registerReceiver(bluetoothReceiver, filterStateChanged);
        }catch (Exception e){
            e.printStackTrace();
        }

        // With no adapter the devices list is empty, so a stored printer name only leads to the
        // "no printer" toast and bluetoothPrinter is never touched.
        loadPrinterSetting();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu provides the scan action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.main_printer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases the receiver registered in onCreate and then closes both database helpers
        // opened there.
        unregisterReceiver(bluetoothReceiver);
        sessionManager.close();
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_scan && bluetoothAdapter != null) {
            // Starting discovery leads to DISCOVERY_STARTED, which empties the devices list,
            // including the bonded ones, before found devices are added again.
            bluetoothAdapter.startDiscovery();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The connection does not survive leaving the screen: discovery is cancelled and the
        // printer disconnected on every pause, and the printer listener may then reset the buttons
        // through onDisconnected.
        if(bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        if(bluetoothPrinter != null) {
            try{
                bluetoothPrinter.disconnect();
            }catch (PrinterException ex) {
                ex.printStackTrace();
            }
        }

        super.onPause();
    }
}
