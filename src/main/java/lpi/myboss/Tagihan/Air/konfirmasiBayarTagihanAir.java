/*
 * Confirms a water-bill payment before handing it to prosesBayarAir. onCreate copies the inquiry
 * details from the incoming string extras into fields and shows the account number, total and PIN.
 * It then waits for the user to choose whether to print a receipt and to type the PIN. The two
 * checkboxes behave as a pair through onCheckboxClicked, and the confirm button calls
 * processPayment, which compares the PINs and forwards every stored field as extras. Printing
 * needs Bluetooth present and on, and a receiver registered in onCreate reacts to Bluetooth state
 * changes.
 */
package lpi.myboss.Tagihan.Air;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import lpi.myboss.R;

public class konfirmasiBayarTagihanAir extends Activity {
    /**
     * pinText shows the PIN received from the previous screen, and the typed PIN is compared
     * against it; nohpText and hargaText show the account number and the total.
     */
    TextView nohpText, hargaText, pinText;
    EditText pinInput;
    /**
     * pin is re-read from pinText on every confirm, and enteredPin holds what the user typed.
     */
    String pin, enteredPin, contactNumber, inquiryNamaToko, inquiryAlamatToko, providerName,displayProduct;
    Button confirmButton;
    CheckBox cbYa, cbTidak;

    final static int REQUEST_PRINTER_CONN = 100;
    /**
     * Request code for the system Bluetooth-enable dialog, used both by processPayment and by the
     * state receiver.
     */
    final static int REQUEST_BT_ON = 1000;

    String traceCode, transactionStatus, transactionTime, inquiryCode, inquiryExpired, nominal, adminFee, adminFeeOri
            , accName, billingPeriod, ref1, ref2, ref3, productCode, accNumber1, accNumber2, accNumber3,inquiryTanggalTagihan;

    String inquiryNominal,inquiryAdminFee,inquiryTotalBayar;

    /**
     * The "NULL" text defaults are overwritten in onCreate by getStringExtra, so a missing extra
     * leaves the field as Java null, not "NULL".
     */
    String noResi = "NULL";
    String pinalty = "NULL";
    String nomorSambungan = "NULL";
    String biller = "NULL";
    String isPinalty = "NULL";
    String isSurabaya = "NULL";
    String kodeTarif = "NULL";
    String jatuhTempo = "NULL";
    String standMeter = "NULL";
    String retribusi = "NULL";
    String isDetailHarga = "NULL";
    /**
     * Up to six billing period and amount pairs, read in onCreate and forwarded unchanged.
     */
    String periodeYm1 = "NULL";
    String hargaTagihan1 = "NULL";
    String periodeYm2 = "NULL";
    String hargaTagihan2 = "NULL";
    String periodeYm3 = "NULL";
    String hargaTagihan3 = "NULL";
    String periodeYm4 = "NULL";
    String hargaTagihan4 = "NULL";
    String periodeYm5 = "NULL";
    String hargaTagihan5 = "NULL";
    String periodeYm6 = "NULL";
    String hargaTagihan6 = "NULL";
    String accAlamat = "NULL";
    String namaPam = "NULL";
    String pemakaian = "NULL";
    String payTagNonAir = "NULL";
    String materai = "NULL";
    String beban = "NULL";
    String totalHarga = "NULL";
    String golongan = "NULL";
    String adminPdam = "NULL";
    String pemeliharaan = "NULL";

    String namaPamCopy;
    /**
     * While registered, this receiver toasts Bluetooth state changes and, when Bluetooth turns
     * off, asks the user to turn it back on.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The ERROR default means an intent without the state extra falls through to the
                // default case and does nothing.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {

                    case BluetoothAdapter.STATE_ON:
                        Toast.makeText(konfirmasiBayarTagihanAir.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        // Turning Bluetooth off while this screen is open brings up the system
                        // enable request again.
                        Toast.makeText(konfirmasiBayarTagihanAir.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(i,REQUEST_BT_ON);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Keeps the print choice exclusive by unchecking the other box. Either click enables the
     * button, even a click that unchecks its own box, so the confirm handler checks both boxes
     * again before paying.
     */
    public void onCheckboxClicked(View view) {
        // Check which checkbox was clicked
        switch (view.getId()) {
            case R.id.cBtdk:
                cbYa.setChecked(false);

                confirmButton.setEnabled(true);

                break;
            case R.id.cBya:
                cbTidak.setChecked(false);

                confirmButton.setEnabled(true);

                break;
        }
    }


