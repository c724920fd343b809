/*
 * An end-to-end test that the shop form saves a new shop address after a real login. It creates an
 * account on the stub server, logs in through the login screen and builds the main activity from
 * the intent the login started. It then opens the third option of the account screen and fills the
 * shop name, address, postal region and map location. It checks the saved address both on the
 * server account and in the local settings database.
 */
package lpi.myboss.Setting.UserAccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util2.MerchantHelper;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.MainActivity;
import lpi.myboss.R;
import stubserver.AccountApi;
import stubserver.StubServer;
import testsupport.Phone;
import testsupport.PostalCodePicker;
import testsupport.Waits;

/** After a login, the shop form of the account screen opens with the stored profile and saves the typed shop address. */
@RunWith(RobolectricTestRunner.class)
public class ShopUpdateAfterLoginTest {
    @Test
    public void shopAddressIsSavedAfterLogin() throws Exception {
        StubServer server = StubServer.start();
        Phone.prepare(RuntimeEnvironment.getApplication());
        // The returned JSONObject is the server's copy of the account, checked at the end for the
        // saved address.
        JSONObject account = AccountApi.addAccount(server, "081234567890", "Toko Uji", "rahasia1", "1234");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txt_input_email)).setText("081234567890");
        ((EditText) login.findViewById(R.id.txt_input_password)).setText("rahasia1");
        login.findViewById(R.id.btn_login).performClick();
        // Login starts its next activity only after the server has answered, so the test waits for
        // that intent.
        Waits.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Building MainActivity from that intent lets it run the steps that follow a login.
        Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();

        UserAccount settings = Robolectric.buildActivity(UserAccount.class).setup().get();
        ListView options = settings.findViewById(R.id.list_options);
        // Index 2 is the option that opens the shop form; reordering the options changes which
        // form starts.
        options.performItemClick(options.getAdapter().getView(2, null, options), 2, 2);
        Intent shop = shadowOf(settings).getNextStartedActivity();
        UserAccountUpdate form = Robolectric.buildActivity(UserAccountUpdate.class, shop).setup().get();
        ((EditText) form.findViewById(R.id.txt_input_nama_toko)).setText("Toko Baru");
        ((EditText) form.findViewById(R.id.txt_input_alamat_toko)).setText("Jl. Melati 5");
        // The postal code is chosen in four steps, from province down to village.
        PostalCodePicker.pick(form, "DKI JAKARTA", "KOTA ADM. JAKARTA PUSAT", "GAMBIR", "GAMBIR");
        ((EditText) form.findViewById(R.id.txt_input_lokasi_maps)).setText("Jl. Melati 5, Bandung");
        form.findViewById(R.id.btn_save).performClick();

        // Success is an alert dialog message, read through its shadow.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Berhasil Update".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals("Jl. Melati 5", account.getString("cust_address_toko"));
        // The local copy must match the server's copy.
        assertEquals("Jl. Melati 5", MerchantHelper.getDatabaseString(form, "alamat_toko"));
    }
}
