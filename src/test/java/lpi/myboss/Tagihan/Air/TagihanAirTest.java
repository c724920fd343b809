/*
 * Pays water bills through the bill screen, with BillFlow driving inquiry, confirmation, payment
 * and receipt against a stub server, after signing in with a balance of 1,000,000. Tests cover a
 * full payment and its history row, payments answered by an empty reply or an error page, a screen
 * with no stored balance, a failed second inquiry, and the short inquiry receipt. The water
 * product is added to the product table first, so the region name typed in the autocomplete field
 * maps to its product code in the inquiry request.
 */
package lpi.myboss.Tagihan.Air;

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
public class TagihanAirTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The starting balance that the payment test subtracts the shown total from.
        BillFlow.signIn(1000000);
    }

    @Test
    public void paysTheWaterBillOfTheRegionPickedFromTheProductTable() throws Exception {
        BillFlow.product("PAMBDG", "PDAM KOTA BANDUNG");
        TagihanAir screen = Robolectric.buildActivity(TagihanAir.class).setup().get();
        ((TextView) screen.findViewById(R.id.autoCompleteTextView)).setText("PDAM KOTA BANDUNG");
        // Returns the total the screens showed and the printed receipt text, both used below.
        BillFlow.Paid paid = BillFlow.payAndPrint(screen, "100200", prosesBayarAir.class, printPembayaranAir.class);
        assertTrue(server.callsTo("/api/v1/cek/tagihan/pam").get(0).body.contains("<productcode>PAMBDG</productcode>"));
        // The balance must fall by exactly the total shown: a total of 12,500, for example, would
        // leave 987,500.
        assertEquals(1000000L - paid.shownTotal, server.state.get("balance"));
        assertEquals("SUKSES", BillFlow.storedStatus("100200"));
        // The receipt text is also the assertion message, so a failure prints it.
        assertTrue(paid.printed, paid.printed.contains("PDAM KOTA BANDUNG") && paid.printed.contains("SUKSES (000)"));

        // the paid bill's row in the balance history opens the bill's detail
        lpi.myboss.Riwayat.RiwayatTPMutasi history = Robolectric.buildActivity(lpi.myboss.Riwayat.RiwayatTPMutasi.class).setup().get();
        android.widget.ListView rows = history.findViewById(android.R.id.list);
        // History loads asynchronously; its single row is the bill just paid.
        testsupport.Waits.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals(lpi.myboss.Riwayat.Mutasi.Pulsa.MutasiTagihanDetail.class.getName(),
                org.robolectric.Shadows.shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPaymentWithoutReplyIsKeptPendingAndOffersAStatusCheck() {
        Intent toProses = confirmedWithoutPrint("100200");
        // For this test the payment endpoint answers with an empty XML body.
        server.on("/api/v1/transaksi/bayar/pam", call -> StubServer.Reply.xml(""));
        Robolectric.buildActivity(prosesBayarAir.class, toProses).setup();
        testsupport.Waits.until(BillFlow::hasDialog);
        assertEquals("Koneksi Terputus", org.robolectric.Shadows.shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getTitle());
        // The payment is kept PENDING locally, neither paid nor failed, with a dialog offering a
        // status check.
        assertEquals("PENDING", BillFlow.storedStatus("100200"));
    }

    @Test
    public void aPaymentAnsweredByAnErrorPageIsCheckedAgain() {
        Intent toProses = confirmedWithoutPrint("100200");
        server.on("/api/v1/transaksi/bayar/pam", call -> new StubServer.Reply(200, "text/html", "<html><body>Bad Gateway</body></html>"));
        BillFlow.pay(prosesBayarAir.class, toProses);
        // An HTML page where XML was expected leads to one call to the mutation check endpoint,
        // and the stored status stays PENDING.
        assertEquals(1, server.callsTo("/api/v1/cek/trx/mutasi").size());
        assertEquals("PENDING", BillFlow.storedStatus("100200"));
    }

    /** Inquiry of this number, Buy, and TPConfirm without printing: gives prosesBayarAir's intent. */
    private Intent confirmedWithoutPrint(String number) {
        BillFlow.product("PAMBDG", "PDAM KOTA BANDUNG");
        TagihanAir screen = Robolectric.buildActivity(TagihanAir.class).setup().get();
        ((TextView) screen.findViewById(R.id.autoCompleteTextView)).setText("PDAM KOTA BANDUNG");
        BillFlow.inquire(screen, number);
        screen.findViewById(R.id.btnBeli).performClick();
        // Passing false to confirm declines printing; the intent returned is the one that starts
        // prosesBayarAir.
        return BillFlow.confirm(BillFlow.next(screen, "TPConfirm"), false);
    }

    @Test
    public void opensWithoutABalanceRow() {
        // With the saldo row deleted, the screen must still open and show the stored name.
        new jd.DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication()).getWritableDatabase().delete("tabel_setting", "kode = 'saldo'", null);
        TagihanAir screen = Robolectric.buildActivity(TagihanAir.class).setup().get();
        assertEquals("Budi", ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void anUnreadableSecondInquiryDoesNotShowTheFirstBillAgain() {
        BillFlow.product("PAMBDG", "PDAM KOTA BANDUNG");
        TagihanAir screen = Robolectric.buildActivity(TagihanAir.class).setup().get();
        ((TextView) screen.findViewById(R.id.autoCompleteTextView)).setText("PDAM KOTA BANDUNG");
        BillFlow.inquire(screen, "100200");
        // The second inquiry gets an empty transaction element that cannot be read, and the price
        // field must be cleared rather than keep the first bill's amount.
        server.on("/api/v1/cek/tagihan/pam", call -> StubServer.Reply.xml("<transaction></transaction>"));
        ((TextView) screen.findViewById(R.id.editText3)).setText("100300");
        // This image view starts the inquiry for the number just typed.
        screen.findViewById(R.id.imageView5).performClick();
        testsupport.Waits.until(() -> "Proses Inquiry Gagal".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((TextView) screen.findViewById(R.id.hrg_d)).getText().toString());
    }

    @Test
    public void theShortInquiryReceiptPrintsTheBillsPenalty() throws Exception {
        // as TagihanAir's print button starts it for a biller without a detailed layout
        Intent inquiry = new Intent().putExtra("nama_toko", "Toko Budi").putExtra("alamat_toko", "Jl. Mawar 1")
                .putExtra("inquiry_transactiontime", "260105093000").putExtra("listrik_pasca_accnumber1", "100200")
                .putExtra("biller", "PAMBDG").putExtra("receipt", "NULL").putExtra("ispinalty", "TRUE").putExtra("pinalty", "15000");
        // With ispinalty TRUE, the penalty of 15000 is printed with a thousands comma, as Rp.
        // 15,000.
        String printed = BillFlow.printed(printTagihanAir.class, inquiry);
        assertTrue(printed, printed.contains("Penalti        : Rp. 15,000"));
    }
}
