package app.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Builds VIEW intents that hand a decrypted file to an installed office app through the FileProvider.
 */
public class OfficeOpener {

    public Intent openWord(Context context, String path) {
        return open(context, path, "application/msword");
    }

    public Intent openExcel(Context context, String path) {
        return open(context, path, "application/vnd.ms-excel");
    }

    public Intent openPowerPoint(Context context, String path) {
        return open(context, path, "application/vnd.ms-powerpoint");
    }

    public Intent openOther(Context context, String path) {
        return open(context, path, "*/*");
    }

    private Intent open(Context context, String path, String mime) {
        // The authority is the package name plus ".fileprovider", and it must match the provider
        // declared for this app. A path outside the provider's configured roots makes
        // getUriForFile throw IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime);
        // NEW_TASK allows starting the intent from a non-activity context, and the read grant lets
        // the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
