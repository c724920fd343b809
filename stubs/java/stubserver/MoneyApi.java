package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Endpoints of the top-up, transfer and wallet part (lpi.myboss.IsiPls, Transfer, Dompet,
 * PriceList, CHP, Belanja). Prepaid purchases are XML ("pasti-prabayar", answered with a
 * transaction-status element; their status check is the bill part's /api/v1/cek/trx/mutasi, which
 * finds them under the app's trace key in "tagihan_paid"). The rest is JSON. Amounts, numbers and
 * names come from the request. State: "balance" (the balance of the merchant whose app called last,
 * "balance_of"; lowered by purchases and transfers sent, raised by transfers received and top-ups), "balances"
 * (the other merchants' balances, see {@link #caller}), "transactions" (one JSONObject per money movement),
 * "money_tokens" (cash transfers by token), "money_topups" (open top-ups by trans number),
 * "money_casbon" (casbons by document number, in the order asked), "money_price" (the price the stand-in charges per
 * product code, set by a test; else its "money_products" price, else the product's denomination
 * from its code's digits),
 * "money_paid" (top-ups the bank has paid, by trans number, set by a test, or for a manual top-up
 * when the app next asks for the balance), "money_phones" (phones
 * sold on installment, by product code), "money_installment_tickets" (installment
 * tickets an upline issued, ticket → the merchant's custNo; each is good once),
 * "money_installment_approved" (merchants whose ticket was approved, custNo → ticket, until their
 * application), "money_installments" (applications made, by number), "money_limit_used" (credit
 * drawn; a draw needs the merchant's PIN), "money_emoney" (top-ups waiting to be written to an e-money card, by card number),
 * "money_products" (the prepaid catalogue, by product code: the fields the app stores, prices
 * as the app shows, compares and stores them ("Rp. 10,500"), and
 * "format_tanggal", the product's last change as yyMMddHHmmss), "money_gopay" (GoPay
 * account holders' names by number), "money_banks" (the banks: code, name, va_tipe_info, rekening_nama: the manual top-up account's holder); the master data the app syncs: "product_prefixes"
 * (number prefixes with their provider's name and logo), "product_categories" and "product_promos"
 * (categories of the prepaid products, each with its "master_product" rows), "tagihan_products"
 * (the billers' products). The data file (see StubServer) fills these at the start.
 */
public final class MoneyApi {
    static final String NOW = "yyMMddHHmmss";

    private MoneyApi() {
    }

    public static void register(StubServer s) {
        s.state.putIfAbsent("balance", 1000000L);
        s.state.putIfAbsent("app_version", "3.0.250219.0");
        s.state.putIfAbsent("money_casbon", java.util.Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>()));
        // The account part answers the merchant's own account; a partner lookup (another "noHp") is answered here.
        s.on("/api/v1/rekening/mobile", call -> account(s, req(call)));
        s.on("/api/v1/transaksi/beli/pulsa", call -> StubServer.Reply.xml(prepaid(s, call.body)));
        s.on("/api/v1/transaksi/inquiry/gopay/narindo", call -> gopayInquiry(s, req(call)));
        s.on("/api/v1/product/filter", call -> productFilter(s, req(call)));
        // the master data the app syncs after a login (MerchantHelper.syncMasterData)
        s.on("/api/v1/product/kategori", call -> ok(new JSONArray(list(s, "TRUE".equals(req(call).optString("isPromo"))
                ? "product_promos" : "product_categories"))));
        s.on("/api/v1/product/item", call -> productFilter(s, new JSONObject()));
        s.on("/api/v1/product/prefix/filter", call -> ok(new JSONArray(list(s, "product_prefixes"))));
        s.on("/api/v1/product/tagihan/filter", call -> ok(new JSONArray(list(s, "tagihan_products"))));
        // the images the menus and categories name ("images": path → base64), served with the uploaded photos
        for (Map.Entry<String, Object> e : MoneyApi.<Object>state(s, "images").entrySet()) {
            AccountApi.uploads(s).put(e.getKey(), java.util.Base64.getDecoder().decode((String) e.getValue()));
        }
        s.on("/api/v1/transaction/send/transfer", call -> sendTransfer(s, req(call)));
        s.on("/api/v1/transaction/verify/token", call -> verifyToken(s, req(call)));
        s.on("/api/v1/transaction/verify/uniquekey", call -> receive(s, req(call), true));
        s.on("/api/v1/transaction/receive/transfer", call -> receive(s, req(call), false));
        s.on("/api/v1/transaction/send/transfer/merchant/xml", call -> merchantTransfer(s, call.body));
        s.on("/api/v1/product/biller/bank/listbankatm", call -> ok(banks(s)));
        s.on("/api/v1/product/biller/bank/listbankatm/kodebank", call -> bankByCode(s, req(call).optString("kodeBank")));
        s.on("/api/v1/atmbersamabankmayora/inquiryatmb", call -> bankInquiry(s, call.body));
        s.on("/api/v1/atmbersamabankmayora/executetransferonline", call -> bankTransfer(s, call.body));
        s.on("/api/v1/transaction/topup/request", call -> topupRequest(s, req(call)));
        s.on("/api/v1/transaction/topup/status", call -> topupStatus(s, req(call)));
        s.on("/api/v1/transaction/topup/decline", call -> topupDecline(s, req(call)));
        s.on("/api/v1/customer/casbon/create", call -> casbonCreate(s, req(call)));
        s.on("/api/v1/customer/casbon/pencairan", call -> casbonAction(s, req(call), "pencairan"));
        s.on("/api/v1/customer/casbon/paid", call -> casbonAction(s, req(call), "paid"));
        s.on("/api/v1/customer/casbon/history", call -> casbonHistory(s, req(call)));
        s.on("/api/v1/microlending/grosirpintar/getsisaplafon", call -> limit(s));
        s.on("/api/v1/microlending/pencairan", call -> lendingDisburse(s, req(call)));
        s.on("/api/v1/product/biller/bank/topup/manual", call -> topupBanks(s, false));
        s.on("/api/v1/product/biller/bank/listbankva", call -> topupBanks(s, true));
        s.on("/api/v1/product/biller/bank/listbanktransfertopup", call -> topupBanks(s, false));
        s.on("/api/v1/product/biller/bank/va/number", call -> vaNumber(s, req(call)));
        s.on("/api/v1/product/installment/list", call -> ok(state(s, "money_phones").values().stream()
                .collect(JSONArray::new, JSONArray::put, (x, y) -> { })));
        s.on("/api/v1/installment/child/submit", call -> installmentTicket(s, req(call)));
        s.on("/api/v2/transaction/deduction/selfservice/installment/new", call -> installment(s, req(call)));
        s.on("/api/v1/reward/voucher/customer/use", call -> voucher(s, req(call)));
        s.on("/api/v1/reward/voucher/qr/trans", call -> voucher(s, req(call)));
        s.on("/api/v1/sfa/sendtransfer/customer", call -> sfaPayment(s, req(call)));
        // The masBro loan lookup and collection are the bill part's; the payout is added here.
        s.on("/api/v2/b2b/masbro/loan/transaction/", call -> call.path.endsWith("/disbursement")
                ? masbroDisburse(s, call) : TagihanApi.masbro(s, call));
        s.on("/api/v1/product/emoney/balance", call -> emoney(s, req(call), false));
        s.on("/api/v1/product/emoney/update-card", call -> emoney(s, req(call), true));
        s.on("/api/v1/product/emoney/confirm-update", call -> emoney(s, req(call), false));
        s.on("/api/v1/product/emoney/reverse-update-card", call -> emoney(s, req(call), false));
    }

    /**
     * E-money card steps (UpdateActivity), answered "[STATUS]..[][DATA]<res_..>..</res_..>[]" for the
     * card number and balance the request's csdata ("number|balance|...|message|") holds. An update
     * writes the card's waiting top-up with one command, "00E5000004" and the new balance
     * little-endian; the card's "9000" to it (csdata's message) finishes the update. The session is the
     * request's id and the message echoes the card's last answer (the app needs both non-empty).
     */
    static StubServer.Reply emoney(StubServer s, JSONObject r, boolean update) {
        String card = r.optString("cscard_no");
        String[] data = r.optString("csdata").split("\\|", -1);
        long balance = Long.parseLong(data[1]);
        long pending = MoneyApi.<Long>state(s, "money_emoney").getOrDefault(card, 0L);
        String status = "SUCCESS";
        String fields = "<res_applet_type>0</res_applet_type><res_session>" + r.optString("cstrxid").substring(3) + "</res_session><res_update_card_key>" + r.optString("cstrxid")
                + "</res_update_card_key><res_reverse_card_key>" + r.optString("cstrxid") + "</res_reverse_card_key><res_pending_amount>" + pending + "</res_pending_amount>";
        if (update && pending == 0) {
            status = "FAILED";
            fields = "NO PENDING BALANCE";
        } else if (update && "9000".equals(data[9])) {
            state(s, "money_emoney").remove(card);
            balance += pending;
            fields += "<res_flag_finish>1</res_flag_finish><res_message>" + data[9] + "</res_message>";
        } else if (update) {
            long b = balance + pending;
            fields += "<res_flag_finish>0</res_flag_finish><res_message>" + String.format(Locale.ROOT, "00E5000004%02X%02X%02X%02X",
                    b & 0xFF, b >> 8 & 0xFF, b >> 16 & 0xFF, b >> 24 & 0xFF) + "</res_message>";
        } else {
            fields += "<res_flag_finish>1</res_flag_finish><res_message>" + data[9] + "</res_message>";
        }
        return new StubServer.Reply(200, "text/plain", "[TRXID]" + r.optString("cstrxid") + "[][STATUS]" + status + "[][DATA]"
                + fields + ("FAILED".equals(status) ? "" : "<res_card_balance>" + balance + "</res_card_balance>") + "[][AMOUNT]" + pending + "[]");
    }

    /**
     * /api/v1/rekening/mobile: the merchant's own account and balance come from the account part
     * when it knows the merchant; a lookup of another number ("noHp", a transfer or casbon partner)
     * gives that partner's account when registered, else the refusal of an unregistered number.
     */
    static StubServer.Reply account(StubServer s, JSONObject r) throws Exception {
        String self = AccountApi.phone62(r.optString("custNoHp"));
        String asked = AccountApi.phone62(r.optString("noHp"));
        boolean partner = !asked.isEmpty() && !asked.equals(self);
        if (!partner) {
            settleManualTopups(s);
        }
        if (!partner && AccountApi.who(s, r) != null) {
            return AccountApi.rekeningMobile(s, r);
        }
        String phone = partner ? asked : self;
        if (phone.isEmpty()) {
            return err("Nomor HP harus diisi");
        }
        JSONObject known = partner ? AccountApi.byPhone(s, phone) : null;
        if (known != null) {
            return ok(AccountApi.customer(s, known));
        }
        if (partner) {
            return TagihanApi.err("14", "Nomor handphone " + phone + " belum terdaftar", now(NOW));
        }
        return ok(new JSONObject().put("saldo", String.valueOf(balance(s))).put("cust_no", "C" + phone)
                .put("cust_name", "PELANGGAN " + phone).put("cust_no_hp", phone).put("cust_foto_profile", ""));
    }

    // ---- prepaid: airtime, data, PLN token ----

    /** A pasti-prabayar purchase: charges the product's price and answers its status. */
    static synchronized String prepaid(StubServer s, String body) {
        String account = TagihanApi.tag(body, "accnumber");
        String product = TagihanApi.tag(body, "productcode");
        String trace = TagihanApi.tag(body, "tracekey");
        String now = now(NOW);
        Map<String, String> f = new LinkedHashMap<>();
        f.put("tracecode", trace);
        f.put("transactiontime", now);
        f.put("productcode", product);
        f.put("accnumber", account);
        f.put("referencecode", TagihanApi.tag(body, "referencecode"));
        f.put("userid", TagihanApi.tag(body, "custno"));
        if (account.isEmpty() || product.isEmpty()) {
            return "{\"status\":\"ERR\",\"message\":\"Nomor tujuan dan produk harus diisi\"}";
        }
        String version = TagihanApi.tag(body, "versionkey");
        long price = price(s, product);
        long balance = balance(s);
        JSONObject listed = (JSONObject) state(s, "money_products").get(product);
        if (!version.isEmpty() && !version.equals(s.state.get("app_version"))) {
            f.put("transactionstatus", "890");
            f.put("infolpi", "Update Aplikasi");
        } else if (listed != null && listed.optString("category_id").equals("GOPAY") && MoneyApi.<Object>state(s, "money_gopay").keySet()
                .stream().noneMatch(k -> AccountApi.phone62(k).equals(AccountApi.phone62(account)))) {
            // a number with no GoPay account is refused as the lookup refuses it (1001: prosesPulsa shows infolpi), with no charge
            f.put("transactionstatus", "1001");
            f.put("statuscode", "1001");
            f.put("infolpi", "Nomor GoPay tidak terdaftar");
        } else if (price > balance) {
            f.put("transactionstatus", "203");
            f.put("statuscode", "203");
            f.put("infolpi", "Saldo tidak mencukupi");
        } else {
            balance -= price;
            s.state.put("balance", balance);
            f.put("transactionstatus", "000");
            f.put("statuscode", "000");
            // a PLN token's serial number is the 17 fields prosesPlsListrik and printStukListrik read; an airtime
            // serial number is the trace key's reference
            f.put("serialnumber", product.toUpperCase(Locale.ROOT).contains("PLN")
                    ? plnToken(s, product, account, trace.isEmpty() ? now : trace, price)
                    : "SN" + now + account.substring(Math.max(0, account.length() - 4)));
            f.put("harga", String.valueOf(price));
            f.put("balance", String.valueOf(balance));
            f.put("infolpi", "SUKSES");
            f.put("responsestatus", "SUKSES");
            // the mutation row names the serial number and the face value bought (the catalogue's, else the price), the balance after and the catalogue's product type (a PLN token's pulsa_listrik)
            long denom = listed != null && TagihanApi.amount(listed.optString("denom")) > 0 ? TagihanApi.amount(listed.optString("denom")) : price;
            try {
                record(s, trace, product, account, -price, now).put("sn", f.get("serialnumber")).put("denom", String.valueOf(denom))
                        .put("balance", String.valueOf(balance)).put("tipe_product", listed == null ? "pulsa" : listed.optString("tipe_product", "pulsa"));
            } catch (Exception ignored) {
                // JSONObject.put only throws for non-finite numbers
            }
        }
        if (!f.containsKey("statuscode")) {
            f.put("statuscode", f.get("transactionstatus"));
        }
        // the status check (/api/v1/cek/trx/mutasi) answers the same outcome for this trace key
        if (!trace.isEmpty()) {
            TagihanApi.paid(s).put(trace, f);
        }
        return TagihanApi.xml(f);
    }

    /**
     * A PLN token's serial number: token/name/tariff/power/kWh/PPN/PPJ/RPTK/REF/NOMETER/IDPEL/materai/angsuran/admin/
     * rp bayar/biaya jasa/info. The token (20 digits) and reference follow from the trace key and number, the
     * tariff and power from the number (as the postpaid bill's); of the product's denomination the street-lighting
     * tax (PPJ, 2.4%) is kept and the rest buys kWh at the tariff's price; households pay no PPN; the admin fee is
     * the price less the denomination; amounts are whole rupiah, which the receipt formats. The number typed is the
     * meter's and the customer's.
     */
    static String plnToken(StubServer s, String product, String account, String trace, long price) {
        JSONObject listed = (JSONObject) state(s, "money_products").get(product);
        long denom = listed != null && TagihanApi.amount(listed.optString("denom")) > 0 ? TagihanApi.amount(listed.optString("denom")) : price;
        long ppj = Math.round(denom * 0.024);
        String[] tariff = TagihanApi.plnTariff(account);
        return String.format(Locale.ROOT, "%020d/PELANGGAN %s/%s/%sVA/%.1f/0/%d/%d/%s/%s/%s/0/0/%d/%d/0/-",
                Math.abs((trace + account).hashCode()) * 1000003L % 100000000000000000L, account, tariff[0], tariff[1],
                (denom - ppj) / Double.parseDouble(tariff[2]), ppj, denom - ppj, trace.toUpperCase(Locale.ROOT), account, account,
                Math.max(0, price - denom), price);
    }

    /** The price of a product code: the one a test set, else the catalogue's, else the digits of the code in thousands (PLS10 → 10,000). */
    static long price(StubServer s, String product) {
        Object set = state(s, "money_price").get(product);
        if (set != null) {
            return ((Number) set).longValue();
        }
        JSONObject listed = (JSONObject) state(s, "money_products").get(product);
        if (listed != null && TagihanApi.amount(listed.optString("harga")) > 0) {
            return TagihanApi.amount(listed.optString("harga"));
        }
        long digits = TagihanApi.amount(product);
        return digits == 0 ? 0 : digits < 1000 ? digits * 1000 : digits;
    }

    /**
     * The catalogue's products changed after the request's "tanggalUpdate" (yyMMddHHmmss; all of
     * them without it), each with its code as "product_id", as PriceList stores them.
     */
    static StubServer.Reply productFilter(StubServer s, JSONObject r) throws Exception {
        long since = TagihanApi.amount(r.optString("tanggalUpdate"));
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> e : MoneyApi.<JSONObject>state(s, "money_products").entrySet()) {
            if (TagihanApi.amount(e.getValue().optString("format_tanggal")) > since) {
                list.put(new JSONObject(e.getValue().toString()).put("product_id", e.getKey()));
            }
        }
        return ok(list);
    }

    /** A GoPay number's account holder, answered status "0" and the name in "message"; an unknown number another status. */
    static StubServer.Reply gopayInquiry(StubServer s, JSONObject r) throws Exception {
        String number = AccountApi.phone62(r.optString("accNumber"));
        if (number.isEmpty() || r.optString("productCode").isEmpty()) {
            return StubServer.Reply.json(new JSONObject().put("status", "1").put("message", "Nomor dan produk harus diisi").toString());
        }
        for (Map.Entry<String, Object> e : MoneyApi.<Object>state(s, "money_gopay").entrySet()) {
            if (AccountApi.phone62(e.getKey()).equals(number)) {
                return StubServer.Reply.json(new JSONObject().put("status", "0").put("message", e.getValue()).toString());
            }
        }
        return StubServer.Reply.json(new JSONObject().put("status", "14").put("message", "Nomor GoPay tidak terdaftar").toString());
    }

    // ---- cash to cash by token ----

    static synchronized StubServer.Reply sendTransfer(StubServer s, JSONObject r) throws Exception {
        long nominal = TagihanApi.amount(r.optString("nominal"));
        String receiverPhone = first(r, "hpPenerima", "noHpPenerima");
        if (nominal <= 0 || receiverPhone.isEmpty()) {
            return err("Nominal dan nomor HP penerima harus diisi");
        }
        long balance = balance(s);
        if (nominal > balance) {
            return err("Saldo anda tidak mencukupi");
        }
        balance -= nominal;
        s.state.put("balance", balance);
        Map<String, JSONObject> tokens = state(s, "money_tokens");
        String noTrans = "C2C" + now(NOW) + (tokens.size() + 1);
        String token = String.format(Locale.ROOT, "%010d", Math.abs((noTrans + receiverPhone + r.optString("traceKey")).hashCode()) % 10000000000L);
        JSONObject t = new JSONObject();
        t.put("noTrans", noTrans);
        t.put("custNoPengirim", first(r, "custNoPengirim", "merchantId", "custNo"));
        t.put("namaPengirim", r.optString("namaPengirim"));
        t.put("hpPengirim", first(r, "hpPengirim", "noHpPengirim"));
        t.put("emailPengirim", r.optString("emailPengirim"));
        t.put("namaPenerima", r.optString("namaPenerima"));
        t.put("hpPenerima", receiverPhone);
        t.put("emailPenerima", r.optString("emailPenerima"));
        t.put("nominal", String.valueOf(nominal));
        t.put("tanggal", now("yyyy-MM-dd HH:mm:ss"));
        t.put("token", token);
        // the unique key the receiver types: the last six digits of the receiver's phone number
        t.put("otp", receiverPhone.length() > 6 ? receiverPhone.substring(receiverPhone.length() - 6) : receiverPhone);
        tokens.put(token, t);
        s.state.put("last_token", token);
        System.out.println("  (SMS to " + receiverPhone + ": token " + token + ")");
        record(s, noTrans, "C2C", receiverPhone, -nominal, now(NOW)).put("balance", String.valueOf(balance));
        JSONObject m = new JSONObject(t.toString());
        m.remove("otp");
        m.put("balance", String.valueOf(balance));
        return ok(m);
    }

    /** The transfer token last sent, as its receiver reads it. */
    public static String lastToken(StubServer s) {
        return (String) s.state.get("last_token");
    }

    static StubServer.Reply verifyToken(StubServer s, JSONObject r) throws Exception {
        JSONObject t = (JSONObject) state(s, "money_tokens").get(r.optString("token"));
        if (t == null) {
            return err("Token tidak ditemukan");
        }
        if (t.optBoolean("paid")) {
            return err("Token sudah dicairkan");
        }
        return ok(new JSONObject().put("noTrans", t.getString("noTrans")).put("otp", t.getString("otp")).put("token", t.getString("token")));
    }

    /** Pays a token out to the receiver's balance; with checkKey the unique key ("otp") must match. */
    static synchronized StubServer.Reply receive(StubServer s, JSONObject r, boolean checkKey) throws Exception {
        JSONObject t = (JSONObject) state(s, "money_tokens").get(r.optString("token"));
        if (t == null || t.optBoolean("paid")) {
            return err(t == null ? "Token tidak ditemukan" : "Token sudah dicairkan");
        }
        if (checkKey && !t.getString("otp").equals(r.optString("otp"))) {
            return err("Kode unik salah");
        }
        long balance = balance(s) + TagihanApi.amount(t.getString("nominal"));
        s.state.put("balance", balance);
        t.put("paid", true);
        record(s, t.getString("noTrans"), "C2C_TERIMA", t.getString("hpPenerima"), TagihanApi.amount(t.getString("nominal")), now(NOW))
                .put("balance", String.valueOf(balance));
        JSONObject m = new JSONObject(t.toString());
        m.remove("otp");
        m.remove("paid");
        m.put("balance", String.valueOf(balance));
        return ok(m);
    }

    // ---- merchant to merchant ----

    static synchronized StubServer.Reply merchantTransfer(StubServer s, String body) throws Exception {
        long nominal = TagihanApi.amount(TagihanApi.tag(body, "nominal"));
        String receiver = TagihanApi.tag(body, "custnopenerima");
        if (nominal <= 0 || receiver.isEmpty()) {
            return err("Nominal dan penerima harus diisi");
        }
        long balance = balance(s);
        if (nominal > balance) {
            return err("Saldo anda tidak mencukupi");
        }
        balance -= nominal;
        s.state.put("balance", balance);
        JSONObject to = AccountApi.byCustNo(s, receiver);
        if (to != null) {
            credit(s, receiver, nominal);
        } else {
            to = new JSONObject();
        }
        String noTrans = "M2M" + now(NOW);
        String payer = TagihanApi.tag(body, "custnopengirim");
        JSONObject from = AccountApi.byCustNo(s, payer);
        from = from == null ? new JSONObject() : from;
        // the payer's phone, name and store, the receiver's and the note (keterangan): Mutasi's M2M detail shows them as Pengirim, Penerima and Keterangan
        JSONObject paid = record(s, noTrans, "M2M", from.optString("cust_no_hp", payer), -nominal, now(NOW)).put("balance", String.valueOf(balance))
                .put("no_penerima", to.optString("cust_no_hp", receiver)).put("cust_nama_penerima", to.optString("cust_name", "-"))
                .put("cust_toko_penerima", to.optString("cust_nama_toko", "-")).put("sn", TagihanApi.tag(body, "keterangan"))
                .put("cust_nama_pengirim", from.optString("cust_name", "-")).put("cust_toko_pengirim", from.optString("cust_nama_toko", "-"));
        if (to.has("cust_no")) { // the receiver credited above: its own row of the money in
            list(s, "transactions").add(new JSONObject(paid.toString()).put("owner", receiver).put("debit", false).put("balance", String.valueOf(balanceOf(s, receiver))));
        }
        return ok(new JSONObject().put("balance", String.valueOf(balance)).put("tanggalKirim", now(NOW))
                .put("noTransPayment", noTrans).put("custNoPenerima", receiver).put("nominal", String.valueOf(nominal)));
    }

    // ---- bank transfer (ATM Bersama) ----

    static final long BANK_ADMIN = 6500;

    /** The banks of the data file ("money_banks"): code, name, va_tipe_info ("true": a VA bank the app shows ATM steps for) and account holder. */
    static String[][] bankRows(StubServer s) {
        return list(s, "money_banks").stream().map(o -> (JSONObject) o).map(b -> new String[]{b.optString("kode_bank"),
                b.optString("nama_bank"), b.optString("va_tipe_info", "false"), b.optString("rekening_nama")}).toArray(String[][]::new);
    }

    static JSONArray banks(StubServer s) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] b : bankRows(s)) {
            list.put(new JSONObject().put("kode_bank", b[0]).put("nama_bank", b[1]));
        }
        return list;
    }

    static StubServer.Reply bankByCode(StubServer s, String code) throws Exception {
        for (String[] b : bankRows(s)) {
            if (b[0].equals(code)) {
                return ok(new JSONObject().put("kode_bank", b[0]).put("nama_bank", b[1]));
            }
        }
        return err("Bank tidak terdaftar");
    }

    static StubServer.Reply bankInquiry(StubServer s, String body) throws Exception {
        String account = TagihanApi.tag(body, "bankreknumber");
        long value = TagihanApi.amount(TagihanApi.tag(body, "bankvalue"));
        if (account.isEmpty() || value <= 0) {
            return codes("ERR", "01", new JSONObject().put("msgText", "Nomor rekening dan nominal harus diisi"));
        }
        String noTrans = "ATMB" + now(NOW);
        Map<String, JSONObject> inquiries = state(s, "money_bank_inquiry");
        JSONObject inq = new JSONObject().put("trxCode", "TRF" + TagihanApi.tag(body, "bankcode")).put("noTrans", noTrans)
                .put("inqName", "PEMILIK " + account).put("biayaAdmin", String.valueOf(BANK_ADMIN))
                .put("nominal", value + TagihanApi.amount(TagihanApi.tag(body, "addvalue"))).put("account", account);
        inquiries.put(noTrans, inq);
        return codes("OK", "00", inq);
    }

    static synchronized StubServer.Reply bankTransfer(StubServer s, String body) throws Exception {
        JSONObject inq = (JSONObject) state(s, "money_bank_inquiry").remove(TagihanApi.tag(body, "notrans"));
        if (inq == null) {
            return codes("ERR", "02", new JSONObject().put("msgText", "Transaksi tidak ditemukan"));
        }
        long total = inq.getLong("nominal") + BANK_ADMIN;
        long balance = balance(s);
        if (total > balance) {
            return codes("ERR", "51", new JSONObject().put("msgText", "Saldo tidak mencukupi"));
        }
        balance -= total;
        s.state.put("balance", balance);
        record(s, inq.getString("noTrans"), "ATMB", inq.getString("account"), -total, now(NOW));
        return codes("OK", "00", new JSONObject().put("msgText", "TRANSFER BERHASIL").put("balance", String.valueOf(balance)));
    }

    /** The ATM Bersama reply: status, timestamp and message [{code, text: [fields]}]. */
    static StubServer.Reply codes(String status, String code, JSONObject text) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("status", status).put("timestamp", now(NOW))
                .put("message", new JSONArray().put(new JSONObject().put("code", code).put("text", new JSONArray().put(text)))).toString());
    }

    // ---- balance top-up ----

    /** A VA top-up's admin fee, the same in the VA number and the top-up request. */
    static final String VA_ADMIN = "1000";

    static synchronized StubServer.Reply topupRequest(StubServer s, JSONObject r) throws Exception {
        long value = TagihanApi.amount(r.optString("value"));
        if (value < 10000) {
            return err("Minimal TopUp Rp. 10,000");
        }
        Map<String, JSONObject> topups = state(s, "money_topups");
        String noTrans = "TOP" + now(NOW) + (topups.size() + 1);
        JSONObject a = AccountApi.who(s, r);
        String phone = a != null ? a.optString("cust_no_hp") : r.optString("custNoHp", r.optString("custNo"));
        String jenis = r.optString("jenisTopup");
        Date now = new Date();
        JSONObject t = new JSONObject().put("no_trans", noTrans).put("no_reference", "REF" + noTrans)
                .put("value", String.valueOf(value))
                // the unique digits: the last three digits of the trans number's counter
                .put("value_ref", String.valueOf(value + topups.size() % 1000 + 1))
                .put("waktu_request", new SimpleDateFormat(NOW, Locale.US).format(now))
                .put("waktu_limit", new SimpleDateFormat(NOW, Locale.US).format(new Date(now.getTime() + 3600_000L)))
                .put("status", "OPEN").put("cust_no_hp", phone)
                // a VA top-up's number (va_nocompany + cust_no_hp) is the merchant's VA at that bank
                .put("va_nocompany", jenis.startsWith("VA_") ? "888" + jenis.substring(3) : "88810").put("admin", jenis.startsWith("VA_") ? VA_ADMIN : "0")
                .put("jenis_topup", jenis);
        topups.put(noTrans, t);
        return ok(t);
    }

    /** The status of an open top-up; the stand-in counts it paid once asked after a "money_paid" mark for it. */
    static synchronized StubServer.Reply topupStatus(StubServer s, JSONObject r) throws Exception {
        JSONObject t = (JSONObject) state(s, "money_topups").get(first(r, "noTrans", "no_trans"));
        if (t == null) {
            return err("Transaksi tidak ditemukan");
        }
        if ("OPEN".equals(t.getString("status")) && state(s, "money_paid").containsKey(t.getString("no_trans"))) {
            t.put("status", "SUKSES");
            long balance = balance(s) + TagihanApi.amount(t.getString("value_ref"));
            s.state.put("balance", balance);
            record(s, t.getString("no_trans"), "TOPUP", t.getString("cust_no_hp"), TagihanApi.amount(t.getString("value_ref")), now(NOW))
                    .put("balance", String.valueOf(balance));
        }
        return ok(new JSONObject().put("status", t.getString("status")).put("value_ref", t.getString("value_ref")).put("no_trans", t.getString("no_trans")));
    }

    /** The bank pays an open manual top-up (a transfer to the account shown, any but a VA's) by the time the app next asks for the balance. */
    static synchronized void settleManualTopups(StubServer s) throws Exception {
        for (JSONObject t : MoneyApi.<JSONObject>state(s, "money_topups").values()) {
            if ("OPEN".equals(t.optString("status")) && !t.optString("jenis_topup").startsWith("VA_")) {
                state(s, "money_paid").put(t.getString("no_trans"), true);
                topupStatus(s, new JSONObject().put("noTrans", t.getString("no_trans")));
            }
        }
    }

    static synchronized StubServer.Reply topupDecline(StubServer s, JSONObject r) throws Exception {
        JSONObject t = (JSONObject) state(s, "money_topups").get(first(r, "noTrans", "no_trans"));
        if (t == null || !"OPEN".equals(t.getString("status"))) {
            return err("Transaksi tidak dapat dibatalkan");
        }
        t.put("status", "CANCEL");
        return ok(new JSONObject().put("status", "CANCEL").put("no_trans", t.getString("no_trans")));
    }

    // ---- casbon between users ----

    static synchronized StubServer.Reply casbonCreate(StubServer s, JSONObject r) throws Exception {
        long nominal = TagihanApi.amount(r.optString("nominal"));
        if (nominal <= 0 || r.optString("cust_no_kreditur").isEmpty()) {
            return codeErr("Nominal dan pemberi casbon harus diisi");
        }
        Map<String, JSONObject> casbon = state(s, "money_casbon");
        String doc = "CB" + now(NOW) + (casbon.size() + 1);
        JSONObject c = new JSONObject().put("no_doc", doc).put("tanggal", now("yyyy-MM-dd")).put("waktu", now("HH:mm:ss"))
                .put("cust_no_debitur", r.optString("cust_no_debitur")).put("cust_no_kreditur", r.optString("cust_no_kreditur"))
                .put("nama_debitur", party(s, r.optString("cust_no_debitur"), "cust_name")).put("nama_kreditur", party(s, r.optString("cust_no_kreditur"), "cust_name"))
                .put("nohp_debitur", r.optString("custNoHp")).put("nohp_kreditur", party(s, r.optString("cust_no_kreditur"), "cust_no_hp"))
                .put("nominal", String.valueOf(nominal)).put("status", "REQUEST").put("keterangan", "Pengajuan casbon")
                .put("tanggal_hari", new SimpleDateFormat("EEEE dd-MMM-yyyy", new Locale("id", "ID")).format(new Date()));
        casbon.put(doc, c);
        return codeOk(c);
    }

    /**
     * pencairan: the lender approves (status_action) and pays out from its balance to the borrower's; paid: the borrower
     * repays from its balance to the lender's (type_paid PAID_M2M), or the lender confirms a repayment in cash (PAID_MANUAL).
     */
    static synchronized StubServer.Reply casbonAction(StubServer s, JSONObject r, String action) throws Exception {
        JSONObject c = (JSONObject) state(s, "money_casbon").get(r.optString("no_doc_mst"));
        if (c == null) {
            return codeErr("Casbon tidak ditemukan");
        }
        long nominal = TagihanApi.amount(c.getString("nominal"));
        String lender = c.getString("cust_no_kreditur");
        String borrower = c.getString("cust_no_debitur");
        if ("pencairan".equals(action)) {
            if (!"REQUEST".equals(c.getString("status"))) {
                return codeErr("Casbon sudah diproses");
            }
            if ("2".equals(r.optString("status_action"))) {
                c.put("status", "REJECT");
                return codeOk(c);
            }
            if (nominal > balanceOf(s, lender)) {
                return codeErr("Saldo anda tidak mencukupi");
            }
            credit(s, lender, -nominal);
            credit(s, borrower, nominal);
            c.put("status", "DISBURSED");
            record(s, c.getString("no_doc"), "CASBON_CAIR", c.getString("cust_no_debitur"), -nominal, now(NOW));
        } else {
            if (!"DISBURSED".equals(c.getString("status"))) {
                return codeErr("Casbon belum dicairkan");
            }
            if (!"PAID_MANUAL".equals(r.optString("type_paid"))) {
                if (nominal > balanceOf(s, borrower)) {
                    return codeErr("Saldo anda tidak mencukupi");
                }
                credit(s, borrower, -nominal);
                credit(s, lender, nominal);
                record(s, c.getString("no_doc"), "CASBON_BAYAR", c.getString("cust_no_kreditur"), -nominal, now(NOW));
            }
            c.put("status", "PAID");
        }
        return codeOk(c);
    }

    /** A casbon party's field (name, phone) from their account when the stand-in knows them, else their number. */
    static String party(StubServer s, String custNo, String field) {
        JSONObject a = AccountApi.byCustNo(s, custNo);
        return a == null || a.optString(field).isEmpty() ? custNo : a.optString(field);
    }

    /**
     * The caller's casbons of one list (tipeHistory 1: asked, 2: paid out and not yet repaid, 3: the rest) dated
     * tanggalAwal..tanggalAkhir, newest first; status_data says the caller's side: UPLINER the lender, DOWNLINER the borrower.
     */
    static synchronized StubServer.Reply casbonHistory(StubServer s, JSONObject r) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        String me = r.optString("custNo");
        for (JSONObject c : MoneyApi.<JSONObject>state(s, "money_casbon").values()) {
            String status = c.getString("status");
            String tipe = "REQUEST".equals(status) ? "1" : "DISBURSED".equals(status) ? "2" : "3";
            boolean lender = me.equals(c.optString("cust_no_kreditur"));
            String day = c.optString("tanggal");
            if ((lender || me.equals(c.optString("cust_no_debitur"))) && tipe.equals(r.optString("tipeHistory"))
                    && day.compareTo(r.optString("tanggalAwal")) >= 0 && day.compareTo(r.optString("tanggalAkhir")) <= 0) {
                list.add(0, new JSONObject(c.toString()).put("no_doc_mst", c.getString("no_doc")).put("status_data", lender ? "UPLINER" : "DOWNLINER"));
            }
        }
        return list.isEmpty() ? err("Data tidak ditemukan") : ok(new JSONArray(list));
    }

    /** Casbon replies: code "1" and the casbon in "data" when done, else another code and the reason in "message". */
    static StubServer.Reply codeOk(JSONObject c) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("status", "OK").put("code", "1").put("message", "Berhasil").put("data", c).toString());
    }

    static StubServer.Reply codeErr(String text) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("status", "ERR").put("code", "0").put("message", text).toString());
    }

    // ---- top-up banks ----

    static JSONArray topupBankList(StubServer s, boolean va) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] b : bankRows(s)) {
            list.put(new JSONObject().put("kode_bank", b[0]).put("nama_bank", b[1]).put("url_logo", "").put("is_va", va ? "1" : "0")
                    .put("va_tipe_input", va ? "true" : "false").put("va_tipe_info", va ? b[2] : "false").put("rekening_no", "77" + b[0] + "0001")
                    .put("rekening_nama", va ? "-" : b[3]).put("jenis_topup", va ? "VA_" + b[0] : "MANUAL_" + b[0])
                    .put("enable", "1").put("detail_step", "Transfer ke rekening " + b[1] + " 77" + b[0] + "0001"));
        }
        return list;
    }

    static StubServer.Reply topupBanks(StubServer s, boolean va) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("status", "OK").put("myr_rekbank", "false").put("message", topupBankList(s, va)).toString());
    }

    /** The merchant's VA number at a bank: the bank's company code ("888" and the bank's code) and the account's phone number. */
    static StubServer.Reply vaNumber(StubServer s, JSONObject r) throws Exception {
        JSONObject a = AccountApi.who(s, r);
        if (a == null || r.optString("kodeBank").isEmpty()) {
            return err("Data tidak lengkap");
        }
        return ok(new JSONObject().put("va_number", "888" + r.optString("kodeBank") + a.optString("cust_no_hp"))
                .put("admin_fee", VA_ADMIN).put("va_step", "Bayar ke nomor VA ini dari ATM atau m-banking"));
    }

    // ---- voucher and invoice payment ----

    /** Pays a purchase with a voucher: the voucher's value is taken off, the merchant's balance gets it. */
    static synchronized StubServer.Reply voucher(StubServer s, JSONObject r) throws Exception {
        long value = TagihanApi.amount(r.optString("valueVoucher"));
        if (value <= 0 || r.optString("idVoucher").isEmpty()) {
            return err("Voucher tidak valid");
        }
        Map<String, Object> used = state(s, "money_vouchers_used");
        // a use is of the customer's voucher: voucherCustomerId, on the QR endpoint dataCode
        String voucher = r.optString("voucherCustomerId", r.optString("dataCode"));
        if (used.containsKey(voucher)) {
            return err("Voucher sudah digunakan");
        }
        used.put(voucher, true);
        s.state.put("balance", balance(s) + value);
        record(s, "VCR" + now(NOW), "VOUCHER", r.optString("idVoucher"), value, now(NOW));
        return StubServer.Reply.json(new JSONObject().put("status", "OK").put("message", "SUKSES")
                .put("detail", "Voucher Rp. " + value + " dari transaksi Rp. " + TagihanApi.amount(r.optString("valueTrans"))).toString());
    }

    /** Pays a sales invoice (SFA) from the balance to the distributor. */
    static synchronized StubServer.Reply sfaPayment(StubServer s, JSONObject r) throws Exception {
        long value = TagihanApi.amount(r.optString("valueTrans"));
        if (value <= 0 || r.optString("invoice").isEmpty()) {
            return err("Data invoice tidak lengkap");
        }
        if (value > balance(s)) {
            return err("Saldo anda tidak mencukupi");
        }
        s.state.put("balance", balance(s) - value);
        String payment = "SFA" + now(NOW);
        record(s, payment, "SFA", r.optString("invoice"), -value, now(NOW));
        JSONObject detail = new JSONObject().put("msg", "SUKSES").put("subdist_no", r.optString("custNoPenerima"))
                .put("outlet_no", r.optString("custNoPengirim")).put("invoice_no", r.optString("invoice"))
                .put("sales_no", r.optString("slNo")).put("collector_no", r.optString("klNo")).put("amount", String.valueOf(value))
                .put("trans_date", r.optString("dateTrans")).put("no_payment", payment);
        return ok(detail.toString());
    }

    // ---- phone on installment ----

    /** The ticket an upline issued to this merchant (custNo): approved once, answered "INSTALLMENT DISETUJUI". */
    static synchronized StubServer.Reply installmentTicket(StubServer s, JSONObject r) throws Exception {
        String ticket = r.optString("ticketInstallment").trim();
        if (ticket.isEmpty()) {
            return err("Tiket cicilan harus diisi");
        }
        Object owner = state(s, "money_installment_tickets").get(ticket);
        if (owner == null || !owner.equals(r.optString("custNo"))) {
            return err("Tiket cicilan " + ticket + " tidak valid");
        }
        state(s, "money_installment_tickets").remove(ticket);
        state(s, "money_installment_approved").put(r.optString("custNo"), ticket);
        return ok("INSTALLMENT DISETUJUI");
    }

    /**
     * The application for a phone: a "verified_request" needs the merchant's approved ticket (used up
     * here); the down payment is taken from the balance and the application kept. Errors other than
     * the refusal come as [{code, text}], as HpDetail reads them.
     */
    static synchronized StubServer.Reply installment(StubServer s, JSONObject r) throws Exception {
        JSONObject phone = (JSONObject) state(s, "money_phones").get(r.optString("productCode"));
        if (phone == null) {
            return TagihanApi.err("01", "Produk tidak ditemukan", now(NOW));
        }
        String custNo = r.optString("custNo");
        if ("verified_request".equals(r.optString("verified")) && !state(s, "money_installment_approved").containsKey(custNo)) {
            return err("Permintaan Anda Tidak Disetujui");
        }
        long dp = TagihanApi.amount(phone.optString("downPayment"));
        long balance = balance(s);
        if (dp > balance) {
            return TagihanApi.err("51", "Saldo anda tidak mencukupi untuk uang muka", now(NOW));
        }
        Object ticket = state(s, "money_installment_approved").remove(custNo);
        s.state.put("balance", balance - dp);
        Map<String, JSONObject> applications = state(s, "money_installments");
        String number = "CICIL" + now(NOW) + (applications.size() + 1);
        applications.put(number, new JSONObject().put("no_trans", number).put("custNo", custNo).put("custNoHp", r.optString("custNoHp"))
                .put("piCode", phone.optString("piCode")).put("piName", phone.optString("piName")).put("downPayment", String.valueOf(dp))
                .put("angsuran", phone.optString("angsuran")).put("tenor", phone.optString("tenor"))
                .put("startDateInstallment", r.optString("startDateInstallment")).put("ticket", ticket == null ? "" : ticket));
        record(s, number, phone.optString("piCode"), r.optString("custNoHp"), -dp, now(NOW));
        return ok("Pengajuan cicilan " + phone.optString("piName") + " berhasil");
    }

    // ---- credit limit ----

    static final long LIMIT = 5000000;

    static StubServer.Reply limit(StubServer s) throws Exception {
        long used = ((Number) s.state.getOrDefault("money_limit_used", 0L)).longValue();
        return ok(new JSONObject().put("sisa_plafon", String.valueOf(LIMIT - used)).put("plafon", String.valueOf(LIMIT)));
    }

    static synchronized StubServer.Reply lendingDisburse(StubServer s, JSONObject r) throws Exception {
        JSONObject a = AccountApi.byCustNo(s, r.optString("custno"));
        if (a == null) {
            return err("Akun tidak ditemukan");
        }
        if (!r.optString("custpin").equals(a.optString("cust_pin"))) {
            return err("PIN salah");
        }
        long nominal = TagihanApi.amount(r.optString("nominal"));
        long used = ((Number) s.state.getOrDefault("money_limit_used", 0L)).longValue();
        if (nominal <= 0 || used + nominal > LIMIT) {
            return err("Nominal melebihi sisa limit");
        }
        s.state.put("money_limit_used", used + nominal);
        s.state.put("balance", balance(s) + nominal);
        record(s, "LND" + now(NOW), "LENDING", r.optString("custnohp"), nominal, now(NOW));
        return ok(new JSONObject().put("nominal", String.valueOf(nominal)).put("sisa_plafon", String.valueOf(LIMIT - used - nominal)));
    }

    // ---- masBro loan payout ----

    @SuppressWarnings("unchecked")
    static synchronized StubServer.Reply masbroDisburse(StubServer s, StubServer.Call call) throws Exception {
        Map<String, JSONObject> loans = (Map<String, JSONObject>) s.state.computeIfAbsent("masbro_loans", k -> new ConcurrentHashMap<>());
        String rest = call.path.substring("/api/v2/b2b/masbro/loan/transaction/".length());
        String key = rest.substring(0, rest.length() - "/disbursement".length());
        // loans are kept by their QR token; the payout names the loan by its masbroTransactionKey
        JSONObject loan = loans.remove(key);
        for (Iterator<Map.Entry<String, JSONObject>> it = loans.entrySet().iterator(); loan == null && it.hasNext(); ) {
            Map.Entry<String, JSONObject> e = it.next();
            if (key.equals(e.getValue().optString("masbroTransactionKey"))) {
                loan = e.getValue();
                it.remove();
            }
        }
        String timestamp = now(NOW);
        if (loan == null) {
            return TagihanApi.err("404", "Transaksi tidak ditemukan", timestamp);
        }
        JSONObject request = new JSONObject(call.body.isEmpty() ? "{}" : call.body);
        long amount = TagihanApi.amount(loan.optString("amount"));
        long balance = balance(s) - amount;
        if (balance < 0) {
            return TagihanApi.err("203", "SALDO ANDA TIDAK CUKUP", timestamp);
        }
        s.state.put("balance", balance);
        JSONObject done = new JSONObject(loan.toString()).put("transactionStatus", "DISBURSED").put("transactionTimestamp", timestamp).put("status", "SUKSES");
        s.state.put("masbro_paid_" + request.optString("traceKey"), done);
        // the borrower's number and name; Mutasi opens a "tagihan" row's detail with them
        record(s, key, "MASBRO", loan.optString("customerPhoneNumber"), -amount, timestamp).put("balance", String.valueOf(balance))
                .put("accname", loan.optString("customerFullname")).put("tipe_product", "tagihan");
        return StubServer.Reply.json(new JSONObject().put("status", "OK").put("timestamp", timestamp).put("message", new JSONArray().put(done)).toString());
    }

    // ---- helpers ----

    /** The request's fields: form/query fields, then a JSON body's. */
    static JSONObject req(StubServer.Call call) throws Exception {
        JSONObject r = new JSONObject();
        for (Map.Entry<String, String> e : call.params.entrySet()) {
            r.put(e.getKey(), e.getValue());
        }
        String body = call.body == null ? "" : call.body.trim();
        if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String k = keys.next();
                r.put(k, json.get(k));
            }
        }
        return r;
    }

    static String first(JSONObject r, String... names) {
        for (String n : names) {
            if (!r.optString(n).isEmpty()) {
                return r.optString(n);
            }
        }
        return "";
    }

    static long balance(StubServer s) {
        return ((Number) s.state.get("balance")).longValue();
    }

    /** The balance a merchant starts with, the data's merchants and a newly registered one alike. */
    static final long OPENING = 1000000;

    /**
     * Each merchant keeps its own balance: "balance" is the one of the merchant whose app called last ("balance_of", the
     * customer number its request carries as custNo, custno, cust_no or, in XML, custno/custnopengirim), "balances" the
     * others' by customer number. The first caller keeps the balance the stand-in started with; a merchant not seen
     * before has OPENING. HistoryApi's "points" go the same way ("points_by" the others'; one not seen before has 0 of each type).
     */
    static synchronized void caller(StubServer s, StubServer.Call call) {
        String who;
        try {
            who = first(req(call), "custNo", "custno", "cust_no");
        } catch (Exception notJson) {
            who = "";
        }
        if (who.isEmpty()) {
            who = TagihanApi.tag(call.body, "custno").isEmpty() ? TagihanApi.tag(call.body, "custnopengirim") : TagihanApi.tag(call.body, "custno");
        }
        Object was = s.state.get("balance_of");
        if (who.isEmpty() || "null".equals(who) || who.equals(was)) {
            return;
        }
        Map<String, Long> others = state(s, "balances");
        Map<String, Map<String, Long>> othersPoints = state(s, "points_by");
        if (was != null) {
            others.put((String) was, balance(s));
            othersPoints.put((String) was, HistoryApi.points(s));
        }
        Long mine = others.remove(who);
        Map<String, Long> myPoints = othersPoints.remove(who);
        if (myPoints == null) {
            myPoints = new LinkedHashMap<>(HistoryApi.points(s));
            myPoints.replaceAll((type, points) -> 0L);
        }
        if (mine != null || was != null) {
            s.state.put("balance", mine != null ? mine : OPENING);
            s.state.put("points", myPoints);
        }
        s.state.put("balance_of", who);
    }

    /** A merchant's balance (by customer number), as its app reads it. */
    public static synchronized long balanceOf(StubServer s, String custNo) {
        Object was = s.state.get("balance_of");
        return was == null || was.equals(custNo) ? balance(s) : MoneyApi.<Long>state(s, "balances").getOrDefault(custNo, OPENING);
    }

    /** Adds amount (negative: takes it) to a merchant's balance, the caller's or another's. */
    static synchronized void credit(StubServer s, String custNo, long amount) {
        Object was = s.state.get("balance_of");
        if (was == null || was.equals(custNo)) {
            s.state.put("balance", balance(s) + amount);
        } else {
            MoneyApi.<Long>state(s, "balances").put(custNo, balanceOf(s, custNo) + amount);
        }
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(StubServer s, String key) {
        return (List<Object>) s.state.computeIfAbsent(key, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")

    static <T> Map<String, T> state(StubServer s, String key) {
        return (Map<String, T>) s.state.computeIfAbsent(key, k -> new ConcurrentHashMap<String, Object>());
    }

    /** Appends one row to "transactions" and gives it; amount is negative for money that left the balance, owner the caller's. */
    @SuppressWarnings("unchecked")
    static JSONObject record(StubServer s, String trace, String product, String account, long amount, String time) {
        List<JSONObject> transactions = (List<JSONObject>) s.state.computeIfAbsent("transactions", k -> new ArrayList<JSONObject>());
        JSONObject row = new JSONObject();
        try {
            transactions.add(row.put("tracecode", trace).put("productcode", product).put("accnumber", account)
                    .put("nominal", Math.abs(amount)).put("debit", amount < 0).put("status", "SUKSES").put("transactiontime", time)
                    .put("owner", s.state.get("balance_of")));
        } catch (Exception ignored) {
            // JSONObject.put only throws for non-finite numbers
        }
        return row;
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    static StubServer.Reply ok(Object message) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("status", "OK").put("message", message).toString());
    }

    static StubServer.Reply err(String message) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("status", "ERR").put("message", message).toString());
    }
}
