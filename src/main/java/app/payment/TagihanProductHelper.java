/*
 * Reads product names for a spinner from the local tabel_tagihan_product table, keeping only rows
 * whose display_product contains PDAM, sorted A to Z.
 */
package app.payment;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import data.SpinnerLoaderBase;

public class TagihanProductHelper extends SpinnerLoaderBase {
	
	public TagihanProductHelper(Context context) {
		super(context);
	}

	public String[] getProductNames() {
		Cursor cursor = getDatabase().rawQuery("Select * from tabel_tagihan_product where display_product like '%PDAM%' order by display_product asc", null);
		ArrayList<String> productLists = new ArrayList<String>();
		// The placeholder is added first, so index 0 is never a product and an empty table still
		// yields a one-item array.
		productLists.add("Pilih Tagihan");
		if (cursor.moveToFirst()) {
			do {
				
				final String product             = cursor.getString(cursor.getColumnIndexOrThrow("display_product"));
				productLists.add(product);
				
				 Log.d("DATASPIN",product);
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return productLists.toArray(new String[productLists.size()]);
	}
}
