/*
 * Exercises the display contract flow under Robolectric against a stub server. The detail screen
 * chooses a display type and opens the program picker for one of its slots. PksDsp uploads a
 * contract once its three photos are taken. A scanned merchant QR leads to a package choice, an
 * upload and a history view. setUp starts the server, marks the user logged in and seeds two
 * stored JSON files, the form and its merchant, which are read and written through
 * SlotFileUpdater. The photo and scan helpers stand in for the camera and the QR scanner by
 * answering the activity-for-result the screen starts.
 */
package lpi.myboss.Opr.Pks.Dsp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.slotupdate.SlotFileUpdater;
import app.util2.MerchantHelper;
import lpi.myboss.R;
import stubserver.AccountApi;
import stubserver.StubServer;
import testsupport.HistoryState;
import testsupport.OnScreen;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class PksDspTest {
    /**
     * Form seed: master holds two display types, T1 with the one slot SL1 and T2 with none, and
     * program holds a single program P1 for T1 worth 50000 per period; every mb_pilih starts as
     * "false", so nothing is chosen yet.
     */
    private static final String FORM = "{\"status\":\"OK\",\"message\":{\"master\":["
            + "{\"id_tipedisplay\":\"T1\",\"nm_tipedisplay\":\"Rak Depan\",\"mb_pilih\":\"false\",\"id_size\":\"S1\",\"nm_size\":\"Kecil\","
            + "\"slot\":[{\"id_slotdisplay\":\"SL1\",\"nm_slotdisplay\":\"Slot 1\",\"mb_show\":\"true\",\"mb_pilih\":\"false\","
            + "\"mb_id_program\":\"-\",\"mb_nm_program\":\"-\",\"mb_value_perpriode\":\"0\"}]},"
            + "{\"id_tipedisplay\":\"T2\",\"nm_tipedisplay\":\"Chiller\",\"mb_pilih\":\"false\",\"id_size\":\"S2\",\"nm_size\":\"Besar\",\"slot\":[]}],"
            + "\"program\":[{\"id_program\":\"P1\",\"nm_program\":\"Program A\",\"value_perpriode\":\"50000\",\"id_tipedisplay\":\"T1\",\"mb_pilih\":\"false\"}]}}";
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        HistoryState.loggedIn(context);
        SlotFileUpdater.writeFile(context, "opr_pks_dsp", FORM);
        // The merchant file's cust_no M-900 is the value the upload test later expects in the
        // server's history record.
        SlotFileUpdater.writeFile(context, "opr_pks_dsp_merchant", "{\"status\":\"OK\",\"message\":{\"cust_name\":\"Ani\","
                + "\"cust_no_hp\":\"6281200001111\",\"cust_no\":\"M-900\",\"cust_foto_profile\":\"-\",\"cust_nama_toko\":\"Toko Ani\"}}");
    }

    @Test
    public void theDetilAddsAChosenDisplayTypeAndListsItsSlots() throws Exception {
        PksDspDetil detil = Robolectric.buildActivity(PksDspDetil.class,
                new Intent().putExtra("id_tipedisplay", "101").putExtra("data_size_data", "2")).setup().get();
        ListView list = detil.findViewById(R.id.list_slot);
        // Two rows before any choice, matching the two display types in FORM.
        assertEquals(2, list.getAdapter().getCount());
        // Tapping row 0 chooses the first type, and the choice must be written back into the
        // stored form file as mb_pilih "true".
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        JSONObject master = SlotFileUpdater.readJsonFile(context, "opr_pks_dsp").getJSONObject("message").getJSONArray("master").getJSONObject(0);
        assertEquals("true", master.getString("mb_pilih"));
        // After the choice the list holds one row, the slot SL1 of T1, and tapping it must start
        // PksDspDialog for that slot.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent program = shadowOf(detil).getNextStartedActivity();
        assertEquals(PksDspDialog.class.getName(), program.getComponent().getClassName());
        assertEquals("SL1", program.getStringExtra("id_slotdisplay"));
    }

    /**
     * Stands in for the camera. It clicks the capture button, accepts the OK prompt, takes the
     * camera request the screen started, and answers it with RESULT_OK and a three-byte cache file
     * passed as the "file" path extra. The name picks the file, so each of the three photos gets
     * its own.
     */
    private void photo(PksDsp screen, int button, String name) throws Exception {
        screen.findViewById(button).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OK", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so the activity started after OK is recorded before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("file", file.getPath()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theContractIsUploadedWithItsThreePhotos() throws Exception {
        // commit() writes synchronously, so the flag is already stored when PksDsp is built.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("cekPks", true).commit();
        PksDsp screen = Robolectric.buildActivity(PksDsp.class).setup().get();
        photo(screen, R.id.btn_capture_pks, "pks.jpg");
        photo(screen, R.id.btn_capture_ktp, "ktp.jpg");
        photo(screen, R.id.btn_capture_selfie, "selfie.jpg");
        // Idles once more so work queued by the last photo result finishes before Upload is
        // scrolled to and clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        OnScreen.scrollTo(screen.findViewById(R.id.btn_upload)); // the page scrolls Upload onto the phone's screen

        screen.findViewById(R.id.btn_upload).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Anda yakin upload data?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The upload completes asynchronously; the wait ends when the server's history list holds
        // exactly one entry.
        Waits.until(() -> server.state.get("pks_history") != null && ((List<JSONObject>) server.state.get("pks_history")).size() == 1);
        // M-900 is the cust_no seeded in the merchant file, so the upload carried the merchant
        // from that file.
        assertEquals("M-900", ((List<JSONObject>) server.state.get("pks_history")).get(0).getString("cust_no"));
    }

    /** The scanner reads the merchant QR of this phone number. */
    private static void scan(PksDsp screen, String phone) {
        screen.findViewById(R.id.btn_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        // The payload is the phone number followed by two coordinates, joined with "|". It is
        // encrypted by MerchantHelper with "2" as its second argument and handed back as the
        // scanner's "token" extra.
        String qr = new MerchantHelper(screen).encryptPhoneKeyed(phone + "|-6.2|106.8", "2");
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("token", qr));
    }

    @Test
    public void aScannedMerchantTakesThePackageOfItsWholesalersRegion() throws Exception {
        // Registers a merchant for 081211112222 whose store name, Warung Sari, is checked on the
        // history screen at the end.
        AccountApi.addAccount(server, "081211112222", "Bu Sari", "sari123", "1111").put("cust_nama_toko", "Warung Sari");
        // The controller is kept so the screen can be paused and resumed after the package dialog
        // closes.
        ActivityController<PksDsp> controller = Robolectric.buildActivity(PksDsp.class).setup();
        PksDsp screen = controller.get();
        scan(screen, "/081211112222"); // a code with a leading slash is refused
        assertEquals("Mohon maaf QR Code tidak terverifikasi [2]", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        scan(screen, "081299998888"); // a number no merchant has is refused
        // The toast shows the number with 62 in place of its leading 0: 081299998888 becomes
        // 6281299998888.
        Waits.until(() -> "Nomor handphone 6281299998888 belum terdaftar".equals(ShadowToast.getTextOfLatestToast()));
        scan(screen, "081211112222");
        TextView wholesaler = screen.findViewById(R.id.tv_solrilin);
        // The wholesaler id and name are joined with " | "; once the scan resolves, the package
        // view is also expected to be visible.
        Waits.until(() -> "W1 | Grosir Sumber Rejeki".contentEquals(wholesaler.getText()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_paket).getVisibility());

        screen.findViewById(R.id.btn_pilih_paket).performClick();
        // PksDspDialog is built from the intent the button started, so it receives the extras
        // PksDsp sent.
        PksDspDialog packages = Robolectric.buildActivity(PksDspDialog.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView list = packages.findViewById(R.id.list_program);
        assertEquals(2, list.getAdapter().getCount());
        // The second of the two packages is chosen and its confirmation accepted, after which the
        // dialog must finish itself.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(packages::isFinishing);

        controller.pause().resume();
        // The package label is read only after PksDsp has gone through pause and resume via the
        // kept controller; the package name and region are joined with " | ".
        assertEquals("Paket Rak | Jakarta", ((TextView) screen.findViewById(R.id.tv_paket)).getText().toString());
        // The first package check sent M0000001 as custNoMerchant, the same merchant number the
        // history screen is opened with below.
        assertEquals("M0000001", server.callsTo("/api/v1/misi/pks/checkpackage").get(0).param("custNoMerchant"));

        photo(screen, R.id.btn_capture_pks, "pks.jpg"); // the contract sent, then its history
        photo(screen, R.id.btn_capture_ktp, "ktp.jpg");
        photo(screen, R.id.btn_capture_selfie, "selfie.jpg");
        screen.findViewById(R.id.btn_upload).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Here only the arrival of a history entry is awaited, not a particular count.
        Waits.until(() -> server.state.get("pks_history") != null);
        PksDspHistory history = Robolectric.buildActivity(PksDspHistory.class,
                new Intent().putExtra("pks_no", "PKS-1").putExtra("cust_no_merchant", "M0000001")).setup().get();
        TextView store = history.findViewById(R.id.tv_nama_toko);
        Waits.until(() -> "Warung Sari".contentEquals(store.getText()));
        // The value per period is expected grouped with a comma, as in 50,000.
        assertEquals("50,000", ((TextView) history.findViewById(R.id.tv_value_perperiode)).getText().toString());
    }
}
