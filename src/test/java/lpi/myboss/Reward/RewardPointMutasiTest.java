package lpi.myboss.Reward;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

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
        RewardPointMutasi screen = Robolectric.buildActivity(RewardPointMutasi.class,
                new Intent().putExtra("tipe", "Point Misi").putExtra("data_point", "point_misi")).setup().get();
        ListView list = screen.findViewById(R.id.list_data);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, screen.findViewById(R.id.view_tanggal).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theDisplayPointMutationsOfThePickedDaysAreListed() throws Exception {
        ((List<JSONObject>) server.state.computeIfAbsent("point_mutations", k -> new java.util.ArrayList<JSONObject>())).add(new JSONObject().put("tipePoint", "point_dsp")
                .put("point", "20").put("tipe", "M").put("point_awal", "0").put("point_akhir", "20").put("trans_order", "D-01")
                .put("tanggal", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())).put("custom_tanggal", "16/12/2026 10:00"));
        RewardPointMutasi screen = Robolectric.buildActivity(RewardPointMutasi.class,
                new Intent().putExtra("tipe", "POINT DISPLAY").putExtra("data_point", "point_dsp")).setup().get();
        screen.findViewById(R.id.et_tanggal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // OK on the day it opens at
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        assertEquals(today + " - " + today, ((EditText) screen.findViewById(R.id.et_tanggal)).getText().toString());
        ListView list = screen.findViewById(R.id.list_data);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }
}
