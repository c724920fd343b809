/*
 * Exercises the photo mission screen's two tabs against a stub server. The missions tab loads its
 * list from the mission list endpoint; the history tab lists the contract seeded into server state
 * in setUp. Each test builds the screen, finds the tab's fragment among the fragment manager's
 * fragments, drives its views and checks which activity is started next. The history test also
 * opens the contract detail from the started intent, then goes back to the history filters to
 * check how date, status and phone narrow the list.
 */
package lpi.myboss.Reward.MisiFoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.misi.history.MisiHistoryFragment;
import lpi.myboss.Opr.Pks.Dsp.PksDspHistory;
import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.HistoryState;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class RewardMisiFotoTest {
    private StubServer server;

    /**
     * Logs in and seeds one contract with status PROSES and a single display master. The history
     * test's filters are all checked against this one row, so its date, phone and status decide
     * which filter combinations match.
     */
    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        server = StubServer.start();
        HistoryState.loggedIn(RuntimeEnvironment.getApplication());
        // The master entry carries an empty slot array and is nested in the contract row.
        // computeIfAbsent creates the contract list when server state has none yet, so the row is
        // added either way.
        JSONArray master = new JSONArray().put(new JSONObject().put("id_tipedisplay", "T1").put("nm_tipedisplay", "Rak Depan")
                .put("mb_pilih", "true").put("id_size", "S1").put("nm_size", "Kecil").put("slot", new JSONArray()));
        ((List<JSONObject>) server.state.computeIfAbsent("pks_history", k -> new java.util.ArrayList<JSONObject>()))
                .add(new JSONObject().put("pks_no", "PKS-1").put("tgl_pks", "2026-12-16").put("cust_no", "M-900")
                        .put("cust_no_hp", "6281200001111").put("cust_name", "Ani").put("cust_nama_toko", "Toko Ani")
                        .put("cust_foto_profile", "/p.jpg").put("status", "PROSES").put("desc_appr", "-").put("url_pic1", "/1.jpg")
                        .put("url_pic2", "/2.jpg").put("url_pic3", "/3.jpg").put("total_value", "50000")
                        .put("wholesaler_id", "W1").put("wholesaler_name", "Grosir Maju").put("master", master));
    }

    @Test
    public void theServersPhotoMissionsOpenTheContractAndTheSalesVisit() {
        RewardMisiFoto screen = Robolectric.buildActivity(RewardMisiFoto.class).setup().get();
        // The last MissionPhotoFragment found is kept; if none is attached, missions stays null
        // and the next use of it throws.
        Fragment missions = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof app.misi.history.MissionPhotoFragment) {
                missions = f;
            }
        }
        androidx.recyclerview.widget.RecyclerView list = missions.getView().findViewById(R.id.list_view);
        // a pull-down while an earlier one is still out lists each mission once
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener pull = lpi.myboss.Tagihan.BillFlow.fieldOrNull(
                missions.getView().findViewById(R.id.sw_refresh), androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener.class);
        pull.onRefresh();
        pull.onRefresh();
        // Three calls are the load when the fragment opens plus the two pulls.
        Waits.until(() -> server.callsTo("/api/v1/misi/list").size() == 3);
        // A fixed second passes after the calls so that any late reply has landed before the rows
        // are counted; without it, a duplicate appended by a late reply could go unseen.
        long answered = System.currentTimeMillis() + 1000;
        Waits.until(() -> System.currentTimeMillis() > answered);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // A RecyclerView creates its view holders only once it is measured and laid out, so it
        // gets an exact 1000 by 2000 size; without this, findViewHolderForAdapterPosition returns
        // null.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        android.view.View row = list.findViewHolderForAdapterPosition(0).itemView; // its name is shown inside the clickable part
        org.junit.Assert.assertSame(row.findViewById(R.id.item_name), row.findViewById(R.id.layout_open).findViewById(R.id.item_name));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_open).performClick();
        // Row 0 must open the contract screen and row 1 the sales visit screen, so the order in
        // which the list shows the missions decides these checks.
        assertEquals(lpi.myboss.Opr.Pks.Dsp.PksDsp.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_open).performClick();
        assertEquals(lpi.myboss.OprCb.OprMisiSales.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHistoryTabListsASentContractWhichOpensItsHistory() {
        RewardMisiFoto screen = Robolectric.buildActivity(RewardMisiFoto.class, testsupport.HomeMenu.tap("Misi Foto", RewardMisiFoto.class)).setup().get();
        com.google.android.material.tabs.TabLayout.Tab riwayat = ((com.google.android.material.tabs.TabLayout) screen.findViewById(R.id.tabs)).getTabAt(1);
        org.junit.Assert.assertTrue("the Riwayat tab is on screen", riwayat.view.getGlobalVisibleRect(new android.graphics.Rect()));
        riwayat.view.performClick();
        // Clicking the tab's view must move the pager to page 1, the history page.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        Fragment history = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof MisiHistoryFragment) {
                history = f;
            }
        }
        // One row is awaited after this click with no submit pressed, and the seeded contract is
        // PROSES, so a status click alone does not narrow the list already shown.
        history.getView().findViewById(R.id.cbReject).performClick();
        org.junit.Assert.assertFalse("one status at a time", ((android.widget.RadioButton) history.getView().findViewById(R.id.cbProses)).isChecked());
        ListView list = history.getView().findViewById(R.id.list_view);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // performItemClick runs the list's item click listener with a row the adapter builds; the
        // started intent must name the history detail and carry the contract number.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(PksDspHistory.class.getName(), open.getComponent().getClassName());
        assertEquals("PKS-1", open.getStringExtra("pks_no"));

        // The detail is built from the very intent the list started, so it loads the contract
        // named by its pks_no extra.
        PksDspHistory detail = Robolectric.buildActivity(PksDspHistory.class, open).setup().get();
        TextView pksNo = detail.findViewById(R.id.tv_pks_no);
        Waits.until(() -> "PKS-1".equals(pksNo.getText().toString()));
        assertEquals("PROSES", ((TextView) detail.findViewById(R.id.tv_status)).getText().toString());

        // Reject on the contract's day lists none: the contract is still PROSES
        ((android.widget.EditText) history.getView().findViewById(R.id.editTanggal)).setText("16/12/2026"); // as the date picker writes it
        history.getView().findViewById(R.id.cbReject).performClick();
        history.getView().findViewById(R.id.btn_submit_params).performClick();
        TextView info = history.getView().findViewById(R.id.text_info);
        // When nothing matches, this text appears in the info view.
        Waits.until(() -> "Belum ada riwayat misi".contentEquals(info.getText()));

        // Semua lists the contract for Toko Ani's phone, and none for a store with no contract
        ((android.widget.EditText) history.getView().findViewById(R.id.editNoHp)).setText("081200001111");
        history.getView().findViewById(R.id.cbSemua).performClick();
        history.getView().findViewById(R.id.btn_submit_params).performClick();
        // Visibility is part of the wait because an empty result hides the list and shows the info
        // text instead, which is what the final check expects.
        Waits.until(() -> list.getVisibility() == android.view.View.VISIBLE && list.getAdapter().getCount() == 1);
        ((android.widget.EditText) history.getView().findViewById(R.id.editNoHp)).setText("081299998888");
        // A phone with no contract on the server gives the empty state.
        history.getView().findViewById(R.id.btn_submit_params).performClick();
        Waits.until(() -> list.getVisibility() == android.view.View.GONE && "Belum ada riwayat misi".contentEquals(info.getText()));
    }
}
