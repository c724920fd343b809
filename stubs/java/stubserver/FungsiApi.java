package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Endpoints of the shared screens (Fungsi): the status banner, the time for a time-and-location
 * QR, the grid menus, the voucher checks of the QR scanners and the document-link lookup.
 *
 * State: "menus" (Map typeData -> JSONArray of menu rows, as menu/filter lists them),
 * "vouchers" (Map idVoucher -> JSONObject with nama_toko, total_value, nilai_vendor, nilai_user),
 * "voucher_qr" (Map dataCode, the code a "WEB|QRV|code" QR carries -> JSONObject with voucher_customer_id, id_voucher, value,
 * total_value, note, req_data, nilai_vendor, nilai_user), "documents" (Map scanned message ->
 * link). A lookup that finds nothing answers ERR.
 */
public final class FungsiApi {

    private FungsiApi() {
    }

    public static void register(StubServer s) {
        s.state.computeIfAbsent("menus", k -> new LinkedHashMap<String, JSONArray>());
        s.state.computeIfAbsent("vouchers", k -> new LinkedHashMap<String, JSONObject>());
        s.state.computeIfAbsent("voucher_qr", k -> new LinkedHashMap<String, JSONObject>());
        s.state.computeIfAbsent("documents", k -> new LinkedHashMap<String, String>());

        s.on("/api/v1/android/home/bannerstatus", c -> {
            JSONObject r = AccountApi.in(c);
            String provider = r.optString("provider", "");
            if (provider.isEmpty()) {
                return AccountApi.err("Banner tidak ada");
            }
            return AccountApi.ok("https://api.shop-app.example/uploads/advertisement/bannerstatus/"
                    + provider.toLowerCase(Locale.ROOT) + "-" + r.optString("custLevel", "0") + ".jpg");
        });
        // the account's phone (the first field of the QR the app builds), the time and the server time
        s.on("/api/v1/android/qrcode/time", c -> {
            JSONObject a = AccountApi.who(s, AccountApi.in(c));
            if (a == null) {
                return StubServer.Reply.json(new JSONObject().put("status", "ERR").put("message", new JSONArray()
                        .put(new JSONObject().put("code", "05").put("text", "Akun tidak ditemukan"))).toString());
            }
            Date now = new Date();
            return AccountApi.ok(a.optString("cust_no_hp") + "|"
                    + new SimpleDateFormat("HH:mm", Locale.US).format(now) + "|"
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
        });
        s.on("/api/v1/android/menu/filter", c -> {
            JSONArray rows = FungsiApi.<JSONArray>map(s, "menus").get(AccountApi.in(c).optString("typeData"));
            return AccountApi.ok(rows == null ? new JSONArray() : rows);
        });
        s.on("/api/v1/reward/voucher/customer/checkgrosir", c -> {
            JSONObject voucher = FungsiApi.<JSONObject>map(s, "vouchers").get(AccountApi.in(c).optString("idVoucher"));
            return voucher == null ? AccountApi.err("Voucher tidak ditemukan") : AccountApi.ok(voucher);
        });
        s.on("/api/v1/reward/voucher/qr/check", c -> {
            JSONObject voucher = FungsiApi.<JSONObject>map(s, "voucher_qr").get(AccountApi.in(c).optString("dataCode"));
            return voucher == null ? AccountApi.err("QR voucher tidak dikenali") : AccountApi.ok(voucher.toString());
        });
        s.on("/victory/show/link_document", c -> {
            Object link = map(s, "documents").get(AccountApi.in(c).optString("message"));
            JSONObject reply = link == null
                    ? new JSONObject().put("code", "0").put("message", "Dokumen tidak ditemukan")
                    : new JSONObject().put("code", "1").put("result", new JSONObject().put("link", link));
            return StubServer.Reply.json(reply.toString());
        });
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(StubServer s, String key) {
        return (Map<String, V>) s.state.get(key);
    }
}
