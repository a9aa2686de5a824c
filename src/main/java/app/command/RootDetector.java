/*
 * Reports whether the device looks rooted. It looks for an su binary at fixed locations and, for
 * each one present, runs ls -l to see whether the file carries the setuid bit. The first setuid
 * hit ends the scan. Missing files, empty output and I/O errors all count as not rooted.
 */
package app.command;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class RootDetector {
    public static boolean isRooted() {
        String paths[] = {"/system/bin/su","/system/xbin/su","/sbin/su","/data/local/xbin/su",
            "/data/local/bin/su","/system/sd/xbin/su","/system/bin/failsafe/su","/data/local/su"};
        boolean result = false;
        for (String path : paths) {
            if (new File(path).exists()) {
                result = isSetuidBinary(path);
                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    // Checks the "ls -l" permission string for the setuid flag
    private static boolean isSetuidBinary(String path) {
        String permission = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + path);
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            permission = in.readLine();
            Log.i("acmesoft", String.valueOf(permission));
            if (permission != null && permission.length() >= 4) {
                // In a listing such as "-rwsr-xr-x", index 3 is the owner execute slot, which
                // shows 's' when setuid and execute are both set.
                char setuidChar = permission.charAt(3);
                return setuidChar == 's';
            }
            return false;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }
}
