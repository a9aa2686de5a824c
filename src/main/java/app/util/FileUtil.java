/*
 * Offers two path deletion entry points that both delegate to CommonUtils.deletePath, so they
 * behave identically.
 */
package app.util;

import app.command.CommonUtils;

/** File deletion helpers; see CommonUtils.deletePath. */
public class FileUtil {
    public static boolean deleteRecursively(String path) {
        return CommonUtils.deletePath(path);
    }

    public static boolean deleteFile(String path) {
        return CommonUtils.deletePath(path);
    }
}
