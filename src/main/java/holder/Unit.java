/*
 * Stateless Element whose private constructor allows only the shared INSTANCE.
 */
package holder;

import api.Element;

final class Unit implements Element {

    public static final Element INSTANCE = new Unit();

    private Unit() {
    }
}
