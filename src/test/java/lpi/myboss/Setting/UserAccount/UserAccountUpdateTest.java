/*
 * Exercises the account update form, which changes its fields and request by the tipe extra (0
 * upgrade, 1 personal data, 2 shop, 4 PIN, 12 email), against a stub server whose account object
 * each test reads back to see what was stored. setUp starts the server, logs in, prepares the
 * phone and builds an email form with a new address already typed; tests for other forms build
 * their own through open(). Several flows hop between activities by hand: the test takes the
 * started intent, builds the target activity itself or hands its result back with receiveResult,
 * because Robolectric records started activities without running them.
 */
package lpi.myboss.Setting.UserAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;
import host.PlayServices;
import lpi.myboss.Fungsi.ActivityMaps;
import lpi.myboss.Fungsi.InsertOtp;
import lpi.myboss.MainActivity;
import lpi.myboss.R;
import lpi.myboss.Register.RegistrationPostalCode;
import stubserver.AccountApi;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Phone;
import testsupport.PostalCodePicker;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class UserAccountUpdateTest {
    private StubServer server;
    /**
     * The stub server's live record of the logged-in customer, so assertions on it see what the
     * app's requests changed.
     */
    private JSONObject account;
    private UserAccountUpdate screen;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        account = AccountSession.logIn(RuntimeEnvironment.getApplication(), server);
        Phone.prepare(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAccountUpdate.class)
                .putExtra("tipe", "12").putExtra("title", "Email Bersama").putExtra("description", "-").putExtra("req_data", "0");
        // setup() runs create, start and resume, so the email field typed into next already
        // exists.
        screen = Robolectric.buildActivity(UserAccountUpdate.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.txt_input_email_update)).setText("baru@mail.example");
    }

    @Test
    public void emailIsChangedWithThePin() throws Exception {
        ((EditText) screen.findViewById(R.id.txt_input_pin_email)).setText(AccountSession.PIN);
        screen.findViewById(R.id.btn_save).performClick();
        // Saving is asynchronous; the dialog titled Update Email shows that the server answered,
        // and only then is the stored address read.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Update Email".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertEquals("baru@mail.example", account.getString("cust_email"));
    }

    @Test
    public void theShopsNameAndAddressAreChanged() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAccountUpdate.class)
                .putExtra("tipe", "2").putExtra("title", "Data Toko").putExtra("description", "-").putExtra("req_data", "0");
        UserAccountUpdate shop = Robolectric.buildActivity(UserAccountUpdate.class, intent).setup().get();
        // isShown is true only if the view and all its ancestors are visible, so this confirms
        // that tipe 2 shows the shop fields and hides the identity card field.
        assertTrue(shop.findViewById(R.id.txt_input_nama_toko).isShown() && !shop.findViewById(R.id.txt_input_nomor_ktp).isShown()); // the shop's form only
        ((EditText) shop.findViewById(R.id.txt_input_nama_toko)).setText("Toko Baru Jaya");
        ((EditText) shop.findViewById(R.id.txt_input_alamat_toko)).setText("Jl. Melati 7");
        ((EditText) shop.findViewById(R.id.txt_input_lokasi_maps)).setText("-6.2,106.8");
        // The picker walks province, city, district and village; the test expects this choice to
        // give the code 10310 checked below.
        PostalCodePicker.pick(shop, "DKI JAKARTA", "KOTA ADM. JAKARTA PUSAT", "MENTENG", "MENTENG");
        shop.findViewById(R.id.btn_save).performClick();
        // Polls until the server record has the new name; the address is read after that because
        // it comes from the same save.
        Waits.until(() -> "Toko Baru Jaya".equals(account.optString("cust_nama_toko")));
        assertEquals("Jl. Melati 7", account.getString("cust_address_toko"));
        // The local copy, read through MerchantHelper.getDatabaseString, may be written after the
        // server update, so it is polled on its own.
        Waits.until(() -> "10310".equals(MerchantHelper.getDatabaseString(shop, "cust_postal_code"))); // what the form opens with next time
        assertEquals("10310", account.getString("cust_postal_code"));
    }

    @Test
    public void aNewAccountMayUpgradeAndTheNextCheckFindsTheRequestApproved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        UserAccount profile = Robolectric.buildActivity(UserAccount.class).setup().get();
        // The profile screen fetches the account when built; the Simple registration type
        // appearing in MerchantInfo shows that the fetch has finished.
        Waits.until(() -> "Simple".equals(profile.getSharedPreferences("MerchantInfo", 0).getString("cust_type_daftar", null)));
        account.put("status_upgrade", "proses"); // the upgrade form's request was sent
        Intent upgrade = new Intent(RuntimeEnvironment.getApplication(), UserAccountUpdate.class)
                .putExtra("tipe", "0").putExtra("title", "Pengajuan Upgrade").putExtra("description", "-").putExtra("req_data", "0");
        // With a request already marked proses, opening the upgrade form checks its status and the
        // stub answers that it is approved. The test searches every dialog shown, not just the
        // latest, because another dialog can appear after the answer.
        Robolectric.buildActivity(UserAccountUpdate.class, upgrade).setup();
        // the answer's dialog (Play services' own dialog may come after it)
        Waits.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.AlertDialog
                && "Pengajuan upgrade akun M0000001 telah disetujui".contentEquals(shadowOf((android.app.AlertDialog) d).getMessage())));
        // Approval raises the account's stored level to 1.
        assertEquals("1", account.getString("level"));
    }

    @Test
    @Config(shadows = PlayServices.class) // the phone has Play services' sign-in
    public void theNewPinIsSetAndThePasswordKept() throws Exception {
        // tipe 4 opens the transaction PIN form.
        UserAccountUpdate pin = open("4");
        ((EditText) pin.findViewById(R.id.txt_input_pin_trx_old)).setText(AccountSession.PIN);
        assertEquals("PIN Lama", String.valueOf(((TextInputLayout) pin.findViewById(R.id.input_pin_trx_old)).getHint())); // the typed dots keep their label
        ((EditText) pin.findViewById(R.id.txt_input_pin_trx_new)).setText("5678");
        ((EditText) pin.findViewById(R.id.txt_input_pin_trx_repeat)).setText("5678");
        // Runs the tasks that typing posted to the main looper before save is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        pin.findViewById(R.id.btn_save).performClick();
        // Save first starts the sign-in activity for a result; the PIN is sent only after that
        // result comes back.
        Waits.until(() -> shadowOf(pin).peekNextStartedActivityForResult() != null);
        // the Google account the phone confirms the change with
        GoogleSignInAccount google = GoogleSignInAccount.zaa(new JSONObject().put("email", "toko.uji@gmail.com")
                .put("tokenId", "google-id-token").put("expirationTime", "4102444800").put("obfuscatedIdentifier", "toko")
                .put("grantedScopes", new JSONArray()).toString());
        // The account is built from a JSON string by the library's static factory, with an email,
        // an id token and no granted scopes. receiveResult passes it to the form's
        // onActivityResult under the extra keys the sign-in library reads, together with a success
        // status.
        shadowOf(pin).receiveResult(shadowOf(pin).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", google).putExtra("googleSignInStatus", com.google.android.gms.common.api.Status.RESULT_SUCCESS));
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Pin Transaksi".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // Only the PIN changes; the login password is still the session's.
        assertEquals("5678", account.getString("cust_pin"));
        assertEquals(AccountSession.PASSWORD, account.getString("password"));
    }

    @Test
    public void wrongPinSendsNothing() {
        ((EditText) screen.findViewById(R.id.txt_input_pin_email)).setText("9999");
        // 9999 differs from the session's PIN.
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Pin Salah", String.valueOf(((TextInputLayout) screen.findViewById(R.id.input_pin_email)).getError()));
        // The error is set and no call reaches the email endpoint, so the PIN was rejected before
        // any request was made.
        assertEquals(0, server.callsTo("/api/v1/customer/device/reset/emailprofile/proses").size());
    }

    /**
     * Builds the update form for a tipe, with dashes as title and description and req_data 0, the
     * same extras setUp uses.
     */
    private static UserAccountUpdate open(String tipe) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAccountUpdate.class)
                .putExtra("tipe", tipe).putExtra("title", "-").putExtra("description", "-").putExtra("req_data", "0");
        return Robolectric.buildActivity(UserAccountUpdate.class, intent).setup().get();
    }

    @Test
    @org.robolectric.annotation.Config(shadows = host.PlayServices.class) // a phone with Play services: the sign-out before the account pick
    public void theNewPinIsTheOneKeptOnThePhone() throws Exception {
        UserAccountUpdate form = open("4");
        ((EditText) form.findViewById(R.id.txt_input_pin_trx_old)).setText(AccountSession.PIN);
        ((EditText) form.findViewById(R.id.txt_input_pin_trx_new)).setText("5678");
        ((EditText) form.findViewById(R.id.txt_input_pin_trx_repeat)).setText("5678");
        form.findViewById(R.id.btn_save).performClick();
        Waits.until(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        // The sign-in intent the form started; the result below must be delivered against this
        // same intent.
        Intent signIn = shadowOf(form).getNextStartedActivityForResult().intent;
        // the Google account the user picks, as the sign-in library hands it back
        GoogleSignInAccount google = GoogleSignInAccount.zaa(new JSONObject().put("email", "toko.uji@gmail.com").put("tokenId", "google-id-token")
                .put("expirationTime", "4102444800").put("obfuscatedIdentifier", "toko").put("grantedScopes", new JSONArray()).toString());
        shadowOf(form).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", google)
                .putExtra("googleSignInStatus", com.google.android.gms.common.api.Status.RESULT_SUCCESS));
        // The new PIN must reach both the server record and the local database; either write can
        // finish later, so each is polled.
        Waits.until(() -> "5678".equals(account.optString("cust_pin")));
        Waits.until(() -> "5678".equals(MerchantHelper.getDatabaseString(form, "pin")));
    }

    @Test
    public void thePostalCodeFieldOpensTheStoredCodesRegion() throws Exception {
        // The stored code is set both on the server and, encrypted with MerchantHelper, in the
        // local settings table, so whichever source the form reads gives 10110.
        account.put("cust_postal_code", "10110");
        new jd.DatabaseHelper(screen).getWritableDatabase().execSQL("UPDATE tabel_setting SET text1=? WHERE kode='cust_postal_code'",
                new Object[]{MerchantHelper.encryptString(screen, "10110")});
        UserAccountUpdate shop = open("2");
        // Tapping the postal code field starts the region picker for a result; that intent is
        // built into a real picker to see what it opens with.
        shop.findViewById(R.id.txt_input_kode_pos).performClick();
        Intent pick = shadowOf(shop).getNextStartedActivityForResult().intent;
        RegistrationPostalCode region = Robolectric.buildActivity(RegistrationPostalCode.class, pick).setup().get();
        EditText code = region.findViewById(R.id.txt_input_postalcode);
        // The picker fills its field asynchronously with the code the form passed in.
        Waits.until(() -> "10110".equals(code.getText().toString()));
    }

    @Test
    public void thePersonalDataAreSentAndTheBirthDateKept() throws Exception {
        UserAccountUpdate user = open("1");
        // ids and texts are parallel arrays: field i gets text i.
        int[] ids = {R.id.txt_input_nama, R.id.txt_tempat_lahir, R.id.txt_tanggal_lahir, R.id.txt_jenis_kelamin,
                R.id.txt_input_nomor_ktp, R.id.txt_alamat_rumah};
        String[] texts = {"Budi Santoso", "Jakarta", "15/01/1990", "Laki - Laki", "3171011501900001", "Jl. Merdeka 1"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) user.findViewById(ids[i])).setText(texts[i]);
        }
        user.findViewById(R.id.btn_save).performClick();
        // Locally the date is kept as typed, 15/01/1990, while the server record holds 1990-01-15;
        // the next assertion joins name and date so one comparison checks both.
        Waits.until(() -> "15/01/1990".equals(MerchantHelper.getDatabaseString(user, "cust_birth_date")));
        assertEquals("Budi Santoso 1990-01-15", account.getString("cust_name") + " " + account.getString("cust_birth_date"));
    }

    @Test
    public void anEmptyShopNameIsFlagged() {
        UserAccountUpdate shop = open("2");
        ((EditText) shop.findViewById(R.id.txt_input_nama_toko)).setText("");
        shop.findViewById(R.id.btn_save).performClick();
        // Save with an empty shop name sets the error on the field's TextInputLayout.
        assertEquals("Tidak boleh kosong", String.valueOf(((TextInputLayout) shop.findViewById(R.id.input_nama_toko)).getError()));
    }

    @Test
    public void theMapPickFillsTheShopsLocation() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.2001);
        here.setLongitude(106.8166);
        here.setTime(System.currentTimeMillis());
        // The fix is stamped with the current time and set as the last known GPS location before
        // either screen is built, so the map screen can read it when it starts.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        UserAccountUpdate shop = open("2");
        shop.findViewById(R.id.txt_input_lokasi_maps).performClick();
        Intent pick = shadowOf(shop).getNextStartedActivityForResult().intent;
        ActivityMaps maps = Robolectric.buildActivity(ActivityMaps.class, pick).setup().get();
        // The map form is reached by position: the content view's first child, whose child 1 is
        // the address field and child 4 the button that returns the pick; reordering that layout
        // breaks this test.
        ViewGroup form = (ViewGroup) ((ViewGroup) maps.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("Jl. Sudirman 1");
        form.getChildAt(4).performClick();
        // The map screen's result code and intent go back to the shop form, which copies the
        // address typed there into its location field.
        shadowOf(shop).receiveResult(pick, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
        assertEquals("Jl. Sudirman 1", ((EditText) shop.findViewById(R.id.txt_input_lokasi_maps)).getText().toString());
    }

    @Test
    public void theUpgradeRequestCarriesTheForm() throws Exception {
        // The upgrade form checks the data MainActivity saves as the home_internal JSON file, so
        // the home screen is loaded first.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get(); // the home data the form checks
        Waits.until(() -> JsonFileUtil.readJsonFile(home, "home_internal") != null);
        UserAccountUpdate upgrade = open("0");
        int[] ids = {R.id.txt_input_nama_upgrade, R.id.txt_alamat_upgrade, R.id.txt_tanggal_lahir_upgrade,
                R.id.txt_jenis_kelamin_upgrade, R.id.txt_input_nomor_ktp_upgrade, R.id.txt_pekerjaan_upgrade};
        String[] texts = {"Budi Santoso", "Jl. Merdeka 1", "15/01/1990", "Laki - Laki", "3171011501900001", "Pedagang"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) upgrade.findViewById(ids[i])).setText(texts[i]);
        }
        // The citizenship field opens a choice dialog; item 0 is the value that is sent as WNI
        // below.
        upgrade.findViewById(R.id.txt_kewarganegaraan_upgrade).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((CheckBox) upgrade.findViewById(R.id.cb_syarat)).setChecked(true);
        ((CheckBox) upgrade.findViewById(R.id.cb_setuju)).setChecked(true);
        // a birth date other than the one in the NIK is refused
        ((EditText) upgrade.findViewById(R.id.txt_tanggal_lahir_upgrade)).setText("16/01/1990");
        upgrade.findViewById(R.id.btn_save).performClick();
        // The refusal comes straight from the click, so the latest dialog is read without waiting.
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Data yang Anda masukkan tidak sesuai", shadowOf(refused).getMessage());
        ((EditText) upgrade.findViewById(R.id.txt_tanggal_lahir_upgrade)).setText("15/01/1990");
        upgrade.findViewById(R.id.btn_save).performClick();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pengajuan Upgrade: Silahkan lakukan foto KTP terlebih dahulu", shadowOf(asked).getTitle() + ": " + shadowOf(asked).getMessage());
        // With the matching date, the form asks for the identity card photo and still sends
        // nothing to the upgrade endpoint.
        assertEquals(0, server.callsTo("/api/v1/customer/upgrade/account").size());
        // Each upload button asks through a dialog and then starts the camera for a result;
        // UserAccountPhotoTest.shoot answers that intent with a picture, so all three photos exist
        // before the next save.
        for (int button : new int[]{R.id.btn_upload_ktp, R.id.btn_upload_profile_ktp, R.id.btn_upload_ttd}) {
            upgrade.findViewById(button).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Waits.until(() -> shadowOf(upgrade).peekNextStartedActivity() != null);
            Intent camera = shadowOf(upgrade).getNextStartedActivityForResult().intent;
            UserAccountPhotoTest.shoot(upgrade, camera);
        }
        upgrade.findViewById(R.id.btn_save).performClick();
        // Save now starts the OTP screen for a result. The OTP the stub issued for this purpose
        // and phone is typed there, and that screen's result goes back to the form, which then
        // sends the request.
        Waits.until(() -> shadowOf(upgrade).peekNextStartedActivityForResult() != null);
        Intent toOtp = shadowOf(upgrade).getNextStartedActivityForResult().intent;
        InsertOtp otp = Robolectric.buildActivity(InsertOtp.class, toOtp).setup().get();
        ((EditText) otp.findViewById(R.id.txt_input_otp)).setText(AccountApi.otp(server, "upgrade", AccountSession.PHONE));
        otp.findViewById(R.id.btn_confirm).performClick();
        shadowOf(upgrade).receiveResult(toOtp, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        Waits.until(() -> "proses".equals(account.optString("status_upgrade")));
        StubServer.Call sent = server.callsTo("/api/v1/customer/upgrade/account").get(0);
        assertEquals("3171011501900001 Budi Santoso WNI", sent.param("nikKTP") + " " + sent.param("namaKTP") + " " + sent.param("kewarganegaraan"));
        assertTrue(sent.param("imageKTP").startsWith("<file "));
        // the photo screen shows the KTP photo sent with the form
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // Picasso gets its context from PicassoProvider, so the test sets that provider up itself
        // before the photo screen loads images.
        UserAccountPhoto photos = Robolectric.buildActivity(UserAccountPhoto.class).setup().get();
        Waits.until(() -> photos.findViewById(R.id.txt_foto_ktp_info).getVisibility() == android.view.View.GONE);
        // Profil's status check finds it approved; its Informasi Pengguna then shows the form's values
        UserAccount profile = Robolectric.buildActivity(UserAccount.class).setup().get();
        // Building the profile runs its status check, which moves the stored request from proses
        // to approved.
        Waits.until(() -> "approved".equals(account.optString("status_upgrade")));
        profile.findViewById(R.id.cardUser).performClick();
        // The user card's intent opens the update form, which is polled until it shows the name
        // and occupation sent with the request.
        UserAccountUpdate info = Robolectric.buildActivity(UserAccountUpdate.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        Waits.until(() -> "Budi Santoso Pedagang".equals(((EditText) info.findViewById(R.id.txt_input_nama_upgrade)).getText() + " " + ((EditText) info.findViewById(R.id.txt_pekerjaan_upgrade)).getText()));
    }
}
