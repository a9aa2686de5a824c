/*
 * Singleton Element built once around Empty.INSTANCE; its private constructor allows no other
 * instances.
 */
package holder;

import api.Element;

final class EmptyIterator implements Element {

    public static final Element INSTANCE = new EmptyIterator(Empty.INSTANCE);

    private final Empty empty;

    private EmptyIterator(Empty empty_) {

        final Empty empty = empty_;

        this.empty = empty;
    }
}
