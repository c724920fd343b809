/*
 * Shows a confirmation screen for a postpaid bill, checks the PIN the user types against the one
 * passed in, and forwards the bill details to prosesBayarThreePasca. onCreate copies every string
 * extra from the launching intent into fields, fills the views, and leaves the confirm button
 * disabled until onCheckboxClicked enables it. The button's listener requires one of the two print
 * checkboxes to be ticked, then calls validatePinAndPay. On a matching PIN, that method sends the
 * same fields under the same keys, plus a print flag. The print option also needs a Bluetooth
 * adapter that is switched on, and a receiver registered in onCreate reacts while this screen is
 * open.
 */
package lpi.myboss.Tagihan.TelcoPasca.ThreePasca;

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

public class konfirmasiBayarTagihanThreePasca extends Activity {

    TextView phoneView;
    TextView priceView;
    TextView pinView;

    /**
     * These two boxes act as one either-or choice, because onCheckboxClicked clears the other box
     * whenever one of them is clicked.
     */
    CheckBox printYesBox, printNoBox;
    EditText pinEdit;
    Button confirmButton;

    //intent extra
    String traceCode;
    /**
     * Each field below is filled only in onCreate and then passed on unchanged under the same
     * extra key it was read from.
     */
    String transactionStatus;
    String transactionTime;
    String inquiryCode;
    String inquiryExpired;
    String nominal;
    String adminFee;
    String adminFeeOriginal;
    String accountName;
    String billingPeriod;
    String ref1;
    String ref2;
    String ref3;
    String productCode;
    String accountNumber1;
    String accountNumber2;
    String accountNumber3;
    String contactNumber;
    String inquiryBillingDate;
    String inquiryNominal;
    String inquiryAdminFee;
    String inquiryTotalPayment;
    String storeName;
    String storeAddress;
    String providerName;


