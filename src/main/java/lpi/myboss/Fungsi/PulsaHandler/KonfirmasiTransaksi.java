/*
 * Shows a confirmation screen in which two checkboxes act as a pair of exclusive choices, and
 * picking either one enables the confirm button. A Bluetooth state receiver is also defined here.
 * It shows a toast when the adapter turns on. When the adapter turns off, it shows a toast and
 * starts the system request to enable Bluetooth.
 */
package lpi.myboss.Fungsi.PulsaHandler;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import lpi.myboss.R;

public class KonfirmasiTransaksi extends Activity{
    Button btnK;

    /**
     * Acts only on ACTION_STATE_CHANGED. EXTRA_STATE defaults to ERROR, so a missing extra matches
     * neither branch. Intermediate states such as turning on or turning off are ignored too.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                final int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (status == BluetoothAdapter.STATE_ON) {
                    Toast.makeText(KonfirmasiTransaksi.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                } else if (status == BluetoothAdapter.STATE_OFF) {
                    Toast.makeText(KonfirmasiTransaksi.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1000);
                }
            }
        }
    };
    /**
     * Assigned in onCreate, so onCheckboxClicked relies on onCreate having run first.
     */
    CheckBox btdk; CheckBox bya;

    /**
     * cBtdk unchecks bya and cBya unchecks btdk. Either one enables btnK. Any other view id does
     * nothing.
     */
    public void onCheckboxClicked(View view) {
        // btnK is enabled even when the click unchecks the clicked box. In that case both boxes
        // can end up unchecked while btnK stays enabled.
        switch(view.getId()) {
            case R.id.cBtdk:
                bya.setChecked(false);
                btnK.setEnabled(true);
                break;
            case R.id.cBya:
                btdk.setChecked(false);
                btnK.setEnabled(true);
                break;}
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only initializes the analytics instance; the returned object is not kept.
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.isi_pls_pls_konfirmasi);
        // These lookups must follow setContentView, or findViewById returns null.
        btdk = (CheckBox) findViewById(R.id.cBtdk);
        bya = (CheckBox) findViewById(R.id.cBya);
        btnK = (Button) findViewById(R.id.button2);
    }
}
