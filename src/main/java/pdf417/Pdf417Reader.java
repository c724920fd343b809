package pdf417;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sa.j_2;

import z9.c_2;
import z9.d_2;
import z9.e_2;
import z9.h_2;
import z9.l_2;
import z9.n_2;
import z9.p;
import z9.q_2;
import z9.r_2;

public final class Pdf417Reader implements n_2 {

    private static p[] decodeAll(c_2 image, Map<e_2,?> hints, boolean multiple)
            throws d_2, h_2, l_2 {
        List<p> results = new ArrayList<>();
        ua.b_2 detectorResult = ua.a_2.c(image, hints, multiple);
        // Each detected symbol yields one result. Points 4 to 7 and the width range go to the
        // decoder.
        for (r_2[] points: detectorResult.b()) {
            ea.e_2 decoderResult =
                    j_2.i(
                            detectorResult.a(),
                            points[4],
                            points[5],
                            points[6],
                            points[7],
                            minWidth(points),
                            maxWidth(points));
            p result =
                    new p(decoderResult.h(), decoderResult.e(), points, z9.a_2.PDF_417);
            result.h(q_2.ERROR_CORRECTION_LEVEL, decoderResult.b());
            Pdf417Metadata pdf417ResultMetadata = (Pdf417Metadata) decoderResult.d();
            // Metadata is attached only when the decoder returned some.
            if (pdf417ResultMetadata != null) {
                result.h(q_2.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
            }
            results.add(result);
        }
        return results.toArray(new p[results.size()]);
    }

    /**
     * Largest width estimate from four point pairs. The 6–2 and 7–3 distances are scaled by 17/18,
     * multiplying first: 180 becomes 3060 / 18 = 170.
     */
    private static int maxWidth(r_2[] p) {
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
     * Only the c() coordinate is compared. A missing point gives 0, which cannot raise the
     * maximum.
     */
    private static int pointDistance(r_2 a, r_2 b) {
        if (a == null || b == null) {
            return 0;
        }
        return (int) Math.abs(a.c() - b.c());
    }

    private static int minWidth(r_2[] p) {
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
     * A missing point returns Integer.MAX_VALUE rather than 0, since the result feeds a minimum.
     */
    private static int minPointDistance(r_2 a, r_2 b) {
        if (a == null || b == null) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.abs(a.c() - b.c());
    }

    @Override
    public p a(c_2 image, Map<e_2,?> hints)
            throws d_2, h_2, l_2 {

        // Single-symbol mode. Only the first result is returned, and an empty or null result
        // throws.
        p[] result = decodeAll(image, hints, false);
        if (result == null || result.length == 0 || result[0] == null) {
            throw l_2.a();
        }

        return result[0];
    }

    /**
     * Holds no state, so there is nothing to clear.
     */
    @Override
    public void reset() {}

}
