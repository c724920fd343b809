/*
 * Imitates the bill and masBro cash-collection endpoints with made-up data. Inquiry, payment and
 * status check all go through answer, which builds a bill from the request alone via bill. For a
 * payment, answer checks in turn the app version, the device, whether the same bill was already
 * paid and whether the balance is enough. A successful payment lowers "balance" and files the
 * reply under the app's trace key and the generated tracecode, so a later status check returns it.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Endpoints of the bill part (lpi.myboss.Tagihan). Bills are XML POSTs ("pasti-inquiry",
 * "pasti-pembayaran", "pasti-cek-status") answered with a transaction-status element; masBro cash
 * collection is JSON. Amounts come from the request (the bill of a customer number is derived from
 * that number; a payment charges the nominal and admin fee it sends); a product code that the
 * billers' catalogue ("tagihan_products") lacks is refused. State: "balance" (lowered by
 * each paid bill), "transactions" (one JSONObject per payment), "tagihan_paid" (payments by the
 * app's trace key, which the status check asks about), "tagihan_bills" (the bills paid, by product, customer and
 * period: a biller takes each bill once), "app_version" (a payment sent with another
 * versionkey gets 890), "device_imei" (when set, a payment from another custimei gets 900) and
 * "masbro_loans" (loan transactions by QR token, put there by whoever issues them).
 */
public final class TagihanApi {
    static final String[] INQUIRY = {"/api/v1/cek/tagihan/pam", "/api/v1/cek/tagihan/listrik", "/api/v1/cek/tagihan/bpjs",
            "/api/v1/cek/tagihan/telepon", "/api/v1/cek/tagihan/televisi", "/api/v1/cek/specialtagihan/pgn"};
    static final String[] PAYMENT = {"/api/v1/transaksi/bayar/pam", "/api/v1/transaksi/bayar/listrik", "/api/v1/transaksi/bayar/bpjs",
            "/api/v1/transaksi/bayar/telepon", "/api/v1/transaksi/bayar/televisi", "/api/v1/transaksi/specialbayar/pgn"};
    static final String ADMIN_FEE = "2500";

    private TagihanApi() {
    }

    public static void register(StubServer s) {
        s.state.putIfAbsent("balance", 1000000L);
        s.state.putIfAbsent("app_version", "3.0.250219.0");
        for (String path : INQUIRY) {
            s.on(path, call -> StubServer.Reply.xml(answer(s, call.body)));
        }
        for (String path : PAYMENT) {
            s.on(path, call -> StubServer.Reply.xml(answer(s, call.body)));
        }
        s.on("/api/v1/cek/trx/mutasi", call -> StubServer.Reply.xml(answer(s, call.body)));
        s.on("/api/v1/android/trx/applicable", call -> applicable(call));
        s.on("/api/v2/b2b/masbro/loan/transaction/", call -> masbro(s, call));
        s.on("/api/v2/b2b/masbro/cekstatus/", call -> masbroStatus(s, call));
    }

