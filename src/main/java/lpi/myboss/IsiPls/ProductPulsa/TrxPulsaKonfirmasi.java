/*
 * Confirms a top-up transaction by PIN and hands it on to prosesPulsa. onCreate copies the
 * transaction extras into fields, shows the phone number and capital, and puts the expected PIN
 * from the "pin" extra into a text view. It also listens for Bluetooth state changes. Choosing a
 * print option through the checkboxes enables the button, whose handler passes the shown PIN and
 * the typed PIN to submitPin. On a match, submitPin forwards every copied value except the
 * balance, plus a print flag, to prosesPulsa and finishes.
 */
package lpi.myboss.IsiPls.ProductPulsa;

import android.annotation.SuppressLint;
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

import lpi.myboss.IsiPls.Pulsa.prosesPulsa;

public class TrxPulsaKonfirmasi extends Activity {
    Button button2;
    TextView hrg, tv, hrgPls_konf;
    EditText pin;
    CheckBox cbYa, cbTdk;
    Toast m_currentToast = null;
    /**
     * Registered in onCreate for ACTION_STATE_CHANGED. When Bluetooth turns off it asks the user
     * to turn it back on with request code 1000, the same code submitPin uses.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    Toast.makeText(TrxPulsaKonfirmasi.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    Toast.makeText(TrxPulsaKonfirmasi.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1000);
                }
            }
        }
    };

    /**
     * pin1 is the expected PIN and pin2 the typed one. Printing ("1") needs a Bluetooth adapter
     * that is on; if it is off, the enable request is shown and submission stops, so the user must
     * press the button again. Not printing sends "a", and with neither box checked nothing is
     * sent.
     */
    private void submitPin(String pin1, String pin2) {
        if (pin1.equals(pin2)) {
            Intent i;

            if (cbYa.isChecked()) {
                BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mAdapter == null) {
                    showToast("Device anda tidak support Bluetooth");
                    return;
                } else {
                    if (!mAdapter.isEnabled()) {
                        showToast("Silahkan aktifkan Bluetooth terlebih dahulu");
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1000);
                        return;
                    }
                }

                i = new Intent(TrxPulsaKonfirmasi.this, prosesPulsa.class);
                i.putExtra("print", "1");
            } else if (cbTdk.isChecked()) {
                i = new Intent(TrxPulsaKonfirmasi.this, prosesPulsa.class);
                i.putExtra("print", "a");
            } else {
                showToast("Silakan Pilih Print Struk atau Tidak");
                return;
            }

            i.putExtra("nohp", phoneNumber);
            i.putExtra("awal", startValue);
            i.putExtra("modal", capital);
            i.putExtra("codeProduct", productCode);
            i.putExtra("namaProduct", productName);
            i.putExtra("pin", pin1);
            i.putExtra("nama_toko", storeName);
            i.putExtra("alamat_toko", storeAddress);
            i.putExtra("provider", provider);
            startActivityForResult(i, 100);
            finish();
        } else showToast("PIN Salah, Coba lagi");
    }

    /**
     * These are filled from the incoming intent in onCreate and read by submitPin. enteredPin and
     * storedPin are set again on each button click.
     */
    String capital, phoneNumber, provider, productCode, productName, balance, startValue, storeName, storeAddress, enteredPin, storedPin;

    /**
     * Reuses m_currentToast: on the first call it is null, so getView throws and the catch creates
     * the toast. If the previous toast is still visible, that toast is shown again with its old
     * text, so messages do not stack.
     */
    private void showToast(String s) {
        try {
            if (m_currentToast.getView().isShown()) {
                Log.d("TOAST", "SEDANG MUNCUL");
            } else {
                Log.d("TOAST", "SEDANG TIDAK MUNCUL");
                m_currentToast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            Log.d("TOAST", "ERROR MUNCUL");
            m_currentToast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        }

        m_currentToast.show();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.isi_pls_pls_konfirmasi);
        hrg = findViewById(R.id.nohp);
        hrgPls_konf = findViewById(R.id.hrg);
        pin = findViewById(R.id.pin);
        cbYa = findViewById(R.id.cBya);
        cbTdk = findViewById(R.id.cBtdk);
        button2 = findViewById(R.id.button2);

        tv = findViewById(R.id.textView12);

        balance = getIntent().getStringExtra("saldo");
        phoneNumber = getIntent().getStringExtra("nohp");
        startValue = getIntent().getStringExtra("awal");
        capital = getIntent().getStringExtra("modal");
        productCode = getIntent().getStringExtra("codeProduct");
        productName = getIntent().getStringExtra("namaProduct");
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        provider = getIntent().getStringExtra("provider");

        // tv holds the expected PIN, which the button handler later compares against the typed
        // value.
        hrg.setText(getIntent().getStringExtra("nohp"));
        hrgPls_konf.setText(getIntent().getStringExtra("modal"));
        tv.setText(getIntent().getStringExtra("pin"));

        button2.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        // The button starts disabled, and only onCheckboxClicked enables it.
        button2.setEnabled(false);

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                storedPin = tv.getText().toString();
                enteredPin = pin.getText().toString();

                // Unchecking the selected box leaves both boxes unchecked while the button stays
                // enabled, so this check shows the prompt instead of submitting.
                if (cbYa.isChecked() || cbTdk.isChecked()) {
                    submitPin(storedPin, enteredPin);
                } else
                    Toast.makeText(TrxPulsaKonfirmasi.this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
            }
        });

        // If registration fails, the error is only printed and the screen works without the
        // Bluetooth prompts.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(mReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles clicks on both checkboxes. Checking one clears the other, so at most one print
     * choice is set; any other view returns without enabling the button.
     */
    public void onCheckboxClicked(View view) {
        switch (view.getId()) {
            case R.id.cBya:
                cbTdk.setChecked(false);
                break;
            case R.id.cBtdk:
                cbYa.setChecked(false);
                break;
            default:
                return;
        }
        button2.setEnabled(true);
    }
}
