/*
 * Element with exactly two shared instances, ZERO and ONE, which hold the int values 0 and 1.
 */
package holder;

import api.Element;

final class Flag implements Element {

    public static final Element ZERO = new Flag(0);
    public static final Element ONE = new Flag(1);

    private final int value;

    private Flag(int value_) {
        final int value = value_;

        this.value = value;
    }
}
