/*
 * Receives a file that another app sends through ACTION_VIEW or ACTION_SEND, turns its URI into a
 * local path, and hands that path to Launcher through AppSession. For file: URIs the prefix is
 * stripped and the rest decoded. Media and email-attachment content URIs are resolved through the
 * DATA column. Other content URIs are copied into AppSession.externalCachePath under their display
 * name. When the activity starts any other way, onResume takes a pendingFilePath left in
 * AppSession and opens FileBrowser in import mode. Most failures show a toast and finish the
 * activity.
 */
package com.jalbero.mobileplatform;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.filebrowser.FileBrowser;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.command.AppSession;

import app.util.DebugLog;
import app.util.LocaleWrapper;

//导入
public class ImportFileActivity extends Activity {

    /**
     * Holds the incoming URI string first, then the resolved local path. On a non-external launch,
     * onResume fills it from AppSession.pendingFilePath.
     */
    private String filePath = "";
    /**
     * Set only for ACTION_VIEW or ACTION_SEND launches, so onResume never reopens the browser for
     * them.
     */
    private boolean isExternalIntent = false;

    /**
     * Clears isGroupLoaded and both pending fields before starting FileBrowser with OPT_TYPE
     * IMPORT, the path and its file name. It then finishes so this activity does not stay on the
     * back stack.
     */
    private void openFileBrowser() {
        AppSession.isGroupLoaded = false;
        AppSession.pendingFileAction = null;
        AppSession.pendingFilePath = null;
        Log.i("import", filePath);
        Intent it = new Intent();
        it.setClass(this, FileBrowser.class);
        it.putExtra("OPT_TYPE", "IMPORT");
        it.putExtra("ImportFliePath", filePath);
        it.putExtra("ImportFileName", getFileName(filePath));
        startActivity(it);
        finish();
    }

    /**
     * Keeps only the text after the last '/'. For example, "docs/a.pdf" becomes "a.pdf" and a name
     * without a slash is returned whole. It throws IllegalArgumentException for an empty result,
     * "." or "..", and the caller's catch turns that into the nosuchFile toast. A null name
     * returns null.
     */
    private static String fileNameOf(String name) {
        if (name == null) {
            return null;
        }
        String base = name.substring(name.lastIndexOf('/') + 1);
        if (base.isEmpty() || ".".equals(base) || "..".equals(base)) {
            throw new IllegalArgumentException(name);
        }
        return base;
    }

