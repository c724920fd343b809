/*
 * Shows a confirmation screen for paying a Halo bill before the payment step runs. onCreate copies
 * the inquiry and payment fields from the launching Intent into fields, shows the account number,
 * total and reference PIN, and keeps the pay button disabled until a print choice is ticked. On
 * click, the typed PIN is compared with the reference PIN. validatePinAndProceed then forwards
 * every field, plus a print flag, to prosesBayarHalo and closes this screen. When a receipt is to
 * be printed, Bluetooth must be present and enabled first, and a registered receiver prompts again
 * whenever Bluetooth turns off.
 */
package lpi.myboss.Tagihan.TelcoPasca.Halo;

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

public class konfirmasiBayarTagihanHalo extends Activity {

    /**
     * pin holds the reference PIN, first taken from the Intent and later re-read from pin1's text;
     * enteredPin holds what the user typed into pinTxt.
     */
    String pin, enteredPin;
    EditText pinTxt;
    TextView nohp,amnt,pin1;
    Button run;
    CheckBox printYes,printNo;
    /**
     * Inquiry data received in onCreate and passed on unchanged, under the same extra keys, to
     * prosesBayarHalo; none of it is changed on this screen.
     */
    String tracecode, transactionstatus, transactiontime, inquirycode, inquiryexpired, nominal, adminfee, adminfeeori, accname, billingperiod, ref1, ref2, ref3, productcode, accnumber1, accnumber2, accnumber3, contactnumber, inquiry_tanggal_tagihan, inquiry_nama_toko, inquiry_alamat_toko;
    String inquiry_nominal, inquiry_adminfee, inquiry_total_bayar, provider_name;

