/*
 * Opens one of several camera screens, chosen by a saved preference, and returns the path of the
 * resulting picture to whichever screen started this one. onCreate reads the sCode, sName,
 * sFrontBack and sCrop extras, and chooseCamera then launches a camera under its own request code.
 * onActivityResult branches first on whether a result intent came back and then on the request
 * code. System-camera and picked images go through the crop screen before returning, while other
 * cameras return their file directly. photoFile, photoPath and photoUri link the capture to its
 * cleanup, and on cancel, back press or teardown fallbackPath is returned instead.
 */
package lpi.myboss.Fungsi;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import lpi.myboss.Fungsi.CameraX.CameraX;
import lpi.myboss.Fungsi.CameraX.CameraXSquare;
import lpi.myboss.Fungsi.FotoCamera.FotoCameraActivity;
import lpi.myboss.Fungsi.SquareCamera.CameraActivity;
import lpi.myboss.R;
import lpi.myboss.Setting.UserAccount.UserAccountUpdate;

import app.util2.MerchantHelper;
import util.UriPathHelper;

public class TPKamera extends Activity {
    String tag = "TPKAMERA";
    MerchantHelper sessionHelper;
    String imagePath;

    /**
     * Kept as the strings "TRUE" or "FALSE" and compared with equals, never parsed as booleans;
     * openCameraX passes them on to the CameraX screens.
     */
    String frontBack = "FALSE";
    String crop = "FALSE";

    /**
     * Set as a side effect of createImageFile; the crop and cancel paths delete the file at this
     * path once it is no longer needed.
     */
    String photoPath;
    /**
     * Temporary file that the system camera writes into; deleted on cancel, on back press and on a
     * real (non-rotation) destroy.
     */
    File photoFile = null; //default null
    // REQUEST CODE
    private static final int PICK_IMAGE_REQUEST = 0;
    private static final int REQUEST_TAKE_PHOTO = 1011;
    private static final int REQUEST_TAKE_PHOTO_CAMERAX = 2001;

    private static final int Req_Data = 0;
    private static final int REQUEST_TAKE_PHOTO_CROPPER = 111;
    private static final int REQUEST_TAKE_PHOTO_FOTO = 112;
    private static final int REQUEST_CACHE_IMAGE = 1109;
    /**
     * These match the request code and the error result code used by the CropImage library's crop
     * activity, which builder.start(this) launches.
     */
    private static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    private static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    // string dari lain
    String name;
    /**
     * returnResult passes this to Integer.parseInt as the result code, so it must hold a decimal
     * integer; "7" gives result code 7, while a null or non-numeric value throws.
     */
    String code;
    File imageFile; //default null
    /**
     * FileProvider content URI for photoFile; the REQUEST_TAKE_PHOTO branches crop from this URI
     * rather than from the returned intent.
     */
    Uri photoUri;

    /**
     * Names the file with the prefix "JPEG_", the current time in yyyyMMdd_HHmmss form and "_";
     * createTempFile adds unique digits and ".jpg" in the app's external Pictures directory.
     */
    private File createImageFile() throws IOException {

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        photoPath = image.getAbsolutePath();

        return image;
    }

    private void openSquareCamera() {
        // Request code 0 routes this camera's result through the crop screen, as described at
        // PICK_IMAGE_REQUEST.
        startActivityForResult(new Intent(this, CameraActivity.class), PICK_IMAGE_REQUEST);
    }

