/*
 * A test that the scanner and printer chosen on the settings screen are stored. It puts one bonded
 * Bluetooth device into the shadow adapter before the screen is built. It then picks a scanner
 * radio button and the first printer in the list, and checks SharedPreferences, the printer label
 * and the app's settings database.
 */
package lpi.myboss.Setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.util2.MerchantHelper;
import lpi.myboss.R;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    @Test
    public void scannerAndPrinterChoicesAreKept() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The device must be bonded before setup, since the printer list is filled from the
        // adapter's bonded devices; it is then the only row, at position 0.
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("RPP02N");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        Context app = RuntimeEnvironment.getApplication();

        Setting screen = Robolectric.buildActivity(Setting.class).setup().get();
        ((RadioButton) screen.findViewById(R.id.rb_scanner_02)).performClick();
        // The scanner choice goes to the "MerchantInfo" SharedPreferences under "namaScanner".
        assertEquals("Scanner_02", app.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).getString("namaScanner", null));

        ListView printers = screen.findViewById(R.id.list_printer);
        printers.performItemClick(printers.getAdapter().getView(0, null, printers), 0, 0);
        assertEquals("RPP02N", ((TextView) screen.findViewById(R.id.text_printer)).getText().toString());
        // The printer choice is kept in the settings database as well as on the label.
        assertEquals("RPP02N", MerchantHelper.getDatabaseString(app, "printer"));
    }
}
