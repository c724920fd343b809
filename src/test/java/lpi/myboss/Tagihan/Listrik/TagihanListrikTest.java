package lpi.myboss.Tagihan.Listrik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jd.DatabaseHelper;
import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TagihanListrikTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.state.put("balance", 500000L);
        BillFlow.signIn(500000);
    }

    @Test
    public void paysThePlnBillStoresItLowersTheBalanceAndPrintsTheReceipt() throws Exception {
        TagihanListrik screen = Robolectric.buildActivity(TagihanListrik.class).setup().get();
        BillFlow.inquire(screen, "532100001234");
        assertEquals("PELANGGAN 532100001234", ((TextView) screen.findViewById(R.id.tv_nama_pelanggan)).getText().toString());

        screen.findViewById(R.id.btnBeli).performClick();
        Intent proses = BillFlow.confirm(BillFlow.next(screen, "TPConfirm"), true);
        prosesBayarListrik paying = BillFlow.pay(prosesBayarListrik.class, proses);
        Intent receipt = BillFlow.next(paying, "printPembayaranListrik");

        // bill 73,400 (from the number) + admin 2,500
        assertEquals(424100L, server.state.get("balance"));
        assertEquals("424100", BillFlow.setting("saldo"));
        try (Cursor row = new DatabaseHelper(ApplicationProvider.getApplicationContext()).getReadableDatabase()
                .rawQuery("SELECT status FROM tabel_riwayat_tagihan WHERE accnumber1 = ?", new String[]{"532100001234"})) {
            assertTrue(row.moveToFirst());
            assertEquals("SUKSES", row.getString(0));
        }
        String printed = BillFlow.printed(printPembayaranListrik.class, receipt);
        assertTrue(printed, printed.contains("532100001234"));
    }
}
