/*
 * Public stateless Element; its private constructor leaves INSTANCE as the only instance.
 */
package holder;

import api.Element;

public final class Marker implements Element {

    public static final Element INSTANCE = new Marker();

    private Marker() {
    }
}
