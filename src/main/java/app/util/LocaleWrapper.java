/*
 * Turns the stored language code into a Locale and applies it. wrap() sets the JVM default,
 * updates the given context's resources, and returns a new context with the same configuration
 * that callers can use as their base context.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.jalbero.DlpMobileplatform.R;

import java.util.Locale;

/**
 * Applies the language chosen in the app (PrefsStore.getLanguage: 1 zh_CN, 2 zh_TW, 3 en,
 * anything else follows the system) to a context.
 */
public class LocaleWrapper {

    public static Locale getLocale(Context context) {
        switch (PrefsStore.getLanguage(context)) {
            case 1:
                return Locale.SIMPLIFIED_CHINESE;
            case 2:
                return Locale.TRADITIONAL_CHINESE;
            case 3:
                return Locale.ENGLISH;
            default:
                // Codes other than 1 to 3, 0 among them, take the locale of the system resources,
                // so an earlier wrap() does not affect the result.
                return Resources.getSystem().getConfiguration().locale;
        }
    }

    /** Sets the locale on the context's resources and returns a context built with it. */
    public static Context wrap(Context context) {
        Locale locale = getLocale(context);
        // Locale.setDefault is process-wide, so formatting elsewhere also follows the chosen
        // language.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        // Updating the existing resources changes the passed context in place; the returned
        // context is a separate object.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }

    public static Context wrapContext(Context context) {
        return wrap(context);
    }

    /** Stores the language code (0 auto, 1 zh_CN, 2 zh_TW, 3 en). */
    public static void setLanguage(Context context, int language) {
        PrefsStore.putLanguage(context, language);
    }

    public static String getLanguageName(Context context) {
        switch (PrefsStore.getLanguage(context)) {
            case 1:
                // Language names are fixed in their own script; only the automatic choice comes
                // from a localized resource.
                return "简体中文";
            case 2:
                return "繁體中文";
            case 3:
                return "English";
            default:
                return context.getString(R.string.language_auto);
        }
    }
}
