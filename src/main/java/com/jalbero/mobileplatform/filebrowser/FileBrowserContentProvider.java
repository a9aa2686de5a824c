/*
 * Lets other apps read files under the cache app_read directory by content URI, only through
 * openFile; the other ContentProvider operations just log and return empty results.
 */
package com.jalbero.mobileplatform.filebrowser;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.jalbero.mobileplatform.PlatformApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileBrowserContentProvider extends ContentProvider {

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode)
			throws FileNotFoundException {
		Log.e("test", "openAssetFile");
		// The default ContentProvider.openAssetFile goes through openFile, so the same directory
		// check applies.
		return super.openAssetFile(uri, mode);
	}

	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
        // The URI path is joined under cacheDir/app_read, and its canonical form must start with
        // that directory plus a separator. A path such as "/../other" that resolves outside the
        // directory throws FileNotFoundException, and so does a failed canonicalisation.
        File cacheDir = new File(PlatformApp.getAppContext().getCacheDir().getPath() + "/app_read/");
        File path = new File(cacheDir, uri.getPath());
        Log.i("testContet", "opeFile:" + path);
        // 只允许访问app_read目录内的文件
        boolean insideCacheDir;
        try {
            insideCacheDir = path.getCanonicalPath()
                    .startsWith(cacheDir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            insideCacheDir = false;
        }
        if (!insideCacheDir) {
            throw new FileNotFoundException(path.toString());
        }
        // Only a mode containing "r" becomes MODE_READ_ONLY; any other mode leaves imode at 0.
        int imode = 0;
        if (mode.contains("r")) {
            imode |= ParcelFileDescriptor.MODE_READ_ONLY;
        }
		return ParcelFileDescriptor.open(path, imode);
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Log.e("test", "delete");
		return 0;
	}

	public String getType(Uri uri) {
		Log.e("test", "gettype");
		return null;
	}

	public Uri insert(Uri uri, ContentValues values) {
		Log.e("test", "insert");
		return null;
	}

	public boolean onCreate() {
		Log.e("test", "create");
		return false;
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Log.e("test", "query");
		return null;
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		Log.e("test", "update");
		return 0;
	}
}
