/*
 * Pairs four named index constants, 0 through 3, with a four-entry id array, so ids[fourthIndex]
 * is the last entry.
 */
package app.resources;

public final class ResourceIds {
    public static final int firstIndex = 0;
    public static final int secondIndex = 1;
    public static final int thirdIndex = 2;
    public static final int fourthIndex = 3;

    public static final int[] ids = {
            2130968727,
            2130968728,
            2130968729,
            2130968730
    };
}
