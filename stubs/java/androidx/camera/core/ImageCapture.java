// Stand-in for AndroidX CameraX (not served here): only the members the app calls. The "camera"
// is a still frame drawn in memory; captures are written as JPEG files.
package androidx.camera.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

    private final int width;
    private final int height;

    ImageCapture(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Draws the frame the stand-in camera sees: a plain grey picture of the target size. */
    private Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(lensFacing == CameraSelector.LENS_FACING_FRONT ? Color.DKGRAY : Color.GRAY);
        return bitmap;
    }

    /**
     * Saves a JPEG of the frame where the options say, then reports on executor. A MediaStore
     * entry is written to the file its values name (DATA, or RELATIVE_PATH and DISPLAY_NAME under
     * the external storage), as the media provider does on a device.
     */
    public void takePicture(final OutputFileOptions options, Executor executor, final OnImageSavedCallback callback) {
        Uri saved = null;
        ImageCaptureException error = null;
        try {
            File file = options.file;
            if (file == null) {
                String data = options.values.getAsString(MediaStore.MediaColumns.DATA);
                if (data != null) {
                    file = new File(data);
                } else {
                    // RELATIVE_PATH starts with a standard directory ("Pictures/..."), which
                    // the platform resolves under the shared storage.
                    String relative = options.values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
                    int slash = relative.indexOf('/');
                    File top = Environment.getExternalStoragePublicDirectory(slash < 0 ? relative : relative.substring(0, slash));
                    file = new File(slash < 0 ? top : new File(top, relative.substring(slash + 1)),
                            options.values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
                }
                saved = options.resolver.insert(options.collection, options.values);
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new java.io.IOException("cannot create " + dir);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                frame().compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            if (saved == null) {
                saved = Uri.fromFile(file);
            }
        } catch (Exception e) {
            error = new ImageCaptureException("Cannot save capture: " + e.getMessage(), e);
        }
        final Uri savedUri = saved;
        final ImageCaptureException failure = error;
        // CameraX captures and saves in the background; this stub writes the file on the calling
        // thread before takePicture returns, and only the callback goes through executor.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    callback.onError(failure);
                } else {
                    callback.onImageSaved(new OutputFileResults(savedUri));
                }
            }
        });
    }

    /** Hands the frame to callback on executor. */
    public void takePicture(Executor executor, final OnImageCapturedCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The ImageProxy handed over carries only the target width and height, and its
                // close does nothing, whereas CameraX's gives the captured pixel planes.
                callback.onCaptureSuccess(new ImageProxy() {
                    @Override
                    public int getWidth() {
                        return width;
                    }

                    @Override
                    public int getHeight() {
                        return height;
                    }

                    @Override
                    public void close() {
                    }
                });
            }
        });
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
            image.close();
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    public static final class OutputFileResults {
        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static final class OutputFileOptions {
        final File file;
        final ContentResolver resolver;
        final Uri collection;
        final ContentValues values;

        OutputFileOptions(File file, ContentResolver resolver, Uri collection, ContentValues values) {
            this.file = file;
            this.resolver = resolver;
            this.collection = collection;
            this.values = values;
        }

        public static final class Builder {
            private final File file;
            private final ContentResolver resolver;
            private final Uri collection;
            private final ContentValues values;

            public Builder(File file) {
                this(file, null, null, null);
            }

            public Builder(ContentResolver resolver, Uri collection, ContentValues values) {
                this(null, resolver, collection, values);
            }

            private Builder(File file, ContentResolver resolver, Uri collection, ContentValues values) {
                this.file = file;
                this.resolver = resolver;
                this.collection = collection;
                this.values = values;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file, resolver, collection, values);
            }
        }
    }

    public static final class Builder {
        private int width = 640;
        private int height = 480;

        /**
         * The capture mode argument is ignored in this stub, whereas CameraX's builder records it
         * to trade latency against quality.
         */
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public Builder setTargetResolution(Size size) {
            this.width = size.getWidth();
            this.height = size.getHeight();
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(width, height);
        }
    }
}
