/*
 * Singleton Element whose only instance, INSTANCE, references the shared Empty.INSTANCE.
 */
package holder;

import api.Element;

final class EmptyStack implements Element {

    public static final Element INSTANCE = new EmptyStack(Empty.INSTANCE);

    private Empty empty;

    private EmptyStack(Empty empty_) {

        final Empty empty = empty_;

        this.empty = empty;
    }
}
