/*
 * Folds a chain of values into one int, each step taking hashPrime times the running hash plus the
 * value's code.
 */
package app.hash;

public class HashBuilder {
    static int hashPrime = 31;

    private int hash = 1;

    public HashBuilder addBoolean(boolean data) {
        // From the starting 1, true gives 31 * 1 + 1 = 32; int overflow wraps silently.
        hash = hashPrime * hash + (data ? 1 : 0);
        return this;
    }
    public HashBuilder addObject(Object data) {
        hash = hashPrime * hash + (data == null ? 0 : data.hashCode());
        return this;
    }
    public int getHash() {
        return hash;
    }

}
