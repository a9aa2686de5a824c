/*
 * Describes a span from a start Point to an end Point, with an optional ScanResult limit and an
 * inclusive flag; a null end marks the span as open-ended. Equality and hashing are null-safe and
 * cover start, end and limit only. Two pairs that differ only in inclusive therefore compare
 * equal.
 */
package model;

import app.pattern.Point;
import app.pattern.ScanResult;

/* pair - optionally ending with a result */
final class Pair {

    private final Point start;
    private final Point end;
    private final ScanResult limit;
    private final boolean inclusive;

    Pair(Point start, Point end, ScanResult limit, boolean inclusive) {

        this.start = start;
        this.end = end;
        this.limit = limit;
        this.inclusive = inclusive;
    }

    ScanResult getLimit() {
        return limit;
    }

    Point getStart() {
        return start;
    }

    Point getEnd() {
        return end;
    }

    public boolean isOpenEnded() {
        return end == null;
    }

    /**
     * Null-safe equality: two nulls match, and a null never matches a non-null value.
     */
    static private boolean equal(Object obj1, Object obj2) {

        if (obj1 == null) {
            return obj2 == null;
        } else {
            return obj1.equals(obj2);
        }
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof Pair) {

            Pair that = (Pair) obj;

            return equal(this.start, that.start)
                    && equal(this.end, that.end)
                    && equal(this.limit, that.limit);
        } else {

            return false;
        }
    }

    static private int hashOf(Object obj) {

        if (obj == null) {

            return 0;
        } else {

            return obj.hashCode();
        }
    }

    @Override
    public int hashCode() {

        return hashOf(this.start) ^ hashOf(this.end) ^ hashOf(this.limit);
    }

    @Override
    public String toString() {

        // A null limit prints as "null"; otherwise only its value is shown, not the whole
        // ScanResult.
        return "[ " + this.start + " , " + this.end + " : "
                + (this.limit == null ? "null" : this.limit.getValue()) + " ]";
    }

}
