/*
 * Tests the Reward screen's tabs against a stub server: the point cards of the first tab, the
 * customer's vouchers when the intent's select is 1, and the voucher catalog when it is 2. setUp
 * logs in, gives 150 mission points and seeds one scan voucher. Point cards are read by creating
 * and binding view holders through the adapter directly, since the RecyclerView is never laid out;
 * pointCards does this for a card list it supplies itself. The catalog test also counts Volley
 * network threads before and after, to check that reloads reuse one request queue and that leaving
 * the tab stops it.
 */
package lpi.myboss.Reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.HistoryState;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {
    private StubServer server;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        server = StubServer.start();
        HistoryState.loggedIn(RuntimeEnvironment.getApplication());
        ((Map<String, Long>) server.state.get("points")).put("point_misi", 150L);
        ((List<JSONObject>) server.state.computeIfAbsent("reward_vouchers", k -> new java.util.ArrayList<JSONObject>()))
                .add(new JSONObject().put("voucher_customer_id", "VCR-9").put("id_voucher", "VC-10K").put("value", "10000")
                        .put("given_date", "2026-12-16").put("given_time", "10:00").put("total_expiration_day", "30")
                        .put("title", "Voucher Belanja 10.000").put("banner_url", "-").put("description", "-").put("how_to_use", "-")
                        .put("terms_conditions", "-").put("expired_date", "2099-12-31").put("tipe_voucher", "scan")
                        .put("qr_data", "VCR-9").put("add_info_2", "-"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void thePointsTabShowsEachPointTotal() {
        Reward screen = Robolectric.buildActivity(Reward.class, testsupport.HomeMenu.tap("Reward", Reward.class)).setup().get();
        RecyclerView points = screen.findViewById(R.id.point_recycler_view);
        // Three cards are awaited; position 1 is the mission points card.
        Waits.until(() -> points.getAdapter() != null && points.getAdapter().getItemCount() == 3);
        // The holder is created and bound by hand with the adapter's own view type for position 1.
        RecyclerView.ViewHolder misi = points.getAdapter().createViewHolder(points, points.getAdapter().getItemViewType(1));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) points.getAdapter()).bindViewHolder(misi, 1);
        assertEquals("POINT MISI", ((TextView) misi.itemView.findViewById(R.id.point_name)).getText().toString());
        android.widget.GridView grid = misi.itemView.findViewById(R.id.gridView);
        View point = grid.getAdapter().getView(0, null, grid);
        // The grid's first cell shows the 150 set in setUp.
        assertEquals("150", ((TextView) point.findViewById(R.id.gridview_point)).getText().toString());
        assertEquals(View.GONE, point.findViewById(R.id.gridview_data_point).getVisibility()); // "point_misi", read on a tap

        misi.itemView.findViewById(R.id.btn_info).performClick(); // the points Info screen shows the points, not their data
        RewardPointDetil info = Robolectric.buildActivity(RewardPointDetil.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        android.widget.GridView infoGrid = info.findViewById(R.id.gridView);
        View infoPoint = infoGrid.getAdapter().getView(0, null, infoGrid);
        assertEquals("150", ((TextView) infoPoint.findViewById(R.id.gridview_point)).getText().toString());
        assertEquals(View.GONE, infoPoint.findViewById(R.id.gridview_data_point).getVisibility());
        assertEquals(View.GONE, infoPoint.findViewById(R.id.gridview_mutasi_data).getVisibility());

        RuntimeEnvironment.getApplication().getSharedPreferences("MerchantInfo", android.content.Context.MODE_PRIVATE).edit() // another merchant
                .putString("merchantId", app.util2.MerchantHelper.encryptString(RuntimeEnvironment.getApplication(), "M-200")).commit();
        // A fresh screen for the other merchant shows 0 mission points, so the totals are read per
        // merchant.
        RecyclerView others = Robolectric.buildActivity(Reward.class).setup().get().findViewById(R.id.point_recycler_view);
        Waits.until(() -> others.getAdapter() != null && others.getAdapter().getItemCount() == 3);
        RecyclerView.ViewHolder otherMisi = others.getAdapter().createViewHolder(others, others.getAdapter().getItemViewType(1));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) others.getAdapter()).bindViewHolder(otherMisi, 1);
        android.widget.GridView otherGrid = otherMisi.itemView.findViewById(R.id.gridView);
        assertEquals("0", ((TextView) otherGrid.getAdapter().getView(0, null, otherGrid).findViewById(R.id.gridview_point)).getText().toString());
    }

    @Test
    public void selectOneOpensTheCustomersVouchersWhoseQrIsShown() {
        // select 1 opens the customer's own vouchers, which here is the one voucher seeded in
        // setUp.
        Reward screen = Robolectric.buildActivity(Reward.class, new Intent().putExtra("select", 1)).setup().get();
        ListView vouchers = screen.findViewById(R.id.list_view);
        Waits.until(() -> vouchers != null && vouchers.getAdapter() != null && vouchers.getAdapter().getCount() == 1);
        View row = vouchers.getAdapter().getView(0, null, vouchers);
        assertEquals("Voucher Belanja 10.000", ((TextView) row.findViewById(R.id.title)).getText().toString());

        // The detail button must open the detail with reward voucher_scan, matching the seeded
        // voucher's scan type, and its QR image must hold a real bitmap.
        row.findViewById(R.id.btn_detail).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals("voucher_scan", open.getStringExtra("reward"));
        RewardDetail detail = Robolectric.buildActivity(RewardDetail.class, open).setup().get();
        ImageView qr = detail.findViewById(R.id.vcr_img_qr_code);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());

        ((List<?>) server.state.get("reward_vouchers")).clear(); // with no voucher the tab says so
        Reward none = Robolectric.buildActivity(Reward.class, new Intent().putExtra("select", 1)).setup().get();
        Waits.until(() -> none.findViewById(R.id.text_info).isShown() && "Anda tidak memiliki voucher".contentEquals(((TextView) none.findViewById(R.id.text_info)).getText()));
    }

    @Test
    public void selectTwoListsTheVouchersToGetWithPoints() {
        // Threads already running before opening are left out, so only the threads this screen
        // starts are counted.
        java.util.Set<Thread> others = networkThreads();
        org.robolectric.android.controller.ActivityController<Reward> opened = Robolectric.buildActivity(Reward.class, new Intent().putExtra("select", 2)).setup();
        Reward screen = opened.get();
        ListView catalog = screen.findViewById(R.id.list_view);
        Waits.until(() -> catalog != null && catalog.getAdapter() != null && catalog.getAdapter().getCount() == 2);
        java.util.Set<Thread> tabs = networkThreads();
        tabs.removeAll(others); // the voucher tab's request queue
        // Row 1 is the second catalog voucher, whose title and a cost of 50 points are shown.
        View row = catalog.getAdapter().getView(1, null, catalog);
        assertEquals("Voucher Belanja 5.000", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("50 Point", ((TextView) row.findViewById(R.id.id_voucher_customer)).getText().toString());

        opened.pause().resume(); // left and back twice, the first reload still on its way
        opened.pause().resume();
        // Three calls are the load on open plus one reload per resume.
        String explore = "/api/v1/reward/voucher/customer/explore/all";
        Waits.until(() -> server.callsTo(explore).size() == 3);
        // A fixed second lets any late reply land; the count must still be 2, so overlapping
        // reloads do not append duplicates.
        long settled = System.currentTimeMillis() + 1000;
        Waits.until(() -> System.currentTimeMillis() > settled);
        assertEquals(2, catalog.getAdapter().getCount());
        assertEquals(tabs.size(), networkThreads().stream().filter(t -> !others.contains(t)).count()); // the reloads use the same queue, no new threads

        opened.pause().resume(); // the tab is left while a reload is on its way
        ((com.google.android.material.tabs.TabLayout) screen.findViewById(R.id.tabs)).getTabAt(0).select();
        // Running the pending fragment transactions completes the tab switch before the wait
        // starts.
        screen.getSupportFragmentManager().executePendingTransactions();
        long answered = System.currentTimeMillis() + 1000;
        Waits.until(() -> System.currentTimeMillis() > answered);
        assertEquals(0, catalog.getAdapter().getCount()); // its reply is not shown on the left tab
        assertTrue(tabs.stream().noneMatch(Thread::isAlive)); // and the left tab's queue has stopped
    }

    /** The Volley network threads running now. */
    private static java.util.Set<Thread> networkThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher)
                .collect(java.util.stream.Collectors.toSet());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anEntryWithoutIconIsShownOnTheInfoScreen() throws Exception {
        // The entry has no icon key; both the card's own grid and the info screen must still build
        // a cell for it.
        JSONObject entry = new JSONObject().put("id_detail_point", "point_misi").put("title", "POINT MISI").put("point", "150")
                .put("data_point", "point_misi").put("show_qr", "false").put("tukar_point", "true").put("mutasi_data", "true"); // no "icon"
        // The card's detail is a JSON string inside the card, not a nested array.
        JSONObject card = new JSONObject().put("master", new JSONObject().put("name", "POINT MISI").put("text_total", "Total Point").put("total", "150").put("image", "-"))
                .put("detail", new org.json.JSONArray().put(entry).toString());
        // The all-detail endpoint is answered with this one card, so the screen shows exactly one.
        server.on("/api/v1/reward/point/customer/all-detail", call -> StubServer.Reply.json(new JSONObject().put("status", "OK").put("message", new org.json.JSONArray().put(card)).toString()));
        Reward screen = Robolectric.buildActivity(Reward.class, testsupport.HomeMenu.tap("Reward", Reward.class)).setup().get();
        RecyclerView points = screen.findViewById(R.id.point_recycler_view);
        Waits.until(() -> points.getAdapter() != null && points.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder row = points.getAdapter().createViewHolder(points, points.getAdapter().getItemViewType(0));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) points.getAdapter()).bindViewHolder(row, 0);
        android.widget.GridView grid = row.itemView.findViewById(R.id.gridView);
        assertNotNull(grid.getAdapter().getView(0, null, grid)); // the card's own grid shows it too
        row.itemView.findViewById(R.id.btn_info).performClick();
        RewardPointDetil info = Robolectric.buildActivity(RewardPointDetil.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        android.widget.GridView infoGrid = info.findViewById(R.id.gridView);
        assertNotNull(infoGrid.getAdapter().getView(0, null, infoGrid));
    }

    @Test
    public void aCardWithoutEntriesShowsAnEmptyGrid() throws Exception {
        // With other null, pointCards returns two cards: the entry's at position 0 and the empty
        // one at position 1.
        RecyclerView.ViewHolder[] cards = pointCards(new JSONObject().put("id_detail_point", "point_misi").put("title", "POINT MISI").put("point", "150")
                .put("data_point", "point_misi").put("show_qr", "false").put("tukar_point", "true").put("mutasi_data", "true").put("icon", "-"), null);
        // bound after a card with an entry, the empty card lists nothing
        assertEquals(0, ((android.widget.GridView) cards[1].itemView.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    /** The Reward screen's point cards bound in order: one with this entry, then one with no entries (and one with the other entry, if given). */
    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder[] pointCards(JSONObject entry, JSONObject other) throws Exception {
        org.json.JSONArray rows = new org.json.JSONArray();
        // A card is added for each non-null entry. The null in the middle adds an empty card only
        // when exactly one card comes before it, so a null entry produces no empty card.
        for (JSONObject e : new JSONObject[] {entry, null, other}) {
            if (e != null || rows.length() == 1) {
                // Cards with no entries get the string [] as their detail.
                rows.put(new JSONObject().put("master", new JSONObject().put("name", "POINT").put("text_total", "Total Point").put("total", "150").put("image", "-"))
                        .put("detail", e == null ? "[]" : new org.json.JSONArray().put(e).toString()));
            }
        }
        // The reply is set before the screen is built, so the first load already receives these
        // cards.
        server.on("/api/v1/reward/point/customer/all-detail", call -> StubServer.Reply.json(new JSONObject().put("status", "OK").put("message", rows).toString()));
        // The screen is kept in the field so tests can reach it after this call.
        screen = Robolectric.buildActivity(Reward.class, testsupport.HomeMenu.tap("Reward", Reward.class)).setup().get();
        RecyclerView points = screen.findViewById(R.id.point_recycler_view);
        // The wait is for the adapter to hold as many cards as rows were sent.
        Waits.until(() -> points.getAdapter() != null && points.getAdapter().getItemCount() == rows.length());
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) points.getAdapter();
        RecyclerView.ViewHolder[] cards = new RecyclerView.ViewHolder[rows.length()];
        // Each position gets a fresh holder, and positions are bound in row order.
        for (int i = 0; i < cards.length; i++) {
            cards[i] = adapter.createViewHolder(points, adapter.getItemViewType(i));
            adapter.bindViewHolder(cards[i], i);
        }
        return cards;
    }

    /**
     * Only pointCards assigns this; the other tests use local screens.
     */
    private Reward screen;
}
