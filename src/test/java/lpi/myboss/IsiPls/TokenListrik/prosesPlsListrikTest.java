/*
 * Buys a PLN token through TrxPulsa's PLN tab and its confirm and purchase screens. It checks the
 * server balance, the token and meter details on the printed receipt, the on-screen receipt, and
 * printing twice to a paired printer. Two more tests take the path without a receipt: one with the
 * server's normal reply, one whose reply lacks its balance element. setUp seeds a 300,000 balance
 * on both sides and one 50,000 token item.
 */
package lpi.myboss.IsiPls.TokenListrik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.pulsa.listrik.PulsaListrikFragment;
import lpi.myboss.Fungsi.DialogMessageImage;
import lpi.myboss.IsiPls.PrepaidFlow;
import lpi.myboss.IsiPls.ProductPulsa.TrxPulsa;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.PrinterDevices;
import testsupport.Waits;

/** Buying a PLN token from TrxPulsa's PLN tab: the token the server issues is printed. */
@RunWith(RobolectricTestRunner.class)
public class prosesPlsListrikTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.state.put("balance", 300000L);
        BillFlow.signIn(300000);
        PrepaidFlow.catalogue("pulsa_listrik", "PLN50", "50000", "51500");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void buysAPlnTokenAndPrintsTheToken() throws Exception {
        TrxPulsa screen = PrepaidFlow.choose("pulsa_listrik", PulsaListrikFragment.class, "532100001234");
        // getGlobalVisibleRect returns false when no part of the view lies on screen. So Beli must
        // be reachable without scrolling.
        assertTrue("Beli is on the phone's screen", PrepaidFlow.page(screen, PulsaListrikFragment.class).findViewById(lpi.myboss.R.id.btnBeli).getGlobalVisibleRect(new android.graphics.Rect()));
        Intent toProses = PrepaidFlow.confirm(isiPlsListrikKonfirmasi.class, BillFlow.next(screen, "isiPlsListrikKonfirmasi"), true, "prosesPlsListrik");
        prosesPlsListrik buying = PrepaidFlow.buy(prosesPlsListrik.class, toProses);
        Intent receipt = BillFlow.next(buying, "printStukListrik");

        // 300,000 less 51,500, the second of the two amounts given to catalogue, leaves 248,500.
        // Here the second amount is charged, unlike the data purchase.
        assertEquals(248500L, server.state.get("balance"));
        // The token comes from the first paid record the server kept. Its serialnumber holds the
        // token before a slash.
        Map<String, String> sold = ((Map<String, Map<String, String>>) server.state.get("tagihan_paid")).values().iterator().next();
        // The printed kWh follows 50,000 × 0.976 = 48,800, then 48,800 ÷ 1,444.70 ≈ 33.78, which
        // is printed as 33.8.
        String printed = BillFlow.printed(printStukListrik.class, receipt);
        // The print is compared with spaces and hyphens stripped because it shows the token in
        // groups.
        assertTrue(printed, printed.replace(" ", "").replace("-", "").contains(sold.get("serialnumber").split("/")[0]));
        // the meter, the customer and what 50,000 buys (less 2.4% PPJ at R1/1300 VA's Rp 1,444.70 a kWh)
        assertTrue(printed, printed.contains("NO METER        : 532100001234\n") && printed.contains("NAMA            : PELANGGAN 532100001234\n")
                && printed.contains("TARIF/DAYA      : R1/1300VA\n") && printed.contains("JML KWH         : 33.8 KWH\n")
                && printed.contains("RP BAYAR        : Rp. 51,500\n"));
        // The printer is paired before the receipt screen is built, so the screen can connect to
        // it when it starts.
        PrinterDevices printer = PrinterDevices.paired(BillFlow.PRINTER);
        printStukListrik shown = org.robolectric.Robolectric.buildActivity(printStukListrik.class, receipt).setup().get();
        String text = ((android.widget.TextView) shown.findViewById(lpi.myboss.R.id.view_isi_struk)).getText().toString();
        // The on-screen copy uses shorter padding than the printed copy and drops the "Rp."
        // prefix.
        assertTrue(text, text.contains("RP BAYAR     : 51,500\n"));
        // Print struk pressed twice prints the same receipt twice
        Waits.until(() -> ((android.widget.Button) shown.findViewById(lpi.myboss.R.id.btn_connect)).getText().toString().equals("Disconnect"));
        shown.findViewById(lpi.myboss.R.id.print_struk).performClick();
        String first = PrinterDevices.text(printer.received());
        shown.findViewById(lpi.myboss.R.id.print_struk).performClick();
        assertTrue(first, first.contains("RP BAYAR        : Rp. 51,500\n"));
        // The second press must send exactly the same text as the first.
        assertEquals(first, PrinterDevices.text(printer.received()));
    }

    @Test
    public void aTokenBoughtWithoutAReceiptShowsItsOutcome() throws Exception {
        TrxPulsa screen = PrepaidFlow.choose("pulsa_listrik", PulsaListrikFragment.class, "532100001234");
        // Passing false chooses no receipt, so the purchase leads to DialogMessageImage instead of
        // printStukListrik.
        Intent toProses = PrepaidFlow.confirm(isiPlsListrikKonfirmasi.class, BillFlow.next(screen, "isiPlsListrikKonfirmasi"), false, "prosesPlsListrik");
        Intent outcome = BillFlow.next(PrepaidFlow.buy(prosesPlsListrik.class, toProses), "DialogMessageImage");

        DialogMessageImage shown = org.robolectric.Robolectric.buildActivity(DialogMessageImage.class, outcome).setup().get();
        assertEquals("SUKSES", ((android.widget.TextView) shown.findViewById(lpi.myboss.R.id.tv_info2)).getText().toString());
        // its banner is asked for by the token's provider (PLN)
        Waits.until(() -> !server.callsTo("/api/v1/android/home/bannerstatus").isEmpty());
        assertTrue(server.callsTo("/api/v1/android/home/bannerstatus").get(0).body.contains("\"provider\":\"PLN\""));
    }

    @Test
    public void aTokenBoughtWithAReplyWithoutTheBalanceShowsItsOutcome() throws Exception {
        // MoneyApi.prepaid builds the server's usual purchase reply. setAccessible lets the test
        // call it from outside its class.
        java.lang.reflect.Method prepaid = Class.forName("stubserver.MoneyApi").getDeclaredMethod("prepaid", StubServer.class, String.class);
        prepaid.setAccessible(true);
        // The reply is built as usual and then stripped of its balance element, so the missing
        // balance is the only difference.
        server.on("/api/v1/transaksi/beli/pulsa", call -> StubServer.Reply.xml(((String) prepaid.invoke(null, server, call.body))
                .replaceAll("<balance>[0-9]*</balance>", "")));
        TrxPulsa screen = PrepaidFlow.choose("pulsa_listrik", PulsaListrikFragment.class, "532100001234");
        Intent toProses = PrepaidFlow.confirm(isiPlsListrikKonfirmasi.class, BillFlow.next(screen, "isiPlsListrikKonfirmasi"), false, "prosesPlsListrik");
        Intent outcome = BillFlow.next(PrepaidFlow.buy(prosesPlsListrik.class, toProses), "DialogMessageImage");
        // The outcome still reports SUKSES when the reply has no balance.
        assertEquals("SUKSES", outcome.getStringExtra("message"));
    }
}
