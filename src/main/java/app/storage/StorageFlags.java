/*
 * Holds one process-wide boolean, written only by the setter shown.
 */
package app.storage;

/** Set when the user's local storage has been wiped (logout). */
public class StorageFlags {
    private static boolean flag;

    public static void setFlag(boolean value) {
        flag = value;
    }
}
