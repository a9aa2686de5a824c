/*
 * Singleton Element holding Empty.INSTANCE; no instance exists besides INSTANCE.
 */
package holder;

import api.Element;

final class EmptySet implements Element {

    public static final Element INSTANCE = new EmptySet(Empty.INSTANCE);

    private Empty empty;

    private EmptySet(Empty empty_) {

        final Empty empty = empty_;

        this.empty = empty;
    }
}
