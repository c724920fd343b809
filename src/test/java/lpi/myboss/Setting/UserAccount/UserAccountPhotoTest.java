package lpi.myboss.Setting.UserAccount;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class UserAccountPhotoTest {
    @Test
    public void shopPhotoFromTheCameraIsUploaded() throws Exception {
        StubServer server = StubServer.start();
        JSONObject account = AccountSession.logIn(RuntimeEnvironment.getApplication(), server);
        File photo = File.createTempFile("toko", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});

        UserAccountPhoto screen = Robolectric.buildActivity(UserAccountPhoto.class).setup().get();
        screen.findViewById(R.id.btn_upload_toko).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // what TPKamera hands back for the shop photo
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("file", photo.getAbsolutePath()).putExtra("code", "1012"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> account.optString("cust_foto_toko").startsWith("https://"));
        assertTrue(server.callsTo("/api/v2/customer/profile").get(0).param("fotoToko").startsWith("<file "));
    }
}
