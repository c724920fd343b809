/*
 * Shows a confirmation screen for a BPJS bill payment and hands the confirmed data on to
 * prosesBayarBpjs. onCreate copies the inquiry values from the launching intent into string
 * fields, shows the account number, the total and the PIN, and keeps the pay button disabled until
 * a print choice is ticked. Pressing pay compares the typed PIN with the PIN shown on screen. If
 * the receipt is to be printed, it also checks Bluetooth. It then forwards every field with a
 * print flag and closes this screen. A receiver registered in onCreate reacts to Bluetooth being
 * switched on or off while the screen is open.
 */
package lpi.myboss.Tagihan.Bpjs;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import lpi.myboss.R;

public class konfirmasiBayarTagihanBpjs extends Activity {
    /**
     * These fields are filled once in onCreate and sent on unchanged by processPayment. The intent
     * keys match the field names except for billername, which uses "namabiller", and
     * refernece_bpjs, which uses "reference_bpjs".
     */
    String tracecode,transactionstatus,transactiontime,inquirycode,inquiryexpired,nominal,adminfee,adminfeeori,accname,billingperiod,ref1,ref2,ref3,productcode,
        accnumber1,accnumber2,accnumber3,contactnumber,billername,noresi,noreferensibpjs,biayaadmin,billingnominal,inquiry_tanggal_tagihan,inquiry_nama_toko,inquiry_alamat_toko,
        pin,inquiry_nominal,inquiry_adminfee,inquiry_total_bayar,provider_name,jml_periode,va_keluarga,va_kepala,jml_angg,refernece_bpjs;
    /**
     * These views are bound in onCreate. pinpengguna shows the PIN from the intent, and the click
     * handler reads it back as the expected PIN.
     */
    TextView nohp,hrg2,pinpengguna;
    CheckBox cBya,cBtdk;
    EditText pin2;
    Button button2;

