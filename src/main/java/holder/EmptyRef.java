/*
 * Singleton Element; its one INSTANCE is built around the shared Empty.INSTANCE.
 */
package holder;

import api.Element;

final class EmptyRef implements Element {

    public static final Element INSTANCE = new EmptyRef(Empty.INSTANCE);

    private Empty empty;

    private EmptyRef(Empty empty_) {

        final Empty empty = empty_;

        this.empty = empty;
    }
}
