/*
 * Lets the user pick a bank from the local tabel_bank table, shown as code and name rows in a
 * ListView. pilih_hari loads every row sorted by name, and searchhari reruns a LIKE filter on each
 * change to the search box. The two methods share the cursor field c, and searchhari closes the
 * previous cursor before either path replaces it. Tapping a row returns its code and name to the
 * caller as extras "s_kode" and "s_nama" with result code 10. data_kosong is shown only when a
 * non-empty search matches nothing.
 */
package lpi.myboss.Transfer.CashToTransfer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;

public class KodeBank extends Activity {
    DatabaseHelper dbHelper;
    SQLiteDatabase db;
    Cursor c;
    ListView tp;
    EditText et;
    TextView data_kosong;

    private DataSyncHelper sessionHelper;
    /**
     * Holds the adapter from the latest filtered search; the fully qualified type is needed
     * because the field shares the interface's name.
     */
    protected android.widget.ListAdapter ListAdapter;

    /**
     * rowid is aliased as _id because SimpleCursorAdapter needs an _id column. The adapter is
     * attached only when the query returns rows, so an empty table leaves the list's current
     * adapter in place. Any exception is printed and swallowed, leaving the list unchanged.
     */
    private void pilih_hari() {

        try {
            c = db.rawQuery("SELECT rowid as _id, kode, nama FROM tabel_bank ORDER BY nama ASC", null);
            String[] from = new String[] { "kode","nama"};
            int[] to = new int[] { R.id.tv_kode,R.id.tv_bank}; //file bank_item.xml untuk tampilan (row) nya
            SimpleCursorAdapter adapter = new SimpleCursorAdapter( this, R.layout.bank_item, c, from, to);
            int jumlah=adapter.getCount();
            if(jumlah!=0){
                tp.setAdapter(adapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every keystroke, and each path replaces c, so the old cursor is closed first. Empty
     * text reloads the full list through pilih_hari and hides data_kosong. Otherwise the text is
     * bound as a parameter inside %…%, so typing "ra" matches every nama containing "ra" anywhere,
     * without splicing user text into the SQL.
     */
    public void searchhari() {
        String nama_mb = et.getText().toString();
        if (c != null) c.close();

        if (nama_mb.equals("")) {
            //Kosong;
            pilih_hari();
            data_kosong.setVisibility(View.INVISIBLE);
        } else {
            String[] from = new String[] {"kode","nama"};
            int[] to = new int[] { R.id.tv_kode,R.id.tv_bank}; //file bank_item.xml untuk tampilan (row) nya
            try {
                if (nama_mb.equals("")) {
                    c = db.rawQuery("SELECT rowid as _id, kode, nama FROM tabel_bank ORDER BY nama ASC", null);
                    ListAdapter = new SimpleCursorAdapter( this, R.layout.bank_item, c, from, to);
                    tp.setAdapter(ListAdapter);
                    data_kosong.setVisibility(View.INVISIBLE);
                } else {
                    c = db.rawQuery("SELECT rowid as _id, kode, nama FROM tabel_bank where nama like ?",
                            new String[]{"%" + nama_mb + "%"});

                    ListAdapter = new SimpleCursorAdapter( this, R.layout.bank_item, c, from, to);
                    int jumlah=ListAdapter.getCount();
                    // The adapter is set even with zero rows so the previous results are cleared,
                    // while data_kosong becomes visible.
                    if(jumlah==0){
                        //tampilan di jika Kosong
                        data_kosong.setVisibility(View.VISIBLE);
                        tp.setAdapter(ListAdapter);
                    }else{
                        tp.setAdapter(ListAdapter);
                        data_kosong.setVisibility(View.INVISIBLE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_ct_kodebank);
        dbHelper = new DatabaseHelper(KodeBank.this);
        sessionHelper = new DataSyncHelper(KodeBank.this);
        sessionHelper.open();
        db = dbHelper.getReadableDatabase();
        // The ListView uses the platform id android.R.id.list rather than an app-defined id.
        tp = (ListView)findViewById(android.R.id.list);
        et = (EditText)findViewById(R.id.et);
        data_kosong = (TextView)findViewById(R.id.data_kosong);

        pilih_hari();


        tp.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> filter, View v, int position, long id) {
                TextView string_kode = (TextView)v.findViewById(R.id.tv_kode);//ID dari TextView satu
                final String value_kode = string_kode.getText().toString();

                TextView string_nama = (TextView)v.findViewById(R.id.tv_bank);//ID dari TextView dua
                final String vaule_nama = string_nama.getText().toString();

                final Intent data = new Intent(KodeBank.this, CashToTransferActivity.class);
                data.putExtra("s_kode",value_kode );
                data.putExtra("s_nama",vaule_nama );
                KodeBank.this.setResult(10, data);
                KodeBank.this.finish();
            }
        });

        // Only onTextChanged acts, so the query reruns once per text change; the other two
        // callbacks are intentionally empty.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchhari();
            }

            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });

    }

    @Override
    protected void onDestroy() {
        sessionHelper.close();
        dbHelper.close();
        super.onDestroy();
    }

}
