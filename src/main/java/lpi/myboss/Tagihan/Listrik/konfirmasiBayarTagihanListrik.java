/*
 * Runs the confirmation step of an electricity-bill payment. It reads the inquiry details from the
 * launching intent, shows the account number and total, and asks for a PIN and a print-receipt
 * choice. Ticking either checkbox enables the confirm button. Pressing it compares the typed PIN
 * with the one passed in; on a match it forwards every received extra plus a print flag to
 * prosesBayarListrik and closes itself. Printing first requires Bluetooth to exist and be on, and
 * a registered receiver reacts when Bluetooth is switched off or on while the screen is open.
 */
package lpi.myboss.Tagihan.Listrik;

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

public class konfirmasiBayarTagihanListrik extends Activity{

	/**
	 * Copied from the launching intent's extras in onCreate and passed on unchanged, under the
	 * same keys, to prosesBayarListrik by either branch of confirmPayment.
	 */
	String tracecode,transactionstatus, transactiontime,inquirycode,inquiryexpired,nominal,adminfee,adminfeeori,
	accname,billingperiod,ref1,ref2,ref3,productcode,accnumber1,accnumber2,accnumber3, contactnumber,inquiry_tanggal_tagihan, 
	inquiry_nama_toko, inquiry_alamat_toko, inquiry_nominal, inquiry_adminfee, inquiry_total_bayar, provider_name;
	
	//expected PIN and the PIN typed by the customer
	String pin,pincustomer;
	TextView no_hp,prc,pincus;
	CheckBox printYa,printTdk;
	EditText ed_pin;
	Button bt_confirm;

	//konsumsi listrik
	String powerConsumingCategory = "-";
	/**
	 * Both keep "-" only when reading the extras throws; they are forwarded under upper-case keys.
	 */
	String subscriberSegmentation = "-";
	
	//pinalti
	String isPinalty = "NULL";
	/**
	 * Penalty flag and amount, read from the lower-case extras "ispinalty" and "pinalty" and
	 * forwarded under those keys.
	 */
	String pinalty = "NULL";
	

