package lpi.myboss.Login;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Button;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.onesignal.f3_2;
import location.LocationCallbacks;

/**
 * Login screen that also owns the local SQLite schema work. The helpers below create missing
 * tables and add missing columns on the already open database.
 */
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.c_2, f3_2, GoogleApiClient.b_2, LocationCallbacks {
    String logTag;
    String sessionMerchantId;
    String sessionMerchantName;
    String downlinerId;
    String downlinerName;
    Button button;
    /**
     * Must be open before any helper below runs; every one of them queries it directly.
     */
    SQLiteDatabase database;
    private String emailAddress;
    String ownerPin;
    String appId;
    String lastRegId;

    /**
     * Brings older databases up to the current schema. Each missing column is detected with
     * getColumnIndex, which returns -1 for an absent name, and is then added with ALTER TABLE.
     * Running it again on an upgraded database only logs.
     */
    private void upgradeInquiryColumns() {
        int columnIndex;
        // Each column gets its own try so that one failing check or ALTER does not skip the
        // columns after it.
        try {
            // A fresh cursor per column reflects the schema as it stands after any ALTER from the
            // block before.
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_tagihan_inquiry", null);
            columnIndex = cursor.getColumnIndex("additionaldata");
            if (columnIndex == -1) {
                Log.d("ADD_TRACE","Column doesn't exist " + String.valueOf(columnIndex));
                // Rows that already exist get NULL in the new column, since no default is given.
                database.execSQL("ALTER TABLE tabel_tagihan_inquiry ADD COLUMN additionaldata VARCHAR");
            } else {
                Log.d("ADD_TRACE","Column exist " + String.valueOf(columnIndex));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Column doesn't exist : " + exception.getMessage());
        }

        try {
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_tagihan_inquiry", null);
            columnIndex = cursor.getColumnIndex("ref1");
            if (columnIndex == -1) {
                Log.d("ADD_TRACE","Column doesn't exist " + String.valueOf(columnIndex));
                database.execSQL("ALTER TABLE tabel_tagihan_inquiry ADD COLUMN ref1 VARCHAR");
            } else {
                Log.d("ADD_TRACE","Column exist " + String.valueOf(columnIndex));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Column doesn't exist : " + exception.getMessage());
        }

        try {
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_tagihan_inquiry", null);
            columnIndex = cursor.getColumnIndex("ref2");
            if (columnIndex == -1) {
                Log.d("ADD_TRACE","Column doesn't exist " + String.valueOf(columnIndex));
                database.execSQL("ALTER TABLE tabel_tagihan_inquiry ADD COLUMN ref2 VARCHAR");
            } else {
                Log.d("ADD_TRACE","Column exist " + String.valueOf(columnIndex));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Column doesn't exist : " + exception.getMessage());
        }

        try {
            Cursor c = database.rawQuery("SELECT * FROM tabel_tagihan_inquiry", null);
            int columnIndex2 = c.getColumnIndex("ref3");
            if (columnIndex2 == -1) {
                Log.d("ADD_TRACE","Column doesn't exist " + String.valueOf(columnIndex2));
                database.execSQL("ALTER TABLE tabel_tagihan_inquiry ADD COLUMN ref3 VARCHAR");
            } else {
                Log.d("ADD_TRACE","Column exist " + String.valueOf(columnIndex2));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Column doesn't exist : " + exception.getMessage());
        }

        try {
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_tagihan_inquiry", null);
            columnIndex = cursor.getColumnIndex("contactnumber");
            if (columnIndex == -1) {
                Log.d("ADD_TRACE","Column doesn't exist " + String.valueOf(columnIndex));
                database.execSQL("ALTER TABLE tabel_tagihan_inquiry ADD COLUMN contactnumber VARCHAR");
            } else {
                Log.d("ADD_TRACE","Column exist " + String.valueOf(columnIndex));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Column doesn't exist : " + exception.getMessage());
        }

        try {
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_tagihan_inquiry", null);
            columnIndex = cursor.getColumnIndex("tracekey");
            if (columnIndex == -1) {
                Log.d("ADD_TRACE","Column doesn't exist " + String.valueOf(columnIndex));
                database.execSQL("ALTER TABLE tabel_tagihan_inquiry ADD COLUMN tracekey VARCHAR");
            } else {
                Log.d("ADD_TRACE","Column exist " + String.valueOf(columnIndex));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Column doesn't exist : " + exception.getMessage());
        }

        // For tabel_bs_print a failed SELECT is taken to mean the table is missing, and the catch
        // creates it. A table that exists but lacks the test column is only logged, never altered.
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_bs_print", null);
            try {
                columnIndex = cursor.getColumnIndex("test");
                if (columnIndex == -1) {
                    Log.d("ADD_TRACE","Column test in tabel_bs_print doesn't exist " + String.valueOf(columnIndex));
                } else {
                    Log.d("ADD_TRACE","Column test in tabel_bs_print exist " + String.valueOf(columnIndex));
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.d("ADD_TRACE","Column test in tabel_bs_print doesn't exist : " + exception.getMessage());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Tabel doesn't exist : " + exception.getMessage());
            // This CREATE is not guarded, so if it fails the exception leaves the method and the
            // remaining upgrades are skipped.
            database.execSQL("CREATE TABLE tabel_bs_print (asd INTEGER PRIMARY KEY, test VARCHAR);");
        }

        // This query sits outside the try, so a missing tabel_master_product throws out of the
        // method and none of the later checks in it run. Only a failing column check is caught
        // here.
        Cursor cursor = database.rawQuery("SELECT * FROM tabel_master_product", null);
        try {
            columnIndex = cursor.getColumnIndex("harga_merchant");
            if (columnIndex == -1) {
                Log.d("ADD_TRACE","Column doesn't exist harga_merchant " + String.valueOf(columnIndex));
                database.execSQL("ALTER TABLE tabel_master_product ADD COLUMN harga_merchant VARCHAR");
            } else {
                Log.d("ADD_TRACE","Column exist harga_merchant " + String.valueOf(columnIndex));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Column doesn't exist : tabel_master_product " + exception.getMessage());
        }

        cursor = database.rawQuery("SELECT * FROM tabel_master_product", null);
        try {
            columnIndex = cursor.getColumnIndex("harga_downliner");
            if (columnIndex == -1) {
                Log.d("ADD_TRACE","Column doesn't exist harga_downliner " + String.valueOf(columnIndex));
                database.execSQL("ALTER TABLE tabel_master_product ADD COLUMN harga_downliner VARCHAR");
            } else {
                Log.d("ADD_TRACE","Column exist harga_downliner " + String.valueOf(columnIndex));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Column doesn't exist : tabel_master_product " + exception.getMessage());
        }

        cursor = database.rawQuery("SELECT * FROM tabel_master_product", null);
        try {
            columnIndex = cursor.getColumnIndex("harga_user");
            if (columnIndex == -1) {
                Log.d("ADD_TRACE","Column doesn't exist harga_user " + String.valueOf(columnIndex));
                database.execSQL("ALTER TABLE tabel_master_product ADD COLUMN harga_user VARCHAR");
            } else {
                Log.d("ADD_TRACE","Column exist harga_user " + String.valueOf(columnIndex));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Column doesn't exist : tabel_master_product " + exception.getMessage());
        }

        // As with tabel_master_product, the query is outside the try, so a missing
        // tabel_tagihan_product propagates out of the method.
        Cursor c = database.rawQuery("SELECT * FROM tabel_tagihan_product", null);
        try {
            int columnIndex2 = c.getColumnIndex("is_enabled");
            if (columnIndex2 == -1) {
                Log.d("ADD_TRACE","Column doesn't exist " + String.valueOf(columnIndex2));
                // Rows that already exist take the column default instead of NULL.
                database.execSQL("ALTER TABLE tabel_tagihan_product ADD COLUMN is_enabled VARCHAR DEFAULT TRUE");
            } else {
                Log.d("ADD_TRACE","Column exist tabel_tagihan_product " + String.valueOf(columnIndex2));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TRACE","Column doesn't exist tabel_tagihan_product : " + exception.getMessage());
        }

        c = database.rawQuery("SELECT * FROM tabel_tagihan_path", null);
        try {
            int columnIndex2 = c.getColumnIndex("is_enabled");
            if (columnIndex2 == -1) {
                Log.d("PATH_IN","Column doesn't exist " + String.valueOf(columnIndex2));
                database.execSQL("ALTER TABLE tabel_tagihan_path ADD COLUMN is_enabled VARCHAR DEFAULT TRUE");
            } else {
                Log.d("PATH_IN","Column exist tabel_tagihan_path " + String.valueOf(columnIndex2));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("PATH_IN","Column doesn't exist tabel_tagihan_path : " + exception.getMessage());
        }
    }

    /**
     * Adds ordering and enable columns to tabel_master_product when absent. The first query is
     * outside any try, so a missing table throws to the caller.
     */
    private void upgradeProductColumns() {
        //Add no_urut column to tabel_master_product
        Cursor cursor = database.rawQuery("SELECT * FROM tabel_master_product",null);
        try {
            int columnIndex = cursor.getColumnIndex("no_urut");
            if (columnIndex == -1){
                // The new column is VARCHAR, but every existing row starts with the default 0.
                database.execSQL("ALTER TABLE tabel_master_product ADD COLUMN no_urut VARCHAR DEFAULT 0");
            } else {
                Log.d(logTag,"ADD_TRACE Column exist " + String.valueOf(columnIndex));
            }
        } catch (Exception e){
            e.printStackTrace();
            Log.d(logTag,"ADD_TRACE Column doesn't exist : " + e.getMessage());
        }

        //Add is_enabled column to tabel_master_product
        cursor = database.rawQuery("SELECT * FROM tabel_master_product",null);
        try {
            int columnIndex = cursor.getColumnIndex("is_enabled");
            if (columnIndex == -1){
                database.execSQL("ALTER TABLE tabel_master_product ADD COLUMN is_enabled VARCHAR DEFAULT TRUE");
            } else {
                Log.d(logTag,"ADD_TRACE Column exist " + String.valueOf(columnIndex));
            }
        } catch (Exception e){
            e.printStackTrace();
            Log.d(logTag,"ADD_TRACE Column doesn't exist : " + e.getMessage());
        }
    }

    /**
     * The SELECT doubles as the existence check: SQLite throws for an unknown table, and only that
     * path reaches CREATE TABLE. An existing table, empty or not, is left as it is.
     */
    private void createC2cTable()
    {
        //C2C Table
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_riwayat_c2c", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Log.d("ADD_TABLE","Table c_tagC2C doesn't exist without data");
                } else {
                    Log.d("ADD_TABLE","Table c_tagC2C exist with data");
                }
                cursor.close();
            } else {
                Log.d("ADD_TABLE","Table c_tagC2C doesn't exist ");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TABLE","Table c_tagC2C doesn't exist : " + exception.getMessage());
            // tracecode is the primary key, so a second row with the same tracecode is rejected.
            String sql = "CREATE TABLE tabel_riwayat_c2c (" +
                    "tracecode VARCHAR PRIMARY KEY  NOT NULL ," +
                    "nama_pengirim VARCHAR," +
                    "nohp_pengirim VARCHAR," +
                    "email_pengirim VARCHAR," +
                    "nama_penerima VARCHAR," +
                    "nohp_penerima VARCHAR," +
                    "email_penerima VARCHAR," +
                    "nominal VARCHAR," +
                    "waktu VARCHAR," +
                    "token VARCHAR," +
                    "status VARCHAR," +
                    "statuscode VARCHAR," +
                    "info VARCHAR," +
                    "datetime DATETIME DEFAULT '2017-01-01 01:01:01')";
            database.execSQL(sql);
            Log.d("ADD_TABLE", "Table c_tagC2C created");
        }
    }

    /**
     * Ensures tabel_notif exists, and that an existing table also has the big_picture column.
     */
    private void ensureNotifTable()
    {
        //Notification Table
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_notif",null);
            if (cursor != null) {
                // ALTER runs inside the outer try. If it throws, the catch below tries CREATE
                // TABLE on a table that already exists, and the inner try only logs that second
                // failure.
                int columnIndex = cursor.getColumnIndex("big_picture");
                if (columnIndex == -1){
                    Log.d("ONSIG","big_picture blm ada nih");
                    database.execSQL("ALTER TABLE tabel_notif ADD COLUMN big_picture VARCHAR");
                } else {
                    Log.d("ONSIG","big_picture sudah ada nih");
                }
                if (cursor.getCount() > 0) {
                    Log.d("ADD_TABLE","Table c_tagTempNotif doesn't exist without data");
                } else {
                    Log.d("ADD_TABLE","Table c_tagTempNotif exist with data");
                }
                cursor.close();
            } else {
                Log.d("ADD_TABLE","Table c_tagTempNotif doesn't exist ");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TABLE","Table c_tagTempNotif doesn't exist : " + exception.getMessage());
            // The nested try keeps a failed CREATE from escaping. The notification table check
            // never stops the caller, unlike the other create helpers, whose CREATE in the catch
            // is unguarded.
            try{
            // A newly created table already has big_picture, so the ALTER above only runs for
            // tables built without it.
            String sql = "CREATE TABLE tabel_notif (" +
                    "notif_id VARCHAR PRIMARY KEY  NOT NULL ," +
                    "title VARCHAR," +
                    "body VARCHAR," +
                    "big_picture VARCHAR," +
                    "tanggal VARCHAR," +
                    "pengirim VARCHAR," +
                    "nominal VARCHAR," +
                    "is_enable VARCHAR," +
                    "datetime DATETIME DEFAULT '2017-01-01 01:01:01')";
            database.execSQL(sql);
            Log.d("ADD_TABLE", "Table c_tagTempNotif created");
            } catch (Exception e){
                e.printStackTrace();
                Log.d("ADD_TABLE","Table c_tagTempNotif doesn't exist : " + e.getMessage());
            }
        }
    }

    /**
     * Ensures tabel_dompet_menu exists, then seeds it. kode is the primary key, so one row per
     * kode.
     */
    private void createDompetMenuTable() {
        //Dompet Menu
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_dompet_menu", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Log.d("DompetMenu","Table doesn't exist without data");
                } else {
                    Log.d("DompetMenu","Table exist with data");
                }
                cursor.close();
            } else {
                Log.d("DompetMenu","Table doesn't exist ");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("DompetMenu","Table doesn't exist : " + exception.getMessage());
            String table_dompet_menu = "CREATE TABLE tabel_dompet_menu (" +
                    "kode VARCHAR PRIMARY KEY  NOT NULL ," +
                    "nama VARCHAR," +
                    "info VARCHAR," +
                    "icon VARCHAR," +
                    "datetime DATETIME DEFAULT '2017-01-01 01:01:01')";
            database.execSQL(table_dompet_menu);
            Log.d("DompetMenu","Table created");
        }
        // Seeding runs whether the table was just created or already existed, so seedDompetMenu
        // must tolerate rows being present. If CREATE throws, the exception leaves this method
        // before seeding.
        seedDompetMenu();
    }

    /**
     * Ensures both temporary bill tables exist, using a failing SELECT as the trigger for CREATE.
     * Existing tables are never altered here, so columns added later only reach fresh installs.
     */
    private void createTempBillTables() {
        //Temp bs tagihan table
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_temp_bs_tagihan",null);
            if (cursor != null) {
                if (cursor.getCount() > 0){
                    Log.d("ADD_TABLE","Table doesn't exist without data");
                } else {
                    Log.d("ADD_TABLE","Table exist with data");
                }
                cursor.close();
            } else {
                Log.d("ADD_TABLE","Table doesn't exist ");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TABLE","Table doesn't exist : " + exception.getMessage());
            // Carries additionaldata, ref1 to ref3 and contactnumber, the same names
            // upgradeInquiryColumns adds to tabel_tagihan_inquiry. tracekey is not in this table.
            String tabel_temp_bs_tagihan = "CREATE TABLE tabel_temp_bs_tagihan (" +
                    "tracecode VARCHAR PRIMARY KEY  NOT NULL ," +
                    "inquirycode VARCHAR," +
                    "nomor_pelanggan VARCHAR," +
                    "temp_time VARCHAR" +
                    ",responsecode VARCHAR" +
                    ",referencecode VARCHAR" +
                    ",responsestatus VARCHAR" +
                    ",responsetime VARCHAR" +
                    ",accnumber1 VARCHAR" +
                    ",accnumber2 VARCHAR" +
                    ",accnumber3 VARCHAR" +
                    ",contactnumber VARCHAR" +
                    ",nominal VARCHAR" +
                    ",adminfee VARCHAR" +
                    ",billingperiod VARCHAR" +
                    ",ref1 VARCHAR" +
                    ",ref2 VARCHAR" +
                    ",ref3 VARCHAR" +
                    ",info VARCHAR" +
                    ",additionaldata VARCHAR" +
                    ",tanggal_transaksi VARCHAR" +
                    ",total_bayar VARCHAR" +
                    ",accname VARCHAR" +
                    ",status VARCHAR" +
                    ",display_product VARCHAR" +
                    ",datetime DATETIME DEFAULT '2017-01-01 01:01:01')";
            database.execSQL(tabel_temp_bs_tagihan);
            Log.d("ADD_TABLE", "Table created");
        }

        //Temp inquiry table
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM tabel_temp_inqbs_tagihan", null);
            if (cursor != null) {
                if (cursor.getCount() > 0)
                    Log.d("ADD_TABLE","Table doesn't exist without data");
                else
                    Log.d("ADD_TABLE","Table exist with data");
                cursor.close();
            } else {
                Log.d("ADD_TABLE","Table doesn't exist ");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d("ADD_TABLE","Table doesn't exist : " + exception.getMessage());
            // tracecode is declared mid-list but is still the primary key. Unlike the table above,
            // this one has no datetime column and does include tracekey.
            String tabel_temp_inqbs_tagihan = "CREATE TABLE tabel_temp_inqbs_tagihan (" +
                    "no_cust VARCHAR," +
                    "product_code VARCHAR," +
                    "nopel1 VARCHAR," +
                    "nopel2 VARCHAR," +
                    "nopel3 VARCHAR," +
                    "tracecode VARCHAR PRIMARY KEY  NOT NULL," +
                    "transactionstatus VARCHAR" +
                    ",transactiontime VARCHAR" +
                    ",inquirycode VARCHAR" +
                    ",inquiryexpired VARCHAR" +
                    ",nominal VARCHAR" +
                    ",adminfee VARCHAR" +
                    ",accname VARCHAR" +
                    ",billingperiod VARCHAR" +
                    ",accnumber1 VARCHAR" +
                    ",accnumber2 VARCHAR" +
                    ",accnumber3 VARCHAR" +
                    ",total_tagihan VARCHAR" +
                    ",additionaldata VARCHAR" +
                    ",ref1 VARCHAR" +
                    ",ref2 VARCHAR" +
                    ",ref3 VARCHAR" +
                    ",contactnumber VARCHAR" +
                    ",tracekey VARCHAR)";
            database.execSQL(tabel_temp_inqbs_tagihan);
            Log.d("ADD_TABLE","Table created");
        }
    }

    /**
     * Each menu row is inserted only when no row with its kode exists, so repeated calls add
     * nothing new. The rows write is_enabled explicitly, so that column must already exist on
     * tabel_tagihan_path (see upgradeInquiryColumns). SQLiteDatabase.insert reports a failed
     * insert by returning -1 rather than throwing, and that result is not checked here.
     */
    private void insertTagihanMenus() {
        Cursor cursor;

        // kode is compared as the string literal '1' and stored as the string "1" below, keeping
        // lookup and insert in the same form.
        cursor = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='1'",null);
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            Log.d("addTagMenu","Loket PLN ada");
        } else {
            Log.d("addTagMenu","Loket PLN insert");
            ContentValues values = new ContentValues();
            values.put("kode", "1");
            values.put("nama", "Loket PLN");
            values.put("info", "Pembayaran Tagihan Listrik");
            values.put("icon", "tagihan_pln");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path", null, values);
        }

        cursor = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='2'",null);
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            Log.d("addTagMenu","Loket Air Bersih ada");
        } else {
            Log.d("addTagMenu","Loket Air Bersih insert");
            ContentValues values = new ContentValues();
            values.put("kode", "2");
            values.put("nama", "Loket Air Bersih");
            values.put("info", "Pembayaran Tagihan Air");
            values.put("icon", "tagihan_air");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path", null, values);
        }

        cursor = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='3'",null);
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            Log.d("addTagMenu", "BPJS Kesehatan ada");
        } else {
            Log.d("addTagMenu","BPJS Kesehatan insert");
            ContentValues values = new ContentValues();
            values.put("kode", "3");
            values.put("nama", "BPJS Kesehatan");
            values.put("info", "Pembayaran Tagihan BPJS");
            values.put("icon", "tagihan_bpjs");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path", null, values);
        }

        cursor = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='4'",null);
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            Log.d("addTagMenu", "Telkom Indonesia ada");
        } else {
            Log.d("addTagMenu","Telkom Indonesia insert");
            ContentValues values = new ContentValues();
            values.put("kode", "4");
            values.put("nama", "Telkom Indonesia");
            values.put("info", "Pembayaran Tagihan Telepon");
            values.put("icon", "tagihan_telkom");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path", null, values);
        }

        // kode 0 is checked after 1 to 4, so rows are inserted in the order 1, 2, 3, 4, 0, 5 on a
        // fresh table.
        cursor = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='0'",null);
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            Log.d("addTagMenu","Billing Statement ada");
        } else {
            Log.d("addTagMenu","Billing Statement insert");
            ContentValues values = new ContentValues();
            values.put("kode", "0");
            values.put("nama", "Billing Statement");
            values.put("info", "Pembayaran Semua Tagihan");
            values.put("icon", "tagihan_billstate");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path", null, values);
        }

        cursor = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='5'",null);
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            Log.d("addTagMenu","Telkom Speedy ada");
        } else {
            Log.d("addTagMenu","Telkom Speedy insert");
            ContentValues values = new ContentValues();
            values.put("kode", "5");
            values.put("nama", "Telkom Speedy");
            values.put("info", "Pembayaran Tagihan Telkom Speedy");
            values.put("icon", "tagihan_speedy");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path", null, values);
        }
    }

}
