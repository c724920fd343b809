/*
 * Tests the electricity bill flow against StubServer, with a balance of 500,000 both on the server
 * and in the settings table. It covers a full payment with its receipt and its Mutasi entry, the
 * print choice, an empty number, and sharing before an inquiry. It also covers reply codes 203,
 * 890 and 900, a reply with no status code, no reply at all, and an unreadable second inquiry.
 * payFromScreen runs the inquiry, a confirm with printing and the payment for the fixed customer
 * number.
 */
package lpi.myboss.Tagihan.Listrik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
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
import testsupport.OnScreen;

@RunWith(RobolectricTestRunner.class)
public class TagihanListrikTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The server and app balances start equal, so both can be compared after the payment.
        server.state.put("balance", 500000L);
        BillFlow.signIn(500000);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text laid out at a phone's size
    public void paysThePlnBillStoresItLowersTheBalanceAndPrintsTheReceipt() throws Exception {
        TagihanListrik screen = Robolectric.buildActivity(TagihanListrik.class).setup().get();
        BillFlow.inquire(screen, "532100001234");
        assertEquals("PELANGGAN 532100001234", ((TextView) screen.findViewById(R.id.tv_nama_pelanggan)).getText().toString());
        // on the phone the page scrolls down to the customer's name, below the four buttons
        OnScreen.scrollTo(screen.findViewById(R.id.tv_nama_pelanggan));

        // A null number reuses the inquiry made just above.
        BillFlow.Paid paid = BillFlow.payAndPrint(screen, null, prosesBayarListrik.class, printPembayaranListrik.class);

        // bill 73,400 (from the number) + admin 2,500
        assertEquals(75900L, paid.shownTotal);
        // 500,000 - 75,900 = 424,100, on the server and in the app's saldo setting.
        assertEquals(424100L, server.state.get("balance"));
        assertEquals("424100", BillFlow.setting("saldo"));
        assertEquals("SUKSES", BillFlow.storedStatus("532100001234"));
        // The tariff line is matched with its exact spacing and trailing newline.
        assertTrue(paid.printed, paid.printed.contains("532100001234") && paid.printed.contains("Tarif/Daya     : R1 /1300 VA\n"));

        // Mutasi lists the paid bill; its detail gets the customer's name, period, bill, admin fee and tariff/power
        lpi.myboss.Riwayat.RiwayatTPMutasi mutasi = Robolectric.buildActivity(lpi.myboss.Riwayat.RiwayatTPMutasi.class).setup().get();
        android.widget.ListView list = mutasi.findViewById(android.R.id.list);
        // Waits until Mutasi lists exactly one entry, the paid bill.
        testsupport.Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(mutasi).getNextStartedActivity();
        assertEquals("PELANGGAN 532100001234", detail.getStringExtra("s_nama_pelanggan"));
        // The period is the current year and month, formatted as yyyyMM in the US locale.
        assertEquals(new java.text.SimpleDateFormat("yyyyMM", java.util.Locale.US).format(new java.util.Date()), detail.getStringExtra("s_periode_tagihan"));
        assertEquals("2500", detail.getStringExtra("s_admin_pelanggan"));
        assertEquals("73400", ((TextView) Robolectric.buildActivity(lpi.myboss.Riwayat.Mutasi.Pulsa.MutasiTagihanDetail.class, detail)
                .setup().get().findViewById(R.id.tv_tagihan_pelanggan)).getText().toString());
        assertEquals("R1 /1300 VA", detail.getStringExtra("tarif_daya"));
    }

    @Test
    public void aReceiptTickedAndThenDeclinedIsNotPrinted() {
        TagihanListrik screen = Robolectric.buildActivity(TagihanListrik.class).setup().get();
        BillFlow.inquire(screen, "532100001234");
        screen.findViewById(R.id.btnBeli).performClick();
        // cBya is clicked and then cBtdk, and the "print" extra must be "a".
        Intent toProses = BillFlow.confirm(BillFlow.next(screen, "TPConfirm"), R.id.cBya, R.id.cBtdk);
        assertEquals("a", toProses.getStringExtra("print")); // "1" prints
    }

    @Test
    public void anEmptyCustomerNumberSendsNothing() {
        TagihanListrik screen = Robolectric.buildActivity(TagihanListrik.class).setup().get();
        screen.findViewById(R.id.imageView5).performClick();
        assertEquals("Silahkan Masukan Nomor Pelanggan Dengan Benar", ShadowToast.getTextOfLatestToast());
        // Passes when no request was recorded at all or none reached the inquiry path.
        assertTrue(server.calls.isEmpty() || server.callsTo("/api/v1/cek/tagihan/listrik").isEmpty());
    }

    @Test
    public void shareBeforeAnyInquiryAsksForOneInsteadOfCrashing() {
        TagihanListrik screen = Robolectric.buildActivity(TagihanListrik.class).setup().get();
        screen.findViewById(R.id.btnShareTagihan).performClick();
        assertEquals("Masukkan nomor pelanggan dan tekan tombol proses", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyCode203KeepsTheBalanceAndMarksTheBillFailed() throws Exception {
        // A server balance of 1,000 is below the 75,900 total, so the payment must get code 203
        // and the balance must stay at 1,000.
        server.state.put("balance", 1000L);
        prosesBayarListrik paying = payFromScreen();
        assertEquals("Saldo Anda tidak mencukupi untuk melakukan transaksi", ShadowToast.getTextOfLatestToast());
        assertEquals(1000L, server.state.get("balance"));
        assertEquals("GAGAL", BillFlow.storedStatus("532100001234"));
        assertNull(BillFlow.next(paying, "printPembayaran"));
    }

    @Test
    public void replyCode890AsksForTheUpdate() throws Exception {
        // A newer app version on the server must give code 890 and an update dialog, with the
        // balance untouched.
        server.state.put("app_version", "9.9.9");
        payFromScreen();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Aplikasi!", shadowOf(dialog).getTitle().toString());
        assertEquals(500000L, server.state.get("balance"));
    }

    @Test
    public void replyCode900SendsTheUserToLogin() throws Exception {
        // A different registered device must give code 900; accepting the dialog must lead to
        // LoginActivity.
        server.state.put("device_imei", "another-device");
        prosesBayarListrik paying = payFromScreen();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Device Berbeda!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so work posted by the button click runs before the started
        // activities are read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent next = BillFlow.next(paying, "LoginActivity");
        assertTrue(next != null);
    }

    @Test
    public void aPaymentReplyWithoutAStatusCodeIsCheckedAgain() throws Exception {
        // a gateway's error page instead of the transaction reply
        server.on("/api/v1/transaksi/bayar/listrik", call -> StubServer.Reply.xml("<html><body>502 Bad Gateway</body></html>"));
        prosesBayarListrik paying = payFromScreen();
        assertTrue(BillFlow.next(paying, "printPembayaranListrik") != null);
        // A reply without a status code must still end at the receipt screen, with the bill stored
        // as PENDING.
        assertEquals("PENDING", BillFlow.storedStatus("532100001234"));
    }

    @Test
    public void aPaymentWithNoReplyAsksWhetherToCheckTheTransaction() throws Exception {
        // An HTTP 500 with an empty body.
        server.on("/api/v1/transaksi/bayar/listrik", call -> new StubServer.Reply(500, "text/xml", ""));
        payFromScreen();
        assertEquals("Koneksi Terputus", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("PENDING", BillFlow.storedStatus("532100001234"));
    }

    @Test
    public void anUnreadableSecondInquiryDoesNotShowTheFirstBillAgain() {
        TagihanListrik screen = Robolectric.buildActivity(TagihanListrik.class).setup().get();
        BillFlow.inquire(screen, "532100001234");
        // Only the second inquiry gets an empty transaction element.
        server.on("/api/v1/cek/tagihan/listrik", call -> StubServer.Reply.xml("<transaction></transaction>"));
        ((TextView) screen.findViewById(R.id.editText3)).setText("532100005678");
        screen.findViewById(R.id.imageView5).performClick();
        testsupport.Waits.until(() -> "Proses Inquiry Gagal ()".equals(ShadowToast.getTextOfLatestToast()));
        // hrg_d must be cleared rather than left showing the first bill.
        assertEquals("", ((TextView) screen.findViewById(R.id.hrg_d)).getText().toString());
    }

    /**
     * Shared path for the reply-code tests: inquiry for the fixed number, Buy, confirm with
     * printing, then pay until there is an outcome.
     */
    private prosesBayarListrik payFromScreen() {
        TagihanListrik screen = Robolectric.buildActivity(TagihanListrik.class).setup().get();
        BillFlow.inquire(screen, "532100001234");
        screen.findViewById(R.id.btnBeli).performClick();
        Intent toProses = BillFlow.confirm(BillFlow.next(screen, "TPConfirm"), true);
        return BillFlow.pay(prosesBayarListrik.class, toProses);
    }
}
