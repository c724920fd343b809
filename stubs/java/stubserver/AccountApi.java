/*
 * register fills the server's shared state map with empty stores and binds each path to a handler
 * lambda. Most handlers merge the JSON body with the form fields through in(), find the customer
 * by customer number or by the phone normalized to the 62 form, and answer with a status OK/ERR
 * JSON envelope built by ok or err. sendOtp makes a code of six random digits and keeps it under
 * purpose:phone. checkOtp removes that code on its first match, so each code confirms one request,
 * and a wrong code leaves it in place. Accounts are keyed by the normalized phone, so a number
 * change removes the record and puts it back under the new key. The two direct-topup calls read
 * XML bodies through tag() instead of in(), and the region calls read JSON files under
 * src/main/assets, finding no rows when a file is absent.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Endpoints of the account part: registration, OTP login and Google login, the account-help
 * OTP pairs (device, password, email, PIN, phone), the profile updates, bank accounts, documents,
 * government master data and the complaint chat.
 *
 * State: "accounts" (Map phone in 62-form -> JSONObject of the customer's fields plus
 * "password"), "otp" (Map purpose:phone -> the code last sent, which a test reads with
 * {@link #otp}), "bank_accounts" (Map cust_no -> JSONArray), "complaints" (List of threads, each a
 * JSONObject with its "chat" array), "account_documents" (List), "general_data" (List of the texts the app asks for
 * by type_apps and type_data: title, description), "ticket:<ticket>" (a downliner ticket: its upline's cust_no),
 * "balance" (Long, the calling merchant's; the others' are MoneyApi's "balances"), "uploads" (Map path -> the bytes of a photo sent, served at that path); the data
 * file holds an upline account and its ticket. A "proses"/"verifyotp" call with another code than the one sent
 * gets status ERR "Kode OTP salah".
 * An upgrade request waits for its OTP (status_upgrade "OTP"); once confirmed it is "proses".
 * The back office's one rule: an upgrade request (status_upgrade "proses") is approved, with level
 * "1", by the time the merchant next logs in or the app next checks the upgrade status.
 */
public final class AccountApi {
    private static final Random RANDOM = new Random();

    private AccountApi() {
    }

    public static void register(StubServer s) {
        s.state.putIfAbsent("balance", 1000000L);
        s.state.computeIfAbsent("accounts", k -> new LinkedHashMap<String, JSONObject>());
        s.state.computeIfAbsent("otp", k -> new LinkedHashMap<String, String>());
        s.state.computeIfAbsent("bank_accounts", k -> new LinkedHashMap<String, JSONArray>());
        s.state.computeIfAbsent("complaints", k -> new ArrayList<JSONObject>());
        if (generalData(s).isEmpty()) {
            Map<String, String> deleteAccount = new LinkedHashMap<>();
            deleteAccount.put("type_apps", "ANDROID");
            deleteAccount.put("type_data", "DELETE_ACCOUNT");
            deleteAccount.put("title", "Menghapus Akun");
            deleteAccount.put("description", "Akun yang dihapus tidak dapat dipulihkan~Saldo dan poin di Aplikasi Bersama akan hangus");
            generalData(s).add(new JSONObject(deleteAccount));
        }

        // registration
        s.on("/api/v1/customer/register/simple/check", c -> registerCheck(s, c));
        s.on("/api/v1/customer/register/simple", c -> registerSimple(s, c));
        s.on("/api/v1/customer/want/otp", c -> sendOtp(s, "register", in(c).optString("custNoHp"), false));
        s.on("/api/v1/customer/verify/otp", c -> checkOtp(s, "register", in(c).optString("custNoHp"), in(c).optString("otp"))
                ? ok("Nomor handphone terverifikasi") : err("Kode OTP salah"));
        s.on("/api/v1/customer/register", c -> registerFull(s, c));

        // OTP login and Google login
        s.on("/api/v1/login", c -> loginRequest(s, c));
        s.on("/api/v1/login/resendotp", c -> loginRequest(s, c));
        s.on("/api/v1/login/reqotp", c -> loginRequest(s, c));
        s.on("/api/v1/login/verifyotp", c -> loginVerify(s, c));
        s.on("/api/v1/login/continuebygmail", c -> continueByGmail(s, c));

        // account help: one OTP pair per kind
        for (String kind : new String[]{"uuid", "password", "email", "pin", "nohp"}) {
            s.on("/api/v1/customer/device/reset/" + kind + "/reqotp", c -> "nohp".equals(kind) ? newPhoneOtp(s, in(c))
                    : sendOtp(s, "reset-" + kind, phoneOf(in(c)), true));
            s.on("/api/v1/customer/device/reset/" + kind + "/proses", c -> resetProcess(s, kind, in(c)));
        }
        s.on("/api/v1/customer/device/reset/uuid/reference", c -> ok("Kode referensi diterima"));
        s.on("/api/v1/customer/device/reset/emailprofile/proses", c -> emailProfile(s, in(c)));
        s.on("/api/v1/customer/password/reset/reqotp", c -> helpOtp(s, "password-reset", in(c)));
        s.on("/api/v1/customer/password/reset/proses", c -> passwordReset(s, in(c)));
        s.on("/api/v1/customer/change/nohp/reqotp", c -> helpOtp(s, "change-nohp", in(c)));
        s.on("/api/v1/customer/change/nohp/proses", c -> changePhone(s, in(c)));
        s.on("/api/v1/customer/verifyaccount/reqotp", c -> helpOtp(s, "verify-account", in(c)));

        // session data after a login
        s.on("/api/v1/rekening/mobile", c -> rekeningMobile(s, in(c)));
        s.on("/api/v1/customer/register/notifications/id", c -> notificationId(s, in(c)));

        // account screen
        s.on("/api/v1/customer/profile/update/v2/execute", c -> profileUpdate(s, in(c)));
        s.on("/api/v1/customer/profile/update/v2/passwordpin", c -> passwordPin(s, in(c)));
        s.on("/api/v1/customer/profile/update", c -> profileUpdate(s, in(c)));
        s.on("/api/v2/customer/profile/update/geolocation", c -> geolocation(s, in(c)));
        s.on("/api/v2/customer/profile", c -> photoUpload(s, c));
        s.on("/uploads/", c -> uploads(s).containsKey(c.path) ? new StubServer.Reply(200, "image/jpeg", uploads(s).get(c.path))
                : new StubServer.Reply(404, "text/plain", "not found"));
        s.on("/api/v1/victory/dokumen/customer", c -> photos(s, in(c)));
        s.on("/api/v1/customer/delete/account", c -> deleteAccount(s, in(c)));
        s.on("/api/v1/customer/checkstatus/account", c -> checkStatus(s, in(c)));
        s.on("/api/v1/customer/upgrade/account", c -> upgrade(s, c));
        s.on("/api/v1/customer/upgrade/account/update", c -> upgrade(s, c));
        s.on("/api/v1/customer/device/reset/upgradeaccount/proses", c -> upgradeVerify(s, c));
        s.on("/api/v1/customer/device/reset/upgradeaccount/proses/update", c -> upgradeVerify(s, c));
        s.on("/api/v1/customer/device/reset/upgradeaccount/resendotp", c -> upgradeResendOtp(s, in(c)));
        s.on("/api/v1/android/general/filter", c -> generalFilter(s, in(c)));

        // bank accounts
        s.on("/api/v1/customer/bank/rekening/all", c -> bankList(s, in(c)));
        s.on("/api/v1/customer/bank/rekening/insert", c -> bankInsert(s, in(c)));
        s.on("/api/v1/customer/bank/rekening/delete", c -> bankDelete(s, in(c)));
        s.on("/api/v1/directtopup/requestotp", c -> directTopupOtp(s, c.body));
        s.on("/api/v1/directtopup/processtransfer", c -> directTopupProcess(s, c.body));

        // documents the merchant approves, agreements, the upline
        s.on("/api/v1/victory/dokumen/update/list", c -> documentList(s, in(c)));
        s.on("/api/v1/victory/dokumen/update/approve", c -> documentDecide(s, in(c), "APPROVED"));
        s.on("/api/v1/victory/dokumen/update/reject", c -> documentDecide(s, in(c), "REJECTED"));
        s.on("/api/v1/android/dokumen/kesepahaman", c -> agreements(s, in(c)));
        s.on("/api/v1/downliner/child/submit", c -> changeUpline(s, in(c)));

        // government master data (from the same JSON the app bundles as its fallback)
        s.on("/api/v1/government/master/provinsi", c -> region(s, "mst_a_provinsi.json", in(c)));
        s.on("/api/v1/government/master/kabkota", c -> region(s, "mst_b_kabkota.json", in(c)));
        s.on("/api/v1/government/master/kecamatan", c -> region(s, "mst_c_kecamatan.json", in(c)));
        s.on("/api/v1/government/master/kelurahan", c -> region(s, "mst_d_kelurahan.json", in(c)));
        s.on("/api/v1/government/master/postalcode", c -> postalCode(s, in(c)));
        s.on("/api/v1/government/customer/information", c -> governmentInfo(s, in(c)));
        s.on("/api/v1/government/customer/update", c -> governmentUpdate(s, in(c)));

        // complaints
        s.on("/api/v1/android/support/complaint/category", c -> complaintCategories());
        s.on("/api/v1/android/support/complaint/list", c -> complaintList(s, in(c)));
        s.on("/api/v1/android/support/complaint/chat", c -> complaintChat(s, in(c)));
        s.on("/api/v1/android/support/complaint/sendchat", c -> complaintSend(s, c, false));
        s.on("/api/v1/android/support/complaint/add", c -> complaintSend(s, c, true));
    }

