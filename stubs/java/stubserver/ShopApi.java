package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The wholesale shop's endpoints (app.solrilin.api.ApiClient posts every one of them as a form
 * to <host>/grosirpintar<view_id>; the order with a selfie goes as multipart to
 * /grosirpintar/post/order/form). Replies are {"code":1|0,"view":<view_id>,"message",...,"result"}.
 *
 * State (s.state): "shop.wholesalers" and "shop.products" (the catalogue, by wholesaler id; tests
 * may change them), "shop.min_version" and "shop.unverified" (the gates below, from the data file),
 * "shop.access" (retail|wholesaler pairs let in by an access code),
 * "shop.members" (membership numbers), "shop.favourites", "shop.orders" (orders placed, newest
 * first; "my orders", delivery and admin read them), and "balance", that of the merchant whose app called last (MoneyApi.caller). The member is the retail's
 * account (AccountApi's "accounts"); a wholesaler's credit line to it is LendingApi's "lending_grosir" entry with
 * that "wholesaler_id": its plafon less what is drawn is the credit limit, and a credit order is drawn on its open loan.
 */
public final class ShopApi {
    private static final String BASE = "/grosirpintar";
    /** Pictures are named on the stand-in's host; it has none, so they load as errors (placeholders). */
    private static final String IMG = "https://api.example/grosirpintar/img/";

    private ShopApi() {
    }

    public static void register(StubServer s) {
        s.state.put("shop.wholesalers", seedWholesalers());
        s.state.put("shop.products", seedProducts());
        s.state.put("shop.access", ConcurrentHashMap.newKeySet());
        s.state.put("shop.members", new ConcurrentHashMap<String, String>());
        s.state.put("shop.favourites", ConcurrentHashMap.newKeySet());
        s.state.put("shop.orders", new ArrayList<JSONObject>());
        s.state.putIfAbsent("balance", 1000000L);

        // wholesalers and access
        on(s, "/show/main_view", call -> {
            JSONObject reply = ok(call, wholesalersFor(s, call.param("retail_id", "")));
            reply.put("type_page", 1);
            return reply;
        });
        on(s, "/show/wholesaler", call -> ok(call, wholesalersFor(s, call.param("retail_id", ""))));
        // the wholesalers a salesman picks for the attendance (DaftarSolrilin), on the gateway's host
        s.on("/show/list_wholesaler", call -> {
            JSONArray list = new JSONArray();
            for (JSONObject w : wholesalers(s)) {
                list.put(new JSONObject().put("wholesaler_id", w.optString("id")).put("wholesaler_name", w.optString("name"))
                        .put("address", w.optString("address")));
            }
            return StubServer.Reply.json(ok(call, new JSONObject().put("list_wholesaler", list)).toString());
        });
        on(s, "/auth/retail", call -> {
            JSONObject wholesaler = wholesaler(s, call.param("wholesaler_id", ""));
            if (wholesaler == null) {
                return error(call, "Grosir tidak ditemukan");
            }
            String retail = call.param("retail_id", "");
            JSONObject result = new JSONObject();
            result.put("is_authenticate", !wholesaler.optBoolean("need_access_code") || access(s).contains(retail + "|" + wholesaler.optString("id")));
            result.put("member", member(s, retail, wholesaler.optString("id")));
            return ok(call, result);
        });
        on(s, "/access/retail", call -> {
            String code = call.param("access_code", "");
            String retail = call.param("retail_id", "");
            for (JSONObject w : wholesalers(s)) {
                if (w.optString("access_code").equalsIgnoreCase(code.trim()) && !code.trim().isEmpty()) {
                    access(s).add(retail + "|" + w.optString("id"));
                    JSONObject result = new JSONObject();
                    result.put("wholesaler_id", w.optString("id"));
                    result.put("member", member(s, retail, w.optString("id")));
                    return ok(call, result);
                }
            }
            return error(call, "Kode akses tidak valid");
        });
        on(s, "/post/membership", call -> {
            String number = call.param("membership", "0");
            String key = call.param("retail_id", "") + "|" + call.param("wholesaler_id", "");
            if ("0".equals(number)) {
                members(s).remove(key);
            } else {
                members(s).put(key, number);
            }
            return ok(call, new JSONObject().put("member_number", number));
        });

        // home, products, bundles, search
        on(s, "/show/home", call -> {
            String wid = call.param("wholesaler_id", "");
            if (wholesaler(s, wid) == null) {
                return error(call, "Grosir tidak ditemukan");
            }
            JSONArray products = products(s, wid, call.param("retail_id", ""));
            JSONArray result = new JSONArray();
            result.put(new JSONObject().put("type_view", 0));
            JSONArray banners = new JSONArray();
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                banners.put(new JSONObject().put("img_url", p.optString("img_big")).put("description", p.optString("name")).put("product", p));
            }
            result.put(new JSONObject().put("type_view", 1).put("banner", banners));
            JSONArray flash = new JSONArray();
            for (int i = 0; i < products.length(); i++) {
                if (!products.getJSONObject(i).isNull("flashsale_id")) {
                    flash.put(products.getJSONObject(i));
                }
            }
            if (flash.length() > 0) {
                // the server's time now, and the flash sale's end at the close of today
                JSONObject schedule = new JSONObject().put("now_date", MoneyApi.now("dd-MM-yyyy")).put("now_time", MoneyApi.now("HH:mm:ss"))
                        .put("end_date", MoneyApi.now("dd-MM-yyyy")).put("end_time", "23:59:59");
                result.put(new JSONObject().put("type_view", 2).put("title", "Flash Sale").put("schedule", schedule).put("products", flash));
            }
            result.put(new JSONObject().put("type_view", 4).put("categories", categories(products)));
            result.put(new JSONObject().put("type_view", 5).put("title", "Produk Pilihan").put("products", products).put("additional_view", new JSONArray()));
            JSONObject reply = ok(call, result);
            reply.put("advertisement", new JSONObject().put("show", false).put("data", new JSONArray()));
            return reply;
        });
        on(s, "/show/products", call -> ok(call, productPage(s, call)));
        on(s, "/search/products_2", call -> ok(call, productPage(s, call)));
        on(s, "/show/suggestions", call -> {
            String text = call.param("search", "").toLowerCase();
            JSONArray found = new JSONArray();
            JSONArray products = products(s, call.param("wholesaler_id", ""), call.param("retail_id", ""));
            for (int i = 0; i < products.length(); i++) {
                if (!text.isEmpty() && products.getJSONObject(i).optString("name").toLowerCase().contains(text)) {
                    found.put(products.getJSONObject(i).optString("name"));
                }
            }
            return ok(call, found);
        });
        on(s, "/post/favourite", call -> {
            String key = call.param("retail_id", "") + "|" + call.param("pcode", "");
            boolean favourite = "1".equals(call.param("is_favourite")) || "true".equals(call.param("is_favourite"));
            if (favourite) {
                favourites(s).add(key);
            } else {
                favourites(s).remove(key);
            }
            return ok(call, new JSONObject().put("is_favourite", favourite));
        });
        on(s, "/show/bundles", call -> {
            JSONArray bundles = new JSONArray();
            JSONArray products = products(s, call.param("wholesaler_id", ""), call.param("retail_id", ""));
            if (products.length() > 0) {
                JSONObject p = products.getJSONObject(0);
                long amount = Long.parseLong(p.getJSONArray("price_level").getJSONObject(0).getString("discount")) * 10;
                JSONArray content = new JSONArray().put(new JSONObject().put("pcode_name", p.optString("name"))
                        .put("imgtiny_url", p.optString("img_tiny")).put("price", p.getJSONArray("price_level").getJSONObject(0).getString("discount"))
                        .put("qty_minimum", "10").put("uom", "pcs").put("product_id", p.optString("product_id")));
                bundles.put(new JSONObject().put("id_bundle", "B-" + p.optString("product_id")).put("bundle_name", "Paket " + p.optString("name"))
                        .put("amount", String.valueOf(amount)).put("imgtiny_url", p.optString("img_tiny")).put("imgbig_url", p.optString("img_big"))
                        .put("is_limited", false).put("products", content));
            }
            return ok(call, new JSONObject().put("bundles", bundles).put("isMore", false));
        });
        on(s, "/get/bundles", call -> {
            JSONArray result = new JSONArray();
            JSONArray products = products(s, call.param("wholesaler_id", ""), call.param("retail_id", ""));
            for (int i = 0; i < products.length(); i++) {
                if (("B-" + products.getJSONObject(i).optString("product_id")).equals(call.param("id_bundle"))) {
                    JSONObject p = new JSONObject(products.getJSONObject(i).toString());
                    p.put("quantity", 10);
                    p.put("unitID", p.getJSONArray("unit_level").getJSONObject(0).getString("id"));
                    result.put(p);
                }
            }
            return ok(call, new JSONObject().put("products", result));
        });
        on(s, "/show/cart_deep_link", call -> {
            String wid = wholesalers(s).get(0).optString("id");
            JSONObject result = new JSONObject();
            result.put("auth", new JSONObject().put("member", member(s, call.param("retail_id", ""), wid)));
            result.put("products", new JSONArray());
            return ok(call, result);
        });

        // checkout
        on(s, "/show/confirmation", call -> ok(call, confirmation(s, call, false)));
        on(s, "/show/confirmation/kredit", call -> ok(call, confirmation(s, call, true)));
        on(s, "/show/voucher", call -> ok(call, new JSONArray()));
        on(s, "/post/voucher", call -> error(call, "Voucher tidak ditemukan"));
        on(s, "/post/exchange_voucher", call -> error(call, "Voucher tidak ditemukan"));
        on(s, "/get/loyalty_value", call -> ok(call, new JSONObject().put("used", 0)));
        on(s, "/get/loyalty_ws_value", call -> ok(call, new JSONObject().put("used", 0)));
        StubServer.Route placeOrder = call -> placeOrder(s, call);
        route(s, "/post/order", placeOrder);
        route(s, "/post/order/form", placeOrder);

        // my orders
        on(s, "/show/order", call -> {
            String retail = call.param("retail_id", "");
            String wid = call.param("wholesaler_id", "");
            JSONArray result = new JSONArray();
            for (JSONObject order : orders(s)) {
                if (order.optString("retail_id").equals(retail) && (wid.isEmpty() || order.optString("wholesaler_id").equals(wid))) {
                    result.put(order);
                }
            }
            JSONObject reply = ok(call, result);
            reply.put("pagination", new JSONObject().put("isMore", false));
            reply.put("member", member(s, retail, wid.isEmpty() ? wholesalers(s).get(0).optString("id") : wid));
            return reply;
        });
        on(s, "/service/accept_order", call -> orderStatus(s, call, 1, "Pesanan dalam antrian."));
        on(s, "/service/reject_order", call -> orderStatus(s, call, 2, "Pesanan dibatalkan."));
        Answer rate = call -> {
            String code = call.param("transaction_code", call.param("order_no", ""));
            for (JSONObject order : orders(s)) {
                if (code.endsWith("_" + order.optString("id")) || code.equals(order.optString("id"))) {
                    order.put("is_rated", true);
                    order.put("rating", call.param("star", ""));
                    return ok(call, new JSONObject().put("order_no", order.optString("id")));
                }
            }
            return error(call, "Pesanan tidak ditemukan");
        };
        on(s, "/post/rating", rate);
        on(s, "/post/fragment_rating", rate);

        // courier run
        on(s, "/show/assignment", call -> {
            String doc = "DLV-" + call.param("retail_id", "");
            JSONArray assignment = new JSONArray();
            JSONObject data = new JSONObject().put("doc_delivery", doc).put("driver_code", call.param("retail_id", ""))
                    .put("driver_name", "Kurir " + call.param("retail_id", "")).put("wholesaler_id", wholesalers(s).get(0).optString("id"))
                    .put("wholesaler_name", wholesalers(s).get(0).optString("name")).put("address", wholesalers(s).get(0).optString("address"))
                    .put("time_delivery", "08:00").put("c_order", String.valueOf(courierOrders(s).length()))
                    .put("status", runStatus(s));
            assignment.put(data);
            return ok(call, new JSONObject().put("assignment", assignment).put("data", data));
        });
        on(s, "/show/order_assignment", call -> ok(call, assignmentOrders(s, call)));
        on(s, "/print/product_delivery", call -> {
            // what the wholesaler processed of the queued orders the courier takes (set_order), to load
            JSONArray products = new JSONArray();
            JSONArray orders = ordersWithStatus(s, 1, 1);
            String taken = call.param("set_order", "");
            for (int i = 0; i < orders.length(); i++) {
                if (!taken.contains("\"" + orders.getJSONObject(i).optString("id") + "\"")) {
                    continue;
                }
                JSONArray items = orders.getJSONObject(i).getJSONArray("product");
                for (int j = 0; j < items.length(); j++) {
                    products.put(new JSONObject().put("freebies_id", JSONObject.NULL).put("pcode_name", items.getJSONObject(j).optString("name"))
                            .put("imgtiny_url", items.getJSONObject(j).optString("imgtiny_url"))
                            .put("qty_real_a_processed", "0").put("uom_a", items.getJSONObject(j).optString("uom_b"))
                            .put("qty_real_b_processed", items.getJSONObject(j).optString("quantity_processed")).put("uom_b", items.getJSONObject(j).optString("uom_b"))
                            .put("price", items.getJSONObject(j).optString("amount_processed")));
                }
            }
            JSONObject data = new JSONObject().put("doc_delivery", call.param("doc_delivery", "")).put("driver_code", call.param("driver_code", ""))
                    .put("driver_name", call.param("driver_name", "")).put("wholesaler_id", call.param("wholesaler_id", ""))
                    .put("set_order", taken);
            JSONObject result = new JSONObject().put("products_change", products).put("data", data);
            return ok(call, result);
        });
        on(s, "/show/start_assignment", call -> {
            JSONArray orders = ordersWithStatus(s, 1, 1);
            for (int i = 0; i < orders.length(); i++) {
                setStatus(orders.getJSONObject(i), 3, "Pesanan dalam pengiriman.");
            }
            s.state.put("shop.run", 2);
            return ok(call, new JSONObject().put("message", "Pengiriman dimulai"));
        });
        // ends the run: result.code 0 lists the orders still out (each with comment_data to say why it was not
        // delivered, and result.data for the confirmation); with ignore_checking 1 those go back to the queue with
        // their notes, and result.code 1 tells the run is over
        on(s, "/show/stop_assignment", call -> {
            JSONArray out = ordersWithStatus(s, 3, 3);
            JSONObject data = new JSONObject().put("driver_code", call.param("driver_code", "")).put("doc_delivery", call.param("doc_delivery", ""))
                    .put("wholesaler_id", call.param("wholesaler_id", ""));
            if (!"1".equals(call.param("ignore_checking")) && out.length() > 0) {
                JSONArray orders = new JSONArray();
                for (int i = 0; i < out.length(); i++) {
                    orders.put(new JSONObject().put("order_no", out.getJSONObject(i).optString("id"))
                            .put("c_items", String.valueOf(out.getJSONObject(i).getJSONArray("product").length()))
                            .put("wholesaler_id", out.getJSONObject(i).optString("wholesaler_id")).put("notes", "").put("other_notes", "")
                            .put("comment_data", new JSONArray().put(new JSONObject().put("text", "Toko tutup").put("is_selected", false))
                                    .put(new JSONObject().put("text", "Pesanan ditolak").put("is_selected", false))));
                }
                return ok(call, new JSONObject().put("code", 0).put("orders", orders).put("data", data));
            }
            JSONArray notes = new JSONArray(call.param("set_order", "[]"));
            for (int i = 0; i < notes.length(); i++) {
                JSONObject order = order(s, notes.getJSONObject(i).optString("order_no"));
                if (order != null && order.optInt("status_id") == 3 && notes.getJSONObject(i).optString("notes").trim().isEmpty()) {
                    return error(call, "Pilih alasan pesanan " + order.optString("id") + " tidak terkirim");
                }
            }
            for (int i = 0; i < notes.length(); i++) {
                JSONObject order = order(s, notes.getJSONObject(i).optString("order_no"));
                if (order != null && order.optInt("status_id") == 3) {
                    setStatus(order, 1, "Pesanan tidak terkirim: " + notes.getJSONObject(i).optString("notes"));
                }
            }
            s.state.put("shop.run", 1);
            return ok(call, new JSONObject().put("code", 1).put("message", "Pengiriman selesai").put("data", data));
        });

        // wholesaler admin
        on(s, "/admin/show/main_view", call -> {
            JSONArray result = new JSONArray();
            for (JSONObject w : wholesalers(s)) {
                result.put(new JSONObject().put("wholesaler_id", w.optString("id")).put("wholesaler_name", w.optString("name"))
                        .put("address", w.optString("address")).put("image", w.optString("img_url")));
            }
            JSONObject reply = ok(call, result);
            reply.put("type_page", 1);
            return reply;
        });
        on(s, "/admin/show/home", call -> {
            JSONArray menu = new JSONArray();
            // HomeMenuAdapter shows the label only, so the count is in it
            int pending = ordersWithStatus(s, 0, 0).length();
            int processed = ordersWithStatus(s, 1, 1).length();
            menu.put(new JSONObject().put("key", "pending").put("type", 1).put("label", "Pesanan Baru (" + pending + ")").put("total", pending));
            menu.put(new JSONObject().put("key", "process").put("label", "Diproses (" + processed + ")").put("total", processed));
            return ok(call, menu);
        });
        on(s, "/admin/show/order", call -> {
            JSONArray pending = ordersWithStatus(s, 0, 0);
            JSONArray orders = new JSONArray();
            for (int i = 0; i < pending.length(); i++) {
                JSONObject o = pending.getJSONObject(i);
                if (o.optString("wholesaler_id").equals(call.param("wholesaler_id", o.optString("wholesaler_id")))) {
                    orders.put(new JSONObject().put("order_no", o.optString("id")).put("retail_id", o.optString("retail_id"))
                            .put("retail_name", o.optString("retail_name")).put("wholesaler_id", o.optString("wholesaler_id"))
                            .put("address", o.optString("address")).put("amount", o.optString("total_amount"))
                            .put("total_items", o.optString("total_items")).put("inv_ref", o.optString("invoice")).put("note", o.optString("note")));
                }
            }
            return ok(call, new JSONObject().put("orders", orders));
        });
        on(s, "/show/process", call -> {
            JSONObject order = order(s, call.param("order_no", ""));
            if (order == null) {
                return error(call, "Pesanan tidak ditemukan");
            }
            JSONArray data = new JSONArray();
            JSONArray items = order.getJSONArray("product");
            for (int i = 0; i < items.length(); i++) {
                JSONObject p = items.getJSONObject(i);
                // the ordered pieces (uom_b) as whole packs of the catalogue's larger unit (uom_a) and the pieces left
                JSONObject c = catalogueProduct(s, order.optString("wholesaler_id"), p.optString("product_id"));
                int convert = c == null ? 1 : Math.max(1, c.optInt("convert"));
                String big = c == null ? p.optString("uom_b") : c.getJSONArray("unit_level").getJSONObject(c.getJSONArray("unit_level").length() - 1).optString("text");
                int quantity = p.optInt("quantity");
                // what the wholesaler processed (the ordered amount where nothing was processed)
                int processed = p.optInt("quantity_processed", quantity);
                data.put(new JSONObject().put("product_id", p.optString("product_id")).put("pcode_name", p.optString("name"))
                        .put("image", p.optString("imgtiny_url")).put("uom_a", big).put("uom_b", p.optString("uom_b"))
                        .put("qty_real_a", String.valueOf(quantity / convert)).put("qty_real_b", String.valueOf(quantity % convert))
                        .put("qty_real_a_processed", String.valueOf(processed / convert)).put("qty_real_b_processed", String.valueOf(processed % convert))
                        .put("is_checked", false));
            }
            JSONObject information = new JSONObject().put("wholesaler_id", order.optString("wholesaler_id")).put("order_no", order.optString("id"))
                    .put("retail_id", order.optString("retail_id")).put("retail_name", order.optString("retail_name"))
                    .put("wholesaler_name", order.optString("name")).put("address", order.optString("address")).put("image", IMG + order.optString("wholesaler_id") + ".png");
            return ok(call, new JSONObject().put("information", information).put("data", data));
        });
        on(s, "/update/process", call -> {
            JSONObject order = order(s, call.param("order_no", ""));
            if (order == null) {
                return error(call, "Pesanan tidak ditemukan");
            }
            JSONArray processed = new JSONArray(call.param("processed_products", "[]"));
            boolean changed = false;
            for (int i = 0; i < processed.length(); i++) {
                JSONObject p = processed.getJSONObject(i);
                if (!p.optString("qty_real_b").equals(p.optString("qty_real_b_processed"))
                        || !p.optString("qty_real_a").equals(p.optString("qty_real_a_processed"))) {
                    changed = true;
                }
                JSONArray items = order.getJSONArray("product");
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    if (item.optString("product_id").equals(p.optString("product_id"))) {
                        JSONObject c = catalogueProduct(s, order.optString("wholesaler_id"), item.optString("product_id"));
                        int processedQuantity = p.optInt("qty_real_a_processed") * (c == null ? 1 : Math.max(1, c.optInt("convert")))
                                + p.optInt("qty_real_b_processed");
                        long unit = item.optInt("quantity") == 0 ? 0 : item.optLong("amount") / item.optInt("quantity");
                        item.put("quantity_processed", String.valueOf(processedQuantity)).put("amount_processed", String.valueOf(unit * processedQuantity));
                    }
                }
            }
            if (order.optInt("status_id") == 3) {
                // the courier's scan at the store: the order is handed over
                setStatus(order, 4, "Pesanan telah diterima.");
            } else if (changed) {
                setStatus(order, -1, "Menunggu persetujuan toko.");
            } else {
                setStatus(order, 1, "Pesanan dalam antrian.");
            }
            return ok(call, new JSONObject().put("additional_message", "Pesanan " + order.optString("id") + " berhasil diproses"));
        });
    }

    // ---- replies ----

    private interface Answer {
        JSONObject answer(StubServer.Call call) throws Exception;
    }

    private static void route(StubServer s, String path, StubServer.Route route) {
        s.on(BASE + path, route);
    }

    private static void on(StubServer s, String path, Answer answer) {
        s.on(BASE + path, call -> {
            JSONObject refused = gate(s, call);
            return StubServer.Reply.json((refused != null ? refused : answer.answer(call)).toString());
        });
    }

    /**
     * The server's own gates: an app older than "shop.min_version" is sent to update (fail_id 1),
     * a retail id in "shop.unverified" to complete its account (fail_id 2).
     */
    @SuppressWarnings("unchecked")
    private static JSONObject gate(StubServer s, StubServer.Call call) throws JSONException {
        Object min = s.state.get("shop.min_version");
        if (min != null && Double.parseDouble(call.param("version", "0")) < Double.parseDouble(min.toString())) {
            JSONObject reply = error(call, "Versi aplikasi anda sudah tidak didukung, silahkan perbarui aplikasi.");
            return reply.put("result", new JSONObject().put("fail_id", 1).put("message", "PERBARUI APLIKASI"));
        }
        Object unverified = s.state.get("shop.unverified");
        if (unverified instanceof java.util.Collection && ((java.util.Collection<String>) unverified).contains(call.param("retail_id", ""))) {
            JSONObject reply = error(call, "Akun anda belum terverifikasi.");
            return reply.put("result", new JSONObject().put("fail_id", 2).put("message", "LENGKAPI DATA AKUN"));
        }
        return null;
    }

    private static JSONObject ok(StubServer.Call call, Object result) throws JSONException {
        return new JSONObject().put("code", 1).put("view", call.param("view_id", "")).put("message", "OK").put("result", result);
    }

    private static JSONObject error(StubServer.Call call, String message) throws JSONException {
        return new JSONObject().put("code", 0).put("view", call.param("view_id", "")).put("message", message);
    }

    // ---- state ----

    @SuppressWarnings("unchecked")
    static List<JSONObject> wholesalers(StubServer s) {
        return (List<JSONObject>) s.state.get("shop.wholesalers");
    }

    @SuppressWarnings("unchecked")
    static Map<String, JSONArray> catalogue(StubServer s) {
        return (Map<String, JSONArray>) s.state.get("shop.products");
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> orders(StubServer s) {
        return (List<JSONObject>) s.state.get("shop.orders");
    }

    @SuppressWarnings("unchecked")
    private static Set<String> access(StubServer s) {
        return (Set<String>) s.state.get("shop.access");
    }

    @SuppressWarnings("unchecked")
    private static Set<String> favourites(StubServer s) {
        return (Set<String>) s.state.get("shop.favourites");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> members(StubServer s) {
        return (Map<String, String>) s.state.get("shop.members");
    }

    private static List<JSONObject> seedWholesalers() {
        List<JSONObject> list = new ArrayList<>();
        try {
            list.add(new JSONObject().put("id", "W1").put("name", "Grosir Sumber Rejeki").put("address", "Jl. Pasar Baru 1")
                    .put("phone", "081200000001").put("distance", "1.2 km").put("img_url", IMG + "W1.png").put("status", true)
                    .put("need_access_code", true).put("access_code", "REJEKI1"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static Map<String, JSONArray> seedProducts() {
        Map<String, JSONArray> map = new ConcurrentHashMap<>();
        try {
            JSONArray products = new JSONArray();
            products.put(product("W1", "P1", "Beras Pulen 5kg", "C1", "Sembako", 4, "62000", "60000", "63000"));
            products.put(product("W1", "P2", "Minyak Goreng 1L", "C1", "Sembako", 12, "16000", "15500", "16500"));
            map.put("W1", products);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    /** A catalogue product in the shape the shop's adapters and PriceCalculator read. */
    static JSONObject product(String wid, String id, String name, String categoryId, String category, int convert,
                              String price, String discount, String creditPrice) throws JSONException {
        JSONArray units = new JSONArray().put(new JSONObject().put("id", id + "-U1").put("text", "pcs"))
                .put(new JSONObject().put("id", id + "-U2").put("text", "dus"));
        JSONArray prices = new JSONArray().put(new JSONObject().put("quantity", 1).put("price", price).put("discount", discount)
                .put("price_kredit", creditPrice).put("price_kredit_up", "0"));
        return new JSONObject().put("product_id", id).put("wholesaler_id", wid).put("name", name)
                .put("img_tiny", IMG + id + "-s.png").put("img_big", IMG + id + ".png").put("barcode", "899" + id).put("principal_id", "PR1")
                .put("category_id", categoryId).put("category_name", category).put("brand_id", "BR1")
                .put("convert", convert).put("calculation", 2).put("flashsale_id", JSONObject.NULL)
                .put("max_purchase", 0).put("stock", 100).put("all_stock", 100).put("is_favourite", false)
                .put("unit_level", units).put("price_level", prices);
    }

    private static JSONObject catalogueProduct(StubServer s, String wid, String productId) {
        JSONArray source = catalogue(s).get(wid);
        for (int i = 0; source != null && i < source.length(); i++) {
            if (source.optJSONObject(i).optString("product_id").equals(productId)) {
                return source.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject wholesaler(StubServer s, String id) {
        for (JSONObject w : wholesalers(s)) {
            if (w.optString("id").equals(id)) {
                return w;
            }
        }
        return null;
    }

    private static JSONArray wholesalersFor(StubServer s, String retail) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject w : wholesalers(s)) {
            JSONObject row = new JSONObject(w.toString());
            row.remove("access_code");
            String number = members(s).get(retail + "|" + w.optString("id"));
            row.put("member_number", number == null ? JSONObject.NULL : number);
            row.put("message", new JSONArray());
            result.put(row);
        }
        return result;
    }

    /** The retail's account (its store, phone and address) and what is left of the wholesaler's credit line to it. */
    private static JSONObject member(StubServer s, String retail, String wid) throws JSONException {
        Object balance = s.state.get("balance");
        JSONObject account = AccountApi.byCustNo(s, retail);
        JSONObject a = account == null ? new JSONObject() : account;
        String store = a.optString("cust_nama_toko");
        return new JSONObject().put("id", retail).put("wholesaler_id", wid).put("name", store.isEmpty() ? a.optString("cust_name") : store)
                .put("phone", a.optString("cust_no_hp")).put("balance", String.valueOf(balance)).put("image", IMG + retail + ".png")
                .put("address", a.optString("cust_address_toko")).put("credit_plafon", String.valueOf(creditLeft(s, retail, wid)))
                .put("due_date", "Jatuh tempo 14 hari")
                .put("nama_ibu", "Ibu").put("loyalty", new JSONObject().put("master", new JSONArray()).put("rule", new JSONArray())
                        .put("user_rule", new JSONArray()));
    }

    /** The retail's line in "lending_grosir" from the wholesaler (its "wholesaler_id"), or null. */
    private static JSONObject creditLine(StubServer s, String retail, String wid) {
        for (JSONObject w : MoneyApi.<JSONObject>state(s, "lending_grosir").values()) {
            if (w.optString("wholesaler_id").equals(wid)) {
                return LendingApi.customer(w, retail);
            }
        }
        return null;
    }

    /** The line's plafon less what its unpaid loans have drawn (0 without a line). */
    private static long creditLeft(StubServer s, String retail, String wid) {
        JSONObject line = creditLine(s, retail, wid);
        if (line == null) {
            return 0;
        }
        try {
            JSONObject master = LendingApi.master(new JSONObject(), retail, line);
            return Long.parseLong(master.getString("plafon")) - Long.parseLong(master.getString("total_cair"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws a credit order on the line's open loan (a new loan when every loan is paid). */
    private static void drawCredit(StubServer s, String retail, String wid, String orderNo, long amount) throws Exception {
        JSONObject line = creditLine(s, retail, wid);
        if (!line.has("loans")) {
            line.put("loans", new JSONArray());
        }
        JSONArray loans = line.getJSONArray("loans");
        JSONObject loan = loans.length() == 0 ? null : loans.getJSONObject(loans.length() - 1);
        if (loan == null || LendingApi.owed(loan) <= 0) {
            loan = new JSONObject().put("no_trans_lending", String.format(java.util.Locale.US, "GL-%04d", loans.length() + 1))
                    .put("tanggal_trans", MoneyApi.now("yyyy-MM-dd HH:mm:ss")).put("biaya_admin", "0").put("pinalti", "0")
                    .put("total_bayar", "0").put("pencairan", new JSONArray());
            loans.put(loan);
        }
        loan.getJSONArray("pencairan").put(new JSONObject().put("order_no", orderNo)
                .put("order_date", MoneyApi.now("yyyy-MM-dd")).put("amount", String.valueOf(amount)));
    }

    /** Sets a credit order's draw on its loan to amount (a split order, 31, at most what it drew); 0 releases it. */
    private static void redrawCredit(StubServer s, JSONObject order, long amount) throws JSONException {
        JSONObject line = creditLine(s, order.optString("retail_id"), order.optString("wholesaler_id"));
        JSONArray loans = line == null ? null : line.optJSONArray("loans");
        for (int i = 0; loans != null && i < loans.length(); i++) {
            JSONArray drawn = loans.getJSONObject(i).optJSONArray("pencairan");
            for (int j = 0; drawn != null && j < drawn.length(); j++) {
                JSONObject draw = drawn.getJSONObject(j);
                if (!draw.optString("order_no").equals(order.optString("id"))) {
                    continue;
                }
                if (amount == 0) {
                    drawn.remove(j);
                } else {
                    draw.put("amount", String.valueOf("31".equals(order.optString("payment_type")) ? Math.min(amount, draw.optLong("amount")) : amount));
                }
                return;
            }
        }
    }

    /** The next "ORD<n>" after every order number known here and on the wholesalers' loans. */
    private static String nextOrderNo(StubServer s) throws Exception {
        long last = 0;
        List<String> numbers = new ArrayList<>();
        for (JSONObject order : orders(s)) {
            numbers.add(order.optString("id"));
        }
        for (JSONObject w : MoneyApi.<JSONObject>state(s, "lending_grosir").values()) {
            JSONObject customers = w.optJSONObject("customers");
            for (java.util.Iterator<String> c = customers == null ? java.util.Collections.emptyIterator() : customers.keys(); c.hasNext(); ) {
                JSONArray loans = customers.getJSONObject(c.next()).optJSONArray("loans");
                for (int i = 0; loans != null && i < loans.length(); i++) {
                    JSONArray drawn = loans.getJSONObject(i).optJSONArray("pencairan");
                    for (int j = 0; drawn != null && j < drawn.length(); j++) {
                        numbers.add(drawn.getJSONObject(j).optString("order_no"));
                    }
                }
            }
        }
        for (String n : numbers) {
            if (n.matches("ORD\\d+")) {
                last = Math.max(last, Long.parseLong(n.substring(3)));
            }
        }
        return "ORD" + (last + 1);
    }

    private static JSONArray products(StubServer s, String wid, String retail) throws JSONException {
        JSONArray source = catalogue(s).get(wid);
        JSONArray result = new JSONArray();
        for (int i = 0; source != null && i < source.length(); i++) {
            JSONObject p = new JSONObject(source.getJSONObject(i).toString());
            p.put("is_favourite", favourites(s).contains(retail + "|" + p.optString("product_id")));
            result.put(p);
        }
        return result;
    }

    private static JSONArray categories(JSONArray products) throws JSONException {
        JSONArray result = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            if (!seen.contains(p.optString("category_id"))) {
                seen.add(p.optString("category_id"));
                result.put(new JSONObject().put("id", p.optString("category_id")).put("text", p.optString("category_name")).put("image", JSONObject.NULL));
            }
        }
        return result;
    }

    /** Products filtered the way /show/products and /search/products_2 are asked. */
    private static JSONObject productPage(StubServer s, StubServer.Call call) throws JSONException {
        JSONArray all = products(s, call.param("wholesaler_id", ""), call.param("retail_id", ""));
        String text = call.param("text", "").toLowerCase().trim();
        JSONArray catA = new JSONArray(call.param("cat_a", "[]"));
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if ("1".equals(call.param("is_favourite")) && !p.optBoolean("is_favourite")) {
                continue;
            }
            if (!text.isEmpty() && !p.optString("name").toLowerCase().contains(text)) {
                continue;
            }
            boolean inCategory = catA.length() == 0;
            for (int j = 0; j < catA.length(); j++) {
                if (catA.getJSONObject(j).optString("cat_a").equals(p.optString("category_id"))) {
                    inCategory = true;
                }
            }
            if (inCategory) {
                result.put(p);
            }
        }
        JSONObject page = new JSONObject().put("product", result).put("isMore", false).put("additional_view", new JSONArray());
        if ("1".equals(call.param("isCategoryNeeded"))) {
            page.put("category", categories(all));
        }
        return page;
    }

    /** Prices the products the cart sends (change_quantity in base units) from the catalogue. */
    private static JSONObject confirmation(StubServer s, StubServer.Call call, boolean credit) throws JSONException {
        String wid = call.param("wholesaler_id", "");
        String retail = call.param("retail_id", "");
        JSONArray catalogue = products(s, wid, retail);
        JSONArray priced = new JSONArray();
        if (call.param("id_bundle") != null) {
            for (int i = 0; i < catalogue.length(); i++) {
                if (("B-" + catalogue.getJSONObject(i).optString("product_id")).equals(call.param("id_bundle"))) {
                    JSONObject p = catalogue.getJSONObject(i);
                    p.put("quantity", 10).put("unitID", p.getJSONArray("unit_level").getJSONObject(0).getString("id"));
                    priced.put(p);
                }
            }
        } else {
            JSONArray wanted = new JSONArray(call.param("products", "[]"));
            for (int i = 0; i < wanted.length(); i++) {
                for (int j = 0; j < catalogue.length(); j++) {
                    JSONObject p = catalogue.getJSONObject(j);
                    if (p.optString("product_id").equals(wanted.getJSONObject(i).optString("product_id"))) {
                        // the cart payload counts base units; the credit screen sends the cart lines themselves
                        JSONObject line = wanted.getJSONObject(i);
                        p.put("quantity", line.has("change_quantity") ? line.optInt("change_quantity") : line.optInt("quantity"));
                        p.put("unitID", line.has("unitID") ? line.optString("unitID") : p.getJSONArray("unit_level").getJSONObject(0).getString("id"));
                        priced.put(p);
                    }
                }
            }
        }
        JSONObject member = member(s, retail, wid);
        JSONObject result = new JSONObject();
        result.put("products", priced);
        result.put("member", member);
        result.put("freebies", new JSONArray());
        result.put("delivery", new JSONObject().put("price", 0).put("delivery_discount", 0).put("show_action", false)
                .put("action", new JSONArray()).put("selected_action", new JSONObject().put("key", true)));
        result.put("voucher", new JSONObject().put("status", JSONObject.NULL));
        result.put("data_voucher", new JSONObject().put("status", JSONObject.NULL));
        result.put("total_price", 0);
        result.put("voucher_list", JSONObject.NULL);
        result.put("loyalty_ws", new JSONArray());
        result.put("additional", new JSONObject().put("id_bundle", call.param("id_bundle") == null ? JSONObject.NULL : call.param("id_bundle"))
                .put("is_display", false).put("isHalf", false).put("info", "").put("sales_phone", ""));
        result.put("payment", new JSONObject().put("payment_id", credit ? "3" : "1").put("payment_method", credit ? "Kredit" : "Tunai")
                .put("payments", new JSONArray().put(new JSONObject().put("key", "1").put("text", "Bayar Tunai"))
                        .put(new JSONObject().put("key", "2").put("text", "Potong Saldo"))
                        .put(new JSONObject().put("key", "3").put("text", "Kredit (Tempo)"))));
        result.put("message", JSONObject.NULL);
        result.put("advertisement", new JSONObject().put("is_show", false));
        result.put("need_selfie", "false");
        return result;
    }

    /** Stores the order as "my orders" lists it; payment 2 lowers the balance of the merchant whose app called last. */
    private static synchronized StubServer.Reply placeOrder(StubServer s, StubServer.Call call) throws Exception {
        String wid = call.param("wholesaler_id", "");
        String retail = call.param("retail_id", "");
        JSONArray catalogue = products(s, wid, retail);
        JSONArray sent = new JSONArray(call.param("products", "[]"));
        if (sent.length() == 0 && call.param("id_bundle") == null) {
            return StubServer.Reply.json(error(call, "Keranjang belanja kosong").toString());
        }
        JSONArray items = new JSONArray();
        JSONArray salesItems = new JSONArray();
        String payment = call.param("payment_type", "1");
        boolean credit = "3".equals(payment) || "31".equals(payment);
        long total = 0;
        int count = 0;
        for (int i = 0; i < sent.length(); i++) {
            for (int j = 0; j < catalogue.length(); j++) {
                JSONObject p = catalogue.getJSONObject(j);
                if (p.optString("product_id").equals(sent.getJSONObject(i).optString("product_id"))) {
                    int quantity = sent.getJSONObject(i).optInt("change_quantity");
                    // a credit order is charged the credit price that the app showed
                    JSONObject level = p.getJSONArray("price_level").getJSONObject(0);
                    long unit = Long.parseLong(credit && level.optLong("price_kredit") > 0 ? level.getString("price_kredit") : level.getString("discount"));
                    total += unit * quantity;
                    count += quantity;
                    items.put(new JSONObject().put("product_id", p.optString("product_id")).put("name", p.optString("name"))
                            .put("imgtiny_url", p.optString("img_tiny")).put("quantity", String.valueOf(quantity))
                            .put("quantity_processed", String.valueOf(quantity)).put("uom_b", "pcs")
                            .put("amount", String.valueOf(unit * quantity)).put("amount_processed", String.valueOf(unit * quantity)).put("note", ""));
                    salesItems.put(new JSONObject().put("name", p.optString("name")).put("qty", quantity).put("price", unit));
                }
            }
        }
        total += Long.parseLong(call.param("delivery", "0"));
        if ("2".equals(payment)) {
            long balance = ((Number) s.state.get("balance")).longValue();
            if (balance < total) {
                return StubServer.Reply.json(error(call, "Saldo tidak mencukupi").toString());
            }
            s.state.put("balance", balance - total);
        }
        // a credit order is drawn on the wholesaler's credit line, within what is left of it
        long creditLeft = creditLeft(s, retail, wid);
        if (credit && (creditLeft <= 0 || "3".equals(payment) && total > creditLeft)) {
            return StubServer.Reply.json(error(call, "Limit kredit tidak mencukupi").toString());
        }
        JSONObject w = wholesaler(s, wid);
        List<JSONObject> orders = orders(s);
        String id = nextOrderNo(s);
        JSONObject member = member(s, retail, wid);
        if (credit) {
            drawCredit(s, retail, wid, id, Math.min(total, creditLeft));
        }
        if ("2".equals(payment)) {
            balanceRow(s, id, retail, w, -total);
        }
        JSONObject order = new JSONObject().put("id", id).put("invoice", "").put("date", MoneyApi.now("dd-MM-yyyy HH:mm"))
                .put("wholesaler_id", wid).put("retail_id", retail).put("retail_name", member.optString("name"))
                .put("name", w == null ? "" : w.optString("name")).put("address", member.optString("address"))
                .put("payment_type", payment).put("payment_desc", "3".equals(payment) || "31".equals(payment) ? "Kredit" : "2".equals(payment) ? "Saldo" : "Tunai")
                .put("total_amount", String.valueOf(total)).put("total_amount_credit", "3".equals(payment) ? String.valueOf(total) : "0")
                .put("total_items", String.valueOf(count)).put("is_delivery", true).put("is_rated", false).put("isHalf", "")
                .put("member_number", JSONObject.NULL).put("note", call.param("note", "")).put("product", items)
                .put("latitude", call.param("latitude", "")).put("longitude", call.param("longitude", ""))
                .put("total_amount_products", String.valueOf(total)).put("value_amount_credit", "3".equals(payment) ? String.valueOf(total) : "0")
                .put("delivery", call.param("delivery", "0")).put("voucher", new JSONObject().put("price", 0).put("title", ""))
                .put("loyalty", new JSONArray()).put("info_jttmp", "-")
                .put("payment", new JSONArray().put(new JSONObject().put("amount_sales", String.valueOf(total))
                        .put("description", "3".equals(payment) ? "Kredit" : "2".equals(payment) ? "Saldo" : "Tunai").put("payment_method", payment)))
                .put("tracking", new JSONArray());
        setStatus(order, 0, "Menunggu diproses grosir.");
        synchronized (orders) {
            orders.add(0, order);
        }
        // the wholesaler's sales order of it, as DaftarOrder lists them
        HistoryApi.listOf(s, "sales_orders").add(new JSONObject().put("order_no", id)
                .put("order_date", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date()))
                .put("wholesaler_name", w == null ? "" : w.optString("name")).put("retail_id", retail).put("retail_name", member.optString("name"))
                .put("status_desc", "Menunggu diproses grosir.").put("items", salesItems));
        JSONObject result = new JSONObject().put("order_no", id)
                .put("message", "Pesanan " + id + " berhasil dibuat").put("message_image", IMG + "order.png").put("message_share", "Pesanan " + id);
        return StubServer.Reply.json(ok(call, result).toString());
    }

    /** The balance's row of a Potong Saldo order, or of its money given back, as Mutasi reads a shop order (022_DISPLAY_POINT,
     *  "BELANJA SOLRILIN ONLINE"): Informasi Toko "order / address / phone / wholesaler", and the balance after. */
    private static void balanceRow(StubServer s, String id, String retail, JSONObject w, long amount) throws JSONException {
        JSONObject shop = w == null ? new JSONObject() : w;
        MoneyApi.record(s, id, "022_DISPLAY_POINT", retail, amount, MoneyApi.now(MoneyApi.NOW)).put("balance", String.valueOf(s.state.get("balance")))
                .put("no_penerima", shop.optString("phone", "-")).put("cust_nama_penerima", shop.optString("name", "-"))
                .put("sn", id + " / " + shop.optString("address", "-") + " / " + shop.optString("phone", "-") + " / " + shop.optString("name", "-"));
    }

    private static JSONObject order(StubServer s, String id) {
        for (JSONObject order : orders(s)) {
            if (order.optString("id").equals(id)) {
                return order;
            }
        }
        return null;
    }

    private static synchronized JSONObject orderStatus(StubServer s, StubServer.Call call, int status, String text) throws JSONException {
        JSONObject order = order(s, call.param("order_no", ""));
        if (order == null || !order.optString("retail_id").equals(call.param("retail_id", ""))) {
            return error(call, "Pesanan tidak ditemukan");
        }
        if (order.optInt("status_id") != -1) {
            return error(call, "Pesanan tidak dapat diubah");
        }
        // a rejected Potong Saldo order (payment 2) gives its payment back and a rejected credit order its draw on the
        // line; an accepted order is charged what the wholesaler processed (a credit order is drawn at that total)
        String payment = order.optString("payment_type");
        boolean credit = "3".equals(payment) || "31".equals(payment);
        long balance = ((Number) s.state.get("balance")).longValue();
        if (status == 2 && "2".equals(payment)) {
            s.state.put("balance", balance + order.optLong("total_amount"));
            balanceRow(s, order.optString("id"), order.optString("retail_id"), wholesaler(s, order.optString("wholesaler_id")), order.optLong("total_amount"));
        } else if (status == 2 && credit) {
            redrawCredit(s, order, 0);
        } else if (status == 1) {
            long products = 0;
            int count = 0;
            JSONArray items = order.getJSONArray("product");
            for (int i = 0; i < items.length(); i++) {
                products += items.getJSONObject(i).optLong("amount_processed");
                count += items.getJSONObject(i).optInt("quantity_processed");
            }
            long total = products + order.optLong("delivery");
            if ("2".equals(payment)) {
                s.state.put("balance", balance + order.optLong("total_amount") - total);
                if (order.optLong("total_amount") > total) {
                    balanceRow(s, order.optString("id"), order.optString("retail_id"), wholesaler(s, order.optString("wholesaler_id")), order.optLong("total_amount") - total);
                }
            } else if (credit) {
                redrawCredit(s, order, total);
            }
            if ("3".equals(payment)) {
                order.put("total_amount_credit", String.valueOf(total)).put("value_amount_credit", String.valueOf(total));
            }
            order.put("total_amount", String.valueOf(total)).put("total_amount_products", String.valueOf(products))
                    .put("total_items", String.valueOf(count));
            order.getJSONArray("payment").getJSONObject(0).put("amount_sales", String.valueOf(total));
        }
        setStatus(order, status, text);
        return ok(call, new JSONObject().put("order_no", order.optString("id")).put("status_id", status));
    }

    private static void setStatus(JSONObject order, int status, String text) throws JSONException {
        order.put("status_id", status);
        order.put("status_text", text);
        JSONArray tracking = order.optJSONArray("tracking");
        if (tracking != null) {
            // TrackingAdapter shows date_time and text joined as they come: the line break between them is the data's
            tracking.put(new JSONObject().put("status_id", status).put("text", text).put("date_time", MoneyApi.now("dd-MM-yyyy HH:mm") + "\n"));
        }
    }

    private static JSONArray ordersWithStatus(StubServer s, int from, int to) {
        JSONArray result = new JSONArray();
        for (JSONObject order : orders(s)) {
            if (order.optInt("status_id") >= from && order.optInt("status_id") <= to) {
                result.put(order);
            }
        }
        return result;
    }

    /** The orders on the courier's document: queued (1) and out for delivery (3), not the cancelled (2). */
    private static JSONArray courierOrders(StubServer s) {
        JSONArray result = new JSONArray();
        for (JSONObject order : orders(s)) {
            if (order.optInt("status_id") == 1 || order.optInt("status_id") == 3) {
                result.put(order);
            }
        }
        return result;
    }

    private static int runStatus(StubServer s) {
        Object run = s.state.get("shop.run");
        return run == null ? 1 : (Integer) run;
    }

    /** The delivery document with its orders, as AssignOrderFragment reads it. */
    private static JSONObject assignmentOrders(StubServer s, StubServer.Call call) throws JSONException {
        JSONArray orders = new JSONArray();
        JSONArray queued = courierOrders(s);
        for (int i = 0; i < queued.length(); i++) {
            JSONObject o = queued.getJSONObject(i);
            orders.put(new JSONObject().put("order_no", o.optString("id")).put("retail_id", o.optString("retail_id"))
                    .put("retail_name", o.optString("retail_name")).put("wholesaler_id", o.optString("wholesaler_id"))
                    .put("address", o.optString("address")).put("amount", o.optString("total_amount"))
                    .put("total_items", o.optString("total_items")).put("inv_ref", o.optString("invoice")).put("note", o.optString("note"))
                    .put("latitude", o.optString("latitude")).put("longitude", o.optString("longitude")));
        }
        JSONObject data = new JSONObject().put("doc_delivery", call.param("doc_delivery", "DLV"))
                .put("driver_code", call.param("driver_code", call.param("retail_id", ""))).put("driver_name", call.param("driver_name", ""))
                .put("wholesaler_id", call.param("wholesaler_id", "")).put("status", runStatus(s));
        return new JSONObject().put("data", data).put("orders", orders);
    }
}
