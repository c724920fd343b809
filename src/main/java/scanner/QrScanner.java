package scanner;

import android.app.Activity;
import android.content.Intent;

/** Starts the Barcode Scanner app's scan screen and reads back what it scanned. */
public final class QrScanner {
    public static final int REQUEST_CODE = 0x0ba7c0de;

    private QrScanner() {
    }

    public static void initiateScan(Activity activity) {
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The scan's result, or null when the request is not a scan or the scan was cancelled. */
    public static ScanResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return new ScanResult(intent.getStringExtra("SCAN_RESULT"));
    }
}
