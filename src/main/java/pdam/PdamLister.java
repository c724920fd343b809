/*
 * Collects each display name in the local product table that contains PDAM, sorted ascending, as
 * an array.
 */
package pdam;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jd.DatabaseHelper;

/** The water (PDAM) regions of the local product table, by their display names. */
public class PdamLister {
    private final Context context;

    public PdamLister(Context context) {
        this.context = context;
    }

    /**
     * SQLite's LIKE ignores ASCII case, so "pdam" also matches. No match gives an empty array, and
     * both the cursor and the database close when the try block ends.
     */
    public String[] listNames() {
        List<String> names = new ArrayList<>();
        try (SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
             Cursor cursor = db.rawQuery("SELECT display_product FROM tabel_tagihan_product WHERE display_product LIKE ? ORDER BY display_product ASC", new String[]{"%PDAM%"})) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names.toArray(new String[0]);
    }
}