    // Asks the user to turn Bluetooth back on whenever it is switched off
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()))
            {
                // Falls back to BluetoothAdapter.ERROR when the extra is missing, which matches
                // neither branch, so nothing happens.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if(state == BluetoothAdapter.STATE_ON)
                {
                    Toast.makeText(konfirmasiBayarTagihanHalo.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                }
                else if(state == BluetoothAdapter.STATE_OFF)
                {
                    Toast.makeText(konfirmasiBayarTagihanHalo.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    // Request code 1000 is the same one validatePinAndProceed uses when it asks
                    // for Bluetooth to be enabled.
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1000);
                }
            }
        }
    };

    /**
     * Runs only after the click handler has confirmed that a print box is ticked. A wrong PIN
     * shows a toast and leaves the screen open for another try; a right PIN either asks for
     * Bluetooth or launches the payment.
     */
    private void validatePinAndProceed(String storedPin, String enteredPin) {
        // storedPin comes from TextView text, so it is never null here; the comparison is exact
        // and case-sensitive.
        if (storedPin.equals(enteredPin)) {
            if (printYes.isChecked()) {
                BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
                // getDefaultAdapter returns null on hardware without Bluetooth, so printing cannot
                // go ahead and the user stays on this screen.
                if (BA == null) {
                    Toast.makeText(konfirmasiBayarTagihanHalo.this, "Device anda tidak support Bluetooth", Toast.LENGTH_SHORT).show();
                } else {
                    // When Bluetooth is off, the payment is not started; the user must tap the
                    // button again after enabling it.
                    if (!BA.isEnabled()) {
                        Toast.makeText(konfirmasiBayarTagihanHalo.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1000);
                    } else {
                        Intent in = new Intent(konfirmasiBayarTagihanHalo.this,prosesBayarHalo.class);
                        // The print flag is "1" for the receipt choice, while the no-print branch
                        // sends "a"; otherwise both branches send the same extras.
                        in.putExtra("print", "1");
                        in.putExtra("tracecode", tracecode);
                        in.putExtra("transactionstatus", transactionstatus);
                        in.putExtra("transactiontime", transactiontime);
                        in.putExtra("inquirycode", inquirycode);
                        in.putExtra("inquiryexpired", inquiryexpired);
                        in.putExtra("nominal", nominal);
                        in.putExtra("adminfee", adminfee);
                        in.putExtra("adminfeeori", adminfeeori);
                        in.putExtra("accname", accname);
                        in.putExtra("billingperiod", billingperiod);
                        in.putExtra("ref1", ref1);
                        in.putExtra("ref2", ref2);
                        in.putExtra("ref3", ref3);
                        in.putExtra("productcode", productcode);
                        in.putExtra("accnumber1", accnumber1);
                        in.putExtra("accnumber2", accnumber2);
                        in.putExtra("accnumber3", accnumber3);
                        in.putExtra("contactnumber", contactnumber);
                        in.putExtra("inquiry_tanggal_tagihan", inquiry_tanggal_tagihan);
                        in.putExtra("inquiry_nama_toko", inquiry_nama_toko);
                        in.putExtra("inquiry_alamat_toko", inquiry_alamat_toko);

                        // Forwards the PIN read from pin1, not the text the user typed, although
                        // the two are equal at this point.
                        in.putExtra("pin",storedPin);
                        in.putExtra("inquiry_nominal", inquiry_nominal);
                        in.putExtra("inquiry_adminfee", inquiry_adminfee);
                        in.putExtra("inquiry_total_bayar", inquiry_total_bayar);
                        in.putExtra("provider_name", provider_name);
                        startActivityForResult(in, 100);
                        // finish() closes the confirmation screen right after the payment screen
                        // is launched, so it is not left in the back stack.
                        finish();
                    }
                }
            } else if (printNo.isChecked()) {
                Intent in = new Intent(konfirmasiBayarTagihanHalo.this,prosesBayarHalo.class);
                in.putExtra("print", "a");
                in.putExtra("tracecode", tracecode);
                in.putExtra("transactionstatus", transactionstatus);
                in.putExtra("transactiontime", transactiontime);
                in.putExtra("inquirycode", inquirycode);
                in.putExtra("inquiryexpired", inquiryexpired);
                in.putExtra("nominal", nominal);
                in.putExtra("adminfee", adminfee);
                in.putExtra("adminfeeori", adminfeeori);
                in.putExtra("accname", accname);
                in.putExtra("billingperiod", billingperiod);
                in.putExtra("ref1", ref1);
                in.putExtra("ref2", ref2);
                in.putExtra("ref3", ref3);
                in.putExtra("productcode", productcode);
                in.putExtra("accnumber1", accnumber1);
                in.putExtra("accnumber2", accnumber2);
                in.putExtra("accnumber3", accnumber3);
                in.putExtra("contactnumber", contactnumber);
                in.putExtra("inquiry_tanggal_tagihan", inquiry_tanggal_tagihan);
                in.putExtra("inquiry_nama_toko", inquiry_nama_toko);
                in.putExtra("inquiry_alamat_toko", inquiry_alamat_toko);

                in.putExtra("pin",storedPin);
                in.putExtra("inquiry_nominal", inquiry_nominal);
                in.putExtra("inquiry_adminfee", inquiry_adminfee);
                in.putExtra("inquiry_total_bayar", inquiry_total_bayar);
                in.putExtra("provider_name", provider_name);
                startActivityForResult(in, 100);
                finish();
            } else {
                Toast.makeText(konfirmasiBayarTagihanHalo.this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(konfirmasiBayarTagihanHalo.this, "PIN Salah, Coba lagi", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Makes the two boxes act as a pair: ticking one clears the other. Tapping an already ticked
     * box unchecks it and still clears the other, leaving both unticked while run stays enabled.
     * The click handler re-checks for that case, so for example tapping cBya twice ends with no
     * choice and the button only shows a prompt.
     */
    public void onCheckboxClicked(View view){
        switch (view.getId())
        {
            case R.id.cBya:
                printNo.setChecked(false);
                break;
            case R.id.cBtdk:
                printYes.setChecked(false);
                break;
            // Views other than the two boxes return early, so the button is not enabled by them.
            default:
                return;
        }
        run.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
      setContentView(R.layout.tagihan_pln_konfirmasi);

      nohp = (TextView) findViewById(R.id.nohp);
      amnt = (TextView) findViewById(R.id.hrg);
        pinTxt=(EditText) findViewById(R.id.pin);
      printYes = (CheckBox)findViewById(R.id.cBya);
      printNo = (CheckBox)findViewById(R.id.cBtdk);
      run = (Button)findViewById(R.id.button2);
        pin1 = (TextView)findViewById(R.id.textView12);

        // Each extra is read as a String; an extra that is missing becomes null and is forwarded
        // as null.
        tracecode = getIntent().getStringExtra("tracecode");
        transactionstatus = getIntent().getStringExtra("transactionstatus");
        transactiontime = getIntent().getStringExtra("transactiontime");
        inquirycode = getIntent().getStringExtra("inquirycode");
        inquiryexpired = getIntent().getStringExtra("inquiryexpired");
        nominal = getIntent().getStringExtra("nominal");
        adminfee = getIntent().getStringExtra("adminfee");
        adminfeeori = getIntent().getStringExtra("adminfeeori");
        accname = getIntent().getStringExtra("accname");
        billingperiod = getIntent().getStringExtra("billingperiod");
        ref1 = getIntent().getStringExtra("ref1");
        ref2 = getIntent().getStringExtra("ref2");
        ref3 = getIntent().getStringExtra("ref3");
        productcode = getIntent().getStringExtra("productcode");
        accnumber1 = getIntent().getStringExtra("accnumber1");
        accnumber2 = getIntent().getStringExtra("accnumber2");
        accnumber3 = getIntent().getStringExtra("accnumber3");
        contactnumber = getIntent().getStringExtra("contactnumber");
        inquiry_tanggal_tagihan = getIntent().getStringExtra("inquiry_tanggal_tagihan");
        inquiry_nama_toko = getIntent().getStringExtra("inquiry_nama_toko");
        inquiry_alamat_toko = getIntent().getStringExtra("inquiry_alamat_toko");
        pin = getIntent().getStringExtra("pin");
        inquiry_nominal = getIntent().getStringExtra("inquiry_nominal");
        inquiry_adminfee = getIntent().getStringExtra("inquiry_adminfee");
        inquiry_total_bayar = getIntent().getStringExtra("inquiry_total_bayar");
        provider_name = getIntent().getStringExtra("provider_name");

        // Of the three account numbers, only accnumber1 is shown on screen.
        nohp.setText(accnumber1);
        // inquiry_total_bayar is shown as received, with only an "Rp. " prefix and no number
        // formatting.
        amnt.setText("Rp. " + inquiry_total_bayar);
        // The reference PIN is put into pin1 so the click handler can read it back from there.
        pin1.setText(pin);
        // Tints the button background by multiplying it with a fixed colour.
        run.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        // Stays disabled until onCheckboxClicked runs for one of the print boxes.
        run.setEnabled(false);
        run.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the reference PIN from pin1 on every click, so whatever that view shows
                // is what the typed PIN is compared against.
                pin=pin1.getText().toString();
                enteredPin = pinTxt.getText().toString();

                if (printYes.isChecked() || printNo.isChecked()) {
                    validatePinAndProceed(pin, enteredPin);
                } else {
                    Toast.makeText(konfirmasiBayarTagihanHalo.this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // If registering the receiver fails, the error is only printed and the screen keeps
        // working, just without the Bluetooth state prompts.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothStateReceiver, filter);
        }catch (Exception ex){
            ex.printStackTrace();
        }
  }
}
