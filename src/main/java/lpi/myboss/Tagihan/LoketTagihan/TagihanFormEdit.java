/*
 * Edits or deletes one saved bill entry of a customer, identified by the "rowid" extra. At
 * start-up cari reads that row from tabel_tagihan_customer into the saved fields and moves the
 * spinner to its stored type. The spinner listener then runs cari_produk, which looks the type up
 * in tabel_tagihan_product, keeps its product code and up to three input hints, and calls
 * setup_input_edTex to show one input per hint. That method hands the saved numbers to
 * cari_tagihan, which fills the shown inputs through isi_field. Update writes the type, code and
 * input texts back to the same row; delete, after a confirmation, removes the row and its matching
 * inquiry rows.
 */
package lpi.myboss.Tagihan.LoketTagihan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import data.ProductSpinnerItems;
import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;

public class TagihanFormEdit extends Activity {
	
	Spinner spinnerTipe;
	/**
	 * Each cursor is opened and closed within a single method; these fields only hold the most
	 * recent one.
	 */
	Cursor productCursor,customerCursor;
	Button btnHapus,btnUbah,btnBatal;
	EditText edAcc1,edAcc2,edAcc3;
	ArrayAdapter<String> adapter;
	SQLiteDatabase db;
	DatabaseHelper dbHelper;
	/**
	 * selectedTipe follows the spinner's current label; productCode is that label's product code
	 * and keeps its last found value when a lookup fails or the placeholder is chosen.
	 */
	String selectedTipe,productCode;
	String hint1,hint2,hint3;
	String rowId;
	/**
	 * Filled by cari from columns 0 to 7 of the customer row, in this order; savedNopel1 to
	 * savedNopel3 prefill the inputs, and savedNopel1 also selects the inquiry rows that delete
	 * removes.
	 */
	String noCust,savedTipe,savedProductCode,savedNopel1,savedNopel2,savedNopel3,periode,totalTagihan;
	String nopel1,nopel2,nopel3;
	private DataSyncHelper setupHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loket_tagihan_ubah_tagihan);
		
		dbHelper = new DatabaseHelper(this);
		setupHelper= new DataSyncHelper(this);

		setupHelper.open();
		// Every query, update and delete in this activity goes through db; getReadableDatabase
		// normally returns a writable database when one can be opened, which update and delete
		// rely on.
		db=dbHelper.getReadableDatabase();

		//data intent rowid
		rowId = getIntent().getStringExtra("rowid");

		spinnerTipe=(Spinner)findViewById(R.id.spinner_tipe);
		edAcc1=(EditText)findViewById(R.id.ed_acc1);
		edAcc2=(EditText)findViewById(R.id.ed_acc2);
		edAcc3=(EditText)findViewById(R.id.ed_acc3);
		btnHapus=(Button)findViewById(R.id.hapus);
		btnUbah=(Button)findViewById(R.id.ubah);
		btnBatal=(Button)findViewById(R.id.batal);
		
		btnHapus.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
		btnUbah.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
		btnBatal.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

		// The inputs start hidden and only appear once a product with hints is selected.
		edAcc1.setVisibility(View.INVISIBLE);
		edAcc2.setVisibility(View.INVISIBLE);
		edAcc3.setVisibility(View.INVISIBLE);

		//load data Spinner
		ProductSpinnerItems spinnerItems=new ProductSpinnerItems(this);
		// These labels must match display_product values for cari_produk to find a product, and
		// stored tipe_tagihan values for cari to reselect the saved type.
		String[] items = spinnerItems.getItems();
		adapter= new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTipe.setAdapter(adapter);

		
		// Runs for each selection, including the one cari makes from the saved type, so
		// visibility, hints and prefill are redone whenever the type changes.
		spinnerTipe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				selectedTipe=spinnerTipe.getSelectedItem().toString();
				
				cari_produk(selectedTipe);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

//Button listener
//klik button hapus 
		btnHapus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(TagihanFormEdit.this);
				alertDialogBuilder.setTitle("Peringatan !");
				// The message names the saved type, not the spinner's current choice.
				alertDialogBuilder.setMessage("Hapus tagihan\n"+savedTipe+"\n\nApakah Anda yakin?");
				alertDialogBuilder.setPositiveButton("Ya",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						// Deletion happens only on the positive button; rowId comes from the
						// intent and savedNopel1 from cari.
						delete(rowId);
					}
				});
				alertDialogBuilder.setNegativeButton("Tidak",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});

//klik button ubah 
		btnUbah.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				update();
			}
		});

