/*
 * Robolectric tests of the server-backed history screen RiwayatTransaksi: the day's transactions
 * fetched from the stub server, the detail screen each row opens, the receipt built for a transfer
 * row, and the drawer entry for the mutation recap. setUp starts the stub server and logs in;
 * transactions registered through HistoryState.transaction are what the screen fetches. Tapping a
 * row makes a detail request to the server before the next screen is started, so each tap is
 * followed by a wait for the started intent.
 */
package lpi.myboss.Riwayat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lpi.myboss.R;
import lpi.myboss.Riwayat.Mutasi.Pulsa.MutasiPlsDetail;
import stubserver.StubServer;
import testsupport.HistoryState;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class RiwayatTransaksiTest {
    /**
     * Stub server for the test; callsTo() exposes the requests the screen made.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        HistoryState.loggedIn(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aDaysServerTransactionsAreListedAndOpenTheirDetail() throws Exception {
        HistoryState.transaction(server, "TRC300", "XL25", "pulsa", "087712345678", 25000, "SUKSES", "SN-300");
        // The record HistoryState.transaction returns is the one the server serves, so adding
        // provider here puts the biller name into the data the screen receives.
        HistoryState.transaction(server, "TRC301", "PAMBDG", "tagihan", "100200", 60000, "SUKSES", "-").put("provider", "PDAM KOTA BANDUNG");
        RiwayatTransaksi screen = Robolectric.buildActivity(RiwayatTransaksi.class).setup().get();
        // Checks the layout: the toolbar starts at the very top and the Submit button lies inside
        // the visible window area.
        org.junit.Assert.assertTrue(screen.findViewById(R.id.toolbar).getTop() == 0 && screen.findViewById(R.id.btn_submit).getGlobalVisibleRect(new android.graphics.Rect())); // the toolbar on top, Submit on the phone's screen
        screen.findViewById(R.id.cbLama).performClick(); // and back to Baru
        ListView list = HistoryState.newestFirst(screen, 2);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("087712345678", ((TextView) row.findViewById(R.id.no_pelanggan)).getText().toString());
        assertEquals("XL25", ((TextView) row.findViewById(R.id.nama_product)).getText().toString());
        list.performItemClick(row, 0, 0);
        // The tap first requests the transaction's detail from the server, so the started intent
        // appears only after that reply.
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MutasiPlsDetail.class.getName(), next.getComponent().getClassName());
        // The detail screen is told the row came from the new history, the view restored by the
        // click above.
        assertEquals("new", next.getStringExtra("dateage"));
        // The detail request names the tapped row's trace code as the noTrans parameter.
        assertEquals("TRC300", server.callsTo("/api/v1/riwayat/transaksi/detil").get(0).param("noTrans"));
        // a bill's detail gets its biller, which its reprint prints
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("PDAM KOTA BANDUNG", shadowOf(screen).getNextStartedActivity().getStringExtra("nama_provider"));
    }

    @Test
    public void anAtmBersamaSerialWithFewTokensOpensItsDetailWithDashes() throws Exception {
        // The serial holds only three key:value fields separated by "|", fewer than the receipt
        // reads.
        HistoryState.transaction(server, "TRC302", "ATMB", "atmbersama", "1234567890", 100000, "SUKSES", "KodeBank:014|NamaBank:BCA|Transfer:100000");
        RiwayatTransaksi screen = Robolectric.buildActivity(RiwayatTransaksi.class).setup().get();
        ListView list = HistoryState.newestFirst(screen, 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MutasiTransaksiDetail.class.getName(), next.getComponent().getClassName());
        String receipt = next.getStringExtra("isi_struk");
        // Each field the serial lacks is printed as "-" on its padded receipt line, while the bank
        // name still comes from the serial.
        org.junit.Assert.assertTrue(receipt, receipt.contains("Bank Tujuan   : BCA") && receipt.contains("Admin Bank    : -")
                && receipt.contains("Total Bayar   : -") && receipt.contains("Cust. Ref.    : -"));
    }

    @Test
    public void theDrawerOpensTheMutationRecap() {
        RiwayatTransaksi screen = Robolectric.buildActivity(RiwayatTransaksi.class).setup().get();
        com.google.android.material.navigation.NavigationView drawer = screen.findViewById(R.id.nav_view);
        // Runs the drawer menu action as a tap on the recap entry would, without opening the
        // drawer.
        drawer.getMenu().performIdentifierAction(R.id.nav_mutasi_rekap, 0);
        assertEquals(RiwayatTPMutasiRekap.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
