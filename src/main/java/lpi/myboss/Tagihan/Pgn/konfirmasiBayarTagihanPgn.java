/*
 * Confirms a bill payment and hands it on to prosesBayarPgn. onCreate copies every inquiry value
 * from the launching Intent into fields, shows the account number and total, and keeps the pay
 * button disabled until one of the two print checkboxes is clicked. When pay is tapped, one of
 * those boxes must be checked, and checkPinAndPrint then compares the typed PIN with the one that
 * came in the Intent. On a match it forwards all fields as extras, with "print" set to "1" for a
 * printed receipt or "a" for none, and closes this screen. A receiver registered in onCreate
 * watches the Bluetooth adapter state and asks for it to be switched back on when it goes off.
 */
package lpi.myboss.Tagihan.Pgn;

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

/**
 * Holds one payment's data only between onCreate, which fills the fields, and checkPinAndPrint,
 * which copies them back out under the same extra keys, so both lists of keys must be changed
 * together.
 */
public class konfirmasiBayarTagihanPgn extends Activity{
    /**
     * Core inquiry values, read in onCreate and passed through unchanged; this class only displays
     * accountNumber1 and never parses any of them.
     */
    String traceCode;
    String transactionStatus;
    String transactionTime;
    String inquiryCode;
    String inquiryExpired;
    String nominal;
    String adminFee;
    String adminFeeOriginal;
    String accountName;
    String billingPeriod;
    String pamName;
    String referenceNumber1;
    String referenceNumber2;
    String referenceNumber3;
    String productCode;
    String accountNumber1;
    String accountNumber2;
    String accountNumber3;
    String contactNumber;
    String displayProduct;
    String merchantName;
    String merchantAddress;
    /**
     * Expected PIN taken from the "pin" extra; checkPinAndPrint compares it with enteredPin and
     * forwards it as "pin" to the next screen.
     */
    String pinCode;
    /**
     * Set from pinInput each time pay is tapped, so it always holds the latest typed text,
     * possibly empty.
     */
    String enteredPin;
    TextView accountNumberView;
    TextView priceView;
    TextView pinView;
    CheckBox printYesCheckBox;
    CheckBox printNoCheckBox;
    EditText pinInput;
    Button payButton;
    /**
     * inquiryTotalPayment is the amount shown in priceView; the other two are only forwarded.
     */
    String inquiryNominal;
    String inquiryAdminFee;
    String inquiryTotalPayment;
    /**
     * The "NULL" string initializers last only until onCreate, because getStringExtra returns null
     * for a key the Intent lacks and every one of these fields is reassigned there.
     */
    String receiptNumber = "NULL";
    String penalty = "NULL";
    String connectionNumber = "NULL";
    String biller = "NULL";
    String isPenalty = "NULL";
    String isSurabaya = "NULL";
    String tariffCode = "NULL";
    String dueDate = "NULL";
    String meterReading = "NULL";
    String retribution = "NULL";
    String isPriceDetail = "NULL";
    String period1 = "NULL";
    String billAmount1 = "NULL";
    String period2 = "NULL";
    String billAmount2 = "NULL";
    String period3 = "NULL";
    String billAmount3 = "NULL";
    String period4 = "NULL";
    String billAmount4 = "NULL";
    String period5 = "NULL";
    String billAmount5 = "NULL";
    String period6 = "NULL";
    String billAmount6 = "NULL";
    String accountAddress = "NULL";
    String pamCompanyName = "NULL";
    String usage = "NULL";
    String stampDuty = "NULL";
    String payTagNonAir = "NULL";
    String charge = "NULL";
    String totalPrice = "NULL";
    String tariffClass = "NULL";
    String pamAdminFee = "NULL";
    String maintenanceFee = "NULL";
    /**
     * Values read from PGN-specific extras such as "periodepgn" and "totalbayarpgn"; they are
     * logged in checkPinAndPrint and forwarded under the same keys.
     */
    String providerName;
    String billDate;
    String pgnPeriod;
    String pgnReference;
    String pgnBillAmount;
    String pgnAdminFee;
    String pgnTotalPayment;
    String pgnUsageVolume;

