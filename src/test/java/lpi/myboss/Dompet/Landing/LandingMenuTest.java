/*
 * Walks a merchant's wholesaler credit against the stub server. LandingMenu lists two credit
 * lines, the second opens the wholesaler's loans, and the loan's detail screen takes an
 * installment paid from the balance. The helpers openLoans, openLoan and pay chain these screens
 * and check the rows they pass through; each hop reads the intent the previous screen started with
 * BillFlow.next. The tests cover a full payment with the reloaded limit, a payment above the
 * balance, and a disbursement row without its amount.
 */
package lpi.myboss.Dompet.Landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lpi.myboss.Dompet.Landing.LandingAdapter.LandingSolrilinDetail;
import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Waits;

/** Wholesaler credit: LandingMenu's lines → LandingSolrilin (the loans) → LandingSolrilinDetail → paying an installment. */
@RunWith(RobolectricTestRunner.class)
public class LandingMenuTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // One million covers the 200,000 payment; the refusal test lowers it.
        server.state.put("balance", 1000000L);
        // the data file's wholesaler G100 lent this merchant (M0000001) two orders (300,000 and 200,000) on Monday
        // 5 Jan 2026, fee 5,000, due on Fridays
        AccountSession.logIn(RuntimeEnvironment.getApplication(), server);
    }

    @Test
    public void paysAnInstallmentOfTheWholesalersLoan() {
        ActivityController<LandingSolrilin> loans = openLoans();
        LandingSolrilinDetail detail = openLoan(loans.get());
        // The bill is the two orders, 300,000 plus 200,000, plus the 5,000 fee: 505,000.
        assertEquals("505,000", text(detail, R.id.tv_sisa_tagihan_landing));

        pay(detail, "200000");
        Waits.until(detail::isFinishing);
        // 505,000 less 200,000 leaves 305,000 owed.
        assertEquals("Pembayaran GL-0001 Rp 200,000 berhasil. Sisa tagihan Rp 305,000", ShadowToast.getTextOfLatestToast());
        // 1,000,000 less the 200,000 paid.
        assertEquals(800000L, server.state.get("balance"));

        // back on the loans, which reload: 200,000 paid, and the 5,000 fee paid first frees 195,000 of the limit
        loans.pause().resume();
        // The same controller kept by openLoans is paused and resumed above, so its reload can be
        // read here.
        ListView list = loans.get().findViewById(R.id.lv_data);
        // The wait also needs the paid column to read 200,000, so it passes only after the
        // reloaded data has replaced the old row.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && "200,000".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_total_bayar)).getText().toString()));
        // The limit left is 195,000 above the 1,500,000 left before the payment.
        assertEquals("1,695,000", text(loans.get(), R.id.tv_sisa_plafon));
        // Reopening the loan shows the same 305,000 the toast named.
        assertEquals("305,000", text(openLoan(loans.get()), R.id.tv_sisa_tagihan_landing));
    }

    @Test
    public void aPaymentAboveTheBalanceIsRefused() {
        // 100,000 is below the 200,000 payment, so the payment must be refused.
        server.state.put("balance", 100000L);
        LandingSolrilinDetail detail = openLoan(openLoans().get());
        pay(detail, "200000");
        // Matching the Info title as well picks the refusal alert and not any earlier dialog.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Info".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saldo anda tidak mencukupi", shadowOf(info).getMessage().toString());
        assertFalse(detail.isFinishing());
        // Nothing was taken from the balance.
        assertEquals(100000L, server.state.get("balance"));
        // Only confirming the alert closes the detail screen.
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(detail::isFinishing);
    }

    @Test
    public void aDisbursementWithoutItsAmountLeavesTheOtherRow() throws Exception {
        LandingSolrilin loans = openLoans().get();
        ListView list = loans.findViewById(R.id.lv_data);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent toDetail = BillFlow.next(loans, "LandingSolrilinDetail");
        // The orders travel in the intent as a JSON array string; removing amount from the first
        // and putting the array back gives the detail screen a row without its amount.
        org.json.JSONArray orders = new org.json.JSONArray(toDetail.getStringExtra("data_item_arr_pencairan"));
        orders.getJSONObject(0).remove("amount");
        toDetail.putExtra("data_item_arr_pencairan", orders.toString());
        LandingSolrilinDetail detail = Robolectric.buildActivity(LandingSolrilinDetail.class, toDetail).setup().get();
        // The row without an amount is left out, so one of the two orders remains.
        assertEquals(1, ((ListView) detail.findViewById(R.id.lv_data)).getAdapter().getCount());
    }

    /** LandingMenu lists the LPI line and the wholesaler's; tapping the wholesaler opens its loans. */
    private ActivityController<LandingSolrilin> openLoans() {
        LandingMenu menu = Robolectric.buildActivity(LandingMenu.class).setup().get();
        ListView lines = menu.findViewById(R.id.lv_data);
        // Two lines: index 0 is LPI, index 1 the wholesaler, which is the one tapped.
        Waits.until(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 2);
        View row = lines.getAdapter().getView(1, null, lines);
        assertEquals("Grosir Sumber Rejeki", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        // 500,000 is the two orders' sum, 300,000 plus 200,000.
        assertEquals("Dicairkan : 500,000", ((TextView) row.findViewById(R.id.detail_two)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.detail_three).getVisibility()); // the line's data, not shown
        lines.performItemClick(row, 1, 1);
        Intent toLoans = BillFlow.next(menu, "LandingSolrilin");
        // The wholesaler's number G100 reaches the loans screen in the grosirno extra.
        assertEquals("G100", toLoans.getStringExtra("grosirno"));

        // The controller is returned, not the activity, so a caller can pause and resume the
        // screen.
        ActivityController<LandingSolrilin> loans = Robolectric.buildActivity(LandingSolrilin.class, toLoans).setup();
        ListView list = loans.get().findViewById(R.id.lv_data);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return loans;
    }

    /** Taps the loan: the detail screen with its bill. */
    private LandingSolrilinDetail openLoan(LandingSolrilin loans) {
        ListView list = loans.findViewById(R.id.lv_data);
        View row = list.getAdapter().getView(0, null, list);
        // Due on Fridays from Monday 5 Jan 2026 gives 09 Jan 2026.
        assertEquals("09 Jan 2026", ((TextView) row.findViewById(R.id.item_jatuhtempo)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.item_kode_plafon).getVisibility()); // the loan's data, not shown
        list.performItemClick(row, 0, 0);
        return Robolectric.buildActivity(LandingSolrilinDetail.class, BillFlow.next(loans, "LandingSolrilinDetail")).setup().get();
    }

    /** The pay button's dialog: the amount and the PIN, confirmed. */
    private void pay(LandingSolrilinDetail detail, String amount) {
        detail.findViewById(R.id.btn_payment_gplk).performClick();
        // The latest dialog is the one the pay button just opened.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etx_nominal)).setText(amount);
        ((EditText) dialog.findViewById(R.id.pin_landing)).setText(AccountSession.PIN);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
