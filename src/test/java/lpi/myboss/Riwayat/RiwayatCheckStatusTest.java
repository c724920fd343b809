/*
 * Tests the check-status history screen against a stub server. A search by today's date and a
 * customer number lists only the matching transaction, and a tapped row opens its status-check
 * detail with the trace code passed along. The detail's own check then fills in the status and
 * serial number. A second test answers the search with an empty message array and checks that the
 * loading dialog goes away once the single request is made. setUp starts a fresh stub server and
 * logged-in state for each test.
 */
package lpi.myboss.Riwayat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lpi.myboss.R;
import lpi.myboss.Riwayat.MutasiListAdapter.RCSDetail;
import stubserver.StubServer;
import testsupport.HistoryState;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class RiwayatCheckStatusTest {
    /**
     * Replaced in setUp for each test; tests seed transactions into it and override replies per
     * path.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        HistoryState.loggedIn(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aCustomerNumbersTransactionsAreFoundAndTheirStatusChecked() throws Exception {
        // Two transactions with different customer numbers; only the first matches the number
        // typed below, which is why the list must settle at exactly one row.
        HistoryState.transaction(server, "TRC500", "TSEL20", "pulsa", "081355550000", 20000, "SUKSES", "SN-500");
        HistoryState.transaction(server, "TRC501", "TSEL20", "pulsa", "081366660000", 20000, "SUKSES", "SN-501");
        RiwayatCheckStatus screen = Robolectric.buildActivity(RiwayatCheckStatus.class).setup().get();
        ((EditText) screen.findViewById(R.id.editText2)).setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()));
        ((EditText) screen.findViewById(R.id.editText3)).setText("081355550000");
        // The search sends today's date, formatted dd/MM/yyyy with Locale.US, and the number typed
        // above. The reply fills the list asynchronously, hence the wait that follows.
        screen.findViewById(R.id.cek).performClick();
        ListView list = screen.findViewById(android.R.id.list);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // The row is built straight from the adapter so the item click has a real view to pass to
        // the list's listener.
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(RCSDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("TRC500", detail.getStringExtra("tracecode"));

        RCSDetail check = Robolectric.buildActivity(RCSDetail.class, detail).setup().get();
        check.findViewById(R.id.cek).performClick();
        TextView status = check.findViewById(R.id.tv_status);
        // The detail shows the status description with its code in parentheses, "SUKSES (000)",
        // once its own check request answers.
        Waits.until(() -> status.getText().toString().equals("SUKSES (000)"));
        assertEquals("SN-500", ((TextView) check.findViewById(R.id.tv_snid)).getText().toString());
    }

    @Test
    public void aReplyWithoutAStatusTakesTheLoadingAway() {
        // The reply has an empty message array and no status field at all.
        server.on("/api/v1/cek/trx/pulsa/nopelanggan", call -> StubServer.Reply.json("{\"message\":[]}"));
        RiwayatCheckStatus screen = Robolectric.buildActivity(RiwayatCheckStatus.class).setup().get();
        screen.findViewById(R.id.cek).performClick();
        // Passes only when exactly one search request has reached the stub and the latest dialog
        // is no longer showing.
        Waits.until(() -> server.callsTo("/api/v1/cek/trx/pulsa/nopelanggan").size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
    }
}
