/*
 * Reprints payment receipts marked (COPY) for one customer's bills on a Bluetooth printer.
 * onCreate takes the customer number and temp_time from the intent, lists paired devices and
 * registers a receiver for adapter, discovery and pairing events. It then loads the store info,
 * tries to connect to the printer named in the merchant settings, and reads the matching rows of
 * tabel_temp_bs_tagihan into parallel arrays. The print button walks those arrays, building a BPJS
 * receipt or a general bill receipt for each row and sending each as one printer command.
 * deviceList order must match the spinner items, since a spinner position is used as a list index.
 */
package lpi.myboss.Tagihan.LoketTagihan.Bayar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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
import java.util.ArrayList;
import java.util.Set;
import java.util.StringTokenizer;

import command.PrinterCommandBuilder;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import lpi.myboss.BluetoothPrinter.BluetoothPrinter;
import fd.PrinterException;
import app.util.TextCipher;
import app.util2.MerchantHelper;

public class printPembayaranBS extends Activity {

    private Button btnConnect;
    private Button btnEnable;
    private Button btnPrint;
    private ProgressDialog connectDialog;
    private BluetoothAdapter bluetoothAdapter;
    private Spinner spDevice;
    /**
     * Devices shown in the spinner, in the same order. A spinner position is used directly as an
     * index into this list, so list and spinner are always rebuilt together through
     * updateDeviceList.
     */
    private ArrayList<BluetoothDevice> deviceList = new ArrayList();
    private ProgressDialog scanDialog;
    /**
     * Keeps the screen in step with the adapter. Turning Bluetooth on or off switches the visible
     * controls, discovery rebuilds the device list, and a finished pairing triggers a connection
     * attempt. Registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Integer.MIN_VALUE is the fallback for a missing extra. The turning-on and
                // turning-off states are ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                if (state == BluetoothAdapter.STATE_ON) {
                    printPembayaranBS.this.setBluetoothEnabledState();
                    // As in onCreate, the bonded devices are listed once Bluetooth is on.
                    Set<BluetoothDevice> bondedDevices = printPembayaranBS.this.bluetoothAdapter.getBondedDevices();
                    if (bondedDevices != null) {
                        printPembayaranBS.this.deviceList = new ArrayList<BluetoothDevice>(bondedDevices);
                        printPembayaranBS.this.updateDeviceList();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    printPembayaranBS.this.setDisabledState();
                }
            } else if ("android.bluetooth.adapter.action.DISCOVERY_STARTED".equals(action)) {
                // Starting a scan replaces the device list with an empty one. The spinner is
                // rebuilt at once, and again as FOUND events append to the new list.
                printPembayaranBS.this.deviceList = new ArrayList();
                printPembayaranBS.this.updateDeviceList();
                printPembayaranBS.this.scanDialog.show();
            } else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
                printPembayaranBS.this.scanDialog.dismiss();
                printPembayaranBS.this.updateDeviceList();
            } else if ("android.bluetooth.device.action.FOUND".equals(action)) {
                // Appended to the end of the list so that its spinner position equals its list
                // index after the rebuild below.
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                printPembayaranBS.this.deviceList.add(device);
                printPembayaranBS.this.updateDeviceList();
                printPembayaranBS.this.showToast("Found device " + device.getName());
            } else if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action) && intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", Integer.MIN_VALUE) == BluetoothDevice.BOND_BONDED) {
                printPembayaranBS.this.showToast("Paired");
                // Connects the device currently selected in the spinner, not the device carried by
                // this intent.
                if (!printPembayaranBS.this.bluetoothPrinter.isConnected()) {
                    printPembayaranBS.this.connectSelectedDevice();
                }
            }

        }
    };
    private BluetoothPrinter bluetoothPrinter;
    /**
     * Set when any write in the current printAll run fails. It is reset at the start of each run
     * and checked at its end to decide whether the temp rows are deleted.
     */
    private boolean printFailed;
    /**
     * The array fields below are parallel: loadTempData sizes them all to the row count, and index
     * n of each holds a column of the n-th row. The scalar temp fields hold the row being copied.
     */
    String tempKodeTagihan[], kodeTagihanTemp;
    String tempKodeProduk[], kodeProdukTemp;
    String tempKodeLoket[], kodeLoketTemp;
    String tempKodeKlien[], kodeKlienTemp;
    String nomorPelanggan[], nomorTemp;
    String suffixPelanggan[], tempSuffix;


