/*
 * Confirms a multifinance bill payment before it is sent. onCreate copies the inquiry values from
 * the launching Intent into fields and shows the account number, the total and the PIN. It keeps
 * the pay button disabled until a print-choice checkbox is clicked. The pay button reads the PIN
 * back from pinText with the typed PIN and calls verifyPin. On a match, verifyPin checks the print
 * choice and, for Yes, the Bluetooth state. It then forwards every field plus a print flag to
 * prosesBayarMF and closes this screen.
 */
package lpi.myboss.Tagihan.MultiFinance.FIF;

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

public class konfirmasiBayarMF extends Activity {

    EditText pinInput;
    CheckBox printYesBox;
    TextView numberText, amountText, pinText;
    Button payButton;

    /**
     * Filled from the launching Intent in onCreate and forwarded unchanged by verifyPin; the pay
     * button overwrites pin with the text of pinText, and enteredPin holds what the user typed.
     */
    String traceCode, transactionStatus, transactionTime, inquiryCode, inquiryExpired, nominal, adminFee, accName, billingPeriod, ref1, ref2, ref3,
            productCode, accNumber1, accNumber2, accNumber3, contactNumber, billingDate, shopName, shopAddress, pin, enteredPin,
            inquiryNominal, inquiryAdminFee, inquiryTotal, providerName;
    /**
     * Paired with printYesBox: onCheckboxClicked unchecks whichever of the two was not clicked, so
     * that path leaves at most one of them checked.
     */
    CheckBox printNoBox;

