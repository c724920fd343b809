/*
 * Exercises the wallet screens against a stub server whose balance starts at 90,000. The send
 * tab's form leads through PIN confirmation and processing to a receipt that is printed to a fake
 * paired printer; a wrong PIN stops at confirmation; the receive tab credits a balance beyond int
 * range. Two more tests check that the menu grid reads its rows from the local database and that a
 * pending top-up stays visible before its finish time. setUp puts the same balance in the server,
 * the sign-in and the MerchantInfo preferences so the header and the server agree from the start.
 */
package lpi.myboss.Dompet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.dompet.SentTransferFragment;
import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.PrinterDevices;
import testsupport.Waits;

/** Wallet send: the Kirim tab → DompetConfirm (PIN) → DompetProses → the receipt screen with the token. */
@RunWith(RobolectricTestRunner.class)
public class DompetActivityTest {
    StubServer server;
    /**
     * The wallet screen opened as the home menu's tap opens it, built fresh in setUp for each
     * test.
     */
    DompetActivity screen;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Stored as a long; the send test later waits for it to equal 50000L, which is 90,000 less
        // the 40,000 sent.
        server.state.put("balance", 90000L);
        BillFlow.signIn(90000);
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MerchantInfo", 0).edit().putString("balance", "90000").commit(); // as home keeps it
        screen = Robolectric.buildActivity(DompetActivity.class, testsupport.HomeMenu.tap("Kirim/Terima Dompet", DompetActivity.class)).setup().get();
    }

    @Test
    public void theWalletMenuShowsEachEntrysName() {
        android.content.ContentValues row = new android.content.ContentValues(); // as LoginActivity seeds it
        row.put("kode", "0");
        row.put("nama", "Topup Saldo");
        row.put("icon", "dompet_menu_topup_saldo");
        // The row goes into the local menu table before DompetMenu is built, since the grid is
        // filled from that table.
        new jd.DatabaseHelper(screen).getWritableDatabase().insert("tabel_dompet_menu", null, row);
        DompetMenu menu = Robolectric.buildActivity(DompetMenu.class, testsupport.HomeMenu.tap("Dompet", DompetMenu.class)).setup().get();
        android.widget.GridView grid = menu.findViewById(R.id.gridDenom);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Topup Saldo", ((android.widget.TextView) cell.findViewById(R.id.tv_tagihan)).getText().toString());
    }

    @Test
    public void aPendingTopUpStaysShownUntilItsFinishTime() {
        // A finish time one hour (3,600,000 ms) ahead, in the day.month.year pattern stored under
        // va_timeFinish, so the pending top-up has not expired yet.
        String finish = new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm:ss", java.util.Locale.US).format(new java.util.Date(System.currentTimeMillis() + 3600000));
        screen.getSharedPreferences("dataTopup", 0).edit().putBoolean("va_status", false).putString("va_deposit", "50000")
                .putString("va_timeFinish", finish).commit();
        // Built after the preferences are written, so it reads the pending deposit as it starts.
        lpi.myboss.Dompet.TopUpDompet.TopUpDompet1 topUp = Robolectric.buildActivity(lpi.myboss.Dompet.TopUpDompet.TopUpDompet1.class).setup().get();
        assertEquals(View.VISIBLE, topUp.findViewById(R.id.info_layout).getVisibility());
        assertEquals("50000", ((android.widget.TextView) topUp.findViewById(R.id.nominal_denom)).getText().toString());
    }

    /**
     * Returns the send tab's root view; it first polls because the fragment's view may not exist
     * right after setup, then finds the fragment again to return its view.
     */
    private View sendTab() {
        Waits.until(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof SentTransferFragment && f.getView() != null) {
                    return true;
                }
            }
            return false;
        });
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof SentTransferFragment) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * Fills sender and receiver with fixed names and numbers plus the given amount, then presses
     * transfer, which starts DompetConfirm.
     */
    private void fill(View tab, String amount) {
        ((EditText) tab.findViewById(R.id.eTxNamaPengirim)).setText("Budi");
        ((EditText) tab.findViewById(R.id.eTxNoHpPengirim)).setText("081234567890");
        ((EditText) tab.findViewById(R.id.eTxNominal)).setText(amount);
        ((EditText) tab.findViewById(R.id.eTxNamaPenerima)).setText("Sari");
        ((EditText) tab.findViewById(R.id.eTxNoHpPenerima)).setText("085711112222");
        tab.findViewById(R.id.btnTransfer).performClick();
    }

    @Test
    public void sendsFromTheWalletAndShowsTheTokenReceipt() throws Exception {
        View tab = sendTab();
        assertEquals("Rp. 90,000", ((TextView) screen.findViewById(R.id.textView4)).getText().toString()); // the header opens with home's balance
        fill(tab, "40000");
        // The confirmation screen is built from the intent the send tab started.
        DompetConfirm confirm = Robolectric.buildActivity(DompetConfirm.class, BillFlow.next(screen, "DompetConfirm")).setup().get();
        ((EditText) confirm.findViewById(R.id.pin)).setText(BillFlow.PIN);
        confirm.findViewById(R.id.button2).performClick();
        DompetProses proses = Robolectric.buildActivity(DompetProses.class, BillFlow.next(confirm, "DompetProses")).setup().get();
        // Waiting for 50,000 (90,000 less 40,000) shows the server has made the transfer before
        // the receipt is looked for.
        Waits.until(() -> server.state.get("balance").equals(50000L));
        Intent[] found = new Intent[1];
        // The one-slot array lets the lambda hand the found intent out, since a lambda cannot
        // assign a local variable.
        Waits.until(() -> (found[0] = BillFlow.next(proses, "DompetPrintStruk")) != null);
        Intent receipt = found[0];
        // The server stored one token for this transfer; the receipt must carry that same token.
        String token = ((Map<String, ?>) server.state.get("money_tokens")).keySet().iterator().next();
        assertEquals(token, receipt.getStringExtra("token"));

        // A fake paired printer; pickOn selects it on the receipt screen, after which printing
        // becomes enabled.
        PrinterDevices printer = PrinterDevices.paired("BT-PRINTER");
        DompetPrintStruk struk = Robolectric.buildActivity(DompetPrintStruk.class, receipt).setup().get();
        printer.pickOn(struk);
        Waits.until(() -> struk.findViewById(R.id.print_struk).isEnabled());
        assertEquals("BT-PRINTER", ((TextView) struk.findViewById(R.id.button_scan)).getText().toString());
        struk.findViewById(R.id.print_struk).performClick();
        // The bytes the fake printer got, turned into text for line matching.
        String printed = PrinterDevices.text(printer.received());
        assertTrue(printed.contains("Nama    : Sari\n"));
        assertTrue(printed, printed.contains("Token   : " + token + " \n")); // the transfer's own token, not a fixed one
    }

    @Test
    public void aWrongPinStopsAtTheConfirmation() {
        fill(sendTab(), "40000");
        DompetConfirm confirm = Robolectric.buildActivity(DompetConfirm.class, BillFlow.next(screen, "DompetConfirm")).setup().get();
        ((EditText) confirm.findViewById(R.id.pin)).setText("0000");
        confirm.findViewById(R.id.button2).performClick();
        // A wrong PIN only shows a toast on the confirmation screen.
        assertEquals("PIN Salah, Coba lagi", ShadowToast.getTextOfLatestToast());
        // No next intent means DompetProses was never started.
        assertEquals(null, BillFlow.next(confirm, "DompetProses"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void receivingRaisesABalanceBeyondIntRange() throws Exception {
        // 3,000,000,000 is above int's maximum of 2,147,483,647, so the balance only shows right
        // if it stays a long on the way to the header.
        server.state.put("balance", 3000000000L);
        // A pending transfer to this receiver, stored under its token so the receive tab can
        // redeem it.
        org.json.JSONObject t = new org.json.JSONObject().put("noTrans", "C2C1").put("hpPenerima", "085711112222")
                .put("nominal", "50000").put("token", "1234567890").put("otp", "112222");
        ((Map<String, Object>) server.state.computeIfAbsent("money_tokens", k -> new java.util.concurrent.ConcurrentHashMap<>())).put("1234567890", t);
        View[] found = new View[1];
        // Polls for the receive fragment's view, the same way sendTab does for the send tab.
        Waits.until(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof app.dompet.ReceivedTransferFragment) {
                    found[0] = f.getView();
                }
            }
            return found[0] != null;
        });
        View tab = found[0];
        ((EditText) tab.findViewById(R.id.eTxNamaPenerima)).setText("Sari");
        ((EditText) tab.findViewById(R.id.eTxNoHpPenerima)).setText("085711112222");
        ((EditText) tab.findViewById(R.id.eTxToken)).setText("1234567890");
        tab.findViewById(R.id.btnTerimaTransfer).performClick();
        // The toast marks the server's answer to the redeem.
        Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // 3,000,000,000 plus the 50,000 received gives 3,000,050,000 in the header.
        assertEquals("Rp. 3,000,050,000", ((TextView) screen.findViewById(R.id.textView4)).getText().toString());
    }
}
