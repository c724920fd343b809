/*
 * Collects a new customer's number, name and phone, optionally filling name and phone from a
 * picked contact, and saves them to tabel_master_customer. The phone button empties both fields
 * and starts the contacts picker; onActivityResult reads the contact's first phone number, strips
 * separators, and appends number and name to the emptied fields. Saving inserts the row, opens
 * TagihanPelanggan with the new customer number and closes this screen.
 */
package lpi.myboss.Tagihan.LoketTagihan;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;

public class TambahCustomer extends Activity{
	EditText edNoCust,edNamaCust,edHpCust;	
	Button btnSimpan,btnPhone;
	SQLiteDatabase db;
	DatabaseHelper dbHelper;
	String noCust, namaCust, noTlp;
	private DataSyncHelper setupHelper;

	/**
	 * Request code that onActivityResult matches to recognise a returned contact pick.
	 */
	final int CONTACT_PICK = 1;
	String number;
	String name;
	String formmatedNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loket_tagihan_tambah_pelanggan);		

		dbHelper=new DatabaseHelper(this);
		setupHelper= new DataSyncHelper(this);
		setupHelper.open();
		db=dbHelper.getReadableDatabase();

		edNoCust=(EditText)findViewById(R.id.ed_nocust);
		edNamaCust=(EditText)findViewById(R.id.ed_nama_cust);
		edHpCust=(EditText)findViewById(R.id.ed_hp_cust);
		btnPhone=(Button)findViewById(R.id.btnPhone);
		btnSimpan=(Button)findViewById(R.id.simpan);

		btnSimpan.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
		btnPhone.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

		//ON CLICK LISTENER
		// klik button save
		btnSimpan.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				tambah();
			}
		});

		//klik button phone
		btnPhone.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// The picked values are appended, not set, so both fields are emptied first;
				// otherwise a second pick would add to the old text.
				edHpCust.setText(null);
				Uri uri = ContactsContract.Contacts.CONTENT_URI;
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, uri);
				startActivityForResult(contactPickerIntent, CONTACT_PICK);
				edNamaCust.setText("");
			}
		});
	}


	private void tambah(){
		noCust=edNoCust.getText().toString();
		namaCust=edNamaCust.getText().toString();
		noTlp=edHpCust.getText().toString();

		ContentValues values=new ContentValues();
		values.put("no_cust", noCust);
		values.put("nama_cust",namaCust);
		values.put("no_tlp",noTlp);

		// The inputs are stored as typed, empty strings included.
		db.insert("tabel_master_customer", null, values);

		// TagihanPelanggan gets the new customer number as the nomor_pelanggan extra; the same
		// intent is also set as this activity's result before it finishes.
		Intent i = new Intent(this, TagihanPelanggan.class);
		i.putExtra("nomor_pelanggan", noCust);
		setResult(RESULT_OK, i);
		startActivityForResult(i, 99);		
		finish();
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode,         Intent data) {
		// Canceled picks and other request codes are ignored.
		if (resultCode == RESULT_OK) {
			switch (reqCode) {
				case (CONTACT_PICK):
					Uri uri = data.getData();
					Cursor cursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
					if(cursor.moveToNext())
					{
						// The contact row supplies the id used to query its phone rows;
						// HAS_PHONE_NUMBER is read as text and compared with "1".
						String id =cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
						String hasPhone =cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
						if(hasPhone.equalsIgnoreCase("1"))
						{
							Cursor phones = getApplicationContext().getContentResolver().query( 
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID +"=" +id, null, null);
							// Only the first phone row of the contact is used, together with its
							// display name.
							if(phones.moveToNext())
							{
								int contactNumberColumnIndex;
								int contactNameColumnIndex;
								contactNumberColumnIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
								contactNameColumnIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
								number=phones.getString(contactNumberColumnIndex);
								name=phones.getString(contactNameColumnIndex);
								// Every "+62" becomes "0", then hyphens are dropped, and spaces
								// are dropped only when hyphens were present: "+62 812-3456-789"
								// becomes "08123456789", while "+62 812 3456" stays "0 812 3456".
								// A number without "+62" only loses its hyphens.
								if(number.contains("+62")){
									formmatedNumber=number.replace("+62", "0");	
									if(formmatedNumber.contains("-")){
										formmatedNumber=formmatedNumber.replace("-", "");
										if(formmatedNumber.contains(" ")){
											formmatedNumber=formmatedNumber.replace(" ", "");
											edHpCust.append(formmatedNumber);
										}else{
											edHpCust.append(formmatedNumber);
										}
									}else{
										edHpCust.append(formmatedNumber);
									}
								}else if(number.contains("-")){
									formmatedNumber=number.replace("-", "");
									edHpCust.append(formmatedNumber);
								}else{
									edHpCust.append(number);
								}
								edNamaCust.append(name);
							}
							phones.close();
						}else {
							Toast.makeText(this, "NO Phone Number", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(this, "NO data!", Toast.LENGTH_SHORT).show();
					}
					cursor.close();
					break;
			}
		}
	}
}