    /** The OTP last sent for this purpose ("login", "reset-pin", ...) and phone, as the user reads it. */
    public static String otp(StubServer s, String purpose, String phone) {
        return otps(s).get(purpose + ":" + phone62(phone));
    }

    /** The code sent last, whatever it was for. */
    public static String lastOtp(StubServer s) {
        return (String) s.state.get("last_otp");
    }

    /** Puts an existing customer in the store (a test's starting point) and gives its record. */
    public static JSONObject addAccount(StubServer s, String phone, String name, String password, String pin) throws Exception {
        JSONObject a = newAccount(s, phone62(phone));
        a.put("cust_name", name).put("password", password).put("cust_pin", pin);
        return a;
    }

    /** A document sent to the merchant for approval (put there by whoever issues it). */
    public static JSONObject addDocument(StubServer s, String custNo, String idCategory, String category, String detil) throws Exception {
        List<JSONObject> docs = documents(s);
        JSONObject d = new JSONObject().put("cust_no", custNo).put("id_kategori", idCategory)
                .put("no_doc", "DOC" + String.format(Locale.US, "%05d", docs.size() + 1)).put("created_at", now("yyyy-MM-dd HH:mm:ss"))
                .put("nama_kategori", category).put("status", "PROSES").put("detil", detil).put("keterangan", "");
        docs.add(d);
        return d;
    }

    /** A ticket an upline merchant hands a downliner, who changes to that upline with it. */
    public static void addDownlinerTicket(StubServer s, String ticket, String uplineCustNo) {
        s.state.put("ticket:" + ticket, uplineCustNo);
    }

    public static Map<String, JSONObject> accounts(StubServer s) {
        @SuppressWarnings("unchecked")
        Map<String, JSONObject> m = (Map<String, JSONObject>) s.state.computeIfAbsent("accounts", k -> new LinkedHashMap<String, JSONObject>());
        return m;
    }

    // ---------------------------------------------------------------- shared helpers

    static JSONObject in(StubServer.Call c) {
        JSONObject o = new JSONObject();
        try {
            if (c.body != null && c.body.trim().startsWith("{")) {
                o = new JSONObject(c.body.trim());
            }
            for (Map.Entry<String, String> e : c.params.entrySet()) {
                if (!o.has(e.getKey())) {
                    o.put(e.getKey(), e.getValue());
                }
            }
        } catch (Exception ignored) {
            // a body that is not JSON leaves only the form fields
        }
        return o;
    }