    /** The XML transaction reply for an inquiry, payment or status check. */
    static synchronized String answer(StubServer s, String body) {
        String code = tag(body, "transactioncode");
        if ("pasti-cek-status".equals(code)) {
            String trace = tag(body, "tracecode");
            if (trace.isEmpty()) {
                trace = tag(body, "tracekey");
            }
            Map<String, String> paid = paid(s).get(trace);
            if (paid == null) {
                Map<String, String> f = new LinkedHashMap<>();
                f.put("tracecode", trace);
                f.put("transactionstatus", "002");
                f.put("responsecode", "002");
                f.put("responsestatus", "Transaksi tidak ditemukan");
                return xml(f);
            }
            return xml(paid);
        }
        String account = tag(body, "accnumber1");
        if (account.isEmpty()) {
            return "{\"status\":\"ERR\",\"message\":\"Nomor pelanggan harus diisi\"}";
        }
        JSONObject product = product(s, tag(body, "productcode"));
        if (product == null) {
            return "{\"status\":\"ERR\",\"message\":\"Produk " + escape(tag(body, "productcode")) + " tidak terdaftar\"}";
        }
        // a Telkom customer's number is the area code (accnumber1) and the number (accnumber2)
        String customer = "tagihan_telepon".equals(product.optString("tipe_product")) ? account + tag(body, "accnumber2") : account;
        Map<String, String> f = bill(body, customer, product);
        f.put("accnumber1", account);
        if ("pasti-pembayaran".equals(code)) {
            String device = (String) s.state.get("device_imei");
            String version = tag(body, "versionkey");
            long total = amount(tag(body, "nominal")) + amount(tag(body, "adminfee"));
            long balance = ((Number) s.state.get("balance")).longValue();
            String theBill = f.get("productcode") + ":" + customer + ":" + f.get("billingperiod");
            if (!version.isEmpty() && !version.equals(s.state.get("app_version"))) {
                f.put("transactionstatus", "890");
                f.put("responsestatus", "Update Aplikasi");
            } else if (device != null && !device.equals(tag(body, "custimei"))) {
                f.put("transactionstatus", "900");
                f.put("responsestatus", "Device Berbeda");
            } else if (paidBills(s).contains(theBill)) {
                // the biller refuses a bill already paid; the status check answers the same
                f.put("transactionstatus", "088");
                f.put("responsestatus", "Tagihan sudah terbayar");
                paid(s).put(tag(body, "tracekey"), f);
                paid(s).put(f.get("tracecode"), f);
            } else if (total > balance) {
                f.put("transactionstatus", "203");
                f.put("responsestatus", "Saldo tidak mencukupi");
            } else {
                balance -= total;
                s.state.put("balance", balance);
                paidBills(s).add(theBill);
                f.put("nominal", String.valueOf(amount(tag(body, "nominal"))));
                f.put("adminfee", String.valueOf(amount(tag(body, "adminfee"))));
                f.put("inquirycode", tag(body, "inquirycode"));
                f.put("responsestatus", "SUKSES");
                f.put("balance", String.valueOf(balance));
                String key = tag(body, "tracekey");
                if (!key.isEmpty()) {
                    paid(s).put(key, f);
                }
                paid(s).put(f.get("tracecode"), f);
                JSONObject row = new JSONObject();
                try {
                    row.put("tracecode", f.get("tracecode"));
                    row.put("productcode", f.get("productcode"));
                    row.put("accnumber", customer);
                    row.put("accname", f.get("accname"));
                    row.put("period", f.get("billingperiod"));
                    row.put("adminfee", f.get("adminfee"));
                    row.put("months", f.get("jumlahPeriode"));
                    row.put("tarif_daya", "-".equals(f.get("SUBSCRIBERSEGMENTATION")) ? "-"
                            : f.get("SUBSCRIBERSEGMENTATION") + " /" + f.get("POWERCONSUMINGCATEGORY") + " VA");
                    row.put("balance", String.valueOf(balance));
                    row.put("nominal", total);
                    row.put("status", "SUKSES");
                    row.put("tipe_product", "tagihan");
                    row.put("provider", product.optString("display_product"));
                    row.put("transactiontime", f.get("transactiontime"));
                    row.put("owner", s.state.get("balance_of"));
                } catch (Exception ignored) {
                    // JSONObject.put only throws for non-finite numbers
                }
                @SuppressWarnings("unchecked")
                List<JSONObject> transactions = (List<JSONObject>) s.state.computeIfAbsent("transactions", k -> new java.util.ArrayList<JSONObject>());
                transactions.add(row);
            }
            f.put("responsecode", f.get("transactionstatus"));
        }
        return xml(f);
    }

    /** The biller's product of this code in the catalogue ("tagihan_products"), or null. */
    static JSONObject product(StubServer s, String code) {
        @SuppressWarnings("unchecked")
        List<Object> products = (List<Object>) s.state.getOrDefault("tagihan_products", new java.util.ArrayList<>());
        synchronized (products) {
            for (Object p : products) {
                if (p instanceof JSONObject && ((JSONObject) p).optString("kode_product").equals(code)) {
                    return (JSONObject) p;
                }
            }
        }
        return null;
    }