    // Asks the user to turn Bluetooth back on when it gets switched off
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ERROR is the fallback when the extra is missing, so such a broadcast matches
                // neither branch and does nothing.
                int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if(btState == BluetoothAdapter.STATE_ON){
                    Toast.makeText(konfirmasiBayarTagihanPgn.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                }
                else if(btState == BluetoothAdapter.STATE_OFF){
                    // Only the OFF state triggers the system enable dialog; turning-on and
                    // turning-off transitional states are ignored.
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    Toast.makeText(konfirmasiBayarTagihanPgn.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    // Uses the same request code 1000 as the enable request in checkPinAndPrint.
                    startActivityForResult(enableBtIntent, 1000);
                }
            }
        }
    };

    /**
     * Keeps the two print choices exclusive by unchecking the other box. Clicking an already
     * checked box unchecks it yet still enables pay, so the pay click handler checks again that
     * one box is ticked.
     */
    public void onCheckboxClicked(View view) {
        // Check which checkbox was clicked
        switch(view.getId()) {
            case R.id.cBya:
                printNoCheckBox.setChecked(false);
                break;
            case R.id.cBtdk:
                printYesCheckBox.setChecked(false);
                break;
            default:
                // Any other view id returns here and leaves the pay button as it was.
                return;
        }

        // Pay stays disabled from onCreate until the first click on either print checkbox.
        payButton.setEnabled(true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtains the analytics instance for this context; the returned object is not kept.
        FirebaseAnalytics.getInstance(this);


        setContentView(R.layout.tagihan_pln_konfirmasi);

        // These ids must exist in tagihan_pln_konfirmasi, or findViewById returns null and the
        // later setText or listener calls throw.
        accountNumberView = (TextView) findViewById(R.id.nohp);
        priceView = (TextView) findViewById(R.id.hrg);
        pinInput =(EditText) findViewById(R.id.pin);
        printYesCheckBox = (CheckBox) findViewById(R.id.cBya);
        printNoCheckBox = (CheckBox) findViewById(R.id.cBtdk);
        payButton = (Button) findViewById(R.id.button2);
        pinView = (TextView) findViewById(R.id.textView12);

        Intent intent = getIntent();
        // Each key read here is written back under the same name in checkPinAndPrint, so a renamed
        // key must change in both places.
        transactionStatus = intent.getStringExtra("transactionstatus");
        traceCode = intent.getStringExtra("tracecode");
        transactionTime = intent.getStringExtra("transactiontime");
        inquiryCode = intent.getStringExtra("inquirycode");
        inquiryExpired = intent.getStringExtra("inquiryexpired");
        nominal = intent.getStringExtra("nominal");
        adminFee = intent.getStringExtra("adminfee");
        adminFeeOriginal = intent.getStringExtra("adminfeeori");
        accountName = intent.getStringExtra("accname");
        billingPeriod = intent.getStringExtra("billingperiod");
        referenceNumber1 = intent.getStringExtra("ref1");
        referenceNumber2 = intent.getStringExtra("ref2");
        referenceNumber3 = intent.getStringExtra("ref3");
        productCode = intent.getStringExtra("productcode");
        accountNumber1 = intent.getStringExtra("accnumber1");
        accountNumber2 = intent.getStringExtra("accnumber2");
        accountNumber3 = intent.getStringExtra("accnumber3");
        contactNumber = intent.getStringExtra("contactnumber");
        displayProduct = intent.getStringExtra("display_product");
        pgnPeriod = intent.getStringExtra("periodepgn");
        pgnUsageVolume = intent.getStringExtra("volumepakaipgn");
        pgnReference = intent.getStringExtra("ajreff");
        pgnBillAmount = intent.getStringExtra("jmltagihan");
        pgnAdminFee = intent.getStringExtra("biayaadminpgn");
        pgnTotalPayment = intent.getStringExtra("totalbayarpgn");
        isPriceDetail = intent.getStringExtra("isdetailharga");

        billDate=intent.getStringExtra("inquiry_tanggal_tagihan");
        merchantName=intent.getStringExtra("inquiry_nama_toko");
        merchantAddress=intent.getStringExtra("inquiry_alamat_toko");
        pinCode=intent.getStringExtra("pin");
        inquiryNominal=intent.getStringExtra("inquiry_nominal");
        inquiryAdminFee=intent.getStringExtra("inquiry_adminfee");
        inquiryTotalPayment=intent.getStringExtra("inquiry_total_bayar");
        providerName=intent.getStringExtra("provider_name");
        // From here on, a missing extra turns the "NULL" default into a real null, and that null
        // is what gets forwarded.
        receiptNumber=intent.getStringExtra("noresi");
        penalty=intent.getStringExtra("pinalty");
        connectionNumber=intent.getStringExtra("nomorsambungan");
        biller=intent.getStringExtra("biller");
        isPenalty=intent.getStringExtra("ispinalty");
        isSurabaya=intent.getStringExtra("issurabaya");
        tariffCode=intent.getStringExtra("kodetarif");
        dueDate=intent.getStringExtra("jatuhtempo");
        meterReading=intent.getStringExtra("standmeter");
        retribution=intent.getStringExtra("retribusi");
        isPriceDetail=intent.getStringExtra("isdetailharga");
        period1=intent.getStringExtra("periodeym1");
        billAmount1=intent.getStringExtra("hargatagihan1");
        period2=intent.getStringExtra("periodeym2");
        billAmount2=intent.getStringExtra("hargatagihan2");
        period3=intent.getStringExtra("periodeym3");
        billAmount3=intent.getStringExtra("hargatagihan3");
        period4=intent.getStringExtra("periodeym4");
        billAmount4=intent.getStringExtra("hargatagihan4");
        period5=intent.getStringExtra("periodeym5");
        billAmount5=intent.getStringExtra("hargatagihan5");
        period6=intent.getStringExtra("periodeym6");
        billAmount6=intent.getStringExtra("hargatagihan6");
        accountAddress=intent.getStringExtra("accalamat");
        pamCompanyName=intent.getStringExtra("namapam");
        usage=intent.getStringExtra("pemakaian");
        stampDuty=intent.getStringExtra("materai");
        payTagNonAir=intent.getStringExtra("paytagnonair");
        charge=intent.getStringExtra("beban");
        totalPrice=intent.getStringExtra("totalharga");
        tariffClass=intent.getStringExtra("golongan");
        pamAdminFee=intent.getStringExtra("adminpdam");
        maintenanceFee=intent.getStringExtra("pemeliharaan");

        // pamName mirrors pamCompanyName but is not forwarded; "namapam" is sent from
        // pamCompanyName.
        pamName = pamCompanyName;
        Log.d("PRINTCASE1","Konfirm "+meterReading);

        accountNumberView.setText(accountNumber1);
        // The total is shown as received, with no formatting: a value of "150000" appears as "Rp.
        // 150000", and a missing extra appears as "Rp. null".
        priceView.setText("Rp. " +inquiryTotalPayment);
        // Tints the button background with a MULTIPLY color filter; the drawable may be shared, so
        // the tint can show on other views using it.
        payButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        // Disabled until onCheckboxClicked runs for one of the two print boxes.
        payButton.setEnabled(false);
        payButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Read at tap time, not at creation, so edits to the PIN field up to the tap are
                // used.
                enteredPin = pinInput.getText().toString();
                // Guards against the case where a box was unchecked after pay was enabled; with
                // neither ticked, only a toast is shown.
                if (printYesCheckBox.isChecked() || printNoCheckBox.isChecked()) {
                    checkPinAndPrint(pinCode, enteredPin);
                } else {
                    Toast.makeText(konfirmasiBayarTagihanPgn.this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Listens for adapter on/off changes while this screen exists; any registration failure is
        // only printed, and the screen keeps working without the receiver.
        try{
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothStateReceiver,filter);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Validates the PIN, then routes on the print choice. Printing first requires a Bluetooth
     * adapter that is present and switched on, and each failure returns after a toast, so the user
     * taps pay again. No print skips Bluetooth entirely. Both paths launch prosesBayarPgn with the
     * full set of extras and finish this activity.
     */
    private void checkPinAndPrint(String pincode, String enteredPin) {
        // Debug log of the PGN values wrapped in XML-like tags, written before the PIN check, so
        // it appears even for a wrong PIN.
        Log.d("PAYPGN"," Konfirm <periode>"+pgnPeriod+"</periode><volumepakaipgn>"+pgnUsageVolume+"</volumepakaipgn><ajreff>"+pgnReference+"</ajreff>" +
                "<jmltagihan>"+pgnBillAmount+"</jmltagihan><biayaadminpgn>"+pgnAdminFee+"</biayaadminpgn><totalbayarpgn>"+pgnTotalPayment+"</totalbayarpgn>" +
                "<isdetailharga>"+isPriceDetail+"</isdetailharga>");
        // pincode must be non-null because equals is called on it; the match is exact and
        // case-sensitive, so "1234" differs from "1234 ".
        if(pincode.equals(enteredPin)){
            if(printYesCheckBox.isChecked()) {
                // getDefaultAdapter returns null on hardware with no Bluetooth, and the print path
                // stops there without falling back to no-print.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    Toast.makeText(this, "Device anda tidak support Bluetooth", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Payment is not forwarded while Bluetooth is off: the system dialog is shown and
                // the method returns, so the user must tap pay again once it is on.
                if (!bluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    Toast.makeText(this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    startActivityForResult(enableBtIntent, 1000);
                    return;
                }
                // Extras mirror the keys read in onCreate, plus "print"; the receiving activity
                // reads them by these exact names.
                Intent intent = new Intent(this, prosesBayarPgn.class);
                // "1" marks a printed receipt; the no-print branch sends "a" instead.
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
                intent.putExtra("ref1", referenceNumber1);
                intent.putExtra("ref2", referenceNumber2);
                intent.putExtra("ref3", referenceNumber3);
                intent.putExtra("productcode", productCode);
                intent.putExtra("accnumber1", accountNumber1);
                intent.putExtra("accnumber2", accountNumber2);
                intent.putExtra("accnumber3", accountNumber3);
                intent.putExtra("contactnumber", contactNumber);
                intent.putExtra("inquiry_tanggal_tagihan", billDate);
                intent.putExtra("display_product", displayProduct);
                intent.putExtra("inquiry_nama_toko", merchantName);
                intent.putExtra("inquiry_alamat_toko", merchantAddress);
                intent.putExtra("pin", pincode);
                intent.putExtra("inquiry_nominal", inquiryNominal);
                intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                intent.putExtra("inquiry_total_bayar", inquiryTotalPayment);
                intent.putExtra("provider_name", providerName);
                intent.putExtra("noresi", receiptNumber);
                intent.putExtra("pinalty", penalty);
                intent.putExtra("nomorsambungan", connectionNumber);
                intent.putExtra("biller", biller);
                intent.putExtra("ispinalty", isPenalty);
                intent.putExtra("issurabaya", isSurabaya);
                intent.putExtra("kodetarif", tariffCode);
                intent.putExtra("jatuhtempo", dueDate);
                intent.putExtra("standmeter", meterReading);
                intent.putExtra("retribusi", retribution);
                intent.putExtra("isdetailharga", isPriceDetail);
                intent.putExtra("periodeym1", period1);
                intent.putExtra("hargatagihan1", billAmount1);
                intent.putExtra("periodeym2", period2);
                intent.putExtra("hargatagihan2", billAmount2);
                intent.putExtra("periodeym3", period3);
                intent.putExtra("hargatagihan3", billAmount3);
                intent.putExtra("periodeym4", period4);
                intent.putExtra("hargatagihan4", billAmount4);
                intent.putExtra("periodeym5", period5);
                intent.putExtra("hargatagihan5", billAmount5);
                intent.putExtra("periodeym6", period6);
                intent.putExtra("hargatagihan6", billAmount6);
                intent.putExtra("accalamat", accountAddress);
                intent.putExtra("namapam", pamCompanyName);
                intent.putExtra("pemakaian", usage);
                intent.putExtra("paytagnonair", payTagNonAir);
                intent.putExtra("materai", stampDuty);
                intent.putExtra("beban", charge);
                intent.putExtra("totalharga", totalPrice);
                intent.putExtra("golongan", tariffClass);
                intent.putExtra("adminpdam", pamAdminFee);
                intent.putExtra("pemeliharaan", maintenanceFee);
                intent.putExtra("periodepgn", pgnPeriod);
                intent.putExtra("volumepakaipgn", pgnUsageVolume);
                intent.putExtra("ajreff", pgnReference);
                intent.putExtra("jmltagihan", pgnBillAmount);
                intent.putExtra("biayaadminpgn", pgnAdminFee);
                intent.putExtra("totalbayarpgn", pgnTotalPayment);
                intent.putExtra("isdetailharga", isPriceDetail);
                // finish runs right after the launch, so back from the next screen does not return
                // to this confirmation.
                startActivityForResult(intent, 100);
                finish();
            } else if(printNoCheckBox.isChecked()){
                Intent intent = new Intent(this, prosesBayarPgn.class);
                // "a" marks the no-print path for prosesBayarPgn.
                intent.putExtra("print","a");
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
                intent.putExtra("ref1", referenceNumber1);
                intent.putExtra("ref2", referenceNumber2);
                intent.putExtra("ref3", referenceNumber3);
                intent.putExtra("productcode", productCode);
                intent.putExtra("accnumber1", accountNumber1);
                intent.putExtra("accnumber2", accountNumber2);
                intent.putExtra("accnumber3", accountNumber3);
                intent.putExtra("contactnumber", contactNumber);
                intent.putExtra("inquiry_tanggal_tagihan", billDate);
                intent.putExtra("display_product", displayProduct);
                intent.putExtra("inquiry_nama_toko", merchantName);
                intent.putExtra("inquiry_alamat_toko", merchantAddress);
                intent.putExtra("pin", pincode);
                intent.putExtra("inquiry_nominal", inquiryNominal);
                intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                intent.putExtra("inquiry_total_bayar", inquiryTotalPayment);
                intent.putExtra("provider_name", providerName);
                intent.putExtra("noresi", receiptNumber);
                intent.putExtra("pinalty", penalty);
                intent.putExtra("nomorsambungan", connectionNumber);
                intent.putExtra("biller", biller);
                intent.putExtra("ispinalty", isPenalty);
                intent.putExtra("issurabaya", isSurabaya);
                intent.putExtra("kodetarif", tariffCode);
                intent.putExtra("jatuhtempo", dueDate);
                intent.putExtra("standmeter", meterReading);
                intent.putExtra("retribusi", retribution);
                intent.putExtra("isdetailharga", isPriceDetail);
                intent.putExtra("periodeym1", period1);
                intent.putExtra("hargatagihan1", billAmount1);
                intent.putExtra("periodeym2", period2);
                intent.putExtra("hargatagihan2", billAmount2);
                intent.putExtra("periodeym3", period3);
                intent.putExtra("hargatagihan3", billAmount3);
                intent.putExtra("periodeym4", period4);
                intent.putExtra("hargatagihan4", billAmount4);
                intent.putExtra("periodeym5", period5);
                intent.putExtra("hargatagihan5", billAmount5);
                intent.putExtra("periodeym6", period6);
                intent.putExtra("hargatagihan6", billAmount6);
                intent.putExtra("accalamat", accountAddress);
                intent.putExtra("namapam", pamCompanyName);
                intent.putExtra("pemakaian", usage);
                intent.putExtra("paytagnonair", payTagNonAir);
                intent.putExtra("materai", stampDuty);
                intent.putExtra("beban", charge);
                intent.putExtra("totalharga", totalPrice);
                intent.putExtra("golongan", tariffClass);
                intent.putExtra("adminpdam", pamAdminFee);
                intent.putExtra("pemeliharaan", maintenanceFee);
                intent.putExtra("periodepgn", pgnPeriod);
                intent.putExtra("volumepakaipgn", pgnUsageVolume);
                intent.putExtra("ajreff", pgnReference);
                intent.putExtra("jmltagihan", pgnBillAmount);
                intent.putExtra("biayaadminpgn", pgnAdminFee);
                intent.putExtra("totalbayarpgn", pgnTotalPayment);
                intent.putExtra("isdetailharga", isPriceDetail);
                startActivityForResult(intent, 100);
                finish();
            } else {
                Toast.makeText(this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
            }
        } else {
            // A wrong PIN leaves the entered text and the print choice in place, so the user can
            // retry directly.
            Toast.makeText(this, "PIN Salah, Coba lagi", Toast.LENGTH_SHORT).show();
        }
    }

}
