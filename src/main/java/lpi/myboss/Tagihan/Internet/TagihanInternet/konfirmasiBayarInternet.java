/*
 * Confirms payment of an internet bill: it takes the bill inquiry data from the launching intent,
 * shows the account number and total, and then waits for a receipt-print choice and a PIN.
 * onCreate copies the extras into fields, wires the confirm button and registers a Bluetooth state
 * receiver. onCheckboxClicked keeps the two print boxes exclusive and enables the button. A click
 * then calls verifyPinAndPay, which compares PINs, checks Bluetooth only when printing, forwards
 * every field plus a "print" flag to prosesBayarInternet and finishes this screen.
 */
package lpi.myboss.Tagihan.Internet.TagihanInternet;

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

public class konfirmasiBayarInternet extends Activity {

    TextView phoneNumberView, priceView, pinView;
    EditText pinEditText;
    Button confirmButton;

    /**
     * These fields are filled from intent extras in onCreate and sent on unchanged under the same
     * keys in verifyPinAndPay; an extra absent from the launching intent leaves its field null,
     * and that null is forwarded as is.
     */
    String traceCode, transactionStatus, transactionTime, inquiryCode, inquiryExpired, nominal, adminFee, adminFeeOriginal, accountName, billingPeriod, reference1, reference2, reference3;
    String productCode, accountNumber1, accountNumber2, accountNumber3, contactNumber, billingDate, merchantName, merchantAddress, pin, inquiryNominal, inquiryAdminFee, inquiryTotalPayment, providerName;

    /**
     * Read fresh from the PIN field on every click, so it always reflects the current text,
     * possibly empty.
     */
    String enteredPin;

