/*
 * Public stateless Element exposing its one instance as INSTANCE.
 */
package holder;

import api.Element;

public final class Unset implements Element {

    public static final Element INSTANCE = new Unset();

    private Unset() {
    }
}
