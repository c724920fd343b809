/*
 * Runs the TagihanPgn screen through inquiry, payment and print against a fresh stub. It also
 * checks that a disabled product makes the screen open with a closed-service notice.
 */
package lpi.myboss.Tagihan.Pgn;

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

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TagihanPgnTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        BillFlow.signIn(1000000);
    }

    @Test
    public void paysThePgnGasBill() throws Exception {
        TagihanPgn screen = Robolectric.buildActivity(TagihanPgn.class).setup().get();
        BillFlow.Paid paid = BillFlow.payAndPrint(screen, "0110002233", prosesBayarPgn.class, printPembayaranPgn.class);
        // The inquiry goes to the specialtagihan endpoint rather than the listrik one used
        // elsewhere. Its body must name the GASALAMPGN product.
        assertTrue(server.callsTo("/api/v1/cek/specialtagihan/pgn").get(0).body.contains("GASALAMPGN"));
        assertEquals(1000000L - paid.shownTotal, server.state.get("balance"));
        assertTrue(paid.printed, paid.printed.contains("0110002233"));
    }

    @Test
    public void aClosedGasProductShowsTheServiceClosedNotice() {
        BillFlow.product("HPLNPASCA", "PLN PASCABAYAR"); // the electricity product stays open
        BillFlow.product("GASALAMPGN", "PGN GAS");
        // Setting is_enabled to 'FALSE' after registering the product is the only change made, so
        // any notice raised on setup comes from this row.
        new jd.DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("UPDATE tabel_tagihan_product SET is_enabled = 'FALSE' WHERE kode_product = 'GASALAMPGN'");
        Robolectric.buildActivity(TagihanPgn.class).setup();
        // The notice is read as the latest alert dialog, so it must have been raised during setup
        // itself, since nothing else runs in between.
        android.app.AlertDialog notice = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no notice shown", notice != null);
        assertEquals("Saat Ini Product PGN GAS Close/Tutup Sementara", org.robolectric.Shadows.shadowOf(notice).getMessage().toString());
    }
}