    private void openCameraX() {
        Intent intent;
        Log.d("RWDFOTO", "for CameraX sFrontBack " + frontBack + " s_crop " + crop);
        // Any name containing "selfie" gets the plain CameraX screen, with front/back and crop
        // forced to "FALSE". For example, "selfie_ktp" is handled here, but returnResult compares
        // with equals, so that name still gets the UserAccountUpdate intent.
        if (name.contains("selfie")) {
            intent = new Intent(this, CameraX.class);
            intent.putExtra("sCode", code);
            intent.putExtra("sName", name);
            intent.putExtra("sFrontBack", "FALSE");
            intent.putExtra("sCrop", "FALSE");
        } else {
            // If the sCrop extra was missing, crop is null and equals throws a
            // NullPointerException; chooseCamera catches it and opens the square camera.
            if (crop.equals("TRUE")) {
                intent = new Intent(this, CameraXSquare.class);
            } else {
                intent = new Intent(this, CameraX.class);
            }
            intent.putExtra("sCode", code);
            intent.putExtra("sName", name);
            intent.putExtra("sFrontBack", frontBack);
            intent.putExtra("sCrop", crop);
        }
        startActivityForResult(intent, REQUEST_TAKE_PHOTO_CAMERAX);
    }

    private void openCropCamera() {
        // Results under REQUEST_TAKE_PHOTO_CROPPER are returned directly, with no extra crop
        // screen.
        startActivityForResult(new Intent(this, CameraActivity.class), REQUEST_TAKE_PHOTO_CROPPER);
    }

    private void openFotoCamera() {
        startActivityForResult(new Intent(this, FotoCameraActivity.class), REQUEST_TAKE_PHOTO_FOTO);
    }

    /**
     * Path handed back on cancel, back press and destroy in place of a captured picture.
     */
    String fallbackPath;

