/*
 * Two checkboxes act as one choice: onCheckboxClicked, given a box's view, unchecks the other box,
 * and "yes" starts checked. The confirm button checks the print choice first, then the PIN. Only
 * when both pass does it forward every incoming extra to DompetProses, with the PIN removed and
 * the print flag added, and close this screen.
 */
package lpi.myboss.Dompet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lpi.myboss.R;

/**
 * Confirms a wallet transfer from SentTransferFragment: the typed PIN must equal the stored one
 * (extra "pin"), and the print choice (yes "1" / no "a") goes on to DompetProses with the transfer.
 */
public class DompetConfirm extends Activity {
    CheckBox printYes, printNo;
    EditText pinInput;

    /**
     * Tapping a checked box unchecks it, and this method then unchecks the other, leaving neither
     * checked. The button handler catches that case.
     */
    public void onCheckboxClicked(View view) {
        switch (view.getId()) {
            case R.id.cBya:
                printNo.setChecked(false);
                break;
            case R.id.cBtdk:
                printYes.setChecked(false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_konfirmasi);
        printYes = (CheckBox) findViewById(R.id.cBya);
        printNo = (CheckBox) findViewById(R.id.cBtdk);
        pinInput = (EditText) findViewById(R.id.pin);
        printYes.setChecked(true);
        ((TextView) findViewById(R.id.nohp)).setText(getIntent().getStringExtra("noHpPenerima"));
        ((TextView) findViewById(R.id.hrg)).setText(getIntent().getStringExtra("nominal"));
        ((Button) findViewById(R.id.button2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The print choice is checked before the PIN, so a wrong PIN is reported only once
                // a choice is made.
                if (!printYes.isChecked() && !printNo.isChecked()) {
                    Toast.makeText(DompetConfirm.this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
                } else if (!pinInput.getText().toString().equals(getIntent().getStringExtra("pin"))) {
                    Toast.makeText(DompetConfirm.this, "PIN Salah, Coba lagi", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(DompetConfirm.this, DompetProses.class);
                    // Copies all extras of the incoming intent, such as noHpPenerima and nominal,
                    // before pin is stripped so DompetProses does not receive it.
                    i.putExtras(getIntent());
                    i.removeExtra("pin");
                    i.putExtra("print", printYes.isChecked() ? "1" : "a");
                    startActivityForResult(i, 100);
                    finish();
                }
            }
        });
    }
}