    /**
     * The bill of this customer number for the product asked: its amount follows from the number; a BPJS bill
     * (tipe_product tagihan_bpjs) is that amount for each of the months asked (accnumber3).
     */
    static Map<String, String> bill(String body, String account, JSONObject product) {
        String digits = account.replaceAll("\\D", "");
        long months = "tagihan_bpjs".equals(product.optString("tipe_product")) ? Math.max(1, amount(tag(body, "accnumber3"))) : 1;
        // The amount is made up from the number's last four digits rather than looked up. For
        // example, customer 123456789 keeps "6789", 6789 % 1000 = 789, times 100 is 78900, plus
        // 50000 gives 128900. A BPJS bill for 3 months comes to 386700.
        long nominal = months * (50000 + (digits.isEmpty() ? 0 : Long.parseLong(digits.substring(Math.max(0, digits.length() - 4))) % 1000 * 100));
        String[] tariff = "tagihan_listrik".equals(product.optString("tipe_product")) ? plnTariff(account) : new String[]{"-", "-"};
        String now = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date());
        String period = new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
        Map<String, String> f = new LinkedHashMap<>();
        f.put("tracecode", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        f.put("transactionstatus", "000");
        f.put("transactiontime", now);
        f.put("inquirycode", "INQ" + now);
        f.put("inquiryexpired", now);
        f.put("referencecode", tag(body, "referencecode"));
        f.put("responsecode", "000");
        f.put("responsestatus", "SUKSES");
        f.put("responsetime", now);
        f.put("productcode", tag(body, "productcode"));
        f.put("accnumber1", account);
        f.put("accnumber2", tag(body, "accnumber2"));
        f.put("accnumber3", tag(body, "accnumber3"));
        f.put("contactnumber", tag(body, "contactnumber"));
        f.put("nominal", String.valueOf(nominal));
        f.put("adminfee", ADMIN_FEE);
        f.put("adminfeejatis", ADMIN_FEE);
        f.put("accname", "PELANGGAN " + account);
        f.put("accalamat", "-");
        f.put("billingperiod", period);
        f.put("ref1", account);
        f.put("ref2", "-");
        f.put("ref3", "-");
        f.put("noresi", "R" + now);
        f.put("receipt", "R" + now);
        f.put("namaoperator", "-");
        f.put("namabiller", tag(body, "productcode"));
        f.put("biller", tag(body, "productcode"));
        f.put("infolpi", "-");
        f.put("Info", "-");
        f.put("ajreff", "AJ" + now);
        f.put("additionaldata", "-");
        for (String zero : new String[]{"adminpdam", "beban", "materai", "pemeliharaan", "pinalty", "retribusi", "paytagnonair",
                "pemakaian", "standmeter", "biayaadmin", "biayaadminpgn", "volumepakaipgn"}) {
            f.put(zero, "0");
        }
        f.put("totalharga", String.valueOf(nominal));
        f.put("totalbayarpgn", String.valueOf(nominal + Long.parseLong(ADMIN_FEE)));
        f.put("billingnominal", String.valueOf(nominal));
        f.put("jmltagihan", "1");
        f.put("jumlahPeriode", String.valueOf(months));
        f.put("jumlahAnggota", "1");
        f.put("periode", period);
        f.put("namapam", "PDAM");
        f.put("nomorsambungan", account);
        f.put("golongan", "-");
        f.put("kodetarif", "-");
        f.put("jatuhtempo", period);
        f.put("ispinalty", "FALSE");
        f.put("issurabaya", "FALSE");
        f.put("isdetailharga", "FALSE");
        f.put("noreferensibpjs", "B" + now);
        f.put("referenceBPJS", "B" + now);
        f.put("noVAKeluarga", account);
        f.put("noVAKepalaKeluarga", account);
        // a PLN customer's power (VA) and tariff, which the receipt prints as "Tarif/Daya"
        f.put("POWERCONSUMINGCATEGORY", tariff[1]);
        f.put("SUBSCRIBERSEGMENTATION", tariff[0]);
        return f;
    }

    /**
     * A PLN customer's tariff and power (VA), from the number: one of the household power classes, tariff R1 up to
     * 2,200 VA, R2 up to 5,500 VA, R3 above; and the price of a kWh at that class (rupiah, as PLN sets it).
     */
    static String[] plnTariff(String account) {
        long[] powers = {450, 900, 1300, 2200, 3500, 4400, 5500, 6600};
        String digits = account.replaceAll("\\D", "");
        long power = powers[digits.isEmpty() ? 0 : (int) (Long.parseLong(digits.substring(Math.max(0, digits.length() - 6))) % powers.length)];
        String rate = power == 450 ? "415" : power == 900 ? "1352" : power <= 2200 ? "1444.70" : "1699.53";
        return new String[]{power <= 2200 ? "R1" : power <= 5500 ? "R2" : "R3", String.valueOf(power), rate};
    }

