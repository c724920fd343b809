package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Endpoints of the start: the login settings parameters, the password login and the home data.
 * The accounts are AccountApi's store ("accounts", by phone in 62-form); rekening/mobile and the
 * notification-id call are AccountApi's too.
 */
public final class StartApi {

    private StartApi() {
    }

    public static void register(StubServer s) {
        s.on("/api/v1/android/settings/parameter", c -> parameters());
        s.on("/api/v1/login/userpassword", c -> passwordLogin(s, AccountApi.in(c)));
        s.on("/api/v1/android/customer/general", c -> general(s, AccountApi.in(c)));
    }

    /** The rules LoginActivity checks before a login (APP_MULTI, ROOT_DEVICE, ...). */
    static StubServer.Reply parameters() throws Exception {
        JSONArray rules = new JSONArray();
        String[][] all = {{"FAKE_GPS", "FAKE GPS", "FALSE", "Anda terdeteksi menggunakan Aplikasi Fake GPS", "FALSE", "FALSE"},
                {"GPS_LOCATION", "GPS LOCATION", "TRUE", "Silahkan Aktifkan GPS Anda terlebih dahulu", "FALSE", "FALSE"},
                {"APP_MULTI", "APP MULTI", "TRUE", "Anda tidak dapat mengakses fitur ini, silahkan hubungi Tim kami", "TRUE", "TRUE"},
                {"ROOT_DEVICE", "ROOT DEVICE", "TRUE", "Anda tidak dapat mengakses fitur ini, silahkan hubungi Tim kami", "TRUE", "FALSE"}};
        for (String[] r : all) {
            rules.put(new JSONObject().put("setting_name_id", r[0]).put("setting_name", r[1]).put("status", r[2])
                    .put("pesan", r[3]).put("cust_whitelist", r[4]).put("cust_status", "FALSE").put("logout", "FALSE").put("login", r[5]));
        }
        return AccountApi.ok(rules);
    }

    static StubServer.Reply passwordLogin(StubServer s, JSONObject r) throws Exception {
        String phone = r.optString("username");
        JSONObject a = AccountApi.byPhone(s, phone);
        if (a == null) {
            return AccountApi.err("Nomor handphone " + AccountApi.phone62(phone) + " belum terdaftar");
        }
        if (!a.optString("password").equals(r.optString("password"))) {
            return AccountApi.err("Kata sandi yang Anda masukkan salah");
        }
        JSONObject m = AccountApi.customer(s, AccountApi.reviewed(a)).put("token", "tok-" + a.optString("cust_no"));
        return StubServer.Reply.json(new JSONObject().put("status", "OK").put("id", a.optString("cust_no_hp"))
                .put("message", m).toString());
    }

    /**
     * The home data the menus read from "home_internal": the CUSTOMER record (with its platform,
     * the data file's "app_platform" unless the account names its own) and the MENU_BANNER rows
     * of the data file's "home_menu_banner" (row 1, the top-up banner, carries the
     * need_upgrade_account that the top-up and the upgrade form read).
     */
    static StubServer.Reply general(StubServer s, JSONObject r) throws Exception {
        JSONObject a = AccountApi.who(s, r);
        if (a == null) {
            return AccountApi.err("Akun tidak ditemukan");
        }
        JSONObject customer = new JSONObject().put("cust_no", a.optString("cust_no")).put("cust_name", a.optString("cust_name"))
                .put("status_upgrade", a.optString("status_upgrade"))
                .put("app_platform", a.optString("app_platform", String.valueOf(s.state.getOrDefault("app_platform", ""))));
        JSONArray banners = new JSONArray((java.util.List<?>) s.state.getOrDefault("home_menu_banner", new java.util.ArrayList<>()));
        return AccountApi.ok(new JSONArray().put(new JSONObject().put("master", "CUSTOMER").put("detail", new JSONArray().put(customer)))
                .put(new JSONObject().put("master", "MENU_BANNER").put("detail", banners)));
    }
}