    // Broadcast receiver to receive Bluetooth adapter state changes
    private final BroadcastReceiver mBTStateUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Handle action
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // If the state extra is missing, the default is BluetoothDevice.ERROR, which
                // matches neither branch, so nothing is shown.
                int pairState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothDevice.ERROR);
                if (pairState == BluetoothAdapter.STATE_ON) {
                    Toast.makeText(konfirmasiBayarTagihanBpjs.this,"Bluetooth aktif",Toast.LENGTH_SHORT).show();
                } else if (pairState == BluetoothAdapter.STATE_OFF) {
                    Toast.makeText(konfirmasiBayarTagihanBpjs.this,"Silahkan aktifkan Bluetooth terlebih dahulu",Toast.LENGTH_SHORT).show();
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // This asks the system to turn Bluetooth on. It uses the same request code,
                    // 1000, as processPayment.
                    startActivityForResult(enableBtIntent, 1000);

                }
            }

        }
    };

    /**
     * Runs in three stages: PIN check, print choice, then forwarding. For example, with correctPin
     * "1234", input "1234" and cBya ticked on a device whose adapter is enabled, the print flag is
     * "1". With cBtdk ticked instead, it is "a". Every early return leaves this activity open, so
     * the user can correct the input and press pay again.
     */
    private void processPayment(String correctPin, String pinInput) {
        // Check if entered PIN matches stored PIN
        if (!correctPin.equals(pinInput)) {
            Toast.makeText(this, "PIN Salah, Coba lagi", Toast.LENGTH_SHORT).show();
            return;
        }

        // Handle print option (either yes or no)
        Intent intent;
        String printOption;

        if (cBya.isChecked()) {
            // Bluetooth printer option
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter returns null when the device has no Bluetooth hardware.
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, "Device anda tidak support Bluetooth", Toast.LENGTH_SHORT).show();
                return;
            }

            // Returns without launching the next screen, so the user must press pay again once
            // Bluetooth is on.
            if (!mBluetoothAdapter.isEnabled()) {
                Toast.makeText(this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1000);
                return;
            }

            printOption = "1";
            intent = new Intent(this, prosesBayarBpjs.class);
            intent.putExtra("print", printOption);
        } else if (cBtdk.isChecked()) {
            // No print option
            printOption = "a";
            intent = new Intent(this, prosesBayarBpjs.class);
            intent.putExtra("print", printOption);
        } else {
            // No checkbox selected
            Toast.makeText(this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
            return;
        }

        // Attach common data to the intent
        intent.putExtra("tracecode", tracecode);
        intent.putExtra("transactionstatus", transactionstatus);
        intent.putExtra("transactiontime", transactiontime);
        intent.putExtra("inquirycode", inquirycode);
        intent.putExtra("inquiryexpired", inquiryexpired);
        intent.putExtra("nominal", nominal);
        intent.putExtra("adminfee", adminfee);
        intent.putExtra("adminfeeori", adminfeeori);
        intent.putExtra("accname", accname);
        intent.putExtra("billingperiod", billingperiod);
        intent.putExtra("ref1", ref1);
        intent.putExtra("ref2", ref2);
        intent.putExtra("ref3", ref3);
        intent.putExtra("productcode", productcode);
        intent.putExtra("accnumber1", accnumber1);
        intent.putExtra("accnumber2", accnumber2);
        intent.putExtra("accnumber3", accnumber3);
        intent.putExtra("contactnumber", contactnumber);
        intent.putExtra("namabiller", billername);
        intent.putExtra("noresi", noresi);
        intent.putExtra("noreferensibpjs", noreferensibpjs);
        intent.putExtra("biayaadmin", biayaadmin);
        intent.putExtra("billingnominal", billingnominal);

        // Additional inquiry data for BPJS process
        intent.putExtra("inquiry_tanggal_tagihan", inquiry_tanggal_tagihan);
        intent.putExtra("inquiry_nama_toko", inquiry_nama_toko);
        intent.putExtra("inquiry_alamat_toko", inquiry_alamat_toko);
        // The PIN passed on is the expected one read from pinpengguna. At this point it equals the
        // typed value.
        intent.putExtra("pin", correctPin);
        intent.putExtra("inquiry_nominal", inquiry_nominal);
        intent.putExtra("inquiry_adminfee", inquiry_adminfee);
        intent.putExtra("inquiry_total_bayar", inquiry_total_bayar);
        intent.putExtra("provider_name", provider_name);
        intent.putExtra("jml_periode", jml_periode);
        intent.putExtra("va_keluarga", va_keluarga);
        intent.putExtra("va_kepala", va_kepala);
        intent.putExtra("jml_angg", jml_angg);
        intent.putExtra("reference_bpjs", refernece_bpjs);

        // finish removes the confirmation screen right after launching the payment screen, so Back
        // from there does not return here.
        startActivityForResult(intent, 100);
        finish();
    }



    // Checking one print option clears the other one and enables the pay button
    public void onCheckboxClicked(View view) {
        // Ticking one box clears the other, so at most one stays checked. Any other view id
        // returns before the button is touched.
        switch (view.getId()) {
            case R.id.cBtdk:
                this.cBya.setChecked(false);
                break;
            case R.id.cBya:
                this.cBtdk.setChecked(false);
                break;
            default:
                return;
        }
        // The button stays enabled even if the user later unticks the box, so the click handler
        // checks the boxes again.
        button2.setEnabled(true);
    }
    /**
     * Holds the PIN typed in pin2 at the last click.
     */
    String pin1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);


        // The views looked up below must exist in this layout, or findViewById returns null and
        // the setText calls fail.
        setContentView(R.layout.tagihan_pln_konfirmasi);

        nohp = (TextView) findViewById(R.id.nohp);
        hrg2 = (TextView) findViewById(R.id.hrg);
        pin2 = (EditText) findViewById(R.id.pin);
        cBya = (CheckBox) findViewById(R.id.cBya);
        cBtdk = (CheckBox) findViewById(R.id.cBtdk);
        button2 = (Button) findViewById(R.id.button2);
        pinpengguna=(TextView) findViewById(R.id.textView12);



        // getStringExtra returns null for any key the caller did not supply, and that null is
        // forwarded as is.
        tracecode = getIntent().getStringExtra("tracecode");
        transactionstatus = getIntent().getStringExtra("transactionstatus");
        transactiontime = getIntent().getStringExtra("transactiontime");
        inquirycode = getIntent().getStringExtra("inquirycode");
        inquiryexpired = getIntent().getStringExtra("inquiryexpired");
        nominal = getIntent().getStringExtra("nominal");
        adminfee = getIntent().getStringExtra("adminfee");
        adminfeeori = getIntent().getStringExtra("adminfeeori");
        accname = getIntent().getStringExtra("accname");
        billingperiod = getIntent().getStringExtra("billingperiod");
        ref1 = getIntent().getStringExtra("ref1");
        ref2 = getIntent().getStringExtra("ref2");
        ref3 = getIntent().getStringExtra("ref3");
        productcode = getIntent().getStringExtra("productcode");
        accnumber1 = getIntent().getStringExtra("accnumber1");
        accnumber2 = getIntent().getStringExtra("accnumber2");
        accnumber3 = getIntent().getStringExtra("accnumber3");
        contactnumber = getIntent().getStringExtra("contactnumber");
        // The fallback value is used only if reading the extra throws. An absent key still yields
        // null.
        try{
            billername = getIntent().getStringExtra("namabiller");
        }catch (Exception e){
            billername = "jatis";
        }
        try{
            noresi = getIntent().getStringExtra("noresi");
        }catch (Exception e){
            noresi = "-";
        }
        try{
            noreferensibpjs = getIntent().getStringExtra("noreferensibpjs");
        }catch (Exception e){
            noreferensibpjs = "-";
        }
        try{
            biayaadmin = getIntent().getStringExtra("biayaadmin");
        }catch (Exception e){
            biayaadmin = "-";
        }
        try{
            billingnominal = getIntent().getStringExtra("billingnominal");
        }catch (Exception e){
            billingnominal = "-";
        }
        inquiry_tanggal_tagihan = getIntent().getStringExtra("inquiry_tanggal_tagihan");
        inquiry_nama_toko = getIntent().getStringExtra("inquiry_nama_toko");
        inquiry_alamat_toko = getIntent().getStringExtra("inquiry_alamat_toko");
        pin = getIntent().getStringExtra("pin");
        inquiry_nominal = getIntent().getStringExtra("inquiry_nominal");
        inquiry_adminfee = getIntent().getStringExtra("inquiry_adminfee");
        inquiry_total_bayar = getIntent().getStringExtra("inquiry_total_bayar");
        provider_name = getIntent().getStringExtra("provider_name");
        jml_periode = getIntent().getStringExtra("jml_periode");
        va_keluarga = getIntent().getStringExtra("va_keluarga");
        va_kepala = getIntent().getStringExtra("va_kepala");
        jml_angg = getIntent().getStringExtra("jml_angg");
        refernece_bpjs = getIntent().getStringExtra("reference_bpjs");




        nohp.setText(accnumber1);
        // The total shown is inquiry_total_bayar with an "Rp. " prefix. No number formatting is
        // applied.
        hrg2.setText("Rp. "+inquiry_total_bayar);
        pinpengguna.setText(pin);
        // The constant colour is blended into the button background with MULTIPLY, tinting the
        // existing drawable rather than replacing it.
        button2.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        // Disabled until onCheckboxClicked runs for one of the two print boxes.
        button2.setEnabled(false);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The expected PIN is re-read from the view on each click, so it overwrites the
                // pin field taken from the intent.
                pin=pinpengguna.getText().toString();

                pin1 = pin2.getText().toString();
                // processPayment repeats this check, and both paths show the same toast when
                // neither box is ticked.
                if ( cBya.isChecked() || cBtdk.isChecked()) {
                    processPayment(pin, pin1);
                } else {
                    Toast.makeText(konfirmasiBayarTagihanBpjs.this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Registration sits in a try, so a failure is only logged and the screen still works
        // without the Bluetooth state toasts.
        try {
            // Register for broadcasts on BluetoothAdapter state change
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(mBTStateUpdateReceiver, filter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