    /**
     * For example, "/sdcard/x/report.doc" gives "report.doc". end is a length and is never -1, so
     * only a missing '/' makes this return null.
     */
    public String getFileName(String pathandname) {
        int start = pathandname.lastIndexOf("/");
        int end = pathandname.length();
        if (start != -1 && end != -1) {
            return pathandname.substring(start + 1, end);
        } else {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_importfile);
        // Imports are refused until sessionReady is set. The user is asked to log in again
        // instead.
        if (!PlatformApp.sessionReady) {
            ToastUtils.showErrorToast(this, getString(R.string.logBackin));
            this.finish();
            return;
        }
        Intent it = getIntent();
        String action = it.getAction();
        Bundle bundle = it.getExtras();
        // Only these two actions are handled. Any other launch leaves just the layout, and
        // onResume decides what happens next.
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)) {
            isExternalIntent = true;
            Uri uri = it.getData();
            filePath = it.getDataString();
            String uri_pathFile;
            // For ACTION_SEND the file arrives as EXTRA_STREAM, which replaces both the data
            // string and the uri used by the content queries below.
            if (Intent.ACTION_SEND.equals(action) && bundle.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    uri_pathFile = ((Uri) bundle.getParcelable(Intent.EXTRA_STREAM)).toString();
                    filePath = uri_pathFile;
                    uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
                    Log.i("---ImportFileActivity", "uri_pathFile:" + filePath);
                } catch (Exception e) {
                    Log.e("---ImportFileActivity", e.toString());
                }
            }
            if (filePath == null) {
                Toast.makeText(getBaseContext(), getString(R.string.nosuchFile), Toast.LENGTH_SHORT).show();
                this.finish();
                return;
            }
            if (filePath.indexOf("file:/") >= 0) {
                filePath = filePath.substring(7, filePath.length());
                filePath = Uri.decode(filePath);
            } else if (filePath.indexOf("content:/") >= 0) {
                // Media URIs map to an on-disk path through the DATA column. A null cursor, a
                // missing column or an empty result throws inside the try, and the catch shows
                // nosuchFile and finishes.
                if (filePath.indexOf("content://media/") >= 0) {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = null;
                    try {
                        cursor = getContentResolver().query(uri, proj, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        filePath = cursor.getString(column_index);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getBaseContext(), getString(R.string.nosuchFile), Toast.LENGTH_SHORT).show();
                        this.finish();
                        return;
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                } else if (filePath.indexOf("content://com.android.email.attachmentprovider/") >= 0) {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = null;
                    try {
                        cursor = getContentResolver().query(uri, proj, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        filePath = cursor.getString(column_index);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getBaseContext(), getString(R.string.nosuchFile), Toast.LENGTH_SHORT).show();
                        this.finish();
                        return;
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                } else {
                    // Any other content URI gives no readable path, so its bytes are copied into
                    // the cache directory instead.
                    DebugLog.logDebugTag("---ImportFileActivity", "pathFile:" + filePath);
                    ParcelFileDescriptor file;
                    try {
                        // uri is null when the intent had neither data nor a stream. The activity
                        // finishes here, and the file == null check below returns.
                        if (uri == null) {
                            ToastUtils.showErrorToast(getBaseContext(), getString(R.string.filePathError));
                            ImportFileActivity.this.finish();
                            file = null;
                        } else {
                            file = getContentResolver().openFileDescriptor(uri, "r");
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getBaseContext(), getString(R.string.nosuchFile), Toast.LENGTH_SHORT).show();
                        ImportFileActivity.this.finish();
                        return;
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        ToastUtils.showErrorToast(getBaseContext(), getString(R.string.securityEx));
                        return;
                    }
                    if (file == null) {
                        return;
                    }
                    String nameFile = null;
                    Cursor cursor = null;
                    try {
                        final ContentResolver cr = this.getContentResolver();
                        cursor = cr.query(uri, null, null, null, null);
                        // Reads DISPLAY_NAME from the provider. fileNameOf strips any directory
                        // part, so the copy lands directly inside externalCachePath.
                        final int displayNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                        cursor.moveToFirst();
                        nameFile = fileNameOf(cursor.getString(displayNameIndex));
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            file.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        Toast.makeText(getBaseContext(), getString(R.string.nosuchFile), Toast.LENGTH_SHORT).show();
                        ImportFileActivity.this.finish();
                        return;
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                    // For example, a display name "report.pdf" gives externalCachePath +
                    // "/report.pdf". FileOutputStream truncates any existing file with that name.
                    filePath = AppSession.externalCachePath + "/" + nameFile;
                    FileInputStream in = new FileInputStream(file.getFileDescriptor());
                    FileOutputStream fos;
                    try {
                        fos = new FileOutputStream(filePath);
                    } catch (FileNotFoundException e2) {
                        e2.printStackTrace();
                        try {
                            in.close();
                            file.close();
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                        Toast.makeText(getBaseContext(), getString(R.string.nosuchFile), Toast.LENGTH_SHORT).show();
                        this.finish();
                        return;
                    }
                    // Copies 1024 bytes per read until read returns -1. Writing only count bytes
                    // keeps the last partial chunk from carrying stale buffer data.
                    byte[] buf = new byte[1024];
                    int count;
                    try {
                        while ((count = in.read(buf)) != -1) {
                            fos.write(buf, 0, count);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getBaseContext(), getString(R.string.nosuchFile), Toast.LENGTH_SHORT).show();
                        this.finish();
                        return;
                    } finally {
                        try {
                            fos.close();
                            in.close();
                            file.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Toast.makeText(getBaseContext(), getString(R.string.nosuchFile), Toast.LENGTH_SHORT).show();
                this.finish();
                return;
            }
            // The DATA column can yield null or an empty path, so it is checked here before the
            // path is handed to Launcher.
            if (filePath == null || "".equals(filePath)) {
                Toast.makeText(getBaseContext(), getString(R.string.nosuchFile), Toast.LENGTH_SHORT).show();
                this.finish();
                return;
            }
            Intent new_it = new Intent(this, Launcher.class);
            // Hands the resolved local path to Launcher through AppSession. onResume reads
            // pendingFilePath to reopen the browser.
            AppSession.pendingFileAction = "IMPORT";
            AppSession.pendingFilePath = filePath;
            // Launcher is started with action ACTION_OUT_OPT and extra OUT_OPT=OPERATION, while
            // the path itself travels through AppSession.
            new_it.setAction("ACTION_OUT_OPT");
            new_it.putExtra("OUT_OPT", "OPERATION");
            startActivity(new_it);
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only runs for a launch that did not come from ACTION_VIEW or ACTION_SEND, and only while
        // a non-empty pendingFilePath is waiting.
        if (!isExternalIntent
                && !AppSession.isGroupLoaded) {
            if (AppSession.pendingFilePath != null
                    && !AppSession.pendingFilePath.isEmpty()) {
                // The path must be copied before openFileBrowser clears pendingFilePath. Clearing it
                // stops the next resume from opening the browser again.
                filePath = AppSession.pendingFilePath;
                openFileBrowser();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleWrapper before it is attached, so resource lookups
        // here, including the toast strings, go through the wrapped context.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }
}
