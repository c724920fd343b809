/*
 * Finds PDF417 symbols in a binarized image and decodes them with ZXing's detector and scanning
 * decoder. decodeAll turns each detected point set into a Result carrying the text, raw bytes,
 * points and error-correction level. minWidth and maxWidth estimate the codeword width bounds it
 * passes to the decoder. decode asks for a single symbol and returns the first result.
 */
package pdf417;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

public final class Pdf417Reader implements Reader {

    /**
     * The multiple flag tells the detector whether to look for more than one symbol. Results keep
     * the order of the detector's point sets.
     */
    private static Result[] decodeAll(BinaryBitmap image, Map<DecodeHintType,?> hints, boolean multiple)
            throws ChecksumException, FormatException, NotFoundException {
        List<Result> results = new ArrayList<>();
        PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
        for (ResultPoint[] points: detectorResult.getPoints()) {
            // Points 4 to 7 are handed to the decoder as its corner points, and the two width
            // estimates become its minimum and maximum codeword width.
            DecoderResult decoderResult =
                    PDF417ScanningDecoder.decode(
                            detectorResult.getBits(),
                            points[4],
                            points[5],
                            points[6],
                            points[7],
                            minWidth(points),
                            maxWidth(points));
            Result result =
                    new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.PDF_417);
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
            // Extra PDF417 metadata is attached only when the decoder produced it.
            PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata) decoderResult.getOther();
            if (pdf417ResultMetadata != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
            }
            results.add(result);
        }
        return results.toArray(new Result[results.size()]);
    }

    /**
     * Takes the largest of four horizontal spans; the spans from point 6 to point 2 and from point
     * 7 to point 3 are scaled by 17/18 first. Example: spans 170, 180, 160 and 0 give max(170,
     * 180*17/18 = 170, 160, 0) = 170. Multiplying before dividing keeps integer truncation to a
     * single step.
     */
    private static int maxWidth(ResultPoint[] p) {
        int maxWidth =
                Math.max(
                        Math.max(
                                pointDistance(p[0], p[4]),
                                pointDistance(p[6], p[2]) * 17 / 18),
                        Math.max(
                                pointDistance(p[1], p[5]),
                                pointDistance(p[7], p[3]) * 17 / 18));
        return maxWidth;
    }

    /**
     * Only the x coordinate is compared. A missing point gives 0, which cannot raise the
     * maximum.
     */
    private static int pointDistance(ResultPoint a, ResultPoint b) {
        if (a == null || b == null) {
            return 0;
        }
        return (int) Math.abs(a.getX() - b.getX());
    }

    /**
     * Uses the same four spans as maxWidth but keeps the smallest. Example: spans 170, 180, 160
     * and 171 give min(170, 170, 160, 171*17/18 = 161) = 160.
     */
    private static int minWidth(ResultPoint[] p) {
        int minWidth =
                Math.min(
                        Math.min(
                                minPointDistance(p[0], p[4]),
                                minPointDistance(p[6], p[2]) * 17 / 18),
                        Math.min(
                                minPointDistance(p[1], p[5]),
                                minPointDistance(p[7], p[3]) * 17 / 18));
        return minWidth;
    }

    /**
     * A missing point gives Integer.MAX_VALUE instead of 0, so an absent unscaled span is not
     * chosen as the minimum over a real one.
     */
    private static int minPointDistance(ResultPoint a, ResultPoint b) {
        if (a == null || b == null) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.abs(a.getX() - b.getX());
    }

    @Override
    public Result decode(BinaryBitmap image)
            throws ChecksumException, FormatException, NotFoundException {
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
            throws ChecksumException, FormatException, NotFoundException {

        // Only one symbol is requested. An empty result, or a null first entry, is reported as
        // NotFoundException instead of returning null.
        Result[] result = decodeAll(image, hints, false);
        if (result == null || result.length == 0 || result[0] == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        return result[0];
    }

    /**
     * Nothing is kept between calls, so reset has no work.
     */
    @Override
    public void reset() {}

}
