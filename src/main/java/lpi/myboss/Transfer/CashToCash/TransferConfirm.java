/*
 * Shows the recipient phone number and amount of a cash-to-cash transfer, asks for a PIN and
 * whether to print a receipt, and forwards the transfer details to TransferProses. onCreate copies
 * the details from the launching Intent into fields and binds the views. The save button handler
 * reads the expected PIN from pin_txt1 and the typed PIN from pin_txt and passes both to
 * TransferYa. TransferYa checks the PIN and the receipt choice, then starts TransferProses with
 * the same extras plus a print flag.
 */
package lpi.myboss.Transfer.CashToCash;

import android.app.Activity;
import android.content.Intent;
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

public class TransferConfirm extends Activity {
	/**
	 * Receipt choice: chk_ya starts checked, and onCheckboxClicked clears the other box whenever
	 * one is tapped, so at most one stays checked.
	 */
	CheckBox chk_ya, chk_tdk;
	String pin, tmp_phone, NoTelp, Value, NamaPemilikToko, AlamatToko,
			AccountNumber1, phonePengirim, custname, emailPengirim,
			custnamePenerima, emailPenerima;
	TextView txt_no, txt_hrg, pin_txt1;
	EditText pin_txt;
	Button btn_simpan;

	/**
	 * Starts TransferProses only when both PIN strings are exactly equal and a receipt box is
	 * ticked, so "1234" and "1234 " do not match. The print extra is "1" for chk_ya and "a" for
	 * chk_tdk, and only "1" later opens the receipt screen. A mismatch or a missing choice shows a
	 * toast and leaves this screen open for another try.
	 */
	private void TransferYa(String pin_txt1, String pin_txt) {
		if (pin_txt1.equals(pin_txt)) {
			Intent i;
			if (chk_ya.isChecked()) {
				i = new Intent(TransferConfirm.this, TransferProses.class);
				i.putExtra("print", "1");
			} else {
				if (chk_tdk.isChecked()) {
					i = new Intent(TransferConfirm.this, TransferProses.class);
					i.putExtra("print", "a");
				} else {
					Toast toast = Toast.makeText(TransferConfirm.this,
							"Silakan Pilih Print Struk atau Tidak",
							Toast.LENGTH_SHORT);
					toast.show();
					return;
				}

			}
			i.putExtra("nama_toko", NamaPemilikToko);
			i.putExtra("alamat_toko", AlamatToko);
			i.putExtra("merchantId", AccountNumber1);
			i.putExtra("merchantPin", pin_txt);// PIN
			i.putExtra("namaPengirim", custname);
			i.putExtra("emailPengirim", emailPengirim);
			i.putExtra("noHpPengirim", phonePengirim);
			i.putExtra("nominal", Value);
			i.putExtra("namaPenerima", custnamePenerima);
			i.putExtra("noHpPenerima", NoTelp);
			i.putExtra("emailPenerima", emailPenerima);
			startActivityForResult(i, 100);
			// This screen closes as soon as TransferProses is started.
			finish();
		} else {
			Toast toast = Toast.makeText(TransferConfirm.this,
					"PIN Salah, Coba lagi", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public void onCheckboxClicked(View view) {
		// Clicking one option always clears the other one
		switch (view.getId()) {
		// Tapping a box that is already checked unchecks it, so both boxes can end up clear while
		// the button stays enabled. The click handler and TransferYa both catch that case.
		case R.id.cBya:
			chk_tdk.setChecked(false);
			btn_simpan.setEnabled(true);
			break;
		case R.id.cBtdk:
			chk_ya.setChecked(false);
			btn_simpan.setEnabled(true);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FirebaseAnalytics.getInstance(this);

		setContentView(R.layout.transfer_konfirmasi);
		txt_no = (TextView) findViewById(R.id.nohp);
		txt_hrg = (TextView) findViewById(R.id.hrg);
		pin_txt = (EditText) findViewById(R.id.pin);
		chk_ya = (CheckBox) findViewById(R.id.cBya);
		chk_tdk = (CheckBox) findViewById(R.id.cBtdk);
		btn_simpan = (Button) findViewById(R.id.button2);
		pin_txt1 = (TextView) findViewById(R.id.textView12);
		// Printing is the default, so the save button works without touching either box.
		chk_ya.setChecked(true);

		NoTelp = getIntent().getStringExtra("noHpPenerima");
		Value = getIntent().getStringExtra("nominal");

		NamaPemilikToko = getIntent().getStringExtra("nama_toko");
		AlamatToko = getIntent().getStringExtra("alamat_toko");
		AccountNumber1 = getIntent().getStringExtra("merchantId");
		phonePengirim = getIntent().getStringExtra("noHpPengirim");
		custname = getIntent().getStringExtra("namaPengirim");
		emailPengirim = getIntent().getStringExtra("emailPengirim");
		custnamePenerima = getIntent().getStringExtra("namaPenerima");
		emailPenerima = getIntent().getStringExtra("emailPenerima");
		// The expected PIN comes from the launching Intent and is kept in this TextView. The click
		// handler reads it back from here.
		pin_txt1.setText(getIntent().getStringExtra("pin"));
		txt_no.setText(NoTelp);
		txt_hrg.setText(Value);
		// Packs alpha, red, green and blue bytes into one ARGB int, and the top byte 255 makes it
		// opaque. MULTIPLY then tints the button's existing background with this colour.
		final int red = (255 << 24) | (219 << 16) | (9 << 8) | 170;
		btn_simpan.getBackground().setColorFilter(red, PorterDuff.Mode.MULTIPLY);
		btn_simpan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pin = pin_txt1.getText().toString();
				tmp_phone = pin_txt.getText().toString();

				// Repeats the receipt check that TransferYa also makes, so the same toast appears
				// whichever path finds no choice.
				if (chk_ya.isChecked() || chk_tdk.isChecked()) {

					TransferYa(pin, tmp_phone);
				} else {
					Toast toast = Toast.makeText(TransferConfirm.this,
							"Silakan Pilih Print Struk atau Tidak",
							Toast.LENGTH_SHORT);
					toast.show();

				}

			}
		});

	}
}
