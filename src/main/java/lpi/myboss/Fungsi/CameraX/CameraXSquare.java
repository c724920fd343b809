/*
 * Activity that previews the camera, captures a JPEG into the shared PICTUREBOX folder and returns
 * a file path to its caller as the activity result. onCreate reads the extras and chooses the lens
 * from sFrontBack alone. startCamera then waits for the camera provider, and bindUseCases binds a
 * fresh Preview and ImageCapture; the switch button reruns that path with the other lens. A
 * capture tap runs capturePhoto, whose callback saves the current preview frame through saveBitmap
 * and passes that path, or the captured file's path if the save failed, to returnResult.
 */
package lpi.myboss.Fungsi.CameraX;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import lpi.myboss.R;
import lpi.myboss.Setting.UserAccount.UserAccountUpdate;

public class CameraXSquare extends AppCompatActivity implements View.OnClickListener {

    Button captureButton;
    PreviewView previewView;
    ImageView captureImageButton, changeCameraButton;
    /**
     * Replaced with a new instance on each bind; null until the first provider future completes,
     * so capturePhoto returns early until then.
     */
    private ImageCapture imageCapture;
    /**
     * Read only when bindUseCases builds the selector, so changes apply at the next startCamera.
     */
    private int lensFacing = CameraSelector.LENS_FACING_BACK;
    /**
     * Reassigned on every startCamera call; bindCamera reads the current future when its listener
     * fires.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    /**
     * code is echoed back as an extra and parsed as the result code, so it must be a decimal
     * integer string.
     */
    String name,code;
    String tag = "CAMERAXTP";
    String front_back = "FALSE", crop = "FALSE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.camerax_square_activity);

        try {
            // A missing extra yields null rather than an exception, so the field is just left
            // null.
            code = getIntent().getStringExtra("sCode");
            name = getIntent().getStringExtra("sName");
        } catch (Exception e) {
            Log.d(tag, "Data no receive : " + e.toString());
        }

        try {
            // Here a missing extra is stored as null and not replaced; the lens test below
            // compares with "TRUE".equals, which handles null.
            front_back = getIntent().getStringExtra("sFrontBack");
            crop = getIntent().getStringExtra("sCrop");
        } catch (Exception e) {
            front_back = "FALSE";
            crop = "FALSE";
        }

        Log.d("RWDFOTO","camera x s_code "+code+" s_name "+name+" s_front_back "+front_back+" s_crop "+crop);

