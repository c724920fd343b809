/*
 * Tests the credit-limit screen, opened with s_tipe TOKOPINTAR, against a stub server whose
 * balance starts at 10,000 and whose limit reads 5,000,000. The LK tab shows the limit left and
 * draws an amount from it with a PIN: a wrong PIN or an amount over the limit leaves the balance
 * as it was, and a good draw moves the amount from the limit to the balance. The Mutasi tab lists
 * the draws once its refresh is fired. The tab helpers look up each fragment's view in the
 * fragment manager and return null until it exists.
 */
package lpi.myboss.Dompet.Landing.Lending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.landing.LandingHistoryFragment;
import app.landing.LandingMenuFragment;
import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Waits;

/** Credit limit, tab "LK": the limit left, and drawing an amount from it into the balance; tab "Mutasi": the draws. */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // 10,000 is the starting balance each draw is measured from.
        server.state.put("balance", 10000L);
        AccountSession.logIn(RuntimeEnvironment.getApplication(), server);
    }

    @Test
    public void drawsFromTheCreditLimit() {
        LandingActivity screen = Robolectric.buildActivity(LandingActivity.class, new Intent().putExtra("s_tipe", "TOKOPINTAR")).setup().get();
        // The tabs attach after setup, so the test polls for the LK fragment's view.
        Waits.until(() -> tab(screen) != null);
        View lk = tab(screen);
        TextView limit = lk.findViewById(R.id.tv_sisa_plafon);
        // The limit comes from the server; empty text means it has not loaded yet.
        Waits.until(() -> limit.getText().length() > 0);
        assertEquals("Rp. 5,000,000", limit.getText().toString());

        ((EditText) lk.findViewById(R.id.et_nominal)).setText("1,000,000");
        ((EditText) lk.findViewById(R.id.et_pin)).setText("9999");
        // The amount is typed with thousands commas; with PIN 9999 the draw must fail on the PIN.
        lk.findViewById(R.id.btn_cairkan).performClick();
        // Waiting on the toast makes sure the server answered before the balance is checked.
        Waits.until(() -> "PIN salah".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10000L, server.state.get("balance"));

        ((EditText) lk.findViewById(R.id.et_nominal)).setText("1,000,000");
        ((EditText) lk.findViewById(R.id.et_pin)).setText(AccountSession.PIN);
        lk.findViewById(R.id.btn_cairkan).performClick();
        // 5,000,000 less the 1,000,000 drawn.
        Waits.until(() -> "Rp. 4,000,000".equals(limit.getText().toString()));
        // 10,000 plus the 1,000,000 drawn.
        assertEquals(1010000L, server.state.get("balance"));
        assertEquals("Pencairan berhasil", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDrawOverTheLimitShowsTheServersRefusal() {
        LandingActivity screen = Robolectric.buildActivity(LandingActivity.class, new Intent().putExtra("s_tipe", "TOKOPINTAR")).setup().get();
        Waits.until(() -> tab(screen) != null);
        View lk = tab(screen);
        Waits.until(() -> ((TextView) lk.findViewById(R.id.tv_sisa_plafon)).length() > 0); // the limit has loaded
        ((EditText) lk.findViewById(R.id.et_nominal)).setText("6,000,000");
        ((EditText) lk.findViewById(R.id.et_pin)).setText(BillFlow.PIN);
        // 6,000,000 is above the 5,000,000 limit.
        lk.findViewById(R.id.btn_cairkan).performClick();
        Waits.until(() -> "Nominal melebihi sisa limit".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10000L, server.state.get("balance"));
    }

    @Test
    public void theMutasiTabListsTheDisbursement() {
        LandingActivity screen = Robolectric.buildActivity(LandingActivity.class, new Intent().putExtra("s_tipe", "TOKOPINTAR")).setup().get();
        // Both tabs need views: the draw uses LK and the history is read from Mutasi.
        Waits.until(() -> tab(screen) != null && tab(screen, LandingHistoryFragment.class) != null);
        View lk = tab(screen);
        ((EditText) lk.findViewById(R.id.et_nominal)).setText("250,000");
        ((EditText) lk.findViewById(R.id.et_pin)).setText(AccountSession.PIN);
        lk.findViewById(R.id.btn_cairkan).performClick();
        TextView limit = lk.findViewById(R.id.tv_sisa_plafon);
        // 5,000,000 less the 250,000 drawn.
        Waits.until(() -> "Rp. 4,750,000".equals(limit.getText().toString()));

        // the history loads when the list is pulled down
        View mutasi = tab(screen, LandingHistoryFragment.class);
        SwipeRefreshLayout pull = mutasi.findViewById(R.id.sw_refresh);
        // The refresh listener is taken from the layout with BillFlow.fieldOrNull and called
        // directly, firing the same reload a pull gesture would.
        BillFlow.fieldOrNull(pull, SwipeRefreshLayout.OnRefreshListener.class).onRefresh();
        ListView list = mutasi.findViewById(R.id.lv_data);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("250,000", ((TextView) row.findViewById(R.id.nominal)).getText().toString());
        assertEquals("PENCAIRAN", ((TextView) row.findViewById(R.id.tipe_filter)).getText().toString());
        assertEquals("BELUM LUNAS", ((TextView) row.findViewById(R.id.status_bayar)).getText().toString());
        // The transaction number is made by the server, so only its LND prefix is checked.
        assertTrue(((TextView) row.findViewById(R.id.no_trans)).getText().toString().startsWith("LND"));
    }

    @Test
    public void opensWithoutABalanceRow() {
        // Deletes the saldo row from the local settings table, so the screen opens with no stored
        // balance and must still show the store name.
        new jd.DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("tabel_setting", "kode = 'saldo'", null);
        LandingActivity screen = Robolectric.buildActivity(LandingActivity.class, new Intent().putExtra("s_tipe", "TOKOPINTAR")).setup().get();
        assertEquals("Toko Uji", ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
    }

    private static View tab(LandingActivity screen) {
        // The LK tab is the LandingMenuFragment page.
        return tab(screen, LandingMenuFragment.class);
    }

    /**
     * Returns the first fragment of the given class that has a view, or null while that tab's view
     * is not created.
     */
    private static View tab(LandingActivity screen, Class<? extends Fragment> page) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }
}
