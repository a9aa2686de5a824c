/*
 * Acts as the process-wide Application object for an approval and protected-file client. onCreate
 * sets up push registration, the lock-screen manager, the notification channel, a background
 * download worker and the shared OkHttp client, while static fields hold session, configuration
 * and list state that other classes read and write directly. openLdFile copies a local file into a
 * private cache folder, checks root state, owner, group and secrecy level through lddf and
 * AppSession, decrypts when allowed, unpacks archives and leaves an opening Intent in lastIntent.
 * Downloads go from enqueueDownload into pendingQueue, are drained by DownloadThread, fetched by
 * ftpLoader, and reported back through uiHandler posts that update downloadList items and send
 * action_AFD_Update or action_AFD_Finish broadcasts. showApprovalNotification and
 * cancelNotification share notificationIds, so a key already in the map is not notified again
 * until it is cancelled.
 */
package com.jalbero.mobileplatform;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.lddf;
import com.jalbero.mobileplatform.aloneApproval.LogoutDlg;
import com.jalbero.mobileplatform.aloneApproval.LogoutsDlg;
import com.jalbero.mobileplatform.approval.ApprovalMainActivity;
import com.jalbero.mobileplatform.approval.DecryptionApprovalActivity;
import com.jalbero.mobileplatform.approval.DenseApprovalActivity;
import com.jalbero.mobileplatform.approval.OfflineApprovalActivity;
import com.jalbero.mobileplatform.approval.OutApprovalActivity;
import com.jalbero.mobileplatform.approval.PrintOutApprovalActivity;
import com.jalbero.mobileplatform.viewer.ToastUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import lockscreen.LockScreenManager;

import app.model.DecodeBean;
import app.outsend.MachineCodeBean;
import app.outsend.OutSendFileBean;
import app.outsend.OutSendRecordBean;
import app.outsend.SoftwareBean;

import app.command.AppSession;
import app.command.CloudServerClient;
import app.command.CommonUtils;
import app.command.FilePermissions;
import app.command.RootDetector;

import org.json.JSONArray;

import app.util.DebugLog;
import app.util.FileDownloader;
import app.util.LocaleWrapper;
import app.util.PrefsStore;

import app.files.SecureFileHelper;
import app.files.ZipUtils;

import http.HttpClient;

import push.HuaweiPushHelper;
import push.PushSetup;

import app.approval.file.ApplyFileDetail;
import app.approval.file.ApprovalCount;
import app.approval.file.ApprovalInfoDetail;
import app.approval.file.ApprovalRecord;
import app.approval.file.CompactRecord;
import app.approval.file.DownloadFileResp;
import app.approval.file.ExtraInfo;
import app.approval.file.FileHeader;
import app.approval.file.FileRecordList;
import app.approval.file.FullRecord;
import app.approval.file.IdentityRecord;
import app.approval.file.IdentityRecordLite;
import app.approval.file.LoginReply;
import app.approval.file.RecordHeader;
import app.approval.file.StandardRecord;
import app.approval.file.UploadInfo;

@SuppressWarnings("deprecation")
public class PlatformApp extends MultiDexApplication {
    /**
     * Set from getApplicationContext in onCreate; every static helper that calls getAppContext,
     * such as isPackageInstalled or the logout dialogs, needs onCreate to have run first.
     */
    private static Context appContext;
    /**
     * Singleton from LockScreenManager, initialised and started in onCreate with a timeout read
     * from the "config" preferences.
     */
    private static LockScreenManager lockManager;
    /**
     * Assigned to this in onCreate, so getInstance returns the running Application once the
     * process has started.
     */
    private static PlatformApp instance;
    /**
     * Created in onCreate and filled only through addActivity; finishAllActivities walks it.
     */
    private static List<Activity> activities;
    /**
     * Obtained in onCreate before createNotificationChannel runs, because channel creation and
     * every notify or cancel call go through it.
     */
    public static NotificationManager notificationManager;
    public static OutSendFileBean mainConfig;
    public static OutSendRecordBean currentOutSendRecord;
    public static SoftwareBean deviceConfig;
    public static MachineCodeBean currentMachineCode;
    public static DecodeBean cryptoConfig;
    public static String serverAddress;
    public static String localDirectory;
    public static int languageCode;
    public static boolean outSendDeptPower;
    /**
     * The no-argument Handler binds to the looper of the thread that first initialises this class;
     * DownloadThread posts to it so list edits, toasts and broadcasts run there instead of on the
     * worker thread.
     */
    public static Handler uiHandler = new Handler(); // 下载UI刷新Handler
    public static Handler workHandler = new Handler();
    /**
     * Filled by enqueueDownload and drained one element per second by DownloadThread; an element
     * is only processed when an item with the same apply GUID is present in downloadList.
     */
    public static Queue<ApplyFileDetail> pendingQueue = new LinkedList<>();
    /**
     * Items here carry the visible download state; DownloadThread finds them by apply GUID, sets
     * state 1, 2, 3 or an error code, and removes an item once its download completes.
     */
    public static ArrayList<ApplyFileDetail> downloadList = new ArrayList<>(); // 下载列表信息
    /**
     * DownloadThread appends each queued task here after a result of 8, with its local path
     * already set.
     */
    public static ArrayList<ApplyFileDetail> finishedList = new ArrayList<>(); // 完成列表信息

