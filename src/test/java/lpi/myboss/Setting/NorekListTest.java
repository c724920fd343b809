/*
 * Tests for the screen that registers a merchant's bank account: request an OTP for an account
 * number, enter it with the holder's name, and confirm each step with the PIN. Each test logs in a
 * stub account and reads the accounts the stub server keeps for that customer number, so
 * assertions check the server side and not only the list on screen. The tests cover adding and
 * then deleting an account, a wrong OTP, a failed list request, and a failed transfer request
 * during verification.
 */
package lpi.myboss.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import lpi.myboss.R;
import stubserver.AccountApi;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.OnScreen;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class NorekListTest {
    private StubServer server;
    private String custNo;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        custNo = AccountSession.logIn(RuntimeEnvironment.getApplication(), server).getString("cust_no");
    }

    /**
     * Every request on this screen first opens a PIN dialog; this fills the newest alert dialog's
     * PIN field and presses its positive button.
     */
    private static void confirmWithPin(String pin) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.pin)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The stub keeps accounts per customer number and has no entry before the first add, so a
     * missing key is read as an empty list and length checks work at any point.
     */
    private JSONArray serverList() {
        @SuppressWarnings("unchecked")
        Map<String, JSONArray> all = (Map<String, JSONArray>) server.state.get("bank_accounts");
        return all.containsKey(custNo) ? all.get(custNo) : new JSONArray();
    }

    @Test
    public void addsAVerifiedAccountThenDeletesIt() throws Exception {
        NorekList screen = Robolectric.buildActivity(NorekList.class).setup().get();
        ((EditText) screen.findViewById(R.id.norek_bank)).setText("1234567890");
        screen.findViewById(R.id.btn_request).performClick();
        confirmWithPin(AccountSession.PIN);
        // The insert button only becomes visible once the OTP request has succeeded, so the OTP
        // fields are filled after that.
        Waits.until(() -> screen.findViewById(R.id.btn_insert).getVisibility() == View.VISIBLE);

        ((EditText) screen.findViewById(R.id.no_otp)).setText(AccountApi.lastOtp(server));
        ((EditText) screen.findViewById(R.id.nama_pemilik)).setText("Budi Santoso");
        screen.findViewById(R.id.btn_insert).performClick();
        confirmWithPin(AccountSession.PIN);
        ListView list = screen.findViewById(android.R.id.list);
        // The list refreshes after the insert; one row means the new account came back from the
        // server.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("1234567890", serverList().getJSONObject(0).getString("nomor_rekening"));
        OnScreen.whole(list); // the accounts list is whole on the phone's screen
        // The stub's balance must read exactly 1000001, as a Long, once the account has been
        // added.
        assertEquals(1000001L, server.state.get("balance"));

        View row = list.getAdapter().getView(0, null, list);
        // Clicking a row starts the deletion, which again asks for the PIN.
        list.performItemClick(row, 0, 0);
        confirmWithPin(AccountSession.PIN);
        // The deletion is checked on the server's list, not on the screen.
        Waits.until(() -> serverList().length() == 0);
    }

    @Test
    public void wrongOtpAddsNoAccount() throws Exception {
        NorekList screen = Robolectric.buildActivity(NorekList.class).setup().get();
        ((EditText) screen.findViewById(R.id.norek_bank)).setText("1234567890");
        screen.findViewById(R.id.btn_request).performClick();
        confirmWithPin(AccountSession.PIN);
        Waits.until(() -> screen.findViewById(R.id.btn_insert).getVisibility() == View.VISIBLE);

        ((EditText) screen.findViewById(R.id.no_otp)).setText("000000".equals(AccountApi.lastOtp(server)) ? "111111" : "000000");
        ((EditText) screen.findViewById(R.id.nama_pemilik)).setText("Budi Santoso");
        screen.findViewById(R.id.btn_insert).performClick();
        confirmWithPin(AccountSession.PIN);
        // The error is shown as an alert dialog message, not a toast, so the wait reads the
        // dialog's message.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Kode OTP salah".equals(shadowMessage(ShadowAlertDialog.getLatestAlertDialog())));
        assertEquals(0, serverList().length());
        // After a wrong code the insert step stays open, so the user can type the OTP again.
        assertTrue(screen.findViewById(R.id.btn_insert).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedListIsReported() {
        // An HTTP 500 with an empty JSON body on the list endpoint must end in the list-failure
        // toast.
        server.on("/api/v1/customer/bank/rekening/all", c -> new StubServer.Reply(500, "application/json", "{}"));
        Robolectric.buildActivity(NorekList.class).setup();
        Waits.until(() -> "Gagal request Data.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedVerificationIsNotTakenForTheOtpReply() {
        NorekList screen = Robolectric.buildActivity(NorekList.class).setup().get();
        ((EditText) screen.findViewById(R.id.norek_bank)).setText("1234567890");
        screen.findViewById(R.id.btn_request).performClick();
        confirmWithPin(AccountSession.PIN);
        Waits.until(() -> screen.findViewById(R.id.btn_insert).getVisibility() == View.VISIBLE);

        // Only the transfer endpoint used at insert time is made to fail; the OTP request before
        // it has already succeeded.
        server.on("/api/v1/directtopup/processtransfer", c -> new StubServer.Reply(500, "application/json", "{}"));
        ((EditText) screen.findViewById(R.id.no_otp)).setText(AccountApi.lastOtp(server));
        ((EditText) screen.findViewById(R.id.nama_pemilik)).setText("Budi Santoso");
        screen.findViewById(R.id.btn_insert).performClick();
        confirmWithPin(AccountSession.PIN);
        // A failed reply here is reported as a time-out and not read as an answer to the OTP.
        Waits.until(() -> "TIME OUT!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Robolectric's shadow gives the dialog message as a CharSequence, which may be null; this
     * turns it into a String for equals.
     */
    private static String shadowMessage(AlertDialog dialog) {
        CharSequence m = org.robolectric.Shadows.shadowOf(dialog).getMessage();
        return m == null ? null : m.toString();
    }
}
