/*
 * Tests topping up from a saved bank account. The stub server holds one account for the logged-in
 * customer; the spinner lists it, choosing it fills the account field, and a 50,000 request makes
 * the server issue an OTP. Confirming with that OTP and the four-key PIN dialog raises the balance
 * from 100,000 to 150,000, both on screen and in the server.
 */
package lpi.myboss.Dompet.TopUpRek;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import lpi.myboss.R;
import stubserver.AccountApi;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Waits;

/** Top-up from a saved (NorekList) bank account: request OTP, confirm with OTP and PIN, balance rises. */
@RunWith(RobolectricTestRunner.class)
public class TopUpRekTest {

    @Test
    public void topsUpFromASavedAccount() throws Exception {
        StubServer server = StubServer.start();
        server.state.put("balance", 100000L);
        String custNo = AccountSession.logIn(RuntimeEnvironment.getApplication(), server).getString("cust_no");
        // Keyed by the customer number from login, so the server hands this account to that
        // customer.
        Map<String, JSONArray> banks = new LinkedHashMap<>();
        banks.put(custNo, new JSONArray().put(new JSONObject().put("kode_bank", "553").put("nomor_rekening", "1234567890").put("nama_pemilik", "Budi")));
        server.state.put("bank_accounts", banks);

        TopUpRek screen = Robolectric.buildActivity(TopUpRek.class).setup().get();
        Spinner accounts = screen.findViewById(R.id.spinner_norek);
        Waits.until(() -> accounts.getAdapter() != null);
        // Spinner items read account number, a slash, then the owner's name.
        assertEquals("1234567890/Budi", accounts.getItemAtPosition(0));
        accounts.setSelection(0);
        Waits.until(() -> "1234567890".equals(((EditText) screen.findViewById(R.id.tx_rektopup)).getText().toString()));
        ((EditText) screen.findViewById(R.id.tx_denomtopup)).setText("50,000");
        screen.findViewById(R.id.btnKirim).performClick();
        // The send button hides once the OTP is requested, which is the signal to read it.
        Waits.until(() -> screen.findViewById(R.id.btnKirim).getVisibility() == View.INVISIBLE);

        ((EditText) screen.findViewById(R.id.tx_otptopup)).setText(AccountApi.lastOtp(server));
        // The OTP typed above is the last one the server issued.
        screen.findViewById(R.id.btnKonfirmasi).performClick();
        Dialog pin = null;
        // Of all dialogs shown, the last PinDialog is kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            pin = d instanceof app.dialog2.PinDialog ? d : pin;
        }
        // Presses the four code keys in order to enter the PIN.
        for (int key : new int[]{R.id.code_a, R.id.code_b, R.id.code_c, R.id.code_d}) {
            pin.findViewById(key).performClick();
        }
        TextView balance = screen.findViewById(R.id.user_balance);
        // 100,000 plus 50,000; a longer wait limit is passed for the top-up to finish.
        Waits.until(() -> "Rp. 150,000".equals(balance.getText().toString()), 30000);
        assertEquals(150000L, server.state.get("balance"));
    }
}
