/*
 * Runs the TagihanMF screen's inquiry and inquiry printout against a fresh stub with a signed-in
 * balance of 1000000. The inquiry request must carry the MFFIF product code, and the printout must
 * contain the account number. The balance must stay at 1000000, because only an inquiry and a
 * print take place and no payment.
 */
package lpi.myboss.Tagihan.MultiFinance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import lpi.myboss.Tagihan.MultiFinance.FIF.TagihanMF;
import lpi.myboss.Tagihan.MultiFinance.FIF.printTagihanMF;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TagihanMFTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        BillFlow.signIn(1000000);
    }

    @Test
    public void showsTheFifInstalmentAndPrintsTheInquiry() throws Exception {
        TagihanMF screen = Robolectric.buildActivity(TagihanMF.class).setup().get();
        BillFlow.inquire(screen, "505001234");
        assertTrue(server.callsTo("/api/v1/cek/tagihan/listrik").get(0).body.contains("<productcode>MFFIF</productcode>"));
        screen.findViewById(R.id.btnPrintTagihan).performClick();
        String printed = BillFlow.printed(printTagihanMF.class, BillFlow.next(screen, "printTagihanMF"));
        assertTrue(printed, printed.contains("505001234"));
        assertEquals(1000000L, server.state.get("balance"));
    }
}
