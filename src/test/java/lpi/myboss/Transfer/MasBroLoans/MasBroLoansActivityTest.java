/*
 * Drives one masBro loan payout end to end under Robolectric against StubServer. A scanned token
 * result goes into MasBroLoansActivity, and the test waits until the private transactionType field
 * reads CASH_DISBURSEMENT. It then clicks confirm until BillFlow.next reports a started
 * MasBroLoansConfirm, whose intent builds the confirmation screen; submitting the PIN there leads
 * to MasBroLoansProses. Afterwards the test checks the server balance, the removed loan, the
 * Mutasi row and its detail, and the captured logs. setUp must run first, so that the server
 * balance and the signed-in balance are both 800,000.
 */
package lpi.myboss.Transfer.MasBroLoans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import lpi.myboss.R;
import lpi.myboss.Riwayat.Mutasi.Pulsa.MutasiTagihanDetail;
import lpi.myboss.Riwayat.RiwayatTPMutasi;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.HistoryState;
import testsupport.Waits;

/** masBro loan payout: the scanned loan, the confirmation with PIN, the payout and its receipt screen. */
@RunWith(RobolectricTestRunner.class)
public class MasBroLoansActivityTest {
    /**
     * Started fresh in each setUp; its state map is read directly by the assertions after the
     * payout.
     */
    StubServer server;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        server = StubServer.start();
        // The server balance and BillFlow's signed-in balance are set to the same 800,000, so the
        // drop to 500,000 awaited later is the payout alone.
        server.state.put("balance", 800000L);
        BillFlow.signIn(800000);
    }

    @Test
    public void paysOutAScannedLoan() throws Exception {
        MasBroLoansActivity screen = Robolectric.buildActivity(MasBroLoansActivity.class).setup().get();
        // Request and result code 101 with a token extra is how the screen receives a scan; the
        // loan lookup it starts answers later, hence the wait below.
        screen.onActivityResult(101, 101, new Intent().putExtra("token", "QRTOKEN123"));
        // transactionType is private, so reflection reads it; the field turning to
        // CASH_DISBURSEMENT marks that the scanned loan's data has arrived.
        java.lang.reflect.Field type = MasBroLoansActivity.class.getDeclaredField("transactionType");
        type.setAccessible(true);
        Waits.until(() -> {
            try {
                return "CASH_DISBURSEMENT".equals(type.get(screen));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        Intent toConfirm = null;
        // Up to 300 tries, 20 ms apart: the confirm click starts MasBroLoansConfirm only once the
        // screen is ready, so the click is repeated until BillFlow.next finds that start.
        for (int i = 0; i < 300 && toConfirm == null; i++) {
            Thread.sleep(20);
            Waits.until(() -> true);
            screen.findViewById(R.id.buttonConfirm).performClick();
            toConfirm = BillFlow.next(screen, "MasBroLoansConfirm");
        }
        assertNotNull(toConfirm);
        assertEquals("Rina", toConfirm.getStringExtra("customerFullname"));

        // The captured intent carries the borrower's data, so the confirmation is built from it as
        // Android would start it.
        MasBroLoansConfirm confirm = Robolectric.buildActivity(MasBroLoansConfirm.class, toConfirm).setup().get();
        confirm.findViewById(R.id.cBtdk).performClick();
        ((EditText) confirm.findViewById(R.id.pin)).setText(BillFlow.PIN);
        confirm.findViewById(R.id.button2).performClick();
        // Building MasBroLoansProses from the confirmation's intent sends the payout; the balance
        // reaching 500,000 shows the server applied it.
        Robolectric.buildActivity(MasBroLoansProses.class, BillFlow.next(confirm, "MasBroLoansProses")).setup();
        Waits.until(() -> server.state.get("balance").equals(500000L));
        // The paid token's entry in the server's masbro_loans map is gone after the payout.
        assertEquals(null, ((Map<String, ?>) server.state.get("masbro_loans")).get("QRTOKEN123"));
        View row = HistoryState.mutation();
        assertEquals("500000", ((TextView) row.findViewById(R.id.saldo)).getText().toString()); // the balance after
        RiwayatTPMutasi mutasi = HistoryState.pick(row); // its detail shows the borrower
        MutasiTagihanDetail detail = Robolectric.buildActivity(MutasiTagihanDetail.class, shadowOf(mutasi).getNextStartedActivity()).setup().get();
        assertEquals("Rina", ((TextView) detail.findViewById(R.id.tv_nama_pelanggan)).getText().toString());
        // Every line Robolectric captured through ShadowLog during the whole flow is scanned.
        for (org.robolectric.shadows.ShadowLog.LogItem line : org.robolectric.shadows.ShadowLog.getLogs()) {
            org.junit.Assert.assertFalse(line.msg, line.msg.contains("3201000000000001")); // the borrower's KTP number is not logged
        }
    }
}