    /**
     * pinText starts as the expected PIN from the intent and is read back from pinView on each
     * click; pinInput is whatever the user typed.
     */
    String pinText, pinInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);
        // The layout is shared with another bill screen, so the view ids used below must exist in
        // it.
        setContentView(R.layout.tagihan_pln_konfirmasi);
        phoneView = findViewById(R.id.nohp);
        priceView = findViewById(R.id.hrg);
        pinEdit = findViewById(R.id.pin);

        printYesBox = findViewById(R.id.cBya);
        printNoBox = findViewById(R.id.cBtdk);

        confirmButton = findViewById(R.id.button2);

        pinView = findViewById(R.id.textView12);

        // getStringExtra returns null for an absent key, so a missing extra leaves its field null
        // and it is forwarded as null.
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
        inquiryBillingDate = getIntent().getStringExtra("inquiry_tanggal_tagihan");
        storeName = getIntent().getStringExtra("inquiry_nama_toko");
        storeAddress = getIntent().getStringExtra("inquiry_alamat_toko");
        pinText = getIntent().getStringExtra("pin");
        inquiryNominal = getIntent().getStringExtra("inquiry_nominal");
        inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
        inquiryTotalPayment = getIntent().getStringExtra("inquiry_total_bayar");
        providerName = getIntent().getStringExtra("provider_name");

        phoneView.setText(accountNumber1);
        // The total is shown as received, with only a prefix added; for example "150000" displays
        // as "Rp. 150000".
        priceView.setText("Rp. " + inquiryTotalPayment);
        pinView.setText(pinText);
        // A fixed colour is multiplied into the button's background drawable to tint it.
        confirmButton.getBackground().setColorFilter(0xffdb09aa, PorterDuff.Mode.MULTIPLY);
        // The button stays disabled until onCheckboxClicked runs for one of the two checkbox ids.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pinText = pinView.getText().toString();
                pinInput = pinEdit.getText().toString();

                // This guard covers the case where a click on a ticked box unticked it after the
                // button was already enabled.
                if (printYesBox.isChecked() || printNoBox.isChecked()) {

                    validatePinAndPay(pinText, pinInput);


                } else {
                    Toast.makeText(konfirmasiBayarTagihanThreePasca.this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
                }

            }
        });


        // A registration failure is only logged, so the screen still works without the Bluetooth
        // state toasts.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothStateReceiver, filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * The PIN test is an exact, case-sensitive String.equals. The yes box is tested before the no
     * box, so the print path wins if both were ever ticked.
     */
    private void validatePinAndPay(String pinText, String pinInput) {

        String toastMsg = "";
        Intent intent;

        if (pinText.equals(pinInput)) {

            if (printYesBox.isChecked()) {
                // getDefaultAdapter returns null on a device without Bluetooth, and printing is
                // refused there.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter == null) {
                    Toast.makeText(this, "Device anda tidak support Bluetooth", Toast.LENGTH_SHORT).show();
                    return;
                }
                // When Bluetooth is off, this asks the system to enable it with request code 1000
                // and returns without paying, so the user must press confirm again afterwards.
                if (!mBluetoothAdapter.isEnabled()) {
                    Toast.makeText(this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(mIntent, 1000);
                    return;
                }

                // This builds the print path with the print extra set to "1"; the extras match
                // those read in onCreate key for key.
                intent = new Intent(konfirmasiBayarTagihanThreePasca.this, prosesBayarThreePasca.class);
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
                intent.putExtra("inquiry_tanggal_tagihan", inquiryBillingDate);
                intent.putExtra("inquiry_nama_toko", storeName);
                intent.putExtra("inquiry_alamat_toko", storeAddress);
                intent.putExtra("pin", pinText);
                intent.putExtra("inquiry_nominal", inquiryNominal);
                intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                intent.putExtra("inquiry_total_bayar", inquiryTotalPayment);
                intent.putExtra("provider_name", providerName);

                startActivityForResult(intent, 100);

                // Finishing right after the launch takes this screen off the back stack, so going
                // back does not return to the PIN entry.
                finish();
                return;

            } else if (printNoBox.isChecked()) {
                // This block is identical to the print path except that the print extra is "a".
                // Any key added or renamed must change in both blocks.
                intent = new Intent(konfirmasiBayarTagihanThreePasca.this, prosesBayarThreePasca.class);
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
                intent.putExtra("inquiry_tanggal_tagihan", inquiryBillingDate);
                intent.putExtra("inquiry_nama_toko", storeName);
                intent.putExtra("inquiry_alamat_toko", storeAddress);
                intent.putExtra("pin", pinText);
                intent.putExtra("inquiry_nominal", inquiryNominal);
                intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                intent.putExtra("inquiry_total_bayar", inquiryTotalPayment);
                intent.putExtra("provider_name", providerName);

                startActivityForResult(intent, 100);

                finish();
                return;
            } else {
                // This is reached only when neither box is ticked, which the click handler already
                // filters out before calling.
                toastMsg = "Silakan Pilih Print Struk atau Tidak";
            }
        } else {
            toastMsg = "PIN Salah, Coba lagi";
        }

        // Only the failure paths get here, because both successful branches return after
        // finishing.
        Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The clicked CheckBox toggles itself, so this only clears the opposite box. Either id enables
     * the button, even when the click unticked the box and left both empty. Any other id returns
     * early without enabling anything.
     */
    public void onCheckboxClicked(View view) {
        // Check which checkbox was clicked
        switch (view.getId()) {
            case R.id.cBtdk:
                printYesBox.setChecked(false);
                break;
            case R.id.cBya:
                printNoBox.setChecked(false);
                break;
            default:
                return;
        }

        confirmButton.setEnabled(true);

    }

    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra defaults to ERROR, which matches neither branch. Intermediate
                // turning-on and turning-off states are also ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    Toast.makeText(konfirmasiBayarTagihanThreePasca.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    Toast.makeText(konfirmasiBayarTagihanThreePasca.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    // This asks to enable Bluetooth again each time it is switched off while the
                    // receiver is registered, using the same request code as validatePinAndPay.
                    Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(mIntent, 1000);
                }
            }
        }
    };

}
