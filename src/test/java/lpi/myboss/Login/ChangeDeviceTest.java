/*
 * Covers ChangeDevice in each mode its "jenis" extra selects: OTP login, password change,
 * phone-number change, forgotten PIN, and the device change that runs with no extras. setUp
 * registers one account on StubServer and grants location, so no permission prompt interrupts the
 * screen. Each test presses the request and verify buttons, reads the issued code through
 * AccountApi.otp, and waits for a started activity, a dialog message or a server call. The account
 * JSONObject from AccountApi shows what the server stored.
 */
package lpi.myboss.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import lpi.myboss.MainActivity;
import lpi.myboss.R;
import stubserver.AccountApi;
import stubserver.StubServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class ChangeDeviceTest {
    private static final String PHONE = "081234567890";
    private StubServer server;
    private JSONObject account;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The account is kept so tests can read the fields the server changes.
        account = AccountApi.addAccount(server, PHONE, "Toko Uji", "rahasia1", "1234");
        // an installed app is signed
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("lpi.myboss").signatures = new Signature[]{new Signature("0a1b2c3d")};
        // and may read the location, so the screen does not ask for it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** ChangeDevice as the login screen's "Masuk" opens it. */
    private ChangeDevice otpLogin() {
        // raw_username carries the 08 form of the number and username the 62 form.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeDevice.class)
                .putExtra("jenis", "MASUK").putExtra("nama_title", "Masuk : Verifikasi OTP")
                .putExtra("raw_username", PHONE).putExtra("username", "6281234567890").putExtra("password", "rahasia1");
        ChangeDevice screen = Robolectric.buildActivity(ChangeDevice.class, intent).setup().get();
        screen.findViewById(R.id.btn_request_otp).performClick();
        // The code field becomes visible once the request is answered, so after this wait the
        // server holds an OTP.
        Waits.until(() -> screen.findViewById(R.id.txt_input_otp).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static String latestDialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns the CharSequence message into a String, so equals compares text.
        // Null means no dialog has been shown yet.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    @Test
    public void otpLoginSavesTheSessionAndOpensHome() throws Exception {
        ChangeDevice screen = otpLogin();
        ((EditText) screen.findViewById(R.id.txt_input_otp)).setText(AccountApi.otp(server, "login", PHONE));
        screen.findViewById(R.id.btn_verify_otp).performClick();
        // The component is checked for null because a started intent may not name one.
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null
                && shadowOf(screen).peekNextStartedActivity().getComponent() != null
                && MainActivity.class.getName().equals(shadowOf(screen).peekNextStartedActivity().getComponent().getClassName()));
        // The saved merchantToken is "tok-" followed by the account's cust_no.
        assertEquals("tok-" + account.getString("cust_no"), RuntimeEnvironment.getApplication()
                .getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).getString("merchantToken", null));
    }

    @Test
    public void wrongOtpIsRefused() throws Exception {
        ChangeDevice screen = otpLogin();
        String sent = AccountApi.otp(server, "login", PHONE);
        ((EditText) screen.findViewById(R.id.txt_input_otp)).setText("000000".equals(sent) ? "111111" : "000000");
        screen.findViewById(R.id.btn_verify_otp).performClick();
        Waits.until(() -> "Kode OTP salah".equals(latestDialogMessage()));
        // A refused code must start no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void passwordIsChangedByOtpThenLoginOpens() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeDevice.class)
                .putExtra("jenis", "GANTI-SANDI").putExtra("nama_title", "Ganti Kata Sandi");
        ChangeDevice screen = Robolectric.buildActivity(ChangeDevice.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.txt_input_nomor_hp)).setText(PHONE);
        ((EditText) screen.findViewById(R.id.txt_input_password)).setText("baru4567");
        screen.findViewById(R.id.btn_request_otp).performClick();
        // The wait needs both the server's code and the visible field, since either may come
        // first.
        Waits.until(() -> AccountApi.otp(server, "reset-password", PHONE) != null
                && screen.findViewById(R.id.txt_input_otp).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.txt_input_otp)).setText(AccountApi.otp(server, "reset-password", PHONE));
        screen.findViewById(R.id.btn_verify_otp).performClick();
        Waits.until(() -> "Ganti kata sandi berhasil, silahkan login".equals(latestDialogMessage()));
        // Confirming the success dialog is what starts LoginActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("baru4567", account.getString("password"));
    }

    @Test
    public void theProfilesNumberChangeTakesOnlyAFreeNumber() throws Exception {
        // logIn returns the signed-in account, whose cust_no_hp shows the change.
        JSONObject me = testsupport.AccountSession.logIn(RuntimeEnvironment.getApplication(), server);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeDevice.class)
                .putExtra("jenis", "GANTI-NO-HP").putExtra("nama_title", "Ganti Nomor Handphone");
        ChangeDevice screen = Robolectric.buildActivity(ChangeDevice.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.txt_input_nomor_hp)).setText("081200009999"); // the data file's upline's
        ((EditText) screen.findViewById(R.id.txt_input_pin)).setText("1234");
        screen.findViewById(R.id.btn_request_otp).performClick();
        // The typed 08 number is reported in 62 form, so "081200009999" becomes "6281200009999".
        Waits.until(() -> "Nomor handphone 6281200009999 sudah terdaftar".equals(latestDialogMessage()));
        ((EditText) screen.findViewById(R.id.txt_input_nomor_hp)).setText("089911112222");
        screen.findViewById(R.id.btn_request_otp).performClick();
        Waits.until(() -> screen.findViewById(R.id.txt_input_otp).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.txt_input_otp)).setText(AccountApi.otp(server, "reset-nohp", "089911112222"));
        screen.findViewById(R.id.btn_verify_otp).performClick();
        Waits.until(() -> "Nomor handphone berhasil diubah menjadi 6289911112222".equals(latestDialogMessage()));
        // The new number is stored in 62 form: "089911112222" becomes "6289911112222".
        assertEquals("6289911112222", me.getString("cust_no_hp"));
    }

    @Test
    public void lupaPinSetsANewPinByOtpToTheStoredNumber() throws Exception {
        JSONObject me = testsupport.AccountSession.logIn(RuntimeEnvironment.getApplication(), server);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeDevice.class)
                .putExtra("jenis", "LUPA-PIN").putExtra("nama_title", "Lupa Pin");
        ChangeDevice screen = Robolectric.buildActivity(ChangeDevice.class, intent).setup().get(); // the phone field's frame hides with it
        ((EditText) screen.findViewById(R.id.txt_input_pin)).setText("5678");
        screen.findViewById(R.id.btn_request_otp).performClick();
        Waits.until(() -> screen.findViewById(R.id.txt_input_otp).getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.txt_input_otp)).setText(AccountApi.otp(server, "reset-pin", testsupport.AccountSession.PHONE));
        screen.findViewById(R.id.btn_verify_otp).performClick();
        Waits.until(() -> "PIN berhasil diubah".equals(latestDialogMessage()));
        assertEquals("5678", me.getString("cust_pin"));
    }

    @Test
    public void startedWithoutExtrasItChangesTheDevice() throws Exception {
        ChangeDevice screen = Robolectric.buildActivity(ChangeDevice.class).setup().get();
        ((EditText) screen.findViewById(R.id.txt_input_nomor_hp)).setText(PHONE);
        screen.findViewById(R.id.btn_request_otp).performClick();
        // Exactly one device-reset OTP request shows that the screen fell back to the device
        // change.
        Waits.until(() -> server.callsTo("/api/v1/customer/device/reset/uuid/reqotp").size() == 1);
    }
}
