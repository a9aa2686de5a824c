/*
 * Runs the chmod command with mode and path as separate arguments, so no shell parses them, and
 * blocks until the command exits.
 */
package app.command;

import java.io.IOException;

/** Sets a path's mode bits with the system chmod. */
public class FilePermissions {
    public static void setPermissions(String path, String mode) throws IOException, InterruptedException {
        Runtime.getRuntime().exec(new String[]{"chmod", mode, path}).waitFor();
    }

    public static void chmod(String path, String mode) throws IOException, InterruptedException {
        setPermissions(path, mode);
    }
}