    private void openSystemCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture is launched only if some app can handle ACTION_IMAGE_CAPTURE; otherwise
        // nothing starts and this screen stays open without a result.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {

            }
            if (photoFile != null) {
                photoUri = FileProvider.getUriForFile(this,
                        "lpi.myboss.provider",
                        photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                takePictureIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_USER);
                // The intent is pinned to the package of the first matching activity, so the
                // chooser is bypassed and that app receives the URI.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, 0);
                String packageName = resInfoList.get(0).activityInfo.packageName;
                takePictureIntent.setPackage(packageName);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }
    private Uri getCacheUri(String path) {
        // Makes sure the "camera" folder under the external cache exists before a FileProvider URI
        // is built for a file inside it; the authority here comes from the package name.
        File cacheDir = new File(getExternalCacheDir(), "camera");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File photoFile = new File(cacheDir, path);
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);
        return uri;
    }
    private void chooseCamera() {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
            // A missing preference falls back to "Kamera_05". Both it and any unrecognised name
            // open CameraX, "Kamera_03" opens the crop camera, "Kamera_04" opens the system camera
            // and "Kamera_00" opens the foto camera.
            String nama_kamera = sharedPreferences.getString("namaKamera", "Kamera_05");

            Log.d(tag, "pilihKamera nama_kamera " + nama_kamera);
            if (nama_kamera.equals("Kamera_01")) {
                openCameraX();
            } else if (nama_kamera.equals("Kamera_02")) {
                // Kamera_02 tidak membuka kamera apa pun
            } else if (nama_kamera.equals("Kamera_03")) {
                openCropCamera();
            } else if (nama_kamera.equals("Kamera_04")) {
                openSystemCamera();
            } else if (nama_kamera.equals("Kamera_05")) {
                openCameraX();
            } else if (nama_kamera.equals("Kamera_00")) {
                openFotoCamera();
            } else {
                openCameraX();
            }
        } catch (Exception e) {
            Log.d(tag, "pilihKamera error ");
            // Any exception thrown while choosing or launching, including a null name or crop in
            // openCameraX, ends up here.
            openSquareCamera();  //jika terjadi error, kamera default
        }
    }

    private static String queryDisplayName(ContentResolver resolver, Uri uri) {
        // Reads DISPLAY_NAME from the first row, so the URI must resolve to at least one row.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        int indexName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        cursor.moveToFirst();
        String filename = cursor.getString(indexName);
        cursor.close();
        return filename;
    }
    // ---
    private void returnResult(String imageFilePath) {
        // Only the exact name "selfie" gets an empty intent; every other name gets an explicit
        // UserAccountUpdate intent, used here only to carry extras. The result code comes from
        // code, and finish() follows, so each call ends this screen.
        String fileName = imageFilePath;
        Intent returnIntent;
        if (!name.equals("selfie")) {
            returnIntent = new Intent(this, UserAccountUpdate.class);
        } else {
            returnIntent = new Intent();
        }
        returnIntent.putExtra("file", fileName);
        returnIntent.putExtra("code", code);
        returnIntent.putExtra("req_data", "0");
        setResult(Integer.parseInt(code), returnIntent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // There are two parallel halves: one for when the camera returned an intent and one for
        // when it did not. A camera given EXTRA_OUTPUT may send no intent, which is why the second
        // half also crops from photoUri.
        Log.d(tag, "requestCode " + requestCode + " resultCode " + resultCode);
        Log.d(tag, "if(null!=data)");
        String imageFilePath = "";
        Uri filePath = null;
        if (null != data) {

            if (requestCode == REQUEST_TAKE_PHOTO_CAMERAX) {
                String file = data.getStringExtra("file");
                String sCode = data.getStringExtra("code");
                Log.d(tag, "TPKAMERA file " + file);
                // The CameraX screens report their own saved file under the "file" extra, and it
                // is passed back unchanged.
                returnResult(file);

            } else if (requestCode == Req_Data) {

                // The picked image goes to the crop screen with a fixed aspect ratio, no
                // guidelines, no auto-zoom and a requested size of 1024 by 720. Its outcome
                // returns under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                filePath = data.getData();

                CropImage.ActivityBuilder builder = CropImage.activity(filePath)
                        .setActivityTitle("Foto")
                        .setCropMenuCropButtonTitle("SELESAI")
                        .setAutoZoomEnabled(false)
                        .setFixAspectRatio(true)
                        .setInitialCropWindowPaddingRatio(0)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setMultiTouchEnabled(false);
                builder.setRequestedSize(1024, 720).start(this);

            } else if (requestCode == REQUEST_TAKE_PHOTO_CROPPER) {
                try {
                    filePath = data.getData();
                    // The URI's path is used as a file path as-is; any exception is only logged,
                    // and the screen stays open.
                    imageFile = new File(filePath.getPath());
                    imagePath = filePath.getPath();
                    imageFilePath = imageFile.getAbsolutePath();
                    returnResult(imageFilePath);
                    Log.d(tag, "Upload " + CROP_IMAGE_ACTIVITY_REQUEST_CODE + " SHOW DIALOG");
                } catch (Exception e) {
                    Log.d(tag, "error");
                }
            } else if (requestCode == REQUEST_TAKE_PHOTO_FOTO) {

                if (resultCode == Activity.RESULT_OK) {
                    try {
                        filePath = data.getData();
                        // UriPathHelper turns the returned URI into a file-system path before it
                        // is returned.
                        imageFile = new File(UriPathHelper.getPath(this, filePath));
                        imagePath = UriPathHelper.getPath(this, filePath);
                        Log.d(tag, "Upload " + CROP_IMAGE_ACTIVITY_REQUEST_CODE + " SHOW DIALOG");
                        imageFilePath = imageFile.getAbsolutePath();
                        returnResult(imageFilePath);
                    } catch (Exception e) {
                        Log.d(tag, "error");
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (null != photoFile && photoFile.exists()) {
                        photoFile.delete();
                        Log.d(tag, "Photo file deleted on cancel");
                    }
                    // When a cancel comes with an intent, the screen only shows an alert and stays
                    // open, unlike the intent-less cancel further down, which returns
                    // fallbackPath.
                    sessionHelper.showTitledAlert("FOTO", "Gagal mengambil gambar, silahkan coba kembali");
                }
            } else if (requestCode == CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                Log.d(tag, "Upload " + CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                Log.d(tag, "CROPPER " + "CROP_IMAGE_ACTIVITY_REQUEST_CODE RUN");
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Log.d(tag, "Upload " + CROP_IMAGE_ACTIVITY_REQUEST_CODE + " OK");
                    Log.d(tag, "CROPPER " + "CROP_IMAGE_ACTIVITY_REQUEST_CODE RESULT_OK");
                    filePath = result.getUri();
                    try {
                        imageFile = new File(filePath.getPath());
                        imagePath = filePath.getPath();
                        try {
                            // Once cropping succeeds, the uncropped capture at photoPath is
                            // removed. When the crop began from a picked image, photoPath is null,
                            // and the NullPointerException from new File(null) is caught here, so
                            // the cropped result is still returned.
                            File imgFileOri = new File(photoPath);
                            imgFileOri.delete(); //delete di panggil
                        } catch (Exception e) {
                            Log.d(tag, "ERROR " + e.toString());
                        }
                        if (null != imageFile) {
                            imageFilePath = imageFile.getAbsolutePath();
                            returnResult(imageFilePath);
                        }

                    } catch (Exception e) {
                        Log.d(tag, "ERROR " + e.toString());
                        Log.d(tag, "CROPPER ERROR " + e.toString());
                    }
                } else if (resultCode == CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // A crop error is only logged; nothing is returned and the screen stays open.
                    Exception error = result.getError();
                    Log.d(tag, "CROPPER ERROR " + error.toString());
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Log.d(tag, "CROPPER " + "RESULT_CANCELED ");
                    try {
                        File imgFileOri = new File(photoPath);
                        imgFileOri.delete(); //delete di panggil

                        if (null != photoFile && photoFile.exists()) {
                            photoFile.delete();
                            Log.d(tag, "Photo file deleted on cancel");
                        }

                    } catch (Exception e) {
                        Log.d(tag, "ERROR " + e.toString());
                        Log.d(tag, "CROPPER RESULT_CANCELED ERROR " + e.toString());
                    }
                    // Cancelling the crop discards both capture files and returns fallbackPath.
                    imageFilePath = fallbackPath;
                    returnResult(imageFilePath);
                }
            } else if (requestCode == REQUEST_CACHE_IMAGE) {
                if (null != imageFile) {
                    // Runs only when imageFile is already set. It rebuilds the file in the
                    // internal cache directory, named after the display name that the FileProvider
                    // reports for fallbackPath.
                    imageFile = new File(getCacheDir(), queryDisplayName(getContentResolver(), getCacheUri(fallbackPath)));
                    imageFilePath = imageFile.getAbsolutePath();
                    returnResult(imageFilePath);
                }
            } else if (requestCode == REQUEST_TAKE_PHOTO) {
                Log.d(tag, "CROPPER " + "REQUEST_TAKE_PHOTO_CP RUN null!=data ");
                if (resultCode == RESULT_OK) {
                    Log.d(tag, "CROPPER " + "REQUEST_TAKE_PHOTO_CP RESULT_OK");
                    // photoUri points at the file the system camera has just written, and that
                    // file is what gets cropped.
                    filePath = photoUri;
                    CropImage.ActivityBuilder builder = CropImage.activity(filePath)
                            .setActivityTitle("Foto")
                            .setCropMenuCropButtonTitle("SELESAI")
                            .setAutoZoomEnabled(false)
                            .setFixAspectRatio(true)
                            .setInitialCropWindowPaddingRatio(0)
                            .setGuidelines(CropImageView.Guidelines.OFF)
                            .setMultiTouchEnabled(false);
                    builder.setRequestedSize(1024, 720).start(this);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Log.d(tag, "CROPPER REQUEST_TAKE_PHOTO_CP RESULT_CANCELED");
                    try {
                        File imgFileOri = new File(photoPath);
                        imgFileOri.delete(); //delete di panggil

                        if (null != photoFile && photoFile.exists()) {
                            photoFile.delete();
                            Log.d(tag, "Photo file deleted on cancel");
                        }

                    } catch (Exception e) {
                        Log.d(tag, "ERROR " + e.toString());
                        Log.d(tag, "CROPPER REQUEST_TAKE_PHOTO_CP ERROR " + e.toString());
                    }

                    imageFilePath = fallbackPath;
                    returnResult(imageFilePath);
                }
            }
        } else {
            // jika resultCode == 0
            if (resultCode == Activity.RESULT_CANCELED) {
                // With no intent, a cancel returns fallbackPath for every request code, and then
                // the request-code branches below still run. For example, a cancelled system
                // camera passes through here and then through the REQUEST_TAKE_PHOTO cancel path
                // too.
                try {
                    File imgFileOri = new File(photoPath);
                    imgFileOri.delete(); //delete di panggil
                    if (null != photoFile && photoFile.exists()) {
                        photoFile.delete();
                        Log.d(tag, "Photo file deleted on cancel");
                    }
                } catch (Exception e) {
                    Log.d(tag, "ERROR " + e.toString());
                    Log.d(tag, "CROPPER REQUEST_TAKE_PHOTO_CP ERROR " + e.toString());
                }
                imageFilePath = fallbackPath;
                returnResult(imageFilePath);
            }

            if (requestCode == Req_Data) {
                try {
                    // Here data is null, so getData() throws a NullPointerException, which is
                    // caught and logged; the same holds for the cropper camera branch below.
                    filePath = data.getData();
                    CropImage.ActivityBuilder builder = CropImage.activity(filePath)
                            .setActivityTitle("Foto")
                            .setCropMenuCropButtonTitle("SELESAI")
                            .setAutoZoomEnabled(false)
                            .setFixAspectRatio(true)
                            .setInitialCropWindowPaddingRatio(0)
                            .setGuidelines(CropImageView.Guidelines.OFF)
                            .setMultiTouchEnabled(false);
                    builder.setRequestedSize(1024, 720).start(this);
                } catch (Exception e) {
                    Log.d(tag, "error");
                }
            } else if (requestCode == REQUEST_TAKE_PHOTO_CROPPER) {
                try {
                    filePath = data.getData();
                    imageFile = new File(filePath.getPath());
                    imagePath = filePath.getPath();
                    Log.d(tag, "Upload " + CROP_IMAGE_ACTIVITY_REQUEST_CODE + " SHOW DIALOG");
                    imageFilePath = imageFile.getAbsolutePath();
                    returnResult(imageFilePath);
                } catch (Exception e) {
                    Log.d(tag, "error");
                }
            } else if (requestCode == REQUEST_TAKE_PHOTO_FOTO) {

                if (resultCode == Activity.RESULT_OK) {
                    try {
                        filePath = data.getData();
                        imageFile = new File(UriPathHelper.getPath(this, filePath));
                        imagePath = UriPathHelper.getPath(this, filePath);
                        Log.d(tag, "Upload " + CROP_IMAGE_ACTIVITY_REQUEST_CODE + " SHOW DIALOG");
                        imageFilePath = imageFile.getAbsolutePath();
                        returnResult(imageFilePath);
                    } catch (Exception e) {
                        Log.d(tag, "error");
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (null != photoFile && photoFile.exists()) {
                        photoFile.delete();
                        Log.d(tag, "Photo file deleted on cancel");
                    }
                    imageFilePath = fallbackPath;
                    returnResult(imageFilePath);
                    // The toast is shown after returnResult has already asked for the screen to
                    // finish.
                    Toast.makeText(TPKamera.this, "Gagal mengambil gambar, silahkan coba kembali", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == REQUEST_CACHE_IMAGE) {
                if (null != imageFile) {
                    imageFile = new File(getCacheDir(), queryDisplayName(getContentResolver(), getCacheUri(fallbackPath)));
                    imageFilePath = imageFile.getAbsolutePath();
                    returnResult(imageFilePath);
                }
            } else if (requestCode == REQUEST_TAKE_PHOTO) {

                Log.d(tag, "CROPPER " + "REQUEST_TAKE_PHOTO_CP RUN");
                if (resultCode == RESULT_OK) {
                    Log.d(tag, "CROPPER " + "REQUEST_TAKE_PHOTO_CP RESULT_OK");
                    filePath = photoUri;
                    CropImage.ActivityBuilder builder = CropImage.activity(filePath)
                            .setActivityTitle("Foto")
                            .setCropMenuCropButtonTitle("SELESAI")
                            .setAutoZoomEnabled(false)
                            .setFixAspectRatio(true)
                            .setInitialCropWindowPaddingRatio(0)
                            .setGuidelines(CropImageView.Guidelines.OFF)
                            .setMultiTouchEnabled(false);
                    builder.setRequestedSize(1024, 720).start(this);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Log.d(tag, "CROPPER REQUEST_TAKE_PHOTO_CP RESULT_CANCELED");
                    try {
                        File imgFileOri = new File(photoPath);
                        imgFileOri.delete(); //delete di panggil

                        if (null != photoFile && photoFile.exists()) {
                            photoFile.delete();
                            Log.d(tag, "Photo file deleted on cancel");
                        }

                    } catch (Exception e) {
                        Log.d(tag, "ERROR " + e.toString());
                        Log.d(tag, "CROPPER REQUEST_TAKE_PHOTO_CP ERROR " + e.toString());
                    }
                    imageFilePath = fallbackPath;
                    returnResult(imageFilePath);
                }
            } else if (requestCode == CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                try {
                    // A crop result with no intent only removes the original capture; no path is
                    // returned from this branch.
                    File imgFileOri = new File(photoPath);
                    imgFileOri.delete(); //delete di panggil
                } catch (Exception e) {
                    Log.d(tag, "ERROR " + e.toString());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The unused capture is removed, and fallbackPath is returned before the default back
        // handling runs.
        if (null != photoFile && photoFile.exists()) {
            photoFile.delete();
            Log.d(tag, "Photo file deleted on back press");
        }
        String imageFilePath = fallbackPath;
        returnResult(imageFilePath);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.tp_kamera);
        sessionHelper = new MerchantHelper(this);

        try {
            // getStringExtra returns null for a missing extra rather than throwing, so code and
            // name can be null from here on.
            code = getIntent().getStringExtra("sCode");
            name = getIntent().getStringExtra("sName");
        } catch (Exception e) {
            Log.d(tag, "Data no receive : " + e.toString());
        }

        // Recreated while a camera is in front: its result comes to this screen, on the photo's
        // path and URI saved in onSaveInstanceState, so no second camera is opened.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
            photoUri = savedInstanceState.getParcelable("photoUri");
            return;
        }

        try {
            frontBack = getIntent().getStringExtra("sFrontBack");
            crop = getIntent().getStringExtra("sCrop");
            // The extras are read first so that openCameraX sees them when chooseCamera runs.
            chooseCamera();
        } catch (Exception e) {
            frontBack = "FALSE";
            crop = "FALSE"; //jika data tidak terisi
            chooseCamera();
        }

        try {
            // This runs after chooseCamera, so it only changes crop for later use. The literal
            // string "null" becomes "FALSE"; a null crop throws inside equals, and the empty catch
            // leaves it null.
            if (crop.equals("null")) {
                crop = "FALSE";
            }
        } catch (Exception e) {
        }


        Log.d("RWDFOTO", "tp kamera s_code " + code + " s_name " + name + " s_front_back " + frontBack);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The system camera's result comes back after a possible recreation, so the file's path
        // and URI must outlive this instance for the crop or the cleanup to find them.
        outState.putString("photoPath", photoPath);
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes a capture file that was never consumed, then reports fallbackPath again as the
        // activity is torn down; a rotation's teardown does neither, as the screen goes on.
        if (!isChangingConfigurations() && (null != photoFile) && photoFile.exists()) {
            photoFile.delete();
            Log.d(tag, "Photo file deleted on destroy");
        }
        // On every destroy that is not a configuration change, fallbackPath is reported again,
        // including after a photo has already been returned or back has been pressed.
        String imageFilePath = fallbackPath;
        if (!isChangingConfigurations()) returnResult(imageFilePath);
    }
}
