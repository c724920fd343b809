/*
 * Tests the Bpjs bill screen end to end against StubServer. It covers inquiring with a month count
 * picked in the spinner, then paying and printing. It also covers how the payment screen handles a
 * reply without its status, an empty reply, and a pending reply with no time. Further tests cover
 * a name list in the inquiry, sharing before any inquiry, and printing the inquiry receipt with a
 * long store address or with no receipt text. Before each test a fresh StubServer starts and a
 * merchant signs in with a balance of 1,000,000.
 */
package lpi.myboss.Tagihan.Bpjs;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TagihanBpjsTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        BillFlow.signIn(1000000);
    }

    @Test
    public void paysTheBpjsBillForTheMonthsPicked() throws Exception {
        TagihanBpjs screen = Robolectric.buildActivity(TagihanBpjs.class).setup().get();
        ((android.widget.Spinner) screen.findViewById(R.id.bln)).setSelection(2);
        // Spinner position 2 must reach the inquiry as <accnumber3>2</accnumber3> and show as the
        // period, as the next asserts check.
        BillFlow.inquire(screen, "8888801234567890");
        assertEquals("2", ((TextView) screen.findViewById(R.id.tv_periode_pelanggan)).getText().toString());
        BillFlow.Paid paid = BillFlow.payAndPrint(screen, null, prosesBayarBpjs.class, printPembayaranBpjs.class);
        assertTrue(server.callsTo("/api/v1/cek/tagihan/bpjs").get(0).body.contains("<accnumber3>2</accnumber3>"));
        // two months of 139,000 (from the number) + admin 2,500
        assertEquals(280500L, paid.shownTotal);
        // The server's balance must fall by exactly the shown total: 1,000,000 - 280,500 =
        // 719,500.
        assertEquals(1000000L - paid.shownTotal, server.state.get("balance"));
        assertEquals("SUKSES", BillFlow.storedStatus("8888801234567890"));
        assertTrue(paid.printed, paid.printed.contains("Toko Budi") && paid.printed.contains("SUKSES (000)"));
    }

    @Test
    public void aPaymentReplyWithoutItsStatusIsCheckedAndEndsPaid() throws Exception {
        // TagihanApi.answer builds the server's normal reply and is reached by reflection. The
        // handler reuses that reply and removes only the status element.
        java.lang.reflect.Method answer = Class.forName("stubserver.TagihanApi").getDeclaredMethod("answer", StubServer.class, String.class);
        answer.setAccessible(true);
        // the biller takes the money, but its reply lacks the transactionstatus element
        server.on("/api/v1/transaksi/bayar/bpjs", call -> StubServer.Reply.xml(((String) answer.invoke(null, server, call.body))
                .replace("<transactionstatus>000</transactionstatus>", "")));
        TagihanBpjs screen = Robolectric.buildActivity(TagihanBpjs.class).setup().get();
        ((android.widget.Spinner) screen.findViewById(R.id.bln)).setSelection(1);
        BillFlow.Paid paid = BillFlow.payAndPrint(screen, "8888801234567890", prosesBayarBpjs.class, printPembayaranBpjs.class);
        // Even without the status in the reply, the status check that pay waits through ends with
        // a stored SUKSES.
        assertEquals("SUKSES", BillFlow.storedStatus("8888801234567890"));
        assertTrue(paid.printed, paid.printed.contains("SUKSES (000)"));
    }

    @Test
    public void aPaymentWithNoReplyOffersToCheckTheTransaction() {
        // An empty XML body reaches the payment screen as no usable reply.
        server.on("/api/v1/transaksi/bayar/bpjs", call -> StubServer.Reply.xml(""));
        TagihanBpjs screen = Robolectric.buildActivity(TagihanBpjs.class).setup().get();
        ((android.widget.Spinner) screen.findViewById(R.id.bln)).setSelection(1);
        BillFlow.inquire(screen, "8888801234567890");
        screen.findViewById(R.id.btnBeli).performClick();
        // Passing false to confirm skips printing; pay returns once the alert dialog shows, since
        // done counts a dialog as an outcome.
        BillFlow.pay(prosesBayarBpjs.class, BillFlow.confirm(BillFlow.next(screen, "TPConfirm"), false));
        assertEquals("Koneksi Terputus", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("DALAM PROSES", BillFlow.storedStatus("8888801234567890"));
    }

    @Test
    public void aParticipantListIsShownAndStoredWithoutATrailingComma() throws Exception {
        java.lang.reflect.Method answer = Class.forName("stubserver.TagihanApi").getDeclaredMethod("answer", StubServer.class, String.class);
        answer.setAccessible(true);
        // The inquiry name becomes two names separated by a comma and a space. The screen must
        // show and store it with the space removed.
        server.on("/api/v1/cek/tagihan/bpjs", call -> StubServer.Reply.xml(((String) answer.invoke(null, server, call.body))
                .replace("<accname>PELANGGAN 8888801234567890</accname>", "<accname>BUDI, SITI</accname>")));
        TagihanBpjs screen = Robolectric.buildActivity(TagihanBpjs.class).setup().get();
        ((android.widget.Spinner) screen.findViewById(R.id.bln)).setSelection(1);
        BillFlow.inquire(screen, "8888801234567890");
        assertEquals("BUDI,SITI", ((TextView) screen.findViewById(R.id.tv_nama_pelanggan)).getText().toString());
        // A null number reuses the inquiry made just above.
        BillFlow.payAndPrint(screen, null, prosesBayarBpjs.class, printPembayaranBpjs.class);
        try (android.database.Cursor row = new jd.DatabaseHelper(screen).getReadableDatabase().rawQuery(
                "SELECT accname FROM tabel_riwayat_tagihan WHERE accnumber1 = ?", new String[]{"8888801234567890"})) {
            assertTrue(row.moveToFirst());
            assertEquals("BUDI,SITI", row.getString(0)); // as the history's detail shows and reprints it
        }
    }

    @Test
    public void sharingBeforeAnyInquiryAsksForOneInsteadOfCrashing() {
        TagihanBpjs screen = Robolectric.buildActivity(TagihanBpjs.class).setup().get();
        // Share is pressed with no inquiry made, and a toast must ask for the number.
        screen.findViewById(R.id.btnShareTagihan).performClick();
        assertEquals("Masukkan nomor pelanggan dan tekan tombol proses", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printsTheReceiptOfAPendingPaymentThatCameWithoutATime() throws Exception {
        // the server takes the payment as pending (002) and names no transaction time yet, nor does its status check
        server.on("/api/v1/transaksi/bayar/bpjs", call -> StubServer.Reply.xml("<transaction-status><tracecode>P1</tracecode>"
                + "<transactionstatus>002</transactionstatus><responsestatus>DALAM PROSES</responsestatus></transaction-status>"));
        TagihanBpjs screen = Robolectric.buildActivity(TagihanBpjs.class).setup().get();
        ((android.widget.Spinner) screen.findViewById(R.id.bln)).setSelection(1);
        BillFlow.inquire(screen, "8888801234567890");
        // pay keeps moving the looper past each status check, so the receipt shows the pending
        // status with its code.
        BillFlow.Paid paid = BillFlow.payAndPrint(screen, null, prosesBayarBpjs.class, printPembayaranBpjs.class);
        assertTrue(paid.printed, paid.printed.contains("DALAM PROSES (002)"));
    }

    @Test
    public void printsTheWholeLongStoreAddressOnTheInquiryReceipt() throws Exception {
        String address = "Jl. Mawar Merah No. 12, RT 03 RW 04, Kel. Sukamaju, Kota Bandung"; // 64 characters: two lines
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("kode", "alamat_toko");
        row.put("text1", app.util2.MerchantHelper.encryptString(org.robolectric.RuntimeEnvironment.getApplication(), address));
        // The address setting is overwritten, encrypted the same way signIn stores it.
        new jd.DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication()).getWritableDatabase()
                .insertWithOnConflict("tabel_setting", null, row, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
        TagihanBpjs screen = Robolectric.buildActivity(TagihanBpjs.class).setup().get();
        ((android.widget.Spinner) screen.findViewById(R.id.bln)).setSelection(1);
        BillFlow.inquire(screen, "8888801234567890");
        screen.findViewById(R.id.btnPrintTagihan).performClick();
        String printed = BillFlow.printed(printTagihanBpjs.class, BillFlow.next(screen, "printTagihanBpjs"));
        // Both the first 42 characters and the tail of the address must appear in the output, so
        // none of it is cut off.
        assertTrue(printed, printed.contains(address.substring(0, 42)) && printed.contains("Sukamaju, Kota Bandung"));
    }

    @Test
    public void printsTheInquiryOfABillerThatSentNoReceiptText() throws Exception {
        TagihanBpjs screen = Robolectric.buildActivity(TagihanBpjs.class).setup().get();
        ((android.widget.Spinner) screen.findViewById(R.id.bln)).setSelection(1);
        BillFlow.inquire(screen, "8888801234567890");
        screen.findViewById(R.id.btnPrintTagihan).performClick();
        Intent receipt = BillFlow.next(screen, "printTagihanBpjs");
        receipt.removeExtra("receipt"); // as when the inquiry reply has no <receipt>
        String printed = BillFlow.printed(printTagihanBpjs.class, receipt);
        // Without receipt text, the printout must still carry a line with the customer number.
        assertTrue(printed, printed.contains("NO PESERTA BPJS : 8888801234567890"));
    }
}
