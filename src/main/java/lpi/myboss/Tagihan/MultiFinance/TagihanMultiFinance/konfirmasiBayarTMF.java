/*
 * Shows a payment confirmation screen for a multifinance bill, checks the typed PIN against the
 * PIN that arrived with the launching intent, and forwards the whole inquiry record to
 * prosesBayarTMF. onCreate copies about two dozen string extras into fields and shows the account
 * number, the total and the PIN. It leaves the confirm button disabled until one of the two print
 * checkboxes is clicked. The button's click handler reads the expected PIN back from its label and
 * calls processPayment, which on the print path also needs a Bluetooth adapter that is switched
 * on. A receiver registered in onCreate reacts to Bluetooth state changes while the screen exists,
 * showing a toast and asking the user to enable Bluetooth again when it goes off.
 */
package lpi.myboss.Tagihan.MultiFinance.TagihanMultiFinance;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import lpi.myboss.R;

/**
 * Holds the inquiry data in plain String fields, so every value read in onCreate is reused
 * unchanged by processPayment when it builds the forward intent.
 */
public class konfirmasiBayarTMF extends Activity {
    /**
     * phoneText shows the first account number, priceView the total to pay, and pinView the PIN
     * from the intent, which the confirm handler later reads back as the expected PIN.
     */
    TextView phoneText, priceView, pinView;
    CheckBox printYesCheckBox, printNoCheckBox;
    EditText pinEditText;
    Button confirmButton;

    /**
     * Each field mirrors one intent extra; enteredPin is filled only when the confirm button is
     * tapped. An extra absent from the launching intent leaves its field null, and it is forwarded
     * as null.
     */
    String traceCode, transactionStatus, transactionTime, inquiryCode, inquiryExpired, nominal,
            adminFee, adminFeeOriginal, accountName, billingPeriod, reference1, reference2,
            reference3, productCode, accountNumber1, accountNumber2, accountNumber3,
            contactNumber, merchantName,  merchantAddress, billDate, inquiryNominal,
            inquiryAdminFee, inquiryTotalPayment, providerName, pin, enteredPin;

