package qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PenaltyScorerTest {

    /** A row of 11 modules, light except the finder-like run 1 0 1 1 1 0 1 after four light ones. */
    private static ModuleMatrix finderRow() {
        ModuleMatrix matrix = new ModuleMatrix(11, 1);
        matrix.fill((byte) 0);
        int[] dark = {4, 6, 7, 8, 10};
        for (int x : dark) {
            matrix.set(x, 0, 1);
        }
        return matrix;
    }

    @Test
    public void scoresEachRule() {
        ModuleMatrix matrix = finderRow();
        // Runs of light: 4 at the start (no penalty below 5); vertical runs are 1 long.
        assertEquals(0, PenaltyScorer.totalPenalty(matrix));
        // One row: no 2x2 blocks.
        assertEquals(0, PenaltyScorer.blockPenalty(matrix));
        // The 1:1:3:1:1 pattern with four light modules before it.
        assertEquals(40, PenaltyScorer.finderPenalty(matrix));
        // 5 dark of 11: |10 - 11| * 10 / 11 = 0.
        assertEquals(0, PenaltyScorer.balancePenalty(matrix));

        ModuleMatrix light = new ModuleMatrix(6, 2);
        light.fill((byte) 0);
        // Two rows of 6 light (6 - 2 = 4 each), five 2x2 blocks (15), all light (100).
        assertEquals(8, PenaltyScorer.totalPenalty(light));
        assertEquals(15, PenaltyScorer.blockPenalty(light));
        assertEquals(100, PenaltyScorer.balancePenalty(light));
    }

    @Test
    public void masksFollowTheirFormulas() {
        assertTrue(PenaltyScorer.isMasked(0, 1, 1));
        assertFalse(PenaltyScorer.isMasked(0, 1, 2));
        assertTrue(PenaltyScorer.isMasked(2, 3, 5));
    }
}
