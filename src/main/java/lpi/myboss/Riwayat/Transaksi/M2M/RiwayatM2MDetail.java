/*
 * Shows one merchant-to-merchant transfer receipt and lets the user share it as text or send it to
 * a print screen. The receipt comes either from the local tabel_riwayat_m2m row that matches a
 * trace code, or from values passed in the launching intent. onCreate first loads the merchant's
 * own name, phone, store name and address, then picks the source by the "copy" extra, so in
 * "mutasi" mode the passed sender values replace the merchant's. The loaded strings are kept in
 * fields that the share text and printReceipt read later. Printing needs Bluetooth on, and a
 * receiver registered in onCreate and removed in onDestroy asks again whenever Bluetooth turns
 * off.
 */
package lpi.myboss.Riwayat.Transaksi.M2M;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;
import lpi.myboss.Transfer.MerchantToMerchant.PrintM2M;

import app.util2.MerchantHelper;

public class RiwayatM2MDetail extends Activity {

    /**
     * Value of the "copy" extra: "transaksi" loads the row by trace code, "mutasi" takes every
     * value from the intent, and any other value leaves the views as laid out.
     */
    String copyMode;
    String traceCode,senderName,senderPhone,transactionDate,receiverPhone,receiverName,nominal;
    Button shareButton,printButton;
    MerchantHelper preferenceHelper;
    DatabaseHelper databaseHelper;
    private DataSyncHelper sessionManager;
    SQLiteDatabase database;
    Cursor cursor;
    /**
     * nominalRaw holds the unformatted amount read from the table; nominalDisplay is an
     * intermediate copy used only while stripping the passed amount in "mutasi" mode.
     */
    String storeName,storeAddress,nominalRaw,nominalDisplay;
    TextView dateView,senderPhoneView,senderNameView,receiverPhoneView,receiverNameView,nominalView;

    /**
     * Reacts to Bluetooth state changes while the screen exists. Turning on only shows a notice.
     * Turning off shows a notice and asks the system to enable it again under request code 1000,
     * the same code the print button uses.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ERROR is the fallback when the extra is missing, and it matches neither case, so
                // nothing happens.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        Toast.makeText(RiwayatM2MDetail.this,"Bluetooth aktif",Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Toast.makeText(RiwayatM2MDetail.this,"Silahkan aktifkan Bluetooth terlebih dahulu",Toast.LENGTH_SHORT).show();
                        Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(turnOn, 1000);
                        break;
                }
            }
        }
    };

    private void loadTransaction(){
        // Reads only the first matching row, taking columns 1 to 4 by position, so the result
        // depends on the table's column order. With no match the views keep their layout text and
        // nominal stays null.
        cursor = database.rawQuery("SELECT * FROM tabel_riwayat_m2m WHERE tracecode =?", new String[]{String.valueOf(traceCode)});

        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            receiverPhone = cursor.getString(1);
            receiverName = cursor.getString(2);
            nominalRaw = cursor.getString(3);
            transactionDate = cursor.getString(4);

            // The stored amount must be plain digits within int range, or parseInt throws
            // NumberFormatException. Locale.US groups thousands with commas, e.g. "1500000"
            // becomes "1,500,000" and is shown as "Rp. 1,500,000".
            Integer nominalnumber = Integer.parseInt(nominalRaw);
            nominal = ((DecimalFormat) NumberFormat.getNumberInstance(Locale.US)).format(nominalnumber);

            dateView.setText(transactionDate);
            // In this mode the sender fields still hold the merchant's own name and phone from
            // loadStoreInfo.
            senderPhoneView.setText(senderPhone);
            senderNameView.setText(senderName);
            receiverPhoneView.setText(receiverPhone);
            receiverNameView.setText(receiverName);
            nominalView.setText("Rp. "+nominal);
        }
    }

    private void loadStoreInfo(){
        // These become the sender in "transaksi" mode and the store header on printed and shared
        // receipts.
        senderName = MerchantHelper.getDatabaseString(this,"nama");
        senderPhone = MerchantHelper.getDatabaseString(this,"hp");
        storeName = MerchantHelper.getDatabaseString(this,"nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this,"alamat_toko");
    }

    /**
     * Passes every receipt field plus "copy"="yes" to PrintM2M, adding the "Rp. " prefix because
     * nominal holds only the number. The detail screen then finishes, so it is not on the stack
     * under the print screen.
     */
    private void printReceipt() {
        Intent setupIntent = new Intent(this, PrintM2M.class);
        setupIntent.putExtra("nama_toko", storeName);
        setupIntent.putExtra("alamat_toko", storeAddress);
        setupIntent.putExtra("iNoHpPengirim", senderPhone);
        setupIntent.putExtra("nominal", "Rp. " + nominal);
        setupIntent.putExtra("iNoHpPenerima", receiverPhone);
        setupIntent.putExtra("wkt_transaksi_proses", transactionDate);
        setupIntent.putExtra("nama_pengirim", senderName);
        setupIntent.putExtra("nama_penerima", receiverName);
        setupIntent.putExtra("copy", "yes");
        startActivityForResult(setupIntent, 100);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.riwayat_detail_m2m);

