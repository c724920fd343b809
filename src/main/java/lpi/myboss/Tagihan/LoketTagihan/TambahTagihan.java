/*
 * Adds one bill entry for the customer passed in the "nomor_pelanggan" extra. Choosing a type
 * makes cari_produk look it up in tabel_tagihan_product, keep its product code and hand its three
 * hints to setup_input, which shows one input per non-null hint. Saving inserts the customer
 * number, chosen type, product code and the three input texts into tabel_tagihan_customer and
 * closes the screen. Without a found product code nothing is saved.
 */
package lpi.myboss.Tagihan.LoketTagihan;

import android.app.Activity;
import android.content.ContentValues;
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

public class TambahTagihan extends Activity {
	Spinner spinnerTipe;
	Cursor productCursor;
	Button btnSimpan;
	EditText edAcc1,edAcc2,edAcc3;
	SQLiteDatabase db;
	DatabaseHelper dbHelper;
	private DataSyncHelper setupHelper;
	/**
	 * productCode is null until a registered product is chosen and is set back to null by the
	 * placeholder or a failed lookup; tambah checks it before inserting.
	 */
	String noCust,selectedTipe,hint1,hint2,hint3,productCode;
	String debugPrefix,debugSuffix;
	String nopel1,nopel2,nopel3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.loket_tagihan_tambah_tagihan);
	
		dbHelper = new DatabaseHelper(this);
		setupHelper= new DataSyncHelper(this);

		setupHelper.open();
		db=dbHelper.getReadableDatabase();

		// Read once here and written into every row this screen saves.
		noCust = getIntent().getStringExtra("nomor_pelanggan");

		spinnerTipe=(Spinner)findViewById(R.id.spinner_tipe);
		
		edAcc1=(EditText)findViewById(R.id.ed_acc1);
		edAcc2=(EditText)findViewById(R.id.ed_acc2);
		edAcc3=(EditText)findViewById(R.id.ed_acc3);
		
		btnSimpan=(Button)findViewById(R.id.simpan);

		edAcc1.setVisibility(View.INVISIBLE);
		edAcc2.setVisibility(View.INVISIBLE);
		edAcc3.setVisibility(View.INVISIBLE);

		ProductSpinnerItems spinnerItems=new ProductSpinnerItems(this);
		String[] items = spinnerItems.getItems();
		ArrayAdapter<String> adapter2= new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, items);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTipe.setAdapter(adapter2);
			
		btnSimpan.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
		
		// Each selection reruns the lookup, so the visible inputs follow the current type.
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

		btnSimpan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tambah();
			}
		});

	}

//Load Produk

	private void cari_produk(String tipe){
		// "Pilih Tagihan" is the placeholder entry. Choosing it clears productCode and keeps the hints
		// from the previous selection.
		if(selectedTipe.equals("Pilih Tagihan")){
			productCode=null;
			Toast.makeText(this, "Pilih Tagihan",Toast.LENGTH_LONG).show();
		}else{
			
			// Only the first product row with that label counts: column 0 is the product code and
			// columns 2 to 4 the hints.
			productCursor=db.rawQuery("Select * from tabel_tagihan_product where display_product=?", new String[]{String.valueOf(tipe)});
			int x1= productCursor.getCount();

			if(x1>0){
				productCursor.moveToPosition(0);
				productCode=productCursor.getString(0);
				hint1=productCursor.getString(2);
				hint2=productCursor.getString(3);
				hint3=productCursor.getString(4);
				setup_input(hint1,hint2,hint3);
				Log.d("BSSSS",hint1+hint2+hint3);
			}else{
				// An unknown label clears productCode so tambah refuses to save, while the inputs
				// keep their last layout.
				productCode=null;
				Toast.makeText(this, "Tidak Terdaftar",Toast.LENGTH_LONG).show();
			}
			productCursor.close();
		}
	}

	//simpan tagihan pelanggan

	private void tambah(){
		
		// Blocks saving when nothing valid is chosen, including before the spinner has reported
		// any selection.
		if(productCode==null){
			Toast.makeText(this, "Pilih Tagihan",Toast.LENGTH_LONG).show();
			return;
		}
		// In the layouts setup_input handles, hidden inputs have been emptied, so their numbers
		// are stored as empty strings.
		nopel1=edAcc1.getText().toString();
		nopel2=edAcc2.getText().toString();
		nopel3=edAcc3.getText().toString();

		ContentValues values=new ContentValues();
		values.put("no_cust", noCust);
		values.put("tipe_tagihan", selectedTipe);
		values.put("product_code", productCode);
		values.put("nopel1", nopel1);
		values.put("nopel2", nopel2);
		values.put("nopel3", nopel3);

		// periode and total_tagihan are not set by this insert.
		db.insert("tabel_tagihan_customer",null,values);
		Log.d("NOMORTELKOM",debugPrefix+"-"+selectedTipe+"-"+productCode+"-"+nopel1+"-"+nopel2+"-"+nopel3+"-"+debugSuffix);
		finish();
	}

	//atur tampilan edittext sesuai produk
	private void setup_input(String label1, String label2, String label3){
		// Hidden inputs are emptied so a previous type's numbers are not saved under the new one;
		// for hint1 and hint3 set and hint2 null, inputs 1 and 3 show and input 2 is cleared.
		// Patterns with hint1 null but a later hint set match no branch and leave the inputs as
		// they were.
		if(label1 ==null && label2 ==null && label3==null){
			edAcc1.setVisibility(View.INVISIBLE);
			edAcc2.setVisibility(View.INVISIBLE);
			edAcc3.setVisibility(View.INVISIBLE);

			edAcc1.setText("");
			edAcc2.setText("");
			edAcc3.setText("");

		}
		else if(label1 !=null && label2 ==null && label3==null){	
			edAcc1.setVisibility(View.VISIBLE);
			edAcc2.setVisibility(View.INVISIBLE);
			edAcc3.setVisibility(View.INVISIBLE);

			edAcc1.setHint(label1);
			edAcc2.setText("");
			edAcc3.setText("");
		}
		else if(label1 !=null && label2 !=null && label3==null){
			edAcc1.setVisibility(View.VISIBLE);
			edAcc2.setVisibility(View.VISIBLE);
			edAcc3.setVisibility(View.INVISIBLE);

			edAcc1.setHint(label1);
			edAcc2.setHint(label2);
			edAcc3.setText("");
		}
		else if(label1 !=null && label2 !=null && label3!=null){
			// With all three hints nothing is cleared, so text typed for an earlier type stays in
			// the inputs.
			edAcc1.setVisibility(View.VISIBLE);
			edAcc2.setVisibility(View.VISIBLE);
			edAcc3.setVisibility(View.VISIBLE);

			edAcc1.setHint(label1);
			edAcc2.setHint(label2);
			edAcc3.setHint(label3);
		}
		else if(label1 !=null && label2 ==null && label3!=null){
			edAcc1.setVisibility(View.VISIBLE);
			edAcc2.setVisibility(View.INVISIBLE);
			edAcc3.setVisibility(View.VISIBLE);

			edAcc1.setHint(label1);
			edAcc2.setText("");
			edAcc3.setHint(label3);
		}
	}
}
