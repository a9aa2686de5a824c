package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** Language chooser: the stored language code decides the locale screens are built with. */
@RunWith(RobolectricTestRunner.class)
public class LocaleWrapperTest {
    private final Locale saved = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(saved);
    }

    private static Locale localeOf(Context c) {
        return c.getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void storedLanguagePicksTheLocale() {
        Context app = RuntimeEnvironment.getApplication();
        LocaleWrapper.setLanguage(app, 2);
        assertEquals(Locale.TRADITIONAL_CHINESE, localeOf(LocaleWrapper.wrap(app)));
        LocaleWrapper.setLanguage(app, 3);
        assertEquals(Locale.ENGLISH, localeOf(LocaleWrapper.wrapContext(app)));
        assertEquals("English", LocaleWrapper.getLanguageName(app));
        LocaleWrapper.setLanguage(app, 0);
        assertEquals(Resources.getSystem().getConfiguration().getLocales().get(0),
                localeOf(LocaleWrapper.wrap(app)));
    }
}
