/*
 * getItems opens the local database on each call and reads display_product in ascending order
 * after the fixed first entry. It closes the database in finally, even when the query fails.
 */
package data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jd.DatabaseHelper;

/** The bill types a customer's bill can have: "Pilih Tagihan" first, then the local product table's display names. */
public class ProductSpinnerItems {
    private final Context context;

    public ProductSpinnerItems(Context context) {
        this.context = context;
    }

    public String[] getItems() {
        List<String> items = new ArrayList<>();
        // Index 0 is the prompt, so the product at query row i sits at index i + 1.
        items.add("Pilih Tagihan");
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT display_product FROM tabel_tagihan_product ORDER BY display_product ASC", null)) {
            while (cursor.moveToNext()) {
                items.add(cursor.getString(0));
            }
        } finally {
            db.close();
        }
        return items.toArray(new String[0]);
    }
}