        preferenceHelper = new MerchantHelper(this);
        databaseHelper = new DatabaseHelper(this);
        sessionManager = new DataSyncHelper(this);
        sessionManager.open();

        database = databaseHelper.getReadableDatabase();

        dateView = (TextView) findViewById(R.id.tv_tanggal);
        senderPhoneView = (TextView) findViewById(R.id.tv_nopengirim);
        senderNameView = (TextView) findViewById(R.id.tv_nmpengirim);
        receiverPhoneView = (TextView) findViewById(R.id.tv_nopenerima);
        receiverNameView = (TextView) findViewById(R.id.tv_nmpenerima);
        nominalView = (TextView) findViewById(R.id.tv_nominal);

        // Must run before the mode branch: "mutasi" overwrites senderName and senderPhone with
        // intent values, while "transaksi" keeps the merchant's.
        loadStoreInfo();

        copyMode = getIntent().getStringExtra("copy");

        // The launching intent must supply "copy"; calling equals on a missing extra throws
        // NullPointerException.
        if (copyMode.equals("transaksi")) {
            traceCode = getIntent().getStringExtra("tracecode");
            Log.d("Trace", "code" + traceCode);
            loadTransaction();

        } else if (copyMode.equals("mutasi")) {
            transactionDate = getIntent().getStringExtra("tanggal");
            senderPhone = getIntent().getStringExtra("hp_pengirim");
            senderName = getIntent().getStringExtra("nm_pengirim");
            receiverPhone = getIntent().getStringExtra("hp_penerima");
            receiverName = getIntent().getStringExtra("nm_penerima");
            nominal = getIntent().getStringExtra("nominal");

            // preprocess in order: strip -, strip "Rp. "
            nominalDisplay = nominal;
            // Example: "-Rp. 50,000" becomes "Rp. 50,000" and then "50,000". nominal takes the
            // stripped copy only when "Rp. " is present; otherwise it keeps the value as received.
            if (nominal.contains("-")) {
                nominalDisplay = nominal.replace("-","");
            }

            if (nominalDisplay.contains("Rp. ")){
                nominal = nominalDisplay.replace("Rp. ", "");
            }

            dateView.setText(transactionDate);
            senderPhoneView.setText(senderPhone);
            senderNameView.setText(senderName);
            receiverPhoneView.setText(receiverPhone);
            receiverNameView.setText(receiverName);
            // nominal now has no prefix, so "Rp. " is added once here, just as printReceipt and
            // the share text do.
            nominalView.setText("Rp. " + nominal);

        }

        shareButton = (Button) findViewById(R.id.share);
        printButton = (Button) findViewById(R.id.print);

        // Mengatur warna background menggunakan getBackground() + setColorFilter
        shareButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);


// Tombol shareButton
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built at click time from the fields, so it reflects whichever mode filled them;
                // the status is always written as SUKSES.
                String details = "Elektronik Struk " + storeName +
                        "\nTransaksi M2M (" + transactionDate + ")" +
                        "\nNo Pengirim : " + senderPhone +
                        "\nNama Pengirim : " + senderName +
                        "\nNo Penerima : " + receiverPhone +
                        "\nNama Penerima : " + receiverName +
                        "\nStatus SUKSES" +
                        ", Total transfer Rp. " + nominal
                        ;

                preferenceHelper.shareText(details);

            }
        });

// Bluetooth Receiver
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // A failed registration is only printed, yet onDestroy still unregisters the receiver.
            registerReceiver(bluetoothReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

// Tombol printButton
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three outcomes. No adapter shows a notice. A disabled adapter asks the
                // system to enable it under code 1000 without printing, so the user must tap again
                // afterwards. Only an enabled adapter reaches printReceipt.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter == null) {
                    Toast.makeText(RiwayatM2MDetail.this, "Device anda tidak support Bluetooth", Toast.LENGTH_SHORT).show();
                } else if (!mBluetoothAdapter.isEnabled()) {
                    Toast.makeText(RiwayatM2MDetail.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(i, 1000);
                } else {
                    printReceipt();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the screen.
        unregisterReceiver(bluetoothReceiver);
        super.onDestroy();
    }
}
