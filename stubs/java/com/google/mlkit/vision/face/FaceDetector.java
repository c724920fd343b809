// Stand-in for ML Kit's FaceDetector (ML Kit is not served here). It hands the image to the
// platform's android.media.FaceDetector; a failure of the platform detector fails the task.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    private static final int MAX_FACES = 5;
    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        try {
            Bitmap source = image.getBitmapInternal();
            // The platform detector needs an even width and RGB_565 pixels.
            int width = source.getWidth() - (source.getWidth() % 2);
            Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, width, source.getHeight()).copy(Bitmap.Config.RGB_565, false);
            android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
            int count = new android.media.FaceDetector(width, bitmap.getHeight(), MAX_FACES).findFaces(bitmap, found);
            List<Face> faces = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                PointF mid = new PointF();
                found[i].getMidPoint(mid);
                int half = (int) found[i].eyesDistance();
                faces.add(new Face(new Rect((int) mid.x - half, (int) mid.y - half, (int) mid.x + half, (int) mid.y + half)));
            }
            return Tasks.forResult(faces);
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            return Tasks.forException(new Exception("face detection unavailable", e));
        }
    }

    // The platform detector holds nothing between calls, so there is nothing to release.
    public void close() {
    }
}
