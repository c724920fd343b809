package jd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Opens the local database (creating its tables on first use) and reads tabel_setting. */
public class DataSyncHelper {
    private final DatabaseHelper databaseHelper;
    private SQLiteDatabase database;

    public DataSyncHelper(Context context) {
        this.databaseHelper = new DatabaseHelper(context);
    }

    public void open() {
        database = databaseHelper.getWritableDatabase();
    }

    public void close() {
        databaseHelper.close();
        database = null;
    }

    /** The text1 of the tabel_setting row with this kode, or null. */
    public String getSetting(String kode) {
        if (database == null) {
            open();
        }
        try (Cursor cursor = database.rawQuery("SELECT text1 FROM tabel_setting WHERE kode = ?", new String[]{kode})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
