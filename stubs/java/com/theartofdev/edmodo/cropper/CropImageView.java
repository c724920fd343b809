// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo:android-image-cropper, not
// served here): only the members the app calls. CropImageActivity crops at once, without a UI:
// it scales the picked image to fit the requested size and returns the saved JPEG.
// Shortened names seen in the code: CropImage.d_2 = CropImage (b(uri) = activity, c(intent) =
// getActivityResult); builder c = setActivityTitle, g = setCropMenuCropButtonTitle,
// d = setAutoZoomEnabled, e = setFixAspectRatio, k = setInitialCropWindowPaddingRatio,
// i = setGuidelines, n = setMultiTouchEnabled, l = setRequestedSize, o = start;
// CropImageView.b_2 = CropResult (g = getUri, c = getError), CropImageView.d_2 = Guidelines.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    /** What the crop gave: the saved image, or the error. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public boolean isSuccessful() {
            return error == null;
        }
    }
}
