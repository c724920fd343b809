/*
 * Checks that DataSyncHelper.getSetting reads tabel_setting each time it is called. Before any
 * write it returns the schema's "printer" row. After that row is replaced through a second
 * DatabaseHelper, the same open helper returns the new text1.
 */
package jd;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataSyncHelperTest {
    @Test
    public void readsSettingsFromTheSchemaTables() {
        DataSyncHelper sync = new DataSyncHelper(RuntimeEnvironment.getApplication());
        sync.open();
        assertEquals("BlueTooth Printer", sync.getSetting("printer"));
        ContentValues row = new ContentValues();
        row.put("kode", "printer");
        row.put("text1", "Printer-01");
        // CONFLICT_REPLACE overwrites a row that clashes on a unique key instead of failing the
        // insert.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insertWithOnConflict("tabel_setting", null, row,
                android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
        assertEquals("Printer-01", sync.getSetting("printer"));
    }
}
