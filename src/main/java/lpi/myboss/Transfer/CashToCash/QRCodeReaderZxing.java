/*
 * Launches a QR scan as soon as it is created and returns the scanned text to whoever started it.
 * A successful scan comes back under the "token" extra with result code 100, and a cancelled scan
 * finishes with RESULT_CANCELED.
 */
package lpi.myboss.Transfer.CashToCash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import scanner.QrScanner;
import scanner.ScanResult;

public class QRCodeReaderZxing extends Activity {
    /**
     * Set only after a scan returns contents.
     */
    String token;

    private void startScanner() {
        QrScanner.initiateScan(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if ((requestCode == QrScanner.REQUEST_CODE) && (resultCode != RESULT_CANCELED)) {
            ScanResult scanResult = QrScanner.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult != null) {
                token = scanResult.getContents();

                Intent resultIntent = new Intent(QRCodeReaderZxing.this, TransferActivity.class);
                resultIntent.putExtra("token", token);
                // The code is 100 rather than RESULT_OK, so the caller must test for 100.
                setResult(100, resultIntent);
                finish();

            }
        } else if (requestCode == QrScanner.REQUEST_CODE) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is ignored, so a recreated activity starts a new scan.
        startScanner();
    }
}
