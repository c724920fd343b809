package lpi.myboss.Transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import lpi.myboss.Fungsi.Confirmation.TPConfirmationLite;
import lpi.myboss.Fungsi.QRScanner;
import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.Waits;

/** A scanned QR voucher (the data's QRV-0001): the form, the PIN confirmation, the voucher credited and the result shown. */
@RunWith(RobolectricTestRunner.class)
public class TransferDirectTest {

    @Test
    public void aQrVoucherIsCreditedAndItsResultShown() throws Exception {
        StubServer server = StubServer.start();
        server.state.put("balance", 100000L);
        BillFlow.signIn(100000);
        QRScanner scanner = Robolectric.buildActivity(QRScanner.class, new Intent().putExtra("req_from", "m2m")).setup().get();
        scanner.handleResult(new Result("WEB|QRV|QRV-0001", null, null, BarcodeFormat.QR_CODE)); // the data's voucher QR
        Waits.until(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        TransferDirect screen = Robolectric.buildActivity(TransferDirect.class, shadowOf(scanner).getNextStartedActivity()).setup().get();
        String cut = ((EditText) screen.findViewById(R.id.txt_input_voucher)).getText().toString();
        assertEquals("10,000", cut);
        screen.findViewById(R.id.btn_proses).performClick();

        Intent toConfirm = shadowOf(screen).getNextStartedActivity();
        TPConfirmationLite confirm = Robolectric.buildActivity(TPConfirmationLite.class, toConfirm).setup().get();
        confirm.findViewById(R.id.cBpoint).performClick();
        confirm.findViewById(R.id.cBsaldo).performClick();
        assertFalse(((CheckBox) confirm.findViewById(R.id.cBpoint)).isChecked()); // one way to pay ticked, as the voucher pays by saldo
        ((EditText) confirm.findViewById(R.id.pin)).setText(BillFlow.PIN);
        confirm.findViewById(R.id.btn_confirm).performClick();
        shadowOf(screen).receiveResult(toConfirm, 190, shadowOf(confirm).getResultIntent());

        Waits.until(() -> screen.isFinishing());
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals("SUKSES", result.getStringExtra("message"));
        assertEquals("Voucher Rp. 10000 dari transaksi Rp. 10000", result.getStringExtra("detail"));
        assertEquals(100000L + Long.parseLong(cut.replace(",", "")), server.state.get("balance")); // credited the cut shown
    }
}
