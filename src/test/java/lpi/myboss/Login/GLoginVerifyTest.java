package lpi.myboss.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lpi.myboss.MainActivity;
import lpi.myboss.R;
import stubserver.AccountApi;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.HomeMenu;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class GLoginVerifyTest {
    @Test
    public void theLoginOtpRequestedFromTheHomeMenuOpensHomeWithTheSession() throws Exception {
        StubServer server = StubServer.start();
        Context phone = RuntimeEnvironment.getApplication();
        JSONObject account = AccountSession.logIn(phone, server);
        GLoginVerify screen = Robolectric.buildActivity(GLoginVerify.class, HomeMenu.tap("Verifikasi Google", GLoginVerify.class)).setup().get();
        phone.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit().remove("merchantToken").commit();
        screen.findViewById(R.id.btn_request_otp).performClick(); // sent without a password
        Waits.until(() -> AccountApi.otp(server, "login", AccountSession.PHONE) != null);
        ((EditText) screen.findViewById(R.id.txt_input_otp)).setText(AccountApi.otp(server, "login", AccountSession.PHONE));
        screen.findViewById(R.id.btn_verify_otp).performClick();
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null
                && MainActivity.class.getName().equals(shadowOf(screen).peekNextStartedActivity().getComponent().getClassName()));
        assertEquals("Toko Uji", app.util2.MerchantHelper.decryptString(screen, shadowOf(screen).getNextStartedActivity().getStringExtra("resName")));
        assertEquals("tok-" + account.getString("cust_no"), phone.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).getString("merchantToken", null));
    }
}
