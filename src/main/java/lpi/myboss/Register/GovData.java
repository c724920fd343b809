/*
 * Lets the user pick one row of tabel_pemerintahan at the level named by the "gov" extra
 * (postalcode, provinsi, kabkota, kecamatan or kelurahan) and returns that row as the activity
 * result. onCreate reads the level and the parent filters from the launching intent, opens the
 * database and calls loadDefault, which picks the loader for that level. Each loader or search
 * method runs one SQL query and binds its cursor to the list through a SimpleCursorAdapter. Every
 * edit in the search box goes through reloadSearch to the matching search method and then closes
 * cursors that are no longer used. Tapping a row copies its bound text fields into a result intent
 * with a level-specific result code and finishes. The cursor field and the list's current adapter
 * are the shared state that the loaders, searches, closeReplaced and onDestroy work on together.
 */
package lpi.myboss.Register;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jd.DatabaseHelper;

import jd.DataSyncHelper;

import lpi.myboss.R;

public class GovData extends AppCompatActivity {

    DatabaseHelper dbHelper;
    private DataSyncHelper dataSyncHelper;
    /**
     * Readable handle used by every query in this class. It is opened once in onCreate and closed
     * last in onDestroy, after the cursors that read from it.
     */
    SQLiteDatabase database;

    ListView listView;
    EditText searchInput;
    TextView emptyText;
    /**
     * Only the search methods set this field. The load methods build local adapters, so this can
     * differ from what the list shows, and the cleanup code relies on listView.getAdapter()
     * instead.
     */
    protected ListAdapter listAdapter;
    /**
     * Result of the most recent query, whichever method ran it. It can differ from the cursor
     * behind the visible list, for example when a load method found zero rows and did not swap the
     * adapter, so closeReplaced and onDestroy check both.
     */
    Cursor cursor;
    /**
     * The level to list and the parent filters from the launching intent. The queries pass these
     * through String.valueOf(Object), so an absent extra is bound as the text "null", not as SQL
     * NULL.
     */
    String govType, provId, kotaId, kecId, kelId, postalCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg2_gov_main);

        // govType must be present, because this branch chain and every later dispatcher call
        // equals on it, and a launch without the "gov" extra throws a NullPointerException there.
        govType = getIntent().getStringExtra("gov");
        provId = getIntent().getStringExtra("prov_id");
        kotaId = getIntent().getStringExtra("kota_id");
        kecId = getIntent().getStringExtra("kec_id");
        kelId = getIntent().getStringExtra("kel_id");
        // Only the provinsi level uses postalCode, to narrow the provinces to those with a row
        // holding that code.
        postalCode = getIntent().getStringExtra("postalcode");

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title follows the same five level strings as loadDefault and reloadSearch. Any other
        // value sets no title here and later runs no loader, so the list stays empty.
        if (govType.equals("postalcode")) {
            toolbar.setTitle("Daftar Kode Pos");
        } else if (govType.equals("provinsi")) {
            toolbar.setTitle("Daftar Provinsi");
        } else if (govType.equals("kabkota")) {
            toolbar.setTitle("Daftar Kab/Kota");
        } else if (govType.equals("kecamatan")) {
            toolbar.setTitle("Daftar Kecamatan");
        } else if (govType.equals("kelurahan")) {
            toolbar.setTitle("Daftar Kelurahan");
        }
        setSupportActionBar(toolbar);

        dbHelper = new DatabaseHelper(this);
        dataSyncHelper = new DataSyncHelper(this);
        dataSyncHelper.open();
        database = dbHelper.getReadableDatabase();

        listView = findViewById(android.R.id.list);
        searchInput = findViewById(R.id.et);
        // Only the search methods make emptyText visible, when a filter matches nothing. The load
        // methods only ever hide it.
        emptyText = findViewById(R.id.data_kosong);

        // The list is filled before the listeners are attached, so the first display is the
        // unfiltered list for the level.
        loadDefault();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The values are read back from the row's TextViews rather than from the cursor,
                // so they are exactly the strings the adapter bound. For grouped levels they come
                // from the one row SQLite picked to represent the group.
                String s_data = ((TextView) view.findViewById(R.id.tv_view_data)).getText().toString();
                String s_prov_id = ((TextView) view.findViewById(R.id.tv_prov_id)).getText().toString();
                String s_prov_name = ((TextView) view.findViewById(R.id.tv_prov_name)).getText().toString();
                String s_kota_id = ((TextView) view.findViewById(R.id.tv_kota_id)).getText().toString();
                String s_kota_name = ((TextView) view.findViewById(R.id.tv_kota_name)).getText().toString();
                String s_kec_id = ((TextView) view.findViewById(R.id.tv_kec_id)).getText().toString();
                String s_kec_name = ((TextView) view.findViewById(R.id.tv_kec_name)).getText().toString();
                String s_kel_id = ((TextView) view.findViewById(R.id.tv_kel_id)).getText().toString();
                String s_kel_name = ((TextView) view.findViewById(R.id.tv_kel_name)).getText().toString();
                String s_postalcode = ((TextView) view.findViewById(R.id.tv_postalcode)).getText().toString();

                // The intent only carries the extras. Because it is handed to setResult, it goes
                // to whichever activity started this one for a result, not to the class named
                // here.
                Intent intent = new Intent(GovData.this, RegisterSecondStepActivity.class);
                intent.putExtra("s_view_data", s_data);
                intent.putExtra("s_prov_id", s_prov_id);
                intent.putExtra("s_prov_name", s_prov_name);
                intent.putExtra("s_kota_id", s_kota_id);
                intent.putExtra("s_kota_name", s_kota_name);
                intent.putExtra("s_kec_id", s_kec_id);
                intent.putExtra("s_kec_name", s_kec_name);
                intent.putExtra("s_kel_id", s_kel_id);
                intent.putExtra("s_kel_name", s_kel_name);
                intent.putExtra("s_postalcode", s_postalcode);
                // The incoming level and parent ids are echoed back, without the postal code, so
                // the caller can tell which request this answers and keep its earlier choices.
                intent.putExtra("gov", govType);
                intent.putExtra("prov_id", provId);
                intent.putExtra("kota_id", kotaId);
                intent.putExtra("kec_id", kecId);
                intent.putExtra("kel_id", kelId);

                // Each level gets its own result code: postalcode 1011, provinsi 1012, kabkota
                // 1013, kecamatan 1014, kelurahan 1015, and the caller must match on these. For
                // any other level no result is set, and the caller receives the default cancelled
                // result.
                if (govType.equals("postalcode")) {
                    setResult(1011, intent);
                } else if (govType.equals("provinsi")) {
                    setResult(1012, intent);
                } else if (govType.equals("kabkota")) {
                    setResult(1013, intent);
                } else if (govType.equals("kecamatan")) {
                    setResult(1014, intent);
                } else if (govType.equals("kelurahan")) {
                    setResult(1015, intent);
                }
                // Finishing ends the pick. onDestroy then releases the cursors and the database.
                finish();
            }
        });

        // onTextChanged fires on every edit, including deletions and text set from code, so each
        // keystroke runs a fresh query and opens a new cursor. The other two callbacks are not
        // needed for that.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                reloadSearch();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Filters provinces by a substring of prov_name. An empty box falls back to loadDefault, which
     * for this level goes through loadProvinsiByPostal and so applies the postal code filter
     * again. A non-empty search ignores postalCode and looks at every province.
     */
    private void searchProvinsi() {
        String searching = searchInput.getText().toString();
        if (searching.equals("")) {
            loadDefault();
        } else if (!searching.equals("")) {
            try {
                Log.d("TPLOGS", "getDataProvinsiSearch " + postalCode + " " + searching);
                // rowid is aliased to _id because SimpleCursorAdapter requires a column with that
                // name. GROUP BY prov_name keeps one row per name, and SQLite fills the other
                // columns from one of the grouped rows. The term is wrapped as %term%, so "ba"
                // matches any name containing "ba". ASCII case is ignored, and a % or _ typed by
                // the user acts as a wildcard.
                cursor = database.rawQuery("SELECT rowid as _id, prov_id, prov_name," +
                        " kota_id, kota_name, kec_id, kec_name, kel_id, kel_name, postal_code" +
                        " FROM tabel_pemerintahan" +
                        " WHERE prov_name LIKE ?" +
                        " GROUP BY prov_name" +
                        " ORDER BY prov_name ASC", new String[]{"%" + searching + "%"});
                // The first column is bound to tv_view_data as the visible label. The remaining
                // nine pairs fill the per-row fields that onItemClick reads back. The two arrays
                // are paired by index, so they must keep the same length and order.
                listAdapter = new SimpleCursorAdapter(
                        this,
                        R.layout.gov_item,
                        cursor,                                              // Pass in the cursor to bind to.
                        new String[]{"prov_name", "prov_id", "prov_name",
                                "kota_id", "kota_name",
                                "kec_id", "kec_name",
                                "kel_id", "kel_name", "postal_code"},   // Array of cursor columns to bind to.
                        new int[]{R.id.tv_view_data, R.id.tv_prov_id, R.id.tv_prov_name,
                                R.id.tv_kota_id, R.id.tv_kota_name,
                                R.id.tv_kec_id, R.id.tv_kec_name,
                                R.id.tv_kel_id, R.id.tv_kel_name, R.id.tv_postalcode});  // Parallel array of which template objects to bind to those columns.

                // When nothing matches, the empty adapter is still installed so the old rows
                // disappear, and the empty label is shown.
                if (listAdapter.getCount() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    listView.setAdapter(listAdapter);
                } else {
                    listView.setAdapter(listAdapter);
                    emptyText.setVisibility(View.INVISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                cursor = database.rawQuery("SELECT rowid as _id, prov_id, prov_name," +
                        " kota_id, kota_name, kec_id, kec_name, kel_id, kel_name, postal_code" +
                        " FROM tabel_pemerintahan" +
                        " GROUP BY prov_name" +
                        " ORDER BY prov_name ASC", null);
                listAdapter = new SimpleCursorAdapter(
                        this,
                        R.layout.gov_item,
                        cursor,                                              // Pass in the cursor to bind to.
                        new String[]{"prov_name", "prov_id", "prov_name",
                                "kota_id", "kota_name",
                                "kec_id", "kec_name",
                                "kel_id", "kel_name", "postal_code"},   // Array of cursor columns to bind to.
                        new int[]{R.id.tv_view_data, R.id.tv_prov_id, R.id.tv_prov_name,
                                R.id.tv_kota_id, R.id.tv_kota_name,
                                R.id.tv_kec_id, R.id.tv_kec_name,
                                R.id.tv_kel_id, R.id.tv_kel_name, R.id.tv_postalcode});  // Parallel array of which template objects to bind to those columns.

                listView.setAdapter(listAdapter);
                emptyText.setVisibility(View.INVISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Dispatches to the unfiltered loader for govType. It is also the fallback every search method
     * uses when the box is cleared.
     */
    private void loadDefault() {
        if (govType.equals("postalcode")) {
            loadPostalCode();
        } else if (govType.equals("provinsi")) {
            loadProvinsiByPostal();
        } else if (govType.equals("kabkota")) {
            loadKabkota();
        } else if (govType.equals("kecamatan")) {
            loadKecamatan();
        } else if (govType.equals("kelurahan")) {
            loadKelurahan();
        }
    }

    /**
     * Lists kecamatan inside the chosen provinsi and kabkota, one row per kec_name, sorted by
     * name. Both parent ids must match exactly.
     */
    private void loadKecamatan() {
        try {
            cursor = database.rawQuery("SELECT rowid as _id, prov_id, prov_name," +
                    " kota_id, kota_name, kec_id, kec_name, kel_id, kel_name, postal_code" +
                    " FROM tabel_pemerintahan" +
                    " WHERE prov_id=?" +
                    " AND kota_id=?" +
                    " GROUP BY kec_name" +
                    " ORDER BY kec_name ASC", new String[]{String.valueOf(provId), String.valueOf(kotaId)});
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                    this,
                    R.layout.gov_item,
                    cursor,                                    // Pass in the cursor to bind to.
                    new String[]{"kec_name", "prov_id", "prov_name",
                            "kota_id", "kota_name",
                            "kec_id", "kec_name",
                            "kel_id", "kel_name", "postal_code"},   // Array of cursor columns to bind to.
                    new int[]{R.id.tv_view_data, R.id.tv_prov_id, R.id.tv_prov_name,
                            R.id.tv_kota_id, R.id.tv_kota_name,
                            R.id.tv_kec_id, R.id.tv_kec_name,
                            R.id.tv_kel_id, R.id.tv_kel_name, R.id.tv_postalcode});  // Parallel array of which template objects to bind to those columns.

            // On zero rows the new adapter is discarded, and the list keeps whatever it showed
            // before. The new cursor stays in the cursor field, where a later reloadSearch or
            // onDestroy closes it.
            if (adapter.getCount() == 0) {
                Log.d("TPLOGS", " adapter.getCount() == 0 ");
            } else {
                listView.setAdapter(adapter);
                emptyText.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same query as loadKecamatan with an added kec_name LIKE filter. The parent ids are still
     * applied, so results never leave the chosen kabkota.
     */
    private void searchKecamatan() {
        String searching = searchInput.getText().toString();
        if (searching.equals("")) {
            loadDefault();
        } else if (!searching.equals("")) {
            try {
                // The bind order is provId, kotaId, then the wrapped term, matching the three
                // placeholders from left to right.
                cursor = database.rawQuery("SELECT rowid as _id, prov_id, prov_name," +
                        " kota_id, kota_name, kec_id, kec_name, kel_id, kel_name, postal_code" +
                        " FROM tabel_pemerintahan" +
                        " WHERE prov_id=?" +
                        " AND kota_id=?" +
                        " AND kec_name LIKE ?" +
                        " GROUP BY kec_name" +
                        " ORDER BY kec_name ASC",
                        new String[]{String.valueOf(provId), String.valueOf(kotaId), "%" + searching + "%"});
                listAdapter = new SimpleCursorAdapter(
                        this,
                        R.layout.gov_item,
                        cursor,                                    // Pass in the cursor to bind to.
                        new String[]{"kec_name", "prov_id", "prov_name",
                                "kota_id", "kota_name",
                                "kec_id", "kec_name",
                                "kel_id", "kel_name", "postal_code"},   // Array of cursor columns to bind to.
                        new int[]{R.id.tv_view_data, R.id.tv_prov_id, R.id.tv_prov_name,
                                R.id.tv_kota_id, R.id.tv_kota_name,
                                R.id.tv_kec_id, R.id.tv_kec_name,
                                R.id.tv_kel_id, R.id.tv_kel_name, R.id.tv_postalcode});  // Parallel array of which template objects to bind to those columns.

                if (listAdapter.getCount() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    listView.setAdapter(listAdapter);
                } else {
                    listView.setAdapter(listAdapter);
                    emptyText.setVisibility(View.INVISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                cursor = database.rawQuery("SELECT rowid as _id, prov_id, prov_name," +
                        " kota_id, kota_name, kec_id, kec_name, kel_id, kel_name, postal_code" +
                        " FROM tabel_pemerintahan" +
                        " WHERE prov_id=?" +
                        " AND kota_id=?" +
                        " GROUP BY kec_name" +
                        " ORDER BY kec_name ASC", new String[]{String.valueOf(provId), String.valueOf(kotaId)});
                listAdapter = new SimpleCursorAdapter(
                        this,
                        R.layout.gov_item,
                        cursor,                                    // Pass in the cursor to bind to.
                        new String[]{"kec_name", "prov_id", "prov_name",
                                "kota_id", "kota_name",
                                "kec_id", "kec_name",
                                "kel_id", "kel_name", "postal_code"},   // Array of cursor columns to bind to.
                        new int[]{R.id.tv_view_data, R.id.tv_prov_id, R.id.tv_prov_name,
                                R.id.tv_kota_id, R.id.tv_kota_name,
                                R.id.tv_kec_id, R.id.tv_kec_name,
                                R.id.tv_kel_id, R.id.tv_kel_name, R.id.tv_postalcode});  // Parallel array of which template objects to bind to those columns.

                listView.setAdapter(listAdapter);
                emptyText.setVisibility(View.INVISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Lists kelurahan within the chosen provinsi, kabkota and kecamatan, one row per kel_name. All
     * three ids must match, so if any filter finds nothing, the list is left as it was.
     */
    private void loadKelurahan() {
        try {
            cursor = database.rawQuery("SELECT rowid as _id, prov_id, prov_name," +
                    " kota_id, kota_name, kec_id, kec_name, kel_id, kel_name, postal_code" +
                    " FROM tabel_pemerintahan" +
                    " WHERE prov_id=?" +
                    " AND kota_id=?" +
                    " AND kec_id=?" +
                    " GROUP BY kel_name" +
                    " ORDER BY kel_name ASC",
                    new String[]{String.valueOf(provId), String.valueOf(kotaId), String.valueOf(kecId)});
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                    this,
                    R.layout.gov_item,
                    cursor,                                    // Pass in the cursor to bind to.
                    new String[]{"kel_name", "prov_id", "prov_name",
                            "kota_id", "kota_name",
                            "kec_id", "kec_name",
                            "kel_id", "kel_name", "postal_code"},   // Array of cursor columns to bind to.
                    new int[]{R.id.tv_view_data, R.id.tv_prov_id, R.id.tv_prov_name,
                            R.id.tv_kota_id, R.id.tv_kota_name,
                            R.id.tv_kec_id, R.id.tv_kec_name,
                            R.id.tv_kel_id, R.id.tv_kel_name, R.id.tv_postalcode});  // Parallel array of which template objects to bind to those columns.

            if (adapter.getCount() == 0) {
                Log.d("TPLOGS", " adapter.getCount() == 0 ");
            } else {
                listView.setAdapter(adapter);
                emptyText.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Filters kelurahan by a substring of kel_name while the three parent ids stay fixed.
     */
    private void searchKelurahan() {
        String searching = searchInput.getText().toString();
        if (searching.equals("")) {
            loadDefault();
        } else if (!searching.equals("")) {
            try {
                // Four placeholders, bound in the order provId, kotaId, kecId, then %term%.
                cursor = database.rawQuery("SELECT rowid as _id, prov_id, prov_name," +
                        " kota_id, kota_name, kec_id, kec_name, kel_id, kel_name, postal_code" +
                        " FROM tabel_pemerintahan" +
                        " WHERE prov_id=?" +
                        " AND kota_id=?" +
                        " AND kec_id=?" +
                        " AND kel_name LIKE ?" +
                        " GROUP BY kel_name" +
                        " ORDER BY kel_name ASC",
                        new String[]{String.valueOf(provId), String.valueOf(kotaId), String.valueOf(kecId),
                                "%" + searching + "%"});
                listAdapter = new SimpleCursorAdapter(
                        this,
                        R.layout.gov_item,
                        cursor,                                    // Pass in the cursor to bind to.
                        new String[]{"kel_name", "prov_id", "prov_name",
                                "kota_id", "kota_name",
                                "kec_id", "kec_name",
                                "kel_id", "kel_name", "postal_code"},   // Array of cursor columns to bind to.
                        new int[]{R.id.tv_view_data, R.id.tv_prov_id, R.id.tv_prov_name,
                                R.id.tv_kota_id, R.id.tv_kota_name,
                                R.id.tv_kec_id, R.id.tv_kec_name,
                                R.id.tv_kel_id, R.id.tv_kel_name, R.id.tv_postalcode});  // Parallel array of which template objects to bind to those columns.

                if (listAdapter.getCount() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    listView.setAdapter(listAdapter);
                } else {
                    listView.setAdapter(listAdapter);
                    emptyText.setVisibility(View.INVISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                cursor = database.rawQuery("SELECT rowid as _id, prov_id, prov_name," +
                        " kota_id, kota_name, kec_id, kec_name, kel_id, kel_name, postal_code" +
                        " FROM tabel_pemerintahan" +
                        " WHERE prov_id=?" +
                        " AND kota_id=?" +
                        " AND kec_id=?" +
                        " GROUP BY kel_name" +
                        " ORDER BY kel_name ASC",
                        new String[]{String.valueOf(provId), String.valueOf(kotaId), String.valueOf(kecId)});
                listAdapter = new SimpleCursorAdapter(
                        this,
                        R.layout.gov_item,
                        cursor,                                    // Pass in the cursor to bind to.
                        new String[]{"kel_name", "prov_id", "prov_name",
                                "kota_id", "kota_name",
                                "kec_id", "kec_name",
                                "kel_id", "kel_name", "postal_code"},   // Array of cursor columns to bind to.
                        new int[]{R.id.tv_view_data, R.id.tv_prov_id, R.id.tv_prov_name,
                                R.id.tv_kota_id, R.id.tv_kota_name,
                                R.id.tv_kec_id, R.id.tv_kec_name,
                                R.id.tv_kel_id, R.id.tv_kel_name, R.id.tv_postalcode});  // Parallel array of which template objects to bind to those columns.

                listView.setAdapter(listAdapter);
                emptyText.setVisibility(View.INVISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Lists kabkota of the chosen provinsi, one row per kota_name. Because it groups by name
     * rather than by id, two rows with the same kota_name under different kota_id values show as a
     * single entry.
     */
    private void loadKabkota() {
        try {
            cursor = database.rawQuery("SELECT rowid as _id, prov_id, prov_name," +
                    " kota_id, kota_name, kec_id, kec_name, kel_id, kel_name, postal_code" +
                    " FROM tabel_pemerintahan" +
                    " WHERE prov_id=?" +
                    " GROUP BY kota_name" +
                    " ORDER BY kota_name ASC", new String[]{String.valueOf(provId)});
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                    this,
                    R.layout.gov_item,
                    cursor,                                    // Pass in the cursor to bind to.
                    new String[]{"kota_name", "prov_id", "prov_name",
                            "kota_id", "kota_name",
                            "kec_id", "kec_name",
                            "kel_id", "kel_name", "postal_code"},   // Array of cursor columns to bind to.
                    new int[]{R.id.tv_view_data, R.id.tv_prov_id, R.id.tv_prov_name,
                            R.id.tv_kota_id, R.id.tv_kota_name,
                            R.id.tv_kec_id, R.id.tv_kec_name,
                            R.id.tv_kel_id, R.id.tv_kel_name, R.id.tv_postalcode});  // Parallel array of which template objects to bind to those columns.

            if (adapter.getCount() == 0) {
                Log.d("TPLOGS", " adapter.getCount() == 0 ");
            } else {
                listView.setAdapter(adapter);
                emptyText.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Searches kabkota names within provId. The two placeholders are bound as provId, then %term%.
     */
    private void searchKabkota() {
        String searching = searchInput.getText().toString();
        if (searching.equals("")) {
            loadDefault();
        } else if (!searching.equals("")) {
            try {
                cursor = database.rawQuery("SELECT rowid as _id, prov_id, prov_name," +
                        " kota_id, kota_name, kec_id, kec_name, kel_id, kel_name, postal_code" +
                        " FROM tabel_pemerintahan" +
                        " WHERE prov_id=?" +
                        " AND kota_name LIKE ?" +
                        " GROUP BY kota_name" +
                        " ORDER BY kota_name ASC", new String[]{String.valueOf(provId), "%" + searching + "%"});
                listAdapter = new SimpleCursorAdapter(
                        this,
                        R.layout.gov_item,
                        cursor,                                    // Pass in the cursor to bind to.
                        new String[]{"kota_name", "prov_id", "prov_name",
                                "kota_id", "kota_name",
                                "kec_id", "kec_name",
                                "kel_id", "kel_name", "postal_code"},   // Array of cursor columns to bind to.
                        new int[]{R.id.tv_view_data, R.id.tv_prov_id, R.id.tv_prov_name,
                                R.id.tv_kota_id, R.id.tv_kota_name,
                                R.id.tv_kec_id, R.id.tv_kec_name,
                                R.id.tv_kel_id, R.id.tv_kel_name, R.id.tv_postalcode});  // Parallel array of which template objects to bind to those columns.

                if (listAdapter.getCount() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    listView.setAdapter(listAdapter);
                } else {
                    listView.setAdapter(listAdapter);
                    emptyText.setVisibility(View.INVISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                cursor = database.rawQuery("SELECT rowid as _id, prov_id, prov_name," +
                        " kota_id, kota_name, kec_id, kec_name, kel_id, kel_name, postal_code" +
                        " FROM tabel_pemerintahan" +
                        " WHERE prov_id=?" +
                        " GROUP BY kota_name" +
                        " ORDER BY kota_name ASC", new String[]{String.valueOf(provId)});
                listAdapter = new SimpleCursorAdapter(
                        this,
                        R.layout.gov_item,
                        cursor,                                    // Pass in the cursor to bind to.
                        new String[]{"kota_name", "prov_id", "prov_name",
                                "kota_id", "kota_name",
                                "kec_id", "kec_name",
                                "kel_id", "kel_name", "postal_code"},   // Array of cursor columns to bind to.
                        new int[]{R.id.tv_view_data, R.id.tv_prov_id, R.id.tv_prov_name,
                                R.id.tv_kota_id, R.id.tv_kota_name,
                                R.id.tv_kec_id, R.id.tv_kec_name,
                                R.id.tv_kel_id, R.id.tv_kel_name, R.id.tv_postalcode});  // Parallel array of which template objects to bind to those columns.

                listView.setAdapter(listAdapter);
                emptyText.setVisibility(View.INVISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Lists every row ordered by postal_code, with no grouping or filter. A postal code shared by
     * several rows therefore appears once per row, each row carrying its own region fields.
     * reloadSearch never filters this level.
     */
    private void loadPostalCode() {
        try {
            cursor = database.rawQuery("SELECT rowid as _id, prov_id, prov_name," +
                    " kota_id, kota_name, kec_id, kec_name, kel_id, kel_name, postal_code" +
                    " FROM tabel_pemerintahan" +
                    " ORDER BY postal_code ASC", null);
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                    this,
                    R.layout.gov_item,
                    cursor,                                    // Pass in the cursor to bind to.
                    new String[]{"postal_code", "prov_id", "prov_name",
                            "kota_id", "kota_name",
                            "kec_id", "kec_name",
                            "kel_id", "kel_name", "postal_code"},   // Array of cursor columns to bind to.
                    new int[]{R.id.tv_view_data, R.id.tv_prov_id, R.id.tv_prov_name,
                            R.id.tv_kota_id, R.id.tv_kota_name,
                            R.id.tv_kec_id, R.id.tv_kec_name,
                            R.id.tv_kel_id, R.id.tv_kel_name, R.id.tv_postalcode});  // Parallel array of which template objects to bind to those columns.

            if (adapter.getCount() == 0) {
                Log.d("TPLOGS", " adapter.getCount() == 0 ");
            } else {
                listView.setAdapter(adapter);
                emptyText.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The default loader for the provinsi level. It lists only the provinces that have a row with
     * postalCode, and if none does, it falls back to every province.
     */
    private void loadProvinsiByPostal() {
        try {
            cursor = database.rawQuery("SELECT rowid as _id, prov_id, prov_name," +
                    " kota_id, kota_name, kec_id, kec_name, kel_id, kel_name, postal_code" +
                    " FROM tabel_pemerintahan" +
                    " WHERE postal_code=?" +
                    " GROUP BY prov_name" +
                    " ORDER BY prov_name ASC", new String[]{String.valueOf(postalCode)});
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                    this,
                    R.layout.gov_item,
                    cursor,                                    // Pass in the cursor to bind to.
                    new String[]{"prov_name", "prov_id", "prov_name",
                            "kota_id", "kota_name",
                            "kec_id", "kec_name",
                            "kel_id", "kel_name", "postal_code"},   // Array of cursor columns to bind to.
                    new int[]{R.id.tv_view_data, R.id.tv_prov_id, R.id.tv_prov_name,
                            R.id.tv_kota_id, R.id.tv_kota_name,
                            R.id.tv_kec_id, R.id.tv_kec_name,
                            R.id.tv_kel_id, R.id.tv_kel_name, R.id.tv_postalcode});  // Parallel array of which template objects to bind to those columns.

            // Zero rows, for example a postal code the table does not hold, closes this cursor at
            // once. loadAllProvinsi then overwrites the cursor field with a cursor over all
            // provinces.
            if (adapter.getCount() == 0) {
                Log.d("TPLOGS", " adapter.getCount() == 0 call getDataProvinsiAll from getDataProvinsi - ");
                cursor.close();
                loadAllProvinsi();
            } else {
                listView.setAdapter(adapter);
                emptyText.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unfiltered province list, one row per prov_name. It is the provinsi fallback when the postal
     * code filter finds nothing.
     */
    private void loadAllProvinsi() {
        try {
            cursor = database.rawQuery("SELECT rowid as _id, prov_id, prov_name," +
                    " kota_id, kota_name, kec_id, kec_name, kel_id, kel_name, postal_code" +
                    " FROM tabel_pemerintahan" +
                    " GROUP BY prov_name" +
                    " ORDER BY prov_name ASC", null);

            SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                    this,
                    R.layout.gov_item,
                    cursor,                                    // Pass in the cursor to bind to.
                    new String[]{"prov_name", "prov_id", "prov_name",
                            "kota_id", "kota_name",
                            "kec_id", "kec_name",
                            "kel_id", "kel_name", "postal_code"},   // Array of cursor columns to bind to.
                    new int[]{R.id.tv_view_data, R.id.tv_prov_id, R.id.tv_prov_name,
                            R.id.tv_kota_id, R.id.tv_kota_name,
                            R.id.tv_kec_id, R.id.tv_kec_name,
                            R.id.tv_kel_id, R.id.tv_kel_name, R.id.tv_postalcode});  // Parallel array of which template objects to bind to those columns.

            if (adapter.getCount() == 0) {
                Log.d("TPLOGS", " adapter.getCount() == 0 getDataProvinsiAll ");
            } else {
                listView.setAdapter(adapter);
                emptyText.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Entry point for the search box. It saves the current cursor and the adapter on screen, lets
     * the level's search method replace them, and then passes both old cursors to closeReplaced so
     * that only the ones no longer in use are closed. It reads listView and govType, so onCreate
     * must have run first.
     */
    public void reloadSearch() {
        Cursor previous = cursor;
        ListAdapter previousShown = listView.getAdapter();
        if (govType.equals("postalcode")) {
            // The postal code list is not searchable.
        } else if (govType.equals("provinsi")) {
            searchProvinsi();
        } else if (govType.equals("kabkota")) {
            searchKabkota();
        } else if (govType.equals("kecamatan")) {
            searchKecamatan();
        } else if (govType.equals("kelurahan")) {
            searchKelurahan();
        }
        // Example: with cursor A on screen, typing runs searchKabkota, which stores cursor B and
        // shows B's adapter. previous is A, which is neither current nor shown, so A is closed. If
        // the box is then cleared and loadKabkota finds no rows, the list still shows B, so B is
        // kept here.
        closeReplaced(previous);
        // The cursor behind the shown adapter is checked separately because it can differ from the
        // cursor field when a load method found zero rows and left the old adapter in place.
        if (previousShown instanceof SimpleCursorAdapter) {
            closeReplaced(((SimpleCursorAdapter) previousShown).getCursor());
        }
    }

    /**
     * Closes a cursor that is neither the current one nor backing the visible list.
     */
    private void closeReplaced(Cursor previous) {
        ListAdapter shown = listView.getAdapter();
        boolean stillShown = shown instanceof SimpleCursorAdapter
                && ((SimpleCursorAdapter) shown).getCursor() == previous;
        // Nothing is closed in three cases: a null cursor needs no closing, the current cursor
        // stays owned by the field, and the shown cursor still feeds the visible rows.
        if (previous != null && previous != cursor && !stillShown) {
            previous.close();
        }
    }

    /**
     * Releases resources in dependency order. The visible adapter's cursor and the latest cursor
     * are closed first, since both read from database, then the database itself, before the
     * superclass teardown.
     */
    @Override
    protected void onDestroy() {
        ListAdapter shown = listView.getAdapter();
        if (shown instanceof SimpleCursorAdapter && ((SimpleCursorAdapter) shown).getCursor() != null) {
            ((SimpleCursorAdapter) shown).getCursor().close();
        }
        // The field can hold a cursor the list never showed, such as one from a load that found
        // zero rows, so it is closed separately from the adapter's cursor.
        if (cursor != null) {
            cursor.close();
        }
        if (database != null) {
            database.close();
        }
        super.onDestroy();
    }
}
