/*
 * Delegates QR scanning to QrScanner and relays the scanned contents to its caller under the
 * "token" extra with result code 100. A canceled scan finishes with RESULT_CANCELED.
 */
package lpi.myboss.Dompet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import scanner.QrScanner;
import scanner.ScanResult;

public class DompetQRCodeReaderZxing extends Activity {

	String token;


	private void startScan() {
		QrScanner.initiateScan(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The scan starts on every creation, including recreation of this activity.
		startScan();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results for other request codes are ignored and leave this activity open; a canceled
		// scan closes it.
		if(requestCode == QrScanner.REQUEST_CODE && resultCode != RESULT_CANCELED) {
			ScanResult result = QrScanner.parseActivityResult(requestCode, resultCode, intent);
			// A null parse result sets no result and leaves this activity open.
			if (result != null) {
				token = result.getContents();
				Intent myIntent = new Intent(DompetQRCodeReaderZxing.this, DompetActivity.class);
				myIntent.putExtra("token", token);
				DompetQRCodeReaderZxing.this.setResult(100, myIntent);
				DompetQRCodeReaderZxing.this.finish();
			}
		} else if (requestCode == QrScanner.REQUEST_CODE) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
