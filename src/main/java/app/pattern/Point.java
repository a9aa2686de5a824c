/*
 * Immutable integer coordinate pair whose equality compares both coordinates; the final methods
 * keep subclasses from breaking the pairing of equals and hashCode.
 */
package app.pattern;

public class Point {
    private final int x;
    private final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof Point) {
            Point point = (Point) other;
            return this.x == point.x && this.y == point.y;
        }
        return false;
    }

    public final int getY() {
        return y;
    }

    public final int getX() {
        return x;
    }

    @Override
    public final int hashCode() {
        // XOR gives equal points equal hashes, though (1, 2) and (2, 1) both hash to 3.
        return x ^ y;
    }

    @Override
    public final String toString() {
        return x + "(" + y + ')';
    }
}
