/*
 * Clears all WebView web storage, then empties the app's cache directory recursively while leaving
 * the directory itself in place.
 */
package app.storage;

import android.content.Context;
import android.webkit.WebStorage;

import java.io.File;

/** Wipes what the logged-out user left in web storage and the app cache. */
public class StorageCleaner {
    public static void clearAll(Context context) {
        WebStorage.getInstance().deleteAllData();
        clearDir(context.getCacheDir());
    }

    private static void clearDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                clearDir(f);
            }
            // Children are removed first because a directory can only be deleted once it is empty;
            // failed deletes are ignored and the loop goes on.
            f.delete();
        }
    }
}