    String tempNomorPelanggan;
    String tempSuffixValue;

    String jenisTagihan[];
    String kodeBank[];
    String jumlahTagihan[];
    String biayaAdmin[];
    String periodeTagihan[];
    String kodeLayanan[];
    String kodeCabang[];
    String kodeRekening[];
    String tarifDaya[];
    String dataBpjs[];
    String tanggal[];
    String totalBayar[];
    String namaPelanggan[];
    String kodeRekeningTujuan[];
    String jenisPembayaran[];


    String tempJenis;

    String tempJenisTagihan, tempKodeBank, tempJumlahTagihan, tempBiayaAdmin, tempPeriode, tempKodeLayanan;
    String tempKodeCabang, tempKodeRekening, tempTarifDaya, tempDataBpjs, tempTanggal, tempTotalBayar, tempNamaPelanggan;
    String tempKodeRekeningTujuan, tempJenisPembayaran;
    String tempTime;

    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    Cursor cursor;

    /**
     * Filled by printBpjsReceipt from the semicolon-separated BPJS data. Because these are fields,
     * a row with empty BPJS data prints the values left by the previous row.
     */
    String vaKeluarga, vaKepalaKeluarga, jumlahAnggota, periodeBpjs;

    TextView tvIdPelanggan, tvNamaPelanggan, tvPeriode, tvTagihan, tvAdmin, tvTotalBayar;
    String nomorPelangganInput;
    String refNumber, tanggalTransaksi;
    private DataSyncHelper sessionManager;

    // Global Var
    String printerName,namaToko,alamatToko;

    // End Global Var

    // Local Method
    private void setDisconnectedState() {
        // Reached from the listener's onDisconnected and after a manual disconnect. It re-enables
        // the spinner so another printer can be chosen, and blocks printing until a new connection
        // is made.
        showToast("Disconnected");
        btnConnect.setText("Connect");
        btnPrint.setEnabled(false);
        spDevice.setEnabled(true);
    }

    /**
     * Shows the connect controls in place of the enable button. It does not fill the device list;
     * each caller does that itself.
     */
    private void setBluetoothEnabledState() {
        showToast("Bluetooth enabled");
        btnEnable.setVisibility(Button.GONE);
        btnConnect.setVisibility(Button.VISIBLE);
        spDevice.setVisibility(Spinner.VISIBLE);
    }

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Used when there is no default adapter. In that case onCreate also creates no
     * BluetoothPrinter and sets no button listeners.
     */
    private void showBluetoothUnsupported() {
        showToast("Bluetooth is unsupported by this device");
        btnConnect.setEnabled(false);
        btnPrint.setEnabled(false);
        spDevice.setEnabled(false);
    }

    /**
     * Builds a new adapter each time and resets the selection to the first item. During a scan,
     * each found device therefore moves the selection back to position 0.
     */
    private void updateDeviceList() {
        ArrayAdapter adapter = new ArrayAdapter(this, lpi.myboss.R.layout.simple_spinner_item, deviceNames(deviceList));
        adapter.setDropDownViewResource(lpi.myboss.R.layout.simple_spinner_dropdown_item);
        spDevice.setAdapter(adapter);
        spDevice.setSelection(0);
    }