        captureButton = findViewById(R.id.bCapture);
        previewView = findViewById(R.id.previewView);
        captureButton.setOnClickListener(this);
        captureImageButton = findViewById(R.id.capture_image_button);
        captureImageButton.setOnClickListener(this);
        changeCameraButton = findViewById(R.id.change_camera);
        changeCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the lens and rebinds; the previous use cases are unbound in bindUseCases
                // before the new ones are bound.
                lensFacing = (lensFacing == CameraSelector.LENS_FACING_BACK ? CameraSelector.LENS_FACING_FRONT : CameraSelector.LENS_FACING_BACK);
                startCamera();
            }
        });

        try {
            // Only the exact value "TRUE" picks the front lens and shows the switch button; a
            // missing extra picks the back lens.
            if ("TRUE".equals(front_back)){
                lensFacing = CameraSelector.LENS_FACING_FRONT;
                changeCameraButton.setVisibility(View.VISIBLE);
            } else {
                lensFacing = CameraSelector.LENS_FACING_BACK;
                changeCameraButton.setVisibility(View.GONE);
            }
            startCamera();
        }catch (Exception ez){

        }
    }

    private void startCamera() {
        // Each call requests the provider future anew; binding runs later on the main thread once
        // the provider is ready.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> bindCamera(), getMainThreadExecutor());
    }

    @SuppressLint("RestrictedApi")
    private void bindUseCases(ProcessCameraProvider cameraProvider) {
        // Unbinding everything first lets a lens switch bind new use cases without the previous
        // ones still attached.
        cameraProvider.unbindAll();
        // If no camera faces this way, bindToLifecycle throws IllegalArgumentException.
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        imageCapture = new ImageCapture.Builder()
                .setCaptureMode(1)
                .build();
        // Tied to this activity's lifecycle, so the camera opens and closes as the activity starts
        // and stops.
        cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
    }


    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bCapture || id == R.id.capture_image_button) {
            capturePhoto();
        }
    }

    private void capturePhoto() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // 14-digit second-resolution stamp, so two captures within one second get the same display
        // name.
        final String time_stamp = simpleDateFormat.format(new Date());
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, time_stamp + ".jpg");
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

        String file_dir, folder;

        // From Android 10 (Q), MediaStore places the file by RELATIVE_PATH; earlier versions need
        // an absolute file path in DATA and an existing folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // DATE_TAKEN takes a fresh millisecond reading, taken just after the stamp that names
            // the file.
            contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            folder = Environment.DIRECTORY_PICTURES + "/" + "PICTUREBOX";
            file_dir = MediaStore.MediaColumns.RELATIVE_PATH;
        } else {
            ensurePictureFolder();
            // Full path with file name, since DATA stores the complete location.
            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + "PICTUREBOX" + "/" + time_stamp + ".jpg";
            file_dir = MediaStore.Images.Media.DATA;
        }

        // file_dir names the column and folder is its value, so one put serves both branches.
        contentValues.put(file_dir, folder);

        ImageCapture.OutputFileOptions.Builder out = new
                ImageCapture.OutputFileOptions.Builder(getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues);
        // A tap before the first bind returns here without any message.
        if (imageCapture == null) {
            return;
        }
        // Callbacks run on the main thread, so they can read previewView and finish the activity
        // directly.
        imageCapture.takePicture(out.build(), getMainThreadExecutor(), new ImageCapture.OnImageSavedCallback() {


            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                // Absolute path where the captured JPEG is expected, built the same way on every
                // SDK version.
                String fileGambar = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + "PICTUREBOX" + "/" + time_stamp + ".jpg";
                // Prefer the frame saved from the preview; fall back to the captured file's path
                String imagepath = saveBitmap(previewView.getBitmap());

                // "0" is saveBitmap's failure value; for example, a null preview bitmap makes it
                // return "0", and the captured file's path is used instead.
                if (imagepath.equals("0")) {
                    returnResult(fileGambar);
                } else if (!imagepath.equals("0")) {
                    returnResult(imagepath);
                }
            }

            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                // The activity stays open with no result set, so another tap can retry.
                Toast.makeText(CameraXSquare.this, "Error: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * mkdir creates only the last folder, so the public Pictures directory must already exist; the
     * outcome is logged and capture goes on either way.
     */
    private void ensurePictureFolder() {
        String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + "PICTUREBOX";
        File folderDir = new File(folder);
        if (!folderDir.exists()) {
            boolean resultFolder = folderDir.mkdir();
            Log.d("CAMERAX", resultFolder ? "Folder Create -> Success" : "Folder Create -> Failure");
        }
    }

    private Executor getMainThreadExecutor() {
        return ContextCompat.getMainExecutor(this);
    }

    private void bindCamera() {
        try {
            // The listener fires only after the future completes, so get() returns at once; a
            // failure is printed and no camera is bound.
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            bindUseCases(cameraProvider);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void returnResult(String fileGambar){
        Log.d("RWDFOTO","s_code "+code+" s_fileGambar "+fileGambar);

        // The target class only labels the intent; setResult delivers it to the activity that
        // started this one for a result.
        Intent intent = new Intent(CameraXSquare.this, UserAccountUpdate.class);
        intent.putExtra("file", fileGambar);
        intent.putExtra("code",code);
        intent.putExtra("req_data","0");

        // A null or non-numeric code throws NumberFormatException here, before finish runs.
        setResult(Integer.parseInt(code),intent);
        finish();
    }

    // Writes the bitmap as a JPEG into the pictures folder; returns its path, or "0" on failure
    public String saveBitmap(Bitmap bitmap){
        // Stays "0" unless every step below succeeds.
        String imgPath="0";
        String timestamp_2 = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.US).format(new Date());
        // The "TP" prefix separates this name from capturePhoto's stamp-only name taken in the
        // same second.
        String fileName = "TP"+ timestamp_2;

        try {
            Log.d("SVB","SIMPAN SINI");
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.Images.Media.DATE_TAKEN, timestamp_2);
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + "PICTUREBOX");

            } else {
                contentValues.put(MediaStore.MediaColumns.DATA, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + "PICTUREBOX" + "/"+fileName + ".jpg");
            }
            // Written directly to this absolute path, so the PICTUREBOX folder must exist;
            // otherwise opening the stream throws and "0" is returned.
            File imgFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + "PICTUREBOX"+"/"+fileName+".jpg");

            Matrix matrix = new Matrix();

            try {
                int orientation = getResources().getConfiguration().orientation;
                // A 0-degree rotation keeps the matrix as identity, so the bitmap is copied
                // unrotated in either orientation.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Log.d("CAMXTP","ORIENTATION_LANDSCAPE");
                    matrix.postRotate(0);
                } else{
                    Log.d("CAMXTP","ORIENTATION_PORTRAIT");
                }

            } catch (Exception e) {
                Log.d("CAMXTP", "ERROR " + e);
            }

            // A null bitmap throws here inside the outer try, giving "0". With an identity matrix,
            // the copy has the source's size.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 95 of 100; the full JPEG is buffered in memory before writing.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
            byte[] b = baos.toByteArray();

            // The stream is closed even if the write throws, and the exception then reaches the
            // outer catch.
            try (FileOutputStream fos = new FileOutputStream(imgFile)) {
                fos.write(b);
                fos.flush();
            }

            // Assigned only after the write completes, so a real path means the file exists.
            imgPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + "PICTUREBOX" +"/"+fileName+".jpg";

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CAMERAX","Exception Error : "+e);
        }

        return imgPath;
    }
}
