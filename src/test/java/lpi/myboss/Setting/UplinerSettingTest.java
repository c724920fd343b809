/*
 * Tests for changing a merchant's upline with a downliner ticket and the PIN. The first test
 * stores the merchant's own encrypted id in the local settings, then submits an unknown ticket and
 * a known one on fresh screens. After the known ticket it checks the new upline both on the server
 * account and in the local setting, and that confirming the dialog sends the user back to the
 * login screen. The second test gives the submit endpoint a reply with an empty message object and
 * checks that the loading dialog still closes.
 */
package lpi.myboss.Setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util2.MerchantHelper;
import jd.DatabaseHelper;
import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Waits;

/** Changing the upline with a downliner ticket and the PIN; an unknown ticket is refused. */
@RunWith(RobolectricTestRunner.class)
public class UplinerSettingTest {

    @Test
    public void aTicketMovesTheMerchantUnderItsUpline() throws Exception {
        StubServer server = StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        JSONObject me = AccountSession.logIn(app, server);
        // the data file's upline account UPL0001 has handed out the ticket TKUPL0001-77, scanned from its QR
        ContentValues row = new ContentValues();
        row.put("kode", "merchant_id");
        // The local merchant_id setting is stored encrypted, so it is written through
        // MerchantHelper with the account's own customer number.
        row.put("text1", MerchantHelper.encryptString(app, me.getString("cust_no")));
        // CONFLICT_REPLACE makes the insert replace a row that conflicts with it, where a plain
        // insert would fail.
        new DatabaseHelper(app).getWritableDatabase().insertWithOnConflict("tabel_setting", null, row, SQLiteDatabase.CONFLICT_REPLACE);

        UplinerSetting screen = submit("TK-99");
        // The refusal toast names the ticket that was typed.
        Waits.until(() -> "Tiket downliner TK-99 tidak valid".equals(ShadowToast.getTextOfLatestToast()));

        screen = submit("TKUPL0001-77");
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Info".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // The server-side account now has the ticket's upline as its merchant_id.
        assertEquals("UPL0001", me.getString("merchant_id"));
        // The local setting was rewritten and decrypts to the same upline.
        assertEquals("UPL0001", MerchantHelper.decryptString(app, BillFlow.setting("merchant_id")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the dialog click, including the start of
        // the next activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("lpi.myboss.Login.LoginActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anIncompleteReplyClosesTheLoadingDialog() throws Exception {
        StubServer server = StubServer.start();
        AccountSession.logIn(RuntimeEnvironment.getApplication(), server);
        // "OK" with an empty message object is a reply the screen must finish handling without
        // leaving its loading dialog up.
        server.on("/api/v1/downliner/child/submit", c -> StubServer.Reply.json("{\"status\":\"OK\",\"message\":{}}"));
        submit("TKUPL0001-77");
        Waits.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static UplinerSetting submit(String ticket) {
        // A new activity each time, so the two submissions in one test do not share screen state.
        UplinerSetting screen = Robolectric.buildActivity(UplinerSetting.class).setup().get();
        ((EditText) screen.findViewById(R.id.eTxTicket)).setText(ticket);
        ((EditText) screen.findViewById(R.id.eTxPin)).setText(AccountSession.PIN);
        screen.findViewById(R.id.btn_submit_ticket).performClick();
        return screen;
    }
}
