/*
 * Drives the wholesale shop through PurchaseActivity and its tagged fragments against StubServer,
 * acting as retailer R100 with wholesaler W1 from the server's catalogue. setUp stores R100 as the
 * encrypted merchantId, saves an encrypted PIN in tabel_setting and registers the retail account.
 * tearDown settles outstanding requests so that they do not reach the next test. Screens are
 * reached by fragment tag through waitFor. The rowAt, row and rowWithText helpers bind rows
 * straight from each RecyclerView's adapter, and texts flattens a row's text for matching. Orders
 * can also be posted directly over HTTP by placeOrder; they are read back from the server's
 * shop.orders list, whose element 0 is taken as the order just placed.
 */
package lpi.solrilin_pintar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import app.dialog.ReferralCodeDialog;
import app.solrilin.api.ApiClient;
import app.solrilin.api.JsonFileStorage;
import app.util2.MerchantHelper;
import jd.DatabaseHelper;
import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.Waits;

/** The wholesale shop's jobs, driven from PurchaseActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
    /**
     * Path prefix of every wholesale endpoint that the assertions look up through server.callsTo.
     */
    private static final String GP = "/grosirpintar";
    private StubServer server;
    /**
     * The application context; preferences, the database and the cart files are all reached
     * through it.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // A phone creates the app's content providers at start; Robolectric only on first use.
        app.getContentResolver().acquireContentProviderClient("lpi.myboss.com.squareup.picasso").close();
        // merchantId is stored encrypted through MerchantHelper, the form in which it is read
        // back; R100 is the retailer whose cart, orders and balance the tests use.
        app.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit()
                .putString("merchantId", MerchantHelper.encryptString(app, "R100")).commit();
        // The PIN row in tabel_setting keeps 123456 encrypted in text1 under kode pin, and the
        // checkout tests type that same 123456.
        ContentValues pin = new ContentValues();
        pin.put("kode", "pin");
        pin.put("text1", MerchantHelper.encryptString(app, "123456"));
        new DatabaseHelper(app).getWritableDatabase().insert("tabel_setting", null, pin);
        // R100's account on the server, including its shop name, is what the wholesaler home lists
        // after login.
        stubserver.AccountApi.addAccount(server, "081200000100", "Budi", "budi123", "1234").put("cust_no", "R100").put("cust_nama_toko", "Toko Budi");
    }

    // ---- jobs ----

    /** A request still out when a test ends answers before the next test starts. */
    @After
    public void tearDown() {
        Waits.settle();
    }

    @Test
    public void picksAWholesalerSetsMembershipAndLogsInWithTheAccessCode() {
        app.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit().putString("merchantSessionTime", "2099-01-01 00:00:00").commit();
        PurchaseActivity activity = start(testsupport.HomeMenu.tap("Grosir", PurchaseActivity.class));
        Fragment list = waitFor(activity, "wholesaler");
        RecyclerView rows = list.getView().findViewById(R.id.wholesaler_recycler);
        // rowAt binds row 0 straight from the adapter, so this check passes even before the list
        // is laid out; the wait that follows covers the laid-out children.
        assertTrue(texts(rowAt(rows, 0)).contains("Grosir Sumber Rejeki"));
        Waits.until(() -> rows.getChildCount() > 0); // laid out on the phone's screen, beside the search bar

        // membership_container opens a quantity dialog whose input and next button post the
        // membership number.
        rowAt(rows, 0).findViewById(R.id.membership_container).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_quantity)).setText("7788");
        input.findViewById(R.id.input_next).performClick();
        Waits.until(() -> !server.callsTo(GP + "/post/membership").isEmpty());
        // The posted value may carry thousands separators, so commas are removed before comparing:
        // 7,788 compares as 7788.
        assertEquals("7788", server.callsTo(GP + "/post/membership").get(0).param("membership").replace(",", ""));

        rowAt(rows, 0).findViewById(R.id.wholesaler_container).performClick();
        // The access-code dialog opens only after a server round trip, so the test waits for a
        // ReferralCodeDialog to become the latest dialog.
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof ReferralCodeDialog);
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.gp_auth_access)).setText("rejeki1");
        code.findViewById(R.id.gp_auth_action).performClick();

        Fragment home = waitFor(activity, "home");
        // The code typed in lowercase is sent uppercased.
        assertEquals("REJEKI1", server.callsTo(GP + "/access/retail").get(0).param("access_code"));
        assertTrue(texts(rowAt(home.getView().findViewById(R.id.home_recycler), 0)).contains("Toko Budi"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text laid out at a phone's size
    public void typedTextSuggestsTheWholesalersMatchingProducts() throws Exception {
        PurchaseActivity activity = loggedIn();
        // home_next_action on the home fragment leads to the product fragment, which first shows
        // the favourites.
        TextView favourites = waitFor(activity, "home").getView().findViewById(R.id.home_next_action);
        favourites.performClick();
        // no favourites: Beli Semua hides with its container
        assertFalse(waitFor(activity, "product").getView().findViewById(R.id.product_buy_all).isShown());
        waitFor(activity, "root_product").getView().findViewById(R.id.search_layout).performClick();
        Fragment search = waitFor(activity, "search_product");
        ((EditText) search.getView().findViewById(R.id.search_input)).setText("beras");
        // Suggestions come back from the server after the text is typed; getSuggestions is a JSON
        // array whose first entry is the matching product's name.
        Waits.until(() -> activity.getSuggestions().length() > 0);
        assertEquals("Beras Pulen 5kg", activity.getSuggestions().optString(0));

        // searched, then back: the results stay in the frame under the shop's page, and the first Beli a user sees buys Sembako's first product
        EditText input = search.getView().findViewById(R.id.search_input);
        input.setText("Minyak");
        // Settling before the search action lets the request for the typed text's suggestions
        // answer first.
        Waits.settle();
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // The search_product tag first holds the typing screen, so the wait is for the instance
        // that is a SearchProductFragment, the results page.
        waitFor(activity, "search_product", f -> f instanceof app.purchase.SearchProductFragment);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Category row 4 is Sembako; the mode check tells its product list apart from the
        // favourites list, which runs in INIT-3.
        rowAt(waitFor(activity, "root_product").getView().findViewById(R.id.product_category_recycler), 4).performClick();
        waitFor(activity, "product", f -> !((app.purchase.ProductFragment) f).getMode().equals("INIT-3"));
        View screen = activity.getWindow().getDecorView();
        // The tap goes through Touch on the first product_buy that no other view covers, so a
        // button in the results page still kept underneath cannot take it.
        testsupport.Touch.tap(screen, firstSeen(screen, R.id.product_buy));
        Dialog buy = ShadowDialog.getLatestDialog();
        buy.findViewById(R.id.purchase_add).performClick();
        buy.findViewById(R.id.product_buy).performClick();
        // The cart is kept per wholesaler in the file W1_cart_object, a JSON object whose cart
        // array holds one entry per product.
        assertEquals("P1", JsonFileStorage.readJsonObject(activity, "W1_cart_object").getJSONArray("cart").getJSONObject(0).getString("product_id"));
    }

    @Test
    public void boughtProductsGoToTheWholesalersCartFileAndTheCartScreenClearsIt() throws Exception {
        PurchaseActivity activity = loggedIn();
        waitFor(activity, "home").getView().findViewById(R.id.home_next_action).performClick();
        // P1 saved as a favourite from its dialog under Sembako, then listed in Favorit
        RecyclerView categories = waitFor(activity, "root_product").getView().findViewById(R.id.product_category_recycler);
        rowAt(categories, 4).performClick();
        Fragment sembako = waitFor(activity, "product", f -> !((app.purchase.ProductFragment) f).getMode().equals("INIT-3"));
        // row with an id returns the first row that holds a product_buy view, passing over header
        // rows.
        row(sembako.getView().findViewById(R.id.sub_product_recycler), R.id.product_buy).findViewById(R.id.product_buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.product_favourite).performClick();
        // The favourite is saved by a server post; settling afterwards lets its reply reach the
        // dialog before the dialog is dismissed.
        Waits.until(() -> !server.callsTo(GP + "/post/favourite").isEmpty());
        Waits.settle();
        ShadowDialog.getLatestDialog().dismiss();
        rowAt(categories, 2).performClick();
        Fragment products = waitFor(activity, "product", f -> ((app.purchase.ProductFragment) f).getMode().equals("INIT-3"));
        View product = row(products.getView().findViewById(R.id.sub_product_recycler), R.id.product_buy);
        assertTrue(texts(product).contains("Beras Pulen 5kg"));

        product.findViewById(R.id.product_buy).performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        buy.findViewById(R.id.purchase_add).performClick();
        // Two taps on purchase_add give the quantity of 2 that is checked in the file.
        buy.findViewById(R.id.purchase_add).performClick();
        buy.findViewById(R.id.product_buy).performClick();
        // Runs pending main-thread work so that the saved cart is on file before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        JSONObject saved = JsonFileStorage.readJsonObject(activity, "W1_cart_object");
        assertEquals("P1", saved.getJSONArray("cart").getJSONObject(0).getString("product_id"));
        assertEquals(2, saved.getJSONArray("cart").getJSONObject(0).getInt("quantity"));

        Fragment cart = openCart(activity);
        View line = row(cart.getView().findViewById(R.id.cart_recycler), R.id.cart_item_remove);
        assertTrue(texts(line).contains("Beras Pulen 5kg"));
        // Two units of P1 at 60,000 each give the Rp. 120,000 line total.
        assertTrue(texts(line).contains("Rp. 120,000"));
        line.findViewById(R.id.cart_item_remove).performClick();
        // Removing the only line leaves the file in place with an empty cart array.
        assertEquals(0, JsonFileStorage.readJsonObject(activity, "W1_cart_object").getJSONArray("cart").length());
    }

    @Test
    public void checkoutWithPinPlacesTheOrderAndResetsTheCart() throws Exception {
        // Three of P2 are saved in W1's cart and the test location is set, then the shop opens as
        // a logged-in retailer.
        PurchaseActivity activity = withCartOf("P2", 3);
        Fragment confirmation = checkout(activity);
        // Index 0 is the cash choice, which posts payment_type 1.
        payWith(confirmation, 0);
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.pin_order_input)).setText("123456");
        pin.findViewById(R.id.pin_order_confirm).performClick();
        // After the PIN, a confirmation dialog appears; its next button sends the order.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmation_next).performClick();

        // Waits for both the order post and the result popup, because the popup only appears once
        // the reply has been handled.
        Waits.until(() -> !server.callsTo(GP + "/post/order").isEmpty() && ShadowDialog.getLatestDialog().findViewById(R.id.popup_v2_next) != null);
        StubServer.Call order = server.callsTo(GP + "/post/order").get(0);
        assertEquals("1", order.param("payment_type"));
        // products is a JSON string sent as a form value, so the quantity is matched as text.
        assertTrue(order.param("products").contains("\"change_quantity\":3"));
        assertEquals(1, orders().size());

        ShadowDialog.getLatestDialog().findViewById(R.id.popup_v2_next).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Closing the result popup empties the cart file and starts PurchaseActivity again.
        assertEquals(0, JsonFileStorage.readJsonObject(activity, "W1_cart_object").getJSONArray("cart").length());
        assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the wholesaler's sales order lists it among the day's orders
        testsupport.HistoryState.loggedIn(app);
        app.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit().putString("merchantId", MerchantHelper.encryptString(app, "R100")).commit(); // the retail that ordered
        lpi.myboss.Riwayat.Solrilin.DaftarOrder daftar = Robolectric.buildActivity(lpi.myboss.Riwayat.Solrilin.DaftarOrder.class).setup().get();
        testsupport.HistoryState.newestFirst(daftar, 1);
    }

    @Test
    public void creditCheckoutAsksPinAndTermsThenPlacesTheOrder() throws Exception {
        // R100's line from W1: 100,000, of which an unpaid loan drew 30,000 (ORD1); 60,000 in the cart leaves 10,000
        JSONObject loan = new JSONObject().put("no_trans_lending", "GL-0002").put("tanggal_trans", "2026-01-05 09:30:00").put("biaya_admin", "0")
                .put("pinalti", "0").put("total_bayar", "0").put("pencairan", new org.json.JSONArray()
                        .put(new JSONObject().put("order_no", "ORD1").put("order_date", "2026-01-05").put("amount", "30000")));
        // lending_grosir maps a grosir id to its line data; the customers map of G100 gets R100
        // with a 100,000 plafon and the unpaid loan above.
        @SuppressWarnings("unchecked") java.util.Map<String, JSONObject> lines = (java.util.Map<String, JSONObject>) server.state.get("lending_grosir");
        lines.get("G100").getJSONObject("customers").put("R100", new JSONObject().put("kode_plafon", "GP-G100").put("plafon", "100000")
                .put("loans", new org.json.JSONArray().put(loan)));
        PurchaseActivity activity = withCartOf("P1", 1);
        Fragment confirmation = checkout(activity);
        RecyclerView payments = row(confirmation.getView(), R.id.action_payment_root).findViewById(R.id.action_payment_root);
        // Payment row 2 is credit, and its second detail row states the limit left: 100,000 minus
        // the 30,000 already drawn minus the 60,000 in the cart gives 10,000.
        assertTrue(texts(rowAt(rowAt(payments, 2).findViewById(R.id.action_payment_recycler), 1)).contains("Sisa limit kredit menjadi Rp. 10,000"));
        payWith(confirmation, 2);
        // Credit checkout puts a SelfieCaptureFragment under the same confirmation tag, so the
        // wait picks it out by type.
        Fragment credit = waitFor(activity, "confirmation", f -> f instanceof app.purchase.SelfieCaptureFragment);
        // Throws unless the price list holds a Total Bayar Kredit row.
        rowWithText(row(credit.getView(), R.id.confirmation_price_recycler).findViewById(R.id.confirmation_price_recycler), "Total Bayar Kredit");
        row(credit.getView(), R.id.product_buy).findViewById(R.id.product_buy).performClick();

        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.pin_text)).setText("123456");
        ((CheckBox) pin.findViewById(R.id.cb_deal)).setChecked(true);
        // The PIN is typed and the terms box ticked before pin_ok is pressed.
        pin.findViewById(R.id.pin_ok).performClick();
        // no selfie asked for (need_selfie false): confirm going on without one, then the order
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmation_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmation_next).performClick();

        Waits.until(() -> !server.callsTo(GP + "/post/order").isEmpty());
        // Credit orders post payment_type 3.
        assertEquals("3", server.callsTo(GP + "/post/order").get(0).param("payment_type"));
        // The plafon used is reported as the cart's 60,000, while the order's total_amount checked
        // below is 63,000.
        assertEquals("60000", server.callsTo(GP + "/show/confirmation/kredit").get(0).param("credit_plafon_used"));
        assertEquals("Kredit", orders().get(0).getString("payment_desc"));
        assertEquals("63000", orders().get(0).getString("total_amount"));
        // drawn on that loan, under a number no loan holds yet
        assertEquals("ORD3", orders().get(0).getString("id"));
        // The new order, ORD3, is appended to the loan's pencairan after the ORD1 entry, at the
        // order's 63,000 total.
        assertEquals("ORD3", loan.getJSONArray("pencairan").getJSONObject(1).getString("order_no"));
        assertEquals("63000", loan.getJSONArray("pencairan").getJSONObject(1).getString("amount"));
    }

    @Test
    public void myOrdersShowTheOrderAndTheRetailerAcceptsTheChangedOrderOrRejectsIt() throws Exception {
        // two Potong Saldo orders processed short: 13 pcs (Rp 201,500) sent as 12 (Rp 186,000), and one to reject
        server.state.put("balance", 1000000L);
        // Balance orders (payment 2) debit the server at once: 5 of P1 at 60,000 take 300,000,
        // which leaves 700,000.
        JSONObject rejected = placeOrder("P1", 5, "2");
        testsupport.HistoryState.loggedIn(app);
        app.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit().putString("merchantId", MerchantHelper.encryptString(app, "R100")).commit(); // the retail that ordered
        assertEquals("700000", ((android.widget.TextView) testsupport.HistoryState.mutation().findViewById(R.id.saldo)).getText().toString()); // Mutasi's row of it: the balance after
        // answer waits for status_id to move off -1, so each order is set to -1 before it is
        // answered.
        rejected.put("status_id", -1);
        JSONObject placed = placeOrder("P2", 13, "2");
        placed.put("status_id", -1).put("status_text", "Menunggu persetujuan toko.");
        // The wholesaler's processing is written straight into the order: 13 pieces at 201,500
        // become 12 at 186,000.
        placed.getJSONArray("product").getJSONObject(0).put("quantity_processed", "12").put("amount_processed", "186000");
        answer(placed, R.id.trx_accept);
        assertEquals(1, placed.optInt("status_id"));
        assertEquals("Pesanan dalam antrian.", placed.getString("status_text"));
        assertEquals("186000", placed.getString("total_amount"));
        // Accepting settles the debit at the processed amount: 1,000,000 − 300,000 − 186,000.
        assertEquals(1000000L - 300000 - 186000, ((Number) server.state.get("balance")).longValue());
        answer(rejected, R.id.trx_reject);
        assertEquals(2, rejected.optInt("status_id"));
        // Rejecting returns the whole 300,000 of the other order.
        assertEquals(1000000L - 186000, ((Number) server.state.get("balance")).longValue());
        android.widget.ListView rows = testsupport.HistoryState.mutations(4); // the money given back: Mutasi's rows end at the balance
        // After both orders the balance stood at 498,500; the 15,500 refund brings it to 514,000,
        // and the 300,000 refund then to 814,000.
        assertEquals("514000", ((android.widget.TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.saldo)).getText().toString()); // the 15,500 not sent
        assertEquals("814000", ((android.widget.TextView) rows.getAdapter().getView(3, null, rows).findViewById(R.id.saldo)).getText().toString()); // the rejected 300,000
        // the accepted order's row counts the 12 sent, and its tracking lines keep the date apart from the text
        PurchaseActivity activity = start(new Intent(app, PurchaseActivity.class).putExtra("purchase_view", "purchase_transaction"));
        View accepted = rowWithText(waitFor(activity, "transaction").getView(), placed.getString("id"));
        assertTrue(texts(accepted).contains("12 Item"));
        accepted.findViewById(R.id.transaction_order).performClick();
        View tracked = rowAt(ShadowDialog.getLatestDialog().findViewById(R.id.tracking_recycler), 0);
        // The tracking line begins with a dd-MM-yyyy HH:mm date, followed by whitespace and then
        // the status text.
        assertTrue(texts(tracked).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d\\s+Menunggu diproses grosir\\.\\s*"));

        // credit orders: the accepted one is drawn at its processed total (12 pcs, Rp 198,000), the rejected one's draw released
        @SuppressWarnings("unchecked") java.util.Map<String, JSONObject> lines = (java.util.Map<String, JSONObject>) server.state.get("lending_grosir");
        // A fresh credit line with a 1,000,000 plafon and no loans key; the loan read back below
        // is the one these orders opened.
        JSONObject line = new JSONObject().put("kode_plafon", "GP-G100").put("plafon", "1000000");
        lines.get("G100").getJSONObject("customers").put("R100", line);
        JSONObject creditRejected = placeOrder("P1", 5, "3").put("status_id", -1);
        JSONObject credit = placeOrder("P2", 13, "3").put("status_id", -1);
        credit.getJSONArray("product").getJSONObject(0).put("quantity_processed", "12").put("amount_processed", "198000");
        answer(credit, R.id.trx_accept);
        answer(creditRejected, R.id.trx_reject);
        org.json.JSONArray drawn = line.getJSONArray("loans").getJSONObject(0).getJSONArray("pencairan");
        assertEquals(1, drawn.length());
        // Only the accepted order remains drawn, at its processed 198,000.
        assertEquals("198000", drawn.getJSONObject(0).getString("amount"));
    }

    @Test
    public void courierStartsAndStopsTheRun() throws Exception {
        // A cash order of two P1, set to status 1 with one piece processed at 60,000.
        JSONObject placed = placeOrder("P1", 2);
        placed.put("status_id", 1);
        placed.getJSONArray("product").getJSONObject(0).put("quantity_processed", "1").put("amount_processed", "60000");
        JSONObject cancelled = placeOrder("P2", 1).put("status_id", 2);
        PurchaseActivity activity = start(new Intent(app, PurchaseActivity.class).putExtra("purchase_view", "purchase_delivery"));
        Fragment deliveries = waitFor(activity, "delivery");
        // the cancelled order is neither counted nor listed
        assertTrue(texts(row(deliveries.getView(), R.id.delivery_document)).contains("1 Pesanan"));
        row(deliveries.getView(), R.id.delivery_document).performClick();
        Fragment assigned = waitFor(activity, "order_assignment");
        RecyclerView assignedRows = assigned.getView().findViewById(R.id.assign_order_recycler);
        assertTrue(texts(row(assignedRows, R.id.assign_order)).contains(placed.getString("id")));
        for (int i = 0; i < assignedRows.getAdapter().getItemCount(); i++) {
            assertFalse(texts(rowAt(assignedRows, i)).contains(cancelled.getString("id")));
        }

        assigned.getView().findViewById(R.id.assign_action).performClick();
        // The run is confirmed in a dialog, after which the delivery_product fragment lists the
        // products.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmation_next).performClick();
        Fragment products = waitFor(activity, "delivery_product");
        // the amounts the wholesaler processed are loaded
        assertTrue(texts(rowAt((RecyclerView) products.getView(), 1)).contains("Rp. 60,000"));
        View start = row(products.getView(), R.id.prod_delivery_action);
        ((CheckBox) start.findViewById(R.id.prod_delivery_check)).setChecked(true);
        start.findViewById(R.id.prod_delivery_action).performClick();
        // Starting with the box ticked moves the order to status 3.
        Waits.until(() -> placed.optInt("status_id") == 3);
        assertEquals("Pesanan dalam pengiriman.", placed.getString("status_text"));

        // stopped with the order still out: the courier says why it was not delivered
        PurchaseActivity run = start(new Intent(app, PurchaseActivity.class).putExtra("purchase_view", "purchase_delivery"));
        row(waitFor(run, "delivery").getView(), R.id.delivery_document).performClick();
        waitFor(run, "order_assignment").getView().findViewById(R.id.assign_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmation_next).performClick();
        RecyclerView stops = (RecyclerView) waitFor(run, "order_delivery_confirmation").getView();
        View stop = rowAt(stops, 0);
        assertTrue(texts(stop).contains(placed.getString("id")));
        // Picking the first reason and then tapping row 1 of the stops list returns the order to
        // status 1, with that reason in its text.
        rowAt(stop.findViewById(R.id.conf_recycler), 0).performClick();
        rowAt(stops, 1).performClick();
        Waits.until(() -> placed.optInt("status_id") == 1);
        assertEquals("Pesanan tidak terkirim: Toko tutup", placed.getString("status_text"));
    }

    @Test
    public void courierScansTheOrderAndHandsOverWhatTheWholesalerProcessed() throws Exception {
        // 13 pcs ordered (Rp 201,500), processed to 12 pcs (1 dus of 12, Rp 186,000), out on a started run
        JSONObject placed = placeOrder("P2", 13);
        placed.put("status_id", 3);
        placed.getJSONArray("product").getJSONObject(0).put("quantity_processed", "12").put("amount_processed", "186000");
        server.state.put("shop.run", 2);
        PurchaseActivity activity = start(new Intent(app, PurchaseActivity.class).putExtra("purchase_view", "purchase_delivery"));
        row(waitFor(activity, "delivery").getView(), R.id.delivery_document).performClick();
        waitFor(activity, "order_assignment").getView().findViewById(R.id.delivery_scanner).performClick();
        ((app.delivery.DeliveryScannerFragment) waitFor(activity, "delivery_scanner")).handleResult(
                new com.google.zxing.Result("9996_R100_W1_" + placed.getString("id"), null, null, com.google.zxing.BarcodeFormat.QR_CODE));

        // The scanned text is a set of fields joined by underscores, ending in the order id, and
        // it opens the process screen for that order.
        Fragment process = waitFor(activity, "admin_process");
        View line = row(process.getView(), R.id.process_unit_a_qty);
        // The 12 processed pieces show as 1 of unit A and 0 of unit B, the one dus of 12.
        assertEquals("1", ((TextView) line.findViewById(R.id.process_unit_a_qty)).getText().toString());
        assertEquals("0", ((TextView) line.findViewById(R.id.process_unit_b_qty)).getText().toString());
        View confirm = row(process.getView(), R.id.prod_delivery_action);
        ((CheckBox) confirm.findViewById(R.id.prod_delivery_check)).setChecked(true);
        confirm.findViewById(R.id.prod_delivery_action).performClick();
        // Confirming the hand-over sets status 4 and leaves the processed 186,000 as it was.
        Waits.until(() -> placed.optInt("status_id") == 4);
        assertEquals("186000", placed.getJSONArray("product").getJSONObject(0).getString("amount_processed"));
    }

    @Test
    public void wholesalerAdminProcessesAPendingOrder() throws Exception {
        // A cash order of 5 P1, left pending for the admin to process.
        JSONObject placed = placeOrder("P1", 5);
        PurchaseActivity activity = start(new Intent(app, PurchaseActivity.class).putExtra("purchase_view", "purchase_admin"));
        Fragment wholesalers = waitFor(activity, "admin_wholesaler");
        row(wholesalers.getView(), R.id.adm_whl_name).performClick();
        Fragment home = waitFor(activity, "admin_home");
        // Row 1 of the admin home holds the menu grid; its first entry counts the one new order.
        View grid = row(home.getView(), 1);
        assertTrue(texts(rowAt((RecyclerView) grid, 0)).contains("Pesanan Baru (1)"));
        rowAt((RecyclerView) grid, 0).performClick();
        Fragment pending = waitFor(activity, "admin_order");
        View pendingRow = row(pending.getView(), R.id.assign_order);
        assertTrue(texts(pendingRow).contains(placed.getString("id")));

        TextView open = pendingRow.findViewById(R.id.assign_location);
        assertEquals("Proses Pesanan", open.getText().toString()); // the row says what its tap opens
        open.performClick();
        Fragment process = waitFor(activity, "admin_process");
        // 5 pieces are 1 pack of 4 and 1 piece: one piece fewer is sent
        row(process.getView(), R.id.process_unit_b_remove).findViewById(R.id.process_unit_b_remove).performClick();
        View confirm = row(process.getView(), R.id.prod_delivery_action);
        ((CheckBox) confirm.findViewById(R.id.prod_delivery_check)).setChecked(true);
        // Removing one piece leaves 4, and 4 × 60,000 gives the processed 240,000; the order then
        // waits for the retailer at status -1.
        confirm.findViewById(R.id.prod_delivery_action).performClick();
        Waits.until(() -> !server.callsTo(GP + "/update/process").isEmpty());
        assertEquals(placed.getString("id"), server.callsTo(GP + "/update/process").get(0).param("order_no"));
        assertEquals(-1, placed.getInt("status_id"));
        assertEquals("240000", placed.getJSONArray("product").getJSONObject(0).getString("amount_processed"));
    }

    @Test
    public void anOutdatedAppIsSentToTheStoreAndAnUnverifiedAccountToItsProfile() {
        // With shop.min_version set to 2.0, the shop opens on its error fragment.
        server.state.put("shop.min_version", "2.0");
        PurchaseActivity activity = start(new Intent(app, PurchaseActivity.class));
        Fragment error = waitFor(activity, "error");
        assertTrue(texts(error.getView()).contains("Versi aplikasi anda sudah tidak didukung"));
        error.getView().findViewById(R.id.error_action).performClick();
        // This error's action opens a store page, recognised here by the details?id= part of its
        // data.
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().contains("details?id="));

        server.state.remove("shop.min_version");
        ((java.util.Collection<String>) server.state.get("shop.unverified")).add("R100");
        // With R100 listed in shop.unverified, the same error action opens the UserAccount
        // profile.
        PurchaseActivity second = start(new Intent(app, PurchaseActivity.class));
        waitFor(second, "error").getView().findViewById(R.id.error_action).performClick();
        assertEquals("lpi.myboss.Setting.UserAccount.UserAccount", shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongAccessCodeKeepsTheDialogAndACartDeepLinkOpensTheCart() {
        PurchaseActivity activity = start(new Intent(app, PurchaseActivity.class));
        Fragment list = waitFor(activity, "wholesaler");
        rowAt(list.getView().findViewById(R.id.wholesaler_recycler), 0).findViewById(R.id.wholesaler_container).performClick();
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof ReferralCodeDialog);
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.gp_auth_access)).setText("salah");
        code.findViewById(R.id.gp_auth_action).performClick();
        // Waits until the wrong code has been posted, then runs the main thread so that the failed
        // reply is handled.
        Waits.until(() -> !server.callsTo(GP + "/access/retail").isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(code.isShowing());
        final boolean[] cancelled = {false};
        ((ReferralCodeDialog) code).setListener(new ReferralCodeDialog.Listener() {
            @Override
            public void onCancel2() {
                cancelled[0] = true;
            }

            @Override
            public void onSubmit(String accessCode) {
            }
        });
        code.cancel(); // the back key
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // cancel reaches onCancel2 of the listener set just above.
        assertTrue(cancelled[0]);

        PurchaseActivity linked = start(new Intent(app, PurchaseActivity.class)
                .putExtra("uri_action", "https://shop.example/open?action=cart&session=WA-1"));
        // The session from the cart deep link is posted to show/cart_deep_link and kept on the
        // cart.
        waitFor(linked, "cart");
        assertEquals("WA-1", server.callsTo(GP + "/show/cart_deep_link").get(0).param("session"));
        assertEquals("WA-1", linked.getCart().getWaSession());
    }

    /** A deep link without an action opens the screen and loads nothing. */
    @Test
    public void aDeepLinkWithoutActionOpensWithoutLoading() {
        PurchaseActivity linked = start(new Intent(app, PurchaseActivity.class)
                .putExtra("uri_action", "https://shop.example/solrilin_pintar?session=WA-1"));
        // The screen stays open, and no cart deep-link request is made.
        assertFalse(linked.isFinishing());
        assertTrue(server.callsTo(GP + "/show/cart_deep_link").isEmpty());
    }

    /** Two requests sent from one screen before the first answers each reach their own listener. */
    @Test
    public void twoRequestsSentTogetherAnswerTheirOwnListeners() {
        List<String> answers = new java.util.ArrayList<>();
        java.util.HashMap<String, String> wholesalers = new java.util.HashMap<>();
        wholesalers.put("retail_id", "R100");
        java.util.HashMap<String, String> auth = new java.util.HashMap<>();
        auth.put("wholesaler_id", "none");
        // Both requests go out before either is answered; each recorded string names the listener
        // together with the view and code it received.
        ApiClient.send(app, "/show/wholesaler", wholesalers, recordAs("first", answers));
        ApiClient.send(app, "/auth/retail", auth, recordAs("second", answers));
        Waits.until(() -> answers.size() == 2);
        // Code 1 is expected for the wholesaler list and code 0 for auth with wholesaler_id none.
        assertEquals("[first /show/wholesaler 1, second /auth/retail 0]", answers.toString());
    }

    @Test
    public void aFailedSearchPageDropsItsSpinnerAndAFurtherScrollAsksAgain() throws Exception {
        PurchaseActivity activity = loggedIn();
        // Search page 2 always answers with one product and isMore true, while show/products fails
        // with code 0.
        JSONObject page = new JSONObject().put("product", new org.json.JSONArray().put(catalogueProduct("P1"))).put("isMore", true);
        server.on(GP + "/search/products_2", call -> StubServer.Reply.json(new JSONObject().put("code", 1).put("view", "/search/products_2").put("result", page).toString()));
        server.on(GP + "/show/products", call -> StubServer.Reply.json(new JSONObject().put("code", 0).put("view", "/show/products").put("message", "Gagal").toString()));
        waitFor(activity, "home").getView().findViewById(R.id.home_next_action).performClick();
        waitFor(activity, "root_product").getView().findViewById(R.id.search_layout).performClick();
        EditText input = waitFor(activity, "search_product").getView().findViewById(R.id.search_input);
        input.setText("Beras");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = waitFor(activity, "search_product", f -> f instanceof app.purchase.SearchProductFragment).getView().findViewById(R.id.search_product_recycler);
        // page 2 failed once: only the product is left, no reload row
        assertEquals(1, searchPages().size());
        assertEquals(1, list.getAdapter().getItemCount());
        // dispatchOnScrolled is not public, so reflection calls it to fire the list's scroll
        // listeners as a 5 px downward scroll would.
        java.lang.reflect.Method scrolled = RecyclerView.class.getDeclaredMethod("dispatchOnScrolled", int.class, int.class);
        scrolled.setAccessible(true);
        scrolled.invoke(list, 0, 5); // the user scrolls to the end again
        // A second page-2 request shows that the earlier failure did not stop further loading.
        Waits.until(() -> searchPages().size() == 2);
    }

    @Test
    public void aProductReplyWithoutResultShowsTheRetryMessage() {
        PurchaseActivity activity = loggedIn();
        server.on(GP + "/show/products", call -> StubServer.Reply.json(new JSONObject().put("code", 1).put("view", "/show/products").toString()));
        waitFor(activity, "home").getView().findViewById(R.id.home_next_action).performClick();
        waitFor(activity, "root_product");
        // A reply with code 1 but no result shows an information dialog whose message starts with
        // Terjadi kesalahan.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.information_message)).getText().toString().startsWith("Terjadi kesalahan"));
        app.dialog.InformationDialog message = (app.dialog.InformationDialog) ShadowDialog.getLatestDialog();
        final int[] closed = {0};
        // The close callback is replaced so that its calls can be counted.
        message.setContent("Terjadi kesalahan", null, () -> closed[0]++);
        message.findViewById(R.id.close_dialog).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, closed[0]); // the caller hears of the close once
    }

    /**
     * Collects the show/products calls that ask for page 2, the follow-up page requested by a
     * scroll.
     */
    private List<StubServer.Call> searchPages() {
        List<StubServer.Call> pages = new java.util.ArrayList<>();
        for (StubServer.Call call : server.callsTo(GP + "/show/products")) {
            if ("2".equals(call.param("page"))) {
                pages.add(call);
            }
        }
        return pages;
    }

    // ---- helpers ----

    private static ApiClient.ResponseListener recordAs(String name, List<String> answers) {
        // Both outcomes record the same string of name, view and code, so the test sees which
        // listener each reply reached.
        return new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                answers.add(name + " " + response.optString("view") + " " + response.optInt("code"));
            }

            @Override
            public void onError(JSONObject response) {
                answers.add(name + " " + response.optString("view") + " " + response.optInt("code"));
            }
        };
    }

    private PurchaseActivity start(Intent intent) {
        return Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
    }

    private Fragment waitFor(PurchaseActivity activity, String tag) {
        // Same as the three-argument form, accepting any fragment under the tag.
        return waitFor(activity, tag, f -> true);
    }

    /**
     * Waits until the fragment under the tag is resumed, has a view and passes kind; after
     * settling it looks the tag up again, because the fragment under a tag can be replaced.
     */
    private Fragment waitFor(PurchaseActivity activity, String tag, java.util.function.Predicate<Fragment> kind) {
        Waits.until(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.isResumed() && f.getView() != null && kind.test(f);
        });
        Waits.settle(); // what the screen loads has arrived, as a user waits for it before the next tap
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Answers the wholesaler's change to the order from its detail in my orders (trx_accept or trx_reject). */
    private void answer(JSONObject order, int button) throws Exception {
        // Opens the transaction list, opens the order's detail found by its id, taps the given
        // button and confirms in the dialog.
        PurchaseActivity activity = start(new Intent(app, PurchaseActivity.class).putExtra("purchase_view", "purchase_transaction"));
        rowWithText(waitFor(activity, "transaction").getView(), order.getString("id")).findViewById(R.id.transaction_detail).performClick();
        row(waitFor(activity, "transaction_detail").getView(), button).findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmation_next).performClick();
        // Returns once the server has moved the order off -1, then settles the screen's follow-up
        // requests.
        Waits.until(() -> order.optInt("status_id") != -1);
        Waits.settle();
    }

    /** Gives R100 access to W1 and opens its home through the wholesaler list. */
    private PurchaseActivity loggedIn() {
        // shop.access holds retailer|wholesaler pairs; adding R100|W1 lets the wholesaler row open
        // home without the access-code dialog.
        @SuppressWarnings("unchecked") Set<String> access = (Set<String>) server.state.get("shop.access");
        access.add("R100|W1");
        PurchaseActivity activity = start(new Intent(app, PurchaseActivity.class));
        Fragment list = waitFor(activity, "wholesaler");
        rowAt(list.getView().findViewById(R.id.wholesaler_recycler), 0).findViewById(R.id.wholesaler_container).performClick();
        waitFor(activity, "home");
        return activity;
    }

    /** A cart saved earlier for W1 holding one catalogue product, then the shop opened. */
    private PurchaseActivity withCartOf(String productId, int quantity) throws Exception {
        JSONObject product = catalogueProduct(productId);
        // Each cart entry carries a quantity and the unitID of its product's first unit level.
        product.put("quantity", quantity).put("unitID", product.getJSONArray("unit_level").getJSONObject(0).getString("id"));
        JSONObject cart = new JSONObject().put("cart", new org.json.JSONArray().put(product));
        // Written before the shop opens, so the saved cart is there when the shop loads.
        JsonFileStorage.writeFile(app, "W1_cart_object", cart.toString());
        PurchaseActivity activity = loggedIn();
        Location here = new Location("gps");
        here.setLatitude(-6.2);
        here.setLongitude(106.8);
        // location is a private field, so reflection sets a fixed point for checkout to use.
        Field location = PurchaseActivity.class.getDeclaredField("location");
        location.setAccessible(true);
        location.set(activity, here);
        return activity;
    }

    private Fragment openCart(PurchaseActivity activity) {
        // The cart fragment is placed into the main frame directly, on the back stack, under the
        // cart tag that waitFor looks for.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.purchase_main_frame, new app.purchase.CartFragment(), "cart").addToBackStack(null).commit();
        return waitFor(activity, "cart");
    }

    private Fragment checkout(PurchaseActivity activity) {
        Fragment cart = openCart(activity);
        // Finds the footer row by its checkout button and taps it.
        row(cart.getView().findViewById(R.id.cart_recycler), R.id.cart_footer_checkout).findViewById(R.id.cart_footer_checkout).performClick();
        return waitFor(activity, "confirmation");
    }

    /** Taps the payment choice at index (0 cash, 1 balance, 2 credit) of the confirmation screen. */
    private void payWith(Fragment confirmation, int index) {
        // The payment choices are a RecyclerView inside one row of the confirmation list; row
        // finds that row, and findViewById then finds the list by the same id.
        View action = row(confirmation.getView(), R.id.action_payment_root);
        RecyclerView payments = action.findViewById(R.id.action_payment_root);
        rowAt(payments, index).findViewById(R.id.action_payment_mask).performClick();
    }

    private JSONObject catalogueProduct(String productId) throws Exception {
        @SuppressWarnings("unchecked")
        java.util.Map<String, org.json.JSONArray> catalogue = (java.util.Map<String, org.json.JSONArray>) server.state.get("shop.products");
        // Products come from W1's catalogue and are copied through toString, so changes to the
        // returned object leave the server's data untouched.
        org.json.JSONArray products = catalogue.get("W1");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("product_id").equals(productId)) {
                return new JSONObject(products.getJSONObject(i).toString());
            }
        }
        // An unknown id fails the test, with the id as the message.
        throw new AssertionError(productId);
    }

    /** An order placed through the stand-in as the app posts it. */
    private JSONObject placeOrder(String productId, int quantity) throws Exception {
        // Payment type 1, cash.
        return placeOrder(productId, quantity, "1");
    }

    /** An order placed through the stand-in as the app posts it, paid the given way (1 cash, 2 balance). */
    private JSONObject placeOrder(String productId, int quantity, String payment) throws Exception {
        // Posted over HttpURLConnection straight to the order path, without going through the
        // screens; the resulting order is read back from the server's shop.orders.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://api.example" + GP + "/post/order").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // products is a URL-encoded JSON array holding one product id and its change_quantity.
        String body = "view_id=%2Fpost%2Forder&wholesaler_id=W1&retail_id=R100&payment_type=" + payment + "&products="
                + java.net.URLEncoder.encode("[{\"product_id\":\"" + productId + "\",\"change_quantity\":" + quantity + "}]", "UTF-8");
        c.getOutputStream().write(body.getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        // The order just placed is read as element 0 of shop.orders.
        return orders().get(0);
    }

    @SuppressWarnings("unchecked")
    private List<JSONObject> orders() {
        return (List<JSONObject>) server.state.get("shop.orders");
    }

    /** The row at a position, bound by the list's own adapter. */
    private static View rowAt(RecyclerView list, int position) {
        // Creates and binds a fresh holder without attaching it, so rows that are off screen or
        // not yet laid out can still be read.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The first row of the list that holds a view with this id (or, below 1000, the row at that position). */
    private static View row(View list, int viewIdOrPosition) {
        RecyclerView recycler = (RecyclerView) list;
        // Values below 1000 are taken as positions, because generated resource ids lie far above
        // that range.
        if (viewIdOrPosition < 1000) {
            return rowAt(recycler, viewIdOrPosition);
        }
        // Binds each row in turn until one holds the id; if no row does, the test fails.
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View row = rowAt(recycler, i);
            if (row.findViewById(viewIdOrPosition) != null) {
                return row;
            }
        }
        throw new AssertionError("no row with view " + viewIdOrPosition);
    }

    /** The first shown view with this id that no view drawn over it hides (a later child of its parent or of a parent's, with an opaque background over its place). */
    private static View firstSeen(View view, int id) {
        // Only a shown view that testsupport.OnScreen does not report as covered matches;
        // otherwise the children are searched depth first, in order.
        if (view.getId() == id && view.isShown() && !testsupport.OnScreen.covered(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstSeen(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first row of the list that shows this text. */
    private static View rowWithText(View list, String text) {
        RecyclerView recycler = (RecyclerView) list;
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View row = rowAt(recycler, i);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Joins the text of every TextView in the tree, depth first, each followed by a newline, so
     * assertions can match text spread across child views.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
