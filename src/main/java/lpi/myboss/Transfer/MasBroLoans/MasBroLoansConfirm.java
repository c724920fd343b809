/*
 * Confirms a loan transaction before handing it to MasBroLoansProses. onCreate reads store,
 * transaction and customer extras, rewrites a +62 phone number to a 0-prefixed form, and shows the
 * customer name and the amount formatted as rupiah. The user enters a PIN and picks one of two
 * exclusive receipt checkboxes; a matching PIN forwards everything with a "print" flag and
 * finishes this screen. The print choice first requires a Bluetooth adapter that is switched on;
 * otherwise it asks the system to enable Bluetooth and stays here. A receiver registered in
 * onCreate watches Bluetooth state and prompts again whenever it turns off.
 */
package lpi.myboss.Transfer.MasBroLoans;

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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import lpi.myboss.R;

public class MasBroLoansConfirm extends Activity{
	
	TextView tv_nohp,tv_hrg;
	EditText pin_entry;
	CheckBox cBya,cBtdk; 
	Button btn_confirm;
	TextView tv_pin;
	/**
	 * pinExpected comes from the "pin" extra, pinEntered is read at each click, and
	 * customerPhoneNewFormat is the 0-prefixed number computed in onCreate.
	 */
	String storeName,pinEntered,pinExpected,
			storeAddress,
		merchantId,transactionType,transactionStatus,transactionKey,amount,transactionFee,

		bountyFee,
 customerName,customerPhone,customerEmail,customerEktp,customerPhoneNewFormat;
	
