/*
 * Holds a decoded value with its bits and two result points on row y, at x0 and x1. Equality and
 * hash use only the value, so results with different positions or bits count as equal.
 */
package app.pattern;

import com.google.zxing.ResultPoint;

public final class ScanResult {
    private final int value;
    private final int[] bits;
    private final ResultPoint[] points;

    public ScanResult(int value, int[] bits, int x0, int x1, int y) {
        this.value = value;
        // The array is stored as passed, so later changes by the caller show through getBits.
        this.bits = bits;
        this.points = new ResultPoint[]{
                new ResultPoint(x0, y),
                new ResultPoint(x1, y)
        };
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ScanResult)) {
            return false;
        }
        ScanResult that = (ScanResult) o;
        return value == that.value;
    }

    public ResultPoint[] getPoints() {
        return points;
    }

    public int[] getBits() {
        return bits;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
