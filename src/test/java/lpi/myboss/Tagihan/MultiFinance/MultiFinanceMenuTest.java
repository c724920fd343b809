/*
 * Covers the multifinance route from the bill menu to payment. The bill grid's cell at position 6
 * opens MultiFinanceMenu, and that menu's first cell opens TagihanTMF with the product code in the
 * productcode_mf extra. BillFlow.payAndPrint then inquires, pays and prints. A second test opens
 * TagihanTMF straight from an intent, and the stub answers its payment with an HTML page. That
 * test expects one mutation check and a PENDING history row. Each test starts a fresh stub and
 * signs in with 1000000.
 */
package lpi.myboss.Tagihan.MultiFinance;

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
import lpi.myboss.Tagihan.TagihanMenu;
import lpi.myboss.Tagihan.MultiFinance.TagihanMultiFinance.TagihanTMF;
import lpi.myboss.Tagihan.MultiFinance.TagihanMultiFinance.printPembayaranTMF;
import lpi.myboss.Tagihan.MultiFinance.TagihanMultiFinance.prosesBayarTMF;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MultiFinanceMenuTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        BillFlow.signIn(1000000);
    }

    @Test
    public void opensAMultifinanceBillerAndPaysItsInstalment() throws Exception {
        // path and product register the menu entry and product code that both the grid cells and
        // the inquiry rely on.
        BillFlow.path("82", "Adira Motor", "multifinance_adira_motor");
        BillFlow.product("MFADIRAH", "MULTIFINANCE ADIRA MOTOR");
        TagihanMenu bills = Robolectric.buildActivity(TagihanMenu.class).setup().get();
        GridView billGrid = bills.findViewById(R.id.gridDenom);
        // performItemClick needs a view, a position and an id. The adapter's own view for position
        // 6 is passed, and 6 is reused as the id.
        billGrid.performItemClick(billGrid.getAdapter().getView(6, null, billGrid), 6, 6);
        MultiFinanceMenu menu = Robolectric.buildActivity(MultiFinanceMenu.class, BillFlow.next(bills, "MultiFinanceMenu")).setup().get();
        GridView grid = menu.findViewById(R.id.gridDenom);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent open = org.robolectric.Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals("MFADIRAH", open.getStringExtra("productcode_mf"));
        TagihanTMF screen = Robolectric.buildActivity(TagihanTMF.class, open).setup().get();
        BillFlow.Paid paid = BillFlow.payAndPrint(screen, "4400112233", prosesBayarTMF.class, printPembayaranTMF.class);
        assertEquals(1000000L - paid.shownTotal, server.state.get("balance"));
        assertTrue(paid.printed, paid.printed.contains("4400112233"));
    }

    @Test
    public void aPaymentAnsweredByAnErrorPageIsKeptPending() {
        BillFlow.path("82", "Adira Motor", "multifinance_adira_motor");
        BillFlow.product("MFADIRAH", "MULTIFINANCE ADIRA MOTOR");
        // The payment endpoint replies with status 200 but with a text/html body, so the reply
        // carries no transaction status element.
        server.on("/api/v1/transaksi/bayar/listrik", call -> new StubServer.Reply(200, "text/html", "<html><body>Bad Gateway</body></html>"));
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TagihanTMF.class)
                .putExtra("kode_view", "82").putExtra("productcode_mf", "MFADIRAH").putExtra("nama_product", "Adira Motor");
        TagihanTMF screen = Robolectric.buildActivity(TagihanTMF.class, open).setup().get();
        BillFlow.inquire(screen, "4400112233");
        screen.findViewById(R.id.btnBeli).performClick();
        BillFlow.pay(prosesBayarTMF.class, BillFlow.confirm(BillFlow.next(screen, "TPConfirm"), false));
        // After that reply, exactly one call must go to the mutation check, and the history row
        // must stay PENDING.
        assertEquals(1, server.callsTo("/api/v1/cek/trx/mutasi").size());
        assertEquals("PENDING", BillFlow.storedStatus("4400112233"));
    }
}
