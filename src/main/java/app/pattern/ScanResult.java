package app.pattern;

import b1.o_2;

public final class ScanResult {
    private final int value;
    private final int[] bits;
    private final o_2[] points;

    /**
     * bits is kept by reference. The points are the row ends (x0, y) and (x1, y).
     */
    public ScanResult(int value, int[] bits, int x0, int x1, int y) {
        this.value = value;
        this.bits = bits;
        this.points = new o_2[]{
                new o_2(x0, y),
                new o_2(x1, y)
        };
    }

    /**
     * Equality and hash use value only, so results with the same value are equal whatever their
     * bits or points.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ScanResult)) {
            return false;
        }
        ScanResult that = (ScanResult) o;
        return value == that.value;
    }

    public o_2[] getPoints() {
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
