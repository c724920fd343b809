/*
 * Exercises the mutation history screen against a stub server. Tests list today's rows and route
 * each kind of row (pulsa, PLN token, water bill, BPJS, e-payment, microlending) to its own detail
 * screen. Receipts are reprinted through a fake paired Bluetooth printer. Purchase tests first run
 * a real buy or pay flow so the stub server holds the transaction the history then lists. The
 * reprint helper chains detail screen, print click, receipt screen, connection wait and print, and
 * returns the printed text. The remaining tests cover the Lama/Baru range switch, incoming money,
 * an empty day and a server error message.
 */
package lpi.myboss.Riwayat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.pulsa.listrik.PulsaListrikFragment;
import lpi.myboss.Fungsi.DialogBarcode;
import lpi.myboss.Fungsi.DialogBarcodeTimeLocation;
import lpi.myboss.IsiPls.PrepaidFlow;
import lpi.myboss.IsiPls.ProductPulsa.TrxPulsa;
import lpi.myboss.IsiPls.ProductPulsa.TrxPulsaKonfirmasi;
import lpi.myboss.IsiPls.Pulsa.prosesPulsa;
import lpi.myboss.IsiPls.TokenListrik.isiPlsListrikKonfirmasi;
import lpi.myboss.IsiPls.TokenListrik.prosesPlsListrik;
import lpi.myboss.PrinterBluetooth.DialogPrint;
import lpi.myboss.R;
import lpi.myboss.Riwayat.Mutasi.Pulsa.MutasiPlsDetail;
import lpi.myboss.Riwayat.Mutasi.Pulsa.MutasiTagihanDetail;
import lpi.myboss.Riwayat.Mutasi.Pulsa.MutasiTagihanDetailBpjs;
import lpi.myboss.Riwayat.Transaksi.Pulsa.printCopyStrukPls;
import lpi.myboss.Riwayat.Transaksi.Tagihan.printCopyStrukTagihanMutasi;
import lpi.myboss.Tagihan.Air.TagihanAir;
import lpi.myboss.Tagihan.Air.prosesBayarAir;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.HistoryState;
import testsupport.OnScreen;
import testsupport.PrinterDevices;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class RiwayatTPMutasiTest {
    /**
     * Replaced in setUp for each test; tests seed transactions, read its recorded calls and state,
     * and override replies per path.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        HistoryState.loggedIn(RuntimeEnvironment.getApplication());
    }

    @Test
    public void todaysMutationsAreListedAndOpenTheirDetail() throws Exception {
        HistoryState.transaction(server, "TRC100", "TSEL10", "pulsa", "081234567890", 10500, "SUKSES", "SN-77");
        View row = HistoryState.mutation();
        // The row's label joins the product code and the status with a single space.
        assertEquals("TSEL10 SUKSES", ((TextView) row.findViewById(R.id.product_display)).getText().toString());
        RiwayatTPMutasi screen = HistoryState.pick(row);
        // A pulsa row opens MutasiPlsDetail, and the serial number and customer number are
        // forwarded as extras.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MutasiPlsDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("SN-77", next.getStringExtra("serial_number"));
        assertEquals("081234567890", next.getStringExtra("id_pelanggan"));
    }

    /** The history tab opens a pulsa row without a product type: the detail shows it and shares it as a plain voucher. */
    @Test
    public void aPulsaRowWithoutAProductTypeIsShownAndShared() {
        // The intent carries no product-type extra, yet the detail still fills the phone number
        // field and shares the row as a voucher.
        Intent fromHistory = new Intent(RuntimeEnvironment.getApplication(), MutasiPlsDetail.class).putExtra("tracecode", "TRC100")
                .putExtra("harga", "10000").putExtra("id_pelanggan", "081234567890").putExtra("tanggal", "2026-12-16 08:00:00")
                .putExtra("status_description", "SUKSES").putExtra("status_code", "00").putExtra("serial_number", "SN-77")
                .putExtra("display_product", "TSEL10");
        Activity detail = Robolectric.buildActivity(MutasiPlsDetail.class, fromHistory).setup().get();
        assertEquals("081234567890", ((TextView) detail.findViewById(R.id.tv_nohp)).getText().toString());
        detail.findViewById(R.id.share).performClick();
        String shared = shadowOf(detail).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // Each shared field sits on its own line, so both checks include the leading newline to
        // match whole lines.
        assertTrue(shared, shared.contains("\nTransaksi Voucher ") && shared.contains("\nSN : SN-77"));
    }

    @Test
    public void anAirtimeBoughtIsReprintedWithItsSerialNumberAndFaceValue() throws Exception {
        BillFlow.signIn(200000);
        PrepaidFlow.catalogue("pulsa", "TSELP10", "10000", "Rp. 11,200");
        Intent order = new Intent().putExtra("nohp", "081234567890").putExtra("awal", "10000").putExtra("modal", "11200")
                .putExtra("codeProduct", "TSELP10").putExtra("namaProduct", "Telkomsel 10.000").putExtra("provider", "TSEL")
                .putExtra("nama_toko", "Toko Budi").putExtra("alamat_toko", "Jl. Mawar 1").putExtra("pin", BillFlow.PIN);
        // The confirm screen feeds the process screen, so the stub server records the purchase and
        // the lowered balance that the history then shows.
        PrepaidFlow.buy(prosesPulsa.class, PrepaidFlow.confirm(TrxPulsaKonfirmasi.class, order, false, "prosesPulsa"));
        PrinterDevices printer = PrinterDevices.paired("RPP02N");

        View row = HistoryState.mutation();
        // The row's balance column must equal the balance the stub holds after the purchase.
        assertEquals(String.valueOf(server.state.get("balance")), ((TextView) row.findViewById(R.id.saldo)).getText().toString()); // the balance after
        RiwayatTPMutasi screen = HistoryState.pick(row);

        String text = reprint(screen, MutasiPlsDetail.class, printCopyStrukPls.class, printer);
        // The voucher line prints the face value 10000, not the 11200 price paid.
        assertTrue(text, text.contains("Voucher   : 10000\n"));
        // The serial is "SN", then twelve digits, then 7890, the last four digits of the phone
        // number bought for.
        assertTrue(text, text.matches("(?s).*SN No     : SN\\d{12}7890\n.*"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPlnTokenIsReprintedWithItsToken() throws Exception {
        BillFlow.signIn(200000);
        PrepaidFlow.catalogue("pulsa_listrik", "PLN50", "50000", "51500");
        TrxPulsa buying = PrepaidFlow.choose("pulsa_listrik", PulsaListrikFragment.class, "532100001234");
        PrepaidFlow.buy(prosesPlsListrik.class, PrepaidFlow.confirm(isiPlsListrikKonfirmasi.class,
                BillFlow.next(buying, "isiPlsListrikKonfirmasi"), false, "prosesPlsListrik"));
        PrinterDevices printer = PrinterDevices.paired("RPP02N");

        RiwayatTPMutasi screen = HistoryState.pick(HistoryState.mutation());
        // peekNextStartedActivity leaves the row's intent queued, so reprint can still consume it.
        // This extra detail instance is built only to scroll Print into view.
        OnScreen.scrollTo(Robolectric.buildActivity(MutasiTransaksiDetail.class, shadowOf(screen).peekNextStartedActivity()).setup().get()
                .findViewById(R.id.print)); // the token detail scrolls Print onto the phone's screen

        // A PLN token row opens MutasiTransaksiDetail, whose print action opens DialogPrint rather
        // than a receipt-copy screen.
        String text = reprint(screen, MutasiTransaksiDetail.class, DialogPrint.class, printer);
        // The stub's tagihan_paid map holds the single paid entry; the token is the part of its
        // serialnumber before the first "/".
        String token = ((java.util.Map<String, java.util.Map<String, String>>) server.state.get("tagihan_paid")).values().iterator().next()
                .get("serialnumber").split("/")[0];
        // The printed token may be grouped with spaces or dashes, so both are stripped before
        // comparing it with the stored token.
        assertTrue(text, text.contains("STRUK TOKEN LISTRIK") && text.replace(" ", "").replace("-", "").contains(token));
    }

    @Test
    public void aBillIsReprintedWithItsBiller() throws Exception {
        BillFlow.signIn(200000);
        BillFlow.product("PAMBDG", "PDAM KOTA BANDUNG");
        TagihanAir paying = Robolectric.buildActivity(TagihanAir.class).setup().get();
        ((TextView) paying.findViewById(R.id.autoCompleteTextView)).setText("PDAM KOTA BANDUNG");
        // The inquiry for customer 100200 must answer before Beli is pressed, and the pay flow
        // then records the bill the history lists.
        BillFlow.inquire(paying, "100200");
        paying.findViewById(R.id.btnBeli).performClick();
        BillFlow.pay(prosesBayarAir.class, BillFlow.confirm(BillFlow.next(paying, "TPConfirm"), false));
        PrinterDevices printer = PrinterDevices.paired("RPP02N");

        RiwayatTPMutasi screen = HistoryState.pick(HistoryState.mutation());

        String text = reprint(screen, MutasiTagihanDetail.class, printCopyStrukTagihanMutasi.class, printer);
        // The biller's name is printed on the line right after the PEMBAYARAN TAGIHAN heading,
        // preceded by spaces.
        assertTrue(text, text.matches("(?s).*PEMBAYARAN TAGIHAN\n +PDAM KOTA BANDUNG\n.*"));
    }

    /** A BPJS bill's detail reports a check's reply without a status as a time-out, and shows the status a check answers. */
    @Test
    public void aBpjsBillShowsTheStatusItsCheckAnswers() throws Exception {
        // A pending BPJS bill; its history row opens MutasiTagihanDetailBpjs rather than the
        // general bill detail.
        HistoryState.transaction(server, "BPJS9", "ASRBPJSKES", "tagihan", "8888801234567890", 52500, "PENDING", "-");
        Intent detail = shadowOf(HistoryState.pick(HistoryState.mutation())).getNextStartedActivity();
        assertEquals(MutasiTagihanDetailBpjs.class.getName(), detail.getComponent().getClassName());

        // This reply carries the trace code but no transactionstatus element, which the detail is
        // expected to report as a time-out toast.
        server.on("/api/v1/cek/trx/mutasi", call -> StubServer.Reply.xml("<transaction-status><tracecode>BPJS9</tracecode></transaction-status>"));
        Robolectric.buildActivity(MutasiTagihanDetailBpjs.class, detail).setup(); // the detail checks the status as it opens
        // settle lets the asynchronous status check finish before the toast is read.
        Waits.settle();
        assertEquals("TIME OUT!, cek koneksi dan riwayat mutasi", ShadowToast.getTextOfLatestToast());

        server.on("/api/v1/cek/trx/mutasi", call -> StubServer.Reply.xml(
                "<transaction-status><tracecode>BPJS9</tracecode><transactionstatus>000</transactionstatus></transaction-status>"));
        // A second, fresh detail instance repeats the check on open, this time receiving status
        // 000.
        TextView status = Robolectric.buildActivity(MutasiTagihanDetailBpjs.class, detail).setup().get().findViewById(R.id.tv_status);
        Waits.settle();
        // Code 000 is shown as its description followed by the code in parentheses.
        assertEquals("SUKSES (000)", status.getText().toString());
    }

    @Test
    public void anEPaymentsQrCodeIsShown() throws Exception {
        // The serial field is a pipe-separated string, as an e-payment row stores it.
        HistoryState.transaction(server, "EPY7", "ePayment", "epayment", "081234567890", 50000, "SUKSES", "SN01|a|b|INV-7|c|d|e|2026-12-18");
        RiwayatTPMutasi screen = HistoryState.pick(HistoryState.mutation());
        Activity detail = Robolectric.buildActivity(MutasiTransaksiDetail.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.btnQrCode).performClick();
        // An e-payment QR opens the plain DialogBarcode, whereas a microlending QR opens the
        // time-and-location dialog.
        assertEquals(DialogBarcode.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** A microlending row's QR is asked for again once the phone's position is known, so it holds the position. */
    @Test
    public void aLendingQrIsMadeAgainWithThePosition() throws Exception {
        // the detail Mutasi opens for a microlending payment (a row whose list label is just "MICROLENDING")
        Intent lending = new Intent(RuntimeEnvironment.getApplication(), MutasiTransaksiDetail.class)
                .putExtra("trx_display_product", "MICROLENDING").putExtra("isi_struk", "Id Transaksi  : MLD8\n")
                .putExtra("qrcode", "yes").putExtra("qrcode_data", "M0001|MLD8").putExtra("qrcode_dialog", "1");
        // With qrcode "yes" and qrcode_dialog "1" set, the QR button is expected to open
        // DialogBarcodeTimeLocation.
        Activity detail = Robolectric.buildActivity(MutasiTransaksiDetail.class, lending).setup().get();
        detail.findViewById(R.id.btnQrCode).performClick();
        Intent toQr = shadowOf(detail).getNextStartedActivity();
        assertEquals(DialogBarcodeTimeLocation.class.getName(), toQr.getComponent().getClassName());

        // Both location permissions are granted before the QR dialog starts, so it can read the
        // simulated position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.9175);
        here.setLongitude(107.6191);
        // The fix is stamped with the current time so it counts as a fresh position.
        here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(here);
        Robolectric.buildActivity(DialogBarcodeTimeLocation.class, toQr).setup();
        // Two qrcode/time calls are expected: one as the dialog opens and one after the position
        // arrives.
        Waits.until(() -> server.callsTo("/api/v1/android/qrcode/time").size() == 2);
        // settle lets any late reply land here instead of in the next test.
        Waits.settle();
    }

    /** The picked row's detail screen (detailClass) prints its copy (receiptClass) on the paired printer; gives what was printed. */
    private static String reprint(RiwayatTPMutasi screen, Class<? extends Activity> detailClass, Class<? extends Activity> receiptClass,
                                  PrinterDevices printer) {
        // Consumes the next started intent, so callers must not pop the row tap's intent first;
        // the PLN test peeks for this reason.
        Activity detail = Robolectric.buildActivity(detailClass, shadowOf(screen).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.print).performClick();
        Activity receipt = Robolectric.buildActivity(receiptClass, shadowOf(detail).getNextStartedActivity()).setup().get();
        Button connect = receipt.findViewById(R.id.btn_connect);
        // The receipt screen connects to the paired printer by itself; printing waits until the
        // button label reads Disconnect.
        Waits.until(() -> connect.getText().toString().equals("Disconnect"));
        receipt.findViewById(R.id.print_struk).performClick();
        // Returns the fake printer's received output as text for the callers' checks.
        return PrinterDevices.text(printer.received());
    }

    @Test
    public void lamaAndThenBaruAgainAsksTheNewMutations() {
        RiwayatTPMutasi screen = Robolectric.buildActivity(RiwayatTPMutasi.class).setup().get();
        // Opening the screen makes exactly one range request before the check boxes are touched.
        Waits.until(() -> server.callsTo("/api/v1/mutasi/find/range").size() == 1);
        screen.findViewById(R.id.cbLama).performClick();
        // Lama and then Baru leaves Baru selected, so the submit should again use /range rather
        // than /range/old.
        screen.findViewById(R.id.cbBaru).performClick();
        screen.findViewById(R.id.btn_submit).performClick();
        // The wait sums both paths so that a request sent to the wrong path still ends the wait,
        // and the assertion below then fails.
        Waits.until(() -> server.callsTo("/api/v1/mutasi/find/range").size() + server.callsTo("/api/v1/mutasi/find/range/old").size() == 2);
        assertEquals(2, server.callsTo("/api/v1/mutasi/find/range").size());
        Waits.settle(); // its answer reaches this screen, not the next test's
    }

    @Test
    public void moneyReceivedIsListedAsIn() throws Exception {
        // debit set to false marks the transfer as money received.
        HistoryState.transaction(server, "C2C9", "C2C_TERIMA", "transfer", "081234567890", 25000, "SUKSES", "-").put("debit", false);
        RiwayatTPMutasi screen = Robolectric.buildActivity(RiwayatTPMutasi.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // An incoming row shows the type MASUK and the amount without a sign.
        assertEquals("MASUK", ((TextView) row.findViewById(R.id.tipe)).getText().toString());
        assertEquals("25000", ((TextView) row.findViewById(R.id.harga)).getText().toString());
    }

    @Test
    public void aDayWithoutMutationsSaysSo() {
        RiwayatTPMutasi screen = Robolectric.buildActivity(RiwayatTPMutasi.class).setup().get();
        // The empty answer arrives asynchronously, so the test waits until a dialog containing the
        // message view exists.
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textView6) != null);
        // The empty day is reported both by the inline empty-data view and by the dialog's
        // message.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.data_kosong).getVisibility());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.textView6);
        assertTrue(message.getText().toString().contains("Transaksi tidak ditemukan"));
    }

    @Test
    public void aServerErrorIsShownAsItsMessage() {
        // A reply with status ERR; the screen is expected to toast its message text unchanged.
        server.on("/api/v1/mutasi/find/range", call -> StubServer.Reply.json("{\"status\":\"ERR\",\"message\":\"Layanan sedang gangguan\"}"));
        Robolectric.buildActivity(RiwayatTPMutasi.class).setup();
        Waits.until(() -> "Layanan sedang gangguan".equals(ShadowToast.getTextOfLatestToast()));
    }
}
