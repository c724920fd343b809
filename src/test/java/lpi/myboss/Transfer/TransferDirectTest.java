package lpi.myboss.Transfer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lpi.myboss.Fungsi.Confirmation.TPConfirmationLite;
import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.Waits;

/** A scanned QR voucher: the form, the PIN confirmation, the voucher credited and the result shown. */
@RunWith(RobolectricTestRunner.class)
public class TransferDirectTest {

    @Test
    public void aQrVoucherIsCreditedAndItsResultShown() throws Exception {
        StubServer server = StubServer.start();
        server.state.put("balance", 100000L);
        BillFlow.signIn(100000);
        Intent start = new Intent().putExtra("jenis_transfer", "voucher").putExtra("req_data", "QRV")
                .putExtra("receiver", "081299990000").putExtra("voucher_customer_id", "VC-7").putExtra("id_voucher", "V-1")
                .putExtra("value", "15000").putExtra("nama_toko", "Toko Ani").putExtra("total_value", "60000")
                .putExtra("nilai_vendor", "0").putExtra("nilai_user", "0");
        TransferDirect screen = Robolectric.buildActivity(TransferDirect.class, start).setup().get();
        assertEquals("45,000", ((EditText) screen.findViewById(R.id.txt_input_sisa_harga)).getText().toString());
        screen.findViewById(R.id.btn_proses).performClick();

        Intent toConfirm = shadowOf(screen).getNextStartedActivity();
        TPConfirmationLite confirm = Robolectric.buildActivity(TPConfirmationLite.class, toConfirm).setup().get();
        ((EditText) confirm.findViewById(R.id.pin)).setText(BillFlow.PIN);
        confirm.findViewById(R.id.btn_confirm).performClick();
        shadowOf(screen).receiveResult(toConfirm, 190, shadowOf(confirm).getResultIntent());

        Waits.until(() -> screen.isFinishing());
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals("SUKSES", result.getStringExtra("message"));
        assertEquals("Voucher Rp. 15000 dari transaksi Rp. 60000", result.getStringExtra("detail"));
        assertEquals(115000L, server.state.get("balance"));
    }
}
