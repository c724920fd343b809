package lpi.myboss.Login;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.onesignal.f3_2;
import m5.LocationCallbacks;

/**
 * Login screen that registers for Google API client callbacks, f3_2 and location callbacks. Of its
 * fields, only database is used by the bill seeding below.
 */
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.c_2, f3_2, GoogleApiClient.b_2,
        LocationCallbacks {

    /**
     * Handle used by every query in TagihanInit. It must be open before that method runs, because
     * the first rawQuery dereferences it straight away.
     */
    SQLiteDatabase database;
    TextView messageView;

    /**
     * Seeds the bill payment tables, inserting any missing path or product rows
     * and re-enabling some of the rows that already exist.
     */
    private void TagihanInit(){

        // Every block below follows one pattern: count rows matching a fixed key, then insert a
        // full row only when the count is zero. Running the method a second time adds nothing,
        // because each row it inserted now satisfies its own check. A row that already exists
        // keeps its stored kode, info and icon. Editing those literals here therefore changes only
        // databases that lack the row.
        String select = "SELECT * FROM tabel_tagihan_path WHERE nama ='Telkom Speedy'";
        Cursor cursor = database.rawQuery(select, null);
        // Only the row count matters here; moving to the first row reads nothing from it. A count
        // above one, caused by duplicate names, is handled the same as a count of one.
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            Log.d("TagSpeedy", "tabel_tagihan_path ada" );
        } else {
            Log.d("TagSpeedy", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "5");
            values.put("nama", "Telkom Speedy");
            values.put("info", "Pembayaran Tagihan Telkom Speedy");
            values.put("icon", "tagihan_speedy");
            // is_enabled is stored as the text 'TRUE', not as a numeric flag. The UPDATE
            // statements further down write the same text, so inserted rows and re-enabled rows
            // hold identical values.
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        // The lookup matches on nama only. If a nama literal is renamed here, the old row no
        // longer matches, and the next run inserts a second row with the same kode. For example,
        // renaming 'Telco Pasca Bayar' to 'Telco Pascabayar' would leave two rows with kode '6',
        // and both would stay enabled.
        String select1 = "SELECT * FROM tabel_tagihan_path WHERE nama ='Telco Pasca Bayar'";
        Cursor cursor1 = database.rawQuery(select1, null);
        if (cursor1.getCount() > 0) {
            cursor1.moveToPosition(0);
            Log.d("TagSpeedy", "tabel_tagihan_path ada" );
        } else {
            Log.d("TagSpeedy", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "6");
            values.put("nama", "Telco Pasca Bayar");
            values.put("info", "Pembayaran Tagihan Operator Seluler");
            values.put("icon", "tagihan_telcopasca");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String select1x = "SELECT * FROM tabel_tagihan_path WHERE nama ='Kartu Halo'";
        Cursor cursor1x = database.rawQuery(select1x, null);
        if (cursor1x.getCount() > 0) {
            cursor1x.moveToPosition(0);
            Log.d("Halo", "tabel_tagihan_path ada" );
        } else {
            Log.d("TagSpeedy", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "61");
            values.put("nama", "Kartu Halo");
            values.put("info", "Pembayaran Tagihan Kartu Halo");
            values.put("icon", "telcopasca_halo");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }
        String select1xx = "SELECT * FROM tabel_tagihan_path WHERE nama ='XL Xplor'";
        Cursor cursor1xx = database.rawQuery(select1xx, null);
        if (cursor1xx.getCount() > 0) {
            cursor1xx.moveToPosition(0);
            Log.d("Halo", "tabel_tagihan_path ada" );
        } else {
            Log.d("TagSpeedy", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "62");
            values.put("nama", "XL Xplor");
            values.put("info", "Pembayaran Tagihan XL Xplor");
            values.put("icon", "telcopasca_xplor");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }
        String select1xxx = "SELECT * FROM tabel_tagihan_path WHERE nama ='Matrix Indosat'";
        Cursor cursor1xxx = database.rawQuery(select1xxx, null);
        if (cursor1xxx.getCount() > 0) {
            cursor1xxx.moveToPosition(0);
            Log.d("Halo", "tabel_tagihan_path ada" );
        } else {
            Log.d("TagSpeedy", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "63");
            values.put("nama", "Matrix Indosat");
            values.put("info", "Pembayaran Tagihan Matrix Indosat");
            values.put("icon", "telcopasca_matrix");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }
        String select1xxxx = "SELECT * FROM tabel_tagihan_path WHERE nama ='Three Pasca'";
        Cursor cursor1xxxx = database.rawQuery(select1xxxx, null);
        if (cursor1xxxx.getCount() > 0) {
            cursor1xxxx.moveToPosition(0);
            Log.d("Halo", "tabel_tagihan_path ada" );
        } else {
            Log.d("TagSpeedy", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "64");
            values.put("nama", "Three Pasca");
            values.put("info", "Pembayaran Tagihan Three Pasca");
            values.put("icon", "telcopasca_three");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        // Product rows go into tabel_tagihan_product and are keyed by kode_product instead of
        // nama. Every product seeded in this method stores 'Nomor Pelanggan' in ket1.
        String select2 = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='TLKMSPEEDY'";
        Cursor cursor2 = database.rawQuery(select2, null);
        if (cursor2.getCount() > 0) {
            cursor2.moveToPosition(0);
            Log.d("TagSpeedy", "tabel_tagihan_product ada" );
        } else {
            Log.d("TagSpeedy", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "TLKMSPEEDY");
            values.put("display_product", "TELKOM SPEEDY");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        /**** MMFF TAGIHAN TV KABEL ****/
        String MmffNama = "Tagihan Internet";
        // The same name variable feeds both the lookup and the insert. This keeps the stored nama
        // identical to the string the next run searches for, so the row is found again and never
        // re-inserted.
        String MmffSelect = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MmffNama + "'";
        Cursor MmffCursor = database.rawQuery(MmffSelect, null);
        if (MmffCursor.getCount() > 0) {
            MmffCursor.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada nama ='"+MmffNama+"'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert nama ='"+MmffNama+"'" );
            ContentValues values = new ContentValues();
            values.put("kode", "9");
            values.put("nama", MmffNama);
            values.put("info", "Pembayaran Tagihan Internet");
            values.put("icon", "tagihan_internet");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        // Child rows are looked up by their own nama, independent of the 'Tagihan Internet' row.
        // Each block is inserted or skipped on its own, so some of these rows can exist while
        // others are still missing.
        String MmffNama2 = "Transvision";
        String MmffSelect2 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MmffNama2 + "'";
        Cursor MmffCursor2 = database.rawQuery(MmffSelect2, null);
        if (MmffCursor2.getCount() > 0) {
            MmffCursor2.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada nama ='"+MmffNama2+"'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert nama ='"+MmffNama2+"'" );
            ContentValues values = new ContentValues();
            values.put("kode", "901");
            values.put("nama", MmffNama2);
            values.put("info", "Pembayaran Tagihan Transvision");
            values.put("icon", "tagihan_tranvision");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String MmffNama3 = "MyRepublic";
        String MmffSelect3 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MmffNama3 + "'";
        Cursor MmffCursor3 = database.rawQuery(MmffSelect3, null);
        if (MmffCursor3.getCount() > 0) {
            MmffCursor3.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada nama ='"+MmffNama3+"'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert nama ='"+MmffNama3+"'" );
            ContentValues values = new ContentValues();
            values.put("kode", "902");
            values.put("nama", MmffNama3);
            values.put("info", "Pembayaran Tagihan MyRepublic");
            values.put("icon", "tagihan_myrepublic");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        // MNC Vision and MNC Play share the icon 'tagihan_mnc'. Only kode and nama tell the two
        // rows apart.
        String MmffNama4 = "MNC Vision";
        String MmffSelect4 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MmffNama4 + "'";
        Cursor MmffCursor4 = database.rawQuery(MmffSelect4, null);
        if (MmffCursor4.getCount() > 0) {
            MmffCursor4.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada nama ='"+MmffNama4+"'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert nama ='"+MmffNama4+"'" );
            ContentValues values = new ContentValues();
            values.put("kode", "903");
            values.put("nama", MmffNama4);
            values.put("info", "Pembayaran Tagihan MNC Vision");
            values.put("icon", "tagihan_mnc");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String MmffNama5 = "MNC Play";
        String MmffSelect5 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MmffNama5 + "'";
        Cursor MmffCursor5 = database.rawQuery(MmffSelect5, null);
        if (MmffCursor5.getCount() > 0) {
            MmffCursor5.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada nama ='"+MmffNama5+"'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert nama ='"+MmffNama5+"'" );
            ContentValues values = new ContentValues();
            values.put("kode", "904");
            values.put("nama", MmffNama5);
            values.put("info", "Pembayaran Tagihan MNC Play");
            values.put("icon", "tagihan_mnc");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String MmffNama6 = "First Media";
        String MmffSelect6 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MmffNama6 + "'";
        Cursor MmffCursor6 = database.rawQuery(MmffSelect6, null);
        if (MmffCursor6.getCount() > 0) {
            MmffCursor6.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada nama ='"+MmffNama6+"'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert nama ='"+MmffNama6+"'" );
            ContentValues values = new ContentValues();
            values.put("kode", "905");
            values.put("nama", MmffNama6);
            values.put("info", "Pembayaran Tagihan First Media");
            values.put("icon", "tagihan_firstmedia");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String MmffNama7 = "XL Home";
        String MmffSelect7 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MmffNama7 + "'";
        Cursor MmffCursor7 = database.rawQuery(MmffSelect7, null);
        if (MmffCursor7.getCount() > 0) {
            MmffCursor7.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada nama ='"+MmffNama7+"'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert nama ='"+MmffNama7+"'" );
            ContentValues values = new ContentValues();
            values.put("kode", "906");
            values.put("nama", MmffNama7);
            values.put("info", "Pembayaran Tagihan XL Home");
            values.put("icon", "tagihan_xl_home");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String MmffNama8 = "Tagihan IndiHome";
        String MmffSelect8 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MmffNama8 + "'";
        Cursor MmffCursor8 = database.rawQuery(MmffSelect8, null);
        if (MmffCursor8.getCount() > 0) {
            MmffCursor8.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada nama ='"+MmffNama8+"'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert nama ='"+MmffNama8+"'" );
            ContentValues values = new ContentValues();
            // kode '10' is a separate text value from the voucher kodes '10101' and '10102'. The
            // voucher blocks compare kode exactly, so this row never satisfies their checks, and
            // their rows never satisfy this one.
            values.put("kode", "10");
            values.put("nama", MmffNama8);
            values.put("info", "Pembayaran Tagihan IndiHome");
            values.put("icon", "tagihan_indihome");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String MmffNama9 = "Tagihan PGN";
        String MmffSelect9 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MmffNama9 + "'";
        Cursor MmffCursor9 = database.rawQuery(MmffSelect9, null);
        if (MmffCursor9.getCount() > 0) {
            MmffCursor9.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada nama ='"+MmffNama9+"'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert nama ='"+MmffNama9+"'" );
            ContentValues values = new ContentValues();
            values.put("kode", "11");
            values.put("nama", MmffNama9);
            values.put("info", "Pembayaran Tagihan PGN");
            values.put("icon", "tagihan_pgn");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }
        /**** MFFIF TAGIHAN Multiple Finance ****/
        String MFFIFNama1 = "Multi Finance";
        // The Multi Finance parent row is insert-only, like every block above it. The same holds
        // for the MFFIF product and the FIF path that follow. From the MFADIRAH product onward,
        // each block that finds an existing row also sets it back to enabled.
        String MFFIFSelect1 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama1 + "'";
        Cursor MFFIFCursor1 = database.rawQuery(MFFIFSelect1, null);
        if (MFFIFCursor1.getCount() > 0) {
            MFFIFCursor1.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada nama ='"+MFFIFNama1+"'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert nama ='"+MFFIFNama1+"'" );
            ContentValues values = new ContentValues();
            values.put("kode", "8");
            values.put("nama", MFFIFNama1);
            values.put("info", "Pembayaran Tagihan Multifinance");
            values.put("icon", "tagihan_multifinance");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        // Product and path rows are seeded in alternating pairs, but no block reads anything
        // another block wrote. The pairs can be reordered without changing the result.
        String select1416x = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='MFFIF'";
        Cursor cursor1416x = database.rawQuery(select1416x, null);
        if (cursor1416x.getCount() > 0) {
            cursor1416x.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_product ada" );
        } else {
            Log.d("MFFIF", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "MFFIF");
            values.put("display_product", "MULTIFINANCE FIF");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        String MFFIFNama2 = "FIF";
        String MFFIFSelect2 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama2 + "'";
        Cursor MFFIFCursor2 = database.rawQuery(MFFIFSelect2, null);
        if (MFFIFCursor2.getCount() > 0) {
            MFFIFCursor2.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_path ada" );
        } else {
            Log.d("MFFIF", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "81");
            values.put("nama", MFFIFNama2);
            values.put("info", "Pembayaran Tagihan Multi Finance FIF");
            values.put("icon", "multifinance_fif");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String select14xx16x = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='MFADIRAH'";
        Cursor cursor14xx16x = database.rawQuery(select14xx16x, null);
        if (cursor14xx16x.getCount() > 0) {
            cursor14xx16x.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_product ada" );
            // When the row already exists, is_enabled is forced back to 'TRUE'. A product disabled
            // elsewhere is therefore re-enabled every time this method runs. The WHERE clause
            // repeats the key instead of using the cursor's row, so duplicate rows with this
            // kode_product are all updated.
            database.execSQL("UPDATE tabel_tagihan_product SET is_enabled = 'TRUE' WHERE  kode_product = 'MFADIRAH'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "MFADIRAH");
            values.put("display_product", "MULTIFINANCE ADIRA MOTOR");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        String MFFIFNama3 = "Adira Motor";
        String MFFIFSelect3 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama3 + "'";
        Cursor MFFIFCursor3 = database.rawQuery(MFFIFSelect3, null);
        if (MFFIFCursor3.getCount() > 0) {
            MFFIFCursor3.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_path ada" );
            // This UPDATE hard-codes 'Adira Motor' instead of using MFFIFNama3, so the two strings
            // must be changed together. If only the variable changes, the lookup fails, a new row
            // is inserted, and the old row is left untouched.
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'TRUE' WHERE  nama = 'Adira Motor'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "82");
            values.put("nama", MFFIFNama3);
            values.put("info", "Pembayaran Tagihan Multi Finance Adira Motor");
            values.put("icon", "multifinance_adira_motor");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String select14xx16xx = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='MFADIRAO'";
        Cursor cursor14xx16xx = database.rawQuery(select14xx16xx, null);
        if (cursor14xx16xx.getCount() > 0) {
            cursor14xx16xx.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_product ada" );
            // Same re-enable step as above. The hard-coded kode_product must match the one used in
            // the SELECT above it.
            database.execSQL("UPDATE tabel_tagihan_product SET is_enabled = 'TRUE' WHERE  kode_product = 'MFADIRAO'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "MFADIRAO");
            values.put("display_product", "MULTIFINANCE ADIRA");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        String MFFIFNama4 = "Adira Lain Lain";
        String MFFIFSelect4 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama4 + "'";
        Cursor MFFIFCursor4 = database.rawQuery(MFFIFSelect4, null);
        if (MFFIFCursor4.getCount() > 0) {
            MFFIFCursor4.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_path ada" );
            // The hard-coded nama in this UPDATE must stay identical to MFFIFNama4, or the
            // re-enable step matches no rows.
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'TRUE' WHERE  nama = 'Adira Lain Lain'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "83");
            values.put("nama", MFFIFNama4);
            values.put("info", "Pembayaran Tagihan Multi Finance Adira Lain Lain");
            values.put("icon", "multifinance_adira_lainlain");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String select14xx16xxx = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='MFBAF'";
        Cursor cursor14xx16xxx = database.rawQuery(select14xx16xxx, null);
        if (cursor14xx16xxx.getCount() > 0) {
            cursor14xx16xxx.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_product ada" );
            database.execSQL("UPDATE tabel_tagihan_product SET is_enabled = 'TRUE' WHERE  kode_product = 'MFBAF'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "MFBAF");
            values.put("display_product", "MULTIFINANCE BAF");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        String MFFIFNama5 = "Bussan Auto Finance";
        String MFFIFSelect5 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama5 + "'";
        Cursor MFFIFCursor5 = database.rawQuery(MFFIFSelect5, null);
        if (MFFIFCursor5.getCount() > 0) {
            MFFIFCursor5.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_path ada" );
            // The hard-coded nama must stay identical to MFFIFNama5 for the re-enable step to
            // reach the row found above.
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'TRUE' WHERE  nama = 'Bussan Auto Finance'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "84");
            values.put("nama", MFFIFNama5);
            values.put("info", "Pembayaran Tagihan Multi Finance BAF");
            values.put("icon", "multifinance_baf");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String select14xx16xxx1 = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='MFCOLUMBIA'";
        Cursor cursor14xx16xxx1 = database.rawQuery(select14xx16xxx1, null);
        if (cursor14xx16xxx1.getCount() > 0) {
            cursor14xx16xxx1.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_product ada" );
            database.execSQL("UPDATE tabel_tagihan_product SET is_enabled = 'TRUE' WHERE  kode_product = 'MFCOLUMBIA'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "MFCOLUMBIA");
            values.put("display_product", "MULTIFINANCE COLUMBIA");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        String MFFIFNama6 = "Columbia";
        String MFFIFSelect6 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama6 + "'";
        Cursor MFFIFCursor6 = database.rawQuery(MFFIFSelect6, null);
        if (MFFIFCursor6.getCount() > 0) {
            MFFIFCursor6.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_path ada" );
            // The hard-coded nama must stay identical to MFFIFNama6 for the re-enable step to
            // reach the row found above.
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'TRUE' WHERE  nama = 'Columbia'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "85");
            values.put("nama", MFFIFNama6);
            values.put("info", "Pembayaran Tagihan Multi Finance Columbia");
            values.put("icon", "multifinance_columbia");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String select14xx16xxx2 = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='MFMAF'";
        Cursor cursor14xx16xxx2 = database.rawQuery(select14xx16xxx2, null);
        if (cursor14xx16xxx2.getCount() > 0) {
            cursor14xx16xxx2.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_product ada" );
            database.execSQL("UPDATE tabel_tagihan_product SET is_enabled = 'TRUE' WHERE  kode_product = 'MFMAF'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "MFMAF");
            values.put("display_product", "MULTIFINANCE MAF");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        String MFFIFNama7 = "Mega Auto Finance";
        String MFFIFSelect7 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama7 + "'";
        Cursor MFFIFCursor7 = database.rawQuery(MFFIFSelect7, null);
        if (MFFIFCursor7.getCount() > 0) {
            MFFIFCursor7.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_path ada" );
            // The hard-coded nama must stay identical to MFFIFNama7 for the re-enable step to
            // reach the row found above.
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'TRUE' WHERE  nama = 'Mega Auto Finance'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "86");
            values.put("nama", MFFIFNama7);
            values.put("info", "Pembayaran Tagihan Mega Auto Finance");
            values.put("icon", "multifinance_maf");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String select14xx16xxx3 = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='MFMEGA'";
        Cursor cursor14xx16xxx3 = database.rawQuery(select14xx16xxx3, null);
        if (cursor14xx16xxx3.getCount() > 0) {
            cursor14xx16xxx3.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_product ada" );
            database.execSQL("UPDATE tabel_tagihan_product SET is_enabled = 'TRUE' WHERE  kode_product = 'MFMEGA'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "MFMEGA");
            // The display text is 'MULTIFINANCE MCF', not derived from the key 'MFMEGA'. The key
            // is what the lookup uses, so the display text can change freely without causing a
            // second insert.
            values.put("display_product", "MULTIFINANCE MCF");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        String MFFIFNama8 = "Mega Central Finance";
        String MFFIFSelect8 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama8 + "'";
        Cursor MFFIFCursor8 = database.rawQuery(MFFIFSelect8, null);
        if (MFFIFCursor8.getCount() > 0) {
            MFFIFCursor8.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_path ada" );
            // The hard-coded nama must stay identical to MFFIFNama8 for the re-enable step to
            // reach the row found above.
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'TRUE' WHERE  nama = 'Mega Central Finance'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "87");
            values.put("nama", MFFIFNama8);
            values.put("info", "Pembayaran Tagihan Mega Central Finance");
            values.put("icon", "multifinance_mcf");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String select14xx16xxx4 = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='MFWOKA'";
        Cursor cursor14xx16xxx4 = database.rawQuery(select14xx16xxx4, null);
        if (cursor14xx16xxx4.getCount() > 0) {
            cursor14xx16xxx4.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_product ada" );
            database.execSQL("UPDATE tabel_tagihan_product SET is_enabled = 'TRUE' WHERE  kode_product = 'MFWOKA'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "MFWOKA");
            values.put("display_product", "MULTIFINANCE WOKA");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        String MFFIFNama9 = "Woka Finance";
        String MFFIFSelect9 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama9 + "'";
        Cursor MFFIFCursor9 = database.rawQuery(MFFIFSelect9, null);
        if (MFFIFCursor9.getCount() > 0) {
            MFFIFCursor9.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_path ada" );
            // The hard-coded nama must stay identical to MFFIFNama9 for the re-enable step to
            // reach the row found above.
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'TRUE' WHERE  nama = 'Woka Finance'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "88");
            values.put("nama", MFFIFNama9);
            values.put("info", "Pembayaran Tagihan Woka Finance");
            values.put("icon", "multifinance_woka");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String select14xx16xxx5 = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='MFWOM'";
        Cursor cursor14xx16xxx5 = database.rawQuery(select14xx16xxx5, null);
        if (cursor14xx16xxx5.getCount() > 0) {
            cursor14xx16xxx5.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_product ada" );
            database.execSQL("UPDATE tabel_tagihan_product SET is_enabled = 'TRUE' WHERE  kode_product = 'MFWOM'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "MFWOM");
            values.put("display_product", "MULTIFINANCE WOM");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        String MFFIFNama10 = "WOM Finance";
        String MFFIFSelect10 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama10 + "'";
        Cursor MFFIFCursor10 = database.rawQuery(MFFIFSelect10, null);
        if (MFFIFCursor10.getCount() > 0) {
            MFFIFCursor10.moveToPosition(0);
            Log.d("MFFIF", "tabel_tagihan_path ada" );
            // The hard-coded nama must stay identical to MFFIFNama10 for the re-enable step to
            // reach the row found above.
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'TRUE' WHERE  nama = 'WOM Finance'");
        } else {
            Log.d("MFFIF", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "89");
            values.put("nama", MFFIFNama10);
            values.put("info", "Pembayaran Tagihan WOM Finance");
            values.put("icon", "multifinance_wom");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        String select14xx16xxx6 = "SELECT * FROM tabel_tagihan_product WHERE kode_product ='MFOTO'";
        Cursor cursor14xx16xxx6 = database.rawQuery(select14xx16xxx6, null);
        if (cursor14xx16xxx6.getCount() > 0) {
            cursor14xx16xxx6.moveToPosition(0);
            Log.d("OTO", "tabel_tagihan_product ada" );
            database.execSQL("UPDATE tabel_tagihan_product SET is_enabled = 'TRUE' WHERE  kode_product = 'MFOTO'");
        } else {
            Log.d("OTO", "tabel_tagihan_product insert" );
            ContentValues values = new ContentValues();
            values.put("kode_product", "MFOTO");
            values.put("display_product", "MULTIFINANCE OTO");
            values.put("ket1", "Nomor Pelanggan");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_product",null, values);
        }

        String MFFIFNama11 = "OTO Finance";
        String MFFIFSelect11 = "SELECT * FROM tabel_tagihan_path WHERE nama ='" + MFFIFNama11 + "'";
        Cursor MFFIFCursor11 = database.rawQuery(MFFIFSelect11, null);
        if (MFFIFCursor11.getCount() > 0) {
            MFFIFCursor11.moveToPosition(0);
            Log.d("OTO", "tabel_tagihan_path ada" );
            // The hard-coded nama must stay identical to MFFIFNama11 for the re-enable step to
            // reach the row found above.
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'TRUE' WHERE  nama = 'OTO Finance'");
        } else {
            Log.d("OTO", "tabel_tagihan_path insert" );
            ContentValues values = new ContentValues();
            values.put("kode", "90");
            values.put("nama", MFFIFNama11);
            values.put("info", "Pembayaran Tagihan Multi Finance OTO");
            values.put("icon", "multifinance_oto");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        /**** MMFF VOUCHER SALDO ****/
        String MmffNamaVsaldo1 = "Gopay";
        // Voucher entries are matched by kode, not nama. Renaming 'Gopay' therefore never causes a
        // second insert. Any row holding kode '10101' counts as present, whatever its name, and
        // such a row is left exactly as it is.
        String MmffSelectVsaldo1 = "SELECT * FROM tabel_tagihan_path WHERE kode ='10101'";
        Cursor MmffCursorVsaldo1 = database.rawQuery(MmffSelectVsaldo1, null);
        if (MmffCursorVsaldo1.getCount() > 0) {
            MmffCursorVsaldo1.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada kode ='10101'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert kode ='10101'" );
            ContentValues values = new ContentValues();
            values.put("kode", "10101");
            values.put("nama", MmffNamaVsaldo1);
            values.put("info", "Voucher Gopay");
            values.put("icon", "vsaldo_gopay");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

        // Same kode-based check. kode '10102' has to remain unique in tabel_tagihan_path for a
        // match here to mean this voucher entry.
        String MmffNamaVsaldo2 = "Saldo Driver";
        String MmffSelectVsaldo2 = "SELECT * FROM tabel_tagihan_path WHERE kode ='10102'";
        Cursor MmffCursorVsaldo2 = database.rawQuery(MmffSelectVsaldo2, null);
        if (MmffCursorVsaldo2.getCount() > 0) {
            MmffCursorVsaldo2.moveToPosition(0);
            Log.d("MFF", "tabel_tagihan_path ada kode ='10102'" );
        } else {
            Log.d("MFF", "tabel_tagihan_path insert kode ='10102'" );
            ContentValues values = new ContentValues();
            values.put("kode", "10102");
            values.put("nama", MmffNamaVsaldo2);
            values.put("info", "Voucher Saldo Driver");
            values.put("icon", "vsaldo_gopay_driver");
            values.put("is_enabled", "TRUE");
            database.insert("tabel_tagihan_path",null, values);
        }

    }

}
