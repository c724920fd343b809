/*
 * Confirms a postpaid bill payment before it is processed. onCreate copies the inquiry values from
 * the launching intent, shows the account number and total, and starts with the submit button
 * disabled. onCheckboxClicked keeps the print and no-print options exclusive and enables submit.
 * On submit the typed PIN is compared with the intent's PIN, and on a match every value goes to
 * prosesBayarMatrix with a print flag before this screen finishes. While the activity lives, a
 * registered receiver reports Bluetooth state changes and asks for Bluetooth again when it is
 * switched off.
 */
package lpi.myboss.Tagihan.TelcoPasca.Matrix;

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

import com.google.firebase.analytics.FirebaseAnalytics;

import lpi.myboss.R;

public class konfirmasiBayarTagihanMatrix extends Activity {
    /**
     * pin is the expected value from the intent; enteredPin is refreshed from the text field on
     * every submit click.
     */
    String enteredPin,pin,
            reference1,
            reference2;

    /**
     * Filled once in onCreate and forwarded unchanged, under the same extra keys, to
     * prosesBayarMatrix.
     */
    String traceCode,transactionStatus,transactionTime,inquiryCode,inquiryExpired,nominal,adminFee,adminFeeOriginal,accountName,billingPeriod,reference3,productCode,accountNumber1,accountNumber2,accountNumber3,
    contactNumber,billingDate,storeName,storeAddress,inquiryNominal,inquiryAdminFee,inquiryTotalPayment,providerName;

    TextView phoneNumberView, priceView, pinView;
    CheckBox yesCheckBox;
    CheckBox noCheckBox;
    EditText pinEditText;
    Button submitButton;

