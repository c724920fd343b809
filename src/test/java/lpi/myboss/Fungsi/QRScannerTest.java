package lpi.myboss.Fungsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QRScannerTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @Test
    public void handsTheScannedPaymentTokenBackToItsStarter() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRScanner.class)
                .putExtra("req_from", "bayar_qr");
        QRScanner scanner = Robolectric.buildActivity(QRScanner.class, intent).setup().get();

        scanner.handleResult(new Result("QRPAY-0812345-50000", null, null, BarcodeFormat.QR_CODE));

        ShadowActivity shadow = shadowOf(scanner);
        assertEquals(100, shadow.getResultCode());
        assertEquals("QRPAY-0812345-50000", shadow.getResultIntent().getStringExtra("token"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aVoucherQrScannedToPayAMerchantOpensThatVoucher() {
        testsupport.HistoryState.loggedIn(RuntimeEnvironment.getApplication());
        QRScanner scanner = Robolectric.buildActivity(QRScanner.class, new Intent(RuntimeEnvironment.getApplication(), QRScanner.class)
                .putExtra("req_from", "m2m")).setup().get();
        scanner.handleResult(new Result("WEB|QRV|QRV-0001", null, null, BarcodeFormat.QR_CODE)); // the data's voucher QR
        testsupport.Waits.until(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        assertEquals("VC-10K", shadowOf(scanner).getNextStartedActivity().getStringExtra("id_voucher"));
    }
}
