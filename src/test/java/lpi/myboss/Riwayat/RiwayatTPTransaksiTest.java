/*
 * Robolectric tests of the local transaction history list and the detail screens its rows open,
 * backed by a stub HTTP server and the app's SQLite database. setUp starts the server, logs in,
 * and seeds one pending airtime row in tabel_riwayat with its companion tabel_riwayat_pulsa row,
 * both keyed by TRC200. Each test may add rows and register server replies with server.on, then
 * build activities and assert on views, toasts, dialogs, started intents or stored rows. Most
 * tests reach a detail screen through firstRowsDetail, which builds a fresh list screen, taps row
 * 0 and returns the intent that tap starts without launching it. The tests rely on the row they
 * insert being at position 0, which the assertions on the started detail class confirm.
 */
package lpi.myboss.Riwayat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jd.DatabaseHelper;
import lpi.myboss.R;
import lpi.myboss.Riwayat.Transaksi.C2C.RiwayatC2CDetail;
import lpi.myboss.Riwayat.Transaksi.MasBro.RiwayatMasBroDetail;
import lpi.myboss.Riwayat.Transaksi.TokenListrik.RiwayatTokenListrikDetail;
import lpi.myboss.Transfer.MasBroLoans.PrintMasBroLoans;
import lpi.myboss.Riwayat.Transaksi.Pulsa.RiwayatPlsDetail;
import lpi.myboss.Riwayat.Transaksi.Pulsa.printCopyStrukPls;
import lpi.myboss.Riwayat.Transaksi.Tagihan.RiwayatTagihanDetail;
import stubserver.StubServer;
import testsupport.PrinterDevices;
import testsupport.HistoryState;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class RiwayatTPTransaksiTest {
    /**
     * Stub server started for each test; tests add replies with on(), read recorded requests with
     * callsTo() and seed data through its state map.
     */
    private StubServer server;
    /**
     * Writable handle opened through DatabaseHelper, used both to seed rows and to read back what
     * the screens write during a recheck.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        HistoryState.loggedIn(RuntimeEnvironment.getApplication());
        db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Formatted in the same "yyyy-MM-dd HH:mm:ss" shape that SQLite's datetime('now') gives
        // the later inserts, with a US locale so the digits stay ASCII.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // Pending airtime row: status PENDING with code "002" and detail_transaksi "pulsa", the
        // type whose tap the first test asserts opens RiwayatPlsDetail.
        db.execSQL("INSERT INTO tabel_riwayat (tracecode, accnumber, nominal, transactiontime, transactionstatus, status, display_product, info, detail_transaksi, datetime) VALUES (?,?,?,?,?,?,?,?,?,?)",
                new Object[]{"TRC200", "081299990000", "10000", "16.12.26 09:00", "002", "PENDING", "Telkomsel 10K", "-", "pulsa", now});
        // Companion row joined through tracecode_transaksi; the detail screen shows its nohp, and
        // wkt_sukses and snid hold a single space until a check fills them.
        db.execSQL("INSERT INTO tabel_riwayat_pulsa (nohp, nominal, harga, wkt_transaksi, wkt_sukses, tracecode_transaksi, status, statuscode, snid, datetime) VALUES (?,?,?,?,?,?,?,?,?,?)",
                new Object[]{"081299990000", "10000", "10500", "16.12.26 09:00", " ", "TRC200", "PENDING", "002", " ", now});
    }

    @Test
    public void aPendingRowIsRecheckedThenOpensItsDetailAndItsCopyReceipt() throws Exception {
        // Registers on the stub server a successful transaction for TRC200 with serial SN-4455, so
        // the list's recheck of the pending row finds it.
        HistoryState.transaction(server, "TRC200", "TSEL10", "pulsa", "081299990000", 10000, "SUKSES", "SN-4455");
        // setup() runs create, start and resume, so the list loads its rows and starts rechecking
        // pending ones.
        RiwayatTPTransaksi screen = Robolectric.buildActivity(RiwayatTPTransaksi.class).setup().get();
        // Checks that the search field et is laid out inside the visible window area, not pushed
        // off screen.
        org.junit.Assert.assertTrue(screen.findViewById(R.id.et).getGlobalVisibleRect(new android.graphics.Rect())); // Cari is on the phone's screen
        ListView list = screen.findViewById(android.R.id.list);
        // Waits until the adapter holds exactly the one seeded row and its status view reads
        // SUKSES, which only happens after the recheck answer has been applied.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && "SUKSES".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_status)).getText().toString()));
        // The recheck also writes back to the database: the status code becomes "000" and info
        // takes the serial from the server.
        try (Cursor c = db.rawQuery("SELECT transactionstatus, info FROM tabel_riwayat WHERE tracecode = 'TRC200'", null)) {
            c.moveToFirst();
            assertEquals("000", c.getString(0));
            assertEquals("SN-4455", c.getString(1));
        }

        View row = list.getAdapter().getView(0, null, list);
        // performItemClick runs the list's item click listener as a tap would; the row view comes
        // from the adapter so it holds the current data.
        list.performItemClick(row, 0, 0);
        // Robolectric records the started intent instead of launching it, so the detail screen is
        // built by hand below from this intent.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(RiwayatPlsDetail.class.getName(), detail.getComponent().getClassName());

        // Bluetooth is switched on in the shadow adapter before print is tapped, so the print path
        // that starts printCopyStrukPls is the one exercised.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        RiwayatPlsDetail detailScreen = Robolectric.buildActivity(RiwayatPlsDetail.class, detail).setup().get();
        assertEquals("081299990000", ((TextView) detailScreen.findViewById(R.id.tv_nohp)).getText().toString());
        detailScreen.findViewById(R.id.print).performClick();
        Intent print = shadowOf(detailScreen).getNextStartedActivity();
        assertEquals(printCopyStrukPls.class.getName(), print.getComponent().getClassName());
        // The copy receipt screen is handed the trace code, which it needs to find the row it
        // reprints.
        assertEquals("TRC200", print.getStringExtra("tracecode_transaksi"));

        // Replaces the check reply with an ERR status whose message array carries a code and a
        // text; the detail screen is expected to show that text in an alert.
        server.on("/api/v1/cek/trx/pulsa", call -> new StubServer.Reply(200, "application/json",
                "{\"status\":\"ERR\",\"message\":[{\"code\":\"X1\",\"text\":\"Transaksi tidak ditemukan\"}]}"));
        detailScreen.findViewById(R.id.cek).performClick();
        // Captured right after the click, before settle, so the loading dialog shown for the
        // request can be checked afterwards.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Lets the background request and its main thread callback finish before the assertions.
        Waits.settle();
        assertEquals("Transaksi tidak ditemukan", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The loading dialog must be dismissed on the error path too, not only on success.
        assertFalse(loading.isShowing());
    }

    /** A bill row's status check answered without a status code reports a time-out and keeps the stored status. */
    @Test
    public void aBillRowsCheckWithoutAStatusCodeIsATimeOut() {
        // Bill row already SUKSES with code "000"; detail_transaksi "tagihan" routes its tap to
        // RiwayatTagihanDetail.
        db.execSQL("INSERT INTO tabel_riwayat (tracecode, accnumber, nominal, transactiontime, transactionstatus, status, display_product, info, detail_transaksi, datetime) VALUES (?,?,?,?,?,?,?,?,?,datetime('now'))",
                new Object[]{"TAG1", "512345678901", "150000", "16.12.26 11:00", "000", "SUKSES", "PLN Pascabayar", "-", "tagihan"});
        // Companion bill row with the same trace code; the detail screen shows its status and
        // response code together as "SUKSES (000)".
        db.execSQL("INSERT INTO tabel_riwayat_tagihan (tracecode, responsecode, accnumber1, accnumber2, nominal, adminfee, billingperiod, tanggal_transaksi, total_bayar, accname, status, display_product, datetime) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,datetime('now'))",
                new Object[]{"TAG1", "000", "512345678901", "", "147500", "2500", "DES16", "16.12.26 11:00", "150000", "BUDI", "SUKSES", "PLN Pascabayar"});
        // The check endpoint answers with plain text, so the reply carries no status code to read.
        server.on("/api/v1/cek/trx/mutasi", call -> new StubServer.Reply(200, "text/plain", "Service Unavailable"));
        RiwayatTagihanDetail detail = Robolectric.buildActivity(RiwayatTagihanDetail.class, firstRowsDetail()).setup().get();
        assertEquals("SUKSES (000)", ((TextView) detail.findViewById(R.id.tv_status)).getText().toString());
        detail.findViewById(R.id.cek).performClick();
        // First waits for the request to reach the stub server, then settles so the reply has been
        // handled before the toast is read.
        Waits.until(() -> !server.callsTo("/api/v1/cek/trx/mutasi").isEmpty());
        Waits.settle();
        assertEquals("TIME OUT!, cek koneksi dan riwayat mutasi", ShadowToast.getTextOfLatestToast());
        // The failed check must leave both the stored status and its code as they were.
        try (Cursor c = db.rawQuery("SELECT status, transactionstatus FROM tabel_riwayat WHERE tracecode = 'TAG1'", null)) {
            c.moveToFirst();
            assertEquals("SUKSES", c.getString(0));
            assertEquals("000", c.getString(1));
        }
    }

    /**
     * No transaction is registered for TRC200 on the stub server here, unlike the first test, so
     * the recheck the list runs at start must leave the row PENDING.
     */
    @Test
    public void aRowTheServerDoesNotKnowStaysPending() {
        RiwayatTPTransaksi screen = Robolectric.buildActivity(RiwayatTPTransaksi.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        // Waits both for the recheck request and for the adapter, then settles so the reply has
        // been applied before the row's status is read.
        Waits.until(() -> !server.callsTo("/api/v1/cek/trx/pulsa").isEmpty() && list.getAdapter() != null);
        Waits.settle(); // the recheck has answered
        assertEquals("PENDING", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void anEarlierRowKeepsItsRecheckWhenTheLastRecheckFails() {
        // Second pending airtime row, so the list runs two rechecks at start, one for each trace
        // code.
        db.execSQL("INSERT INTO tabel_riwayat (tracecode, accnumber, nominal, transactiontime, transactionstatus, status, display_product, info, detail_transaksi, datetime) VALUES (?,?,?,?,?,?,?,?,?,datetime('now'))",
                new Object[]{"TRC201", "081299990001", "10000", "16.12.26 09:05", "002", "PENDING", "Telkomsel 10K", "-", "pulsa"});
        // The reply depends on the request body: the request naming TRC201 gets an empty HTTP 500,
        // any other gets XML with status code 000 and a serial.
        server.on("/api/v1/cek/trx/pulsa", call -> call.body.contains("TRC201") ? new StubServer.Reply(500, "text/xml", "")
                : StubServer.Reply.xml("<transaction-status><statuscode>000</statuscode><serialnumber>SN-4455</serialnumber></transaction-status>"));
        Robolectric.buildActivity(RiwayatTPTransaksi.class).setup();
        // Two requests, one per pending row, must reach the server whatever order they run in.
        Waits.until(() -> server.callsTo("/api/v1/cek/trx/pulsa").size() == 2);
        Waits.settle();
        // TRC200 is still updated to SUKSES even though the other row's recheck failed; that
        // failure is reported only by the time-out toast.
        try (Cursor c = db.rawQuery("SELECT status FROM tabel_riwayat WHERE tracecode = 'TRC200'", null)) {
            c.moveToFirst();
            assertEquals("SUKSES", c.getString(0));
        }
        assertEquals("TIME OUT!, cek koneksi dan riwayat mutasi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTransferRowReprintsItsSenderReceiverAndToken() throws Exception {
        // Registers a paired printer device; pickOn then selects it on the detail screen, and
        // received() later returns the bytes it was sent.
        PrinterDevices printer = PrinterDevices.paired("RPP02N");
        db.execSQL("INSERT INTO tabel_riwayat (tracecode, accnumber, nominal, transactiontime, transactionstatus, status, display_product, info, detail_transaksi, datetime) VALUES (?,?,?,?,?,?,?,?,?,datetime('now'))",
                new Object[]{"C2C1", "081277770000", "50000", "16.12.26 10:00", "000", "SUKSES", "Kirim", "Kirim", "c2c"});
        // Transfer companion row holding both parties' names and numbers and a token, all of which
        // the reprint must carry.
        db.execSQL("INSERT INTO tabel_riwayat_c2c (tracecode, nama_pengirim, nohp_pengirim, nama_penerima, nohp_penerima, nominal, token) VALUES ('C2C1', 'Andi', '081211110000', 'Siti', '081277770000', '50000', '1234567890')");
        RiwayatC2CDetail detail = Robolectric.buildActivity(RiwayatC2CDetail.class, firstRowsDetail()).setup().get();
        printer.pickOn(detail);
        // The print button is only clicked once it is enabled, after the detail screen has picked
        // up the chosen printer.
        Waits.until(() -> detail.findViewById(R.id.print_struk).isEnabled());
        detail.findViewById(R.id.print_struk).performClick();
        // Decodes the bytes the printer received into text; each name must be followed by its
        // number, as in "Andi 081211110000".
        String text = PrinterDevices.text(printer.received());
        org.junit.Assert.assertTrue(text, text.contains("Andi 081211110000") && text.contains("Siti 081277770000") && text.contains("1234567890"));
    }

    /** A token row whose trace code has no tabel_riwayat_pulsa row opens its detail with empty fields. */
    @Test
    public void aTokenRowWithoutItsTokenRowOpensEmpty() {
        // Only the tabel_riwayat row is inserted; type "pulsa_listrik" routes the tap to
        // RiwayatTokenListrikDetail, which finds no companion row for PLN1.
        db.execSQL("INSERT INTO tabel_riwayat (tracecode, accnumber, nominal, transactiontime, transactionstatus, status, display_product, info, detail_transaksi, datetime) VALUES (?,?,?,?,?,?,?,?,?,datetime('now'))",
                new Object[]{"PLN1", "512345678901", "20000", "16.12.26 11:00", "000", "SUKSES", "PLN 20K", "-", "pulsa_listrik"});
        Intent detail = firstRowsDetail();
        assertEquals(RiwayatTokenListrikDetail.class.getName(), detail.getComponent().getClassName());
        RiwayatTokenListrikDetail detailScreen = Robolectric.buildActivity(RiwayatTokenListrikDetail.class, detail).setup().get();
        // With no companion row the screen shows the toast "Tidak Terdaftar" and leaves the
        // customer id field idpel empty.
        assertEquals("Tidak Terdaftar", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) detailScreen.findViewById(R.id.idpel)).getText().toString());
    }

    /** A token status check answered without a status code is reported as a time-out. */
    @Test
    public void aTokenCheckWithoutAStatusCodeIsATimeOut() {
        RiwayatTokenListrikDetail detail = pendingTokenRowsDetail("PLN2");
        // The XML reply has an info element but no statuscode element.
        server.on("/api/v1/cek/trx/pulsa", call -> StubServer.Reply.xml("<response><info>sibuk</info></response>"));
        // firstRowsDetail already built a list screen that may have rechecked the pending rows, so
        // the count is taken first and the wait below only passes on the request the click makes.
        int before = server.callsTo("/api/v1/cek/trx/pulsa").size();
        detail.findViewById(R.id.cek).performClick();
        Waits.until(() -> server.callsTo("/api/v1/cek/trx/pulsa").size() > before);
        Waits.settle();
        assertEquals("TIME OUT!, cek koneksi dan riwayat mutasi", ShadowToast.getTextOfLatestToast());
        // After the time-out the status view still shows the status and code the screen opened
        // with.
        assertEquals("PENDING (002)", ((TextView) detail.findViewById(R.id.tv_status)).getText().toString());
    }

    /** A pending token row checked as SUKSES shares the checked status, not the one it was opened with. */
    @Test
    public void aTokenCheckedAsSuksesSharesTheCheckedStatus() {
        RiwayatTokenListrikDetail detail = pendingTokenRowsDetail("PLN3");
        // Check reply with status code 000 and a serial, which should turn the pending token into
        // SUKSES.
        server.on("/api/v1/cek/trx/pulsa", call -> StubServer.Reply.xml("<transaction-status><statuscode>000</statuscode><serialnumber>1234/BUDI</serialnumber></transaction-status>"));
        detail.findViewById(R.id.cek).performClick();
        // Waits until the checked status is on screen, because share must be tapped only after the
        // view was updated.
        Waits.until(() -> "SUKSES (000)".equals(((TextView) detail.findViewById(R.id.tv_status)).getText().toString()));
        detail.findViewById(R.id.share).performClick();
        // Share starts an intent whose EXTRA_TEXT ends with the status line, so the assertion
        // shows the text was built from the checked status.
        String shared = shadowOf(detail).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        org.junit.Assert.assertTrue(shared, shared.endsWith("Status : SUKSES (000)"));
    }

    /** A pending PLN token of 20000 in the history, opened from the list's first row. */
    private RiwayatTokenListrikDetail pendingTokenRowsDetail(String traceCode) {
        // The given trace code keys both inserts, so each caller gets its own pending token row
        // beside the one setUp seeds.
        db.execSQL("INSERT INTO tabel_riwayat (tracecode, accnumber, nominal, transactiontime, transactionstatus, status, display_product, info, detail_transaksi, datetime) VALUES (?,?,?,?,?,?,?,?,?,datetime('now'))",
                new Object[]{traceCode, "512345678901", "20000", "16.12.26 11:00", "002", "PENDING", "PLN 20K", "-", "pulsa_listrik"});
        // Companion row linked by tracecode_transaksi, which the token detail needs to show its
        // fields.
        db.execSQL("INSERT INTO tabel_riwayat_pulsa (nohp, nominal, harga, wkt_transaksi, wkt_sukses, tracecode_transaksi, status, statuscode, snid, datetime) VALUES (?,?,?,?,?,?,?,?,?,datetime('now'))",
                new Object[]{"512345678901", "20000", "23000", "16.12.26 11:00", " ", traceCode, "PENDING", "002", "-"});
        return Robolectric.buildActivity(RiwayatTokenListrikDetail.class, firstRowsDetail()).setup().get();
    }

    /** A MasBro row checked as OK prints SUKSES/000, and its Bluetooth receiver is gone once the screen is destroyed. */
    @Test
    public void aCheckedMasBroRowPrintsTheCheckedStatus() throws Exception {
        db.execSQL("INSERT INTO tabel_riwayat (tracecode, accnumber, nominal, transactiontime, transactionstatus, status, display_product, info, detail_transaksi, datetime) VALUES (?,?,?,?,?,?,?,?,?,datetime('now'))",
                new Object[]{"MB1", "081255550000", "500000", "16.12.26 12:00", "002", "PENDING", "MasBro Disbursement", "Pencairan", "masbro"});
        db.execSQL("INSERT INTO tabel_riwayat_tagihan (tracecode, responsecode, accnumber1, nominal, adminfee, additionaldata, tanggal_transaksi, accname, status, display_product, datetime) VALUES (?,?,?,?,?,?,?,?,?,?,datetime('now'))",
                new Object[]{"MB1", "002", "081255550000", "500000", "0", "-", "16.12.26 12:00", "Budi", "PENDING", "MasBro Disbursement"});
        // Seeds the stub server state under a key built from trace code MB1; the check that
        // follows is expected to turn the row into SUKSES (000).
        server.state.put("masbro_paid_MB1", new org.json.JSONObject().put("traceKey", "MB1"));
        Intent opened = firstRowsDetail();
        assertEquals(RiwayatMasBroDetail.class.getName(), opened.getComponent().getClassName());
        // The controller is kept so the screen can later be driven through pause, stop and
        // destroy.
        ActivityController<RiwayatMasBroDetail> controller = Robolectric.buildActivity(RiwayatMasBroDetail.class, opened).setup();
        RiwayatMasBroDetail detail = controller.get();
        TextView status = detail.findViewById(R.id.ds_status);
        // The screen opens with the stored PENDING status and code "002" before any check is made.
        assertEquals("PENDING (002)", status.getText().toString());
        detail.findViewById(R.id.check).performClick();
        Waits.until(() -> "SUKSES (000)".equals(status.getText().toString()));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        detail.findViewById(R.id.print).performClick();
        Intent print = shadowOf(detail).getNextStartedActivity();
        assertEquals(PrintMasBroLoans.class.getName(), print.getComponent().getClassName());
        // The print screen gets the checked status and code as extras, not the PENDING/002 the
        // screen was opened with.
        assertEquals("SUKSES", print.getStringExtra("status"));
        assertEquals("000", print.getStringExtra("status_kode"));

        // Matches any registered receiver whose class name starts with the detail class's name,
        // which also covers its nested and anonymous classes such as RiwayatMasBroDetail$1.
        java.util.function.BooleanSupplier registered = () -> shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver.getClass().getName().startsWith(RiwayatMasBroDetail.class.getName()));
        // The receiver must be registered while the screen is alive, so the check after destroy
        // shows a real removal.
        org.junit.Assert.assertTrue(registered.getAsBoolean());
        controller.pause().stop().destroy();
        org.junit.Assert.assertFalse("Bluetooth receiver still registered after destroy", registered.getAsBoolean());
    }

    /** Opens the history list and taps its first row; gives the detail screen the row starts. */
    private static Intent firstRowsDetail() {
        // Each call builds a new list screen, which loads the rows again and may start its own
        // rechecks of pending rows.
        RiwayatTPTransaksi screen = Robolectric.buildActivity(RiwayatTPTransaksi.class).setup().get();
        // Settles so the list has loaded and any rechecks have answered before row 0 is tapped.
        Waits.settle();
        ListView list = screen.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Returns the intent the tap started, unlaunched, for the caller to build the detail
        // screen from.
        return shadowOf(screen).getNextStartedActivity();
    }
}
