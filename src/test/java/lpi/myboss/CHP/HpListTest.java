/*
 * Drives the installment-phone screens against a stub server with a logged-in account. HpList
 * loads one phone from the server, a tap on it starts HpDetail with the phone's terms, and
 * HpDetail's buy form sends the application with PIN and ticket. Each hop builds the next activity
 * from the intent the previous screen started, fetched with BillFlow.next. The server's state map
 * is where the tests read the balance, the stored application and the tickets left.
 */
package lpi.myboss.CHP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Waits;

/** Phones on installment: the server's list, a tapped phone opens HpDetail with its terms; a ticket and the PIN apply for it. */
@RunWith(RobolectricTestRunner.class)
public class HpListTest {
    /**
     * A fresh stub per test; setUp starts it and logs the account in against it, so each test sees
     * the server's seeded data.
     */
    StubServer server;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        server = StubServer.start();
        AccountSession.logIn(RuntimeEnvironment.getApplication(), server);
    }

    @Test
    public void listsThePhonesAndOpensOne() {
        HpList screen = Robolectric.buildActivity(HpList.class).setup().get();
        ListView list = screen.findViewById(lpi.myboss.R.id.lv_hp);
        // The adapter fills from the server's response after setup, so the test polls until
        // exactly one row exists before reading it.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The row joins name and price on two lines, with the price grouped by commas.
        assertEquals("Phone X\nRp. 2,400,000", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // The tap must start HpDetail with the phone code and the down payment as string extras.
        Intent detail = BillFlow.next(screen, "HpDetail");
        assertEquals("HP1", detail.getStringExtra("data_piCode"));
        assertEquals("500000", detail.getStringExtra("data_downPayment"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void appliesForThePhoneWithTheUplinesTicket() throws Exception {
        HpList screen = Robolectric.buildActivity(HpList.class).setup().get();
        ListView list = screen.findViewById(lpi.myboss.R.id.lv_hp);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Built from the intent HpList started; HpDetail shows an alert on start, which the next
        // line accepts before the buy button is used.
        HpDetail detail = Robolectric.buildActivity(HpDetail.class, BillFlow.next(screen, "HpDetail")).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The buy button opens a form dialog already showing the phone's code; PIN, ticket and the
        // consent box are filled before confirming.
        detail.findViewById(lpi.myboss.R.id.btnBeli).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("HP1", ((TextView) form.findViewById(lpi.myboss.R.id.id_hp)).getText().toString());
        ((EditText) form.findViewById(lpi.myboss.R.id.pin)).setText(AccountSession.PIN);
        ((EditText) form.findViewById(lpi.myboss.R.id.ticket)).setText("TKT-77");
        ((CheckBox) form.findViewById(lpi.myboss.R.id.cb_yes)).setChecked(true);
        ((AlertDialog) form).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The screen finishes only after the request completes, so finishing is the signal to
        // check the server.
        Waits.until(detail::isFinishing);
        assertEquals("Transaksi Anda Sukses", ShadowToast.getTextOfLatestToast());
        // the down payment of 500,000 is taken; the application names the phone, the ticket is used up
        assertEquals(500000L, server.state.get("balance"));
        // One application is expected, so the first value of the installment map is the one just
        // made.
        JSONObject application = (JSONObject) ((Map<String, Object>) server.state.get("money_installments")).values().iterator().next();
        assertEquals("HP1", application.getString("piCode"));
        assertEquals("TKT-77", application.getString("ticket"));
        assertTrue(((Map<String, Object>) server.state.get("money_installment_tickets")).isEmpty());
    }

    @Test
    public void aTopUpWhileTheUpgradeIsInProcessKeepsTheScreenAndItsNotice() {
        // Seeds the cached home data with an upgrade in process and its message, so HpDetail
        // starts in that pending state.
        app.util2.JsonFileUtil.writeJsonFile(RuntimeEnvironment.getApplication(), "home_internal",
                "{\"message\":[{\"master\":\"CUSTOMER\",\"detail\":[{\"status_upgrade\":\"proses\",\"pesan_upgrade\":\"Mohon tunggu\"}]}]}");
        // The extras match what HpList passes, so the screen is opened directly without the list.
        HpDetail detail = Robolectric.buildActivity(HpDetail.class, new Intent().putExtra("data_piCode", "HP1")
                .putExtra("data_downPayment", "500000").putExtra("data_angsuran", "20000")).setup().get();
        detail.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView) detail.findViewById(lpi.myboss.R.id.nav_view))
                .getMenu().findItem(lpi.myboss.R.id.nav_topup));
        // Picking top-up must not leave the screen: it stays open and shows a dialog, the upgrade
        // notice.
        assertTrue(!detail.isFinishing() && ShadowDialog.getLatestDialog().isShowing());
    }
}