    /**
     * Through onCheckboxClicked, clicking one box clears the other, so at most one stays ticked.
     */
    CheckBox printNoCheckBox, printYesCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);

        // The ids looked up below must exist in this layout, or findViewById returns null and the
        // setText and listener calls that follow throw.
        setContentView(R.layout.tagihan_pln_konfirmasi);

        phoneNumberView = (TextView) findViewById(R.id.nohp);
        priceView = (TextView) findViewById(R.id.hrg);
        pinEditText = (EditText) findViewById(R.id.pin);

        printYesCheckBox = (CheckBox) findViewById(R.id.cBya);
        printNoCheckBox = (CheckBox) findViewById(R.id.cBtdk);
        confirmButton = (Button) findViewById(R.id.button2);
        pinView = (TextView) findViewById(R.id.textView12);

        // Each key read here is reused verbatim when forwarding, so renaming a key means changing
        // it in this block and in both forwarding blocks.
        Intent appIntent = getIntent();

        traceCode = appIntent.getStringExtra("tracecode");
        transactionStatus = appIntent.getStringExtra("transactionstatus");
        transactionTime = appIntent.getStringExtra("transactiontime");
        inquiryCode = appIntent.getStringExtra("inquirycode");
        inquiryExpired = appIntent.getStringExtra("inquiryexpired");
        nominal = appIntent.getStringExtra("nominal");
        adminFee = appIntent.getStringExtra("adminfee");
        adminFeeOriginal = appIntent.getStringExtra("adminfeeori");
        accountName = appIntent.getStringExtra("accname");
        billingPeriod = appIntent.getStringExtra("billingperiod");
        reference1 = appIntent.getStringExtra("ref1");
        reference2 = appIntent.getStringExtra("ref2");
        reference3 = appIntent.getStringExtra("ref3");
        productCode = appIntent.getStringExtra("productcode");
        accountNumber1 = appIntent.getStringExtra("accnumber1");
        accountNumber2 = appIntent.getStringExtra("accnumber2");
        accountNumber3 = appIntent.getStringExtra("accnumber3");
        contactNumber = appIntent.getStringExtra("contactnumber");
        billingDate = appIntent.getStringExtra("inquiry_tanggal_tagihan");
        merchantName = appIntent.getStringExtra("inquiry_nama_toko");
        merchantAddress = appIntent.getStringExtra("inquiry_alamat_toko");
        pin = appIntent.getStringExtra("pin");
        inquiryNominal = appIntent.getStringExtra("inquiry_nominal");
        inquiryAdminFee = appIntent.getStringExtra("inquiry_adminfee");
        inquiryTotalPayment = appIntent.getStringExtra("inquiry_total_bayar");
        providerName = appIntent.getStringExtra("provider_name");

        phoneNumberView.setText(accountNumber1);
        // The total comes from inquiry_total_bayar, not from nominal plus adminFee; if that extra
        // is missing the text reads "Rp. null".
        priceView.setText("Rp. "+inquiryTotalPayment);

        // set color
        confirmButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        // Starts disabled so no payment can be tried before onCheckboxClicked records a print
        // choice.
        confirmButton.setEnabled(false);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                enteredPin = pinEditText.getText().toString();

                // The choice is checked again here because clicking an already ticked box clears
                // it while onCheckboxClicked still enables the button, leaving the button active
                // with neither box ticked.
                if (printYesCheckBox.isChecked() || printNoCheckBox.isChecked()) {
                    verifyPinAndPay(pin, enteredPin);
                } else
                    Toast.makeText(konfirmasiBayarInternet.this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();

                // Logs only that verification was asked for, not either PIN value.
                Log.d("pin", "PIN verification requested");
            }
        });

        // Any exception from registration is only printed, so the screen still opens without the
        // Bluetooth toasts.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothStateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clicking either box clears its partner and enables the confirm button; views with other ids
     * fall through the switch and change nothing.
     */
    public void onCheckboxClicked(View view) {
        // Check which checkbox was clicked; the other one is unchecked
        switch(view.getId()) {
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

    /**
     * Payment proceeds only when the PIN passed in the intent equals the typed text exactly: with
     * pin "1234", typing "1234 " or "123" fails. A null stored pin fails every attempt.
     */
    private void verifyPinAndPay(String pin, String enteredPin) {

        if (pin != null && pin.equals(enteredPin)) {

            // Printing needs Bluetooth, so the adapter is checked before anything is forwarded.
            if (printYesCheckBox.isChecked()) {
                // if device not support bluetooth
                BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
                if (bluetooth == null) {
                    String message = "Device anda tidak support Bluetooth";
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    // Returning keeps this screen open, so the user can switch to the no-print box
                    // and confirm again.
                    return;
                }

                // If current bluetooth state not enabled
                if (!bluetooth.isEnabled()) {
                    String message = "Silahkan aktifkan Bluetooth terlebih dahulu";
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The enable request is fired and the method returns; the user has to tap
                    // confirm again once Bluetooth is on.
                    startActivityForResult(enableBluetooth, 1000);
                    return;
                }

                Intent intent = new Intent(this, prosesBayarInternet.class);
                // "1" tells the next screen a receipt should be printed; the no-print branch sends
                // "a" instead.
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
                intent.putExtra("ref1", reference1);
                intent.putExtra("ref2", reference2);
                intent.putExtra("ref3", reference3);
                intent.putExtra("productcode", productCode);
                intent.putExtra("accnumber1", accountNumber1);
                intent.putExtra("accnumber2", accountNumber2);
                intent.putExtra("accnumber3", accountNumber3);
                intent.putExtra("contactnumber", contactNumber);
                intent.putExtra("inquiry_tanggal_tagihan", billingDate);
                intent.putExtra("inquiry_nama_toko", merchantName);
                intent.putExtra("inquiry_alamat_toko", merchantAddress);
                intent.putExtra("pin", pin);
                intent.putExtra("inquiry_nominal", inquiryNominal);
                intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                intent.putExtra("inquiry_total_bayar", inquiryTotalPayment);
                intent.putExtra("provider_name", providerName);

                startActivityForResult(intent, 100);
                // finish() drops this confirmation screen from the back stack right after
                // launching the payment screen.
                finish();

            } else if (printNoCheckBox.isChecked()) {
                Intent intent = new Intent(this, prosesBayarInternet.class);
                // Apart from this flag, the extras match the print branch key for key, so both
                // lists must be edited together.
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
                intent.putExtra("ref1", reference1);
                intent.putExtra("ref2", reference2);
                intent.putExtra("ref3", reference3);
                intent.putExtra("productcode", productCode);
                intent.putExtra("accnumber1", accountNumber1);
                intent.putExtra("accnumber2", accountNumber2);
                intent.putExtra("accnumber3", accountNumber3);
                intent.putExtra("contactnumber", contactNumber);
                intent.putExtra("inquiry_tanggal_tagihan", billingDate);
                intent.putExtra("inquiry_nama_toko", merchantName);
                intent.putExtra("inquiry_alamat_toko", merchantAddress);
                intent.putExtra("pin", pin);
                intent.putExtra("inquiry_nominal", inquiryNominal);
                intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                intent.putExtra("inquiry_total_bayar", inquiryTotalPayment);
                intent.putExtra("provider_name", providerName);

                startActivityForResult(intent, 100);
                finish();
            } else {
                String message = "Silakan Pilih Print Struk atau Tidak";
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        } else {
            // On a wrong PIN the screen stays open with the typed text left in the field for
            // another try.
            String message = "PIN Salah, Coba lagi";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registered in onCreate, this receiver reports Bluetooth adapter state changes with a toast
     * while the activity is alive.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    Toast.makeText(konfirmasiBayarInternet.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    String message = "Silahkan aktifkan Bluetooth terlebih dahulu";
                    Toast.makeText(konfirmasiBayarInternet.this, message, Toast.LENGTH_SHORT).show();

                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Uses the same request code as verifyPinAndPay, so switching Bluetooth off
                    // prompts the user to enable it again at once.
                    startActivityForResult(enableBluetooth, 1000);
                }
            }
        }
    };
}
