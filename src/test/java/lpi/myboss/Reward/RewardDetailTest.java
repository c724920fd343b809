package lpi.myboss.Reward;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import app.util2.MerchantHelper;
import jd.DatabaseHelper;
import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.HistoryState;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class RewardDetailTest {
    private StubServer server;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        server = StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        HistoryState.loggedIn(context);
        ContentValues pin = new ContentValues();
        pin.put("kode", "pin");
        pin.put("text1", MerchantHelper.encryptString(context, "123456"));
        new DatabaseHelper(context).getWritableDatabase().insert("tabel_setting", null, pin);
        ((Map<String, Long>) server.state.get("points")).put("point_misi", 150L);
    }

    private RewardDetail explore() {
        Intent intent = new Intent().putExtra("reward", "explore_point").putExtra("id_voucher", "VC-10K")
                .putExtra("voucher_customer_id", "-").putExtra("value", "100").putExtra("id_ref", "VC-10K")
                .putExtra("item_name", "Voucher Belanja 10.000").putExtra("item_detil", "-").putExtra("img_banner", "-")
                .putExtra("syarat_ketentuan", "-").putExtra("check_cam", "false");
        RewardDetail detail = Robolectric.buildActivity(RewardDetail.class, intent).setup().get();
        ((CheckBox) detail.findViewById(R.id.cb_confirm)).setChecked(true);
        detail.findViewById(R.id.btn_upload_foto).performClick();
        return detail;
    }

    private void confirmWithPin(String pin) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pin)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pointsAreExchangedForAVoucherWithThePin() {
        explore();
        confirmWithPin("123456");
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Penukaran Berhasil", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(50L, (long) ((Map<String, Long>) server.state.get("points")).get("point_misi"));
        assertEquals("VC-10K", ((List<JSONObject>) server.state.get("reward_vouchers")).get(0).optString("id_voucher"));
    }

    @Test
    public void tooFewPointsAreRefused() {
        ((Map<String, Long>) server.state.get("points")).put("point_misi", 10L);
        explore();
        confirmWithPin("123456");
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Point tidak mencukupi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