    /**
     * Only reacts to adapter state changes; STATE_ON and STATE_OFF show a toast, and transitional
     * states fall to the default branch and do nothing.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A broadcast without EXTRA_STATE yields ERROR, which matches no case and is
                // ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        Toast.makeText(konfirmasiBayarTagihanMatrix.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        // Bluetooth was turned off: ask the user to enable it again
                        Toast.makeText(konfirmasiBayarTagihanMatrix.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // Uses the same request code 1000 as the enable request made from
                        // verifyPinAndProceed.
                        startActivityForResult(enableBtIntent, 1000);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);
        // Views are looked up after setContentView; calling findViewById earlier would return
        // null.
        setContentView(R.layout.tagihan_pln_konfirmasi);

        phoneNumberView = findViewById(R.id.nohp);
        priceView = findViewById(R.id.hrg);
        pinEditText = findViewById(R.id.pin);
        yesCheckBox = findViewById(R.id.cBya);
        noCheckBox = findViewById(R.id.cBtdk);
        submitButton = findViewById(R.id.button2);
        pinView = findViewById(R.id.textView12);

        // getStringExtra returns null for any key the caller did not supply, so any of these
        // fields may be null and is forwarded as null.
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
        billingDate = getIntent().getStringExtra("inquiry_tanggal_tagihan");
        storeName = getIntent().getStringExtra("inquiry_nama_toko");
        storeAddress = getIntent().getStringExtra("inquiry_alamat_toko");
        pin = getIntent().getStringExtra("pin");
        inquiryNominal = getIntent().getStringExtra("inquiry_nominal");
        inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
        inquiryTotalPayment = getIntent().getStringExtra("inquiry_total_bayar");
        providerName = getIntent().getStringExtra("provider_name");

        phoneNumberView.setText(accountNumber1);
        // A missing total is concatenated as text, so the label would read "Rp. null".
        priceView.setText("Rp. " + inquiryTotalPayment);
        // MULTIPLY tints the existing button background with the given colour instead of replacing
        // the drawable.
        submitButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        // Stays disabled until onCheckboxClicked runs for one of the two boxes, so a first tap
        // cannot submit without a choice.
        submitButton.setEnabled(false);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredPin = pinEditText.getText().toString();

                // Clearing the checked box can leave both unchecked while the button is enabled;
                // this guard shows the same prompt before any PIN check.
                if (yesCheckBox.isChecked() || noCheckBox.isChecked()) {
                    verifyPinAndProceed(pin, enteredPin);
                } else {
                    Toast.makeText(konfirmasiBayarTagihanMatrix.this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // If registration throws, the error is only printed and the screen keeps working without
        // Bluetooth toasts.
        try {
            IntentFilter filter1 = new IntentFilter();
            filter1.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothStateReceiver, filter1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the PIN first, then branches on the checked option; the print path also requires a
     * present and enabled Bluetooth adapter before moving on.
     */
    private void verifyPinAndProceed(String pin, String enteredPin) {
        // Exact, case-sensitive match; a null expected PIN always fails, e.g. a typed "1234"
        // against a missing pin extra shows the wrong-PIN toast.
        if (pin != null && pin.equals(enteredPin)) {
            Intent intent;
            if (yesCheckBox.isChecked()) {
                // A null default adapter means the device has no Bluetooth, so printing is
                // impossible and nothing is started.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) {
                    Toast.makeText(this, "Device anda tidak support Bluetooth", Toast.LENGTH_SHORT).show();
                    return;
                }
                // When Bluetooth is off, only the enable request is launched; the user must press
                // submit again after enabling it to continue.
                if (!adapter.isEnabled()) {
                    Toast.makeText(this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1000);
                } else {
                    intent = new Intent(konfirmasiBayarTagihanMatrix.this, prosesBayarMatrix.class);
                    // "1" marks the printed-receipt path, while the no-print path below sends "a";
                    // the rest of the extras match those of the no-print path.
                    intent.putExtra("print", "1");
                    intent.putExtra("tracecode", traceCode);
                    intent.putExtra("transactionstatus", transactionStatus);
                    intent.putExtra("transactiontime", transactionTime);
                    intent.putExtra("inquirycode", inquiryCode);
                    intent.putExtra("inquiryexpired", inquiryExpired);
                    intent.putExtra("nominal", nominal);
                    intent.putExtra("adminfee", adminFee);
                    intent.putExtra("adminfeeori",adminFeeOriginal);
                    intent.putExtra("accname",accountName);
                    intent.putExtra("billingperiod",billingPeriod);
                    intent.putExtra("ref1",reference1);
                    intent.putExtra("ref2",reference2);
                    intent.putExtra("ref3",reference3);
                    intent.putExtra("productcode",productCode);
                    intent.putExtra("accnumber1",accountNumber1);
                    intent.putExtra("accnumber2",accountNumber2);
                    intent.putExtra("accnumber3",accountNumber3);
                    intent.putExtra("contactnumber",contactNumber);
                    intent.putExtra("inquiry_tanggal_tagihan",billingDate);
                    intent.putExtra("inquiry_nama_toko",storeName);
                    intent.putExtra("inquiry_alamat_toko",storeAddress);
                    // The verified PIN is passed along with the bill data.
                    intent.putExtra("pin",pin);
                    intent.putExtra("inquiry_nominal",inquiryNominal);
                    intent.putExtra("inquiry_adminfee",inquiryAdminFee);
                    intent.putExtra("inquiry_total_bayar",inquiryTotalPayment);
                    intent.putExtra("provider_name",providerName);
                    // finish() drops this confirmation screen right after the processing screen is
                    // started, so it is not left on the back stack.
                    startActivityForResult(intent, 100);
                    finish();
                }
            } else if (noCheckBox.isChecked()) {
                intent = new Intent(konfirmasiBayarTagihanMatrix.this, prosesBayarMatrix.class);
                intent.putExtra("print", "a");
                intent.putExtra("tracecode", traceCode);
                intent.putExtra("transactionstatus", transactionStatus);
                intent.putExtra("transactiontime", transactionTime);
                intent.putExtra("inquirycode", inquiryCode);
                intent.putExtra("inquiryexpired", inquiryExpired);
                intent.putExtra("nominal", nominal);
                intent.putExtra("adminfee", adminFee);
                intent.putExtra("adminfeeori",adminFeeOriginal);
                intent.putExtra("accname",accountName);
                intent.putExtra("billingperiod",billingPeriod);
                intent.putExtra("ref1",reference1);
                intent.putExtra("ref2",reference2);
                intent.putExtra("ref3",reference3);
                intent.putExtra("productcode",productCode);
                intent.putExtra("accnumber1",accountNumber1);
                intent.putExtra("accnumber2",accountNumber2);
                intent.putExtra("accnumber3",accountNumber3);
                intent.putExtra("contactnumber",contactNumber);
                intent.putExtra("inquiry_tanggal_tagihan",billingDate);
                intent.putExtra("inquiry_nama_toko",storeName);
                intent.putExtra("inquiry_alamat_toko",storeAddress);
                intent.putExtra("pin",pin);
                intent.putExtra("inquiry_nominal",inquiryNominal);
                intent.putExtra("inquiry_adminfee",inquiryAdminFee);
                intent.putExtra("inquiry_total_bayar",inquiryTotalPayment);
                intent.putExtra("provider_name",providerName);
                startActivityForResult(intent, 100);
                finish();
            } else {
                // Only hit if both boxes are unchecked, which the click handler normally screens
                // out first.
                Toast.makeText(this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
            }
        } else {
            // A failed PIN leaves the typed text and checkbox state untouched so the user can
            // retry.
            Toast.makeText(this, "PIN Salah, Coba lagi", Toast.LENGTH_SHORT).show();
        }
    }


    // Keeps the two print options mutually exclusive and enables the submit button
    public void onCheckboxClicked(View view) {
        // Only the two print checkboxes are handled; any other view id falls through the switch
        // without effect.
        switch (view.getId()) {
            case R.id.cBya:
                // Unchecking the opposite box keeps at most one option set; tapping an already
                // checked box clears it but still enables submit, e.g. tapping cBya twice leaves
                // both unchecked with the button active.
                noCheckBox.setChecked(false);
                submitButton.setEnabled(true);
                break;
            case R.id.cBtdk:
                yesCheckBox.setChecked(false);
                submitButton.setEnabled(true);
                break;
        }
    }
}