    //用于获取通知id
    public static int notificationId = 0;
    /**
     * Maps a key (a user name in showApprovalNotification, a task id in cancelNotification) to the
     * id passed to notify, while notificationId supplies the next id and is incremented after each
     * post.
     */
    public static HashMap<String, Integer> notificationIds = new HashMap<String, Integer>();

    public static String userName = "";
    public static String userNickName = "";
    public static boolean workflowMode = true;
    public static boolean auditor = true;
    public static boolean offlineLogin = false;
    public static boolean sessionReady = true;
    public static boolean languageChanged = false;
    public static boolean refusePermission = false;
    public static String heartbeatCheckPolicy = "";
    public static String authToken = "";
    public static String tmpFilePath = "";
    public static boolean templateOpened = false;
    /**
     * Matched by apply GUID in workflow mode to find the FTP host, port, user and remote folder
     * for a queued file; an entry is removed after its download finishes.
     */
    public static ArrayList<DownloadFileResp> downloadTasks = new ArrayList<>();
    public static Locale appLocale = Locale.CHINA;
    public static boolean useWaterMark = false;
    public static boolean offlineMode = false;
    public static boolean outSendResourcePower = false;
    public static String groupName = "";
    public static String companyName = "";
    public static String companyNumber = "";
    public static String deviceOwner = "";
    public static int loginCount = 0;
    public static String identify = "";
    public static int nameDisplayMode = 1;
    public static JSONArray pendingArray = new JSONArray();
    public static JSONArray finishedArray = new JSONArray();
    public static JSONArray failedArray = new JSONArray();
    public static boolean tlsEnabled = false;
    public static boolean jsonPolicy = false;
    public static int displayWidth = 0;
    public static int displayHeight = 0;
    public static String sessionKey = "";
    public static String sessionSecret = "";
    public static int maxRetries = 0;
    public static int maxDownloads = 0;
    public static String ftpHost = "";
    public static String ftpUser = "";
    public static int ftpPort = 0;
    // 用于FTP
    public static String activeHost = "";       // 当前活跃服务器Ip
    public static int activePort = 0;           // 当前活跃服务器端口
    public static int downloadStatus = 0;

    private String versionName;
    private ApprovalCount approvalCounts;
    private ApprovalInfoDetail currentApproval;
    private FileRecordList approvalFlow;
    private CompactRecord selectedLog;
    private ApprovalRecord decryptionLogDetail;
    private StandardRecord printOutLogDetail;
    private IdentityRecordLite offlineLogDetail;
    private FullRecord outSendLogDetail;
    private IdentityRecord denseLogDetail;
    private DownloadFileResp currentTask;
    /**
     * Started in onCreate and stopped only in onTerminate through requestStop.
     */
    private DownloadThread downloadThread;
    private UploadInfo selectedSafeSoftware;
    private NotificationCompat.Builder notificationBuilder;
    public int failedCount;
    public int withdrawnCount;
    public int timedOutCount;
    public int approvedCount;
    public int otherErrorCount;
    /**
     * Written by openLdFile: cleared at the start of each call and set only when SecureFileHelper
     * builds an Intent for the cached copy.
     */
    public Intent lastIntent;
    private boolean authorized = false;
    //核心显示项目
    private List<ApprovalInfoDetail> itemList = new ArrayList<>();
    //审批日志列表
    private List<CompactRecord> logList = new ArrayList<>();
    private List<RecordHeader> pendingList = new ArrayList<>();
    private List<FileHeader> taskList = new ArrayList<>();
    private List<UploadInfo> safeSoftwareList = new ArrayList<>();
    /**
     * Shared by every download started from DownloadThread; results arrive through its
     * DownloadCallback.
     */
    protected FileDownloader ftpLoader = new FileDownloader();
    protected FileDownloader ftpUploader = new FileDownloader();

    /**
     * Broadcast after any change of a download item's state; action_AFD_Finish is sent only after
     * a completed item has been removed from downloadList.
     */
    public static final String action_AFD_Update = "jalbero.mobileplatform.approval.download.update";
    public static final String action_AFD_Finish = "jalbero.mobileplatform.approval.download.finish";

    /*** 异常处理方法 ****************************************************************************/
    private String getErrorMessage( int code ) {
        String rslt;
        switch ( code ) {
            case 1024: {
                rslt = getString( R.string.file_access_fail );
                break;
            }
            case 1028: {
                rslt = getString( R.string.connect_server_fail );
                break;
            }
            case 1029: {
                rslt = getString( R.string.server_db_fail );
                break;
            }
            case 1030: {
                rslt = getString( R.string.net_info_invalid );
                break;
            }
            case 1035: {
                rslt = getString( R.string.net_info_invalid_not_excet );
                break;
            }
            case 1038: {
                rslt = getString( R.string.file_write_fail );
                break;
            }
            case 1039: {
                rslt = getString( R.string.not_file_download );
                break;
            }
            case 1040: {
                rslt = getString( R.string.local_file_open_fail );
                break;
            }
            case 1041: {
                rslt = getString( R.string.server_file_incomplete );
                break;
            }
            default: {
                rslt = getString( R.string.other_except ) + ":" + code;
                break;
            }
        }
        return rslt;
    }

