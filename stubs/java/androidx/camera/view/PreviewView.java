// Stand-in for AndroidX CameraX (not served here): only the members the app calls. The "camera"
// is a still frame drawn in memory; captures are written as JPEG files.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;

/** Shows the stand-in camera's frame; getBitmap gives the frame last shown, or null. */
public class PreviewView extends FrameLayout {

    public enum ImplementationMode { PERFORMANCE, COMPATIBLE }

    private Bitmap frame;

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return new Preview.SurfaceProvider() {
            @Override
            public void onFrame(int lensFacing) {
                int w = getWidth() > 0 ? getWidth() : 480;
                int h = getHeight() > 0 ? getHeight() : 640;
                frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                frame.eraseColor(lensFacing == CameraSelector.LENS_FACING_FRONT ? Color.DKGRAY : Color.GRAY);
            }
        };
    }

    public Bitmap getBitmap() {
        return frame;
    }

    /** The stand-in draws its frame the same way in either mode. */
    public void setImplementationMode(ImplementationMode mode) {
    }
}
