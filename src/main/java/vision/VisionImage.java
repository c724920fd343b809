package vision;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.Image;
import android.os.SystemClock;

import java.nio.ByteBuffer;

import javax.annotation.concurrent.Immutable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.mlkit.common.sdkinternal.ComponentLogger;
import com.google.mlkit.common.sdkinternal.ImageSource;

/** An immutable image backed either by a bitmap or by a byte buffer. */
@Immutable
public class VisionImage implements ImageSource {

  /**
   * Both constructors leave this null, so getMatrix always returns null.
   */
  private final Matrix matrix;
  private volatile Bitmap bitmap;
  private volatile ByteBuffer buffer;
  private final int format;
  private final int height;
  private final int rotation;
  private final int width;

  private VisionImage(Bitmap bitmap, int rotation) {
    this.bitmap = Preconditions.checkNotNull(bitmap);
    this.width = bitmap.getWidth();
    this.height = bitmap.getHeight();
    this.rotation = rotation;
    // -1 marks a bitmap-backed image; fromBitmap logs the same -1 as its format.
    this.format = -1;
    this.matrix = null;
  }

  private VisionImage(ByteBuffer buffer, int width, int height, int rotation, int format) {
    boolean valid = false;
    // Only YV12 (842094169) and NV21 (17) buffers are accepted.
    if (format == 842094169 || (format == 17 && (format = 17) == 17)) {
      valid = true;
    }
    Preconditions.checkArgument(valid);
    this.buffer = Preconditions.checkNotNull(buffer);
    // The condition holds only when the buffer holds more than one byte per pixel, e.g. 640x480
    // needs a limit above 307200.
    Preconditions.checkArgument(
        buffer.limit() > width * height,
        "Image dimension, ByteBuffer size and format don't match. Please check if the ByteBuffer is in the decalred format.");
    // Rewinding resets the position to zero so later reads start at the first byte, whatever the
    // caller had read.
    buffer.rewind();
    this.width = width;
    this.height = height;
    this.rotation = rotation;
    this.format = format;
    this.matrix = null;
  }

  /**
   * Creates a VisionImage from a bitmap.
   *
   * @param bitmap The bitmap object.
   * @param rotationDegrees The clockwise rotation of the image in degrees.
   */
  public static VisionImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
    // Taken before construction so the logged start precedes the constructor's checks.
    long start = SystemClock.elapsedRealtime();
    VisionImage image = new VisionImage(bitmap, rotationDegrees);
    // The second argument tells the source kind apart: 1 here, 3 for byte buffers.
    logEvent(
        -1,
        1,
        start,
        bitmap.getHeight(),
        bitmap.getWidth(),
        bitmap.getAllocationByteCount(),
        rotationDegrees);
    return image;
  }

  /**
   * Creates a VisionImage from a byte buffer holding image data in the given format.
   *
   * @param byteBuffer The byte buffer holding the image data.
   * @param width the width of the image.
   * @param height the height of the image.
   * @param rotationDegrees The clockwise rotation of the image in degrees.
   * @param imageFormat The format of the image data.
   */
  public static VisionImage fromByteBuffer(
      ByteBuffer byteBuffer, int width, int height, int rotationDegrees, int imageFormat) {
    long start = SystemClock.elapsedRealtime();
    VisionImage image = new VisionImage(byteBuffer, width, height, rotationDegrees, imageFormat);
    // The logged size is the buffer's limit, not its capacity.
    logEvent(imageFormat, 3, start, height, width, byteBuffer.limit(), rotationDegrees);
    return image;
  }

  private static void logEvent(
      int format, int type, long start, int height, int width, int size, int rotationDegrees) {
    ComponentLogger.logImageInput(
        ComponentLogger.forComponent("vision-common"),
        format,
        type,
        start,
        height,
        width,
        size,
        rotationDegrees);
  }

  /**
   * Null for buffer-backed images, just as getBuffer is null for bitmap-backed ones.
   */
  public Bitmap getBitmap() {
    return bitmap;
  }

  public ByteBuffer getBuffer() {
    return buffer;
  }

  public Matrix getMatrix() {
    return matrix;
  }

  public int getFormat() {
    return format;
  }

  public int getHeight() {
    return height;
  }

  /**
   * Always null here, as is getPlanes; pixel data comes only from the bitmap or the buffer.
   */
  public Image getMediaImage() {
    return null;
  }

  public Image.Plane[] getPlanes() {
    return null;
  }

  public int getRotationDegrees() {
    return rotation;
  }

  public int getWidth() {
    return width;
  }
}
