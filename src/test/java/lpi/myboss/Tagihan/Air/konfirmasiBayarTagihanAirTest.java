/*
 * Checks that the water bill confirmation screen, opened with a PIN, an account number and an
 * amount, goes on to the payment step with printing requested. It does this when the matching PIN
 * is typed and the print box is ticked, and it also checks that the account number is passed
 * along.
 */
package lpi.myboss.Tagihan.Air;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;

@RunWith(RobolectricTestRunner.class)
public class konfirmasiBayarTagihanAirTest {
    @Test
    public void theRightPinWithPrintStartsThePaymentWithPrinting() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The test relies on the PIN typed later being equal to this "pin" extra, 4321 here.
        Intent start = new Intent().putExtra("pin", "4321").putExtra("accnumber1", "100200").putExtra("nominal", "70000");
        konfirmasiBayarTagihanAir screen = Robolectric.buildActivity(konfirmasiBayarTagihanAir.class, start).setup().get();
        ((EditText) screen.findViewById(R.id.pin)).setText("4321");
        ((CheckBox) screen.findViewById(R.id.cBya)).setChecked(true);
        screen.findViewById(R.id.button2).performClick();
        // next drops any other started screens and returns the first intent whose class name
        // contains prosesBayarAir, or null.
        Intent next = BillFlow.next(screen, "prosesBayarAir");
        assertEquals("1", next.getStringExtra("print"));
        assertEquals("100200", next.getStringExtra("accnumber1"));
    }
}
