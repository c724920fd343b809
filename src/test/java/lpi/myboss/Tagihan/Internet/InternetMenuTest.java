/*
 * Tests the internet bill menu. After the home screen syncs products for a seeded bill path, the
 * first grid item must open the bill screen with its product code. Paying there must lower the
 * server balance by the shown total and print the customer number. A second test checks that
 * sharing before any inquiry asks for the number.
 */
package lpi.myboss.Tagihan.Internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import lpi.myboss.Tagihan.Internet.TagihanInternet.TagihanInternet;
import lpi.myboss.Tagihan.Internet.TagihanInternet.printPembayaranInternet;
import lpi.myboss.Tagihan.Internet.TagihanInternet.prosesBayarInternet;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InternetMenuTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        BillFlow.signIn(1000000);
    }

    @Test
    public void opensIndiHomeWithTheSyncedProductAndPaysItsBill() throws Exception {
        // Seeds menu path 10, as the login would, before the home screen syncs products.
        BillFlow.path("10", "Tagihan IndiHome", "tagihan_indihome");
        // the home screen syncs the billers' products after a login
        Robolectric.buildActivity(lpi.myboss.MainActivity.class, new Intent().putExtra("product_update", "OK")).setup();
        // Waits until the product sync has written a matching row to tabel_tagihan_product.
        testsupport.Waits.until(() -> android.database.DatabaseUtils.longForQuery(new jd.DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication()).getReadableDatabase(),
                "SELECT COUNT(*) FROM tabel_tagihan_product WHERE display_product LIKE '%INDIHOME%'", null) > 0);
        InternetMenu menu = Robolectric.buildActivity(InternetMenu.class).setup().get();
        GridView grid = menu.findViewById(R.id.gridDenom);
        // Clicking the first grid item starts an intent that carries the product code the bill
        // screen reads.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent open = org.robolectric.Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals("INTINDIHOME", open.getStringExtra("productcode_mf"));
        TagihanInternet screen = Robolectric.buildActivity(TagihanInternet.class, open).setup().get();
        BillFlow.Paid paid = BillFlow.payAndPrint(screen, "7001002003", prosesBayarInternet.class, printPembayaranInternet.class);
        assertEquals(1000000L - paid.shownTotal, server.state.get("balance"));
        assertTrue(paid.printed, paid.printed.contains("7001002003"));
    }

    @Test
    public void shareBeforeAnyInquiryAsksForTheNumberInsteadOfCrashing() {
        // The screen is opened with the extras the menu would pass.
        Intent open = new Intent().putExtra("kode_view", "10").putExtra("productcode_mf", "INTINDIHOME").putExtra("nama_product", "IndiHome");
        TagihanInternet screen = Robolectric.buildActivity(TagihanInternet.class, open).setup().get();
        screen.findViewById(R.id.btnShareTagihan).performClick();
        assertEquals("Masukkan nomor pelanggan dan tekan tombol proses", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
