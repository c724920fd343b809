package lpi.myboss.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import lpi.myboss.MainActivity;
import lpi.myboss.R;
import stubserver.AccountApi;
import stubserver.StubServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class LoginVerifyTest {
    @Test
    @SuppressWarnings("unchecked")
    public void otpFromLoginOpensHomeWithTheSession() throws Exception {
        StubServer server = StubServer.start();
        JSONObject account = AccountApi.addAccount(server, "081234567890", "Toko Uji", "rahasia1", "1234");
        // the code /api/v1/login sent before the login screen opened this one
        ((Map<String, String>) server.state.computeIfAbsent("otp", k -> new LinkedHashMap<String, String>()))
                .put("login:6281234567890", "246810");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginVerify.class)
                .putExtra("username", "6281234567890").putExtra("password", "rahasia1");
        LoginVerify screen = Robolectric.buildActivity(LoginVerify.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.txt_input_otp)).setText("246810");
        screen.findViewById(R.id.btn_verify_otp).performClick();
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null
                && MainActivity.class.getName().equals(shadowOf(screen).peekNextStartedActivity().getComponent().getClassName()));
        assertEquals("Toko Uji", app.util2.MerchantHelper.decryptString(screen, shadowOf(screen).getNextStartedActivity().getStringExtra("resName")));
        assertEquals("tok-" + account.getString("cust_no"), RuntimeEnvironment.getApplication()
                .getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).getString("merchantToken", null));
    }
}
