/*
 * Sets the logged-in account's status_upgrade to "OTP" and drives the OTP screen. The first test
 * starts from the upgrade form, which opens InsertOtp for a result. It lets the countdown run out,
 * taps resend, types the code the stub server issued for the phone and confirms. It then hands the
 * result back to the form, which shows the "Pengajuan Upgrade" dialog as the account turns to
 * "proses". The second test starts InsertOtp directly, makes one resend answer 503, dismisses the
 * failure dialog and shows that a later resend goes through.
 */
package lpi.myboss.Fungsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import lpi.myboss.R;
import lpi.myboss.Setting.UserAccount.UserAccountUpdate;
import stubserver.AccountApi;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Waits;

/** The upgrade's OTP screen: after the countdown the code is sent again, and the new code confirms the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class InsertOtpTest {
    @Test
    public void aResentCodeConfirmsTheUpgrade() throws Exception {
        StubServer server = StubServer.start();
        JSONObject account = AccountSession.logIn(RuntimeEnvironment.getApplication(), server);
        account.put("status_upgrade", "OTP");
        Intent upgrade = new Intent(RuntimeEnvironment.getApplication(), UserAccountUpdate.class).putExtra("tipe", "0")
                .putExtra("title", "Pengajuan Upgrade").putExtra("description", "-").putExtra("req_data", "0");
        UserAccountUpdate form = Robolectric.buildActivity(UserAccountUpdate.class, upgrade).setup().get();
        // The form starts the OTP screen on its own while the status is OTP.
        Waits.until(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toOtp = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(InsertOtp.class.getName(), toOtp.intent.getComponent().getClassName());
        InsertOtp otp = Robolectric.buildActivity(InsertOtp.class, toOtp.intent).setup().get();

        // Moves the main looper's clock 61 seconds ahead, so the countdown is over without any
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        otp.findViewById(R.id.btn_kirim_ulang).performClick();
        // The code exists only after the server has handled the resend.
        Waits.until(() -> AccountApi.otp(server, "upgrade", AccountSession.PHONE) != null);
        ((EditText) otp.findViewById(R.id.txt_input_otp)).setText(AccountApi.otp(server, "upgrade", AccountSession.PHONE));
        otp.findViewById(R.id.btn_confirm).performClick();
        // A correct code makes the screen finish at once.
        assertTrue(otp.isFinishing());

        // The form gets the OTP screen's own result code and data, as the system would deliver
        // them.
        shadowOf(form).receiveResult(toOtp.intent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        Waits.until(() -> "proses".equals(account.optString("status_upgrade")) && ShadowAlertDialog.getLatestAlertDialog() != null
                && "Pengajuan Upgrade".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // The message names the account's cust_no.
        assertEquals("Pengajuan upgrade akun " + account.getString("cust_no") + " sedang diproses",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aResendThatFailedCanBeSentAgain() throws Exception {
        StubServer server = StubServer.start();
        JSONObject account = AccountSession.logIn(RuntimeEnvironment.getApplication(), server);
        account.put("status_upgrade", "OTP");
        // The extras the screen is started with here; requestCode is passed as a string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsertOtp.class).putExtra("kode_otp", "otp_upgrade")
                .putExtra("pesan_otp", "Otp akan dikirimkan melalui WhatsApp ke nomor Anda yang terdaftar").putExtra("requestCode", "9012");
        InsertOtp otp = Robolectric.buildActivity(InsertOtp.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        String resend = "/api/v1/customer/device/reset/upgradeaccount/resendotp";
        // Every resend call now gets a 503 until the handlers are set again.
        server.on(resend, c -> new StubServer.Reply(503, "application/json", "{}"));
        otp.findViewById(R.id.btn_kirim_ulang).performClick();
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Request OTP Gagal".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        AccountApi.register(server); // the server answers again
        otp.findViewById(R.id.btn_kirim_ulang).performClick();
        // Two resend calls, the failed one and the retry, and a new code from the retry.
        Waits.until(() -> server.callsTo(resend).size() == 2 && AccountApi.otp(server, "upgrade", AccountSession.PHONE) != null);
    }
}
