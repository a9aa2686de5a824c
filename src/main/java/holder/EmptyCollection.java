/*
 * Singleton Element whose only instance holds the shared Empty.INSTANCE in a final field.
 */
package holder;

import api.Element;

final class EmptyCollection implements Element {

    public static final Element INSTANCE = new EmptyCollection(Empty.INSTANCE);

    private final Empty empty;

    private EmptyCollection(Empty empty_) {

        final Empty empty = empty_;

        this.empty = empty;
    }
}
