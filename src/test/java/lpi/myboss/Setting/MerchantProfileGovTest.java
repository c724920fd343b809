/*
 * A test that pressing next on the region screen saves the postal code of the region loaded from
 * the server, even when the user changes nothing.
 */
package lpi.myboss.Setting;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Waits;

/** Changing the postal code from the merchant's region as the server has it. */
@RunWith(RobolectricTestRunner.class)
public class MerchantProfileGovTest {

    @Test
    public void nextKeepsTheLoadedRegionsPostalCode() throws Exception {
        StubServer server = StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // The server-side account and the "kodepos" extra carry the same code, so the region the
        // screen loads agrees with what the server holds.
        AccountSession.logIn(app, server).put("cust_postal_code", "10310");
        MerchantProfileGov screen = Robolectric.buildActivity(MerchantProfileGov.class,
                new Intent(app, MerchantProfileGov.class).putExtra("kodepos", "10310")).setup().get();
        // The village field filling in with MENTENG is the sign that the region lookup for 10310
        // has finished; pressing next earlier would save before the fields are filled.
        Waits.until(() -> "MENTENG".equals(((EditText) screen.findViewById(R.id.txt_input_kelurahan)).getText().toString()));
        screen.findViewById(R.id.btn_third_step).performClick();
        Waits.until(() -> "Berhasil update kode pos".equals(ShadowToast.getTextOfLatestToast()));
    }
}
