/*
 * Confirmation screen for an electricity token purchase: it reads the purchase and inquiry details
 * from the launching Intent, shows them, and collects a PIN and a print or no-print choice before
 * handing everything to prosesPlsListrik. The confirm button stays disabled until a print checkbox
 * is clicked. Its click passes an inquiry-status gate, then submitPin, then checkPin, which
 * compares the typed PIN with the one passed in the Intent. A "hold" inquiry blocks submission
 * until a 20-second timer sets holdExpired. A Bluetooth state receiver registered in onCreate asks
 * the user to turn Bluetooth back on when it goes off.
 */
package lpi.myboss.IsiPls.TokenListrik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Random;
import java.util.UUID;

import lpi.myboss.R;
import app.util2.MerchantHelper;

public class isiPlsListrikKonfirmasi extends Activity {

    MerchantHelper idHelper;
    /**
     * The initial values of inquiryStatus, errorMessage and inquiryCode are overwritten in
     * onCreate by Intent extras, so they only apply before those assignments run.
     */
    String shopName, shopAddress, balance, phoneNumber, startValue, capitalAmount, productCode, productName, provider, providerCode, requestUuid, enteredPin, storedPin, customerId, meterNumber, customerFullName, tariffPower, inquiryStatus = "hold", errorMessage = "Mohon tunggu proses inquiry", inquiryCode = "-", responseStatus;
    TextView phoneView, priceView, pinView, customerNameView, tariffView, customerNameLabel, tariffLabel;
    EditText pinInput;
    CheckBox printYesBox, printNoBox;
    Button confirmButton;

    /**
     * deviceIdm comes from stored merchant data, deviceCode is a timestamp from MerchantHelper,
     * and inquiryToken is deviceIdm followed by three random digits.
     */
    String deviceIdm, deviceCode, inquiryToken;
    int retryCount = 0, attemptCount = 0;
    /**
     * Null until showToast first creates a toast; showToast relies on the caught exception to
     * handle that first call.
     */
    Toast toast = null;

