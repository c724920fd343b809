/*
 * Lets a merchant enter an amount and an optional description, then renders an encrypted payment
 * QR code for them and offers two ways to print. onCreateView reads merchant data, shows the
 * balance, loads settings and wires three buttons. The QR button first stamps an expiry five
 * minutes ahead into timeDateOut, then calls one of the two generate methods. Those methods draw
 * the QR and also store a non-expiring encrypted token, which the print-QR button forwards.
 * Contact-pick results fill name and phone fields with a normalised number, and onResume clears
 * the form whenever the fragment returns to the foreground.
 */
package app.qrpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import kf.Encryptor;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import lpi.myboss.Belanja.PenjualanBrgQr.PrintQRBrg;
import lpi.myboss.Fungsi.TokoPintarPrinter;
import lpi.myboss.R;
import app.transfer.QrCodeEncoder;
import app.util2.MerchantHelper;
import app.util2.ThousandsTextWatcher;

public class BayarQrFragment2 extends Fragment {
    ImageView imgQr;
    Button btnQR;
    TextView eTxWaktu;
    private EditText eTxNominal;
    EditText eTxKeterangan;
    Button printQR;
    Button print_struk;
    private EditText phone_field2,phone_field;
	private EditText name_field2,name_field;	

	/**
	 * Expiry stamp in yyyy-MM-dd HH:mm:ss form, written by the QR button before either generate
	 * method reads it, so it must be set first.
	 */
	String timeDateOut;
	/**
	 * nh is rewritten in onCreateView to start with 0 and is used as the sender id inside every QR
	 * payload; token holds the last non-expiring encrypted payload.
	 */
	String merchant_id,nama_merchant,nh,blc,trid,nmUser,hpUser,pinUser,nmToko,alamatToko,token;
	
	String saldo;
	TextView textView4;
	String contactPhone,contactPhone2;
	String contactName,contactName2,cpn,cpn2;
	SQLiteDatabase db;
	Cursor settingCursor;


    private static BayarQrFragment2 instance;
    
    DatabaseHelper dbHelper;
    private DataSyncHelper settingHelper;
	private View rootView;
	/**
	 * Request codes that onActivityResult matches to decide which pair of name and phone fields a
	 * picked contact fills.
	 */
	final int REQUEST_CONTACT_1 = 11;
	final int REQUEST_CONTACT_2 = 12;


