package app.ids;

/**
 * Resource ids, each named after its hexadecimal value.
 */
public final class StringIds {

    /**
     * 0x7F0F0109 = 2130706432 + 983040 + 265 = 2131689737, matching the name.
     */
    public static final int STRING_7F0F0109 = 2131689737;
    public static final int STRING_7F0F0115 = 2131689749;
}
