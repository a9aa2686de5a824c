/*
 * Stateless Element with a single shared INSTANCE and no other instances.
 */
package holder;

import api.Element;

final class Sentinel implements Element {

    public static final Element INSTANCE = new Sentinel();

    private Sentinel() {
    }
}
