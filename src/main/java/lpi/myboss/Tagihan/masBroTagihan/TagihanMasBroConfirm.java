/*
 * Confirmation screen for a MasBro bill payment. onCreate reads the transaction and customer
 * details from the launching intent, shows the customer name and the amount, and registers a
 * receiver that reacts to Bluetooth being turned off. The confirm button first requires a receipt
 * choice, then calls verifyPinAndProceed. That method compares the typed PIN with the one passed
 * in, forwards every extra to TagihanMasBroProses along with a print flag, and finishes this
 * screen. onCheckboxClicked keeps the two receipt checkboxes mutually exclusive and enables the
 * button.
 */
package lpi.myboss.Tagihan.masBroTagihan;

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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import lpi.myboss.R;

public class TagihanMasBroConfirm extends Activity {
    TextView phoneView, priceView, titleView;
    EditText pinField;
    CheckBox yesCheckBox, noCheckBox;
    Button confirmButton;
    /**
     * All transaction data is held as the raw strings taken from the intent extras and is
     * forwarded unchanged, except the customer phone number, which is normalised in onCreate.
     */
    String enteredPin, expectedPin, transactionType, transactionStatus, transactionKey, amount, transactionFee, bountyFee, customerFullName
            , customerPhoneNumber, customerEmail, customerEktpNumber, customerPhoneNumberNew, storeName, storeAddress, merchantId;
    /**
     * Acts only on ACTION_STATE_CHANGED and ignores the transitional turning-on and turning-off
     * states. When Bluetooth goes off, it asks the user to enable it again with request code 1000,
     * the same code verifyPinAndProceed uses.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // If the extra is missing, the ERROR default matches neither branch, so nothing
                // happens.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    // Bluetooth telah menyala
                    Toast.makeText(TagihanMasBroConfirm.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    Toast.makeText(TagihanMasBroConfirm.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    // Bluetooth mati, aktifkan kembali
                    Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBTIntent, 1000);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize Firebase Analytics
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.masbro_konfirmasi);

        phoneView = findViewById(R.id.nohp);
        priceView = findViewById(R.id.hrg);
        pinField = findViewById(R.id.pin);
        yesCheckBox = findViewById(R.id.cBya);
        noCheckBox = findViewById(R.id.cBtdk);
        confirmButton = findViewById(R.id.button2);
        titleView = findViewById(R.id.textView12);

        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        merchantId = getIntent().getStringExtra("merchantId");
        // The PIN to check against comes from the caller's extras, and verifyPinAndProceed
        // compares it as an exact string.
        expectedPin = getIntent().getStringExtra("pin");
        transactionType = getIntent().getStringExtra("transactionType");
        transactionStatus = getIntent().getStringExtra("transactionStatus");
        transactionKey = getIntent().getStringExtra("masbroTransactionKey");
        amount = getIntent().getStringExtra("amount");
        transactionFee = getIntent().getStringExtra("transactionFee");
        bountyFee = getIntent().getStringExtra("bountyFee");
        customerFullName = getIntent().getStringExtra("customerFullname");
        customerPhoneNumber = getIntent().getStringExtra("customerPhoneNumber");
        customerEmail = getIntent().getStringExtra("customerEmail");
        customerEktpNumber = getIntent().getStringExtra("customerEktpNumber");

        // replacing +62 with a leading 0
        if (customerPhoneNumber.contains("+62")) {
            // The first three characters are dropped and a 0 is prefixed, e.g. "+628123" gives
            // "8123" and then "08123". The contains call throws NullPointerException if the
            // customerPhoneNumber extra is absent.
            String phoneNumberWithoutCountryCode = customerPhoneNumber.substring(3);
            String phoneNumberLocalFormat = "0" + phoneNumberWithoutCountryCode;
            customerPhoneNumber = phoneNumberLocalFormat;
        }

        // Taken after normalisation, so the customerPhoneNumber and customerPhoneNumber_new extras
        // carry the same value.
        customerPhoneNumberNew = customerPhoneNumber;


        Log.d("MB_TRACE","test 3 confirm "+" "+"/ntransactionType "+transactionType+" "+"/ntransactionStatus "+transactionStatus
                +" "+"/namount "+amount+" "+"/ntransactionFee "+transactionFee
        +" "+"/nbountyFee "+bountyFee);

        // Throws if amount is null or not numeric. With the US locale, "150000" is formatted as
        // "150,000" and shown as "Rp. 150,000"; "150000.5" becomes "150,000.5".
        double tagihanInt = Double.parseDouble(amount);
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
        DecimalFormat decimalFormat = (DecimalFormat) formatter;
        String tagihanFormatted = decimalFormat.format(tagihanInt);
        tagihanFormatted = "Rp. " + tagihanFormatted;

        // The view held in phoneView receives the customer's full name, not the phone number.
        phoneView.setText(customerFullName);
        priceView.setText(tagihanFormatted);

        // MULTIPLY blends the given opaque ARGB colour into the existing button background instead
        // of replacing it.
        confirmButton.getBackground().setColorFilter(0xFFDB09AA, android.graphics.PorterDuff.Mode.MULTIPLY);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enteredPin = pinField.getText().toString();
                // At least one receipt option must be ticked before the PIN is checked; otherwise
                // only a toast is shown.
                if (yesCheckBox.isChecked() || noCheckBox.isChecked()) {
                    verifyPinAndProceed(expectedPin, enteredPin);
                } else {
                    Toast.makeText(TagihanMasBroConfirm.this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show(); }
            }
        });

        // If registration fails, the error is only printed, and the screen still works without the
        // Bluetooth-off prompt.
        try {
            // Registrasi BroadcastReceiver untuk mendeteksi perubahan status Bluetooth
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothStateReceiver, filter);
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * The PIN is checked before the print choice, so a wrong PIN only shows a toast and leaves the
     * screen and its fields as they are. storedPin must be non-null, or equals throws.
     */
    private void verifyPinAndProceed(String storedPin, String enteredPin) {
        // Verify the pin code
        if (storedPin.equals(enteredPin)) {
            // Printing the receipt needs Bluetooth
            if (yesCheckBox.isChecked()) {
                // getDefaultAdapter returns null on devices without Bluetooth, and printing is
                // then refused.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    Toast.makeText(this, "Device anda tidak support Bluetooth", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Memeriksa apakah Bluetooth aktif atau tidak
                if (!bluetoothAdapter.isEnabled()) {
                    // Meminta pengguna untuk menyalakan Bluetooth
                    Toast.makeText(this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    // Returns after asking the user to enable Bluetooth, so the user must tap
                    // confirm again once it is on.
                    Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetoothIntent, 1000);
                    return;
                }
                // Membuat Intent untuk memulai TagihanMasBroProses
                Intent intent = new Intent(this, TagihanMasBroProses.class);
                // "1" here versus "a" in the no-print branch is the only difference between the
                // two forwarded intents.
                intent.putExtra("print", "1");
                intent.putExtra("nama_toko", storeName);
                intent.putExtra("alamat_toko", storeAddress);
                intent.putExtra("merchantId", merchantId);
                intent.putExtra("transactionType", transactionType);
                intent.putExtra("transactionStatus", transactionStatus);
                intent.putExtra("masbroTransactionKey", transactionKey);
                intent.putExtra("amount", amount);
                intent.putExtra("transactionFee", transactionFee);
                intent.putExtra("bountyFee", bountyFee);
                intent.putExtra("customerFullname", customerFullName);
                intent.putExtra("customerPhoneNumber", customerPhoneNumber);
                intent.putExtra("customerPhoneNumber_new", customerPhoneNumberNew);
                intent.putExtra("customerEmail", customerEmail);
                intent.putExtra("customerEktpNumber", customerEktpNumber);
                // Starts the process screen with request code 100 and then finishes at once, so
                // going back skips this confirmation screen.
                startActivityForResult(intent, 100);

                // Selesaikan aktivitas saat ini
                finish();
            } else if (noCheckBox.isChecked()) {
                // Membuat Intent untuk memulai TagihanMasBroProses
                Intent intent = new Intent(this, TagihanMasBroProses.class);
                intent.putExtra("print", "a");
                intent.putExtra("nama_toko", storeName);
                intent.putExtra("alamat_toko", storeAddress);
                intent.putExtra("merchantId", merchantId);
                intent.putExtra("transactionType", transactionType);
                intent.putExtra("transactionStatus", transactionStatus);
                intent.putExtra("masbroTransactionKey", transactionKey);
                intent.putExtra("amount", amount);
                intent.putExtra("transactionFee", transactionFee);
                intent.putExtra("bountyFee", bountyFee);
                intent.putExtra("customerFullname", customerFullName);
                intent.putExtra("customerPhoneNumber", customerPhoneNumber);
                intent.putExtra("customerPhoneNumber_new", customerPhoneNumberNew);
                intent.putExtra("customerEmail", customerEmail);
                intent.putExtra("customerEktpNumber", customerEktpNumber);
                startActivityForResult(intent, 100);

                // Selesaikan aktivitas saat ini
                finish();
            } else {
                // Reached only if both boxes become unchecked between the click guard and this
                // call.
                Toast.makeText(this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "PIN Salah, Coba lagi", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Branches on which view was clicked, not on its new checked state. Clicking an already ticked
     * box therefore unticks it and the other one, leaving both unchecked while the button stays
     * enabled; the click handler's guard then catches that case.
     */
    public void onCheckboxClicked(View view) {
        // Check which checkbox was clicked and uncheck the other one
        switch(view.getId()) {
            case R.id.cBya:
                noCheckBox.setChecked(false);
                confirmButton.setEnabled(true);
                break;
            case R.id.cBtdk:
                yesCheckBox.setChecked(false);
                confirmButton.setEnabled(true);
                break;
        }
    }
}