    /**
     * Only reports Bluetooth state changes and never resumes a pending payment, so once Bluetooth
     * comes on the user has to press pay again.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ERROR is the fallback for a missing extra; it matches neither branch below, so
                // such a broadcast is ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    Toast.makeText(konfirmasiBayarMF.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    Toast.makeText(konfirmasiBayarMF.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    //Bluetooth connection is off
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Turning Bluetooth off while this screen is open brings up the enable request
                    // again, with the same request code 1000 that verifyPin uses.
                    startActivityForResult(enableIntent, 1000);
                }
            }
        }
    };

    /**
     * Reached from the pay button only after one print box is ticked. On a PIN match it chooses
     * the print flag, and the Yes path also needs a present and enabled Bluetooth adapter. Every
     * failing path shows a toast and returns, leaving the user on this screen.
     */
    private void verifyPin(String storedPin, String enteredPin) {
        Intent result;
        // Exact, case-sensitive comparison of the PIN shown in pinText with the typed PIN.
        if (storedPin.equals(enteredPin)) {

            // Yes is tested first, so it wins if both boxes are ever checked at once.
            if (printYesBox.isChecked()) {
                BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bAdapter == null) {
                    Toast.makeText(this, "Device anda tidak support Bluetooth", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!bAdapter.isEnabled()) {
                    Toast.makeText(this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 1000);
                    // Returns without sending the payment; the user presses pay again once
                    // Bluetooth is on.
                    return;
                }
                result = new Intent(this, prosesBayarMF.class);
                // The print choice travels only as this string extra: "1" for Yes, "a" for No.
                result.putExtra("print", "1");
            } else if (printNoBox.isChecked()) {
                result = new Intent(this, prosesBayarMF.class);
                result.putExtra("print", "a");
            } else {
                Toast.makeText(this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
                return;
            }
            // Each field goes out under the same key it was read with in onCreate, so the two
            // lists must stay in step when a value is added or renamed.
            result.putExtra("tracecode", traceCode);
            result.putExtra("transactionstatus", transactionStatus);
            result.putExtra("transactiontime", transactionTime);
            result.putExtra("inquirycode", inquiryCode);
            result.putExtra("inquiryexpired", inquiryExpired);
            result.putExtra("nominal", nominal);
            result.putExtra("adminfee", adminFee);
            result.putExtra("accname", accName);
            result.putExtra("billingperiod", billingPeriod);
            result.putExtra("ref1", ref1);
            result.putExtra("ref2", ref2);
            result.putExtra("ref3", ref3);

            result.putExtra("productcode", productCode);
            result.putExtra("accnumber1", accNumber1);
            result.putExtra("accnumber2", accNumber2);
            result.putExtra("accnumber3", accNumber3);

            result.putExtra("contactnumber", contactNumber);
            result.putExtra("inquiry_tanggal_tagihan", billingDate);
            result.putExtra("inquiry_nama_toko", shopName);
            result.putExtra("inquiry_alamat_toko", shopAddress);

            // Forwards the matched PIN, which equals enteredPin at this point.
            result.putExtra("pin", storedPin);
            result.putExtra("inquiry_nominal", inquiryNominal);
            result.putExtra("inquiry_adminfee", inquiryAdminFee);
            result.putExtra("inquiry_total_bayar", inquiryTotal);
            result.putExtra("provider_name", providerName);

            startActivityForResult(result, 100);
            // Finishing right after starting the next screen drops this one from the back stack,
            // so Back from the payment screen does not return to the confirmation.
            finish();
        } else {
            Toast.makeText(this, "PIN Salah, Coba lagi", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clicking No (cBtdk) unchecks Yes and clicking Yes (cBya) unchecks No, and the clicked box
     * keeps whatever state the click gave it. The pay button is enabled even when the click
     * unchecked a box, which is why the button handler checks both boxes again. Views with other
     * ids are ignored.
     */
    public void onCheckboxClicked(View view) {
        // Clicking one checkbox clears the other one and enables the pay button
        CompoundButton otherBox;
        // Check which checkbox was clicked
        switch (view.getId()) {
            case R.id.cBtdk:
                otherBox = printYesBox;
                break;
            case R.id.cBya:
                otherBox = printNoBox;
                break;
            default:
                return;
        }
        otherBox.setChecked(false);
        payButton.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);

        // Reuses the tagihan_pln_konfirmasi layout, so every id looked up below must exist in it.
        setContentView(R.layout.tagihan_pln_konfirmasi);

        numberText = (TextView) findViewById(R.id.nohp);
        amountText = (TextView) findViewById(R.id.hrg);
        pinInput = (EditText) findViewById(R.id.pin);
        printYesBox = (CheckBox) findViewById(R.id.cBya);
        printNoBox = (CheckBox) findViewById(R.id.cBtdk);
        payButton = (Button) findViewById(R.id.button2);
        pinText = (TextView) findViewById(R.id.textView12);

        // A missing extra comes back as null and is forwarded as null by verifyPin.
        traceCode = getIntent().getStringExtra("tracecode");
        transactionStatus = getIntent().getStringExtra("transactionstatus");
        transactionTime = getIntent().getStringExtra("transactiontime");
        inquiryCode = getIntent().getStringExtra("inquirycode");
        inquiryExpired = getIntent().getStringExtra("inquiryexpired");
        nominal = getIntent().getStringExtra("nominal");
        adminFee = getIntent().getStringExtra("adminfee");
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
        billingDate = getIntent().getStringExtra("inquiry_tanggal_tagihan");
        shopName = getIntent().getStringExtra("inquiry_nama_toko");
        shopAddress = getIntent().getStringExtra("inquiry_alamat_toko");
        pin = getIntent().getStringExtra("pin");
        inquiryNominal = getIntent().getStringExtra("inquiry_nominal");
        inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
        inquiryTotal = getIntent().getStringExtra("inquiry_total_bayar");
        providerName = getIntent().getStringExtra("provider_name");

        numberText.setText(accNumber1);
        // Shows the inquiry total as received, with nothing added here; for example "125000" is
        // displayed as "Rp. 125000".
        amountText.setText("Rp. " + inquiryTotal);
        // The PIN from the Intent is put into pinText, and the pay button reads it back from there
        // as the value to match.
        pinText.setText(pin);

        payButton.getBackground().setColorFilter(0xffdb09aa, PorterDuff.Mode.MULTIPLY);
        // Stays disabled until onCheckboxClicked runs.
        payButton.setEnabled(false);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pin = pinText.getText().toString();
                enteredPin = pinInput.getText().toString();
                // Without a print choice, verifyPin is never called and only a toast appears.
                if (printYesBox.isChecked() || printNoBox.isChecked()) {
                    verifyPin(pin, enteredPin);
                } else {
                    Toast.makeText(konfirmasiBayarMF.this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
                }
                Log.d("pin", "PIN verification requested");

            }
        });

        // A failed registration is only logged; the screen still works, just without the Bluetooth
        // state toasts.
        try {

            IntentFilter filter = new IntentFilter();

            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothStateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
