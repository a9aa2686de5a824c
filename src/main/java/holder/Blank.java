/*
 * Stateless Element; the private constructor makes INSTANCE its sole instance.
 */
package holder;

import api.Element;

final class Blank implements Element {

    public static final Element INSTANCE = new Blank();

    private Blank() {
    }
}
