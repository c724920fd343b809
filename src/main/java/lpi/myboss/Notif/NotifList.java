/*
 * Shows locally stored notifications from the SQLite table tabel_notif in a list, and opens a
 * detail screen for a tapped row. onCreate opens the database, sets is_enable to 'FALSE' on all
 * rows and wires the list click handler. It then calls ensureTable, which prunes old rows and
 * loads the list when the table has data, or creates the table when querying it fails. The cursor
 * and database opened here stay in fields until onDestroy closes them.
 */
package lpi.myboss.Notif;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.MainActivity;
import lpi.myboss.R;

import maintenance.MaintenanceChecker;

import app.util2.MerchantHelper;

public class NotifList extends AppCompatActivity {
    ListView notifListView;
    TextView emptyText, nameText, phoneText, balanceText;
    /**
     * Backs the list adapter, so it stays open for the activity's life and is closed in onDestroy.
     */
    Cursor cursor;
    protected ListAdapter adapter;
    ImageView profileImage;
    DataSyncHelper notifSync ;
    DatabaseHelper dbHelper ;
    SQLiteDatabase database;
    String logTag = "NotifList" ;
    /**
     * Reference time for pruning; set in onCreate before ensureTable uses it.
     */
    String currentDate ;
    MerchantHelper helper ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.notiflist_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Notifikasi Bersama");
        setSupportActionBar(toolbar);

        new MaintenanceChecker(this).checkMaintenance();
        dbHelper = new DatabaseHelper(this);
        notifSync = new DataSyncHelper(this);
        notifSync.open();
        database = dbHelper.getReadableDatabase();
        profileImage = (ImageView) findViewById(R.id.foto_profil);
        nameText = (TextView)findViewById(R.id.nama);
        phoneText = (TextView) findViewById(R.id.no_hp);
        balanceText = (TextView) findViewById(R.id.saldo);
        notifListView = (ListView) findViewById(android.R.id.list);
        emptyText = (TextView) findViewById(R.id.data_kosong);
        // Update
        try {
            // On a first run the table may not exist yet. The exception is caught here, and
            // ensureTable creates the table afterwards.
            database.execSQL("UPDATE tabel_notif SET is_enable='FALSE'");
            Log.d("NOTIF", "UPDATE tabel_notif SET is_enable='TRUE' ALL Sukses");
        } catch (Exception ex) {
            Log.d("NOTIF", "UPDATE tabel_notif SET is_enable='TRUE' ALL Gagal");
        }
        notifListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View v, int position,long id) {
                // The adapter fills each row view's TextViews with its values, so the handler
                // reads them back from the view instead of from the cursor.
                String waktu = formatDate(((TextView) v.findViewById(R.id.datetime))
                        .getText().toString());
                String text = ((TextView) v.findViewById(R.id.title)).getText().toString();
                String text2 = ((TextView) v.findViewById(R.id.body)).getText().toString();
                String notifId = ((TextView) v.findViewById(R.id.notif_id)).getText().toString();
                // Only time, title and body are passed on. The time is reformatted first and
                // becomes empty if it cannot be parsed.
                Intent intentnotif = new Intent(NotifList.this, ShowNotif.class);
                intentnotif.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentnotif.putExtra("time", waktu);
                intentnotif.putExtra("message", text2);
                intentnotif.putExtra("title", text);
                startActivity(intentnotif);
            }
        });
        helper = new MerchantHelper(this) ;
        // Must be set before ensureTable, which builds its delete query from it.
        currentDate = helper.currentDateTime() ;
        ensureTable () ;
    }

    private void ensureTable (){
        // Create if not exist :
        try {
            // Serves as an existence check: a missing table makes rawQuery throw, and the catch
            // block then creates it.
            Cursor test = database.rawQuery("SELECT * FROM tabel_notif", null);
            if (test != null) {
                // When rows exist they are pruned, reset and loaded. With an empty table
                // loadNotifications is not called, so no adapter is set and the empty-state text
                // keeps its layout default.
                if (test.getCount() > 0) {
                    // remove old data
                    String deleteQ = "DELETE FROM tabel_notif WHERE datetime <= date('"+currentDate+"','-3 day')" ;
                    database.execSQL(deleteQ);
                    // Clears the notifications shown by the OneSignal SDK once the stored list is
                    // pruned.
                    OneSignal.clearOneSignalNotifications();
                    // clear old notif
                    String updateQ = "UPDATE tabel_notif SET is_enable = 'FALSE'";
                    database.execSQL(updateQ);
                    loadNotifications();
                } else {
                    Log.d(logTag,  "Table c_tagTempNotif doesn't exist without data");
                }
                test.close();
            } else {
                Log.d(logTag,"Table c_tagTempNotif doesn't exist ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(logTag,"Table c_tagTempNotif doesn't exist : "+e.getMessage());
            // Creates the table with notif_id as primary key and a default for datetime. The list
            // stays empty until rows are inserted elsewhere.
            String MessageTemplate = "CREATE TABLE tabel_notif (notif_id VARCHAR PRIMARY KEY  NOT NULL ,title VARCHAR,body VARCHAR," +
                    "big_picture VARCHAR,tanggal VARCHAR,pengirim VARCHAR,nominal VARCHAR,is_enable VARCHAR," +
                    "datetime DATETIME DEFAULT '2017-01-01 01:01:01')" ;
            database.execSQL(MessageTemplate);
        }
    }
    private void loadNotifications() {
        try {

            // SimpleCursorAdapter needs an _id column, supplied here by aliasing rowid. Ordering
            // by rowid descending puts the newest inserted rows first.
            cursor = database.rawQuery("SELECT rowid as _id, notif_id, title, body, tanggal, pengirim, nominal, is_enable, datetime" +
                            " FROM tabel_notif ORDER BY rowid DESC",
                    null);
            String[] from = new String[] { "notif_id", "title", "body", "tanggal",
                    "pengirim", "nominal", "is_enable", "datetime" };
            // from and to are matched by position, so the eight columns and eight view ids must
            // stay in the same order.
            int[] to = new int[] { R.id.notif_id, R.id.title, R.id.body, R.id.time,
                    R.id.pengirim, R.id.denom, R.id.is_enable,
                    R.id.datetime };
            // Now create a simple cursor adapter and set it to display
            adapter = new SimpleCursorAdapter(this, R.layout.notif_item,
                    cursor, from, to);
            // With no rows the adapter is never attached and the empty message is shown; otherwise
            // the message is hidden.
            if(adapter.getCount() == 0){
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tidak ada data pemberitahuan");
            } else {
                notifListView.setAdapter(adapter);
                emptyText.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into a weekday-first form in the Indonesian locale. Any text
     * that fails to parse yields an empty string.
     */
    private String formatDate (String date){
        DateFormat srcDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",new Locale("id","ID"));
        DateFormat destDf = new SimpleDateFormat("EEEE dd-MMM-yyyy HH:mm:ss",new Locale("id","ID"));

        // parse the date string into Date object
        try {

            Date dateObj = srcDf.parse(date);
            if(dateObj != null)
                return destDf.format(dateObj);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }
    public void Home(View v) {
        // Acts only when the clicked view is the home button, then finishes so this screen is not
        // left under MainActivity.
        if (v.getId() == R.id.btn_home) {
            Intent intentHome = new Intent(NotifList.this, MainActivity.class);
            startActivity(intentHome);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed before the database it reads from.
        if (cursor != null) {
            cursor.close();
        }
        if (database != null) {
            database.close();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the navigation drawer if it is open; if the drawer is closed, it leaves the
        // activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are added here.
        return true;
    }


}
