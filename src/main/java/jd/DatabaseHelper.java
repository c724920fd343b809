/*
 * SQLiteOpenHelper calls onCreate on first open and onUpgrade when DATABASE_VERSION is raised.
 * Both run every schema file in sorted name order, statement by statement, reading each file as
 * UTF-8 text through readAsset.
 */
package jd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's local database. Its tables are created from the SQL files under assets/schema/,
 * one file a part of the app, each statement ending with a semicolon at the end of a line.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "myboss.db";
    public static final int DATABASE_VERSION = 1;
    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            String[] files = context.getAssets().list("schema");
            if (files == null) {
                return;
            }
            java.util.Arrays.sort(files);
            for (String file : files) {
                // The split needs a semicolon, optional whitespace and a newline, so a semicolon
                // in the middle of a line stays inside its statement.
                for (String statement : readAsset("schema/" + file).split(";\\s*\\n")) {
                    // Skips the empty pieces, such as the blank tail after a file's last
                    // statement.
                    if (!statement.trim().isEmpty()) {
                        db.execSQL(statement);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("schema not readable", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the schema again over the existing tables, so its statements must succeed when the
        // tables already exist.
        onCreate(db);
    }

    private String readAsset(String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
