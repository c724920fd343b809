package lpi.myboss.Login;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import app.util2.MerchantHelper;
import client.LoginClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.onesignal.f3_2;
import location.LocationCallbacks;
import lpi.myboss.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

// Seeding of the local payment, shopping and transfer tables, refreshing the player id,
// saving the login status and the secure connection switch dialog.
// Members used here but declared elsewhere in the class:
//   private void requestGoogleLogin(String first, String second)
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.c_2, f3_2,
        GoogleApiClient.b_2, LocationCallbacks {
    private TextView headerText;

    Button button;

    SQLiteDatabase database;

    private static final String AEROM = "TokoPintar";
    private static final String Myboss = "MerchantInfo";

    private static final String Url = "url_access";

    String accountEmail;
    String idToken;
    String accountName;
    String loginResponse;
    String statusMessage;

    String playerId;
    GoogleApiClient googleApiClient;
    GoogleApiClient secondaryApiClient;
    private LoginClient loginClient;

    ImageView logoImage;
    SharedPreferences preferences;
    SwitchCompat httpSwitch;

    int errorCount;
    Boolean lockedOut;

    /**
     * Makes sure a row with this name exists and is enabled. An existing row is switched back to
     * 'TRUE' on every run, so disabling it elsewhere does not last past the next call.
     */
    private void seedBillPaths() {
        Cursor c =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='masBro'",null);

        if ( c.getCount() > 0){
            c.moveToPosition(0);
            Log.d("masBro", "tabel_tagihan_path masBro ada");
            // The match is on nama only. Two rows with this name would both be re-enabled.
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'TRUE' WHERE  nama = 'masBro'");
        } else {
            Log.d("masBro", "tabel_tagihan_path masBro insert");
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "7");
            nilai.put("nama", "masBro");
            nilai.put("info", "Pembayaran tagihan masBro");
            nilai.put("icon", "mas_bro");
            nilai.put("is_enabled", "TRUE");

            // The insert returns -1 on failure, and that value is only logged here.
            long id = database.insert("tabel_tagihan_path", null, nilai);
            Log.d("masBro", "tabel_tagihan_path masBro insert id " + String.valueOf(id));
        }
    }

    /**
     * Each block inserts one voucher row when no row with its nama exists yet. Existing rows are
     * left untouched, so later edits to info, icon or is_enabled survive. Rows are matched by
     * nama, not kode: renaming a nama here adds a second row on the next run, and kode values are
     * never checked for duplicates. Codes run from 9001 to 9016, but the blocks do not run in code
     * order.
     */
    private void seedVoucherPaths() {
        Cursor c =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='PULSA'",null);
        if ( c.getCount() > 0){
            c.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9001");
            nilai.put("nama", "PULSA");
            nilai.put("info", "Voucher Pulsa");
            nilai.put("icon", "menupls_pulsa");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }

        Cursor c2 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='PULSA DATA'",null);
        if ( c2.getCount() > 0){
            c2.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9002");
            nilai.put("nama", "PULSA DATA");
            nilai.put("info", "Voucher Paket Data");
            nilai.put("icon", "menupls_pulsa_data");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }

        Cursor c3 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='TOKEN LISTRIK'",null);
        if ( c3.getCount() > 0){
            c3.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9003");
            nilai.put("nama", "TOKEN LISTRIK");
            nilai.put("info", "Voucher Token Listrik");
            nilai.put("icon", "menupls_token_listrik");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }

        Cursor c4 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='SALDO GOPAY'",null);
        if ( c4.getCount() > 0){
            c4.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9004");
            nilai.put("nama", "SALDO GOPAY");
            nilai.put("info", "Voucher Saldo GoPay");
            nilai.put("icon", "menupls_saldo_gopay");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }

        Cursor c6 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='SALDO OVO'",null);
        if ( c6.getCount() > 0){
            c6.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9006");
            nilai.put("nama", "SALDO OVO");
            nilai.put("info", "Voucher Saldo Ovo");
            nilai.put("icon", "menupls_saldo_ovo");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }

        Cursor c7 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='SALDO DANA'",null);
        if ( c7.getCount() > 0){
            c7.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9007");
            nilai.put("nama", "SALDO DANA");
            nilai.put("info", "Voucher Saldo Dana");
            nilai.put("icon", "menupls_saldo_dana");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }

        Cursor c5 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='E-MONEY MANDIRI'",null);
        if ( c5.getCount() > 0){
            c5.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9005");
            nilai.put("nama", "E-MONEY MANDIRI");
            nilai.put("info", "Voucher Saldo eMONEY Mandiri");
            nilai.put("icon", "menupls_saldo_emm_mandiri");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }

        Cursor c8 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='VOUCHER DRIVER GRAB'",null);
        if ( c8.getCount() > 0){
            c8.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9008");
            nilai.put("nama", "VOUCHER DRIVER GRAB");
            nilai.put("info", "Voucher Driver Grab");
            nilai.put("icon", "menupls_saldo_grabdriver");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }

        Cursor c9 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='PAKET BICARA'",null);
        if ( c9.getCount() > 0){
            c9.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9009");
            nilai.put("nama", "PAKET BICARA");
            nilai.put("info", "PAKET BICARA");
            nilai.put("icon", "menupls_bicara");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }

        // This is the only voucher row kept disabled. It is inserted as 'FALSE' and forced back to
        // 'FALSE' on every run, even if something else enabled it.
        Cursor c10 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='PAKET GAME'",null);
        if ( c10.getCount() > 0){
            c10.moveToPosition(0);
            database.execSQL("UPDATE tabel_tagihan_path SET is_enabled = 'FALSE' WHERE  nama = 'PAKET GAME'");
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9010");
            nilai.put("nama", "PAKET GAME");
            nilai.put("info", "PAKET GAME");
            nilai.put("icon", "menupls_game");
            nilai.put("is_enabled", "FALSE");

            database.insert("tabel_tagihan_path", null, nilai);
        }

        Cursor c11 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='PAKET YOUTUBE'",null);
        if ( c11.getCount() > 0){
            c11.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9011");
            nilai.put("nama", "PAKET YOUTUBE");
            nilai.put("info", "PAKET YOUTUBE");
            nilai.put("icon", "menupls_youtube");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }


        Cursor c12 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='FREE FIRE'",null);
        if ( c12.getCount() > 0){
            c12.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9012");
            nilai.put("nama", "FREE FIRE");
            nilai.put("info", "FREE FIRE");
            nilai.put("icon", "menupls_ff");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }


        Cursor c13 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='MOBILE LEGENDS'",null);
        if ( c13.getCount() > 0){
            c13.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9013");
            nilai.put("nama", "MOBILE LEGENDS");
            nilai.put("info", "MOBILE LEGENDS");
            nilai.put("icon", "menupls_ml");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }


        Cursor c14 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='UNIPIN'",null);
        if ( c14.getCount() > 0){
            c14.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9014");
            nilai.put("nama", "UNIPIN");
            nilai.put("info", "UNIPIN");
            nilai.put("icon", "menupls_unipin");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }


        Cursor c15 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='SHOPEE'",null);
        if ( c15.getCount() > 0){
            c15.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9015");
            nilai.put("nama", "SHOPEE");
            nilai.put("info", "SHOPEE");
            nilai.put("icon", "menupls_shopee");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }


        Cursor c16 =  database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE nama ='PULSA PROMO'",null);
        if ( c16.getCount() > 0){
            c16.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "9016");
            nilai.put("nama", "PULSA PROMO");
            nilai.put("info", "PULSA PROMO");
            nilai.put("icon", "menupls_promo");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_tagihan_path", null, nilai);
        }
    }

    /**
     * Creates tabel_belanja if it is missing, then seeds its two rows. The first query only probes
     * whether the table exists. An exception from it is taken to mean the table is absent.
     */
    private void seedShopTable() {
        try {
            Cursor c =  database.rawQuery("SELECT * FROM tabel_belanja",null );
            if(c!=null){
                if(c.getCount()>0){
                    Log.d("ADD_TABLE","Table c_tagbelanja doesn't exist without data");
                }else{
                    Log.d("ADD_TABLE","Table c_tagbelanja exist with data");
                }
                c.close();
            }else {
                Log.d("ADD_TABLE","Table c_tagTempNotif doesn't exist ");
            }
        } catch(Exception e) {
            // the query fails when the table is missing, so create it here
            e.printStackTrace();
            Log.d("ADD_TABLE","Table c_tagbelanja doesn't exist : " + e.getMessage());
            // The table has no key or unique constraint, so the nama checks below are the only
            // thing that keeps rows from doubling. The body column is never filled by this seeding
            // and stays null.
            database.execSQL( "CREATE TABLE tabel_belanja (kode VARCHAR,nama VARCHAR,body VARCHAR,info VARCHAR,icon VARCHAR,is_enabled VARCHAR)");
            Log.d("ADD_TABLE","Table tabel_belanja created");
        }


        // This runs whether or not the table was just created. If the CREATE above threw, the
        // exception leaves this method before any seeding.
        Cursor c =  database.rawQuery("SELECT * FROM tabel_belanja WHERE nama ='Program Cicilan'",null);
        if ( c.getCount() > 0){
            c.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "0");
            nilai.put("nama", "Program Cicilan");
            nilai.put("info", "Program Cicilan");
            nilai.put("icon", "pcicil");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_belanja", null, nilai);
        }

        Cursor c2 =  database.rawQuery("SELECT * FROM tabel_belanja WHERE nama ='Mini POS'",null);
        if ( c2.getCount() > 0){
            c2.moveToPosition(0);
        } else {
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "1");
            nilai.put("nama", "Mini POS");
            nilai.put("info", "Mini POS");
            nilai.put("icon", "minipos_ic");
            nilai.put("is_enabled", "TRUE");

            database.insert("tabel_belanja", null, nilai);
        }

    }

    /**
     * Seeds three transfer rows, with kode 4, 5 and 6, only when their nama is missing. Unlike the
     * bill paths, no is_enabled value is written, and existing rows are never updated.
     */
    private void seedTransferTypes() {
        Cursor e =  database.rawQuery("SELECT * FROM tabel_transfer WHERE nama ='masBro'",null);
        if ( e.getCount() > 0){
            e.moveToPosition(0);
            Log.d("masBro", "tabel_transfer masBro ada");
        } else {
            Log.d("masBro", "tabel_transfer masBro insert");
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "4");
            nilai.put("nama", "masBro");
            nilai.put("info", "Disburse or collect cash with customers");
            nilai.put("icon", "mas_bro");

            long id = database.insert("tabel_transfer", null, nilai);
            Log.d("masBro", "tabel_transfer masBro insert id " + String.valueOf(id));
        }

        Cursor c =  database.rawQuery("SELECT * FROM tabel_transfer WHERE nama ='Transfer by QR'",null);
        if ( c.getCount() > 0){
            c.moveToPosition(0);
            Log.d("QR", "tabel_transfer QR ada");
        } else {
            Log.d("QR", "tabel_transfer QR insert");
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "5");
            nilai.put("nama", "Transfer by QR");
            nilai.put("info", "Transfer mudah dengan QR");
            nilai.put("icon", "by_qr");

            long id = database.insert("tabel_transfer", null, nilai);
            Log.d("QR", "tabel_transfer QR insert id " + String.valueOf(id));
        }

        Cursor c2 =  database.rawQuery("SELECT * FROM tabel_transfer WHERE nama ='Transfer Bank'",null);
        if ( c2.getCount() > 0){
            c2.moveToPosition(0);
            Log.d("QR", "tabel_transfer transfer_tp_to_bank ada");
        } else {
            Log.d("QR", "tabel_transfer transfer_tp_to_bank insert");
            ContentValues nilai = new ContentValues();
            nilai.put("kode", "6");
            nilai.put("nama", "Transfer Bank");
            nilai.put("info", "Transfer mudah dengan BERSAMA");
            nilai.put("icon", "transfer_tp_to_bank");

            long id = database.insert("tabel_transfer", null, nilai);
            Log.d("QR", "tabel_transfer transfer_tp_to_bank insert id " + String.valueOf(id));
        }
    }

    private void refreshPlayerId() {
        // Logs the id held before the refresh, not the new one.
        Log.d("PLAYERIDGET", playerId);

        this.playerId = MerchantHelper.getFcmRegId(this.getApplication());
        // Relies on accountEmail and idToken having been set earlier. The new playerId is stored
        // before the login request is made.
        requestGoogleLogin(this.accountEmail, this.idToken);
    }

    /**
     * Only the exact string "OK" counts as success. Any other value, including "ok", is recorded
     * as a failure. status must not be null, because equals is called on it.
     */
    private void saveLoginStatus(String status) {
        if (status.equals("OK")) {
            preferences = getSharedPreferences(Myboss, 0);
            SharedPreferences.Editor editor = preferences.edit();
            // Success stores the text "NULL", not a null value. Readers must compare against that
            // string.
            editor.putString("nextLogin", "NULL");
            editor.putString("lastInfoLogin", "TRUE");
            editor.commit();
        } else {
            // a failed login may be retried one minute from now
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date time = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(time);
            calendar.add(Calendar.MINUTE, 1);
            // For example, a failure at 09:59:30 stores 10:00:30. At 23:59:30 the stored value
            // rolls over to the next day, because Calendar.add carries into the date. Readers must
            // parse nextLogin with the same pattern and the default locale.
            String nextTime = dateFormat.format(calendar.getTime());

            preferences = getSharedPreferences(Myboss, 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("nextLogin", nextTime);
            editor.putString("lastInfoLogin", "FALSE");
            // commit writes synchronously, so both keys are on disk before this returns.
            editor.commit();
        }
    }

    /**
     * currentMode "OPEN" corresponds to url_access being true. Any other value, including
     * null-safe mismatches in case, takes the closed branch. newMode is only shown in text and
     * never decides behaviour. currentMode must not be null, since equals is called on it in both
     * listeners.
     */
    private void showSecureConnectionDialog(String currentMode, String newMode) {
        AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
        // Back or an outside tap closes the dialog without either listener running, so the switch
        // is not reset in that case.
        builderDialog.setCancelable(true);
        builderDialog.setMessage("Secure Connection saat ini " + currentMode + ", Ubah Secure Connection menjadi " + newMode + "?");
        // Confirming is wired to the negative button and leaving to the positive one, so their
        // places on screen follow that assignment.
        builderDialog.setNegativeButton("Konfirmasi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (currentMode.equals("OPEN")) {
                    // The switch state, track colour and stored flag move together: off is red and
                    // false, on is green and true. Changing one without the others leaves the
                    // screen out of step with the stored setting.
                    httpSwitch.setChecked(false);
                    httpSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(LoginActivity.this, R.color.red), PorterDuff.Mode.SRC_IN);
                    // The flag lives in the AEROM preference file under the Url key, apart from
                    // the login status kept in the Myboss file.
                    SharedPreferences.Editor editor = getSharedPreferences(AEROM, 0).edit();
                    editor.putBoolean(Url, false);
                    editor.commit();
                    Toast.makeText(LoginActivity.this, "Secure Connection menjadi " + newMode, Toast.LENGTH_SHORT).show();
                } else {
                    httpSwitch.setChecked(true);
                    httpSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(LoginActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
                    SharedPreferences.Editor editor = getSharedPreferences(AEROM, 0).edit();
                    editor.putBoolean(Url, true);
                    editor.commit();
                    Toast.makeText(LoginActivity.this, "Secure Connection menjadi " + newMode, Toast.LENGTH_SHORT).show();
                }

                dialogInterface.dismiss();
            }
        });

        builderDialog.setPositiveButton("Keluar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // leave the switch in its current state
                if (currentMode.equals("OPEN")) {
                    httpSwitch.setChecked(true);
                    httpSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(LoginActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
                } else {
                    httpSwitch.setChecked(false);
                    httpSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(LoginActivity.this, R.color.red), PorterDuff.Mode.SRC_IN);
                }
                dialogInterface.dismiss();
            }
        });
        builderDialog.show();
    }
}