	/**
	 * Builds the slash-separated payload from sender id, nominal as shown in the field,
	 * description and expiry, encrypts it, and draws it as a QR bitmap into imgQr.
	 */
	private void generateQrWithDescription() {
		String sender_id = nh;
		String nominal = eTxNominal.getText().toString();
		String keterangan = eTxKeterangan.getText().toString();
		WindowManager manager = (WindowManager) getActivity().getSystemService(Activity.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		int width = point.x;
		int height = point.y;
		// The QR side is half the shorter screen edge; for a 1080 x 2340 display, 1080 * 4 / 8
		// gives 540 pixels, and multiplying before dividing keeps integer precision.
		int smallerDimension = width < height ? width : height;
		smallerDimension = smallerDimension * 4/8;

		// Example payload: sender 08123, nominal 50,000, description Beras and expiry 2024-01-01
		// 14:08:10 joined with slashes before encryption.
		String sourceData = sender_id + "/"+ nominal + "/" + keterangan + "/" + timeDateOut;
		// Same fields but with the literal NOLIMIT in place of the expiry; this encrypted form is
		// what printQR passes on as token.
		String sourceData2 = sender_id + "/"+ nominal + "/" + keterangan + "/NOLIMIT";
		String secrecy = "<QR_SECRET_KEY>";
		String data = null;
		try {
			data = new Encryptor().encrypt(sourceData,secrecy);
			token= new Encryptor().encrypt(sourceData2,secrecy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The encoder receives the encrypted text, not the plain payload, so a scanner needs the
		// same key to read it.
		QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(data,null,"TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), smallerDimension);

		try {
			Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
			imgQr.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Same steps as generateQrWithDescription, except that the description slot is always the
	 * single character "-".
	 */
	private void generateQrWithoutDescription() {
		String sender_id = nh;
		String nominal = eTxNominal.getText().toString();
		String keterangan = "-";
		WindowManager manager = (WindowManager) getActivity().getSystemService(Activity.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		int width = point.x;
		int height = point.y;
		int smallerDimension = width < height ? width : height;
		smallerDimension = smallerDimension * 4/8;
		String sourceData = sender_id + "/"+ nominal + "/" + keterangan + "/" + timeDateOut;
		String sourceData2= sender_id + "/"+ nominal + "/" + keterangan + "/NOLIMIT";
		String secrecy = "<QR_SECRET_KEY>";
		String data = null;
		try {
			data = new Encryptor().encrypt(sourceData,secrecy);
			token= new Encryptor().encrypt(sourceData2,secrecy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(data,null,"TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), smallerDimension);
		
		
		try {
			Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
			imgQr.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Reads the stored balance from the local settings table and then the user and store details
	 * through MerchantHelper; relies on db being opened in onCreateView first.
	 */
	private void loadSettings() {
	    // QUERY SALDO
		Log.d("SID", "RUN");
    	try {
    		settingCursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
    		// moveToFirst runs before the count check, but getString is only reached when at least
    		// one row exists, so with no saldo row the field keeps its previous value.
    		settingCursor.moveToFirst();
    		if (settingCursor.getCount() > 0) {
    			Log.d("SID", "saldo>0");
    			// Column index 1 is taken as the value column of the setting row; any error is
    			// logged and the user and store reads below still run.
    			saldo = settingCursor.getString(1);
    		}
    		settingCursor.close();
    	
    	} catch (Exception error) {
    		Log.e("Error", error.getMessage());
    		error.printStackTrace();
    	}
    	
    	// QUERY USER
        nmUser = MerchantHelper.getDatabaseString(getActivity(), "nama");
        hpUser = MerchantHelper.getDatabaseString(getActivity(), "hp");
        pinUser = MerchantHelper.getDatabaseString(getActivity(), "pin");
        nmToko = MerchantHelper.getDatabaseString(getActivity(), "nama_toko");
        alamatToko = MerchantHelper.getDatabaseString(getActivity(), "alamat_toko");

	}
	
	
	public BayarQrFragment2() {}
	/**
	 * Sends the nominal and description to the receipt printer activity; the two sending branches
	 * differ only in the description part of the data extra.
	 */
	public void startPrintActivity(){
		String nominal = eTxNominal.getText().toString();
		String ket = eTxKeterangan.getText().toString();
		// Receipt time uses a short form, for example 01.01.24 14:03.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault());
		String currentDateandTime = sdf.format(new Date());
		// A missing description is sent as "-". When the nominal is empty, a message is shown.
		if(nominal.length()>0 && ket.length()>0){
			Intent intent = new Intent(getActivity() , TokoPintarPrinter.class);
			intent.putExtra("kode", "belanja");
			intent.putExtra("provider", "BELANJA");
			// Example data extra: with nominal 50,000 and description Beras it becomes Rp.
			// 50,000/Beras.
			intent.putExtra("data","Rp. "+nominal+"/"+ket);
			intent.putExtra("tgl",currentDateandTime);
			// Request code 100 matches no case in onActivityResult, so the result of this activity
			// is ignored.
			startActivityForResult(intent, 100);
		}else if(nominal.length()>0 && ket.length()==0){
			Intent intent = new Intent(getActivity() , TokoPintarPrinter.class);
			intent.putExtra("kode", "belanja");
			intent.putExtra("provider", "BELANJA");
			intent.putExtra("data","Rp. "+nominal+"/"+"-");
			intent.putExtra("tgl",currentDateandTime);
			startActivityForResult(intent, 100);
		}
		else if(nominal.length()==0){
			Toast.makeText(getActivity(), "Silahkan isi nominal dan keterangan", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Handles contact-picker results for the two request codes; cancelled or failed picks skip
	 * everything because of the RESULT_OK check.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  if (resultCode == Activity.RESULT_OK) {
		switch (requestCode) {
		  case REQUEST_CONTACT_1:
		    // Get the URI and query the content provider for the phone number
		    Uri contactUri = data.getData();
		    // The picked contact URI is queried for its id and phone flag; only the first row is
		    // read.
		    Cursor c = getActivity().getApplicationContext().getContentResolver().query(contactUri, null, null, null, null);
			if (c.moveToNext()) {
			    String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
			    String hasPhoneNumber = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			    // HAS_PHONE_NUMBER is compared as the string "1"; otherwise a toast reports that
			    // the contact has no number.
			    if (hasPhoneNumber.equalsIgnoreCase("1")) {
			        Cursor phones = getActivity().getApplicationContext().getContentResolver()
			                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
			                        null,
			                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
			                        new String[]{id}, null);
			        // Only the first phone row of the contact is used when several exist.
			        if (phones.moveToNext()) {
	                    int column = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
	                    int name = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
	                    contactPhone = phones.getString(column);
	                    contactName = phones.getString(name);  
	                    // Example: +62 812-3456-789 becomes 0 812-3456-789, then 0 8123456789,
	                    // then 08123456789; spaces are stripped only on this +62-with-dash path.
	                    if (contactPhone.contains("+62")){
	                    	String cpn1 = contactPhone.replace("+62", "0");
	                    	if(cpn1.contains("-")){
	                    		cpn = cpn1.replace("-", "");
	                    		if(cpn.contains(" ")){
		                    		String cpn3 = cpn.replace(" ", "");
		                    		// append adds to whatever text the field already holds rather
		                    		// than replacing it, so picking twice concatenates names and
		                    		// numbers.
		                    		name_field.append(contactName);
			                    	phone_field.append(cpn3);
		                    	}else{
		                    		name_field.append(contactName);
			                    	phone_field.append(cpn);
		                    	}
	                    	}else{
		                    	name_field.append(contactName);
		                    	phone_field.append(cpn1);
	                    	}
	                    }else if(contactPhone.contains("-")){
	                    	String cpn1 = contactPhone.replace("-", "");
	                    	name_field.append(contactName);
	                    	phone_field.append(cpn1);
	                    }else{
	                    	name_field.append(contactName);
	                		phone_field.append(contactPhone);
	                    }
			        }
			        phones.close();
			    } else {
			        Toast.makeText(getActivity(), "NO Phone Number", Toast.LENGTH_SHORT).show();
			    }
			}else {
		        Toast toast = Toast.makeText(getActivity(), "NO data!", Toast.LENGTH_SHORT);
		        toast.show();
			}
			c.close();
				break;
		  // Mirrors the first case step for step but writes into the second pair of fields and the
		  // *2 state fields.
		  case REQUEST_CONTACT_2:
				Uri contactUri2 = data.getData();
		        Cursor c2 = getActivity().getApplicationContext().getContentResolver().query(contactUri2, null, null, null, null);
				if (c2.moveToNext()) {
				    String id2 = c2.getString(c2.getColumnIndex(ContactsContract.Contacts._ID));
				    String hasPhoneNumber2 = c2.getString(c2.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				    if (hasPhoneNumber2.equalsIgnoreCase("1")) {
				        Cursor phones2 = getActivity().getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",new String[]{id2}, null);
				      if (phones2.moveToNext()) {
		                    int column2 = phones2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		                    int name2 = phones2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		                    contactPhone2 = phones2.getString(column2);
		                    contactName2 = phones2.getString(name2);
		                    if (contactPhone2.contains("+62")){
		                    	String cpn1b = contactPhone2.replace("+62", "0");
		                    	if(cpn1b.contains("-")){
		                    		cpn2 = cpn1b.replace("-", "");
		                    		if(cpn2.contains(" ")){
			                    		String cpn3b = cpn2.replace(" ", "");
			                    		name_field2.append(contactName2);
				                    	phone_field2.append(cpn3b);
			                    	}else{
			                    		name_field2.append(contactName2);
				                    	phone_field2.append(cpn2);
			                    	}
		                    	}else{
			                    	name_field2.append(contactName2);
			                    	phone_field2.append(cpn1b);
		                    	}
		                    }else if(contactPhone2.contains("-")){
		                    	String cpn1b = contactPhone2.replace("-", "");
		                    	name_field2.append(contactName2);
		                    	phone_field2.append(cpn1b);
		                    }else{
		                    	name_field2.append(contactName2);
		                    	phone_field2.append(contactPhone2);
		                    }
		                }
				        phones2.close();
				    } else {
				        Toast.makeText(getActivity(), "NO Phone Number", Toast.LENGTH_SHORT).show();
				    }
				}else {
			        Toast toast = Toast.makeText(getActivity(), "NO data!", Toast.LENGTH_SHORT);
			        toast.show();
				}
				c2.close();
			  break;
		}
	  }
	}	    	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.bayar_qr_fragment_sent,container, false);
		dbHelper = new DatabaseHelper(getActivity());
		settingHelper = new DataSyncHelper(getActivity());

		// The sync helper is opened here, and db must be assigned before loadSettings runs further
		// down.
		settingHelper.open();
		
        db = dbHelper.getReadableDatabase();

		merchant_id = MerchantHelper.getMerchantData(getActivity(), "idm");
		nama_merchant = MerchantHelper.getMerchantData(getActivity(), "nm");		
		nh = MerchantHelper.getMerchantData(getActivity(), "nh");
		blc=MerchantHelper.getMerchantData(getActivity(), "blc");
		trid = MerchantHelper.getMerchantData(getActivity(), "trid");
		
		// Replaces the first two characters of nh with 0, for example 628123 becomes 08123; nh
		// needs at least two characters or substring throws.
		nh = "0"+nh.substring(2, nh.length());

        printQR = (Button) rootView.findViewById(R.id.printQR);
		btnQR = (Button) rootView.findViewById(R.id.btnQR);	
		eTxNominal = (EditText) rootView.findViewById(R.id.eTxNominal);
		eTxKeterangan = (EditText) rootView.findViewById(R.id.eTxKeterangan);
		imgQr = (ImageView) rootView.findViewById(R.id.imgQr);
		eTxWaktu = (TextView) rootView.findViewById(R.id.eTxWaktu);
		
		print_struk = (Button) rootView.findViewById(R.id.print_struk);
		// PANGGIL WIDGET
        textView4 = (TextView) getActivity().findViewById(R.id.textView4);
		
		// The watcher reformats the nominal as it is typed, and that formatted text is what goes
		// into payloads, receipts and print extras.
		eTxNominal.addTextChangedListener(new ThousandsTextWatcher(eTxNominal));
		
		// FORMAT SALDO ROLI
		double amountD = Double.parseDouble(blc);
		// US locale gives comma grouping, so a blc of 1500000 shows as Rp. 1,500,000; a
		// non-numeric blc makes parseDouble throw.
		DecimalFormat formatter = (DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
        // FORMATED VALUE
        String rSaldo = formatter.format(amountD);
        String Rp = "Rp. ";
        rSaldo = Rp + rSaldo;

        // textView4 was looked up in the host activity's view tree, not in rootView, so the
        // balance label belongs to the activity layout.
        textView4.setText(rSaldo);

		
        loadSettings();
		
		btnQR.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Expiry is now plus five minutes; pressed at 14:03:10 it stores the full date
				// with 14:08:10 and shows only 14:08:10.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			    Date currentDate = new Date();
			    Calendar calendar = Calendar.getInstance();
				calendar.setTime(currentDate);
				calendar.add(Calendar.MINUTE, 5);
				Date targetDate = calendar.getTime();
				
			    timeDateOut = sdf.format(targetDate);
			    SimpleDateFormat sdfOut = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
				eTxWaktu.setVisibility(View.VISIBLE);

			    eTxWaktu.setText(sdfOut.format(targetDate));
			    // printQR is shown only when a nominal is entered. token is only set by the
			    // generate methods, so it is null until a QR has been generated.
			    printQR.setVisibility(eTxNominal.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
    			// Hides the soft keyboard so the generated QR is not covered.
    			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);	
    			// Check Nominal and Keterangan
    			String nama_produk = eTxNominal.getText().toString();
    	   	 	String harga_produk = eTxKeterangan.getText().toString();
    	        // The first string holds the nominal and the second the description; with an empty
    	        // nominal no QR is generated even though the expiry is still shown.
    	        if(nama_produk.length()>0 && harga_produk.length()>0){
    	        	generateQrWithDescription();
    	        }else if(nama_produk.length()>0 && harga_produk.length()==0){
    	        	generateQrWithoutDescription();
    	        }
			}
		});
		
		printQR.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {		
					// Passes store details, merchant id, the current field texts and the
					// non-expiring token to the QR print activity; the field texts are read at
					// click time, not at generation time.
					Intent intent = new Intent(getActivity() , PrintQRBrg.class);
					intent.putExtra("nama_toko", nmToko);
					intent.putExtra("alamat_toko", alamatToko);
					intent.putExtra("merchantId", merchant_id);
					intent.putExtra("product", eTxKeterangan.getText().toString());
					intent.putExtra("harga", eTxNominal.getText().toString());
					intent.putExtra("token", token);
					startActivityForResult(intent, 100);
			        
							}});	
		
		
		print_struk.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {				
				// Receipt printing works without a generated QR, since startPrintActivity reads
				// only the two input fields.
				startPrintActivity();
							}});	
		
		
		return rootView;
	}
	/**
	 * Resets the form each time the fragment resumes, including after returning from either print
	 * activity, so any shown QR and expiry are cleared.
	 */
	@Override
	public void onResume() {
		super.onResume();
		eTxNominal.setText("");
		eTxKeterangan.setText("");
		eTxWaktu.setText("");
		imgQr.setImageBitmap(null);
		printQR.setVisibility(View.INVISIBLE);
	}
	
	

	@Override
	public void onStart() {
		super.onStart();
		// The static field holds whichever live instance was started last.
		instance = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points here, so a newer started instance is
		// not dropped by an older one's destruction.
		if (instance == this) {
			instance = null;
		}
	}
}
