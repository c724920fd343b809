/*
 * Shows a confirmation screen for a telephone bill payment, checks the PIN the user types, then
 * hands every bill detail on to prosesBayarTlp. onCreate copies the incoming extras into fields,
 * shows the account number, total and PIN, and wires the confirm button. The button stays disabled
 * until a print checkbox is ticked. On click, verifyPinAndProceed compares the PIN and, on the
 * print path, also needs an enabled Bluetooth adapter before forwarding the same extras. A
 * broadcast receiver watches Bluetooth state while the screen is open and prompts again whenever
 * Bluetooth is turned off.
 */
package lpi.myboss.Tagihan.Tlp;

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

public class konfirmasiBayarTagihanTlp extends Activity {
    /**
     * Every field is filled once in onCreate from the launching intent, under the same extra keys
     * that verifyPinAndProceed later writes back out; a key that is missing leaves its field null.
     */
    String traceCode,transactionStatus,transactionTime,inquiryCode,inquiryExpired, nominal,adminFee,originalAdminFee,
            accountName,billingPeriod,reference1,reference2,reference3,productCode,accountNumber1,accountNumber2,combinedAccountNumber,accountNumber3,contactNumber,
            billDate,storeName,storeAddress,nominalAmount,inquiryAdminFee,totalPayment,pin,inputPin,providerName;
    TextView phoneView, priceView, pinView;
    EditText pinEditText;
    CheckBox printYesCheckBox, printNoCheckBox;
    Button confirmButton;
    /**
     * Runs on each Bluetooth adapter state change after onCreate registers it, so switching
     * Bluetooth off mid-confirmation brings back the enable prompt at once rather than only on the
     * next confirm tap.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ERROR is the fallback when the extra is missing, which matches neither branch
                // below and so shows nothing.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    Toast.makeText(konfirmasiBayarTagihanTlp.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                }else if (state == BluetoothAdapter.STATE_OFF) {
                    Toast.makeText(konfirmasiBayarTagihanTlp.this,"Silahkan aktifkan Bluetooth terlebih dahulu",Toast.LENGTH_SHORT).show();
                    Intent btnActiv = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(btnActiv, 1000);
                }
            }
        }
    };
    /**
     * Only called from the confirm button once at least one checkbox is ticked. A matching PIN
     * with the print box leads to a Bluetooth check; the no-print box forwards directly. A wrong
     * PIN only shows a toast and leaves the screen open for another try.
     */
    private void verifyPinAndProceed(String pin, String inputPin) {
        if (pin.equals(inputPin)) {
            if (printYesCheckBox.isChecked()) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                // getDefaultAdapter returns null on hardware without Bluetooth, so this branch
                // stops the print path and the user must choose no-print to continue.
                if (mBluetoothAdapter == null) {
                    Toast.makeText(konfirmasiBayarTagihanTlp.this, "Device anda tidak support Bluetooth", Toast.LENGTH_SHORT).show();
                } else if (!mBluetoothAdapter.isEnabled()) { //if not enabled, ask to enable bluetooth
                    Toast.makeText(konfirmasiBayarTagihanTlp.this,"Silahkan aktifkan Bluetooth terlebih dahulu",Toast.LENGTH_SHORT).show();
                    Intent btnActiv = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(btnActiv, 1000);
                }else{
                    Intent printer = new Intent(this,prosesBayarTlp.class);
                    // The print flag is "1" on this path and "a" on the no-print path; all other
                    // extras are identical in both branches.
                    printer.putExtra("print","1");
                    printer.putExtra("tracecode",traceCode);
                    printer.putExtra("transactionstatus",transactionStatus);
                    printer.putExtra("transactiontime",transactionTime);
                    printer.putExtra("inquirycode",inquiryCode);
                    printer.putExtra("inquiryexpired",inquiryExpired);
                    printer.putExtra("nominal",nominal);
                    printer.putExtra("adminfee",adminFee);
                    printer.putExtra("adminfeeori",originalAdminFee);
                    printer.putExtra("accname",accountName);
                    printer.putExtra("billingperiod",billingPeriod);
                    printer.putExtra("ref1",reference1);
                    printer.putExtra("ref2",reference2);
                    printer.putExtra("ref3",reference3);
                    printer.putExtra("productcode",productCode);
                    printer.putExtra("accnumber1",accountNumber1);
                    printer.putExtra("accnumber2",accountNumber2);
                    printer.putExtra("accnumber3",accountNumber3);
                    printer.putExtra("contactnumber",contactNumber);
                    printer.putExtra("inquiry_tanggal_tagihan",billDate);
                    printer.putExtra("inquiry_nama_toko",storeName);
                    printer.putExtra("inquiry_alamat_toko",storeAddress);
                    printer.putExtra("pin",pin);
                    printer.putExtra("inquiry_nominal",nominalAmount);
                    printer.putExtra("inquiry_adminfee",inquiryAdminFee);
                    printer.putExtra("inquiry_total_bayar",totalPayment);
                    printer.putExtra("provider_name",providerName);

                    startActivityForResult(printer, 100);
                    // Finishing right after the launch takes this screen off the back stack, so
                    // going back from the next screen does not return to the PIN prompt.
                    finish();
                }
            } else if (printNoCheckBox.isChecked()) {
                // Same extras as the print branch, with no Bluetooth check, because no receipt is
                // printed.
                Intent printer = new Intent(this,prosesBayarTlp.class);
                printer.putExtra("print","a");
                printer.putExtra("tracecode",traceCode);
                printer.putExtra("transactionstatus",transactionStatus);
                printer.putExtra("transactiontime",transactionTime);
                printer.putExtra("inquirycode",inquiryCode);
                printer.putExtra("inquiryexpired",inquiryExpired);
                printer.putExtra("nominal",nominal);
                printer.putExtra("adminfee",adminFee);
                printer.putExtra("adminfeeori",originalAdminFee);
                printer.putExtra("accname",accountName);
                printer.putExtra("billingperiod",billingPeriod);
                printer.putExtra("ref1",reference1);
                printer.putExtra("ref2",reference2);
                printer.putExtra("ref3",reference3);
                printer.putExtra("productcode",productCode);
                printer.putExtra("accnumber1",accountNumber1);
                printer.putExtra("accnumber2",accountNumber2);
                printer.putExtra("accnumber3",accountNumber3);
                printer.putExtra("contactnumber",contactNumber);
                printer.putExtra("inquiry_tanggal_tagihan",billDate);
                printer.putExtra("inquiry_nama_toko",storeName);
                printer.putExtra("inquiry_alamat_toko",storeAddress);
                printer.putExtra("pin",pin);
                printer.putExtra("inquiry_nominal",nominalAmount);
                printer.putExtra("inquiry_adminfee",inquiryAdminFee);
                printer.putExtra("inquiry_total_bayar",totalPayment);
                printer.putExtra("provider_name",providerName);

                startActivityForResult(printer, 100);
                finish();
            } else {
                Toast.makeText(this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "PIN Salah, Coba lagi", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Makes the two checkboxes behave as a pair: ticking one clears the other and enables confirm.
     * Unticking a box does not disable the button again, which is why the click handler checks
     * both boxes itself.
     */
    public void onCheckboxClicked(View view){
        switch (view.getId()){
            case R.id.cBya:
                printNoCheckBox.setChecked(false);
                confirmButton.setEnabled(true);
                break;
            case R.id.cBtdk:
                printYesCheckBox.setChecked(false);
                confirmButton.setEnabled(true);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(konfirmasiBayarTagihanTlp.this);
        setContentView(R.layout.tagihan_pln_konfirmasi);

        // The ids must exist in tagihan_pln_konfirmasi or the casts below get null views and later
        // calls fail.
        phoneView = (TextView)findViewById(R.id.nohp);
        priceView = (TextView)findViewById(R.id.hrg);
        pinEditText = (EditText) findViewById(R.id.pin);
        printYesCheckBox  = (CheckBox) findViewById(R.id.cBya);
        printNoCheckBox = (CheckBox) findViewById(R.id.cBtdk);
        confirmButton = (Button) findViewById(R.id.button2);
        pinView = (TextView)findViewById(R.id.textView12);

        traceCode = getIntent().getStringExtra("tracecode");
        transactionStatus = getIntent().getStringExtra("transactionstatus");
        transactionTime = getIntent().getStringExtra("transactiontime");
        inquiryCode = getIntent().getStringExtra("inquirycode");
        inquiryExpired = getIntent().getStringExtra("inquiryexpired");
        nominal = getIntent().getStringExtra("nominal");
        adminFee = getIntent().getStringExtra("adminfee");
        originalAdminFee = getIntent().getStringExtra("adminfeeori");
        accountName = getIntent().getStringExtra("accname");
        billingPeriod = getIntent().getStringExtra("billingperiod");
        reference1 = getIntent().getStringExtra("ref1");
        reference2 = getIntent().getStringExtra("ref2");
        reference3 = getIntent().getStringExtra("ref3");
        productCode = getIntent().getStringExtra("productcode");
        accountNumber1 = getIntent().getStringExtra("accnumber1");
        accountNumber2 = getIntent().getStringExtra("accnumber2");
        accountNumber3 = getIntent().getStringExtra("accnumber3");
        contactNumber = getIntent().getStringExtra("contactnumber");
        billDate = getIntent().getStringExtra("inquiry_tanggal_tagihan");
        storeName = getIntent().getStringExtra("inquiry_nama_toko");
        storeAddress = getIntent().getStringExtra("inquiry_alamat_toko");
        pin = getIntent().getStringExtra("pin");
        nominalAmount = getIntent().getStringExtra("inquiry_nominal");
        inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
        totalPayment = getIntent().getStringExtra("inquiry_total_bayar");
        providerName = getIntent().getStringExtra("provider_name");

        // Log.d rejects a null message, so a launching intent without productcode makes this line
        // throw.
        Log.d("TELKOM-konfirm",productCode);

        // Plain string concatenation; for example "021" and "5551234" give "0215551234", and a
        // missing part appears as the text "null".
        combinedAccountNumber = accountNumber1+accountNumber2;
        phoneView.setText(combinedAccountNumber);
        priceView.setText("Rp. "+totalPayment);
        // The expected PIN is shown in pinView, and the click handler reads it back from that view
        // rather than from the field.
        pinView.setText(pin);

        // Tints the existing button background with a fixed colour in multiply mode instead of
        // replacing the drawable.
        confirmButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        // Starts disabled so a tap before either checkbox is ticked does nothing;
        // onCheckboxClicked enables it.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both values are re-read on every tap, so edits to the PIN box since the last
                // attempt are used.
                pin = pinView.getText().toString();
                inputPin = pinEditText.getText().toString();

                // Repeats the checkbox check because the button stays enabled even after the
                // ticked box is unticked again.
                if (printYesCheckBox.isChecked() || printNoCheckBox.isChecked()) {
                    verifyPinAndProceed(pin, inputPin);
                } else {
                    Toast.makeText(konfirmasiBayarTagihanTlp.this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Registration happens after the views are set up, so a Bluetooth state change arriving
        // straight away finds the activity ready for its toast and enable prompt; any exception is
        // only printed and the screen still works without the receiver.
        try {
            IntentFilter filter2 = new IntentFilter();

            filter2.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(mReceiver, filter2);
        }catch (Exception e){
            e.printStackTrace();

        }
    }
}
