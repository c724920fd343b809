/*
 * Robolectric tests for reprinting a BPJS payment on the copy-receipt screen and for the BPJS
 * history detail that leads to it. Two tests open the copy screen straight from an intent carrying
 * the extras the history or the mutation list sends: one waits for the paired printer to connect,
 * prints and reads the bytes the printer received, and the other only checks the shown total. The
 * third writes a pending row into the local history tables, then opens the detail twice against
 * two stub replies to its status check, so each opening sees a different reply.
 */
package lpi.myboss.Riwayat.Transaksi.Tagihan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jd.DatabaseHelper;
import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.PrinterDevices;
import testsupport.Waits;

/** Reprinting a BPJS payment as a "(COPY)" receipt. */
@RunWith(RobolectricTestRunner.class)
public class printCopyStrukTagihanBPJSTest {

    /** The extras the transaction history detail (RiwayatTagihanDetailBpjs) sends: no biller name. */
    private static Intent fromHistory(String time) {
        // The extras use the postpaid-electricity key names the screen reads, and only the
        // transaction time varies, so each test picks the time format of the screen it imitates;
        // leaving out "namabiller" is what marks the intent as coming from the history.
        return new Intent(RuntimeEnvironment.getApplication(), printCopyStrukTagihanBPJS.class)
                .putExtra("nama_toko", "TOKO MAJU").putExtra("alamat_toko", "JL. MERDEKA 1")
                .putExtra("status_transaksi", "SUKSES").putExtra("inquiry_transactionstatus", "000")
                .putExtra("inquiry_transactiontime", time).putExtra("listrik_pasca_nominal", "150000")
                .putExtra("listrik_pasca_adminfee", "2500").putExtra("new_total_bayar", "152500")
                .putExtra("listrik_pasca_accname", "BUDI").putExtra("listrik_pasca_billingperiod", "1")
                .putExtra("listrik_pasca_accnumber1", "8888801234567890").putExtra("receipt", "-");
    }

    @Test
    public void aPaymentFromTheHistoryIsReprinted() throws Exception {
        // The printer is registered as paired before the activity is built, so the screen finds it
        // as it opens and connects without a tap.
        PrinterDevices printer = PrinterDevices.paired("RPP02N");
        printCopyStrukTagihanBPJS screen = Robolectric.buildActivity(printCopyStrukTagihanBPJS.class,
                fromHistory("16.12.26 10:00")).setup().get();
        Button connect = screen.findViewById(R.id.btn_connect);
        // The connect button reading "Disconnect" is taken as the sign that the connection is up,
        // and printing waits for it.
        Waits.until(() -> connect.getText().toString().equals("Disconnect"));

        screen.findViewById(R.id.print_struk).performClick();

        // The received bytes are turned into text, and that text is the assertion message, so a
        // failure shows the whole receipt.
        String text = PrinterDevices.text(printer.received());
        assertTrue(text, text.contains("BPJS KESEHATAN"));
        // The label's padding and the trailing newline are part of the match, so changing the
        // column width of the receipt breaks this check.
        assertTrue(text, text.contains("Nama Peserta           : BUDI\n"));
    }

    @Test
    public void opensWithTheTimeTheBalanceMutationsShow() {
        // MutasiTagihanDetailBpjs passes the mutation list's time as it is shown there.
        Intent fromMutations = fromHistory("16/12/2026 10:00").putExtra("namabiller", "jatis");
        // The slash-separated date with a biller name is the mutation list's form; the test passes
        // if the screen opens with it and lays out the total.
        printCopyStrukTagihanBPJS screen = Robolectric.buildActivity(printCopyStrukTagihanBPJS.class, fromMutations).setup().get();

        // The total is the "new_total_bayar" extra, 152500, shown as is after "Rp. " and without
        // digit grouping.
        assertEquals("Rp. 152500", ((TextView) screen.findViewById(R.id.tv_total_bayar)).getText().toString());
    }

    /** A history row whose additional data lacks fields (empty ones) opens its detail; its check reports a reply without a code as a time-out and shows the status a reply gives. */
    @Test
    public void aHistoryRowWithFewerAdditionalFieldsOpensAndIsChecked() throws Exception {
        StubServer server = StubServer.start();
        // Rows go through the app's own DatabaseHelper, so the detail screen reads the same
        // database the test writes.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues history = new ContentValues();
        history.put("tracecode", "BPJS7");
        history.put("transactionstatus", "002");
        history.put("status", "PENDING");
        db.insert("tabel_riwayat", null, history);
        ContentValues bill = new ContentValues();
        bill.put("tracecode", "BPJS7");
        bill.put("responsecode", "002");
        bill.put("accnumber1", "8888801234567890");
        bill.put("nominal", "150000");
        bill.put("adminfee", "2500");
        bill.put("billingperiod", "1");
        // Six semicolon-separated fields with the third and fourth left empty: the detail must
        // open even when those parts of the additional data are blank.
        bill.put("additionaldata", "-;2026-12-18 10:00:00;;;1;1");
        bill.put("tanggal_transaksi", "18.12.26 10:00");
        bill.put("total_bayar", "152500");
        bill.put("accname", "BUDI");
        bill.put("status", "PENDING");
        db.insert("tabel_riwayat_tagihan", null, bill);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), RiwayatTagihanDetailBpjs.class).putExtra("tracecode", "BPJS7");
        // This reply names the trace code but has no transaction status, which the detail reports
        // as a time-out.
        server.on("/api/v1/cek/trx/mutasi", call -> StubServer.Reply.xml("<transaction-status><tracecode>BPJS7</tracecode></transaction-status>"));
        Robolectric.buildActivity(RiwayatTagihanDetailBpjs.class, open).setup();
        Waits.settle(); // the detail checks the status as it opens: a reply without a code is a time-out
        // The toast is raised by the status check the detail starts as it opens, so it is checked
        // after the background work has settled.
        assertEquals("TIME OUT!, cek koneksi dan riwayat mutasi", ShadowToast.getTextOfLatestToast());

        // Replacing the route changes what the next status check gets; a fresh activity is built
        // so that it checks again as it opens.
        server.on("/api/v1/cek/trx/mutasi", call -> StubServer.Reply.xml(
                "<transaction-status><tracecode>BPJS7</tracecode><transactionstatus>000</transactionstatus></transaction-status>"));
        RiwayatTagihanDetailBpjs screen = Robolectric.buildActivity(RiwayatTagihanDetailBpjs.class, open).setup().get();
        // The customer name comes from the local row and is on screen before the status reply
        // arrives.
        assertEquals("BUDI", ((TextView) screen.findViewById(R.id.tv_nama_pelanggan)).getText().toString());
        Waits.settle();
        // The status label joins the word for the code with the code in brackets: "000" is shown
        // as "SUKSES (000)".
        assertEquals("SUKSES (000)", ((TextView) screen.findViewById(R.id.tv_status)).getText().toString());
    }
}
