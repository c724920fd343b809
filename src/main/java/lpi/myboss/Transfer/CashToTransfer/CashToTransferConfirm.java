/*
 * Shows a cash-to-transfer confirmation screen with the account number, name and amount taken from
 * the launching Intent. The user types a PIN and ticks one of two receipt checkboxes, which are
 * kept mutually exclusive. On each button press the typed PIN is compared with the "pin" extra. On
 * a match, every transaction extra plus a "print" flag is forwarded to CashToTransferProses and
 * this screen finishes; otherwise a toast asks the user to try again.
 */
package lpi.myboss.Transfer.CashToTransfer;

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

import lpi.myboss.R;

public class CashToTransferConfirm extends Activity{
	
	TextView tv_norek,tv_nama,tv_nominal;
	EditText pin_entry;
	CheckBox cBya,cBtdk; 
	Button btn_confirm;
	TextView tv_pin;
	
	/**
	 * pin_behind holds the expected PIN from the "pin" extra and pin_front the text typed at the
	 * latest click; the remaining strings are copied from the launching Intent in onCreate and
	 * forwarded unchanged.
	 */
	String pin_behind,pin_front,
			nama_toko,alamat_toko,merchantId,kode_bank,norek,nominal,nama,typeTransactionId;
	
	/**
	 * The comparison is an exact, case-sensitive String.equals on pinDB, so the expected PIN must
	 * be non-null; a mismatch leaves the screen open for another try.
	 */
	private void displayPin(String pinDB,String pinInput){
    	String msg = "";
	    	       if(pinDB.equals(pinInput)){
	    	    	   Intent a;
	    	    	   String pin_var;
	    	    	   // cBya is checked first, so it wins if both boxes were somehow ticked: cBya
	    	    	   // gives flag "1", cBtdk alone gives "a".
	    	    	   if(cBya.isChecked()==true){
		    	    		a = new Intent(this, CashToTransferProses.class);
		 					pin_var="1";
	    	    	   }
	    	    	   else if(cBtdk.isChecked()==true){
		    	    		a = new Intent(this, CashToTransferProses.class);
		    	    		pin_var="a";
	    	    	   }
	    	    	   else{
	    	    		   msg = "Silakan Pilih Print Struk atau Tidak";
	    	    		   Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	    	    		   return;
	    	    	   }
	    	    	   a.putExtra("print",pin_var);
					   a.putExtra("nama_toko", nama_toko);
				       a.putExtra("alamat_toko", alamat_toko);
				       a.putExtra("merchantId", merchantId);
				       a.putExtra("kodeBank", kode_bank);
				       a.putExtra("noRek", norek);
				       a.putExtra("nominal", nominal);
				       a.putExtra("nama", nama);
				       a.putExtra("typeTransactionId", typeTransactionId);
					   // finish() follows at once, so this screen leaves the back stack and
					   // pressing back on the next screen does not return here.
					   startActivityForResult(a, 100);
					   finish();
	    	       }else{
	    	    	    msg = "PIN Salah, Coba lagi";
	    	    	    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	    	       }
	    }
	
	/**
	 * Ticking either box unticks the other, keeping at most one checked. Clicking an already
	 * ticked box clears it, leaving both unticked with the button still enabled; the click handler
	 * then shows the choose-receipt toast.
	 */
	public void onCheckboxClicked(View view) {

	    switch(view.getId()) {
	        // MANGGIL CHECKBOX
	        case R.id.cBya :
	        	cBtdk.setChecked(false);
	        	btn_confirm.setEnabled(true);
	            break;
	        case R.id.cBtdk :
	        	cBya.setChecked(false);
	        	btn_confirm.setEnabled(true);
	            break;
	    }
	}
	

    @Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_ct_konfirmasi);
		tv_norek = (TextView)findViewById(R.id.tv_norek);
		tv_nama = (TextView)findViewById(R.id.tv_nama);
    	tv_nominal = (TextView)findViewById(R.id.tv_nominal);
		pin_entry = (EditText)findViewById(R.id.pin);
    	btn_confirm = (Button)findViewById(R.id.button2);
		tv_pin = (TextView)findViewById(R.id.textView12);

		cBya = (CheckBox) findViewById(R.id.cBya);
		cBtdk = (CheckBox) findViewById(R.id.cBtdk);
		// Starts with cBya ticked so a receipt choice exists before the user touches either box.
		cBya.setChecked(true);
    	
    	nama_toko=getIntent().getStringExtra("nama_toko");
        alamat_toko=getIntent().getStringExtra("alamat_toko");
        merchantId=getIntent().getStringExtra("merchantId");
        kode_bank=getIntent().getStringExtra("kodeBank");
        norek=getIntent().getStringExtra("noRek");
        nominal=getIntent().getStringExtra("nominal");
        nama=getIntent().getStringExtra("nama");
		typeTransactionId=getIntent().getStringExtra("typeTransactionId");

    	final String pin_user=getIntent().getStringExtra("pin");
    	pin_behind = pin_user;
    	tv_norek.setText(norek);
    	tv_nama.setText(nama);
    	tv_nominal.setText(nominal);

		// Multiplies the button background by the given ARGB colour to tint it.
		btn_confirm.getBackground().setColorFilter(0xffdb09aa, PorterDuff.Mode.MULTIPLY);
		btn_confirm.setOnClickListener(
		        new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The PIN is read fresh on every click, so edits between attempts are
						// picked up.
						pin_front = pin_entry.getText().toString();
						if(cBya.isChecked()==true || cBtdk.isChecked()==true){
							displayPin(pin_behind,pin_front);
						}
						else{
							String msg = "Silakan Pilih Print Struk atau Tidak";
		    			   	Toast.makeText(CashToTransferConfirm.this, msg, Toast.LENGTH_SHORT).show();
						}
					}
		        }
		);
    }
}
