/*
 * Base for ZXing one-dimensional readers: it keeps reusable count, sum, average and variance
 * arrays for subclasses and offers static helpers that check a run pattern, nudge it toward a
 * target and match it against stencil rows. The getters return the live arrays, so each use
 * overwrites what an earlier one left.
 */
package app.pattern;

import com.google.zxing.NotFoundException;

import com.google.zxing.oned.OneDReader;

public abstract class AbstractPatternReader extends OneDReader {
    private final int[] blackCounts = new int[4];
    private final int[] counts = new int[8];
    private final float[] averages = new float[4];
    private final float[] variances = new float[4];
    private final int[] blackSums = new int[counts.length / 2];
    private final int[] whiteSums = new int[counts.length / 2];

    protected AbstractPatternReader() {
    }

    /**
     * Lowers the count at the first index with the smallest variance, since ties keep the earlier
     * index; variances must be at least as long as blackPattern.
     */
    protected static void decrementLeastError(int[] blackPattern, float[] variances) {
        int minVar = 0;
        float minValue = variances[0];
        for (int vi = 1; vi < blackPattern.length; ++vi) {
            if (variances[vi] < minValue) {
                minVar = vi;
                minValue = variances[vi];
            }
        }
        blackPattern[minVar]--;
    }

    protected static void incrementGreatestError(int[] blackPattern, float[] variances) {
        int maxVar = 0;
        float maxValue = variances[0];
        for (int vi = 1; vi < blackPattern.length; ++vi) {
            if (variances[vi] > maxValue) {
                maxVar = vi;
                maxValue = variances[vi];
            }
        }
        blackPattern[maxVar]++;
    }

    protected static boolean isValidPattern(int[] pattern) {
        int firstTwoSum = pattern[0] + pattern[1];
        // The ratio uses only the first four counts; if those are all zero it is NaN, both
        // comparisons fail and the pattern is rejected. Example: {10, 10, 2, 2} gives 20 / 24 ≈
        // 0.833.
        float ratio = (float) firstTwoSum / (pattern[0] + pattern[1] + pattern[2] + pattern[3]);
        // the first two counts must take a fixed share of the whole pattern
        if(!(ratio >= 0.7916667F && ratio <= 0.89285713F)) {
            return false;
        }
        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;
        for (int c : pattern) {
            if (c > max) {
                max = c;
            }
            if (c < min) {
                min = c;
            }
        }
        // Continuing the example, max 10 and min 2 pass because 10 < 20; any zero count makes min
        // 0 and fails.
        return max < 10 * min;
    }

    protected static int findMatchingIndex(int[] pattern, int[][] stencil) throws NotFoundException {
        for (int i = 0; i < stencil.length; i++) {
            int[] testPattern = stencil[i];
            // Rows are tried in order, and the first whose overall variance is below 0.2 wins.
            if (patternMatchVariance(pattern, testPattern, 0.45F) < 0.2f) {
                return i;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    protected final int[] getCounts() {
        return counts;
    }

    protected final int[] getBlackCounts() {
        return blackCounts;
    }

    protected final int[] getWhiteSums() {
        return whiteSums;
    }

    protected final float[] getVariances() {
        return variances;
    }

    protected final int[] getBlackSums() {
        return blackSums;
    }

    protected final float[] getAverages() {
        return averages;
    }
}
