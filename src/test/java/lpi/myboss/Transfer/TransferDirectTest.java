package lpi.myboss.Transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Map;

import lpi.myboss.Fungsi.Confirmation.TPConfirmationLite;
import lpi.myboss.Fungsi.QRScanner;
import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.Waits;

/** A scanned QR voucher (the data's QRV-0001): the form, the PIN confirmation, the voucher credited and the result shown; another customer's voucher of its kind too. */
@RunWith(RobolectricTestRunner.class)
public class TransferDirectTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aQrVoucherIsCreditedAndItsResultShown() throws Exception {
        StubServer server = StubServer.start();
        server.state.put("balance", 100000L);
        BillFlow.signIn(100000);
        Intent result = use("QRV-0001"); // the data's voucher QR
        assertEquals("SUKSES", result.getStringExtra("message"));
        assertEquals("Voucher Rp. 10000 dari transaksi Rp. 10000", result.getStringExtra("detail"));
        assertEquals(110000L, server.state.get("balance")); // credited the cut shown

        // another customer's QR of the same voucher kind is a voucher of its own
        Map<String, JSONObject> qrs = (Map<String, JSONObject>) server.state.get("voucher_qr");
        qrs.put("QRV-0002", new JSONObject(qrs.get("QRV-0001").toString()).put("voucher_customer_id", "VCR-2"));
        assertEquals("SUKSES", use("QRV-0002").getStringExtra("message"));
        assertEquals(120000L, server.state.get("balance"));
    }

    /** Scans a voucher QR, proceeds with the cut it shows (10,000) and confirms with the PIN; gives the result screen's intent. */
    private static Intent use(String code) {
        QRScanner scanner = Robolectric.buildActivity(QRScanner.class, new Intent().putExtra("req_from", "m2m")).setup().get();
        scanner.handleResult(new Result("WEB|QRV|" + code, null, null, BarcodeFormat.QR_CODE));
        Waits.until(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        TransferDirect screen = Robolectric.buildActivity(TransferDirect.class, shadowOf(scanner).getNextStartedActivity()).setup().get();
        assertEquals("10,000", ((EditText) screen.findViewById(R.id.txt_input_voucher)).getText().toString());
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
        return shadowOf(screen).getNextStartedActivity();
    }
}
