/*
 * Confirms a bill payment before handing it to prosesBayarSpeedy. onCreate copies the inquiry data
 * from the launching Intent into fields, shows the account number and total, and keeps the confirm
 * button disabled until onCheckboxClicked enables it. On confirm, the typed PIN is checked against
 * the PIN passed in, and submitPayment forwards every field under the same extra keys, plus a
 * print flag. Choosing to print needs a Bluetooth adapter that is switched on. A receiver
 * registered in onCreate reacts to Bluetooth turning on or off while this screen is alive.
 */
package lpi.myboss.Tagihan.Speedy;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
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

import lpi.myboss.R;

public class konfirmasiBayarTagihanSpeedy extends Activity {

    //---------------------confirmation data---------------------------
    String traceCode, transactionStatus, transactionTime, inquiryCode, inquiryExpired, nominal, adminFee, adminFeeOriginal, accountName, billingPeriod, ref1, ref2, ref3, productCode, accountNumber1, accountNumber2, accountNumber3, contactNumber;
    /**
     * These fields and the ones declared above are filled in onCreate from Intent extras and sent
     * on unchanged in submitPayment; any missing extra leaves its field null. The field pin holds
     * the expected PIN, and enteredPin holds the text typed at the last confirm click.
     */
    String billDate, storeName, storeAddress, pin, enteredPin, inquiryNominal, inquiryAdminFee, inquiryTotalPayment, providerName;

    //--------------------------------------------------------------------
    TextView numberView, priceView, pinView;
    EditText pinInput;
    /**
     * printYesBox and printNoBox act as one choice: onCheckboxClicked unchecks the other box
     * whenever either is clicked.
     */
    CheckBox printYesBox, printNoBox;
    Button confirmButton;

