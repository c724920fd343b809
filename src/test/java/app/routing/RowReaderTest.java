/*
 * Exercises PatternDecoder through a reader that decodes one finder pattern per row. row builds a
 * BitArray from module widths. decodeRow records four runs from the first black pixel, matches
 * them against FINDERS and wraps the match in a PatternGroup, whose points become the Result's.
 * RouteSet matching and refusal of unmatched runs are checked too.
 */
package app.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.pattern.IntPair;
import app.pattern.PatternDecoder;
import app.pattern.PatternGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.BitArray;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class RowReaderTest {

    /** The RSS-14 finder patterns, as module widths. */
    private static final int[][] FINDERS = {
        {3, 8, 2, 1}, {3, 5, 5, 1}, {3, 3, 7, 1}, {3, 1, 9, 1}, {2, 7, 4, 1},
    };

    /** Reads the first finder pattern of a row, the way the RSS readers built on PatternDecoder do. */
    private static final class FinderReader extends PatternDecoder {
        PatternGroup group;

        @Override
        public Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType, ?> hints)
                throws NotFoundException {
            // Scanning starts at the first set bit, x = 10 in both test rows.
            int start = row.getNextSet(0);
            int[] counts = getCounts();
            recordPattern(row, start, counts);
            // The match is an index into FINDERS, so runs in the ratio {3, 5, 5, 1} give 1.
            int value = findBestPattern(counts, FINDERS);
            // The pattern ends after the recorded runs: 10 + 9 + 15 + 15 + 3 = 52 for the first
            // test's row.
            int end = start + Arrays.stream(counts).sum();
            group = new PatternGroup(value, counts.clone(), start, end, rowNumber);
            return new Result(String.valueOf(value), null, group.getPoints(), BarcodeFormat.RSS_14);
        }
    }

    private static BitArray row(int scale, int... widths) {
        BitArray row = new BitArray(200);
        // Runs start at x = 10 and alternate black (even index, set) and white (odd index, left
        // clear), each widths[i] × scale bits wide.
        int x = 10;
        for (int i = 0; i < widths.length; i++) {
            if (i % 2 == 0) {
                row.setRange(x, x + widths[i] * scale);
            }
            x += widths[i] * scale;
        }
        return row;
    }

    @Test
    public void decodesTheFinderOfARow() throws Exception {
        FinderReader reader = new FinderReader();
        // Scale 3 turns widths 3, 5, 5, 1 into runs 9, 15, 15, 3, FINDERS[1] scaled; the trailing
        // black bar ends the fourth run before the row's end.
        Result result = reader.decodeRow(4, row(3, 3, 5, 5, 1, 1), null);

        assertEquals("1", result.getText());
        assertEquals(10f, result.getResultPoints()[0].getX(), 0f);
        assertEquals(4f, result.getResultPoints()[0].getY(), 0f);

        TierPair pair = new TierPair(new IntPair(1, 0), null, reader.group, false);
        RouteSet rows = new RouteSet(Arrays.asList(pair), 4, false);
        FinderReader again = new FinderReader();
        again.decodeRow(9, row(3, 3, 5, 5, 1, 1), null);
        // A pair from the same finder read on row 9 matches the set recorded from row 4, here with
        // the last TierPair flag set differently.
        assertTrue(rows.matchesItems(Arrays.asList(new TierPair(new IntPair(1, 0), null, again.group, true))));
    }

    @Test
    public void rowWithoutAFinderIsNotFound() {
        // Scale 2 with equal widths gives runs 2, 2, 2, 2, whose 1:1:1:1 ratio fits none of
        // FINDERS.
        assertThrows(NotFoundException.class, () -> new FinderReader().decodeRow(0, row(2, 1, 1, 1, 1, 1), null));
    }
}