	/**
	 * An exact string match on pinDB is required, so it must be non-null; a mismatch shows a toast
	 * and keeps the screen open.
	 */
	private void displayPin(String pinDB,String pinInput){
    	String msg = "";
	    	       if(pinDB.equals(pinInput)){
					   Intent a;
					   String pin_var;

					   if(cBya.isChecked()==true){

                           // getDefaultAdapter returns null on a device without Bluetooth, which
                           // blocks the print path entirely.
                           BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                           if (mBluetoothAdapter == null) {
                                   msg = "Device anda tidak support Bluetooth";
                                   Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                                   return;
                           }


                           // This class does not override onActivityResult, so after enabling
                           // Bluetooth the user must press confirm again to continue.
                           if (!mBluetoothAdapter.isEnabled()) {
                               Toast.makeText(this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                               // Bluetooth sedang tidak aktif, aktifkan
                               Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                               startActivityForResult(enableIntent, 1000);
                               return;
                           }


		    	    		// Flag "1" marks the print choice. After onCreate, customerPhoneNumber
		    	    		// and customerPhoneNumber_new carry the same value, because
		    	    		// customerPhone is overwritten with the new format when +62 is found.
		    	    		a = new Intent(this, MasBroLoansProses.class);
		 					pin_var="1";
		    	    	    a.putExtra("print",pin_var);
                            a.putExtra("nama_toko", storeName);
                            a.putExtra("alamat_toko", storeAddress);
                            a.putExtra("merchantId", merchantId);

                            a.putExtra("transactionType", transactionType);
                            a.putExtra("transactionStatus", transactionStatus);
                            a.putExtra("masbroTransactionKey", transactionKey);
                            a.putExtra("amount", amount);
                            a.putExtra("transactionFee", transactionFee);
                            a.putExtra("bountyFee", bountyFee);
                            a.putExtra("customerFullname", customerName);
                            a.putExtra("customerPhoneNumber", customerPhone);
                            a.putExtra("customerPhoneNumber_new", customerPhoneNewFormat);

                            a.putExtra("customerEmail", customerEmail);
                            a.putExtra("customerEktpNumber", customerEktp);


					   }
					   else if(cBtdk.isChecked()==true){
		    	    		a = new Intent(this, MasBroLoansProses.class);
		    	    		pin_var="a";
		    	    	    a.putExtra("print",pin_var);
                            a.putExtra("nama_toko", storeName);
                            a.putExtra("alamat_toko", storeAddress);
                            a.putExtra("merchantId", merchantId);

                            a.putExtra("transactionType", transactionType);
                            a.putExtra("transactionStatus", transactionStatus);
                            a.putExtra("masbroTransactionKey", transactionKey);
                            a.putExtra("amount", amount);
                            a.putExtra("transactionFee", transactionFee);
                            a.putExtra("bountyFee", bountyFee);
                            a.putExtra("customerFullname", customerName);
                            a.putExtra("customerPhoneNumber", customerPhone);
                            a.putExtra("customerPhoneNumber_new", customerPhoneNewFormat);

                            a.putExtra("customerEmail", customerEmail);
                            a.putExtra("customerEktpNumber", customerEktp);
					   }
					   else{
						   msg = "Silakan Pilih Print Struk atau Tidak";
						   Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
						   return;
					   }

					   // finish() right after the launch drops this screen from the back stack.
					   startActivityForResult(a, 100);
					   finish();
	    	       }else{
	    	    	    msg = "PIN Salah, Coba lagi";
	    	    	    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	    	       }
	}
    
    /**
     * Ticking one box unticks the other and enables the button; clicking a ticked box clears it,
     * leaving neither ticked.
     */
    public void onCheckboxClicked(View view) {
        //CHECKBOX MAS BRO
	    switch(view.getId()) {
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
    
    /**
     * Only STATE_ON and STATE_OFF are handled; intermediate states and a missing EXTRA_STATE,
     * which defaults to ERROR, fall through with no action.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //enable/disable bluetooth

            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch(state){
                    case BluetoothAdapter.STATE_ON:
                        Toast.makeText(MasBroLoansConfirm.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Toast.makeText(MasBroLoansConfirm.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableIntent, 1000);
                        break;
                }

            }

        }
    };
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);


        setContentView(R.layout.masbro_konfirmasi);
		tv_nohp = (TextView)findViewById(R.id.nohp);
    	tv_hrg = (TextView)findViewById(R.id.hrg);
		pin_entry = (EditText)findViewById(R.id.pin);
		cBya = (CheckBox) findViewById(R.id.cBya);
		cBtdk = (CheckBox) findViewById(R.id.cBtdk);
    	btn_confirm = (Button)findViewById(R.id.button2);
		tv_pin = (TextView)findViewById(R.id.textView12);
    	
    	storeName=getIntent().getStringExtra("nama_toko");
        storeAddress=getIntent().getStringExtra("alamat_toko");
        merchantId=getIntent().getStringExtra("merchantId");

        pinExpected=getIntent().getStringExtra("pin");

        transactionType=getIntent().getStringExtra("transactionType");
        transactionStatus=getIntent().getStringExtra("transactionStatus");
        transactionKey=getIntent().getStringExtra("masbroTransactionKey");
        amount=getIntent().getStringExtra("amount");
        transactionFee=getIntent().getStringExtra("transactionFee");
        bountyFee=getIntent().getStringExtra("bountyFee");
        customerName=getIntent().getStringExtra("customerFullname");
        customerPhone=getIntent().getStringExtra("customerPhoneNumber");
        customerEmail=getIntent().getStringExtra("customerEmail");
        customerEktp=getIntent().getStringExtra("customerEktpNumber");

        // a leading +62 is replaced by 0
        if(customerPhone.contains("+62")) {
            String newCustomerPhone = customerPhone.substring(3);
            customerPhoneNewFormat = "0" + newCustomerPhone;
            customerPhone = customerPhoneNewFormat;
        }
        else {
            customerPhoneNewFormat = customerPhone;
        }


        Log.d("MB_TRACE", "test 3 confirm  " +
                "/ntransactionType "+ transactionType +
                " /ntransactionStatus "+ transactionStatus +
                " /nmasbroTransactionKey "+ transactionKey +
                " /namount "+  amount +
                " /ntransactionFee " + transactionFee +
                " /nbountyFee "+   bountyFee);


        // amount must be a numeric string; a missing or non-numeric value throws here and onCreate
        // fails.
        double compound = Double.parseDouble(amount);

        // A US-locale number format groups thousands with commas and keeps up to three fraction
        // digits, so "1500000" shows as "Rp. 1,500,000" and "1500.5" as "Rp. 1,500.5".
        DecimalFormat formater = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);


        String msg = "Rp. "+formater.format(compound);

    	// tv_nohp displays the customer name, not a phone number.
    	tv_nohp.setText(customerName);
    	tv_hrg.setText(msg);


		btn_confirm.getBackground().setColorFilter(0xffdb09aa, PorterDuff.Mode.MULTIPLY);
		btn_confirm.setOnClickListener(
		        new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//ALUR MBKM
						pinEntered = pin_entry.getText().toString();
						// Checked before displayPin so a PIN is never compared without a receipt
						// choice.
						if(cBya.isChecked()==true || cBtdk.isChecked()==true){
							displayPin(pinExpected,pinEntered);
						}
						else{
							String msg = "Silakan Pilih Print Struk atau Tidak";
		    			   	Toast.makeText(MasBroLoansConfirm.this, msg, Toast.LENGTH_SHORT).show();
						}
					}
		        }
		);

        // Registration sits in a try block so a failure is printed and the screen still works
        // without the state toasts.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            this.registerReceiver(bluetoothStateReceiver, filter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
		
    }
    
	
}
