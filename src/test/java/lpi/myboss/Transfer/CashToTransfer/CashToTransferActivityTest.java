/*
 * A single Robolectric test of the cash-to-bank screen. It scrolls to and taps the search icon,
 * filters the KodeBank picker by "MAND" and takes the first match. The picker's result goes back
 * to the screen under request code 10. The test checks the bank code and name it fills in, then
 * expects the service-unavailable toast on Proses.
 */
package lpi.myboss.Transfer.CashToTransfer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;

/** Cash to bank: the bank code is picked from the banks shipped with the schema; sending is not offered yet. */
@RunWith(RobolectricTestRunner.class)
public class CashToTransferActivityTest {

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text laid out at a phone's size
    public void picksABankByNameAndSaysTheServiceIsNotAvailable() throws Exception {
        BillFlow.signIn(100000);
        CashToTransferActivity screen = Robolectric.buildActivity(CashToTransferActivity.class).setup().get();
        testsupport.OnScreen.scrollTo(screen.findViewById(R.id.imageView8)); // the page scrolls Cari onto the phone's screen
        screen.findViewById(R.id.imageView8).performClick();
        // The picker is built from the intent the screen started, so its result can be routed back
        // to that same request.
        Intent toPicker = shadowOf(screen).getNextStartedActivity();

        KodeBank picker = Robolectric.buildActivity(KodeBank.class, toPicker).setup().get();
        ((EditText) picker.findViewById(R.id.et)).setText("MAND");
        ListView list = picker.findViewById(android.R.id.list);
        // The list needs its item views created before an item can be clicked.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        // Hands the picker's result intent back to the screen under request code 10, as the picker
        // would on finishing.
        shadowOf(screen).receiveResult(toPicker, 10, shadowOf(picker).getResultIntent());

        // The first match for "MAND" fills code 008 and the name BANK MANDIRI.
        assertEquals("008", ((EditText) screen.findViewById(R.id.eTxKodeBank)).getText().toString());
        assertEquals("BANK MANDIRI", ((TextView) screen.findViewById(R.id.tv_nama_bank)).getText().toString());
        screen.findViewById(R.id.btnProses).performClick();
        assertEquals("Mohon maaf layanan belum tersedia", ShadowToast.getTextOfLatestToast());
    }
}