//klik button batal 
		btnBatal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
		// Runs last, once the adapter and listener are in place, because it needs
		// adapter.getPosition to map the saved type to an index and relies on the listener to fill
		// the inputs.
		cari(rowId);

	}
	//load Produk
	private void cari_produk(String tipe){
		// The placeholder label only warns; productCode and the hints keep their earlier values.
		if(selectedTipe.equals("Pilih Tagihan")){
			Toast.makeText(this, "Pilih Tagihan",Toast.LENGTH_LONG).show();
		}else{
			
			// Only the first matching product row is used: column 0 is the product code and
			// columns 2 to 4 the hints for the three inputs, a null hint leaving that input
			// hidden.
			productCursor=db.rawQuery("Select * from tabel_tagihan_product where display_product=?", new String[]{String.valueOf(tipe)});
			int x= productCursor.getCount();
			if(x>0){
				productCursor.moveToPosition(0);
				productCode=productCursor.getString(0);
				hint1=productCursor.getString(2);
				hint2=productCursor.getString(3);
				hint3=productCursor.getString(4);
				setup_input_edTex(hint1,hint2,hint3);
				Log.d("BSSSS",hint1+hint2+hint3);
			}else{
				Toast.makeText(this, "Tidak Terdaftar",Toast.LENGTH_LONG).show();
			}
			productCursor.close();
		} 
	}

	//hapus pelanggan	
	private void delete(String id){
		// Inquiry rows are matched by the first saved number, not by row id, so every inquiry row
		// with that accnumber1 is removed.
		db.delete("tabel_tagihan_inquiry","accnumber1=?",new String[]{String.valueOf(savedNopel1)});
		// The customer row is then deleted by its rowid and the screen closes.
		db.delete("tabel_tagihan_customer","rowid=?",new String[]{String.valueOf(id)});
		Toast.makeText(this, "Data Terhapus",Toast.LENGTH_LONG).show();
		finish();
	}
	
	//setup field
	private void setup_input_edTex(String label1, String label2, String label3){
		// Each branch shows only the fields with a non-null hint and empties the hidden ones, so
		// update stores "" for unused numbers. Every branch then fills the shown empty fields from the
		// saved row.
		if (selectedTipe.equals("Pilih Tagihan")) {
			Toast.makeText(this, "Pilih Tagihan", Toast.LENGTH_LONG).show();
		}
		else if(label1 ==null && label2 ==null && label3==null){
			edAcc1.setVisibility(View.INVISIBLE);
			edAcc2.setVisibility(View.INVISIBLE);
			edAcc3.setVisibility(View.INVISIBLE);

			edAcc1.setText("");
			edAcc2.setText("");
			edAcc3.setText("");			
			cari_tagihan(savedNopel1,savedNopel2,savedNopel3);
		}
		else if(label1 !=null && label2 ==null && label3==null){
			edAcc1.setVisibility(View.VISIBLE);
			edAcc2.setVisibility(View.INVISIBLE);
			edAcc3.setVisibility(View.INVISIBLE);

			edAcc1.setHint(label1);
			edAcc2.setText("");
			edAcc3.setText("");		
			cari_tagihan(savedNopel1,savedNopel2,savedNopel3);
		}
		else if(label1 !=null && label2 !=null && label3==null){
			edAcc1.setVisibility(View.VISIBLE);
			edAcc2.setVisibility(View.VISIBLE);
			edAcc3.setVisibility(View.INVISIBLE);

			edAcc1.setHint(label1);
			edAcc2.setHint(label2);
			edAcc3.setText("");
			cari_tagihan(savedNopel1,savedNopel2,savedNopel3);
		}
		else if(label1 !=null && label2 !=null && label3!=null){		
			edAcc1.setVisibility(View.VISIBLE);
			edAcc2.setVisibility(View.VISIBLE);
			edAcc3.setVisibility(View.VISIBLE);

			edAcc1.setHint(label1);
			edAcc2.setHint(label2);	
			// With all three hints present nothing is cleared; text already in the inputs stays,
			// and isi_field fills only the empty ones.
			edAcc3.setHint(label3);		
			cari_tagihan(savedNopel1,savedNopel2,savedNopel3);
		}

		else if(label1 !=null && label2 ==null && label3!=null){		 
			edAcc1.setVisibility(View.VISIBLE);
			edAcc2.setVisibility(View.INVISIBLE);
			edAcc3.setVisibility(View.VISIBLE);

			edAcc1.setHint(label1);
			edAcc2.setText("");	
			edAcc3.setHint(label3);		
			cari_tagihan(savedNopel1,savedNopel2,savedNopel3);
		}
		else{
			cari_tagihan(savedNopel1,savedNopel2,savedNopel3);
		}
	}

	// tabel customer
	private void cari(String id){
		// Columns are read by position, so the table's column order must match the assignments
		// below.
		customerCursor=db.rawQuery("Select * from tabel_tagihan_customer where rowid=?", new String[]{String.valueOf(id)});
		int x= customerCursor.getCount();		
		if(x>0){
			customerCursor.moveToPosition(0);
			noCust=customerCursor.getString(0);
			savedTipe=customerCursor.getString(1);
			savedProductCode=customerCursor.getString(2);
			savedNopel1=customerCursor.getString(3);
			savedNopel2=customerCursor.getString(4);
			savedNopel3=customerCursor.getString(5);
			periode=customerCursor.getString(6);
			totalTagihan=customerCursor.getString(7);
			customerCursor.close();
			// getPosition returns -1 when the saved type is no longer among the spinner labels.
			int position= adapter.getPosition(savedTipe);
			// Moving the spinner is what triggers cari_produk and the prefill, so the saved
			// numbers must already be stored above.
			spinnerTipe.setSelection(position);
			Log.d("BSSSS",savedNopel1+savedNopel2+savedNopel3);

		}
		else{
			customerCursor.close();
			// With no such row the saved fields stay null and the spinner is not moved.
			Toast.makeText(this, "Tidak Terdaftar",Toast.LENGTH_LONG).show();
		}		

	}

