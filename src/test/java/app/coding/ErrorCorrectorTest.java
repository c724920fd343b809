/*
 * Checks ErrorCorrector's Reed-Solomon decoding over GF256. codewords builds a valid codeword set
 * from data values, and each test damages a copy of it. decode must repair the copy in place and
 * return how many codewords it changed, or throw DecodeException when the damage is beyond repair.
 */
package app.coding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import codec.DecodeException;

import org.junit.Test;

public class ErrorCorrectorTest {

    /**
     * Four error-correction codewords let a Reed-Solomon decoder repair at most two codewords at
     * unknown positions, which is why two damaged ones pass and three are refused.
     */
    private static final int EC_CODEWORDS = 4;

    /** Data codewords followed by error-correction ones: the data polynomial times the generator. */
    private static int[] codewords(int... data) {
        GaloisField field = GaloisField.GF256;
        FieldPoly generator = field.one();
        for (int i = 1; i <= EC_CODEWORDS; i++) {
            // Each factor is (x - α^i) for i = 1..4, with α^i taken from field.exp and negated by
            // subtracting it from 0; their product is the generator.
            generator = generator.multiply(new FieldPoly(field, new int[] {1, field.subtract(0, field.exp(i))}));
        }
        FieldPoly message = new FieldPoly(field, data);
        // Any multiple of the generator is zero at α^1..α^4, so the product is a codeword the
        // decoder sees as undamaged.
        FieldPoly codeword = message.multiply(generator);
        int[] result = new int[data.length + EC_CODEWORDS];
        for (int degree = 0; degree <= codeword.getDegree(); degree++) {
            // Coefficients are stored highest degree first: 6 data values and 4 EC codewords give
            // degree 9, so degree 9 lands at index 0 and degree 0 at index 9.
            result[result.length - 1 - degree] = codeword.getCoefficient(degree);
        }
        return result;
    }

    @Test
    public void correctsTwoDamagedCodewords() throws Exception {
        int[] sent = codewords(12, 200, 7, 99, 255, 31);
        int[] received = sent.clone();
        received[1] = 0;
        received[6] = (received[6] + 40) % 257;

        int corrected = new ErrorCorrector().decode(received, EC_CODEWORDS, null);

        assertEquals(2, corrected);
        assertArrayEquals(sent, received);
    }

    @Test
    public void undamagedSetIsLeftAlone() throws Exception {
        int[] sent = codewords(1, 2, 3);
        int[] received = sent.clone();
        assertEquals(0, new ErrorCorrector().decode(received, EC_CODEWORDS, null));
        assertArrayEquals(sent, received);
    }

    @Test
    public void tooManyErrorsAreRefused() {
        int[] received = codewords(12, 200, 7, 99, 255, 31);
        received[0] = (received[0] + 1) % 257;
        received[2] = (received[2] + 5) % 257;
        received[4] = (received[4] + 9) % 257;
        assertThrows(DecodeException.class, () -> new ErrorCorrector().decode(received, EC_CODEWORDS, null));
    }
}
