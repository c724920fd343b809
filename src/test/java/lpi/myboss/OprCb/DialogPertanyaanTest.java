/*
 * Tests the sales attendance path of DialogPertanyaan against the stub server. With a photo and a
 * reason, a confirmed send posts the reason and closes the screen, and a later OprMisiSales
 * summary shows the wholesaler's name. Without a photo, nothing is posted. setUp seeds the stored
 * reason list with one option, whose text the first test types in.
 */
package lpi.myboss.OprCb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.HistoryState;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class DialogPertanyaanTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        HistoryState.loggedIn(RuntimeEnvironment.getApplication());
        // One reason option, code 1 under ABSEN, whose text the first test types into the reason
        // field.
        app.misi2.QuestionStore.writeFile(RuntimeEnvironment.getApplication(), "opr_sales_absen", "{\"status\":\"OK\",\"message\":"
                + "{\"data_alasan\":[{\"kode_opt\":\"1\",\"kode_qst\":\"ABSEN\",\"data_opt\":\"Toko Solrilin tutup\"}]}}");
    }

    /**
     * Opens the screen as an attendance form for wholesaler W1, with every other extra it reads
     * set to "-".
     */
    private DialogPertanyaan absen() {
        Intent intent = new Intent().putExtra("desc", "absen_sales").putExtra("idp", "W1").putExtra("antrian", "-")
                .putExtra("akhir", "-").putExtra("idp_next", "-").putExtra("status", "-");
        return Robolectric.buildActivity(DialogPertanyaan.class, intent).setup().get();
    }

    @Test
    public void theMorningAttendanceIsSentWithItsPhoto() throws Exception {
        DialogPertanyaan screen = absen();
        screen.findViewById(R.id.btn_photo_absen_sc).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // The photo button must start the camera with request code 2001.
        assertEquals(2001, camera.requestCode);
        File photo = new File(screen.getCacheDir(), "absen.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // Answers the camera with RESULT_OK and the path of a four-byte file in the "file" extra.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("file", photo.getPath()));
        ((AutoCompleteTextView) screen.findViewById(R.id.absen_pilih_keterangan)).setText("Toko Solrilin tutup");

        // No QR scan was done, so sending first asks whether to send anyway; the positive button
        // goes ahead.
        screen.findViewById(R.id.btn_absen).performClick();
        AlertDialog noScan = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Anda tidak melakukan scan QR Solrilin, tetap kirim?", shadowOf(noScan).getMessage().toString());
        noScan.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(screen::isFinishing);
        // A new OprMisiSales is built after the send, and its summary fragment, found by tag, must
        // come to show the wholesaler name.
        OprMisiSales sales = Robolectric.buildActivity(OprMisiSales.class, new Intent().putExtra("desc", "-")).setup().get();
        androidx.fragment.app.Fragment summary = sales.getSupportFragmentManager().findFragmentByTag("summary");
        Waits.until(() -> summary.getView() != null // W1's name
                && "Grosir Sumber Rejeki".contentEquals(((TextView) summary.getView().findViewById(R.id.tv_nama_solrilin)).getText()));
        // The posted keterangan is the typed reason text, not the option code.
        assertEquals("Toko Solrilin tutup", server.callsTo("/api/v1/opr/cb/kunjungan/sales/absen").get(0).param("keterangan"));
    }

    @Test
    public void withoutAPhotoNothingIsSent() {
        DialogPertanyaan screen = absen();
        // With no photo taken, the click must send nothing, so the server records no absen call.
        screen.findViewById(R.id.btn_absen).performClick();
        assertTrue(server.callsTo("/api/v1/opr/cb/kunjungan/sales/absen").isEmpty());
    }
}
