/*
 * Holds two constant id arrays, three entries in sectionIds and four in paletteIds, indexed from
 * zero.
 */
package app.command;

public final class ResourceIdGroups {
    public static final int[] sectionIds = {
            2130968776,
            2130968827,
            2130968871
    };

    public static final int[] paletteIds = {
            2130968705,
            2130968706,
            2130968707,
            2130968708
    };
}
