package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Endpoints of the credit part (lpi.myboss.Dompet.Landing, app.landing): the merchant's credit
 * lines (the LPI limit of MoneyApi and the wholesalers' "Solrilin" credit), a wholesaler's loans to
 * the merchant, paying an installment, and the history of the LPI disbursements. All replies are
 * {"status":"OK"|"ERR","message":...}.
 *
 * State: "lending_grosir" (wholesalers by number; the data file holds one lending to M0000001): {"solrilin_no", "wholesaler_name",
 * "address", "profile_img_url", "tp_cust_no", "hr_jttmp" (the weekday loans fall due, 1 Monday ..
 * 7 Sunday), "customers": {custno: {"kode_plafon", "plafon", "loans": [{"no_trans_lending",
 * "tanggal_trans" (yyyy-MM-dd HH:mm:ss), "biaya_admin", "pinalti", "total_bayar" (paid so far),
 * "pencairan": [{"order_no", "order_date", "amount"}]}]}}}. A loan's amount is the sum of its
 * orders, its bill that plus the fee and the penalty; a payment raises "total_bayar" and lowers the
 * caller's "balance". The LPI line is MoneyApi's (LIMIT, "money_limit_used"); its disbursements are
 * the "LENDING" rows MoneyApi's /api/v1/microlending/pencairan writes to "transactions".
 */
public final class LendingApi {
    private LendingApi() {
    }

    public static void register(StubServer s) {
        s.state.putIfAbsent("balance", 1000000L);
        s.on("/api/v1/microlending/grosirpintar/listcustgrosir", call -> lines(s, MoneyApi.req(call)));
        // MerchantHelper.solrilinCustomerDetailUrl has "v1//microlending"; the server sees the path as written
        s.on("/api/v1//microlending/grosirpintar/custgrosirdetail", call -> detail(s, MoneyApi.req(call)));
        s.on("/api/v1/microlending/pembayaran/android", call -> pay(s, MoneyApi.req(call)));
        s.on("/api/v1/microlending/pencairan/history", call -> history(s, MoneyApi.req(call)));
    }

    /** The merchant's credit lines: "limitLPI" (the LPI limit) and "limitSolrilin" (one per wholesaler giving credit). */
    static StubServer.Reply lines(StubServer s, JSONObject r) throws Exception {
        String custno = r.optString("custno");
        if (custno.isEmpty()) {
            return MoneyApi.err("Data customer tidak lengkap");
        }
        long used = ((Number) s.state.getOrDefault("money_limit_used", 0L)).longValue();
        JSONObject lpi = new JSONObject().put("cust_no", custno).put("kode_plafon", "LPI").put("plafon", String.valueOf(MoneyApi.LIMIT))
                .put("hr_jttmp", "0").put("lending_source", "LPI").put("status_active", "1").put("total_cair", String.valueOf(used))
                .put("biaya_admin", "0").put("total_bayar", "0");
        JSONArray solrilin = new JSONArray();
        for (JSONObject w : MoneyApi.<JSONObject>state(s, "lending_grosir").values()) {
            JSONObject customer = customer(w, custno);
            if (customer != null) {
                solrilin.put(master(w, custno, customer));
            }
        }
        return MoneyApi.ok(new JSONObject().put("limitLPI", new JSONArray().put(lpi)).put("limitSolrilin", solrilin));
    }

    /** One wholesaler's line for the merchant ("master") and its loans ("detail": "trans" and the orders as "pencairan"). */
    static StubServer.Reply detail(StubServer s, JSONObject r) throws Exception {
        String custno = r.optString("custno");
        JSONObject w = MoneyApi.<JSONObject>state(s, "lending_grosir").get(r.optString("grosirno"));
        JSONObject customer = w == null ? null : customer(w, custno);
        if (customer == null) {
            return MoneyApi.err("Data limit kredit grosir tidak ditemukan");
        }
        JSONArray detail = new JSONArray();
        JSONArray loans = customer.optJSONArray("loans");
        for (int i = 0; loans != null && i < loans.length(); i++) {
            JSONObject loan = loans.getJSONObject(i);
            JSONObject trans = new JSONObject().put("no_trans_lending", loan.getString("no_trans_lending")).put("cust_no", custno)
                    .put("kode_plafon", customer.optString("kode_plafon")).put("plafon", customer.optString("plafon"))
                    .put("total_cair", String.valueOf(disbursed(loan))).put("biaya_admin", String.valueOf(TagihanApi.amount(loan.optString("biaya_admin"))))
                    .put("total_bayar", String.valueOf(TagihanApi.amount(loan.optString("total_bayar"))))
                    .put("status_bayar", owed(loan) > 0 ? "BELUM LUNAS" : "LUNAS")
                    .put("tanggal_jttmp", iso(due(loan.getString("tanggal_trans"), w.optInt("hr_jttmp"))))
                    .put("tanggal_trans", iso(parse(loan.getString("tanggal_trans")))).put("waktu_trans", loan.getString("tanggal_trans").substring(11))
                    .put("lending_source", w.optString("solrilin_no")).put("pinalti", String.valueOf(TagihanApi.amount(loan.optString("pinalti"))));
            detail.put(new JSONObject().put("trans", trans).put("pencairan", loan.optJSONArray("pencairan") == null ? new JSONArray() : loan.getJSONArray("pencairan")));
        }
        return MoneyApi.ok(new JSONObject().put("master", new JSONArray().put(master(w, custno, customer))).put("detail", detail));
    }

    /** Pays nominalBayar of the merchant's (custNo) loan noTransLending from the balance; answers the outcome as a list of {code, text}. */
    static synchronized StubServer.Reply pay(StubServer s, JSONObject r) throws Exception {
        String no = r.optString("noTransLending");
        long nominal = TagihanApi.amount(r.optString("nominalBayar"));
        JSONObject loan = null;
        for (JSONObject w : MoneyApi.<JSONObject>state(s, "lending_grosir").values()) {
            JSONObject customer = customer(w, r.optString("custNo"));
            JSONArray loans = customer == null ? null : customer.optJSONArray("loans");
            for (int i = 0; loans != null && i < loans.length(); i++) {
                if (loans.getJSONObject(i).optString("no_trans_lending").equals(no)) {
                    loan = loans.getJSONObject(i);
                }
            }
        }
        if (loan == null) {
            return MoneyApi.err("Transaksi limit kredit tidak ditemukan");
        }
        long owed = owed(loan);
        if (owed <= 0) {
            return MoneyApi.err("Tagihan " + no + " sudah lunas");
        }
        if (nominal <= 0 || nominal > owed) {
            return MoneyApi.err("Nominal pembayaran harus antara 1 dan sisa tagihan Rp " + rupiah(owed));
        }
        long balance = MoneyApi.balance(s);
        if (nominal > balance) {
            return MoneyApi.err("Saldo anda tidak mencukupi");
        }
        s.state.put("balance", balance - nominal);
        loan.put("total_bayar", String.valueOf(TagihanApi.amount(loan.optString("total_bayar")) + nominal));
        MoneyApi.record(s, no, "LENDING_BAYAR", r.optString("custNo"), -nominal, MoneyApi.now(MoneyApi.NOW));
        String text = "Pembayaran " + no + " Rp " + rupiah(nominal) + " berhasil. "
                + (owed(loan) > 0 ? "Sisa tagihan Rp " + rupiah(owed(loan)) : "Tagihan lunas");
        return MoneyApi.ok(new JSONArray().put(new JSONObject().put("code", "00").put("text", text)));
    }

    /** The merchant's LPI disbursements (MoneyApi's "LENDING" rows for its phone number), newest first. */
    @SuppressWarnings("unchecked")
    static StubServer.Reply history(StubServer s, JSONObject r) throws Exception {
        String phone = r.optString("custnohp");
        if (phone.isEmpty()) {
            return MoneyApi.err("Data customer tidak lengkap");
        }
        List<JSONObject> transactions = (List<JSONObject>) s.state.getOrDefault("transactions", new ArrayList<JSONObject>());
        List<JSONObject> rows = new ArrayList<>();
        synchronized (transactions) {
            for (JSONObject t : transactions) {
                if ("LENDING".equals(t.optString("productcode")) && phone.equals(t.optString("accnumber"))) {
                    Date when = new SimpleDateFormat(MoneyApi.NOW, Locale.US).parse(t.getString("transactiontime"));
                    rows.add(0, new JSONObject().put("tipe_filter", "PENCAIRAN").put("no_trans", t.getString("tracecode"))
                            .put("tipe_lending", "LPI").put("nominal", String.valueOf(t.getLong("nominal"))).put("status_bayar", "BELUM LUNAS")
                            .put("custom_tanggal", new SimpleDateFormat("dd MMM yyyy", Locale.US).format(when))
                            .put("tanggal", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(when))
                            .put("waktu", new SimpleDateFormat("HH:mm:ss", Locale.US).format(when)));
                }
            }
        }
        return MoneyApi.ok(new JSONArray(rows));
    }

    // ---- helpers ----

    static JSONObject customer(JSONObject wholesaler, String custno) {
        JSONObject customers = wholesaler.optJSONObject("customers");
        return customers == null || custno.isEmpty() ? null : customers.optJSONObject(custno);
    }

    /** A wholesaler's line for one customer: the limit, what its unpaid loans hold of it, their fees and payments. */
    static JSONObject master(JSONObject w, String custno, JSONObject customer) throws Exception {
        long used = 0;
        long admin = 0;
        long paid = 0;
        JSONArray loans = customer.optJSONArray("loans");
        for (int i = 0; loans != null && i < loans.length(); i++) {
            JSONObject loan = loans.getJSONObject(i);
            // a payment covers the fee and the penalty first, then the amount drawn
            used += Math.min(disbursed(loan), Math.max(0, owed(loan)));
            admin += TagihanApi.amount(loan.optString("biaya_admin"));
            paid += TagihanApi.amount(loan.optString("total_bayar"));
        }
        return new JSONObject().put("cust_no", custno).put("kode_plafon", customer.optString("kode_plafon"))
                .put("plafon", String.valueOf(TagihanApi.amount(customer.optString("plafon")))).put("hr_jttmp", String.valueOf(w.optInt("hr_jttmp")))
                .put("lending_source", w.optString("solrilin_no")).put("status_active", "1").put("solrilin_no", w.optString("solrilin_no"))
                .put("total_cair", String.valueOf(used)).put("biaya_admin", String.valueOf(admin)).put("total_bayar", String.valueOf(paid))
                .put("wholesaler_name", w.optString("wholesaler_name")).put("address", w.optString("address"))
                .put("profile_img_url", w.optString("profile_img_url")).put("tp_cust_no", w.optString("tp_cust_no"));
    }

    /** The amount drawn: the sum of the loan's orders. */
    static long disbursed(JSONObject loan) throws Exception {
        long sum = 0;
        JSONArray orders = loan.optJSONArray("pencairan");
        for (int i = 0; orders != null && i < orders.length(); i++) {
            sum += TagihanApi.amount(orders.getJSONObject(i).optString("amount"));
        }
        return sum;
    }

    /** What is still to pay: the amount drawn, the fee and the penalty, less the payments. */
    static long owed(JSONObject loan) throws Exception {
        return disbursed(loan) + TagihanApi.amount(loan.optString("biaya_admin")) + TagihanApi.amount(loan.optString("pinalti"))
                - TagihanApi.amount(loan.optString("total_bayar"));
    }

    static Date parse(String dateTime) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.parse(dateTime);
    }

    /** The first day after the transaction that falls on the wholesaler's due weekday (1 Monday .. 7 Sunday). */
    static Date due(String transDate, int weekday) throws Exception {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        c.setTime(parse(transDate));
        int wanted = weekday % 7 + 1; // Calendar: 1 Sunday .. 7 Saturday
        do {
            c.add(Calendar.DAY_OF_MONTH, 1);
        } while (weekday >= 1 && weekday <= 7 && c.get(Calendar.DAY_OF_WEEK) != wanted);
        return c.getTime();
    }

    /** The form the app's MerchantHelper.formatDate reads. */
    static String iso(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    static String rupiah(long amount) {
        return String.format(Locale.US, "%,d", amount);
    }
}
