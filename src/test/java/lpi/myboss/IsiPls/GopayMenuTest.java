/*
 * Both cases seed the two GoPay rows of tabel_tagihan_path through paths() after sign-in. The
 * first checks that the grid lists both rows and that tapping the second opens TrxPulsa for
 * pulsa_gopay_driver with the signed-in balance shown. The second buys a GoPay top-up through
 * TrxPulsa, the confirmation and prosesPulsa against the test server. It then checks the holder
 * name, the new balance and the history row, and shows that a number with no account fails without
 * a charge.
 */
package lpi.myboss.IsiPls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import app.pulsa.PulsaFragment;
import jd.DatabaseHelper;
import lpi.myboss.IsiPls.ProductPulsa.TrxPulsa;
import lpi.myboss.IsiPls.Pulsa.isiPlsPlsKonfirmasi;
import lpi.myboss.IsiPls.Pulsa.prosesPulsa;
import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.Waits;

/** GoPay top-up: the two GoPay products of tabel_tagihan_path; a tapped one opens TrxPulsa for it. */
@RunWith(RobolectricTestRunner.class)
public class GopayMenuTest {

    @Test
    public void listsGopayProductsAndOpensTrxPulsa() throws Exception {
        StubServer.start();
        BillFlow.signIn(50000);
        paths();

        GopayMenu screen = Robolectric.buildActivity(GopayMenu.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridDenom);
        // Two cells, one for each row paths() inserts.
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the second inserted row, code 10102.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        Intent trx = BillFlow.next(screen, "TrxPulsa");
        assertEquals("pulsa_gopay_driver", trx.getStringExtra("pulsa_product"));
        TrxPulsa gopay = Robolectric.buildActivity(TrxPulsa.class, trx).setup().get();
        // The 50000 passed to signIn, shown with comma grouping.
        assertEquals("Rp. 50,000", ((TextView) gopay.findViewById(R.id.tv_saldo)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void topsUpAGopayNumberNamingItsHolder() throws Exception {
        StubServer server = StubServer.start();
        // The server balance matches the local 50000 that signIn sets; the next line prices
        // TSELGPY20 at 21000.
        server.state.put("balance", 50000L);
        ((Map<String, Object>) server.state.computeIfAbsent("money_price", k -> new java.util.concurrent.ConcurrentHashMap<>())).put("TSELGPY20", 21000L);
        BillFlow.signIn(50000);
        // the phone lets the app read the location, so the confirmation does not ask for it
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        paths();
        // the catalogue lists GoPay among the pulsa products of the number's provider
        PrepaidFlow.catalogue("pulsa", "TSELGPY20", "20000", "21000");
        // catalogue names the product "Produk 20000", and this renames it GoPay.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "UPDATE tabel_master_product SET nama_product = ? WHERE kode_product = ?", new Object[]{"GoPay", "TSELGPY20"});

        GopayMenu menu = Robolectric.buildActivity(GopayMenu.class).setup().get();
        GridView grid = menu.findViewById(R.id.gridDenom);
        // Position 0 is the first inserted row, code 10101.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The number starts with 0812, the prefix catalogue files under Telkomsel, so the
        // TSELGPY20 product appears in the tab.
        TrxPulsa screen = PrepaidFlow.choose(BillFlow.next(menu, "TrxPulsa"), PulsaFragment.class, "081298765432");

        isiPlsPlsKonfirmasi confirm = Robolectric.buildActivity(isiPlsPlsKonfirmasi.class, BillFlow.next(screen, "isiPlsPlsKonfirmasi")).setup().get();
        TextView holder = confirm.findViewById(R.id.nama_pelanggan);
        // The holder's name arrives from a lookup after the screen opens, so the test waits until
        // the field is visible and filled.
        Waits.until(() -> holder.getVisibility() == View.VISIBLE && holder.getText().length() > 0);
        assertEquals("ANDI SAPUTRA", holder.getText().toString());
        // Chooses not to print, so no Bluetooth is involved.
        confirm.findViewById(R.id.cBtdk).performClick();
        ((EditText) confirm.findViewById(R.id.pin)).setText(BillFlow.PIN);
        confirm.findViewById(R.id.button2).performClick();

        prosesPulsa buying = PrepaidFlow.buy(prosesPulsa.class, BillFlow.next(confirm, "prosesPulsa"));
        assertNotNull(BillFlow.next(buying, "DialogMessageImage"));
        // 50000 less the 21000 set as TSELGPY20's price leaves 29000, and the local saldo setting
        // must agree.
        assertEquals(29000L, server.state.get("balance"));
        assertEquals("29000", BillFlow.setting("saldo"));
        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT status, nohp FROM tabel_riwayat_pulsa", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("SUKSES", c.getString(0));
            assertEquals("081298765432", c.getString(1));
        }

        // a number with no GoPay account is refused, as its lookup refuses it, and nothing is charged
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The same grid cell again, with another number starting 0812.
        TrxPulsa unknown = PrepaidFlow.choose(BillFlow.next(menu, "TrxPulsa"), PulsaFragment.class, "081211112222");
        Robolectric.buildActivity(prosesPulsa.class, PrepaidFlow.confirm(isiPlsPlsKonfirmasi.class,
                BillFlow.next(unknown, "isiPlsPlsKonfirmasi"), false, "prosesPulsa")).setup();
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Transaksi Gagal".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals(29000L, server.state.get("balance"));
    }

    /** The two GoPay rows of tabel_tagihan_path, as the login leaves them. */
    private static void paths() {
        // A single statement inserts both rows through a multi-row VALUES list, binding four
        // values per row.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO tabel_tagihan_path (kode, nama, info, icon) VALUES (?,?,?,?), (?,?,?,?)",
                new Object[]{"10101", "GoPay", "Saldo GoPay", "vsaldo_gopay", "10102", "GoPay Driver", "Saldo driver", "vsaldo_gopay_driver"});
    }
}
