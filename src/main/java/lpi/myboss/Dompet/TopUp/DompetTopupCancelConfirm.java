/*
 * Asks the user to re-enter their PIN before a pending top-up is cancelled. onCreate reads the
 * top-up details from the launching Intent and shows the display amount. The button's click
 * handler reads the locally stored PIN and the typed PIN and passes both to verifyPin. On a match,
 * verifyPin forwards the merchant id, transaction number, PIN, account name and top-up type to
 * DompetTopupCancelProses and closes this screen. Otherwise it shows a toast and leaves the screen
 * open for another try.
 */
package lpi.myboss.Dompet.TopUp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import lpi.myboss.R;

import app.util2.MerchantHelper;

public class DompetTopupCancelConfirm extends Activity {
    TextView depositText,pinText;
    EditText pinInput;
    String storedPin,enteredPin;
    String deposit,depositView,merchantId,noTrans, topupType, accountName;
    Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.cancel_konfirmasi);
        depositText = (TextView) findViewById(R.id.deposit);
        pinInput = (EditText) findViewById(R.id.pin);
        cancelButton = (Button) findViewById(R.id.btnBatal);
        pinText = (TextView) findViewById(R.id.textView12);

        deposit = getIntent().getStringExtra("s_deposit");
        depositView = getIntent().getStringExtra("s_deposit_view");
        merchantId = getIntent().getStringExtra("merchantId");
        noTrans = getIntent().getStringExtra("noTrans");
        // The label text comes from the "pin" extra, not from a fixed string in the layout.
        pinText.setText(getIntent().getStringExtra("pin"));
        accountName = getIntent().getStringExtra("data_nama_rekening");
        topupType = getIntent().getStringExtra("data_jenis_topup");

        depositText.setText(depositView);
        // MULTIPLY tints the button's existing background drawable with this ARGB colour instead
        // of replacing the drawable.
        cancelButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored PIN is read on each click, not once in onCreate, so the current saved
                // value is always the one compared.
                storedPin = MerchantHelper.getDatabaseString(DompetTopupCancelConfirm.this, "pin");
                enteredPin = pinInput.getText().toString();
                verifyPin(storedPin, enteredPin);

            }
        });
    }

    private void verifyPin(String store, String entered) {
        // A null or empty stored PIN never matches, so an empty entry cannot pass when no PIN is
        // saved. equals is called on store, so an entered value that does not match simply fails.
        if (store != null && !store.isEmpty() && store.equals(entered)) {
            Intent prosesIntent = new Intent(DompetTopupCancelConfirm.this, DompetTopupCancelProses.class);
            prosesIntent.putExtra("merchantId", merchantId);
            prosesIntent.putExtra("noTrans", noTrans);
            // store equals the typed PIN at this point, so the stored value is what gets
            // forwarded.
            prosesIntent.putExtra("noPin", store);
            prosesIntent.putExtra("data_nama_rekening", accountName);
            prosesIntent.putExtra("data_jenis_topup", topupType);
            startActivityForResult(prosesIntent,100);
            // finish() removes this prompt from the back stack, so leaving the processing screen
            // does not show it again.
            finish();
        } else {
            Toast.makeText(this, "PIN Salah, Coba lagi", Toast.LENGTH_SHORT).show();
        }
    }

}