    /**
     * Reacts only to adapter state changes; intermediate states such as turning on or turning off
     * match neither branch and show nothing.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ERROR is the fallback when the extra is missing, and it equals neither STATE_ON
                // nor STATE_OFF, so such a broadcast is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    Toast.makeText(konfirmasiBayarTMF.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    Toast.makeText(konfirmasiBayarTMF.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    // Opens the system dialog that asks to enable Bluetooth, using the same
                    // request code 1000 as processPayment.
                    Intent enableBtIntent_self = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent_self, 1000);
                }
            }

        }
    };

    /**
     * Makes the two checkboxes behave as a pair, because clicking one unchecks the other. The
     * button is enabled on every click, even a click that unchecks the clicked box, so the confirm
     * handler checks again that a box is ticked.
     */
    public void onCheckboxClicked(View view) {
        switch (view.getId()) {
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
     * Compares with String.equals, so the match is exact and case sensitive, and a null pin would
     * throw here. From onClick, pin comes from the pinView text and is never null. A match then
     * branches on the checkboxes: printing checks Bluetooth first, not printing forwards at once,
     * and neither shows a prompt.
     */
    private void processPayment(String pin, String enteredPin) {
        String message;
        if (pin.equals(enteredPin)) {
            Intent intent;
            if (printYesCheckBox.isChecked()) {
                // getDefaultAdapter returns null on hardware without Bluetooth, and that case is
                // tested first so isEnabled is never called on null.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Phone does not support Bluetooth so let the user know and exit.
                if (mBluetoothAdapter == null) {
                    message = "Device anda tidak support Bluetooth";
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    return;
                    // Kalau bluetoothnye mati
                } else if (!mBluetoothAdapter.isEnabled()) {
                    // The method returns without forwarding, so after enabling Bluetooth the user
                    // has to tap confirm again.
                    message = "Silahkan aktifkan Bluetooth terlebih dahulu";
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    Intent enableBtIntent_self = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent_self, 1000);
                    return;
                } else {
                    // Both forwarding branches put the same keys, and only "print" differs: "1"
                    // when a receipt is wanted and "a" when it is not. A key added in one branch
                    // must be added in the other as well.
                    intent = new Intent(konfirmasiBayarTMF.this, prosesBayarTMF.class);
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
                    intent.putExtra("inquiry_tanggal_tagihan", billDate);
                    intent.putExtra("inquiry_nama_toko", merchantName);
                    intent.putExtra("inquiry_alamat_toko", merchantAddress);
                    intent.putExtra("pin", pin);
                    intent.putExtra("inquiry_nominal", inquiryNominal);
                    intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                    intent.putExtra("inquiry_total_bayar", inquiryTotalPayment);
                    intent.putExtra("provider_name", providerName);
                    // finish() right after starting prosesBayarTMF removes this screen from the
                    // back stack, so going back from the next screen skips the confirmation.
                    startActivityForResult(intent, 100);
                    finish();
                }
            } else if (printNoCheckBox.isChecked()) {
                intent = new Intent(konfirmasiBayarTMF.this, prosesBayarTMF.class);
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
                intent.putExtra("inquiry_tanggal_tagihan", billDate);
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
                // Reached only when neither box is ticked; the button handler already filters that
                // case before calling this method.
                message = "Silakan Pilih Print Struk atau Tidak";
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        } else {
            // A wrong PIN leaves the fields and the typed text as they are, so the user can
            // correct the entry and retry.
            message = "PIN Salah, Coba lagi";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtains the analytics instance for this context; the returned object is not kept.
        FirebaseAnalytics.getInstance(this);

        // The layout must contain every id looked up below, because a null view would make the
        // later setText, getBackground or setOnClickListener call throw.
        setContentView(R.layout.tagihan_pln_konfirmasi);

        phoneText = (TextView) findViewById(R.id.nohp);
        priceView = (TextView) findViewById(R.id.hrg);
        pinEditText = (EditText) findViewById(R.id.pin);
        printYesCheckBox = (CheckBox) findViewById(R.id.cBya);
        printNoCheckBox = (CheckBox) findViewById(R.id.cBtdk);
        confirmButton = (Button) findViewById(R.id.button2);
        pinView = (TextView) findViewById(R.id.textView12);

        // Every extra is read once here, straight from the launching intent.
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
        merchantName = getIntent().getStringExtra("inquiry_nama_toko");
        merchantAddress = getIntent().getStringExtra("inquiry_alamat_toko");
        pin = getIntent().getStringExtra("pin");
        inquiryNominal = getIntent().getStringExtra("inquiry_nominal");
        inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
        inquiryTotalPayment = getIntent().getStringExtra("inquiry_total_bayar");
        providerName = getIntent().getStringExtra("provider_name");

        phoneText.setText(accountNumber1);
        // The raw string is prefixed without number formatting, so an extra of "150000" shows as
        // "Rp. 150000".
        priceView.setText("Rp. " + inquiryTotalPayment);
        pinView.setText(pin);

        Drawable buttonDrawable = confirmButton.getBackground();
        // Tints the current background by multiplying it with a fixed colour, which needs the
        // button to have a non-null background.
        buttonDrawable.setColorFilter(0xffdb09aa, PorterDuff.Mode.MULTIPLY);

        // Starts disabled; onCheckboxClicked is the only place in this class that enables it.
        confirmButton.setEnabled(false);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Takes the expected PIN from pinView, which onCreate filled from the intent's
                // pin, and overwrites the pin field with that text.
                pin = pinView.getText().toString();
                enteredPin = pinEditText.getText().toString();
                // Covers the case where the button is enabled but the last checkbox click
                // unchecked the box that was ticked.
                if (printYesCheckBox.isChecked() || printNoCheckBox.isChecked()) {
                    processPayment(pin, enteredPin);
                } else {
                    Toast.makeText(konfirmasiBayarTMF.this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Registration sits in a try, so an exception is only printed and the screen still works,
        // just without Bluetooth state toasts.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

            registerReceiver(mReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