    /**
     * Matches both this process id and the package name, because a secondary process of the same
     * app has a different process name and should not register push services again.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for null or empty names without asking PackageManager; otherwise a
     * NameNotFoundException from getApplicationInfo is the only path to false.
     */
    public static boolean isPackageInstalled( String packagename ) {
        if ( packagename == null || "".equals( packagename ) ) {
            return false;
        }
        try {
            appContext.getPackageManager().getApplicationInfo( packagename, PackageManager.GET_UNINSTALLED_PACKAGES );
            return true;
        } catch ( PackageManager.NameNotFoundException e ) {
            return false;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context rather than from an Activity.
     */
    public static void startLogoutsDlg( String msg ) {
        Intent intent = new Intent( getAppContext(), LogoutsDlg.class );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.putExtra( "msg", msg );
        getAppContext().startActivity( intent );
    }

    /**
     * Finishes every activity ever passed to addActivity; nothing in this class removes entries
     * from the list.
     */
    public static void finishAllActivities() {
        for ( Activity activity : activities ) {
            activity.finish();
        }
    }

    /**
     * Opens LogoutDlg as a new task from the application context; only msg is placed in the Intent
     * extras.
     */
    public static void startLogoutDlg( String msg, boolean isMustClose ) {
        Intent intent = new Intent( getAppContext(), LogoutDlg.class );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.putExtra( "msg", msg );
        getAppContext().startActivity( intent );
    }

    /**
     * The channel id here must equal the one given to the NotificationCompat.Builder in onCreate,
     * otherwise notifications on Android 8.0 and later have no channel to post to. Android keeps
     * an existing channel's settings when the same id is created again, so later changes to these
     * values do not reach devices that already created it.
     */
    @TargetApi(26)
    private void createNotificationChannel() {
        // Android 8.0 以上需要设置通知渠道
        String channelId = "jalbero_id";
        String channelName = "channel_name";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;//设置通知重要程度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            //是否绕过请勿打扰模式
            channel.canBypassDnd();
            //闪光
            channel.enableLights(true);
            //锁屏显示通知
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            //设置指示灯颜色
            channel.setLightColor(Color.RED);
            //是否允许在长按桌面图标时显示此渠道的通知
            channel.canShowBadge();
            //设置是否应在收到通知时振动
            channel.enableVibration(true);
            //获取系统通知响铃声音配置
            channel.getAudioAttributes();
            //获取通知渠道组
            channel.getGroup();
            //设置可以绕过，请勿打扰模式
            channel.setBypassDnd(true);
            //设置震动模式
            channel.setVibrationPattern(new long[]{100, 100, 200});
            //是否会闪光
            channel.shouldShowLights();
            //创建通知渠道
            if (notificationManager != null) {
                // Skipped when the manager is null, in which case the channel does not exist and
                // posts on API 26 and later are not shown.
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Safe to call before onCreate because of the null check; it does nothing until the manager
     * exists.
     */
    public static void stopLockScreen() {
        if ( lockManager != null ) {
            lockManager.stop();
        }
    }

    /**
     * Returns the object stored by onCreate; only when called before onCreate does it construct a
     * separate instance.
     */
    public static PlatformApp getInstance() {
        if ( instance == null ) {
            instance = new PlatformApp();
        }
        return instance;
    }

    /**
     * Posts at most one notification per user name: a name already in notificationIds returns
     * false until cancelNotification removes it. The reply flag picks the activity opened on tap,
     * for example flag 4 opens OutApprovalActivity and any unlisted flag opens
     * ApprovalMainActivity. On success the first call uses id 0, stores name to 0, and moves
     * notificationId to 1.
     */
    public boolean showApprovalNotification( LoginReply reply ) {
        if ( notificationIds.get( reply.getUserName() ) != null ) {
            return false;
        }

        Intent resultIntent = new Intent();
        byte t = reply.getFlag();
        switch ( t ) {
            case 6:
                resultIntent.setClass( getAppContext(), DenseApprovalActivity.class );
                break;
            case 4:
                resultIntent.setClass( getAppContext(), OutApprovalActivity.class );
                break;
            case 3:
                resultIntent.setClass( getAppContext(), OfflineApprovalActivity.class );
                break;
            case 1:
                resultIntent.setClass( getAppContext(), DecryptionApprovalActivity.class );
                break;
            case 2:
                resultIntent.setClass( getAppContext(), PrintOutApprovalActivity.class );
                break;
            default:
                resultIntent.setClass( getAppContext(), ApprovalMainActivity.class );
                break;
        }
        // The builder is shared across calls, so settings from earlier notifications carry over
        // unless set again here; the token text is used both as content text and ticker.
        notificationBuilder.setSmallIcon( R.drawable.ic_launcher )
                .setContentTitle( getString( R.string.app_name ) )
                .setContentText( reply.getToken() )
                .setTicker( reply.getToken() )
                .setAutoCancel( true )
                .setWhen( System.currentTimeMillis() )
                .setContentIntent( PendingIntent.getActivity( this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE ) );
        Notification notification = notificationBuilder.build();
        //跟随系统的通知
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // Setting an explicit pattern alongside DEFAULT_VIBRATE; the pattern starts with a zero
        // delay followed by alternating on and off durations in milliseconds.
        notification.vibrate = new long[]{0, 100, 200, 300}; //直接设置震动数组
        // The map entry is written before notify so a second reply for the same user is rejected
        // even if posting fails.
        notificationIds.put( reply.getUserName(), notificationId );
        notificationManager.notify( notificationId, notification );
        notificationId += 1;
        return true;
    }

    // 检测文件所加密的级别及文件的读取权限
    // 0 打开成功（lastIntent 为打开文件的 Intent）、-1 文件不存在、-3 非加密文件
    // -5 禁止打开高密级文件、-6 解密失败、-8 禁止解密模式、-9 文件的用户或组信息错误
    // -10 禁止打开非本人加密的文件、-11 Root 设备、-12 默认打开失败、-13 解密返回 3 或 4
    // -14 wps打开、-15 手机wps打开
    public int openLdFile(String filePath) {
        // Cleared first so a caller never receives the Intent left over from a previous file.
        lastIntent = null;
        int ret = -1;
        // All copies, decrypted output and unpacked archives live in this folder under the app's
        // cache directory.
        File cache = new File(appContext.getCacheDir().getPath() + "/LDPath/");
        int pos = filePath.indexOf("ftpPath");
        // Paths containing "ftpPath" wipe the whole cache folder first, discarding every earlier
        // copy before the new one is made.
        if(pos != -1){
            CommonUtils.deletePath(cache.toString());
        }
        if (!cache.exists()) {
            // A failed mkdirs is only logged; the following copy and decrypt steps then fail on
            // their own.
            if (!cache.mkdirs()) {
                DebugLog.logError("---openLdFile:创建临时解密目录失败，会造成解密失败");
            }
        }

        try {
            // Mode 700 leaves the cache folders readable and writable only by the app's own user.
            FilePermissions.setPermissions(appContext.getCacheDir().getPath(), "700");
            FilePermissions.setPermissions(cache.toString(), "700");
            File file = new File(filePath);
            File cacheFile = new File(cache.toString() + "/" + file.getName());
            // The old cached copy is deleted before copying so a previous file with the same name
            // is never reused.
            cacheFile.delete();
            copyFile(file.toString(), cacheFile.toString());
            // copyFile does nothing when the source is missing, so the existence check after it
            // still yields -1 for an absent file.
            if (!file.exists())
                return ret;
            ret = 0;
            // A negative level means lddf does not see an encrypted file, which falls through to
            // the -3 plain-file path below.
            int secretDegree = lddf.GetSecretLevel(filePath);
            if (secretDegree >= 0) {

                // The root check comes before any permission or decrypt step, so a rooted device
                // always gets -11 for an encrypted file.
                if (RootDetector.isRooted()) {
                    ret = -11;
                } else {

                    if (AppSession.decryptModeEnabled) {
                        // Owner and group checks only run when userRight is set; without it, any
                        // user with decrypt mode reaches the level check directly.
                        if (AppSession.userRight) {
                            // 如果用户有打开其他人加密的文件权限，则要判断不是自己加密文件且加密文件所在的组有权限
                            int createId = lddf.GetUserId(filePath);
                            int groupId = lddf.GetGroupId(filePath);
                            Long lGroupId = new Long(groupId);
                            if (groupId < 0 || createId < 0) {
                                ret = -9;
                            } else {
                                // Another user's file needs a true entry for its group, or a true
                                // entry under the fallback key 4294967295. Example: user 7 opens a
                                // file created by 9 in group 12 while the map holds 12 to false
                                // and no fallback entry, so ret becomes -10.
                                if (AppSession.userId != createId) {
                                    Boolean r = AppSession.groupIdMap.get(lGroupId);
                                    // 没有权限
                                    if (r == null || !r) {
                                        Boolean r1 = AppSession.groupIdMap.get(4294967295l);
                                        if (r1 == null || !r1) {
                                            ret = -10;
                                        }
                                    }
                                }
                            }
                        }
                        // Only files that passed the owner and group checks reach the level check
                        // and decryption.
                        if (ret == 0) {
                            // Example: with decryptLevelOpen set, a file at level 3 and a user
                            // level of 2 gives -5; at user level 3 the file is decrypted.
                            if (AppSession.decryptLevelOpen
                                    && secretDegree > AppSession.secretDegree) {
                                ret = -5;
                            } else {
                                // lddf.Df works on the cached copy, never on the original path; 0
                                // is success, 2 is turned into -3 so the file is handled as plain,
                                // 3 or 4 become -13, and any other code becomes -6.
                                ret = lddf.Df(cacheFile.toString());
                                if (ret != 0) {
                                    if (2 == ret)
                                        ret = -3;
                                    else if (4 == ret || 3 == ret)
                                        ret = -13;
                                    else
                                        ret = -6;
                                }
                            }
                        }
                    } else {
                        ret = -8;
                    }

                }

                if (ret == 0) {
                    // The decrypted copy is made read-only (mode 444) before any viewer receives
                    // it.
                    FilePermissions.setPermissions(cache.toString() + "/" + file.getName(), "444");
                }
            } else {
                ret = -3;
            }

            // 非加密文件，直接打开
            if (ret == -3) {
                try {
                    copyFile(filePath, cache.toString() + "/" + file.getName());
                    FilePermissions.setPermissions(cache.toString() + "/" + file.getName(), "444");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // 判断文件类型，zip 或 rar等
                String suffix = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                if (suffix.equals("rar")) {
                    String unpackPath = cache.toString() + "/"
                            + file.getName().substring(0, file.getName().lastIndexOf("."));
                    try {
                        // Each archive type has its own ZipUtils routine, and any failure is only
                        // printed, so opening continues with the archive file itself.
                        ZipUtils.extractArchive(new File(cache.toString() + "/" + file.getName()), unpackPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (suffix.equals("zip")) {
                    String unpackPath = cache.toString() + "/"
                            + file.getName().substring(0, file.getName().lastIndexOf("."));
                    try {
                        ZipUtils.unzipWithProgress(cache.toString() + "/" + file.getName(), unpackPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (suffix.equals("7z")) {
                    String unpackPath = cache.toString() + "/"
                            + file.getName().substring(0, file.getName().lastIndexOf("."));
                    try {
                        ZipUtils.extractZip(new File(cache.toString() + "/" + file.getName()), new File(unpackPath));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The open result chooses the outcome: 2 returns -14, 3 returns -15, 1 tries to
                // build an Intent, and anything else returns -12.
                int fileType = SecureFileHelper.getOpenResult(cache.toString() + "/" + file.getName());
                if (2 == fileType) {
                    lastIntent = null;
                    ret = -14;
                    return ret;
                } else if (3 == fileType) {
                    lastIntent = null;
                    ret = -15;
                    return ret;
                }
                if (1 == fileType) {
                    Intent intent = SecureFileHelper.createOpenIntent(appContext,
                            cache.toString() + "/" + file.getName());
                    // When an Intent is built, ret stays -3, so callers of a plain file see -3
                    // together with a non-null lastIntent.
                    if (intent != null) {
                        lastIntent = intent;
                    } else {
                        // Without an Intent, the useWps setting picks the fallback: 1 or 3 give
                        // -14, 2 or 4 give -15, any other value gives -12.
                        if (AppSession.useWps == 1 || AppSession.useWps == 3) {
                            ret = -14;
                        } else if (AppSession.useWps == 2 || AppSession.useWps == 4) {
                            ret = -15;
                        } else
                            ret = -12;
                    }
                } else {
                    ret = -12;
                    lastIntent = null;
                }
                return ret;
            }

            // On the decrypted path, getOpenResult is called before any archive is unpacked,
            // unlike the plain path where unpacking comes first.
            if (ret == 0) {
                int fileType = SecureFileHelper.getOpenResult(cache.toString() + "/" + file.getName());

                // 判断文件类型，zip 或 rar等
                String suffix = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                if (suffix.equals("rar")) {
                    String unpackPath = cache.toString() + "/"
                            + file.getName().substring(0, file.getName().lastIndexOf("."));
                    try {
                        ZipUtils.extractArchive(new File(cache.toString() + "/" + file.getName()), unpackPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (suffix.equals("zip")) {
                    String unpackPath = cache.toString() + "/"
                            + file.getName().substring(0, file.getName().lastIndexOf("."));
                    try {
                        ZipUtils.unzipWithProgress(cache.toString() + "/" + file.getName(), unpackPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (suffix.equals("7z")) {
                    String unpackPath = cache.toString() + "/"
                            + file.getName().substring(0, file.getName().lastIndexOf("."));
                    try {
                        ZipUtils.extractZip(new File(cache.toString() + "/" + file.getName()), new File(unpackPath));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (2 == fileType) {
                    lastIntent = null;
                    ret = -14;
                    return ret;
                } else if (3 == fileType) {
                    lastIntent = null;
                    ret = -15;
                    return ret;
                }
                if (1 == fileType) {
                    Intent intent = SecureFileHelper.createOpenIntent(appContext,
                            cache.toString() + "/" + file.getName());
                    if (intent != null) {
                        lastIntent = intent;
                        // Only this branch returns 0, and it does so with lastIntent set.
                        ret = 0;
                    } else {
                        if (AppSession.useWps == 1 || AppSession.useWps == 3) {
                            ret = -14;
                        } else if (AppSession.useWps == 2 || AppSession.useWps == 4) {
                            ret = -15;
                        } else
                            ret = -12;
                    }
                } else {
                    ret = -12;
                    lastIntent = null;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Removes the key even when it has no id, and cancel failures are only printed; afterwards
     * showApprovalNotification accepts that key again.
     */
    public void cancelNotification( String taskId ) {
        Integer id = notificationIds.get( taskId );
        notificationIds.remove( taskId );
        if ( id != null ) {
            try {
                notificationManager.cancel( id );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    }

    /*** 常用公共方法 ******************************************************************************/
    public boolean checkServerConnection( String ip, int port ) {
        // Treats a completed TCP connect within 7000 ms as reachable; any exception, including a
        // timeout or unknown host, returns false. The read timeout is set after the connect and
        // has no effect on the result.
        try {
            Socket proxySocket = new Socket();// 7 秒超时
            proxySocket.connect( new InetSocketAddress( ip, port ), 7000 );
            proxySocket.setSoTimeout( 7000 );
            return true;
        } catch ( Exception e ) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies in 1024-byte chunks; a missing source does nothing, and any exception is printed and
     * swallowed, so callers cannot tell from this method whether the copy happened.
     */
    public void copyFile(String oldPath, String newPath) {
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and appContext are set before anything else because the helpers called below
        // and the static methods rely on them.
        instance = this;
        appContext = getApplicationContext();

        LocaleWrapper.wrap( this );

        // Push registration runs only in the main process; the manufacturer string picks
        // HuaweiPushHelper for two names (case-insensitive) and MiPushClient for all other
        // devices.
        if (isMainProcess()) {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer.equalsIgnoreCase("HUAWEI") || manufacturer.equalsIgnoreCase("HONOR")) {
                // 华为设备注册
                HuaweiPushHelper.register(this);
            } else {
                // 小米注册设备
                MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            }
            DebugLog.logErrorTag("---华为推送", manufacturer);
        }

        activities = new LinkedList<>();

        try {
            // A missing package info leaves versionName as an empty string rather than null.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }

        lockManager = LockScreenManager.getInstance();
        lockManager.init( this );
        // The timeout comes from the "config" preferences key "Locksreen_timeout", defaulting to
        // 60 when unset, and must be set before start.
        int timeout = getSharedPreferences( "config", 0 ).getInt( "Locksreen_timeout", 1 * 60 );
        lockManager.setTimeout( timeout );
        lockManager.start();

        // Fetched before createNotificationChannel, which skips channel creation when this is
        // null.
        notificationManager = ( NotificationManager ) getSystemService( NOTIFICATION_SERVICE );
        // 创建通知渠道
        createNotificationChannel();
        // Uses the same channel id as createNotificationChannel, so posted notifications land in
        // that channel.
        notificationBuilder = new NotificationCompat.Builder( getApplicationContext(), "jalbero_id"  );
        // The worker runs for the life of the process and polls pendingQueue once per second.
        downloadThread = new DownloadThread();
        downloadThread.start();

        // 启动推送服务
        PushSetup.init(getApplicationContext());
        // All HttpClient requests share this client with 40-second connect and read timeouts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpClient
                .setClient( builder.connectTimeout( 40000L, TimeUnit.MILLISECONDS ).readTimeout( 40000L, TimeUnit.MILLISECONDS )
                        .authenticator( new Authenticator() {
                            @Override
                            public Request authenticate( Route route, Response response ) throws IOException {
                                sessionKey = PrefsStore.getUserId( PlatformApp.this );
                                sessionSecret = PrefsStore.getMd5psw( PlatformApp.this );
                                String credential = Credentials.basic( sessionKey, sessionSecret );
                                return response.request().newBuilder().header( "Authorization", credential ).header( "endType", "1" ).build();
                            }
                        } ).build() );
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so this cleanup does
        // not run when a real device kills the process.
        if (AppSession.mpService != null) {
            DebugLog.logDebugTag("---onTerminate", "MPService.stopSelf()");
            AppSession.mpService.stopSelf();
            AppSession.mpService = null;
        }
        if (downloadThread != null) {
            // requestStop also interrupts the thread so a pending sleep ends at once.
            downloadThread.requestStop(true);// 停止下载线程
            downloadThread = null;
        }

        // Deleting platformDataDir removes every downloaded file, since each is stored at
        // platformDataDir/applyGuid/fileName.
        CommonUtils.deletePath(AppSession.platformDataDir);

        super.onTerminate();
    }

    public static HashMap<String, Integer> getNotificationMap() {
        return notificationIds;
    }

    /**
     * Replaces the whole map, so notifications tracked in the old map can no longer be cancelled
     * by key.
     */
    public static void setNotificationMap(HashMap<String, Integer> notificationMap) {
        notificationIds = notificationMap;
    }

    /**
     * Must not run before onCreate, because the list is created there.
     */
    public static void addActivity( Activity activity ) {
        activities.add( activity );
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static LockScreenManager getLockManager() {
        return lockManager;
    }

    /*** Getter 与 Setter *******************************************************/

    public List<FileHeader> getTaskList() {
        return taskList;
    }

    public ArrayList<ApplyFileDetail> getFinishedList() {
        return finishedList;
    }

    public List<RecordHeader> getPendingList() {
        return pendingList;
    }

    public List<UploadInfo> getSafeSoftwareList() {
        return safeSoftwareList;
    }

    public ArrayList<ApplyFileDetail> getDownloadList() {
        return downloadList;
    }

    public ApprovalCount getApprovalCounts() {
        return approvalCounts;
    }

    public ExtraInfo getExtraInfo() {
        return null;
    }

    public DownloadFileResp getCurrentTask() {
        return currentTask;
    }

    public UploadInfo getSelectedSafeSoftware() {
        return selectedSafeSoftware;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    /**
     * Delegates to AppSession.logout with the application context and returns its result
     * unchanged.
     */
    public boolean checkLockState( boolean status ) {
        return AppSession.logout( getAppContext(), status );
    }

    public void setApprovalFlow( FileRecordList info ) {
        approvalFlow = info;
    }

    public void setCurrentApproval( ApprovalInfoDetail info ) {
        currentApproval = info;
    }

    public void setDecryptionLogDetail( ApprovalRecord info ) {
        decryptionLogDetail = info;
    }

    public void setDenseLogDetail( IdentityRecord info ) {
        denseLogDetail = info;
    }

    public void setOfflineLogDetail( IdentityRecordLite info ) {
        this.offlineLogDetail = info;
    }

    public void setOutSendLogDetail( FullRecord info ) {
        outSendLogDetail = info;
    }

    public void setPrintOutLogDetail( StandardRecord info ) {
        printOutLogDetail = info;
    }

    public void setSelectedLog( CompactRecord info ) {
        selectedLog = info;
    }

    public void setAuthorized( boolean status ) {
        authorized = status;
    }

    public void setFinishedList( ArrayList<ApplyFileDetail> list ) {
        finishedList = list;
    }

    public void setDownloadList( ArrayList<ApplyFileDetail> list ) {
        downloadList = list;
    }

    public void setApprovalCounts( ApprovalCount info ) {
        approvalCounts = info;
    }

    public void setCurrentTask( DownloadFileResp task ) {
        currentTask = task;
    }

    public void setSelectedSafeSoftware( UploadInfo object ) {
        selectedSafeSoftware = object;
    }

    /**
     * A task is only processed if downloadList already holds an item with the same apply GUID;
     * otherwise the worker polls and drops it.
     */
    public void enqueueDownload( ApplyFileDetail task ) {
        pendingQueue.offer( task );
    }

    public FileRecordList getApprovalFlow() {
        return approvalFlow;
    }

    public ApprovalInfoDetail getCurrentApproval() {
        return currentApproval;
    }

    public ApprovalRecord getDecryptionLogDetail() {
        return decryptionLogDetail;
    }

    public IdentityRecord getDenseLogDetail() {
        return denseLogDetail;
    }

    public IdentityRecordLite getOfflineLogDetail() {
        return this.offlineLogDetail;
    }

    public FullRecord getOutSendLogDetail() {
        return outSendLogDetail;
    }

    public StandardRecord getPrintOutLogDetail() {
        return printOutLogDetail;
    }

    public CompactRecord getSelectedLog() {
        return selectedLog;
    }

    public String getVersionName() {
        return versionName;
    }

    public FileDownloader getFtpLoader() {
        return ftpLoader;
    }

    public List<ApprovalInfoDetail> getItemList() {
        return itemList;
    }

    public List<CompactRecord> getLogList() {
        return logList;
    }

    /**
     * Takes at most one queued task per one-second tick, marks its list item as downloading, picks
     * the connection details for workflow or non-workflow mode, starts the FTP download, and
     * reports every outcome back through uiHandler.
     */
    private class DownloadThread extends Thread {
        private boolean stopped = false;

        /**
         * Setting the flag alone would wait for the current sleep to end; the interrupt wakes the
         * thread so the loop sees the flag sooner.
         */
        public void requestStop( boolean stop ) {
            this.stopped = stop;
            interrupt();
        }

        @Override
        public void run() {
            while ( !this.stopped ) {
                try {
                    // An interrupt here is only printed; the loop then checks stopped, so
                    // requestStop(true) ends the thread at this point.
                    Thread.sleep( 1000 );
                } catch ( InterruptedException e ) {
                    e.printStackTrace();
                }
                if ( pendingQueue.isEmpty() ) {
                    continue;
                }
                // poll can still return null when the queue is emptied between the isEmpty check
                // and here, so null is skipped too.
                final ApplyFileDetail taskApplyFile = pendingQueue.poll();
                if ( taskApplyFile == null ) {
                    continue;
                }
                // 1 means proceed to download; later steps overwrite it with -6, -2 or another
                // failure code.
                int result = 1;
                ApplyFileDetail applyFileDetail = null;
                // Only the matching downloadList item is updated later; without a match the polled
                // task is dropped with no state change or broadcast.
                for ( Iterator<ApplyFileDetail> iterator = getDownloadList().iterator(); iterator.hasNext(); ) {
                    ApplyFileDetail item = iterator.next();
                    if ( taskApplyFile.getApplyGuid().equals( item.getApplyGuid() ) ) {
                        applyFileDetail = item;
                        break;
                    }
                }
                if ( applyFileDetail != null ) {
                    final String guid = applyFileDetail.getApplyGuid();
                    // 正在下载状态
                    uiHandler.post( new Runnable() {
                        @Override
                        public void run() {
                            for ( ApplyFileDetail item : getDownloadList() ) {
                                if ( guid.equals( item.getApplyGuid() ) ) {
                                    item.setDownloadState( 1 );
                                    break;
                                }
                            }
                            Intent showIntent = new Intent( action_AFD_Update );
                            sendBroadcast( showIntent );
                        }
                    } );

                    // In workflow mode the FTP details come from downloadTasks by GUID; no match
                    // yields -6, which ends as state 3.
                    if ( workflowMode ) {
                        // 内网Ftp下载
                        DebugLog.logDebugTag( "---下载任务", "taskDownload:" + applyFileDetail.toString() );
                        DownloadFileResp fileSeg = null;
                        for ( DownloadFileResp task : downloadTasks ) {
                            if ( task.getApplyGuid().equals( applyFileDetail.getApplyGuid() ) ) {
                                fileSeg = task;
                                break;
                            }
                        }
                        if ( fileSeg != null ) {
                            setCurrentTask( fileSeg );
                        } else {
                            result = -6;
                        }
                    } else {
                        // Outside workflow mode the CloudServerClient call is retried exactly once
                        // when it returns -2; getCurrentTask then returns whatever task was last
                        // set.
                        result = CloudServerClient.uploadAlert( PlatformApp.this, taskApplyFile );
                        if ( -2 == result ) {
                            result = CloudServerClient.uploadAlert( PlatformApp.this, taskApplyFile );
                        }
                    }
                    if ( result == 1 ) {
                        // 文件下载
                        if ( getCurrentTask() != null ) {
                            // An empty server address or alias falls back to AppSession.serverIp.
                            // Example: address "" and alias "hostA": serverIp is probed for 7
                            // seconds, and if unreachable, hostA is used with the alias port
                            // without being probed.
                            String localIp1 = "".equals( getCurrentTask().getFtpServerAddr() ) ? AppSession.serverIp : getCurrentTask().getFtpServerAddr();
                            String localIp2 = "".equals( getCurrentTask().getFtpAlias() ) ? AppSession.serverIp : getCurrentTask().getFtpAlias();
                            // Each download is stored under platformDataDir/applyGuid/fileName,
                            // the folder onTerminate deletes.
                            final String localPath = AppSession.platformDataDir + "/" + taskApplyFile.getApplyGuid() + "/" + taskApplyFile.getFileName();
                            if ( checkServerConnection( localIp1, getCurrentTask().getFtpServerPort() ) ) {
                                activeHost = localIp1;
                                activePort = getCurrentTask().getFtpServerPort();
                            } else {
                                activeHost = localIp2;
                                activePort = getCurrentTask().getFtpAliasPort();
                            }
                            // The remote path is the task's remote folder joined to the file name,
                            // and the expected file size is passed along with the FTP user and
                            // password.
                            ftpLoader.download( activeHost, activePort, getCurrentTask().getFtpUser(),
                                    getCurrentTask().getFtpPassword(), localPath, getCurrentTask().getRemoteDir() + "/" + taskApplyFile.getFileName(), taskApplyFile.getFileSize(),
                                    new FileDownloader.DownloadCallback() {
                                        @Override
                                        public void onResult( final int result, long taskUniqueId, File file ) {
                                            // The list is searched again because the item may have
                                            // been removed since the download started; with no
                                            // match neither branch changes anything.
                                            ApplyFileDetail currentApplyFile = null;
                                            for ( Iterator<ApplyFileDetail> iterator = getDownloadList().iterator(); iterator.hasNext(); ) {
                                                ApplyFileDetail applyFileDetail = iterator.next();
                                                if ( taskApplyFile.getApplyGuid().equals( applyFileDetail.getApplyGuid() ) ) {
                                                    currentApplyFile = applyFileDetail;
                                                    break;
                                                }
                                            }
                                            // 8 is the only result treated as completion; the
                                            // matching DownloadFileResp is removed and the queued
                                            // task, with its local path set, joins finishedList.
                                            if ( 8 == result ) {
                                                if ( currentApplyFile != null ) {
                                                    // 文件下载完成，任务列表删除该任务
                                                    downloadTasks.remove( getCurrentTask() );
                                                    DebugLog.logDebugTag( "---FTP下载完成", "taskApplyFile:" + currentApplyFile.getApplyGuid() );
                                                    taskApplyFile.setLocalFilePath( localPath );
                                                    getFinishedList().add( taskApplyFile );

                                                    final String message = taskApplyFile.getFileName() + ": " + getString( R.string.download_complete );
                                                    // The completed item is removed from downloadList on
                                                    // the uiHandler thread before action_AFD_Finish is
                                                    // sent and the completion toast is shown.
                                                    uiHandler.post( new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            for ( ApplyFileDetail item : getDownloadList() ) {
                                                                if ( guid.equals( item.getApplyGuid() ) ) {
                                                                    getDownloadList().remove( item );
                                                                    break;
                                                                }
                                                            }
                                                            Intent showIntent = new Intent( action_AFD_Finish );
                                                            sendBroadcast( showIntent );
                                                            ToastUtils.showToastText( appContext, 0, message );
                                                        }
                                                    } );
                                                }
                                            } else {
                                                // Any other result becomes the item's state as-is,
                                                // and its message comes from getErrorMessage; for
                                                // example 1028 shows the connect_server_fail string.
                                                if ( currentApplyFile != null ) {
                                                    uiHandler.post( new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            for ( ApplyFileDetail item : getDownloadList() ) {
                                                                if ( !guid.equals( item.getApplyGuid() ) ) {
                                                                    continue;
                                                                }
                                                                item.setDownloadState( result );
                                                                ToastUtils.showToastText( appContext, 0, getErrorMessage( result ) );
                                                                Intent showIntent = new Intent( action_AFD_Update );
                                                                sendBroadcast( showIntent );
                                                                break;
                                                            }
                                                        }
                                                    } );
                                                }
                                            }
                                        }
                                    } );
                        } else {
                            // With no current task the item is set to state 3 and an empty toast
                            // is shown.
                            uiHandler.post( new Runnable() {
                                @Override
                                public void run() {
                                    for ( ApplyFileDetail item : getDownloadList() ) {
                                        if ( guid.equals( item.getApplyGuid() ) ) {
                                            item.setDownloadState( 3 );
                                            break;
                                        }
                                    }
                                    ToastUtils.showToastText( appContext, 0, "" );
                                    Intent showIntent = new Intent( action_AFD_Update );
                                    sendBroadcast( showIntent );
                                }
                            } );
                        }
                    } else {
                        // 反馈错误状态
                        if ( -2 == result ) {
                            uiHandler.post( new Runnable() {
                                @Override
                                public void run() {
                                    for ( ApplyFileDetail item : getDownloadList() ) {
                                        if ( guid.equals( item.getApplyGuid() ) ) {
                                            item.setDownloadState( 2 );
                                            break;
                                        }
                                    }
                                    Intent showIntent = new Intent( action_AFD_Update );
                                    sendBroadcast( showIntent );
                                }
                            } );
                        } else {
                            uiHandler.post( new Runnable() {
                                @Override
                                public void run() {
                                    for ( ApplyFileDetail item : getDownloadList() ) {
                                        if ( guid.equals( item.getApplyGuid() ) ) {
                                            item.setDownloadState( 3 );
                                            break;
                                        }
                                    }
                                    Intent showIntent = new Intent( action_AFD_Update );
                                    sendBroadcast( showIntent );
                                }
                            } );
                        }
                    }
                }
            }
        }
    }
}
