// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo:android-image-cropper, not
// served here): only the members the app calls. CropImageActivity crops at once, without a UI:
// it scales the picked image to fit the requested size and returns the saved JPEG.
// Shortened names seen in the code: CropImage.d_2 = CropImage (b(uri) = activity, c(intent) =
// getActivityResult); builder c = setActivityTitle, g = setCropMenuCropButtonTitle,
// d = setAutoZoomEnabled, e = setFixAspectRatio, k = setInitialCropWindowPaddingRatio,
// i = setGuidelines, n = setMultiTouchEnabled, l = setRequestedSize, o = start;
// CropImageView.b_2 = CropResult (g = getUri, c = getError), CropImageView.d_2 = Guidelines.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(CropImage.EXTRA_SOURCE);
        Intent result = new Intent();
        try {
            Bitmap bitmap;
            try (InputStream stream = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(stream);
            }
            if (bitmap == null) {
                throw new IllegalArgumentException("not an image: " + source);
            }
            int width = in.getIntExtra(CropImage.EXTRA_WIDTH, 0);
            int height = in.getIntExtra(CropImage.EXTRA_HEIGHT, 0);
            if (width > 0 && height > 0 && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
                float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            File out = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(out));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_ERROR, String.valueOf(e.getMessage()));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }
}
