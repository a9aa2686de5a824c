package app.ids;

/**
 * Resource ids, each named after its hexadecimal value.
 */
public final class ColorIds {

    /**
     * 0x7F000000 + 0x0E0000 + 0x38 = 2131623992; the high byte 0x7F keeps it a positive int.
     */
    public static final int COLOR_7F0E0038 = 2131623992;
    public static final int COLOR_7F0E003B = 2131623995;
    public static final int COLOR_7F0E004E = 2131624014;
}
