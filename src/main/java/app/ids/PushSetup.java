/*
 * Builds the option bundle passed along when a document is opened in an external office app; every
 * key and value is a fixed string or flag.
 */
package app.ids;

import android.content.Context;
import android.os.Bundle;

/**
 * Options for handing a zone file to the WPS Office app: read-only, no traces or copies kept, and a
 * broadcast back to this app when the document is closed.
 */
public class PushSetup {

    public static void initPush(Context context) {
    }

    public static Bundle buildBundle(Context context, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("OpenMode", "ReadOnly");
        // Carries this app's package name beside the close-broadcast flag.
        bundle.putString("ThirdPackage", context.getPackageName());
        bundle.putBoolean("SendCloseBroad", true);
        bundle.putBoolean("ClearTrace", true);
        bundle.putBoolean("ClearBuffer", true);
        bundle.putBoolean("ClearFile", true);
        bundle.putBoolean("IsShowView", false);
        return bundle;
    }
}
