/*
 * Singleton Element whose private constructor wraps Empty.INSTANCE once, as INSTANCE.
 */
package holder;

import api.Element;

final class EmptyQueue implements Element {

    public static final Element INSTANCE = new EmptyQueue(Empty.INSTANCE);

    private Empty empty;

    private EmptyQueue(Empty empty_) {

        final Empty empty = empty_;

        this.empty = empty;
    }
}
