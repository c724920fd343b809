/*
 * Shows a purchase confirmation screen, asks for a PIN and a receipt choice, then passes the
 * purchase on to prosesPulsaData. onCreate copies the purchase extras from the launching Intent
 * into fields, fills the labels, and keeps the confirm button disabled until a receipt checkbox is
 * clicked. A confirm click reads the expected PIN from its label and the typed PIN, then calls
 * checkPinAndPrint. On a match, the same extras plus a print flag and a per-screen UUID go to
 * prosesPulsaData, and this screen finishes. A registered receiver asks the user to turn Bluetooth
 * back on whenever it is switched off.
 */
package lpi.myboss.IsiPls.PulsaData;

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

import java.util.UUID;

import lpi.myboss.R;

public class isiPlsDataKonfirmasi extends Activity {
   TextView phoneText;
    TextView priceText;
   EditText pinInput;
    TextView pinText;
   CheckBox printYesBox;
    CheckBox printNoBox;
   Button confirmButton;
    String phoneNumber;
    String capital;
   String productCode;
    String productName;
   String startTime;
    /**
     * expectedPin and enteredPin are overwritten on each confirm click, just before
     * checkPinAndPrint compares them.
     */
    String expectedPin;
    String enteredPin;
    String storeName;
    String storeAddress;
    String provider;
    /**
     * Generated once in onCreate and sent unchanged in both receipt branches, so repeated confirm
     * attempts on this screen carry the same value.
     */
    String uuid;
    String balance;
    Toast toast = null;
    /**
     * Only the on and off states react; transitional states are ignored. When Bluetooth goes off,
     * the enable request opens again at once, with request code 1000.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
       @Override
       public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
               int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                   isiPlsDataKonfirmasi.this.showToast("Bluetooth aktif");
                } else if (state == BluetoothAdapter.STATE_OFF) {
                   isiPlsDataKonfirmasi.this.showToast("Silahkan aktifkan Bluetooth terlebih dahulu");
                    Intent receiverIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                   isiPlsDataKonfirmasi.this.startActivityForResult(receiverIntent, 1000);
                }
            }
       }
   };

    /**
     * The PIN check comes first, so a wrong PIN only shows a toast whatever box is ticked. With
     * "print" ticked, Bluetooth must be present and on. If it is off, the enable request starts
     * and the method returns without finishing, so the user must press confirm again once it is
     * on.
     */
    private void checkPinAndPrint(String pin, String enteredPin) {
        if (pin.equals(enteredPin)) {
            Intent intent;
            if (printYesBox.isChecked()) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    if (!bluetoothAdapter.isEnabled()) {
                        showToast("Silahkan aktifkan Bluetooth terlebih dahulu");
                        intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                        startActivityForResult(intent, 1000);
                        return;
                    }
                    // Both branches send the same extras and differ only in the "print" value: "1"
                    // with a receipt, "a" without.
                    intent = new Intent(this, prosesPulsaData.class);
                    intent.putExtra("print", "1");
                    intent.putExtra("nohp", phoneNumber);
                    intent.putExtra("awal", startTime);
                    intent.putExtra("modal", capital);
                    intent.putExtra("codeProduct", productCode);
                    intent.putExtra("namaProduct", productName);
                    // The PIN passed on is the expected value taken from the label, not the typed
                    // text, though the two are equal here.
                    intent.putExtra("pin", pin);
                    intent.putExtra("nama_toko", storeName);
                    intent.putExtra("alamat_toko", storeAddress);
                    intent.putExtra("provider", provider);
                    intent.putExtra("uuid", uuid);
                    Log.d("UUID", "send UUID " + uuid);
                    startActivityForResult(intent, 100);
                    // The screen closes once the purchase is handed on, so Back does not return to
                    // this PIN prompt.
                    finish();
                } else {
                    showToast("Device anda tidak support Bluetooth");
                }
            } else if (printNoBox.isChecked()) {
                intent = new Intent(this, prosesPulsaData.class);
                intent.putExtra("print", "a");
                intent.putExtra("nohp", phoneNumber);
                intent.putExtra("awal", startTime);
                intent.putExtra("modal", capital);
                intent.putExtra("codeProduct", productCode);
                intent.putExtra("namaProduct", productName);
                intent.putExtra("pin", pin);
                intent.putExtra("nama_toko", storeName);
                intent.putExtra("alamat_toko", storeAddress);
                intent.putExtra("provider", provider);
                intent.putExtra("uuid", uuid);
                Log.d("UUID", "send UUID " + uuid);
                startActivityForResult(intent, 100);
                finish();
            } else {
                showToast("Silakan Pilih Print Struk atau Tidak");
            }
        } else {
            showToast("PIN Salah, Coba lagi");
        }
    }

    /**
     * On the first call toast is still null, so getView throws and the catch builds the toast.
     * After that, a new toast is made only when the previous one is not showing; a toast still on
     * screen is shown again with its old text instead of msg.
     */
    private void showToast(String msg) {
       try {
           if (this.toast.getView().isShown()) {
               Log.d("TOAST", "SEDANG MUNCUL");
           } else {
              Log.d("TOAST", "SEDANG TIDAK MUNCUL");
               this.toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
           }
        } catch (Exception ex) {
           Log.d("TOAST", "ERROR MUNCUL");
           this.toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        }
       this.toast.show();
    }

    /**
     * Either checkbox clears the other, so at most one is ticked. The button is enabled even when
     * the click unticks a box, which is why the confirm handler checks the boxes again. Other view
     * ids return before enabling.
     */
    public void onCheckboxClicked(View v) {
        switch (v.getId()) {
           case R.id.cBtdk:
               this.printYesBox.setChecked(false);
               break;
            case R.id.cBya:
               this.printNoBox.setChecked(false);
               break;
           default:
               return;
       }
        this.confirmButton.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
       setContentView(R.layout.isi_pls_pls_konfirmasi);
        this.phoneText = (TextView) findViewById(R.id.nohp);
        this.priceText = (TextView) findViewById(R.id.hrg);
        this.pinInput = (EditText) findViewById(R.id.pin);
        this.printYesBox = (CheckBox) findViewById(R.id.cBya);
        this.printNoBox = (CheckBox) findViewById(R.id.cBtdk);
        this.confirmButton = (Button) findViewById(R.id.button2);
        this.pinText = (TextView) findViewById(R.id.textView12);
        this.balance = getIntent().getStringExtra("saldo");
        this.phoneNumber = getIntent().getStringExtra("nohp");
        this.startTime = getIntent().getStringExtra("awal");
        this.capital = getIntent().getStringExtra("modal");
        this.productCode = getIntent().getStringExtra("codeProduct");
        this.productName = getIntent().getStringExtra("namaProduct");
        this.phoneText.setText(getIntent().getStringExtra("nohp"));
        this.priceText.setText(getIntent().getStringExtra("modal"));
        this.pinText.setText(getIntent().getStringExtra("pin"));
        this.storeName = getIntent().getStringExtra("nama_toko");
       this.storeAddress = getIntent().getStringExtra("alamat_toko");
        this.provider = getIntent().getStringExtra("provider");
       // The 36-character random UUID string loses its four hyphens, leaving 32 hex characters.
       this.uuid = UUID.randomUUID().toString().replaceAll("-", "");
Log.d("UUID", "create UUID " + this.uuid);
        // Tints the button background by multiplying it with a fixed color.
        this.confirmButton.getBackground().setColorFilter(-2422358, PorterDuff.Mode.MULTIPLY);
       this.confirmButton.setEnabled(false);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The expected PIN comes from the label filled from the "pin" extra in onCreate.
                isiPlsDataKonfirmasi.this.expectedPin = isiPlsDataKonfirmasi.this.pinText.getText().toString();
                isiPlsDataKonfirmasi.this.enteredPin = isiPlsDataKonfirmasi.this.pinInput.getText().toString();
               if (isiPlsDataKonfirmasi.this.printYesBox.isChecked() || isiPlsDataKonfirmasi.this.printNoBox.isChecked()) {
                    isiPlsDataKonfirmasi.this.checkPinAndPrint(isiPlsDataKonfirmasi.this.expectedPin, isiPlsDataKonfirmasi.this.enteredPin);
               } else {
                    isiPlsDataKonfirmasi.this.showToast("Silakan Pilih Print Struk atau Tidak");
                }
                Log.d("pin_data", "pin entered");
            }
        });
        // A registration failure is only logged, so the screen still works without the
        // Bluetooth-off prompt.
        try {
           IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(this.bluetoothStateReceiver, filter);
          } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
