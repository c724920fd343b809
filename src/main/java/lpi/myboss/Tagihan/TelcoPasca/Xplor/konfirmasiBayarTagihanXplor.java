/*
 * Confirms a postpaid bill payment: onCreate copies the inquiry details from the launching intent
 * into fields and shows the account number and total due. The user must tick either the
 * print-receipt box or the no-print box and enter a PIN. Pressing the pay button compares that PIN
 * with the one passed in. On a match, every detail is forwarded to prosesBayarXplor with a print
 * flag and this screen closes. The print path also needs Bluetooth switched on, and a receiver
 * registered in onCreate reacts to Bluetooth being turned on or off while the screen is open.
 */
package lpi.myboss.Tagihan.TelcoPasca.Xplor;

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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import lpi.myboss.R;

public class konfirmasiBayarTagihanXplor extends Activity {

    TextView phoneNumberView, priceView, pinView;
    EditText pinEditText;
    CheckBox yesCheckBox, noCheckBox;
    Button payButton;
    /**
     * Except enteredPin, each string is filled once in onCreate from the extra of the matching key
     * and forwarded unchanged to the payment screen; enteredPin is re-read from the PIN box on
     * every pay click.
     */
    String traceCode,transactionStatus,transactionTime,inquiryCode,inquiryExpired,nominal,adminFee,adminFeeOriginal,accountName,billingPeriod,reference1,reference2,reference3,productCode,accountNumber1,accountNumber2,accountNumber3,
            contactNumber,billDate,storeName,storeAddress,pin,inquiryNominal,inquiryAdminFee,inquiryTotalPayment,providerName,enteredPin;
    /**
     * Listens only for Bluetooth adapter state changes, so the user is told when printing becomes
     * possible or is prompted again if Bluetooth is switched off mid-confirmation.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
                // ERROR is the fallback when the extra is absent; it matches neither branch below,
                // so such a broadcast is ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    Toast.makeText(konfirmasiBayarTagihanXplor.this,"Bluetooth aktif",Toast.LENGTH_SHORT).show();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    Toast.makeText(konfirmasiBayarTagihanXplor.this,"Silahkan aktifkan Bluetooth terlebih dahulu",
                            Toast.LENGTH_SHORT).show();
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Uses request code 1000, the same code verifyPinAndPay uses for its own
                    // enable request, so both requests can be told apart from the payment launch
                    // (code 100).
                    startActivityForResult(enableBtIntent, 1000);
                }
            }
        }
    };

    // Function to verify PIN and initiate payment
    private void verifyPinAndPay(String pin, String enteredPin) {
        // Exact, case-sensitive string match: "1234" against "1234 " fails and falls to the
        // wrong-PIN toast.
        if (pin.equals(enteredPin)) {
            // The print branch is tested first; onCheckboxClicked keeps at most one box ticked, so
            // the order only matters if both were ever checked.
            if (yesCheckBox.isChecked()) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // getDefaultAdapter returns null on hardware without Bluetooth; returning here
                // keeps the screen open so the user can switch to the no-print option.
                if (bluetoothAdapter == null) {
                    Toast.makeText(this, "Device anda tidak support Bluetooth", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // When Bluetooth is off, no payment is started; after the user enables it they
                    // must press pay again.
                    if (!bluetoothAdapter.isEnabled()) {
                        Toast.makeText(this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1000);

                    } else {
                        // The extra keys mirror those read in onCreate, plus "print" set to "1"
                        // for a printed receipt; the no-print path sends "a" instead.
                        Intent i = new Intent(this, prosesBayarXplor.class);
                        i.putExtra("print", "1");
                        i.putExtra("tracecode", traceCode);
                        i.putExtra("transactionstatus", transactionStatus);
                        i.putExtra("transactiontime", transactionTime);
                        i.putExtra("inquirycode", inquiryCode);
                        i.putExtra("inquiryexpired", inquiryExpired);
                        i.putExtra("nominal", nominal);
                        i.putExtra("adminfee", adminFee);
                        i.putExtra("adminfeeori", adminFeeOriginal);
                        i.putExtra("accname", accountName);
                        i.putExtra("billingperiod", billingPeriod);
                        i.putExtra("ref1", reference1);
                        i.putExtra("ref2", reference2);
                        i.putExtra("ref3", reference3);
                        i.putExtra("productcode", productCode);
                        i.putExtra("accnumber1", accountNumber1);
                        i.putExtra("accnumber2", accountNumber2);
                        i.putExtra("accnumber3", accountNumber3);
                        i.putExtra("contactnumber", contactNumber);
                        i.putExtra("inquiry_tanggal_tagihan", billDate);
                        i.putExtra("inquiry_nama_toko", storeName);
                        i.putExtra("inquiry_alamat_toko", storeAddress);
                        i.putExtra("pin", pin);
                        i.putExtra("inquiry_nominal", inquiryNominal);
                        i.putExtra("inquiry_adminfee", inquiryAdminFee);
                        i.putExtra("inquiry_total_bayar", inquiryTotalPayment);
                        i.putExtra("provider_name", providerName);
                        startActivityForResult(i, 100);
                        // Closing this screen after launching the payment removes the confirmation
                        // from the back stack.
                        finish();
                    }
                }
            } else if (noCheckBox.isChecked()) {
                Intent i = new Intent(this, prosesBayarXplor.class);
                i.putExtra("print", "a");
                i.putExtra("tracecode", traceCode);
                i.putExtra("transactionstatus", transactionStatus);
                i.putExtra("transactiontime", transactionTime);
                i.putExtra("inquirycode", inquiryCode);
                i.putExtra("inquiryexpired", inquiryExpired);
                i.putExtra("nominal", nominal);
                i.putExtra("adminfee", adminFee);
                i.putExtra("adminfeeori", adminFeeOriginal);
                i.putExtra("accname", accountName);
                i.putExtra("billingperiod", billingPeriod);
                i.putExtra("ref1", reference1);
                i.putExtra("ref2", reference2);
                i.putExtra("ref3", reference3);
                i.putExtra("productcode", productCode);
                i.putExtra("accnumber1", accountNumber1);
                i.putExtra("accnumber2", accountNumber2);
                i.putExtra("accnumber3", accountNumber3);
                i.putExtra("contactnumber", contactNumber);
                i.putExtra("inquiry_tanggal_tagihan", billDate);
                i.putExtra("inquiry_nama_toko", storeName);
                i.putExtra("inquiry_alamat_toko", storeAddress);
                i.putExtra("pin", pin);
                i.putExtra("inquiry_nominal", inquiryNominal);
                i.putExtra("inquiry_adminfee", inquiryAdminFee);
                i.putExtra("inquiry_total_bayar", inquiryTotalPayment);
                i.putExtra("provider_name", providerName);
                startActivityForResult(i, 100);
                finish();
            } else {
                Toast.makeText(this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "PIN Salah, Coba lagi", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Makes the two boxes behave like a radio pair by clearing the one not clicked, and enables
     * the pay button on the first choice. A CheckBox toggles itself before this runs, so clicking
     * an already ticked box leaves both unticked while the button stays enabled; the pay click
     * handler catches that case.
     */
    public void onCheckboxClicked(View view) {
        CompoundButton other;

        // Check which checkbox was clicked and clear the other one
        switch(view.getId()) {
            // cBtdk is the no-print box (see noCheckBox in onCreate), so the print box is the one
            // to clear.
            case R.id.cBtdk:
                other = yesCheckBox;
                break;
            case R.id.cBya:
                other = noCheckBox;
                break;
            // Any other view leaves the boxes and the button untouched.
            default:
                return;
        }
        other.setChecked(false);
        // Nothing here disables the button again, so it stays enabled after the first box click.
        payButton.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only obtains the analytics instance for this context; no event is logged in this screen.
        FirebaseAnalytics.getInstance(this);
        // All the views looked up below must exist in this layout.
        setContentView(R.layout.tagihan_pln_konfirmasi);

        phoneNumberView = (TextView) findViewById(R.id.nohp);
        priceView = (TextView) findViewById(R.id.hrg);
        pinEditText = (EditText) findViewById(R.id.pin);
        yesCheckBox = (CheckBox) findViewById(R.id.cBya);
        noCheckBox = (CheckBox) findViewById(R.id.cBtdk);
        payButton = (Button) findViewById(R.id.button2);
        pinView = (TextView) findViewById(R.id.textView12);

        // Retrieve data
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
        // This is the expected PIN that the typed value is compared against; any extra not
        // supplied is stored as null.
        pin = getIntent().getStringExtra("pin");
        inquiryNominal = getIntent().getStringExtra("inquiry_nominal");
        inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
        inquiryTotalPayment = getIntent().getStringExtra("inquiry_total_bayar");
        providerName = getIntent().getStringExtra("provider_name");

        // The account number shown is accountNumber1; accountNumber2 and accountNumber3 are only
        // forwarded.
        phoneNumberView.setText(accountNumber1);
        // The amount is shown as received, with no number formatting: an extra of "150000" appears
        // as "Rp. 150000".
        priceView.setText("Rp. " + inquiryTotalPayment);

        // Set button color and disable initially
        payButton.getBackground().setColorFilter(0xffdb09aa, PorterDuff.Mode.MULTIPLY);
        // Stays disabled until onCheckboxClicked runs, so a payment cannot be attempted before a
        // print choice is made.
        payButton.setEnabled(false);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time so edits made after an earlier wrong-PIN attempt are used.
                enteredPin = pinEditText.getText().toString();

                // Needed because both boxes can end up unticked after the button was enabled; in
                // that case no PIN check happens.
                if (!yesCheckBox.isChecked() && !noCheckBox.isChecked()) {
                    Toast.makeText(konfirmasiBayarTagihanXplor.this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
                } else {
                    verifyPinAndPay(pin, enteredPin);
                }

                // Debug log for confirmation
                Log.d("pin", "PIN check done");
            }
        });

        // Register Bluetooth state receiver
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // If registration throws, the error is only printed and the screen works without the
            // Bluetooth state notices.
            registerReceiver(bluetoothStateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
