/*
 * Opens the local database for the screen's whole life. menuCursor stays open as the grid
 * adapter's source, and both are closed in onDestroy. Each tap reads the row's kode and name from
 * the cursor and runs one more query, productCode, before opening TagihanInternet.
 */
package lpi.myboss.Tagihan.Internet;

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
import lpi.myboss.Tagihan.Internet.TagihanInternet.TagihanInternet;

/**
 * The internet and TV billers (tabel_tagihan_path kode 901..906 and 10, IndiHome). A tap opens
 * TagihanInternet with the biller's kode, its product code from tabel_tagihan_product (the
 * product whose display name holds the biller's name) and its short name.
 */
public class InternetMenu extends AppCompatActivity {
    SQLiteDatabase database;
    Cursor menuCursor;
    GridView menuGrid;
    TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internet_menu_main);
        database = new DatabaseHelper(this).getReadableDatabase();
        menuGrid = (GridView) findViewById(R.id.gridDenom);
        emptyText = (TextView) findViewById(R.id.data_kosong);
        // "rowid as _id" supplies the _id column SimpleCursorAdapter requires. kode is compared as
        // text, so "10" sorts before "901".
        menuCursor = database.rawQuery("SELECT rowid as _id, kode, nama, info, icon FROM tabel_tagihan_path WHERE kode IN ('901','902','903','904','905','906','10') ORDER BY kode ASC", null);
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.telcopascamenu_item, menuCursor,
                new String[]{"kode", "nama", "info", "icon"},
                new int[]{R.id.tv_kode, R.id.tv_tagihan, R.id.tv_info, R.id.imV}, 0);
        // The binder handles the columns shown in the grid items, including the icon bound to the
        // ImageView.
        adapter.setViewBinder(new CursorImageBinder2(this));
        // The adapter count is checked once, here, while the cursor is fresh.
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
        menuGrid.setAdapter(adapter);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor row = (Cursor) parent.getItemAtPosition(position);
                String kode = row.getString(row.getColumnIndexOrThrow("kode"));
                // Every "Tagihan " is removed from the name, for example "Tagihan X" becomes "X";
                // the result is both the shown product name and the search text for productCode.
                String nama = row.getString(row.getColumnIndexOrThrow("nama")).replace("Tagihan ", "");
                Intent intent = new Intent(InternetMenu.this, TagihanInternet.class);
                intent.putExtra("kode_view", kode);
                intent.putExtra("productcode_mf", productCode(nama));
                intent.putExtra("nama_product", nama);
                startActivity(intent);
            }
        });
    }

    private String productCode(String nama) {
        // Matches case-insensitively on a substring of display_product and takes the first row
        // SQLite returns; with no match the extra is null.
        try (Cursor c = database.rawQuery("SELECT kode_product FROM tabel_tagihan_product WHERE UPPER(display_product) LIKE ?",
                new String[]{"%" + nama.toUpperCase() + "%"})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed before its database.
        if (menuCursor != null) {
            menuCursor.close();
        }
        if (database != null) {
            database.close();
        }
        super.onDestroy();
    }
}
