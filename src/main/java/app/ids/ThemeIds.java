package app.ids;

/**
 * Resource ids, each named after its hexadecimal value.
 */
public final class ThemeIds {

    /**
     * Compile-time constant: javac copies 2131034112 (0x7F050000) into every class that reads it.
     */
    public static final int THEME_7F050000 = 2131034112;
    public static final int THEME_7F050003 = 2131034115;
}
