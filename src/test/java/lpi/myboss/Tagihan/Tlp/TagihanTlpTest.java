/*
 * Robolectric tests of the telephone bill screens, run against a StubServer that each test starts
 * fresh and signs into with a balance of 1,000,000. The payment test enters area code and number,
 * waits for the inquiry, then pays and prints through BillFlow. It checks the request body, the
 * server balance and the receipt text. Two tests start the print screens directly with an empty
 * transaction time and check that the total line still prints. The last test makes the pay
 * endpoint fail and expects the disconnection dialog.
 */
package lpi.myboss.Tagihan.Tlp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TagihanTlpTest {
    /**
     * Replaced in each setUp; tests read its recorded calls (callsTo) and its shared state map
     * (state).
     */
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The 1,000,000 signed in here is the base that the balance check in the payment test
        // subtracts from.
        BillFlow.signIn(1000000);
    }

    @Test
    public void paysTheTelkomBillOfAreaCodeAndNumber() throws Exception {
        BillFlow.product("TLKMTELEPON", "TELKOM");
        TagihanTlp screen = Robolectric.buildActivity(TagihanTlp.class).setup().get();
        ((TextView) screen.findViewById(R.id.kd_area)).setText("021");
        ((TextView) screen.findViewById(R.id.no_tlp)).setText("5551234");
        // Tapping imageView5 sends the inquiry; hrg_d only gets text once the reply has been
        // handled, so the wait is what makes the name assertion meaningful.
        screen.findViewById(R.id.imageView5).performClick();
        testsupport.Waits.until(() -> ((TextView) screen.findViewById(R.id.hrg_d)).getText().length() > 0);
        // the customer is the whole number, area code and number
        assertEquals("PELANGGAN 0215551234", ((TextView) screen.findViewById(R.id.tv_nama_pelanggan)).getText().toString());
        // Carries the inquiry screen through the process and print activities and returns what the
        // screen showed as the total and what was printed.
        BillFlow.Paid paid = BillFlow.payAndPrint(screen, null, prosesBayarTlp.class, printPembayaranTlp.class);
        // Only the first inquiry call is inspected; its body must carry the bare number 5551234 in
        // accnumber2, apart from the area code.
        assertTrue(server.callsTo("/api/v1/cek/tagihan/telepon").get(0).body.contains("<accnumber2>5551234</accnumber2>"));
        // The charge must equal the shown total, e.g. a shown 52,500 would leave 947,500 on the
        // server.
        assertEquals(1000000L - paid.shownTotal, server.state.get("balance"));
        // The printed text doubles as the failure message, so a failing run shows the whole
        // receipt.
        assertTrue(paid.printed, paid.printed.contains("021"));
    }

    @Test
    public void printsAPaidBillWhoseReplyLeftTheTransactionTimeEmpty() throws Exception {
        // prosesBayarTlp hands on the reply's transaction time as it came, here empty
        Intent paid = new Intent(RuntimeEnvironment.getApplication(), printPembayaranTlp.class)
                .putExtra("nama_toko", "Toko Budi").putExtra("alamat_toko", "Jl. Mawar 1")
                .putExtra("status_transaksi", "SUKSES").putExtra("inquiry_transactionstatus", "000")
                .putExtra("inquiry_transactiontime", "").putExtra("new_total_bayar", "52,500")
                .putExtra("listrik_pasca_accname", "PELANGGAN 0215551234").putExtra("provider_name", "TELKOM");
        // BillFlow.printed starts the given print activity with this intent and returns the text
        // it produced.
        String printed = BillFlow.printed(printPembayaranTlp.class, paid);
        // "52,500" is matched as passed in new_total_bayar, commas included, so the screen must
        // print the extra unchanged.
        assertTrue(printed, printed.contains("Total Bayar    : Rp. 52,500"));
    }

    @Test
    public void printsAnInquiryWhoseReplyLeftTheTransactionTimeEmpty() throws Exception {
        // TagihanTlp hands on the inquiry reply's transaction time as it came, here empty
        Intent inquiry = new Intent(RuntimeEnvironment.getApplication(), printTagihanTlp.class)
                .putExtra("nama_toko", "Toko Budi").putExtra("alamat_toko", "Jl. Mawar 1")
                .putExtra("inquiry_transactiontime", "").putExtra("new_total_bayar", "52,500")
                .putExtra("listrik_pasca_accname", "PELANGGAN 0215551234").putExtra("pinalty", "");
        // The inquiry receipt gets an empty pinalty as well as an empty time, and must still reach
        // the total line.
        String printed = BillFlow.printed(printTagihanTlp.class, inquiry);
        assertTrue(printed, printed.contains("Total Bayar    : Rp. 52,500"));
    }

    @Test
    public void aPaymentWithNoReplyAndNoReceiptAsksWhetherToCheckTheTransaction() throws Exception {
        BillFlow.product("TLKMTELEPON", "TELKOM");
        // A 500 with an empty body gives the payment neither a reply nor a receipt.
        server.on("/api/v1/transaksi/bayar/telepon", call -> new StubServer.Reply(500, "text/xml", ""));
        TagihanTlp screen = Robolectric.buildActivity(TagihanTlp.class).setup().get();
        ((TextView) screen.findViewById(R.id.kd_area)).setText("021");
        ((TextView) screen.findViewById(R.id.no_tlp)).setText("5551234");
        screen.findViewById(R.id.imageView5).performClick();
        testsupport.Waits.until(() -> ((TextView) screen.findViewById(R.id.hrg_d)).getText().length() > 0);
        screen.findViewById(R.id.btnBeli).performClick();
        // The confirm intent comes from what the screen started after btnBeli; it is run through
        // BillFlow.confirm and then handed to prosesBayarTlp.
        BillFlow.pay(prosesBayarTlp.class, BillFlow.confirm(BillFlow.next(screen, "TPConfirm"), false));
        // Only the latest dialog's title is checked.
        assertEquals("Koneksi Terputus", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
