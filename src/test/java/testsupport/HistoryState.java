package testsupport;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lpi.myboss.Riwayat.RiwayatTPMutasi;
import stubserver.StubServer;

/** Set-up of the history part's tests: a logged-in merchant and server-side transactions. */
public final class HistoryState {
    private HistoryState() {
    }

    /** A stored session that has not expired, with a token (and Picasso's context, which its provider gives). */
    public static void loggedIn(Context context) {
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        context.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit()
                .putString("merchantId", app.util2.MerchantHelper.encryptString(context, "M-100"))
                .putString("noHp", app.util2.MerchantHelper.encryptString(context, "081200000100"))
                .putString("merchantPin", app.util2.MerchantHelper.encryptString(context, "123456"))
                .putString("merchantToken", "TOKEN-1").putBoolean("merchantSession", true)
                .putString("merchantSessionTime", "2099-01-01 00:00:00").commit();
        android.content.ContentValues saldo = new android.content.ContentValues();
        saldo.put("kode", "saldo");
        saldo.put("text1", "1000000");
        new jd.DatabaseHelper(context).getWritableDatabase().insertWithOnConflict("tabel_setting", null, saldo,
                android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** A transaction the server knows, made today. */
    @SuppressWarnings("unchecked")
    public static JSONObject transaction(StubServer s, String trace, String product, String tipe, String account,
                                         long nominal, String status, String sn) throws Exception {
        JSONObject t = new JSONObject().put("tracecode", trace).put("productcode", product).put("tipe_product", tipe)
                .put("accnumber", account).put("nominal", nominal).put("status", status).put("sn", sn)
                .put("transactiontime", new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date()));
        ((List<JSONObject>) s.state.get("transactions")).add(t);
        return t;
    }

    /** The one row Mutasi (RiwayatTPMutasi) lists for today. */
    public static View mutation() {
        ListView list = mutations(1);
        return list.getAdapter().getView(0, null, list);
    }

    /** Mutasi opened: its list, once it lists rows rows. */
    public static ListView mutations(int rows) {
        ListView list = org.robolectric.Robolectric.buildActivity(RiwayatTPMutasi.class).setup().get().findViewById(android.R.id.list);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** A history screen's Baru (newest first) picked and Submit pressed: its list, once it lists rows rows. */
    public static ListView newestFirst(android.app.Activity screen, int rows) {
        screen.findViewById(lpi.myboss.R.id.cbBaru).performClick();
        screen.findViewById(lpi.myboss.R.id.btn_submit).performClick();
        ListView list = screen.findViewById(android.R.id.list);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** That row picked: its Mutasi screen, which has started the row's detail. */
    public static RiwayatTPMutasi pick(View row) {
        RiwayatTPMutasi screen = (RiwayatTPMutasi) row.getContext();
        ((ListView) screen.findViewById(android.R.id.list)).performItemClick(row, 0, 0);
        return screen;
    }
}