    /**
     * pinInput is the PIN shown on screen and pinEdText the one typed; inside this method the
     * parameter hides the EditText field of the same name. The payment goes ahead only when the
     * two strings are equal and a print choice is made; otherwise a toast explains why.
     */
    private void processPayment(String pinInput, String pinEdText)
    {
        if (pinInput.equals(pinEdText)) {
            // pin benar
            if (cbYa.isChecked()) {
                BluetoothAdapter mBluetoothAdapter;
                // Prompt if bluetooth is on
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                // If the adapter is null, then Bluetooth is not supported
                if (mBluetoothAdapter == null) {
                    // With no Bluetooth adapter the print path cannot continue; the user can
                    // choose the no-print box instead.
                    String message = "Device anda tidak support Bluetooth";
                    Toast.makeText(konfirmasiBayarTagihanAir.this, message, Toast.LENGTH_SHORT).show();

                } else if (!mBluetoothAdapter.isEnabled()) {
                    // Bluetooth is off: the system enable dialog is shown and the method returns
                    // without starting the payment.
                    Toast.makeText(konfirmasiBayarTagihanAir.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();

                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_BT_ON);

                } else {
                    // ini lanjut cetak
                    Intent intent = new Intent(this, prosesBayarAir.class);
                    // The two launch branches differ only in this value: "1" here, "a" in the
                    // no-print branch.
                    intent.putExtra("print", "1");

                    intent.putExtra("tracecode", traceCode);
                    intent.putExtra("transactionstatus", transactionStatus);
                    intent.putExtra("transactiontime", transactionTime);
                    intent.putExtra("inquirycode", inquiryCode);
                    intent.putExtra("inquiryexpired", inquiryExpired);
                    intent.putExtra("nominal", nominal);
                    intent.putExtra("adminfee", adminFee);

                    intent.putExtra("adminfeeori", adminFeeOri);
                    intent.putExtra("accname", accName);
                    intent.putExtra("billingperiod", billingPeriod);
                    intent.putExtra("ref1", ref1);

                    intent.putExtra("ref2", ref2);
                    intent.putExtra("ref3", ref3);
                    intent.putExtra("productcode", productCode);
                    intent.putExtra("accnumber1", accNumber1);
                    intent.putExtra("accnumber2", accNumber2);
                    intent.putExtra("accnumber3", accNumber3);
                    intent.putExtra("contactnumber", contactNumber);
                    intent.putExtra("inquiry_tanggal_tagihan",inquiryTanggalTagihan);
                    intent.putExtra("display_product",displayProduct);

                    intent.putExtra("inquiry_nama_toko", inquiryNamaToko);
                    intent.putExtra("inquiry_alamat_toko", inquiryAlamatToko);

                    // Forwards the PIN shown on screen, which at this point equals the typed one.
                    intent.putExtra("pin", pinInput);

                    intent.putExtra("inquiry_nominal", inquiryNominal);
                    intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                    intent.putExtra("inquiry_total_bayar", inquiryTotalBayar);
                    intent.putExtra("provider_name", providerName);

                    // The water-bill detail fields below may be "NULL" text or null, depending on
                    // which extras the previous screen sent.
                    intent.putExtra("noresi", noResi);
                    intent.putExtra("pinalty", pinalty);
                    intent.putExtra("nomorsambungan", nomorSambungan);
                    intent.putExtra("biller", biller);

                    intent.putExtra("ispinalty", isPinalty);
                    intent.putExtra("issurabaya", isSurabaya);
                    intent.putExtra("kodetarif", kodeTarif);
                    intent.putExtra("jatuhtempo", jatuhTempo);

                    intent.putExtra("standmeter", standMeter);
                    intent.putExtra("retribusi", retribusi);
                    intent.putExtra("isdetailharga", isDetailHarga);

                    intent.putExtra("periodeym1", periodeYm1);
                    intent.putExtra("hargatagihan1", hargaTagihan1);
                    intent.putExtra("periodeym2", periodeYm2);
                    intent.putExtra("hargatagihan2", hargaTagihan2);
                    intent.putExtra("periodeym3", periodeYm3);
                    intent.putExtra("hargatagihan3", hargaTagihan3);
                    intent.putExtra("periodeym4", periodeYm4);
                    intent.putExtra("hargatagihan4", hargaTagihan4);
                    intent.putExtra("periodeym5", periodeYm5);
                    intent.putExtra("hargatagihan5", hargaTagihan5);
                    intent.putExtra("periodeym6", periodeYm6);
                    intent.putExtra("hargatagihan6", hargaTagihan6);

                    intent.putExtra("accalamat", accAlamat);
                    intent.putExtra("namapam", namaPam);
                    intent.putExtra("pemakaian", pemakaian);
                    intent.putExtra("paytagnonair", payTagNonAir);
                    intent.putExtra("materai", materai);
                    intent.putExtra("beban", beban);
                    intent.putExtra("totalharga", totalHarga);
                    intent.putExtra("golongan", golongan);
                    intent.putExtra("adminpdam", adminPdam);
                    intent.putExtra("pemeliharaan", pemeliharaan);

                    // The payment screen is started and this one finished at once, so going back
                    // does not return to the confirmation.
                    startActivityForResult(intent, REQUEST_PRINTER_CONN);
                    finish();
                }


            } else if (cbTidak.isChecked()) {
                // continue without printing
                Intent intent = new Intent(this, prosesBayarAir.class);
                // Every extra below matches the print branch, so a new field has to be added to
                // both branches.
                intent.putExtra("print", "a");

                intent.putExtra("tracecode", traceCode);
                intent.putExtra("transactionstatus", transactionStatus);
                intent.putExtra("transactiontime", transactionTime);
                intent.putExtra("inquirycode", inquiryCode);
                intent.putExtra("inquiryexpired", inquiryExpired);
                intent.putExtra("nominal", nominal);
                intent.putExtra("adminfee", adminFee);

                intent.putExtra("adminfeeori", adminFeeOri);
                intent.putExtra("accname", accName);
                intent.putExtra("billingperiod", billingPeriod);
                intent.putExtra("ref1", ref1);

                intent.putExtra("ref2", ref2);
                intent.putExtra("ref3", ref3);
                intent.putExtra("productcode", productCode);
                intent.putExtra("accnumber1", accNumber1);
                intent.putExtra("accnumber2", accNumber2);
                intent.putExtra("accnumber3", accNumber3);
                intent.putExtra("contactnumber", contactNumber);
                intent.putExtra("inquiry_tanggal_tagihan",inquiryTanggalTagihan);
                intent.putExtra("display_product",displayProduct);

                intent.putExtra("inquiry_nama_toko", inquiryNamaToko);
                intent.putExtra("inquiry_alamat_toko", inquiryAlamatToko);

                intent.putExtra("pin", pinInput);

                intent.putExtra("inquiry_nominal", inquiryNominal);
                intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                intent.putExtra("inquiry_total_bayar", inquiryTotalBayar);
                intent.putExtra("provider_name", providerName);


                intent.putExtra("noresi", noResi);
                intent.putExtra("pinalty", pinalty);
                intent.putExtra("nomorsambungan", nomorSambungan);
                intent.putExtra("biller", biller);

                intent.putExtra("ispinalty", isPinalty);
                intent.putExtra("issurabaya", isSurabaya);
                intent.putExtra("kodetarif", kodeTarif);
                intent.putExtra("jatuhtempo", jatuhTempo);

                intent.putExtra("standmeter", standMeter);
                intent.putExtra("retribusi", retribusi);
                intent.putExtra("isdetailharga", isDetailHarga);

                intent.putExtra("periodeym1", periodeYm1);
                intent.putExtra("hargatagihan1", hargaTagihan1);
                intent.putExtra("periodeym2", periodeYm2);
                intent.putExtra("hargatagihan2", hargaTagihan2);
                intent.putExtra("periodeym3", periodeYm3);
                intent.putExtra("hargatagihan3", hargaTagihan3);
                intent.putExtra("periodeym4", periodeYm4);
                intent.putExtra("hargatagihan4", hargaTagihan4);
                intent.putExtra("periodeym5", periodeYm5);
                intent.putExtra("hargatagihan5", hargaTagihan5);
                intent.putExtra("periodeym6", periodeYm6);
                intent.putExtra("hargatagihan6", hargaTagihan6);

                intent.putExtra("accalamat", accAlamat);
                intent.putExtra("namapam", namaPam);
                intent.putExtra("pemakaian", pemakaian);
                intent.putExtra("paytagnonair", payTagNonAir);
                intent.putExtra("materai", materai);
                intent.putExtra("beban", beban);
                intent.putExtra("totalharga", totalHarga);
                intent.putExtra("golongan", golongan);
                intent.putExtra("adminpdam", adminPdam);
                intent.putExtra("pemeliharaan", pemeliharaan);

                startActivityForResult(intent, REQUEST_PRINTER_CONN);
                finish();

            } else {

                String message = "Silakan Pilih Print Struk atau Tidak";
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }

        } else {
            // On a wrong PIN the inputs are kept, so the user can correct the PIN and confirm
            // again.
            String message = "PIN Salah, Coba lagi";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);

        // Uses the tagihan_pln_konfirmasi layout; the view ids below must exist in it.
        setContentView(R.layout.tagihan_pln_konfirmasi);


        nohpText = (TextView)findViewById(R.id.nohp);
        hargaText = (TextView)findViewById(R.id.hrg);
        pinInput = (EditText)findViewById(R.id.pin);
        cbYa = (CheckBox)findViewById(R.id.cBya);
        cbTidak = (CheckBox)findViewById(R.id.cBtdk);
        confirmButton = (Button)findViewById(R.id.button2);
        pinText = (TextView)findViewById(R.id.textView12);

        // akan mendapatkan... get values from awal tagihan..
        traceCode = getIntent().getStringExtra("tracecode");
        transactionStatus = getIntent().getStringExtra("transactionstatus");
        transactionTime = getIntent().getStringExtra("transactiontime");
        inquiryCode = getIntent().getStringExtra("inquirycode");
        inquiryExpired = getIntent().getStringExtra("inquiryexpired");
        nominal = getIntent().getStringExtra("nominal");

        adminFee = getIntent().getStringExtra("adminfee");
        adminFeeOri = getIntent().getStringExtra("adminfeeori");
        accName = getIntent().getStringExtra("accname");
        billingPeriod = getIntent().getStringExtra("billingperiod");
        ref1 = getIntent().getStringExtra("ref1");

        ref2 = getIntent().getStringExtra("ref2");
        ref3 = getIntent().getStringExtra("ref3");
        productCode = getIntent().getStringExtra("productcode");

        accNumber1 = getIntent().getStringExtra("accnumber1");
        accNumber2 = getIntent().getStringExtra("accnumber2");
        accNumber3 = getIntent().getStringExtra("accnumber3");

        contactNumber = getIntent().getStringExtra("contactnumber");
        displayProduct = getIntent().getStringExtra("display_product");
        inquiryTanggalTagihan = getIntent().getStringExtra("inquiry_tanggal_tagihan");

        inquiryNamaToko = getIntent().getStringExtra("inquiry_nama_toko");
        inquiryAlamatToko = getIntent().getStringExtra("inquiry_alamat_toko");

        pin = getIntent().getStringExtra("pin");

        inquiryNominal = getIntent().getStringExtra("inquiry_nominal");
        inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
        inquiryTotalBayar = getIntent().getStringExtra("inquiry_total_bayar");
        providerName = getIntent().getStringExtra("provider_name");

        noResi = getIntent().getStringExtra("noresi");
        pinalty = getIntent().getStringExtra("pinalty");
        nomorSambungan = getIntent().getStringExtra("nomorsambungan");
        biller = getIntent().getStringExtra("biller");

        isPinalty = getIntent().getStringExtra("ispinalty");
        isSurabaya = getIntent().getStringExtra("issurabaya");
        kodeTarif = getIntent().getStringExtra("kodetarif");
        jatuhTempo = getIntent().getStringExtra("jatuhtempo");

        standMeter = getIntent().getStringExtra("standmeter");
        retribusi = getIntent().getStringExtra("retribusi");
        isDetailHarga = getIntent().getStringExtra("isdetailharga");

        periodeYm1 = getIntent().getStringExtra("periodeym1");
        hargaTagihan1 = getIntent().getStringExtra("hargatagihan1");
        periodeYm2 = getIntent().getStringExtra("periodeym2");
        hargaTagihan2 = getIntent().getStringExtra("hargatagihan2");
        periodeYm3 = getIntent().getStringExtra("periodeym3");
        hargaTagihan3 = getIntent().getStringExtra("hargatagihan3");
        periodeYm4 = getIntent().getStringExtra("periodeym4");
        hargaTagihan4 = getIntent().getStringExtra("hargatagihan4");
        periodeYm5 = getIntent().getStringExtra("periodeym5");
        hargaTagihan5 = getIntent().getStringExtra("hargatagihan5");
        periodeYm6 = getIntent().getStringExtra("periodeym6");
        hargaTagihan6 = getIntent().getStringExtra("hargatagihan6");

        accAlamat = getIntent().getStringExtra("accalamat");
        namaPam = getIntent().getStringExtra("namapam");
        pemakaian = getIntent().getStringExtra("pemakaian");
        materai = getIntent().getStringExtra("materai");
        payTagNonAir = getIntent().getStringExtra("paytagnonair");

        beban = getIntent().getStringExtra("beban");
        totalHarga = getIntent().getStringExtra("totalharga");
        golongan = getIntent().getStringExtra("golongan");
        adminPdam = getIntent().getStringExtra("adminpdam");
        pemeliharaan = getIntent().getStringExtra("pemeliharaan");

        // Keeps namaPam as read from the intent, in a separate field.
        namaPamCopy = namaPam;
        Log.d("PRINTCASE1", "Konfirm "+standMeter);

        // The field named nohp shows the first account number.
        nohpText.setText(accNumber1);

        // The total is shown as received, with a "Rp. " prefix; for example an inquiryTotalBayar
        // of "150000" shows "Rp. 150000".
        hargaText.setText("Rp. "+inquiryTotalBayar);
        pinText.setText(pin);

        // Tints the button background by multiplying it with a fixed ARGB colour.
        confirmButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        // Disabled until one of the print checkboxes is clicked.
        confirmButton.setEnabled(false);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the displayed PIN at click time rather than relying on the value stored in
                // onCreate.
                pin = pinText.getText().toString();
                enteredPin = pinInput.getText().toString();

                // Checks that a print choice was made, because the enabled button does not prove a
                // box is still checked.
                if (cbYa.isChecked() || cbTidak.isChecked())
                {
                    processPayment(pin,enteredPin);
                }
                else {

                    String message = "Silakan Pilih Print Struk atau Tidak";
                    Toast.makeText(konfirmasiBayarTagihanAir.this, message, Toast.LENGTH_SHORT).show();

                }

            }
        });

        // If registration fails, the error is only logged and the screen works without Bluetooth
        // state toasts.
        try {
            // Register for broadcasts on BluetoothAdapter state change
            IntentFilter Filter = new IntentFilter();
            // Only Bluetooth adapter state changes reach the receiver.
            Filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            this.registerReceiver(bluetoothStateReceiver, Filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
