/*
 * Drives TPKamera as a screen started for a result. Its extras and the namaKamera preference
 * decide which camera it starts, and that camera's outcome is handed back with receiveResult.
 * TPKamera's own result must then carry the photo path in its "file" extra, with code 21.
 * Kamera_05 without crop leads to CameraX, a crop request leads to CameraXSquare, and Kamera_04
 * leads to the system camera and then a cropper when an app answers ACTION_IMAGE_CAPTURE.
 */
package lpi.myboss.Fungsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import lpi.myboss.Fungsi.CameraX.CameraX;
import lpi.myboss.Fungsi.CameraX.CameraXSquare;
import lpi.myboss.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TPKameraTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @Test
    public void returnsThePathOfThePhotoTakenWithCameraX() {
        // Written before the activity is built, since the camera is chosen during setup; Kamera_05
        // leads to CameraX here.
        RuntimeEnvironment.getApplication().getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE)
                .edit().putString("namaKamera", "Kamera_05").commit();
        Intent request = new Intent(RuntimeEnvironment.getApplication(), TPKamera.class)
                .putExtra("sCode", "21").putExtra("sName", "foto_toko")
                .putExtra("sFrontBack", "FALSE").putExtra("sCrop", "FALSE");
        TPKamera kamera = Robolectric.buildActivity(TPKamera.class, request).setup().get();

        // Robolectric does not run started activities, so the request TPKamera issued is taken
        // from its shadow and built by hand below.
        ShadowActivity.IntentForResult toCamera = shadowOf(kamera).getNextStartedActivityForResult();
        assertEquals(CameraX.class.getName(), toCamera.intent.getComponent().getClassName());
        CameraX camera = Robolectric.buildActivity(CameraX.class, toCamera.intent).setup().get();
        camera.findViewById(R.id.bCapture).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity cameraShadow = shadowOf(camera);
        // The camera's result code equals the sCode extra, 21.
        assertEquals(21, cameraShadow.getResultCode());

        // The two activities are built separately and nothing routes the camera's result between
        // them, so it is delivered to TPKamera here.
        shadowOf(kamera).receiveResult(toCamera.intent, cameraShadow.getResultCode(), cameraShadow.getResultIntent());

        String path = shadowOf(kamera).getResultIntent().getStringExtra("file");
        assertEquals(21, shadowOf(kamera).getResultCode());
        // The path doubles as the failure message; it must name a .jpg file with at least one byte
        // written.
        assertTrue(path, path.endsWith(".jpg") && new File(path).length() > 0);
        assertTrue(kamera.isFinishing());
    }

    /** Without a front/back extra the square camera starts the back lens and its capture returns a photo. */
    @Test
    public void theSquareCameraWithoutAFrontBackExtraStillReturnsAPhoto() {
        // No sFrontBack extra is given, and with sCrop TRUE the square camera is expected below.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), TPKamera.class)
                .putExtra("sCode", "21").putExtra("sName", "foto_toko").putExtra("sCrop", "TRUE");
        TPKamera kamera = Robolectric.buildActivity(TPKamera.class, request).setup().get();

        Intent toCamera = shadowOf(kamera).getNextStartedActivityForResult().intent;
        assertEquals(CameraXSquare.class.getName(), toCamera.getComponent().getClassName());
        CameraXSquare camera = Robolectric.buildActivity(CameraXSquare.class, toCamera).setup().get();
        camera.findViewById(R.id.bCapture).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(camera.isFinishing());
        assertEquals(21, shadowOf(camera).getResultCode());
        shadowOf(kamera).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        String path = shadowOf(kamera).getResultIntent().getStringExtra("file");
        assertTrue(path, path.endsWith(".jpg"));
    }

    /** The system camera's photo, taken while the screen is recreated, goes to the cropper; no second camera opens. */
    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedGoesToTheCropper() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE)
                .edit().putString("namaKamera", "Kamera_04").commit();
        // Registers a system camera app so ACTION_IMAGE_CAPTURE resolves; TPKamera then sends that
        // app an intent carrying an EXTRA_OUTPUT URI.
        android.content.pm.ResolveInfo cameraApp = new android.content.pm.ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        Intent request = new Intent(RuntimeEnvironment.getApplication(), TPKamera.class)
                .putExtra("sCode", "21").putExtra("sName", "foto_toko");
        org.robolectric.android.controller.ActivityController<TPKamera> opened = Robolectric.buildActivity(TPKamera.class, request).setup();
        Intent toCamera = shadowOf(opened.get()).getNextStartedActivityForResult().intent;
        android.net.Uri output = toCamera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // photoPath is read from the first instance: it is the file that instance expects the
        // photo in.
        File photo = new File(opened.get().photoPath);
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3}); // the camera app writes the photo

        // Recreation happens while the camera app holds the photo, so the new instance must carry
        // on with the pending request rather than start a second camera.
        opened.recreate();
        TPKamera kamera = opened.get();
        org.junit.Assert.assertNull(shadowOf(kamera).getNextStartedActivityForResult());
        // RESULT_OK with no data intent, since the photo went to EXTRA_OUTPUT; the new instance
        // must rely on the path it kept.
        shadowOf(kamera).receiveResult(toCamera, android.app.Activity.RESULT_OK, null);
        Intent toCropper = shadowOf(kamera).getNextStartedActivityForResult().intent;
        // The cropper gets the same URI the camera was told to write to.
        assertEquals(output, toCropper.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE"));
        // The three bytes are still there, so the photo was neither deleted nor overwritten by the
        // recreation.
        assertEquals(3, photo.length());
    }

    @Test
    public void turningThePhoneKeepsTheScreenWithoutAResult() {
        Intent request = new Intent(RuntimeEnvironment.getApplication(), TPKamera.class)
                .putExtra("sCode", "21").putExtra("sName", "foto_toko")
                .putExtra("sFrontBack", "FALSE").putExtra("sCrop", "FALSE");
        org.robolectric.android.controller.ActivityController<TPKamera> opened = Robolectric.buildActivity(TPKamera.class, request).setup();
        TPKamera turned = opened.get();
        opened.recreate();
        // The instance torn down by recreate is destroyed but not finishing, and its replacement
        // stays open, so TPKamera does not close back to its caller.
        org.junit.Assert.assertFalse(turned.isFinishing());
        org.junit.Assert.assertFalse(opened.get().isFinishing());
    }
}
