/*
 * Static helpers that keep no state between calls, each wrapping a library call or walking bytes
 * by hand. Failures are reported differently by method: the file helpers return a boolean, md5Hex
 * returns null, and decryptAes lets the exception reach its caller.
 */
package app.command;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;

import app.presenter.WorkflowApi;
import app.util.TypeUtils;

/** Small shared helpers: hashing, AES, file copy/delete, alerts, byte fields. */
public class CommonUtils {

    /** Lower-case hex of the MD5 of the bytes. */
    public static String md5Hex(byte[] data) {
        // Each digest byte becomes exactly two hex digits, so a result is always 32 characters
        // long; any exception, such as a missing algorithm, gives null instead.
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Masking with 0xFF stops negative bytes from sign-extending, so byte -1 prints as
                // ff rather than ffffffff.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Base64 AES/ECB text decrypted with the key; see WorkflowApi.decryptAes. */
    public static String decryptAes(String data, String key) throws Exception {
        return WorkflowApi.decryptAes(data, key);
    }

    /** Deletes a file or a whole directory tree; true when nothing is left at the path. */
    public static boolean deletePath(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        // listFiles gives null for a plain file or a missing path, which ends the recursion there.
        // Children go first because a directory that still has entries cannot be deleted.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deletePath(c.getPath());
            }
        }
        // The result of delete is ignored and existence is checked instead, so a path that was
        // already missing also gives true.
        f.delete();
        return !f.exists();
    }

    /**
     * Behaves exactly like deletePath, including recursion into directories.
     */
    public static boolean deleteFile(String path) {
        return deletePath(path);
    }

    /** Copies src over dst; false when it fails. */
    public static boolean copyFile(File src, File dst) {
        try {
            // REPLACE_EXISTING lets an existing dst be overwritten; without it Files.copy would
            // throw and the method would return false.
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int dpToPx(Context context, int dp) {
        return TypeUtils.dpToPx(context, dp);
    }

    /** Alert dialog with the message and an OK button. */
    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context).setTitle(R.string.note).setMessage(message)
                .setPositiveButton(R.string.sure, null).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** Unsigned big-endian 32-bit value at offset. */
    public static long readUnsignedInt(byte[] data, int offset) {
        // Reads the most significant byte first, so bytes 01 02 03 04 give 0x01020304 = 16909060.
        // A long keeps values of 0x80000000 and above positive. The array needs offset+4 <=
        // data.length, or an ArrayIndexOutOfBoundsException is thrown.
        long v = 0;
        for (int i = 0; i < 4; i++) {
            v = (v << 8) | (data[offset + i] & 0xFF);
        }
        return v;
    }

    /** Dotted form of an IPv4 address held in 4 bytes, first byte first. */
    public static String formatIpAddress(byte[] ip) {
        // Masking each byte makes values of 128 and above print as 128..255 rather than negative,
        // so bytes C0 A8 00 01 give 192.168.0.1.
        return (ip[0] & 0xFF) + "." + (ip[1] & 0xFF) + "." + (ip[2] & 0xFF) + "." + (ip[3] & 0xFF);
    }
}