    /**
     * Set to true by the 20-second timer in onCreate, after which a "hold" inquiry no longer
     * blocks the confirm button.
     */
    Boolean holdExpired = false;
    /**
     * Forwarded unchanged as the inq_* extras in checkPin.
     */
    String inquiryCodeAlt = "", inquiryRef1 = "", inquiryRef2 = "", inquiryRef3 = "";


    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.isi_pls_pls_konfirmasi);

        deviceIdm = MerchantHelper.getMerchantData(this,"idm");

       idHelper = new MerchantHelper(this);
       deviceCode = idHelper.currentDateTime();

        Random random = new Random();
        // nextInt(900) yields 0..899, so adding 100 gives 100..999 and always three digits, e.g. 0
        // becomes 100 and 899 becomes 999.
        int randomNumber =(random.nextInt(900) + 100);


        String itWorks = deviceIdm+" - "+String.valueOf(randomNumber);
        Log.d("INQTOKEN", itWorks);

        // For example, an idm of "A1" and a random 457 give the token "A1457".
        inquiryToken = deviceIdm+String.valueOf(randomNumber);

        customerNameLabel = (TextView)findViewById(R.id.txtnm_pelanggan);
        customerNameView = (TextView) findViewById(R.id.nama_pelanggan);
        tariffLabel = (TextView)findViewById(R.id.txttarif_daya);
        tariffView = (TextView) findViewById(R.id.tarif_daya);
        TextView customerIdView = (TextView) findViewById(R.id.textView7);
        customerIdView.setText("No Pelanggan");
        phoneView = (TextView) findViewById(R.id.nohp);
        priceView = (TextView) findViewById(R.id.hrg);
        pinInput  = (EditText) findViewById(R.id.pin);
        printYesBox = (CheckBox) findViewById(R.id.cBya);
        printNoBox  = (CheckBox) findViewById(R.id.cBtdk);
        confirmButton = (Button) findViewById(R.id.button2);
        pinView = (TextView) findViewById(R.id.textView12);

        balance = getIntent().getStringExtra("saldo");
        phoneNumber = getIntent().getStringExtra("nohp");
        startValue = getIntent().getStringExtra("awal");
        capitalAmount = getIntent().getStringExtra("modal");
        productCode = getIntent().getStringExtra("codeProduct");
        productName = getIntent().getStringExtra("namaProduct");
        phoneView.setText(getIntent().getStringExtra("nohp"));
        priceView.setText(getIntent().getStringExtra("modal"));
        // The expected PIN is kept in this view, and submitPin reads it back from here to compare
        // with what the user types.
        pinView.setText(getIntent().getStringExtra("pin"));
        shopName = getIntent().getStringExtra("nama_toko");
        shopAddress = getIntent().getStringExtra("alamat_toko");
        provider = getIntent().getStringExtra("provider");
        providerCode = getIntent().getStringExtra("kode_provider");
        inquiryStatus = getIntent().getStringExtra("statusInquiry");
        errorMessage = getIntent().getStringExtra("errMsg");
        meterNumber = getIntent().getStringExtra("noMtr");
        customerId = getIntent().getStringExtra("idPel");
        customerFullName = getIntent().getStringExtra("nmPel");
        tariffPower = getIntent().getStringExtra("dyPel");
        inquiryCode = getIntent().getStringExtra("inquiryCode");
        responseStatus = getIntent().getStringExtra("status");

        // Name and tariff rows appear only when the name is longer than two characters, e.g. "Al"
        // stays hidden while "Ani" is shown.
        if (customerFullName.length() > 2)
        {
            customerNameLabel.setVisibility(View.VISIBLE);
            customerNameView.setVisibility(View.VISIBLE);
            customerNameView.setText(customerFullName);

            tariffLabel.setVisibility(View.VISIBLE);
            tariffView.setVisibility(View.VISIBLE);
            tariffView.setText(tariffPower);
        }

        UUID uuid = UUID.randomUUID();
        // A random UUID is 36 characters with four hyphens; stripping them leaves 32 hex
        // characters, sent on as the "uuid" extra.
        requestUuid = uuid.toString().replaceAll("-","");

        Log.d("UUID", "create UUID "+requestUuid);
        Log.d("TOKENPLN", "s_kode_provider " + providerCode);

        confirmButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        // Kept disabled until onCheckboxClicked enables it, so a print choice must be touched
        // before confirming.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With status "true", an "ERR" response only repeats the error message. With
                // "hold", submission waits for the timer. Any other status, e.g. "false", goes
                // straight to submitPin.
                if (inquiryStatus.equals("true")) {
                    if (responseStatus.equals("ERR")) {
                        showToast(errorMessage);
                    } else {
                        submitPin();
                    }
                } else {
                    if (inquiryStatus.equals("hold") && !holdExpired) {
                        showToast(errorMessage);
                    } else {
                        submitPin();
                    }
                }

            }
        });


        try{
            // Listen for Bluetooth on/off
            IntentFilter bluetoothFilter = new IntentFilter();
            bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            this.registerReceiver(btStateReceiver,bluetoothFilter);
        }catch (Exception err){
            err.printStackTrace();
        }


        // The Handler is created on the main thread in onCreate and runs the task after 20000 ms.
        // The task starts a separate thread that only sets holdExpired.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                new Thread(new Runnable() {
                    public void run() {
                        Log.d("INQTOKEN", "HOLD to REQ - RUN Loop");

                        holdExpired = true;
                    }
                }).start();
            }
        }, 20000); // Millisecond 1000 = 1 sec

    }

    /**
     * Clearing the other box keeps at most one print choice checked. The button is enabled even
     * when the click unchecks the box, leaving both unchecked; submitPin then shows the
     * choose-print message instead of proceeding.
     */
    public void onCheckboxClicked(View view) {
        CompoundButton otherBox;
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
        // The print choices are exclusive: clear the other box
        otherBox.setChecked(false);
        confirmButton.setEnabled(true);
    }

    /**
     * pinX is the expected PIN from pinView and pinY the typed one; on a match, pinX is what gets
     * forwarded as the "pin" extra.
     */
    private void checkPin(String pinX, String pinY){
        if(pinX.equals(pinY)){

            if(printYesBox.isChecked()) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                // When printing is chosen, the processing screen starts only if the device has a
                // Bluetooth adapter and it is enabled. Otherwise the method returns, after an
                // enable request (code 1000) where applicable, and the user must tap confirm
                // again.
                if (mBluetoothAdapter == null) {
                    showToast("Device anda tidak support Bluetooth");
                    return;
                }else {
                    if (!mBluetoothAdapter.isEnabled()) {
                        showToast("Silahkan aktifkan Bluetooth terlebih dahulu");
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1000);
                        return;
                    }else{
                        Intent startBank = new Intent(this, prosesPlsListrik.class);
                        // "1" marks a printed receipt; the no-print branch sends "a" instead, and
                        // every other extra is the same in both branches.
                        startBank.putExtra("print", "1");

                        startBank.putExtra("nohp", phoneNumber);
                        startBank.putExtra("awal", startValue);
                        startBank.putExtra("modal", capitalAmount);
                        startBank.putExtra("codeProduct", productCode);
                        startBank.putExtra("namaProduct", productName);
                        startBank.putExtra("pin", pinX);
                        startBank.putExtra("nama_toko", shopName);
                        startBank.putExtra("alamat_toko", shopAddress);
                        startBank.putExtra("provider", provider);
                        startBank.putExtra("uuid", requestUuid);
                        startBank.putExtra("inquiryCode", inquiryCode);

                        startBank.putExtra("inq_inquirycode", inquiryCodeAlt);
                        startBank.putExtra("inq_ref1", inquiryRef1);
                        startBank.putExtra("inq_ref2", inquiryRef2);
                        startBank.putExtra("inq_ref3", inquiryRef3);

                        startActivityForResult(startBank, 100);
                        // Finishing right after the launch removes this screen, so going back does
                        // not return to the confirmation form.
                        finish();
                    }
                }
            }else if(printNoBox.isChecked()){
                Intent startBank = new Intent(this, prosesPlsListrik.class);
                startBank.putExtra("print", "a");
                startBank.putExtra("nohp", phoneNumber);
                startBank.putExtra("awal", startValue);
                startBank.putExtra("modal", capitalAmount);
                startBank.putExtra("codeProduct", productCode);
                startBank.putExtra("namaProduct", productName);
                startBank.putExtra("pin", pinX);
                startBank.putExtra("nama_toko", shopName);
                startBank.putExtra("alamat_toko", shopAddress);
                startBank.putExtra("provider", provider);
                startBank.putExtra("uuid", requestUuid);
                startBank.putExtra("inquiryCode", inquiryCode);

                startBank.putExtra("inq_inquirycode", inquiryCodeAlt);
                startBank.putExtra("inq_ref1", inquiryRef1);
                startBank.putExtra("inq_ref2", inquiryRef2);
                startBank.putExtra("inq_ref3", inquiryRef3);

                startActivityForResult(startBank, 100);
                finish();
            }else{
                // Reached only if both boxes became unchecked between submitPin's check and this
                // one.
                showToast("Silakan Pilih Print Struk atau Tidak");
            }
        } else {
            showToast("PIN Salah, Coba lagi");
        }
    }

    private void submitPin() {

        storedPin = pinView.getText().toString();
        enteredPin = pinInput.getText().toString();

        // Stops the PIN check when the user has cleared both print choices after the button was
        // enabled.
        if (printYesBox.isChecked() || printNoBox.isChecked()) {
            checkPin(storedPin, enteredPin);
        } else {
            showToast("Silakan Pilih Print Struk atau Tidak");
        }

    }

    /**
     * If the last toast is still on screen, that old toast is shown again and msg is not
     * displayed. Otherwise a new toast with msg is made. Any exception from toast.getView(),
     * including when toast is still null on the first call, also creates a new toast.
     */
    private void showToast(String msg) {
        try{
            if(toast.getView().isShown()){
                Log.d("TOAST", "SEDANG MUNCUL");
            }else{
                Log.d("TOAST", "SEDANG TIDAK MUNCUL");
                toast = Toast.makeText(this,msg,Toast.LENGTH_SHORT);
            }
        }catch (Exception e){
            Log.d("TOAST", "ERROR MUNCUL");
            toast = Toast.makeText(this,msg,Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Reacts only to Bluetooth on and off transitions. The turning-on and turning-off states, and
     * the ERROR default used when the extra is missing, fall to the empty default case.
     */
    private final BroadcastReceiver btStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch(state) {
                    case BluetoothAdapter.STATE_ON:
                        showToast("Bluetooth aktif");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        showToast("Silahkan aktifkan Bluetooth terlebih dahulu");
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // Uses the same enable request code, 1000, as checkPin, so both paths show
                        // the same system prompt to re-enable Bluetooth.
                        startActivityForResult(enableBtIntent, 1000);
                        break;
                    default:
                        break;
                }
            }
        }
    };

}
