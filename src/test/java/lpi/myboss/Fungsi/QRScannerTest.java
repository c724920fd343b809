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
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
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

    @Test
    public void aDocumentQrScannedForADocumentUpdateOpensItsDocument() throws Exception {
        testsupport.HistoryState.loggedIn(RuntimeEnvironment.getApplication());
        QRScanner scanner = Robolectric.buildActivity(QRScanner.class, new Intent(RuntimeEnvironment.getApplication(), QRScanner.class)
                .putExtra("req_from", "opr_doc_update")).setup().get(); // Misi's document update (RewardItemHolder)
        app.util2.MerchantHelper helper = new app.util2.MerchantHelper(scanner);
        String qr = helper.encryptPhoneKeyed("081234567890|DOC-LINK-001", "2"); // a store's document QR
        @SuppressWarnings("unchecked")
        java.util.Map<String, Object> documents = (java.util.Map<String, Object>) server.state.get("documents");
        documents.put(helper.decryptPhoneNumber(qr, "2"), "https://api.shop-app.example/uploads/dokumen/perjanjian-kerjasama.pdf");
        scanner.handleResult(new Result(qr, null, null, BarcodeFormat.QR_CODE));
        testsupport.Waits.until(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent opened = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction()); // not handed back as a payment token
        assertEquals("https://api.shop-app.example/uploads/dokumen/perjanjian-kerjasama.pdf", opened.getDataString());
    }
}
