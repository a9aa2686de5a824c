/*
 * Stateless Element; the private constructor makes INSTANCE its only instance.
 */
package holder;

import api.Element;

final class Nil implements Element {

    public static final Element INSTANCE = new Nil();

    private Nil() {
    }
}
