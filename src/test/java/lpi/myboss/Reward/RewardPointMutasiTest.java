/*
 * Tests the point mutation screen's loading by point type and date against a stub server whose
 * point_mutations rows each test seeds. The intent's data_point picks which point type is listed.
 * For mission points no date row is shown; for display points the date field opens a dialog
 * holding two date pickers, one for the first day and one for the last. Rows are dated relative to
 * the current day, so the tests pass whenever they run.
 */
package lpi.myboss.Reward;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.reward2.PointMutation;
import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.HistoryState;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class RewardPointMutasiTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        HistoryState.loggedIn(RuntimeEnvironment.getApplication());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theMissionPointMutationsOfTodayAreListed() throws Exception {
        ((List<JSONObject>) server.state.computeIfAbsent("point_mutations", k -> new java.util.ArrayList<JSONObject>())).add(new JSONObject().put("tipePoint", "point_misi")
                .put("point", "50").put("tipe", "M").put("point_awal", "0").put("point_akhir", "50").put("trans_order", "M-01")
                .put("tanggal", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())).put("custom_tanggal", "16/12/2026 10:00"));
        // The seeded row is dated today in yyyy-MM-dd, so the load on open lists it without any
        // date being picked.
        RewardPointMutasi screen = Robolectric.buildActivity(RewardPointMutasi.class,
                new Intent().putExtra("tipe", "Point Misi").putExtra("data_point", "point_misi")).setup().get();
        ListView list = screen.findViewById(R.id.list_data);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // For mission points the date row is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.view_tanggal).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theDisplayPointMutationsOfThePickedDaysAreListed() throws Exception {
        // computeIfAbsent creates the list when server state has none, so both rows are added
        // either way.
        List<JSONObject> rows = (List<JSONObject>) server.state.computeIfAbsent("point_mutations", k -> new java.util.ArrayList<JSONObject>());
        Calendar day = Calendar.getInstance();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        rows.add(new JSONObject().put("tipePoint", "point_dsp").put("point", "20").put("tipe", "M").put("point_awal", "0").put("point_akhir", "20")
                .put("trans_order", "D-01").put("tanggal", iso.format(day.getTime())).put("custom_tanggal", "16/12/2026 10:00")); // today's
        // Moves back three days. The second row is a copy of the first with only its order number
        // and date changed, so the date range alone decides which row is listed.
        day.add(Calendar.DAY_OF_MONTH, -3);
        rows.add(new JSONObject(rows.get(0).toString()).put("trans_order", "D-02").put("tanggal", iso.format(day.getTime()))); // in the days picked
        RewardPointMutasi screen = Robolectric.buildActivity(RewardPointMutasi.class,
                new Intent().putExtra("tipe", "POINT DISPLAY").putExtra("data_point", "point_dsp")).setup().get();
        ListView list = screen.findViewById(R.id.list_data);
        Waits.until(() -> list.getAdapter() != null); // today's, loaded on open
        screen.findViewById(R.id.et_tanggal).performClick();
        // Idling lets the range dialog be posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A one-day margin on either side of the older row keeps today's row outside the range.
        Calendar from = (Calendar) day.clone(), to = (Calendar) day.clone();
        from.add(Calendar.DAY_OF_MONTH, -1);
        to.add(Calendar.DAY_OF_MONTH, 1);
        // The dialog's view holds the first-day picker as child 0 and the last-day picker as child
        // 1.
        android.view.ViewGroup pickers = (android.view.ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((DatePicker) pickers.getChildAt(0)).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        ((DatePicker) pickers.getChildAt(1)).updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 4 to 2 days ago
        shadowOf(Looper.getMainLooper()).idle();
        SimpleDateFormat shown = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // The field shows both days as dd/MM/yyyy joined by a spaced dash.
        assertEquals(shown.format(from.getTime()) + " - " + shown.format(to.getTime()), ((EditText) screen.findViewById(R.id.et_tanggal)).getText().toString());
        // Only the older row, D-02, is left once the range is applied.
        Waits.until(() -> list.getAdapter().getCount() == 1 && "D-02".equals(((PointMutation) list.getAdapter().getItem(0)).getTransactionNo()));
    }
}
