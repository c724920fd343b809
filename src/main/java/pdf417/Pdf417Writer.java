/*
 * Renders text as a PDF417 BitMatrix fitted to a requested size. encode copies hints into a ZXing
 * PDF417 encoder, with defaults of error-correction level 2 and a 30-cell margin.
 * encodeWithDimensions then builds the symbol, turns it to match the requested orientation and
 * picks the largest whole scale that fits. buildMatrix copies the chosen grid into a BitMatrix
 * padded by the margin on every side.
 */
package pdf417;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

public final class Pdf417Writer implements Writer {

    private static BitMatrix encodeWithDimensions(PDF417 encoder,
                                            String contents,
                                            int errorCorrection,
                                            int width,
                                            int height,
                                            int margin) throws WriterException {
        encoder.generateBarcodeLogic(contents, errorCorrection);
        // At scale 1 each module is one cell wide and four cells tall. This grid decides the
        // orientation and the fitting scale.
        byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
        boolean rotated = false;
        // Rotates when exactly one of "target taller than wide" and "grid taller than wide" holds.
        // Example: a grid 100 wide by 40 tall with a 200 by 400 target turns into 40 by 100,
        // giving scaleX = 200/40 = 5, scaleY = 400/100 = 4 and scale 4.
        if ((height > width) ^ (originalScale[0].length < originalScale.length)) {
            originalScale = rotate(originalScale);
            rotated = true;
        }
        int scaleX = width / originalScale[0].length;
        int scaleY = height / originalScale.length;
        int scale = Math.min(scaleX, scaleY);
        // A scale of 0 or 1 keeps the unscaled grid, which can be larger than the requested size.
        // Otherwise the symbol is rendered again at scale by four times scale, which keeps the 1:4
        // module shape. It is rotated again because the encoder returns it unrotated.
        if (scale > 1) {
            byte[][] scaledMatrix =
                    encoder.getBarcodeMatrix().getScaledMatrix(scale, scale << 2);
            if (rotated) {
                scaledMatrix = rotate(scaledMatrix);
            }
            return buildMatrix(scaledMatrix, margin);
        }
        return buildMatrix(originalScale, margin);
    }

    private static BitMatrix buildMatrix(byte[][] originalScale, int margin) {
        // Example: a 40 by 100 grid with margin 30 gives a 100 by 160 matrix.
        int marginHeight = 2 * margin;
        int marginWidth = 2 * margin;
        BitMatrix matrix = new BitMatrix(
                originalScale[0].length + marginWidth, originalScale.length + marginHeight);
        matrix.clear();
        // The vertical index starts at getHeight() - margin - 1 and drops by one for each array row. Only
        // cells equal to 1 are set.
        int height = matrix.getHeight() - margin - 1;
        for (int y = 0; y < originalScale.length; y++, height--) {
            for (int x = 0; x < originalScale[0].length; x++) {
                if (originalScale[y][x] == 1) {
                    matrix.set(x + margin, height);
                }
            }
        }
        return matrix;
    }

    /**
     * Turns the grid a quarter turn clockwise, moving cell (row y, column x) to row x, column rows
     * - y - 1. A 3-row by 5-column grid becomes 5 rows by 3 columns, and its top row becomes the
     * rightmost column.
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
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
            throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents,
                                   BarcodeFormat format,
                                   int width, int height,
                                   Map<EncodeHintType, ?> hints) throws WriterException {

        // Any other format is rejected before an encoder is created.
        if (format != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }
        PDF417 encoder = new PDF417();
        int errorCorrection = 2;
        int margin = 30;
        // Hint values are read through toString, so typed values and their string forms both work.
        // A Compaction name that matches no constant, a non-integer margin or error level, or an
        // unknown charset throws. The dimensions hint must be a Dimensions object, because it is
        // cast.
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
                encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
            }
            if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
            }
            if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
                encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(), dimensions.getMaxRows(), dimensions.getMinRows());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                errorCorrection = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
            }
        }
        return encodeWithDimensions(encoder, contents, errorCorrection, width, height, margin);
    }

}
