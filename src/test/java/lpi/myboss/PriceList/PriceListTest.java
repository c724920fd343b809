/*
 * Checks the price-list screen against a stub server, signed in with one pulsa product already in
 * the local catalogue. Each test builds the screen, waits for its ListView to reach a row count,
 * and reads rows and their price grids through the adapters' getView. One test also redraws a row
 * as a scrolled list would and checks that the grid's old cursor is closed and no extra SQLite
 * database stays open. Another puts changed products into the server's money_products map and
 * checks both the screen and the tabel_master_product row. The last checks that an empty list of
 * changes still closes the loading dialog.
 */
package lpi.myboss.PriceList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import jd.DatabaseHelper;

import lpi.myboss.IsiPls.PrepaidFlow;
import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.Waits;

/** The price list: one row per provider and product type, with the prices of the user's level; the server's changed products are stored first. */
@RunWith(RobolectricTestRunner.class)
public class PriceListTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Signing in comes first, then PrepaidFlow stores the pulsa product S10, whose 10500 the
        // first test expects as the shown price.
        BillFlow.signIn(100000);
        PrepaidFlow.catalogue("pulsa", "S10", "10000", "10500");
    }

    @Test
    public void listsTheProvidersProductsAtTheUsersPrice() {
        PriceList screen = Robolectric.buildActivity(PriceList.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        // Two rows are listed, the pulsa row being at position 0.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Telkomsel : pulsa ( 0812, )", ((TextView) row.findViewById(R.id.nama_provider)).getText().toString());
        GridView prices = row.findViewById(R.id.gridDenom);
        assertEquals(9, prices.getAdapter().getCount());
        View product = prices.getAdapter().getView(0, null, prices);
        assertEquals("10500", ((TextView) product.findViewById(R.id.hrg_m)).getText().toString());
        assertEquals(9, ((GridView) list.getChildAt(0).findViewById(R.id.gridDenom)).getChildCount()); // the shown row lays out all its products, the last too

        // the row redrawn, as a scrolled list does: its grid's old products are let go, and no database is opened again
        SimpleCursorAdapter drawn = (SimpleCursorAdapter) prices.getAdapter();
        // Count of open databases taken before the redraw, so the check below only sees databases
        // the redraw itself opened.
        int databases = openDatabases();
        // The inner getView returns a row that is then passed back as convertView, so the outer
        // call reuses an already drawn row, as a scrolled ListView does.
        list.getAdapter().getView(0, list.getAdapter().getView(0, row, list), list);
        assertTrue(drawn.getCursor().isClosed());
        assertEquals(databases, openDatabases());
    }

    /** The app's SQLite databases open now (the framework's own count). */
    private static int openDatabases() {
        // getActiveDatabases is a static method that SQLiteDatabase does not make public, so it is
        // reached through ReflectionHelpers; the size of its list is the count.
        return ReflectionHelpers.<java.util.List<?>>callStaticMethod(SQLiteDatabase.class, "getActiveDatabases").size();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void storesAndShowsTheServersChangedProducts() throws Exception {
        // Creates the server's money_products map if it does not exist yet, so the puts below land
        // in the state the server answers from.
        Map<String, Object> products = (Map<String, Object>) server.state.computeIfAbsent("money_products", k -> new java.util.concurrent.ConcurrentHashMap<>());
        // S10 comes back with 10750, replacing the 10500 stored in setUp.
        products.put("S10", product("pulsa", "Pulsa 10rb", "10000", "10750"));
        // A data product, a type not stored before, which yields the second row.
        products.put("D5", product("data", "Data 5 GB", "5GB", "52000"));
        PriceList screen = Robolectric.buildActivity(PriceList.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        View pulsa = list.getAdapter().getView(0, null, list);
        GridView prices = pulsa.findViewById(R.id.gridDenom);
        assertEquals(9, prices.getAdapter().getCount());
        assertEquals("10750", ((TextView) prices.getAdapter().getView(0, null, prices).findViewById(R.id.hrg_m)).getText().toString());
        View data = list.getAdapter().getView(1, null, list);
        assertEquals("Telkomsel : data ( 0812, )", ((TextView) data.findViewById(R.id.nama_provider)).getText().toString());
        GridView dataPrices = data.findViewById(R.id.gridDenom);
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < dataPrices.getAdapter().getCount(); i++) {
            shown.add(((TextView) dataPrices.getAdapter().getView(i, null, dataPrices).findViewById(R.id.hrg_m)).getText().toString());
        }
        // Only the second entry, the server's 52000, is shown as sent; the other three are shown
        // with "Rp. " and a thousands comma.
        assertEquals(java.util.Arrays.asList("Rp. 26,000", "52000", "Rp. 51,000", "Rp. 86,000"), shown);
        // Reading the app's own database shows S10 updated in place: exactly one row, carrying the
        // server's new name and price.
        try (Cursor row = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT nama_product, harga FROM tabel_master_product WHERE kode_product = ?", new String[]{"S10"})) {
            assertTrue(row.moveToFirst());
            assertEquals("Pulsa 10rb", row.getString(0));
            assertEquals("10750", row.getString(1));
            assertTrue(!row.moveToNext());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theLoadingEndsWhenNoProductChanged() {
        ((Map<String, Object>) server.state.computeIfAbsent("money_products", k -> new java.util.concurrent.ConcurrentHashMap<>())).clear();
        PriceList screen = Robolectric.buildActivity(PriceList.class).setup().get();
        // Taken right after setup, while the loading dialog is the most recent one.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        // Waiting for the request first keeps the next check from passing before the app has even
        // asked the server.
        Waits.until(() -> !server.callsTo("/api/v1/product/filter").isEmpty());
        Waits.until(() -> !loading.isShowing()); // the server's empty list of changes ends the loading, the screen is usable
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount()); // the stored pulsa row
    }

    /** A Telkomsel product of the server's catalogue, changed on 1 March 2025. */
    private static JSONObject product(String type, String name, String denom, String price) throws Exception {
        // The same price goes into harga, harga_merchant, harga_downliner and harga_user, so the
        // shown price does not depend on which of these fields the screen picks.
        return new JSONObject().put("kode_provider", "TSEL").put("tipe_product", type).put("nama_product", name).put("denom", denom)
                .put("harga", price).put("keterangan1", "-").put("keterangan2", "-").put("is_enabled", "TRUE").put("no_urut", "1")
                .put("harga_merchant", price).put("harga_downliner", price).put("harga_user", price).put("format_tanggal", "250301090000");
    }
}
