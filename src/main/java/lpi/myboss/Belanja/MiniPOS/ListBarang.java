/*
 * Shows every row of tabel_stock as a list and lets the user add rows through a dialog. onCreate
 * opens the helpers and the database, then loadItems reads all rows into the shared items list and
 * binds an ItemAdapter to the ListView. The Tambah button opens showAddDialog, whose confirm
 * handler inserts one row through the same database handle and calls loadItems again so the list
 * shows the new row. onDestroy closes both the sync helper and the database handle.
 */
package lpi.myboss.Belanja.MiniPOS;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import dd.BarangItem;
import dd.ItemAdapter;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;

public class ListBarang extends AppCompatActivity {

    /**
     * Reassigned on every loadItems call and closed at the end of that call, so no cursor stays
     * open between loads.
     */
    Cursor cursor;
    /**
     * Opened once in onCreate and shared by loadItems for reading and by the add dialog for
     * inserting.
     */
    SQLiteDatabase database;
    ItemAdapter adapter;
    DatabaseHelper dbHelper;
    private DataSyncHelper dbSetup;
    ListView listView;
    String kodeBrg, namaBrg, hargaBrg, jumlahBrg, diskonBrg, groupBrg, mgroupBrg;
    /**
     * The same list instance is cleared and refilled on each load and handed to every new
     * ItemAdapter.
     */
    List<BarangItem> items = new ArrayList<>();
    AlertDialog.Builder dialogBuilder;
    LayoutInflater inflater;
    View dialogView;

    /**
     * Builds and inflates a fresh dialog on each call, so field values never carry over from an
     * earlier add.
     */
    private void showAddDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        inflater = getLayoutInflater();
        dialogView = inflater.inflate(R.layout.tambah_brg, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);

        EditText etHarga = dialogView.findViewById(R.id.ed_harga_brg);
        EditText etKode = dialogView.findViewById(R.id.ed_kode_brg);
        EditText etNama = dialogView.findViewById(R.id.ed_nama_brg);

        // Cancelling only closes the dialog; nothing is written to the table.
        dialogBuilder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.setPositiveButton("Tambah", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String kode = etKode.getText().toString();
                String nama = etNama.getText().toString();
                String harga = etHarga.getText().toString();

                // Insert data ke database
                ContentValues values = new ContentValues();
                values.put("kode_brg", kode);
                values.put("nama_brg", nama);
                values.put("harga_brg", harga);
                // The dialog has no inputs for quantity, discount or the two group columns, so
                // each gets a fixed "1".
                values.put("jumlah_brg", "1");
                values.put("diskon_brg", "1");
                values.put("group_brg", "1");
                values.put("mgroup_brg", "1");

                // The reload that follows queries the same table through this handle, so the new
                // row is part of its result.
                database.insert("tabel_stock", null, values);

                // Refresh data di ListView
                loadItems();

                // Dismiss dialog setelah insert data
                dialog.dismiss();
            }
        });

        dialogBuilder.show();
    }

    private void loadItems() {
        // The adapter is null on the first call, so this is skipped then. On reloads the old rows
        // are cleared first, so an empty table leaves an empty list rather than stale rows.
        if (adapter != null) {
            items.clear();
            adapter.notifyDataSetChanged();
        }

        // Ambil data dari database
        cursor = database.rawQuery("SELECT * FROM tabel_stock", null);

        // Cek apakah cursor berisi data
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // Each column index is looked up by name. All seven columns are read, but only
                // name and price are copied into the BarangItem.
                kodeBrg = cursor.getString(cursor.getColumnIndex("kode_brg"));
                namaBrg = cursor.getString(cursor.getColumnIndex("nama_brg"));
                hargaBrg = cursor.getString(cursor.getColumnIndex("harga_brg"));
                jumlahBrg = cursor.getString(cursor.getColumnIndex("jumlah_brg"));
                diskonBrg = cursor.getString(cursor.getColumnIndex("diskon_brg"));
                groupBrg = cursor.getString(cursor.getColumnIndex("group_brg"));
                mgroupBrg = cursor.getString(cursor.getColumnIndex("mgroup_brg"));

                BarangItem item = new BarangItem();
                item.setNamaBrg(namaBrg);
                item.setHargaBrg(hargaBrg);

                items.add(item);
                cursor.moveToNext();
            }

            // Inisialisasi ulang adapter dan set ke ListView
            adapter = new ItemAdapter(this, items);
            listView.setAdapter(adapter);
        }
        // The cursor is closed whether or not any rows were found.
        cursor.close();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_brg_main);
        dbHelper = new DatabaseHelper(this);
        dbSetup = new DataSyncHelper(this);
        dbSetup.open();

        // Membuka database
        database = dbHelper.getReadableDatabase();
        listView = findViewById(android.R.id.list);

        Button btnTambah = findViewById(R.id.btnTambah);

        // Klik tombol tambah membuka dialog tambah barang
        btnTambah.setOnClickListener(view -> {
            showAddDialog();

        });

        loadItems();
    }

    @Override
    protected void onDestroy() {
        if (dbSetup != null) {
            dbSetup.close();
        }
        if (database != null) {
            // The database is closed after the sync helper and before the superclass teardown.
            database.close();
        }
        super.onDestroy();
    }
}
