package lpi.myboss.Riwayat.Transaksi.Tagihan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lpi.myboss.R;
import testsupport.PrinterDevices;
import testsupport.Waits;

/** Reprinting a BPJS payment as a "(COPY)" receipt. */
@RunWith(RobolectricTestRunner.class)
public class printCopyStrukTagihanBPJSTest {

    /** The extras the transaction history detail (RiwayatTagihanDetailBpjs) sends: no biller name. */
    private static Intent fromHistory(String time) {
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
        PrinterDevices printer = PrinterDevices.paired("RPP02N");
        printCopyStrukTagihanBPJS screen = Robolectric.buildActivity(printCopyStrukTagihanBPJS.class,
                fromHistory("16.12.26 10:00")).setup().get();
        Button connect = screen.findViewById(R.id.btn_connect);
        Waits.until(() -> connect.getText().toString().equals("Disconnect"));

        screen.findViewById(R.id.print_struk).performClick();

        String text = PrinterDevices.text(printer.received());
        assertTrue(text, text.contains("BPJS KESEHATAN"));
        assertTrue(text, text.contains("Nama Peserta           : BUDI\n"));
    }

    @Test
    public void opensWithTheTimeTheBalanceMutationsShow() {
        // MutasiTagihanDetailBpjs passes the mutation list's time as it is shown there.
        Intent fromMutations = fromHistory("16/12/2026 10:00").putExtra("namabiller", "jatis");
        printCopyStrukTagihanBPJS screen = Robolectric.buildActivity(printCopyStrukTagihanBPJS.class, fromMutations).setup().get();

        assertEquals("Rp. 152500", ((TextView) screen.findViewById(R.id.tv_total_bayar)).getText().toString());
    }
}
