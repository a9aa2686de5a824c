/*
 * Singleton Element whose sole INSTANCE keeps a reference to the shared Empty.INSTANCE.
 */
package holder;

import api.Element;

final class EmptyList implements Element {

    public static final Element INSTANCE = new EmptyList(Empty.INSTANCE);

    private Empty empty;

    private EmptyList(Empty empty_) {

        final Empty empty = empty_;

        this.empty = empty;
    }
}