//isi di edittex
	private void cari_tagihan(String value1, String value2, String value3){
		// Branches follow which saved numbers are non-null: a null number empties its input even
		// when shown, a non-null one goes through isi_field. For "123", null, null, input 1 gets
		// "123" if shown and empty, and inputs 2 and 3 are cleared. Patterns with value1 null but
		// a later value set match no branch and change nothing.
		if (selectedTipe.equals("Pilih Tagihan")) {
			Toast.makeText(this, "Pilih Tagihan", Toast.LENGTH_LONG).show();
			// The placeholder hides and empties all three inputs.
			edAcc1.setVisibility(View.INVISIBLE);
			edAcc2.setVisibility(View.INVISIBLE);
			edAcc3.setVisibility(View.INVISIBLE);

			edAcc1.setText("");
			edAcc2.setText("");
			edAcc3.setText("");	
		}
		else if(value1 ==null && value2 ==null && value3==null){

			edAcc1.setText("");
			edAcc2.setText("");
			edAcc3.setText("");		
		}
		else if(value1 !=null && value2 ==null && value3==null){
			isi_field(edAcc1,value1);
			edAcc2.setText("");
			edAcc3.setText("");
		}
		else if(value1 !=null && value2 !=null && value3==null){
			isi_field(edAcc1,value1);
			isi_field(edAcc2,value2);
			edAcc3.setText("");
		}
		else if(value1 !=null && value2 !=null && value3!=null){
			isi_field(edAcc1,value1);
			isi_field(edAcc2,value2);
			isi_field(edAcc3,value3);
		}
		else if(value1 !=null && value2==null && value3!=null){
			isi_field(edAcc1,value1);
			isi_field(edAcc3,value3);
			edAcc2.setText("");
		}
	}
	// A shown field that is empty gets its saved number, so a repeated selection does not
	// duplicate it; text the user typed is kept, and a hidden field stays empty.
	private void isi_field(EditText field, String value){
		if (field.getVisibility()==View.VISIBLE && field.length()==0) {
			field.setText(value);
		}
	}
	//update pelanggan
	private void update(){
		// Written with the literal first so that a null selectedTipe, before the spinner has
		// reported any selection, is handled without an exception.
		if ("Pilih Tagihan".equals(selectedTipe)) {
			Toast.makeText(this, "Pilih Tagihan", Toast.LENGTH_LONG).show();
			return;
		}
		nopel1=edAcc1.getText().toString();
		nopel2=edAcc2.getText().toString();
		nopel3=edAcc3.getText().toString();
		
		// Values are bound as parameters; periode and total_tagihan are reset to empty strings on
		// every update, while no_cust is left unchanged.
		db.execSQL("UPDATE tabel_tagihan_customer SET tipe_tagihan=?, "
			+"product_code=?, nopel1=?, nopel2=?, nopel3=?, periode='', total_tagihan='' WHERE rowid=?",
			new Object[]{String.valueOf(selectedTipe), String.valueOf(productCode), nopel1, nopel2, nopel3, String.valueOf(rowId)});

		Log.d("Coba-ubah", noCust+selectedTipe+productCode+nopel1+nopel2+nopel3);
		Toast.makeText(this, "Data berhasil diubah",Toast.LENGTH_LONG).show();
		finish();
	}
}
