/*
 * Robolectric tests of cash by token in TransferActivity, against a StubServer and a signed-in
 * balance of 400,000. The send test fills the Kirim page and passes the access PIN dialog. It goes
 * through TransferConfirm and TransferProses, then checks the server balance, the screen's
 * balance, the local C2C history row and the history mutation. Receive tests first place a waiting
 * token in the server's money_tokens map, then inquire, enter the key and check the balance, the
 * paid flag, printing and sharing. Other tests cover a screen recreated mid-send, a wrong key or
 * empty token, and a balance beyond int range.
 */
package lpi.myboss.Transfer.CashToCash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.transfer.ReceivedTransferFragment;
import app.transfer.TransferFragment;
import jd.DatabaseHelper;
import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.HistoryState;
import testsupport.PrinterDevices;
import testsupport.Waits;

/** Cash by token: tab "Kirim" sends and gets a token, tab "Terima" pays a token out with its unique key. */
@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest {
    StubServer server;
    TransferActivity screen;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.state.put("balance", 400000L);
        BillFlow.signIn(400000);
        screen = Robolectric.buildActivity(TransferActivity.class).setup().get();
    }

    /**
     * Waits because the pager attaches its fragments' views after the activity is set up; returns
     * the page's root view.
     */
    private View tab(Class<? extends Fragment> type) {
        Waits.until(() -> page(type) != null);
        return page(type);
    }

    /**
     * Returns the view of the first fragment of that type that already has one, or null while none
     * does.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void sendsCashByTokenStoresTheTransferAndLowersTheBalance() throws Exception {
        View send = tab(TransferFragment.class);
        type(send, R.id.eTxNamaPengirim, "Budi");
        type(send, R.id.eTxEmailPengirim, "budi@mail.test");
        type(send, R.id.eTxNoHpPengirim, "081234567890");
        type(send, R.id.eTxNominal, "150000");
        type(send, R.id.eTxNamaPenerima, "Sari");
        type(send, R.id.eTxNoHpPenerima, "085711112222");
        type(send, R.id.eTxEmailPenerima, "sari@mail.test");
        // Focusing the last field scrolls it into view; the wait holds until getGlobalVisibleRect
        // reports part of it on screen.
        send.findViewById(R.id.eTxEmailPenerima).requestFocus(); // the page scrolls to the receiver's email
        Waits.until(() -> send.findViewById(R.id.eTxEmailPenerima).getGlobalVisibleRect(new android.graphics.Rect()));
        send.findViewById(R.id.btnTransfer).performClick();
        androidx.appcompat.app.AlertDialog access = null;
        // Among all shown dialogs the last AlertDialog holding a pin field is taken, as other
        // dialogs may be open too.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof androidx.appcompat.app.AlertDialog && d.findViewById(R.id.pin) != null) {
                access = (androidx.appcompat.app.AlertDialog) d;
            }
        }
        assertNotNull(access);
        ((EditText) access.findViewById(R.id.pin)).setText("c2c740");
        access.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] found = new Intent[1];
        // TransferConfirm is only started after the server accepts the access PIN, hence the wait.
        Waits.until(() -> (found[0] = BillFlow.next(screen, "TransferConfirm")) != null);
        Intent toConfirm = found[0];
        // The latest toast is the failure message, so a missing intent shows what the app said
        // instead.
        assertNotNull(ShadowToast.getTextOfLatestToast(), toConfirm);
        TransferConfirm confirm = Robolectric.buildActivity(TransferConfirm.class, toConfirm).setup().get();
        confirm.findViewById(R.id.cBtdk).performClick();
        ((EditText) confirm.findViewById(R.id.pin)).setText(BillFlow.PIN);
        confirm.findViewById(R.id.button2).performClick();
        Intent toProses = BillFlow.next(confirm, "TransferProses");
        assertNotNull(ShadowToast.getTextOfLatestToast(), toProses);
        TransferProses proses = Robolectric.buildActivity(TransferProses.class, toProses).setup().get();
        // Waits for both the send call and the processing screen finishing, so the balance checks
        // below see the completed transfer.
        Waits.until(() -> !server.callsTo("/api/v1/transaction/send/transfer").isEmpty() && proses.isFinishing());

        // 400,000 minus 150,000 leaves 250,000; the request body is the message on failure.
        assertEquals(server.callsTo("/api/v1/transaction/send/transfer").get(0).body, 250000L, server.state.get("balance"));
        // The transfer screen's own balance label shows the new balance with thousands separators.
        assertEquals("Rp. 250,000", ((TextView) screen.findViewById(R.id.textView4)).getText().toString());
        // The token is read back from the server's money_tokens map, where this single send put
        // the only entry.
        String token = ((Map<String, ?>) server.state.get("money_tokens")).keySet().iterator().next();
        // The local history row is looked up by that token; try-with-resources closes the cursor.
        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT nominal, nohp_penerima, status FROM tabel_riwayat_c2c WHERE token = ?", new String[]{token})) {
            assertTrue(c.moveToFirst());
            assertEquals("085711112222", c.getString(1));
            assertEquals("SUKSES", c.getString(2));
        }
        View row = HistoryState.mutation();
        assertEquals("KELUAR", ((TextView) row.findViewById(R.id.tipe)).getText().toString());
        assertEquals("250000", ((TextView) row.findViewById(R.id.saldo)).getText().toString()); // the balance after
    }

    @Test
    public void aTransferScreenTurnedWhileSendingSendsOnce() {
        // Only the extras the processing screen needs: no printing, 50,000 to that phone number.
        Intent toProses = new Intent().putExtra("print", "0").putExtra("nominal", "50000").putExtra("noHpPenerima", "085711112222");
        ActivityController<TransferProses> proses = Robolectric.buildActivity(TransferProses.class, toProses).setup();
        // Recreating the activity while the request is pending must not send it a second time.
        proses.recreate(); // the phone is turned while the request is out
        Waits.until(() -> proses.get().isFinishing() && "Transaksi SUKSES".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.callsTo("/api/v1/transaction/send/transfer").size());
        // Exactly one deduction: 400,000 minus 50,000 leaves 350,000.
        assertEquals(350000L, server.state.get("balance"));
    }

    @SuppressWarnings("unchecked")
    private void tokenWaiting(String token, String key) throws Exception {
        JSONObject t = new JSONObject().put("noTrans", "C2C1").put("custNoPengirim", "M0002").put("namaPengirim", "Andi")
                .put("hpPengirim", "081111111111").put("emailPengirim", "-").put("namaPenerima", "Budi")
                .put("hpPenerima", "081234567890").put("emailPenerima", "-").put("nominal", "50000")
                .put("tanggal", "2026-12-16 08:00:00").put("token", token).put("otp", key);
        ((Map<String, Object>) server.state.computeIfAbsent("money_tokens", k -> new java.util.concurrent.ConcurrentHashMap<>())).put(token, t);
    }

    @Test
    public void receivesATokenWithItsUniqueKeyAndRaisesTheBalance() throws Exception {
        tokenWaiting("1234567890", "567890");
        View receive = tab(ReceivedTransferFragment.class);
        type(receive, R.id.eTxToken, "1234567890");
        receive.findViewById(R.id.btnInquiryTransfer).performClick();
        // The inquiry toast must appear before the key is typed, as the pay-out follows the
        // inquiry.
        Waits.until(() -> "Data ditemukan, silahkan masukkan otp".equals(ShadowToast.getTextOfLatestToast()));
        type(receive, R.id.eTxOtp, "567890");
        receive.findViewById(R.id.btnTerimaTransfer).performClick();

        Intent[] found = new Intent[1];
        Waits.until(() -> (found[0] = BillFlow.next(screen, "PrintStrukTransferReceived")) != null);
        // Paying out the 50,000 token raises 400,000 to 450,000, and the token is marked paid.
        assertEquals(450000L, server.state.get("balance"));
        assertTrue(((JSONObject) ((Map<String, ?>) server.state.get("money_tokens")).get("1234567890")).optBoolean("paid"));
        assertEquals("MASUK", ((TextView) HistoryState.mutation().findViewById(R.id.tipe)).getText().toString());

        // A paired Bluetooth printer is set up; pickOn selects it on the receipt screen, after
        // which print is enabled and the device name shows on the scan button.
        PrinterDevices printer = PrinterDevices.paired("BT-PRINTER");
        PrintStrukTransferReceived struk = Robolectric.buildActivity(PrintStrukTransferReceived.class, found[0]).setup().get();
        printer.pickOn(struk);
        Waits.until(() -> struk.findViewById(R.id.print_struk).isEnabled());
        assertEquals("BT-PRINTER", ((TextView) struk.findViewById(R.id.button_scan)).getText().toString());
        struk.findViewById(R.id.print_struk).performClick();
        // Andi is the sender name set in tokenWaiting.
        assertTrue(PrinterDevices.text(printer.received()).contains("Nama    : Andi\n"));
        struk.findViewById(R.id.share).performClick();
        Intent shared = shadowOf(struk).getNextStartedActivity();
        // the receipt's image goes out as a content URI the other app may read (a file URI fails on Android 7+)
        assertEquals("content", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // The share intent must also grant read access to that URI.
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aWrongUniqueKeyOrAnEmptyTokenPaysNothing() throws Exception {
        tokenWaiting("1234567890", "567890");
        View receive = tab(ReceivedTransferFragment.class);
        // With the token field empty the inquiry stops at the completeness toast.
        receive.findViewById(R.id.btnInquiryTransfer).performClick();
        assertEquals("Mohon lengkapi data.", ShadowToast.getTextOfLatestToast());
        type(receive, R.id.eTxToken, "1234567890");
        type(receive, R.id.eTxOtp, "000000");
        receive.findViewById(R.id.btnTerimaTransfer).performClick();
        Waits.until(() -> "Kode unik salah".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong key leaves the balance at 400,000.
        assertEquals(400000L, server.state.get("balance"));
        assertNotNull(screen);
    }

    @Test
    public void receivingRaisesABalanceBeyondIntRange() throws Exception {
        // 3,000,000,000 is above Integer.MAX_VALUE (2,147,483,647); adding the 50,000 token must
        // show 3,000,050,000 without wrapping.
        server.state.put("balance", 3000000000L);
        tokenWaiting("1234567890", "567890");
        View receive = tab(ReceivedTransferFragment.class);
        type(receive, R.id.eTxToken, "1234567890");
        receive.findViewById(R.id.btnInquiryTransfer).performClick();
        Waits.until(() -> "Data ditemukan, silahkan masukkan otp".equals(ShadowToast.getTextOfLatestToast()));
        type(receive, R.id.eTxOtp, "567890");
        receive.findViewById(R.id.btnTerimaTransfer).performClick();
        Waits.until(() -> BillFlow.next(screen, "PrintStrukTransferReceived") != null);
        assertEquals("Rp. 3,000,050,000", ((TextView) screen.findViewById(R.id.textView4)).getText().toString());
    }
}
