/*
 * Shows one customer record, picked by the "id_cust" intent extra, in an editable form and lets
 * the user change it, delete it or leave. onCreate wires the views and buttons, then loadCustomer
 * reads the row from tabel_master_customer and fills the name and phone fields. The update button
 * writes the fields back and reloads them. The delete button asks for confirmation, then removes
 * the customer's rows from three tables and closes the screen. All database work uses the db
 * handle opened in onCreate, and customerName and customerPhone keep the last loaded values
 * between calls.
 */
package lpi.myboss.Tagihan.LoketTagihan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;

public class PelangganForm extends Activity{

    SQLiteDatabase db;
    DatabaseHelper dbHelper;
    private DataSyncHelper schemaHelper;
    Cursor cursor;
    /**
     * customerId is set once from the intent; the other two hold whatever loadCustomer last read.
     */
    String customerId,customerName,customerPhone;
    EditText nameField,phoneField;
    TextView idLabel;
    Button deleteButton,updateButton, cancelButton;

    private void loadCustomer(String id)
    {
        // Columns are read by position below, so index 1 must be the name and index 2 the phone in
        // the table's column order.
        cursor = db.rawQuery("SELECT * FROM tabel_master_customer WHERE no_cust=?", new String[]{String.valueOf(id)});
        if (cursor.getCount()>0)
        {
            cursor.moveToPosition(0);
            customerName = cursor.getString(1);
            customerPhone = cursor.getString(2);
        }else {
            // Here customerName and customerPhone keep what they held before, which is null on the
            // first load.
            Toast.makeText(this,"Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        cursor.close();

        if (customerName != null) {
            // append adds to any text already in the field, which is why updateCustomer clears
            // both fields before calling this.
            nameField.append(customerName);
        }
        if (customerPhone != null) {
            phoneField.append(customerPhone);
        }
    }

    private void deleteCustomer(String id)
    {
        String[] args = new String[]{String.valueOf(id)};
        // The same no_cust argument removes the customer from the master table and from both
        // billing tables.
        db.delete("tabel_master_customer","no_cust=?", args);
        db.delete("tabel_tagihan_inquiry","no_cust=?", args);
        db.delete("tabel_tagihan_customer","no_cust=?", args);
        Toast.makeText(this,"Data Terhapus", Toast.LENGTH_LONG).show();
        // The form closes because the record it shows no longer exists.
        finish();
    }

    private void updateCustomer(String id)
    {
        // These ids are the same views held in nameField and phoneField, so the saved text is what
        // the user typed there.
        EditText nama_pelanggan = (EditText) this.findViewById(R.id.txt_pelanggan);
        String nama =nama_pelanggan.getText().toString();

        EditText no_hp = (EditText) this.findViewById(R.id.txt_nohp);
        String hp = no_hp.getText().toString();
        Log.d("NAMA dan HP",id+"-"+nama+"-"+hp);

        ContentValues cv=new ContentValues();
        cv.put("nama_cust", nama);
        cv.put("no_tlp", hp);

        // Only the name and phone change; no_cust stays the key that selects the row.
        db.update("tabel_master_customer", cv, "no_cust=?", new String[]{String.valueOf(id)});
        // Clearing first stops loadCustomer's append from doubling the text, and the reload then
        // shows the values as stored.
        nameField.setText("");
        phoneField.setText("");
        loadCustomer(id);

        Toast.makeText(this,"Data berhasil diubah", Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_cust);
        dbHelper = new DatabaseHelper(this);
        schemaHelper = new DataSyncHelper(this);

        schemaHelper.open();
        db = dbHelper.getReadableDatabase();

        Intent intent = getIntent();
        customerId = intent.getStringExtra("id_cust");

        nameField = (EditText) this.findViewById(R.id.txt_pelanggan);
        phoneField = (EditText) this.findViewById(R.id.txt_nohp);
        idLabel = (TextView) this.findViewById(R.id.txt_id);

        deleteButton = (Button) this.findViewById(R.id.hapus);
        updateButton = (Button) this.findViewById(R.id.ubah);
        cancelButton = (Button) this.findViewById(R.id.batal);


        // MULTIPLY tints each button's existing background with the same colour.
        deleteButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        updateButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        cancelButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PelangganForm.this);
                builder.setTitle("Peringatan !");
                // customerName is the value from the last load, so after an update the dialog
                // shows the new name.
                builder.setMessage("Hapus pelanggan \n"+customerName+"\n\nApakah Anda yakin?");
                builder.setPositiveButton("Ya", new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Deletion runs only on "Ya"; "Tidak" just closes the dialog.
                        deleteCustomer(customerId);
                    }

                });

                builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCustomer(customerId);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This runs after the listeners are set and fills the form with the customer's stored name
        // and phone.
        loadCustomer(customerId);

    }
}