    /**
     * Branches on the print choice only after the PIN matches. Both payment branches build the
     * same Intent and differ only in the "print" extra. After starting prosesBayarSpeedy, finish()
     * closes this screen, so leaving the process screen does not come back to this confirmation.
     */
    private void submitPayment(String orderPin, String inputPin) {
         if (orderPin.equals(inputPin)){
             if (printYesBox.isChecked()) {
                 BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                 // A null default adapter means the device has no Bluetooth, so a receipt can't be
                 // printed and the payment is not started.
                 if (bluetoothAdapter == null){
                     Toast.makeText(this, "Device anda tidak support Bluetooth", Toast.LENGTH_SHORT).show();
                     return;
                 } else {
                     // When Bluetooth is off, the method asks the system to enable it with request
                     // code 1000 and returns. This class has no result handler, so the user must
                     // press confirm again once Bluetooth is on.
                     if (!bluetoothAdapter.isEnabled()){
                         Toast.makeText(this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                         Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                         startActivityForResult(enableBluetooth, 1000);
                         return;
                     }
                 }
                 Intent intent = new Intent(konfirmasiBayarTagihanSpeedy.this, prosesBayarSpeedy.class);
                 // The value "1" tells prosesBayarSpeedy to print a receipt; the no-print branch
                 // sends "a" instead.
                 intent.putExtra("print", "1");
                 intent.putExtra("tracecode", traceCode);
                 intent.putExtra("transactionstatus", transactionStatus);
                 intent.putExtra("transactiontime", transactionTime);
                 intent.putExtra("inquirycode", inquiryCode);
                 intent.putExtra("inquiryexpired", inquiryExpired);
                 intent.putExtra("nominal", nominal);
                 intent.putExtra("adminfee", adminFee);
                 intent.putExtra("adminfeeori", adminFeeOriginal);
                 intent.putExtra("accname", accountName);
                 intent.putExtra("billingperiod", billingPeriod);
                 intent.putExtra("ref1", ref1);
                 intent.putExtra("ref2", ref2);
                 intent.putExtra("ref3", ref3);
                 intent.putExtra("productcode", productCode);
                 intent.putExtra("accnumber1", accountNumber1);
                 intent.putExtra("accnumber2", accountNumber2);
                 intent.putExtra("accnumber3", accountNumber3);
                 intent.putExtra("contactnumber", contactNumber);

                 intent.putExtra("inquiry_tanggal_tagihan", billDate);
                 intent.putExtra("inquiry_nama_toko", storeName);
                 intent.putExtra("inquiry_alamat_toko", storeAddress);
                 // The PIN sent on is orderPin, the value from the launching Intent, which has
                 // just matched the typed text.
                 intent.putExtra("pin", orderPin);
                 intent.putExtra("inquiry_nominal", inquiryNominal);
                 intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                 intent.putExtra("inquiry_total_bayar", inquiryTotalPayment);

                 intent.putExtra("provider_name", providerName);

                 startActivityForResult(intent, 100);
                 finish();
             } else if (printNoBox.isChecked()) {
                 Intent intent = new Intent(konfirmasiBayarTagihanSpeedy.this, prosesBayarSpeedy.class);
                 intent.putExtra("print", "a");
                 intent.putExtra("tracecode", traceCode);
                 intent.putExtra("transactionstatus", transactionStatus);
                 intent.putExtra("transactiontime", transactionTime);
                 intent.putExtra("inquirycode", inquiryCode);
                 intent.putExtra("inquiryexpired", inquiryExpired);
                 intent.putExtra("nominal", nominal);
                 intent.putExtra("adminfee", adminFee);
                 intent.putExtra("adminfeeori", adminFeeOriginal);
                 intent.putExtra("accname", accountName);
                 intent.putExtra("billingperiod", billingPeriod);
                 intent.putExtra("ref1", ref1);
                 intent.putExtra("ref2", ref2);
                 intent.putExtra("ref3", ref3);
                 intent.putExtra("productcode", productCode);
                 intent.putExtra("accnumber1", accountNumber1);
                 intent.putExtra("accnumber2", accountNumber2);
                 intent.putExtra("accnumber3", accountNumber3);
                 intent.putExtra("contactnumber", contactNumber);

                 intent.putExtra("inquiry_tanggal_tagihan", billDate);
                 intent.putExtra("inquiry_nama_toko", storeName);
                 intent.putExtra("inquiry_alamat_toko", storeAddress);
                 intent.putExtra("pin", orderPin);
                 intent.putExtra("inquiry_nominal", inquiryNominal);
                 intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                 intent.putExtra("inquiry_total_bayar", inquiryTotalPayment);

                 intent.putExtra("provider_name", providerName);

                 startActivityForResult(intent, 100);
                 finish();
             } else {
                 // This is reached only when neither box is checked. onClick already filters that
                 // case, so this is a second guard for direct calls.
                 Toast.makeText(this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
             }
         } else {
             // On a PIN mismatch nothing is sent and the screen stays open, so the user can retype
             // the PIN.
             Toast.makeText(this, "PIN Salah, Coba lagi", Toast.LENGTH_SHORT).show();
         }
    }

    /**
     * The clicked box is not checked for its new state. For example, if the user checks Yes and
     * then clicks Yes again, both boxes end up unchecked and the button stays enabled. In that
     * case the guard in onClick shows the choose-a-receipt toast.
     */
    public void onCheckboxClicked(View view) {
        CheckBox checkBox;
        switch (view.getId()) {
            case R.id.cBya:
                checkBox = printNoBox;
                break;

            case R.id.cBtdk:
                checkBox = printYesBox;
                break;

            // Clicks from any other view change nothing and leave the button as it was.
            default:
                return;
        }

        checkBox.setChecked(false);
        confirmButton.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tagihan_pln_konfirmasi);

        numberView = (TextView) findViewById(R.id.nohp);
        priceView = (TextView) findViewById(R.id.hrg);
        pinInput = (EditText) findViewById(R.id.pin);
        printYesBox = (CheckBox) findViewById(R.id.cBya);
        printNoBox = (CheckBox) findViewById(R.id.cBtdk);
        confirmButton = (Button) findViewById(R.id.button2);
        pinView = (TextView) findViewById(R.id.textView12);

        // Each key here matches the key that submitPayment writes back, so the data passes through
        // to prosesBayarSpeedy one-to-one.
        traceCode = getIntent().getStringExtra("tracecode");
        transactionStatus = getIntent().getStringExtra("transactionstatus");
        transactionTime = getIntent().getStringExtra("transactiontime");
        inquiryCode = getIntent().getStringExtra("inquirycode");
        inquiryExpired = getIntent().getStringExtra("inquiryexpired");
        nominal = getIntent().getStringExtra("nominal");
        adminFee = getIntent().getStringExtra("adminfee");
        adminFeeOriginal = getIntent().getStringExtra("adminfeeori");
        accountName = getIntent().getStringExtra("accname");
        billingPeriod = getIntent().getStringExtra("billingperiod");
        ref1 = getIntent().getStringExtra("ref1");
        ref2 = getIntent().getStringExtra("ref2");
        ref3 = getIntent().getStringExtra("ref3");
        productCode = getIntent().getStringExtra("productcode");
        accountNumber1 = getIntent().getStringExtra("accnumber1");
        accountNumber2 = getIntent().getStringExtra("accnumber2");
        accountNumber3 = getIntent().getStringExtra("accnumber3");
        contactNumber = getIntent().getStringExtra("contactnumber");

        billDate = getIntent().getStringExtra("inquiry_tanggal_tagihan");
        storeName = getIntent().getStringExtra("inquiry_nama_toko");
        storeAddress = getIntent().getStringExtra("inquiry_alamat_toko");
        pin = getIntent().getStringExtra("pin");
        inquiryNominal = getIntent().getStringExtra("inquiry_nominal");
        inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
        inquiryTotalPayment = getIntent().getStringExtra("inquiry_total_bayar");

        providerName = getIntent().getStringExtra("provider_name");


        numberView.setText(accountNumber1);;
        // Only the inquiry total is shown, with a "Rp. " prefix. The nominal and admin fee are
        // carried along but never displayed.
        priceView.setText("Rp. " + inquiryTotalPayment);

        // MULTIPLY tints the button's existing background with the colour, instead of replacing
        // the drawable.
        confirmButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        // The button starts disabled, so no confirm can happen before a receipt box has been
        // clicked.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PIN is read at click time, so edits made after an earlier failed attempt are
                // used.
                enteredPin = pinInput.getText().toString();

                // This guard is needed because onCheckboxClicked can leave both boxes unchecked
                // while the button is enabled.
                if (printYesBox.isChecked() || printNoBox.isChecked()) {
                    submitPayment(pin, enteredPin);
                } else {
                    Toast.makeText(konfirmasiBayarTagihanSpeedy.this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // If registration throws, the exception is printed and the screen carries on without the
        // Bluetooth state toasts. Payment still works, because submitPayment checks the adapter
        // itself.
        try {
            IntentFilter filterBluetoothState = new IntentFilter();
            filterBluetoothState.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothStateReceiver, filterBluetoothState);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The state is read from EXTRA_STATE, with ERROR as the default when the extra is missing.
     * Only STATE_ON and STATE_OFF are handled; the turning-on, turning-off and error values fall
     * through silently. When Bluetooth goes off, the receiver asks for enabling with the same
     * request code 1000 that submitPayment uses.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON){
                    Toast.makeText(konfirmasiBayarTagihanSpeedy.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                } else if (state == BluetoothAdapter.STATE_OFF){
                    Toast.makeText(konfirmasiBayarTagihanSpeedy.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, 1000);
                }
            }
        }
    };
}