	//check box clickId
	public void onCheckboxClicked(View view) {
		// Set as the onClick of both checkboxes in the layout; unticking the other box makes them
		// act like a pair where at most one is ticked.
		int id = view.getId();
		switch (id) {
			case R.id.cBya:
				printTdk.setChecked(false);
				break;

			case R.id.cBtdk:
				printYa.setChecked(false);
				break;

			// Any other view returns here, so the confirm button stays as it was.
			default:
				return;
		}
		// Runs for either box, even when the click unticked it; both can then be clear with the
		// button enabled, which is why the click handler checks the boxes again.
		bt_confirm.setEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FirebaseAnalytics.getInstance(this);

		setContentView(R.layout.tagihan_pln_konfirmasi);

		no_hp=(TextView) findViewById(R.id.nohp);
		prc=(TextView) findViewById(R.id.hrg);

		ed_pin = (EditText) findViewById(R.id.pin);

		printYa = (CheckBox) findViewById(R.id.cBya);
		printTdk = (CheckBox) findViewById(R.id.cBtdk);

		bt_confirm=(Button) findViewById(R.id.button2);
		pincus = (TextView)findViewById(R.id.textView12);

		// Each value is read once here, so they reflect the intent at creation.
		tracecode =getIntent().getStringExtra("tracecode");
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

		//receive information from prev activity
		inquiry_tanggal_tagihan = getIntent().getStringExtra("inquiry_tanggal_tagihan");
		inquiry_nama_toko = getIntent().getStringExtra("inquiry_nama_toko");
		inquiry_alamat_toko = getIntent().getStringExtra("inquiry_alamat_toko");


		pin = getIntent().getStringExtra("pin");
		inquiry_nominal = getIntent().getStringExtra("inquiry_nominal");
		inquiry_adminfee = getIntent().getStringExtra("inquiry_adminfee");
		inquiry_total_bayar = getIntent().getStringExtra("inquiry_total_bayar");
		provider_name = getIntent().getStringExtra("provider_name");

		// If reading throws, the penalty falls back to "NULL" and "0", which differ from the field
		// defaults.
		try {
			isPinalty = getIntent().getStringExtra("ispinalty");
			pinalty = getIntent().getStringExtra("pinalty");

			Log.d("HPLN_PASCA", "CONFIRM "+isPinalty+" "+pinalty);
		}catch (Exception e){
			isPinalty = "NULL";
			pinalty = "0";
		}

		try {
			powerConsumingCategory = getIntent().getStringExtra("POWERCONSUMINGCATEGORY");
			subscriberSegmentation = getIntent().getStringExtra("SUBSCRIBERSEGMENTATION");
		}catch (Exception e){
			powerConsumingCategory = "-";
			subscriberSegmentation = "-";
		}

		// Only accnumber1 and the total are shown; the other values are just carried through.
		no_hp.setText(accnumber1);
		prc.setText("Rp. "+inquiry_total_bayar);

		// Tints the button background with the fixed ARGB value using MULTIPLY. It then stays
		// disabled until a checkbox click enables it.
		bt_confirm.getBackground().setColorFilter(0xFFDB09AA,PorterDuff.Mode.MULTIPLY);
		bt_confirm.setEnabled(false);
		bt_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing expected PIN becomes empty so equals in confirmPayment never sees
				// null; then only an empty entry matches.
				if (pin == null) {
					pin = "";
				}
				pincustomer = ed_pin.getText().toString();

				// Payment proceeds only with a print choice made, covering the case where both
				// boxes were unticked after the button was enabled.
				if (printYa.isChecked() || printTdk.isChecked()) {
					confirmPayment(pin, pincustomer);
				}else{
					Toast.makeText(konfirmasiBayarTagihanListrik.this,
						"Silakan Pilih Print Struk atau Tidak",Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Registers for Bluetooth on/off changes so the user is prompted again if Bluetooth is
		// turned off while this screen is showing.
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			registerReceiver(bluetoothStateReceiver, filter);
		}catch (Exception e){
			e.printStackTrace();

		}
	}


	private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
				// ERROR is the fallback when the state extra is missing; it, like the TURNING
				// states, matches no case and is ignored.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (state) {
					case BluetoothAdapter.STATE_OFF:

						//automatically shows dialog asking to turn bluetooth on.
						//without this you would have to go through system settings
						Toast.makeText(konfirmasiBayarTagihanListrik.this, "Silahkan aktifkan Bluetooth terlebih dahulu",Toast.LENGTH_SHORT).show();
						Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBluetooth, 1000);

						break;
					case BluetoothAdapter.STATE_ON:

						Toast.makeText(konfirmasiBayarTagihanListrik.this, "Bluetooth aktif",Toast.LENGTH_SHORT).show();

