/*
 * Tests the reward detail screen against a stub server. Covered cases: trading mission points for
 * a voucher with the stored PIN, refusing too few points, an optional test photo taken with the
 * CameraX screen before the PIN, a special mission that needs an application first, and the test
 * photo mission's upload. explore builds the screen from a voucher exchange intent and presses
 * upload with the terms checked; fromMissionList opens it the way the mission list does. Dialogs
 * come in a fixed order: any camera step finishes before the PIN dialog appears.
 */
package lpi.myboss.Reward;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import app.util2.MerchantHelper;
import jd.DatabaseHelper;
import lpi.myboss.Fungsi.CameraX.CameraX;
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
        // The PIN is stored the way the app reads it, encrypted by MerchantHelper under kode pin
        // in text1; confirmWithPin enters the same value, so the exchange tests rely on this row.
        ContentValues pin = new ContentValues();
        pin.put("kode", "pin");
        pin.put("text1", MerchantHelper.encryptString(context, "123456"));
        // The 150 mission points set after this insert are the balance the exchanges draw from.
        new DatabaseHelper(context).getWritableDatabase().insert("tabel_setting", null, pin);
        ((Map<String, Long>) server.state.get("points")).put("point_misi", 150L);
    }

    /**
     * Builds the exchange with no camera step.
     */
    private RewardDetail explore() {
        return explore("false");
    }

    /**
     * The intent describes an explore_point voucher worth 100 points, and check_cam decides
     * whether a test photo is offered before the PIN. Upload is pressed with confirm checked,
     * which leaves either the PIN dialog or the test photo prompt as the latest dialog.
     */
    private RewardDetail explore(String checkCam) {
        Intent intent = new Intent().putExtra("reward", "explore_point").putExtra("id_voucher", "VC-10K")
                .putExtra("voucher_customer_id", "-").putExtra("value", "100").putExtra("id_ref", "VC-10K")
                .putExtra("item_name", "Voucher Belanja 10.000").putExtra("item_detil", "-").putExtra("img_banner", "-")
                .putExtra("syarat_ketentuan", "-").putExtra("check_cam", checkCam);
        RewardDetail detail = Robolectric.buildActivity(RewardDetail.class, intent).setup().get();
        ((CheckBox) detail.findViewById(R.id.cb_confirm)).setChecked(true);
        detail.findViewById(R.id.btn_upload_foto).performClick();
        return detail;
    }

    /** The mission list's only mission, opened as the list opens it. */
    @SuppressWarnings("unchecked")
    private RewardDetail fromMissionList(String key, String value) throws Exception {
        ((List<JSONObject>) server.state.get("missions")).get(0).put(key, value);
        // The key is set on the first mission before the list loads, so the detail reflects it. A
        // new list is built on each call, so a test can open the same mission twice.
        RewardMisi list = Robolectric.buildActivity(RewardMisi.class).setup().get();
        ListView missions = list.findViewById(R.id.list_view);
        Waits.until(() -> missions.getAdapter() != null && missions.getAdapter().getCount() == 1);
        missions.performItemClick(missions.getAdapter().getView(0, null, missions), 0, 0);
        // The detail is built from the intent the list started, just as the list would open it.
        return Robolectric.buildActivity(RewardDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /**
     * On this dialog the confirming action sits on the negative button.
     */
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
        // 150 minus the voucher's value of 100 leaves 50.
        assertEquals(50L, (long) ((Map<String, Long>) server.state.get("points")).get("point_misi"));
        JSONObject bought = ((List<JSONObject>) server.state.get("reward_vouchers")).get(0);
        assertEquals("VC-10K", bought.optString("id_voucher"));
        // it expires total_expiration_day days after it was given
        assertEquals(LocalDate.parse(bought.optString("given_date")).plusDays(bought.optLong("total_expiration_day")).toString(), bought.optString("expired_date"));
        // The stored merchant id is switched to another merchant, encrypted as the app stores it,
        // to check that the voucher bought above is not listed for them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit()
                .putString("merchantId", MerchantHelper.encryptString(RuntimeEnvironment.getApplication(), "M-200")).commit();
        Reward other = Robolectric.buildActivity(Reward.class, new Intent().putExtra("select", 1)).setup().get(); // another merchant has no voucher
        Waits.until(() -> "Anda tidak memiliki voucher".contentEquals(((android.widget.TextView) other.findViewById(R.id.text_info)).getText()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aTestPhotoTakenAfterAllIsUploadedBeforeThePinIsAsked() throws Exception {
        // With check_cam true, pressing upload first asks whether to take a test photo.
        RewardDetail detail = explore("true");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // TIDAK: no test photo
        // Idling the main looper lets the follow-up confirmation be posted before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Apakah Anda yakin tidak akan melakukan test foto?", shadowOf(sure).getMessage().toString());
        sure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // TIDAK: take the test photo after all
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The camera is started for a result. Robolectric does not run the started activity, so
        // the test builds CameraX itself, takes the shot and hands the result back through
        // receiveResult.
        ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
        CameraX shooter = Robolectric.buildActivity(CameraX.class, camera.intent).setup().get();
        shooter.findViewById(R.id.bCapture).performClick();
        Waits.until(shooter::isFinishing);
        shadowOf(detail).receiveResult(camera.intent, shadowOf(shooter).getResultCode(), shadowOf(shooter).getResultIntent());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Kirim
        // Both conditions are needed: the photo has reached the server and the PIN dialog is up,
        // which shows that the upload finishes before the PIN is asked.
        Waits.until(() -> server.state.get("test_photos") != null && ((List<JSONObject>) server.state.get("test_photos")).size() == 1
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().findViewById(R.id.pin) != null);
        confirmWithPin("123456");
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Penukaran Berhasil".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // The same 150 minus 100 as the plain exchange; the photo step does not change the cost.
        assertEquals(50L, (long) ((Map<String, Long>) server.state.get("points")).get("point_misi"));
    }

    @Test
    public void tooFewPointsAreRefused() {
        ((Map<String, Long>) server.state.get("points")).put("point_misi", 10L);
        explore();
        confirmWithPin("123456");
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Point tidak mencukupi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aSpecialMissionIsAppliedForAndStaysPendingWhenOpenedAgain() throws Exception {
        // A special mission shows the application prompt before anything else.
        fromMissionList("spesial", "true");
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog apply = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mohon maaf, layanan ini hanya untuk pengguna terpilih, jika Anda tertarik silahkan untuk melakukan pengajuan",
                shadowOf(apply).getMessage().toString());
        apply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> "Pengajuan misi Kode Unik berhasil dikirim".equals(ShadowToast.getTextOfLatestToast()));

        // Opening the mission again makes a second role check call. The wait also requires the
        // latest dialog to be closed before the code is typed.
        RewardDetail again = fromMissionList("spesial", "true");
        Waits.until(() -> server.callsTo("/api/v1/reward/pointmisi/getcustrole").size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) again.findViewById(R.id.ed_input_kode)).setText("KODE123456");
        again.findViewById(R.id.btn_input_kode).performClick();
        assertEquals("Akun Anda dalam proses pengajuan untuk layanan ini.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // While the application is pending, the code is refused on the device, so no redeem call
        // reaches the server.
        assertEquals(0, server.callsTo("/api/v1/reward/pointmisi/redeem").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theTestPhotoMissionUploadsACameraPhoto() throws Exception {
        // Setting this title on the mission makes the upload button start the camera instead of an
        // exchange.
        RewardDetail detail = fromMissionList("judul", "Test Upload Photo");
        detail.findViewById(R.id.btn_upload_foto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(CameraX.class.getName(), camera.intent.getComponent().getClassName());
        CameraX shooter = Robolectric.buildActivity(CameraX.class, camera.intent).setup().get();
        shooter.findViewById(R.id.bCapture).performClick();
        Waits.until(shooter::isFinishing);
        // The result's file extra holds the photo path; its file name is what the server must
        // keep.
        Intent photo = shadowOf(shooter).getResultIntent();
        shadowOf(detail).receiveResult(camera.intent, shadowOf(shooter).getResultCode(), photo);

        android.app.AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Foto", shadowOf(preview).getTitle().toString());
        // Accepting the preview uploads the photo, shows a toast and closes the screen.
        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(detail::isFinishing);
        assertEquals("Upload Berhasil", ShadowToast.getTextOfLatestToast());
        JSONObject kept = ((List<JSONObject>) server.state.get("test_photos")).get(0);
        assertEquals(new java.io.File(photo.getStringExtra("file")).getName(), kept.getString("file_name"));
    }
}
