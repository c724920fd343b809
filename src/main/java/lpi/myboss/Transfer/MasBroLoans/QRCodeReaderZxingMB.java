package lpi.myboss.Transfer.MasBroLoans;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import scanner.QrScanner;
import scanner.ScanResult;

/**
 * Opens the scanner at once and returns the scanned contents to the caller in the "token" extra.
 */
public class QRCodeReaderZxingMB extends Activity {
    String scannedToken;
    private void startScanner() {
        QrScanner.initiateScan(this);
    }
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent intentresult) {
        // Only the scanner's request code is handled. An empty scan keeps the activity open
        // without setting a result; a canceled one closes it.
        if (requestCode == QrScanner.REQUEST_CODE) {
            if (resultCode != RESULT_CANCELED) {
                ScanResult scanningResult = QrScanner.parseActivityResult(requestCode, resultCode, intentresult);
                if (scanningResult != null) {
                    scannedToken = scanningResult.getContents();
                    // Send token back to MasBroLoansActivity
                    Intent intent = new Intent(this, MasBroLoansActivity.class);
                    intent.putExtra("token", scannedToken);
                    // The caller identifies a scanned token by result code 101.
                    setResult(101, intent);
                    finish();
                }
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        startScanner();
    }
}