    /**
     * Finds the spinner item whose label equals printerName, ignoring case, then pairs the device
     * if needed and connects. If a connection is already open, the same call disconnects instead.
     * Example: with items ["PrinterA", "PrinterB"] and printerName "printerb", the match is at
     * index 1 and deviceList.get(1) is used. With no match, the toast is shown only when the last
     * index is checked.
     */
    private void connectPrinter(String printerName) {
        if (deviceList == null || deviceList.size() == 0) {
            showToast("Tidak ada bluetooth printer");
            return;
        }
        Log.d("Printer_jml_p", String.valueOf(spDevice.getCount()));
        for (int i = 0; i < spDevice.getCount(); i++) {
            if (spDevice.getItemAtPosition(i).toString().equalsIgnoreCase(printerName)) {
                BluetoothDevice device = deviceList.get(i);
                spDevice.setSelection(i);

                // A pairing failure ends the whole search. createBond only starts pairing, so the
                // connect below follows straight away, and the receiver tries again on
                // BOND_BONDED.
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    try {
                        createBond(device);
                    } catch (Exception e) {
                        showToast("Failed to pair device");
                        break;
                    }
                }

                try {
                    if (!bluetoothPrinter.isConnected()) {
                        bluetoothPrinter.connect(device);
                    } else {
                        bluetoothPrinter.disconnect();
                        setDisconnectedState();
                    }
                } catch (PrinterException e) {
                    e.printStackTrace();
                }
                break;
            } else {
                if (i == spDevice.getCount() - 1) {
                    showToast("BlueTooth Printer tidak tersedia, silahkan pilih printer anda");
                }
            }
        }
    }


    /**
     * Reads every temp row for the current customer number and temp_time into the parallel arrays.
     * Columns are read by position, 4 through 24, so the table's column order must match; columns
     * 0 to 3 are not read. With no matching rows every array has length zero, and printAll then
     * prints nothing but still runs its delete.
     */
    private void loadTempData() {
        cursor = database.rawQuery(
                "SELECT * FROM tabel_temp_bs_tagihan WHERE nomor_pelanggan=? AND temp_time=?",
                new String[]{String.valueOf(nomorPelangganInput), String.valueOf(tempTime)});
        cursor.getCount();
        tempKodeTagihan=new String[cursor.getCount()];
        tempKodeProduk=new String[cursor.getCount()];
        tempKodeLoket=new String[cursor.getCount()];
        tempKodeKlien=new String[cursor.getCount()];
        nomorPelanggan=new String[cursor.getCount()];
        suffixPelanggan=new String[cursor.getCount()];
        jenisTagihan=new String[cursor.getCount()];
        kodeBank=new String[cursor.getCount()];
        jumlahTagihan=new String[cursor.getCount()];
        biayaAdmin=new String[cursor.getCount()];
        periodeTagihan=new String[cursor.getCount()];
        kodeLayanan=new String[cursor.getCount()];
        kodeCabang=new String[cursor.getCount()];
        kodeRekening=new String[cursor.getCount()];
        tarifDaya=new String[cursor.getCount()];
        dataBpjs=new String[cursor.getCount()];
        tanggal=new String[cursor.getCount()];
        totalBayar=new String[cursor.getCount()];
        namaPelanggan=new String[cursor.getCount()];
        kodeRekeningTujuan=new String[cursor.getCount()];
        jenisPembayaran=new String[cursor.getCount()];

        // Counts the rows copied so far. The bound check keeps every write inside the arrays sized
        // from getCount.
        int no = 0;
        while (cursor.moveToNext()) {
            kodeTagihanTemp = cursor.getString(4);
            kodeProdukTemp = cursor.getString(5);
            kodeLoketTemp = cursor.getString(6);
            kodeKlienTemp = cursor.getString(7);
            nomorTemp = cursor.getString(8);
            tempSuffix = cursor.getString(9);
            tempJenisTagihan = cursor.getString(10);
            tempKodeBank = cursor.getString(11);
            tempJumlahTagihan = cursor.getString(12);
            tempBiayaAdmin = cursor.getString(13);
            tempPeriode = cursor.getString(14);
            tempKodeLayanan = cursor.getString(15);
            tempKodeCabang = cursor.getString(16);
            tempKodeRekening = cursor.getString(17);
            tempTarifDaya = cursor.getString(18);
            tempDataBpjs = cursor.getString(19);
            tempTanggal = cursor.getString(20);
            tempTotalBayar = cursor.getString(21);
            tempNamaPelanggan = cursor.getString(22);
            tempKodeRekeningTujuan = cursor.getString(23);
            tempJenisPembayaran = cursor.getString(24);

            if(no < tempKodeTagihan.length){
                tempKodeTagihan[no]=kodeTagihanTemp;
                tempKodeProduk[no]=kodeProdukTemp;
                tempKodeLoket[no]=kodeLoketTemp;
                tempKodeKlien[no]=kodeKlienTemp;
                nomorPelanggan[no]=nomorTemp;
                suffixPelanggan[no]=tempSuffix;
                jenisTagihan[no]=tempJenisTagihan;
                kodeBank[no]=tempKodeBank;
                jumlahTagihan[no]=tempJumlahTagihan;
                biayaAdmin[no]=tempBiayaAdmin;
                periodeTagihan[no]=tempPeriode;
                kodeLayanan[no]=tempKodeLayanan;
                kodeCabang[no]=tempKodeCabang;
                kodeRekening[no]=tempKodeRekening;
                tarifDaya[no]=tempTarifDaya;
                dataBpjs[no]=tempDataBpjs;
                tanggal[no]=tempTanggal;
                totalBayar[no]=tempTotalBayar;
                namaPelanggan[no]=tempNamaPelanggan;
                kodeRekeningTujuan[no]=tempKodeRekeningTujuan;
                jenisPembayaran[no]=tempJenisPembayaran;
                no++;
            }
        }
        cursor.close();
    }

    /**
     * Prints one receipt per loaded row. The BPJS layout is chosen when jenisPembayaran is exactly
     * "BPJS", case-sensitive, and the general layout otherwise. sendToPrinter calls finish() after
     * each successful write, but the loop still runs to the last row within this call. Needs
     * loadTempData to have run first.
     */
    private void printAll() {

        printFailed = false;
        for (int i = 0; i < tempKodeTagihan.length; i++) {
            if (i != (tempKodeTagihan.length + 1)) {
                //set global variabel
                tempNomorPelanggan = nomorPelanggan[i];
                tempSuffixValue = suffixPelanggan[i];
                tempJenis = jenisTagihan[i];

                if (jenisPembayaran[i].equals("BPJS")) {
                    printBpjsReceipt(i);
                } else {
                    printBillReceipt(i);
                }
            }
        }
        //hapus temp dari tabel temp tagihan
        if (!printFailed) {
            // The delete matches the customer number only, not temp_time, so it removes all temp
            // rows of that customer. It runs only when no write in this run failed; a single
            // failure keeps every row, including rows already printed.
            database.execSQL("DELETE FROM tabel_temp_bs_tagihan WHERE nomor_pelanggan=?",
                    new Object[]{String.valueOf(nomorPelangganInput)});
        }

    }

    /**
     * Called from the Connect button and after pairing completes while not connected. Does nothing
     * when no devices are listed.
     */
    private void connectSelectedDevice() {
        // The selected spinner position indexes deviceList directly. Like connectPrinter, this
        // call toggles: it disconnects when a connection is already open.
        if (deviceList == null || deviceList.size() == 0)
            return;

        BluetoothDevice device = deviceList.get(spDevice.getSelectedItemPosition());
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                createBond(device);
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
                setDisconnectedState();
            }
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls BluetoothDevice.createBond through reflection. Any exception is logged and rethrown,
     * so callers can show their pairing-failure toast and stop. The call only starts pairing;
     * completion arrives later as BOND_STATE_CHANGED in the receiver.
     */
    private void createBond(BluetoothDevice device) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            Class<?> cl = Class.forName("android.bluetooth.BluetoothDevice");
            Class<?>[] par = {};
            Method method = cl.getMethod("createBond", par);
            method.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private String[] deviceNames(ArrayList<BluetoothDevice> devices) {
        // A null list gives an empty array and so an empty spinner.
        if (devices == null) return new String[0];

        String[] deviceNames = new String[devices.size()];
        // BluetoothDevice.getName can return null for an unnamed device, which is listed by its
        // address.
        for (int i = 0, len = deviceNames.length; i < len; i++) {
            deviceNames[i] = devices.get(i).getName() != null ? devices.get(i).getName() : devices.get(i).getAddress();
        }

        return deviceNames;
    }

    /**
     * The value "TEST" means no printer is connected. Any other name goes to connectPrinter, which
     * shows a toast when it is not among the listed devices. nmPrint is used only for the log
     * line. onCreate calls this after the Bluetooth setup because it needs the filled device list
     * and the printer object.
     */
    private void loadPrinterSetting() {
        String nmPrint = "TEST";
        printerName = MerchantHelper.getDatabaseString(this, "printer");
        nmPrint = printerName;
        if (printerName.equals("TEST")) {
            nmPrint = "TEST " + printerName;
        } else {
            connectPrinter(printerName);
        }
        Log.d("NMPRINT", nmPrint);
    }

    /**
     * Reads the store name and address from the merchant settings. This replaces the values
     * onCreate took from the intent extras.
     */
    private void loadStoreInfo() {
        namaToko = MerchantHelper.getDatabaseString(this, "nama_toko");
        alamatToko = MerchantHelper.getDatabaseString(this, "alamat_toko");
    }

    /**
     * Builds a BPJS receipt for one row. The BPJS data must hold at least six non-empty
     * semicolon-separated fields, in this order: reference number, transaction date, family VA,
     * head-of-family VA, member count, period. StringTokenizer skips empty fields and throws
     * NoSuchElementException when fewer remain; fields after the sixth are ignored. Example:
     * "R1;D1;V1;V2;3;P1" gives refNumber "R1" and jumlahAnggota "3".
     */
    private void printBpjsReceipt(int row) {
        if (dataBpjs[row].length() > 0) {
            StringTokenizer tokenizer = new StringTokenizer(dataBpjs[row], ";");
            refNumber=tokenizer.nextToken();
            tanggalTransaksi=tokenizer.nextToken();
            vaKeluarga=tokenizer.nextToken();
            vaKepalaKeluarga=tokenizer.nextToken();
            jumlahAnggota=tokenizer.nextToken();
            periodeBpjs=tokenizer.nextToken();
        }

        //KODE DI BAWAH INI UNTUK MELAKUKAN PRINT




        //Cetak
        System.currentTimeMillis();

        String tempHeader =
                "\nKIOS BAYAR NUSANTARA\n" +
                        namaToko + "\n" +
                        alamatToko +
                        "\n==========================================\n" +
                        "Tanggal :                   " + tanggal[row] + "\n" +
                        "\n(COPY)" +
                        "\nSTRUK PEMBAYARAN IURAN\n" +
                        "BPJS KESEHATAN\n";

        String dt1 = "No Referensi          : " + refNumber + "\n";

        String dt2 = "Tanggal                : " + tanggalTransaksi + "\n";

        String dt3 = "No. VA Keluarga        : " + vaKeluarga + "\n";

        String dt4 = "No. VA Kepala Keluarga : " + vaKepalaKeluarga + "\n";

        String dt5 = "Nama Peserta           : " + namaPelanggan[row] + "\n";

        String dt6 = "Jml Angg Keluarga      : " + jumlahAnggota + "\n";

        String dt7 = "Periode                : " + periodeBpjs + "\n";

        String dt8 = "Jumlah Tagihan         : Rp. " + jumlahTagihan[row] + "\n";

        String dt9 = "Biaya Admin            : Rp. " + biayaAdmin[row] + "\n";

        String dt10 = "BPJS KESEHATAN MENYATAKAN STRUK INI\n" +
                "SEBAGAI BUKTI PEMBAYARAN YANG SAH\n" +
                "------------------------------------------\n" +
                "Total Tagihan : Rp. " + totalBayar[row] + "\n" +
                "Total Pembayaran : Rp. " + totalBayar[row] +
                "\n------------------------------------------\n" +
                "Mulai 1 September 2020 pembayaran iuran JKN wajib Autodebit. Segera daftar di Kanal yang tersedia. Info 1500400\n\n";


        // Header and footer are encoded with the same TextCipher parameters; the body differs in
        // the second one. The three arrays are then joined in order. Example: lengths 120, 300 and
        // 80 give size 500, with the body copied at offset 120 and the footer at 420.
        byte[] messageHeader = TextCipher.encrypt(tempHeader, (byte) 1, (byte) 49, (byte) 26, (byte) 0);
        byte[] messageBody = TextCipher.encrypt(dt1 + dt2 + dt3 + dt4 + dt5 + dt6 + dt7 + dt8 + dt9, (byte) 1, (byte) 48, (byte) 26, (byte) 0);
        byte[] messageFooter = TextCipher.encrypt(dt10, (byte) 1, (byte) 49, (byte) 26, (byte) 0);
        int size = messageHeader.length + messageBody.length + messageFooter.length;
        byte[] fullMessage = new byte[size];
        System.arraycopy(messageHeader, 0, fullMessage, 0, messageHeader.length);
        int j = 0 + messageHeader.length;
        System.arraycopy(messageBody, 0, fullMessage, j, messageBody.length);
        System.arraycopy(messageFooter, 0, fullMessage, j + messageBody.length, messageFooter.length);

        // The whole receipt goes out as a single command built over the full joined array.
        sendToPrinter(PrinterCommandBuilder.build((byte) 68, fullMessage, 0, size));
    }

    /**
     * Builds the general bill receipt for one row. The payment type is printed in the header under
     * the title.
     */
    private void printBillReceipt(int row) {
        System.currentTimeMillis();

        String tempHeader =
                "\nKIOS BAYAR NUSANTARA\n" +
                        namaToko + "\n" +
                        alamatToko +
                        "\n==========================================\n" +
                        "Tanggal :                   " + tanggal[row] + "\n" +
                        "\n(COPY)" +
                        "\nPEMBAYARAN TAGIHAN\n" +
                        jenisPembayaran[row] + "\n";

        StringBuilder sb = new StringBuilder();
        // The suffix is appended to the customer number directly, with no separator.
        sb.append("No Pelanggan  : " + nomorPelanggan[row] + suffixPelanggan[row] + "\n");
        sb.append("Nama Pelanggan : " + namaPelanggan[row] + "\n");
        // The tariff/power line is printed only when the value contains both "/" and "VA". For
        // example, "R1/900VA" is printed, while "R1" or a null value is left out.
        if (tarifDaya[row] != null) {
            if (tarifDaya[row].contains("/") && tarifDaya[row].contains("VA")) {
                sb.append("Tarif/Daya     : " + tarifDaya[row] + "\n");
            }
        }
        sb.append("Periode        : " + periodeTagihan[row] + "\n");
        sb.append("Tagihan        : Rp. " + jumlahTagihan[row] + "\n");
        // The penalty line is always printed with no amount.
        sb.append("Penalti        : Rp.  \n");
        sb.append("Admin Bank     : Rp. " + biayaAdmin[row] + "\n");
        sb.append("Total Bayar    : Rp. " + totalBayar[row] + "\n");

        String tempFooter =
                "SIMPAN RESI INI\n" +
                        "SEBAGAI BUKTI PEMBAYARAN YANG SAH\n\n";

        // Encoded and joined the same way as in printBpjsReceipt: header and footer share
        // parameters, the body differs, and the parts are copied back to back.
        byte[] messageHeader = TextCipher.encrypt(tempHeader, (byte) 1, (byte) 49, (byte) 26, (byte) 0);
        byte[] messageBody = TextCipher.encrypt(sb.toString(), (byte) 1, (byte) 48, (byte) 26, (byte) 0);
        byte[] messageFooter = TextCipher.encrypt(tempFooter, (byte) 1, (byte) 49, (byte) 26, (byte) 0);
        int size = messageHeader.length + messageBody.length + messageFooter.length;
        byte[] fullMessage = new byte[size];
        System.arraycopy(messageHeader, 0, fullMessage, 0, messageHeader.length);
        int j = 0 + messageHeader.length;
        System.arraycopy(messageBody, 0, fullMessage, j, messageBody.length);
        System.arraycopy(messageFooter, 0, fullMessage, j + messageBody.length, messageFooter.length);

        sendToPrinter(PrinterCommandBuilder.build((byte) 68, fullMessage, 0, size));
    }

    /**
     * A failed write is logged, shown in a toast and flagged so printAll keeps the temp rows, and
     * the screen stays open; finish() is reached only after a write that succeeds.
     */
    private void sendToPrinter(byte[] bytes) {
        try {
            bluetoothPrinter.print(bytes);
            finish();
        } catch (PrinterException e) {
            printFailed = true;
            e.printStackTrace();
            showToast("Failed to print");
        }
    }

    /**
     * Called from the listener's onConnected. It enables printing and locks the spinner, so the
     * chosen device cannot change while connected.
     */
    private void setConnectedState() {
        showToast("Connected");
        btnConnect.setText("Disconnect");
        btnPrint.setEnabled(true);
        spDevice.setEnabled(false);
    }

    /**
     * Used at start-up when Bluetooth is off and on STATE_OFF. Only the enable button stays
     * visible.
     */
    private void setDisabledState() {
        showToast("Bluetooth disabled");
        btnEnable.setVisibility(Button.VISIBLE);
        btnConnect.setVisibility(Button.GONE);
        spDevice.setVisibility(Spinner.GONE);
    }
    // End local

    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. Views and Bluetooth objects are set up first, then the receiver is
        // registered, then loadPrinterSetting, which needs the filled device list. loadTempData
        // runs last, using the customer number and temp_time from the intent.
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);

        this.setContentView(lpi.myboss.R.layout.tagihan_pelanggan_printer_inquiry);

        // init database
        dbHelper = new DatabaseHelper(this);
        sessionManager = new DataSyncHelper(this);
        sessionManager.open();
        // printAll later uses this same handle for its DELETE.
        database = dbHelper.getReadableDatabase();
        // end init database

        namaToko = getIntent().getStringExtra("nama_toko");
        // The store name and address taken here are overwritten by loadStoreInfo at the end of
        // onCreate.
        alamatToko = getIntent().getStringExtra("alamat_toko");
        nomorPelangganInput = getIntent().getStringExtra("nomor_pelanggan");
        tempTime = getIntent().getStringExtra("temp_time");

        this.btnConnect = (Button) this.findViewById(lpi.myboss.R.id.btn_connect);
        this.btnEnable = (Button) this.findViewById(lpi.myboss.R.id.btn_enable);
        this.btnPrint = (Button) this.findViewById(lpi.myboss.R.id.print_struk);
        this.spDevice = (Spinner) this.findViewById(lpi.myboss.R.id.sp_device);

        tvIdPelanggan = (TextView) findViewById(lpi.myboss.R.id.tv_id_pelanggan);
        tvNamaPelanggan = (TextView) findViewById(lpi.myboss.R.id.tv_nama_pelanggan);
        tvPeriode = (TextView) findViewById(lpi.myboss.R.id.tv_periode_pelanggan);
        tvTagihan = (TextView) findViewById(lpi.myboss.R.id.tv_tagihan_pelanggan);
        tvAdmin = (TextView) findViewById(lpi.myboss.R.id.tv_admin_pelanggan);
        tvTotalBayar = (TextView) findViewById(lpi.myboss.R.id.tv_total_bayar);

        this.btnPrint.getBackground().setColorFilter(0xffdb09aa, PorterDuff.Mode.MULTIPLY);

        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, the dialogs, the printer and all button listeners stay unset; only the
        // unsupported state is shown.
        if (this.bluetoothAdapter == null) {
            this.showBluetoothUnsupported();
        } else {
            if (!this.bluetoothAdapter.isEnabled()) {
                this.setDisabledState();
            } else {
                this.setBluetoothEnabledState();
                Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter.getBondedDevices();
                if (pairedDevices != null) {
                    // Paired devices fill the initial list, so a printer paired earlier can be
                    // connected by loadPrinterSetting without a scan.
                    this.deviceList.addAll(pairedDevices);
                    this.updateDeviceList();
                }
            }

            this.scanDialog = new ProgressDialog(this);
            this.scanDialog.setMessage("Scanning...");
            this.scanDialog.setCancelable(false);
            // Cancelling also stops discovery, which then
            // sends DISCOVERY_FINISHED.
            this.scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    printPembayaranBS.this.bluetoothAdapter.cancelDiscovery();
                }
            });
            this.connectDialog = new ProgressDialog(this);
            this.connectDialog.setMessage("Connecting...");
            this.connectDialog.setCancelable(false);
            // This listener drives the connect dialog and the button states. Connection progress
            // and results arrive through these callbacks.
            this.bluetoothPrinter = new BluetoothPrinter(new BluetoothPrinter.PrinterListener() {
                @Override
                public void onConnectionFailed(String message) {
                    printPembayaranBS.this.connectDialog.dismiss();
                    printPembayaranBS.this.showToast("Gagal menyambungkan");
                }

                @Override
                public void onConnected() {
                    printPembayaranBS.this.connectDialog.dismiss();
                    printPembayaranBS.this.setConnectedState();
                }

                @Override
                public void onStartConnecting() {
                    printPembayaranBS.this.connectDialog.show();
                }

                @Override
                public void onConnectionCancelled() {
                    printPembayaranBS.this.connectDialog.dismiss();
                }

                @Override
                public void onDisconnected() {
                    printPembayaranBS.this.setDisconnectedState();
                }
            });
            this.btnEnable.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Asks the system to turn Bluetooth on. The screen is updated by the
                    // STATE_CHANGED broadcast once the adapter is on.
                    Intent enableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    printPembayaranBS.this.startActivityForResult(enableIntent, 1000);
                }
            });
            this.btnConnect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    printPembayaranBS.this.connectSelectedDevice();
                }
            });
            this.btnPrint.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    printPembayaranBS.this.printAll();
                }
            });
        }

        // Registered even when there is no adapter; onDestroy unregisters it in every case.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            filter.addAction("android.bluetooth.device.action.FOUND");
            filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
            filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            this.registerReceiver(this.bluetoothReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadStoreInfo();
        loadPrinterSetting();
        loadTempData();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu carries the scan action handled in onOptionsItemSelected.
        this.getMenuInflater().inflate(lpi.myboss.R.menu.main_printer, menu);
        return true;
    }

    public void onDestroy() {
        // Releases the receiver and both database helpers opened in onCreate.
        this.unregisterReceiver(this.bluetoothReceiver);
        this.sessionManager.close();
        this.dbHelper.close();
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Starting discovery sends DISCOVERY_STARTED, on which the receiver empties the device
        // list and shows the scan dialog.
        if (item.getItemId() == lpi.myboss.R.id.action_scan && this.bluetoothAdapter != null) {
            this.bluetoothAdapter.startDiscovery();
        }

        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        // Leaving the screen stops any scan and drops the printer connection, so a connection has
        // to be made again on return.
        if (this.bluetoothAdapter != null && this.bluetoothAdapter.isDiscovering()) {
            this.bluetoothAdapter.cancelDiscovery();
        }

        if (this.bluetoothPrinter != null) {
            try {
                this.bluetoothPrinter.disconnect();
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }

        super.onPause();
    }
}
