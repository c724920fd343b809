/*
 * Exercises ChangeNoHp opened from the home menu: an OTP is asked for a new number, then verified
 * with the account password. withOtp saves a session time, types the current and new numbers,
 * requests the code and fills it in. Each test then enters the password and checks the outcome in
 * a dialog, a toast or the account JSONObject. One test instead enters a code asked for on an
 * earlier visit, and one checks that a badly formed number is refused.
 */
package lpi.myboss.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import lpi.myboss.R;
import stubserver.AccountApi;
import stubserver.StubServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class ChangeNoHpTest {
    @Test
    public void newNumberIsSetWithTheOtpAndLoginOpens() throws Exception {
        StubServer server = StubServer.start();
        JSONObject account = AccountApi.addAccount(server, "081234567890", "Toko Uji", "rahasia1", "1234");
        ChangeNoHp screen = withOtp(server, "089911112222");
        ((EditText) screen.findViewById(R.id.txt_input_password)).setText("rahasia1");
        screen.findViewById(R.id.btn_verify_otp).performClick();
        // Success shows a dialog titled LOGIN, and its positive button starts LoginActivity.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "LOGIN".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // 089911112222 is stored in 62 form as 6289911112222.
        assertEquals("6289911112222", account.getString("cust_no_hp"));
    }

    @Test
    public void anOtpAskedForEarlierIsTakenInTheCodeEntry() throws Exception {
        StubServer server = StubServer.start();
        JSONObject account = AccountApi.addAccount(server, "081234567890", "Toko Uji", "rahasia1", "1234");
        withOtp(server, "089911112222"); // asked for on an earlier visit to the screen
        android.app.Application phone = org.robolectric.RuntimeEnvironment.getApplication();
        phone.getSharedPreferences("MerchantInfo", 0).edit()
                .putString("merchantId", app.util2.MerchantHelper.encryptString(phone, account.getString("cust_no"))).commit(); // logged in
        ChangeNoHp.requestOtpMode = true; // the app opened again since
        ChangeNoHp screen = Robolectric.buildActivity(ChangeNoHp.class, testsupport.HomeMenu.tap("Ganti No HP", ChangeNoHp.class)).setup().get();
        // requestOtpMode is static and outlives this test, so the finally block sets it back to
        // true even when the test fails.
        try {
            screen.findViewById(R.id.text_punya).performClick(); // "saya sudah punya otp"
            ((EditText) screen.findViewById(R.id.txt_input_nomor_hp)).setText("081234567890");
            ((EditText) screen.findViewById(R.id.txt_input_nomor_hpsc)).setText("089911112222");
            ((EditText) screen.findViewById(R.id.txt_input_otp)).setText(AccountApi.otp(server, "change-nohp", "081234567890"));
            ((EditText) screen.findViewById(R.id.txt_input_password)).setText("rahasia1");
            screen.findViewById(R.id.btn_verify_otp).performClick();
            // Success is seen only on the server's account, which the wait polls.
            Waits.until(() -> "6289911112222".equals(account.optString("cust_no_hp")));
        } finally {
            ChangeNoHp.requestOtpMode = true;
        }
    }

    @Test
    public void aWrongPasswordAndARegisteredNumberAreRefused() throws Exception {
        StubServer server = StubServer.start();
        JSONObject account = AccountApi.addAccount(server, "081234567890", "Toko Uji", "rahasia1", "1234");
        ChangeNoHp screen = withOtp(server, "081200009999"); // the data file's upline holds this number
        ((EditText) screen.findViewById(R.id.txt_input_password)).setText("salah99");
        screen.findViewById(R.id.btn_verify_otp).performClick();
        // With the wrong password, the registered number is not yet reported. It is refused only
        // once the right password is given.
        Waits.until(() -> "Kata sandi salah".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) screen.findViewById(R.id.txt_input_password)).setText("rahasia1");
        screen.findViewById(R.id.btn_verify_otp).performClick();
        Waits.until(() -> "Nomor handphone 6281200009999 sudah terdaftar".equals(ShadowToast.getTextOfLatestToast()));
        // Neither account changed, and the number stays with the upline's account.
        assertEquals("6281234567890", account.getString("cust_no_hp"));
        assertEquals("Toko Induk", AccountApi.accounts(server).get("6281200009999").getString("cust_name"));
    }

    @Test
    public void aNewNumberWithoutItsLeadingZeroIsRefused() throws Exception {
        StubServer server = StubServer.start();
        AccountApi.addAccount(server, "081234567890", "Toko Uji", "rahasia1", "1234");
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MerchantInfo", 0).edit().putString("merchantSessionTime", "2099-01-01 00:00:00").commit();
        ChangeNoHp screen = Robolectric.buildActivity(ChangeNoHp.class, testsupport.HomeMenu.tap("Ganti No HP", ChangeNoHp.class)).setup().get();
        ((EditText) screen.findViewById(R.id.txt_input_nomor_hp)).setText("081234567890");
        ((EditText) screen.findViewById(R.id.txt_input_nomor_hpsc)).setText("89911112222");
        screen.findViewById(R.id.btn_request_otp).performClick();
        // The toast is read without waiting, so the refusal must be shown within the click itself.
        assertEquals("Format nomor HP tidak valid.", ShadowToast.getTextOfLatestToast());
    }

    /** Ganti No HP from the home menu: both numbers typed, the OTP asked for and typed. */
    private static ChangeNoHp withOtp(StubServer server, String newNumber) {
        // A session time far in the future is saved before the screen is built.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MerchantInfo", 0).edit().putString("merchantSessionTime", "2099-01-01 00:00:00").commit();
        ChangeNoHp screen = Robolectric.buildActivity(ChangeNoHp.class, testsupport.HomeMenu.tap("Ganti No HP", ChangeNoHp.class)).setup().get();
        ((EditText) screen.findViewById(R.id.txt_input_nomor_hp)).setText("081234567890");
        ((EditText) screen.findViewById(R.id.txt_input_nomor_hpsc)).setText(newNumber);
        screen.findViewById(R.id.btn_request_otp).performClick();
        // The new-number field stops being focusable once the request succeeds, which marks that
        // the code was issued.
        Waits.until(() -> !screen.findViewById(R.id.txt_input_nomor_hpsc).isFocusable());
        ((EditText) screen.findViewById(R.id.txt_input_otp)).setText(AccountApi.otp(server, "change-nohp", "081234567890"));
        return screen;
    }
}
