/*
 * Stateless object with one shared INSTANCE, which the Empty* elements wrap.
 */
package holder;

final class Empty {

    public static final Empty INSTANCE = new Empty();

    private Empty() {
    }
}
