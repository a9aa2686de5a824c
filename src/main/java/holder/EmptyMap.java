/*
 * Singleton Element; INSTANCE, its only instance, holds the shared Empty.INSTANCE.
 */
package holder;

import api.Element;

final class EmptyMap implements Element {

    public static final Element INSTANCE = new EmptyMap(Empty.INSTANCE);

    private Empty empty;

    private EmptyMap(Empty empty_) {

        final Empty empty = empty_;

        this.empty = empty;
    }
}
