/*
 * Stateless Element whose private constructor leaves INSTANCE as its only instance.
 */
package holder;

import api.Element;

final class Absent implements Element {

    public static final Element INSTANCE = new Absent();

    private Absent() {
    }
}
