/*
 * Walks the sign-up through a stub server: an OTP page, a personal-data page, a shop page, then
 * the login screen. The helper next waits until a screen starts another, checks the class started
 * and returns its intent. The test builds each following screen from that intent, so every step
 * runs on the intent the previous step really made. At the end the account held by the stub server
 * is checked for the entered names, password and the place picked on the shop page.
 */
package lpi.myboss.Register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import android.app.Activity;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.R;
import stubserver.AccountApi;
import stubserver.StubServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * Typed in the local 08 form; the stub server stores the account under the 62 form.
     */
    private static final String PHONE = "081298765432";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // the phone lets the app read the location, so the screens do not ask for it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static Intent next(Activity a, Class<?> expected) {
        // peekNextStartedActivity only looks at the queue; the intent is taken off it on the next
        // line, so it is not seen twice.
        Waits.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void otpThenDetailsThenShopRegistersAndOpensLogin() throws Exception {
        // A session time is saved in MerchantInfo before the first screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("MerchantInfo", 0).edit().putString("merchantSessionTime", "2099-01-01 00:00:00").commit();
        // HomeMenu.tap gives the intent that the home menu's "Daftar Akun" item starts.
        RegisterActivity first = Robolectric.buildActivity(RegisterActivity.class, testsupport.HomeMenu.tap("Daftar Akun", RegisterActivity.class)).setup().get();
        type(first, R.id.txt_input_email, "baru@example.com");
        type(first, R.id.txt_input_nomor_hp, PHONE);
        first.findViewById(R.id.cB_sms).performClick();
        first.findViewById(R.id.cB_email).performClick();
        assertFalse(((CheckBox) first.findViewById(R.id.cB_sms)).isChecked()); // one way to get the OTP ticked
        first.findViewById(R.id.btn_request_otp).performClick();
        // The server records the register OTP for this phone, which the test then reads back and
        // types in as the user would.
        Waits.until(() -> AccountApi.otp(server, "register", PHONE) != null);
        type(first, R.id.txt_input_otp, AccountApi.otp(server, "register", PHONE));
        first.findViewById(R.id.btn_verify_otp).performClick();
        Waits.until(() -> {
            // Each poll moves the main looper two seconds ahead, so that work the OTP page posts
            // with a delay after verifying can run and start the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return shadowOf(first).peekNextStartedActivity() != null;
        });
        Intent toSecond = next(first, RegisterSecondStepActivity.class);

        RegisterSecondStepActivity second = Robolectric.buildActivity(RegisterSecondStepActivity.class, toSecond).setup().get();
        testsupport.OnScreen.scrollTo(second.findViewById(R.id.place_rumah)); // the personal-data page scrolls Lokasi onto the phone's screen
        type(second, R.id.txt_input_password, "rahasia9");
        type(second, R.id.txt_input_nama, "Budi Baru");
        type(second, R.id.txt_input_tempat_lahir, "Bandung");
        type(second, R.id.txt_input_tanggal_lahir, "15/08/1990");
        type(second, R.id.txt_input_nomor_ktp, "3201015508900001"); // a woman's: the birth day plus 40
        type(second, R.id.txt_input_nomor_npwp, "-");
        type(second, R.id.txt_input_pin_trx, "4321");
        type(second, R.id.txt_input_alamat_merchant, "Jl. Mawar 1");
        second.findViewById(R.id.cBl).performClick();
        second.findViewById(R.id.cBp).performClick(); // Perempuan, as the KTP says, after Laki-laki by mistake
        type(second, R.id.txt_input_tanggal_lahir, "1990/08/15"); // the birth date typed year first is refused
        second.findViewById(R.id.btn_third_step).performClick();
        assertEquals("Format tanggal lahir tidak valid", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A refused date starts no screen.
        org.junit.Assert.assertNull(shadowOf(second).peekNextStartedActivity());
        type(second, R.id.txt_input_tanggal_lahir, "15/08/1990");
        second.findViewById(R.id.btn_third_step).performClick();
        Intent toShop = next(second, RegisterSecondStepShopActivity.class);

        RegisterSecondStepShopActivity shop = Robolectric.buildActivity(RegisterSecondStepShopActivity.class, toShop).setup().get();
        assertFalse(shop.findViewById(R.id.cBl).isShown() || shop.findViewById(R.id.cBp).isShown()); // no gender boxes on the shop's form
        type(shop, R.id.txt_input_nama_toko, "Toko Baru");
        type(shop, R.id.txt_input_alamat_toko, "Jl. Melati 2");
        shop.findViewById(R.id.txt_lokasi_maps).performClick(); // the place picker answers with the shop's place
        // receiveResult hands the picker's own intent back with RESULT_OK and the place's name,
        // address and coordinates.
        shadowOf(shop).receiveResult(shadowOf(shop).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("name", "Braga").putExtra("address", "Jl. Braga, Bandung").putExtra("latitude", -6.9175).putExtra("longitude", 107.6094));
        type(shop, R.id.txt_input_postalcode, "40111");
        type(shop, R.id.txt_input_provinsi, "JAWA BARAT");
        type(shop, R.id.txt_input_kabkota, "KOTA BANDUNG");
        type(shop, R.id.txt_input_kecamatan, "SUMUR BANDUNG");
        type(shop, R.id.txt_input_kelurahan, "BRAGA");
        shop.findViewById(R.id.btn_third_step).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // SETUJU
        next(shop, LoginActivity.class);
        org.junit.Assert.assertNull(shop.getSharedPreferences("dataLogin", 0).getString("userPassword", null)); // no password kept in plain text

        // The account is stored under the phone with 62 in place of the leading 0.
        JSONObject account = AccountApi.accounts(server).get("6281298765432");
        assertNotNull(account);
        assertEquals("Budi Baru", account.getString("cust_name"));
        assertEquals("Toko Baru", account.getString("cust_nama_toko"));
        assertEquals("rahasia9", account.getString("password"));
        // The coordinates are the ones from the place picker's reply, stored as sent.
        assertEquals("-6.9175,107.6094", account.getString("cust_latitude") + "," + account.getString("cust_longitude"));
    }
}
