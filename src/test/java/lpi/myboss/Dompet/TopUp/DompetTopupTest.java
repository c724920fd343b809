/*
 * Tests the bank top-up screen against a stub server with the account signed in. Requesting
 * 200,000 makes the server record the top-up and the screen shows the amount to transfer with its
 * unique digit; cancelling with the PIN passes through two more screens and clears that notice.
 * For the HIBANK row the server credits the transfer, so home and the mutation history show the
 * raised balance. An empty amount is stopped before any request is sent.
 */
package lpi.myboss.Dompet.TopUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

/** Manual top-up by transfer with unique digits, and cancelling it with the PIN. */
@RunWith(RobolectricTestRunner.class)
public class DompetTopupTest {
    StubServer server;
    /**
     * The extras a bank row passes: code 014, the BCA account and the top-up type MANUAL_014,
     * which the server stores with the request.
     */
    final Intent bank = new Intent().putExtra("data_kode_bank", "014").putExtra("data_nama_bank", "BANK BCA")
            .putExtra("data_nomor_rekening", "770140001").putExtra("data_nama_rekening", "digit_unik").putExtra("data_jenis_topup", "MANUAL_014");

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        BillFlow.signIn(50000);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void showsTheAmountToTransferAndCancelsIt() throws Exception {
        DompetTopup screen = Robolectric.buildActivity(DompetTopup.class, bank).setup().get();
        ((EditText) screen.findViewById(R.id.et_nominal)).setText("200000");
        screen.findViewById(R.id.btn_topup).performClick();
        TextView info = screen.findViewById(R.id.tv_info_topup);
        Waits.until(() -> info.getText().length() > 0);
        // 200,000 plus the unique digit 1 gives 200,001 to transfer.
        assertTrue(info.getText().toString(), info.getText().toString().startsWith("Transfer Rp. 200,001 ke BANK BCA 770140001"));
        // The top-up the server stored, kept to watch its status after the cancel.
        JSONObject topup = ((Map<String, JSONObject>) server.state.get("money_topups")).values().iterator().next();
        assertEquals("MANUAL_014", topup.getString("jenis_topup"));

        screen.findViewById(R.id.btnBatal).performClick();
        DompetTopupCancelConfirm confirm = Robolectric.buildActivity(DompetTopupCancelConfirm.class,
                BillFlow.next(screen, "DompetTopupCancelConfirm")).setup().get();
        ((EditText) confirm.findViewById(R.id.pin)).setText(BillFlow.PIN);
        confirm.findViewById(R.id.btnBatal).performClick();
        Robolectric.buildActivity(DompetTopupCancelProses.class, BillFlow.next(confirm, "DompetTopupCancelProses")).setup();
        // The cancel is complete when the stored top-up reads CANCEL and the screen's notice is
        // empty.
        Waits.until(() -> "CANCEL".equals(topup.optString("status")) && info.getText().length() == 0);
    }

    @Test
    public void theBankPaysTheTransferSoTheBalanceShownNextRises() throws Exception {
        // the list's own HIBANK/MAYORA row (TopupVirtualAccount), whose type is "-"
        Intent hibank = new Intent().putExtra("data_kode_bank", "-").putExtra("data_nama_bank", "HIBANK/MAYORA (ATM Bersama)")
                .putExtra("data_nomor_rekening", "-").putExtra("data_nama_rekening", "digit_unik").putExtra("data_jenis_topup", "-");
        // The HIBANK row's extras use "-" for code, account and type.
        DompetTopup screen = Robolectric.buildActivity(DompetTopup.class, hibank).setup().get();
        ((EditText) screen.findViewById(R.id.et_nominal)).setText("200000");
        screen.findViewById(R.id.btn_topup).performClick();
        Waits.until(() -> ((TextView) screen.findViewById(R.id.tv_info_topup)).getText().length() > 0);

        lpi.myboss.MainActivity home = Robolectric.buildActivity(lpi.myboss.MainActivity.class).setup().get();
        TextView balance = home.findViewById(R.id.main_balance);
        // Home reads the raised balance from the server, the unique digit included.
        Waits.until(() -> "Rp. 1,200,001".contentEquals(balance.getText()));
        assertEquals(1200001L, server.state.get("balance"));
        assertEquals("1200001", ((TextView) testsupport.HistoryState.mutation().findViewById(R.id.saldo)).getText().toString()); // Mutasi's row of it: the balance after
    }

    @Test
    public void anEmptyAmountIsNotSent() {
        DompetTopup screen = Robolectric.buildActivity(DompetTopup.class, bank).setup().get();
        screen.findViewById(R.id.btn_topup).performClick();
        assertEquals("Silakan isi nominal topup", ShadowToast.getTextOfLatestToast());
        // No call reached the top-up request endpoint, so the empty amount is caught before
        // sending.
        assertTrue(server.callsTo("/api/v1/transaction/topup/request").isEmpty());
    }
}
