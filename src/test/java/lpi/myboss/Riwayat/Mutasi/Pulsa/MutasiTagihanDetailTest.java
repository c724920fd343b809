/*
 * Drives a bill mutation's detail screen from a hand-built intent whose extras stand in for a
 * stored history row, then follows its share and print actions. The test checks that the negative
 * total is shown and forwarded without its sign, and that the shared text carries the customer
 * number. It checks that the print intent targets the receipt-copy screen with derived extras.
 * That receipt screen is then opened, and once its connect button reads Disconnect it prints date
 * and bill lines to the fake printer paired earlier.
 */
package lpi.myboss.Riwayat.Mutasi.Pulsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lpi.myboss.R;
import lpi.myboss.Riwayat.Transaksi.Tagihan.printCopyStrukTagihanMutasi;
import lpi.myboss.Tagihan.BillFlow;
import testsupport.HistoryState;
import testsupport.PrinterDevices;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class MutasiTagihanDetailTest {

    @Test
    public void aBillMutationIsShownSharedAndReprinted() throws Exception {
        HistoryState.loggedIn(RuntimeEnvironment.getApplication());
        BillFlow.signIn(1000000); // the store's name and address the receipt heads with
        PrinterDevices printer = PrinterDevices.paired("RPP02N");
        // The total arrives as "-122500", but the screen and the print intent are both expected to
        // carry "122500", so the detail drops the minus sign before showing and forwarding it.
        Intent intent = new Intent().putExtra("nomor_transaksi", "TRX-9").putExtra("tracecode", "TRC900")
                .putExtra("display_product", "PLNPASCA").putExtra("s_tanggal", "16/12/2026 10:00")
                .putExtra("s_accnumber1", "531100000999").putExtra("s_nama_pelanggan", "BUDI")
                .putExtra("s_periode_tagihan", "202612").putExtra("s_tagihan_pelanggan", "120000")
                .putExtra("s_admin_pelanggan", "2500").putExtra("s_total_bayar", "-122500")
                .putExtra("s_status", "SUKSES").putExtra("s_statuscode", "000").putExtra("tarif_daya", "R1/900");
        MutasiTagihanDetail screen = Robolectric.buildActivity(MutasiTagihanDetail.class, intent).setup().get();
        assertEquals("122500", ((TextView) screen.findViewById(R.id.tv_total_bayar)).getText().toString());
        assertEquals("SUKSES", ((TextView) screen.findViewById(R.id.tv_status)).getText().toString());

        screen.findViewById(R.id.share).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call after the print
        // click gets the print intent rather than this share one.
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("No. Pelanggan : 531100000999"));

        screen.findViewById(R.id.print).performClick();
        Intent print = shadowOf(screen).getNextStartedActivity();
        assertEquals(printCopyStrukTagihanMutasi.class.getName(), print.getComponent().getClassName());
        assertEquals("122500", print.getStringExtra("new_total_bayar"));
        // No receipt number extra is supplied, and the print intent is expected to carry the
        // literal text "NULL" in its place.
        assertEquals("NULL", print.getStringExtra("noresi"));
        // Worked example: "16/12/2026 10:00" becomes "261216100000", which is two-digit year,
        // month, day, hour and minute followed by "00" for the seconds.
        assertEquals("261216100000", print.getStringExtra("inquiry_transactiontime_raw"));

        printCopyStrukTagihanMutasi receipt = Robolectric.buildActivity(printCopyStrukTagihanMutasi.class, print).setup().get();
        Button connect = receipt.findViewById(R.id.btn_connect);
        // The receipt screen connects on its own; polling until the button label switches to
        // Disconnect keeps the print click from running before the connection is up.
        Waits.until(() -> connect.getText().toString().equals("Disconnect"));
        receipt.findViewById(R.id.print_struk).performClick();
        String text = PrinterDevices.text(printer.received());
        // The run of spaces after "Tanggal :" is matched exactly, so any change to the receipt's
        // column padding breaks this check.
        assertTrue(text, text.contains("Tanggal :                   16/12/2026 10:00"));
        assertTrue(text, text.contains("Tagihan        : 120000\n"));
    }
}
