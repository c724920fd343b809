/*
 * Runs the older confirmation screen from a hand-built order with printing on, then the purchase
 * and receipt screens against the test server. It checks that the balance drops and that the
 * receipt text names the phone number.
 */
package lpi.myboss.IsiPls.ProductPulsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lpi.myboss.IsiPls.PrepaidFlow;
import lpi.myboss.IsiPls.Pulsa.printStruk;
import lpi.myboss.IsiPls.Pulsa.prosesPulsa;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;

/** The older airtime confirmation: PIN, receipt → prosesPulsa → printStruk; balance lowered, number printed. */
@RunWith(RobolectricTestRunner.class)
public class TrxPulsaKonfirmasiTest {

    @Test
    public void confirmsBuysAndPrintsAirtime() throws Exception {
        StubServer server = StubServer.start();
        server.state.put("balance", 200000L);
        BillFlow.signIn(200000);
        // The order extras are built by hand in place of an earlier screen, and the PIN is the one
        // BillFlow signs in with.
        Intent order = new Intent().putExtra("nohp", "081234567890").putExtra("awal", "10000").putExtra("modal", "10500")
                .putExtra("codeProduct", "S10").putExtra("namaProduct", "Telkomsel 10rb").putExtra("provider", "TSEL")
                .putExtra("nama_toko", "Toko Budi").putExtra("alamat_toko", "Jl. Mawar 1").putExtra("pin", BillFlow.PIN);
        // Printing is on, so confirm grants the Bluetooth permissions and enables the adapter
        // before the screen opens.
        Intent toProses = PrepaidFlow.confirm(TrxPulsaKonfirmasi.class, order, true, "prosesPulsa");

        prosesPulsa buying = PrepaidFlow.buy(prosesPulsa.class, toProses);
        // 200000 less 10000, which is the awal value rather than the modal 10500.
        assertEquals(190000L, server.state.get("balance"));
        assertEquals("190000", BillFlow.setting("saldo"));
        String printed = BillFlow.printed(printStruk.class, BillFlow.next(buying, "printStruk"));
        assertTrue(printed, printed.contains("081234567890"));
    }
}
