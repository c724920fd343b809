/*
 * Base for one-dimensional barcode readers on ZXing's OneDReader. It owns fixed-size scratch
 * arrays that subclasses reach through the getters. Its static helpers nudge counts up or down by
 * score, test the ratio of four counts, and pick the first pattern close to a set of counts. Each
 * array is created once per instance and returned by reference, so values written during one
 * decode stay until overwritten.
 */
package app.pattern;

import com.google.zxing.NotFoundException;
import com.google.zxing.oned.OneDReader;

public abstract  class PatternDecoder extends OneDReader {

    private  final int[]  counts=new int[4];
    private  final  int[] patternCounts=new int[8];
    private  final  float[] weights=new float[4];
    private final float[] scores =new float[4];
    /**
     * Sized from patternCounts, so that field must stay declared above these two; each gets 8 / 2
     * = 4 slots.
     */
    private  final  int[] startCounts=new int[getPatternCounts().length/2];
    private  final  int[] startPatterns=new  int[getPatternCounts().length/2];

    protected  PatternDecoder(){

    }


    /*
    * decrements the count whose score is the lowest
    * */

    protected static void decrementLowest(int[] counts,float[] scores){
        // Ties go to the earliest index because only a strictly smaller score moves the choice;
        // only counts.length scores are read.
        int min = 0;
        float max = scores[0];
        for (int i = 1; i < counts.length; i++) {
            float f = scores[i];
            if (f < max) {
                max = f;
                min = i;
            }
        }
        counts[min]--;
    }

    /*
    * increments the count whose score is the highest
    * */

    protected static  void incrementHighest(int[] counts,float[] scores){
        // The earliest index wins ties here as well, since only a strictly larger score moves the
        // choice.
        int max = 0;
        float max1 = scores[0];
        for (int i = 1; i < counts.length; i++) {
            float f = scores[i];
            if (f > max1) {
                max1 = f;
                max = i;
            }
        }
        counts[max]++;
    }

    /*
    * returns true if the first two counts make up the expected share of the four counts
    * and the largest count is less than ten times the smallest
    * */


    protected static boolean isValidRatio(int[] counts){
        int i = counts[0] + counts[1];

        // Example: counts {5,5,1,1} give 10/12, about 0.833, inside the range; all-zero counts
        // divide 0 by 0 into NaN and fail the test.
        float f = (float) i / (counts[2] + i + counts[3]);
        if (!(f >= 0.7916667f && f <= 0.89285713f)) {
            return false;
        }
        // min collects the largest count and max the smallest, so any zero count makes the final
        // test false.
        int max = Integer.MAX_VALUE;
        int min = Integer.MIN_VALUE;
        for (int count : counts) {
            if (count > min) {
                min = count;
            }
            if (count < max) {
                max = count;
            }
        }
        return min < max * 10;
    }

    protected static int findBestPattern(int[] counts, int[][] patterns) throws NotFoundException {
        for (int i = 0; i < patterns.length; i++) {
            int[] pattern = patterns[i];
            // The first pattern under 0.2 is returned even if a later one scores lower, so the
            // array order decides ties.
            float score = patternMatchVariance(counts, pattern, 0.45F);
            if (score < 0.2f) {
                return i;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }


    protected final int[] getPatternCounts() {
        return this.patternCounts;
    }

    protected final int[] getCounts() {
        return this.counts;
    }

    protected final int[] getStartPatterns() {
        return startPatterns;
    }

    protected final float[] getScores() {
        return this.scores;
    }

    protected final  int[] getStartCounts(){
        return this.startCounts;
    }

    protected final float[] getWeights() {
        return this.weights;
    }

}
