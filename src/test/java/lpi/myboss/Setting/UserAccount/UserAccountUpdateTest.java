package lpi.myboss.Setting.UserAccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class UserAccountUpdateTest {
    private StubServer server;
    private JSONObject account;
    private UserAccountUpdate screen;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        account = AccountSession.logIn(RuntimeEnvironment.getApplication(), server);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAccountUpdate.class)
                .putExtra("tipe", "12").putExtra("title", "Email Bersama").putExtra("description", "-").putExtra("req_data", "0");
        screen = Robolectric.buildActivity(UserAccountUpdate.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.txt_input_email_update)).setText("baru@mail.example");
    }

    @Test
    public void emailIsChangedWithThePin() throws Exception {
        ((EditText) screen.findViewById(R.id.txt_input_pin_email)).setText(AccountSession.PIN);
        screen.findViewById(R.id.btn_save).performClick();
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Update Email".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertEquals("baru@mail.example", account.getString("cust_email"));
    }

    @Test
    public void theShopsNameAndAddressAreChanged() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAccountUpdate.class)
                .putExtra("tipe", "2").putExtra("title", "Data Toko").putExtra("description", "-").putExtra("req_data", "0");
        UserAccountUpdate shop = Robolectric.buildActivity(UserAccountUpdate.class, intent).setup().get();
        ((EditText) shop.findViewById(R.id.txt_input_nama_toko)).setText("Toko Baru Jaya");
        ((EditText) shop.findViewById(R.id.txt_input_alamat_toko)).setText("Jl. Melati 7");
        ((EditText) shop.findViewById(R.id.txt_input_lokasi_maps)).setText("-6.2,106.8");
        ((EditText) shop.findViewById(R.id.txt_input_kode_pos)).setText("40111");
        shop.findViewById(R.id.btn_save).performClick();
        Waits.until(() -> "Toko Baru Jaya".equals(account.optString("cust_nama_toko")));
        assertEquals("Jl. Melati 7", account.getString("cust_address_toko"));
    }

    @Test
    public void aNewAccountMayUpgradeAndTheNextCheckFindsTheRequestApproved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        UserAccount profile = Robolectric.buildActivity(UserAccount.class).setup().get();
        Waits.until(() -> "Simple".equals(profile.getSharedPreferences("MerchantInfo", 0).getString("cust_type_daftar", null)));
        account.put("status_upgrade", "proses"); // the upgrade form's request was sent
        Intent upgrade = new Intent(RuntimeEnvironment.getApplication(), UserAccountUpdate.class)
                .putExtra("tipe", "0").putExtra("title", "Pengajuan Upgrade").putExtra("description", "-").putExtra("req_data", "0");
        Robolectric.buildActivity(UserAccountUpdate.class, upgrade).setup();
        // the answer's dialog (Play services' own dialog may come after it)
        Waits.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.AlertDialog
                && "Pengajuan upgrade akun M0000001 telah disetujui".contentEquals(shadowOf((android.app.AlertDialog) d).getMessage())));
        assertEquals("1", account.getString("level"));
    }

    @Test
    public void wrongPinSendsNothing() {
        ((EditText) screen.findViewById(R.id.txt_input_pin_email)).setText("9999");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Pin Salah", String.valueOf(((TextInputLayout) screen.findViewById(R.id.input_pin_email)).getError()));
        assertEquals(0, server.callsTo("/api/v1/customer/device/reset/emailprofile/proses").size());
    }
}
