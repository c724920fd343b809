/*
 * Drives the VA top-up screen against a stub server for an account holding 20,000. A test types an
 * amount, taps send and reads back the top-up the server stored. It then checks one of four
 * things: the amount shown and a credit once the top-up is paid, a cancel through the confirmation
 * step, the timer on a reopened pending top-up, or that too small an amount sends nothing. Every
 * test opens the screen with the same BCA intent, so each one works on that bank's pending top-up.
 */
package lpi.myboss.Dompet.TopUpVa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.Waits;

/** Top-up by virtual account: request (amount with unique digits, VA number), status once paid, cancel. */
@RunWith(RobolectricTestRunner.class)
public class TopUpVa1Test {
    StubServer server;
    /**
     * Extras the screen reads for the bank, its id and display name; the cancel test finds the
     * bank's preference file by this name.
     */
    final Intent bca = new Intent().putExtra("data_item_id", "1").putExtra("data_item_name", "BCA Virtual Account");

    @Before
    public void setUp() throws Exception {
        // Each test starts the stub server and seeds the balance at 20,000 before signing in with
        // that same amount.
        server = StubServer.start();
        server.state.put("balance", 20000L);
        BillFlow.signIn(20000);
    }

    /**
     * Requests a top-up of 100,000 on the given screen and returns the top-up the server recorded
     * for it.
     */
    @SuppressWarnings("unchecked")
    private JSONObject requested(TopUpVa1 screen) {
        ((EditText) screen.findViewById(R.id.tx_denomtopup)).setText("100,000");
        screen.findViewById(R.id.btnKirim).performClick();
        // Waits for both the server's record and the amount on screen, so the caller can read
        // either one straight away.
        Waits.until(() -> server.state.get("money_topups") != null && ((TextView) screen.findViewById(R.id.nominal_denom)).getText().length() > 0);
        // Takes the first stored top-up; each test requests only one, so it is the one just made.
        return ((Map<String, JSONObject>) server.state.get("money_topups")).values().iterator().next();
    }

    @Test
    @SuppressWarnings("unchecked")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text laid out at a phone's size
    public void requestsAVaTopUpAndCreditsItOncePaid() throws Exception {
        TopUpVa1 screen = Robolectric.buildActivity(TopUpVa1.class, bca).setup().get();
        JSONObject topup = requested(screen);
        assertEquals("VA_1", topup.getString("jenis_topup"));
        // The 100,000 typed shows as 100,001.
        assertEquals("Rp. 100001", ((TextView) screen.findViewById(R.id.nominal_denom)).getText().toString());
        assertTrue("the VA number shows on the phone's screen", screen.findViewById(R.id.norek_va).getGlobalVisibleRect(new android.graphics.Rect()));

        ((Map<String, Object>) server.state.computeIfAbsent("money_paid", k -> new java.util.concurrent.ConcurrentHashMap<>())).put(topup.getString("no_trans"), true);
        Robolectric.buildActivity(TopUpVa1.class, bca).setup();
        Waits.until(() -> "Topup Anda Berhasil".equals(ShadowToast.getTextOfLatestToast()));
        // 20,000 before plus the 100,001 paid gives 120,001.
        assertEquals(120001L, server.state.get("balance"));
    }

    @Test
    public void cancelsAnOpenTopUp() throws Exception {
        TopUpVa1 screen = Robolectric.buildActivity(TopUpVa1.class, bca).setup().get();
        JSONObject topup = requested(screen);
        screen.findViewById(R.id.btnCancel).performClick();
        // The cancel button leads to the TPConfirmation screen, whose answer the next lines hand
        // back.
        Intent confirm = BillFlow.next(screen, "TPConfirmation");
        assertNotNull(confirm);
        // Answers as that confirmation screen would, with request and result code 190.
        screen.onActivityResult(190, 190, new Intent().putExtra("metode_transaksi", "-").putExtra("print", "no"));
        Waits.until(() -> "CANCEL".equals(topup.optString("status")));
        // The balance is still 20,000, since nothing was credited.
        assertEquals(20000L, server.state.get("balance"));

        // the bank's pending top-up is gone: reopened, its screen shows the request form
        SharedPreferences bank = screen.getSharedPreferences("VA_BCA Virtual Account", Context.MODE_PRIVATE);
        // The file name is "VA_" followed by the bank name from the intent; "NULL" under noTrans
        // is what the test waits for once the cancel is done.
        Waits.until(() -> "NULL".equals(bank.getString("noTrans", "")));
        TopUpVa1 reopened = Robolectric.buildActivity(TopUpVa1.class, bca).setup().get();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.topup_layout).getVisibility());
    }

    @Test
    public void aPendingTopUpCountsDownAgainWhenReopened() {
        requested(Robolectric.buildActivity(TopUpVa1.class, bca).setup().get());
        // A second screen for the same bank picks up the pending top-up the first one left.
        TopUpVa1 reopened = Robolectric.buildActivity(TopUpVa1.class, bca).setup().get();
        TextView timer = reopened.findViewById(R.id.tx_timer);
        // The timer text takes a minutes:seconds form once it counts.
        Waits.until(() -> timer.getText().toString().matches("\\d+:\\d+"));
    }

    @Test
    public void aTopUpBelowTheMinimumIsNotRequested() {
        TopUpVa1 screen = Robolectric.buildActivity(TopUpVa1.class, bca).setup().get();
        ((EditText) screen.findViewById(R.id.tx_denomtopup)).setText("5,000");
        screen.findViewById(R.id.btnKirim).performClick();
        Waits.until(() -> true);
        // 5,000 is below the minimum, so the request path was never called.
        assertTrue(server.callsTo("/api/v1/transaction/topup/request").isEmpty());
    }
}
