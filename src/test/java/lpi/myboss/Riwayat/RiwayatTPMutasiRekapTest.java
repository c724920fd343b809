/*
 * Checks the recap screen that groups the day's mutations by product. Two of this merchant's
 * PLNPASCA bills collapse into one row showing the count and the summed amount, while a third bill
 * owned by another merchant is left out. Tapping the row opens the group's detail list, whose
 * second line carries its customer number and hands its biller name to the bill detail. The test
 * then switches Lama then Baru on that detail and resubmits, expecting the refetch to ask for tipe
 * "new".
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
import stubserver.StubServer;
import testsupport.HistoryState;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class RiwayatTPMutasiRekapTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        HistoryState.loggedIn(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theRecapGroupsTheDayByProductAndItsDetailListsTheGroup() throws Exception {
        // Worked example for the recap row: TRC401 and TRC402 give 120000 + 80000 = 200000 over 2
        // rows. TRC403's 50000 is excluded because its owner is changed to another merchant.
        HistoryState.transaction(server, "TRC401", "PLNPASCA", "tagihan", "5311000001", 120000, "SUKSES", "-");
        HistoryState.transaction(server, "TRC402", "PLNPASCA", "tagihan", "5311000002", 80000, "SUKSES", "-").put("provider", "PLN PASCABAYAR");
        HistoryState.transaction(server, "TRC403", "PLNPASCA", "tagihan", "5311000003", 50000, "SUKSES", "-").put("owner", "M-200"); // another merchant's
        RiwayatTPMutasiRekap screen = Robolectric.buildActivity(RiwayatTPMutasiRekap.class).setup().get();
        ListView list = HistoryState.newestFirst(screen, 1);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2", ((TextView) row.findViewById(R.id.jml_data)).getText().toString());
        assertEquals("200000", ((TextView) row.findViewById(R.id.harga_toko)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.no_trans).getVisibility()); // the group's key, read on a tap
        assertEquals(View.GONE, row.findViewById(R.id.tipe_mutasi).getVisibility());
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(RiwayatTPMutasiRekapDetil.class.getName(), detail.getComponent().getClassName());

        RiwayatTPMutasiRekapDetil detailScreen = Robolectric.buildActivity(RiwayatTPMutasiRekapDetil.class, detail).setup().get();
        ListView rows = detailScreen.findViewById(android.R.id.list);
        // The detail screen loads the group's rows from the server asynchronously; only the two
        // bills of this merchant belong to the group.
        Waits.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // Index 1 is the second row, the bill given a provider name above; its customer number is
        // read from the built row.
        View line = rows.getAdapter().getView(1, null, rows);
        assertEquals("5311000002", ((TextView) line.findViewById(R.id.id_pelanggan)).getText().toString());
        assertEquals(View.GONE, line.findViewById(R.id.trace_code).getVisibility()); // the row's data, not shown
        rows.performItemClick(line, 1, 1); // the bill's detail gets its biller, which its reprint prints
        // The biller name comes from the provider field set on TRC402 and is passed to the bill
        // detail as nama_provider.
        assertEquals("PLN PASCABAYAR", shadowOf(detailScreen).getNextStartedActivity().getStringExtra("nama_provider"));
        detailScreen.findViewById(R.id.cbLama).performClick();
        detailScreen.findViewById(R.id.cbBaru).performClick(); // back to Baru
        detailScreen.findViewById(R.id.btn_submit).performClick();
        // The first rekap/detil call is made as the detail opens, and the second comes from the
        // resubmit, so the wait is for two.
        Waits.until(() -> server.callsTo("/api/v1/mutasi/find/rekap/detil").size() == 2);
        // Choosing Lama and then Baru leaves the new mode selected, so the resubmit sends tipe
        // "new".
        assertEquals("new", server.callsTo("/api/v1/mutasi/find/rekap/detil").get(1).param("tipe"));
        Waits.settle(); // its answer reaches this screen, not the next test's
    }
}
