package pdf417;

import java.nio.charset.Charset;
import java.util.Map;

import ea.b_2;

import va.c_2;
import va.d_2;
import va.e_2;

import z9.a_2;
import z9.g_2;
import z9.t_2;
import z9.u_2;

public final class Pdf417Writer implements t_2 {

    private static b_2 encodeWithDimensions(e_2 encoder,
                                            String contents,
                                            int errorCorrection,
                                            int width,
                                            int height,
                                            int margin) throws u_2 {
        encoder.e(contents, errorCorrection);
        byte[][] originalScale = encoder.f().b(1, 4);
        boolean rotated = false;
        // Rotates when the requested area and the symbol differ in orientation. Example: width 400
        // and height 200 with a matrix 10 wide and 30 high gives false XOR true, so the matrix
        // becomes 30 wide.
        if ((height > width) ^ (originalScale[0].length < originalScale.length)) {
            originalScale = rotate(originalScale);
            rotated = true;
        }
        int scaleX = width / originalScale[0].length;
        int scaleY = height / originalScale.length;
        // This is the largest whole factor that fits both sides. A factor of 0 or 1 keeps the
        // unscaled matrix.
        int scale = Math.min(scaleX, scaleY);
        if (scale > 1) {
            byte[][] scaledMatrix =
                    encoder.f().b(scale, scale << 2);
            if (rotated) {
                scaledMatrix = rotate(scaledMatrix);
            }
            return buildMatrix(scaledMatrix, margin);
        }
        return buildMatrix(originalScale, margin);
    }

    private static b_2 buildMatrix(byte[][] originalScale, int margin) {
        // The margin is added on every side.
        int marginHeight = 2 * margin;
        int marginWidth = 2 * margin;
        b_2 matrix = new b_2(
                originalScale[0].length + marginWidth, originalScale.length + marginHeight);
        matrix.c();
        // The vertical index starts at m() - margin - 1 and drops by one for each array row. Only
        // cells equal to 1 are set.
        int height = matrix.m() - margin - 1;
        for (int y = 0; y < originalScale.length; y++, height--) {
            for (int x = 0; x < originalScale[0].length; x++) {
                if (originalScale[y][x] == 1) {
                    matrix.r(x + margin, height);
                }
            }
        }
        return matrix;
    }

    /**
     * Gives a quarter turn. Cell (y, x) moves to (x, rows - 1 - y), so a 2 by 3 input becomes 3 by
     * 2.
     */
    private static byte[][] rotate(byte[][] originalScale) {
        byte[][] rotated = new byte[originalScale[0].length][originalScale.length];
        for (int y = 0; y < originalScale.length; y++) {
            for (int x = 0; x < originalScale[0].length; x++) {
                rotated[x][originalScale.length - y - 1] = originalScale[y][x];
            }
        }
        return rotated;
    }

    @Override
    public b_2 a(String contents,
                                   a_2 format,
                                   int width, int height,
                                   Map<g_2, ?> hints) throws u_2 {

        if (format != a_2.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }
        e_2 encoder = new e_2();
        // These defaults apply when no hint overrides them.
        int errorCorrection = 2;
        int margin = 30;
        // Hint values are read through toString, so strings and boxed values both work. Unparsable
        // numbers or unknown charset names throw.
        if (hints != null) {
            if (hints.containsKey(g_2.PDF417_COMPACT)) {
                encoder.h(Boolean.valueOf(hints.get(g_2.PDF417_COMPACT).toString()));
            }
            if (hints.containsKey(g_2.PDF417_COMPACTION)) {
                encoder.i(c_2.valueOf(hints.get(g_2.PDF417_COMPACTION).toString()));
            }
            if (hints.containsKey(g_2.PDF417_DIMENSIONS)) {
                d_2 dimensions = (d_2) hints.get(g_2.PDF417_DIMENSIONS);
                encoder.j(dimensions.a(), dimensions.c(), dimensions.b(), dimensions.d());
            }
            if (hints.containsKey(g_2.MARGIN)) {
                margin = Integer.parseInt(hints.get(g_2.MARGIN).toString());
            }
            if (hints.containsKey(g_2.ERROR_CORRECTION)) {
                errorCorrection = Integer.parseInt(hints.get(g_2.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(g_2.CHARACTER_SET)) {
                encoder.k(Charset.forName(hints.get(g_2.CHARACTER_SET).toString()));
            }
        }
        return encodeWithDimensions(encoder, contents, errorCorrection, width, height, margin);
    }

}
