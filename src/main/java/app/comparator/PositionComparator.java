/*
 * Swapping the operands gives descending order, so 2, 7, 4 sorts to 7, 4, 2.
 */
package app.comparator;

import java.util.Comparator;

/** Orders list positions from highest to lowest, so removing by index in that order stays valid. */
public class PositionComparator implements Comparator<Integer> {
    @Override
    public int compare(Integer a, Integer b) {
        return b.compareTo(a);
    }
}