    static StubServer.Reply ok(Object message) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("status", "OK").put("message", message).toString());
    }

    static StubServer.Reply err(String message) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("status", "ERR").put("message", message).toString());
    }

    static String phone62(String phone) {
        if (phone == null) {
            return "";
        }
        String p = phone.replaceAll("[^0-9]", "");
        if (p.startsWith("0")) {
            p = "62" + p.substring(1);
        } else if (p.startsWith("8")) {
            p = "62" + p;
        }
        return p;
    }

    static String phoneOf(JSONObject r) {
        for (String k : new String[]{"custNoHp", "custNoHP", "username", "noHp"}) {
            if (!r.optString(k).isEmpty()) {
                return r.optString(k);
            }
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> otps(StubServer s) {
        return (Map<String, String>) s.state.computeIfAbsent("otp", k -> new LinkedHashMap<String, String>());
    }

    static JSONObject byPhone(StubServer s, String phone) {
        return accounts(s).get(phone62(phone));
    }

    static JSONObject byCustNo(StubServer s, String custNo) {
        for (JSONObject a : accounts(s).values()) {
            if (a.optString("cust_no").equals(custNo)) {
                return a;
            }
        }
        return null;
    }

    /** The customer a call is about: by its customer number, else by its phone. */
    static JSONObject who(StubServer s, JSONObject r) {
        JSONObject a = byCustNo(s, r.optString("custNo", r.optString("cust_no")));
        return a != null ? a : byPhone(s, phoneOf(r));
    }

    static synchronized JSONObject newAccount(StubServer s, String phone) throws Exception {
        Map<String, JSONObject> all = accounts(s);
        JSONObject a = new JSONObject();
        // numbered after the merchants registered here (the data file's accounts have numbers of their own)
        String custNo = "M" + String.format(Locale.US, "%07d", all.values().stream().filter(x -> x.optString("cust_no").startsWith("M")).count() + 1);
        a.put("cust_no", custNo).put("cust_no_hp", phone).put("cust_name", "").put("cust_email", "")
                .put("cust_address", "null").put("cust_pin", "").put("cust_nama_toko", "").put("cust_address_toko", "")
                .put("cust_birth_place", "null").put("cust_birth_date", "null").put("cust_no_ktp", "null")
                .put("cust_jk", "null").put("type_daftar", "SIMPLE").put("cust_latitude", "0").put("cust_longitude", "0")
                .put("cust_postal_code", "null").put("cust_no_npwp", "null").put("is_sales", "0").put("rvw_ktp", "0")
                .put("cust_foto_toko", "null").put("cust_foto_profile", "null").put("level", "0")
                .put("subdist_id", "null").put("subdist_name", "null").put("merchant_id", custNo).put("merchant_name", "")
                .put("downliner_id", "null").put("downliner_name", "null").put("status_upgrade", "null").put("password", "");
        all.put(phone, a);
        return a;
    }

    /** Sends a new code for purpose:phone; unknownIsError: the phone must belong to an account. */
    static StubServer.Reply sendOtp(StubServer s, String purpose, String phone, boolean unknownIsError) throws Exception {
        if (phone62(phone).isEmpty()) {
            return err("Nomor handphone harus diisi");
        }
        if (unknownIsError && byPhone(s, phone) == null) {
            return err("Nomor handphone " + phone + " belum terdaftar");
        }
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        otps(s).put(purpose + ":" + phone62(phone), code);
        s.state.put("last_otp", code);
        System.out.println("  (WhatsApp to " + phone62(phone) + ": kode OTP " + code + ")");
        return ok("Kode OTP telah dikirim ke WhatsApp " + phone62(phone));
    }

    static boolean checkOtp(StubServer s, String purpose, String phone, String code) {
        String sent = otps(s).get(purpose + ":" + phone62(phone));
        if (sent != null && sent.equals(code)) {
            otps(s).remove(purpose + ":" + phone62(phone));
            return true;
        }
        return false;
    }

    /** The customer's fields as the login screens read them (no password). */
    static JSONObject customer(StubServer s, JSONObject a) throws Exception {
        JSONObject m = new JSONObject(a.toString());
        m.remove("password");
        m.put("saldo", String.valueOf(MoneyApi.balanceOf(s, a.optString("cust_no"))));
        return m;
    }

    /** The back office's review of a submitted upgrade, seen at the next login or status check. */
    static JSONObject reviewed(JSONObject a) throws Exception {
        if ("proses".equals(a.optString("status_upgrade"))) {
            a.put("status_upgrade", "approved").put("level", "1");
        }
        return a;
    }

    static StubServer.Reply loggedIn(StubServer s, JSONObject a) throws Exception {
        reviewed(a);
        JSONObject reply = new JSONObject().put("status", "OK").put("id", a.optString("cust_no_hp"))
                .put("token", "tok-" + a.optString("cust_no")).put("message", customer(s, a).put("token", "tok-" + a.optString("cust_no")));
        return StubServer.Reply.json(reply.toString());
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    // ---------------------------------------------------------------- registration

    static StubServer.Reply registerCheck(StubServer s, StubServer.Call c) throws Exception {
        JSONObject r = in(c);
        String phone = r.optString("custNoHp");
        if (phone62(phone).isEmpty() || r.optString("custPassword").isEmpty() || r.optString("custPin").isEmpty()) {
            return err("Data pendaftaran belum lengkap");
        }
        if (byPhone(s, phone) != null) {
            return err("Nomor handphone " + phone62(phone) + " sudah terdaftar");
        }
        return ok("Data pendaftaran dapat diproses");
    }

    static StubServer.Reply registerSimple(StubServer s, StubServer.Call c) throws Exception {
        StubServer.Reply check = registerCheck(s, c);
        if (check.body.contains("\"ERR\"")) {
            return check;
        }
        JSONObject r = in(c);
        JSONObject a = newAccount(s, phone62(r.optString("custNoHp")));
        a.put("cust_name", r.optString("custNamaProfile")).put("cust_email", r.optString("custGmail"))
                .put("password", r.optString("custPassword")).put("cust_pin", r.optString("custPin"))
                .put("cust_nama_toko", r.optString("custNamaToko")).put("cust_address_toko", r.optString("custAlamatToko"))
                .put("cust_latitude", r.optString("custLatitude", "0")).put("cust_longitude", r.optString("custLongitude", "0"))
                .put("cust_postal_code", r.optString("custKodePos", "null"));
        return ok(new JSONObject().put("cust_no", a.optString("cust_no"))
                .put("congratulations", "Selamat " + a.optString("cust_name") + ", pendaftaran berhasil. Silahkan masuk."));
    }

    static StubServer.Reply registerFull(StubServer s, StubServer.Call c) throws Exception {
        JSONObject r = in(c);
        String phone = r.optString("custNoHp");
        if (phone62(phone).isEmpty() || r.optString("custPassword").isEmpty()) {
            return err("Data pendaftaran belum lengkap");
        }
        if (byPhone(s, phone) != null) {
            return err("Nomor handphone " + phone62(phone) + " sudah terdaftar");
        }
        JSONObject a = newAccount(s, phone62(phone));
        a.put("cust_name", r.optString("custName")).put("cust_email", r.optString("custEmail"))
                .put("password", r.optString("custPassword")).put("cust_pin", r.optString("custPin"))
                .put("cust_nama_toko", r.optString("shopName")).put("cust_address_toko", r.optString("shopAddress"))
                .put("cust_address", r.optString("custAddress")).put("cust_no_ktp", r.optString("custNoKtp"))
                .put("cust_postal_code", r.optString("kodePos")).put("type_daftar", "FULL")
                .put("cust_latitude", r.optString("latitude", "0")).put("cust_longitude", r.optString("longitude", "0"));
        return ok("Pendaftaran " + a.optString("cust_name") + " berhasil, nomor pelanggan " + a.optString("cust_no"));
    }

    // ---------------------------------------------------------------- login

    static StubServer.Reply loginRequest(StubServer s, StubServer.Call c) throws Exception {
        JSONObject r = in(c);
        String phone = r.optString("username", phoneOf(r));
        JSONObject a = byPhone(s, phone);
        if (a == null) {
            return err("Nomor handphone " + phone62(phone) + " belum terdaftar");
        }
        // a password-less request (GLoginVerify, for the phone already logged in) is proved by the code alone
        if (!r.isNull("password") && !r.optString("password").equals(a.optString("password"))) {
            return err("Nomor handphone atau kata sandi salah");
        }
        return sendOtp(s, "login", phone, true);
    }

    static StubServer.Reply loginVerify(StubServer s, StubServer.Call c) throws Exception {
        JSONObject r = in(c);
        String phone = r.optString("username", phoneOf(r));
        JSONObject a = byPhone(s, phone);
        if (a == null) {
            return err("Nomor handphone " + phone62(phone) + " belum terdaftar");
        }
        if (!checkOtp(s, "login", phone, r.optString("otp"))) {
            return err("Kode OTP salah");
        }
        return loggedIn(s, a);
    }

    static StubServer.Reply continueByGmail(StubServer s, StubServer.Call c) throws Exception {
        JSONObject r = in(c);
        String gmail = r.optString("gmail");
        if (gmail.isEmpty() || r.optString("gtoken").isEmpty() || "NULL".equals(r.optString("gtoken"))) {
            return err("Akun Google tidak valid");
        }
        // a screen that names the merchant (username) takes only that merchant's Google account
        JSONObject named = byPhone(s, r.optString("username"));
        for (JSONObject a : accounts(s).values()) {
            if (a.optString("cust_email").equalsIgnoreCase(gmail)) {
                if (named != null && named != a) {
                    return err("Akun Google " + gmail + " bukan milik nomor " + named.optString("cust_no_hp"));
                }
                return loggedIn(s, a);
            }
        }
        return err("Akun Google " + gmail + " belum terdaftar");
    }

    // ---------------------------------------------------------------- account help

    static StubServer.Reply resetProcess(StubServer s, String kind, JSONObject r) throws Exception {
        String phone = phoneOf(r);
        JSONObject a = "nohp".equals(kind) || "pin".equals(kind) ? who(s, r) : byPhone(s, phone);
        if (a == null) {
            return err("Nomor handphone " + phone62(phone) + " belum terdaftar");
        }
        String sentTo = otps(s).containsKey("reset-" + kind + ":" + phone62(phone)) ? phone : a.optString("cust_no_hp");
        if (!checkOtp(s, "reset-" + kind, sentTo, r.optString("otpReq"))) {
            return err("Kode OTP salah");
        }
        switch (kind) {
            case "password":
                a.put("password", r.optString("newPassword"));
                return ok("Kata sandi berhasil diubah, silahkan masuk kembali");
            case "email":
                a.put("cust_email", r.optString("newEmail"));
                return ok("Email berhasil diubah menjadi " + r.optString("newEmail"));
            case "pin":
                a.put("cust_pin", r.optString("newPin"));
                return ok("PIN berhasil diubah");
            case "nohp":
                String newPhone = phone62(r.optString("custNoHpNew"));
                if (byPhone(s, newPhone) != null) {
                    return err("Nomor handphone " + newPhone + " sudah terdaftar");
                }
                accounts(s).remove(a.optString("cust_no_hp"));
                a.put("cust_no_hp", newPhone);
                accounts(s).put(newPhone, a);
                return ok("Nomor handphone berhasil diubah menjadi " + newPhone);
            default:
                a.put("device_uuid", r.optString("infoUuid"));
                return ok("Perangkat berhasil diganti, silahkan masuk kembali");
        }
    }

    /** Ganti nomor (ChangeDevice's GANTI-NO-HP): the code goes to the new number, which no account may hold. */
    static StubServer.Reply newPhoneOtp(StubServer s, JSONObject r) throws Exception {
        if (who(s, r) == null) {
            return err("Akun tidak ditemukan");
        }
        if (byPhone(s, phoneOf(r)) != null) {
            return err("Nomor handphone " + phone62(phoneOf(r)) + " sudah terdaftar");
        }
        return sendOtp(s, "reset-nohp", phoneOf(r), false);
    }

    static StubServer.Reply helpOtp(StubServer s, String purpose, JSONObject r) throws Exception {
        JSONObject a = byPhone(s, phoneOf(r));
        if (a == null) {
            return err("Nomor handphone " + phone62(phoneOf(r)) + " belum terdaftar");
        }
        StubServer.Reply sent = sendOtp(s, purpose, a.optString("cust_no_hp"), true);
        return ok(new JSONObject().put("cust_no", a.optString("cust_no")).put("cust_email", a.optString("cust_email"))
                .put("message", new JSONObject(sent.body).optString("message")));
    }

    /** The app sends otp = cust_no followed by the code. */
    static boolean helpCode(StubServer s, String purpose, JSONObject a, JSONObject r) {
        String otp = r.optString("otp");
        String custNo = a.optString("cust_no");
        return otp.startsWith(custNo) && checkOtp(s, purpose, a.optString("cust_no_hp"), otp.substring(custNo.length()));
    }

    static StubServer.Reply passwordReset(StubServer s, JSONObject r) throws Exception {
        JSONObject a = who(s, r);
        if (a == null) {
            return err("Akun tidak ditemukan");
        }
        if (!helpCode(s, "password-reset", a, r)) {
            return err("Kode OTP salah");
        }
        a.put("password", r.optString("newpass"));
        return ok("Kata sandi berhasil diubah, silahkan masuk kembali");
    }

    static StubServer.Reply changePhone(StubServer s, JSONObject r) throws Exception {
        JSONObject a = who(s, r);
        if (a == null) {
            return err("Akun tidak ditemukan");
        }
        if (!r.optString("custPassword").equals(a.optString("password"))) {
            return err("Kata sandi salah");
        }
        String newPhone = phone62(r.optString("custNoHpSc"));
        if (byPhone(s, newPhone) != null) {
            return err("Nomor handphone " + newPhone + " sudah terdaftar");
        }
        if (!helpCode(s, "change-nohp", a, r)) {
            return err("Kode OTP salah");
        }
        accounts(s).remove(a.optString("cust_no_hp"));
        a.put("cust_no_hp", newPhone);
        accounts(s).put(newPhone, a);
        return ok("Nomor handphone berhasil diubah menjadi " + newPhone);
    }

    static StubServer.Reply emailProfile(StubServer s, JSONObject r) throws Exception {
        JSONObject a = who(s, r);
        if (a == null) {
            return err("Akun tidak ditemukan");
        }
        if (!r.optString("custPin").equals(a.optString("cust_pin"))) {
            return err("PIN salah");
        }
        a.put("cust_email", r.optString("newEmail"));
        return ok("Email berhasil diubah menjadi " + r.optString("newEmail"));
    }

    // ---------------------------------------------------------------- session data

    static StubServer.Reply rekeningMobile(StubServer s, JSONObject r) throws Exception {
        JSONObject a = who(s, r);
        if (a == null) {
            return StubServer.Reply.json(new JSONObject().put("status", "ERR").put("message",
                    new JSONArray().put(new JSONObject().put("code", "01").put("text", new JSONArray().put("Akun tidak ditemukan")))).toString());
        }
        return ok(customer(s, a));
    }

    static StubServer.Reply notificationId(StubServer s, JSONObject r) throws Exception {
        JSONObject a = who(s, r);
        if (a != null) {
            a.put("reg_id", r.optString("regId"));
        }
        return ok("Registrasi notifikasi berhasil");
    }

    // ---------------------------------------------------------------- account screen

    static StubServer.Reply profileUpdate(StubServer s, JSONObject r) throws Exception {
        JSONObject a = who(s, r);
        if (a == null) {
            return err("Akun tidak ditemukan");
        }
        String[][] fields = {{"custName", "cust_name"}, {"custBirthPlace", "cust_birth_place"}, {"custBirthDate", "cust_birth_date"},
                {"custJenisKelamin", "cust_jk"}, {"custNoKtp", "cust_no_ktp"}, {"custNoNpwp", "cust_no_npwp"},
                {"custAddress", "cust_address"}, {"shopName", "cust_nama_toko"}, {"shopAddress", "cust_address_toko"},
                {"custEmail", "cust_email"}};
        for (String[] f : fields) {
            if (r.has(f[0])) {
                a.put(f[1], r.optString(f[0]));
            }
        }
        return ok("Data " + a.optString("cust_name") + " berhasil diperbarui");
    }

    static StubServer.Reply passwordPin(StubServer s, JSONObject r) throws Exception {
        JSONObject a = who(s, r);
        if (a == null) {
            return err("Akun tidak ditemukan");
        }
        // a field sent as JSON null is not changed
        if (!r.isNull("custPassword") && !r.optString("custPassword").isEmpty()) {
            a.put("password", r.optString("custPassword"));
        }
        if (!r.isNull("custPin") && !r.optString("custPin").isEmpty()) {
            a.put("cust_pin", r.optString("custPin"));
        }
        return ok("Data berhasil diperbarui");
    }

    static StubServer.Reply geolocation(StubServer s, JSONObject r) throws Exception {
        JSONObject a = who(s, r);
        if (a == null) {
            return err("Akun tidak ditemukan");
        }
        a.put("cust_address_toko", r.optString("custAddressToko")).put("cust_latitude", r.optString("custLatitude"))
                .put("cust_longitude", r.optString("custLongitude"));
        return ok(new JSONArray().put(new JSONObject().put("custAddressToko", a.optString("cust_address_toko"))
                .put("custLatitude", a.optString("cust_latitude")).put("custLongitude", a.optString("cust_longitude"))));
    }

    static StubServer.Reply photoUpload(StubServer s, StubServer.Call c) throws Exception {
        JSONObject r = in(c);
        JSONObject a = who(s, r);
        if (a == null) {
            return err("Akun tidak ditemukan");
        }
        int n = 0;
        for (Map.Entry<String, String> e : c.params.entrySet()) {
            if (e.getValue().startsWith("<file ")) {
                String key = "cust_" + e.getKey().replaceAll("([A-Z])", "_$1").toLowerCase(Locale.US);
                String path = "/uploads/" + a.optString("cust_no") + "/" + e.getKey() + ".jpg";
                a.put(key, "https://api.shop-app.example" + path);
                uploads(s).put(path, c.files.get(e.getKey()));
                n++;
            }
        }
        return n == 0 ? err("Foto belum dipilih") : ok("Foto berhasil diunggah");
    }

    @SuppressWarnings("unchecked")
    static Map<String, byte[]> uploads(StubServer s) {
        return (Map<String, byte[]>) s.state.computeIfAbsent("uploads", k -> new java.util.concurrent.ConcurrentHashMap<String, byte[]>());
    }

    static StubServer.Reply photos(StubServer s, JSONObject r) throws Exception {
        JSONObject a = who(s, r);
        if (a == null) {
            return err("Akun tidak ditemukan");
        }
        JSONObject p = new JSONObject();
        for (String k : new String[]{"ktp", "selfie", "ttd", "npwp", "toko", "banner", "profile"}) {
            p.put("cust_foto_" + k, a.optString("cust_foto_" + k, "null"));
        }
        // Informasi Pengguna's data: an approved upgrade's values where the form sent them, else the account's own
        boolean upgraded = "approved".equals(a.optString("status_upgrade"));
        String[][] fields = {{"cust_name", "namaKTP"}, {"cust_no_ktp", "nikKTP"}, {"cust_birth_place", "tempatLahirKTP"},
                {"cust_birth_date", "tanggalLahirKTP"}, {"cust_jk", "jenisKelamin"}, {"cust_address", "alamatKTP"},
                {"cust_no_npwp", "nomorNPWP"}, {"kewarganegaraan", "kewarganegaraan"}, {"pekerjaan", "pekerjaan"}, {"alamat_npwp", "alamatNPWP"}};
        for (String[] f : fields) {
            p.put(f[0], a.optString(upgraded && a.has("upgrade_" + f[1]) ? "upgrade_" + f[1] : f[0]));
        }
        return ok(new JSONArray().put(p));
    }

    static StubServer.Reply deleteAccount(StubServer s, JSONObject r) throws Exception {
        JSONObject a = who(s, r);
        if (a == null) {
            return err("Akun tidak ditemukan");
        }
        if (!r.optString("password").equals(a.optString("password"))) {
            return err("Kata sandi salah");
        }
        accounts(s).remove(a.optString("cust_no_hp"));
        return ok("Akun " + a.optString("cust_no") + " telah dihapus");
    }

    /** A level-0 account without a request may upgrade ("UPGRADE_OPEN"); a submitted request is reviewed first. */
    static StubServer.Reply checkStatus(StubServer s, JSONObject r) throws Exception {
        JSONObject a = who(s, r);
        String state = a == null ? "null" : reviewed(a).optString("status_upgrade", "null");
        boolean open = a != null && "null".equals(state) && "0".equals(a.optString("level"));
        String description = a == null ? "Akun tidak ditemukan" : open ? "Akun dapat di-upgrade"
                : "approved".equals(state) ? "Pengajuan upgrade akun " + a.optString("cust_no") + " telah disetujui"
                : "Akun " + a.optString("cust_no") + " level " + a.optString("level");
        return StubServer.Reply.json(new JSONObject().put("status_code", a == null ? "05" : "00")
                .put("description", description)
                .put("data", new JSONObject().put("status_pengajuan", open ? "UPGRADE_OPEN" : state)).toString());
    }

    /** The upgrade form: the request is stored (status_upgrade "OTP", no_req_id) with its photos, and its OTP sent. */
    static StubServer.Reply upgrade(StubServer s, StubServer.Call c) throws Exception {
        JSONObject r = in(c);
        JSONObject a = who(s, r);
        if (a == null) {
            return err("Akun tidak ditemukan");
        }
        a.put("status_upgrade", "OTP");
        for (String k : new String[]{"namaKTP", "nikKTP", "tempatLahirKTP", "tanggalLahirKTP", "jenisKelamin", "alamatKTP",
                "kewarganegaraan", "pekerjaan", "nomorNPWP", "alamatNPWP"}) {
            if (r.has(k)) {
                a.put("upgrade_" + k, r.optString(k));
            }
        }
        // the photos attached are the account's KTP, selfie, signature and NPWP photos, served back as the others
        String[][] photos = {{"imageKTP", "ktp"}, {"imageSelfieKTP", "selfie"}, {"imageTTD", "ttd"}, {"imageNPWP", "npwp"}};
        for (String[] p : photos) {
            if (c.files.containsKey(p[0])) {
                String path = "/uploads/" + a.optString("cust_no") + "/" + p[0] + ".jpg";
                a.put("cust_foto_" + p[1], "https://api.shop-app.example" + path);
                uploads(s).put(path, c.files.get(p[0]));
            }
        }
        String noReqId = "UPG" + a.optString("cust_no") + new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date());
        a.put("upgrade_no_req_id", noReqId);
        sendOtp(s, "upgrade", a.optString("cust_no_hp"), true);
        return StubServer.Reply.json(new JSONObject().put("status_code", "00")
                .put("description", "Kode OTP pengajuan upgrade telah dikirim ke WhatsApp " + phone62(a.optString("cust_no_hp")))
                .put("data", new JSONObject().put("no_req_id", noReqId)).toString());
    }

    /** A new code for the upgrade request waiting for its OTP (status_upgrade "OTP"); the code sent before no longer counts. */
    static StubServer.Reply upgradeResendOtp(StubServer s, JSONObject r) throws Exception {
        JSONObject a = who(s, r);
        if (a == null) {
            return err("Akun tidak ditemukan");
        }
        if (!"OTP".equals(a.optString("status_upgrade"))) {
            return err("Tidak ada pengajuan upgrade yang menunggu kode OTP");
        }
        return sendOtp(s, "upgrade", a.optString("cust_no_hp"), true);
    }

    /** The upgrade request, confirmed by the code last sent for it (otpReq). */
    static StubServer.Reply upgradeVerify(StubServer s, StubServer.Call c) throws Exception {
        JSONObject r = in(c);
        JSONObject a = who(s, r);
        if (a == null) {
            return err("Akun tidak ditemukan");
        }
        if (!checkOtp(s, "upgrade", a.optString("cust_no_hp"), r.optString("otpReq"))) {
            return err("Kode OTP salah");
        }
        a.put("status_upgrade", "proses");
        return ok("Pengajuan upgrade akun " + a.optString("cust_no") + " sedang diproses");
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> generalData(StubServer s) {
        return (List<JSONObject>) s.state.computeIfAbsent("general_data", k -> new ArrayList<JSONObject>());
    }

    /** The texts of one kind (typeData) for one app (typeApps), for a known customer. */
    static StubServer.Reply generalFilter(StubServer s, JSONObject r) throws Exception {
        if (who(s, r) == null) {
            return err("Akun tidak ditemukan");
        }
        JSONArray out = new JSONArray();
        for (JSONObject row : generalData(s)) {
            if (row.optString("type_apps").equalsIgnoreCase(r.optString("typeApps"))
                    && row.optString("type_data").equals(r.optString("typeData"))) {
                out.put(new JSONObject().put("title", row.optString("title")).put("description", row.optString("description")));
            }
        }
        return out.length() == 0 ? err("Data " + r.optString("typeData") + " tidak ditemukan") : ok(out);
    }

    // ---------------------------------------------------------------- bank accounts

    @SuppressWarnings("unchecked")
    static JSONArray banks(StubServer s, String custNo) {
        Map<String, JSONArray> all = (Map<String, JSONArray>) s.state.computeIfAbsent("bank_accounts", k -> new LinkedHashMap<String, JSONArray>());
        return all.computeIfAbsent(custNo, k -> new JSONArray());
    }

    static StubServer.Reply bankList(StubServer s, JSONObject r) throws Exception {
        JSONArray list = banks(s, r.optString("custNo"));
        return list.length() == 0 ? err("Belum ada nomor rekening") : ok(list);
    }

    static StubServer.Reply bankInsert(StubServer s, JSONObject r) throws Exception {
        if (r.optString("rekBank").isEmpty() || r.optString("namaPemilik").isEmpty()) {
            return err("Nomor rekening dan nama pemilik harus diisi");
        }
        JSONArray list = banks(s, r.optString("custNo"));
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString("nomor_rekening").equals(r.optString("rekBank"))) {
                return err("Nomor rekening " + r.optString("rekBank") + " sudah terdaftar");
            }
        }
        list.put(new JSONObject().put("kode_bank", r.optString("kodeBank")).put("nomor_rekening", r.optString("rekBank"))
                .put("nama_pemilik", r.optString("namaPemilik")));
        return ok("Nomor rekening " + r.optString("rekBank") + " berhasil ditambahkan");
    }

    static StubServer.Reply bankDelete(StubServer s, JSONObject r) throws Exception {
        JSONArray list = banks(s, r.optString("custNo"));
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString("nomor_rekening").equals(r.optString("rekBank"))) {
                list.remove(i);
                return ok("Nomor rekening " + r.optString("rekBank") + " berhasil dihapus");
            }
        }
        return err("Nomor rekening " + r.optString("rekBank") + " tidak ditemukan");
    }

    static String tag(String xml, String name) {
        int a = xml == null ? -1 : xml.indexOf("<" + name + ">");
        int b = a < 0 ? -1 : xml.indexOf("</" + name + ">", a);
        return b < 0 ? "" : xml.substring(a + name.length() + 2, b);
    }

    /** A bank account is verified by a Rp 1 transfer from it, confirmed by an OTP (XML posts). */
    static StubServer.Reply directTopupOtp(StubServer s, String xml) throws Exception {
        JSONObject a = byCustNo(s, tag(xml, "custno"));
        if (a == null) {
            return err("Akun tidak ditemukan");
        }
        if (!tag(xml, "custpin").equals(a.optString("cust_pin"))) {
            return err("PIN salah");
        }
        String transNo = "DT" + System.currentTimeMillis();
        sendOtp(s, "directtopup-" + transNo, a.optString("cust_no_hp"), true);
        s.state.put("directtopup:" + transNo, new JSONObject().put("accountno", tag(xml, "accountno"))
                .put("amount", tag(xml, "trxamount")).put("cust_no", a.optString("cust_no")));
        return ok(new JSONArray().put(new JSONObject().put("code", "00").put("text",
                new JSONArray().put(new JSONObject().put("trxCode", "DIRECTTOPUP").put("transNo", transNo)))));
    }

    static synchronized StubServer.Reply directTopupProcess(StubServer s, String xml) throws Exception {
        String transNo = tag(xml, "transno");
        JSONObject t = (JSONObject) s.state.get("directtopup:" + transNo);
        JSONObject a = byCustNo(s, tag(xml, "custno"));
        if (t == null || a == null) {
            return err("Transaksi tidak ditemukan");
        }
        if (!checkOtp(s, "directtopup-" + transNo, a.optString("cust_no_hp"), tag(xml, "otp"))) {
            return err("Kode OTP salah");
        }
        s.state.remove("directtopup:" + transNo);
        long balance = ((Number) s.state.getOrDefault("balance", 0L)).longValue() + Long.parseLong(t.optString("amount", "0"));
        s.state.put("balance", balance);
        return ok(new JSONArray().put(new JSONObject().put("code", "00").put("text", new JSONArray().put(new JSONObject()
                .put("msgText", "Rekening " + t.optString("accountno") + " terverifikasi").put("balance", String.valueOf(balance))))));
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> documents(StubServer s) {
        return (List<JSONObject>) s.state.computeIfAbsent("account_documents", k -> new ArrayList<JSONObject>());
    }

    static StubServer.Reply documentList(StubServer s, JSONObject r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject d : documents(s)) {
            if (d.optString("cust_no").equals(r.optString("custNo"))) {
                out.put(d);
            }
        }
        return out.length() == 0 ? err("Tidak ada dokumen") : ok(out);
    }

    static StubServer.Reply documentDecide(StubServer s, JSONObject r, String status) throws Exception {
        for (JSONObject d : documents(s)) {
            if (d.optString("no_doc").equals(r.optString("noDoc")) && d.optString("cust_no").equals(r.optString("custNo"))) {
                if (!"PROSES".equals(d.optString("status"))) {
                    return err("Dokumen " + d.optString("no_doc") + " sudah " + d.optString("status"));
                }
                if ("REJECTED".equals(status) && r.optString("keterangan").isEmpty()) {
                    return err("Keterangan penolakan harus diisi");
                }
                d.put("status", status).put("keterangan", r.optString("keterangan"));
                return ok("Dokumen " + d.optString("no_doc") + ("APPROVED".equals(status) ? " disetujui" : " ditolak"));
            }
        }
        return err("Dokumen " + r.optString("noDoc") + " tidak ditemukan");
    }

    /** The agreements are the merchant's approved documents. */
    static StubServer.Reply agreements(StubServer s, JSONObject r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject d : documents(s)) {
            if (d.optString("cust_no").equals(r.optString("custNo")) && "APPROVED".equals(d.optString("status"))) {
                String[] at = d.optString("created_at").split(" ");
                out.put(new JSONObject().put("doc_mst_id", d.optString("no_doc")).put("tipe_doc", d.optString("id_kategori"))
                        .put("doc_created_date", at[0]).put("doc_created_time", at.length > 1 ? at[1] : "")
                        .put("keterangan", d.optString("keterangan")).put("dokumen", d.optString("nama_kategori"))
                        .put("deskripsi", d.optString("nama_kategori")).put("detil", d.optString("detil")));
            }
        }
        return out.length() == 0 ? err("Belum ada dokumen kesepahaman") : ok(out);
    }

    static StubServer.Reply changeUpline(StubServer s, JSONObject r) throws Exception {
        JSONObject a = who(s, r);
        if (a == null) {
            return err("Akun tidak ditemukan");
        }
        if (!r.optString("pin").equals(a.optString("cust_pin"))) {
            return err("PIN salah");
        }
        Object uplineNo = s.state.get("ticket:" + r.optString("ticketDownliner"));
        JSONObject upline = uplineNo == null ? null : byCustNo(s, (String) uplineNo);
        if (upline == null) {
            return err("Tiket downliner " + r.optString("ticketDownliner") + " tidak valid");
        }
        a.put("merchant_id", upline.optString("cust_no")).put("merchant_name", upline.optString("cust_name"))
                .put("downliner_id", a.optString("cust_no")).put("downliner_name", a.optString("cust_name"));
        return ok(new JSONObject().put("level", a.optString("level")).put("subdist_id", a.optString("subdist_id"))
                .put("subdist_name", a.optString("subdist_name")).put("merchant_id", a.optString("merchant_id"))
                .put("merchant_name", a.optString("merchant_name")).put("downliner_id", a.optString("downliner_id"))
                .put("downliner_name", a.optString("downliner_name")));
    }

    // ---------------------------------------------------------------- government master data

    static JSONArray asset(String name) throws Exception {
        Path p = Paths.get("src/main/assets", name);
        if (Files.exists(p)) {
            return new JSONObject(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).getJSONArray("message");
        }
        return new JSONArray();
    }

    static StubServer.Reply region(StubServer s, String file, JSONObject r) throws Exception {
        JSONArray all = asset(file);
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            boolean keep = true;
            for (String k : new String[]{"id_prov", "id_kab", "id_kec"}) {
                if (row.has(k) && !r.optString(k).isEmpty() && !"null".equals(r.optString(k)) && !row.optString(k).equals(r.optString(k))) {
                    keep = false;
                }
            }
            if (keep) {
                out.put(row);
            }
        }
        return out.length() == 0 ? err("Data tidak ditemukan") : ok(out);
    }

    /** The full region rows (names of every level) of the villages with this postal code. */
    static JSONArray regionsOf(String postalCode) throws Exception {
        JSONArray kel = asset("mst_d_kelurahan.json");
        JSONArray out = new JSONArray();
        for (int i = 0; i < kel.length(); i++) {
            JSONObject k = kel.getJSONObject(i);
            if (!k.optString("postal_code").equals(postalCode)) {
                continue;
            }
            JSONObject row = new JSONObject(k.toString());
            row.put("nama_provinsi", nameOf("mst_a_provinsi.json", "id_prov", k.optString("id_prov"), "nama_provinsi"));
            row.put("nama_kabupaten", nameOf("mst_b_kabkota.json", "id_kab", k.optString("id_kab"), "nama_kabupaten"));
            row.put("nama_kecamatan", nameOf("mst_c_kecamatan.json", "id_kec", k.optString("id_kec"), "nama_kecamatan"));
            out.put(row);
        }
        return out;
    }

    static String nameOf(String file, String idKey, String id, String nameKey) throws Exception {
        JSONArray all = asset(file);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString(idKey).equals(id)) {
                return all.getJSONObject(i).optString(nameKey);
            }
        }
        return "";
    }

    static StubServer.Reply postalCode(StubServer s, JSONObject r) throws Exception {
        JSONArray rows = regionsOf(r.optString("postalcode"));
        return rows.length() == 0 ? err("Kode pos " + r.optString("postalcode") + " tidak ditemukan") : ok(rows);
    }

    static StubServer.Reply governmentInfo(StubServer s, JSONObject r) throws Exception {
        JSONObject a = byCustNo(s, r.optString("cust_no", r.optString("custNo")));
        if (a == null || "null".equals(a.optString("cust_postal_code")) || a.optString("cust_postal_code").isEmpty()) {
            return err("Data wilayah belum diisi");
        }
        JSONArray rows = regionsOf(a.optString("cust_postal_code"));
        return rows.length() == 0 ? err("Data wilayah belum diisi") : ok(rows);
    }

    static StubServer.Reply governmentUpdate(StubServer s, JSONObject r) throws Exception {
        JSONObject a = byCustNo(s, r.optString("cust_no", r.optString("custNo")));
        if (a == null) {
            return err("Akun tidak ditemukan");
        }
        if (r.optString("kodePos").isEmpty()) {
            return err("Kode pos harus diisi");
        }
        a.put("cust_postal_code", r.optString("kodePos"));
        JSONArray rows = regionsOf(r.optString("kodePos"));
        return ok(rows.length() == 0 ? new JSONArray().put(new JSONObject().put("postal_code", r.optString("kodePos"))) : rows);
    }

    // ---------------------------------------------------------------- complaints

    static StubServer.Reply complaintCategories() throws Exception {
        JSONArray list = new JSONArray();
        for (String k : new String[]{"Transaksi", "Saldo", "Akun", "Lainnya"}) {
            list.put(new JSONObject().put("kategori", k));
        }
        return ok(list);
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> threads(StubServer s) {
        return (List<JSONObject>) s.state.computeIfAbsent("complaints", k -> new ArrayList<JSONObject>());
    }

    static JSONObject thread(StubServer s, String id) {
        for (JSONObject t : threads(s)) {
            if (t.optString("id_support").equals(id)) {
                return t;
            }
        }
        return null;
    }

    static StubServer.Reply complaintList(StubServer s, JSONObject r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject t : threads(s)) {
            if (t.optString("cust_no").equals(r.optString("custNo"))) {
                JSONObject row = new JSONObject(t.toString());
                row.remove("chat");
                out.put(row);
            }
        }
        return ok(out);
    }

    static StubServer.Reply chatReply(JSONObject t) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("status", "OK").put("status_info", t.optString("status"))
                .put("message", t.getJSONArray("chat")).toString());
    }

    static StubServer.Reply complaintChat(StubServer s, JSONObject r) throws Exception {
        JSONObject t = thread(s, r.optString("kodeSupport"));
        if (t == null) {
            return StubServer.Reply.json(new JSONObject().put("status", "OK").put("status_info", "OPEN")
                    .put("message", new JSONArray()).toString());
        }
        return chatReply(t);
    }

    static synchronized StubServer.Reply complaintSend(StubServer s, StubServer.Call c, boolean add) throws Exception {
        JSONObject r = in(c);
        String text = r.optString("msg");
        boolean picture = r.optString("gambar").startsWith("<file ");
        if (text.isEmpty() && !picture) {
            return err("Pesan harus diisi");
        }
        JSONObject t = thread(s, r.optString("kodeSupport"));
        if (t == null) {
            if (!add) {
                return err("Tiket bantuan tidak ditemukan");
            }
            t = new JSONObject().put("id_support", "S" + String.format(Locale.US, "%05d", threads(s).size() + 1))
                    .put("cust_no", r.optString("custNo")).put("kategori", r.optString("kategori", r.optString("spesialKategori")))
                    .put("pesan", text).put("status", "OPEN").put("tgl_wkt_mulai", now("yyyy-MM-dd HH:mm:ss"))
                    .put("to_cs", r.optString("toCs", "0")).put("to", r.optString("to", "P100000000"))
                    .put("to_nama_toko", r.optString("toNamaToko", "CS")).put("chat", new JSONArray());
            threads(s).add(t);
        }
        JSONArray chat = t.getJSONArray("chat");
        chat.put(new JSONObject().put("id_chat", String.valueOf(chat.length() + 1)).put("id_support", t.optString("id_support"))
                .put("tanggal", now("yyyy-MM-dd")).put("waktu", now("HH:mm:ss")).put("dari", r.optString("custNo"))
                .put("untuk", r.optString("to", t.optString("to"))).put("pesan", text)
                .put("gambar", picture ? "https://api.shop-app.example/uploads/chat/" + t.optString("id_support") + "_" + chat.length() + ".jpg" : "false")
                .put("created_at", r.optString("nameFile")));
        t.put("pesan", text);
        return chatReply(t);
    }
}
