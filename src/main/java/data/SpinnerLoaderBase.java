package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jd.DatabaseHelper;

/** Base of the classes that load a spinner's entries; gives them the local database. */
public class SpinnerLoaderBase {
    protected final Context context;
    private SQLiteDatabase database;

    public SpinnerLoaderBase(Context context) {
        this.context = context;
    }

    protected SQLiteDatabase getDatabase() {
        if (database == null) {
            database = new DatabaseHelper(context).getReadableDatabase();
        }
        return database;
    }
}
