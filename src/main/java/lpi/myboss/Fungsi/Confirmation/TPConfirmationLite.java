/*
 * Shows a transaction's info and detail text with the tp_confirmation_lite layout, asks whether to
 * print a receipt, and checks a four-character PIN against the one loaded through MerchantHelper.
 * The intent extras print_choice and saldo_choice decide whether the print question and the
 * payment method layout are shown. Confirm runs choosePaymentMethod, choosePrintOption,
 * validatePin and returnResult in turn; choosePaymentMethod checks saldo itself, so the returned
 * method is always "saldo". A failed step shows a toast and stops, and cancel closes the screen
 * without setting a result.
 */
package lpi.myboss.Fungsi.Confirmation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import lpi.myboss.MainActivity;
import lpi.myboss.R;

import app.util2.MerchantHelper;

public class TPConfirmationLite extends Activity {

    //GUI Component
    TextView infoText, detailText, infoFirstText, infoSecondText, pinErrorText, printPromptText;
    Button cancelButton, confirmButton;
    /**
     * Two pairs: saldo/point and print yes/no; clicking one box unchecks its partner through
     * onCheckboxClicked.
     */
    CheckBox saldoCheckBox, pointCheckBox, printYesCheckBox, printNoCheckBox;

    //Variable
    String paymentMethod, printOption, infoTransaksi, detailTransaksi, printChoice, saldoChoice, savedPin;
    EditText pinInput;

    //Layout
    RelativeLayout paymentMethodLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Firebase
        FirebaseAnalytics.getInstance(TPConfirmationLite.this);

        //Activity
        setContentView(R.layout.tp_confirmation_lite); // confirmation on tp mode activity

        //Init value
        printChoice = "yes";
        saldoChoice = "yes";

        //Catch some data from previous activity (which transaction that performed)
        try{
            // getStringExtra gives null for an absent key; the two checks below map null and the
            // text "null" to "yes", and the catch resets both choices to "yes", so later equals
            // calls never run on null.
            infoTransaksi = getIntent().getStringExtra("info_transaksi");
            detailTransaksi = getIntent().getStringExtra("detail_transaksi");
            printChoice = getIntent().getStringExtra("print_choice");
            saldoChoice = getIntent().getStringExtra("saldo_choice");
            if(printChoice ==null || printChoice.equals("null") || printChoice.equals(null)){
                printChoice = "yes";
            }
            if(saldoChoice ==null || saldoChoice.equals("null") || saldoChoice.equals(null)){
                saldoChoice = "yes";
            }
        } catch (Exception e){
            printChoice = "yes";
            saldoChoice = "yes";
        }

        //Init
        //GUI Init
        infoText = (TextView)findViewById(R.id.tv_info_transaksi);
        detailText = (TextView)findViewById(R.id.tv_detail_transaksi);
        infoFirstText = (TextView)findViewById(R.id.tv_info_transaksi_first);
        infoSecondText = (TextView)findViewById(R.id.tv_info_transaksi_second);
        pinErrorText = (TextView)findViewById(R.id.textViewPinSalah);
        printPromptText = (TextView)findViewById(R.id.textViewCetakStruk);

        //Layout Init
        paymentMethodLayout = (RelativeLayout)findViewById(R.id.v_metode_pembayaran) ;

        //Option Init
        saldoCheckBox = (CheckBox)findViewById(R.id.cBsaldo);
        pointCheckBox = (CheckBox)findViewById(R.id.cBpoint);
        printYesCheckBox = (CheckBox) findViewById(R.id.cBya);
        printNoCheckBox = (CheckBox) findViewById(R.id.cBtdk);
        pinInput = (EditText) findViewById(R.id.pin);

        //Button Init
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        // Hide the print options when printing is not offered
        if(printChoice.equals("yes")){
            Log.d("PRINTC", "YES");
        } else {
            // Anything but "yes" hides the print prompt and both boxes with "no" pre-checked,
            // which makes choosePrintOption produce "print_tidak".
            Log.d("PRINTC", "NO");
            printYesCheckBox.setChecked(false);
            printNoCheckBox.setChecked(true);
            printPromptText.setVisibility(View.GONE);
            printYesCheckBox.setVisibility(View.GONE);
            printNoCheckBox.setVisibility(View.GONE);
        }

        // Hide the payment method choice and use saldo when no choice is offered
        if (saldoChoice.equals("yes")) {
            Log.d("PRINTC", "YES");
        } else {
            // Anything but "yes" pre-checks saldo and hides the whole method layout.
            Log.d("PRINTC", "NO");
            saldoCheckBox.setChecked(true);
            paymentMethodLayout.setVisibility(View.GONE);
        }

