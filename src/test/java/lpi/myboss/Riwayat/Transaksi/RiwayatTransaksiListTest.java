/*
 * Robolectric tests of RiwayatTransaksiList, the history screen read from the local database.
 * setUp logs in and seeds two successful airtime rows that differ only in trace code, number and
 * product name. The tests cover narrowing the list by a typed number, keeping that narrowing when
 * the screen resumes, a merchant payment row opening its M2M detail, and an airtime row reprinted
 * through a paired printer. Rows are written with DatabaseHelper before each screen is built,
 * since the screen reads them when it starts.
 */
package lpi.myboss.Riwayat.Transaksi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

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
import lpi.myboss.Riwayat.Transaksi.Pulsa.RiwayatPlsDetail;
import lpi.myboss.Riwayat.Transaksi.Pulsa.printCopyStrukPls;
import stubserver.StubServer;
import lpi.myboss.Tagihan.BillFlow;
import testsupport.HistoryState;
import testsupport.PrinterDevices;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class RiwayatTransaksiListTest {

    @Before
    public void setUp() throws Exception {
        // The stub server is started though no reply is registered on it; its return value is not
        // kept.
        StubServer.start();
        HistoryState.loggedIn(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // Two rows whose numbers start with different prefixes, so a typed prefix selects one of
        // them.
        for (String[] r : new String[][]{{"TRA1", "081211110000", "Telkomsel 5K"}, {"TRA2", "085722220000", "Indosat 10K"}}) {
            db.execSQL("INSERT INTO tabel_riwayat (tracecode, accnumber, nominal, transactiontime, transactionstatus, status, display_product, info, detail_transaksi, datetime) VALUES (?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{r[0], r[1], "5000", "16.12.26 10:00", "000", "SUKSES", r[2], "SN", "pulsa", now});
        }
    }

    @Test
    public void typingANumberNarrowsTheLocalHistory() {
        RiwayatTransaksiList screen = Robolectric.buildActivity(RiwayatTransaksiList.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) screen.findViewById(R.id.et)).setText("0857");
        // The count is read straight after setText, so the filter runs on text change with no
        // submit; "0857" matches only 085722220000.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Indosat 10K", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_display_product)).getText().toString());
    }

    @Test
    public void theNarrowedListStaysWhenTheScreenComesBack() {
        org.robolectric.android.controller.ActivityController<RiwayatTransaksiList> controller = Robolectric.buildActivity(RiwayatTransaksiList.class).setup();
        ((EditText) controller.get().findViewById(R.id.et)).setText("0857");
        // The narrowed list must survive the restart and resume path, where the screen could
        // otherwise reload all rows and show two again.
        controller.pause().stop().restart().resume(); // back from a detail screen
        assertEquals(1, ((ListView) controller.get().findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void aMerchantPaymentRowOpensItsTransfer() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // the rows TransferDirectProses stores for a Bayar Merchant payment
        db.execSQL("INSERT INTO tabel_riwayat (tracecode, accnumber, nominal, transactiontime, transactionstatus, status, display_product, info, detail_transaksi, datetime) VALUES (?,?,?,?,?,?,?,?,?,?)",
                new Object[]{"M2M9", "081299990000", "25000", "16.12.26 11:00", "000", "SUKSES", "M2M", "SUKSES", "m2m", "-"});
        // M2M companion row keyed by the same trace code; the detail screen reads the payee's name
        // Sari from it.
        db.execSQL("INSERT INTO tabel_riwayat_m2m (tracecode, nohp, nama, nominal, waktu, status, statuscode, info, datetime) VALUES (?,?,?,?,?,?,?,?,?)",
                new Object[]{"M2M9", "081299990000", "Sari", "25000", "16.12.26 11:00", "SUKSES", "SUKSES", "M2M", "-"});
        RiwayatTransaksiList screen = Robolectric.buildActivity(RiwayatTransaksiList.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        lpi.myboss.Riwayat.Transaksi.M2M.RiwayatM2MDetail detail = Robolectric.buildActivity(
                lpi.myboss.Riwayat.Transaksi.M2M.RiwayatM2MDetail.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The detail shows name, number and the nominal formatted with a thousands comma, so 25000
        // reads "Rp. 25,000".
        assertEquals("Sari 081299990000 Rp. 25,000", ((TextView) detail.findViewById(R.id.tv_nmpenerima)).getText() + " "
                + ((TextView) detail.findViewById(R.id.tv_nopenerima)).getText() + " " + ((TextView) detail.findViewById(R.id.tv_nominal)).getText());
    }

    @Test
    public void anAirtimeRowIsReprinted() throws Exception {
        BillFlow.signIn(1000000); // the store's name and address the receipt heads with
        PrinterDevices printer = PrinterDevices.paired("RPP02N");
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Airtime companion row for TRA2 holding the serial SN-8899 that the reprinted receipt
        // must show.
        db.execSQL("INSERT INTO tabel_riwayat_pulsa (nohp, nominal, harga, wkt_transaksi, wkt_sukses, tracecode_transaksi, status, statuscode, snid, datetime) VALUES (?,?,?,?,?,?,?,?,?,?)",
                new Object[]{"085722220000", "10000", "11200", "16.12.26 10:00", " ", "TRA2", "SUKSES", "000", "SN-8899", "-"});
        // Maps numbers starting 0857 to a provider code, and the next insert gives that code a
        // provider name.
        db.execSQL("INSERT INTO tabel_prefix (kode_provider, kode_prefix) VALUES ('ISAT', '0857')");
        db.execSQL("INSERT INTO tabel_master_provider (kode_provider, nama_provider) VALUES ('ISAT', 'Indosat')");
        RiwayatTransaksiList screen = Robolectric.buildActivity(RiwayatTransaksiList.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);

        RiwayatPlsDetail detail = Robolectric.buildActivity(RiwayatPlsDetail.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.print).performClick();
        Intent print = shadowOf(detail).getNextStartedActivity();
        // The copy receipt screen is built from the intent the detail's print tap started, so it
        // gets the extras the detail passed.
        printCopyStrukPls receipt = Robolectric.buildActivity(printCopyStrukPls.class, print).setup().get();
        Button connect = receipt.findViewById(R.id.btn_connect);
        // The connect button reads "Disconnect" once the screen is connected to the paired
        // printer, so printing before that would send nothing.
        Waits.until(() -> connect.getText().toString().equals("Disconnect"));
        receipt.findViewById(R.id.print_struk).performClick();

        // The printed text uses fixed-width labels padded before the colon, and each line ends
        // with a newline, which the assertions include.
        String text = PrinterDevices.text(printer.received());
        assertTrue(text, text.contains("PEMBELIAN VOUCHER PULSA"));
        assertTrue(text, text.contains("Voucher   : 10000\n"));
        assertTrue(text, text.contains("SN No     : SN-8899\n"));
    }
}