    static String xml(Map<String, String> fields) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><transaction-status>");
        for (Map.Entry<String, String> e : fields.entrySet()) {
            out.append('<').append(e.getKey()).append('>').append(escape(e.getValue())).append("</").append(e.getKey()).append('>');
        }
        return out.append("</transaction-status>").toString();
    }

    /** The bills paid ("tagihan_bills": product code:customer:billing period). */
    @SuppressWarnings("unchecked")
    static java.util.Set<String> paidBills(StubServer s) {
        return (java.util.Set<String>) s.state.computeIfAbsent("tagihan_bills", k -> java.util.concurrent.ConcurrentHashMap.newKeySet());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Map<String, String>> paid(StubServer s) {
        return (Map<String, Map<String, String>>) s.state.computeIfAbsent("tagihan_paid", k -> new java.util.concurrent.ConcurrentHashMap<>());
    }

    /** GET loan/transaction/{token}: the loan issued under that token; POST .../{key}/collection: collects it. */
    @SuppressWarnings("unchecked")
    static synchronized StubServer.Reply masbro(StubServer s, StubServer.Call call) throws Exception {
        Map<String, JSONObject> loans = (Map<String, JSONObject>) s.state.computeIfAbsent("masbro_loans", k -> new java.util.concurrent.ConcurrentHashMap<>());
        String rest = call.path.substring("/api/v2/b2b/masbro/loan/transaction/".length());
        // yyMMddHHmmss, as TagihanMasBroProses and MasBroLoansProses read it
        String timestamp = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date());
        if (rest.endsWith("/collection")) {
            JSONObject request = new JSONObject(call.body);
            JSONObject loan = loans.get(rest.substring(0, rest.length() - "/collection".length()));
            if (loan == null) {
                return err("404", "Transaksi tidak ditemukan", timestamp);
            }
            long amount = amount(loan.optString("amount")) + amount(loan.optString("transactionFee"));
            long balance = ((Number) s.state.get("balance")).longValue();
            if (amount > balance) {
                return err("203", "SALDO ANDA TIDAK CUKUP", timestamp);
            }
            s.state.put("balance", balance - amount);
            JSONObject done = new JSONObject(loan.toString());
            done.put("transactionStatus", "PAID");
            done.put("transactionTimestamp", timestamp);
            done.put("status", "SUKSES");
            loans.remove(loan.optString("masbroTransactionKey"));
            s.state.put("masbro_paid_" + request.optString("traceKey"), done);
            return StubServer.Reply.json(new JSONObject().put("status", "OK").put("timestamp", timestamp)
                    .put("message", new JSONArray().put(done)).toString());
        }
        JSONObject loan = loans.get(rest);
        if (loan == null) {
            return err("404", "Transaksi tidak ditemukan", timestamp);
        }
        return StubServer.Reply.json(new JSONObject().put("status", "OK").put("timestamp", timestamp)
                .put("message", new JSONArray().put(loan)).toString());
    }

    static StubServer.Reply masbroStatus(StubServer s, StubServer.Call call) throws Exception {
        String trace = call.path.substring("/api/v2/b2b/masbro/cekstatus/".length());
        String timestamp = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date());
        JSONObject done = (JSONObject) s.state.get("masbro_paid_" + trace);
        if (done == null) {
            return err("404", "Transaksi tidak ditemukan", timestamp);
        }
        return StubServer.Reply.json(new JSONObject().put("status", "OK").put("timestamp", timestamp)
                .put("message", new JSONArray().put(done)).toString());
    }

    /** The payment methods TPConfirm offers for the product asked: the balance, and for bills the credit limit too. */
    static StubServer.Reply applicable(StubServer.Call call) throws Exception {
        JSONObject request = new JSONObject(call.body == null || call.body.isEmpty() ? "{}" : call.body);
        JSONArray methods = new JSONArray()
                .put(new JSONObject().put("app_view", "Saldo").put("app_value", "saldo").put("app_status", "true"));
        methods.put(new JSONObject().put("app_view", "Limit Kredit").put("app_value", "micro_lending")
                .put("app_status", String.valueOf("tagihan".equalsIgnoreCase(request.optString("tipeProduct")))));
        return StubServer.Reply.json(new JSONObject().put("status", "OK").put("message", methods)
                .put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())).toString());
    }

    static StubServer.Reply err(String code, String text, String timestamp) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("status", "ERR").put("timestamp", timestamp)
                .put("message", new JSONArray().put(new JSONObject().put("code", code).put("text", text))).toString());
    }

    static long amount(String text) {
        String digits = text == null ? "" : text.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    static String tag(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(body == null ? "" : body);
        return m.find() ? m.group(1).trim() : "";
    }

    static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
