/*
 * Keeps two independent settings. The radio group writes "namaScanner" into the MerchantInfo
 * preferences on each change. The printer list shows the bonded Bluetooth devices; a tap stores
 * the listed string in tabel_setting under kode "printer" and updates the label. The stored
 * printer is read back through MerchantHelper.getDatabaseString.
 */
package lpi.myboss.Setting;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.util2.MerchantHelper;
import jd.DatabaseHelper;
import lpi.myboss.R;

/**
 * The drawers' "Pengaturan": the QR scanner the app opens (pref MerchantInfo/namaScanner,
 * "Scanner_01" or "Scanner_02") and the Bluetooth printer the receipts go to (tabel_setting
 * kode "printer", the paired device's name).
 */
public class Setting extends AppCompatActivity {
    RadioGroup scannerGroup;
    ListView printerList;
    TextView printerText;
    /**
     * Same order as the list rows, so a click position gives the string that is saved.
     */
    final List<String> printerNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_main);
        scannerGroup = (RadioGroup) findViewById(R.id.rg_scanner);
        printerList = (ListView) findViewById(R.id.list_printer);
        printerText = (TextView) findViewById(R.id.text_printer);

        final SharedPreferences prefs = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
        // A missing preference counts as "Scanner_01", and any stored value other than
        // "Scanner_02" checks the first button.
        scannerGroup.check("Scanner_02".equals(prefs.getString("namaScanner", "Scanner_01"))
                ? R.id.rb_scanner_02 : R.id.rb_scanner_01);
        // The listener is attached after the initial check, so opening the screen does not rewrite
        // the preference.
        scannerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                prefs.edit().putString("namaScanner", checkedId == R.id.rb_scanner_02 ? "Scanner_02" : "Scanner_01").apply();
            }
        });

        String printer = MerchantHelper.getDatabaseString(this, "printer");
        // With no stored printer, "-" is shown.
        printerText.setText(printer == null ? "-" : printer);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.getBondedDevices() != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                // A device without a name is listed by its address, and that address is then the
                // string saved as the printer.
                printerNames.add(device.getName() != null ? device.getName() : device.getAddress());
            }
        }
        printerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, printerNames));
        printerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                savePrinter(printerNames.get(position));
            }
        });
    }

    /**
     * Whether an existing "printer" row is replaced or a new one is added depends on a unique key
     * on kode in tabel_setting. The finally block closes the database even when the insert throws.
     */
    private void savePrinter(String name) {
        SQLiteDatabase db = new DatabaseHelper(this).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("kode", "printer");
        values.put("text1", name);
        try {
            db.insertWithOnConflict("tabel_setting", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
        printerText.setText(name);
        Toast.makeText(this, "Printer disimpan", Toast.LENGTH_SHORT).show();
    }
}
