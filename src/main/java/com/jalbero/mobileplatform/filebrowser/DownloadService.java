/*
 * Downloads files through the system DownloadManager, stores each one through SecureFileHelper
 * encryption, and reopens finished files on request. onStart either handles an OPEN request for an
 * existing path or builds and enqueues a download, recording a DownloadInfo keyed by the download
 * id. DownloadCompleteReceiver later looks that id up and, on success, hands the info to a
 * DownloadRunnable on a new thread. The runnable turns the temporary file into the destination,
 * optionally opens it, and posts toasts and a notification back through handler. The
 * notification's PendingIntent restarts this service with OPT_TYPE OPEN.
 */
package com.jalbero.mobileplatform.filebrowser;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.PrivacyZone.PrivacyZone;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import app.command.AppSession;
import app.command.CommonUtils;
import app.command.FilePermissions;

import app.files.DownloadHelper;
import app.files.ErrorMessages;
import app.files.SecureFileHelper;

import android.net.WebAddress;

import app.util.AppUtils;

/**
 * Service used to download a file.
 */
public class DownloadService extends Service {

    /**
     * Incremented once per download request, and OPEN requests are not counted. Its value becomes
     * the PendingIntent request code and the notification id, so each download keeps its own
     * notification.
     */
    int requestCount = 0; // 记录DownloadService被请求次数

    DownloadManager downloadManager = null;

    DownloadCompleteReceiver receiver = null;

