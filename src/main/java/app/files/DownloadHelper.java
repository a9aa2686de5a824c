/*
 * Reads the status of one system download-manager entry, looked up by its id, by querying a single
 * integer column of the first matching row.
 */
package app.files;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Method;

public class DownloadHelper {

  public static final Uri downloadsUri =
    Uri.parse("content://downloads/my_downloads");

  private DownloadManager downloadManager;

  private static Method statusMethod = null;
  private static Method columnMethod = null;
  private static boolean initialized = false;
  private static boolean unavailable = false;

  public DownloadHelper(DownloadManager downloadManager) {
    this.downloadManager = downloadManager;
  }

  private int queryColumn(long handle, String columnName) {

    Cursor cursor = null;
    // Stays -1 when the query yields no cursor or no row, so callers get -1 for an unknown handle.
    int result = -1;

    try {

      DownloadManager.Query handleQuery = new DownloadManager.Query().setFilterById(handle);
      cursor = downloadManager.query(handleQuery);

      if (cursor != null && cursor.moveToFirst()) {
        result = cursor.getInt(cursor.getColumnIndex(columnName));
      }

    } finally {
      // Runs even when getInt throws, so the cursor is closed on every path.
      if (cursor != null) {
        cursor.close();
      }
    }

    return result;

  }

  public int getDownloadStatus(long handle) {
    return queryColumn(handle, DownloadManager.COLUMN_STATUS);
  }

}