						break;
				}
			}
		}
	};

	/**
	 * Compares the PIN exactly, case and length included: "1234" matches only "1234". A match
	 * branches on the print choice, and a mismatch only shows a toast so the user can retry.
	 */
	private void confirmPayment(String expectedPin, String enteredPin) {

		if (expectedPin.equals(enteredPin)) {

			Intent intent;

			if (printYa.isChecked()) {

				// getDefaultAdapter returns null on devices without Bluetooth, which ends the
				// attempt here.
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

				if (mBluetoothAdapter == null) {
					//there's no bluetooth device  Toast msg here

					Toast.makeText(this,"Device anda tidak support Bluetooth",Toast.LENGTH_SHORT).show();
					return;
				}

				// With Bluetooth off, the system enable dialog is shown and the method returns;
				// the user must press confirm again once it is on.
				if (!mBluetoothAdapter.isEnabled()) {


					Toast.makeText(this,"Silahkan aktifkan Bluetooth terlebih dahulu",Toast.LENGTH_SHORT).show();


					Intent mbluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(mbluetooth, 1000);

					return;

				}

				Log.d("HPLN_PASCA", "CONFIRM TO PROSES "+isPinalty+" "+pinalty);

				// Both branches build the same intent and differ only in the "print" extra, "1"
				// here and "a" below.
				intent = new Intent(this, prosesBayarListrik.class);
				intent.putExtra("print","1");
				intent.putExtra("tracecode",tracecode);
				intent.putExtra("transactionstatus",transactionstatus);
				intent.putExtra("transactiontime",transactiontime);
				intent.putExtra("inquirycode",inquirycode);
				intent.putExtra("inquiryexpired",inquiryexpired);
				intent.putExtra("nominal",nominal);
				intent.putExtra("adminfee",adminfee);
				intent.putExtra("adminfeeori",adminfeeori);
				intent.putExtra("accname",accname);
				intent.putExtra("billingperiod",billingperiod);
				intent.putExtra("ref1",ref1);
				intent.putExtra("ref2",ref2);
				intent.putExtra("ref3",ref3);
				intent.putExtra("productcode",productcode);
				intent.putExtra("accnumber1",accnumber1);
				intent.putExtra("accnumber2",accnumber2);
				intent.putExtra("accnumber3",accnumber3);
				intent.putExtra("contactnumber",contactnumber);

				//send information to next
				intent.putExtra("inquiry_tanggal_tagihan", inquiry_tanggal_tagihan);
				intent.putExtra("inquiry_nama_toko", inquiry_nama_toko);
				intent.putExtra("inquiry_alamat_toko", inquiry_alamat_toko);
				// The expected PIN is forwarded, not the typed one, though the two are equal at
				// this point.
				intent.putExtra("pin", expectedPin);
				intent.putExtra("inquiry_nominal", inquiry_nominal);
				intent.putExtra("inquiry_adminfee", inquiry_adminfee);
				intent.putExtra("inquiry_total_bayar", inquiry_total_bayar);
				intent.putExtra("provider_name", provider_name);

				intent.putExtra("POWERCONSUMINGCATEGORY",powerConsumingCategory);
				intent.putExtra("SUBSCRIBERSEGMENTATION",subscriberSegmentation);

				//penalty
				intent.putExtra("pinalty",pinalty);
				intent.putExtra("ispinalty",isPinalty);


				// finish right after the start removes this screen, so going back from the
				// processing screen skips PIN entry.
				startActivityForResult(intent,100);
				finish();


			} else if (printTdk.isChecked()) {

				Log.d("HPLN_PASCA", "CONFIRM TO PROSES "+isPinalty+" "+pinalty);

				intent = new Intent(this, prosesBayarListrik.class);
				// No Bluetooth check on this branch, since no receipt is printed.
				intent.putExtra("print","a");
				intent.putExtra("tracecode",tracecode);
				intent.putExtra("transactionstatus",transactionstatus);
				intent.putExtra("transactiontime",transactiontime);
				intent.putExtra("inquirycode",inquirycode);
				intent.putExtra("inquiryexpired",inquiryexpired);
				intent.putExtra("nominal",nominal);
				intent.putExtra("adminfee",adminfee);
				intent.putExtra("adminfeeori",adminfeeori);
				intent.putExtra("accname",accname);
				intent.putExtra("billingperiod",billingperiod);
				intent.putExtra("ref1",ref1);
				intent.putExtra("ref2",ref2);
				intent.putExtra("ref3",ref3);
				intent.putExtra("productcode",productcode);
				intent.putExtra("accnumber1",accnumber1);
				intent.putExtra("accnumber2",accnumber2);
				intent.putExtra("accnumber3",accnumber3);
				intent.putExtra("contactnumber",contactnumber);

				//send information to next
				intent.putExtra("inquiry_tanggal_tagihan", inquiry_tanggal_tagihan);
				intent.putExtra("inquiry_nama_toko", inquiry_nama_toko);
				intent.putExtra("inquiry_alamat_toko", inquiry_alamat_toko);
				intent.putExtra("pin", expectedPin);
				intent.putExtra("inquiry_nominal", inquiry_nominal);
				intent.putExtra("inquiry_adminfee", inquiry_adminfee);
				intent.putExtra("inquiry_total_bayar", inquiry_total_bayar);
				intent.putExtra("provider_name", provider_name);

				intent.putExtra("POWERCONSUMINGCATEGORY",powerConsumingCategory);
				intent.putExtra("SUBSCRIBERSEGMENTATION",subscriberSegmentation);

				//penalty
				intent.putExtra("pinalty",pinalty);
				intent.putExtra("ispinalty",isPinalty);

				startActivityForResult(intent,100);
				finish();

			}else{
				Toast.makeText(this,"Silakan Pilih Print Struk atau Tidak",Toast.LENGTH_SHORT).show();
			}

		} else {
			// The PIN field is left as typed, so the user can edit it and press confirm again.
			Toast.makeText(this, "PIN Salah, Coba lagi", Toast.LENGTH_SHORT).show();
		}

	}

}