        // Stays hidden until updatePinError sees four characters that differ from the stored PIN.
        pinErrorText.setVisibility(View.INVISIBLE);
        // Multiplies the confirm button background by colorPrimaryBersama to tint it.
        confirmButton.getBackground().setColorFilter(this.getResources().getColor(R.color.colorPrimaryBersama), android.graphics.PorterDuff.Mode.MULTIPLY);

        //Stored Pin
        savedPin = MerchantHelper.getDatabaseString(this, "pin");

        //Pin Text Changed Listener
        pinInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Takes the full field text after every edit; "12" keeps the label hidden, and
                // "4321" against a stored "1234" shows it.
                String typedPin = pinInput.getText().toString();
                updatePinError(typedPin);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //Show data at text view
        infoText.setText(infoTransaksi);
        detailText.setText(detailTransaksi);

        //confirm button on click listener
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the chain; each later step is called from inside the previous one only
                // when it succeeds.
                choosePaymentMethod();
            }
        });

        //cancel button on click listener
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No setResult call here, so the caller receives no extras from this screen.
                finish();
            }
        });
    }

    // Choose payment
    private void choosePaymentMethod(){
        // Force the choose payment method as Saldo
        saldoCheckBox.setChecked(true);
        // Saldo was just checked above, so this test passes and paymentMethod becomes "saldo"
        // whatever the user picked.
        if (saldoCheckBox.isChecked() == true) {
            paymentMethod = "saldo";
        } else if (pointCheckBox.isChecked() == true) {
            paymentMethod = "point";
        } else {
            Toast.makeText(this, "Silakan Pilih Metode Pembayaran", Toast.LENGTH_SHORT).show();
            return;
        }
        choosePrintOption();
    }

    // Choose print option
    private void choosePrintOption(){
        // Yes is tested before no; when neither is checked the chain ends at the toast and
        // printOption is left unchanged.
        if (printYesCheckBox.isChecked() == true) {
            printOption = "print_ya";
        } else if (printNoCheckBox.isChecked() == true) {
            printOption = "print_tidak";
        } else {
            Toast.makeText(this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
            return;
        }
        validatePin();
    }

    // Check pin and return result for transaction
    private void validatePin(){
        String toastMassage = "Lengkapi PIN Anda";
        String pinTyped = pinInput.getText().toString();
        // An empty field or any length but four shows "Lengkapi PIN Anda" and returns before
        // comparing.
        if (pinTyped.length() != 4) {
            // return toast massage
            Toast.makeText(this, toastMassage, Toast.LENGTH_SHORT).show();
            return;
        }

        // Compares against the PIN loaded in onCreate; on a mismatch the toast "Pin Anda Salah"
        // appears and the user can edit and confirm again.
        if(savedPin.equals(pinTyped)){
            // return
            returnResult();
        } else {
            // return Pin Anda Salah
            toastMassage = "Pin Anda Salah";
            Toast.makeText(this, toastMassage, Toast.LENGTH_SHORT).show();
        }

    }

    // Check pin when pin text changed
    private void updatePinError(String pinInput){

        // Shorter or longer input hides the label, so the error only shows for a full
        // four-character entry.
        if(pinInput.length()!=4) {
            pinErrorText.setVisibility(View.INVISIBLE);
            return;
        }

        if(!savedPin.equals(pinInput)){
            pinErrorText.setVisibility(View.VISIBLE);
        } else {
            pinErrorText.setVisibility(View.INVISIBLE);
        }

    }

    private void returnResult(){
        // Sets result code 190 with extras metode_transaksi and print ("print_ya" or
        // "print_tidak") and closes the screen.
        Intent intent = new Intent(TPConfirmationLite.this, MainActivity.class);
        intent.putExtra("metode_transaksi", paymentMethod);
        intent.putExtra("print", printOption);
        setResult(190, intent);
        finish();
    }

    // check box listener: unchecks the other box of the clicked pair
    public void onCheckboxClicked(final View view) {
        // Check which checkbox was clicked
        switch(view.getId()) {

            // Only the partner box is unchecked; unchecking the clicked box itself leaves the pair
            // empty, and confirm then stops with a toast.
            case R.id.cBya:
                printNoCheckBox.setChecked(false);
                break;

            case R.id.cBtdk:
                printYesCheckBox.setChecked(false);
                break;

            case R.id.cBsaldo:
                pointCheckBox.setChecked(false);
                break;

            case R.id.cBpoint:
                saldoCheckBox.setChecked(false);
                break;

        }
    }

}
