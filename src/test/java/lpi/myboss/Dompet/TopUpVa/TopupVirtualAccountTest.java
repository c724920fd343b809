/*
 * Opens the bank list screen in two modes against a stub server, with an account whose upgrade is
 * approved. In virtual_account mode, tapping a row starts the VA request screen, and the test
 * checks its VA number and admin fee. Tapping the BCA row instead opens a method dialog, whose
 * neutral button leads to the ATM steps screen. In manual_topup mode a tapped row opens the manual
 * top-up form, which shows the transfer text. The second test empties the server's bank list and
 * still finds one ATM Bersama row.
 */
package lpi.myboss.Dompet.TopUpVa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util2.JsonFileUtil;
import lpi.myboss.Dompet.TopUp.DompetTopup;
import lpi.myboss.MainActivity;
import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Phone;
import testsupport.Waits;

/** The VA bank list of an upgraded account: a tapped bank opens the VA top-up request, or for a bank with ATM steps, a choice; a manual row, its transfer. */
@RunWith(RobolectricTestRunner.class)
public class TopupVirtualAccountTest {
    @Test
    public void aVaBankOpensItsTopUpRequest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start();
        Phone.prepare(RuntimeEnvironment.getApplication());
        // Sets status_upgrade to "approved" on the logged-in account, the state this bank list is
        // tested with.
        AccountSession.logIn(context, server).put("status_upgrade", "approved");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home opens first, and the test waits until it has written its home_internal file, so
        // that file is in place before the bank list opens.
        Waits.until(() -> JsonFileUtil.readJsonFile(home, "home_internal") != null);

        TopupVirtualAccount screen = Robolectric.buildActivity(TopupVirtualAccount.class,
                new Intent(context, TopupVirtualAccount.class).putExtra("jenis_data", "virtual_account")).setup().get();
        ListView banks = screen.findViewById(R.id.lv_va_bank);
        // The list fills only after the server answers, so the test waits for rows.
        Waits.until(() -> banks.getAdapter() != null && banks.getAdapter().getCount() > 0);
        // a row shows the bank, not the data it carries
        assertEquals(android.view.View.GONE, banks.getAdapter().getView(0, null, banks).findViewById(R.id.item_jenis_topup).getVisibility());
        // Row 0 is a bank without ATM steps, so the tap starts the request screen right away.
        banks.performItemClick(banks.getAdapter().getView(0, null, banks), 0, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopUpVa1.class.getName(), started.getComponent().getClassName());

        // the VA number the request shows is the merchant's at that bank (888, the bank's code, the phone)
        TopUpVa1 request = Robolectric.buildActivity(TopUpVa1.class, started).setup().get();
        ((EditText) request.findViewById(R.id.tx_denomtopup)).setText("100,000");
        // Sends a 100,000 request from the screen built from the intent the list passed.
        request.findViewById(R.id.btnKirim).performClick();
        TextView shown = request.findViewById(R.id.norek_va);
        // The number appears only after the server answers, hence the wait.
        Waits.until(() -> "8880026281234567890".contentEquals(shown.getText()));
        // its admin fee is the one the VA number lookup gives (below)
        assertEquals("Transaksi ini akan dikenakan biaya admin senilai Rp. 1,000", ((TextView) request.findViewById(R.id.info_admin)).getText().toString());

        // BCA (va_tipe_info "true") offers its ATM steps too, with the merchant's VA number there
        banks.performItemClick(banks.getAdapter().getView(3, null, banks), 3, 3);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pilih Metode", shadowOf(choice).getTitle().toString());
        // The neutral button is the ATM steps choice.
        choice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The start may come after the click returns, so the test waits for it.
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        TopupVaInfo atm = Robolectric.buildActivity(TopupVaInfo.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The ATM screen also fills in its number later, so the test waits here too.
        Waits.until(() -> "8880146281234567890".contentEquals(((TextView) atm.findViewById(R.id.tv_info_no_va)).getText()));
        assertTrue(((TextView) atm.findViewById(R.id.tv_info_two)).getText().toString().startsWith("*Transaksi ini dikenakan Admin sebesar Rp. 1,000 "));

        // Topup Saldo's manual row (BANK BRI) names its account holder, and the deadline reads as the app's times do
        TopupVirtualAccount manual = Robolectric.buildActivity(TopupVirtualAccount.class,
                new Intent(context, TopupVirtualAccount.class).putExtra("jenis_data", "manual_topup")).setup().get();
        ListView rows = manual.findViewById(R.id.lv_va_bank);
        // More than one row is needed, because row 1 is the one tapped.
        Waits.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        // Row 1 is the BANK BRI manual row, and tapping it starts the manual top-up form.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        DompetTopup topup = Robolectric.buildActivity(DompetTopup.class, shadowOf(manual).getNextStartedActivity()).setup().get();
        ((EditText) topup.findViewById(R.id.et_nominal)).setText("150000");
        topup.findViewById(R.id.btn_topup).performClick();
        TextView info = topup.findViewById(R.id.tv_info_topup);
        Waits.until(() -> info.getText().length() > 0);
        // The assertion message is the full text, so a mismatch prints it. The 150,000 entered
        // shows as 150,002, and the deadline must read as three two-digit parts joined by dots,
        // then hours and minutes.
        assertTrue(info.getText().toString(), info.getText().toString()
                .matches("Transfer Rp\\. 150,002 ke BANK BRI 770020001 a\\.n\\. PT MERCHANT NUSANTARA sebelum \\d\\d\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void aManualTopUpWithNoBanksStillOffersTheAtmBersamaRow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start();
        // An empty money_banks list leaves the server no banks to send.
        server.state.put("money_banks", new java.util.ArrayList<>());
        Phone.prepare(RuntimeEnvironment.getApplication());
        AccountSession.logIn(context, server).put("status_upgrade", "approved");

        TopupVirtualAccount manual = Robolectric.buildActivity(TopupVirtualAccount.class,
                new Intent(context, TopupVirtualAccount.class).putExtra("jenis_data", "manual_topup")).setup().get();
        ListView rows = manual.findViewById(R.id.lv_va_bank);
        // Exactly one row: the ATM Bersama row stays even with no banks.
        Waits.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertEquals("HIBANK/MAYORA (ATM Bersama)", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_name)).getText().toString());
    }
}