    boolean directlyOpen = false;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }



    /**
     * Per-download state carried from onStart to the completion receiver and then to
     * DownloadRunnable; requestIndex holds the requestCount value at the time of the request.
     */
    class DownloadInfo {
        public long downloadId; // 下载id
        public String url;
        public String destPath; // 最终加密的路径
        public String filePath; // 临时文件的路径
        public boolean openAfter;
        
        int requestIndex;
        
    }

    /**
     * Maps DownloadManager ids to their info. It is filled in onStart and emptied in the receiver,
     * and both run on the main thread. Completion broadcasts for ids that are not in this map are
     * ignored.
     */
    HashMap<Long, DownloadInfo> downloadInfos;

    private NotificationManager notificationManager = null;

    /**
     * Created in onCreate on the main thread, so Runnables posted from the worker threads run
     * toasts, startActivity and notify there.
     */
    Handler handler = null;

    DownloadHelper downloadChecker = null;

    /**
     * Percent-encodes '[', ']' and '|' in a URL path using the lowercase hex of the character
     * code, so "/f[1]|x" becomes "/f%5b1%5d%7cx". A path with none of them is returned unchanged
     * and no builder is made.
     */
    private String escapeBrackets(String s) {
        boolean needesc = false;
        for (char c : s.toCharArray()) {
            if ('['==c || ']'==c || '|'==c) {
                needesc = true;
                break;
            }
        }
        if (!needesc) {
            return s;
        }
        StringBuilder strb = new StringBuilder("");
        for (char c : s.toCharArray()) {
            if ('['==c || ']'==c || '|'==c) {
                strb.append('%');
                strb.append(Integer.toHexString(c));
            } else {
                strb.append(c);
            }
        }
        return strb.toString();
    }

    /**
     * The receiver, DownloadManager, checker and map are all set up here before any onStart call
     * can enqueue a download, and the receiver stays registered until onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) DownloadService.this
                .getSystemService(NOTIFICATION_SERVICE);
        handler = new Handler();
        receiver = new DownloadCompleteReceiver();
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadChecker = new DownloadHelper(downloadManager);
        downloadInfos = new HashMap<Long, DownloadService.DownloadInfo>();
        
        // 注册下载结束广播接收器
        registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 注销下载结束广播接收器
        if (receiver != null) {
            // Setting the field to null after unregistering makes the guard skip any later attempt
            // to unregister again.
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            final DownloadInfo info = downloadInfos.get(downloadId);

            if (null == info) {
                // 未记录的下载，直接退出
                return;
            }

            // Only STATUS_SUCCESSFUL starts the encryption step, on its own thread so the file
            // work stays off the main thread. Any other status shows a failure toast and removes
            // the download from DownloadManager.
            int status = downloadChecker.getDownloadStatus(downloadId);

            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                new Thread(new DownloadRunnable(info)).start();
            } else {
                Toast.makeText(
                        DownloadService.this,
                        DownloadService.this.getString(R.string.download_fail),
                        Toast.LENGTH_SHORT).show();
                downloadManager.remove(downloadId);
            }

            // 清理内存
            downloadInfos.remove(downloadId);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (null == intent)
            return;

        // OPEN requests come from the notification built in DownloadRunnable, and the key
        // OPENT_PATH must match the one that code puts into the intent.
        String optType = intent.getStringExtra("OPT_TYPE");

        if (optType != null && optType.equals("OPEN")) {
            final String openPath = intent.getStringExtra("OPENT_PATH");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on a worker thread. Results 2 and 3 show error messages -14 and -15, 1
                    // decrypts the file and launches a viewer, and any other value falls through
                    // to the cannot-open toast. Toasts are posted to handler because this thread
                    // has no looper.
                    int result = SecureFileHelper.getOpenResult((openPath));

                    if (2 == result) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        DownloadService.this,
                                        ErrorMessages.getErrorMessage(
                                                DownloadService.this, -14),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    } else if (3 == result) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        DownloadService.this,
                                        ErrorMessages.getErrorMessage(
                                                DownloadService.this, -15),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    } else if (1 == result) {
                        Intent openIntent = SecureFileHelper.openDecrypted(
                                DownloadService.this, openPath);

                        if (null != openIntent) {
                            try {
                                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                                // from a Service context. If starting it throws, showShareNote is
                                // shown instead.
                                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(openIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppUtils.showShareNote(DownloadService.this);
                            }
                        } else {
                            // A null intent from openDecrypted gets the same cannot-open toast as
                            // an unknown result.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(
                                            DownloadService.this,
                                            DownloadService.this
                                                    .getString(R.string.cannotOpenFile),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        return;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    DownloadService.this,
                                    DownloadService.this
                                            .getString(R.string.cannotOpenFile),
                                    Toast.LENGTH_SHORT).show();

                            return;
                        }
                    });
                }
            }).start();

            return;
        }
        // From here on the request is treated as a download.
        requestCount++;

        String url = intent.getStringExtra("URL");
        String destPath = intent.getStringExtra("DestPath");
        // DestPath arrives URL-encoded and is decoded as UTF-8; if decoding throws, an empty
        // destination is used.
        try {
            destPath = URLDecoder.decode(destPath, "UTF-8"); // 转换回来
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            destPath = "";
        }

        // 是否下载后用原程序直接打开
        Boolean openAfter = Boolean.valueOf(intent.getBooleanExtra("DirectlyOpen", false));
        directlyOpen = openAfter;

        // The decoded path is replaced with the one returned by
        // SecureFileHelper.nextAvailableEncodedPath. That final path goes into
        // DownloadInfo.destPath and the request title.
        destPath = SecureFileHelper.nextAvailableEncodedPath(destPath, "");

        // DownloadManager writes into AppSession.externalTmpDirPath, so the directory is created
        // if missing before the destination URI is built.
        File tmpDir = new File(AppSession.externalTmpDirPath);

        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }

        File tmpSrcFile = new File(destPath);

        WebAddress parsedUrl = null;
        // Parsing through WebAddress lets only the path be rewritten by escapeBrackets. A URL that
        // fails to parse is logged and the method returns before anything is enqueued, although
        // requestCount has already been raised.
        try {
            parsedUrl = new WebAddress(url);
            String safePath = escapeBrackets(parsedUrl.getPath());
            parsedUrl.setPath(safePath);
        } catch (Exception ex) {
            Log.e("test", "Exception while trying to parse url '" + url + "'", ex);
            return;
        }

        String escapedUrl = parsedUrl.toString();

        Uri uri = Uri.parse(escapedUrl);

        File destFile = new File(destPath);
        // The temporary file is named by the current time in milliseconds and holds the
        // unencrypted download until DownloadRunnable processes it.
        File tmpFile = new File(tmpDir.toString() + "/"
                + System.currentTimeMillis());

        // The request targets the escaped URI, while the cookie header below is looked up for the
        // original url string.
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationUri(Uri.fromFile(tmpFile));

        // 设置Http cookie头，用于下载
        request.addRequestHeader("cookie", CookieManager.getInstance()
                .getCookie(url));

        // DownloadManager shows the final destination file name, not the timestamp name of the
        // temp file.
        request.setTitle(destFile.getName());

        DownloadInfo info = new DownloadInfo();
        info.openAfter = openAfter;
        info.destPath = destPath;
        info.url = escapedUrl;
        info.filePath = tmpFile.toString();
        info.requestIndex = requestCount;

        // The info is stored only after enqueue returns the id. The receiver also runs on the main
        // thread, so it cannot handle the completion before put runs.
        long downloadId = downloadManager.enqueue(request);
        info.downloadId = downloadId;
        downloadInfos.put(downloadId, info);
    }

    /**
     * Runs on a worker thread after a successful download. It turns the temp file into the
     * destination, optionally opens it, then reports through toasts and a notification. The
     * notification is built in the constructor with channel id "jalbero_id" and is filled in
     * later, only on success.
     */
    class DownloadRunnable implements Runnable {
        File tempFile;
        DownloadInfo info;
        private Notification notification = null;
        String destPath;

        public DownloadRunnable(final DownloadInfo info) {
            this.info = info;
            this.tempFile = new File(info.filePath);
            this.destPath = info.destPath;

            notification = new NotificationCompat.Builder(DownloadService.this, "jalbero_id").build();
            // 设置通知的时间
            notification.when = System.currentTimeMillis();
            // 设置通知显示的图标
            notification.icon = R.drawable.ic_launcher;
            // 设置通知的提示信息
            notification.tickerText = DownloadService.this
                    .getString(R.string.action_download);
        }


        /**
         * Checks that the destination exists, then asks SecureFileHelper.getOpenResult. Results 2
         * and 3 show messages -14 and -15, 1 builds an open intent and starts it on the main
         * thread, and any other value shows message -12. A null open intent shows no message.
         */
        private void openDownloadedFile(String encodedFilePath) { // 打开下载的文件
            File encFile = new File(encodedFilePath);

            if (!encFile.exists()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PlatformApp.getAppContext(),
                                DownloadService.this.getString(R.string.nosuchFile),
                                Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }

            int result = SecureFileHelper.getOpenResult(encodedFilePath);
            if (2 == result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PlatformApp.getAppContext(),
                                ErrorMessages.getErrorMessage(
                                        DownloadService.this, -14),
                                Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            } else if (3 == result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PlatformApp.getAppContext(),
                                ErrorMessages.getErrorMessage(
                                        DownloadService.this, -15),
                                Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            } else if (1 == result) {
                final Intent openIntent = SecureFileHelper.createOpenIntent(
                        PlatformApp.getAppContext(), encodedFilePath);

                if (openIntent != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(openIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppUtils.showShareNote(DownloadService.this);
                            }
                        }
                    });
                }
                return;
            } else { // 打不开
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PlatformApp.getAppContext(),
                                ErrorMessages.getErrorMessage(
                                        DownloadService.this, -12),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void run() {
            // bRet records whether the destination was written. ret keeps the last status code so
            // the failure toast can describe it through ErrorMessages.
            boolean bRet = false;
            // 加密tempFile到目的地
            final File cacheFile = new File(AppSession.cacheDirPath);
            // dstFile is a cache copy named like the temp file, and it is read only in the
            // openAfter branch after encryptFile returns 0.
            final File dstFile = new File(cacheFile.toString() + "/" + tempFile.getName());
            // info.openAfter is passed to encryptFile. A zero result then leads either to the open
            // branch or on to the shared success path below.
            int ret = SecureFileHelper.encryptFile(tempFile.toString(), destPath, info.openAfter);

            if (ret == 0) {
                bRet = true;

                if (info.openAfter) {

                    // With open-after, the cache copy replaces the destination and both
                    // intermediate files are removed. Permissions are then set, 711 on the
                    // app_read directory that FileBrowserContentProvider serves and 444 on the
                    // file, before the viewer is launched; chmod failures are only logged. This
                    // branch returns early, so no toast or notification is shown.
                    CommonUtils.copyFile(dstFile, new File(destPath));
                    dstFile.delete();
                    tempFile.delete();
                    try {
                        FilePermissions.chmod(PlatformApp.getAppContext()
                                               .getCacheDir().getPath()
                                              + "/app_read/",
                                "711");
                        FilePermissions.chmod(destPath, "444");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    openDownloadedFile(destPath);

                    // 从downloadManager中移走
                    downloadManager.remove(info.downloadId);
                    return;
                }
            }

            // Codes -3 and -4 get a second route. With open-after, the plain temp file is copied
            // to the destination as it is. Otherwise PrivacyZone.jniEncryptFile is tried with
            // AppSession.fsHandle, and a 0 result counts as success.
            if (ret == -3 || ret == -4) {
                if (info.openAfter) {
                    CommonUtils.copyFile(tempFile, new File(destPath));
                    tempFile.delete();
                    try {
                        FilePermissions.chmod(PlatformApp.getAppContext()
                                               .getCacheDir().getPath()
                                              + "/app_read/",
                                "711");
                        FilePermissions.chmod(destPath, "444");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    openDownloadedFile(destPath);

                    // 从downloadManager中移走
                    downloadManager.remove(info.downloadId);
                    return;
                }

                ret = PrivacyZone.jniEncryptFile(AppSession.fsHandle, tempFile.toString(), destPath);
                if (ret == 0) {
                    bRet = true;

                }
            }

            // The temp file is deleted whatever the outcome on this path.
            tempFile.delete();

            if (bRet) {
                handler.post(new Runnable() {
                    public void run() {
                        // Posting again from inside the first post queues the toast behind the
                        // notify call posted further down, so the notification appears first.
                        handler.post(new Runnable() {
                            public void run() { // 这样是消息队列的最后一个调用
                                Toast.makeText(
                                        getApplicationContext(),
                                        DownloadService.this
                                                .getString(R.string.download_suc),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            } else {
                // Copied into a final local so the posted Runnable can read it.
                final int result = ret;
                handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(
                                getApplicationContext(),
                                DownloadService.this
                                        .getString(R.string.download_fail)
                                        + "，"
                                        + ErrorMessages.getErrorMessage(
                                        DownloadService.this, result),
                                Toast.LENGTH_SHORT).show();
                    }
                });

            }

            // The notification reopens the file through this service in OPEN mode. Using
            // requestIndex as the request code keeps each download's PendingIntent separate,
            // instead of matching an earlier one with the same code.
            if (bRet) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), DownloadService.class);
                intent.putExtra("OPT_TYPE", "OPEN");
                intent.putExtra("OPENT_PATH", destPath);
                PendingIntent contentIntent = PendingIntent
                        .getService(getApplicationContext(),
                                info.requestIndex, intent,
                                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE); // 使用FLAG_ONE_SHOT使PendingIntent只有第一次被调用时启动服务，后续调用不会再启动
                // FLAG_AUTO_CANCEL dismisses the notification when it is tapped; notify itself
                // runs through handler on the main thread.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.contentIntent = contentIntent;

                File destFile = new File(destPath);

                handler.post(new Runnable() {
                    public void run() {
                        notificationManager.notify(info.requestIndex,
                                notification);
                    }
                });
            }

            // 从downloadManager中移走
            downloadManager.remove(info.downloadId);
        }
    }
}
