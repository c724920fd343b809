/*
 * Tests for uploading shop, ID card and profile photos from the account screen's photo card.
 * takePhoto opens the photo screen, presses an upload button, accepts the dialog before the
 * camera, and checks that TPKamera was started. shoot then chains TPKamera to CameraX and hands
 * each result back in turn until the photo screen shows its preview. Each test confirms the
 * preview and waits for the photo's info text to disappear. It then checks what the server or the
 * local database stored: the shop and ID card photos go to the server, and the profile photo is
 * kept in a local settings row.
 */
package lpi.myboss.Setting.UserAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import lpi.myboss.Fungsi.CameraX.CameraX;
import lpi.myboss.Fungsi.TPKamera;
import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Waits;

/** From the account screen's photo card, a shop photo taken through TPKamera and CameraX is previewed, sent with Kirim and stored by the server, which serves it back to be shown. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountPhotoTest {
    @Test
    public void shopPhotoIsUploaded() throws Exception {
        StubServer server = StubServer.start();
        JSONObject customer = AccountSession.logIn(RuntimeEnvironment.getApplication(), server);
        UserAccountPhoto screen = takePhoto(R.id.btn_upload_toko);
        // After the camera result the photo screen shows a preview dialog titled "Foto", and its
        // positive button sends the photo.
        AlertDialog preview = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Foto", String.valueOf(shadowOf(preview).getTitle()));
        preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> screen.findViewById(R.id.txt_foto_toko_info).getVisibility() == View.GONE);
        assertEquals("Berhasil Update", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertTrue(server.callsTo("/api/v2/customer/profile").get(0).param("fotoToko").startsWith("<file "));
        // The server stores the photo's address on the account, ending in the file name it saved.
        assertTrue(customer.getString("cust_foto_toko").endsWith("/fotoToko.jpg"));
        ImageView shown = screen.findViewById(R.id.img_foto_toko);
        // Each check idles the main looper for 200 ms, so a loaded image batch is delivered before
        // the drawable is read.
        Waits.until(() -> { // Picasso hands its results over in batches 200 ms apart
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shown.getDrawable() != null;
        });
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text laid out at a phone's size
    public void ktpPhotoIsUploaded() throws Exception {
        StubServer server = StubServer.start();
        JSONObject customer = AccountSession.logIn(RuntimeEnvironment.getApplication(), server);
        UserAccountPhoto screen = takePhoto(R.id.btn_upload_ktp);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> screen.findViewById(R.id.txt_foto_ktp_info).getVisibility() == View.GONE);
        // The ID card upload's progress bar must be hidden once it has finished.
        assertEquals(View.GONE, screen.findViewById(R.id.progress_foto_ktp).getVisibility());
        assertTrue(customer.getString("cust_foto_ktp").endsWith("/fotoKtp.jpg"));
    }

    @Test
    public void profilePhotoIsKeptOnThePhone() throws Exception {
        AccountSession.logIn(RuntimeEnvironment.getApplication(), StubServer.start());
        android.content.ContentValues row = new android.content.ContentValues();
        // The profile photo is written into an existing "foto_profil" row, so the test makes the
        // row first.
        row.put("kode", "foto_profil"); // the row a login leaves
        android.database.sqlite.SQLiteDatabase db = new jd.DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.insert("tabel_setting", null, row);
        UserAccountPhoto screen = takePhoto(R.id.btn_upload_profile);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> screen.findViewById(R.id.txt_foto_profil_info).getVisibility() == View.GONE);
        try (android.database.Cursor stored = db.rawQuery("SELECT picture1 FROM tabel_setting WHERE kode = 'foto_profil'", null)) {
            // The picture is stored as a blob in picture1; an empty cursor or a null blob fails.
            assertTrue(stored.moveToFirst() && stored.getBlob(0) != null);
        }
    }

    /** From the account screen's photo card, the photo of this upload button taken through TPKamera and CameraX, up to its preview. */
    private static UserAccountPhoto takePhoto(int button) {
        // Picasso's provider is set up on each call, before the screens that load images through
        // it are built.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // Location permissions are granted first, so the screens do not stop to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        UserAccount account = Robolectric.buildActivity(UserAccount.class).setup().get();
        account.findViewById(R.id.cardFoto).performClick();
        UserAccountPhoto screen = Robolectric.buildActivity(UserAccountPhoto.class, shadowOf(account).getNextStartedActivity()).setup().get();
        testsupport.OnScreen.scrollTo(screen.findViewById(button)); // the page scrolls the upload button onto the phone's screen
        screen.findViewById(button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Peek leaves the intent queued; the next line takes it, for-result, to check it and pass
        // back the camera's result.
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(TPKamera.class.getName(), camera.getComponent().getClassName());

        shoot(screen, camera);
        return screen;
    }

    /** The camera (TPKamera, then CameraX) that screen started takes its picture and hands it back to screen. */
    static void shoot(android.app.Activity screen, Intent camera) {
        // Order matters: TPKamera must receive CameraX's result before its own result is read and
        // handed back to the photo screen.
        TPKamera kamera = Robolectric.buildActivity(TPKamera.class, camera).setup().get();
        Intent cameraX = shadowOf(kamera).getNextStartedActivityForResult().intent;
        CameraX shooter = Robolectric.buildActivity(CameraX.class, cameraX).setup().get();
        shooter.findViewById(R.id.bCapture).performClick();
        // CameraX finishes once the picture is saved, and only then are its result code and intent
        // set.
        Waits.until(shooter::isFinishing);
        shadowOf(kamera).receiveResult(cameraX, shadowOf(shooter).getResultCode(), shadowOf(shooter).getResultIntent());
        shadowOf(screen).receiveResult(camera, shadowOf(kamera).getResultCode(), shadowOf(kamera).getResultIntent());
    }
}
