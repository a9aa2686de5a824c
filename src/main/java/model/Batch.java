/*
 * Groups a list of Pair items with a total and a boolean flag. The constructor copies the given
 * list, so later changes to the caller's list do not reach the batch.
 */
package model;

import java.util.ArrayList;
import java.util.List;

final class Batch {

    private final List<Pair> items;
    private final int total;
    private final boolean flag;

    Batch(final List<Pair> items,
          final int total,
          final boolean flag) {

        this.items = new ArrayList<Pair>(items);
        this.total = total;
        this.flag = flag;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof Batch) {

            Batch that = (Batch) obj;

            // Equality compares items and flag only, and total takes no part. hashCode below mixes
            // the same two fields, so equal batches hash alike.
            return this.items.equals(that.getItems()) && this.flag == that.flag;
        } else {

            return false;
        }
    }

    List<Pair> getItems() {
        return this.items;
    }

    int getTotal() {

        return this.total;
    }

    boolean sameItems(final List<Pair> otherItems) {

        return this.items.equals(otherItems);
    }

    @Override
    public int hashCode() {

        return this.items.hashCode() ^ (Boolean.valueOf(this.flag).hashCode());
    }

    @Override
    public String toString() {

        return "{ " + this.items + " }";
    }

}
