/*
 * Leaves the app as a finished merchant login does. logIn registers the account on the StubServer
 * through AccountApi, then writes the phone number, the MerchantInfo session, and the profile and
 * saldo rows of tabel_setting for the given context. Profile values are encrypted with
 * MerchantHelper.encryptString; the token, session flag, expiry and saldo are stored as plain
 * text.
 */
package testsupport;

import android.content.Context;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util2.MerchantHelper;
import stubserver.AccountApi;
import stubserver.StubServer;

/** A merchant known to the stand-in server and logged in on this device, as a login leaves it. */
public final class AccountSession {
    /**
     * The credentials the account is created and stored with, so tests can type or compare the
     * same values.
     */
    public static final String PHONE = "081234567890";
    public static final String PASSWORD = "rahasia1";
    public static final String PIN = "1234";

    private AccountSession() {
    }

    public static JSONObject logIn(Context context, StubServer server) throws Exception {
        JSONObject account = AccountApi.addAccount(server, PHONE, "Toko Uji", PASSWORD, PIN);
        // commit() writes synchronously, so each value is in place by the time logIn returns.
        context.getSharedPreferences("axnksjbf", Context.MODE_PRIVATE).edit().putString("akdjfbc", PHONE).commit();
        // Now plus 86400000 ms, that is 24 hours, in a fixed pattern with Locale.US so the digits
        // don't depend on the default locale; the session stays unexpired for a day.
        String expiry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
        context.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit()
                .putString("merchantId", MerchantHelper.encryptString(context, account.getString("cust_no")))
                .putString("noHp", MerchantHelper.encryptString(context, PHONE))
                .putString("merchantPin", MerchantHelper.encryptString(context, PIN))
                .putString("merchantName", MerchantHelper.encryptString(context, "Toko Uji"))
                .putString("merchantToken", "tok-" + account.getString("cust_no"))
                .putBoolean("merchantSession", true)
                .putString("merchantSessionTime", expiry)
                .commit();
        // the profile rows a login leaves in tabel_setting, encrypted as the app stores them
        String[][] rows = {{"nama", "Toko Uji"}, {"hp", PHONE}, {"pin", PIN}, {"password", PASSWORD}, {"level", "0"},
                {"email", "-"}, {"alamat", "-"}, {"nama_toko", "Toko Uji"}, {"alamat_toko", "-"},
                {"cust_birth_place", "null"}, {"cust_birth_date", "null"}, {"cust_gender", "null"}, {"cust_no_ktp", "null"},
                {"cust_no_npwp", "null"}, {"cust_no_alamat_npwp", "null"}, {"cust_postal_code", "null"}};
        android.database.sqlite.SQLiteDatabase db = new jd.DatabaseHelper(context).getWritableDatabase();
        for (String[] row : rows) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("kode", row[0]);
            values.put("text1", MerchantHelper.encryptString(context, row[1]));
            // CONFLICT_REPLACE makes a row that clashes with a table constraint replace the old
            // one instead of failing.
            db.insertWithOnConflict("tabel_setting", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
        }
        android.content.ContentValues saldo = new android.content.ContentValues();
        saldo.put("kode", "saldo");
        // The server's current balance as a string, stored unencrypted, unlike the profile rows.
        saldo.put("text1", String.valueOf(server.state.get("balance")));
        db.insertWithOnConflict("tabel_setting", null, saldo, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
        return account;
    }
}
