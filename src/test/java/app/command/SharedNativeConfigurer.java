/*
 * Adjusts Robolectric's Android instrumentation so that one class is left to the class loader
 * outside the sandboxes instead of being reloaded in each one; the constructor only passes the
 * shadow providers on.
 */
package app.command;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Test set-up (a Robolectric plugin named in META-INF/services): PrivacyZone is loaded once, outside the
 * sandboxes, because a JVM lets only one class loader load its native library "trmobile".
 */
public class SharedNativeConfigurer extends AndroidConfigurer {
    public SharedNativeConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        // The default Android rules are applied first, and the exclusion is only added on top of
        // them.
        super.configure(builder, interceptors);
        builder.doNotAcquireClass("com.jalbero.mobileplatform.PrivacyZone.PrivacyZone");
    }
}
