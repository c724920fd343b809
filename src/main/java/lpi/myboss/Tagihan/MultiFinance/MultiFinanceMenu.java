/*
 * Shows the multifinance rows of the local tabel_tagihan_path table as a tappable grid and sends
 * each tap to a bill screen. One cursor feeds the adapter and also serves the click handler, which
 * reads the tapped row's kode back from it. The database and that cursor stay open for the
 * activity's whole life, and onDestroy closes both.
 */
package lpi.myboss.Tagihan.MultiFinance;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import binder.CursorImageBinder2;
import jd.DatabaseHelper;
import lpi.myboss.R;
import lpi.myboss.Tagihan.MultiFinance.FIF.TagihanMF;
import lpi.myboss.Tagihan.MultiFinance.TagihanMultiFinance.TagihanTMF;

/**
 * The multifinance billers (tabel_tagihan_path kode 81..90). FIF (81) opens TagihanMF; the others
 * open TagihanTMF with the biller's kode, product code and name. The product codes are the ones
 * the login seeds for these kodes, in the same order.
 */
public class MultiFinanceMenu extends AppCompatActivity {
    /**
     * Indexed by kode minus 81, so entry i belongs to kode 81 + i. Each of the ten kodes the query
     * can return, 81 to 90, has an entry.
     */
    static final String[] PRODUCT_CODES = {"MFFIF", "MFADIRAH", "MFADIRAO", "MFBAF", "MFCOLUMBIA",
            "MFMAF", "MFMEGA", "MFWOKA", "MFWOM", "MFOTO"};
    SQLiteDatabase database;
    Cursor menuCursor;
    GridView menuGrid;
    TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multifinance_menu_main);
        database = new DatabaseHelper(this).getReadableDatabase();
        menuGrid = (GridView) findViewById(R.id.gridDenom);
        emptyText = (TextView) findViewById(R.id.data_kosong);
        // SimpleCursorAdapter needs an _id column, so rowid is aliased to it. The casts compare
        // and sort kode as a number; as text, a kode such as "9" would fall between "81" and "90".
        menuCursor = database.rawQuery("SELECT rowid as _id, kode, nama, info, icon FROM tabel_tagihan_path WHERE CAST(kode AS INTEGER) BETWEEN 81 AND 90 ORDER BY CAST(kode AS INTEGER) ASC", null);
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.telcopascamenu_item, menuCursor,
                new String[]{"kode", "nama", "info", "icon"},
                new int[]{R.id.tv_kode, R.id.tv_tagihan, R.id.tv_info, R.id.imV}, 0);
        adapter.setViewBinder(new CursorImageBinder2(this));
        // The empty-state text shows when the table has no row with a kode from 81 to 90.
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
        menuGrid.setAdapter(adapter);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor row = (Cursor) parent.getItemAtPosition(position);
                int kode = Integer.parseInt(row.getString(row.getColumnIndexOrThrow("kode")));
                Intent intent;
                if (kode == 81) {
                    intent = new Intent(MultiFinanceMenu.this, TagihanMF.class);
                } else {
                    intent = new Intent(MultiFinanceMenu.this, TagihanTMF.class);
                    intent.putExtra("kode_view", String.valueOf(kode));
                    // Example: kode 84 gives PRODUCT_CODES[3], which is "MFBAF".
                    intent.putExtra("productcode_mf", PRODUCT_CODES[kode - 81]);
                    intent.putExtra("nama_product", row.getString(row.getColumnIndexOrThrow("nama")));
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed before the database it was read from.
        if (menuCursor != null) {
            menuCursor.close();
        }
        if (database != null) {
            database.close();
        }
        super.onDestroy();
    }
}
