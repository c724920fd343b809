/*
 * Drives the two-page registration screen under Robolectric against a stub server that each test
 * starts fresh. setUp builds the activity, and fillUserPage fills the first page and presses next.
 * Each test then checks what the screen shows and what the server stored or was asked. Order
 * matters: the store page appears only once the first page is accepted, and the final Info dialog
 * must be confirmed before the login screen is started.
 */
package lpi.myboss.Register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import lpi.myboss.Login.LoginActivity;
import lpi.myboss.R;
import stubserver.AccountApi;
import stubserver.StubServer;
import testsupport.PostalCodePicker;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * Started anew for each test; its account store and call log are what the assertions read to
     * see what the screen sent.
     */
    private StubServer server;
    private Registration screen;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        screen = Robolectric.buildActivity(Registration.class).setup().get();
    }

    /**
     * Sets the text directly, so no key events or per-character input handling run.
     */
    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Fills every first-page field with valid values, picks the spinner's second entry and presses
     * next. Only the phone is passed in, so a test can register a new number or collide with a
     * seeded one.
     */
    private void fillUserPage(String phone) {
        type(R.id.txt_input_nomor_hp, phone);
        type(R.id.txt_input_email, "budi@mail.example");
        type(R.id.txt_input_nama, "Budi");
        type(R.id.txt_input_kode_reff, "ABC123");
        type(R.id.txt_input_password, "abc123");
        type(R.id.txt_input_pin_trx, "1234");
        ((Spinner) screen.findViewById(R.id.HariKunjungan)).setSelection(1);
        screen.findViewById(R.id.btn_next).performClick();
    }

    @Test
    public void newAccountIsRegisteredAndLoginOpens() throws Exception {
        fillUserPage("081299990000");
        // The page header changing to the store page's title is the signal that the first page was
        // accepted.
        Waits.until(() -> "Informasi Toko".contentEquals(((TextView) screen.findViewById(R.id.info_halaman)).getText()));
        assertFalse(screen.findViewById(R.id.txt_input_password).isShown()); // page 1's field left behind
        type(R.id.txt_input_nama_toko, "Toko Budi");
        type(R.id.txt_input_alamat_toko, "Jl. Merdeka 1");
        assertFalse(screen.findViewById(R.id.txt_input_kode_pos).isFocusable()); // picked, not typed
        PostalCodePicker.pick(screen, "DKI JAKARTA", "KOTA ADM. JAKARTA PUSAT", "GAMBIR", "GAMBIR");
        type(R.id.txt_input_lokasi_maps, "-6.17,106.82");
        ((CheckBox) screen.findViewById(R.id.cb_syarat)).setChecked(true);
        screen.findViewById(R.id.btn_next).performClick();
        // The GPS prompt is optional here: its negative button is pressed only when it is the
        // latest dialog and carries that title, so the test passes whether or not it appears.
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        if (gps != null && "Aktifkan GPS".contentEquals(shadowOf(gps).getTitle())) {
            gps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Info".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // Confirming the Info dialog is the step that leads to the login screen checked below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Accounts are keyed by the phone with its leading 0 replaced by 62, so the typed number
        // is looked up in that form.
        JSONObject account = AccountApi.accounts(server).get("6281299990000");
        assertEquals("Toko Budi", account.getString("cust_nama_toko"));
        assertEquals("1234", account.getString("cust_pin"));
        // The postal code was filled from the picker's choices and not typed, since the field is
        // not focusable.
        assertEquals("10110", account.getString("cust_postal_code"));
    }

    @Test
    public void aRegisteredPhoneIsRefused() throws Exception {
        // Seeds an account under the same phone with a different name, password and PIN, so the
        // registration check must refuse the new one.
        AccountApi.addAccount(server, "081299990000", "Lama", "xyz789", "4321");
        fillUserPage("081299990000");
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textView6) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView6)).getText().toString().contains("sudah terdaftar"));
        // The stored name is still the seeded one, so the refused attempt left the existing
        // account as it was.
        assertEquals("Lama", AccountApi.accounts(server).get("6281299990000").getString("cust_name"));
    }

    @Test
    public void emptyFormIsNotSent() {
        screen.findViewById(R.id.btn_next).performClick();
        assertTrue(screen.findViewById(R.id.txt_input_nomor_hp_error).getVisibility() == View.VISIBLE);
        // The check endpoint has no calls at all, which shows the empty form was stopped on the
        // device before anything was sent.
        assertEquals(0, server.callsTo("/api/v1/customer/register/simple/check").size());
    }
}
