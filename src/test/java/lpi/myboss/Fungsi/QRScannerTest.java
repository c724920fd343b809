/*
 * Passes scan results straight to QRScanner and QRScannerVision, with no camera, and checks what
 * each request source does with them. For bayar_qr the text comes back as a token with result 100.
 * For m2m, a voucher QR starts a screen for that voucher. For opr_doc_update, a QR built with
 * MerchantHelper opens the matching document URL from the stub server's documents map with
 * ACTION_VIEW. The Vision case reaches the detector's processor by reflection and delivers a
 * detection from another thread.
 */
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
    /**
     * Kept so a test can put entries into the server's state.
     */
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

        // handleResult is the scanner's result callback, and the test calls it with a ready QR
        // result.
        scanner.handleResult(new Result("QRPAY-0812345-50000", null, null, BarcodeFormat.QR_CODE));

        ShadowActivity shadow = shadowOf(scanner);
        assertEquals(100, shadow.getResultCode());
        assertEquals("QRPAY-0812345-50000", shadow.getResultIntent().getStringExtra("token"));
        // The token goes back with result code 100, and the scanner closes.
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aVoucherQrScannedToPayAMerchantOpensThatVoucher() {
        testsupport.HistoryState.loggedIn(RuntimeEnvironment.getApplication());
        QRScanner scanner = Robolectric.buildActivity(QRScanner.class, new Intent(RuntimeEnvironment.getApplication(), QRScanner.class)
                .putExtra("req_from", "m2m")).setup().get();
        scanner.handleResult(new Result("WEB|QRV|QRV-0001", null, null, BarcodeFormat.QR_CODE)); // the data's voucher QR
        testsupport.Waits.until(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        // "VC-10K" is the voucher id the server's data gives for that QR.
        assertEquals("VC-10K", shadowOf(scanner).getNextStartedActivity().getStringExtra("id_voucher"));
    }

    @Test
    public void aDocumentQrScannedForADocumentUpdateOpensItsDocument() throws Exception {
        testsupport.HistoryState.loggedIn(RuntimeEnvironment.getApplication());
        QRScanner scanner = Robolectric.buildActivity(QRScanner.class, new Intent(RuntimeEnvironment.getApplication(), QRScanner.class)
                .putExtra("req_from", "opr_doc_update")).setup().get(); // Misi's document update (RewardItemHolder)
        app.util2.MerchantHelper helper = new app.util2.MerchantHelper(scanner);
        // Builds the QR with MerchantHelper using "2" as the second argument, the same value
        // passed when reading it back below.
        String qr = helper.encryptPhoneKeyed("081234567890|DOC-LINK-001", "2"); // a store's document QR
        @SuppressWarnings("unchecked")
        java.util.Map<String, Object> documents = (java.util.Map<String, Object>) server.state.get("documents");
        // Keys the document URL by the QR's decrypted text, as MerchantHelper gives it.
        documents.put(helper.decryptPhoneNumber(qr, "2"), "https://api.shop-app.example/uploads/dokumen/perjanjian-kerjasama.pdf");
        scanner.handleResult(new Result(qr, null, null, BarcodeFormat.QR_CODE));
        testsupport.Waits.until(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent opened = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction()); // not handed back as a payment token
        assertEquals("https://api.shop-app.example/uploads/dokumen/perjanjian-kerjasama.pdf", opened.getDataString());

        // the Vision scanner, whose detector answers on its own thread
        QRScannerVision vision = Robolectric.buildActivity(QRScannerVision.class, new Intent(RuntimeEnvironment.getApplication(), QRScannerVision.class)
                .putExtra("req_from", "opr_doc_update")).setup().get();
        // The detector field is private, so reflection reads it from the open screen.
        java.lang.reflect.Field detectorField = QRScannerVision.class.getDeclaredField("detector");
        detectorField.setAccessible(true);
        com.google.android.gms.vision.Detector<?> detector = (com.google.android.gms.vision.Detector<?>) detectorField.get(vision);
        com.google.android.gms.vision.Detector.Processor<com.google.android.gms.vision.barcode.Barcode> processor = null;
        // Searches Detector's own fields for the processor the screen set; if several fields
        // match, the last one found is kept.
        for (java.lang.reflect.Field f : com.google.android.gms.vision.Detector.class.getDeclaredFields()) {
            if (f.getType() == com.google.android.gms.vision.Detector.Processor.class) {
                f.setAccessible(true);
                @SuppressWarnings("unchecked")
                com.google.android.gms.vision.Detector.Processor<com.google.android.gms.vision.barcode.Barcode> set =
                        (com.google.android.gms.vision.Detector.Processor<com.google.android.gms.vision.barcode.Barcode>) f.get(detector);
                processor = set;
            }
        }
        com.google.android.gms.vision.barcode.Barcode code = new com.google.android.gms.vision.barcode.Barcode();
        // The barcode carries the same QR text as the QRScanner case.
        code.displayValue = qr;
        android.util.SparseArray<com.google.android.gms.vision.barcode.Barcode> seen = new android.util.SparseArray<>();
        seen.put(0, code);
        final com.google.android.gms.vision.Detector.Processor<com.google.android.gms.vision.barcode.Barcode> answer = processor;
        // The detection is delivered on a separate thread, as a detector does, and join waits
        // until that call returns.
        Thread detectorThread = new Thread(() -> answer.receiveDetections(
                new com.google.android.gms.vision.Detector.Detections<>(seen, new com.google.android.gms.vision.Frame.Metadata(), true)));
        detectorThread.start();
        detectorThread.join();
        // The viewer may start after the detection call returns, so the test waits for it.
        testsupport.Waits.until(() -> shadowOf(vision).peekNextStartedActivity() != null);
        assertEquals("https://api.shop-app.example/uploads/dokumen/perjanjian-kerjasama.pdf", shadowOf(vision).getNextStartedActivity().getDataString());
    }
}
